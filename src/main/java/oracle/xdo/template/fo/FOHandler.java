/*
 * Builds an XSL-FO object tree from SAX callbacks and hands it, piece by piece, to a
 * FormattingEngine that renders it through the configured Generator. Each startElement flushes
 * pending text to the current node, looks up the element's class through Namespace, creates and
 * initialises it as a child, and makes it current. Each endElement finishes the node and climbs
 * back to its parent. Rough memory or character counters, kept by the add* helpers, decide when a
 * finished table row or block closes a chunk: an FOChunkEnd marker is inserted and the engine runs
 * before parsing continues. Nested content of an fo:instream-foreign-object is kept as raw markup
 * text instead of being turned into nodes.
 */
package oracle.xdo.template.fo;

import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;
import java.util.StringTokenizer;

import oracle.xdo.common.config.ConfigReader;
import oracle.xdo.common.io.PDFZOutputStreams;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.FormatUtil;
import oracle.xdo.generator.Generator;
import oracle.xdo.generator.pseudo.FlowLayoutGenerator;
import oracle.xdo.generator.pseudo.FlowPagedHTMLGenerator;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.SimpleProperties;
import oracle.xdo.template.fo.elements.FOBlock;
import oracle.xdo.template.fo.elements.FOBlockLevel;
import oracle.xdo.template.fo.elements.FOBookmarkTitle;
import oracle.xdo.template.fo.elements.FOChunkEnd;
import oracle.xdo.template.fo.elements.FOInline;
import oracle.xdo.template.fo.elements.FOInstreamForeignObject;
import oracle.xdo.template.fo.elements.FOLayoutMasterSet;
import oracle.xdo.template.fo.elements.FOMarker;
import oracle.xdo.template.fo.elements.FOObject;
import oracle.xdo.template.fo.elements.FOPCData;
import oracle.xdo.template.fo.elements.FOPageSequence;
import oracle.xdo.template.fo.elements.FORoot;
import oracle.xdo.template.fo.elements.FOStaticContent;
import oracle.xdo.template.fo.elements.FOTitle;
import oracle.xdo.template.fo.elements.FormattingEngine;
import oracle.xdo.template.fo.elements.list.FOListBlock;
import oracle.xdo.template.fo.elements.table.FOTable;
import oracle.xdo.template.fo.elements.table.FOTableRow;
import oracle.xdo.template.fo.elements.xdofo.XDOFOAttribute;
import oracle.xdo.template.fo.elements.xdofo.XDOFODHtml2FO;
import oracle.xdo.template.fo.elements.xdofo.XDOFOListStyles;
import oracle.xdo.template.fo.elements.xdofo.XDOFOProperty;

import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * implementation of SAX Document Handler
 *
 */
public class FOHandler implements DocumentHandler
{
  // Namespace Definition
  // helps to convert element name into Java Class name 
  Namespace     mNS;                  

  // Node tree object
  FOObject      mParentFObj; 
  /**
   * Node being built; characters() and setText() feed text into it, and endElement() moves it back
   * up to its parent.
   */
  FOObject      mCurrentFObj; 

  // utility object for layout/render
  Generator     mGenerator;          

  // Output stream
  OutputStream  mOutStream;


  // String Buffer for data.
  private  StringBuffer mTextCache;

  /**
   * Rendering properties; fo-chunk-size here sets MEMORY_THRESHOLD, and the layout-master-set step
   * can merge in document properties.
   */
  private  Properties mProp;
  private  String     mLocale;
  private  long       startTime; 
  /**
   * Engine that lays out and renders the collected tree whenever a chunk or page sequence ends.
   */
  private  FormattingEngine mFoe;

  
  /**
   * With the default threshold of 10,000,000 this gives a warning level of 7,000,000.
   */
  private static final double sMemThresholdWarnFactor = 0.7;
  private long MEMORY_THRESHOLD = 10000000;
  private long mMemThresholdWarning = (long)(MEMORY_THRESHOLD*sMemThresholdWarnFactor);
  /**
   * Estimated size of the current chunk, excluding static content; reset to a baseline of 100,000
   * after each run.
   */
  private long mUsedMemSize;
  /**
   * Estimate that also counts static content; endElement stops processing once it exceeds
   * MAX_ALLOWABLE_MEMORY.
   */
  private long mUsedMemSizeAll;
  /**
   * 128*1024*1024 = 134,217,728, matching the 128MB in the endElement message.
   */
  private static final long MAX_ALLOWABLE_MEMORY = 128*1024*1024;
  /**
   * Depth counters for open keep-with blocks, tables, lists and markers; chunks may only be cut
   * when the relevant ones are zero.
   */
  private int  mProcessingKeepWithBlock;
  private int  mProcessingTableFlag;
  private int  mProcessingListFlag;
  private int  mProcessingMarkerFlag;

