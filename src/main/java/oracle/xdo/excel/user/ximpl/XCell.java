/*
 * Keeps one cell's value in typed fields; each value setter also sets the type. Styles are copied
 * both in and out, hyperlinks are kept as one string, and the formula and conditional-format calls
 * store nothing.
 */
package oracle.xdo.excel.user.ximpl;

import java.util.Date;

import oracle.xdo.excel.calcmodel.ValueUtil;
import oracle.xdo.excel.user.Cell;
import oracle.xdo.excel.user.CellStyle;
import oracle.xdo.excel.user.ConditionalFormat;
import oracle.xdo.excel.user.Formula;
import oracle.xdo.excel.user.Hyperlink;

/**
 * A cell of an .xlsx sheet. A formula cell holds the value last calculated for it.
 */
public class XCell implements Cell
{
  int mType = TYPE_BLANK;
  double mNumeric;
  String mStr;
  boolean mBoolean;
  int mError;
  oracle.xdo.excel.xlsx.CellStyle mStyle;
  String mLink = null;
  int mColSpan = 1, mRowSpan = 1;

  XCell(oracle.xdo.excel.xlsx.CellStyle style)
  {
    mStyle = style;
  }

  /**
   * The style reference is shared with c until setStyle gives this cell its own copy.
   */
  XCell(XCell c)
  {
    mType = c.mType; mNumeric = c.mNumeric; mStr = c.mStr; mBoolean = c.mBoolean; mError = c.mError;
    mStyle = c.mStyle; mLink = c.mLink; mColSpan = c.mColSpan; mRowSpan = c.mRowSpan;
  }

  public int getType() { return mType; }
  /**
   * Asking for a string type with no string stored gives a blank cell.
   */
  public void setType(int type) { mType = (type == TYPE_STRING && mStr == null) ? TYPE_BLANK : type; }

  public CellStyle getStyle()
  {
    // The style returned is a copy, so changing it alters the cell only after setStyle.
    return mStyle == null ? new oracle.xdo.excel.xlsx.CellStyle() : new oracle.xdo.excel.xlsx.CellStyle(mStyle);
  }

  public void setStyle(CellStyle style)
  {
    mStyle = new oracle.xdo.excel.xlsx.CellStyle((oracle.xdo.excel.xlsx.CellStyle)style);
  }

  public boolean getBooleanValue() { return mBoolean; }
  public void setBooleanValue(boolean v) { mType = TYPE_BOOLEAN; mBoolean = v; }
  public int getErrorValue() { return mError; }
  public void setErrorValue(int v) { mType = TYPE_ERROR; mError = v; }
  public String getStringValue() { return mStr; }

  public void setStringValue(String v)
  {
    // Null and "" both make the cell blank and drop any stored string.
    if (v == null || v.length() == 0) { mType = TYPE_BLANK; mStr = null; }
    else { mType = TYPE_STRING; mStr = v; }
  }

  public double getNumericValue() { return mNumeric; }
  public void setNumericValue(double v) { mType = TYPE_NUMERIC; mNumeric = v; }
  public Date getDateValue() { return ValueUtil.doubleToDate(mNumeric); }
  /**
   * A date is kept as its number with TYPE_DATETIME; getDateValue converts mNumeric whatever the
   * type.
   */
  public void setDateValue(Date d) { mType = TYPE_DATETIME; mNumeric = ValueUtil.dateToDouble(d); }

  /** Formulas of .xlsx cells are not kept as formulas; there is none to return. */
  public Formula getFormula() { return null; }
  public void setFormula(Formula f) { }

  public Hyperlink createHyperlink()
  {
    return new Hyperlink() {
      // The URL is stored as given; a screen tip is ignored.
      public void setURL(String url) { mLink = url; }
      public void setScreenTip(String tip) { }
      public void setCellReference(String sheet, int row, int col)
      {
        // Quotes in the sheet name are doubled, and the 0-based row is written plus one: row 0 of
        // sheet a'b becomes "#'a''b'!" followed by the column letters and 1.
        mLink = "#'" + sheet.replace("'", "''") + "'!" + oracle.xdo.excel.user.CellRef.convertColNoToString(col) + (row + 1);
      }
    };
  }

  public int getColumnSpan() { return mColSpan; }
  public void setColumnSpan(int span) { mColSpan = span; }
  public int getRowSpan() { return mRowSpan; }
  public void setRowSpan(int span) { mRowSpan = span; }
  public ConditionalFormat getConditionalFormat() { return null; }
  public void setConditionalFormat(ConditionalFormat f) { }
}
