/*
 * Parses the row-and-cell records of one worksheet from a byte range and turns them into BRow and
 * BCell objects, then writes them back out. The constructor that takes data calls parse, which
 * makes two passes: the first collects shared formulas, and the second dispatches each record to
 * an add method that fills mRows through getOrCreateRow. prepareToWrite must run before writeTo.
 * It drops rows that are empty and have default settings, registers hyperlinks and SST strings,
 * and builds the DIMENSIONS record. writeTo then emits the rows in groups of 32, each group
 * followed by a DBCELL index, merging neighbouring RK numbers and blanks into multi-cell records.
 */
package oracle.xdo.excel.user.biff;

import java.io.IOException;
import java.util.Vector;

import oracle.xdo.common.io.LE;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.Hex;
import oracle.xdo.common.util.AutoExpandVector;
import oracle.xdo.excel.user.Cell;
import oracle.xdo.excel.user.CellRange;
import oracle.xdo.excel.user.NumberFormat;
import oracle.xdo.excel.user.bimpl.BCell;
import oracle.xdo.excel.user.bimpl.BFormula;
import oracle.xdo.excel.user.bimpl.BHyperlink;
import oracle.xdo.excel.user.bimpl.BRow;
import oracle.xdo.excel.user.bimpl.BSheet;
import oracle.xdo.excel.user.bimpl.BStyle;

public class RowBlock extends BIFFBlock
{
  public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/excel/user/biff/RowBlock.java /main/8 2009/12/30 11:37:20 devuser Exp $";
  
  /**
   * Column widths and the default column width, filled from DEFCOLWIDTH and COLINFO records and
   * written first by writeTo.
   */
  protected ColInfoBlock   mColInfo;
  /**
   * Records of type 0x0090 kept as UnknownBlock objects and written back in their original order.
   */
  protected Vector         mBlocks;
  /**
   * Rows indexed by row number, with null for rows that have no BRow.
   */
  protected AutoExpandVector mRows;

  /**
   * Pending run of RK-encodable numbers in the current row, flushed by writeMULRK when another
   * cell kind, a gap or the row end appears.
   */
  protected RK             mRK;
  /**
   * Pending run of blank cells, handled the same way as mRK but flushed by writeMULBLANK.
   */
  protected BLANK          mBLANK;
  
  GlobalBlock mGlobal;
  SST         mSST;
  BSheet      mSheet;
  /**
   * Built by prepareToWrite and read by writeTo, so writeTo fails with a null field if
   * prepareToWrite was not called first.
   */
  DIMENSIONS  mDIMENSIONS;
  SharedFormulas mSharedFormulas;
  // ----------------------------------------------------------------------------- 
  public RowBlock(byte[] data, int start, int end, GlobalBlock global, BSheet sheet)
  {
    mColInfo     = new ColInfoBlock();
    mBlocks      = new Vector();
    mRows        = new AutoExpandVector();
    mRK          = null;
    mBLANK       = null;
    mSharedFormulas = new SharedFormulas();
    
    mData  = data;
    mStart = start;
    mEnd   = end;
    mGlobal = global;
    mSheet  = sheet;
    mSST    = global.getSST();

    parse();
  }
  
  // ----------------------------------------------------------------------------- 
  public RowBlock(GlobalBlock global, BSheet sheet)
  {
    mColInfo     = new ColInfoBlock();
    mBlocks      = new Vector();
    mRows        = new AutoExpandVector();
    
    mRK          = null;
    mBLANK       = null;
    mSharedFormulas = new SharedFormulas();
    
    mGlobal = global;
    mSheet  = sheet;
    mSST    = global.getSST();
  }
  
  // ----------------------------------------------------------------------------- 
  public RowBlock clone(GlobalBlock global, BSheet sheet)
  {
    // The copy gets only the column info; its rows, unknown blocks and shared formulas start
    // empty.
    RowBlock rb = new RowBlock(global, sheet);
    rb.mColInfo = (ColInfoBlock)mColInfo.clone();
    return rb;
  }
  
  // ----------------------------------------------------------------------------- 
  @Override
  public Object clone()
  {
    Logger.log("RowBlock.clone() not implemented.", 1);
    return null;
  }
  
