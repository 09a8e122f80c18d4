/*
 * Reads and writes the formatting attributes of one style record held as a private byte array.
 * Each attribute is a bit field at a fixed offset, read through the little-endian LE helpers and
 * changed with Bit setters. A cell-type record takes each attribute group from its parent style
 * record unless that group's flag in byte 9 is set, and getters follow that chain through
 * GlobalBlock. Each attribute setter marks its group as used before writing, so later reads come
 * from this record. Fonts, number formats and colors are stored as indexes that the shared
 * GlobalBlock resolves.
 */
package oracle.xdo.excel.user.bimpl;

import oracle.xdo.common.io.LE;
import oracle.xdo.common.util.Bit;
import oracle.xdo.excel.user.Font;
import oracle.xdo.excel.user.NumberFormat;
import oracle.xdo.excel.user.biff.GlobalBlock;

public class BStyle implements oracle.xdo.excel.user.CellStyle
{
    /**
     * Shared workbook-level block used to find the parent style, fonts, number formats and palette
     * colors; copies made by the second constructor share the same instance.
     */
    private GlobalBlock mGlobal;
    /**
     * Index of this record, -1 until a constructor sets it.
     */
    private int mXFNo = -1;
    /**
     * Private copy of the record bytes; every accessor reads and writes this array in place. The
     * accessors touch offsets up to 19, so it needs at least 20 bytes.
     */
    private byte[] mXFData;

    /**
     * Bit masks for the six attribute groups, matched against the six-bit field kept in bits 2 to
     * 7 of byte 9 (isUsed and setUsedAtt shift by 2).
     */
    static final int UA_NUMBER_FORMAT = 1;
    static final int UA_FONT          = 1<<1;
    static final int UA_ALIGN_DIR     = 1<<2;
    static final int UA_BORDER_LINES  = 1<<3;
    static final int UA_BACKGROUND    = 1<<4;
    static final int UA_PROTECTION    = 1<<5;


    /**
     * The range is inclusive at both ends, so start 4 and end 23 copy 20 bytes into a new array,
     * and later edits don't touch the caller's buffer.
     */
    public BStyle(int xfNo, byte[] data, int start, int end, GlobalBlock global)
    {
        mGlobal = global;
        mXFNo = xfNo;
        mXFData = new byte[end-start+1];
        System.arraycopy(data, start, mXFData, 0, end-start+1);
    }

    /**
     * Duplicates the source bytes so edits to the new style leave the source unchanged; only the
     * GlobalBlock reference is shared.
     */
    public BStyle(int newXFNo, BStyle source)
    {
        mGlobal = source.getGlobal();
        mXFNo = newXFNo;
        byte[] xfData = source.getXFData();
        mXFData = new byte[xfData.length];
        System.arraycopy(xfData, 0, mXFData, 0, xfData.length);
    }

    ///////////////// For internal use ///////
    protected GlobalBlock getGlobal()
    {
        return mGlobal;
    }

    /**
     * Returns the live array, not a copy, so a caller that writes into it changes this style.
     */
    public byte[] getXFData()
    {
        return mXFData;
    }

    public int getXFNo()
    {
        return mXFNo;
    }

    /**
     * Changes only the stored number; the record bytes are left as they are.
     */
    public void setXFNo(int xfNo)
    {
        mXFNo = xfNo;
    }

    ///////////////// Misc //////////////////
    public boolean isCellStyle()
    {
        // Bit 2 of the word at offset 4 gives the record type: set means a style record, clear
        // means a cell record. For example, 0x0015 has bit 2 set, so it is a style.
        int flag = LE.readUInt16(mXFData, 4);
        if ((flag & 0x4) == 0x4)
            return false;   // type = style
        else
            return true;    // type = cell
    }


