package oracle.xdo.common.xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import oracle.xdo.XDOException;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.tmp.TmpFile;
import oracle.xdo.common.util.ContextCache;
import oracle.xdo.common.util.ThreadContext;
import oracle.xdo.template.fo.util.Uri;
import oracle.xdo.template.fo.xml2xsd.DataModel;
import oracle.xdo.template.fo.xml2xsd.OptimizeXSL;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.DTD;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLParseException;
import oracle.xml.parser.v2.XMLParser;
import oracle.xml.parser.v2.XSLException;
import oracle.xml.parser.v2.XSLProcessor;
import oracle.xml.parser.v2.XSLStylesheet;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * The wrapper/adapter class for XSLT using TFC XSLProcessor.
 */
public class XSLTClassic implements XDOXSLT {
  private static final String ORA_XSLT_NAMESPACE = "http://www.oracle.com/XSL/Transform/java/";
  private static final String FAILED_SECURE_NS = "XSLTClassic: Failed Secure Java Extensions check.";

  private static final String []
    sAllowedXSLTExtension = {
      "oracle.xdo.template.rtf.XSLTFunctions",
      "com.siebel.xmlpublisher.reports.XSLFunctions",
      "oracle.com.xmlpublisher.reports.BIPExtension",
      "java.lang.String",
      "java.util.Date",
      "java.util.Calendar",
    	"oracle.tip.pc.services.functions.Xpath20",
      "oracle.tip.esb.server.headers.ESBHeaderFunctions",
      "oracle.tip.pc.services.functions.ExtFunc"
      };
  private static final String []
    sBlockedXSLTExtension = {
      "java.lang.*",
      "java.util.*",
      "java.io.*",
      "java.time.*",
      "javax.*",
      "java.sql.*",
      "java.security.*",
      "java.rmi.*",
      "java.net.*",
      "java.nio.*",
      "java.beans.*",
      "java.awt.*",
      "java.applet.*",
      "org.*",
      "oracle.xdo.*"
      };

  XSLProcessor      mXSLProcessor;
  DOMParser         mXmlParser;
  OutputStream      mOutput;
  Properties        mProp; // Variables=value for XSL Processor
  Properties        mConfigProp;  // Configuration properties;
  Object            mPageManager = null;
  Hashtable         mContextHash = new Hashtable(21);
  private File      mTmpFile;
  // Processing mode
  private boolean   mIsSecure = false;
  // keep XSL String to allow re-use
  private   String  mXslStr = null;

  public XSLTClassic()
  {
    mProp      = new Properties();
    mXmlParser = new DOMParser();
    mXmlParser.setPreserveWhitespace(true);

    // call mXmlParser.setXMLProperty("oracle.xml.parser.replaceIllegalChars", Boolean.TRUE);
    invokeSetXMLProperty(mXmlParser, "oracle.xml.parser.replaceIllegalChars", Boolean.TRUE);
    invokeSetErrorHandler(mXmlParser, new XSLTErrorHandler(this));

    // This is only available on Oracle Parser. DO NOT USE IF you don't know the impact!!
    mXmlParser.setAttribute("oracle.xml.parser.XMLParser.ExpandEntityRef", Boolean.FALSE);

    Logger.log(this, XMLParser.getReleaseVersion(), 1);
  }

  public XSLTClassic(Object xdoxslt)
  {
    this();
    setXSLProcessor(xdoxslt);
  }


    /**
     * Errors here are logged and swallowed, so the parser keeps its previous doctype.
     */
    private void setDummyDoctype(){
    try{
      DTD dtd = null;
      DOMParser domParser = new DOMParser();
      StringBuffer strBuf = new StringBuffer();

      strBuf.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\r");
      strBuf.append("<!ELEMENT dummyroot (#PCDATA)>\r");
      StringReader strReader = new StringReader(strBuf.toString());
      domParser.parseDTD(strReader, "dummyroot");
      dtd = domParser.getDoctype();
      strReader.close();
      mXmlParser.setDoctype(dtd);
    }catch(Exception exc){
      Logger.log(exc);
    }
  }


  public Hashtable getContextHash()
  {
    return mContextHash;
  }

  /**
   * gets the release version of this parser.
   * @return the version number in the string format major.minor.build
   *
   */
  public String getReleaseVersion()
  {
    return XMLParser.getReleaseVersion();
  }

