/*
 * Holds a copy of one XF record's bytes and answers formatting queries (font, number format,
 * alignment, borders, fill, protection) by masking bit fields at fixed offsets in that copy. When
 * isCellStyle is true and the group's used-attribute bit in byte 9 is clear, each getter asks the
 * parent XF instead. The parent is found in the owning XFBlock by the index in bits 4-15 of the
 * word at offset 4. The lookup repeats until an XF answers from its own bytes, so the block must
 * already hold every parent that a query reaches.
 */
package oracle.xdo.excel.util.dump;

import oracle.xdo.common.io.LE;

public class XF { 
  public static final String RCS_ID="$Header: /vob/tmp/xdo/src/oracle/xdo/excel/util/dump/XF.java,v 1.4 2007/08/08 21:46:05 usertwo Exp $";
  /**
   * Owning block; only used to look up parents by index.
   */
  private XFBlock mXFBlock;
  private int mXFNo = -1;
  private byte[] mXFData;
  
  /**
   * Used-attribute group bits; isUsed and setUsedAtt shift them left by 2 to line up with byte 9,
   * so UA_PROTECTION (32) is byte bit 0x80.
   */
  final static int UA_NUMBER_FORMAT   = 1;
  final static int UA_FONT            = 2;
  final static int UA_ALIGN_DIR       = 4;
  final static int UA_BORDER_LINES    = 8;
  final static int UA_BACKGROUND      = 16;
  final static int UA_PROTECTION      = 32;
  
  /**
   * Copies the inclusive range start..end, so start 4 and end 23 give 20 bytes; all getter offsets
   * are relative to start.
   */
  public XF(int styleNo, byte[] data, int start, int end, XFBlock xfBlock) {
    mXFBlock = xfBlock;
    mXFNo = styleNo;
    mXFData = new byte[(end - start + 1)];
    System.arraycopy(data, start, mXFData, 0, (end - start + 1));
  }
  
  /**
   * Returns the held array itself, so a caller's changes show up in later getters.
   */
  public byte[] getXFData() {
    return mXFData;
  }
  
  public int getXFNo() {    return mXFNo;  }
  
  public boolean isCellStyle() {
    // True when bit 0x0004 of the word at offset 4 is clear; this is the case where getters may
    // defer to the parent.
    int flag = LE.readUInt16(mXFData, 4);
    if ((flag & 0x0004) == 0x0004) {  return false;  }
    return true;
  }

  private XF getParent() {
    // Takes bits 4-15 of the word at offset 4; for example 0x0025 gives 0x0020 >>> 4 = 2. An index
    // not in the block makes Vector.elementAt throw.
    int parentNo = (LE.readUInt16(mXFData, 4) & 0xFFF0) >>> 4;
    XF parent = mXFBlock.getXF(parentNo);
    return parent;
  }
  
  // used-attribute flags are stored in bits 2-7 of byte 9
  private boolean isUsed(int att) {
    // For example, byte 0x84 gives 0x21, so UA_NUMBER_FORMAT and UA_PROTECTION count as used.
    int flag = (LE.readUInt8(mXFData, 9) & 0xFC) >>> 2;
    if ((flag & att) != 0) { return true; }
    return false;
  }
  
  private void setUsedAtt(int att) {
    int flag = LE.readUInt8(mXFData, 9);
    // ORs the group bit into byte 9 of the copy and leaves the other bits unchanged.
    flag |= (att << 2);
    LE.writeUInt8(flag, mXFData, 9);
  }

  public boolean getLocked() {
     if (this.isCellStyle() && (!isUsed(UA_PROTECTION))) {
       return getParent().getLocked();
     }
    // Locked is bit 0 and hidden is bit 1 of the word at offset 4.
    return (LE.readUInt16(mXFData, 4) & 0x0001) == 0x0001;
  }

  public boolean getHidden() {
    if (this.isCellStyle() && (!isUsed(UA_PROTECTION))) {
      return getParent().getHidden();
    }
    return (LE.readUInt16(mXFData, 4) & 0x0002) == 0x0002;
  }

