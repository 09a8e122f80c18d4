/*
 * Evaluates numeric terminals and the binary arithmetic operators. A constant is parsed once at
 * construction, as Long when the text is a whole number and as Double otherwise, and the integral
 * flag of a constant or field is fixed there too. A parameter is read and parsed on every
 * evaluation, while a field keeps the value already stored. An operator evaluates both children,
 * computes in double, and narrows the result to Long only when it has been marked integral.
 */
package oracle.xdo.template.online.dms.formula.impl;

import java.util.ArrayList;
import java.util.List;

import oracle.xdo.template.online.dms.formula.EvaluationContext;
import oracle.xdo.template.online.dms.formula.Expression;
import oracle.xdo.template.online.dms.formula.ExpressionContext;
import oracle.xdo.template.online.dms.formula.FormulaException;
import oracle.xdo.template.online.dms.formula.Token;
import oracle.xdo.template.online.dms.formula.function.FunctionLibrary;

/**
 * A number terminal (constant, field or parameter, maybe several values as in 1|2|3) or an
 * arithmetic operator (+, -, *, /, ^). A null operand gives a null result.
 */
public class NumberOperator
    extends NumberExpression
{
    private boolean bIntegral = false;

    public NumberOperator(EvaluationContext ctx, Token.TYPE type)
    {
        super(ctx, type);
    }

    public NumberOperator(EvaluationContext ctx, String terminalValue, boolean isConstant)
    {
        super(ctx, Token.TYPE._N, terminalValue, isConstant);
        if (isConstant)
        {
            mValue = parse(mTerminalValue);
            // The integral flag follows the parsed form: "5" parses to Long and is integral, while
            // "5.0" falls back to Double and is not.
            bIntegral = mValue instanceof Long;
        }
        else
        {
            ExpressionContext.DATA_TYPE dt = ctx.getVariableDataType(mTerminalValue);
            // For a field, integrality comes from the declared variable type; INTEGER and LONG
            // count, and no other type does.
            bIntegral = dt == ExpressionContext.DATA_TYPE.INTEGER || dt == ExpressionContext.DATA_TYPE.LONG;
        }
    }

    private static Number parse(String s)
    {
        s = s.trim();
        try
        {
            // Long parsing is tried first. Its NumberFormatException falls through to Double,
            // which throws its own NumberFormatException if the text is not numeric either.
            return Long.valueOf(s);
        }
        catch (NumberFormatException e)
        {
            return Double.valueOf(s);
        }
    }

    public void setMultiValues(List<String> values)
    {
        // Replaces any earlier values, parsing each string the same way, so 1|2.5 holds a Long and
        // a Double.
        mValues = new ArrayList<Object>();
        for (String v : values)
        {
            mValues.add(parse(v));
        }
    }

    public boolean isMultivalued()
    {
        return mValues != null && !mValues.isEmpty();
    }

    public void setIntegralType()
    {
        bIntegral = true;
    }

    public boolean isIntegral()
    {
        return bIntegral;
    }

    public boolean isOperator()
    {
        return true;
    }

    public void evaluate() throws FormulaException
    {
        if (isTerminal())
        {
            // Only a bracketed parameter is read here; a constant keeps its parsed value and a
            // field keeps the value stored from outside.
            if (!isConstant() && mTerminalValue.startsWith("[") && mTerminalValue.endsWith("]"))
            {
                Object v = mEvalContext.getParameterValue(mTerminalValue.substring(1, mTerminalValue.length() - 1));
                try
                {
                    // A string parameter is parsed, and text that is not a number leaves null
                    // instead of failing. A non-string value is stored unchanged.
                    mValue = (v instanceof String) ? parse((String)v) : v;
                }
                catch (NumberFormatException e)
                {
                    mValue = null;
                }
            }
            return;
        }
        Expression lhs = mExprs.get(0);
        Expression rhs = mExprs.get(1);
        lhs.evaluate();
        rhs.evaluate();
        Object v1 = lhs.getValue();
        Object v2 = rhs.getValue();
        // A non-number or a null on either side gives null, e.g. 5 + text or 5 + null.
        if (!(v1 instanceof Number) || !(v2 instanceof Number) || FunctionLibrary.isNullValue(v1) ||
            FunctionLibrary.isNullValue(v2))
        {
            mValue = null;
            return;
        }
        double d1 = ((Number)v1).doubleValue();
        double d2 = ((Number)v2).doubleValue();
        double r;
        switch (mTokenType)
        {
        case PLUS:
            r = d1 + d2;
            break;
        case MINUS:
            r = d1 - d2;
            break;
        case MULT:
            r = d1 * d2;
            break;
        case DIV:
            // This is double division, so dividing by zero gives Infinity or NaN instead of an
            // exception.
            r = d1 / d2;
            break;
        case EXPONENT:
            r = Math.pow(d1, d2);
            break;
        default:
            throw new FormulaException("Not a number operator: " + mTokenType);
        }
        // An operator is integral only after setIntegralType. The long cast truncates toward zero,
        // so 7 / 2 = 3.5 becomes 3 and -7 / 2 becomes -3.
        mValue = bIntegral ? (Number)Long.valueOf((long)r) : (Number)Double.valueOf(r);
    }
}
