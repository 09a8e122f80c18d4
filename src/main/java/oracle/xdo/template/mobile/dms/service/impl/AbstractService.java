/*
 * Base for the component services that pair a template with component data. Each constructor takes
 * the business context from the component data and keeps the template, the context path, the field
 * types and the data file. The ComponentTemplate form also checks that every data field the
 * template uses is declared in the business context. Subclasses build their renderers from the
 * component data, the cache key and the data file kept here. createViewContext builds a
 * ViewContext from the template, a locale and time zone that fall back to the business context,
 * and the formatter map that subclasses may fill.
 */
package oracle.xdo.template.mobile.dms.service.impl;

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

import oracle.xdo.template.mobile.dms.api.ComponentService;
import oracle.xdo.template.mobile.dms.api.IViewContext;
import oracle.xdo.template.mobile.dms.api.internal.ComponentTemplate;
import oracle.xdo.template.mobile.dms.api.internal.FieldTemplate;
import oracle.xdo.template.mobile.dms.api.internal.IComponentData;
import oracle.xdo.template.mobile.dms.api.internal.TableTemplate;
import oracle.xdo.template.mobile.dms.api.internal.Template;
import oracle.xdo.template.mobile.dms.common.BusinessContext;
import oracle.xdo.template.mobile.dms.common.DMSLoggerManager;
import oracle.xdo.template.mobile.dms.common.IData;
import oracle.xdo.template.mobile.dms.common.XDODmsException;
import oracle.xdo.template.mobile.dms.common.internal.DMSFilter;
import oracle.xdo.template.mobile.dms.common.internal.DataFormatter;

public abstract class AbstractService implements ComponentService
{
  
    protected static Logger  sLog = DMSLoggerManager.getLogger("oracle.xdo.template.mobile.dms.service.impl");
    
    XMLStreamWriter mXmlStreamWriter = null;
    
    /**
     * Default cache key. Subclasses read it each time they create a renderer, so setCacheKey
     * affects only renderers created after the call.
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
     * Chunk size used by the list-of-values overload of createViewContext when the caller gives no
     * explicit size.
     */
    int mLOVsDefaultChunkSize = 200;
    
    /**
     * Maps a field ID to its formatter. It is empty here and is filled by TableService's
     * constructor, and this same map instance is handed to every ViewContext this class builds.
     */
    Map<String, DataFormatter> mDataFormatterMap = new HashMap<String, DataFormatter>();
    
    /**
     * The field-template form skips validation, and mComponentTemplate stays null. As a result
     * getTemplate returns null, and getFieldIDs and getFilter need a service built with the other
     * constructor.
     */
    protected AbstractService(FieldTemplate xptTemplate, IComponentData iComponentData, String contextPath, File dataFile) throws XDODmsException
    {
        mBusinessContext = iComponentData.getBusinessContext();
        
        mFieldTemplate = xptTemplate;
        mContextPath = contextPath;
        mFieldTypes = mBusinessContext.getFieldTypes();
        mDataFile = dataFile;
                
        mIComponentData = iComponentData;
    }
     
    /**
     * The business context and the template must be assigned before validateServiceData, which
     * reads both. The remaining fields are set only after validation passes, so a failure throws
     * before they are assigned.
     */
    protected AbstractService(ComponentTemplate xptTemplate, IComponentData iComponentData, String contextPath, File dataFile) throws XDODmsException
    {
        mBusinessContext = iComponentData.getBusinessContext();
        
        mComponentTemplate = xptTemplate;
        
        validateServiceData();
        
        mContextPath = contextPath;
        mFieldTypes = mBusinessContext.getFieldTypes();
        mDataFile = dataFile;

        mIComponentData = iComponentData;
    }
    
    public void setXmlStreamWriter(XMLStreamWriter xsw)
    {
        mXmlStreamWriter = xsw;
    }
    
