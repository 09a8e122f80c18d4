/*
 * Reads the metafile as little-endian words and builds a WMFContext that maps file coordinates
 * onto the target box. It then loops over the records and lets record() dispatch each one by its
 * function number. Some records only change the context or the object table, while drawing records
 * append SVG markup to the writer. Set location, scale and filters before parse, because the
 * context is built from them there. getWMFContext is null until parse runs.
 */
package oracle.xdo.template.rtf.img.wmf2svg;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import oracle.xdo.common.image.ImageFilter;

/**
 * Reads a Windows metafile (with or without the placeable header) and draws its records
 * through an SVGWriter: window setup, pens, brushes and fonts, lines, polylines, polygons,
 * rectangles, ellipses and text. Other records are skipped.
 */
public class WMFParser
{
  protected DataInputStream mIn;
  protected float mWidth, mHeight;
  protected float mX = 0, mY = 0, mScaleX = 1, mScaleY = 1;
  protected boolean mWordArt = false;
  protected ImageFilter[] mFilters = null;
  protected WMFContext mCtx = null;
  protected WMFObject[] mObjects = new WMFObject[0];
  protected float mCurX = 0, mCurY = 0;

  public WMFParser(InputStream in, float width, float height)
  {
    mIn = new DataInputStream(in);
    mWidth = width;
    mHeight = height;
  }

  public void setLocation(float x, float y) { mX = x; mY = y; }
  public void setScale(float x, float y) { mScaleX = x; mScaleY = y; }
  public void setWordArt(boolean b) { mWordArt = b; }
  public void setColorFilters(ImageFilter[] filters) { mFilters = filters; }
  public WMFContext getWMFContext() { return mCtx; }

  public void close()
  {
    try
    {
      mIn.close();
    }
    catch (IOException e)
    {
      // closed
    }
  }

  /**
   * Two bytes, low byte first, sign-extended to a short (0xFF 0xFF gives -1). End of input is
   * detected on the second byte.
   */
  private int word() throws IOException
  {
    int b1 = mIn.read(), b2 = mIn.read();
    if (b2 < 0)
    {
      throw new EOFException();
    }
    return (short) (b1 | (b2 << 8));
  }

  private int dword() throws IOException
  {
    // The first word read is masked to unsigned and becomes the low half. For example, 0xCDD7
    // followed by 0x9AC6 gives 0x9AC6CDD7.
    return (word() & 0xffff) | (word() << 16);
  }

  /** a COLORREF (0x00BBGGRR), as the context takes it */
  private static int color(int c)
  {
    // Keeps the 0x00BBGGRR bits and drops the high byte.
    return c & 0xffffff;
  }

  public void parse(SVGWriter w) throws IOException
  {
    int key = dword();
    float left = 0, top = 0, right = mWidth, bottom = mHeight;
    boolean placeable = key == 0x9AC6CDD7;
    if (placeable)
    {
      word();
      left = word();
      top = word();
      right = word();
      bottom = word();
      word();
      dword();
      word();
      dword();
    }
    // the rest of the standard header: version, size, number of objects, max record, unused
    word();
    dword();
    int nobjects = word() & 0xffff;
    dword();
    word();
    // The table always has at least one slot, even when the header counts zero objects.
    mObjects = new WMFObject[Math.max(nobjects, 1)];
    mCtx = new WMFContext(left, top, mWidth, mHeight, mX, mY, mScaleX, mScaleY, mFilters);
    if (placeable)
    {
      // With a placeable header, the window extent starts as the bounding box size, for example
      // 0,0,2000,1000 gives 2000 x 1000. A later SetWindowExt record overrides it.
      mCtx.setWindowExtX(right - left);
      mCtx.setWindowExtY(bottom - top);
    }
    w.writeHeader(mWidth, mHeight);
    while (true)
    {
      int size;
      int fn;
      try
      {
        // size counts words and includes the 3-word record header, so size 5 leaves 2 parameters.
        size = dword();
        fn = word() & 0xffff;
      }
      catch (EOFException e)
      {
        break;
      }
      // Function 0 ends the file. A size under 3 also stops the loop, since the parameter array
      // would have a negative length.
      if (fn == 0 || size < 3)
      {
        break;
      }
      int[] p = new int[size - 3];
      for (int i = 0; i < p.length; i++)
      {
        p[i] = word();
      }
      record(w, fn, p);
    }
  }

