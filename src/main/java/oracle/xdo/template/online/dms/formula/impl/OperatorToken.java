package oracle.xdo.template.online.dms.formula.impl;

import java.util.ArrayList;
import java.util.List;

import oracle.xdo.template.online.dms.formula.Token;

/**
 * A token of a formula: an operator, a group mark, a function name or a terminal (_N, _T, _D,
 * _B) with its text value. A terminal is a constant unless it names a field path ("/...") or a
 * parameter ("[...]"); a numeric one may hold several values (1|2|3).
 */
public class OperatorToken
    implements Token
{
    private final TYPE mType;
    private final String mTerminalValue;
    private boolean bMultivalued = false;
    private List<String> mValues = null;
    private int mStop = 0;

    public OperatorToken(TYPE type)
    {
        this(type, null);
    }

    public OperatorToken(TYPE type, String terminalValue)
    {
        mType = type;
        mTerminalValue = terminalValue;
    }

    /** True for the types of the infix and prefix operators. */
    public static boolean isOperatorTokenType(TYPE type)
    {
        // Function tokens are excluded even when they have a precedence; a null type gives false.
        return type != null && OP2PRECEDENCE.containsKey(type) && !FUNCTIONTOKENS.contains(type);
    }

    /** The token type of an operator symbol, or null. */
    public static TYPE toType(String symbol)
    {
        return SYMBOL2TYPE.get(symbol);
    }

    public String getTerminalValue()
    {
        return mTerminalValue;
    }

    public boolean isConstant()
    {
        if (mTerminalValue == null)
        {
            return false;
        }
        String v = mTerminalValue.trim();
        // Surrounding spaces are ignored; a token without text is never a constant.
        return !(v.startsWith("/") || (v.startsWith("[") && v.endsWith("]")));
    }

    /**
     * The first call seeds the list with the token's own text, so the first value of 1|2|3 is
     * kept.
     */
    public void setMultivalued()
    {
        bMultivalued = true;
        if (mValues == null)
        {
            mValues = new ArrayList<String>();
            if (mTerminalValue != null)
            {
                mValues.add(mTerminalValue);
            }
        }
    }

    public boolean isMultivalued()
    {
        return bMultivalued;
    }

    public void addValue(String value)
    {
        // Adding a value makes the token multivalued.
        if (mValues == null)
        {
            setMultivalued();
        }
        mValues.add(value);
    }

    public List<String> getValues()
    {
        // Null until the token becomes multivalued; the list itself is returned.
        return mValues;
    }

    /** The depth of the node stack when this function or IN was pushed. */
    public int getStop()
    {
        return mStop;
    }

    public void setStop(int stop)
    {
        mStop = stop;
    }

    public int arity()
    {
        Integer n = TYPE2ARITY.get(mType);
        // Types without an arity entry take no operands.
        return n != null ? n : 0;
    }

    public TYPE getTokenType()
    {
        return mType;
    }

    public String getTokenSymbol()
    {
        String s = TYPE2SYMBOL.get(mType);
        // Terminals show their text in parentheses after the symbol.
        return isTerminal() ? s + "(" + mTerminalValue + ")" : s;
    }

    public int operatorPrecedence()
    {
        Integer p = OP2PRECEDENCE.get(mType);
        // Tokens without a precedence entry get 0.
        return p != null ? p : 0;
    }

    public void printToken()
    {
        System.out.print(getTokenSymbol() + " ");
    }

    /** True for operators and functions: the tokens the expression builder reduces. */
    public boolean isOperator()
    {
        // Group marks and commas only structure the formula and are never reduced.
        return !isTerminal() && mType != TYPE.OPEN_GROUP && mType != TYPE.CLOSE_GROUP && mType != TYPE.COMMA;
    }

    public boolean isTerminal()
    {
        return mType == TYPE._N || mType == TYPE._T || mType == TYPE._D || mType == TYPE._B;
    }

    public boolean isFunctionExpression()
    {
        return FUNCTIONTOKENS.contains(mType);
    }

    public String toString()
    {
        return getTokenSymbol();
    }
}
