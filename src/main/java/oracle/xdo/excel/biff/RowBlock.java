/*
 * Parses one worksheet's row and cell records from a byte range into a sparse list of Row objects,
 * and writes them back as BIFF records. Parsing runs in the constructor, and strings resolve
 * through the shared string table taken from the GlobalBlock. prepareToWrite must run before
 * writing: it drops empty default-height rows, registers string cells in that table and computes
 * DIMENSIONS. writeTo then emits the kept raw records, DIMENSIONS, and rows in groups of 32, each
 * followed by a DBCELL. Consecutive RK numbers and blanks in a row are gathered into MULRK and
 * MULBLANK runs through the shared mRK and mBLANK fields.
 */
package oracle.xdo.excel.biff;

import java.io.IOException;
import java.util.Vector;

import oracle.xdo.common.io.LE;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.Hex;
import oracle.xdo.excel.api.Cell;
import oracle.xdo.excel.api.Formula;
import oracle.xdo.excel.api.Row;
import oracle.xdo.excel.common.AutoExpandVector;

/**
 * 1つのROWデータブロックを表す。
 * RowBlockはWorkbookレベルの情報にアクセスするので
 * RowBlockを制御するGlobalBlockインスタンスが必要である。
 */
public class RowBlock extends BIFFBlock
{
  public final static String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/excel/biff/RowBlock.java,v 1.4 2007/08/08 21:45:58 devuser Exp $";

  /**
   * Records kept unparsed (DEFCOLWIDTH, COLINFO, SORT), written back verbatim before DIMENSIONS.
   */
  private Vector mBlocks = new Vector();
  /**
   * Rows indexed by row number; indexes without a row hold null.
   */
  private AutoExpandVector mRows = new AutoExpandVector();
  /**
   * Pending run of RK numbers for the row being written; it is null when nothing is pending.
   */
  private RK mRK = null;
  /**
   * Pending run of blank cells for the row being written; it is null when nothing is pending.
   */
  private BLANK mBLANK = null;

  GlobalBlock mGlobal;
  SST mSST;
  private float mDefaultRowHeight;

  /**
   * Built by prepareToWrite; writeTo reads it, so it must not be called before prepareToWrite.
   */
  DIMENSIONS mDIMENSIONS;

  /**
   * RowBlockインスタンスを作成する。
   * dataにはこのRowBlockを含むバイト配列を設定する。
   * startはこのRowBlockを含む先頭位置（セクションヘッダの先頭位置）、
   * endはこのRowBlockを含む末尾位置を設定する。
   * Workbookレベルの情報を解析するのに必要なGlobalBlockも設定する。
   *@param data バイト配列
   *@param start このRowBlockを含む先頭位置
   *@param end このRowBlockを含む最終位置（末尾）
   *@param global このRowBlockがアクセスするGlobalBlock
   *@param defaultRowHeight デフォルトの行の高さ
   */
  public RowBlock(byte[] data, int start, int end, GlobalBlock global, float defaultRowHeight)
  {
    mData = data;
    mStart  = start;
    mEnd  = end;
    mGlobal = global;
    mSST = global.getSST();
    mDefaultRowHeight = defaultRowHeight;

    parse();
  }

