/*
 * Runs a second timed, memory-reporting scenario for each XML file argument. It loads ten columns
 * from rows under /DATA_DS/G_1, builds one view sorted by product category and another filtered by
 * the expression PROD_CATEGORY != null, and writes each to a CSV file named after the input. Both
 * views come straight from the loaded table, not from each other. The load and view figures count
 * from the start of the file, while each TIMING line measures only the view creation just before
 * it. An exception on one file is printed, and the loop goes on to the next.
 */
package oracle.xdo.common.xml.table;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Properties;

import oracle.xdo.common.xml.flatten.Utils;

public class UseCase2 {
    /**
     * Writes a view as CSV to the input's canonical path run through getBasename, with fileExt
     * appended. The header is Row plus the column names, then each zero-based row index with its
     * values quoted using a double quote; a null value shows as the text null.
     */
    private static void print(File f, String fileExt, XTTable tbl) {
        // The platform line separator ends each line, whatever the variable name suggests.
        String CRLF = System.getProperty("line.separator");
        try {
            File outFile =
                new File(Utils.getBasename(f.getCanonicalPath(), false) + fileExt);
            PrintWriter pw =
                new PrintWriter(new BufferedOutputStream(new FileOutputStream(outFile),
                                                         32768));
            int len = tbl.getLength();
            XTColumn[] colInfos = tbl.getAllColumns();

            pw.append("Row");
            for (int col = 0; col < colInfos.length; col++) {
                String result = colInfos[col].getName();
                pw.append(",").append(result);
            }
            pw.append(CRLF);
            for (int row = 0; row < len; row++) {
                pw.append(String.valueOf(row));
                for (int col = 0; col < colInfos.length; col++) {
                    String result = tbl.getValueAsString(colInfos[col], row);
                    pw.append(",").append(Utils.cvsColumnValue(String.valueOf(result),
                                                               '"'));
                }
                pw.append(CRLF);
            }
            pw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) {

        Runtime rt = Runtime.getRuntime();
        // Passed to the table load below to fix locale, string sort option, time zone and space
        // trimming.
        Properties props = new Properties();
        props.setProperty("xdoxt-locale", "en-US");
        props.setProperty("xdoxt-str-sort-opts", "codepoint");
        props.setProperty("xdoxt-timezone", "PST");
        props.setProperty("xdoxt-trim-spaces", "true");


        for (int i = 0; i < args.length; i++) {
            // Reset per file, so the load and view figures include all earlier work on this file.
            long t1 = System.currentTimeMillis();
            XTTable table = null;
            String fname = args[i];
            File file = new File(fname);

            // One sort field, so rows are ordered by category alone.
            XTSortField[] sitens =
                new XTSortField[1];

            try {

                // Both views below refer to PROD_CATEGORY, so it must stay among these loaded
                // columns.
                table =
                        XTFactory.createTableFromXML(file, "/DATA_DS/G_1", props,
                                                     new String[] {
                                                     "PROD_CATEGORY",
                                                     "PROD_SUBCATEGORY",
                                                     "PROD_NAME",
                                                     "COUNTRY_REGION",
                                                     "CUST_STATE_PROVINCE",
                                                     "CUST_CITY",
                                                     "QUANTITY_SOLD",
                                                     "AMOUNT_SOLD",
                                                     "CALENDAR_YEAR", "TIME_ID" });

                // Requesting a collection and yielding first lets the used figure count less
                // garbage. Dividing by 1048576 truncates to whole megabytes, e.g. 5,000,000 bytes
                // prints 4MB, and used is total minus free.
                rt.gc();
                Thread.yield();
                System.out.println("Memory: max=" + rt.maxMemory() / 1048576 +
                                   "MB, total=" + rt.totalMemory() / 1048576 +
                                   "MB, free=" + rt.freeMemory() / 1048576 +
                                   "MB, used=" +
                                   (rt.totalMemory() - rt.freeMemory()) /
                                   1048576 + "MB.");
                System.out.println("Table: Load '" + fname + "' in " +
                                   String.valueOf((System.currentTimeMillis() -
                                                   t1) / 1000.0) + "Secs");

                // t2 times only the view creation, while t1 keeps running; e.g. 1500 ms spent here
                // prints 1.5.
                long t2 = System.currentTimeMillis();
                sitens[0] =
                        XTFactory.createSortField("PROD_CATEGORY", XTConstants.DTYPE.STRING,
                                                  XTConstants.SortOrder.ASCENDING);

                XTView view1 = table.createViewSortBy(sitens);
                System.out.println("--- TIMING: Create view1 with sort in " +
                                   String.valueOf((System.currentTimeMillis() -
                                                   t2) / 1000.0) + "Secs");


                rt.gc();
                Thread.yield();
                System.out.println("Memory: max=" + rt.maxMemory() / 1048576 +
                                   "MB, total=" + rt.totalMemory() / 1048576 +
                                   "MB, free=" + rt.freeMemory() / 1048576 +
                                   "MB, used=" +
                                   (rt.totalMemory() - rt.freeMemory()) /
                                   1048576 + "MB.");
                System.out.println("View1: SORT '" + fname + "' in " +
                                   String.valueOf((System.currentTimeMillis() -
                                                   t1) / 1000.0) + "Secs");

                // Written before view2 exists, so this write time appears in the View2 figure but
                // not in view2's TIMING line.
                print(file, "_v1.csv", view1);


                rt.gc();
                Thread.yield();
                // Restarted so the TIMING line for view2 leaves out the CSV write above.
                t2 = System.currentTimeMillis();
                // Built from the table, not from view1, so view1's sort plays no part in this
                // view.
                XTView view2 =
                    table.createViewWithFilter("PROD_CATEGORY != null");
                System.out.println("--- TIMING: Create view2 with filter in " +
                                   String.valueOf((System.currentTimeMillis() -
                                                   t2) / 1000.0) + "Secs");

                rt.gc();
                Thread.yield();
                System.out.println("Memory: max=" + rt.maxMemory() / 1048576 +
                                   "MB, total=" + rt.totalMemory() / 1048576 +
                                   "MB, free=" + rt.freeMemory() / 1048576 +
                                   "MB, used=" +
                                   (rt.totalMemory() - rt.freeMemory()) /
                                   1048576 + "MB.");
                System.out.println("View2: Filter '" + fname + "' in " +
                                   String.valueOf((System.currentTimeMillis() -
                                                   t1) / 1000.0) + "Secs");

                // Uses the _v2.csv suffix so it does not overwrite the file written for view1.
                print(file, "_v2.csv", view2);

                rt.gc();
                Thread.yield();
                System.out.println("Memory: max=" + rt.maxMemory() / 1048576 +
                                   "MB, total=" + rt.totalMemory() / 1048576 +
                                   "MB, free=" + rt.freeMemory() / 1048576 +
                                   "MB, used=" +
                                   (rt.totalMemory() - rt.freeMemory()) /
                                   1048576 + "MB.");
                System.out.println();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
