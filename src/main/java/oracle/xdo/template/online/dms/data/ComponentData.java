/*
 * Builds the data layer for one report component over a loaded data set. It resolves the
 * component's context path, opens a View on that path and registers each data field, formula and
 * literal the template uses as a column with an index. It then answers row and value queries
 * through that view. createDataView picks a view object by template type and triggers field
 * registration. Filtering narrows row indices in three steps: a component filter expression,
 * predicates (template or dynamic context), then an optional top/bottom-N pass. Sorting collects
 * sort fields by priority into column and direction arrays.
 */
package oracle.xdo.template.online.dms.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Logger;

import oracle.xdo.template.online.dms.api.IViewContext;
import oracle.xdo.template.online.dms.api.internal.ChartTemplate;
import oracle.xdo.template.online.dms.api.internal.ComponentTemplate;
import oracle.xdo.template.online.dms.api.internal.CrosstabTemplate;
import oracle.xdo.template.online.dms.api.internal.DynamicImageTemplate;
import oracle.xdo.template.online.dms.api.internal.FieldTemplate;
import oracle.xdo.template.online.dms.api.internal.IComponentData;
import oracle.xdo.template.online.dms.api.internal.IDataSet;
import oracle.xdo.template.online.dms.api.internal.IndexedRecord;
import oracle.xdo.template.online.dms.api.internal.ListTemplate;
import oracle.xdo.template.online.dms.api.internal.PriorityRecordBuffer;
import oracle.xdo.template.online.dms.api.internal.TableTemplate;
import oracle.xdo.template.online.dms.api.internal.Template;
import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.DMSLoggerManager;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.IDataView;
import oracle.xdo.template.online.dms.common.IPredicate;
import oracle.xdo.template.online.dms.common.IViewAccessor;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.common.internal.DMSFilter;
import oracle.xdo.template.online.dms.common.internal.DMSPredicate;
import oracle.xdo.template.online.dms.common.internal.DataAggregator;
import oracle.xdo.template.online.dms.common.internal.IDataFieldView;
import oracle.xdo.template.online.dms.common.internal.IFieldView;
import oracle.xdo.template.online.dms.common.internal.IValueExpression;
import oracle.xdo.template.online.dms.common.internal.UrlProperty;
import oracle.xdo.template.online.dms.dataset.DataSetImpl;
import oracle.xdo.template.online.dms.dataset.View;
import oracle.xdo.template.online.dms.formula.DataField;
import oracle.xdo.template.online.dms.formula.EvaluationContext;
import oracle.xdo.template.online.dms.formula.Expression;
import oracle.xdo.template.online.dms.formula.ExpressionContext;
import oracle.xdo.template.online.dms.formula.ExpressionDataSet;
import oracle.xdo.template.online.dms.formula.ExpressionField;
import oracle.xdo.template.online.dms.formula.ExpressionHandler;
import oracle.xdo.template.online.dms.formula.FormulaException;
import oracle.xdo.template.online.dms.util.DMSDataUtil;

/**
 * Serves as the data source for the view objects built in createDataView. It is also the
 * ExpressionDataSet that ExpressionField and ExpressionFieldView instances receive in their
 * constructors.
 */
public class ComponentData implements IComponentData, ExpressionDataSet {
  protected static Logger sLog =
    DMSLoggerManager.getLogger("oracle.xdo.template.online.dms.service.impl");
 
  // initiated from constructor
  //
  IDataSet mIDataSet = null;
  /**
   * Backing data taken from the concrete DataSet; every View in this class is created from it.
   */
  DataSetImpl mDataSetImpl = null;
  /**
   * Data path of the node this component iterates. initialize resolves it from the template, then
   * enclosing repeaters, and finally the business context.
   */
  String mContextPath = null;

  // For sorting purpose
  int[] mSortColumnSequence = null;
  /**
   * Parallel arrays filled by populateSortInfo in ascending priority order: entry k holds the view
   * column and direction of the k-th sort field. Both stay null while no sort field has been
   * added.
   */
  int[] mSortDirection = null;
  
  /**
   * When non-null, getRecordCount reports its size instead of the view's full row count.
   */
  private List<Integer> mFilteredIndices = null;
  /**
   * Sorted copy of the template's used field paths, taken in initialize; it is empty when the
   * template returns null.
   */
  private Set<String> mFieldsUsed = null;
  /**
   * Template-level filter captured in initialize. Its predicates are bound in
   * populateDataFieldViewMap, and filterForTopOrBottomElementsIfAny merges it with passed filters.
   */
  DMSFilter mFilter = null;
  Template mTemplate = null;
  /**
   * Raw data field views keyed by field path, which keeps one view per field. getDataFieldView
   * creates them lazily and the populate methods create them eagerly.
   */
  Map<String, IDataFieldView> mDataFieldViewMap = null;
  /**
   * Field views keyed by the template's field ID rather than by data path, as returned by
   * getTemplateFieldView. A value may be a data view, a literal view or a formula view.
   */
  Map<String, IFieldView> mIFieldViewMap = new HashMap<String, IFieldView>();
  /**
   * Stays -1 until getRecordCount runs while a component view exists; it is refreshed only on such
   * calls.
   */
  private int mRecordCount = -1;

  BusinessContext mBusinessContext = null;
  /**
   * Column index of each registered field in mComponentView, keyed by field path or formula ID.
   * Filter predicates and the top/bottom pass look up their columns here.
   */
  Map<String, Integer> mFieldIndexMap = null;
  oracle.xdo.template.online.dms.dataset.DataSet mDataStore = null;
  /**
   * The View that every row accessor reads. It is created on the context path by whichever of
   * createDataView, getComponentView, getDataFieldView or populateDataFieldViewMap runs first.
   * Several createDataView cases replace it.
   */
  View mComponentView = null;
  