  private void parse()
  {
    //=========================================
    //   0 2  Type
    //   2 2  Data length
    //   4 Data
    //   ?   RK or BLANK will be here
    //   ?   STRING will be follow FORMULA
    //=========================================

    Formula prevFormula = null;
    int pos = mStart;
    Logger.log("RowBlock start="+Hex.hex(mStart)
               +" end="+Hex.hex(mEnd), 1);

    // The second condition ensures the 4-byte type and length header can still be read from the
    // array.
    while (pos<mEnd && pos+4<=mData.length)
    {
      int type = LE.readUInt16(mData, pos);
      int size = LE.readUInt16(mData, pos+2);
      // A record whose body would run past the array stops parsing; records already parsed are
      // kept.
      if (pos+4+size > mData.length)
      {
        Logger.log("Record exceeds data length: record type="+Hex.hex(type), 5);
        break;
      }
      switch (type)
      {
        case 519:   // STRING
          // The STRING is attached to the most recent FORMULA parsed, as that formula's text
          // result.
          addSTRING(pos+4, size, prevFormula);
          break;

        case 6:     // FORMULA
          prevFormula = addFORMULA(pos+4, size);
          break;

        case 253:   // LABELSST
          addLABELSST(pos+4, size);
          break;

        case 520:   // ROW
          addROW(pos+4, size);
          break;

        case 515:   // NUMBER
          addNUMBER(pos+4, size);
          break;

        case 189:   // MULRK
          addMULRK(pos+4, size);
          break;

        case 517:   // BOOLERR
          addBOOLERR(pos+4, size);
          break;

        case 638:   // RK
          addRK(pos+4, size);
          break;

        case 513:   // BLANK
          addBLANK(pos+4, size);
          break;

        case 190:   // MULBLANK
          addMULBLANK(pos+4, size);
          break;

        case 85:    // DEFCOLWIDTH
        case 125:   // COLINFO
        case 144:   // SORT
          {
            // The end passed is inclusive, pos+size+3, so UnknownBlock later writes exactly size+4
            // bytes, header included.
            UnknownBlock b = new UnknownBlock(mData, pos, pos+size+3);
            mBlocks.addElement(b);
          }
          break;

        case 215:   // DBCELL
        case 512:   // DIMENSIONS
        case 545:   // ARRAY
        case 566:   // TABLE
        case 1212:  // SHRFMLA
          // These records are not kept; DIMENSIONS and DBCELL are rebuilt when writing.
          break;

        default:
          Logger.log("Unknown record!!: record type="+Hex.hex(type), 5);
      }

      pos+=size+4;
    }
  }

  private void addROW(int datapos, int size)
  {
    int rowno = LE.readUInt16(mData, datapos);
    int height = LE.readUInt16(mData, datapos+6);

    float h;
    // Bit 15 set selects the default height; otherwise the low 15 bits are in twentieths of a
    // point, e.g. 300 gives 15.0.
    if ((height&0x8000)!=0)
    {
      h = mDefaultRowHeight;
    }
    else
    {
      h = (float) (height&0x7fff)/(float) 20;
    }

    Row r = new Row();
    r.setHeight(h);

    mRows.setAt(rowno, r);
  }

  private void addBLANK(int datapos, int size)
  {
    int row = LE.readUInt16(mData, datapos+0);
    int col = LE.readUInt16(mData, datapos+2);
    int xf = LE.readUInt16(mData, datapos+4);

    // Looks up the Row that addROW stored under this row number.
    Row r = (Row) mRows.elementAt(row);
      Cell c = r.createCell(col);
      c.setCellStyle(xf);
      c.setBlank();
  }

  private void addBOOLERR(int datapos, int size)
  {
    int row = LE.readUInt16(mData, datapos+0);
    int col = LE.readUInt16(mData, datapos+2);
    int xf = LE.readUInt16(mData, datapos+4);
    int val = LE.readUInt8(mData, datapos+6);
    int type = LE.readUInt8(mData, datapos+7);

    Row r = (Row) mRows.elementAt(row);
      Cell c = r.createCell(col);

      c.setCellStyle(xf);
      // Boolean records map VAL_FALSE to false and every other value to true; any other type is
      // stored as an error code.
      if (type == BOOLERR.TYPE_BOOLEAN)
      {
        if (val == BOOLERR.VAL_FALSE)
        {
          c.setBoolean(false);
        }
        else
        {
          c.setBoolean(true);
        }
      }
      else
      {
        c.setError(val);
      }

  }

  private void addSTRING(int datapos, int size, Formula prevFormula)
  {
    //======================================
    // 0 2  LIT(stringの長さ)
    // 2 ?  stringデータ
    //=====================================
    if (prevFormula==null)
    {
      return;
    }

    BIFFString str = new BIFFString(mData, datapos, 16);
    prevFormula.setResultString(str.toString());
  }

