/*
 * Builds the plot-area side of a parsed chart from binary chart records. parse handles the
 * axis-parent record, storing the axis block's position and size, and passes other record types to
 * the superclass. addChild decodes bar, line, pie, scatter and 3D format records into the shared
 * XLGraphInfo, collects axes in arrival order, sends titles to the plot area or to matching axes,
 * forwards legends to the parent chart area and data formats to the chart. A title aimed at axes
 * reaches only axes already collected, so axis elements must arrive before such titles.
 */
package oracle.xdo.excel.chart;

import java.util.Vector;

import oracle.xdo.common.cci.Axis;
import oracle.xdo.common.cci.DataFormat;
import oracle.xdo.common.cci.GraphInfo;
import oracle.xdo.common.cci.Gridline;
import oracle.xdo.common.cci.PlotArea;
import oracle.xdo.common.io.LE;
import oracle.xdo.common.log.Logger;

/**
 * A PlotArea object contains the objects and properties describing the display of
 * the chart within the chart area.
 */
public class XLPlotArea extends XLArea implements PlotArea {

  /**
   * Stays null until gridlines are set or added; getGridlines turns that state into an empty array
   * rather than null.
   */
  private Vector mGridLines;
  /**
   * Axes in the order they were added; the title-routing loops in addChild scan this list.
   */
  private Vector mAxisSet = new Vector();
  /**
   * Written only by the axis-parent case of parse, together with mAxisWidth and mAxisHeight, as
   * raw record values divided by 4000.
   */
  private XLCoordinate mAxisPos = null;
  private float mAxisWidth, mAxisHeight;
  /**
   * Created up front so every format case in addChild can call getGraphInfo() without a null
   * check.
   */
  private XLGraphInfo mGraphInfo = new XLGraphInfo();

  public XLPlotArea() {
  }

  /**
   * Sets All of the Gridlines defined for the plot area.
   *
   * @param gridlines An array of Gridline objects defined for the graph.
   */
  public void setGridlines(Gridline[] gridlines) {
    // An existing vector is cleared and reused instead of replaced. Null entries are skipped, so
    // {a, null, b} stores two gridlines. A null array fails on gridlines.length.
    if(mGridLines == null)
      mGridLines = new Vector(gridlines.length);
    else mGridLines.removeAllElements();
    for(int i = 0; i < gridlines.length; i++) {
      if(gridlines[i] != null) mGridLines.addElement(gridlines[i]);
    }
  }

  /**
   * Returns all of the Gridlines defined for the plot area.
   * Return an array of length 0 if no gridlines are defined.
   *
   * @return Gridline[] An array of Gridline objects defined for the graph.
   */
  public Gridline[] getGridlines() {
    if(mGridLines == null) return new Gridline[0];
    Gridline[] results = new Gridline[mGridLines.size()];
    for(int i = 0; i < mGridLines.size(); i++) {
      results[i] = (Gridline)mGridLines.elementAt(i);
    }
    return results;
  }

  /**
   * Unlike setGridlines, this appends without a null check and creates the vector on first use.
   */
  protected void addGridline(Gridline gl) {
    if(mGridLines == null) mGridLines = new Vector();
    mGridLines.addElement(gl);
  }

  private void addAxis(XLAxis ss) {
    mAxisSet.addElement(ss);
  }

  /**
   * Sets the AxisSet objects for the plot area.
   *
   * @param axisSets An array of AxisSet object objects defined for the graph.
   */
  public void setAxisSets(Axis[] axisSets) {
    // Replaces the whole list. Entries are not checked, but the title routing in addChild casts
    // each one to XLAxis, so only XLAxis instances should be stored here.
    mAxisSet.removeAllElements();
    for(int i = 0; i < axisSets.length; i++) {
      mAxisSet.addElement(axisSets[i]);
    }
  }
  /**
   * Returns an array of AxisSet objects defined for the graph.
   *
   * @return AxisSet[] An array of AxisSet objects defined for the graph.
   */
  public Axis[] getAxisSets() {
    int n = mAxisSet.size();
    Axis[] ss = new Axis[n];
    for(int i = 0; i < n; i++)
      ss[i] = (Axis)mAxisSet.elementAt(i);
    return ss;
  }

