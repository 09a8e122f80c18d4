package oracle.xdo.template.rtf;

import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Node;

/**
 * An object that draws itself as SVG: at the offset (x, y), scaled by (rx, ry), in a group whose
 * origin is (gx, gy). Returns the node later siblings are appended to.
 */
public interface SVGTransformable
{
  /**
   * Further siblings go under the returned node instead of under context.
   */
  Node getTransformedSVG(XMLDocument doc, Node context, float x, float y,
                         float rx, float ry, float gx, float gy);
}
