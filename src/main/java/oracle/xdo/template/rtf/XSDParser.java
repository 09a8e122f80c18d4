/*
 * Reads XML Schema documents as DOM trees and builds a table that maps element names to ordered
 * arrays of their child element names. process takes the top-level children of the schema root and
 * passes them down a recursive chain (handleComplexType to handleSequence to handleElement, then
 * back to handleSequence for nested sequences). That chain fills two shared tables: element name
 * to type attribute, and complexType (or enclosing element) name to child names.
 * generateParentChildRelation then joins the two tables through matching type names. The
 * single-document constructors only load the document, so process must run before
 * getParentChildRelation returns anything.
 */
package oracle.xdo.template.rtf;

import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.XDOException;
import oracle.xdo.common.log.Logger;
import oracle.xdo.template.rtf.master.util.XSLFOElementUtility;
import oracle.xml.parser.schema.XMLSchema;
import oracle.xml.parser.schema.XMLSchemaNode;
import oracle.xml.parser.schema.XSDBuilder;
import oracle.xml.parser.schema.XSDNode;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class implement a simple XSD parser for RTF process.
 */

public class XSDParser {

    private static final int XSDTYPE = 1;
    private static final int XSDELEMENT = 2;
    public static final String TEST_DIR = "C:\\test\\bug_fix\\rtf\\ER7545417\\";

    private static final String ELEMENT = "element";
    private static final String NAME = "name";
    private static final String TYPE = "type";
    private static final String SEQUENCE = "sequence";
    private static final String COMPLEX_TYPE = "complexType";

    private XSDBuilder mXSDBuilder;
    private XMLSchema mSchema;

    private String[] mTargetNS;
    private XMLDocument mSchemaAsXMLDoc;
    private String mNameSpace = "xsd"; //by default
    private URL mBaseURL;
    private Element mRootElement;
    private String mComplexTypeName;
    private String mElementName;
    private String mElementType;
    /**
     * Element name to its type attribute; a repeated name overwrites the earlier entry, and a
     * missing type is stored as the empty string DOM returns.
     */
    private Hashtable mElementInfo = new Hashtable(1);
    /**
     * Final result: parent element name to String[] of child element names, replaced on every
     * process call.
     */
    private Hashtable mParentChildTable = new Hashtable(1);
    /**
     * Name attribute of a sequence's parent to its ordered child element names; for an inline
     * sequence the key is the enclosing element's name.
     */
    private Hashtable mComplexTypeTable = new Hashtable(1);
    private static final String TARGET_NS = "http://xmlns.oracle.com/oracle/apps/model/";

    private static final String XMLNS = "http://www.w3.org/2001/XMLSchema";

    public XSDParser(String xsdFile) throws XDOException {
        try {
            init();
            mSchemaAsXMLDoc = XSLFOElementUtility.getXMLDocumentFromFile(xsdFile);
        } catch (Exception e) {
            Logger.log(e, 4);
            throw new XDOException(e);
        }
    }

    public XSDParser(InputStream xsdStream) throws XDOException {
        try {
            init();
            mSchemaAsXMLDoc = XSLFOElementUtility.getXMLDocumentFromStream(xsdStream);
        } catch (Exception e) {
            Logger.log(e, 4);
            throw new XDOException(e);
        }
    }


    public XSDParser(InputStream[] xsdStreams) throws XDOException {
    }

    public XSDParser(String[] xsdFiles) throws XDOException {
        try {
            init();
            // init leaves the document null here, so a blank document becomes the value getXSDInfo
            // saves and restores around each file.
            if (mSchemaAsXMLDoc == null) mSchemaAsXMLDoc = new XMLDocument();
            for (int i = 0; i < xsdFiles.length; i++) {
               // Tables are not cleared between files, so entries from every file accumulate and
               // the last process call joins all of them.
               getXSDInfo(xsdFiles[i]);
            }
        } catch (Exception e) {
            Logger.log(e, 4);
            throw new XDOException(e);
        }
    }

    //create the schema builder and the base URL
    private void init() throws Exception {

        if (mXSDBuilder == null) {
                mXSDBuilder = new XSDBuilder();
        }
        mBaseURL = new URL(XMLNS);

    }