  /**
   * Sets a GraphInfo object.
   *
   * @param gi GraphInfo object related to this plotarea.
   */
  public void setGraphInfo(GraphInfo gi) {
    // The cast means any GraphInfo that is not an XLGraphInfo throws ClassCastException here.
    mGraphInfo = (XLGraphInfo)gi;
  }

  /**
   * Gets a GraphInfo object.
   *
   * @return GraphInfo object related to this plotarea.
   */
  public GraphInfo getGraphInfo() {return mGraphInfo; }

  /**
   * Parses and adds this element to its parent object.
   *
   * @param prev        The previous element.
   * @param type        The type of this object.
   * @param data        The record data.
   * @param start       Start position.
   * @param end         End position.
   */
  public void parse(XLElement prev, short type,
      byte[] data, int start, int end) {
    switch(type) {
    case 4161: // CHART_AXIS_PARENT
      // Layout: a 16-bit type at offset 0, then four unsigned 32-bit values at offsets 2, 6, 10
      // and 14, each divided by 4000f; a raw 2000 gives 0.5.
      int aptype = LE.readUInt16(data, start);
      float x = LE.readUInt32(data, start + 2)/4000f;
      float y = LE.readUInt32(data, start + 6)/4000f;
      float dx = LE.readUInt32(data, start + 10)/4000f;
      float dy = LE.readUInt32(data, start + 14)/4000f;
      debugPrint("XLPlotArea:CHART_AXIS_PARENT");
      debugPrint(": type: " + XLChartTokenTypes.AXIS_PARENT[aptype]);
      debugPrintln(", Location: " + x + "/" + y + ", Size: [" + dx + "/" + dy + "]");

      mAxisPos = new XLCoordinate(2, x, y);
      mAxisWidth = dx;
      mAxisHeight = dy;
      break;
    default:
      super.parse(prev, type, data, start, end);
    }
  }
  /**
   * Adds the child object to this object.
   *
   * @param elem Child object to be added to this object.
   */
  public boolean addChild(XLElement elem){
    boolean rc = true;

    if(elem instanceof XLUnknowElement) {
      XLUnknowElement child = (XLUnknowElement)elem;
      short type = child.getType();
      int start = child.getStart();
      int end = child.getEnd();
      byte[] data  = child.getData();

      switch(type) {
      // The two ignored records fall through with rc still true, so they count as handled and have
      // no effect.
      case 4130: // CHART_FORMAT_LINK
        debugPrintln("XLPlotArea.CHART_FORMAT_LINK (ignored)");
        break;
      case 4149: // CHART_PLOT_AREA
        debugPrintln("XLPlotArea.CHART_PLOT_AREA (ignored)");
        break;
      case 4116: // CHART_CHART_FORMAT
        // Only the flag word at offset 16 and the draw order at offset 18 are read, and they are
        // used only for debug output.
        int flag = LE.readUInt16(data, start+16);
        int order = LE.readUInt16(data, start+18);
        debugPrint("XLPlotArea.CHART_CHART_FORMAT");
        debugPrint(": flag=" + flag);
          if ((flag & 0x01) > 0)
              debugPrint(": fvaried");
        debugPrintln(", drawOrder: " + order);
        break;
      case 4119: // CHART_BAR
        // The short cast makes overlap signed, so a raw 0xFFCE becomes -50 instead of 65486.
        int overlap = (short)LE.readUInt16(data, start);
        int gap  = LE.readUInt16(data, start+2);
        int grbit = LE.readUInt16(data, start+4);
        boolean displayTranspose = ((grbit & 0x1) != 0);
        boolean displayStack = ((grbit & 0x2) != 0);
        boolean displayPercent = ((grbit & 0x4) != 0);
        boolean displayShadow = ((grbit & 0x8) != 0);

        // The percent bit takes priority over the stacked bit: grbit 0x6 gives subtype 2, 0x2
        // gives 1, and 0x0 gives 0.
        getGraphInfo().setGraphType(2);
        if (displayPercent)
            getGraphInfo().setGraphSubType(2);
        else if (displayStack)
            getGraphInfo().setGraphSubType(1);
        else
            getGraphInfo().setGraphSubType(0);
        getGraphInfo().setOverlap(overlap);
        getGraphInfo().setGap(gap);
        getGraphInfo().setIsTransposed(displayTranspose);
        getGraphInfo().setHasShadown(displayShadow);

        debugPrint("XLPlotArea.CHART_BAR");
        debugPrint(": overlap: " + overlap + ", gap: " + gap);
        debugPrintln(", " + XLElementFactory.parseFlags(grbit,
            new int[] {1, 2, 4, 8},
            new String[] {"fTranspose", "fStacked", "f100", "fHasShadow"}));
        break;
      case 4120: // CHART_LINE
        // These variables were declared in the bar case and stay in scope because the cases share
        // one switch block. The bit layout differs from the bar record: stacked is 0x1, percent
        // 0x2 and shadow 0x4.
        grbit = LE.readUInt16(data, start);
        displayStack = ((grbit & 0x1) != 0);
        displayPercent = ((grbit & 0x2) != 0);
        displayShadow = ((grbit & 0x4) != 0);

        getGraphInfo().setGraphType(3);
        if (displayPercent)
            getGraphInfo().setGraphSubType(2);
        else if (displayStack)
            getGraphInfo().setGraphSubType(1);
        else
            getGraphInfo().setGraphSubType(0);
        getGraphInfo().setHasShadown(displayShadow);

        debugPrint("XLPlotArea.CHART_LINE");
        debugPrintln(": " + XLElementFactory.parseFlags(grbit,
            new int[] {1, 2, 4},
            new String[] {"fStacked", "f100", "fHasShadow"}));
        break;
      case 4121: // CHART_PIE
        int anstart = LE.readUInt16(data,   start);
        int donut = LE.readUInt16(data, start + 2);
        grbit    = LE.readUInt16(data,   start + 4);

        displayShadow = ((grbit & 0x1) != 0);
        boolean displayLeaderLines = ((grbit & 0x2) != 0);

        // A nonzero donut value selects graph type 5 and zero selects 4. The first-slice angle is
        // read but only logged.
        if (donut > 0)
            getGraphInfo().setGraphType(5);
        else
            getGraphInfo().setGraphType(4);
        getGraphInfo().setHasShadown(displayShadow);
        getGraphInfo().setHasLeaderLines(displayLeaderLines);
        debugPrint("XLPlotArea.CHART_PIE");
        debugPrint(": first angle: " + anstart);
        debugPrint(", donut: " + donut);
        debugPrintln(", " + XLElementFactory.parseFlags(grbit,
            new int[] {1, 2},
            new String[] {"fHasShadow", "fShowLdrLines"}));
        break;
      case 4123: // CHART_SCATTER
        // The bubble size at offset 2 is stored and also used as an index into BUBBLE_SIZE for the
        // debug message.
        int bsratio = LE.readUInt16(data, start);
        int bs  = LE.readUInt16(data, start+2);
        grbit = LE.readUInt16(data, start+4);

        boolean displayBubbles = ((grbit & 0x1) != 0);
        boolean displayNegBubbles = ((grbit & 0x2) != 0);
        displayShadow   = ((grbit & 0x4) != 0);
        getGraphInfo().setGraphType(7);
        getGraphInfo().setHasShadown(displayShadow);
        getGraphInfo().setHasBubble(displayBubbles);
        getGraphInfo().setHasNegBubble(displayNegBubbles);
        getGraphInfo().setBubbleSize(bs);
        getGraphInfo().setBubleSizeRatio(bsratio);


        debugPrint("XLPlotArea.CHART_SCATTER");
        debugPrint(": bubblesizeratio: " + bsratio);
        debugPrint(", bubblesize: " + XLChartTokenTypes.BUBBLE_SIZE[bs]);
        debugPrintln(", " + XLElementFactory.parseFlags(grbit,
            new int[] {1, 2, 4},
            new String[] {"bubble series",
              "negative bubbles",
              "bubble series has a shadow"}));
        break;
      case 4154: // CHART_3D
        int rotate = LE.readUInt16(data,   start);
        int elevate = LE.readUInt16(data, start + 2);
        int   dist   = LE.readUInt16(data, start + 4);
        int   height = LE.readUInt16(data,   start + 6);
        int dept = LE.readUInt16(data,   start + 8);
        // This overwrites any gap already stored from a bar record, so whichever of the two
        // records is processed last wins.
        gap = LE.readUInt16(data, start + 10);
        grbit = LE.readUInt16(data,   start + 12);
        getGraphInfo().setDimension(1);
        getGraphInfo().set3DRotate(rotate);
        getGraphInfo().set3DElevate(elevate);
        getGraphInfo().set3DDistance(dist);
        getGraphInfo().set3DHeight(height);
        getGraphInfo().set3DDept(dept);
        getGraphInfo().setGap(gap);
        // Only bits 0x01, 0x02, 0x04 and 0x20 are mapped; bits 0x08 and 0x10 are ignored.
        getGraphInfo().setHas3DPerspective((grbit & 0x01) != 0);
        getGraphInfo().setHas3DCluster((grbit & 0x02) != 0);
        getGraphInfo().setHas3DScaling((grbit & 0x04) != 0);
        getGraphInfo().setHas2DWalls((grbit & 0x20) != 0);
        debugPrint("XLPlotArea:CHART_3D");
        debugPrint(": rotate: " + rotate + ", elevate: " + elevate);
        debugPrint(", dist: " + dist + ", height: " + height
            + ", depth: " + dept
            + ", gap: " + gap);
        debugPrintln(", " + XLElementFactory.parseFlags(grbit,
            new int[] {1, 2, 4, 32},
            new String[] {"fPerspective",
              "fCluster",
              "f3DScaling",
              "f2DWalls" }));
        break;
      default: 
        // Record types not handled above go to XLArea, which decides the return value.
        rc = super.addChild(elem);
      }
    } else if(elem instanceof XLAxis) {
      addAxis((XLAxis)elem);
    } else if(elem instanceof XLTitle) {
      XLTitle title = (XLTitle)elem;
      XLAxis axis;
      // route the title to the plot area or to the matching axes
      int attach = title.getAttachTo();
      // For attach 1 the title goes to the plot area. For 2 it goes to every collected axis of
      // type 4 or 5, and for 3 to every axis of type 2 or 3, so one title object can be shared by
      // several axes. Any other value is logged and the title dropped, with rc still true.
      switch(attach) {
      case 1:
        setTitle(title);
        break;
      case 2:
        for(int i = 0; i < mAxisSet.size(); i++) {
          axis = (XLAxis)mAxisSet.elementAt(i);
          if(axis.getAxisType() == 4 ||
              axis.getAxisType() == 5)
            axis.setTitle(title);
        }
        break;
      case 3:
        for(int i = 0; i < mAxisSet.size(); i++) {
          axis = (XLAxis)mAxisSet.elementAt(i);
          if(axis.getAxisType() == 2 ||
              axis.getAxisType() == 3)
            axis.setTitle(title);
        }
        break;
      default:
        Logger.log(this, "setTitle: unknown attachTo="+attach, 4);
      }
    } else if(elem instanceof XLLegend) {
      // The legend is forwarded only when the parent is an XLChartArea; otherwise an error is
      // printed but rc stays true, so the caller sees success.
      if(getParent() instanceof XLChartArea) {
        XLChartArea parent = (XLChartArea)getParent();
        parent.setLegend((XLLegend)elem);
      } else {
        errorPrintln("XLPlotArea.addChild: failed to add " +
            "a Legend due to missing parent");
      }
    } else if(elem instanceof XLDataFormat) {
      // The data format becomes the chart-wide default; the result of getChart() is used without a
      // null check.
      getChart().setDefaultDataFormat((DataFormat)elem);
    } else {
      rc = super.addChild(elem);
    }
    return rc;
  }
}
