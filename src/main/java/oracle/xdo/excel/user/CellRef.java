/*
 * Holds one cell reference: an optional sheet, zero-based column and row numbers, and a '$'
 * absolute flag for each. The string constructor splits off a sheet name at '!'. It then scans for
 * the first '$' or digit to separate the column letters from the row digits. Two static helpers
 * convert between column numbers and letter names, and toString rebuilds the text.
 */
package oracle.xdo.excel.user;

import oracle.xdo.excel.user.common.StringUtil;

/**
 * セルの参照を表す。
 */

public class CellRef
 implements Cloneable
{
    public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/excel/user/CellRef.java /main/5 2013/01/11 14:43:59 asmith Exp $";

 // シート・オブジェクト
 private Sheet mSheet;

 // 列番号。
 private int mColNo = 0;

 // 行番号。
 private int mRowNo = 0;

 private boolean mAbsCol = false;
 private boolean mAbsRow = false;

 /**
  * コンストラクタ。
  */
 public CellRef(Sheet s, int col, int row)
 {
  mSheet = s;
  mColNo = col;
  mRowNo = row;
 }

 public CellRef(int col, int row)
 {
  mSheet = null;
  mColNo = col;
  mRowNo = row;
 }

 /**
  * 引数にセルの参照を表すString(参照文字列)と 参照の対象となるWorkbookオブジェクトを与えることによって、 CellRefオブジェクトを生成する。
  * refStringは"sheetName!A1"のような形式。
  */
 public CellRef(String refString, Workbook wb)
 {
  String[] tokens;
  String ref;
  // Sheet handling matches CellRange: without a workbook, a named sheet becomes null.
  tokens = StringUtil.split(refString,"!");
			
  if(tokens.length == 1)
  {
   // Only cell referece string;
   mSheet = null;
   ref = tokens[0];
  }
  else
  {
   if(wb == null)
   {
    mSheet = null;
   }
   else
   {
    mSheet = wb.getSheet(tokens[0]);
   }
   ref = tokens[1];
  }
			
  if(ref.charAt(0) == '$')
  {
   mAbsCol = true;
  }
  else
  {
   mAbsCol = false;
  }
  // s skips a leading '$' so that the column letters are read after it.
  int s = mAbsCol ? 1 : 0;
			
  // The scan stops at the first '$' or digit. For "$B$12", the '$' at position 2 gives column "B"
  // = 1, an absolute row, and row 12 - 1 = 11. If neither appears, column and row stay 0;
  // Integer.parseInt throws NumberFormatException on a non-numeric row.
  for(int i = s; i < ref.length(); i++)
  {
   char c = ref.charAt(i);
   if(c == '$')
   {
    mAbsRow = true;
    mColNo = convertStringToColNo(ref.substring(s,i));
    mRowNo = Integer.parseInt(ref.substring(i+1)) - 1;
    break;
   }
   else if(Character.isDigit(c))
   {
    mAbsRow = false;
    mColNo = convertStringToColNo(ref.substring(s,i));
    mRowNo = Integer.parseInt(ref.substring(i)) - 1;
    break;
   }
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
  * 行番号を取得する。
  */
 public int getRowNo()
 {
  return mRowNo;
 }

 /**
  * 行番号を設定する。
  */
 public void setRowNo(int rowNo)
 {
  mRowNo = rowNo;
 }

 /**
  * 列番号を取得する。
  */
 public int getColNo()
 {
  return mColNo;
 }

 /**
  * 列番号を設定する。
  */
 public void setColNo(int colNo)
 {
  mColNo = colNo;
 }

 /**
  * 絶対カラム参照指定
  */
 public void setAbsoluteCol(boolean absCol)
 {
  mAbsCol = absCol;
 }

 /**
  * カラムが絶対参照指定かを返す
  */
 public boolean getAbsoluteCol()
 {
  return mAbsCol;
 }

 /**
  * 絶対ロー参照指定
  */
 public void setAbsoluteRow(boolean absRow)
 {
  mAbsRow = absRow;
 }

 /**
  * ローが絶対参照指定かを返す
  */
 public boolean getAbsoluteRow()
 {
  return mAbsRow;
 }

 public String toString()
 {
  StringBuffer buf = new StringBuffer();
  if(mSheet != null)
  {
   buf.append(mSheet.getSheetName());
   buf.append('!');
  }
  if(mAbsCol)buf.append('$');
  buf.append(convertColNoToString(mColNo));
  if(mAbsRow)buf.append('$');
  buf.append(""+(mRowNo + 1));
  return buf.toString();
 }

 /**
  * 列番号を文字による表現に変換する。 (例)0 -> "A", 25 -> "Z", 26 -> "AA" 27 -> "AB", 70 -> "BS" ...
  */
 public static String convertColNoToString(int colNo)
 {
  String colStr = "";

  // Bijective base 26: for 27, 27%26 = 1 gives 'B' and 27/26-1 = 0; 0 then gives 'A' and -1 ends
  // the loop, so the result is "AB". A negative colNo returns an empty string.
  while (colNo >= 0)
  {
   int c = colNo % 26;
   colStr = (char)(0x41 + c) + colStr;
   colNo = colNo / 26 - 1;
  }
  return colStr;
 }

 /**
  * 文字による列の表現を列番号に変換する。 (例) "A" -> 0, "Z" -> 25, "AA" -> 26 "AB" -> 27, "BS" -> 70 ...
  */
 public static int convertStringToColNo(String colStr)
 {
  int len = colStr.length();
  int colNo = 0;

  int m = 1;
  for (int i = len - 1; i >= 0; i--)
  {
   // Letters count from 'A' = 1 except the last, which counts from 0, so "AB" gives (2-1)*1 + 1*26
   // = 27; input is expected in upper case.
   int n = (int)colStr.charAt(i) - 0x41 + 1;
   if(i == len - 1)n -=1;
   colNo += n*m;
   m *= 26;
  }
  return colNo;
 }

}
