/*
 * Gives chart parsing access to one sheet of a workbook: it keeps the workbook, the sheet, that
 * sheet's global block and sheet number, and reads fonts and number formats from the global block.
 * getFormulaCells decodes a formula reference token into a rectangle of rows and columns and
 * builds one FormulaCell per cell through getFormulaCell. Every FormulaCell made here receives the
 * same mFCVCache table. getData and its bounds expose the bytes of the sheet's unparsed block.
 */
package oracle.xdo.excel.chart;

import java.util.Hashtable;

import oracle.xdo.common.io.LE;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.Hex;
import oracle.xdo.excel.calcmodel.FormulaCell;
import oracle.xdo.excel.user.Font;
import oracle.xdo.excel.user.NumberFormat;
import oracle.xdo.excel.user.Sheet;
import oracle.xdo.excel.user.Workbook;
import oracle.xdo.excel.user.biff.GlobalBlock;
import oracle.xdo.excel.user.bimpl.BFont;
import oracle.xdo.excel.user.bimpl.BSheet;

public class XLContext
{
  private Workbook   mWorkbook;
  private BSheet      mSheet;
  private GlobalBlock mGlobalBlock;
  private int         mSheetNo;

  private java.util.Hashtable mFCVCache = new java.util.Hashtable();

  public XLContext( Workbook wb, BSheet sheet )
  {
    mWorkbook = wb;
    mSheet = sheet;
    // The global block and sheet number are read once here, so a null sheet fails at construction.
    mGlobalBlock = mSheet.getGlobalBlock();
    mSheetNo = mSheet.getSheetNo();
  }

  public Workbook getWorkbook()   { return mWorkbook; }
  public Sheet getSheet()        { return mSheet; }
  public Font getFont( int fontNo )
  {
    BFont fnt = mGlobalBlock.getFont(fontNo);
    // Returns a new BFont built from the stored one rather than the stored object itself; a
    // missing font comes back as null.
    if (fnt!=null) fnt = new BFont(fnt);

    return fnt;
  }

  public int getSheetNo()         { return mSheetNo; }

  public FormulaCell getFormulaCell( int rowIdx, int colIdx )
  {
    return getFormulaCell( mSheetNo, rowIdx, colIdx );
  }

  public FormulaCell getFormulaCell( int sheetNo, int rowIdx, int colIdx )
  {
    return new FormulaCell( mWorkbook, sheetNo, rowIdx, colIdx, mFCVCache );
  }

  public NumberFormat getNumberFormat( int index )
  {
    return mGlobalBlock.getFormat(index);
  }

  /**
   * Returns null when the type is 0 or unhandled, because the bounds then stay -1, or when a sheet
   * lookup yields a negative number.
   */
  public FormulaCell[] getFormulaCells( short type, byte[] data, int start, int end )
  {
    int sheetNo = getSheetNo();
    int r1 = -1, r2 = -1, c1 = -1, c2 = -1;

    switch(type)
    {
      case 0  : // ignore type 0
        break;

      case 0x3a  : // 3-D cell reference
        sheetNo = LE.readUInt16(data,start);
        // The first word is an XTI index, which the global block maps to a sheet number before
        // use.
        sheetNo = mGlobalBlock.xtiNoToSheetNo(sheetNo);
        r1 = r2 = LE.readUInt16(data,start+2);
        // Only the low 14 bits of the column word are kept.
        c1 = c2 = LE.readUInt16(data,start+4)&0x3fff;
        break;

      case 0x3b:  // 3-D area reference, sheet given as XTI index
      case 0x5b:
      case 0x7b:
        sheetNo = LE.readUInt16(data,start);
        sheetNo = mGlobalBlock.xtiNoToSheetNo(sheetNo);
        r1 = LE.readUInt16(data,start+2);
        r2 = LE.readUInt16(data,start+4);
        c1 = LE.readUInt16(data,start+6)&0x3fff;
        c2 = LE.readUInt16(data,start+8)&0x3fff;
        break;

      case 0x45:  // area reference on the current sheet
      case 0x4d:
      case 0x65:
      case 0x6d:
        r1 = LE.readUInt16(data,start);
        r2 = LE.readUInt16(data,start+2);
        c1 = LE.readUInt16(data,start+4)&0x3fff;
        c2 = LE.readUInt16(data,start+6)&0x3fff;
        break;

      case 0x5a  : // 3-D cell reference
        sheetNo = LE.readUInt16(data,start);
        sheetNo = mGlobalBlock.xtiNoToSheetNo(sheetNo);
        r1 = r2 = LE.readUInt16(data,start+2);
        c1 = c2 = LE.readUInt16(data,start+4)&0x3fff;
        break;

      default:
        Logger.log( this, "ERROR: XCContext.getFormulaCells() don't handle type=" + Hex.hex(type), 5 );
    }

    if (r1<0||r2<0||c1<0||c2<0||sheetNo<0) return null;

    int k=0;
    // Bounds are swapped into ascending order; for rows 5 to 2 and columns 1 to 3 the array holds
    // 4 × 3 = 12 cells, filled row by row.
    if (r2<r1) { int row=r1; r1=r2; r2=row; }
    if (c2<c1) { int col=c1; c1=c2; c2=col; }

    FormulaCell fcells[] = new FormulaCell[ (r2-r1+1)*(c2-c1+1) ];
    for( int row = r1; row <= r2; row++ )
    {
      for( int col = c1; col <= c2; col++ )
      {
        fcells[ k++ ] = getFormulaCell( sheetNo, row, col );
      }
    }

    return fcells;
  }

  public byte[]  getData()      { return mSheet.getUnparsedBlock().getData(); }
  public int    getDataStart() { return mSheet.getUnparsedBlock().getStart(); }
  public int    getDataEnd()   { return mSheet.getUnparsedBlock().getEnd(); }
}
