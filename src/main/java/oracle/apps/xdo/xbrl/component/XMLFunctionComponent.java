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

// XMLFunctionComponent  : Function Component of the XMLDocument               
//
public class XMLFunctionComponent
extends XMLComponent implements XSLConstants {

  public static final String RCS_ID = "$Header$";
  public static final boolean RCS_ID_RECORDED =
    VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.xbrl.component");

// Local Variable for storing the number of function parameters                      
  private int _paramCount = 0;
// Local Variable for storing the vector holding all parameters to a function
  private Vector _params = new Vector();
// Local Variable for storing the name of the function
  private String _funcName;
// Local Variable for storing the namespace used for the function
  private String _namespace;

  /**
   * Constructor to create a XMLFunctionComponent Instance
   * 
   * @param component component object  
   * @param compType type identifying the component Function
   * @return Returns an instance of Function Component   
   */  

  public XMLFunctionComponent(AttributeList component, int compType,
                              int paramCount) {
    _component = component;
    _kind = compType;
    // The count always starts at zero regardless of the argument and rises only through addParam,
    // so it equals the number of added parameters.
    _paramCount = 0;
  }

  public XMLFunctionComponent(AttributeList component, int compType, int level,
                              int paramCount) {
    this(component, compType, paramCount);
    _level = level;
  }
 /**
   * Constructor to create a XMLFunctionComponent Instance
   * 
   * @param funcName function name 
   * @param compType type identifying the Function component
   * @return Returns an instance of Function Component   
   */  
   

  public XMLFunctionComponent(String funcName, int compType, int paramCount) {
    // _funcName is still null at this point, so the component object stored here is null.
    _component = _funcName;
    _kind = compType;
    _paramCount = 0;
    _funcName = funcName;
  }

  public XMLFunctionComponent(String funcName, int compType, int level,
                              int paramCount) {
    this(funcName, compType, paramCount); // Invoking the constructor
    _level = level;
  }

  /**
   * Method to get the function name 
   * 
   * @return function name  
   */  
  public String getName() {
    return _funcName;
  }

  /**
   * Method to set the function name 
   * 
   * @param functionName function name 
   *  
   */  
   
  private void setName(String functionName) {
    _funcName = functionName;
  }
   /**
    * Method to set the namespace for the function 
    * 
    * @param namespace namespace identifying the function 
    *  
    */  

  private void setNamespace(String namespace) {
    _namespace = namespace;
  }
   /**
    * Method to add a XMLFunctionParamComponent  to a XML Function Component
    * 
    * @param param Function parameter component  
    *  
    */  

  public void addParam(XMLFunctionParamComponent param) {
    _params.addElement(param);
    if (param.isError())
      setError(true);
    // Counted even for a parameter in error; the error flag already blocks building in that case.
    _paramCount++;
  }

   /**
    * Method to set element nodes to the XMLFunctionComponent for conversion to XSL 
    * 
    * @param ownerDoc owner XMLDocument  
    *  
    */

  public Element buildXSL(XMLDocument ownerDoc) {

    AttributeList attrList =
      (AttributeList)getComponent(); // Get the Attribute List

    Element tempElem =
      XSLFunction.createXSLElement(ownerDoc, "template");
    getContext(ownerDoc); 
   

    // Requires a funcName with a registered namespace and as many built parameters as were added;
    // getContext above runs first so the namespace lookup has the context.
    if (!isError() && attrList != null &&
        attrList.getValue("funcName") != null &&
        attrList.getValue("funcName") != null &&
        _namespaces.get(attrList.getValue("funcName")) !=
        null && _params.size() == _paramCount) {

      String varName = getVariable(getLevel(), getType(), true);
      tempElem.setAttribute("name", varName);
      setName(attrList.getValue("funcName"));
      setNamespace(attrList.getValue("funcName"));

      StringBuffer funcVal = new StringBuffer(100);
      if (_paramCount > 0 && _params.size() > 0 ) {

        for (int i = 0; i < _params.size(); i++) {
          XMLFunctionParamComponent paramHolder =
            (XMLFunctionParamComponent)_params.elementAt(i);
          // Parameters whose element is not an xsl:template are skipped, so they add neither nodes
          // nor an argument.
          if (paramHolder.getElement().getTagName().equalsIgnoreCase("xsl:template")) {
            tempElem =
                XSLFunction.appendNodeList(paramHolder.getElement().getChildNodes(),
                                 tempElem);
             
            // Each argument is the parameter's type name applied to its variable, comma separated
            // except after the last, e.g. string($a),int($b).
            funcVal.append(paramHolder.getParamDataType()+"(").append("$").append(paramHolder.getElement().getAttribute("name")).append(")").append(i != _params.size() - 1 ? "," : "");
          }
        }
      }
      Element varElem =
        XSLFunction.createXSLElement(ownerDoc, "variable");
      // Prefix goes in after the loop so the call reads xdoxslt:name( followed by the arguments.
      funcVal.insert(0,XMLMappingComponent.XDOXSLT_PREFIX+":"+getName() + "(");
       
      funcVal.append(")"); // Finishing the function element
      varElem.setAttribute("select", funcVal.toString());
      varElem.setAttribute("name", varName);
      tempElem.appendChild(varElem);
      setElement(tempElem);
    } else { // invalid definition
      if (attrList == null)
        Logger.log("Invalid <func> mapping element Definition: required attribute " +
                   "funcName" + "is missing",
                   5);

      if (_params.size() != _paramCount)
        Logger.log("Invalid <func> mapping element Definition: function param count mismatch",
                   5);

      setError(true);
      setElement(tempElem);

    }

    return tempElem;
  }

  protected String getXMLSourceString(boolean err) throws XMLMappingException {
    StringBuffer functionXml = new StringBuffer(100);

    for (int i = 0; i < _params.size(); i++) {
      XMLFunctionParamComponent arrayElem =
        (XMLFunctionParamComponent)_params.elementAt(i);
      functionXml.append(arrayElem.getXMLSourceString(err));
    }

    // The opening tag is inserted in front of the parameters once all have been appended.
    functionXml.insert(0, "<" + "func" + " " +
                       "funcName" + "=" +
                       (getName() != null && getName().length() != 0 ? getName() :
                        "?") + ">")
      .append("</" + "func" + ">");


    return functionXml.toString();
  }

  public String toString() {
    StringBuffer strBuf = new StringBuffer(100);
    strBuf.append("FUNCTION: ").append(getElement() != null ?
                                       getElement().getTagName() : "");
    return strBuf.toString();
  }

  public static void main(String[] args) {
    XMLDocument oracleClassXSL = new XMLDocument();
    String contextString =
      "<func><funcParam paramName='attr1' paramType='string'><constant></constant></funcParam><funcParam paramType='int'><sourceElement><source>CashAndCasEquivalents</source></sourceElement></funcParam></func>";
    try {

      StringReader stringReader = new StringReader(contextString);
      XMLSAXParser rep =
        new XMLSAXParser(oracleClassXSL);
      rep.parseXML(stringReader);
    } catch (Exception e) {
    }


  }

}
