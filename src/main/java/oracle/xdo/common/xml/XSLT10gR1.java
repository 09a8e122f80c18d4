/*
 * Drives an XSLT processor and a DOM parser entirely through reflection, so one code path serves
 * any parser package whose classes sit under the prefix taken from the processor's class name.
 * setXSLProcessor stores the processor, derives that prefix and builds the shared XML parser.
 * setConfig then turns "xslt." keys into stylesheet parameters and switches parser options such as
 * whitespace, a dummy doctype and a file-backed partial DOM. Each public transform parses the XML
 * into the shared parser and the XSL into a fresh one, checks Java extensions, then runs the
 * private transform, which publishes per-run context, runs the processor and clears that state in
 * its finally block. setXSLProcessor must come first, and setConfig after it, because
 * setXSLProcessor rebuilds the parser and parameters.
 */
package oracle.xdo.common.xml;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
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

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;

/**
 * This class is the wrapper for XSLT in 10gR1 release.
 */
public class XSLT10gR1 implements XDOXSLT {
  /**
   * Message of the XDOException thrown when checkSecureJavaExtensions rejects the parsed
   * stylesheet, before any output is produced.
   */
  private static final String FAILED_SECURE_NS =
    "XSLT10gR1: Failed Secure Java Extensions check.";

  /**
   * Processor object whose class name fixes mPackagePrefix; every call on it goes through
   * reflection.
   */
  Object mXSLProcessor;
  /**
   * Shared parser that receives the XML input of every transform; created in init and reset after
   * each run so it does not keep the parsed document.
   */
  Object mXmlParser;
  /**
   * Assigned just before the private transform runs; processXSL writes its result here.
   */
  OutputStream mOutput;

  /**
   * Stylesheet parameters: "xslt." keys from setConfig with the prefix stripped, plus _XDOCTX
   * added per run; replaced by an empty set after every transform.
   */
  Properties mProp;
  /**
   * Full configuration as given to setConfig; while non-null it enables the DataModel optimisation
   * and is published to ContextCache under 10002 during a run.
   */
  Properties mConfigProp;

  /**
   * File page manager made by setConfig in scalable mode; closed by deleteTmpFile and set to null
   * after each transform.
   */
  Object mPageManager = null;
  /**
   * Published to ContextCache under 10001 for the length of processXSL.
   */
  Hashtable mContextHash = new Hashtable(21);

  /**
   * Backing file of mPageManager; deleted after a run or by the ThreadContext cleaning task,
   * whichever comes first.
   */
  private File mTmpFile;
  /**
   * Passed to checkSecureJavaExtensions on every transform, whether or not the secure attribute
   * could be set.
   */
  private boolean mIsSecure = false;
  /**
   * First two dot-separated segments of the processor class name, trailing dot included; every
   * class lookup here is built from it, so it must be set before any other call.
   */
  private String mPackagePrefix;

  /**
   * UTF-8 text of the stylesheet as printed by the last run, or null if printing failed; returned
   * by getXSLString.
   */
  private String mXslStr = null;


  /**
   * Leaves mPackagePrefix and mXmlParser null; setXSLProcessor must be called before anything
   * else.
   */
  public XSLT10gR1() {
  }

  /**
   * Replaces mProp and the shared parser with fresh ones, so parameters and parser settings from
   * an earlier setConfig are lost.
   */
  private void init() {
    mProp = new Properties();

    try {
      // If this or a later step throws, the catch logs at level 4 and the parser stays null or
      // only partly configured.
      mXmlParser = Class.forName(mPackagePrefix + "parser.v2.DOMParser").newInstance();
      invokeSetPreserveWhitespace(mXmlParser,Boolean.TRUE);
      // invokeSetXMLProperty handles its own failure, so a parser without setXMLProperty only logs
      // and setup goes on.
      invokeSetXMLProperty(mXmlParser, mPackagePrefix + "parser.replaceIllegalChars", Boolean.TRUE);
      // set error handler
      invokeSetErrorHandler(mXmlParser, new XSLTClassic.XSLTErrorHandler(this));

      // disable auto expansion of entity references
      invokeSetAttribute(mXmlParser,getStaticField(mPackagePrefix+"parser.v2.DOMParser", "EXPAND_ENTITYREF"), Boolean.FALSE);

      // Logged only after all settings succeeded; a missing getReleaseVersion also ends in the
      // catch below.
      Logger.log(this, invokeGetReleaseVersion(), 1);
    } catch (Exception e) {
      Logger.log(
                 this,
                 e,
                 4) ;
    }
  }

  /**
   * Goes through setXSLProcessor, so the parser is built and ready once construction ends.
   */
  public XSLT10gR1(Object xdoxslt) {
    this();
    setXSLProcessor(xdoxslt);
  }

