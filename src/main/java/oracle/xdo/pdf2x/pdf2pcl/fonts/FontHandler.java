package oracle.xdo.pdf2x.pdf2pcl.fonts;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

import oracle.xdo.common.io.TmpOutputStream;
import oracle.xdo.common.log.Logger;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFArray;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFNumber;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFObject;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFStream;

/**
 * Prints text with the printer's scalable fonts: the PDF font's /BaseFont picks Courier, Times New
 * Roman, Symbol or Arial with the bold and italic the name tells, in the Windows Latin 1 symbol
 * set. Advances come from the PDF font's widths, or from the metrics of a like Java font.
 */
public class FontHandler
{
  /**
   * No transform and no antialiasing, with fractional metrics, so widths measured at size 1000
   * keep their fractions.
   */
  private static final FontRenderContext FRC = new FontRenderContext(null, false, true);
  private PDFObject mFont;
  private float mFontSize;
  /**
   * Parsed /ToUnicode maps, one per font object, so each CMap is read only once.
   */
  private HashMap<PDFObject, HashMap<Integer, String>> mToUnicode =
    new HashMap<PDFObject, HashMap<Integer, String>>();

  public FontHandler(Properties props)
  {
  }

  public void setFont(PDFObject font)
  {
    mFont = font;
  }

  /** The size in device points. */
  public void setFontSize(float size)
  {
    mFontSize = size;
  }

  private String baseFont() throws IOException
  {
    PDFObject bf = mFont == null ? null : mFont.get("/BaseFont", true);
    return bf == null ? "" : bf.toString();
  }

  private int typeface(String name)
  {
    // Tested in this order, so a name holding both Courier and Times gets the Courier value; a
    // name matching none gets the last one.
    return name.indexOf("Courier") >= 0 ? 4099 : name.indexOf("Times") >= 0 ? 16901
         : name.indexOf("Symbol") >= 0 ? 16686 : 16602;
  }

  /** Selects the font for PCL text. */
  private void selectPCLFont(TmpOutputStream out) throws IOException
  {
    String name = baseFont();
    // Only Courier is fixed pitch; its pitch, in characters per inch, is 120 / size, e.g. size 12
    // gives 10.
    boolean fixed = name.indexOf("Courier") >= 0;
    // The symbol set is selected before the font, so the text bytes that follow are read as
    // Windows Latin 1 codes.
    out.write(27);
    out.print("(19U");
    out.write(27);
    out.print("(s" + (fixed ? "0p" + round(120 / mFontSize) + "h" : "1p") + round(mFontSize) + "v"
              + (isItalic(name) ? 1 : 0) + "s" + (isBold(name) ? 3 : 0) + "b" + typeface(name) + "T");
  }

  /** Selects the font for HP-GL/2 labels. */
  public void selectFont(TmpOutputStream out) throws IOException
  {
    String name = baseFont();
    // Switches to HP-GL/2, defines the label font with SD and selects it with SS, then returns to
    // PCL.
    out.write(27);
    out.print("%0B");
    out.print("SD1,629,2," + (name.indexOf("Courier") >= 0 ? 0 : 1) + ",4," + round(mFontSize)
              + ",5," + (isItalic(name) ? 1 : 0) + ",6," + (isBold(name) ? 3 : 0) + ",7,"
              + typeface(name) + ";SS;");
    out.write(27);
    out.print("%0A");
  }

  private static boolean isBold(String name) { return name.indexOf("Bold") >= 0; }

  private static boolean isItalic(String name)
  {
    return name.indexOf("Italic") >= 0 || name.indexOf("Oblique") >= 0;
  }

  /**
   * Two decimals, e.g. 10.456 gives 10.46.
   */
  private static String round(double v)
  {
    return Double.toString(Math.round(v * 100) / 100.0);
  }

  /** The advance of the text in device points. */
  private float advance(String str, int start, int len) throws IOException
  {
    // A code from /FirstChar to /FirstChar + size - 1 takes its width from /Widths. Any other
    // code, or a font without those entries, is measured with a 1000-point Java font, so both sums
    // are in thousandths of the size.
    PDFObject widths = mFont == null ? null : mFont.get("/Widths", true);
    PDFObject first = mFont == null ? null : mFont.get("/FirstChar", true);
    String name = baseFont();
    Font awt = new Font(name.indexOf("Courier") >= 0 ? Font.MONOSPACED
                        : name.indexOf("Times") >= 0 ? Font.SERIF : Font.SANS_SERIF,
                        (isBold(name) ? Font.BOLD : 0) | (isItalic(name) ? Font.ITALIC : 0), 1000);
    float sum = 0;
    for (int i = start; i < start + len; i++)
    {
      int code = str.charAt(i);
      int idx = first == null ? -1 : code - ((PDFNumber)first).getIntValue();
      if (widths != null && idx >= 0 && idx < ((PDFArray)widths).size())
        sum += ((PDFNumber)((PDFArray)widths).elemetAt(idx, true)).getValue();
      else
        sum += awt.getStringBounds(str.substring(i, i + 1), FRC).getWidth();
    }
    // E.g. widths summing to 1500 at size 12 give 18 points.
    return sum / 1000f * mFontSize;
  }

