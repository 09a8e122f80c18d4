package oracle.apps.xdo.xbrl.component;

import java.io.StringReader;

import oracle.apps.fnd.common.VersionInfo;
import oracle.xdo.common.log.Logger;
import oracle.apps.xdo.xbrl.XMLMappingException;
import oracle.apps.xdo.xbrl.XMLMappingTokenTypes;
import oracle.apps.xdo.xbrl.parser.XMLSAXParser;
import oracle.apps.xdo.xbrl.xsl.XSLFunction;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.xml.sax.AttributeList;

/**
 * This class represents a component of
 * XMLMapper mapping - in particular - a definition of a namespace to be used in
 * the mapping document. It holds all data describing a mapping component, e.g.
 * for a <namespace> codeblock within the custom mapping syntax
 */
public class XMLNamespaceComponent extends XMLComponent
  implements XMLMappingTokenTypes
{
  /**
   *  RCS header - for SCCS identification.
   */
  public final static String RCS_ID =
    "$Header$";
  /**
   *  RCS Recorded Version - for SCCS identification.
   */
  public final static boolean RCS_ID_RECORDED =
    VersionInfo.recordClassVersion(RCS_ID, 
                                   "oracle.apps.xdo.xbrl.component");

  /**
   *
   * @param component the XML AttributeList holding parsed component attributes
   * @param kind the kind of component
   */
  public XMLNamespaceComponent(AttributeList component, int kind)
  {
    super();

    _component = component;
    _kind      = kind;
  }

  /**
   *
   * @param component the XML AttributeList holding parsed component attributes
   * @param kind the kind of component
   * @param level is the nesting level of the component in the complete mapping
   */
  public XMLNamespaceComponent(AttributeList component, int kind, int level)
  {
    this(component, kind);
    _level = level;
  }

  /**
   *
   * @param component the XML AttributeList holding parsed component attributes
   * @param kind the kind of component
   * @param componentString the "character data" as parsed by the SAXParser
   */
  public XMLNamespaceComponent(AttributeList component, int kind, 
                               String componentString)
  {
    this(component, kind);
    _componentString = componentString;

  }

  /**
   * build the xsl template corresponding to this component
   * @param dom is the dom to use when creating xsl elements
   * @return the xsl template for this component stored as recursive DOM
   * construct
   */
  public Element buildXSL(XMLDocument dom)
  {
    Element xslElement = null;
    xslElement = XSLFunction.createXSLElement(dom, "template");
    
    AttributeList attributeList = (AttributeList) getComponent();
    
    if (attributeList == null) {
      Logger.log("Invalid <namespace> mapping element Definition: required attribute funcName" + 
                                   "is missing", 5);
      setError(true);
      setElement(xslElement);
      return xslElement;
    }

    // check if attributes valid - typically only one attribute
    if ((attributeList.getLength() != 1) || 
         (attributeList.getValue("id") == null)) {
      setError(true);
      setElement(xslElement);
      return xslElement;
    }

    // hook up the namespace to the global namespaces set of this context
    // of hook to current parent document if no context exits
    getContext(dom);
    _namespaces.put(attributeList.getValue("id"),getComponentString());

    setElement(xslElement);
    return xslElement;
  }

  /**
   * get a string used to represent the mapX syntax element corresponding to
   * this XML Mapping Component
   * @param buildXSL is a flag to request the xsl representation to be used
   * (when true)
   * @return the string representation
   */
  protected String getXMLSourceString(boolean buildXSL) throws XMLMappingException
  {
    StringBuffer namespaceBuffer =  
        new StringBuffer(100);   
    
    AttributeList attributes = (AttributeList)getComponent();
    
    namespaceBuffer.append("<").append("namespace").
    append((attributes == null)? "?":""). 
    append((attributes != null && attributes.getLength() != 1)?"Id='?'":"").
    append(">").append(getComponentString()).
    append("</").append("namespace").append(">");

    return namespaceBuffer.toString();
  }

  /**
   *
   * @return a String representation for debugging purposes
   */
  public String toString()
  {
    StringBuffer debugString =  
        new StringBuffer(100);

    // build debugString describing component content
    debugString.append("NAMESPACE: ").append(
      ((getElement() != null) ? getElement().getTagName() : "")); 

    return debugString.toString();
  }

  /**
   * main class to internally test this component
   */
  public static void main(String[] args)
  {
    XMLDocument doc = new XMLDocument();

    // create the input data for the component
    String input  = "<namespace id=''>"+
                          "http://namespace.example/fsg/2002-03-20/</namespace>";

    StringReader stringReader = null;
    XMLSAXParser parser = null;
    try { 
      stringReader = new StringReader(input);
      parser = new XMLSAXParser(doc);
      parser.parseXML(stringReader);
    } catch (Exception e) { }
  }
}
