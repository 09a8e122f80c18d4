package oracle.xdo.template.mobile.dms.service.impl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Logger;

import oracle.xdo.template.mobile.dms.api.IViewContext;
import oracle.xdo.template.mobile.dms.api.internal.ComponentTemplate;
import oracle.xdo.template.mobile.dms.api.internal.FieldTemplate;
import oracle.xdo.template.mobile.dms.api.internal.IComponentData;
import oracle.xdo.template.mobile.dms.api.internal.ListTemplate;
import oracle.xdo.template.mobile.dms.api.internal.TableTemplate;
import oracle.xdo.template.mobile.dms.api.internal.Template;
import oracle.xdo.template.mobile.dms.common.BusinessContext;
import oracle.xdo.template.mobile.dms.common.DMSLoggerManager;
import oracle.xdo.template.mobile.dms.common.IData;
import oracle.xdo.template.mobile.dms.common.IPredicate;
import oracle.xdo.template.mobile.dms.common.XDODmsException;
import oracle.xdo.template.mobile.dms.common.internal.DMSDateFormatter;
import oracle.xdo.template.mobile.dms.common.internal.DMSFilter;
import oracle.xdo.template.mobile.dms.common.internal.DMSNumberFormatter;
import oracle.xdo.template.mobile.dms.common.internal.DataFormatter;
import oracle.xdo.template.mobile.dms.common.internal.DataTuple;
import oracle.xdo.template.mobile.dms.common.internal.IDataFieldView;
import oracle.xdo.template.mobile.dms.util.DMSDataUtil;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;

/**
 * This class is the mediator between the service layer and the data model
 * It communicates information like sorting, filtering, etc
 *
 */

public class ViewContext implements IViewContext {

	protected static Logger sLog = DMSLoggerManager
			.getLogger("oracle.xdo.template.mobile.dms.service.impl");

	private IComponentData mIComponentData = null;

	private int mLOVsLimitSize = 0;

	/**
	 * Map of data formatters for the current call This map can be filled either
	 * from the Template ID or fields, or from constructor or set method
	 */
	Map<String, DataFormatter> mDataFormatterMap = new HashMap<String, DataFormatter>();

	Map<String, XMLDocument> mLOVsMap = new HashMap<String, XMLDocument>();
	// documents holding all values of a field, built by getLOVs
	Map<String, XMLDocument> mAllLOVsMap = new HashMap<String, XMLDocument>();

	/**
	 * Max number of rows to be returned in the view context
	 */
	int mMaxSize = 2000;

	/**
	 * Key: field ID
	 */
	Map<String, IData.SortInfo> mSortInfoMap = new HashMap<String, IData.SortInfo>();
	/**
	 * Template this view context was built for, if any
	 */
	Template mTemplate = null;
	/**
	 * the fields mentioned in template
	 */
	List<String> mFieldIDs = null;
	/**
	 * Locale instance
	 */
	Locale mLocale = null;

	/**
	 * Time zone name associated with this view context
	 */
	String mTimeZoneID = null;

	/**
	 * DMS Filter to be applied to IComponentData
	 */
	DMSFilter mCtxFilter = null;

	/**
	 * Business context, holding the restricted fields, types and possible
	 * values
	 */
	BusinessContext mBusinessContext = null;

	String mDynamicFilterContextPath = null;

	/**
	 * Chunk based process for LOVs calculation LOVs are cached here, and
	 * prepared based on the chunk sequence ID.
	 */
	Map<String, List<String>> mLOVsCache = new TreeMap<String, List<String>>();
	int mLOVsChunkSize = 200;


	public ViewContext(IComponentData dataSet, BusinessContext ctx, Locale loc,
			String timeZoneID) {
		this.mIComponentData = dataSet;
		this.mBusinessContext = ctx;

		updateLocaleAndTimeZoneIfAny(loc, timeZoneID);

		fillFieldIDs();

		mCtxFilter = new DMSFilter();
	}

	/**
	 * This only affects chunks computed after the call. Values already in mLOVsCache stay cached,
	 * but their chunk boundaries shift to the new size.
	 */
	void setLOVsChunSize(int size) {
		mLOVsChunkSize = size;
	}


