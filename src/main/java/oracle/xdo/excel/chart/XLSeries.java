/*
 * Builds one chart series from binary chart records. parse reads the series header for the
 * category and value counts and types. addChild then decodes the child records that follow: it
 * sets the series text, fills the value and category arrays from linked cell ranges, and stores
 * per-point or whole-series formats. The header counts size the per-point format array, so the
 * header must be parsed before any point format is added. Type codes are bits: 1 for null or
 * unclassified, 2 long, 4 text, 8 boolean, 16 double and 32 date.
 */
package oracle.xdo.excel.chart;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import oracle.xdo.common.cci.DataFormat;
import oracle.xdo.common.cci.ErrorBar;
import oracle.xdo.common.cci.GraphInfo;
import oracle.xdo.common.cci.PlotArea;
import oracle.xdo.common.cci.Series;
import oracle.xdo.common.io.LE;
import oracle.xdo.common.util.Hex;
import oracle.xdo.excel.calcmodel.FormulaCell;
import oracle.xdo.excel.user.NumberFormat;
import oracle.xdo.excel.user.biff.BIFFString;

/**
 * Extends the data format so that a whole-series format record can be copied straight into the
 * series itself, while per-point formats live in a separate array.
 */
public class XLSeries extends XLDataFormat implements Series {
	// Default type.
	private int mValueType = 1;
	/**
	 * Category and bubble types start at 1, the code given to null or unclassified cells, until
	 * the header or a linked range sets them.
	 */
	private int mCategoryType = 1;
	private int mBubbleType = 1;
	/**
	 * Values and categories are replaced as whole arrays, one entry per cell, with null where a
	 * cell gave no usable value.
	 */
	private Object[] mValues, mCategories, mBubbles;
	private XLDataFormat[] mDFormat;
	/**
	 * Counts from the series header; -1 means the header has not been read, which blocks both the
	 * per-point format array and the generated index categories.
	 */
	private int mValuesCount = -1, mCategoriesCount = -1;
	private int mDimension;
	private ErrorBar mErrorBar;
	private boolean mShowCategoryName = true;
	private boolean mShowSeriesLegend = true;
	private boolean mShowSeriesName = true;
	private boolean mShowSeriesValue = true;
	private boolean mUseDifferentColors = true;
	private String mText;
	private XLGraphInfo mGraphInfo;

	public int getSeriesValueType() {
		return mValueType;
	}

	public int getSeriesCategoryType() {
		return mCategoryType;
	}

	public int getSeriesBubbleType() {
		return mBubbleType;
	}

	public boolean is3DOK() {
		return false;
	}

	public void setDimension(int dim) {
		mDimension = dim;

	}

	public int getDimension() {
		return mDimension;
	}

	public boolean isErrorBarOK() {
		return false;
	}

	public void setErrorBar(ErrorBar errorbar) {
		mErrorBar = errorbar;
	}

	public ErrorBar getErrorBar() {
		return mErrorBar;
	}

	public boolean isTransparencyOK() {
		return false;
	}

	public void setUseDifferentColors(boolean flag) {
		mUseDifferentColors = flag;
	}

	public boolean getUseDifferentColors() {
		return mUseDifferentColors;
	}

	public void setShowSeriesName(boolean flag) {
		mShowSeriesName = flag;
	}

	public boolean getShowSeriesName() {
		return mShowSeriesName;
	}

	public void setShowCategoryName(boolean flag) {
		mShowCategoryName = flag;
	}

	public boolean getShowCategoryName() {
		return mShowCategoryName;
	}

	public void setShowSeriesValue(boolean flag) {
		mShowSeriesValue = flag;
	}

	public boolean getShowSeriesValue() {
		return mShowSeriesValue;
	}

	public void setShowSeriesLegendKey(boolean flag) {
		mShowSeriesLegend = flag;
	}

	public boolean getShowSeriesLegendKey() {
		return mShowSeriesLegend;
	}

	public Object[] getSeriesValues() {
		return mValues;
	}

	public Object[] getSeriesCategories() {
		return mCategories;
	}

