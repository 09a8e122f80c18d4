/*
 * Parse-tree leaf for a literal value. The parser stores the value through one of the typed
 * setValue overloads, and evaluation returns that stored FPData unchanged. A null argument becomes
 * the typed null constant for its overload, so the constant keeps a type and type checks still
 * work. Every reader dereferences the stored data, so one setValue call must come before any of
 * them.
 */
package oracle.xdo.common.formula2.parser;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;

/**
 * &lt;constant&gt;
 */
public class ASTConstant extends SimpleNode
{
    private FPData   mData;
    

    public ASTConstant(int id)
    {
        super(id);
    }

    public ASTConstant(FormulaParser p, int id)
    {
        super(p, id);
    }

    public void setValue(Long val)
    {
        // Java overload resolution picks this method for a Long argument. A null value stays
        // numeric-typed instead of becoming an untyped null.
        if (val == null)
            mData = FPData.NULL_NUMERIC;
        else
            mData = FPData.create(val);
    }

    public void setValue(Double val)
    {
        if (val == null)
            mData = FPData.NULL_NUMERIC;
        else
            mData = FPData.create(val);
    }

    /**
     * Sends a general Number to the most specific create overload by its runtime class. An
     * Integer, for example, reaches the final branch and is stored through the Number-typed
     * create.
     */
    public void setValue(Number val)
    {
        if (val == null)
            mData = FPData.NULL_NUMERIC;
        else if (val instanceof BigDecimal)
            mData = FPData.create((BigDecimal)val);
        else if (val instanceof Long)
            mData = FPData.create((Long)val);
        else if (val instanceof Double)
            mData = FPData.create((Double)val);
        else
            mData = FPData.create(val);
    }

    public void setValue(Boolean val)
    {
        if (val == null)
            mData = FPData.NULL_BOOL;
        else
            mData = FPData.create(val);
    }

    public void setValue(String val)
    {
        if (val == null)
            mData = FPData.NULL_STRING;
        else
            mData = FPData.create(val);
    }

    public void setValue(java.util.Date val)
    {
        if (val == null)
            mData = FPData.NULL_TIME;
        else
            mData = FPData.create(val);
    }

    public Object getValue()
    {
        return mData.getValue();
    }

    public String toString()
    {
        return super.toString() + " : " + mData.getTypeAsString() + " " + mData.toString();
    }

    /**
     * Returns the same FPData instance on every call, so callers share it.
     */
    public FPData computeValue(FPContext content)
    {
        return mData;
    }

    /**
     * Any literal is accepted whatever the expected type, since the literal's type is fixed at
     * parse time.
     */
    public boolean validate(FPContext context, int expectedReturnType, Vector errors)
    {
        return true;
    }

    public int getAllValidReturnTypes()
    {
        return mData.getAllValidReturnTypes();
    }
}
