package oracle.apps.xdo.template.rtf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Stack;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import oracle.apps.fnd.common.VersionInfo;
import oracle.apps.xdo.XDOException;
import oracle.apps.xdo.common.font.Font;
import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.common.util.ContextCache;
import oracle.apps.xdo.generator.pdf.PDFGenerator;
import oracle.apps.xdo.template.PropertyManager;
import oracle.apps.xdo.template.rtf.basic.RTFMargin;
import oracle.apps.xdo.template.rtf.basic.RTFSection;
import oracle.apps.xdo.template.rtf.basic.RTFText;
import oracle.apps.xdo.template.rtf.group.RTFDummyGroup;
import oracle.apps.xdo.template.rtf.group.RTFUserProp;
import oracle.apps.xdo.template.rtf.group.RTFUserPropGroup;
import oracle.apps.xdo.template.rtf.shape.RTFShape;
import oracle.apps.xdo.template.rtf.table.RTFCellQueue;
import oracle.apps.xdo.template.rtf.table.RTFTable;
import oracle.apps.xdo.template.rtf.util.ContextPool;
import oracle.apps.xdo.template.rtf.xpath.XPathParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is the master class of RTF parsing. All the actions of the parser needs to be
 * under this level. But every parser implementation might divert these actions with
 * separate handling technology.
 *
 */
public class RTF2XSLParser extends RTFParser implements RTF2FOTextFilter, PDFPropertyProvider, RTFContextProvider, XSLFOConstants
{
  public static final String RCS_ID = "$Header: /export/home/mktdev/cvsroot/ej/java/rtf/RTF2XSLParser.java,v 1.141 2005/06/22 22:50:29 dev.user Exp $";
  public static final boolean RCS_ID_RECORDED =
    VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.template.rtf");

  protected FOTemplate mFoTemplate = null; // the handler for generating FO template.
  protected Element mStartContext = null; // the default\current context that the output is using
  protected Element mBodyContext = null; // the body context under flow name="xsl-region-body"
  protected Element mHeaderContext = null; // the header context under flow name="xsl-region-header"
  protected Element mBackgroundContext = null;
  protected Element mBackgroundfpContext = null;
  protected Element mFooterContext = null; // the footer context under flow name="xsl-region-footer"
  protected Element mHeaderfpContext;
  protected Element mFooterfpContext; // first page header and footer
  protected Element mHeaderlContext, mFooterlContext, mHeaderrContext,
          mFooterrContext; // odd and even page headers and footers
  protected Element mCurrentContext = null; // position where the text output is using
  protected Element mPmContext = null;
  protected Element mFirstBlock = null;
  protected XMLDocument mXslDocument = null; // the DOM tree generated for the template
  protected RTFCellQueue mCellQueue = new RTFCellQueue(10);
  protected Vector mSectionCache = new Vector(3);
  protected Vector mBackgroundContexts = new Vector(3);
  protected Hashtable mTransUnits = new Hashtable(100);
  protected Vector mOrderedTransUnits = new Vector(100);
  protected boolean mToExtractXLIFF = false;
  protected int mToExtractAttributes = 0;
  protected int mFootnoteLevel = 0;
  protected GZIPOutputStream mRTFZipStream;
  protected ByteArrayOutputStream mRTFByteStream;
  protected Stack mPropertyStack = new Stack();
  protected RTFTextParser mTextParser;
  protected PDFGenerator mPdfGenerator = new PDFGenerator();
  protected float mLayoutLength = 0;
  protected float mLabelLayoutLength = 0;
  protected String mLocale = null;
  protected String mXslImportSeqId = "";
  protected Properties mProperties = null;
  protected boolean DEBUG_MODE = false;

  protected boolean mFinalized = false;

  //mLastFP indicates whether the last section has a first page header
  protected boolean mLastFP = false;
  //mCurrentFP indicates whether the current section has a first page header
  //and is used to identify section break which needs a page break
  protected boolean mCurrentFP = false;

  /**
   * A dummy constructor for non-report generating process.
   */
  public RTF2XSLParser() throws XDOException, StubFormatException
  {
    this((File)null);
  }

  /**
   * Inputstream based constructor
   *
   * @param  rtf  RTF input stream to parse
   */
  public RTF2XSLParser(InputStream rtf) throws XDOException, StubFormatException
  {
    super(null);
    generateXSL(rtf);
  }

  /**
   * Contructor.
   *
   * @param  rtf  file to parse
   */
  public RTF2XSLParser(File rtf) throws XDOException, StubFormatException
  {
    super(rtf);

    if (rtf != null)
      generateXSL(null);
  }

  /**
   * Contructor, with optional setting of debug mode
   *
   * @param  rtf  file to parse
   * @param  debug  set the debug mode
   */
  public RTF2XSLParser(File rtf, boolean debug) throws XDOException, StubFormatException
  {
    super(rtf);

    if (rtf != null)
      generateXSL(null, debug);
  }

  /**
   * For OutputStream interface.
   *
   */
  public void write(byte[] buffer, int offset, int length) throws IOException
  {
    // Each write is also compressed into the in-memory copy used for XLIFF extraction. The copy is
    // flushed on every write, so the compressed stream stays in step with the parser.
    if (mRTFZipStream != null) {
      mRTFZipStream.write(buffer, offset, length);
      mRTFZipStream.flush();
    }
    super.write(buffer, offset, length);
  }

  public void setSequenceID(String sequenceID)
  {
    mXslImportSeqId = sequenceID;
  }

  public void setExtractXLIFF(boolean value)
  {
    mToExtractXLIFF = value;

    // The compression buffers are created only once, on the first enable. A failure leaves both
    // set to null, so write skips the copy.
    if (value && (mRTFZipStream == null)) {
      try {
        // 2M buffer
        mRTFByteStream = new ByteArrayOutputStream(2097152);
        mRTFZipStream = new GZIPOutputStream(mRTFByteStream, 2048);
      } catch (IOException ex) {
        // this will not happen
        Logger.log(ex, 5);
        mRTFByteStream = null;
        mRTFZipStream = null;
      }
    }
  }

  public void setExtractAttributes(int value)
  {
    mToExtractAttributes = value;
  }

  public final void setLocale(String value)
  {
    mLocale = value;
    mPdfGenerator.setLocale(value);
  }

  public final void setProperties(Properties props)
  {
    mProperties = props;
    mPdfGenerator.setProperties(props);
  }

  public void setDebugMode(boolean debugMode)
  {
    this.DEBUG_MODE = debugMode;
  }

