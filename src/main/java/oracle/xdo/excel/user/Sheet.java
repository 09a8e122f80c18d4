/*
 * Declares a worksheet holding rows keyed by row number. createRow returns the existing row when
 * one is already there, getRow returns null for a missing row, and deleting a missing row raises
 * nothing. A sheet also has a zero-based sheet number, a name, a visibility state from the STATE_
 * constants, a protection flag and per-column widths.
 */
package oracle.xdo.excel.user;

/**
 * シートを表す。
 */ 
  
public interface Sheet
{
 public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/excel/user/Sheet.java,v 1.4 2007/08/08 21:45:57 jdoe Exp $";

 // Visible
 public static final int STATE_VISIBLE = 0;

 // Hidden
 public static final int STATE_HIDDEN = 1;

 // Very Hidden
 public static final int STATE_VERY_HIDDEN = 2;

 /**     
  * 指定されたインデックスに基づく行を削除する。
  * rowNoに該当するRowが存在しない場合は例外は発生しない。
  */
 public void deleteRow(int rowNo);

 /**
  * 指定された範囲の連続した行を全て削除する。
  */
 public void deleteRows(int firstRowNo, int lastRowNo);

 /**     
  * 指定されたインデックスに基づいた新しい行を作成して シートに追加した後にそのオブジェクトを返す。 
  * この行が既に存在する場合は既存のオブジェクトが返される。
  */
 public Row createRow(int rowNo);

 /**
  * 存在する最小のインデックスを取得する 。
  */
 public int getFirstRowNo();

 /**
  * 存在する最大のインデックスを取得する 。
  */
 public int getLastRowNo();
    
 /**
  * 指定のインデックスを持ったRowオブジェクトを返す。
  * インデックスを持つRowオブジェクトが存在しない場合はnullを返す。
  */
 public Row getRow(int rowNo);

 /**
  * シート名を取得する。
  */ 
 public String getSheetName();
    
 /**
  * このシートのシート番号を取得する。(base=0)
  */ 
 public int getSheetNo();

 /**
  * シート名を設定する。
  */ 
 public void setSheetName(String sheetName);

 /**
  * 表示状態を設定する。
  */ 
 public void setHiddenState(int state);

 /**
  * 表示状態を取得する。
  */ 
 public int getHiddenState();

 /*
  * このシートがProtectedされているかどうかを返す。
  */
 public boolean isProtected();

 /*
  * 指定された列の幅を取得する。
  */
 public int getColumnWidth(int colNo);

 /*
  * 指定された列の幅を設定する。
  */
 public void setColumnWidth(int colNo, int width);

}
