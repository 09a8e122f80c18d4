package oracle.apps.xdo.flowgenerator.html;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;

import oracle.apps.xdo.XDOException;
import oracle.apps.xdo.common.log.Logger;

public class PagedHTMLReader 
{
  private String mPagedHTMLFilePath = "";
  private RandomAccessFile mRAF = null;
  private RandomAccessFile mRecRAF = null;
  private RandomAccessFile mBkmRAF = null;
  private DecimalFormat mDecimalFormat = null;

  /*
   * Opens the paged HTML file and its record files. If they do not exist
   * yet, waits at most the given time for them and throws an exception if
   * they are still not ready.
   *
   * @param filePath path to the paged HTML file to be used, including .html
   *                 extension
   * @param waitMillis time in milliseconds
   */
  public PagedHTMLReader(String filePath, int waitMillis) throws XDOException
  {
    Logger.init();

    /* record start time */
    long start = System.currentTimeMillis();

    this.mPagedHTMLFilePath = filePath;
    while (true) 
    {
      try 
      {
        /* check if ready to use */
        if (mRAF == null)
          mRAF = new RandomAccessFile(mPagedHTMLFilePath, "r");
        // Files opened on an earlier try are kept, so each retry opens only the ones still
        // missing.
        if (mRecRAF == null)
          mRecRAF  = new RandomAccessFile(mPagedHTMLFilePath + 
            PagedHTMLGenerator.PAGE_OFFSET_EXTENTION, "r");
        if (mBkmRAF == null)
          mBkmRAF  = new RandomAccessFile(mPagedHTMLFilePath + 
            PagedHTMLGenerator.BOOKMARK_INFO_EXTENTION, "r");

        /* all ready to use. */
        break; 
      } catch (FileNotFoundException e) 
      {
        // Only a missing file is retried. Once waitMillis has passed, or the thread is
        // interrupted, the loop gives up with whichever files are open, and checkRAFs then throws.
        if (System.currentTimeMillis() > start + waitMillis)
          break;    /* timeout, and abort. */

        /* wait 100 milisec and check agine */
        try 
          { Thread.sleep(100); } catch (InterruptedException ie) { break; }
      }
    }

    // This throws if any of the three files could not be opened within the wait.
    checkRAFs();
    mDecimalFormat = new DecimalFormat("0000000000");  
  }

  /**
   * Searches bookmarks recursively and return the requested link destination information.
   */
  private PagedHTMLBookmark searchBookmarks(String id, PagedHTMLBookmark entry) 
  {
    /* if requested link destination is found */
    if (entry.getID().equals(id))
      return entry;

    /* search children nodes */
    ArrayList<PagedHTMLBookmark> childEntries = entry.getChildren();
    // Children are searched from the last added back to the first, so with duplicate ids the most
    // recent match wins.
    for (int i = childEntries.size() - 1; -1 < i; i--) 
    {
      PagedHTMLBookmark childEntry = (PagedHTMLBookmark)childEntries.get(i);
      PagedHTMLBookmark result = searchBookmarks(id, childEntry);
      if (result != null)
        return result;
    }
    return null;
  }

  /**
   * Gets Bookmark Infomation from Paged HTML file under generation. Will be
   * called by user application.
   *
   * @return A pseudo bookmark entry which has all bookmarks as children
    */
  public PagedHTMLBookmark getBookmark() throws IOException, XDOException
  {
    checkRAFs();

    /* bookmark root */
    PagedHTMLBookmark root = new PagedHTMLBookmark(0,
      "root", "",
      "", "");

    /* skip the filestatus */
    mBkmRAF.seek(10);

    /* create component entry */
    PagedHTMLBookmark entry = null;

    long len = mBkmRAF.length();
    while (len > mBkmRAF.getFilePointer()) {
      // readLine accepts a lone '\r' as a line end, which is how the generator terminates each
      // record.
      entry = new PagedHTMLBookmark(mBkmRAF.readLine());
      // Plain link destinations are stored alongside bookmarks but are not part of the tree.
      if (entry.getID().equals("LNKDST"))
          /* object only for managing Link Destinaiton */
        continue;

      /* search parent node for this entry */
      searchBookmarks(entry.getParentID(), root)
        /* add to the parent bookmark children */
        .addChild(entry);
    }
    return root;
  }

  /**
   *
   *  forwarding or backwarding a particular position. the position should
   *  have a link destination to reach.
   */
  public PagedHTMLBookmark getLinkTarget(String internalDest) 
    throws IOException, XDOException
  {
    checkRAFs();

    /* check if this uniqueID is bookmark */
    PagedHTMLBookmark target = null;

    /* skip the filestatus */
    mBkmRAF.seek(10);

    long len = mBkmRAF.length();
    while (len > mBkmRAF.getFilePointer()) 
    {
      target = new PagedHTMLBookmark(mBkmRAF.readLine());
      if (target.getInternalDest().equals(internalDest)) 
        return target;
    }

    // A missing destination is only an error once generation is complete. While the file is still
    // growing, null means "not yet".
    if (isCompleted())
    {
      throw new XDOException("The link destination " + internalDest + 
              " does not exist in the file " + mPagedHTMLFilePath + ".");
    }
    else 
      return null;    /* when not found */
  }

