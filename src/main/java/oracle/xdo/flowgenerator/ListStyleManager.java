/*
 * Collects list formatting: each list ID maps to a template ID, each template ID maps to a Vector
 * of per-level style Hashtables, and list images are kept once per URI. createListLevelStyle
 * builds a level style keyed by the LIST_LEVEL_* Integer constants, and addListImage adds an image
 * index to such a style. A template must be registered with addTemplate before level styles are
 * added to it. A list ID must be registered with addListStyle before its template is looked up.
 */
package oracle.xdo.flowgenerator;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.generator.Image;
import oracle.xdo.generator.pseudo.FlowImage;

public class ListStyleManager
{
  public static final String RCS_ID="$Header: xdo/src/oracle/xdo/flowgenerator/ListStyleManager.java /main/7 2013/03/22 14:00:39 buser Exp $";

  /**
   * Keys of a level-style Hashtable. Values are Strings, Floats, a Font, or, for LIST_LEVEL_IMAGE,
   * an Integer index into getListImages().
   */
  public static final Integer LIST_LEVEL_FORMAT_CODE = new Integer(0);
  public static final Integer LIST_LEVEL_HEADER_ALIGN = new Integer(1);
  public static final Integer LIST_LEVEL_START_AT = new Integer(2);
  public static final Integer LIST_LEVEL_HEADER_TEXT = new Integer(3);
  public static final Integer LIST_LEVEL_FIRST_LINE_INDENT = new Integer(4);
  public static final Integer LIST_LEVEL_LEFT_INDENT = new Integer(5);
  public static final Integer LIST_LEVEL_BEFORE_INDENT = new Integer(6);
  public static final Integer LIST_LEVEL_LIST_TAB = new Integer(7);
  public static final Integer LIST_LEVEL_SPACE = new Integer(8);
  public static final Integer LIST_LEVEL_INDENT = new Integer(9);
  public static final Integer LIST_LEVEL_CHAR_FOLLOW = new Integer(10);
  public static final Integer LIST_LEVEL_FONT = new Integer(11);
  public static final Integer LIST_LEVEL_IMAGE = new Integer(12);

  /**
   * Leaves out null strings and negative values of the five indent and spacing floats, so a
   * missing key marks an unset value. firstLineIndent is stored even when negative. The font is
   * always stored and is built with the four-argument Font constructor, so its background is
   * COLOR_NOT_DEFINED.
   */
  public static Hashtable createListLevelStyle(String formatCode, 
                                               String headerAlign,
                                               String startAt,
                                               String headerText,
                                               float   firstLineIndent,
                                               float   leftIndent,
                                               float   beforeIndent,
                                               float   listTab,
                                               float   space,
                                               float   indent,
                                               String charFollow,
                                               String fontFamily,
                                               int    fontStyle,
                                               float  fontSize,
                                               byte   textDecoration,
                                               int    color)
  {
    Hashtable style = new Hashtable(10);
    if (formatCode != null)
      style.put(LIST_LEVEL_FORMAT_CODE, formatCode);
    if (headerAlign != null)
      style.put(LIST_LEVEL_HEADER_ALIGN, headerAlign);
    if (startAt != null)
      style.put(LIST_LEVEL_START_AT, startAt);
    if (headerText != null)
      style.put(LIST_LEVEL_HEADER_TEXT, headerText);
    style.put(LIST_LEVEL_FIRST_LINE_INDENT, new Float(firstLineIndent));
    if (leftIndent >= 0)
      style.put(LIST_LEVEL_LEFT_INDENT, new Float(leftIndent));
    if (beforeIndent >= 0)
      style.put(LIST_LEVEL_BEFORE_INDENT, new Float(beforeIndent));
    if (listTab >= 0)
      style.put(LIST_LEVEL_LIST_TAB, new Float(listTab));
    if (space >= 0)
      style.put(LIST_LEVEL_SPACE, new Float(space));
    if (indent >= 0)
      style.put(LIST_LEVEL_INDENT, new Float(indent));
    if (charFollow != null)
      style.put(LIST_LEVEL_CHAR_FOLLOW, charFollow);
    // map text decoration bits onto the font style flags
    if ((textDecoration & 0x01) != 0) {
      // Example: textDecoration 0x05 with fontStyle BOLD (1) adds UNDERLINE here and STRIKE below,
      // giving 1 + 4 + 8 = 13.
      fontStyle += Font.UNDERLINE;
    }
    if ((textDecoration & 0x04) != 0) {
      fontStyle += Font.STRIKE;
    }
    if ((textDecoration & 0x10) != 0) {
      fontStyle += Font.HIDDEN;
    }
    Font font = new Font(fontFamily, fontStyle, fontSize, color);
    style.put(LIST_LEVEL_FONT, font);

    return style;
  }
 
