package oracle.xdo.template.mobile.dms.dataquery;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.xdo.template.mobile.dms.api.DataQueryResponse;
import oracle.xdo.template.mobile.dms.common.DataQueryException;
import oracle.xdo.template.mobile.dms.common.IData;
import oracle.xdo.template.mobile.dms.common.TreeNode;
import oracle.xdo.template.mobile.dms.common.internal.DataTuple;
import oracle.xdo.template.mobile.dms.formula.DataGrid;
import oracle.xdo.template.mobile.dms.formula.FormulaException;
import oracle.xdo.template.mobile.dms.util.DMSDataUtil;

/**
 * Data view for summarized reportlet presentation. It provides
 * access to the row and column text, presentation field text
 * and the values of presentation fields.
 */
public class ComponentView {

  /**
   * A container of attribute values corresponding to presentation fields.
   */
  static class Entry {
    List<Object> mValues = null;
    
    public Entry() {
    }
    
    public Entry(List<Object> values) {
      mValues = values;
    }
    
    public void setValues(List<Object> values) {
      mValues = values;
    }
    
    public List<Object> getValues() {
      return mValues;
    }
    
    public String toString() {
      return mValues != null ? mValues.toString() : " ";
    }
  }
  
  int mRowLevelCount = 0;
  int mColumnLevelCount = 0;
  int mDatumCount = 0;
  
  TreeNode<DataQueryResponse.Selection.Field> mColumnTreeRoot = null;
  TreeNode<DataQueryResponse.Selection.Field> mRowTreeRoot = null;
  List<Summary> mRowAccessor = new ArrayList<Summary>();
  List<Summary> mColumnAccessor = new ArrayList<Summary>();
  List<List<Entry>> mDataEntries = new ArrayList<List<Entry>>();
  JsonObject mJsonView = null;
  JsonObject mColumnSummary = null;
  JsonObject mRowSummary = null;
  JsonObject mDataSummary = null;
  int mRowCount = 0;
  int mColumnCount = 0;
  Map<Integer, List<Integer>> mIntersectionIndices = new TreeMap<Integer, List<Integer>>();
  Map<Integer, List<String>> mRepeatableFieldMap = new TreeMap<Integer, List<String>>();
  List<String> mDatumHeaders = null;
  List<String> mRepeatableFields = null;
  List<String> mColFields = null;
  ComponentPresenter mPresenter = null;

  boolean bRequireSubtotals = true;
  String mSeparator = "-";
  private boolean bDebugMode = false;
  private boolean bDataInitialized = false;
  private Summary mGlobalSummary = null;
  Map<Integer, String> mRowLabelsMap = null;
  Map<Integer, String> mColumnLabelsMap = null;
  
  /**
   * Constructs the view from the data presenter.
   */
  public ComponentView(ComponentPresenter presenter) {
    mPresenter = presenter;
    mRowLevelCount = presenter.getRowLevelCount();
    mColumnLevelCount = presenter.getColumnLevelCount();
    mDatumCount = presenter.getDatumCount();
    mDatumHeaders = presenter.getDatumHeaders();
    
    mRepeatableFields = presenter.getRowFieldIDs();
    mColFields = presenter.getColumnFieldIDs();
    
    initializeView();
  }
  
  /**
   * To sort the child summaries based on the <code>rank</code>. 
   * 
   * @param indices The order of the children.
   * @param isRow Specify row or column.
   */
  public void orderByRank(List<Integer> indices, boolean isRow) {
    HashSet<Summary> parents = new HashSet<Summary>();
    List<Summary> accessors = isRow ? mRowAccessor : mColumnAccessor;
    // A null or empty list leaves the ranks and child order unchanged. A row list starts with the
    // root entry 0, which is skipped below; a column list is ranked from its first entry, so one
    // that starts at the root, which has no parent, is left unchanged.
    if( indices != null && indices.size() > 0 ) {
      if( !isRow && indices.get(0) == 0 )
        return;
      // For rows, position 0 of the list is skipped, so ranks are assigned from the second index
      // onward; for columns every position is ranked. Rank is position plus one, e.g. list [0, 4,
      // 2] gives rank 2 to row accessor 4 and rank 3 to accessor 2.
      int start = isRow ? 1 : 0;
      for(int i = start; i < indices.size(); i++) {
        Summary summary = accessors.get(indices.get(i));
        summary.setRank(i+1);
        parents.add(summary.getParent());
      }
      // Each affected parent's children are rebuilt in ascending rank order. The TreeMap is keyed
      // by rank, so two children with equal rank keep only the last one seen, and that child drops
      // out of the parent.
      for(Summary summary : parents) {
        List<Summary> children = summary.getChildren();
        TreeMap<Integer, Summary> map = new TreeMap<Integer, Summary>();
        for(Summary child : children) {
          map.put(child.getRank(), child);
        }
        // The list returned by getChildren is cleared in place before addChild refills it, so the
        // rebuild relies on that list being the parent's live child list.
        children.clear();
        for(Map.Entry<Integer, Summary> ent : map.entrySet()) {
          summary.addChild(ent.getValue());
        }
      }
    }
  }
  
