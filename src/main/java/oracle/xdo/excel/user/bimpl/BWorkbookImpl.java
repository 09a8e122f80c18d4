/*
 * Opens a compound file and keeps the bytes of its Workbook stream, plus every other top-level
 * stream in memory. It then builds the global records and one BSheet per BOUNDSHEET entry, all
 * sharing one GlobalBlock that the name and sheet calls work on. Saving prepares the global block
 * and every sheet, writes them through a BIFFWriter into a temporary file, and stores that file as
 * the Workbook stream next to the kept streams.
 */
package oracle.xdo.excel.user.bimpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import oracle.xdo.common.io.LE;
import oracle.xdo.common.tmp.TmpFile;
import oracle.xdo.excel.common.ExcelProps;
import oracle.xdo.excel.ole.Element;
import oracle.xdo.excel.ole.OleReader;
import oracle.xdo.excel.ole.OleWriter;
import oracle.xdo.excel.user.Name;
import oracle.xdo.excel.user.Sheet;
import oracle.xdo.excel.user.biff.BIFFWriter;
import oracle.xdo.excel.user.biff.BOUNDSHEET;
import oracle.xdo.excel.user.biff.BOUNDSHEETBlock;
import oracle.xdo.excel.user.biff.GlobalBlock;
import oracle.xdo.excel.user.biff.RecordType;
import oracle.xdo.excel.user.common.WorkbookImpl;

/**
 * A BIFF8 workbook (.xls) read from the Workbook stream of a compound file. Saving writes the
 * workbook stream again and copies the file's other top-level streams.
 */
public class BWorkbookImpl implements WorkbookImpl
{
  private ExcelProps mProps;
  private GlobalBlock mGlobal;
  /**
   * Each stream's bytes are written back unchanged on save.
   */
  private Vector mOtherStreams = new Vector(); // Object[]{name, byte[]}

  public BWorkbookImpl(File file, ExcelProps props) throws IOException
  {
    mProps = props;
    OleReader reader = new OleReader();
    byte[] data;
    // The reader is closed in finally, even when no Workbook stream is found.
    try {
      reader.open(file.getAbsolutePath());
      Element wb = reader.getWorkbookElement();
      if (wb == null) throw new IOException("No Workbook stream in " + file);
      data = reader.getElementData(wb);
      Vector elements = reader.getElements();
      for (int i = 0; i < elements.size(); i++) {
        Element e = (Element)elements.elementAt(i);
        if (e != wb && e.isTopLevel() && e.getType() == Element.TYPE_STREAM)
          mOtherStreams.addElement(new Object[] { e.getName(), reader.getElementData(e) });
      }
    } finally {
      reader.close();
    }
    mGlobal = new GlobalBlock(data);
    mGlobal.parse();
    BOUNDSHEETBlock bsb = mGlobal.getBOUNDSHEETBlock();
    for (int i = 0; i < bsb.size(); i++) {
      BOUNDSHEET bs = bsb.get(i);
      // Every sheet reads the same byte array, from its BOUNDSHEET position to the closing EOF
      // that substreamEnd finds.
      int start = (int)bs.getStartPosition();
      mGlobal.addSheet(i, new BSheet(data, start, substreamEnd(data, start), bs, mGlobal));
    }
    // Names are parsed only after every sheet has been added.
    mGlobal.parseNames();
  }

  // last byte of the EOF that closes the substream starting at start (charts nest BOF/EOF)
  private static int substreamEnd(byte[] data, int start)
  {
    // depth rises at each BOF and falls at each EOF, so a nested chart is passed over: BOF, BOF,
    // EOF, EOF returns the end of the fourth. Without a closing EOF, the last byte of data is
    // returned.
    int depth = 0;
    int pos = start;
    while (pos + 4 <= data.length) {
      int type = LE.readUInt16(data, pos);
      int end = pos + LE.readUInt16(data, pos + 2) + 3;
      if (type == RecordType.BOF) depth++;
      if (type == RecordType.EOF && --depth == 0) return end;
      pos = end + 1;
    }
    return data.length - 1;
  }

  public GlobalBlock getGlobalBlock()
  {
    return mGlobal;
  }

  //------------------------------------------------------------------ names
  public Name createName(String name)
  {
    BName n = new BName(0, 0, name, null, mGlobal);
    mGlobal.addName(n);
    return n;
  }

  public void deleteName(String name)
  {
    Name n = getName(name);
    if (n != null) mGlobal.deleteName((BName)n);
  }

  public void deleteNames()
  {
    // Empties the shared name list in place.
    mGlobal.getNames().removeAllElements();
  }

  public Vector getNames()
  {
    return mGlobal.getNames();
  }

