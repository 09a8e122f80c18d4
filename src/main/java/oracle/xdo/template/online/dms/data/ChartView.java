/*
 * Builds the data model for a chart from a ChartTemplate's row, column and measure field IDs.
 * While it is constructed, it precomputes the fields that repeat at each row level and where each
 * column field sits in that list. populateView filters the component data and builds a tree of
 * CompositeSummaryViews with one level per row field, attaching a SimpleSummaryView for the column
 * section at the root and at the leaves. Row and column counts are computed from spans over that
 * tree and kept in mRowCount and mColCount until the next populateView. Nearly every getter reads
 * mChartTemplate, so initialize runs from both constructors.
 */
package oracle.xdo.template.online.dms.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.xdo.template.online.dms.api.IViewContext;
import oracle.xdo.template.online.dms.api.internal.ChartTemplate;
import oracle.xdo.template.online.dms.api.internal.ComponentTemplate;
import oracle.xdo.template.online.dms.api.internal.IChartView;
import oracle.xdo.template.online.dms.api.internal.IComponentData;
import oracle.xdo.template.online.dms.api.internal.IDataSummaryView;
import oracle.xdo.template.online.dms.common.IDataView;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.common.internal.BindingInfo;
import oracle.xdo.template.online.dms.formula.DataField;
import oracle.xdo.template.online.dms.formula.ExpressionField;
import oracle.xdo.template.online.dms.formula.FormulaException;

/**
 * ChartView is based on DataSetView.
 * It models data and processing to produce Chart output.
 * 
 *
 */
public class ChartView extends DataSetView implements IChartView {
	/**
	 * Holds the same template as the inherited mTemplate, cast to ChartTemplate.
	 */
	ChartTemplate mChartTemplate = null;
	
	/**
	 * Stays 1 until populateView computes a span, and also when no row or column fields exist.
	 */
	int mRowCount = 1;
    int mColCount = 1;
	
    /**
     * Column field IDs followed by measure field IDs, built once in initialize.
     */
    private List<String> mColumnSectionFieldIDs = null; 
    
    // Field IDs that may be repeated, indexed by chart view level
    Map<Integer, List<String>> mRepeatableFieldMap = new TreeMap<Integer, List<String>>();
	
	// Mapping of Index into Level field to index into repeatable RowView Field IDs for Column Field IDs
    private Map<Integer, List<Integer>> mCol2RepFldIndicesMap = new TreeMap<Integer, List<Integer>>();
    
    protected ChartView(IComponentData componentData) {
    	super((ComponentData)componentData);
		// With a null template, initialize falls back on the inherited mTemplate.
		initialize(null);
    }

    public ChartView(IComponentData componentData, ComponentTemplate template) {
    	super((ComponentData)componentData);
    	initialize(template);
    }

	private void initialize(ComponentTemplate template) {
		if(template != null) {
			mTemplate = template;
			mChartTemplate = (ChartTemplate)template;
		} else {
			mChartTemplate = (ChartTemplate)mTemplate;
		}

		// Worked example: row fields [A,B] and column fields [B,C] give level 0 [B,C], level 1
		// [A,B,C] with column indices [1,2], and level 2 [A,B,C] with indices [1,2].
		final int numRowFields = mChartTemplate.getRowFieldCount();
		final List<String> colFields = mChartTemplate.getColumnFieldIDs();
		final List<String> repeatableFields = mChartTemplate.getRowFieldIDs();
		
		// Level 0 holds only the column field IDs, which may be null.
		mRepeatableFieldMap.put(0, mChartTemplate.getColumnFieldIDs());
		// Level i lists the first i row fields, then each column field that is not already among
		// them.
		for(int i = 1; i <= numRowFields; i++ ) {
			List<String> rflds = new ArrayList<String>();
			List<Integer> indices = new ArrayList<Integer>();
			for(int r = 0; r < i; r++) {
				rflds.add(repeatableFields.get(r));
			}
			// When there are no column fields, that level gets no entry in mCol2RepFldIndicesMap.
			if(colFields != null) {
				for(int j = 0; j < colFields.size(); j++) {
					// Each column field starts at the position where it will be appended, after the
					// i row fields and the column fields appended before it. The next lines replace
					// that with its existing position when the field is already a row field.
					indices.add(rflds.size());
					String cfld = colFields.get(j);
					int idx = rflds.indexOf(cfld);
					if(idx < 0) {
						rflds.add(cfld);
					} else {
						indices.set(j, idx);
					}
				}
				mCol2RepFldIndicesMap.put(i, indices);
			}
			
			mRepeatableFieldMap.put(i, rflds);
		}
		
		if(mChartTemplate.getColumnFieldCount() > 0) {
			mColumnSectionFieldIDs = new ArrayList<String>(getColumnFieldIDs());
		} else {
			mColumnSectionFieldIDs = new ArrayList<String>();
		}
		if(getMeasureFieldIDs() != null) {
			mColumnSectionFieldIDs.addAll(getMeasureFieldIDs());
		}
	}

