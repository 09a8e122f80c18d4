/*
 * Rewrites the XPath expressions in an XSL stylesheet by passing chosen attributes of xsl elements
 * through an XPathWrapperCompiler, wrapping some and unwrapping others. A stylesheet comes in
 * through a constructor or a setXMLDocument overload, which moves its root element and top-level
 * comments into a fresh UTF-8 FODocument held in mDocument. process() then rewrites that document
 * in place, and getXMLDocument() returns it. process() also puts a marker comment at the top and
 * returns at once if the marker is already there, so calling it again does not rewrite expressions
 * a second time. processXMLStr runs the parse, process and print steps for a string.
 */
package oracle.xdo.template.rtf.util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.XDOException;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.Utils;
import oracle.xdo.template.rtf.FOTemplate;
import oracle.xdo.template.rtf.XSLFOConstants;
import oracle.xdo.template.rtf.master.util.XSLFOElementUtility;
import oracle.xdo.template.rtf.xpath2.XPathWrapperCompiler;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLComment;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class to wrap/unwrap xpath by rendering the XSL file
 */

public class XPathRender implements XSLFOConstants
{
  /**
   * Working document; init() replaces it on every load, which drops whatever was loaded before.
   */
  private FOTemplate.FODocument mDocument = null;
  public static final String FO_NAMESPACE = "http://www.w3.org/1999/XSL/Format";
  public static final String XSL_NAMESPACE = "http://www.w3.org/1999/XSL/Transform";
  
  public static final String XDOXSLT_ONE = "[1]";
  public static final String XDOXSLT_ONE_FUNCTION = "xdoxslt:one";
  private static final String DOCUMENT_WRAPPED = "xslt1.0-compatibility";
  /**
   * Maps an xsl element's local name to the attribute whose expression process() passes to the
   * compiler with toWrap set to true.
   */
  protected static final Hashtable XSLT_ELEMENT_TOWRAP = new Hashtable(5);
  /**
   * Same mapping as the wrap table, but these expressions are passed with toWrap set to false.
   */
  protected static final Hashtable XSLT_ELEMENT_TONOWRAP = new Hashtable(5);
  /**
   * Filled by process() with one entry per xsl:param; for example, a param named id gives the key
   * "$id" and the value "id".
   */
  private Hashtable mXSLParamName = new Hashtable();
  
  /**
   * A single compiler instance is reused for every expression this renderer rewrites.
   */
  private XPathWrapperCompiler mWrapper = new XPathWrapperCompiler();
  
  static
  {
    // elements that are xpath but need to be wrapped
    XSLT_ELEMENT_TOWRAP.put("value-of", "select");
    XSLT_ELEMENT_TOWRAP.put("if","test");
    XSLT_ELEMENT_TOWRAP.put("when","test");
    XSLT_ELEMENT_TOWRAP.put("sort", "select");
    
    // elements that are xpath but need to be unwrapped
    XSLT_ELEMENT_TONOWRAP.put("variable", "select");
    XSLT_ELEMENT_TONOWRAP.put("for-each","select");
    XSLT_ELEMENT_TONOWRAP.put("for-each-group", "select");
    // This put replaces the for-each-group entry from the line above, so the table maps it to
    // group-by only; process() rewrites select in an extra pass.
    XSLT_ELEMENT_TONOWRAP.put("for-each-group", "group-by");
    
  }
    
  /*
   * constructor
   */
  
  public XPathRender()
  {
    // Leaves an empty document; call setXMLDocument before process() has anything to rewrite.
    init();
  }
  
  /**
   * Any parse failure reaches the caller as an XDOException.
   */
  public XPathRender(String xsl) throws XDOException
  {
    init();
    setXMLDocument(xsl);
  }
  
  public XPathRender(InputStream xsl) throws XDOException
  {
    init();
    setXMLDocument(xsl);
  }
  
  /**
   * The root of doc is adopted, so it is moved out of doc into this renderer's own document.
   */
  public XPathRender(FOTemplate.FODocument doc) throws XDOException
  {
    init();
    setXMLDocument(doc);
  }
  
  private void init()
  {
    // A new document on each call, so any stylesheet loaded earlier is discarded.
    mDocument = new FOTemplate.FODocument();
    mDocument.setEncoding("utf-8");
  }
  