  private Formula addFORMULA(int datapos, int size)
  {
    int row       = LE.readUInt16(mData, datapos+0);
    int col       = LE.readUInt16(mData, datapos+2);
    int xf        = LE.readUInt16(mData, datapos+4);
    // 6 8  result of the formula
    int flags     = LE.readUInt16(mData, datapos+14);
    //  16 4  must be 0 for Excel 97 and Excel XP
    int formulaLen = LE.readUInt16(mData, datapos+20);
    // The declared formula length is clamped to the bytes after the fixed 22-byte part, e.g. size
    // 30 with length 12 gives 8.
    if (formulaLen > size-22)
    {
      formulaLen = Math.max(size-22, 0);
    }

    Formula f = new Formula();
    f.setFormulaData(mData, datapos+22, formulaLen);
    f.setResultBytes(mData, datapos+6, 8);
    f.setOptionFlags(flags);

    // Bytes after the formula tokens are kept as additional data so they can be carried along with
    // the formula.
    if (size>22+formulaLen)
    {
      f.setAdditionalData(mData, datapos+22+formulaLen, size -(22+formulaLen));
    }

    Row r = (Row) mRows.elementAt(row);

    Cell c = r.createCell(col);
    c.setCellStyle(xf);
    c.setFormula(f);

      // Returned so that parse can hand it to a following STRING record.
      return f;
  }

  private void addLABELSST(int datapos, int size)
  {
    int row = LE.readUInt16(mData, datapos+0);
    int col = LE.readUInt16(mData, datapos+2);
    int xf = LE.readUInt16(mData, datapos+4);
    int sst = (int) LE.readUInt32(mData, datapos+6);

    Row r = (Row) mRows.elementAt(row);
    Cell c = r.createCell(col);
    c.setCellStyle(xf);

    // The SST index is resolved to text now; writing looks the string up again with getSSTNo.
    c.setString(mSST.getString(sst));
  }

  private void addRK(int datapos, int size)
  {
    int row = LE.readUInt16(mData, datapos+0);
    int col = LE.readUInt16(mData, datapos+2);
    int xf = LE.readUInt16(mData, datapos+4);

    double val = RK.decode(mData, datapos+6);

    Row r = (Row) mRows.elementAt(row);
    Cell c = r.createCell(col);
    c.setCellStyle(xf);
    c.setNumeric(val);
  }

  private void addMULRK(int datapos, int size)
  {
    //==============================================
    // 0 2  Row
    // 2 2  First column
    // 4 (number of columns)*6
    //   0 2  XF
    //   2 4  RK value
    //=============================================

    int row   = LE.readUInt16(mData, datapos+0);
    int firstCol = LE.readUInt16(mData, datapos+2);
    // Subtracting 6 leaves out the 4 bytes of row and first column plus 2 more bytes, so size 22
    // gives 2 cells of 6 bytes.
    int num = (size-6)/6;

    Row r = (Row) mRows.elementAt(row);
    for (int i=0; i<num; i++)
    {
      int xf = LE.readUInt16(mData, datapos+4+i*6);
      double val = RK.decode(mData, datapos+4+i*6+2);

      Cell c = r.createCell(firstCol+i);
      c.setCellStyle(xf);
      c.setNumeric(val);
    }

  }

  private void addMULBLANK(int datapos, int size)
  {
    //==============================================
    // 0 2  Row
    // 2 2  First column
    // 4 (number of columns)*2
    //   0 2  XF
    //=============================================

    int row   = LE.readUInt16(mData, datapos+0);
    int firstCol = LE.readUInt16(mData, datapos+2);
    // As in addMULRK, 6 bytes are not cell data, so size 12 gives 3 blank cells of 2 bytes each.
    int num = (size-6)/2;

    Row r = (Row) mRows.elementAt(row);
    for (int i=0; i<num; i++)
    {
      int xf = LE.readUInt16(mData, datapos+4+i*2);

      Cell c = r.createCell(firstCol+i);
      c.setCellStyle(xf);
      c.setBlank();
    }
  }

