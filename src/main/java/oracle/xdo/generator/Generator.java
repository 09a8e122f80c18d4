/*
 * Declares the drawing calls that a layout makes to produce output and leaves each output backend
 * to implement them. Font registration is kept in one FontFactory per generator, and the register
 * and isRegistered methods only delegate to it. The optional hooks (document title, area begin and
 * end, page total, errors) have neutral defaults, so a backend overrides only what it supports.
 * getOriginalGenerator returns this instance, which lets a wrapper report the generator beneath it
 * instead.
 */
package oracle.xdo.generator;

import java.io.OutputStream;
import java.util.Properties;
import java.util.Vector;

import oracle.xdo.common.font.Font;
import oracle.xdo.common.font.FontFactory;

/**
 * The paint API of the FO engine. The layout draws every page through it; PDFGenerator,
 * AWTGenerator, PPTMHTGenerator and the flow generators implement it. Coordinates are points
 * from the top-left corner of the page.
 */
public abstract class Generator
{
  /** The fonts registered for this output (family and style to font file). */
  protected FontFactory mFontFactory = new FontFactory();

  /** Layout areas reported through beginArea/endArea (used for tagged output). */
  public enum LayoutArea
  {
    /**
     * The base class ignores these values: beginArea and endArea do nothing unless a subclass
     * overrides them.
     */
    AFTER_REGION, BACKGROUND, BASIC_LINK, BEFORE_REGION, BLOCK, BLOCK_CONTAINER, BODY_REGION,
    BORDER, END_REGION, GLYPH, GRAPHIC, INLINE, INSTREAM_FOREIGN_OBJECT, LEADER, LINE,
    LIST_BLOCK, LIST_ITEM, LIST_ITEM_BODY, LIST_ITEM_LABEL, MAIN_REFERENCE,
    NORMAL_FLOW_REFERENCE, PAGE, PAGE_NUMBER, PAGE_NUMBER_CITATION, RETRIEVE_MARKER, SPACE,
    SPAN_REFERENCE, START_REGION, TABLE, TABLE_BODY, TABLE_CELL, TABLE_FOOTER, TABLE_HEADER,
    TABLE_ROW
  }

  /** Attribute names passed with beginArea. */
  public enum LayoutAttributes
  {
    /**
     * Nothing in this class reads these names; what each one carries is left to the subclasses
     * that handle beginArea.
     */
    PLACEMENT, WRITING_MODE, BACKGROUND_COLOR, BORDER_COLOR, BORDER_STYLE, BORDER_THICKNESS,
    PADDING, COLOR, SPACE_BEFORE, SPACE_AFTER, START_INDENT, END_INDENT, TEXT_INDENT,
    TEXT_ALIGN, BBOX, WIDTH, HEIGHT, BLOCK_ALIGN, INLINE_ALIGN, TBORDER_STYLE, TPADDING,
    BASELINE_SHIFT, LINE_HEIGHT, TEXT_DECORATION_COLOR, TEXT_DECORATION_THICKNESS,
    TEXT_DECORATION_TYPE, RUBY_ALIGN, RUBY_POSITION, GLYPH_ORIENTATION_VERTICAL, COLUMN_COUNT,
    COLUMN_GAP, COLUMN_WIDTHS, LIST_NUMBERING, TABLE_ROWSPAN, TABLE_COLSPAN, TABLE_HEADERS,
    TABLE_SCOPE, TABLE_SUMMARY, ALT, ACTUAL_TEXT, LANG, TITLE, ISFOTYPE, LIST_LEVEL,
    HEADER_LEVEL
  }

  /**
   * These are value sets for some of the attribute names above, and the base class does not use
   * them itself.
   */
  public enum LA_WritingMode { TB_LR, TB_RL }

  public enum LA_ISFOType { Image, SVG, Flash }

  public enum LA_Align { START, END, LEFT, RIGHT, CENTER, JUSTIFY }

  /**
   * Opening by path may throw IOException, while the stream form declares no checked exception, so
   * a stream implementation has to handle its own write errors.
   */
  public abstract void open(String filepath) throws java.io.IOException;
  public abstract void open(OutputStream out);
  public abstract void close();

