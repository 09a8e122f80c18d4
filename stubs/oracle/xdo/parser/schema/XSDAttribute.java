/*
 * Stand-in for the maker's XML Schema object model: an attribute declaration (see XSDNode).
 */
package oracle.xdo.parser.schema;

public class XSDAttribute extends XSDNode
{
  protected String mDefault;

  public String getDefaultVal()
  {
    return mDefault;
  }
}
