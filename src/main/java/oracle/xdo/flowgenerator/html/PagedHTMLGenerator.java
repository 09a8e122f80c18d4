/*
 * Writes paginated HTML. Each page's body goes into a temporary writer. On each newPage and on
 * close, the header, the buffered body and the trailer are copied to the main output and flushed.
 * The output file's length is then read back to record the page's byte offset and length in a
 * ".rec" file. Bookmarks and link destinations resolved on that page go to a ".bkm" file. Both
 * record files start with a status marker that close rewrites. The table overrides keep per-table
 * stacks of column cursors and cell attributes, so a table that ends and starts again can be
 * refilled with rowspanned and skipped cells. Headings that carry a link destination are wrapped
 * in nested divs, which are reopened at the top of the next page. setProperties must set the file
 * path before initDocument, and close resets the state for another run.
 */
package oracle.xdo.flowgenerator.html;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Stack;
import java.util.Vector;

import oracle.xdo.common.io.BufferedRandomAccessFile;
import oracle.xdo.common.log.Logger;
import oracle.xdo.flowgenerator.CellAttribute;
import oracle.xdo.flowgenerator.FlowGenerator;
import oracle.xdo.flowgenerator.Paragraph;
import oracle.xdo.flowgenerator.RowAttribute;
import oracle.xdo.flowgenerator.TableAttribute;
import oracle.xdo.flowgenerator.chunks.Chunk;
import oracle.xdo.flowgenerator.chunks.LinkDest;
import oracle.xdo.common.io.TmpWriter;

public class PagedHTMLGenerator extends HTMLGenerator implements FlowGenerator {
    /**
     * File extention for page offset information file. 
     */
    public static final String PAGE_OFFSET_EXTENTION     = ".rec";   // [rec]ord file
    /**
     * File extention for bookmark information file. 
     */
    public static final String BOOKMARK_INFO_EXTENTION   = ".bkm";   // [bo]ok[m]ark file
    /**
     * Java script function which makes a page navigation.
     */
    public static final String JAVASCRIPT_LINK_COMMAND   = "jumpToTheDest";
    /**
     * Pre-defined fixed string for page-total. 
     */
    public static final String UNKNOWN_TOTAL_PAGE_NUMBER = "???";

    /**
     * Taken from the "paginated-html-filepath" property; the record files are named from it, and
     * the file at this path is reread for its length after each page flush.
     */
    private String mPagedHTMLFilePath = null;
    private PagedHTMLRecorder mPagedHTMLRecorder = null;
    /**
     * Opened read-only on the first page write and used only to get the file length; closed and
     * nulled in close().
     */
    private RandomAccessFile mRAFReader = null;

    /**
     * Number of heading divs open in the current body; 0 means none. The ID arrays are indexed by
     * level 1 to 5, so slot 0 is never used.
     */
    private byte mCurrentHeadingLevel = 0;
    /**
     * Set while the trailer is printed and read by printHTMLHeader, so the same heading divs are
     * reopened at the start of the following page.
     */
    private byte mCurrentHeadingLevelForNextPage = 0;
    private String[] mHeadingIDs = new String[6];
    private String[] mHeadingIDsForNextPage = new String[6];

    /**
     * One entry per open table: [column cursor, column count]. The cursor indexes the matching
     * CellAttribute array, whose slot 0 is unused because arrays are sized count + 1.
     */
    private Stack<int[]> mTableColumnStack = new Stack<>();
    /**
     * Cursor and cell state of ended tables that had a non-header row; startRow of a later table
     * reads them to restore rowspans and skipped cells.
     */
    private Stack<int[]> mResumeColumnStack = new Stack<>();
    private Stack<CellAttribute[]> mCellAttributeStack = new Stack<>();
    private Stack<CellAttribute[]> mResumeCellAttributeStack = new Stack<>();
    private Stack<int[]> mTableRowspanStack = new Stack<>();

    /**
     * Initialize the temporary writer for storing the body data. 
     */
    private void initBody() {
        // Closes the previous buffer and starts an empty one in the output charset; an IOException
        // is only logged.
        try {
            if (mBodyOut != null) {
                mBodyOut.close();
            }
            mBodyOut = new TmpWriter(mProps.mOutputJavaCharset);
            Logger.log("Use memory for temporary storage.", 1);
        } catch (IOException ioe) {
            Logger.log("Error happened when creating a temporary file.", 5);
        }
    }

