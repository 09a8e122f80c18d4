package oracle.xdo.common.xml.table.impl;

import java.util.HashMap;

import oracle.xdo.XDOException;
import oracle.xdo.common.formula2.FPParsedFormula;
import oracle.xdo.common.formula2.FPParser;
import oracle.xdo.common.formula2.FPParserFactory;
import oracle.xdo.common.xml.table.XTConstants;
import oracle.xdo.common.xml.table.XTGroups;
import oracle.xdo.common.xml.table.XTTable;

/**
 * This class encapsulates the grouping data structure for a XTView.
 * The root is a GroupStore.  Each GroupStore could hold a HashMap to its 
 * first level sub groups, which in turn could contain their own HashMaps
 * in any number of levels.
 */
public final class XTGroupsImpl implements XTGroups
{
  XTObjectImpl          mTable;
  XTGroupByFieldImpl[]  mGFields;
  XTConstants.SubGrouping    mSubGroup;
  XTColumnManager       mColMan;
  FPParser              mFParser;
  
  GroupStore  mGroups = new GroupStore();

  /**
   * Construct grouping information for a view.
   * @param table      table or view by which the grouping is being built
   * @param groupByFields  list of the XTGroupByField objects
   * @param sg SubGrouping 
   */
  protected XTGroupsImpl(XTObjectImpl table, XTGroupByFieldImpl[] groupByFields, 
                         XTConstants.SubGrouping sg)
  {
    mTable      = table;
    mGFields    = groupByFields;
    mSubGroup   = sg;

    mFParser = FPParserFactory.createFormulaParser();
    // Shared variables let every group by formula read the same per row values set by
    // updateFormulaVariables.
    mFParser.setShareVariablesAmongFormula(true);

    // virtual column manager with the table col manager as the parent
    mColMan = new XTColumnManager(null, mTable.getColumnManager());
    
    for( int i=0; i<groupByFields.length; i++ )
    {
      // link the column info or formula of each group by field
      groupByFields[i].retrieveCInfoAndFormula(mColMan, mFParser, mTable);
    }

    createGrouping();
  }

  /**
   * Create the grouping here.
   * Use XTTable.getLength(), XTColumnInfo and XTTable.getValue(XTColumn, int)
   * to retrieve data for the information.
   */
  private void createGrouping() 
  {
    int tblLng = mTable.getLength();
    GroupStore grpStr;
    XTColumnInfo cInfo;
    FPParsedFormula f;
    // this array could be reused as a string is 
    // internally stored in the GroupStore and not referenced
    // in the XTGroup.
    String[] values = new String[mGFields.length];

    // We want to extract the table or view column or formula 
    // values for the group by fields.
    for( int row=0; row<tblLng; row++ )
    {
      // Variables must be set before any formula in this row is computed.
      mTable.updateFormulaVariables(mFParser, row);

      // all rows always go through the first grouping 
      grpStr = mGroups;

      for( int col=0; col<mGFields.length; col++ )
      {
        cInfo = mGFields[col].getGroupByCInfo(); 
        f = mGFields[col].getGroupByFormula();
        if( cInfo != null )
        { 
          // then we should just retrieve it
          // it should give only string value
          values[col] = mTable.getValueAsString(cInfo, row);
        }
        else if( f != null )
        { // then it's a formula
          // Computed values are interned strings via the STRING case of computeFormula.
          values[col] = (String)mTable.computeFormula(f, XTConstants.DTYPE.STRING);
        }

        // build the sub-grouping if necessary in this sub-group store
        grpStr = grpStr.addSubGroup( values[col] );
      }

      // this will store the row index in the base view or table
      grpStr.add(row);
    }
  }
    

  public Number calculateAggregation(String[] groups, String formulaOrColumn, XTConstants.Aggregation aggr, XTConstants.DTYPE type) throws XDOException {
    return XTViewImpl.aggregate(mTable, getRowIndexes(groups), formulaOrColumn, aggr, type);
  }

  public int getCount(String[] groups) {
    return getRowIndexes(groups).length;
  }

