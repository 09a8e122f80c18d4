/*
 * Serves as a benchmark and smoke-test driver for the dataset engine. Each scenario reads a
 * business view definition from XML, or derives one from the data with the STAX reader. It then
 * loads an XML data file into a DataSet through the SAX reader, often round-trips that through the
 * binary or Java serialization form, and writes tables, views, groupings or pivots out as CSV or
 * plain text. The timed helpers wrap one operation in repeated collection requests and heap
 * readings, then print elapsed milliseconds and rounded kilobytes. Every file path is the static
 * directory plus a file name. main runs the scenarios in a fixed order, so the debug flag and
 * default locale changed by one run carry into the runs after it.
 */
package oracle.xdo.template.online.dms.dataset;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.stream.XMLStreamException;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.online.dms.common.IData;

/**
 * CLASS TESTIT:
 * Entry point for debugging
 */
public class TestIt {
  // directory where test files will be put
  private static String dir = "/scratch/testuser/test/";
  /**
   * Read only by the if (debug) checks in the testRun methods, which then print business view and
   * dataset diagnostics. main clears it, but testRun8 sets it to true, and it stays true for every
   * run after that in the same process.
   */
  private static boolean debug = false;

  /**
   * Write a string into a file
   *
   * @param s
   * @param output
   */
  public static void writeString(String s, String output) {
    // Opening a PrintWriter on a file name creates or truncates that file. If it cannot be opened,
    // for example because the directory is missing, the FileNotFoundException is caught as an
    // IOException, its stack trace is printed and nothing is written.
    PrintWriter out = null;
    try {
      out = new PrintWriter(output);
      out.write(s);
    } catch (IOException ex) {
      ex.printStackTrace();
    } finally {
      // out is still null when the constructor failed, so it is checked before closing; closing
      // also flushes the written text to the file.
      if (out != null)
        out.close();
    }

  }

  /**
   * Simple Binary Serialization of the DataSet
   *
   * @param ds
   * @param output
   */
  public static void writeDataSet(DataSet ds, String output) {
    // Writes ds as one object with Java serialization, so the DataSet object and everything it
    // references must be serializable. A NotSerializableException is an IOException too, so it
    // ends in the same catch, which prints nothing.
    FileOutputStream fos = null;
    ObjectOutputStream out = null;
    try {
      fos = new FileOutputStream(output);
      out = new ObjectOutputStream(fos);
      out.writeObject(ds);
    } catch (IOException ex) {
    } finally {
      // The object stream is handed over before the file stream because closing an
      // ObjectOutputStream flushes its buffered data into the stream beneath it.
      FileUtil.safeCloseOutputStream(out);
      FileUtil.safeCloseOutputStream(fos);
    }

  }

  /**
   * Simple Binary Deserialization of the DataSet
   *
   * @param output
   * @return
   */
  public static DataSetImpl readDataSet(String output) {
    // Reads back a single object written by writeDataSet and casts it to DataSetImpl. A file
    // holding another type fails the cast with a ClassCastException, which is not caught here. On
    // an IOException or ClassNotFoundException the stack trace is printed and the method returns
    // null.
    DataSetImpl ds = null;
    FileInputStream fis = null;
    ObjectInputStream in = null;
    try {
      fis = new FileInputStream(output);
      in = new ObjectInputStream(fis);
      ds = (DataSetImpl) in.readObject();
      in.close();
    } catch (IOException ex) {
      ex.printStackTrace();
    } catch (ClassNotFoundException ex) {
      ex.printStackTrace();
    } finally {
      FileUtil.safeCloseInputStream(in);
      FileUtil.safeCloseInputStream(fis);
    }
    return ds;
  }

  /**
   * Times one pass of XMLReaderSTAX.parse over the input. No DataSet is built and nothing from the
   * reader is kept, so this measures the bare cost of streaming the file. A parse failure is
   * printed, and the timing lines still follow.
   */
  private static void testParseSTAX(String input) {
    System.out.println("* Start Empty STAX Parsing");
    // runFinalization, six gc calls and a yield ask the JVM to clear older garbage before the heap
    // is read. The later difference then reflects the parse rather than earlier work. These calls
    // are only requests, and the JVM may ignore them.
    System.runFinalization();
    System.gc();
    System.gc();
    System.gc();
    System.gc();
    System.gc();
    System.gc();
    Thread.yield();
    // The start time is taken after the collection requests, so their cost stays out of the
    // elapsed figure.
    long st1 = System.currentTimeMillis();
    // Used heap is total memory minus free memory. Subtracting two such readings gives the growth
    // charged to the work in between. The result can be negative if the collector reclaimed more
    // than the work allocated.
    long mem1 =
        Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    XMLReaderSTAX r = new XMLReaderSTAX();
    try {
      r.parse(input);
    } catch (XMLStreamException ex) {
      System.out.println(ex);
    } catch (IOException ex) {
      System.out.println("IOException while parsing " + input);
    }
    // The end time is taken before the second round of collection, so only the parse itself is
    // timed.
    long st2 = System.currentTimeMillis();
    System.runFinalization();
    System.gc();
    System.gc();
    System.gc();
    System.gc();
    System.gc();
    System.gc();
    Thread.yield();
    long mem2 =
        Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();

    System.out.println("    STAX parsing done - elapsed: " + (st2 - st1) +
                       "ms");
    // Adding 512 before the integer division rounds a positive byte count to the nearest kilobyte.
    // For example, 1535 bytes gives 2047 / 1024 = 1 kb, and 1536 bytes gives 2048 / 1024 = 2 kb.
    System.out.println("                        memory: " +
                       ((mem2 - mem1) + 512) / 1024 + "kb");
  }

  /**
   * Makes the same measurement as testParseSTAX, but uses XMLReaderSAX.parseEmpty. It takes the
   * heap reading before the start time, and it prints any exception other than an IOException
   * through its toString.
   */
  private static void testParseSAX(String input) {
    System.out.println("* Start Empty SAX Parsing");
    System.runFinalization();
    System.gc();
    System.gc();
    System.gc();
    System.gc();
    System.gc();
    System.gc();
    Thread.yield();
    long mem1 =
        Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    long st1 = System.currentTimeMillis();
    XMLReaderSAX r = new XMLReaderSAX();
    try {
      r.parseEmpty(input);
    } catch (IOException ex) {
      System.out.println("IOException while parsing " + input);
    } catch (Exception ex) {
      System.out.println(ex);
    }
    long st2 = System.currentTimeMillis();

    System.runFinalization();
    System.gc();
    System.gc();
    System.gc();
    System.gc();
    System.gc();
    System.gc();
    Thread.yield();
    long mem2 =
        Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();

    System.out.println("    SAX parsing done - elapsed: " + (st2 - st1) +
                       "ms");
    System.out.println("                        memory: " +
                       ((mem2 - mem1) + 512) / 1024 + "kb");
  }