    public BStyle getParent()
    {
        // The upper 12 bits of the word at offset 4 hold the parent index. For 0x0015, 0x0015 &
        // 0xFFF0 = 0x0010, and shifting right by 4 gives parent 1. The low bits of the same word
        // hold locked, hidden and type.
        int parentNo = (LE.readUInt16(mXFData, 4) & 0xFFF0) >>> 4;
        BStyle parent = mGlobal.getStyle(parentNo);
        return parent;
    }

    private boolean isUsed(int att)
    {
        // Byte 0x14 masks to 0x14 and shifts to 0x05, so UA_NUMBER_FORMAT and UA_ALIGN_DIR count
        // as used. Getters ask this only for cell-type records.
        int flag = (LE.readUInt8(mXFData, 9) & 0xFC) >>> 2;
        if ((flag & att) != 0)
            return true;
        else
            return false;
    }

    private void setUsedAtt(int att)
    {
        // Only ORs bits in and leaves the low two bits of byte 9 alone; nothing in this class
        // clears a group flag once it is set.
        int flag = LE.readUInt8(mXFData, 9);
        flag |= att << 2;
        LE.writeUInt8(flag, mXFData, 9);
    }

    /////////////////////////////////////////////////
    ///////// Protections
    ////////////////////////////////////////////////
    public boolean getLocked()
    {
        // A cell record without the protection flag defers to its parent, and that parent may
        // defer again. The chain stops at a style-type record or at a cell record that has the
        // flag. The other getters below resolve the same way for their own group.
        if (isCellStyle() && !isUsed(UA_PROTECTION))
            return getParent().getLocked();
        else
        {
            return ((LE.readUInt16(mXFData, 4) & 0x1) == 0x1);
        }
    }

    public void setLocked(boolean bLock)
    {
        // The group flag must be set, or getLocked on a cell record would keep reading the parent
        // and ignore the bit written here.
        setUsedAtt(UA_PROTECTION);
        int val = LE.readUInt16(mXFData, 4);
        // Changes only bit 0; hidden, type and the parent index in the same word keep their
        // values.
        val = Bit.setBit(val, 0, bLock);
        LE.writeUInt16(val, mXFData, 4);
    }

    public boolean getHidden()
    {
        if (isCellStyle() && !isUsed(UA_PROTECTION))
            return getParent().getHidden();
        else
        {
            return ((LE.readUInt16(mXFData, 4) & 0x2) == 0x2);
        }
    }

    public void setHidden(boolean bHidden)
    {
        setUsedAtt(UA_PROTECTION);
        int val = LE.readUInt16(mXFData, 4);
        val = Bit.setBit(val, 1, bHidden);
        LE.writeUInt16(val, mXFData, 4);
    }

    /////////////////////////////////////////////////
    ///////// Number Format
    ////////////////////////////////////////////////
    public int getNumberFormatNo()
    {
        // The number format index is the 16-bit word at offset 2.
        if (isCellStyle() && !isUsed(UA_NUMBER_FORMAT))
            return getParent().getNumberFormatNo();
        else
            return LE.readUInt16(mXFData, 2);
    }

    public NumberFormat getNumberFormat()
    {
        if (isCellStyle() && !isUsed(UA_NUMBER_FORMAT))
        {
            NumberFormat nf = getParent().getNumberFormat();
            return nf;
        }
        else
        {
            // Returns null when the global table has no format at this index; otherwise it wraps
            // the shared entry in a new BNumberFormat instead of handing out the table's object.
            int no = LE.readUInt16(mXFData, 2);
            BNumberFormat nf = mGlobal.getFormat(no);
            if (nf == null)
                return null;
            return new BNumberFormat(nf);
        }
    }

    public void setNumberFormat(NumberFormat nf)
    {
        setUsedAtt(UA_NUMBER_FORMAT);
        // Only BNumberFormat is accepted; any other NumberFormat causes a ClassCastException. A
        // negative number means the format has no index yet, so GlobalBlock supplies one for its
        // format string.
        int formatNo = ((BNumberFormat)nf).getFormatNo();
        String formatStr = ((BNumberFormat)nf).getFormatString();

        if (formatNo < 0)
            formatNo = mGlobal.getFormatNoFor(formatStr);
        LE.writeUInt16(formatNo, mXFData, 2);
    }


