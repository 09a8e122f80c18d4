/*
 * Abstract base for component data views that turns grouped records into a tree of
 * SimpleSummaryView nodes. createSimpleSummaryView starts with a set of record indices, splits
 * them by the value of the grouping field at each level and recurses until it reaches the
 * requested depth. At each node it attaches template binding info and runs aggregation. Field
 * lookups and record counts go to the ComponentData inherited from DataView, and subclasses supply
 * the field sequence, depth and row/column counts. A static cache hands out one SearchKey per view
 * ID so summary views can be looked up by ID alone.
 */
package oracle.xdo.template.mobile.dms.data;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import oracle.xdo.template.mobile.dms.api.internal.ComponentTemplate;
import oracle.xdo.template.mobile.dms.api.internal.CrosstabTemplate;
import oracle.xdo.template.mobile.dms.api.internal.IComponentData;
import oracle.xdo.template.mobile.dms.api.internal.IDataSetView;
import oracle.xdo.template.mobile.dms.api.internal.IDataSummaryView;
import oracle.xdo.template.mobile.dms.api.internal.TableTemplate;
import oracle.xdo.template.mobile.dms.api.internal.Template;
import oracle.xdo.template.mobile.dms.common.BusinessContext;
import oracle.xdo.template.mobile.dms.common.DMSLoggerManager;
import oracle.xdo.template.mobile.dms.common.IData;
import oracle.xdo.template.mobile.dms.common.XDODmsException;
import oracle.xdo.template.mobile.dms.common.internal.BindingInfo;
import oracle.xdo.template.mobile.dms.common.internal.DataTuple;
import oracle.xdo.template.mobile.dms.common.internal.IDataFieldView;
import oracle.xdo.template.mobile.dms.common.internal.IFieldView;
import oracle.xdo.template.mobile.dms.common.internal.IValueExpression;
import oracle.xdo.template.mobile.dms.formula.DataField;
import oracle.xdo.template.mobile.dms.formula.ExpressionField;
import oracle.xdo.template.mobile.dms.formula.FormulaException;

//-----------------------------------------------------------------------------------------------
//
// Internal abstract super class for data views
// Only internal use.
//
//-----------------------------------------------------------------------------------------------
abstract public class DataSetView extends DataView implements IDataSetView {
	// Lightweight summary view used only as a lookup key by view ID
	static class SearchKey implements IDataSummaryView {

		/**
		 * Only the view ID carries data; every other member returns null, zero or does nothing.
		 */
		private DataTuple mViewID = null;
		
		public SearchKey(DataTuple viewID) {
			mViewID = viewID;
		}

		@Override
		public int compareTo(IDataSummaryView other) {
			// Ordering uses the view IDs alone, so a key compares equal to any real summary view
			// whose ID tuple compares equal.
			return mViewID.compareTo(other.getViewID());
		}

		@Override
		public DataTuple getViewID() {
			return mViewID;
		}

		@Override
		public int getLevel() {
			return 0;
		}

		@Override
		public IDataSummaryView getParent() {
			return null;
		}

		@Override
		public List<Integer> getViewIndices() {
			return null;
		}

		@Override
		public List<Object> getAggregateValues() {
			return null;
		}

		@Override
		public int getViewSize() {
			return 0;
		}

		@Override
		public int getViewSpan() {
			return 0;
		}

		@Override
		public IDataSetView getDataSetView() {
			return null;
		}

		@Override
		public List<IDataSummaryView> getChildren() {
			return null;
		}
		
		@Override
		public IDataSummaryView getSubview() {
			return null;
		}

		@Override
		public DataTuple getViewTupleID() {
			return null;
		}
		
		@Override
		public DataTuple [] getViewIDPath() {
			return null;
		}
		
		@Override
		public List<Object> findIntersectionValues(DataTuple [] dpPath, int startIndex, int numMeasures) {
			return null;
		}

		@Override
		public BindingInfo getBindingInfo() {
			return null;
		}

		@Override
		public int getSpanOffset() {
			return 0;
		}