  /**
   * Generate a business view from the input file
   *
   * @param input
   * @return
   */
  private static BusinessView testAnalyse(String input) {
    // Runs XMLReaderSTAX.analyse over the data file to derive a BusinessView from its structure.
    // It prints the view, the time and the heap growth, then returns the view so testRun15 can
    // load the data with it. On a parse exception the message is printed and analysis stays null.
    System.out.println("* Start Data Analysis");
    System.runFinalization();
    System.gc();
    System.gc();
    System.gc();
    System.gc();
    System.gc();
    System.gc();
    Thread.yield();
    long mem1 =
        Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    long st1 = System.currentTimeMillis();
    BusinessView analysis = null;
    XMLReaderSTAX r = new XMLReaderSTAX();
    try {
      analysis = r.analyse(input);
    } catch (XMLStreamException ex) {
      System.out.println(ex);
    } catch (IOException ex) {
      System.out.println("IOException while parsing " + input);
    }
    long st2 = System.currentTimeMillis();
    System.runFinalization();
    System.gc();
    System.gc();
    System.gc();
    System.gc();
    System.gc();
    System.gc();
    Thread.yield();
    long mem2 =
        Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    // The view is printed only after the second heap reading, so the printing is neither timed nor
    // counted in the memory figure.
    analysis.print();
    System.out.println("    Analysis done - elapsed: " + (st2 - st1) +
                       "ms");
    System.out.println("    Analysis done - memory: " +
                       ((mem2 - mem1) + 512) / 1024 + "kb");
    return analysis;
  }

  /**
   * Open business view definition stored in an xml file
   *
   * @param filename
   * @return
   */
  private static BusinessView readAnalysis(String filename) {
    // The BusinessView is created before the file is opened. A missing file or a parse error is
    // therefore printed, and the method returns an empty or partly filled view rather than null.
    // Callers go on to load data with whatever view comes back.
    System.out.println("* Start Read Business View");
    BusinessView analysis = null;
    InputStream in = null;
    try {
      analysis = new BusinessView();
      in = new FileInputStream(filename);
      analysis.read(in);
    } catch (XMLStreamException ex) {
      System.out.println(ex);
    } catch (IOException ex) {
      System.out.println("IOException while parsing " + filename);
    } finally {
      // Runs on both success and failure; in is still null when the FileInputStream constructor
      // threw.
      FileUtil.safeCloseInputStream(in);
    }
    return analysis;
  }

  /**
   * Parse xml stream into the specified table
   *
   * @param input
   * @param analysis
   * @param t
   */
  private static void testRead(String input, BusinessView analysis, Table t) {
    // Gives readTable the business view and a table, times it, and prints diagnostics for the
    // table afterwards.
    System.out.println("* Start Reading Table");
    System.runFinalization();
    System.gc();
    System.gc();
    System.gc();
    System.gc();
    System.gc();
    System.gc();
    Thread.yield();
    long mem1 =
        Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    long st1 = System.currentTimeMillis();

    XMLReaderSTAX r = new XMLReaderSTAX();
    try {
      // The table returned by readTable replaces the local t. The diagnostics at the end describe
      // that table, or the one passed in if the reader threw.
      t = r.readTable(input, analysis, t);
    } catch (XMLStreamException ex) {
      System.out.println(ex);
    } catch (IOException ex) {
      System.out.println("IOException while parsing " + input);
    }

    long st2 = System.currentTimeMillis();
    System.runFinalization();
    System.gc();
    System.gc();
    System.gc();
    System.gc();
    System.gc();
    System.gc();
    Thread.yield();
    long mem2 =
        Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    System.out.println("    Read Table done - elapsed: " + (st2 - st1) +
                       "ms");
    System.out.println("    Read Table done - memory: " +
                       ((mem2 - mem1) + 512) / 1024 + "kb");
    t.printDiagnostics();
  }

  /**
   * Load the dataset from the specified xml stream
   *
   * @param input
   * @param analysis
   * @return
   */
  public static DataSet testReadDataSet(String input,
                                        BusinessView analysis) {
    // Serves as the load step shared by every testRun. XMLReaderSAX.readDataSet turns the XML file
    // into a DataSet shaped by the business view. Any failure is printed and null is returned, and
    // the caller then uses that null.
    System.out.println("* Start Reading Data Set");
    System.runFinalization();
    // Here each gc request is followed by a yield, unlike the other timed helpers, so other
    // threads get a turn between requests.
    Thread.yield();
    System.gc();
    Thread.yield();
    System.gc();
    Thread.yield();
    System.gc();
    Thread.yield();
    long mem1 =
        Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    long st1 = System.currentTimeMillis();
    DataSet ds = null;

    XMLReaderSAX r = new XMLReaderSAX();
    try {
      ds = r.readDataSet(input, analysis);
    } catch (IOException ex) {
      System.out.println("IOException while parsing " + input);
    } catch (Exception ex) {
      System.out.println(ex);
    }
    // The end time is taken right after the read, before the collection requests and the sleep
    // that follow.
    long st2 = System.currentTimeMillis();
    System.runFinalization();
    Thread.yield();
    System.gc();
    Thread.yield();
    System.gc();
    Thread.yield();
    System.gc();
    Thread.yield();
    System.gc();
    Thread.yield();

    try {
      // The one-second pause leaves time for collection to finish before the second heap reading.
      // An interrupt only shortens the pause.
      Thread.sleep(1000);
    } catch (Exception e) {
      // ignore
    }
    long mem2 =
        Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    // This elapsed value is printed without a unit; it is in milliseconds, like the others.
    System.out.println("    Read DataSet done - elapsed: " + (st2 - st1));
    System.out.println("    Read DataSet done - memory: " +
                       ((mem2 - mem1) + 512) / 1024 + "kb");
    return ds;
  }

  /**
   * Times writeDataSet and then readDataSet on the same file, and returns the deserialized copy.
   * The copy is null when the read failed, or when the write failed and left no readable file.
   */
  private static DataSetImpl testDataSetSerialization(String output, DataSet ds) {
    System.out.println("*** Starting Searialize Data Set");
    long st1 = System.currentTimeMillis();
    writeDataSet(ds, output);
    long st2 = System.currentTimeMillis();
    System.out.println("Write Table done - elapsed: " + (st2 - st1) +
                       "ms");
    st1 = System.currentTimeMillis();
    DataSetImpl ds2 = readDataSet(output);
    st2 = System.currentTimeMillis();
    System.out.println("Read Table done - elapsed: " + (st2 - st1) +
                       "ms");
    return ds2;
  }