  // ----------------------------------------------------------------------------- 
  private void parse()
  {
    int pos = mStart;
    
    BFormula prevFormula = null;

    // 先読みでSharedFormulas以下を取得しておく
    {
      // The first pass registers every SHAREDFMLA record before any FORMULA is converted, wherever
      // the SHAREDFMLA sits in the range.
      for(pos = mStart; pos < mEnd; )
      {
        // Each record is a 2-byte type, a 2-byte body size and then the body. Parsing stops if the
        // header or the body would run past the end of the array.
        if(pos + 4 > mData.length) break;
        int type = LE.readUInt16(mData, pos);
        int size = LE.readUInt16(mData, pos + 2);
        if(pos + 4 + size > mData.length) break;

        switch(type)
        {
          case 0x04BC: // SHAREDFMLA
          {
            mSharedFormulas.add(mData, pos + 4, size);
          }break;

          default: break;
        }
    
        pos += (4 + size);
      }
    }
    
    // The second pass builds the rows and cells. A FORMULA result is kept in prevFormula so that a
    // following 0x0207 record can attach its string result.
    for(pos = mStart; pos < mEnd; )
    {
      if(pos + 4 > mData.length) break;
      int type = LE.readUInt16(mData, pos);
      int size = LE.readUInt16(mData, pos + 2);
      if(pos + 4 + size > mData.length) break;

      switch(type)
      {
        case 0x0208: // ROW
        {
          addROW(pos + 4, size);
        }break;

        case 0x0055: // DEFCOLWIDTH
        {
          mColInfo.setDEFCOLWIDTH(mData, pos + 4);                
        }break;

        case 0x007D: // COLINFO
        {
          mColInfo.addCOLINFO(mData, pos + 4);
        }break;
      
        case 0x0201:
        {
          addBLANK(pos + 4, size);
        }break;

        case 0x0203:
        {
          addNUMBER(pos + 4, size);
        }break;

        case 0x027E:
        {
          addRK(pos + 4, size);
        }break;

        case 0x00BD: // MULRK
        {
          addMULRK(pos + 4, size);
        }break;

        case 0x00BE: // MULBLANK
        { 
          addMULBLANK(pos + 4, size); 
        }break;
        
        case 0x00FD: addLABELSST(pos + 4, size); break;
        case 0x00D7: /*ignore*/ break;
        case 0x0200: /*ignore*/ break;
        case 0x0221: /*ignore*/ break;
        case 0x0236: /*ignore*/ break;

        case 0x04BC: break; // SHAREDFMLA, already read above

        case 0x0006: prevFormula = addFORMULA(pos + 4, size); break; // FORMULA

        case 0x0207: addSTRING(pos + 4, size, prevFormula); break;

        case 0x0090: 
        { 
          // UNKNOWN BIFF TYPE!
          UnknownBlock b = new UnknownBlock(mData, pos, pos + size + 3);
          mBlocks.addElement(b);
        }break;

        case 0x0205: addBOOLERR(pos + 4, size); break;

        default:
        {
          Logger.log("Unknown record!!: record type=" + Hex.hex(type), 5);
        }break;
      }
 
      // The position advances past the header and body, so an unmatched type is skipped, not
      // misread.
      pos += (4 + size);
    }
  }

  // ----------------------------------------------------------------------------- 
  private void addROW(int datapos, int size)
  {
    // Body layout: row number at 0, raw height at 6, flags at 12. Flag bit 0x0020 marks a hidden
    // row.
    if(size < 14) return;
    int rowno  = LE.readUInt16(mData, datapos);
    int height = LE.readUInt16(mData, datapos + 6);
    int flags  = LE.readUInt16(mData, datapos + 12);

    boolean isHidden = false;
    if((flags & 0x0020) == 0x0020)
    {
      isHidden = true;
    }

    float h;
    // If bit 0x8000 is set the sheet default height is used. Otherwise the raw value is divided by
    // 20, so 300 gives 15.0, which dumpRows logs as points.
    if((height & 0x8000) != 0)
    {
      h = mSheet.getDefaultRowHeight();
    }
    else
    {
      h = (height & ~0x8000) / 20f;
    }

    BRow r = new BRow(mSheet);
    r.setHeight(h);
    r.setHide(isHidden);

    // A ROW record replaces any BRow already stored at this index, including one that earlier cell
    // records created.
    mRows.setAt(rowno, r);
  }