  public int getNumberFormatNo() {
    if (this.isCellStyle() && (!isUsed(UA_NUMBER_FORMAT))) {
      return getParent().getNumberFormatNo();
    }
    // The number format index is the word at offset 2; the font index is the word at offset 0.
    int no = LE.readUInt16(mXFData, 2);
    return no;
  }

  public int getFontNo() {
    if (this.isCellStyle() && (!isUsed(UA_FONT))) {
      return getParent().getFontNo();
    }
    int no = LE.readUInt16(mXFData, 0);
    return no;
  }

  public int getHorizontalAlignment() {
    if (this.isCellStyle() && (!isUsed(UA_ALIGN_DIR))) {
      return getParent().getHorizontalAlignment();
    }
    // Byte 6 packs horizontal alignment in bits 0-2 (0-7), wrap in bit 3 and vertical alignment in
    // bits 4-6.
    int hAlign = LE.readUInt8(mXFData, 6) & 0x07;
    return hAlign;
  }

  public boolean getWrapText() {
    if (this.isCellStyle() && (!isUsed(UA_ALIGN_DIR))) {
      return getParent().getWrapText();
    }
    int wrap = LE.readUInt8(mXFData, 6) & 0x08;
    if (wrap != 0) { return true; }
    return false;
  }

  public int getVerticalAlignment() {
    if (this.isCellStyle() && (!isUsed(UA_ALIGN_DIR))) {
      return getParent().getVerticalAlignment();
    }
    int vAlign = (LE.readUInt8(mXFData, 6) & 0x70) >>> 4;
    return vAlign;
  }

  public int getRotation() {
    if (this.isCellStyle() && (!isUsed(UA_ALIGN_DIR))) {
      return getParent().getRotation();
    }
    // Rotation is the whole of byte 7, 0-255, returned without conversion.
    int rotation = LE.readUInt8(mXFData, 7);
    return rotation;
  }

  public int getIndentLevel() {
    if (this.isCellStyle() && (!isUsed(UA_ALIGN_DIR))) {
      return getParent().getIndentLevel();
    }
    // Byte 8 packs the indent in bits 0-3, shrink-to-fit in bit 4, merge in bit 5 and text
    // direction in bits 6-7.
    int level = LE.readUInt8(mXFData, 8) & 0x0F;
    return level;
  }

  public boolean getShrinkToFit() {
    if (this.isCellStyle() && (!isUsed(UA_ALIGN_DIR))) {
      return getParent().getShrinkToFit();
    }
    boolean f = (LE.readUInt8(mXFData, 8) & 0x10) == 0x10;
    return f;
  }

  public boolean getMergeCell() {
    if (this.isCellStyle() && (!isUsed(UA_ALIGN_DIR))) {
      return getParent().getMergeCell();
    }
    boolean f = (LE.readUInt8(mXFData, 8) & 0x20) == 0x20;
    return f;
  }

  public int getTextDirection() {
    if (this.isCellStyle() && (!isUsed(UA_ALIGN_DIR))) {
      return getParent().getTextDirection();
    }
    int dir = (LE.readUInt8(mXFData, 8) & 0xC0) >>> 6;
    return dir;
  }

  public int getLeftBorderStyle() {
    if (this.isCellStyle() && (!isUsed(UA_BORDER_LINES))) {
      return getParent().getLeftBorderStyle();
    }
    // The 32-bit word at offset 10 holds the left, right, top and bottom line styles as 4-bit
    // fields in bits 0-15, the left and right colors in bits 16-22 and 23-29, and the diagonal
    // flags in bits 30-31.
    int style = (int)(LE.readUInt32(mXFData, 10) & 0x000F);
    return style;
  }

  public int getLeftBorderColor() {
    if (this.isCellStyle() && (!isUsed(UA_BORDER_LINES))) {
      return getParent().getLeftBorderColor();
    }
    // For example, a word of 0x00080000 gives a left color of 8.
    int color = (int)((LE.readUInt32(mXFData, 10) & 0x007f0000) >>> 16);
    return color;
  }

  public int getRightBorderStyle() {
    if (this.isCellStyle() && (!isUsed(UA_BORDER_LINES))) {
      return getParent().getRightBorderStyle();
    }
    int style = (int)((LE.readUInt32(mXFData, 10) & 0x000000F0) >>> 4);
    return style;
  }

