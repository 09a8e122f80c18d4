package oracle.xdo.common.xml.table.impl;

import java.util.Date;

import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPParsedFormula;
import oracle.xdo.common.formula2.impl.DefaultContext;
import oracle.xdo.common.xml.table.XTColumn;
import oracle.xdo.common.xml.table.XTConstants;
import oracle.xdo.common.xml.table.util.InternString;

/**
 * A column: its name, the type its values are stored as, the formula that computed them (null
 * for loaded data), and its index in the 2D table that holds its values.
 */
public class XTColumnInfo implements XTColumn
{
  private final XT2DTable<?> mTable;
  private final String mName;
  private final String mSourceName;
  private final FPParsedFormula mFormula;
  private final XTConstants.DTYPE mType;
  /**
   * Null unless setIntendedType was called; here only toString reads it.
   */
  private XTConstants.DTYPE mIntendedType;
  /**
   * Not final, because setIndex can move the column to another slot of the 2D table.
   */
  private int mIndex;

  /**
   * @param sourceName the element or column name the values came from
   */
  public XTColumnInfo(XT2DTable<?> tbl, String name, String sourceName, FPParsedFormula formula,
                      XTConstants.DTYPE type, int index)
  {
    mTable = tbl;
    mName = name;
    mSourceName = sourceName;
    mFormula = formula;
    mType = type;
    mIndex = index;
  }

  public String getName()
  {
    return mName;
  }

  public XTConstants.DTYPE getType()
  {
    return mType;
  }

  /** The type the values are meant to be shown and parsed as, when it differs from the stored one. */
  public void setIntendedType(XTConstants.DTYPE type)
  {
    mIntendedType = type;
  }

  public FPParsedFormula getFormula()
  {
    return mFormula;
  }

  public int getIndex()
  {
    return mIndex;
  }

  protected void setIndex(int index)
  {
    mIndex = index;
  }

  public XT2DTable<?> get2DTable()
  {
    return mTable;
  }

  /**
   * Converts a stored value to the class of type. An empty string is null for every type but
   * STRING; strings come back interned.
   */
  public Object convertValueAsType(Object value, XTConstants.DTYPE type, InternString intern,
                                   DefaultContext ctx)
  {
    // For STRING a string is returned as it is, so an empty string stays ""; for any other type an
    // empty string gives null.
    if (value instanceof String)
    {
      if (type == XTConstants.DTYPE.STRING)
        return value;
      if (((String)value).length() == 0)
        return null;
    }
    FPData fd = FPData.createFromObject(value);
    switch (type)
    {
    case STRING:
      String s = fd.getValueAsString();
      // Interning makes equal strings share one instance, so repeated values are held once.
      return intern != null ? intern.intern(s) : s;
    case DOUBLE:
      // A value that already has the target class is returned without conversion.
      return value instanceof Double ? value : Double.valueOf(fd.getValueAsDouble());
    case LONG:
      return value instanceof Long ? value : Long.valueOf(fd.getValueAsLong());
    case INT:
      // The long is narrowed by a cast, so values outside the int range wrap.
      return value instanceof Integer ? value : Integer.valueOf((int)fd.getValueAsLong());
    case BIGDECIMAL:
      return fd.getValueAsBigDecimal();
    case DATE:
      return value instanceof Date ? value :
             fd.getValueAsDate(ctx != null ? ctx.getLocale() : null);
    case BOOLEAN:
      return Boolean.valueOf(fd.getValueAsBoolean());
    // Any other type returns the value unchanged.
    default:
      return value;
    }
  }

  public String toString()
  {
    // The source is shown only when it differs from the name; mSourceName must not be null here.
    return "XTColumnInfo: name=" + mName + (mSourceName.equals(mName) ? "" : ", source=" + mSourceName) +
           ", type=" + mType + (mIntendedType != null ? ", intended=" + mIntendedType : "") +
           ", index=" + mIndex + (mFormula != null ? ", formula" : "");
  }
}
