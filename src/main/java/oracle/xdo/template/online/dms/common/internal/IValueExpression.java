/*
 * Evaluates a formula node against named values or against field views at a row index, returning
 * an expression whose value, type and null or NaN state can then be read. Aggregation nodes expose
 * an ID and their nested aggregations.
 */
package oracle.xdo.template.online.dms.common.internal;

import java.util.Comparator;
import java.util.Map;
import java.util.Set;

import oracle.xdo.template.online.dms.common.IData;

/**
 * A node of a template formula: a field, a constant, a unary aggregation or an operator over
 * sub-expressions.
 */
public interface IValueExpression
{
    /** Orders expressions by their aggregation ID, then by their text. */
    public static final Comparator<IValueExpression> compareAggregationID = new Comparator<IValueExpression>()
    {
        public int compare(IValueExpression e1, IValueExpression e2)
        {
            // Uses String.compareTo on the IDs, so every expression compared must have a non-null
            // aggregation ID; equal IDs fall back to the text, so differing expressions that share
            // an ID stay distinct.
            int c = e1.getUnaryAggregationID().compareTo(e2.getUnaryAggregationID());
            return c != 0 ? c : e1.toString().compareTo(e2.toString());
        }
    };

    public Set<IValueExpression> getSubAggregations();

    public IValueExpression evaluate(Map<String, Object> values);

    public IValueExpression evaluate(Map<String, IDataFieldView> fieldViews, int index, boolean considerNull);

    public IValueExpression evaluate(Map<String, IDataFieldView> fieldViews, int index);

    public IData.FUNC_TYPE getFunctorType();

    public IData.TYPE getResultType();

    public Object getValue();

    public void setValue(Object value);

    public boolean isNaN();

    public boolean isUnaryFunctor();

    public boolean isExpressionValue();

    public boolean isUnaryAggregation();

    public String getUnaryAggregationID();

    public void setNullOperand();

    public boolean hasNullOperand();

    public boolean isPositional();
}
