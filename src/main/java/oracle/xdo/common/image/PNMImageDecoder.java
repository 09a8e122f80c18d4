/*
 * Decodes the six PNM variants, plain-text and binary bitmaps, graymaps and pixmaps, into
 * 0x00RRGGBB pixels held in the inherited getPixelObject() container and written through
 * setPixel(). decode() works in two passes: the header pass reads magic, width, height and, except
 * for bitmaps, the max value as whitespace-separated tokens, and the data pass picks a reader by
 * type. The base class flags let each pass run at most once, and the stream is closed after the
 * data pass.
 */
package oracle.xdo.common.image;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
   <p>This class is an PNM image decoder, which reads a file in PNM format
   (either bitmap, graymap or pixmap, binary encoded or not) and returns
   the pixels of the image as int values 0x00RRGGBB.</p>

 */

public class PNMImageDecoder extends ImageDecoder {
  /**
   * Each code equals the digit after 'P' in the magic, so decode() sets _type by subtracting '0'.
   */
  public static final int PNM_TYPE_TXT_BITMAP = 1;
  public static final int PNM_TYPE_TXT_GRAYMAP = 2;
  public static final int PNM_TYPE_TXT_PIXMAP = 3;
  public static final int PNM_TYPE_BIN_BITMAP = 4;
  public static final int PNM_TYPE_BIN_GRAYMAP = 5;
  public static final int PNM_TYPE_BIN_PIXMAP = 6;

  protected InputStream _is;
  protected int _type;
  protected int _maxColor;
  protected StringBuffer _buffer = new StringBuffer(32);
  protected Object _px;

  public PNMImageDecoder (InputStream is) {
    _is = new BufferedInputStream(is, 16 * 1024);
  }

  private final static boolean isSeparator (int i) {
    return (i == '\n' || i == ' ' || i == 0x0d || i == 9);
  }

  /**
   * Returns the next token rather than a line: '#' starts a comment that only CR or LF ends,
   * leading separators are skipped, and end of stream returns whatever was collected, possibly an
   * empty string.
   */
  protected String readLine () throws IOException {
    int i;
    boolean ignore = false;

    _buffer.setLength(0);
    while (true) {
      i = _is.read();

      //End of stream also ends the token
      if (i == -1) return _buffer.toString();
      else if (isSeparator(i)) {
        if (ignore && i != '\n' && i != 0x0d) continue;
        ignore = false;
        if (_buffer.length() > 0) return _buffer.toString();
      }
      else if (i == '#') { ignore = true; continue; }
      else if (!ignore) _buffer.append((char)i);
    }
  }

  /**
   * Works like readLine() but folds digits straight into a value; other characters mark a token as
   * found without adding to it, so "1a2" yields 12 and "255" builds 2, 25, 255. End of stream
   * returns the running total, 0 if nothing was read.
   */
  protected int readInt () throws IOException {
    int i, total = 0;
    boolean ignore = false;
    boolean found = false;

    while (true) {
      i = _is.read();

      //End of stream also ends the token
      if (i == -1) return total;
      else if (isSeparator(i)) {
        if (ignore && i != '\n' && i != 0x0d) continue;
        ignore = false;
        if (found) return total;
      }
      else if (i == '#') { ignore = true; continue; }
      else if (!ignore) {
        found = true;
        if ((i >= '0') && (i <= '9')) total = (total * 10) + (i - '0');
      }
    }
  }

  @Override
  public Object decode (int dectype, boolean decodeHeader, boolean decodeData) throws IOException {
    if (decodeHeader && !_headerDecoded) {
      String type;
      boolean foundHeader = true;

      //Read the PNM header
      type = readLine();

      //Compare the PNM header
      if (type.length() != 2) { foundHeader = false; }
      else {
        if (type.charAt(0) != 'P') { foundHeader = false; }
        else {
          if ((type.charAt(1) < '1') || (type.charAt(1) > '6')) foundHeader = false;
        }
      }

      if (!foundHeader) throw new IOException("Invalid PNM file due to invalid header: " + type);

      _type = type.charAt(1) - '0';

      // A missing or non-numeric token makes parseInt throw, which is rethrown as IOException with
      // the same message.
      try {
	//Read image information
	_width = Integer.parseInt(readLine());
	_height = Integer.parseInt(readLine());

	// Bitmaps, types 1 and 4, carry no max value token.
	if ((_type == 2) || (_type == 5) || (_type == 3) || (_type == 6)) {
	  _maxColor = Integer.parseInt(readLine());
	}
      }
      catch (Exception e) { throw new IOException(e.getMessage()); }

      _headerDecoded = true;
    }

    if (decodeData && !_dataDecoded) {
      _px = getPixelObject(dectype, _width, _height);

      //Read image data
      switch (_type) {
      case PNM_TYPE_TXT_BITMAP: readBitmapFromText(); break;
      case PNM_TYPE_TXT_GRAYMAP: readGraymapFromText(); break;
      case PNM_TYPE_TXT_PIXMAP: readPixmapFromText(); break;
      case PNM_TYPE_BIN_BITMAP: readBitmapFromBinary(); break;
      case PNM_TYPE_BIN_GRAYMAP: readGraymapFromBinary(); break;
      case PNM_TYPE_BIN_PIXMAP: readPixmapFromBinary(); break;
      }

      _dataDecoded = true;
      _is.close();
    }

    return _px;
  }