  protected void record(SVGWriter w, int fn, int[] p)
  {
    WMFContext c = mCtx;
    switch (fn)
    {
      // Coordinate pairs arrive y first, then x.
      case 0x020B: c.setWindowOrgX(p[1]); c.setWindowOrgY(p[0]); break;
      case 0x020C: c.setWindowExtX(p[1]); c.setWindowExtY(p[0]); break;
      // The color is split into a low and a high word. For example, p[0]=0xFF and p[1]=0 give
      // 0x0000FF, which is red.
      case 0x0209: c.setTextColor(color((p[0] & 0xffff) | (p[1] << 16))); break;
      case 0x0201: c.setBackColor(color((p[0] & 0xffff) | (p[1] << 16))); break;
      case 0x012E: c.setTextAlign(p[0]); break;
      case 0x02FA: // CreatePenIndirect: style, width x, width y, color
        // Pen style 5 gives color -2, a pen that draws nothing. The style is kept for the dash
        // pattern, and the color sits in p[3] and p[4].
        add(new WMFObject(p[0] == 5 ? -2 : color((p[3] & 0xffff) | (p[4] << 16)), p[1], p[0], 1));
        break;
      case 0x02FC: // CreateBrushIndirect: style, color, hatch
        // Brush style 1 gives the no-paint color -2.
        add(new WMFObject(p[0] == 1 ? -2 : color((p[1] & 0xffff) | (p[2] << 16)), 2));
        break;
      case 0x02FB: // CreateFontIndirect
      {
        StringBuffer name = new StringBuffer();
        // The face name starts at parameter 9 with two characters per word, low byte first, and
        // ends at the first zero byte. Weight p[4] of 700 or more means bold, and a nonzero low
        // byte of p[5] means italic.
        for (int i = 9; i < p.length; i++)
        {
          int lo = p[i] & 0xff, hi = (p[i] >> 8) & 0xff;
          if (lo == 0) break;
          name.append((char) lo);
          if (hi == 0) break;
          name.append((char) hi);
        }
        int style = (p[4] >= 700 ? WMFFont.STYLE_BOLD : 0) | ((p[5] & 0xff) != 0 ? WMFFont.STYLE_ITALIC : 0);
        add(new WMFObject(new WMFFont(name.toString(), style, Math.abs(p[0])), p[2], p[3]));
        break;
      }
      case 0x00F7: case 0x0142: case 0x01F9: case 0x06FF: // palette, DIB brush, pattern brush, region
        // Placeholders take a slot so that later SelectObject and DeleteObject indices still line
        // up with the objects created.
        add(new WMFObject(0xffffff, fn == 0x00F7 ? 6 : fn == 0x06FF ? 5 : 2));
        break;
      case 0x012D: // SelectObject
        // Indices that are out of range or already deleted are ignored.
        if (p[0] >= 0 && p[0] < mObjects.length && mObjects[p[0]] != null)
        {
          c.setObject(mObjects[p[0]]);
          w.setSwitchedG(true);
        }
        break;
      case 0x01F0: // DeleteObject
        // The freed slot is the first one add reuses.
        if (p[0] >= 0 && p[0] < mObjects.length) mObjects[p[0]] = null;
        break;
      case 0x0214: mCurX = p[1]; mCurY = p[0]; break;
      case 0x0213: // LineTo
        w.start(c, false);
        // Draws from the current point (set by the 0x0214 record) and then moves the current point
        // to the end of the line.
        w.appendBody("<path d=\"M " + c.x(mCurX) + " " + c.y(mCurY) + " L " + c.x(p[1]) + " " + c.y(p[0]) + "\"/>");
        mCurX = p[1];
        mCurY = p[0];
        break;
      case 0x0325: // Polyline
      case 0x0324: // Polygon
        w.start(c, fn == 0x0324);
        // p[0] holds the point count, followed by x,y pairs.
        w.appendBody("<path d=\"" + points(p, 1, p[0]) + (fn == 0x0324 ? " Z" : "") + "\"/>");
        break;
      case 0x0538: // PolyPolygon
      {
        w.start(c, true);
        StringBuffer sb = new StringBuffer("<path fill-rule=\"evenodd\" d=\"");
        // p[0] is the polygon count, followed by one point count per polygon, then all the points.
        // For counts 4 and 3, the points start at k=3 and then k=11. Even-odd filling cuts inner
        // rings out as holes.
        int k = 1 + p[0];
        for (int i = 0; i < p[0]; i++)
        {
          sb.append(points(p, k, p[1 + i])).append(" Z ");
          k += 2 * p[1 + i];
        }
        w.appendBody(sb.append("\"/>").toString());
        break;
      }
      case 0x041B: // Rectangle: bottom, right, top, left
        w.start(c, true);
        w.appendBody("<rect x=\"" + c.x(p[3]) + "\" y=\"" + c.y(p[2]) + "\" width=\"" + c.w(p[1] - p[3])
                     + "\" height=\"" + c.h(p[0] - p[2]) + "\"/>");
        break;
      case 0x0418: // Ellipse: bottom, right, top, left
        w.start(c, true);
        // The radii take abs, so corners given in reverse order still give positive values.
        w.appendBody("<ellipse cx=\"" + c.x((p[1] + p[3]) / 2f) + "\" cy=\"" + c.y((p[0] + p[2]) / 2f) + "\" rx=\""
                     + Math.abs(c.w(p[1] - p[3]) / 2) + "\" ry=\"" + Math.abs(c.h(p[0] - p[2]) / 2) + "\"/>");
        break;
      case 0x0521: // TextOut: length, string, y, x
      {
        int len = p[0];
        // The string is padded to whole words: a length of 5 takes 3 words, so y is p[4] and x is
        // p[5]. The guard makes sure x exists.
        int words = (len + 1) / 2;
        if (1 + words + 1 < p.length)
        {
          text(w, string(p, 1, len), p[1 + words + 1], p[1 + words]);
        }
        break;
      }
      case 0x0A32: // ExtTextOut: y, x, length, options, [rect], string
      {
        int len = p[2];
        // Options bits 0x06 mean a 4-word rectangle precedes the string, so an options value of
        // 0x04 moves the string to start at 8.
        int start = (p[3] & 0x06) != 0 ? 8 : 4;
        text(w, string(p, start, len), p[1], p[0]);
        break;
      }
      default:
    }
  }

