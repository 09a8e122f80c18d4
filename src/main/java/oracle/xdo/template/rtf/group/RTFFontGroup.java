/*
 * Builds the font table. Each \fN at the table's first level starts a new RTFFont stored under the
 * number as a String. Keywords, text and nested groups go to the current font.
 */
package oracle.xdo.template.rtf.group;

import java.util.Hashtable;

/**
 * The font table, {\fonttbl {\f0 ... name;} ...}; the fonts are kept by their number as a String.
 */
public class RTFFontGroup extends RTFGroup
{
  public static final String PROPERTY_NAME = "fonttbl";

  protected Hashtable mFonts = new Hashtable(20);
  /**
   * A detached font, so input before the first \fN has a target without entering the table.
   */
  protected RTFFont mCurrentFont = new RTFFont();

  public RTFFontGroup()
  {
    super(PROPERTY_NAME);
  }

  public Hashtable getFonts() { return mFonts; }

  public RTFFont getCurrentFont() { return mCurrentFont; }

  public RTFFont getFont(int f)
  {
    return (RTFFont) mFonts.get(String.valueOf(f));
  }

  public boolean handleKeyword(String keyword)
  {
    return mCurrentFont.parseKeyword(keyword);
  }

  public boolean handleKeyword(String keyword, int parameter)
  {
    if ("f".equals(keyword) && mLevel <= 1)
    {
      mCurrentFont = new RTFFont();
      // A repeated number replaces the earlier font stored under it.
      mFonts.put(String.valueOf(parameter), mCurrentFont);
    }
    return mCurrentFont.parseKeyword(keyword, parameter);
  }

  public void handleText(String text)
  {
    mCurrentFont.parseText(text);
  }

  public void begingroup()
  {
    super.begingroup();
    // Only groups nested inside an entry (level above 1) reach the font, which matches the mLevel
    // <= 1 test that starts entries.
    if (mLevel > 1)
    {
      mCurrentFont.begingroup();
    }
  }

  public void endgroup()
  {
    if (mLevel > 1)
    {
      mCurrentFont.endgroup();
    }
    super.endgroup();
  }
}