  public Hashtable getContextHash() {
    return mContextHash;
  }

  /**
   * Any reflective failure gives null instead of an exception.
   */
  public String getReleaseVersion() {
    try {
      return invokeGetReleaseVersion();
    } catch (NoSuchMethodException e) {
    } catch (IllegalAccessException e) {
    } catch (ClassNotFoundException e) {
    } catch (InvocationTargetException e) {
    }
    return null;
  }

  /**
   * Null input returns at once and leaves every setting unchanged.
   */
  public void setConfig(Properties prop) {
    if (prop == null)
      return;

    // Its being non-null is what enables the DataModel optimisation in the private transform.
    mConfigProp = XSLTWrapper.copyProperties(prop);
    Enumeration enm = prop.keys();
    String key;
    String val;

    while (enm.hasMoreElements()) {
      key = (String)enm.nextElement();
      // For example "xslt.title" with value "Sales" becomes stylesheet parameter "title" =
      // "Sales".
      if (key.startsWith("xslt."))
        mProp.put(key.substring("xslt.".length()),
                  prop.getProperty(key));

      // Any value other than "true", case ignored, turns whitespace preservation off; a failure is
      // logged and the loop goes on to the next key.
      if (key.equals("xml-preserve-whitespace")) {
        val = prop.getProperty(key);

        try {
          if (val.equalsIgnoreCase("true"))
            invokeSetPreserveWhitespace(mXmlParser,Boolean.TRUE);
          else
            invokeSetPreserveWhitespace(mXmlParser,Boolean.FALSE);
        } catch (Exception e) {
          Logger.log(this, e, 4);
        }
      }
    }

      // Missing key means true; any other text but "true" gives false, and this replaces the value
      // init set.
      boolean replaceIllegalChars = Boolean.valueOf(prop.getProperty("xdk-ignore-invalid-char", "true")).booleanValue();
      invokeSetXMLProperty(mXmlParser, mPackagePrefix + "parser.replaceIllegalChars",
                           Boolean.valueOf(replaceIllegalChars));

    // Add this property to ignore the external DTD
    String ignoreDocType = prop.getProperty("xml-ignore-doctype", "false");
    // Only the exact word "true", case ignored, enables the dummy doctype.
    if ("true".equalsIgnoreCase(ignoreDocType)) {
      // This is to avoid looking up the external DTD.
      setDummyDoctype();
    }
    
    /**
     * Scalable feature.
     */
    if (hasScalableSupport(prop)) {
      // Scalable mode needs both hasScalableSupport and a temp directory; without the directory
      // nothing is set and nothing is logged.
      String tmpDir = prop.getProperty("system-temp-dir");
      if (tmpDir != null) {
        File tmpFile = null;
        try {
          // On failure the method returns here, so the forward-read option further down is not
          // applied either.
          tmpFile = TmpFile.createTmpFile("cxml", ".dat", tmpDir);
        } catch (IOException ioEx) {
          Logger.log(this, ioEx, 4);
          Logger.log(this, "Scalable Feature Disabled", 1);
          return;
        }

        // A failure in any of these attribute calls is only logged; the temp file below is still
        // kept and given cleaning tasks.
        try {
          // scalable property is set
          invokeSetAttribute(mXmlParser,
                             getStaticField(mPackagePrefix+"parser.v2.DOMParser", "PARTIAL_DOM"),
                             Boolean.TRUE);
          mPageManager = createFilePageManager(tmpFile);
          invokeSetAttribute(mXmlParser,
                             getStaticField(mPackagePrefix+"parser.v2.DOMParser", "PAGE_MANAGER"),
			     mPageManager);

          // This extra attribute is set only when the prefix matches the literal compared here.
          if (mPackagePrefix.equals("oracle.xdo12c.")) {
              // XDK 12c has to set this
              invokeSetAttribute(mXmlParser,
                                 getStaticField(mPackagePrefix+"parser.v2.DOMParser", 
                                                "XDK_FEATURE_ALLOW_ILLEGAL_UTF8_ENCODING"),
                                 Boolean.TRUE);
          }

        } catch (Exception e) {
          Logger.log(this, e, 4);
        }

        mTmpFile = tmpFile;
        Logger.log("XSLT temporary file (" +
                   mTmpFile.getAbsolutePath() + ") is set.", 1);
        // Registered with ThreadContext so the page manager is closed and the file deleted even if
        // no transform runs; deleteTmpFile does the same after a run.
        ThreadContext.addCleaningTask(mPageManager, "close", null);
        ThreadContext.addCleaningTask(mTmpFile, "delete", null);
      }
    } else {
      Logger.log(this, "Scalable Feature Disabled", 1);
    }

    // sets XMLDocument.ACCESS_MODE to FORWARD_READ
    boolean accessModeReadForward = Boolean.valueOf(prop.getProperty("xslt-forward-read", "false")).booleanValue();
    // Defaults to false; when true the parser's access mode attribute is set to forward read, and
    // a failure is only logged.
    if (accessModeReadForward) {
      try {
        invokeSetAttribute(mXmlParser,
                           getStaticField(mPackagePrefix+ "parser.v2.XMLDocument", "ACCESS_MODE"),
                           getStaticField(mPackagePrefix+"parser.v2.XMLDocument", "FORWARD_READ"));
        Logger.log(this, "XMLDocument.ACCESS_MODE is set to FORWARD_READ.",
                   1);
      } catch (Exception e) {
        Logger.log(this, e, 4);
      }
    }

  }
  