  /**
   * Gets the global summary, the root.
   * @return Summary instance.
   */
  Summary getGlobalSummary() {
    return mGlobalSummary;
  }
  
  /**
   * Sets mode for debug.
   * 
   * @param isDebugMode <code>true</code> if debug mode; <code>false</code>, otherwise.
   */
  public void setDebugMode(boolean isDebugMode) {
    bDebugMode = isDebugMode;
  }
  
  /**
   * Gets row tree root.
   * @return TreeNode instance.
   */
  TreeNode<DataQueryResponse.Selection.Field> getRowTreeRoot() {
    return mRowTreeRoot;
  }
  
  /**
   * Gets columns tree root.
   * @return TreeNode instance.
   */
  TreeNode<DataQueryResponse.Selection.Field> getColumnTreeRoot() {
    return mColumnTreeRoot;
  }
  
  /**
   * Set subtotal requirement.
   * @param requireSubtotals <code>true </code> if subtotal is required.
   */
  public void setRequireSubtotals(boolean requireSubtotals) {
    bRequireSubtotals = requireSubtotals;
  }
  
  /**
   * Gets repeatable field Ids for all row level.
   * @return List of ids.
   */
  public List<String> getRepeatableFieldIDs() {
    return mRepeatableFieldMap.get(mRowLevelCount);
  }
  
  /**
   * Gets repeatable field ids specific to a row level.
   * 
   * @param rowLevel
   * @return The field ids.
   */
  List<String> getRepeatableFieldIDsAtLevel(int rowLevel) {
    return mRepeatableFieldMap.get(rowLevel);
  }
  
  /**
   * Initializes this instance.
   */
  private void initializeView() {
    // Level 0 holds only the column field ids; it is registered only when there are column levels.
    if( mColumnLevelCount > 0 ) {
      mRepeatableFieldMap.put(0, mColFields);
    }
    // For row level i, the repeatable fields are the first i row fields followed by every column
    // field not already among them. With row fields [A, B] and column fields [B, C], level 2 gives
    // [A, B, C].
    for(int i = 1; i <= mRowLevelCount; i++) {
      List<String> rflds = new ArrayList<String>();
      List<Integer> indices = new ArrayList<Integer>();
      for(int r = 0; r < i; r++) {
        rflds.add(mRepeatableFields.get(r));
      }
      // Without column levels no entry is stored for any row level, so getRepeatableFieldIDs and
      // the intersection lookups return null.
      if( mColumnLevelCount > 0 ) {
        for(int j = 0; j < mColFields.size(); j++) {
          // The intersection index of column field j starts as i + j. When the column field is
          // already a row field, it is replaced by that field's position among the row fields. In
          // the example above, level 2 gives indices [1, 2].
          indices.add(i+j);
          String cfld = mColFields.get(j);
          int idx = rflds.indexOf(cfld);
          if( idx < 0 ) {
            rflds.add(cfld);
          }
          else {
            indices.set(j, idx);
          }
        }
        mRepeatableFieldMap.put(i, rflds);
        mIntersectionIndices.put(i, indices);
      }
    }
  }
  
