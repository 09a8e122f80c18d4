package oracle.xdo.template.online.dms.dataset;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.stream.XMLStreamException;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.online.dms.api.IDataSetContext;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.XDODmsException;

import org.xml.sax.SAXException;

/**
 * A structured DataSet to store and interchange data.
 * The dataset uses binary and XML file storage using records
 * and field structures. Fields are stored in individual tables and rows.
 * 
 */
public final class DataSetImpl implements Serializable, DataSet {

  //needs access to table name and parent links:
  private class Entry implements Serializable{
    //xpath of entry
    public String xpath;
    public NodeType type;
    public IData.TYPE dataType;
    public TableImpl parent=null;
    public TableImpl table;
    public int column=-1;  //column in parent table

    Entry()
    {
      type=NodeType.NULL;
    }
  }


  private transient BusinessView mBusinessView=null;


  //The List of Tables
  private ArrayList<TableImpl> tables;
  //The master entries index. 
  //Tables and rows in the entry can be accessed by index
  //The arraylist index can be used as a handle.
  private ArrayList<Entry> entries;
  private Hashtable<String,Integer> xmlMapping;

  //True if serialized results contain Oracle Bi Dates
  public boolean mUseDates=false;

  static final byte[] sSignature={'X','D','O','1','1','G','F','T','B','0','1'};
  static final byte[] sVersion={11,1,1,6,0,0,0,0};

  int tableNo=0;

  public DataSetImpl(){
    tableNo=0;
    //entries will be linked as tables and columns are added.
    tables=new ArrayList<TableImpl>();
    entries=new ArrayList<Entry>();
    xmlMapping=new Hashtable<String, Integer>();
  }

  public DataSetImpl(BusinessView bv)
  {
    tableNo=0;
    //entries will be linked as tables and columns are added.
    tables=new ArrayList<TableImpl>();
    entries=new ArrayList<Entry>();
    xmlMapping=new Hashtable<String, Integer>();
    mBusinessView=bv;
    initialize(bv);
  }

  /**
   * Order matters: tables must exist before columns are added to them, and key columns must exist
   * before linkParentTable looks them up by element name.
   */
  private void initialize(final BusinessView bv)
  {
    createTables(bv);
    //now create columns
    int n = bv.size();
    for (int i=0;i<n;i++) {
      String key=bv.getXPath(i);
      IData.TYPE dataType = bv.getType(key);
      IData.NODE_TYPE nodeType=bv.getNodeType(key);

      if (nodeType==IData.NODE_TYPE.LEAF) {
        // Dates become STRING columns unless mUseDates is set before this runs; in the constructor
        // it is still false here.
        if (dataType==IData.TYPE.DATE)
          if (mUseDates)
            addColumn(key,IData.TYPE.DATE);
          else
            addColumn(key,IData.TYPE.STRING);

        else
          addColumn(key, dataType);
      }
      else if (nodeType==IData.NODE_TYPE.GROUP) {
        addKeyColumn(key);
      }
    }

    linkTables(bv);
    commitSchema();
  }

  private void createTables( final BusinessView bv)
  {
    int n = bv.size();
    for (int i=0;i<n;i++) {
      String key=bv.getXPath(i);
      bv.getType(key);
      IData.NODE_TYPE nodeType=bv.getNodeType(key);
      if (nodeType==IData.NODE_TYPE.GROUP ) {
        TableImpl t=new TableImpl(key);
        addTable(t,key);
        //add parent key column
        t.addColumn("..",IData.TYPE.KEY);
      }
    }
  }
  private void linkTables( final BusinessView bv)
  {
    int n = bv.size();
    for (int i=0;i<n;i++) {
      String key=bv.getXPath(i);
      IData.NODE_TYPE nodeType=bv.getNodeType(key);
      if (nodeType==IData.NODE_TYPE.GROUP ) {
        linkParentTable(key);
      }
    }
  }
  /** 
   * Load a dataset from file
   * @param f The File to load
   * @param inputFormat Use INPUT_FORMAT.BINARY or INPUT_FORMAT.XML
   * @throws XDODmsException Throws exception on error.
   */
  public void load(File f, IDataSetContext.INPUT_FORMAT inputFormat) throws XDODmsException
  {
    // Errors are logged and rethrown as XDODmsException.
    InputStream fin=null;
    try {
      fin=new FileInputStream(f);
      switch (inputFormat) {
      case BINARY:
        try {
          read(fin);
        }
        catch (IOException ioe) {
          //inspect log for details
          Logger.log(BusinessView.class,"IO Error in DataSetImp.load",4);
          throw new XDODmsException("IO Error in DataSetImp.load",ioe);
          
        }
        break;
      case XML:
        try {
          readXML(fin);
        }
        catch (IllegalStateException ise) {
          throw new XDODmsException("Error reading XML in DataSetImp.load",ise);
        }
        break;
      }
    }
    catch (FileNotFoundException fe) {
      //inspect log for details
      Logger.log(BusinessView.class,"File Not Found in DataSetImp.load",4);
      throw new XDODmsException("File Not Found in DataSetImp.load",fe);
    }
    finally {
      if (fin!=null)
      {
        try{
          fin.close();
        }
        catch (IOException ioe) {
          //inspect log for details
          Logger.log(BusinessView.class,"Error closing file DataSetImp.load",4);
        }
      }
    }
  }