  // ----------------------------------------------------------------------------- 
  private BRow getOrCreateRow(int rowNo)
  {
    // New rows start at the sheet default height, so cell records that come before their ROW
    // record still have a usable row.
    BRow r = (rowNo < mRows.size()) ? (BRow)mRows.elementAt(rowNo) : null;
    if(r == null)
    {
      r = new BRow(mSheet);
      r.setHeight(mSheet.getDefaultRowHeight());
      mRows.setAt(rowNo, r);
    }
    return r;
  }

  
  // ----------------------------------------------------------------------------- 
  private void addBLANK(int datapos, int size)
  {
    if(size < 6) return;
    int row = LE.readUInt16(mData, datapos + 0);
    int col = LE.readUInt16(mData, datapos + 2);
    int xf  = LE.readUInt16(mData, datapos + 4);

    BRow r = getOrCreateRow(row);
    BCell c = (BCell)r.createCell(col);
    c.setXFNo(xf);
    c.setType(3); // blank
  }
  
  // ----------------------------------------------------------------------------- 
  private void addBOOLERR(int datapos, int size)
  {
    // Body: row, col and xf as 16-bit values, then a value byte at 6 and a type byte at 7. The
    // type byte chooses boolean or error.
    if(size < 8) return;
    int row  = LE.readUInt16(mData, datapos + 0);
    int col  = LE.readUInt16(mData, datapos + 2);
    int xf   = LE.readUInt16(mData, datapos + 4);
    int val  = LE.readUInt8(mData, datapos + 6);
    int type = LE.readUInt8(mData, datapos + 7);

    BRow r = getOrCreateRow(row);
    BCell c = (BCell)r.createCell(col);
    c.setXFNo(xf);

    if(type == BOOLERR.TYPE_BOOLEAN)
    {
      // Any value other than VAL_FALSE is read as true.
      if(val == BOOLERR.VAL_FALSE)
      {
        c.setBooleanValue(false);
      }
      else
      {
        c.setBooleanValue(true);
      }
    }
    else
    {
      c.setErrorValue(val);      
    }
  }
  
  // ----------------------------------------------------------------------------- 
  private void addSTRING(int datapos, int size, BFormula prevFormula)
  {
    // Does nothing if no FORMULA has been read yet, or if the last FORMULA was too short to parse.
    if(prevFormula == null) return;
    
    BIFFString str = new BIFFString(mData, datapos, 16);
    prevFormula.setResultString(str.toString());
  }

  // ----------------------------------------------------------------------------- 
  private BFormula addFORMULA(int datapos, int size)
  {
    // FORMULA layout: row, col and xf at 0, 2 and 4; an 8-byte cached result at 6; option flags at
    // 14; the parsed expression from 20 to the end of the body.
    if(size < 20) return null;
    int row = LE.readUInt16(mData, datapos + 0);
    int col = LE.readUInt16(mData, datapos + 2);
    int xf  = LE.readUInt16(mData, datapos + 4);
    
    // option flag 
    int flags = LE.readUInt16(mData, datapos + 14);
    
    BFormula f = new BFormula();
    f.setParsedExpression(mData, datapos + 20, size - 20); // parsed expression
    f.setResultBytes(mData, datapos + 6, 8);  // result value
    f.setOptionFlags(flags);

    // もし分割された共通式なら、共通式を変換
    if(f.isPartOfSharedFormula())
    {
      // Converts the shared-formula piece at this cell's row and column, using the definitions
      // collected in the first pass of parse.
      mSharedFormulas.convertFormula(f, row, col);
    }
    
    BRow r = getOrCreateRow(row);
    BCell c = (BCell)r.createCell(col);
    c.setXFNo(xf);
    c.setFormula(f);

    return f;
  }
  
