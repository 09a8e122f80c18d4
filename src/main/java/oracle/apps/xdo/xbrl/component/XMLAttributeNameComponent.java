/*
 * Turns the XSL built by a name source (function, enumeration, source or constant) into an
 * xsl:template that creates an xsl:attribute. The attribute's name comes from that source's
 * variable. The source is set through setSource and must already be built, since buildXSL moves
 * the children out of the source's template and reads its name attribute. On a missing or failed
 * source it logs, sets its error flag and returns an empty template, which XMLAttributeComponent
 * checks through isError.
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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLAttributeNameComponent extends XMLComponent 
{    
  public static final String RCS_ID = "$Header$";
  public static final boolean RCS_ID_RECORDED = VersionInfo.recordClassVersion("$Header$",
      "oracle.apps.xdo.xbrl.component");
  /**
   * Set by setSource; buildXSL needs it non-null, free of errors and with a built element.
   */
  private XMLComponent    _source;

  public XMLAttributeNameComponent(Object component, int type)
  {
    _component = component;
    _kind = type;
  }

  public XMLAttributeNameComponent(Object component, int type, int level)
  {
    this(component, type);
    _level = level;
  }
  
  public XMLAttributeNameComponent(Object component, int type, String componentString)
  {
    this(component, type);
    _componentString = componentString;
  }

  public void setSource (XMLComponent source)
  {
      _source = source;
  }

  public Element buildXSL(XMLDocument master)
  {
      Element xslNode = XSLFunction.createXSLElement(master, "template");
      // make sure component is present
      if(_source == null || _source.isError() || _source.getElement() == null) 
      {
          if(_source == null || _source.getElement() == null)
              Logger.log("Invalid <attributeName> mapping element Definition: Required" 
                    + "funcorenumorsourceorconstant definition is missing", 5);

          if(_source != null && (_source.isError() || _source.getElement() == null))
          {
              // The message names the source kind by its type constant; any other type adds no
              // word.
              Logger.log("Invalid <attributeName> mapping element Definition:" 
                  + (_source.getType() == XMLComponent.TYPE_SOURCE ? "source" : "")
                  + (_source.getType() == XMLComponent.TYPE_ENUMERATION ? "enum" : "")
                  + (_source.getType() == XMLComponent.TYPE_FUNCTION ? "func" : "")
                  + (_source.getType() == XMLComponent.TYPE_CONSTANT ? "constant" : "")
                  + " definition is missing", 5);
          }
          setError(true);
          setElement(xslNode);
          return xslNode;
      }
      Element forEachElement = null;
    
      // creating xsl element
      Element attributeNode = XSLFunction.createXSLElement(master, "attribute");

      // if source is template
      if(_source.getElement().getTagName().equalsIgnoreCase("xsl:template"))
      {
          NodeList nl = _source.getElement().getChildNodes();
          int count = nl.getLength();
          // each append moves the first child out of the source template
          for(int i=0; i<count; i++)
          {
            Node childNode = nl.item(0);
            // Only one for-each is remembered; when there are several, the last one moved receives
            // the xsl:attribute.
            if(((Element)childNode).getTagName() == "xsl:for-each")
                forEachElement = (Element)childNode;
            xslNode.appendChild(childNode);
        }
      }
      else
      {
          xslNode.appendChild((Node)_source.getElement());
      }

      // set attribute value
      String xslValueOf = new StringBuffer().append("{$").append(_source.getElement().getAttribute("name")).append("}").toString();
      attributeNode.setAttribute("name", xslValueOf);
      // add template node
      if(forEachElement != null)
      {
          // add it to for-each
          forEachElement.appendChild((Node)attributeNode);
      }
      else
          xslNode.appendChild((Node)attributeNode);

      // set the results    
      setElement(xslNode);
      // Writes a label and the built markup to standard output on every successful build.
      System.out.println("ATTRIBUTE NAME:");
      printElement(xslNode);
      return xslNode;
  }

  public String toString()
  {
    StringBuffer toString = new StringBuffer(100);
    toString.append("ATTRIBUTE_NAME: ").append(
        getElement() != null ? getElement().getTagName() : "");

    return toString.toString();
  }

  /**
   * Unlike XMLAttributeComponent, this writes the source only when it is in error or print is
   * true. A built, error-free source is left out, giving "<attributeName></attributeName>".
   */
  protected String getXMLSourceString(boolean print) throws XMLMappingException
  {
    StringBuffer xml = new StringBuffer(100);
    if((_source != null && _source.isError())
      || (_source != null && print) )    
      xml.append(_source.getXMLSourceString(print));

    xml.insert(0, "<attributeName>").append("</").append("attributeName").append(">");
    return xml.toString();
  }

    /**
     * Parses a sample name mapping with an empty constant into a new document.
     */
    public static void main (String[] args)
    {
        XMLDocument dom = new XMLDocument();
        String xmlString = "<attributeName><constant></constant></attributeName>";
        StringReader  buf;
        try {
           buf = new StringReader(xmlString);
           XMLSAXParser xmlParser = new XMLSAXParser (dom);
           xmlParser.parseXML(buf);
        }
        catch(Exception exc){}

    }
}
