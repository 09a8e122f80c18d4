/*
 * Holds the per-request view state for one component data set: its template, locale and time zone,
 * per-field formatters, the context filter, sort settings and the list-of-values (LOV) caches.
 * Constructors copy formatters and locale, keep the template's filter as a new DMSFilter, and
 * collect the template's field IDs. Filtering is delegated back to IComponentData.filterData,
 * which receives this object and reads its filter. LOVs are produced two ways: chunked slices of a
 * field's full, unfiltered value list, cached in mLOVsCache, or a whole filtered and optionally
 * sorted list, cached per field in mAllLOVsMap. Both produce an XML document whose items carry a
 * raw and a formatted value.
 */
package oracle.xdo.template.online.dms.service.impl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Logger;

import oracle.xdo.template.online.dms.api.IViewContext;
import oracle.xdo.template.online.dms.api.internal.ComponentTemplate;
import oracle.xdo.template.online.dms.api.internal.FieldTemplate;
import oracle.xdo.template.online.dms.api.internal.IComponentData;
import oracle.xdo.template.online.dms.api.internal.ListTemplate;
import oracle.xdo.template.online.dms.api.internal.TableTemplate;
import oracle.xdo.template.online.dms.api.internal.Template;
import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.DMSLoggerManager;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.IPredicate;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.common.internal.DMSDateFormatter;
import oracle.xdo.template.online.dms.common.internal.DMSFilter;
import oracle.xdo.template.online.dms.common.internal.DMSNumberFormatter;
import oracle.xdo.template.online.dms.common.internal.DataFormatter;
import oracle.xdo.template.online.dms.common.internal.DataTuple;
import oracle.xdo.template.online.dms.common.internal.IDataFieldView;
import oracle.xdo.template.online.dms.util.DMSDataUtil;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;

public class ViewContext implements IViewContext {
    /////////////////////////////////////////////////////////////////////////////////
    //
    // A ViewContext specifies additional information needed to process a request
    // such as information about sorting, top/bottom N, and filters.
    //
    /////////////////////////////////////////////////////////////////////////////////
    
    protected static Logger sLog = DMSLoggerManager.getLogger("oracle.xdo.template.online.dms.service.impl");
    /**
     * Backing data; filtering, field views and value lists are all read from it.
     */
    private IComponentData mIComponentData = null;

    /**
     * Only stored and returned by its accessor pair; nothing here uses it to cut LOV lists.
     */
    private int mLOVsLimitSize = 0;

    /**
     * Field ID to formatter. A key mapped to null means a lookup has already decided that no
     * formatter applies, so makeDataFormatter will not build one again.
     */
    Map<String, DataFormatter> mDataFormatterMap = new HashMap<String, DataFormatter>();
    /**
     * First-chunk LOV documents keyed by field ID, filled by calculateLOVs and returned by
     * getLOVsMap.
     */
    Map<String, XMLDocument> mLOVsMap = new HashMap<String, XMLDocument>();
    // documents holding all values of a field, built by getLOVs
    Map<String, XMLDocument> mAllLOVsMap = new HashMap<String, XMLDocument>();
    /**
     * Returned by getMaxSize for callers; not applied anywhere here.
     */
    int mMaxSize = 2000;
    Map<String, IData.SortInfo> mSortInfoMap = new HashMap<String, IData.SortInfo>();

    Template mTemplate = null;

    List<String> mFieldIDs = null;

    Locale mLocale = null; // in parsed format
    String mTimeZoneID = null; // string ID for time zone
    DMSFilter mCtxFilter = null;
    BusinessContext mBusinessContext = null;
    
    // context path of the dynamically added equality filter fields
    String mDynamicFilterContextPath = null;

    /**
     * Full, unfiltered value list per field, filled on first use by getCachedLOVs or getLOVsSize;
     * chunks are sliced from it.
     */
    Map<String, List<String>> mLOVsCache = new TreeMap<String, List<String>>();

