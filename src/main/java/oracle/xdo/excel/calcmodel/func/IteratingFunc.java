package oracle.xdo.excel.calcmodel.func;

public abstract class IteratingFunc {
    public final static int MAX_ITERATION = 50;

    public IteratingFunc() {
        this(0.1);
    }

    /**
     * Brackets the guess from 0.5x to 1.5x, ordered low/high even when negative; e.g. 0.1 gives
     * 0.05..0.15.
     */
    public IteratingFunc(double guess) {
        this((guess > 0) ? (guess * 0.5) : (guess * 1.5),
             (guess > 0) ? (guess * 1.5) : (guess * 0.5));
    }

    public IteratingFunc(double dguess, double uguess) {
        mUResult = Double.POSITIVE_INFINITY;

        mResult = 0.0;

        mDResult = Double.NEGATIVE_INFINITY;

        mDGuess = dguess;
        mUGuess = uguess;
        mGuess = (dguess + uguess) / 2.0;
    }

    public double calcDoubleValue() {
        mShiftCnt = 0;
        return calcDoubleValue(0);
    }

    protected double calcDoubleValue(int cnt) {
        calculate();

        if (Math.abs(mResult) < 0.000000000001) { // close enough to 0 in double
            return mGuess;
        } else if (cnt < MAX_ITERATION) {
            // On the first pass with no sign change, the bracket shifts by its own width toward
            // the end nearer zero. This restarts with cnt 0; the number of shifts is capped at
            // MAX_ITERATION.
            if ((cnt == 0) && (mShiftCnt < MAX_ITERATION) && ((mDResult * mUResult) > 0)) {
                mShiftCnt++;
                double t = Math.abs(mUGuess - mDGuess);

                if (Math.abs(mDResult) < Math.abs(mUResult)) {
                    mUGuess = mDGuess;
                    mDGuess -= (mDGuess > 0) ? t : -t;
                } else {
                    mDGuess = mUGuess;
                    mUGuess -= (mUGuess > 0) ? t : -t;
                }

                return calcDoubleValue(0);
            } else if ((mDResult * mResult) < 0) {
                mUGuess = mGuess;
            } else {
                mDGuess = mGuess;
            }

            return calcDoubleValue(cnt + 1);
        } else
            return mGuess;
    }

    protected abstract void calculate();

    protected double mGuess;
    protected double mUGuess;

    /**
     * result when mDGuess
     **/
    protected double mDResult;

    /**
     * result when mGuess
     **/
    protected double mResult;

    /**
     * result when mUGuess
     **/
    protected double mUResult;
    protected double mDGuess;

    private int mShiftCnt;
}