  List<FieldTemplate> mFieldTemplates = null;
  /**
   * Field views in template order, returned by getTemplateFieldViews. A dynamic image contributes
   * two entries: image first, then alt text.
   */
  List<IFieldView> mFieldViews = new ArrayList<IFieldView>();
  //-- Formula/ExpressionField related fields/methods
  List<ExpressionField> mExpressionFields = new ArrayList<ExpressionField>();
  List<IFieldView> mSortFieldViews = null;
  /**
   * Formula views for functor field templates, keyed by field ID. The map is created only when the
   * first functor appears, so it can be null.
   */
  Map<String, ExpressionFieldView> mExpressionFieldViewMap = null;
  /**
   * Expression fields for new-formula mode, keyed by raw field path or by formula field ID.
   * Expression variables are looked up here before falling back to getDataFieldView.
   */
  Map<String, ExpressionField> mExpressionFieldMap = 
    new HashMap<String, ExpressionField>();
  /**
   * Handlers of multivalued, non-terminal formulas keyed by field ID. getDataFieldType uses them
   * when the business context has no type for an ID.
   */
  Map<String, ExpressionHandler> mExpressionHandlerMap = 
    new HashMap<String, ExpressionHandler>();
  //--
  List<String> mFieldIDs = null;
  
  /**
   * Sort fields keyed by numeric priority. TreeMap iteration gives the key order used by
   * getSortFieldViews and populateSortInfo.
   */
  Map<Integer, DataField> mSortFieldViewPriorityMap = null;
  //Component element filter if any
  ExpressionHandler mComponentFilter = null;
    
  /**
   * Construction without a template: no filter, used-field set or field templates are recorded.
   * Field views must be requested explicitly through getDataFieldView.
   */
  public ComponentData(IDataSet dataSet, BusinessContext businessContext){
    mBusinessContext = businessContext;
    mIDataSet = dataSet;
    // The cast requires this package's concrete DataSet; any other IDataSet implementation fails
    // with ClassCastException.
    mDataSetImpl = ((DataSet)dataSet).getDataSetImpl();
    mDataFieldViewMap = new HashMap<String, IDataFieldView>();
    mFieldIndexMap = new TreeMap<String, Integer>();
    mContextPath = businessContext.getContextPath();
  }
  
  /**
   * initialize resolves the context path, business context and filter first; then the field list
   * is taken according to the template kind.
   */
  public ComponentData(IDataSet dataSet, Template template){
     initialize(dataSet, template);
     // A dynamic image is also cast to ComponentTemplate, so testing it first decides its branch.
     // It records only field IDs, with no field templates and no component filter.
     if (template instanceof DynamicImageTemplate){
       mFieldIDs = ((ComponentTemplate)template).getFieldIDs();
     }
     else if (template instanceof ComponentTemplate){
       ComponentTemplate compTemp = (ComponentTemplate)template;
       mFieldTemplates = compTemp.getFieldTemplates();
       mFieldIDs = ((ComponentTemplate)template).getFieldIDs();
       // This filter expression runs before predicate filters in filterData(List, DMSFilter).
       mComponentFilter = compTemp.getFilterExpressionHandler();
     }
  }
  
  /**
   * Walks up the chain of ancestor repeaters. The current path is replaced whenever it is still
   * null or an ancestor's path contains it; the business context path is the fallback. Example:
   * own path /G1/G2 and parent /G1/G2/G3 give /G1/G2/G3, while a grandparent /G1 does not contain
   * that and is ignored.
   */
  private String calculateContextPath(Template t){
    String currPath = t.getContextPath();
    Template parentRepeater = t.getAncestorRepeater();
    while (parentRepeater != null) {
      String ctxPath = parentRepeater.getContextPath();
      // indexOf matches any substring, not only a prefix.
      if (currPath == null || ctxPath.indexOf(currPath) >= 0)
        currPath = ctxPath;
      parentRepeater = parentRepeater.getAncestorRepeater();
    }
    if (currPath == null) {
      currPath = mBusinessContext.getContextPath();
    }    
    return currPath;
  }
  
  /**
   * The resolved path is written back into the template before anything else is captured. Later
   * reads of mTemplate.getContextPath, in createDataView and in filterData's positional
   * predicates, therefore see the resolved value.
   */
  private void initialize(IDataSet dataSet, Template template){
         
    mTemplate = template;
    mContextPath = template.getContextPath();
    
    Template parentRepeater = template.getAncestorRepeater();
    
    if (parentRepeater != null) {
            
      String parentPath = calculateContextPath(parentRepeater);
      if (mContextPath == null) {
        mContextPath = parentPath;
      }
      else if (parentPath != null && parentPath.indexOf(mContextPath) >= 0) {
        mContextPath = parentPath;
      }
      
    }
    
    mBusinessContext = template.getBusinessContext();
    // Last fallback, used when neither the template nor any repeater supplies a path.
    if (mContextPath == null) {
      mContextPath = mBusinessContext.getContextPath();
    }
    mTemplate.setContextPath(mContextPath);
    
    
    mIDataSet = dataSet;
    mDataSetImpl = ((DataSet)dataSet).getDataSetImpl();
    
    Set<String> usedFields = template.getUsedDataFields();
    mFieldsUsed = 
        (usedFields == null)? new TreeSet<String>() : 
          new TreeSet<String>(usedFields);
    
    mFieldIndexMap  = new TreeMap<String, Integer>();
    mDataFieldViewMap = new HashMap<String, IDataFieldView>();
    
    mFilter = template.getFilter();
           
  }
  
  /**
   * Priorities below 1000 are stored as given, so reusing one replaces the earlier field.
   * Priorities of 1000 or more are offset by the current map size. Example: three fields added at
   * 1000 into an empty map land at 1000, 1001 and 1002, keeping their insertion order.
   */
  public void addSortFieldView(Integer priority, DataField sortFieldView) {
    
    if (mSortFieldViewPriorityMap == null) {
      mSortFieldViewPriorityMap = new TreeMap<Integer, DataField>();
    }
    
    int calculatedPriority = priority;
    if (priority >= 1000) {
      calculatedPriority += mSortFieldViewPriorityMap.size();
    }
    mSortFieldViewPriorityMap.put(calculatedPriority, sortFieldView);
    
  }
  