    List<BindingInfo> getColBindingInfoList() {
    	return mChartTemplate.getColLabelsBindingInfoList();
    }
    
	
    
	/**
	 * Run computations that generate grand totals and subtotals.
	 * Cache intermediate computations for repeated view rendering.
	 * 
	 * @throws XDODmsException
	 */
	@Override
	public void populateView(IViewContext vctx) throws XDODmsException {
		int numRowFields = mChartTemplate.getRowFieldCount();
		
		// Get initial filter result
		List<Integer> indices =  (mCurrentViewAccessor != null)? mComponentData.filterData(mCurrentViewAccessor) : mComponentData.filterData(vctx);
		List<String> fieldSequence = numRowFields > 0 ? 
				new ArrayList<String>(getRowFieldIDs()) :
					new ArrayList<String>();
		// Only the row fields count as group levels and set the recursion depth. The measure
		// fields are appended after them.
		int numGroups = fieldSequence.size();
		if(mChartTemplate.getMeasureFieldCount() > 0) {
			fieldSequence.addAll(getMeasureFieldIDs());
		}
		
        // An empty sequence leaves the summary tree and both counts as they were.
        if(fieldSequence != null && fieldSequence.size() > 0) {
			// Create a root DataSummaryView that will contain nested children between levels.
	        mDataSummaryView = createSummaryView("root",fieldSequence,0,numGroups,indices);
	        // With no row fields the count stays 1; otherwise it is the root's summed row span.
	        mRowCount = numRowFields == 0 ? 1 : ((CompositeSummaryView)mDataSummaryView).computeRowViewSpan();
	        IDataSummaryView isv = mDataSummaryView.getSubview();
	        // The column count comes from the root's SimpleSummaryView, which createSummaryView
	        // attaches at level 0.
	        mColCount = mChartTemplate.getColumnFieldCount() == 0 ? 1 : ((SimpleSummaryView) isv).computeColumnViewSpan();
	        // The root tree is sorted first, and then its column subview.
	        DataSummaryView.sortSummaryView(mDataSummaryView, false);
	        DataSummaryView columnView = (DataSummaryView)mDataSummaryView.getSubview();
	        if(columnView != null) {
	        	DataSummaryView.sortSummaryView(columnView, false);
	        }
        }
	}

    @Override
	public int getRowCount() {
		return mRowCount;
	}
	
    @Override
	public int getColCount() {
		return mColCount;
	}
    
    // return string version for setting as XML attribute value
    @Override
	public String getRowCountAttribute() {
    	return String.valueOf(mRowCount);
    }

    // return string version for setting as XML attribute value
    @Override
	public String getColCountAttribute() {
    	return String.valueOf(mColCount);
    }

	public List<String> getRowFieldIDs() {
    	return mChartTemplate.getRowFieldIDs();
    }
    
	public List<String> getColumnFieldIDs() {
    	return mChartTemplate.getColumnFieldIDs();
    }
    
	public List<String> getMeasureFieldIDs() {
    	return mChartTemplate.getMeasureFieldIDs();
    }
	
    @Override
    int getMeasureCellStart(int level) {
    	// Measure cells start after all row fields at every level, so the level argument is not
    	// used.
    	return mChartTemplate.getRowFieldCount();
    }
    
    @Override
	int getSubviewDepth() {
    	return 0;
    }
    
    @Override
    List<String> getSubviewFieldSequence() {
    	return null;
    }

    public int getRowSummaryDepth() {
    	return mChartTemplate.getRowFieldCount();
    }
    
    @Override
    public int getRowFieldCount() {
    	return mChartTemplate.getRowFieldCount();
    }    
    
    @Override
    public int getColumnFieldCount() {
    	return mChartTemplate.getColumnFieldCount();
    }
    
