/*
 * Turns an enumeration mapping definition into an XSL template that selects a string for the
 * current source value. addEnumerationValue collects value components in order, and each is
 * expected to have built its own xsl:if already. buildXSL rewrites each such if to store its
 * string in a context variable, then ends the template with an xsl:variable that reads the string
 * back. A value that is in error when added puts the whole enumeration in error.
 * getXMLSourceString renders the definition back as markup, with ? for missing parts.
 */
package oracle.apps.xdo.xbrl.component;

import java.io.StringReader;
import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.xdo.common.log.Logger;
import oracle.apps.xdo.xbrl.XMLMappingException;
import oracle.apps.xdo.xbrl.parser.XMLSAXParser;
import oracle.apps.xdo.xbrl.xsl.XSLConstants;
import oracle.apps.xdo.xbrl.xsl.XSLFunction;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.xml.sax.AttributeList;

// XMLEnumerationComponent : Enumeration Component of the XMLDocument. 
//
public class XMLEnumerationComponent extends XMLComponent implements XSLConstants {

  public static final String RCS_ID = "$Header$";
  public static final boolean RCS_ID_RECORDED =
    VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.xbrl.component");

  // Local Variable for storing the enumValues vector                      
  private Vector enumValues = new Vector();
  // Local Variable for storing the source component type 
  private XMLComponent _source;
  private String _enumDefaultValue;
  private String _enumExceptionValue;
  // Local Variable for storing the enumeration attributes <Not Used>                   
  private AttributeList _enumAttributes;

  /**
   * Constructor to create a XMLEnumerationComponent Instance
   * 
   * @param component component object  
   * @param compType type identifying the component
   *  
   * @return Returns an instance of XMLEnumeration Component   
   */

  public XMLEnumerationComponent(AttributeList component, int compType) {
    // The same attribute list is stored as _component, which buildXSL and getXMLSourceString read,
    // and as _enumAttributes.
    _component = component;
    _kind = compType;
    _enumAttributes = component;
  }

  public XMLEnumerationComponent(AttributeList component, int compType,
                                int level) {
    this(component, compType);
    _level = level;
  }

  /**
   * Constructor for the Enumeration Component  
   * 
   * @param component component object  
   * @param compType type identifying the component
   * @param componentString value in the component .
   *  
   * @return Returns an instance of XMLEnumeration Component   
   */  

  public XMLEnumerationComponent(AttributeList component, int compType,
                                String componentString) {
    this(component, compType);
    _componentString = componentString;
  }

  /**
    * Method to add a enumeration value component to the enumeration 
    * component 
    * 
    * @param enumValue enumeration value 
    */  

  public void addEnumerationValue(XMLEnumerationValueComponent enumValue) {
    // Error status is read only when the value is added; buildXSL separately passes over any value
    // whose element is not an xsl:if.
    if (enumValue.isError())
      setError(true);
    enumValues.addElement(enumValue);

  }

  /**
    * Method to set the source component type for the enumeration component .
    * 
    * @param source component source source component instance  
    */   

  public void setSource(XMLComponent source) {
    _source = source;
  }

