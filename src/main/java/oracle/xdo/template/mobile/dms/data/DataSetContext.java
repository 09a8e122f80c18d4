/*
 * Bundles the inputs for loading a data set: the input file and its format, a BusinessContext
 * built from field types (optionally with locale and time zone), an optional BusinessView and an
 * optional explicit context path. Each constructor fills a different subset of these fields and
 * then stores the file and format through init. Getters return the stored values, and context-path
 * and flatness queries fall back to the BusinessContext.
 */
package oracle.xdo.template.mobile.dms.data;

import java.io.File;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import oracle.xdo.template.mobile.dms.api.IDataSetContext;
import oracle.xdo.template.mobile.dms.common.BusinessContext;
import oracle.xdo.template.mobile.dms.dataset.BusinessView;

public class DataSetContext implements IDataSetContext {
	BusinessContext mBusinessContext = null;
	BusinessView mBusinessView = null;
	
	File mInputFile = null;
	IDataSetContext.INPUT_FORMAT mInputFormat = null;
	String mContextPath = null;
	
	/**
	 * Set only by the first two constructors; the other three leave it null, so getFieldPaths
	 * returns null for them.
	 */
	Set<String> mFieldPaths = null;
	
	public DataSetContext(File input, IDataSetContext.INPUT_FORMAT inputFormat,
			Map<String, String> fieldTypes, Locale locale, String timeZoneID, BusinessView bv) {
		mBusinessView = bv;
		mBusinessContext = new BusinessContext(fieldTypes, locale, timeZoneID);
		mFieldPaths = mBusinessContext.getFieldPaths();
		init(input, inputFormat);
	}
	
	public DataSetContext(File input, IDataSetContext.INPUT_FORMAT inputFormat,
			Map<String, String> fieldTypes, String contextPath) {
		mBusinessContext = new BusinessContext(fieldTypes);
		mFieldPaths = mBusinessContext.getFieldPaths();
		mContextPath = contextPath;
		
		init(input, inputFormat);	
	}
	
	public DataSetContext(File input, IDataSetContext.INPUT_FORMAT inputFormat,
			Map<String, String> fieldTypes) {
		mBusinessContext = new BusinessContext(fieldTypes);
		init(input, inputFormat);
	}
	
	public DataSetContext(File input, IDataSetContext.INPUT_FORMAT inputFormat,
			Map<String, String> fieldTypes, Locale locale, String timeZoneID) {
		mBusinessContext = new BusinessContext(fieldTypes, locale, timeZoneID);
		init(input, inputFormat);
		
		// Only this constructor derives a BusinessView from the new business context; the first
		// constructor takes one from the caller and the rest leave it null, which hasBusinessView
		// reports as false.
		mBusinessView = new BusinessView();
		mBusinessView.readBusinessContext(mBusinessContext);
	}
	
	public DataSetContext(File input, IDataSetContext.INPUT_FORMAT inputFormat,
			Map<String, String> fieldTypes, Locale l, String timeZoneID, String contextPath) {
		mBusinessContext = new BusinessContext(fieldTypes, l, timeZoneID);
		mContextPath = contextPath;
		
		init(input, inputFormat);
	}
	
	private void init(File input, IDataSetContext.INPUT_FORMAT inputFormat) {
		mInputFile = input;
		mInputFormat = inputFormat;
	}

	@Override
	public BusinessContext getBusinessContext() {
		return mBusinessContext;
	}
	
	public BusinessView getBusinessView() {
		return mBusinessView;
	}
	
	public boolean hasBusinessView() {
		return mBusinessView != null;
	}
	
	@Override
	public Set<String> getFieldPaths() {
		return mFieldPaths;
	}
	
	@Override
	public boolean isFlatDataSet() {
		// Reads the path from the business context itself, so a path passed to a constructor has
		// no effect on this check.
		String ctxPath = mBusinessContext.getContextPath();
		return mBusinessContext.isFlatDataSet(ctxPath);
	}

	@Override
	public String getContextPath() {
		// A constructor-supplied path takes precedence; when it is null the business context
		// provides the path.
		return (mContextPath != null) ? mContextPath : mBusinessContext.getContextPath();
	}

	@Override
	public INPUT_FORMAT getInputFormat() {
		return mInputFormat;
	}

	@Override
	public File getInputFile() {
		return mInputFile;
	}

	@Override
	public void setBusinessContext(BusinessContext businessContext) {
		// Swapping the context leaves mFieldPaths and mBusinessView as they were, still derived
		// from the earlier context.
		mBusinessContext = businessContext;
	}

}
