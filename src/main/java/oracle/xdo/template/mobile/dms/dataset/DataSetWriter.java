package oracle.xdo.template.mobile.dms.dataset;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;

import javax.xml.stream.XMLStreamException;

import oracle.xdo.common.log.Logger;
import oracle.xdo.memoryguard.XDODataSizeLimitException;

import org.xml.sax.SAXException;

/** 
 * A DataSetWriter instance is used to write an external data source into a DataSet.
 * 
 * A DataSetWriter object must first be initialized with a call to one of three initializer routines:
 * <code>initialize(BusinessView), initialize(DataSetImpl) or readBusinessView(InputStream)</code>
 * 
 * Each DataSetWriter instance is used to write a single logical DataSet object.
 */
public final class DataSetWriter {
  static final long S_LARGE_MEM=(1024*1024*10);
  static final int S_CHECK_ROW=1000;
  boolean mCreateInMem;
  DataSetImpl mDataSet=null;
  OutputStream mOut=null;
  TableImpl mTable;
  int mRow;
  String mTableXPath;
  Table mParent;
  int mParentRow;
  int mParentCol;
  int mTotalRows=0;
  boolean mLargeMem=false;
  long mMemLimit=0;
  boolean mSuccess=true;


  public DataSetWriter(OutputStream out,boolean createInMemory) throws IOException {
    mOut=out;
    mCreateInMem=createInMemory;

    mTableXPath="/ROWSET/ROW";

  }

  
  /**
   * Initialize the DataSetWriter from a business view
   * @param bv A BusinessView
   */
  public void initialize(final BusinessView bv)
  {
    bv.log(1);
    mDataSet=new DataSetImpl(bv);
  }

  /** 
   * Initialize the DataSetWriter from an existing DataSet, i.e current, or template. 
   * Note the writer does not create a copy of the existing Dataset.
   * @param ds A DataSet
   */
  public void initialize(DataSetImpl ds)
  {
    mDataSet=ds;
  }
  
  /**
   * Set memory limit to use. If exceeded requests stop
   * @param limit Limit in bytes
   */
  public void setLimit(long limit)
  {
    mMemLimit=limit;
  }
  /**
   * Initialize by reading a business view
   * @param in The input stream
   * @throws IOException
   * @throws XMLStreamException
   */
  public void readBusinessView(InputStream in) throws IOException, XMLStreamException 
  {
    BusinessView bv=new BusinessView();
    bv.read(in);
    bv.log(1);
    mDataSet=new DataSetImpl(bv); 
    mDataSet.commitSchema();
  }

  /** 
   * Return the Column Index by xpath
   * @param xpath The xpath of the field
   * @return Column Index or -1
   */
  public int getColumnByXPath(String xpath)
  {
    int col=mDataSet.getColumn(xpath);
    if (col==-1)
      Logger.log(this,"Error: getColumnByXPath - unknown xpath "+xpath,4);
    return col;
  }
  
  /**
   * Select table to insert data into
   * @param xpath The xpath to the desired table
   */
  public void selectTable(String xpath)
  {
    Logger.log(this,"Select Table "+xpath,1);
    mTable=mDataSet.getTable(xpath);
    // Continues appending after the table's existing last row; -1 when the table is empty.
    mRow=mTable.getRowCount()-1;
    mParent=mTable.getParent();
    if (mParent!=null) {
      mParentCol=mDataSet.getColumn(xpath);
      if (mParent.getRowCount()>0) {
        mParentRow=mParent.getRowCount()-1;
        // Sets the parent's key cell to this table's current row count, the index where the child
        // rows of the latest parent row start, unless that key is already set.
        mParent.setKeyIfNull(mParentRow, mParentCol, mTable.getRowCount());
      }
    }
    else {
      mParentRow=0;
    }
  }

  /** 
   * Return the Column Index by field name 
   * e.g, getColumn("ENAME")
   * @param field The field name
   * @return Column Index or -1
   */
  public int getColumnByField(String field)
  {
    int col=mTable.getColumn(field);
    if (col==-1)
      Logger.log(this,"Error: getColumnByField unknown field "+field,4);
    return col;
  }

  /**
   * Append a new row to the current table
   * Check memory footprint at periodic intervals
   * @throws XDODataSizeLimitException If a memory limit is set and the dataset exceeds it.
   * The application can treat this error as notification to stop adding data.
   * Must call close() to free up the open streams.
   */
  public void insertRow() throws XDODataSizeLimitException
  {
    mRow=mTable.addRow();
    // Column 0 links the new row to its parent row. For the root table mParentRow is 0.
    mTable.setIntValue(mRow,0,mParentRow);
    mTotalRows++;
    // Measuring memory walks every table, so it is done only once every 1000 rows.
    if (mTotalRows%S_CHECK_ROW==0) {
      
      // When there is no limit, the check stops after the large-dataset warning has been logged
      // once.
      if (!mLargeMem || mMemLimit>0) {
        long mem=mDataSet.getMem();
        
        if (mMemLimit>0 && mem>mMemLimit) {
          mSuccess=false;
          throw new XDODataSizeLimitException(mMemLimit,mem);
          
        }
        
        if (!mLargeMem && mem>S_LARGE_MEM) {
          Logger.log(this,"Large new engine dataset in progress: "+mem/1024+"K",4);
          mLargeMem=true;
        }
      }
    }
  }

