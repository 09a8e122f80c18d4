package oracle.xdo.common.image;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import oracle.xdo.common.log.Logger;

public class GIFImageDecoder extends ImageDecoder
{

public static final String GIF_SIGNATURE = "GIF";
public static final String GIF_VERSION_87 = "87a";
public static final String GIF_VERSION_89 = "89a";

public static final int GIF_TYPE87 = 1;
public static final int GIF_TYPE89 = 2;

protected ScreenDesc     _screenDesc = new ScreenDesc();
protected ImageDesc      _imageDesc = new ImageDesc();

protected Object         _px;
protected DataInputStream  _dis;
protected byte []        _globalColorTable;
protected byte []        _localColorTable;
protected int []         _colorTable;
protected byte []        _useTable;
protected int            _type;
protected GraphControlExt _graphControl = new GraphControlExt();
protected int            _transIdx;

public GIFImageDecoder(InputStream is)
{
  _dis = new DataInputStream(is);
}

/**
 * Header and pixel data are each decoded at most once per instance; later calls return the cached
 * pixel object, or null if data was never requested.
 */
public Object decode(int dectype, boolean decodeHeader, boolean decodeData) throws IOException
{
  int i, j;
  
  if (decodeHeader && !_headerDecoded)
  {
    // The stream must start with the 6-byte signature; everything after is read in file order.
    _type = checkSignature(_dis);
    
    // get screen descriptor
    _screenDesc.read(_dis);
    
    Logger.log(this, String.valueOf(_screenDesc), 1);
    
    // get global color table
    if (_screenDesc.hasGlobalColorTable())
    {
      // Three bytes (R, G, B) per entry, so a 256-entry table is 768 bytes.
      _globalColorTable = new byte[_screenDesc.getGlobalColorTableSize()*3];
      _dis.readFully(_globalColorTable);
    }
    
    // get extensions
    for (i=_dis.read(); i==Extension.SEPERATOR; i=_dis.read())
    {
        j = _dis.read();
        
        if (j==Extension.EXT_GRAPH_CONTROL)
        {
          _graphControl.read(_dis);
          if (_graphControl.hasTransparent())
          {
            // Byte offset of the transparent entry in the global table. Reusing i is harmless
            // because the loop update reads the next byte into it.
            i = _graphControl.getTransparentIndex()*3;
            if (_globalColorTable != null && (i < _globalColorTable.length))
            {
              _transColors = new int[1];
              _transColors[0] = rgb(_globalColorTable[i], _globalColorTable[i+1], _globalColorTable[i+2]);
            }
          }
        }
        else if (j==Extension.EXT_APPLICATION)
        {
          ApplicationExt ext = new ApplicationExt();
          ext.read(_dis);
          ext.readRest(_dis);
        }
        else
        {
          Extension ext = new Extension(j);
          ext.read(_dis);
          ext.readRest(_dis);
        }
    }
    
    if (i != ImageDesc.SEPERATOR)
    {
      throw new IOException("Invalid seperator found: 0x"+Integer.toHexString(i));
    }
    
    // image desc
    _imageDesc.read(_dis);

    // The image must lie inside the logical screen, because pixels are written at the image offset
    // into a screen-sized buffer.
    if ((_imageDesc.getLeftPosition() + _imageDesc.getWidth() > _screenDesc.getWidth()) ||
        (_imageDesc.getTopPosition() + _imageDesc.getHeight() > _screenDesc.getHeight()))
    {
      throw new IOException("Image descriptor exceeds logical screen: "+_imageDesc);
    }
    
    if (_imageDesc.hasLocalColorTable())
    {
      // if there's local color table read it
      _localColorTable = new byte[_imageDesc.getLocalColorTableSize()*3];
      _dis.readFully(_localColorTable);
    }

    Logger.log(this, String.valueOf(_imageDesc), 1);

    // Output covers the whole logical screen, not just the image rectangle.
    _width  = _screenDesc.getWidth();
    _height = _screenDesc.getHeight();
    
    // Determine color table to use
    if (_imageDesc.hasLocalColorTable())
      _useTable = _localColorTable;
    else
      _useTable = _globalColorTable;

    if (_useTable == null)
    {
      throw new IOException("No color table found");
    }
      
    _colorTable = new int[_useTable.length/3];
    for (i=0, j=0; i<_colorTable.length; i++, j+=3)
    {
      _colorTable[i] = rgb(_useTable[j], _useTable[j+1], _useTable[j+2]); 
    }
    
    // With a local table, the transparent color comes from it and replaces the one taken from the
    // global table.
    if ((_useTable != _globalColorTable) &&
        _graphControl.hasTransparent() &&
        (_graphControl.getTransparentIndex() < _colorTable.length))
    {
      _transColors = new int[1];
      _transColors[0] = _colorTable[_graphControl.getTransparentIndex()];
    }
    
    // check the transparent color not to be the same as other color index
    if (_graphControl.hasTransparent() && (_transColors != null) &&
        (_graphControl.getTransparentIndex() < _colorTable.length))
    {
      // Gives the transparent entry an RGB value that no other entry shares, so a color match
      // stands only for that index.
      int transColor = _transColors[0];
      int adjust;
      
      // Steps down from a nonzero color and up from 0. Below 0 wraps to 0xFFFFFF and above
      // 0xFFFFFF wraps to 0. For example, black transparent with another black entry becomes
      // 0x000001.
      adjust = transColor > 0 ? -1 : 1;
      
      // check for conflict
      _transIdx = _graphControl.getTransparentIndex();
      boolean adjusted = true;
      while (adjusted)
      {
        // modify the transparent color to ensure not to match other color reference
        adjusted = false;
        // The scan restarts after each change, because the new value may collide with an entry
        // already passed.
        for (i=0; i<_colorTable.length; i++)
        {
          if ((i != _transIdx) && (_colorTable[i] == transColor))
          {
            transColor += adjust;
            if (transColor < 0)
              transColor = 0xFFFFFF;
            else if (transColor > 0xFFFFFF)
              transColor = 0;
            adjusted = true;
            break;
          }
        }
      }
      
      _transColors[0] = transColor;
      _colorTable[_transIdx] = transColor;
    }
    else
    {
      // Without usable transparency, the background index serves as the fill index for the area
      // outside the image.
      _transIdx = _screenDesc.getBackgroundColorIndex();
    }
    
    _headerDecoded = true;
  }
  
  if (decodeData && !_dataDecoded)
  {
    Object result = getPixelObject(dectype, _width, _height);

    // Masking with table size minus one keeps the index within the power-of-two global table, e.g.
    // size 16 and index 20 give 4. Out-of-range results fall back to entry 0.
    int bgIdx = _screenDesc.getBackgroundColorIndex() & (_screenDesc.getGlobalColorTableSize()-1);
    int backColor = (bgIdx >= 0 && bgIdx < _colorTable.length) ? _colorTable[bgIdx] : _colorTable[0];
    
    ImageBlock.read( _dis, result, _colorTable, 
                     backColor,
                     0, _width, _height,
                     _imageDesc.hasInterlace(),
                     _imageDesc.getLeftPosition(),
                     _imageDesc.getTopPosition(),
                     _imageDesc.getWidth(),
                     _imageDesc.getHeight(),
                     _transIdx);
    _px = result;
    _dataDecoded = true;
  }

  return _px;
}

/**
 * Checks the GIF signature.
 *
 * @param is stream to read data from
 * @returns version signature found (GIF_TYPE87 or GIF_TYPE89)
 */
protected static final int checkSignature(DataInputStream is) throws IOException
{
  byte[] sig = new byte[6];
  is.readFully(sig);
  // ISO-8859-1 maps each byte to one char, so arbitrary bytes compare exactly.
  String signature = new String(sig, 0, 3, "ISO-8859-1");
  String version = new String(sig, 3, 3, "ISO-8859-1");

  if (!GIF_SIGNATURE.equals(signature))
  {
    throw new IOException("Invalid GIF Signature found");
  }
  
  if (GIF_VERSION_87.equals(version))
  {
    return GIF_TYPE87;
  }
  
  if (GIF_VERSION_89.equals(version))
  {
    return GIF_TYPE89;
  }
  
  // unknown version
  Logger.log("WARNING: Unsupported GIF version found: "+version, 5);

  // Unknown versions are logged and treated as 87a rather than rejected.
  return GIF_TYPE87;
}

static class ScreenDesc
{

int     _width = -1;
int     _height = -1;
boolean _hasGlobalColorTable;
int     _colorResolution;
boolean _sortedGlobalColorTable;
int     _globalColorTableSize = -1;
int     _backgroundColorIndex = -1;
int     _pixelAspectRatio = 0;

public ScreenDesc()
{
}

/**
 * @return width of the logical screen
 */
public int getWidth()
{
  return _width;
}

/**
 * @return height of the logical screen
 */
public int getHeight()
{
  return _height;
}

/**
 * Indicate whether a Global Color Table is followed this descriptor.
 *
 * @return true if there's global color table found
 */
public boolean hasGlobalColorTable()
{
  return _hasGlobalColorTable;
}

/**
 * @return color resolution
 */
public int getColorResolution()
{ 
  return _colorResolution;
}

/**
 * @return sorted flag of the global color table
 */
public boolean isSortedGlobalColorTable()
{
  return _sortedGlobalColorTable;
}

/**
 * @return size of global color table
 */
public int getGlobalColorTableSize()
{
  return _globalColorTableSize;
}

/**
 * The color index in the global color table (if present) to be used as the 
 * background color for the logical screen.
 *
 * @return background color index
 */
public int getBackgroundColorIndex()
{ 
  return _backgroundColorIndex;
}

/**
 * Used to compute the approximate aspect ratio of the pixel in the original 
 * image.
 *
 * @return pixel aspect ratio
 */
public int getPixelAspectRatio()
{ 
  return _pixelAspectRatio;
}

/**
 * Read the descriptor.
 *
 * @param is  stream to read data from
 */
public void read(DataInputStream is) throws IOException
{
  int i;
  
  i = is.readInt();
  // readInt is big-endian but GIF fields are little-endian 16-bit, so bytes are swapped. For bytes
  // 40 01 F0 00, width is 0x0140 = 320 and height is 0x00F0 = 240.
  _width = ((i&0xFF0000)>>8) + ((i>>24)&0xFF);
  _height = ((i&0xFF)<<8) + ((i&0xFF00)>>8);
  
  byte b = is.readByte();
  _hasGlobalColorTable = (b&0x80)!=0;
  // Bits 4-6 of the packed byte, plus one.
  _colorResolution = ((b&0x70)>>4)+1;
  _sortedGlobalColorTable = ((b&0x08)!=0);
  
  if (_hasGlobalColorTable)
  {
    // Size is 2^(N+1) for the low three bits N, e.g. N=7 gives 256 entries. The field stays -1
    // when there is no global table.
    _globalColorTableSize = 1 << ((b&0x07)+1);
  }
  
  short s = is.readShort();
  // The first byte read is the background index and the second is the aspect ratio.
  _backgroundColorIndex = (s&0xFF00) >> 8;
  _pixelAspectRatio = (s&0xFF);
}

public String toString()
{
  StringBuffer sb = new StringBuffer(200);
  sb.append("W:").append(_width).
     append(",H:").append(_height).
     append(",GCT:").append(_hasGlobalColorTable).
     append(",RES:").append(_colorResolution).
     append(",SORT:").append(_sortedGlobalColorTable).
     append(",GCTSize:").append(_globalColorTableSize).
     append(",BColor:").append(_backgroundColorIndex).
     append(",PxlAR:").append(_pixelAspectRatio);
     
  return sb.toString();
}

} // ScreenDesc

static class Extension
{
  // extension label
  public static final int SEPERATOR           = 0x21;
  public static final int EXT_GRAPH_CONTROL   = 0xF9;
  public static final int EXT_COMMENT         = 0xFE;
  public static final int EXT_PLAIN_TEXT      = 0x01;
  public static final int EXT_APPLICATION     = 0xFF;