  /**
   * Finds the intersection data.
   * 
   * @param sv Row summary
   * @param colsv Column summary
   * @param indices Parts of the row index that's to match with the column index.
   * @return List of datum values.
   */
  private List<Object> findIntersectionValues(Summary sv, Summary colsv, Integer[] indices) {
    DataTuple rdp = sv.getViewTupleID();
    DataTuple[] tpPath = colsv.getViewIDPath();
    boolean bHasIntersection = true;
    int startIndex = 0;
    // Leading indices below the row summary's level point at row fields that are also column
    // fields. Each such row tuple member must equal the first member of the matching column path
    // element, or the cell has no intersection.
    if( indices[startIndex] < sv.getLevel() ) {
      // to make sure the column ID matches for intersection
      int minLen = indices.length < tpPath.length ? indices.length : tpPath.length;
      for(; startIndex < minLen && indices[startIndex] < sv.getLevel(); startIndex++) {
        if( !rdp.get(indices[startIndex]).equals(tpPath[startIndex].get(0)) ) {
          bHasIntersection = false;
          break;
        }
      }
    }
    List<Object> values = null;
    if( bHasIntersection ) {
      // startIndex tells the row summary how many leading column path elements were already
      // matched against the row tuple.
      values = sv.findIntersectionValues(tpPath, startIndex, mDatumCount);
    }
    else {
      // A cell without an intersection gets a 0.0 value for each datum, and at least one.
      values = new ArrayList<Object>();
      do {
        values.add(0d);
      } while( values.size() < mDatumCount );
    }
    return values;
  }
  
  /**
   * Generates the data values.
   * 
   * @param sv The row Summary
   * @param colsv The column Summary
   * @param indices The index path.
   * @return The data values.
   */
  private Entry generateEntryValues(Summary sv, Summary colsv, Integer[] indices) {
    List<Object> values = findIntersectionValues(sv, colsv, indices);
    return new Entry(values);
  }
  
  /**
   * Gets data at a row index and column index.
   * 
   * @param rowIndex Row index.
   * @param columnIndex Column index.
   * @return List of datum values for a cell in the summarization matrix specified by <i>rowIndex</i>
   * and <i>columnIndex</i>.
   * 
   * @throws DataQueryException
   * 
   */
  public List<Object> getData(int rowIndex, int columnIndex)  throws DataQueryException {
    try {
      Summary summary = mRowAccessor.get(rowIndex);
      Summary colSummary = mColumnAccessor.get(columnIndex);
      return getData( summary, colSummary );
    }
    catch(Exception ex) {
      // Any failure, including an out-of-range index, is wrapped in a DataQueryException.
      throw new DataQueryException("GetData(rowIndex, columnIndex) failed.", ex);
    }
  }
  
  /**
   * Gets data based on the row summary and column summary.
   * 
   * @param rsv Row summary.
   * @param csv Column summary.
   * @return List of datum values for a cell in the summarization matrix.
   * @throws DataQueryException
   */
  public List<Object> getData(Summary rsv, Summary csv) throws DataQueryException {
    List<Object> values = null;
    try {
      int lvl = rsv.getLevel();
      // Index 0 in either accessor is the grand total, so the other summary's aggregates are used
      // as they are. A row index of 0 is checked first, so cell (0, 0) takes the column root's
      // aggregates.
      if( rsv.getIndex() == 0 ) {
        // row total
        values = csv.getAggregateValues();
      }
      else if( csv.getIndex() == 0 ) {
        // column total
        values = rsv.getAggregateValues();
      }
      else {
        // With no intersection indices for this level, values stays null and the method returns
        // null.
        List<Integer> intIndices = mIntersectionIndices.get(lvl);
        if( intIndices != null ) {
          Integer[] indices = intIndices.toArray(new Integer[]{});
          values = findIntersectionValues(rsv, csv, indices);
        }
      }
      // Marker values stand for missing data and are replaced in place with empty strings. These
      // are NaN or Double.MIN_VALUE for doubles, the MIN_VALUE of Long or Integer, and
      // IData.DATE_NULL for dates. Because the list returned by the summary is modified directly,
      // the replacement sticks for later reads.
      if( values != null && !values.isEmpty() ) {
        for(int i = 0; i < values.size(); i++) {
          Object val = values.get(i);
          if( val != null ) {
            if( val instanceof Double ) {
              Double dbl = (Double)val;
              // The == here unboxes dbl, so this is a numeric comparison, not a reference
              // comparison.
              if( dbl.isNaN() || dbl == Double.MIN_VALUE ) {
                values.set(i, "");
              }
            }
            else if( val instanceof Long ) {
              if( (Long)val == Long.MIN_VALUE ) {
                values.set(i, "");
              }
            }
            else if( val instanceof Integer ) {
              if( (Integer)val == Integer.MIN_VALUE ) {
                values.set(i, "");
              }
            }
            else if( val instanceof Date ) {
              if(((Date)val).getTime() == IData.DATE_NULL.getTime()) {
                values.set(i, "");
              }
            }
          }
        }
      }
      return values;    
    }
    catch(Exception ex) {
      throw new DataQueryException("GetData(Summary sv, Summary colsv) failed.", ex);
    }
  }
  
