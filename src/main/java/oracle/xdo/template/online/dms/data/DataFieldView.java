/*
 * Reads one field's values from the rows of a data view, or supplies a constant literal in place
 * of a column. Construction takes the field's element name from its ID and its data type from the
 * business context's field-type map, except in the literal form, which leaves both null; the view,
 * field index, owner and sort direction come from the FieldView base. Each per-row read branches
 * on that type to the view's string, double, long or int getter. The same type choice drives row
 * comparison, distinct value lists and the grouping of row indices by value, with blank cells
 * folded into one shared value per type.
 */
package oracle.xdo.template.online.dms.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Logger;

import oracle.xdo.template.online.dms.api.internal.FieldTemplate;
import oracle.xdo.template.online.dms.api.internal.IComponentData;
import oracle.xdo.template.online.dms.api.internal.IDataSet;
import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.DMSLoggerManager;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.common.internal.DataTuple;
import oracle.xdo.template.online.dms.common.internal.IDataFieldView;
import oracle.xdo.template.online.dms.common.internal.IValueExpression;
import oracle.xdo.template.online.dms.dataset.View;
import oracle.xdo.template.online.dms.util.DMSXmlUtil;

/**
 * This class returns data field by the given data view. (Both view XML and data
 * XML will be used to retrieve proper data) It is a tool to retrieve data for
 * the corresponding component.
 */

public class DataFieldView extends FieldView implements IDataFieldView
{
  /**
   * Shared by every instance; logs a warning for a cell whose emptiness check throws, and a severe
   * message for an unsupported type or a failed grouping scan.
   */
  protected static Logger sLog =
    DMSLoggerManager.getLogger("oracle.xdo.template.online.dms.data");

  /**
   * Derived from the field ID through DMSXmlUtil.element; stays null for a literal view.
   */
  private String mFieldName = null;

  /**
   * Looked up by field ID in the business context's field-type map, so it is null for a literal
   * view or for a field missing from that map; getValue then returns "" for every row.
   */
  private IData.TYPE mType = null;

  /**
   * When set, getValue and the numeric getters return this constant instead of reading the view.
   */
  private IValueExpression mLiteral = null;

  /**
   * The literal form does no name or type lookup, so getType, getDataType and getFieldName return
   * null for it.
   */
  protected DataFieldView(IComponentData componentData,
                          IValueExpression literalExpr,
                          FieldTemplate template)
  {
    super(componentData, template.getFieldID());
    mLiteral = literalExpr;
  }

  protected DataFieldView(IComponentData componentData, FieldTemplate template)
  {
    super(componentData, template.getFieldID());
    mFieldName = DMSXmlUtil.element(mFieldID);
    mType = mBusinessContext.getFieldTypes().get(mFieldID);
  }

  protected DataFieldView(IComponentData componentData, String fieldID)
  {
    super(componentData, fieldID);
    mFieldName = DMSXmlUtil.element(mFieldID);
    mType = mBusinessContext.getFieldTypes().get(mFieldID);
  }

  /**
   * Binds straight to a View with an explicit business context, rather than going through
   * component data.
   */
  public DataFieldView(View view, String fieldID, BusinessContext bc)
  {
    super(view, fieldID, bc);
    mFieldName = DMSXmlUtil.element(mFieldID);
    mType = mBusinessContext.getFieldTypes().get(mFieldID);
  }

  public boolean isLiteral()
  {
    return mLiteral != null;
  }

  public String getLiteral()
  {
    // Without a literal this returns "" rather than null.
    return (mLiteral != null) ? mLiteral.getValue().toString() : "";
  }

  public IData.TYPE getType()
  {
    return mType;
  }

  public IDataSet getDataSet()
  {
    return mOwner;
  }

  public String getString(int rowIndex)
  {
    return mView.getString(rowIndex, mFieldIndex);
  }

  public String getFieldName()
  {
    return mFieldName;
  }