  private void addNUMBER(int datapos, int size)
  {
    //========================================
    //   0 2  Row
    //   2 2  col
    //   4 2  xf
    //   6 8  value
    //========================================
    int row = LE.readUInt16(mData, datapos+0);
    int col = LE.readUInt16(mData, datapos+2);
    int xf = LE.readUInt16(mData, datapos+4);
    double val = NUMBER.decode(mData, datapos+6);

    Row r = (Row) mRows.elementAt(row);
    Cell c = r.createCell(col);
    c.setCellStyle(xf);
    c.setNumeric(val);
  }

  /**
   * 自分が保持している行番号（0..）のRowオブジェクトを取得します。
   * rowNoが自分の持っている行Rowオブジェクトの数より多いときは、
   * nullを返します。
   * @param rowNo 行番号（0..）
   * @return 指定されている番号のRowオブジェクト
   */
  public Row getRow(int rowNo)
  {
    int numRows = mRows.size();
    // Rows beyond the stored size give null rather than an exception.
    if (rowNo>=numRows)
    {
      return null;
    }

    return (Row) mRows.elementAt(rowNo);
  }

  /**
   * このRowBlockにRowをセットする。
   * @param rowNo 行番号（0..）
   * @param r セットするRow
   */
  public void setRow(int rowNo, Row r)
  {
    mRows.setAt(rowNo, r);
  }

  /**
   * 指定されたRow番号のRowを削除する。
   * @param rowNo 削除するRowの番号
   */
  public void deleteRow(int rowNo)
  {
    //Vector から削除すると後はずれてしまう。
    //従って、null にして自動的に詰める。
    int numRows = mRows.size();
    if (rowNo >= numRows)
    {
      return;
    }

    // Nulling keeps later rows at their row numbers, which a Vector removal would shift.
    mRows.setElementAt(null, rowNo);
  }

  /**
   * DIMENSIONなどを書き出す前の準備をする．
   * 各RowのCell番号の範囲を見て，DIMENSION内のRow/Cell範囲を決める．
   */
  public void prepareToWrite()
  {
    // Must run before writeTo: it creates DIMENSIONS and registers strings in the SST so that
    // LABELSST numbers can be found.
    mDIMENSIONS = new DIMENSIONS();

    mRows.shrink();

    int numRows = mRows.size();
    int minCol = -1;
    int maxCol = -1;
    for (int i=0; i<numRows ; i++)
    {
      Row r = (Row) mRows.elementAt(i);
      if (r!=null)
      {
        int first = r.getFirstCellNo();
        int last = r.getLastCellNo();
        if (first<0 || last<0)
        {
          // A row with no cells survives only if its height differs from the default, so it still
          // carries information.
          if (r.getHeight() == mDefaultRowHeight)
          {
            mRows.setElementAt(null, i);
          }
        }
        else
        {
          //全ての文字列CellValueをBookに保持されているSSTに保持させる．
          for (int j=first; j<=last; j++)
          {
            Cell c = r.getCell(j);
            if (c!=null)
            {
              // 1: 文字列セル
              if (c.getType() == 1)
              {
                // Registering every string cell here lets writeCELL resolve each string to an SST
                // number later.
                mSST.addString(c.getString());
              }
            }
          }

          // The column range spans all rows, e.g. rows with cells 2..5 and 0..3 give first column
          // 0 and next column 6.
          if (minCol<0 || first<minCol) minCol = first;
          if (last>maxCol) maxCol = last;
          mDIMENSIONS.setFirstColNo(minCol);
          mDIMENSIONS.setNextColNo(maxCol+1);
        }
      }
    }

    int firstRowNo  = getFirstRowNo();
    // With no rows left, DIMENSIONS covers rows 0 to 0, an empty range.
    if (firstRowNo==-1)
    {
      firstRowNo = 0;
    }

    int lastRowNo   = getLastRowNo();
    int nextRowNo   = 0;

    if (lastRowNo==-1)
    {
      nextRowNo = 0;
    }
    else
    {
      nextRowNo = lastRowNo+1;
    }

    mDIMENSIONS.setFirstRowNo(firstRowNo);
    mDIMENSIONS.setNextRowNo(nextRowNo);
  }