  /**
   * Gets the debug mode.
   * @return <code>true </code> if debug; <code>false</code>, otherwise.
   */
  public boolean isDebugMode() {
    return bDebugMode;
  }
  
  /**
   * Collects all the data for the summarization matrix.
   */
  private void populateDataEntries() {
    // The trees and the row and column counts must be set up before the loop, because mRowCount
    // and mColumnCount bound it.
    if( !bDataInitialized )
      initializeData();
    List<Entry> rowEntries = addDataRow();
    // Row 0 of the matrix is filled with the aggregates of every column accessor, in accessor
    // order.
    setSubviewData(((CompositeSummary)mGlobalSummary).getSubview(), rowEntries);
    
    if( bDebugMode ) {
      System.out.print(rowEntries);
      System.out.print(" level[0] ");
      System.out.println("root");
    }
    
    for(int i = 1; i < mRowCount; i++) {
      Summary summary = mRowAccessor.get(i);
      int lvl = summary.getLevel();
      List<Entry> entries = addDataRow();
      // The placeholder entry at position 0 is filled next with the row's own aggregates, which
      // form the column total cell.
      entries.add(new Entry());
      Entry totalColEntry = entries.get(0);
      totalColEntry.setValues(summary.getAggregateValues());
      List<Integer> intIndices = mIntersectionIndices.get(lvl);
      if( intIndices != null ) {
        Integer[] indices = intIndices.toArray(new Integer[]{});
        // Column 0 is skipped because it was already filled with the row total; the other columns
        // are the intersections. If the level has no intersection indices, the row holds only its
        // total entry.
        for(int j = 1; j < mColumnCount; j++) {
          entries.add(generateEntryValues(summary, mColumnAccessor.get(j), indices));
        }
      }
      if( bDebugMode ) {
        System.out.print(entries);
        System.out.print(" level[" + lvl + "] ");
        System.out.println(summary.getViewID());
      }
    }
    
    if( bDebugMode ) {
      // prints the whole matrix with the row labels
      for(int i = 0; i < mRowCount; i++) {
        for(int j = 0; j < mColumnCount; j++) {
          if( i == 0 ) {
            System.out.print("[" + mColumnAccessor.get(j).getLevel() + "]");
          }
          try {
            System.out.print(getData(i, j)+", ");
          }
          catch(DataQueryException e) {
            e.printStackTrace();
          }
        }
        System.out.print(getRowLabels(i));
        System.out.println(" ");
      }
    }
  }
  
  /**
   * Adds child summary to accessor. 
   * 
   * @param summary The parent summary.
   * @param isRow Specify row or column accessor.
   */
  void addAccessor(Summary summary, boolean isRow) {
    // Summaries are visited depth first in pre-order, so each accessor index follows the tree
    // order, parent before children.
    setAccessor(summary, isRow);
    List<Summary> children = summary.getChildren();
    for(Summary child : children) {
      addAccessor(child, isRow);
    }
  }
  
  /**
   * Sets global summary. This and all methods before this one
   * in this class are dealing with data structure for 
   * presentation, may be considered as part of the presenter.
   * The methods below reflect the presentation time view, where 
   * users might call to access data etc.
   * 
   * @param globalSummary Set global summary, the root.
   */
  public void setGlobalSummary(Summary globalSummary) {
    mGlobalSummary = globalSummary;
  }
  
  /**
   * Fills the column and row accessors from the summary trees.
   */
  void initializeAccessors() {
    // The column accessor is filled before the row accessor; each one assigns its own indices
    // starting at 0.
    Summary colView = ((CompositeSummary)mGlobalSummary).getSubview();
    addAccessor(colView, false);
    addAccessor(mGlobalSummary, true);
  }
  
  /**
   * Builds the row and column trees and records the row and column counts.
   */
  void initializeData() {
    Summary colView = ((CompositeSummary)mGlobalSummary).getSubview();
    // createTreeNode clears bRequireSubtotals, so any addAccessor run after this point keeps only
    // roots and leaves.
    mColumnTreeRoot = createTreeNode(colView, false);
    mRowTreeRoot = createTreeNode(mGlobalSummary, true);
    // The counts are read from the accessor lists, so initializeAccessors must have run before
    // this for them to be non-zero.
    mRowCount = mRowAccessor.size();
    mColumnCount = mColumnAccessor.size();
    bDataInitialized = true;
  }
  
