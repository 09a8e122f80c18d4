/*
 * Reads and edits one formula token in place inside a byte array, starting at an offset whose
 * first byte is the token type. size() works out how many bytes the token spans, either from a
 * fixed table or, for string and attribute tokens, by reading their payload, so FormulaTokenizer
 * can step from one token to the next. changeAddress and relativeToAbsolute rewrite cell
 * references inside the array itself, and the name methods read or replace a stored name index.
 * The data is never copied, so every change lands in the caller's buffer and is seen by any other
 * token over the same array.
 */
package oracle.xdo.excel.user.bimpl;

import oracle.xdo.common.io.LE;
import oracle.xdo.excel.user.biff.BIFFString;

public class FormulaToken
{
    public static final String  RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/excel/user/bimpl/FormulaToken.java,v 1.4 2007/08/08 21:46:00 devuser Exp $";
    /**
     * Type codes, matched against the first byte of a token. Each code below 0x20 names a single
     * token kind.
     */
    public static final int       Exp = 0x01;
    
    public static final int       Tbl = 0x02;
    
    public static final int       Add = 0x03;
    
    public static final int       Sub = 0x04;
    
    public static final int       Mul = 0x05;
    
    public static final int       Div = 0x06;
    
    public static final int       Power = 0x07;
    
    public static final int       Concat = 0x08;
    
    public static final int       LT = 0x09;
    
    public static final int       LE = 0x0A;
    
    public static final int       EQ = 0x0B;
    
    public static final int       GE = 0x0C;
    
    public static final int       GT = 0x0D;
    
    public static final int       NE = 0x0E;
    
    public static final int       Isect = 0x0F;
    
    public static final int       List = 0x10;
    
    public static final int       Range = 0x11;
    
    public static final int       Uplus = 0x12;
    
    public static final int       Uminus = 0x13;
    
    public static final int       Percent = 0x14;
    
    public static final int       Paren = 0x15;
    
    public static final int       MissArg = 0x16;
    
    public static final int       Str = 0x17;
    
    public static final int       Extended = 0x18;
    
    public static final int       Attr = 0x19;
    
    public static final int       Sheet = 0x1A;
    
    public static final int       EndSheet = 0x1B;
    
    public static final int       Err = 0x1C;
    
    public static final int       Bool = 0x1D;
    
    public static final int       Int = 0x1E;
    
    public static final int       Num = 0x1F;
    
    /**
     * From here the same set of operand kinds repeats in three blocks whose codes differ by 0x20
     * (ArrayR 0x20, ArrayV 0x40, ArrayA 0x60). The methods below treat the three codes of a kind
     * alike, and mPtgSize repeats the same lengths for each block.
     */
    public static final int       ArrayR = 0x20;
    
    public static final int       FuncR = 0x21;
    
    public static final int       FuncVarR = 0x22;
    
    public static final int       NameR = 0x23;
    
    public static final int       RefR = 0x24;
    
    public static final int       AreaR = 0x25;
    
    public static final int       MemAreaR = 0x26;
    
    public static final int       MemErrR = 0x27;
    
    public static final int       MemNoMemR = 0x28;
    
    public static final int       MemFuncR = 0x29;
    
    public static final int       RefErrR = 0x2A;
    
    public static final int       AreaErrR = 0x2B;
    
    public static final int       RefNR = 0x2C;
    
    public static final int       AreaNR = 0x2D;
    
    public static final int       MemAreaNR = 0x2E;
    
    public static final int       MemNoMemNR = 0x2F;
    
    public static final int       FuncCER = 0x38;
    
    public static final int       NameXR = 0x39;
    
    public static final int       Ref3dR = 0x3A;
    
    public static final int       Area3dR = 0x3B;
    
    public static final int       RefErr3dR = 0x3C;
    
    public static final int       AreaErr3dR = 0x3D;
    
    public static final int       ArrayV = 0x40;
    
    public static final int       FuncV = 0x41;
    
    public static final int       FuncVarV = 0x42;
    
    public static final int       NameV = 0x43;
    
    public static final int       RefV = 0x44;
    
    public static final int       AreaV = 0x45;
    
    public static final int       MemAreaV = 0x46;
    
    public static final int       MemErrV = 0x47;
    
