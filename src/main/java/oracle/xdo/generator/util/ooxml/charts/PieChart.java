/*
 * Writes a pie, 3D pie or doughnut chart as DrawingML chart XML, and fills the series, category
 * and data vectors it reads. parseData takes row labels as categories, the first column label as
 * the only series name and the first cell of each data row as its value. convert opens the plot
 * element matching mGraphType, writes each series with its name, categories and values, then
 * closes that same element. Type 14 selects the doughnut; since is3D is set true, every other type
 * takes the 3D pie path.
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
 *  Generates a XDO Pie/Gauge/Donut Chart in OPC format
 */
public class PieChart extends Chart
{
    public PieChart()
    {
    }

    public static void convert (XMLDocument dvt, Vector series, Vector categories, Vector data, OutputStream out, ChartProps props) throws IOException
    {
        int numSeries     = series.size();
        int numCategories = categories.size();
        // Fixed at true, so the plain pieChart branches are not reached.
        boolean is3D      = true;

        print ("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>", out);
        print ("<c:chartSpace xmlns:c=\"http://schemas.openxmlformats.org/drawingml/2006/chart\" xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\">" +
               "<c:lang val=\"en-US\"/>", out);
        print ("<c:chart>", out);
        print ("<c:autoTitleDeleted val=\"1\" />", out);

        // The view3D block must come before plotArea, which is why each of the three branches
        // opens plotArea itself.
        if (props.mGraphType == 14)
        {
          print ("<c:plotArea><c:layout/>", out);
          print ("<c:doughnutChart>", out);
        }
        else if (is3D)
        {
          print ("<c:view3D>", out);
          print ("<c:rotX val=\"75\" />", out);
          print ("<c:perspective val=\"30\" />", out);
          print ("</c:view3D>", out);
          print ("<c:plotArea><c:layout/>", out);
          print ("<c:pie3DChart>", out);
        }
        else
        {
          print ("<c:plotArea><c:layout/>", out);
          print ("<c:pieChart>", out);
        }

        // Vary the colors 
        print ("<c:varyColors val=\"1\"/>", out);

        // First series is always the value.  All categories follows that one series.
        for (int i=0; i<numSeries; i++)
        {
          print ("<c:ser><c:idx val=\"" + i + "\"/><c:order val=\"" + i + "\"/>", out);

          print ("<c:tx><c:strRef><c:f>" + ref(i+1, 0) + "</c:f>" +
                 "<c:strCache>", out);
          print ("<c:ptCount val=\"1\"/>" +
                 "<c:pt idx=\"0\">" +
                 "<c:v>" + XMLEscape.escape((String) series.elementAt(i)), out);
          print ("</c:v></c:pt></c:strCache></c:strRef></c:tx>", out);

          // Labels show each slice's share of its series as a percentage with two decimals.
          print ("<c:dLbls>", out);
          print ("<c:numFmt formatCode=\"0.00%\" sourceLinked=\"0\" />", out);
          // The outside-end label position is left out for the doughnut.
          if (props.mGraphType != 14)
            print ("<c:dLblPos val=\"outEnd\" />", out);
          print ("<c:showPercent val=\"1\" />", out);
          print ("<c:showLeaderLines val=\"1\" />", out);
          print ("</c:dLbls>", out);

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
            // With the single series, i is 0, so element j is row j's value.
            double val = ((Double) data.elementAt(i*numCategories + j)).doubleValue();
            print ("<c:pt idx=\"" + j + "\"><c:v>" + val + "</c:v></c:pt>", out);
          }
          print ("</c:numCache></c:numRef></c:val>", out);
          print ("</c:ser>", out);
        }
        // Because is3D is true, the start angle is written only for the doughnut.
        if (props.mGraphType == 14 || !is3D)
          print ("<c:firstSliceAng val=\"0\" />", out);

        if (props.mGraphType == 14)
        {
          // The hole takes 50 percent of the doughnut's size.
          print ("<c:holeSize val=\"50\" />", out);
          print ("</c:doughnutChart>", out);
        }
        else if (is3D)
        {
          print ("</c:pie3DChart>", out);
        }
        else
        {
          print ("</c:pieChart>", out);
        }
        print ("</c:plotArea>", out);
        if (props.mShowLegend)
          print ("<c:legend><c:legendPos val=\"r\"/><c:layout/></c:legend>", out);
        print ("<c:plotVisOnly val=\"1\"/></c:chart>", out);
        print ("<c:txPr><a:bodyPr/><a:lstStyle/><a:p><a:pPr><a:defRPr sz=\"" + props.mFontSize + "\"/></a:pPr><a:endParaRPr lang=\"en-US\"/></a:p></c:txPr>", out);
        print ("<c:externalData r:id=\"rId1\"/>", out);
        print ("</c:chartSpace>", out);
    }

    public static void parseData (XMLDocument dvt, int type, Vector series, Vector categories, Vector data) throws XSLException
    {
        int i, j;
        // Only the first LocalGridData supplies rowCount and colCount; rowCount sets how many
        // categories are produced.
        NodeList nl = dvt.selectNodes("//LocalGridData");
        XMLElement localGridData = (XMLElement) nl.item(0);
        int numCols = Integer.parseInt(localGridData.getAttribute("colCount"));
        int numRows = Integer.parseInt(localGridData.getAttribute("rowCount"));

        nl = dvt.selectNodes ("//RowLabels/Label");
        // Rows without a label are named from their position; the third becomes Categories3.
        for (i=0; i<numRows; i++)
        {
          if (i < nl.getLength())
          {
            XMLElement e = (XMLElement) nl.item(i);
            categories.addElement(e.getText());
          }
          else
            categories.addElement("Categories" + (i+1));
        }
        nl = dvt.selectNodes ("//ColLabels/Label");
        // Only one series is created, named by the first column label, or Series1 when there is
        // none.
        for (i=0; i<1; i++)
        {
          if (i < nl.getLength())
          {
            XMLElement e = (XMLElement) nl.item(i);
            series.addElement(e.getText());
          }
          else
            series.addElement("Series" + (i+1));
        }

        // Fetch data by going through rows and columns.
        // Pie counts only use first column.
        nl = dvt.selectNodes ("//RowData");
        int numRowData = nl.getLength();
        // Each RowData contributes only its first cell: rows A, B, C with first cells 5, 3, 2 give
        // data 5, 3, 2, and a row without cells adds 0.
        for (i=0; i<numRowData; i++)
        {
          XMLElement rowData = (XMLElement) nl.item(i);
          NodeList cells = rowData.selectNodes(".//Cell");
          int numColData = cells.getLength();
          for (j=0; j<1; j++)
          {
            if (j < numColData)
            {
              XMLElement cell = (XMLElement) cells.item(j);
              double val = Double.parseDouble(cell.getText());
              data.addElement(new Double(val));
            }
            else
              data.addElement(new Double(0));
          }
        }

        // Populate any missing data with zeros (if there are empty trailing rows)
        if (data.size() < numRows*1)
        {
          // Runs only when fewer values than rows were read, so categories without a RowData still
          // get a value of 0.
          int num = numRows*numCols-data.size();
          for (i=0; i<num; i++)
          {
            data.addElement(new Double(0));
          }
        }
    }
}