    private void getXSDInfo(String filename) throws Exception {

          XMLDocument xsdAsXMLDoc = XSLFOElementUtility.getXMLDocumentFromFile(filename);
          XMLDocument sharedDoc = mSchemaAsXMLDoc;
          // process and getNameSpace read mSchemaAsXMLDoc, so the field is pointed at this file's
          // document for the call and restored afterwards.
          mSchemaAsXMLDoc = xsdAsXMLDoc;
          // process recomputes this prefix itself, so this line only matters for the lookups just
          // below.
          mNameSpace = getNameSpace();
          xsdAsXMLDoc.getElementsByTagName(mNameSpace+":"+COMPLEX_TYPE);
          xsdAsXMLDoc.getElementsByTagName(mNameSpace+":"+ELEMENT);
          process();
          mSchemaAsXMLDoc = sharedDoc;


    }

    private void getElement(Element parent) {

           parent.getElementsByTagName(mNameSpace+":"+ELEMENT);


      }

    private void getSequence(Element parent){

        parent.getElementsByTagName(mNameSpace+":"+SEQUENCE);


    }

    private void getComplexType(Element parent) {

    }

    private void handleComplexType(Element element, Element parent) {

        if(element != null) {

          // Recorded in a field but not read by the other methods; the sequence handler takes the
          // name from its parent argument instead.
          mComplexTypeName = element.getAttribute("name");
          String tagName = mNameSpace+":"+SEQUENCE ;
          Vector children = XSLFOElementUtility.getAllChildNodeByTagName(element, tagName);
          if (children != null) {

              for (int i = 0 ; i < children.size(); i++) {

                   Element child = (Element) children.elementAt(i);
                   handleSequence(child ,element);


              }
          }
      }

    }


    private void handleSequence(Element element, Element parent){

        if(element != null) {

          element.getAttribute("name");
          // The parent's name becomes the table key: a complexType's name, or an element's name
          // when the sequence is declared inline inside it.
          String complex_type_name = parent.getAttribute("name");
          String tagName = mNameSpace+":"+ELEMENT;
          Vector children = XSLFOElementUtility.getAllChildNodeByTagName(element, tagName);
          String[] childlist =new String[children.size()];
          if (children != null) {

              for (int i = 0 ; i < children.size(); i++) {

                   Element child = (Element) children.elementAt(i);
                   // Recursion: a child element that has its own inline sequence adds another
                   // mComplexTypeTable entry before this one is stored.
                   handleElement(child, element);
                   // Stores this child's own name attribute, so the array keeps the sequence's
                   // child order.
                   childlist[i] = child.getAttribute("name");
              }
              // save the result into parent => key: complex_type_name value: element_name array
              mComplexTypeTable.put(complex_type_name,childlist);

          }
        }

    }

    private void handleElement(Element element, Element parent) {

        if(element != null) {

          String name = element.getAttribute("name");
          mElementName = name;
          String type = element.getAttribute("type");
          mElementType = type;
          // Hashtable rejects null keys and values, so this relies on DOM getAttribute returning
          // "" rather than null for absent attributes.
          mElementInfo.put(name,type);
          //the element may contain a type sequence
          String tagName = mNameSpace+":"+SEQUENCE ;
          // Only direct sequence children of the element are searched, not sequences nested inside
          // a complexType child.
          Vector children = XSLFOElementUtility.getAllChildNodeByTagName(element, tagName);
          if (children != null) {

              for (int i = 0 ; i < children.size(); i++) {

                   Element child = (Element) children.elementAt(i);
                   handleSequence(child, element);


              }

          }

       }

    }


    //find the namespace prefix of the schema document
    private String getNameSpace() {

          // The root is taken as the document element. Its tag prefix (the text
          // before ':') becomes the prefix used in every later tag lookup.
          mRootElement = mSchemaAsXMLDoc.getDocumentElement();

          if(mRootElement != null) {
             // For example a root tagged xs:schema yields xs, while an unprefixed schema root
             // falls back to xsd.
             int colon = mRootElement.getTagName().indexOf(":");
             return colon < 0 ? "xsd" : mRootElement.getTagName().substring(0, colon);
          }else{
             return "xsd"; //default name space
          }

    }

    private String[] getTargetNS(XMLSchema schema){

        mTargetNS = schema.getAllTargetNS();
        for (int i = 0; i< mTargetNS.length;i++)
           System.out.println(" ns = " + mTargetNS[i]);
        return mTargetNS;
    }

    private XMLSchemaNode getXMLSchemaNodeByNS(String ns) {

        XMLSchemaNode node  = null;

        return node;


    }

