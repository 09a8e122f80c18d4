/*
 * Builds a table template from a "DataTable" element. The constructor wraps each "DataTableColumn"
 * in document order as a parented XPTTableColumn, registers it as a field template and records its
 * field ID. When no context path was given, it derives one from the absolute field IDs. It then
 * fills summary expressions for each grouping level and for the grand total. Grouping levels are
 * the leading run of grouping columns. Most accessors index the column list by position, and
 * total-row lookups go by level, where level 0 is the grand total.
 */
package oracle.xdo.template.online.dms.service.xpt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.xdo.template.online.dms.api.internal.FieldTemplate;
import oracle.xdo.template.online.dms.api.internal.TableTemplate;
import oracle.xdo.template.online.dms.api.internal.Template;
import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.internal.BindingInfo;
import oracle.xdo.template.online.dms.common.internal.DataFormatter;
import oracle.xdo.template.online.dms.util.DMSDataUtil;
import oracle.xdo.template.online.dms.util.DMSXmlUtil;
import oracle.xml.parser.v2.XMLElement;

/**
 * A table of a layout ("DataTable" with "DataTableColumn" children). Grouping columns come
 * first; a grouping column's "totalRow" child is the subtotal of its level and the table's own
 * "totalRow" the grand total. A request column (index, sort direction) asks for one column's
 * values, as for a column filter list.
 */
