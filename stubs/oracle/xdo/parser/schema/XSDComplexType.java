/*
 * Stand-in for the maker's XML Schema object model: a complex type (see XSDNode).
 */
package oracle.xdo.parser.schema;

import java.util.Vector;

public class XSDComplexType extends XSDNode
{
  protected Vector mAttributes = new Vector();
  protected XSDGroup mGroup;

  public XSDAttribute[] getAttributeDeclarations()
  {
    XSDAttribute[] a = new XSDAttribute[mAttributes.size()];
    mAttributes.copyInto(a);
    return a;
  }

  /** The content model (sequence, choice or all), or null for empty content. */
  public XSDGroup getGroup()
  {
    return mGroup;
  }
}