  /**
   * True while inside fo:static-content; counters are not decremented there, so leaving static
   * content zeroes them.
   */
  private boolean mStaticContentFlag;
  /**
   * Set from the fo-trim-leading-whitespaces property; trimming also needs mTrimLeadingSpace.
   */
  private boolean mTrimLeadingSpaceFlag = false;
  /**
   * Raised at the start and end of each block-level element; cleared once setText has trimmed one
   * text run.
   */
  private boolean mTrimLeadingSpace = false;

  /* locator for printing current position */
  private Locator mLocator = null;


  /**
   * Page limit; endElement throws LimitPageException when the generator reaches it.
   */
  private int mMaxPageCounter = -1; // -1 means no limit 
  private FORoot mRoot;

  /* Only for PaginatedHTMLGenerator */
  private static final int PAGINATED_HTML_DEFAULT_PAGE_SIZE=1500;
  /**
   * Upper cap for the paginated-html-page-size property.
   */
  private static final int PAGINATED_HTML_MAX_PAGE_SIZE=10000;
  /* charactor size for a page */
  private int PAGINATED_HTML_PAGE_SIZE = PAGINATED_HTML_DEFAULT_PAGE_SIZE; 
  /* used size on a page */
  private int mUsedPageSize = 0;

  /* whitespace preservation state taken from xml:space attributes */
  private Stack mCheckIgnorableWhiteSpace = new Stack();

  /**
   * Whether text inside the current instream foreign object must be XML-escaped, based on its
   * content-type.
   */
  private boolean mDoEscapeValue = false;

  /**
   * One-element array shared with nodes via setNearChunkEnd; resetting sets the old element false,
   * so holders of the old array see the change.
   */
  private boolean[] mMemThresWarnFlag;
  private FOProcessingEngine mFope;
  /**
   * Last text node created, so the next one can be linked to it with setNextPCData.
   */
  private FOPCData mPrevFOPCData = null;

  // cancel flag
  private volatile boolean mForcedCancel = false;

  /**
   * Returns "" for null; otherwise replaces the five XML special characters with entities.
   */
  public static String escapeXML(String s) {
    if (s == null) return "";
    
    StringBuffer sb = new StringBuffer();
    // Returning delimiters as tokens makes each special character its own token, so "a<b" yields
    // "a", "<", "b" and becomes "a&lt;b".
    StringTokenizer st = new StringTokenizer(s, "<>&\"\'", true);
    while (st.hasMoreTokens()) {
      String token = st.nextToken();
      switch (token.charAt(0)) {
        case '<': sb.append("&lt;");  break;
        case '>': sb.append("&gt;");  break;
        case '&': sb.append("&amp;"); break;
        case '\"':sb.append("&quot;");break;
        case '\'':sb.append("&apos;");break;
        default:
          sb.append(token);
      }
    }
    return sb.toString();
  }



  /**
   * constructor
   */
  public FOHandler(FOProcessingEngine fope) {
    mFope = fope;
    // init() creates the FormattingEngine and counters, so a handler is usable right after
    // construction.
    init();
  }

  private void resetMemThresWarnFlag() {
    // Clears the previous shared flag before replacing it, so nodes still holding the old array
    // stop treating themselves as near a chunk end.
    if(mMemThresWarnFlag != null) {
      mMemThresWarnFlag[0] = false;
    }

    mMemThresWarnFlag = new boolean[1];
    mMemThresWarnFlag[0] = true;
  }

  /**
   * Resets all parsing state; the generator, properties, locale and output stream set through
   * setters are kept.
   */
  public void init() {
    mNS           = new Namespace();
    mParentFObj   = (FOObject) null;
    mCurrentFObj  = (FOObject) null;

    mTextCache    = new StringBuffer(16*1024);
    mProcessingKeepWithBlock = 0;
    mProcessingTableFlag = 0;
    mProcessingListFlag = 0;
    mProcessingMarkerFlag = 0;
    mStaticContentFlag = false;
    mForcedCancel = false;

    mFoe = new FormattingEngine(this);
    resetUsedMemAndPageSize();
    resetMemThresWarnFlag();
  }


  public void characters(char[] ch, int start, int length)
  throws SAXException {
    // Text inside an XML or SVG foreign object is escaped because it will be rebuilt as markup
    // together with createStartElement output.
    if(mCurrentFObj instanceof FOInstreamForeignObject && mDoEscapeValue) {
      mTextCache.append(escapeXML(new String(ch,start,length)));
    } else {
      mTextCache.append(ch,start,length);
    }
  }