  private void readXML(InputStream in)
  {
    XMLReaderSAX r=new XMLReaderSAX();
    try {
      r.readDataSet(in,this);
    }
    catch (IOException ex) {
      Logger.log(BusinessView.class,"IO Exception in DataSetImp.readXML",4);
      throw new IllegalStateException("IO Exception in DataSetImp.readXML",ex);
    } catch (SAXException e) {
      Logger.log(BusinessView.class,"SAXException in DataSetImp.readXML",4);
      throw new IllegalStateException("SAXException in DataSetImp.readXML",e);
    }
    // commitData runs only after a successful parse.
    commitData();
  }

  //Table management routines
  public void addTable(final TableImpl t,String xpath)
  {
    if (!xmlMapping.containsKey(xpath)) {
      int index=tables.size();
      tables.add(index,t);
      //add to master list
      Entry entry=new Entry();
      entry.xpath=xpath;
      entry.table=t;
      entry.parent=null; //will link table later
      entry.type=NodeType.TABLE;
      entry.dataType=IData.TYPE.KEY;
      int entryIndex=entries.size();
      entries.add(entryIndex,entry);
      xmlMapping.put(xpath, entryIndex);
      tableNo++;
    }
  }
  //find parent table and link it to child in entry
  public void linkParentTable(final String childXPath)
  {
    Integer ei=xmlMapping.get(childXPath);
    if (ei!=null) {
      Entry entry=entries.get(ei);
      String parentXPath=XmlUtil.parent(childXPath);
      String element=XmlUtil.element(childXPath);
      TableImpl t=entry.table;
      // An empty parent path marks the root table, which has no parent.
      if (parentXPath.equals("")) {
        entry.parent=null;
        t.setParent(null);
      }
      else {
        TableImpl parent=getTable(parentXPath);
        if (parent!=null) {
          entry.parent=parent;
          t.setParent(parent);
          // Relies on addKeyColumn having already added the child's element as a key column in the
          // parent.
          int column=parent.getColumn(element);
          parent.setChildTable(column,t);
        }
      }
    }
  }

  public void addKeyColumn(String xpath)
  {
    String element=XmlUtil.element(xpath);
    String parent=XmlUtil.parent(xpath);
    Integer parentIndex=xmlMapping.get(parent);
    if (parentIndex!=null) {
      Entry parentEntry=entries.get(parentIndex);
      if (parentEntry.table!=null) {
        int column=parentEntry.table.addColumn(element,IData.TYPE.KEY);
        Integer childIndex=xmlMapping.get(xpath);
        Entry childEntry=entries.get(childIndex);
        childEntry.column=column;
      }
    }
  }

  /**
   * A duplicate xpath, or one whose parent is not yet registered, is silently skipped.
   */
  public void addColumn(String xpath,IData.TYPE type)
  {
    //Note. This works because Tables are stored in a
    //depth first search. Always add a group before adding its leaves.
    if (!xmlMapping.containsKey(xpath)) {
      String parent=XmlUtil.parent(xpath);
      String element=XmlUtil.element(xpath);
      Integer parentIndex=xmlMapping.get(parent);
      if (parentIndex!=null) {
        //we found the parent
        Entry parentEntry=entries.get(parentIndex);
        if (parentEntry!=null) {
          //yes, add entry and column
          TableImpl t=parentEntry.table;
          int col=t.addColumn(element,type);
          Entry entry=new Entry();
          entry.xpath=xpath;
          entry.parent=t;
          entry.column=col;
          entry.type=NodeType.FIELD;
          entry.dataType=type;
          int entryIndex=entries.size();
          entries.add(entryIndex,entry);
          xmlMapping.put(xpath, entryIndex);
        }
      }
    }
  }

  /**
   * Report that building schema is completed
   */
  public void commitSchema()
  {
    for (int i=0;i<tables.size();i++)
      tables.get(i).commitSchema();
  }

