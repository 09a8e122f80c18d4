/*
 * Loads each XML file named on the command line into a table built from the rows under
 * /DATA_DS/G_1. It groups those rows by product category and then by subcategory, and prints
 * AMOUNT_SOLD for every row. It also prints counts and sums per subcategory, per category and for
 * the whole table. A group path is a string array whose length picks the level: null means all
 * rows, one element a category, and two elements a category plus a subcategory. A helper can also
 * write a table as comma-separated text, and a nested class shows a callback that tells leaf
 * groups from outer ones.
 */
package oracle.xdo.common.xml.table;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Properties;

import oracle.xdo.XDOException;
import oracle.xdo.common.xml.flatten.Utils;

public class UseCase3
{
  /**
   * Writes the table to a file named from Utils.getBasename on the canonical input path plus
   * fileExt. It first writes a header of "Row" and every column name, then one line per row with
   * the row index and each value. Any exception is only printed to the console, so the caller gets
   * no signal that the write failed.
   */
  private static void print(File f, String fileExt, XTTable tbl)
  {
    // The platform separator ends the header and every row, so the output bytes differ between
    // operating systems.
    String CRLF = System.getProperty("line.separator");
    
    try 
      {
        File outFile = new File( Utils.getBasename(f.getCanonicalPath(), false) +  fileExt);
        
        PrintWriter pw = new PrintWriter(new BufferedOutputStream(new FileOutputStream(outFile), 32768));
        
        int len = tbl.getLength();
        XTColumn[] colInfos = tbl.getAllColumns();

        pw.append("Row");
        
        for (int col = 0; col < colInfos.length; col++)
          {
            String result = colInfos[col].getName();
            
            pw.append(",").append(result);
          }
        
        pw.append(CRLF);

        for (int row = 0; row < len; row++)
          {
            // The first field of each line is the zero-based row index, not data from the table.
            pw.append(String.valueOf(row));

            for (int col = 0; col < colInfos.length; col++)
              {
                String result = tbl.getValueAsString(colInfos[col], row);
         
                // String.valueOf turns a null value into the text "null" before cvsColumnValue
                // quotes it with double quotes.
                pw.append(",").append(Utils.cvsColumnValue(String.valueOf(result), '"'));
              }

            pw.append(CRLF);
          }
      
        pw.close();
      } 
    catch (Exception e)
      {
        e.printStackTrace();
      }    
  }
  
  /**
   * A navigation callback over a grouping: enterGroup does nothing, and leaveGroup acts on the
   * path of the group being left.
   */
  static class MyXTNavGrp
  {    
    XTGroups mGroupObj;
    XTConstants.Aggregation mAggregation = XTConstants.Aggregation.SUM;
    String mMeasure;
    
    public MyXTNavGrp (XTGroups group, XTConstants.Aggregation aggr, String measure)
    {
      mGroupObj = group;
      mAggregation = aggr;
    }
    
    public void enterGroup (String[] groups, int idx1)
    {      
    }

    public void leaveGroup (String[] groups, int idx1)
    {
      // A path as long as the number of groupings is a leaf, so idx1 is used as a row and one
      // QUANTITY_SOLD value is read. With two groupings, {"A","B"} reads a value, while {"A"} sums
      // QUANTITY_SOLD over category A.
      if (mGroupObj.getNoOfGroupings() == groups.length)
        {
          XTTable tbl = mGroupObj.getTable();
          
          XTColumn col = tbl.getColumnByName("QUANTITY_SOLD");

          tbl.getValueAsString(col, idx1);
        }
      else 
        {
          try 
            {
              // summarized "QUANTITY_SOLD" for "groups"
              Double val = (Double) mGroupObj.calculateAggregation(groups, "QUANTITY_SOLD", XTConstants.Aggregation.SUM, XTConstants.DTYPE.DOUBLE);
            } 
          catch (XDOException e)
            {
              e.printStackTrace();
            }
        }
    }
  }

