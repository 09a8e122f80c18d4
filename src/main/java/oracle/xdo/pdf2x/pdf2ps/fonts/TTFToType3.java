/*
 * Turns a run of TrueType glyphs into a PostScript Type 3 font program. convert writes the font
 * dictionary and one CharProcs procedure per code, each calling printGlyph. printGlyph parses the
 * raw glyph record: simple glyphs pass through readCoords and printContour, and composite ones
 * through printComposite, which recurses into printGlyph with a combined matrix. Quadratic
 * segments are written as cubic curveto, with points rounded to hundredths.
 */
package oracle.xdo.pdf2x.pdf2ps.fonts;

import java.io.IOException;

import oracle.xdo.common.font.TrueTypeFont;
import oracle.xdo.common.io.TmpOutputStream;

/**
 * Writes a run of TrueType glyphs as a PostScript Type 3 font. Code i of the new font draws glyph
 * startGID + i; each glyph's quadratic outline is written as moveto, lineto and curveto.
 */
public class TTFToType3
{
  public void convert(TrueTypeFont tt, String fontName, int numChars, int startGID,
                      TmpOutputStream out) throws IOException
  {
    // When numChars is zero or less, nothing is written and fontName is not defined.
    if (numChars <= 0) return;
    double em = tt.getUnitsPerEm();
    TrueTypeFont.BoundingBox bb = tt.getBoundingBox();
    out.println("10 dict begin");
    out.println("/FontType 3 def");
    // Glyph units are scaled to one text-space unit per em; with 2048 units per em, an advance of
    // 1024 becomes 0.5.
    out.println("/FontMatrix [" + (1 / em) + " 0 0 " + (1 / em) + " 0 0] def");
    out.println("/FontBBox [" + bb.mXMin + " " + bb.mYMin + " " + bb.mXMax + " " + bb.mYMax + "] def");
    // Every code starts as /.notdef; codes 0 to numChars-1 are then named /c0, /c1 and so on.
    out.println("/Encoding 256 array def 0 1 255 {Encoding exch /.notdef put} for");
    for (int i = 0; i < numChars; i++)
      out.println("Encoding " + i + " /c" + i + " put");
    // One entry per glyph plus the /.notdef procedure.
    out.println("/CharProcs " + (numChars + 1) + " dict def CharProcs begin");
    out.println("/.notdef { 0 0 setcharwidth } def");
    for (int i = 0; i < numChars; i++)
    {
      int gid = startGID + i;
      out.println("/c" + i + " {");
      // Each glyph gets its own advance width, zero vertical advance and the font-wide bounding
      // box.
      out.println(tt.getAdvanceWidth(gid) + " 0 " + bb.mXMin + " " + bb.mYMin + " "
                  + bb.mXMax + " " + bb.mYMax + " setcachedevice");
      // Simple glyphs draw in their own units; only composite parts carry a transform.
      printGlyph(tt, gid, new double[] {1, 0, 0, 1, 0, 0}, out);
      out.println("fill } bind def");
    }
    out.println("end");
    // BuildGlyph looks the name up in CharProcs, falling back to /.notdef, and runs it; BuildChar
    // first maps a code through Encoding to that name.
    out.println("/BuildGlyph { exch /CharProcs get exch 2 copy known not {pop /.notdef} if get exec } bind def");
    out.println("/BuildChar { 1 index /Encoding get exch get 1 index /BuildGlyph get exec } bind def");
    out.println("currentdict end " + fontName + " exch definefont pop");
  }

  /**
   * Big-endian signed 16-bit read; bytes FF FE give -2, and u16 turns the same bytes into 65534.
   */
  private static int s16(byte[] b, int p)
  {
    return (short)(((b[p] & 0xff) << 8) | (b[p + 1] & 0xff));
  }

  private static int u16(byte[] b, int p)
  {
    return s16(b, p) & 0xffff;
  }