  // ----------------------------------------------------------------------------- 
  private void addLABELSST(int datapos, int size)
  {
    if(size < 10) return;
    int row  = LE.readUInt16(mData, datapos + 0);
    int col  = LE.readUInt16(mData, datapos + 2);
    int xf   = LE.readUInt16(mData, datapos + 4);
    int sst  = (int)LE.readUInt32(mData, datapos + 6);
    // The 32-bit index is cast to int, so indexes above Integer.MAX_VALUE become negative and the
    // cell is skipped.
    if(sst < 0) return;
    
    BRow r = getOrCreateRow(row);
    BCell c = (BCell)r.createCell(col);
    c.setXFNo(xf);
    c.setStringValue(mSST.getString(sst));
  }

  // ----------------------------------------------------------------------------- 
  private void addRK(int datapos, int size)
  {
    if(size < 10) return;
    int row = LE.readUInt16(mData, datapos + 0);
    int col = LE.readUInt16(mData, datapos + 2);
    int xf  = LE.readUInt16(mData, datapos + 4);
    double val = RK.decode(mData, datapos + 6);
    
    BRow r = getOrCreateRow(row);
    BCell c = (BCell)r.createCell(col);
    c.setNumericValue(val);
    c.setXFNo(xf);
    // Numbers whose style looks like a date or time are stored as type 6 and not as plain numeric.
    if(isDateTime(xf))
    {
      c.setType(6); // date
    }
  }
  
  // ----------------------------------------------------------------------------- 
  private void addMULRK(int datapos, int size)
  {
    int row      = LE.readUInt16(mData, datapos + 0);
    int firstCol = LE.readUInt16(mData, datapos + 2);

    // After the 4-byte row and first column, each entry is 6 bytes (a 2-byte xf and a 4-byte RK
    // value), and the body ends with 2 more bytes. A size of 18 gives (18 - 6) / 6 = 2 cells.
    int num = (size - 6) / 6;

    BRow r = getOrCreateRow(row);
    for(int i = 0 ; i < num; i++)
    {
      int xf  = LE.readUInt16(mData, datapos + 4 + i * 6);
      double val = RK.decode(mData, datapos + 4 + i * 6 + 2);
      BCell c = (BCell)r.createCell(firstCol + i);
      c.setNumericValue(val);
      c.setXFNo(xf);
      if(isDateTime(xf))
      {
        c.setType(6); // date
      }
    }
  }

  // ----------------------------------------------------------------------------- 
  private boolean isDateTime(int xf)
  {
    BStyle s = mGlobal.getStyle(xf);
    NumberFormat nf = s.getNumberFormat();
    if(nf == null)
    {
      // Used when the style has no NumberFormat object, so only its built-in format number is
      // known.
      int formatNo = s.getNumberFormatNo();
      // 14 - 22 ... date
      // 27 - 36 ... date
      // 50 - 58 ... date
      return ((formatNo >= 14 && formatNo <= 22) ||
              (formatNo >= 27 && formatNo <= 36) ||
              (formatNo >= 50 && formatNo <= 58));
    }
    else
    {
      String formatStr = nf.getFormatString();
      // The format string is treated as a date or time if it contains any of these substrings. "d"
      // counts only when "Red" is absent, so a [Red] colour code does not make a format a date.
      if(formatStr.indexOf("m") != -1 ||
         formatStr.indexOf("d") != -1 && formatStr.indexOf("Red") == -1 ||
         formatStr.indexOf("yy") != -1 ||
         formatStr.indexOf("ge") != -1 || // ge as Gee
         formatStr.indexOf("h") != -1 ||
         formatStr.indexOf("mm") != -1 ||
         formatStr.indexOf("ss") != -1           
        )
      {
        return true;
      }
    }
    return false;
  }
  
  // ----------------------------------------------------------------------------- 
  private void addMULBLANK(int datapos, int size)
  {
    int row      = LE.readUInt16(mData, datapos + 0);
    int firstCol = LE.readUInt16(mData, datapos + 2);

    // Each xf entry is 2 bytes after the 4-byte header, with 2 trailing bytes. A size of 12 gives
    // (12 - 6) / 2 = 3 blank cells.
    int num = (size - 6) / 2;

    BRow r = getOrCreateRow(row);
    for(int i = 0; i < num ; i++)
    {
      int xf = LE.readUInt16(mData, datapos + 4 + i * 2);
      BCell c = (BCell)r.createCell(firstCol + i);
      c.setXFNo(xf);
      c.setType(3); // blank
    }
  }
  
