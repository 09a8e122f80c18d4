/*
 * Builds an in-memory table of strings, held in an XT2DTable with a column manager and a string
 * interner, from either an XML document or a binary file. The XML route turns the parent XPath
 * into element names and then streams the document through a SAX handler. That handler treats each
 * element directly under a matching parent as a cell named by its element, and each parent
 * instance as a row. The binary route checks a signature and reads the column definitions and
 * shared string table stored after the cell block. It then seeks back and fills cells from
 * per-cell string indexes. Locale, time zone and space trimming come from the loading properties.
 */
package oracle.xdo.common.xml.table.impl;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import oracle.xdo.XDOException;
import oracle.xdo.XDOIOException;
import oracle.xdo.common.formula2.FPContextFactory;
import oracle.xdo.common.formula2.impl.DefaultContext;
import oracle.xdo.common.io.BufferedRandomAccessFile;
import oracle.xdo.common.lang.LocaleUtil;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.xml.table.util.InternString;
import oracle.xml.parser.v2.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Final table implementation whose static factories create and fill the table; the constructor is
 * protected, so callers normally go through those factories.
 */
public final class XTTableImpl extends XTObjectImpl
{
    /**
     * Stored for elements with no text, so such cells hold an empty string rather than staying
     * unset.
     */
    protected static final String EMPTY_STRING = "";

    /**
     * Canonical path of the source XML file, or the label "InputStream" for a stream; the binary
     * loader does not set it.
     */
    private String mFileName;

    /**
     * Reads xdoxt-locale and xdoxt-timezone from props and falls back to the JVM defaults when
     * props or the key is null; the formula context receives the raw property strings, so it gets
     * null wherever a default was used.
     */
    protected XTTableImpl(Properties props, int tblSize)
    {
        if ( tblSize <= 0 )
        {
            tblSize = 200000;
        }
        mTable = new XT2DTable<String>(200000);
        mColumnMan = new XTColumnManager(mTable);
        mUniqueStr = new InternString();
        mSortIndexes = new HashMap<String, XTSortIndex>(4);
        mProps = props;
        String locale =
            (props == null) ? null : props.getProperty("xdoxt-locale", null);
        if ( locale != null )
        {
            mLocale = LocaleUtil.getLocale(locale);
        }
        else
        {
            mLocale = Locale.getDefault();
        }
        String timeZone =
            (props == null) ? null : props.getProperty("xdoxt-timezone", null);
        if ( timeZone != null )
        {
            // TimeZone.getTimeZone returns GMT for an unrecognized ID rather than failing.
            mTimeZone = TimeZone.getTimeZone(timeZone);
        }
        else
        {
            mTimeZone = TimeZone.getDefault();
        }
        // FP Context
        mFPContext =
            (DefaultContext)FPContextFactory.createDefaultContext(locale,
                                                                  timeZone);
    }

    /**
     * Create XTTable from XML file.
     * @param file the XML file
     * @param parentElement the XPath to parent element of repeating element, the parentXPath looks like '/ROOT/DATA' or '/DATA'
     * @param props the properties for loading.
     * @param selectedElements the list for selected element names. If it is null, all elements will be loaded
     * @return the XTTable
     * @throws XDOIOException
     * @throws XDOException
     */
    public static XTTableImpl createTableFromXML(File file, String parentElement,
                                                 Properties props,
                                                 String[] selectedElements)
        throws XDOIOException, XDOException
    {
        XTTableImpl result = null;
        InputStream is = null;
        boolean trimString = true;
        try
        {
            // Trimming defaults to on; only a value equal to "true", ignoring case, keeps it on,
            // so a value such as "yes" turns it off.
            if ( props != null )
            {
                trimString =
                    "true".equalsIgnoreCase(props.getProperty("xdoxt-trim-spaces",
                                                              "true"));
            }
            is = new FileInputStream(file);
            result = new XTTableImpl(props, 0);
            result.mFileName = file.getCanonicalPath();
            // loadDataFromXML closes this stream in its own finally block, so the close below
            // repeats it; closing a FileInputStream that is already closed has no effect.
            result.loadDataFromXML(is, parentElement, trimString,
                                   selectedElements);
            is.close();
            is = null;
        }
        catch ( FileNotFoundException fnfe )
        {
            // Both IO exceptions are logged and become a null return instead of an exception; an
            // XDOException raised while parsing still propagates to the caller.
            Logger.log(fnfe);
            result = null;
        }
        catch ( IOException ioe )
        {
            Logger.log(ioe);
            result = null;
        }
        finally
        {
            if ( is != null )
            {
                try
                {
                    is.close();
                    is = null;
                }
                catch ( Exception ignore )
                {
                }
            }
        }
        return result;
    }

