/*
 * Writes a line chart as DrawingML chart XML to an output stream, one string fragment at a time.
 * convert emits the chartSpace wrapper, calls print for every series in one plot, then emits the
 * category and value axes. Those axes must carry the same IDs that print writes inside lineChart.
 * print is public and takes a series range and axis IDs so other charts can embed a line plot, as
 * ParetoChart does. Values come from a flat series-major vector in which series i, category j sits
 * at index i*numCategories + j.
 */
package oracle.xdo.generator.util.ooxml.charts;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import oracle.xdo.generator.util.XMLEscape;
import oracle.xml.parser.v2.XMLDocument;

/**
 *  Generates a XDO Line Chart in OPC format
 */
public class LineChart extends Chart
{
    public LineChart()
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
        // With the legend hidden, the automatic title is also suppressed; the legend itself is
        // written near the end only when mShowLegend is set.
        if (!props.mShowLegend)
          print ("<c:autoTitleDeleted val=\"1\" />", out);
        print ("<c:plotArea><c:layout/>", out);

        // These two IDs tie the plot to its axes: print writes them as axId, and the catAx and
        // valAx below repeat them and name each other in crossAx.
        int[] axisIDs = new int[] { 57923456, 57924992 };
        // Passing 0 and numSeries-1 plots every series; with no series the end index is -1 and no
        // ser element is written.
        print (series, categories, data, props, 0, numSeries-1, axisIDs, out);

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
        // Type 9 is the percent-stacked grouping chosen in print, so its value axis shows whole
        // percentages; every other type keeps General.
        switch (props.mGraphType)
        {
          case 9:
               print ("<c:numFmt formatCode=\"0%\" sourceLinked=\"1\"/>", out);
               break;
          default:
               print ("<c:numFmt formatCode=\"General\" sourceLinked=\"1\"/>", out);
               break;
        }
        print ("<c:tickLblPos val=\"nextTo\"/>" +
               "<c:crossAx val=\"57923456\"/>" +
               "<c:crosses val=\"autoZero\"/>" +
               "<c:crossBetween val=\"between\"/>" +
               "</c:valAx>" +
               "</c:plotArea>", out);
        if (props.mShowLegend)
          print ("<c:legend><c:legendPos val=\"r\"/><c:layout/></c:legend>", out);
        print ("<c:plotVisOnly val=\"1\"/></c:chart>", out);
        // The chart-wide default text size is props.mFontSize, written as given.
        print ("<c:txPr><a:bodyPr/><a:lstStyle/><a:p><a:pPr><a:defRPr sz=\"" + props.mFontSize + "\"/></a:pPr><a:endParaRPr lang=\"en-US\"/></a:p></c:txPr>", out);
        print ("<c:externalData r:id=\"rId1\"/>", out);
        print ("</c:chartSpace>", out);
    }

    /**
     *  Internal re-usable line chart printing
     */
    public static void print (Vector series, Vector categories, Vector data, ChartProps props, int startSeries, int endSeries, int[] axisIDs, OutputStream out) throws IOException
    {
        int numSeries     = series.size();
        int numCategories = categories.size();

        // startSeries and endSeries are inclusive indices into series, and the same indices select
        // the data blocks and sheet references, so a sub-range reads the same positions it would
        // in a full chart.
        print ("<c:lineChart>", out);
        // Type 9 stacks to percentages, type 10 stacks absolute values, and 8 or any other value
        // draws unstacked lines.
        switch (props.mGraphType)
        {
          case 9:
               print ("<c:grouping val=\"percentStacked\"/>", out);
               break;
          case 10:
               print ("<c:grouping val=\"stacked\"/>", out);
               break;
          case 8:
          default:
               print ("<c:grouping val=\"standard\"/>", out);
               break;
        }

        for (int i=startSeries; i<=endSeries; i++)
        {
          // idx and order use the absolute series index, so a sub-range such as 1..1 keeps index 1
          // rather than restarting at 0.
          print ("<c:ser><c:idx val=\"" + i + "\"/><c:order val=\"" + i + "\"/>", out);

          // The series name is cached beside a reference built from (i+1, 0), and the name is
          // escaped so markup characters stay text.
          print ("<c:tx><c:strRef><c:f>" + ref(i+1, 0) + "</c:f>" +
                 "<c:strCache>", out);
          print ("<c:ptCount val=\"1\"/>" +
                 "<c:pt idx=\"0\">" +
                 "<c:v>" + XMLEscape.escape((String) series.elementAt(i)), out);
          print ("</c:v></c:pt></c:strCache></c:strRef></c:tx>", out);

          if (props.mShowDataValues)
          {
            print ("<c:dLbls>", out);
            // A non-positive mDataValueFontSize omits the label text properties, so the labels
            // keep the chart font.
            if (props.mDataValueFontSize > 0)
              print ("<c:txPr><a:bodyPr/><a:lstStyle/><a:p><a:pPr><a:defRPr sz=\"" + props.mDataValueFontSize + "\"/></a:pPr><a:endParaRPr/></a:p></c:txPr>", out);
            print ("<c:showVal val=\"1\"/>", out);
            print ("</c:dLbls>", out);
          }

          // Every series repeats the same category cache and the same range built from (0, 1, 0,
          // numCategories).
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

          print ("<c:val><c:numRef><c:f>" + range(i+1, 1, i+1, numCategories) + "</c:f>" +
                 "<c:numCache>", out);
          print ("<c:formatCode>General</c:formatCode>", out);
          print ("<c:ptCount val=\"" + numCategories + "\"/>", out);
          for (int j=0; j<numCategories; j++)
          {
            // Flat series-major index: with 4 categories, series 2, category 1 reads element 9.
            double val = ((Double) data.elementAt(i*numCategories + j)).doubleValue();
            print ("<c:pt idx=\"" + j + "\"><c:v>" + val + "</c:v></c:pt>", out);
          }
          print ("</c:numCache></c:numRef></c:val>", out);
          print ("</c:ser>", out);
        }
        // Callers must emit catAx and valAx elements with these same two IDs, or the plot points
        // at axes that are not written.
        print ("<c:axId val=\"" + axisIDs[0] + "\"/>" +
               "<c:axId val=\"" + axisIDs[1] + "\"/>", out);
        print ("</c:lineChart>", out);
    }
}
