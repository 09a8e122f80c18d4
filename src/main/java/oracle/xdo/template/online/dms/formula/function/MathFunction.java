/*
 * Argument counts depend on the type: POWER and MOD take exactly two; ROUND, ROUNDUP, ROUNDDOWN
 * and LOG take one or two; all others take exactly one, and every argument must be numeric. At
 * evaluation, any null or non-number argument makes the result null before the double overload
 * runs, and that overload returns NaN unless a subclass overrides it.
 */
package oracle.xdo.template.online.dms.formula.function;

import java.math.BigDecimal;
import java.util.List;

import oracle.xdo.template.online.dms.formula.EvaluationContext;
import oracle.xdo.template.online.dms.formula.Expression;
import oracle.xdo.template.online.dms.formula.ExpressionContext;
import oracle.xdo.template.online.dms.formula.FormulaException;
import oracle.xdo.template.online.dms.formula.Token;
import oracle.xdo.template.online.dms.formula.util.InvalidArgumentException;

/**
 * Math functions: evaluate() turns the arguments into doubles and hands them to
 * evaluate(double...), which each function overrides (or overrides evaluate() itself).
 */
public abstract class MathFunction
    extends BaseFunction
{
    protected MathFunction(Token.TYPE type, List<Expression> subExpressions, EvaluationContext ctx)
        throws InvalidArgumentException
    {
        super(type, subExpressions, ctx);
        int max = (type == Token.TYPE.POWER || type == Token.TYPE.MOD) ? 2 :
                  (type == Token.TYPE.ROUND || type == Token.TYPE.ROUNDUP || type == Token.TYPE.ROUNDDOWN ||
                   type == Token.TYPE.LOG) ? 2 : 1;
        int min = (type == Token.TYPE.POWER || type == Token.TYPE.MOD) ? 2 : 1;
        validateArgumentCount(subExpressions, min, max);
        // validateArgumentCount has already thrown for a null list, so size() is reached only with
        // arguments present.
        for (int i = 0; i < subExpressions.size(); i++)
        {
            validateArgumentType(subExpressions, i, ExpressionContext.DATA_TYPE.NUMBER);
        }
        mResultType = ExpressionContext.DATA_TYPE.NUMBER;
    }

    /** The function of the double arguments. */
    public double evaluate(double... args)
    {
        return Double.NaN;
    }

    public Object evaluate() throws FormulaException
    {
        double[] args = new double[mArgExprs.size()];
        for (int i = 0; i < args.length; i++)
        {
            Object v = getArgumentValue(i);
            // Arguments are evaluated left to right, and evaluation stops at the first null or
            // non-number, so later ones are not evaluated.
            if (FunctionLibrary.isNullValue(v) || !(v instanceof Number))
            {
                return null;
            }
            args[i] = ((Number)v).doubleValue();
        }
        return evaluate(args);
    }

    /** The first argument rounded to the places of the second (0 when absent) in a BigDecimal mode. */
    protected Object round(int roundingMode) throws FormulaException
    {
        Object v = getArgumentValue(0);
        if (FunctionLibrary.isNullValue(v) || !(v instanceof Number))
        {
            return null;
        }
        int places = 0;
        if (mArgExprs.size() > 1)
        {
            Object p = getArgumentValue(1);
            if (p instanceof Number)
            {
                places = ((Number)p).intValue();
            }
        }
        // The string form keeps the printed digits, so 2.675 rounded HALF_UP to 2 places gives
        // 2.68, where the binary double would give 2.67. Negative places round left of the point:
        // 1234 at -2 gives 1200.
        return new BigDecimal(v.toString()).setScale(places, roundingMode).doubleValue();
    }

    public boolean isIntergral()
    {
        if (mType == Token.TYPE.ROUND || mType == Token.TYPE.ROUNDUP || mType == Token.TYPE.ROUNDDOWN ||
            mType == Token.TYPE.FLOOR || mType == Token.TYPE.CEILING)
        {
            // Rounding, FLOOR and CEILING count as integral only when there is no second argument.
            return mArgExprs.size() < 2;
        }
        // ABS is integral when its argument is; every other type is not.
        return mType == Token.TYPE.ABS && mArgExprs.get(0).isIntegral();
    }

    public boolean isAggregation()
    {
        // A math function counts as an aggregation when any of its arguments reports itself as
        // one.
        for (Expression e : mArgExprs)
        {
            if (e.isAggregation())
            {
                return true;
            }
        }
        return false;
    }

    public CATEGORY getCategory()
    {
        return CATEGORY.MATH;
    }
}
