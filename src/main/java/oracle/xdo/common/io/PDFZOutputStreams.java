package oracle.xdo.common.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import oracle.xdo.common.lang.LocaleUtil;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.tmp.TmpFile;
import oracle.xdo.common.xml.XSLTWrapper;

/** <p>This is a class to output catalog pdf files. This outputs pdf files into a zip
 * file and this also outputs an index file to locate pdf records.</p>
 */
public class PDFZOutputStreams extends OutputStream
{

    // this is used to encode when printing xml elements
    private static final String XML_ENCODING = "UTF-8";
    private static final String XSL_TO_HTML_STR = 
   "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
   "<xsl:stylesheet xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" version=\"2.0\">\n" +
   "<xsl:param name=\"_XDODIRERCTION\"></xsl:param>\n" +
   "<xsl:output indent=\"yes\" />\n" +
   "<xsl:template match=\"/\">\n" +
   "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n" +
   "<xsl:if test=\"$_XDODIRERCTION!=''\"><xsl:attribute name=\"dir\"><xsl:value-of select=\"$_XDODIRERCTION\"/></xsl:attribute></xsl:if>\n" +
   "<head>\n" +
   "<style type=\"text/css\" id=\"internalStyle\">\n" +
   ".c1h {margin-left: 5pt; margin-right:5pt; border-bottom:0.5pt solid black; margin-bottom:1pt;}\n" +
   ".c2h {margin-left: 15pt; margin-right: 15pt;}\n" +
   ".c3h {margin-left: 5pt; margin-right:5pt; border-bottom:0.5pt solid black; margin-bottom:1pt;}\n" +
   ".c4h {margin-left: 40pt; margin-right: 40pt; border-bottom:0.5pt solid black; margin-bottom:1pt;}\n" +
   ".c1 {margin-left: 5pt; margin-right:5pt; }\n" +
   ".c2 {margin-left: 15pt; margin-right: 15pt;}\n" +
   ".c3 {margin-left: 5pt; margin-right:5pt;}\n" +
   ".c4 {margin-left: 40pt; margin-right: 40pt;}\n" +
   "</style>\n" +
   "</head>\n" +
   "<body>\n" +
   "<table table-layout=\"auto\">\n" +
   "<tr>\n" +
   "<td valign=\"top\"><p class=\"c1h\"><b>From<br/><xsl:value-of select=\"/catalog-index/combined-label\"/></b></p></td>\n" +
   "<td valign=\"top\"><p class=\"c2h\"></p></td>\n" +
   "<td valign=\"top\"><p class=\"c3h\"><b>To<br/><xsl:value-of select=\"/catalog-index/combined-label\"/></b></p></td>\n" +
   "<td valign=\"top\"><p class=\"c4h\"><b>In<br/>Document</b></p></td>\n" +
   "</tr>\n" +
   "<xsl:for-each select=\"//document\">\n" +
   "<tr>\n" +
   "<td valign=\"top\"><p class=\"c1\"><xsl:value-of select=\".//value[../../record-type='First' and ../name='_combined']\"/></p></td>\n" +
   "<td valign=\"top\"><p class=\"c2\"><b>...</b></p></td>\n" +
   "<td valign=\"top\"><p class=\"c3\"><xsl:value-of select=\".//value[../../record-type='Last' and ../name='_combined']\"/></p></td>\n" +
   "<td valign=\"top\"><p class=\"c4\"><a href=\"{.//file-name}\"><xsl:value-of select=\".//file-name\"/></a></p></td>\n" +
   "</tr>\n" +
   "</xsl:for-each>\n" +
   "</table>\n" +
   "</body>\n" +
   "</html>\n" +
   "</xsl:template>\n" +
   "</xsl:stylesheet>\n";
    // zip output stream to put the output stream into
    private ZipOutputStream mZipOutStream;
    // output stream to print index.xml
    private OutputStreamWriter mIndexXmlOutStream;
    // file to put a temporary index xml on
    private File mIndexXmlFile;
    // file to put a temporary index html to be output as index.html in ZIP
    private File mIndexHtmlFile;
    // zip file name counter, this is incremented when a document is created
    private int mDocCount = 0;
    // currently active file in the output stream
    private ZipEntry mDocZipEntry;
    // properties
    private Properties mFirstProps = new Properties();
    private Properties mLastProps = new Properties();
    private String mFirstPageNo;
    private String mLastPageNo;
    private boolean mDocIsWritten;
    private byte[] mSingleByte = new byte[1];
    private int mInfoNameCount;
    private Hashtable mPropOrder = new Hashtable();
    private String mLocale = "en-US";
    private boolean mIsBidi;
    private boolean mIsPrintedCombinedLabel;
    // docindex.xml
    private File mDocIndexFile;
    private OutputStreamWriter mDocIndexXmlOutStream;
    private int mDocIdxRecPageNo1 = -1; // one based
    private int mDocIdxRecPageNo2 = -1; // one based
    private int mDocIdxAllPageNo2 = -1; // total # pages
    private int mDocIdxRecCount = 0;    // number of doc records.
    private Properties mDocIdxProps = new Properties();    

