/*
 * Exposes the rows of a data set view to the formula engine by column index. populateFieldView
 * gathers the query's field IDs and used data fields. It adds each field path as a view column the
 * first time it is seen, remembers the column in a name-to-index map, and registers an
 * ExpressionField for it with the presenter. Value reads then go straight to the view by row and
 * column, and field types come from the business context.
 */
package oracle.xdo.template.online.dms.mediation;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Logger;

import oracle.xdo.template.online.dms.api.IDataStore;
import oracle.xdo.template.online.dms.api.internal.DataQueryTemplate;
import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.DMSLoggerManager;
import oracle.xdo.template.online.dms.dataquery.ComponentPresenter;
import oracle.xdo.template.online.dms.dataset.View;
import oracle.xdo.template.online.dms.formula.ExpressionContext;
import oracle.xdo.template.online.dms.formula.ExpressionField;

/**
 * The rows of a data set view for a data query: the fields a query uses become columns of the
 * view, read by the formula engine through expression fields.
 */
public class DataStore
    implements IDataStore
{
    private static final Logger sLog = DMSLoggerManager.getLogger("oracle.xdo.template.online.dms.mediation");

    private final View mView;
    private final BusinessContext mBusinessContext;
    /**
     * Maps a field path to the view column it was added at. Only fields added by populateFieldView
     * appear here, so getFieldIndex gives -1 for any other field.
     */
    private final Map<String, Integer> mFieldIndexMap = new TreeMap<String, Integer>();

    public DataStore(View view, BusinessContext businessContext)
    {
        mView = view;
        mBusinessContext = businessContext;
    }

    /** Adds the query's fields as columns and hands the presenter a field for each. */
    public void populateFieldView(DataQueryTemplate template, ComponentPresenter presenter)
    {
        // A LinkedHashSet drops a field named both as a query field and as a used data field,
        // while keeping first-seen order, so each field is handled once.
        Set<String> fields = new LinkedHashSet<String>();
        if (template.getFieldIDs() != null)
        {
            fields.addAll(template.getFieldIDs());
        }
        if (template.getUsedDataFields() != null)
        {
            fields.addAll(template.getUsedDataFields());
        }
        for (String fld : fields)
        {
            // Only paths starting with "/" become columns; null entries and other IDs are skipped.
            if (fld == null || !fld.startsWith("/"))
            {
                continue;
            }
            int idx = getFieldIndex(fld);
            // A field already mapped by an earlier call reuses its column instead of adding a
            // duplicate, but it still gets a new ExpressionField below.
            if (idx < 0)
            {
                try
                {
                    idx = mView.addColumn(fld);
                }
                catch (RuntimeException e)
                {
                    // A field the view rejects is logged and left out of both the map and the
                    // presenter, and the loop goes on with the next field.
                    sLog.warning("The data set has no field " + fld + ": " + e);
                    continue;
                }
                mFieldIndexMap.put(fld, idx);
            }
            // Every handled field, whether new or already mapped, gets a new ExpressionField that
            // carries its column index and is tied to this store.
            ExpressionField ef = new ExpressionField(fld, this);
            ef.setFieldIndex(idx);
            presenter.setDataFieldInfo(fld, idx, ef);
        }
    }

    public View getView()
    {
        return mView;
    }

    public int getRecordCount()
    {
        return mView.getRowCount();
    }

    public int getFieldIndex(String fieldID)
    {
        Integer idx = mFieldIndexMap.get(fieldID);
        // -1 marks a field that has no column in this store.
        return idx == null ? -1 : idx;
    }

    public ExpressionContext.DATA_TYPE getDataFieldType(String fieldID)
    {
        return mBusinessContext.getDataFieldType(fieldID);
    }

    public Object getValue(int row, int col)
    {
        return mView.getValue(row, col);
    }

    public String getString(int row, int col)
    {
        return mView.getString(row, col);
    }

    public double getDoubleValue(int row, int col)
    {
        return mView.getDoubleValue(row, col);
    }

    public int getIntValue(int row, int col)
    {
        return mView.getIntValue(row, col);
    }

    public long getLongValue(int row, int col)
    {
        return mView.getLongValue(row, col);
    }

    public Date getDate(int row, int col)
    {
        return mView.getDate(row, col);
    }

    public boolean isEmptyOrNull(int row, int col)
    {
        return mView.isEmptyOrNull(row, col);
    }
}
