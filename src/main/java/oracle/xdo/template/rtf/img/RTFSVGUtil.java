package oracle.xdo.template.rtf.img;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.Hashtable;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.rtf.FOTemplate;
import oracle.xdo.template.rtf.RTFXMLParser;
import oracle.xdo.template.rtf.io.HexInputStream;
import oracle.xdo.template.rtf.img.wmf2svg.WMF2SVGConverter;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;

/**
 * Places SVG drawings in the template: SVG code given in a picture's description, and Windows
 * metafile pictures converted to SVG.
 */
public class RTFSVGUtil
{
  /** an fo:instream-foreign-object (or, in a drawing, an svg g) holding the SVG code */
  public static Element createSVGCall(XMLDocument doc, Element ctx, String svg, float w, float h, boolean isFO)
  {
    Element e;
    if (isFO)
    {
      e = FOTemplate.createFOElement(doc, "instream-foreign-object");
      e.setAttribute("content-type", "image/svg+xml");
      e.setAttribute("width", w + "pt");
      e.setAttribute("height", h + "pt");
    }
    else
    {
      e = FOTemplate.createSVGElement(doc, "g");
    }
    // The SVG code is parsed into the new element before the element is attached to the context.
    new RTFXMLParser(e).parse(svg);
    ctx.appendChild(e);
    return e;
  }

  /**
   * Converts the metafile (hex digits) to SVG at the size w x h points; in a drawing it is moved
   * to (x, y) and scaled by (sx, sy).
   */
  public static Element createWMFToSVGCall(XMLDocument doc, Element ctx, StringBuffer hex, float w, float h,
                                           boolean isFO, float x, float y, float sx, float sy, Hashtable props)
  {
    StringWriter out = new StringWriter();
    try
    {
      // Hex digits are ASCII, so ISO-8859-1 turns each char into exactly one byte.
      WMF2SVGConverter conv = new WMF2SVGConverter(
        new HexInputStream(new ByteArrayInputStream(hex.toString().getBytes("ISO-8859-1"))), out, w, h);
      // Only the drawing body is written. For FO the svg root is added below; in a drawing the
      // enclosing svg already exists.
      conv.setRenderHeader(false);
      if (!isFO)
      {
        // Position and scale apply only inside a drawing. In FO the viewBox fixes the size
        // instead.
        conv.setLocation(x, y);
        conv.setScale(sx, sy);
      }
      conv.process();
    }
    catch (Exception e)
    {
      // If the conversion fails, whatever SVG was written before the failure is still placed.
      Logger.log(e, 5);
    }
    String svg = out.toString();
    if (isFO)
    {
      // The viewBox equals the size in points, so one user unit is one point. For example, 72 x 36
      // gives width="72.0pt" and viewBox="0 0 72.0 36.0".
      svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"" + w + "pt\" height=\"" + h + "pt\" viewBox=\"0 0 "
            + w + " " + h + "\">" + svg + "</svg>";
    }
    return createSVGCall(doc, ctx, svg, w, h, isFO);
  }
}