  /**
   * Records the start time for endDocument's log line and, for paginated HTML, reads the page
   * size.
   */
  public void startDocument()
  throws SAXException {
    startTime = System.currentTimeMillis();


    if (mGenerator instanceof FlowPagedHTMLGenerator) {
      int pageSize = PAGINATED_HTML_DEFAULT_PAGE_SIZE;
      String tmpSize = mProp.getProperty("paginated-html-page-size");
      if ( tmpSize!= null && tmpSize.length() > 0) {
        // A non-numeric value throws NumberFormatException here; values above 10,000 are cut, so
        // "20000" becomes 10000.
        pageSize = Integer.parseInt(tmpSize);
        if (pageSize > PAGINATED_HTML_MAX_PAGE_SIZE)
          pageSize = PAGINATED_HTML_MAX_PAGE_SIZE;
      }
      PAGINATED_HTML_PAGE_SIZE = pageSize;
      mUsedPageSize = 0;
    }
  }

  public void endDocument( )
  throws SAXException {
    long timeUsed = System.currentTimeMillis() - startTime;
    Logger.log("Total time used: " + timeUsed + "ms for processing XSL-FO", 1);
  }

  /**
   * SAX1 entry point; the attributes are converted to properties by getFOProperties.
   */
  public void startElement (String args, AttributeList aList)
  throws SAXException {
    startElement(args, aList, null);
  }
  /**
   * pProp, when given, is used instead of converting aList.
   */
  public void startElement (String args, AttributeList aList, SimpleProperties pProp)
  throws SAXException {
    // cancelProcess only sets the flag; it takes effect here, at the next element start.
    if (mForcedCancel) {
      throw new SAXException("Forced Cancel.");
    }

    // Inside a foreign object, child elements become text such as <svg width="10" > instead of FO
    // nodes.
    if(mCurrentFObj instanceof FOInstreamForeignObject) {
      String startElem = createStartElement(args, aList);
      mTextCache.append(startElem);
      return;
    }

    // Flushes text collected so far to the current node before the new child becomes current,
    // keeping text and child order.
    setText();

    Class clazz = mNS.getElementSet(args);
    if (clazz == null) {
      printLocator(args);
      throw new SAXException("element " + args + " is not supported yet.");
    }

    try {
      FOObject fobj = (FOObject)clazz.newInstance();
      // Counts the new element toward the chunk and total memory estimates.
      addFOElementObject();
      // treating Root
      if (fobj instanceof FORoot) {
        mRoot = (FORoot)fobj;
        mRoot.setGenerator(mGenerator);
        mRoot.setLocale(mLocale);
        // With PDFZ output the area tree writes to the PDFZ streams directly.
        if(isPDFZOutput()) {
          mRoot.mATree.setPDFZOutputStreams((PDFZOutputStreams)mOutStream);
        }
        mFoe.setFORoot(mRoot);
      } else if (fobj instanceof FOLayoutMasterSet) {
        // Assumes the layout master set is a direct child of fo:root; any other parent makes this
        // cast fail.
        FORoot root = (FORoot)mCurrentFObj; // mCurrentFObj should be root.
        if(root.mATree.mDocProperties != null) {
          // update properties by parameters in fo:layout-master-set
          mProp = ConfigReader.update(mProp, root.mATree.mDocProperties);
        }

        mGenerator.setLocale(mLocale);
        if(mProp != null) {
          root.setProperties(mProp);
          mGenerator.setProperties(mProp);
          String size = mProp.getProperty("fo-chunk-size");
          if(size != null) {
            MEMORY_THRESHOLD = FormatUtil.parseLong(this, "fo-chunk-size", size, MEMORY_THRESHOLD);
            mMemThresholdWarning = (long)(MEMORY_THRESHOLD*sMemThresholdWarnFactor);
          }
        }
        // The generator is opened only here, after properties and locale are final, so the output
        // starts at the layout-master-set.
        mGenerator.open(mOutStream);
      } else if (fobj instanceof FOTable) {
        // Depth counters are raised for every element, static content included; endElement lowers
        // them only outside static content.
        mProcessingTableFlag++;
      } else if (fobj instanceof FOListBlock) {
        mProcessingListFlag++;
      } else if (fobj instanceof FOMarker) {
        mProcessingMarkerFlag++;
      } else if(fobj instanceof FOStaticContent) {
        mStaticContentFlag = true;
      }

      if(fobj instanceof FOBlockLevel) {
        mTrimLeadingSpace = true;
      }
      // Content-type decides escaping: any value containing "xml" or "svg", ignoring case, turns
      // on escaping for this object's text.
      if(fobj instanceof FOInstreamForeignObject) {
        mDoEscapeValue = false;
        int alistLen = aList.getLength();
        for(int i = 0; i < alistLen; i++) {
          if(AttrKey.FO_CONTENT_TYPE.toString().equalsIgnoreCase(aList.getName(i))) {
            String v = aList.getValue(i);
            if(v != null) {
              v=v.toLowerCase();
              mDoEscapeValue = (v.indexOf("xml") >= 0 || v.indexOf("svg") >= 0);
            }
            break;
          }
        }
      }
      // improved white space processing
      int len = aList.getLength();
      boolean hasXmlSpace = false;
      for(int i = 0; i < len; i++){
        String key = aList.getName(i);
        String val = aList.getValue(i);
        if (key.equalsIgnoreCase("xml:space")){
          hasXmlSpace = true;
          if(val.equalsIgnoreCase("preserve")){
            mCheckIgnorableWhiteSpace.push(Boolean.TRUE);
          } else {
            mCheckIgnorableWhiteSpace.push(Boolean.FALSE);
          }
          break;
        }
      }
      if(!hasXmlSpace && !mCheckIgnorableWhiteSpace.isEmpty())
        mCheckIgnorableWhiteSpace.push(mCheckIgnorableWhiteSpace.peek());
      

      // The previous current node becomes the parent passed to init.
      mParentFObj = mCurrentFObj;
      mCurrentFObj = fobj;
      SimpleProperties prop;
      if(pProp == null)
        prop = getFOProperties(aList);
      else
        prop = pProp;
      fobj.init(mParentFObj, prop);
      // setting previous pcdata 
      if(fobj.getClass() != FOInline.class) {
        mPrevFOPCData = null;
      }


      // A block with keep-with-column or keep-with-page opens a region where row chunks are not
      // cut.
      if(fobj instanceof FOBlockLevel) {
        FOBlockLevel b = (FOBlockLevel)fobj;
        if(b.getKeepWithColumn() != 0 || b.getKeepWithPage() != 0)
          mProcessingKeepWithBlock++;
      }
    } catch (RuntimeException e) {
      printLocator(args);
      throw e;
    } catch (Exception e) {
      printLocator(args);
      throw new SAXException(e);
    }
  }

