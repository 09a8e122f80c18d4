package oracle.xdo.common.font.subset;

import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.TreeMap;
import java.util.Vector;

import oracle.xdo.common.font.TrueTypeFont;
import oracle.xdo.common.log.Logger;

/**
 * Subset of a TrueType font, embedded as a CIDFontType2 with Identity encoding (see
 * PDFTTFSubset). Each added character gets the next code; code 0 is the .notdef glyph. In the
 * subset font the glyph of code n is glyph n, so a code is both CID and glyph index. Glyphs that
 * composite glyphs are built from are appended after the added ones.
 */
public class TTFSubset
{
  /**
   * These tables are copied unchanged; the hinting tables cvt, fpgm and prep do not refer to glyph
   * indexes.
   */
  private static final String[] KEEP_TABLES =
    { "cvt ", "fpgm", "prep", "name", "OS/2" };

  private TrueTypeFont mTTF;
  private Vector mCharcodes = new Vector(); // code -> UCS (Integer)
  private Vector mGlyphs = new Vector();    // new glyph index -> old glyph index (Integer)
  /**
   * mUcsCodes maps UCS to code; mGlyphCodes maps an original glyph index to its code.
   */
  private Hashtable mUcsCodes = new Hashtable();
  private Hashtable mGlyphCodes = new Hashtable();
  private Vector mAdvanceWidths;
  private int mMissingCharIdx = 0;

  public TTFSubset(TrueTypeFont ttf)
  {
    mTTF = ttf;
    // Code 0 is glyph 0, the .notdef glyph, with UCS 0.
    addGlyph(0, 0);
  }

  public TrueTypeFont getTTF() { return mTTF; }

  /**
   * Adds a character; returns its code, or the missing-character code when the font has no
   * glyph for it.
   */
  public int addChar(int ucs)
  {
    Integer key = new Integer(ucs);
    Integer code = (Integer)mUcsCodes.get(key);
    if (code != null)
      return code.intValue();
    int gid = 0;
    try { gid = mTTF.charToIndex(ucs); }
    catch (IOException e) { Logger.log(e); }
    // An unmapped character is neither added nor cached and gets mMissingCharIdx, which is 0
    // unless set.
    if (gid == 0)
      return mMissingCharIdx;
    int c = addChar(ucs, gid);
    mUcsCodes.put(key, new Integer(c));
    return c;
  }

  /**
   * Adds a glyph found by shaping; ucs is the character it stands for.
   */
  public int addChar(int ucs, int glyphIdx)
  {
    // Characters that share a glyph share its code; mCharcodes keeps the UCS of the first one.
    Integer code = (Integer)mGlyphCodes.get(new Integer(glyphIdx));
    return code != null ? code.intValue() : addGlyph(ucs, glyphIdx);
  }

  private int addGlyph(int ucs, int gid)
  {
    int code = mGlyphs.size();
    mGlyphs.addElement(new Integer(gid));
    mCharcodes.addElement(new Integer(ucs));
    mGlyphCodes.put(new Integer(gid), new Integer(code));
    // A new glyph makes the cached widths stale.
    mAdvanceWidths = null;
    return code;
  }

  public void setMissingCharIdx(int idx) { mMissingCharIdx = idx; }

  public boolean isSubset() { return true; }

  /** UCS of each code, indexed by code. */
  public Vector getCharcodes() { return mCharcodes; }

  public int getNumGlyphs() { return mGlyphs.size(); }

  /** Advance width (font units) of each glyph of the subset, indexed by glyph. */
  public Vector getAdvanceWidths() throws IOException
  {
    if (mAdvanceWidths == null)
    {
      Vector w = new Vector();
      for (int i = 0; i < mGlyphs.size(); i++)
        w.addElement(new Integer(mTTF.getAdvanceWidth(gid(i))));
      mAdvanceWidths = w;
    }
    return mAdvanceWidths;
  }

  private int gid(int i) { return ((Integer)mGlyphs.elementAt(i)).intValue(); }

