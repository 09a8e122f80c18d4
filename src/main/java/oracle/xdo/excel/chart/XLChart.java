/*
 * Models a chart: parse decodes chart-level records into size, zoom, anchor position, sheet flags,
 * axis count and font scaling, and hands every other record to XLChartArea. addChild attaches the
 * plot area, title and series that arrive as child elements and forwards the rest. Three label
 * formats set by package code back getDefaultLabelFormat, which prefers a specific format and
 * falls back to the chart-wide one. The sheet number is refreshed from the parse context on each
 * parse call.
 */
package oracle.xdo.excel.chart;

import oracle.xdo.common.cci.Chart;
import oracle.xdo.common.cci.Color;
import oracle.xdo.common.cci.Title;
import oracle.xdo.common.io.LE;
import oracle.xdo.common.util.Hex;

public class XLChart
        extends XLChartArea
        implements Chart {
    /**
     * Defaults hold until the matching records arrive: zoom 1.0, one X axis, and font scaling 1.0
     * in both directions.
     */
    private float mScale = 1.0f;
    private int mNumberOfXAxis = 1;
    private float mDxFontScaling = 1.0f;
    private float mDyFontScaling = 1.0f;
    private boolean mFManSerAlloc; // Series Allocation
    private boolean mFPlotVisOnly; // Plot visible only
    private boolean mFNotSizeWith; // Don't resize with window
    private boolean mFManPlotArea; // Manual plot area
    private boolean mFAlwaysAutoPlotArea;
    private short mMdBlank;

    private int mSheetNo;

    private XLLabelFormat mChartLblFormat, mLabelLblFormat, mValuePerLblFormat;

    /**
     * Set the sheet number
     */
    public void setSheetNo(int num) {
        mSheetNo = num;
    }

    /**
     * Get the sheet number
     */
    public int getSheetNo() {
        return mSheetNo;
    }

    public float getZoomMagnification() {
        return mScale;
    }

    public void setZoomMagnification(float scale) {
        mScale = scale;
    }

    public int getNumberOfXAxis() {
        return mNumberOfXAxis;
    }

    public void setNumberOfXAxis(int n) {
        mNumberOfXAxis = n;
    }

    void setChartLabelFormat(XLLabelFormat lblFmt) {
        mChartLblFormat = lblFmt;
    }

    void setLabelLabelFormat(XLLabelFormat lblFmt) {
        mLabelLblFormat = lblFmt;
    }

    void setValuePerLabelFormat(XLLabelFormat lblFmt) {
        mValuePerLblFormat = lblFmt;
    }

    /**
     * Choice 0 returns the label format when set and choice 1 mValuePerLblFormat when set; either
     * falls back to the chart format, as does any other choice. Example: choice 1 with no
     * mValuePerLblFormat returns mChartLblFormat, which may itself be null.
     */
    XLLabelFormat getDefaultLabelFormat(int choice) {
        XLLabelFormat rc = mChartLblFormat;
        if (choice == 0) {
            if (mLabelLblFormat != null) rc = mLabelLblFormat;
        } else if (choice == 1) {
            if (mValuePerLblFormat != null) rc = mValuePerLblFormat;
        } else {
            rc = mChartLblFormat;
        }
        return rc;
    }

    public Color getDefaultColor(int idx) {
        return XLColor.getDefaultColor(idx);
    }

    @Override
    public void parse(XLElement prevElement, short type, byte[] data, int start, int end) {
        // set sheet number
        setSheetNo(getContext().getSheetNo());


        switch (type) {
            //Chart
            case 4098: { // CHART_CHART
                long topi = LE.readUInt32(data, start);
                long lefti = LE.readUInt32(data, start + 4);
                // Values are 16.16 fixed point: dividing by 65536 turns 0x00C80000 into 200.0.
                // Only width and height are stored; the top and left raw values are logged.
                float top = LE.readUInt32(data, start) / 65536.0f;
                float left = LE.readUInt32(data, start + 4) / 65536.0f;
                float x = LE.readUInt32(data, start + 8) / 65536.0f;
                float y = LE.readUInt32(data, start + 12) / 65536.0f;

                setWidth(x);
                setHeight(y);
                debugPrintln("XLChart:CHART_CHART: topi=" + topi + ", lefti=" + lefti);
            }
            break;

            //Zoom magnification for this chart
            case 160: { // CHART_ZOOM_MAGNIFICATION
                int nscl = LE.readUInt16(data, start);
                int dscl = LE.readUInt16(data, start + 2);
                // Ratio of two unsigned 16-bit values, e.g. 3 and 2 give 1.5; a zero in either
                // leaves the previous zoom and prints to stderr.
                if (nscl > 0 && dscl > 0) {
                    float scale = (float) nscl / (float) dscl;
                    setZoomMagnification(scale);
                    debugPrintln("XLChart:ZOOM_MAGNIFICATION zoom=" + scale);
                } else {
                    System.err.println("ERROR: XLChart.parse(ZOOM_MAGNIFICATION): nscl="+nscl+", dscl="+dscl);
                }
            }
            break;

            // MSODRAWING: the anchor is read from the last 24 bytes of the record
            case 236: {
                // The anchor occupies the last 24 bytes, of which 16 are read; the check rejects
                // records shorter than 24 bytes or ending past the array.
                int mypos = end - 24;
                if (mypos < start || mypos < 0 || end > data.length) {
                    System.err.println("ERROR: XLChart.parse(MSODRAWING): start="+start+", end="+end);
                    break;
                }
                int col1 = LE.readUInt16(data, mypos);
                // Offset fields are divided by 20, so a stored 300 becomes 15.0.
                float x1 = LE.readUInt16(data, mypos + 2) / 20.0f;
                int row1 = LE.readUInt16(data, mypos + 4);
                float y1 = LE.readUInt16(data, mypos + 6) / 20.0f;
                int col2 = LE.readUInt16(data, mypos + 8);
                float x2 = LE.readUInt16(data, mypos + 10) / 20.0f;
                int row2 = LE.readUInt16(data, mypos + 12);
                float y2 = LE.readUInt16(data, mypos + 14) / 20.0f;

                debugPrint("XLChart.MSODRAWING");
                // Only the first anchor record sets the coordinate from col1, row1 and their
                // offsets; later copies are logged and skipped, and col2, row2 and their offsets
                // are only logged.
                if (getCoordinate() == null) {
                    XLCoordinate cor = new XLCoordinate(col1, row1, x1, y1);
                    setCoordinate(cor);
                    debugPrint(" col1/row1/col2/row2=" + col1 + " / " + row1 + " / " + col2 + " / " + row2);
                    debugPrintln(", x1/y1/x2/y3=" + x1 + " / " + y1 + " / " + x2 + " / " + y2);
                } else {
                    debugPrintln(" ignored - second copy is ignored.");
                }
            }
            break;

            case 4164: { // CHART_SHT_PROPS
                int grbit = LE.readUInt16(data, start);
                int mdblank = LE.readUInt8(data, start + 2);

                // The low five grbit bits map one to one onto the five flags; the blank-cell mode
                // is the single byte at +2.
                mFManSerAlloc = (grbit & 1) != 0;
                mFPlotVisOnly = (grbit & 2) != 0;
                mFNotSizeWith = (grbit & 4) != 0;
                mFManPlotArea = (grbit & 8) != 0;
                mFAlwaysAutoPlotArea = (grbit & 0x10) != 0;
                mMdBlank = (short) mdblank;

                debugPrintln("XLChart:CHART_SHT_PROPS grbit=" + Hex.hex(grbit) + ", mMdBlank=" + mMdBlank);
            }
            break;

            // Number of axes used
            case 4166: // CHART_AXES_USED
                int used = LE.readUInt16(data, start);
                setNumberOfXAxis(used);
                debugPrintln("XLChart:CHART_AXES_USED used=" + used);
                break;

            case 4196: // CHART_PLOT_GROWTH
                // Casting to int reads the 32-bit value as signed before the 16.16 scaling, so
                // 0x00010000 gives 1.0 and a value with the top bit set becomes negative.
                mDxFontScaling = (int) LE.readUInt32(data, start) / 65536.0f;
                mDyFontScaling = (int) LE.readUInt32(data, start + 4) / 65536.0f;
                debugPrintln("XLChart:CHART_PLOT_GROWTH dx=" + mDxFontScaling + ", dy=" + mDyFontScaling);
                break;

            //Default Handling
            default:
                super.parse(prevElement, type, data, start, end);
                break;
        }
    }

    @Override
    public
    boolean addChild(XLElement elem) {
        boolean rc = true;

        // Exact class test: subclasses of XLUnknowElement skip this branch and reach the
        // instanceof checks below. The switch has only a default, so every such record goes to the
        // superclass.
        if (elem.getClass() == XLUnknowElement.class) {
            XLUnknowElement child = (XLUnknowElement) elem;
            short type = child.getType();
            int start = child.getStart();
            int end = child.getEnd();
            byte[] data = child.getData();
            switch (type) {
                default:
                    rc = super.addChild(elem);
                    break;
            }
        } else if (elem instanceof XLPlotArea) {
            // Plot area, title and series are stored here and the call returns true; other
            // elements take the superclass result.
            setPlotArea((XLPlotArea) elem);
        } else if (elem instanceof XLTitle) {
            setTitle((Title) elem);
        } else if (elem instanceof XLSeries) {
            addSeries((XLSeries) elem);
        } else {
            rc = super.addChild(elem);
        }
        return rc;
    }
}
