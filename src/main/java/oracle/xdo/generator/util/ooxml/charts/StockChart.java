/*
 * Turns stock-chart grid data into the XML of an Office Open XML chart part. parseData reads the
 * column labels and the cells of the first row from the dvt document. It keeps one label per
 * category and rearranges the flat per-category values into the series, categories and data
 * vectors, with data laid out series by series as pos() gives. convert then writes the chartSpace
 * to the stream. For volume types it first emits series 0 as a bar chart through BarChart.print,
 * and print writes one c:ser per series in the chosen range. Both methods switch on the same graph
 * type codes 21 to 28, so the series lists built in parseData must line up with the start and end
 * ranges chosen in convert.
 */
package oracle.xdo.generator.util.ooxml.charts;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import oracle.xdo.generator.util.XMLEscape;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XSLException;

import org.w3c.dom.NodeList;

/**
 * The Stock chart
 * This is responsible for StockChart-charttype
 */
public class StockChart extends Chart
{
  /**
   * Expects vectors filled by parseData for the same graph type held in props.mGraphType. Writes
   * the whole chartSpace in a fixed order, because the chart schema requires the chart group
   * elements before the axis elements inside c:plotArea.
   */
  public static void convert( XMLDocument dvt, Vector series, Vector categories, Vector data, OutputStream out,
    ChartProps props) throws IOException
  {
    int numCategories = categories.size();
    int numSeries = series.size();

    print( "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>", out );
    print( "<c:chartSpace xmlns:c=\"http://schemas.openxmlformats.org/drawingml/2006/chart\" xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\"><c:lang val=\"en-US\"/>", out );

    print( "<c:chart>", out );
    // When the legend is off, autoTitleDeleted is set to 1 so no automatic title is shown.
    if( !props.mShowLegend ) {
      print( "<c:autoTitleDeleted val=\"1\" />", out );
    }
    print( "<c:plotArea><c:layout/>", out );

    // There are two axis pairs: the stock series use stockAxisIDs and the volume bars use
    // barAxisIDs. The same numbers are spelled out in the c:axId and c:crossAx literals below, so
    // changing a value here means changing those strings too.
    int[] stockAxisIDs = new int[2];
    stockAxisIDs[0] = 57923456;
    stockAxisIDs[1] = 57924992;
    int[] barAxisIDs = new int[2];
    barAxisIDs[0] = 102603392;
    barAxisIDs[1] = 102621568;

    // startSeries and endSeries are inclusive indexes into the series vector as parseData builds
    // it. For volume types index 0 is Volume and goes to the bar chart, so the stock range starts
    // at 1. Example: type 27 gives Volume, Open, High, Low, Close, so 1..4 covers Open to Close.
    // Unknown types keep 0..2 with no volume.
    int startSeries = 0;
    int endSeries = 2;
    boolean hasVolume = false;
    switch( props.mGraphType )
    {
    case 21: // High-Low-Close
    case 22: // Open-High-Low-Close
      startSeries = 0;
      endSeries = 2;
      hasVolume = false;
      break;
    case 23: // Open-Close
    case 24: // Open-High-Low-Close
      startSeries = 0;
      endSeries = 3;
      hasVolume = false;
      break;
    case 25: // Volume-High-Low-Close
    case 26: // Volume-Open-High-Low-Close
      startSeries = 1;
      endSeries = 3;
      hasVolume = true;
      break;
    case 27: // Volume-Open-Close
    case 28: // Volume-Open-High-Low-Close
      startSeries = 1;
      endSeries = 4;
      hasVolume = true;
      break;
    default:
      break;
    }
    // Only series 0 (Volume) is passed to BarChart, with a fresh ChartProps whose graph type is
    // set to 1.
    if( hasVolume ) { // volume
      ChartProps cProps = new ChartProps();
      cProps.mGraphType = 1;
      BarChart.print( series, categories, data, cProps, 0, 0, barAxisIDs, out );
    }
    print( series, categories, data, props, startSeries, endSeries, stockAxisIDs, out );
    if( hasVolume ) { // volume
      // Axes for the volume bars: a category axis at the bottom and a value axis on the left with
      // gridlines, each naming the other by ID as its crossing axis.
      print( "<c:catAx><c:axId val=\"102603392\"/><c:scaling><c:orientation val=\"minMax\"/></c:scaling><c:axPos val=\"b\"/><c:tickLblPos val=\"nextTo\"/><c:crossAx val=\"102621568\"/><c:crosses val=\"autoZero\"/><c:auto val=\"1\"/><c:lblAlgn val=\"ctr\"/><c:lblOffset val=\"100\"/></c:catAx>", out );
      print( "<c:valAx><c:axId val=\"102621568\"/><c:scaling><c:orientation val=\"minMax\"/></c:scaling><c:axPos val=\"l\"/><c:majorGridlines/>", out );
      print( "<c:numFmt formatCode=\"General\" sourceLinked=\"1\"/>", out );
      print( "<c:tickLblPos val=\"nextTo\"/><c:crossAx val=\"102603392\"/><c:crosses val=\"autoZero\"/><c:crossBetween val=\"between\"/></c:valAx>", out );
    }
    // Category axis of the stock series. With volume it is deleted, so the labels are shown only
    // by the bar chart's category axis.
    print( "<c:catAx><c:axId val=\"57923456\"/><c:scaling><c:orientation val=\"minMax\"/></c:scaling>", out );
    if( hasVolume ) { // volume
      print( "<c:delete val=\"1\" />", out );
    }
    print( "<c:axPos val=\"b\"/><c:tickLblPos val=\"nextTo\"/><c:crossAx val=\"57924992\"/><c:crosses val=\"autoZero\"/><c:auto val=\"1\"/><c:lblAlgn val=\"ctr\"/><c:lblOffset val=\"100\"/></c:catAx>", out );
    print( "<c:valAx><c:axId val=\"57924992\"/><c:scaling><c:orientation val=\"minMax\"/></c:scaling>", out );
    // With volume, the stock value axis moves to the right and crosses at max, so prices and
    // volume each get their own scale. Without volume it sits on the left with gridlines.
    if( hasVolume ) { // volume
      print( "<c:axPos val=\"r\"/>", out );
      print( "<c:numFmt formatCode=\"General\" sourceLinked=\"1\"/>", out );
      print( "<c:tickLblPos val=\"nextTo\"/><c:crossAx val=\"57923456\"/><c:crosses val=\"max\"/><c:crossBetween val=\"between\"/></c:valAx>", out );
    } else {
      print( "<c:axPos val=\"l\"/><c:majorGridlines/>", out );
      print( "<c:numFmt formatCode=\"General\" sourceLinked=\"1\"/>", out );
      print( "<c:tickLblPos val=\"nextTo\"/><c:crossAx val=\"57923456\"/><c:crosses val=\"autoZero\"/><c:crossBetween val=\"between\"/></c:valAx>", out );
    }
    print( "</c:plotArea>", out );
    print( "<c:plotVisOnly val=\"1\"/>", out );
    print( "</c:chart>", out );
    // The default text size for the whole chart comes straight from props.mFontSize.
    print( "<c:txPr><a:bodyPr/><a:lstStyle/><a:p><a:pPr><a:defRPr sz=\""+props.mFontSize + "\"/></a:pPr><a:endParaRPr lang=\"en-US\"/></a:p></c:txPr>", out );
    print( "<c:externalData r:id=\"rId1\"/>", out );
    print( "</c:chartSpace>", out );
  }