  /**
   * Returns the sort fields in ascending priority, or null rather than an empty array when none
   * were added.
   */
  public DataField[] getSortFieldViews() {
    DataField[] fvss = null;
    if (mSortFieldViewPriorityMap != null && 
        mSortFieldViewPriorityMap.size() > 0) {
      List<DataField> li = new ArrayList<DataField>();
      for (Map.Entry<Integer,DataField> ent : mSortFieldViewPriorityMap.entrySet()) {
        li.add(ent.getValue());
      }
      fvss = li.toArray(new DataField[0]);
    }
    return fvss;
  }
  
  /**
   * Wraps each row index in an IndexedRecord bound to this object and sorts the records by their
   * natural ordering. With a null subset, rows 0 to getRecordCount()-1 are used. Returns null when
   * there are no sort fields, so callers keep their own order.
   */
  public List<IndexedRecord> sortRecordSubset(List<Integer> subSetIndices) {
    
    DataField[] sfvs = getSortFieldViews();
    List<IndexedRecord> indexedRecords = null;
    if (sfvs != null && sfvs.length > 0) {
      int rcnt = subSetIndices != null ? 
                 subSetIndices.size() : getRecordCount();
      indexedRecords = new ArrayList<IndexedRecord>(rcnt);
      for (int i=0; i<rcnt; i++) {
        int idx = subSetIndices != null ?
                  subSetIndices.get(i) : i;
        IndexedRecord recKey = new IndexedRecord(idx, this);
        indexedRecords.add(recKey);
      }
      // order the records by the sort fields
      Collections.sort(indexedRecords);
    }
    return indexedRecords;
  }
  
  public Map<String, Integer> getFieldIndexMap(){
    return mFieldIndexMap;
  }
  
  /**
   * The field must already be registered, because the map value is unboxed directly. An
   * unregistered ID throws NullPointerException.
   */
  public int getFieldIndex(String fieldID) {
    return mFieldIndexMap.get(fieldID).intValue();
  }

  private boolean hasDataLoaded(){
    return ((DataSet)mIDataSet).hasDataLoaded();
  }
  
  protected void computeContextPath(){
  }
  
  public String getContextPath(){
    return mContextPath;
  }
  
  /**
   * Binds the predicate's first field and its optional second field to data field views. An
   * unknown field is only logged, which leaves that side unbound.
   */
  public void setPredicateView(IPredicate predicate){

    try {
      String fldID = predicate.getFieldID();
      if (fldID != null){
        IDataFieldView idfv = getDataFieldView(fldID);
        predicate.setDataFieldView(idfv);
      }
      String secondFldID = predicate.getSecondFieldID();
      if (secondFldID != null){
        IDataFieldView idfv = getDataFieldView(secondFldID);
        predicate.set2ndDataFieldView(idfv);
      }
    } catch (XDODmsException e) {
      sLog.severe("Set Predicate View failed!");
    }
    
  }
  
  /**
   * Returns the cached view, or registers the field. Registration checks that the column exists in
   * the loaded data, creates the component view lazily on mContextPath, adds the column and caches
   * a DataFieldView with its index. An unknown field raises XDODmsException.
   */
  public IDataFieldView getDataFieldView(String fieldID)
    throws XDODmsException{
    
    IDataFieldView idfv = mDataFieldViewMap.get(fieldID);
    if (idfv == null){
      // the field must exist in the loaded data set
      //
      if (mDataSetImpl == null || mDataSetImpl.getColumn(fieldID) < 0){
        String errMsg = "Requested field " + 
                  fieldID + 
                  " is not found in BusinessView!";
        errMsg += "\nAvailable fields are: "; 
        // The message lists only fields already registered in mDataFieldViewMap, not every column
        // of the data set.
        for (Map.Entry<String, IDataFieldView> ent
            :mDataFieldViewMap.entrySet()) {
          errMsg += "\n" + ent.getKey();
        }
        sLog.severe(errMsg);
        throw new XDODmsException(errMsg);
       }
      if (mComponentView == null){
        mComponentView = mDataSetImpl.createView(mContextPath);
      }
      
      int idx = 0;
      // A field the business context has no type for still gets a view, but no column is added and
      // its index stays 0.
      if (mBusinessContext.getFieldType(fieldID) != null){
        idx = mComponentView.addColumn(fieldID, false);
      }
      mFieldIndexMap.put(fieldID, idx);
      idfv = new DataFieldView(this, fieldID);
      ((DataFieldView)idfv).setFieldIndex(idx);
      mDataFieldViewMap.put(fieldID, idfv);
      
    }
    
    return idfv;
  }
  
  /**
   * Creates the view lazily; it remains null while no context path is known.
   */
  public View getComponentView(){
    if (mComponentView == null && mContextPath != null) {
      mComponentView = mDataSetImpl.createView(mContextPath);
    }    
    return mComponentView;
  }

  
  public Map<String, IDataFieldView> getDataFieldViewMap() {
    return mDataFieldViewMap;
  }
  
  /**
   * Reads the IDs from the template on each call rather than using mFieldIDs; returns null for
   * non-component templates.
   */
  public List<String> getFieldIDs(){
    
    if (mTemplate instanceof ComponentTemplate){
       return ((ComponentTemplate)mTemplate).getFieldIDs();
    }   
    return null;
  }
  
  /**
   * Recomputes and caches the count only while a component view exists. Otherwise it returns the
   * last cached value, which starts at -1.
   */
  public int getRecordCount(){
    if (mComponentView != null) {
      if (mFilteredIndices != null)
        mRecordCount = mFilteredIndices.size();
      else
        mRecordCount = mComponentView.getRowCount();
    }
    return mRecordCount;
  }
  
