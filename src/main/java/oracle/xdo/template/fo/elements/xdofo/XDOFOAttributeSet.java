/*
 * Registers a named attribute set with the area tree at init, recording any
 * xdofo:use-attribute-sets it builds on. At end the element removes itself from its parent's
 * children, so it is not laid out.
 */
package oracle.xdo.template.fo.elements.xdofo;

import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.SimpleProperties;
import oracle.xdo.template.fo.elements.FOObject;

/**
 * xdofo:attribute-set name="...": a named set of attributes that elements take through
 * xdofo:use-attribute-sets.
 */
public class XDOFOAttributeSet extends FOObject
{
  String mName;

  public void init(FOObject parent, SimpleProperties prop)
  {
    super.init(parent, prop);
    mName = prop.getProperty(AttrKey.FO_NAME);
    // The set must exist under this name before child XDOFOAttribute elements put values into it.
    mATree.createAttributeSet(mName);
    String use = prop.getProperty(AttrKey.FO_XDOFO_USE_ATTRIBUTE_SETS);
    if(use != null)
      mATree.putAttribute(mName, AttrKey.FO_XDOFO_USE_ATTRIBUTE_SETS, use);
  }

  public void end()
  {
    mParent.getChildren().removeElement(this);
  }
}
