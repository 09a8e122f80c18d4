/*
 * Collects the style definitions of an OpenDocument part, removes duplicates, and gives each
 * distinct one a generated name, so callers can refer to a style by name. Each add method looks up
 * its fragment in a LinkedHashMap. If the fragment is new, it stores it under a name built from a
 * prefix and the map's current size. Insertion order is kept, so the getter methods emit styles in
 * the order they were first added. The constructor flag selects styles.xml mode, which prefixes
 * automatic-style names with "m" and seeds a larger set of default fonts. Callers add styles
 * first, then read the finished markup from getFontFaceDecls, getAutomaticStyles and
 * getMasterStyles.
 */
package oracle.xdo.flowgenerator.odt;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class StyleManager {

  /**
   * Maps a font family name to its complete style:font-face declaration.
   */
  private LinkedHashMap mFonts;
  /**
   * Like the graphic, paragraph, table, column and cell maps below, this maps a style fragment to
   * its generated name. The whole fragment string is the key, so only byte-identical fragments
   * share a name.
   */
  private LinkedHashMap mTextStyles;
  private LinkedHashMap mGraphicStyles;
  private LinkedHashMap mParaStyles;
  private LinkedHashMap mTableStyles;
  private LinkedHashMap mTableColumnStyles;
  private LinkedHashMap mCellStyles;
  private LinkedHashMap mPageLayout;
  /**
   * Unlike the maps above, this one maps a caller-chosen list-style name to the list-style body.
   */
  private LinkedHashMap mListStyles;
  /**
   * Maps a master-page fragment to its page-style name. Names come either from the caller or from
   * addMasterPage(String).
   */
  private LinkedHashMap mMasterPages;
  private boolean mIsStylesXml = false;

  /**
   * Seeds the fonts before any addFontFace call, so the default faces always head the font
   * declarations.
   */
  public StyleManager(boolean isStylesXml) {
    mFonts = new LinkedHashMap();
    mTextStyles = new LinkedHashMap();
    mGraphicStyles = new LinkedHashMap();
    mParaStyles = new LinkedHashMap();
    mTableStyles = new LinkedHashMap();
    mTableColumnStyles = new LinkedHashMap();
    mCellStyles = new LinkedHashMap();
    mPageLayout = new LinkedHashMap();
    mListStyles = new LinkedHashMap();
    mMasterPages = new LinkedHashMap();
    mIsStylesXml = isStylesXml;
    initFonts();
  }

  private String pre(String styleNamePrefix) {
    // Auto-style names built for styles.xml get an extra "m" prefix.
    if (mIsStylesXml) {
      return "m"+styleNamePrefix;
    }
    return styleNamePrefix;
  }
  
  /**
   * Six faces are seeded in styles.xml mode and three otherwise. Calling this again replaces the
   * values under the same keys; the LinkedHashMap keeps the original order.
   */
  public void initFonts() {
    if (mIsStylesXml) {
      mFonts.put("StarSymbol", "<style:font-face style:name=\"StarSymbol\" svg:font-family=\"StarSymbol\"/>");
      mFonts.put("Courier New", "<style:font-face style:font-family-generic=\"modern\" style:font-pitch=\"fixed\" style:name=\"Courier New\" " +
               "svg:font-family=\"'Courier New'\"/>");
      mFonts.put("Times New Roman", "<style:font-face style:font-family-generic=\"roman\" style:font-pitch=\"variable\" style:name=\"Times New Roman\" " +
               "svg:font-family=\"'Times New Roman'\"/>");
      mFonts.put("Arial", "<style:font-face style:font-family-generic=\"swiss\" style:font-pitch=\"variable\" style:name=\"Arial\" " +
               "svg:font-family=\"Arial\"/>");
      mFonts.put("Lucida Sans Unicode", "<style:font-face style:font-family-generic=\"system\" style:font-pitch=\"variable\" style:name=\"Lucida Sans Unicode\" " +
               "svg:font-family=\"'Lucida Sans Unicode'\"/>");
      mFonts.put("Tahoma", "<style:font-face style:font-family-generic=\"system\" style:font-pitch=\"variable\" style:name=\"Tahoma\" " +
               "svg:font-family=\"Tahoma\"/>");

    }
    else {
      mFonts.put("Times New Roman", "<style:font-face style:font-family-generic=\"roman\" style:font-pitch=\"variable\" style:name=\"Times New Roman\" " +
               "svg:font-family=\"'Times New Roman'\"/>");
      mFonts.put("Lucida Sans Unicode", "<style:font-face style:font-family-generic=\"system\" style:font-pitch=\"variable\" style:name=\"Lucida Sans Unicode\" " +
               "svg:font-family=\"'Lucida Sans Unicode'\"/>");
      mFonts.put("Tahoma", "<style:font-face style:font-family-generic=\"system\" style:font-pitch=\"variable\" style:name=\"Tahoma\" " +
               "svg:font-family=\"Tahoma\"/>");

    }
  }
  
  /**
   * Adds a face only when the family is not yet known, so a seeded declaration is never replaced.
   * A null family passes the lookup and then throws NullPointerException at the equals call.
   */
  public void addFontFace(String fontFamily) {
    String font = (String)mFonts.get(fontFamily);
    if (font == null) {
      String fontFace = null;
      // These two families get the x-symbol charset; every other new family gets only its name and
      // svg:font-family.
      if (fontFamily.equals("Symbol") || fontFamily.equals("Wingdings")) {
        fontFace = "<style:font-face style:name=\""+fontFamily+"\" svg:font-family=\""+fontFamily+"\" style:font-charset=\"x-symbol\"/>";
      }
      else {
      fontFace = "<style:font-face style:name=\""+fontFamily+"\" svg:font-family=\""+fontFamily+"\"/>";
      }
      mFonts.put(fontFamily, fontFace);
    }
  }
  
  /**
   * For example, in content mode the first distinct fragment gets "t0" and a second one gets "t1".
   * Adding the first fragment again returns "t0" without storing anything; in styles.xml mode the
   * names are "mt0" and "mt1".
   */
  public String addTextStyle(String style) {
    String styleName = (String)mTextStyles.get(style);
    if (styleName == null) {
      // The size before insertion serves as a counter. Nothing is ever removed from the map, so
      // each new name in this family is unique.
      styleName = pre("t")+mTextStyles.size();
      mTextStyles.put(style, styleName);
    }
    return styleName;
  }
  
  /**
   * The same scheme with prefix "fr": identical graphic fragments share one name.
   */
  public String addGraphicStyle(String style) {
    String styleName = (String)mGraphicStyles.get(style);
    if (styleName == null) {
      styleName = pre("fr")+mGraphicStyles.size();
      mGraphicStyles.put(style, styleName);
    }
    return styleName;
  }
  
  /**
   * The same scheme with prefix "p". getAutomaticStyles gives these styles the parent "Standard".
   */
  public String addParaStyle(String style) {
    String styleName = (String)mParaStyles.get(style);
    if (styleName == null) {
      styleName = pre("p")+mParaStyles.size();
      mParaStyles.put(style, styleName);
    }
    return styleName;
  }
  
  /**
   * The same scheme with prefix "ta". The fragment must finish the opening tag itself, as noted in
   * getAutomaticStyles.
   */
  public String addTableStyle(String style) {
    String styleName = (String)mTableStyles.get(style);
    if (styleName == null) {
      styleName = pre("ta")+mTableStyles.size();
      mTableStyles.put(style, styleName);
    }
    return styleName;
  }
  
  public String addTableColumnStyle(String style) {
    String styleName = (String)mTableColumnStyles.get(style);
    if (styleName == null) {
      styleName = pre("tc")+mTableColumnStyles.size();
      mTableColumnStyles.put(style, styleName);
    }
    return styleName;
  }
  
  /**
   * The same scheme with prefix "ce", for table-cell styles.
   */
  public String addCellStyle(String style) {
    String styleName = (String)mCellStyles.get(style);
    if (styleName == null) {
      styleName = pre("ce")+mCellStyles.size();
      mCellStyles.put(style, styleName);
    }
    return styleName;
  }

  /**
   * Returns true when the name was already registered, and keeps the first body; the new one is
   * ignored. Returns false when the name was new and the body was stored.
   */
  public boolean addListStyle(String styleName, String style) {
    String s = (String)mListStyles.get(styleName);
    if (s == null) {
      mListStyles.put(styleName, style);
    }
    else {
      return true;
    }
    return false;
  }
  
  public String addPageLayout(String style) {
    String styleName = (String)mPageLayout.get(style);
    if (styleName == null) {
      // "Mpm" does not go through pre, so page-layout names are the same in both modes.
      styleName = "Mpm"+mPageLayout.size();
      mPageLayout.put(style, styleName);
    }
    return styleName;
  }
  
  /**
   * Stores a caller-chosen name. If the fragment is already present, its earlier name is
   * overwritten in place.
   */
  public void addMasterPage(String masterPage, String name) {
    mMasterPages.put(masterPage, name);
  }

  public String addMasterPage(String style) {
    String styleName = (String)mMasterPages.get(style);
    if (styleName == null) {
      // The count includes entries registered with explicit names. For example, after one explicit
      // entry, the next generated name is "PageStyle1".
      styleName = "PageStyle"+mMasterPages.size();
      mMasterPages.put(style, styleName);
    }
    return styleName;
  }
  
  /**
   * Joins the declarations in insertion order with no separator or wrapper element. The caller
   * supplies the enclosing element.
   */
  public String getFontFaceDecls() {
    StringBuffer buf = new StringBuffer();
    Iterator it = mFonts.keySet().iterator();
    while (it.hasNext()) {
      String key = (String)it.next();
      String val = (String)mFonts.get(key);
      buf.append(val);
    }
    return buf.toString();
  }
  
  /**
   * Emits styles in family order: text, paragraph, graphic, table, table-column, table-cell, list,
   * then page layouts. Within each family, styles keep the order they were added.
   */
  public String getAutomaticStyles() {
    StringBuffer buf = new StringBuffer();
    Iterator it = mTextStyles.keySet().iterator();
    String style, sname;
    while (it.hasNext()) {
      style = (String)it.next();
      sname = (String)mTextStyles.get(style);
      //Text style
      buf.append("<style:style style:family=\"text\" style:name=\"");
      buf.append(sname);
      buf.append("\">");
      buf.append(style);
      buf.append("</style:style>");
    }

    it = mParaStyles.keySet().iterator();
    while (it.hasNext()) {
      style = (String)it.next();
      sname = (String)mParaStyles.get(style);
      //Paragraph style
      buf.append("<style:style style:family=\"paragraph\" style:name=\"");
      buf.append(sname);
      // The start tag is left open here, so a paragraph fragment must supply its own closing ">"
      // before its content.
      buf.append("\" style:parent-style-name=\"Standard\"");
      buf.append(style);
      buf.append("</style:style>");
    }
    
    it = mGraphicStyles.keySet().iterator();
    while (it.hasNext()) {
      style = (String)it.next();
      sname = (String)mGraphicStyles.get(style);
      //Graphic style
      buf.append("<style:style style:family=\"graphic\" style:name=\"");
      buf.append(sname);
      buf.append("\" style:parent-style-name=\"Graphics\">");
      buf.append(style);
      buf.append("</style:style>");
    }

    it = mTableStyles.keySet().iterator();
    while (it.hasNext()) {
      style = (String)it.next();
      sname = (String)mTableStyles.get(style);
      //Table styles
      buf.append("<style:style style:family=\"table\" style:name=\""+sname+"\"");
      buf.append(style);
      buf.append("</style:style>");
    }

    it = mTableColumnStyles.keySet().iterator();
    while (it.hasNext()) {
      style = (String)it.next();
      sname = (String)mTableColumnStyles.get(style);
      //Table column styles
      buf.append("<style:style style:family=\"table-column\" style:name=\""+sname+"\">");
      buf.append(style);
      buf.append("</style:style>");
    }

    it = mCellStyles.keySet().iterator();
    while (it.hasNext()) {
      style = (String)it.next();
      sname = (String)mCellStyles.get(style);
      //Cell styles
      buf.append("<style:style style:family=\"table-cell\" style:name=\""+sname+"\">");
      buf.append(style);
      buf.append("</style:style>");
    }

    it = mListStyles.keySet().iterator();
    while (it.hasNext()) {
      // Key and value swap roles for this map: the key is the name and the value is the body.
      sname = (String)it.next();
      style = (String)mListStyles.get(sname);
      buf.append("<text:list-style style:name=\"");
      buf.append(sname);
      buf.append("\">");
      buf.append(style);
      buf.append("</text:list-style>");
    }

    it = mPageLayout.keySet().iterator();
    while (it.hasNext()) {
      style = (String)it.next();
      sname = (String)mPageLayout.get(style);
      //Page layouts
      buf.append("<style:page-layout style:name=\"");
      buf.append(sname);
      buf.append("\">");
      buf.append(style);
      buf.append("</style:page-layout>");
    }
    
    return buf.toString();
  }
  
  /**
   * Master pages stay out of getAutomaticStyles and are serialized separately here, in insertion
   * order.
   */
  public String getMasterStyles() {
    StringBuffer buf = new StringBuffer();
    Iterator it = mMasterPages.keySet().iterator();
    String style, sname;
    while (it.hasNext()) {
      style = (String)it.next();
      sname = (String)mMasterPages.get(style);
      //Master pages
      buf.append("<style:master-page style:name=\""+sname+"\"");
      buf.append(style);
      buf.append("</style:master-page>");
    }

    return buf.toString();
  }
}