	private void fillFieldIDs() {
		if (mTemplate != null) {

			// A ComponentTemplate replaces the field list outright, while a FieldTemplate appends
			// to any existing list. Any other template type clears the list.
			if (mTemplate instanceof ComponentTemplate) {
				mFieldIDs = ((ComponentTemplate) mTemplate).getFieldIDs();
			} else if (mTemplate instanceof FieldTemplate) {
				{
					if (mFieldIDs == null)
						mFieldIDs = new ArrayList<String>();
					mFieldIDs.addAll(((FieldTemplate) mTemplate)
							.getUsedDataFields());
				}
			} else {
				mFieldIDs = null;
			}
		}
	}

	public void addDataFormatter(String fieldID, DataFormatter df) {
		if (mDataFormatterMap == null) {
			mDataFormatterMap = new HashMap<String, DataFormatter>();
		}
		if (df != null) {
			mDataFormatterMap.put(fieldID, df);
		}
	}

	/**
	 * Constructs view context instance for the given template
	 * 
	 * @param dataSet
	 * @param template
	 * @param loc
	 * @param timeZoneID
	 * @param dataFormatterMap
	 */
	public ViewContext(IComponentData dataSet, Template template, Locale loc,
			String timeZoneID, Map<String, DataFormatter> dataFormatterMap) {

		this.initialize(dataSet, template, loc, timeZoneID, dataFormatterMap);
	}

	/**
	 * Constructs view context instance for the given template, taking locale
	 * and time zone from the template's business context
	 * 
	 * @param dataSet
	 * @param template
	 * @param dataFormatterMap
	 */
	public ViewContext(IComponentData dataSet, Template template,
			Map<String, DataFormatter> dataFormatterMap) {
		BusinessContext bs = template.getBusinessContext();
		Locale loc = null;
		String tz = null;

		if (bs != null) {
			loc = bs.getLocale();
			tz = bs.getTimeZoneID();
		}

		this.initialize(dataSet, template, loc, tz, dataFormatterMap);
	}

	private void initialize(IComponentData dataSet, Template template,
			Locale loc, String timeZoneID,
			Map<String, DataFormatter> dataFormatterMap) {
		if (dataFormatterMap != null) {
			mDataFormatterMap.putAll(dataFormatterMap);
		}

		// The list template's own formatter overrides any caller-supplied entry for the same field
		// ID.
		if (template instanceof ListTemplate) {
			DataFormatter df = ((ListTemplate) template).getDataFormatter();
			String fldID = ((ListTemplate) template).getFieldID();
			mDataFormatterMap.put(fldID, df);
		}

		if (mDataFormatterMap != null) {
			for (Map.Entry<String, DataFormatter> ent : mDataFormatterMap
					.entrySet()) {
				DataFormatter df = ent.getValue();
				// Every formatter in the map, whether supplied by the caller or taken from the
				// template, is switched to the given locale when one is supplied.
				if (df != null && loc != null) {
					df.updateLocale(loc);
				}
			}
		}

		this.mIComponentData = dataSet;

		// The business context always comes from the template. This differs from the constructor
		// that takes a BusinessContext directly.
		this.mBusinessContext = template.getBusinessContext();

		updateLocaleAndTimeZoneIfAny(loc, timeZoneID);

		this.mTemplate = template;

		fillFieldIDs();

		DMSFilter filter = mTemplate.getFilter();
		if (filter != null && filter.getPredicates() != null) {
			// The template filter is copied, so conditions added here do not change the template's
			// filter. A filter with null predicates is replaced by an empty one.
			mCtxFilter = new DMSFilter(filter);
		} else {
			mCtxFilter = new DMSFilter();
		}

	}

