/*
 * Table service: the constructor validates the table template through the base class, then
 * registers the template's data formatter for every field ID in the shared formatter map, which
 * view contexts later receive. Column count, column types, group count and per-column formula
 * checks all delegate to the table template. createRenderer wraps a lazily built table view in an
 * interactive table renderer.
 */
package oracle.xdo.template.online.dms.service.impl;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import oracle.xdo.template.online.dms.api.ComponentService;
import oracle.xdo.template.online.dms.api.IRenderer;
import oracle.xdo.template.online.dms.api.internal.IComponentData;
import oracle.xdo.template.online.dms.api.internal.ITableView;
import oracle.xdo.template.online.dms.api.internal.TableTemplate;
import oracle.xdo.template.online.dms.common.DMSLoggerManager;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.service.render.InteractiveTableRenderer;
import oracle.xdo.template.online.dms.service.render.TableRenderer;

public class TableService extends AbstractService implements ComponentService {
    protected static Logger sLog =
        DMSLoggerManager.getLogger("oracle.xdo.template.online.dms.service.impl");
    ITableView mTableView = null;
    Map<String, String> mFilterMap = new HashMap<String, String>();
    int mColumnCount = 0;
    TableTemplate mXPTTable = null;

    public TableService(TableTemplate xptTable,
                        IComponentData iComponentData,
                        String contextPath, File dataFile) throws XDODmsException {
        super(xptTable, iComponentData, contextPath, dataFile);
        mXPTTable = xptTable;
        // Runs after the base constructor, so validation has already passed. The same map object
        // is given to each ViewContext created afterwards, and a repeated field ID overwrites its
        // earlier formatter.
        List<String> fldIDs = mXPTTable.getFieldIDs();
        for (String fldID : fldIDs) {
            mDataFormatterMap.put(fldID, mXPTTable.getDataFormatter(fldID));
        }
    }

    protected boolean isUsed(String fieldPath) {
        return false;
    }

    public int getColumnCount() {
        return mXPTTable.getColumnCount();
    }

    public List<IData.TYPE> getColumnTypes() {
        return mXPTTable.getColumnTypes();
    }

    public int getNumberOfGroups() {
        return mXPTTable.getNumberOfGroups();
    }

    public IData.TYPE getColumnType(int columnIndex) {
        return mXPTTable.getColumnType(columnIndex);
    }

    /**
     * Whether the template holds a functor for the column at this index is what counts as a
     * formula here.
     */
    public boolean hasColumnFormula(int columnIndex) {
        return mXPTTable.hasColumnFunctor(columnIndex);
    }

    /**
     * The view is cast to ITableView and kept for later calls. The renderer is the interactive
     * subclass, held as a TableRenderer, and it gets the data file and the current cache key.
     */
    public IRenderer createRenderer() throws XDODmsException {
        if (mTableView == null)
            mTableView = (ITableView)mIComponentData.createDataView();
        TableRenderer rd = new InteractiveTableRenderer(mTableView, mXPTTable);
        rd.setDataFile(mDataFile);
        rd.setCacheKey(mCacheKey);
        return rd;
    }


    @Override
    public COMPONENT_TYPE getComponentType() {
        return COMPONENT_TYPE.TABLE;
    }


}
