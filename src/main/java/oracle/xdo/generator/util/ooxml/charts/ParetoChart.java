/*
 * Builds a Pareto chart: parseData reads one row of values, sorts them with their column labels
 * and fills two series, the amounts and their running share of the total. convert then writes a
 * bar plot for series 0 and a line plot for series 1 into one plot area, reusing BarChart.print
 * and LineChart.print with a separate pair of axis IDs for each. The bars use a left value axis
 * capped at the total, the line a right axis capped at 1 shown as percent. parseData must fill the
 * vectors before convert, which expects amounts at indices 0..n-1 and fractions at n..2n-1.
 */
package oracle.xdo.generator.util.ooxml.charts;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Vector;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XSLException;

import org.w3c.dom.NodeList;

/**
 *  Generates a XDO Pareto Chart in OPC format
 */
public class ParetoChart extends Chart
{
    public ParetoChart()
    {
    }

    /**
     *  Pareto charts are simply line charts with a bar chart.
     *  Thus, we re-use the utility print functions in those charts.
     */
    public static void convert (XMLDocument dvt, Vector series, Vector categories, Vector data, OutputStream out, ChartProps props) throws IOException
    {
        int numSeries     = series.size();
        int numCategories = categories.size();
        // The first numCategories entries are the amounts of series 0, so sum is the total later
        // used as the bar axis maximum; amounts 50, 30, 20 give 100.
        double sum = 0;
        for (int i=0; i<numCategories; i++)
        {
          double val = ((Double) data.elementAt(i)).doubleValue();
          sum += val;
        }

        print ("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>", out);
        print ("<c:chartSpace xmlns:c=\"http://schemas.openxmlformats.org/drawingml/2006/chart\" xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\">" +
               "<c:lang val=\"en-US\"/>", out);
        print ("<c:chart>", out);

        print ("<c:plotArea><c:layout/>", out);

        // Print the bar chart first
        // First series is always the value.  All categories follows that one series.
        int[] axisIDs = new int[] { 95719808, 95721344 };
        // A fresh ChartProps is used for both plots, so options on props other than mFontSize do
        // not reach the bars or the line.
        ChartProps cProps = new ChartProps();
        cProps.mGraphType = 1;
        // Series range 0..0 draws only the amounts as bars.
        BarChart.print (series, categories, data, cProps, 0, 0, axisIDs, out);

        // Print the lines
        axisIDs = new int[] { 84775296, 84760064 };
        // Type 8 makes LineChart.print use standard grouping; range 1..1 draws the cumulative
        // fractions, read from data at 1*numCategories + j.
        cProps.mGraphType = 8;
        LineChart.print (series, categories, data, cProps, 1, 1, axisIDs, out);

        print ("<c:catAx><c:axId val=\"95719808\"/>" +
               "<c:scaling><c:orientation val=\"minMax\"/></c:scaling>" +
               "<c:axPos val=\"b\"/>" +
               "<c:tickLblPos val=\"nextTo\"/>" +
               "<c:crossAx val=\"95721344\"/>" +
               "<c:crosses val=\"autoZero\"/>" +
               "<c:auto val=\"1\"/>" +
               "<c:lblAlgn val=\"ctr\"/>" +
               "<c:lblOffset val=\"100\"/>" +
               "</c:catAx>", out);
        // Fixing the maximum at the total and the minimum at 0 lines the bars up with the right
        // axis: an amount of 50 out of 100 reaches the same height as the 50% tick.
        print ("<c:valAx><c:axId val=\"95721344\"/>" +
               "<c:scaling><c:orientation val=\"minMax\"/><c:max val=\"" + sum + "\" /><c:min val=\"0\" /></c:scaling>" +
               "<c:axPos val=\"l\"/>" +
               "<c:majorGridlines/>", out);
        print ("<c:numFmt formatCode=\"General\" sourceLinked=\"1\"/>", out);
        print ("<c:tickLblPos val=\"nextTo\"/>" +
               "<c:crossAx val=\"95719808\"/>" +
               "<c:crosses val=\"autoZero\"/>" +
               "<c:crossBetween val=\"between\"/>" +
               "</c:valAx>", out);

        // The secondary category axis is deleted so only one set of category labels shows, yet it
        // must still be written because the line plot's axis pair names it.
        print ("<c:catAx><c:axId val=\"84775296\"/>" +
               "<c:scaling><c:orientation val=\"minMax\"/></c:scaling>" +
               "<c:delete val=\"1\" />" +
               "<c:axPos val=\"b\"/>" +
               "<c:tickLblPos val=\"nextTo\"/>" +
               "<c:crossAx val=\"84760064\"/>" +
               "<c:auto val=\"1\"/>" +
               "<c:lblAlgn val=\"ctr\"/>" +
               "<c:lblOffset val=\"100\"/>" +
               "</c:catAx>", out);
        // Fractions run from 0 to 1, so a maximum of 1 and the 0% format show them as 0% to 100%
        // on the right; crosses max places this axis at the far end of its category axis.
        print ("<c:valAx><c:axId val=\"84760064\"/>" +
               "<c:scaling><c:orientation val=\"minMax\"/><c:max val=\"1\" /></c:scaling>" +
               "<c:axPos val=\"r\"/>", out);
        print ("<c:numFmt formatCode=\"0%\" sourceLinked=\"0\"/>", out);
        print ("<c:tickLblPos val=\"nextTo\"/>" +
               "<c:crossAx val=\"84775296\"/>" +
               "<c:crosses val=\"max\"/>" +
               "<c:crossBetween val=\"between\"/>" +
               "</c:valAx>", out);

        print ("</c:plotArea>", out);

        print ("<c:plotVisOnly val=\"1\"/>", out);
        // Show gaps if data is blank 
        print ("<c:dispBlanksAs val=\"gap\" />", out);

        print ("</c:chart>", out);
        print ("<c:txPr><a:bodyPr/><a:lstStyle/><a:p><a:pPr><a:defRPr sz=\"" + props.mFontSize + "\"/></a:pPr><a:endParaRPr lang=\"en-US\"/></a:p></c:txPr>", out);
        print ("<c:externalData r:id=\"rId1\"/>", out);
        print ("</c:chartSpace>", out);
    }

