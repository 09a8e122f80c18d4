/*
 * Rewrites the XPath expressions found in chosen attributes of XSLT elements by passing each one
 * through XPathWrapperCompiler, then marks the document with a top-level comment so that a later
 * pass leaves it alone. A source document arrives as a string, a stream or an FODocument; its root
 * element is moved into a fresh utf-8 FODocument held in mDocument. process() records xsl:param
 * names, collects the elements named in two static tables and rewrites their attributes in place.
 * A document must be set before process() is called, and getXMLDocument() then returns the changed
 * tree. processXMLStr() runs parse, process and print as one string-to-string call.
 */
package oracle.apps.xdo.template.rtf.util;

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

import oracle.apps.xdo.XDOException;
import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.template.rtf.FOTemplate;
import oracle.apps.xdo.template.rtf.XSLFOConstants;
import oracle.apps.xdo.template.rtf.xpath2.XPathWrapperCompiler;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLComment;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Rewrites the XPath expressions of an XSL document for XSLT 1.0 compatibility
 * and marks the processed document with a leading comment.
 */
public class XPathRender implements XSLFOConstants {
  // it contains the internal memory Doc,for instance, the generated XMLDoc;
  private FOTemplate.FODocument mDocument = null;

  //variable for XSL generation
  public static final String FO_NAMESPACE = "http://www.w3.org/1999/XSL/Format";
  public static final String XSL_NAMESPACE =
      "http://www.w3.org/1999/XSL/Transform";
  public final static String XDOXSLT_ONE = "[1]";
  public final static String XDOXSLT_ONE_FUNCTION = "xdoxslt:one";   // not used so far.
  /**
   * Text of the marker comment that process() inserts and isDocumentWrapped() looks for; once it
   * is present, process() returns at once, so running it again on its own output changes nothing.
   */
  private static final String DOCUMENT_WRAPPED = "xslt1.0-compatibility";
  /**
   * Maps an XSLT local name to the attribute whose XPath is rewritten with predicates allowed
   * (true is passed to the compiler).
   */
  protected static final Hashtable XSLT_ELEMENT_TOWRAP =
    new Hashtable(5);  //add more if necessary
  /**
   * Same kind of mapping, but these attributes are rewritten with the predicate flag set to false.
   */
  protected static final Hashtable XSLT_ELEMENT_TONOWRAP =
    new Hashtable(5);  //add more if necessary
  /**
   * Filled by process() with one entry per xsl:param, keyed by its variable reference form: a
   * param named ID gives the key "$ID" with value "ID".
   */
  private Hashtable mXSLParamName = new Hashtable(); // record the name from xsl:param
  /**
   * One compiler instance is shared by every wrapXPath call on this renderer.
   */
  private XPathWrapperCompiler mWrapper = new XPathWrapperCompiler();
  static {
    // process() looks these keys up as "xsl:" plus the key, so a stylesheet must use the literal
    // xsl prefix for its elements to be found.
    XSLT_ELEMENT_TOWRAP.put("value-of", "select");
    XSLT_ELEMENT_TOWRAP.put("if", "test");
    XSLT_ELEMENT_TOWRAP.put("when", "test");
    XSLT_ELEMENT_TONOWRAP.put("variable", "select");
    XSLT_ELEMENT_TONOWRAP.put("for-each", "select");
    //v_tab1 in <xsl:for-each-group select="xx/V_tab1/ZZZ" group-by="./G_1/abc"
    XSLT_ELEMENT_TONOWRAP.put("for-each-group", "group-by");
    XSLT_ELEMENT_TONOWRAP.put("for-each-group", "select");

  }
  

  /**
   * Each constructor calls init() first, so mDocument is never null; this one leaves an empty
   * document for the caller to fill, as processXMLStr does.
   */
  public XPathRender() {
    init();
  }

  public XPathRender(String pXMLString) throws XDOException {
    init();
    setXMLDocument(pXMLString);
  }

  public XPathRender(InputStream pInputstream) throws XDOException {
    init();
    setXMLDocument(pInputstream);
  }

  public XPathRender(FOTemplate.FODocument pDoc) throws XDOException {
    init();
    setXMLDocument(pDoc);
  }

