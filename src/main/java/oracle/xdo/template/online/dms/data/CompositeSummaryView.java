/*
 * Represents one node of a row summary tree. Each node holds child CompositeSummaryViews for the
 * next row level and at most one SimpleSummaryView for repeatable and measure columns. The
 * constructor reads the row depth and measure count from a grid template, and for a crosstab also
 * the span and indent offsets of subtotal rows. computeRowViewSpan then sums spans bottom-up
 * through the children.
 */
package oracle.xdo.template.online.dms.data;

import java.util.ArrayList;
import java.util.List;

import oracle.xdo.template.online.dms.api.internal.CrosstabTemplate;
import oracle.xdo.template.online.dms.api.internal.GridTemplate;
import oracle.xdo.template.online.dms.api.internal.IDataSummaryView;

/**
 * CompositeSummaryView is used by a composite data set view
 * to hold aggregation data and structure the results.
 * 
 *
 */
public class CompositeSummaryView extends DataSummaryView {
	private SimpleSummaryView mSubview = null;
	private List<String> mRepeatableFields = null;
	
	// Number of repeatable fields at this level
	int mSubviewDepth = 0;
	
	// Span added for each child when subtotal rows are shown without indent
	private int mSpanOffset = 0;
	
	// Composite template row depth
	int mDepth = 0;
	
	// Counter for indenting additional aggregate total row
	int mIndentOffset = 0;
    
    
	public CompositeSummaryView(DataSetView dataSetView, Object idObject,
			String fieldID, List<Integer> indices, int level) {
		super(dataSetView,idObject,fieldID,indices,level);
		
		// mSubviewDepth stays 0 when the data set view has no repeatable fields at this level.
		mRepeatableFields = dataSetView.getRepeatableFieldIDsAtLevel(level);
		if(mRepeatableFields != null) {
			mSubviewDepth = mRepeatableFields.size();
		}
	
		// A node at the last row level spans exactly one view.
		if(level == dataSetView.getRowFieldCount()) {
			mViewSize = 1;
			mViewSpan = 1; 
		}
		
		
        if(mComponentTemplate instanceof GridTemplate) {
        	GridTemplate gt = (GridTemplate)mComponentTemplate;
        	
            mDepth = gt.getRowFieldCount();
        	
        	// Get measure fields common for all levels
            mSummaryMeasureCount = gt.getMeasureFieldCount();
        	if(mComponentTemplate instanceof CrosstabTemplate) {
        		CrosstabTemplate ct = (CrosstabTemplate)mComponentTemplate;
        		// With vertical measure headers each measure takes its own row, so a subtotal row
        		// occupies mSummaryMeasureCount rows; otherwise it occupies 1. For example, 3
        		// vertical measures with unindented subtotals give a span offset of 3.
        		int measureOffset = "vertical".equals(ct.measureHeaderDisplay()) ? mSummaryMeasureCount : 1;
        		// If subtotal row without indent set, span by measure offset.
        		mSpanOffset = ct.showSubtotalRow(level+1) && !ct.hasSubtotalRowIndent() ? measureOffset : 0;
        		
        		// The indent offset is added once to this node, and only below the leaf level.
        		mIndentOffset = level < mDepth && ct.showSubtotalRow(level) && ct.hasSubtotalRowIndent() ? measureOffset : 0;
        	}
        }
	}
	
	List<String> getSubviewFieldSequence() {
		// Assumes the data set view is a CrosstabView, since it asks that view for the measure
		// field IDs.
		List<String> subviewSequence = new ArrayList<String>(mRepeatableFields);
        subviewSequence.addAll(((CrosstabView)mDataSetView).getMeasureFieldIDs());
        return subviewSequence;
	}
	
    public int getSubviewDepth() {
    	return mSubviewDepth;
    }
    
	@Override
    public boolean isComposite() {
		return true;
	}
	
	@Override
    public IDataSummaryView getSubview() {
    	return mSubview;
    }
    
    void addChild(DataSummaryView view) {
    	if(mChildren == null) {
    		mChildren = new ArrayList<>();
    	}
    	// The position is the child count before this view is added, so a SimpleSummaryView also
    	// takes the next position even though it is not stored in mChildren.
    	view.setSelfPosition(mChildren.size());
    	if(view instanceof CompositeSummaryView) {
    		mChildren.add((CompositeSummaryView)view);
    	} else {
    		mSubview = (SimpleSummaryView)view;
    	}
    	view.setParent(this);
    	view.setLevel(mLevel + 1);
    }
	
    void addSimpleSummaryView(SimpleSummaryView sv) {
    	// Unlike addChild, this sets neither the position nor the level.
    	mSubview = sv;
    	sv.setParent(this);
    }
    
    @Override
	public int getSpanOffset() {
    	return mSpanOffset;
    }
    
    @Override
	int getLeafNodeViewSpan() {
		return 1;
	}
    
	/**
	 * A leaf's span is its measure span. Any other node sums each child's span plus its own span
	 * offset, then adds its indent offset. For example, two children of span 2 with an offset of 3
	 * give (2+3)+(2+3)=10.
	 */
	int computeRowViewSpan() {
		int cumSpan  = 0;
		if(mLevel == mDepth) {
			mViewSpan = mMeasureViewSpan;
		} else {
			List<IDataSummaryView> vli = getChildren();
			if(vli != null) {
				for(IDataSummaryView isv : vli) {
					int currSpan = ((CompositeSummaryView)isv).computeRowViewSpan();
					cumSpan += currSpan + getSpanOffset();
				}
			}
			mViewSpan = cumSpan + mIndentOffset;
		}
		return mViewSpan;
	}
}