  /**
   * Sets the configuration. Properties named "xslt.xxx" are passed to the
   * XSLT processor as "xxx"; parser related settings are applied to the
   * XML parser. Setting null does nothing.
   *
   * @param prop    Configuration object to set to XSL Processor
   */
  public void setConfig(Properties prop){
    if(prop == null){
      return;
    }
    // The full configuration is copied so that later changes to the caller's Properties do not
    // affect it.
    mConfigProp = XSLTWrapper.copyProperties(prop);
    for(Enumeration enm = prop.keys();enm.hasMoreElements();){
      String key = (String)enm.nextElement();
      if(key.startsWith("xslt.")){
        // The "xslt." prefix is stripped, so "xslt.foo=bar" becomes the stylesheet parameter foo.
        mProp.put(key.substring("xslt.".length()),
                  prop.getProperty(key));
      }
      if(key.equals("xml-preserve-whitespace")){
        String val = prop.getProperty(key);
        if(val.equalsIgnoreCase("true")){
          mXmlParser.setPreserveWhitespace(true);
        } else{
          mXmlParser.setPreserveWhitespace(false);
        }
      }
    } // end of for

    // If true, the parser replaces illegal characters instead of failing.
    boolean replaceIllegalChars =
      Boolean.valueOf(prop.getProperty("xdk-ignore-invalid-char",
                                       "true")).booleanValue();

    invokeSetXMLProperty(mXmlParser, "oracle.xml.parser.replaceIllegalChars",
                         Boolean.valueOf(replaceIllegalChars));

    String ignoreDocType = prop.getProperty("xml-ignore-doctype", "false");

    // A small DTD for "dummyroot" is installed as the parser doctype. Failures are only logged.
    if("true".equalsIgnoreCase(ignoreDocType)){
      setDummyDoctype();
    }

    // Check page manager properties if scalable configuration property is
    // specified.
    if (!hasScalableSupport(prop)) {
      Logger.log(this, "Scalable Feature Disabled", 1);
    } else {
      String tmpDir = prop.getProperty("system-temp-dir");
      if(tmpDir != null){
        // Try to create a temporary file for the partial DOM
        File tmpFile = null;
        try
        {
          tmpFile = TmpFile.createTmpFile("cxml", ".dat", tmpDir);
        }
        catch (IOException ioEx) {
          Logger.log(this, ioEx, 4);
          Logger.log(this, "Scalable Feature Disabled", 1);
          // Returning here also skips the xslt-forward-read handling below.
          return;
        }

        try {
          invokeSetAttribute(mXmlParser,
                             getStaticField("oracle.xml.parser.v2.DOMParser", "PARTIAL_DOM"),
                             Boolean.TRUE);
          mPageManager = createFilePageManager(tmpFile); // usually oracle.xml.parser.v2.FilePageManager
          invokeSetAttribute(mXmlParser,
                             getStaticField("oracle.xml.parser.v2.DOMParser", "PAGE_MANAGER"),
                             mPageManager);
        } catch (Exception e) {
          Logger.log(this, e, 4);
        }

        // The temp file is recorded even if page manager setup failed, so deleteTmpFile still
        // removes it.
        mTmpFile     = tmpFile;

        Logger.log("XSLT temporary file (" + mTmpFile.getAbsolutePath() + ") is set.", 1);
        // Adding clean up task in case clean method is not called.
        ThreadContext.addCleaningTask(mPageManager,  "close",  null);
        ThreadContext.addCleaningTask(mTmpFile,      "delete", null);
      }
    }

    boolean accessModeReadForward =
      Boolean.valueOf(prop.getProperty("xslt-forward-read",
                                       "false")).booleanValue();

    // Enables forward read access for the XMLDocument created by the parser.
    if (accessModeReadForward) {
      try {
        invokeSetAttribute(mXmlParser,
                           getStaticField("oracle.xml.parser.v2.XMLDocument", "ACCESS_MODE"),
                           getStaticField("oracle.xml.parser.v2.XMLDocument", "FORWARD_READ"));
        Logger.log(this, "XMLDocument.ACCESS_MODE is set to FORWARD_READ.", 1);
      }
      catch (Exception e) {
        Logger.log(this, e, 4);
      }
    }

  }

  /**
   * Sets the EntityResolver that must be used for this transformation.
   *
   * @param entityResolver The org.xml.sax.EntityResolver that must be used by the XSLTProcessor to resolve external entities.
   */
  public void setEntityResolver(EntityResolver entityResolver) {
    try {
      invokeSetEntityResolver(mXSLProcessor, entityResolver);
      invokeSetEntityResolver(mXmlParser, entityResolver);
    } catch(Exception ex) {
      Logger.log(this, ex, 4);
    }
  }

