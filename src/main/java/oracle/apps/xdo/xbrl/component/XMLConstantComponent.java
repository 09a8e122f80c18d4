package oracle.apps.xdo.xbrl.component;

import java.io.StringReader;

import oracle.apps.fnd.common.VersionInfo;
import oracle.xdo.common.log.Logger;
import oracle.apps.xdo.xbrl.XMLMappingException;
import oracle.apps.xdo.xbrl.parser.XMLSAXParser;
import oracle.apps.xdo.xbrl.xsl.XSLFunction;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;

public class XMLConstantComponent extends XMLComponent {

  /**  CVS revision and version information. */
  public static final String RCS_ID =
    "$Header$";
  public static final boolean RCS_ID_RECORDED =
    VersionInfo.recordClassVersion(RCS_ID,
                                  "oracle.apps.xdo.xbrl.component");

  public XMLConstantComponent(Object mapDef, int type) {
    _component = mapDef;
    _kind = type;
    
  }
  
  public XMLConstantComponent(Object mapDef, int type, int level) {
   this(mapDef,type);
   _level = level;
  
  }
  
  public XMLConstantComponent(Object mapDef, int type,String value) {
    this(mapDef,type);
    _componentString = value;    
    
  }
  
  public Element buildXSL(XMLDocument xslDoc) {
    String element = getVariable(getLevel(),getType(),true);                 
    Element temp = XSLFunction.createXSLElement(xslDoc,"template");
    if(getComponentString()== null || getComponentString().length() ==0)
    {
      Logger.log("Invalid <constant> mapping element Definition: required element value is missing", 5);
      setError(true);
      setElement(temp);      
      return temp;
    }
    StringBuffer contextPath = new StringBuffer(100);
    temp.setAttribute("name",element);
    Element variableNode = XSLFunction.createXSLElement(xslDoc, "variable");
    variableNode.setAttribute("select",new StringBuffer().append("string('").append(getComponentString()).append("')").toString());
    variableNode.setAttribute("name", element);   
    temp.appendChild(variableNode);
    setElement(temp);
    return temp;
}    
  
  protected String getXMLSourceString(boolean errorOnly) throws XMLMappingException
{
    StringBuffer xmlSource = new StringBuffer(100);
    xmlSource.append("<").append("constant").append(">").append((getComponentString()==null ? "?" : getComponentString()))
     .append("</").append("constant").append(">");
      return xmlSource.toString();  
} 
  
  public String toString()
  {
    StringBuffer out = new StringBuffer(100);
    out.append("CONSTANT: ").append(getElement() != null ? getElement().getTagName() : "");
    return out.toString();
  }
  
  public static void main(String[] args)
   {
     XMLDocument doc = new XMLDocument();
     String constant = "<constant></constant>";
     try
     {
        StringReader reader = new StringReader(constant);
        XMLSAXParser test = new XMLSAXParser(doc);
        test.parseXML(reader);
           
      }
     catch (Exception ex)
     {
     }
   }

  

}