    /**
     * Get IDs of fields that may be repeated at this level of rows.
     * 
     * @param rowLevel level of row group, 0 for the root.
     * @return List of field IDs for row of repeatable fields.
     */
    @Override
	public List<String> getRepeatableFieldIDsAtLevel(int rowLevel) {
    	// Levels above the row field count have no entry and return null.
    	return mRepeatableFieldMap.get(rowLevel);
    }
    
    /**
     * Recursive tree builder. Each level below depth splits its indices by the distinct values of
     * that level's row field and builds one child per group at level+1. Leaves end at level ==
     * depth.
     */
    CompositeSummaryView createSummaryView(Object viewID, List<String> fieldSequence, int level, int depth, List<Integer> indices) throws XDODmsException {
    	CompositeSummaryView summaryView = new CompositeSummaryView(this,
    															  viewID,
        														  fieldSequence.get(level),
        														  indices,
        														  level);
        
        // Aggregation runs over all of this node's indices before they are split into groups.
        summaryView.runAggregation(indices,fieldSequence);
        
        final int numRowFields = mChartTemplate.getRowFieldCount();
        if( level < depth && numRowFields > 0) {
        	// The row label binding list is indexed by level, so it needs one entry per row field.
        	BindingInfo bindingInfo = mChartTemplate.getRowLabelsBindingInfoList().get(level);
        	summaryView.setBindingInfo(bindingInfo);
        	String fieldID = summaryView.getFieldID();
        	DataField df = null;
        	Map<Object, List<Integer>> subViewIndicesMap = null;
        	// The older path groups through a DataFieldView, and the new-formula path groups
        	// through the template's ExpressionField. A missing field or a FormulaException
        	// becomes an XDODmsException.
        	if(!mComponentData.mBusinessContext.useNewFormula()) {
	        	df = getDataFieldView(fieldID);
	        	subViewIndicesMap = ((DataFieldView) df).getLOVsSubIndicesMap(indices);
        	} else {
        		df = mComponentData.getTemplateDataField(fieldID);
                if (df == null) {
                    String errMsg = "Dataset doesn't contain this path: " + fieldID;
                    sLog.severe(errMsg);
                    throw new XDODmsException(errMsg);
                }
                try {
                	subViewIndicesMap = ((ExpressionField) df).getLOVsSubIndicesMap(indices);
                } catch (FormulaException e) {
                    String errMsg = "Failed to get sub group indices for " + fieldID;
                    sLog.severe(errMsg);
                    throw new XDODmsException(errMsg);
                }
        	}
        	// The child count equals the number of distinct groups found for this field.
        	int viewSpan = subViewIndicesMap.size();
        	summaryView.setChildrenCount(viewSpan);
        	for(Map.Entry<Object,List<Integer>> ent : subViewIndicesMap.entrySet()) {
        		Object subView = ent.getKey();
        		List<Integer> subIndices = ent.getValue();
        		CompositeSummaryView ts = createSummaryView(subView,fieldSequence,level+1,depth,subIndices);
        		summaryView.addChild(ts);
        	}
        }
        // Only the root and the leaves get a SimpleSummaryView. With depth 2, levels 0 and 2 get
        // one and level 1 does not.
        if(level <= depth && (level == depth || level == 0)) {
        	List<String> fldIDs = getRepeatableFieldIDsAtLevel(level);
        	if(fldIDs != null) {
                List<String> subviewSequence = fldIDs != null ? new ArrayList<String>(fldIDs) :
                    							new ArrayList<String>();
                // The subview depth is the number of repeatable fields at this level, set by the
                // CompositeSummaryView constructor.
                int subviewDepth = summaryView.getSubviewDepth();
                List<String> measureFields = getMeasureFieldIDs();
                subviewSequence.addAll(measureFields);
	        	SimpleSummaryView subView = createSimpleSummaryView(viewID,subviewSequence,level,subviewDepth,indices,false);
	        	if(subView != null) {
	        		summaryView.addSimpleSummaryView(subView);
	        	}
        	}
        }
        return summaryView;
    }

	@Override
	public Map<Integer, List<Integer>> getIntersectionIndices() {
		// The map itself is returned, so callers share the state built in initialize.
		return mCol2RepFldIndicesMap;
	}
    
	@Override
	public Map<Integer, List<String>> getRepeatableFieldMap() {
		return mRepeatableFieldMap;
	}    

	public int getColumnSummaryDepth() {
		return mChartTemplate.getColumnFieldCount();
	}
	
    @Override
	public IDataView.TYPE getViewType() {
    	return IDataView.TYPE.CHART;
    }
}
