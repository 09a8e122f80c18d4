/*
 * Turns an XML report design into XSL or XSL-FO stylesheets and applies them to XML data,
 * producing table, crosstab, chart, image, selector and list-of-values results. The context
 * constructor builds a set of node factories that all point back to one XDOModelStateManager
 * (mMgr). That manager holds the field type map, the parsed design and the generated stylesheet.
 * prepareDomTree parses a design into mDocument and registers it with the manager, so it must run
 * before generateXslFo, transformChart or any table or crosstab step that reads mDocument. Most
 * transform paths build a per-call modeler and presenter, generate a stylesheet and pass it to
 * XDOXsltHelper.transform. Filter arrays are split into positional and path/value filters held in
 * instance fields, and later calls read whatever the latest split left there.
 */
package oracle.xdo.template.online.engine.impl;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import oracle.xdo.template.online.common.XDOEngineException;
import oracle.xdo.template.online.common.XDOLoggerManager;
import oracle.xdo.template.online.common.XDOModelException;
import oracle.xdo.template.online.engine.api.XDOReportEngine;
import oracle.xdo.template.online.engine.api.XDOReportTask;
import oracle.xdo.template.online.model.api.LOVContext;
import oracle.xdo.template.online.model.api.TagDef;
import oracle.xdo.template.online.model.api.XDOReportContext;
import oracle.xdo.template.online.model.chart.ChartNodeFactory;
import oracle.xdo.template.online.model.cube.ModelingService;
import oracle.xdo.template.online.model.cube.XslCrosstabDataPresenter;
import oracle.xdo.template.online.model.cube.XslCrosstabHtmlPresenter;
import oracle.xdo.template.online.model.cube.XslCrosstabModeler;
import oracle.xdo.template.online.model.cube.XslCrosstabPresenter;
import oracle.xdo.template.online.model.cube.XslDataCubePresenter;
import oracle.xdo.template.online.model.cube.XslHypercubeModeler;
import oracle.xdo.template.online.model.cube.XslTableModeler;
import oracle.xdo.template.online.model.dom.XDONodeFactory;
import oracle.xdo.template.online.model.fo.FoNodeFactory;
import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.shared.XDOElement;
import oracle.xdo.template.online.model.shared.XDOSharedNodeFactory;
import oracle.xdo.template.online.model.util.BaseNodeHelper;
import oracle.xdo.template.online.model.util.CrosstabHelper;
import oracle.xdo.template.online.model.util.FONSResolver;
import oracle.xdo.template.online.model.util.IDomNodeFactory;
import oracle.xdo.template.online.model.util.IResultNodeFactory;
import oracle.xdo.template.online.model.util.XDOAbstractContext;
import oracle.xdo.template.online.model.util.XDODataUtility;
import oracle.xdo.template.online.model.util.XDOFilterHelper;
import oracle.xdo.template.online.model.util.XDOFormulaHelper;
import oracle.xdo.template.online.model.util.XDOModelStateManager;
import oracle.xdo.template.online.model.util.XDOUtil;
import oracle.xdo.template.online.model.util.XDOXsltHelper;
import oracle.xdo.template.online.model.util.XslModelContext;
import oracle.xdo.template.online.model.util.XslTemplateFactory;
import oracle.xdo.template.online.model.xsl.XslForEachGroup;
import oracle.xdo.template.online.model.xsl.XslNodeFactory;
import oracle.xdo11g.parser.v2.DOMParser;
import oracle.xdo11g.parser.v2.DTD;
import oracle.xdo11g.parser.v2.XMLDocument;
import oracle.xdo11g.parser.v2.XMLDocumentFragment;
import oracle.xdo11g.parser.v2.XMLElement;
import oracle.xdo11g.parser.v2.XMLParseException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Report engine whose state lives in instance fields: the last parsed design, the last generated
 * stylesheet, the split filters and the time zone. Each call overwrites these fields, so a result
 * depends on the call order on one instance. The two factory sets are separate: each has its own
 * state manager and its own documents.
 */