    public static final int       MemNoMemV = 0x48;
    
    public static final int       MemFuncV = 0x49;
    
    public static final int       RefErrV = 0x4A;
    
    public static final int       AreaErrV = 0x4B;
    
    public static final int       RefNV = 0x4C;
    
    public static final int       AreaNV = 0x4D;
    
    public static final int       MemAreaNV = 0x4E;
    
    public static final int       MemNoMemNV = 0x4F;
    
    public static final int       FuncCEV = 0x58;
    
    public static final int       NameXV = 0x59;
    
    public static final int       Ref3dV = 0x5A;
    
    public static final int       Area3dV = 0x5B;
    
    public static final int       RefErr3dV = 0x5C;
    
    public static final int       AreaErr3dV = 0x5D;
    
    public static final int       ArrayA = 0x60;
    
    public static final int       FuncA = 0x61;
    
    public static final int FuncVarA = 0x62;

    public static final int     NameA = 0x63;

    public static final int     RefA = 0x64;
    
    public static final int     AreaA = 0x65;
    
    public static final int     MemAreaA = 0x66;
    
    public static final int     MemErrA = 0x67;
    
    public static final int     MemNoMemA = 0x68;
    
    public static final int     MemFuncA = 0x69;
    
    public static final int     RefErrA = 0x6A;
    
    public static final int     AreaErrA = 0x6B;
    
    public static final int     RefNA = 0x6C;
    
    public static final int     AreaNA = 0x6D;
    
    public static final int     MemAreaNA = 0x6E;
    
    public static final int     MemNoMemNA = 0x6F;
    
    public static final int     FuncCEA = 0x78;
    
    public static final int     NameXA = 0x79;
    
    public static final int     Ref3dA = 0x7A;
    
    public static final int     Area3dA = 0x7B;
    
    public static final int     RefErr3dA = 0x7C;
    
    public static final int     AreaErr3dA = 0x7D;
    
