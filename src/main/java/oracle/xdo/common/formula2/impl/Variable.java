/*
 * Holds a named variable and the FPData currently bound to it. The value can be replaced at any
 * time through setValue, and getAllValidReturnTypes reports the type mask of that current value.
 * computeType derives a type code from a plain Java object.
 */
package oracle.xdo.common.formula2.impl;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPVariable;

public final class Variable implements FPVariable
{
    private String mName;
    /**
     * Stays null until setValue is called, and getAllValidReturnTypes handles that case.
     */
    private FPData mData;

    public Variable(String vname)
    {
        mName = vname;
    }

    public String getName()
    {
        return mName;
    }

    public void setValue(FPData data)
    {
        mData = data;
    }

    public FPData getValue()
    {
        return mData;
    }

    // Maps a Java value to its FPData type bit flags.
    public static int computeType(Object value)
    {
        // Null, and any class not matched below (for example Short, Byte or a Map), both give 0.
        int valType = 0;
        if (value == null)
            return valType;

        if (value instanceof Integer || value instanceof Long
            || value instanceof BigInteger)
            valType = 129;
        else if (value instanceof Double || value instanceof Float)
            valType = 257;
        else if (value instanceof BigDecimal)
            valType = 513;
        else if (value instanceof String)
            valType = 2;
        else if (value instanceof Boolean)
            valType = 4;
        else if (value instanceof java.util.Date)
            valType = 8;
        else if (value.getClass().isArray())
            valType = 16;

        return valType;
    }

    public int getAllValidReturnTypes()
    {
        // With no value bound, the variable reports the type mask of the generic null FPData, so
        // it still carries a mask during validation.
        if (mData == null)
            return FPData.NULL.getAllValidReturnTypes();
        else
            return mData.getAllValidReturnTypes();
    }
}