  /**
   * Gets text for the row and column.
   * 
   * @param summary
   * @return The text.
   */
  private String makeLabels(Summary summary) {
    String labels = "";
    DataTuple tp = summary.getViewTupleID();
    int tpLen = tp.getMemberCount();
    for(int i = 0; i < tpLen; i++) {
      // i < tpLen always holds inside the loop, so the separator goes between members. A tuple of
      // (East, 2020) gives "East-2020".
      if( i > 0 && i < tpLen ) {
        labels += mSeparator;
      }
      String text = DMSDataUtil.valueToString(tp.get(i));
      labels += text;
    }
    return labels;
  }
  
  /**
   * Gets a list of objects representing the label values for
   * a row or column.
   * 
   * @param summary
   * @return List of objects.
   */
  private List<Object> makeLabelValues(Summary summary) {
    List<Object> vals = new ArrayList<Object>();
    DataTuple tp = summary.getViewTupleID();
    int tpLen = tp.getMemberCount();
    for(int i = 0; i < tpLen; i++) {
      vals.add(tp.get(i));
    }
    return vals;
  }
  
  /**
   * Gets row labels.
   * 
   * @param rowIndex The row index.
   * @return The list of row label objects.
   */
  public List<Object> getRowLabelValues(int rowIndex) {
    Summary summary = mRowAccessor.get(rowIndex);
    return makeLabelValues(summary);
  }
  
  /**
   * Gets column labels.
   * 
   * @param columnIndex The column index.
   * @return The list of column label objects.
   */
  public List<Object> getColumnLabelValues(int columnIndex) {
    Summary summary = mColumnAccessor.get(columnIndex);
    return makeLabelValues(summary);
  }
  
  /**
   * Initializes the maps for retrieving row and column labels.
   */
  private void initRowAndColumnLabelsMaps() {
    mRowLabelsMap = new TreeMap<Integer, String>();
    makeLabelsMap(true);
    mColumnLabelsMap = new TreeMap<Integer, String>();
    makeLabelsMap(false);
  }
  
  /**
   * Makes the label map.
   * 
   * @param isRow Specify row or column labels.
   */
  private void makeLabelsMap(boolean isRow) {
    int lvlCnt = isRow ? mRowLevelCount : mColumnLevelCount;
    List<Summary> accessor = isRow ? mRowAccessor : mColumnAccessor;
    Map<Integer, String> labelsMap = isRow ? mRowLabelsMap : mColumnLabelsMap;
    // Index 0, the total, is never labelled. Only summaries at the deepest level of their axis are
    // mapped, keyed by accessor index.
    for(int i = 1; i < accessor.size(); i++ ) {
      Summary summary = accessor.get(i);
      int lvl = summary.getLevel();
      if( lvl == lvlCnt ) {
        labelsMap.put(i, makeLabels(summary));
      }
    }
  }
  
  /**
   * Gets row label map.
   * 
   * @return The map.
   */
  public Map<Integer, String> getRowLabelsMap() {
    // Both maps are built together, so the first call to either getter also fills the other.
    if( mRowLabelsMap == null ) {
      initRowAndColumnLabelsMaps();
    }
    return mRowLabelsMap;
  }
  
  /**
   * Gets column label map.
   * 
   * @return The map.
   */
  public Map<Integer, String> getColumnLabelsMap() {
    if( mColumnLabelsMap == null ) {
      initRowAndColumnLabelsMaps();
    }
    return mColumnLabelsMap;
  }
  
  /**
   * Gets row labels.
   * 
   * @param rowIndex The row index.
   * @return The row label.
   */
  public String getRowLabels(int rowIndex) {
    Summary summary = mRowAccessor.get(rowIndex);
    return makeLabels(summary);
  }
  
  /**
   * Gets column labels.
   * 
   * @param columnIndex The column index.
   * @return The column labels.
   */
  public String getColumnLabels(int columnIndex) {
    Summary summary = mColumnAccessor.get(columnIndex);
    return makeLabels(summary);
  }
  
  /**
   * Adds a row entry for a row summary.
   * @return The list of entry.
   */
  private List<Entry> addDataRow() {
    List<Entry> rowEntries = new ArrayList<Entry>();
    mDataEntries.add(rowEntries);
    // The new list is added to mDataEntries before it is filled; the caller then appends to the
    // same list.
    return rowEntries;
  }
  
