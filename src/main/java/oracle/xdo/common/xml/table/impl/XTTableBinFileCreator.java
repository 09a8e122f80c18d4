package oracle.xdo.common.xml.table.impl;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.Properties;

import oracle.xdo.XDOException;
import oracle.xdo.XDOIOException;
import oracle.xdo.common.io.BufferedRandomAccessFile;
import oracle.xdo.common.xml.table.XTConstants;
import oracle.xdo.common.xml.table.XTTable;
import oracle.xdo.common.xml.table.util.DataIO;
import oracle.xdo.common.xml.table.util.InternString;

/**
 * XTTableBinFileCreator
 * <p/>
 * Writes a flat table into the xt binary file format. Columns are added first,
 * then the rows are inserted as String arrays, and close() completes the file.
 * Optionally the table is also kept in memory.
 */
public final class XTTableBinFileCreator {
    /**
     * This signature opens every file and is compared byte by byte when the file is read back.
     */
    static final byte[] sSignature = new byte[]{'X', 'D', 'O', '1', '1', 
                                                'G', 'F', 'T', 'B', '0', '1'};

    private static final String NEWLINE = "\r\n";
    /**
     * A closing '>' then a line break, then the '<' that opens the next element, so each element's
     * '<' comes from the write before it.
     */
    private static final String CNEWLINE = ">" + NEWLINE + "<";
    /** Inverted question mark, used to replace invalid character */
    private static final int REVERSE_QUESTION_MARK = 0xbf;
    
    XTTableImpl    mTable;
    boolean        mCreateInMem;
    File           mOutFile;
    OutputStream   mOutStream;
    RandomAccessFile  mOut;
    int            mRowCount;   // Current row count
    Properties     mRepParams = new Properties();
    Properties     mRepSummary = new Properties();
        
    /**
     * Constructs the output xt bin file.
     * @param outFile The output xt bin file name.
     * @param createInMemory
     * @throws IOException
     */
    public XTTableBinFileCreator(File outFile, boolean createInMemory) throws IOException {
        // Column definitions and the intern table live in this table even when rows are not kept
        // in memory.
        mTable = new XTTableImpl(null, 0); // Use it to save memory in pure 2D array
        mCreateInMem = createInMemory;
        mOutFile = outFile; 
    }

    /**
     * Constructs the output xt bin file stream.
     * @param outStream
     * @param createInMemory
     * @throws IOException
     */
    public XTTableBinFileCreator(OutputStream outStream, boolean createInMemory) throws IOException {
        mTable = new XTTableImpl(null, 0); // Use it to save memory in pure 2D array
        mCreateInMem = createInMemory;
        // Stream output is written first to a temporary file, because the header is rewritten at
        // the start once all rows are known.
        mOutFile = File.createTempFile("XTTableBinFile", ".bdata");
        mOutStream = outStream;
    }
        
    /**
     * Writes table header to the file.
     * @throws IOException
     */
    private void writeHeader(long afterDataPos) throws IOException  {
        XTColumnManager colMan = mTable.getColumnManager();
        // The header has a fixed size, so rewriting it at offset 0 never overwrites row data.
        mOut.seek(0);
        
        // Random access file starts from 0
        mOut.write(sSignature); 
        mOut.writeShort(colMan.size());
        mOut.writeInt(mRowCount);
        // Unless given as parameter, compute the file position right after the row data
        // (signature, column count, row count, this long value and the row indexes).
        if (afterDataPos <= 0) {
            // Each row holds 4 bytes per column; with 3 columns and 10 rows this gives 120 + 2 + 4
            // + 8 + 11 = 145.
            afterDataPos = 4L * colMan.size() * mRowCount + 2L + 4L + 8L + sSignature.length; 
        }
        // Readers seek to this offset to find the column definitions, the intern table and the
        // properties.
        mOut.writeLong(afterDataPos);
    }
                
