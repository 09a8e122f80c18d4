package oracle.xdo.excel.calcmodel.func;

public abstract class IntegralFunc {
    public final static double SMALLEST_VALUE = 0.00001;

    public IntegralFunc(double x1, double x2) {
        // The tolerance defaults to 1e-5 of the endpoint with the larger magnitude; e.g. x1=-2,
        // x2=10 gives 1e-4.
        this(x1, x2, Math.abs(SMALLEST_VALUE * ((Math.abs(x1) > Math.abs(x2)) ? x1 : x2)));
    }

    public IntegralFunc(double x1, double x2, double epsilon) {
        mX1 = x1;
        mX2 = x2;

        if (epsilon != 0)
            mEpsilon = epsilon;
        else
            mEpsilon = SMALLEST_VALUE;
    }

    protected abstract double eval(double x);

    public double calcDoubleValue() {
        // to avoid infinity in the meddle points, cut to two section if it is cross over 0
        if (mX1 * mX2 >= 0)
            return calcDoubleValue(mX1, mX2, eval(mX1), eval(mX2));
        else {
            double y0 = eval(0);

            return calcDoubleValue(mX1, 0, eval(mX1), y0) +
                   calcDoubleValue(0, mX2, y0, eval(mX2));
        }
    }

    protected double calcDoubleValue(double x1, double x2, double y1, double y2) {
        double cx = (x1 + x2) / 2.0;
        double cy = eval(cx);

        // Halves the interval until the midpoint is within epsilon of the chord average, then
        // applies Simpson's rule at two step sizes.
        if (Math.abs(cy + cy - y1 - y2) > mEpsilon)
            return calcDoubleValue(x1, cx, y1, cy) + calcDoubleValue(cx, x2, cy, y2);
        else {
            double h = (x2 - x1) / 4.0; // delta of x
            // Simpson on the whole interval with step 2h: (2h/3)(y1+4cy+y2).
            double q1 = h * (y1 + 4 * cy + y2) / 1.5;
            double q2 =
                h *
                (y1 + 4 * (eval(cx - h) + eval(cx + h)) + 2 * cy + y2) / 3.0;

            // Richardson step: finer plus (finer-coarser)/15. Each piece keeps its sign, so
            // areas below the axis subtract.
            return q2 + (q2 - q1) / 15.0;
        }
    }

    protected double mX1;
    protected double mX2;
    protected double mEpsilon;
}