  public Element buildXSL(XMLDocument ownerDoc) {
    AttributeList attrList =
      (AttributeList)getComponent(); // Get the Attribute List: exceptionValue, sourceDefaultValue
    String templateName;

 
    Element tempElem = XSLFunction.createXSLElement(ownerDoc, "template");
    
    // Valid only with no error, exactly two attributes and at least one value; three attributes or
    // an empty value list go to the error branch.
    if (!isError() && attrList != null && attrList.getLength() == 2 &&
        enumValues.size() != 0) {
      String varName = getVariable(getLevel(), getType(), true);
      templateName = nextTemplate(getLevel(), getType());
      tempElem.setAttribute("name", "'" + templateName + "'");
 

 
      for (int i = 0; i < enumValues.size(); i++) {
        XMLEnumerationValueComponent enumValue =
          (XMLEnumerationValueComponent)enumValues.elementAt(i);
        if (enumValue.getElement().getTagName().equalsIgnoreCase("xsl:if")) {
          Element enumXpath = enumValue.getElement();
          if (enumXpath.getTagName().equalsIgnoreCase("xsl:if")) {
            StringBuffer tempVar = new StringBuffer(100);
            // Makes the if store its string instead of outputting it: with varName V and select
            // string('Female'), the select becomes
            // PREFIX:set_variable($CTXREF,'Vt',string('Female')), where PREFIX and CTXREF are the
            // XMLMappingComponent constants.
            tempVar.append(XMLMappingComponent.XDOXSLT_PREFIX + ":").append("set_variable($").append(XMLMappingComponent.VARIABLE_CTXREF_NAME).append(",'").append(varName + "t\',").append(((Element)enumXpath.getFirstChild()).getAttribute("select")).append(")");
             
            ((Element)enumXpath.getFirstChild()).setAttribute("select",
                tempVar.toString());
          }
          // The if element itself is attached here, so the value component's getElement now shows
          // the rewritten select.
          tempElem.appendChild(enumXpath);
        }
      }
      StringBuffer tempVar = new StringBuffer(100);
      // Reads back the same key, e.g. PREFIX:get_variable($CTXREF,'Vt'); the variable is appended
      // after all the ifs, so it comes last in the template.
      tempVar.append(XMLMappingComponent.XDOXSLT_PREFIX + ":").append("get_variable($").append(XMLMappingComponent.VARIABLE_CTXREF_NAME).append(",'").append(varName + "t").append("')");


      Element varElem = XSLFunction.createXSLElement(ownerDoc, "variable");
      varElem.setAttribute("name", varName);
      varElem.setAttribute("select", tempVar.toString());
      tempElem.appendChild(varElem);
      tempElem.setAttribute("name", varName);
      setElement(tempElem);

    } else { // invalid or incomplete definition
      if (attrList == null)
        Logger.log("Invalid <enumerationValue>  mapping element Definition: required attributes sourceDefaultValue, exceptionValue are missing",
                   5);
      else if (attrList.getLength() != 2) {
        // Collects the names of the missing attributes; with only exceptionValue present, the
        // message names sourceDefaultValue.
        StringBuffer missingAttrib = new StringBuffer(100);
        missingAttrib.append(attrList.getValue("sourceDefaultValue") ==
                             null ?
                             "sourceDefaultValue" :
                             "").append(attrList.getValue("exceptionValue") ==
                                        null ?
                                        "exceptionValue" :
                                        "");
        Logger.log("Invalid <enumerationValue>  mapping element Definition: required attributes " +
                   missingAttrib.toString() + " are missing", 5);

      }
      // Also reached when both attributes exist but an error is already set or no value was added,
      // and then nothing is logged; the empty template still becomes the element.
      setError(true);
      setElement(tempElem);

    }


    return tempElem;
  }

  protected String getXMLSourceString(boolean err) throws XMLMappingException {
    StringBuffer enumXml = new StringBuffer(100);
    AttributeList xpathAttr =
      (AttributeList)getComponent(); // Get the Attribute List

    // Produces e.g. <enum sourceDefaultValue=? exceptionValue=Exception>, then each value's own
    // source string built with the same err flag, then </enum>.
    enumXml.append("<").append("enum").append(" ").append("sourceDefaultValue").append("=")
      .append(xpathAttr != null &&
              xpathAttr.getValue("sourceDefaultValue") != null ?
              xpathAttr.getValue("sourceDefaultValue") : "?")
      .append(" ").append("exceptionValue").append("=")
      .append(xpathAttr != null &&
              xpathAttr.getValue("exceptionValue") != null ?
              xpathAttr.getValue("exceptionValue") : "?")
      .append(">");

    for (int i = 0; i < enumValues.size(); i++) {
      XMLEnumerationValueComponent enumVal =
        (XMLEnumerationValueComponent)enumValues.elementAt(i);
      enumXml.append(enumVal.getXMLSourceString(err));
    }

    enumXml.append("</").append("enum").append(">");

    return enumXml.toString();
  }

  public String toString() {
    StringBuffer strBuf = new StringBuffer(100);
    // Gives the tag of the built element, or only the label before buildXSL has run.
    strBuf.append("ENUMERATION: ").append(getElement() != null ?
                                          getElement().getTagName() :
                                          "");
    return strBuf.toString();
  }

  public static void main(String[] args) {
    // Parses a sample enumeration into a fresh document: one value has neither attribute nor text,
    // and one maps F to Female; any exception is discarded.
    XMLDocument oracleClassXSL = new XMLDocument();
    String contextString =
      "<enum exceptionValue='Exception'><enumerationValue></enumerationValue><enumerationValue sourceValue='F'>Female</enumerationValue></enum>";
    try {

      StringReader stringReader = new StringReader(contextString);
      XMLSAXParser rep =
        new XMLSAXParser(oracleClassXSL);
      rep.parseXML(stringReader);
    } catch (Exception e) {
    }


  }
}
