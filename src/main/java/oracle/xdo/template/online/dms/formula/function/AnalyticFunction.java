/*
 * Ranks numbers and keeps the top or bottom N of them, in one of two modes chosen by whether a
 * data grid is bound. With a grid, values come from each datum accessor's measure at mDatumIndex,
 * and results are written back into those measures, so the evaluate methods return null. Without a
 * grid, RANK and PERCENT_RANK evaluate the first argument on the current row, then rebind the
 * context to each row of the group to rank it among them. TOPN and BOTTOMN do nothing without a
 * grid.
 */
package oracle.xdo.template.online.dms.formula.function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.xdo.template.online.dms.formula.DataGrid;
import oracle.xdo.template.online.dms.formula.EvaluationContext;
import oracle.xdo.template.online.dms.formula.Expression;
import oracle.xdo.template.online.dms.formula.ExpressionContext;
import oracle.xdo.template.online.dms.formula.FormulaException;
import oracle.xdo.template.online.dms.formula.Token;
import oracle.xdo.template.online.dms.formula.util.InvalidArgumentException;

/**
 * Analytic functions: TOPN, BOTTOMN, RANK and PERCENT_RANK. Over a bound data grid they work
 * on the grid's measure at the datum index; without one, RANK and PERCENT_RANK rank the value
 * of the current row among the rows of the group.
 */
public abstract class AnalyticFunction
    extends StatisticalFunction
{
    protected AnalyticFunction(Token.TYPE type, List<Expression> subExpressions, EvaluationContext ctx)
        throws InvalidArgumentException
    {
        super(type, subExpressions, ctx);
        // TOPN and BOTTOMN take exactly two arguments, the second being the count N; every other
        // type takes exactly one, and argument 0 must be numeric in all cases.
        if (type == Token.TYPE.TOPN || type == Token.TYPE.BOTTOMN)
        {
            validateArgumentCount(subExpressions, 2, 2);
            validateArgumentType(subExpressions, 1, ExpressionContext.DATA_TYPE.NUMBER);
        }
        else
        {
            validateArgumentCount(subExpressions, 1, 1);
        }
        validateArgumentType(subExpressions, 0, ExpressionContext.DATA_TYPE.NUMBER);
        mResultType = ExpressionContext.DATA_TYPE.NUMBER;
    }

    private List<Double> gridValues() throws FormulaException
    {
        List<Double> values = new ArrayList<Double>();
        for (DataGrid.Accessor acc : mBaseDataGrid.getDatumAccessors())
        {
            Number n = acc.getMeasure(mDatumIndex);
            // Null measures stay in the list as null, so position i still matches accessor i when
            // results are written back.
            values.add((n == null || FunctionLibrary.isNullValue(n)) ? null : n.doubleValue());
        }
        return values;
    }

    private List<Double> groupValues() throws FormulaException
    {
        List<Double> values = new ArrayList<Double>();
        List<Integer> indices = mEvalContext.getGroupIndices();
        // Without group indices the whole data set is the group, rows 0 to size minus one.
        int sz = (indices != null) ? indices.size() : mEvalContext.getDataSetSize();
        for (int i = 0; i < sz; i++)
        {
            // Rebinding moves the field variables to each row in turn, so they are left on the
            // group's last row afterwards.
            mEvalContext.bindFieldVariablesAt(indices != null ? indices.get(i) : i);
            Object v = getArgumentValue(0);
            values.add((v instanceof Number && !FunctionLibrary.isNullValue(v)) ? ((Number)v).doubleValue() : null);
        }
        return values;
    }

    /** 1 for the largest value; equal values share a rank. */
    private static int rank(double v, List<Double> values)
    {
        int r = 1;
        for (Double d : values)
        {
            // Counts only strictly larger values, so ties share a rank and the next rank skips:
            // for 5, 3, 5, 1 the ranks are 1, 3, 1, 4.
            if (d != null && d > v)
            {
                r++;
            }
        }
        return r;
    }

    private static int count(List<Double> values)
    {
        int n = 0;
        for (Double d : values)
        {
            if (d != null)
            {
                n++;
            }
        }
        return n;
    }

    private Object evaluateRank(boolean percent) throws FormulaException
    {
        if (mBaseDataGrid != null)
        {
            List<Double> values = gridValues();
            int n = count(values);
            List<DataGrid.Accessor> accs = mBaseDataGrid.getDatumAccessors();
            for (int i = 0; i < values.size(); i++)
            {
                Double v = values.get(i);
                if (v != null)
                {
                    int r = rank(v, values);
                    // Percent rank is (n - r) / (n - 1) over the n non-null values: for 5, 3, 5, 1
                    // the 3 gets (4 - 3) / 3, about 0.33; a lone value gets 0.0 instead of
                    // dividing by zero.
                    accs.get(i).setMeasure(mDatumIndex, percent ? (n > 1 ? (double)(n - r) / (n - 1) : 0.0) : r);
                }
            }
            return null;
        }
        // The current value must be read before groupValues rebinds the field variables to other
        // rows.
        Object cur = getArgumentValue(0);
        if (!(cur instanceof Number) || FunctionLibrary.isNullValue(cur))
        {
            return null;
        }
        double v = ((Number)cur).doubleValue();
        List<Double> values = groupValues();
        int r = rank(v, values);
        if (!percent)
        {
            return r;
        }
        int n = count(values);
        return n > 1 ? (double)(n - r) / (n - 1) : 0.0;
    }

    /** Ranks the values, the largest first. */
    protected Object evaluateRANK() throws FormulaException
    {
        return evaluateRank(false);
    }

    /** The share of the other values that are smaller: 1 for the largest, 0 for the smallest. */
    protected Object evaluatePERCENT_RANK() throws FormulaException
    {
        return evaluateRank(true);
    }

    /**
     * Keeps the measure of the N largest (top) or smallest cells of the bound grid and clears
     * the others.
     */
    protected void evaluateTOPN(boolean top) throws FormulaException
    {
        if (mBaseDataGrid == null)
        {
            return;
        }
        Object nObj = getArgumentValue(1);
        // A count that is not a number counts as 0.
        int n = (nObj instanceof Number) ? ((Number)nObj).intValue() : 0;
        List<Double> values = gridValues();
        List<Double> sorted = new ArrayList<Double>();
        for (Double d : values)
        {
            if (d != null)
            {
                sorted.add(d);
            }
        }
        Collections.sort(sorted);
        if (top)
        {
            Collections.reverse(sorted);
        }
        // When N reaches the count of non-null values, nothing is cleared.
        if (n >= sorted.size())
        {
            return;
        }
        // The bound is the Nth value in the chosen order; N of 0 or less makes it infinite, so
        // every non-null cell is cleared.
        double bound = n > 0 ? sorted.get(n - 1) : (top ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY);
        List<DataGrid.Accessor> accs = mBaseDataGrid.getDatumAccessors();
        for (int i = 0; i < values.size(); i++)
        {
            Double v = values.get(i);
            // Cells equal to the bound are kept, so ties can leave more than N: top 2 of 5, 3, 3,
            // 1 has bound 3 and keeps three cells. Null cells are never touched.
            if (v != null && (top ? v < bound : v > bound))
            {
                accs.get(i).setMeasure(mDatumIndex, null);
            }
        }
    }

    public CATEGORY getCategory()
    {
        return CATEGORY.ANALYTIC;
    }
}
