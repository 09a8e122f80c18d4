package oracle.xdo.template.eft;

import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Node;

/**
 * A template object that turns itself into the XSL of an eText template.
 */
public interface EFTTransformable
{
  /**
   * Returns the element where the next records go. RTF2EFTParser passes null as pChild and false
   * as pClone, and keeps the result as the new parent.
   */
  public Node getTransformedEFT(XMLDocument pContext, Node pParent, Node pChild, boolean pClone);
}
