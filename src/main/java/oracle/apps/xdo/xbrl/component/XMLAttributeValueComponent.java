/*
 * Turns the XSL built by a value source into an xsl:template that computes the value and ends with
 * one xsl:value-of selecting the source's variable. buildXSL drains the source's template. For
 * each for-each child, it moves that child's own children directly into the result and removes the
 * emptied for-each; other children are moved as they are. It depends on setSource and on the
 * source already being built. On failure it logs, flags itself and returns an empty template.
 * XMLAttributeComponent later attaches this template's children to its xsl:attribute node.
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

public class XMLAttributeValueComponent extends XMLComponent 
{    
   public static final String RCS_ID = "$Header$";
   public static final boolean RCS_ID_RECORDED = VersionInfo.recordClassVersion("$Header$",
       "oracle.apps.xdo.xbrl.component");
   /**
    * Set by setSource; must be non-null, error-free and built before buildXSL runs.
    */
   private XMLComponent    _source;

  public XMLAttributeValueComponent(Object component, int type)
  {
    _component = component;
    _kind = type;
  }

  public XMLAttributeValueComponent(Object component, int type, int level)
  {
    this(component, type);
    _level = level;
  }
  
  public XMLAttributeValueComponent(Object component, int type, String componentString)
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
      // create template element
      Element xslNode = XSLFunction.createXSLElement(master, "template");
      // make sure component is present
      if(isError() || _source == null || _source.isError() || _source.getElement() == null)
      {
          if(_source == null)
              Logger.log("Invalid <attributeValue> mapping element Definition: Required" 
                    + "funcorenumorsourceorconstant definition is missing", 5);

          if(_source != null && (_source.isError() || _source.getElement() == null))
          {
              Logger.log("Invalid < attributeValue> mapping element Definition:" 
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
    Element xslElement = _source.getElement();
    // A single value-of node serves every branch below; DOM appendChild moves a node that is
    // already in the tree, so re-appending it keeps one copy at the end.
    Element valueElement = XSLFunction.createXSLElement(master, "value-of");
    // if source is template
    if(xslElement.getTagName() == "xsl:template" && xslElement.hasChildNodes())
    {
        // get for loops if any
        NodeList nl = xslElement.getChildNodes();
        int count = nl!=null?nl.getLength():0;
        for(int i=0; i<count; i++)
        {
            // Always item(0), because the branches below either move this child into xslNode or
            // remove it, so the next child slides to index 0. Every child is cast to Element, so
            // the template must hold elements only.
            Element childNode = (Element)nl.item(0);
            if(childNode.getTagName() == "xsl:for-each")
            {
                // check if for the has child nodes
                if(childNode.hasChildNodes())
                {
                    // get child nodes
                    NodeList forNl = childNode.getChildNodes();
                    // count the nodes
                    int forCount = forNl!=null?forNl.getLength():0;
                    // handle each child node and identify the ones 
                    // that need to place value-of attributes
                    for(int j=0; j<forCount; j++)
                    {
                        // Each move takes the for-each's first child, so forCount passes empty it.
                        Node cloneForNode = forNl.item(0);
                        // add the child tag first
                        xslNode.appendChild(cloneForNode);
                        // check for last tag
                        if(j==forCount-1)
                        {
                            // attach the value of attribute
                            String xslSelectAttributeValue = new StringBuffer().append("$").append(((Element)cloneForNode).getAttribute("name")).toString();
                            valueElement.setAttribute("select", xslSelectAttributeValue);
                            xslNode.appendChild(valueElement);
                        }
                    }
                }
                // Removing the emptied for-each from the source template is what lets the outer
                // item(0) reach the next child.
                xslElement.removeChild(childNode);
            }
            else
            {
                    xslNode.appendChild(childNode);
                    // Example: template children L1SV1 then L1FV2 end up as L1SV1, L1FV2, then
                    // value-of with select="$L1FV2". The select is overwritten on each pass and
                    // the node is moved to the end.
                    String xslSelectAttributeValue = new StringBuffer().append("$").append(childNode.getAttribute("name")).toString();
                    valueElement.setAttribute("select", xslSelectAttributeValue);
                    xslNode.appendChild(valueElement);
            }
        }
    }
    else
    {
            // A source element that is not a template is moved whole, and value-of reads the
            // variable it names.
            xslNode.appendChild(xslElement);
            String xslSelectAttributeValue = new StringBuffer().append("$").append(xslElement.getAttribute("name")).toString();
            valueElement.setAttribute("select", xslSelectAttributeValue);
            xslNode.appendChild(valueElement);
    }

    // set the results    
    setElement(xslNode);
    return xslNode;
  }

  /**
   * Includes the source only when it is in error or print is true, wrapped in attributeValue tags.
   */
  protected String getXMLSourceString(boolean print) throws XMLMappingException
  {
    StringBuffer xml = new StringBuffer(100);
    if((_source != null && _source.isError())
      || (_source != null && print) )    
      xml.append(_source.getXMLSourceString(print));
    xml.insert(0, "<attributeValue>").append("</").append("attributeValue").append(">");
    return xml.toString();
  }

  public String toString()
  {
    StringBuffer toString = new StringBuffer(100);
    toString.append("ATTRIBUTE_VALUE: ").append(
        getElement() != null ? getElement().getTagName() : "");

    return toString.toString();
  }

    /**
     * Parses a sample value mapping whose source element reads a relative path from docId 2.
     */
    public static void main (String[] args)
    {
        XMLDocument dom = new XMLDocument();
        String xmlString = "<attributeValue><sourceElement docId='2'>"
                    + "<source>./../WebSiteDevelopmentCosts</source>"
                    + "</sourceElement></attributeValue>";
        StringReader  buf;
        try {
           buf = new StringReader(xmlString);
           XMLSAXParser xmlParser = new XMLSAXParser (dom);
           xmlParser.parseXML(buf);
        }
        catch(Exception exc){}

    }
}
