/*
 * Carries out arithmetic, rounding and aggregates on FPData by reading each operand as a Number
 * and taking the long, double or BigDecimal path of the widest operand kind. Arithmetic goes
 * through calc, rounding through scale, and the aggregates build on add and divide. An operand
 * that gives no number yields NULL_NUMERIC. The class holds no state.
 */
package oracle.xdo.common.formula2.impl;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;

import oracle.xdo.common.formula2.FPData;

/**
 * Arithmetic on numeric FPData. The result keeps the widest kind of its operands:
 * Long, then Double, then BigDecimal. A division by zero gives a null result.
 */
public class NumberCalc
{
  /**
   * Ranked so that Math.max of two kinds gives the wider one.
   */
  private static final int LONG = 0, DOUBLE = 1, BIG = 2;

  private static int kind(Number n)
  {
    if (n instanceof BigDecimal)
      return BIG;
    if (n instanceof Long || n instanceof Integer || n instanceof Short
        || n instanceof Byte || n instanceof BigInteger)
      return LONG;
    return DOUBLE;
  }

  private static BigDecimal big(Number n)
  {
    if (n instanceof BigDecimal)
      return (BigDecimal)n;
    // Long-like values convert exactly through their text; a double goes through new
    // BigDecimal(double), which keeps its full binary expansion.
    return kind(n) == LONG ? new BigDecimal(n.toString()) : new BigDecimal(n.doubleValue());
  }

  private static FPData make(BigDecimal v, int kind)
  {
    if (kind == LONG)
      return FPData.create(Long.valueOf(v.longValue()));
    if (kind == DOUBLE)
      return FPData.create(Double.valueOf(v.doubleValue()));
    return FPData.create(v);
  }

  private static FPData calc(FPData a, FPData b, char op)
  {
    Number x = a.getValueAsNumber();
    Number y = b.getValueAsNumber();
    if (x == null || y == null)
      return FPData.NULL_NUMERIC;
    int k = Math.max(kind(x), kind(y));
    // Division never uses the long path, so 7 / 2 on two Longs is done in doubles and gives 3.5,
    // not 3; long +, - and * wrap on overflow.
    if (k == LONG && op != '/')
    {
      long l1 = x.longValue(), l2 = y.longValue();
      switch (op)
      {
        case '+': return FPData.create(Long.valueOf(l1 + l2));
        case '-': return FPData.create(Long.valueOf(l1 - l2));
        case '*': return FPData.create(Long.valueOf(l1 * l2));
        default:
          // Only '%' reaches here; a zero divisor gives NULL_NUMERIC instead of an
          // ArithmeticException.
          return l2 == 0 ? FPData.NULL_NUMERIC : FPData.create(Long.valueOf(l1 % l2));
      }
    }
    if (k != BIG)
    {
      double d1 = x.doubleValue(), d2 = y.doubleValue();
      switch (op)
      {
        case '+': return FPData.create(Double.valueOf(d1 + d2));
        case '-': return FPData.create(Double.valueOf(d1 - d2));
        case '*': return FPData.create(Double.valueOf(d1 * d2));
        // A double zero divisor gives a null result rather than Infinity or NaN.
        case '/': return d2 == 0 ? FPData.NULL_NUMERIC : FPData.create(Double.valueOf(d1 / d2));
        default: return d2 == 0 ? FPData.NULL_NUMERIC : FPData.create(Double.valueOf(d1 % d2));
      }
    }
    BigDecimal b1 = big(x), b2 = big(y);
    try
    {
      switch (op)
      {
        case '+': return FPData.create(b1.add(b2));
        case '-': return FPData.create(b1.subtract(b2));
        case '*': return FPData.create(b1.multiply(b2));
        // DECIMAL128 bounds the quotient to 34 digits, so 1 / 3 does not throw; a zero divisor
        // throws and is caught below as NULL_NUMERIC.
        case '/': return FPData.create(b1.divide(b2, MathContext.DECIMAL128));
        default: return FPData.create(b1.remainder(b2));
      }
    }
    catch (RuntimeException e)
    {
      return FPData.NULL_NUMERIC;
    }
  }

  public FPData add(FPData a, FPData b)
  {
    return calc(a, b, '+');
  }

  public FPData subtract(FPData a, FPData b)
  {
    return calc(a, b, '-');
  }

  public FPData multiply(FPData a, FPData b)
  {
    return calc(a, b, '*');
  }

  public FPData divide(FPData a, FPData b)
  {
    return calc(a, b, '/');
  }

  public FPData mod(FPData a, FPData b)
  {
    return calc(a, b, '%');
  }

  public FPData neg(FPData a)
  {
    // Computed as 0 - a, so the result keeps a's kind: a Long stays a Long.
    return calc(FPData.create(Long.valueOf(0)), a, '-');
  }

  public FPData abs(FPData a)
  {
    Number x = a.getValueAsNumber();
    if (x == null)
      return FPData.NULL_NUMERIC;
    return x.doubleValue() < 0 ? neg(a) : FPData.createFromObject(x);
  }

  /** Rounds to prec decimal places (0 when prec is null). */
  private static FPData scale(FPData a, FPData prec, RoundingMode mode)
  {
    Number x = a.getValueAsNumber();
    if (x == null || (kind(x) == DOUBLE && (Double.isNaN(x.doubleValue()) || Double.isInfinite(x.doubleValue()))))
      return FPData.NULL_NUMERIC;
    int p = prec == null || prec.isNull() ? 0 : (int)prec.getValueAsLong();
    int k = kind(x);
    // A double converts through its text, so 2.675 at two places rounds to 2.68 and not to the
    // 2.67 its binary value would give; the result goes back to the input's kind.
    BigDecimal v = (k == DOUBLE ? new BigDecimal(x.toString()) : big(x)).setScale(p, mode);
    return make(v, k);
  }

  public FPData round(FPData a, FPData prec)
  {
    return scale(a, prec, RoundingMode.HALF_UP);
  }

  public FPData ceil(FPData a, FPData prec)
  {
    return scale(a, prec, RoundingMode.CEILING);
  }

  public FPData floor(FPData a, FPData prec)
  {
    return scale(a, prec, RoundingMode.FLOOR);
  }

  public FPData sum(FPData[] data)
  {
    FPData r = null;
    for (FPData d : data)
      if (!d.isNull())
        r = r == null ? FPData.createFromObject(d.getValueAsNumber()) : add(r, d);
    return r == null ? FPData.NULL_NUMERIC : r;
  }

  public FPData avg(FPData[] data)
  {
    int n = 0;
    for (FPData d : data)
      if (!d.isNull())
        n++;
    // Nulls are left out of both count and sum, so {2, null, 4} gives 6 / 2; as Longs that
    // division takes the double path and gives 3.0.
    return n == 0 ? FPData.NULL_NUMERIC : divide(sum(data), FPData.create(Long.valueOf(n)));
  }

  public FPData min(FPData[] data)
  {
    return pick(data, -1);
  }

  public FPData max(FPData[] data)
  {
    return pick(data, 1);
  }

  private static FPData pick(FPData[] data, int sign)
  {
    Number best = null;
    for (FPData d : data)
    {
      Number x = d.isNull() ? null : d.getValueAsNumber();
      // Values compare as BigDecimal whatever their kinds; on a tie the earlier value is kept, and
      // sign -1 flips the test to find the smallest.
      if (x != null && (best == null || big(x).compareTo(big(best)) * sign > 0))
        best = x;
    }
    return best == null ? FPData.NULL_NUMERIC : FPData.createFromObject(best);
  }
}
