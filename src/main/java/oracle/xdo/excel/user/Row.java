/*
 * Declares one sheet row holding cells keyed by column number. createCell adds a cell, getCell
 * returns null when none exists, and deleteCell ignores missing columns. getFirstColumnNo and
 * getLastColumnNo report the span of existing cells. Height is a float in units of the default
 * font's character height, and a hidden flag is kept alongside it.
 */
package oracle.xdo.excel.user;

/**
 * 行を表す。
 */ 
  
public interface Row
{
 public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/excel/user/Row.java,v 1.5 2008/01/12 00:04:55 asmith Exp $";

 /**
  * 指定されたインデックスと同じインデックスを持つCellオブジェクトを新規に作成して、この行に追加する。
  * 新規に追加したCellオブジェクトを返す。
  */
 public Cell createCell(int colNo);

 /**
  * このインデックスに基づくCellオブジェクトを取り出す。
  * インデックスを持つCellオブジェクトが存在しない場合はnullを返す。
  */
 public Cell getCell(int colNo);

 /**
  * 指定されたインデックスを持つCellオブジェクトを削除する。
  * インデックスを持つCellオブジェクトが存在しなくても例外は発生しない。
  */
 public void deleteCell(int colNo);

 /**
  * 存在する最小のインデックスを取得する 。
  */
 public int getFirstColumnNo();

 /**
  * 行番号を取得する。
  */
 public int getRowNo();

 /**
  * 存在する最大のインデックスを取得する 。
  */
 public int getLastColumnNo();

 /*
  * @param height 行の高さ。単位はシステムのデフォルトフォントの文字高。
  */
 public void setHeight(float height);

 /*
  * 行の高さを返す。単位はシステムのデフォルトフォントの文字高。
  */
 public float getHeight();

 /**
  * 行が非表示かどうかを返す。
  */
 public boolean isHidden();

 /**
  * 行を非表示にする。
  */
 public void setHide(boolean hide);
}
