/*
 * Stand-in for the maker's XML Schema builder (see XSDNode): reads a schema document with the
 * JDK's DOM parser. Named types and element references are resolved within the document;
 * include and import are not followed.
 */
package oracle.xdo.parser.schema;

import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class XSDBuilder
{
  private static final String XSD = "http://www.w3.org/2001/XMLSchema";

  private Hashtable mGlobals = new Hashtable();

  public XMLSchema build(URL url) throws Exception
  {
    InputStream in = url.openStream();
    try
    {
      return build(in, url);
    }
    finally
    {
      in.close();
    }
  }

  public XMLSchema build(InputStream in, URL base) throws Exception
  {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    f.setNamespaceAware(true);
    Element root = f.newDocumentBuilder().parse(in, base == null ? null : base.toString()).getDocumentElement();
    for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
      if (isXSD(n, null) && ((Element)n).hasAttribute("name"))
        mGlobals.put(n.getLocalName() + ":" + ((Element)n).getAttribute("name"), n);
    XMLSchema schema = new XMLSchema();
    schema.mTargetNS = root.getAttribute("targetNamespace");
    XMLSchemaNode node = new XMLSchemaNode();
    for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
      if (isXSD(n, "element"))
        node.mElements.addElement(element((Element)n, 0));
    schema.mNodes.put(schema.mTargetNS, node);
    return schema;
  }

  private static boolean isXSD(Node n, String local)
  {
    return n.getNodeType() == Node.ELEMENT_NODE && XSD.equals(n.getNamespaceURI())
      && (local == null || local.equals(n.getLocalName()));
  }

  private static String local(String qname)
  {
    return qname.substring(qname.indexOf(':') + 1);
  }

  private void common(XSDNode node, Element e)
  {
    node.mName = e.getAttribute("name");
    if (e.hasAttribute("minOccurs")) node.mMinOccurs = Integer.parseInt(e.getAttribute("minOccurs").trim());
    if (e.hasAttribute("maxOccurs"))
    {
      String max = e.getAttribute("maxOccurs").trim();
      node.mMaxOccurs = "unbounded".equals(max) ? -1 : Integer.parseInt(max);
    }
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
      if (isXSD(n, "annotation"))
        node.mAnnotation = annotation((Element)n);
  }

  private XSDAnnotation annotation(Element e)
  {
    XSDAnnotation a = new XSDAnnotation();
    addAttributes(a, e);
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
      if (isXSD(n, "appinfo"))
      {
        addAttributes(a, (Element)n);
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
          if (c.getNodeType() == Node.ELEMENT_NODE)
            a.mUserInformation.addElement(c);
      }
    return a;
  }

  private static void addAttributes(XSDAnnotation a, Element e)
  {
    NamedNodeMap attrs = e.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++)
    {
      Attr at = (Attr)attrs.item(i);
      if (!at.getName().startsWith("xmlns"))
        a.mAttributes.addElement(at);
    }
  }

  /** depth guards against recursive type definitions. */
  private XSDElement element(Element e, int depth)
  {
    XSDElement el = new XSDElement();
    if (e.hasAttribute("ref"))
    {
      Element g = (Element)mGlobals.get("element:" + local(e.getAttribute("ref")));
      if (g != null)
      {
        XSDElement target = element(g, depth + 1);
        el.mName = target.mName;
        el.mDefault = target.mDefault;
        el.mType = target.mType;
        el.mAnnotation = target.mAnnotation;
      }
      el.mMinOccurs = 1;
      el.mMaxOccurs = 1;
      common(el, e);
      if (el.mName.length() == 0) el.mName = local(e.getAttribute("ref"));
      if (el.mAnnotation == null && g != null) el.mAnnotation = element(g, depth + 1).mAnnotation;
      return el;
    }
    common(el, e);
    el.mDefault = e.hasAttribute("default") ? e.getAttribute("default") : e.hasAttribute("fixed") ? e.getAttribute("fixed") : null;
    if (depth > 30) return el;
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
      if (isXSD(n, "complexType"))
        el.mType = complexType((Element)n, depth);
      else if (isXSD(n, "simpleType"))
        el.mType = simpleType((Element)n);
    if (el.mType == null)
    {
      // Type names lose their prefix before lookup, so a type named from another namespace, even a
      // built-in such as xs:int, resolves to a same-named global type of this document if there is
      // one, whereas a full schema builder also matches by namespace.
      String type = e.hasAttribute("type") ? local(e.getAttribute("type")) : "string";
      Element named = (Element)mGlobals.get("complexType:" + type);
      if (named != null)
        el.mType = complexType(named, depth);
      else
      {
        named = (Element)mGlobals.get("simpleType:" + type);
        XSDSimpleType st = named != null ? simpleType(named) : new XSDSimpleType();
        if (named == null) st.mName = type;
        el.mType = st;
      }
    }
    return el;
  }

  /** Named by its built-in base type. */
  private XSDSimpleType simpleType(Element e)
  {
    XSDSimpleType st = new XSDSimpleType();
    st.mName = "string";
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
      if (isXSD(n, "restriction") && ((Element)n).hasAttribute("base"))
      {
        String base = local(((Element)n).getAttribute("base"));
        Element named = (Element)mGlobals.get("simpleType:" + base);
        st.mName = named != null ? simpleType(named).mName : base;
      }
    return st;
  }

  private XSDComplexType complexType(Element e, int depth)
  {
    XSDComplexType ct = new XSDComplexType();
    common(ct, e);
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
    {
      // Only direct sequence, choice, all and attribute children are read. Content under
      // complexContent or simpleContent, group references and attributeGroup references are
      // skipped, so a type derived by extension gets no inherited particles or attributes here,
      // unlike in a full schema builder.
      if (isXSD(n, "sequence") || isXSD(n, "choice") || isXSD(n, "all"))
        ct.mGroup = group((Element)n, depth);
      else if (isXSD(n, "attribute"))
      {
        XSDAttribute a = new XSDAttribute();
        common(a, (Element)n);
        Element at = (Element)n;
        a.mDefault = at.hasAttribute("default") ? at.getAttribute("default") : at.hasAttribute("fixed") ? at.getAttribute("fixed") : "";
        ct.mAttributes.addElement(a);
      }
    }
    return ct;
  }

  private XSDGroup group(Element e, int depth)
  {
    XSDGroup g = "all".equals(e.getLocalName()) ? new XSDAll() : new XSDGroup();
    common(g, e);
    g.mName = e.getLocalName();
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
      if (isXSD(n, "element"))
        g.mNodes.addElement(element((Element)n, depth + 1));
      else if (isXSD(n, "sequence") || isXSD(n, "choice"))
        g.mNodes.addElement(group((Element)n, depth));
    return g;
  }
}
