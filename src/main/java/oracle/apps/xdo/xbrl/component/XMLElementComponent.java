package oracle.apps.xdo.xbrl.component;

import java.io.StringReader;
import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.xdo.common.log.Logger;
import oracle.apps.xdo.xbrl.XMLMappingException;
import oracle.apps.xdo.xbrl.parser.XMLSAXParser;
import oracle.apps.xdo.xbrl.xsl.XSLFunction;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.AttributeList;

public class XMLElementComponent extends XMLComponent {

  public static final String RCS_ID =
    "$Header$";
  public static final boolean RCS_ID_RECORDED =
    VersionInfo.recordClassVersion(RCS_ID,
                                  "oracle.apps.xdo.xbrl.component");

  private String namespace;
  private XMLElementNameComponent _elementName;
  private XMLElementValueComponent _elementValue;
  private Vector _attributes = new Vector();
  private boolean _isRootElement = false;
  private boolean _isXSLBuilt = false;

  public XMLElementComponent(AttributeList mapDef, int type) {
    _component = mapDef;
    _kind = type;
    
  }

  public XMLElementComponent(AttributeList mapDef, int type, int level) {
    this(mapDef, type);
    _level = level;

  }
  
  public XMLElementComponent(AttributeList mapDef, int type,String value) {
    this(mapDef,type);
    _componentString = value;    
    
  }
  
  public boolean getIsRootElement()
    {
      return _isRootElement;
    }
  
  public void setIsRootElement(boolean flag)
  {
     _isRootElement = flag;
  }
  
  public XMLElementNameComponent getElementName()
  {
    return _elementName;
  }
  
  public void setElementName(XMLElementNameComponent elementName)
  {
    _elementName = elementName;
  }
  public XMLElementValueComponent getElementValue()
  {
    return _elementValue;
  }
  
  public void setElementValue(XMLElementValueComponent elementValue)
  {
    _elementValue = elementValue;
  }  
  
  // adds the attribute component to the local vector
  public void addAttribute(XMLAttributeComponent attribute)
  {
    _attributes.addElement(attribute);
  }
  public void addNamespace(XMLNamespaceComponent namespace )
  {
    _attributes.addElement(namespace);
  }

  public Element buildXSL(XMLDocument xslDoc) {
    if(_isXSLBuilt)
     return null;
    Element temp = XSLFunction.createXSLElement(xslDoc, "template");

    Element eletemp = XSLFunction.createXSLElement(xslDoc, "element");
    
    getContext(xslDoc); 
    AttributeList att=(AttributeList)getComponent();

    if(att != null && att.getValue("namespaceId") != null && _namespaces.get(att.getValue("namespaceId")) != null)
    {
      temp.setAttribute("namespace", (String) _namespaces.get(att.getValue("namespaceId")));
    }            
    if(_elementName == null || _elementName.isError())
    {
      if(_elementName == null)
        Logger.log("Invalid <elementName> mapping element Definition: RequiredelementNamedefinition is missing", 5);
      if(_elementName != null && (_elementName.isError() || _elementName.getElement() == null))
        Logger.log("Invalid <elementName> mapping element Definition: RequiredelementNamedefinition is invalid", 5);
      setError(true);
      setElement(temp);
      return temp;
    }
    Element refNode = _elementName.getElement();
    NodeList forEachNode = null;
    if(refNode.getTagName() == "xsl:template" && refNode.hasChildNodes())
    {
        NodeList nodeList = refNode.getChildNodes();
    int nodeCount = nodeList.getLength();
        
    // each appended child is moved out of the list, so item(0) is always the next one
    for(int i=0; i <nodeCount; i++)
        {
          refNode = (Element) nodeList.item(0);
          eletemp = getElementXSL(refNode);
          temp.appendChild(refNode);          
        }    	
    }    
    eletemp.setAttribute("name", ((Element)temp.getLastChild()).getAttribute("name"));      
    Element templateNode = buildAttributeXSL(eletemp);
    
    if(_elementValue == null || _elementValue.isError())
    {
       if(_elementValue==null)
      Logger.log("Invalid <elementValue> mapping element Definition: RequiredelementValuedefinition is missing", 5);
      if(_elementValue != null && (_elementValue.isError() || _elementValue.getElement() == null))
        Logger.log("Invalid <elementValue> mapping element Definition:elementValuedefinition is missing or is invalid", 5);
     
      try
      {
       if(_elementValue != null)
         temp.getLastChild().appendChild(xslDoc.createComment(_elementValue.getXMLSourceString(true)));
      }
      catch(XMLMappingException mapException)
      {}
    }
    if(_elementValue != null)
    {    
      refNode = _elementValue.getElement();
      if(refNode.getTagName() == "xsl:template")
       {
         NodeList nodeList = refNode.getChildNodes();
         templateNode = XSLFunction.appendNodeList(nodeList, templateNode);         
       }
      else
       templateNode.appendChild(refNode);
    }
    temp.appendChild(templateNode);            
    _isXSLBuilt = true;
    setElement(temp);
     return temp;
  }
  