  protected void readBitmapFromText () throws IOException {
    int i, t;

    t = _height * _width;

    for (i = 0; i < t; i++) {
      //Bitmap file have a reversed color where 0 means white and 1 means black
      setPixel(_px, i, (readInt() > 0) ? 0x00 : 0x00ffffff);
    }
  }

  /**
   * Eight pixels per byte, most significant bit first, and every row starts on a new byte: with
   * width 10 a row reads two bytes and drops the last six bits.
   */
  protected void readBitmapFromBinary () throws IOException {
    int mask[] = new int[] { 0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01 };
    int i = 0, j = 0, k = 0, l = 0, c = 0;

    for (l = 0; l < _height; l++) {
      k = 0;
      j = 0;
      do {
        if (j == 0) c = _is.read();
  
        //Bitmap file have a reversed color where 0 means white and 1 means black
        setPixel(_px, i++, ((c & mask[j++]) > 0) ? 0x00 : 0x00ffffff);
        k++;
        // After the eighth bit j wraps from 8 to 0, so the next pass reads a fresh byte.
        j &= 7;
      } while (k < _width);
    }
  }

  protected void readGraymapFromText () throws IOException {
    int i, t, c;

    t = _height * _width;

    if (_maxColor == 0xff) {
      for (i = 0; i < t; i++) {
        c = readInt();
        // Gray is copied into all three channels, so 0x80 becomes 0x808080.
        setPixel(_px, i, c | (c << 8) | (c << 16));
      }
    } else {
      // Samples are rescaled to 0..255 by dividing by max/255: with max 15, sample 15 gives 255
      // and sample 7 gives 119.
      float ratio = (float)_maxColor / 255;

      for (i = 0; i < t; i++) {
        c = Math.round((float)readInt() / ratio);
        setPixel(_px, i, c | (c << 8) | (c << 16));
      }
    }
  }

  protected void readGraymapFromBinary () throws IOException {
    int i, t, c;

    t = _height * _width;

    // Binary samples here are one byte each, so max values above 255, which call for two-byte
    // samples, are rejected.
    if (_maxColor > 0xff) throw new IOException("Invalid PGM file, binary encoded with color value greater than 255: " + _maxColor);

    if (_maxColor == 0xff) {
      for (i = 0; i < t; i++) {
        c = _is.read();
        setPixel(_px, i, c | (c << 8) | (c << 16));
      }
    } else {
      float ratio = (float)_maxColor / 255;

      for (i = 0; i < t; i++) {
        c = Math.round((float)_is.read() / ratio);
        setPixel(_px, i, c | (c << 8) | (c << 16));
      }
    }
  }

  protected void readPixmapFromText () throws IOException {
    int i, b, g, r, t;

    t = _height * _width;

    if (_maxColor == 0xff) {
      for (i = 0; i < t; i++) {
        r = readInt();
        g = readInt();
        b = readInt();

        // Packs as 0x00RRGGBB, so r 255, g 128, b 0 gives 0xFF8000.
        setPixel(_px, i, b | (g << 8) | (r << 16));
      }
    } else {
      float ratio = (float)_maxColor / 255;

      for (i = 0; i < t; i++) {
        r = Math.round((float)readInt() / ratio);
        g = Math.round((float)readInt() / ratio);
        b = Math.round((float)readInt() / ratio);

        setPixel(_px, i, b | (g << 8) | (r << 16));
      }
    }
  }

  protected void readPixmapFromBinary () throws IOException {
    int i, b, g, r, t;

    t = _height * _width;

    if (_maxColor > 0xff) throw new IOException("Invalid PPM file, binary encoded with color value greater than 255: " + _maxColor);

    // Three bytes per pixel in R, G, B order, scaled the same way as the text readers when max is
    // not 255.
    if (_maxColor == 0xff) {
      for (i = 0; i < t; i++) {
        r = _is.read();
        g = _is.read();
        b = _is.read();

        setPixel(_px, i, b | (g << 8) | (r << 16));
      }
    } else {
      float ratio = (float)_maxColor / 255;

      for (i = 0; i < t; i++) {
        r = Math.round((float)_is.read() / ratio);
        g = Math.round((float)_is.read() / ratio);
        b = Math.round((float)_is.read() / ratio);

        setPixel(_px, i, b | (g << 8) | (r << 16));
      }
    }
  }

  public final static void main (String args[]) throws Exception {
  }
}
