/*
 * Writes a ReadView to a CSV file. It writes a header line of column names, then one line per row.
 * Every field is wrapped in double quotes with inner quotes doubled and separated by commas, and
 * lines end in "\n". An IOException is logged instead of thrown, and the streams are closed in
 * finally. main prints sample quote escapes.
 */
package oracle.xdo.template.mobile.dms.dataset;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import oracle.xdo.common.log.Logger;

public class TableUtil
{
    public TableUtil()
    {
        super();
    }

    public static String escapeQuote(String s)
    {
        // Doubles each quote, e.g. test"Data becomes test""Data, as CSV quoting requires.
        return s.replace("\"", "\"\"");
    }

    public static void writeCSV(ReadView t, String filename)
    {
        FileOutputStream fos=null;
        BufferedOutputStream bos=null;
        int columnNo = t.getColumnCount();
    
        try
        {
          fos = new FileOutputStream(filename);
          bos = new BufferedOutputStream(fos);
      
          for (int col=0; col < columnNo; col++)
          {
            // The last column gets no delimiter, so lines carry no trailing comma.
            String delimiter = col != columnNo-1 ? "," : ""; 
            String s ="\"".concat(escapeQuote(t.getColumnName(col))).concat("\"").concat(delimiter);
            bos.write(s.getBytes(Charset.forName("UTF-8")));
          }
          String newLine = "\n";
          bos.write(newLine.getBytes(Charset.forName("UTF-8")));
    
          int rows       = t.getRowCount();
      
          for (int row=0; row < rows; row++)
          {
              for (int col=0; col < columnNo; col++)
              {
                String delimiter = col != columnNo-1 ? "," : ""; 
                String value      = t.getString(row, col);
                if (value == null)
                  value = "";
                String s ="\"".concat(escapeQuote(value)).concat("\"").concat(delimiter);
                bos.write(s.getBytes(Charset.forName("UTF-8")));
              }
              newLine = "\n";
              bos.write(newLine.getBytes());        
          }
          bos.flush();
        } catch (IOException ex){
           // On failure the file may be left partly written; the caller is not told.
           Logger.log("IO Error in TableUtil.writeCSV for file: ".concat(filename),4);
        }
        finally{
           try{
             // The buffered stream is closed first so pending bytes are flushed; errors on close
             // are ignored.
             if(bos!=null)
               bos.close();
             if(fos!=null)
               fos.close();
          }catch(IOException ex){
          }
        }
    }

    public static void main(String[] args)
    {
        // Covers an empty string, a string with no quote and one with a quote, each printed before
        // and after escaping.
        String s1 = "test Data - no quote";
        String s2 = "test\"Data";
        String s3 = "";
        System.out.println(s3 + "|  =>  " + "|" + escapeQuote(s3));
        System.out.println(s1 + "|  =>  " + "|" + escapeQuote(s1));
        System.out.println(s2 + "|  =>  " + "|" + escapeQuote(s2));
    }
}
