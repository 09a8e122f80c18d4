/*
 * Builds a crosstab view from a crosstab template. The constructor first works out, for each row
 * level, the repeatable fields: the row fields up to that level plus the column fields, with no
 * duplicates. It also records where each column field sits in that list. populateView filters the
 * component data, then createSummaryView recursively builds a tree of composite summary views, one
 * level per row field. Each node aggregates where the leaf level or the total and subtotal
 * settings require, and gets a column-section simple summary view when one is created. The row and
 * column spans are then measured, and the row tree and column view are sorted.
 */
package oracle.xdo.template.online.dms.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.xdo.template.online.dms.api.IViewContext;
import oracle.xdo.template.online.dms.api.internal.CrosstabTemplate;
import oracle.xdo.template.online.dms.api.internal.IComponentData;
import oracle.xdo.template.online.dms.api.internal.ICrosstabView;
import oracle.xdo.template.online.dms.api.internal.IDataSummaryView;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.IDataView;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.common.internal.BindingInfo;
import oracle.xdo.template.online.dms.formula.DataField;
import oracle.xdo.template.online.dms.formula.ExpressionField;
import oracle.xdo.template.online.dms.formula.FormulaException;

public class CrosstabView extends DataSetView implements ICrosstabView
{
  private Map<String,IData.SortInfo> mSortInfoMap = null;
  private int            mNumRowFields          = 0;
  private int            mNumColumnFields       = 0;
  private int            mNumMeasureFields      = 0;
  int            mRowCount              = 0;
  int            mColCount              = 0;
  CrosstabTemplate  mCrosstabTemplate =  null;
  boolean   bHasTotalRow = false;
  boolean   bHasSubtotalRow = false;
  
  private List<String> mColumnSectionFieldIDs = null; // IDs of Column and Measure fields  
  Map<Integer, List<String>> mRepeatableFieldMap = new TreeMap<Integer, List<String>>(); // row level -> List of repeatable fields at this level
  /**
   * Keyed by row level from 1 up; for every column field in order, the list gives that field's
   * position in the level's repeatable field list.
   */
  private Map<Integer,List<Integer>> mCol2RepFldIndicesMap = new TreeMap<Integer,List<Integer>>();
  
  protected CrosstabView(IComponentData componentData)
  {
    super((ComponentData)componentData);
    mCrosstabTemplate = (CrosstabTemplate)mTemplate;
    // Any display setting other than "none" enables a row; the total flag is used for level 0 and
    // the subtotal flag for levels above 0 in createSummaryView.
    bHasTotalRow = !mCrosstabTemplate.totalRowDisplay().equals("none");
    bHasSubtotalRow = !mCrosstabTemplate.subtotalRowDisplay().equals("none");  
    
    mNumRowFields = mCrosstabTemplate.getRowFieldCount();
    mNumColumnFields = mCrosstabTemplate.getColumnFieldCount();
    mNumMeasureFields = mCrosstabTemplate.getMeasureFieldCount();
    List<String> colFields = mCrosstabTemplate.getColumnFieldIDs();
    List<String> repeatableFields = mCrosstabTemplate.getRowFieldIDs();
    
    // deal with repeatable fields at L0
    if (mNumColumnFields > 0)
    {
      // Level 0 has no row fields, so its repeatable fields are only the column fields.
      mRepeatableFieldMap.put(0, getColumnFieldIDs());
    }    
    
    // deal with repeatable fields at L1+
    for (int i = 1; i <= mNumRowFields; i++)
    {
      // row fields have a sequence, and they appear at separate levels of crosstab
      List<String> rflds = new ArrayList<String>();
      List<Integer> indices = new ArrayList<Integer>();      
      // Level i repeats the first i row fields in template order.
      for ( int r = 0; r < i; r++ )
      {
        rflds.add(repeatableFields.get(r));
      }
      
      if (mNumColumnFields > 0)
      {
        // find the intersection of column fields with the row fields of this level
        for (int j = 0; j < colFields.size(); j++)
        {
          // Default position is where the column field will be appended, after the i row fields
          // and the column fields appended before it.
          indices.add(rflds.size());
          
          String cfld = colFields.get(j);
          // A column field that is also one of this level's row fields is not added twice; its
          // index points at the existing row field instead.
          int idx = rflds.indexOf(cfld);
          if ( idx < 0 )
            rflds.add(cfld);
          else
            indices.set(j, idx);
        }    
        
        // With row fields [A,B] and column fields [B,C], level 1 gets [A,B,C] with indices [1,2],
        // and level 2 gets [A,B,C] with indices [1,2], since B maps back to row slot 1. Without
        // column fields no entry is made for i ≥ 1, and lookups for those levels return null.
        mRepeatableFieldMap.put(i, rflds);
        mCol2RepFldIndicesMap.put(i, indices);
      }      
    }
    
    if (mNumColumnFields > 0)
    {
      // Copied so that appending the measures does not change the list held by the template.
      mColumnSectionFieldIDs = new ArrayList<String>(getColumnFieldIDs());
    }
    else
    {
      mColumnSectionFieldIDs = new ArrayList<String>();
    }
    // The column section is the column fields followed by the measure fields.
    List<String> mfIds = getMeasureFieldIDs();
    if (mfIds != null)
    {
      mColumnSectionFieldIDs.addAll(mfIds);
    }
    else
    {
      sLog.warning("Crosstab has no measure fields!");
    }
  }