  /**
   * Writes the whole DataSet as XML with XMLWriterSTAX to out.xml under the shared directory, and
   * prints the time. Write errors are printed as stack traces, and the timing line still follows.
   */
  private static void testWriteXML(String output, DataSet ds) {
    System.out.println("*** Starting Writing XML");
    long st1 = System.currentTimeMillis();
    try {
      XMLWriterSTAX writer = new XMLWriterSTAX();
      writer.writeDataSet(ds, dir + "out.xml");
    } catch (IOException e) {
      e.printStackTrace();  
    } catch (XMLStreamException e) {
      e.printStackTrace();
    }

    long st2 = System.currentTimeMillis();
    System.out.println("Write XML done - elapsed: " + (st2 - st1) +
                       "ms");

  }

  /**
   * Write the dataset in binary format
   *
   * @param output
   * @param ds
   * @return
   */
  private static DataSet testBinDataSetRW(String output, DataSet ds) {
    DataSet ds2 = null;
    System.out.println("Starting Writing Binary Data Set");
    OutputStream fos = null;
    InputStream fis = null;
    try {
      System.out.println("*** Writing Binary");
      long st1 = System.currentTimeMillis();
      fos = new FileOutputStream(output);

      ds.write(fos);
      // The file is closed before the clock stops, so flushing counts as write time. It must also
      // be closed before the same path is opened for reading, so all the bytes are in the file.
      fos.close();
      long st2 = System.currentTimeMillis();
      System.out.println("Write Table done - elapsed: " + (st2 - st1) +
                         "ms");

      System.out.println("*** Reading Binary");
      st1 = System.currentTimeMillis();
      // read fills a freshly built, empty DataSetImpl. The copy therefore shares nothing with ds,
      // and later CSV output from it shows what survived the round trip.
      ds2 = new DataSetImpl();
      fis = new FileInputStream(output);
      ds2.read(fis);
      fis.close();
      st2 = System.currentTimeMillis();
      System.out.println("Read Table done - elapsed: " + (st2 - st1) +
                         "ms");
    } catch (IOException ex) {
      ex.printStackTrace();
    } finally {
      // On the normal path both streams are already closed. After a failure either one may still
      // be null, depending on where the exception came from.
      FileUtil.safeCloseOutputStream(fos);
      FileUtil.safeCloseInputStream(fis);
    }
    return ds2;
  }

  /**
   * Test of the pivot table
   *
   * @param v
   * @return
   */
  private static StringBuilder testPivot(View v) {
    // The indexes refer to the view's columns in addColumn order. In testRun1, columns 0, 1 and 2
    // are COUNTRY_NAME, PROD_CATEGORY and AMOUNT_SOLD, passed as the rows, columns and measures
    // arrays. The text from TableUtil.pivot is printed and returned so it can also be saved to a
    // file.
    System.out.println("Test Pivot");
    long st1 = System.currentTimeMillis();
    int[] rows =
      { 0 };
    int[] columns =
      { 1 };
    int[] measures =
      { 2 };
    StringBuilder s = TableUtil.pivot(v, rows, columns, measures);

    long st2 = System.currentTimeMillis();
    System.out.println("   Pivoting Table done - elapsed: " +
                       (st2 - st1) + "ms");
    System.out.println(s.toString());
    return s;
  }

  /**
   * Passes the same three column indexes as testPivot, but to TableUtil.listHash3, and prints and
   * returns the resulting text.
   */
  private static StringBuilder testList(View v) {
    System.out.println("Test List");
    long st1 = System.currentTimeMillis();
    int[] rows =
      { 0 };
    int[] columns =
      { 1
      };
    int[] measures =
      { 2 }
      ;
    StringBuilder s = TableUtil.listHash3(v, rows, columns, measures);

    long st2 = System.currentTimeMillis();
    System.out.println("   List done - elapsed: " +
                       (st2 - st1) + "ms");
    System.out.println(s.toString());
    return s;
  }

  /**
   * Copies every cell of t into a new table built from t's schema, and prints the time taken. For
   * each cell it picks the getter and setter pair that matches the column's type.
   */
  public static void testCopyTable(Table t) {
    long mem1 =
        Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    long st1 = System.currentTimeMillis();
    // The schema is copied and committed before the first addRow, so rows are added to a table
    // with a fixed column layout.
    Table tnew = t.copySchema();
    tnew.commitSchema();
    int rowNum = t.getRowCount();
    int colNum = t.getColumnCount();
    for (int r = 0; r < rowNum; r++) {
      // The new row's index comes from addRow and is used for writing, while r indexes the source
      // row.
      int row = tnew.addRow();
      for (int c = 0; c < colNum; c++) {
        IData.TYPE type = t.getType(c);
        switch (type) {
        // STRING and DATE columns both go through the string accessors, so dates are copied in
        // their string form.
        case STRING:
        case DATE:
          tnew.setString(row, c, t.getString(r, c));
          break;
        case DOUBLE:
          tnew.setDoubleValue(row, c, t.getDoubleValue(r, c));
          break;
        case INTEGER:
          tnew.setIntValue(row, c, t.getIntValue(r, c));
          break;
        // KEY columns are copied as plain ints, exactly like INTEGER.
        case KEY:
          tnew.setIntValue(row, c, t.getIntValue(r, c));
          break;
        // Any other type prints an error and leaves that cell as addRow left it, then the copy
        // carries on with the next column.
        default:
          System.out.println("ERROR: Unknown data type testCopyTable");
          break;

        }
      }
    }
    long st2 = System.currentTimeMillis();
    System.out.println("    Copy Data done - elapsed: " + (st2 - st1) +
                       "ms");
  }

  /**
   * Times getDate over every row of the TIME_ID column. Only the last row's date is kept and
   * printed; it is null if the view has no rows.
   */
  private static void testDate(ReadView v) {
    System.out.println("Test Date");
    long st1 = System.currentTimeMillis();
    int rowNum = v.getRowCount();
    int column = v.getColumn("TIME_ID");
    Date d = null;
    for (int row = 0; row < rowNum; row++) {
      d = v.getDate(row, column);
    }

    long st2 = System.currentTimeMillis();
    System.out.println("    Get Date done - elapsed: " + (st2 - st1) +
                       "ms");
    System.out.println(d);
  }

