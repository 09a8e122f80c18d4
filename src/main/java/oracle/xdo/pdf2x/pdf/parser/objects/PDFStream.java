/*
 * Decodes stream bytes by applying each /Filter entry in turn with its /DecodeParms, undoing TIFF
 * or PNG predictors after Flate and LZW. The first unhandled filter stops the chain, so image data
 * comes back still compressed. A null result from any step ends the chain and is logged.
 */
package oracle.xdo.pdf2x.pdf.parser.objects;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.pdf.filter.InflateFilter;
import oracle.xdo.common.pdf.filter.LZWDecoder;
import oracle.xdo.pdf2x.common.filters.ASCII85Filter;

/**
 * Stream object: its dictionary entries plus the stream bytes as stored in the file (already
 * decrypted). getDecodedData runs the bytes through the /Filter chain; image filters such as
 * /DCTDecode end the chain and their data is returned still encoded.
 */
public class PDFStream extends PDFDictionary
{
  private byte[] mData;

  public PDFStream(PDFDictionary dict, byte[] data)
  {
    super(dict.mPDFFile);
    // The entry map is shared with the given dictionary rather than copied, so a change through
    // either object shows in both.
    mDict = dict.mDict;
    mObjNo = dict.mObjNo;
    mGenNo = dict.mGenNo;
    mType = PDFObject.TYPE_STREAM;
    mData = data;
  }

  /**
   * The stream bytes after the filters, or null when a filter fails.
   */
  public byte[] getDecodedData() throws IOException
  {
    PDFObject filter = get("/Filter", true);
    if (filter == null) return mData;
    PDFObject parms = get("/DecodeParms", true);
    byte[] data = mData;
    // /Filter may be one name or an array applied in order; an array of /DecodeParms is indexed
    // alongside it.
    int n = filter.isArray() ? ((PDFArray)filter).size() : 1;
    for (int i = 0; i < n && data != null; i++)
    {
      String name = filter.isArray()
        ? ((PDFArray)filter).elemetAt(i, true).toString() : filter.toString();
      PDFObject parm = parms;
      if (parms != null && parms.isArray())
        parm = ((PDFArray)parms).elemetAt(i, true);
      if (name.equals("/FlateDecode") || name.equals("/Fl"))
        data = predict(InflateFilter.inflate(data), parm);
      else if (name.equals("/LZWDecode") || name.equals("/LZW"))
      {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new LZWDecoder().decode(data, out);
        data = predict(out.toByteArray(), parm);
      }
      else if (name.equals("/ASCII85Decode") || name.equals("/A85"))
      {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ASCII85Filter.decode(data, out);
        data = out.toByteArray();
      }
      else if (name.equals("/ASCIIHexDecode") || name.equals("/AHx"))
        data = hexDecode(data);
      else if (name.equals("/RunLengthDecode") || name.equals("/RL"))
        data = runLengthDecode(data);
      else
        break; // image filters: the data is handed on encoded
    }
    if (data == null) Logger.log("Stream " + mObjNo + " " + mGenNo + " could not be decoded", 5);
    return data;
  }

  private static int intParm(PDFObject parm, String key, int def) throws IOException
  {
    if (parm == null || !parm.isDictionary()) return def;
    PDFObject v = parm.get(key, true);
    return (v != null && v.isNumber()) ? ((PDFNumber)v).getIntValue() : def;
  }

  /**
   * Undoes a TIFF (2) or PNG (10 and above) predictor from /DecodeParms.
   */
  private static byte[] predict(byte[] data, PDFObject parm) throws IOException
  {
    int predictor = intParm(parm, "/Predictor", 1);
    if (data == null || predictor < 2) return data;
    int colors = intParm(parm, "/Colors", 1);
    int bpc = intParm(parm, "/BitsPerComponent", 8);
    int columns = intParm(parm, "/Columns", 1);
    int bpp = Math.max(1, colors * bpc / 8);
    // With /Colors 3, /BitsPerComponent 8 and /Columns 100, bpp is 3 and a row is 300 bytes. bpp
    // is at least 1, so components narrower than a byte still step one byte back.
    int rowLen = (colors * bpc * columns + 7) / 8;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The TIFF case rewrites the given array in place, row by row, and leaves a trailing partial
    // row as it is.
    if (predictor == 2)
    {
      // TIFF: each byte adds the one bpp before it (8-bit components only)
      for (int r = 0; r + rowLen <= data.length; r += rowLen)
        for (int i = bpp; i < rowLen; i++)
          data[r + i] += data[r + i - bpp];
      return data;
    }
    byte[] prev = new byte[rowLen];
    // Each PNG row is one filter-type byte plus rowLen data bytes; a trailing partial row is
    // dropped.
    for (int p = 0; p + 1 + rowLen <= data.length; p += rowLen + 1)
    {
      int type = data[p];
      byte[] row = new byte[rowLen];
      System.arraycopy(data, p + 1, row, 0, rowLen);
      for (int i = 0; i < rowLen; i++)
      {
        // a is the byte bpp to the left, b the byte above, c the byte above-left; each is 0
        // outside the image, including above the first row.
        int a = i >= bpp ? row[i - bpp] & 0xff : 0;
        int b = prev[i] & 0xff;
        int c = i >= bpp ? prev[i - bpp] & 0xff : 0;
        int x = row[i] & 0xff;
        switch (type)
        {
          case 1: x += a; break;
          case 2: x += b; break;
          case 3: x += (a + b) / 2; break;
          case 4:
            // Paeth: the neighbour closest to a + b - c wins, with ties favouring a, then b.
            int pa = Math.abs(b - c), pb = Math.abs(a - c), pc = Math.abs(a + b - 2 * c);
            x += (pa <= pb && pa <= pc) ? a : (pb <= pc ? b : c);
            break;
        }
        // Type 0 and unknown types keep the byte, and the cast keeps the sum modulo 256.
        row[i] = (byte)x;
      }
      out.write(row, 0, rowLen);
      prev = row;
    }
    return out.toByteArray();
  }

  private static byte[] hexDecode(byte[] data)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int hi = -1;
    // Reading stops at the first '>' and skips any non-hex byte, such as white space.
    for (int i = 0; i < data.length && data[i] != '>'; i++)
    {
      int d = Character.digit((char)(data[i] & 0xff), 16);
      if (d < 0) continue;
      if (hi < 0) hi = d;
      else { out.write(hi << 4 | d); hi = -1; }
    }
    // An odd last digit is padded with 0, so "A>" gives 0xA0.
    if (hi >= 0) out.write(hi << 4);
    return out.toByteArray();
  }

  private static byte[] runLengthDecode(byte[] data)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int i = 0;
    while (i < data.length)
    {
      int len = data[i++] & 0xff;
      // 128 marks the end of data. Below 128, the next len + 1 bytes are copied; above it, the
      // next byte is repeated 257 - len times, so 254 gives 3 copies.
      if (len == 128) break;
      if (len < 128)
      {
        int n = Math.min(len + 1, data.length - i);
        out.write(data, i, n);
        i += n;
      }
      else if (i < data.length)
      {
        for (int k = 0; k < 257 - len; k++) out.write(data[i]);
        i++;
      }
    }
    return out.toByteArray();
  }

  public PDFObject clone()
  {
    PDFStream clone = new PDFStream((PDFDictionary)super.clone(), mData.clone());
    return clone;
  }
}
