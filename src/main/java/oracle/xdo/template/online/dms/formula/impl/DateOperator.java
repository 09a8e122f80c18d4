/*
 * Evaluates a date terminal into a java.util.Date through the toDate helper, which BooleanOperator
 * and DateConditionalExpression also use. A constant is parsed from its text on every evaluation,
 * and a bracketed name is read as a parameter. A field is converted from the value already stored,
 * which may be an xsd string that needs parsing.
 */
package oracle.xdo.template.online.dms.formula.impl;

import java.util.Date;

import oracle.xdo.template.online.dms.formula.EvaluationContext;
import oracle.xdo.template.online.dms.formula.Expression;
import oracle.xdo.template.online.dms.formula.ExpressionContext;
import oracle.xdo.template.online.dms.formula.FormulaException;
import oracle.xdo.template.online.dms.formula.Token;

/**
 * A date terminal: a constant xsd date, a date field (bound as its xsd string) or a parameter.
 */
public class DateOperator
    extends Expression
{
    public DateOperator(EvaluationContext ctx, String terminalValue, boolean isConstant)
    {
        super(ctx, Token.TYPE._D, terminalValue, isConstant);
    }

    /** A date value: a Date as is, an xsd date string parsed, an empty string or null as null. */
    static Date toDate(EvaluationContext ctx, Object v)
    {
        if (v instanceof String)
        {
            String s = ((String)v).trim();
            // Strips one pair of surrounding double quotes before parsing. The length check keeps
            // a lone quote character from counting as both ends.
            if (s.startsWith("\"") && s.endsWith("\"") && s.length() > 1)
            {
                s = s.substring(1, s.length() - 1);
            }
            // An empty or all-blank string gives null instead of a parse attempt.
            return s.isEmpty() ? null : ctx.xsdDateStringToDate(s);
        }
        // Any other type, a Number included, gives null.
        return (v instanceof Date) ? (Date)v : null;
    }

    public void evaluate() throws FormulaException
    {
        if (isConstant())
        {
            mValue = toDate(mEvalContext, mTerminalValue);
        }
        else if (mTerminalValue.startsWith("[") && mTerminalValue.endsWith("]"))
        {
            mValue = toDate(mEvalContext,
                            mEvalContext.getParameterValue(mTerminalValue.substring(1, mTerminalValue.length() - 1)));
        }
        else
        {
            // A field value stored as text is converted in place; one that is already a Date is
            // kept.
            mValue = toDate(mEvalContext, mValue);
        }
    }

    public boolean isAggregation()
    {
        return false;
    }

    public ExpressionContext.DATA_TYPE getDataType()
    {
        return ExpressionContext.DATA_TYPE.DATE;
    }

    public void printExpression()
    {
        System.out.println(mValue);
    }

    public boolean isIntegral()
    {
        return false;
    }

    public boolean isOperator()
    {
        return true;
    }
}