    /**
     * Returns the name of an element whose type attribute equals the given complexType name, or ""
     * when none matches.
     */
    private String getMatchedElementName(String complexType) {

        // Values and keys come from the same Hashtable and are advanced together, pairing each
        // type with its element name by position.
        Enumeration elemTypes = mElementInfo.elements();
        Enumeration elemNames = mElementInfo.keys();
        String result = "";

        while (elemTypes.hasMoreElements()) {

          String tmpType = elemTypes.nextElement().toString();
          String tmpName = elemNames.nextElement().toString();
          // When several elements share one type, the first in hash order wins, so the chosen
          // parent name is not tied to document order.
          if (tmpType.equals(complexType)) {
                result = tmpName;
                return result;
          }

        }

        return result;


    }

    // generate the relation table
    // key = parent element name, for example , employee,dept
    // value = array of child element names
    private void generateParentChildRelation() {

        // Example: element dept with type DeptType and complexType DeptType holding a sequence of
        // empno and ename yields the entry dept to [empno, ename].
        Enumeration typeNames = mComplexTypeTable.keys();


        // A fresh table is built on each call, so a table returned earlier by
        // getParentChildRelation keeps its old contents.
        mParentChildTable = new Hashtable();

        while (typeNames.hasMoreElements()) {

            String typeName = typeNames.nextElement().toString();
            String parentName = getMatchedElementName(typeName);
            // Types that no element refers to are left out of the result.
            if (parentName!= null && parentName != ""){
                    mParentChildTable.put(parentName,mComplexTypeTable.get(typeName));
            }

        }
    }

    public void process() {

        NodeList nodeListChild;
        Node child;
        // Also sets mRootElement, which the loop below depends on; an empty document leaves it
        // null and only the relation step runs.
        mNameSpace = getNameSpace();
        mSchemaAsXMLDoc.getElementsByTagName("xsd:complexType");
        if (mRootElement != null) {
            nodeListChild = mRootElement.getChildNodes();
            // Only direct children of the root are dispatched; deeper nodes are reached through
            // the handler recursion.
            for (int i = 0; i< nodeListChild.getLength();i++){
                 child = nodeListChild.item(i);
                 if (child instanceof Element) {
                    Element element = (Element)child;
                    // Tag names are compared ignoring case against the document's own prefix, such
                    // as xs:element when the root uses xs.
                    if (element.getTagName().equalsIgnoreCase(mNameSpace+":"+ELEMENT)) {
                        handleElement(element, mRootElement);

                    }else if (element.getTagName().equalsIgnoreCase(mNameSpace+":"+SEQUENCE)) {
                        handleSequence(element, mRootElement);


                    }else if (element.getTagName().equalsIgnoreCase(mNameSpace+":"+COMPLEX_TYPE)) {
                        handleComplexType(element, mRootElement);
                    }
                  }
            }
        }

       //the final step: generate the relation hash table
       generateParentChildRelation();


     }

    public Hashtable getParentChildRelation() {

        // Empty until process has run; the String[] constructor runs it once for each file.
        return mParentChildTable;
    }

    public void process_test() {


        if(mSchema != null) {

          getTargetNS(mSchema);

          for(int i =0; i < mTargetNS.length;i++){

            XMLSchemaNode n = getXMLSchemaNodeByNS(mTargetNS[i]);
            XSDNode[] nodeset = n.getElementSet();
            for(int j = 0;j < nodeset.length;j++){

                XSDNode node = nodeset[j];
                System.out.println(" schema node name = " + node.getName() + " node type="+ node.getNodeType());

            }
            n.getComplexTypeSet();
            for(int j = 0;j < nodeset.length;j++){

                XSDNode node = nodeset[j];
                System.out.println(" type  = " + node.getName() + " node type="+ node.getNodeType());

            }


          }

        }

    }

    public static final void main (String[] argv) {

        String testdir = TEST_DIR + "testcase01\\"; //for default xsdfile
        String[] xsdfiles = {testdir+"Dept.xsd",
                             testdir+"Sales.xsd",
                             testdir+"Clerk.xsdk",
                             testdir+"Employee.xsd"};
        try {
              for (int i = 0; i<xsdfiles.length;i++)
                  System.out.println("xsdfile = "+xsdfiles[i]);

              new XSDParser(xsdfiles);
          } catch(Exception e) {

              e.printStackTrace();
          }
    }


}
