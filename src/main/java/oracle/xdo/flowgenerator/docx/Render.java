package oracle.xdo.flowgenerator.docx;

import oracle.xdo.common.io.TmpOutputStream;
import oracle.xdo.common.lang.LocaleUtil;
import oracle.xdo.flowgenerator.docx.parts.Part;

/**
 * Base of the DOCX renderers: they write WordprocessingML into the output of a part.
 */
public class Render
{
  protected Part mOutPart;
  protected TmpOutputStream mOut;
  protected String mLocale = "en-US";

  protected void print(String s)
  {
    mOut.print(s);
  }

  protected void println(String s)
  {
    mOut.println(s);
  }

  /** Points to twips (1/20 point). */
  protected int twips(float points)
  {
    return Math.round(points * 20.0f);
  }

  public boolean isBidiLocale()
  {
    return mLocale != null && LocaleUtil.isBidi(mLocale);
  }

  /** Writes from now on into another part (the body, a header or a footer). */
  public void setPart(Part part)
  {
    mOutPart = part;
    mOut = part.getOutput();
  }
}
