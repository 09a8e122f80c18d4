/*
 * Adapts a data query response and a chart template into a grid of datum accessors for the formula
 * layer. Initialization flattens the row and column trees into accessor lists whose slot 0 is the
 * root and whose later slots are the leaves in depth-first order. It then builds a joined label
 * for each slot and a list of leaf positions. Those positions drive both the accessor grid and the
 * index getters, and getData turns a row and column position back into tree fields to fetch values
 * from the response selection.
 */
package oracle.xdo.template.mobile.dms.dataquery;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Logger;

import oracle.xdo.template.mobile.dms.api.DataQueryRequest;
import oracle.xdo.template.mobile.dms.api.DataQueryResponse;
import oracle.xdo.template.mobile.dms.api.DataQueryResponse.Selection.Field;
import oracle.xdo.template.mobile.dms.api.internal.FieldTemplate;
import oracle.xdo.template.mobile.dms.common.DMSLoggerManager;
import oracle.xdo.template.mobile.dms.common.DataQueryException;
import oracle.xdo.template.mobile.dms.common.TreeNode;
import oracle.xdo.template.mobile.dms.common.internal.BindingInfo;
import oracle.xdo.template.mobile.dms.formula.BaseDataGrid;
import oracle.xdo.template.mobile.dms.formula.DataGrid;
import oracle.xdo.template.mobile.dms.formula.ExpressionContext;
import oracle.xdo.template.mobile.dms.formula.ExpressionHandler;
import oracle.xdo.template.mobile.dms.formula.FormulaException;
import oracle.xdo.template.mobile.dms.service.xpt.XPTAggregateField;
import oracle.xdo.template.mobile.dms.service.xpt.XPTChart;

public class DataMatrixPresenter extends BaseDataGrid {

  /** Simple retrieval to the logger. */
  protected static Logger sLog =
      DMSLoggerManager.getLogger("oracle.xdo.template.mobile.dms.dataquery");
  DataQueryResponse mResponse = null;
  XPTChart mChartTemplate = null;

  int mRowLevelCount = 0;
  int mColumnLevelCount = 0;

  /**
   * Slot 0 holds the tree root and later slots hold the leaves in depth-first order, so leaves A
   * and B give [root, A, B]; mColumnAccessor follows the same layout.
   */
  List<TreeNode<Field>> mRowAccessor = new ArrayList<TreeNode<Field>>();
  List<TreeNode<Field>> mColumnAccessor = new ArrayList<TreeNode<Field>>();
  List<Row> mRows = null;
  int[] mSortSequence = {0};
  int[] mSortDirection = {1};
  List<String> mRowLabels = new ArrayList<String>();
  List<String> mColumnLabels = new ArrayList<String>();
  /**
   * Positions into mRowAccessor of the rows to show; filled by generateLabelsAndIndices and
   * returned unchanged by getRowIndices and getUpdatedRowIndices.
   */
  List<Integer> mUpdatedRowIndices = new ArrayList<Integer>();
  List<Integer> mUpdatedColumnIndices = new ArrayList<Integer>();
  /**
   * Joins level labels from outermost to innermost, so "2020" and "Q1" become "2020-Q1".
   */
  String mSeparator = "-";  
  List<FieldTemplate> mFieldTemplates = null;
  DataQueryRequest mDataQueryRequest = null;
  
  @Deprecated
  public DataMatrixPresenter(DataQueryResponse response,
                             XPTChart chartTemplate) {
    init(response, chartTemplate);
  }
  
  public DataMatrixPresenter(DataQueryRequest dataQueryRequest, DataQueryResponse response) {
    // The chart template comes from the request property xpt_chart_element, which must hold an
    // XPTChart or the cast throws.
    XPTChart xptChart = (XPTChart)dataQueryRequest.getProperty("xpt_chart_element");
    init(response, xptChart);
  }
  