	/**
	 * Sets the locale and time zone when a business context is present. The
	 * given values take precedence; the business context values are used
	 * where none is given.
	 * 
	 * @param loc
	 * @param timeZone
	 */
	private void updateLocaleAndTimeZoneIfAny(Locale loc, String timeZone) {
		if (mBusinessContext != null) {
			// The arguments take precedence over the business context values. When there is no
			// business context, the locale and time zone are left as they were, even if values are
			// passed.
			mLocale = loc != null ? loc : mBusinessContext.getLocale();
			mTimeZoneID = timeZone != null ? timeZone : mBusinessContext
					.getTimeZoneID();
		}
	}

	/**
	 * Calculates LOVs information for the field ids passed as input Based on
	 * the field IDs it decides whether the field ID is global; local field IDs
	 * are skipped
	 * 
	 * @param fieldsForLOVs
	 * @param chunckSequenceID
	 * @throws XDODmsException
	 */
	void calculateLOVs(Set<String> fieldsForLOVs, int chunckSequenceID)
			throws XDODmsException {
		for (String fldID : fieldsForLOVs) {
			// Only IDs starting with "/" get a LOVs document. Any other ID is skipped and gets no
			// entry in mLOVsMap.
			if (fldID.startsWith("/")) {
				// field IDs are global only, if they lie in the data tree
				XMLDocument doc = this.createLOVsDocument(fldID, chunckSequenceID);
				mLOVsMap.put(fldID, doc);
			}
		}

	}

	@Override
	public void setMaxSize(int sizeLimit) {
		mMaxSize = sizeLimit;
	}

	@Override
	public XMLDocument getLOVs(String fieldID, String formatStyle, String formatMask,
			String sortOrder) {
		XMLDocument lovDoc = mAllLOVsMap.get(fieldID);
		// Documents are cached per field ID only, so a later call with a different format or sort
		// order still returns the first document built for that field. If building fails, the
		// error is printed and null is returned with nothing cached.
		if (lovDoc == null) {
			try {
				lovDoc = createLOVsDocument(fieldID, formatStyle, formatMask,
						sortOrder);
				mAllLOVsMap.put(fieldID, lovDoc);
			} catch (XDODmsException e) {
				e.printStackTrace();
				return null;
			}

			lovDoc = mAllLOVsMap.get(fieldID);
		}
		return lovDoc;
	}
	
	@Override
	public XMLDocument getLOVs(String fieldID, String formatStyle, String formatMask, int chunkSequenceID) 
			throws XDODmsException {
		return createLOVsDocument(fieldID, formatStyle, formatMask, chunkSequenceID);
	}

	public BusinessContext getBusinessContext() {
		return mBusinessContext;
	}
	/* Retrieves the list of LOVs, caches it, and prepares a custom chunk */
	private List<String> getCachedLOVs(String fieldID,int chunkSequenceID) throws XDODmsException {

		// The full value list for a field is built once and kept in mLOVsCache keyed by field ID.
		// Later chunk requests for that field page through the cached list and never re-read the
		// data field view.
		List<String> lovList = mLOVsCache.get(fieldID);
		if (lovList == null){
			
			IDataFieldView idfv = mIComponentData
			.getDataFieldView(fieldID);
			Set<String> lovs = idfv.getListOfValues();
			lovList = new ArrayList<String>(lovs.size());
			lovList.addAll(lovs);
			mLOVsCache.put(fieldID, lovList);
		} 
		
		int lovListSize = lovList.size();

		List<String> outputLOVs = new ArrayList<String>(mLOVsChunkSize);
		// Chunk n covers indices n*mLOVsChunkSize up to but not including (n+1)*mLOVsChunkSize.
		// With the default size of 200, chunk 2 spans indices 400 to 599; indices past the list
		// end are skipped, so a chunk beyond the data comes back empty.
		int startIndex = chunkSequenceID * mLOVsChunkSize;
		int endIndex = (1 + chunkSequenceID) * mLOVsChunkSize;
		
		for(int i=startIndex; i < endIndex; i++){
			if (i < lovListSize)
				outputLOVs.add(lovList.get(i));
		}
		
		return outputLOVs;		
	}
	