    /////////////////////////////////////////////////
    ///////// Font
    ////////////////////////////////////////////////
    public Font getFont()
    {
        if (isCellStyle() && !isUsed(UA_FONT))
            return getParent().getFont();
        else
        {
            // The font index is the 16-bit word at offset 0, and the result is a new BFont built
            // from the global entry.
            int fontNo = LE.readUInt16(mXFData, 0);
            BFont font = mGlobal.getFont(fontNo);
            return new BFont(font);
        }
    }

    public void setFont(Font font)
    {
        setUsedAtt(UA_FONT);
        // GlobalBlock maps the font to the index that is stored here.
        int fontNo = mGlobal.getFontNoFor((BFont)font);
        LE.writeUInt16(fontNo, mXFData, 0);
    }



    /////////////////////////////////////////////////
    ///////// Alignments
    ////////////////////////////////////////////////
    public int getHorizontalAlignment()
    {
        if (isCellStyle() && !isUsed(UA_ALIGN_DIR))
            return getParent().getHorizontalAlignment();
        else
        {
            // Byte 6 holds horizontal alignment in bits 0 to 2, wrap in bit 3 and vertical
            // alignment in bits 4 to 6. For 0x25, horizontal is 5, wrap is off and vertical is 2.
            int hAlign = LE.readUInt8(mXFData, 6) & 0x7;
            return hAlign;
        }
    }

    public void setHorizontalAlignment(int halign)
    {
        setUsedAtt(UA_ALIGN_DIR);
        int val = LE.readUInt8(mXFData, 6);
        // Bit.setBits is given bits 0 to 2, the same field the getter masks with 0x7.
        val = Bit.setBits(val, 0, 2, halign);
        LE.writeUInt8(val, mXFData, 6);
    }

    public boolean getWrapText()
    {
        if (isCellStyle() && !isUsed(UA_ALIGN_DIR))
            return getParent().getWrapText();
        else
        {
            int wrap = LE.readUInt8(mXFData, 6) & 0x8;
            if (wrap != 0)
                return true;
            else
                return false;
        }
    }

    public void setWrapText(boolean bWrapText)
    {
        setUsedAtt(UA_ALIGN_DIR);
        int val = LE.readUInt8(mXFData, 6);
        val = Bit.setBit(val, 3, bWrapText);
        LE.writeUInt8(val, mXFData, 6);
    }

    public int getVerticalAlignment()
    {
        if (isCellStyle() && !isUsed(UA_ALIGN_DIR))
            return getParent().getVerticalAlignment();
        else
        {
            int vAlign = (LE.readUInt8(mXFData, 6) & 0x70) >>> 4;
            return vAlign;
        }
    }

    public void setVerticalAlignment(int valign)
    {
        setUsedAtt(UA_ALIGN_DIR);
        int val = LE.readUInt8(mXFData, 6);
        // Bits 4 to 6 match the 0x70 mask in getVerticalAlignment; wrap and horizontal bits stay
        // as they were.
        val = Bit.setBits(val, 4, 6, valign);
        LE.writeUInt8(val, mXFData, 6);
    }

    public int getRotation()
    {
        if (isCellStyle() && !isUsed(UA_ALIGN_DIR))
            return getParent().getRotation();
        else
        {
            // Rotation fills all of byte 7, read unsigned as 0 to 255; the setter overwrites the
            // whole byte.
            int rotation = LE.readUInt8(mXFData, 7);
            return rotation;
        }
    }

    public void setRotation(int rotation)
    {
        setUsedAtt(UA_ALIGN_DIR);
        LE.writeUInt8(rotation, mXFData, 7);
    }

