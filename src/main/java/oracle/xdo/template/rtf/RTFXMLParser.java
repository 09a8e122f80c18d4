package oracle.xdo.template.rtf;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.xdo.common.log.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import org.xml.sax.InputSource;

/**
 * Parses a piece of XML written in a template (e.g. "&lt;xsl:attribute name='x'&gt;..") and adds
 * its nodes to an element of the generated document. Prefixed names are kept as written.
 */
public class RTFXMLParser
{
  protected Element mParent;

  public RTFXMLParser(Element parent)
  {
    mParent = parent;
  }

  public void parse(String xml)
  {
    // Null or empty text adds nothing to the parent.
    if (xml == null || xml.length() == 0)
    {
      return;
    }
    Document target = mParent.getOwnerDocument();
    try
    {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      // Without namespace awareness, prefixed names such as xsl:attribute parse without
      // declarations and stay whole.
      f.setNamespaceAware(false);
      // A wrapper root lets several top-level nodes, or bare text, parse as one document.
      Document d = f.newDocumentBuilder().parse(new InputSource(new StringReader("<_xdoroot>" + xml + "</_xdoroot>")));
      for (Node n = d.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling())
      {
        mParent.appendChild(copy(target, n));
      }
    }
    catch (Exception e)
    {
      // On any parse failure the template text is kept as a plain text node.
      Logger.log("Invalid XML in template: " + xml, 5);
      mParent.appendChild(target.createTextNode(xml));
    }
  }

  /** copies a node into the document, creating elements by their qualified names */
  static Node copy(Document target, Node n)
  {
    switch (n.getNodeType())
    {
      case Node.ELEMENT_NODE:
      {
        Element e = target.createElement(n.getNodeName());
        for (int i = 0; i < n.getAttributes().getLength(); i++)
        {
          Node a = n.getAttributes().item(i);
          e.setAttribute(a.getNodeName(), a.getNodeValue());
        }
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
        {
          e.appendChild(copy(target, c));
        }
        return e;
      }
      case Node.COMMENT_NODE:
        return target.createComment(n.getNodeValue());
      case Node.PROCESSING_INSTRUCTION_NODE:
        return target.createProcessingInstruction(n.getNodeName(), n.getNodeValue());
      default:
        // Text, CDATA and other node kinds become text; a null value gives empty text.
        return target.createTextNode(n.getNodeValue() == null ? "" : n.getNodeValue());
    }
  }
}