  /**
   * Report that building data is completed
   */
  public void commitData()
  {
    for (int i=0;i<tables.size();i++)
      tables.get(i).commitData();
  }

  /**
   * Returns the root table of the DataSet
   * @return Root table object.
   */
  public Table getRoot()
  {
    // The root is the first table added, because groups are created in BusinessView order.
    if (tableNo>0) {
      return tables.get(0);
    }
    else
      return null;
  }

  /**
   * Find a handle by xpath in the dataset
   * @param xpath The xml path to get e.g '/ROWSET/ROW/COL3'
   * @return An integer handle, or -1 if the xpath is unknown.
   * A handle uniquely idenfies each column and table in the DataSet
   */
  public int getHandle(String xpath)
  {
    int handle=-1;
    Integer index=xmlMapping.get(xpath);
    if (index!=null)
      handle=index;
    return handle;
  }

  /**
   * Find the type of a handle -
   * field, table or null
   * @param handle The handle to check for type.
   * @return The DataSet.NodeType
   */
  public NodeType type(int handle)
  {
    if (handle>=0 && handle<entries.size()) {
      return entries.get(handle).type;
    }
    else
      return NodeType.NULL;
  }
  
  /**
   * Return the column of the requested entry
   * @param handle The entry
   * @return The column of a field
   */
  public int getColumn(int handle)
  {
    if (handle>=0 && handle<entries.size()) {
      return entries.get(handle).column;
    }
    else
      return -1;
  }

  /**
   * Return the column of the requested xpath
   * @param xpath The entry
   * @return The column of a field
   */
  public int getColumn(String xpath)
  {
    Integer index=xmlMapping.get(xpath);
    if (index!=null) {
      return entries.get(index).column;
    }
    else {
      return -1;
    }
  }
  
  /**
   * Return the associated table for that handle.
   * If the handle is a field or table, this returns the table 
   * containing that field.
   * @param handle The entry to check for associated table
   * @return The table if the handle is a field or table, null otherwise.
   */
  public TableImpl getTable(int handle)
  {
    if (handle>=0 && handle<entries.size()) {
      return entries.get(handle).table;
    }
    else
      return null;
  }
  
  /**
   * Return the associated table for that xpath.
   * If the handle is a field or table, this returns the table 
   * containing that field.
   * @param xpath The entry to check for associated table
   * @return The table if the handle is a field or table, null otherwise.
   */
  public TableImpl getTable(String xpath)
  {
    Integer handle=xmlMapping.get(xpath);
    if (handle!=null) {
      return entries.get(handle).table;
    }
    else
      return null;
  }

  /**
   * Create a new view into the DataSet
   * 
   * @param contextPath - Name of the root node path
   * @return  - A new View object
   */
  public View createView(String contextPath)
  {
    return new ViewImpl(this,contextPath);
  }
  /**
   * Create a new view into the DataSet
   * 
   * @param contextPath Name of the root node path
   * @param fields  The fields that will be included in the view. Note order of fields
   * @return  - A new View object
   */
  public View createView(String contextPath,String[] fields)
  {
    ViewImpl v=new ViewImpl(this,contextPath);
    for (int i=0;i<fields.length;i++)
      v.addColumn(fields[i]);
    return v;
  }
  
  /**
   * Get the detail of a column
   * 
   * @param xpath Identifies the column e.g: '/ROWSET/ROW/COL1'
   * @return The TableColumn
   */
  public TableColumn getInternalTableColumn(String xpath)
  {
    String tablePath=XmlUtil.parent(xpath);
    String element=XmlUtil.element(xpath);
    // A null table from an unknown parent path throws NullPointerException here.
    Table table=getTable(tablePath);
    return table.getInternalTableColumn(element);
  }
  
  /** 
   * Persist this dataset to stream.
   */
  public void write(OutputStream out) throws IOException
  {
    BufferedOutputStream bout=new BufferedOutputStream(out,64*1024);
    DataOutputStream dout=new DataOutputStream(bout);
    // Binary layout is signature, version, metadata, then for each table its context path followed
    // by the table data. read expects exactly this order.
    dout.write(sSignature);
    dout.write(sVersion);
    writeMetaData(dout);
    for (int i=0;i<tableNo;i++) {
      Table t=tables.get(i);
      dout.writeUTF(t.getContextPath());
      tables.get(i).write(dout);

    }
    dout.flush();
    bout.flush();
    out.flush();
  }

