package oracle.xdo.template.online.dms.data;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import oracle.xdo.template.online.dms.api.internal.ComponentTemplate;
import oracle.xdo.template.online.dms.api.internal.CrosstabTemplate;
import oracle.xdo.template.online.dms.api.internal.IComponentData;
import oracle.xdo.template.online.dms.api.internal.IDataSetView;
import oracle.xdo.template.online.dms.api.internal.IDataSummaryView;
import oracle.xdo.template.online.dms.api.internal.TableTemplate;
import oracle.xdo.template.online.dms.api.internal.Template;
import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.DMSLoggerManager;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.common.internal.BindingInfo;
import oracle.xdo.template.online.dms.common.internal.DataTuple;
import oracle.xdo.template.online.dms.common.internal.IDataFieldView;
import oracle.xdo.template.online.dms.common.internal.IFieldView;
import oracle.xdo.template.online.dms.common.internal.IValueExpression;
import oracle.xdo.template.online.dms.formula.DataField;
import oracle.xdo.template.online.dms.formula.ExpressionField;
import oracle.xdo.template.online.dms.formula.FormulaException;

/**
 * Base view for component data; it builds a tree of summary views, where each level groups the
 * record indices of its parent.
 */
public abstract class DataSetView extends DataView implements IDataSetView {

  // A SearchKey object to be used in binary search operations on lists of summary views.
  static class SearchKey implements IDataSummaryView {
    private DataTuple mViewID = null;

    public SearchKey(DataTuple viewID) {
      super();
      mViewID = viewID;
    }

    public int compareTo(IDataSummaryView other) {
      // Compares only view IDs, so it matches the order of any list sorted by getViewID().
      return mViewID.compareTo(other.getViewID());
    }

    // Only the view ID matters in a search operation; the other methods are stubs.
    public DataTuple getViewID() {
      return mViewID;
    }

    public int getLevel() {
      return 0;
    }

    public IDataSummaryView getParent() {
      return null;
    }

    public List<Integer> getViewIndices() {
      return null;
    }

    public List<Object> getAggregateValues() {
      return null;
    }

    public int getViewSize() {
      return 0;
    }

    public int getViewSpan() {
      return 0;
    }

    public IDataSetView getDataSetView() {
      return null;
    }

    public List<IDataSummaryView> getChildren() {
      return null;
    }

    public IDataSummaryView getSubview() {
      return null;
    }

    public DataTuple getViewTupleID() {
      return null;
    }

    public DataTuple[] getViewIDPath() {
      return null;
    }

    public List<Object> findIntersectionValues(DataTuple[] dpPath,
                                               int startIndex,
                                               int numMeasures) {
      return null;
    }

    public BindingInfo getBindingInfo() {
      return null;
    }

    public int getSpanOffset() {
      return 0;
    }

    public String getFieldID() {
      return null;
    }

    public IData.TYPE getFieldType() {
      return null;
    }

    public int getSelfPosition() {
      return 0;
    }

    public void setSelfPosition(int poistion) {
    }
  }
  
  // A shared map of SearchKey objects tied to a reference DataTuple. Using a DataTuple here
  // serves to provide various object types, for searches on summary views.
  private static Map<DataTuple, SearchKey> sKeyStore = new HashMap<DataTuple, SearchKey>();
  protected static Logger sLog = DMSLoggerManager.getLogger("oracle.xdo.template.online.dms.data");
  
  DataSummaryView mDataSummaryView = null;
  ComponentTemplate mComponentTemplate = null;

  protected DataSetView(ComponentData componentData) {
    super(componentData);
    mComponentTemplate = (ComponentTemplate)mTemplate;
  }

  /**
  * Returns a single input file for data bound to the view.
  * @return File The input file
  */
  public File getInputDataFile() {
    // This assumes the component data's data set is a DataSet, because of the cast.
    return ((DataSet)mComponentData.getDataSet()).getInputDataFile();
  }

  /**
   * Returns a cached SearchKey for the given value, wrapped in a DataTuple.
   * See documentation on {@link #getSearchKey(DataTuple)}.
   * @param valueOfViewID A value to be searched
   */
  static SearchKey getSearchKey(Object valueOfViewID) {
    // The value is wrapped in a new DataTuple, so the cache lookup depends on DataTuple equality
    // rather than identity.
    return getSearchKey(new DataTuple(valueOfViewID));
  }

  /**
   * Returns the cached SearchKey for searchViewID, creating and caching it if absent.
   * To perform a binary search on a List of IDataSummaryViews, a search argument must be of IDataSummaryView type in order to
   * pass the comparator internal code, even if only a small subset of methods on IDataSummaryView can be implemented.
   * @param searchViewID A DataTuple value to be searched
   */
  static synchronized SearchKey getSearchKey(DataTuple searchViewID) {
    SearchKey sk = sKeyStore.get(searchViewID);

    // A key is created only on the first lookup of a tuple; later lookups for an equal tuple
    // return the same SearchKey.
    if (sk == null) {
      sk = new SearchKey(searchViewID);
      sKeyStore.put(searchViewID, sk);
    }

    return sk;
  }
  
  abstract int getMeasureCellStart(int level);
  abstract List<String> getSubviewFieldSequence();
  abstract int getSubviewDepth();
  abstract public int getRowFieldCount();
  abstract public int getColumnFieldCount();
  abstract public List<String> getRepeatableFieldIDsAtLevel(int groupLevel);

  public List<IValueExpression> getValueExpressionAt(int groupLevel) {
    return mComponentTemplate.getValueExpressionAt(groupLevel);
  }
  