    /**
     * Number of values per LOV chunk; chunk n covers indices n*size up to (n+1)*size - 1.
     */
    int mLOVsChunkSize = 200;

    public ViewContext(IComponentData dataSet, BusinessContext ctx, Locale loc,
                        String timeZoneID) {
        // This constructor leaves mTemplate null, so fillFieldIDs does nothing here and mFieldIDs
        // stays null.
        mIComponentData = dataSet;
        mBusinessContext = ctx;
        // Takes effect only if ctx is non-null; otherwise locale and time zone stay null.
        updateLocaleAndTimeZoneIfAny(loc, timeZoneID);
        fillFieldIDs();
        mCtxFilter = new DMSFilter();
    }

    // set LOVs chunk size
    void setLOVsChunSize(int size) {
        mLOVsChunkSize = size;
    }
    
    /**
     * A ComponentTemplate replaces the list. A FieldTemplate appends its used fields to any
     * existing list, so repeated calls can add duplicates. Any other template clears it, and a
     * null template leaves it untouched.
     */
    private void fillFieldIDs() {
        if (mTemplate != null) {
            if (mTemplate instanceof ComponentTemplate) {
                mFieldIDs = ((ComponentTemplate)mTemplate).getFieldIDs();
            } else if (mTemplate instanceof FieldTemplate) {
                if (mFieldIDs == null) {
                    mFieldIDs = new ArrayList<String>();
                }
                mFieldIDs.addAll(((FieldTemplate)mTemplate).getUsedDataFields());
            } else {
                mFieldIDs = null;
            }
        }
    }
    
    

    public void addDataFormatter(String fieldID, DataFormatter df) {
        // Recreates the map if it is missing. A null formatter is ignored rather than stored, so
        // it never marks a field as "no formatter".
        if (mDataFormatterMap == null) {
            mDataFormatterMap = new HashMap<String, DataFormatter>();
        }
        if (df != null) {            
            mDataFormatterMap.put(fieldID, df);
        }
    }
    
    public ViewContext(IComponentData dataSet, Template template, Locale loc,
                       String timeZoneID, Map<String, DataFormatter> dataFormatterMap) {
        initialize(dataSet, template, loc, timeZoneID, dataFormatterMap);
        
    }
    
    public ViewContext(IComponentData dataSet, Template template, Map<String, DataFormatter> dataFormatterMap) {
        // The template must be non-null here, because its business context is read before anything
        // else.
        BusinessContext bs = template.getBusinessContext();
        Locale loc = null;
        String tz = null;
        if (bs != null) {
            loc = bs.getLocale();
            tz = bs.getTimeZoneID();
        }
        initialize(dataSet, template, loc, tz, dataFormatterMap);
    }

    private void initialize(IComponentData dataSet, Template template, Locale loc,
                       String timeZoneID, Map<String, DataFormatter> dataFormatterMap) {
        // Formatters passed in are copied into the existing map, not shared, so later puts do not
        // change the caller's map.
        if (dataFormatterMap != null) {
            mDataFormatterMap.putAll(dataFormatterMap);
        }

        // A ListTemplate's own formatter overrides any passed-in formatter for the same field, and
        // is stored even when it is null.
        if (template instanceof ListTemplate) {
            DataFormatter df = ((ListTemplate)template).getDataFormatter();
            String fldID = ((ListTemplate)template).getFieldID();
            mDataFormatterMap.put(fldID, df);
        }

        // update locale in format, if any
        if (mDataFormatterMap != null) {
            for (Map.Entry<String, DataFormatter> ent : mDataFormatterMap.entrySet()) {
                DataFormatter df = ent.getValue();
                // Only the explicit loc argument is pushed into formatters; the business context's
                // locale is not used for them.
                if (df != null && loc != null) {
                    df.updateLocale(loc);
                }
            }
        }

        mIComponentData = dataSet;
        // Must be set before updateLocaleAndTimeZoneIfAny, which does nothing while
        // mBusinessContext is null.
        mBusinessContext = template.getBusinessContext();
        // using parameters first, then using businessContext.
        updateLocaleAndTimeZoneIfAny(loc, timeZoneID);
        // Assigned before fillFieldIDs and getFilter, both of which read mTemplate.
        mTemplate = template;
        fillFieldIDs();
        DMSFilter filter = mTemplate.getFilter();
        // The template's filter is copied only when it has predicates, so conditions added later
        // change the copy and not the template's own filter.
        if (filter != null && filter.getPredicates() != null) {
            mCtxFilter = new DMSFilter(filter);
        } else {
            mCtxFilter = new DMSFilter();
        }
    }

