/*
 * Holds one font-table entry's number, charset, family and name text, with the name built by
 * parseText. The \falt and \panose destinations turn off name collection until a group ends, so
 * alternate names and panose data stay out of the main name. getFontName then cuts the collected
 * text at the first ';'.
 */
package oracle.xdo.template.rtf.group;

import oracle.xdo.template.rtf.RTFProperty;

/**
 * One entry of the font table: \fN, the family (\froman, \fswiss, ...), \fcharsetN and the name.
 */
public class RTFFont extends RTFProperty
{
  protected int mF = 0;
  protected int mFcharset = 0;
  /**
   * Stays "nil" when the entry has no family keyword.
   */
  protected String mFamily = "nil";
  protected StringBuffer mName = new StringBuffer(20);
  protected String mAltName = null;
  protected boolean mInAlt = false;

  public void setF(int f) { mF = f; }
  public int getF() { return mF; }
  public void setFcharset(int c) { mFcharset = c; }
  public int getFcharset() { return mFcharset; }
  public void setFroman() { mFamily = "roman"; }
  public void setFswiss() { mFamily = "swiss"; }
  public void setFmodern() { mFamily = "modern"; }
  public void setFscript() { mFamily = "script"; }
  public void setFdecor() { mFamily = "decor"; }
  public void setFtech() { mFamily = "tech"; }
  public void setFbidi() { mFamily = "bidi"; }
  public String getFamily() { return mFamily; }
  public void setFaltEX() { mInAlt = true; }
  public void setPanoseEX() { mInAlt = true; }

  public void endgroup()
  {
    super.endgroup();
    // Any group end turns name collection back on, so text after the {\falt ...} group joins the
    // name again.
    mInAlt = false;
  }

  public boolean parseText(String text)
  {
    if (!mInAlt)
    {
      mName.append(text);
    }
    return true;
  }

  /** the font name without the closing ';' */
  public String getFontName()
  {
    String s = mName.toString().trim();
    int i = s.indexOf(';');
    // For example, " Arial;" gives "Arial", and "Times New Roman;x" gives "Times New Roman".
    return i >= 0 ? s.substring(0, i).trim() : s;
  }

  /** the name as used for a font-family value */
  public String toFontString()
  {
    return getFontName();
  }

  public String toString()
  {
    return "\\f" + mF + "\\f" + mFamily + "\\fcharset" + mFcharset + " " + getFontName() + ";";
  }
}