    public int getIndentLevel()
    {
        if (isCellStyle() && !isUsed(UA_ALIGN_DIR))
            return getParent().getIndentLevel();
        else
        {
            // Byte 8 holds indent in bits 0 to 3, shrink-to-fit in bit 4 and text direction in
            // bits 6 and 7; bit 5 is not touched by this class.
            int level = LE.readUInt8(mXFData, 8) & 0xF;
            return level;
        }
    }

    public void setIndentLevel(int level)
    {
        setUsedAtt(UA_ALIGN_DIR);
        int val = LE.readUInt8(mXFData, 8);
        val = Bit.setBits(val, 0, 3, level);
        LE.writeUInt8(val, mXFData, 8);
    }

    public boolean getShrinkToFit()
    {
        if (isCellStyle() && !isUsed(UA_ALIGN_DIR))
            return getParent().getShrinkToFit();
        else
        {
            boolean f = (LE.readUInt8(mXFData, 8) & 0x10) == 0x10;
            return f;
        }
    }

    public void setShrinkToFit(boolean bShrinkToFit)
    {
        setUsedAtt(UA_ALIGN_DIR);
        int val = LE.readUInt8(mXFData, 8);
        val = Bit.setBit(val, 4, bShrinkToFit);
        LE.writeUInt8(val, mXFData, 8);
    }

    public int getTextDirection()
    {
        if (isCellStyle() && !isUsed(UA_ALIGN_DIR))
            return getParent().getTextDirection();
        else
        {
            int dir = (LE.readUInt8(mXFData, 8) & 0xC0) >>> 6;
            return dir;
        }
    }

    public void setTextDirection(int direction)
    {
        setUsedAtt(UA_ALIGN_DIR);
        int val = LE.readUInt8(mXFData, 8);
        val = Bit.setBits(val, 6, 7, direction);
        LE.writeUInt8(val, mXFData, 8);
    }

    /////////////////////////////////////////////////
    ///////// Border Lines
    ////////////////////////////////////////////////
    public int getLeftBorderStyle()
    {
        if (isCellStyle() && !isUsed(UA_BORDER_LINES))
            return getParent().getLeftBorderStyle();
        else
        {
            // The 32-bit word at offset 10 holds four-bit border styles: left in bits 0 to 3,
            // right 4 to 7, top 8 to 11 and bottom 12 to 15. It also holds seven-bit left and
            // right color indexes and the two diagonal flags in bits 30 and 31.
            int style = (int)(LE.readUInt32(mXFData, 10) & 0x0F);
            return style;
        }
    }

    public void setLeftBorderStyle(int style)
    {
        setUsedAtt(UA_BORDER_LINES);
        long val = LE.readUInt32(mXFData, 10);
        val = Bit.setBits(val, 0, 3, style);
        LE.writeUInt32(val, mXFData, 10);
    }

    public int getLeftBorderColor()
    {
        if (isCellStyle() && !isUsed(UA_BORDER_LINES))
            return getParent().getLeftBorderColor();
        else
        {
            // For the word 0x00880000, the left color index is 0x00080000 >>> 16 = 8, and the
            // right index (0x3F800000 mask, shift 23) is 1. GlobalBlock turns the index into an
            // RGB int.
            int colorNo = (int)((LE.readUInt32(mXFData, 10) & 0x007F0000) >>> 16);
            return mGlobal.getColorRGB(colorNo);
        }
    }

    public void setLeftBorderColor(int color)
    {
        setUsedAtt(UA_BORDER_LINES);
        // A palette index is stored, not the RGB value, so reading back gives whatever RGB
        // GlobalBlock holds for the chosen index.
        int colorNo = mGlobal.getClosestColor(color);

        long val = LE.readUInt32(mXFData, 10);
        val = Bit.setBits(val, 16, 22, colorNo);
        LE.writeUInt32(val, mXFData, 10);
    }

    public oracle.xdo.excel.xlsx.Color getLeftBorderColorCT()
    {
        // The CT variants only convert between the RGB int and the xlsx Color, so both paths use
        // the same bits.
        return new oracle.xdo.excel.xlsx.Color(getLeftBorderColor());
    }