  /**
   * Replaces mDocument with a new empty utf-8 FODocument; copySourceDocument calls it again, so
   * any earlier content is dropped.
   */
  private void init() {
    mDocument = new FOTemplate.FODocument();
    mDocument.setEncoding("utf-8");
  }
  
  /**
   * Parses with whitespace preserved, moves only the root element into a new renderer, processes
   * it and prints the tree back to a string. A parse failure becomes an XDOException; a print
   * IOException is only logged, and the input string is then returned unchanged.
   */
  public static String processXMLStr(String str) throws XDOException {
    //1. Init the parser
      DOMParser    parser = new DOMParser( );
      parser.setPreserveWhitespace(true);
      StringReader reader = new StringReader( str);
      try {
        parser.parse( reader);
      } catch( Exception  e) {
        throw new XDOException(e);
      }
    
      //2. Load and extract the xsl file
      XPathRender xPathRender = new XPathRender();
      Element elmt1 = parser.getDocument().getDocumentElement();
        
        // adoptNode takes the element out of the parser's document but leaves it detached, so it
        // must still be appended to become the root.
        Element newElement = (Element)xPathRender.mDocument.adoptNode(elmt1);
        xPathRender.mDocument.appendChild(newElement);
        //3. processing
        xPathRender.process();
      
    String resultStr = str;
    StringWriter  strWriter;
    // The capacity is only a sizing hint: a 1000-char input starts at 1200 chars, and the writer
    // grows if the output is longer.
    strWriter = new StringWriter((int)( str.length() * 1.2) );  //a bit larger just in case
    try {
        xPathRender.getXMLDocument( ).print( strWriter);
        resultStr = strWriter.toString();
    } catch (IOException ioex) {
      Logger.log(ioex);
    }
    return resultStr;
  }
  
  /**
   * set the source document directly
   */
  public void setXMLDocument(FOTemplate.FODocument pDoc) throws XDOException {
    // A null document is ignored, leaving the empty document that init() made.
    try {
      if (pDoc != null)
        copySourceDocument(pDoc);

    } catch (Exception e) {
      Logger.log(e);
      throw new XDOException(e);
    }
  }

  /**
   * Parses the string with whitespace preserved and copies the result in; any parse or copy error
   * is logged and rethrown wrapped in XDOException.
   */
  public void setXMLDocument(String pXMLString) throws XDOException {
    ByteArrayInputStream inst = null;
    try {

      DOMParser parser = new DOMParser();

      parser.setPreserveWhitespace(true);

      parser.parse(new StringReader(pXMLString));

      copySourceDocument(parser.getDocument());
    } catch (Exception e) {
      Logger.log(e);
      throw new XDOException(e);
    } finally {
      try {
        if (inst != null) {
          inst.close();
        }
      } catch (Exception exe) {
        exe.printStackTrace();
      }
    }
  }

  /**
   * Unlike the string variant, this parse does not set whitespace preservation. The stream is
   * closed in finally whether parsing succeeds or fails, so the caller cannot reuse it.
   */
  public void setXMLDocument(InputStream pInst) throws XDOException {
    InputStream inst = pInst;

    try {
      DOMParser parser = new DOMParser();
      parser.parse(inst);
      copySourceDocument(parser.getDocument());

    } catch (Exception e) {
      Logger.log(e);
      throw new XDOException(e);
    } finally {
      try {
        if (inst != null)
          inst.close();
      } catch (Exception exe) {
        exe.printStackTrace();
      }
    }

  }

  /**
   * Collects all descendant elements of the document element whose name
   * matches the given tag name, ignoring case.
   */
  public static Vector getElementByTagName(XMLDocument pDoc, String pTagName) {
    // Results come in document order, depth first, with a parent before its descendants; the root
    // element itself is never tested. The names compared are qualified names, so "xsl:if" does not
    // match an element written with another prefix.
    Vector vecMatched = new Vector(10);
    Element elem = pDoc.getDocumentElement();
    getElementByTagName(elem, pTagName, vecMatched);
    return vecMatched;
  }

