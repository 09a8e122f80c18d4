/*
 * Holds the table and column model of a scalable document and indexes its elements in two ways. By
 * name, elements that share a name form a chain linked through getNext; by unique ID, they sit in
 * a list. Tables are created through createTable, which registers each one and makes the first
 * table the root. Lookups by name are then filtered by parent or full-path prefix. The root
 * anchors cursors and the XML export, which walks records table by table. It also anchors the
 * binary format: saveToBinFile writes the signature, the table models and, optionally, the data
 * plus the context's interned strings, and loadFromBinFile reads them back into an empty document.
 */
package oracle.xdo.common.scalable.dom;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.scalable.MBRandomAccessFile;
import oracle.xdo.common.scalable.ScalableContext;
import oracle.xdo.common.scalable.xpath.XPathEngine;
import oracle.xdo.common.xml.flatten.Utils;

/**
 * Scalable DOM.
 * 
 * A XPath engine will communicate with a specific implementation of SDDocument.
 * SDElement will be the interface for a specific data source, such as XML, EDI, databases, and others.
 *
 */
public class SDDocument
{
  /**
   * Written at offset 0 by saveToBinFile and compared byte by byte by loadFromBinFile; a mismatch
   * or a short read rejects the file.
   */
  static final byte[] sSignature = {0x58, 0x44, 0x4f, 0x31, 0x31, 0x47, 0x53, 0x44, 0x42, 0x30, 0x31};

  public static final String PATH_SEPARATOR = "/";
  private ScalableContext mContext = null;
  private SDTable mRoot = null;
  /**
   * Maps an element name to the head of the chain of registered elements with that name; further
   * elements with the same name are appended through setNext.
   */
  private HashMap<String, SDElement> mAllElements = new HashMap<String, SDElement>(128);
  /**
   * Counts registrations; dump sizes its array with it and asserts it equals the total length of
   * all chains.
   */
  private int mAllElmCount = 0;
  /**
   * Next ID to hand out; loadFromBinFile also uses it to tell whether any element has been created
   * yet.
   */
  private int mUniqueIDCount = 0;
  // Actual elements, maybe serveral SDElement in mAllElements linked into one actual element.
  private ArrayList<SDElement> mElements = new ArrayList<SDElement>();

  public SDDocument(ScalableContext context)
  {
    mContext = context;
  }

  /**
   * IDs start at 0 and grow by one per call, so they can serve directly as indexes into mElements.
   */
  protected int createUniqueID()
  {
    return mUniqueIDCount++;
  }

  /**
   * An element already present in its name chain (the same object) is ignored; otherwise it goes
   * into the map when its name is new, or onto the tail of the existing chain.
   */
  protected void registerElement(SDElement elem)
  {
    SDElement foundCol = mAllElements.get(elem.getName());
    SDElement lastCol = null;
    while (foundCol != null)
    {
      lastCol = foundCol;
      if (foundCol == elem)
      {
        return;
      }
      foundCol = foundCol.getNext();
    }
    if (lastCol == null)
    {
      mAllElements.put(elem.getName(), elem);
    }
    else
    {
      lastCol.setNext(elem);
    }

    // Stores the element at the slot equal to its unique ID, padding with nulls first; e.g. with 2
    // entries and ID 5, nulls fill slots 2 to 4 and the element lands at 5.
    if (mElements.size() <= elem.getUniqueID())
    {
      while (mElements.size() < elem.getUniqueID())
      {
        mElements.add(null);
      }

      mElements.add(elem.getUniqueID(), elem);
    }
    else if (mElements.get(elem.getUniqueID()) != null)
    {
      Logger.log(this, "mElements already has entry for idx=" + elem.getUniqueID(), 4);
    }
    else
    {
      mElements.set(elem.getUniqueID(), elem);
    }

    mAllElmCount++;
  }