    /**
     * Adds a column to the output table xt bin file.
     * @param colName The column name.
     * @param dType The column datatype as intended, use null for default. <br>
     *              If not null, it tells how to display and parse the value. <br>
     *              If null, STRING will be the default value.
     */
    public void addColumn(String colName, XTConstants.DTYPE dType) {
        XTColumnManager colMan = mTable.getColumnManager();
        // Columns are always stored as STRING; dType sets only the intended display and parse
        // type.
        XTColumnInfo column = colMan.createColumnInfo(colName, null, XTConstants.DTYPE.STRING);
        if (dType != null) {
            column.setIntendedType(dType);
        }
    }

    /**
     * Inserts the String data to the file.
     * @param data The String array of the data where the original form of data 
     *             (String format) is needed
     * @throws IOException
     */
    @SuppressWarnings("unchecked")
    public void insertRowData(String[] data) throws IOException {
        // The row count goes up before validation, so a rejected row still counts and the header
        // reports one more row than was written.
        mRowCount++;
        XTColumnManager colMan = mTable.getColumnManager();
        InternString interStr = mTable.getIntern();
        // The file is opened and a placeholder header written on the first row, so addColumn calls
        // after that are not reflected in the header.
        if (mOut == null) {
            mOut = new BufferedRandomAccessFile(mOutFile, "rw", 8192); 
            writeHeader(-1);
        }
        if (data == null) {
            throw new IOException("Data array is null. A non null array of String is expected.");
        }
        if (data.length != colMan.size()) {
            throw new IOException("Data array length " + data.length + " is not the same as " + 
                "# of columns. Expected " + colMan.size() + ".");
        }
        // Trim() the input-string so that strings differing only in surrounding spaces
        // share the same intern entry.
        int dataIndex = 0;
        InternString.Entry entry = null;
        for (int i = 0; i < data.length; i++) {
            // Called to write the data into the internal intern object
            String s = data[i];
            if (s != null) {
                // Values are trimmed before interning, so " a " and "a" share one intern index.
                entry = interStr.putAndGetEntry(s.trim()); // Remove spaces around the given string
                // The caller's array is changed in place to hold the trimmed, interned strings.
                data[i] = entry.toString(); // Use internal String instead for memory saving
                dataIndex = entry.getIndex();
            } else {
                // -1 marks a null cell; the XML conversion writes no element for it.
                dataIndex = -1;
            }
            mOut.writeInt(dataIndex);
        }
        if (mCreateInMem){
            // mRowCount already counts this row, so its zero-based index is one less.
            int row = mRowCount - 1;
            XT2DTable dataTable = mTable.mTable;
            for (int i = 0; i < data.length; i ++) {
                dataTable.setValue(row, i, data[i]);
            }
        }
    }

