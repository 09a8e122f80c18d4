package oracle.xdo.common.image;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.net.URLFactory;

/**
 * Loads an image (JPEG, GIF, PNG, BMP, TIFF, PNM or RAW) from a URI or from bytes and gives its
 * format, size, resolution, transparent colors and pixels. JPEG files are not decoded: their
 * bytes are copied as they are (DCT). An SVG file is only measured: its bytes are kept for the
 * SVG renderer.
 */
public class ImageReader
{
  public static final int RESOLUTION_NOT_DEFINED = -1;

  public static final int FORMAT_UNKNOWN = -1;
  public static final int FORMAT_JPEG = 0;
  public static final int FORMAT_GIF = 1;
  public static final int FORMAT_PNG = 2;
  public static final int FORMAT_BMP = 3;
  public static final int FORMAT_TIFF = 4;
  /**
   * These values index MIME_TYPES, so index 6 must stay a null slot.
   */
  public static final int FORMAT_PNM = 5;
  // 6 is taken by the PDF generator for a JPEG that it converts
  public static final int FORMAT_RAW = 7;
  public static final int FORMAT_SVG = 8;

  private static final String[] MIME_TYPES =
    { "image/jpeg", "image/gif", "image/png", "image/bmp", "image/tiff",
      "image/x-portable-anymap", null, "application/octet-stream", "image/svg+xml" };

  private byte[] mBytes;
  private int mFormat = FORMAT_UNKNOWN;
  private int mWidth;
  private int mHeight;
  private int mXResolution = RESOLUTION_NOT_DEFINED;
  private int mYResolution = RESOLUTION_NOT_DEFINED;
  private int mComponents;
  private int[] mTransColors;
  private ImageDecoder mDecoder;
  private byte[] mRGB;

  /**
   * Loads an image from a URL (data: URLs too) or a file path; false if it can't be read or decoded.
   */
  public boolean load(String uri)
  {
    InputStream in = null;
    try
    {
      // An existing file is read directly; anything else is opened as a URL.
      File f = new File(uri);
      if (f.isFile())
        in = new FileInputStream(f);
      else
        in = URLFactory.createURL(uri).openStream();
      // The stream is closed in the finally block whether or not reading succeeds.
      return load(ImageDecoder.readAll(in));
    }
    catch (IOException e)
    {
      Logger.log("Failed to read image " + uri + ": " + e, 5);
      return false;
    }
    finally
    {
      if (in != null)
        try { in.close(); } catch (IOException e) { }
    }
  }

  public boolean load(byte[] data)
  {
    return load(data, null);
  }

