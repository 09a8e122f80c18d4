/*
 * Wraps a copy of one font record's bytes and reads and writes its fields in place at fixed
 * little-endian offsets: height at 0, attribute flags at 2, color index at 4, weight at 6,
 * underline at 10, family at 11, charset at 12 and the name from 14 on. Colors pass through the
 * workbook's global block, which maps between RGB values and color indexes. Both constructors copy
 * the bytes, so edits never reach the source array or the original BFont. getFONTData hands out
 * the live array holding every change.
 */
package oracle.xdo.excel.user.bimpl;

import oracle.xdo.common.io.LE;
import oracle.xdo.common.util.Bit;
import oracle.xdo.excel.user.biff.BIFFString;
import oracle.xdo.excel.user.Font;
import oracle.xdo.excel.user.biff.GlobalBlock;
import oracle.xdo.excel.xlsx.Color;

public class BFont implements Font
{
    private GlobalBlock mGlobal;
    private byte[] mData;

    /**
     * start and end are both inclusive, so end-start+1 bytes are copied; start 4 and end 23 copy
     * 20 bytes.
     */
    public BFont(byte[] data, int start, int end, GlobalBlock global)
    {
        mGlobal = global;
        mData = new byte[end-start+1];
        System.arraycopy(data, start, mData, 0, end-start+1);
    }

    public BFont(BFont org)
    {
        mGlobal = org.getGlobal();
        byte[] orgData = org.getFONTData();
        mData = new byte[orgData.length];
        System.arraycopy(orgData, 0, mData, 0, orgData.length);
    }

    public GlobalBlock getGlobal()
    {
        return mGlobal;
    }

    /**
     * Returns the internal array itself; after setFontNameAndFamily it is a new array whose length
     * follows the name.
     */
    public byte[] getFONTData()
    {
        return mData;
    }

    /**
     * Height is stored in twentieths of a point: a stored 240 reads as 12.0.
     */
    public double getSize()
    {
	float size = (float)LE.readUInt16(mData, 0) / (float)20;
        return size;
    }

    /**
     * Set size of the font in point unit.
     */
    public void setSize(double size)
    {
        // The product is truncated to an int: 10.5 points stores 210, and 10.53 points also stores
        // 210 because 210.6 is cut down.
        int twips = (int)(size*20);
        LE.writeUInt16(twips, mData, 0);
    }

    /**
     * Get color of the font.
     * @return the color in RGB order. (example 0x00FF00 = green)
     */
    public int getColor()
    {
        // The stored word is a color index, which the global block turns into RGB.
        int color = LE.readUInt16(mData, 4);
        return mGlobal.getColorRGB(color);
    }

    /**
     * Set color of the font.
     * @param rgb RGB value. (example 0x00FF00 = green)
     * You can specify -1 to let the color as automatic color.
     */
    public void setColor(int rgb)
    {
        // A negative rgb writes index 0x7FFF, which the javadoc above calls automatic. Any other
        // value is replaced by the index of the closest color in the global block, so reading it
        // back can give a different RGB.
        int colorNo;
        if ( rgb < 0 ) {
            colorNo = 0x7FFF;
        } else {
            colorNo = mGlobal.getClosestColor(rgb);
        }
        LE.writeUInt16(colorNo, mData, 4);
    }

    public Color getColorCT() {
        return new Color(getColor());
    }
    
    public void setColorCT(Color color) {
        setColor(color.getRGB());
    }
    
    public String getFontName() {
        BIFFString s = new BIFFString(mData, 14, 8);
        String fontName = s.toString();
        return fontName;
    }
    
    public int getFamily() {
        int family = LE.readUInt8(mData, 11);
        return family;
    }
    
    public int getCharset() {
        int charset = LE.readUInt8(mData, 12);
        return charset;
    }
    
    /**
     * Family and charset are written into the current array first. A new array is then built from
     * the first 14 bytes plus the encoded name, so the old bytes after offset 14 are dropped.
     */
    public void setFontNameAndFamily(String fontName, int family, int charset) {
        LE.writeUInt8(family, mData, 11);
        LE.writeUInt8(charset, mData, 12);
        byte[] bstr = encodeFontName(fontName);
	byte[] record = new byte[14 + bstr.length];
	System.arraycopy(mData, 0, record, 0, 14);
	System.arraycopy(bstr, 0, record, 14, bstr.length);
	mData = record;
    }
    
