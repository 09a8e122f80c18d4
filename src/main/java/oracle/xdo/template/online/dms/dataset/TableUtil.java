/*
 * Writes a readable table view to a CSV file: a header line of column names, then one line per
 * row, each field wrapped in double quotes with inner quotes doubled and separated by commas. A
 * small main prints escapeQuote results for sample strings.
 */
package oracle.xdo.template.online.dms.dataset;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import oracle.xdo.common.log.Logger;

public class TableUtil {
  // escape all quotes with an additional quote
  public static String escapeQuote(String s) {
    return s.replace("\"", "\"\"");
  }

  // build a CSV file from a Table
  public static void writeCSV(ReadView t, String filename) {
    // Both streams are kept in variables so the finally block can close them whichever step fails.
    BufferedOutputStream bos = null;
    FileOutputStream fos = null;
    int columnNo = t.getColumnCount();
    try {

      fos = new FileOutputStream(filename, false);
      bos = new BufferedOutputStream(fos);
      
      // write the header
      for (int col = 0; col < columnNo; col++) {
        // No comma follows the last column, so three columns give "a","b","c".
        String delimiter = (col != (columnNo - 1)) ? "," : "";
        String s = "\"".
        concat(TableUtil.escapeQuote(t.getColumnName(col))).
          concat("\"").
          concat(delimiter);
        bos.write(s.getBytes(Charset.forName("UTF-8")));
      }
      bos.write("\n".getBytes(Charset.forName("UTF-8")));
      
      int rows = t.getRowCount();
      
      // write the data
      for (int row = 0; row < rows; row++) {
        for (int col = 0; col < columnNo; col++) {
          String delimiter = (col != (columnNo - 1)) ? "," : "";
          String value = t.getString(row, col);
          // Null cells are written as an empty quoted field.
          if (value == null) {
            value = "";
          }
          String s = "\"".
            concat(TableUtil.escapeQuote(value)).
            concat("\"").
            concat(delimiter);
          bos.write(s.getBytes(Charset.forName("UTF-8")));
        }
        // Row ends are encoded with the platform default charset, unlike the header and fields,
        // which use UTF-8.
        bos.write("\n".getBytes());
      }
      bos.flush();
    } catch (IOException ex) { 
      // The error is logged at level 4 and not rethrown, so the caller cannot tell a partial file
      // from a complete one.
      Logger.log("IO Error in TableUtil.writeCSV for file: ".concat(filename),4);
    } finally {
      try {
        if (bos != null)
          bos.close();
        if (fos != null)
          fos.close();
      } catch (IOException ex) {
        
      }
    }
  }

  /**
   * just some tests....
   */
  public static void main(String[] args) {
    String s1 = "test Data - no quote";
    // Prints test"Data beside its escaped form test""Data.
    String s2 = "test\"Data";
    String s3 = "";
    System.out.println(s3 + "|  =>  |" + TableUtil.escapeQuote(s3));
    System.out.println(s1 + "|  =>  |" + TableUtil.escapeQuote(s1));
    System.out.println(s2 + "|  =>  |" + TableUtil.escapeQuote(s2));
  }

}
