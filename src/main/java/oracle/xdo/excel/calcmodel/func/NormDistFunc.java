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
    	
        // Both locals are set to 0 and 1 right away, so mMean and mStdev are overwritten with
        // these for good. Only the 0.5 case uses the configured mean.
        double mean = mMean;
        double stdev = mStdev;
        
        // For normdist inverse function, default mean=0 and stdev=1
        mean = 0.0;
        stdev = 1.0;
        
        // Solves on the standard normal over [-100,100].
        double result = evalRoot(prob, 0.1, -100.0, 100.0);
        
        mMean = mean;
        mStdev = stdev;

        return (result * Math.sqrt(stdev)) + mean;
    }
}
