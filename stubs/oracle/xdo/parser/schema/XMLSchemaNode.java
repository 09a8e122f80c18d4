/*
 * Stand-in for the maker's XML Schema object model: the declarations of one target namespace
 * (see XSDNode).
 */
package oracle.xdo.parser.schema;

import java.util.Vector;

public class XMLSchemaNode
{
  protected Vector mElements = new Vector();

  /** The global element declarations in document order. */
  public XSDElement[] getElementSet()
  {
    XSDElement[] a = new XSDElement[mElements.size()];
    mElements.copyInto(a);
    return a;
  }

  public XSDElement getElement(String name)
  {
    for (int i = 0; i < mElements.size(); i++)
      if (((XSDElement)mElements.elementAt(i)).getName().equals(name))
        return (XSDElement)mElements.elementAt(i);
    return null;
  }
}