  /**
   * Processor first, then parser; if the processor call fails the parser is left without the
   * resolver, and the error is only logged.
   */
  public void setEntityResolver(EntityResolver entityResolver) {
    try {
        invokeSetEntityResolver(mXSLProcessor, entityResolver);
        invokeSetEntityResolver(mXmlParser, entityResolver);
    } catch (Exception ex) {
        Logger.log(this, ex, 4);
    }
  }

  /**
   * Parses a one-element DTD with a separate parser and installs the resulting DTD as the shared
   * parser's doctype, which, as the setConfig comment says, avoids looking up an external DTD; any
   * failure is logged and the parser is left unchanged.
   */
  private void setDummyDoctype() {
    Object dtd = null;
    StringReader strReader = null;
    try {
      StringBuffer strBuf = new StringBuffer();
      strBuf.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\r");
      strBuf.append("<!ELEMENT ickang (#PCDATA)>\r");
      strReader = new StringReader(strBuf.toString());
      Object domParser = Class.forName(mPackagePrefix + "parser.v2.DOMParser").newInstance();
      // The root name passed here matches the single element declared in the DTD text.
      invokeParseDTD(domParser, strReader, "ickang");
      dtd = invokeGetDoctype(domParser);
      strReader.close();
      strReader = null;
      invokeSetDoctype(mXmlParser, dtd);
    } catch (Exception exc) {
      Logger.log(exc);
    }
    return;
  }


  /**
   * Example: for class "a.b.c.Proc" the first dot is at 1 and the second at 3, giving prefix
   * "a.b."; with only one dot, indexOf returns -1 and the prefix is empty.
   */
  public void setXSLProcessor(Object xslt) {
    mXSLProcessor = xslt;
    String cname = xslt.getClass().getName();

    // package prefix is the first two segments of the processor class name
    int dpos = cname.indexOf('.');
    dpos = cname.indexOf('.',dpos+1);
      
    mPackagePrefix = cname.substring(0,dpos+1);
    
    // Rebuilds the parser, so setConfig must be called after this, not before.
    init();
  }

  /**
   * Base URL "." is set on the XML parser, the XML parsed, then the processor's base URL set and
   * the XSL parsed with its own parser.
   */
  public void transform(InputStream xml, InputStream xsl, OutputStream out)
    throws Exception {

    URL baseURL = Uri.createURL(".");

    try {
      invokeSetBaseURL(mXmlParser, baseURL);

      invokeParse(mXmlParser, xml);

      invokeSetBaseURL(mXSLProcessor, baseURL); // need to take effect of
                                                // parse.
      Document xslDoc = loadXslAsXMLDocument(xsl, baseURL);

      if (!XSLTClassic.checkSecureJavaExtensions(xslDoc, mIsSecure)) {
          throw new XDOException(FAILED_SECURE_NS);
      }
      
      // Output is assigned only after the extension check passes.
      mOutput = out;
      transform(xslDoc);

    }
    catch (InvocationTargetException e) {
      Throwable e1;
      e1 = e.getCause();
      // Reflection wraps failures; the underlying Exception is rethrown, while an Error cause
      // leaves the wrapper to be rethrown.
      if (e1 instanceof Exception) {
        throw (Exception)e1;
      }
      throw e;
    }

  }

