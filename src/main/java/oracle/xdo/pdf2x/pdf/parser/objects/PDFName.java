/*
 * Holds a name's text exactly as given, and returns it from toString. PDFDictionary uses that
 * string as its map key, so lookups such as get("/Type") match only when the stored text carries
 * the same leading slash.
 */
package oracle.xdo.pdf2x.pdf.parser.objects;

public class PDFName extends PDFObject
{
  public final static String RCS_ID =
    "$Header: xdo/src/oracle/xdo/pdf2x/pdf/parser/objects/PDFName.java /main/9 2016/03/25 18:32:46 jdoe Exp $";
  
  private String mNameStr;

  public PDFName(String nameStr)
  {
    mType = PDFObject.TYPE_NAME;
    mNameStr = nameStr;
  }

  public String toString()
  {
    return mNameStr;
  }

  /*------------------------------------------------------------------------*/
  // clone
  /*------------------------------------------------------------------------*/
  public PDFObject clone()
  {
    PDFName clone = new PDFName(mNameStr);

    /* Copy simple fields */
    clone.mGenNo = this.mGenNo;
    clone.mObjNo = this.mObjNo;
    clone.mPDFFile = this.mPDFFile;
    // leave mParentObj to null for caller to manage

    return clone;
  }
}
