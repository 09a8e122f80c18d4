/*
 * Keeps running sums and reports the population deviation as the mean of the squares less the
 * square of the mean: the values 2 and 4 give mean 3 and stdev 1.
 */
package oracle.xdo.common.lang;

/**
 * Count, mean and standard deviation of the values added.
 */
public class Stdev
{
  private long mCount;
  private double mSum, mSumSq;

  public void add(int v)
  {
    mCount++;
    mSum += v;
    // The cast to double keeps v * v from overflowing an int.
    mSumSq += (double)v * v;
  }

  public String toString()
  {
    double mean = mCount == 0 ? 0 : mSum / mCount;
    double var = mCount == 0 ? 0 : Math.max(0, mSumSq / mCount - mean * mean);
    return "count=" + mCount + " mean=" + mean + " stdev=" + Math.sqrt(var);
  }
}
