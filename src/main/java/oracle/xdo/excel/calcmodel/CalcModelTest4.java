/*
 * Command-line check that evaluates one cell on sheet 0 of the workbook at args[0]. It prints that
 * cell's formula text and computed value to standard error.
 */
package oracle.xdo.excel.calcmodel;

import java.util.Hashtable;
import java.util.Properties;

import oracle.xdo.excel.user.Sheet;
import oracle.xdo.excel.user.Workbook;

public class CalcModelTest4
{
  public final static void main(String[] args) throws Exception
  {
    Properties conf = new Properties();
    conf.put("system-temp-dir", "c:\\tmp");
    Workbook wb = new Workbook(args[0], conf);
    Hashtable ht = new Hashtable(1000);
    Sheet sheet0;
    sheet0 = wb.getSheet(0);

    FormulaCell fcell2;

    sheet0.getRow(0);

    // args[1] is the row and args[2] the column; a non-numeric argument throws
    // NumberFormatException.
    fcell2 = new FormulaCell(wb, 0, Integer.parseInt(args[1]), Integer.parseInt(args[2]), ht);
    System.err.println("fcell1:expression: " + fcell2.getFormulaAsString());
    System.err.println("fcell1:expression: " + fcell2.getCellValue());

    wb.close();

  }
}
