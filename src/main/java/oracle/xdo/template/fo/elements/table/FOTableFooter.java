/*
 * Lays out exactly like a table body, except that newArea puts its rows into a TableFooter area.
 */
package oracle.xdo.template.fo.elements.table;

import oracle.xdo.template.fo.area.AreaInfo;
import oracle.xdo.template.fo.area.AreaObject;
import oracle.xdo.template.fo.area.AreaTree;
import oracle.xdo.template.fo.area.TableFooter;

/**
 * fo:table-footer
 */
public class FOTableFooter extends FOTableBody
{
  protected AreaObject newArea(AreaTree aTree, AreaInfo aInfo)
  {
    return new TableFooter(aTree, aInfo, mProperties);
  }
}
