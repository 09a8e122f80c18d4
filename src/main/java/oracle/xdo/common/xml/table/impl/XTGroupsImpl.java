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
    // fparser to avoid any possible multithreading problem
    FPParser mFParser = FPParserFactory.createFormulaParser();
    // This local parser shadows the field, yet the formulas were parsed by the field's parser;
    // variable values set on this one reach them only through the shared variable setting.
    mFParser.setShareVariablesAmongFormula(true);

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
    return null;
  }

  public int getCount(String[] groups) {
    return mGFields.length;
  }

  public String[] getGroups(String[] parentGroups) {
    return null;
  }

  public int getNoOfGroupings() {
    return 0;
  }

  public int[] getRowIndexes(String[] groups) {
    return null;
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