  public float printText(TmpOutputStream out, String str, int start, int len) throws IOException
  {
    return printText(out, str, start, len, false);
  }

  /**
   * Prints the text at the current position, as PCL text or, with gl, as an HP-GL/2 label.
   * @return its advance in device points
   */
  public float printText(TmpOutputStream out, String str, int start, int len, boolean gl)
    throws IOException
  {
    // Nothing is written for an empty or negative run.
    if (len <= 0) return 0;
    String text = str.substring(start, start + len);
    // A character up to 0xFF is a code of the string itself; a Unicode one from /ToUnicode is
    // turned into its Windows Latin 1 code, the symbol set selected for the font.
    byte[] b = new byte[text.length()];
    for (int i = 0; i < b.length; i++)
    {
      char c = text.charAt(i);
      // A character that windows-1252 cannot encode becomes the charset's replacement byte, '?'.
      b[i] = c <= 0xff ? (byte)c : String.valueOf(c).getBytes("windows-1252")[0];
    }
    if (gl)
    {
      // LB takes the label up to its terminator, by default ETX (3).
      out.print("LB");
      out.write(b);
      out.write(3);
    }
    else
    {
      // The font is selected again before every run, so a font or size change since the last run
      // takes effect.
      selectPCLFont(out);
      out.write(b);
    }
    // The advance is measured on the string as given, not on the bytes written.
    return advance(str, start, len);
  }

  public float printText(TmpOutputStream out, int[] glyphs, int start, int len) throws IOException
  {
    return printText(out, glyphs, start, len, false);
  }

  public float printText(TmpOutputStream out, int[] glyphs, int start, int len, boolean gl)
    throws IOException
  {
    // A negative len copies nothing; start and len must lie within glyphs.
    int[] part = new int[Math.max(0, len)];
    System.arraycopy(glyphs, start, part, 0, part.length);
    String text = convertToText(part);
    float textAdvance = printText(out, text, 0, text.length(), gl);
    // /Widths is indexed by character code; without it the advance is measured on the text.
    if (mFont == null || mFont.get("/Widths", true) == null) return textAdvance;
    // Codes are cut to 16 bits so that they index /Widths as characters.
    char[] codes = new char[part.length];
    for (int i = 0; i < codes.length; i++) codes[i] = (char)part[i];
    return advance(new String(codes), 0, codes.length);
  }

  /**
   * The text that the character codes stand for, through the font's /ToUnicode map; a code it
   * does not map stands for itself.
   */
  public String convertToText(int[] glyphs) throws IOException
  {
    HashMap<Integer, String> map = toUnicode();
    StringBuilder sb = new StringBuilder();
    for (int g : glyphs)
    {
      String s = map.get(g);
      // An unmapped code becomes the char of its low 16 bits.
      sb.append(s != null ? s : String.valueOf((char)g));
    }
    return sb.toString();
  }

  /** Reads the bfchar and bfrange entries of the font's /ToUnicode CMap. */
  private HashMap<Integer, String> toUnicode() throws IOException
  {
    // The map is stored before it is parsed, so a font without /ToUnicode is looked at only once;
    // a null font is a key as well.
    HashMap<Integer, String> map = mToUnicode.get(mFont);
    if (map != null) return map;
    map = new HashMap<Integer, String>();
    mToUnicode.put(mFont, map);
    PDFObject cmap = mFont == null ? null : mFont.get("/ToUnicode", true);
    if (cmap == null || !cmap.isStream()) return map;
    // ISO-8859-1 keeps each byte as one char, so the hex tokens come through unchanged.
    String s = new String(((PDFStream)cmap).getDecodedData(), "ISO-8859-1");
    java.util.regex.Matcher m = java.util.regex.Pattern
      .compile("beginbf(char|range)(.*?)endbf\\1", java.util.regex.Pattern.DOTALL).matcher(s);
    while (m.find())
    {
      java.util.regex.Matcher h = java.util.regex.Pattern.compile("<([0-9a-fA-F]*)>").matcher(m.group(2));
      java.util.ArrayList<String> v = new java.util.ArrayList<String>();
      while (h.find()) v.add(h.group(1));
      boolean range = m.group(1).equals("range");
      // Entries come as pairs, <src> <dst>, for bfchar and as triples, <lo> <hi> <dst>, for
      // bfrange; a trailing incomplete entry is dropped.
      for (int i = 0; i + (range ? 2 : 1) < v.size(); i += range ? 3 : 2)
      {
        int lo = Integer.parseInt(v.get(i), 16);
        int hi = range ? Integer.parseInt(v.get(i + 1), 16) : lo;
        String dst = v.get(i + (range ? 2 : 1));
        // Only the first four hex digits of the destination count, as one UTF-16 unit.
        int u = Integer.parseInt(dst.substring(0, Math.min(4, dst.length())), 16);
        // E.g. range <20> <21> <0041> maps 0x20 to 'A' and 0x21 to 'B'.
        for (int c = lo; c <= hi; c++) map.put(c, String.valueOf((char)(u + c - lo)));
      }
    }
    Logger.log("ToUnicode entries: " + map.size(), 1);
    return map;
  }
}