public class XPTTable
    extends XPTComponent
    implements TableTemplate
{
    /**
     * Columns in document order; a column's position here is the index every indexed accessor
     * uses.
     */
    private List<XPTTableColumn> mColumns;
    /**
     * Negative, or at least the column count, means there is no request column.
     */
    private int mRequestColumnIndex;
    private String mRequestSortDirection;

    public XPTTable(XMLElement tableElement, BusinessContext businessContext, int columnIndex, String sortDirection)
    {
        super(tableElement, businessContext);
        mTemplateType = Template.TYPE.TABLE;
        mRequestColumnIndex = columnIndex;
        mRequestSortDirection = sortDirection;
        List<XMLElement> cols = DMSXmlUtil.getChildrenByTagName("DataTableColumn", tableElement);
        mColumns = new ArrayList<XPTTableColumn>(cols.size());
        List<String> fieldIDs = new ArrayList<String>();
        for (XMLElement col : cols)
        {
            XPTTableColumn c = new XPTTableColumn(col, mBusinessContext, mContextPath);
            c.setParent(this);
            mColumns.add(c);
            addFieldTemplate(c);
            String id = c.getFieldID();
            fieldIDs.add(id);
            // A column whose expression is not terminal is switched to multivalued before its used
            // fields are collected.
            if (c.getExpressionHandler() != null && !c.getExpressionHandler().isTerminalExpression())
            {
                c.getExpressionHandler().setMultivalued(true);
            }
            addUsedFieldSet(c.getUsedDataFields());
        }
        mFieldIDs = fieldIDs;
        List<String> paths = new ArrayList<String>();
        for (String id : fieldIDs)
        {
            // Only absolute IDs (starting with "/") feed the context-path search; relative or null
            // IDs are ignored.
            if (id != null && id.startsWith("/"))
            {
                paths.add(id);
            }
        }
        // Only fills in a context path when the constructor path left none.
        if ((mContextPath == null || mContextPath.isEmpty()) && !paths.isEmpty())
        {
            mContextPath = DMSDataUtil.findLongestContextPath(paths);
        }
        int groups = getNumberOfGroups();
        for (int g = 0; g < groups; g++)
        {
            // Level g+1 takes its subtotal from grouping column g: with columns [group, group,
            // plain], levels 1 and 2 come from columns 0 and 1.
            populateSummaryExpressionValuesAtLevel(g + 1, mColumns.get(g).mXptElement);
        }
        // The table element itself supplies the grand-total summaries, after all group levels have
        // been filled.
        populateSummaryExpressionValues(groups, tableElement);
    }

    public List<XPTTableColumn> getColumns()
    {
        return mColumns;
    }

    public boolean hasGroupings()
    {
        return getNumberOfGroups() > 0;
    }

    /** The number of leading grouping columns. */
    public int getNumberOfGroups()
    {
        // Counts only the leading run, so [group, plain, group] gives 1; a grouping column after a
        // plain one is not a level.
        int n = 0;
        while (n < mColumns.size() && mColumns.get(n).hasGrouping())
        {
            n++;
        }
        return n;
    }

    public int getColumnCount()
    {
        return mColumns.size();
    }

    public List<String> getAggregateFieldIDs()
    {
        // Functor columns' field IDs, in column order.
        List<String> ids = new ArrayList<String>();
        for (XPTTableColumn c : mColumns)
        {
            if (c.isFunctor())
            {
                ids.add(c.getFieldID());
            }
        }
        return ids;
    }

    public List<IData.TYPE> getColumnTypes()
    {
        List<IData.TYPE> types = new ArrayList<IData.TYPE>();
        for (int i = 0; i < mColumns.size(); i++)
        {
            types.add(getColumnType(i));
        }
        return types;
    }

    public IData.TYPE getColumnType(int columnIndex)
    {
        XPTTableColumn c = mColumns.get(columnIndex);
        IData.TYPE t = mBusinessContext.getFieldType(c.getFieldID());
        // Falls back to the column's formula binding type when the business context knows no type
        // for the field.
        return t != null ? t : c.getFormulaBinding().getType();
    }

    public String getColumnName(int columnIndex)
    {
        return mColumns.get(columnIndex).getLabel();
    }

    public DataFormatter getDataFormatter(String binding)
    {
        // Returns the first column whose field ID equals the binding; a null binding or no match
        // gives null.
        for (XPTTableColumn c : mColumns)
        {
            if (binding != null && binding.equals(c.getFieldID()))
            {
                return c.getDataFormatter();
            }
        }
        return null;
    }

    public DataFormatter getDataFormatter(int columnIndex)
    {
        return mColumns.get(columnIndex).getDataFormatter();
    }

    public boolean hasColumnFunctor(int index)
    {
        return mColumns.get(index).isFunctor();
    }

    public List<String> getFieldBindings()
    {
        List<String> ids = new ArrayList<String>();
        for (XPTTableColumn c : mColumns)
        {
            ids.add(c.getFieldID());
        }
        return ids;
    }

    public List<BindingInfo> getBindingInfoList()
    {
        List<BindingInfo> list = new ArrayList<BindingInfo>();
        for (XPTTableColumn c : mColumns)
        {
            list.add(c.getBindingInfo());
        }
        return list;
    }

    public BindingInfo getBindingInfo(int columnIndex)
    {
        return mColumns.get(columnIndex).getBindingInfo();
    }

    public FieldTemplate getFieldTemplate(int column)
    {
        return mColumns.get(column);
    }

    public List<FieldTemplate> getTotalRowCellFieldTamplates()
    {
        // Level 0 is the grand-total row; null when the table has none.
        XPTTotalRow tr = getTotalRowAtLevel(0);
        return tr == null ? null : tr.geFieldTemplates();
    }

    public boolean hasSubtotalRowAt(int index)
    {
        return getTotalRowAtLevel(index) != null;
    }

    public FieldTemplate getTotalRowField(int groupIndex, int columnIndex)
    {
        XPTTotalRow tr = getTotalRowAtLevel(groupIndex);
        // Null when the level has no total row or the column lies beyond that row's cells, so
        // callers need not check the bounds.
        if (tr == null || columnIndex >= tr.geFieldTemplates().size())
        {
            return null;
        }
        return tr.geFieldTemplates().get(columnIndex);
    }

    public boolean hasRequestColumn()
    {
        // True only for an index inside the column range, so an out-of-range index passed to the
        // constructor counts as no request.
        return mRequestColumnIndex >= 0 && mRequestColumnIndex < mColumns.size();
    }

    public int getRequestColumnIndex()
    {
        return mRequestColumnIndex;
    }

    public String getRequestColumnSortDirection()
    {
        return mRequestSortDirection;
    }

    public boolean forColumnLOVs()
    {
        // A table built with a valid request column serves a single column's value list.
        return hasRequestColumn();
    }

    public List<Map<String, String>> getTableColumnHeaderFoProperties()
    {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (XPTTableColumn c : mColumns)
        {
            list.add(c.getColumnHeader().getFoProperties());
        }
        return list;
    }

    public List<Map<String, String>> getTableColumnFoProperties()
    {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (XPTTableColumn c : mColumns)
        {
            list.add(c.getFoProperties());
        }
        return list;
    }

    public List<String> getTableHeaderLabels()
    {
        List<String> labels = new ArrayList<String>();
        for (XPTTableColumn c : mColumns)
        {
            labels.add(c.getLabel());
        }
        return labels;
    }

    public String getSummaryForAccessibility()
    {
        String s = getAttribute("summary");
        // Never null: a missing "summary" attribute gives an empty string.
        return s == null ? "" : s;
    }
}
