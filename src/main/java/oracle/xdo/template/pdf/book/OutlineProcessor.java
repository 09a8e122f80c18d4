/*
 * Reads an outline XML document through SAX callbacks, builds a tree of OutlineItem nodes, and
 * hands the tree to OutlineEditor, which writes it as the outline of a PDF. The PDF comes from a
 * PDFParser if one was given, otherwise from an input stream. The startElement, characters and
 * endElement callbacks share a current-item pointer, a text buffer and three stacks whose top is
 * always index 0: page numbers, volume file names and bookmark flags. A page number is pushed when
 * a page-number or toc-page-number element ends. It is taken when the enclosing item ends, or when
 * the next toc-template starts. Each item's target page is set either as a remote file and page or
 * through setPageNumber, depending on whether a volume file name is in effect.
 */
package oracle.xdo.template.pdf.book;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.pdf.PDFParser;
import oracle.xdo.template.pdf.util.FormUtil;
import oracle.xml.parser.v2.SAXParser;

import org.xml.sax.AttributeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The parser calls the three overridden callbacks on this instance while process runs; no other
 * events are handled.
 */
public class OutlineProcessor extends HandlerBase {
  public final static String RCS_ID = "$Header: xdo/src/oracle/xdo/template/pdf/book/OutlineProcessor.java /main/10 2013/05/01 15:53:02 devuser Exp $";

  protected static final String XDOOL_OUTLINE = "outline";
  protected static final String XDOOL_ITEM = "item";
  protected static final String XDOOL_TITLE = "title";
  protected static final String XDOOL_SCRIPT = "script";
  protected static final String XDOOL_PAGE_NUMBER = "page-number";
  protected static final String XDOOL_VOLUME = "volume";
  protected static final String XDOOL_CHILDREN = "children";
  protected static final String XDOOL_BOOKMARKS = "bookmarks";
  protected static final String XDOOL_BOOKMARK = "bookmark";
  protected static final String XDOOL_TOC_TEMPLATE = "toc-template";
  protected static final String XDOOL_TOC_PAGE_NUMBER = "toc-page-number";

  /**
   * Tree root passed to OutlineEditor; replaced when an outline element starts, and when bookmarks
   * starts if merging is off.
   */
  protected OutlineItem mRootItem;
  /**
   * Node that new children attach to and that title and script text is set on; it moves down when
   * an item or bookmark starts and back up through getParent when it ends.
   */
  protected OutlineItem mCurrentItem;
  /**
   * Text collected by characters since the buffer was last cleared; null means no text arrived.
   */
  protected StringBuffer mCurrentData;
  protected InputStream mXMLInput;
  protected InputStream mPDFInput;
  protected OutputStream mPDFOutput;
  protected PDFParser mPDFParser;
  /**
   * Integer page numbers, top at index 0.
   */
  protected Vector mPageNumberStack;
  /**
   * Volume file names, top at index 0; a null entry means the item's target is in the current PDF.
   */
  protected Vector mVolumeStack;
  protected boolean mMergeBookmarks;
  /**
   * Maps id attributes of items and TOC templates to their items so bookmark ref attributes can
   * find them; a repeated id overwrites the earlier entry.
   */
  protected Hashtable mBookmarkMapping;
  /**
   * One Boolean per open bookmark element, top at index 0, recording whether that element made a
   * new current item.
   */
  private Vector mBookmarkPushed;
  
  public OutlineProcessor() {
    init();
  }

  public OutlineProcessor(
    InputStream xmlInput,
    InputStream pdfInput,
    OutputStream pdfOutput
  ) {
    init();

    mXMLInput = xmlInput;
    mPDFInput = pdfInput;
    mPDFOutput = pdfOutput;
  }

  public OutlineProcessor(
    PDFParser pdfParser,
    InputStream xmlInput
  ) {
    init();

    mXMLInput = xmlInput;
    mPDFParser = pdfParser;
  }

  /**
   * Called by every constructor and again at the end of process so the instance can be reused;
   * mProps and mSelectAction are not reset here, so configuration persists across runs.
   */
  protected void init() {
    mRootItem = null;
    mCurrentItem = null;
    mCurrentData = null;
    mXMLInput = null;
    mPDFInput = null;
    mPDFOutput = null;
    mPDFParser = null;
    mPageNumberStack = new Vector(1);
    mVolumeStack = new Vector(1);
    mMergeBookmarks = true;
    mBookmarkMapping = new Hashtable();
    mBookmarkPushed = new Vector(1);
    mPageObjectReferences = null;
  }

  public void setXMLInput(
    InputStream xmlInput
  ) {
    mXMLInput = xmlInput;
  }

  public void setPDFInput(
    InputStream pdfInput
  ) {
    mPDFInput = pdfInput;
  }