  /**
   * A literal wins. Otherwise a missing view, a blank or unreadable cell, or a null or unlisted
   * type yields "". Other cells come back as a String for DATE and STRING, or as a boxed Double,
   * Long or Integer for the numeric types.
   */
  public Object getValue(int rowIndex)
  {
    if (mLiteral != null)
    {
      return mLiteral.getValue();
    }

    if (mView != null)
    {
      // Starts as true, so a cell whose emptiness check throws is logged and then treated as
      // blank, not read.
      boolean bIsBlank = true;
      try
      {
        bIsBlank = mView.isEmptyOrNull(rowIndex, mFieldIndex);
      }
      catch (Exception ex)
      {
        sLog.warning("Exception for column " +
                     getFieldID() + " at row " + rowIndex);
      }

      if (bIsBlank)
      {
        return "";
      }

      if (mType != null)
      {
        switch (mType)
        {
        case DATE:
          // DATE is handed out as the view's string form, not as a Date; getDate gives the Date.
          return mView.getString(rowIndex, mFieldIndex);
        case STRING:
          return mView.getString(rowIndex, mFieldIndex);
        case DOUBLE:
          return mView.getDoubleValue(rowIndex, mFieldIndex);
        case LONG:
          return mView.getLongValue(rowIndex, mFieldIndex);
        case INTEGER:
          return mView.getIntValue(rowIndex, mFieldIndex);
        }
      }
    }

    return "";
  }


  /**
   * The literal must hold a Double here, or the cast throws ClassCastException; getIntValue and
   * getLongValue likewise need an Integer and a Long.
   */
  public double getDoubleValue(int index)
  {
    if (mLiteral != null)
    {
      return ((Double)(mLiteral.getValue())).doubleValue();
    }

    return mView.getDoubleValue(index, mFieldIndex);
  }

  public int getIntValue(int index)
  {
    if (mLiteral != null)
    {
      return ((Integer)(mLiteral.getValue())).intValue();
    }

    return mView.getIntValue(index, mFieldIndex);
  }

  public long getLongValue(int index)
  {
    if (mLiteral != null)
    {
      return ((Long)(mLiteral.getValue())).longValue();
    }

    return mView.getLongValue(index, mFieldIndex);
  }

  /**
   * Ignores any literal and always reads the view.
   */
  public Date getDate(int index)
  {
    return mView.getDate(index, mFieldIndex);
  }

  /**
   * Only an Integer.MAX_VALUE result from compareRecordsWithNulls falls through to the typed
   * comparison. Any other result from it is used as is. Either way the sign is then multiplied by
   * mSortDirection.
   */
  public int compareRecords(int firstIndex, int secondIndex)
  {
    int ret = compareRecordsWithNulls(firstIndex, secondIndex);
    if (ret == Integer.MAX_VALUE)
    {
      switch (mType)
      {
      case DATE:
        // DATE cells are ordered as strings, character by character, not as parsed dates. A null
        // left string gives 1 and a null right string gives -1.
        String lhs0 = mView.getString(firstIndex, mFieldIndex);
        String rhs0 = mView.getString(secondIndex, mFieldIndex);
        if (lhs0 == null)
        {
          ret = 1;
          break;
        }

        if (rhs0 == null)
        {
          ret = -1;
          break;
        }

        // The sort direction is applied once, on return.
        ret = lhs0.compareTo(rhs0);
        break;
      case STRING:
        ret =
            mView.getString(firstIndex, mFieldIndex).compareTo(
                mView.getString(secondIndex, mFieldIndex));
        break;
      case DOUBLE:
        // Double.compare places NaN above every other value and -0.0 below 0.0.
        ret =
            Double.compare(mView.getDoubleValue(firstIndex, mFieldIndex),
                           mView.getDoubleValue(secondIndex, mFieldIndex));
        break;
      case LONG:
        ret =
            Long.compare(mView.getLongValue(firstIndex, mFieldIndex),
                         mView.getLongValue(secondIndex, mFieldIndex));
        break;
      case INTEGER:
        ret =
            mView.getIntValue(firstIndex, mFieldIndex) -
            mView.getIntValue(secondIndex, mFieldIndex);
        break;
      }
    }
    return ret * mSortDirection;
  }