    private void updateLocaleAndTimeZoneIfAny(Locale loc, String timeZone) {
        if (mBusinessContext != null) {
            // Explicit arguments win; each null argument falls back separately to the business
            // context value.
            mLocale = (loc != null) ? loc : mBusinessContext.getLocale();
            mTimeZoneID = (timeZone != null) ? timeZone : mBusinessContext.getTimeZoneID();
        }
    }

    // sequenceID: start from 0
    void calculateLOVs(Set<String> fieldsForLOVs, int chunckSequenceID) throws XDODmsException {
        // Only field IDs starting with "/" get a document; others are silently skipped. Because
        // each document is put as soon as it is built, a failure partway leaves the earlier fields
        // in mLOVsMap.
        for (String fldID : fieldsForLOVs) {
            if (fldID.startsWith("/")) {
            XMLDocument doc = createLOVsDocument(fldID, chunckSequenceID);
            mLOVsMap.put(fldID, doc);
            }
        }
    }

    public void setMaxSize(int sizeLimit) {
        mMaxSize = sizeLimit;
    }

    // get all LOVs.
    public XMLDocument getLOVs(String fieldID, String formatStyle, String formatMask, String sortOrder) {
        // Cached by field ID alone: once a document exists, later calls return it even with a
        // different format or sort order.
        XMLDocument lovDoc = mAllLOVsMap.get(fieldID);
        if (lovDoc == null) {
            try {
                lovDoc = createLOVsDocument(fieldID, formatStyle, formatMask, sortOrder);
                mAllLOVsMap.put(fieldID, lovDoc);
            } catch (XDODmsException e) {
                // On failure the caller gets null, and nothing is cached, so the next call tries
                // again.
                e.printStackTrace();
                return null;
            }
            lovDoc = this.mAllLOVsMap.get(fieldID);
        }
        return lovDoc;
    }
    
    public XMLDocument getLOVs(String fieldID, String formatStyle, String formatMask, int chunkSequenceID) throws XDODmsException {
        // create a document for the chunk through the cached data
        XMLDocument lovDoc = createLOVsDocument(fieldID, formatStyle, formatMask, chunkSequenceID);
        
        return lovDoc;
        
    }

    public BusinessContext getBusinessContext() {
        return mBusinessContext;
    }

    private List<String> getCachedLOVs(String fieldID, int chunkSequenceID) throws XDODmsException {
        // The full list is fetched once per field. Its order is whatever the field view's Set
        // iterates in, so chunk boundaries depend on that order staying stable in the cached copy.
        List<String> lovList = mLOVsCache.get(fieldID);
        if (lovList == null) {
            IDataFieldView idfv = mIComponentData.getDataFieldView(fieldID);
            Set<String> lovs = idfv.getListOfValues();
            lovList = new ArrayList<String>(lovs.size());
            lovList.addAll(lovs);
            mLOVsCache.put(fieldID, lovList);
        }
        
        int lovListSize = lovList.size();

        List<String> outputLOVs = new ArrayList<String>(mLOVsChunkSize); 
        // Example: chunk size 200 and chunk 2 give indices 400 to 599. With 450 cached values only
        // 400 to 449 are returned, and a chunk past the end yields an empty list.
        int startIndex = chunkSequenceID*mLOVsChunkSize;
        int endIndex = (1+chunkSequenceID)*mLOVsChunkSize;
        
        for (int i=startIndex; i<endIndex; ++i) {
            if (i < lovListSize) {
                outputLOVs.add(lovList.get(i));
            }
        }
        
        return outputLOVs;
    }
    

