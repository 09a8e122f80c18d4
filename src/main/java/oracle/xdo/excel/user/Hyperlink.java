/*
 * Declares a cell hyperlink whose target is set either as a URL or as a row and column on a named
 * sheet, with optional screen-tip text.
 */
package oracle.xdo.excel.user;

/**
 * ハイパーリンクを表す。
 */ 
  
public interface Hyperlink
{
 public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/excel/user/Hyperlink.java,v 1.4 2007/08/08 21:45:57 jdoe Exp $";

 /**
  * URLを設定する。
  */
 public void setURL(String url);

 /**
  * スクリーンチップを設定する
  */
 public void setScreenTip(String screenTip);

 /**
  * セルの参照を指定する。
  */
 public void setCellReference(String sheetName, int rowNo, int colNo);

}
