/*
 * Represents a summary node that holds composite summaries as children and one simple summary as
 * its subview, so these nodes nest into a tree; its depth values are read from the component
 * presenter once, at construction.
 */
package oracle.xdo.template.mobile.dms.dataquery;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import oracle.xdo.template.mobile.dms.common.DMSLoggerManager;

public class CompositeSummary extends Summary
{
    /** Simple retrieval to the logger. */
  protected static Logger sLog =
    DMSLoggerManager.getLogger("oracle.xdo.template.mobile.dms.dataquery");
  
  private SimpleSummary mSubview = null;
  int mSubviewDepth = 0;
  int mDepth = 0;
  private List<String> mRepeatableFields = null;
  public CompositeSummary(ComponentPresenter compView, 
                          Object idObject, 
                          String fieldID,
                          List<Integer> indices, 
                          int level)
  {
    super(compView, idObject, fieldID, indices, level);
    mRepeatableFields =  compView.getRepeatableFieldIDsAtLevel(level);
    // Subview depth is the number of repeatable fields at this level, so three field IDs give
    // depth 3; it stays 0 when the presenter returns null.
    if(mRepeatableFields != null) {
        mSubviewDepth = mRepeatableFields.size();
    }
    mDepth = compView.getRowLevelCount();
  }

  public int getSubviewDepth() {
      return mSubviewDepth;
  }

  public boolean isComposite() {
    return true;
  }

  public Summary getSubview() {
    return mSubview;
  }

  void addChild(Summary view) {
    if(mChildren == null)
      mChildren = new ArrayList<>();
    // Composite nodes join the child list, and any other summary is cast to SimpleSummary and
    // replaces the single subview; in both cases the added node sits one level deeper than this
    // one.
    if(view instanceof CompositeSummary) {
        mChildren.add((CompositeSummary)view);
    } else {
        mSubview = (SimpleSummary)view;
    }
    view.setParent(this);  
    view.setLevel(mLevel+1);
  }

  void addSimpleSummary(SimpleSummary sv) {
    mSubview = sv;
    sv.setParent(this);
  }
}
