package oracle.xdo.template.eft.def;

import oracle.xdo.template.eft.func.XSLFunction;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;

/**
 * EFT Variable Definition: the value of ELEMENT, computed for a node of BASE LEVEL, kept in the
 * variable name_VR. The template _VARIABLE_DEFINITION_CONTEXT_name computes it for the node the
 * "index" parameter selects; _VARIABLE_DEFINITION_name computes it for the current node.
 */
public class EFTVariableDefinition extends EFTDefinition
{
  public Element getXSL(XMLDocument doc, Element current)
  {
    super.getXSL(doc, current);
    String name = getName();
    String item = getParameter("ELEMENT");
    // A missing ELEMENT stores ''. The result goes into name_VR, which the converter's
    // createVariable reads back.
    Element calc = _esfc.parse(item == null ? "''" : item, "_VARIABLE_DEFINITION_CONTEXT_" + name,
                               -1, null, name + "_VR");
    doc.getDocumentElement().appendChild(calc);
    // The wrapper passes no index, so the context template takes its default.
    Element tmpl = XSLFunction.appendTemplate(doc, doc.getDocumentElement(), "_VARIABLE_DEFINITION_" + name);
    XSLFunction.appendCall(doc, tmpl, "_VARIABLE_DEFINITION_CONTEXT_" + name);
    return current;
  }
}
