package oracle.xdo.template.online.dms.data;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import oracle.xdo.template.online.dms.api.internal.Template;
import oracle.xdo.template.online.dms.common.DMSLoggerManager;
import oracle.xdo.template.online.dms.common.IDataView;
import oracle.xdo.template.online.dms.common.IDataViewSubsetAccessor;
import oracle.xdo.template.online.dms.common.IPredicate;
import oracle.xdo.template.online.dms.common.IViewAccessor;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.common.internal.DMSFilter;
import oracle.xdo.template.online.dms.common.internal.DataTuple;
import oracle.xdo.template.online.dms.common.internal.IDataFieldView;
import oracle.xdo.template.online.dms.dataset.Grouping;
import oracle.xdo.template.online.dms.dataset.ReadView;
import oracle.xdo.template.online.dms.dataset.View;
import oracle.xdo.template.online.dms.dataset.ViewImpl;
import oracle.xdo.template.online.dms.dataset.ViewSubset;

/**
 * Data view is the data access mechanism for the model in DMS. A data view
 * corresponds to a ComponentData, which is one-to-one relationship. It
 * provides mechanism for the user to retrieve and manipulate the data,
 * as follows:
 *
 *   // group the current data set by a field and return the accessors
 *   //      for the resulting subsets
 *   createAccessors(String, IViewAccessor, List<IPredicate>)
 *
 *   // change the data set for the data view 
 *   setCurrentViewAccessor(IViewAccessor)
 *
 *   // calculate the relationship of the data element between this view
 *   //     and the descendant view
 *   calculateDescendantPaths(IDataView)
 */
public class DataView implements IDataView
{
    transient static protected Logger sLog = DMSLoggerManager.getLogger("oracle.xdo.template.online.dms.data");
    
    ComponentData mComponentData = null;
    View mView   = null;
    String        mContextPath   = null;
    Template    mTemplate      = null;
    DMSFilter mFilter    = null;
    IViewAccessor mCurrentViewAccessor = null;
    
    /**
     * Creates the instance with associated ComponentData
     * @param componentData the ComponentData to be associated with
     *           this data view
     */
    public DataView(ComponentData componentData) {
        this.mComponentData = componentData;
        this.mTemplate      = this.mComponentData.getTemplate();
        this.mFilter    = this.mTemplate.getFilter();
        this.mContextPath = this.mComponentData.getContextPath();
        this.mView   = componentData.getComponentView();
    }

    /**
     * Sets the active data set by specifying its accessor.
     * @param viewAccssor the Accessor object that represents the data
     *        set of the new active data set
     */
    public void setCurrentViewAccessor(IViewAccessor viewAccssor) {
        if (viewAccssor.isViewSubset()) {
            DataViewSubsetAccessor dvsa = (DataViewSubsetAccessor)viewAccssor;
            ViewSubset vs = (ViewSubset)dvsa.getCurrentView();
            if (vs != null && vs.getView() == null) {
                vs.setView(this.mView);
            }
        }
        this.mCurrentViewAccessor = viewAccssor;
    }

    /**
     * Gets the active data set as an accessor
     * @return Accessor the accessor to the active data set
     */
    public IViewAccessor getCurrentViewAccessor() {
        return this.mCurrentViewAccessor;
    }

    /**
     * Retrieves the view of the component data
     * @return the view
     */
     public View getView() {
         return this.mView;
     }

    /**
     * Gets the Componentdata context path
     * @return String the context path
     */
    public String getContextPath() {
        return this.mContextPath;
    }
    
     /**
      * Creates and obtains a accessor object to access the data set in this
      * data view. The data set is the whole data set in the DataView
      * @return Accessor object used to access the data set
      */
    public IViewAccessor createSelfAccessor() {
        return new DataViewAccessor(this);
    }
    
    /**
     * Not supported by this data view.
     * @return always null
     */
    public List<IDataViewSubsetAccessor> createAccessors(IViewAccessor parentAccessor, List<IPredicate> groups) {
        return null;
    }

    /**
     * Splits the current data view by grouping with the specified category field
     * and creates a list of accessors for each of the the group. An
     * accessor acts like a pointer pointing to a sub data set in this
     * data view.
     * @param groupBy the dataset field to be grouped
     * @param parentAccessor the accessor to pinpoint the parent data,
     *        only the data under the parent data element will be grouped
     *        in order to create the subset
     * @return List<IDataViewAccessor> list of the child accessors that
     *         represents the newly created subsets
     */
     public List<IDataViewSubsetAccessor> createAccessors(String groupBy, IViewAccessor parentAccessor, List<IPredicate> predicates) {
         
         // The group-by field is added as a column of the view first, and grouping runs on the
         // returned column index.
         int idx = mView.addColumn(groupBy);
         ViewSubset vs = null;
         // With a subset parent, grouping is limited to the rows of that subset; otherwise vs
         // stays null.
         if (parentAccessor != null && parentAccessor.isViewSubset()) {
             ReadView rv = ((ViewAccessor)parentAccessor).getCurrentView();
             vs = (ViewSubset)rv;
         }
         List<IDataViewSubsetAccessor> li = null;
         try {
             Grouping rep = ((ViewImpl)mView).group(idx, vs, predicates);
             li = new ArrayList<IDataViewSubsetAccessor>();
             for (int pos = rep.first(); pos != -1; pos = rep.next(pos)) {
                 ViewSubset currentGroup = rep.getValue(pos);
                 Object repKey = rep.getKey(pos);
                 // Under a subset parent, groups whose key is null or prints as empty are dropped.
                 if (parentAccessor instanceof DataViewSubsetAccessor) {
                     if (repKey == null || repKey.toString().isEmpty())
                         continue;
                 }
                 DataTuple tp = new DataTuple(repKey);
                 IDataViewSubsetAccessor bv = new DataViewSubsetAccessor(tp, this, currentGroup);
                 li.add(bv);
             }
         } catch (Exception ex) {
             sLog.severe("Creating grouping failed! \n Cause: group-by " + groupBy + "\n Error: " + ex.getMessage());
         }
         return li;
     }
     
    /**
     * Calculates the relationship between the view of this data view and
     * the view of the specified descendant data view.
     * @return int[] the path to the descendant view
     */
   public int[] calculateDescendantPaths(IDataView descendantView) {      
         View v0 = ((DataView)descendantView).getView();
         return ((ViewImpl)this.mView).calculatePath(v0);
    }
    
    /** Get the field view specified by the field ID
     * @param fieldID the field ID
     * @return IDataFieldView the field view that corresponds to the field ID
     * @throws XDODmsException when the field is not available
     */
     public IDataFieldView getDataFieldView(String fieldID) throws XDODmsException {
         return mComponentData.getDataFieldView(fieldID);
     }
    
    
    /**
     * Indicates what type this view is
     *
     * @return always null for this data view
     */
    public IDataView.TYPE getViewType() {
        return null;
    }    
}