  /**
   * Times two ways of turning 200000 doubles into text: Double.toString and DecimalFormat. The
   * formatted strings are discarded. d starts at 1.0 and grows by 0.1 each step, ending near
   * 20001.0. The pattern "#0.########" keeps at least one integer digit and at most eight fraction
   * digits.
   */
  private static void testFormatting() {
    NumberFormat formatter = new DecimalFormat("#0.########");
    double d = 1.0;
    System.out.println("Format1");
    long st1 = System.currentTimeMillis();
    for (int i = 0; i < 200000; i++) {
      d += 0.1;
      Double.toString(d);
    }
    long st2 = System.currentTimeMillis();
    System.out.println("    Format done - elapsed: " + (st2 - st1) +
                       "ms");
    // d is reset so the second loop formats the same sequence of values as the first, keeping the
    // two timings comparable.
    d = 1.0;
    System.out.println("Format2");
    st1 = System.currentTimeMillis();
    for (int i = 0; i < 200000; i++) {
      d += 0.1;
      formatter.format(d);
    }
    st2 = System.currentTimeMillis();
    System.out.println("    Format done - elapsed: " + (st2 - st1) +
                       "ms");
  }

  /**
   * Sums the named column ten times over and times all ten passes. num is reset at the start of
   * each pass, so the printed total is a single pass. For example, rows 1.5, 2.0 and 0.5 print a
   * total of 4.0.
   */
  private static void testDouble(View v, String columnName) {
    System.out.print("Test Double View ");
    int rowNum = v.getRowCount();
    int column = v.getColumn(columnName);
    System.out.println("rows: " + rowNum);

    long st1 = System.currentTimeMillis();
    double num = 0.0;
    for (int i = 0; i < 10; i++) {
      num = 0.0;
      for (int row = 0; row < rowNum; row++) {
        num += v.getDoubleValue(row, column);
      }
    }

    long st2 = System.currentTimeMillis();
    System.out.println("    Total: " + num);
    System.out.println("    Get Double summation done - elapsed: " +
                       (st2 - st1) + "ms");
  }

  private static void testSort(ViewSubset v, int[] columns,
                               int[] directions) {
    System.out.println("Test Sort ViewSubSet");
    long st1 = System.currentTimeMillis();
    // Sorts the subset in place. columns and directions are paired by index, with one direction
    // value for each sort column.
    v.sort(columns, directions);
    long st2 = System.currentTimeMillis();
    System.out.println("    Sort done - elapsed: " + (st2 - st1) +
                       "ms");
  }

  /**
   * Counts rows whose text contains find, ignoring case, by searching the internal storage of
   * table column 3 directly. That column must be stored as a TableColumnString2, or the cast
   * throws a ClassCastException.
   */
  private static void testFind(Table t, int col, String find) {
    System.out.println("Test Find");
    long st1 = System.currentTimeMillis();
    int l = find.length();
    // The pattern is lowercased into a char array one slot longer than find, with an explicit 0 at
    // the end. For example, "Ther" becomes t, h, e, r, 0 with l = 4.
    char[] f = new char[l + 1];

    for (int i = 0; i < l; i++)
      f[i] = Character.toLowerCase(find.charAt(i));
    f[l] = 0;

    TableColumnString2 tc = (TableColumnString2) t.getInternalTableColumn(3);
    int n = t.getRowCount();
    int count = 0;
    char[] lower = new char[256];
    for (int i = 0; i < n; i++) {
      // Each row is tested with the lowercased pattern, its length and the shared 256-char array.
      // A result of 0 or more counts as a match.
      if (tc.indexOf(i, f, l, lower) >= 0)
        count++;
    }
    long st2 = System.currentTimeMillis();
    System.out.println("Count: " + count);
    System.out.println("    Find done - elapsed: " + (st2 - st1) +
                       "ms");
  }

  /**
   * Does the same count through the public getString and String.indexOf, building a lowercased
   * copy of each row's value. Both sides are lowercased, so "Z" and "z" give the same count.
   * testRun10 runs it next to testFind to compare their times.
   */
  private static void testSimpleFind(Table t, int col, String find) {
    System.out.println("Test Simple Find");
    long st1 = System.currentTimeMillis();
    int n = t.getRowCount();
    int count = 0;
    String lower = find.toLowerCase();
    for (int i = 0; i < n; i++) {
      if (t.getString(i, col).toLowerCase().indexOf(lower) >= 0)
        count++;
    }
    long st2 = System.currentTimeMillis();
    System.out.println("Count: " + count);
    System.out.println("    Simple Find done - elapsed: " +
                       (st2 - st1) + "ms");

  }

  public static void testRun1() {
    // Shows the main flow on a large file: read the business view, load the data, round-trip it in
    // binary, then write output from the reloaded copy ds2. The CSV files therefore show the data
    // after serialization.
    String input = dir + "SH_1000K.xml";
    String businessView = dir + "businessView1.xml";
    String csv1 = dir + "test1_1.csv";
    String csv2 = dir + "test1_2.csv";
    String xml1 = dir + "test1_3.xml";
    String output = dir + "table.bin";

    System.out.println("*** Test 1 - SHX ***");

    BusinessView analysis = readAnalysis(businessView);
    analysis.print();
    DataSet ds = testReadDataSet(input, analysis);
    if (debug)
      ds.printDiagnostics();
    DataSet ds2 = testBinDataSetRW(output, ds);
    if (debug)
      ds2.printDiagnostics();

    Table t = ds2.getTable("/DATA_DS/G_1");
    TableUtil.writeCSV(t, csv1);

    // View column indexes follow the addColumn order below: 0 is country, 1 is category, 2 is
    // amount.
    ViewImpl v = new ViewImpl(ds2, "/DATA_DS/G_1");

    // COUNTRY_NAME, PROD_CATEGORY, AMOUNT_SOLD
    if (v != null) {
      v.addColumn("/DATA_DS/G_1/COUNTRY_NAME");
      v.addColumn("/DATA_DS/G_1/PROD_CATEGORY");
      v.addColumn("/DATA_DS/G_1/AMOUNT_SOLD");

      // sort
      int[] columns =
      { 0, 1, 2 };
      // One direction value for each sort column, in the same order as columns.
      int[] directions =
      { 1, -1, -1 };
      // addAll fills the subset with the view's rows before sorting. The sort reorders only the
      // subset, so the CSV gets the sorted order.
      ViewSubset vs = new ViewSubset(v);
      vs.addAll();
      testSort(vs, columns, directions);
      TableUtil.writeCSV(vs, csv2);

      // pivot
      StringBuilder s = testPivot(v);
      // The pivot was built from v, not the sorted subset, and its text is saved next to the CSV
      // files.
      writeString(s.toString(), xml1);
    }
    System.out.println("--- DONE ---");
  }

