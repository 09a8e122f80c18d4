package oracle.xdo.pdf2x.pdf.parser.objects;

import java.io.IOException;

import oracle.xdo.pdf2x.pdf.parser.PDFFile;

/**
 * Indirect reference "n g R" to an object of a PDFFile; getObject reads the object it points to.
 */
public class PDFRef extends PDFObject
{
  private int mRefObjNo;
  private int mRefGenNo;

  public PDFRef(PDFFile file, int objNo, int genNo)
  {
    mType = PDFObject.TYPE_OBJREF;
    mPDFFile = file;
    mRefObjNo = objNo;
    mRefGenNo = genNo;
  }

  public int getRefObjectNo()
  {
    return mRefObjNo;
  }

  public int getRefGenerationNo()
  {
    return mRefGenNo;
  }

  /**
   * The referenced object, or PDFNull when this reference belongs to no file.
   */
  public PDFObject getObject() throws IOException
  {
    // A reference that belongs to no file resolves to PDFNull instead of throwing.
    if (mPDFFile == null) return new PDFNull();
    return mPDFFile.getObject(this);
  }

  public String toString()
  {
    return mRefObjNo + " " + mRefGenNo + " R";
  }

  public PDFObject clone()
  {
    PDFRef clone = new PDFRef(mPDFFile, mRefObjNo, mRefGenNo);
    // The clone keeps this reference's own object and generation numbers as well as its target.
    clone.mGenNo = this.mGenNo;
    clone.mObjNo = this.mObjNo;
    return clone;
  }
}