  /**
   * Registers one field template on demand. Each used data path becomes a column. The field itself
   * then becomes a formula column if it is a functor, or else the data view of its ID with a
   * literal fallback. The result is appended to mFieldViews and keyed by ID in mIFieldViewMap.
   */
  public void populateDataFieldViewMap(FieldTemplate fieldTemplate) {
    
    Set<String> fieldPaths = fieldTemplate.getUsedDataFields();
    if (mComponentView == null) {
      // When no view exists yet, the path DMSDataUtil derives from the used paths is replaced by
      // the template's resolved ancestor path if that contains it. Example: derived /G1/G2 with
      // resolved /G1/G2/G3 creates the view on /G1/G2/G3.
      String ctxPath = DMSDataUtil.findLongestContextPath(fieldPaths);
      String currParent = calculateContextPath(mTemplate);
      if (currParent.indexOf(ctxPath)>=0){
        ctxPath = currParent;
      }
      mComponentView = mDataSetImpl.createView(ctxPath);
    }
    for (String fld:fieldPaths) {
      // Columns are added without checking the cache, so each call puts a fresh DataFieldView for
      // the path into mDataFieldViewMap.
      int idx = mComponentView.addColumn(fld, false);
      mFieldIndexMap.put(fld, idx);
      DataFieldView idf = new DataFieldView(this, fld);
      idf.setFieldIndex(idx);
      mDataFieldViewMap.put(fld, idf);
    }
    String fldID = fieldTemplate.getFieldID();
    if (fieldTemplate.isFunctor()) {
      
      if (mExpressionFieldViewMap == null)
        mExpressionFieldViewMap = new HashMap<String, ExpressionFieldView>();
      
      ExpressionFieldView exprView = new ExpressionFieldView(this, fieldTemplate);
      // The formula view is stored as a column of the component view and remembers its own index.
      int idx = mComponentView.addFormulaColumn(fldID, exprView);
      exprView.setFieldIndex(idx);
      mExpressionFieldViewMap.put(fldID, exprView);
      mFieldViews.add(exprView);
      mIFieldViewMap.put(fldID, exprView);
    }
    else {
      IDataFieldView idfv = mDataFieldViewMap.get(fldID);
      // An ID with no data view that is flagged literal gets a constant-value view built from its
      // value expression.
      if (idfv == null && fieldTemplate.isLiteral()){
        IValueExpression iv = fieldTemplate.getValueExpression();
        idfv = new DataFieldView(this, iv, fieldTemplate);
      }
      mFieldViews.add(idfv);
      if (fldID != null)
        mIFieldViewMap.put(fldID, idfv);
    }

  }
  
  public List<ExpressionField> getExpressionFields() {
    return mExpressionFields;
  }
  
