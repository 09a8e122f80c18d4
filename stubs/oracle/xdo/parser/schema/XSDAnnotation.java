/*
 * Stand-in for the maker's XML Schema object model: an annotation (see XSDNode). Its attributes
 * are those of the xsd:annotation element and of its xsd:appinfo children, other than namespace
 * declarations; its user information is the appinfo elements' child elements.
 */
package oracle.xdo.parser.schema;

import java.util.Vector;

public class XSDAnnotation
{
  protected Vector mAttributes = new Vector();
  protected Vector mUserInformation = new Vector();

  /** org.w3c.dom.Attr objects (getName, getValue). */
  public Vector getAttributes()
  {
    return mAttributes;
  }

  public Vector getUserInformation()
  {
    return mUserInformation;
  }
}
