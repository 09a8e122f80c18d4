package oracle.xdo.template.online.dms.api.internal;

import oracle.xdo.template.online.dms.api.IDataSetContext;
import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.XDODmsException;

/**
 * This is a data store container.
 * This is an interface to the data set.
 * The data set is lazy-loaded.  This interface ensures
 * that the critical data loading method load(..) is present.
 *
 */
public interface IDataSet extends IData
{
     /**
      * Gets the associated BusinessContext.
      */
     public BusinessContext getBusinessContext();
     /**
      * Delegates to the loading of the data based upon
      * the semantics of the derived class being executed.
      * This method refers to the IDataSetContext cxt in order
      * to load the data specific to its context.
      */
     public void load(IDataSetContext cxt, boolean testLoad) throws XDODmsException;

}
