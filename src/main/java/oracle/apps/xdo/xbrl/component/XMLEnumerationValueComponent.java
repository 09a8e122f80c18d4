/*
 * Builds the XSL test for one enumeration entry. With exactly one attribute and non-empty text,
 * buildXSL yields an xsl:if that compares $SOURCE with the attribute's value and outputs the text
 * as a string. Otherwise it logs what is missing, marks itself in error and returns an empty
 * template, which the enclosing enumeration skips.
 */
package oracle.apps.xdo.xbrl.component;

import java.io.StringReader;

import oracle.apps.fnd.common.VersionInfo;
import oracle.xdo.common.log.Logger;
import oracle.apps.xdo.xbrl.XMLMappingException;
import oracle.apps.xdo.xbrl.parser.XMLSAXParser;
import oracle.apps.xdo.xbrl.xsl.XSLFunction;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.xml.sax.AttributeList;

public class XMLEnumerationValueComponent extends XMLComponent {

  public static final String RCS_ID = "$Header$";
  public static final boolean RCS_ID_RECORDED =
    VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.xbrl.component");

  private String variableName;

  /* Constructs an enumeration value component with its text value
   * 
   */ 
  public XMLEnumerationValueComponent(AttributeList component, int compType,
                                      String compString) {
    this(component, compType);
    _componentString = compString;
  }

  /**
   * Stored as Object, but buildXSL and getXMLSourceString cast it to AttributeList, so only an
   * AttributeList or null works there.
   */
  public XMLEnumerationValueComponent(Object component, int compType) {
    _component = component;
    _kind = compType;
  }

  public XMLEnumerationValueComponent(Object component, int compType,
                                      int level) {
    this(component, compType);
    _level = level;
  }

  public Element buildXSL(XMLDocument ownerDoc) {
    Element childElem = null;
    AttributeList attrList =
      (AttributeList)getComponent(); // Get the Attribute List

    Element tempElem =
      XSLFunction.createXSLElement(ownerDoc, "xsl:template");

    // The attribute is read by position, not by name, so any single attribute serves as the source
    // value.
    if (attrList != null && attrList.getLength() == 1 &&
        getComponentString().length() != 0) {
      Element tempChildElem = XSLFunction.createXSLElement(ownerDoc, "value-of");
      Element tempIfElem = XSLFunction.createXSLElement(ownerDoc, "if");
      // For sourceValue='F' and text Female, the test is ($SOURCE='F') and the child selects
      // string('Female'), a select the enumeration later rewrites.
      tempIfElem.setAttribute("test", "(" + "$SOURCE=\'" +
                                      attrList.getValue(0) + "\')");

      tempChildElem.setAttribute("select", "string(\'" +     getComponentString() + "\')");
      tempIfElem.appendChild(tempChildElem);
      // The if, not the template, becomes the element; the enumeration checks for exactly this
      // tag.
      setElement(tempIfElem);
      return tempIfElem;


    } else { // attribute or value is missing
      // Both checks run independently, so an entry lacking both attribute and text logs twice.
      if (attrList == null || attrList.getLength() != 1)
        Logger.log("Invalid <enumerationValue>  mapping element Definition: required attribute " +
                   "sourceValue" + "is missing",
                   5);
      if (getComponentString().length() == 0)
        Logger.log("Invalid <enumerationValue>  mapping element Definition: required element value is missing",
                   5);

      setError(true);
      setElement(tempElem);

    }


    return tempElem;
  }


  protected String getXMLSourceString(boolean err) throws XMLMappingException {
    StringBuffer strBuf = new StringBuffer(100);

    AttributeList enumAttrList =
      (AttributeList)getComponent(); // Get the Attribute List

    // Writes nothing after sourceValue= when the attribute is present and ? when it is absent,
    // then the text or ?.
    strBuf.append("<" + "enumValue" + " ").append("sourceValue").append("=")
      .append(enumAttrList != null && enumAttrList.getLength() == 1 ? "" : "?")
      .append(">")
      .append(getComponentString() != null && getComponentString().length() != 0 ?
              getComponentString() : "?")
      .append("</" + "enumValue" + ">");

    return strBuf.toString();
  }

  public String toString() {
    StringBuffer strBuf = new StringBuffer(100);
    strBuf.append("ENUMERATION_VALUE: ").append(getElement() != null ?
                                                getElement().getTagName() :
                                                "");
    return strBuf.toString();
  }

  public static void main(String[] args) {
    // Parses a sample entry with text but no attribute; any exception is discarded.
    XMLDocument oracleClassXSL = new XMLDocument();
    String contextString =
      "<enumerationValue>Male</enumerationValue>";
    try {

      StringReader stringReader = new StringReader(contextString);
      XMLSAXParser rep =
        new XMLSAXParser(oracleClassXSL);
      rep.parseXML(stringReader);
    } catch (Exception e) {
    }


  }
}