  /**
   * Set a String value in the current column
   * @param col The column index or -1 to ignore the value
   * @param pValue The String to set
   */
  public void setString(int col, String pValue)
  {
    if (col>=0)
      mTable.setString(mRow,col,pValue);
  }
  
  /**
   * Set a Date value in the current column
   * @param col The column index or -1 to ignore
   * @param dValue The Date to set; the current date is used if null
   */
  public void setDate(int col, Date dValue)
  {
	// A null date is stored as the current time, not left empty.
	java.util.Date d=dValue!=null ? dValue : new Date();
    if (col>=0)
      mTable.setDate(mRow,col,d);
  }

  
  
  /**
   * Set a Double value 
   * @param col Column Index or -1 to ignore the value
   * @param value The value to store
   */
  public void setDoubleValue(int col, double value)
  {
    if (col>=0)
      mTable.setDoubleValue(mRow,col,value);
  }

  /**
   * Set an Integer value 
   * @param col Column Index or -1 to ignore the value
   * @param value The value to store
   */
  public void setIntValue(int col, int value)
  {
    if (col>=0)
      mTable.setIntValue(mRow,col,value);
  }

  /**
   * Set a Long value 
   * @param col Column Index or -1 to ignore the value
   * @param value The value to store
   */
  public void setLongValue(int col, long value)
  {
    if (col>=0)
      mTable.setLongValue(mRow,col,value);
  }

  
  /**
   * Read a stream of CDATA formatted XML and insert thils XML into the
   * current table.
   * 
   * You must first select the current table using select table
   * 
   * @param fin The InputStream
   * @throws IOException Some IO Problem
   * @throws XMLStreamException Parsing error
   */
  public void insertXML(InputStream fin) throws IOException, XMLStreamException {
    XMLReaderSAX r=new XMLReaderSAX();
    try {
      r.readDataSet(fin,mDataSet,mTable.getContextPath());
    }
    catch (SAXException e) {
      //parse errors are ignored
    }
  }

  /**
   * Read a stream of CDATA formatted XML and store the data 
   * in the entire DataSet
   * 
   * @param fin The InputSteam
   */
  public void readXML(InputStream fin) throws IOException, XMLStreamException {
    XMLReaderSAX r=new XMLReaderSAX();
    try {
      r.readDataSet(fin,mDataSet,"");
    }
    catch (SAXException e) {
      //parse errors are ignored
    }
    
  }

  /** 
   * Store the DataSet and close the output stream
   * @throws IOException 
   */
  public void close() throws XDODataSizeLimitException, IOException {
    long mem=mDataSet.getMem();

    
    // S_LARGE_MEM is 10 MiB (10*1024*1024 bytes).
    if (mem>S_LARGE_MEM) {
      Logger.log(this,"Large new engine dataset total size: "+mem/1024+"K",4);
    }
        
    try {
      // This throws inside the try block, so the finally still closes mOut.
      if (mMemLimit>0 && mem>mMemLimit) {
        mSuccess=false;
        throw new XDODataSizeLimitException(mMemLimit,mem);
      }
    
      // After a limit failure from insertRow nothing is written, but the stream is still closed in
      // finally.
      if (!mSuccess) {
        return;
      }
      
      mDataSet.commitData();
      mDataSet.write(mOut);
    }
    catch (IOException ioe) {
      Logger.log(this,"IO Exception in DataSetWriter.close",4);
      throw ioe;
    }
    finally {
      try {
        if (mOut!=null)
          mOut.close();
      }
      catch (IOException ioe2) {
        Logger.log(this,"IO Exception while closing stream in DataSetWriter.close",4);
      }
    }
  }

  /**
   * Returns the DataSet after writes are complete.
   * 
   * @return The completed DataSet object
   */
  public DataSet getDataSet()
  {
    return mDataSet;
  }

  /**
   * Print diagnostic information about the DataSet
   * to the given stream
   * @param out The stream to use.
   */
  public void printDiagnostics(PrintStream out)
  {
    mDataSet.printDiagnostics(out);
  }

  /**
   * Store a CSV file for each table in the DataSet--all in the same location
   *
   * @param dir Path of the output destination prefixed to each filename
   * @param name A name prefixed to each filename
   */
  public void writeCSVs(String dir, String name)
  {
    mDataSet.writeCSVs(dir,name);
  }
  
  public static void main(String[] args){
    
  }
}
