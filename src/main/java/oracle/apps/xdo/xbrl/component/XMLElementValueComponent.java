package oracle.apps.xdo.xbrl.component;

import java.io.StringReader;

import oracle.apps.fnd.common.VersionInfo;
import oracle.xdo.common.log.Logger;
import oracle.apps.xdo.xbrl.XMLMappingException;
import oracle.apps.xdo.xbrl.parser.XMLSAXParser;
import oracle.apps.xdo.xbrl.xsl.XSLFunction;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLElementValueComponent extends XMLComponent {

  /**  CVS revision and version information. */
  public static final String RCS_ID =
    "$Header$";
  public static final boolean RCS_ID_RECORDED =
    VersionInfo.recordClassVersion(RCS_ID,
                                  "oracle.apps.xdo.xbrl.component");

  private XMLComponent _source;
  
  public XMLElementValueComponent(Object mapDef, int type) {
    _component = mapDef;
    _kind = type;
    
  }
  
  public XMLElementValueComponent(Object mapDef, int type, int level) {
    this(mapDef,type);
    _level = level;
  
  }
  
  public XMLElementValueComponent(Object mapDef, int type,String value) {
    this(mapDef,type);
    _componentString = value;    
    
  } 
  
  //to Set the source component
  public void setSource(XMLComponent source)
  {
    _source = source;      
  }  
  
  public Element buildXSL(XMLDocument xslDoc) {
    Element templateNode = XSLFunction.createXSLElement(xslDoc, "template");
    
    if(_source == null || _source.isError() || _source.getElement() == null)
     { 
       if(_source == null)
         Logger.log("Invalid <attributeName> mapping element Definition: Requiredfuncorenumorsourceorconstant definition is missing", 5);
       if(_source != null && (_source.isError() || _source.getElement() == null))
         Logger.log("Invalid <attributeName> mapping element Definition:" +
         (_source.getType() == TYPE_SOURCE ? "source": "") +
         (_source.getType() == TYPE_ENUMERATION ? "enum": "") +
         (_source.getType() == TYPE_FUNCTION ? "func": "") +
         (_source.getType() == TYPE_CONSTANT ? "constant": "") + " definition is missing", 5);
         
    setError(true);
    setElement(templateNode);
    return templateNode; 
    }
    
    Element refNode = _source.getElement();
    Element valueNode = XSLFunction.createXSLElement(xslDoc, "value-of");
    if(refNode.getTagName() == "xsl:template" && refNode.hasChildNodes())
       {
           Node forNode = null;
           NodeList nodeList = refNode.getChildNodes();
       int nodeCount = nodeList.getLength();
           
       // each appended child is moved out of the list, so item(0) is always the next one
       for(int i=0; i <nodeCount; i++)
           {
             refNode = (Element) nodeList.item(0);
             if(refNode.getTagName() == "xsl:for-each")
               {
                 if(refNode.hasChildNodes())
                 {
                   NodeList forNodeList = refNode.getChildNodes();
                   int forNodeCount = nodeList != null ? forNodeList.getLength(): 0;
                   for(int j=0;j < forNodeCount;j++)
                     { 
                       forNode = forNodeList.item(0);
                       templateNode.appendChild(forNode);
                   if(j == forNodeCount -1)
                     valueNode.setAttribute("select",new StringBuffer().append("$").append(((Element) forNode).getAttribute("name")).toString());               
                     }
                   templateNode.appendChild(valueNode);
                 }
               }
             else
             {
               templateNode.appendChild(refNode);
               valueNode.setAttribute("select",new StringBuffer().append("$").append(refNode.getAttribute("name")).toString());
               templateNode.appendChild(valueNode);
             }
           }    	
       }
      else
       {
         templateNode.appendChild(refNode);
         valueNode.setAttribute("select",new StringBuffer().append("$").append(refNode.getAttribute("name")).toString());
         templateNode.appendChild(valueNode);
       } 
      setElement(templateNode);
      return templateNode;
  } 
  
  protected String getXMLSourceString(boolean errorOnly) 
                                                    throws XMLMappingException
 {     
      StringBuffer xmlSource = new StringBuffer(100);
      if(_source != null  && _source.isError() || (_source != null && errorOnly))
      {        
        xmlSource.append(_source.getXMLSourceString(errorOnly));
      }
      xmlSource.insert(0,"<elementValue>").append("</").append("elementValue").append(">");
        
      return xmlSource.toString();
 }
  
  public String toString()
  {
    StringBuffer out = new StringBuffer(100);
    out.append("ELEMENT_VALUE: ").append(getElement() != null ? getElement().getTagName() : "");
    return out.toString();
  }
  
  public static void main(String[] args)
  {
    XMLDocument doc = new XMLDocument();
    String string = "<elementValue><sourceElement docId='1'><source>/FinancePosition/Period/Assets/Totalassets/TotalCurrentAssets/CashAndCasEquivalents</source></sourceElement></elementValue>";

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