  /**
   * Load this dataset from stream.
   */
  public void read(InputStream in) throws IOException
  {
    try {
      BufferedInputStream bin=new BufferedInputStream(in,64*1024);
      DataInputStream f=new DataInputStream(bin);
      byte[] signature=new byte[sSignature.length];
      byte[] version=new byte[sVersion.length];
      // A single read may return fewer bytes than requested; unread bytes stay zero and then fail
      // the signature check. The version bytes are read but never checked.
      f.read(signature);
      f.read(version);
      for (int i=0; i<sSignature.length; i++) {
        if (sSignature[i]!=signature[i])
        {
          Logger.log(this,"Incorrect Binary Signature in DataSetImpl.read",4);
          throw new IOException("Invalid DataSet File Signature");
        }
      }
      readMetaData(f);
      // Tables are appended in file order, so the root written first becomes tables.get(0) again
      // for getRoot.
      for (int i=0;i<tableNo;i++) {
        String contextPath=f.readUTF();
        TableImpl table=new TableImpl(contextPath);
        table.read(f);
        tables.add(table);
      }
      //restore master data structures..
      setupLinks();
    }
    catch (IOException e) {
      Logger.log(this,"IO Exception in DataSetImpl.read",4);
      throw e;
    }
  }

  private void setupLinks() {

    TableImpl table;
    Entry parent;
    int handle, col, entrySize;

    //first connect global tables using tables[] and xpath...
    for (int i=0;i<tableNo;i++) {
      table=tables.get(i);
      String xpath=table.getContextPath();
      // Assumes every table's context path was written into the metadata; an unknown path makes
      // the unboxing of a null Integer throw.
      handle=xmlMapping.get(xpath);
      Entry e=entries.get(handle);
      e.table=table;
    }
    
    entrySize=entries.size();
    for (int i=0; i<entrySize; i++) {
      Entry e=entries.get(i);
      String xpath=e.xpath;
      String parentXPath=XmlUtil.parent(xpath);
      if (parentXPath.equals("")) {
        e.parent=null;
      }
      else {
        // Every non-root entry must have its parent xpath in the metadata, otherwise the null
        // handle throws during unboxing.
        handle=xmlMapping.get(parentXPath);
        parent=entries.get(handle);
        e.parent=parent.table;
        if (e.type==NodeType.TABLE) {
          //link child table to parent
          TableImpl pTable=parent.table;
          e.table.setParent(pTable);
          // For a table entry, column holds its key column in the parent table, set by
          // addKeyColumn and restored from the metadata.
          col=e.column;
          pTable.setChildTable(col,e.table);
        }
      }
    }
  }

  /**
   * Layout is tableNo, entry count, then for each entry its xpath, type ordinal, dataType ordinal
   * and column. Table objects are written separately and relinked by setupLinks.
   */
  private void writeMetaData(DataOutputStream f) throws IOException {
    //write metadata before writing any tables
    f.writeInt(tableNo);
    int elements=entries.size();
    f.writeInt(elements);
    for (int i=0;i<elements;i++) {
      Entry e=entries.get(i);
      f.writeUTF(e.xpath);
      f.writeInt(e.type.ordinal());
      f.writeInt(e.dataType.ordinal());
      f.writeInt(e.column);
      //table handled in list separately
    }
    f.flush();
  }
  /**
   * Must run before the tables are read: tableNo controls how many tables follow, and the entries
   * rebuild xmlMapping. Ordinals depend on the current enum order of NodeType and IData.TYPE.
   */
  private void readMetaData(DataInputStream f) throws IOException {
    //read metadata before reading any tables
    tableNo=f.readInt();
    int elements=f.readInt();
    entries=new ArrayList<Entry>(elements);
    for (int i=0;i<elements;i++) {
      Entry entry=new Entry();
      entry.xpath=f.readUTF();
      // An out-of-range ordinal from a foreign or damaged file throws
      // ArrayIndexOutOfBoundsException, not IOException.
      entry.type=NodeType.values()[f.readInt()];
      entry.dataType=IData.TYPE.values()[f.readInt()];
      entry.column=f.readInt();
      entry.parent=null;
      int entryIndex=entries.size();
      entries.add(entryIndex,entry);
      xmlMapping.put(entry.xpath, entryIndex);
      //table handled in list separately
    }
  }

  public void readXML(File file,BusinessView bv) throws XDODmsException
  {
    XMLReaderSAX r=new XMLReaderSAX();
    InputStream fin=null;
    try {
      fin=new FileInputStream(file);
      String xpath="";
      r.readDataSet(fin,this,xpath);
    }
    catch (SAXException xe) {
      throw new XDODmsException("Parser Exception parsing XML",xe);
    }
    catch (IOException ioe) {
      throw new XDODmsException("IO Exception reading XML",ioe);
    }
    finally {
      if (fin!=null)
        try {
        fin.close();
      } catch (IOException e) {
        //ignore. Just cleaning up
      }
    }
  }