  /**
   * Maps a template ID (Integer) to a Vector of level-style Hashtables, kept in the order they
   * were added.
   */
  protected Hashtable mTemplates;
  /**
   * Maps a list ID (Integer) to a template ID (Integer).
   */
  protected Hashtable mListStyles;
  /**
   * Holds image chunks in first-seen order; a chunk's position is the index stored under
   * LIST_LEVEL_IMAGE.
   */
  protected Vector    mListImages;
  /**
   * Maps a URI to that index, so a repeated URI reuses its chunk.
   */
  protected Hashtable mImageCache;
  public ListStyleManager()
  {
    mTemplates = new Hashtable(1);
    mListStyles = new Hashtable(1);
    mListImages = new Vector(1);
    mImageCache = new Hashtable(1);
  }
 
  public void addTemplate(int templateID)
  {
    // Starts an empty level-style Vector. Calling again with the same ID replaces the Vector and
    // drops the styles added before.
    mTemplates.put(new Integer(templateID), new Vector(1));
  }

  public void addListStyle(int listID, int templateID)
  {
    mListStyles.put(new Integer(listID), new Integer(templateID));
  }

  /**
   * Looks the URI up in mImageCache. On a miss it builds a chunk image, records its index (the
   * current size of mListImages) and appends it. For example, URIs a, b, a give indexes 0, 1, 0
   * and create two chunks. In either case the index goes into style.
   */
  public void addListImage(Image image, String altText, Hashtable style)
  {
    String uri = image.getURI();
    Integer imageIndex = (Integer)mImageCache.get(uri);
    if (imageIndex == null) {
      oracle.xdo.flowgenerator.chunks.Image chunkImg = null;
      // For URIs starting with "memory@", the bytes come from the image, which must be a FlowImage
      // for the cast to succeed, and the chunk takes the image's ID. Other URIs are passed on as
      // they are.
      if (uri.startsWith("memory@")) {
        FlowImage fi = (FlowImage)image;
        chunkImg = new oracle.xdo.flowgenerator.chunks.Image(fi.getImageBytes(), 
                                                             -1.0f, 
                                                             -1.0f,
                                                             altText,
                                                             null,
                                                             null);
        chunkImg.setID(image.getID());
      }
      else {
        chunkImg = new oracle.xdo.flowgenerator.chunks.Image(uri, 
                                                             -1.0f, 
                                                             -1.0f,
                                                             altText,
                                                             null,
                                                             null);
      }
      imageIndex = new Integer(mListImages.size());
      mImageCache.put(uri, imageIndex);
      mListImages.addElement(chunkImg);
    }
    style.put(LIST_LEVEL_IMAGE, imageIndex);
  }

  public Vector getListImages()
  {
    return mListImages;
  }

  public int getTemplateIDForListID(int listID)
  {
    // listID must have been registered with addListStyle; otherwise get returns null and unboxing
    // throws NullPointerException.
    return ((Integer)mListStyles.get(new Integer(listID))).intValue();
  }
  
  public void addListLevelStyleForTemplate(Hashtable listLevelStyle, int templateID)
  {
    // templateID must have been registered with addTemplate; otherwise the lookup yields null and
    // addElement throws NullPointerException.
    Vector listLevelStyles = (Vector)mTemplates.get(new Integer(templateID));
    listLevelStyles.addElement(listLevelStyle);
  }

  public Vector getListLevelStylesForTemplate(int templateID)
  {
    return (Vector)mTemplates.get(new Integer(templateID));
  }

  public Enumeration getTemplateIDs()
  {
    return mTemplates.keys();
  }

  public Enumeration getListIDs()
  {
    return mListStyles.keys();
  }
  
}
