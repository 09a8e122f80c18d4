/*
 * F distribution built on a beta with shapes p/2 and q/2. It maps x onto the unit interval as
 * p*x/(q + p*x).
 */
package oracle.xdo.excel.calcmodel.func;

public class FDistFunc extends BetaDistFunc {
    protected double mP;
    protected double mQ;

    public FDistFunc(double p, double q) {
        super(p / 2.0, q / 2.0);

        mP = p;
        mQ = q;
    }

    public double probability(double x) {
        double v = mQ / (mQ + mP * x);

        // v*v*mP/mQ is the derivative of that mapping; for p = q = 2 and x = 1, v is 0.5 and the
        // factor is 0.25.
        return super.probability(1.0 - v) * v * v * mP / mQ;
    }

    public double cumulative(double x) {
        return super.cumulative(mP * x / (mQ + mP * x));
    }

    public double inverse(double prob) {
        if (prob == 0)
            return 0;

        if (prob == 1)
            return Double.MAX_VALUE;

        // evalRoot searches between 0 and 1 through this class's overrides; results below
        // 2.23e-308 come back as Double.MAX_VALUE.
        double result = super.inverse(prob);

        if (result < 2.23e-308) // result doesn't have many figures
            return Double.MAX_VALUE;

        return result;
    }
}