  public abstract void newPage();
  /**
   * The sizes are in the same points as every other coordinate here; the no-argument form leaves
   * the page size to the implementation.
   */
  public abstract void newPage(float width, float height);

  public abstract void setCoordinateSystem(int coordinateSystem);
  public abstract void setFont(Font font);
  public abstract Font getFont(String family, int style, float size);
  public abstract void drawText(String str);
  public abstract void setTextPosition(float x, float y);
  public abstract void setTextLineHeight(float lineheight);
  public abstract void newLine();

  public abstract void drawLine(float x0, float y0, float x1, float y1);
  public abstract void drawRect(float x, float y, float width, float height);
  public abstract void fillRect(float x, float y, float width, float height);
  /**
   * The path calls take parallel x and y arrays, with numPoints giving how many entries of each to
   * use.
   */
  public abstract void drawPath(float[] x, float[] y, int numPoints);
  public abstract void fillPath(float[] x, float[] y, int numPoints);
  public abstract void fillPathEO(float[] x, float[] y, int numPoints);
  public abstract void setGray(float level);
  public abstract void setColor(float r, float g, float b);
  public abstract void setColor(int r, int g, int b);
  public abstract void setLineWidth(float width);
  public abstract void setDashPattern(int[] dashArray, int dashPhase);

  /**
   * Both forms return an Image that is later passed to drawImage, so the implementation that loads
   * it also decides how to draw it.
   */
  public abstract Image getImage(String uri);
  public abstract Image getImage(byte[] data);
  public abstract void drawImage(float x, float y, float width, float height, Image img);
  public abstract void drawSVG(float x, float y, float width, float height, String svg);
  public abstract void drawFlash(float x, float y, float width, float height, byte[] swf);

  public abstract void setLinkSrc(String linkID, float x, float y, float width, float height,
                                  int usePdfNamedDest);
  public abstract void setLinkDest(String linkID, float x, float y, int usePdfNamedDest);
  public abstract void setLinkURI(float x, float y, float width, float height, String uri);
  public abstract void newOutline(String thisID, String parentID, String title,
                                  int titleStyle, int titleColor, String internalDest,
                                  String externalDest, int showContent, int usePdfNamedDest);

  public abstract void startRotation(float angle, float centerX, float centerY,
                                     float moveX, float moveY);
  public abstract void endRotation();
  public abstract void startClip(float x, float y, float width, float height);
  public abstract void endClip();

  public abstract void setLocale(String locale);
  public abstract void initProperties();
  public abstract void setProperties(Properties props);
  public abstract Properties getProperties();

  /** Errors met while generating; none by default. */
  public Vector getErrors()
  {
    // Returns a new empty Vector on every call, so adding to the result changes nothing in the
    // generator; subclasses that collect errors override this.
    return new Vector();
  }

  public void registerTrueTypeFont(String family, int style, String path, int ttcno)
  {
    // Registration only delegates to this generator's own factory; another generator instance has
    // its own factory.
    mFontFactory.registerTrueTypeFont(family, style, path, ttcno);
  }

  public void registerType1Font(String family, int style, String fontname)
  {
    mFontFactory.registerType1Font(family, style, fontname);
  }

  public void registerType1CustomFont(String family, int style, String pfbPath, String pfmPath)
  {
    mFontFactory.registerType1CustomFont(family, style, pfbPath, pfmPath);
  }

  public boolean isRegistered(String family, int style)
  {
    return mFontFactory.isRegistered(family, style);
  }

  /** Number of pages written so far; generators without pages return 0. */
  public int getTotalPageNumber()
  {
    // Any subclass that writes pages but does not override this still reports 0.
    return 0;
  }

  public void setDocumentTitle(String title)
  {
  }

  public void beginArea(LayoutArea area)
  {
    // Passes null attributes, so a subclass only needs to override the two-argument form to
    // receive both calls.
    beginArea(area, null);
  }

  /**
   * Does nothing by default; attrs may be null when this is reached through the one-argument form.
   */
  public void beginArea(LayoutArea area, Properties attrs)
  {
  }

  public void endArea(LayoutArea area)
  {
  }

  /** The generator that really writes the output (a proxy returns the one it wraps). */
  public Generator getOriginalGenerator()
  {
    // Returning this ends the chain for wrappers that ask their target in turn.
    return this;
  }
}
