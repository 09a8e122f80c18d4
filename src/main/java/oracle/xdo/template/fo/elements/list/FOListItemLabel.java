package oracle.xdo.template.fo.elements.list;

import oracle.xdo.template.fo.elements.FOBlock;

/**
 * fo:list-item-label
 */
public class FOListItemLabel extends FOBlock
{
}