	@Override
	public int getLOVsSize(String fieldID) {
		List<String> lovList = mLOVsCache.get(fieldID);
		// This fills the same cache entry that getCachedLOVs uses, so asking for the size first
		// saves a second read when the chunks are fetched. An unknown field yields 0 and leaves
		// nothing cached.
		if (lovList == null){
			
			IDataFieldView idfv;
			try {
				idfv = mIComponentData
				.getDataFieldView(fieldID);
			} catch (XDODmsException e) {
				sLog.severe("Requested field doens't exist: " + fieldID);
				e.printStackTrace();
				return 0;
			}
			Set<String> lovs = idfv.getListOfValues();
			lovList = new ArrayList<String>(lovs.size());
			lovList.addAll(lovs);
			mLOVsCache.put(fieldID, lovList);
		} 
		
		return lovList.size();
	}

	/**
	 * It retrieves the given chunk of the set of LOVs
	 * 
	 * @param fieldID
	 * @param chunkSequenceID
	 * @return
	 * @throws XDODmsException
	 */
	private XMLDocument createLOVsDocument(String fieldID, int chunkSequenceID) throws XDODmsException {
		
		List<String> lovList = getCachedLOVs(fieldID, chunkSequenceID);
		DataFormatter df = mDataFormatterMap.get(fieldID);
		IData.TYPE fieldType = mBusinessContext.getFieldType(fieldID);
		XMLDocument lovDoc = DMSDataUtil.createFormattedLOVsDocument(lovList,
				df, fieldType);
		return lovDoc;
	}

	private DataFormatter makeDataFormatter(String fieldID, String formatStyle,
			String formatMask) {
		DataFormatter df = (mDataFormatterMap == null) ? null
				: mDataFormatterMap.get(fieldID);
		// Only formatters already present in the map are reused. Otherwise one is built only for
		// non-string types with a mask. A null result is also stored under the field ID, so that
		// field keeps a null formatter even if a mask is supplied on a later call.
		if (df == null) {
			IData.TYPE ty = mBusinessContext.getFieldType(fieldID);

			if (ty != IData.TYPE.STRING && formatMask != null) {
				if (ty == IData.TYPE.DATE) {
					df = new DMSDateFormatter(formatMask, formatStyle, mLocale);
				} else if (ty == IData.TYPE.DOUBLE || ty == IData.TYPE.INTEGER
						|| ty == IData.TYPE.LONG) {
					df = new DMSNumberFormatter(formatMask, formatStyle,
							mLocale);
				}
			}
			// This put is what lets the chunked path pick up the formatter, since that path reads
			// mDataFormatterMap rather than taking the returned value.
			mDataFormatterMap.put(fieldID, df);
		}
		return df;
	}
	
	/**
	 * The method creates the LOVs for the field view fetching the values with
	 * chunks and returns the result.
	 * 
	 * @param fieldID
	 * @param formatStyle
	 * @param formatMask
	 * @param chunkSequenceID
	 * @return
	 * @throws XDODmsException
	 */
	private XMLDocument createLOVsDocument(String fieldID, String formatStyle, String formatMask,
			int chunkSequenceID)
			throws XDODmsException {
		
		// registers the formatter used when the chunk document is built
		this.makeDataFormatter(fieldID, formatStyle, formatMask);
		XMLDocument lovDoc = createLOVsDocument(fieldID, chunkSequenceID);

		return lovDoc;
	}

	/**
	 * The method creates the LOVs for the field view and returns the result.
	 * 
	 * @param fieldID
	 * @param formatStyle
	 * @param formatMask
	 * @param sortOrder
	 * @return
	 * @throws XDODmsException
	 */
	private XMLDocument createLOVsDocument(String fieldID, String formatStyle, String formatMask,
			String sortOrder)
			throws XDODmsException {
		DataFormatter df = this.makeDataFormatter(fieldID, formatStyle,
				formatMask);

		return createLOVsDocument(fieldID, df, sortOrder);
	}


