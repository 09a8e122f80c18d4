/*
 * Holds the settings of a PDF portfolio. init forces PDF version 1.7, and setProperty fills the
 * fields from keys that start with "pdf-portfolio-". setProperty strips that prefix and matches
 * the rest against a fixed set of suffixes, sending null values and all other keys to the parent.
 * getProperties writes back the parent's entries plus the view and two navigator entries. Colors
 * are parsed into RGB ints, where -1 stands for unset or unparsable.
 */
package oracle.xdo.generator.pdf.portfolio;

import java.util.Properties;

import oracle.xdo.generator.pdf.PDFProperties;
import oracle.xdo.generator.pdf.PropsUtil;

/**
 * The settings of a PDF portfolio (collection): its view, split, colors, sorting, default file
 * and custom navigator, read from the "pdf-portfolio-..." properties.
 */
public class PDFPortfolioProperties extends PDFProperties
{
  /**
   * Prefix of every key handled here; its length is cut off before the suffix is matched.
   */
  private static final String P = "pdf-portfolio-";

  /**
   * First letter of the view setting in upper case, or 0 when unset.
   */
  public char   mCollectionView;
  public char   mCollectionSplitDirection;
  public String mCollectionSplitPosition;
  /**
   * Each color field holds a parsed RGB value, or -1 when unset or when the value could not be
   * parsed.
   */
  public int    mCollectionColorBackground;
  public int    mCollectionColorCardBackground;
  public int    mCollectionColorCardBorder;
  public int    mCollectionColorPrimaryText;
  public int    mCollectionColorSecondaryText;
  public String mCollectionSortField;
  public String mCollectionSortAscend;
  public String mCollectionDefaultFile;
  public String mNavigatorFile;
  public String mNavigatorLocale;
  public String mNavigatorSwfFile;
  public String mNavigatorSwfFileName;
  public String mNavigatorAPIVersion;
  public String mNavigatorID;
  public String mNavigatorName;
  public String mNavigatorCategory;
  public String mNavigatorDesc;
  public String mNavigatorIconFile;
  public String mNavigatorIconFileName;
  public String mNavigatorLoadType;
  public String mNavigatorVersion;

  public void init()
  {
    // The parent's defaults are set first, so the version below overrides whatever the parent
    // chose.
    super.init();
    // a portfolio needs PDF 1.7
    mPDFVersion = 1.7f;
    mCollectionView = 0;
    mCollectionSplitDirection = 0;
    mCollectionSplitPosition = null;
    mCollectionColorBackground = -1;
    mCollectionColorCardBackground = -1;
    mCollectionColorCardBorder = -1;
    mCollectionColorPrimaryText = -1;
    mCollectionColorSecondaryText = -1;
    mCollectionSortField = mCollectionSortAscend = mCollectionDefaultFile = null;
    mNavigatorFile = mNavigatorLocale = mNavigatorSwfFile = mNavigatorSwfFileName = null;
    mNavigatorAPIVersion = mNavigatorID = mNavigatorName = mNavigatorCategory = null;
    mNavigatorDesc = mNavigatorIconFile = mNavigatorIconFileName = mNavigatorLoadType = null;
    mNavigatorVersion = null;
  }

  /** A color given as "#rrggbb" or as a number. */
  private static int color(String val)
  {
    try
    {
      String v = val.trim();
      // A leading "#" means hex digits, so "#FF0000" gives 16711680. Otherwise Integer.decode
      // reads decimal, a 0x prefix or a leading-zero octal, so "255" gives 255. An empty or
      // malformed value throws and becomes -1.
      return v.startsWith("#") ? Integer.parseInt(v.substring(1), 16) : Integer.decode(v).intValue();
    }
    catch(NumberFormatException e)
    {
      return -1;
    }
  }

  public void setProperty(String key, String val)
  {
    // Null values and keys without the prefix go to the parent. A prefixed key whose suffix
    // matches nothing below is dropped without reaching the parent.
    if(val == null || !key.startsWith(P))
    {
      super.setProperty(key, val);
      return;
    }
    String k = key.substring(P.length());
    // Only the first character counts, upper-cased: "details" gives 'D', and an empty value resets
    // to 0.
    if(k.equals("view")) mCollectionView = val.length() > 0 ? Character.toUpperCase(val.charAt(0)) : 0;
    else if(k.equals("navigator-split-direction")) mCollectionSplitDirection = val.length() > 0 ? Character.toUpperCase(val.charAt(0)) : 0;
    else if(k.equals("navigator-split-position")) mCollectionSplitPosition = val;
    else if(k.equals("color-background")) mCollectionColorBackground = color(val);
    else if(k.equals("color-card-background")) mCollectionColorCardBackground = color(val);
    else if(k.equals("color-card-border")) mCollectionColorCardBorder = color(val);
    else if(k.equals("color-primary-text")) mCollectionColorPrimaryText = color(val);
    else if(k.equals("color-secondary-text")) mCollectionColorSecondaryText = color(val);
    else if(k.equals("sort-field")) mCollectionSortField = val;
    else if(k.equals("sort-ascend")) mCollectionSortAscend = val;
    else if(k.equals("default-file")) mCollectionDefaultFile = val;
    else if(k.equals("navigator-file")) mNavigatorFile = val;
    else if(k.equals("navigator-locale")) mNavigatorLocale = val;
    else if(k.equals("navigator-swf-file")) mNavigatorSwfFile = val;
    else if(k.equals("navigator-swf-filename")) mNavigatorSwfFileName = val;
    else if(k.equals("navigator-api-version")) mNavigatorAPIVersion = val;
    else if(k.equals("navigator-id")) mNavigatorID = val;
    else if(k.equals("navigator-name")) mNavigatorName = val;
    else if(k.equals("navigator-category")) mNavigatorCategory = val;
    else if(k.equals("navigator-desc")) mNavigatorDesc = val;
    else if(k.equals("navigator-icon-file")) mNavigatorIconFile = val;
    else if(k.equals("navigator-icon-filename")) mNavigatorIconFileName = val;
    else if(k.equals("navigator-load-type")) mNavigatorLoadType = val;
    else if(k.equals("navigator-version")) mNavigatorVersion = val;
  }

  public void getProperties(Properties props)
  {
    super.getProperties(props);
    // The view is written only when set, and it goes back as its single letter rather than the
    // word that was read.
    if(mCollectionView != 0)
      PropsUtil.putString(props, P + "view", String.valueOf(mCollectionView));
    PropsUtil.putString(props, P + "navigator-file", mNavigatorFile);
    PropsUtil.putString(props, P + "navigator-locale", mNavigatorLocale);
  }
}
