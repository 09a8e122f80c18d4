/*
 * Dumps a TestBooks workbook through ExcelDump into a StringWriter and checks that the text names
 * the Workbook stream, the Data sheet, a LABELSST record of size 10 and a cell record at row 2,
 * column 1.
 */
package oracle.xdo.excel.util.dump;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringWriter;

import oracle.xdo.excel.user.TestBooks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExcelDumpTest
{
  @TempDir
  File dir;

  @Test
  void dumpsTheDirectoryAndRecords() throws Exception
  {
    StringWriter out = new StringWriter();
    ExcelDump d = new ExcelDump();
    d.setOutput(out);
    // No formulas are passed, so row 4 of the sheet stays empty.
    d.dump(TestBooks.data(dir));
    String s = out.toString();
    assertTrue(s.contains("[Workbook] < file>"), s);
    assertTrue(s.contains("sheet \"Data\""), s);
    // A BIFF LABELSST record holds row, column and format index (2 bytes each) plus a 4-byte
    // string index, 10 bytes in all.
    assertTrue(s.contains("LABELSST size=10"), s);
    // Row and column are zero-based here, so this is B3, the count 7.
    assertTrue(s.contains("row=2 col=1 xf="), s);
  }
}
