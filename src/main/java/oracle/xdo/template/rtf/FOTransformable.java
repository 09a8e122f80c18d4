package oracle.xdo.template.rtf;

import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Node;

/**
 * RTF2PDF 
 *
 * <p>This interface class is for objects that need to transform current
 * context to FO.</p>
 */
public interface FOTransformable
{
  /**
   * Returns the node where the following FO output should continue.
   */
  public Node getTransformedFO( XMLDocument model, Node root, Node fo );
}