  public void writeTo(BIFFWriter out) throws IOException
  {
    // The writer is given the row range and the current position for DEFCOLWIDTH before anything
    // of this block is written.
    out.setFirstRowNo(mDIMENSIONS.getFirstRowNo());
    out.setNextRowNo(mDIMENSIONS.getNextRowNo());
    out.setDEFCOLWIDTHPosition();

    for (int i=0; i<mBlocks.size(); i++)
    {
      BIFFBlock b = (BIFFBlock) mBlocks.elementAt(i);
      b.writeTo(out);
    }

    mDIMENSIONS.writeTo(out);

    writeRowAndCellRecords(out);
  }

  /**
   * 最初に値の入った行番号を調べます。
   * mRowsをshrinkした後、先頭のグリッドから順々にあり/なしを
   * 調べます。
   * 値が一件もない場合は-1を返します。
   */
  public int getFirstRowNo()
  {
    mRows.shrink();
    int numRows = mRows.size();

    if (numRows==0)
    {
      return -1;
    }

    // The first non-null index is returned; a list holding only nulls gives -1.
    for (int i=0; i<numRows; i++)
    {
      Row r = (Row) mRows.elementAt(i);
      if (r!=null)
      {
        return i;
      }
    }

    return -1;
  }

  /**
   * 最後に値の入った行番号を調べます。
   * mRowsをshrinkした後の最終行番号を返します。
   * 値が一件もない場合は-1を返します。
   */
  public int getLastRowNo()
  {
    mRows.shrink();
    int numRows = mRows.size();

    if (numRows==0)
    {
      return -1;
    }

    //さっきのshrinkした時点で最終行には値が存在する
    //のでこの場合そのまま返していい．
    return numRows-1;
  }

  /**
   * 必要なDBCELLレコードの数を求めます。
   * 32行ごとに1つのDBCELLを使用します。
   * 33行あるとそのあまりは次のDBCELLを使用します。
   */
  public int getNumDBCELL()
  {
    int firstRowNo  = getFirstRowNo();
    int lastRowNo   = getLastRowNo();
    int numRows = lastRowNo-firstRowNo+1;

    // This covers both the empty case and a range that is empty; otherwise it is the ceiling of
    // numRows/32.
    if (firstRowNo==-1||numRows==0)
    {
      return 0;
    }

    // E.g. rows 3..70 give numRows 68, which is 2 full groups plus a remainder, so 3 DBCELLs.
    if (numRows%32==0)
    {
      return numRows/32;
    }
    else
    {
      return numRows/32+1;
    }
  }

  private void writeRowAndCellRecords(BIFFWriter out) throws IOException
  {
    int firstRowNo  = getFirstRowNo();
    int lastRowNo   = getLastRowNo();
    int numRows = lastRowNo-firstRowNo+1;

    if (firstRowNo==-1||numRows==0)
    {
      return;
    }

    int numDBCELL = getNumDBCELL();

    for (int i=0; i<numDBCELL; i++)
    {
      // Groups start at firstRowNo, not at a multiple of 32, e.g. rows 3..70 give groups 3-34,
      // 35-66 and 67-70.
      int startRowNo = firstRowNo+i*32;
      int endRowNo   = startRowNo+31;

      if (endRowNo>lastRowNo)
      {
        endRowNo = lastRowNo;
      }

      writeRowAndCellRecords(startRowNo, endRowNo, out);
    }
  }