  /**
   * Collects the distinct values of the field as DataTuples, in first-seen order. It reads the
   * given rows, or every row when indices is null or empty. DESCENDING sorts in reverse natural
   * order, and any other order except NONE sorts in natural order.
   */
  public List<DataTuple> getListOfValues(List<Integer> indices,
                                         IData.SORT_ORDER sortOrder)
  {
    // An empty list means every row here, whereas getOrderedViewIndicesMap returns an empty map
    // for one.
    boolean hasIndices = (indices != null && indices.size() > 0);
    int cnt = (hasIndices) ? indices.size() : size();
    // Values are deduplicated before wrapping, so equal values add only one tuple. In the STRING
    // and numeric cases all blank rows share the null entry and so produce a single tuple.
    HashSet<Number> nbrSet = new HashSet<Number>();
    HashSet<String> strSet = new HashSet<String>();
    List<DataTuple> lovs = new ArrayList();
    switch (mType)
    {
    case DATE:
      for (int i = 0; i < cnt; i++)
      {
        int index = (hasIndices) ? indices.get(i).intValue() : i;
        boolean b = mView.isEmptyOrNull(index, mFieldIndex);
        // DATE blanks become "", so they merge with any row whose string is already "".
        String v = (b) ? "" : mView.getString(index, mFieldIndex);
        if (strSet.add(v))
        {
          lovs.add((v == null) ? null : new DataTuple(v));
        }
      }
      break;
    case STRING:
      for (int i = 0; i < cnt; i++)
      {
        int index = (hasIndices) ? indices.get(i).intValue() : i;
        boolean b = mView.isEmptyOrNull(index, mFieldIndex);
        String v = (b) ? null : mView.getString(index, mFieldIndex);
        if (strSet.add(v))
        {
          // STRING blanks are tracked as null in the set but emitted as an empty-string tuple.
          lovs.add((v == null) ? new DataTuple("") : new DataTuple(v));
        }
      }
      break;
    case DOUBLE:
      for (int i = 0; i < cnt; i++)
      {
        int index = (hasIndices) ? indices.get(i).intValue() : i;
        boolean b = mView.isEmptyOrNull(index, mFieldIndex);
        Double v = (b) ? null : mView.getDoubleValue(index, mFieldIndex);
        if (nbrSet.add(v))
        {
          // The one tuple for blank cells holds the type's MIN_VALUE constant. For example,
          // INTEGER rows 3, blank, 3, 7 with null indices give tuples 3, Integer.MIN_VALUE and 7
          // in that order before any sort.
          lovs.add((v == null) ?
                   new DataTuple(Double.MIN_VALUE) : new DataTuple(v));
        }
      }
      break;
    case LONG:
      for (int i = 0; i < cnt; i++)
      {
        int index = (hasIndices) ? indices.get(i).intValue() : i;
        boolean b = mView.isEmptyOrNull(index, mFieldIndex);
        Long v = (b) ? null : mView.getLongValue(index, mFieldIndex);
        if (nbrSet.add(v))
        {
          lovs.add((v == null) ?
                   new DataTuple(Long.MIN_VALUE) : new DataTuple(v));
        }
      }
      break;

    case INTEGER:
      for (int i = 0; i < cnt; i++)
      {
        int index = (hasIndices) ? indices.get(i).intValue() : i;
        boolean b = mView.isEmptyOrNull(index, mFieldIndex);
        Integer v = (b) ? null : mView.getIntValue(index, mFieldIndex);
        if (nbrSet.add(v))
        {
          lovs.add((v == null) ?
                   new DataTuple(Integer.MIN_VALUE) : new DataTuple(v));
        }
      }
      break;
    default:
      // An unsupported type is logged, and the method returns an empty list.
      sLog.severe("No Data Type support for " + mType);
      break;

    }

    // A null or NONE order leaves the tuples in first-seen order.
    if (sortOrder != null && sortOrder != IData.SORT_ORDER.NONE)
    {
      if (sortOrder == IData.SORT_ORDER.DESCENDING)
      {
        Collections.sort(lovs, Collections.reverseOrder());
      }
      else
      {
        Collections.sort(lovs);
      }
    }
    return lovs;
  }