  /**
   * Same steps as the stream overload, with both inputs read as character streams.
   */
  public void transform(Reader xml, Reader xsl, OutputStream out)
    throws Exception {

    URL baseURL = Uri.createURL(".");

    try {
      invokeSetBaseURL(mXmlParser, baseURL);

      invokeParse(mXmlParser, xml);

      invokeSetBaseURL(mXSLProcessor, baseURL); // need to take effect of
                                                // parse.
      Document xslDoc = loadXslAsXMLDocument(xsl, baseURL);
      
      if (!XSLTClassic.checkSecureJavaExtensions(xslDoc, mIsSecure)) {
          throw new XDOException(FAILED_SECURE_NS);
      }
      
      mOutput = out;
      transform(xslDoc);

    }
    catch (InvocationTargetException e) {
      Throwable e1;
      e1 = e.getCause();
      if (e1 instanceof Exception) {
        throw (Exception)e1;
      }
      throw e;
    }

  }

  /**
   * Same steps, with the XML as bytes and the XSL as characters.
   */
  public void transform(InputStream xml, Reader xsl, OutputStream out)
    throws Exception {

    URL baseURL = Uri.createURL(".");

    try {
      invokeSetBaseURL(mXmlParser, baseURL);

      invokeParse(mXmlParser, xml);

      invokeSetBaseURL(mXSLProcessor, baseURL); // need to take effect of
                                                // parse.
      Document xslDoc = loadXslAsXMLDocument(xsl, baseURL);

      if (!XSLTClassic.checkSecureJavaExtensions(xslDoc, mIsSecure)) {
          throw new XDOException(FAILED_SECURE_NS);
      }
      
      mOutput = out;
      transform(xslDoc);

    }
    catch (InvocationTargetException e) {
      Throwable e1;
      e1 = e.getCause();
      if (e1 instanceof Exception) {
        throw (Exception)e1;
      }
      throw e;
    }

  }

  /**
   * Same steps, with the XML as characters and the XSL as bytes.
   */
  public void transform(Reader xml, InputStream xsl, OutputStream out)
    throws Exception {

    URL baseURL = Uri.createURL(".");

    try {
      invokeSetBaseURL(mXmlParser, baseURL);

      invokeParse(mXmlParser, xml);

      invokeSetBaseURL(mXSLProcessor, baseURL); // need to take effect of
                                                // parse.
      Document xslDoc = loadXslAsXMLDocument(xsl, baseURL);

      if (!XSLTClassic.checkSecureJavaExtensions(xslDoc, mIsSecure)) {
          throw new XDOException(FAILED_SECURE_NS);
      }
      
      mOutput = out;
      transform(xslDoc);

    }
    catch (InvocationTargetException e) {
      Throwable e1;
      e1 = e.getCause();
      if (e1 instanceof Exception) {
        throw (Exception)e1;
      }
      throw e;
    }

  }

  /**
   * Turns on warnings and routes errors to errStream for the processor, then the parser; a
   * reflective failure propagates, and if it happens on the parser the processor is already
   * changed.
   */
  public void setErrorStream(OutputStream errStream)
    throws Exception {
    invokeShowWarning(mXSLProcessor, Boolean.TRUE);
    invokeSetErrorStream(mXSLProcessor, errStream);
    invokeShowWarning(mXmlParser,Boolean.TRUE);
    invokeSetErrorStream(mXmlParser, errStream);
  }

  /**
   * The flag is stored for the extension check in every case; the processor attribute is touched
   * only when isSecure is true, so passing false does not change it.
   */
  public void setSecure(boolean isSecure) {
      mIsSecure = isSecure;
      if (isSecure) {
          String secureAttr = getStaticField(mPackagePrefix+"parser.v2.XMLConstants", "FEATURE_SECURE_PROCESSING");
          // getStaticField returns an empty string when the field is missing, which is why the
          // length is tested.
          if (secureAttr != null && secureAttr.length() > 0) {
              Boolean isSecureBoolean = isSecure ? Boolean.TRUE : Boolean.FALSE;
              try {
                  invokeSetAttribute(mXSLProcessor, secureAttr, isSecureBoolean);
              } catch (Exception ex) {
                  Logger.log("XSLT10gR1: Failed to set secure attribute on XSLProcessor.", 5);
              }
          } else {
              Logger.log("XSLT10gR1: Failed to get secure attribute.", 5);
          }
      }
  }
  
  /*
   * Determines whether the scalable feature is supported.
   */
  private boolean hasScalableSupport(Properties prop) {
    // Any value other than "false", such as "yes" or "true", counts as on; both PARTIAL_DOM and
    // PAGE_MANAGER must then exist on the DOMParser class.
    if (prop != null) {
      String active = prop.getProperty("xslt-scalable", "false");
      if (!active.equalsIgnoreCase("false")) {
        try {
          Class domparser = Class.forName(mPackagePrefix+"parser.v2.DOMParser");
          domparser.getField("PARTIAL_DOM");
          domparser.getField("PAGE_MANAGER");
          return true;
        } catch (Exception e) {
          return false;
        }
      }
    }
    return false;
  }