  private Element buildAttributeXSL(Element templateNode)
  {
     if(getIsRootElement()) return templateNode;
     Element refNode;
     for(int i=0;i<_attributes.size();i++)
     {
        refNode = ((XMLComponent) _attributes.elementAt(i)).getElement();          
        if(refNode != null && refNode.getTagName() == "xsl:template" && refNode.hasChildNodes())
        {
          NodeList nodeList = refNode.getChildNodes();
          templateNode = XSLFunction.appendNodeList(nodeList, templateNode);
        }
        else
           templateNode.appendChild(refNode);
     }
     return templateNode;
  }
  
  private Element getElementXSL(Node refNode)
  {
    if(((Element)refNode).getTagName().equalsIgnoreCase("xsl:for-each"))
     {
       NodeList nodeList = refNode.getChildNodes();
       int nodeCount = nodeList.getLength();
        
    for(int i=0; i <nodeCount; i++)
        {
        Element node = (Element) nodeList.item(i);
        if(node.getTagName().equalsIgnoreCase("xsl:element"))
          return node;
        }
     }
  if(((Element)refNode).getTagName().equalsIgnoreCase("xsl:element"))
  return (Element) refNode;
  else
   return null;
  }
  
  private Element buildRootXSL(XMLDocument xslDoc, Element templateNode){
    String rootName = null;
    AttributeList att=(AttributeList)getComponent();
    if(att.getLength() > 1)
      return null;
    if(att.getName(0).equalsIgnoreCase("name"))
      rootName = att.getValue(0);
    templateNode.setAttribute("name", new StringBuffer().append("string('").append(rootName).append("')").toString());
    return buildAttributeXSL(templateNode);
  }
  
public String getXMLSourceString(boolean errorOnly) throws 
XMLMappingException
  {
     StringBuffer xmlSource = new StringBuffer(100);
     if(_elementName != null  && _elementName.isError() || (_elementName != null && errorOnly))
       xmlSource.append(_elementName.getXMLSourceString(errorOnly));
    
     for(int i=0;i<_attributes.size();i++)
     {
      xmlSource.append(((XMLComponent) _attributes.elementAt(i)).getXMLSourceString(errorOnly));          
      
     }
     if(_elementValue != null  && _elementValue.isError() ||(_elementValue != null &&  errorOnly))
       xmlSource.append(_elementValue.getXMLSourceString(errorOnly));

     
     xmlSource.insert(0,"<element>").append("</element>");  
  
     return xmlSource.toString();
}
  
  public String toString()
  {
    XMLComponent.printElement(getElement());
    StringBuffer out = new StringBuffer(100);
    out.append("ELEMENT: ").append(getElement() != null ? new StringBuffer(getElement().getTagName()).append("-Level:").append(getLevel()).toString() : "");
    return out.toString();
  }
  
  public static void main(String[] args)
   {
     XMLDocument doc = new XMLDocument();
     String string = "<element><elementName><constant>usfr-pte:CommonStockIssuedProfitSharingPlanRetainedEarnings</constant></elementName><elementValue><sourceElement><source>/FinancePosition/Period/Assets/Totalassets/TotalCurrentAssets/CashAndCasEquivalents</source></sourceElement></elementValue></element>";
    
     try
     {
        StringReader reader = new StringReader(string);
        XMLSAXParser test = new XMLSAXParser(doc);
        test.parseXML(reader);
           
      }
     catch (Exception ex)
     {
     }
   }

}
