/*
 * Adds namespace declarations for the xsl, fo, xdofo and xdoxslt prefixes to a stylesheet's root
 * element, so elements and functions using those prefixes resolve once the stylesheet is
 * serialized.
 */
package oracle.xdo.template.online.model.util;

import org.w3c.dom.Element;

/** Declares the namespaces a generated XSL-FO stylesheet uses on its root element. */
public class FONSResolver
{
    public static final String FO_NS = "http://www.w3.org/1999/XSL/Format";
    public static final String XDOFO_NS = "http://xmlns.oracle.com/oxp/fo/extensions";
    public static final String XDOXSLT_NS =
        "http://www.oracle.com/XSL/Transform/java/oracle.xdo.template.rtf.XSLTFunctions";

    /**
     * Calling this again on the same root replaces the four attributes rather than duplicating
     * them.
     */
    public static void setNamespaces(Element root)
    {
        root.setAttribute("xmlns:xsl", XslTemplateFactory.XSL_NS);
        root.setAttribute("xmlns:fo", FO_NS);
        root.setAttribute("xmlns:xdofo", XDOFO_NS);
        root.setAttribute("xmlns:xdoxslt", XDOXSLT_NS);
    }
}