  /**
   * Gets appropriate page number.
   *
   * Bookmarks kept in this particular reader will be searched for you.
   *
   * @return the page number the bookmark / link destination belongs to
   */
  public int getPageNumberOfTheLinkTarget(String internalDest) 
    throws IOException, XDOException
  {
    // getLinkTarget returns null for a file that is still in progress; -1 then means not yet
    // available.
    PagedHTMLBookmark target = getLinkTarget(internalDest);
    return (target == null) ? -1 : target.getPagenum();
  }

  /**
   * Get one HTML page content
   *
   * @return byte array representing content of the page
   */
  public byte [] getHTML(int pageNumber) 
    throws XDOException, IOException, ParseException
  {  
      checkRAFs();

      byte offsetData[] = new byte[10];   /* one offset data is 10 bytes */
      byte dataLength[] = new byte[10];   /* one length data is 10 bytes */

      /* if the requested number is out of bounds */
      if (mRecRAF.length() < (pageNumber * 22) + 10) 
      {
        /* the requested page is valid but the file hasn't. */
        if (isCompleted()) 
        {
          throw new XDOException("The page " + pageNumber + " does not exist in the file " + mPagedHTMLFilePath + ".");
        }
		
        /* the file is still under creation. return empty block */
        else 
          return new byte [0];
      }

      /* file pointer -> the beginning of the offset data in the requested page */
      /* 10 bytes of completion info, then 22 = 10(offset data) + 1(" ") + 10(datalen) + 1(cr) per page */
      mRecRAF.seek(10 + ((pageNumber - 1) * 22));
      
      mRecRAF.read(offsetData);
      mRecRAF.skipBytes(1); /* skip one byte */
      mRecRAF.read(dataLength);

      long offset = convertToNumber(offsetData);
      long datalen = convertToNumber(dataLength);

      mRAF.seek(offset);

      // The length read from the record is cast to int, so a single page must fit in one byte
      // array.
      byte html[] = new byte[(int)datalen];
      mRAF.read(html);

      return html;
  }

  /**
   * checks if the paged HTML file and its record files are open
   */
  private void checkRAFs() throws XDOException 
  {
      if (mRAF != null && mRecRAF != null && mBkmRAF != null)
        return;

      throw new XDOException("The paged HTML file " + mPagedHTMLFilePath + " is not ready.");
  }

  /**
   * Checks if status is completed. Checks where completed marked in the file.
   */
  public boolean isCompleted() throws IOException 
  {
    /* move the pointer to the begin of the file */
    mRecRAF.seek(0);
    mBkmRAF.seek(0);

    // Only the first byte of each status line is compared. "COMPLETED" and "INPROCESS" differ in
    // their first letter, and both files must carry the completed mark.
    final char cComplete = (char)'C';
    int ct = mRecRAF.read();
    int bm = mBkmRAF.read();
    /* if it's having completed state*/
    if ((char)ct == cComplete && (char)bm == cComplete)
      return true;

    return false;
  }

  private long convertToNumber(byte data[]) throws XDOException
  {
    String tmp = "";
    try
    {
      tmp =new String(data, "UTF-8");
      // Parsing with DecimalFormat accepts the zero-padded ten-digit fields written by the
      // generator.
      return mDecimalFormat.parse(tmp).longValue();
    }
    catch (UnsupportedEncodingException e) 
    {
      return 0;
    }
    catch (ParseException e)
    {
      throw new XDOException("Invalid offset or data length " + tmp + ".");
    }
  }

  /**
   * @returns the number of pages processed, or -1 if not completed yet
   * @throws IOException
   */
  public int getPageCount() throws IOException, XDOException
  {
    if (!isCompleted())
      return -1;

    // Every page record is 22 bytes after the 10-byte status line, so a .rec file of 76 bytes
    // holds (76 - 10) / 22 = 3 pages.
    return (int)((mRecRAF.length() - 10) / 22);
  }

  public void close() throws IOException
  {
    mRAF.close();
    mRecRAF.close();
    mBkmRAF.close();
  }

  /**
   * Cleans up all related working files.
   */
  public void cleanup()
  {
    // Each of the three files is deleted independently; a failure is logged and the rest are still
    // attempted.
    if (!(new File(mPagedHTMLFilePath)).delete())
    {
      Logger.log(this, "Could not delete " + mPagedHTMLFilePath + ".", 5);
    }

    if (!(new File(mPagedHTMLFilePath + PagedHTMLGenerator.PAGE_OFFSET_EXTENTION)).delete())
    {
      Logger.log(this, "Could not delete " + mPagedHTMLFilePath + 
                          PagedHTMLGenerator.PAGE_OFFSET_EXTENTION + ".", 5);
    }
    if (!(new File(mPagedHTMLFilePath + PagedHTMLGenerator.BOOKMARK_INFO_EXTENTION)).delete())
    {
      Logger.log(this, "Could not delete " + mPagedHTMLFilePath + 
                          PagedHTMLGenerator.BOOKMARK_INFO_EXTENTION + ".", 5);
    }
  }
}