  /** Writes the outline of glyph gid, its points mapped by the matrix m. */
  private void printGlyph(TrueTypeFont tt, int gid, double[] m, TmpOutputStream out)
    throws IOException
  {
    byte[] g = tt.getGlyphData(gid);
    // Under 10 bytes there is no full header (contour count and bounding box), so such glyphs draw
    // nothing.
    if (g == null || g.length < 10) return;
    int nContours = s16(g, 0);
    // In the TrueType glyf format, a negative contour count marks a composite glyph.
    if (nContours < 0)
    {
      printComposite(tt, g, m, out);
      return;
    }
    int[] ends = new int[nContours];
    for (int i = 0; i < nContours; i++) ends[i] = u16(g, 10 + 2 * i);
    // The point count is the last contour's end index plus one; ends [3, 7] give 8 points.
    int n = nContours == 0 ? 0 : ends[nContours - 1] + 1;
    int p = 10 + 2 * nContours;
    // Skips the two-byte instruction length and then the instructions.
    p += 2 + u16(g, p);  // skip the instructions
    int[] flags = new int[n];
    for (int i = 0; i < n; )
    {
      int f = g[p++] & 0xff;
      flags[i++] = f;
      // With flag bit 3, the next byte says how many more points repeat this flag; i < n stops a
      // count from running past the last point.
      if ((f & 8) != 0)
        for (int r = g[p++] & 0xff; r > 0 && i < n; r--) flags[i++] = f;
    }
    int[] xs = new int[n], ys = new int[n];
    // x deltas come first, using short bit 2 and same/positive bit 16; y deltas start where x
    // ended, using bits 4 and 32.
    p = readCoords(g, p, flags, xs, 2, 16);
    readCoords(g, p, flags, ys, 4, 32);
    int start = 0;
    for (int c = 0; c < nContours; c++)
    {
      printContour(xs, ys, flags, start, ends[c], m, out);
      start = ends[c] + 1;
    }
  }

  /**
   * Coordinates are stored as deltas and summed into absolute values. With the short bit, the
   * delta is one unsigned byte, positive when sameBit is set. Without it, sameBit set means
   * unchanged and no bytes are read; clear means a signed 16-bit delta. Returns the position after
   * the last byte read.
   */
  private static int readCoords(byte[] g, int p, int[] flags, int[] v, int shortBit, int sameBit)
  {
    int val = 0;
    for (int i = 0; i < flags.length; i++)
    {
      int f = flags[i];
      if ((f & shortBit) != 0)
        val += (f & sameBit) != 0 ? (g[p++] & 0xff) : -(g[p++] & 0xff);
      else if ((f & sameBit) == 0)
      {
        val += s16(g, p);
        p += 2;
      }
      v[i] = val;
    }
    return p;
  }

  /** One closed contour; between two off-curve points lies an implied on-curve midpoint. */
  private void printContour(int[] xs, int[] ys, int[] flags, int s, int e, double[] m,
                            TmpOutputStream out)
  {
    int n = e - s + 1;
    if (n <= 0) return;
    // The first on-curve point (flag bit 0) starts the contour, so moveto lands on the outline.
    int first = -1;
    for (int i = 0; i < n; i++)
      if ((flags[s + i] & 1) != 0) { first = i; break; }
    double sx, sy;
    // For a one-point contour, 1 % n is 0, so the start is the point itself.
    if (first < 0)
    {
      // all points off-curve: start at the midpoint of the first two
      sx = (xs[s] + xs[s + (1 % n)]) / 2.0;
      sy = (ys[s] + ys[s + (1 % n)]) / 2.0;
      first = 0;
    }
    else
    {
      sx = xs[s + first];
      sy = ys[s + first];
    }
    out.println(pt(m, sx, sy) + " moveto");
    double cx = sx, cy = sy;  // current point
    double qx = 0, qy = 0;
    // pending means an off-curve control point (qx, qy) is waiting for its end point.
    boolean pending = false;
    // k runs to n, so the last step wraps to the starting index and the contour returns to where
    // it began.
    for (int k = 1; k <= n; k++)
    {
      int i = s + (first + k) % n;
      double x = xs[i], y = ys[i];
      if ((flags[i] & 1) != 0)
      {
        if (pending)
        {
          curve(m, cx, cy, qx, qy, x, y, out);
          pending = false;
        }
        else
          out.println(pt(m, x, y) + " lineto");
        cx = x;
        cy = y;
      }
      else
      {
        if (pending)
        {
          // Between two off-curve points lies an implied on-curve midpoint; controls at (0,10) and
          // (10,10) meet at (5,10).
          double mx = (qx + x) / 2, my = (qy + y) / 2;
          curve(m, cx, cy, qx, qy, mx, my, out);
          cx = mx;
          cy = my;
        }
        qx = x;
        qy = y;
        pending = true;
      }
    }
    // A control still pending at the end curves back onto the start point.
    if (pending) curve(m, cx, cy, qx, qy, sx, sy, out);
    out.println("closepath");
  }