  /**
   * Sets data for the row summary from the given column summary.
   * 
   * @param summary The column summary.
   * @param rowEntries The current row entry to be filled.
   */
  private void setSubviewData(Summary summary, List<Entry> rowEntries) {
    // The summary argument is not read; the values come from the column accessor list.
    for(int j = 0; j < mColumnAccessor.size(); j++) {
      List<Object> vals = mColumnAccessor.get(j).getAggregateValues();
      rowEntries.add(new Entry(vals));
    }
  }
  
  /**
   * Sets row or column accessor list. The subtotal flag
   * <code>bRequireSubtotals</code> is used here.
   *  
   * @param summary The Summary instance.
   * @param forRow Specify row or column.
   */
  private void setAccessor(Summary summary, boolean forRow) {
    // With subtotals on, every summary gets an accessor index. With them off, only the root and
    // leaves do, and skipped summaries keep whatever index they had before.
    List<Summary> accessor = forRow ? mRowAccessor : mColumnAccessor;
    if( bRequireSubtotals ) {
      summary.setIndex(accessor.size());
      accessor.add(summary);
    }
    else if( summary.getLevel() == 0 || summary.isLeaf() ) {
      summary.setIndex(accessor.size());
      accessor.add(summary);
    }
  }
  
  /**
   * Creates a Tree node from a summary.
   * 
   * @param summary The Summary instance.
   * @param forRow Specify row or column.
   * @return The TreeNode instance.
   */
  private TreeNode<DataQueryResponse.Selection.Field> createTreeNode(Summary summary, boolean forRow) {
    TreeNode<DataQueryResponse.Selection.Field> node = new TreeNode<DataQueryResponse.Selection.Field>(summary);
    // Building any tree node turns subtotals off for every later setAccessor call on this view.
    bRequireSubtotals = false;
    List<Summary> summaries = summary.getChildren();
    if( summaries != null && summaries.size() > 0 ) {
      for(int j = 0; j < summaries.size(); j++) {
        Summary child = summaries.get(j);
        node.addChild(createTreeNode(child, forRow));
      }
    }
    return node;
  }
  
  /**
   * Populates the data entries and the Json view.
   */
  public void printJsonData() {
    populateDataEntries();
    populateJsonData();
  }
  
