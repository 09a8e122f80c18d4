/*
 * Chi-squared distribution with mFreedom degrees, built on a gamma of shape mFreedom/2. Its
 * density and cumulative are read at x/2.
 */
package oracle.xdo.excel.calcmodel.func;

import oracle.xdo.excel.calcmodel.MathUtil;

public class ChiDistFunc extends GammaDistFunc {
    protected double mFreedom;

    public ChiDistFunc(double freedom) {
        super(freedom * 0.5);

        mFreedom = freedom;
    }

    public double probability(double x) {
        return 0.5 * super.probability(0.5 * x);
    }

    public double cumulative(double x) {
        return MathUtil.evalIncompleteGamma(mFreedom / 2.0, x / 2.0);
    }

    public double inverse(double prob) {
        if (prob == 0)
            return Double.MAX_VALUE;

        // prob counts as an upper tail, because super.inverse runs evalRoot, which calls this
        // class's overrides and so solves cumulative(x) = 1 - prob.
        return super.inverse(1 - prob);
    }
}
