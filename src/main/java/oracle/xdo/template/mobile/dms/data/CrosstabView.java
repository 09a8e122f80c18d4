/*
 * Builds the crosstab data view. The constructor works out, from the crosstab template, which
 * fields repeat at each row-grouping level and where each column field sits among them.
 * populateView then filters the component's row indices, binds analytic expression fields to them,
 * and calls createSummaryView to grow a tree of composite row-group views, each carrying a simple
 * column-section view. Once the tree is built, its row and column spans are counted and both the
 * row view and its column subview are sorted. Leaf aggregate values, header spans and
 * column-section lookups read from that tree, so populateView must run before them.
 */
package oracle.xdo.template.mobile.dms.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.xdo.template.mobile.dms.api.IViewContext;
import oracle.xdo.template.mobile.dms.api.internal.CrosstabTemplate;
import oracle.xdo.template.mobile.dms.api.internal.IComponentData;
import oracle.xdo.template.mobile.dms.api.internal.ICrosstabView;
import oracle.xdo.template.mobile.dms.api.internal.IDataSummaryView;
import oracle.xdo.template.mobile.dms.common.IData;
import oracle.xdo.template.mobile.dms.common.IDataView;
import oracle.xdo.template.mobile.dms.common.XDODmsException;
import oracle.xdo.template.mobile.dms.common.internal.BindingInfo;
import oracle.xdo.template.mobile.dms.formula.DataField;
import oracle.xdo.template.mobile.dms.formula.ExpressionField;
import oracle.xdo.template.mobile.dms.formula.ExpressionHandler;
import oracle.xdo.template.mobile.dms.formula.FormulaException;

/*
 * It supports multiple levels of column formation, and interleaved crosstab for
 * row/column fields.
 */
public class CrosstabView extends DataSetView implements ICrosstabView
{    
  private Map<String, IData.SortInfo> mSortInfoMap = null;
  /**
   * Field counts are read once from the template in the constructor, and every level test below
   * compares against them.
   */
  private int mNumRowFields = 0;
  private int mNumColumnFields = 0;
  private int mNumMeasureFields = 0;

  /**
   * Row and column spans of the built tree, set by populateView; they stay 0 until it runs, and
   * mColCount also stays 0 when the root has no column subview.
   */
  int mRowCount = 0;
  int mColCount = 0;
  CrosstabTemplate mCrosstabTemplate = null;
  
  /**
   * True unless the template's display setting is "none"; createSummaryView uses these flags to
   * decide whether the root level and the inner row levels run their own aggregation.
   */
  boolean bHasTotalRow = false;
  boolean bHasSubtotalRow = false;
  
  // Column group fields followed by the measure fields.
  private List<String> mColumnSectionFieldIDs = null;
  
  // level -> [repeatableFlds], level from 0 to the depth of the row groups
  // rmap = 
  //    [0]: cflds
  //    [1]: rflds1,column-flds
  //    [2]: rflds1, rflds2,column-flds
  Map<Integer, List<String>> mRepeatableFieldMap = new TreeMap<Integer, List<String>>();
  
  // level (>= 1) -> offset of each column field within the repeatable fields
  // of that level; level 0 has no entry.
  private Map<Integer,List<Integer>> mCol2RepFldIndicesMap = new TreeMap<Integer, List<Integer>>();

  /**
   * Cache filled on the first getLeafAggregateValues call and returned unchanged on later calls.
   */
  private List<List<Object>> mLeafAggregateValues = null;
 