    /**
     * Create the page record files, then initialize the document. 
     */
    @Override
    protected void initDocument() {
        // If the recorder cannot be created it stays null, and writePagedHTMLPage then writes
        // pages without recording offsets or bookmarks. setComplete(false) puts the 10-byte
        // INPROCESS marker at the start of both files, and records are appended after it.
        try {
            mPagedHTMLRecorder = new PagedHTMLRecorder(mPagedHTMLFilePath);
            mPagedHTMLRecorder.setComplete(false);
        } catch (Throwable t) {
            Logger.log("Error happened when creating a record file.", 5);
        }

        super.initDocument();
    }

    /**
     * Prints out the opening tags that makes up the header of a HTML document, into the specified output stream.
     * @param out OutputStream to write to.
     */
    @Override
    protected void printHTMLHeader(OutputStream out) {
        // The loop that follows reopens one div per heading level saved by the previous trailer,
        // using the saved IDs, so a heading section continues across a page break.
        super.printHTMLHeader(out);

        // To support header section such as page header if the header includes the RED BOX
        for (int i = 1; i <= mCurrentHeadingLevelForNextPage; i++) {
            print("<div id=\"" + mHeadingIDsForNextPage[i] + "\">\n", out);
        }
    }

    /**
     * Prints out the closing tags that makes up the trailer of a HTML document, into the specified output stream.
     * @param out OutputStream to write to.
     */
    @Override
    protected void printHTMLTrailer(OutputStream out) {
        // Closes every open heading div and saves its ID for the next header. mCurrentHeadingLevel
        // is not reset, which matches the divs the next header reopens.
        if (0 < mCurrentHeadingLevel) {
            for (int i = 1; i <= mCurrentHeadingLevel; i++) {
                print("</div>", out);
                mHeadingIDsForNextPage[i] = mHeadingIDs[i];
                mCurrentHeadingLevelForNextPage = mCurrentHeadingLevel;
            }
            print("\n", out);
        }
        super.printHTMLTrailer(out);
    }

    /**
     * Byte position in the output file where the next page starts.
     */
    private long mPageOffset = 0;  // accumulated numbers to know where pages are.
    /**
     * The first newPage raises this to 2 before any content is buffered, so content being buffered
     * belongs to page mPageNumber - 1.
     */
    private int mPageNumber = 1;   // page number for next page.

    /**
     * Write the trailer into this page. Then write out one page which includes 
     * header, body, and trailer of a page. Then close the page.
     */
    private void writePagedHTMLPage(boolean callFromClose) {
        // Order matters: header, buffered body, a fresh body buffer, the footer only when closing,
        // then the trailer. The flush makes sure the file length read below includes the whole
        // page.
        try {
            printHTMLHeader(mOut);
            mBodyOut.outputTo(mOut);
            initBody();
            if (callFromClose) {
                printFooterWhenClose(mOut);
            }
            printHTMLTrailer(mOut);
            mOut.flush(); // Flush the output buffer to read the size of page.

            if (mPagedHTMLRecorder == null) {
                return;
            }

            if (mRAFReader == null) {
                mRAFReader = new RandomAccessFile(mPagedHTMLFilePath, "r");                
            }
            
            // Bookmark lines for this page are written before its offset line; setBookmarkInfo
            // also empties the list.
            mPagedHTMLRecorder.setBookmarkInfo(mCurrentBookmarkEntries);
            // Example: previous offset 0 and file length 5120 give the record "0000000000
            // 0000005120", and the next page starts at 5120.
            long currentSize = mRAFReader.length();
            mPagedHTMLRecorder.setHTMLPageOffset(mPageOffset, currentSize - mPageOffset);
            mPageOffset = currentSize;
        } catch (IOException ioe) {
            Logger.log("Page is not properly generated.", 5);
        }
    }

    private boolean mIsFirstTimeCalled = true;

    private boolean mResumeCalculationCalled = false;
    
    @Override
    public void newPage() {
        Logger.log("newPage is called", 3);

        // The first call has no page to write yet, so it only clears the flag; later calls write
        // out the page buffered so far.
        if (!mIsFirstTimeCalled) {
            writePagedHTMLPage(false);
        } else {
            mIsFirstTimeCalled = false;
        }

        mPageNumber++;

        if (!mStack.empty()) {
            Logger.log("newPage() is called in the middle of table or list.", 5);
        }

        // Sends the generator's temporary output to the fresh body buffer and writes the
        // page-header content into it before any body content.
        setTmpOutputs(mBodyOut);
        printHeader(mBodyOut);
        mStatus = 0;
    }

