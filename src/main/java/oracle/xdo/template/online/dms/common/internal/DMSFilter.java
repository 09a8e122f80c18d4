package oracle.xdo.template.online.dms.common.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.IPredicate;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.NodeList;

/**
 *
 * Defines DMSFilter, which handles the filters for a business object
 */
public class DMSFilter {

    /**
     * Holds the ordinary predicates; the top/bottom predicate is kept apart in
     * mTopOrBottomPredicate.
     */
    List<IPredicate> mPredicates = null;

    DMSPredicate mTopOrBottomPredicate = null;

    /**
     * Set only by the XML constructor; predicates added by addCondition on other instances get a
     * null context.
     */
    BusinessContext mBusinessContext = null;

    /**
     *
     * Constructor
     */
    public DMSFilter() {
        mPredicates = new ArrayList<IPredicate>();
    }

    /**
     *
     * Constructor
     * @param filtersElement
     * @param businessContext
     */
    public DMSFilter(XMLElement filtersElement,
                     BusinessContext businessContext) {

        mBusinessContext = businessContext;

        NodeList filters = filtersElement.getChildrenByTagName("filter");

        // With no filter children mPredicates stays null; addCondition and mergeFilter create it
        // and evaluate treats it as empty.
        if (filters != null && filters.getLength() > 0) {

            mPredicates = new ArrayList<IPredicate>();

            for (int j = 0; j < filters.getLength(); j++) {

                XMLElement filter = (XMLElement) filters.item(j);

                DMSPredicate predicate =
                    new DMSPredicate(filter, businessContext);

                IPredicate.OPERATOR operator = predicate.getOperator();

                // If TOP_N/BOTTOM_N, keep it as the top/bottom predicate
                // apart from the other filters.
                if (operator == IPredicate.OPERATOR.TOP_N ||
                    operator == IPredicate.OPERATOR.BOTTOM_N) {
                    // If more than one TOP_N/BOTTOM_N filter is present, the last one wins and the
                    // others are dropped.
                    mTopOrBottomPredicate = predicate;
                } else {
                    mPredicates.add(predicate);
                }
            }
        }
    }

    /**
     *
     * Constructor
     * @param filter
     */
    public DMSFilter(DMSFilter filter) {
        // The copy shares the predicate objects but not the list; the context and the top/bottom
        // predicate are not copied.
        if (filter != null && filter.getPredicates() != null) {
            mPredicates = new ArrayList<IPredicate>(filter.getPredicates());
        } else {
            mPredicates = new ArrayList<IPredicate>();
        }
    }

    /**
     * Get all Predicates in this Filter.
     * @return List<IPredicate> List of predicates.
     */
    public List<IPredicate> getPredicates() {
        return mPredicates;
    }

    /**
     *
     * get the predicate count
     * @return result count
     */
    public int getPredicateCount() {
        return ((mPredicates == null) ? 0 : mPredicates.size());
    }

    /**
     *
     * Constructor
     * @param filterPaths
     * @param filterValues
     * @param businessContext
     */
    public DMSFilter(String[] filterPaths, String[] filterValues,
                     BusinessContext businessContext) {

        if (filterPaths != null && filterPaths.length > 0) {

            mPredicates = new ArrayList<IPredicate>();

            // filterValues must have at least as many entries as filterPaths, or indexing fails.
            for (int j = 0; j < filterPaths.length; j++) {

                String fieldID = filterPaths[j];

                // Field types come from the context by field ID; an unknown ID gives a null type.
                IData.TYPE ty =
                    businessContext.getFieldTypes().get(fieldID);

                mPredicates.add(new DMSPredicate(businessContext, fieldID, ty,
                                                 filterValues[j], true));
            }
        }
    }

    /**
     *
     * get binding info list
     * @return the list
     */
    public List<BindingInfo> getBindingInfoList() {
        // Returns null rather than an empty list when there are no predicates.
        List<BindingInfo> bindings = null;

        if (mPredicates != null && mPredicates.size() > 0) {
            bindings = new ArrayList<BindingInfo>(mPredicates.size());

            for (IPredicate pred : mPredicates) {
                String fld = pred.getFieldID();
                bindings.add(new BindingInfo(fld));
            }
        }

        return bindings;
    }

    /**
     * Accepts filterFieldID, operator, and filterValues. Creates a predicate
     * based on its input and adds it to mPredicates.
     * @param filterFieldID Fully qualified name of a field, as defined in the Business Object
     * @param ty Data type for the field
     * @param op One of the operators defined in IPredicate interface
     * @param filterValue Operand values
     */
    public void addCondition(String filterFieldID, IData.TYPE ty, IPredicate.OPERATOR op,
                             String... filterValue) {
        // The list is created here if the XML or path-array constructors left it null because
        // no filters were given.
        if (mPredicates == null)
            mPredicates = new ArrayList<IPredicate>();
        mPredicates.add(new DMSPredicate(mBusinessContext, filterFieldID, ty,
                                         op, filterValue));
    }

