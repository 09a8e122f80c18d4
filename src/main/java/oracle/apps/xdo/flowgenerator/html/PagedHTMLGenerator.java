package oracle.apps.xdo.flowgenerator.html;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

import oracle.apps.xdo.common.io.BufferedRandomAccessFile;
import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.flowgenerator.FlowGenerator;
import oracle.apps.xdo.flowgenerator.Paragraph;
import oracle.apps.xdo.flowgenerator.chunks.Chunk;
import oracle.apps.xdo.flowgenerator.chunks.LinkDest;
import oracle.apps.xdo.flowgenerator.common.TmpWriter;

/**
 * This writes every page into one HTML file. A .rec file stores the byte offset and length of each
 * page, and a .bkm file stores the bookmarks and link destinations with their page numbers, so
 * PagedHTMLReader can serve pages while generation is still going on.
 */
public class PagedHTMLGenerator extends HTMLGenerator implements FlowGenerator
{
  public static final String PAGE_OFFSET_EXTENTION = ".rec";
  public static final String BOOKMARK_INFO_EXTENTION = ".bkm";
  public static final String JAVASCRIPT_LINK_COMMAND = "jumpToTheDest";
  public static final String UNKNOWN_TOTAL_PAGE_NUMBER = "???";

  private String mPagedHTMLFilePath = null;
  private PagedHTMLRecorder mPagedHTMLRecorder = null;
  private RandomAccessFile mRAFReader = null;

  private byte mCurrentHeadingLevel = 0;
  private byte mCurrentHeadingLevelForNextPage = 0;
  /**
   * These arrays are indexed by heading level 1 to 5; index 0 is never used. The "ForNextPage"
   * copies let the next page reopen the divs that were open when the previous page ended.
   */
  private String []mHeadingIDs = new String[6];
  private String []mHeadingIDsForNextPage = new String[6];

  /**
   * This is the byte position in the HTML file where the page being built starts. It becomes the
   * offset recorded for that page.
   */
  private long mPageOffset = 0;      /* current record position */
  private int mPageNumber = 1;              /* current page number */
  /**
   * The first newPage call only starts page 1; there is no previous page to write yet.
   */
  private boolean mIsFirstTimeCalled = true;

  /* all bookmark entries */
  private ArrayList<PagedHTMLBookmark> mBookmarkEntries =
    new ArrayList<PagedHTMLBookmark>(10);
  /* current bookmark entries */
  private ArrayList<PagedHTMLBookmark> mCurrentBookmarkEntries =
    new ArrayList<PagedHTMLBookmark>(0);

  private void initBody()
  {
    try 
    {
      if (mBodyOut != null)
        mBodyOut.close();

      mBodyOut = new TmpWriter(mProps.mOutputJavaCharset);
      // Page bodies are buffered in memory until the page is written out.
      Logger.log("Use memory for temporary storage.", 1);
    }
    catch (IOException e)
    {
      Logger.log("Error happened when creating a temporary file.", 5);
    }
  }

  protected void initDocument()
  {
    try 
    {
      // Creating the recorder deletes any old .rec and .bkm files for this path. A failure here is
      // only logged, which leaves the recorder null for later calls.
      mPagedHTMLRecorder = new PagedHTMLRecorder(mPagedHTMLFilePath);

      /* set page status to 'IN PROGRESS' */
      mPagedHTMLRecorder.setComplete(false);
    }
    catch (Throwable e)
    {
      Logger.log("Error happened when creating a record file.", 5);
    }

    super.initDocument();
  }

  /**
   * Since a new page begins here, set up the ancestor HTML elements with
   * appropriate ids after HTML header part is written.  This is called only
   * by writePagedHTMLPage()
   *
   * @see #writePagedHTMLPage
   */
  protected void printHTMLHeader(OutputStream out)
  {
    super.printHTMLHeader(out);

    // This reopens the heading divs that were still open at the end of the previous page, so an
    // element id stays an ancestor of the content that continues it.
    for (int i = 1; i <= mCurrentHeadingLevelForNextPage; i++)
      print("<div id=" + '"' + mHeadingIDsForNextPage[i] + '"' + ">\n", out);
  }