    /**
     * Given the file and the output stream, this method will simply read the 
     * file to the output stream.
     * @param inputFile
     * @param outStream
     * @throws IOException
     */
    private void copyFileToStream(File inputFile, OutputStream outStream) throws IOException {
        System.currentTimeMillis();
        int count = 0;
        byte[] buff = new byte[64*1024];
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(inputFile);
            while((count = fis.read(buff)) != -1) {
                outStream.write(buff, 0, count);
            }
            fis.close();
            fis = null;
            // Closing outStream here also closes the caller's stream.
            outStream.close();
            outStream = null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {  
                    // ignore
                }
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (Exception e) {  
                    // ignore
                }
            }
        }
    }
        
    /**
     * Writes the rest of the table (except for the data part) to the file and sets the 
     * report parameter and/or summary into the existing XTTableImpl object.
     *
     * @throws IOException
     */
    public void close() throws IOException  {
        // Only the temporary file created for stream output is deleted; a file given by the caller
        // is kept.
        boolean deleteOutFile = (mOutStream != null);
        try {
            // The pointer is right after the last row, so the actual position is written to the
            // header instead of the computed one.
            if (mOut == null) {
                mOut = new BufferedRandomAccessFile(mOutFile, "rw", 8192); 
                writeHeader(-1);
            }
            long outPos = mOut.getFilePointer();
            writeHeader(outPos);
            // writeHeader moved the pointer to the file start; seek back before appending the
            // trailing sections.
            mOut.seek(outPos);
            
            XTColumnManager colMan = mTable.getColumnManager();
            // The trailing sections follow in this order, and the reader reads them back in the
            // same order.
            colMan.write(mOut);
            
            InternString internStr = mTable.getIntern();
            internStr.writeToRAF(mOut);
            
            DataIO.writeProperties(mOut, mRepParams);
            DataIO.writeProperties(mOut, mRepSummary);
            mOut.close();
            mOut = null;
            if (mOutStream != null) {
                copyFileToStream(mOutFile, mOutStream);
                mOutFile.delete();
                // Setting mOutFile to null keeps the finally block from deleting again.
                mOutFile = null;
                mOutStream = null;
            }
            
            if (!mCreateInMem) {
                mTable = null;
            } else {
                mTable.setReportParamProperties(mRepParams);
                mTable.setReportSummaryProperties(mRepSummary);
            }
        } finally {
            // After a failure the temporary file is still removed; the caller's stream may stay
            // open.
            if (deleteOutFile && mOutFile != null) {
                mOutFile.delete();
            }
        }
    }
        
    /**
     * Returns the table object that is initially retrieved along with the creation of 
     * this instance.
     *
     * @return The table object if it is created in memory, otherwise null.
     * @see XTTableBinFileCreator#XTTableBinFileCreator(File, boolean)  
     */
    public XTTable getXTTable() {
        if (mCreateInMem) {
            return mTable;
        } else {
            return null;
        }
    }
    
    /**
     * Add a report parameter from the given name and value.
     *
     * @param name The name of the report parameter.
     * @param value The initial value of the report parameter. 
     */
    public void addReportParameter(String name, String value) {
        mRepParams.setProperty(name, value);
    }
              
    /**
     * Add a report summary from the given name and value.
     *
     * @param name The summary's name of the report summary.
     * @param value The initial value of the report summary. 
     */
    public void addReportSummary(String name, String value) {
        mRepSummary.setProperty(name, value);
    }

    private static void printHeader(BufferedWriter pw) throws XDOIOException,
      XDOException {
        try {
          // header
          pw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
          pw.write(NEWLINE);
          pw.write("<ROWSET>");
          pw.write(NEWLINE);
        } catch (Exception ex) {
          throw new XDOIOException(ex);
        }
    }

    private static void printTrailer(BufferedWriter pw) throws XDOIOException,
      XDOException {
        try {
          // trailer
          pw.write("</ROWSET>");
          pw.write(NEWLINE);
        } catch (Exception ex) {
          throw new XDOIOException(ex);
        }
    }
  
    private static void printElement(BufferedWriter wr, String elmName, String value)
      throws XDOIOException, XDOException {
        try {
          // print each column element; the opening '<' was written by the previous CNEWLINE
          wr.write(elmName, 0, elmName.length());
          wr.write('>');
          escapeXML2(wr, value);
          wr.write("</", 0, 2);
          wr.write(elmName, 0, elmName.length());
          wr.write(CNEWLINE, 0, CNEWLINE.length());
        } catch (Exception ex) {
          throw new XDOIOException(ex);
        }
    }
  
    private static final boolean isSpace(int ch) {
      return ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n';
    }
  
    private static final int getValidChar(int ch) {
      // Control characters other than tab, CR and LF are not allowed in XML 1.0 and become an
      // inverted question mark.
      return (ch < 0x20 && !isSpace(ch)) ? REVERSE_QUESTION_MARK : ch;
    }
  
    private static void escapeXML2(BufferedWriter wr, String s)
      throws XDOIOException, XDOException {
        if (s == null) {
          return;
        }
  
        int i;
        int ch;
        final int slen = s.length();
        boolean noEscape = true;
  
        // A first pass checks whether anything needs escaping, so plain values are written in one
        // call.
        for (i = 0; i < slen && noEscape; i++) {
          ch = s.charAt(i);
  
          switch (ch) {
            case '&':
            case '>':
            case '<':
            case '\'':
            case '"':
              noEscape = false;
              break;
            default:
              if (getValidChar(ch) != ch) { // Invalid char
                noEscape = false;
              }
          }
        }
  
        try {
          if (noEscape) {
            wr.write(s, 0, s.length());
            return;
          }
  
          for (i = 0; i < slen; i++) {
            ch = s.charAt(i);
            switch (ch) {
              case '&':
                wr.write("&amp;", 0, 5);
                break;
              case '>':
                wr.write("&gt;", 0, 4);
                break;
              case '<':
                wr.write("&lt;", 0, 4);
                break;
              case '\'':
                wr.write("&apos;", 0, 6);
                break;
              case '\"':
                wr.write("&quot;", 0, 6);
                break;
              default: {
                if (ch < 0x20 && !isSpace(ch)) {
                  ch = REVERSE_QUESTION_MARK;
                }
                wr.write(ch);
              }
            } // switch
          }
        } catch (Exception ex) {
          throw new XDOIOException(ex);
        }
    }
        
    /**
     * Converts the flat xt binary table to the xml format that can be parsed by 
     * DOM or SAX and read into the XT table again. Note that the report parameter 
     * and report summary are not transformed in the result output.
     *
     * @param binFile The file to store the data in xt table binary format.
     * @param outStream The output stream storing the table data in xml format.
     * @throws XDOIOException
     * @throws XDOException
     */
    public static void convertFlatTableBinToXML(File binFile, OutputStream outStream) 
        throws XDOIOException, XDOException {
        XTTableImpl result = null;
        
        // Read the entire file header and table data from this RAF (which is the file to be read).
        BufferedRandomAccessFile raf = null;
        try {
            raf = new BufferedRandomAccessFile(binFile, "r", 32*1024);
            byte[] signature = new byte[sSignature.length];
            int sigCnt = raf.read(signature);
            if (sigCnt != signature.length) {
                throw new XDOIOException("XTTable Signature not matching.");
            }
            for (int sIdx = 0; sIdx < signature.length; sIdx ++) {
                if (signature[sIdx] != sSignature[sIdx]) {
                    throw new XDOIOException("XTTable Signature not matching.");
                }
            }
            signature = null;
            
            // Get the whole data
            int colCnt = raf.readShort(); 
            int rowCnt = raf.readInt();  
            long afterDataPos = raf.readLong(); 
            
            long pos = raf.getFilePointer();
            
            // Column definitions and strings come after the row data, so they are read first and
            // the pointer then returns to the rows.
            raf.seek(afterDataPos);
            result = new XTTableImpl(null, rowCnt);
            XTColumnManager colMan = result.getColumnManager();
            colMan.read(raf);
            XTColumnInfo[] cInfos = colMan.getAllColumnInfo();
    
            InternString internStr = result.getIntern();
            String[] txtArr = internStr.readFromRAF(raf); // Returns the strings from the intern table
    
            // Only the column infos and string array are needed from here on.
            result = null; // Release to save the memory
            raf.seek(pos);
            int strIndex = 0;
            String v = null;
            
            BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(outStream, Charset.forName("UTF-8")), 256*1024);
            printHeader(wr);
            
            for (int row = 0; row < rowCnt; row ++) {
                // The row opens as "<ROW" and CNEWLINE adds ">", a line break and the next
                // element's "<".
                wr.write("<ROW", 0, 4);
                wr.write(CNEWLINE, 0, CNEWLINE.length());
                for (int col = 0; col < colCnt; col ++) {
                    strIndex = raf.readInt();
                    // A negative index is a null cell and writes no element, so an empty row
                    // becomes "<ROW>" followed by a line and "</ROW>".
                    if (strIndex >= 0) {
                        v = txtArr[strIndex];
                        printElement(wr, cInfos[col].getName(), v);
                    }
                }
                // The '<' of this closing tag was written by the preceding CNEWLINE.
                wr.write("/ROW>", 0,5);
                wr.write(NEWLINE, 0, NEWLINE.length());
            }
            printTrailer(wr);
            // Closing the writer also closes outStream.
            wr.close();
        } catch (IOException ioe) {
            throw new XDOIOException(ioe);
        } catch (Exception e) {
            throw new XDOException(e); 
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (Exception ex) {
                    // ignore
                }
                raf = null;
            }
        }
    }
    
}