  /**
   * Sets the object of type XSLProcessor.
   *
   * @param xslt    Pass XSLProcessor instance.
   */
  public void setXSLProcessor(Object xslt){
    mXSLProcessor = (XSLProcessor)xslt;
  }

  /**
   * Transforms an xml document using XSL stylesheet.
   *
   * @param  xml         XML document
   * @param  xsl         XSLT style sheet
   * @param  out         result stream
   */
  public void transform(InputStream xml,
                        InputStream xsl, OutputStream out) throws Exception
  {
    // "." gives a base URL against which relative imports and includes resolve.
    URL baseURL = Uri.createURL("."); // this is for XSLT transformation
    mXmlParser.setBaseURL(baseURL);
    // The XML is parsed before the XSL. A parse error in the data therefore stops the transform
    // before the stylesheet is read.
    mXmlParser.parse(xml);

    // Parse XSL separately so that it can be checked and optimized.
    XMLDocument xslDoc = loadXslAsXMLDocument(xsl, baseURL);

    // Check for secure Java extensions if running in secure mode
    if (!checkSecureJavaExtensions(xslDoc, mIsSecure))
    {
      throw new XDOException(FAILED_SECURE_NS);
    }

    mOutput = out;
    transform(xslDoc, baseURL);
  }

  /**
   * Transforms an xml document using XSL stylesheet.
   *
   * @param  xml         XML document
   * @param  xsl         XSLT style sheet
   * @param  out         result stream
   */
  public void transform(Reader xml,
                        Reader xsl, OutputStream out) throws Exception
  {
    URL baseURL = Uri.createURL("."); // this is for XSLT transformation
    mXmlParser.setBaseURL(baseURL);
    mXmlParser.parse(xml);

    // Parse XSL separately so that it can be checked and optimized.
    XMLDocument xslDoc = loadXslAsXMLDocument(xsl, baseURL);

    // Check for secure Java extensions if running in secure mode
    if (!checkSecureJavaExtensions(xslDoc, mIsSecure))
    {
      throw new XDOException(FAILED_SECURE_NS);
    }

    mOutput = out;
    transform(xslDoc, baseURL);
  }

  /**
   * Transforms an xml document using XSL stylesheet.
   *
   * @param  xml         XML document
   * @param  xsl         XSLT style sheet
   * @param  out         result stream
   */
  public void transform(InputStream xml,
                        Reader xsl, OutputStream out) throws Exception
  {
    URL baseURL = Uri.createURL("."); // this is for XSLT transformation
    mXmlParser.setBaseURL(baseURL);
    mXmlParser.parse(xml);

    // Parse XSL separately so that it can be checked and optimized.
    XMLDocument xslDoc = loadXslAsXMLDocument(xsl, baseURL);

    // Check for secure Java extensions if running in secure mode
    if (!checkSecureJavaExtensions(xslDoc, mIsSecure))
    {
      throw new XDOException(FAILED_SECURE_NS);
    }

    mOutput = out;
    transform(xslDoc, baseURL);
  }

  /**
   * Transforms an xml document using XSL stylesheet.
   *
   * @param  xml         XML document
   * @param  xsl         XSLT style sheet
   * @param  out         result stream
   */
  public void transform(Reader xml,
                        InputStream xsl, OutputStream out) throws Exception
  {
    URL baseURL = Uri.createURL("."); // this is for XSLT transformation
    mXmlParser.setBaseURL(baseURL);
    mXmlParser.parse(xml);

    // Parse XSL separately so that it can be checked and optimized.
    XMLDocument xslDoc = loadXslAsXMLDocument(xsl, baseURL);

    // Check for secure Java extensions if running in secure mode
    if (!checkSecureJavaExtensions(xslDoc, mIsSecure))
    {
      throw new XDOException(FAILED_SECURE_NS);
    }

    mOutput = out;
    transform(xslDoc, baseURL);
  }

  /**
   * Passes error stream to display warning or error message.
   *
   * @param  errStream    Error stream.
   */
  public void setErrorStream(OutputStream errStream) throws Exception
  {
    mXSLProcessor.showWarnings(true);
    mXSLProcessor.setErrorStream(errStream);
    mXmlParser.showWarnings(true);
    mXmlParser.setErrorStream(errStream);
  }