  @Override
  public void populateView(IViewContext vctx) throws XDODmsException
  {
    // Row indices come from the current view accessor when one is set, otherwise from the view
    // context.
    List<Integer> indices = (mCurrentViewAccessor!=null?mComponentData.filterData(mCurrentViewAccessor):mComponentData.filterData(vctx));
    List<String> fieldSequence = (mNumRowFields>0)? new ArrayList<String>(getRowFieldIDs()) : new ArrayList<String>();
    // Taken before the measures are appended, so the recursion depth equals the number of row
    // fields.
    int numGroups = fieldSequence.size();
    if (mNumMeasureFields > 0)
    {
      fieldSequence.addAll(getMeasureFieldIDs());
    }
    mDataSummaryView = createSummaryView("root", fieldSequence, 0, numGroups, indices);
    mRowCount = ((CompositeSummaryView)mDataSummaryView).computeRowViewSpan();
    // The root may have no column-section subview, in which case mColCount keeps its previous
    // value.
    SimpleSummaryView dsv = (SimpleSummaryView)mDataSummaryView.getSubview();
    if (dsv != null)
      mColCount = dsv.computeColumnViewSpan();
    
    // Sorting is done only here, after the whole tree exists; the row tree is sorted first, then
    // the column-section view.
    DataSummaryView.sortSummaryView(mDataSummaryView, false);
    
    DataSummaryView columnView = (DataSummaryView)mDataSummaryView.getSubview();
    if (columnView != null)
      DataSummaryView.sortSummaryView(columnView, false); // sort column view fields
  }
  
  @Override
  public int getColumnViewHeaderSpan() 
  {
    // One extra header row is added when the template shows a total column; a column view span of
    // 3 gives 4.
    int nragg = (mCrosstabTemplate.hasTotalColumn() ? 1 : 0);
    DataSummaryView columnView = (DataSummaryView)mDataSummaryView.getSubview();
    int nr =  (columnView != null)? columnView.getViewSpan() : 0;
    
    return nr + nragg;
  }
  
  Map<String, IData.SortInfo> geSortInfoMap()
  {
    return mSortInfoMap;
  }
  
  @Override
  public Map<Integer,List<Integer>> getIntersectionIndices()
  {
    return mCol2RepFldIndicesMap;
  }
  
  @Override
  public Map<Integer,List<String>> getRepeatableFieldMap()
  {
    return mRepeatableFieldMap;
  }
  
  public List<String> getFieldIDs() 
  {
    return mCrosstabTemplate.getFieldIDs();
  }

  @Override
  public int getColumnFieldCount()   
  {
    return mNumColumnFields;
  }
  
  public int getMeasureFieldCount()
  {
    return mNumMeasureFields;
  }
  
  //Crosstab API
  public List<String> getRowFieldIDs()
  {
    return mCrosstabTemplate.getRowFieldIDs();
  }
  
  public List<String> getColumnFieldIDs() 
  {
    return mCrosstabTemplate.getColumnFieldIDs();
  }
  
  public List<String> getColumnSectionFieldIDs()
  {
    return mColumnSectionFieldIDs;
  }

  /**
   * This is the list for the deepest row level; with no row fields it is the level 0 list of
   * column fields, or null when there are none.
   */
  public List<String> getRepeatableFieldIDs()
  {
    return mRepeatableFieldMap.get(mNumRowFields);
  }
  
  @Override
  public List<String> getRepeatableFieldIDsAtLevel(int rowLevel)
  {
    return mRepeatableFieldMap.get(rowLevel);
  }  
  
  public List<String> getMeasureFieldIDs() 
  {
    return mCrosstabTemplate.getMeasureFieldIDs();
  }
 
  /**
   * Measure cells start right after the row-field cells, whatever the level.
   */
  @Override
  int getMeasureCellStart(int level)
  {
    return mNumRowFields;
  }
  
  @Override
  int getSubviewDepth() 
  {
    return 0;
  }
  
  @Override
  List<String>   getSubviewFieldSequence() 
  {
    return null;
  }
  
