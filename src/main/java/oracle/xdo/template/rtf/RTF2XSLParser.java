package oracle.xdo.template.rtf;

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

import oracle.xdo.XDOException;
import oracle.xdo.common.font.Font;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.ContextCache;
import oracle.xdo.template.PropertyManager;
import oracle.xdo.generator.pdf.PDFGenerator;
import oracle.xdo.template.rtf.basic.RTFMargin;
import oracle.xdo.template.rtf.basic.RTFSection;
import oracle.xdo.template.rtf.basic.RTFText;
import oracle.xdo.template.rtf.field.RTFFormula;
import oracle.xdo.template.rtf.group.RTFDocVarGroup;
import oracle.xdo.template.rtf.group.RTFDummyGroup;
import oracle.xdo.template.rtf.group.RTFUserProp;
import oracle.xdo.template.rtf.group.RTFUserPropGroup;
import oracle.xdo.template.rtf.shape.RTFShape;
import oracle.xdo.template.rtf.table.RTFCellQueue;
import oracle.xdo.template.rtf.table.RTFTable;
import oracle.xdo.template.rtf.table.RTFTableRow;
import oracle.xdo.template.rtf.util.ContextPool;
import oracle.xdo.template.rtf.xpath.XPathParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class generates XSL-FO templates from RTF templates. The class provides
 * methods to write the FO data.
 *
 */
