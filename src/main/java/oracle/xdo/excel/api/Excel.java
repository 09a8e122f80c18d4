/*
 * Reads an OLE compound file, either from a path or from a stream first copied into a temporary
 * file, and exposes its workbook stream as a Workbook parsed from the raw bytes. On save, every
 * element of the input is written back through OleWriter in reader order. The exception is the
 * workbook element, which is replaced by the Workbook given to setWorkbook after it is serialized
 * to a temporary file. open must come before getWorkbook and saveAs, and close releases the reader
 * and deletes any temporary input copy.
 */
package oracle.xdo.excel.api;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.tmp.TmpFile;
import oracle.xdo.excel.common.ExcelProps;
import oracle.xdo.excel.common.FileCopy;
import oracle.xdo.excel.ole.Element;
import oracle.xdo.excel.ole.OleReader;
import oracle.xdo.excel.ole.OleWriter;

/*
this class is used to read an OLE file and to write an OLE file with only modified Workbook.
*/
public class Excel
{
    public static final String RCS_ID = 
      "$Header: /vob/tmp/xdo/src/oracle/xdo/excel/api/Excel.java,v 1.4 2007/08/08 21:46:01 devuser Exp $";

  private OleReader mOleReader = new OleReader();
  private Workbook  mModifiedWorkbook = null;
  /**
   * Set only by open(InputStream); close deletes this copy and resets the field, so a second close
   * leaves it alone.
   */
  private File      mTmpFileIn = null;
  private ExcelProps mProps = null;

  public Excel()
  {
    mProps = new ExcelProps();
  }

  public void setProperties(Properties props)
  {
    mProps.setProperties(props);
  }

  public void open(String path) throws IOException
  {
    // Both open methods fall back to java.io.tmpdir here, so the temporary files later created in
    // saveAs and writeWorkbook have a directory.
    if( mProps.mSystemTempDir == null )
    {
      Logger.log("system-temp-dir is not specified.", 5);
      // set to default
      mProps.mSystemTempDir = System.getProperty("java.io.tmpdir");
    }
    mOleReader.open(path);
  }

  public void open(InputStream in) throws IOException
  {
    if( mProps.mSystemTempDir == null )
    {
      Logger.log("system-temp-dir is not specified.", 5);
      // set to default
      mProps.mSystemTempDir = System.getProperty("java.io.tmpdir");
    }
    // OleReader opens by path, so the stream is copied into a temporary file first.
    mTmpFileIn = TmpFile.createTmpFile("xdo", ".tmp", mProps.mSystemTempDir);

    FileCopy.copy(in, mTmpFileIn);
    mOleReader.open(mTmpFileIn.getAbsolutePath());
  }

  public void close() throws IOException
  {
    mOleReader.close();
    if( mTmpFileIn != null )
    {
      mTmpFileIn.delete();
      mTmpFileIn = null;
    }
  }

  public Workbook getWorkbook() throws IOException
  {
    // Each call parses a new Workbook from the bytes; changes reach the output only after that
    // Workbook is passed to setWorkbook.
    byte[] data = mOleReader.getWorkbook();

    Workbook wb = new Workbook(data);

    return wb;
  }

  public void setWorkbook(Workbook wb)
  {
    mModifiedWorkbook = wb;
  }

  public void saveAs(OutputStream out) throws IOException
  {
    File tmp = TmpFile.createTmpFile("xdo", ".tmp", mProps.mSystemTempDir);
    saveAs(tmp.getAbsolutePath());

    FileCopy.copy(tmp, out);

    tmp.delete();
  }

  public void saveAs(String path) throws IOException
  {
    OleWriter out = new OleWriter();
    out.open(path);

    Vector elements = mOleReader.getElements();
    for(int i=0; i<elements.size(); i++)
    {
      Element e = (Element)elements.elementAt(i);
      // Without a modified workbook, the original workbook element is copied unchanged like every
      // other element.
      if( e.isWorkbook() && mModifiedWorkbook != null )
      {
        writeWorkbook(e, mModifiedWorkbook, out);
      }
      else
      {
        out.addElement(e, mOleReader);
      }
    }
    out.close();
  }

  private void writeWorkbook(Element e, Workbook wb, OleWriter out) throws IOException
  {
    File tmp        = TmpFile.createTmpFile("xdo", ".tmp", mProps.mSystemTempDir);
    wb.writeTo(tmp);
    out.addElement(e, tmp);
    tmp.delete();
  }
}