  private void text(SVGWriter w, String s, float x, float y)
  {
    // Unless both 0x18 bits are set, y is moved down by 0.8 of the font height (a height of 20
    // adds 16). This needs a selected font.
    if ((mCtx.getTextAlign() & 0x18) != 0x18)
    {
      // text aligned at its top: move to the baseline
      WMFFont f = mCtx.getFontDecObj().getFont();
      y += f.getHeight() * 0.8f;
    }
    // & is escaped before <, so that the &lt; produced here is not escaped a second time.
    w.textout(false, mCtx.getTextColor(), mCtx, s.replace("&", "&amp;").replace("<", "&lt;"), mCtx.x(x), mCtx.y(y), 0, 0, 0, 0);
  }

  private static String string(int[] p, int start, int len)
  {
    StringBuffer sb = new StringBuffer(len);
    // Stops early when the record is shorter than len.
    for (int i = 0; i < len && start + i / 2 < p.length; i++)
    {
      int v = p[start + i / 2];
      sb.append((char) ((i % 2 == 0 ? v : v >> 8) & 0xff));
    }
    return sb.toString();
  }

  private String points(int[] p, int start, int n)
  {
    StringBuffer sb = new StringBuffer();
    // A truncated point list yields fewer points instead of failing.
    for (int i = 0; i < n && start + 2 * i + 1 < p.length; i++)
    {
      sb.append(i == 0 ? "M " : " L ").append(mCtx.x(p[start + 2 * i])).append(' ').append(mCtx.y(p[start + 2 * i + 1]));
    }
    return sb.toString();
  }

  private void add(WMFObject o)
  {
    // Uses the first free slot. If every slot is taken, the object is silently dropped.
    for (int i = 0; i < mObjects.length; i++)
    {
      if (mObjects[i] == null)
      {
        mObjects[i] = o;
        return;
      }
    }
  }
}