    /**
     * Fills the same cache as getCachedLOVs, so calling this first saves the value fetch when
     * chunks are requested later.
     */
    public int getLOVsSize(String fieldID) {
        
        List<String> lovList = mLOVsCache.get(fieldID);
        if (lovList == null) {
            IDataFieldView idfv;
            try {
                idfv = mIComponentData.getDataFieldView(fieldID);
            } catch (XDODmsException e) {
                sLog.severe("Requested field doens't exist: "+fieldID);
                e.printStackTrace();
                // An unknown field is reported as having zero values.
                return 0;
            }
            Set<String> lovs = idfv.getListOfValues();
            lovList = new ArrayList<String>(lovs.size());
            lovList.addAll(lovs);
            mLOVsCache.put(fieldID, lovList);
        }
        
        return lovList.size();
    }

    private XMLDocument createLOVsDocument(String fieldID, int chunkSequenceID) throws XDODmsException {
        List<String> lovList = getCachedLOVs(fieldID, chunkSequenceID);
        DataFormatter df = mDataFormatterMap.get(fieldID);
       
        // Requires a non-null business context; the field type drives how the formatted document
        // is built.
        IData.TYPE fieldType = mBusinessContext.getFieldType(fieldID); 
        XMLDocument lovDoc = DMSDataUtil.createFormattedLOVsDocument(lovList, df, fieldType);
        
        return lovDoc;
    }
    
    private DataFormatter makeDataFormatter(String fieldID, String formatStyle, String formatMask) {
        // The first call for a field decides its formatter, and a cached null is reused, so a
        // later call with a mask for that field still gets no formatter.
        DataFormatter df = mDataFormatterMap == null ? null : mDataFormatterMap.get(fieldID);
        if (df == null) {
            IData.TYPE ty = mBusinessContext.getFieldType(fieldID);
            // only create formatters for non-string types with a format mask
            if (ty != IData.TYPE.STRING && formatMask != null) {
                if (ty == IData.TYPE.DATE)
                    df = new DMSDateFormatter(formatMask, formatStyle, mLocale);
                else if (ty == IData.TYPE.DOUBLE || ty == IData.TYPE.INTEGER || ty == IData.TYPE.LONG)
                    df = new DMSNumberFormatter(formatMask, formatStyle, mLocale);
            }
            // store null formatter as well in cache; indicates that no formatter should be used
            mDataFormatterMap.put(fieldID, df);
        }
        return df;
    }

    private XMLDocument createLOVsDocument(String fieldID, String formatStyle, String formatMask, int chunkSequenceID) throws XDODmsException {
        // The return value is ignored: the call only seeds mDataFormatterMap, which the chunk
        // overload then reads by field ID.
        makeDataFormatter(fieldID, formatStyle, formatMask);
        XMLDocument lovDoc = createLOVsDocument(fieldID, chunkSequenceID);
        
        return lovDoc;
    }

    private XMLDocument createLOVsDocument(String fieldID, String formatStyle, String formatMask, String sortOrder) throws XDODmsException {
        DataFormatter df = makeDataFormatter(fieldID, formatStyle, formatMask);
        return createLOVsDocument(fieldID, df, sortOrder);
    }