  public int getRightBorderColor() {
    if (this.isCellStyle() && (!isUsed(UA_BORDER_LINES))) {
      return getParent().getRightBorderColor();
    }
    int color = (int)((LE.readUInt32(mXFData, 10) & 0x3f800000) >>> 23);
    return color;
  }

  public int getTopBorderStyle() {
    if (this.isCellStyle() && (!isUsed(UA_BORDER_LINES))) {
      return getParent().getTopBorderStyle();
    }
    int style = (int)((LE.readUInt32(mXFData, 10) & 0x00000F00) >>> 8);
    return style;
  }

  public int getTopBorderColor() {
    if (this.isCellStyle() && (!isUsed(UA_BORDER_LINES))) {
      return getParent().getTopBorderColor();
    }
    // The 32-bit word at offset 14 holds the top color in bits 0-6, the bottom color in 7-13, the
    // diagonal color in 14-20, the diagonal style in 21-24 and the fill pattern in 26-31.
    int color = (int)(LE.readUInt32(mXFData, 14 ) & 0x0000007F);
    return color;
  }

  public int getBottomBorderStyle() {
    if (this.isCellStyle() && (!isUsed(UA_BORDER_LINES))) {
      return getParent().getBottomBorderStyle();
    }
    int style = (int)((LE.readUInt32(mXFData, 10) & 0x0000F000) >>> 12);
    return style;
  }

  public int getBottomBorderColor() {
    if (this.isCellStyle() && (!isUsed(UA_BORDER_LINES))) {
      return getParent().getBottomBorderColor();
    }
    int color = (int)((LE.readUInt32(mXFData, 14) & 0x00003F80) >>> 7);
    return color;
  }
  
  public boolean getDiagonalDownLine() {
    if (this.isCellStyle() && (!isUsed(UA_BORDER_LINES))) {
      return getParent().getDiagonalDownLine();
    }
    int diagDown = (int)((LE.readUInt32(mXFData, 10) & 0x40000000) >>> 30);
    return diagDown == 1;
  }
  
  public boolean getDiagonalUpLine() {
    if (this.isCellStyle() && (!isUsed(UA_BORDER_LINES))) {
      return getParent().getDiagonalUpLine();
    }
    int diagUp = (int)((LE.readUInt32(mXFData, 10) & 0x80000000) >>> 31);
    return diagUp == 1;
  }
  
  public int getDiagonalLineStyle() {
    if (this.isCellStyle() && (!isUsed(UA_BORDER_LINES))) {
      return getParent().getDiagonalLineStyle();
    }
    int style = (int)((LE.readUInt32(mXFData, 14) & 0x01E00000) >>> 21);
    return style;
  }
  
  public int getDiagonalLineColor() {
    if (this.isCellStyle() && (!isUsed(UA_BORDER_LINES))) {
      return getParent().getDiagonalLineColor();
    }
    int color = (int)((LE.readUInt32(mXFData, 14) & 0x001fc000) >>> 14);
    return color;
  }
  
  public int getFillPattern() {
    if (this.isCellStyle() && (!isUsed(UA_BACKGROUND))) {
      return getParent().getFillPattern();
    }
    // The fill pattern uses the top six bits, so its range is 0-63.
    int pattern = (int)((LE.readUInt32(mXFData, 14) & 0xFC000000) >>> 26);
    
    return pattern;
  }

  public int getForegoundFillColor() {
    if (this.isCellStyle() && (!isUsed(UA_BACKGROUND))) {
      return getParent().getForegoundFillColor();
    }
    // The word at offset 18 holds the foreground color in bits 0-6 and the background color in
    // bits 7-13; for example, 0x20C0 gives foreground 64 and background 65.
    int color = LE.readUInt16(mXFData, 18) & 0x007F;
    
    return color;
  }

  public int getBackgroundFillColor() {
    if (this.isCellStyle() && (!isUsed(UA_BACKGROUND))) {
      return getParent().getBackgroundFillColor();
    }
    int color = (LE.readUInt16(mXFData, 18) & 0x3F80) >>> 7;
    return color;
  }
}