  protected CrosstabView(IComponentData componentData)
  {
    super((ComponentData) componentData);
    
    mCrosstabTemplate = (CrosstabTemplate) mTemplate;
    bHasTotalRow = !mCrosstabTemplate.totalRowDisplay().equals("none");
    bHasSubtotalRow = !mCrosstabTemplate.subtotalRowDisplay().equals("none");
    
    mNumRowFields = mCrosstabTemplate.getRowFieldCount();
    mNumColumnFields = mCrosstabTemplate.getColumnFieldCount();
    mNumMeasureFields = mCrosstabTemplate.getMeasureFieldCount();

    List<String> colFields = mCrosstabTemplate.getColumnFieldIDs();
    List<String> repeatableFields = mCrosstabTemplate.getRowFieldIDs();

    // Level 0 lists only the column fields, and it is stored only when the crosstab has column
    // fields.
    if (mNumColumnFields > 0) {
      mRepeatableFieldMap.put(0, getColumnFieldIDs());
    }
    
    // start from 1
    for (int i=1; i <= mNumRowFields; i++) {
      // Level i starts with the first i row fields, then appends each column field not already
      // among them, so no field repeats; for example rows [A, B] and columns [B, C] at i = 2 give
      // [A, B, C] with indices [1, 2].
      List<String> rflds = new ArrayList<String>();
      List<Integer> indices = new ArrayList<Integer>();
      for (int r=0; r < i; r++) {
        rflds.add(repeatableFields.get(r));
      }
      
      if (mNumColumnFields > 0) {
        for (int j=0; j < colFields.size(); j++) {
          // Default offset is the position at which column field j will be appended; for example
          // i=2 with columns [C, D] gives [2, 3].
          indices.add(rflds.size());
          String cfld = colFields.get(j);
          int idx = rflds.indexOf(cfld);
          if (idx < 0) {
            rflds.add(cfld);
          }
          else {
            // A column field that is also one of the first i row fields points at that row field's
            // position instead of being appended a second time.
            indices.set(j, idx);
          }
        }
        
        // Levels 1 and up are stored only when there are column fields, so with no column fields
        // the map stays empty and lookups at any level return null.
        mRepeatableFieldMap.put(i, rflds);
        mCol2RepFldIndicesMap.put(i, indices);
      }
    }

    // The column section is the column fields followed by the measure fields, for example [C, M1,
    // M2]; without column fields it holds just the measures.
    if (mNumColumnFields > 0) {
      mColumnSectionFieldIDs = new ArrayList<String>(getColumnFieldIDs());
    }
    else {
      mColumnSectionFieldIDs = new ArrayList<String>();
    }
    
    List<String> mfIds = getMeasureFieldIDs();
    
    // When the template gives no measure field list, a warning is logged and the section keeps
    // only the column fields.
    if (mfIds != null) {
      mColumnSectionFieldIDs.addAll(mfIds);
    }
    else {
      sLog.warning("Crosstab has no measure fields!");
    }
  }   
  
  @Override
  public void populateView(IViewContext vctx) throws XDODmsException
  {
    List<Integer> indices;
    
    // Filtering goes through the current view accessor when one is set, and otherwise through the
    // supplied view context; the resulting row indices feed the root of the tree.
    if (mCurrentViewAccessor != null) {
      indices = mComponentData.filterData(mCurrentViewAccessor);
    }
    else {
      indices = mComponentData.filterData(vctx);
    }

    // The sequence is the row fields followed by the measures; numGroups is taken before the
    // measures are added, so it equals the row field count and becomes the recursion depth passed
    // to createSummaryView.
    List<String> fieldSequence = (mNumRowFields > 0 ) ? new ArrayList<String>(getRowFieldIDs()) : 
      new ArrayList<String>();

    int numGroups = fieldSequence.size();
    
    if (mNumMeasureFields > 0) {
      fieldSequence.addAll(getMeasureFieldIDs());
    }
    
    Map<String, ExpressionField> efMap = mComponentData.getExpressionFieldMap();
    
    if (efMap != null) {
      for (Map.Entry<String, ExpressionField> ent : efMap.entrySet()) {
        ExpressionField value = ent.getValue();
        
        // Only analytic expression fields are bound to the filtered indices, and this is done
        // before createSummaryView builds the tree.
        if (value.isAnalyticFunction()) {
          value.bindAnalyticTableGrid(indices, 0);
        }            
      }
    }

    mDataSummaryView = createSummaryView("root", fieldSequence, 0, numGroups, indices);
    // Spans are computed before sorting; the root's subview is the column section of the whole
    // crosstab and supplies the column count.
    mRowCount = ((CompositeSummaryView)mDataSummaryView).computeRowViewSpan();
    SimpleSummaryView dsv = (SimpleSummaryView)mDataSummaryView.getSubview();
    
    if (dsv != null) {
      mColCount = dsv.computeColumnViewSpan();
    }
    
    // Sort the row view, then the column view
    DataSummaryView.sortSummaryView(mDataSummaryView, false);
    
    DataSummaryView columnView = (DataSummaryView)mDataSummaryView.getSubview();
    if (columnView != null) {
      DataSummaryView.sortSummaryView(columnView, false);
    }
  }
  
  /**
   * Depth-first walk that appends the aggregate values of each childless simple view, from left to
   * right, so the list order follows the column leaves.
   */
  private void fillLeafValues(SimpleSummaryView simpleView,
                              List<List<Object>> leafValues)
  {
    List<IDataSummaryView> children =
      simpleView.getChildren();
    
    if (children == null || children.isEmpty()) {
      leafValues.add(simpleView.getAggregateValues());
      return;
    }
    
    for (IDataSummaryView child: children) {
      fillLeafValues((SimpleSummaryView)child, leafValues);
    }

  }
  