    /**
     * Byte length of each token type, indexed by type codes 0x00 through 0x7F and counting the
     * type byte itself. -1 marks codes that have no fixed length here: unused codes, codes that
     * size() measures by reading the token (Str, Attr), and codes it does not measure at all. For
     * example, a RefV token (0x44) spans 5 bytes: the type, two row bytes, a column byte and a
     * flag byte, which matches the offsets changeAddress uses.
     */
    private static int[] mPtgSize = {
    	-1,	// 0x00 
     	5,	// 0x01 	Exp
     	5,	// 0x02 	Tbl
     	1,	// 0x03 	Add
     	1,	// 0x04 	Sub
     	1,	// 0x05 	Mul
     	1,	// 0x06 	Div
     	1,	// 0x07 	Power
     	1,	// 0x08 	Concat
     	1,	// 0x09 	LT
     	1,	// 0x0A 	LE
     	1,	// 0x0B 	EQ
     	1,	// 0x0C 	GE
     	1,	// 0x0D 	GT
     	1,	// 0x0E 	NE
     	1,	// 0x0F 	Isect
     	1,	// 0x10 	List
     	1,	// 0x11 	Range
     	1,	// 0x12 	Uplus
     	1,	// 0x13 	Uminus
     	1,	// 0x14 	Percent
     	1,	// 0x15 	Paren
     	1,	// 0x16 	Miss
     	-1,	// 0x17 	Str
     	-1,	// 0x18 	Extended
     	-1,	// 0x19 	Attr
     	-1,	// 0x1A 	Sheet
     	-1,	// 0x1B 	EndSheet
     	2,	// 0x1C 	Err
     	2,	// 0x1D 	Bool
     	3,	// 0x1E 	Int
     	9,	// 0x1F 	Num
     	8,	// 0x20  	ArrayR
     	3,	// 0x21 	FuncR
     	4,	// 0x22 	FuncVarR
     	5,	// 0x23 	NameR
     	5,	// 0x24 	RefR
     	9,	// 0x25 	AreaR
     	7,	// 0x26 	MemAreaR
     	7,	// 0x27 	MemErrR
     	7,	// 0x28 	MemNoMemR
     	3,	// 0x29 	MemFuncR
     	5,	// 0x2A 	RefErrR
     	9,	// 0x2B 	AreaErrR
     	5,	// 0x2C 	RefNR
     	9,	// 0x2D 	AreaNR
     	3,	// 0x2E 	MemAreaNR
     	3,	// 0x2F 	MemNoMemNR
     	-1,	// 0x30 
     	-1,	// 0x31 
     	-1,	// 0x32 
     	-1,	// 0x33 
     	-1,	// 0x34 
     	-1,	// 0x35 
     	-1,	// 0x36 
     	-1,	// 0x37 
     	-1,	// 0x38 	FuncCER
     	7,	// 0x39 	NameXR
     	7,	// 0x3A 	Ref3dR
     	11,	// 0x3B 	Area3dR
     	7,	// 0x3C 	RefErr3dR
     	11,	// 0x3D 	AreaErr3dR
     	-1,	// 0x3E
     	-1,	// 0x3F

     	8,	// 0x40 	ArrayV
     	3,	// 0x41 	FuncV
     	4,	// 0x42 	FuncVarV
     	5,	// 0x43 	NameV
     	5,	// 0x44 	RefV
     	9,	// 0x45 	AreaV
     	7,	// 0x46 	MemAreaV
     	7,	// 0x47 	MemErrV
     	7,	// 0x48 	MemNoMemV
     	3,	// 0x49 	MemFuncV
     	5,	// 0x4A 	RefErrV
     	9,	// 0x4B 	AreaErrV
     	5,	// 0x4C 	RefNV
     	9,	// 0x4D 	AreaNV
     	3,	// 0x4E 	MemAreaNV
     	3,	// 0x4F 	MemNoMemNV
     	-1,	// 0x50 
     	-1,	// 0x51 
     	-1,	// 0x52 
     	-1,	// 0x53 
     	-1,	// 0x54 
     	-1,	// 0x55 
     	-1,	// 0x56 
     	-1,	// 0x57 
     	-1,	// 0x58 	FuncCEV
     	7,	// 0x59 	NameXV
     	7,	// 0x5A 	Ref3dV
     	11,	// 0x5B 	Area3dV
     	7,	// 0x5C 	RefErr3dV
     	11,	// 0x5D 	AreaErr3dV
     	-1,	// 0x5E 
     	-1,	// 0x5F 
     	
     	8,	// 0x60 	ArrayA
     	3,	// 0x61 	FuncA
     	4,	// 0x62 	FuncVarA
     	5,	// 0x63 	NameA
     	5,	// 0x64 	RefA
     	9,	// 0x65 	AreaA
     	7,	// 0x66 	MemAreaA
     	7,	// 0x67 	MemErrA
     	7,	// 0x68 	MemNoMemA
     	3,	// 0x69 	MemFuncA
     	5,	// 0x6A 	RefErrA
     	9,	// 0x6B 	AreaErrA
     	5,	// 0x6C 	RefNA
     	9,	// 0x6D 	AreaNA
     	3,	// 0x6E 	MemAreaNA
     	3,	// 0x6F 	MemNoMemNA
     	-1,	// 0x70 
     	-1,	// 0x71 
     	-1,	// 0x72 
     	-1,	// 0x73 
     	-1,	// 0x74 
     	-1,	// 0x75 
     	-1,	// 0x76 
     	-1,	// 0x77 
     	-1,	// 0x78 	FuncCEA
     	7,	// 0x79 	NameXA
     	7,	// 0x7A 	Ref3dA
     	11,	// 0x7B 	Area3dA
     	7,	// 0x7C 	RefErr3dA
     	11,	// 0x7D 	AreaErr3dA
     	-1,	// 0x7E 
     	-1	// 0x7F 
    };
    
    /**
     * Adds no members. The static read and write helpers used throughout are reached through it,
     * as in LE2.readUInt8.
     */
    protected class LE2 extends LE
    {
    }
    
    /**
     * Formula bytes shared with the caller; every write in this class changes this array directly.
     */
    private byte[] mData;
    
    /**
     * Offset of this token's type byte within mData.
     */
    private int    mPos;
    
    /**
     * Stores the array and offset without checking them; pos must point at a type byte for the
     * other methods to give meaningful results.
     */
    public FormulaToken(byte[] data, int pos)
    {
        mData = data;
        mPos = pos;
    }
    
