/*
 * Declares a data-model table template whose per-column details, such as type, name, formatter,
 * binding, field template and aggregator, are looked up by integer column index. It also carries
 * grouping and total-row settings, a requested sort column and direction, and header labels and FO
 * property maps for rendering.
 */
package oracle.xdo.template.mobile.dms.api.internal;

import java.util.List;
import java.util.Map;

import oracle.xdo.template.mobile.dms.common.IData;
import oracle.xdo.template.mobile.dms.common.internal.BindingInfo;
import oracle.xdo.template.mobile.dms.common.internal.DataAggregator;
import oracle.xdo.template.mobile.dms.common.internal.DataFormatter;

/**
 * An interface for DM Table template object.
 */
public interface TableTemplate extends ComponentTemplate
{
    public boolean hasGroupings();
    public int getColumnCount();
    public List<String> getAggregateFieldIDs();
    public List<IData.TYPE> getColumnTypes();
    public IData.TYPE getColumnType(int columnIndex);
    public String getColumnName(int columnIndex);
    public DataFormatter getDataFormatter(String pathID); // Use template field formatter
    public boolean hasColumnFunctor(int columnIndex);
    public Map<Integer,DataAggregator> getDataAggregatorMap();
    public int getNumberOfGroups();
    
    public List<String> getFieldBindings();
    public List<BindingInfo> getBindingInfoList();
    public FieldTemplate getFieldTemplate(int columnIndex);
    public List<FieldTemplate> getTotalRowCellFieldTamplates();
    public boolean hasSubtotalRowAt(int nodeRows);
    public FieldTemplate getTotalRowField(int i, int j);
    /**
     * The requested sort direction is a string, paired with the column index from
     * getRequestColumnIndex.
     */
    public String getRequestColumnSortDirection();
    public int getRequestColumnIndex();
    public boolean forColumnLOVs();
    /**
     * Overload keyed by column index; the other getDataFormatter takes a path ID.
     */
    public DataFormatter getDataFormatter(int c);
    public BindingInfo getBindingInfo(int index);
    
    /**
     * Header and column FO properties come as lists of string maps.
     */
    public List<Map<String, String>> getTableColumnHeaderFoProperties();
    public List<Map<String, String>> getTableColumnFoProperties();
    public List<String> getTableHeaderLabels();
    
    public String getSummaryForAccessibility();
}