  /**
   * Since the current page ends here, flush the ancestor HTML elements in the
   * previous page properly if there were any.  This is called only by
   * writePagedHTMLPage()
   *
   * @see #writePagedHTMLPage
   */
  protected void printHTMLTrailer(OutputStream out)
  {
    if (0 < mCurrentHeadingLevel) 
    {
      // Each open heading div is closed on this page, and its id is remembered so the next page's
      // header can reopen it.
      for (int i = 1; i <= mCurrentHeadingLevel; i++) 
      {
        print("</div>", out);

        mHeadingIDsForNextPage[i] = mHeadingIDs[i];
        mCurrentHeadingLevelForNextPage = mCurrentHeadingLevel;
      }
      
      print("\n", out);
    }

    super.printHTMLTrailer(out);
  }

  /**
   * Writes one paged HTML page data (header, body and trailer) to mOut stream.
   * After that HTML is written to the file, the corresponding record
   * information is written to the record file. Based on information, we can
   * retrieve the HTML data from the HTML file.
   *
   * @param isClose indicates whether or not this is called from the close()
   *                method
   * 
   * @see #close
   * @see #newPage
   * @see #printHTMLHeader
   * @see #printHTMLTrailer
   */
  private void writePagedHTMLPage(boolean isClose)
  {
    try 
    {
      printHTMLHeader(mOut);
      // The body buffer is replaced immediately after it is copied, so the next page starts empty.
      mBodyOut.outputTo(mOut);

      /* initialize mBodyOut */
      initBody();

      if (isClose)
        printFooterWhenClose(mOut);
      
      printHTMLTrailer(mOut);
    
      // The HTML must be flushed before the file length is read, or the recorded length would miss
      // buffered bytes.
      mOut.flush();

      if (mPagedHTMLRecorder == null)
        return;

      // The output file is reopened read-only only to ask its current length, which marks the end
      // of this page.
      if (mRAFReader == null)
        mRAFReader = new RandomAccessFile(mPagedHTMLFilePath, "r");

      /* write the bookmarkinfo for the current page into the file */
      mPagedHTMLRecorder.setBookmarkInfo(mCurrentBookmarkEntries);

      /*
       * The size of HTML page data is the length between the record
       * position and the current HTML file size.
       */

      /* write the page offset information into the file */
      long len = mRAFReader.length();

      /* offset of the starting point, and length of data */
      mPagedHTMLRecorder.setHTMLPageOffset(mPageOffset, len - mPageOffset);

      /* update the record position for the next HTML page */
      mPageOffset = len;
    }
    catch (IOException e)
    {
      Logger.log("Page is not properly generated.", 5);
    }
  }

  /**
   * Any decorations like header or footer shold be printed by each page.  So
   * at the end of each page, we trigger the writePagedHTMLPage method and
   * write the decorations.  One exception is the document footer.This should
   * be written only to the last page.
   *
   * @see #writePagedHTMLPage
   * @see #printFooterWhenClose
   */
  public void newPage()
  {
    Logger.log("newPage is called", 3);

    // Page n's content is written when page n+1 begins, and the last page is written by close().
    if (mIsFirstTimeCalled == false)
      /* the first <div> tags #1(for h1), (#2 for h2)... will be printed here */
      writePagedHTMLPage(false);
    else
      mIsFirstTimeCalled = false;

    /* this page is write completed and the pagenumber should be increased */
    mPageNumber++;

    if (!mStack.empty())
      Logger.log("newPage() is called in the middle of table or list.",
        5);

    /* reset tmpOut */
    setTmpOutputs(mBodyOut);
    printHeader(mBodyOut);

    mStatus = 0;
  }

