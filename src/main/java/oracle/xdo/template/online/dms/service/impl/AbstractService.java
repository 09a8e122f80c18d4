/*
 * Shared base for the component services. A constructor pulls the business context from the
 * component data and keeps either a component template or a field template; the component-template
 * constructor also checks that every data field the template uses has a type in the business
 * context. Subclasses build renderers from the stored component data, data file and cache key. The
 * createViewContext overloads fill in a missing locale or time zone from the business context,
 * then hand the chosen template and the shared formatter map to a new ViewContext.
 */
package oracle.xdo.template.online.dms.service.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamWriter;

import oracle.xdo.template.online.dms.api.ComponentService;
import oracle.xdo.template.online.dms.api.IViewContext;
import oracle.xdo.template.online.dms.api.internal.ComponentTemplate;
import oracle.xdo.template.online.dms.api.internal.FieldTemplate;
import oracle.xdo.template.online.dms.api.internal.IComponentData;
import oracle.xdo.template.online.dms.api.internal.TableTemplate;
import oracle.xdo.template.online.dms.api.internal.Template;
import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.DMSLoggerManager;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.common.internal.DMSFilter;
import oracle.xdo.template.online.dms.common.internal.DataFormatter;

public abstract class AbstractService implements ComponentService {
    protected static Logger sLog =
        DMSLoggerManager.getLogger("oracle.xdo.template.online.dms.service.impl");
    XMLStreamWriter mXmlStreamWriter = null;
    /**
     * Default cache key until setCacheKey replaces it; subclasses copy it onto each renderer they
     * create.
     */
    String mCacheKey = "1";
    String mContextPath = "";
    IComponentData mIComponentData = null;
    BusinessContext mBusinessContext = null;
    ComponentTemplate mComponentTemplate = null;
    FieldTemplate mFieldTemplate = null;
    Map<String, IData.TYPE> mFieldTypes = null;
    File mDataFile = null;
    /**
     * Chunk size used by the three-argument createViewContext, which takes no chunk size from the
     * caller.
     */
    int mLOVsDefaultChunkSize = 200;
    /**
     * Formatters keyed by field ID. This map object is handed to every ViewContext created here,
     * and TableService fills it in its own constructor after this base constructor has run.
     */
    Map<String, DataFormatter> mDataFormatterMap = new HashMap<String, DataFormatter>();

    /**
     * Field-template form: no validation runs and mComponentTemplate stays null, so
     * createViewContext falls back to the field template.
     */
    protected AbstractService(FieldTemplate xptTemplate,
                              IComponentData iComponentData,
                              String contextPath, File dataFile) throws XDODmsException {
        super();
        // iComponentData must be non-null, because its business context is read before anything
        // else.
        mBusinessContext = iComponentData.getBusinessContext();
        mFieldTemplate = xptTemplate;
        mContextPath = contextPath;
        mFieldTypes = mBusinessContext.getFieldTypes();
        mDataFile = dataFile;
        mIComponentData = iComponentData;
    }

    protected AbstractService(ComponentTemplate xptTemplate,
                              IComponentData iComponentData,
                              String contextPath,
                              File dataFile) throws XDODmsException {
        super();
        mBusinessContext = iComponentData.getBusinessContext();
        mComponentTemplate = xptTemplate;
        // Runs before the remaining fields are set. It needs only mComponentTemplate and
        // mBusinessContext, both assigned just above, and it throws before construction finishes
        // if a field is undefined.
        validateServiceData();
        mContextPath = contextPath;
        mFieldTypes = mBusinessContext.getFieldTypes();
        mDataFile = dataFile;
        mIComponentData = iComponentData;
    }

    public void setXmlStreamWriter(XMLStreamWriter xsw) {
        this.mXmlStreamWriter = xsw;
    }