    public static void parseData (XMLDocument dvt, int type, Vector series, Vector categories, Vector data) throws XSLException
    {
        int i, j;
        // Only the first LocalGridData is read, and its colCount sets how many values are taken;
        // each column becomes one category.
        NodeList nl = dvt.selectNodes("//LocalGridData");
        XMLElement localGridData = (XMLElement) nl.item(0);
        int numCols = Integer.parseInt(localGridData.getAttribute("colCount"));
        int numRows = Integer.parseInt(localGridData.getAttribute("rowCount"));

        // Two series: the amounts and their cumulative percentages
        series.addElement ("Amount");
        series.addElement ("Percent");

        // The values get sorted, so each is kept together with its column label.
        NameValue[] nvArray = new NameValue[numCols];

        nl = dvt.selectNodes ("//ColLabels/Label");
        // Columns without a label get a generated name; the fourth becomes Category4.
        for (i=0; i<numCols; i++)
        {
          nvArray[i] = new NameValue();
          if (i < nl.getLength())
          {
            XMLElement e = (XMLElement) nl.item(i);
            nvArray[i].mName = e.getText();
          }
          else
          {
            nvArray[i].mName = "Category" + (i+1);
          }
        }

        // Fetch data from the columns of the first row.
        nl = dvt.selectNodes ("//RowData");
        int numRowData = nl.getLength();
        {
          // Only the first RowData is used, and columns past its last cell count as 0.
          XMLElement rowData = (XMLElement) nl.item(0);
          NodeList cells = rowData.selectNodes(".//Cell");
          int numColData = cells.getLength();
          for (j=0; j<numCols; j++)
          {
            if (j < numColData)
            {
              XMLElement cell = (XMLElement) cells.item(j);
              // Cell text must parse as a double, or NumberFormatException ends the parse.
              double val = Double.parseDouble(cell.getText());
              nvArray[j].mValue = val;
            }
            else
            {
              nvArray[j].mValue = 0;
            }
          }
        }

        // Sorting whole NameValue objects keeps each label with its value; the comparator decides
        // the order, and the cumulative line follows it.
        Arrays.sort(nvArray, new NameValueComparator());

        double sum = 0;
        // Categories and amounts are appended in sorted order, giving series 0 its block at
        // indices 0..numCols-1.
        for (i=0; i<nvArray.length; i++)
        {
          categories.addElement(nvArray[i].mName);
          data.addElement(new Double(nvArray[i].mValue));
          sum += nvArray[i].mValue;
        }

        double sum2 = 0;
        // Each running total divided by the grand total becomes a value of series 1: sorted
        // amounts 50, 30, 20 give 0.5, 0.8 and 1.0, appended after the amounts.
        for (i=0; i<nvArray.length; i++)
        {
          double val = nvArray[i].mValue;
          sum2 += val;
          data.addElement(new Double(sum2/sum));
        }
    }

}