  // ----------------------------------------------------------------------------- 
  private void addNUMBER(int datapos, int size)
  {
    // The value is an 8-byte double at offset 6, so the body needs at least 14 bytes.
    if(size < 14) return;
    int row = LE.readUInt16(mData, datapos + 0);
    int col = LE.readUInt16(mData, datapos + 2);
    int xf  = LE.readUInt16(mData, datapos + 4);
    double val = NUMBER.decode(mData, datapos + 6);
    
    BRow r = getOrCreateRow(row);
    BCell c = (BCell)r.createCell(col);
    c.setNumericValue(val);
    c.setXFNo(xf);
    if(isDateTime(xf))
    {
      c.setType(6); // date
    }
  }
  
  // ----------------------------------------------------------------------------- 
  public BRow getRow(int rowNo)
  {
    int numRows = mRows.size();
    // Returns null both for indexes past the end and for holes inside the vector.
    if(rowNo >= numRows)
    {
      return null;
    }

    return (BRow)mRows.elementAt(rowNo);
  }
  
  // ----------------------------------------------------------------------------- 
  public int getRowNo(BRow row)
  {
    int numRows = mRows.size();
    // Linear scan using equals. Returns -1 if no stored row matches.
    for(int i = 0; i < numRows; i++)
    {
      BRow r = (BRow)mRows.elementAt(i);
      if(r != null && r.equals(row))
      {
        return i;
      }
    }
    
    return -1;
  }
  
  // ----------------------------------------------------------------------------- 
  public void setRow(int rowNo, BRow r)
  {
    mRows.setAt(rowNo, r);
  }
  
  // ----------------------------------------------------------------------------- 
  public void deleteRow(int rowNo)
  {
    int numRows = mRows.size();
    if(rowNo >= numRows)
    {
      return;
    }
    
    // The slot is cleared but later rows are not shifted, so row numbers stay unchanged.
    // Out-of-range indexes are ignored.
    mRows.setElementAt(null, rowNo);
  }
  
  // ----------------------------------------------------------------------------- 
  public ColInfoBlock getColInfo() { return mColInfo; }
  
  // ----------------------------------------------------------------------------- 
  public void prepareToWrite()
  {
    HLINKBlock hlinkBlock = mSheet.getHyperlinkBlock();
    mDIMENSIONS = new DIMENSIONS();
    
    mRows.shrink();
    
    int numRows = mRows.size();

    for(int rowNo = 0; rowNo < numRows; rowNo++)
    {
      BRow r = (BRow)mRows.elementAt(rowNo);
      if(r != null)
      {
        int first = r.getFirstColumnNo();
        int last  = r.getLastColumnNo();
        // A negative first or last column means the row has no cells.
        if(first < 0 || last < 0)
        {
          // 空行でもデフォルトサイズ以外のものは出力する
          if(r.getHeight() == mSheet.getDefaultRowHeight() &&
              !r.isHidden())
          {
            mRows.setElementAt(null, rowNo);
          }
          continue;
        }

        // 最小、最大列No
        for(int colNo = first; colNo <= last; colNo++)
        {
          Cell c = r.getCell(colNo);
          if(c != null)
          {
            BHyperlink link = ((BCell)c).getHyperlink();
            if(link != null)
            {
              // Each hyperlink is anchored to its own single cell. A string cell also gives its
              // text as the link description.
              CellRange range = new CellRange(mSheet, colNo, rowNo, colNo, rowNo);
              link.setLinkSrc(range);
              if(c.getType() == 1) // string
              {
                link.setDescription(c.getStringValue());                
              }
              hlinkBlock.addHyperlink(link);
            }
            if(c.getType() == 1) // string
            {
              // Strings are added to the SST here so that writeCELL can later look up their index
              // with getSSTNo.
              mSST.addString(c.getStringValue());
            }
          }        
        }

        // Called once for each non-empty row. How the column bounds combine across rows is decided
        // by DIMENSIONS.
        mDIMENSIONS.setFirstColNo(first);
        mDIMENSIONS.setNextColNo(last + 1);
      }
    }

    // 先頭から何行か取る
    int firstRowNo = getFirstRowNo();
    // With no rows at all, the range becomes 0 to 0.
    if(firstRowNo == -1) firstRowNo = 0;

    // 終わり、何行まで書くか
    int lastRowNo  = getLastRowNo();
    int nextRowNo;
    if(lastRowNo == -1) 
    {
      nextRowNo = 0;
    }
    else
    {
      nextRowNo = lastRowNo + 1;
    }

    mDIMENSIONS.setFirstRowNo(firstRowNo);
    mDIMENSIONS.setNextRowNo(nextRowNo);
  }