    /**
     * Returns the first byte as read by readUInt8, for comparison against the constants above.
     */
    public int getType()
    {
        int ptg = LE2.readUInt8(mData, mPos);
        
        return ptg;
    }
    
    /**
     * Copies exactly size() bytes starting at the type byte. Call it only when size() is positive:
     * for an unmeasured type, new byte[-1] throws NegativeArraySizeException.
     */
    public byte[] getBytes()
    {
        int size = size();
        byte[] b = new byte[size];
        System.arraycopy(mData, mPos, b, 0, size);
        return b;
    }
    
    /**
     * Str, Extended and Attr get special handling; every other code is looked up in mPtgSize. A
     * result of -1 means the length is unknown, and FormulaTokenizer treats that as the end of the
     * formula.
     */
    public int size()
    {
        int size = 0;
        int ptg = LE2.readUInt8(mData, mPos);
        
        switch (ptg)
        {
            // A Str token's length depends on its text, so it is read from the payload.
            case 0x17:
                size = strSize(mData, mPos);
                break;
            // Extended tokens are not measured, so tokenizing stops at them.
            case 0x18:
                size = -1;
                break;
            case 0x19:
                size = attrSize(mData, mPos);
                break;
            default:
                // The guard keeps codes beyond the 128-entry table, such as 0x80 and up, from
                // indexing past its end.
                size = (ptg >= 0 && ptg < mPtgSize.length) ? mPtgSize[ptg] : -1;
                break;
        }
        
        return size;
    }
    
    /**
     * Parses the string that follows the type byte and adds 1 for the type byte itself. The 0x08
     * argument is passed to BIFFString as it stands.
     */
    private int strSize(byte[] b, int pos)
    {
        BIFFString biffStr = new BIFFString(b, pos + 1, 0x08);
        return 1 + biffStr.size();
    }
    
    /**
     * Gives the length of an Attr token from its option byte at pos+1. Seven listed option values
     * give a fixed 4 bytes, and option 0x04 gives a variable length. Any other value gives -1,
     * including combinations not in the list, such as 0x03.
     */
    private int attrSize(byte[] b, int pos)
    {
        int size = 0;
        int grbit = LE2.readUInt8(b, pos + 1);
        
        switch (grbit)
        {
            case 0x01:
            case 0x02:
            case 0x08:
            case 0x10:
            case 0x20:
            case 0x40:
            case 0x41:
                size = 4;
                break;
            case 0x04:
                // The count comes from a single byte at pos+2. The length is 6 plus two bytes per
                // counted entry, so a count of 3 gives 6 + 3*2 = 12 bytes.
                int wChoose = LE2.readUInt8(b, pos + 2);
                size = 6 + wChoose * 2;
                break;
            default:
                size = -1;
                break;
        }
        
        return size;
    }
    