  /**
   * Sets the secure flag to true
   * @param isSecure if true, sets the secure flag
   */
  public void setSecure(boolean isSecure)
  {
    mIsSecure = isSecure;
    // Only a true flag touches the processor. mXSLProcessor must already be set, or
    // invokeSetAttribute fails and only a log entry results.
    if(mIsSecure)
    {
      String secureAttr = getStaticField("oracle.xml.parser.v2.XMLConstants",
                                         "FEATURE_SECURE_PROCESSING");
      if (secureAttr == null || secureAttr.length() == 0)
      {
        Logger.log("XSLTClassic: Failed to get secure attribute.", 5);
      }
      else
      {
        Boolean isSecureBoolean = isSecure ? Boolean.TRUE : Boolean.FALSE;
        try
        {
          invokeSetAttribute(mXSLProcessor, secureAttr, isSecureBoolean);
        }
        catch(Exception ex)
        {
          Logger.log("XSLTClassic: Failed to set secure attribute on XSLProcessor.", 5);
        }
      }
    }
  }

  private void deleteTmpFile()
  {
    if (mPageManager != null) {
      try {
        invokeFileManagerClose(mPageManager);
      }
      catch (Exception e) {}
      mPageManager = null;
    }
    if(mTmpFile != null){
      // A failed delete is logged only if the file still exists afterwards.
      if ( !mTmpFile.delete() && mTmpFile.exists() ) {
        Logger.log(this, "Failed to delete temporary file " + mTmpFile.getAbsolutePath(), 5);
      }
      mTmpFile = null;
    }
  }

  private void transform(XMLDocument xslDoc, URL baseURL)
    throws XSLException, IOException, Exception
  {
    XMLDocument doc    = mXmlParser.getDocument();
    String      dockey = ContextCache.getUniqueID(doc);

    if(mConfigProp != null){
      // Optimize the XSL against the data model, if one was registered.
      DataModel dmodel = (DataModel)ThreadContext.contextGet("DataModel");
      if( dmodel!=null )
      {
        ThreadContext.contextRemove( "DataModel" );
        OptimizeXSL oxsl = new OptimizeXSL( dmodel );
        oxsl.optimize(xslDoc);
      }
    }

    // The document key is wrapped in apostrophes so the stylesheet receives it as an XPath string
    // literal rather than an expression.
    mProp.setProperty("_XDOCTX", "'" + dockey + "'");
    // Adding clean up task in case clean method is not called.
    ThreadContext.addCleaningTask("ContextCache", "removeAllContexts", new Object[] {dockey});
    // update import stuff before setting the stylesheet
    updateImportVars(this, xslDoc, mProp);

    // need to update base URL for import/include cases
    mXSLProcessor.setBaseURL(baseURL);

    // The possibly optimized and rewritten DOM is serialized and re-parsed as the stylesheet. The
    // string is kept in mXslStr for getXSLString.
    StringWriter xslStrWriter = new StringWriter(32768);
    xslDoc.print(xslStrWriter);

    mXslStr = xslStrWriter.toString();
    xslStrWriter = null;

    StringReader sslStrReader = new StringReader(mXslStr);

    if(Logger.isDebugMode()){
      // Create temp XSL
      Reader tmpr = Logger.logFile(sslStrReader, "xdo_xsltin_", ".xsl");
      tmpr.close();
      // The debug copy reads the reader to its end. reset() rewinds a StringReader to its start
      // when no mark was set, so the stylesheet is still built from the full text.
      sslStrReader.reset();
    }
    XSLStylesheet xslStylesheet =
      mXSLProcessor.newXSLStylesheet(sslStrReader);

    // URI param
    for(Enumeration enm =mProp.keys();enm.hasMoreElements();){
      String key = (String)enm.nextElement();
      String val = mProp.getProperty(key);
      // Every parameter, including _XDOCTX and the "xslt." config values, passes through
      // escapeApos before it is set.
      xslStylesheet.setParam(key, escapeApos(val));
    }

    // The same page manager given to the parser is also handed to the processor, so both use one
    // backing file.
    if (mPageManager != null) {
      try {
          invokeSetAttribute(mXSLProcessor,
                             getStaticField("oracle.xml.parser.v2.DOMParser", "PAGE_MANAGER"),
                             mPageManager);
      }
      catch (Exception e) {
        Logger.log(this, e, 4);
      }
    }
    try
    {
      // These context entries live under dockey only while processXSL runs. The finally block
      // removes them whether or not the transform fails.
      ContextCache.addContext(dockey, 10001, mContextHash);
      ContextCache.addContext(dockey, 10002, mConfigProp);
      ContextCache.addContext(dockey, 10003, doc);
      // A fresh XMLDocument is made available to the thread for this processXSL call and removed
      // in the finally block.
      ThreadContext.contextPut("tempXmlDocument", (Document)Class.forName("oracle.xml.parser.v2.XMLDocument").newInstance());
      mXSLProcessor.processXSL(xslStylesheet, doc, mOutput);
    }
    catch (XSLException e)
    {
      throw e;
    }
    catch (IOException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw e;
    } finally {
      ContextCache.removeContext(dockey, 10001);
      ContextCache.removeContext(dockey, 10002);
      ContextCache.removeContext(dockey, 10003);
      ThreadContext.contextRemove("tempXmlDocument");

      // Delete the temporary file if required.
      deleteTmpFile();
      mXmlParser.reset();
      mProp.clear();
      mPageManager = null;
      mProp        = new Properties();
    }
  }