  protected int _controlLabel;
  protected int _blockSize;

  public Extension(int controlLabel)
  {
    _controlLabel = controlLabel;
  }

  /**
   * Retrieve block size
   *
   * @return block size
   */
  public int getBlockSize()
  {
    return _blockSize;
  }
  
  /**
   * Retrieve control label
   *
   * @return control label
   */
  public int getControlLabel()
  {
    return _controlLabel;
  }

  /**
   * Read the extension.
   *
   * @param is stream to read data from
   */
  public void read(DataInputStream is) throws IOException
  {
    // The block size byte gives the length of the fixed part that readRest reads first.
    _blockSize  = is.readByte()&0xFF;
  }
  
  /**
   * Read rest of the extension.
   * This is after reading the first two data bytes.
   *
   * @param is stream to read data from
   */
  public void readRest(DataInputStream is) throws IOException
  {
    byte[]  buffer = new byte[_blockSize];
  
    // After the fixed part come length-prefixed sub-blocks ending with a zero length byte.
    is.readFully(buffer);
    // skip remaining data sub-blocks up to the block terminator
    for (int len = is.readByte()&0xFF; len != 0; len = is.readByte()&0xFF)
      is.readFully(new byte[len]);
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer(10);
    return sb.append("Ext:0x").append(Integer.toHexString(_controlLabel)).toString();
  }

} // Extension

static class ApplicationExt extends Extension
{
  byte[] _id = new byte[8];
  byte[] _aut = new byte[3];