  public boolean isDebugMode()
  {
    return this.DEBUG_MODE;
  }

  /**
   * Sets the debug mode and generates the XSL template from the given RTF stream.
   *
   */
  public void generateXSL(InputStream rtf, boolean debugMode) throws XDOException, StubFormatException
  {
    setDebugMode(debugMode);

    generateXSL(rtf);
  }

  /**
   * Generates the XSL template from the given RTF stream.
   *
   */
  public void generateXSL(InputStream rtf) throws XDOException, StubFormatException
  {
    mFoTemplate = new FOTemplate(mXslImportSeqId);
    mFoTemplate.setExtractXLIFF(mToExtractXLIFF);
    mXslDocument = mFoTemplate.getDocument();
    mTextParser = new RTFTextParser(mFoTemplate, this, this);


    initParserContexts(mXslDocument);

    try {
      long startTime = System.currentTimeMillis();
      mPdfGenerator.open(new ByteArrayOutputStream(2048));

      generate(rtf);

      // counting total time spent
      Logger.log(this, "Time spent: " +
                 (System.currentTimeMillis() - startTime), 1);

    } catch (StubFormatException stubEx) {
      Logger.log("Stub file, ignore", 1);
      throw stubEx;
    } catch (XDOException intEx) {
      // Call finalize to extract XLIFF only.
      try {
        // After a parse error, finalize still runs, so that translation units can be extracted.
        // Any error raised there is dropped, and the original exception is rethrown.
        finalize();
        if (mToExtractXLIFF)
          mFoTemplate.extractTransUnits();
      } catch (Exception ex) { }

      // log the nodes in the stack
      ContextPool.log(mXslDocument, "Internal exception", 5);
      throw intEx;
    } finally { //put clean activity in finally
      // The compressed copy is finished and closed whether or not parsing succeeded, so the copy
      // holds a complete gzip stream.
      if (mRTFZipStream != null) {
        try {
          mRTFZipStream.finish(); //flush out all buffer data
          mRTFZipStream.close();
          mRTFByteStream.close();
        } catch (Exception ex) {
        }
      }
      //remove context
      ContextPool.removeAllContexts(mXslDocument);

      try {
        mPdfGenerator.close();
      } catch (Exception e) {
      }
    }
  }

  protected final void initParserContexts(Object target)
  {
    ContextPool.addContext(target, 1);
    ContextPool.addContext(target, 2);
    ContextPool.addContext(target, 28);
    ContextPool.addContext(target, 3, mTextParser.getContextSwitch());
    ContextPool.addContext(target, 6);
    ContextPool.addContext(target, 7);
    ContextPool.addContext(target, 9, new Vector(10));
    ContextPool.addContext(target, 8);

    ContextPool.addContext(target, 10, mTransUnits);
    ContextPool.addContext(target, 43, mOrderedTransUnits);
    ContextPool.addContext(target, 21, new Vector(10));

    Vector attsetVect = new Vector(2);
    ContextPool.addContext(target, 12, attsetVect);

    // Set final result to the attribute set
    mFoTemplate.setSubAttributeSet(attsetVect);

    // storing XSL import sequence id
    ContextPool.addContext(target, 13, mXslImportSeqId);
    // set per-extraction properties
    if (mProperties == null)
      mProperties = new Properties();

    ContextPool.addContext(target, 15, mProperties);

    RTFProperty.setRuntimeObj(target, "parser", this);
    RTFProperty.setRuntimeObj(target, "line", new Integer(1));

    // initial XPath parser
    ContextPool.addContext(target, 22, new XPathParser(new StringReader("")));
    ContextPool.addContext(target, 29);

    // Locale info
    ContextPool.addContext(target, 34, mLocale != null ? mLocale : "EN-US");

    // Initial main template
    ContextPool.addContext(target, 37, mFoTemplate);

    ContextPool.addContext(target, 70);
    ContextPool.addContext(target, 42);
    ContextPool.addContext(target, 45);

    // check any feature options and set behaviors accordingly
    parseExtractAttributesFlag();

    // The extract flag is first resolved by parseExtractAttributesFlag and then published in the
    // RTF property table.
    Hashtable rtfProps = (Hashtable)ContextPool.getContext(mXslDocument, 7);
    rtfProps.put("rtf-extract-attribute-sets", new Integer(mFoTemplate.getExtractAttributes()));
  }

  //-------------- Start of Text parsing keyword implementation --------------//

  protected boolean handleDefaultKeyword(String keyword)
  {
    // handle document keywords for mirrored margins and facing pages
    if ("margmirror".equals(keyword))
      mFoTemplate.setMirrorMargin(true);
    else if ("facingp".equals(keyword))
      mFoTemplate.setLR(true);

    return false;
  }

  protected boolean handleDefaultKeyword(String keyword, int param)
  {
    if (keyword.equals("ansicpg")) {
      Hashtable rtfProps = (Hashtable)ContextPool.getContext(mXslDocument, 7);
      // The code page number is turned into a windows-N name and replaced by the mapped charset
      // when a mapping exists. For example, a parameter of 1252 gives "windows-1252" before the
      // lookup.
      String charset = "windows-" + param;
      if (RTFText.WINDOWS_CHARSET_MAP.containsKey(charset))
        charset = (String)RTFText.WINDOWS_CHARSET_MAP.get(charset);
      mDefaultEncoding = charset;
      rtfProps.put("rtf:" + keyword, charset);
      return true;
    } else if (keyword.equals("deftab")) {
      Hashtable rtfProps = (Hashtable)ContextPool.getContext(mXslDocument, 7);
      rtfProps.put("rtf:" + keyword, new Integer(param));

      // change to convert dxa to points and add it as a variable
      getUserPropGroup().handleKeyword("propname");
      getUserPropGroup().handleText("xdo-default-tab-width");
      getUserPropGroup().handleKeyword("staticval");
      getUserPropGroup().handleText(RTFProperty.twipToPointString(param));

      return true;
    }

    return false;
  }

  //Closes a table row: moves the queued cell FOs of the current row into the table.
  protected void closeRow()
  {
    //the cells of the current row are the last entries in the queue,
    //so they are moved out of the queue into the table
    int currentlevel;
    int queuesize;

    currentlevel = mCurrentTable.getCurrentRow().getCells().size();
    queuesize = mCellQueue.size();
    int Startpos;
    // Only the last getCells().size() entries of the cell queue belong to the row being closed. A
    // negative start means the queue holds fewer cells than the row declares, so nothing is moved
    // and the format is only logged.
    Startpos = queuesize - currentlevel;
    if (Startpos >= 0) {
      // The loop count comes from the original queue size, but each pass removes the element at
      // Startpos, so every cell is read from the same index in its original order. For example, a
      // queue of 5 with 3 cells in the row gives Startpos 2 and moves indexes 2, 3 and 4.
      for (int i = Startpos; i < queuesize; i++) {
        mCurrentTable.addCellFO(mCellQueue.getCellEntry(Startpos));
        mCellQueue.removeElementAt(Startpos);
      }
    } else {
      ContextPool.log(mXslDocument, "Unsupported RTF table format detected", 5);
    }

  }