  /**
   * The action for this method is quite similar to newPage() describe above,
   * except closing writers
   *
   * @see #newPage
   */
  public void close()
  {
    if (!mStack.empty())
      Logger.log("close() is called in the middle of table or list.",
        5);

    /*
       * Unlike in the case of ordinary HTMLGenerator, closing streams and
       * writing footer are done here, because at the time of calling close(),
       * any writing to tmp writers(mTmpOut, mHeaderOut, etc.) must finish
       * already.
       */
    try 
    {
      // The last page is written before the streams are closed and before the completion mark, so
      // a reader never sees COMPLETED with a page missing.
      writePagedHTMLPage(true);   /* write the last page */

      if (mProps.mCSSEmbedding.equals("externalize"))
        mCSS.outputToTmpFile();
      closeStreams();

      /* this should be done when all the page is created */
      if (mPagedHTMLRecorder != null)
      {
        mPagedHTMLRecorder.setComplete(true);
        mPagedHTMLRecorder.closeFile();
        mPagedHTMLRecorder = null;  /* GC required */
      }

      if (mRAFReader != null)
      {
        mRAFReader.close();
        mRAFReader = null;          /* GC required */
      }
    } 
    catch (IOException e)
    {
      Logger.log(e);
    }

    initProperties();
    mIsFirstTimeCalled = true;
    mPageOffset = 0;
    mPageNumber = 1;
    mBookmarkEntries.clear();
    mCurrentBookmarkEntries.clear();
  }

  public void setProperties(Properties props)
  {
    super.setProperties(props);

    if (props != null) 
    {
      mPagedHTMLFilePath = props.getProperty("paginated-html-filepath");
    }
  }

  /**
   * This method is called when the bookmark ID is available. An BookmarkEntry
   * object is created and is stored into the mBookmarkEntries array
   */
  public void storeBookmarkInfo(String id, String parent,
                                String internalDest, String label) 
  {
    // An entry with no parent is attached under the pseudo root that the reader builds.
    if (parent == null || parent.length() == 0)
      parent = "root";

    // The page number is unknown until the matching link destination arrives, so -1 is stored for
    // now.
    PagedHTMLBookmark entry = new PagedHTMLBookmark(-1,
      id, parent, internalDest, label);

    mBookmarkEntries.add(entry);
  }

  /**
   * This method is called when any link destination is received. Then we
   * check it with mBookmarkEntries, and add it to appropriate array according
   * to the result.
   */
  public void setLinkDestInfo(String linkDestinationId) 
  {
    if (linkDestinationId == null)
      return;

    boolean found = false;

    PagedHTMLBookmark bmEntry = null;
    int i = 0;
    for (; i < mBookmarkEntries.size(); i++) 
    {
      bmEntry = mBookmarkEntries.get(i);
      // Only the first bookmark with this destination is matched, and it is removed afterwards so
      // it is recorded just once.
      if (bmEntry.getInternalDest().equals(linkDestinationId)) 
      {
        /* the linkDestinationId is found, break the loop and add it to
         * mCurrentBookmarkEntries list */
        found = true;

        break;
      }
    }

    if (found) 
    {
      bmEntry.setPagenum(mPageNumber - 1);
      mCurrentBookmarkEntries.add(bmEntry);

      /* the bookmark for this link destination has been added to 
       * mCurrentBookmarkEntries. we don't need to keep it anymore. */
      mBookmarkEntries.remove(i);
    } 
    else 
    {
      // Page-total destinations are not recorded. Any other unmatched destination is stored as an
      // LNKDST entry so the reader can still find its page.
      if (!linkDestinationId.startsWith("page-total-master")) 
      {
        if (!linkDestinationId.equals("page-total")) 
        {
          PagedHTMLBookmark tmpEntry =
            new PagedHTMLBookmark(mPageNumber - 1, "LNKDST",
                                   "null", 
                                   linkDestinationId, "null");
          mCurrentBookmarkEntries.add(tmpEntry);
        }
      }
    }

    return;
  }

  /*
   * Returns the id of the first link destination in the paragraph, or an
   * empty string if there is none.
   */
  private String getLinkDestID(Paragraph paragraph)
  {
    Vector v = paragraph.getContents();
    for (int i = 0; i < v.size(); i++) 
    {
      Chunk ck = (Chunk)(v.elementAt(i));
      if (ck.getType() == 4)
        return ((LinkDest)ck).getLinkID();
    }
    return "";
  }