    /**
     * Moves the cell reference held by a Ref, Area, Ref3d or Area3d token by the given offsets,
     * writing straight into mData. Each row or column field moves only when changeAbsolute is true
     * or its flag byte marks it relative. Tokens of any other type are left alone.
     */
    public void changeAddress(int colOffset, int rowOffset,
                              boolean changeAbsolute)
    {
        int ptg = LE2.readUInt8(mData, mPos);
        
        switch (ptg)
        {
            case 0x24:
            case 0x44:
            case 0x64:
            {
                // Ref layout: a 16-bit row at +1, a column byte at +3 and a flag byte at +4.
                // Example: row 10, column 2 and flag 0xC0 with colOffset 1 and rowOffset 5 give
                // row 15, column 3. With flag 0x00 and changeAbsolute false, nothing changes.
                int row1 = LE2.readUInt16(mData, mPos + 1);
                int col1 = LE2.readUInt8(mData, mPos + 3);
                int flag1 = LE2.readUInt8(mData, mPos + 4);
                
                // The relativity of both the row and the column is read from the single flag byte
                // that follows the column.
                if (changeAbsolute || isRowRelative(flag1))
                {
                    LE2.writeUInt16(row1 + rowOffset, mData, mPos + 1);
                }
                
                if (changeAbsolute || isColRelative(flag1))
                {
                    LE2.writeUInt8(col1 + colOffset, mData, mPos + 3);
                }
            }
                break;
            case 0x25:
            case 0x45:
            case 0x65:
            {
                // Area layout: the first and last rows sit at +1 and +3, and each corner's column
                // byte is followed by its own flag byte, so the two corners can be relative
                // independently.
                int row1 = LE2.readUInt16(mData, mPos + 1);
                int row2 = LE2.readUInt16(mData, mPos + 3);
                int col1 = LE2.readUInt8(mData, mPos + 5);
                int flag1 = LE2.readUInt8(mData, mPos + 6);
                int col2 = LE2.readUInt8(mData, mPos + 7);
                int flag2 = LE2.readUInt8(mData, mPos + 8);
                
                if (changeAbsolute || isRowRelative(flag1))
                {
                    LE2.writeUInt16(row1 + rowOffset, mData, mPos + 1);
                }
                
                if (changeAbsolute || isRowRelative(flag2))
                {
                    LE2.writeUInt16(row2 + rowOffset, mData, mPos + 3);
                }
                
                if (changeAbsolute || isColRelative(flag1))
                {
                    LE2.writeUInt8(col1 + colOffset, mData, mPos + 5);
                }
                
                if (changeAbsolute || isColRelative(flag2))
                {
                    LE2.writeUInt8(col2 + colOffset, mData, mPos + 7);
                }
            }
                
                break;
            case 0x3A:
            case 0x5A:
            case 0x7A:
            {
                // The 3D forms carry two extra bytes at +1 and +2, which are left untouched, so
                // every field sits two bytes later than in Ref.
                int row1 = LE2.readUInt16(mData, mPos + 3);
                int col1 = LE2.readUInt8(mData, mPos + 5);
                int flag1 = LE2.readUInt8(mData, mPos + 6);
                
                if (changeAbsolute || isRowRelative(flag1))
                {
                    LE2.writeUInt16(row1 + rowOffset, mData, mPos + 3);
                }
                
                if (changeAbsolute || isColRelative(flag1))
                {
                    LE2.writeUInt8(col1 + colOffset, mData, mPos + 5);
                }
            }
                break;
            case 0x3B:
            case 0x5B:
            case 0x7B:
            {
                // As with Ref3d, every field sits two bytes later than in the plain Area layout,
                // and each corner keeps its own flag byte.
                int row1 = LE2.readUInt16(mData, mPos + 3);
                int row2 = LE2.readUInt16(mData, mPos + 5);
                int col1 = LE2.readUInt8(mData, mPos + 7);
                int flag1 = LE2.readUInt8(mData, mPos + 8);
                int col2 = LE2.readUInt8(mData, mPos + 9);
                int flag2 = LE2.readUInt8(mData, mPos + 10);
                
                if (changeAbsolute || isRowRelative(flag1))
                {
                    LE2.writeUInt16(row1 + rowOffset, mData, mPos + 3);
                }
                
                if (changeAbsolute || isRowRelative(flag2))
                {
                    LE2.writeUInt16(row2 + rowOffset, mData, mPos + 5);
                }
                
                if (changeAbsolute || isColRelative(flag1))
                {
                    LE2.writeUInt8(col1 + colOffset, mData, mPos + 7);
                }
                
                if (changeAbsolute || isColRelative(flag2))
                {
                    LE2.writeUInt8(col2 + colOffset, mData, mPos + 9);
                }
            }
                
                break;
        }
    }
    