public class RTF2XSLParser extends RTFParser implements RTF2FOTextFilter, 
                                                        PDFPropertyProvider, 
                                                        RTFContextProvider,
                                                        XSLFOConstants
{     
  protected FOTemplate       mFoTemplate            = null;    
  protected Element          mStartContext          = null;
  protected Element          mBodyContext           = null;
  protected Element          mHeaderContext         = null;
  protected Element          mBackgroundContext     = null;
  protected Element          mBackgroundfpContext   = null;
  protected Element          mFooterContext         = null;
  protected Element          mHeaderfpContext       = null;
  protected Element          mFooterfpContext       = null;
  protected Element          mHeaderlContext        = null;
  protected Element          mFooterlContext        = null;
  protected Element          mHeaderrContext        = null;
  protected Element          mFooterrContext        = null;
  
  protected Element          mCurrentContext        = null;
  protected Element          mPmContext             = null;
  protected Element          mFirstBlock            = null;

  protected XMLDocument      mXslDocument           = null;
  protected RTFCellQueue     mCellQueue             = new RTFCellQueue(10);
  protected Vector           mSectionCache          = new Vector(3); 
  protected Vector           mBackgroundContexts    = new Vector(3);
  protected Hashtable        mTransUnits            = new Hashtable(100);    // transunits by ID.
  protected Vector           mOrderedTransUnits     = new Vector(100);       // transunits in the original order, need for the full name hash key.
  protected boolean          mToExtractXLIFF        = false; 
  protected int              mToExtractAttributes   = 0;
  protected int              mFootnoteLevel         = 0;

  protected GZIPOutputStream mRTFZipStream;
  protected ByteArrayOutputStream  mRTFByteStream;

  protected Stack             mPropertyStack         = new Stack();
    
  protected RTFTextParser    mTextParser;
  protected PDFGenerator     mPdfGenerator          = new PDFGenerator();
  protected float            mLayoutLength          = 0;      
  protected float            mLabelLayoutLength     = 0;
  protected String           mLocale                = null;
  protected String           mXslImportSeqId        = "";
  protected Properties       mProperties            = null;
  
  protected boolean          DEBUG_MODE             = false;
  protected boolean          mFinalized             = false;
    
  // section related variables
  protected boolean          mLastFP                = false;
  protected boolean          mCurrentFP             = false;

  // document properties  
  protected Properties       mDocVarProperties      = new Properties();
  
  // SUP extension variables
  protected StringBuffer mXSLCode = new StringBuffer();
  protected String mXSLCodeStart = "false";
  
  public RTF2XSLParser() throws XDOException, StubFormatException
  {
    this((File)null);
  }

  public RTF2XSLParser(InputStream is) throws XDOException, StubFormatException
  {
    super(null);
    generateXSL(is);
  }

  public RTF2XSLParser(File file) throws XDOException, StubFormatException
  {
    super(file);

    // A null file leaves generation to a later generateXSL call.
    if (file != null)
    {
      generateXSL(null);
    }
  }

  public RTF2XSLParser(File file, boolean debugMode) throws XDOException, StubFormatException
  {
    super(file);
    if (file != null)
    {
      generateXSL(null, debugMode);
    }
  }

  public void write(byte[] buffer, int start, int len) throws IOException
  {
    // When XLIFF extraction is on, a gzip copy of the raw RTF bytes is kept; each write is flushed
    // so the buffer holds everything written so far.
    if (mRTFZipStream != null)
    {
      mRTFZipStream.write(buffer, start, len);
      mRTFZipStream.flush();
    }
    super.write(buffer, start, len);
  }

  /** 
   * Sets the ID of this import process to facilitate the placeholder mechanism.
   * This method is called by FOTemplate, which handles sequence tracking.
   * @param id sequence ID
   */
  public void setSequenceID(String id)
  {
    mXslImportSeqId = id;
  }

  /** 
   * The flag to instruct whether to parse and store transunits. Default value is
   * false. When this setting is false, no TransUnit information would be parsed or stored and
   * all <xliff:trans-unit> elements on the XSL to be generated will be removed.
   * @param flag set to true to extract xliff
   */
  public void setExtractXLIFF(boolean flag)
  {
    mToExtractXLIFF = flag;
    if (flag)
    {
      if (mRTFZipStream == null)
      {
        try
        {
	    // Buffer capacity of 2 MB with a 2 KB gzip buffer; a failure to open leaves both streams
	    // null and extraction runs without the RTF copy.
	    mRTFByteStream = new ByteArrayOutputStream(2048*1024);
	    mRTFZipStream = new GZIPOutputStream(mRTFByteStream, 2048);
        }
        catch(IOException e)
        {
            Logger.log(e, 5);
            mRTFByteStream = null;
            mRTFZipStream = null;
        }
      }
    }
    if(mProperties == null)
    {
      mProperties = new Properties();
    }
    // By default set product name as Oracle BI Publisher
    mProperties.setProperty("xliff_product_name", "Oracle BI Publisher");
  }
  
  public void setExtractAttributes(int flag)
  {
    mToExtractAttributes = flag;
  }
  
  /**
   * Setter for current locale.
   */
  public final void setLocale(String locale)
  {
    mLocale = locale;
    // applies the locale to the PDF generator for font metric extraction
    mPdfGenerator.setLocale(locale);
  }

  /**
   * Setter for extra RTF properties, e.g.
   * "original" --> original file name
   */
  public final void setProperties(Properties prop)
  {
    // store properties
    mProperties = prop;
    // delegate text measuring request to pdf generator
    mPdfGenerator.setProperties(prop);
  }

  /** 
   * Sets the debug flag. When debug mode is set to true, all xsl:apply-templates 
   * in the XSL content would include a mode attribtue that reflects its source
   * RTF element tag.
   * @param debugMode true to enable the debug mode
   */
  public void setDebugMode(boolean debugMode)
  {
    DEBUG_MODE = debugMode;
  }

  public boolean isDebugMode()
  {
    return DEBUG_MODE;
  }

  public void generateXSL(InputStream is, boolean debugMode) throws XDOException, StubFormatException
  {
    setDebugMode(debugMode);
    generateXSL(is);
  }

  // process xsl generated by bsp
  public void processXSL(XMLDocument xslDocument) throws XDOException
  {
    mXslDocument = xslDocument;
    /**
     * For every RTF instance, a brand new FO object is created. 
     */
    mFoTemplate = new FOTemplate();
    mFoTemplate.setExtractXLIFF(mToExtractXLIFF);
    mFoTemplate.loadXml(mXslDocument);

    long ts = System.currentTimeMillis();

    mPdfGenerator.open(new ByteArrayOutputStream(2048));
    Logger.log(this, "Time spent: " + (System.currentTimeMillis()-ts), 1);

    /* Get the current FO ready for write() */
    try
    {
      mPdfGenerator.close();
    }
    catch (Exception e){}    
  }
  
  public void generateXSL(InputStream is) throws XDOException, StubFormatException
  {
    /**
     * For every RTF instance, a brand new FO object is created. 
     */
    mFoTemplate = new FOTemplate(mXslImportSeqId);
    mFoTemplate.setExtractXLIFF(mToExtractXLIFF);
    mXslDocument = mFoTemplate.getDocument(); 
    mTextParser = new RTFTextParser(mFoTemplate, this, this); 
    initParserContexts(mXslDocument);
    
    try
    {
      long ts = System.currentTimeMillis();

      mPdfGenerator.open(new ByteArrayOutputStream(2048));
      generate(is);
      Logger.log(this, "Time spent: " + (System.currentTimeMillis()-ts), 1);
    }
    catch (StubFormatException e1)
    {
      Logger.log("Stub file, ignore", 1);
      throw e1;
    }
    catch (XDOException e)
    {
      try{
          finalize();
          if (mToExtractXLIFF)
              mFoTemplate.extractTransUnits();
      }catch(Exception ioe){}
      
      ContextPool.log(mXslDocument, "Internal exception", 5);
      throw e;
    }
    finally
    {
      // The gzip stream must be finished before use, since the gzip trailer is written only on
      // finish.
      if (mRTFZipStream != null)
      {
          try{
              mRTFZipStream.finish();
              mRTFZipStream.close();
              mRTFByteStream.close();
          }catch(Exception ioe){}
      }
      // Pool entries keyed by this document are released even when generation fails.
      ContextPool.removeAllContexts(mXslDocument);
      
      /* Get the current FO ready for write() */
      try
      {
        mPdfGenerator.close();
      }
      catch (Exception e){}
    }
  }

  protected final void initParserContexts(Object key)
  {
    ContextPool.addContext(key, 1);
    ContextPool.addContext(key, 2);
    ContextPool.addContext(key, 28);
    // mTextParser must be set before this call, since its context switch is registered here.
    ContextPool.addContext(key, 3, mTextParser.getContextSwitch());
    ContextPool.addContext(key, 6);
    ContextPool.addContext(key, 7);
    ContextPool.addContext(key, 9, new Vector(10));
    ContextPool.addContext(key, 8);
    ContextPool.addContext(key, 10, mTransUnits);    
    ContextPool.addContext(key, 43, mOrderedTransUnits);    
    ContextPool.addContext(key, 21, new Vector(10));    
    Vector subattr = new Vector(2);
    ContextPool.addContext(key, 12, subattr);
    mFoTemplate.setSubAttributeSet(subattr);
    ContextPool.addContext(key, 13, mXslImportSeqId);
    // Sets target-language, datatype and original for the XLIFF output; an "original" given by the
    // caller is kept.
    if(mProperties == null)
    {
      mProperties = new Properties();
    }
    if (mLocale != null)
        mProperties.setProperty("target-language", mLocale);
    mProperties.setProperty("datatype", "biprtf");
    if(mFile != null && mProperties.getProperty("original") == null)
    {
        mProperties.setProperty("original", mFile.getName());
    }

    ContextPool.addContext(key, 15, mProperties);
    
    RTFProperty.setRuntimeObj(key, "parser", this);
    RTFProperty.setRuntimeObj(key, "line", new Integer(1));
    ContextPool.addContext(key, 22, new XPathParser(new StringReader(""))); 
    ContextPool.addContext(key, 29); 
    // Defaults to "en-US" when no locale was set.
    ContextPool.addContext(key, 34, mLocale != null ? mLocale : "en-US");
    ContextPool.addContext(key, 37, mFoTemplate); 
    ContextPool.addContext(key, 70); 
    ContextPool.addContext(key, 42); 
    ContextPool.addContext(key, 45); 
    ContextPool.addContext(key, 47, mDocVarProperties); 
    
    // initialize SUP extension variables
    ContextPool.addContext(key, 48, mXSLCode);
    ContextPool.addContext(key, 49, mXSLCodeStart);
    ContextPool.addContext(key, 50, "local");

    // Must run after mProperties exists, since the flag may come from the
    // rtf-extract-attribute-sets property.
    parseExtractAttributesFlag();
    Hashtable ht = (Hashtable)
            ContextPool.getContext(mXslDocument, 7);

     ht.put(
           "rtf-extract-attribute-sets", 
            new Integer(mFoTemplate.getExtractAttributes()) );
   }

  /**
   * Allows a subclass to override default selector processing.
   * @param keyword name of the simple selector keyword
   * @return true to bypass default keyword handling
   */
  protected boolean handleDefaultKeyword(String keyword)
  {
    // Mirrored margins and facing pages are only recorded here; returning false still allows
    // default handling.
    if("margmirror".equals(keyword))
    {
        mFoTemplate.setMirrorMargin(true);
    }
    else if("facingp".equals(keyword))
    {
        mFoTemplate.setLR(true);
    }
    return false;
  }

  /**
   * Allows a subclass to override default keyword processing.
   * @param keyword RTF keyword name of the topic
   * @param param parameter value of the topic
   * @return true to bypass default keyword handling
   */
  protected boolean handleDefaultKeyword(String keyword, int param)
  {
    if(keyword.equals("ansicpg"))
    {
      Hashtable gs = (Hashtable)ContextPool.getContext(mXslDocument, 7);
      // The RTF code page becomes a "windows-" name, mapped to a charset name when RTFText knows
      // one; it is kept globally under "rtf:ansicpg".
      String enc = "windows-" + param; 
      if(RTFText.WINDOWS_CHARSET_MAP.containsKey(enc))
        enc = (String) RTFText.WINDOWS_CHARSET_MAP.get(enc); 
      mDefaultEncoding = enc; 
      // persists the encoding type in global context
      gs.put("rtf:" + keyword, enc); 
      return true;
    }
    else if (keyword.equals("deftab"))
    {
      // remember deftab value in table so that we can use it when the "default" tab
      // position is encountered
      Hashtable gs = (Hashtable) 
              ContextPool.getContext(mXslDocument, 7);
      // The parameter is in twips; the user property gets it in points.
      gs.put("rtf:" + keyword, new Integer(param));

            /* Besides the global context, the default tab width is also stored
             * as the user property xdo-default-tab-width with the param value
             * as its static value.
             */
            getUserPropGroup()
            .handleKeyword("propname");
            getUserPropGroup()
            .handleText("xdo-default-tab-width");
            getUserPropGroup()
            .handleKeyword("staticval");
            getUserPropGroup()
            .handleText(RTFProperty.twipToPointString(param));
     
      return true;
    }
    return false;
  }

  /**
   * Processes the current row: moves the queued cells of the row to the current table.
   */
  protected void closeRow()
  {
    RTFTableRow row = mCurrentTable.getCurrentRow();
    int rowSize = row.getCells().size();    
    int total = mCellQueue.size();    
    // The queued cells of this row are the last rowSize entries; e.g. 7 queued and 3 in the row
    // gives start 4, and entries 4..6 move to the table.
    int start = total - rowSize;
    

    // A negative start means the row declares more cells than were queued; nothing is moved and
    // only a log entry is written.
    if(start >= 0)
    {
      for(int i = start; i < total; i++)
      {
        // Always reads index start because each removal shifts the next cell down into that slot,
        // so cells are added in queue order.
        mCurrentTable.addCellFO(mCellQueue.getCellEntry(start));
        mCellQueue.removeElementAt(start);
      }
    }
    else
    {
      ContextPool.log(mXslDocument, "Unsupported RTF table format detected", 5); 
    }        
  }

  /**
   * Processes the current table and appends it to the current context.
   */
  protected void closeTable()
  {
    int initSize = mTextParser.getContextSwitch().size(); 
    Element table = (Element) mCurrentTable.getTransformedFO(mXslDocument, mStartContext, null);
    // formulas over a cell range (=SUM(ABOVE)) read the cells of a copy of the table made without
    // them, the variable var-table
    NodeList vars = table == null ? null : table.getElementsByTagName("xsl:variable");
    for (int i = 0; vars != null && i < vars.getLength(); i++)
    {
      if (((Element) vars.item(i)).getAttribute("select").indexOf("$var-table") >= 0)
      {
        Element var = FOTemplate.createXSLElement(mXslDocument, "variable");
        var.setAttribute("name", "var-table");
        var.appendChild(RTFFormula.processVariableTable(RTFFormula.replaceCellIndexInTable(table)));
        table.insertBefore(var, table.getFirstChild());
        break;
      }
    }
    Element crossTabElem = RTFFixUp.handleCrossTab(mXslDocument, table);
    // For a horizontal-break wrapper the fo:table is searched among its descendants; otherwise the
    // crosstab fields go first only when the table is itself an fo:table.
    if(table != null && crossTabElem != null && "xdofo:horizontal-break-table".equals(table.getTagName()) )
    {
    	
    	if(crossTabElem.getAttribute("crosstab") != null
    			&& crossTabElem.getAttribute("crosstab").toString().equalsIgnoreCase("true"))
    	{
    		 /**
	    	     * For Crosstab, place the description fields before the table
	    	     */
	    	    NodeList nl =  table.getElementsByTagName("fo:table");
	    	    if(nl.getLength() > 0){
	    	    		
	    	    	table.insertBefore(crossTabElem, nl.item(0));
	    	    
	    	    }
    	}
    	
    }else  if(table != null && crossTabElem != null )
    {
    	
    	if(crossTabElem.getAttribute("crosstab") != null
    			&& crossTabElem.getAttribute("crosstab").toString().equalsIgnoreCase("true"))
    	{
    		 /**
	    	     * For Crosstab, place the description fields before the table
	    	     */
	    	    NodeList nl =  table.getChildNodes();
	    	    if(nl.getLength() > 0 && "fo:table".equalsIgnoreCase(table.getTagName())){
	    	    		
	    	    	table.insertBefore(crossTabElem, nl.item(0));
	    	    
	    	    }
    	}
    	
    }
    
    // Restores the context-switch stack to its size before the table, removing contexts the table
    // opened; it never goes below 0.
    int newsize = initSize - mCurrentTable.getFinalContextSize(); 
    mTextParser.getContextSwitch().setSize((newsize > 0 ? newsize : 0)); 
    
    mCellQueue.resetCurrentCell();

    // to avoid a break in the table "keep-together.within-page" is set to always within header and footer regions.
    if (mDocRegion == 3 || mDocRegion == 4)
    {
      table.setAttribute("keep-together.within-page", "always");
    }

    // A nested table is merged into the enclosing cell and the outer table becomes current again.
    if (mTableStack.size() > 0)
    {
      mCellQueue.mergeFOtoCell(mXslDocument, table, mCurrentTable);
      mCurrentTable = (RTFTable) mTableStack.pop();
    }
    else
    {          
      FOContext.removeAttribute(mCurrentContext, "start-indent");
      FOContext.removeAttribute(mCurrentContext, "keep-together");
      
      Element firstChild = (Element)mCurrentContext.getFirstChild();
      // A leading fo:leader is dropped when the block has a text indent, since the table now
      // occupies that block.
      if ( firstChild != null &&
        firstChild.getTagName().equals("fo:leader") &&
        mCurrentContext.getAttribute("text-indent").length() > 0)
      {
        mCurrentContext.removeChild(firstChild);        
      }
      mCurrentContext.appendChild(table);
      
      // Unless the overlap property is "true", the block takes the table's top and bottom padding.
      if(!"true".equalsIgnoreCase((String)mProperties.get("rtf-adj-table-border-overlap")))
      {        
        float paddingTop = mCurrentTable.getTopPadding();
        mCurrentContext.setAttribute("padding-top", RTFProperty.twipToPointString(paddingTop));      
        mCurrentContext.setAttribute("padding-bottom", RTFProperty.twipToPointString(mCurrentTable.getBottomPadding()));
      }
      else
      {
        mCurrentContext.setAttribute("padding-top", "0.0pt"); 
        mCurrentContext.setAttribute("padding-bottom", "0.0pt"); 
      }
      FOContext.moveAttribute(mCurrentContext, table, "text-align"); 
      RTFFixUp.adjustTableIndent(mCurrentContext);

      Node parent = mCurrentContext.getParentNode();
      // A table inside a list item body is moved out of the list: the block is placed before the
      // list block and earlier items go into a shallow copy of the list block.
      if(getStatus() == 4 && "fo:list-item-body".equals(((Element)parent).getTagName()))
      {
        Node listblock = resetStartContext(mCurrentContext);
        Node listitem = findListItem(mCurrentContext);
        Node start = listblock.getParentNode();
        parent.removeChild(mCurrentContext);
        start.insertBefore(mCurrentContext, listblock);
        Node first = listblock.getFirstChild();
        // Items before the current one move to the copy in order, so the original list block
        // starts at the current item.
        if(first != listitem)
        {
          // move the list items before the current one into a copy of the list block
          Node previous = listblock.cloneNode(false);
          start.insertBefore(previous, mCurrentContext);
          do 
          {  
            previous.appendChild(first);
            first = listblock.getFirstChild();
          } while(first != listitem); 
        }
        mCurrentContext = FOTemplate.createFOBlockElement(mXslDocument);
        parent.appendChild(mCurrentContext);
      }
      else
      {
        mCurrentContext = FOTemplate.createFOBlockElement(mXslDocument); 
        mStartContext.appendChild(mCurrentContext);
      }
      mCurrentTable = null;
    }
  }

  /**
   * Appends the current paragraph to the current context.
   *
   */
  protected void publishText()
  {
    /* A table is always closed explicitly by pard, but the paragraph behind
     * a nested table could as well belong to the outer table. In this case
     * the RTFParagraph item tap level is lower than the RTFTable level,
     * so we nest up. In rare cases the table level is too high for the paragraph
     * level as the table did not include an itap property, but we never check
     * this situation.
     */
    
    int distance;
    // The paragraph's itap is below the table level, so each surplus level closes one nested table
    // before the text is placed.
    if(mCurrentTable != null && (distance = mCurrentTable.getLevel() - mCurrentParagraph.getItap()) > 0)
    {
      for(int i = 0; i < distance; i++)
      {
        closeTable();
      }
    }
    
    if(mCurrentParagraph.getIntbl())
    {
      if(!mCurrentParagraph.getTrowd())
      {
        mCellQueue.transformFOCell(mXslDocument, mCurrentParagraph);
      }
    }
    else
    {
      mCurrentContext = (Element) mCurrentParagraph.getTransformedFO(mXslDocument, mStartContext, mCurrentContext);
    }
  }

  /**
   * Override for section, paragraph and table keywords and topics.
   *
   * @param keyword RTF keyword name of the topic
   * @return true to bypass default keyword handling
   */
  protected boolean handleTextKeyword(String keyword)
  {
    if (!mCurrentParagraph.inExtension())
    {
      // A par right after list status 4 ends the list: the paragraph is published and the start
      // context moves above the list block.
      if(mLastStatus == 4 && "par".equals(keyword))        
      {
        mCurrentParagraph.setListStatus(2);
        publishText();
        if(mCurrentParagraph.getIntbl() == false)
        {
          mStartContext = (Element) resetStartContext(mStartContext).getParentNode();
          // Without an enclosing list block the paragraph leaves list mode and continues in the
          // current block's parent.
          if(mStartContext == null)
          {
            mCurrentParagraph.setListStatus(
                0);
            mStartContext = (Element) mCurrentContext.getParentNode();
          }
        }
      }
      else if("footnote".equals(keyword))
      {
        mFootnoteLevel = mLevel;
      }
      else if("pard".equals(keyword))
      {
        // A row-definition paragraph is not published; it only holds table properties.
        if(!mCurrentParagraph.getTrowd())
        {
          publishText();
          if(mCurrentParagraph.getIntbl() && mStatus == 2)
          {
              mCellQueue.nextCell(true);    
          }
        }
        // Borders of the previous block move to the first block of the group, and the side borders
        // of the new first block are removed.
        FOContext.moveBorders(
                               (Element) mCurrentContext.getPreviousSibling(), 
                               mFirstBlock
                              );

        mFirstBlock = mCurrentContext;
        FOContext.removeSideBorders(mFirstBlock);
        
        int ls = mCurrentParagraph.getLs();
        int itap = mCurrentParagraph.getItap();
        mCurrentParagraph = RTFObjectFactory.newParagraphInstance(this); 
        if(mFootnoteLevel > 0)
        {
          mCurrentParagraph.setFootnote();
        }
        mCurrentParagraph.setLs(ls);
        mCurrentParagraph.setListStatus(convertTextStatus(mStatus));
        // The table nesting level is kept across pard only in status 3.
        if(mStatus == 3)
        {
          mCurrentParagraph.setItap(itap);
        }
      }
      else if("cell".equals(keyword) || "nestcell".equals(keyword))
      {
        mCurrentParagraph.setListStatus(convertTextStatus(mStatus));
        // The clone keeps the paragraph formatting for the next cell, while the original is marked
        // final and published.
        RTFParagraph newProperty = (RTFParagraph) mCurrentParagraph.clone(); 
        mCurrentParagraph.markFinal();
        publishText();
        mCellQueue.nextCell(false);    
        mCurrentParagraph = newProperty;
        return true;
      }
      else if("sect".equals(keyword))
      {
        // A section break discards all pending properties, tables and queued cells before the next
        // section.
        publishText();
        mPropertyStack.removeAllElements();
        mTableStack.removeAllElements();
        mCellQueue.removeAllElements();
        mTextParser.switchSection();
        setStatus(0);
        setCurrentRegion(0);
        return true;
      }
    }
    return mCurrentParagraph.parseKeyword(keyword); 
  }

  /**
   * Override for section, paragraph and table keywords and topics.
   *
   * @param keyword RTF keyword name of the topic
   * @param parameter parameter value of the topic
   * @return true to bypass default keyword handling
   */
  protected boolean handleTextKeyword(String keyword, int parameter)
  {
    return mCurrentParagraph.parseKeyword(keyword, parameter); 
  }

  /**
   * Override for section, paragraph and table keywords and topics.
   *
   * @param keyword RTF keyword name of the topic
   * @return true to bypass default keyword handling
   */
  protected boolean handleListHeaderKeyword(String keyword)
  {
    /**
     * A tab in the list header switches the paragraph to the label body.
     */
    if("tab".equals(keyword))
    {
      mCurrentParagraph.setListStatus(1);        
    }
    return handleTextKeyword(keyword); 
  }

  /**
   * Override for section, paragraph and table keywords and topics.
   *
   * @param keyword RTF keyword name of the topic
   * @param parameter parameter value of the topic
   * @return true to bypass default keyword handling
   */
  protected boolean handleListHeaderKeyword(String keyword, int parameter)
  {
    return mCurrentParagraph.parseKeyword(keyword, parameter); 
  }

  /**
   * Override for section, paragraph and table keywords and topics.
   *
   * @param keyword RTF keyword name of the topic
   * @return true to bypass default keyword handling
   */
  protected boolean handleListBodyKeyword(String keyword)
  {
    return handleTextKeyword(keyword);
  }

  /**
   * Override for section, paragraph and table keywords and topics.
   *
   * @param keyword RTF keyword name of the topic
   * @param parameter parameter value of the topic
   * @return true to bypass default keyword handling
   */
  protected boolean handleListBodyKeyword(String keyword, int parameter)
  {
    return handleTextKeyword(keyword, parameter);
  }

  /**
   * Override for section, paragraph and table keywords and topics.
   *
   * @param keyword RTF keyword name of the topic
   * @return true to bypass default keyword handling
   */
  protected boolean handleTableKeyword(String keyword)
  {
    return mCurrentTable.parseKeyword(keyword);
  }

  /**
   * Override for section, paragraph and table keywords and topics.
   *
   * @param keyword RTF keyword name of the topic
   * @param parameter parameter value of the topic
   * @return true to bypass default keyword handling
   */
  protected boolean handleTableKeyword(String keyword, int parameter)
  {
    return mCurrentTable.parseKeyword(keyword, parameter);
  }
  
  protected void adjustMargins(int idx)
  {
    boolean hasHeader = mHeaderContext.getFirstChild() != null;
    boolean hasFooter = mFooterContext.getFirstChild() != null;
    Element body = mFoTemplate.getBodyLayoutElement();
    if(body != null)
    {
     Element header = mFoTemplate.getHeaderLayoutElement();
     Element footer = mFoTemplate.getFooterLayoutElement();
     Element pm = (Element)body.getParentNode();
     
     // idx is the page-master index in mSectionCache; 0 is the first section, whose margins are
     // held in mMargin.
     if(idx > 0)
     {
       mCurrentSection.hasHeaderFooter(hasHeader, hasFooter);
       mCurrentSection.adjustHeaderAndFooter(mXslDocument, body, header, footer, pm);
     }
     else
     {
      mMargin.setHeadery(mCurrentSection.getHeadery());
      mMargin.setFootery(mCurrentSection.getFootery());
      mMargin.hasHeaderFooter(hasHeader, hasFooter);
      mMargin.adjustHeaderAndFooter(mXslDocument, body, header, footer, pm);
     }
    }
  }
  
  protected void adjustAllMargins()
  {
    Element pm = null;
    // Entries are stored in pairs: a page master element followed by its RTFMargin (first pair) or
    // RTFSection (later pairs), so the step is 2.
    for(int i = 0; i < mSectionCache.size(); i += 2)
    {
      mFoTemplate.setPageMaster((Element)mSectionCache.elementAt(i));
      // Only the first section uses the shared mMargin; later sections carry their own settings.
      if(i > 0)
      {
        mCurrentSection = (RTFSection) mSectionCache.elementAt(i+1);
      }
      else
      {
        mMargin = (RTFMargin) mSectionCache.elementAt(i+1);
      }
      adjustMargins(i);
    }  
  }
  
  /**
   * Override for section, paragraph and table keywords and topics.
   *
   * @param keyword RTF keyword name of the topic
   * @return true to bypass default keyword handling
   */
  protected boolean handleSectionKeyword(String keyword)
  {
    // when a new section starts after the first one, the header/footer content of the previous section is finished
    if ("sectdefaultcl".equals(keyword)||"sectspecifycl".equals(keyword)||"sectspecifyl".equals(keyword)){
        // The previous section's first-page flag is needed to adjust the section that is being
        // closed.
        mLastFP = mCurrentFP;
        mCurrentFP = mCurrentSection.getTitlepg();
    }
    else
    {
        return mCurrentSection.parseKeyword(keyword);
    }

    // The previous section's header and footer are complete only once a new section begins, so
    // they are adjusted here before newSection replaces the contexts.
    if(mBodyContext != null) //don't need this when it is the first section
    {
      mFoTemplate.setFP(mLastFP);    
      adjustMargins(mFoTemplate.getTotalSection());
      mFoTemplate.parseConnectedHF();
      mFoTemplate.parseConditionalHF();
    }
   
    // Add Total pages context before start of new section
    if(mBodyContext != null){
      RTFFixUp.addPageTotal(mXslDocument,mBodyContext,1);
    }
    
    mFoTemplate.setFP(mCurrentFP);
    /**
     * Creates a new page-sequence/simple-page-master/header context path
     * for the section.
     */
    mFoTemplate.newSection();
     mBodyContext          = mFoTemplate.getBodyElement();
     mHeaderContext        = mFoTemplate.getHeaderElement();
     mFooterContext        = mFoTemplate.getFooterElement();
     mHeaderfpContext      = mFoTemplate.getHeaderFPElement();
     mFooterfpContext      = mFoTemplate.getFooterFPElement();
     mHeaderlContext       = mFoTemplate.getHeaderLElement();
     mFooterlContext       = mFoTemplate.getFooterLElement();
     mHeaderrContext       = mFoTemplate.getHeaderRElement();
     mFooterrContext       = mFoTemplate.getFooterRElement();
     mBackgroundContext    = mFoTemplate.getBackgroundElement();
     mBackgroundfpContext  = mFoTemplate.getBackgroundfpElement();

     mStartContext         = mBodyContext;
     mPmContext            = (XMLElement) mFoTemplate.getBodyLayoutElement().getParentNode();
     
     /**
      * put user defined BIN attribute value. 
      */
     mCurrentSection.putBinAttribute(mPmContext);
     
     mBackgroundContexts.addElement(mBackgroundContext);
     mBackgroundContexts.addElement(mBackgroundfpContext);
     
     // A negative value means no explicit starting page number, so the attribute is left out.
     int ipn = mCurrentSection.getPgnstarts();
     if (ipn >= 0) {

       mFoTemplate.getPageSequenceElement().setAttribute("initial-page-number", String.valueOf(ipn));
     }

     mCurrentParagraph = RTFObjectFactory.newParagraphInstance(this);      
    
    // Keeps the page master and its margin holder as a pair so adjustAllMargins can revisit every
    // section in finalize.
    mSectionCache.addElement(mPmContext);    
    // Only the first section writes through mMargin; it is created on demand and its settings are
    // copied into the section.
    if(mFoTemplate.getTotalSection() > 1)
    {
      mCurrentSection.getTransformedFO(
                                       mXslDocument,
                                       mPmContext,
                                       mBackgroundContext,
                                       mBackgroundfpContext
                                      );
     mSectionCache.addElement(mCurrentSection);
    }
    else
    {
      if(mMargin == null)
      {
        mMargin = new RTFMargin();
      }
      mMargin.getTransformedFO(
                               mXslDocument,
                               mPmContext,
                               mBackgroundContext,
                               mBackgroundfpContext
                               );
      mSectionCache.addElement(mMargin);
      mCurrentSection.copyMarginSettings(mMargin);
    }
    
    // Transfer background color 
    ContextPool.addContext(mXslDocument, 38,mBackgroundContext);
    RTFShape bshp = getBackgroundGroup().getBackgroundShape(); 
      if(bshp != null)
    {
      bshp.getTransformedFO(mXslDocument,mStartContext, mBackgroundContext);
      // Make all those color for the fp as well
      bshp.getTransformedFO(mXslDocument,mStartContext, mBackgroundfpContext);
    }

    mCurrentSection.setColumns(mFoTemplate.getBodyLayoutElement());
    setStatus(0);
    setCurrentRegion(0);    
    return true;    
  }

  /**
   * Override for section, paragraph and table keywords and topics.
   *
   * @param keyword RTF keyword name of the topic
   * @param parameter parameter value of the topic
   * @return true to bypass default keyword handling
   */
  protected boolean handleSectionKeyword(String keyword, int parameter)
  {
    return mCurrentSection.parseKeyword(keyword, parameter);
  }

  /**
   * Switches the document region and sets the start context of the new region.
   *
   * @param region document region
   */
  protected void setCurrentRegion(int region)
  {
    // Leaving the body for a header or footer region must not leave a table open in the body flow.
    if(region > 1 && mCurrentTable != null)
    {
      closeTable();
    }
    if(region > 1)
    {
      // A region keyword before any section keyword creates a default section so the header and
      // footer contexts exist.
      if(mCurrentSection == null)
      {
        mCurrentSection = new RTFSection();
        handleSectionKeyword("sectdefaultcl");
        mDocRegion = region;
        setStatus(2);                  
        // The parse on the group keyword is called after the paragraph is allocated,
        // so the paragraph saved on the stack is lost inside the group item.
        mPropertyStack.push(mCurrentParagraph);              
      }
      Element be;
      switch(region)
      {
        case 2:
            mStartContext =  mBodyContext;        
            break;
        case 3:
           mStartContext =  mHeaderContext;
           // The first child is kept so that the header keeps a single empty block after the old
           // content is cleared.
           be = (Element) mStartContext.getFirstChild();
           FOContext.removeAllChildren(mStartContext);
           // Re-append an empty <fo:block> 
           mStartContext.appendChild(be);
           ContextPool.addContext(mXslDocument, 38,mBackgroundContext);
           break;
        case 4:
             mStartContext =  mFooterContext;             
             FOContext.removeAllChildren(mStartContext);  
           break;
        case 5:
              mStartContext =  mHeaderfpContext;
              be = (Element) mStartContext.getFirstChild();
              FOContext.removeAllChildren(mStartContext);
              // Re-append an empty <fo:block>
              mStartContext.appendChild(be);
              ContextPool.addContext(mXslDocument, 38,mBackgroundfpContext);
              break;             
        case 6:
             mStartContext =  mFooterfpContext;             
             FOContext.removeAllChildren(mStartContext);  
           break;            
        case 7:
              mStartContext =  mHeaderlContext;
             FOContext.removeAllChildren(mStartContext);
             break;    
        case 8:
             mStartContext =  mFooterlContext;             
             FOContext.removeAllChildren(mStartContext);  
             break;                  
        case 9:
             mStartContext =  mHeaderrContext;
             FOContext.removeAllChildren(mStartContext);      
             // A right-page header also replaces the default header content with its leading empty
             // block only.
             Element headerElement = mHeaderContext;    
             be =  (Element) headerElement.getFirstChild();
             FOContext.removeAllChildren(headerElement);
             // Re-append an empty <fo:block>
             headerElement.appendChild(be);        
             ContextPool.addContext(mXslDocument, 38,mBackgroundContext);
             break;         
        case 10:
             mStartContext =  mFooterrContext;             
             FOContext.removeAllChildren(mStartContext);   
             Element footerElement = mFooterContext;    
             FOContext.removeAllChildren(footerElement);  
             break;    
        // An unknown region returns without changing mDocRegion or mGroupLevel.
        default:
             return;
      }
      mCurrentContext = FOTemplate.createFOBlockElement(mXslDocument);
      mStartContext.appendChild(mCurrentContext);  
    }
    mDocRegion = region;    
    // Records the group depth where the region began, so endgroup leaves the region only when that
    // group closes.
    mGroupLevel = mLevel;
  }   

  public void begingroup()
  {
    if(mDocRegion > 0)
    {
      // Text at region 1 before any section keyword starts a default section first.
      if(mDocRegion == 1)
      {
        handleSectionKeyword("sectdefaultcl");        
      }      
      if (mCurrentParagraph.inExtension())
      {
        mCurrentParagraph.begingroup();
      }
      else
      {
        // The clone continues as the paragraph inside the group, while the pushed original is
        // restored when the group ends.
        RTFParagraph rtfp = (RTFParagraph) mCurrentParagraph.clone();       
        mPropertyStack.push(mCurrentParagraph);              
        publishText();
        mCurrentParagraph = rtfp;
      }
    }
    else if(mCurrentGroup != null)
    {
      mCurrentGroup.begingroup();
    }
  }

  public void endgroup() throws IOException
  {
    super.endgroup();
    if(mDocRegion > 0 && mPropertyStack.size() > 0)
    {
      /**
       * A list header that is part of the text inside an RTF group ends with
       * the group; the label is published and the list item body is started.
       */
       
      
    if(mStatus == 3 && mGroupLevel == mLevel)
    { 
      String cachedText = mCurrentParagraph.getText();  
      if (mCurrentParagraph.getIntbl())
      {             
        mCellQueue.initCell(mXslDocument, 1);
        publishText();
        // The label width is measured on the text cached before publishText, which may consume the
        // paragraph text.
        mLabelLayoutLength = mCurrentParagraph.getLayoutLength(cachedText);  
        mCurrentParagraph = (RTFParagraph) mPropertyStack.pop();              
      }
      else 
      {
          mCurrentContext = FOTemplate.createListItemLabel(mXslDocument, mCurrentContext);
          publishText();
          mLabelLayoutLength = mCurrentParagraph.getLayoutLength(cachedText); 
    
          mCurrentParagraph = (RTFParagraph) mPropertyStack.pop();              
          
          mCurrentContext = FOTemplate.createListItemBody(mXslDocument, mCurrentContext);
          mStartContext = (Element)mCurrentContext.getParentNode();
          }
      }
      else
      {
        if (mCurrentParagraph.inExtension())
        {
          mCurrentParagraph.endgroup();                                                
        }
        if (!mCurrentParagraph.inExtension())
        {
          publishText();
          // The tab flag reached inside the group is carried over to the restored outer paragraph.
          boolean meetTab = mCurrentParagraph.getMeetTab();
          mCurrentParagraph = (RTFParagraph) mPropertyStack.pop();              
          mCurrentParagraph.setMeetTab(meetTab);
        }
      }
    }
    else if(mCurrentGroup != null)
    {
      mCurrentGroup.endgroup();    
      if(mGroupLevel == mLevel)
      {
        if(mCurrentGroup instanceof RTFUserPropGroup)
        {
          if(mProperties == null)
          {
            mProperties = new Properties();
          }
          ((RTFUserPropGroup) mCurrentGroup).applyProperties(mProperties);                  
        }
        else if (mCurrentGroup instanceof RTFDocVarGroup)
        {
          mDocVarProperties = getDocVarGroup().generateDocVarProperties();
          ContextPool.addContext(mXslDocument, 47, mDocVarProperties);   
        }
        else if(mCurrentGroup instanceof RTFDummyGroup)
        {
          setCurrentRegion(mSavedRegion);
        }
        mCurrentGroup = null;
      }

    }
    // Header, footer and other non-body regions end with the group that opened them, returning to
    // region 0.
    if(mDocRegion != 0 && mDocRegion != 2 && mGroupLevel == mLevel)
    {
      setCurrentRegion(0);
    }  
    // Leaving the group that held the footnote ends footnote mode for later paragraphs.
    if(mFootnoteLevel > mLevel)
    {
      mFootnoteLevel = 0;  
    }
    
    // document partly generated if finalize() is not called before
    if(mLevel == 1)
    {
      // the last paragraph of the body, outside any group, is still pending
      if(mDocRegion == REGION_BODY)
      {
        publishText();
      }
      finalize();
    }
  }
 
  protected static final Element resetStartContext(Element ctx)
  {
    return findContext(ctx, "fo:list-block");
  }

  protected static final Element findListItem(Element ctx)
  {
    return findContext(ctx, "fo:list-item");
  }
  
  protected static final Element findContext(Element ctx, String tagname)
  {
    Element current = ctx;
    do
    {
      // Reaching the root without finding the tag logs an error and returns the topmost element,
      // not null.
      if(current.getParentNode() == null)
      {
        ContextPool.log(ctx.getOwnerDocument(), "Unsupported RTF Listblock format detected", 5); 
        return current;
      }
      current = (Element) current.getParentNode();
    } while(!tagname.equals(current.getTagName()));
    return current;
  }
  
  /**
   * Converts RTF text status to RTF paragraph list status
   * @param status RTF text status
   * @return Corresponding RTF paragraph list status
   */
  public static final int convertTextStatus(int status)
  {
    // Text status 2 maps to list status 0, 3 to 1, and anything else to 2.
    return (status == 2 ? 0
           :status == 3 ? 1
           :2);
      }

  protected void finalize()
  {
    // Guards against running twice, as both endgroup and the error path in generateXSL call this
    // method.
    if (mFinalized)
    {
      return;
    }
    mFinalized = true;
    if (mStartContext != null && mStartContext.getTagName().startsWith("xsl:"))
    {
      ContextPool.log(mXslDocument, "Last XSL context: " + RTFTextParser.getContextString(mStartContext) + " not closed.", 5); 
    }
    // An open table would otherwise be lost from the output.
    if(mCurrentTable != null)
    {
      closeTable();
    }
    Node foroot = mFoTemplate.getFORootElement();
    Node props = getUserPropGroup().generateProperties(mXslDocument);
    if(props.getFirstChild() != null)
    {
      foroot.insertBefore(props, foroot.getFirstChild());
    }

    // gets document variable list
    getDocVarGroup().generateDocVarProperties();

    // store the template code property
    RTFUserProp prop = getUserPropGroup().getUserPropByName("rtf-template-code");
    String templateCode = "n/a";
    if (prop != null)
    {
        templateCode = prop.getVal();
    }
    ContextPool.addContext(mXslDocument, 39, templateCode);

    // The template code is kept in the properties for EBS only.
    String xliffVersion = null;
    if (System.getProperty("xdo.xliff.source") != null)
    {
    xliffVersion = System.getProperty("xdo.xliff.source").toString();
    }
    
    // The template code is kept only when the system property xdo.xliff.source is "ebs"; otherwise
    // it is set to an empty string.
    if (xliffVersion != null && xliffVersion.equalsIgnoreCase("ebs"))
    {
    mProperties.setProperty("rtf-template-code", templateCode);
    }
    else {
        mProperties.setProperty("rtf-template-code", "");
    }
    
    Node rtfListDefs = RTFFixUp.finalizeRTFLists(this,mXslDocument, mFoTemplate); 
    if(rtfListDefs.getFirstChild() != null)
    {
        foroot.insertBefore(rtfListDefs, foroot.getFirstChild());
    }
    
    // set xslfo version based on the value in the property
    if (mProperties != null && mProperties.containsKey("rtf-xslfo-version"))
    { 
        mFoTemplate.getRootElement().setAttribute("version", (String)mProperties.get("rtf-xslfo-version"));
    }
    adjustAllMargins();
    mFoTemplate.parseConnectedHF();
    mTextParser.finalize();
    
    // Removes all background contexts of empty page master sections
    for (int i = 0; i < mBackgroundContexts.size(); i++)
    {
      Element bc = (Element) mBackgroundContexts.elementAt(i);
      if (bc.getFirstChild() == null)
      {
        Node parent = bc.getParentNode();
        if (parent.getParentNode() != null)
        {
          parent.getParentNode().removeChild(parent);
        }
      }
    }    
    RTFFixUp.finalizeIDs(mXslDocument);
    mFoTemplate.setFP(mCurrentSection.getTitlepg());
    RTFFixUp.finalizeFO(mFoTemplate);

    mTextParser.createBookmarkTree();
    
    RTFFixUp.finalizeDocumentProperties(this, mFoTemplate);
  
    mFoTemplate.createGlobalParameters();
    mFoTemplate.createGlobalPositionVariables();
    // Updates page-total format-number parameter when ended
    NodeList flownl = mXslDocument.getElementsByTagName("fo:flow");
    mBodyContext = (Element)flownl.item(flownl.getLength()-1);
    if(mBodyContext!=null){
      RTFFixUp.addPageTotal(mXslDocument,mBodyContext,3);
    }
  }

  //*************************************************************************************
  public float getLayoutStrlen(RTFText text)
  {
    try
    {
      Font f = mPdfGenerator.getFont(text.getFont(), text.getFormat(), text.getSize());
      // Font metrics are in points; multiplying by 20 converts the width to twips, the unit used
      // by the layout length.
      float width = f.getMetrics(text.getText()).mWidth * (float)20;
      return width;
    }
    catch (Exception e)
    {
      ContextPool.log(mXslDocument, "Text metrics exception: " + text.getFont() + "/" + text.getFormat() + "/" + text.getSize(), 5);
    }
    return 0f;
  }

  public Font getPDFFont(RTFText text)
  {
    try
    {
      return mPdfGenerator.getFont(text.getFont(), text.getFormat(), text.getSize());
    }
    catch (Exception e){}
    return null;
  }
  
  public void addLayoutLength(float length)
  {
    /* Leftmargin 108 twips + rightmargin 108 twips => 216 twips.
     */
    float pageWidth = mMargin.getBodyWidth() - 216;
    mLayoutLength += length;
    if(mLayoutLength > pageWidth)
    {
      // Wraps the running length onto a new line; e.g. with a body width of 10000 twips the usable
      // width is 9784, and a total of 10500 becomes 716.
      mLayoutLength = mLayoutLength % pageWidth;
    }
  }
  
  public float getLayoutLength()
  {
    return mLayoutLength;
  }

  public float getLabelLayoutLength()
  {
    return mLabelLayoutLength;
  }
  
  public void setLayoutLength(float length)
  {
    mLayoutLength = length;
  }
  
  public float getLineHeight(RTFText text)
  {
    try
    {
      Font f = mPdfGenerator.getFont(text.getFont(), text.getFormat(), text.getSize());
      return f.getMetrics(text.getText()).mHeight;
    }
    catch (Exception e){}    
    // Fallback when no font metrics are available: the line height is taken as 1.1375 times the
    // font size.
    return text.getSize()*1.1375F;
  }

  public RTFProperty getMarginProperty()
  {
    if(mFoTemplate.getTotalSection() > 1)
    {
      return mCurrentSection;
    }
    else
      return mMargin;
  }  
  
  private final void parseExtractAttributesFlag()
  {
    /**
     * 1.  A value sent from the API takes precedence.
     * 2.  Otherwise the flag is taken from the properties (enable, true, disable or false).
     */
    if(mToExtractAttributes > 0)
    {
      mFoTemplate.setExtractAttributes(mToExtractAttributes);
    }
    else if(mProperties != null)
    {
      String value =
        mProperties.getProperty("rtf-extract-attribute-sets");
      
      if(value != null)
      {
	value = value.toLowerCase();
        // The property is case-insensitive; other values leave the template default unchanged.
        if("disable".equals(value) || "false".equals(value))
        {
          mFoTemplate.setExtractAttributes(3);            
        }
        else if ("enable".equals(value) || "true".equals(value))
        {
          mFoTemplate.setExtractAttributes(1);
        }
      }
    }    
  }
    
  //*************************************************************************************

  public void handleText(FOContext foc, String text, boolean hidden, boolean cleanup, boolean inform)
  {    
    mTextParser.handleText(foc, text, hidden, cleanup, inform);
  }

  public XMLDocument getDocument()
  {
    return mXslDocument;
  }
  
  public XMLDocument getUpdatedDocument()
  {
    return mFoTemplate.getDocument();
  }

  public Element getStartContext()
  {
    return mStartContext;
  }

  public void setStartContext(Element ctx)
  {
    mStartContext = ctx;
  }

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
     if(mProperties != null)
    {
         // The XPath wrapping is on unless xslt1.0-compatibility is present and not "true"; with
         // no properties the template setting stays as it is.
         if (mProperties.get("xslt1.0-compatibility") != null) 
         {
             if (mProperties.get("xslt1.0-compatibility").toString().equalsIgnoreCase("true"))
             {
                 mFoTemplate.setWrapXpath(true); 
             }
             else 
             {
                 mFoTemplate.setWrapXpath(false);
             }
         }
         else
         {
             mFoTemplate.setWrapXpath(true);
         }
        
    }
    mFoTemplate.writeAbbreviatedFO(out);
  }
  
  public void writeFO(OutputStream os) throws IOException, XDOException
  {
    writeFO(os, "utf-8");
  }
  
  public void writeFO(OutputStream os, String enc) throws IOException, XDOException  
  {
    writeFO(new PrintWriter(new OutputStreamWriter(os, enc))); 
  }

  public void writeBPXML(PrintWriter out, boolean outbound) throws XDOException, IOException  
  {
      ContextPool.addContext(mFoTemplate.getDocument(), 15, mProperties);
      Vector orderedUnits = new Vector(5);
      
      // With no local trans-units, units, locale and template code come from the contexts of the
      // template document instead.
      if (mOrderedTransUnits.size() == 0)
      {
          if (ContextPool.getContext(mFoTemplate.mDocument, 43) != null)
          {
              orderedUnits = (Vector) ContextPool.getContext(mFoTemplate.mDocument, 43); 
          }
      
          // sets locale to the FO doc
          ContextPool.addContext(mFoTemplate.mDocument, 34, mLocale);
        
          String templateCode = (String) ContextCache.getContext(mXslDocument, 39);
          if (templateCode != null)
          {
                ContextPool.addContext(mFoTemplate.mDocument, 39, templateCode);
          }
          
          //Pass rtf data to xsl formatter which inserts it appropriate place of bpxml
          mFoTemplate.writeBPXML(out, orderedUnits, outbound,mRTFByteStream);
      }
      else
      {
          //pass rtf data to xsl formatter which inserts it appropriate place of bpxml
          mFoTemplate.writeBPXML(out, mOrderedTransUnits, outbound,mRTFByteStream);
      }
  }
  
  public void writeBPXML(OutputStream os, boolean outbound) throws XDOException, IOException
  {
    writeBPXML(os, "utf-8", outbound);
  }
  
  public void writeBPXML(OutputStream os, String enc, boolean outbound) throws XDOException, IOException  
  {
    if(mProperties != null)
    {
        if (mProperties.get("xslt1.0-compatibility") != null) 
        {
            if (mProperties.get("xslt1.0-compatibility").toString().equalsIgnoreCase("true"))
            {
                mFoTemplate.setWrapXpath(true); 
            }
            else 
            {
                mFoTemplate.setWrapXpath(false);
            }
        }
        else
        {
            mFoTemplate.setWrapXpath(true);
        }
        
    }
    writeBPXML(new PrintWriter(new OutputStreamWriter(os, enc)), outbound); 
  }

  public String[] getFieldNames()
  {
    return FOTemplate.generateFieldNames(mFoTemplate.getRootElement());
  }

  public String[] getXMLFormedFieldNames() throws XDOException
  {
    return FOTemplate.generateXMLBasedFieldNames(mFoTemplate.getRootElement());
  }

    public Vector getUserParametersInOriginalOrder()
    {
        return FOTemplate.generateUserDefinedParametersInOriginalOrder(mFoTemplate.getRootElement());
    }

  public Hashtable getUserParameters()
  {
    return FOTemplate.generateUserDefinedParameters(mFoTemplate.getRootElement());
  }

  public Hashtable getUserParameterType()
  {
    return FOTemplate.generateUserDefinedParameterType(mFoTemplate.getRootElement());
  } 

  public String [] getUserParameterLOVByName(String paramName)
  {
    return FOTemplate.generateUserDefinedParameterLOVByName(paramName, mFoTemplate.getRootElement());
  }
  
  public Hashtable getUserParameterLOV()
  {
    return FOTemplate.generateUserDefinedParameterLOV(mFoTemplate.getRootElement());
  }
    
  public Hashtable getTransUnits()
  {
    return mTransUnits;
  }
    
  public Vector getOrderedTransUnits(){
    return mOrderedTransUnits;
  }
    
  /**
   * Arguments: [-config file] template.rtf [output.xsl [output.xml]]; writes the XSL-FO
   * stylesheet and the XLIFF of the template (output.xsl and output.xml by default).
   */
  public static void main(String [] args) throws XDOException, IOException 
  {     
    RTF2XSLParser parser = new RTF2XSLParser();
    int offset = 0;
    if ("-config".equals(args[0]))
    {
      parser.setProperties(new PropertyManager(args[1]).getRuntimeProperties());
      offset += 2;
    }
    parser.setExtractXLIFF(true);
    parser.generateXSL(new FileInputStream(args[offset]));
    parser.writeFO(new FileOutputStream(args.length > offset + 1 ? args[offset + 1] : "output.xsl"), "utf-8");
    parser.writeBPXML(new FileOutputStream(args.length > offset + 2 ? args[offset + 2] : "output.xml"), "utf-8", true);
  }
}
