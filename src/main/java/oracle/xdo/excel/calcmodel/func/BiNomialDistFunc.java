/*
 * Binomial distribution over mTrial trials with chance mProbability. probability and cumulative
 * call MathUtil.evalBinomDist with flag false and true.
 */
package oracle.xdo.excel.calcmodel.func;

import oracle.xdo.excel.calcmodel.MathUtil;

public class BiNomialDistFunc extends DistFunc {
    protected long mTrial;
    protected double mProbability;

    public BiNomialDistFunc(long trial, double prob) {
        mTrial = trial;
        mProbability = prob;
    }

    public double probability(double x) {
        return MathUtil.evalBinomDist(x, mTrial, mProbability, false);
    }

    public double cumulative(double x) {
        return MathUtil.evalBinomDist(x, mTrial, mProbability, true);
    }

    public double inverse(double prob) {
        // Searches 0 to mTrial from the midpoint, then floors to a whole count.
        return Math.floor(evalRoot(prob, mTrial / 2.0, 0, mTrial));
    }
}
