/*
 * Holds the formatting of a chart series or of one point in it: transparency, marker, line, pie
 * slice distance, series index and point number, plus foreground, background and pattern settings.
 * parse reads the header record 0x1006, which sets the series index and whether the format covers
 * the whole series or one point. addChild then takes the following child records and turns line,
 * marker and pie records into an XLLine, an XLMarker and a pie distance. Other records go to the
 * superclass, and debug output traces each decoded field.
 */
package oracle.xdo.excel.chart;

import oracle.xdo.common.cci.DataFormat;
import oracle.xdo.common.cci.Line;
import oracle.xdo.common.cci.Marker;
import oracle.xdo.common.io.LE;
import oracle.xdo.common.util.Hex;

public class XLDataFormat extends XLComponent implements DataFormat
{
  private float    mTransparency = 0;
  private Marker  mMarker;
  private XLLine  mLine;
  private float    mPieDistance  = 0;
  private int mIndex;
  /**
   * -1 means the format applies to the whole series; any other value is a point number.
   */
  private int mPointNo = -1;

  /**
   * Marker and line are copied as references, so source and copy share the same XLMarker and
   * XLLine objects.
   */
  protected void deepCopyTo( XLDataFormat dest )
  {
    dest.mTransparency = mTransparency;
    dest.mMarker = mMarker;
    dest.mLine = mLine;
    dest.mPieDistance = mPieDistance;

    dest.mIndex = mIndex;
    dest.mPointNo = mPointNo;

    dest.setForegroundColor( getForegroundColor() );
    dest.setBackgroundColor( getBackgroundColor() );
    dest.setPattern( getPattern() );
  }

  public void setIndex( int idx ) { mIndex = idx; }
  public int getIndex() { return mIndex; }
  public void setTransparency( float rate )
  {
    mTransparency = rate;
  }
  public float getTransparency()
  {
    return mTransparency;
  }

  public void setSeriesMarker( Marker marker )
  {
    mMarker = marker;
  }
  public Marker getSeriesMarker()
  {
    return mMarker;
  }

  public void setLine( Line line )
  {
    mLine = (XLLine)line;
  }
  public Line getLine()
  {
    return mLine;
  }

  public void setPieDistance( float pieDistance )
  {
    mPieDistance = pieDistance;
  }
  public float getPieDistance()
  {
    return mPieDistance;
  }

  protected void setPointNo( int pn )
  {
    mPointNo = pn;
  }
  public int getPointNo()
  {
    return mPointNo;
  }

  public boolean isForEntireSeries() { return mPointNo < 0; }

  /**
   * Looks up a display name for debug output, falling back to the number itself when idx lies
   * outside the array.
   */
  private static String tokenName( Object[] names, int idx )
  {
    if ( idx >= 0 && idx < names.length )
      return String.valueOf( names[idx] );
    return String.valueOf( idx );
  }