  public Name getName(String name)
  {
    // Returns the first exact, case-sensitive match; name must not be null.
    Vector v = mGlobal.getNames();
    for (int i = 0; i < v.size(); i++) {
      Name n = (Name)v.elementAt(i);
      if (name.equals(n.getName())) return n;
    }
    return null;
  }

  //------------------------------------------------------------------ sheets
  public int getNumberOfSheets()
  {
    return mGlobal.getSheets().size();
  }

  public String getSheetName(int sheetNo)
  {
    Sheet s = getSheet(sheetNo);
    return s == null ? null : s.getSheetName();
  }

  public int getSheetNo(String sheetName)
  {
    BSheet s = mGlobal.getSheet(sheetName);
    // Returns -1 for an unknown sheet name.
    return s == null ? -1 : s.getSheetNo();
  }

  public Sheet getSheet(String sheetName)
  {
    return mGlobal.getSheet(sheetName);
  }

  public Sheet getSheet(int sheetNo)
  {
    return mGlobal.getSheet(sheetNo);
  }

  public Sheet createSheet(String newSheetName)
  {
    return addSheet(null, null, newSheetName);
  }

  public Sheet createSheetAfter(String sheetName, String newSheetName)
  {
    return addSheet(null, sheetName, newSheetName);
  }

  public Sheet copySheet(Sheet src, String dest, String newSheetName)
  {
    return addSheet((BSheet)src, dest, newSheetName);
  }

  // inserts after the sheet named after, or at the end
  private Sheet addSheet(BSheet src, String after, String name)
  {
    // The new entry is always a worksheet, even for a copy.
    BOUNDSHEET bs = new BOUNDSHEET(0, 0, BOUNDSHEET.TYPE_WORKSHEET, name);
    BOUNDSHEETBlock bsb = mGlobal.getBOUNDSHEETBlock();
    int index;
    if (after == null) {
      bsb.addBOUNDSHEET(bs);
      index = bsb.size() - 1;
    } else {
      // The index addBOUNDSHEETAfter reports is capped at the last entry.
      index = Math.min(bsb.addBOUNDSHEETAfter(after, bs), bsb.size() - 1);
    }
    BSheet sheet;
    if (src != null) {
      // A copy parses src's bytes again under the new BOUNDSHEET; otherwise a fresh empty
      // substream is parsed.
      sheet = new BSheet(src, bs);
    } else {
      byte[] d = BSheet.emptySheet();
      sheet = new BSheet(d, 0, d.length - 1, bs, mGlobal);
    }
    mGlobal.addSheet(index, sheet);
    return sheet;
  }

  //------------------------------------------------------------------ saving
  public void saveAs(OutputStream out) throws IOException
  {
    OleWriter ow = new OleWriter();
    ow.open(out);
    write(ow);
  }

  public void saveAs(String path) throws IOException
  {
    OleWriter ow = new OleWriter();
    ow.open(path);
    write(ow);
  }

  private void write(OleWriter ow) throws IOException
  {
    // A temporary directory set in the properties wins over java.io.tmpdir.
    String dir = mProps.mSystemTempDir != null ? mProps.mSystemTempDir : System.getProperty("java.io.tmpdir");
    File tmp = TmpFile.createTmpFile("xdo", ".tmp", dir);
    try {
      new FileOutputStream(tmp).close(); // empty
      BIFFWriter out = new BIFFWriter(tmp);
      try {
        // Every block is prepared before any is written; then the global records go out, followed
        // by the sheets in list order, each preceded by setBOUNDSHEET.
        mGlobal.prepareToWrite();
        Vector sheets = mGlobal.getSheets();
        for (int i = 0; i < sheets.size(); i++) ((BSheet)sheets.elementAt(i)).prepareToWrite();
        mGlobal.writeTo(out);
        for (int i = 0; i < sheets.size(); i++) {
          out.setBOUNDSHEET();
          ((BSheet)sheets.elementAt(i)).writeTo(out);
        }
        // readers expect the workbook stream in big blocks, which start at 4096 bytes
        while (out.getFilePointer() < 4096) out.write(0);
      } finally {
        out.close();
      }
      // Added only after out is closed; the temporary file is deleted in the outer finally even if
      // writing fails.
      ow.addElement(new Element("Workbook", Element.TYPE_STREAM), tmp);
      for (int i = 0; i < mOtherStreams.size(); i++) {
        Object[] s = (Object[])mOtherStreams.elementAt(i);
        ow.addStream((String)s[0], (byte[])s[1]);
      }
      ow.close();
    } finally {
      tmp.delete();
    }
  }

  /**
   * Nothing to release: the input file was closed while it was read.
   */
  public void close() throws IOException
  {
  }
}