    /**
     * Creates a PDFZOutputStreams
     * @param oStream destination output stream
     * @param props properties, "system-temp-dir" gives the directory for temporary files
     */
    public PDFZOutputStreams(OutputStream oStream, Properties props)
    {
        String tmpDir = props.getProperty("system-temp-dir");
        mIsBidi = LocaleUtil.isBidi(mLocale);
        FileOutputStream fos = null;
        FileOutputStream fosDocIdx = null;

        try
        {
            mZipOutStream = new ZipOutputStream(oStream);
            mIndexXmlFile = TmpFile.createTmpFile("pdfz_index", ".xml", tmpDir);
            mIndexHtmlFile =
                TmpFile.createTmpFile("pdfz_index", ".html", tmpDir);
            mDocIndexFile = 
                TmpFile.createTmpFile("pdfz_DocIndex", ".xml", tmpDir);
            fos = new FileOutputStream(mIndexXmlFile);
            mIndexXmlOutStream =
                    new OutputStreamWriter(new BufferedOutputStream(fos),
                                           XML_ENCODING);
            fosDocIdx = new FileOutputStream(mDocIndexFile);
            mDocIndexXmlOutStream =
                    new OutputStreamWriter(new BufferedOutputStream(fosDocIdx),
                                           XML_ENCODING);
            // print header
            indexXmlPrintHeader();
            docIndexXmlPrintHeader();

            fos = null;
            fosDocIdx = null;
        }
        catch (IOException e)
        {
            Logger.log(this, e);
        }
        finally
        {
            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (Exception ex)
                {
                }
            }
            if (fosDocIdx != null)
            {
                try
                {
                    fosDocIdx.close();
                }
                catch (Exception ex)
                {
                }
            }
        }
    }

    public void setLocale(String locale)
    {
        mLocale = locale;
        mIsBidi = LocaleUtil.isBidi(mLocale);
    }

    /**
     * Sets the current page number.
     * The first call for a document sets its first page number;
     * every call sets its last page number.
     * @param pageNo
     */
    public void setPageNumber(String pageNo)
    {
        // set the first page number (this check is done by setting firstpage equals to null)
        if (mFirstPageNo == null)
        {
            mFirstPageNo = pageNo;
        }
        mLastPageNo = pageNo;
    }

    public void setTotalPageNumber(int pageNo)
    {
       mDocIdxAllPageNo2 = pageNo;
    }
    /**
     * Updates the index information order
     */
    private void updateCatalogIndexInfoOrder(String name)
    {
        if (!mPropOrder.containsKey(name))
        {
            mPropOrder.put(name, new Integer(++mInfoNameCount));
        }
    }

    /**
     * Reorders the catalog index information order and get it
     * @returns Ordered name array
     */
    private String[] getCatalogIndexInfoOrder()
    {
        String[] result = new String[mPropOrder.size()];
        int idx;
        for (Enumeration names = mPropOrder.keys();
             names.hasMoreElements(); )
        {
            String name = (String)names.nextElement();
            idx = ((Integer)mPropOrder.get(name)).intValue() - 1;
            result[idx] = name;
        }
        return result;
    }

    /**
     * Adds a catalog index information such as invoice number,
     * sold to customer, etc. The first and the last value given for
     * a name within a document are printed in index.xml as
     * record properties of the "First" and "Last" index records.
     * @param name name of catalog index information
     * @param value value of catalog index information
     */
    public void addCatalogIndexInfo(String name, String value)
    {
        if (name == null || value == null)
        {
            return;
        }
        updateCatalogIndexInfoOrder(name);
        if (mFirstProps.getProperty(name) == null)
        {
            mFirstProps.setProperty(name, value);
        }
        mLastProps.setProperty(name, value);
    }


    /**
     * Starts creating a new document in the zip file
     */
    public void createDoc()
    {
        // at first close the doc zip entry
        closeDocZipEntry();

        String docFileName = getNextDocName();

        mDocZipEntry = new ZipEntry(docFileName);

        try
        {
            mZipOutStream.putNextEntry(mDocZipEntry);
        }
        catch (IOException e)
        {
            Logger.log(this, e);
            mDocZipEntry = null;
        }
    }

    /**
     * Closes current document and
     * outputs index.xml
     */
    @Override
    public void close()
    {
        closeAndClear();
    }

    /**
     * Closes current document,
     * outputs the index files and removes the temporary files.
     */
    private void closeAndClear()
    {
        // mZipOutStream is null once this has already been done
        if (mZipOutStream == null)
        {
            return;
        }
        try
        {
            closeDocZipEntry();

            // file closed, then start index xml creation
            indexXmlPrintTailer();

            if (mDocIdxRecCount > 0) {
                docIndexXmlPrintTailer();
                // put docindex.xml file
                ZipEntry docIndexXmlZipEntry = new ZipEntry("docindex.xml");
                mZipOutStream.putNextEntry(docIndexXmlZipEntry);
                fileWrite(mDocIndexFile, mZipOutStream);
                mZipOutStream.closeEntry();
            }
            
            // put index.xml file
            ZipEntry indexXmlZipEntry = new ZipEntry("index.xml");
            mZipOutStream.putNextEntry(indexXmlZipEntry);
            fileWrite(mIndexXmlFile, mZipOutStream);
            mZipOutStream.closeEntry();

            // convert xml to html
            createIndexHtmlFile();

            // put index.html file
            ZipEntry indexHtmlZipEntry = new ZipEntry("index.html");
            mZipOutStream.putNextEntry(indexHtmlZipEntry);
            fileWrite(mIndexHtmlFile, mZipOutStream);
            mZipOutStream.closeEntry();

            mZipOutStream.close();

            mZipOutStream = null;

        }
        catch (Exception e)
        {
            Logger.log(this, e);
        }
        finally
        {
            if (mZipOutStream != null)
            {
                try
                {
                    mZipOutStream.close();
                }
                catch (IOException e)
                {
                }
                mZipOutStream = null;
            }

            if (mIndexXmlOutStream != null)
            {
                try
                {
                    mIndexXmlOutStream.close();
                }
                catch (IOException e)
                {
                }
                mIndexXmlOutStream = null;
            }

            if (mDocIndexXmlOutStream != null)
            {
                try
                {
                    mDocIndexXmlOutStream.close();
                }
                catch (IOException e)
                {
                }
                mDocIndexXmlOutStream = null;
            }
            mIndexXmlFile.delete();
            mIndexHtmlFile.delete();
            mDocIndexFile.delete();
        }
    }

    /**
     * Creates an index file in html by transforming index.xml.
     */
    private void createIndexHtmlFile()
    {
        InputStream xmlInStream = null;
        StringReader xslInReader = null;
        OutputStream outStream = null;
        Properties props = new Properties();
        if(mIsBidi)
        {
          props.setProperty("xslt._XDODIRERCTION", "'rtl'");
        }

        try
        {
            xmlInStream =
                    new BufferedInputStream(new FileInputStream(mIndexXmlFile));
            outStream =
                    new BufferedOutputStream(new FileOutputStream(mIndexHtmlFile));
            // get xsl from the built-in stylesheet
            xslInReader = new StringReader(XSL_TO_HTML_STR);

            // transform
            XSLTWrapper xsltw = new XSLTWrapper(props);

            xsltw.transform(xmlInStream, xslInReader, outStream);

            // close
            outStream.close();
            outStream = null;

        }
        catch (Exception e)
        {
            Logger.log(this, e);
        }
        finally
        {
            if (xmlInStream != null)
            {
                try
                {
                    xmlInStream.close();
                }
                catch (IOException e)
                {
                }
                xmlInStream = null;
            }

            if (outStream != null)
            {
                try
                {
                    outStream.close();
                }
                catch (IOException e)
                {
                }
                outStream = null;
            }
        }
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException
    {
        ensureDocEntry();
        mZipOutStream.write(b, off, len);
    }

    @Override
    public void write(int ch) throws IOException
    {
        mSingleByte[0] = (byte)(ch & 0xff);
        write(mSingleByte, 0, 1);
    }

    @Override
    public void flush() throws IOException
    {
    }

    private void indexXmlPrintHeader()
    {
        if (mIndexXmlOutStream == null)
        {
            return;
        }
        try
        {
            mIndexXmlOutStream.write("<?xml version = \'1.0\' encoding = 'UTF-8'?>\n");
            mIndexXmlOutStream.write("<catalog-index>\n");
        }
        catch (IOException e)
        {
            Logger.log(this, e);
            // close it
            try
            {
                mIndexXmlOutStream.close();
            }
            catch (IOException ex)
            {
            }
            mIndexXmlOutStream = null;
        }
    }

    private void indexXmlPrintTailer()
    {
        if (mIndexXmlOutStream == null)
        {
            return;
        }

        try
        {
            mIndexXmlOutStream.write("</catalog-index>\n");
            mIndexXmlOutStream.close();
            mIndexXmlOutStream = null;
        }
        catch (IOException e)
        {
            Logger.log(this, e);
            // close it
            try
            {
                mIndexXmlOutStream.close();
            }
            catch (IOException ex)
            {
            }
            mIndexXmlOutStream = null;
        }
    }

    private void docIndexXmlPrintHeader()
    {
        if (mDocIndexXmlOutStream == null)
        {
            return;
        }
        try
        {
            mDocIndexXmlOutStream.write("<?xml version = \'1.0\' encoding = 'UTF-8'?>\n");
            mDocIndexXmlOutStream.write("<index>\n");
            mDocIndexXmlOutStream.write("<documents>\n");
        }
        catch (IOException e)
        {
            Logger.log(this, e);
            // close it
            try
            {
                mDocIndexXmlOutStream.close();
            }
            catch (IOException ex)
            {
            }
            mDocIndexXmlOutStream = null;
        }
    }

    private void docIndexXmlPrintTailer()
    {
        if (mDocIndexXmlOutStream == null)
        {
            return;
        }

        try
        {
            if (mDocIdxRecPageNo1 > 0) {
              mDocIdxRecPageNo2 = mDocIdxAllPageNo2;
              docIndexWriteRecord();
            }
            
            mDocIndexXmlOutStream.write("</documents>\n");
            xmlPrintElement(mDocIndexXmlOutStream, "totalpages", String.valueOf(mDocIdxAllPageNo2));
            xmlPrintElement(mDocIndexXmlOutStream, "totaldocuments", String.valueOf(mDocIdxRecCount));
            mDocIndexXmlOutStream.write("</index>\n");
            mDocIndexXmlOutStream.close();
            mDocIndexXmlOutStream = null;
        }
        catch (IOException e)
        {
            Logger.log(this, e);
            // close it
            if (mDocIndexXmlOutStream != null) {
              try {
                mDocIndexXmlOutStream.close();
              } catch (Exception ignore) {
              }
              mDocIndexXmlOutStream = null;
            }
        }
    }

    private void docIndexWriteRecord()
    {
        if (mDocIndexXmlOutStream == null)
        {
            return;
        }

        try
        {
            mDocIndexXmlOutStream.write("<document>\n");
            xmlPrintElement(mDocIndexXmlOutStream, "begin_page", String.valueOf(mDocIdxRecPageNo1));
            xmlPrintElement(mDocIndexXmlOutStream, "end_page", String.valueOf(mDocIdxRecPageNo2));
            xmlPrintElement(mDocIndexXmlOutStream, "document_no", String.valueOf(mDocIdxRecCount));
            writeProperty(mDocIndexXmlOutStream, mDocIdxProps);
            mDocIndexXmlOutStream.write("</document>\n");
        }
        catch (IOException e)
        {
            Logger.log(this, e);
            // close it
            if (mDocIndexXmlOutStream != null) {
              try {
                mDocIndexXmlOutStream.close();
              } catch (Exception ignore) {
              }
              mDocIndexXmlOutStream = null;
            }
        }
    }
    
    private void writeProperty(OutputStreamWriter out, Properties props) throws IOException
    {
      if (out == null)
      {
          return;
      }

      Iterator keys = props.keySet().iterator();
      while (keys.hasNext()) {
        String key = (String)keys.next();
        String value = props.getProperty(key);
        xmlPrintElement(out, key, value);
      }
    }
    
    public void doDocIndexCommand(String cmd, String name, String value, int pageNo) {
      if ("new".equals(cmd)) {
        if (mDocIdxRecPageNo1 > 0 && mDocIdxRecPageNo1 < pageNo) {
          // starting a new record. Close last record.   
          mDocIdxRecPageNo2 = pageNo - 1;
          docIndexWriteRecord();
          mDocIdxRecCount++;
        } else if (mDocIdxRecPageNo1 <= 0) {
          mDocIdxRecCount++;
        }

        mDocIdxProps.clear();
        mDocIdxRecPageNo1 = pageNo;
        mDocIdxRecPageNo2 = -1;

        if (name != null && value != null) {
          cmd = "set";
        }
      }
      
      if ("set".equals(cmd) && name != null && value != null) {
        mDocIdxProps.setProperty(name, value);
      }
    }  
    private void indexXmlPrintDocument()
    {
        if (mIndexXmlOutStream == null)
        {
            return;
        }
        try
        {
            if (!mIsPrintedCombinedLabel)
            {
                mIsPrintedCombinedLabel = true;
                StringBuffer sBuf = new StringBuffer(128);
                String[] keys = getCatalogIndexInfoOrder();
                for (int i = 0; i < keys.length; i++)
                {
                   if (i == 0)
                   {
                      sBuf.append(keys[i]);
                   }
                   else
                   {
                     sBuf.append(", ");
                     sBuf.append(keys[i]);
                   } 
                }
                xmlPrintElement(mIndexXmlOutStream, "combined-label", sBuf.toString());
            }
            mIndexXmlOutStream.write("<document>\n");
            xmlPrintElement(mIndexXmlOutStream, "file-name", mDocZipEntry.getName());
            indexXmlPrintRecord("First", mFirstPageNo, mFirstProps);
            indexXmlPrintRecord("Last", mLastPageNo, mLastProps);
            mIndexXmlOutStream.write("</document>\n");
        }
        catch (IOException e)
        {
            Logger.log(this, e);
            // close it
            try
            {
                mIndexXmlOutStream.close();
            }
            catch (IOException ex)
            {
            }
            mIndexXmlOutStream = null;
        }
    }

    private void indexXmlPrintRecord(String type, String pageNo,
                                     Properties props) throws IOException
    {
        if (mIndexXmlOutStream == null)
        {
            return;
        }

        // print record
        mIndexXmlOutStream.write("<index-record>\n");
        xmlPrintElement(mIndexXmlOutStream, "record-type", type);
        if (pageNo != null)
        {
            xmlPrintElement(mIndexXmlOutStream, "page-number", pageNo);
        }

        indexXmlPrintProperties(props);
        mIndexXmlOutStream.write("</index-record>\n");
    }

    private void indexXmlPrintProperties(Properties props) throws IOException
    {
        if (mIndexXmlOutStream == null)
        {
            return;
        }

        String key;
        String value;
        String[] keys = getCatalogIndexInfoOrder();
        String combined = null;
        for (int i = 0; i < keys.length; i++)
        {
            key = keys[i];
            if (key != null)
            {
                value = props.getProperty(key);
                if (value == null)
                {
                    value = "";
                }
                if (combined == null)
                {
                    combined = value;
                }
                else
                {
                    combined = combined + ", " + value; 
                }
                
                mIndexXmlOutStream.write("<record-property>\n");
                xmlPrintElement(mIndexXmlOutStream, "name", key);
                xmlPrintElement(mIndexXmlOutStream, "value", value);
                mIndexXmlOutStream.write("</record-property>\n");
            }
        }
      
        mIndexXmlOutStream.write("<record-property>\n");
        xmlPrintElement(mIndexXmlOutStream, "name", "_combined");
        xmlPrintElement(mIndexXmlOutStream, "value", combined);
        mIndexXmlOutStream.write("</record-property>\n");
    }

    private void xmlPrintElement(Writer wr, String elmName,
                                 String value) throws IOException
    {
        if (value != null)
        {
            wr.write("<" + elmName + ">");
            wr.write(value);
            wr.write("</" + elmName + ">" + NEWLINE);
        }
        else
        {
            wr.write("<" + elmName + "/>" + NEWLINE);
        }
    }

    private static final String NEWLINE = "\n";

    private String getNextDocName()
    {
        String dc = String.valueOf(++mDocCount);
        StringBuffer sb = new StringBuffer();
        sb.append("Doc");
        for (int i = dc.length(); i < 4; i++)
        {
            sb.append('0');
        }
        sb.append(dc);
        sb.append(".pdf");
        return sb.toString();
    }

    private void closeDocZipEntry()
    {
        // close previous entry and output index information to index.xml
        if (mDocZipEntry != null && mDocIsWritten) {
            try
            {
                mZipOutStream.closeEntry();
            }
            catch (IOException e)
            {
                Logger.log(this, e);
            }
            indexXmlPrintDocument();
            mDocZipEntry = null;
            mFirstPageNo = null;
            mLastPageNo = null;
            mFirstProps.clear();
            mLastProps.clear();
            mDocIsWritten = false;
        }
    }
    
    private void fileWrite(File file, OutputStream ostream)
    {
        InputStream is = null;
        try
        {
            is = new FileInputStream(file);
            // read
            byte[] buff = new byte[65536];
            int count = 0;
            while ((count = is.read(buff)) >= 0)
            {
                ostream.write(buff, 0, count);
            }
            is.close();
            is = null;
        }
        catch (Exception e)
        {
            Logger.log(this, e);
        }
        finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (Exception ee)
                {
                }
            }
        }
    }
    
    private void ensureDocEntry()
    {
        if (mDocZipEntry == null)
        {
            createDoc();
        }
        mDocIsWritten = true;
    }

    public static void main(String[] args)
    {
        OutputStream ostream = null;
        String curDirName = "C:\\example\\cases\\bug7435274\\";
        Properties props = new Properties();
        props.setProperty("system-temp-dir", curDirName + "tmp");
        PDFZOutputStreams obj = null;
        try
        {
            ostream = new FileOutputStream(curDirName + "combined.zip");
            obj = new PDFZOutputStreams(ostream, props);

            // First document
            obj.createDoc();
            obj.fileWrite(new File(curDirName + "doc1.pdf"), obj);
            obj.setPageNumber("1");
            obj.addCatalogIndexInfo("MyPropA", "A1");
            obj.addCatalogIndexInfo("MyPropB", "B1");
            obj.setPageNumber("2");
            obj.addCatalogIndexInfo("MyPropA", "A2");
            obj.addCatalogIndexInfo("MyPropB", "B2");
            obj.setPageNumber("3");
            obj.addCatalogIndexInfo("MyPropA", "A3");
            obj.addCatalogIndexInfo("MyPropB", "B3");
            obj.addCatalogIndexInfo("MyPropA", "A4");
            obj.addCatalogIndexInfo("MyPropB", "B4");

            // Second document
            obj.createDoc(); // as the first task, calling this method, PDFZOutputStreams closes the previous entry (= first document).
            obj.setPageNumber("4");
            obj.addCatalogIndexInfo("MyPropA", "A5");
            obj.addCatalogIndexInfo("MyPropB", "B5");
            obj.setPageNumber("5");
            obj.addCatalogIndexInfo("MyPropA", "A6");
            obj.addCatalogIndexInfo("MyPropB", "B6");
            obj.addCatalogIndexInfo("MyPropA", "A7");
            obj.addCatalogIndexInfo("MyPropB", "B7");
            obj.setPageNumber("6");
            obj.addCatalogIndexInfo("MyPropA", "A8");
            obj.addCatalogIndexInfo("MyPropB", "B8");


            obj.fileWrite(new File(curDirName + "doc2.pdf"), obj); // writing output

            // Third document
            obj.createDoc(); // as the first task, calling this method, PDFZOutputStreams closes the previous entry (= second document).
            obj.setPageNumber("7");
            obj.addCatalogIndexInfo("MyPropA", "A9");
            obj.addCatalogIndexInfo("MyPropB", "B9");
            obj.setPageNumber("8");
            obj.fileWrite(new File(curDirName + "doc3.pdf"), obj); // writing output
            obj.addCatalogIndexInfo("MyPropA", "A10");
            obj.addCatalogIndexInfo("MyPropB", "B10");
            obj.addCatalogIndexInfo("MyPropA", "A11");
            obj.addCatalogIndexInfo("MyPropB", "B11");
            obj.setPageNumber("9");
            obj.addCatalogIndexInfo("MyPropA", "A12");
            obj.addCatalogIndexInfo("MyPropB", "B12");
            obj.setPageNumber("10");

        }
        catch (FileNotFoundException e)
        {
            Logger.log(e);
        }
        finally
        {
            if (obj != null)
            {
                obj.close(); // This method closes the current entry (= third document), output index.xml and going to close the work environment.
                obj = null;
            }
            if (ostream != null)
            {
                try
                {
                    ostream.close();
                }
                catch (IOException e)
                {
                }
                ostream = null;
            }
        }
    }
}