  public void endElement(String args)
  throws SAXException {
    // Checked before anything else, so a total estimate above 134,217,728 stops processing at the
    // next end tag with a RuntimeException.
    if(mUsedMemSizeAll > MAX_ALLOWABLE_MEMORY) {
      String msg = "FO processing stopped at " + String.valueOf(128)+"MB memory usage; Large table in page header/footer detected.";
      RuntimeException e = new RuntimeException(msg);
      throw e;
    }

    // Only the closing fo:instream-foreign-object ends the object; nested end tags are kept as
    // markup text.
    if(mCurrentFObj instanceof FOInstreamForeignObject &&
        !args.equalsIgnoreCase("fo:instream-foreign-object")) {
      String endElem = "</" + args + ">";
      mTextCache.append(endElem);
      return;
    }
    // The current node is moved to its parent before executeHtml2FO receives this handler, and the
    // method returns before the common end processing below.
    if (mCurrentFObj instanceof XDOFODHtml2FO) {
      try {
        XDOFODHtml2FO html2fo = (XDOFODHtml2FO)mCurrentFObj;
        mCurrentFObj = mCurrentFObj.getParent();
        html2fo.executeHtml2FO(this);
      } catch (SAXException saxe) {
        throw saxe;
      } catch (Exception e) {
        printLocator(args);
        Logger.log("Error occurred in " + args + ".end()", e);
        throw new SAXException(e);
      }
      return;
    }

    // Escaping applies only inside a foreign object, so it is switched off once any other element
    // ends.
    mDoEscapeValue = false;

    // extentions
    if (mCurrentFObj instanceof XDOFOListStyles) {
      ((XDOFOListStyles)mCurrentFObj).addListStyles(mGenerator);
    }

    // Text still pending belongs to the closing element, so it is flushed before end().
    setText();

    if( mCurrentFObj instanceof FOBlockLevel ) {
      mTrimLeadingSpace = true;
    }

    try {
      mCurrentFObj.end();

      if (mCurrentFObj instanceof FOPageSequence) {
        // For paginated HTML a sequence with no counted characters is not run again, as the
        // content was already rendered.
        if( (!(mGenerator instanceof FlowPagedHTMLGenerator)) || getCurrentPageSize() > 0) {
          mFoe.setEndofSequenceFlag(true);
          // Order matters: waiting nodes are released from the old warning flag, the final run
          // happens, then counters start fresh for the next sequence.
          resetMemThresWarnFlag();
          mFoe.run();
          resetUsedMemAndPageSize();
        } // otherwise it has not used yet...

      } else if(mCurrentFObj instanceof FOStaticContent) {
        // Counters raised inside static content were never lowered, so they are zeroed here.
        mStaticContentFlag=false;
        mProcessingTableFlag = 0;
        mProcessingMarkerFlag = 0;
        mProcessingKeepWithBlock = 0;
        mProcessingListFlag = 0;
      } else if(!mStaticContentFlag) {

        if (mCurrentFObj instanceof FOTable) {
          mProcessingTableFlag--;
        } else if (mCurrentFObj instanceof FOListBlock) {
          mProcessingListFlag--;
        } else if (mCurrentFObj instanceof FOMarker) {
          mProcessingMarkerFlag--;
        }

        if (mCurrentFObj instanceof FOBlockLevel) {
          FOBlockLevel b = (FOBlockLevel)mCurrentFObj;
          if(b.getKeepWithColumn() != 0 || b.getKeepWithPage() != 0)
            mProcessingKeepWithBlock--;
        }

        // issuing memory threshold warning.
        // don't warn for flow layout
        if(getCurrentMemory() > mMemThresholdWarning && ! (mGenerator instanceof FlowLayoutGenerator )) {
          // Past 70% of the threshold, the node gets the shared flag so it can mark itself as near
          // a chunk end.
          mCurrentFObj.setNearChunkEnd(mMemThresWarnFlag);
        }

        /* Generate page if 
           normal case: memory is over threshold, it is in table or table row.
           paginated case :  currentPageSize > current page size and it is in table or table row
         */
        boolean runFormattingEngine = false;
        // Paginated HTML measures characters against the page size; other generators compare the
        // memory estimate with MEMORY_THRESHOLD, in both cases only inside a table.
        if (mGenerator instanceof FlowPagedHTMLGenerator) {
          if(getCurrentPageSize() > PAGINATED_HTML_PAGE_SIZE 
              && mProcessingTableFlag > 0) 
          {
            runFormattingEngine = true;
          }
        } else {
          if(getCurrentMemory() > MEMORY_THRESHOLD 
              && mProcessingTableFlag > 0) 
          {
            runFormattingEngine = true;
          }
        }

        if(runFormattingEngine) {  

          FOObject parent =  mCurrentFObj.getParent();
          // Cut only at the end of a row outside any keep-with block; e.g. memory 10,200,000 >
          // 10,000,000 while closing a row with no keep block runs the engine.
          if(mCurrentFObj instanceof FOTableRow 
              && mProcessingKeepWithBlock <= 0 )  // OK , it is end of row
          {
            // The marker is attached under the row's parent by init, marks where rendering stops,
            // and is removed again after the run.
            FOChunkEnd foc = new FOChunkEnd();
            foc.init(parent, new SimpleProperties(1));
            mFoe.setEndofSequenceFlag(false);
            mFoe.run();
            resetUsedMemAndPageSize();
            resetMemThresWarnFlag();
            parent.getChildren().removeElement(foc);
          }
        }

        // Outside tables, lists and markers, a finished fo:block ends a chunk once the paginated
        // page size is exceeded.
        if(mGenerator instanceof FlowPagedHTMLGenerator) {
          if(mProcessingTableFlag <= 0 
              && mProcessingListFlag <= 0 
              && mProcessingMarkerFlag <= 0 
              && getCurrentPageSize() > PAGINATED_HTML_PAGE_SIZE
              && mCurrentFObj instanceof FOBlock) 
          {

            FOObject parent =  mCurrentFObj.getParent();
            FOChunkEnd foc = new FOChunkEnd();
            foc.init(parent, new SimpleProperties(1));
            mFoe.setEndofSequenceFlag(false);
            resetMemThresWarnFlag();
            mFoe.run();
            resetUsedMemAndPageSize();
          }
        } else if(mGenerator instanceof FlowLayoutGenerator) {
          if(mProcessingTableFlag <= 0 
              && mProcessingListFlag <= 0 
              && mProcessingMarkerFlag <= 0 
              && getCurrentMemory() > MEMORY_THRESHOLD
              && mCurrentFObj instanceof FOBlock) 
          {

            FOObject parent =  mCurrentFObj.getParent();
            FOChunkEnd foc = new FOChunkEnd();
            foc.init(parent, new SimpleProperties(1));
            mFoe.setEndofSequenceFlag(false);
            resetMemThresWarnFlag();
            mFoe.run();
            resetUsedMemAndPageSize();
          }
        } else if(!(mGenerator instanceof FlowLayoutGenerator) 
            && mProcessingTableFlag <= 0 
            && mProcessingListFlag <= 0 
            && mProcessingMarkerFlag <= 0 
            && mProcessingKeepWithBlock <= 0 
            && mCurrentFObj instanceof FOBlock
            // no break-after attribute
            && mCurrentFObj.mProperties.get(AttrKey.FO_BREAK_AFTER) == null
           )  
        {

          FOObject parent =  mCurrentFObj.getParent();
          FOChunkEnd foc = new FOChunkEnd();
          foc.init(parent, new SimpleProperties(1));
          mFoe.setEndofSequenceFlag(false);
          resetMemThresWarnFlag();
          mFoe.run();
          // The engine may detach rendered nodes; the ancestors are reset and reattached so later
          // children have a place to go.
          refreshElementTree();
          resetUsedMemAndPageSize();
        }
      }
      // Climb to the parent only after all chunk logic, which still refers to the finished
      // element.
      mCurrentFObj = mCurrentFObj.getParent();
    } catch (RuntimeException e) {
      printLocator(args);
      throw e;
    } catch (Exception e) {
      printLocator(args);
      Logger.log("Error occurred in " + args + ".end()", e);
      throw new SAXException(e);
    } finally { // to the next white-space processing
      // Pops the xml:space entry of the element, whether or not end processing succeeded.
      if(!mCheckIgnorableWhiteSpace.isEmpty())
        mCheckIgnorableWhiteSpace.pop();
    }

    // A limit of 0 or -1 disables the check; with a limit of 5, reaching page 5 ends the root,
    // logs the time and stops parsing.
    if ((mMaxPageCounter >= 1)&& (mGenerator.getTotalPageNumber() >= mMaxPageCounter)) {
      mRoot.end();
      long timeUsed = System.currentTimeMillis() - startTime;
      Logger.log("Total time used: " + timeUsed + "ms for processing XSL-FO", 1);

      throw new LimitPageException("Reached MaxPageCounter of " + mMaxPageCounter);
    }
  }

