/*
 * Keeps a PDF boolean as its text. getValue compares that text exactly and case-sensitively with
 * "true", so any other value, such as "TRUE" or "false", reads as false. toString and the
 * inherited output write the stored text back unchanged.
 */
package oracle.xdo.pdf2x.pdf.parser.objects;

public class PDFBoolean extends PDFObject 
{
  public final static String RCS_ID =
    "$Header: xdo/src/oracle/xdo/pdf2x/pdf/parser/objects/PDFBoolean.java /main/9 2016/03/25 18:32:46 jdoe Exp $";
  private String mVal = "false";

  public PDFBoolean(String val)
  {
    mType = PDFObject.TYPE_BOOLEAN;
    mVal = val;
  }

  public boolean getValue()
  {
    if (mVal.equals("true"))
      return true;
    else
      return false;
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
    PDFBoolean clone = new PDFBoolean(mVal);

    /* Copy simple fields */
    clone.mGenNo = this.mGenNo;
    clone.mObjNo = this.mObjNo;
    clone.mPDFFile = this.mPDFFile;
    // leave mParentObj to null for caller to manage

    return clone;
  }
}
