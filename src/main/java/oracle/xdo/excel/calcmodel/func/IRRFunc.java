/*
 * Finds the rate at which the sum of values[i]/(1+rate)^i is zero. IteratingFunc narrows the
 * bracket around that rate.
 */
package oracle.xdo.excel.calcmodel.func;

public class IRRFunc extends IteratingFunc {
    protected double[] mValues;

    public IRRFunc(double[] values, double guess) {
        super(guess);

        mValues = values;
    }

    protected final void calculate() {
        double r = 1;
        double dr = 1;
        double ur = 1;
        mUResult = 0.0;
        mDResult = 0.0;
        mResult = 0.0;
        mGuess = (mDGuess + mUGuess) / 2.0;

        // The sum is taken at three rates, mDGuess, mGuess and mUGuess. Example: {-100, 110} at
        // rate 0.1 gives -100 + 110/1.1 = 0.
        for (int i = 0; i < mValues.length; i++) {
            mResult += (mValues[i] * r);
            mDResult += (mValues[i] * dr);
            mUResult += (mValues[i] * ur);

            r /= (1 + mGuess);
            dr /= (1 + mDGuess);
            ur /= (1 + mUGuess);
        }
    }
}
