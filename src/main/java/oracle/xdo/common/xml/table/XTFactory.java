package oracle.xdo.common.xml.table;

import java.io.File;
import java.util.Properties;

import oracle.xdo.XDOException;
import oracle.xdo.common.xml.table.impl.XTGroupByFieldImpl;
import oracle.xdo.common.xml.table.impl.XTSortItemImpl;
import oracle.xdo.common.xml.table.impl.XTTableImpl;

/**
 * Creates tables, sort fields and group by fields.
 */
public final class XTFactory
{
  /**
   * No instances are made; every member is static.
   */
  private XTFactory()
  {
  }

  /**
   * Loads the children of each element at parentXPath as one row.
   * @param props xdoxt-locale, xdoxt-timezone, xdoxt-trim-spaces, xdoxt-str-sort-opts
   * @param selectedElements the columns to load, or null for all
   */
  public static XTTable createTableFromXML(File file, String parentXPath, Properties props,
                                           String[] selectedElements) throws XDOException
  {
    return XTTableImpl.createTableFromXML(file, parentXPath, props, selectedElements);
  }

  /**
   * A sort key on a column name or formula, its values compared as type, in the given order.
   */
  public static XTSortField createSortField(String sortString, XTConstants.DTYPE type,
                                            XTConstants.SortOrder order)
  {
    return new XTSortItemImpl(sortString, type, order);
  }

  /**
   * @param sortString what the groups are sorted by; null sorts by the group by value
   */
  public static XTGroupByField createGroupByField(String groupByString, String sortString,
                                                  XTConstants.DTYPE type,
                                                  XTConstants.SortOrder order)
  {
    // A group by field is also a sort field, so it decides both the group values and the order of
    // the groups.
    return new XTGroupByFieldImpl(groupByString, sortString, type, order);
  }
}