  /**
   * Walks from the parent of the finished block up to the enclosing page sequence, excluding it.
   */
  private void refreshElementTree() 
  {

    FOObject fobj = mCurrentFObj.getParent(); 
    FOObject parent;
    while(fobj != null && !(fobj instanceof FOPageSequence)) {
      // Rendering status 0 lets each ancestor be rendered again in the next run.
      fobj.setRenderingStatus((byte) 0);
      int size = fobj.getChildren().size();
      for(int i=0;i<size;i++) {
        FOObject c = (FOObject)fobj.getChildren().elementAt(i);
        // Removing while indexing, so i and size are both stepped back to avoid skipping the next
        // child.
        if(c.isFinishedRendering() && c instanceof FOChunkEnd) {
          fobj.getChildren().removeElementAt(i);
          i--;
          size--;
        }
      }
      parent = fobj.getParent();
      // Reattaches the node if its parent no longer lists it, rebuilding the path for later
      // siblings.
      if(parent != null 
          && parent.getChildren() != null 
          && !parent.getChildren().contains(fobj)
        ) {
        parent.addChild(fobj);
      }
      fobj = parent;
    }
  }

  /**
   * Serialises a start tag with escaped attribute values; every attribute, and the element name,
   * is followed by a space, so no attributes gives "<svg >".
   */
  private String createStartElement(String args, AttributeList aList) {
    StringBuffer sbuf = new StringBuffer();
    sbuf.append('<');
    sbuf.append(args);
    sbuf.append(' ');
    int len = aList.getLength();
    for(int i = 0; i < len; i++) {
      sbuf.append(aList.getName(i));
      sbuf.append("=\"");
      sbuf.append(escapeXML(aList.getValue(i)));
      sbuf.append("\" ");
    }
    sbuf.append('>');
    return sbuf.toString();
  }