  /**
   * Writes one c:stockChart group holding series startSeries..endSeries inclusive. Series i takes
   * its name from series.elementAt(i) and its values from data at i*numCategories+j, the same
   * series-major layout pos() builds. data must therefore hold at least
   * (endSeries+1)*numCategories Double entries. The ref and range calls are passed i+1 for series
   * i and 0 for the category references.
   */
  public static void print( Vector series, Vector categories, Vector data, ChartProps props,
           int startSeries, int endSeries, int[] axisIDs, OutputStream out) throws IOException
  {
    int numSeries = series.size();
    int numCategories = categories.size();
    print( "<c:stockChart>", out );
    for( int i=startSeries; i<=endSeries; i++ ) {
      // Header
      print( "<c:ser><c:idx val=\"" + i + "\"/><c:order val=\"" + i + "\"/>", out );
      // Legend
      print( "<c:tx><c:strRef><c:f>" + ref(i+1,0) + "</c:f><c:strCache>", out );
      // The series name is XML-escaped before it goes into the string cache.
      print( "<c:ptCount val=\"1\"/><c:pt idx=\"0\"><c:v>" + XMLEscape.escape((String)series.elementAt(i)), out );
      print( "</c:v></c:pt></c:strCache></c:strRef></c:tx>", out );
      // The connecting line of each series gets no fill, so the values show only through the
      // markers, high-low lines and up-down bars written below.
      print( "<c:spPr><a:ln w=\"28575\"><a:noFill /></a:ln></c:spPr>", out );
      switch( props.mGraphType )
      {
      case 21: // High-Low-Close
      case 22: // Open-High-Low-Close
      case 25: // Volume-High-Low-Close
      case 26: // Volume-Open-High-Low-Close
        // For these types only the series named exactly Close gets a dot marker. The match is by
        // name, so renaming a series in parseData changes which one is marked.
        if( ((String)series.elementAt(i)).equals( "Close" ) ) {
          print( "<c:marker><c:symbol val=\"dot\" /></c:marker>", out );
        } else {
          print( "<c:marker><c:symbol val=\"none\" /></c:marker>", out );
        }
        break;
      default:
          print( "<c:marker><c:symbol val=\"none\" /></c:marker>", out );
        break;
      }
      // category
      print( "<c:cat><c:strRef><c:f>" + range(0,1,0,numCategories) + "</c:f><c:strCache>", out );
      // Every series repeats the same category cache, listing all category labels in order.
      print( "<c:ptCount val=\"" + numCategories + "\"/>", out );
      for( int j=0; j<numCategories; j++ ) {
        String catStr = (String)categories.elementAt(j);
        print( "<c:pt idx=\"" + j + "\"><c:v>" + XMLEscape.escape(catStr) + "</c:v></c:pt>", out );
      }
      print( "</c:strCache></c:strRef>", out );
      print( "</c:cat>", out );
      // data
      print( "<c:val><c:numRef><c:f>" + range(i+1,1,i+1,numCategories) + "</c:f><c:numCache>", out );
      print( "<c:formatCode>General</c:formatCode>", out );
      print( "<c:ptCount val=\"" + numCategories + "\"/>", out );
      for( int j=0; j<numCategories; j++ ) {
        // Series-major indexing: with numCategories 3, series 2 at category 1 reads element 7.
        double val = ((Double)data.elementAt(i*numCategories+j)).doubleValue();
        print( "<c:pt idx=\"" + j + "\"><c:v>" + val + "</c:v></c:pt>", out );
      }
      print( "</c:numCache></c:numRef></c:val>", out );
      // Footer
      print( "</c:ser>", out );
    }
    // High-low lines are written for every graph type.
    print("<c:hiLowLines />", out);
    // Up-down bars are added only for the types whose stock range starts with Open (23, 24, 27,
    // 28).
    switch( props.mGraphType )
    {
    case 23: // Open-Close
    case 24: // Open-High-Low-Close
    case 27: // Volume-Open-Close
    case 28: // Volume-Open-High-Low-Close
      print("<c:upDownBars><c:gapWidth val=\"150\" /><c:upBars /><c:downBars /></c:upDownBars>", out);
      break;
    default:
      break;
    }

    // Binds this group to its pair of axes, category axis first and value axis second, matching
    // the IDs convert writes for those axes.
    print( "<c:axId val=\"" + axisIDs[0] + "\"/><c:axId val=\"" + axisIDs[1] + "\"/>", out );
    print( "</c:stockChart>", out );

  }

