package oracle.xdo.template.online.dms.formula.impl;

import oracle.xdo.template.online.dms.formula.DataGrid;
import oracle.xdo.template.online.dms.formula.EvaluationContext;
import oracle.xdo.template.online.dms.formula.FormulaException;
import oracle.xdo.template.online.dms.formula.function.AggregateFunction;

/**
 * A running or moving aggregate (RSUM, RCOUNT, RMAX, RMIN, MSUM, MAVG). Bound to a data grid,
 * it rewrites the grid's measure in row order.
 */
public class RunningAggregateExpression
    extends NumberExpression
{
    /**
     * The function does the work: this node forwards binding and evaluation to it and keeps only
     * the result in mValue.
     */
    AggregateFunction mFunction = null;

    public RunningAggregateExpression(EvaluationContext ctx, AggregateFunction function)
    {
        super(ctx, function.getTokenType());
        mFunction = function;
    }

    public AggregateFunction getFunction()
    {
        return mFunction;
    }

    /**
     * datumIndex is passed to the function unchanged, and the function decides which measure it
     * selects.
     */
    public void bindDataGrid(DataGrid grid, int datumIndex)
    {
        mFunction.bindDataGrid(grid, datumIndex);
    }

    public void evaluate() throws FormulaException
    {
        mValue = mFunction.evaluate();
    }

    public boolean isFunctionExpression()
    {
        return true;
    }

    public boolean isAnalytic()
    {
        return true;
    }

    /**
     * This node is integral only when the wrapped function says so.
     */
    public boolean isIntegral()
    {
        return mFunction.isIntergral();
    }
}