  public ApplicationExt()
  {
    super(EXT_COMMENT);
  }

  /**
   * Read the application extension.
   *
   * @param is stream to read data from
   */
  public void read(DataInputStream is) throws IOException
  {
    super.read(is);
    
    // The fixed part of an application extension is an 8-byte identifier and a 3-byte
    // authentication code.
    is.readFully(_id);
    is.readFully(_aut);
  }

  private int read4Byte(byte[] buffer, int off)
  {
    // Big-endian: the byte at off is the most significant.
    int res = buffer[off+3];
    res = res + ((buffer[off+2] & 0xFF) << 8);
    res = res + ((buffer[off+1] & 0xFF) << 16);
    res = res + ((buffer[off+0] & 0xFF) << 24);
    return res;
  }

  private String readByteString(byte[]buffer, int off, int len)
  {
    String res = null;
    try
    {
      // Returns null when the range lies outside the buffer, e.g. a first sub-block shorter than
      // 84 bytes leaves the vendor null.
      res = new String(buffer, off, len, "ISO-8859-1");
    }
    catch(Exception e)
    {
    }
    return res;
  }

  /**
   * Reads the rest of the extension.
   * This method is called after reading the first two bytes of the rest.
   *
   * @param is stream to read data from
   */
  public void readRest(DataInputStream is) throws IOException
  {
    if ("NETSCAPE".equals(new String(_id, "ISO-8859-1")))
    {
      // Consumes one length-prefixed sub-block and then the terminator byte.
      int len = is.read()&0xFF;
      byte[] buffer = new byte[len];
      
      is.readFully(buffer);
      is.readByte();  // read trailing byte
    } 
    else if ("ICCRGBG1".equals(new String(_id, "ISO-8859-1")))
    { 
      Logger.log("\n***ICC Profile found in GIF image - "+"" +
                  new String(_id, "ISO-8859-1") + 
                  ", but currently not support; information are being ignore.\n", 
                  1);
      int read = 0;
      int len = is.read()&0xFF;
      byte[] buffer = new byte[len];
      is.readFully(buffer);
      
      read += len;

      // The first four bytes of the profile hold its total length. Sub-blocks are read until that
      // many bytes have been consumed.
      int nProfileLength = (len >= 4) ? read4Byte(buffer, 0) : 0;
      
      String sProfileVersion = (len >= 12) ?
                               "" + buffer[8] + "." + buffer[9] + "." + 
                                    buffer[10] + "." + buffer[11] : "";
      
      String sDeviceClass = readByteString(buffer, 12, 4);
      String sColorSpace = readByteString(buffer, 16, 4);
      String sPCS = readByteString(buffer, 20, 4);
      String sPrimaryPlatform = readByteString(buffer, 36, 4); 
      String sFlags = readByteString(buffer, 40, 4);
      String sVendor = readByteString(buffer, 80, 4);
      
      while (read < nProfileLength)
      {
        len = is.read()&0xFF;
        buffer = new byte[len];
        is.readFully(buffer);
        read += len;
      }
      is.readByte();  // read trailing byte
      
    }
    else if("XMP Data".equalsIgnoreCase(new String(_id, "ISO-8859-1")))
    {
      // XMP
      int ch;
      
      // Skips to the first 0x01 byte, or to end of stream.
      while((ch = is.read()) != -1 )
      {
        if((ch&0xFF) == 0x01)
        {
          break;
        }
      }
      
      // check if XMP data
      ch = is.read();
      // Only when the next byte is 0xFF is one more sub-block and its terminator consumed.
      if(ch == 0xFF)
      {
        int len = is.read()&0xFF;
        byte[] buffer = new byte[len];
        
        is.readFully(buffer);
        is.readByte();  // read trailing byte
      }
    }
    else
    {
      throw new IOException("Unsupported application extension: "+
                            new String(_id, "ISO-8859-1"));
    }
  }
} // ApplicationExt

static class PlainTextExt extends Extension
{
  public PlainTextExt()
  {
    super(EXT_PLAIN_TEXT);
  }

