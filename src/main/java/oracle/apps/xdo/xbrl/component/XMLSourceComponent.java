package oracle.apps.xdo.xbrl.component;

import java.io.StringReader;
import java.util.StringTokenizer;

import oracle.apps.fnd.common.VersionInfo;
import oracle.xdo.common.log.Logger;
import oracle.apps.xdo.xbrl.XMLMappingException;
import oracle.apps.xdo.xbrl.XMLMappingTokenTypes;
import oracle.apps.xdo.xbrl.parser.XMLSAXParser;
import oracle.apps.xdo.xbrl.xsl.XSLFunction;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.AttributeList;

/**
 * This class represents a component of
 * XMLMapper mapping - in particular - a dom node in the source document holding
 * the source XML to display therefore. It builds the xsl variable selecting
 * the source xml element associated to that component and iterates over it,
 * including any enumeration contained in the source.
 */
public class XMLSourceComponent extends XMLComponent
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
  * Check if there are any enumerations within source
  */
  private boolean _isSourceEnumeration = false; 

  /**
   * source XMLSourceComponent has an enumerationcomponent which may cause
   * special build of XSL representation 
   */
  private XMLEnumerationComponent _enum;
	
  /**
   *
   * @param component the XML AttributeList holding parsed component attributes
   * @param kind the kind of component
   */
  public XMLSourceComponent(AttributeList component, int kind)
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
  public XMLSourceComponent(AttributeList component, int kind, int level)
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
  public XMLSourceComponent(AttributeList component, int kind,
                            String componentString)
  {
    this(component, kind);
    _componentString = componentString;

  }
  /**
   * Function to add enumeration within source
   *
   * @param enumComponent the enumeration component contained in this source
   *
   */
  public void addEnumeration(XMLEnumerationComponent enumComponent)
  {
  	_enum = enumComponent;
  	setISSourceEnumeration(true);
  }
	
  /**
   * this method gets whether Enumeration is found or not.
   *
   * @return true if Enumeration is found else returns false
   */
  public boolean getISSourceEnumeration()
  {
  	return _isSourceEnumeration;
  }

  /**
   * this method sets Enumeration to true if found within source else false.
   *
   * @param isSourceEnum true if enum found else false
   *
   */
  public void setISSourceEnumeration(boolean isSourceEnum)
  {
	_isSourceEnumeration = isSourceEnum;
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
    int level = 0;
    // hook up to the context of this component or to the current parent
    // document if no context exists
    getContext(dom);
    
    AttributeList attributeList = (AttributeList) getComponent();
    xslElement = XSLFunction.createXSLElement(dom, "template");
    
    try {
    // validate attributes - require existence of corresponding <document>
    // retrieve document to retrieve the index it is assigned a name to uniquely
    // identify the dom element representing that document in the resulting
    // mapping dom (in particular important to uniquely identify xpath refs
    // starting with document()
   
    if ((attributeList == null) || 
        (attributeList.getLength() != 1)||(_documents == null) || 
        (_documents.get(new Integer(attributeList.getValue("docId"))) == null)) 
      {
    	if ((attributeList == null) || 
        	(attributeList.getLength() != 1)) {
          Logger.log("Invalid <source> " +
                                       " mapping element Definition: required attributes not found " +
                                       "in definition"+
                                       "docId", 5);
        }
    	if(_documents.get(new Integer(attributeList.getValue("docId"))) == null) {
          Logger.log("Invalid <source> " +
                       " mapping element Definition: required attribute " +
                       "docId"+
                       "refers to nonexistant <document> mapping element " +
                       "definition", 5);
        }
        setError(true);
        setElement(xslElement);
        return xslElement;
    }
    }catch(Exception e){
      setError(true);
      setElement(xslElement);
     return xslElement;
    }

    String  nodeName = getVariable(getLevel(), getType(), true);
    StringBuffer selectString = new StringBuffer(100);

    // create xsl:for-each creating a new xpath table
    xslElement.setAttribute("name", nodeName);
    Element forEachElement = XSLFunction.createXSLElement(dom, "for-each");
    Element target = null;
    Element var = null;

    // prefix the xpath with the document() reference of the target document
    // if one is found
    int docid = Integer.parseInt(attributeList.getValue(0));
    target = (Element) _documents.get(new Integer(docid));
    selectString.append((target != null) ? 
                          "document($" + target.getAttribute("name") + ")":"");
    selectString.append(getUpdatedXPATH(getComponentString()));
    var = XSLFunction.createXSLElement(dom, "variable");
    var.setAttribute("select", selectString.toString());
    var.setAttribute("name", nodeName);
    xslElement.appendChild(var);

    // iterate over the nodes selected by the variable
    forEachElement.setAttribute("select", "$" + nodeName);
    xslElement.appendChild(forEachElement);
    //  Check for enumerations and build accordingly
    if(getISSourceEnumeration()) {
    	buildEnumerationXSL(xslElement, forEachElement, nodeName);
  	}
  	setElement(xslElement);
    return xslElement;
  }

  /**
   * This function is called in case enumeration component is within source.
   * Appends enumeration's elements within source element. Any updation to XPATH
   * need to be done here.
   *
   * @param xslElement XSL template to which generated XSL within enumeration
   * needs to be appended
   * @param forEachElement XSL template to which generated XSL within enumeration
   * is appended. this is the child of source element
   * @param nodeName name of this element
   */
  private void buildEnumerationXSL(Element xslElement, Element forEachElement, 
                                   String nodeName) 
  {
    	Element enumElement = _enum.getElement();
    	if(enumElement.hasChildNodes()) {
      		NodeList nodeList = null;  
      		int nodeListSize = 0;
      		nodeList = enumElement.getChildNodes();  
      		nodeListSize = nodeList.getLength();
    		for(int i = 0; i < nodeListSize; i++) {
    			// appending moves the node, so the next child is always at index 0
    			Element e = (Element)nodeList.item(0);
    			
    			if(e.getTagName() == "xsl:if") {
    				String testExpr = e.getAttribute("test");
    				testExpr = testExpr.substring(0, testExpr.indexOf("$SOURCE")) + "$" +
    			               nodeName + testExpr.substring(testExpr.indexOf("$SOURCE")+ "$SOURCE".length());
    				e.setAttribute("test", testExpr);
    			}
    			else if(e.getTagName() == "xsl:variable") {
          			xslElement.setAttribute("name", e.getAttribute("name"));
        		}
        		forEachElement.appendChild(e);
      		}//for
    	}//if has childnodes
  }

  /**
   * builds XPATH which is based on parent if any. example - If source
   * xpath given is "/abc/pqr" and parent xpath is "/p/q/r" updated xpath will be
   * "/p/q/r/abc/pqr"
   *
   * @param componentString source XPATH
   *
   * @return updated XPATH
   */
  private String getUpdatedXPATH(String componentString)
  {
    int level = getLevel();
    XMLBaseNodeComponent parentNode = (XMLBaseNodeComponent)_xpathContexts.get(new Integer(level));
    
    //try to retrieve parent node to use xpath then and combine with current xpath statement
    // if parent is null try grandparent (depends on if closest parent is different than table node
    while ((parentNode == null) && ((--level) > 0)) {
      parentNode = (XMLBaseNodeComponent)_xpathContexts.get(new Integer(level));
    }

    if(parentNode != null) {
          StringTokenizer forwardSlashStringTokenizer = new StringTokenizer(componentString, "/");
          String    componentNodeName  = parentNode.getComponentString();

          while (forwardSlashStringTokenizer.hasMoreTokens()) {
            String stringToken = forwardSlashStringTokenizer.nextToken();

       if (stringToken.equalsIgnoreCase("..")) {
        componentNodeName  = componentNodeName.substring(0,componentNodeName.lastIndexOf("/"));
           } else if (stringToken.equalsIgnoreCase(".")) {
        
           } else {
        componentNodeName  = componentNodeName+"/"+stringToken;
           }
      }
        return componentNodeName;
    }
    return componentString;

   }

  /**
   * build the custom mapping using the syntax specific to XMLMapper
   * (XMLMapperer definition syntax)
   * @return the XMLMapper String representing the XMLSource component of the
   * mapping
   */
  protected String getXMLSourceString(boolean buildXSL) 
    throws XMLMappingException
  {
    Element target = null; 
    AttributeList attributeList =  
      (AttributeList)getComponent();
    
    try {
    if (((attributeList != null) && (attributeList.getLength() == 1) &&
         (attributeList.getValue("docId") != null)) ||
        ((Integer.parseInt(attributeList.getValue("docId")) > 0) && (_documents != null))) {
          // fetch target name from document counter list
          int id = Integer.parseInt(attributeList.getValue("docId"));
          target = (Element)_documents.get(new Integer(id));
     }
    } catch (NumberFormatException nfe) {
      throw new XMLMappingException(nfe); 
    }

    StringBuffer sourceBuffer =  
        new StringBuffer(100); 
    sourceBuffer.append("<").append("sourceElement").append(")");
    
    sourceBuffer.append(((attributeList != null) &&(attributeList.getLength() == 1)&&(target != null) )?"":"docId=?");

    sourceBuffer.append("<").append("source").append(">").append(getComponentString()).append("</").append("source").append(">");
    sourceBuffer.append("</").append("sourceElement").append(">");

    return sourceBuffer.toString();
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
    debugString.append("SOURCE: ").append(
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
    String input  = "<sourceElement><source>CashAndCasEquivalents</source></sourceElement>";

    StringReader stringReader = null;
    XMLSAXParser parser = null;
    try { 
      stringReader = new StringReader(input);
      parser = new XMLSAXParser(doc);
      parser.parseXML(stringReader);
    } catch (Exception e) { }
  } 
}
