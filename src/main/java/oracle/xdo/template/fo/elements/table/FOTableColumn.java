package oracle.xdo.template.fo.elements.table;

import oracle.xdo.template.fo.elements.FOObject;

/**
 * fo:table-column: the width (and number and repetition) of a column; FOTable keeps its
 * properties in the table's column server.
 */
public class FOTableColumn extends FOObject
{
}