  /**
   * Returns null, not an empty array, when the name is unknown or nothing matches. A candidate
   * matches when its parent is fromParent itself or its full path begins with fromParent's full
   * path; a null fromParent uses the separator as the prefix.
   */
  public SDElement[] findElements(String colName, SDElement fromParent)
  {
    SDElement[] result = null;

    SDElement col = mAllElements.get(colName);
    if (col == null)
    {
      return result;
    }

    String fpFullPath = (fromParent == null) ? SDDocument.PATH_SEPARATOR : fromParent.getFullPath();
    // A chain of one element skips the list and yields a one-entry array.
    if (col.getNext() != null)
    {
      ArrayList<SDElement> cols = new ArrayList<SDElement>(4);
      while (col != null)
      {
        if (col.getParent() == fromParent || col.getFullPath().startsWith(fpFullPath))
        {
          cols.add(col);
        }

        col = col.getNext();
      }

      if (cols.size() > 0)
      {
        result = cols.toArray(new SDElement[cols.size()]);
      }
    }
    else if (col.getParent() == fromParent || col.getFullPath().startsWith(fpFullPath))
    {
      result = new SDElement[1];
      result[0] = col;
    }

    return result;
  }

  /**
   * Same matching as findElements, but keeps only the SDColumn entries of the chain.
   */
  public SDColumn[] findColumns(String colName, SDTable fromParent)
  {
    SDColumn[] result = null;

    SDElement col = mAllElements.get(colName);
    if (col == null)
    {
      return result;
    }

    String fpFullPath = (fromParent == null) ? SDDocument.PATH_SEPARATOR : fromParent.getFullPath();
    ArrayList<SDColumn> cols = new ArrayList<SDColumn>(4);
    while (col != null)
    {
      if (col instanceof SDColumn)
      {
        if (col.getParent() == fromParent || col.getFullPath().startsWith(fpFullPath))
        {
          cols.add((SDColumn) col);
        }
      }

      col = col.getNext();
    }

    if (cols.size() > 0)
    {
      result = cols.toArray(new SDColumn[cols.size()]);
    }

    return result;
  }

  /**
   * The root is placed first with SLID 0, followed by the tables gathered by getAllChildTables;
   * saveToBinFile writes tables in this order, and loadFromBinFile takes index 0 as the root.
   */
  private SDTable[] getAllTables()
  {
    ArrayList<SDTable> tables = new ArrayList<SDTable>(4);
    mRoot.setTableSLID(0);
    tables.add(mRoot);
    mRoot.getAllChildTables(tables);

    return tables.toArray(new SDTable[tables.size()]);
  }

  /**
   * Same matching as findColumns, keeping only the SDTable entries.
   */
  public SDTable[] findTables(String colName, SDTable fromParent)
  {
    SDTable[] result = null;

    SDElement col = mAllElements.get(colName);
    if (col == null)
    {
      return result;
    }

    String fpFullPath = (fromParent == null) ? SDDocument.PATH_SEPARATOR : fromParent.getFullPath();
    ArrayList<SDTable> cols = new ArrayList<SDTable>(4);
    while (col != null)
    {
      if (col instanceof SDTable)
      {
        if (col.getParent() == fromParent || col.getFullPath().startsWith(fpFullPath))
        {
          cols.add((SDTable) col);
        }
      }

      col = col.getNext();
    }

    if (cols.size() > 0)
    {
      result = cols.toArray(new SDTable[cols.size()]);
    }

    return result;
  }

  /**
   * Returns an existing table of that name whose parent is exactly the given one, so repeated
   * calls do not create duplicates; a table matched only through its path prefix is not reused.
   */
  public SDTable createTable(SDTable parent, String name)
  {
    SDTable[] tbls = findTables(name, parent);
    if (tbls != null)
    {
      for (SDTable tbl : tbls)
      {
        if (tbl.getParent() == parent)
        {
          return tbl;
        }
      }
    }

    SDTable table = null;
    table = new SDTable(this, parent, name, createUniqueID());
    // The first table ever created becomes the root.
    if (mRoot == null)
    {
      mRoot = table;
    }

    registerElement(table);

    return table;
  }

  public SDJoinTables createJoinTables()
  {
    return new SDJoinTables(this);
  }

  public SDTable getRoot()
  {
    return mRoot;
  }

  /**
   * Returns null before any table exists; otherwise the cursor starts at the root and covers all
   * of its records.
   */
  public SDCursor createCursor(XPathEngine engine)
  {
    if (mRoot == null)
    {
      return null;
    }

    SDCursor result = new SDCursor(engine, null, new SDLocation(mRoot));

    return result;
  }

  protected ScalableContext getContext()
  {
    return mContext;
  }

  /**
   * 1048576 (8 * 128 * 1024); SDJoinTables passes it as the cache size when it creates its
   * ScalableArray instances.
   */
  protected int getCacheSize()
  {
    return 8 * 128 * 1024;
  }