  //This function is to close the innermost level table and to write that out and set the context
  protected void closeTable()
  {
    Element tableFO, crossTabFO;
    int size = mTextParser.getContextSwitch().size();

    tableFO = (Element)mCurrentTable.getTransformedFO(mXslDocument, mStartContext, null);

    //create crosstab
    crossTabFO = (Element)RTFFixUp.handleCrossTab(mXslDocument, tableFO);

    // The context switch is trimmed back by the number of entries the table added during parsing
    // and is clamped at zero. For example, size 7 with a final context size of 3 trims it to 4,
    // and size 2 with a final context size of 5 trims it to 0.
    int diff = size - mCurrentTable.getFinalContextSize();
    mTextParser.getContextSwitch().setSize((diff > 0) ? diff : 0);
    // The current cell is reset before the FO is merged into an enclosing cell, so the merge does
    // not see a stale cell left over from the inner table.
    mCellQueue.resetCurrentCell(); //reset first to eliminate a corner case
    // Region 3 and region 4 are the header and footer regions, and a table in either of them is
    // kept within one page.
    if (mDocRegion == 3 || mDocRegion == 4)
      tableFO.setAttribute("keep-together.within-page", "always");
    // A non-empty table stack means this table is nested. Its FO goes into the cell of the
    // enclosing table instead of the document flow, and the enclosing table becomes current again.
    if (mTableStack.size() > 0) {
      // merge the final content of the current table to the start context of the previous table
      // condition: mTableStack.size() > 0 and mCurrentTable.getTrowd().
      mCellQueue.mergeFOtoCell(mXslDocument, tableFO, mCurrentTable);

      // pop the interior table
      mCurrentTable = (RTFTable)mTableStack.pop();
    } else {
      // attributes copy from paragraph properties
      FOContext.removeAttribute(mCurrentContext, "start-indent");
      FOContext.removeAttribute(mCurrentContext, "keep-together");
      Element leaderElement = (Element)mCurrentContext.getFirstChild();

      // A leading fo:leader is dropped only when the block also carries a text-indent, so a lone
      // leader in an unindented block survives.
      if ((leaderElement != null) && leaderElement.getTagName().equals("fo:leader")
         && (mCurrentContext.getAttribute("text-indent").length() > 0))
        mCurrentContext.removeChild(leaderElement);

      mCurrentContext.appendChild(tableFO);

      // insert crosstab FO tree
      if (crossTabFO != null && crossTabFO.getAttribute("crosstab") != null&&
          crossTabFO.getAttribute("crosstab").toString().equalsIgnoreCase("true"))
        mCurrentContext.insertBefore(crossTabFO, tableFO);

      // The top and bottom padding taken from the table are applied unless
      // rtf-adj-table-border-overlap is "true" (in any case). A missing property therefore keeps
      // the padding.
      if (!(Boolean.TRUE.toString().equalsIgnoreCase((String)mProperties.get("rtf-adj-table-border-overlap")))) {
        float padding = mCurrentTable.getTopPadding();
        mCurrentContext.setAttribute("padding-top", RTFProperty.twipToPointString(padding));
        mCurrentContext.setAttribute("padding-bottom",
                                     RTFProperty.twipToPointString(mCurrentTable.getBottomPadding()));
      } else {
        mCurrentContext.setAttribute("padding-top", "0.0pt");
        mCurrentContext.setAttribute("padding-bottom", "0.0pt");
      }

      FOContext.moveAttribute(mCurrentContext, tableFO, "text-align");

      // fix up table indentation so that it appears correctly
      RTFFixUp.adjustTableIndent(mCurrentContext);

      // set the start context to parent context if we met the table inside a list block
      Node curBlock = mCurrentContext.getParentNode();
      // Status 4 is the list-body status used in handleTextKeyword. A table found directly under
      // fo:list-item-body is lifted out and placed in front of its fo:list-block, so it is not
      // nested inside the list.
      if (getStatus() == 4 &&
          "fo:list-item-body".equals(((Element)curBlock).getTagName())) {
        // reset the start context to list-block
        Node listBlock = resetStartContext(mCurrentContext);

        // reset the start context to list-item
        Element listItem = findListItem(mCurrentContext);

        // get the list block parent
        Node listParent = listBlock.getParentNode();

        // move the first block list item
        curBlock.removeChild(mCurrentContext);
        listParent.insertBefore(mCurrentContext, listBlock);
        Node listItemBody = listBlock.getFirstChild();
        // List items that come before the current item are moved into a shallow copy of the list
        // block placed ahead of the table. This keeps the original order as: earlier items, then
        // the table, then the remaining items.
        if (listItemBody != listItem) {
          Node newBody = listBlock.cloneNode(false);
          listParent.insertBefore(newBody, mCurrentContext);

          do {
            newBody.appendChild(listItemBody);
            listItemBody = listBlock.getFirstChild();
          } while (listItemBody != listItem);
        }

        // Later text goes into a fresh block under the old list-item body, so the list continues
        // after the lifted table.
        mCurrentContext = FOTemplate.createFOBlockElement(mXslDocument);
        // setup the start context that every output text will be appended to
        curBlock.appendChild(mCurrentContext);
      } else {
        mCurrentContext = FOTemplate.createFOBlockElement(mXslDocument);
        // setup the start context that every output text will be appended to
        mStartContext.appendChild(mCurrentContext);
      }

      mCurrentTable = null;
    }
  }

  protected void publishText()
  {
    if (mCurrentTable != null) {
      int currentlevel;

      // The paragraph's itap is its table nesting depth. Each table level above that depth is
      // closed before the paragraph is published. For example, a current table at level 3 and a
      // paragraph with itap 1 closes two tables.
      currentlevel = mCurrentParagraph.getItap();
      currentlevel = mCurrentTable.getLevel() - currentlevel;

      if (currentlevel > 0)
      {
        for (int i = 0; i < currentlevel; i++) { closeTable(); }
      }
    }
    // A table paragraph queues its FO as a cell, unless it has been marked with trowd. Any other
    // paragraph is transformed straight into the start context and becomes the new current
    // context.
    if (mCurrentParagraph.getIntbl()) {
      if (!mCurrentParagraph.getTrowd())
        mCellQueue.transformFOCell(mXslDocument, mCurrentParagraph);
    } else { // merge a plain table
      mCurrentContext =
        (Element)mCurrentParagraph.getTransformedFO(mXslDocument, mStartContext, mCurrentContext);
    }
  }