  private void init(DataQueryResponse response, XPTChart chartTemplate) {
    mResponse = response;
    mChartTemplate = chartTemplate;
    mFieldTemplates = mChartTemplate.getFieldTemplates();
    TreeNode<Field> rowRoot =
      response.getSelection().getRows();
    // The root is added before traverse so it always sits at slot 0, even when it is itself a leaf
    // that traverse leaves out.
    mRowAccessor.add(rowRoot);
    traverse(rowRoot, mRowAccessor);

    TreeNode<Field> colRoot =
        response.getSelection().getColumns();
    mColumnAccessor.add(colRoot);
    traverse(colRoot, mColumnAccessor);

    mRowLevelCount = getDepth(mRowAccessor);
    mColumnLevelCount = getDepth(mColumnAccessor);
    
    // Labels and index lists must exist before the accessor grid below is built, because
    // getRowIndices and getColumnIndices return the lists filled here.
    generateLabelsAndIndices(true);
    generateLabelsAndIndices(false);
    
    mDatumAccessors = new ArrayList<Accessor>();
    List<Integer> rins = getRowIndices();
    List<Integer> cins = getColumnIndices();
    // An empty index list still gives one pass with index 0, so at least one accessor is created.
    int rcnt = (rins == null || rins.size() == 0) ? 1 : rins.size();
    int ccnt = (cins == null || cins.size() == 0) ? 1 : cins.size();
    Iterator<Integer> iIter = rins.iterator();
    for(int i = 0; i < rcnt; i++) {
      int ii = iIter.hasNext() ? iIter.next() : 0;
      Iterator<Integer> jIter = cins.iterator();
      // Accessors are created row-major: two rows and three columns give six, ordered (r1,c1),
      // (r1,c2), (r1,c3), (r2,c1) and so on.
      for(int j = 0; j < ccnt; j++) {
        int jj = jIter.hasNext() ? jIter.next() : 0;
        DataGrid.Accessor acc
        = BaseDataGrid.createAccessor(ii, jj, this);
        mDatumAccessors.add(acc);
      }
    }
  }
 
  private void populateDatumSortInfo(List<Integer> priorities,
                                     List<String> orders) {
    List<XPTAggregateField> measureFields = mChartTemplate.getMeasureBindings();
    mDatumCount = measureFields != null ? measureFields.size() : 0;
    // traverse the measureFields and record sort information

    
    for(int i = 0; i < mDatumCount; i++) {
      BindingInfo bif = measureFields.get(i).getBindingInfo();
      priorities.add(bif.getSortPriority());
    }
    // prepare sequence output
    Map<Integer, Integer> seqMap = new TreeMap<Integer, Integer>();
    for(int i = 0; i < mDatumCount; i++) {
      Integer p = priorities.get(i);
      if(p != null) {
        int k = p.intValue();
        seqMap.put(k, i);
      }
    }
    int h = 0;
    mSortSequence = new int[seqMap.size()];
    for(Map.Entry<Integer, Integer> ent : seqMap.entrySet()) {
      mSortSequence[h++] = ent.getValue();
    }
    mSortDirection = new int[mDatumCount];
    for(int i = 0; i < mDatumCount; i++) {
      if(orders.get(i).equals("ACENDING")) {
        mSortDirection[i] = 1;
      } else if(orders.get(i).equals("DESCENDING")) {
        mSortDirection[i] = -1;
      }
    }
  }
  
  private void generateLabelsAndIndices(boolean isRow) {
    List<TreeNode<Field>> accessor = isRow ? mRowAccessor : mColumnAccessor;
    List<String> labels = isRow ? mRowLabels : mColumnLabels;
    List<Integer> indices = isRow ? mUpdatedRowIndices : mUpdatedColumnIndices;
    List<Integer> skips = isRow ?
      mChartTemplate.getAlternateRowSortIndices() :
      mChartTemplate.getAlternateColSortIndices();
    List<ExpressionHandler> ehs = isRow ?
      mChartTemplate.getRowExpressionHandlers() :
      mChartTemplate.getColumnExpressionHandlers();

    // Index numbering skips slot 0 when leaves exist, so [root, A, B] yields indices 1 and 2,
    // while a lone root yields just 0.
    int index = accessor.size() > 1 ? 1 : 0;
    for(TreeNode<Field> node : accessor) {
        String label = node.getParent() != null
        ? "" : ""; 
      // Expression handlers are used from the end while walking upward, so the leaf uses the last
      // handler and each ancestor uses the one before it.
      int last = ehs != null ? ehs.size() : 0;
      for(; node.getParent() != null; node = node.getParent()) {
          --last;
          ExpressionHandler eh = ehs.get(last);
          int level = getNodeLevel(node);
          ExpressionContext.DATA_TYPE type = eh.getExpression().getDataType();
          String fieldLabel = node.getData().getLabel();
          // A level listed in skips adds no text; otherwise its label is prepended, so walking
          // from leaf Q1 up to parent 2020 builds "Q1" and then "2020-Q1".
          if(skips == null || skips.isEmpty() ||
             !skips.contains(level)) {
              if(type == ExpressionContext.DATA_TYPE.NUMBER && fieldLabel != null) {
                  // Numeric labels are rewritten through BigDecimal.valueOf(double), which keeps the
                  // shortest decimal form, e.g. "0.1" stays "0.1" and "2020" stays "2020".
                  fieldLabel = BigDecimal.valueOf(Double.parseDouble(fieldLabel))
                      .stripTrailingZeros().toPlainString();
              }
              label = fieldLabel + (label.isEmpty() ? "" : mSeparator) + label;
          }
      }
      // One label is added per slot, root included, so label positions line up with accessor slots
      // and with the indices recorded below.
      labels.add(label);
      if(index < accessor.size()) {
        indices.add(index++);
      }
    }
  }