  /**
   * Reads every row through getValue, so blank cells contribute "" and a literal view yields at
   * most one string. The HashSet keeps no order.
   */
  public Set<String> getListOfValues()
  {
    HashSet<String> hset = new HashSet<String>();
    int cnt = size();

    for (int i = 0; i < cnt; i++)
    {
      Object obj = getValue(i);
      String str = obj.toString();
      hset.add(str);
    }

    return (Set<String>)hset;
  }

  /**
   * Null indices defers to the all-rows overload, but an empty list returns an empty set. Rows are
   * read with getString, not getValue, so blank cells come back in whatever form the view gives
   * them.
   */
  public Set<String> getListOfValues(List<Integer> indices)
  {
    if (indices == null)
    {
      return getListOfValues();
    }

    HashSet<String> hset = new HashSet<String>();
    if (indices != null && indices.size() > 0)
    {
      int cnt = indices.size();

      for (int i = 0; i < cnt; i++)
      {
        int index = indices.get(i);
        String str = getString(index);
        hset.add(str);
      }
    }

    return (Set<String>)hset;
  }

  public String getFieldID()
  {
    return mFieldID;
  }

  /**
   * Returns 0 when there is no view; otherwise the row count of mView.
   */
  public int size()
  {
    return (mView == null) ? 0 : mView.getRowCount();
  }