  /******************************************************
  * TEST 2 - XXS Hierarchical
  ******************************************************/
  private static void testRun2() {
    // Works on two-level data where group G_1 sits inside G_2. It writes both tables after a
    // binary round trip, then writes a view of the inner rows sorted by a field from the outer
    // group.
    System.out.println("*** Test 2 - Nested Employees ***");
    String input = dir + "nested.xml";
    String output = dir + "table.xxs";
    String businessView = dir + "businessView3.xml";
    String csv1 = dir + "test2_1.csv";
    String csv2 = dir + "test2_2.csv";
    String csv3 = dir + "test2_3.csv";

    BusinessView analysis = readAnalysis(businessView);
    if (debug)
      analysis.print();
    DataSet ds = testReadDataSet(input, analysis);
    // check binary serialization
    DataSet ds2 = testBinDataSetRW(output, ds);
    if (debug)
      ds2.printDiagnostics();

    // write all tables in csv format
    Table t = ds2.getTable("/DATA_DS/G_2");
    // getTable returns null for a path that is not a table, and that case is reported instead of
    // being written.
    if (t != null)
      TableUtil.writeCSV(t, csv1);
    else
      System.out.println("Error: DATA_DS/G_2 not a table:");
    t = ds2.getTable("/DATA_DS/G_2/G_1");
    if (t != null)
      TableUtil.writeCSV(t, csv2);
    else
      System.out.println("Error: DATA_DS/G_2/G_1 not a table:");

    // The view is rooted at the inner group G_2/G_1, but its fourth column, DEPARTMENT_NAME_1, is
    // taken from the enclosing G_2. Each inner row therefore also shows its outer group's field.
    ViewImpl v = new ViewImpl(ds2, "/DATA_DS/G_2/G_1");

    //map1: first name, last name, salary, department name
    if (v != null) {
      v.addColumn("/DATA_DS/G_2/G_1/FIRST_NAME");
      v.addColumn("/DATA_DS/G_2/G_1/LAST_NAME");
      v.addColumn("/DATA_DS/G_2/G_1/SALARY");
      v.addColumn("/DATA_DS/G_2/DEPARTMENT_NAME_1");

      // sort
      int[] columns =
      { 3 };
      int[] directions =
      { -1 };
      ViewSubset vs = new ViewSubset(v);
      vs.addAll();
      // Sorts on column 3, the department name, with direction -1. It calls sort directly, so this
      // sort is not timed.
      vs.sort(columns, directions);
      TableUtil.writeCSV(vs, csv3);

    }
    System.out.println("--- DONE ---");
  }

  /******************************************************
  * TEST 3 - SHHX Hierarchical
  ******************************************************/
  public static void testRun3() {
    // Extends the testRun1 flow with a bare SAX parse first, for a baseline time, and with both
    // serialization forms. The Java-serialized copy is discarded, and the CSV files come from the
    // binary copy ds2.
    String input = dir + "SHH_X.xml";
    String output1 = dir + "table.bin";
    String output2 = dir + "table.ser";
    String businessView = dir + "businessView4.xml";
    String csv1 = dir + "test3_1.csv";
    String csv2 = dir + "test3_2.csv";
    String csv3 = dir + "test3_3.csv";

    System.out.println("*** Test 3 - SHHX Hierarchical ***");
    testParseSAX(input);

    BusinessView analysis = readAnalysis(businessView);
    if (debug)
      analysis.print();
    DataSet ds = testReadDataSet(input, analysis);
    if (debug)
      ds.printDiagnostics();

    // check binary serialization
    DataSet ds2 = testBinDataSetRW(output1, ds);
    testDataSetSerialization(output2, ds);

    // write all tables in csv format
    Table t = ds2.getTable("/DATA_DS/G_1");
    if (t != null)
      TableUtil.writeCSV(t, csv1);
    else
      System.out.println("Error: DATA_DS/G_1 not a table:");
    t = ds2.getTable("/DATA_DS/G_1/G_2");
    if (t != null)
      TableUtil.writeCSV(t, csv2);
    else
      System.out.println("Error: DATA_DS/G_1/G_2 not a table:");

    ViewImpl v = new ViewImpl(ds2, "/DATA_DS/G_1/G_2");

    if (v != null) {
      // AMOUNT_SOLD, CUST_FIRST_NAME, CUST_LAST_NAME, CUST_CITY
      v.addColumn("/DATA_DS/G_1/G_2/AMOUNT_SOLD");
      v.addColumn("/DATA_DS/G_1/G_2/CUST_FIRST_NAME");
      v.addColumn("/DATA_DS/G_1/G_2/CUST_LAST_NAME");
      v.addColumn("/DATA_DS/G_1/CUST_CITY", false);

      // sort
      int[] columns =
      { 3 };
      int[] directions =
      { -1 };
      ViewSubset vs = new ViewSubset(v);
      vs.addAll();
      // Column 3 here is CUST_CITY, taken from the enclosing G_1 group.
      testSort(vs, columns, directions);
      TableUtil.writeCSV(vs, csv3);

    }
    System.out.println("--- DONE ---");
  }

  /******************************************************
  * TEST 4 - Tes Hierarchical
  ******************************************************/
  public static void testRun4() {
    // Writes the same table to one CSV file before the binary round trip and to another after it.
    // Comparing the two files shows whether the round trip kept the data.
    String input = dir + "BugsBIEE.xml";
    String output = dir + "table.bin";
    String businessView = dir + "businessView5.xml";
    String csv1 = dir + "test4_1.csv";
    String csv2 = dir + "test4_2.csv";

    System.out.println("*** Test 4 - Bugs ***");

    BusinessView analysis = readAnalysis(businessView);
    testParseSAX(input);
    DataSet ds = testReadDataSet(input, analysis);
    if (debug)
      ds.printDiagnostics();

    Table t = ds.getTable("/DATA/G_BUGDB");
    if (t != null)
      TableUtil.writeCSV(t, csv1);
    else
      System.out.println("ERROR: Table not found");

    // check binary serialization
    DataSet ds2 = testBinDataSetRW(output, ds);
    if (debug)
      ds2.printDiagnostics();
    t = ds2.getTable("/DATA/G_BUGDB");
    if (t != null)
      TableUtil.writeCSV(t, csv2);
    else
      System.out.println("ERROR: Table not found");

    System.out.println("--- DONE ---");
  }

