/*
 * Reads the whole TIFF into memory on the first decode call, whatever the flags, then follows the
 * chain of image file directories from the header's offset, parsing each into tag values. Size and
 * resolution come from the first directory, which may also point to one Exif directory; pixels
 * come from ImageIO on request, blended over white, and are kept for later calls.
 */
package oracle.xdo.common.image;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * TIFF decoder. The header step reads the image file directories (IFD), and the Exif IFD they
 * point to (also used for the Exif data of JPEG files); the pixels are decoded by ImageIO.
 */
public class TIFFImageDecoder extends ImageDecoder
{
  private static final int TAG_WIDTH = 256, TAG_HEIGHT = 257, TAG_XRES = 282,
    TAG_YRES = 283, TAG_RES_UNIT = 296, TAG_EXIF_IFD = 0x8769;
  /**
   * Bytes per value of each TIFF field type, indexed by type code 1 to 12; the 0 pads index 0.
   */
  private static final int[] TYPE_SIZE = { 0, 1, 1, 2, 4, 8, 1, 1, 2, 4, 8, 4, 8 };

  private InputStream _is;
  private byte[] _data;
  private boolean _littleEndian;
  private IFD[] _ifds = new IFD[0];
  private IFD[] _exifIFDs = new IFD[0];
  private Object _px;

  public TIFFImageDecoder(InputStream is)
  {
    _is = is;
  }

  public IFD[] getIFDs() { return _ifds; }

  public IFD[] getExifIFDs() { return _exifIFDs; }

  protected Object decode(int dectype, boolean decodeHeader, boolean decodeData)
    throws IOException
  {
    if (!_headerDecoded)
    {
      _data = readAll(_is);
      // Bytes 0 and 1 are both I (little-endian) or both M (big-endian), and 42 follows in that
      // byte order.
      if (_data.length < 8 || _data[0] != _data[1] || (_data[0] != 'I' && _data[0] != 'M'))
        throw new IOException("Invalid TIFF header");
      _littleEndian = _data[0] == 'I';
      if (u16(2) != 42)
        throw new IOException("Invalid TIFF header");
      Vector v = new Vector();
      // A next offset of 0 ends the chain; the cap of 100 directories keeps a chain that loops
      // back on itself from running forever.
      for (long os = u32(4); os > 0 && os + 2 <= _data.length && v.size() < 100; )
      {
        IFD ifd = new IFD((int)os);
        v.addElement(ifd);
        os = ifd.mNext;
      }
      _ifds = (IFD[])v.toArray(new IFD[v.size()]);
      if (_ifds.length > 0)
      {
        IFD ifd = _ifds[0];
        long exif = ifd.getLong(TAG_EXIF_IFD, 0);
        if (exif > 0 && exif + 2 <= _data.length)
          _exifIFDs = new IFD[] { new IFD((int)exif) };
        _width = (int)ifd.getLong(TAG_WIDTH, 0);
        _height = (int)ifd.getLong(TAG_HEIGHT, 0);
        long unit = ifd.getLong(TAG_RES_UNIT, 2);
        // Unit 2 is inches and 3 centimeters; any other unit leaves the resolution undefined.
        // Example: 118.11 per centimeter times 2.54 gives 300.
        double f = unit == 2 ? 1 : (unit == 3 ? 2.54 : 0);
        Object xr = ifd.get(TAG_XRES), yr = ifd.get(TAG_YRES);
        if (f > 0 && xr instanceof double[] && yr instanceof double[])
        {
          _xResolution = (int)Math.round(((double[])xr)[0] * f);
          _yResolution = (int)Math.round(((double[])yr)[0] * f);
        }
      }
      _headerDecoded = true;
    }
    if (decodeData && !_dataDecoded)
    {
      _px = decodeWithImageIO(_data, dectype, true);
      _dataDecoded = true;
    }
    return _px;
  }