  /**
   * Appends to the caller's vector instead of returning one, so the whole recursion fills a single
   * list; child nodes that are not elements are skipped.
   */
  public static void getElementByTagName(Element pElem, String pTagName,
                                         Vector pVecRet) {
    if (pElem != null) {
      NodeList list = pElem.getChildNodes();
      for (int i = 0; i < list.getLength(); i++) {
        Node n = list.item(i);
        Node a = null;
        if (n.getNodeType() == Node.ELEMENT_NODE && (n != null)) {

          if (n.getNodeName().equalsIgnoreCase(pTagName)) {
            pVecRet.addElement((Element)n);
          }


          if (n.hasChildNodes()) {
            getElementByTagName((Element)n, pTagName, pVecRet);
          }
        }
      }
    }
  }

  /**
   * Always returns the vector built by getElementByTagName, which is empty rather than null when
   * nothing matches.
   */
  private Vector getMatchedList(XMLDocument pDoc, String pName) {
    Vector vecMatchedList = new Vector(5);
    vecMatchedList = getElementByTagName(pDoc, pName); //return it

    return vecMatchedList;
  }


  /**
   * Steps run in this order: skip a document that is already marked, record params, rewrite the
   * attributes listed in the wrap table, then those in the no-wrap table, and finally insert the
   * marker.
   */
  public void process() throws XDOException {
    if ( isDocumentWrapped( mDocument) )
        return;

    Vector vecParams = getMatchedList(mDocument, "xsl:param");
    for (int i = 0; i < vecParams.size(); i++) {
      Element elem = (Element)vecParams.elementAt(i);
      String nameAttr = elem.getAttribute("name");
      //Add to parameter tbl
      String tempvar = "$" + nameAttr;
      mXSLParamName.put("$" + nameAttr, nameAttr);
    }
    // Hashtable key order is unspecified, so element kinds are handled in no fixed order; each
    // kind maps to a single attribute name.
    Enumeration e = XSLT_ELEMENT_TOWRAP.keys();
    Vector vecList = new Vector(5);
    while (e.hasMoreElements()) {
      String eleTagname = e.nextElement().toString();
      String tmpName = "xsl:" + eleTagname;
      vecList = getMatchedList(mDocument, tmpName);
      if (vecList != null)
        processList(vecList,
                    XSLT_ELEMENT_TOWRAP.get(eleTagname).toString(), true);
    }

    Enumeration nowrap = XSLT_ELEMENT_TONOWRAP.keys();
    while (nowrap.hasMoreElements()) {
      String eleTagname = nowrap.nextElement().toString();
      String tmpName = "xsl:" + eleTagname;
      vecList = getMatchedList(mDocument, tmpName);
      if (vecList != null)
        processList(vecList,
                    XSLT_ELEMENT_TONOWRAP.get(eleTagname).toString(), false);
    }

    // The marker goes before the root as a direct child of the document, which is the only level
    // isDocumentWrapped() scans.
    Element root = mDocument.getDocumentElement();
    XMLComment comment = (XMLComment) mDocument.createComment(DOCUMENT_WRAPPED);
    mDocument.insertBefore(comment, root);

    boolean x = isDocumentWrapped(mDocument);

  }

  public FOTemplate.FODocument getXMLDocument() {
    return mDocument;
  }


  /**
   * DOM getAttribute returns an empty string for a missing attribute; wrapXPath hands that back
   * unchanged, so such elements are not rewritten.
   */
  private void processList(Vector pVec, String pAttrName, boolean isAllowPE) throws XDOException {
    for (int i = 0; i < pVec.size(); i++) {
      Element elem = (Element)pVec.elementAt(i);
      String keySelectValue = elem.getAttribute(pAttrName);

      String result = wrapXPath(keySelectValue, isAllowPE);
      if (result != null && result != "")
        elem.setAttribute(pAttrName, result);
    }
  }


  /**
   * Returns the input itself when it is null or empty. If the compiler throws an Error or
   * Exception, the failure is logged and the original expression is returned, so that attribute
   * keeps its old value.
   */
  private String wrapXPath(String pXPath, boolean iAllowPredicateExists) throws XDOException {
    String rtn = pXPath;
    try {
      if( pXPath!= null && pXPath != "" &&
           pXPath.length() > 0) {
        rtn = mWrapper.parse(pXPath, iAllowPredicateExists);
      }
    } catch (Error err) {
      Logger.log(err.getMessage(), 4);
    } catch (Exception ex) {
      Logger.log(ex);
    }

    return rtn;
  }

