package oracle.xdo.common.image;

import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
   <p>This class is an PNG Image encoder that writes a PNG file of an image, given either
   as an AWT Image or as an array of RGB pixels.</p>

 */

public class PNGImageEncoder {
  //Constants for color type, compression method, filter method
  //and interlace method.

  //Colortype values
  private static final int COLOR_GRAY = 0;
  private static final int COLOR_RGB = 2;
  private static final int COLOR_PALETTE = 3;
  private static final int COLOR_GRAY_ALPHA = 4;
  private static final int COLOR_RGB_ALPHA = 6;

  //Compression methods
  private static final int COMPRESSION_DEFLATE = 0;

  //Filterby row values
  private static final int FILTER_ADAPTIVE = 0;

  //Interlace method values
  private static final int INTERLACE_NONE = 0;
  private static final int INTERLACE_ADAM7 = 1;

  //Row filter values
  private static final int ROW_FILTER_NONE = 0;
  private static final int ROW_FILTER_SUB = 1;
  private static final int ROW_FILTER_UP = 2;
  private static final int ROW_FILTER_AVERAGE = 3;
  private static final int ROW_FILTER_PAETH = 4;

  //Output data stream
  private DataOutputStream _dos = null;

  //Image (from AWT) and to manage encoding state
  private Image _image = null;
  private int[] _rgb;
  private boolean _encodeImage;

  //Compression
  private Deflater _deflater;
  
  //Image attributes
  private int _width = 0;
  private int _height = 0;
  private int _bitDepth = 0;
  private int _colorType = 0;
  private int _numOutBands = 0;

  /**
     Creates an PNGImageEncoder to write to output using the maximum compression level.

     @param output The output stream used to write the encoded image
     */
  public PNGImageEncoder (OutputStream output) {
    // 9 is the highest Deflater level.
    this(output, 9);
  }

  /**
     Creates an PNGImageEncoder to write to output using the compression level.
     The compression level can be integer between 0 (no compression) to 9 (maximum compression).

     @param output The output stream used to write the encoded image
     @param level The compression level between 0 and 9
     */
  public PNGImageEncoder (OutputStream output, int level) {
    this(output, new Deflater(level));
  }

  public PNGImageEncoder (OutputStream output, Deflater deflater) {
    //Init output write
    _dos = new DataOutputStream(output);
    _deflater = deflater;
  }

  /**
     Encode an array of int object that represents an image.
     Each int holds one pixel as 0x00RRGGBB, row after row.

     @param rgb The array of pixel to encode
     @param width Width of the image
     @param height Height of the image
     */
  public void encode (int[] rgb, int width, int height) throws IOException {
    //Init rgb
    _rgb = rgb;
    _width = width;
    _height = height;

    //Encode
    encode(false);
  }

  /**
     Encode an AWT image

     @param im The image to encode
     */
  public void encode (Image im) throws IOException {
    //Init the image
    _image = im;
    _width = _image.getWidth(null);
    _height = _image.getHeight(null);

    //Encode
    encode(true);
  }

  /**
     Do the real encoding here
    */
  protected void encode (boolean encodeImage) throws IOException {
    _encodeImage = encodeImage;

    //Set color type
    _colorType = COLOR_RGB;
    _bitDepth = 8;
    _numOutBands = 3;

    //Write the stream
    writeMagic();
    writeIHDR();
    writeIDAT();
    writeIEND();
    _dos.flush();
    // Also closes the caller's stream, so one encoder writes one image.
    _dos.close();
  }

  private void writeMagic () throws IOException {
    _dos.write(PNG_MAGIC);
  }

  private void writeIHDR () throws IOException {
    ChunkStream cs = null;
    try {
      cs = new ChunkStream("IHDR");
      cs.writeInt(_width);
      cs.writeInt(_height);
      cs.writeByte(_bitDepth);
      cs.writeByte(_colorType);
      cs.writeByte(COMPRESSION_DEFLATE);
      cs.writeByte(FILTER_ADAPTIVE);
      cs.writeByte(INTERLACE_NONE);
      cs.writeToStream(_dos);
    } catch (IOException e) {
      throw e;
    } finally {
      // Close errors are ignored so they cannot replace an exception thrown by the writes.
      try { if (cs != null) cs.close(); } catch (Exception e) {} finally {cs = null;}
    }
  }

  private void writeIDAT () throws IOException {
    ChunkStream cs = null;
    DeflaterOutputStream dfs = null;
    try {
      cs = new ChunkStream("IDAT");
      dfs = new DeflaterOutputStream(cs, _deflater, 16 * 1024);

      int[] pixels = new int[_width];
      int samplesPerByte = 8 / _bitDepth;
      int extraSamples = 0;
      // Three bytes per pixel, e.g. width 100 gives 300 bytes, plus the filter byte written before
      // each row.
      int scanlineBytes = _width * _numOutBands;
      byte[] scanline = new byte[scanlineBytes];

      for (int row = 0; row < _height; row++) {
        getScanline(row, pixels, scanline);
        // Every row is tagged as filter type Sub. getScanline must therefore store each byte as
        // its difference from the same channel of the pixel to its left.
        dfs.write(ROW_FILTER_SUB);
        dfs.write(scanline);
      }
      // finish() pushes the remaining compressed bytes into the chunk buffer before the whole
      // buffer is written as one IDAT.
      dfs.finish();
      cs.writeToStream(_dos);
    } catch (IOException e) {
      throw e;
    } finally {
      try { if (cs != null) cs.close(); if (dfs != null) dfs.close(); } catch (Exception e) {} finally {cs = null; dfs = null;}
    }
  }

