/*
 * Holds per-rendering view state for a component: LOVs documents keyed by String, sort info per
 * field ID, dynamic filter conditions, a max size and a separate LOVs limit size, and access to
 * the template and component data. Conditions are added through addEqualityFilter or
 * addFilterCondition, and applyFilter returns a list of Integer values. It also reports the
 * dynamic filter context path with a level offset.
 */
package oracle.xdo.template.mobile.dms.api;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.xdo.template.mobile.dms.api.internal.IComponentData;
import oracle.xdo.template.mobile.dms.api.internal.Template;
import oracle.xdo.template.mobile.dms.common.IData;
import oracle.xdo.template.mobile.dms.common.IPredicate;
import oracle.xdo.template.mobile.dms.common.XDODmsException;
import oracle.xdo.template.mobile.dms.common.internal.DMSFilter;
import oracle.xml.parser.v2.XMLDocument;

public interface IViewContext extends IData
{
    public Map<String, XMLDocument> getLOVsMap();

    /**
     * The two getLOVs overloads differ in the last argument, a filter column name or a crosstab
     * break label count, and only the count form declares XDODmsException.
     */
    public XMLDocument getLOVs(String fieldId, String keyColumn, String valueColumn,
                               String filterColumn);

    public XMLDocument getLOVs(String fieldId, String keyColumn, String valueColumn,
                               int crosstabBreakLabelCount) throws XDODmsException;

    public void setMaxSize(int maxSize);

    public int getMaxSize();

    public int getLOVsSize(String fieldId);

    /**
     * Sort info is stored per field ID; getSortInfoMap exposes it as one map.
     */
    public void setSortInfo(String fieldId, IData.SortInfo sortInfo);

    public IData.SortInfo getSortInfo(String fieldId);

    public Map<String, IData.SortInfo> getSortInfoMap();

    /**** Removes all previous dynamic filter conditions applied
     ****/
    public void addEqualityFilter(String[] fieldIds, String[] values);

    /**** Keeps all previous dynamic filter conditions applied
     ****/
    public void addFilterCondition(String fieldId, IPredicate.OPERATOR op, String... values);

    public boolean hasTemplate();

    public Template getTemplate();

    public List<Integer> applyFilter();

    public int getDynamicFilterContextPathLevelOffset();

    public String getDynamicFilterContextPath();

    public DMSFilter updateForTopOrBottomPredicate();

    public Locale getLocale();

    public IComponentData getComponentData();

    public int getLOVsLimitSize();

    public void setLOVsLimitSize(int LOVsLimitSize);
}