  /**
   * Parses with whitespace preserved and moves only the root element into a new renderer, so
   * comments outside the root, including an earlier marker, are not carried into the output.
   */
  public static String processXMLStr(String docStr) throws XDOException
  {
    DOMParser parser = new DOMParser();
    parser.setPreserveWhitespace(true);
    StringReader sr = new StringReader(docStr);
    try
    {
      parser.parse(sr);
    }
    catch (Exception e)
    {
      throw new XDOException(e);
    }
    XPathRender xpathRender = new XPathRender();
    Element root = parser.getDocument().getDocumentElement();
    root = (Element) xpathRender.mDocument.adoptNode(root);
    xpathRender.mDocument.appendChild(root);
    xpathRender.process();
    // If printing fails, the IOException is only logged and the unchanged input string is
    // returned.
    String result = docStr;
    // The initial buffer is 20% larger than the input; for example, 1000 characters gives a
    // capacity of 1200.
    StringWriter sw = new StringWriter((int)(docStr.length() * 1.2));
    try
    { 
      xpathRender.getXMLDocument().print(sw);
      result = sw.toString();
    }
    catch (IOException e)
    { 
      Logger.log(e);
    }
    return result;
    
  }
  /**
   * call the function setXMLDocument to reset the xsl document
   * @param doc xsl document
   */
  public void setXMLDocument(FOTemplate.FODocument doc) throws XDOException
  {
    try
    {
      // A null doc is ignored and the current document stays as it is.
      if(doc != null) copySourceDocument(doc);
    } 
    catch(Exception e)
    {
      Logger.log(e);
      throw new XDOException(e);
    } 
  }

  /**
   * call the function setXMLDocument to reset the xsl content
   * @param xsl xsl content
   */
  public void setXMLDocument(String xsl) throws XDOException
  {
    ByteArrayInputStream xslStream = null;
    try
    {
			// Whitespace is preserved here, unlike in the InputStream overload.
			DOMParser parser = new DOMParser();
			parser.setPreserveWhitespace(true);
			parser.parse(new StringReader(xsl));
			copySourceDocument(parser.getDocument());
    } 
    catch(Exception e)
    {
      Logger.log(e);
      throw new XDOException(e);
    } 
   finally
    {
      try
      {
        if(xslStream != null) 
        {  
          xslStream.close();
        }
      }
      catch(Exception e1)
      { 
        e1.printStackTrace(); 
      } 
    }
  
  }

  /**
   * call the function setXMLDocument to reset the xsl inputstream
   * @param xsl input stream
   */
  public void setXMLDocument(InputStream xsl) throws XDOException
  {
    // The stream is closed in the finally block even on success, so the caller cannot read from it
    // afterwards.
    InputStream xslStream = xsl;
    try
    { 
      DOMParser parser = new DOMParser();
      // Uses the parser's default settings, so whitespace is not explicitly preserved as it is in
      // the String overload.
      parser.parse(xslStream);
      copySourceDocument(parser.getDocument());
    } 
    catch(Exception e)
    {
      Logger.log(e);
      throw new XDOException(e);
    } 
   finally
    {
      try
      {
        if(xslStream != null) 
        {  
          xslStream.close();
        }
      }
      catch(Exception e1)
      { 
        e1.printStackTrace(); 
      } 
    }
  }