    public void setLeftBorderColorCT(oracle.xdo.excel.xlsx.Color color)
    {
        setLeftBorderColor(color.getRGB());
    }

    public int getRightBorderStyle()
    {
        if (isCellStyle() && !isUsed(UA_BORDER_LINES))
            return getParent().getRightBorderStyle();
        else
        {
            int style = (int)((LE.readUInt32(mXFData, 10) & 0xF0) >>> 4);
            return style;
        }
    }

    public void setRightBorderStyle(int style)
    {
        setUsedAtt(UA_BORDER_LINES);
        long val = LE.readUInt32(mXFData, 10);
        val = Bit.setBits(val, 4, 7, style);
        LE.writeUInt32(val, mXFData, 10);
    }

    public int getRightBorderColor()
    {
        if (isCellStyle() && !isUsed(UA_BORDER_LINES))
            return getParent().getRightBorderColor();
        else
        {
            // Bits 23 to 29 of the offset-10 word, matching the 23 to 29 range passed to
            // Bit.setBits in the setter.
            int colorNo = (int)((LE.readUInt32(mXFData, 10) & 0x3F800000) >>> 23);
            return mGlobal.getColorRGB(colorNo);
        }
    }

    public void setRightBorderColor(int color)
    {
        setUsedAtt(UA_BORDER_LINES);
        int colorNo = mGlobal.getClosestColor(color);

        long val = LE.readUInt32(mXFData, 10);
        val = Bit.setBits(val, 23, 29, colorNo);
        LE.writeUInt32(val, mXFData, 10);
    }

    public oracle.xdo.excel.xlsx.Color getRightBorderColorCT()
    {
        return new oracle.xdo.excel.xlsx.Color(getRightBorderColor());
    }

    public void setRightBorderColorCT(oracle.xdo.excel.xlsx.Color color)
    {
        setRightBorderColor(color.getRGB());
    }

    public int getTopBorderStyle()
    {
        if (isCellStyle() && !isUsed(UA_BORDER_LINES))
            return getParent().getTopBorderStyle();
        else
        {
            int style = (int)((LE.readUInt32(mXFData, 10) & 0xF00) >>> 8);
            return style;
        }
    }

    public void setTopBorderStyle(int style)
    {
        setUsedAtt(UA_BORDER_LINES);
        long val = LE.readUInt32(mXFData, 10);
        val = Bit.setBits(val, 8, 11, style);
        LE.writeUInt32(val, mXFData, 10);
    }

    public int getTopBorderColor()
    {
        if (isCellStyle() && !isUsed(UA_BORDER_LINES))
            return getParent().getTopBorderColor();
        else
        {
            // The word at offset 14 holds the top color index in bits 0 to 6, bottom 7 to 13,
            // diagonal color 14 to 20, diagonal style 21 to 24 and the fill pattern in 26 to 31.
            // No method here touches bit 25.
            int colorNo = (int)(LE.readUInt32(mXFData, 14) & 0x7F);
            return mGlobal.getColorRGB(colorNo);
        }
    }

    public void setTopBorderColor(int color)
    {
        setUsedAtt(UA_BORDER_LINES);
        int colorNo = mGlobal.getClosestColor(color);

        long val = LE.readUInt32(mXFData, 14);
        val = Bit.setBits(val, 0, 6, colorNo);
        LE.writeUInt32(val, mXFData, 14);
    }

    public oracle.xdo.excel.xlsx.Color getTopBorderColorCT()
    {
        return new oracle.xdo.excel.xlsx.Color(getTopBorderColor());
    }

    public void setTopBorderColorCT(oracle.xdo.excel.xlsx.Color color)
    {
        setTopBorderColor(color.getRGB());
    }

    public int getBottomBorderStyle()
    {
        if (isCellStyle() && !isUsed(UA_BORDER_LINES))
            return getParent().getBottomBorderStyle();
        else
        {
            int style = (int)((LE.readUInt32(mXFData, 10) & 0xF000) >>> 12);
            return style;
        }
    }