		public String getFieldID() {
			return null;
		}

		public IData.TYPE getFieldType() {
			return null;
		}
		
		@Override
		public int getSelfPosition() {
			return 0;
		}

		@Override
		public void setSelfPosition(int poistion) {
			
		}

	}
	
	/**
	 * Shared by every view and every thread; this class adds one entry per distinct view ID and
	 * never removes any.
	 */
	private static Map<DataTuple, SearchKey> sKeyStore = new HashMap<DataTuple, SearchKey>();
	protected static Logger sLog = DMSLoggerManager.getLogger("oracle.xdo.template.mobile.dms.data");

	DataSummaryView mDataSummaryView = null;
	ComponentTemplate mComponentTemplate = null;
	
	protected DataSetView(ComponentData componentData) {
		super(componentData);
		// The cast throws ClassCastException if the template held by DataView is not a
		// ComponentTemplate.
		mComponentTemplate = (ComponentTemplate) mTemplate;
	}
	

	public File getInputDataFile() {
		return ((DataSet)mComponentData.getDataSet()).getInputDataFile();
	}
	
	/**
	 * Wraps a single raw value in a DataTuple so it shares cache entries with tuple-based lookups.
	 */
	static SearchKey getSearchKey(Object valueOfViewID) {
		return getSearchKey(new DataTuple(valueOfViewID));
	}
	
	/**
	 * Synchronized because the cache is a static HashMap; equal tuples get the same SearchKey
	 * instance, which relies on DataTuple's equals and hashCode.
	 */
	static synchronized SearchKey getSearchKey(DataTuple searchViewID) {
		SearchKey sk = sKeyStore.get(searchViewID);
		if (sk == null) {
			sk = new SearchKey(searchViewID);
			sKeyStore.put(searchViewID, sk);
		}
		
		return sk;
	}
	
	abstract int getMeasureCellStart(int measureCount);
	abstract List<String> getSubviewFieldSequence();
	abstract int getSubviewDepth();
	
	public abstract int getRowFieldCount();
	public abstract int getColumnFieldCount();
	public abstract List<String> getRepeatableFieldIDsAtLevel(int level);
	
	public List<IValueExpression> getValueExpressionAt(int groupLevel) {
		return mComponentTemplate.getValueExpressionAt(groupLevel);
	}
	
	public Map<String, IDataFieldView> getDataFieldViewMap() {
		return mComponentData.getDataFieldViewMap();
	}
	
	public Map<String, ExpressionField> getExpressionFieldMap() {
		return mComponentData.getExpressionFieldMap();
	}
	