  /**
   * Failure to close the page manager is ignored; a failed delete is logged only if the file still
   * exists, and the field is cleared either way.
   */
  private void deleteTmpFile() {
    if (mPageManager != null) {
      try {
        invokeFileManagerClose(mPageManager);
      } catch (Exception e) {
      }
    }

    if (mTmpFile != null) {
      if (!mTmpFile.delete() && mTmpFile.exists()) {
        Logger.log(this, "Failed to delete temporary file " +
                   mTmpFile.getAbsolutePath(),
                   5);
      }
      mTmpFile = null;
    }
  }

  /**
   * Reads a public static String field; any failure, including a missing class or field or a
   * non-String value, yields "".
   */
  private String getStaticField(String cName, String fName) {
    try {
      Class domparser = Class.forName(cName);
      Field check1 = domparser.getField(fName);
      return (String)check1.get(domparser);
    } catch (Exception e) {
      return "";
    }
  }

  /**
   * Looks up setAttribute(String, Object) on the runtime class; reflective errors propagate to the
   * caller.
   */
  private Object invokeSetAttribute(Object obj, String key, Object data) throws NoSuchMethodException,
                                                                                InvocationTargetException,
                                                                                IllegalAccessException {
    Class[] param = { String.class, Object.class };
    Method parse = null;

    parse = obj.getClass().getMethod("setAttribute", param);
    return parse.invoke(obj, key, data);
  }



  /**
   * Do the transformation.
   */
  private void transform(Document xslDoc) throws Exception {
    // The parsed XML document from the shared parser; its unique ID keys every context entry of
    // this run.
    Object doc = invokeGetDocument(mXmlParser);
    String dockey = ContextCache.getUniqueID(doc);
    
    // The DataModel is taken once and removed from ThreadContext, so only this run optimises with
    // it, and only when a config was set.
    if (mConfigProp != null) {
        DataModel dmodel = (DataModel)
          ThreadContext.contextGet("DataModel");
        if (dmodel != null) {
          ThreadContext.contextRemove("DataModel");
          OptimizeXSL oxsl = new OptimizeXSL(dmodel);
          oxsl.optimize(xslDoc);
        }
    }

    // Wrapped in single quotes so the stylesheet receives it as a string literal, e.g. ID 42
    // becomes '42'.
    mProp.setProperty("_XDOCTX", "'" + dockey + "'");
    // Registered so every context under this key is removed at thread cleanup, in addition to the
    // removals in the finally block.
    ThreadContext.addCleaningTask(
                                  "ContextCache", "removeAllContexts",
                                  new Object[] { dockey });

    // Runs before printing, so any change it makes to xslDoc is part of the printed text.
    XSLTClassic.updateImportVars(this, xslDoc, mProp);
    
    // The stylesheet DOM is printed into a 32 KB initial buffer and decoded as UTF-8; on failure
    // the DOM itself is used below.
    ByteArrayOutputStream xslBytesOS = new ByteArrayOutputStream(32 * 1024);

    try { // to print XSL DOM to the stream
        invokePrint(xslDoc, xslBytesOS);
        mXslStr = xslBytesOS.toString("utf-8");
        xslBytesOS = null;
    }
    catch (Exception e1)   {
        Logger.log(e1);
        xslBytesOS = null;
        mXslStr = null;
    }

    Object xslStylesheet = null;
    if( mXslStr == null ) { 
        // can not print DOM to stream, just create new stylesheet with DOM
        xslStylesheet = invokeNewXSLStylesheet(mXSLProcessor, xslDoc);
    }
    else {
        StringReader xslStrReader = new StringReader(mXslStr);
        // In debug mode a copy of the XSL is logged to a file; reset rewinds the StringReader to
        // its start so the processor still reads the full text.
        if (Logger.isDebugMode()) {
            Reader tmpr = Logger.logFile(xslStrReader, "xdo_xsltin_", ".xsl");
            tmpr.close();
            xslStrReader.reset();
        }
        xslStylesheet = invokeNewXSLStylesheet(mXSLProcessor, xslStrReader);
    }

    // Every parameter, config-derived or _XDOCTX, is passed to setParam after escapeApos.
    Enumeration enm = mProp.keys();
    String key;
    String val;

    while (enm.hasMoreElements()) {
      key = (String)enm.nextElement();
      val = mProp.getProperty(key);

      invokeSetParam(xslStylesheet, key, XSLTClassic.escapeApos(val));
    }

    // The page manager is handed to the processor only when the prefix lacks ".xdo.", as that
    // variant sets it up itself.
    if (mPageManager != null && 
        mPackagePrefix.indexOf(".xdo.") < 0) {   // the RTF has to set it up itself 
      try {
        invokeSetAttribute(mXSLProcessor,
                           getStaticField(mPackagePrefix+"parser.v2.DOMParser", "PAGE_MANAGER"),
                           mPageManager);
      } catch (Exception e) {
        Logger.log(this, e, 4);
      }
    }

    try {
      // Codes 10001, 10002 and 10003 expose the context hash, the config and the XML document
      // under this run's key while processXSL runs.
      ContextCache.addContext(dockey, 10001, mContextHash);
      ContextCache.addContext(dockey, 10002, mConfigProp);
      ContextCache.addContext(dockey, 10003, doc);

      // An empty document of the parser's XMLDocument class is made available under
      // "tempXmlDocument" for this run only.
      ThreadContext.contextPut( "tempXmlDocument",
                                (Document) Class.forName(mPackagePrefix+
                                                         "parser.v2.XMLDocument").newInstance());
      invokeProcessXSL(mXSLProcessor, xslStylesheet, doc, mOutput);
    } catch (Exception e) {
      throw e;
    } finally {
        // Runs whether or not processing failed: contexts go, the temp file is deleted, the parser
        // is reset and the parameters emptied, so setConfig must be repeated before the next run
        // to keep parameters and scalable mode.
        ContextCache.removeContext(dockey, 10001);
        ContextCache.removeContext(dockey, 10002);
        ContextCache.removeContext(dockey, 10003);

      ThreadContext.contextRemove( "tempXmlDocument");

      deleteTmpFile();

      // Clear the document in the parser not to hold too much memory space.
      invokeReset(mXmlParser);

      mProp.clear();
      mPageManager = null;
      mProp = new Properties();
    }
  }



