/*
 * Builds HSSF workbooks with POI and checks the chart classes. In one test, XLElementFactory
 * parses an embedded bar chart out of a Workbook and BIGenerator renders that chart as graph XML.
 * The other test gives an XLBorder a line for the sides only and checks which edges receive it.
 */
package oracle.xdo.excel.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.util.Properties;

import oracle.xdo.common.cci.Border;
import oracle.xdo.excel.chart.generator.BIGenerator;
import oracle.xdo.excel.user.Workbook;

import org.apache.poi.hssf.record.chart.ChartRecord;
import org.apache.poi.hssf.usermodel.HSSFChart;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XLElementFactoryTest
{
  @TempDir
  File dir;

  @Test
  void turnsAnEmbeddedChartIntoGraphXml() throws Exception
  {
    File f = new File(dir, "chart.xls");
    try (HSSFWorkbook wb = new HSSFWorkbook(); FileOutputStream o = new FileOutputStream(f)) {
      HSSFSheet s = wb.createSheet("Data");
      // Row i gets category c + i and value 10 × (i + 1), so the second value is 20 and the last
      // category is c2, the two the rendered XML must contain.
      for (int i = 0; i < 3; i++) {
        HSSFRow r = s.createRow(i);
        r.createCell(0).setCellValue("c" + i);
        r.createCell(1).setCellValue(10 * (i + 1));
      }
      // POI writes the records of a bar chart; its constructor is not public
      Constructor<HSSFChart> k = HSSFChart.class.getDeclaredConstructor(HSSFSheet.class, ChartRecord.class);
      k.setAccessible(true);
      // The instance is only a means to call createBarChart, which adds the bar chart records to
      // sheet s before the workbook is written.
      k.newInstance(s, null).createBarChart(wb, s);
      wb.write(o);
    }
    XLChart[] charts = XLElementFactory.parse(new Workbook(f.getPath(), new Properties()));
    // Exactly one chart was written, so exactly one must be parsed back.
    assertEquals(1, charts.length);
    String xml = new BIGenerator().renderToBI(charts[0], false);
    assertTrue(xml.startsWith("<Graph graphType=\"BAR_VERT_CLUST\""), xml);
    assertTrue(xml.contains("<Label>20</Label>") && xml.contains("<Cell>c2</Cell>"), xml);
  }

  @Test
  void sidesOnlyBorderSetsLeftAndRightLines()
  {
    XLBorder border = new XLBorder();
    XLLine line = new XLLine();
    // BORDER_SIDES must put the same line object on the left and right and leave top and bottom
    // null.
    border.setLine(line, Border.BORDER_SIDES);
    assertSame(line, border.getLine(Border.BORDER_LEFT));
    assertSame(line, border.getLine(Border.BORDER_RIGHT));
    assertNull(border.getLine(Border.BORDER_TOP));
    assertNull(border.getLine(Border.BORDER_BOTTOM));
  }
}