    /**
     * Layout is a one-byte character count, a flag byte of 1, then two bytes per character in
     * UTF-16LE; "Arial" gives 2 + 5*2 = 12 bytes. The count is cast to a byte, so the name length
     * has to fit in one byte.
     */
    private byte[] encodeFontName(String fontName) {
        int len = fontName.length();
	byte[] bstr = new byte[2+len*2];
	bstr[0] = (byte)len;
	bstr[1] = 1;

        byte[] utf16lestr = LE.StringToUTF16LE(fontName, false); // little edian, no BOM
	System.arraycopy(utf16lestr, 0, bstr, 2, utf16lestr.length);
	return bstr;
    }
    
    /**
     * Reads the weight word rather than the flag bit, so any weight above 400 counts as bold: 401
     * is bold and 400 is not.
     */
    public boolean isBold() {
        int boldWeight = LE.readUInt16(mData, 6);
        if ( boldWeight > 400 ) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Flag bit 0 and the weight word are kept in step: 700 for bold, 400 otherwise.
     */
    public void setBold(boolean isBold) {
        // update font attribute flags
        int val = LE.readUInt16(mData, 2);
        val = Bit.setBit(val, 0, isBold);
        LE.writeUInt16(val, mData, 2);

        // update font weight
        if ( isBold ) {
            LE.writeUInt16(700, mData, 6);
        } else {
            LE.writeUInt16(400, mData, 6);
        }
    }

    /**
     * Tests bit 1 (0x0002) of the attribute word; strikethrough, outline and shadow below follow
     * the same pattern with bits 3, 4 and 5.
     */
    public boolean isItalic() {
        int attr = LE.readUInt16(mData, 2);
        if ( (attr & 0x0002) == 0x0002 ) {
            return true;
        }
        return false;
    }

    public void setItalic(boolean isItalic) {
        int attr = LE.readUInt16(mData, 2);
        attr = Bit.setBit(attr, 1, isItalic);
        LE.writeUInt16(attr, mData, 2);
    }
    
    public boolean isStrikeThrough() {
        int attr = LE.readUInt16(mData, 2);
        if ( (attr & 0x0008) == 0x0008 ) {
            return true;
        }
        return false;
    }

    public void setStrikeThrough(boolean isStrikeThrough) {
        int attr = LE.readUInt16(mData, 2);
        attr = Bit.setBit(attr, 3, isStrikeThrough);
        LE.writeUInt16(attr, mData, 2);
    }

    public boolean isOutline() {
        int attr = LE.readUInt16(mData, 2);
        if ( (attr & 0x0010) == 0x0010 ) {
            return true;
        }
        return false;
    }
    
    public void setOutline(boolean isOutline) {
        int attr = LE.readUInt16(mData, 2);
        attr = Bit.setBit(attr, 4, isOutline);
        LE.writeUInt16(attr, mData, 2);
    }

    public boolean isShadow() {
        int attr = LE.readUInt16(mData, 2);
        if ( (attr & 0x0020) == 0x0020 ) {
            return true;
        }
        return false;
    }
    
    public void setShadow(boolean isShadow) {
        int attr = LE.readUInt16(mData, 2);
        attr = Bit.setBit(attr, 5, isShadow);
        LE.writeUInt16(attr, mData, 2);
    }

    public int getUnderlineStyle() {
        int underlineStyle = LE.readUInt8(mData, 10);
        return underlineStyle;
    }
  
    /**
     * Any nonzero style also sets flag bit 2, and 0 clears it, before the style byte itself is
     * stored at offset 10; createHyperlink in BCell passes 1.
     */
    public void setUnderlineStyle(int underlineStyle) {
        boolean bUnderline;
        if ( underlineStyle != 0 ) {
            bUnderline = true;
        } else {
            bUnderline = false;
        }
        int val = LE.readUInt16(mData, 2);
        val = Bit.setBit(val, 2, bUnderline);
        LE.writeUInt16(val, mData, 2);
	LE.writeUInt8(underlineStyle, mData, 10); 
    }
}
