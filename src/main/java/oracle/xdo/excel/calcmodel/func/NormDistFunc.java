package oracle.xdo.excel.calcmodel.func;

import oracle.xdo.excel.calcmodel.MathUtil;

public class NormDistFunc extends DistFunc {

    protected double mMean;
    protected double mStdev;

    public NormDistFunc(double mean, double stdev) {
        mMean = mean;
        mStdev = stdev;
    }

    public double probability(double x) {
        return MathUtil.evalNormDist(x, mMean, mStdev, false);
    }

    public double cumulative(double x) {
        return MathUtil.evalNormDist(x, mMean, mStdev, true);
    }

    public double inverse(double prob) {
    	if (prob == 0.0)
    		return -Double.MAX_VALUE;
    	
    	if (prob == 1.0)
    		return Double.MAX_VALUE;
    	
    	if (prob == 0.5)
    		return mMean ;
    	
        // The root is found on a separate standard normal, so mMean and mStdev stay as they are
        // and are then used to scale the result.
        double mean = mMean;
        double stdev = mStdev;
        
        // Solves on the standard normal over [-100,100].
        double result = new NormDistFunc(0.0, 1.0).evalRoot(prob, 0.1, -100.0, 100.0);

        return (result * stdev) + mean;
    }
}