  /**
   * @param maskColors colors to be drawn transparent, instead of the image's own
   */
  public boolean load(byte[] data, int[] maskColors)
  {
    mBytes = data;
    // The cached pixels of an earlier image are dropped so getRGBData() decodes this one.
    mRGB = null;
    mFormat = checkFormat(data);
    try
    {
      switch (mFormat)
      {
      case FORMAT_JPEG:
        // Only the JPEG header is read here; its pixels are decoded later, in getRGBData().
        JpegReader jr = new JpegReader(data);
        mWidth = jr.getWidth();
        mHeight = jr.getHeight();
        mXResolution = jr.getXResolution();
        mYResolution = jr.getYResolution();
        mComponents = jr.getNumberOfComponents();
        // A JPEG has no transparent colors of its own, so only the mask colors apply.
        mTransColors = maskColors;
        return mWidth > 0 && mHeight > 0;
      case FORMAT_GIF: mDecoder = new GIFImageDecoder(stream()); break;
      case FORMAT_PNG: mDecoder = new PNGImageDecoder(stream()); break;
      case FORMAT_BMP: mDecoder = new BMPImageDecoder(stream(), data.length); break;
      case FORMAT_TIFF: mDecoder = new TIFFImageDecoder(stream()); break;
      case FORMAT_PNM: mDecoder = new PNMImageDecoder(stream()); break;
      case FORMAT_RAW: mDecoder = new RAWImageDecoder(stream()); break;
      case FORMAT_SVG: return readSVGSize();
      default:
        Logger.log("Unknown image format", 5);
        return false;
      }
      if (mFormat == FORMAT_RAW)
      {
        // the RAW decoder reads header and pixels in one go, as R, G, B (or gray) bytes
        mRGB = mDecoder.decodeAsByteArray();
        // This is bytes per pixel: 30000 bytes at 100 x 100 gives 3. The max guards a zero size.
        mComponents = mRGB.length / Math.max(1, mDecoder.getWidth() * mDecoder.getHeight());
      }
      else
      {
        mDecoder.decodeHeader();
        // Every other decoder gives R, G, B bytes.
        mComponents = 3;
      }
      mWidth = mDecoder.getWidth();
      mHeight = mDecoder.getHeight();
      mXResolution = mDecoder.getXResolution();
      mYResolution = mDecoder.getYResolution();
      mTransColors = maskColors != null ? maskColors : mDecoder.getTransparentColors();
      return mWidth > 0 && mHeight > 0;
    }
    catch (Exception e)
    {
      // A runtime error from malformed data also ends in false instead of escaping.
      Logger.log(e, 5);
      return false;
    }
  }

  /**
   * The size of an SVG from its root's width and height (or viewBox), in 1/1000 of a 96-dpi pixel
   * (the unit raster sizes have once scaled by 1000).
   */
  private boolean readSVGSize() throws IOException
  {
    String s = new String(mBytes, "UTF-8");
    int i = s.indexOf("<svg");
    // The root is the text from "<svg" to the first '>' after it.
    String root = s.substring(i, Math.max(i, s.indexOf('>', i)));
    double w = svgLength(root, "width"), h = svgLength(root, "height");
    Matcher vb = Pattern.compile("\\sviewBox\\s*=\\s*[\"']([^\"']*)").matcher(root);
    String[] v = vb.find() ? vb.group(1).trim().split("[\\s,]+") : new String[0];
    // viewBox is min-x, min-y, width, height. A missing size keeps the ratio: width 200 with a
    // viewBox of 0 0 100 50 gives height 100.
    if (v.length == 4)
    {
      double vw = Double.parseDouble(v[2]), vh = Double.parseDouble(v[3]);
      if (w <= 0 && h <= 0) { w = vw; h = vh; }
      else if (w <= 0) w = h * vw / vh;
      else if (h <= 0) h = w * vh / vw;
    }
    // 96 pixels become 96000.
    mWidth = (int)Math.round(w * 1000);
    mHeight = (int)Math.round(h * 1000);
    mComponents = 3;
    return mWidth > 0 && mHeight > 0;
  }

  /** An attribute's length in pixels; -1 if missing or relative (%). */
  private static double svgLength(String tag, String attr)
  {
    // Only unsigned decimals and lower-case units match.
    Matcher m = Pattern.compile("\\s" + attr + "\\s*=\\s*[\"']\\s*([0-9.]+)\\s*([a-z%]*)").matcher(tag);
    if (!m.find() || m.group(2).equals("%"))
      return -1;
    double d = Double.parseDouble(m.group(1));
    String u = m.group(2);
    // 72pt gives 96 and 1in gives 96. px, no unit, and any other unit count as pixels.
    return u.equals("pt") ? d * 96 / 72 : u.equals("pc") ? d * 16 : u.equals("in") ? d * 96
      : u.equals("cm") ? d * 96 / 2.54 : u.equals("mm") ? d * 96 / 25.4 : d;
  }

  private InputStream stream()
  {
    return new ByteArrayInputStream(mBytes);
  }