  protected boolean handleTextKeyword(String keyword)
  {
    if (!mCurrentParagraph.inExtension()) {
      // if last status is in list body, and the end transition performs a new paragraph, do a special operation
      if ((mLastStatus == 4) && "par".equals(keyword)) {
        // reset the label status
        mCurrentParagraph.setListStatus(2);
        publishText();
        // update the start context if we don't meet a table
        if (!(mCurrentParagraph.getIntbl())) {
          mStartContext = (Element)resetStartContext(mStartContext).getParentNode();

          //if we head out of the list block
          if (mStartContext == null) {
            mCurrentParagraph.setListStatus(0); //set the flag out of the list!
            mStartContext = (Element)mCurrentContext.getParentNode(); //go back to one position to continue to work
          }
        }
      } else if ("footnote".equals(keyword))
        mFootnoteLevel = mLevel;

      else if ("pard".equals(keyword)) {
        // make sure that the final string of previous paragraph is correctly published.
        if (mCurrentParagraph.getTrowd()) {
          // do nothing
        } else {
          publishText();
          if (mCurrentParagraph.getIntbl() && (mStatus == 2))
            mCellQueue.nextCell(true);
        }

        // copy lower-XXX-border from last block to current block
        FOContext.moveBorders((Element)mCurrentContext.getPreviousSibling(), mFirstBlock);
        mFirstBlock = mCurrentContext;

        // We should use new parapraph instance since no code should refer to previous paragraph instance
        // after paragraph reset.
        int ls = mCurrentParagraph.getLs();
        int itap = mCurrentParagraph.getItap();

        mCurrentParagraph = RTFObjectFactory.newParagraphInstance(this);
        if (mFootnoteLevel > 0)
          mCurrentParagraph.setFootnote();

        // keep the list setting
        mCurrentParagraph.setLs(ls);
        mCurrentParagraph.setListStatus(convertTextStatus(mStatus));

        if (mStatus == 3) mCurrentParagraph.setItap(itap);
      } else if ("cell".equals(keyword) || "nestcell".equals(keyword)) {
        mCurrentParagraph.setListStatus(convertTextStatus(mStatus));
        // A clone is taken before markFinal. The next cell then keeps the same formatting, but not
        // the final flag that blocks further table keywords.
        RTFParagraph currentString = (RTFParagraph)mCurrentParagraph.clone();

        mCurrentParagraph.markFinal(); // inhibit subsequent table keywords
        publishText();

        //now it is much simpler to manage the column queue
        //when you call this it automatically adds the stuff on the cell queue
        mCellQueue.nextCell(false);
        mCurrentParagraph = currentString;
        return true;
      } else if ("sect".equals(keyword)) {
        // publish the final content so we can reset the client context temporary
        publishText();

        // reset client context if you meet a sect segment that might contain nested properties.
        mPropertyStack.removeAllElements();
        mTableStack.removeAllElements();
        mCellQueue.removeAllElements();

        mTextParser.switchSection();
        // we should also reset the status
        setStatus(0);
        setCurrentRegion(0);
        return true;
      }
    }

    return mCurrentParagraph.parseKeyword(keyword);
  }

  protected boolean handleTextKeyword(String keyword, int param)
  {
    return mCurrentParagraph.parseKeyword(keyword, param);
  }

  protected boolean handleListHeaderKeyword(String keyword)
  {
    if ("tab".equals(keyword)) {
      mCurrentParagraph.setListStatus(1);
    }
    return handleTextKeyword(keyword);
  }

  protected boolean handleListHeaderKeyword(String keyword, int param)
  {
    return mCurrentParagraph.parseKeyword(keyword, param);
  }

  protected boolean handleListBodyKeyword(String keyword)
  {
    return handleTextKeyword(keyword);
  }

  protected boolean handleListBodyKeyword(String keyword, int param)
  {
    return handleTextKeyword(keyword, param);
  }

  protected boolean handleTableKeyword(String keyword)
  {
    return mCurrentTable.parseKeyword(keyword);
  }


  protected boolean handleTableKeyword(String keyword, int param)
  {
    return mCurrentTable.parseKeyword(keyword, param);
  }

  protected void adjustMargins(int section)
  {
    boolean hasHeader = (mHeaderContext.getFirstChild() != null);
    boolean hasFooter = (mFooterContext.getFirstChild() != null);
    Element bodyLayout = mFoTemplate.getBodyLayoutElement();

    if (bodyLayout != null) {
      XMLElement headerLayout = mFoTemplate.getHeaderLayoutElement();
      XMLElement footerLayout = mFoTemplate.getFooterLayoutElement();
      Element pgMaster = (Element)bodyLayout.getParentNode();

      // A section index above 0 uses the section's own header and footer settings. Index 0 copies
      // the header and footer offsets into mMargin and adjusts through mMargin.
      if (section > 0) {
        mCurrentSection.hasHeaderFooter(hasHeader, hasFooter);
        mCurrentSection.adjustHeaderAndFooter(mXslDocument, bodyLayout, headerLayout, footerLayout,
                                              pgMaster);
      } else {
        //mMargin code is kept for support for RTF Stub
        mMargin.setHeadery(mCurrentSection.getHeadery());
        mMargin.setFootery(mCurrentSection.getFootery());
        mMargin.hasHeaderFooter(hasHeader, hasFooter);
        mMargin.adjustHeaderAndFooter(mXslDocument, bodyLayout, headerLayout, footerLayout,
                                      pgMaster);
      }
    }
  }

  protected void adjustAllMargins()
  {
    Element pgMaster = null;

    // The section cache holds pairs: a page-master element at an even index, followed by its
    // RTFSection or, for the first pair, its RTFMargin. It is walked two entries at a time.
    for (int i = 0; i < mSectionCache.size(); i += 2) {
      pgMaster = (Element)mSectionCache.elementAt(i);

      // replace pgmaster element setting
      mFoTemplate.setPageMaster(pgMaster);

      // Only the first pair holds an RTFMargin. Later pairs hold RTFSection objects, which matches
      // the entries added in handleSectionKeyword.
      if (i > 0) {
        mCurrentSection = (RTFSection)mSectionCache.elementAt(i + 1);
      } else {
        mMargin = (RTFMargin)mSectionCache.elementAt(i + 1);
      }

      adjustMargins(i);
    }
  }

