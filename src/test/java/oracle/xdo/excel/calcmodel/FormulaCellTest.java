package oracle.xdo.excel.calcmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.Hashtable;
import java.util.Properties;

import oracle.xdo.excel.user.TestBooks;
import oracle.xdo.excel.user.Workbook;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FormulaCellTest
{
  @TempDir
  File dir;

  @Test
  void calculatesTheFormulasOfAWorkbook() throws Exception
  {
    String[] formulas = { "SUM(B1:B3)", "IF(B4>10,\"big\",\"small\")", "VLOOKUP(\"pear\",A1:B3,2)",
      "YEAR(DATE(2024,5,17))", "DAY(DATE(2024,2,29)+1)", "STDEV(B1:B3)", "TINV(0.05,10)" };
    Workbook wb = new Workbook(TestBooks.data(dir, formulas).getPath(), new Properties());
    Hashtable cache = new Hashtable();
    Object[] expected = { 15.0, "big", 5.0, 2024.0, 1.0, 2.0 };
    for (int i = 0; i < expected.length; i++) {
      Object v = new FormulaCell(wb, 0, 3, 1 + i, cache).getCellValue();
      assertEquals(expected[i], v instanceof Number ? (Object)((Number)v).doubleValue() : v, formulas[i]);
    }
    double tinv = ((Number)new FormulaCell(wb, 0, 3, 7, cache).getCellValue()).doubleValue();
    assertEquals(2.228139, tinv, 1e-5);
  }
}
