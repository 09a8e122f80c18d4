/*
 * Wraps one component's row view so that it can be grouped and walked through accessors. The
 * constructor reads the template, filter, context path and view from the ComponentData, and the
 * other methods then work on that view. createAccessors adds the group-by column, groups the rows,
 * and returns one DataViewSubsetAccessor per group, each keyed by a DataTuple. createSelfAccessor
 * instead returns a DataViewAccessor that covers every row. setCurrentViewAccessor records which
 * accessor is currently active, and subclasses can read it back later.
 */
package oracle.xdo.template.mobile.dms.data;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import oracle.xdo.template.mobile.dms.api.internal.Template;
import oracle.xdo.template.mobile.dms.common.DMSLoggerManager;
import oracle.xdo.template.mobile.dms.common.IDataView;
import oracle.xdo.template.mobile.dms.common.IDataViewSubsetAccessor;
import oracle.xdo.template.mobile.dms.common.IPredicate;
import oracle.xdo.template.mobile.dms.common.IViewAccessor;
import oracle.xdo.template.mobile.dms.common.XDODmsException;
import oracle.xdo.template.mobile.dms.common.internal.DMSFilter;
import oracle.xdo.template.mobile.dms.common.internal.DataTuple;
import oracle.xdo.template.mobile.dms.common.internal.IDataFieldView;
import oracle.xdo.template.mobile.dms.dataset.Grouping;
import oracle.xdo.template.mobile.dms.dataset.ReadView;
import oracle.xdo.template.mobile.dms.dataset.View;
import oracle.xdo.template.mobile.dms.dataset.ViewImpl;
import oracle.xdo.template.mobile.dms.dataset.ViewSubset;

public class DataView implements IDataView {

  protected static Logger sLog = DMSLoggerManager.getLogger("oracle.xdo.template.mobile.dms.data");

  ComponentData mComponentData = null;
  View mView = null;
  String mContextPath = null;
  Template mTemplate = null;
  DMSFilter mFilter = null;

  IViewAccessor mCurrentViewAccessor = null;

  /**
   * Requires componentData and its template to be non-null, because the filter is read from the
   * template straight away.
   */
  public DataView (ComponentData componentData){
    mComponentData = componentData;
    mTemplate = mComponentData.getTemplate();
    mFilter = mTemplate.getFilter();
    mContextPath = mComponentData.getContextPath();
    mView = componentData.getComponentView();
  }

  public void setCurrentViewAccessor(IViewAccessor viewAccssor) {
    // A subset accessor is cast to DataViewSubsetAccessor. If its subset has no backing view yet,
    // it is attached to this view first, so later row lookups resolve against this component's
    // data.
    if(viewAccssor.isViewSubset()) {
        DataViewSubsetAccessor dvsa = (DataViewSubsetAccessor)viewAccssor;
        ViewSubset vs = (ViewSubset)dvsa.getCurrentView();
        if(vs != null && vs.getView() == null)
          vs.setView(mView);
    }
    mCurrentViewAccessor = viewAccssor;
  }

  public IViewAccessor getCurrentViewAccessor() {
    return mCurrentViewAccessor;
  }

  public View getView() { return mView;}

  public String getContextPath() {

      return mContextPath;
  }

  public IViewAccessor createSelfAccessor() {
     IViewAccessor ivs = new DataViewAccessor(this);
     return ivs;
  }

  /**
   * Returns null if grouping throws before the list is created. Groups are returned in the order
   * the Grouping yields them.
   */
  public List<IDataViewSubsetAccessor> createAccessors(String groupBy, IViewAccessor parentAccessor,
                                           List<IPredicate> predicates)  {
    // addColumn returns the column index that group() needs to split the rows.
    int idx = mView.addColumn(groupBy);
    ViewSubset vs = null;

    // When the parent accessor is a subset, its rows are passed to group() as the scope for
    // grouping. Otherwise vs stays null.
    if(parentAccessor != null && parentAccessor.isViewSubset()) {
        ReadView rv = ((ViewAccessor)parentAccessor).getCurrentView();
        vs = (ViewSubset)rv;
    }

    List<IDataViewSubsetAccessor> li = null;
    try {
      Grouping rep = ((ViewImpl)mView).group(idx, vs, predicates);
      li = new ArrayList<IDataViewSubsetAccessor>();

      // Grouping positions are walked with first/next until next returns -1.
      for (int pos = rep.first(); pos != -1; pos = rep.next(pos)) {
          ViewSubset currentGroup = rep.getValue(pos);
          Object repKey = rep.getKey(pos);

          // nested groupings skip groups without a key
          if(parentAccessor instanceof DataViewSubsetAccessor) {
            // For example, a parent group holding keys "A", "" and null yields only the accessor
            // for "A". Top-level calls keep empty keys.
            if(repKey == null || repKey.toString().isEmpty())
              continue;
          }
          
          DataTuple tp = new DataTuple(repKey);
          IDataViewSubsetAccessor bv = new DataViewSubsetAccessor(tp, this, currentGroup);
          li.add(bv);
      }
    }
    catch(Exception ex) {
       // Failures are only logged. Accessors added before the exception are lost, because the
       // method then returns the null list.
       sLog.severe("Creating grouping failed! \n Cause: group-by " + groupBy + "\n Error: " + ex.getMessage());
    }

    return li;
  }

  @Override
  public int[]  calculateDescendantPaths(IDataView descendantView){
    // Both views must be DataView and ViewImpl instances. The path is computed from this view down
    // to the descendant view.
    View descendant = ((DataView)descendantView).getView();
    return ((ViewImpl)mView).calculatePath(descendant);
  }

  public IDataFieldView getDataFieldView(String fieldID) throws XDODmsException {
      return mComponentData.getDataFieldView(fieldID);
  }

    @Override
    public List<IDataViewSubsetAccessor> createAccessors(IViewAccessor parentAccessor,
                                                         List<IPredicate> predicates) {
        return null;
    }

  @Override
  public IDataView.TYPE getViewType() {
      return null;
  }
}