  /* These are available for SAX2 */
  /** Start a Namespace prefix Mapping */
  public void startPrefixMapping(String prefix, String uri)
  throws SAXException { 
  }

  /** End a Namespace prefix Mapping */
  public void endPrefixMapping(String prefix)
  throws SAXException {
  }

  /**
   * End element with Namespace Support
   */
  public void endElement(String namespaceURI, String localName, String qName)
  throws SAXException {
    // Namespace-aware variant: ends and climbs without the chunking, counters or whitespace stack,
    // and logs and swallows errors.
    setText();
    try {
      mCurrentFObj.end();
      mCurrentFObj = mCurrentFObj.getParent();
    } catch (Exception e) {
      printLocator(localName);
      Logger.log(this, "Error in end", 4);
      Logger.log(e);
      return;
    }
    Logger.log(this, localName + " end.", 1);
  }

  /**
   * 
   */
  public void ignorableWhitespace(char[] ch, int start, int length)
  throws SAXException {
    // Whitespace reported as ignorable is kept only when the nearest xml:space on the stack is
    // preserve.
    if(!mCheckIgnorableWhiteSpace.empty() && (Boolean)mCheckIgnorableWhiteSpace.peek())
      characters(ch, start, length);
  }

  /**
   * 
   */
  public void processingInstruction(String target, String data)
  throws SAXException {;}