  /**
   * Read the plain text extension.
   *
   * @param is stream to read data from
   */
  public void read(DataInputStream is) throws IOException
  {
    readRest(is);
  }

} // PlainTextExt

static class CommentExt extends Extension
{
  public CommentExt()
  {
    super(EXT_APPLICATION);
  }

  /**
   * Read the comment Extension.
   *
   * @param is stream to read data from
   */
  public void read(DataInputStream is) throws IOException
  {
    readRest(is);
  }

} // CommentExt


static class GraphControlExt extends Extension
{
  protected int       _reserved;
  protected int       _disposalMethod;  // 3-bits
  protected boolean   _userInput;
  protected boolean   _transparent;
  protected int       _delayTime;
  protected int       _transparentIndex;

  public GraphControlExt()
  {
    super(EXT_GRAPH_CONTROL);
  }

  /**
   * Retrieve reserved data bits.
   *
   * @return reserved data bits
   */
  public int getReserved()
  {
    return _reserved;
  }

  /**
   * Retrieve disposal method.
   *
   * @return disposal method.
   */
  public int getDisposalMethod()
  {
    return _disposalMethod;
  }

  /**
   * Indicate whether user input is expected before continuing.
   *
   * @return true if user input is expected
   */
  public boolean hasUserInput()
  {
    return _userInput;
  }
  