  // ----------------------------------------------------------------------------- 
  @Override
  public void writeTo(BIFFWriter out) throws IOException
  {
    out.setFirstRowNo(mDIMENSIONS.getFirstRowNo());
    out.setNextRowNo(mDIMENSIONS.getNextRowNo());

    // Order matters here: the writer takes the row range and DEFCOLWIDTH position first, then
    // column info, the unknown blocks, DIMENSIONS, and finally the row and cell groups.
    out.setDEFCOLWIDTHPosition();
    
    mColInfo.writeTo(out); // COLINFO
    
    int i;
    // 未だに謎のブロック
    for(i = 0; i < mBlocks.size(); i++)
    {
      BIFFBlock b = (BIFFBlock)mBlocks.elementAt(i);
      b.writeTo(out);
    }

    // Dimension
    mDIMENSIONS.writeTo(out);
    writeRowAndCellRecords(out);
  }

  // ----------------------------------------------------------------------------- 
  public int getFirstRowNo()
  {
    // Returns the first non-null index, or -1 when the vector is empty or has only nulls.
    mRows.shrink();

    int numRows = mRows.size();
    if(numRows == 0) return -1;
    
    for(int i = 0; i < numRows; i++)
    {
      BRow r = (BRow)mRows.elementAt(i);
      if(r != null)
      {
        return i;
      }        
    }  
    return -1;
  }
  
  // ----------------------------------------------------------------------------- 
  public int getLastRowNo()
  {
    mRows.shrink();
    
    int numRows = mRows.size();
    if(numRows == 0) return -1;

    // Takes the last index of the shrunk vector as the last row, without checking it for null.
    return (numRows - 1);
  }
  
  // ----------------------------------------------------------------------------- 
  public int getNumDBCELL()
  {
    int firstRowNo = getFirstRowNo();
    int lastRowNo  = getLastRowNo();
    // Counts the blocks of 32 rows, rounding up. For rows 0 to 40, numRows is 41, which gives 41 /
    // 32 + 1 = 2.
    int numRows = lastRowNo - firstRowNo + 1;
    
    if(firstRowNo == -1||
       numRows == 0
      )
    {
      return 0;
    }
    
    if(numRows % 32 == 0)
    {
      return numRows / 32;
    }
    else
    {
      return numRows / 32 + 1;
    }
  }
  
  // ----------------------------------------------------------------------------- 
  private void writeRowAndCellRecords(BIFFWriter out) throws IOException
  {
    // Output ROWS and CELLs information
    int firstRowNo = getFirstRowNo();
    int lastRowNo  = getLastRowNo();
    int numRows = lastRowNo - firstRowNo + 1;
    if(firstRowNo == -1||
       numRows == 0
      )
    {
      return;
    }

    int numDBCELL = getNumDBCELL();
    for(int i = 0; i < numDBCELL; i++)
    {
      // Block i covers 32 consecutive row numbers starting at firstRowNo + 32 * i, and the last
      // block is cut off at lastRowNo. For rows 0 to 40 this gives 0-31 and 32-40.
      int startRowNo = firstRowNo + i * 32;
      int endRowNo   = startRowNo + 31;
      
      if(endRowNo > lastRowNo)
      {
        endRowNo = lastRowNo;
      }
      
      writeRowAndCellRecords(startRowNo, endRowNo, out);
    }
  }
    
