/*
 * Loads repeating G_1 records into an XTTable and checks filtered and sorted views, formula and
 * running-total columns, aggregations and two-level groups. Two more tests write a binary table
 * file with XTTableBinFileCreator and read it back with XTTableImpl.createTableFromBin, once with
 * rows and once with none. Each table test starts from the XML that load builds.
 */
package oracle.xdo.common.xml.table;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import oracle.xdo.common.xml.table.impl.XTTableBinFileCreator;
import oracle.xdo.common.xml.table.impl.XTTableImpl;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XTTableTest
{
  @TempDir
  Path dir;

  private XTTable load() throws Exception
  {
    // A lone P element sits outside G_1, so reading rows at the row path must skip it.
    StringBuilder sb = new StringBuilder("<DATA_DS><P>x</P>");
    // There are four rows; the last amount has spaces around it, which loading trims, as the "100"
    // assertion shows.
    String[][] rows = { { "Toys", "Cars", "300" }, { "Food", "Fruit", "50" },
                        { "Toys", "Dolls", "700" }, { "Toys", "Cars", " 100 " } };
    // Each row also gets a SKIP element, which is not in the requested column list and so must not
    // become a column.
    for (String[] r : rows)
      sb.append("<G_1><CAT>").append(r[0]).append("</CAT><SUB>").append(r[1])
        .append("</SUB><AMOUNT>").append(r[2]).append("</AMOUNT><SKIP>s</SKIP></G_1>");
    File f = dir.resolve("sales.xml").toFile();
    Files.write(f.toPath(), sb.append("</DATA_DS>").toString().getBytes(StandardCharsets.UTF_8));
    Properties props = new Properties();
    // Asks for code-point string comparison when sorting.
    props.setProperty("xdoxt-str-sort-opts", "codepoint");
    // Only CAT, SUB and AMOUNT are requested, which is why the table has three columns.
    return XTFactory.createTableFromXML(f, "/DATA_DS/G_1", props,
                                        new String[] { "CAT", "SUB", "AMOUNT" });
  }

  /**
   * Reads a whole column as strings, row by row, in the table or view's current row order.
   */
  private static String[] column(XTTable t, String name)
  {
    String[] v = new String[t.getLength()];
    for (int i = 0; i < v.length; i++)
      v[i] = t.getValueAsString(t.getColumnByName(name), i);
    return v;
  }

  @Test
  void viewsFormulasAndAggregations() throws Exception
  {
    XTTable table = load();
    assertEquals(4, table.getLength());
    assertEquals(3, table.getAllColumns().length);
    assertEquals("100", table.getValueAsString(table.getColumnByName("AMOUNT"), 3));

    // The filter keeps the rows with 300, 700 and 100 and drops the Food row with 50.
    XTView big = table.createViewWithFilter("AMOUNT > 80");
    // TWICE is added on the filtered view, so it holds 600, 1400 and 200.
    big.createFormulaColumn("TWICE", "AMOUNT * 2", XTConstants.DTYPE.DOUBLE);
    // The sort is CAT ascending, then AMOUNT descending; every kept row is Toys, so the order is
    // 700, 300, 100.
    XTView sorted = big.createViewSortBy(new XTSortField[] {
      XTFactory.createSortField("CAT", XTConstants.DTYPE.STRING, XTConstants.SortOrder.ASCENDING),
      XTFactory.createSortField("AMOUNT", XTConstants.DTYPE.DOUBLE, XTConstants.SortOrder.DESCENDING) });
    // The running total of TWICE in sorted order is 1400, then 1400 + 600 = 2000, then 2000 + 200
    // = 2200.
    sorted.createRunningTotalColumn("RT", "TWICE", XTConstants.DTYPE.DOUBLE);

    assertArrayEquals(new String[] { "700", "300", "100" }, column(sorted, "AMOUNT"));
    assertArrayEquals(new String[] { "1400.0", "2000.0", "2200.0" }, column(sorted, "RT"));
    // COUNT takes no column, and the view has three rows.
    assertEquals(3L, sorted.calculateAggregation(null, XTConstants.Aggregation.COUNT, XTConstants.DTYPE.LONG));
    // The sum over the unsorted filtered view equals the last running-total value.
    assertEquals(2200.0, big.calculateAggregation("TWICE", XTConstants.Aggregation.SUM, XTConstants.DTYPE.DOUBLE));
  }

  @Test
  void groups() throws Exception
  {
    XTTable table = load();
    // CAT descending puts Toys before Food; SUB ascending orders Cars before Dolls within Toys.
    XTGroups grp = table.createGroups(new XTGroupByField[] {
      XTFactory.createGroupByField("CAT", "CAT", XTConstants.DTYPE.STRING, XTConstants.SortOrder.DESCENDING),
      XTFactory.createGroupByField("SUB", null, XTConstants.DTYPE.STRING, XTConstants.SortOrder.ASCENDING) },
      XTConstants.SubGrouping.IDENTICAL);

    assertArrayEquals(new String[] { "Toys", "Food" }, grp.getGroups(null));
    assertArrayEquals(new String[] { "Cars", "Dolls" }, grp.getGroups(new String[] { "Toys" }));
    // The two Cars rows, with 300 and 100, are table rows 0 and 3.
    assertArrayEquals(new int[] { 0, 3 }, grp.getRowIndexes(new String[] { "Toys", "Cars" }));
    assertEquals(3, grp.getCount(new String[] { "Toys" }));
    // The Toys sum is 300 + 700 + 100 = 1100.
    assertEquals(1100.0, grp.calculateAggregation(new String[] { "Toys" }, "AMOUNT",
                                                  XTConstants.Aggregation.SUM, XTConstants.DTYPE.DOUBLE));
  }

  @Test
  void binaryFileRoundTrip() throws Exception
  {
    File bin = dir.resolve("t.bdata").toFile();
    XTTableBinFileCreator c = new XTTableBinFileCreator(bin, false);
    // Column A has no declared type, while B is LONG.
    c.addColumn("A", null);
    c.addColumn("B", XTConstants.DTYPE.LONG);
    // B's value has spaces around it and comes back as "1".
    c.insertRowData(new String[] { "x", " 1 " });
    // A null value in column A is accepted.
    c.insertRowData(new String[] { null, "2" });
    // The creator is closed before the file is read back.
    c.close();

    // Only column B is requested, so the loaded table has one column.
    XTTable t = XTTableImpl.createTableFromBin(bin, null, new String[] { "B" });
    assertEquals(1, t.getAllColumns().length);
    assertArrayEquals(new String[] { "1", "2" }, column(t, "B"));
  }

  @Test
  void binaryFileWithoutRows() throws Exception
  {
    File bin = dir.resolve("empty.bdata").toFile();
    XTTableBinFileCreator c = new XTTableBinFileCreator(bin, false);
    c.addColumn("A", null);
    c.close();

    // With null column names every column is loaded, and a file with one column and no rows gives
    // length 0.
    XTTable t = XTTableImpl.createTableFromBin(bin, null, null);
    assertEquals(0, t.getLength());
    assertEquals(1, t.getAllColumns().length);
  }
}