  /**
   * get all matched element under root node
   * 
   */
    private Vector getMatchedList(XMLDocument doc, String tagname)
    {
        Vector matchedList = new Vector(5);
      // Returns whatever the utility finds; process() treats a null result as no matches.
      matchedList = XSLFOElementUtility.getElementByTagName(doc,tagname);
      return matchedList;
    } 
  /**
   * render the xsl document
   * 
   */
  public void process() throws XDOException
  {
        // The marker comment from an earlier run means every expression has already been
        // rewritten.
        if (isDocumentWrapped(mDocument))
        {
          return;
        }
     // Records each xsl:param under its dollar-prefixed name before any expression is rewritten.
     Vector names =  getMatchedList(mDocument,"xsl:param");
	 for(int i =0; i< names.size();i++)
	 {
		Element param = (Element)names.elementAt(i);
		String paramName = param.getAttribute("name");		
		String key = "$" + paramName;
		mXSLParamName.put("$" + paramName,paramName);		
	 }
        // Runs the wrap pass over all elements in the wrap table, then the unwrap pass; Hashtable
        // enumeration order among the element names is unspecified.
        Enumeration keys = XSLT_ELEMENT_TOWRAP.keys();
        String key;
        String tagname;
        Vector list = new Vector(5);
        while (keys.hasMoreElements())
        {
          key = keys.nextElement().toString();
          tagname = "xsl:" + key;
          list = getMatchedList(mDocument,tagname);
          if (list != null)
          {
            processList(list, XSLT_ELEMENT_TOWRAP.get(key).toString(), true);
          } 
        }  
      keys = XSLT_ELEMENT_TONOWRAP.keys();
        while (keys.hasMoreElements())
        {
          key = keys.nextElement().toString();
          tagname = "xsl:" + key;
          list = getMatchedList(mDocument,tagname);
          if (list != null)
          {
            processList(list, XSLT_ELEMENT_TONOWRAP.get(key).toString(), false);
            // The table gives group-by for for-each-group, so this call rewrites the select
            // attribute of the same elements without wrapping.
            if ("for-each-group".equals(key)) processList(list, "select", false);
          }        
        }  
        Element root = mDocument.getDocumentElement();
        // The marker is placed before the root, at top level, which is where isDocumentWrapped
        // looks for it.
        XMLComment comment = mDocument.createComment(DOCUMENT_WRAPPED);
        mDocument.insertBefore(comment, root);
        isDocumentWrapped(mDocument);     
  } 

  /**
   * Return render result
   * 
   * @return XMLDocument
   */
  public FOTemplate.FODocument getXMLDocument()
  {
    return mDocument;
  }

  /**
   * Rewrites the given attribute on each element; an element keeps its old value when the rewrite
   * comes back null or empty.
   */
  private void processList(Vector list, String attr, boolean toWrap ) throws XDOException
  {
    for (int i = 0; i < list.size(); i++)
    { 
      Element child = (Element)(list.elementAt(i));
      String exp = child.getAttribute(attr);
      String wrappedExp = wrapXPath(exp, toWrap);
      if (wrappedExp != null && wrappedExp != "")
      { 
        child.setAttribute(attr, wrappedExp);
      }
    }
  }
	
  /**
   * Returns exp unchanged when it is null or empty, or when the compiler throws. Errors are logged
   * at level 4 and Exceptions are logged too, and neither propagates, so one bad expression does
   * not stop the others.
   */
  private String wrapXPath(String exp, boolean toWrap) throws XDOException
  {
    String result = exp;
    try
    {
      if(exp != null && exp != "" && exp.length() >0)
        result = mWrapper.parse(exp, toWrap);
    }
    catch (Error err)
    {
      Logger.log(err.getMessage(), 4);
    }
    catch(Exception e)
    {
      Logger.log(e);
    }
    return result;
  }
  
  /**
   * Checks only the direct children of the document node, and the comment text must match the
   * marker exactly.
   */
  private boolean isDocumentWrapped(XMLDocument doc)
  {
    boolean wrapped = false;
    NodeList docChildren = doc.getChildNodes();
    for (int i = 0; i < docChildren.getLength(); i++)
    {
      Node child = docChildren.item(i);
      if (docChildren.item(i).getNodeType() == Node.COMMENT_NODE &&
              child.getNodeValue().equals(DOCUMENT_WRAPPED))
      { 
        wrapped = true;
        break;
      }
    }
    return wrapped;
  }
  
  /**
   * Calls init() first, so any earlier content is discarded; a null source leaves the current
   * document untouched.
   */
  private void copySourceDocument(XMLDocument sourceDoc)
  {
    if (sourceDoc != null)
    {
    init();
    NodeList docChildren = sourceDoc.getChildNodes();
    Node root = sourceDoc.getDocumentElement();
    // Adopting detaches the root from sourceDoc, so the loop below no longer sees it and handles
    // only the other top-level nodes.
    root = mDocument.adoptNode(root);    
    for (int i = 0; i < docChildren.getLength(); i++)
    {
      Node child = docChildren.item(i);
      if (child.getNodeType() == Node.COMMENT_NODE)
      { 
        // Comments are copied as new nodes and appended before the root, so comments that followed
        // the root in the source also end up ahead of it. Other top-level node kinds are not
        // copied.
        mDocument.appendChild(mDocument.createComment(child.getNodeValue()));
      }
    }
    
    mDocument.appendChild(root);
    }
  }
  