  /**
    * @return all IDataFieldViews.
    */
  public Map<String, IDataFieldView> getDataFieldViewMap() {
    return mComponentData.getDataFieldViewMap();
  }

  /**
    * @return all ExpressionFields.
    */
  public Map<String, ExpressionField> getExpressionFieldMap() {
    return mComponentData.getExpressionFieldMap();
  }

  /**
    * @param fieldID
    * @return the data field view, or null if the lookup failed
    */
  public IDataFieldView getDataFieldView(String fieldID) {
    IDataFieldView idvf = null;

    // A failed lookup is logged and turned into a null return, so callers must check for null.
    try {
      idvf = mComponentData.getDataFieldView(fieldID);
    } catch(XDODmsException e) {
      String err = "getDataFieldView for " + fieldID + " failed!";
      sLog.warning(err);
    }

    return idvf;
  }

  public IFieldView getTemplateFieldView(String fieldID) {
    return mComponentData.getTemplateFieldView(fieldID);
  }

  public IDataSummaryView getDataSummaryView() {
    return mDataSummaryView;
  }

  /**
   * Does nothing here; subclasses that need crosstab column bindings override it.
   */
  void setBindingInfo(DataSummaryView summaryView, int level) {}

  // Builds the summary view for this level and recursively its sub views down to depth.
  SimpleSummaryView createSimpleSummaryView(Object viewID,
                                            List<String> fieldSequence,
                                            int level, int depth,
                                            List<Integer> indices,
                                            boolean isComposite)
    throws XDODmsException {
    String simpleSummaryField = null;

    // At or past the end of the sequence the summary field stays null.
    if (fieldSequence != null && level < fieldSequence.size()) {
      simpleSummaryField = fieldSequence.get(level);
    }

    SimpleSummaryView summaryView =
      new SimpleSummaryView(this, viewID, simpleSummaryField, indices, level,
                            isComposite);

    if (mTemplate instanceof TableTemplate) {
      List<BindingInfo> bnds =
        ((TableTemplate)mTemplate).getBindingInfoList();

      // Levels without a matching entry in the binding list get no binding info.
      if (bnds != null && level < bnds.size()) {
        BindingInfo bindingInfo = bnds.get(level);
        summaryView.setBindingInfo(bindingInfo);
      }
    } else if (mTemplate instanceof CrosstabTemplate &&
               ((CrosstabTemplate)mTemplate).getColumnFieldCount() > 0) {
      setBindingInfo(summaryView, level);
    }

    if (this instanceof TableView) {
      // level of fieldSequence goes from [0, size), on the other hand level of summary view is from[1, size + 1),
      // so running less than size is necessary
      if (level < fieldSequence.size()) {
         summaryView.runAggregation(indices, fieldSequence);
      }
    } else {
      summaryView.runAggregation(indices, fieldSequence);
    }

    if (level < depth) {
      Map<Object, List<Integer>> subViewIndicesMap = null;
      String fldID = summaryView.getFieldID();
      DataField df = null;

      // Old formula mode groups through the data field view; new mode uses the template's
      // expression field and fails hard if the path is missing.
      if (!mComponentData.mBusinessContext.useNewFormula()) {
        df = getDataFieldView(fldID);
        // getDataFieldView may return null, which would fail when this line dereferences it.
        subViewIndicesMap =
            ((DataFieldView)df).getLOVsSubIndicesMap(indices);
      } else {
        df = mComponentData.getTemplateDataField(fldID);

        if (df == null) {
          String errMsg = "Dataset doesn't contain this path: " + fldID;
          sLog.severe(errMsg);
          throw new XDODmsException(errMsg);
        }

        try {
          subViewIndicesMap =
              ((ExpressionField)df).getLOVsSubIndicesMap(indices);
        } catch (FormulaException e) {
          String errMsg = "Failed to get sub group indices for " + fldID;
          sLog.severe(errMsg);
          // The FormulaException is not chained, so only this message reaches the caller.
          throw new XDODmsException(errMsg);
        }
      }

      if (this instanceof ChartView &&
          ((ChartView)this).getColBindingInfoList() != null) {
        ChartView chartView = (ChartView)this;
        List<BindingInfo> bindList = chartView.getColBindingInfoList();
        int numRowFields = chartView.getRowFieldCount();
        // Column bindings are indexed past the row fields. For example, with 2 row fields, level 3
        // uses binding 1, while levels below 2 use the level itself.
        int h = (level < numRowFields) ? level : (level - numRowFields);
        BindingInfo bindingInfo = bindList.get(h);
        summaryView.setBindingInfo(bindingInfo);
      }

      // The child count is set before children are added; it equals the number of distinct values
      // in this group.
      summaryView.setChildrenCount(subViewIndicesMap.size());

      for (Map.Entry<Object, List<Integer>> ent :
           subViewIndicesMap.entrySet()) {
        Object subView = ent.getKey();
        List<Integer> subIndices = ent.getValue();

        // Recurses one level deeper with only the indices of this group.
        SimpleSummaryView ts =
          this.createSimpleSummaryView(subView, fieldSequence, level + 1,
                                       depth, subIndices, isComposite);

        summaryView.addChild(ts);
      }
    }

    return summaryView;
  }

  /**
    * @return the record count of the associated ComponentData
    */
  public int getRecordCount() {
    return mComponentData.getRecordCount();
  }

  /**
    * @return the ComponentData associated with this view
    */
  public IComponentData getComponentData() {
    return mComponentData;
  }

  public BusinessContext getBusinessContext() {
    return mTemplate.getBusinessContext();
  }

  public boolean isRepeaterView() {
    return false;
  }

  public boolean isDocumentView() {
    return false;
  }

  public Template getTemplate() {
    return mTemplate;
  }
}
