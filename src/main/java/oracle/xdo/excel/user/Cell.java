/*
 * Declares a spreadsheet cell whose value kind is one of the TYPE_ codes. Each typed setter also
 * switches the cell to the matching type, while each typed getter is meaningful only when the cell
 * already has that type, so callers check getType first. Besides its value, a cell carries a
 * style, a formula, hyperlinks, a conditional format, and row and column spans for merged areas.
 */
package oracle.xdo.excel.user;

import java.util.Date;

/**
 * セルを表す。
 */ 
  
public interface Cell
{
 public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/excel/user/Cell.java,v 1.4 2007/08/08 21:45:57 jdoe Exp $";

 /**
  * Type codes returned by getType and accepted by setType; TYPE_UNKNOWN is the only negative one,
  * and TYPE_DATETIME is set through setDateValue.
  */
 public static final int TYPE_UNKNOWN = -1;
 public static final int TYPE_NUMERIC = 0;
 public static final int TYPE_STRING = 1;
 public static final int TYPE_FORMULA = 2;
 public static final int TYPE_BLANK = 3;
 public static final int TYPE_BOOLEAN = 4;
 public static final int TYPE_ERROR = 5;
 public static final int TYPE_DATETIME = 6;

 /**
  * Codes passed to setErrorValue and returned by getErrorValue for a TYPE_ERROR cell; they are
  * spread out rather than contiguous, so treat them as a set, not a range.
  */
 public static final int ERROR_NULL = 0;
 public static final int ERROR_DIV_BY_ZERO = 7;
 public static final int ERROR_VALUE = 15;
 public static final int ERROR_REF = 23;
 public static final int ERROR_NAME = 29;
 public static final int ERROR_NUM = 36;
 public static final int ERROR_NA = 42;

 /**
  * セルのタイプを返す。
  */
 public int getType();

 /**
  * セルのタイプを設定する 。
  */
 public void setType(int type);

 /**
  * セルに適用されているCellStyleを返す。
  */
 public CellStyle getStyle();

 /**
  * セルに指定されたCellStyleを設定する。
  */
 public void setStyle(CellStyle style);

 /**
  * セルがTYPE_BOOLEANの場合に、その値を取得する。
  * セルがTYPE_BOOLEAN以外のときに呼び出すと、意味のない値が得られる。
  */
 public boolean getBooleanValue();

 /**
  * セルのタイプをTYPE_BOOLEANに変更すると共にその値を設定する。
  */
 public void setBooleanValue(boolean value);

 /**
  * セルがTYPE_ERRORの場合に、その値を取得する。
  * セルがTYPE_ERROR以外のときに呼び出すと、意味のない値が得られる。
  */
 public int getErrorValue();

 /**
  * セルのタイプをTYPE_ERRORに変更すると共にその値を設定する。
  */
 public void setErrorValue(int value);

 /**
  * セルがTYPE_STRINGの場合に、その値を取得する。
  * セルがTYPE_STRING以外のときに呼び出すと、意味のない値が得られる。
  */
 public String getStringValue();

 /**
  * セルのタイプをTYPE_STRINGに変更すると共にその値を設定する。
  */
 public void setStringValue(String value);

 /**
  * セルがTYPE_NUMERICの場合に、その値を取得する。
  * セルがTYPE_NUMERIC以外のときに呼び出すと、意味のない値が得られる。
  */
 public double getNumericValue();

 /**
  * セルのタイプをTYPE_NUMERICに変更すると共にその値を設定する。
  */
 public void setNumericValue(double value);

 /**
  * 日付を取得する。
  * セルがTYPE_DATETIME以外のときに呼び出すと、意味のない値が得られる。
  */
 public Date getDateValue();

 /**
  * セルに日付を設定する。
  * セルはTYPE_DATETIMEとなる。
  */
 public void setDateValue(Date value);

 /**
  * セルがTYPE_FORMULAの場合、数式を取得する。 Formula Objectを返す。
  * 他のオブジェクトでもこのFormulaオブジェクトを利用する場合は、
  * cloneメソッドを使用する。
  */
 public Formula getFormula();

 /**
  * セルのタイプをTYPE_FORMULAに変更すると共にその値を設定する。
  */
 public void setFormula(Formula formula);

 /**
  * 新しいハイパーリンクをセルに追加する。
  */
 public Hyperlink createHyperlink();

 /**
  * 結合されたセルのうち横方向に何セル分使用しているかを返す。
  */
 public int getColumnSpan();

 /**
  * 結合された上で、横に何セル分使用するかを設定する(スパンさせる)。
  */
 public void setColumnSpan(int span);

 /**
  * 結合されたセルのうち縦方向に何セル分使用しているかを返す。
  */
 public int getRowSpan();

 /**
  * 結合された上で、縦に何セル分使用するかを設定する(スパンさせる)。
  */
 public void setRowSpan(int span);

 /*
  * 条件付き書式を取得する。
  */
 public ConditionalFormat getConditionalFormat();

 /**
  * 条件付き書式を設定する。
  */
 public void setConditionalFormat(ConditionalFormat format);

}
