/*
 * Log-normal distribution read through the normal distribution of ln x, with mean 0 and stdev 1 by
 * default.
 */
package oracle.xdo.excel.calcmodel.func;

public class LogNormDistFunc extends NormDistFunc {
    public LogNormDistFunc() {
        this(0.0, 1.0);
    }

    public LogNormDistFunc(double mean, double stdev) {
        super(mean, stdev);
    }

    public double probability(double x) {
        // The 1/x factor is the derivative of ln x, turning the normal density into the density in
        // x.
        return super.probability(Math.log(x)) / x;
    }

    public double cumulative(double x) {
        return super.cumulative(Math.log(x));
    }

    public double inverse(double prob) {
        // The normal quantile of the logarithm, turned back by the exponential.
        return Math.exp(super.inverse(prob));
    }
}