  /**
   * Indicate whether there is transparency found in the data.
   *
   * @return true if transparency is found
   */
  public boolean hasTransparent()
  {
    return _transparent;
  }

  /**
   * Retrieve delay time
   *
   * @return delay time
   */
  public int getDelayTime()
  {
    return _delayTime;
  }
  
  /**
   * Retrieve transparent index
   *
   * @return transparent index
   */
  public int getTransparentIndex()
  {
    return _transparentIndex;
  }


  /**
   * Read the extension.
   *
   * @param is stream to read data from
   */
  public void read(DataInputStream is) throws IOException
  {
    super.read(is);
  
    // Packed fields: bits 5-7 reserved, bits 2-4 disposal method, bit 1 user input, bit 0
    // transparency flag.
    int i = is.readByte()&0xFF;
    
    _reserved        = (i&0xE0)>>5;
    _disposalMethod  = (i&0x1C)>>2;
    _userInput       = (i&0x02)>0;
    _transparent     = (i&0x01)>0;
    
    _delayTime       = is.readShort()&0xFFFF;
    _transparentIndex = is.readByte()&0xFF;
    
    // Block terminator.
    is.readByte();  // read trailing byte
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer(100);
    sb.append(super.toString()).append("(GraphControl),BS:").append(_blockSize).
       append(",DM:").append(_disposalMethod).
       append(",UI:").append(_userInput).
       append(",T:").append(_transparent).
       append(",DT:").append(_delayTime).
       append(",TI:").append(_transparentIndex);
       
    return sb.toString();
  }

} // GraphControlExt

static class ImageDesc
{
  public static final int SEPERATOR = 0x2C;
  