  /**
   * Groups row indices by field value in a TreeMap whose keys follow DataTuple's natural order,
   * reversed through DataTuple.ReverseComparator for DESCENDING; a null sortOrder counts as
   * ascending. Null indices means every row, while an empty list or a null view gives an empty
   * map. For example, INTEGER rows 5, blank, 5 give key 5 with rows 0 and 2, and key
   * Integer.MIN_VALUE with row 1.
   */
  public Map<DataTuple, List<Integer>>
  getOrderedViewIndicesMap(List<Integer> indices, IData.SORT_ORDER sortOrder)
                           throws XDODmsException
  {
    // The TreeMap matches keys by comparison, so two tuples that compare equal share one index
    // list.
    Map<DataTuple, List<Integer>> subIndicesMap =
      (sortOrder != IData.SORT_ORDER.DESCENDING) ? new TreeMap() :
      new TreeMap(new DataTuple.ReverseComparator());
    int cnt = (indices == null) ? size() : indices.size();

    if (mView != null)
    {
      try
      {
        switch (mType)
        {
        case DATE:
          for (int i = 0; i < cnt; i++)
          {
            int mappedIndex = (indices == null) ? i : indices.get(i);
            boolean b = mView.isEmptyOrNull(mappedIndex, mFieldIndex);
            String v = (b) ? "" : mView.getString(mappedIndex, mFieldIndex);
            DataTuple t = new DataTuple(v);
            List<Integer> subIndices = subIndicesMap.get(t);
            if (subIndices == null)
            {
              subIndices = new ArrayList();
              subIndicesMap.put(t, subIndices);
            }
            // Each list keeps rows in the order they were visited.
            subIndices.add(new Integer(mappedIndex));
          }
          break;
        case DOUBLE:
          for (int i = 0; i < cnt; i++)
          {
            int mappedIndex = (indices == null) ? i : indices.get(i);
            boolean b = mView.isEmptyOrNull(mappedIndex, mFieldIndex);
            Object v =
              (b) ? Double.MIN_VALUE :
              mView.getDoubleValue(mappedIndex, mFieldIndex);
            DataTuple t = new DataTuple(v);
            List<Integer> subIndices = subIndicesMap.get(t);
            if (subIndices == null)
            {
              subIndices = new ArrayList();
              subIndicesMap.put(t, subIndices);
            }
            subIndices.add(new Integer(mappedIndex));
          }
          break;
        case LONG:
          for (int i = 0; i < cnt; i++)
          {
            int mappedIndex = (indices == null) ? i : indices.get(i);
            boolean b = mView.isEmptyOrNull(mappedIndex, mFieldIndex);
            Object v =
              (b) ? Long.MIN_VALUE : mView.getLongValue(mappedIndex, mFieldIndex);
            DataTuple t = new DataTuple(v);
            List<Integer> subIndices = subIndicesMap.get(t);
            if (subIndices == null)
            {
              subIndices = new ArrayList();
              subIndicesMap.put(t, subIndices);
            }
            subIndices.add(new Integer(mappedIndex));
          }
          break;

        case INTEGER:
          for (int i = 0; i < cnt; i++)
          {
            int mappedIndex = (indices == null) ? i : indices.get(i);
            boolean b = mView.isEmptyOrNull(mappedIndex, mFieldIndex);
            Object v =
              (b) ? Integer.MIN_VALUE : mView.getIntValue(mappedIndex, mFieldIndex);
            DataTuple t = new DataTuple(v);
            List<Integer> subIndices = subIndicesMap.get(t);
            if (subIndices == null)
            {
              subIndices = new ArrayList();
              subIndicesMap.put(t, subIndices);
            }
            subIndices.add(new Integer(mappedIndex));
          }
          break;
        default:
          // STRING has no case of its own and is handled here, with blanks mapped to "" like DATE.
          for (int i = 0; i < cnt; i++)
          {
            int mappedIndex = (indices == null) ? i : indices.get(i);
            boolean b = mView.isEmptyOrNull(mappedIndex, mFieldIndex);
            Object v =
              (b) ? "" : getString(mappedIndex);

            DataTuple t = new DataTuple(v);
            List<Integer> subIndices = subIndicesMap.get(t);
            if (subIndices == null)
            {
              subIndices = new ArrayList();
              subIndicesMap.put(t, subIndices);
            }
            subIndices.add(new Integer(mappedIndex));
          }
          break;

        }
      }
      catch (Exception xe)
      {
        // Any failure during the scan is logged and rethrown as an XDODmsException that carries
        // only the type and field ID, not the original exception.
        String errLog =
          ("Failed in " + "TYPE: " + mType.toString() +
           ", FIELD: " + mFieldID);
        sLog.severe(errLog);
        throw new XDODmsException(errLog);
      }
    }

    return subIndicesMap;
  }

