package oracle.xdo.common.pdf.filter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * LZW encoder, the counterpart of LZWDecoder: codes of 9 to 12 bits, most significant bit first,
 * 256 clears the table and 257 ends the data, with the early code-width change of the PDF
 * LZWDecode filter.
 */
public class LZWEncoder {
  private OutputStream mOut;
  private int mBitBuf = 0;
  private int mBitCnt = 0;

  public LZWEncoder(OutputStream out) {
    mOut = out;
  }

  private void put(int code, int bits) throws IOException {
    // Bits are added at the low end and bytes taken from the top, most significant first.
    mBitBuf = (mBitBuf << bits) | code;
    mBitCnt += bits;
    while (mBitCnt >= 8) {
      mOut.write((mBitBuf >> (mBitCnt - 8)) & 0xff);
      mBitCnt -= 8;
    }
    // Only unsent bits are kept, fewer than 8, so the buffer never grows past 19 bits.
    mBitBuf &= (1 << mBitCnt) - 1;
  }

  public void encode(byte[] data) throws IOException {
    HashMap<Integer, Integer> table = new HashMap<Integer, Integer>();
    // Codes 0-255 are bytes, 256 clears the table and 257 ends the data; new strings start at 258.
    int next = 258, bits = 9;
    put(256, bits);
    int w = -1;
    for (int i = 0; i < data.length; i++) {
      int c = data[i] & 0xff;
      if (w < 0) {
        w = c;
        continue;
      }
      // The key is the prefix code shifted by 8 plus the next byte; it fits an int because codes
      // stay below 4096.
      Integer code = table.get((w << 8) | c);
      if (code != null) {
        w = code;
        continue;
      }
      put(w, bits);
      table.put((w << 8) | c, next++);
      // Early change: after code 511 is assigned, next is 512 and codes widen to 10 bits; at 12
      // bits the table is cleared instead.
      if (next + 1 > (1 << bits)) {
        if (bits == 12) {
          put(256, bits);
          table.clear();
          next = 258;
          bits = 9;
        } else {
          bits++;
        }
      }
      w = c;
    }
    // Empty data gives only the clear and end codes.
    if (w >= 0) put(w, bits);
    put(257, bits);
    // Zero bits pad out the last byte.
    if (mBitCnt > 0) put(0, 8 - mBitCnt);
    mOut.flush();
  }
}