  /**
   * Walks down the row groups; at a row leaf it appends the composite's own aggregates when there
   * is no column subview or the subview has no child list, and otherwise appends each column leaf
   * of that subview.
   */
  private void fillLeafValues(CompositeSummaryView compView,
                              List<List<Object>> leafValues)
  {
    List<IDataSummaryView> children =
      compView.getChildren();
    
    if (children == null || children.isEmpty()) {
      IDataSummaryView subview = compView.getSubview();
      if (subview == null || subview.getChildren() == null) {
        leafValues.add(compView.getAggregateValues());
      }
      else {
        fillLeafValues((SimpleSummaryView)subview, leafValues);
      }
      return;
    }
    
    for (IDataSummaryView child: children) {
      fillLeafValues((CompositeSummaryView)child, leafValues);
    }
  }
  
  private List<List<Object>> gatherLeafAggregateValues()
  {
    List<List<Object>> leafValues = new ArrayList<List<Object>>();
    
    List<IDataSummaryView> children =
      mDataSummaryView.getChildren();
    
    int childCnt = (children == null) ? 0 : children.size();
    // When the root has no row-group children, the leaves come only from the root's column
    // subview; otherwise the walk starts at the root composite.
    if (childCnt == 0) {
      IDataSummaryView subview = mDataSummaryView.getSubview();
      
      fillLeafValues((SimpleSummaryView)subview, leafValues);
    }
    else {
      // There are children.
      fillLeafValues((CompositeSummaryView)mDataSummaryView, leafValues);
    }
    return leafValues;
  }
  
  /**
   * Reads mDataSummaryView, so populateView must run first; the list is gathered once and the same
   * list is returned on later calls.
   */
  public List<List<Object>> getLeafAggregateValues()
  {
    if (mLeafAggregateValues == null) {
      mLeafAggregateValues = gatherLeafAggregateValues();
    }
    
    return mLeafAggregateValues;
  }
    
  public List<ExpressionHandler> getExpressionHandler()
  {  
    return mDataSummaryView.getExpressionHandlers();
  }
  
  @Override
  public int getColumnViewHeaderSpan()
  {
    // Adds one header column for a total column when the template has one; for example a column
    // subview span of 4 gives 5, and with no column subview the result is 0 or 1.
    int totalColOffset = (mCrosstabTemplate.hasTotalColumn() ? 1 : 0);
    
    DataSummaryView columnView = (DataSummaryView)mDataSummaryView.getSubview();
    int span = (columnView != null) ? columnView.getViewSpan() : 0; 
    return span + totalColOffset;
  }

 
  Map<String, IData.SortInfo> geSortInfoMap()
  {
    return mSortInfoMap;
  }

  /**
   * For each row level from 1, gives the position of each column field within that level's
   * repeatable fields, as built in the constructor.
   */
  @Override
  public Map<Integer, List<Integer>> getIntersectionIndices()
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

  public List<String> getRowFieldIDs()
  {
    return mCrosstabTemplate.getRowFieldIDs();
  }

  public List<String> getColumnFieldIDs()
  {
    return mCrosstabTemplate.getColumnFieldIDs();
  }
  
  /*
   * This is the list of column group fields + measure fields
   */
  public List<String> getColumnSectionFieldIDs()
  {
    return mColumnSectionFieldIDs;
  }
  