  public void skippedEntity(String name)
  throws SAXException { ; } 

  /**
   * 
   */ 
  public void setDocumentLocator(Locator locator) {
    mLocator = locator;
  }

  /**
   * 
   */
  public boolean setGenerator(Generator gen){
    // A null generator is logged and rejected, leaving the previous generator in place.
    if(gen != null) 
    {
      mGenerator = gen;
      return true;
    } else {
      Logger.log(this, "Error: Generator failed to initialized.", 5);
      return false;
    }
  }

  /**
   * @return current Generator instance  */
  public Generator getGenerator(){
    return mGenerator;
  }


  /**
   * convert attributes to simple properties.
   */
  public static final SimpleProperties getFOProperties(AttributeList aList){
    // An empty attribute list still gets a capacity of 1.
    int len = aList.getLength();
    int simplePropsLength = len;
    if(len == 0) simplePropsLength =1;
    SimpleProperties prop = new SimpleProperties(simplePropsLength);
    for(int i = 0; i < len; i++){
      prop.put(AttrKey.getAttrKey(aList.getName(i)), aList.getValue(i));
    }
    return prop;
  }

  public void setProperties(Properties prop) {
    mProp = prop;
    // For example "20000000" sets the threshold to 20,000,000 and the warning level to 14,000,000.
    String size = prop.getProperty("fo-chunk-size");
    if(size != null) {
      MEMORY_THRESHOLD = FormatUtil.parseLong(this, "fo-chunk-size", size, MEMORY_THRESHOLD);
      mMemThresholdWarning = (long)(MEMORY_THRESHOLD*sMemThresholdWarnFactor);
    }
    // set flag for trimming leading space
    String foTrimLeadingSpace = prop.getProperty(
        "fo-trim-leading-whitespaces");
    // Only the exact string "true" enables trimming; nothing here turns it off again.
    if("true".equals(foTrimLeadingSpace)) {
      mTrimLeadingSpaceFlag = true;
    }
  }

  public void setLocale(String locale) {
    mLocale = locale;
  }


  /**
   * 
   */
  private void setText(){ 
    // Hands mTextCache to the current node and clears it; with no current node the text is kept.
    if (mCurrentFObj != null) {
      if(mCurrentFObj instanceof XDOFOAttribute) {
        if (mTextCache.length()>0)
          ((XDOFOAttribute)mCurrentFObj).setAttribute(mTextCache.toString());
      } else if(mCurrentFObj instanceof XDOFOProperty) {
        if (mTextCache.length()>0)
          ((XDOFOProperty)mCurrentFObj).setProperty(mTextCache.toString());
      } else if (mCurrentFObj.mCanHaveText) {
        if (mTextCache.length()>0) {
          FOPCData pcData = new FOPCData(mProp);
          String text = mTextCache.toString();
          // Strips leading whitespace from only one run after a block-level boundary; "  abc"
          // becomes "abc".
          if(mTrimLeadingSpace && mTrimLeadingSpaceFlag) {
            int i;
            for(i=0;i<text.length() &&
                Character.isWhitespace(text.charAt(i)); i++){}
            if(i>0) {
              text = text.substring(i);
            }
            mTrimLeadingSpace = false;
          }
          pcData.init(mCurrentFObj, text);
          pcData.setLocale(mLocale);
          // Non-paginated output counts text as memory; paginated HTML counts characters toward
          // the page size.
          if(!(mGenerator instanceof FlowPagedHTMLGenerator)) {
            addTextObject(text);
          } else if(mCurrentFObj instanceof FOInstreamForeignObject) {
            /* 72 point = 1x1 inch = 6x6 charactor */
            int estimatedCount = 1;
            try {
              // Missing width or height, or a non-numeric value, raises an exception that is
              // logged and leaves the count at 1.
              String width = mCurrentFObj.mProperties
                .getProperty(AttrKey.FO_WIDTH).trim();
              String height = mCurrentFObj.mProperties
                  .getProperty(AttrKey.FO_HEIGHT).trim();
              // Drops the last two characters as a unit, so "144pt" with height "144pt" gives
              // (int)(20736)/72/2 = 144 characters.
              float w = Float.parseFloat(
                  width.substring(0,width.length()-2));
              float h = Float.parseFloat(
                  height.substring(0,height.length()-2));
              estimatedCount = (int)(w*h)/72/2;
            } catch (Exception e) {
              Logger.log(this, e.getMessage(), 1);
            }
            if(estimatedCount < 1) estimatedCount = 1;
            mUsedPageSize += estimatedCount; 
          } else if( !(mCurrentFObj instanceof FOBookmarkTitle) 
              && !(mCurrentFObj instanceof FOTitle)
            ) {
            /* ignore length for FOBookmarkTitle or FOTitle
             * because it is ofter apear in static content
             * and it shouldn't raise counter 
            */
            addTextCount(text); 
          }
          // Only non-empty text is linked to the previous text node, though mPrevFOPCData is
          // always replaced.
          if(text != null && text.length() > 0) {
            if(mPrevFOPCData != null) {
              mPrevFOPCData.setNextPCData(pcData);
            }
          }
          mPrevFOPCData = pcData;
        } 
      } 
      // The cache is cleared even when the current node takes no text, so such text is dropped.
      mTextCache.setLength(0);
    } 
  }