  protected boolean handleSectionKeyword(String keyword)
  {
    boolean isSectPar = false;

    if ("sectdefaultcl".equals(keyword) || "sectspecifycl".equals(keyword)
       || "sectspecifyl".equals(keyword)) {
      // The first-page flag of the section being closed is kept in mLastFP before mCurrentFP takes
      // the new section's title-page setting. The closing section's header and footer are then
      // parsed with its own flag.
      mLastFP = mCurrentFP;
      mCurrentFP = mCurrentSection.getTitlepg();

      // parsing connected-hf before new section created; except for the first page where mBodyContext = null
      if (mBodyContext != null) {
        // use mLastFP since current section has not been closed.
        mFoTemplate.setFP(mLastFP);

        //we parse each section header/footer property based on the current section state.
        adjustMargins(mFoTemplate.getTotalSection());
        mFoTemplate.parseConnectedHF();
        mFoTemplate.parseConditionalHF();
      }

      // parsing before page total to make sure it will be parsed
      if (mBodyContext != null)
        RTFFixUp.addPageTotal(mXslDocument, mBodyContext, 1);

      // use mCurrentFP since new section is going to be created.
      mFoTemplate.setFP(mCurrentFP);
      mFoTemplate.newSection();

      mBodyContext = mFoTemplate.getBodyElement();
      mHeaderContext = mFoTemplate.getHeaderElement();
      mFooterContext = mFoTemplate.getFooterElement();

      mHeaderfpContext = mFoTemplate.getHeaderFPElement();
      mFooterfpContext = mFoTemplate.getFooterFPElement();

      mHeaderlContext = mFoTemplate.getHeaderLElement();
      mFooterlContext = mFoTemplate.getFooterLElement();
      mHeaderrContext = mFoTemplate.getHeaderRElement();
      mFooterrContext = mFoTemplate.getFooterRElement();

      mBackgroundContext = mFoTemplate.getBackgroundElement();
      mBackgroundfpContext = mFoTemplate.getBackgroundfpElement();

      mStartContext = mBodyContext;

      mPmContext = (XMLElement)mFoTemplate.getBodyLayoutElement().getParentNode();

      //set the background property
      mCurrentSection.putBinAttribute(mPmContext);

      //cache the background contexts, later they will be removed
      //if they are not used at all
      mBackgroundContexts.addElement(mBackgroundContext);
      mBackgroundContexts.addElement(mBackgroundfpContext);

      //set the initial page number to this page master
      int pgnstarts = mCurrentSection.getPgnstarts();

      // A negative pgnstarts leaves initial-page-number unset on the page sequence.
      if (pgnstarts >= 0)
        mFoTemplate.getPageSequenceElement().setAttribute("initial-page-number",
                                                          String.valueOf(pgnstarts));
      // We should use new parapraph instance since no code should refer to previous paragraph instance
      // after paragraph reset.
      mCurrentParagraph = RTFObjectFactory.newParagraphInstance(this);

      // Each section adds exactly two cache entries, the page-master parent and then its margin
      // holder. adjustAllMargins depends on this pairing.
      mSectionCache.addElement(mPmContext); // the element parent of the simple master

      // The first section stores mMargin and copies its settings into the section. Later sections
      // store themselves. getMarginProperty follows the same split by section count.
      if (mFoTemplate.getTotalSection() > 1) {
        mCurrentSection.getTransformedFO(mXslDocument, mPmContext, mBackgroundContext,
                                         mBackgroundfpContext);
        mSectionCache.addElement(mCurrentSection);
      } else {
        if (mMargin == null) mMargin = new RTFMargin();
        mMargin.getTransformedFO(mXslDocument, mPmContext, mBackgroundContext, mBackgroundfpContext);
        mSectionCache.addElement(mMargin);
        mCurrentSection.copyMarginSettings(mMargin);
      }

      //add the context for the background
      ContextPool.addContext(mXslDocument, 38, mBackgroundContext);
      //now setup the background if it is set
      RTFShape background = getBackgroundGroup().getBackgroundShape();

      if (background != null) {
        background.getTransformedFO(mXslDocument, mStartContext, mBackgroundContext);
        background.getTransformedFO(mXslDocument, mStartContext, mBackgroundfpContext);
      }

      mCurrentSection.setColumns(mFoTemplate.getBodyLayoutElement());
      // we should also reset the status
      setStatus(0);
      setCurrentRegion(0);

      isSectPar = true;
    }

    return (isSectPar || mCurrentSection.parseKeyword(keyword));
  }

  protected boolean handleSectionKeyword(String keyword, int param)
  {
    return mCurrentSection.parseKeyword(keyword, param);
  }


