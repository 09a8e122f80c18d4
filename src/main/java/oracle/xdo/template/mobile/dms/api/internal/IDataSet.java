package oracle.xdo.template.mobile.dms.api.internal;

import oracle.xdo.template.mobile.dms.api.IDataSetContext;
import oracle.xdo.template.mobile.dms.common.BusinessContext;
import oracle.xdo.template.mobile.dms.common.IData;
import oracle.xdo.template.mobile.dms.common.XDODmsException;

/**
 * Consumer interface for the dataset used by all data markup elements.
 * Contains logic for initializing & loading data.
 */
public interface IDataSet extends IData
{
    /**
     * Loads rows into the dataset; isWideTable selects the wide table layout, and a failure
     * surfaces as XDODmsException.
     */
    public BusinessContext getBusinessContext();
    public void load(IDataSetContext context, boolean isWideTable) throws XDODmsException;
}