  public void setPDFOutput(OutputStream pdfOutput) {
    mPDFOutput = pdfOutput;
  }

  public void setPDFParser(
    PDFParser pdfParser
  ) {
    mPDFParser = pdfParser;
  }

  public void setMergeBookmarks(
    boolean flag
  ) {
    mMergeBookmarks = flag;
  }

  /**
   * Requires mXMLInput and either mPDFParser or mPDFInput to be set; the whole XML is parsed into
   * the tree before OutlineEditor sees it.
   */
  public void process()
    throws Exception {
    SAXParser parser = new SAXParser();

    parser.setDocumentHandler(this);
    // Any external entity resolves to empty input, so DTD or entity references are not fetched
    // while parsing.
    parser.setEntityResolver(new EntityResolver() {
      public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
      }
    });
    parser.setValidationMode(false);
    parser.setSchemaValidationMode(false);

    parser.parse(mXMLInput);

    OutlineEditor outlineEditor = null;

    // A supplied parser takes precedence over the PDF input stream.
    if ( mPDFParser != null ) {
      outlineEditor = new OutlineEditor(mPDFParser);
    }
    else {
      outlineEditor = new OutlineEditor(mPDFInput);
    }
    outlineEditor.setConfig(mProps);
    outlineEditor.setRootItem(mRootItem);
    outlineEditor.createOutline();

    // Without an output stream the outline is built in the editor but nothing is written here.
    if ( mPDFOutput != null ) {
      outlineEditor.generatePDF(mPDFOutput);
    }

