package oracle.xdo.excel.calcmodel.func;

import oracle.xdo.excel.calcmodel.MathUtil;

/**
 * Student's t distribution, two-tailed as TINV uses it: cumulative(x) is P(|T| < x) for x >= 0,
 * so inverse(p) is the t with P(|T| > t) = p.
 */
public class TDistFunc extends DistFunc
{
  protected double mFreedom;

  public TDistFunc(double freedom)
  {
    mFreedom = freedom;
  }

  /** Density of |T|, the derivative of cumulative. */
  public double probability(double x)
  {
    double v = mFreedom;
    // Twice the t density, because |T| folds both tails together.
    return 2.0 * Math.pow(1.0 + x * x / v, -(v + 1.0) / 2.0)
           / (Math.sqrt(v) * Math.exp(MathUtil.evalLogBeta(0.5, v / 2.0)));
  }

  public double cumulative(double x)
  {
    return 1.0 - MathUtil.evalTDist(Math.abs(x), mFreedom, 2);
  }

  public double inverse(double prob)
  {
    // prob of 1 or more gives t = 0, and prob of 0 or less gives Double.MAX_VALUE.
    if (prob >= 1)
      return 0;
    if (prob <= 0)
      return Double.MAX_VALUE;
    // Solves cumulative(t) = 1 - prob, since cumulative is P(|T| < t).
    return evalRoot(1.0 - prob, 1.0, 0, 1.0e10);
  }
}