    @Override
    public void close() {
        if (!mStack.empty()) {
            Logger.log("close() is called in the middle of table or list.", 5);
        }

        try {
            // Writes the last page, including the footer.
            writePagedHTMLPage(true);

            if (mProps.mCSSEmbedding.equals("externalize")) {
                mCSS.outputToTmpFile();        
            }

            closeStreams();

            // Rewrites the marker at offset 0 as COMPLETED, after the last page and bookmark
            // records have been written.
            if (mPagedHTMLRecorder != null) {
                mPagedHTMLRecorder.setComplete(true);
                mPagedHTMLRecorder.closeFile();
                mPagedHTMLRecorder = null;
            }
            if (mRAFReader != null) {
                mRAFReader.close();
                mRAFReader = null;
            }
        } catch (IOException e) {
            Logger.log(e);
        }

        // initialize properties for the next round execution.
        initProperties();
        // Resets page counters, offsets and bookmark lists so the same instance can produce
        // another document.
        mIsFirstTimeCalled = true;
        mPageOffset = 0;
        mPageNumber = 1;
        mBookmarkEntries.clear();
        mCurrentBookmarkEntries.clear();
    }

    @Override
    public void startTable(TableAttribute ta) {
        try {
            // call super class' method to print the body of the table.
            super.startTable(ta);
            Vector colWidths = ta.getColumnWidths();

            // Cursor starts at 0, before column 1; the second value is the declared column count.
            int[] columnInfo = {0, colWidths.size()}; // Grand-parent的columnIndex, Grand-parentのcolumnSpan
            mTableColumnStack.push(columnInfo);
            CellAttribute[] cellAttribute = new CellAttribute[colWidths.size() + 1];
            mCellAttributeStack.push(cellAttribute);
            int[] rowspanInfo = new int[colWidths.size() + 1];
            mTableRowspanStack.push(rowspanInfo);
            // endTable saves this table's state for resumption only if a non-header row has
            // started since this point.
            mResumeCalculationCalled = false;
        } catch (Exception e) {
            Logger.log(e);
            Logger.log(this, "Exception happened at startTable().", 5);
        }
    }

    @Override
    public void endTable() {
        try {
            int[] columnInfo = mTableColumnStack.pop();
            CellAttribute[] cellAttribute = mCellAttributeStack.pop();
            // A table that had only header rows leaves nothing on the resume stacks.
            if (mResumeCalculationCalled) {
                mResumeColumnStack.push(columnInfo);
                mResumeCellAttributeStack.push(cellAttribute);
            }
            mTableRowspanStack.pop();
            super.endTable();
        } catch (Exception e) {
            Logger.log(e);
            Logger.log(this, "Exception happened at endTable().", 5);
        }
    }