	/**
	 * A failed lookup is logged as a warning and the method returns null instead of throwing, so
	 * callers must handle null.
	 */
	public IDataFieldView getDataFieldView(String fieldID) {
		IDataFieldView idvf = null;
		try {
			idvf = mComponentData.getDataFieldView(fieldID);
		} catch (XDODmsException e) {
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
	 * Does nothing here; createSimpleSummaryView calls it for crosstabs that have column fields,
	 * which gives subclasses a point to attach binding info.
	 */
	void setBindingInfo(DataSummaryView summaryView, int level) {
		;
	}

	/**
	 * Builds one node and, below depth, its children. For example, with fieldSequence [Region,
	 * Product] and depth 2, the level 0 node groups all indices by Region. Each region child at
	 * level 1 then groups its indices by Product. The level 2 children have no grouping field and
	 * are leaves, because level equals depth.
	 */
	SimpleSummaryView createSimpleSummaryView(Object viewID,
			List<String> fieldSequence, int level, int depth, List<Integer> indices, boolean isComposite) throws XDODmsException {
		
		String simpleSummaryField = null;
		// Levels past the end of the sequence, such as the leaf level, get a null grouping field.
		if (fieldSequence != null && level < fieldSequence.size()) {
			simpleSummaryField = fieldSequence.get(level);
		}
		SimpleSummaryView summaryView = new SimpleSummaryView(this, viewID,
				simpleSummaryField, indices, level, isComposite);
		
		if(mTemplate instanceof TableTemplate) {
			List<BindingInfo> bnds = ((TableTemplate)mTemplate).getBindingInfoList();
			// Table binding info is indexed by level; levels beyond the list get none.
			if(bnds != null && level < bnds.size()) {
				BindingInfo mTemplateBindingInfo = bnds.get(level);
				summaryView.setBindingInfo(mTemplateBindingInfo);
			}
		}
		else {
			if((mTemplate instanceof CrosstabTemplate) && ( ((CrosstabTemplate)mTemplate).getColumnFieldCount() > 0) ) {
				setBindingInfo(summaryView, level);
			}	
		}
		
		// Table views aggregate only at levels that have a grouping field, while other views
		// aggregate at every level, including leaves.
		if(this instanceof TableView)
			{
				if(level < fieldSequence.size())
				summaryView.runAggregation(indices, fieldSequence);
			}
		else
			{
			summaryView.runAggregation(indices, fieldSequence);
			}
		if (level < depth) {
			Map<Object, List<Integer>> subViewIndicesMap = null;				
			String fldID = summaryView.getFieldID();
			DataField df = null;
			
			// The business context picks the grouping route. The older route splits indices
			// through the DataFieldView. The newer one uses the template's ExpressionField, where
			// a missing field or a formula failure is logged and rethrown as XDODmsException.
			if (!(mComponentData.mBusinessContext).useNewFormula()) {
				df = getDataFieldView(fldID);
				subViewIndicesMap = ((DataFieldView) df).getLOVsSubIndicesMap(indices);
			} else {
				df = mComponentData.getTemplateDataField(fldID);
				if (df == null) {
					String errMsg = "Dataset doesn't contain this path: " + fldID;
					sLog.severe(errMsg);
					throw new XDODmsException(errMsg);
				}
				
				try {
					subViewIndicesMap = ((ExpressionField) df).getLOVsSubIndicesMap(indices);
				} catch (FormulaException e) {
					String errMsg = "Failed to get sub group indices for " + fldID;
					sLog.severe(errMsg);
					throw new XDODmsException(errMsg);
				}
			}

			if (this instanceof ChartView && ((ChartView) this).getColBindingInfoList() != null)
			{
				ChartView chartView = (ChartView) this;
				List<BindingInfo> bindList = chartView.getColBindingInfoList();
				int numRowFields = chartView.getRowFieldCount();
				// Maps the level to a zero-based index within the row or column fields: with 2 row
				// fields, level 1 gives index 1 and level 3 gives 3 - 2 = 1.
				int h = (level < numRowFields) ? level : level - numRowFields;
				BindingInfo bindingInfo = bindList.get(h);
				summaryView.setBindingInfo(bindingInfo);
			}
			
			// Each map entry becomes one child at level + 1 holding only that value's record
			// indices; children are added in the map's iteration order.
			summaryView.setChildrenCount(subViewIndicesMap.size());
			for (Map.Entry<Object, List<Integer>> ent : subViewIndicesMap.entrySet()) {
				Object subView = ent.getKey();
				List<Integer> subIndices = ent.getValue();
				
				SimpleSummaryView ts = createSimpleSummaryView(subView,
						fieldSequence, level + 1, depth, subIndices, isComposite);
				summaryView.addChild(ts);
			}
		}
		
		return summaryView;
	}
	
	@Override
	public int getRecordCount() {
		return mComponentData.getRecordCount();
	}

	@Override
	public IComponentData getComponentData() {
		return mComponentData;
	}

	@Override
	public BusinessContext getBusinessContext() {
		// Comes from the template, not from the component data's business context that chooses the
		// formula route above.
		return mTemplate.getBusinessContext();
	}
	
	/**
	 * Defaults for subclasses to override when they represent repeater or document views.
	 */
	public boolean isRepeaterView() {
		return false;
	}
	
	public boolean isDocumentView() {
		return false;
	}

	@Override
	public Template getTemplate() {
		return this.mTemplate;
	}
}
