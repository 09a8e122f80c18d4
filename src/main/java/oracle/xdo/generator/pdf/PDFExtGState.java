/*
 * Graphics state dictionary for fill opacity, stroke opacity and a soft mask, with each entry
 * written only when set. The name is stored for callers but is not written into the dictionary.
 */
package oracle.xdo.generator.pdf;

/** A graphics state parameter dictionary (opacity, soft mask). */
public class PDFExtGState extends PDFDict
{
  private String      mName;
  /**
   * -1 marks an opacity as unset; any value of 0 or more is written, including 0 for fully
   * transparent.
   */
  private float       mFill = -1, mStroke = -1;
  private PDFSoftMask mSoftMask;

  public PDFExtGState(int objNo, int genNo)
  {
    super(objNo, genNo);
  }

  public void setName(String name) { mName = name; }

  public String getName() { return mName; }

  public void setFillOpacity(float f) { mFill = f; }

  public void setStrokeOpacity(float f) { mStroke = f; }

  public void setSoftMask(PDFSoftMask mask) { mSoftMask = mask; }

  String getEntries()
  {
    StringBuffer sb = new StringBuffer("/Type/ExtGState");
    if(mFill >= 0) sb.append("/ca " + f2s(mFill));
    if(mStroke >= 0) sb.append("/CA " + f2s(mStroke));
    if(mSoftMask != null) sb.append("/SMask " + ref(mSoftMask));
    return sb.toString();
  }
}