  /**
   * If the given string begins and ends with the same quote and also
   * contains that quote inside, the outer quotes are replaced by the
   * other quote character.
   * <br>i.e. "'abc\''" is changed to ""abc\'""
   * <br>Same goes to "
   *
   * @param src        Source string
   * @return           Result string
   */
  static String escapeApos(String src){
    String result = src;
    // Strings of two characters or fewer, such as "''", are returned unchanged.
    if(src==null || src.length() <=2){
      return result;
    }
    char quoteCh = src.charAt(0);
    if(quoteCh != '\''&& quoteCh !='"'){
      return result;
    }
    // The outer quotes are swapped only if the same quote also appears strictly inside. For
    // example, "'a'b'" becomes "\"a'b\"", while "'abc'" is left as is because pos equals lastPos.
    int pos = src.indexOf(quoteCh, 1);
    int lastPos = src.length()-1;
    if(pos >0 && pos < lastPos && src.charAt(lastPos) == quoteCh){
      String newQuoteStr = quoteCh =='\'' ? "\"" : "'";
      result = newQuoteStr + src.substring(1, lastPos) + newQuoteStr;
    }

    return result;
  }



    /**
     * Create File Page Manager that TFC uses for the scalable
     * (partial DOM) feature.
     *
     * @param tmpFile     Temporary file backing the page manager
     * @return            the page manager instance
     */
    private Object createFilePageManager(File tmpFile) throws ClassNotFoundException
                                           , InstantiationException, NoSuchMethodException
                                           , IllegalAccessException
                                           , InvocationTargetException {

  Class          cls = Class.forName("oracle.xml.parser.v2.FilePageManager");
  Class[]        partypes = new Class[2];
  partypes[0] = String.class;
  partypes[1] = String.class;
  Constructor    ct = cls.getConstructor(partypes);
  Object[]       arglist = new Object[2];
  // FilePageManager is built from the absolute file path and the mode "new".
  arglist[0] = tmpFile.getAbsolutePath();
  arglist[1] = "new";

    return ct.newInstance(arglist);
  }


    /**
     *
     * @param pageManager       FilePageManager class.  oracle.xml.parser.v2.FilePageManager.
     */
    private void invokeFileManagerClose(Object pageManager) throws NoSuchMethodException
                                            , InvocationTargetException, IllegalAccessException {
  Class[] param = new Class[0];
  Method  close = null;

    close = pageManager.getClass().getMethod("close", param);
    close.invoke(pageManager);
  }

    /***
     * call XMLParser.setXMLProperty(String, Object)
     */
    private void invokeSetXMLProperty(Object obj, String pName, Object val) {
  Class[]  param = { String.class, Object.class};
  Method  setXMLProperty = null;

  try {
      setXMLProperty = obj.getClass().getMethod("setXMLProperty", param);
      setXMLProperty.invoke(obj, pName, val);
  }
  catch (Exception e) {
      Logger.log(this, "Error calling XMLParser.setXMLProperty(String, Object)"
           , 1) ;
  }
    }

    /***
     * call public void XMLParser.setErrorHandler(ErrorHandler)
     */
    private void invokeSetErrorHandler(Object obj, ErrorHandler errHandler) {
  Class[]  param = { ErrorHandler.class};
  Method  setErrorHandler = null;

  try {
      setErrorHandler = obj.getClass().getMethod("setErrorHandler", param);
      setErrorHandler.invoke(obj, errHandler);
  }
  catch (Exception e) {
        Logger.log(this, e.getMessage(), 1) ;
  }
    }

