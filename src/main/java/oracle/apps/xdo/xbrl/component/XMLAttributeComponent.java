/*
 * Builds the XSL for one mapped XML attribute by merging the XSL already built by its name and
 * value subcomponents into a single xsl:template. A parser supplies the subcomponents through
 * setAttributeName and setAttributeValue. Each subcomponent must have run buildXSL first, because
 * buildXSL here reads their getElement and isError results and moves child nodes out of their
 * templates. On failure it logs the cause, sets the error flag and returns an empty template,
 * which parents detect through isError.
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
import org.xml.sax.AttributeList;

public class XMLAttributeComponent extends XMLComponent 
{    
  public static final String RCS_ID = "$Header$";
  public static final boolean RCS_ID_RECORDED = VersionInfo.recordClassVersion("$Header$",
      "oracle.apps.xdo.xbrl.component");
  /**
   * Required name part; its built element is expected to be an xsl:template whose children carry
   * the xsl:attribute node.
   */
  private XMLAttributeNameComponent _attributeName;
  /**
   * Required value part; its built template's children are attached to the attribute node found
   * among the name part's children.
   */
  private XMLAttributeValueComponent _attributeValue;
  

  /**
   * The SAX attribute list of the mapping tag is kept as the component, so buildXSL can read its
   * namespaceId attribute.
   */
  public XMLAttributeComponent(AttributeList component, int type)
  {
    _component = component;
    _kind = type;
  }

  public XMLAttributeComponent(AttributeList component, int type, int level)
  {
    this(component, type);
    _level = level;
  }
  
  public XMLAttributeComponent(AttributeList component, int type, String componentString)
  {
    this(component, type);
    _componentString = componentString;
  }

  public XMLAttributeNameComponent getAttributeName()
  {
      return _attributeName;
  }

  public void setAttributeName(XMLAttributeNameComponent attribName)
  {
      _attributeName = attribName;
  }

  public XMLAttributeValueComponent getAttributeValue()
  {
      return _attributeValue;
  }

  public void setAttributeValue(XMLAttributeValueComponent attribValue)
  {
      _attributeValue = attribValue;
  }

  public Element buildXSL(XMLDocument master)
  {
    Element xslNode = null;
    Element aParamTagElement = null;
    Element xslResultNode = XSLFunction.createXSLElement(master, "template");
    // Loads the namespace table from the document's context pool; this must happen before the
    // namespaceId check below reads _namespaces.
    super.getContext(master);
    AttributeList thisComponent = (AttributeList)getComponent();
    // make sure that subcomponents are present
    if(_attributeName == null || _attributeValue == null 
      || _attributeName.isError() || _attributeValue.isError()
      || (thisComponent != null && thisComponent.getValue("namespaceId") != null
       && (String)_namespaces.get(thisComponent.getValue("namespaceId")) == null))
    {
      if(_attributeName == null)
        Logger.log("Invalid <elementName> mapping element Definition: Required" 
          + "elementNamedefinition is missing", 5);
      if(_attributeName != null && (_attributeName.isError()
          || _attributeName.getElement() != null))
        Logger.log("Invalid <elementName> mapping element Definition:"
          + "elementNamedefinition is invalid", 5);
      if(_attributeValue == null)
        Logger.log("Invalid <elementValue> mapping element Definition: Required" 
          + "elementValuedefinition is missing", 5);
      if(_attributeValue != null && (_attributeValue.isError()
          || _attributeValue.getElement() != null))
        Logger.log("Invalid <elementValue> mapping element Definition:"
          + "elementValuedefinition is invalid", 5);
      // The empty template is still stored and returned, so callers always receive an element;
      // only the error flag marks it unusable.
      setError(true);
      setElement(xslResultNode);
      return xslResultNode;
    }

    // process the name tag
    Element aNameTagElement = _attributeName.getElement();
    if(aNameTagElement.getTagName() == "xsl:template" && aNameTagElement.hasChildNodes())
    {
        {
            NodeList nl = aNameTagElement.getChildNodes();
            // Taken once up front: the live list shrinks by one on every pass, so re-reading
            // getLength would stop halfway.
            int count = nl.getLength();
            // each append moves the first child out of the name template
            for(int i=0; i<count; i++)
            {
                    xslNode = (Element)nl.item(0);
                    // Called for every moved child, so the attribute element kept is the one found
                    // in the last child; a child that is neither xsl:for-each nor xsl:attribute
                    // yields null.
                    aParamTagElement = getAttributeElement(xslNode); 
                    xslResultNode.appendChild((Node)xslNode);
            }
        }
    }

    Element aValueTagElement = _attributeValue.getElement();
    if(aValueTagElement.getTagName() == "xsl:template" && aValueTagElement.hasChildNodes())
    {
        NodeList nlValue = aValueTagElement.getChildNodes();
        // Depends on aParamTagElement from the name loop, so the name part must be processed
        // first; with two name children, only the attribute from the second is passed.
        XSLFunction.appendNodeList(nlValue, aParamTagElement);
    }
    // set the results    
    setElement(xslResultNode);
    return xslResultNode;
  }

  /**
   * Finds the xsl:attribute for one name child: the child itself if it is xsl:attribute, otherwise
   * the first xsl:attribute directly under an xsl:for-each child, otherwise null. When the
   * mapping's namespaceId resolves in the namespace table, the resolved string is set as the
   * attribute's namespace. Also writes the child's markup to standard output.
   */
  private Element getAttributeElement(Node xslNode)
  {
     Element aParamTagElement=null;
     // for each tags as source tag for decimals
     //
     if(((Element)xslNode).getTagName().equalsIgnoreCase("xsl:for-each"))
     {
        // locate attribute tag
        NodeList nlParams = xslNode.getChildNodes();
        int countParams = nlParams.getLength();
        for(int k=0; k<countParams;k++)
        {
            Element aChildElement = (Element)nlParams.item(k);
            if(aChildElement.getTagName().equalsIgnoreCase("xsl:attribute"))
            {
                aParamTagElement = aChildElement;
                break;
            }
        }
     }
     if(((Element)xslNode).getTagName().equalsIgnoreCase("xsl:attribute"))
     {
        aParamTagElement=(Element)xslNode;
     }

     printElement((Element)xslNode);
     AttributeList thisComponent = (AttributeList)getComponent();
     // add namespace attribute 
     if(thisComponent != null && thisComponent.getValue("namespaceId") != null
       && (String)_namespaces.get(thisComponent.getValue("namespaceId")) != null)
         aParamTagElement.setAttribute("namespace", 
             (String)_namespaces.get(thisComponent.getValue("namespaceId")));
   return aParamTagElement;
  } 
  
  /**
   * A part is included when it has no element, is in error, or print is true. Example: with print
   * false, a name built without error and a value in error give "<attribute>", then the value's
   * source, then "</attribute>".
   */
  protected String getXMLSourceString(boolean print) throws XMLMappingException
  {
    StringBuffer xml = new StringBuffer(100);
    if(_attributeName != null && (_attributeName.getElement() == null || _attributeName.isError()
      || print))
      xml.append( _attributeName.getXMLSourceString(print));
    if(_attributeValue != null && (_attributeValue.getElement() == null 
      || _attributeValue.isError()
      || print))
      xml.append(_attributeValue.getXMLSourceString(print));
    xml.insert(0, "<attribute>").append("</").append("attribute").append(">");

    return xml.toString();
  }
    
  public String toString()
  {
    printElement(getElement());

    StringBuffer toString = new StringBuffer(100);
    toString.append("ATTRIBUTE: ").append(
        getElement() != null ? getElement().getTagName() : "");

    return toString.toString();
  }

    /**
     * Parses a sample attribute mapping, with the constant name decimals and a source-element
     * value, into a new document using the project's SAX parser.
     */
    public static void main (String[] args)
    {
        XMLDocument dom = new XMLDocument();
        String xmlString = "<attribute><attributeName><constant>decimals</constant>"
                    + "</attributeName><attributeValue><sourceElement docId='2'>"
                    + "<source>./../WebSiteDevelopmentCosts</source>"
                    + "</sourceElement></attributeValue></attribute>";
        StringReader  buf;
        try {
           buf = new StringReader(xmlString);
           XMLSAXParser xmlParser = new XMLSAXParser (dom);
           xmlParser.parseXML(buf);
        }
        catch(Exception exc){}

    }
}