	private XMLDocument createLOVsDocument(String fieldID, DataFormatter df,
			String sortOrder) throws XDODmsException {

		// The values are restricted to rows that pass the current context filter. Filters added
		// through addFilter or addEqualityFilter change which values appear in later documents.
		List<Integer> indices = mIComponentData.filterData(this);

		IDataFieldView idfv = mIComponentData.getDataFieldView(fieldID);
		IData.TYPE fldType = idfv.getType();
		IData.SORT_ORDER sortOrderKey = null;
		if (sortOrder != null) {
			// A SortInfo is built only to turn the sort order string into its enum value; the 0
			// passed alongside it is not used here. A null sortOrder leaves sortOrderKey null.
			IData.SortInfo si = new IData.SortInfo(sortOrder, 0);
			sortOrderKey = si.getSortOrder();
		}
		List<DataTuple> lovs = idfv.getListOfValues(indices, sortOrderKey);
		XMLDocument lovDoc = new XMLDocument();
		Element items = lovDoc.createElement("items");
		lovDoc.appendChild(items);
		for (DataTuple tuple : lovs) {

			Object rawValue = tuple.get(0);
			Element item = lovDoc.createElement("item");
			items.appendChild(item);

			XMLElement valueNode = (XMLElement) lovDoc.createElement("value");
			item.appendChild(valueNode);
			String strVal = "";
			String formatted = "";
			// A null raw value produces an item whose value and formatted-value are both empty
			// strings.
			if (rawValue != null) {
				strVal = rawValue.toString();

				// here the value should be converted
				strVal = DMSDataUtil.convertViewValue(rawValue, fldType, null);

				formatted = strVal;

				// Without a formatter, Double values are passed through formatDoubleZeroDecimal;
				// every other type keeps the converted string as its formatted value.
				if (strVal != null && strVal.length() > 0) {

					if (df != null) {
						// Date values are given to the formatter as the Date itself rather than
						// the converted string, which assumes the formatter for a date field is a
						// DMSDateFormatter.
						if (rawValue instanceof Date) {
							Calendar cal = Calendar.getInstance();

							Date dt = (Date) rawValue;
							cal.setTime(dt);

							formatted = ((DMSDateFormatter) df).apply(dt);
						} else {

							formatted = df.apply(strVal);
						}
					} else {
						if (rawValue instanceof Double) {
							formatted = DMSDataUtil
									.formatDoubleZeroDecimal(strVal);
						}
					}
				}

			}
			valueNode.addText(strVal);

			XMLElement fvalue = (XMLElement) lovDoc
					.createElement("formatted-value");
			item.appendChild(fvalue);
			fvalue.addText(formatted);

		}
		return lovDoc;
	}

	@Override
	public Template getTemplate() {
		return mTemplate;
	}

	public void addFilter(DMSFilter filter) {
		// Merging keeps any conditions already present. The given filter object is adopted as-is
		// only when no context filter exists.
		if (mCtxFilter != null) {
			mCtxFilter.mergeFilter(filter);
		} else {
			mCtxFilter = filter;
		}
	}

	private List<String> getFieldPathList(String[] filterFieldIDs) {
		List<String> fldList = null;

		if (filterFieldIDs != null && filterFieldIDs.length > 0) {
			for (int i = 0; i < filterFieldIDs.length; i++) {
				String fld = filterFieldIDs[i];
				IData.TYPE ty = mBusinessContext.getFieldType(fld);
				if (ty != null) {
					if (fldList == null) {
						fldList = new ArrayList<String>();
					}
					fldList.add(fld);
				}
			}
		}
		return fldList;
	}

	@Override
	public void addEqualityFilter(String[] filterFieldIDs, String[] filterValues) {

		if (filterFieldIDs == null || filterFieldIDs.length == 0) {
			sLog.warning("Adding a null filter!");
			return;
		}

		List<String> fldList = getFieldPathList(filterFieldIDs);

		// The dynamic context path is computed only from field IDs whose type the business context
		// knows. The filter itself still receives every ID given.
		if (fldList != null) {
			mDynamicFilterContextPath = DMSDataUtil
					.findLongestContextPath(fldList);
		}

		DMSFilter filter = new DMSFilter(filterFieldIDs, filterValues,
				mBusinessContext);
		addFilter(filter);
	}

	@Override
	public String getDynamicFilterContextPath() {
		return mDynamicFilterContextPath;
	}

