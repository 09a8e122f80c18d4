/*
 * Wraps a spreadsheet behind one API and forwards every sheet, name and save call to a
 * WorkbookImpl chosen at construction. When OOXML.checkFileType reports 1 for the path, the
 * XML-based XWorkbookImpl is used; otherwise BWorkbookImpl is used. The stream constructor always
 * uses BWorkbookImpl after spooling the stream to a temp file. The file and ExcelProps are kept so
 * clone can open a second Workbook on the same file, and close releases the implementation and,
 * for stream-built workbooks, removes the temp file.
 */
package oracle.xdo.excel.user;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.ooxml.OOXML;
import oracle.xdo.common.tmp.TmpFile;
import oracle.xdo.excel.common.ExcelProps;
import oracle.xdo.excel.common.FileCopy;
import oracle.xdo.excel.user.bimpl.BWorkbookImpl;
import oracle.xdo.excel.user.common.WorkbookImpl;
import oracle.xdo.excel.user.ximpl.XWorkbookImpl;

public class Workbook {
    public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/excel/user/Workbook.java /main/8 2013/01/11 14:43:59 jsmith Exp $";

    /**
     * Target of all delegating methods; each constructor sets it once and nothing replaces it.
     */
    private WorkbookImpl mImpl;
    private File mExcelFile = null;
    /**
     * True only for the stream constructor, whose file is a private temp copy.
     */
    private boolean mDeleteExcelFileOnExit = false;
    private ExcelProps mProps = new ExcelProps();

    public Workbook(String path, Properties props) throws IOException {
        mExcelFile = new File(path);
        mProps.setProperties(props);
        if (OOXML.checkFileType(path) == 1) {
            mImpl = new XWorkbookImpl(mExcelFile, mProps);
        } else {
            mImpl = new BWorkbookImpl(mExcelFile, mProps);
        }
    }

    private Workbook(File excelFile, ExcelProps props) throws IOException {
        mExcelFile = excelFile;
        // The props object is shared with the workbook being cloned, not copied, so later changes
        // made through one are seen by the other.
        mProps = props;
        if (OOXML.checkFileType(excelFile.getAbsolutePath()) == 1) {
            mImpl = new XWorkbookImpl(mExcelFile, mProps);
        } else {
            mImpl = new BWorkbookImpl(mExcelFile, mProps);
        }
    }

    // Construct a workbook from an InputStream.
    // Falls back to java.io.tmpdir when system-temp-dir is not set.
    public Workbook(InputStream in, Properties props) throws IOException{
        mProps.setProperties(props);
        // Must run before the temp file is created, since createTmpFile takes this directory.
        if (mProps.mSystemTempDir == null) {
          mProps.mSystemTempDir = System.getProperty("java.io.tmpdir");
          Logger.log("system-temp-dir is not specified. Use java.io.tmpdir(" + mProps.mSystemTempDir + ") instead.", 
            5);
        }

        // Copy the input stream into a temp file, deleted on close().
        mExcelFile = TmpFile.createTmpFile("xdo", ".tmp", mProps.mSystemTempDir);
        mDeleteExcelFileOnExit = true;
        FileCopy.copy(in, mExcelFile);

        // Stream input is never type-checked, so it is always read as a BIFF workbook.
        mImpl = new BWorkbookImpl(mExcelFile, mProps);
    }

    /**
     * Reopens the same file with the same props, and on IOException logs and returns null. The
     * clone's delete flag stays false, so only the original's close removes a temp file.
     */
    public Object clone() {
        try {
            return new Workbook(mExcelFile, mProps);        
        } catch (IOException e) {
            Logger.log(e);
            return null;
        }
    }

    public Name createName(String name) {
        return mImpl.createName(name);
    }
    
    public void deleteName(String name) {
        mImpl.deleteName(name);
    }

    public void deleteNames() {
        mImpl.deleteNames();
    }

    public Vector getNames() {
        return mImpl.getNames();
    }

    public Name getName(String name) {
        return mImpl.getName(name);
    }

    public int getNumberOfSheets() {
        return mImpl.getNumberOfSheets();
    }

    public String getSheetName(int sheetNo) {
        return mImpl.getSheetName(sheetNo);
    }

    public int getSheetNo(String sheetName) {
        return mImpl.getSheetNo(sheetName);
    }

    public Sheet getSheet(String sheetName) {
        return mImpl.getSheet(sheetName);
    }

    public Sheet getSheet(int sheetNo) {
        return mImpl.getSheet(sheetNo);
    }

    public Sheet createSheet(String newSheetName) {
        return mImpl.createSheet(newSheetName);
    }

    public Sheet createSheetAfter(String sheetName, String newSheetName) {
        return mImpl.createSheetAfter(sheetName, newSheetName);
    }

    public Sheet copySheet(Sheet src, String dest, String newSheetName) {
        return mImpl.copySheet(src, dest, newSheetName);
    }

    public void saveAs(OutputStream out) throws IOException {
        mImpl.saveAs(out);
    }

    public void saveAs(String path) throws IOException {
        mImpl.saveAs(path);
    }

    /**
     * The implementation is closed before the file is deleted, and the file is removed only when
     * this workbook created it.
     */
    public void close() throws IOException {
        mImpl.close();
        if (mDeleteExcelFileOnExit) {
            mExcelFile.delete();
        }
    }
}
