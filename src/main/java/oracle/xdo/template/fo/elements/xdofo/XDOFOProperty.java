/*
 * Turns an element into a document-level setting: setProperty hands the trimmed text to the area
 * tree, and end takes the element out of its parent's children.
 */
package oracle.xdo.template.fo.elements.xdofo;

import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.elements.FOObject;

/**
 * xdofo:property name="...": a document-level setting, given as the element's text.
 */
public class XDOFOProperty extends FOObject
{
  public void setProperty(String value)
  {
    String name = mProperties.getProperty(AttrKey.FO_NAME);
    // Nothing is set when either the name attribute or the text is missing.
    if(name != null && value != null)
      mATree.setDocProperty(name, value.trim());
  }

  public void end()
  {
    mParent.getChildren().removeElement(this);
  }
}