  /**
   * Registers every field the template uses, in this order. First the raw paths in mFieldsUsed.
   * Then each field template, handled as a dynamic image, a new-style expression, or a functor,
   * literal or data field. Then the component filter and aggregator expressions, and last the URL
   * bindings and filter predicates. Columns are added straight to mComponentView, so it has to
   * exist first.
   */
  private void populateDataFieldViewMap(){

    // e.g., /Group1/Country
    if (mFieldsUsed != null){
      // A field unknown to the business context is only warned about. A failing addColumn is
      // logged and that field is skipped, so a later lookup of it goes through getDataFieldView.
      for (String fld:mFieldsUsed){
        if (fld != null && !fld.isEmpty()){
          IData.TYPE ty = mBusinessContext.getFieldType(fld);
          if (ty != null){
            try{
              int idx = mComponentView.addColumn(fld, false);
              mFieldIndexMap.put(fld, idx);
              // New-formula mode stores ExpressionFields in mExpressionFieldMap, while the older
              // mode stores DataFieldViews in mDataFieldViewMap. The two modes therefore fill
              // different maps.
              if (mBusinessContext.useNewFormula()){
                ExpressionField idf = new ExpressionField(fld, this);
                idf.setFieldIndex(idx);
                mExpressionFieldMap.put(fld, idf);
              }
              else {
                DataFieldView idf = new DataFieldView(this, fld);
                idf.setFieldIndex(idx);
                mDataFieldViewMap.put(fld, idf);
              }
            } catch (Exception e) {
              String errLog = e.getMessage();
              errLog += "\nTried to add an invalid column " + fld + "." +
                   " \nThe loaded data set doesn't contain this field.\n";
              sLog.severe(errLog);
            }
          }
          else{            
            sLog.warning("Invalid Field path used: " + fld);
          }
        }
      }
    }
    
    // loop through all field templates
    if (mFieldTemplates != null) {
      for(FieldTemplate fldTmp:mFieldTemplates) {
        String fldID = fldTmp.getFieldID();
        // Constant across the loop; it is read only in the new-formula branch, which collects each
        // field's ExpressionField for column LOVs.
        boolean bForTableColumnLOVs = mTemplate instanceof TableTemplate &&
          ((TableTemplate)mTemplate).forColumnLOVs();
          
          if (fldTmp instanceof DynamicImageTemplate) { 
            DynamicImageTemplate dynaImage = (DynamicImageTemplate)fldTmp;
            if (dynaImage.isExternalUrl()) // no data needed for external
            {
              continue;
            }
            // Image and alt-text fields are bound through getDataFieldView and appended in that
            // order. If the image lookup throws, the alt text is not attempted.
            try {
              //always bind a single data field for the url
              String imgUrl = dynaImage.getImageDataField();
              IDataFieldView idfv1 = getDataFieldView(imgUrl);
              mFieldViews.add(idfv1);
              String altUrl = dynaImage.getAltTextDataField();
              IDataFieldView idfv2 = getDataFieldView(altUrl);
              mFieldViews.add(idfv2);
            } catch (XDODmsException e) {
              e.printStackTrace();
            }  
            
            continue;
          } // end of if (fldTmp instanceof DynamicImageTemplate) 
          

          // In new-formula mode, every non-image template is handled in this branch and the
          // functor and literal handling below is skipped.
          if (mBusinessContext.useNewFormula()) {
            ExpressionHandler exprHandler = fldTmp.getExpressionHandler();
            if (exprHandler != null) {
              Set<String> exprVars = exprHandler.getUsedVariables();
              // Each variable resolves first to an ExpressionField registered earlier, which then
              // takes the handler's null ordering. Otherwise it resolves to a lazily created data
              // view. Failures are printed and binding continues with whatever was found.
              for (String var: exprVars) {
                DataField idfv = null;
                try {
                  idfv = mExpressionFieldMap.get(var);
                  if (idfv == null) {
                    idfv = getDataFieldView(var);
                  }
                  else {
                    ((ExpressionField)idfv).setNullsOrderFirst(exprHandler.isNullsOrderFirst());
                  }
                } catch (XDODmsException e) {
                  e.printStackTrace();
                }
                try {
                  exprHandler.bindDataField(idfv);
                } catch (FormulaException e) {
                  e.printStackTrace();
                }
              }
              
              // Only non-terminal, multivalued expressions become formula columns. The handler is
              // tagged with the field ID and its values are filled into an ExpressionField of the
              // expression's data type. That field is added to the view and to both maps.
              if (!exprHandler.isTerminalExpression() && exprHandler.isMultivalued()) {
                exprHandler.setExpressionID(fldID);
                ExpressionContext.DATA_TYPE dty = 
                    exprHandler.getExpression().getDataType();
                ExpressionField exprView = new ExpressionField(fldID, this, dty);
                exprView.setNullsOrderFirst(exprHandler.isNullsOrderFirst());
                exprView.fillValues(exprHandler);
                int idx = mComponentView.addFormulaColumn(fldID, exprView);    
                exprView.setFieldIndex(idx);
                mExpressionFieldMap.put(fldID, exprView);
                mExpressionHandlerMap.put(fldID, exprHandler);
              }
              
              // For column-LOV tables the field's ExpressionField is collected. It is null when
              // fldID was registered neither here nor in the first pass.
              if (bForTableColumnLOVs) {
                ExpressionField exprField= 
                  mExpressionFieldMap.get(fldID);
                mExpressionFields.add(exprField);
              }
            }
            continue;
          }
         
          // programmed formula
          if (fldTmp.isFunctor()) {     
            if (mExpressionFieldViewMap == null)
              mExpressionFieldViewMap = new HashMap<String, ExpressionFieldView>();
            ExpressionFieldView exprView = new ExpressionFieldView(this, fldTmp);
            int idx = mComponentView.addFormulaColumn(fldID, exprView);
            exprView.setFieldIndex(idx);
            mExpressionFieldViewMap.put(fldID, exprView);
            mFieldViews.add(exprView);
            mIFieldViewMap.put(fldID, exprView);
          
          }
          else {
            // A plain field reuses the view from the first pass, and a literal gets a constant
            // view. Otherwise the functor map is consulted, but a view found there is only keyed
            // in mIFieldViewMap and not appended to mFieldViews.
            IFieldView idfv = mDataFieldViewMap.get(fldID);
            if (idfv == null && fldTmp.isLiteral()){
              IValueExpression iv = fldTmp.getValueExpression();
              idfv = new DataFieldView(this, iv, fldTmp);
            }
            if (idfv != null)
              mFieldViews.add(idfv);
            else {
              // Stays null if no functor template has created
              // mExpressionFieldViewMap yet.
              idfv = (mExpressionFieldViewMap != null)?
                mExpressionFieldViewMap.get(fldID) : null;
            }
            if (fldID != null)
              mIFieldViewMap.put(fldID, idfv);
          }
          
      } 
    } // end of if (mFieldTemplates != null) {
      
    // Populate Component element filter
    if (mComponentFilter != null) {
      // Binds the component filter's variables against the expression fields so filterData can
      // evaluate it later.
      DMSDataUtil.populateFilterExpressionFields(mComponentFilter, this,
                                                 mExpressionFieldMap);
    }
    
    
    // Aggregator variables are looked up only in mExpressionFieldMap, with no getDataFieldView
    // fallback. They rely on the passes above having registered them.
    if (mBusinessContext.useNewFormula()) {
      if (mTemplate instanceof ComponentTemplate) {
        Map<Integer, DataAggregator> aggMap =
                   ((ComponentTemplate)mTemplate).getDataAggregatorMap();
        if (aggMap != null) {
          for (Map.Entry<Integer, DataAggregator> ent:aggMap.entrySet()) {
            DataAggregator aggr = ent.getValue();
            List<Expression> li = aggr.getExpressions();
            for (Expression expr:li) {
              EvaluationContext ectx = expr.getEvaluationContext();
              Set<String> vars = ectx.getUsedFields();
              for (String var:vars) {
                DataField idfv = 
                  mExpressionFieldMap.get(var);
                ectx.bindDataField(idfv);
              }
            }        
          }
        }
      }
    }
    
    // URL bindings and filter predicates are resolved last, after the other views exist, and only
    // for component templates.
    if (mTemplate != null && mTemplate instanceof ComponentTemplate) {
      List<UrlProperty> urls = ((ComponentTemplate)mTemplate).getUrlProperties();
      if (urls != null && urls.size() > 0) {
        for (UrlProperty url:urls) {
          setUrlDataBindingView(url);
        }
      }
      
      // Set Predicate
      if (mFilter != null) {
        List<IPredicate> predicates = mFilter.getPredicates();
        if (predicates != null) {
          for (IPredicate predicate : predicates) {
            setPredicateView(predicate);
          }
        }
      }
    }
  }
  
  /**
   * Binds a handler's variables the same way the field-template loop does, but does not copy the
   * handler's null ordering onto existing expression fields. A null handler is ignored.
   */
  private void processFormulaExpression(ExpressionHandler exprHandler) {
    
    if (exprHandler != null) {
        Set<String> exprVars = exprHandler.getUsedVariables();
        for (String var: exprVars) {
          DataField idfv = null;
          try {
            idfv = mExpressionFieldMap.get(var);
            if (idfv == null) {
              idfv = getDataFieldView(var);
            }
          } catch (XDODmsException e) {
            e.printStackTrace();
          }
          try {
            exprHandler.bindDataField(idfv);
          } catch (FormulaException e) {
            e.printStackTrace();
          }
        }
   
    }

  }