  /**
   * Replace user variables present in URI (import URI/call template name).
   *
     * For example "${SAMPLES_DIR}table.xsl" is replaced with
     * "SAMPLES:table.xsl" if SAMPLES_DIR has value of "SAMPLES:"
   *
   * @param me         Owner object used for logging
     * @param originStr  Original string contains ${XSL_VAR} in it
     * @param userVars   ${XSL_VARS} and its values
     * @return           the replaced string, or null if a variable has no value
     */
  private static String replaceVars(Object me, String originStr, Properties userVars) {
    // With no variables at all, the original instance is returned, and updateImportVars then sees
    // no change.
    if ((originStr == null) || (userVars == null) || userVars.size() == 0) {
      return originStr;
    }

    int length = originStr.length();
    StringBuffer strBuffer = new StringBuffer();

    boolean changed = false;
    boolean hasError = false;
    int i = 0;

    while (i < length) {
      int stUserVar = originStr.indexOf("${", i);
      // If there is no closing brace after "${", scanning stops and the remaining text is appended
      // unchanged.
      int edUserVar = originStr.indexOf("}", stUserVar + 1);

      if ((stUserVar == -1) || (edUserVar == -1)) {
        break;
      }
      changed = true;
      if (stUserVar > i) {
        strBuffer.append(originStr.substring(i, stUserVar));
      }
      String userVar = originStr.substring(stUserVar + 2, edUserVar);
      Object userVarValue = userVars.get(userVar);
      // userVars can also be qualified like ${xslt.NAME}
      if (userVarValue == null) userVarValue = userVars.get("xslt."+userVar);
      if (userVarValue != null) {
        String s = String.valueOf(userVarValue);
        // Make sure we don't return quoted string
        if (s != null && s.length() > 2) {
          char c1 = s.charAt(0);
          char c2 = s.charAt(s.length() - 1);
          if ((c1 == '\'' || c1 == '"') && c2 == c1) {
            s = s.substring(1, s.length() - 1);
          }
        }
        strBuffer.append(s);
      } else {
        Logger.log(me, "Failed to replace ${" + userVar + "} in import URL '" + originStr + "'.", 5);
        // unchanged
        strBuffer.append("${" + userVar + "}");
        hasError = true;
      }
      i = edUserVar + 1;
    }

    // One unresolved variable makes the whole result null, even if others were replaced, and the
    // caller then leaves that attribute untouched.
    if (hasError) {
      return null;
    }

    if (changed) {
      strBuffer.append(originStr.substring(i));
      return strBuffer.toString();
    }

    // The same instance is returned when nothing matched. updateImportVars relies on this identity
    // in its != test.
    return originStr;
  }

  /***
   * Calls obj.setAttribute(String, Object) through reflection.
   */
  private Object invokeSetAttribute(Object obj, String key, Object data)
                                        throws NoSuchMethodException,
                                               InvocationTargetException,
                                               IllegalAccessException {
  Class[]    param = { String.class, Object.class};
  Method     setAttribute = null;

    setAttribute = obj.getClass().getMethod("setAttribute", param);
    return setAttribute.invoke(obj, key, data);
  }

    /**
     * Check properties set to enable scalable feature. Requires
     * xslt-scalable to be set to a value other than "false" and the
     * parser to support PARTIAL_DOM and PAGE_MANAGER.
     *
     * @param prop     Configuration properties
     * @return         true if scalable feature can be used else false.
     */
  private boolean hasScalableSupport(Properties prop){
    if(prop == null ) return false;
    // Any value other than "false", in any case, requests the feature. It also requires DOMParser
    // to expose PARTIAL_DOM and PAGE_MANAGER.
    if(prop.getProperty("xslt-scalable", "false").equalsIgnoreCase("false") ){
      return false;
    }
    try {
      Class domparser = Class.forName("oracle.xml.parser.v2.DOMParser");
      Field check1 = domparser.getField("PARTIAL_DOM");
      Field check2 = domparser.getField("PAGE_MANAGER");
    } catch (Exception e) {
      return false;
    }
    return true;
  }

  /**
   * The field must be a public static String, or the cast fails and "" is returned.
   */
  private String getStaticField(String cName, String fName){
    try {
      Class domparser = Class.forName(cName);
      Field check1 = domparser.getField(fName);
      return   (String) check1.get(domparser);
    } catch (Exception e) {
      // An empty string, not null, signals that the class or field is missing. setSecure tests for
      // both.
      return "";
    }
  }


