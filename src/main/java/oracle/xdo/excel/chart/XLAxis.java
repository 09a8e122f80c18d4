/*
 * Builds one chart axis model from binary chart records. parse reads the axis type from the axis
 * record itself, and addChild interprets the child records that follow it. A line-format child is
 * routed by the format id kept on an earlier axis-line-format sibling: gridlines go to the
 * enclosing plot area, a border goes to the plot area or the chart floor, and any other id becomes
 * the axis's own line. Area formats for id 3 follow the same plot-area-or-floor choice, while
 * tick, range and extension records are decoded only for debug output; other records fall through
 * to XLComponent.
 */
package oracle.xdo.excel.chart;

import oracle.xdo.common.cci.Axis;
import oracle.xdo.common.cci.AxisLabelFormat;
import oracle.xdo.common.cci.ChartArea;
import oracle.xdo.common.cci.Line;
import oracle.xdo.common.cci.Tick;
import oracle.xdo.common.cci.Title;
import oracle.xdo.common.io.LE;
import oracle.xdo.common.util.Hex;

public class XLAxis
        extends XLComponent
        implements Axis, XLElement {
    /**
     * Key under which a CHART_AXIS_LINE_FORMAT child keeps its format id; getLineFormatID reads it
     * from an earlier sibling and copies it onto the record that asked.
     */
    private static final String PROP_LINE_FORMAT_ID =
            "AXIS_LINE_FORMAT_ID";
    /**
     * Set by parse from the CHART_AXIS record and read by addChild to pick gridline direction and
     * whether borders and area fills go to the plot area or the floor; it stays 0 until parse has
     * run.
     */
    private int     mType; //category, value, series
    private Title   mTtitle;
    private Tick[]  mTicks;
    private AxisLabelFormat mALableFormat;
    private Object  mMinVal;
    private Object  mMaxVal;
    /**
     * Boxed so that null means no unit has been set; the setters wrap the primitive argument in a
     * new Double.
     */
    private Double  mMajorUnitValue;
    private Double  mMinorUnitValue;
    private Object  mCrossPoint;
    private boolean mIsLogScale;
    private boolean mIsReverseOrder;
    private boolean mIsCrossAtMaxValue;
    /**
     * Holds only XLLine instances because setLine casts; addChild fills it when a line format
     * carries no gridline or border id.
     */
    private XLLine  mLine;

    public void setAxisType(int type) {
        mType = type;
    }

    public int getAxisType() {
        return mType;
    }

    //  Relative elements
    public void setTitle(Title title) {
        mTtitle = title;
    }

    public Title getTitle() {
        return mTtitle;
    }

    public void setTicks(Tick [] ticks) {
        mTicks = ticks;
    }

    public Tick [] getTicks() {
        return mTicks;
    }

    public void setAxisLabel(AxisLabelFormat axisLabelFormat) {
        mALableFormat = axisLabelFormat;
    }

    public AxisLabelFormat getAxisLabel() {
        return mALableFormat;
    }

    //    Scales
    public void setMinimumValue(Object value) {
        mMinVal = value;
    }

    public Object getMinimumValue() {
        return mMinVal;
    }

    public void setMaximumValue(Object value) {
        mMaxVal = value;
    }

    public Object getMaximumValue() {
        return mMaxVal;
    }

    public void setMajorUnitValue(double value) {
        mMajorUnitValue = new Double(value);
    }

    public Double getMajorUnitValue() {
        return mMajorUnitValue;
    }

    public void setMinorUnitValue(double value) {
        mMinorUnitValue = new Double(value);
    }

    public Double getMinorUnitValue() {
        return mMinorUnitValue;
    }

    public void setCrossPointValue(Object value) {
        mCrossPoint = value;
    }

    public Object getCrossPointValue() {
        return mCrossPoint;
    }

    public void setLogarithmicScale(boolean useLog) {
        mIsLogScale = useLog;
    }

    public boolean getLogarithmicScale() {
        return mIsLogScale;
    }

    public void setReverseOrder(boolean reverse) {
        mIsReverseOrder = reverse;
    }

    public boolean getReverseOrder() {
        return mIsReverseOrder;
    }

    public void setCrossAtMaxValue(boolean crossatmax) {
        mIsCrossAtMaxValue = crossatmax;
    }

    public boolean getCrossAtMaxValue() {
        return mIsCrossAtMaxValue;
    }

    /**
     * The cast makes any Line that is not an XLLine fail with ClassCastException, while null
     * passes through unchanged.
     */
    public void setLine(Line line) {
        mLine = (XLLine)line;
    }

    public Line getLine() {
        return mLine;
    }

    @Override
    public
    void parse(XLElement prevElement, short type, byte[] data, int start, int end) {
        // Only the axis record itself is decoded here; every other record type goes to
        // XLComponent.parse.
        switch ( type ) {
        case 4125: // CHART_AXIS
            {
                debugPrint("XLAxis.CHART_AXIS");

                // The raw unsigned 16-bit value at the record start is passed with the table {2,
                // 4, 8} to XLElementFactory.convertInt2Int, and that result, not the raw value, is
                // what getAxisType returns and addChild compares against.
                int atype = LE.readUInt16 ( data, start ); //type: 0=Category(x), 1=value(y), 2=series(z)
                setAxisType ( XLElementFactory.convertInt2Int(atype, new int [] { 2, 4, 8 }) );

                //Dump for debugging
                debugPrintln(": Axis Type: " + tokenName(XLChartTokenTypes.AXIS_TYPE, atype));
            }
            break;
        default:
            super.parse(prevElement, type, data, start, end);
            break;
        }
    }

    @Override
    public
    boolean addChild ( XLElement elem ) {
        // rc stays true for every record decoded in this method; only records passed to the
        // superclass take its return value.
        boolean rc = true;

        // Only XLUnknowElement children carry the raw type, bounds and bytes decoded below; any
        // other element goes straight to the superclass.
        if ( elem instanceof XLUnknowElement ) {
            XLUnknowElement child = (XLUnknowElement) elem;
            short type = child.getType();
            int    start = child.getStart();
            int    end   = child.getEnd();
            byte[] data  = child.getData();
            switch ( type ) {
            case 4103: // CHART_LINE_FORMAT
                {
                    // Layout from start: a 4-byte color, a 16-bit line type at +4, a signed 16-bit
                    // weight at +6, flags at +8 and a color index at +10; the flags and index feed
                    // only the debug line.
                    int rgb = XLColor.getRGBColor(data, start);
                    int linetype = LE.readUInt16(data, start+4);
                    int weight = LE.readInt16(data, start+6); //0: hairline, 1: narrow, 2: wide
                    int lineflag = LE.readUInt16(data, start+8);
                    int coloridx = LE.readUInt16(data, start+10);

                    // The id comes from the nearest earlier sibling holding PROP_LINE_FORMAT_ID,
                    // so the CHART_AXIS_LINE_FORMAT child must have been added before this record;
                    // with no such sibling the id is -1 and the default branch applies.
                    int belongId = getLineFormatID(child);
                    // Ids 1 and 2 become gridlines, 3 a border, anything else including -1 the
                    // axis line. Example: a preceding format id of 2 yields a gridline with grid
                    // type 1.
                    switch (belongId) {
                    case 1:
                    case 2:
                        {
                            XLGridline gline = new XLGridline();
                            gline.setColor(new XLColor(rgb));
                            gline.setExcelLineWeight(weight);
                            gline.setExcelLineType(linetype);
                            if (belongId == 1)
                                gline.setGridType(3);
                            else if (belongId == 2)
                                gline.setGridType(1);

                            //Set direction
                            switch (getAxisType()) {
                            case 2:
                            case 3:
                                gline.setDirection(1);
                                break;
                            case 4:
                            case 5:
                                gline.setDirection(2);
                                break;
                            default:
                                gline.setDirection(0);
                                break;
                            }

                            //Get the parent plot area and set the property as a member
                            XLPlotArea plotArea = getPlotArea();
                            if (plotArea != null) {
                                plotArea.addGridline(gline);
                            } else {
                                errorPrintln("ERROR: XLAxis.addChild: Failed to get PlotArea for storing Grid information.");
                            }
                            break;
                        }
                    case 3:
                        {
                            XLBorder border = new XLBorder();
                            XLLine line = new XLLine();
                            line.setColor(new XLColor(rgb));
                            line.setExcelLineWeight(weight);
                            line.setExcelLineType(linetype);
                            // With side value 4 the same XLLine object is stored for each side the
                            // border sets.
                            border.setLine(line, 4);

                            // Only axis type 2 sends the border to the plot area; every other
                            // type, including 0 before parse, sends it to the chart's floor area.
                            if (getAxisType() == 2) {
                                XLPlotArea plotArea = getPlotArea();
                                if (plotArea != null) {
                                    plotArea.setBorder(border);
                                } else {
                                    errorPrintln("ERROR: XLAxis.addChild: Failed to get PlotArea for storing border information.");
                                }
                            } else {
                                XLArea floorArea = getFloorArea();
                                if (floorArea != null) {
                                    floorArea.setBorder(border);
                                } else {
                                    errorPrintln("ERROR: XLAxis.addChild: Failed to get FloorArea for storing border information.");
                                }
                            }
                            break;
                        }
                    default:
                        {
                            // Replaces any earlier axis line, so when several such records arrive
                            // the last one wins.
                            XLLine line = new XLLine();
                            line.setColor(new XLColor(rgb));
                            line.setExcelLineWeight(weight);
                            line.setExcelLineType(linetype);
                            setLine(line);
                            break;
                        }
                    }

                    //Dump for Debug
                    debugPrint("XLAxis.CHART_LINE_FORMAT");
                    debugPrint(": clr: #" + Hex.hex(rgb,6));
                    debugPrint(", line type: " + tokenName(XLChartTokenTypes.LINE_TYPE, linetype));
                    // Weight is signed and shifted by one before the table lookup, so -1 lands on
                    // the first entry; tokenName prints the number for anything outside the table.
                    debugPrint(", weight: " + tokenName(XLChartTokenTypes.LINEFORM_TYPE, weight+1));
                    debugPrint(", " + XLElementFactory.parseFlags ( lineflag, new int[]{0x1, 0x4}, new String[]{"fAuto","fDrawTick"}) );
                    debugPrintln(", color idx: " + coloridx);
                }
                break;
            case 4106: // CHART_AREA_FORMAT
                {
                    // Layout: foreground color at 0, background at +4, pattern at +8, flags at +10
                    // and two color indexes at +12 and +14, which are only logged.
                    int rgb1 =XLColor.getRGBColor(data, start);
                    int rgb2 =XLColor.getRGBColor(data, start+4);
                    int pattern = LE.readUInt16(data, start+8);
                    int flag = LE.readUInt16(data, start+10);
                    int coloridx1 = LE.readUInt16(data, start+12);
                    int coloridx2 = LE.readUInt16(data, start+14);

                    boolean autoFormat = false;
                    boolean inverse = false;
                    int belongId = getLineFormatID(child);

                    // Bit 0x01 marks automatic formatting, which leaves the target area untouched;
                    // bit 0x02 swaps the two colors first. Example: flag 0x02 with record colors A
                    // then B stores B as foreground and A as background, while flag 0x03 stores
                    // nothing.
                    autoFormat = (flag & 0x01) != 0;
                    inverse = (flag & 0x02) != 0;
                    if (inverse) {  // Inverse the colors
                        int tmp = rgb1;
                        rgb1 = rgb2;
                        rgb2 = tmp;
                    }

                    // Area fills are kept only for id 3 and go to the plot area for axis type 2 or
                    // to the floor otherwise; any other id is reported and discarded.
                    if (belongId == 3) {
                        if (getAxisType() == 2) {
                            XLPlotArea plotArea = getPlotArea();
                            if (plotArea != null) {
                                if (! autoFormat) {
                                    plotArea.setForegroundColor(new XLColor(rgb1));
                                    plotArea.setBackgroundColor(new XLColor(rgb2));
                                    plotArea.setPattern(pattern);
                                }
                            } else {
                                errorPrintln("ERROR: XLAxis.addChild: Failed to get PlotArea for storing area information.");
                            }
                        } else {
                            XLArea floorArea = getFloorArea();
                            if (floorArea != null) {
                                if (! autoFormat) {
                                    floorArea.setForegroundColor(new XLColor(rgb1));
                                    floorArea.setBackgroundColor(new XLColor(rgb2));
                                    floorArea.setPattern(pattern);
                                }
                            } else {
                                errorPrintln("ERROR: XLAxis.addChild: Failed to get FloorArea for storing area information.");
                            }
                        }
                    } else {
                        errorPrintln("ERROR: XLAxis.addChild: Can't store area information in Axis.");
                    }


                    // Logs the colors after any swap, so with the inverse flag the printed
                    // foreground is the record's second color.
                    debugPrint("XLAxis:CHART_AREA_FORMAT frclr: #" + Hex.hex(rgb1,6));
                    debugPrint(", bkclr: #" + Hex.hex(rgb2,6));
                    debugPrint(", pattern#: " + pattern);
                    debugPrint(", " + XLElementFactory.parseFlags ( flag, new int[]{0x1, 0x2}, new String[]{"fAuto","fInvertNeg"}) );
                    debugPrint(", frclridx: " + coloridx1);
                    debugPrintln(", bkclridx: " + coloridx2);
                }
                break;
            case 4126: // CHART_TICK
                {
                    debugPrint("XLAxis.CHART_TICK");

                    // Four single bytes for major type, minor type, position and mode, a 4-byte
                    // color, four 4-byte values, then 16-bit flags, color index and rotation at
                    // +24, +26 and +28; the record needs 30 bytes from start and its fields feed
                    // only the debug line.
                    int mjrtype = LE.readUInt8 ( data, start ); //0: no tick, 1: in, 2: out, 3: cross
                    int mnrtype = LE.readUInt8 ( data, start + 1); //0: no tick, 1: in, 2: out, 3: cross
                    int tickpos = LE.readUInt8 ( data, start + 2); //0: none, 1: low, 2: high, 3: nextto
                    int tickmode = LE.readUInt8 ( data, start + 3); //0: auto, 1: manual
                    int tickclr = (int) LE.readUInt32 ( data, start + 4);
                    int r1 = (int) LE.readUInt32 ( data, start + 8);
                    int r2 = (int) LE.readUInt32 ( data, start + 12);
                    int r3 = (int) LE.readUInt32 ( data, start + 16);
                    int r4 = (int) LE.readUInt32 ( data, start + 20);
                    int flag = LE.readUInt16 ( data, start + 24);
                    int clridx = LE.readUInt16(data, start+26);
                    int rotate = LE.readUInt16(data, start+28);

                    //Dump for debugging
                    debugPrint(": MajorType: " + tokenName(XLChartTokenTypes.TICK_TYPE, mjrtype));
                    debugPrint(", MinorType: " + tokenName(XLChartTokenTypes.TICK_TYPE, mnrtype));
                    debugPrint(", tickpos: " + tokenName(XLChartTokenTypes.TICK_POSITION, tickpos));
                    debugPrint(", tickmode: " + tokenName(XLChartTokenTypes.TICK_MODE, tickmode));
                    debugPrint(", color: #" + Hex.hex(tickclr,6));
                    debugPrint(", r1/r2/r3/r4: " + r1 +"/" + r2 + "/" + r3 + "/"+r4);
                    debugPrint(", " + XLElementFactory.parseFlags ( flag, new int[]{0x1, 0x2, 0x20}, new String[]{"fAutoCol","fAutoBack","fAutoRot"}) );
                    // Rotation is taken from flag bits 2 to 4; for example flag 0x0C gives (0x0C &
                    // 0x1C) >> 2 = 3.
                    debugPrint(", rotate: " + tokenName(XLChartTokenTypes.TICK_ROTATE, (flag & 0x1c)>> 2));
                    debugPrint(", colorIdx: " + clridx);
                    debugPrintln(", rotate(not confirmed): " + rotate);
                }
                break;
            case 4127: // CHART_VALUE_RANGE
                {
                    // Five little-endian doubles at 8-byte steps, then a 16-bit flag at +40; these
                    // are only logged, and the axis scale fields keep whatever the setters stored.
                    double minval = LE.readIEEEDouble ( data, start );
                    double maxval = LE.readIEEEDouble ( data, start + 8 );
                    double mjrinc = LE.readIEEEDouble ( data, start + 16 ); //major increase/decrease
                    double mnrinc = LE.readIEEEDouble ( data, start + 24 ); //minor increase/decrease
                    double crsval = LE.readIEEEDouble ( data, start + 32 ); //Value of the opposite axis crossing
                    int flag = LE.readUInt16 ( data, start + 40);
                    debugPrint("XLAxis.CHART_VALUE_RANGE");
                    debugPrint(": " + minval+ "<->"+maxval);
                    debugPrint(", MajorInc: " + mjrinc + ", MinorInc: " + mnrinc);
                    debugPrint(", CrossVal: "+ crsval);
                    debugPrintln(", "+  XLElementFactory.parseFlags ( flag, new int[]{0x2, 0x4, 0x8, 0x10, 0x20, 0x40, 0x80}, new String[]{"fautoMin","fAutoMax","fAutoMajor", "fAutoMinor", "fLogScale", "fReverse", "fMaxCross"}));
                }
                break;
            case 4128: // CHART_CAT_SER_RANGE
                {
                    // Four unsigned 16-bit fields in a row: crossing point, label frequency, mark
                    // frequency and flags, used only for logging.
                    int across = LE.readUInt16 ( data, start );
                    int labelfreq = LE.readUInt16 ( data, start + 2 );
                    int markfreq = LE.readUInt16 ( data, start + 4 );
                    int flag = LE.readUInt16 ( data, start + 6 );
                    debugPrint("XLAxis.CHART_CAT_SER_RANGE");
                    debugPrint(": Axis/Cat Crossing point: " + across);
                    debugPrint(", label freq: " + labelfreq);
                    debugPrint(", mark freq: " + markfreq);
                    debugPrintln(", "+ XLElementFactory.parseFlags ( flag, new int[]{0x1, 0x2, 0x4}, new String[]{"fBetween","fMaxCross","fReverse"}));
                }
                break;
            case 4129: // CHART_AXIS_LINE_FORMAT
                {
                    // The id is kept as a property on this child so the line and area format
                    // records added after it can find it through getLineFormatID.
                    int fmt = LE.readUInt16( data, start );
                    // Remember the format id so that the following format record can find it
                    child.setProperty(PROP_LINE_FORMAT_ID, new Integer(fmt));

                    //dump for debugging
                    debugPrint("XLAxis.CHART_AXIS_LINE_FORMAT");
                    debugPrintln(": Format: "+ tokenName(XLChartTokenTypes.AXIS_LINE_FMT, fmt));
                }
                break;
            case 4194: // CHART_AXC_EXT
                {
                    // Nine unsigned 16-bit fields at 2-byte steps from start, logged with their
                    // flag names and not stored on the axis.
                    int cat1 = LE.readUInt16(data, start);
                    int cat2 = LE.readUInt16(data, start+2);
                    int mjrval = LE.readUInt16(data, start+4);
                    int mjrunit = LE.readUInt16(data, start+6);
                    int mnrval = LE.readUInt16(data, start+8);
                    int mnrunit = LE.readUInt16(data, start+10);
                    int baseunit = LE.readUInt16(data, start+12);
                    int crossval = LE.readUInt16(data, start+14);
                    int flag = LE.readUInt16(data, start+16);

                    debugPrint("XLAxis.CHART_AXC_EXT");
                    debugPrint(": " + cat1 + ".." + cat2);
                    debugPrint(", majorVal/Unit: " + mjrval + "/" + mjrunit);
                    debugPrint(", minorVal/Unit: " + mnrval + "/" + mnrunit);
                    debugPrint(", baseUnit: " + baseunit);
                    debugPrint(", crossVal: " + crossval);
                    debugPrintln(", " + XLElementFactory.parseFlags ( flag, new int[]{0x1, 0x2, 0x4, 0x8, 0x10, 0x20, 0x40, 0x80},
                                                                      new String[]{"fAutoMin","fAutoMax","fAutoMajor", "fAutoMinor",
                                                                                   "fDateAxis", "fAutoBase", "fAutoCross", "fAutoDate"}));
                }
                break;
            default:
                // Record types not listed above are left to the superclass, whose result becomes
                // the return value.
                rc = super.addChild(elem);
                break;
            }

        } else {
            rc = super.addChild ( elem );
        }
        return rc;
    }

    /**
     * An out-of-range index, such as 7 in a four-entry table or any negative value, is printed as
     * its decimal number instead of throwing.
     */
    private static String tokenName(String[] names, int idx) {
        return (idx >= 0 && idx < names.length) ? names[idx] : String.valueOf(idx);
    }

    /**
     * Walks up the parent chain and returns the first XLPlotArea ancestor, or null when the chain
     * ends without one.
     */
    private XLPlotArea getPlotArea() {
        XLElement p = getParent();
        while(p != null) {
            if (p instanceof XLPlotArea) {
                return (XLPlotArea) p;
            }
            p = p.getParent();
        }
        return null;
    }

    /**
     * Returns null when the axis has no chart; otherwise the chart's floor area is cast to XLArea,
     * so a floor of another type throws ClassCastException.
     */
    private XLArea getFloorArea() {
        ChartArea chart = getChart();
        if (chart != null) {
            return (XLArea) chart.getFloorArea();
        } else {
            return null;
        }
    }

    /**
     * Walks backwards over siblings: it returns the id on the first earlier XLUnknowElement
     * carrying PROP_LINE_FORMAT_ID, and -1 as soon as the previous element is missing or not an
     * XLUnknowElement.
     */
    private static int getLineFormatID(XLUnknowElement elem) {
        XLElement prevElem = elem.getPrevious();
        XLUnknowElement prevChild = null;
        int fmtId = -1;

        if (prevElem instanceof XLUnknowElement) {
            prevChild = (XLUnknowElement) prevElem;
        }

        if (prevChild != null) {
            Integer idInt = (Integer)prevChild.getProperty(PROP_LINE_FORMAT_ID);
            if (idInt != null) {
                // Each element that finds the id, directly or through the recursion, also stores
                // it on itself. Example: for records 4129, 4103, 4106 in that order, the 4103
                // lookup tags itself, so the 4106 lookup stops one step back at the 4103 record.
                fmtId = idInt.intValue();
                // Post process tweak. Set the ID
                elem.setProperty(PROP_LINE_FORMAT_ID, idInt);
            } else {
                // The previous record has no id, so the search continues from it, and that record
                // gets tagged too if the id is found further back.
                fmtId = getLineFormatID(prevChild);
            }
        }
        return fmtId;
    }
}