    /**
     * Collects every used data field that is missing from the business context's type map. For
     * example, used fields {A, B} checked against types {A: NUMBER} yield undefined [B]. The
     * message then lists every known field path with its type name, or "null" where the type is
     * missing, and is logged as severe and thrown. A null or empty set of used fields passes
     * without error.
     */
    protected void validateServiceData() throws XDODmsException {
        Set<String> usedDataFields =
            mComponentTemplate.getUsedDataFields();
        Map<String, IData.TYPE> fldTypes = mBusinessContext.getFieldTypes();
        List<String> undefinedFields = new ArrayList<String>();
        if (usedDataFields != null && usedDataFields.size() > 0) {
            for (String fld : usedDataFields) {
                if (!fldTypes.containsKey(fld))
                    undefinedFields.add(fld);

            }
            if (undefinedFields.size() > 0) {
                String errMsg =
                    "Undefined fields in XPT: \n" + undefinedFields.toString();
                //Generate Display friendly information to help out client manage the data
                errMsg =
                        errMsg + "\n Input Types from Business View are listed below:\n";
                for (Map.Entry<String, IData.TYPE> ent : fldTypes.entrySet()) {
                    String k = ent.getKey();
                    IData.TYPE v = ent.getValue();
                    String val = v == null ? "null" : v.name();
                    errMsg += "Field Path: " + k + " : Type: " + val + "\n";
                }
                sLog.severe(errMsg);
                throw new XDODmsException(errMsg);
            }
        }

    }

    public void setCacheKey(String cacheKey) {
        mCacheKey = cacheKey;
    }

    public String getContextPath() {
        return mContextPath;
    }

    public ComponentTemplate getTemplate() {
        return mComponentTemplate;
    }

    public List<String> getFieldIDs() {
        return mComponentTemplate.getFieldIDs();
    }

    public BusinessContext getBusinessContext() {
        return mBusinessContext;
    }

    public IViewContext createViewContext(Locale locale, String timeZoneID,
                                          List<String> fieldsForLOVs) throws XDODmsException {
        return createViewContext(locale, timeZoneID, fieldsForLOVs, mLOVsDefaultChunkSize);
    }

    public IViewContext createViewContext(Locale locale, String timeZoneID,
                                          List<String> fieldsForLOVs,
                                          int lovChunkSize) throws XDODmsException {
        // A null locale or time zone falls back to the business context's values.
        Locale loc = locale;
        if (loc == null)
            loc = mBusinessContext.getLocale();
        String tzID = timeZoneID;
        if (tzID == null)
            tzID = mBusinessContext.getTimeZoneID();
        // The component template wins when it is set; field-template services use mFieldTemplate
        // instead.
        Template tmp =
            mComponentTemplate != null ? mComponentTemplate : mFieldTemplate;
        ViewContext vc =
            new ViewContext(mIComponentData, tmp, loc, tzID, mDataFormatterMap);
        vc.setLOVsChunSize(lovChunkSize);
        // For table services, a null LOV field list is replaced by the table's field bindings. The
        // view context then builds the first LOV chunk for each field of the list.
        if (fieldsForLOVs == null && this instanceof TableService) {
            List<String> fieldBindings =
                ((TableTemplate)mComponentTemplate).getFieldBindings();
            fieldsForLOVs = fieldBindings;
        }
        if (fieldsForLOVs != null) {
            // Copying the list into a HashSet drops duplicate field IDs before the LOVs are built.
            vc.calculateLOVs(new HashSet<String>(fieldsForLOVs), 0);
        }
        return vc;
    }

    public DMSFilter getFilter() {
        return mComponentTemplate.getFilter();
    }

    /**
     * Sets an LOV limit size instead of a chunk size and computes no LOVs up front; locale and
     * time zone fall back the same way as in the other overloads.
     */
    public IViewContext createViewContext(Locale locale, String timeZoneID,
                                          int lovLimitSize) throws XDODmsException {
        Locale loc = locale;
        if (loc == null)
            loc = mBusinessContext.getLocale();
        String tzID = timeZoneID;
        if (tzID == null)
            tzID = mBusinessContext.getTimeZoneID();
        Template tmp =
            mComponentTemplate != null ? mComponentTemplate : mFieldTemplate;
        ViewContext vc =
            new ViewContext(mIComponentData, tmp, loc, tzID, mDataFormatterMap);
        vc.setLOVsLimitSize(lovLimitSize);
        return vc;
    }

}