  /******************************************************
  * TEST 5 - Bug list data
  ******************************************************/
  private static void testRun5() {
    // Reads tables at two nesting levels. It then writes a view rooted at the deeper G_1 group
    // whose last four columns come from the enclosing VALIDBUGS group. The getTable results are
    // passed to writeCSV without a null check.
    String input = dir + "Pats_data.xml";
    String businessView = dir + "PatsBusinessView.xml";
    String output = dir + "table.bin";
    String csv1 = dir + "test5_1.csv";
    String csv2 = dir + "test5_2.csv";
    String csv3 = dir + "test5_3.csv";

    System.out.println("*** Test 5 - Pat ***");
    BusinessView analysis = readAnalysis(businessView);

    DataSet ds = testReadDataSet(input, analysis);
    if (debug)
      ds.printDiagnostics();
    DataSet ds2 = testBinDataSetRW(output, ds);
    if (debug)
      ds2.printDiagnostics();

    Table t1 = ds2.getTable("/DATA/LIST_VALIDBUGS/VALIDBUGS");
    TableUtil.writeCSV(t1, csv1);
    Table t2 = ds2.getTable("/DATA/LIST_VALIDBUGS/VALIDBUGS/LIST_G_1/G_1");
    TableUtil.writeCSV(t2, csv2);

    ViewImpl v =
        new ViewImpl(ds2, "/DATA/LIST_VALIDBUGS/VALIDBUGS/LIST_G_1/G_1");

    if (v != null) {
      v.addColumn("/DATA/LIST_VALIDBUGS/VALIDBUGS/LIST_G_1/G_1/GROUP");
      v.addColumn("/DATA/LIST_VALIDBUGS/VALIDBUGS/LIST_G_1/G_1/SUPERVISOR_EMAIL_ADDRESS");
      v.addColumn("/DATA/LIST_VALIDBUGS/VALIDBUGS/RPTD_BY_1");
      v.addColumn("/DATA/LIST_VALIDBUGS/VALIDBUGS/AGE");
      v.addColumn("/DATA/LIST_VALIDBUGS/VALIDBUGS/BUGNO_1");
      v.addColumn("/DATA/LIST_VALIDBUGS/VALIDBUGS/COUNT_1");
      TableUtil.writeCSV(v, csv3);

    }
    System.out.println("--- DONE ---");
  }

  /******************************************************
  * TEST 6 - create xml
  ******************************************************/
  private static void testRun6() {
    // Loads a small file and writes it back out as XML through testWriteXML.
    String input = dir + "SH_5K.xml";
    String businessView = dir + "businessView1.xml";
    BusinessView analysis = readAnalysis(businessView);
    DataSet ds = testReadDataSet(input, analysis);
    if (debug)
      ds.printDiagnostics();
    testWriteXML(dir + "out.xml", ds);

    System.out.println("--- DONE ---");
  }

  /******************************************************
  * TEST 7 - PSR Hierarchical
  ******************************************************/
  public static void testRun7() {
    // Only loads and round-trips the data in binary; anything beyond the timings is printed only
    // when debug is set.
    String input = dir + "psr1.xml";
    String businessView = dir + "businessViewPSR.xml";
    String output = dir + "table.bin";

    System.out.println("*** Test 7 - PSR ***");

    BusinessView analysis = readAnalysis(businessView);
    if (debug)
      analysis.print();

    DataSet ds = testReadDataSet(input, analysis);
    if (debug)
      ds.printDiagnostics();

    // check binary serialization
    DataSet ds2 = testBinDataSetRW(output, ds);
    if (debug)
      ds2.printDiagnostics();

    System.out.println("--- DONE ---");
  }

  /******************************************************
  * TEST 8 - Paint Hierarchical
  ******************************************************/
  public static void testRun8() {
    String input = dir + "paintbug.xml";
    String businessView = dir + "paintbv.xml";
    String csv1 = dir + "test8_1.csv";
    String output = dir + "table.bin";

    // Locale.setDefault changes the default for the whole JVM and stays in effect after this
    // method returns. Every later run in main, testRun9 included, therefore uses German
    // formatting, where the decimal separator is a comma.
    Locale locale = Locale.GERMANY;
    Locale.setDefault(locale);

    // Setting debug here is not undone, so every run after this one also prints diagnostics.
    debug = true;
    System.out.println("*** Test 8 - paint ***");

    BusinessView analysis = readAnalysis(businessView);
    if (debug)
      analysis.print();

    DataSet ds = testReadDataSet(input, analysis);
    if (debug)
      ds.printDiagnostics();

    // check binary serialization
    DataSet ds2 = testBinDataSetRW(output, ds);
    if (debug)
      ds2.printDiagnostics();

    Table t = ds2.getTable("/ROWSET/ROW");
    TableUtil.writeCSV(t, csv1);

    System.out.println("--- DONE ---");
  }

  /******************************************************
  * TEST 9 - XXS Hierarchical
  ******************************************************/
  private static void testRun9() {
    // Finds the inner G_1 rows below two chosen outer G_2 rows and prints what get returns for
    // each of them.
    System.out.println("*** Test 9 - Nested Employees ***");
    String input = dir + "nested.xml";
    String businessView = dir + "businessView3.xml";

    BusinessView analysis = readAnalysis(businessView);
    DataSet ds = testReadDataSet(input, analysis);

    ViewImpl v = new ViewImpl(ds, "/DATA_DS/G_2");

    if (v != null) {
      v.addColumn("/DATA_DS/G_2/DEPARTMENT_NAME_1");

      ViewSubset parents = new ViewSubset(v);
      // The first and third G_2 rows are the only parents; getDescendants returns the G_2/G_1 rows
      // below them.
      parents.add(0);
      parents.add(2);
      ViewSubset children = v.getDescendants(parents, "/DATA_DS/G_2/G_1");
      System.out.println("Children:");
      for (int i = 0; i < children.getRowCount(); i++)
        System.out.println(children.get(i));
      System.out.println();
    }
    System.out.println("--- DONE ---");
  }

  /******************************************************
  * TEST 10 - Test Find Algorithm
  ******************************************************/
  public static void testRun10() {
    String input = dir + "SH_1000K.xml";
    String businessView = dir + "businessView1.xml";

    System.out.println("*** Test 10 - SHX FIND ***");

    BusinessView analysis = readAnalysis(businessView);
    analysis.print();

    DataSet ds = testReadDataSet(input, analysis);
    Table t = ds.getTable("/DATA_DS/G_1");
    System.out.println("Searching: Z");
    testFind(t, 3, "Z");
    testSimpleFind(t, 3, "Z");
    System.out.println("Searching: z");
    testFind(t, 3, "z");
    testSimpleFind(t, 3, "z");

    System.out.println("Searching: ther");
    testFind(t, 3, "ther");
    testSimpleFind(t, 3, "ther");
    System.out.println("--- DONE ---");
  }