    /**
     * Unlike the chunked path, values are limited to the rows passing the current context filter.
     */
    private XMLDocument createLOVsDocument(String fieldID, DataFormatter df, String sortOrder) throws XDODmsException {
        // get indices of the data which satisfy the filter.
        List<Integer> indices = mIComponentData.filterData(this);

        IDataFieldView idfv = mIComponentData.getDataFieldView(fieldID);
        IData.TYPE fldType = idfv.getType();
      
        IData.SORT_ORDER sortOrderValue = null;
        if (sortOrder != null) {
            // convert the sort order string into a sort order value
            IData.SortInfo si = new IData.SortInfo(sortOrder, 0);
            sortOrderValue = si.getSortOrder();
        }
        List<DataTuple> lovs = idfv.getListOfValues(indices, sortOrderValue);
        
        XMLDocument lovDoc = new XMLDocument();
        Element items = lovDoc.createElement("items");
        lovDoc.appendChild(items);
        
        Iterator<DataTuple> it = lovs.iterator();
        while (it.hasNext()) {
            DataTuple tuple = it.next();
            Object v = tuple.get(0);
            Element item = lovDoc.createElement("item");
            items.appendChild(item);
            
            XMLElement value = lovDoc.createElement("value");
            item.appendChild(value);
            String strVal = "";
            String formatted = "";
            // A null value gives empty value and formatted-value elements, and an empty converted
            // string skips formatting.
            if (v != null) {
                strVal = v.toString();
                strVal = DMSDataUtil.convertViewValue(v, fldType, null);
                formatted = strVal;
                if ((strVal != null) && (strVal.length() > 0)) {
                    if (df != null) {
                        // A Date is handed to the formatter as a Date, which requires a
                        // DMSDateFormatter; any other formatter type would fail the cast.
                        if (v instanceof Date) {
                            Calendar cal = Calendar.getInstance();
                            Date dt = (Date)v;
                            cal.setTime(dt);
                            formatted = ((DMSDateFormatter) df).apply(dt);
                        } else {
                            // Non-date values are formatted from their converted string form, not
                            // from the raw object.
                            formatted = df.apply(strVal);
                        }
                    } else if (v instanceof Double) {
                        // no formatter, but a double value: remove a zero decimal part
                        formatted = DMSDataUtil.formatDoubleZeroDecimal(strVal);
                    }
                }
            }
            value.addText(strVal);
            XMLElement fvalue = lovDoc.createElement("formatted-value");
            item.appendChild(fvalue);
            fvalue.addText(formatted);
        }
        
        return lovDoc;
    }

    public Template getTemplate() {
        return this.mTemplate;
    }

    public void addFilter(DMSFilter filter) {
        // Merges into the existing filter, so its conditions are combined with the new ones; the
        // passed filter is adopted as is only when none exists.
        if (mCtxFilter != null) {
            mCtxFilter.mergeFilter(filter);
        } else {
            mCtxFilter = filter;
        }
    }
    