  /**
   * Raises the quadratic to a cubic: each cubic control lies two thirds of the way from an end
   * point toward q. For x0=0, qx=3 and x1=6, the controls are at 2 and 4.
   */
  private static void curve(double[] m, double x0, double y0, double qx, double qy,
                            double x1, double y1, TmpOutputStream out)
  {
    out.println(pt(m, x0 + 2 * (qx - x0) / 3, y0 + 2 * (qy - y0) / 3) + " "
                + pt(m, x1 + 2 * (qx - x1) / 3, y1 + 2 * (qy - y1) / 3) + " "
                + pt(m, x1, y1) + " curveto");
  }

  /**
   * Maps (x, y) by m as [a b c d e f] and rounds to hundredths, e.g. 12.3456 gives 12.35.
   */
  private static String pt(double[] m, double x, double y)
  {
    return Math.round((m[0] * x + m[2] * y + m[4]) * 100) / 100.0 + " "
           + Math.round((m[1] * x + m[3] * y + m[5]) * 100) / 100.0;
  }

  /** A composite glyph: its parts, each moved (by x/y offsets) and scaled as its flags say. */
  private void printComposite(TrueTypeFont tt, byte[] g, double[] m, TmpOutputStream out)
    throws IOException
  {
    // Component records start right after the 10-byte glyph header.
    int p = 10;
    int flags;
    // The loop goes on while flag 0x20 says another component follows.
    do
    {
      flags = u16(g, p);
      int gid = u16(g, p + 2);
      p += 4;
      double dx, dy;
      // Flag bit 0 makes the offsets 16-bit words; otherwise they are signed bytes.
      if ((flags & 1) != 0)
      {
        dx = s16(g, p);
        dy = s16(g, p + 2);
        p += 4;
      }
      else
      {
        dx = g[p];
        dy = g[p + 1];
        p += 2;
      }
      double a = 1, b = 0, c = 0, d = 1;
      // Scales are F2Dot14, so 16384 is 1.0. Flag 8 gives one uniform scale, 0x40 separate x and y
      // scales, and 0x80 a full 2x2 matrix.
      if ((flags & 8) != 0)
      {
        a = d = s16(g, p) / 16384.0;
        p += 2;
      }
      else if ((flags & 0x40) != 0)
      {
        a = s16(g, p) / 16384.0;
        d = s16(g, p + 2) / 16384.0;
        p += 4;
      }
      else if ((flags & 0x80) != 0)
      {
        a = s16(g, p) / 16384.0;
        b = s16(g, p + 2) / 16384.0;
        c = s16(g, p + 4) / 16384.0;
        d = s16(g, p + 6) / 16384.0;
        p += 8;
      }
      // part matrix [a b c d dx dy] followed by the parent's m
      double[] pm = {a * m[0] + b * m[2], a * m[1] + b * m[3],
                     c * m[0] + d * m[2], c * m[1] + d * m[3],
                     dx * m[0] + dy * m[2] + m[4], dx * m[1] + dy * m[3] + m[5]};
      // The part's matrix applies first, then m, so nested composites keep composing down the
      // recursion.
      printGlyph(tt, gid, pm, out);
    }
    while ((flags & 0x20) != 0);
  }
}