	public Object[] getSeriesBubble() {
		return mBubbles;
	}

	public void setText(String txt) {
		mText = txt;
	}

	public String getText() {
		return mText;
	}

	/**
	 * Allocates the array once, on the first call, with the larger of the two header counts, e.g.
	 * 5 categories and 3 values give 5 slots; later calls never resize it. If both counts are
	 * still -1, nothing is allocated and the format is dropped, as is any index outside the array.
	 */
	private void setDataFormat(int index, XLDataFormat dformat) {
		if (mDFormat == null) {
			final int count;
			if (mValuesCount < mCategoriesCount) {
				count = mCategoriesCount;
			} else {
				count = mValuesCount;
			}
			if (count >= 0) {
				mDFormat = new XLDataFormat[count];
			}
		}
		if (mDFormat != null) {
			if (index >= 0 && index < mDFormat.length)
				mDFormat[index] = dformat;
		}
	}

	/**
	 * Returns null for an index out of range, for a point with no stored format, or when no point
	 * format was ever stored.
	 */
	public DataFormat getDataFormat(int index) {
		DataFormat rc = null;
		if (mDFormat != null) {
			if (index >= 0 && index < mDFormat.length)
				rc = mDFormat[index];
		}
		return rc;
	}

	public void setGraphInfo(GraphInfo gi) {
		mGraphInfo = (XLGraphInfo) gi;
	}

	/**
	 * On first use, takes the graph info from the chart's plot area and caches it; a later
	 * setGraphInfo replaces the cached value.
	 */
	public GraphInfo getGraphInfo() {
		if (mGraphInfo == null) {
			final PlotArea plotArea = getChart().getPlotArea();
			mGraphInfo = (XLGraphInfo) plotArea.getGraphInfo();
		}
		return mGraphInfo;
	}

	public void parse(XLElement prev, short type, byte[] data, int start,
			int end) {
		switch (type) {
		case 4099: { // series record
			final int stdx = LE.readUInt16(data, start);
			final int stdy = LE.readUInt16(data, start + 2);
			final int cvalx = LE.readUInt16(data, start + 4);
			final int cvaly = LE.readUInt16(data, start + 6);
			final int stdbsize = LE.readUInt16(data, start + 8);
			final int cvalbsize = LE.readUInt16(data, start + 10);
			// Only the counts and the category and value types are kept; the bubble fields are
			// read just for the trace.
			mCategoriesCount = cvalx;
			mValuesCount = cvaly;
			// Raw codes become type bits, e.g. raw 1 (numeric) gives 16.
			mCategoryType = convertXlType2Type(stdx);
			mValueType = convertXlType2Type(stdy);
			debugPrint("XLSeries.CHART_SERIES");
			debugPrint(": Cat: " + tokenName(XLChartTokenTypes.SERIES_TYPE, stdx));
			debugPrint(", V: " + tokenName(XLChartTokenTypes.SERIES_TYPE, stdy));
			debugPrint(", #ofCat: " + cvalx);
			debugPrint(", #ofV: " + cvaly);
			debugPrint(", Bub: " + tokenName(XLChartTokenTypes.SERIES_TYPE, stdbsize));
			debugPrintln(", #ofBub: " + cvalbsize);
			break;
		}
		default:
			super.parse(prev, type, data, start, end);
			break;
		}
	}

