/*
 * Represents the PDF null object and always prints "null". PDFArray.elemetAt and PDFDictionary.get
 * return a new PDFNull when a reference must be resolved but no PDFFile is attached. clone carries
 * over the numbers and file.
 */
package oracle.xdo.pdf2x.pdf.parser.objects;

public class PDFNull extends PDFObject 
{
  public final static String RCS_ID =
    "$Header: xdo/src/oracle/xdo/pdf2x/pdf/parser/objects/PDFNull.java /main/9 2016/03/25 18:32:46 jdoe Exp $";
  public PDFNull()
  {
    mType = PDFObject.TYPE_NULL;
  }

  /*------------------------------------------------------------------------*/
  // public
  /*------------------------------------------------------------------------*/
  public String toString()
  {
    return "null";
  }

  /*------------------------------------------------------------------------*/
  // clone
  /*------------------------------------------------------------------------*/
  public PDFObject clone()
  {
    PDFNull clone = new PDFNull();

    /* Copy simple fields */
    clone.mGenNo = this.mGenNo;
    clone.mObjNo = this.mObjNo;
    clone.mPDFFile = this.mPDFFile;
    // leave mParentObj to null for caller to manage

    return clone;
  }
}