  private void writeRowAndCellRecords(int startRowNo, int endRowNo, BIFFWriter out) throws IOException
  {
    boolean isFirstRow = true;

    //========================================
    //ROW
    //========================================
    DBCELL dbcell = new DBCELL();

    // All ROW records of the group are written first, then all their cell records, and then the
    // DBCELL that points back to them.
    for (int i=startRowNo; i<=endRowNo; i++)
    {
      Row r = (Row) mRows.elementAt(i);
      if (r!=null)
      {
        if (isFirstRow)
        {
          // The positions before and after the first ROW written are recorded; rows that are null
          // are skipped and leave no entry.
          dbcell.setFirstRowStart(out.getFilePointer());
        }

        writeROW(i, r, out);

        if (isFirstRow)
        {
          dbcell.setSecondRowStart(out.getFilePointer());
          isFirstRow = false;
        }
      }
    }

    //========================================
    //CELL
    //========================================
    for (int i=startRowNo; i<=endRowNo; i++)
    {
      Row r = (Row) mRows.elementAt(i);
      if (r!=null)
      {
        // The start position of each non-null row's cell records is recorded, in row order.
        dbcell.addCellStart(out.getFilePointer());
        writeCELLs(i, r, out);
      }
    }

    // Called just before the DBCELL is written, so the position the writer notes is the DBCELL's
    // start.
    out.addDBCELLPosition();
    dbcell.writeTo(out);
  }

  private void writeROW(int rowNo, Row r, BIFFWriter out) throws IOException
  {
    int firstColNo;
    int nextColNo;

    int first = r.getFirstCellNo();
    int last = r.getLastCellNo();
    // A row without cells is written with column range 0 to 0.
    if (first>=0 && last>=0)
    {
      firstColNo = first;
      nextColNo  = last+1;
    }
    else
    {
      firstColNo = 0;
      nextColNo  = 0;
    }

    // Heights go back from points to twentieths of a point, e.g. 15.0 gives 300.
    int defHeight = (int) (mDefaultRowHeight*20);
    int height   = (int) (r.getHeight()*20);

    ROW row = new ROW(rowNo, firstColNo, nextColNo,  defHeight, height);
    row.writeTo(out);
  }

  private void writeCELLs(int rowNo, Row r, BIFFWriter out) throws IOException
  {
    out.getFilePointer();
    int first = r.getFirstCellNo();
    int last = r.getLastCellNo();

    if (first==-1)
    {
      return;
    }

    // MULRK/MULBLANKは行ごとに出力する．
    mRK = null;
    mBLANK = null;
    for (int i=first; i<=last; i++)
    {
      Cell c = r.getCell(i);
      if (c==null)
      {
        // A gap in the columns flushes both pending runs, so each run covers consecutive columns
        // only.
        writeMULBLANK(out);
        writeMULRK(out);
      }
      else
      {
        writeCELL(c, rowNo, i, out);
      }
    }

    // Flush whatever run is still pending at the end of the row.
    writeMULBLANK(out);
    writeMULRK(out);
  }