  private void writeIEND () throws IOException {
    ChunkStream cs =  null;
    try {
      cs = new ChunkStream("IEND");
      cs.writeToStream(_dos);
    } catch (IOException e) {
      throw e;
    } finally {
      try { if (cs != null) cs.close(); } catch (Exception e) {} finally {cs = null;}
    }
  }

  private void getScanline (int y, int[] samples, byte[] scanline) {
    int scanPos = 0;
    int i, b = 0, g = 0, r = 0;
    int mask = 0xff;
    int b0 = 0, g0 = 0, r0 = 0;

    if (_encodeImage) {
      try {
        // Grabs one row into samples. Exceptions are swallowed, so if a grab fails, samples keeps
        // its previous contents.
        PixelGrabber pg = new PixelGrabber(_image, 0, y, _width, 1, samples, 0, _width);
        pg.grabPixels();
      } catch (Exception ex) {}

      for (i = 0; i < samples.length; i++) {
        r = (samples[i] >> 16) & mask;
        g = (samples[i] >> 8) & mask;
        b = samples[i] & mask;
      
        // The first pixel subtracts 0 because Sub treats bytes left of the row as zero. The cast
        // wraps modulo 256, e.g. 10 - 250 = -240 is stored as 16.
        scanline[scanPos++] = (byte)(r - r0);
        scanline[scanPos++] = (byte)(g - g0);
        scanline[scanPos++] = (byte)(b - b0);
      
        r0 = r;
        g0 = g;
        b0 = b;
      }
    } else {
      // Row y starts at index y * width in the packed array. The masks drop the top byte.
      for (i = y * _width; i < (y * _width) + _width; i++) {
        r = (_rgb[i] >> 16) & mask;
        g = (_rgb[i] >> 8) & mask;
        b = _rgb[i] & mask;

        scanline[scanPos++] = (byte)(r - r0);
        scanline[scanPos++] = (byte)(g - g0);
        scanline[scanPos++] = (byte)(b - b0);

        r0 = r;
        g0 = g;
        b0 = b;
      }
    }

  }

  private static final boolean DEBUG = false;
  
  //Magic number for a PNG file
  private static final byte[] PNG_MAGIC = {(byte)'\211', (byte)'P', (byte)'N', (byte)'G', '\r', '\n', '\032', '\n'};

  /**
   * Buffers a chunk body in memory so its length can be written before it and its CRC after it.
   */
  static class ChunkStream extends DataOutputStream implements DataOutput {
    private byte[] type = null;
    private ByteArrayOutputStream baos = null;

    public ChunkStream (String type) throws IOException {
      super(new ByteArrayOutputStream());

      if (type.length() != 4) 
        throw new IOException("improper length of chunk type, should be 4, but it was " + type.length());

      for (int i = 0; i < 4; i++) {
        // Each of the four type bytes must lie in 65..122.
        if (((byte)type.charAt(i) < 65) || ((byte)type.charAt(i) > 122)) {
          throw new IOException("Chunk type contains non-letter");
        }
      }

      // The third type byte must be upper case (65..90), as PNG requires for that position.
      if (((byte)type.charAt(2) < 65) || ((byte)type.charAt(2) > 90)) {
        throw new IOException("Chunk type contains illegal reserved value");
      }

      baos = (ByteArrayOutputStream)out;
      this.type = new byte[4];
      this.type[0] = (byte)type.charAt(0);
      this.type[1] = (byte)type.charAt(1);
      this.type[2] = (byte)type.charAt(2);
      this.type[3] = (byte)type.charAt(3);
    }

    public void writeToStream (DataOutputStream output) throws IOException {
      int len, crc;
      byte[] data;

      flush();
      baos.flush();
      data = baos.toByteArray();
      len = data.length;
      output.writeInt(len);
      output.write(this.type);
      output.write(data, 0, len);

      // The CRC covers type and data but not the length. It starts at all ones and is inverted at
      // the end, as PNG requires.
      crc = 0xffffffff;
      crc = CRC32.updateCRC(crc, this.type, 0, 4);
      crc = CRC32.updateCRC(crc, data, 0, len);
      output.writeInt(~crc);
    }
  };

  /**
   * Table-driven CRC-32 using the reflected polynomial 0xEDB88320, as PNG and zlib use.
   */
  static class CRC32 {
    private static int[] crcTable = new int[256];
    static {
      for (int i = 0; i != 256; ++i) {
        crcTable[i] = i;
        for (int j = 0; j < 8; ++j) {
          if ((crcTable[i] & 1) == 0) {
            crcTable[i] = (crcTable[i] >>> 1);
          } else {
            crcTable[i] = 0xedb88320 ^ (crcTable[i] >>> 1);
          }
        }
      }
    }

    public static int updateCRC (int crc, byte buf[], int off, int len) {
      for (int i = off; i < off + len; ++i) {
        // buf[i] is sign-extended, so & 0xff keeps the table index within 0..255.
        crc = crcTable[(crc ^ buf[i]) & 0xff] ^ (crc >>> 8);
      }
      return crc;
    }
  };
};