  /**
   * Only XLUnknowElement children with one of four record types are consumed here; everything else
   * goes to the superclass, whose result is returned.
   */
  public boolean addChild( XLElement elem )
  {
    boolean rc = true;

    if ( elem instanceof XLUnknowElement )
    {
      XLUnknowElement child = (XLUnknowElement)elem;

      short type = child.getType();
      int start = child.getStart();
      int end   = child.getEnd();
      byte data[] = child.getData();

      switch( type )
      {
        case 0x1007: // CHART_LINE_FORMAT
        {
          // Fields sit at fixed offsets from start: color at 0, line type at 4, signed weight at
          // 6, flags at 8 and color index at 10; flags and color index are only logged.
          int rgb     = XLColor.getRGBColor(data,start);
          int linetype= LE.readUInt16(data,start+4);
          int weight  = LE.readInt16(data,start+6);
          int lineflag= LE.readUInt16(data,start+8);
          int coloridx= LE.readUInt16(data,start+10);

          XLLine line = new XLLine();
          line.setColor( new XLColor(rgb) );
          line.setExcelLineWeight( weight );
          line.setExcelLineType( linetype );

          setLine( line );

          debugPrint( "XLDataFormat.CHART_LINE_FORMAT" );
          debugPrint(": clr: #"+Hex.hex(rgb,6));
          debugPrint(", line type: " + tokenName(XLChartTokenTypes.LINE_TYPE, linetype));
          // The name lookup uses weight+1, so a weight of -1 maps to the first LINEFORM_TYPE
          // entry.
          debugPrint(", weight: " + tokenName(XLChartTokenTypes.LINEFORM_TYPE, weight+1));
          debugPrint(", " + XLElementFactory.parseFlags(lineflag,
                              new int[] {1,4},
                              new String[] {"fAuto","fDrawTick"}));
          debugPrintln(", color idx: " + coloridx);
        }
        break;

        case 0x1009: // CHART_MARKER_FORMAT
        {
          int rgbfore = XLColor.getRGBColor(data,start);
          int rgbback = XLColor.getRGBColor(data,start+4);
          int imk     = LE.readUInt16(data,start+8);
          int grbit   = LE.readUInt16(data,start+10);
          int icvfore = LE.readUInt16(data,start+12);
          int icvback = LE.readUInt16(data,start+14);
          // The size and the color indexes are read only for the debug output.
          int misize  = (int)LE.readUInt32(data,start+16);

          XLMarker marker = new XLMarker();
          marker.setMarker( imk );
          // -2 marks the color as none
          if ( ( grbit & 0x10 ) != 0 )
            marker.setBackgroundColor( -2 );
          else
            marker.setBackgroundColor( rgbback );

          // Bit 0x20 does for the foreground what 0x10 does for the background.
          if ( ( grbit & 0x20 ) != 0 )
            marker.setForegroundColor( -2 );
          else
            marker.setForegroundColor( rgbfore );

          // Bit 1 marks automatic coloring, kept beside the explicit colors.
          marker.setAutoColor( (grbit&1) != 0 );

          setSeriesMarker( marker );

          debugPrint( "XLDataFormat:CHART_MARKER_FORMAT" );
          debugPrint(": rgbfore/back: #"+Hex.hex(rgbfore,6)+"/#"+Hex.hex(rgbback,6));
          debugPrint(", Marker: " + imk);
          debugPrint(", " + XLElementFactory.parseFlags( grbit,
                            new int[] {1,0x10,0x20},
                            new String [] {"automatic color", "backgroun=none", "foreground=none"} ));
          debugPrint(", color idx fore/back: " + icvfore+"/"+icvback);
          debugPrintln(", MarkerSize: " + misize);
        }
        break;

        case 0x100b: // CHART_PIE_FORMAT
        {
          int dispercent = LE.readUInt16(data,start);
          // The stored value is the distance as a fraction, so 25 becomes 0.25.
          setPieDistance( dispercent / 100.0f );
          debugPrint( "XLDataFormat.CHART_PIE_FORMAT" );
          debugPrintln( ": distance of pie slice from center of pie: " + dispercent );
        }
        break;

        case 0x105f: // CHART_3D_DATA_FORM
        {
          // This record is only logged; nothing is stored.
          int val = LE.readUInt16(data,start);
          debugPrint( "XLDataFormat:CHART_3D_DATA_FORM" );
          debugPrintln(": val="+val);
        }
        break;

        default:
          rc = super.addChild( elem );
      }
    }
    else
    {
      rc = super.addChild( elem );
    }

    return rc;
  }

  /**
   * Handles the data format header record; other types go to the superclass.
   */
  public void parse( XLElement prev, short type, byte[] data, int start, int end )
  {
    switch( type )
    {
      case 0x1006: // CHART_DATA_FORMAT:
      {
        int n   = LE.readUInt16(data,start);
        int si  = LE.readUInt16(data,start+2);
        // The series number is only logged; the stored index comes from si.
        int sn  = LE.readUInt16(data,start+4);
        int fxl = LE.readUInt16(data,start+6);

        setIndex( si );

        debugPrint("XLDataFormat:CHART_DATA_FORMAT" );
        // 0xffff in the point field means the whole series and is stored as -1; a value of 3
        // stores point 3.
        if ( n == 0xffff )
        {
          setPointNo( -1 );
          debugPrint(": entire series");
        }
        else
        {
          setPointNo( n );
          debugPrint( ": point #: " + n );
        }

        debugPrint(", Series Idx: " + si );
        debugPrint(", Series #: " + sn );
        debugPrintln(", "+XLElementFactory.parseFlags( fxl, new int [] {1},
                                      new String[] {"use Microsoft Excel 4.0 colors for automatic formatting"} ));
      }
      break;

      default:
      super.parse( prev, type, data, start, end );
      break;
    }
  }
}
