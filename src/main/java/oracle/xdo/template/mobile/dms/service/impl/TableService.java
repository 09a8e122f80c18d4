/*
 * Serves tables: after the shared validation, the constructor registers the template's formatter
 * for each field ID in the inherited formatter map, so view contexts built later carry those
 * formatters. The column getters answer directly from the TableTemplate. createRenderer creates
 * one table view from the component data on first use and wraps it with the template in a new
 * interactive renderer on each call. AbstractService.createViewContext recognises this class and
 * substitutes the table's field bindings when no LOV field list is given.
 */
package oracle.xdo.template.mobile.dms.service.impl;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import oracle.xdo.template.mobile.dms.api.ComponentService;
import oracle.xdo.template.mobile.dms.api.IRenderer;
import oracle.xdo.template.mobile.dms.api.internal.IComponentData;
import oracle.xdo.template.mobile.dms.api.internal.ITableView;
import oracle.xdo.template.mobile.dms.api.internal.TableTemplate;
import oracle.xdo.template.mobile.dms.common.DMSLoggerManager;
import oracle.xdo.template.mobile.dms.common.IData;
import oracle.xdo.template.mobile.dms.common.XDODmsException;
import oracle.xdo.template.mobile.dms.service.render.InteractiveTableRenderer;
import oracle.xdo.template.mobile.dms.service.render.TableRenderer;

public class TableService extends AbstractService implements ComponentService
{
    
    protected static Logger  sLog = DMSLoggerManager.getLogger("oracle.xdo.template.mobile.dms.service.impl");

    ITableView mTableView = null;
    Map<String, String> mFilterMap = new HashMap<String, String>();
    
    int mColumnCount = 0;
    
    TableTemplate mXPTTable = null;
    
    
    public TableService(TableTemplate xptTable, IComponentData iComponentData, String contextPath, File dataFile) throws XDODmsException
    {
        super(xptTable, iComponentData, contextPath, dataFile);
        mXPTTable = xptTable;
        
        List<String> fldIDs = mXPTTable.getFieldIDs();
        // This runs after super, so the template has already passed validation. A repeated field
        // ID overwrites its earlier formatter entry.
        for (String fldID: fldIDs)
        {
            mDataFormatterMap.put(fldID, mXPTTable.getDataFormatter(fldID));
        }
    }
   
    protected boolean isUsed(String fieldPath)
    {
        return false;
    }
    
    public int getColumnCount()
    {
        return mXPTTable.getColumnCount();
    }
    
    public List<IData.TYPE> getColumnTypes()
    {
        return mXPTTable.getColumnTypes();
    }
    
    public int getNumberOfGroups()
    {
        return mXPTTable.getNumberOfGroups();
    }
    
    public IData.TYPE getColumnType(int columnIndex)
    {
        return mXPTTable.getColumnType(columnIndex);
    }
    
    public boolean hasColumnFormula(int columnIndex)
    {
        // A column formula here is whatever the template reports through its functor check for the
        // same column index.
        return mXPTTable.hasColumnFunctor(columnIndex);
    }
    

    public IRenderer createRenderer() throws XDODmsException
    {
        if (mTableView == null)
        {
            mTableView = (ITableView)mIComponentData.createDataView();
        }

        // Although declared as TableRenderer, the renderer created here is always the interactive
        // variant, built around the cached view.
        TableRenderer rd = new InteractiveTableRenderer(mTableView, mXPTTable);

        rd.setDataFile(mDataFile);
        rd.setCacheKey(mCacheKey);
        
        return rd;
    }

  
    public ComponentService.COMPONENT_TYPE getComponentType() 
    {
        return ComponentService.COMPONENT_TYPE.TABLE;
    }


}
