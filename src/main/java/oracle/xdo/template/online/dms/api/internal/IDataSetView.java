package oracle.xdo.template.online.dms.api.internal;

import java.util.Map;

import oracle.xdo.template.online.dms.api.IViewContext;
import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.IDataView;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.common.internal.IDataFieldView;

/**
 * DataSetView is the frame through which the main data set is viewed.
 * The view executes various transforms on the data set.
 */
public interface IDataSetView extends IDataView
{

    /**
     * Returns the business context upon which the view is based.
     */
    public BusinessContext getBusinessContext();
    /**
     * A view on the data set must always have a backing model upon which to base the view.
     * {@IComponentData} is the object that embodies the DMS data childClosure
     * as modeled by the {@IDataSet}
     */
    public IComponentData getComponentData();
    /**
     * Returns the mapping of the field identifiers to the appropriate field view projection of the
     * record field.
     * This method allows view abstraction to create or insert new data fields into the view
     * and provide the necessary manipulations without changing the main data set
     */
    public Map<String, IDataFieldView> getDataFieldViewMap();
    /**
     * Given the field identifier, this method returns the corresponding
     * field view object.  A field view should be made apriori so that this is
     * made easy.
     */
    @Override
    public IDataFieldView getDataFieldView(String fieldId);
    /**
     * Returns the corresponding template object used to build the data set view.
     */
    public Template getTemplate();
    /**
     * Returns a special node within the view map representing a
     * summarized view of the node.  By default this is the root node.
     */

    public IDataSummaryView getDataSummaryView();
    /**
     * Refresh and re-populate the IDataSetView with the view provided.  Usually involes
     * filtering and/or sorting using the specific qualifiers using user input framed by
     * the IFilterTree implentation (predicate).
     */
    public void populateView(IViewContext vc) throws XDODmsException;

    /**
     * Returns the total number of records represented by the view.
     */
    public int getRecordCount();
}
