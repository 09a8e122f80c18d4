package oracle.xdo.template.eft;

import oracle.xdo.template.eft.func.XSLFunction;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;

/**
 * Builds the elements of the XSL stylesheet that an eText template is turned into.
 */
public class EFTTemplate
{
  /**
   * Returns whatever XSLFunction.createXSLElement builds for this document and tag.
   */
  public static Element createXSLElement(XMLDocument doc, String tag)
  {
    return XSLFunction.createXSLElement(doc, tag);
  }
}
