/*
 * Font descriptor written in one of two ways: a TrueType subset writes its own descriptor, and
 * otherwise metrics are taken from the font at a 1000-unit scale and assembled here. An embedded
 * Type 1 descriptor refers to its font file as the object numbered one after itself, so the caller
 * must give that number to the font file.
 */
package oracle.xdo.generator.pdf;

import java.io.IOException;
import java.io.OutputStream;

import oracle.xdo.common.font.BaseFont;
import oracle.xdo.common.font.TrueTypeFont;
import oracle.xdo.common.font.subset.PDFTTFSubset;

/** A font descriptor: metrics of a font, and its embedded font file (the next object) if any. */
public class PDFFontDesc extends PDFObject
{
  private BaseFont     mFont;
  private boolean      mEmbedded;
  private PDFTTFSubset mSub;

  /** An embedded Type 1 font; the font file is the next object. */
  public PDFFontDesc(int objNo, int genNo, BaseFont font)
  {
    super(objNo, genNo);
    mFont = font;
    mEmbedded = true;
  }

  /** A TrueType font that is not embedded. */
  public PDFFontDesc(int objNo, int genNo, TrueTypeFont font)
  {
    super(objNo, genNo);
    mFont = font;
  }

  public PDFFontDesc(int objNo, int genNo, PDFTTFSubset sub)
  {
    super(objNo, genNo);
    mSub = sub;
  }

  public long output(OutputStream out) throws IOException
  {
    if(mSub != null)
      return mSub.writeFontDesc(out);
    int asc = Math.round(mFont.getAscent(1000f));
    // The descent is forced negative whatever sign the font reports.
    int desc = -Math.abs(Math.round(mFont.getDescent(1000f)));
    // Fallback bounding box for fonts that are not TrueType: from zero to the widest advance, and
    // from descent to ascent.
    int[] bbox = { 0, desc, Math.round(mFont.getMaxAdvance(1000f)), asc };
    boolean fixed = false;
    float italic = 0;
    if(mFont instanceof TrueTypeFont)
    {
      TrueTypeFont ttf = (TrueTypeFont)mFont;
      int upm = ttf.getUnitsPerEm();
      TrueTypeFont.BoundingBox bb = ttf.getBoundingBox();
      // Font units scale to 1000 per em with integer division; for example, xMax 2048 at 2048
      // units per em gives 1000.
      bbox = new int[] { bb.mXMin * 1000 / upm, bb.mYMin * 1000 / upm, bb.mXMax * 1000 / upm, bb.mYMax * 1000 / upm };
      fixed = ttf.isFixedPitch();
      italic = ttf.getItalicAngle();
    }
    String name = mFont instanceof TrueTypeFont ? PDFFont.getPDFFontName((TrueTypeFont)mFont)
                                                : "/" + mFont.getFullName().replace(' ', '-');
    // Flag 32 (nonsymbolic) is always set, 1 marks fixed pitch and 64 marks italic.
    int flags = 32 | (fixed ? 1 : 0) | (italic != 0 ? 64 : 0);
    return outputDict(out, "/Type/FontDescriptor/FontName" + name + "/Flags " + flags + "/FontBBox["
                      + bbox[0] + " " + bbox[1] + " " + bbox[2] + " " + bbox[3] + "]/ItalicAngle " + f2s(italic)
                      + "/Ascent " + asc + "/Descent " + desc + "/CapHeight " + asc + "/StemV 80"
                      + (mEmbedded ? "/FontFile " + (mObjNo + 1) + " 0 R" : ""));
  }
}
