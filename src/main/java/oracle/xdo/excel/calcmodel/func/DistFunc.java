package oracle.xdo.excel.calcmodel.func;

public abstract class DistFunc {
    public static final double ROOT_ACCURACY = 1.0e-15;
    public static final double MAX_ITERATE = 200.0;

    public abstract double probability(double x);

    public abstract double cumulative(double x);

    public abstract double inverse(double prob);

    /**
     * Newton steps bracketed by [lo,hi]; lo and hi shrink toward the root each pass, and a step
     * that leaves them, or a zero pdf, falls back to bisection. Stops after 200 passes or when the
     * step reaches 1e-15.
     */
    protected double evalRoot(double p, double guess, double lo, double hi) {
        double x = guess;
        double newx = guess;
        double dx = 1;

        int i = 0;

        while (Math.abs(dx) > ROOT_ACCURACY && (i++ < MAX_ITERATE)) {
            // Distance of the current guess from the target probability.
            double error = cumulative(x) - p;

            if (error < 0)
                lo = x;
            else
                hi = x;

            double pdf = probability(x);

            if (pdf != 0) {
                // Newton's method
                // y  = f(x) = cdf(x) - p
                // y' = f'(x) = pdf(x)
                // xn+1 = xn - f(x)/f'(x)
                dx = error / pdf;
                newx = x - dx;
            }

            // If the new guess is outside the bounds or the pdf=0, do a
            // bisection.
            if ((newx < lo) || (newx > hi) || (pdf == 0)) {
                newx = (lo + hi) / 2;
                dx = newx - x;
            }

            x = newx;
        }

        return x;
    }
}