  // ----------------------------------------------------------------------------- 
  private void writeRowAndCellRecords(int startRowNo, int endRowNo, BIFFWriter out) throws IOException
  {
    boolean isFirstRow = true;
    DBCELL dbcell = new DBCELL();    
    int i;
    // All ROW records of the block are written before any cells. The DBCELL notes the file
    // position before the first written row and the position after it.
    for(i = startRowNo; i <= endRowNo; i++)
    {
      BRow r = (BRow)mRows.elementAt(i);
      if(r != null)
      {
        // 最初の行の開始位置と2行目の開始位置を記録する
        if(isFirstRow)
        {
          dbcell.setFirstRowStart(out.getFilePointer());
        }
        writeROW(i, r, out);
        if(isFirstRow)
        {
          dbcell.setSecondRowStart(out.getFilePointer());
          isFirstRow = false;
        }        
      }
    }

    // The second pass writes each row's cells and records where each row's cells begin. Null rows
    // get no entry.
    for(i = startRowNo; i <= endRowNo; i++)
    {
      BRow r = (BRow)mRows.elementAt(i);
      if(r != null)
      {
        dbcell.addCellStart(out.getFilePointer());
        writeCELLs(i, r, out);
      }
    }

    // DBCELLの位置を記録し、DBCELLを出力する
    out.addDBCELLPosition();
    dbcell.writeTo(out);   
  }
  // ----------------------------------------------------------------------------- 
  private void writeROW(int rowNo, BRow r, BIFFWriter out) throws IOException
  {
    int first = r.getFirstColumnNo();
    int last  = r.getLastColumnNo();

    int firstColNo;
    int nextColNo;
        
    // Rows with no cells are written with first and next columns both 0.
    if(first < 0 || last < 0)
    {
      firstColNo = 0;
      nextColNo  = 0;
    }
    else
    {
      firstColNo = first;
      nextColNo  = last + 1;
    }

    // Heights are converted back to twentieths of a point, so 15.0 becomes 300. ROW receives the
    // default height so it can compare the two.
    int defHeight = (int)(mSheet.getDefaultRowHeight() * 20f);
    int height = (int)(r.getHeight()* 20f);
    boolean isHidden = r.isHidden();
    
    ROW row = new ROW(rowNo, firstColNo, nextColNo, defHeight, height, isHidden);
    row.writeTo(out);
  }
  
  // ----------------------------------------------------------------------------- 
  private void writeCELLs(int rowNo, BRow r, BIFFWriter out) throws IOException
  {
    out.getFilePointer();

    int first = r.getFirstColumnNo();
    int last  = r.getLastColumnNo();
    if(first == -1)
    {
      return;
    }
    // Clears any runs left from another row, so MULRK and MULBLANK never span more than one row.
    mRK = null;
    mBLANK = null;
    
    for(int i = first; i <= last; i++)
    {
      Cell c = r.getCell(i);
      // A gap between cells ends both pending runs, because multi-cell records cover consecutive
      // columns only.
      if(c == null)
      {
        writeMULBLANK(out);
        writeMULRK(out);
      }
      else
      {
        writeCELL(c, rowNo, i, out);
      }
    }
    // 最後にどれにも当てはまらないセルが存在した場合が考えられる
    writeMULBLANK(out);
    writeMULRK(out);
  }
  
