package oracle.xdo.template.rtf.group;

import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.template.rtf.RTFProperty;

import org.w3c.dom.Element;

/**
 * One style of the style sheet. The formatting keywords are kept in order (a String, "{" and "}"
 * for nested groups, or an RTFParamKeyword) so they can be replayed on a paragraph, row or cell.
 * The style is stored under its keyword and number, e.g. "s1", "csEX2" or "tsEX11"; a table
 * style's conditional formats (\tscfirstrow ...) are its sub-styles.
 */
public class RTFStyleSheet extends RTFProperty
{
  /**
   * The order matters: the index plus 1 is the type used by hasType (5 to 8) and by
   * sortSubStyleSheets.
   */
  private static final String[] CONDITIONS = {
    "tscbandvertodd", "tscbandverteven", "tscbandhorzodd", "tscbandhorzeven",
    "tscfirstcol", "tsclastcol", "tscfirstrow", "tsclastrow",
    "tscnwcell", "tscnecell", "tscswcell", "tscsecell" };

  protected Vector mElements = new Vector(20);
  protected Vector mSubStyleSheets = new Vector(2);
  protected StringBuffer mName = new StringBuffer(20);
  protected String mKeyword = null;
  protected int mSbasedon = 222;
  protected int mType = 0;
  protected Element mAutoFormat = null;
  protected Hashtable mStyleSheets;

  public RTFStyleSheet()
  {
    this(null);
  }

  /** @param styleSheets the style table, used to find the base style */
  public RTFStyleSheet(Hashtable styleSheets)
  {
    mStyleSheets = styleSheets;
  }

  public boolean parseKeyword(String keyword)
  {
    // Inside nested groups, keywords ending in EX are not replayed.
    if (mLevel > 0 && keyword.endsWith("EX"))
    {
      return true;
    }
    for (int i = 0; i < CONDITIONS.length; i++)
    {
      if (CONDITIONS[i].equals(keyword))
      {
        // A condition keyword sets the type instead of being replayed.
        mType = i + 1;
        return true;
      }
    }
    // additive, sautoupd and sqformat are left out of the replayed keywords.
    if (!"additive".equals(keyword) && !"sautoupd".equals(keyword) && !"sqformat".equals(keyword))
    {
      mElements.addElement(keyword);
    }
    return true;
  }

  public boolean parseKeyword(String keyword, int parameter)
  {
    // Only the first style keyword names the style; a later one is kept as formatting.
    if (mKeyword == null && ("s".equals(keyword) || "csEX".equals(keyword) || "dsEX".equals(keyword) || "tsEX".equals(keyword)))
    {
      // the style's own keyword is not replayed, or applying it would apply it again
      mKeyword = keyword + parameter;
      return true;
    }
    if ("sbasedon".equals(keyword))
    {
      // The base style number, combined with the prefix of this style's keyword in
      // getBaseTemplate.
      mSbasedon = parameter;
      return true;
    }
    // These attributes of the style are dropped and not replayed.
    if ("snext".equals(keyword) || "slink".equals(keyword) || "spriority".equals(keyword) || "styrsid".equals(keyword))
    {
      return true;
    }
    mElements.addElement(new RTFParamKeyword(keyword, parameter));
    return true;
  }

  public boolean parseText(String text)
  {
    // Only top-level text forms the name; text in nested groups is dropped.
    if (mLevel == 0)
    {
      mName.append(text);
    }
    return true;
  }

  public void begingroup()
  {
    super.begingroup();
    // Braces are recorded so a replay keeps the group structure. The level rises first, so
    // keywords in this group see mLevel > 0.
    mElements.addElement("{");
  }

  public void endgroup()
  {
    super.endgroup();
    mElements.addElement("}");
  }

  public Vector getElements() { return mElements; }

  public String getStyleSheetKeyword()
  {
    // A style without its own keyword counts as s0.
    return mKeyword == null ? "s0" : mKeyword;
  }

  public String getStyleSheetName()
  {
    String s = mName.toString().trim();
    int i = s.indexOf(';');
    return i >= 0 ? s.substring(0, i).trim() : s;
  }

  public int getSbasedon() { return mSbasedon; }

  /** the style this one is based on; an empty style when it is not in the table */
  public RTFStyleSheet getBaseTemplate()
  {
    // The prefix is the keyword without its trailing digits and '-', e.g. "tsEX11" based on 5
    // looks up "tsEX5". Without a keyword the prefix is "s".
    String prefix = mKeyword == null ? "s" : mKeyword.replaceAll("[0-9-]+$", "");
    RTFStyleSheet base = mStyleSheets == null ? null : (RTFStyleSheet) mStyleSheets.get(prefix + mSbasedon);
    // A missing base, or one that is this style itself, gives an empty style, so callers never get
    // null.
    return base != null && base != this ? base : new RTFStyleSheet();
  }

  public void addSubStyleSheet(RTFStyleSheet ss) { mSubStyleSheets.addElement(ss); }

  public Vector getSubStyleSheets() { return mSubStyleSheets; }

  /** 1..12 for the conditional formats of a table style, 0 for others */
  public int getTableStyleSheetType() { return mType; }

  public void sortSubStyleSheets()
  {
    // An insertion sort by type, done in place. It is stable, so sub-styles of equal type keep the
    // order they were read in.
    Vector v = mSubStyleSheets;
    for (int i = 1; i < v.size(); i++)
    {
      for (int j = i; j > 0 && ((RTFStyleSheet) v.elementAt(j - 1)).mType > ((RTFStyleSheet) v.elementAt(j)).mType; j--)
      {
        Object o = v.elementAt(j);
        v.setElementAt(v.elementAt(j - 1), j);
        v.setElementAt(o, j - 1);
      }
    }
  }

  private boolean hasType(int type)
  {
    for (int i = 0; i < mSubStyleSheets.size(); i++)
    {
      if (((RTFStyleSheet) mSubStyleSheets.elementAt(i)).mType == type)
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Types 5 to 8 are tscfirstcol, tsclastcol, tscfirstrow and tsclastrow in CONDITIONS, counted
   * from 1.
   */
  public boolean hasFirstColStyle() { return hasType(5); }
  public boolean hasLastColStyle()  { return hasType(6); }
  public boolean hasFirstRowStyle() { return hasType(7); }
  public boolean hasLastRowStyle()  { return hasType(8); }

  public Element getAutoFormatElement() { return mAutoFormat; }
  public void setAutoFormatElement(Element e) { mAutoFormat = e; }

  public String toString()
  {
    return getStyleSheetKeyword() + " " + mElements + " " + getStyleSheetName();
  }
}