public class XDOReportEngineImpl
  implements XDOReportEngine {
  protected static final String XSL_VERSION = "2.0";
  protected static final String XSL_NAMESPACE =
      "http://www.w3.org/1999/XSL/Transform";
  //For html generation
  String NS_XML = "xmlns";
  /**
   * Value for the xmlns attribute named by NS_XML. It is set on the html root of the image and
   * HTML crosstab results so they serialize as XHTML.
   */
  String NS_VAL_XHTML = "http://www.w3.org/1999/xhtml";
  /**
   * Root tag text for the doctype that transformImageData and renderHtmlCrosstabDocument insert
   * before the html root element.
   */
  String DTD_ROOT_TAG =
      "html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"";
    /**
     * Shared logger for every instance. It records crosstab and image counts and ids at info
     * level, and parse failures at severe level.
     */
    protected static Logger sLog =
    XDOLoggerManager.getLogger("oracle.xdo.template.online.engine.impl"); 
  //  Internal state fields.
  XDOReportContext mCtx;
  /**
   * Paths whose filter value was null, as split by processPositionalFilters. It is null when there
   * are none. The table and crosstab-to-XML paths read it, and it stays set until the next split.
   */
  List<String> mPositionalFilters = null;
  /**
   * Paths of the filters that have a non-null value. This array runs parallel to mFilterValue,
   * index for index, and is null when no such filter exists.
   */
  String[] mFilterPath = null;
  String[] mFilterValue = null;

  /**
   * Manager for the first factory set. The parsing and generation methods read and write its field
   * type map, its DOM and XSL-FO document nodes, its debug flag and its template registrations.
   */
  XDOModelStateManager mMgr;
  //  Internal state fields for XSLFO generation.
  XDODocument mXslfoDoc = null;
  /**
   * Second document bound to mMgr. Only mXslfoDoc is registered as the manager's XSL-FO document
   * node.
   */
  XDODocument mXslDoc = null;
  IDomNodeFactory mDomFac;
  IResultNodeFactory mXslFac;
  IResultNodeFactory mFoFac;
  IResultNodeFactory mChartFac;
  IResultNodeFactory mSharedFac;

  /**
   * Manager for the second factory set. It is built over its own factories and documents, so its
   * state stays apart from mMgr.
   */
  XDOModelStateManager mMgr0;
  XDODocument mXslfoDoc0 = null;
  XDODocument mXslDoc0 = null;
  IDomNodeFactory mDomFac0;
  IResultNodeFactory mXslFac0;
  IResultNodeFactory mFoFac0;
  IResultNodeFactory mChartFac0;
  IResultNodeFactory mSharedFac0;

  /**
   * Design DOM from the most recent prepareDomTree call. The stylesheet generators and XSLT runs
   * read it, and XSLT receives it as the design document next to the data.
   */
  XMLDocument mDocument = null;
  /**
   * Stylesheet DOM taken from mMgr after generation. It is returned by the design-to-XSL-FO
   * conversion methods and by transformChart.
   */
  XMLDocument mXslDom = null;
  
  /**
   * Time zone set through setTimeZoneID. When it is non-null, applyDefaultValues writes it into
   * the _XDOTIMEZONE param of the table and list-of-values stylesheets.
   */
  String mTimeZoneID = null;

    /**
     * Builds no factories or managers. Any method that reads mMgr or mDomFac needs an instance
     * created through the context constructor.
     */
    public XDOReportEngineImpl() {
    }
    
    /**
     * The cast needs mDomFac to be an XDONodeFactory, which the context constructor provides. The
     * result is whatever document node that factory currently holds.
     */
    public Document getSourceXmlDocumentNode() {
        return ((XDONodeFactory)mDomFac).getDocumentNode();
    }

    //  Get the handle to current result document node which could be partially constructed.
    @Override
    public XMLDocument getXslfoDocumentNode() {
        // The result comes from the XSL factory, so during a visit it may hold a stylesheet that
        // is only partly built.
        XslNodeFactory fac = (XslNodeFactory)mXslFac;
        
        return fac.getDocumentNode();
    }

    //  Constructor to create factory instances for DOM and XSLFO
    public XDOReportEngineImpl( XDOReportContext ctx ) throws XDOEngineException {

        // Fails fast on a null context, because every later step reads parameters from it or
        // passes it to the managers.
        if( ctx == null ){
            throw new XDOEngineException( "Report Context is null!" );
        }

        mCtx = ctx;
        // Sets the indentation to "1" only when the context has no value; a value the caller
        // already set is kept.
        String indentStr = mCtx.getParameter( XDOReportContext.INDENTATION );
        if( indentStr == null ){
            mCtx.putParameter( XDOReportContext.INDENTATION, "1" );
        }
        String defaultName = "DefaultModel";
    //                           - Xls-Fo
    //  DOM                      |- Shared
    //                           |- Fo
    //                           `- Chart
        mDomFac = new XDONodeFactory(mCtx.getReportSourceType());
        // The four result factories and the DOM factory form one set. The source type is passed
        // only to the DOM factory, which shapes how parsed design nodes are built.
        mXslFac = new XslNodeFactory();
        mFoFac = new FoNodeFactory();
        mChartFac = new ChartNodeFactory();
        mSharedFac = new XDOSharedNodeFactory();

        // The context is cast to XDOAbstractContext, so a context of any other type fails here
        // with a ClassCastException. The manager receives all five factories and the context.
        mMgr =
            new XDOModelStateManager( defaultName, (XDOAbstractContext)ctx, mDomFac, mXslFac, mFoFac,
                                      mChartFac, mSharedFac );

        // mXslfoDoc is registered as the manager's XSL-FO document node. generateXSL also appends
        // its crosstab stylesheet straight into this same document.
        mXslfoDoc = new XDODocument( mMgr );
        mXslDoc = new XDODocument(mMgr);
        mMgr.setXslfoDocumentNode( mXslfoDoc );
        // Each factory gets a reference back to the shared manager. This must happen before
        // parsing, because the nodes the parser makes through mDomFac reach shared state through
        // it.
        mDomFac.setModelStateManager( mMgr );
        mXslFac.setModelStateManager( mMgr );
        mFoFac.setModelStateManager( mMgr );
        mChartFac.setModelStateManager( mMgr );
        mSharedFac.setModelStateManager( mMgr );
        
        //  Second set of factories and state manager.
          mDomFac0 = new XDONodeFactory(mCtx.getReportSourceType());
          // Second, independent set of factories built the same way as the first, with its own
          // manager below.
          mXslFac0 = new XslNodeFactory();
          mFoFac0 = new FoNodeFactory();
          mChartFac0 = new ChartNodeFactory();
          mSharedFac0 = new XDOSharedNodeFactory();
          // The same context and default model name are given to the second manager, so both
          // managers start from identical settings.
          mMgr0 =
              new XDOModelStateManager( defaultName, (XDOAbstractContext)ctx, mDomFac0, mXslFac0, mFoFac0,
                                      mChartFac0, mSharedFac0 );
          mXslfoDoc0 = new XDODocument( mMgr0 );
          mMgr0.setXslfoDocumentNode( mXslfoDoc0 );
          
          mXslfoDoc0 = new XDODocument( mMgr0 );
          mXslDoc0 = new XDODocument( mMgr0 );
          mMgr0.setXslfoDocumentNode( mXslfoDoc0 );
          // Wires each factory of the second set to mMgr0, mirroring the first set.
          mDomFac0.setModelStateManager( mMgr0 );
          mXslFac0.setModelStateManager( mMgr0 );
          mFoFac0.setModelStateManager( mMgr0 );
          mChartFac0.setModelStateManager( mMgr0 );
          mSharedFac0.setModelStateManager(mMgr0 );
    }

    //  Parse the source file, visit the DOM and check the resulting XSL document.
  @Override
  public boolean xml2XslTransform() throws XDOEngineException {
        // The three phases run in order: parse the INPUT_SOURCE_FILE, visit the DOM, then check
        // the output. Each failure is rethrown with a message naming its phase, so the method
        // returns true or throws.
        boolean bSuccess = false;
        try{
            // Parses the file whose path is stored in the context, replacing any earlier design in
            // mDocument.
            mDocument = (XDODocument)( prepareDomTree() );
        } catch( Exception e ){
            String err = "Prepare Dom Tree failed! ";
            throw new XDOEngineException( err, e );
        }
        try{
            generateXslFo();
        } catch( Exception e ){
            String err = "Visiting Dom Tree failed! ";
            throw new XDOEngineException( err, e );
        }
      try{
            // emitXslfo writes nothing. It only checks that OUTPUT_XSL_FILE is set and that the
            // manager holds a stylesheet, and it refreshes mXslDom.
            emitXslfo();
            bSuccess = true;
        } catch( Exception e ){
            String err = "Writing out XSL-FO Tree failed! ";
            throw new XDOEngineException( err, e );
        }
        return bSuccess;
    }
  
    /**
     * Generates from whatever design mDocument already holds, so a design must have been parsed
     * first or generateXslFo throws. The result is the stylesheet that the manager holds after the
     * visit.
     */
    protected XMLDocument convertXmlDesignToXslfo( XMLDocument layoutDesign ) throws XDOEngineException {
        try{
            generateXslFo();
        } catch( Exception e ){
            String err = "Visiting Dom Tree failed! ";
            throw new XDOEngineException( err, e );
        }
        return mXslDom;
    }

  /**
   * Unpacks the zipped design into the context's resources and returns the layout.xml stream, or
   * null when it is absent or lookup fails. A parse failure of the archive is thrown, so the
   * context's earlier resources are not taken for this design.
   */
  private InputStream unzipXPTInputStream(InputStream xptZipInputStream) throws XDOEngineException {
    // The archive entries are loaded into this engine's current context. They become resources
    // that can be looked up by name.
    XDOReportContext ctx = getContext(); 
    try {
      // A model exception here stops the conversion. Otherwise resources left from an earlier
      // archive could be read as if they belonged to this design.
      XDOUtil.processInputStream(xptZipInputStream,ctx);
    } catch (XDOModelException e1) {
      sLog.severe("Parse model failed!");
      throw new XDOEngineException("Parse model failed!", e1);
    }
    InputStream is = null;
    InputStream typeDefs = null;
    try {
      is = ctx.getResource( "layout.xml" );
      // When the archive carries a businessView.xml, its extracted types replace the manager's
      // field type map. This happens before the layout is parsed, so generation sees these types.
      typeDefs = ctx.getResource( "businessView.xml" );
      if(typeDefs != null) {
        Map<String, String> dataTypes = XDOUtil.extractDataTypes (typeDefs);
        mMgr.setFieldTypeMap(dataTypes);
      }
    } catch (Exception e) {
      // Any lookup or type-extraction failure is logged and the layout stream is closed. The
      // method then returns null instead of throwing.
      sLog.severe("getResource for layout.xml failed!");
      if(is != null){
        try{
          is.close();
          sLog.warning("InputStream closed!");
        }catch (IOException ioe){
        }
      }
    }
    return is;
  }

  /**
   * The archive is unpacked into the context, then its layout.xml is converted. The result is the
   * stylesheet in mXslDom.
   */
  @Override
  public XMLDocument convertXmlDesignToXslfo(InputStream xptZipInputStream) throws
      XDOEngineException {
      
    // A null stream from the unzip step reaches prepareDomTree and fails there; that failure is
    // thrown.
    InputStream xptInputStream = unzipXPTInputStream(xptZipInputStream);
    
    // The conversion also stores its result in mXslDom, so the method returns that field.
    convertXmlDesignToXslfoFromUnzippedInput(xptInputStream);
    return mXslDom;
  }
  
  /**
   * A non-empty map replaces the manager's field type map. A null or empty map keeps the earlier
   * one, such as types taken from businessView.xml.
   */
  protected XMLDocument convertXmlDesignToXslfoFromUnzippedInput(InputStream xptDesignInput, 
                                                                 Map<String, String> dataTypes) throws
      XDOEngineException {
    if((dataTypes != null) && (dataTypes.size() > 0)){
      mMgr.setFieldTypeMap(dataTypes);
    }
    return convertXmlDesignToXslfoFromUnzippedInput(xptDesignInput);
  }

  /**
   * Parsing and generation both run inside one try, so a failure in either is logged and rethrown
   * as an XDOEngineException. The stream is closed in every case.
   */
  public XMLDocument convertXmlDesignToXslfoFromUnzippedInput(InputStream xptDesignInput) throws
      XDOEngineException {
    // Errors are logged and thrown as XDOEngineException; the input stream is always closed here.
    try{
      // Parsing replaces mDocument and registers it with the manager before the visitor walks it.
      mDocument = prepareDomTree(xptDesignInput);
      generateXslFo();
    } catch (Exception e){
      e.printStackTrace();
      sLog.severe("generateXslF0() fialed! \n"+e.getMessage());
      throw new XDOEngineException("generateXslFo() failed!", e);
    } finally{
      // Closes the caller's stream even after a failure. Errors from close are ignored so they
      // cannot hide the original exception.
      if (xptDesignInput != null) {
        try {
          xptDesignInput.close();
        }
        catch (IOException ioex) {
        }
      }
    }
    return mXslDom;
  }

  /**
   * Builds the chart stylesheet from the design, then applies it to the data set with the given
   * locale. The filter arguments take no part in this path.
   */
  @Override
  public XMLDocument transformChart(InputStream xmlDesign,
                                    XMLDocument dataSet,
                                    Map<String, String> fieldTypeMap,
                                    Locale loc,
                                    String[] filterPath, String[] filterValue) throws XDOEngineException {
    // Adds the caller's types into the map that the manager returns. A key in fieldTypeMap
    // replaces the same key there.
    Map<String, String> fldMap = mMgr.getFieldTypeMap();
    if(fldMap == null){
      fldMap = new HashMap<String, String>();
    }
    if(fieldTypeMap != null){
      fldMap.putAll(fieldTypeMap);
    }
    XMLDocument xslDoc = transformChart(xmlDesign);

    // In debug mode the generated chart stylesheet is printed to a fixed file. Any write error is
    // printed and ignored, so debugging cannot stop the transform.
    if(isDebugMode()) {
      String graphFile = "C:/user/My Documents/graph_output.xsl";
      FileOutputStream graphFileStream = null;
      try {
        graphFileStream = new FileOutputStream(graphFile);
        xslDoc.print(graphFileStream);
      } catch (Exception e) {
        e.printStackTrace();      
      } finally {
        if(graphFileStream != null) {
          try{             
            graphFileStream.close();  
          } catch (IOException e) {           
            e.printStackTrace();  
          }          
        }            
      }
    }
    // The transform receives the stylesheet, the data, the parsed design and the locale.
    return XDOXsltHelper.transform(xslDoc, dataSet, mDocument, loc);
  }
  
  /**
   * Returns a new map with the same keys. Each value is replaced by what XDOUtil.getMappedDataType
   * returns for it, and the input map is left unchanged. The types argument must be non-null
   * because its entries are iterated.
   */
  private Map<String, String> dataTypeConversion(Map<String, String> types){
    Map<String, String> fldMap = new HashMap<String, String>();
    for(Map.Entry<String, String> ent : types.entrySet()){
      String k = ent.getKey();
      String v = ent.getValue();
      v = XDOUtil.getMappedDataType(v);
      fldMap.put(k,v);
    }
    
    return fldMap;
  }
    
  /**
   * Parses the chart design and converts the field types. It then visits the chart into the
   * manager's stylesheet and adds the helper templates. Any failure is rethrown under one message.
   */
  @Override
  public XMLDocument transformChart(InputStream xmlDesign) throws XDOEngineException {
    try {
      mDocument = prepareDomTree( xmlDesign );
      
      // Convert k/v pairs in the field type map to XSL-FO datatypes
      // before buiding XSL-FO template or performing transformation.
      Map<String, String> fldMap = mMgr.getFieldTypeMap();
      // The manager's map must be non-null here, because dataTypeConversion iterates it. The
      // converted copy is then stored back on the manager.
      Map<String, String> convertedMap = dataTypeConversion(fldMap);
      mMgr.setFieldTypeMap(convertedMap);
      fldMap = mMgr.getFieldTypeMap();
      // visitChart writes the chart stylesheet into the manager's XSL-FO document, which is read
      // back on the next line.
      XDONodeVisitor vs = new XDONodeVisitor(mMgr);      
      vs.visitChart(mDocument);      
      mXslDom = mMgr.getXslfoDocumentNode();
      XslTemplateFactory tmplF = new XslTemplateFactory(mXslDom);
      Element elem = XDOFormulaHelper.createEvalExpressionTemplate(tmplF);
      // The document's first child is taken as the stylesheet root. The expression-evaluation
      // template is appended on every call on this path.
      Element root = (Element)mXslDom.getFirstChild();      
      root.appendChild(elem);
      // The top-elements template is appended only when registerTemplate returns false and the
      // manager builds a non-null template.
      if(!mMgr.registerTemplate("generateTopElements")){
        Element topElementTemplate = mMgr.makeGenerateTopElementsTemplate(tmplF);
        if(topElementTemplate != null){
          root.appendChild(topElementTemplate);
        }        
      }
    } catch( Exception e ){
      String err = "Prepare Dom Tree failed! ";
      throw new XDOEngineException( err, e );
    }  
    return mXslDom;
  }
  
    //  Generate XSL-FO tree structure in factory.
    public void generateXslFo() throws XDOEngineException {
        // Walks mDocument with a visitor bound to mMgr. The visitor fills the manager's XSL-FO
        // document, which becomes mXslDom.
        XDONodeVisitor vs = new XDONodeVisitor(mMgr);
        if( mDocument == null ){
            throw new XDOEngineException( "XML DOM is not available!" );
        }
        vs.visit((Document)mDocument);
        mXslDom = mMgr.getXslfoDocumentNode();
        // When registerTemplate returns true, the expression-evaluation template is appended under
        // the stylesheet's first child element.
        if(mMgr.registerTemplate("evalExpr")){
          Element st = XDOXsltHelper.getFirstChildElement(mXslDom);
          XslTemplateFactory fac = new XslTemplateFactory(mXslDom);
          Element formulaTemplate = XDOFormulaHelper.createEvalExpressionTemplate(fac);
          st.appendChild(formulaTemplate);
        }
    }

    //  Check that an XSL output path is set and the XSL DOM is available.
    private void emitXslfo() throws XDOEngineException {
        // Reads the output path from the manager's context. After setContext this may differ from
        // mCtx, because the manager keeps the context it was built with.
        XDOReportContext ctx = mMgr.getContext();
        String outFile = ctx.getParameter( XDOReportContext.OUTPUT_XSL_FILE );

        if( outFile == null ){
            throw new XDOEngineException( "No XSL output file path specified!" );
        }
          //This should never happen, but just in case
          mXslDom = mMgr.getXslfoDocumentNode();
          // Refreshes mXslDom from the manager and fails when no stylesheet has been generated.
          if (mXslDom == null) {
            throw new XDOEngineException("XSL DOM is not available!");
          }
    }

    
      /**
       * Stores both paths in the context before parsing. Only the source path is read by the
       * parse; the output path is only stored.
       */
      @Override
      public XMLDocument prepareDomTree( String srcFilePath, String outputPath )
          throws XDOEngineException {
          
          try{
              mCtx.putParameter( XDOReportContext.INPUT_SOURCE_FILE, srcFilePath );
              mCtx.putParameter( XDOReportContext.OUTPUT_DOM_FILE, outputPath );
          } catch( Exception e ){
              String err = "Put file path parameters failed for " + srcFilePath + " and " + outputPath;
              throw new XDOEngineException( err, e );
          }
          return prepareDomTree();
      }

    //  Load input xml into DOM tree in factory.
  @Override
  public XMLDocument prepareDomTree() throws XDOEngineException {
        // Reads the source path from the context, parses it through the DOM factory, and stores
        // and registers the result.
        InputStream inStream = null;
        String srcFile = null;

        try{
            srcFile = mCtx.getParameter( XDOReportContext.INPUT_SOURCE_FILE );
            // A missing INPUT_SOURCE_FILE makes the FileInputStream constructor throw. The error
            // is wrapped with the path in the message.
            inStream = new FileInputStream( srcFile );
        } catch( Exception e ){
            String errStr = "Constructing FileInputStream failed for " + srcFile;
            if( inStream != null ){
                try{
                    inStream.close();
                } catch( IOException e1 ){
                    e1.printStackTrace();
                }
            }
            throw new XDOEngineException( errStr, e );
        }

        DOMParser parser = new DOMParser();
        // Entity references stay unexpanded in the parsed tree.
        parser.setAttribute("oracle.xdo11g.parser.XMLParser.ExpandEntityRef", Boolean.FALSE);   
        try {
          // Routing parsing through the DOM factory makes the parser build the model's own node
          // classes, which the visitor and the manager expect.
          parser.setNodeFactory(  (XDONodeFactory)mDomFac );
          parser.parse(inStream);
            mDocument = parser.getDocument();
            // Registering the document lets the factories and the visitor find the design through
            // the manager.
            mMgr.setDomDocumentNode( mDocument );
     } catch (Exception e) {
            String errStr = "DOM Parser failed for " + srcFile;
            throw new XDOEngineException( errStr, e );
        } finally{
            // The file stream is closed whether or not parsing succeeded.
            if( inStream != null ){
                try{
                    inStream.close();
                } catch( IOException e1 ){
                    e1.printStackTrace();
                }
            }
        }
        
        return mDocument;
    }
    
    /**
     * Unlike the file version, this does not close the stream, so the caller must close it. After
     * parsing, quotes around font-family values are removed, which the file version does not do.
     */
    public XMLDocument prepareDomTree( InputStream xmlInput )
        throws XDOEngineException {
        DOMParser parser = new DOMParser();
        parser.setAttribute("oracle.xdo11g.parser.XMLParser.ExpandEntityRef", Boolean.FALSE);   

        try {
        parser.setNodeFactory(  (XDONodeFactory)mDomFac );
        parser.parse(xmlInput);
            mDocument = parser.getDocument();
            // The parsed design replaces mDocument and is registered with mMgr, so any later call
            // that reads either one sees this design.
            mMgr.setDomDocumentNode( mDocument );
     } catch (Exception e) {
            String errStr = "DOM Parser failed for " + xmlInput.toString();
            throw new XDOEngineException( errStr, e );
        } 
        XDODataUtility.removeQuoteForFontFamilyValueIfAny(mDocument);
        return mDocument;
    }
    
    /**
     * Static parser with no model node factory and no manager registration. A parse or IO failure
     * prints its stack trace and yields null instead of an exception.
     */
    public static XMLDocument loadDocument(InputStream xmlInput) {
        DOMParser parser = new DOMParser();        
        parser.setAttribute("oracle.xdo11g.parser.XMLParser.ExpandEntityRef", Boolean.FALSE);
             
        XMLDocument doc = null;
        try {
          parser.parse(xmlInput);
          doc = parser.getDocument();
        }
        catch (XMLParseException e) {
            e.printStackTrace();
        }
        catch (SAXException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return doc;
    }

    //  Update report context of current job handle.
    @Override
    public void setContext(XDOReportContext ctx) {
        // Replaces only the engine's own context. The managers keep the context given at
        // construction, so methods that read mMgr.getContext() still see the old one.
        mCtx = ctx;
    }

    //  Return report context of current job handle.
    @Override
    public XDOReportContext getContext() {
        return mCtx;
    }


    /* IMPLEMENTING XDOREPORTENGINE */
    @Override
    public XDOReportTask createTask(  ) {
        // Returns no task; only the overload that takes a context builds one.
        return null;
    }

    @Override
    public XDOReportTask createTask( XDOReportContext ctx ) {
        // The task wraps this engine, so it shares this engine's state fields and its context.
        mCtx = ctx;
        return new XDOTemplateTask(this);
    }


    /* END OF IMPLEMENTING XDOREPORTENGINE */

    public List getAllReportTasks() {
        return null;
    }


    /**
        This method returns the top node of the generated XSLFO document.
    */
    @Override
    public XMLDocument getXsldocument(){
        // Reads through the manager, so it returns whatever stylesheet the latest generation left
        // there.
        return mMgr.getXslfoDocumentNode();
    }

    /**
     * Same crosstab stylesheet as the five-argument overload, with no filter map.
     */
    @Override
    public XMLDocument generateXSL( String[] colFields, String[] rowFields, String dataField,
                               String functionName ) throws XDOEngineException {
        return generateXSL( colFields, rowFields, dataField, functionName, null );
    }
    
    /**
     * Builds a crosstab stylesheet directly in mXslfoDoc. It adds a stylesheet root with a "/"
     * template holding a crosstab element, then column header groups, row header groups and a data
     * section. The shape of the data section depends on how many row and column fields there are.
     * The returned document is mXslfoDoc itself.
     */
    @Override
    public XMLDocument generateXSL( String[] colFields, String[] rowFields, String dataField,
                                    String functionName, Map filterMap )
        throws XDOEngineException {
        
        if( colFields == null || rowFields == null ){

            // When both arrays are null the message names colFields, because that test comes
            // first.
            String nullStr = colFields == null ? "colFields" : "rowFields";
            throw new XDOEngineException( "One of the inputs is null: " + nullStr );
        }
        
        //collect all the field parameters and find out the common parent path
        //to be used as the common path in the model service
        List pathList = new ArrayList();
        // Paths are listed rows first, then columns, then the data field. For rows
        // ["/D/R/REGION"], columns ["/D/R/YEAR"] and data "/D/R/AMT" the list is those three paths
        // in that order.
        for( int i = 0; i < rowFields.length; i++ ){
            pathList.add( rowFields[i] );
        }
        
        for( int i = 0; i < colFields.length; i++ ){
            pathList.add( colFields[i] );
        }
        
        if( dataField != null && dataField.length() > 0 ){
            pathList.add( dataField );
        }
        
        // The longest path shared by every field becomes the common path that the crosstab helper
        // uses.
        String commonParentPath = XDOUtil.extractMaxCommonPath( pathList );
            
        XslNodeFactory xslFac = (XslNodeFactory)mXslFac;
        
        CrosstabHelper crossHelper = new CrosstabHelper( xslFac );
        
        // The helper learns the depths, the common path and the filter map before any repeater is
        // added, because the repeaters it builds depend on them.
        crossHelper.setRowLevelCnt( rowFields.length );
        crossHelper.setColLevelCnt( colFields.length );
        crossHelper.setCommonPath( commonParentPath, filterMap );
        mXslfoDoc.setEncoding( "utf-8" );

        // The root is an XSL 2.0 stylesheet. FONSResolver supplies its namespaces, and the xs
        // prefix is declared explicitly.
        XDOElement xslfoTop = xslFac.createElement( "stylesheet" );
        xslfoTop.setAttribute( "version", "2.0" );
        FONSResolver.setNamespaces(xslfoTop);
        xslfoTop.setAttribute( "xmlns:xs", "http://www.w3.org/2001/Schema" );
        mXslfoDoc.appendChild( xslfoTop );    

        XDOElement output = xslFac.createElement( "output" );
        output.setAttribute( "method", "xml" );
        output.setAttribute( "indent", "yes" );
      
        // The single "/" template holds the whole crosstab, and the output method is indented XML.
        XDOElement template = xslFac.createElement( "template" );
        template.setAttribute( "match", "/" );

        xslfoTop.appendChild( output );    
        xslfoTop.appendChild( template );    

        // crosstab and its parts are plain elements, not XSL instructions. Its attributes record
        // the column and row depths and a row data layout.
        Element crosstab = mXslfoDoc.createElement( "crosstab" );

        crosstab.setAttribute( "col-depth", String.valueOf( colFields.length ) );
        crosstab.setAttribute( "row-depth", String.valueOf( rowFields.length ) );
        crosstab.setAttribute( "data-layout", "row" );

        template.appendChild( crosstab );

        // One colfield per column path, in input order. The rowfields and datafields lists below
        // follow the same pattern.
        Element colfields = mXslfoDoc.createElement( "colfields" );
        crosstab.appendChild( colfields );
      
        for( int i = 0; i < colFields.length; i++ ){

            Element colfield = mXslfoDoc.createElement( "colfield" );
            colfield.setAttribute( "path", colFields[i] );

            colfields.appendChild( colfield );
        }

        Element rowfields = mXslfoDoc.createElement( "rowfields" );
        crosstab.appendChild( rowfields );
      
        for( int i = 0; i < rowFields.length; i++ ){

            Element rowfield = mXslfoDoc.createElement( "rowfield" );
            rowfield.setAttribute( "path", rowFields[i] );

            rowfields.appendChild( rowfield );
        }

        // datafields is appended even when there is no data field, so the crosstab always has this
        // element, possibly empty.
        Element datafields = mXslfoDoc.createElement( "datafields" );
        crosstab.appendChild( datafields );

        if( dataField != null && dataField.length() > 0 ){
            Element datafield = mXslfoDoc.createElement( "datafield" );
            datafield.setAttribute( "path", dataField );
            datafield.setAttribute( "func", functionName );
            datafields.appendChild( datafield );
            
            if(colFields.length == 0 && rowFields.length == 0){
                //Without row and column fields a single rowheader holds the aggregated data

                Element rowHeader = mXslfoDoc.createElement( "rowheader" );
                // With no rows or columns, one rowheader holds a data cell that aggregates over
                // every record.
                crosstab.appendChild( rowHeader );
                
                Element data = mXslfoDoc.createElement( "data" );
                rowHeader.appendChild(data);
                
                if( dataField != null && dataField.length() > 0 ){

                    // The aggregate path is the parent path, then the helper's predicate when
                    // there is one, then "/" and the field name. With parent P, field F and
                    // predicate [p], the path is P[p]/F; without a predicate it is P/F.
                    String parentPath = BaseNodeHelper.parentPath( dataField );
                    String fld = BaseNodeHelper.getPathEnd( dataField );
                    String fldMap = crossHelper.getPredicate();
                    String resultPath = parentPath;
                    if (fldMap != null) {
                      resultPath += crossHelper.getPredicate() + "/" + fld;
                    }
                    else {
                      resultPath += "/" + fld;
                    }
                    // getFunction wraps the path in the named aggregate function, and the result
                    // becomes the select of a value-of.
                    String sel = crossHelper.getFunction( functionName,
                                                          resultPath,
                                                          false );
                    XDOElement val = xslFac.createElement("value-of");    
                    val.setAttribute("select", sel);
                    data.appendChild(val);
                }                    
            }
        }
      
        // Column groups nest: each new for-each-group goes under the previous colheader, so level
        // i sits inside level i-1.
        Element parentNode = crosstab;
        int colEndInd = colFields.length - 1;
        
        for( int i = 0; i < colFields.length; i++ ){

            XDOElement group = xslFac.createElement("for-each-group");
            String field = BaseNodeHelper.getPathEnd( colFields[i] );

            crossHelper.addColRepeater( group, colFields[i], false );

            Element colHeader = mXslfoDoc.createElement( "colheader" );

            // Only a single-level column gets an explicit sort on its field inside the group.
            if( colFields.length == 1 ){

                group.appendChild( xslFac.createElementWithSelect( "sort", field ) );
            }

            // The braces make the title an attribute value template. For field YEAR the title is
            // "{YEAR}", evaluated per group.
            colHeader.setAttribute( "title", "{" + field + "}" );

            parentNode.appendChild( group );
            group.appendChild( colHeader);
            parentNode = colHeader;
        }
      
        // Row groups start again from crosstab, so they are siblings of the column groups rather
        // than children.
        parentNode = crosstab;
        // This is colFields.length - 1, so needVar below is true whenever there is at least one
        // column field.
        int index = colFields.length - 1;
        
        //CREATE A SINGLE INSTANCE OF ROWHEADER:
        //ROWHEADER -> TITLE --> PARENT CALL
        //             *DATA --> CHILD CALL
        for( int i = 0; i <  rowFields.length; i++ ){
            
            XDOElement group = xslFac.createElement("for-each-group");
            String field = BaseNodeHelper.getPathEnd(rowFields[i]);
            // Rows are grouped by the last step of each row path.
            group.setAttribute("group-by", field);
          
            // Only the outermost row group gets the default sort.
            if( i == 0 ){
                XDOUtil.addDefaultSortElement( crossHelper, group);
            }

            boolean needVar = index >= 0;
            // The row repeater and the field variable for level i are added to the group. Later
            // steps use these variables to match data to the enclosing row values.
            crossHelper.addRowRepeater( group, rowFields[i], needVar );
            crossHelper.addFieldVariable( group, i, true );

          Element rowHeader = mXslfoDoc.createElement( "rowheader" );
          rowHeader.setAttribute( "title", "{" + field + "}" );

          parentNode.appendChild( group );
          group.appendChild(rowHeader);
          parentNode = rowHeader;
          
          //GROUP -> ROWHEADER -->
          //         DATA (XSLVALUE CHILD)
          if( i == rowFields.length -1 && (rowFields.length == 0 || colFields.length == 0) ){
                // The data cell goes straight under the innermost rowheader only when there are no
                // column fields. Otherwise the column section below adds the data.
                if (dataField != null && dataField.length() > 0) {              
                    String fld = BaseNodeHelper.getPathEnd( dataField );
                    Element data = mXslfoDoc.createElement( "data" );
                    String sel = crossHelper.getFunction( functionName, fld, true );
                    XDOElement val = xslFac.createElementWithSelect( "value-of", sel );
                    data.appendChild( val );
                    parentNode.appendChild( data );
                }      
            }
        }
      
        // Keeps the repeaters built for the column headers, then clears the helper so the column
        // section starts with an empty chain.
        List colRepeaters = crossHelper.getChainedColRepeaters();

        crossHelper.clearColRepeaters();

        int endInd = colFields.length - 1;
                
        // One column with at least one row uses the simple section; every other case uses the
        // complex one. For example, 1 column and 2 rows is simple, and 2 columns and 1 row is
        // complex. With no columns the complex section adds nothing, so the data placed in the row
        // loop stands alone.
        if( dataField != null && dataField.length() > 0 ){
            if( colFields.length == 1 && rowFields.length > 0 ){
                
                makeSimpleColumnSection( colFields, rowFields, dataField, functionName, parentNode,
                                         colRepeaters, crossHelper );
            } else {
                
                makeComplexColumnSection( colFields, rowFields, dataField, functionName, parentNode,
                                          colRepeaters, crossHelper );
            }
        }

        return mXslfoDoc;
    }
        
    //When col depth is one and the row depth is greater than zero
    private void makeSimpleColumnSection( String[] colFields, String[] rowFields, String dataField,
                                          String functionName, Element parentNode, List colRepeaters,
                                          CrosstabHelper crossHelper ){      
        
        // Walks up from the innermost rowheader, counting for-each-group ancestors. When the count
        // equals the number of row fields (the outermost row group), it inserts the distinct
        // column values before that group. It then adds a per-column loop with the data cell. The
        // walk needs rowFields.length group ancestors, as generateXSL builds.
        XslNodeFactory xslFac = (XslNodeFactory)mXslFac;                                            
        int rowCnt = 0;
        Element elem = parentNode;
        //FIND THE CURRENT ROWIElEMEMT CONTEXT CONTAINING AN FOR-EACH-GROUP REPEATER
        //AT ASSEMBLED DEPTH LEVEL
        String cfld = CrosstabHelper.getPathEnd( colFields[0] );
        // The column path is the common path plus "/" and the column's last step, or the full
        // column path when there is no common path. For common path /D/R and column end YEAR it is
        // /D/R/YEAR.
        String path = crossHelper.getCommonPath();
        
        if( path == null ){
            path = colFields[0];
        } else {
            path = path + "/" + cfld;
        }

        XDOElement cols = crossHelper.makeDistinctValues( xslFac, path );
        
        while( true ){
            
            if( elem instanceof XslForEachGroup ){
                rowCnt++;
                
                if( rowCnt == rowFields.length ){
                    
                    Element pnt = (Element)elem.getParentNode();                    
                    // Placing the distinct values before the outermost row group computes them
                    // once, outside every row loop.
                    pnt.insertBefore( cols, elem );
                    String rv = crossHelper.getVarNameAt( rowFields.length - 1 );
                    // The loop is built under the innermost rowheader. It uses the variable of the
                    // last row level to tie each column value to the current row.
                    XDOElement forEach = crossHelper.makeForEach(xslFac, parentNode, rv, cfld, dataField );
                    Element data = xslFac.getDocumentNode().createElement("data" );
                    crossHelper.appendLoopData( xslFac, forEach, data, functionName );
                    return;
                }
            } 
            elem = (Element)elem.getParentNode();
        }
    }
 
    //WHEN COL DEPTH AND THE ROW DEPTH ARE GREATER THAN ZERO 
    
    private void makeComplexColumnSection( String[] colFields, String[] rowFields, String dataField,
                                           String functionName, Element parentNode, List colRepeaters,
                                           CrosstabHelper crossHelper ){      
  
        // For each column field, nests a for-each-group under the innermost rowheader, but only
        // when there are row fields. It then adds the aggregate data, or a measure-only rowheader
        // when there are no rows.
        XslNodeFactory xslFac = (XslNodeFactory)mXslFac;                                            
      
        int index = colFields.length - 1;
      
        for( int i = 0; i < colFields.length && rowFields.length != 0; i++ ){

            XDOElement group = xslFac.createElement( "for-each-group" );

            // needVar is true for every iteration, because index is colFields.length - 1 and the
            // loop runs only when that is at least zero.
            boolean needVar = index >= 0;
            crossHelper.addColRepeater( group, colFields[i], needVar );
            crossHelper.addFieldVariable( group, i, false );
            
            parentNode.appendChild( group );
            parentNode = group;
        }

        if( colFields.length > 0 ){

            if( rowFields.length > 0 ){
                
                // With both rows and columns, the helper fills two data elements with the
                // aggregate of the data field's last step, using the named function.
                Element data1 = mXslfoDoc.createElement( "data" );
                Element data2 = mXslfoDoc.createElement( "data" );
              
                String df = BaseNodeHelper.getPathEnd(dataField);
                crossHelper.makeAggregateData( parentNode, data1, data2, df, functionName, null );                
            } else {
                
                //LOOP MEASURE TEMPLATE
                String field = BaseNodeHelper.getPathEnd( dataField );
                // With columns but no rows, a rowheader is built to hold the column repeater
                // chain, and the data value goes in the innermost repeater.
                Element rowHeader = mXslfoDoc.createElement( "rowheader") ;
                Element data = mXslfoDoc.createElement( "data" );
                String sel = crossHelper.getFunction(functionName, field, true );
                XDOElement val = xslFac.createElementWithSelect("value-of", sel );
                data.appendChild(val);

                // The chain from generateXSL is read from outermost (index 0) to innermost (last
                // column), so it needs at least colFields.length entries.
                XDOElement root = (XDOElement)colRepeaters.get( 0 );
                XDOElement leaf = (XDOElement)colRepeaters.get( colFields.length -1 );
                
                leaf.appendChild( data );
                
                rowHeader.appendChild(root);
                // Without rows, parentNode is still the crosstab element, so this rowheader
                // becomes a direct child of it.
                parentNode.appendChild( rowHeader );
            }
        }
    }

    /**
     * Parses the design into the DOM tree and returns it.
     *
     * @param xmlDesign
     * @param dataSource
     * @return
     * @throws XDOEngineException
     */
    @Override
    public XMLDocument generateXslTreeModel( InputStream xmlDesign,
                                                        InputStream dataSource )
          throws XDOEngineException{

          // Only parses the design into mDocument and returns it; the data stream is not read
          // here.
          XDONodeVisitor vs = new XDONodeVisitor( mMgr );
          //  Create document from input stream
          try{
              mDocument = prepareDomTree( xmlDesign );

          } catch( Exception e ){
              String err = "Prepare Dom Tree failed! ";
              throw new XDOEngineException( err, e );
          }
        
        return mDocument;
     }
    
    @Override
    public XMLDocument transformCrosstab( InputStream xmlDesign, InputStream dataSource,
                                          Locale loc )
        throws XDOEngineException{
        
        // Parses the data with whitespace kept. A parse failure prints its stack trace and returns
        // null instead of throwing.
        XMLDocument dataDoc = null;
        DOMParser parser = new DOMParser();
        parser.setAttribute("oracle.xdo11g.parser.XMLParser.ExpandEntityRef", Boolean.FALSE);
        parser.setPreserveWhitespace( true );
        
        try {
            parser.parse(dataSource);
            dataDoc = parser.getDocument();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if(dataDoc == null){
            return null;
        }
        return transformCrosstab(xmlDesign, dataDoc, loc);
    }    
    
    @Override
    public XMLDocument transformCrosstab( InputStream xmlDesign, InputStream dataSource )
        throws XDOEngineException{
        
        // Same whitespace-preserving parse as the locale overload. A parse failure gives null.
        XMLDocument dataDoc = null;
        DOMParser parser = new DOMParser();
        parser.setAttribute("oracle.xdo11g.parser.XMLParser.ExpandEntityRef", Boolean.FALSE);
        parser.setPreserveWhitespace( true );
        
        try {
            parser.parse(dataSource);
            dataDoc = parser.getDocument();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if(dataDoc == null){
            return null;
        }

        return transformCrosstab(xmlDesign, dataDoc);
    }

    @Override
    public XMLDocument transformCrosstab( InputStream xmlDesign,
                                          XMLDocument dataSourceInput )
          throws XDOEngineException {
        // A null locale is passed, which leaves the crosstab model context without a locale.
        return transformCrosstab( xmlDesign, dataSourceInput, null );
    }

    @Override
    public XMLDocument createHypercubeModel(InputStream xptDesign, XMLDocument dataInput,
                                            Map<String, String> dataTypes, Locale loc) throws XDOEngineException{
      
      // Passes null filters, so the data is transformed without filtering.
      return createHypercubeModel(xptDesign, dataInput, dataTypes, loc, null, null);      
    }

    @Override
    public XMLDocument createHypercubeModel(InputStream xptDesign, InputStream dataInputStream, 
                                            Map<String, String> dataTypes, Locale loc,
                                            String[] filterPath, String[] filterValue) 
      throws XDOEngineException {
      // Goes straight to the table transform whatever the context's IR type is. That transform
      // still reads mPositionalFilters left by an earlier split.
      XMLDocument dataSet = XDOXsltHelper.makeDataDOM(dataInputStream);
      return transformTable(xptDesign, dataSet, dataTypes, loc, filterPath, filterValue);
    }

    /**
     * Finds the DynamicImage element, builds an XHTML stylesheet holding one img element, runs it
     * against the data, and adds the XHTML meta tag and doctype.
     */
    public XMLDocument transformImageData( InputStream xptDesign, XMLDocument dataInput, Locale loc )
        throws XDOEngineException{

      mDocument = prepareDomTree( xptDesign );
      XMLElement root = (XMLElement)mDocument.getFirstChild();
  
        // Fails when the design has no first child. A root named DynamicImage is used directly;
        // otherwise the first DynamicImage descendant is used.
        if( root == null ){
            throw new XDOEngineException( "The design document has not root element!" );
        }
      if(!root.getTagName().equals("DynamicImage")){
        NodeList nodes = root.getElementsByTagName("DynamicImage");
        sLog.info(  "Number of DynamicImage = " + nodes.getLength() );

        if( nodes == null || nodes.getLength() <= 0 ){
            throw new XDOEngineException( "Design xpt doesn't contain any crosstab!" );
        }

        root = (XMLElement)( nodes.item( 0 ) );
        sLog.info(  "DynamicImage ID = " + root.getAttribute( "id" ) );
      }
      
      // The locale is set to null, so the model context for images carries no locale.
      loc = null;
      new XslModelContext( TagDef.IMAGE, TagDef.HTML, loc, null);
      XMLDocument xslDoc = new XMLDocument();
      XslModelContext ctx = new XslModelContext( TagDef.IMAGE, TagDef.HTML, loc, null);
      // A crosstab modeler in image mode builds the HTML body, and the presenter built from it
      // supplies the stylesheet that the img is added to.
      XslHypercubeModeler  imageModeler = new XslCrosstabModeler( ctx, xslDoc, null);
      XMLElement htmlBody = imageModeler.createHtmlBodyForImageData();
      XslCrosstabHtmlPresenter htmlPresenter = new XslCrosstabHtmlPresenter( imageModeler );
      XMLDocument htmlXslDoc = htmlPresenter.getXslDocument();
      NodeList imgs = root.getElementsByTagName("ImageDataField");

      if(imgs == null || imgs.getLength() == 0){
        sLog.warning("No Image src is available!");    
        return null;
      }      
      
      // The first ImageDataField text becomes the src, wrapped in braces so it is evaluated
      // against the data. For /DATA/IMG the attribute is "{/DATA/IMG}". An empty src becomes
      // "Missing src".
      String src = ((XMLElement)(imgs.item( 0 ))).getText();
      NodeList alts = root.getElementsByTagName("AltTextDataField");      
      String altText = "";
      if(alts == null || alts.getLength() == 0){
        sLog.info("No alt text src is available!");
      } else {
        altText = ((XMLElement)(alts.item( 0 ))).getText();
      }      
      
      String id = root.getAttribute("id");
      Element imgElement = htmlXslDoc.createElement("img");
      htmlBody.appendChild(imgElement);
      
      if(src == null || src.length() == 0){
        src = "Missing src";
      }      
      
      imgElement.setAttribute("src", "{" + src  + "}");
      if(altText == null){
        altText = "";
      }
      //  An alt text starting with "/" is a path and is evaluated as an attribute value template.
      if(altText.length() > 0) {
        // For example, alt text /DATA/CAPTION becomes "{/DATA/CAPTION}", while alt text "Logo"
        // stays literal.
        if(altText.startsWith("/")) {
          altText = "{" + altText + "}";
        } 
      }

      imgElement.setAttribute("alt", altText);
      imgElement.setAttribute("id", id);

      // Each Property is added to the style as key:value;. A width or height with an empty value
      // is skipped, and every other property is kept even if its value is empty. Properties
      // width="" and height="40px" give "height:40px;".
      NodeList props = root.getElementsByTagName("Property");
      String style = "";
      int len = props.getLength();
      sLog.info(  "Number of Properties = " + props.getLength() );

      if(props != null && props.getLength() > 0 ){
        for(int j = 0; j < len; j++) {
          Element prop = (Element)(props.item( j ));
          String k = prop.getAttribute("key");
          String v = prop.getAttribute("value");

          if((!"width".equals(k) && !"height".equals(k)) || (v != null && v.length() != 0)){
            style = style + k + ":" + v + ";";
          }
        }
        imgElement.setAttribute("style", style);
      }

      // The stylesheet runs with the data and the parsed design. A null result is rethrown as an
      // engine error.
      XMLDocumentFragment result = XDOXsltHelper.transform(htmlXslDoc, dataInput, mDocument);
      if( result == null ){
          throw new XDOEngineException( "Failed in XDOXsltHelper.transform( ) in transformCrosstab()!" );
      }
      
      // The fragment is imported into a new document. Its first child is taken as html and that
      // element's first child as head.
      XMLDocument resultDoc = new XMLDocument();
      resultDoc.appendChild(resultDoc.importNode(result, true));
      Element html = (Element) resultDoc.getFirstChild();
      Element head = (Element) html.getFirstChild();
      if (head != null && head.getTagName().equals("head"))
      {
        Node child = head.getFirstChild();
        Element meta = resultDoc.createElement("meta");

        //  Insert child to head prior to the original first child.
        head.insertBefore(meta, child);
        // The meta tag declares UTF-8 HTML content.
        meta.setAttribute("http-equiv", "Content-Type");
        meta.setAttribute("content", "text/html;charset=utf-8");
      }
      // Create an XHTML DTD and insert it before the root element
      DTD dtd = new DTD();
      // The doctype and the XHTML namespace are added after the transform, because the XSLT output
      // carries neither.
      dtd.setRootTag(DTD_ROOT_TAG);
      Element rt = (Element) resultDoc.getFirstChild();
      rt.setAttribute(NS_XML, NS_VAL_XHTML);
      resultDoc.insertBefore(dtd, rt);
      //  Document built.
      return resultDoc;      
    }

  /**
   * Splits filters by value: a null value marks its path as positional, and the rest become
   * path/value filters. The fields are cleared first, so each call starts without earlier
   * filters.
   */
  private void processPositionalFilters(String[] filterPath0, String[] filterValue0) {
    // Clearing the fields first means filters from an earlier call never leak into this one, even
    // when the new arrays are null or empty.
    mPositionalFilters = null;
    mFilterPath = null;
    mFilterValue = null;
    if (filterPath0 != null && filterPath0.length > 0 && 
        filterValue0 != null && filterValue0.length > 0) {      
      List<String> fv = new ArrayList<String>();
      List<String> fp = new ArrayList<String>();
      // Values are paired with paths by index, so filterPath0 must be at least as long as
      // filterValue0. Paths [A,B,C] with values ["x",null,"y"] give positional [B], paths [A,C]
      // and values [x,y].
      for (int i = 0; i < filterValue0.length; i++) {
        if (filterValue0[i] == null) {
          if (mPositionalFilters == null) {
            mPositionalFilters = new ArrayList<String>();
          }
          mPositionalFilters.add(filterPath0[i]);
        } else {
          fp.add(filterPath0[i]);
          fv.add(filterValue0[i]);
        }
      }
      // When every value is null mFilterPath and mFilterValue stay null.
      if(fp.size() > 0){
        // Both arrays come from the same loop, so they always have equal length.
        mFilterPath = fp.toArray(new String[0]);
        mFilterValue = fv.toArray(new String[0]);
      }           
    }
  }

  /**
   * Splits the filters, then picks the transform from the context's IR type. Table, crosstab-XML,
   * crosstab-HTML and chart use the split path/value filters. Selector and image take no filters.
   */
  @Override
  public XMLDocument createHypercubeModel(InputStream xptDesign, XMLDocument dataInput, 
                                          Map<String, String> dataTypes, Locale loc,
                                          String[] filterPath0, String[] filterValue0) throws XDOEngineException {
    
    processPositionalFilters(filterPath0, filterValue0);
    
    XDOReportContext.IRType irType = getContext().getIRType();  
    
    XMLDocument resultDom;
        switch (irType) {
        case TABLE:
          // The table path also reads mPositionalFilters, set just above by the split.
          return transformTable(xptDesign, dataInput, dataTypes, loc, mFilterPath, mFilterValue);      
        case CROSSTAB:
        // mFilterPath and mFilterValue already exclude positional filters, so the crosstab step
        // uses them as given.
        return transformCrosstabToXmlData(xptDesign, dataInput, dataTypes, loc, mFilterPath, mFilterValue);
        case HTML_CROSSTAB:
            resultDom = transformCrosstabToHtml(xptDesign, dataInput, dataTypes, loc, mFilterPath, mFilterValue);
        return resultDom;
        case HTML_SELECTOR:
          // Selectors receive the types and locale, but no filters.
          resultDom = transformSelector(xptDesign, dataInput, dataTypes, loc);
          return resultDom;
        case HTML_IMAGE:
          // Images take only the design, the data and the locale.
          return transformImageData(xptDesign, dataInput, loc);
        case CHART:          
          return transformChart(xptDesign, dataInput, dataTypes, loc, mFilterPath, mFilterValue);
        // Any IR type not listed above gives a null result.
        default:
          return null;
        }
      }

  @Override
  public XMLDocument transformCrosstabXmlData(InputStream xmlDesign,
                                              XMLDocument domDataSource,
                                              Map<String, String> fieldTypes, 
                                              Locale loc, String[] filterPath,
                                              String[] filterValue) throws XDOEngineException {
    return null;
  }
    
  /**
   * Passes null filters to the six-argument table transform.
   */
  public XMLDocument transformTable( InputStream xmlDesign, InputStream xmlDataSource, 
                                     Map<String, String> fieldTypes, Locale loc) 
      throws XDOEngineException {
    
    return transformTable(xmlDesign, xmlDataSource, fieldTypes, loc, null, null);
  }    
  
  @Override
  public XMLDocument getLOVs(LOVContext lovCtx) throws XDOEngineException {
    
    // Builds an XSLT 2.0 stylesheet that lists each distinct value of a data field as an item with
    // a value and a formatted value, then runs it on the data source.
    XMLDocument dataSource = lovCtx.getDataSource();
    String dataFieldPath = lovCtx.getDataField();
    String type = lovCtx.getType();
    if((type != null) && (type.length() > 0)){
      // The declared type is mapped to an XSL data type before it is used in the sort.
      type = XDOUtil.getMappedDataType(type);
    }  

    //1st XML for <xsl:stylesheet>
    XMLDocument xslDoc = new XMLDocument();
    // Root element of the stylesheet, version 2.0, with its namespaces and global parameters added
    // by the template factory.
    Element xslRoot = xslDoc.createElement("xsl:stylesheet");
    xslDoc.appendChild(xslRoot);
    xslRoot.setAttribute("version", "2.0");
    xslRoot.setAttribute("xmlns:xsl", "http://www.w3.org/1999/XSL/Transform");
    XslTemplateFactory xslFac = new XslTemplateFactory(xslDoc);
    xslFac.setStylesheetNamespaces(xslRoot);
    xslFac.createGlobalParameters(xslRoot);
    
    Element template = xslDoc.createElement("xsl:template");
    xslRoot.appendChild(template);
    template.setAttribute("match", "/");
    
    Element variable = xslDoc.createElement("xsl:variable");
    String ctxVarName = "ctxSet";
    variable.setAttribute("name", ctxVarName);

    // The field path is split at its last "/". For /DATA/ROW/CITY the context path is /DATA/ROW
    // and the field is CITY. A path with no "/" makes substring throw.
    int lastIndex = dataFieldPath.lastIndexOf("/");
    
    String ctxPath = dataFieldPath.substring(0, lastIndex);
    String filteredSelect = ctxPath;
    // With filters, the context path gets the filter predicates from XDOFilterHelper; without them
    // it is used as is.
    if(lovCtx.hasFilters()){
      String[] filterPaths = lovCtx.getFilterKeys();
      String[] filterValues = lovCtx.getFilterValues();
      filteredSelect = XDOFilterHelper.deriveFilteredBindingSelect(ctxPath, filterPaths, filterValues, null); 
    }
    
    String field = dataFieldPath.substring(lastIndex+1);
    
    // The variable ctxSet holds the filtered records, and the grouping iterates $ctxSet.
    variable.setAttribute("select", filteredSelect);
    template.appendChild(variable);

    Element items = xslDoc.createElement("items");
    template.appendChild(items);
    Element forEachGroup = xslDoc.createElement("xsl:for-each-group");
    
    // The sort uses the field and the requested order. data-type is set only for a non-empty
    // mapped type other than text.
    if(lovCtx.hasSort()) {
      Element sortElem = xslDoc.createElement("xsl:sort");
      forEachGroup.appendChild(sortElem);
      sortElem.setAttribute("select",  field);
      sortElem.setAttribute("order",  lovCtx.getSortOrder());
      if((type != null) && (type.length() > 0) && (!("text".equals(type)))){
        sortElem.setAttribute("data-type", type);      
      }
    }

    forEachGroup.setAttribute("select", "$" + ctxVarName);
    // Grouping by the field makes each distinct value appear once as an item.
    forEachGroup.setAttribute("group-by", field);
    items.appendChild(forEachGroup);
    
    Element item = xslDoc.createElement("item");
    forEachGroup.appendChild(item);      
    Element value = xslDoc.createElement("value");
    item.appendChild(value);
    Element valueOf = xslDoc.createElement("xsl:value-of");
    value.appendChild(valueOf);
    valueOf.setAttribute("select",  field);
    
    Element f_value = xslDoc.createElement("formatted-value");
    item.appendChild(f_value);
    Element f_valueOf = xslDoc.createElement("xsl:value-of");
    f_value.appendChild(f_valueOf);
    String f_field = field;
    
    String formatStyle = lovCtx.getFormatStyle();
    String formatMask = lovCtx.getFormatMask();    
    
    // Formatting needs both a style and a mask, and a mapped type of date or number. With type
    // number, field AMT and mask #,##0.00 the select is xdoxslt:xdo_format_number($_XDOXSLTCTX,
    // ./AMT, '#,##0.00').
    if((formatStyle != null) && (formatMask !=null)){
        if((type != null) && (("date".equals(type)) || ("number".equals(type)))){  
          if(type.equals("number")){
              f_field = "xdoxslt:xdo_format_number($_XDOXSLTCTX, ./" + field + ", '" + formatMask + "')";            
          } else {
              f_field = "xdoxslt:xdo_format_date($_XDOXSLTCTX, ./" + field + ", '" + formatMask + "')";                        
          }
        }  
    }
    // Without those conditions, the formatted value is the raw field value.
    f_valueOf.setAttribute("select", f_field);
    XMLDocumentFragment docFrag = null;
    // This overload always uses the English locale.
    docFrag = XDOXsltHelper.transformWithXSLT2(xslDoc, dataSource, Locale.ENGLISH );    
    XMLDocument outputDoc = new XMLDocument();
    // The fragment is imported into a new document so a full document can be returned.
    outputDoc.appendChild(outputDoc.importNode(docFrag, true));      
    
    return outputDoc;        
  }    

  @Override
  public XMLDocument getLOVs(oracle.xdo.template.online.model.util.LOVContext lovCtx, Locale userLocale) throws XDOEngineException {
    
    // Same list-of-values stylesheet as the LOVContext overload, but the filtered context path
    // comes precomputed from the context object. The time zone is applied and the caller's locale
    // is used.
    XMLDocument dataSource = lovCtx.getDataSource();
    String dataFieldPath = lovCtx.getDataField();
    String type = lovCtx.getType();
    if((type != null) && (type.length() > 0)){
      type = XDOUtil.getMappedDataType(type);
    }  

    //1st XML for <xsl:stylesheet>
    XMLDocument xslDoc = new XMLDocument();
    Element xslRoot = xslDoc.createElement("xsl:stylesheet");
    xslDoc.appendChild(xslRoot);
    xslRoot.setAttribute("version", "2.0");
    xslRoot.setAttribute("xmlns:xsl", "http://www.w3.org/1999/XSL/Transform");
    XslTemplateFactory xslFac = new XslTemplateFactory(xslDoc);
    xslFac.setStylesheetNamespaces(xslRoot);
    xslFac.createGlobalParameters(xslRoot);
    
    Element template = xslDoc.createElement("xsl:template");
    xslRoot.appendChild(template);
    template.setAttribute("match", "/");
    
    Element variable = xslDoc.createElement("xsl:variable");
    String ctxVarName = "ctxSet";
    variable.setAttribute("name", ctxVarName);
    
    // The context path is taken as given from the context object, with no splitting of the field
    // path.
    String filteredSelect = lovCtx.getFilteredContextPath();
    
    // Only the field name is cut from the path. A path with no "/" gives lastIndex -1, and the
    // whole path is used as the field.
    int lastIndex = dataFieldPath.lastIndexOf("/");    
    
    String field = dataFieldPath.substring(lastIndex+1);
    
    variable.setAttribute("select", filteredSelect);
    template.appendChild(variable);

    Element items = xslDoc.createElement("items");
    template.appendChild(items);
    Element forEachGroup = xslDoc.createElement("xsl:for-each-group");
    
    if(lovCtx.hasSort()) {
      Element sortElem = xslDoc.createElement("xsl:sort");
      forEachGroup.appendChild(sortElem);
      sortElem.setAttribute("select",  field);
      sortElem.setAttribute("order",  lovCtx.getSortOrder());
      if((type != null) && (type.length() > 0) && (!("text".equals(type)))){
        sortElem.setAttribute("data-type", type);      
      }
    }

    forEachGroup.setAttribute("select", "$" + ctxVarName);
    forEachGroup.setAttribute("group-by", field);
    items.appendChild(forEachGroup);
    
    Element item = xslDoc.createElement("item");
    forEachGroup.appendChild(item);      
    Element value = xslDoc.createElement("value");
    item.appendChild(value);
    Element valueOf = xslDoc.createElement("xsl:value-of");
    value.appendChild(valueOf);
    valueOf.setAttribute("select",  field);
    
    Element f_value = xslDoc.createElement("formatted-value");
    item.appendChild(f_value);
    Element f_valueOf = xslDoc.createElement("xsl:value-of");
    f_value.appendChild(f_valueOf);
    String f_field = field;
    
    String formatStyle = lovCtx.getFormatStyle();
    String formatMask = lovCtx.getFormatMask();    
    
    // Number and date masks are formatted as in the other LOVContext overload.
    if((formatStyle != null) && (formatMask !=null)){
        if((type != null) && (("date".equals(type)) || ("number".equals(type)))){  
          if(type.equals("number")){
              f_field = "xdoxslt:xdo_format_number($_XDOXSLTCTX, ./" + field + ", '" + formatMask + "')";            
          } else {
              f_field = "xdoxslt:xdo_format_date($_XDOXSLTCTX, ./" + field + ", '" + formatMask + "')";                        
          }
        }  
    }
    f_valueOf.setAttribute("select", f_field);
    // Writes the configured time zone into the _XDOTIMEZONE parameter before the transform.
    xslDoc = applyDefaultValues(xslDoc);
    // Formats with the caller's locale instead of English.
    XMLDocumentFragment docFrag = XDOXsltHelper.transformWithXSLT2(xslDoc, dataSource, userLocale );
    XMLDocument outputDoc = new XMLDocument();
    outputDoc.appendChild(outputDoc.importNode(docFrag, true));      
    
    return outputDoc;
  }    
  
  /**
   * Lists distinct values from explicit arguments. Each item holds the value directly, with no
   * value or formatted-value children.
   */
  @Override
  public XMLDocument getLOVs(XMLDocument dataSource, String dataFieldPath, String[] filterPaths, 
                             String[] filterValues, String sortDirection, String sortType) throws XDOEngineException {

    //1st XML for <xsl:stylesheet>
    XMLDocument xslDoc = new XMLDocument();
    Element xslRoot = xslDoc.createElement("xsl:stylesheet");
    xslDoc.appendChild(xslRoot);
    xslRoot.setAttribute("version", "2.0");
    xslRoot.setAttribute("xmlns:xsl", "http://www.w3.org/1999/XSL/Transform");
    XslTemplateFactory xslFac = new XslTemplateFactory(xslDoc);
    xslFac.setStylesheetNamespaces(xslRoot);
    xslFac.createGlobalParameters(xslRoot);
    
    Element template = xslDoc.createElement("xsl:template");
    xslRoot.appendChild(template);
    template.setAttribute("match", "/");
    
    Element variable = xslDoc.createElement("xsl:variable");
    String ctxVarName = "ctxSet";
    variable.setAttribute("name", ctxVarName);

    int lastIndex = dataFieldPath.lastIndexOf("/");
    
    // The path split is the same as the LOVContext overload, so the path must contain "/".
    String ctxPath = dataFieldPath.substring(0, lastIndex);
    String filteredSelect = ctxPath;
    // Filter predicates are added only when filter paths are given.
    if((filterPaths != null) && (filterPaths.length > 0)){
      filteredSelect = XDOFilterHelper.deriveFilteredBindingSelect(ctxPath, filterPaths, filterValues, null); 
    }
    
    String field = dataFieldPath.substring(lastIndex+1);
    
    variable.setAttribute("select", filteredSelect);
    template.appendChild(variable);

    Element items = xslDoc.createElement("items");
    template.appendChild(items);
    Element forEachGroup = xslDoc.createElement("xsl:for-each-group");
    
    // A sort is added only when a direction is given. The data-type is number only for sortType
    // "number", so any other type sorts as text.
    if((sortDirection != null) && (sortDirection.length() > 0)) {
      Element sortElem = xslDoc.createElement("xsl:sort");
      forEachGroup.appendChild(sortElem);
      sortElem.setAttribute("select",  field);
      sortElem.setAttribute("order",  sortDirection);
      if((sortType!= null) && (sortType.length() > 0 ) && ("number".equals(sortType))){
        sortElem.setAttribute("data-type", "number");
      }
    }

    forEachGroup.setAttribute("select", "$" + ctxVarName);
    forEachGroup.setAttribute("group-by", field);
    items.appendChild(forEachGroup);
    Element item = xslDoc.createElement("item");
    forEachGroup.appendChild(item);      
    // The value-of goes directly into the item.
    Element valueOf = xslDoc.createElement("xsl:value-of");
    valueOf.setAttribute("select",  field);
    item.appendChild(valueOf);
    XMLDocumentFragment docFrag = null;
    // This overload uses the English locale.
    docFrag = XDOXsltHelper.transformWithXSLT2(xslDoc, dataSource, Locale.ENGLISH );
    XMLDocument outputDoc = new XMLDocument();
    outputDoc.appendChild(outputDoc.importNode(docFrag, true));      
    
    return outputDoc;    
  }

  //  Sets the configured time zone as the value of the _XDOTIMEZONE parameter.
  private XMLDocument applyDefaultValues(XMLDocument xsl) {
    // Does nothing while no time zone is set. Otherwise it finds the first element named param
    // whose name attribute is _XDOTIMEZONE and replaces its text. It returns the same document it
    // was given.
    if(mTimeZoneID != null) {
      NodeList nodes = xsl.getElementsByTagName("param");
      for(int i=0; i<nodes.getLength(); i++) {
        Node node = nodes.item(i);
        if(node instanceof XMLElement) {
          XMLElement elem = (XMLElement) node;
          if("_XDOTIMEZONE".equals(elem.getAttribute("name"))) {
            elem.setTextContent(mTimeZoneID);
            break;
          }
        }
      }
    }
    return xsl;
  }

  @Override
  public XMLDocument transformDataFields( InputStream xmlDesign, XMLDocument domDataSource,
                                          Map<String, String> fieldTypes, Locale loc, String[] filterPath,
                                          String[] filterValue )
      throws XDOEngineException{
    // Rebuilds the design: each Field under the root becomes a RowData in a new
    // Crosstab/DataValues, and its filters move to the Crosstab. It then runs the crosstab data
    // transform and flattens the hypercube values into dataFieldValue elements that carry each
    // Field's id.
    mDocument = prepareDomTree( xmlDesign );
    if(mDocument == null){
      return null;
    }
    XMLElement root = ( XMLElement )( mDocument.getFirstChild() );

    // Only direct Field children of the root are taken.
    NodeList fields = root.getChildrenByTagName("Field");

    if(fields == null || fields.getLength() == 0 ){

      String eLog = "The design document xpt does not have a Field element!";
      throw new XDOEngineException( eLog );
    }
    // Created through the DOM factory so the new elements are the model's node types.
    Element crosstab = mDomFac.createElement("Crosstab");
    Element dataValues = mDomFac.createElement("DataValues");
    root.appendChild(crosstab);
    crosstab.appendChild(dataValues);

    int fieldsCnt = fields.getLength();
    //Cache ids
    List<String> listOfIDs = new ArrayList<String>();      
    for(int i = 0; i < fieldsCnt; i++){

      XDOElement dataField = (XDOElement)(fields.item(i));
      NodeList formulaList = dataField.getChildrenByTagName("formula"); 
      // A formula with no child elements gets a copy of the Field's own first nested Field
      // appended, so the formula refers to a field.
      if(formulaList != null && formulaList.getLength() > 0) {
        XMLElement formula = (XMLElement)formulaList.item(0);
        if(formula != null) {
          NodeList children = formula.getChildNodes();
          boolean bHasChildElement = false;
          int childCnt = children.getLength();
          if(children != null && childCnt > 0){
            for(int j=0; j < childCnt; j++){
              if(children.item(j) instanceof Element){
                bHasChildElement = true;
                break;  
              }
            } 
          }
          if(!bHasChildElement) {
            NodeList fieldList = dataField.getChildrenByTagName( "Field" );
            Node field = null;
            if((fieldList != null) && fieldList.getLength() > 0){
              field = fieldList.item(0);
            }
            if(field!=null){
              Node dataFieldClone = field.cloneNode(true);
              formula.appendChild(dataFieldClone);
            }          
          }
        }
      }
      // Ids are cached in Field order, and the j-th m value later takes the j-th id.
      String id = dataField.getAttribute("id");  
      listOfIDs.add(id);
      Element rowData = mDomFac.createElement("RowData");
      dataValues.appendChild(rowData);

      NodeList childElements = dataField.getChildNodes();
      if(childElements != null){
        //Filters elements are copied to the Crosstab element,
        //all other child elements to the RowData element
        for(int j = 0; j < childElements.getLength(); j++){
          // Only element children are copied; text and comments are left out.
          if(childElements.item(j) instanceof Element){
            Node item = childElements.item(j);
            String nodeName = item.getNodeName().toLowerCase();
            if(("filters").equals(nodeName)){
              crosstab.appendChild( item.cloneNode(true));
            } else {
              rowData.appendChild( item.cloneNode(true));                              
            }            
          }               
        }
        
        // getChildrenByTagName returns a fixed list, so removing the field from root does not
        // shift the loop.
        root.removeChild(dataField);
      }
    }
    
    // The private crosstab step works on mDocument, which now holds the rebuilt design.
    XMLDocument dataDom = transformCrosstabToXmlData(domDataSource, fieldTypes, loc, filterPath, filterValue);
    XMLElement rootElemet = (XMLElement)(dataDom.getFirstChild());
    //Remove style element
    Node style = rootElemet.getFirstChild();
    // A leading style element is dropped from the result.
    if(style != null && ("style").equals(style.getNodeName())){
        rootElemet.removeChild(style);
    }
    // Remove hypercube element and append values individiually
    NodeList li = rootElemet.getChildrenByTagName("hypercube");
    // Only the first hypercube is read. Its m elements are taken in document order, and the
    // hypercube is removed before the values are added back one by one.
    if(li !=null && li.getLength() > 0){
      XMLElement hypercube = (XMLElement)li.item(0);
      NodeList dfs = hypercube.getElementsByTagName("m");    
      rootElemet.removeChild(hypercube);
      if(dfs != null){
        for(int j=0; j < dfs.getLength(); j++){
          XMLElement m = (XMLElement)(dfs.item(j));
          String attrVal = m.getAttribute("style");
          XMLElement val = dataDom.createElement("dataFieldValue");
          //Fetch id from cached list
          String id = listOfIDs.get(j);
          // Each value keeps its style, the cached id and its text. displayText is copied only
          // when non-empty. There must be no more m elements than cached ids.
          val.setAttribute("style", attrVal);                
          val.setAttribute("id", id);
          val.addText(m.getText());
          String txtVal = m.getAttribute("displayText");
          if(txtVal != null && txtVal.length() > 0) {
            val.setAttribute("displayText", txtVal); 
          }
          rootElemet.appendChild(val);
        }
      }
    }  

    return dataDom;        
  }

  public XMLDocument transformTable( XMLDocument xmlDesignDoc, 
                                     InputStream inputDataStream,
                                     Map<String, String> fieldTypes, Locale loc, 
                                     String[] filterPath, String[] filterValue ) 
                                                               throws XDOEngineException {
    
    // Uses the first Table element anywhere in the given design.
    NodeList tbls = xmlDesignDoc.getElementsByTagName("Table");

    if( tbls == null || tbls.getLength() == 0 ){

        String eLog = "The design document xpt does not have a table element!";
        throw new XDOEngineException( eLog );
    }
    
    XMLElement root = (XMLElement)tbls.item(0);

    XslModelContext ctx = new XslModelContext( TagDef.TABLE, TagDef.XML_DATA, loc, null);
    XMLDocument xslDoc = new XMLDocument();
    // The state manager is built over mDocument, the last parsed design, not over xmlDesignDoc.
    XDOModelStateManager mgr = new XDOModelStateManager(mDocument);
    if(fieldTypes != null && fieldTypes.size() > 0){
      mgr.setFieldTypeMap(fieldTypes);        
    }    
    
    
    XslTableModeler builder = new XslTableModeler( ctx, xslDoc, mgr );
    // Filters are passed as given. This overload neither treats empty arrays as null nor sets
    // positional filters.
    builder.setFilter(filterPath, filterValue);
    // The modeler builds a hypercube model from the table element. The data-cube presenter then
    // turns that model into the stylesheet that runs against the data.
    XMLDocumentFragment modelFrag = builder.createHypercubeModel( root );
    String modelID = root.getAttribute( "id" );               
    builder.setModelID( modelID );
    XslDataCubePresenter   cubePresenter = new XslDataCubePresenter(builder);
    XMLDocument firstXsl = cubePresenter.transformTreeModel(modelFrag);
  
    if ( isDebugMode() ) {
      // In debug mode the table stylesheet is printed to a fixed file.
      builder.print(firstXsl, "C:/user/My Documents/TableTransform.xsl");
        
    }

    // The transform takes the data stream and the design document with the locale.
    XMLDocument tableDoc = XDOXsltHelper.transform(firstXsl, inputDataStream, xmlDesignDoc, loc);    
    return tableDoc;
  }

  /**
   * Parses the design into mDocument first, so the manager in the delegate is built over this
   * design.
   */
  public XMLDocument transformTable( InputStream xmlDesign, InputStream xmlDataSource,
                                     Map<String, String> fieldTypes, Locale loc,
                                     String[] filterPath, String[] filterValue )
      throws XDOEngineException {
    mDocument = prepareDomTree( xmlDesign );
    if(mDocument == null){
      return null;
    }
    XMLDocument tableDoc = transformTable(mDocument, xmlDataSource, fieldTypes, loc, filterPath, filterValue);
    return tableDoc;
  }

  protected XMLDocument transformTable( InputStream xmlDesign, XMLDocument dataSourceInput,
                                        Map<String, String> fieldTypes, Locale loc,
                                        String[] filterPath, String[] filterValue )
      throws XDOEngineException {
    //  Empty filter arrays are treated as no filter.
    if(filterPath != null && filterPath.length == 0){
      // Turns an empty filter array into null, so the modeler sees no filter.
      filterPath = null;
    }
    if(filterValue != null && filterValue.length == 0){
      filterValue = null;
    }
    // The first Table in the parsed design is the model root; a design without one fails.
    mDocument = prepareDomTree( xmlDesign );
    NodeList tbls = mDocument.getElementsByTagName("Table");

    if( tbls == null || tbls.getLength() == 0 ){

        String eLog = "The design document xpt does not have a table element!";
        throw new XDOEngineException( eLog );
    }

    XMLElement root = (XMLElement)tbls.item(0);

    XslModelContext ctx = new XslModelContext( TagDef.TABLE, TagDef.XML_DATA, loc, null);
    XMLDocument xslDoc = new XMLDocument();
    XDOModelStateManager mgr = new XDOModelStateManager(mDocument);
    // Positional filters come from the latest processPositionalFilters call on this engine.
    if(mPositionalFilters != null){
      mgr.setPositionalFilters(mPositionalFilters);
    }
    // The manager always gets a non-null map, either the caller's types or an empty one. It is
    // then read back.
    if(fieldTypes != null && fieldTypes.size() > 0){
      mgr.setFieldTypeMap(fieldTypes);
    } else {
      mgr.setFieldTypeMap(new HashMap<String,String>());
    }
    fieldTypes = mgr.getFieldTypeMap();

    XslTableModeler builder = new XslTableModeler( ctx, xslDoc, mgr );
    builder.setFilter(filterPath, filterValue);
    XMLDocumentFragment modelFrag = builder.createHypercubeModel( root );
    String modelID = root.getAttribute( "id" );
    builder.setModelID( modelID );
    XslDataCubePresenter   cubePresenter = new XslDataCubePresenter(builder);
    XMLDocument firstXsl = cubePresenter.transformTreeModel(modelFrag);
    // Writes the configured time zone into the table stylesheet.
    firstXsl = applyDefaultValues(firstXsl);

    if ( isDebugMode() ) {
      builder.print(firstXsl, "C:/user/My Documents/TableTransform.xsl");
    }

    XMLDocument resultXml = new XMLDocument();
    // With no locale, the fragment-returning transform is used and imported into resultXml.
    if (loc == null) {
      XMLDocumentFragment transformed = XDOXsltHelper.transform(firstXsl, dataSourceInput, mDocument);
      if (isDebugMode() && transformed != null) {
        builder.print(transformed, "C:/user/My Documents/transformed.xml");
      }
      if (transformed == null) {
        FileOutputStream outDataTable = null;
        try {
          // When the transform gives no result, the input data is written to a fixed file before
          // the exception is thrown. Write errors are only printed.
          outDataTable = new FileOutputStream("C:/user/My Documents/InputFortransformed.xml");
          dataSourceInput.print(outDataTable);
        } catch (IOException e) {
          e.printStackTrace();
        } finally {
          if (outDataTable != null) {
            try {
              outDataTable.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        }
        throw new XDOEngineException("In transformTable(),  XDOXsltHelper.transform failed!");
      }
      resultXml.appendChild(resultXml.importNode(transformed, true));
    } else {
      // With a locale, the helper returns a document directly.
      resultXml = XDOXsltHelper.transform(firstXsl, dataSourceInput, mDocument, loc);
    }
    return resultXml;
  }
    
    /**
        Builds the crosstab data model for the design and transforms the data with it.
        The transformation result is not returned.
    
        @param xmlDesign
        @param dataSource
        @return
    
    */
    public XMLDocument makeCrosstabXmlData(InputStream xmlDesign, InputStream dataSource)
                                                                         throws XDOEngineException{

        // Data is parsed with whitespace kept. A parse failure gives null before the design is
        // read.
        XMLDocument dataDoc = null;
        DOMParser parser = new DOMParser();
        parser.setAttribute("oracle.xdo11g.parser.XMLParser.ExpandEntityRef", Boolean.FALSE);
        parser.setPreserveWhitespace( true );
    
        try {
            parser.parse(dataSource);
              dataDoc = parser.getDocument();
        }
        catch (Exception e) {
               e.printStackTrace();
        }

        if(dataDoc == null){
            return null;
        }

        mDocument = prepareDomTree( xmlDesign );
        XMLElement root = (XMLElement)( mDocument.getFirstChild() );

        if( root == null ){
            throw new XDOEngineException( "The design document has not root element!" );
        }
        XslModelContext ctx = new XslModelContext( TagDef.CROSSTAB, TagDef.XML_DATA, null, null);
        XMLDocument xslDoc = new XMLDocument();
        // The modeler gets a fresh state manager with no field types or filters.
        XslCrosstabModeler builder = new XslCrosstabModeler( ctx, xslDoc, new XDOModelStateManager());
        builder.generateModel( root );
        String modelID = root.getAttribute( "id" );
        builder.setModelID( modelID );

        XMLDocument firstXsl = builder.getDocument();
        // The transform result is printed only in debug mode.
        XMLDocumentFragment transformed =
          XDOXsltHelper.transform( firstXsl, dataDoc, mDocument );

        if (isDebugMode()) {
            builder.print( firstXsl, "C:/user/My Documents/dataTransform.xsl" );
            builder.print( transformed, "C:/user/My Documents/transformed.xml" );
        }

        return null;
    }
    
    public XMLDocument transformCrosstabToXmlData( InputStream xmlDesign,
                                                   InputStream dataSource,
                                                   Map<String, String> fieldTypes,
                                                   Locale loc, String[] filterPath,
                                                   String[] filterValue ) throws XDOEngineException {

        // Parses the data with whitespace kept. A parse failure returns null, otherwise the design
        // step runs.
        XMLDocument dataDoc = null;
        DOMParser parser = new DOMParser();
        parser.setAttribute("oracle.xdo11g.parser.XMLParser.ExpandEntityRef", Boolean.FALSE);
              parser.setPreserveWhitespace(true);
        try {
              parser.parse(dataSource);
              dataDoc = parser.getDocument();
        }
        catch (Exception e) {
              e.printStackTrace();
        }
        
        if(dataDoc == null){
            return null;
        }

        return transformCrosstabToXmlData(xmlDesign, dataDoc, fieldTypes, loc, filterPath, filterValue);
      
    }


    public XMLDocument transformCrosstabToXmlData( InputStream xmlDesign,
                                                   XMLDocument dataSourceInput,
                                                   Map<String, String> fieldTypes,
                                                   Locale loc, String[] filterPath,
                                                   String[] filterValue ) throws XDOEngineException {
        // Replaces mDocument with this design before the formulas are rewritten.
        mDocument = prepareDomTree( xmlDesign );
        
         //Convert <Average> elements if any into mean and count functors
         NodeList measures = mDocument.getElementsByTagName("RowData");
         // Only the first formula of each RowData is passed to the Average conversion.
         if(measures != null) {
           int len = measures.getLength();
           for(int i=0; i < len; i++) {
             NodeList formulaList = ((XMLElement)(measures.item(i))).getChildrenByTagName("formula");
             if(formulaList != null && formulaList.getLength() > 0) {
               XMLElement formula = (XMLElement)formulaList.item(0);
               XDOFormulaHelper.converAverageFunctorIfAny(formula); 
             }
           } 
         }
        return transformCrosstabToXmlData(dataSourceInput, fieldTypes, loc, filterPath, filterValue);
    }    
    
  
    private XMLDocument transformCrosstabToXmlData( XMLDocument dataSourceInput, Map<String,
                                                    String> fieldTypes, Locale loc, String[]
                                                    filterPath, String[] filterValue ) throws
        XDOEngineException{
        
        // Builds the crosstab data model and an XSL presenter that embeds the model in a crstbl
        // variable. It runs the presenter on the data and returns the result as a document.
        XMLElement root = (XMLElement)( mDocument.getFirstChild() );

        if( root == null ){
            throw new XDOEngineException( "The design document has not root element!" );
        }
        // The per-call manager is built over mDocument, so it sees the design parsed just before.
        XDOModelStateManager mgr = new XDOModelStateManager(mDocument);
      
        // Splits the filters only if no earlier split left positional filters. Called through
        // createHypercubeModel, the split has already run, and the passed path/value arrays are
        // used.
        if (mPositionalFilters == null) {
          processPositionalFilters(filterPath, filterValue);
          filterPath = mFilterPath;
          filterValue = mFilterValue;
        }
        
        if(mPositionalFilters != null){
          mgr.setPositionalFilters(mPositionalFilters);        
        }  
        
        // The manager always gets a non-null map, either the caller's types or an empty one.
        if(fieldTypes != null && fieldTypes.size() > 0){
          mgr.setFieldTypeMap(fieldTypes);        
        } else {
          mgr.setFieldTypeMap(new HashMap<String,String>());
        }
        fieldTypes = mgr.getFieldTypeMap();


        //Register the data types declared in the design
        NodeList typeList = root.getChildrenByTagName("DataType");
        int tLen = typeList.getLength();
        if(tLen > 0){
            sLog.info("Number of types = " + tLen);
          // Registers the DataType entries declared directly under the design root.
          mgr.registerFieldTypes(typeList);
        }
        
        // A root that is not a Crosstab is replaced by its first Crosstab descendant. A design
        // without one fails.
        if( !root.getTagName().equals( "Crosstab" ) ){

            NodeList nodes = root.getElementsByTagName( "Crosstab" );
            sLog.info(  "Number of crosstabs = " + nodes.getLength() );

            if( nodes == null || nodes.getLength() <= 0 ){
                throw new XDOEngineException( "Design xpt doesn't contain any crosstab!" );
            }

            root = (XMLElement)( nodes.item( 0 ) );
            sLog.info(  "Crosstab ID = " + root.getAttribute( "id" ) );
        }

        XslModelContext ctx = new XslModelContext( TagDef.CROSSTAB, TagDef.XML_DATA, loc, null);
        XMLDocument xslDoc = new XMLDocument();
 
        // The formula tag is carried from the engine's manager to this per-call manager.
        mgr.setFormulaTag(mMgr.getFormulaTag());
        XslCrosstabModeler builder = new XslCrosstabModeler( ctx, xslDoc, mgr);
        
        // A filter is set only when both arrays are non-null and non-empty.
        if (filterPath != null && filterValue != null && filterPath.length > 0 && filterValue.length > 0 ) {      
         builder.setFilter(filterPath, filterValue);
       }
       // generateModel returns the model document, and the builder's own document becomes the
       // first stylesheet.
       XMLDocument modelDoc = builder.generateModel( root );
       String modelID = root.getAttribute( "id" );

       // An empty or missing id leaves the model id unset.
       if( modelID != null && modelID.length() > 0 ){
              builder.setModelID( modelID );
       }
       
        XMLDocument firstXsl = builder.getDocument();
        
        if (isDebugMode()) {        
                builder.print( firstXsl, "C:/user/My Documents/firstTransform.xsl" );
                builder.print( modelDoc, "C:/user/My Documents/model_data.xml" );
        } 
                    
       // The data presenter generates a stylesheet from "/". The model's Crosstab element is then
       // embedded in it.
       XslCrosstabPresenter presenter = new XslCrosstabDataPresenter( builder );
       XMLDocument xslPresenter = presenter.generateXsl( "/" );
       Node crosstab = modelDoc.getElementsByTagName( "Crosstab" ).item( 0 );
       if(crosstab != null && "Crosstab".equals(crosstab.getNodeName())){
           
           String modelTag = ( (XslCrosstabDataPresenter)presenter ).getDataModelTag();
           Element tData = (Element)xslPresenter.getElementsByTagName( modelTag ).item( 0 );
           
          if(tData != null){
            //  Find toplevel data.
            Element cubeData = (Element)tData.getParentNode();

            //  Import crosstab to toplevel dom.
            Node imported = xslPresenter.importNode( crosstab, true );

            //  Create variable and initialize it with crosstab.
            Element crs = presenter.createVariable( "crstbl" );
            // The variable goes just before the data-model element in its parent, so the model is
            // bound before it is used. The imported Crosstab becomes the variable's content.
            cubeData.insertBefore( crs, tData );
            crs.appendChild( imported );
            
            String ctxPath = builder.getModelInstanceSelect();
            if (ctxPath != null && ctxPath.length() > 0 ) {                           
                Element tmp = presenter.createCallTemplate( "crosstabModel" );
                // Each positional filter is appended in list order. With context P and positional
                // [A,B] the result is appendPositionalFilter(appendPositionalFilter(P,A),B).
                if (mPositionalFilters != null && mPositionalFilters.size() > 0 ) {
                  for (int i = 0; i < mPositionalFilters.size(); i++) {
                    ctxPath = XDOFilterHelper.appendPositionalFilter(ctxPath, mPositionalFilters.get(i));                    
                  }
                } 
                // The crosstabModel call receives ctxSet and sits inside the imported Crosstab.
                tmp.appendChild( presenter.createWithParam( "ctxSet", ctxPath ) );
                
                ( (Element)imported ).appendChild( tmp );            
            }
          }
          
        if (isDebugMode()) {        
           builder.print( xslPresenter, "C:/user/My Documents/cubeData_presenter.xsl" );
       }
       
       XMLDocument resultDoc = null;

          // With no locale, the fragment transform is used. loc is then taken from the model
          // context, and value formatting is applied only when that locale is non-null.
          if (loc == null) {
            XMLDocumentFragment result =
                XDOXsltHelper.transform(xslPresenter, dataSourceInput, mDocument);

            if (result == null) {
              throw new XDOEngineException("Failed in XDOXsltHelper.transform( ) in transformCrosstabToXmlData()!");
            }

            if(ctx != null){
              loc = ctx.getLocale();
              if(loc != null) {
                XDOXsltHelper.applyValueFormatting(result, ctx);                
              }
            }
           
            resultDoc = new XMLDocument();
            resultDoc.appendChild(resultDoc.importNode(result, true));
            
          }
          else {
        // transform and produce document fragment
            resultDoc =
                XDOXsltHelper.transform(xslPresenter, dataSourceInput, mDocument, loc);
          }
          
          //  Document built.
          return resultDoc;
       }
        // Thrown when the model document contains no Crosstab element.
        throw new XDOEngineException( "Crosstab model doesn't exist!" );
    }
    
    //  View component of model-view pair.
    public XMLDocument transformCrosstabToHtml( InputStream xmlDesign,
                                                XMLDocument dataSourceInput,
                                                Map<String, String> dataTypes,
                                                Locale loc, String[] filterPath,
                                                String[] filterValue )
        throws XDOEngineException{

        // A non-null map replaces the engine manager's types. The crosstab step then copies that
        // map into its per-call manager.
        if(dataTypes != null){
            mMgr.setFieldTypeMap(dataTypes);
        }
      
        return transformCrosstab(xmlDesign, dataSourceInput, loc, filterPath, filterValue);
    }
    
    /**
     * Generates the crosstab model and an HTML presenter, embeds the model in a crstbl variable,
     * and adds the column width and expression templates. It then runs the transform and adds the
     * XHTML meta tag and doctype.
     */
    private XMLDocument renderHtmlCrosstabDocument( XMLElement xdoCrosstab,
                                                    XMLDocument dataSourceInput,
                                                    XslCrosstabModeler builder, 
                                                    XslModelContext ctx,
                                                    Locale loc )
        throws XDOEngineException{
      
        // The model document and the first stylesheet both come from the builder, and debug mode
        // prints both.
        XMLDocument modelDoc = builder.generateModel( xdoCrosstab);        
        
        XMLDocument firstXsl = builder.getDocument();
        
         
        if (isDebugMode()) {       
          
                builder.print( firstXsl, "C:/user/My Documents/firstTransform.xsl" );
                builder.print( modelDoc, "C:/user/My Documents/model_data.xml" );
        }

       XslCrosstabPresenter presenter = new XslCrosstabHtmlPresenter( builder );
       XMLDocument xslPresenter = presenter.generateXsl( "/" );
        Node crosstab = modelDoc.getElementsByTagName( "Crosstab" ).item( 0 );
        if(crosstab != null && "Crosstab".equals(crosstab.getNodeName())){
            // Only the first table element of the presenter is changed.
            Element tbl = (Element)xslPresenter.getElementsByTagName( "table" ).item( 0 );

              if(tbl != null){  
                  int measureCount = builder.getMeasureCount();
                  // When there are measures, the table's width attribute is computed by
                  // cumulativeSum. It runs over every width in the crstbl tree model, starting at
                  // cursor 1.
                  if(measureCount > 0) {
                      Element attr =  presenter.createAttribute("width");
                      Node tblFirstChild = tbl.getFirstChild();
                      tbl.insertBefore(attr, tblFirstChild);
                      Element ctmp = presenter.createCallTemplate("cumulativeSum");
                      attr.appendChild(ctmp);
                      String sel = "$crstbl/Crosstab/tree-model//width";
                      ctmp.appendChild(presenter.createWithParam("valueList", sel));
                      ctmp.appendChild(presenter.createWithParam("cursor","1"));
                  }
                  
                  Element div = (Element)tbl.getParentNode();
                  Node imported = xslPresenter.importNode( crosstab, true );                  

                  //  Create variable and initialize it with crosstab.
                  Element crs = presenter.createVariable( "crstbl" );
                  // The crstbl variable goes right before the table, so the model is bound before
                  // the table reads it.
                  div.insertBefore( crs, tbl );
                  crs.appendChild( imported );
                  
                  String currPath = builder.getModelInstanceSelect();
                  if (currPath != null && currPath.length() > 0 ) {
                      
                      Element tmp = presenter.createCallTemplate( "crosstabModel" );
                      tmp.appendChild( presenter.createWithParam( "ctxSet", currPath ) );
                      
                      ( (Element)imported ).appendChild( tmp );
                  }
                  
              }
              
              // The expression-evaluation template is appended to the stylesheet root on every
              // HTML crosstab render.
              Element formulaTemplate = XDOFormulaHelper.createEvalExpressionTemplate(presenter.getFactory());
              xslPresenter.getFirstChild().appendChild(formulaTemplate);
              if(isDebugMode()){
                    builder.print(xslPresenter, "C:/user/My Documents/crosstab_html_model_presenter.xsl");
              }
         
              // The stylesheet runs with the data and the parsed design. A null result is rethrown
              // as an engine error.
              XMLDocumentFragment result =
                   XDOXsltHelper.transform(xslPresenter, dataSourceInput, mDocument);
            
                if (result == null) {
                    throw new XDOEngineException("Failed in XDOXsltHelper.transform( ) in transformCrosstab()!");
                }

                XMLDocument resultDoc = new XMLDocument();
                resultDoc.appendChild(resultDoc.importNode(result, true));
               
                Element html = (Element) resultDoc.getFirstChild();
                Element head = (Element) html.getFirstChild();
                if (head != null && head.getTagName().equals("head"))
                  {
                    Node child = head.getFirstChild();
                    Element meta = resultDoc.createElement("meta");

                    //  Insert child to head prior to the original first child.
                    head.insertBefore(meta, child);
                    // The meta tag declares UTF-8 HTML, matching the image path.
                    meta.setAttribute("http-equiv", "Content-Type");
                    meta.setAttribute("content", "text/html;charset=utf-8");
                  }                
                  // Create an XHTML DTD and insert it before the root element
                  DTD dtd = new DTD();
                  // The same doctype and XHTML namespace as the image output.
                  dtd.setRootTag(DTD_ROOT_TAG);
                  Element rt = (Element) resultDoc.getFirstChild();
                  rt.setAttribute(NS_XML, NS_VAL_XHTML);
                  resultDoc.insertBefore(dtd, rt);
                  
                  if (isDebugMode()) {
                          builder.print( resultDoc, "C:/user/My Documents/crosstabResult.html" );
                  }
                  
                  //  Document built.
                  return resultDoc;
            }
       
           throw new XDOEngineException( "Crosstab model doesn't exist!" );
    }
    
    //  xmlDesign is Crosstab part of the *.xpt file.
    @Override
    public XMLDocument transformCrosstab( InputStream xmlDesign,
                                          XMLDocument dataSourceInput, Locale loc )
        throws XDOEngineException{
        // Passes null filters, so no filter is set on the modeler.
        return transformCrosstab( xmlDesign, dataSourceInput, loc, null, null );
    }

    /**
     * Parses the design, finds the Crosstab, and builds an HTML crosstab modeler carrying the
     * engine's field types and the design's DataType entries. It then renders the HTML document.
     */
    private XMLDocument transformCrosstab( InputStream xmlDesign,
                                           XMLDocument dataSourceInput, Locale loc,
                                           String[] filterPath, String[] filterValue )
        throws XDOEngineException{
        
        mDocument = prepareDomTree( xmlDesign );
        XMLElement root = (XMLElement)XDOXsltHelper.getFirstChildElement(mDocument);
        // DataType entries are read from the design root before the root may be switched to a
        // Crosstab descendant.
        NodeList typeList = root.getChildrenByTagName("DataType");
        if( root == null ){
            throw new XDOEngineException( "The design document has not root element!" );
        }
        if(!root.getTagName().equals("Crosstab")){

            NodeList nodes = root.getElementsByTagName( "Crosstab" );
            sLog.info(  "Number of crosstabs = " + nodes.getLength() );

            if( nodes == null || nodes.getLength() <= 0 ){
                throw new XDOEngineException( "Design xpt doesn't contain any crosstab!" );
            }

            root = (XMLElement)( nodes.item( 0 ) );
            sLog.info(  "Crosstab ID = " + root.getAttribute( "id" ) );
        }
        
        // The model context targets HTML output with the caller's locale.
        XslModelContext ctx = new XslModelContext(TagDef.CROSSTAB, TagDef.HTML, loc, null);
        XMLDocument xslDoc = new XMLDocument();
        XslCrosstabModeler builder = new XslCrosstabModeler( ctx, xslDoc, new XDOModelStateManager());
        XDOModelStateManager modelManager = builder.getModelManager();
        // A filter is set only when both arrays are non-null and non-empty.
        if (filterPath != null && filterValue != null && filterPath.length > 0 && filterValue.length > 0 ) {
          builder.setFilter(filterPath, filterValue);
        }
        // The engine manager's types are copied in first, then the design's DataType entries are
        // registered on top of them.
        modelManager.setFieldTypeMap(mMgr.getFieldTypeMap());
        if ( (modelManager != null) && (typeList != null) && (typeList.getLength() > 0))
        {
          modelManager.registerFieldTypes(typeList);
        }
        XMLDocument resultDoc = renderHtmlCrosstabDocument(root, dataSourceInput, builder, ctx, loc);
      
        return resultDoc;
    }

    private XMLDocument transformSelector(InputStream selectorInputStream, 
                                  XMLDocument dataSourceInput, 
                                  Map<String, String> dataTypes, Locale loc) throws XDOEngineException {
      // Parses the selector design, uses the first "selector" element or else the first
      // "Selector", turns it into a crosstab element and renders it as HTML. Returns null when
      // there is no selector.
      XMLDocument resultDoc = null;
      XMLDocument doc = 
        XDOXsltHelper.makeDataDOM(selectorInputStream);

      NodeList slist = doc.getElementsByTagName("selector");     
      if((slist == null) || (slist.getLength() == 0)){
        slist = doc.getElementsByTagName("Selector");
      }
      if((slist != null) && slist.getLength() > 0){
        XMLElement selector = (XMLElement)(slist.item(0));
        XslModelContext ctx = new XslModelContext(TagDef.CROSSTAB, TagDef.HTML_SELECTOR, loc, null);
        XMLDocument xslDoc = new XMLDocument();
        XslCrosstabModeler builder = new XslCrosstabModeler( ctx, xslDoc, new XDOModelStateManager());
        XDOModelStateManager modelManager = builder.getModelManager();
        // The caller's types are set as given, including null.
        modelManager.setFieldTypeMap(dataTypes);
          
        XMLElement xdoCrosstab = ModelingService.makeXDOCrosstab(selector, builder);
        XMLElement selectorParent = (XMLElement)(selector.getParentNode());
        // The crosstab replaces the selector in its parent, so the design tree holds the crosstab
        // during rendering.
        selectorParent.replaceChild(xdoCrosstab, selector);
        
         resultDoc = renderHtmlCrosstabDocument(xdoCrosstab, dataSourceInput, builder, ctx,loc);
      }
      return resultDoc;
    }

    public void setDebugMode() {
        // Sets debug mode only on the engine's own manager. Every debug print in this engine
        // checks that flag, including those on per-call paths.
        mMgr.setDebugMode();
    }

    public boolean isDebugMode() {
        return mMgr.isDebugMode();
    }

    @Override
    public void setTimeZoneID(String pTimeZoneID) {
      // Stored for applyDefaultValues. The value null turns the time zone injection off.
      mTimeZoneID = pTimeZoneID;
    }

    @Override
    public String getTimeZoneID() {
      return mTimeZoneID;  
    }
  
}