  /******************************************************
  * TEST 11 - XXS Hierarchical Repeated Sections
  ******************************************************/
  private static void testRun11() {
    // Builds a repeating section in two passes. First it groups the inner G_1 rows by
    // DEPARTMENT_NAME. Then it prints each group's first name, last name and salary through a
    // second view of the same rows.
    System.out.println("*** Test 11 - Nested Employees  Repeated sections ***");
    String input = dir + "nested.xml";
    String businessView = dir + "businessView3.xml";

    BusinessView analysis = readAnalysis(businessView);
    if (debug)
      analysis.print();
    DataSet ds = testReadDataSet(input, analysis);

    //map1: first name, last name, salary, department name
    // pass 1 create Repeating Section Map
    ViewImpl repView = new ViewImpl(ds, "/DATA_DS/G_2/G_1");
    repView.addColumn("/DATA_DS/G_2/G_1/DEPARTMENT_NAME");
    // Groups on view column 0. The second argument is null here, whereas testRun13 passes the
    // enclosing group's subset.
    Grouping rep = repView.group(0, null);

    // pass 2 perform map1
    ViewImpl table = new ViewImpl(ds, "/DATA_DS/G_2/G_1");
    table.addColumn("/DATA_DS/G_2/G_1/FIRST_NAME");
    table.addColumn("/DATA_DS/G_2/G_1/LAST_NAME");
    table.addColumn("/DATA_DS/G_2/G_1/SALARY");

    // Groups are walked by position: first() gives the first, next(pos) the following one, and -1
    // ends the loop. getKey and getValue read the group's key and its row subset at pos.
    for (int pos = rep.first(); pos != -1; pos = rep.next(pos)) {
      System.out.println(rep.getKey(pos));
      ViewSubset currentGroup = rep.getValue(pos);
      // Both views are built on /DATA_DS/G_2/G_1. After setView, the subset's rows are read
      // through the three employee columns of table instead of the grouping column.
      currentGroup.setView(table);
      int len = currentGroup.size();
      for (int i = 0; i < len; i++)
        System.out.println(currentGroup.getString(i, 0) + ", " +
                           currentGroup.getString(i, 1) + ", " +
                           currentGroup.getString(i, 2));
      System.out.println();
    }

    System.out.println("--- DONE ---");
  }

  /******************************************************
  * TEST 12 - XXS Hierarchical Repeated Sections NESTED
  ******************************************************/
  private static void testRun12() {
    // Groups the outer G_2 rows by department name. For each group it uses getDescendants to reach
    // the inner G_1 rows and prints each employee's name and salary.
    System.out.println("*** Test 12b - Nested Employees  Repeated sections NESTED ***");
    String input = dir + "nested.xml";
    String businessView = dir + "businessView3.xml";

    BusinessView analysis = readAnalysis(businessView);
    if (debug)
      analysis.print();

    DataSet ds = testReadDataSet(input, analysis);

    //map1: first name, last name, salary, department name
    // pass 1 create Repeating Section Map
    ViewImpl repView = new ViewImpl(ds, "/DATA_DS/G_2");
    repView.addColumn("/DATA_DS/G_2/DEPARTMENT_NAME_1");
    Grouping rep = repView.group(0, null);

    // pass 2 perform map1
    ViewImpl table = new ViewImpl(ds, "/DATA_DS/G_2/G_1");
    table.addColumn("/DATA_DS/G_2/G_1/FIRST_NAME");
    table.addColumn("/DATA_DS/G_2/G_1/LAST_NAME");
    table.addColumn("/DATA_DS/G_2/G_1/SALARY");

    // Group header
    for (int pos = rep.first(); pos != -1; pos = rep.next(pos)) {
      System.out.println(rep.getKey(pos));   // group header

      ViewSubset currentGroup = rep.getValue(pos);
      // getDescendants maps the outer rows in the group to the G_1 rows below them. Those rows are
      // then re-pointed at table to read the employee columns.
      ViewSubset children =
        repView.getDescendants(currentGroup, "/DATA_DS/G_2/G_1");
      children.setView(table);
      int len = children.size();
      for (int i = 0; i < len; i++)
        System.out.println(children.getString(i, 0) + ", " +
                           children.getString(i, 1) + ", " +
                           children.getString(i, 2));
      System.out.println();
    }

    System.out.println("--- DONE ---");
  }

  /******************************************************
  * TEST 13 - Testing bugs three level Nested Repeating sections NESTED
  * Priority
  *   Component
  *     Sub_Component
  *       Bug No
  ******************************************************/
  private static void testRun13() {
    // Groups bugs by priority, then by manager within each priority, and counts the bug rows under
    // each pair. Priority comes from the third nested level, while manager comes from the top
    // level.
    System.out.println("*** Test 13b - Nested Bugs ***");
    String input = dir + "bugsH3.xml";
    String businessView = dir + "bugsH3bv.xml";

    BusinessView analysis = readAnalysis(businessView);
    if (debug)
      analysis.print();

    DataSet ds = testReadDataSet(input, analysis);

    // pass 1,2 create Repeating Section Map
    ViewImpl repView1 =
      new ViewImpl(ds, "/DATA/G_BUGDB/G_BUGDB_1/G_BUGDB_2/G_BUGDB_3");
    repView1.addColumn("/DATA/G_BUGDB/G_BUGDB_1/G_BUGDB_2/G_BUGDB_3/PRIORITY");

    ViewImpl repView2 =
      new ViewImpl(ds, "/DATA/G_BUGDB/G_BUGDB_1/G_BUGDB_2/G_BUGDB_3");
    // This view is rooted at G_BUGDB_3, but its only column is MANAGER from the top G_BUGDB group.
    // Grouping it therefore sorts G_BUGDB_3 rows by their ancestor's manager.
    repView2.addColumn("/DATA/G_BUGDB/MANAGER");

    //pass 3 perform map1
    ViewImpl table =
      new ViewImpl(ds,
                   "/DATA/G_BUGDB/G_BUGDB_1/G_BUGDB_2/G_BUGDB_3/G_BUGDB_4");
    table.addColumn("/DATA/G_BUGDB/G_BUGDB_1/CATEGORY");
    table.addColumn("/DATA/G_BUGDB/G_BUGDB_1/G_BUGDB_2/SUB_COMPONENT");
    table.addColumn("/DATA/G_BUGDB/G_BUGDB_1/G_BUGDB_2/G_BUGDB_3/G_BUGDB_4/BUGNO");

    // calculate the path between repView2 and table
    int[] path = repView2.calculatePath(table);


    // WHILE Priority
    Grouping rep1 = repView1.group(0, null);
    // The path from G_BUGDB_3 to G_BUGDB_4 is computed once, before the loops, and reused for
    // every manager group, because neither view changes inside them.
    for (int pos = rep1.first(); pos != -1; pos = rep1.next(pos)) {

      ViewSubset currentGroup1 = rep1.getValue(pos);  // Bug_Prority group

      String s = rep1.getKey(pos).toString();
      System.out.println("Priority: " + s + " count: " +
                         currentGroup1.getRowCount());

      // Unlike the null used elsewhere, the current priority group's subset is passed as the
      // second argument.
      Grouping rep2 = repView2.group(0, currentGroup1);

      // WHILE Manager
      for (int pos2 = rep2.first(); pos2 != -1; pos2 = rep2.next(pos2)) {

        // All bugs for a given bug_priority, and bug_manager
        ViewSubset currentGroup2 = rep2.getValue(pos2);

        // Follows the precomputed path from the group's G_BUGDB_3 rows down to their G_BUGDB_4 bug
        // rows.
        ViewSubset children = currentGroup2.getDescendants(path);
        children.setView(table);
        int len = children.size();

        String s2 = rep2.getKey(pos2).toString();
        System.out.print(s2);
        System.out.println(" count: " + len);
        for (int i = 0; i < len; i++) {
        }

      }
      System.out.println();

    }
    System.out.println("--- DONE ---");
  }