  //Description:Set the position to header or footer for following text,tables etc.
  protected void setCurrentRegion(int regionid)
  {
    // if the current region is not start of document, close all the tables by default
    if ((regionid > 1) && (mCurrentTable != null)) {
      closeTable();
    }

    if (regionid > 1) {
      // When a region is entered with no section yet, a default section is created first, so the
      // body, header and footer contexts exist. The outer paragraph is also saved on the property
      // stack.
      if (mCurrentSection == null) {
        mCurrentSection = new RTFSection();
        handleSectionKeyword("sectdefaultcl");

        // we should set current region
        mDocRegion = regionid;
        setStatus(2);

        // reserve outside document paragraph status.
        mPropertyStack.push(mCurrentParagraph);
      }

      switch (regionid) {
        case 2: {
            mStartContext = mBodyContext;
            break;
          }
        case 3: {
            mStartContext = mHeaderContext;

            //clean the region first, and leave only the leader there
            Element leader = (Element)mStartContext.getFirstChild();
            FOContext.removeAllChildren(mStartContext);

            mStartContext.appendChild(leader);
            //save the current background context

            ContextPool.addContext(mXslDocument, 38,
                                   mBackgroundContext);
            break;
          }
        case 4: {
            mStartContext = mFooterContext;
            FOContext.removeAllChildren(mStartContext);

            // we should track all the header and footer components. We might seeing some
            // middle stage footer elements that is not part of the final layout version.
            break;
          }

          // below paths take care of the first page header
        case 5: {
            mStartContext = mHeaderfpContext;

            //clean the region first, and leave only the leader there
            Element leader = (Element)mStartContext.getFirstChild();
            FOContext.removeAllChildren(mStartContext);
            mStartContext.appendChild(leader);

            //save the current background context
            ContextPool.addContext(mXslDocument, 38,
                                   mBackgroundfpContext);
            break;
          }
        case 6: {
            mStartContext = mFooterfpContext;
            FOContext.removeAllChildren(mStartContext);
            break;
          }

          //odd and even page
        case 7: {
            mStartContext = mHeaderlContext;
            //clean the region first
            FOContext.removeAllChildren(mStartContext);
            break;
          }
        case 8: {
            mStartContext = mFooterlContext;
            //clean the region first
            FOContext.removeAllChildren(mStartContext);
            break;
          }
        case 9: {
            mStartContext = mHeaderrContext;
            //clean the region first
            FOContext.removeAllChildren(mStartContext);

            // clean the default context as well, and leave only the leader there
            Element pMaster = mHeaderContext;
            Element leader = (Element)pMaster.getFirstChild();
            FOContext.removeAllChildren(pMaster);

            pMaster.appendChild(leader);
            //save the current background context
            ContextPool.addContext(mXslDocument, 38,
                                   mBackgroundContext);
            break;
          }
        case 10: {
            mStartContext = mFooterrContext;
            //clean the region first
            FOContext.removeAllChildren(mStartContext);

            // set default footer to be empty as well
            Element pMaster = mFooterContext;
            FOContext.removeAllChildren(pMaster);

            break;
          }
        // An unknown region id above 1 returns early. mDocRegion and mGroupLevel are not updated
        // and no new block is created.
        default: {
            return;
          }
      }

      mCurrentContext = FOTemplate.createFOBlockElement(mXslDocument);

      // setup the start context that every output text will be appended to
      mStartContext.appendChild(mCurrentContext);
    }

    mDocRegion = regionid;
    // The group level is recorded so that endgroup can tell when the group that opened this region
    // closes.
    mGroupLevel = mLevel;
  }

  //----------------------------------------------//
  // Some special processing for RTF list handling.
  //----------------------------------------------//
  public void begingroup()
  {
    if (mDocRegion > 0) {
      // try to set a default section if necessary
      if (mDocRegion == 1) {
        handleSectionKeyword("sectdefaultcl");
      }

      // backup current paragraph settings
      if (mCurrentParagraph.inExtension())
        mCurrentParagraph.begingroup();
      else {
        // The clone keeps the current formatting for the inner group, and the original is pushed
        // so endgroup can restore it. The text gathered so far is published before the switch.
        RTFParagraph currentString = (RTFParagraph)mCurrentParagraph.clone();
        // make sure that the final string of previous paragraph is correctly published.
        mPropertyStack.push(mCurrentParagraph);

        publishText();
        // switch to new paragraph.
        mCurrentParagraph = currentString;
      }
    } else if (mCurrentGroup != null)
      mCurrentGroup.begingroup();
  }

  public void endgroup() throws IOException
  {
    super.endgroup();

    if ((mDocRegion > 0) && (mPropertyStack.size() > 0)) {
      //List support
      if ((mStatus == 3) && (mGroupLevel == mLevel)) {
        String labelStr = mCurrentParagraph.getText();
        if (mCurrentParagraph.getIntbl()) {
          // before publish the current list label, initialize the cell properties.
          mCellQueue.initCell(mXslDocument, 1);
          publishText();
          mLabelLayoutLength = mCurrentParagraph.getLayoutLength(labelStr);
          mCurrentParagraph = (RTFParagraph)mPropertyStack.pop();
        } else {
          mCurrentContext = FOTemplate.createListItemLabel(mXslDocument, mCurrentContext);
          publishText();
          mLabelLayoutLength = mCurrentParagraph.getLayoutLength(labelStr);
          mCurrentParagraph = (RTFParagraph)mPropertyStack.pop();

          mCurrentContext = FOTemplate.createListItemBody(mXslDocument, mCurrentContext);

          mStartContext = (Element)mCurrentContext.getParentNode();
        }
      } else {
        if (mCurrentParagraph.inExtension())
          mCurrentParagraph.endgroup();

        if (!mCurrentParagraph.inExtension()) {
          // force a publishText, to flush the ending intbl property.
          publishText();
          //now we are in extension, to solve the \'<char> within preformatted field.
          boolean bMeetTab = mCurrentParagraph.getMeetTab();
          mCurrentParagraph = (RTFParagraph)mPropertyStack.pop();
          mCurrentParagraph.setMeetTab(bMeetTab);
        }
      }
    } else if (mCurrentGroup != null) {
      mCurrentGroup.endgroup();

      if (mGroupLevel == mLevel) {
        // merge the properties to the group
        if (mCurrentGroup instanceof RTFUserPropGroup) {
          if (mProperties == null)
            mProperties = new Properties();

          ((RTFUserPropGroup)mCurrentGroup).applyProperties(mProperties);
        } else if (mCurrentGroup instanceof RTFDummyGroup) {
          //restore the previous region
          setCurrentRegion(mSavedRegion);
        }
        mCurrentGroup = null;
      }
    }

    // reset to document level at final endgroup, this will ensure the correct mDocRegion
    // if any additional keyword occurs after last endgroup.
    if ((mDocRegion != 0) && (mDocRegion != 2) && (mGroupLevel == mLevel))
      setCurrentRegion(0);

    if (mFootnoteLevel > mLevel) mFootnoteLevel = 0;

    // Closing the group at level 1 ends the outermost RTF group and finalizes the template. This
    // happens at most once, because of mFinalized.
    if (mLevel == 1)
      finalize();
  }

  protected static final Element resetStartContext(Element context)
  {
    return findContext(context, "fo:list-block");
  }

  protected static final Element findListItem(Element context)
  {
    return findContext(context, "fo:list-item");
  }

  protected static final Element findContext(Element context, String fotag)
  {
    // find most inner context
    Element listContext = context;

    // The search walks upward until an ancestor has the wanted tag. If the root is reached first,
    // it logs and returns the highest ancestor found, which may not have that tag.
    do {
      if (listContext.getParentNode() == null) {
        ContextPool.log(context.getOwnerDocument(), "Unsupported RTF Listblock format detected",
                        5);
        break;
      }

      listContext = (Element)listContext.getParentNode();
    } while (!fotag.equals(listContext.getTagName()));

    return listContext;
  }

  public static final int convertTextStatus(int status)
  {
    // Status 2 maps to 0 and status 3 maps to 1. Every other status maps to 2.
    return ((status == 2) ? 0 : ((status == 3) ? 1 : 2));
  }