	/**
	 * Decodes raw child records by type; data-format children go either to the series or to one
	 * point, and anything else goes to the superclass, whose result is returned. Records handled
	 * here return true.
	 */
	public boolean addChild(XLElement elem) {
		boolean rc = true;
		if (elem instanceof XLUnknowElement) {
			final XLUnknowElement child = (XLUnknowElement) elem;
			final short type = child.getType();
			final int start = child.getStart();
			final int end = child.getEnd();
			final byte[] data = child.getData();
			switch (type) {
			case 4109: { // series text
				debugPrint("XLSeries:CHART_SERIES_TEXT");
				// The string starts two bytes into the record body.
				final String s = new BIFFString(data, start + 2, 8)
						.toString();
				debugPrintln(": [" + s + "]");
				setText(s);
				break;
			}
			case 4165: { // series to chart group
				// The chart group index is only traced, not stored.
				final int chartgrp = LE.readUInt16(data, start);
				debugPrint("XLSeries:CHART_SER_TO_CRT");
				debugPrintln(": chart group idx: " + chartgrp);
				break;
			}
			case 4177: { // linked data
				// Field layout: type at 0, reference type at 1, flags at 2, number format index at
				// 4, formula length at 6, then the formula from 8 onward.
				final int aitype = LE.readUInt8(data, start);
				final int aireftype = LE.readUInt8(data, start + 1);
				final int aiflag = LE.readUInt16(data, start + 2);
				final int ainformat = LE.readUInt16(data, start + 4);
				final int cce = LE.readUInt16(data, start + 6);
				debugPrint("XLSeries:CHART_AI");
				if (aitype < XLChartTokenTypes.AI_TYPE.length) {
					debugPrint(":type= " + XLChartTokenTypes.AI_TYPE[aitype]);
				} else {
					debugPrint(":unknow type=" + aitype);
				}
				debugPrint(", " + tokenName(XLChartTokenTypes.AI_REF_TYPE, aireftype));
				if ((aiflag & 1) != 0)
					debugPrint(", fCustomIfmt");
				// The number format is looked up only for the trace line.
				final NumberFormat nf = getContext().getNumberFormat(
						ainformat);
				debugPrintln(", NumFormat: " + Hex.hex(ainformat) + " "
						+ nf.getFormatString() + " ");
				// For a category record with the default reference type, categories are generated
				// as 1..count in the current category type, e.g. a count of 3 gives "1","2","3"
				// for text or 1.0, 2.0, 3.0 for number and date types; other types leave the
				// categories untouched. The break after the inner switch leaves the whole record
				// case, so no formula is read.
				if (aitype == 2 && aireftype == 0 && mCategoriesCount >= 0) {
					// DEFAULT ReferenceType indicates the index.
					switch (mCategoryType) {
					case 4:
						final String[] ss = new String[mCategoriesCount];
						for (int i = 0; i < mCategoriesCount; i++)
							ss[i] = String.valueOf(i + 1);
						mCategories = ss;
						break;
					case 16:
					case 2:
					case 32:
						final Double[] db = new Double[mCategoriesCount];
						for (int i = 0; i < mCategoriesCount; i++)
							db[i] = new Double(i + 1);
						mCategories = db;
						break;
					}
					break;
				}
				// For a linked reference with a non-empty formula, the byte at offset 8 is passed
				// as the formula type and the bytes from offset 9 to the end are resolved to
				// cells.
				if (aitype > 0 && cce > 0 && aireftype == 2) {
					Object[] values = null;
					int vType = 1;
					final short rgceType = (short) LE.readUInt8(data,
							start + 8);
					final FormulaCell[] fcells = getContext()
							.getFormulaCells(rgceType, data, start + 9, end);
					if (fcells != null) {
						// Bit set of the value classes found in the cells.
						int valType = 0;
						final int n = fcells.length;
						final Object[] vals = new Object[n];
						int i;
						debugPrint("** CELLS[" + n + "] = (");
						// Each cell sets one bit, e.g. the cells 1.5, 3L and null give 16|2|1 =
						// 19.
						for (i = 0; i < n; i++) {
							final Object val = fcells[i].getCellValue();
							vals[i] = val;
							if (val == null) {
								valType |= 1;
							} else if (val.getClass() == Double.class) {
								valType |= 16;
							} else if (val.getClass() == Long.class) {
								valType |= 2;
							} else if (val.getClass() == Date.class) {
								valType |= 32;
							} else if (val.getClass() == String.class) {
								valType |= 4;
							} else if (val.getClass() == Boolean.class) {
								valType |= 8;
							} else {
								valType |= 1;
							}
							if (i > 0)
								debugPrint(", ");
							if (val == null) {
								debugPrint("null");
							} else {
								debugPrint(val.toString());
							}
						}
						debugPrintln(").");
						// The array type is chosen by priority: any text makes the whole array
						// text, otherwise any double, then any long, then any date; cells that are
						// only nulls and booleans fall to the last branch and become text.
						// Example: 19 picks the Double branch, and the Long 3 becomes 3.0 through
						// Double.valueOf("3").
						if ((valType & 4) != 0) {
							vType = 4;
							values = new String[n];
							for (i = 0; i < n; i++) {
								final Object val = vals[i];
								if (val != null)
									values[i] = val.toString();
							}
						} else if ((valType & 16) != 0) {
							vType = 16;
							values = new Double[n];
							for (i = 0; i < n; i++) {
								final Object val = vals[i];
								if (val != null) {
									if (val instanceof Double)
										values[i] = (Double) val;
									else {
										try {
											values[i] = Double.valueOf(val
													.toString());
										} catch (final NumberFormatException ex) {
											// A non-numeric entry is left null.
										}
									}
								}
							}
						} else if ((valType & 2) != 0) {
							vType = 2;
							values = new Long[n];
							for (i = 0; i < n; i++) {
								final Object val = vals[i];
								if (val != null) {
									if (val instanceof Long)
										values[i] = (Long) val;
									else {
										try {
											values[i] = Long.valueOf(val
													.toString());
										} catch (final NumberFormatException ex) {
											// A non-numeric entry is left null.
										}
									}
								}
							}
						} else if ((valType & 32) != 0) {
							final DateFormat df;
							// A non-Date entry is parsed with the default date format; a failed
							// parse prints the stack trace and leaves that entry null.
							df = DateFormat.getInstance();
							vType = 32;
							values = new Date[n];
							for (i = 0; i < n; i++) {
								final Object val = vals[i];
								if (val != null) {
									if (val instanceof Date) {
										values[i] = (Date) val;
									} else {
										try {
											values[i] = df
													.parse(val.toString());
										} catch (final ParseException ex) {
											ex.printStackTrace();
										}
									}
								}
							}
						} else {
							vType = 4;
							values = new String[n];
							for (i = 0; i < n; i++) {
								final Object val = vals[i];
								if (val != null)
									values[i] = val.toString();
							}
						}
					}
					// If no cells were resolved, nothing changes; otherwise a type 1 record sets
					// the values and a type 2 record sets the categories, and any other record
					// type is decoded but discarded.
					if (values != null) {
						switch (aitype) {
						case 1: // values
							mValues = values;
							mValueType = vType;
							break;
						case 2: // categories
							mCategories = values;
							mCategoryType = vType;
							break;
						}
					}
				}
				break;
			}
			default:
				rc = super.addChild(elem);
				break;
			}
		} else if (elem instanceof XLDataFormat) {
			final XLDataFormat dformat = (XLDataFormat) elem;
			// A whole-series format is copied into this object's own format state; a per-point
			// format is stored at its point number, which needs the header counts to be known.
			if (dformat.isForEntireSeries()) {
				dformat.deepCopyTo(this);
			} else {
				setDataFormat(dformat.getPointNo(), dformat);
			}
		} else {
			rc = super.addChild(elem);
		}
		return rc;
	}

	/**
	 * Guards trace lookups against out-of-range codes, e.g. 7 in a four-name table gives
	 * "unknown(7)".
	 */
	private static String tokenName(final Object[] names, final int idx) {
		if (idx >= 0 && idx < names.length) {
			return String.valueOf(names[idx]);
		}
		return "unknown(" + idx + ")";
	}

	/**
	 * Maps raw data-type codes to type bits: 0 to 32, 1 to 16, 2 to 2, and 3 or any other code to
	 * 4.
	 */
	int convertXlType2Type(final int xltype) {
		int rc = 4;
		switch (xltype) {
		case 0: // date
			rc = 32;
			break;
		case 1: // numeric
			rc = 16;
			break;
		case 2: // integer
			rc = 2;
			break;
		case 3: // text
			rc = 4;
			break;
		}
		return rc;
	}
}