  private void putDivForRedBox(Paragraph paragraph) 
  {
      /* if the paragraph is header, we should put <div> tag in the page */
    byte headerLevel = (byte)paragraph.getHeaderLevel();
    // Only levels 1 to 5 are wrapped, which keeps index 5 inside the six-element arrays. Headings
    // without a link destination id get no div.
    if (0 < headerLevel && headerLevel < 6) 
    {
      String linkId = getLinkDestID(paragraph);
      /* if linkDestination ID is null, we should not put a <div> in there. */
      if (linkId != null && linkId.length() > 0)
      {

        /*
         * readHeadIDs, endTags and startTags and headerIDs are used to
         * close/open <div></div> tags. examples) 1) case of h1_1 -> h1_2.  
         * There's no need to make close the current <div> and start another 
         * <div>. 2) case of h1_1 -> h2_1.  There's no need to start new div 
         * but we should make a </div> 3) case of h1_1 -> h3_1. We should make 
         * a </div> and <div>. 4) case of h2_1 -> h2_2.  There's no need to 
         * make close the current <div> and start another <div>. 5) case of h2_2
         * -> h1. We should make a </div></div> and <div>
         */

        // A skipped level nests one below the open level, so each level has one open div.
        if (headerLevel > mCurrentHeadingLevel + 1)
          headerLevel = (byte)(mCurrentHeadingLevel + 1);

        /* written page has <div> already. we should close the current <div> */
        if (headerLevel <= mCurrentHeadingLevel) 
        {
          // Going from level 2 to level 1 closes 2 - 1 + 1 = 2 divs, and a heading at the same
          // level closes 1.
          for (int i = 0; i < mCurrentHeadingLevel - headerLevel + 1; i++)
            mTmpOut.print("</div>");
          mTmpOut.print("\n");
        }

        mTmpOut.print("<div id=" + '"' + linkId + '"' + ">\n");
        mHeadingIDs[headerLevel] = linkId;
        mCurrentHeadingLevel = headerLevel;
      }
    }
  }

  /** 
   * This overrides the method addParagraph of the HTML generator.
   *
   * This paragraph has been formatted already and not been feed the FlowBroker
   * yet. And we set '<div>' tags to wrap each redbox here. This is an specific
   * trick implemented for PagedHTMLGenerator.
   * @see HTMLGenerator#addParagraph
   */
  public void addParagraph(Paragraph paragraph)
  {
    /* if the added paragraph starts with h1, h2, h3 ... tag, we should put a
     * <div> definition to mTmpOut here, before the paragraph itself
     */
    putDivForRedBox(paragraph);

    super.addParagraph(paragraph);
  }

  /* getter method */
  public int getCurrentPageNumber() 
  {
    return mPageNumber;
  }


  /*
   * PagedHTMLRecorder handlers file contents and format of the output file
   * 1st line - completion information (10 bytes including \r) 2nd~ line -
   * page offset information (and data length) (22 bytes including \r):
   * 10 bytes for offset data. 1 byte for delimiter 10 
   * bytes for datalength data. 1 byte for carriage return
   * 
   * e.g.) where there are three pages...
   * COMPLETED 0000001234 0000002345 0000003456
   */
  private class PagedHTMLRecorder 
  {
    BufferedRandomAccessFile pageOffsetRAF = null;
    BufferedRandomAccessFile bookmarkInfoRAF = null;
    DecimalFormat decimalFormat = null;

    private PagedHTMLRecorder(String filePath) throws IOException 
    {
      decimalFormat = new DecimalFormat("0000000000");

      /* delete the old files. delete() does not throw FileNotFoundException */
      new File(filePath + PAGE_OFFSET_EXTENTION).delete();
      new File(filePath + BOOKMARK_INFO_EXTENTION).delete();

      /* record offset information for later random access */
      pageOffsetRAF = 
        new BufferedRandomAccessFile(filePath + PAGE_OFFSET_EXTENTION, "rw", 2048);

      /* record bookmark information for later random access */
      bookmarkInfoRAF = new 
        BufferedRandomAccessFile(filePath + BOOKMARK_INFO_EXTENTION, "rw", 2048);
    }

