package oracle.xdo.template.fo.area;

import oracle.xdo.generator.Generator;
import oracle.xdo.template.fo.datatype.FOProperties;

/**
 * The area of an fo:list-item, holding its label and body side by side.
 */
public class ListItem extends BlockArea
{
  /** Nesting depth of the list (1 for an outer list), for tagged output. */
  public int mListLevel;

  /**
   * listLevel is stored as given; nothing here checks it against the real nesting.
   */
  public ListItem(AreaTree aTree, AreaInfo aInfo, FOProperties prop, int listLevel)
  {
    super(aTree, aInfo, prop);
    mListLevel = listLevel;
  }

  protected Generator.LayoutArea getAreaType()
  {
    return Generator.LayoutArea.LIST_ITEM;
  }
}