  /**
   * Builds the Json view of the row, column and data summaries.
   */
  private void populateJsonData()  {
    mColumnSummary = new JsonObject();
    Summary colView = ((CompositeSummary)mGlobalSummary).getSubview();
    List<Object> cvals = colView.getAggregateValues();
    List<String> colHeaders = mPresenter.getColumnHeaders();
    // HEADERS, VALUES and LABEL are written only when there is at least one header or datum. Each
    // datum value is read from the aggregates, so that list must hold at least mDatumCount
    // entries.
    if( (colHeaders.size() + mDatumCount) > 0 ) {
      JsonArray hdrs = new JsonArray();
      JsonArray values = new JsonArray();
      mColumnSummary.add("HEADERS", hdrs);
      mColumnSummary.add("VALUES", values);
      for(int i = 0; i < colHeaders.size(); i++) {
        hdrs.add(new JsonPrimitive(colHeaders.get(i)));
      }
      for(int i = 0; i < mDatumCount; i++) {
        values.add(new JsonPrimitive(cvals.get(i).toString()));
      }
      mColumnSummary.addProperty("LABEL", "All");
    }
    prepareJsonSummary(colView, mColumnSummary, false);
    
    mRowSummary = new JsonObject();
    // The row section's VALUES are taken from the column root's aggregates, the same values as the
    // column section.
    List<Object> rvals = colView.getAggregateValues();
    List<String> rowHeaders = mPresenter.getRowHeaders();
    if( (rowHeaders.size() + mDatumCount) > 0 ) {
      JsonArray hdrs = new JsonArray();
      JsonArray values = new JsonArray();
      mRowSummary.add("HEADERS", hdrs);
      mRowSummary.add("VALUES", values);
      for(int i = 0; i < rowHeaders.size(); i++) {
        hdrs.add(new JsonPrimitive(rowHeaders.get(i)));
      }
      for(int i = 0; i < mDatumCount; i++) {
        values.add(new JsonPrimitive(rvals.get(i).toString()));
      }
      mRowSummary.addProperty("LABEL", "All");
    }
    prepareJsonSummary(mGlobalSummary, mRowSummary, true);
    
    mDataSummary = new JsonObject();
    JsonArray dhdrs = new JsonArray();
    JsonArray dvalues = new JsonArray();
    mDataSummary.add("HEADERS", dhdrs);
    mDataSummary.add("VALUES", dvalues);
    for(int i = 0; i < mDatumCount; i++) {
      dhdrs.add(new JsonPrimitive(mDatumHeaders.get(i)));
    }
    for(int i = 0; i < mRowCount; i++) {
      JsonArray colJson = new JsonArray();
      for(int j = 0; j < mColumnCount; j++) {
        List<Object> vals = null;
        try {
          // A failing cell is printed and written as an empty string, so one bad cell does not
          // stop the export.
          vals = getData(i, j);
        }
        catch(DataQueryException e) {
          e.printStackTrace();
        }
        JsonElement elem = null;
        if( vals == null ) {
          elem = new JsonPrimitive("");
        }
        else {
          String txt = "";
          // The datum values of a cell are joined with single spaces. Values [5, 7] give "5 7". A
          // cell holding fewer than mDatumCount values throws here.
          for(int k = 0; k < mDatumCount; k++) {
            if( k > 0 && k < mDatumCount ) {
              txt += " ";
            }
            txt += vals.get(k);
          }
          elem = new JsonPrimitive(txt);
        }
        colJson.add(elem);
      }
      dvalues.add(colJson);
    }
    
    
    mJsonView = new JsonObject();
    mJsonView.add("ROWS", mRowSummary);
    mJsonView.add("COLUMNS", mColumnSummary);
    mJsonView.add("DATA", mDataSummary);
  }
  
  
  /**
   * Prepares Json summary view for serialization.
   * 
   * @param summary The Summary instance.
   * @param parent The parent Json object to put in the summarized view.
   * @param forRow Specify row or column.
   */
  private void prepareJsonSummary(Summary summary, JsonObject parent, boolean forRow) {
    List<Summary> summaries = summary.getChildren();
    if( summaries != null && summaries.size() > 0 ) {
      JsonArray arr = new JsonArray();
      parent.add("SUMMARY", arr);
      for(int j = 0; j < summaries.size(); j++) {
        Summary child = summaries.get(j);
        DataTuple dp = child.getViewID();
        // The label is the first member of the child's view id.
        Object label = dp.get(0);
        List<Object> vals = child.getAggregateValues();
        JsonObject item = new JsonObject();
        arr.add(item);
        JsonArray vs = new JsonArray();
        item.add("VALUES", vs);
        for(int i = 0; i < mDatumCount; i++) {
          vs.add(new JsonPrimitive(vals.get(i).toString()));
          item.addProperty("LABEL", label.toString());
        }
        prepareJsonSummary(child, item, forRow);
      }
    }
  }
  
  /**
   * Gets row count.
   */
  public int getRowCount() {
    return mRowCount;
  }
  
  /**
   * Gets column count.
   */
  public int getColumnCount() {
    return mColumnCount;
  }
  
  /**
   * Serializes the view data to Json format.
   * 
   * @return The string data.
   */
  public String serializeJson() {
    // A cached view is reused, so data changed after the first serialization is not shown until
    // mJsonView is rebuilt.
    if( mJsonView == null )
      populateJsonData();
    return mJsonView.toString();
  }
  
  /**
   * Presents reportlet view data in Json format.
   * 
   * @return String of Json format data.
   */
  public String toJson() {
    String jsonText = serializeJson();
    // Debug mode re-parses the compact text only to pretty-print it, with HTML escaping turned
    // off.
    if( bDebugMode ) {
      Gson gs = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();
      JsonParser parser = new JsonParser();
      JsonElement v = parser.parse(mJsonView.toString());
      jsonText = gs.toJson(v);
    }
    return jsonText;
  }
  
  /**
   * Gets data at rowIndex, columnIndex in the data matrix.
   * 
   * @param rowIndex Row of the matrix.
   * @param columnIndex Column of the matrix.
   * @param datumIndex The index of the datum.
   * @return Data value.
   * @throws FormulaException
   */
  public Object getValue(int rowIndex, int columnIndex, int datumIndex) throws FormulaException{
    try {
      List<Object> vals = getData(rowIndex, columnIndex);
      if( vals == null ) {
        // A null cell gives a null value, not an exception; an out-of-range datumIndex still
        // throws from the list.
        return null;
      }
      return vals.get(datumIndex);
    }
    catch(DataQueryException e) {
      throw new FormulaException("Failed in getData(rowIndex, columnIndex).", e);
    }
  }