    @Override
    public void startRow(RowAttribute ra) {
        try {
            super.startRow(ra);

            // Header rows skip all cursor and rowspan bookkeeping.
            if (!ra.getIsHeader()) {
                mResumeCalculationCalled = true;
                int[] currentColumnInfo = mTableColumnStack.peek();
                currentColumnInfo[0] = 0;  // Reset to 0
                CellAttribute[] currentCellAttribute = mCellAttributeStack.peek();
                CellAttribute[] previousCellAttribute = null;

                // 現ROWのArrayにrowspan情報をコピー
                if (mResumeCellAttributeStack != null && mResumeCellAttributeStack.size() > 0) {
                    // Cells of the saved table still spanning more rows are carried into this
                    // row's slots, and the cursor moves to their column.
                    previousCellAttribute = mResumeCellAttributeStack.peek();
                    for (int i = 1; i < previousCellAttribute.length && i < currentCellAttribute.length; i++) {
                        if (previousCellAttribute[i] != null && previousCellAttribute[i].getRowSpan() > 1) {
                            currentCellAttribute[i] = previousCellAttribute[i];
                            currentColumnInfo[0] = previousCellAttribute[i].getColumnIndex();
                        }
                    }
                }

                // 現ROWのArrayのrowspan残数を更新
                for (int i = 1; i < currentCellAttribute.length; i++) {
                    // Counts rowspans down in the shared CellAttribute objects. Example: a cell
                    // started with rowspan 2 shows 2 at the next row, which becomes 1 and keeps
                    // the slot occupied; at the row after that, 1 clears the slot.
                    if (currentCellAttribute[i] != null) {
                        int rowSpan = currentCellAttribute[i].getRowSpan();
                        if (rowSpan > 1) {
                            rowSpan--;
                            currentCellAttribute[i].setRowSpan(rowSpan);
                        } else {
                            currentCellAttribute[i] = null;
                        }
                    }
                }

                // ROWスパンCELL補完 ＊＊＊＊＊
                if (mResumeCellAttributeStack != null && mResumeCellAttributeStack.size() > 0) {
                    // When resume state exists, each still-occupied slot gets an empty start/end
                    // cell pair, so the continued table's columns line up with the spanning cells.
                    for (int i = 1; i < currentCellAttribute.length; i++) {
                        if (currentCellAttribute[i] != null) {
                            ((FlowGenerator)mStack.peek()).startCell(currentCellAttribute[i]);
                            ((FlowGenerator)mStack.peek()).endCell();
                        }
                    }
                }

                // 現Rowへスキップ分のセルを補完 ＊＊＊＊＊
                if (mResumeColumnStack != null) {
                    // With more than one saved table, the latest one is popped and its cells
                    // before its cursor column are replayed into this row. A single saved entry is
                    // simply discarded.
                    if (mResumeColumnStack.size() > 1) {
                        int[] previousColumnInfo = mResumeColumnStack.pop();
                        previousCellAttribute = mResumeCellAttributeStack.pop();
                        for (int i = 1; i < previousColumnInfo[0]; i++) {
                            if (i < previousCellAttribute.length && i < currentCellAttribute.length) {
                            ((FlowGenerator)mStack.peek()).startCell(previousCellAttribute[i]);
                            ((FlowGenerator)mStack.peek()).endCell();
                            currentCellAttribute[i] = previousCellAttribute[i];
                            currentColumnInfo[0] = previousCellAttribute[i].getColumnIndex();
                            }
                        }
                    } else if (mResumeColumnStack.size() == 1) {
                        mResumeColumnStack.clear();
                        mResumeCellAttributeStack.clear();
                    }
                }
            }
        } catch (Exception e) {
            Logger.log(e);
            Logger.log(this, "Exception happened at startRow().", 5);
        }
    }

    @Override
    public void endRow() {
        try {
            int[] columnInfo = mTableColumnStack.peek();
            CellAttribute[] cellAttribute = mCellAttributeStack.peek();

            // ページオーバーしたときのCELLスキップの補完 を行うか？
            //      （すべてのCELLが載らなかった場合に補完をするとループの原因となるので、
            //        ROW内のCELLが一つでも出力された場合のみ、補完を行う。
            
            int colspan = 0;
            // Sums the colspans of consecutive filled slots from column 1; the first empty slot
            // stops the sum.
            for (int i = 1; i < cellAttribute.length && cellAttribute[i] != null; i++) {
                colspan += cellAttribute[i].getColSpan();
            }
            // Example: 5 columns, slots 1 to 3 filled with colspan 1, cursor 3: colspan is 3, and
            // two 1x1 clones of cell 3 are emitted with column indexes 4 and 5.
            if (0 < columnInfo[0] && columnInfo[0] < cellAttribute.length) {
                CellAttribute dummyCellAttribute = (CellAttribute) cellAttribute[columnInfo[0]].clone();
                dummyCellAttribute.setColSpan(1);
                dummyCellAttribute.setRowSpan(1);
                for (int i = 1; i <= columnInfo[1] - colspan; i++) {
                    dummyCellAttribute.setColumnIndex(columnInfo[0] + i);
                    ((FlowGenerator)mStack.peek()).startCell(dummyCellAttribute);
                    ((FlowGenerator)mStack.peek()).endCell();
                }
            }

            super.endRow();
        } catch (Exception e) {
            Logger.log(e);
            Logger.log(this, "Exception happened at endRow().", 5);
        }
    }

    @Override
    public void startCell(CellAttribute ca) {
        try {
            super.startCell(ca);

		    int[] columnInfo = mTableColumnStack.peek();
		    CellAttribute[] cellAttribute = mCellAttributeStack.peek();

            // Moves the cursor to the next empty slot, skipping slots held by rowspans. Example:
            // slots 1 and 2 held, cursor 0, so the cell lands in slot 3. Past the end, the cursor
            // stays on the last slot and that slot is overwritten.
            do {
                columnInfo[0]++;

                if (columnInfo[0] >= cellAttribute.length) {
                    columnInfo[0]--;
                    break;
                }
            } while (cellAttribute[columnInfo[0]] != null);
            cellAttribute[columnInfo[0]] = ca;
        } catch (Exception e) {
            Logger.log(e);
            Logger.log(this, "Exception happened at startCell().", 5);
        }
    }

