/*
 * Writes a radar chart with markers as DrawingML chart XML to an output stream. Each entry in
 * series becomes a ser element with the shared category list and its own values, taken from the
 * flat series-major data vector at i*numCategories + j. After the radarChart element, a category
 * axis and a value axis are written. Their IDs match the two axId entries inside radarChart. The
 * legend and the chart-wide font size follow from props.
 */
package oracle.xdo.generator.util.ooxml.charts;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import oracle.xdo.generator.util.XMLEscape;
import oracle.xml.parser.v2.XMLDocument;

/**
 *  Generates a XDO Radar Chart in OPC format
 */
public class RadarChart extends Chart
{
    public RadarChart()
    {
    }

    public static void convert (XMLDocument dvt, Vector series, Vector categories, Vector data, OutputStream out, ChartProps props) throws IOException
    {
        int numSeries     = series.size();
        int numCategories = categories.size();

        print ("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>", out);
        print ("<c:chartSpace xmlns:c=\"http://schemas.openxmlformats.org/drawingml/2006/chart\" xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\">" +
               "<c:lang val=\"en-US\"/>", out);
        print ("<c:chart>", out);
        // The automatic title is suppressed only when the legend is hidden.
        if (!props.mShowLegend)
          print ("<c:autoTitleDeleted val=\"1\" />", out);
        print ("<c:plotArea><c:layout/>", out);
        print ("<c:radarChart>", out);
        // The radar style is always markers.
        print ("<c:radarStyle val=\"marker\" /> ", out);

        // First series is always the value.  All categories follows that one series.
        for (int i=0; i<numSeries; i++)
        {
          // idx and order both take the loop index, so the series keep the order of the series
          // vector.
          print ("<c:ser><c:idx val=\"" + i + "\"/><c:order val=\"" + i + "\"/>", out);

          // The series name reference is built from (i+1, 0), and the cached name is escaped so
          // markup characters stay text.
          print ("<c:tx><c:strRef><c:f>" + ref(i+1, 0) + "</c:f>" +
                 "<c:strCache>", out);
          print ("<c:ptCount val=\"1\"/>" +
                 "<c:pt idx=\"0\">" +
                 "<c:v>" + XMLEscape.escape((String) series.elementAt(i)), out);
          print ("</c:v></c:pt></c:strCache></c:strRef></c:tx>", out);

          // All series share one category range built from (0, 1, 0, numCategories) and repeat the
          // same cached labels.
          print ("<c:cat><c:strRef><c:f>" + range(0, 1, 0, numCategories) + "</c:f>" +
                 "<c:strCache>", out);
          print ("<c:ptCount val=\"" + numCategories + "\"/>", out);
          for (int j=0; j<numCategories; j++)
          {
            String catStr = (String) categories.elementAt(j);
            print ("<c:pt idx=\"" + j + "\"><c:v>" + XMLEscape.escape(catStr) + "</c:v></c:pt>", out);
          }
          print ("</c:strCache></c:strRef>", out);
          print ("</c:cat>", out);

          // Values of series i use the range built from (i+1, 1, i+1, numCategories); with 3
          // categories, series 1 reads data elements 3 to 5.
          print ("<c:val><c:numRef><c:f>" + range(i+1, 1, i+1, numCategories) + "</c:f>" +
                 "<c:numCache>", out);
          print ("<c:formatCode>General</c:formatCode>", out);
          print ("<c:ptCount val=\"" + numCategories + "\"/>", out);
          for (int j=0; j<numCategories; j++)
          {
            double val = ((Double) data.elementAt(i*numCategories + j)).doubleValue();
            print ("<c:pt idx=\"" + j + "\"><c:v>" + val + "</c:v></c:pt>", out);
          }
          print ("</c:numCache></c:numRef></c:val>", out);
          print ("</c:ser>", out);
        }
        // These IDs must equal the axId values of the catAx and valAx written next, and those two
        // axes name each other in crossAx.
        print ("<c:axId val=\"57923456\"/>" +
               "<c:axId val=\"57924992\"/>", out);
        print ("</c:radarChart>", out);
        print ("<c:catAx><c:axId val=\"57923456\"/>" +
               "<c:scaling><c:orientation val=\"minMax\"/></c:scaling>" +
               "<c:axPos val=\"b\"/>" +
               "<c:tickLblPos val=\"nextTo\"/>" +
               "<c:crossAx val=\"57924992\"/>" +
               "<c:crosses val=\"autoZero\"/>" +
               "<c:auto val=\"1\"/>" +
               "<c:lblAlgn val=\"ctr\"/>" +
               "<c:lblOffset val=\"100\"/>" +
               "</c:catAx>", out);
        print ("<c:valAx><c:axId val=\"57924992\"/>" +
               "<c:scaling><c:orientation val=\"minMax\"/></c:scaling>" +
               "<c:axPos val=\"l\"/>" +
               "<c:majorGridlines/>", out);
        print ("<c:numFmt formatCode=\"General\" sourceLinked=\"1\"/>", out);
        print ("<c:tickLblPos val=\"nextTo\"/>" +
               "<c:crossAx val=\"57923456\"/>" +
               "<c:crosses val=\"autoZero\"/>" +
               "<c:crossBetween val=\"between\"/>" +
               "</c:valAx>" +
               "</c:plotArea>", out);
        if (props.mShowLegend)
          print ("<c:legend><c:legendPos val=\"r\"/><c:layout/></c:legend>", out);
        print ("<c:plotVisOnly val=\"1\"/></c:chart>", out);
        // props.mFontSize sets the default text size for the whole chart.
        print ("<c:txPr><a:bodyPr/><a:lstStyle/><a:p><a:pPr><a:defRPr sz=\"" + props.mFontSize + "\"/></a:pPr><a:endParaRPr lang=\"en-US\"/></a:p></c:txPr>", out);
        print ("<c:externalData r:id=\"rId1\"/>", out);
        print ("</c:chartSpace>", out);
    }
}
