/*
 * Stand-in for the maker's XML Schema object model: an element declaration (see XSDNode).
 */
package oracle.xdo.parser.schema;

public class XSDElement extends XSDNode
{
  protected String mDefault;
  protected XSDNode mType;

  public String getDefaultVal()
  {
    return mDefault;
  }

  /** An XSDComplexType or an XSDSimpleType. */
  public XSDNode getType()
  {
    return mType;
  }
}
