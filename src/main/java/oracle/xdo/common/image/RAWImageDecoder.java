/*
 * Reads an image stored as a fixed signature, a big-endian width and height, a band count and
 * three more header bytes, followed by a zlib stream holding width × height × bands pixel bytes
 * and then an optional list of colors. decode() ignores its arguments and runs readIHDR() before
 * readIDAT(), because the compressed data starts right after the header. The pixel bytes are
 * returned as read, and any color list goes into the inherited _transColors.
 */
package oracle.xdo.common.image;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
   <p>This class is a RAW image decoder. It reads a signature, a header with
   width, height and number of bands, then the deflate-compressed pixel bytes,
   and returns them as a byte array.</p>
 */

public class RAWImageDecoder extends ImageDecoder {
  protected PushbackInputStream _pushback;
  protected DataInputStream _RAWStream;
  protected ByteArrayOutputStream _bufferOutputStream;                                                                                                                                                                                           
  protected final static byte[] RAW_MAGIC = {75, 69, 78, 78, 69, 84, 72, 32, 70, 79, 78, 71};
  protected Object _data;
  protected int _numOutBands;

  /**
   * Creates an RAWImageDecoder to read from is
   * @param is The input stream used to read a RAW image
   */
  public RAWImageDecoder (InputStream is) {
    _pushback = new PushbackInputStream(is,16);
    _RAWStream = new DataInputStream(_pushback);
    _bufferOutputStream = new ByteArrayOutputStream(10*1024);
  }

  /**
   * The decode process
   */
  @Override
  protected Object decode (int dectype, boolean decodeHeader, boolean decodeData) throws IOException {
    byte[] p = null;

    //Read the header, then the pixel data
    readIHDR();
    p = readIDAT();
    
    return p;
  }

  private void readIHDR () throws IOException {

    checkSignature(_RAWStream);

    _width = _RAWStream.readInt();
    _height = _RAWStream.readInt();

    // readByte is signed, so a band count byte above 127 comes out negative and is rejected below.
    _numOutBands = _RAWStream.readByte();

    // Multiplying as long catches sizes that overflow int, such as 50000 × 50000 = 2,500,000,000,
    // before readIDAT() allocates the pixel array.
    long pixelCount = (long)_width * _height;
    if (_width < 0 || _height < 0 || _numOutBands < 0
        || pixelCount > Integer.MAX_VALUE
        || pixelCount * _numOutBands > Integer.MAX_VALUE) {
      throw new IOException("Invalid RAW image size: " + _width + "x" + _height + "x" + _numOutBands);
    }

    // Read only to step past them; their values are not kept.
    _RAWStream.readByte(); //bitDepth
    _RAWStream.readByte(); //compMeth
    _RAWStream.readByte(); //compType
  }

  //Only support for 8 multiple bitDepth
  private int byte2int_n2m(byte[] src,int[] dest,int n){
    int v = 0, k = 0;
    for(int i = 0; i < src.length;){
      v = 0;
      for(int j = 0; j < n && i < src.length;j++,i++){
        v |= (src[i] & 0xff) << (((i - j) << 3));
      }
      if(dest != null) dest[k++] = v;
      if(n <= 4) return v;
    }
    return v;
  }

  private byte[] readIDAT () throws IOException {
    InflaterInputStream in = new InflaterInputStream(_RAWStream, new Inflater(), 10*1024);
    byte p[] = new byte[_width * _height * _numOutBands];
    int read = 0;
    // An inflater read may return fewer bytes than asked, so this loops until the array is full
    // and treats an early end as an error.
    while(read < p.length){
      int count = in.read(p, read, p.length - read);
      if (count < 0) throw new EOFException("Unexpected end of RAW image data");
      read += count;
    }
    byte[] t = new byte[4];
    in.read(t,0,4);
    int n = byte2int_n2m(t,null,4);
    // A positive count means that many colors follow, each stored as bands bytes.
    if(n > 0){
      if ((long)n * _numOutBands > Integer.MAX_VALUE) {
        throw new IOException("Invalid RAW color count: " + n);
      }
      t = new byte[n * _numOutBands];
      read = in.read(t,0,n * _numOutBands);
      int[] colors = new int[n];
      int bands = _numOutBands;
      for(int i = 0; i < n; i++){
        colors[i] = 0;
        for(int j = 0; j < bands; j++){
          // Bytes of one color are big-endian, first byte highest: with 3 bands, FF 00 80 gives
          // 0xFF0080.
          colors[i] |= (t[bands * i + j] & 0xff) << (((bands - j - 1) << 3));
        }
      }
      _transColors = colors;
    }
    return p;
  }

  /**
   * Compares the leading bytes with RAW_MAGIC and returns false at the first difference; readFully
   * throws EOFException when the stream is shorter than the signature.
   */
  protected final static boolean checkSignature (DataInputStream dis) throws IOException {
    byte[] realMagic = new byte[RAW_MAGIC.length];
    dis.readFully(realMagic);
    for (int i = 0; i < realMagic.length; i++) {
      if (realMagic[i] != RAW_MAGIC[i]) return false;
    }
    return true;
  }

  public final static void main (String[] args) throws IOException {
  }
}