  protected int          _leftPosition;
  protected int          _topPosition;
  protected int          _width;
  protected int          _height;
  protected boolean      _hasLocalColorTable;
  protected boolean      _hasInterlace;
  protected boolean      _sorted;
  protected int          _localColorTableSize;
  
  public ImageDesc()
  {
  }
  
  /**
   * Retrieve width of image.
   *
   * @return width value
   */
  public int getWidth()
  {
    return _width;
  }
  
  /**
   * Retrieve height of image.
   *
   * @return height value
   */
  public int getHeight()
  {
    return _height;
  }

  /**
   * Retrieve left position of image.
   *
   * @return left position
   */
  public int getLeftPosition()
  {
    return _leftPosition;
  }
  
  /**
   * Retrieve top position.
   *
   * @return top position
   */
  public int getTopPosition()
  {
    return _topPosition;
  }

  /**
   * Indicate whether a local color table follows the image descriptor. 
   *
   * @return true if local color table is found
   */
  public boolean hasLocalColorTable()
  {
    return _hasLocalColorTable;
  }
  
  /**
   * Indicate whether raster data is arranged in interlaced order or sequential order.
   *
   * @return true if interlaced order
   */
  public boolean hasInterlace()
  {
    return _hasInterlace;
  }
  
  
  /**
   * Indicate whether color table is in ordered numerically by value.
   *
   * @return true if sorted color table
   */
  public boolean isSorted()
  {
    return _sorted;
  }
  
  /**
   * Retrieve local color table size.
   *
   * @return size of local color table
   */
  public int getLocalColorTableSize()
  {
    return _localColorTableSize;
  }

  /**
   * Read image descriptor from input stream.
   *
   * @param is stream to read data from
   */
  public void  read(DataInputStream is) throws IOException
  {
    int i;
    
    i = is.readInt();
    // Same byte swap as the screen descriptor: the first int holds left and top, the second width
    // and height.
    _leftPosition = ((i>>24)&0xFF) + ((i&0xFF0000)>>8);
    _topPosition  = ((i&0xFF)<<8) + ((i&0xFF00)>>8);
    
    i = is.readInt();
    _width = ((i>>24)&0xFF) + ((i&0xFF0000)>>8);
    _height = ((i&0xFF)<<8) + ((i&0xFF00)>>8);
    
    byte b = is.readByte();
    
    _hasLocalColorTable = (b&0x80)!=0;
    _hasInterlace       = (b&0x40)!=0;
    _sorted             = (b&0x20)!=0;
    
    if (_hasLocalColorTable)
    {
      // Same 2^(N+1) sizing as the global table.
      _localColorTableSize = 1 << ((b&0x07)+1);
    }
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer(200);
    sb.append("X:").append(_leftPosition).
       append(",Y:").append(_topPosition).
       append(",W:").append(_width).
       append(",H:").append(_height).
       append(",HasLCT:").append(_hasLocalColorTable).
       append(",IL:"+_hasInterlace).
       append(",SORT:").append(_sorted).
       append(",LCTSize:").append(_localColorTableSize);
       
    return sb.toString();
  }

} // ImageDesc

static class ImageBlock
{
  // max size of stack
  public static final int MAX_STACK_SIZE = 4096;
  
