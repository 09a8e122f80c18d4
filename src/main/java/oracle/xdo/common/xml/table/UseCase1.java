/*
 * Runs a timed, memory-reporting scenario for each XML file named on the command line. It loads
 * five selected columns from rows under /DATA_DS/G_1 into a table and derives a filtered view with
 * formula columns. A sorted view of that view then gets formatted and running-total columns, and
 * each view is written to a CSV file named after the input. Elapsed times printed for a file all
 * count from that file's start, so they grow through the run. A failure on one file prints its
 * stack trace, and the loop moves on to the next file.
 */
package oracle.xdo.common.xml.table;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Properties;

import oracle.xdo.common.xml.flatten.Utils;

public class UseCase1 {
    /**
     * Writes any table or view as CSV: a header of Row plus every column name, then one line per
     * row with its zero-based index and each value passed through cvsColumnValue with a double
     * quote. The output path is the input's canonical path run through getBasename, with fileExt
     * appended. Errors are printed rather than thrown, so main carries on.
     */
    private static void print(File f, String fileExt, XTTable tbl) {
        // Lines end with the platform line separator, so the output differs between operating
        // systems.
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
                    // String.valueOf turns a null cell value into the text null before quoting.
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
        // The same settings go into every table load below, giving locale, string sort option,
        // time zone and space trimming.
        Properties props = new Properties();
        props.setProperty("xdoxt-locale", "en-US");
        props.setProperty("xdoxt-str-sort-opts", "codepoint");
        props.setProperty("xdoxt-timezone", "PST");
        props.setProperty("xdoxt-trim-spaces", "true");


        for (int i = 0; i < args.length; i++) {
            // Reset for each file, so every elapsed time printed later covers all the work done on
            // this file so far.
            long t1 = System.currentTimeMillis();
            XTTable table = null;
            String fname = args[i];
            File file = new File(fname);
            XTSortField[] sitens =
                new XTSortField[2];

            try {


                // The formulas and sort fields below refer to these column names, so renaming a
                // column here means changing them too.
                table =
                        XTFactory.createTableFromXML(file, "/DATA_DS/G_1", props,
                                                     new String[] { "CALENDAR_YEAR",
                                                                    "AMOUNT_SOLD",
                                                                    "CUST_FIRST_NAME",
                                                                    "TIME_ID",
                                                                    "COUNTRY_NAME" });
                // A collection request and a yield come before each reading so the used figure
                // counts less garbage, though System.gc is only a hint. Dividing by 1048576 gives
                // whole megabytes with truncation, e.g. 3,500,000 bytes prints as 3MB, and used is
                // total minus free.
                rt.gc();
                Thread.yield();
                System.out.println("Memory: max=" + rt.maxMemory() / 1048576 +
                                   "MB, total=" + rt.totalMemory() / 1048576 +
                                   "MB, free=" + rt.freeMemory() / 1048576 +
                                   "MB, used=" +
                                   (rt.totalMemory() - rt.freeMemory()) /
                                   1048576 + "MB.");
                // Milliseconds divided by 1000.0 give fractional seconds, e.g. 2345 ms prints
                // 2.345.
                System.out.println("Table: Load '" + fname + "' in " +
                                   String.valueOf((System.currentTimeMillis() -
                                                   t1) / 1000.0) + "Secs");


                // Keeps rows whose doubled AMOUNT_SOLD exceeds 1000, that is amounts above 500:
                // 600 gives 1200 and stays, 400 gives 800 and is dropped.
                XTView view1 =
                    table.createViewWithFilter("AMOUNT_SOLD * 2.0 > 1000.0");
                view1.createFormulaColumn("Test1", "AMOUNT_SOLD * 2.0",
                                          XTConstants.DTYPE.DOUBLE);
                // Test2 reads Test1, so Test1 must be created before it.
                view1.createFormulaColumn("Test2", "Test1 > 1000.0",
                                          XTConstants.DTYPE.BOOLEAN);
                view1.createFormulaColumn("Test3", "date(TIME_ID)",
                                          XTConstants.DTYPE.DATE);
                rt.gc();
                Thread.yield();
                System.out.println("Memory: max=" + rt.maxMemory() / 1048576 +
                                   "MB, total=" + rt.totalMemory() / 1048576 +
                                   "MB, free=" + rt.freeMemory() / 1048576 +
                                   "MB, used=" +
                                   (rt.totalMemory() - rt.freeMemory()) /
                                   1048576 + "MB.");
                System.out.println("View1: Filter '" + fname + "' in " +
                                   String.valueOf((System.currentTimeMillis() -
                                                   t1) / 1000.0) + "Secs");
                print(file, "_v1.csv", view1);
                // The count is requested as LONG, which is why the result is cast to Long.
                Long v1count =
                    (Long)view1.calculateAggregation("AMOUNT_SOLD", XTConstants.Aggregation.COUNT,
                                                     XTConstants.DTYPE.LONG);
                System.out.println("v1count is " + String.valueOf(v1count));

                // The first key is country name, a space and calendar year, so 'France 2000' sorts
                // before 'France 2001'. The second field ranks rows that share that key by tripled
                // amount.
                sitens[0] =
                        XTFactory.createSortField("concat(COUNTRY_NAME, ' ',CALENDAR_YEAR)",
                                                  XTConstants.DTYPE.STRING,
                                                  XTConstants.SortOrder.ASCENDING);
                sitens[1] =
                        XTFactory.createSortField("AMOUNT_SOLD * 3.0", XTConstants.DTYPE.DOUBLE,
                                                  XTConstants.SortOrder.ASCENDING);

                // Built from view1, so only filtered rows are sorted. Test4 and Test5 read Test3
                // and Test1, which exist only on view1.
                XTView view2 = view1.createViewSortBy(sitens);
                view2.createFormulaColumn("Test4", "format_date(Test3, 'MEDIUM_TIME')",
                                          XTConstants.DTYPE.STRING);
                view2.createFormulaColumn("Test5", "format_number(Test1, '9G990D00')",
                                          XTConstants.DTYPE.STRING);
                // Added on the sorted view2 rather than on view1, with Test1 as its source column.
                view2.createRunningTotalColumn("RT-Test1", "Test1",
                                               XTConstants.DTYPE.DOUBLE);


                rt.gc();
                Thread.yield();
                rt.gc();
                Thread.yield();
                System.out.println("Memory: max=" + rt.maxMemory() / 1048576 +
                                   "MB, total=" + rt.totalMemory() / 1048576 +
                                   "MB, free=" + rt.freeMemory() / 1048576 +
                                   "MB, used=" +
                                   (rt.totalMemory() - rt.freeMemory()) /
                                   1048576 + "MB.");
                System.out.println("View2: Sort '" + fname + "' in " +
                                   String.valueOf((System.currentTimeMillis() -
                                                   t1) / 1000.0) + "Secs");

                print(file, "_v2.csv", view2);

                rt.gc();
                Thread.yield();
                rt.gc();
                Thread.yield();
                System.out.println("Memory: max=" + rt.maxMemory() / 1048576 +
                                   "MB, total=" + rt.totalMemory() / 1048576 +
                                   "MB, free=" + rt.freeMemory() / 1048576 +
                                   "MB, used=" +
                                   (rt.totalMemory() - rt.freeMemory()) /
                                   1048576 + "MB.");
                System.out.println("View2: saved '" + fname + "' in " +
                                   String.valueOf((System.currentTimeMillis() -
                                                   t1) / 1000.0) + "Secs");

                // The difference from t1 is the total time spent on this file, including both CSV
                // writes.
                long t2 = System.currentTimeMillis();
                System.out.println("XTView: All Complete '" + fname + "' in " +
                                   String.valueOf((t2 - t1) / 1000.0) + "Secs");

                rt.gc();
                Thread.yield();
                // Unlike v1count, no column is named for this count.
                Long v2count =
                    (Long)view2.calculateAggregation(null, XTConstants.Aggregation.COUNT,
                                                     XTConstants.DTYPE.LONG);
                System.out.println("v2count is " + String.valueOf(v2count));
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
