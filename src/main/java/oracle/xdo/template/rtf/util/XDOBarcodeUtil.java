/*
 * Builds xsl:value-of elements whose select calls the barcode functions with the context $_XDOCTX,
 * taking the arguments from attributes of the command element; no state is kept between calls.
 */
package oracle.xdo.template.rtf.util;

import oracle.xdo.template.rtf.FOTemplate;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;

/**
 * Turns the barcode commands of a template into calls of the barcode functions of
 * XSLTFunctions: &lt;?register-barcode-vendor:'class';'id'?&gt; and
 * &lt;?format-barcode:data;'type';'id'?&gt;.
 */
public class XDOBarcodeUtil
{
  public static Element createFormatBarcodeElement(XMLDocument doc, Element command)
  {
    Element e = FOTemplate.createXSLElement(doc, "value-of");
    // The select attribute is wrapped in string(...), so a path passes its string value, while the
    // format and vendor-id attributes become quoted literals.
    e.setAttribute("select", "xdoxslt:format_barcode($_XDOCTX, string(" + command.getAttribute("select") + "), "
                   + quote(command.getAttribute("format")) + ", " + quote(command.getAttribute("vendor-id")) + ")");
    return e;
  }

  public static Element createRegisterBarcodeVendorElement(XMLDocument doc, Element command)
  {
    Element e = FOTemplate.createXSLElement(doc, "value-of");
    e.setAttribute("select", "xdoxslt:register_barcode_vendor($_XDOCTX, " + quote(command.getAttribute("select"))
                   + ", " + quote(command.getAttribute("vendor-id")) + ")");
    return e;
  }

  private static String quote(String s)
  {
    s = s.trim();
    // A value that already starts with ' or " is used as written; otherwise abc becomes 'abc'.
    return s.startsWith("'") || s.startsWith("\"") ? s : "'" + s + "'";
  }
}