    /**
     *
     * Merge the two DMSFilters
     * @param filter
     * @return The merged filter.
     */
    public DMSFilter mergeFilter(DMSFilter filter) {
        // Merges in place: this filter is changed and returned, and the other filter's top/bottom
        // predicate is not carried over.
        DMSFilter mergedFilter = this;

        if (filter != null && filter.mPredicates != null) {
            if (mPredicates == null)
                mPredicates = new ArrayList<IPredicate>();
            for (IPredicate pred : filter.mPredicates) {
                mPredicates.add(pred);
            }
        }
        return mergedFilter;
    }

    /**
     * Evaluates mPredicates for the data at input index. Uses the predicate's operator
     * to evaluate. All the predicates must evaluate to true for this method to return true.
     * @param index index of the value in the field views
     * @param idfvs field views keyed by field ID
     *
     * @return boolean Returns true if all predicates evaluate to true at input index; else false.
     */
    public boolean evaluate(int index, Map<String, IDataFieldView> idfvs) {        
        // An empty predicate list evaluates to true. Evaluation stops at the first predicate that
        // fails.
        boolean bSuccess = true;
        if (mPredicates == null)
            return bSuccess;

        for (IPredicate predicate : mPredicates) {

            String fieldID =
                predicate.getFieldID();
            // Every predicate field must have a view in idfvs, or a NullPointerException follows.
            IDataFieldView idfv = idfvs.get(fieldID);
            String v = idfv.getString(index);

            if (!predicate.evaluate(v)) {
                bSuccess = false;
                break;
            }
        }

        return bSuccess;
    }

    /**
     * Evaluates mPredicate for the data value v. Uses the
     * predicate's operator to evaluate. All the predicates must evaluate
     * to true for this method to return true.
     * @param v the raw value to check
     * @return boolean Returns true if all predicates evaluate to true for the input value; else false.
     */
    public boolean evaluate(String v) {

        boolean bSuccess = true;
        if (mPredicates == null)
            return bSuccess;
        for (IPredicate predicate : mPredicates) {
            if (!predicate.evaluate(v)) {
                bSuccess = false;
                break;
            }
        }
        return bSuccess;
    }

    /**
     *
     * Finds the first predicate with a TOP_N/BOTTOM_N operator, keeps it as
     * mTopOrBottomPredicate and removes it from the other predicates.
     *
     */
    public void updateForTopOrBottomPredicate() {


        if (mPredicates != null && mPredicates.size() > 0) {

            // Every predicate must be a DMSPredicate, or the cast fails. Only the first
            // TOP_N/BOTTOM_N is taken, and it replaces any earlier one.
            for (IPredicate predicate : mPredicates) {

                IPredicate.OPERATOR operator =
                    ((DMSPredicate)predicate).getOperator();

                if (operator == IPredicate.OPERATOR.TOP_N ||
                    operator == IPredicate.OPERATOR.BOTTOM_N) {
                    mTopOrBottomPredicate = (DMSPredicate)predicate;
                    break;
                }
            }

            if (mTopOrBottomPredicate != null) {
                // Removal happens after the loop; removing inside the for-each would throw
                // ConcurrentModificationException.
                mPredicates.remove(mTopOrBottomPredicate);
            }
        }
    }

    /**
     *
     * whether it has top or bottom
     * @return (true)contains or (false) not contain
     */
    public boolean hasTopOrBottomOperator() {
        return mTopOrBottomPredicate != null;
    }

    /**
     *
     * Get the TOP_N/BOTTOM_N predicate if so.
     *
     * @return mTopOrBottomPredicate The predicate with a top/bottom operator.
     */
    public DMSPredicate getTopOrBottomPredicate() {
        return mTopOrBottomPredicate;
    }

    /**
     *
     * Get the data fields used by the predicates of the current DMSFilter
     *
     * @return Set<String> Set of Fully qualified field names of the predicates
     */
    public Set<String> getUsedDataFields() {
        // Returns null when there are no predicates; field names are sorted and duplicates are
        // dropped.
        Set<String> fields = null;
        if (mPredicates != null && mPredicates.size() > 0) {
            fields = new TreeSet<String>();

            for (IPredicate pred : mPredicates) {
                Set<String> flds =
                    pred.getUsedDataFields();
                if (flds != null) {
                    fields.addAll(flds);
                }
            }
        }
        return fields;
    }

    /**
     * for filter output
     * @return string
     */
    @Override
    public String toString() {
        return mPredicates != null ? mPredicates.toString() : "";
    }
}