	@Override
	public List<Integer> applyFilter() {
		if (mIComponentData != null && mCtxFilter != null) {
			return mIComponentData.filterData(this);
		}
		return null;
	}

	@Override
	public IComponentData getComponentData() {
		return mIComponentData;
	}

	@Override
	public void setSortInfo(String fieldID, IData.SortInfo sortInfo) {
		mSortInfoMap.put(fieldID, sortInfo);
	}

	@Override
	public IData.SortInfo getSortInfo(String fieldID) {
		return mSortInfoMap.get(fieldID);
	}

	@Override
	public Map<String, IData.SortInfo> getSortInfoMap() {
		return mSortInfoMap;
	}

	/**
	 * Provides client-side information for the restricted fields, if type is
	 * table template
	 */
	@Override
	public Map<String, XMLDocument> getLOVsMap() {
		if (mTemplate instanceof TableTemplate) {
			if (mLOVsMap == null || mLOVsMap.size() == 0) {
				List<String> fieldsForLOVs = null;

				fieldsForLOVs = new ArrayList<String>();

				List<FieldTemplate> fldTmps = ((TableTemplate) mTemplate)
						.getFieldTemplates();
				if (fldTmps != null && fldTmps.size() > 0) {
					for (FieldTemplate t : fldTmps) {
						String fldID = t.getFieldID();
						fieldsForLOVs.add(fldID);
						// The field template's formatter is registered before calculateLOVs runs,
						// because createLOVsDocument looks the formatter up in mDataFormatterMap
						// by field ID. A null formatter is ignored.
						DataFormatter df = t.getDataFormatter();
						this.addDataFormatter(fldID, df);
					}
				}
				Set<String> fields = new HashSet<String>(fieldsForLOVs);
				try {
					// Chunk 0 is built only when mLOVsMap is empty, and only for table templates.
					// After any entry exists, this block is skipped and the map is returned
					// unchanged.
					calculateLOVs(fields, 0); // <-- Only 1st chunk LOVs are
											  // passed
				} catch (XDODmsException e) {
					sLog.severe("Calculate LOVs failed!");
				}
			}

		}
		return mLOVsMap;
	}

	public Map<String, IDataFieldView> getDataFieldViewMap() {
		return mIComponentData.getDataFieldViewMap();
	}

	public IDataFieldView getDataFieldView(String fieldID) {
		IDataFieldView dfv = null;
		try {
			dfv = mIComponentData.getDataFieldView(fieldID);
		} catch (XDODmsException e) {
			sLog.warning("Access data field view for " + fieldID + " failed!");
			e.printStackTrace();
		}
		return dfv;
	}

	public DMSFilter getFilter() {
		return mCtxFilter;
	}

	@Override
	public int getMaxSize() {
		return this.mMaxSize;
	}

	@Override
	public void addFilterCondition(String filterFieldID, IPredicate.OPERATOR op,
			String... filterValue) {
		if (mCtxFilter == null) {
			mCtxFilter = new DMSFilter();
		}

		IData.TYPE ty = (IData.TYPE) mBusinessContext.getFieldTypes().get(filterFieldID);

		mCtxFilter.addCondition(filterFieldID, ty, op, filterValue);
	}

	@Override
	public DMSFilter updateForTopOrBottomPredicate() {
		mCtxFilter.updateForTopOrBottomPredicate();
		return mCtxFilter;
	}

	@Override
	public boolean hasTemplate() {
		return (mTemplate != null);
	}

	@Override
	public int getDynamicFilterContextPathLevelOffset() {
		String ctxPath = mTemplate.getContextPath();
		// This relies on addEqualityFilter having set mDynamicFilterContextPath, and on a template
		// being present.
		int diff = DMSDataUtil.pathStepDifference(ctxPath,
				mDynamicFilterContextPath);
		return diff;
	}

	@Override
	public Locale getLocale() {
		return this.mLocale;
	}

	@Override
	public int getLOVsLimitSize() {
		return this.mLOVsLimitSize;
	}

	@Override
	public void setLOVsLimitSize(int limitSize) {
		this.mLOVsLimitSize = limitSize;

	}

}
