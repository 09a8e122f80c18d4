/*
 * Wraps one function argument for XMLFunctionComponent. The constructor reads paramName and the
 * required paramType. setSource supplies the argument's source component, which must have built
 * its XSL before buildXSL runs. buildXSL moves the source's variable into a new template named
 * after it; the function component then copies that template's children into its own and writes
 * the argument as paramType($name). getElement and setElement use the field _paramElement.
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
import org.w3c.dom.NodeList;
import org.xml.sax.AttributeList;

public class XMLFunctionParamComponent extends XMLComponent {

  public static final String RCS_ID = "$Header$";
  public static final boolean RCS_ID_RECORDED =
    VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.xbrl.component");

  private String _paramName;
  private String _paramDataType;
  private XMLComponent _paramSource;
  private Element _paramElement;

  public XMLFunctionParamComponent(AttributeList paramAttributes, int compType) {
    super();
    _component = paramAttributes;
    _kind = compType;
    // Parsing here means a missing paramType has already set the error by the time
    // XMLFunctionComponent.addParam checks isError.
    parseParamAttributes();
  }

  public XMLFunctionParamComponent(AttributeList paramAttributes, int compType,
                                   int level) {
    this(paramAttributes, compType);
    _level = level;
  }

  private void parseParamAttributes() {
    AttributeList attrList =
      (AttributeList)getComponent(); // Get the Attribute List
    // Needs at least one attribute; a missing paramName leaves the name null, while a missing
    // paramType sets the error yet keeps the name.
    if (attrList != null && attrList.getLength() >= 1) {

      setParamName(attrList.getValue("paramName"));
      if (attrList.getValue("paramType") !=
          null)
        setParamDataType(attrList.getValue("paramType"));
      else
        setError(true);
    } else
      setError(true);

  }

  public String getParamName() {
    return _paramName;
  }

  public void setParamName(String paramName) {
    _paramName = paramName;
  }

  public XMLComponent getSource() {
    return _paramSource;
  }

  public void setSource(XMLComponent source) {
    _paramSource = source;
  }

  public String getParamDataType() {
    return _paramDataType;
  }

  public void setParamDataType(String paramDataType) {
    _paramDataType = paramDataType;
  }

  /**
   * XMLFunctionComponent reads this element's tag and name attribute to build the call argument.
   */
  public Element getElement() {
    return _paramElement;
  }

  public void setElement(Element newParamElement) {
    _paramElement = newParamElement;
  }

  public Element buildXSL(XMLDocument ownerDoc) {
  
    Element outElem;
    // Built only when there is no error and the source holds a non-error element; otherwise null
    // is returned and no element is set, so getElement keeps its earlier value.
    if (isError() || _paramSource == null || _paramSource.getElement() == null ||
      _paramSource.isError()) {

      // Logs only when the source is the cause; a parameter already in error from its attributes
      // is rejected without a message.
      if (_paramSource == null || _paramSource.getElement() == null ||
          _paramSource.isError())
        Logger.log("Invalid <funcParam>  mapping element Definition" ,
                   5);
      setError(true);
      return null;
    }

    outElem = XSLFunction.createXSLElement(ownerDoc,"template");
    
    StringBuffer tempSb = new StringBuffer(100);
    // A source element with any other tag leaves outElem as an unnamed, empty template.
    if (_paramSource.getElement().getTagName().equalsIgnoreCase("xsl:template")) {
      outElem = updateParam(_paramSource.getElement(),outElem,_paramSource.getType());

    }

    setElement(outElem);
    return outElem;

  }

  // updates the variable name from the sub template referenced to it
  private Element updateParam(Element fromParam, Element toParam,int comptype) {
    Element lastChild,tempElem;NodeList nodeList; int noOfChildren;
    String exp = null;
     
    if(fromParam == null) return toParam;
    
    // TYPE_CONSTANT sources give their first child, assumed an element, as the variable; TYPE_SOURCE
    // gives every xsl:variable child; for other types exp stays null.
    if (comptype == TYPE_CONSTANT) {
      lastChild = (Element)fromParam.getFirstChild();
      exp = lastChild.getAttribute("name");
      toParam.appendChild(lastChild);
    } else if (comptype == TYPE_SOURCE) {
      if (fromParam.hasChildNodes()) {
        nodeList = fromParam.getChildNodes();
        noOfChildren = nodeList.getLength();
        // appending moves the node, so the next candidate is always the first child
        for (int i = 0; i < noOfChildren; i++) {
          tempElem = (Element)nodeList.item(0);
         if (tempElem.getTagName().equalsIgnoreCase("xsl:variable")) {
            toParam.appendChild(tempElem);
            exp = tempElem.getAttribute("name");
           
          }
        }
      }

        

    }
    // The template takes the name of the variable it now holds, and for the source branch this is
    // the last variable moved. With paramType int and a variable named V, XMLFunctionComponent
    // writes int($V) into the call, provided this element's tag is xsl:template.
    toParam.setAttribute("name",exp);
    return toParam;
  }

  protected String getXMLSourceString(boolean err) throws XMLMappingException {
    StringBuffer paramXml = new StringBuffer(100);
    
    // An error is flagged as parmType='?' in the opening tag; the source's own string, or ? when
    // none is set, fills the element.
    paramXml.append("<"+"funcParam").append(isError()? "parmType='?'":"").append(">");
     
    if (_paramSource == null)
      paramXml.append("?");
    else
      paramXml.append(_paramSource.getXMLSourceString(err));
    
    paramXml.append("</"+"funcParam"+">");
    return paramXml.toString();
  }

  public String toString() {
    StringBuffer strBuf = new StringBuffer(100);
    strBuf.append("FUNCTION_PARAM: ").append(getElement() != null ?
                                             getElement().getTagName() : "");
    return strBuf.toString();

  }
  
  public static void main(String[] args) {
    // Parses a sample parameter that holds a constant and has no attributes; any exception is
    // discarded.
    XMLDocument oracleClassXSL = new XMLDocument();
    String contextString =
      "<funcParam><constant>CashAndCasEquivalents</constant></funcParam>";
    try {

      StringReader stringReader = new StringReader(contextString);
      XMLSAXParser rep =
        new XMLSAXParser(oracleClassXSL);
      rep.parseXML(stringReader);
    } catch (Exception e) {
    }


   
  }

}