  /**
   * Builds the subset font file.
   */
  public byte[] subset() throws IOException
  {
    // glyph data, with the components of composite glyphs added and renumbered
    Vector glyphs = new Vector();
    for (int i = 0; i < mGlyphs.size(); i++)
    {
      byte[] g = mTTF.getGlyphData(gid(i));
      // A negative numberOfContours marks a composite glyph; its component records follow the
      // 10-byte glyph header.
      if (g != null && g.length > 10 && TrueTypeFont.readSHORT(g, 0) < 0)
      {
        // The component indexes are rewritten in a copy.
        g = g.clone();
        int os = 10, flags;
        do
        {
          flags = TrueTypeFont.readUSHORT(g, os);
          int old = TrueTypeFont.readUSHORT(g, os + 2);
          Integer code = (Integer)mGlyphCodes.get(new Integer(old));
          if (code == null)
          {
            // A component not yet in the subset is appended without an mCharcodes entry. mGlyphs
            // grows, so the outer loop reaches it too, along with its own components.
            code = new Integer(mGlyphs.size());
            mGlyphs.addElement(new Integer(old));
            mGlyphCodes.put(new Integer(old), code);
          }
          TrueTypeFont.writeUSHORT(code.intValue(), g, os + 2);
          // Record: flags, glyph index, then the two arguments as words (0x0001) or bytes. After
          // them comes one scale (0x0008), separate x and y scales (0x0040) or a 2x2 matrix
          // (0x0080). 0x0020 means another record follows.
          os += 4 + ((flags & 0x0001) != 0 ? 4 : 2);
          if ((flags & 0x0008) != 0) os += 2;
          else if ((flags & 0x0040) != 0) os += 4;
          else if ((flags & 0x0080) != 0) os += 8;
        } while ((flags & 0x0020) != 0 && os < g.length);
      }
      glyphs.addElement(g);
    }
    int n = mGlyphs.size();
    // Components may have been appended, so the cached widths are stale.
    mAdvanceWidths = null;

    int glyfLen = 0;
    for (int i = 0; i < n; i++)
    {
      byte[] g = (byte[])glyphs.elementAt(i);
      // Each glyph is padded to 4 bytes, so a 13-byte glyph takes 16. An empty glyph takes none,
      // and its loca offset equals the next one.
      glyfLen += g == null ? 0 : (g.length + 3) & ~3;
    }
    byte[] glyf = new byte[glyfLen];
    // Long loca: n + 1 four-byte offsets, the last marking the end of glyf. The head change below
    // declares this format.
    byte[] loca = new byte[(n + 1) * 4];
    byte[] hmtx = new byte[n * 4];
    int os = 0;
    for (int i = 0; i < n; i++)
    {
      TrueTypeFont.writeULONG(os, loca, i * 4);
      byte[] g = (byte[])glyphs.elementAt(i);
      if (g != null)
      {
        System.arraycopy(g, 0, glyf, os, g.length);
        os += (g.length + 3) & ~3;
      }
      TrueTypeFont.writeUSHORT(mTTF.getAdvanceWidth(gid(i)), hmtx, i * 4);
      TrueTypeFont.writeSHORT(mTTF.getLSB(gid(i)), hmtx, i * 4 + 2);
    }
    TrueTypeFont.writeULONG(os, loca, n * 4);

    byte[] head = mTTF.getTable("head").clone();
    TrueTypeFont.writeSHORT(TrueTypeFont.LOC_FORMAT_LONG, head, 50);
    byte[] hhea = mTTF.getTable("hhea").clone();
    // numberOfHMetrics in hhea and numGlyphs in maxp both become n, matching hmtx's one full entry
    // per glyph.
    TrueTypeFont.writeUSHORT(n, hhea, 34);
    byte[] maxp = mTTF.getTable("maxp").clone();
    TrueTypeFont.writeUSHORT(n, maxp, 4);

    // TreeMap keeps the tags in the byte order the table directory needs, e.g. "OS/2" before "cvt
    // ".
    TreeMap tables = new TreeMap();
    for (int i = 0; i < KEEP_TABLES.length; i++)
    {
      byte[] t = mTTF.getTable(KEEP_TABLES[i]);
      if (t != null)
        tables.put(KEEP_TABLES[i], t);
    }
    tables.put("head", head);
    tables.put("hhea", hhea);
    tables.put("maxp", maxp);
    tables.put("glyf", glyf);
    tables.put("loca", loca);
    tables.put("hmtx", hmtx);
    return buildFont(tables);
  }

  /**
   * Writes a font file from its tables (tag to data, sorted by tag) and sets the checksums.
   */
  protected static byte[] buildFont(TreeMap tables)
  {
    int num = tables.size();
    int len = 12 + num * 16;
    Object[] tags = tables.keySet().toArray();
    for (int i = 0; i < num; i++)
      len += (((byte[])tables.get(tags[i])).length + 3) & ~3;
    byte[] out = new byte[len];
    int sel = 0;
    while ((2 << sel) <= num) sel++;
    TrueTypeFont.writeULONG(0x00010000L, out, 0);
    TrueTypeFont.writeUSHORT(num, out, 4);
    TrueTypeFont.writeUSHORT(16 << sel, out, 6);
    TrueTypeFont.writeUSHORT(sel, out, 8);
    TrueTypeFont.writeUSHORT(num * 16 - (16 << sel), out, 10);
    int os = 12 + num * 16;
    int headOs = -1;
    for (int i = 0; i < num; i++)
    {
      byte[] t = (byte[])tables.get(tags[i]);
      if ("head".equals(tags[i]))
      {
        // head's checkSumAdjustment (bytes 8-11) must be zero when the checksums are taken. This
        // changes the array passed in.
        Arrays.fill(t, 8, 12, (byte)0);
        headOs = os;
      }
      int e = 12 + i * 16;
      TrueTypeFont.writeTAG((String)tags[i], out, e);
      TrueTypeFont.writeULONG(checkSum(t, 0, t.length), out, e + 4);
      TrueTypeFont.writeULONG(os, out, e + 8);
      TrueTypeFont.writeULONG(t.length, out, e + 12);
      System.arraycopy(t, 0, out, os, t.length);
      os += (t.length + 3) & ~3;
    }
    if (headOs >= 0)
      TrueTypeFont.writeULONG((0xB1B0AFBAL - checkSum(out, 0, len)) & 0xFFFFFFFFL, out, headOs + 8);
    return out;
  }

  /**
   * Sums big-endian 32-bit words modulo 2^32; a trailing partial word is padded with zeros.
   */
  private static long checkSum(byte[] b, int off, int len)
  {
    long sum = 0;
    for (int i = 0; i < len; i += 4)
    {
      long v = 0;
      for (int j = 0; j < 4; j++)
        v = (v << 8) | (i + j < len ? b[off + i + j] & 0xff : 0);
      sum += v;
    }
    return sum & 0xFFFFFFFFL;
  }
}
