package oracle.xdo.excel.chart;

import java.util.Vector;

import oracle.xdo.common.cci.Legend;
import oracle.xdo.common.cci.LegendItem;
import oracle.xdo.common.cci.Title;
import oracle.xdo.common.io.LE;
import oracle.xdo.excel.user.Font;

/**
 * A Legend object describes a chart's legend.
 */
public class XLLegend extends XLArea  implements Legend {

  /**
   * Nothing in this class adds to this list, so getLegendItems returns whatever the superclass or
   * other code in the package has put here.
   */
  private Vector mItems = new Vector();
  /**
   * Set from CHART_POS: it is true unless the bottom-right mode is 1, and when true the legend
   * keeps its earlier width and height.
   */
  private boolean mIgnoreWidthHeight = false;

  /**
   * Returns the LegendItem objects for this Legend. If there are no
   * LegendItem objects an array of length 0 should be returned.
   * @return Array of LegendItems
   */
  public LegendItem[] getLegendItems() {
    int n = mItems.size();
    LegendItem[] items = new LegendItem[n]; 
    for(int i = 0; i < n; i++)
      items[i] = (XLLegendItem)mItems.elementAt(i);
    return items;
  }

  /**
   * Returns true if the width and height should be ignored.
   */
  public boolean getIgnoreWidthHeight() { return mIgnoreWidthHeight; }

  /**
   * Returns the font information for this legend title
   * This is stored as part of the Text information for this legend title.
   */
  public Font getFont() {
    Font font = null;
    // A font on the legend title takes priority; the area font is the fallback when there is no
    // title or the title has no font.
    Title title = getTitle();
    if(title != null) font = title.getFont();
    if(font != null) return font;
    return super.getFont();
  }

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
    case 4117: // CHART_LEGEND
      // Positions are stored in 1/4000 units of the chart, so a raw value of 2000 becomes 0.5,
      // which is half the chart size.
      float x = LE.readUInt32(data,   start)/4000f;
      float y = LE.readUInt32(data, start + 4)/4000f;
      float dx = LE.readUInt32(data, start + 8)/4000f;
      float dy = LE.readUInt32(data, start + 12)/4000f;
      int ltype = LE.readUInt8(data,  start + 16);
      int space = LE.readUInt8(data,  start + 17);
      int flag = LE.readUInt16(data, start + 18);

      XLCoordinate coor = new XLCoordinate(2, x, y);
      setCoordinate(coor);
      setWidth(dx);
      setHeight(dy);

      debugPrint("XLLegend.CHART_LEGEND");
      debugPrint(": (" + x + ", " + y
          + "), (" + dx + ", " + dy + ")");
      // ltype and space index lookup tables directly, so values outside those tables throw here.
      debugPrint(", type: " + XLChartTokenTypes.LEGEND_TYPE[ltype]);
      debugPrint(", space: " + XLChartTokenTypes.LEGEND_SPACING[space]);
      debugPrintln(", " + XLElementFactory.parseFlags(flag,
          new int[] {1, 2, 4, 8, 16, 32},
          new String[] {"fAutoPosition",
            "fAutoSeries", "fAutoPosX",
            "fAutoPosY", "fVert", "fWasDataTable" }));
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
      case 4175: // CHART_POS
        int mdTopLt  = LE.readUInt16(data,  start);
        int mdBotRt  = LE.readUInt16(data,  start+2);
        // CHART_POS reads signed values, unlike CHART_LEGEND, so offsets can be negative; the same
        // 1/4000 scale is used.
        float x  = LE.readInt32(data,    start+4)/4000f;
        float y  = LE.readInt32(data,    start+8)/4000f;
        float dx = LE.readInt32(data,    start+12)/4000f;
        float dy = LE.readInt32(data,   start+16)/4000f;
        debugPrint("XLLegend.CHART_POS: (" + mdTopLt + ", " + mdBotRt + ")");
        debugPrint(", (+" + x + ", +" + y + ")");
        debugPrintln(", (" + dx + ", " + dy + ")");
        // Width and height are applied only when the bottom-right mode is 1; in any other mode the
        // size from CHART_LEGEND is kept.
        mIgnoreWidthHeight = mdBotRt != 1;
        if(!mIgnoreWidthHeight) {
          setWidth(dx);
          setHeight(dy);
        }
        // The coordinate is always replaced, overriding the one set by CHART_LEGEND if that record
        // came first.
        XLCoordinate coor = new XLCoordinate(2, x, y);
        setCoordinate(coor);
        break;
      default:
        rc = super.addChild(elem);
      }
    } else if(elem instanceof XLTitle) {
      // A title child becomes the legend title, which getFont consults first.
      setTitle((XLTitle)elem);
    } else {
      rc = super.addChild(elem);
    }
    return rc;
  }
}