    public void setBottomBorderStyle(int style)
    {
        setUsedAtt(UA_BORDER_LINES);
        long val = LE.readUInt32(mXFData, 10);
        val = Bit.setBits(val, 12, 15, style);
        LE.writeUInt32(val, mXFData, 10);
    }

    public int getBottomBorderColor()
    {
        if (isCellStyle() && !isUsed(UA_BORDER_LINES))
            return getParent().getBottomBorderColor();
        else
        {
            int colorNo = (int)((LE.readUInt32(mXFData, 14) & 0x3F80) >>> 7);
            return mGlobal.getColorRGB(colorNo);
        }
    }

    public void setBottomBorderColor(int color)
    {
        setUsedAtt(UA_BORDER_LINES);
        int colorNo = mGlobal.getClosestColor(color);

        long val = LE.readUInt32(mXFData, 14);
        val = Bit.setBits(val, 7, 13, colorNo);
        LE.writeUInt32(val, mXFData, 14);
    }

    public oracle.xdo.excel.xlsx.Color getBottomBorderColorCT()
    {
        return new oracle.xdo.excel.xlsx.Color(getBottomBorderColor());
    }

    public void setBottomBorderColorCT(oracle.xdo.excel.xlsx.Color color)
    {
        setBottomBorderColor(color.getRGB());
    }

    public boolean getDiagonalDownLine()
    {
        if (isCellStyle() && !isUsed(UA_BORDER_LINES))
            return getParent().getDiagonalDownLine();
        else
        {
            // After masking and shifting the value is 0 or 1, so comparing with 1 gives the flag.
            int diagDown = (int)((LE.readUInt32(mXFData, 10) & 0x40000000) >>> 30);
            return diagDown == 1;
        }
    }

    public void setDiagonalDownLine(boolean bDiagDown)
    {
        setUsedAtt(UA_BORDER_LINES);
        long val = LE.readUInt32(mXFData, 10);
        val = Bit.setBit(val, 30, bDiagDown);
        LE.writeUInt32(val, mXFData, 10);
    }

    public boolean getDiagonalUpLine()
    {
        if (isCellStyle() && !isUsed(UA_BORDER_LINES))
            return getParent().getDiagonalUpLine();
        else
        {
            // The unsigned shift by 31 leaves only the top bit, giving 0 or 1.
            int diagUp = (int)((LE.readUInt32(mXFData, 10) & 0x80000000L) >>> 31);
            return diagUp == 1;
        }
    }

    public void setDiagonalUpLine(boolean bDiagUp)
    {
        setUsedAtt(UA_BORDER_LINES);
        long val = LE.readUInt32(mXFData, 10);
        val = Bit.setBit(val, 31, bDiagUp);
        LE.writeUInt32(val, mXFData, 10);
    }

    public int getDiagonalLineStyle()
    {
        if (isCellStyle() && !isUsed(UA_BORDER_LINES))
            return getParent().getDiagonalLineStyle();
        else
        {
            // Four bits, 21 to 24, so the diagonal style ranges from 0 to 15.
            int style = (int)((LE.readUInt32(mXFData, 14) & 0x01E00000) >>> 21);
            return style;
        }
    }

    public void setDiagonalLineStyle(int style)
    {
        setUsedAtt(UA_BORDER_LINES);
        long val = LE.readUInt32(mXFData, 14);
        val = Bit.setBits(val, 21, 24, style);
        LE.writeUInt32(val, mXFData, 14);
    }

    public int getDiagonalLineColor()
    {
        if (isCellStyle() && !isUsed(UA_BORDER_LINES))
            return getParent().getDiagonalLineColor();
        else
        {
            // The mask 0x01FC000 selects bits 14 to 20; shifting by 14 gives a color index from 0
            // to 127.
            int colorNo = (int)((LE.readUInt32(mXFData, 14) & 0x01FC000) >>> 14);
            return mGlobal.getColorRGB(colorNo);
        }
    }