  public ImageBlock()
  {
  }
  
  public static final void read(
                                DataInputStream    is,
                                Object             px, 
                                int []             colorTable, 
                                int                backColor, 
                                int                start,
                                int                width, 
                                int                height, 
                                final boolean      interlace,
                                int                sx,         // subimage top left
                                int                sy,
                                int                sw,         // subimage width
                                int                sh,
                                int                transIdx    // transparent index
                               ) throws IOException
  {
    int msize = is.read();

    // Rejects end of stream (-1) and sizes whose clear code, end code and first free code would
    // not fit the 4096-entry tables. With msize 8: clear 256, end 257, first free 258, and codes
    // start at 9 bits.
    if (msize < 0 || (1 << msize) + 2 > MAX_STACK_SIZE)
    {
      throw new IOException("Invalid LZW code size: "+msize);
    }
    
    short[] prefix = new short[MAX_STACK_SIZE];
    byte[]  suffix = new byte[MAX_STACK_SIZE];
      
    int clear = 1 << msize;
    int eoi = clear+1;
    int avail = clear+2;
    int csize = msize+1;
    int cmask = (1 << csize)-1;
    int ocode = -1;
    
    int x;
    int y=sy;
    int base=sy*width;
    x = sx;
    
    int i,j;
    int npix = sw*sh;
  
    byte[] pstack = new byte[MAX_STACK_SIZE+1];
    byte[] block = new byte[256];
    int    bi = 0;
  
    int code;
    int first=0;
    
    int count=0;
    int pc=0;
    
    int bits=0;
    int datum=0;
    
    int tos=0;
    
    // Root codes expand to themselves.
    for (code=0; code < clear; code++)
    {
      prefix[code] = 0;
      suffix[code] = (byte)code;
    }
    
    int transColor = backColor;
    
    if ((transIdx >= 0) && (transIdx < colorTable.length))
      transColor = colorTable[transIdx];
    

    i = 0;
    pc = start;
    
    // Each pass first emits any pending stack contents as pixels, then either pulls one data byte
    // or extracts one code.
    while (i < npix)
    {
  
      i += tos;
      
      while (tos > 0)
      {
        // At the right edge of the image rectangle, moves to the next row in stream order, mapped
        // through interlacing.
        if (x == sx+sw)
        {
          y = sy+getInterlaceYPos(pc, sw, sh, interlace);
          base = y*width;
          x = sx;
        }
                      
        // Strings are pushed last character first, so popping yields them in order.
        tos--;
  
        int ci = btoi(pstack[tos]);
        // Rows below the screen are counted but not written.
        if (y < height)
          setPixel(px, base+x, (ci < colorTable.length) ? colorTable[ci] : backColor);
        pc++;
        x++;
        
      }
  
      // read value here      
      if (bits < csize)
      {
        // Each sub-block starts with a count byte; a zero count or end of stream ends decoding.
        if (count == 0)
        {
          // read count byte
          count = is.read();
          
          if (count <= 0)
            break;    // no more value to read
            
          is.readFully(block, 0, count);
          bi = 0;
        }

        // Bytes are appended above the bits already held, so codes are read least-significant bit
        // first.
        datum += (btoi(block[bi++]))<<bits;
        bits += 8;
        count--;
        continue;
      }

       
      // we have value here
      code = datum & cmask;
      datum >>= csize;
      bits -= csize;
  
      // A code beyond the next free entry, or the end code, stops decoding.
      if (code > avail || code==eoi)
        break;

      if (code == clear)
      {
        csize = msize+1;
        cmask = (1 << csize)-1;
        avail = clear+2;
        ocode = -1;
        continue;
      }
   
      // The first code after a clear is always a root and is emitted directly.
      if (ocode == -1)
      {
        pstack[tos++]  = suffix[code];
        ocode = code;
        first = code;
        continue;
      }
      
      j = code;
      // A code not yet in the table stands for the previous string plus that string's first
      // character.
      if (code == avail)
      {
        pstack[tos++] = (byte) first;
        code = ocode;
      }
      
      for (;code>clear;)
      {
        pstack[tos++] = suffix[code];
        code = prefix[code];
      }
  
      first = suffix[code]&0xFF;
  
      // Stops when the table holds 4096 entries.
      if (avail >= MAX_STACK_SIZE)
        break;
    
      pstack[tos++] = (byte) first;
      prefix[avail] = (short) ocode;
      suffix[avail] = (byte)  first;
      avail++;
      
      // When the next free code reaches a power of two, codes widen by one bit, up to 12. For
      // example, cmask 511 plus avail 512 gives 1023.
      if (((avail & cmask) == 0) && (avail < MAX_STACK_SIZE))
      {
        csize += 1;
        cmask += avail;
      }
  
      // The code as received, not the walked-down root, becomes the prefix of the next entry.
      ocode = j;
    } // while

    // fill the area outside the subimage with the transparent color
    for (y=0; y<sy; y++)
    {
      i = y*width;
      for (x=0; x<width; x++)
        setPixel(px, i+x, transColor);
    }

    for (y=sy+sh; y<height; y++)
    {
      i = y*width;
      for (x=0; x<width; x++)
        setPixel(px, i+x, transColor);
    }

    if (sx > 0)
    {
      for (y=sy; y<(sy+sh); y++)
      {
        i = y*width;
        for (x=0; x<sx; x++)
          setPixel(px, i+x, transColor);
      }
    }

    if ((sx + sw) < width)
    {
      for (y=sy; y<(sy+sh); y++)
      {
        i = y*width;
        for (x=sw+sx; x<width; x++)
          setPixel(px, i+x, transColor);
      }
    }
    
    // Pixels beyond the last decoded one, as when data ends early, are given the background color.
    for (i=pc; i<npix; i++)
    {
      if ((i%width) == 0)
        y = getInterlaceYPos(i, sw, sh, interlace) + sy; 

      if (y < height)
        setPixel(px, y*width+pc%sw, backColor);
    } // for
  }
  
}  // ImageBlock

protected static final int getInterlaceYPos(int seq, int w, int h, boolean interlace)
{
  int y;
  // Row number in stream order.
  int i = seq/w;
  
  if (!interlace)
    return i;
    
  // Interlaced rows arrive in four passes: every 8th row from 0, every 8th from 4, every 4th from
  // 2, then odd rows. r2s, r3s and r4s are the cumulative row counts before passes 2, 3 and 4.
  // With h=10 they are 2, 3 and 5, so stream rows 0-9 map to 0,8,4,2,6,1,3,5,7,9.
  int r4s = (h+1)>>1;
  int r3s = (h+3)>>2;
  int r2s = (h+7)>>3;

  if (i >= r4s)
  {
    y = ((i-r4s)<<1)+1;
  }
  else if (i >= r3s)
  {
    y = ((i-r3s)<<2)+2;
  }
  else if (i >= r2s)
  {
    y = ((i-r2s)<<3)+4;
  }
  else
  {
    y = (i<<3);
  }

  return y;
}


public static final void main(String[] args) throws IOException
{
}

} // GIFImageDecoder
