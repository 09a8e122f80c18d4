/*
 * Writes a TrueType subset's ToUnicode map by delegating entirely to the subset, so this stream's
 * own buffer, compression and encryption are never used.
 */
package oracle.xdo.generator.pdf;

import oracle.xdo.common.font.subset.PDFTTFSubset;

/** The ToUnicode map of an embedded TrueType subset. */
public class PDFToUnicode extends PDFStream
{
  private PDFTTFSubset mSub;

  public PDFToUnicode(int objNo, int genNo, PDFTTFSubset sub)
  {
    super(objNo, genNo, 0);
    mSub = sub;
  }

  public long output(java.io.OutputStream out) throws java.io.IOException
  {
    return mSub.writeToUnicode(out);
  }
}