  /**
   * The groups below the path, ordered by their group by field: by the sort value of the
   * group's first row.
   */
  public String[] getGroups(String[] parentGroups) {
    GroupStore parent = findGroup(parentGroups);
    if( parent == null || parent.mSubGroups == null )
      return new String[0];

    final int level = parentGroups == null ? 0 : parentGroups.length;
    final XTGroupByFieldImpl field = mGFields[level];
    String[] result = parent.mSubGroups.keySet().toArray(new String[parent.mSubGroups.size()]);
    final HashMap<String, Comparable> keys = new HashMap<String, Comparable>(result.length * 2);
    for( String g : result )
    {
      int row = parent.mSubGroups.get(g).firstRow();
      XTColumnInfo cInfo = field.getSortColumnInfo();
      if( cInfo != null )
        keys.put(g, (Comparable)mTable.getValue(cInfo, row, field.getSortType()));
      else if( field.getSortFormula() != null )
      {
        mTable.updateFormulaVariables(mFParser, row);
        keys.put(g, mTable.computeFormula(field.getSortFormula(), field.getSortType()));
      }
    }
    java.util.Arrays.sort(result, new java.util.Comparator<String>() {
      public int compare(String a, String b) {
        return field.compare(keys.get(a), keys.get(b));
      }
    });
    return result;
  }

  public int getNoOfGroupings() {
    return mGFields.length;
  }

  /**
   * The rows of the group and all its sub groups, in table order; all rows for a null path.
   */
  public int[] getRowIndexes(String[] groups) {
    GroupStore g = findGroup(groups);
    if( g == null )
      return new int[0];
    java.util.ArrayList<GroupStore> stack = new java.util.ArrayList<GroupStore>();
    int[] rows = new int[16];
    int count = 0;
    stack.add(g);
    while( !stack.isEmpty() )
    {
      g = stack.remove(stack.size() - 1);
      if( g.mSubGroups != null )
        stack.addAll(g.mSubGroups.values());
      if( count + g.mEntryCount > rows.length )
        rows = java.util.Arrays.copyOf(rows, Math.max(rows.length * 2, count + g.mEntryCount));
      if( g.mEntryCount > 0 )
        System.arraycopy(g.mEntries, 0, rows, count, g.mEntryCount);
      count += g.mEntryCount;
    }
    rows = java.util.Arrays.copyOf(rows, count);
    java.util.Arrays.sort(rows);
    return rows;
  }

  private GroupStore findGroup(String[] groups) {
    GroupStore g = mGroups;
    for( int i=0; groups != null && i<groups.length && g != null; i++ )
      g = g.mSubGroups == null ? null : g.mSubGroups.get(groups[i]);
    return g;
  }

  public XTTable getTable() {
    return mTable;
  }

  public static void main (String args[])  {

  }

  
  static class GroupStore
  {
    HashMap<String, GroupStore> mSubGroups = null;
    int                     mEntries[] = null;
    int                     mEntryCount = 0;

    public void add(int row)
    {
      if( mEntries == null ){
        // Grows from 16 by doubling, so appends are amortized constant time.
        mEntries = new int[16];
      }
      else if( mEntryCount >= mEntries.length )
      {
        int[] newEntries = new int[mEntries.length * 2];

        System.arraycopy(mEntries, 0, newEntries, 0, mEntryCount);

        mEntries = newEntries;
      }

      mEntries[mEntryCount++] = row;
    }

    /** The first row of this group or its sub groups. */
    int firstRow()
    {
      int row = mEntryCount > 0 ? mEntries[0] : Integer.MAX_VALUE;
      if( mSubGroups != null )
        for( GroupStore g : mSubGroups.values() )
          row = Math.min(row, g.firstRow());
      return row;
    }
    
    public GroupStore addSubGroup( String subGrpStr )
    {
      GroupStore result = null;
      
      // The map is created lazily so leaf stores stay small; a null key is a valid group since
      // HashMap accepts null.
      if( mSubGroups == null )
      { 
        // initialize it with only 16 to save memory
        mSubGroups = new HashMap<String, GroupStore>(16);
        result = new GroupStore();
        mSubGroups.put(subGrpStr, result);
      }
      else
      {
        result = mSubGroups.get(subGrpStr);

        if( result == null )
        {
          // we need to create another one.
          result = new GroupStore();
          mSubGroups.put(subGrpStr, result);
        }
      }

      return result;
    }
  }
}