    // collect the filter field IDs that have a known type
    private List<String> getFieldPathList(String[] filterFieldIDs) {
        // Returns null, not an empty list, when no ID has a known type, so the caller can tell
        // that nothing qualified.
        List<String> fldList = null;
        if (filterFieldIDs != null && filterFieldIDs.length > 0) {
            for (int i=0; i<filterFieldIDs.length; ++i) {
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
    
    public void addEqualityFilter(String[] filterFieldIDs, String[] filterValues) {
        if (filterFieldIDs == null || filterFieldIDs.length == 0) {
            sLog.warning("Adding a null filter!");
            return;
        }

        List<String> fldList = getFieldPathList(filterFieldIDs);
        // If no ID has a known type, the previous dynamic context path is kept.
        if (fldList != null) {
            mDynamicFilterContextPath = DMSDataUtil.findLongestContextPath(fldList);
        }

        // Built from every given ID and value, including IDs whose type is unknown, which were
        // left out only of the context path calculation.
        DMSFilter filter = new DMSFilter(filterFieldIDs, filterValues, mBusinessContext);

        addFilter(filter);
    }

    public String getDynamicFilterContextPath() {
        return mDynamicFilterContextPath;
    }

    public List<Integer> applyFilter() {
        // Returns null instead of an empty list when there is no data or no filter, so callers
        // must handle both.
        if (mIComponentData != null && mCtxFilter != null) {
            return mIComponentData.filterData(this);
        }
        return null;
    }

    public IComponentData getComponentData() {
        return mIComponentData;
    }

    public void setSortInfo(String fieldID, IData.SortInfo sortInfo) {
         mSortInfoMap.put(fieldID, sortInfo);
     }
   
    public IData.SortInfo getSortInfo(String fieldID) {
        return  mSortInfoMap.get(fieldID);
    }
    
    public Map<String, IData.SortInfo> getSortInfoMap() {
        // The live map is returned, so changes made through it alter this context's sort settings.
        return  mSortInfoMap;
    }
    
    public Map<String, XMLDocument> getLOVsMap() {
        // Built lazily, only for table templates and only while the map is empty. After the first
        // successful call the cached first chunks are returned even if filters change.
        if (mTemplate instanceof TableTemplate && (mLOVsMap == null || mLOVsMap.size()==0)) {
            List<String> fieldsForLOVs = null;
            fieldsForLOVs = new ArrayList<String>();

            // generate
            List<FieldTemplate> fldTmps = ((TableTemplate) mTemplate).getFieldTemplates();
            if (fldTmps != null && fldTmps.size() > 0) {
                for (FieldTemplate t : fldTmps) {
                    String fldID = t.getFieldID();
                    fieldsForLOVs.add(fldID);
                    DataFormatter df = t.getDataFormatter();
                    // Registers each column's formatter before the LOVs are computed, since
                    // createLOVsDocument reads formatters from the map.
                    this.addDataFormatter(fldID, df);
                }
            }
            // Removes duplicate field IDs so each column's LOVs are computed once.
            Set<String> fields = new HashSet<String>(fieldsForLOVs);
            
            try {
                calculateLOVs(fields, 0);  // calculate the first set, numbered from 0.
            } catch (XDODmsException ex) {
                // The error is only logged; the caller receives whatever documents were built
                // before the failure.
                sLog.severe("Calculate LOVs failed!");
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
            // Returns null after logging when the lookup throws, so callers must check for null.
            dfv = mIComponentData.getDataFieldView(fieldID);
        } catch (XDODmsException e) {
            sLog.warning("Access data field view for "+ fieldID + " failed!");
            e.printStackTrace();
        }
        return dfv;
    }

    public DMSFilter getFilter() {
        return mCtxFilter;
    }

    public int getMaxSize() {
        return mMaxSize;
    }

    public void addFilterCondition(String filterFieldID, IPredicate.OPERATOR op, String ... filterValue) {
        if (mCtxFilter == null) {
            mCtxFilter = new DMSFilter();
        }
        // An unknown field gives a null type, which is passed on to the filter unchanged.
        IData.TYPE ty = mBusinessContext.getFieldTypes().get(filterFieldID);
        mCtxFilter.addCondition(filterFieldID, ty, op, filterValue);
    }

    public DMSFilter updateForTopOrBottomPredicate() {
        // Relies on mCtxFilter being non-null, which every constructor ensures.
        mCtxFilter.updateForTopOrBottomPredicate();
        return mCtxFilter;
    }

    public boolean hasTemplate() {
        return mTemplate != null;
    }
    
    public int getDynamicFilterContextPathLevelOffset() {
        // Requires a template. It measures the step difference between the template's context path
        // and the path set by addEqualityFilter.
        String ctxPath = mTemplate.getContextPath();
        int diff = DMSDataUtil.pathStepDifference(ctxPath, mDynamicFilterContextPath);
        return diff;
    }

    public Locale getLocale() {
        return mLocale;
    }
    
    public int getLOVsLimitSize() {
        return mLOVsLimitSize;
    }
    
    public void setLOVsLimitSize(int limitSize) {
        this.mLOVsLimitSize = limitSize;
    }
}
