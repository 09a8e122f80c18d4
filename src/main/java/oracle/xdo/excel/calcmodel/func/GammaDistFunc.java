/*
 * Gamma distribution passing mAlpha and mBeta, which defaults to 1, to MathUtil.evalGammaDist. The
 * flag is false for the density and true for the cumulative.
 */
package oracle.xdo.excel.calcmodel.func;

import oracle.xdo.excel.calcmodel.MathUtil;

public class GammaDistFunc extends DistFunc {
    protected double mAlpha;
    protected double mBeta;

    public GammaDistFunc(double alpha) {
        this(alpha, 1);
    }

    public GammaDistFunc(double alpha, double beta) {
        mAlpha = alpha;
        mBeta = beta;
    }

    public double probability(double x) {
        return MathUtil.evalGammaDist(x, mAlpha, mBeta, false);
    }

    public double cumulative(double x) {
        return MathUtil.evalGammaDist(x, mAlpha, mBeta, true);
    }

    public double inverse(double prob) {
        if (prob == 0)
            return 0;

        if (prob == 1)
            return Double.MAX_VALUE;

        // Starts at mAlpha and searches up to Double.MAX_VALUE; subclasses such as ChiDistFunc are
        // solved against their own overrides.
        return evalRoot(prob, mAlpha, 0, Double.MAX_VALUE);
    }
}
