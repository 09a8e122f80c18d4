/*
 * Decodes LZW data through a table of byte strings: codes 0 to 255 are single bytes, 256 clears
 * the table, 257 ends data, and new entries start at 258 as code width grows from 9 to 12 bits.
 * decode converts a whole array into an OutputStream. init followed by repeated update calls pulls
 * bytes from an InputStream, keeping a partly delivered string in mCurCode, mStrPtr and mStrLen.
 * Both paths share the table and bit buffer.
 */
package oracle.xdo.common.pdf.filter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.xdo.XDORuntimeException;

/**
 * LZW decoder.
 */
public class LZWDecoder {
  public LZWDecoder() { }

  private static final int END_CODE = 257;

  /**
   * Rows start at 20 bytes; addStrToTbl replaces a row with a larger one when a string outgrows
   * it.
   */
  protected byte[][] mStrTbl = new byte[8192][20];
  protected int[] mStrLenTbl = new int[8192];
  protected byte[] mData = null;
  protected OutputStream mOut;
  protected int mTblIdx;
  protected int mBitsToGet = 9;
  protected int mBytePtr;
  protected int mNData = 0;
  protected int mNBits = 0;

  protected InputStream mInput = null;

  protected int mStrPtr = 0;
  protected int mStrLen = 0;

  protected int mCurCode = 0;
  protected byte[] mOneByte = new byte[1];
  protected boolean mClosed = false;

  public void init(InputStream is) {
    initStrTbl();
    mNData = 0;
    mNBits = 0;
    mInput = is;
  }

  public void initStrTbl() {
    for (int i = 0; i < 256; i++) {
      mStrTbl[i][0] = (byte) i;
      mStrLenTbl[i] = 1;
    }
    reset();
  }

  /**
   * Serves the next byte of a pending string first; otherwise it decodes one byte through the
   * array form.
   */
  public int update() {
    if (mClosed)
      return -1;
    if (mStrPtr < mStrLen)
      return mStrTbl[mCurCode][mStrPtr++] & 0xff;
    int i = update(mOneByte, 0, 1);
    if (i == 0 && mClosed)
      return -1;
    return mOneByte[0] & 0xff;
  }

  protected int mCode;
  protected int mOldCode = 0;
  protected int mBufLimit = 0;
  protected int mBufLen = 0;

  public int update(byte[] buffer, int start, int len) {
    if (mClosed)
      return -1;
    int i = 0;
    mBufLen = len;
    mBufLimit = start + len;
    // Bytes left over from the previous call's last string go out first; if they fill the request,
    // no input is read.
    if (mStrPtr < mStrLen) {
      if (mBufLen <= (mStrLen - mStrPtr)) {
        System.arraycopy(mStrTbl[mCurCode], mStrPtr, buffer, start, mBufLen);
        mStrPtr += mBufLen;
        return mBufLen;
      } else {
        i = mStrLen - mStrPtr;
        System.arraycopy(mStrTbl[mCurCode], mStrPtr, buffer, start, i);
        mStrPtr = mStrLen;
      }
    }

    for (i += start; i < mBufLimit;) {
      mCode = getNextCodeFromStream();
      if (mCode == END_CODE)
        break;
      if ( mCode != 256 ) {
        // A known code is output, then the previous string plus its first byte is added. Otherwise
        // the code names the entry about to be made, so it is added first and then output.
        // mOldCode takes the received code before mCode is reused as an index.
        if (mCode < mTblIdx) {
          i = copyBytes(mCode, buffer, i);
          addStrToTbl(mOldCode, mStrTbl[mCode][0]);
          mOldCode = mCode;
        } else {
          addStrToTbl(mOldCode, mStrTbl[mOldCode][0]);
          mOldCode = mCode;
          mCode = mTblIdx - 1;
          i = copyBytes(mCode, buffer, i);
        }
      } else {
        reset();
        mCode = getNextCodeFromStream();
        if (mCode == END_CODE)
          break;
        i = copyBytes(mCode, buffer, i);
        mOldCode = mCode;
      }
    }
    if (mCode == END_CODE)
      mClosed = true;
    return i - start;
  }

  private int copyBytes(int srcIdx, byte[] dest, int di) {
    mCurCode = srcIdx;
    byte[] src = mStrTbl[srcIdx];
    mStrLen = mStrLenTbl[srcIdx];
    // When the string does not fit, mStrPtr records how much was copied, so the next call resumes
    // there.
    if (di + mStrLen <= mBufLimit) {
      System.arraycopy(src, 0, dest, di, mStrLen);
      mStrPtr = mStrLen;
      return di + mStrLen;
    } else {
      mStrPtr = mBufLimit - di;
      System.arraycopy(src, 0, dest, di, mStrPtr);
      return mBufLimit;
    }
  }

