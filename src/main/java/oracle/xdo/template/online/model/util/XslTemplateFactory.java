/*
 * Creates XSLT elements in the one stylesheet document given at construction. Each XSL element is
 * made in the XSLT namespace with the "xsl:" prefix, and most helpers set a single name, select or
 * test attribute. The elements are returned unattached, so callers append them where needed.
 * Beyond single elements, it declares the stylesheet namespaces, appends the global parameters and
 * builds a "cumulativeSum" template.
 */
package oracle.xdo.template.online.model.util;

import oracle.xdo.template.online.model.api.Fo;
import oracle.xdo.template.online.model.cube.XslDataCubePresenter;
import oracle.xdo11g.parser.v2.XMLDocument;

import org.w3c.dom.Element;

/**
 * Builds XSLT elements (templates, variables, parameters, choices, loops) in a stylesheet
 * document.
 */
public class XslTemplateFactory
{
    public static final String XSL_NS = "http://www.w3.org/1999/XSL/Transform";

    private final XMLDocument mDoc;

    public XslTemplateFactory(XMLDocument xslDoc)
    {
        mDoc = xslDoc;
    }

    public XMLDocument getDocument()
    {
        return mDoc;
    }

    /** A plain (result) element. */
    public Element createElement(String name)
    {
        // Created without a namespace, unlike createXslElement, so it suits result elements rather
        // than XSLT instructions.
        return mDoc.createElement(name);
    }

    public Element createXslElement(String name)
    {
        // The name gets the "xsl:" prefix in XSL_NS: "for-each" becomes xsl:for-each.
        return mDoc.createElementNS(XSL_NS, "xsl:" + name);
    }

    public Element createXslElement(String name, String attrName, String attrVal)
    {
        Element e = createXslElement(name);
        e.setAttribute(attrName, attrVal);
        // The attribute is set without a namespace; every helper below builds on this.
        return e;
    }

    /** A named template. */
    public Element createTemplate(String name)
    {
        return createXslElement("template", "name", name);
    }

    public Element createParam(String name)
    {
        return createXslElement("param", "name", name);
    }

    public Element createIf(String test)
    {
        return createXslElement("if", "test", test);
    }

    public Element createChoose()
    {
        return createXslElement("choose");
    }

    public Element createWhen(String test)
    {
        return createXslElement("when", "test", test);
    }

    public Element createOtherwise()
    {
        return createXslElement("otherwise");
    }

    public Element createValueOf(String select)
    {
        return createXslElement("value-of", "select", select);
    }

    public Element createVariable(String name)
    {
        return createXslElement("variable", "name", name);
    }

    public Element createVariable(String name, String select)
    {
        Element e = createVariable(name);
        e.setAttribute("select", select);
        return e;
    }

    public Element createWithParam(String name, String select)
    {
        Element e = createXslElement("with-param", "name", name);
        e.setAttribute("select", select);
        return e;
    }

    public Element createForEach(String select)
    {
        return createXslElement("for-each", "select", select);
    }

    public Element createCallTemplate(String name)
    {
        return createXslElement("call-template", "name", name);
    }

    public Element createAttribute(String name)
    {
        return createXslElement("attribute", "name", name);
    }

    /** An attribute whose value is the given expression's value. */
    public Element createAttribute(String name, String select)
    {
        Element e = createAttribute(name);
        // The value comes from a child xsl:value-of, so the expression is evaluated at transform
        // time: ("width", "$w") gives an xsl:attribute named width that holds the value of $w.
        e.appendChild(createValueOf(select));
        return e;
    }

    /** Declares the namespaces the generated stylesheets use on the stylesheet element. */
    public void setStylesheetNamespaces(Element stylesheet)
    {
        // The declarations are added as ordinary attributes named "xmlns:...", one for each prefix
        // the generated stylesheets use.
        stylesheet.setAttribute("xmlns:xsl", XSL_NS);
        stylesheet.setAttribute("xmlns:fo", "http://www.w3.org/1999/XSL/Format");
        stylesheet.setAttribute("xmlns:xdofo", Fo.NS_FO_EXT);
        stylesheet.setAttribute("xmlns:xdoxslt", XslDataCubePresenter.XDOXSLT_NAMESPACE);
    }

    /** The global parameters of a generated stylesheet: locale, time zone, calendar, output. */
    public void createGlobalParameters(Element stylesheet)
    {
        // The second entry of each pair is an XPath expression, so string defaults are quoted
        // literals. "_XDOXSLTCTX" defaults to the value of $_XDOCTX rather than to a literal. The
        // parameters are appended in array order.
        String[][] params = { { "_XDOCALENDAR", "'GREGORIAN'" }, { "_XDOLOCALE", "'en-US'" },
                              { "_XDOTIMEZONE", "'GMT'" }, { "_XDOOUTPUTFORMAT", "'application/pdf'" },
                              { "_XDOCTX", "'#'" }, { "_XDOXSLTCTX", "$_XDOCTX" } };
        for (String[] p : params)
        {
            Element e = createParam(p[0]);
            e.setAttribute("select", p[1]);
            stylesheet.appendChild(e);
        }
    }

    /**
     * The template "cumulativeSum": the sum of the numbers in $valueList from position $cursor
     * on (a table's width from its column widths).
     */
    public Element makeCumulativeSumTemplate()
    {
        Element t = createTemplate("cumulativeSum");
        t.appendChild(createParam("valueList"));
        t.appendChild(createParam("cursor"));
        // This sums the items whose position is at least the cursor: with valueList (10, 20, 30)
        // and cursor 2 the output is 50, and with cursor 1 it is 60.
        t.appendChild(createValueOf("sum($valueList[position() >= $cursor])"));
        return t;
    }
}