  /**
   * Gives each binding field of the URL its data view; a URL whose bindings are not valid is left
   * untouched.
   */
  public void setUrlDataBindingView(UrlProperty url){
    // intended to consume data binding fields in the url
    if (url.isBindingsValid()){
      Set<String> flds = url.getBindingFields();
      if (flds != null){
        for (String fld:flds){
          try {
            IDataFieldView idfv = getDataFieldView(fld);
            url.setDataBindingFieldView(fld, idfv);
          } catch (XDODmsException e) {
            sLog.severe("Impossible to come here!");
          }
        }
      }
    }
    
  }

  
  public List<IFieldView> getTemplateFieldViews(){
    return mFieldViews;
  }
  
  /**
   * Keyed by template field ID; returns null for IDs the populate methods did not register.
   */
  public IFieldView getTemplateFieldView(String fieldID){
    
    return mIFieldViewMap.get(fieldID);
    
  }
   
  /**
   * Reads mExpressionFieldMap, which the new-formula branches fill.
   */
  public DataField getTemplateDataField(String fieldID){
    
    return mExpressionFieldMap.get(fieldID);
    
  }

  
  /**
   * Flattens the priority map into the parallel sort arrays. Example: priorities {5: A at column
   * 2, 1000: B at column 0} give columns [2, 0] and directions [dirA, dirB]. Field indices are
   * read at call time, so registration must happen first. With no sort fields the arrays keep
   * their previous values.
   */
  void populateSortInfo(){
    
    int sortCols = 
      (mSortFieldViewPriorityMap != null)? mSortFieldViewPriorityMap.size() : 0;

    if (sortCols > 0){
      mSortColumnSequence = new int[sortCols];
      mSortDirection = new int[sortCols];
    }
    
    int idx = 0;
    if (sortCols > 0)
      for (Map.Entry<Integer, DataField> ent :
             mSortFieldViewPriorityMap.entrySet()) {
        DataField ifv = ent.getValue();
        int col = ifv.getFieldIndex();
        int sortDir = ifv.getSortDirection();

        mSortDirection[idx] = sortDir;
        mSortColumnSequence[idx] = col;
        idx++;
      }
  }
  
  /**
   * Chooses the view object for the template type and prepares its data. Most cases create a fresh
   * component view on mContextPath, replacing any earlier one, and then register fields. Types
   * without a case return null.
   */
  public IDataView createDataView(Template.TYPE tp)
    throws XDODmsException{
    
    IDataView dataView = null;
    if (tp == null){
      throw new XDODmsException("Missing Template type for!");
    }
    
    switch (tp){
    // Fields are registered only when a context path is known, using whatever component view
    // already exists.
    case COMPOSITE_FIELD:
      dataView = new CompositeFieldView(this);
      if (mContextPath != null){
        populateDataFieldViewMap();
      }
      break;
    // A single data field processes no field templates. In new-formula mode only its expression
    // variables are bound to data views, and binding proceeds even after a failed lookup.
    case DATA_FIELD:
      dataView = new DataView(this);
      mComponentView = 
        mDataSetImpl.createView(mContextPath);
      if (mBusinessContext.useNewFormula() && mTemplate instanceof FieldTemplate) {
        ExpressionHandler exprh = 
            ((FieldTemplate)mTemplate).getExpressionHandler();
        Set<String> exprVars = exprh.getUsedVariables();
        for (String var: exprVars) {
          IDataFieldView idfv = null;
          try {
            idfv = getDataFieldView(var);
          } catch (XDODmsException e) {
            e.printStackTrace();
          }
          try {
            exprh.bindDataField(idfv);
          } catch (FormulaException e) {
            e.printStackTrace();
          }
        }
     
      }     
      break;
    case DYNAMIC_IMAGE:
      dataView = new CompositeFieldView(this);
      mComponentView = 
        mDataSetImpl.createView(mContextPath);
      populateDataFieldViewMap();
      break;
    case CROSSTAB:
      dataView = new CrosstabView(this);
      mComponentView = 
        mDataSetImpl.createView(mContextPath);
      populateDataFieldViewMap();
      
      break;
    // TABLE keeps any existing component view instead of creating one.
    case TABLE:
      dataView = new TableView(this);
      populateDataFieldViewMap();
      break;
    // The repeater view builds its own View, which becomes the component view before fields are
    // registered.
    case REPEAT_SECTION:
      dataView = new DataRepeaterView(this);
      mComponentView = ((DataView)dataView).getView();
      populateDataFieldViewMap();
      break;
    case LIST:
        // List templates supply their field templates here rather than in the constructor, before
        // registration runs.
        ListTemplate listTemplate = (ListTemplate)mTemplate;
        dataView = new ListView(this, listTemplate);
        mFieldTemplates = listTemplate.getFieldTemplates();
        mComponentView = 
          mDataSetImpl.createView(mContextPath);

        populateDataFieldViewMap();
      break;      
    // Charts and gauges share one case; without a context path, no view is created and no fields
    // are registered.
    case CHART:
    case GAUGE:
      dataView = new ChartView(this, (ChartTemplate)mTemplate);

      if (mContextPath != null){
        mComponentView = 
          mDataSetImpl.createView(mContextPath);
        populateDataFieldViewMap();
      }
      break;
    // A report registers no fields. A view is created only when no path was known, using the
    // business context's path.
    case REPORT:
      dataView = new DataDocumentView(this);
      if (mContextPath == null){
        mContextPath = 
          mTemplate.getBusinessContext().getContextPath();
        mComponentView = 
          mDataSetImpl.createView(mContextPath);
      }
      break;      
    }
    
    return dataView;
    
  }
  
  /**
   * Requires loaded data and throws otherwise. It re-reads the path already resolved by
   * initialize, then dispatches on the template's type.
   */
  public IDataView createDataView() throws XDODmsException{
    
   String tempName = mTemplate.getTemplateName();
    if (!hasDataLoaded()){
      throw new XDODmsException("Data is not loaded for " +
                                tempName + "!");
    }

    IDataView dataView = null;
    mContextPath = mTemplate.getContextPath();
    if (mTemplate != null){
      
      Template.TYPE tp = mTemplate.getTemplateType();
      dataView = createDataView(tp);

    }

    return dataView;
  }
  
  public BusinessContext getBusinessContext(){
      return mBusinessContext;
  }
  
  public Template getTemplate(){
    return mTemplate;
  }
  
