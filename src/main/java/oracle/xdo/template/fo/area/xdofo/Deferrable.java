package oracle.xdo.template.fo.area.xdofo;

import java.util.Hashtable;

import oracle.xdo.common.lang.Bidi;
import oracle.xdo.generator.Generator;
import oracle.xdo.template.fo.area.AreaObject;
import oracle.xdo.template.fo.datatype.AreaRectangle;

/**
 * An area whose content is known only when its page is complete (page totals, retrieved
 * markers); the page updates it before output.
 */
public interface Deferrable
{
  AreaRectangle getAreaRectangle();

  /**
   * The name looked up in the page totals and carried-forward tables.
   */
  String getVariableName();

  /** Fills in the content from the page totals and carried-forward amounts. */
  void updateValues(Hashtable pageTotal, Hashtable carryForward, Generator gen, Bidi bidi);

  /**
   * The area holding this one, so the page can reach it when filling values in.
   */
  AreaObject getParent();
}