  /**
   * Same grouping as getOrderedViewIndicesMap, but keyed by the raw String, Double, Long or
   * Integer in a LinkedHashMap. Keys therefore keep first-seen order and match by equals and
   * hashCode. For example, DOUBLE rows 2.5, blank, 2.5 give key 2.5 with rows 0 and 2, then key
   * Double.MIN_VALUE with row 1.
   */
  public Map<Object, List<Integer>>
  getLOVsSubIndicesMap(List<Integer> indices) throws XDODmsException
  {
    LinkedHashMap<Object, List<Integer>> subIndicesMap = new LinkedHashMap();
    int cnt = (indices == null) ? size() : indices.size();

    if (mView != null)
    {
      try
      {
        switch (mType)
        {
        case DATE:
          for (int i = 0; i < cnt; i++)
          {
            int mappedIndex = (indices == null) ? i : indices.get(i);
            boolean b = mView.isEmptyOrNull(mappedIndex, mFieldIndex);
            String v = (b) ? "" : mView.getString(mappedIndex, mFieldIndex);
            List<Integer> subIndices = subIndicesMap.get(v);
            if (subIndices == null)
            {
              subIndices = new ArrayList();
              subIndicesMap.put(v, subIndices);
            }
            subIndices.add(new Integer(mappedIndex));
          }
          break;
        case DOUBLE:
          for (int i = 0; i < cnt; i++)
          {
            int mappedIndex = (indices == null) ? i : indices.get(i);
            boolean b = mView.isEmptyOrNull(mappedIndex, mFieldIndex);
            Object v =
              (b) ? Double.MIN_VALUE :
              mView.getDoubleValue(mappedIndex, mFieldIndex);
            List<Integer> subIndices = subIndicesMap.get(v);
            if (subIndices == null)
            {
              subIndices = new ArrayList();
              subIndicesMap.put(v, subIndices);
            }
            subIndices.add(new Integer(mappedIndex));
          }
          break;

        case LONG:
          for (int i = 0; i < cnt; i++)
          {
            int mappedIndex = (indices == null) ? i : indices.get(i);
            boolean b = mView.isEmptyOrNull(mappedIndex, mFieldIndex);
            Object v =
              (b) ? Long.MIN_VALUE : mView.getLongValue(mappedIndex, mFieldIndex);
            List<Integer> subIndices = subIndicesMap.get(v);
            if (subIndices == null)
            {
              subIndices = new ArrayList();
              subIndicesMap.put(v, subIndices);
            }
            subIndices.add(new Integer(mappedIndex));
          }
          break;

        case INTEGER:
          for (int i = 0; i < cnt; i++)
          {
            int mappedIndex = (indices == null) ? i : indices.get(i);
            boolean b = mView.isEmptyOrNull(mappedIndex, mFieldIndex);
            Object v =
              (b) ? Integer.MIN_VALUE : mView.getIntValue(mappedIndex, mFieldIndex);
            List<Integer> subIndices = subIndicesMap.get(v);
            if (subIndices == null)
            {
              subIndices = new ArrayList();
              subIndicesMap.put(v, subIndices);
            }
            subIndices.add(new Integer(mappedIndex));
          }
          break;

        default:
          for (int i = 0; i < cnt; i++)
          {
            int mappedIndex = (indices == null) ? i : indices.get(i);
            boolean b = mView.isEmptyOrNull(mappedIndex, mFieldIndex);
            Object v =
              (b) ? "" : getString(mappedIndex);

            List<Integer> subIndices = subIndicesMap.get(v);
            if (subIndices == null)
            {
              subIndices = new ArrayList();
              subIndicesMap.put(v, subIndices);
            }
            subIndices.add(new Integer(mappedIndex));
          }
          break;
        }
      }
      catch (Exception xe)
      {
        String errLog =
          ("Failed in " + "TYPE: " + mType.toString() +
           ", FIELD: " + mFieldID);
        sLog.severe(errLog);
        throw new XDODmsException(errLog);
      }
    }

    return subIndicesMap;
  }

  public boolean isExpression()
  {
    return false;
  }

  /**
   * Returns the same field as getType.
   */
  public IData.TYPE getDataType()
  {
    return mType;
  }

  /**
   * Delegates the row match to mBindingColumn, passing both char arrays through unchanged.
   */
  public boolean contains(int row, char[] findMC, char[] findLC)
  {
    return mBindingColumn.contains(row, findMC, findLC);
  }

  public boolean startsWith(int row, char[] findMC, char[] findLC)
  {
    return mBindingColumn.startsWith(row, findMC, findLC);
  }

  public boolean endsWith(int row, char[] findMC, char[] findLC)
  {
    return true;
  }

  /**
   * Shows HashSet deduplication: the two equal 2.3 values collapse to one and the two nulls to a
   * single null entry, so three elements print, and copying them into a list keeps three.
   */
  public static void main(String[] args)
  {
    HashSet<Number> nbrSet = new HashSet();
    Double d1 = new Double(2.3);
    Double d2 = new Double(2.3);
    Double d5 = new Double(2.4);
    Double d3 = null;
    Double d4 = null;
    nbrSet.add(d1);
    nbrSet.add(d2);
    nbrSet.add(d3);
    nbrSet.add(d4);
    nbrSet.add(d5);

    System.out.println(nbrSet);
    List<Object> li = new ArrayList();
    li.addAll(nbrSet);
    System.out.println(li);

  }

}