  public IDataSet getDataSet(){
    return mIDataSet;
  }
  
  /*
   * Backward filtering for dynamic filter Context
   */
  List<Integer> filterAncestorData(IViewContext vctx,
                                   int upSteps,
                                   DMSFilter filter){
    // Filters on a separate view at the dynamic filter context. Each row passing every predicate
    // contributes its ancestor row upSteps levels up. The TreeSet removes duplicates and sorts:
    // passing rows whose ancestors are 0, 0 and 2 yield [0, 2]. Each predicate's view index now
    // points at this temporary view.
    Set<Integer> indices =  new TreeSet<Integer>();
    String dynaCtxPath = vctx.getDynamicFilterContextPath();
    View view = mDataSetImpl.createView(dynaCtxPath);    
    List<IPredicate> predicates = filter.getPredicates();
    for (IPredicate predicate:predicates){
      String fieldID = predicate.getFieldID();
      int idx = view.addColumn(fieldID, false);
      predicate.setViewFieldIndex(idx);
    }
    int rowCount = view.getRowCount();
    for (int i = 0; i<rowCount; i++){
      // Evaluation stops at the first failing predicate for the row.
      boolean success = true;
      for (IPredicate predicate:predicates){
        int col = predicate.getViewFieldIndex();
        success = view.evaluate(i, col, predicate);
        if (!success)
          break;
      }
      if (success){
        int parentIndex = view.getAncesterRow(i, upSteps); 
        indices.add(parentIndex);
      }
    }
    return new ArrayList<Integer>(indices);
    
  }

  /**
   * Works in three stages. First, for component templates, the component filter expression narrows
   * the indices. Next, non-positional predicates are bound to view columns, adding missing ones,
   * and each candidate row is kept when isQualified passes. Last, except for charts and crosstabs,
   * a top/bottom-N pass runs. A null index list stands for every row of the component view.
   */
  public List<Integer> filterData(List<Integer> initialIndices,
                                  DMSFilter filter) {
        List<Integer> indices = initialIndices;
        if (mTemplate instanceof ComponentTemplate) {
            if (mComponentFilter != null) {
                indices = mComponentFilter.filterData(initialIndices);
            }
            initialIndices = indices;
        }
        
        List<Integer> filteredIndices = initialIndices;
        if (filter != null && filter.getPredicateCount() > 0) {
            filter.updateForTopOrBottomPredicate();
                filteredIndices = new ArrayList<Integer>();
                List<IPredicate> predicates = filter.getPredicates();
                for (IPredicate predicate : predicates) {
                    // Positional predicates have no column. They derive a context offset level
                    // from the component's path, which isQualified reads to pick the row itself or
                    // an ancestor.
                    if (predicate.isPositional()) {
                        String componentContextPath = mTemplate.getContextPath();
                        ((DMSPredicate)predicate).deriveContextOffsetLevel(componentContextPath);
                        continue;
                    }
                    String fieldID = predicate.getFieldID();
                    Integer vIntObj = mFieldIndexMap.get(fieldID);
                    int viewFieldIndex = 0;
                    View view = getComponentView();
                    if (vIntObj != null) {
                              viewFieldIndex = vIntObj.intValue();
                        } else {
                              // field not in the view yet, add it as a new column
                              int idx = view.addColumn(fieldID, false);
                              mFieldIndexMap.put(fieldID,idx);
                              viewFieldIndex = idx;
                        }
                    predicate.setViewFieldIndex(viewFieldIndex);  
                }
                // Kept indices stay in input order. Without filter predicates the input list is
                // passed through unchanged and may be null.
                if (initialIndices == null) {
                        int rowCount = mComponentView.getRowCount();
                        
                        for (int i = 0; i < rowCount; i++) {
                              boolean success = isQualified(i, filter);
                              if (success) {
                                    filteredIndices.add(i);
                              }
                        }
                  } else {
                        int rowCount = initialIndices.size();
                  
                        for (int i = 0; i < rowCount; i++) {
                                int i0 = initialIndices.get(i);
                                boolean success = isQualified(i0, filter);
                                if (success) {
                                      filteredIndices.add(i0);
                                }
                          }
                  
                        }
                    
        }
        // Charts and crosstabs skip the top/bottom pass here.
        if (! ((this.mTemplate instanceof ChartTemplate) || (this.mTemplate instanceof CrosstabTemplate)))  
            filteredIndices = filterForTopOrBottomElementsIfAny(filteredIndices, filter);
            
        return filteredIndices;
  }
  
  /**
   * Starts from the accessor's view indices, or from every row when the accessor is null, and uses
   * the template's own filter.
   */
  public List<Integer> filterData(IViewAccessor viewAccessor){

      DMSFilter filter = mTemplate.getFilter();
      List<Integer> initialIndices = 
          (viewAccessor != null)? viewAccessor.getViewIndices() : null;
      List<Integer> filteredIndices = filterData(initialIndices, filter);
      return filteredIndices;
  }
  
  /**
   * With a view context, the filter comes from the context's top/bottom update. When the dynamic
   * filter context sits above the component, rows are filtered there and mapped to ancestor
   * indices. Otherwise every row goes through the normal filter path.
   */
  @Override
  public List<Integer> filterData(IViewContext vctx){

    DMSFilter filter = 
      (vctx != null)? vctx.updateForTopOrBottomPredicate() : mTemplate.getFilter();

    if (filter != null && filter.getPredicateCount() > 0 &&
        vctx != null    
    ){
        // filter on an ancestor context when the dynamic filter
        // context lies above the component's context
        int offset = 
            vctx.getDynamicFilterContextPathLevelOffset();
      if (offset > 0){
        return filterAncestorData(vctx, offset, filter);
      }
      
    }
    
    List<Integer> filteredIndices = filterData(null, filter);
    return filteredIndices;
  }
  