  /**
   * Closes the root table and drops it; the name and ID indexes keep their entries.
   */
  public void close()
  {
    if (mRoot != null)
    {
      mRoot.close();
      mRoot = null;
    }
  }

  /**
   * Writes every registered element sorted by full path, tables with their record and column
   * counts and other elements with their record count; errors are printed, not thrown.
   */
  public void dump(File f)
  {
    try
    {
      PrintWriter out = new PrintWriter(f);

      out.println("SDDocument dump ...");
      out.println("All elements from mAllElements ...");
      int i = 0;
      SDElement[] elms = new SDElement[mAllElmCount];
      // Flattens every name chain into one array.
      for (SDElement elm : mAllElements.values())
      {
        elms[i] = elm;
        i++;

        while (elm.getNext() != null)
        {
          elm = elm.getNext();
          elms[i] = elm;
          i++;
        }
      }

      assert (i == mAllElmCount);
      CompareFullPath<SDElement> c = new CompareFullPath<SDElement>();
      Arrays.sort(elms, c);

      for (i = 0; i < mAllElmCount; i++)
      {
        SDElement elm = elms[i];

        if (elm instanceof SDTable)
        {
          SDTable table = (SDTable)elm;
          out.println(table.getFullPath() + " [" + table.size() + ", c=" + table.getColumnCount() + "]");
        }
        else
        {
          out.println(elm.getFullPath() + " [" + ((SDColumn)elm).recCount() + "]");

        }
      }

      out.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  static class CompareFullPath<T> implements Comparator<SDElement>
  {
    public int compare(SDElement o1, SDElement o2)
    {
      String fname1 = o1.getFullPath();
      String fname2 = o2.getFullPath();

      return fname1.compareTo(fname2);
    }
  }

  /**
   * File layout: the signature, the table count as a short, each table's model in getAllTables
   * order, then the data section when withData is set.
   */
  public void saveToBinFile(File f, boolean withData) throws IOException
  {
    RandomAccessFile raf = null;
    try
    {
      raf = new MBRandomAccessFile(f, "rw", 16*1024);

      SDTable[] tables = getAllTables();
      raf.seek(0);
      raf.write(sSignature);
      raf.writeShort(tables.length);
      for (int i = 0; i < tables.length; i++)
      {
        tables[i].saveModelToBin(raf);
      }

      if (withData)
      {
        saveDataToBinFile(raf);
      }

      // Closing here and nulling the reference lets a close failure propagate; the finally block
      // closes only after an earlier exception, and it swallows its own.
      raf.close();
      raf = null;
    }
    finally
    {
      if (raf != null)
      {
        try
        {
          raf.close();
        }
        catch (Exception e)
        { }
      }
    }
  }

  public SDElement getElement(int idx)
  {
    return mElements.get(idx);
  }

  /**
   * Indents two spaces per level unless compact; a newline follows both opening and closing tags
   * in either mode.
   */
  private void printElm(BufferedWriter out, int level, String name, boolean compact, boolean isEnd) throws IOException
  {
    if (!compact)
    {
      for (int i = 0; i < level; i++)
      {
          out.append("  ");
      }
    }

    if (!isEnd)
    {
      out.append("<").append(name).append(">");
      out.newLine();
    }
    else
    {
      out.append("</").append(name).append(">");
      out.newLine();
    }
  }

  /**
   * A null value gives an empty element, and other values are XML-escaped; compact mode writes no
   * newline.
   */
  private void printColumn(BufferedWriter out, int level, String name, String value, boolean compact) throws IOException
  {
    if (!compact)
    {
      for (int i = 0; i < level; i++)
      {
          out.append("  ");
      }
    }

    if (value != null)
    {
      out.append("<").append(name).append(">");
      out.append(Utils.escapeXML(value));
      out.append("</").append(name).append(">");
      if (!compact)
      {
        out.newLine();
      }
    }
    else
    {
      out.append("<").append(name).append("/>");
      if (!compact)
      {
        out.newLine();
      }
    }
  }

  /**
   * For each record of the table that belongs to parentRecNo, writes an opening tag, one child
   * element per column, then every child table limited to this record by recursion, then the
   * closing tag. For parentRecNo 4 it starts at getStartRecNo(4) and stops at the table's size or
   * at the first record where isRecordStillBelong fails.
   */
  private void saveToXML(BufferedWriter out, SDTable table, int level, int parentRecNo, boolean compact) throws IOException
  {
    int levelNext = level + 1;
    int size = table.size();
    int recStart = table.getStartRecNo(parentRecNo);
    for (int recNo = recStart; recNo < size && table.isRecordStillBelong(recNo, parentRecNo); recNo++)
    {
      printElm(out, level, table.getName(), compact, false);

      ArrayList<SDColumn> columns = table.getColumns();
      for (SDColumn col : columns)
      {
        String s = col.getValueAsString(recNo);
        printColumn(out, levelNext, col.getName(), s, compact);
      }

      ArrayList<SDTable> children = table.getChildren();
      for (SDTable child : children)
      {
        saveToXML(out, child, levelNext, recNo, compact);
      }

      printElm(out, level, table.getName(), compact, true);
    }
  }

  public void saveToXMLFile(File f, boolean compact) throws IOException
  {
    BufferedWriter out = null;

    try
    {
      out = new BufferedWriter(new OutputStreamWriter(
                                  new FileOutputStream(f), "UTF-8"));
      out.write("<?xml version = '1.0' encoding = 'UTF-8'?>");
      out.newLine();
      // The root is written at level 0 with parent record -1.
      saveToXML(out, mRoot, 0, -1, compact);
      out.close();
      out = null;
    }
    finally
    {
      if (out != null)
      {
        try
        {
          out.close();
        }
        catch (Exception e)
        {  }
      }
    }
  }

  /**
   * Reserves a long for the string pool offset, then writes the table data and the short -1234 as
   * a marker. It appends the context's interned strings, then seeks back to fill in where they
   * start.
   */
  private void saveDataToBinFile(RandomAccessFile raf) throws IOException
  {
    long strDataLocStorageLoc = raf.getFilePointer();
    raf.writeLong((long)0);

    mRoot.saveDataToBin(raf, 0, -1);
    raf.writeShort(-1234);

    long strDataLoc = raf.getFilePointer();
    mContext.getInternStrScalable().writeToRAF(raf);

    raf.seek(strDataLocStorageLoc);
    raf.writeLong(strDataLoc);
  }

  /**
   * Needs a document with no IDs issued yet, because the loaded tables take fresh IDs from the
   * current counter.
   */
  public void loadFromBinFile(File f) throws IOException
  {
    if (mUniqueIDCount > 0)
    {
      throw new IOException("SDDocument is not empty, loadFromBinFile() can work on an empty document.");
    }

    StringBuilder sb = new StringBuilder();
    RandomAccessFile raf = null;
    try
    {
      raf = new MBRandomAccessFile(f, "rw", 16*1024);

      byte[] signature = new byte[sSignature.length];
      raf.seek(0);
      int sigCnt = raf.read(signature);
      if (sigCnt != signature.length)
      {
        throw new IOException("SDDocument Signature not matching.");
      }

      for (int sIdx = 0; sIdx < signature.length; sIdx++)
      {
        if (signature[sIdx] != sSignature[sIdx])
        {
          throw new IOException("SDDocument Signature not matching.");
        }
      }

      // Every table is created before any model is read, so that loadModelFromBin can be handed
      // the full array; linking runs only after all models are loaded.
      int tableCount = raf.readShort();
      SDTable[] tables = null;
      if (tableCount >= 0)
      {
        tables = new SDTable[tableCount];
        int i = 0;
        for (i = 0; i < tableCount; i++)
        {
          tables[i] = new SDTable(this, createUniqueID());
        }

        mRoot = tables[0];

        for (i = 0; i < tableCount; i++)
        {
          tables[i].loadModelFromBin(raf, sb, tables);
        }

        for (i = 0; i < tableCount; i++)
        {
          tables[i].updateAndlinkTable();
        }
      }

      // The string pool offset patched in by saveDataToBinFile follows the models; the strings are
      // read first, then the pointer returns so the table data can be loaded.
      long strDataLoc = raf.readLong();
      long strDataLocReturn = raf.getFilePointer();

      raf.seek(strDataLoc);
      mContext.getInternStrScalable().readFromRAF(raf);

      raf.seek(strDataLocReturn);
      SDTable.loadDataFromBin(raf, tables);

      raf.close();
      raf = null;
    }
    finally
    {
      if (raf != null)
      {
        try
        {
          raf.close();
        }
        catch (Exception e)
        { }
      }
    }
  }
}
