/*
 * Declares a named range: a name bound to a CellRange on a sheet. The range can be set as an
 * object, as range text, or as first and last column and row numbers, with the sheet given by
 * object, by name or by number. The sheet and each bound can then be read singly, and
 * getRangeString returns the text form.
 */
package oracle.xdo.excel.user;

/**
 * 名前を表す。
 */ 
  
public interface Name
{
 public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/excel/user/Name.java,v 1.4 2007/08/08 21:45:57 jdoe Exp $";

 /*
  * 名前を取得する。
  */
 public String getName();

 /*
  * 名前を設定する。
  */
 public void setName(String name);

 /*
  * Sheet上の範囲を取得する。
  */
 public CellRange getRange();

 /*
  * Sheet上の範囲を設定する。
  */
 public void setRange(CellRange range);

 /*
  * Sheet上の範囲を設定する。(文字列による表現)
  */
 public void setRangeString(String rangeString);

 /*
  * Sheet上の範囲を設定する。
  */
 public void setRange(Sheet sheet, int firstColNo, int firstRowNo, int lastColNo, int lastRowNo);

 /*
  * Sheet上の範囲を設定する。
  */
 public void setRange(String sheetName, int firstColNo, int firstRowNo, int lastColNo, int lastRowNo);

 /*
  * Sheet上の範囲を設定する。
  */
 public void setRange(int firstColNo, int firstRowNo, int lastColNo, int lastRowNo, int sheetNo);

 /*
  * Sheet上の範囲を文字列による表現で取得する。
  */
 public String getRangeString();

 /*
  * Sheet上の範囲のSheetを取得する。
  */
 public Sheet getSheet();

 /*
  * Sheet No.を取得する。
  */
 public int getSheetNo();

 /*
  * Sheet上の範囲の1行目を取得する。
  */
 public int getFirstRowNo();

 /*
  * Sheet上の範囲の1列目を取得する。
  */
 public int getFirstColNo();

 /*
  * Sheet上の範囲の最後の行を取得する。
  */
 public int getLastRowNo();

 /*
  * Sheet上の範囲の最後の列を取得する。
  */
 public int getLastColNo();

}