	/**
	 * Reads a stylesheet file in 32K-character chunks, rewrites it through processXMLStr, and
	 * writes the result using the platform default encoding through getBytes().
	 */
	public static void main(String[] args) 
	{
    String inXsl = "C:\\user1\\cases\\cases04\\for-each-group\\oxpath-original.xsl";
    String outXsl = "C:\\user1\\cases\\cases04\\for-each-group\\oxpath-original-11g.xsl";
    FileReader fr = null;
    OutputStream os = null;
    try
    {
      fr = new FileReader(inXsl);
      char[] buf = new char[32 * 1024];
      StringBuilder sb = new StringBuilder();
      int count = 0;
      // read returns -1 at end of file; a zero-length read simply loops again.
      while ((count = fr.read(buf)) >= 0)
      {
        sb.append(buf, 0, count);
      }
      fr.close();
      String xsl = sb.toString();
      String newXsl  = processXMLStr(xsl);      
      os = new BufferedOutputStream(new FileOutputStream(outXsl));
      os.write(newXsl.getBytes());
      os.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    { 
      // Both streams are closed again here so they are released on the exception path; closing
      // them a second time on the normal path is harmless.
      Utils.safeClose(os); 
      if (fr != null)
      {
        try
        {
          fr.close();
        }
        catch (Exception e)
        {
          logIgnored(e);
        }
      }
    }    
  }
  /**
   * The body is empty, so close failures passed in from main are discarded.
   */
  private static void logIgnored(final Exception e)
  {
    
  }
	/**
	 * Loads a stylesheet file, moves its root into an FODocument, builds a renderer from it, and
	 * passes one expression and then each sample expression through wrapXPath with wrapping on.
	 */
	public static void main2(String[] args) 
  {
    
	  String xsl = "c:\\test\\bug_fix\\rtf\\ER7660292\\test.xsl";
	  String testxsl = "D:\\cvs_11g\\qatestcases\\fo\\bug\\5.6.3\\bug5345587\\xsl_10g.xsl";
	  String xml = "c:\\test\\bug_fix\\rtf\\ER7660292\\data.xml";
		String pdf = "c:\\test\\bug_fix\\rtf\\ER7660292\\pdf_test.pdf";
		String rtf = "c:\\test\\bug_fix\\rtf\\ER7660292\\template.rtf";
		String testfile = "c:\\test\\bug_fix\\rtf\\ER7660292\\testout.txt";
		String infile = "c:\\test\\bug_fix\\rtf\\ER7660292\\file.txt";
		String test_xpath = "//abc[IE=0]/AMOUNT";
    String[] test = { 
      "$abc/cde", 
      "substring($v17,1,17)",
      "/abc[./ID=$_ID]/cdf > 0 and ./abc > 1 ",
      "sum($G1[(./abc=current())]/abc)",
      "xdoxslt:normalize-string($G1/abc[ ./emp='alice'] )",
      ".//text()",
      "current-group()",
      "current-group()/abc",
      "current-group()/abc[ c= 'd' ]/cde",
      "sum(current-group()/SALECOMM)",
      "sum($G1[(./snv =current())]/abc)",
      "sum($G1[(./PROD_CAT=current()/PROD_CAT)]/ORDER_TOTAL)",
      " sum( $appCHARGE_OVER /abc ) ",
      "count(./G_PR_SITES/*/G_PR_PROFS/child::*)>0",
      " count(/RXP/ST/G_ST[ ./ST_STUDY_ID = $vS_ID ]) > 0 ",
      ".//morethan100M= \" ??\"  ",
      " xdoxslt:set_variable($_XDOCTX,'temp_var',../G_LINES[ TYPE ='TAX' and ID=xdoxslt:get_variable($_XDOCTX,'INV_ITEM')]/LINE_TAX_RATE)",
      " xdoxslt:create_groups($_XDOCTX,.//ROW/node()[local-name()='a' or local-name()='b'],'c','v')",
      " xdoxslt:set_variable($_XDOCTX,'temp_var',../G_LINES[ TYPE ='TAX']/LINE_TAX_RATE)",
      "xdoxslt:trim('?? ' )",
      "xdoxslt:minimum(./abc)",
      " //a/b = position()",
      " .//a > 1 and not(//b)",
      "(( a + b ) - ( c + d ))",
      "(( ./a + ./b ) - ( ./c + ./d))",
      "((.//VD_VISIT_CH + .//VD_CH_OVERHEAD) - (.//VD_VISIT_CHARGE + .//VD_CHARGE_OVERHEAD))",
      "employee[ position() - 1 = 0] ",
      "/abc[./A=$S and IE=0]/CD + /R[./I = $S and IE=0]/AM",
      "/abc[./ID=$_ID]/cdf > 0 and ./abc > 1 ",
      "/abc[./ID=$_ID]/cdf > 0 or ./abc > 1 ",
      "/abc[./ID=$_ID]/cdf > 0 + ./abc > 1 ",
      "xdoxslt:ms_format_string($_XDOXSLTCTX, string($fv1), '???')",
      "(number(concat('0', $_XDOFOPOS2)) - 1)  * number(concat('0', $_XDOFOTOTAL))",
      "xdoxslt:xdo_format_currency($_XDOXSLTCTX, sum(.//JRNL_LINE_ENT_CR[.!='']), //P_CURRENCY_CODE, '')",
      "(number(concat('0', $_XDOFOPOS2)) - 1) * number(concat('0', $_XDOFOTOTAL))",
      "xdoxslt:xdo_format_currency($_XDOXSLTCTX, .//JRNL_LINE_DR, .//ancestor-or-self::*/P_CURRENCY_CODE, '')",
      "(.//abc + .//cde) > 3 and (.//abc - .//cde) < 4 ",
      ".//ABC/DEF",
      "../fsg:ColContext[1]/fsg:ColHeadLine1",
      "//abc/book[/emp/name='alice']/cde ",
      "/bib/book[author=current-grouping-key()]",
      ".//abc - .//cde",
      ".//abc >= .//cde",
      " .//abc = 0 ",
      "format-number(sum(abc/def/sales))",
      "number(sum(.//abc, //cde, mfn))",
      "substring(concat(.//abc, .//def, .//emp), 1, 3) ",
      "number(.//abc)>3 ",
      ".//emp//name//firstname",
      "xdoxslt:foreach_number($_XDOCTX,1,110,0.1)",
      "substring(.//abc/def[emp='bella'])",
      "xdoxslt:sum(.//emp/salary)",
      "count(./*[AmendmentNotes!=''])",
      "count(./*)",
      "count(*/DeliverableId) - count(*/AmendmentCode[ ./text()='DELETED'])",
      "concat(.//bankacount//acct_number, .//bankaccount//acct_name, .//bankaccount/acct_address)",
      "substring(concat(.//emp/name, .//emp/address), 0,3)",
      "concat(substring(.//emp/name,1,3), substring(.//emp/address, 0, 4))",
      ".//abc + .//def +.//cfg * .//cdf",
      "//abc[IE=0]/AMOUNT",
      "xdoxslt:lpad(.//abc, ' ')",
    
    };  
		
		FileInputStream fis = null;
		FOTemplate.FODocument doc = new FOTemplate.FODocument();
		try
		{
			fis = new FileInputStream(testxsl);
			DOMParser parser = new DOMParser();
			parser.parse(fis);
			Element orig = parser.getDocument().getDocumentElement();
			orig = (Element)doc.adoptNode(orig);     
			doc.appendChild(orig);

			// The constructor adopts the root again, moving it from doc into the renderer's own
			// document.
			XPathRender render =  new XPathRender(doc);
			render.wrapXPath(test_xpath, true);
      for (int i = 0; i < test.length; i++)
      {
        render.wrapXPath(test[i], true);
      }
	  }
		catch (Exception e)
		{
			e.printStackTrace(); 
		}
    finally
		{
		  try
		  {	
				// Any close failure is swallowed, and fis is cleared on both paths.
				if(fis != null) fis.close();
        fis =null;
		  }
		  catch(Exception ee)
		  {
        fis =null;
		  }
		}
	}
}
