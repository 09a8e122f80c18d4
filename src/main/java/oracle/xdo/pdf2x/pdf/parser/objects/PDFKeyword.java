/*
 * Holds a bare keyword token's text verbatim, and toString and the inherited output write it back
 * unchanged. clone copies the text together with the object number, generation number and file,
 * but leaves the parent unset.
 */
package oracle.xdo.pdf2x.pdf.parser.objects;

public class PDFKeyword extends PDFObject
{
  public final static String RCS_ID =
    "$Header: xdo/src/oracle/xdo/pdf2x/pdf/parser/objects/PDFKeyword.java /main/9 2016/03/25 18:32:46 jdoe Exp $";
  private String mStr;

  public PDFKeyword(String str)
  {
    mType = PDFObject.TYPE_KEYWORD;
    mStr = str;
  }

  public String toString()
  {
    return mStr;
  }

  /*------------------------------------------------------------------------*/
  // clone
  /*------------------------------------------------------------------------*/
  public PDFObject clone()
  {
    PDFKeyword clone = new PDFKeyword(mStr);

    /* Copy simple fields */
    clone.mGenNo = this.mGenNo;
    clone.mObjNo = this.mObjNo;
    clone.mPDFFile = this.mPDFFile;
    // leave mParentObj to null for caller to manage

    return clone;
  }
}
