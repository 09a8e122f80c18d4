package oracle.xdo.template.online.dms.api;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.xdo.template.online.dms.api.internal.IComponentData;
import oracle.xdo.template.online.dms.api.internal.Template;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.IPredicate;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.common.internal.DMSFilter;
import oracle.xml.parser.v2.XMLDocument;

/**
 * IViewContext provides access to a view definitions such as LOVs, Filters and etc. An
 * experienced user can specify an object to be treated as a view context to expose a
 * customized view generation to the utility.
 */
public interface IViewContext extends IData {

    /**
     * @return LOV xml documents by name
     */
    Map<String, XMLDocument> getLOVsMap();

    /**
     * @return xml document persisting LOV data for components
     */
    XMLDocument getLOVs(String componentId, String valueField, String labelField,
                        String startLevelDepth);

    /**
     * @return xml document persisting LOV data for components with data limit
     * @throws XDODmsException
     */
    XMLDocument getLOVs(String componentId, String valueField, String labelField,
                        int limitResultSize) throws XDODmsException;

    /**
     * Set max size for LOVs
     * @param max
     */
    void setMaxSize(int max);

    /**
     * @return max size for LOVs
     */
    int getMaxSize();

    /**
     * Number of entries in the named LOV.
     */
    int getLOVsSize(String lovName);

    /**
     * Row limit on LOVs, separate from the value set through setMaxSize.
     */
    int getLOVsLimitSize();

    void setLOVsLimitSize(int size);

    /**
     * Set sort information for dynamic sort.
     * @param contextPath data field context path specifying a data field for generic sort
     * @param sortInfo type of sort and direction.
     */
    void setSortInfo(String contextPath, SortInfo sortInfo);

    /**
     * @param contextPath
     * @return sort information for a specified data field
     */
    SortInfo getSortInfo(String contextPath);

    /**
     * @return sort information maps
     */
    Map<String, SortInfo> getSortInfoMap();

    /**
     * Adds equality filter for dynamic filter definition. Added filter definitions
     * will be ANDed with logical AND operator and ORed within the same data field.
     * IN value filtering can be expressed with equivalent filter definitions.
     * @param contextPaths an array of context paths
     * @param content an array of filtering values
     */
    void addEqualityFilter(String[] contextPaths, String[] content);


    /**
     * Adds one condition with the given operator; valArray holds as many operands as the operator
     * takes.
     */
    void addFilterCondition(String contextPath, IPredicate.OPERATOR op, String... valArray);

    /**
     * Applies a filter as an extract of (0-based) ranks in the filtered data set. For
     * example, to present Top 3 rows in the data, return new Integer[]{0, 1, 2}. A null
     * return value can indicate that nothing has been filtered from the data. The result
     * is required to be consistent across the same template on a single JVM.
     *
     *
     * If null is returned from this, users can rely on the engine as follows:
     * 1. Apply element filters
     * 2. Apply predicate filters
     * 3. Apply Top/Bottom X filter
     * @return A sorted list of integers indicating ranks.
     */
    List<Integer> applyFilter();

    /**
     * Level offset applied to the context path of a dynamic filter.
     */
    int getDynamicFilterContextPathLevelOffset();

    String getDynamicFilterContextPath();

    boolean hasTemplate();

    Template getTemplate();

    /**
     * Updates the filter for a Top or Bottom predicate and returns it.
     */
    DMSFilter updateForTopOrBottomPredicate();

    Locale getLocale();

    IComponentData getComponentData();
}
