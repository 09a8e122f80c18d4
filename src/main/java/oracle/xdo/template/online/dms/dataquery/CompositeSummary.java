/*
 * Row-group node of the summary tree: composite children become row subgroups, while a child of
 * any other kind is kept apart as the subview that holds the column groups. On construction it
 * asks the presenter for the repeatable field IDs at its level, counts them as the subview depth,
 * and records the presenter's row level count.
 */
package oracle.xdo.template.online.dms.dataquery;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import oracle.xdo.template.online.dms.common.DMSLoggerManager;

public class CompositeSummary extends Summary {

	//	Composite summary contains a pointer to subview
    private SimpleSummary mSubview = null;
    int mSubviewDepth = 0;
    int mDepth = 0;
    private List<String> mRepeatableFields = null;
    protected static Logger sLog = DMSLoggerManager.getLogger("oracle.xdo.template.online.dms.dataquery");
 
	public CompositeSummary(ComponentPresenter compView, Object idObject, String fieldID, List<Integer> indices, int level){
    	super(compView, idObject, fieldID, indices, level);
    	mRepeatableFields = compView.getRepeatableFieldIDsAtLevel(level);
        if( mRepeatableFields!=null ) {
        	mSubviewDepth = mRepeatableFields.size();
        }
        mDepth = compView.getRowLevelCount();
    }



    public int getSubviewDepth(){
        return mSubviewDepth;
    }

	public boolean isComposite() {
		return true;
	}

    public Summary getSubview(){
    	return mSubview;
    }

	/**
	 * A child that is not composite replaces the subview instead of joining mChildren, and it must
	 * be a SimpleSummary. Either way the child gets this node as parent and level mLevel+1.
	 */
	@Override
	void addChild(Summary view){
        if( mChildren==null ) {
        	mChildren = new ArrayList<Summary>();
        }
        if( view instanceof CompositeSummary ) {
        	mChildren.add((CompositeSummary)view);
        } else {
        	mSubview = (SimpleSummary) view;
        }
        view.setParent(this);
        view.setLevel( mLevel+1 );
	}

    /**
     * Unlike addChild, this leaves the subview's level unchanged.
     */
    void addSimpleSummary(SimpleSummary sv){
    	mSubview = sv;
    	sv.setParent(this);
    }

}