  /**
   * Gets the label values for a row level.
   * 
   * @param rowIndex The index of the row.
   * @return List of label values.
   */
  public List<Object> getLabelValues(int rowIndex) {
    List<Object> labels = new ArrayList<Object>();
    Summary summary = mRowAccessor.get(rowIndex);
    if( summary != null ) {
      DataTuple tp = summary.getViewTupleID();
      int tpLen = tp.getMemberCount();
      for(int i = 0; i < tpLen; i++) {
        labels.add(tp.get(i));
      }
    }
    return labels;
  }
  
  /**
   * Gets row indices of summarized row.
   * 
   * @param groupRowIndex
   * @return List of row indice.
   */
  public List<Integer> getDetailedRowIndices(int groupRowIndex) {
    Summary summary = mRowAccessor.get(groupRowIndex);
    List<Integer> indices = null;
    if( summary != null ) {
      indices = summary.getViewIndices();
    }
    return indices;
  }
  
  /**
   * Gets the starting group at the row level specified.
   * 
   * @param level Row level.
   * @return The starting group.
   */
  public DataGrid.Group getStartGroupAtLevel(int level) {
    Summary summary = null;
    // Each step down follows the first child, so the result is the leftmost group at that level. A
    // level above the row level count returns null.
    if( level <= mPresenter.getRowLevelCount() ) {
      summary = mGlobalSummary;
      for(int i = 0; i < level; i++) { // internal loop to get to the top group at a level.
        summary = summary.getChildren().get(0);
      }
    }
    return summary != null ? summary : null;
  }
  
  /**
   * Gets list of row indices representing the rows of the grouping data.
   * @return List of indices.
   */
  public List<Integer> getGroupRowIndices() {
    Map<Integer, String> labelsMap = getRowLabelsMap();
    List<Integer> indices = new ArrayList<Integer>(labelsMap.keySet());
    // When no row is at the deepest level, index 0, the total row, is returned so the list is
    // never empty.
    if( indices.isEmpty() ) {
      indices.add(0);
    }
    return indices;
  }
  
  /**
   * Gets list of column indices representing the columns of the grouping data.
   * @return List of column indices.
   */
  public List<Integer> getGroupColumnIndices() {
    Map<Integer, String> labelsMap = getColumnLabelsMap();
    List<Integer> indices = new ArrayList<Integer>(labelsMap.keySet());
    // When no column is at the deepest level, index 0, the total column, is returned.
    if( indices.isEmpty() ) {
      indices.add(0);
    }
    return indices;
  }
  
  /**
   * Get data at row rowIndex and column columnIndex in the data matrix.
   * 
   * @param rowIndex
   * @param columnIndex
   * @return A List of objects with datum indices as the order.
   * @throws FormulaException
   */
  public List<Object> getDataValues(int rowIndex, int columnIndex) throws FormulaException {
    List<Object> vals = null;
    try {
      vals = getData(rowIndex, columnIndex);
    } catch (DataQueryException e) {
      throw new FormulaException("Failed to access data at row " + rowIndex + " and column " + columnIndex +".", e);
    }
    return vals;
  }
  
  /**
   * Sets the value at the cell of <i>rowIndex</i> and <i>columnIndex</i> for the datum specified by
   * <i>datumIndex</i>.
   * 
   * @param rowIndex
   * @param columnIndex
   * @param datumIndex
   * @param val
   * @throws FormulaException
   */
  public void setValue(int rowIndex, int columnIndex, int datumIndex, Object val) throws FormulaException {
    List<Object> vals = null;
    try {
      // The value is written into the list returned by getData, which for totals and intersections
      // comes from the summaries. A null list here throws a NullPointerException, which is not
      // wrapped.
      vals = getData(rowIndex, columnIndex);
      vals.set(datumIndex, val);
    } catch (DataQueryException e) {
      throw new FormulaException("Failed to access data at row " + rowIndex + " and column " + columnIndex +".", e);
    }
  }
  
  List<Summary> getRowAccessor() {
    return mRowAccessor;
  }
  
  List<Summary> getColumnAccessor() {
    return mColumnAccessor;
  }
}