  /**
   * Builds the page manager through its (String, String) constructor with the file's absolute path
   * and the mode "new".
   */
  private Object createFilePageManager(File tmpFile)
    throws ClassNotFoundException, InstantiationException,
           NoSuchMethodException, IllegalAccessException,
           InvocationTargetException {
    Class cls = Class.forName(mPackagePrefix + "parser.v2.FilePageManager");
    Class[] partypes = new Class[2];
    partypes[0] = String.class;
    partypes[1] = String.class;
    Constructor ct = cls.getConstructor(partypes);

    Object[] arglist = new Object[2];
    arglist[0] = tmpFile.getAbsolutePath();
    arglist[1] = "new";
    return ct.newInstance(arglist);
  }

  /**
   * Calls the no-argument close; reflective errors propagate to the caller.
   */
  private void invokeFileManagerClose(Object pageManager)
      throws NoSuchMethodException, InvocationTargetException,
             IllegalAccessException {
    Class[] param = new Class[0];
    Method close = null;
    close = pageManager.getClass().getMethod("close", param);
    close.invoke(pageManager);
  }

  /**
   * Like the helpers below, finds a public method by exact parameter types on the runtime class
   * and lets reflective errors propagate.
   */
  private void invokeSetBaseURL(Object obj, URL val) throws NoSuchMethodException,
                                                            InvocationTargetException,
                                                            IllegalAccessException {
    Class[] param = { URL.class };
    Method setBaseURL = null;

    setBaseURL = obj.getClass().getMethod("setBaseURL", param);
    setBaseURL.invoke(obj, val);
  }

  /**
   * The parameter type is primitive boolean; Method.invoke unboxes the Boolean argument.
   */
  private void invokeSetPreserveWhitespace(Object obj, Boolean val) throws NoSuchMethodException,
                                                            InvocationTargetException,
                                                            IllegalAccessException {
    Class[] param = { boolean.class };
    Method setPreserveWhitespace = null;

    setPreserveWhitespace = obj.getClass().getMethod("setPreserveWhitespace", param);
    setPreserveWhitespace.invoke(obj, val);
  }

  /**
   * Any failure is logged at level 1 with a fixed message and not rethrown.
   */
  private void invokeSetXMLProperty(Object obj, String pName, Boolean val) {
    Class[] param = { String.class, Object.class };
    Method setXMLProperty = null;

    try {
      setXMLProperty = obj.getClass().getMethod("setXMLProperty", param);
      setXMLProperty.invoke(obj, pName, val);
    }
    catch (Exception e) {
	Logger.log(
	  this,
	  "Error calling XMLParser.setXMLProperty(String, Object)",
	  1);
    }
  }

  /**
   * Any failure is logged at level 1 with its message and not rethrown.
   */
  private void invokeSetErrorHandler(Object obj, ErrorHandler errHandler) {
    Class[] param = { ErrorHandler.class };
    Method setErrorHandler = null;

    try {
      setErrorHandler = obj.getClass().getMethod("setErrorHandler", param);
      setErrorHandler.invoke(obj, errHandler);
    }
    catch (Exception e) {
      Logger.log(
                 this,
                 e.getMessage(),
                 1);
    }
  }

