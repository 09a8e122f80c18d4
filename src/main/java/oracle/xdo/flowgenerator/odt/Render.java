/*
 * A base class for the ODT renderers, holding the output stream, the locale and the StyleManager,
 * with helpers for printing and for converting numbers.
 */
package oracle.xdo.flowgenerator.odt;

import oracle.xdo.common.io.TmpOutputStream;
import oracle.xdo.common.lang.LocaleUtil;

public class Render
{
  protected TmpOutputStream mOut;
  protected String mLocale = "en-US";
  protected StyleManager mStyles;

  protected void print(String s)
  {
    mOut.print(s);
  }

  protected void println(String s)
  {
    mOut.println(s);
  }

  protected int twips(float points)
  {
    // Each point is 20 twips, so 12pt gives 240.
    return Math.round(points * 20);
  }

  // Truncates to two decimal places
  protected String f2s(float val)
  {
      // Truncates toward zero, so 1.239 gives "1.23" and -1.239 gives "-1.23".
      float f = (int)(val*100)/100.0f;
      return Float.toString(f);
  }

  public void setLocale(String locale)
  {
    mLocale = locale;
  }

  public boolean isBidiLocale()
  {
    if(LocaleUtil.isBidi(mLocale)) return true;
    return false;
  }

  public void setOutput(TmpOutputStream out)
  {
    mOut = out;
  }

  public TmpOutputStream getOutput()
  {
    return mOut;
  }

  public void setStyleManager(StyleManager styles)
  {
    mStyles = styles;
  }
}
