/*
 * Evaluates boolean terminals and logical or comparison operators in the formula tree. A terminal
 * holds a constant coerced once at construction, reads a bracketed parameter from the evaluation
 * context, or coerces a field value already stored as its value. An operator evaluates its first
 * child and hands the result to evaluateWith, which evaluates later children only as needed: AND
 * and OR short-circuit, IN tests membership over all later children and their extra values, and
 * the comparisons share one routine that orders numbers, dates and text.
 */
package oracle.xdo.template.online.dms.formula.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import oracle.xdo.template.online.dms.formula.EvaluationContext;
import oracle.xdo.template.online.dms.formula.Expression;
import oracle.xdo.template.online.dms.formula.FormulaException;
import oracle.xdo.template.online.dms.formula.Token;
import oracle.xdo.template.online.dms.formula.function.FunctionLibrary;

/**
 * A boolean terminal or a logical or comparison operator (&&, ||, !, <, <=, >, >=, =, !=, IN,
 * NOT_IN). Numbers compare by value, dates by time, anything else by its text.
 */
public class BooleanOperator
    extends BooleanExpression
{
    public BooleanOperator(EvaluationContext ctx, Token.TYPE type)
    {
        super(ctx, type);
    }

    public BooleanOperator(EvaluationContext ctx, String terminalValue, boolean isConstant)
    {
        super(ctx, Token.TYPE._B, terminalValue, isConstant);
        if (isConstant)
        {
            mValue = toBoolean(mTerminalValue);
        }
    }

    /**
     * Coerces a value to Boolean. A number is true unless zero (0.0 is false too), and null stays
     * null so NOT and the logical operators can carry it. Text is trimmed and is true only for
     * "true" in any case or "1", so "yes" or "2" is false.
     */
    private static Boolean toBoolean(Object v)
    {
        if (v instanceof Boolean)
        {
            return (Boolean)v;
        }
        if (v instanceof Number)
        {
            return ((Number)v).doubleValue() != 0;
        }
        if (v == null)
        {
            return null;
        }
        String s = v.toString().trim();
        return "true".equalsIgnoreCase(s) || "1".equals(s);
    }

    public boolean isOperator()
    {
        return true;
    }

    public void evaluate() throws FormulaException
    {
        if (isTerminal())
        {
            // A non-constant terminal written as [name] is a parameter; the brackets are stripped,
            // so [P1] reads parameter P1.
            if (!isConstant() && mTerminalValue.startsWith("[") && mTerminalValue.endsWith("]"))
            {
                mValue = toBoolean(mEvalContext.getParameterValue(mTerminalValue.substring(1,
                                                                                         mTerminalValue.length() - 1)));
            }
            else if (!isConstant())
            {
                // Any other non-constant terminal is a field whose value was stored from outside;
                // it is only coerced here, e.g. a stored 1 becomes true.
                mValue = toBoolean(mValue);
            }
            return;
        }
        // Only the first operand is evaluated here; evaluateWith decides whether the second one is
        // needed.
        Expression lhs = mExprs.get(0);
        lhs.evaluate();
        evaluateWith(lhs.getValue());
    }

    /** Evaluates the operator with the given value in place of its first operand. */
    public void evaluateWith(Object first) throws FormulaException
    {
        switch (mTokenType)
        {
        case _NOT_:
            Boolean b = toBoolean(first);
            // NOT of null stays null instead of becoming true.
            mValue = b == null ? null : !b;
            return;
        case _AND_:
            // FALSE on the left short-circuits, so the right side is never evaluated. A null left
            // is not FALSE, so null AND x takes the value of x.
            if (Boolean.FALSE.equals(toBoolean(first)))
            {
                mValue = Boolean.FALSE;
                return;
            }
            mValue = toBoolean(second());
            return;
        case _OR_:
            // TRUE on the left short-circuits. A null left falls through, so null OR false is
            // false.
            if (Boolean.TRUE.equals(toBoolean(first)))
            {
                mValue = Boolean.TRUE;
                return;
            }
            mValue = toBoolean(second());
            return;
        case IN:
        case NOT_IN:
            // A null first operand or a null candidate never matches. So null IN (...) is false
            // and null NOT IN (...) is true.
            boolean in = false;
            for (Object v : secondValues())
            {
                if (v != null && first != null && compare(first, v) == 0)
                {
                    in = true;
                    break;
                }
            }
            // Worked: NOT_IN with a match gives false == true, which is false; IN with no match
            // gives true == false, which is also false.
            mValue = (mTokenType == Token.TYPE.IN) == in;
            return;
        default:
        }
        Object v2 = second();
        // Values that FunctionLibrary.isNullValue treats as null make every comparison false, NE
        // included, so null != 5 is false.
        if (FunctionLibrary.isNullValue(first) || FunctionLibrary.isNullValue(v2))
        {
            mValue = Boolean.FALSE;
            return;
        }
        int c = compare(first, v2);
        switch (mTokenType)
        {
        case LT:
            mValue = c < 0;
            break;
        case LE:
            mValue = c <= 0;
            break;
        case GT:
            mValue = c > 0;
            break;
        case GE:
            mValue = c >= 0;
            break;
        case EQ:
            mValue = c == 0;
            break;
        case NE:
            mValue = c != 0;
            break;
        default:
            throw new FormulaException("Not a boolean operator: " + mTokenType);
        }
    }

    private Object second() throws FormulaException
    {
        Expression rhs = mExprs.get(1);
        rhs.evaluate();
        return rhs.getValue();
    }

    private List<Object> secondValues() throws FormulaException
    {
        List<Object> values = new ArrayList<Object>();
        // Starts at index 1 because child 0 is the tested value. Each child adds its own value and
        // then every value in its getValues list, so a multivalued child contributes all of its
        // listed values.
        for (int i = 1; i < mExprs.size(); i++)
        {
            Expression e = mExprs.get(i);
            e.evaluate();
            values.add(e.getValue());
            if (e.getValues() != null)
            {
                values.addAll(e.getValues());
            }
        }
        return values;
    }

    private int compare(Object v1, Object v2)
    {
        // Numbers compare as doubles, so Long 2 equals Double 2.0.
        if (v1 instanceof Number && v2 instanceof Number)
        {
            return Double.compare(((Number)v1).doubleValue(), ((Number)v2).doubleValue());
        }
        Date d1 = (v1 instanceof Date) ? (Date)v1 : null;
        Date d2 = (v2 instanceof Date) ? (Date)v2 : null;
        // If either side is a Date, the other side is converted with DateOperator.toDate, e.g. a
        // Date against an xsd date string. If either conversion gives null, the comparison falls
        // through to text.
        if (d1 != null || d2 != null)
        {
            if (d1 == null)
            {
                d1 = DateOperator.toDate(mEvalContext, v1);
            }
            if (d2 == null)
            {
                d2 = DateOperator.toDate(mEvalContext, v2);
            }
            if (d1 != null && d2 != null)
            {
                return d1.compareTo(d2);
            }
        }
        // The text fallback compares toString forms lexically, so "10" sorts before "9".
        return v1.toString().compareTo(v2.toString());
    }
}