  private int u16(int os)
  {
    int a = _data[os] & 0xff, b = _data[os + 1] & 0xff;
    return _littleEndian ? (b << 8) | a : (a << 8) | b;
  }

  private long u32(int os)
  {
    long a = u16(os), b = u16(os + 2);
    return _littleEndian ? (b << 16) | a : (a << 16) | b;
  }

  /**
   * One image file directory: its tags and their values (String for ASCII, double[] for
   * rationals, long[] for integers, byte[] for undefined data).
   */
  public class IFD
  {
    private Hashtable mEntries = new Hashtable();
    private long mNext;

    IFD(int os)
    {
      int n = u16(os);
      // Each entry is 12 bytes after a 2-byte count: tag, type, count, then the value or its
      // offset; an entry reaching past the data stops the loop.
      for (int i = 0; i < n && os + 14 + i * 12 <= _data.length; i++)
      {
        int e = os + 2 + i * 12;
        int type = u16(e + 2);
        long count = u32(e + 4);
        if (type < 1 || type >= TYPE_SIZE.length || count > _data.length)
          continue;
        int size = (int)count * TYPE_SIZE[type];
        // Values of up to 4 bytes sit in the entry itself, larger ones at the offset it holds; for
        // example 2 SHORTs (4 bytes) are inline, 1 RATIONAL (8 bytes) is not.
        int vo = size <= 4 ? e + 8 : (int)u32(e + 8);
        if (vo < 0 || vo + size > _data.length)
          continue;
        mEntries.put(new Integer(u16(e)), readValue(type, (int)count, vo));
      }
      int next = os + 2 + n * 12;
      // The next directory's offset follows the entries; it is 0 when the data ends first.
      mNext = next + 4 <= _data.length ? u32(next) : 0;
    }

    private Object readValue(int type, int count, int vo)
    {
      switch (type)
      {
      case 2:
        // Trailing NUL bytes of ASCII values are dropped.
        int len = count;
        while (len > 0 && _data[vo + len - 1] == 0) len--;
        return new String(_data, vo, len);
      case 5: case 10:
        double[] r = new double[count];
        for (int i = 0; i < count; i++)
        {
          // Each rational is two 32-bit values, numerator then denominator; a zero denominator
          // gives 0.
          long d = u32(vo + i * 8 + 4);
          r[i] = d == 0 ? 0 : (double)u32(vo + i * 8) / d;
        }
        return r;
      case 3: case 4: case 8: case 9:
        long[] l = new long[count];
        for (int i = 0; i < count; i++)
          l[i] = TYPE_SIZE[type] == 2 ? u16(vo + i * 2) : u32(vo + i * 4);
        return l;
      // BYTE, SBYTE, UNDEFINED, FLOAT and DOUBLE values are kept as raw bytes.
      default:
        byte[] b = new byte[count * TYPE_SIZE[type]];
        System.arraycopy(_data, vo, b, 0, b.length);
        return b;
      }
    }

    public Object get(int tag) { return mEntries.get(new Integer(tag)); }

    public long getLong(int tag, long defaultValue)
    {
      Object v = get(tag);
      // Gives the first value of an integer tag, or the default when the tag is missing, empty or
      // not integral.
      return v instanceof long[] && ((long[])v).length > 0 ? ((long[])v)[0] : defaultValue;
    }

    public String toString()
    {
      StringBuffer sb = new StringBuffer();
      for (Enumeration e = mEntries.keys(); e.hasMoreElements(); )
      {
        Object tag = e.nextElement(), v = mEntries.get(tag);
        sb.append(tag).append('=');
        if (v instanceof long[])
          sb.append(java.util.Arrays.toString((long[])v));
        else if (v instanceof double[])
          sb.append(java.util.Arrays.toString((double[])v));
        else if (v instanceof byte[])
          sb.append(((byte[])v).length).append(" bytes");
        else
          sb.append(v);
        sb.append(' ');
      }
      return sb.toString();
    }
  }
}