  private void writeCELL(Cell c, int rowNo, int colNo, BIFFWriter out) throws IOException
  {
    int xf = c.getCellStyle();
    int type = c.getType();
    int btype;
    int val;
    int sstNo;
    FORMULA f;

    // Before any other record is written, every case flushes the run of the other kind, so records
    // come out in column order; e.g. columns 0-1 as RK, column 2 blank, and column 3 string give
    // MULRK, then MULBLANK, then LABELSST.
    switch (type)
    {
      //========================================
      // 番号連続BLANKからMULBLANKを出力
      // 番号連続RK系からMULRKを出力
      //========================================
      case 0:   // 数値
      {
        double dval = c.getNumeric();

        // Numbers that fit the RK encoding join the pending run; other numbers flush both runs and
        // get their own NUMBER record.
        if (RK.isRK(dval))
        {
          writeMULBLANK(out);
          if (mRK==null)
          {
            mRK = new RK();
          }
          mRK.add(rowNo, colNo, xf, dval);
        }
        else
        {
          writeMULBLANK(out);
          writeMULRK(out);
          NUMBER n = new NUMBER(rowNo, colNo, xf, dval);
          n.writeTo(out);
        }

      }
      break;

      case 1:   // 文字列
        {
          writeMULBLANK(out);
          writeMULRK(out);
          sstNo = mSST.getSSTNo(c.getString());
          LABELSST label = new LABELSST(rowNo, colNo, xf, sstNo);
          label.writeTo(out);
        }
      break;

      case 5:   // 数式
        {
          writeMULBLANK(out);
          writeMULRK(out);
          f = new FORMULA(rowNo, colNo, xf, c.getFormula());
          f.writeTo(out);
        }
      break;

      case 3:   // 論理値
        {
          writeMULBLANK(out);
          writeMULRK(out);
          btype = BOOLERR.TYPE_BOOLEAN;
          val = c.getBoolen()?BOOLERR.VAL_TRUE:BOOLERR.VAL_FALSE;
          BOOLERR bool = new BOOLERR(rowNo, colNo, xf, btype, val);
          bool.writeTo(out);
        }
      break;

      case 4:   // エラー
        {
          writeMULBLANK(out);
          writeMULRK(out);
          btype = BOOLERR.TYPE_ERROR;
          val = c.getError();
          BOOLERR err = new BOOLERR(rowNo, colNo, xf, btype, val);
          err.writeTo(out);
        }
      break;

      case 2:   // 空白
        {
          writeMULRK(out);
          if (mBLANK==null)
          {
            mBLANK = new BLANK();
          }
          mBLANK.add(rowNo, colNo, xf);
        }
      break;

      // Unknown types write nothing and flush no pending run.
      default:
        break;
    }
  }

  /**
   * Writes the pending RK run and clears it; does nothing when none is pending.
   */
  private void writeMULRK(BIFFWriter out) throws IOException
  {
    if (mRK!=null)
    {
      mRK.writeTo(out);
      mRK = null;
    }
  }

  /**
   * Writes the pending blank run and clears it; does nothing when none is pending.
   */
  private void writeMULBLANK(BIFFWriter out) throws IOException
  {
    if (mBLANK!=null)
    {
      mBLANK.writeTo(out);
      mBLANK = null;
    }
  }

  /**
   * Debug logging at level 1 of every row, including null entries, with its height and cells.
   */
  private void dumpRows()
  {
    for (int i=0; i<mRows.size(); i++)
    {
      Row r = (Row) mRows.elementAt(i);

      if (r!=null)
      {
        Logger.log(i+": Row height="+r.getHeight()+"pt.", 1);
        dumpRow(r);
      }
      else
      {
        Logger.log(i+": (null)", 1);
      }
    }
  }

  private void dumpRow(Row r)
  {
    int first = r.getFirstCellNo();
    int last = r.getLastCellNo();

    if (first==-1)
    {
      return ;
    }

    for (int i=first; i<=last; i++)
    {
      Cell c = r.getCell(i);
      if (c==null)
      {
        Logger.log(" "+i+":(null)", 1);
      }
      else
      {
        String type = getCellType(c);
        String val = getCellValue(c);

        Logger.log(" "+i+":Cell type="+type+" val=["+val+"]", 1);
      }
    }
  }

  private String getCellType(Cell c)
  {
    int type = c.getType();
    String typeStr = "UNKNOWN";
    switch (type)
    {
      case 0:
        typeStr = "NUMERIC";
        break;

      case 1:
        typeStr = "STRING";
        break;

      case 2:
        typeStr = "BLANK";
        break;

      case 3:
        typeStr = "BOOLEAN";
        break;

      case 4:
        typeStr = "ERROR";
        break;

      case 5:
        typeStr = "FORMULA";
        break;
    }

    return typeStr;
  }

  /**
   * Only numbers and strings show their value; other types log a fixed label.
   */
  private String getCellValue(Cell c)
  {
    int type = c.getType();
    String val = "UNKNOWN";

    switch (type)
    {
      case 0:
        val = ""+c.getNumeric();
        break;

      case 1:
        val = c.getString();
        break;

      case 2:
        val = "BLANK";
        break;

      case 3:
        val = "BOOLEAN";
        break;

      case 4:
        val = "ERROR";
        break;

      case 5:
        val = "FORMULA";
        break;
    }

    return val;
  }
}
