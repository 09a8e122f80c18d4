/*
 * Holds one loaded data set for a business context, wrapping a DataSetImpl from the dataset
 * package. load must run first: until then the wrapped implementation is null, hasDataLoaded
 * reports false and createView throws NullPointerException. load takes the input file, field paths
 * and business view from the context and picks the loading path by input format.
 */
package oracle.xdo.template.online.dms.data;

import java.io.File;
import java.util.Set;
import java.util.logging.Logger;

import oracle.xdo.template.online.dms.api.IDataSetContext;
import oracle.xdo.template.online.dms.api.internal.IDataSet;
import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.DMSLoggerManager;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.dataset.BusinessView;
import oracle.xdo.template.online.dms.dataset.DataSetImpl;
import oracle.xdo.template.online.dms.dataset.View;

/*
  This impl is a wrapper of the actual data set.
*/
public class DataSet implements IDataSet
{
  protected static Logger sLog =
    DMSLoggerManager.getLogger("oracle.xdo.template.online.dms.data");

  private String mContextPath = null;

  private File mFile = null;

  private BusinessContext mBusinessContext = null;

  Set<String> mFieldPaths = null;

  DataSetImpl mDataSetImpl = null;

  BusinessView mBusinessView = null;

  public DataSet(BusinessContext businessContext)
  {
    mBusinessContext = businessContext;
  }

  public boolean hasDataLoaded()
  {
    return (mDataSetImpl != null);
  }

  public BusinessContext getBusinessContext()
  {
    return mBusinessContext;
  }

  DataSetImpl getDataSetImpl()
  {
    return mDataSetImpl;
  }

  public View createView(String contextPath)
  {
    return mDataSetImpl.createView(contextPath);
  }

  /**
   * Requires a business view and an XML or BINARY input format; otherwise it throws
   * XDODmsException. The context must be a DataSetContext, because the business view is read
   * through that cast.
   */
  public void load(IDataSetContext dataSetContext,
                   boolean
                   trimSpace) throws XDODmsException
  {

    mFile = dataSetContext.getInputFile();
    if (dataSetContext.hasBusinessView())
    {
      mFieldPaths = dataSetContext.getFieldPaths();
      mBusinessView = ((DataSetContext)dataSetContext).getBusinessView();
      mDataSetImpl = new DataSetImpl(mBusinessView);
      // For BINARY, the impl built from the business view is replaced by a no-argument one, so
      // binary input is loaded without it; XML loads into the business-view impl.
      if (dataSetContext.getInputFormat() ==
          IDataSetContext.INPUT_FORMAT.BINARY)
      {
        mDataSetImpl = new DataSetImpl();
        mDataSetImpl.load(mFile, IDataSetContext.INPUT_FORMAT.BINARY);
      }
      else if (dataSetContext.getInputFormat() ==
               IDataSetContext.INPUT_FORMAT.XML)
      {
        mDataSetImpl.load(mFile, IDataSetContext.INPUT_FORMAT.XML);
      }
      else
      {
        // The file, field paths, business view and impl are already assigned when this throws, so
        // hasDataLoaded then reports true.
        String errMsg = "Unsupported input format!";
        throw new XDODmsException(errMsg);
      }
    }
    else
    {
      String errMsg = "No business view is available!";
      throw new XDODmsException(errMsg);

    }
  }

  public String getContextPath()
  {
    return mContextPath;
  }

  public File getInputDataFile()
  {
    return mFile;
  }

  /**
   * Returns the same object as getDataSetImpl, typed as the dataset package's DataSet.
   */
  public oracle.xdo.template.online.dms.dataset.DataSet getDataSet()
  {
    return mDataSetImpl;
  }
}
