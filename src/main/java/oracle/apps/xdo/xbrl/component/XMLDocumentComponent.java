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

public class XMLDocumentComponent extends XMLComponent implements XMLMappingTokenTypes {

  /**  CVS revision and version information. */
  public static final String RCS_ID =
    "$Header$";
  public static final boolean RCS_ID_RECORDED =
    VersionInfo.recordClassVersion(RCS_ID,
                                  "oracle.apps.xdo.xbrl.component");

  
  public XMLDocumentComponent(AttributeList mapDef, int type) {
    _component = mapDef;
    _kind = type;
    
  }
  
  public XMLDocumentComponent(AttributeList mapDef, int type, int level) {
   this(mapDef,type);
   _level = level;
  
  }
  
  public XMLDocumentComponent(AttributeList mapDef, int type,String value) {
    this(mapDef,type);
    _componentString = value;    
    
  }
  
  public Element buildXSL(XMLDocument xslDoc) {
   StringBuffer varBuffer = new StringBuffer(100);
   Element docParam = null;
   getContext(xslDoc);
   AttributeList att=(AttributeList)getComponent();
   if(att == null || att.getLength() != 4)
   {
    if(att == null)
     Logger.log("Invalid <document>  mapping element Definition: required attributes docId, name, schema are missing", 5);
   if(att != null && att.getLength() != 4)
    {
     StringBuffer sb = new StringBuffer(100);
     sb.append((att.getValue("Id")==null ? "docId": "")).append((att.getValue("name")==null ? "name" : ""));
     Logger.log("Invalid <document>  mapping element Definition: required attributes " + sb.toString() + " are missing", 5);
    }
    setError(true);
    return null;
   }

    {
      docParam = XSLFunction.createXSLElement(xslDoc,"param");
      for(int i=0;i<att.getLength();i++)
       {        
         if(att.getName(i).equalsIgnoreCase("name"))
         {          
           docParam.setAttribute(att.getName(i), "xmlmap:" + att.getValue(i));
         }
         if((att.getName(i)).equalsIgnoreCase("Id"))           
           {
             _documents.put(new Integer(att.getValue(i)), docParam);
           }             
       }
     setElement(docParam);
     return docParam;
    }
   }
  
  protected String getXMLSourceString(boolean errorOnly)
                               throws XMLMappingException
{
    StringBuffer xmlSource = new StringBuffer(100);
    AttributeList att=(AttributeList)getComponent();
    xmlSource.append("<").append("document");
    if(att != null)
{
    if(att.getValue("Id") == null)
        throw new XMLMappingException();
    if(att.getValue("schema") == null)
       xmlSource.append("schema").append("=?");
    if(att.getValue("root") == null)
      xmlSource.append("root").append("=?");        
}
 xmlSource.append("></").append("document").append(">");
    return null;
}
  
  public String toString()
  {
    StringBuffer out = new StringBuffer(100);
    out.append("DOCUMENT: ").append(getElement() != null ? getElement().getTagName() : "");
    return out.toString();
  }

  public static void main(String[] args)
  {
    XMLDocument doc = new XMLDocument();
    String string = "<document id='1' name='FinPosStates' schema='FinPosStates.xml' root='FinancePosition'/>";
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
