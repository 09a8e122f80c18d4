package oracle.xdo.template.fo.elements.xdofo;

import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.elements.FOObject;

/**
 * xdofo:attribute name="...": one attribute of the enclosing attribute set, given as the
 * element's text.
 */
public class XDOFOAttribute extends FOObject
{
  public void setAttribute(String value)
  {
    FOObject set = (FOObject)getParent(XDOFOAttributeSet.class);
    String name = mProperties.getProperty(AttrKey.FO_NAME);
    // Does nothing outside an attribute set, without a name, or without text; the value is
    // trimmed.
    if(set != null && name != null && value != null)
      mATree.putAttribute(((XDOFOAttributeSet)set).mName, AttrKey.getAttrKey(name), value.trim());
  }
}
