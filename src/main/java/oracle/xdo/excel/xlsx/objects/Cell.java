package oracle.xdo.excel.xlsx.objects;

import oracle.xdo.excel.xlsx.CellStyle;

/**
 * A cell waiting to be written by the XLSXWriter.
 */
public class Cell
{
  public static final int TYPE_BLANK = 0;
  public static final int TYPE_NUMERIC = 1;
  public static final int TYPE_STRING = 2;

  private int mType = TYPE_BLANK;
  private double mNumber;
  private String mString;
  private boolean mRichText;
  private CellStyle mStyle = null;
  private int mColSpan = 1;
  private int mRowSpan = 1;

  public void setStyle(CellStyle s) { mStyle = s; }
  public CellStyle getStyle() { return mStyle; }

  public void setNumericValue(double val)
  {
    mType = TYPE_NUMERIC;
    mNumber = val;
  }

  /** @param richText the value is a run list (&lt;r&gt; elements) rather than plain text */
  public void setStringValue(String val, boolean richText)
  {
    mType = val == null ? TYPE_BLANK : TYPE_STRING;
    mString = val;
    mRichText = richText;
  }

  /** 0 for a cell covered by another cell's span. */
  public void setSpans(int colSpan, int rowSpan)
  {
    mColSpan = colSpan;
    mRowSpan = rowSpan;
  }

  public int getType() { return mType; }
  public double getNumericValue() { return mNumber; }
  public String getStringValue() { return mString; }
  public boolean isRichText() { return mRichText; }
  public int getColSpan() { return mColSpan; }
  public int getRowSpan() { return mRowSpan; }
}