    /**
     *  Load XSL as XMLDocument.
     *
     * @param xslIn      XSL as InputStream or Reader
     * @param baseUrl    Base URL of the XSL
     * @return           the parsed document, or null if xslIn is neither
     */
  protected static XMLDocument loadXslAsXMLDocument(Object xslIn, URL baseUrl)
                                    throws XMLParseException, SAXException, IOException {
    XMLDocument    doc = null;
    DOMParser      parser = new DOMParser();

    parser.setBaseURL(baseUrl);
    // Whitespace is preserved so processing instructions stay in the document.
    parser.setPreserveWhitespace(true);     // need to get PI section
    parser.setAttribute("oracle.xml.parser.XMLParser.ExpandEntityRef", Boolean.FALSE);
    // Any argument other than an InputStream or a Reader yields null.
    if (xslIn instanceof InputStream) {
      parser.parse((InputStream) xslIn);
    } else if (xslIn instanceof Reader) {
      parser.parse((Reader) xslIn);
    } else {
      return doc;
    }

    doc = parser.getDocument();
    return doc;
  }

  /**
   * update import/call-templates with templates URI that has
   * variables in the form of ${xxx}.
   *
   * Variables in the URI are replaced with the values from the
   * given properties so that it can point the correct XSL template.
   *
     * @param me         Owner object used for logging
     * @param xslDoc     XSL document
     * @param props      XSL variable and its value
     */
  protected static void updateImportVars(Object me, Document xslDoc, Properties props) {
    String[][] ListOfChages = {      // [flag][0] <element name> : [flag][1] <attribute name>
                                     { "import",        "href"},
                                     { "call-template", "name"}
                                     };

    boolean hasError = false;
    for (int i = 0; i < ListOfChages.length; i++) {
      String      elmName = ListOfChages[i][0];
      String      attrName = ListOfChages[i][1];
      NodeList    nodelist = xslDoc.getElementsByTagName(elmName);
      int         nlLng = nodelist.getLength();

      for (int nlIdx = 0; nlIdx < nlLng; nlIdx++) {
        Node    node = nodelist.item(nlIdx);
        if (!(node instanceof Element)) {
          continue;
        }

        Element    elm = (Element) node;
        String     selectValue = elm.getAttribute(attrName);
        String     newSelectVal = replaceVars(me, selectValue, props);
        if (newSelectVal == null) {
          hasError = true;
        } else {
          // A reference comparison is intended here, since replaceVars returns the original
          // instance when nothing changed.
          if (newSelectVal != selectValue) {
            elm.removeAttribute(attrName); // force to get notice
            elm.setAttribute(attrName, newSelectVal);
            Logger.log(me, "Updated: xsl:" + elmName + " " + attrName + "='" + newSelectVal + "'", 1);
          }
        }
      }  // end of elements
    }  // end of supported operations

    // On any unresolved variable, all properties are logged once to help find the missing name.
    if (hasError) {
      StringBuilder sb = new StringBuilder(256);
      Enumeration e = props.propertyNames();
      while (e.hasMoreElements()) {
        String pname = (String)e.nextElement();
        String pvalue = props.getProperty(pname);
        sb.append(" {").append(pname).append("=").append(pvalue).append("}");
      }
      Logger.log(me, "XSLTClassic.updateImportVars: props=" + sb.toString() + ".", 5);
    }
  }  // end of updateVars

  /**
   * Check for secure Java extensions.
   * @param src string to check for
   * @param isSecure if non-empty string and secure mode is enabled, blocked extensions will return false.
   * @return true if src is an allowed Java extension otherwise false.
   */
  private static boolean isAllowedXSLTExtension(String src, boolean isSecure)
  {
    // An empty or null name counts as allowed, so a namespace that is exactly the bare prefix
    // passes the check.
    if (src == null || src.length() == 0)
    {
      return true;
    }
    // first compare against whitelist
    for (String s : sAllowedXSLTExtension)
    {
      if (s.equals(src))
      {
        return true;
      }
    }
    // next compare against blacklist
    for (String s : sBlockedXSLTExtension)
    {
      // An entry ending in "*" blocks by prefix on the text before the "*". For example,
      // "java.io.*" becomes "java.io." and blocks "java.io.File", but not "java.iox".
      if (s.endsWith("*"))
      {
        String newS = s.substring(0, s.length() - 1);
        if (src.startsWith(newS))
        {
          return false;
        }
      }
      else if (s.equals(src))
      {
        return false;
      }
    }
    // A name on neither list passes only when secure mode is off.
    return !isSecure; // if secure mode true, then return false. Otherwise true
  }

