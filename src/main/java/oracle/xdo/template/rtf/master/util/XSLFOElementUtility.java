package oracle.xdo.template.rtf.master.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DOM helpers for generated stylesheets: elements by tag name (the qualified name as written),
 * and documents read from files and streams.
 */
public class XSLFOElementUtility
{
  /** the element children with the tag name */
  public static Vector getAllChildNodeByTagName(Element e, String tagName)
  {
    Vector v = new Vector(5);
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
    {
      // The match is on the qualified name as written, so "fo:block" does not match "block".
      if (n instanceof Element && tagName.equals(((Element) n).getTagName()))
      {
        v.addElement(n);
      }
    }
    return v;
  }

  /** the first element child with the tag name, or null */
  public static Element getFirstChildNodeByTagName(Element e, String tagName)
  {
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n instanceof Element && tagName.equals(((Element) n).getTagName()))
      {
        return (Element) n;
      }
    }
    return null;
  }

  /** the elements of the document with the tag name, in document order */
  public static Vector getElementByTagName(Document doc, String tagName)
  {
    Vector v = new Vector(10);
    getElementByTagName(doc.getDocumentElement(), tagName, v);
    return v;
  }

  /** adds the element and its descendants with the tag name to the vector */
  public static void getElementByTagName(Element e, String tagName, Vector v)
  {
    if (e == null)
    {
      return;
    }
    // getElementsByTagName returns only descendants, in document order, so the element itself is
    // checked first.
    if (tagName.equals(e.getTagName()))
    {
      v.addElement(e);
    }
    NodeList nl = e.getElementsByTagName(tagName);
    for (int i = 0; i < nl.getLength(); i++)
    {
      v.addElement(nl.item(i));
    }
  }

  public static XMLDocument getXMLDocumentFromStream(InputStream in)
  {
    try
    {
      DOMParser p = new DOMParser();
      // Whitespace-only text nodes are kept in the tree.
      p.setPreserveWhitespace(true);
      p.parse(in);
      return p.getDocument();
    }
    catch (Exception e)
    {
      // Any parse or read failure is logged and gives null, which callers must check.
      Logger.log(e, 5);
      return null;
    }
  }

  public static XMLDocument getXMLDocumentFromFile(String file)
  {
    InputStream in = null;
    try
    {
      in = new FileInputStream(file);
      // The whole stream is parsed before the finally block closes it.
      return getXMLDocumentFromStream(in);
    }
    catch (Exception e)
    {
      Logger.log(e, 5);
      return null;
    }
    finally
    {
      try
      {
        if (in != null) in.close();
      }
      catch (Exception e)
      {
        // closed
      }
    }
  }
}