  protected void finalize()
  {
    // finalize can be reached both from endgroup at level 1 and from the error path in
    // generateXSL. The flag makes the second call do nothing.
    if (mFinalized)
      return;

    mFinalized = true;

    if (mStartContext != null && mStartContext.getTagName().startsWith("xsl:"))
      ContextPool.log(mXslDocument, "Last XSL context: " +
                      RTFTextParser.getContextString(mStartContext) + " not closed.",
                      5);

    if (mCurrentTable != null) {
      // try to close all the tables
      closeTable();
    }

    // adding user variable declarations for all search function field
    // need to be generated at the top of section list to be global definition
    Node rootNode = mFoTemplate.getFORootElement();
    Node propElement = getUserPropGroup().generateProperties(mXslDocument);

    // only insert element if there is any user property defined.
    if (propElement.getFirstChild() != null)
      rootNode.insertBefore(propElement, rootNode.getFirstChild());

    // put RTF template enforce code to the root node
    RTFUserProp codePop = getUserPropGroup().getUserPropByName("rtf-template-code");
    String defaultCode = "n/a";

    if (codePop != null)
      defaultCode = codePop.getVal();

    ContextPool.addContext(mXslDocument, 39, defaultCode);

    propElement = RTFFixUp.finalizeRTFLists(this, mXslDocument, mFoTemplate);

    // only insert element if there is any list definition.
    if (propElement.getFirstChild() != null)
      rootNode.insertBefore(propElement, rootNode.getFirstChild());

    // if the XSL FO version is set, apply it to the output XSL
    if ((mProperties != null) && mProperties.containsKey("rtf-xslfo-version"))
      mFoTemplate.getRootElement().setAttribute("version",
                                                (String)mProperties.get("rtf-xslfo-version"));


    // adjusting the margins before all the headers and footers are tightly connected
    adjustAllMargins();

    // Parsing Connected HF for the last section
    mFoTemplate.parseConnectedHF();

    // filling out the XSL template.
    mTextParser.finalize();

    //Remove the unused background contexts
    Element headerBackground;

    // A background context with no children is removed together with its parent element, if that
    // parent is still attached.
    for (int i = 0; i < mBackgroundContexts.size(); i++) {
      headerBackground = (Element)mBackgroundContexts.elementAt(i);

      if (headerBackground.getFirstChild() == null) {
        Node headerElement = headerBackground.getParentNode();

        if (headerElement.getParentNode() != null)
          headerElement.getParentNode().removeChild(headerElement);
      }
    }

    RTFFixUp.finalizeIDs(mXslDocument);
    // set last FP flag.
    mFoTemplate.setFP(mCurrentSection.getTitlepg());
    RTFFixUp.finalizeFO(mFoTemplate);
    mTextParser.createBookmarkTree();
    RTFFixUp.finalizeDocumentProperties(this, mFoTemplate);

    // obtain a new set of global parameters contributed from the section.
    mFoTemplate.createGlobalParameters();
    mFoTemplate.createGlobalPositionVariables();

    // adding the firstpage, lastpage etc.
    // getting the last body flow
    NodeList flowElements = mXslDocument.getElementsByTagName("fo:flow");
    // The last fo:flow in the document is the body of the final section. item returns null when
    // there is no flow, which skips the page total.
    mBodyContext = (Element)flowElements.item(flowElements.getLength() - 1);

    if (mBodyContext != null)
      RTFFixUp.addPageTotal(mXslDocument, mBodyContext, 3);
  }

  /**
   * text metrics support
   *
   */
  public float getLayoutStrlen(RTFText format)
  {
    try {
      // The font metrics width is multiplied by 20, converting points to twips to match the other
      // layout lengths.
      return mPdfGenerator.getFont(format.getFont(), format.getFormat(), format.getSize()).getMetrics(format
                                                                                              .getText()).mWidth *
             20.0f;
    } catch (Exception e) {
      ContextPool.log(mXslDocument, "Text metrics exception: " + format.getFont() + "/" +
                      format.getFormat() + "/" + format.getSize(), 5);
    }
    return 0;
  }

  /**
   * Obtain a PDF font instance for text metrics and substitution purpose.
   *
   */
  public Font getPDFFont(RTFText format)
  {
    try {
      return mPdfGenerator.getFont(format.getFont(), format.getFormat(), format.getSize());
    } catch (Exception e) {
      return null;
    }
  }

  public void addLayoutLength(float width)
  {
    // The running line length wraps modulo the body width less 216 twips. For example, a width of
    // 9000 gives a limit of 8784, so a length of 9000 becomes 216.
    float layoutWidth = mMargin.getBodyWidth() - 216;

    mLayoutLength += width;

    if (mLayoutLength > layoutWidth) mLayoutLength %= layoutWidth;
  }

  public float getLayoutLength()
  {
    return mLayoutLength;
  }

  public float getLabelLayoutLength()
  {
    return mLabelLayoutLength;
  }

  /*
   * set layout length in twip unit
   */
  public void setLayoutLength(float value)
  {
    mLayoutLength = value;
  }

  /**
   * Obtain estimated line height
   *
   */
  public float getLineHeight(RTFText format)
  {
    try {
      return mPdfGenerator.getFont(format.getFont(), format.getFormat(), format.getSize()).getMetrics(format
                                                                                              .getText()).mHeight;
    } catch (Exception e) {
      // When the font cannot be loaded, the line height is estimated as 1.1375 times the font
      // size. For example, size 10 gives 11.375.
      return format.getSize() * 1.1375f;
    }
  }

  public RTFProperty getMarginProperty()
  {
    return ((mFoTemplate.getTotalSection() > 1) ? (RTFProperty)mCurrentSection : (RTFProperty)mMargin);
  }

  private final void parseExtractAttributesFlag()
  {
    // set extract attribute flag by modes
    if (mToExtractAttributes > 0)
      mFoTemplate.setExtractAttributes(mToExtractAttributes);
    else if (mProperties != null) {
      String rtfProp = mProperties.getProperty("rtf-extract-attribute-sets");

      if (rtfProp != null) {
        rtfProp = rtfProp.toLowerCase();

        if ("disable".equals(rtfProp) || "false".equals(rtfProp))
          mFoTemplate.setExtractAttributes(3);
        else if ("enable".equals(rtfProp) || "true".equals(rtfProp))
          mFoTemplate.setExtractAttributes(1);
      }
    }
  }

  //----------------------------------------------//
  // RTF2FOTextFilter method implementation        //
  //----------------------------------------------//
  public void handleText(FOContext parent, String str, boolean hScroll, boolean isScrollStart,
                         boolean isScrollEnd)
  {
    mTextParser.handleText(parent, str, hScroll, isScrollStart, isScrollEnd);
  }

