package oracle.xdo.template.eft.def;

import oracle.xdo.template.eft.func.XSLFunction;
import oracle.xdo.template.rtf.FOTemplate;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;

/**
 * EFT Structured Concatenation Definition: the records described between DEFINE STRUCTURED
 * CONCATENATION and its END are built once for each node of BASE LEVEL, joined with DELIMITER,
 * into the variable CONCAT_name that fields of the enclosing record can use by the
 * definition's name.
 */
public class EFTStructuredConcatenationDefinition extends EFTDefinition
{
  private XMLDocument mDoc;
  private Element mTemplate;
  private Element mForEach;

  /** The factory passes the debug flag, the current element and the document. */
  public EFTStructuredConcatenationDefinition(Boolean debug, XMLElement parent, FOTemplate.FODocument doc)
  {
    // The template and its loop are appended to the root of this document.
    mDoc = doc;
  }

  public static final String makeConcatValueOf(String name)
  {
    // For example, the name ADDR reads the variable CONCAT_ADDR.
    return getGVString(makeVariableName(name));
  }

  private static String makeVariableName(String name)
  {
    return "CONCAT_" + name;
  }

  /** The element the definition's rows are turned into: a loop in a template of its own. */
  public Element getContext()
  {
    // Built on first use, so rows added before getXSL and getXSL itself share one loop.
    if (mForEach == null)
    {
      mTemplate = XSLFunction.appendTemplate(mDoc, mDoc.getDocumentElement(), "STRUCT_" + makeVariableName(getName()));
      mForEach = XSLFunction.appendForEach(mDoc, mTemplate, ".");
    }
    return mForEach;
  }

  public Element getXSL(XMLDocument doc, Element current)
  {
    super.getXSL(doc, current);
    getContext();
    String vname = makeVariableName(getName());
    String base = getParameter("BASE LEVEL");
    // Without BASE LEVEL the loop runs once, over the context node.
    mForEach.setAttribute("select", base == null ? "." : XSLFunction.createColumnName(base.trim(), true));
    Element init = XSLFunction.createXSLElement(doc, "value-of");
    init.setAttribute("select", getSVString(vname, "''"));
    // The variable is emptied before the loop, so every call starts from ''.
    mTemplate.insertBefore(init, mForEach);
    // the records are joined with the delimiter: it is put before every record but the first
    String delimiter = getParameter("DELIMITER");
    Element brk = XSLFunction.appendTemplate(doc, doc.getDocumentElement(), vname + "_RECORDBREAK");
    // The template adds the delimiter after each record but the last. A blank DELIMITER leaves the
    // template empty. The delimiter is inserted unquoted, as an XPath expression.
    if (delimiter != null && delimiter.trim().length() > 0)
    {
      XSLFunction.appendValueOf(doc, XSLFunction.appendIf(doc, brk, "position() != last()"),
        getSVString(vname, "concat(" + getGVString(vname) + ", " + delimiter.trim() + ")"));
    }
    XSLFunction.appendCall(doc, current, "STRUCT_" + vname);
    return current;
  }
}
