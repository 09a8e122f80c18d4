/*
 * Command-line check that takes the row and column bounds of the name XDO_OUTPUT in the workbook
 * at args[0]. It evaluates each of those cells on sheet 0 as a FormulaCell and prints it to
 * standard error as "(row,col):value", one spreadsheet row per line.
 */
package oracle.xdo.excel.calcmodel;

import java.util.Hashtable;
import java.util.Properties;

import oracle.xdo.excel.user.Name;
import oracle.xdo.excel.user.Workbook;

public class CalcModelTest3
{
  public final static void main(String[] args) throws Exception
  {
		Properties conf = new Properties();
		conf.put("system-temp-dir", "c:\\tmp");
		Workbook wb = new Workbook(args[0], conf);

    // One table is handed to every FormulaCell built in the loop below.
    Hashtable ht = new Hashtable(1000);

    FormulaCell fcell1;

		int k = 1;

		wb.getSheet(0);

    Name outputName; 
    outputName = wb.getName("XDO_OUTPUT");

    int r1 = outputName.getFirstRowNo();
    int c1 = outputName.getFirstColNo();
    int r2 = outputName.getLastRowNo();
    int c2 = outputName.getLastColNo();

    for (int i = r1; i <= r2; i++)
    {
      for (int j = c1; j <= c2; j++)
      {
    		fcell1 = new FormulaCell(wb, 0, i, j, ht);

        System.err.print("(" +i + "," + j + "):");
        System.err.print(fcell1.getCellValue() + "\t");
      }
      System.err.println();
    }

		wb.close();

  }
}
