/*
 * Holds what every formula function shares: its token type, display name, argument expressions,
 * evaluation context and result type, plus the checks subclasses run in their constructors. The
 * name and expression text set by this constructor feed the error messages, so it must run before
 * any validate call. Arguments are evaluated on demand, one index at a time, through
 * getArgumentValue.
 */
package oracle.xdo.template.online.dms.formula.function;

import java.util.List;

import oracle.xdo.template.online.dms.formula.EvaluationContext;
import oracle.xdo.template.online.dms.formula.Expression;
import oracle.xdo.template.online.dms.formula.ExpressionContext;
import oracle.xdo.template.online.dms.formula.FormulaException;
import oracle.xdo.template.online.dms.formula.Function;
import oracle.xdo.template.online.dms.formula.Token;
import oracle.xdo.template.online.dms.formula.util.InvalidArgumentException;
import oracle.xdo.template.online.dms.formula.util.MessageUtil;

/**
 * Common part of the formula functions: the token type, the argument expressions and their
 * checks.
 */
public abstract class BaseFunction
    implements Function
{
    protected Token.TYPE mType;
    protected String mName;
    protected List<Expression> mArgExprs;
    protected EvaluationContext mEvalContext;
    protected String mExpressionText;
    protected ExpressionContext.DATA_TYPE mResultType = null;

    protected BaseFunction(Token.TYPE type, List<Expression> subExpressions, EvaluationContext ctx)
    {
        mType = type;
        mArgExprs = subExpressions;
        mEvalContext = ctx;
        // Falls back to the enum constant's name when there is no context or the context gives no
        // functor name for the type.
        String name = (ctx != null) ? ctx.tokenTypeToFunctorName(type) : null;
        mName = (name != null) ? name : type.name();
        mExpressionText = (ctx != null) ? ctx.getExpressionText() : "";
    }

    public Token.TYPE getTokenType()
    {
        return mType;
    }

    public String getName()
    {
        return mName;
    }

    public ExpressionContext.DATA_TYPE getResultType()
    {
        return mResultType;
    }

    public boolean isAggregation()
    {
        return false;
    }

    public boolean isIntergral()
    {
        return false;
    }

    void initialize()
    {
    }

    /** Evaluates the argument expression at the index and returns its value. */
    protected Object getArgumentValue(int idx) throws FormulaException
    {
        // An index past the end yields null rather than throwing, so a caller can read an optional
        // argument that was not given.
        if (mArgExprs == null || idx >= mArgExprs.size())
        {
            return null;
        }
        Expression expr = mArgExprs.get(idx);
        // The expression is evaluated again on every call, against whatever state the context
        // holds at that moment.
        expr.evaluate();
        return expr.getValue();
    }

    protected void validateArgumentCount(List<Expression> arguments, int min, int max)
        throws InvalidArgumentException
    {
        // A null list counts as zero arguments.
        int cnt = (arguments == null) ? 0 : arguments.size();
        if (cnt < min || cnt > max)
        {
            // The choice picks the message form: 0 for an exact count, 2 for no upper limit (CASE,
            // with 2 to Integer.MAX_VALUE), 1 for a range.
            int choice = (min == max) ? 0 : (max == Integer.MAX_VALUE ? 2 : 1);
            throw new InvalidArgumentException(MessageUtil.format("ILLEGAL_ARG", mName, mExpressionText, cnt,
                                                                  choice, min, max));
        }
    }

    protected void validateArgumentType(List<Expression> arguments, int idx, ExpressionContext.DATA_TYPE type)
        throws InvalidArgumentException
    {
        ExpressionContext.DATA_TYPE argType = arguments.get(idx).getDataType();
        if (!compatibleTypes(argType, type))
        {
            throw new InvalidArgumentException(MessageUtil.format("INVALID_ARG", mName, mExpressionText, argType,
                                                                  type, idx + 1));
        }
    }

    /** True when a value of type t1 may stand where type t2 is expected. */
    public static boolean compatibleTypes(ExpressionContext.DATA_TYPE t1, ExpressionContext.DATA_TYPE t2)
    {
        // A null type or GENERIC on either side matches anything; otherwise the types must be
        // equal or both belong to NUMBER_TYPES.
        if (t1 == null || t2 == null || t1 == t2 || t1 == ExpressionContext.DATA_TYPE.GENERIC ||
            t2 == ExpressionContext.DATA_TYPE.GENERIC)
        {
            return true;
        }
        return ExpressionContext.NUMBER_TYPES.contains(t1) && ExpressionContext.NUMBER_TYPES.contains(t2);
    }
}