    @Override
    public void setProperties(Properties props) {
        super.setProperties(props);
        // A null props leaves the path unchanged.
        if (props != null) {
            mPagedHTMLFilePath = props.getProperty("paginated-html-filepath");
        }
    }

    /**
     * Bookmarks whose destination has not appeared yet; each one's page number stays -1 until
     * setLinkDestInfo matches it.
     */
    private ArrayList<PagedHTMLBookmark> mBookmarkEntries = new ArrayList<>(10);
    /**
     * Entries resolved on the page being buffered; written to the .bkm file and cleared when the
     * page is written.
     */
    private ArrayList<PagedHTMLBookmark> mCurrentBookmarkEntries = new ArrayList<>(0);

    public void storeBookmarkInfo(String thisID, String parentID, String internalDest, String title) {
        // A null or empty parent is stored as "root".
        if (parentID == null || parentID.length() == 0) {
            parentID = "root";
        }
        PagedHTMLBookmark bookmarkEntry = new PagedHTMLBookmark(-1, thisID, parentID, internalDest, title);
        mBookmarkEntries.add(bookmarkEntry);
    }

    public void setLinkDestInfo(String internalDest) {
        if (internalDest == null) {
            return;
        }
        // Only the first pending bookmark with this destination is resolved: it gets the current
        // page number (mPageNumber - 1) and moves to the current-page list.
        for (int i = 0; i < mBookmarkEntries.size(); i++) {
            PagedHTMLBookmark bookmarkEntry = mBookmarkEntries.get(i);
            if (bookmarkEntry.getInternalDest().equals(internalDest)) {
                bookmarkEntry.setPagenum(mPageNumber - 1);
                mCurrentBookmarkEntries.add(bookmarkEntry);
                mBookmarkEntries.remove(i);
                return;
            }
        }

        // A destination with no bookmark is recorded as an LNKDST entry, except the page-total
        // destinations.
        if (!internalDest.startsWith("page-total-master") && !internalDest.equals("page-total")) {
            PagedHTMLBookmark linkTargetEntry = new PagedHTMLBookmark(mPageNumber - 1, "LNKDST", "null", internalDest, "null");
            mCurrentBookmarkEntries.add(linkTargetEntry);
        }
    }
    
    private String getLinkDestID(Paragraph para) {
        // Returns the ID of the first chunk of type 4, read as a LinkDest, or "" when there is
        // none.
        Vector contents = para.getContents();
        for (int i = 0; i < contents.size(); i++) {
            Chunk c = (Chunk) contents.elementAt(i);
            if (c.getType() == 4) {
                return ((LinkDest) c).getLinkID();   
            }
        }
        return "";
    }

    private void putDivForRedBox(Paragraph para) {
        byte headingLevel = (byte) para.getHeaderLevel();

        // Only levels 1 to 5 that carry a link destination open a div; other paragraphs leave the
        // nesting unchanged.
        if (0 < headingLevel && headingLevel < 6) {  // h1, h2, h3, h4, h5
            String destID = getLinkDestID(para);
            if (destID != null && destID.length() > 0) {
                // A skipped level nests one below the open level, so each level has one open div.
                if (headingLevel > mCurrentHeadingLevel + 1) {
                    // Example: open level 2 and a new heading of level 4 gives level 3, so no div
                    // is closed.
                    headingLevel = (byte) (mCurrentHeadingLevel + 1);
                }
                if (headingLevel <= mCurrentHeadingLevel) {
                    // Closes the divs from the open level down to the new level. Example: open
                    // level 3 and a new heading of level 2 gives two closing tags, then the new
                    // level-2 div opens.
                    for (int i = 0; i < mCurrentHeadingLevel - headingLevel + 1; i++) {
                        mTmpOut.print("</div>");
                    }
                    mTmpOut.print("\n");
                }
                mTmpOut.print("<div id=\"" + destID + "\">\n");
                mHeadingIDs[headingLevel] = destID;
                mCurrentHeadingLevel = headingLevel;
            }
        }
    }