  /**
   * Decode LZWed data into uncompData.
   */
  public void decode(byte[] data, OutputStream uncompData) {
    // Input whose first two bytes are 0 and 1 is rejected.
    if (data[0] == 0 && data[1] == 1) {
      throw new XDORuntimeException("LZW flavour not supported.");
    }

    initStrTbl();
    mData = data;
    mOut = uncompData;
    mBytePtr = mNData = mNBits = 0;

    int oldCode = 0;
    for (;;) {
      int code = getNextCode();
      if (code == END_CODE)
        break;
      if ( code != 256 ) {
        if (code < mTblIdx) {
          write(code);
          addStrToTbl(oldCode, mStrTbl[code][0]);
          oldCode = code;
        } else {
          addStrToTbl(oldCode, mStrTbl[oldCode][0]);
          write(mTblIdx - 1);
          oldCode = code;
        }
      } else {
        // clear
        reset();
        code = getNextCode();
        if (code == END_CODE)
          break;
        write(code);
        oldCode = code;
      }
    }
  }

  private void reset() {
    mTblIdx = 258;
    mBitsToGet = 9;
  }

  private void addStrToTbl(int strIdx, byte newStr) {
    // Once 8192 entries exist, new codes add nothing and the width stays at 12 bits.
    if (mTblIdx >= mStrTbl.length || mTblIdx >= mStrLenTbl.length)
      return;
    int l = mStrLenTbl[strIdx];
    byte[] oldStr = mStrTbl[strIdx];
    int l0 = oldStr.length;
    // The whole l0-byte source row is copied and byte l is set, so a full row is doubled, and a
    // source longer than 20 bytes gets a row its own size, since reused slots may hold only 20.
    if (l >= l0) {
      mStrTbl[mTblIdx] = new byte[l0 * 2];
    } else if (l0 > 20) {
      mStrTbl[mTblIdx] = new byte[l0];
    }

    byte[] curStr = mStrTbl[mTblIdx];
    System.arraycopy(oldStr, 0, curStr, 0, l0);
    curStr[l] = newStr;
    mStrLenTbl[mTblIdx] = l + 1;
    mTblIdx++;

    // Width grows one entry early: after entry 510 is added, the next code read is 10 bits.
    if (mTblIdx == 511) {
      mBitsToGet = 10;
    } else if (mTblIdx == 1023) {
      mBitsToGet = 11;
    } else if (mTblIdx == 2047) {
      mBitsToGet = 12;
    }
  }

  public int getNextCode() {
    try {
      // With 9 bits wanted and none buffered, two bytes are read, the top 9 of 16 bits form the
      // code, and 7 stay buffered. Running past the data returns 257, so truncated input ends
      // decoding.
      mNData = (mNData << 8) | (mData[mBytePtr++] & 0xff);
      mNBits += 8;
      if (mNBits < mBitsToGet) {
        mNData = (mNData << 8) | (mData[mBytePtr++] & 0xff);
        mNBits += 8;
      }
      int code = (mNData >> (mNBits - mBitsToGet))
                 & MAP_TABLE[mBitsToGet - 9];
      mNBits -= mBitsToGet;
      return code;
    } catch (ArrayIndexOutOfBoundsException e) {
      return 257;
    }
  }

  private int getNextCodeFromStream() {
    try {
      int next = mInput.read();
      if (next == -1) // end of stream without EOD marker
        return END_CODE;
      mNData = (mNData << 8) | next;
      mNBits += 8;
      if (mNBits < mBitsToGet) {
        next = mInput.read();
        if (next == -1)
          return END_CODE;
        mNData = (mNData << 8) | next;
        mNBits += 8;
      }
      int code = (mNData >> (mNBits - mBitsToGet))
                 & MAP_TABLE[mBitsToGet - 9];
      mNBits -= mBitsToGet;
      return code;
    } catch (IOException e) {
      throw new XDORuntimeException(e);
    }
  }

  private void write(int idx) {
    try {
      mOut.write(mStrTbl[idx], 0, mStrLenTbl[idx]);
    } catch (IOException e) {
      throw new XDORuntimeException(e);
    }
  }

  private static final int[] MAP_TABLE = {511, 1023, 2047, 4095
  };
}
