package oracle.xdo.template.fo.elements.list;

import oracle.xdo.template.fo.datatype.SimpleProperties;
import oracle.xdo.template.fo.elements.FOBlock;
import oracle.xdo.template.fo.elements.FOObject;

/**
 * fo:list-block: its list items are stacked like blocks.
 */
public class FOListBlock extends FOBlock
{
  public void init(FOObject parent, SimpleProperties prop)
  {
    super.init(parent, prop);
    // No text of its own is kept; its content is list items.
    mCanHaveText = false;
  }
}