  /**
   * Invokes showWarnings(boolean) on either the processor or a parser.
   */
  private void invokeShowWarning(Object obj, Boolean val) throws NoSuchMethodException,
                                                                 InvocationTargetException,
                                                                 IllegalAccessException {
    Class[] param = { boolean.class };
    Method showWarmning = null;

    showWarmning = obj.getClass().getMethod("showWarnings", param);
    showWarmning.invoke(obj, val);
  }

  /**
   * Parses from a byte stream; the result is read back with invokeGetDocument.
   */
  private void invokeParse(Object obj, InputStream in) throws NoSuchMethodException,
                                                              InvocationTargetException,
                                                              IllegalAccessException {
    Class[] param = { InputStream.class };
    Method parse = null;

    parse = obj.getClass().getMethod("parse", param);
    parse.invoke(obj, in);
  }

  /**
   * Clears the parser after a run so it does not keep the parsed document.
   */
  private void invokeReset(Object obj) throws NoSuchMethodException,
                                              InvocationTargetException,
                                              IllegalAccessException {
    Class[] param = new Class[0];
    Method reset = null;

    reset = obj.getClass().getMethod("reset", param);
    reset.invoke(obj);
  }

  /**
   * Serialises the stylesheet DOM to the stream for the private transform.
   */
  private void invokePrint(Object obj, OutputStream in) throws NoSuchMethodException,
                                                                InvocationTargetException,
                                                                IllegalAccessException {
    Class[] param = { OutputStream.class };
    Method print = null;

    print = obj.getClass().getMethod("print", param);
    print.invoke(obj, in);
  }

  /**
   * Parses from a character stream.
   */
  private void invokeParse(Object obj, Reader in) throws NoSuchMethodException,
                                                               InvocationTargetException,
                                                               IllegalAccessException {
    Class[] param = { Reader.class };
    Method parse = null;

    parse = obj.getClass().getMethod("parse", param);
    parse.invoke(obj, in);
  }

  /**
   * Builds a stylesheet from a byte stream.
   */
  private Object invokeNewXSLStylesheet(Object obj, InputStream in) throws NoSuchMethodException,
                                                              InvocationTargetException,
                                                              IllegalAccessException {
    Class[] param = { InputStream.class };
    Method parse = null;
    parse = obj.getClass().getMethod("newXSLStylesheet", param);
    return parse.invoke(obj, in);
  }

  /**
   * The parameter type is resolved from the prefix at call time, so doc must be an instance of
   * that XMLDocument class.
   */
  private Object invokeNewXSLStylesheet(Object obj, Document doc) throws NoSuchMethodException,
                                                              InvocationTargetException,
                                                              IllegalAccessException,
                                                                ClassNotFoundException {
    Class[] param = { Class.forName(mPackagePrefix+"parser.v2.XMLDocument") }; 
    Method parse = null;
    parse = obj.getClass().getMethod("newXSLStylesheet", param);
    return parse.invoke(obj, doc);
  }

  /**
   * Builds a stylesheet from the printed XSL text.
   */
  private Object invokeNewXSLStylesheet(Object obj, Reader in) throws NoSuchMethodException,
                                                              InvocationTargetException,
                                                              IllegalAccessException {
    Class[] param = { Reader.class };
    Method parse = null;
    parse = obj.getClass().getMethod("newXSLStylesheet", param);
    return parse.invoke(obj, in);
  }


  /**
   * Returns the document from the parser's last parse.
   */
  private Object invokeGetDocument(Object obj) throws NoSuchMethodException,
                                                      InvocationTargetException,
                                                      IllegalAccessException {
    Class[] param =new Class[0];
    Method parse = null;
    parse = obj.getClass().getMethod("getDocument", param);
    return parse.invoke(obj);
  }

  /**
   * Returns the DTD produced by a prior parseDTD call.
   */
  private Object invokeGetDoctype(Object obj) throws NoSuchMethodException,
                                                      InvocationTargetException,
                                                      IllegalAccessException {
    Class[] param =new Class[0];
    Method parse = null;
    parse = obj.getClass().getMethod("getDoctype", param);
    return parse.invoke(obj);
  }

  /**
   * Parses DTD text from a reader with the given root element name.
   */
  private void invokeParseDTD(Object obj, Reader dtdStr, String dtdName) throws NoSuchMethodException,
                                                      InvocationTargetException,
                                                      IllegalAccessException {
    Class[] paramCls = {Reader.class, String.class};
    Method parseDTD = null;
    parseDTD = obj.getClass().getMethod("parseDTD", paramCls);
    parseDTD.invoke(obj, dtdStr, dtdName);
  }

