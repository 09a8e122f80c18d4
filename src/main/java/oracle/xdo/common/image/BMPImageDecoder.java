/*
 * Decodes BMP files, and DIBs that lack the file header, into a pixel object made by the base
 * class. decode has two phases guarded by the inherited flags. The header phase reads the optional
 * Header and the Info block, checks depth and size, sizes the row buffer and reads the color
 * table. The data phase walks rows from the bottom up, unpacking uncompressed direct or indexed
 * rows or interpreting RLE commands. It relies on the fields set by the header phase, so the
 * header must be decoded first; the result is kept in _data and returned by later calls.
 */
package oracle.xdo.common.image;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import oracle.xdo.common.log.Logger;

/**
 * An image decoder which can decode BMP and DIB format images.
 * <p>
 * A DIB has no file header, so its file size must be given to the
 * constructor before decoding.
 */
public class BMPImageDecoder
  extends ImageDecoder
{
  /**
   * The bytes 'B' and 'M' read as one big-endian short.
   */
  public static final short BMP_SIGNATURE = 0x424D;

  public final static int RLE_NONE = 0;    //no compression
  public final static int RLE_4 = 1;       //RLE 4bit compression
  public final static int RLE_8 = 2;       //RLE 8bit compression

  /**
   * Pixels per meter divided by this gives dots per inch, for example 2835 / 39.37 is about 72.
   */
  public static final float INCH_PER_METER = 39.37008f;

  protected DataInputStream _dis;
  /**
   * Used only for a DIB; 0 means unknown, and decoding a DIB then fails.
   */
  protected int _fileSize;
  protected Object _data;       //resulting data
    
  /**
   * Sized to _colors entries; entries at or beyond _ctsize stay 0.
   */
  protected int[] _colorTable;
  protected int _bits;
  protected int _comp;
  protected int _colors;
  /**
   * The number of table entries actually stored in the stream, which may differ from _colors.
   */
  protected int _ctsize;
  /**
   * Holds one uncompressed row, padding included.
   */
  protected byte[] _line;
  /**
   * Bytes of bitmap data. For a BMP it is the file size minus the data offset; for a DIB it is the
   * file size minus the info header and the color table.
   */
  protected int _total;

  public BMPImageDecoder(InputStream is)
  {
    // A size of 0 works for a BMP but is rejected for a DIB.
    this(is, 0);
  }

  public BMPImageDecoder(InputStream is, int fileSize)
  {
    _dis = new DataInputStream(is);
    _fileSize = fileSize;
  }

  protected Object decode(int dectype, boolean decodeHeader, boolean decodeData)
    throws IOException
  {
    if(decodeHeader && !_headerDecoded)
    {
      int offset = 0;
      int j = 0;
    
      // This consumes two bytes; for a DIB they are the first half of the info header size, which
      // Info accounts for.
      boolean isBMP = checkSignature(_dis);
      if(isBMP)
      {
        Header header = new Header(_dis);
        Logger.log(this, header.toString(), 1);
        offset = header.getOffset();
        // For example, a file size of 10078 and an offset of 1078 leave 9000 data bytes.
        _total = header.getSize() - offset;
      }

      Info info = new Info(_dis, isBMP);
      Logger.log(this, info.toString(), 1);

      _colorTable = null;
      _bits         = info.getBitsPerPixel();
      _comp         = info.getCompression();
      if(_bits <= 0 || _bits > 32)
      {
        throw new IOException("Unsupported bit-per-pixel found: "+_bits);
      }
      // Only meaningful for indexed depths of 8 bits or fewer, where it caps the palette, for
      // example 8 bits gives 256 entries.
      _colors       = 1 << _bits;
      _ctsize       = info.getColors();
    
      if(!isBMP)
      {
        if(_fileSize == 0)
        {
          throw new IOException("DIB without file size is not supported");
        }

        // A DIB with a color count of 0 is taken to carry a full table, for example 256 entries,
        // or 1024 bytes, at 8 bits.
        if(_ctsize == 0 && _bits <= 8)
        {
          _ctsize = _colors;
        }
        // Each table entry takes 4 bytes, hence the shift by 2.
        _total = _fileSize - info.getSize() - (_ctsize << 2);
      }

      _width = info.getWidth();
      _height = info.getHeight();
      // The product is formed as a long so that sizes such as 70000x70000 are rejected instead of
      // wrapping past the int range.
      if(_width <= 0 || _height <= 0 ||
         (long)_width * (long)_height > Integer.MAX_VALUE)
      {
        throw new IOException("Invalid image size found: "+_width+"x"+_height);
      }
      _xResolution = (int)(info.getHPixelPerMeter()/INCH_PER_METER);
      _yResolution = (int)(info.getVPixelPerMeter()/INCH_PER_METER);
    
      // A zero resolution in the header is stored as -1, not 0.
      if(_xResolution == 0)
      {
        _xResolution = -1;
      }
    
      if(_yResolution == 0)
      {
        _yResolution = -1;
      }
    
      int byteperline = 0;
    
      if(_comp == RLE_NONE)
      {
        if(_total < 0)
        {
          throw new IOException("Invalid bitmap data size found: "+_total);
        }

        // Rows are taken to be of equal length. For example, 9000 bytes over 100 rows gives 90
        // bytes, which must cover 30 pixels at 24 bits. RLE data gets no row buffer.
        byteperline = _total / _height;

        if(byteperline < ((long)_width * _bits + 7) / 8)
        {
          throw new IOException("Invalid bitmap data size found: "+_total);
        }

        _line = new byte[byteperline];
      }

      if(_bits <= 8)
      {
        if(_ctsize == 0)
        {
          // Without a stored color count, the table size comes from the gap between the data
          // offset and the end of the headers, 14 being the signature plus Header. For example,
          // offset 1078 with a 40-byte info header gives 1024 bytes, or 256 entries, capped at
          // _colors.
          j = offset - info.getSize() - 14;
          _ctsize = ((j < (_colors << 2))? j: (_colors << 2)) >> 2;
        }
      
        if(_ctsize < 0)
        {
          throw new IOException("Invalid color table size found: "+_ctsize);
        }

        _colorTable = new int[_colors];
        // All _ctsize entries are read to keep the stream position right, but only the first
        // _colors are stored. The mask drops the fourth, reserved byte of each little-endian
        // entry.
        for (int i = 0; i < _ctsize; i ++)
        {
          int color = toLEndianInt(_dis.readInt()) & 0xffffff;
          if(i < _colors)
          {
            _colorTable[i] = color;
          }
        }
      }

      _headerDecoded = true;
    }

    if(decodeData && !_dataDecoded)
    {
      int i, j, x, y, n, l;  // For RLE decode
      int c, pos, base;

      j = 0;
      Object pixel = getPixelObject(dectype, _width, _height);
      // Rows are stored bottom-up, so i starts at the last row of the pixel array.
      if(_bits > 8 && _comp == RLE_NONE)
      {
        //direct colors
        for (i = _height - 1;i >= 0;i -= 1)
        {
          // base indexes the first pixel of row i in the row-major pixel array.
          base = i * _width;

          _dis.readFully(_line);

          pos = 0;
          switch(_bits)
          {
          case 16:
            for (j = 0;j < _width;j ++)
            {
              // Two little-endian bytes form the 5-5-5 value that convert16bitColor expands.
              setPixelWithMask(pixel, base++,
                               convert16bitColor(btoi(_line[pos]) + (btoi(_line[pos+1])<<8)));
              pos += 2;
            }
            break;

          case 24:        
            for (j = 0;j < _width;j ++)
            {
              // The bytes come in blue, green, red order, so the first becomes the lowest byte of
              // the result.
              setPixelWithMask(pixel, base++,
                               btoi(_line[pos]) + (btoi(_line[pos + 1])<<8) + (btoi(_line[pos + 2])<<16));
              pos += 3;
            }
            break;

          case 32:
            for (j = 0;j < _width;j ++)
            {
              setPixelWithMask(pixel, base++,
                               btoi(_line[pos]) + (btoi(_line[pos + 1])<<8) + (btoi(_line[pos + 2])<<16));
              // The fourth byte of each pixel is skipped.
              pos += 4;
            }
            break;
          // A depth such as 12 passes the header check but is rejected here.
          default:
            throw new IOException("Unsupported bit-per-pixel found: "+_bits);
          }
        }

      }
      else if(_bits == 1 || _bits == 4 || _bits == 8)
      {
        //indexed colors
        //
        if (_comp != RLE_NONE)
        {
          if (_bits == 1)
          {
            throw new IOException("Unsupported compression found: "+_comp);
          }
          // x and y track the next pixel, starting at the bottom row, and l counts the bytes used
          // so that reading stops at _total.
          x = y = n = l = 0;
          y = _height - 1;

          do
          {
            if (l >= _total)
            {
              break;  // Duh!  Out of data!
            }

            i = _dis.read();
            j = _dis.read();
            l += 2;  // Add 2 bytes for the RLE command...

            if (i < 0 || j < 0)
            {
              break;  // End of stream
            }

            if (i == 0)
            {
              switch (j)
              {
              case 0 : // End of scan line
                // At x of 0 the row was already advanced by the wrap logic below, so y is not
                // decremented again.
                if (x > 0)
                {
                  // Fill the rest of the line with the last color...
                  if (x < _width && y >= 0 && y < _height)
                  {
                    // The pixels from x to the end of the row take the value getPixel returns at
                    // x, and the position then moves one row up.
                    c = getPixel(pixel, y * _width + x);
                    for (j=x;j<_width;j++)
                    {
                      setPixelWithMask(pixel, y * _width + j, c);
                    }
                  }
                  y--;
                  x = 0;
                }
                break;

              case 1 : // End of picture
                y = -1; // Force exit
                break;

              case 2 : // Delta
                // A delta moves right by the first byte and up by the second; up means a smaller
                // y, since y counts down from the bottom row.
                x += _dis.readUnsignedByte();
                y -= _dis.readUnsignedByte();
                l += 2;
                break;

              default :
                // Absolute mode: the second byte is the number of following pixels
                n = j;
                // Absolute mode copies n literal pixels. At 4 bits each byte holds two pixels,
                // high nibble first, so a byte is read only on even j.
                i = 0;
                for (j=0;j<n;j++)
                {
                  if ( _bits == 4 )
                  {
                    if (x < _width)
                    {
                      if ((j & 1) == 0)
                      {
                        i = _dis.read(); l++;
                        setPixelAt(pixel, x, y, _colorTable[(i >> 4) & 0x0f]);
                      }
                      else
                      {
                        setPixelAt(pixel, x, y, _colorTable[i & 0x0f]);
                      }
                    }
                  }
                  else
                  {
                    i = _dis.readUnsignedByte(); l++;
                    setPixelAt(pixel, x, y, _colorTable[i]);
                  }
      
                  x++;

                  // The position wraps to the next row up when the row is full; at 4 bits this
                  // happens only at an even x.
                  if (x >= _width &&
                      (_bits == 8 || (x & 1) == 0))
                  {
                    // Next row...
                    x = 0;
                    y--;
                  }
                }

                // Each absolute run is padded to a 16-bit boundary. For example, 3 pixels at 8
                // bits add 2+3 bytes, so l turns odd and one pad byte is skipped.
                if ((l & 1) == 1)
                {
                  _dis.read();
                  l++;  // Read padding byte
                }
              }
            }
            else
            {
              // Encoded mode: first byte is the repeat count, second the color
              n = i;
              // In encoded mode a 4-bit color byte alternates its two nibbles, for example a count
              // of 5 with 0x12 gives indices 1,2,1,2,1.
              c = j;
              i = 0;
              for (j=0;j<n;j++)
              {
                // Duplicate pixels
                if ( _bits == 4 )
                {
                  if (x < _width)
                  {
                    if ((j & 1) == 0)
                    {
                      // The high 4 bits comprise the first pixel.  I believe we
                      // always start with the high bits in the repeat field.
                      setPixelAt(pixel, x, y, _colorTable[(c >> 4) & 0x0f]);
                    }
                    else
                    {
                      setPixelAt(pixel, x, y, _colorTable[c & 0x0f]);
                    }
                  }
                }
                else
                  setPixelAt(pixel, x, y, _colorTable[c]);

                x++;

                if (x >= _width &&
                    (_bits == 8 || (x & 1) == 0))
                {
                  // Next row...
                  x = 0;
                  y--;
                }

                if ((l & 1) == 1)
                {
                  _dis.read();
                  l++;  // Read padding byte
                }
              }
            }
          }
          while (y >= 0);
        }
        else
        {
          for (i = _height - 1;i >= 0 ;i--)
          {
            base = i * _width;
            pos = 0;
            n = 0;
            _dis.readFully(_line);
          
            for ( j=0; j<_width;j++)
            {
              // n is the bit offset inside the current byte, with pixels packed from the most
              // significant bit. At 4 bits the first pixel shifts by 4 and the second by 0, and
              // then pos moves to the next byte.
              if(_bits < 8)
              {
                setPixelWithMask(pixel, base++,
                                 (_colorTable[(btoi(_line[pos])>>(8-_bits-n)) & BIT_AND[_bits]]));
                n += _bits;
                if(n == 8)
                {
                  n = 0;
                  pos ++;
                }
              }
              else
              {
                //bgr mode
                setPixelWithMask(pixel, base++, _colorTable[btoi(_line[pos++])]);
              }
            }
          }
        }
      }
      else
      {
        // Reached, for example, by 2-bit indexed data.
        throw new IOException("Unsupported bit per pixel number found:");
      }
    
      _data = pixel;
    }
    return _data;
  }

  /**
   * Pixels outside the image are dropped, so RLE deltas or runs that overrun never index outside
   * the pixel array.
   */
  private void setPixelAt(Object pixel, int x, int y, int c)
    throws IOException
  {
    if (x >= 0 && x < _width && y >= 0 && y < _height)
    {
      setPixelWithMask(pixel, y * _width + x, c);
    }
  }

  // Converts a 16-bit (5-5-5) color to a 24-bit RGB value by
  // expanding each 5-bit channel to 8 bits.
  protected final static int convert16bitColor (int c)
  {
  	int result = expand5to8(c & 0x1F)        | 
  	            (expand5to8((c & 0x3E0) >> 5) << 8)  | 
  	            (expand5to8((c & 0x7C00)>> 10) << 16 );

    return result;
  }

  protected final static int expand5to8 (int i)	// 5 bits -> 8 bits
  {
     // For example, 31 * 8.225 = 254.975 rounds to 255, and 16 gives 131.6, which rounds to 132.
     return (int) Math.round((((float)i) * 8.225));
  }

  /**
   * Reads the first two bytes as a big-endian short and returns false when the stream starts
   * directly with a 40-byte DIB info header.
   */
  protected static final boolean checkSignature(DataInputStream is)
    throws IOException
  {
    short s = is.readShort();
    if(s != BMP_SIGNATURE && s != 0x2800)
    {
      throw new IOException("Invalid BMP file signature found");
    }

    //0x2800: a DIB, which starts directly with the info header size
    return s != 0x2800;
  }

  /**
   * Holds the 12 bytes that follow the signature. The size and offset are converted from
   * little-endian, and the reserved field is kept as read.
   */
  static class Header
  {
    int _size;       //size including header
    int _reserved;
    int _offset;     //starting position of bitmap data

    public int getSize()
    {
      return _size;
    }

    public int getOffset()
    {
      return _offset;
    }

    public String toString()
    {
      StringBuffer sb = new StringBuffer(30);
      sb.append("size: ").append(_size).append(", offset: ").append(_offset);
      return sb.toString();
    }

    public Header(DataInputStream is) throws IOException
    {
      //file size
      _size = toLEndianInt(is.readInt());
      //reserved
      _reserved = is.readInt();
      //offset of bitmap starting position
      _offset = toLEndianInt(is.readInt());
    }

    
  }

  /**
   * Mirrors the 40-byte info header; every field is converted from little-endian.
   */
  static class Info
  {
    int _size;
    int _width;
    int _height;
    short _bitplanes;
    short _bitspixel;
    int _compress;
    int _bitmapsize;
    int _horizontal;
    int _vertical;
    int _colors;
    int _importantcolors;
  
    public Info(DataInputStream is, boolean isBMP)
      throws IOException
    {
      //information header size
      if(isBMP)
      {
        _size = toLEndianInt(is.readInt());
      }
      else
      {
        // For a DIB the signature check already consumed half of the size field, so only the
        // remaining two bytes are read and the size is fixed at 40.
        _size = 40;
        is.readShort();
      }
      //image size
      _width = toLEndianInt(is.readInt());
      _height = toLEndianInt(is.readInt());
      _bitplanes = toLEndianShort(is.readShort());
      _bitspixel = toLEndianShort(is.readShort());
      _compress = toLEndianInt(is.readInt());
      _bitmapsize = toLEndianInt(is.readInt());
      _horizontal = toLEndianInt(is.readInt());
      _vertical = toLEndianInt(is.readInt());
      _colors = toLEndianInt(is.readInt());
      _importantcolors = toLEndianInt(is.readInt());
      // Skip any fields of a larger info header (e.g. V4 or V5).
      if(isBMP && _size > 40)
      {
        // The extra bytes of a larger info header are skipped so that the next read starts at the
        // color table.
        is.skipBytes(_size - 40);
      }
    }

        
    public int getWidth()
    {
      return _width;
    }
    
    public int getHeight()
    {
      return _height;
    }

    public int getSize()
    {
      return _size;
    }

    public int getColors()
    {
      return _colors;
    }

    public int getBitsPerPixel()
    {
      return _bitspixel;
    }

    public int getImportantColors()
    {
      return _importantcolors;
    }

    public int getCompression()
    {
      return _compress;
    }

    public int getHPixelPerMeter()
    {
      return _horizontal;
    }

    public int getVPixelPerMeter()
    {
      return _vertical;
    }

    /**
     * decode logs this summary at level 1.
     */
    public String toString()
    {
      StringBuffer sb = new StringBuffer(100);
      sb.append("IS:").append(_size)
        .append(",W:").append(_width)
        .append(",H:").append(_height)
        .append(",BPP:" + _bitspixel)
        .append(",C:").append(_compress);
        return sb.toString();
    }
  }


  public static final void main(String[] args)
    throws IOException
  {
  }
}