  /**
   * Recursively builds the composite view for one row level: indices are the data rows in this
   * group, level is the current row level (0 = root) and depth is the number of grouping levels;
   * children are made for each distinct value of the level's field until depth is reached.
   */
  CompositeSummaryView  createSummaryView(Object viewID, List<String> fieldsSequence, int level, int depth, List<Integer> indices) throws XDODmsException
  {
    String lvlField = null;
    if ( mNumRowFields > 0 )
    {
      // A level past the end of the sequence has no grouping field.
      lvlField = (level < fieldsSequence.size())?fieldsSequence.get(level):null;
    }
    CompositeSummaryView summaryView = new CompositeSummaryView(this, viewID, lvlField, indices, level);
    List<BindingInfo> bnds = mCrosstabTemplate.getRowFieldBindingInfoList();
    // Only levels that correspond to a row field get that field's binding.
    if (bnds != null && level < mNumRowFields)
    {
      BindingInfo bndInfo =  bnds.get(level);
      summaryView.setBindingInfo(bndInfo);
    }
    
    // Aggregation runs at the leaf level (all row fields fixed), at the root when a total row is
    // shown, and at inner levels when subtotals are shown. With two row fields and neither
    // setting, only level 2 views aggregate.
    if (level == mNumRowFields || (level == 0 && bHasTotalRow) || (level > 0 && bHasSubtotalRow))
      summaryView.runAggregation(indices, fieldsSequence);
    
    if (level < depth && mNumRowFields > 0)
    {
      String fldID = summaryView.getFieldID();
      DataField df = null;
      Map<Object, List<Integer>>subViewIndicesMap = null;
      
      // Either path splits this group's rows by the distinct values of the level's field, giving a
      // map from value to sub-row indices; the legacy path uses a data field view, the other a
      // formula expression field.
      if ( !mComponentData.mBusinessContext.useNewFormula() )
      {
        df = getDataFieldView(fldID);
        subViewIndicesMap = ((DataFieldView)df).getLOVsSubIndicesMap(indices);
      }
      else
      {
        df = mComponentData.getTemplateDataField(fldID);
        if (df == null)
        {
          String errMsg = "Dataset doesn't contain this path: " + fldID;
          sLog.severe(errMsg);
          // A field missing from the dataset stops population of the whole view.
          throw new XDODmsException(errMsg);
        }
  
        try
        {
          subViewIndicesMap = ((ExpressionField)df).getLOVsSubIndicesMap(indices);
        }
        catch (FormulaException e)
        {
          String errMsg = "Failed to get sub group indices for " + fldID;
          sLog.severe(errMsg);
          throw new XDODmsException(errMsg);
        }
      }
      
      int viewSpan = subViewIndicesMap.size();
      // One child per distinct value of the grouping field.
      summaryView.setChildrenCount(viewSpan);
      // Don't sort here, sorting is done after the view is first populated

      for ( Map.Entry<Object, List<Integer>> ent : subViewIndicesMap.entrySet() )
      {
        Object subView = ent.getKey();
        List<Integer> subIndices = ent.getValue();       
        CompositeSummaryView ts = createSummaryView(subView, fieldsSequence,  
                                                            level + 1, depth, subIndices);
        summaryView.addChild(ts);
      }
    }

    if (level <= depth)
    {
      List<String> subviewSequence = null;
      
      // The column-section sequence is this level's repeatable fields followed by the measures. At
      // level 0 that means the column fields, and at deeper levels the row fields so far plus the
      // column fields.
      List<String> repFlds = getRepeatableFieldIDsAtLevel(level);
      subviewSequence = (repFlds != null)? new ArrayList<String>(repFlds): new ArrayList<String>();
      
      int subviewDepth = summaryView.getSubviewDepth();
      List<String> measureFields = getMeasureFieldIDs();
      if (measureFields != null && measureFields.size() > 0)
      {
        subviewSequence.addAll(measureFields);
      }      
      SimpleSummaryView subView = createSimpleSummaryView(viewID, subviewSequence, level, subviewDepth, indices, level > 0);
      if (subView != null)
      {
        summaryView.addSimpleSummaryView(subView);
      }
    }
    return summaryView;
  }

  @Override
  void setBindingInfo(DataSummaryView summaryView, int level)
  {
    int index = 0;
    
    // Levels within the column-field range map to column binding index level minus row count; with
    // 2 row fields, level 3 uses index 1. Every other level uses index 0.
    if (level < (mNumRowFields+mNumColumnFields) && level >= mNumRowFields)
      index = level - mNumRowFields;
    BindingInfo bndInfo = (mCrosstabTemplate.getColumnFieldBindingInfoList()).get(index);
    summaryView.setBindingInfo(bndInfo);
  }
  /**
   * A leaf level has span 1. Otherwise the span is the sum of the children's spans plus one for
   * each child that has an aggregator; two leaf children, one of them aggregating, give 1 + 1 + 1
   * = 3.
   */
  void postProcessForSummaryiewCreation(DataSummaryView summaryView, int level, int maxLevel)
  {
    if (level == maxLevel)
    {
      summaryView.setViewSpan(1);
    }
    else
    {
      List<IDataSummaryView> children = summaryView.getChildren();
      int span = 0;
      for ( IDataSummaryView sv : children )
      {
        span += ((DataSummaryView)sv).getViewSpan() + (((DataSummaryView)sv).hasAggregator()?1:0);
      }
      summaryView.setViewSpan(span);
    }
  }
  
  public int getRowSummaryDepth() 
  {
    return mNumRowFields;
  }
  
  @Override
  public int getRowFieldCount()
  {
    return mNumRowFields;
  }
  
  @Override
  public IDataView.TYPE getViewType()
  {
    return IDataView.TYPE.CROSSTAB;
  }
  
  @Override
  public IDataSummaryView getColumnSectionSummaryView()
  {
    IDataSummaryView subView = mDataSummaryView.getSubview();
    return subView; 
  }  
  
}