  public XMLDocument getDocument()
  {
    return mXslDocument;
  }

  public Element getStartContext()
  {
    return mStartContext;
  }

  public void setStartContext(Element context)
  {
    mStartContext = context;
  }

  //----------------------------------------------//
  // PDFPropertyProvider method implementation     //
  //----------------------------------------------//
  public String getLineNumber()
  {
    return getCurrentLine() + "." + getCurrentCol();
  }

  public String getTextLine()
  {
    return String.valueOf(RTFProperty.getRuntimeObj(mXslDocument, "line"));
  }

  public void writeFO(PrintWriter out) throws IOException, XDOException
  {
    //XSLT 1.0 XML parser workaround
    if (mProperties != null) {
      if (mProperties.get("xslt1.0-compatibility") != null) {
        if (((mProperties.get("xslt1.0-compatibility")).toString()).equalsIgnoreCase("true"))
          mFoTemplate.setWrapXpath(true);
        else
          mFoTemplate.setWrapXpath(false);
      } else
        mFoTemplate.setWrapXpath(false);
    }

    mFoTemplate.writeAbbreviatedFO(out);
  }

  public void writeFO(OutputStream out) throws IOException, XDOException
  {
    writeFO(out, "utf-8");
  }

  public void writeFO(OutputStream out, String encoding) throws IOException, XDOException
  {
    writeFO(new PrintWriter(new OutputStreamWriter(out, encoding)));
  }

  //writeBPXML(PrintWriter, boolean) to write out extracted text in XLIFF format
  public void writeBPXML(PrintWriter out, boolean orderFlag) throws IOException
  {
    Vector mapVector = new Vector(5);

    // An empty ordered list means generation did not fill it. The list is then recovered from the
    // template's own context, and the locale and reference id are copied over before writing.
    if (mOrderedTransUnits.size() == 0) {
      //need to build this orderedTransUnit when test case generate only BPXML

      if (ContextPool.getContext(mFoTemplate.mDocument, 43) != null)
        mapVector =
            (Vector)ContextPool.getContext(mFoTemplate.mDocument, 43);

      ContextPool.addContext(mFoTemplate.mDocument, 34, mLocale);
      String refID = (String)ContextCache.getContext(mXslDocument, 39);

      if (refID != null) {
        ContextPool.addContext(mFoTemplate.mDocument, 39, refID);
      }

      mFoTemplate.writeBPXML(out, mapVector, orderFlag, mRTFByteStream);
    } else
      mFoTemplate.writeBPXML(out, mOrderedTransUnits, orderFlag, mRTFByteStream);
  }

  //writeBPXML(OutputStream, boolean) to write out extracted text in XLIFF format
  public void writeBPXML(OutputStream out, boolean order) throws IOException
  {
    writeBPXML(out, "utf-8", order);
  }

  //writeBPXML(OutputStream, String, boolean) to write out extracted text in XLIFF format
  public void writeBPXML(OutputStream out, String encoding,
                         boolean order) throws IOException
  {
    // XSLT 1.0 XML parser workaround
    if (mProperties != null) {
      if (mProperties.get("xslt1.0-compatibility") != null) {
        if (((mProperties.get("xslt1.0-compatibility")).toString()).equalsIgnoreCase("true"))
          mFoTemplate.setWrapXpath(true);
        else
          mFoTemplate.setWrapXpath(false);
      } else
        mFoTemplate.setWrapXpath(false);
    }

    writeBPXML(new PrintWriter(new OutputStreamWriter(out, encoding)), order);
  }

  public String[] getFieldNames()
  {
    return FOTemplate.generateFieldNames((Element)mFoTemplate.getRootElement());
  }

  public String[] getXMLFormedFieldNames() throws XDOException
  {
    return FOTemplate.generateXMLBasedFieldNames((Element)mFoTemplate.getRootElement());
  }

  public Hashtable getUserParameters()
  {
    return FOTemplate.generateUserDefinedParameters((Element)mFoTemplate.getRootElement());
  }

  //This is a new function to consider the paramter order
  public Vector getUserParametersInOriginalOrder()
  {
    return FOTemplate.generateUserDefinedParametersInOriginalOrder((Element)mFoTemplate.getRootElement());
  }

  public Hashtable getUserParameterType()
  {
    return FOTemplate.generateUserDefinedParameterType((Element)mFoTemplate.getRootElement());
  }

  public String[] getUserParameterLOVByName(String name)
  {
    return FOTemplate.generateUserDefinedParameterLOVByName(name,
                                                            (Element)mFoTemplate.getRootElement());
  }

  public Hashtable getUserParameterLOV()
  {
    return FOTemplate.generateUserDefinedParameterLOV((Element)mFoTemplate.getRootElement());
  }

  public Hashtable getTransUnits()
  {
    return mTransUnits;
  }

  public Vector getOrderedTransUnits()
  {
    return mOrderedTransUnits;
  }

  /**
   * This main method accepts RTF as input, and generates a .xsl
   * using the following command line paramters:
   *      -config [config filename]
   *      [RTF Template]
   *      [XSL output file]
   *      [XLIFF output file]
   *
   **/
  public static void main(String[] args) throws XDOException, IOException
  {
    Logger.setLevel(5);
    RTF2XSLParser parser = new RTF2XSLParser();
    PropertyManager pManager = new PropertyManager();
    int offset = 0;

    // With -config, the RTF file and output paths shift two positions to the right. Missing output
    // arguments fall back to output.xsl and output.xml.
    if ("-config".equals(args[0])) {
      pManager.setConfig(args[1]);
      offset += 2;

      parser.setProperties(pManager.getRuntimeProperties());
    }

    parser.setExtractXLIFF(true);
    parser.generateXSL(new FileInputStream(args[offset]));

    if (args.length < (offset + 2)) {
      parser.writeFO(new FileOutputStream("output.xsl"), "utf-8");
      parser.writeBPXML(new FileOutputStream("output.xml"), "utf-8", true);
    } else if (args.length < (offset + 3)) {
      parser.writeFO(new FileOutputStream(args[offset + 1]), "utf-8");
      parser.writeBPXML(new FileOutputStream("output.xml"), "utf-8", true);
    } else {
      parser.writeFO(new FileOutputStream(args[offset + 1]));
      parser.writeBPXML(new FileOutputStream(args[offset + 2]), true);
    }

    // The explicit exit ends the process as soon as both files have been written.
    System.exit(0);
  }
}
