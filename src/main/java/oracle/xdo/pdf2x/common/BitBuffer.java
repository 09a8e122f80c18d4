/*
 * Reads unsigned bit fields from a byte array, most significant bit first, keeping the byte index
 * and bit position between calls. nextByte realigns to a byte boundary, and getMax gives the
 * largest value a field of a given width holds.
 */
package oracle.xdo.pdf2x.common;

public class BitBuffer {
  private byte[]    mBuf;
  private int       mByteIdx        = 0;
  private int       mBitOffset      = 7;   // bit offset in current byte
  private int       mCurByte;
  
  public BitBuffer(byte[] buf) {
    // The array must be non-empty, since byte 0 is loaded at once.
    mBuf = buf;
    mCurByte = (mBuf[mByteIdx] & 0x000000ff);   
  }
  
  /**
   * For example, with a first byte of 0xB4 (10110100), getBit(3) returns 5 and leaves the bit
   * offset at 4.
   */
  public int getBit(int numBits) {
    if (mByteIdx >= mBuf.length)
      return -1;
    
    if (numBits > 32)
      return -1;
    
    int result = 0;
    
    for (int i = 0; i < numBits; i++) {
      if ((mCurByte & (1 << mBitOffset--)) > 0) {
        result |= (1 << (numBits - 1 - i));
      }
      
      if (mBitOffset < 0) {
        // If the data runs out mid-field, the bits read so far are returned in their high
        // positions, without shifting them down.
        if (++mByteIdx >= mBuf.length)
          return result;
        
        mCurByte = ((int)mBuf[mByteIdx]) & 0x000000ff;
        mBitOffset = 7;
      }
    }
    
    return result;
  }
  
  public void nextByte() {
    // Drops the unread bits of a partly read byte, and does nothing when already at bit 7.
    if (mBitOffset < 7) {
      mBitOffset = 7;
      if (++mByteIdx < mBuf.length)
        mCurByte = ((int)mBuf[mByteIdx]) & 0x000000ff;
    }
  }
  /**
   * Sets the low bits, so 3 gives 7, while zero or a negative width gives 0.
   */
  public static int getMax(int bits) {
    int result = 0;
    
    for (int i = bits - 1; i >= 0; i--) {
      result |= (1 << i);
    }
    
    return result;
  }

}
