package oracle.xdo.excel.calcmodel.func;

public class RateFunc extends IteratingFunc {
    protected double mNper;
    protected double mPmt;
    protected double mPv;
    protected double mFv;
    protected double mType;

    public RateFunc(double nper, double pmt, double pv, double fv,
                    double type, double guess) {
        super(guess);

        mNper = nper;
        mPmt = pmt;
        mPv = pv;
        mFv = fv;
        mType = type;
    }

    protected final void calculate() {
        mUResult = 0.0;
        mDResult = 0.0;
        mResult = 0.0;
        mGuess = (mDGuess + mUGuess) / 2.0;

        // Result = pv*(1+r)^nper + pmt*(1+r*type)*[ ((1+r)^nper - 1) / r ] = 0

        mDResult = testRate(mDGuess);
        mResult = testRate(mGuess);
        mUResult = testRate(mUGuess);
    }

    private final double testRate(double rate) {
        // if rate = 0 (close to), do another algorithm from the equation above.
        // Don't be greater than 1E-12, it cause error in double
        if (Math.abs(rate) < 0.000000000001)
            return (mPmt * mNper) + mPv + mFv;
        else
            return (mPv * Math.pow((1 + rate), mNper)) +
                   (mPmt * (1 + (rate * mType)) *
                    ((Math.pow((1 + rate), mNper) - 1) / rate)) + mFv;
    }
}