  /**
   * Checks for secure Java extensions declarations within XSL template.
   * @param doc the XSL template
   * @param isSecure true if running in secure mode otherwise false
   * @return true if no non-allowed java extensions are found.
   */
  static boolean checkSecureJavaExtensions(Document doc, boolean isSecure)
  {
    // The check starts at the document element, so every element in the stylesheet is covered.
    Element elm = doc.getDocumentElement();
    return checkSecureJavaExtensionsRecursive(elm, isSecure);
  }

  /**
   * Performs a recursive descent to obtain all attribute nodes part of
   * ORA_XSLT_NAMESPACE.
   *
   * @param elm
   * @param isSecure
   * @return true if all extensions are allowed otherwise false
   */
  private static boolean checkSecureJavaExtensionsRecursive(Element elm, boolean isSecure)
  {
    NamedNodeMap nnm = elm.getAttributes();
    int len = nnm.getLength();
    Attr attr = null;
    for (int i = 0; i < len; i++) {
      attr = (Attr)nnm.item(i);
      String namespace = attr.getNamespaceURI();
      // Attributes without a namespace URI are skipped, so only namespaced attributes, such as
      // namespace declarations, are examined.
      if(namespace == null)
      {
        continue;
      }
      String val = attr.getValue();
      if(val == null)
      {
        continue;
      }
      // Only attribute values starting with the Java extension namespace are checked. The trimmed
      // rest is the class name, e.g. ORA_XSLT_NAMESPACE + "java.util.Date" gives "java.util.Date".
      if(val.startsWith(ORA_XSLT_NAMESPACE))
      {
        String s = val.substring(ORA_XSLT_NAMESPACE.length()).trim();
        if(!isAllowedXSLTExtension(s, isSecure))
        {
          Logger.log("Namespace '" + val + "' failed Secure Java Extensions check.", 5);
          // The first disallowed extension ends the whole descent with false. Later attributes and
          // children are not visited.
          return false;
        }
      }
    }
    NodeList children = elm.getChildNodes();
    if(children == null)
    {
      return true;
    }
    int childCount = children.getLength();
    for(int idx = 0; idx < childCount; idx++)
    {
      Node child = children.item(idx);
      // Only element children are descended into. Text, comments and PIs carry no attributes to
      // check.
      if(child instanceof Element)
      {
        Element childElm = (Element) child;
        if(!checkSecureJavaExtensionsRecursive(childElm, isSecure))
        {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * call public void XSLProcessor.setEntityResolver(EntityResolver)
   */
  private void invokeSetEntityResolver(Object xslProcessor, EntityResolver entityResolver) throws Exception
  {
    Class[] param = { EntityResolver.class};
    Method setEntityResolver = null;
    setEntityResolver = xslProcessor.getClass().getMethod("setEntityResolver", param);
    setEntityResolver.invoke(xslProcessor, entityResolver);
  }

  /**
   * implementation of ErrorHandler that routes SAXParseException
   * to our logging stream.
   */
  protected static class XSLTErrorHandler implements ErrorHandler
  {
    Object mOwner;

    /**
     * Constructor that sets the owner object on whom log will
     * be invoked upon.
     * @param owner  Owner of this handler
     */
    public XSLTErrorHandler(Object owner)
    {
      mOwner = owner;
    }

    /**
     * Logs error message.
     *
     * @param   saxException         Exception object, provides error message
     */
    public void error(SAXParseException saxException) {
      Logger.log(mOwner, saxException.getMessage(), 5);
    }

    /**
     * Logs fatal error message.
     *
     * @param   saxException      Exception object, provides error message
     */
    public void fatalError(SAXParseException saxException) {
      Logger.log(mOwner, saxException.getMessage(), 6);
    }

    /**
     * Logs warning error message.
     *
     * @param   saxException    Exception object, provides error message
     */
    public void warning(SAXParseException saxException) {
      Logger.log(mOwner, saxException.getMessage(), 1);
    }
  }
  
  /**
   * Gets the generated XSL string from BIP XSL template. If transform has
   * not been invoked, null is returned.
   * 
   * @return Generated XSL string (BIP XSLT template(s) w/ extensions).
   */
  public String getXSLString()
  {
    return mXslStr;
  }
}