  /** 
   *
   */
  private void resetUsedMemAndPageSize() {
    // reset used memory
    if(! (mGenerator instanceof FlowPagedHTMLGenerator)) // not paginated-html
      mUsedMemSize = 100000;
    else
      mUsedPageSize = 0;
    // The total estimate restarts from the page-size counter.
    mUsedMemSizeAll = mUsedPageSize;
  }

  private void addFOElementObject() {
    // Paginated HTML ignores element counts and uses only characters.
    if(! (mGenerator instanceof FlowPagedHTMLGenerator)) { // not paginated-html
      if(!mStaticContentFlag) // ignore static content
        mUsedMemSize += 500; // my guess
      mUsedMemSizeAll += 700; // my guess
    }
  }

  private void addTextObject(String text) {
    // Four units per character, so a 1,000-character run adds 4,000; static content counts only
    // toward the total.
    if(!mStaticContentFlag)
      mUsedMemSize += text.length()*4; // my guess
    mUsedMemSizeAll += text.length()*4; // my guess
  }

  private void addTextCount(String text) {
    mUsedPageSize += text.length();
  }

  private int getCurrentPageSize() {
    return mUsedPageSize;
  }

  /**
   * Estimate used for chunking and warnings; excludes static content.
   */
  private long getCurrentMemory() {
    return mUsedMemSize;
  }

  /** 
   * set Output stream
   */
  public void setOutput(OutputStream out) {
    mOutStream = out;
  }

  public void cleanup() {
    mFoe.cleanup();
  }

  /**
   * Logs the position of the first error only: the locator is cleared afterwards, so later calls
   * return at once.
   */
  protected void printLocator(String elm) {
    if(mLocator == null) {
      return;
    }
    if(elm != null) {
      Logger.log(this, "FO parsing error occurred at '" + elm 
          + "' near line " + mLocator.getLineNumber() + ", column " 
          + mLocator.getColumnNumber(), 1);
    } else {
      Logger.log(this, "FO parsing error occurred near line " 
          + mLocator.getLineNumber() 
          + ", column " + mLocator.getColumnNumber(), 1);
    }
    mLocator = null;
  }


  /*
   * @return ReturnStatusMap object contains various status information 
   */
  public Map getReturnStatusMap() {
    return mFoe.getReturnStatusMap();
  }

  /**
   * True when the output stream is a PDFZ stream; then the root gets those streams in
   * startElement.
   */
  public boolean isPDFZOutput() {
    return (mOutStream instanceof PDFZOutputStreams);
  }

  public Generator renewPDFGenerator() {
    // Replaces the generator with a new one from the processing engine and returns it.
    mGenerator = mFope.renewGenerator();
    return mGenerator;
  }

  protected void setMaxPageCounter(int maxPageCounter) {
    mMaxPageCounter = maxPageCounter;
  }

  /**
   * Thrown from endElement once the page limit is reached, after the root has been ended.
   */
  public static class LimitPageException extends SAXException {
    public LimitPageException(String msg) {
      super(msg);
    }
  }
  /**
   * Volatile flag, so a call from another thread is seen at the next startElement.
   */
  public void cancelProcess() 
  {
    mForcedCancel = true;
  }
}