  // ----------------------------------------------------------------------------- 
  private void writeCELL(
    Cell      c, 
    int       rowNo,
    int       colNo, 
    BIFFWriter out
  )
    throws IOException
  {
    int xf = ((BStyle)c.getStyle()).getXFNo();

    int type = c.getType();
    switch(type)
    {
      case 0: // numeric
      case 6: // date
      {
        double dval = c.getNumericValue();
        // An RK-encodable number joins the pending RK run. Any pending blank run is flushed first
        // so the output stays in column order.
        if(RK.isRK(dval))
        {
          writeMULBLANK(out);
          
          if(mRK == null)
          {
            mRK = new RK();
          }
          mRK.add(rowNo, colNo, xf, dval);
        }
        else
        {
          // Numbers that RK cannot hold end both runs and are written as a full 8-byte NUMBER
          // record.
          writeMULBLANK(out);
          writeMULRK(out);
          
          NUMBER n = new NUMBER(rowNo, colNo, xf, dval);
          n.writeTo(out);
        }
      }
      break;

      case 1: // string
      {
        writeMULBLANK(out);
        writeMULRK(out);
        
        // Relies on prepareToWrite having added this string to the SST.
        int sstNo = mSST.getSSTNo(c.getStringValue());
        LABELSST label = new LABELSST(rowNo, colNo, xf, sstNo);
        label.writeTo(out);
      }
      break;

      case 2: // formula
      {
        writeMULBLANK(out);
        writeMULRK(out);
        
        FORMULA f = new FORMULA(rowNo, colNo, xf, (BFormula)c.getFormula());
        f.writeTo(out);
      }
      break;

      case 3: // blank
      {
        // A blank ends any pending RK run and then joins or starts the blank run.
        writeMULRK(out);
        
        if(mBLANK == null)
        {
          mBLANK = new BLANK();
        }
        mBLANK.add(rowNo, colNo, xf);
      }
      break;

      case 4: // boolean
      {
        writeMULBLANK(out);
        writeMULRK(out);
        
        int btype = BOOLERR.TYPE_BOOLEAN;
        int val = c.getBooleanValue() ? BOOLERR.VAL_TRUE : BOOLERR.VAL_FALSE;
        BOOLERR bool = new BOOLERR(rowNo, colNo, xf, btype, val);
        bool.writeTo(out);
      }
      break;
      
      case 5: // error
      {
        writeMULBLANK(out);
        writeMULRK(out);
        
        int btype = BOOLERR.TYPE_ERROR;
        int val = c.getErrorValue();
        BOOLERR err = new BOOLERR(rowNo, colNo, xf, btype, val);
        err.writeTo(out);
      }
      break;

      default:
        break;
    }
  }

  // ----------------------------------------------------------------------------- 
  private void writeMULRK(BIFFWriter out) throws IOException
  {
    if (mRK != null) {
      mRK.writeTo(out);
      // Resetting the field to null makes the next RK cell start a new run.
      mRK = null;
    }
  }

  // ----------------------------------------------------------------------------- 
  private void writeMULBLANK(BIFFWriter out) throws IOException
  {
    if (mBLANK != null) {
      mBLANK.writeTo(out);
      mBLANK = null;
    }
  }
  
  // ----------------------------------------------------------------------------- 
  private void dumpRows()
  {
    // Debug dump at log level 1 that lists every row slot, including the null ones.
    int i;
    for(i = 0; i< mRows.size(); i++)
    {
      BRow r = (BRow)mRows.elementAt(i);
      if(r != null)
      {
        Logger.log(i + ": Row height=" + r.getHeight() + "pt.", 1);
        dumpRow(r);
      }
      else
      {
        Logger.log(i + ": (null)", 1);
      }
    }  
  }

  // ----------------------------------------------------------------------------- 
  private void dumpRow(BRow r)
  {
    int first = r.getFirstColumnNo();
    int last  = r.getLastColumnNo();
    if(first == -1)
    {
      return;
    }
    
    for(int i = first; i <= last; i++)
    {
      Cell c = r.getCell(i);
      if(c != null)
      {
        String type = getCellType(c);
        String val  = getCellValue(c);

        Logger.log(" " + i + ":Cell type=" + type + " val=[" + val + "]", 1);                    
      }
      else
      {
        Logger.log(" " + i + ":(null)", 1);                                
      }
    }    
  }
  
  // ----------------------------------------------------------------------------- 
  private String getCellType(Cell c)
  {
    // Type 6 (date) has no case here, so date cells are labelled UNKNOWN.
    int type = c.getType();
    String typeStr = "UNKNOWN";
    
    switch(type)
    {
      case 2: typeStr = "FORMULA"; break;
      case 0: typeStr = "NUMERIC"; break;
      case 1: typeStr = "STRING";  break;
      case 3: typeStr = "BLANK";   break;
      case 4: typeStr = "BOOLEAN"; break;
      case 5: typeStr = "ERROR";   break;
      default: break; 
    }
    return typeStr;
  }

  // ----------------------------------------------------------------------------- 
  private String getCellValue(Cell c)
  {
    int type = c.getType();

    String val = "UNKNOWN";
    
    switch(type)
    {
      case 2: val = "FORMULA"; break;
      case 0: val = "" + c.getNumericValue(); break;
      case 1: val =  c.getStringValue(); break;
      case 3: val = "BLANK"; break;
      case 4: val = "BOOLEAN"; break;
      case 5: val = "ERROR"; break;
      default: break; 
    }
    return val;
  }  
}
