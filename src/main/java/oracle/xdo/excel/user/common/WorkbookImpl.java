/*
 * Declares what a workbook back end must offer: defined names by name, sheets by name or number
 * with create and copy, saving to a stream or a path, and closing.
 */
package oracle.xdo.excel.user.common;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import oracle.xdo.excel.user.Name;
import oracle.xdo.excel.user.Sheet;

/**
 * What a workbook implementation (BIFF or OOXML) provides behind the Workbook facade.
 */
public interface WorkbookImpl
{
  public Name createName(String name);
  public void deleteName(String name);
  public void deleteNames();
  public Vector getNames();
  public Name getName(String name);
  public int getNumberOfSheets();
  public String getSheetName(int sheetNo);
  public int getSheetNo(String sheetName);
  public Sheet getSheet(String sheetName);
  public Sheet getSheet(int sheetNo);
  public Sheet createSheet(String newSheetName);
  public Sheet createSheetAfter(String sheetName, String newSheetName);
  /**
   * BWorkbookImpl takes dest as the name of the sheet the copy goes after.
   */
  public Sheet copySheet(Sheet src, String dest, String newSheetName);
  public void saveAs(OutputStream out) throws IOException;
  public void saveAs(String path) throws IOException;
  public void close() throws IOException;
}