    /* this is called when the HTML conversion is started and completed */
    private void setComplete(boolean complete) throws IOException 
    {
      /* set the pointer at the very beginning of the file */
      pageOffsetRAF.seek(0);
      bookmarkInfoRAF.seek(0);

      /* the first line is used to mark the completion information */
      byte [] bytes;
      if (complete) 
      {
        bytes = new byte [] { 
          'C','O','M','P','L','E','T','E','D', '\r' }; /* 10 byte */
        pageOffsetRAF.write(bytes);
        bookmarkInfoRAF.write(bytes);
      }
      else {
        bytes = new byte [] { 
          'I','N','P','R','O','C','E','S','S', '\r' }; /* 10 byte */
        pageOffsetRAF.write(bytes);
        bookmarkInfoRAF.write(bytes);
      }
    }

    /**
     * This method is called once after 1 page has converted to paged HTML. It
     * is called by writePagedHTMLPage(). The data is written by append so
     * we don't need to seek the file pointer.  
     *
     * this should write following data to the file 1. offset from the
     * beginning of the file, 2. and length of data
     */
    private void setHTMLPageOffset(long offset, long len) throws IOException 
    {
      /* offset */
      byte bytes [] = decimalFormat.format(offset).getBytes(); /* 10 byte */
      pageOffsetRAF.write(bytes);
      // The record layout is offset(10) + space(1) + length(10) + '\r'(1) = 22 bytes, which is the
      // fixed stride that PagedHTMLReader relies on.
      pageOffsetRAF.writeByte(' '); /* 1 byte */

      /* data length */
      bytes = decimalFormat.format(len).getBytes(); /* 10 byte */
      pageOffsetRAF.write(bytes);

      pageOffsetRAF.writeByte('\r'); 
      // Each record is flushed at once so a concurrent reader sees the page as soon as it is
      // recorded.
      pageOffsetRAF.flush();
    }

    /**
     * This method is called once after 1 page has converted to paged HTML. It
     * is called by writePagedHTMLPage(). This method writes the bookmark
     * information to the record file and then, throws out all the old
     * information loaded in the memory.
     * 
     * A line of the text contains following information 1. page number, 2.
     * unique id for the position, 3. parent id, 4. destination id, and
     * 5. URL-encoded label
     */
    private void setBookmarkInfo(ArrayList<PagedHTMLBookmark> bookmarkInfo) 
      throws IOException 
    {
      for (int i = 0; i < bookmarkInfo.size(); i++) 
      {
        PagedHTMLBookmark ei = bookmarkInfo.get(i);

        /* write pagenumber */
        String pagenum = String.valueOf(ei.getPagenum());
        bookmarkInfoRAF.write(pagenum.getBytes());
        bookmarkInfoRAF.writeByte(' ');

        /* write ID */
        bookmarkInfoRAF.write(ei.getID().getBytes());
        bookmarkInfoRAF.writeByte(' ');

        /* write parent ID */
        bookmarkInfoRAF.write(ei.getParentID().getBytes());
        bookmarkInfoRAF.writeByte(' ');

        /* write destination id */
        bookmarkInfoRAF.write(ei.getInternalDest().getBytes());
        bookmarkInfoRAF.writeByte(' ');
  
        /* write title */
        String title = URLEncoder.encode(ei.getTitle(), "UTF-8");
        bookmarkInfoRAF.write(title.getBytes());
        /* write carriage return */
        bookmarkInfoRAF.writeByte('\r');
      }
      /* clean up the old bookmarkInfo array list */
      bookmarkInfo.clear();
    }
    
    private void closeFile() 
    {
      try 
      {
        pageOffsetRAF.close();
        bookmarkInfoRAF.close();
      } catch (Throwable e) 
      {}
    }
  }

}
