/*
 * Sits between the layout and a target generator. Every drawing, font, link and property call goes
 * straight through to mTarget, while two extra calls let a caller defer work. insertPlaceholder
 * queues an object whose output is produced later, and putProperty fills a shared table of values.
 * replayPlaceholders hands each queued object the target and that table in insertion order. close
 * replays whatever is still queued before closing the target, so deferred output comes after all
 * forwarded calls unless a replay is run sooner.
 */
package oracle.xdo.generator;

import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import oracle.xdo.common.font.Font;

/**
 * A generator that passes every call on to the generator it wraps, and keeps back output that
 * depends on values not known yet (placeholders, e.g. lines with page-number citations). The
 * placeholders are replayed with the properties put here when the output is closed.
 */
public class ProxyGenerator extends Generator
{
  /**
   * Protected so that subclasses can reach the wrapped generator. A null target fails with
   * NullPointerException on the first forwarded call.
   */
  protected Generator mTarget;
  /**
   * Kept in insertion order, which is also the replay order.
   */
  private Vector      mPlaceholders = new Vector();
  /**
   * This is a Hashtable, so a null key or value in putProperty throws NullPointerException. A
   * later put with the same key replaces the earlier value.
   */
  private Hashtable   mParams = new Hashtable();

  public ProxyGenerator(Generator target)
  {
    mTarget = target;
  }

  /**
   * A value may be put at any time before the replay that needs it. The table is never cleared, so
   * its values stay visible to later replays.
   */
  public void putProperty(String key, Object value)
  {
    mParams.put(key, value);
  }

  public void insertPlaceholder(ProxyGeneratorPlaceholder placeholder)
  {
    mPlaceholders.addElement(placeholder);
  }

  /** Writes the placeholders kept back so far to the wrapped generator. */
  public void replayPlaceholders()
  {
    // Every placeholder receives the target itself, not this proxy, along with the same params
    // table.
    for(int i = 0; i < mPlaceholders.size(); i++)
      ((ProxyGeneratorPlaceholder)mPlaceholders.elementAt(i)).generatePlaceholderOutput(mTarget, mParams);
    // Clearing the queue means that a second replay, or the replay in close, does not draw the
    // same output twice.
    mPlaceholders.removeAllElements();
  }

  public Generator getOriginalGenerator()
  {
    // Asks the target in turn, so nested proxies resolve to the innermost generator. For example,
    // a proxy around a proxy around a PDF generator returns the PDF generator.
    return mTarget.getOriginalGenerator();
  }

  public void open(String filepath) throws java.io.IOException
  {
    mTarget.open(filepath);
  }

  public void open(OutputStream out)
  {
    mTarget.open(out);
  }

  public void close()
  {
    // The replay comes first because the target must still be open to take the placeholder output.
    // The target is then in whatever state the last forwarded call left it.
    replayPlaceholders();
    mTarget.close();
  }

  public void newPage()
  {
    mTarget.newPage();
  }

  public void newPage(float width, float height)
  {
    mTarget.newPage(width, height);
  }

  public void setCoordinateSystem(int coordinateSystem)
  {
    mTarget.setCoordinateSystem(coordinateSystem);
  }

  public void setFont(Font font)
  {
    mTarget.setFont(font);
  }

  public Font getFont(String family, int style, float size)
  {
    return mTarget.getFont(family, style, size);
  }

  public void drawText(String str)
  {
    mTarget.drawText(str);
  }

  public void setTextPosition(float x, float y)
  {
    mTarget.setTextPosition(x, y);
  }

  public void setTextLineHeight(float lineheight)
  {
    mTarget.setTextLineHeight(lineheight);
  }

  public void newLine()
  {
    mTarget.newLine();
  }

  public void drawLine(float x0, float y0, float x1, float y1)
  {
    mTarget.drawLine(x0, y0, x1, y1);
  }

  public void drawRect(float x, float y, float width, float height)
  {
    mTarget.drawRect(x, y, width, height);
  }

  public void fillRect(float x, float y, float width, float height)
  {
    mTarget.fillRect(x, y, width, height);
  }

  public void drawPath(float[] x, float[] y, int numPoints)
  {
    mTarget.drawPath(x, y, numPoints);
  }

  public void fillPath(float[] x, float[] y, int numPoints)
  {
    mTarget.fillPath(x, y, numPoints);
  }

