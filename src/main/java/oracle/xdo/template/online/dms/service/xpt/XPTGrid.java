/*
 * Abstract grid component that keeps the row, column and measure field IDs, their counts, and one
 * BindingInfo list per axis. updateBindingInfoMap builds the three binding lists from data-field
 * lists, and getFieldIDs flattens the three ID lists into one ordered, cached list. Subclasses
 * supply init.
 */
package oracle.xdo.template.online.dms.service.xpt;

import java.util.ArrayList;
import java.util.List;

import oracle.xdo.template.online.dms.api.DataQueryRequest;
import oracle.xdo.template.online.dms.api.internal.ReportTemplate;
import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.internal.BindingInfo;
import oracle.xml.parser.v2.XMLElement;

public abstract class XPTGrid extends XPTComponent 
{
    boolean bDebugMode = false;

    List<String> mRowFieldIDs = null;

    List<String> mColumnFieldIDs = null;
    
    List<String> mMeasureFieldIDs = null;
    
    int mNumMeasures = 0;
    
    int mNumColumns = 0;
    
    int mNumRows = 0;

    List<BindingInfo> mRowFieldBindingInfoList = null;
    
    List<BindingInfo> mColumnFieldBindingInfoList = null;
    
    List<BindingInfo> mMeasureFieldBindingInfoList = null;

  

    public XPTGrid(XMLElement xptElement, BusinessContext businessContext)
    {
        super(xptElement, businessContext);
        
    }
    
    public XPTGrid(XMLElement xptElement, BusinessContext businessContext, DataQueryRequest dataRequest)
    {
        super(xptElement, businessContext, dataRequest);
        
    }

    public XPTGrid(XMLElement xptElement, ReportTemplate reportTemplate)
    {
        super(xptElement, reportTemplate);
    }

    /**
     * Each axis is handled on its own: a null or empty source list leaves that axis's BindingInfo
     * list as it was, which may be null.
     */
    void updateBindingInfoMap(List<? extends XPTDataField> srcRowFields, 
                              List<? extends XPTDataField> srcColFields, 
                              List<? extends XPTDataField> srcMeasureFields)
    {
        if (srcRowFields != null && srcRowFields.size() > 0)
        {
            // The list is created only once, sized to the first source list. Later calls pass the
            // same list to updateBindingInfos rather than a new one.
            if (mRowFieldBindingInfoList == null)
                mRowFieldBindingInfoList = new ArrayList<BindingInfo>(srcRowFields.size());

            updateBindingInfos(srcRowFields, mRowFieldBindingInfoList);
        }

        if (srcColFields != null && srcColFields.size() > 0)
        {
            if (mColumnFieldBindingInfoList == null)
                mColumnFieldBindingInfoList = new ArrayList<BindingInfo>(srcColFields.size());
            
            updateBindingInfos(srcColFields, mColumnFieldBindingInfoList);
        }

        if (srcMeasureFields != null && srcMeasureFields.size() > 0)
        {
            if (mMeasureFieldBindingInfoList == null)
                mMeasureFieldBindingInfoList = new ArrayList<BindingInfo>(srcMeasureFields.size());

            updateBindingInfos(srcMeasureFields, mMeasureFieldBindingInfoList);
        }

    }
    
    /**
     * Subclasses implement this; the force flag is passed straight through to them.
     */
    abstract void init(boolean force);
  
    public List<BindingInfo> getRowFieldBindingInfoList()
    {
        return mRowFieldBindingInfoList;
    }

   
    public List<BindingInfo> getColumnFieldBindingInfoList()
    {
        return mColumnFieldBindingInfoList;
    }

    
    public int getColumnFieldCount()
    {
        return mNumColumns;
    }

    public int getRowFieldCount()
    {
        return mNumRows;
    }

    public int getMeasureFieldCount()
    {
        return mNumMeasures;
    }

    public List<String> getColumnFieldIDs()
    {
        return mColumnFieldIDs;
    }

    public List<String> getMeasureFieldIDs()
    {
        return mMeasureFieldIDs;
    }

    public List<String> getRowFieldIDs()
    {
        return mRowFieldIDs;
    }
    
    @Override
    public List<String> getFieldIDs()
    {
        // The combined list is built once and then cached in the inherited mFieldIDs, so later
        // changes to the per-axis lists are not reflected. When all three counts are zero it
        // returns mFieldIDs unchanged, which may be null.
        if(mFieldIDs == null && (mNumRows + mNumColumns + mNumMeasures) > 0)
        {
            mFieldIDs = new ArrayList<String>();
            // Rows, then columns, then measures. For example, 2 rows, 1 column and 3 measures give
            // 6 IDs in that order.
            if(mNumRows > 0)
            {
                mFieldIDs.addAll(getRowFieldIDs());
            }
            
            // Columns and measures are guarded by a null check on their ID list, while rows are
            // guarded by the row count.
            if(mColumnFieldIDs != null)
            {
                mFieldIDs.addAll(getColumnFieldIDs());
            }
            
            if(mMeasureFieldIDs != null)
            {
                mFieldIDs.addAll(getMeasureFieldIDs());
            }
        }
        
        return mFieldIDs;
    }

}
