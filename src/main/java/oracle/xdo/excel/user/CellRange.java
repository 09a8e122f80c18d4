/*
 * Holds a rectangle of cells, optionally tied to a sheet, as zero-based first and last column and
 * row numbers, plus a '$' absolute flag for each of the four bounds. A range is built from
 * numbers, copied from another range, or parsed from text such as "Sheet1!$A$1:C3". When parsing,
 * the sheet part is resolved through the workbook and each corner is parsed by CellRef. toString
 * writes the same text form back, turning rows into one-based numbers.
 */
package oracle.xdo.excel.user;

import oracle.xdo.common.log.Logger;
import oracle.xdo.excel.user.common.StringUtil;

/**
 * 範囲を表す。
 */

public class CellRange
 implements Cloneable
{
 // シート・オブジェクト
 private Sheet mSheet;

 // 1列目
 private int mFirstColNo = 0;

 // 1行目
 private int mFirstRowNo = 0;

 // 最後の列
 private int mLastColNo = 0;

 // 最後の行
 private int mLastRowNo = 0;

 /**
  * Each flag marks its bound as absolute and makes toString put '$' before that column or row; the
  * numeric constructor leaves all four false.
  */
 private boolean mAbsFirstCol = false;
 private boolean mAbsFirstRow = false;
 private boolean mAbsLastCol = false;
 private boolean mAbsLastRow = false;

 /**
  * コンストラクタ。
  */
 public CellRange(Sheet s, int firstCol, int firstRow,
   int lastCol, int lastRow)
 {
  mSheet = s;
  mFirstColNo = firstCol;
  mFirstRowNo = firstRow;
  mLastColNo = lastCol;
  mLastRowNo = lastRow;  
 }

 /**
  * コピー・コンストラクタ。
  */
 public CellRange(CellRange org)
 {
  mSheet = org.getSheet();
  mFirstColNo = org.getFirstColNo();
  mFirstRowNo = org.getFirstRowNo();
  mLastColNo = org.getLastColNo();
  mLastRowNo = org.getLastRowNo();  
  mAbsFirstCol = org.getAbsoluteFirstCol();
  mAbsFirstRow = org.getAbsoluteFirstRow();
  mAbsLastCol = org.getAbsoluteLastCol();
  mAbsLastRow = org.getAbsoluteLastRow();
 }

 /**
  * 引数に範囲の情報を含んだStringとWorkbookオブジェクトを与えることによって、CellRangeオブジェクトを生成する。
  * rangeStringは"sheetName!A1:C3"のような形式。
  */
 public CellRange(String rangeString, Workbook wb)
 {
  String[] tokens;
  String range;

  // Text before '!' names the sheet; when there is no '!', the range has no sheet.
  tokens = StringUtil.split(rangeString,"!");
			
  if(tokens.length == 1)
  {
   // Only cell range string;
   mSheet = null;
   range = tokens[0];
  }
  else
  {
   // A sheet name given without a workbook is dropped, leaving a null sheet just as when no name
   // was given.
   if(wb == null)
   {
    mSheet = null;
   }
   else
   {
    mSheet = wb.getSheet(tokens[0]);
   }
   range = tokens[1];
  }
			
  tokens = StringUtil.split(range,":");
			
  // A single reference such as "B2" makes a one-cell range: the last bounds and flags copy the
  // first.
  if(tokens.length == 1)
  {
   CellRef ref = new CellRef(tokens[0], null);
   mFirstColNo = ref.getColNo();
   mFirstRowNo = ref.getRowNo();
   mAbsFirstCol = ref.getAbsoluteCol();
   mAbsFirstRow = ref.getAbsoluteRow();
   mLastColNo = mFirstColNo;
   mLastRowNo = mFirstRowNo;
   mAbsLastCol = mAbsFirstCol;
   mAbsLastRow = mAbsFirstRow;
  }
  else if(tokens.length == 2)
  {
   // Example: "$A$1:C3" gives first column 0 and row 0, both absolute, and last column 2 and row
   // 2, both relative.
   CellRef ref = new CellRef(tokens[0], null);
   mFirstColNo = ref.getColNo();
   mFirstRowNo = ref.getRowNo();
   mAbsFirstCol = ref.getAbsoluteCol();
   mAbsFirstRow = ref.getAbsoluteRow();
   ref = new CellRef(tokens[1], null);
   mLastColNo = ref.getColNo();
   mLastRowNo = ref.getRowNo();
   mAbsLastCol = ref.getAbsoluteCol();
   mAbsLastRow = ref.getAbsoluteRow();
  }
  else
  {
   // More than one ':' sets every bound to -1 and logs; the absolute flags keep their false
   // defaults.
   mFirstColNo = -1;
   mFirstRowNo = -1;
   mLastColNo = -1;
   mLastRowNo = -1;
   Logger.log("Invalid range string specified.",5);
  }
 }

 /**
  * Sheetオブジェクトを取得する。
  */
 public Sheet getSheet()
 {
  return mSheet;
 }

 /**
  * Sheetオブジェクトを設定する。
  */
 public void setSheet(Sheet s)
 {
  mSheet = s;
 }

 /**
  * 1行目を取得する。
  */
 public int getFirstRowNo()
 {
  return mFirstRowNo;
 }

 /**
  * 1行目を設定する。
  */
 public void setFirstRowNo(int rowNo)
 {
  mFirstRowNo = rowNo;
 }

 /**
  * 最終行目を取得する。
  */
 public int getLastRowNo()
 {
  return mLastRowNo;
 }

 /**
  * 最終行目を設定する。
  */
 public void setLastRowNo(int rowNo)
 {
  mLastRowNo = rowNo;
 }

 /**
  * 1列目を取得する。
  */
 public int getFirstColNo()
 {
  return mFirstColNo;
 }

 /**
  * 1列目を設定する。
  */
 public void setFirstColNo(int colNo)
 {
  mFirstColNo = colNo;
 }

 /**
  * 最終列目を取得する。
  */
 public int getLastColNo()
 {
  return mLastColNo;
 }

 /**
  * 最終列目を設定する。
  */
 public void setLastColNo(int colNo)
 {
  mLastColNo = colNo;
 }

 public void setAbsolute(boolean absFirstCol, boolean absFirstRow,
	  boolean absLastCol, boolean absLastRow)
 {
  mAbsFirstCol = absFirstCol;
  mAbsFirstRow = absFirstRow;
  mAbsLastCol = absLastCol;
  mAbsLastRow = absLastRow;
 }

 public void setAbsoluteFirstRow(boolean absRow)
 {
  mAbsFirstRow = absRow;
 }

 public boolean getAbsoluteFirstRow()
 {
  return mAbsFirstRow;
 }

 public void setAbsoluteLastRow(boolean absRow)
 {
  mAbsLastRow = absRow;
 }

 public boolean getAbsoluteLastRow()
 {
  return mAbsLastRow;
 }

 public void setAbsoluteFirstCol(boolean absCol)
 {
  mAbsFirstCol = absCol;
 }

 public boolean getAbsoluteFirstCol()
 {
  return mAbsFirstCol;
 }

 public void setAbsoluteLastCol(boolean absCol)
 {
  mAbsLastCol = absCol;
 }

 public boolean getAbsoluteLastCol()
 {
  return mAbsLastCol;
 }

 public String toString()
 {
  StringBuffer buf = new StringBuffer();
  if(mSheet != null)
  {
   buf.append(mSheet.getSheetName());
   buf.append('!');
  }
  if(mAbsFirstCol)buf.append('$');
  buf.append(CellRef.convertColNoToString(mFirstColNo));
  if(mAbsFirstRow)buf.append('$');
  // Rows are stored zero-based, so row 0 prints as 1.
  buf.append(""+(mFirstRowNo + 1));
  // The ':' and second corner are written only for multi-cell ranges, so a range parsed from "B2"
  // prints as "B2", not "B2:B2".
  if(mFirstColNo != mLastColNo || mFirstRowNo != mLastRowNo)
  {
   buf.append(':');
   if(mAbsLastCol)buf.append('$');
   buf.append(CellRef.convertColNoToString(mLastColNo));
   if(mAbsLastRow)buf.append('$');
   buf.append(""+(mLastRowNo+1));
  }
  return buf.toString();
 }

}