  public void fillPathEO(float[] x, float[] y, int numPoints)
  {
    mTarget.fillPathEO(x, y, numPoints);
  }

  public void setGray(float level)
  {
    mTarget.setGray(level);
  }

  public void setColor(float r, float g, float b)
  {
    mTarget.setColor(r, g, b);
  }

  public void setColor(int r, int g, int b)
  {
    mTarget.setColor(r, g, b);
  }

  public void setLineWidth(float width)
  {
    mTarget.setLineWidth(width);
  }

  public void setDashPattern(int[] dashArray, int dashPhase)
  {
    mTarget.setDashPattern(dashArray, dashPhase);
  }

  public Image getImage(String uri)
  {
    return mTarget.getImage(uri);
  }

  public Image getImage(byte[] data)
  {
    return mTarget.getImage(data);
  }

  public void drawImage(float x, float y, float width, float height, Image img)
  {
    mTarget.drawImage(x, y, width, height, img);
  }

  public void drawSVG(float x, float y, float width, float height, String svg)
  {
    mTarget.drawSVG(x, y, width, height, svg);
  }

  public void drawFlash(float x, float y, float width, float height, byte[] swf)
  {
    mTarget.drawFlash(x, y, width, height, swf);
  }

  public void setLinkSrc(String linkID, float x, float y, float width, float height, int usePdfNamedDest)
  {
    mTarget.setLinkSrc(linkID, x, y, width, height, usePdfNamedDest);
  }

  public void setLinkDest(String linkID, float x, float y, int usePdfNamedDest)
  {
    mTarget.setLinkDest(linkID, x, y, usePdfNamedDest);
  }

  public void setLinkURI(float x, float y, float width, float height, String uri)
  {
    mTarget.setLinkURI(x, y, width, height, uri);
  }

  public void newOutline(String thisID, String parentID, String title, int titleStyle, int titleColor, String internalDest, String externalDest, int showContent, int usePdfNamedDest)
  {
    mTarget.newOutline(thisID, parentID, title, titleStyle, titleColor, internalDest, externalDest, showContent, usePdfNamedDest);
  }

  public void startRotation(float angle, float centerX, float centerY, float moveX, float moveY)
  {
    mTarget.startRotation(angle, centerX, centerY, moveX, moveY);
  }

  public void endRotation()
  {
    mTarget.endRotation();
  }

  public void startClip(float x, float y, float width, float height)
  {
    mTarget.startClip(x, y, width, height);
  }

  public void endClip()
  {
    mTarget.endClip();
  }

  public void setLocale(String locale)
  {
    mTarget.setLocale(locale);
  }

  public void initProperties()
  {
    mTarget.initProperties();
  }

  public void setProperties(Properties props)
  {
    mTarget.setProperties(props);
  }

  public Properties getProperties()
  {
    return mTarget.getProperties();
  }

  public Vector getErrors()
  {
    // Errors, like the page total below, come from the target rather than from the defaults
    // inherited from Generator.
    return mTarget.getErrors();
  }

  public void registerTrueTypeFont(String family, int style, String path, int ttcno)
  {
    // Fonts are registered in the target's factory, not in the factory inherited from Generator,
    // so isRegistered, which is also forwarded, sees them.
    mTarget.registerTrueTypeFont(family, style, path, ttcno);
  }

  public void registerType1Font(String family, int style, String fontname)
  {
    mTarget.registerType1Font(family, style, fontname);
  }

  public void registerType1CustomFont(String family, int style, String pfbPath, String pfmPath)
  {
    mTarget.registerType1CustomFont(family, style, pfbPath, pfmPath);
  }

  public boolean isRegistered(String family, int style)
  {
    return mTarget.isRegistered(family, style);
  }

  public int getTotalPageNumber()
  {
    return mTarget.getTotalPageNumber();
  }

  public void setDocumentTitle(String title)
  {
    mTarget.setDocumentTitle(title);
  }

  public void beginArea(LayoutArea area, Properties attrs)
  {
    // The one-argument beginArea is not overridden here. The inherited form calls this method with
    // null attributes, so both forms reach the target.
    mTarget.beginArea(area, attrs);
  }

  public void endArea(LayoutArea area)
  {
    mTarget.endArea(area);
  }
}