  /**
   * Appends to the three caller-supplied vectors. Its indexing assumes they start empty, since
   * data is filled from index 0. Only the first LocalGridData node is read; colCount gives the
   * number of source columns, and numSeriesOrg is how many source values belong to one category.
   */
  public static void parseData(XMLDocument dvt, int type, Vector series, Vector categories, Vector data) throws XSLException
  {
    NodeList nl = dvt.selectNodes("//LocalGridData");
    XMLElement localGridData = (XMLElement) nl.item(0);

    int numCols = Integer.parseInt(localGridData.getAttribute("colCount"));
    int numRows = Integer.parseInt(localGridData.getAttribute("rowCount"));
    int numCategories = 1;
    int numSeriesOrg = 1;
    int numSeries = 1;

    // Series names are chosen per type, and numSeriesOrg is the count of source values per
    // category. The two can differ. Example: type 23 reads only Open and Close (numSeriesOrg 2)
    // but outputs four series, deriving High and Low.
    switch( type )
    {
    case 21: // High-Low-Close
      series.addElement("High");
      series.addElement("Low");
      series.addElement("Close");
      numSeriesOrg = 3;
      break;
    case 22: // Open-High-Low-Close
      series.addElement("High");
      series.addElement("Low");
      series.addElement("Close");
      numSeriesOrg = 4;
      break;
    case 23: // Open-Close
      series.addElement("Open");
      series.addElement("High");
      series.addElement("Low");
      series.addElement("Close");
      numSeriesOrg = 2;
      break;
    case 24: // Open-High-Low-Close
      series.addElement("Open");
      series.addElement("High");
      series.addElement("Low");
      series.addElement("Close");
      numSeriesOrg = 4;
      break;
    case 25: // Volume-High-Low-Close
      series.addElement("Volume");
      series.addElement("High");
      series.addElement("Low");
      series.addElement("Close");
      numSeriesOrg = 4;
      break;
    case 26: // Volume-Open-High-Low-Close
      series.addElement("Volume");
      series.addElement("High");
      series.addElement("Low");
      series.addElement("Close");
      numSeriesOrg = 5;
      break;
    case 27: // Volume-Open-Close
      series.addElement("Volume");
      series.addElement("Open");
      series.addElement("High");
      series.addElement("Low");
      series.addElement("Close");
      numSeriesOrg = 3;
      break;
    case 28: // Volume-Open-High-Low-Close
      series.addElement("Volume");
      series.addElement("Open");
      series.addElement("High");
      series.addElement("Low");
      series.addElement("Close");
      numSeriesOrg = 5;
      break;
    default:
      break;
    }
    numSeries = series.size();
    // This is integer division: 10 columns with numSeriesOrg 4 give 2 categories, and the 2
    // leftover columns are ignored.
    numCategories = numCols / numSeriesOrg;
    // category setup
    nl = dvt.selectNodes("//ColLabels/Label");
    // Column labels come in groups of numSeriesOrg per category, and only the first label of each
    // group names the category. Example: numSeriesOrg 3 keeps labels 0, 3 and 6.
    for( int i=0; i<nl.getLength(); i++ )
    {
      XMLElement e = (XMLElement)nl.item(i);
      if( (i%numSeriesOrg) == 0 ) {
        categories.addElement(e.getText());
      }
    }
    // Data
    Vector orgData = new Vector();
    // Only the first RowData is read, so all values come from a single row of cells.
    nl = dvt.selectNodes("//RowData");
    XMLElement rowData = (XMLElement) nl.item(0);
    NodeList cells = rowData.selectNodes(".//Cell");
    int numColData = cells.getLength();
    for( int j=0; j<numColData; j++ )
    {
      XMLElement cell = (XMLElement)cells.item(j);
      // Each cell's text must parse as a double; otherwise Double.parseDouble throws
      // NumberFormatException and parsing stops.
      double val = Double.parseDouble(cell.getText());
      orgData.addElement( new Double(val) );
    }
    // Missing trailing values are padded with 0.0 so every category has numSeriesOrg source values
    // to read. Extra values beyond that count are never read.
    if( orgData.size() < numSeriesOrg * numCategories ) {
      int num = numSeriesOrg * numCategories - orgData.size();
      for( int i=0; i<num; i++ ) {
        orgData.addElement( new Double(0.0) );
      }
    }

    // for data
    for( int i=0; i<numSeries*numCategories; i++ ) {
      // data is pre-sized with zeros because the switch below fills it with setElementAt, which
      // only replaces slots that already exist.
      data.addElement( new Double(0.0) );
    }
    // Each case reads the source values of category i from position i*numSeriesOrg onward and
    // stores them series-major through pos, in the order the series vector lists them. Example for
    // type 28 with numCategories 2: category 1 reads source values 5 to 9 as open, high, low,
    // close, volume, and volume lands at data index 1.
    switch( type )
    {
    case 21: // High-Low-Close
    {
      for( int i=0; i<numCategories; i++ ) {
        Double high = (Double)orgData.elementAt(i*numSeriesOrg);
        Double low = (Double)orgData.elementAt(i*numSeriesOrg+1);
        Double close = (Double)orgData.elementAt(i*numSeriesOrg+2);
        data.setElementAt( high, pos(0,i,numCategories) );
        data.setElementAt( low, pos(1,i,numCategories) );
        data.setElementAt( close, pos(2,i,numCategories) );
      }
      break;
    }
    case 22: // Open-High-Low-Close
    {
      for( int i=0; i<numCategories; i++ ) {
        Double open = (Double)orgData.elementAt(i*numSeriesOrg);
        Double high = (Double)orgData.elementAt(i*numSeriesOrg+1);
        Double low = (Double)orgData.elementAt(i*numSeriesOrg+2);
        Double close = (Double)orgData.elementAt(i*numSeriesOrg+3);
        data.setElementAt( high, pos(0,i,numCategories) );
        data.setElementAt( low, pos(1,i,numCategories) );
        data.setElementAt( close, pos(2,i,numCategories) );
      }
      break;
    }
    case 23: // Open-Close
    {
      for( int i=0; i<numCategories; i++ ) {
        Double open = (Double)orgData.elementAt(i*numSeriesOrg);
        Double close = (Double)orgData.elementAt(i*numSeriesOrg+1);
        // High and Low are derived from the two source values: open 10 and close 12 give high 12
        // and low 10.
        Double high = new Double(Math.max(open.doubleValue(),close.doubleValue()) );
        Double low = new Double(Math.min(open.doubleValue(),close.doubleValue()) );

        data.setElementAt( open, pos(0,i,numCategories) );
        data.setElementAt( high, pos(1,i,numCategories) );
        data.setElementAt( low, pos(2,i,numCategories) );
        data.setElementAt( close, pos(3,i,numCategories) );
      }
      break;
    }
    case 24: // Open-High-Low-Close
    {
      for( int i=0; i<numCategories; i++ ) {
        Double open = (Double)orgData.elementAt(i*numSeriesOrg);
        Double high = (Double)orgData.elementAt(i*numSeriesOrg+1);
        Double low = (Double)orgData.elementAt(i*numSeriesOrg+2);
        Double close = (Double)orgData.elementAt(i*numSeriesOrg+3);
        data.setElementAt( open, pos(0,i,numCategories) );
        data.setElementAt( high, pos(1,i,numCategories) );
        data.setElementAt( low, pos(2,i,numCategories) );
        data.setElementAt( close, pos(3,i,numCategories) );
      }
      break;
    }
    case 25: // Volume-High-Low-Close
    {
      for( int i=0; i<numCategories; i++ ) {
        Double high = (Double)orgData.elementAt(i*numSeriesOrg);
        Double low = (Double)orgData.elementAt(i*numSeriesOrg+1);
        Double close = (Double)orgData.elementAt(i*numSeriesOrg+2);
        // In the source, volume is the last value of each group. It is stored as series 0 to match
        // the series order, where Volume comes first.
        Double volume = (Double)orgData.elementAt(i*numSeriesOrg+3);
        data.setElementAt( volume, pos(0,i,numCategories) );
        data.setElementAt( high, pos(1,i,numCategories) );
        data.setElementAt( low, pos(2,i,numCategories) );
        data.setElementAt( close, pos(3,i,numCategories) );
      }
      break;
    }
    case 26: // Volume-Open-High-Low-Close
    {
      for( int i=0; i<numCategories; i++ ) {
        Double open = (Double)orgData.elementAt(i*numSeriesOrg);
        Double high = (Double)orgData.elementAt(i*numSeriesOrg+1);
        Double low = (Double)orgData.elementAt(i*numSeriesOrg+2);
        Double close = (Double)orgData.elementAt(i*numSeriesOrg+3);
        Double volume = (Double)orgData.elementAt(i*numSeriesOrg+4);
        data.setElementAt( volume, pos(0,i,numCategories) );
        data.setElementAt( high, pos(1,i,numCategories) );
        data.setElementAt( low, pos(2,i,numCategories) );
        data.setElementAt( close, pos(3,i,numCategories) );
      }
      break;
    }
    case 27: // Volume-Open-Close
    {
      for( int i=0; i<numCategories; i++ ) {
        Double open = (Double)orgData.elementAt(i*numSeriesOrg);
        Double close = (Double)orgData.elementAt(i*numSeriesOrg+1);
        Double volume = (Double)orgData.elementAt(i*numSeriesOrg+2);
        Double high = new Double(Math.max(open.doubleValue(),close.doubleValue()) );
        Double low = new Double(Math.min(open.doubleValue(),close.doubleValue()) );
        data.setElementAt( volume, pos(0,i,numCategories) );
        data.setElementAt( open, pos(1,i,numCategories) );
        data.setElementAt( high, pos(2,i,numCategories) );
        data.setElementAt( low, pos(3,i,numCategories) );
        data.setElementAt( close, pos(4,i,numCategories) );
      }
      break;
    }
    case 28: // Volume-Open-High-Low-Close
    {
      for( int i=0; i<numCategories; i++ ) {
        Double open = (Double)orgData.elementAt(i*numSeriesOrg);
        Double high = (Double)orgData.elementAt(i*numSeriesOrg+1);
        Double low = (Double)orgData.elementAt(i*numSeriesOrg+2);
        Double close = (Double)orgData.elementAt(i*numSeriesOrg+3);
        Double volume = (Double)orgData.elementAt(i*numSeriesOrg+4);
        data.setElementAt( volume, pos(0,i,numCategories) );
        data.setElementAt( open, pos(1,i,numCategories) );
        data.setElementAt( high, pos(2,i,numCategories) );
        data.setElementAt( low, pos(3,i,numCategories) );
        data.setElementAt( close, pos(4,i,numCategories) );
      }
      break;
    }
    default:
      break;
    }
  }

  // This is for StockChart. X-Axis is series of data
  private static int pos(int x, int y, int numCategories)
  {
    // Index into data for series x and category y. Example: with numCategories 5, series 2 at
    // category 1 gives 11.
    return x * numCategories + y;
  }
}
