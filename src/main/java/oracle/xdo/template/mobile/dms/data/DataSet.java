/*
 * Loads a data file described by an IDataSetContext into a DataSetImpl and exposes it for creating
 * views. load must run before createView or getDataSet; until then mDataSetImpl is null and
 * hasDataLoaded reports false. The context must have a business view, and its input format chooses
 * how the file is read.
 */
package oracle.xdo.template.mobile.dms.data;

import java.io.File;
import java.util.Set;
import java.util.logging.Logger;

import oracle.xdo.template.mobile.dms.api.IDataSetContext;
import oracle.xdo.template.mobile.dms.api.internal.IDataSet;
import oracle.xdo.template.mobile.dms.common.BusinessContext;
import oracle.xdo.template.mobile.dms.common.DMSLoggerManager;
import oracle.xdo.template.mobile.dms.common.XDODmsException;
import oracle.xdo.template.mobile.dms.dataset.BusinessView;
import oracle.xdo.template.mobile.dms.dataset.DataSetImpl;
import oracle.xdo.template.mobile.dms.dataset.View;

/**
 * Holds the loaded data of a business view and gives access to the
 * underlying DataSetImpl.
 */
public class DataSet implements IDataSet {
	protected static Logger sLog = DMSLoggerManager
			.getLogger("oracle.xdo.template.mobile.dms.data");
	
	private String mContextPath = null;
	
	private File mFile = null;
	private BusinessContext mBusinessContext = null;

	Set<String> mFieldPaths = null;
    DataSetImpl mDataSetImpl = null;
    BusinessView mBusinessView = null;
	
	public DataSet(BusinessContext businessContext) {
		mBusinessContext = businessContext;
	}
	
	public boolean hasDataLoaded() {
		return (mDataSetImpl != null);
	}

	public BusinessContext getBusinessContext() {
		return mBusinessContext;
	}
	
	DataSetImpl getDataSetImpl() {
		return mDataSetImpl;
	}

	/**
	 * Delegates to mDataSetImpl, so it needs a prior load.
	 */
	public View createView( String xpath) {
    	return mDataSetImpl.createView( xpath);
    }
	
    public void load(IDataSetContext dataSetContext, boolean trimSpace) throws XDODmsException {
        // The file is recorded before any check, so it is kept even when load then throws.
        mFile = dataSetContext.getInputFile();
        if (dataSetContext.hasBusinessView()) {
        	mFieldPaths = dataSetContext.getFieldPaths();
        	// The context must be a DataSetContext, or the cast throws ClassCastException.
        	mBusinessView = ((DataSetContext) dataSetContext).getBusinessView();
            mDataSetImpl = new DataSetImpl( mBusinessView );
            
            // BINARY input replaces the instance built from the business view with a default
            // DataSetImpl before loading; XML input loads into the business-view instance.
            if (dataSetContext.getInputFormat() == IDataSetContext.INPUT_FORMAT.BINARY) {
                mDataSetImpl = new DataSetImpl();
            	mDataSetImpl.load( mFile, IDataSetContext.INPUT_FORMAT.BINARY);
            }
            else if (dataSetContext.getInputFormat() == IDataSetContext.INPUT_FORMAT.XML) {
            	mDataSetImpl.load( mFile, IDataSetContext.INPUT_FORMAT.XML);
            }
            else {
            	String errMsg = "Unsupported input format!";
            	throw new XDODmsException(errMsg);            	
            }
        } else {
        	// Without a business view, nothing is loaded and mDataSetImpl is left as it was.
        	String errMsg = "No business view is available!";
        	throw new XDODmsException(errMsg);
        }
	}
    
    public String getContextPath() {
        return mContextPath;
    }
    
    public File getInputDataFile() {
        return mFile;
    }
    
    /**
     * Returns the same object as getDataSetImpl, typed as the dataset interface; it is null before
     * load.
     */
    public oracle.xdo.template.mobile.dms.dataset.DataSet getDataSet() {
    	return mDataSetImpl;
    }
}
