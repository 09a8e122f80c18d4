package oracle.xdo.common.font;

/**
 * Holds the sections of a PostScript Type 1 Font (PFB File).
 *
 * The PFB file is divided into three or more sections.
 *
 * Section 1 contains ASCII text, should be a header comment such as
 * %!PS-AdobeFont-1.0: Times New Roman 002.001
 *
 * Section 2 contains binary, which is the actual font data in a proprietary
 * binary format.
 *
 * Section 3 is ASCII text, which should start with the string
 * "0000000000000".
 * 
 */
public class PFBFontData {
  public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/common/font/PFBFontData.java,v 1.4 2007/08/08 21:45:55 devuser Exp $";
  /**
   * Each segment header in a PC PFB file begins with this byte, 0x80.
   */
  public final static int MAGIC_PC = 128;
  public final static int MAGIC_MAC = 0;

  // PC, Mac or Raw PFB ?
  public final static int
    TYPE_PC = 1, TYPE_MAC = 2, TYPE_RAW = 3;


  
  protected int mType = TYPE_PC;

  protected byte[] mSection1 = new byte[0]; ///< ASCII comments.
  protected byte[] mSection2 = new byte[0]; ///< encrypted & binary.
  protected byte[] mSection3 = new byte[0]; ///< ASCII comments.

  protected int mType1;
  protected int mType2;
  protected int mType3;

  public PFBFontData() {
  }


  /**
   * Set the type of the font data.
   *
   @param type PC, Mac or Raw
   @see #TYPE_PC, #TYPE_MAC, #TYPE_RAW
   */
  public void setType(int type) {
    mType = type;
  }

  public int getType() {
    return mType;
  }

  /**
   * Setters keep the caller's array itself, and getters return it, so changes on either side show
   * through.
   */
  public void setSection1(byte[] sec) {
    mSection1 = sec;
  }

  public void setSection2(byte[] sec) {
    mSection2 = sec;
  }

  public void setSection3(byte[] sec) {
    mSection3 = sec;
  }

  public void setType1(int t) {
    mType1 = t;
  }
  
  public void setType2(int t) {
    mType2 = t;
  }
 
  public void setType3(int t) {
    mType3 = t;
  }

  public int getType1() {
    return mType1;
  }
  
  public int getType2() {
    return mType2;
  }
 
  public int getType3() {
    return mType3;
  }

  public byte[] getSection1() {
    return mSection1;
  }

  public byte[] getSection2() {
    return mSection2;
  }

  public byte[] getSection3() {
    return mSection3;
  }

  /**
   * The key r starts at 55665 and is fed by each cipher byte c, not by the output. The 4 leading
   * bytes must still pass through the loop so byte 4 gets the right key. Section 2 needs at least
   * 4 bytes.
   */
  public byte[] getDecryptedSection2() {
    // Decrypt section 2; the first 4 decrypted bytes are discarded.

    int l = mSection2.length;
    int p;
    int c1 = 52845;
    int c2 = 22719;
    int r = 55665;
    int c;
    int i;

    for (i = 0; i < 4; i++) {
      c = mSection2[i] & 0xff;
      // First step: 55665 >> 8 is 217, so the first plain byte is c XOR 217.
      p = c ^ (r >> 8);
      // The mask keeps the key within 16 bits.
      r = ((c + r) * c1 + c2) & 0xffff;
    }

    byte[] buffer = new byte[l - 4];

    for (i = 4; i < l; i++) {
      c = mSection2[i] & 0xff;
      p = c ^ (r >> 8);
      r = ((c + r) * c1 + c2) & 0xffff;

      buffer[i - 4] = (byte)p;
    }

    return buffer;

  }


  public int getLength1() {
    return getLength(mSection1);
  }
  
  public int getLength2() {
    return getLength(mSection2);
  }
  
  public int getLength3() {
    return getLength(mSection3);
  }

  /**
   * Matches the length of the array from getDecryptedSection2.
   */
  public int getDecryptedLength2() {
    return getLength(mSection2) - 4;
  }

  /**
   * A null array counts as length 0.
   */
  private final static int getLength(byte[] buffer) {
    if (buffer == null) {
      return 0;
    } else {
      return buffer.length;
    }
  }

  /**
   * Get all sections of the PFB file.
   *
   @return byte array of PFB section data.
   */
  public byte[] getAllSections() {
    // Sections are joined in order with no segment headers between them; section 2 stays
    // encrypted.
    byte[] allSections = 
      new byte [mSection1.length + mSection2.length + mSection3.length];

    System.arraycopy(mSection1, 0, allSections, 0, mSection1.length);
    System.arraycopy(mSection2, 0, allSections, mSection1.length, 
                     mSection2.length);
    System.arraycopy(mSection3, 0, allSections, mSection1.length + 
                     mSection2.length,
                     mSection3.length);

    return allSections;
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer(1024);
    sb.append("PFB [Type: ");
    // Any type other than PC or MAC prints as RAW.
    sb.append(mType == TYPE_PC ? "PC" : (mType == TYPE_MAC ? "MAC" : "RAW"));
    sb.append(',');
    sb.append(" section1: ").append(mSection1.length).append(',');
    sb.append(" section2: ").append(mSection2.length).append(',');
    sb.append(" section3: ").append(mSection3.length).append(']');

    return sb.toString();
  }
}