    /**
     * Bit 0x40 of a flag byte marks the column as relative.
     */
    private boolean isColRelative(int b)
    {
        if ((b & 0x40) == 0x40)
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Bit 0x80 marks the row as relative. The mask test also works when relativeToAbsolute reads
     * the byte signed, because a negative int keeps bit 0x80 set.
     */
    private boolean isRowRelative(int b)
    {
        if ((b & 0x80) == 0x80)
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Turns a RefN or AreaN token into the matching plain Ref or Area token. It lowers the type
     * code by 8 (0x2C becomes 0x24) and adds the base row and col to each field whose flag marks
     * it relative. Fields without the relative bit keep their stored value, and the flag bits
     * themselves are not cleared. Any other type is left unchanged.
     */
    public void relativeToAbsolute(int row, int col)
    {
        int ptg = LE2.readUInt8(mData, mPos);
        
        switch (ptg)
        {
            case 0x2C:
            case 0x4C:
            case 0x6C:
                // Only the type byte changes here. The operand bytes keep the same offsets in both
                // forms, as the equal lengths in mPtgSize (5 and 9) show.
                switch (ptg)
                {
                    case 0x2C:
                        LE2.writeUInt8(0x24, mData, mPos);
                        break;
                    case 0x4C:
                        LE2.writeUInt8(0x44, mData, mPos);
                        break;
                    case 0x6C:
                        LE2.writeUInt8(0x64, mData, mPos);
                        break;
                }
                
                // Stored offsets are read signed, so a reference above or to the left of the base
                // moves back. A stored row of 0xFFFF reads as -1, and with row 5 it becomes 4.
                int b = LE2.readInt8(mData, mPos + 0x04);
                
                if (isRowRelative(b))
                {
                    int rows = LE2.readInt16(mData, mPos + 0x01);
                    LE2.writeUInt16(rows + row, mData, mPos + 0x01);
                }
                
                if (isColRelative(b))
                {
                    int cols = LE2.readInt8(mData, mPos + 0x03);
                    LE2.writeUInt8(cols + col, mData, mPos + 0x03);
                }
                
                break;
            
            case 0x2D:
            case 0x4D:
            case 0x6D:
                switch (ptg)
                {
                    case 0x2D:
                        LE2.writeUInt8(0x25, mData, mPos);
                        break;
                    case 0x4D:
                        LE2.writeUInt8(0x45, mData, mPos);
                        break;
                    case 0x6D:
                        LE2.writeUInt8(0x65, mData, mPos);
                        break;
                }
                
                // The variable b is reused from the first case because both cases share the switch
                // block's scope. The flag at +6 governs the row at +1 and the column at +5; the
                // flag at +8 governs the row at +3 and the column at +7.
                b = LE2.readInt8(mData, mPos + 0x06);
                if (isRowRelative(b))
                {
                    int rows = LE2.readInt16(mData, mPos + 0x01);
                    LE2.writeUInt16(rows + row, mData, mPos + 0x01);
                }
                
                if (isColRelative(b))
                {
                    int cols = LE2.readInt8(mData, mPos + 0x05);
                    LE2.writeUInt8(cols + col, mData, mPos + 0x05);
                }
                
                b = LE2.readInt8(mData, mPos + 0x08);
                if (isRowRelative(b))
                {
                    int rows = LE2.readInt16(mData, mPos + 0x03);
                    LE2.writeUInt16(rows + row, mData, mPos + 0x03);
                }
                
                if (isColRelative(b))
                {
                    int cols = LE2.readInt8(mData, mPos + 0x07);
                    LE2.writeUInt8(cols + col, mData, mPos + 0x07);
                }
                
                break;
            
        }
    }
    
    /**
     * True only for the three Name codes 0x23, 0x43 and 0x63.
     */
    public boolean isName()
    {
    	int ptg = LE2.readUInt8(mData, mPos);
    	switch (ptg)
    	{
    	case 0x23:
    	case 0x43:
    	case 0x63:
    		return true;
    	default:
    		break;
    	}
    	return false;
    }
    
    /**
     * The token stores a 1-based name index at +1, and this returns it 0-based, so a stored 1
     * gives 0. Non-name tokens also return 0, so check isName first to tell that case from the
     * first name.
     */
    public int getNameNo()
    {
    	int ptg = LE2.readUInt8(mData, mPos);
    	switch (ptg)
    	{
    	case 0x23:
    	case 0x43:
    	case 0x63:
        	int no = LE2.readUInt16(mData, mPos + 1);
    		return no - 1;
    	default:
    		break;
    	}
    	return 0;
    }
    
    /**
     * Takes a 0-based index and stores index + 1, the inverse of getNameNo. Non-name tokens are
     * not written.
     */
    public void changeName(int index)
    {
    	int ptg = LE2.readUInt8(mData, mPos);
    	switch (ptg)
    	{
    	case 0x23:
    	case 0x43:
    	case 0x63:
        	LE2.writeUInt16(index + 1, mData, mPos + 1);
        	break;
    	default:
    		break;
    	}
    }
}
