/*
 * Stand-in for the maker's XML Schema object model: a sequence or choice group (see XSDNode).
 */
package oracle.xdo.parser.schema;

import java.util.Vector;

public class XSDGroup extends XSDNode
{
  protected Vector mNodes = new Vector();

  /** The particles in order: XSDElement and nested XSDGroup objects. */
  public Vector getNodeVector()
  {
    return mNodes;
  }
}
