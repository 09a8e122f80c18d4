/*
 * Stand-in for the maker's XML Schema object model (oracle.xdo.parser.schema), which the t2xml
 * code reaches by reflection. This package reads a schema document with the JDK's DOM parser
 * into a small model: global elements, complex types with their sequence/choice/all groups and
 * attributes, simple types and annotations. Only the members that t2xml calls are here.
 */
package oracle.xdo.parser.schema;

/** A named part of a schema with its occurrence bounds (maxOccurs "unbounded" is -1). */
public class XSDNode
{
  protected String mName;
  protected XSDAnnotation mAnnotation;
  protected int mMinOccurs = 1;
  protected int mMaxOccurs = 1;

  public String getName()
  {
    return mName;
  }

  public XSDAnnotation getAnnotation()
  {
    return mAnnotation;
  }

  public int getMinOccurs()
  {
    return mMinOccurs;
  }

  public int getMaxOccurs()
  {
    return mMaxOccurs;
  }
}