    public void setDiagonalLineColor(int color)
    {
        setUsedAtt(UA_BORDER_LINES);
        int colorNo = mGlobal.getClosestColor(color);

        long val = LE.readUInt32(mXFData, 14);
        val = Bit.setBits(val, 14, 20, colorNo);
        LE.writeUInt32(val, mXFData, 14);
    }

    public oracle.xdo.excel.xlsx.Color getDiagonalLineColorCT()
    {
        return new oracle.xdo.excel.xlsx.Color(getDiagonalLineColor());
    }

    public void setDiagonalLineColorCT(oracle.xdo.excel.xlsx.Color color)
    {
        setDiagonalLineColor(color.getRGB());
    }




    /////////////////////////////////////////////////
    ///////// Background Colors and Patterns
    ////////////////////////////////////////////////
    public int getFillPattern()
    {
        if (isCellStyle() && !isUsed(UA_BACKGROUND))
            return getParent().getFillPattern();
        else
        {
            // The top six bits of the offset-14 word, so the pattern ranges from 0 to 63.
            int pattern = (int)((LE.readUInt32(mXFData, 14) & 0xFC000000) >>> 26);
            return pattern;
        }
    }

    public void setFillPattern(int fillPattern)
    {
        setUsedAtt(UA_BACKGROUND);
        long val = LE.readUInt32(mXFData, 14);
        val = Bit.setBits(val, 26, 31, fillPattern);
        LE.writeUInt32(val, mXFData, 14);
    }

    public int getForegroundFillColor()
    {
        if (isCellStyle() && !isUsed(UA_BACKGROUND))
            return getParent().getForegroundFillColor();
        else
        {
            // The word at offset 18 holds the foreground index in bits 0 to 6 and the background
            // index in bits 7 to 13. For 0x2088 the foreground is 8 and the background is 0x2080
            // >>> 7 = 65.
            int colorNo = LE.readUInt16(mXFData, 18) & 0x7F;
            return mGlobal.getColorRGB(colorNo);
        }
    }

    public void setForegroundFillColor(int color)
    {
        setUsedAtt(UA_BACKGROUND);
        int colorNo = mGlobal.getClosestColor(color);

        int val = LE.readUInt16(mXFData, 18);
        // Only bits 0 to 6 change, so the background index in the same word is kept.
        val = Bit.setBits(val, 0, 6, colorNo);
        LE.writeUInt16(val, mXFData, 18);
    }

    public oracle.xdo.excel.xlsx.Color getForegroundFillColorCT()
    {
        return new oracle.xdo.excel.xlsx.Color(getForegroundFillColor());
    }

    public void setForegroundFillColorCT(oracle.xdo.excel.xlsx.Color color)
    {
        setForegroundFillColor(color.getRGB());
    }

    public int getBackgroundFillColor()
    {
        if (isCellStyle() && !isUsed(UA_BACKGROUND))
            return getParent().getBackgroundFillColor();
        else
        {
            int colorNo = (LE.readUInt16(mXFData, 18) & 0x3F80) >>> 7;
            return mGlobal.getColorRGB(colorNo);
        }
    }

    public void setBackgroundFillColor(int color)
    {
        setUsedAtt(UA_BACKGROUND);
        int colorNo = mGlobal.getClosestColor(color);

        int val = LE.readUInt16(mXFData, 18);
        // Bits 7 to 13 match the 0x3F80 mask in getBackgroundFillColor; bits 14 and 15 are left
        // unchanged.
        val = Bit.setBits(val, 7, 13, colorNo);
        LE.writeUInt16(val, mXFData, 18);
    }

    public oracle.xdo.excel.xlsx.Color getBackgroundFillColorCT()
    {
        return new oracle.xdo.excel.xlsx.Color(getBackgroundFillColor());
    }

    public void setBackgroundFillColorCT(oracle.xdo.excel.xlsx.Color color)
    {
        setBackgroundFillColor(color.getRGB());
    }

}
