package oracle.xdo.template.fo.elements.list;

import oracle.xdo.template.fo.elements.FOBlock;

/**
 * fo:list-item-body
 */
public class FOListItemBody extends FOBlock
{
}