  public void writeXML(OutputStream out) throws IOException, XMLStreamException
  {
    XMLWriterSTAX writer=new XMLWriterSTAX();
    writer.writeDataSet(this,out);
  }


  /**
   * Calculate the path between two entries in the DataSet.
   * The path is a list of column integers - helpful to 
   * speed up linking tables
   * @param source Entry path string
   * @param destination Entry path string
   * @return The array containing the optimized path from source to destination
   */
  public int[] calculatePath(String source, String destination)
  {
    // A leading "/" makes element 0 empty, so the comparison starts at index 1.
    String s[]=source.split("/");
    String d[]=destination.split("/");
    int slen=s.length;
    int dlen=d.length;
    int minLen=Math.min(slen,dlen);
    int common=1;
    String commonPath="";
    for (;common<minLen;common++) {
      if (s[common].equals(d[common]))
        commonPath=commonPath.concat("/").concat(s[common]);
      else 
        break;
    }
    int pathLen=dlen-common;
    int []path=new int[pathLen+1];
    // path[0] counts the levels to climb from source up to the common ancestor. For /A/B/C to
    // /A/D/E, common is 2, path[0] is 2, and path holds the columns of D and E.
    path[0]=slen-common;
    //navigate from common to dest
    Table table=getTable(commonPath);
    // Walks down from the common table, one child table per step; the last step, at index pathLen,
    // reads only the column and follows no child.
    for (int i=1;i<pathLen;i++) {
      int col=table.getColumn(d[common]);
      path[i]=col;
      table=table.getChildTable(col);
      common++;
    }
    // When destination is an ancestor of source, pathLen is 0 and only the climb count is
    // returned.
    if (pathLen>0)
      path[pathLen]=table.getColumn(d[common]);
    return path;
  }

  /**
   * Print diagnostic details to an output stream
   * Lists Tables and Columns
   * Useful for debugging 
   * @param out PrintStream
   */
  public void printDiagnostics(PrintStream out)
  {
    out.println("--- START DATA SET---");
    // Adding 512 before dividing rounds to the nearest kilobyte.
    out.println("Memory estimate: "+(getMem()+512)/1024+"K");
    int n = entries.size();
    for (int i=0;i<n;i++) {
      Entry entry=entries.get(i);
      String key=entry.xpath;
      out.print(i);out.print(". ");
      switch (entry.type) {
      case TABLE:
        out.print(key+": "+"Table - Columns: ");
        out.println(entry.table.getColumnCount());
        break;
      case FIELD:
        out.print(key+": "+"Column - ");
        out.println(entry.dataType);
        break;
      }
    }
    out.println("TABLE DETAILS");
    out.println();
    for (int i=0;i<tables.size();i++) {
      tables.get(i).printDiagnostics();
      out.println();
    }
    System.out.println("--- END DATA SET---");
  }

  /**
   * @return Estimate of memory in bytes
   */
  public long getMem()
  {
    // 256 bytes is a fixed overhead estimate for the dataset itself.
    long mem = 256;
    for (int i=0;i<tables.size();i++)
      mem+=tables.get(i).getMem();
    return mem;
  }

  /**
   * Print diagnostic details to System.out
   * Lists Tables and Columns
   * Useful for debugging
   */
  public void printDiagnostics()
  {
    printDiagnostics(System.out);
  }

  /**
   * Write each table in the DataSet to one CSV file
   * 
   * @param dir Where to store the files, e.g: "data\\"
   * @param name What to use as prefix for the individual tables.
   */
  public void writeCSVs(String dir,String name)
  {
    for (int i=0;i<tables.size();i++) {
      TableImpl t=tables.get(i);
      String filename = dir+name+"-"+Integer.toString(i)+"-"+t.getName()+".csv";
      TableUtil.writeCSV(t,filename);
    }
  }

  /**
   * Dump the DataSet diagnostics as text to a temporary file in the log directory
   */
  public void log() {
    int lev = 1;
    if (lev==1) {
      String logDirPath = Logger.getLogDir();
      if (logDirPath==null)
        return; // can't dump anything
      File logDir = new File(logDirPath);
      try {
        // The PrintStream is never closed, so the diagnostics may be left unflushed.
        File logFile = File.createTempFile("xdo-engine-", ".txt",logDir);
        PrintStream out = new PrintStream(logFile);
        Logger.log(this,"Dumping DataSet to "+logFile.getAbsolutePath(),lev);
        printDiagnostics(out);
      } catch (IOException e) {
        Logger.log(this,"Loggin failed in DataSetImpl.log",4);
      }
    }
  }
}