  public int getFormat() { return mFormat; }
  public int getWidth() { return mWidth; }
  public int getHeight() { return mHeight; }
  public int getXResolution() { return mXResolution; }
  public int getYResolution() { return mYResolution; }
  public int getNumberOfComponents() { return mComponents; }
  public int[] getTransparentColors() { return mTransColors; }

  /** The image file as it was loaded. */
  public byte[] getBytes() { return mBytes; }

  /**
   * The pixels as R, G, B bytes, row by row (for a gray RAW image, one byte a pixel).
   */
  public byte[] getRGBData()
  {
    // The pixels are decoded once and cached. A failure leaves null, and the next call tries
    // again.
    if (mRGB == null)
    {
      try
      {
        // A JPEG gets a new decoder here, because load() reads only its header.
        ImageDecoder dec = mFormat == FORMAT_JPEG
          ? new JPGImageDecoder(stream()) : mDecoder;
        mRGB = dec.decodeAsByteArray();
      }
      catch (Exception e)
      {
        Logger.log(e, 5);
      }
    }
    return mRGB;
  }

  /**
   * The pixels as one gray byte each.
   */
  public byte[] getGrayData()
  {
    byte[] rgb = getRGBData();
    // A gray RAW image already has one byte a pixel.
    if (rgb == null || mComponents == 1)
      return rgb;
    byte[] gray = new byte[rgb.length / 3];
    for (int i = 0; i < gray.length; i++)
      gray[i] = (byte)(((rgb[i * 3] & 0xff) * 299 + (rgb[i * 3 + 1] & 0xff) * 587
                        + (rgb[i * 3 + 2] & 0xff) * 114) / 1000);
    return gray;
  }

  /**
   * The format of image data, told by its first bytes.
   */
  public static int checkFormat(byte[] b)
  {
    // Fewer than 4 bytes can't be told apart.
    if (b == null || b.length < 4)
      return FORMAT_UNKNOWN;
    int b0 = b[0] & 0xff, b1 = b[1] & 0xff;
    if (b0 == 0xff && b1 == 0xd8)
      return FORMAT_JPEG;
    if (b0 == 'G' && b1 == 'I' && b[2] == 'F' && b[3] == '8')
      return FORMAT_GIF;
    if (b0 == 0x89 && b1 == 'P' && b[2] == 'N' && b[3] == 'G')
      return FORMAT_PNG;
    if (b0 == 'B' && b1 == 'M')
      return FORMAT_BMP;
    if ((b0 == 'I' && b1 == 'I' && b[2] == 42 && b[3] == 0)
        || (b0 == 'M' && b1 == 'M' && b[2] == 0 && b[3] == 42))
      return FORMAT_TIFF;
    // "P1" to "P6" are the PNM variants.
    if (b0 == 'P' && b1 >= '1' && b1 <= '6')
      return FORMAT_PNM;
    // The RAW signature is checked only after the shorter ones have failed.
    byte[] raw = RAWImageDecoder.RAW_MAGIC;
    if (b.length >= raw.length)
    {
      int i = 0;
      while (i < raw.length && b[i] == raw[i]) i++;
      if (i == raw.length)
        return FORMAT_RAW;
    }
    // ISO-8859-1 turns each byte into one char, so any data can be scanned. Only the first 2048
    // bytes are scanned.
    String head = new String(b, 0, Math.min(b.length, 2048), java.nio.charset.StandardCharsets.ISO_8859_1);
    // A UTF-8 byte order mark reads as three Latin-1 chars and is removed. An "<svg" beyond the
    // first 2048 bytes is not seen.
    if (head.replaceFirst("^\u00ef\u00bb\u00bf", "").trim().startsWith("<") && head.indexOf("<svg") >= 0)
      return FORMAT_SVG;
    return FORMAT_UNKNOWN;
  }

  /** MIME type of a format, or null if unknown. */
  public static String toMimeType(int format)
  {
    // Index 6 and any unknown format give null.
    return format >= 0 && format < MIME_TYPES.length ? MIME_TYPES[format] : null;
  }
}
