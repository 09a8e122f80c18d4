/*
 * Declares a cell number format held as a single format string, with one getter and one setter.
 */
package oracle.xdo.excel.user;

/**
 * フォーマット文字列を表す。
 * 日本語はMultiByteで持つこと。
 */ 
  
public interface NumberFormat
{
 public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/excel/user/NumberFormat.java,v 1.4 2007/08/08 21:45:57 jdoe Exp $";

 /**
  * Format文字列を取得する。
  */
 public String getFormatString();

 /**
  * Format文字列を設定する。
  */
 public void setFormatString(String formatString);

}