  /**
   * Static method: the class object passed as receiver is ignored by reflection.
   */
  private String invokeGetReleaseVersion() throws NoSuchMethodException,
                                        InvocationTargetException,IllegalAccessException,
                                                  ClassNotFoundException {
    Class xdoxmlparser = Class.forName(mPackagePrefix+"parser.v2.XMLParser");
    Method getReleaseVersion = xdoxmlparser.getMethod("getReleaseVersion");
    return (String) getReleaseVersion.invoke(xdoxmlparser);
  }

  /**
   * Parameter types come from the prefix, so the stylesheet and document must belong to that
   * package's classes.
   */
  private void invokeProcessXSL(Object obj,
                                Object xslStylesheet,
                                Object xmlDocument,
                                OutputStream out)
    throws NoSuchMethodException, InvocationTargetException,
           IllegalAccessException, ClassNotFoundException {
    Class[] param = { Class.forName(mPackagePrefix+"parser.v2.XSLStylesheet"),
                      Class.forName(mPackagePrefix+"parser.v2.XMLDocument"),
                      OutputStream.class };
    Method processXSL = null;
    processXSL = obj.getClass().getMethod("processXSL", param);
    processXSL.invoke(obj, xslStylesheet, xmlDocument, out);
  }

  /**
   * Sets one stylesheet parameter by name and string value.
   */
  private void invokeSetParam(Object obj, String key, String val)
    throws NoSuchMethodException, InvocationTargetException,
           IllegalAccessException, ClassNotFoundException {
    Class[] param = { String.class, String.class };
    Method setParam = null;

    setParam = obj.getClass().getMethod("setParam", param);
    setParam.invoke(obj, key, val);
  
  }

  /**
   * Sets the error stream on the processor or a parser.
   */
  private void invokeSetErrorStream(Object xslProcessor,
                                    OutputStream errStream)
    throws Exception {

    Class[] param = { OutputStream.class };
    Method setErrorStream = null;

    setErrorStream = xslProcessor.getClass().getMethod("setErrorStream", param);
    setErrorStream.invoke(xslProcessor, errStream);
  }
  
  /**
   * Installs the given DTD as the parser's doctype; the DTD class comes from the prefix.
   */
  private void invokeSetDoctype(Object xslProcessor, Object docType)
    throws Exception {

    Class[] param = { Class.forName(mPackagePrefix+"parser.v2.DTD") };
    Method setErrorStream = null;

    setErrorStream = xslProcessor.getClass().getMethod("setDoctype", param);
    setErrorStream.invoke(xslProcessor, docType);
  }

  /**
   * Uses a fresh parser so parsing the XSL does not replace the XML document held by the shared
   * parser; it gets the same settings as init plus the base URL.
   */
  private Document loadXslAsXMLDocument(Object xslIn, URL baseUrl) throws Exception {
    Document doc = null;
    Object parser = Class.forName(mPackagePrefix+"parser.v2.DOMParser").newInstance();

    invokeSetPreserveWhitespace(parser,Boolean.TRUE);
    invokeSetBaseURL(parser, baseUrl);
    invokeSetXMLProperty(parser, mPackagePrefix+"parser.replaceIllegalChars", Boolean.TRUE);
    invokeSetErrorHandler(parser, new XSLTClassic.XSLTErrorHandler(this));

    // disable auto expansion of entity references
    invokeSetAttribute(parser,getStaticField(mPackagePrefix+"parser.v2.DOMParser", "EXPAND_ENTITYREF"), Boolean.FALSE);

    // Input that is neither a stream nor a reader returns null without parsing.
    if (xslIn instanceof InputStream)
      invokeParse(parser, (InputStream)xslIn);
    else if (xslIn instanceof Reader)
      invokeParse(parser, (Reader)xslIn);
    else return doc;

    doc = (Document)invokeGetDocument(parser);    
    return doc;
  }
  
  /**
   * Sets the entity resolver on the processor or a parser; reflective errors propagate to
   * setEntityResolver.
   */
  private void invokeSetEntityResolver(Object xslProcessor, EntityResolver entityResolver)
        throws Exception {

        Class[] param = { EntityResolver.class };
        Method setEntityResolver = null;

        setEntityResolver = xslProcessor.getClass().getMethod("setEntityResolver", param);
        setEntityResolver.invoke(xslProcessor, entityResolver);
    }
  
    /**
     * Null before the first run and after a run whose printing failed.
     */
    public String getXSLString() {
      return mXslStr;
    }
}
