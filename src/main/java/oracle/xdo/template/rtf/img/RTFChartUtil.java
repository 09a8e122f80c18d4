package oracle.xdo.template.rtf.img;

import oracle.xdo.template.rtf.FOTemplate;
import oracle.xdo.template.rtf.RTFXMLParser;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;

/**
 * Places a chart or gauge (the definition in a picture's description) in the template: the
 * definition is kept in a variable and drawn at run time by xdoxslt:chart_svg (gauge_svg), as the
 * content type the stylesheet parameter _XDOCHARTTYPE names (SVG in a shape).
 */
public class RTFChartUtil
{
  public static final String CHART_VARIABLE = "_XDOCHART";

  /** charts are drawn at their size */
  public static float getActualChartingRatio(float w, float h)
  {
    // Always 1, whatever the width and height.
    return 1.0f;
  }

  /** an xsl:variable holding the XML code, added to the element */
  public static Element createVariable(XMLDocument doc, Element parent, String name, String select)
  {
    Element var = FOTemplate.createXSLElement(doc, "variable");
    var.setAttribute("name", name);
    // Without select the variable's value is its content, here the parsed definition.
    if (select != null)
    {
      var.setAttribute("select", select);
    }
    parent.appendChild(var);
    return var;
  }

  public static Element createChartCall(XMLDocument doc, Element ctx, String definition, int w, int h,
                                        boolean inShape, String type, String alt)
  {
    Element e;
    if (inShape)
    {
      // In a shape the chart is an SVG group with no size of its own. Otherwise it is an FO object
      // sized in points, whose content type is set at run time.
      e = FOTemplate.createSVGElement(doc, "g");
    }
    else
    {
      e = FOTemplate.createFOElement(doc, "instream-foreign-object");
      e.setAttribute("content-type", "{$_XDOCHARTTYPE}");
      e.setAttribute("width", w + "pt");
      e.setAttribute("height", h + "pt");
      // A null alt gives an empty attribute.
      e.setAttribute("xdofo:alt", alt == null ? "" : alt);
    }
    // The variable is placed in the element before the value-of, so it is in scope there.
    Element var = createVariable(doc, e, CHART_VARIABLE, null);
    new RTFXMLParser(var).parse(definition);
    Element value = FOTemplate.createXSLElement(doc, "value-of");
    // For example, type "chart", 300 by 200, outside a shape gives xdoxslt:chart_svg($_XDOCTX,
    // $_XDOCHART, 300, 200, 0, $_XDOCHARTTYPE, $_XDOOUTPUTFORMAT).
    value.setAttribute("select", "xdoxslt:" + type + "_svg($_XDOCTX, $" + CHART_VARIABLE + ", " + w + ", " + h + ", 0, "
                       + (inShape ? "'image/svg+xml'" : "$_XDOCHARTTYPE") + ", $_XDOOUTPUTFORMAT)");
    // The call returns markup, which is written unescaped so it becomes elements and not text.
    value.setAttribute("disable-output-escaping", "yes");
    e.appendChild(value);
    ctx.appendChild(e);
    return e;
  }
}