  private int getDepth(List<TreeNode<Field>> accessor) {
    int lvl = 0;
    if(accessor.size() > 1) {
      // Depth is measured from the first leaf only, by counting parent steps to the root: root,
      // year, quarter gives 2, and a lone root gives 0.
      TreeNode<Field> node = accessor.get(1); //got the deep leaf
      for(; node.getParent() != null; ++lvl, node = node.getParent());
    }
    return lvl;
  }

  /**
   * Counts the ancestors above the node, so a quarter under a year under the root gives 2; a null
   * node or the root gives 0.
   */
  private int getNodeLevel(TreeNode<Field> node) {
    int lvl = 0;
    if(node != null && node.getParent() != null) {
      for(; node.getParent() != null; ++lvl, node = node.getParent());
    }
    return lvl;
  }

  /**
   * Collects leaves in depth-first order; the root is skipped here because it has no parent, and
   * init adds it separately.
   */
  private void traverse(TreeNode<Field> node, 
                          List<TreeNode<Field>> accessor)
  {
    List<TreeNode<Field>> children = node.getChildren();
    if(children == null || children.isEmpty()) {
        if(node.getParent() != null) {
            accessor.add(node);
        }
    } else {
      for(TreeNode<Field> child : children) {
          traverse(child, accessor);
      }
    }
  }

  /**
   * Includes the root slot, so a tree with three leaves reports 4.
   */
  public int getRowCount() {
    return mRowAccessor.size();
  }

  public int getColumnCount() {
    return mColumnAccessor.size();
  }

  /**
   * Counts the measure field labels from the chart template.
   */
  public int getDatumCount() {
    return getDatumHeaders().size();
  }

  public List<Integer> getUpdatedRowIndices() {
    return mUpdatedRowIndices;
  }

  public List<Integer> getUpdatedColumnIndices() {
    return mUpdatedColumnIndices;
  }
  
  public String getRowLabels(int index) {
    return mRowLabels.get(index);
  }

  public String getColumnLabels(int index) {
    return mColumnLabels.get(index);
  }

  /**
   * Row and column indices are accessor slots, not leaf ordinals; a DataQueryException from the
   * selection is rethrown as FormulaException with its message appended.
   */
  public List<Object> getData(int rowIndex, int colIndex)
    throws FormulaException {
    Field rowField = mRowAccessor.get(rowIndex).getData();
    Field columnField = mColumnAccessor.get(colIndex).getData();
    List<Object> vals = null;
    try {
      vals =
        mResponse.getSelection().getData(rowField, columnField);
    } catch(DataQueryException e) {
       throw new FormulaException("getData failed!\n" + e.getMessage());
    }
    return vals;
  }

  /**
   * Reports the chart template's row field count, not the tree depth held in mRowLevelCount.
   */
  public int getRowLevelCount() {
    return mChartTemplate.getRowFieldCount();
  }

  public int getColumnLevelCount() {
    return mChartTemplate.getColumnFieldCount();
  }

  public List<String> getDatumHeaders() {
    return mChartTemplate.getMeasureFieldLabels();
  }

  public List<Integer> getRowIndices() {
    return mUpdatedRowIndices;
  }

  public List<Integer> getColumnIndices() {
      return mUpdatedColumnIndices;
  }

  private void initAccessorRows() {
    if(mRows == null) {
      mRows = new ArrayList<Row>();
      for(Accessor acc : mDatumAccessors) {
        if(!acc.isNullData()) {
          mRows.add(new RowImpl(acc));
        }
      }
    }
  }

  private List<Integer> makeIndices(boolean isRow) {
    List<Integer> indices = new ArrayList<Integer>();
    Set<Integer> exists = new TreeSet<Integer>();
    for(Row r : mRows) {
      int idx = isRow ? r.getAccessor().getRowIndex() :
        r.getAccessor().getColumnIndex();
      boolean success = exists.add(idx);
      if(success) {
        indices.add(idx);
      }
    }
    return indices;
  }

  public int[] getSortSequence() {
      return mSortSequence;
  }

  public int[] getSortDirection() {
      return mSortDirection;
  }

  public List<List<Object>> getGridValues() {
    return null;
  }

}