    /**
     * Create XTTable from XML input stream.
     * @param inXmlData the XML data stream
     * @param parentElement the XPath to parent element of repeating element, the parentXPath looks like '/ROOT/DATA' or '/DATA'
     * @param props the properties for loading.
     * @param selectedElements the list for selected element names. If it is null, all elements will be loaded
     * @return the XTTable
     * @throws XDOIOException
     * @throws XDOException
     */
    public static XTTableImpl createTableFromXML(InputStream inXmlData,
                                                 String parentElement,
                                                 Properties props,
                                                 String[] selectedElements)
        throws XDOIOException, XDOException
    {
        boolean trimString = true;
        if ( props != null )
        {
            trimString =
                "true".equalsIgnoreCase(props.getProperty("xdoxt-trim-spaces",
                                                          "true"));
        }
        // There is no path for a stream, so a fixed label is used; the caller's stream is closed
        // by loadDataFromXML whether parsing succeeds or fails, and failures throw rather than
        // return null.
        XTTableImpl result = new XTTableImpl(props, 0);
        result.mFileName = "InputStream";
        result.loadDataFromXML(inXmlData, parentElement, trimString,
                               selectedElements);
        return result;
    }

    /**
     * Reads the binary layout: signature, column count (short), row count (int), offset of the
     * section after the cells (long), then rowCnt * colCnt int string indexes in row-major order.
     * At that offset come the column definitions followed by the string table. selectedElements
     * limits which columns receive values.
     */
    public static XTTableImpl createTableFromBin(File binFile,
                                                 Properties props,
                                                 String[] selectedElements)
        throws XDOIOException, XDOException
    {
        XTTableImpl result = null;
        BufferedRandomAccessFile raf = null;
        try
        {
            raf = new BufferedRandomAccessFile(binFile, "r", 8196);
            byte[] signature = new byte[XTTableBinFileCreator.sSignature.length];
            // A short read, such as a file smaller than the signature, and any mismatching byte
            // both fail with the same message.
            int sigCnt = raf.read(signature);
            if ( sigCnt != signature.length )
            {
                throw new XDOIOException("XTTable Signature not matching.");
            }
            for ( int sIdx = 0; sIdx < signature.length; sIdx++ )
            {
                if ( signature[sIdx] != XTTableBinFileCreator.sSignature[sIdx] )
                {
                    throw new XDOIOException("XTTable Signature not matching.");
                }
            }
            signature = null;
            int colCnt = raf.readShort();
            int rowCnt = raf.readInt();
            long afterDataPos = raf.readLong();
            // pos marks the start of the cell block; the section at afterDataPos is read first
            // because the cells refer to its column and string tables, and the reader then seeks
            // back to pos.
            long pos = raf.getFilePointer();
            raf.seek(afterDataPos);
            result = new XTTableImpl(props, rowCnt);
            XTColumnManager colMan = result.getColumnManager();
            colMan.read(raf);
            int[] colsMapping = null;
            // colsMapping maps each column position in the file to a table column, and a negative
            // entry means that column is skipped; with no selection it is the identity, e.g. 3
            // columns give {0, 1, 2}.
            if ( (selectedElements != null) && (selectedElements.length > 0) )
            {
                colsMapping = colMan.filterColumns(selectedElements);
            }
            else
            {
                colsMapping = new int[colMan.size()];
                for ( int cc = 0; cc < colsMapping.length; cc++ )
                    colsMapping[cc] = cc;
            }
            InternString internStr = result.getIntern();
            String[] txtArr = internStr.readFromRAF(raf);
            raf.seek(pos);
            XT2DTable<?> table = result.mTable;
            // Every int is read even for skipped columns or empty cells, so the file position
            // stays aligned. Example: 2 rows of 3 columns consume 6 ints, and the fifth of them is
            // row 1, column 1.
            for ( int row = 0; row < rowCnt; row++ )
            {
                for ( int col = 0; col < colCnt; col++ )
                {
                    int strIndex = raf.readInt();
                    int cc = colsMapping[col];
                    // A negative string index marks a cell with no value, which is left unset in
                    // the table; a non-negative index selects an entry of txtArr.
                    if ( (strIndex >= 0) && (cc >= 0) )
                    {
                        table.setValue(row, cc, txtArr[strIndex]);
                    }
                }
            }
        }
        catch ( IOException ioe )
        {
            // IO failures surface as XDOIOException, and any other exception thrown while loading
            // is wrapped in XDOException.
            throw new XDOIOException(ioe);
        }
        catch ( Exception e )
        {
            throw new XDOException(e);
        }
        finally
        {
            if ( raf != null )
            {
                try
                {
                    raf.close();
                }
                catch ( Exception ignore )
                {
                }
                raf = null;
            }
        }
        return result;
    }

