/*
 * Evaluates one formula node that either reads a field or stands for an aggregation of a field.
 * Aggregations are looked up by their aggregation ID in a map of values already computed. Plain
 * field references can also be read row by row from field views by index.
 */
package oracle.xdo.template.online.dms.service.xpt;

import java.util.Map;

import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.internal.IDataFieldView;
import oracle.xdo.template.online.dms.common.internal.IValueExpression;

/**
 * A field reference (FIELD) or an aggregation of one field (SUM, COUNT, AVG, ...) in a
 * template formula. An aggregation's value is bound by its aggregation ID ("SUM_/path").
 */
public class XPTUnaryExpression
    extends XPTExpression
{
    public XPTUnaryExpression(IData.FUNC_TYPE funcType, IData.TYPE argType, IData.TYPE resType, String formulaName,
                              String argument)
    {
        super(funcType, argType, resType, formulaName);
        mArgument = argument;
        // The result holder gets resType as both its types and no constant, so it starts with a
        // null value.
        mResultExpression = new XPTValueHolder(resType, resType, null);
        if (isUnaryAggregation())
        {
            // An aggregation adds itself to its own sub-aggregation list; a FIELD node does not.
            mSubAggregations.add(this);
        }
    }

    public boolean isUnaryFunctor()
    {
        return mFuncType != IData.FUNC_TYPE.FIELD;
    }

    public boolean isUnaryAggregation()
    {
        return mFuncType != IData.FUNC_TYPE.FIELD;
    }

    public String getUnaryAggregationID()
    {
        // For a SUM over "/A/B" this gives a key such as "SUM_/A/B", which evaluate(values) looks
        // up.
        return mFuncType + "_" + mArgument;
    }

    public IValueExpression evaluate(Map<String, Object> values)
    {
        // A missing or null map entry marks the operand null rather than storing null.
        Object v = values.get(isUnaryAggregation() ? getUnaryAggregationID() : mArgument);
        if (v == null)
        {
            setNullOperand();
        }
        else
        {
            setValue(v);
        }
        return this;
    }

    public IValueExpression evaluate(Map<String, IDataFieldView> fieldViews, int index)
    {
        // Passes considerNull as false, so an empty field yields a null value, not a null operand.
        return evaluate(fieldViews, index, false);
    }

    public IValueExpression evaluate(Map<String, IDataFieldView> fieldViews, int index, boolean considerNull)
    {
        // Only FIELD nodes read the row; an aggregation is returned unchanged, holding whatever
        // was last set on it.
        if (mFuncType == IData.FUNC_TYPE.FIELD)
        {
            IDataFieldView fv = fieldViews.get(mArgument);
            // A field with no view counts as empty at that index.
            if (fv == null || fv.isEmptyOrNull(index))
            {
                if (considerNull)
                {
                    setNullOperand();
                }
                else
                {
                    setValue(null);
                }
            }
            else
            {
                setValue(fv.getValue(index));
            }
        }
        return this;
    }
}