  /**
   * If the passed filter lacks a top/bottom predicate but the template filter has one, the two are
   * merged so the template's top/bottom-N still applies. N is parsed from the predicate's value as
   * the buffer size, and natural order is used for every operator except BOTTOM_N. Dates are
   * ranked by epoch milliseconds and other types by double value.
   */
  private List<Integer> filterForTopOrBottomElementsIfAny(List<Integer> indices, DMSFilter filter) {
          
          List<Integer> retList = indices;
          if (filter != null && !filter.hasTopOrBottomOperator()
             && mFilter != null && mFilter.hasTopOrBottomOperator()) {         
               filter = mFilter.mergeFilter(filter);        
          }
          
          if (filter != null && filter.hasTopOrBottomOperator()) {
               DMSPredicate predicate = filter.getTopOrBottomPredicate();
               int rowCount = indices != null? indices.size() : 
                     mComponentView.getRowCount();
               String predKey = predicate.getFieldID();
               // A top/bottom predicate without a field leaves the indices unfiltered.
               if (predKey == null || predKey.isEmpty()) {
                    return indices;
               }
               // The field must be in mFieldIndexMap; filterData registers columns for
               // non-positional predicates.
               int fldIndex = mFieldIndexMap.get(predKey);
               int bufferSize = Integer.valueOf(predicate.getValue());
               boolean naturalOrder = !(predicate.getOperator() == IPredicate.OPERATOR.BOTTOM_N);
               PriorityRecordBuffer prb = new PriorityRecordBuffer(bufferSize, naturalOrder);
               if(predicate.getType() == IData.TYPE.DATE) {
                   for (int i = 0; i < rowCount; i++) {
                        int index = indices != null? indices.get(i) : i;
                        Date dt = mComponentView.getDate(index, fldIndex);
                        prb.insert(dt.getTime(), index);
                   }
               } else {
                    for (int i = 0; i < rowCount; i++) {
                         int index = indices != null? indices.get(i) : i;
                         Double v = getDoubleValue(index, fldIndex);
                         prb.insert(v, index);
                    }
               }
               retList = prb.getPriorityRecordIndices();
          }
          return retList;
  }

  /**
   * ANDs all predicates for one row without stopping early. A positional predicate gets a 1-based
   * position: its own index + 1 when the offset level is 0 or less, else its ancestor's index + 1,
   * so row 4 with offset 0 is tested as position 5. A value predicate first loads its second
   * binding for the row. Dates are then compared as strings, empty when null; other types go
   * through the view's evaluate. An exception is logged and leaves the result unchanged.
   */
  private boolean isQualified(int index,
                             DMSFilter filter){
    List<IPredicate> predicates = filter.getPredicates();
    boolean bSuccess = true;
    for (IPredicate predicate:predicates){
      if (predicate.isPositional()){
        int levelOffset = 
            ((DMSPredicate)predicate).getContextOffsetLevel();
        if (levelOffset <= 0)
          bSuccess &= predicate.evaluate(index+1);
        else{
          int parentIndex = mComponentView.getAncesterRow(index, levelOffset);
          bSuccess &= predicate.evaluate(parentIndex+1);
        }
      }
      else{
        int fldIndex = predicate.getViewFieldIndex();
        try{
          ((DMSPredicate)predicate).set2ndBindingValue(index);
          if(predicate.getType() == IData.TYPE.DATE) {                     
                String dt = mComponentView.isEmptyOrNull(index, fldIndex) ? "" : mComponentView.getString(index, fldIndex);
                bSuccess &= predicate.evaluate(dt);
              } else   if (!mComponentView.evaluate(index, fldIndex, predicate)){
            bSuccess = false;
          }
        }
        catch (Exception xe){
          sLog.severe("Likely to have evaluated null value!");
        }
      }
    }
    return bSuccess;
  }

  
  /**
   * Row accessors delegate to the component view using view row and column indices, such as those
   * kept in mFieldIndexMap.
   */
  public double getDoubleValue(int rowIndex, int fieldIndex) {
    return mComponentView.getDoubleValue(rowIndex, fieldIndex);
  }

  public int getIntValue(int rowIndex, int fieldIndex) {
    return mComponentView.getIntValue(rowIndex, fieldIndex);
  }

  public String getString(int rowIndex, int fieldIndex) {
    return mComponentView.getString(rowIndex, fieldIndex);
  }

  public Object getValue(int row, int col) {
    return mComponentView.getValue(row, col);
  }

  public boolean isEmptyOrNull(int row, int col) {
    return mComponentView.isEmptyOrNull(row, col);
  }
  
  public long getLongValue(int row, int col) {
    return mComponentView.getLongValue(row, col);
  }
  
  public Date getDate(int row, int col){
    return mComponentView.getDate(row, col);
  }

  public boolean hasTemplate(){
      return mTemplate != null;
  }
  
  /**
   * Compares two view rows over the given columns and directions, such as the arrays from
   * populateSortInfo.
   */
  public int compare(int rowIndex1, int rowIndex2,
                     int[] sortColumnSequence,
                     int[] sortDirection) {

    return mComponentView.compare(rowIndex1,
                             rowIndex2,
                             sortColumnSequence,
                             sortDirection);
  }
  
  public int[] getSortColumnSequence() {
    return mSortColumnSequence;
  }

  public int[] getSortDirection() {
    return mSortDirection;
  }

  public DataSetImpl getDataSetImpl() {
    return mDataSetImpl;
  }
  
  /**
   * Prefers the business context's type. For a formula ID unknown to it, falls back to the
   * registered handler's expression type, and returns null when neither exists.
   */
  public ExpressionContext.DATA_TYPE getDataFieldType(String fieldID) {
          
    ExpressionContext.DATA_TYPE type = mBusinessContext.getDataFieldType(fieldID);
    if(type == null) {
      ExpressionHandler eh = mExpressionHandlerMap.get(fieldID);
        if (eh != null) {
            type = eh.getExpression().getDataType();
        }       
    }
    return type;
  } 
  
  public Map<String, ExpressionField> getExpressionFieldMap() {
    return mExpressionFieldMap;
  }
  
  /**
   * Adds the column to mComponentView, which must exist, and returns the new column's index.
   */
  public int addFormulaColumn(String formulaName, DataField exprColumn) {
    return mComponentView.addFormulaColumn(formulaName, exprColumn);
  }
  
}
