/*
 * Holds one space value: the constructor sets minimum, optimum and maximum to the same length, and
 * the setters then override single components; every setter ignores null.
 */
package oracle.xdo.template.fo.datatype;

import java.io.Serializable;

import oracle.xdo.template.fo.util.Convert;

/**
 * A space-before/after/start/end value with its components, in millipoints.
 */
public class Space implements Serializable
{
  public int     mMinimum;
  public int     mOptimum;
  public int     mMaximum;
  public int     mPrecedence;
  public boolean mRetain;

  public Space(String val)
  {
    if(val != null)
    {
      mOptimum = Convert.convertLength(val);
      mMinimum = mOptimum;
      mMaximum = mOptimum;
    }
  }

  public void setMinimum(String val)
  {
    if(val != null) mMinimum = Convert.convertLength(val);
  }

  public void setMaximum(String val)
  {
    if(val != null) mMaximum = Convert.convertLength(val);
  }

  public void setOptimum(String val)
  {
    if(val != null) mOptimum = Convert.convertLength(val);
  }

  public void setPrecedence(String val)
  {
    if(val == null) return;
    // force maps to Integer.MAX_VALUE, so it outranks any numeric precedence.
    mPrecedence = "force".equals(val) ? Integer.MAX_VALUE : Convert.convertInt(val);
  }

  public void setConditionality(String val)
  {
    // Any non-null value other than retain means discard.
    if(val != null) mRetain = "retain".equals(val);
  }
}
