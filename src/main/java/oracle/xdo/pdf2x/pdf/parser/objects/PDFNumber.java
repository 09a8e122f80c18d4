/*
 * Keeps a number as its original text, so output reproduces the digits as parsed. getValue and
 * getIntValue parse that text with Double.valueOf on every call, and malformed text throws
 * NumberFormatException there. getIntValue truncates toward zero, e.g. "-2.7" gives -2.
 */
package oracle.xdo.pdf2x.pdf.parser.objects;

public class PDFNumber extends PDFObject 
{
  public final static String RCS_ID =
    "$Header: xdo/src/oracle/xdo/pdf2x/pdf/parser/objects/PDFNumber.java /main/10 2016/03/25 18:32:46 jdoe Exp $";
  private String mVal = "0";

  public PDFNumber(String val)
  {
    mType = PDFObject.TYPE_NUMBER;
    mVal = val;
  }

  public void setValue(String val)
  {
    mVal = val;
  }

  public double getValue()
  {
    return Double.valueOf(mVal).doubleValue();
  }

  public int getIntValue()
  {
    return Double.valueOf(mVal).intValue();
  }

  public String toString()
  {
    return mVal;
  }

  /*------------------------------------------------------------------------*/
  // clone
  /*------------------------------------------------------------------------*/
  public PDFObject clone()
  {
    PDFNumber clone = new PDFNumber( mVal );

    /* Copy simple fields */
    clone.mGenNo = this.mGenNo;
    clone.mObjNo = this.mObjNo;
    clone.mPDFFile = this.mPDFFile;
    // leave mParentObj to null for caller to manage

    return clone;
  }
}