  /**
   * Repeatable fields of the deepest row level, meaning all row fields plus the column fields not
   * among them; null when there are no column fields.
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
   * Measure cells start right after the row-field cells at every level, so the level argument is
   * not used.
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
  List<String> getSubviewFieldSequence()
  {
    return null;
  }
  
  /**
   * Recursively builds the row-group tree. Each call makes a composite view for one group at one
   * level over the given row indices, adds a child for each distinct value of that level's field
   * until depth is reached, and attaches a column-section view. populateView starts it at level 0,
   * with depth equal to the row field count.
   */
  CompositeSummaryView createSummaryView(Object viewID, 
                                               List<String> fieldSequence, 
                                               int level,
                                               int depth,
                                               List<Integer> indices)
    throws XDODmsException
  {
    String lvlField = null;
    
    if (mNumRowFields > 0) {
      // At the leaf level (level equals the row field count), this index falls past the row
      // fields, so the first measure is taken when measures exist.
      lvlField = (level < fieldSequence.size()) ? 
        fieldSequence.get(level) : null;
    }

    CompositeSummaryView summaryView = new CompositeSummaryView(this, viewID, lvlField, indices, level);
    List<BindingInfo> bnds = mCrosstabTemplate.getRowFieldBindingInfoList();
    
    // Binding info is set only for row levels; the leaf level below the last row field gets none.
    if (bnds != null && level < mNumRowFields) {
      BindingInfo bndInfo = bnds.get(level);
      summaryView.setBindingInfo(bndInfo);
    }

    // Aggregation always runs at the leaf row level, at the root only when a total row is shown,
    // and at inner levels only when subtotal rows are shown.
    if (level == mNumRowFields || (level == 0 && bHasTotalRow) || (level > 0 && bHasSubtotalRow)) {
      summaryView.runAggregation(indices, fieldSequence);
    }
    
    if (level < depth && mNumRowFields > 0) {
      String fldID = summaryView.getFieldID();

      DataField df = null;
      Map<Object,List<Integer>> subViewIndicesMap = null;
      
      // The business context's formula setting decides which API groups the indices; both give a
      // map from each distinct field value to the row indices holding it.
      if ( !mComponentData.mBusinessContext.useNewFormula()) {
        df = getDataFieldView(fldID);
        subViewIndicesMap = ((DataFieldView)df).getLOVsSubIndicesMap(indices);
      }
      else {
        df = mComponentData.getTemplateDataField(fldID);
        // On the new formula path, a missing field or a FormulaException while grouping is logged
        // and then thrown as XDODmsException.
        if (df == null) {
          String errMsg = "Dataset doesn't contain this path: " + fldID;
          sLog.severe(errMsg);
          throw new XDODmsException(errMsg);
        }
        
        try {
          subViewIndicesMap = ((ExpressionField)df).getLOVsSubIndicesMap(indices);
        } catch (FormulaException e) {
          String errMsg = "Failed to get sub group indices for " + fldID;
          sLog.severe(errMsg);
          throw new XDODmsException(errMsg);
        }
      }
      
      int viewSpan = subViewIndicesMap.size();
      // The child count is the number of distinct values; children are added in the map's
      // iteration order, and populateView sorts them afterwards.
      summaryView.setChildrenCount(viewSpan);

      for (Map.Entry<Object, List<Integer>> ent : subViewIndicesMap.entrySet()) {
        Object subView = ent.getKey();
        List<Integer> subIndices = ent.getValue();
        
        CompositeSummaryView ts=
          createSummaryView(subView, 
                            fieldSequence,
                            level+1,
                            depth,
                            subIndices);
        summaryView.addChild(ts);
      }
    }
    
    // Every level, the leaf included, gets a column-section view over its own indices, built from
    // that level's repeatable fields plus the measures; for example rows [A, B], columns [C] and
    // measure M give [C, M] at level 0 and [A, B, C, M] at level 2.
    if (level <= depth) {
      List<String> repFlds = getRepeatableFieldIDsAtLevel(level);
      List<String>  subviewSequence = (repFlds != null) ? 
        new ArrayList<String>(repFlds) : new ArrayList<String>();
      
      int subviewDepth = summaryView.getSubviewDepth();
      
      List<String> measureFields = getMeasureFieldIDs();
      if (measureFields != null && measureFields.size() > 0) {
        subviewSequence.addAll(measureFields);
      }
      SimpleSummaryView subView =
        createSimpleSummaryView(viewID,
                          subviewSequence,
                          level,
                          subviewDepth,
                          indices,
                          (level > 0));
      // The simple view is attached only when createSimpleSummaryView returns one.
      if (subView != null) {
        summaryView.addSimpleSummaryView(subView);
      }
    }
    
    return summaryView;
  }
  
  @Override
  void setBindingInfo(DataSummaryView summaryView, int level)
  {
    int index = 0;
    
    // Levels inside the column range use their offset past the row fields, and any other level
    // falls back to the first column field binding; for example with 2 row and 2 column fields,
    // level 3 uses index 1 and level 5 uses index 0.
    if (level < (mNumRowFields+mNumColumnFields) && level >= mNumRowFields) {
      index = level - mNumRowFields;
    }
    
    BindingInfo bndInfo = (BindingInfo)mCrosstabTemplate.getColumnFieldBindingInfoList().get(index);
    summaryView.setBindingInfo(bndInfo);
  }
  
  void postProcessForSummaryiewCreation(DataSummaryView summaryView, 
                                        int            level,
                                        int            maxLevel)
  {
    // A view at maxLevel spans one cell; above that, the span is the sum of the children's spans
    // plus one cell for each child with an aggregator, so children spanning 2 and 3 where only the
    // first aggregates give 6.
    if (level == maxLevel) {
      summaryView.setViewSpan(1);
    }
    else {
      List<IDataSummaryView> children = summaryView.getChildren();
      int span = 0;
      for (IDataSummaryView sv: children) {
        span += ((DataSummaryView)sv).getViewSpan() + 
          (((DataSummaryView)sv).hasAggregator() ? 1 : 0);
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
    // Reads the root's column subview, so populateView must have built the tree first.
    IDataSummaryView subView = mDataSummaryView.getSubview();
    return subView;
  }
  
}