    /** Validate if service components defined in fields are defined in the business object*/
    protected void validateServiceData() throws XDODmsException
    {
        Set<String> usedDataFields = mComponentTemplate.getUsedDataFields();
        Map<String, IData.TYPE> fldTypes = mBusinessContext.getFieldTypes();

        List<String> undefinedFields = new ArrayList<String>();

        // A null or empty used-field set skips the check entirely. For example, used fields {a, b}
        // against declared types {a} collect the undefined list [b].
        if ((usedDataFields != null) && (usedDataFields.size() > 0))
        {
            for (String fld : usedDataFields)
            {
                if (!fldTypes.containsKey(fld))
                {
                    undefinedFields.add(fld);
                }
            }
            if (undefinedFields.size() > 0)
            {
                String errMsg = "Undefined fields in XPT: \n" + undefinedFields.toString();
                errMsg += "\n Input Types from Business View are listed below:\n";
                // The error message lists every declared field path with its type name, or "null"
                // where the type is null, so the mismatch can be compared by eye before the
                // message is logged as severe and thrown.
                for (Map.Entry<String, IData.TYPE> ent : fldTypes.entrySet())
                {
                    String k = ent.getKey();
                    IData.TYPE v = ent.getValue();
                    String val = (v == null) ? "null" : v.name();
                    errMsg += "Field Path: " + k + " : Type: " + val + "\n";
                }

                sLog.severe(errMsg);
                throw new XDODmsException(errMsg);
            }
        }
    }

    public void setCacheKey(String cacheKey)
    {
        mCacheKey = cacheKey;
    }
    
    public String getContextPath()
    {
        return mContextPath;
    }
    
    
    public ComponentTemplate getTemplate() 
    {
        return mComponentTemplate;
    }
    
    public List<String> getFieldIDs() 
    {
        return mComponentTemplate.getFieldIDs();
    }
    
    public BusinessContext getBusinessContext()
    {
        return mBusinessContext;
    }
    
    public IViewContext createViewContext(Locale locale, String timeZoneID, List<String> fieldsForLOVs) throws XDODmsException
    {
        // Delegates with the default chunk size of 200.
        return createViewContext( locale, timeZoneID, fieldsForLOVs, mLOVsDefaultChunkSize);
    }
    
    public IViewContext createViewContext(Locale locale, String timeZoneID, List<String> fieldsForLOVs, int lovChunkSize) throws XDODmsException
    {
        // A null locale or a null time zone each falls back independently to the business
        // context's value.
        Locale loc = locale;
        if (loc == null)
        {
            loc = mBusinessContext.getLocale();
        }
        String tzID = timeZoneID;
        if (tzID == null)
        {
            tzID = mBusinessContext.getTimeZoneID();
        }
        
        // The component template is used when present, so mFieldTemplate is used only by services
        // built from a FieldTemplate.
        Template tmp = (mComponentTemplate != null) ? mComponentTemplate : mFieldTemplate;
        ViewContext vc = new ViewContext(mIComponentData, tmp, loc, tzID, mDataFormatterMap);
        vc.setLOVsChunSize(lovChunkSize);
        
        // For a table, a null fieldsForLOVs is replaced by the table's field bindings. The
        // ViewContext then builds the first LOV chunk for each field of the list.
        if (fieldsForLOVs == null)
        {
            if (this instanceof TableService)
            {
                // This cast holds because a TableService is constructed only from a TableTemplate.
                List<String> fieldBindings = ((TableTemplate)mComponentTemplate).getFieldBindings();
                fieldsForLOVs = fieldBindings;
            }
        }

        
        if (fieldsForLOVs != null){
            // Copying the list into a HashSet drops duplicate field names and discards their
            // order. The 0 requests the first chunk.
            vc.calculateLOVs(new HashSet<String>(fieldsForLOVs), 0);
        }
        
        return vc;
    }
    
    public DMSFilter getFilter() 
    {
        return mComponentTemplate.getFilter();
    }
    
   
    
    /**
     * This overload sets a limit size instead of a chunk size and preloads no LOVs. The locale,
     * time zone and template are chosen with the same fallbacks as the chunked overload.
     */
    public IViewContext createViewContext(Locale locale, String timeZoneID, int lovLimitSize) throws XDODmsException
    {
        Locale loc = locale;
        if (loc == null)
        {
            loc = mBusinessContext.getLocale();
        }
        String tzID = timeZoneID;
        if (tzID == null)
        {
            tzID = mBusinessContext.getTimeZoneID();
        }
        
        Template tmp = (mComponentTemplate != null) ? mComponentTemplate : mFieldTemplate;
        ViewContext vc = new ViewContext(mIComponentData, tmp, loc, tzID, mDataFormatterMap);
        vc.setLOVsLimitSize(lovLimitSize);
        return vc;
    }

}
