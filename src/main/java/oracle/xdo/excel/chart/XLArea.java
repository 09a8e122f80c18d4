/*
 * Holds a chart area's presentation attributes (title, border, corner type and shadow color) and
 * fills its border, size and position from binary chart records. parse receives records aimed at
 * the area itself, and addChild receives child elements. Both read little-endian fields from the
 * record data at its start offset. Any record type they do not handle goes to the XLComponent
 * superclass.
 */
package oracle.xdo.excel.chart;

import oracle.xdo.common.cci.Area;
import oracle.xdo.common.cci.Border;
import oracle.xdo.common.cci.Color;
import oracle.xdo.common.cci.Title;
import oracle.xdo.common.io.LE;
import oracle.xdo.common.util.Hex;

public class XLArea extends XLComponent implements Area
{
  private Title mTitle;
  private Border mBorder;
  private int mCornerType;
  private Color mShadowColor;

  public XLArea()
  {
  }

  public void setTitle(Title title)
  {
    this.mTitle = title;
  }

  public Title getTitle()
  {
    return this.mTitle;
  }

  public void setBorder(Border border)
  {
    this.mBorder = border;
  }

  public Border getBorder()
  {
    return this.mBorder;
  }

  public void setCornerType(int type)
  {
    this.mCornerType = type;
  }

  public int getCornerType()
  {
    return this.mCornerType;
  }

  public void setShadowColor(Color color)
  {
    this.mShadowColor = color;
  }

  public Color getShadowColor()
  {
    return this.mShadowColor;
  }

  public void parse(XLElement prev, short type, byte[] data, int start, int end)
  {
    switch (type)
    {
    case 4146: // CHART_FRAME
      // The frame record only feeds debug output: its frame type indexes FRAME_TYPE and its flag
      // bits are named, but the area's state is not changed.
      int ftype = LE.readUInt16(data, start);
      int fflag = LE.readUInt16(data, start+2);
      debugPrint("XLArea.CHART_FRAME "+XLChartTokenTypes.FRAME_TYPE[ftype]);
      debugPrintln(", " + XLElementFactory.parseFlags(fflag, 
        new int[]{0x1, 0x2},
        new String[]{"fAutoSize", "fAutoPosition"}));
      break;

    default:
      super.parse(prev, type, data, start, end);
      break;
    }
  }

  public boolean addChild(XLElement elem)
  {
    boolean rc = true;
    
    // Only raw unrecognised elements are decoded here; their record type picks the byte layout,
    // and rc stays true for the two types handled.
    if (elem instanceof XLUnknowElement)
    {
      XLUnknowElement child = (XLUnknowElement)elem;
      short type = child.getType();
      int start = child.getStart();
      child.getEnd();
      byte[] data = child.getData();

      switch (type)
      {
      case 4103: // CHART_LINE_FORMAT
        // Layout from start: color at 0, line pattern at 4, signed weight at 6, flags at 8 and
        // color index at 10; only the color, weight and pattern reach the XLLine.
        int rgb = XLColor.getRGBColor(data, start+0);
        int linetype = LE.readUInt16(data, start+4);
        int weight = LE.readInt16(data, start+6);
        int lineflag = LE.readUInt16(data, start+8);
        int coloridx = LE.readUInt16(data, start+10);

        XLLine line = new XLLine();
        XLBorder border = new XLBorder();
        border.setLine(line, 4);
        line.setColor(new XLColor(rgb));
        line.setExcelLineWeight(weight);
        line.setExcelLineType(linetype);
        // Replaces any border set earlier, so the last line format record wins.
        this.setBorder(border);

        debugPrint("XLArea:CHART_LINE_FORMAT: clr: #"
          +Hex.hex(rgb, 6));
        debugPrint(", line type: "+XLChartTokenTypes.LINE_TYPE[linetype]);
        // The weight is signed and shifted by one for the table, so a weight of -1 reads entry 0.
        debugPrint(", weight: "+XLChartTokenTypes.LINEFORM_TYPE[weight+1]);
        debugPrint(", " + XLElementFactory.parseFlags(lineflag, 
          new int[]{0x1, 0x4},
          new String[]{"fAuto", "fDrawTick"}));
        debugPrintln(", color idx: "+coloridx);
        break;

      case 4175: // CHART_POS
        int top = LE.readUInt16(data, start);  
        int left= LE.readUInt16(data, start+2);
        // Offsets and extents are signed 32-bit values divided by 4000, so a raw 8000 becomes 2.0.
        float x = LE.readInt32(data, start+4) / 4000f;
        float y = LE.readInt32(data, start+8) / 4000f;
        float dx = LE.readInt32(data, start+12) / 4000f;
        float dy = LE.readInt32(data, start+16) / 4000f;
        debugPrint("XLArea.CHART_POS: \u0028"+top+", "+left+"\u0029");
        debugPrint(", \u0028+"+x+", +"+y+"\u0029");
        debugPrintln(", \u0028"+dx+", "+dy+"\u0029");

        // Width and height come from the dx and dy extents; top and left are only logged.
        this.setWidth(dx);
        this.setHeight(dy);
        XLCoordinate coor = new XLCoordinate(2, x, y);
        this.setCoordinate(coor);
        break;

      default:
        rc = super.addChild(elem);
        break;
      }
    }
    else
    {
      rc = super.addChild(elem);
    }

    return rc;
  }
}
