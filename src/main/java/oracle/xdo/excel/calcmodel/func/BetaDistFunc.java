package oracle.xdo.excel.calcmodel.func;

import oracle.xdo.excel.calcmodel.MathUtil;

public class BetaDistFunc extends DistFunc {
    protected double mAlpha;
    protected double mBeta;
    protected double mA;
    protected double mB;

    public BetaDistFunc(double alpha, double beta) {
        this(alpha, beta, 0, 1);
    }

    public BetaDistFunc(double alpha, double beta, double a, double b) {
        mAlpha = alpha;
        mBeta = beta;
        mA = a;
        mB = b;
    }

    public double probability(double v) {
        // The value lies on the unit interval, like those of cumulative and inverse; the caller
        // of inverse maps its result onto mA to mB.
        double x = v;

        return Math.exp(-MathUtil.evalLogBeta(mAlpha, mBeta) +
                        (mAlpha - 1.0) * Math.log(x) +
                        (mBeta - 1.0) * Math.log(1.0 - x));
    }

    public double cumulative(double x) {
        return MathUtil.evalIncompleteBeta(x, mAlpha, mBeta);
    }

    /**
     * Searches only in [0,1] from 0.5, ignoring mA and mB; the ends are returned directly because
     * the log terms are infinite there.
     */
    public double inverse(double prob) {
        if (prob == 0)
            return 0;

        if (prob == 1)
            return 1;

        return evalRoot(prob, 0.5, 0, 1);
    }
}