    init();
  }

  public void startElement(
    String name,
    AttributeList attributes
  )
    throws SAXException {
    if ( name.equals(XDOOL_OUTLINE) ) {
      mRootItem = new OutlineItem();
      mCurrentItem = mRootItem;
    }
    else if ( name.equals(XDOOL_ITEM) ) {
      // Create a new OutlineItem and assign it as a child of the current
      // item, then make this item to be the current item.
      OutlineItem newItem = new OutlineItem();

      // Each item pushes the enclosing filename, which its own volume element replaces.
      mVolumeStack.insertElementAt(mVolumeStack.isEmpty() ? null : mVolumeStack.firstElement(), 0);
      mCurrentItem.addChild(newItem);
      mCurrentItem = newItem;

      // An id makes this item a target for later bookmark elements with a matching ref.
      int attsSize = attributes.getLength();

      for (              int i = 0; i < attsSize; i++ ) {
        String attrName = attributes.getName(i);

        if ( attrName.equals("id") ) {
          mBookmarkMapping.put(attributes.getValue(i), mCurrentItem);
        }
      }
    }
    else if ( name.equals(XDOOL_TOC_TEMPLATE) ) {
      // The page number of the TOC is on top of the stack.
      int tocPageNumber = ((Integer)mPageNumberStack.elementAt(0)).intValue();
      // This item is never added to the tree; it exists only as a bookmark target reached through
      // its id.
      OutlineItem tocItem = new OutlineItem();

      // For example, toc-page-number 3 gives a target of page index 2 in setPageNumber.
      setPageNumber(tocItem, tocPageNumber);

      int attsSize = attributes.getLength();

      for (              int i = 0; i < attsSize; i++ ) {
        String attrName = attributes.getName(i);

        if ( attrName.equals("id") ) {
          mBookmarkMapping.put(attributes.getValue(i), tocItem);
        }
      }

      // Remove the page number of TOC from stack
      mPageNumberStack.removeElementAt(0);
    }
    else if ( name.equals(XDOOL_TITLE) ) {
      mCurrentData = null;
    }
    else if ( name.equals(XDOOL_SCRIPT) ) {
      mCurrentData = null;
    }
    else if ( name.equals(XDOOL_PAGE_NUMBER) ||
                 name.equals(XDOOL_TOC_PAGE_NUMBER) ) {
      mCurrentData = null;
    }
    else if ( name.equals(XDOOL_VOLUME) ) {
      // The filename replaces the entry the enclosing item pushed. Outside any item the stack is
      // empty, so the name is pushed instead and later items copy it as their default.
      mCurrentData = null;

      int attsSize = attributes.getLength();

      for (              int i = 0; i < attsSize; i++ ) {
        String attrName = attributes.getName(i);

        if ( attrName.equals("filename") ) {
          if ( mVolumeStack.isEmpty() ) {
            mVolumeStack.insertElementAt(attributes.getValue(i), 0);
          }
          else {
            mVolumeStack.setElementAt(attributes.getValue(i), 0);
          }
        }
      }
    }
    else if ( name.equals(XDOOL_BOOKMARKS) ) {
      // When merging, bookmarks become further children of the existing root; otherwise a fresh
      // root replaces the item tree.
      if ( !mMergeBookmarks ) {
        // create a new root bookmark item
        mRootItem = new OutlineItem();
      }

      mCurrentItem = mRootItem;
    }
    else if ( name.equals(XDOOL_BOOKMARK) ) {
      int attsSize = attributes.getLength();
      String refID = null;
      String title = null;

      for (              int i = 0; i < attsSize; i++ ) {
        String attrName = attributes.getName(i);

        if ( attrName.equals("ref") ) {
          refID = attributes.getValue(i);
        }
        else if ( attrName.equals("title") ) {
          title = attributes.getValue(i);
        }
      }

      // A bookmark without ref creates no node, and its title attribute is ignored.
      if ( refID != null ) {
        OutlineItem refItem =
          (OutlineItem)mBookmarkMapping.get(refID);
        OutlineItem newItem = null;

        // A ref that no earlier id matched, because it is unknown or declared later in the
        // document, gets an item pointing at page 1.
        if ( refItem == null ) {
          // create a dummy OutlineItem with page number set to 1.
          newItem = new OutlineItem();
          setPageNumber(newItem, 1);
        }
        else {
          newItem = OutlineItem.createNewOutlineItem(refItem);
        }

        if ( title != null ) {
          newItem.setName(title);
        }

        mCurrentItem.addChild(newItem);
        mCurrentItem = newItem;
      }
      // One flag per bookmark start, whether or not a node was created, so each end tag pops
      // exactly one.
      mBookmarkPushed.insertElementAt(refID != null ? Boolean.TRUE : Boolean.FALSE, 0);
    }
  }

  public void endElement(
    String name
  )
    throws SAXException {
    if ( name.equals(XDOOL_ITEM) ) {
      // The number on top was pushed by this item's page-number child, or left by an earlier one;
      // the stack must not be empty here.
      int currentPageNumber =
        ((Integer)mPageNumberStack.elementAt(0)).intValue();

      if ( !mVolumeStack.isEmpty() && mVolumeStack.firstElement() != null ) {
        mCurrentItem.setRemoteFile((String)mVolumeStack.firstElement());
        // Remote pages are zero-based: page-number 5 becomes remote page 4.
        mCurrentItem.setRemotePage(currentPageNumber - 1);
      }
      else {
        setPageNumber(mCurrentItem, currentPageNumber);
      }

      mCurrentItem = mCurrentItem.getParent();

      // Popping after use keeps each item's number from being reused by its parent.
      if ( !mPageNumberStack.isEmpty() ) {
        mPageNumberStack.removeElementAt(0);
      }

      // The item's own entry is popped, so its filename applies to it and its children only.
      if ( !mVolumeStack.isEmpty() ) {
        mVolumeStack.removeElementAt(0);
      }
    }
    else if ( name.equals(XDOOL_BOOKMARK) ) {
      // Only a bookmark that pushed an item climbs back to its parent.
      if ( ((Boolean)mBookmarkPushed.remove(0)).booleanValue() ) {
        mCurrentItem = mCurrentItem.getParent();
      }
    }
    else if ( name.equals(XDOOL_TITLE) ) {
      if ( mCurrentData != null ) {
        mCurrentItem.setName(mCurrentData.toString());
      }
    }
    else if ( name.equals(XDOOL_SCRIPT) ) {
      if ( mCurrentData != null ) {
        mCurrentItem.setScript(mCurrentData.toString());
      }
    }
    else if ( name.equals(XDOOL_PAGE_NUMBER) ||
                 name.equals(XDOOL_TOC_PAGE_NUMBER) ) {
      if ( mCurrentData != null ) {
        int pageNumber =
          Integer.parseInt(mCurrentData.toString());

        // parseInt throws NumberFormatException for non-numeric text, including surrounding
        // whitespace, and the exception ends the parse.
        mPageNumberStack.insertElementAt(new Integer(pageNumber), 0);
      }
    }
    else if ( name.equals(XDOOL_OUTLINE) ) {
      mCurrentItem = null;
    }

    // Cleared after every end tag so text between elements never reaches the next title, script or
    // page number.
    mCurrentData = null;
  }

  public void characters(
    char[] ch,
    int start,
    int length
  )
    throws SAXException {
    // The parser may deliver one text node in several calls, so pieces are appended.
    if ( mCurrentData == null ) {
      mCurrentData = new StringBuffer();
    }

    mCurrentData.append(ch, start, length);
  }

  protected static void printUsage() {
    Logger.log(
      "Usage: java oracle.apps.template.pdf.book.OutlineProcessor <input xml> <input pdf> <output pdf>",
      5
    );
    Logger.log("<input xml>: Filename of input xml file containing outline XML structure", 5);
    Logger.log("<input pdf>: Filename of input pdf file", 5);
    Logger.log("<output pdf>: Filename of output pdf file", 5);
  }
  private final int SELECT_ACTION_RUN_A_JAVASCRIPT = 0;
  private final int SELECT_ACTION_GOTO_A_PAGE = 1;
  /**
   * JavaScript targets are the default; only setConfig switches to page references.
   */
  private int mSelectAction = SELECT_ACTION_RUN_A_JAVASCRIPT;
  
    /**
     * Converts a 1-based page number into the item's target, using mSelectAction to choose a
     * direct page reference or a viewer script.
     */
    private void setPageNumber(OutlineItem outlineItem, int pageNumber)
    {
        StringBuffer script;

        script = new StringBuffer();
        switch (mSelectAction) {
        // Reached only for a value other than the two constants, which setConfig never assigns.
        default:
        // do nothing.
        return;
    case SELECT_ACTION_GOTO_A_PAGE:
        // goto a page
      try {
          String ref = getObjectReference(pageNumber-1);
          outlineItem.setAction(ref);
          return;
          }
      catch (Throwable t) {
          // fall back to the javascript action
          break;
      }
    case SELECT_ACTION_RUN_A_JAVASCRIPT:
        break;
        }
        // run a javascript to set page number
        script.append("this.pageNum = ");
        script.append(pageNumber - 1);
        script.append(";");
        outlineItem.setScript(script.toString());
    }
    
    private java.util.Vector mPageObjectReferences = null;
    /**
     * On the first call it builds a cache of indirect references for every page of the parsed PDF,
     * in page order; later calls read the cache until init clears it.
     */
    private String getObjectReference(int pageIndex) throws Throwable {
      if (mPageObjectReferences == null) {
      StringBuffer pageRefBuffer = null;
      java.util.Vector pageKeys = FormUtil.getPageKeys(mPDFParser.getRootKey(), mPDFParser.getObjectStorage());
      int size = pageKeys.size();
            mPageObjectReferences = new java.util.Vector(size);
            java.util.Vector reuseNumbers = mPDFParser.getReuseNumbers();
            java.util.Vector objectNumbers = mPDFParser.getObjectNumbers();
            for (int i=0; i < size; i++) {
          java.lang.Integer pageKey = (java.lang.Integer) pageKeys.elementAt(i);
          // The generation number sits at the same index in the reuse list as the page's object
          // number in the object list. For example, object 12 with reuse number 0 gives "12 0 R".
          int index = objectNumbers.indexOf(pageKey);
          java.lang.Integer reuseNumber = (java.lang.Integer)reuseNumbers.elementAt(index);
          pageRefBuffer = new StringBuffer();
          pageRefBuffer.append(pageKey.toString()).append(' ').append(reuseNumber.toString());
          pageRefBuffer.append(" R");
      mPageObjectReferences.addElement(pageRefBuffer.toString());
      }
      }
      return (String) mPageObjectReferences.elementAt(pageIndex);
  }

  private Properties mProps = null;
  /**
   * Only a selectAction of "goto-page", in any case, selects page references; any other value or a
   * missing key selects JavaScript. Null props leave the mode unchanged, so this must be called
   * before process to affect the parse.
   */
  public void setConfig(Properties props)
  {
    mProps = props;
    if (mProps != null)
    {
      String value = mProps.getProperty("selectAction");
      if (value != null && "goto-page".equalsIgnoreCase(value)) {
          mSelectAction = SELECT_ACTION_GOTO_A_PAGE;
      }
      else {
          mSelectAction = SELECT_ACTION_RUN_A_JAVASCRIPT;
      }
    }
  }

  /**
   * Takes the XML, input PDF and output PDF file names in that order; a wrong argument count or
   * any failure is logged and exits with status 1.
   */
  public static void main(
    String[] args
  ) {
    if ( args.length != 3 ) {
      Logger.log("Invalid arguments", 5);
      printUsage();
      System.exit(1);
    }

    FileInputStream xmlInput = null;
    FileInputStream pdfInput = null;
    FileOutputStream pdfOutput = null;

    try {
      xmlInput = new FileInputStream(args[0]);
      pdfInput = new FileInputStream(args[1]);
      pdfOutput = new FileOutputStream(args[2]);

      OutlineProcessor outlineProcessor = new OutlineProcessor(xmlInput,
                                                    pdfInput,
                                                    pdfOutput
                                                  );

      outlineProcessor.process();
      // Flushed before the finally block closes the stream.
      pdfOutput.flush();
    }
    catch ( Exception e ) {
      Logger.log(e);
      System.exit(1);
    }
    finally {
      if ( xmlInput != null ) {
        try {
          xmlInput.close();
        }
        catch ( Exception ioe ) {
        }
      }

      if ( pdfInput != null ) {
        try {
          pdfInput.close();
        }
        catch ( Exception ioe ) {
        }
      }

      if ( pdfOutput != null ) {
        try {
          pdfOutput.close();
        }
        catch ( Exception ioe ) {
        }
      }
    }
  }
}