  /**
   * Checks only the document's direct children for a comment whose text equals the marker exactly;
   * a comment with extra spaces around the text does not count.
   */
  private boolean isDocumentWrapped(XMLDocument doc){
    boolean isWrapped = false;
    NodeList nlist = doc.getChildNodes();
    for(int  i =0; i < nlist.getLength();i++){
        Node n = nlist.item(i);
      if(nlist.item(i).getNodeType()  == Node.COMMENT_NODE && n.getNodeValue().equals(DOCUMENT_WRAPPED)){
        isWrapped = true;
        break;

    }
   }
    return isWrapped;
   }



    /**
     * Resets via init(), adopts the root element, then recreates each top-level comment of the
     * source ahead of it. This carries a marker from an earlier pass over, so process() will skip
     * the document. Adopting first takes the root out of the live child list, leaving only the
     * other top-level nodes for the loop.
     */
    private void copySourceDocument(XMLDocument sdoc) {
      if (sdoc != null) {
        init();
        NodeList childs = sdoc.getChildNodes();
        Element docElement = sdoc.getDocumentElement();
        Node rootNode = mDocument.adoptNode(docElement);

        for (int i = 0; i < childs.getLength(); i++) {
          Node nd = childs.item(i);
          // copy the top level comments ahead of the root element
          if (nd.getNodeType() == Node.COMMENT_NODE) {
            mDocument.appendChild(mDocument.createComment(nd.getNodeValue()));
          }
        }
        mDocument.appendChild(rootNode);

      }
    }

    
  /**
   * Reads a fixed XSL file in 32768-char chunks until read returns -1, runs processXMLStr, and
   * writes the result with getBytes in the platform default encoding.
   */
  public static void main(String[] args) {
      String fileName = "C:\\jdoe\\cases\\cases04\\for-each-group\\oxpath-original.xsl";
      String fileOut = "C:\\jdoe\\cases\\cases04\\for-each-group\\oxpath-original-11g.xsl";
      
      try{
      char [] cbuff = new char[32768];
        FileReader fReader = new FileReader(fileName);
        int ln =0;
        StringBuilder sb = new StringBuilder();
        while((ln = fReader.read(cbuff)) >=0)
         sb.append(cbuff, 0, ln);
        fReader.close();
        
        String str = sb.toString();
        str = processXMLStr(str);
        
        OutputStream fOut = new BufferedOutputStream(new FileOutputStream(fileOut));
        fOut.write(str.getBytes());
        fOut.close();
      }catch(Exception e){
        e.printStackTrace();
      }
    }
  /**
   * Loads a fixed XSL file into an FODocument, builds a renderer from it and passes sample
   * expressions to wrapXPath; the results are discarded, so only logged failures show.
   */
  public static void main2(String[] args) {
    String fileName = "c:\\test\\bug_fix\\rtf\\ER7660292\\test.xsl";
    fileName = "D:\\cvs_11g\\qatestcases\\fo\\bug\\5.6.3\\bug5345587\\xsl_10g.xsl";
    String xmlDocname = "c:\\test\\bug_fix\\rtf\\ER7660292\\data.xml";
    String pdfname = "c:\\test\\bug_fix\\rtf\\ER7660292\\pdf_test.pdf";
    String templateName = "c:\\test\\bug_fix\\rtf\\ER7660292\\template.rtf";
    String outfile1 = "c:\\test\\bug_fix\\rtf\\ER7660292\\testout.txt";
    String file = "c:\\test\\bug_fix\\rtf\\ER7660292\\file.txt";


    // A single sample expression, rewritten before the array loop runs.
    String testStr = "//abc[IE=0]/AMOUNT";

    // Sample XPath strings covering predicates, variables, xdoxslt functions, grouping functions
    // and arithmetic or comparison operators.
    String[] arrStr = new String[] {
        "$abc/cde", "substring($v17,1,17)",
        "/abc[./ID=$_ID]/cdf > 0 and ./abc > 1 ",
        "sum($G1[(./abc=current())]/abc)",
        "xdoxslt:normalize-string($G1/abc[ ./emp='kathy'] )",
        ".//text()", "current-group()", "current-group()/abc",
        "current-group()/abc[ c= 'd' ]/cde", "sum(current-group()/SALECOMM)",
        "sum($G1[(./snv =current())]/abc)",
        "sum($G1[(./PROD_CAT=current()/PROD_CAT)]/ORDER_TOTAL)",
        " sum( $appCHARGE_OVER /abc ) ",

            "count(./G_PR_SITES/*/G_PR_PROFS/child::*)>0",
            " count(/RXP/ST/G_ST[ ./ST_STUDY_ID = $vS_ID ]) > 0 ",
            ".//morethan100M= \" ??\"  ", 
            " xdoxslt:set_variable($_XDOCTX,'temp_var',../G_LINES[ TYPE ='TAX' and ID=xdoxslt:get_variable($_XDOCTX,'INV_ITEM')]/LINE_TAX_RATE)",
               " xdoxslt:create_groups($_XDOCTX,.//ROW/node()[local-name()='a' or local-name()='b'],'c','v')",
               " xdoxslt:set_variable($_XDOCTX,'temp_var',../G_LINES[ TYPE ='TAX']/LINE_TAX_RATE)",

            "xdoxslt:trim('?? ' )", "xdoxslt:minimum(./abc)",
            " //a/b = position()", " .//a > 1 and not(//b)",
            "(( a + b ) - ( c + d ))", "(( ./a + ./b ) - ( ./c + ./d))",
            "((.//VD_VISIT_CH + .//VD_CH_OVERHEAD) - (.//VD_VISIT_CHARGE + .//VD_CHARGE_OVERHEAD))",
            "employee[ position() - 1 = 0] ",


        //Core string.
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
        ".//ABC/DEF", "../fsg:ColContext[1]/fsg:ColHeadLine1",
        "//abc/book[/emp/name='kathy']/cde ",
        "/bib/book[author=current-grouping-key()]", ".//abc - .//cde",
        ".//abc >= .//cde", " .//abc = 0 ", "format-number(sum(abc/def/sales))",
        "number(sum(.//abc, //cde, mfn))",
        "substring(concat(.//abc, .//def, .//emp), 1, 3) ", "number(.//abc)>3 ",
          ".//emp//name//firstname", "xdoxslt:foreach_number($_XDOCTX,1,110,0.1)",
          "substring(.//abc/def[emp='katy'])", "xdoxslt:sum(.//emp/salary)",
          "count(./*[AmendmentNotes!=''])", "count(./*)",
          "count(*/DeliverableId) - count(*/AmendmentCode[ ./text()='DELETED'])",
          "concat(.//bankacount//acct_number, .//bankaccount//acct_name, .//bankaccount/acct_address)",
          "substring(concat(.//emp/name, .//emp/address), 0,3)",
          "concat(substring(.//emp/name,1,3), substring(.//emp/address, 0, 4))",
          ".//abc + .//def +.//cfg * .//cdf", "//abc[IE=0]/AMOUNT",
          "xdoxslt:lpad(.//abc, ' ')",};

    // Builds the document the same way processXMLStr does, by adopting the parsed root element and
    // appending it.
    FOTemplate.FODocument xDoc = new FOTemplate.FODocument();
    String tmpStr;
    try {
      System.out.println(" xsl = " + fileName);
      FileInputStream fistrm = new FileInputStream(fileName);
      DOMParser parser = new DOMParser();
      parser.parse(fistrm);
      Element elmt1 = parser.getDocument().getDocumentElement();
      Element newElement = (Element)xDoc.adoptNode(elmt1);
      xDoc.appendChild(newElement);
      XPathRender render = new XPathRender(xDoc);
      render.wrapXPath(testStr, true);

      for (int i = 0; i < arrStr.length; i++) {
        tmpStr = arrStr[i];
        render.wrapXPath(tmpStr, true);
      }

    } catch (Exception ioe) {
      ioe.printStackTrace();

    }


  }

}