    //  ********************************* XML Processing ********************************
    //  XML Processing
    //  ********************************* XML Processing ********************************
    /*
     * Load data from XML.
     */
    private void loadDataFromXML(InputStream xmlDataIS, String parentElement,
                                 boolean trimString,
                                 String[] selectedElements)
        throws XDOIOException, XDOException
    {
        @SuppressWarnings("unused")
        long startTime = System.currentTimeMillis();
        // A null parentElement leaves parentPath null, so the handler later adopts the path of the
        // first element found at depth 2.
        String[] parentPath = null;
        if ( parentElement != null )
        {
            parentPath = convXPath2Str(parentElement);
            if ( parentPath == null )
            {
                throw new XDOException("Inavlid XPath for parentElement '" +
                                       parentElement + "'.");
            }
        }
        InputStream is = null;
        try
        {
            is = new BufferedInputStream(xmlDataIS, 32768);
            LoadDataHandler handler =
                new LoadDataHandler(this, parentPath, selectedElements);
            handler.setTrimSpaces(trimString);
            SAXParser saxParser = new SAXParser();
            saxParser.setPreserveWhitespace(false); // no white space in ignorableWhitespace()
            // do not resolve external entities where the parser supports it
            try
            {
                saxParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                saxParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch ( Exception ignore )
            {
            }
            saxParser.setContentHandler(handler);
            saxParser.parse(is);
            is.close();
            is = null;
        }
        catch ( Exception e )
        {
            // Parse errors, IO errors and SAX exceptions all come out wrapped in XDOException.
            throw new XDOException(e);
        }
        finally
        {
            if ( is != null )
            {
                try
                {
                    is.close();
                    is = null;
                }
                catch ( Exception ignore )
                {
                }
            }
            // The caller's stream is closed here as well, on success and on failure, so it cannot
            // be reused after loading.
            if ( xmlDataIS != null )
            {
                try
                {
                    xmlDataIS.close();
                    xmlDataIS = null;
                }
                catch ( Exception ignore )
                {
                }
            }
        }
    }

    /**
     * Writes the column manager's text form and the table size to standard output.
     */
    private void printInfo()
    {
        System.out.println("ColumnMan=" + mColumnMan.toString());
        System.out.println("Array size=" + mTable.size());
    }

    /**
     * Loads each file named on the command line with the parent path /DATA_DS/G_1 and no
     * properties; each table is discarded and failures are printed, so this only exercises the
     * loader.
     */
    public static void main(String[] args)
    {
        for ( int i = 0; i < args.length; i++ )
        {
            XTTableImpl man = null;
            String fname = args[i];
            try
            {
                man =
                        XTTableImpl.createTableFromXML(new File(fname), "/DATA_DS/G_1",
                                                   null, null);
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Splits an absolute path into element names, e.g. "/ROOT/DATA" becomes {"ROOT", "DATA"}, and
     * a bare name without '/' such as "DATA" becomes {"DATA"}. Null, an empty string, a relative
     * path containing '/', and a path with an empty segment such as "/A//B" all give null.
     */
    private static final String[] convXPath2Str(String xpath)
    {
        String[] result = null;
        if ( (xpath != null) && (xpath.length() > 0) )
        {
            if ( !xpath.startsWith("/") )
            {
                if ( xpath.indexOf('/') < 0 )
                { // only DATA element name
                    return new String[] { xpath };
                }
            }
            else
            {
                String src = xpath.substring(1);
                result = src.split("/");
                if ( result.length <= 1 )
                {
                    return null;
                }
                for ( int i = 0; i < result.length; i++ )
                {
                    if ( (result[i] == null) || (result[i].length() <= 0) )
                    {
                        return null;
                    }
                }
                return result;
            }

        }
        return result;
    }


    /**
     * Fills the owner's table during parsing by tracking the current element path and depth. When
     * the parent matches, it fixes the data level one below the parent, writes each element that
     * ends at that level as a cell, and starts a new row lazily after a parent instance has
     * closed.
     */
    static final class LoadDataHandler implements ContentHandler
    {
        private XTTableImpl mOwner;
        /**
         * mHasString distinguishes an element with no text, which is stored as an empty string,
         * from one whose text was collected into mStrBuff.
         */
        private boolean mHasString = false, mTrimSpaces = false;
        private StringBuilder mStrBuff = new StringBuilder();
        /**
         * mLevel is the current depth, 1 for the root; mRowCellStatus counts cells written to the
         * current row and turns negative when that row's parent closes, so the next cell starts a
         * new row.
         */
        private int mTotalElemNo = 0, mLevel = 0, mRowCellStatus = 0;
        private String[] mParentXPath;
        /**
         * Stays -1 while no parent element is open; otherwise it holds the depth at which elements
         * are cells.
         */
        private int mDataLevel = -1;
        /**
         * Used as a set of qualified names, with duplicates collapsing; null means every element
         * becomes a column.
         */
        private HashMap<String, String> mSelectedElements;
        /**
         * Stack of local names from the root to the current element; startElement pushes a name
         * and endElement pops it.
         */
        private ArrayList<String> mCurXPath = new ArrayList<String>(10);
        /**
         * Row currently being filled; it starts at 0 and increases by one for each new row.
         */
        private int mRowNo = 0;

        protected LoadDataHandler(XTTableImpl owner, String[] xpath,
                                  String[] selectedElements)
        {
            mOwner = owner;
            mParentXPath = xpath;
            if ( selectedElements != null )
            {
                mSelectedElements = new HashMap<String, String>();
                for ( int i = 0; i < selectedElements.length; i++ )
                {
                    mSelectedElements.put(selectedElements[i],
                                          selectedElements[i]);
                }
            }
        }

        protected void setTrimSpaces(boolean trimStr)
        {
            mTrimSpaces = trimStr;
        }

        /**
         * A one-name parent path matches any element with that name at any depth. A longer path
         * must equal the whole current path, e.g. {"DATA_DS", "G_1"} matches only when the stack
         * is exactly DATA_DS, G_1. Returns false while no parent path is known.
         */
        private boolean matchParentXPath()
        {
            boolean result = false;
            if ( mParentXPath == null )
                return result;
            if ( (mParentXPath.length == 1) &&
                 mParentXPath[0].equals(mCurXPath.get(mCurXPath.size() - 1)) )
            {
                return true;
            }
            if ( mCurXPath.size() != mParentXPath.length )
            {
                return false;
            }
            for ( int i = mCurXPath.size() - 1; i >= 0; i-- )
            {
                if ( !mParentXPath[i].equals(mCurXPath.get(i)) )
                {
                    return false;
                }
            }
            return true;
        }

        /**
         * SAX may deliver one text node in several calls, so the pieces are appended until the
         * element ends.
         */
        public void characters(char[] ch, int start,
                               int length) throws SAXException
        {
            mStrBuff.append(ch, start, length);
            mHasString = true;
        }

        public void endDocument() throws SAXException
        {
        }

        public void endElement(String uri, String localName,
                               String qName) throws SAXException
        {
            // Checked before popping, while the path still ends with this element, so a closing
            // parent resets mDataLevel and the else branch below then marks the end of the row.
            if ( (mDataLevel >= 0) && matchParentXPath() )
            {
                mDataLevel = -1;
            }
            mCurXPath.remove(mCurXPath.size() - 1);
            try
            {
                // mLevel still holds this element's depth here; the finally block lowers it even
                // when storing fails, keeping depth and path in step.
                if ( mLevel == mDataLevel )
                {
                    boolean addElm = true;
                    // Elements outside the selection discard their text and never create a column.
                    if ( mSelectedElements != null &&
                         !mSelectedElements.containsKey(qName) )
                    {
                        mStrBuff.setLength(0);
                        mHasString = false;
                        addElm = false;
                    }
                    if ( addElm )
                    {
                        String s = EMPTY_STRING;
                        if ( mHasString )
                        {
                            s = mStrBuff.toString();
                            if ( mTrimSpaces )
                                s = s.trim();
                            mStrBuff.setLength(0);
                            mHasString = false;
                        }
                        // Interning lets equal cell values share one String instance.
                        s = mOwner.mUniqueStr.intern(s);
                        // Example: <G_1><A>1</A><B>2</B></G_1><G_1><A>3</A></G_1> writes A and B
                        // to row 0 with status 2. The first G_1 end tag sets the status to -2, and
                        // A in the second G_1 resets it to 0 and moves to row 1. A parent that
                        // writes no cells adds no row.
                        if ( mRowCellStatus < 0 )
                        { // end of a row
                            mRowCellStatus = 0;
                            mRowNo++;
                        }
                        XTColumnInfo colInfo =
                            mOwner.mColumnMan.getOrCreateColumnInfo(qName);
                        int idx = colInfo.getIndex();
                        mOwner.mTable.setValue(mRowNo, idx, s);
                        mRowCellStatus++;
                    }
                }
                else
                {
                    // Runs once per row: after the parent closes, mDataLevel is -1, and once the
                    // status is negated it is no longer positive.
                    if ( (mDataLevel < 0) && (mRowCellStatus > 0) )
                    {
                        mRowCellStatus = -mRowCellStatus;
                    }

                }
            }
            catch ( Exception e )
            {
                // A failure to store a cell is printed, and parsing continues with the next
                // element.
                e.printStackTrace(); //for debug
            }
            finally
            {
                mLevel--;
            }
        }

        public void endPrefixMapping(String prefix) throws SAXException
        {
        }

        public final void ignorableWhitespace(char[] ch, int start,
                                              int length) throws SAXException
        {
        }

        public void processingInstruction(String target,
                                          String data) throws SAXException
        {
        }

        public void setDocumentLocator(Locator locator)
        {
        }

        public void skippedEntity(String name) throws SAXException
        {
        }

        public void startDocument() throws SAXException
        {
        }

        public void startElement(String uri, String localName, String qName,
                                 Attributes atts) throws SAXException
        {
            mCurXPath.add(localName);
            mLevel++;
            // text before a child element is not the child's text
            mStrBuff.setLength(0);
            mHasString = false;
            mTotalElemNo++;
            // Without an explicit parent path, the first element at depth 2 becomes the parent,
            // e.g. DATA_DS then G_1, so its children become cells; later elements at that depth
            // match only if their path is the same.
            if ( mParentXPath == null && (mLevel == 2) )
            {
                mParentXPath = mCurXPath.toArray(new String[mCurXPath.size()]);
            }
            // The mDataLevel < 0 test keeps a nested element that also matches from moving the
            // data level while a parent is open.
            if ( (mDataLevel < 0) && matchParentXPath() )
            {
                mDataLevel = mLevel + 1;
            }
        }

        public void startPrefixMapping(String prefix,
                                       String uri) throws SAXException
        {
        }
    };

    //  ********************************* End of XML Processing ********************************

}