  public static void main(String[] args)
  {
    Runtime runtime = Runtime.getRuntime();
    Properties props;

    // These options go to the table factory and set the locale, the string sort mode, the time
    // zone and space trimming used when the table is built.
    props = new Properties();

    props.setProperty("xdoxt-locale",         "en-US");
    props.setProperty("xdoxt-str-sort-opts",  "codepoint");

    props.setProperty("xdoxt-timezone",       "PST");
    props.setProperty("xdoxt-trim-spaces",    "true");

    // Each file is processed on its own, and a failure prints its stack trace before the next
    // argument is tried.
    for (int i = 0; i < args.length; i++)
      {
        XTTable table = null;
        String fname = args[i];
        File   file = new File(fname);

        try 
          {
            table = XTFactory.createTableFromXML(file, "/DATA_DS/G_1", props, new String[] {"PROD_CATEGORY", "PROD_SUBCATEGORY", "PROD_NAME", "COUNTRY_REGION", 
                                                                                            "CUST_STATE_PROVINCE", "CUST_CITY", "QUANTITY_SOLD", "AMOUNT_SOLD", 
                                                                                            "CALENDAR_YEAR", "TIME_ID"});          

            XTGroupByField[] groupByFields = new XTGroupByField[2];

            
            groupByFields[0] = XTFactory.createGroupByField("PROD_CATEGORY", "PROD_CATEGORY",
                                                            XTConstants.DTYPE.STRING,
                                                            XTConstants.SortOrder.ASCENDING);

            groupByFields[1] = XTFactory.createGroupByField("PROD_SUBCATEGORY", "PROD_SUBCATEGORY",
                                                            XTConstants.DTYPE.STRING,
                                                            XTConstants.SortOrder.ASCENDING);

            

            // The order of groupByFields sets the group levels: index 0 is the outer key, so categoryPath
            // holds a category and subCategoryPath holds a category and subcategory.
            XTGroups grp = table.createGroups(groupByFields, XTConstants.SubGrouping.IDENTICAL);

            XTColumn amountSold = grp.getTable().getColumnByName("AMOUNT_SOLD");            
            
            // A null path asks for the top-level keys, which are the distinct category values in
            // ascending order.
            String[] categories  = grp.getGroups(null);
            // Both path arrays are reused on every pass; their length alone selects the group
            // level.
            String[] categoryPath =  new String[1];
            String[] subCategoryPath =  new String[2];
            
            for (int cIdx = 0; cIdx < categories.length; cIdx++)
              {
                categoryPath[0] = categories[cIdx];

                String[] subCategories = grp.getGroups(categoryPath);

                for (int scIdx = 0; scIdx < subCategories.length; scIdx++)
                  {
                    subCategoryPath[0] = categories[cIdx];
                    subCategoryPath[1] = subCategories[scIdx];

                    // The returned indexes point into grp.getTable(), so values are read from that
                    // table rather than from the original one.
                    int[] rows = grp.getRowIndexes(subCategoryPath);

                    for (int rowIdx = 0; rowIdx < rows.length; rowIdx++)
                      {
                        String asStr = grp.getTable().getValueAsString(amountSold, rows[rowIdx]);

                        System.out.println("Cat: " + subCategoryPath[0] + ", subCat: " + subCategoryPath[1] +
                                           ", idx: " + rowIdx + ", Amount Sold: " + asStr);
                      }
                    
                    // The cast holds because DTYPE.DOUBLE is requested for the aggregation result.
                    Double sum = (Double) grp.calculateAggregation(subCategoryPath, "AMOUNT_SOLD", XTConstants.Aggregation.SUM, XTConstants.DTYPE.DOUBLE);
                    
                    int count = grp.getCount(subCategoryPath);

                    System.out.println("Cat: " + subCategoryPath[0] + ", subCat: " + subCategoryPath[1] +
                                       ", Count: " + count + ", sum(Amount Sold): " + String.valueOf(sum));
                  }

                Double sum = (Double) grp.calculateAggregation(categoryPath, "AMOUNT_SOLD", XTConstants.Aggregation.SUM, XTConstants.DTYPE.DOUBLE);

                int count = grp.getCount(categoryPath);
                    
                System.out.println("Cat: " + categoryPath[0] + ", Count: " +  count + ", sum(Amount Sold): " + String.valueOf(sum));
              }

            // A null path aggregates over every row, which gives the grand totals after the
            // per-category lines.
            Double sum = (Double) grp.calculateAggregation(null, "AMOUNT_SOLD", XTConstants.Aggregation.SUM, XTConstants.DTYPE.DOUBLE);
            
            int count = grp.getCount(null);

            System.out.println("ALL Count: " + count + ", ALL sum(Amount Sold): " + String.valueOf(sum));
          } 
        catch (Exception e)
          {
            e.printStackTrace();
          }        
      }
  }  
}