  /******************************************************
  * TEST 14 - Test Nested Repeating Section
  ******************************************************/
  private static void testRun14() {
    // Nests a repeating section three ways. It groups top-level rows by manager, uses path1 to
    // reach the G_BUGDB_3 rows under each group, and uses path2 to reach the bug rows under each
    // of those. It prints four columns for each bug.
    System.out.println("*** Test 14 - Nested repeating section ***");

    String input = dir + "bugsH3.xml";

    String businessView = dir + "bugsH3bv.xml";

    BusinessView analysis = readAnalysis(businessView);
    if (debug)
      analysis.print();

    DataSet ds = testReadDataSet(input, analysis);

    // pass 1 create Repeating Section Map
    ViewImpl repView1 = new ViewImpl(ds, "/DATA/G_BUGDB");
    repView1.addColumn("/DATA/G_BUGDB/MANAGER");

    // repView2 has no columns. It serves only as the middle level for both paths and as the view
    // the intermediate subset reads through.
    ViewImpl repView2 =
      new ViewImpl(ds, "/DATA/G_BUGDB/G_BUGDB_1/G_BUGDB_2/G_BUGDB_3");

    //pass 2 perform map1
    ViewImpl table =
      new ViewImpl(ds,
                   "/DATA/G_BUGDB/G_BUGDB_1/G_BUGDB_2/G_BUGDB_3/G_BUGDB_4");
      table.addColumn("/DATA/G_BUGDB/G_BUGDB_1/CATEGORY");
      table.addColumn("/DATA/G_BUGDB/G_BUGDB_1/G_BUGDB_2/SUB_COMPONENT");
      table.addColumn("/DATA/G_BUGDB/G_BUGDB_1/G_BUGDB_2/G_BUGDB_3/PRIORITY");
      table.addColumn("/DATA/G_BUGDB/G_BUGDB_1/G_BUGDB_2/G_BUGDB_3/G_BUGDB_4/BUGNO");

    // calculate the paths repView1 -> repView2 and repView2 -> table
    int[] path1 = repView1.calculatePath(repView2);
    int[] path2 = repView2.calculatePath(table);


    // WHILE Manager
    Grouping rep1 = repView1.group(0, null);
    for (int pos = rep1.first(); pos != -1; pos = rep1.next(pos)) {
      ViewSubset currentGroup1 = rep1.getValue(pos);  // Bug_Manager group
      // The key is cast to String, so a MANAGER key of any other type throws a ClassCastException
      // here.
      String s = (String)rep1.getKey(pos);
      System.out.println("***Manager: " + s + " count: " +
                         currentGroup1.getRowCount()); // get manager

      // path1 leads from the manager group's G_BUGDB rows to the G_BUGDB_3 rows below them.
      // setView then makes those row indexes refer to repView2.
      ViewSubset current = currentGroup1.getDescendants(path1);
      current.setView(repView2);
      int n2 = current.getRowCount();

      for (int pos2 = 0; pos2 < n2; pos2++) { // for each row in view 2

        System.out.println(" * for-each: row=" + current.get(pos2));
        // A one-row subset is built for each G_BUGDB_3 row, so the next getDescendants returns
        // only that row's bugs, not those of every row in current.
        ViewSubset parent = new ViewSubset(repView2);
        parent.add(current.get(pos2));
        ViewSubset children = parent.getDescendants(path2);
        children.setView(table);
        int len = children.size();

        for (int i = 0; i < len; i++) {
          System.out.println("   " + children.getString(i, 0) + ", " +
                             children.getString(i, 1) + ", " +
                             children.getString(i, 2) + ", " +
                             children.getString(i, 3));

        }
      }
      System.out.println();
    }

    System.out.println("--- DONE ---");
  }

  /******************************************************
  * TEST 15 - Generated business view
  ******************************************************/
  public static void testRun15() {
    String input = dir + "Towers2.xml";
    String businessView = dir + "TowersBV.xml";
    String output = dir + "table.bin";

    System.out.println("*** Test 1 - SHX ***");
    // The business view is derived from the data file itself by testAnalyse instead of being read
    // from a definition file.
    BusinessView analysis = testAnalyse(input);
    DataSet ds = testReadDataSet(input, analysis);
    if (debug)
      ds.printDiagnostics();
    // The copy from the round trip is discarded; this step shows only the write and read times and
    // any stack trace.
    testBinDataSetRW(output, ds);
    System.out.println("--- DONE ---");
  }

  /******************************************************
  * MAIN
  ******************************************************/
  public static void main(String[] args) {
    debug = false;
    // The logger is initialised before any scenario runs, since the readers and writers may log.
    Logger.init();
    
    // The repeating-section scenarios 11 to 14 and the generated-view run 15 each run once, before
    // the loop below.
    testRun11();
    testRun12();
    testRun13();
    testRun14();
    testRun15();
    
    // With a bound of 1 the batch runs once; raising it repeats the batch. testRun8 leaves debug
    // on and the default locale set to German, so testRun9 and any later iterations run with both.
    for (int i = 0; i < 1; i++) {
      testRun1();
      testRun2();
      testRun3();
      testRun4();
      testRun5();
      testRun6();
      testRun8();
      testRun9();

    }


  }

}
