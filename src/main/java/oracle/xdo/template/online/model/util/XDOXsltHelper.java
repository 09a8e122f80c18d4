/*
 * Static helpers for running XSLT over in-memory XML. Overloads of transform take the stylesheet
 * and data as DOMs, streams or file paths, and return a DOM or a fragment or write to a stream;
 * one overload runs the stylesheet through FOProcessor instead. Several overloads bracket
 * processing with preprocessForTransform and postprocessForTransform, which register per-document
 * context entries in ContextCache under a unique id and remove them in a finally block. Some
 * overloads print failures and return null, while others log or wrap the exception and rethrow it.
 * Other helpers copy an XSL-FO DOM subtree through an FoNodeFactory and apply locale number
 * formatting to table cells of a rendered fragment.
 */
package oracle.xdo.template.online.model.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.xdo.XDOException;
import oracle.xdo.common.lang.LocaleUtil;
import oracle.xdo.common.util.ContextCache;
import oracle.xdo.common.xml.SecureEntityResolver;
import oracle.xdo.template.FOProcessor;
import oracle.xdo.template.fo.util.Uri;
import oracle.xdo.template.online.common.XDOEngineException;
import oracle.xdo.template.online.common.XDOLoggerManager;
import oracle.xdo.template.online.model.fo.FoNodeFactory;
import oracle.xdo11g.parser.v2.DOMParser;
import oracle.xdo11g.parser.v2.XMLDocument;
import oracle.xdo11g.parser.v2.XMLDocumentFragment;
import oracle.xdo11g.parser.v2.XMLElement;
import oracle.xdo11g.parser.v2.XMLParseException;
import oracle.xdo11g.parser.v2.XMLText;
import oracle.xdo11g.parser.v2.XSLException;
import oracle.xdo11g.parser.v2.XSLProcessor;
import oracle.xdo11g.parser.v2.XSLStylesheet;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class XDOXsltHelper {
  /**
   * Receives the unsupported-tag warnings, unmatched-field-type errors and non-numeric cell
   * notices emitted below.
   */
  protected static Logger sLog = XDOLoggerManager.getLogger("oracle.xdo.template.online.model.util");
  
  static File dum;
  
  /**
   * <p>Holds a pair of XML documents.</p>
   */
  public static class DocumentPair {
    XMLDocument mFirst = null;
    XMLDocument mSecond = null;

    public DocumentPair(XMLDocument first, XMLDocument second) {
      mFirst = first;
      mSecond = second;
    }

    public XMLDocument getFirst() {
      return mFirst;
    }

    public XMLDocument getSecond() {
      return mSecond;
    }
  }
  
  /**
   * <p>Gets the child element that appears first in XML content model.</p>
   */
  public static Element getFirstChildElement(Element element) {
    NodeList li = element.getChildNodes();
    Element child = null;
    if (li != null && li.getLength() > 0) {
      int len = li.getLength();
      // Walks children in document order and stops at the first Element, skipping text, comments
      // and other node kinds; null is returned when no child is an element.
      for (int i=0; i<len; i++) {
        if ( li.item(i) instanceof Element ) {
          child = (Element)li.item(i);
          break;
        };
      }
    }
    return child;
  }
  
  private XDOXsltHelper(){
    
  };
  
  /**
   * Property name under which preprocessForTransform stores the bare context id, so
   * postprocessForTransform can find the cache entries to remove; the overloads that pass every
   * property as a stylesheet parameter pass this one too, unquoted.
   */
  static String sDocumentKey = "_XPTCTX_DOC_KEY";
  
  /**
   * <p>Makes a deep copy of XSL-FO's 'fo' DOM. Prefix wouldnt' matter.
   */
  public static void deepCopyFoElement(FoNodeFactory fac,
                                       Node src,
                                       Element tgtParent){


    // An element is recreated through the factory under tgtParent, and its children are copied
    // under the new element in order; a text node is added as text to tgtParent, and any other
    // node kind is ignored.
    NodeList children = src.getChildNodes();

    if( src instanceof Element ){
      if( src instanceof Element) {
        String tag = ((Element)src).getTagName();

        if(tag.length()<3 && ! tag.substring(0,2).equals("fo")){
          sLog.warning("Unsupported element tag: " + tag);
        }
        else
        {
          // Everything up to the last colon is dropped, so fo:table-cell becomes table-cell; an
          // unprefixed block stays block, because lastIndexOf returns -1 and substring(0) keeps
          // the whole tag.
          int ind = tag.lastIndexOf(":");
          String newTag = tag.substring(ind+1);
          Element elem = fac.createElement(newTag);
          // The new element is attached before its attributes and children are copied, so each
          // recursive call appends to a node already in the target tree.
          tgtParent.appendChild(elem);
          copyAttributes((Element)src, elem);

          if( children != null && children.getLength() > 0){
            int ccnt = children.getLength();
            for( int i = 0; i < ccnt; i++){
              Node child = children.item(i);
              deepCopyFoElement(fac, child, elem);
            }
          }
        }
      }
    }
    else if( src instanceof Text){
      ((XMLElement)tgtParent).addText(((XMLText)src).getText());
    }

  }

  private static void copyAttributes(Element src, Element tgt){
    // Copies every attribute by its qualified name as a plain, non-namespaced attribute on the
    // target.
    NamedNodeMap attrs = src.getAttributes();

    int len = attrs.getLength();

    for( int i=0; i < len; i++ ){
      Attr attr = (Attr)attrs.item(i);

      String k = attr.getName();
      String v = attr.getValue();
      
      // Avoid xmlns:* attributes
      if(k.length() > 5 && "xmlns:".equals(k.substring(0, 6)))
        continue;
      
      // Fix up doubled fo:fo: prefix to fo:
      if(k.length() > 5 && "fo:fo:".equals(k.substring(0, 6)))
        k = k.substring(3);

      // The trimmed name still carries one prefix: fo:fo:font-size becomes fo:font-size after
      // substring(3). A bare xmlns attribute is only five characters long, so it passes both
      // checks and is copied.
      tgt.setAttribute(k, v);
    }
  }

  /**
   * <p>Applies XSL transformation.</p>
   *
   * @error java exception in case xsl-tranformation fails
   * @param xslDoc is XDO-generated layout template, starts with 'stylesheet'
   * @param modelData is XML-Schema-like data document (not XDO datastructure)
   */
  public static XMLDocumentFragment transform(XMLDocument xslDoc,
                                              XMLDocument modelData,
                                              XSLProcessor.XSLTVersion version) {
    // Compiles the stylesheet DOM directly at the requested XSLT version and runs it on modelData;
    // no ContextCache entries are registered, and any exception is printed and turned into a null
    // result.
    XSLProcessor processor = new XSLProcessor();
    processor.setXSLTVersion(version);
    
    XMLDocumentFragment result = null;

    try {
      XSLStylesheet xsl = processor.newXSLStylesheet(xslDoc);
      result = processor.processXSL(xsl, modelData);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
    
    return result;
  }
  
  private static List<String> getUnmatchedDataType(XMLDocument layout, XMLDocument modelData) {
    // Collects the node attribute of each DataType child of the layout's first node whose tag, as
    // derived by BaseNodeHelper.getPathEnd, matches no element anywhere in modelData; it is used
    // only to log diagnostics after a failed transform.
    List<String> tlist = new ArrayList<String>();
    XMLElement root = (XMLElement)layout.getFirstChild();
    NodeList typeList = root.getChildrenByTagName("DataType");
    int len = typeList.getLength();
    for(int i = 0; i < len; i++){
      String node = ((Element)typeList.item(i)).getAttribute("node");
      String tag = BaseNodeHelper.getPathEnd(node);
      NodeList dli = modelData.getElementsByTagName(tag);
      // A null node list counts as zero matches, so that path is reported.
      int sz = dli != null ? dli.getLength() : 0;
      if(sz == 0){
        tlist.add(node);
      }
    }
    return tlist;
  }
  
  public static XMLDocument transform(XMLDocument xslDoc,
                                      InputStream inputDataStream,
                                      XMLDocument layout,
                                      Locale loc) {
    // Runs the stylesheet through FOProcessor instead of XSLProcessor. The stylesheet DOM is
    // printed to bytes and used as the template, the caller's stream is the data, and the
    // generated output is collected in memory and parsed back into a DOM.
    XMLDocument result = null;
    ByteArrayOutputStream bao = new ByteArrayOutputStream();
    
    ByteArrayInputStream bai = null;
    ByteArrayOutputStream baoDataSource = new ByteArrayOutputStream();
    
    ByteArrayOutputStream resultOutput = new ByteArrayOutputStream();

    try {
      xslDoc.print(bao);

      bai = new ByteArrayInputStream(bao.toByteArray());
   
      FOProcessor fop = new FOProcessor();
      fop.setData(inputDataStream);

      fop.setTemplate(bai);
      
      fop.setOutput(resultOutput);
      
      fop.setOutputFormat( (byte) 19 );
      // A locale is set only when one is given; with a null Locale no locale is set.
      if( loc != null )
        fop.setLocale( oracle.xdo.common.lang.LocaleUtil.getLocaleString( loc ) );

      fop.setOutput(resultOutput);
      
      DOMParser parser = new DOMParser();
      // Entity references in the generated output are kept as references rather than expanded when
      // the output is reparsed.
      parser.setAttribute( "oracle.xdo11g.parser.XMLParser.ExpandEntityRef", Boolean.FALSE );

      try {
        fop.generate();
        
        ByteArrayInputStream resultInput = null;
        resultInput = new ByteArrayInputStream(resultOutput.toByteArray());

        try {
          parser.parse(resultInput);
        } catch (XMLParseException e) {
          e.printStackTrace();
        } catch (SAXException e) {
          e.printStackTrace();
        }

        // A parse error is only printed, and the parser's document is still read; when generate
        // throws, this step is skipped and null is returned.
        result = parser.getDocument();

      } catch (XDOException e) {
        e.printStackTrace();
      }

      // Only the internal byte buffers are closed here; inputDataStream belongs to the caller and
      // is left open.
      bao.flush();
      bao.close();
      baoDataSource.flush();
      baoDataSource.close();

    }catch(IOException e1){
      e1.printStackTrace();
    }

    return result;
}

  public static XMLDocument transform(XMLDocument xslDoc,
                                      XMLDocument modelData,
                                      XMLDocument layout,
                                      Locale loc) throws XDOEngineException {
    // When set, the XSLT path below is used instead of the FOProcessor path
    boolean newimpl = true;
    if(newimpl){
        try {
            // The delegate takes the data document first and the stylesheet second, and any
            // exception it throws is wrapped in XDOEngineException; layout is not passed on.
            return transform(modelData, xslDoc, loc);
        } catch (Exception ee){
            throw new XDOEngineException(ee);
        }
    }
    
    XMLDocument result = null;
    ByteArrayOutputStream bao = new ByteArrayOutputStream();

    ByteArrayInputStream bai = null;
    ByteArrayOutputStream baoDataSource = new ByteArrayOutputStream();
 
    ByteArrayInputStream baiDataSource = null;

    ByteArrayOutputStream resultOutput = new ByteArrayOutputStream();

    try {
      
      xslDoc.print(bao);

      bai = new ByteArrayInputStream(bao.toByteArray());

      modelData.print(baoDataSource);
      baiDataSource = new ByteArrayInputStream(baoDataSource.toByteArray());

      FOProcessor fop = new FOProcessor();
      fop.setData(baiDataSource);

      
      fop.setTemplate(bai);

      fop.setOutput(resultOutput);
      
      fop.setOutputFormat( (byte) 19 );
      if( loc != null )
        fop.setLocale( oracle.xdo.common.lang.LocaleUtil.getLocaleString( loc ) );

      fop.setOutput(resultOutput);

      DOMParser parser = new DOMParser();
      parser.setAttribute( "oracle.xdo11g.parser.XMLParser.ExpandEntityRef", Boolean.FALSE );

      try {
        fop.generate();
      
        ByteArrayInputStream resultInput = null;
        resultInput = new ByteArrayInputStream(resultOutput.toByteArray());
      
        try {
          parser.parse(resultInput);
        } catch (XMLParseException e) {
          oracle.xdo.common.log.Logger.log(e, 4);
        } catch (SAXException e) {
          oracle.xdo.common.log.Logger.log(e, 4);
        }
        result = parser.getDocument();
      } catch (XDOException e) {
        oracle.xdo.common.log.Logger.log(e, 4);
      }
      
      bao.flush();
      bao.close();
      baoDataSource.flush();
      baoDataSource.close();
      
    }catch(IOException e1){
      oracle.xdo.common.log.Logger.log(e1, 4);
    }
    return result;
  }
  
  /* utility method for transform() */
  private static Properties preprocessForTransform(XMLDocument xmlDoc, Locale locale) {
    // The id comes from ContextCache for this document and is returned in the props under
    // sDocumentKey, which is the only link postprocessForTransform has back to the cache entries.
    String dockey = ContextCache.getUniqueID(xmlDoc);
    
    Properties props = new Properties();
    // The id is wrapped in single quotes for use as a stylesheet parameter value, so an id abc is
    // set as 'abc', while the copy under sDocumentKey stays bare.
    props.setProperty("_XDOCTX", "'" + dockey + "'");
    props.setProperty(sDocumentKey, dockey); // used for post use in transform
    if(locale != null) {
      // The locale string is passed through LocaleUtil.validate before quoting; with a null locale
      // the parameter is left out entirely.
      props.setProperty("_XDOLOCALE", "'" + LocaleUtil.validate(LocaleUtil.getLocaleString(locale)) + "'");
    }
    
    // Registers an empty Hashtable and the props under two numeric slots for this id. Every call
    // must be matched by postprocessForTransform with the returned props, which is why callers
    // invoke it in finally blocks.
    ContextCache.addContext(dockey, 10001, new Hashtable());
    ContextCache.addContext(dockey, 10002, props);
    
    return props;
  }
  
  private static void postprocessForTransform(Properties props) {
    // Removes the two slots set by preprocessForTransform and a third one it does not add, so
    // whatever was stored there under this id during processing is dropped too.
    String dockey = props.getProperty(sDocumentKey);
    ContextCache.removeContext(dockey, 10001);
    ContextCache.removeContext(dockey, 10002);
    ContextCache.removeContext(dockey, 10003);
  }
  
  /**
   * <p>Transforms an XML document with an XSLT stylesheet into the given output stream.
   * 
   * @param xmlDoc is an XML-Document
   * @param xslInput is XSLT stylesheet
   * @param result is XSL-Processing output
   * @param locale is the caller's locale
   *
   * @throws IOException when XSL-Stylesheet is not available
   * @throws XSLException when XSLT has some errors
   */
  public static void transform(XMLDocument xmlDoc,
                               InputStream xslInput,
                               OutputStream result, Locale locale) throws Exception{
    
    // The base URL is built from "."; if it cannot be built, the error is logged and the method
    // returns with nothing written and no context registered.
    URL baseURL = null;
    try {
      baseURL = Uri.createURL(".");
    } catch (IOException e1) {
      oracle.xdo.common.log.Logger.log(e1, 4);
      return;
    }

    // Context is registered only after the base URL succeeds, so the early return above leaves
    // nothing to clean up.
    Properties props = preprocessForTransform(xmlDoc, locale);
    
    XSLProcessor xslProc = new XSLProcessor();
    // The entity resolver receives the same props that are passed as parameters below.
    xslProc.setEntityResolver(new SecureEntityResolver(false,props));

    xslProc.setXSLTVersion(XSLProcessor.XSLT20);
    xslProc.setBaseURL(baseURL);
    
    try {
      XSLStylesheet xslStylesheet = xslProc.newXSLStylesheet(xslInput);
      // The caller's xslInput is closed here once the stylesheet is compiled.
      xslInput.close();

      // Every property, including the bare sDocumentKey id, becomes a top-level parameter in the
      // empty namespace.
      Enumeration<Object> enm = props.keys();
      while(enm.hasMoreElements()){
        String key = (String)enm.nextElement();
        String val = props.getProperty(key);
        xslProc.setParam("", key, val);
      }

      xslProc.processXSL(xslStylesheet, xmlDoc, result);
      
    } catch (IOException e1) {
      throw e1;
    } catch (XSLException e) {
      throw e;
    } finally {
      // Runs whether processing succeeds or throws, so the cache entries for this document are
      // removed in both cases.
      postprocessForTransform(props);
    }
  }

  /**
   * <p>Transformation helper method. This is not so elegant, as it also involves
   * some local document conversion operations. etc</p>
   * @param xmlDoc is user data. Business object schema data collection
   * @param xslDoc is a stylesheet which is used as an input of XSL processor
   * @return XML DOM
   *
   * @throws IOException when XSL-Stylesheet is not available
   * @throws XSLException when XSLT has some errors
   * @throws Exception when normal exception
   */
  public static XMLDocument transform(XMLDocument xmlDoc,
                                      XMLDocument xslDoc,
                                      Locale locale) throws Exception {

    // Unlike the stream overload, a base URL failure returns null without logging.
    URL baseURL = null;
    try {
      baseURL = Uri.createURL(".");
    } catch (IOException e1) {
      return null;
    }
    
    Properties props = preprocessForTransform(xmlDoc, locale);

    XSLProcessor xslProc = new XSLProcessor();
    xslProc.setEntityResolver(new SecureEntityResolver(false, props));
    xslProc.setXSLTVersion(XSLProcessor.XSLT20);
    xslProc.setBaseURL(baseURL);

    try {
      
      ByteArrayOutputStream bao = new ByteArrayOutputStream();
      ByteArrayInputStream bai = null;

      // The stylesheet DOM is printed to bytes and compiled from that stream rather than from the
      // DOM itself.
      xslDoc.print(bao);
      bai = new ByteArrayInputStream(bao.toByteArray());
      bao.flush();
      bao.close();
      
      XSLStylesheet xslStylesheet = xslProc.newXSLStylesheet(bai);
      bai.close();


      Enumeration<Object>  enm = props.keys();
      while(enm.hasMoreElements()){
        String key = (String)enm.nextElement();
        String val = props.getProperty(key);
        xslProc.setParam("", key, val);
      }
      
      // A null fragment is returned as null rather than as an empty document.
      XMLDocumentFragment docFragment = xslProc.processXSL(xslStylesheet, xmlDoc);
      if(docFragment == null){
        return null;
      }

      XMLDocument doc = new XMLDocument();
      // adoptNode moves the fragment into the new document, and appending a fragment inserts its
      // children, so the transform output becomes the document's content; under DOM rules this
      // needs at most one top-level element.
      doc.appendChild(doc.adoptNode(docFragment));
      
      return doc;
        
    } catch (IOException e1) {
      throw e1;
    } catch (XSLException e) {
      // XSLException is logged before being rethrown, IOException is rethrown unlogged, and any
      // other exception propagates unchanged; the finally block clears the context in each case.
      oracle.xdo.common.log.Logger.log(e, 4);
      throw e;
    } finally {
      postprocessForTransform(props);
    }

  }

  /**
   * This method is for web rendering. Not for PDF transform
   */
  public static XMLDocumentFragment transformWithXSLT2(XMLDocument xslDoc,
                                                       XMLDocument modelData,
                                                       Locale locale) {
    // Compiles the printed stylesheet at XSLT 2.0 and processes modelData into a fragment. On any
    // failure it prints the trace, logs each DataType path that finds no element in the data, and
    // returns null.
    XSLProcessor processor = new XSLProcessor();
    processor.setXSLTVersion(XSLProcessor.XSLT20); // 2.0

    XMLDocumentFragment result = null;

    ByteArrayOutputStream bao = new ByteArrayOutputStream();
    ByteArrayInputStream bai = null;

    try {
      xslDoc.print(bao);
      bai = new ByteArrayInputStream(bao.toByteArray());
      bao.flush();
      bao.close();
    } catch (IOException e1) {
      e1.printStackTrace();
    }
    
    // Context is registered under the stylesheet document's id, and its props are not passed to
    // the stylesheet; only _XDOLOCALE is set, below.
    Properties props = preprocessForTransform(xslDoc, locale);
    
    try {
      XSLStylesheet xsl = processor.newXSLStylesheet(bai);
      // The locale parameter is built the same way as in preprocessForTransform, but it is set
      // unconditionally here.
      processor.setParam("", "_XDOLOCALE", "'" + LocaleUtil.validate(LocaleUtil.getLocaleString(locale)) + "'");
      result = processor.processXSL(xsl, modelData);
      bai.close();
    } catch (Exception e) {
      e.printStackTrace();
      List<String> unmatchedList = getUnmatchedDataType(xslDoc, modelData);
      for(String fldType : unmatchedList){
        sLog.severe("Unmatched field type: " + fldType);
        System.err.println("Unmatched field type: " + fldType);
      }

      return null;
    } finally {
      postprocessForTransform(props);
    }

    return result;
  }

  public static XMLDocumentFragment transform(XMLDocument xslDoc,
                                              XMLDocument modelData,
                                              XMLDocument layout) {
    // Same flow as transformWithXSLT2, without a locale parameter. layout is used only in the
    // failure dump, which prints it and the stylesheet to standard error or names whichever
    // document is null.
    XSLProcessor processor = new XSLProcessor();
    processor.setXSLTVersion(XSLProcessor.XSLT20); // 2.0

    XMLDocumentFragment result = null;

    ByteArrayOutputStream bao = new ByteArrayOutputStream();
    ByteArrayInputStream bai = null;

    try {
      xslDoc.print(bao);
      bai = new ByteArrayInputStream(bao.toByteArray());
      bao.flush();
      bao.close();
    } catch (IOException e1) {
      e1.printStackTrace();
    }
    
    // Passing null as the locale leaves _XDOLOCALE out of the registered props.
    Properties props = preprocessForTransform(xslDoc, null);
    try {
      XSLStylesheet xsl = processor.newXSLStylesheet(bai);
      result = processor.processXSL(xsl, modelData);
      bai.close();
    } catch (Exception e) {
      e.printStackTrace();
      List<String> unmatchedList = getUnmatchedDataType(xslDoc, modelData);
      for(String fldType : unmatchedList){
        sLog.severe("Unmatched field type: " + fldType);
        System.err.println("Unmatched field type: " + fldType);
      }
      
      try {
        if(layout != null){
          System.err.println("XPT >>>");
          layout.print(System.err);
        }
        else {
          System.err.println("XPT is null. This might be the cause of this issue.");
        }

        if(modelData != null){
          System.err.println("XML >>>");
        }
        else
        {
          System.err.println("XML is null. This might be the cause of this issue.");
        }

        if(xslDoc != null){
          System.err.println("XSL >>>");
          xslDoc.print(System.err);
        }
        else{
          System.err.println("XSL is null. This might be the cause of this issue.");
        }
      } catch(Exception ee){
          // all what I am trying is just log. No need to worry even if this fails.
      }
      
      return null;
    } finally {
      postprocessForTransform(props);
    }

    return result;
  }

  /**
   * <p>Transform by xml doc</p>
   */
  public static XMLDocumentFragment transform(XMLDocument xslDoc,
                                              InputStream modelData) {
    // Parses the data with whitespace preserved and entity references unexpanded; a parse failure
    // is printed, and processing goes on with a null data document. The caller's stream is not
    // closed here.
    XMLDocument xmlDoc = null;
    DOMParser parser = new DOMParser();
    parser.setAttribute( "oracle.xdo11g.parser.XMLParser.ExpandEntityRef", Boolean.FALSE );
    parser.setPreserveWhitespace(true);
    try {
      parser.parse( modelData );
      xmlDoc = parser.getDocument();
    } catch (Exception e) {
      e.printStackTrace();
    }

    // No XSLT version is set on this processor, unlike the overloads that select 2.0.
    XSLProcessor processor = new XSLProcessor();

    XMLDocumentFragment result = null;
    
    Properties props = preprocessForTransform(xslDoc, null);
    
    try {
      XSLStylesheet xsl = processor.newXSLStylesheet(xslDoc);
      result = processor.processXSL(xsl, xmlDoc);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    } finally {
      postprocessForTransform(props);
    }

    return result;
  }

  /**
   * <p>Input data XML document object</p>
   */
  public static XMLDocument makeDataDOM(InputStream dataInput) {
    // Uses the same parser settings as above but does not preserve whitespace; returns null when
    // parsing fails, after printing the error.
    XMLDocument xmlDoc = null;
    DOMParser parser = new DOMParser();
    parser.setAttribute( "oracle.xdo11g.parser.XMLParser.ExpandEntityRef", Boolean.FALSE );
    try {
      parser.parse( dataInput );
      xmlDoc = parser.getDocument();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return xmlDoc;
  }
  
  /**
   * <p>Transform by file path</p>
   */
  public static XMLDocumentFragment transform(XMLDocument xslDoc,
                                              String dataFile) {
    //Step 1: Parse XML data source
    XMLDocument xmlDoc = null;
    // The data file is opened by path and closed in the finally block whether or not parsing
    // succeeds; a failure leaves xmlDoc null and is only printed.
    DOMParser parser = new DOMParser();
    parser.setAttribute( "oracle.xdo11g.parser.XMLParser.ExpandEntityRef", Boolean.FALSE );
    parser.setPreserveWhitespace(true);
    InputStream src = null;
    try {
      src = new FileInputStream(dataFile);
      parser.parse( src);
      xmlDoc = parser.getDocument();
    } catch (Exception e) {
      e.printStackTrace();
    }finally
    {
      if (src != null)
      {
        try {
          src.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    //Step 2: Run transformation
    XSLProcessor processor = new XSLProcessor();
    
    // Context is registered under the stylesheet's id and removed in finally, whether processXSL
    // returns or throws.
    Properties props = preprocessForTransform(xslDoc, null);

    try {
      processor.setXSLTVersion(XSLProcessor.XSLT20); // 2.0
      XSLStylesheet xsl = processor.newXSLStylesheet(xslDoc);
      return processor.processXSL(xsl, xmlDoc);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    } finally {
      postprocessForTransform(props);
    }
  }
  
  /**
   * <p>Transform by xslt file path and data file path</p>
   */
  public static XMLDocumentFragment transform(String xslFile, String dataFile) {
    //Step 1: Parse XSL stylesheet
    XMLDocumentFragment docF = null;
    // Parses the stylesheet from a file URL and compiles it once with that URL as base, so
    // stylesheet errors surface here. It then hands the parsed DOM and the data path to
    // transform(XMLDocument, String), which compiles it again without a base URL; any failure is
    // printed and null returned.
    XMLDocument xslDoc = null;
    DOMParser parser = new DOMParser();
    parser.setPreserveWhitespace(true);
    parser.setAttribute( "oracle.xdo11g.parser.XMLParser.ExpandEntityRef", Boolean.FALSE );
    try {
      URL xslURL = new URL("file:///" + xslFile);
      parser.parse(xslURL);
      xslDoc = parser.getDocument();

      XSLProcessor processor = new XSLProcessor();
      processor.setBaseURL(xslURL);
      processor.newXSLStylesheet(xslDoc);

      // Step 2: Transform it
      docF = transform(xslDoc, dataFile);
    } catch (XMLParseException e) {
      e.printStackTrace();
    } catch (SAXException e) {
      e.printStackTrace();
    } catch (XSLException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return docF;
  }
  
  public static boolean applyValueFormatting(XMLDocumentFragment docFragment, XslModelContext ctx) {
    // Formats numeric cells of a rendered fragment in place: for each td whose class starts with
    // M, the first div child's text is parsed and rewritten with the context's locale and mask.
    // Returns true whenever a locale and a non-empty mask are present, even if no cell changed;
    // returns false otherwise or when no td list is found.
    Locale loc = ctx.getLocale();
    String mask = ctx.getFormatMask();

    boolean bSuccess = false;
    NodeList divList;
    if(loc != null && mask != null && mask.length() > 0) {
      divList = docFragment.getElementsByTagName("td");
      if(divList == null)
        return false;
      int len = divList.getLength();
      for(int j = 0; j < len; j++){
        XMLElement td = (XMLElement)divList.item(j);
        String cl = td.getAttribute("class");
        if(cl != null && cl.startsWith("M")){ // for M-type and M1-...
          String txt = ""; // may be too long if this had a long html content
          try {
            // Only the first div child is formatted; a td without one leaves txt null and is
            // skipped.
            XMLElement div = (XMLElement)td.getChildrenByTagName("div").item(0);
            txt = div != null ? div.getTextContent() : null;

            if( txt != null ){
              
              // Double.parseDouble ignores the locale, so the stored text must use a dot: 1234.5
              // parses, while 1234,5 throws and the cell is left unchanged.
              double val = Double.parseDouble(txt);
              
              DecimalFormat nf = (DecimalFormat)DecimalFormat.getInstance(loc);
              nf.applyPattern( mask );
              // With mask #,##0.00 and a German locale, 1234.5 is written back as 1.234,50, since
              // the pattern keeps the locale's grouping and decimal symbols.
              div.setTextContent(nf.format( val ));
            }
          } catch (NumberFormatException e ){
            sLog.finer("non number type: " + txt);
          }
        }
      }
      bSuccess = true;
    }
    return bSuccess;
  }
}