    @Override
    public void addParagraph(Paragraph para) {
        // The div must be opened before the paragraph is written so that it encloses the heading.
        putDivForRedBox(para);
        super.addParagraph(para);
    }

    /**
     * Returns the number of the next page, one more than the page whose content is being buffered.
     */
    public int getCurrentPageNumber() {
        return mPageNumber;
    }
    
    /*
     * Writes the page offset and bookmark record files next to the paged HTML file.
     */
    private class PagedHTMLRecorder {
        BufferedRandomAccessFile pageOffsetRAF = null;
        BufferedRandomAccessFile bookmarkInfoRAF = null;
        DecimalFormat decimalFormat = null;
        /**
         * Both files are deleted first so each run starts from empty files. Each is opened
         * read-write with a 2048-byte buffer.
         */
        private PagedHTMLRecorder(String pagedHTMLFilePath) throws IOException {
            decimalFormat = new DecimalFormat("0000000000");

            File pageOffsetFile = new File(pagedHTMLFilePath + PAGE_OFFSET_EXTENTION);
            pageOffsetFile.delete();
            File bookmarkFile = new File(pagedHTMLFilePath + BOOKMARK_INFO_EXTENTION);
            bookmarkFile.delete();
            pageOffsetRAF = new BufferedRandomAccessFile(pagedHTMLFilePath + PAGE_OFFSET_EXTENTION, "rw", 2048);
            bookmarkInfoRAF = new BufferedRandomAccessFile(pagedHTMLFilePath + BOOKMARK_INFO_EXTENTION, "rw", 2048);
        }

        /**
         * Both markers are 10 bytes, so the COMPLETED marker written at offset 0 replaces
         * INPROCESS exactly without touching the records after it.
         */
        private void setComplete(boolean flag) throws IOException {
            pageOffsetRAF.seek(0);
            bookmarkInfoRAF.seek(0);
            if (flag) {
                byte[] marker = {'C','O','M','P','L','E','T','E','D','\r'};
                pageOffsetRAF.write(marker);
                bookmarkInfoRAF.write(marker);
            } else {
                byte[] marker = {'I','N','P','R','O','C','E','S','S','\r'};
                pageOffsetRAF.write(marker);
                bookmarkInfoRAF.write(marker);
            }
        }

        /**
         * One line per page: offset and length as 10-digit zero-padded numbers separated by a
         * space, ending with '\r'.
         */
        private void setHTMLPageOffset(long offset, long length) throws IOException {
            pageOffsetRAF.write(decimalFormat.format(offset).getBytes());
            pageOffsetRAF.writeByte(' ');
            pageOffsetRAF.write(decimalFormat.format(length).getBytes());
            pageOffsetRAF.writeByte('\r');
            pageOffsetRAF.flush();
        }

        /**
         * Line format: page number, ID, parent ID, destination and URL-encoded title, separated by
         * spaces and ending with '\r'. Encoding the title keeps its spaces from splitting the
         * fields.
         */
        private void setBookmarkInfo(ArrayList<PagedHTMLBookmark> currentBookmarkEntries) throws IOException {
            for (int i = 0; i < currentBookmarkEntries.size(); i++) {
                PagedHTMLBookmark bookmarkEntry = currentBookmarkEntries.get(i);
                String pagenum = String.valueOf(bookmarkEntry.getPagenum());
                bookmarkInfoRAF.write(pagenum.getBytes());
                bookmarkInfoRAF.writeByte(' ');
                bookmarkInfoRAF.write(bookmarkEntry.getID().getBytes());
                bookmarkInfoRAF.writeByte(' ');
                bookmarkInfoRAF.write(bookmarkEntry.getParentID().getBytes());
                bookmarkInfoRAF.writeByte(' ');
                bookmarkInfoRAF.write(bookmarkEntry.getInternalDest().getBytes());
                bookmarkInfoRAF.writeByte(' ');
                String encodedTitle = URLEncoder.encode(bookmarkEntry.getTitle(), "UTF-8");
                bookmarkInfoRAF.write(encodedTitle.getBytes());
                bookmarkInfoRAF.writeByte('\r');
                bookmarkInfoRAF.flush();
            }
            currentBookmarkEntries.clear();
        }
        
        /**
         * Any error while closing either file is caught and ignored.
         */
        private void closeFile() {
            try {
                pageOffsetRAF.close();
                bookmarkInfoRAF.close();
            } catch (Throwable t) {                
            }
        }
    }
}
