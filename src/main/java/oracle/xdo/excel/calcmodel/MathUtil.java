/*
 * Static numerical helpers behind spreadsheet statistical and financial functions: sample
 * statistics, regression lines, probability distributions, hypothesis tests and their inverses.
 * Distribution and test methods reduce to a few shared special functions: evalErf/evalErfc,
 * evalIncompleteGamma, evalIncompleteBeta, evalGamma and evalLngamma. Those lean on the tolerance,
 * floor and iteration constants declared next to them. Inverses, IRR and RATE are handed to
 * function objects from the func package through inverse or calcDoubleValue. Every method is
 * static and the only fields are constants and coefficient tables, so calls share no changing
 * state; means come from the inherited getAverage.
 */
package oracle.xdo.excel.calcmodel;

import oracle.xdo.excel.calcmodel.func.BetaDistFunc;
import oracle.xdo.excel.calcmodel.func.BiNomialDistFunc;
import oracle.xdo.excel.calcmodel.func.ChiDistFunc;
import oracle.xdo.excel.calcmodel.func.FDistFunc;
import oracle.xdo.excel.calcmodel.func.GammaDistFunc;
import oracle.xdo.excel.calcmodel.func.IRRFunc;
import oracle.xdo.excel.calcmodel.func.LogNormDistFunc;
import oracle.xdo.excel.calcmodel.func.NormDistFunc;
import oracle.xdo.excel.calcmodel.func.RateFunc;
import oracle.xdo.excel.calcmodel.func.TDistFunc;

public class MathUtil extends ValueUtil {

    public static final double V_SQRT2 = 1.41421356237309504880;

    public static final double V_TWO_PI = 6.28318530717958647688;

    public static final double V_SQRT2PI = 2.5066282746310007;

    public static final double V_LOG10 = 2.30258509299404568402;

    /**
     * Euler–Mascheroni constant; evalLngamma uses its negation as the linear coefficient of the
     * rational fit near 1.
     */
    public static final double V_GAMMA =  0.57721566490153286061;
    
    public static final double V_GOLDEN_RATIO = 1.618033988749895; 
    
  /**
   * Sample standard deviation with an n−1 divisor. For {2,4,6} the mean is 4, the squared
   * deviations sum to 8, 8/2 = 4 and the root is 2. A single element divides 0 by 0 and yields
   * NaN.
   */
  public static final double evalStdev( double[] data )
  {
    double    ret = 0.0;
    double    f_ave = getAverage( data );

    double    sig = 0.0;
     
    for(int i=0; i<data.length; i++) 
    {
        sig += (data[i] - f_ave) * (data[i] - f_ave);
    }
   
     sig = sig / (data.length - 1);

    ret = Math.sqrt( sig );
    return ret;
  }

  /**
   * Sample variance that computes its own mean; it equals the square of evalStdev, so {2,4,6}
   * gives 4.
   */
  public static final double evalVariance( double[] param )
  {
    double m = 0;
    double sig  = 0;
    int l = param.length;
    for(int i=0; i<l; i++){
        m += param[i];
    }
    m /= l;
    for(int i=0; i<l; i++) {
        sig += (param[i] - m) * (param[i] - m);
    }
    sig /= l - 1;
    return sig;
  }

/**
 * Cumulative lognormal: the standard normal CDF of (ln p0 − p1)/p2, written through erf. p0 must
 * be positive for the log to be finite.
 */
public static final double evalLogNormDist( double p0, double p1, double p2 )
{
    double d0 = 0.0;
    d0 = Math.log( p0 );
    d0 = (d0 - p1) / (p2 * Math.sqrt( 2.0 ));
    d0 = 0.5 * (1.0 + evalErf( d0 ));
    return d0;
}
	
	
public static final double evalBetaDist( double p0, double p1, double p2,double p3, double p4 )
{
    double d0 = 0.0;
    // Maps p0 from the interval [p3, p4] onto [0, 1]; p0 = 3 on [2, 6] becomes 0.25.
    d0 = (p0 - p3) / (p4 - p3);
    d0 = evalIncompleteBeta( d0, p1, p2 );
    return d0;
}	
	
/**
 * Fisher transform 0.5·ln((1+x)/(1−x)); 0.5 gives 0.5·ln 3 ≈ 0.5493. At |x| ≥ 1 the result is not
 * finite.
 */
public static final double evalFisher( double p0 )
{
    double d0 = 0.0;
    d0 = 0.5e0 * Math.log( (1.0e0 + p0) / (1.0e0 - p0) );
    return d0;
}	
	
	
/**
 * Hyperbolic tangent written as (e^{2y}−1)/(e^{2y}+1); y = 0.5493 gives e^{2y} ≈ 3 and (3−1)/(3+1)
 * = 0.5, which undoes evalFisher.
 */
public static final double evalFisherInverse( double p0 )
{
    double d0 = 0.0;
    d0 = Math.exp( 2.0e0 * p0 );
    d0 = (d0 - 1.0) / (d0 + 1.0);
    return d0;
}
	
public static final double evalIRR( double[] p0, double p1 )
{
    double d0 = 0.0;
    IRRFunc irr = new IRRFunc( p0, p1 );
    d0 = irr.calcDoubleValue();
    return d0;
}
	
public static final double evalRate( double p0, double p1,double p2,double p3,double p4,double p5 )
{
    double d0 = 0.0;
    RateFunc irr = new RateFunc( p0,  p1, p2, p3, p4, p5 );
    d0 = irr.calcDoubleValue();
    return d0;
}
	
/**
 * Ordinary least squares fit returning {intercept, slope}. y is read at every index of x. For
 * x={1,2,3}, y={2,4,6}: the cross sum is 4 and the x spread is 2, so the slope is 2 and the
 * intercept is 4 − 2·2 = 0. Equal x values make the spread 0.
 */
public static final double[] evalLine( double[] x, double[] y )
{
    double ave_x = getAverage( x );
    double ave_y = getAverage( y );
  double    aa     = 0.0;
  double    bb     = 0.0;

  double    bunshi = 0.0;
  double    bunboa = 0.0;

    for (int i = 0; i < x.length; i++)
    {
        bunshi += (x[i] - ave_x) * (y[i] - ave_y);
        bunboa += (x[i] - ave_x) * (x[i] - ave_x);
    }

        bb = bunshi / bunboa;
        aa = ave_y - bb * ave_x;

  double    result[] = new double[2];
  result[0] = aa;
  result[1] = bb;
  return result;
}

public static final double evalBinomDist(double r, long n, double p, boolean cumulative)
{
    // The cumulative case sums the point masses for i = 0 up to the integer part of r. For n=2,
    // p=0.5, r=1 that is 0.25 + 0.5 = 0.75.
    if (cumulative){
        double ret = 0;
        for(int i=0; i<=r; i++) ret += evalSingleBinomDist(i, n, p);
        return ret;
    }
    else{
        return evalSingleBinomDist(r, n, p);
    }
}


/**
 * C(n, r)·p^r·(1−p)^(n−r). r is truncated only for the coefficient; the powers use it as given.
 * For r=1, n=2, p=0.5: 2·0.5·0.5 = 0.5.
 */
protected static final double evalSingleBinomDist(double r, long n, double p){
    return evalCombine(n, (int) r) * Math.pow(p, r) * Math.pow(1-p, n-r);
}


/**
 * Probability of r failures before the n-th success: C(r+n−1, n−1)·p^n·(1−p)^r. For r=1, n=2,
 * p=0.5: 2·0.25·0.5 = 0.25.
 */
public static final double evalNegBinomDist(long r, long n, double p){
    return evalCombine(r+n-1, n-1) * Math.pow(p, n) * Math.pow(1-p, r);
}

public static final double evalHypGeomDist(long r, long n, long m, long N){
    // The two coefficients are multiplied in long arithmetic before conversion. For N=4, m=2, n=2,
    // r=1: 2·2/6 ≈ 0.667.
    return ((double)(evalCombine(m, r) * evalCombine(N-m, n-r))) / evalCombine(N, n);
}


public static final double evalFTest(double[] data1, double[] data2)
{
    double v1 = evalVariance(data1);
    double v2 = evalVariance(data2);
    double d1, d2;
    int n1, n2;
    // The larger variance goes in the numerator so the ratio is at least 1, and each
    // degree-of-freedom count follows its own array.
    if(v1 >= v2) {
        d1 = v1;
        n1 = data1.length;
        d2 = v2;
        n2 = data2.length;
    }
    else {
        d1 = v2;
        n1 = data2.length;
        d2 = v1;
        n2 = data1.length;
    }

    // The upper tail of that ratio is doubled to give a two-tailed probability.
    return evalFDist(d1 / d2, n1 - 1, n2 - 1) * 2;
}

public static final double evalTTest(double[] data1, double[] data2, int flags, int type)
{
  double    x = 0.0;
  double    v = 0.0;

  double    xa, xb, v1, v2;
  double[]  da, db;
  int       na, nb;

    double aveX1 = getAverage( data1 );
    double aveX2 = getAverage( data2 );
    // Orders the samples so xa ≥ xb, which keeps the statistic non-negative for the upper-tail
    // evalTDist.
    if (aveX1 >= aveX2)
    {
        xa = aveX1;
        xb = aveX2;
        da = data1;
        db = data2;
    }
    else
    {
        xa = aveX2;
        xb = aveX1;
        da = data2;
        db = data1;
    }

    na = da.length;
    nb = db.length;

    switch(type)
    {
        // Paired test: it works on the per-pair differences and reads db at each index of da, so
        // db must be at least as long. The statistic is the mean difference over sqrt(sum of
        // squared centred differences / (n(n−1))).
        case 1:
        double  sig  = 0.0;

        for(int i=0; i<na; i++)
        {
            double diff = da[i] - xa - (db[i] - xb);
            sig += diff * diff;
        }

        x = (xa - xb) * Math.sqrt(na * (na-1) / sig);
        v = na - 1;
        break;

        // Equal-variance test: the two sample variances are pooled by their n−1 weights, with
        // na+nb−2 degrees of freedom.
        case 2:
        v1  =  evalVariance(da);
        v2  =  evalVariance(db);

        double s2p = ((double)(na - 1) * v1 + (double)(nb - 1) * v2) / (double)(na + nb - 2);

        x = (xa - xb) / Math.sqrt(s2p/na + s2p/nb);
        v = na + nb - 2;
        break;

        // Unequal-variance test: each variance is scaled by its own size, and the degrees of
        // freedom come from the Welch–Satterthwaite formula, so they need not be whole.
        case 3:
        v1  =  evalVariance(da);
        v2  =  evalVariance(db);

        x = (xa - xb) / Math.sqrt(v1/na + v2/nb);

        v = (v1/na + v2/nb) * (v1/na + v2/nb) / (v1*v1/(na*na*(na-1)) + v2*v2/(nb*nb*(nb-1)));
        break;

        // Any other type returns 0 without computing a distribution.
        default:return 0;
    }

  return evalTDist(x, v, flags);
}

  public static final double evalZTest( double[] data, double u0, double sigma )
{
    // Upper-tail z-test of the sample mean against u0, using the known sigma and the standard
    // error sigma/√n. A mean equal to u0 gives 1 − 0.5 = 0.5.
    return 1.0 - evalNormsDist((getAverage( data  ) - u0) / (sigma / Math.sqrt(data.length)), true);
}


public static final double evalNormsDist( double z , boolean cumulative)
{
    return evalNormDist(z, 0, 1, cumulative);
}

public static final double evalNormDist( double x, double avg, double sig, boolean cumulative )
{
    // CDF 0.5·(1 + erf((x−avg)/(sig·√2))); x = avg gives 0.5. The density at x = avg with sig = 1
    // is 1/√(2π) ≈ 0.3989.
    if (cumulative) {
        return 0.5 * (evalErf((x - avg) / (sig * Math.sqrt(2.0))) + 1);
    }
    else {
        return Math.exp(-(x - avg)*(x - avg) / (2 * sig * sig)) / (sig * Math.sqrt(2 * Math.PI));
    }
}

/**
 * Upper chi-square tail 1 − P(n/2, a/2). For n=2, a=2 it is 1 − (1 − e^{-1}) ≈ 0.3679.
 */
public static final double evalChiDist( double a , long n)
{
    double f = n * 0.5;

    return 1.0 - evalIncompleteGamma( f, a / 2 );
}

/**
 * Rate l. For x=1, l=1 the CDF is 1 − e^{-1} ≈ 0.632 and the density is e^{-1}.
 */
public static final double evalExponDist( double x, double l, boolean cumulative ){
    if(cumulative) return 1.0 - Math.exp(-l * x);
    else return l * Math.exp(-l * x);
}

public static final double evalPoisson(long data, double param, boolean cumulative)
{
    // Builds each term param^i/i! from the previous power and factorial; sum starts at 1 for the
    // i=0 term. For data=1, param=1 it is 2·e^{-1} ≈ 0.7358.
    if (cumulative){
        double power = 1;
        double factorial = 1;
        double sum = 1;

        for (int i = 1; i <= data; ++i)
        {
            factorial *= i;
            power *= param;
            sum += power / factorial;
        }
        return sum * Math.exp(-param);
    }
    else{
        double factorial = 1;
        for (int i = 1; i <= data; ++i) factorial *= i;
        return Math.exp(-param) * Math.pow(param, data) / factorial;
    }
}


public static final double evalChiTest( double[] data1, double[] data2, long freedom  )
{

    double x = 0;

    // Pearson statistic over the length of data2, which holds the expected counts. data1 must be
    // at least as long, and a zero expectation makes that term infinite.
    for(int i=0; i<data2.length; i++)
    {
        x += (data1[i] - data2[i]) * (data1[i] - data2[i]) / data2[i];
    }

    return evalChiDist(x, freedom);
}

public static final double evalConfidence(double a, double sigma, long count)
{
    // Halves the significance level so the quantile is taken at a/2. The result is negated and
    // scaled by the standard error sigma/√count.
    a *= 0.5;
    return -evalNormInverse(a, 0.0, 1.0) * sigma / Math.sqrt(count);
}

public static final double evalTDist(double x, double df, long flags)
{
    // I_{df/(df+x²)}(df/2, 1/2) is the two-tailed tail area. Halving it gives one tail and flags
    // multiplies it back, so flags=2 returns both tails. At x=0 the beta term is 1 and the result
    // is flags·0.5.
    return flags * 0.5 * evalIncompleteBeta(df / (df + x*x), 0.5 * df, 0.5);
}

public static final double evalFDist(double f, double m, double n)
{
    // Upper F tail via the beta CDF at m·f/(m·f+n) with shapes m/2 and n/2.
    return 1.0 - evalBetaDist((m * f) / (m * f + n),  m / 2, n / 2, 0, 1);
}

/**
 * Shape k, scale t; the CDF is P(k, x/t). For k=1, t=1, x=1 the density is e^{-1}.
 */
public static final double evalGammaDist(double x, double k, double t, boolean cumulative)
{
    if (cumulative){
        return evalIncompleteGamma(k, x / t);
    }
    else{
        return Math.pow(x, k-1) * Math.exp(-x / t) / (Math.pow(t, k) * evalGamma(k));
    }
}

/**
 * Computes n choose r as n*(n-1)*...*(n-r+1) / r!, e.g. (5,2) gives 20/2 = 10. Each factor is
 * multiplied in and divided out in turn, so every partial value stays an exact coefficient; r = 0 yields 1.
 */
public static final long evalCombine(long n , long r)
{
    long docking = 1;
    long wjoin = 1;

    // Each product is formed before its division, so it must fit in a long even when the final
    // coefficient would. r > n meets a zero factor and returns 0.
    for(long i=1; i<=r; i++) wjoin = wjoin * (n - r + i) / i;

    return wjoin / docking;
}

/**
 * Closed-form least squares with M as the y values, returning cells {intercept, slope}. For
 * x={1,2,3}, M={2,4,6}: sums 6, 12, 14 and 28 give b = (84−72)/(42−36) = 2 and a = (12−12)/3 = 0.
 */
public static final FormulaCell[] evalLeastSquaresLine(double[] M, double[] x)
{
    int l = x.length;

    double sumx = 0, sumy = 0, sumxy = 0, sumx2 = 0;
    for(int i=0; i<l; i++){
        sumx += x[i];
        sumy += M[i];
        sumx2 += x[i] * x[i];
        sumxy += x[i] * M[i];
    }

    double b = (l * sumxy - sumx * sumy) / (l * sumx2 - sumx * sumx);
    double a = (sumy - sumx * b) / l;

    FormulaCell[] ret = { new FormulaCell(a), new FormulaCell(b) };

    return ret;
}

/**
 * Fits ln y linearly in x and exponentiates both coefficients, so y ≈ a·b^x. Every y must be
 * positive.
 */
public static final FormulaCell[] evalExpLeastSquaresLine(double[] y, double[] x)
{
    int l = x.length;

    double sumly = 0, sumx = 0, sumxly = 0, sumx2 = 0;
    double loge = Math.log(Math.E);
    for(int i=0; i<l; i++){
        double ly = Math.log(y[i]) / loge;
        sumly += ly;
        sumx2 += x[i] * x[i];
        sumx += x[i];
        sumxly += x[i] * ly;
    }

    double a = Math.exp((sumly * sumx2 - sumx * sumxly) / (l * sumx2 - sumx * sumx));
    double b = Math.exp((l * sumxly - sumx * sumly) / (l * sumx2 - sumx * sumx));

    FormulaCell[] ret = { new FormulaCell(a), new FormulaCell(b) };

    return ret;
}

public static final double evalBetaInverse(double x, double p, double q, double a, double b)
{
    x = new BetaDistFunc(p, q, a, b).inverse(x);
    // Rescales the inverse's value by (b−a) and shifts it by a; 0.25 with a=2, b=6 gives 3.
    x = x * (b - a) + a;
    return x;
}

public static final double evalGammaInverse(double x, double a, double b)
{
    return new GammaDistFunc(a, b).inverse(x);
}


public static final double evalNormInverse(double x, double a, double b)
{
    return new NormDistFunc( a, b).inverse(x);
}

public static final double evalChiInverse(double x, long a)
{
    return new ChiDistFunc(a).inverse(x);
}

public static final double evalTInverse(double x, long a)
{
    return new TDistFunc(a).inverse(x);
}

public static final double evalFInverse(double x, long a, long b)
{
    // The probability is complemented before inversion, so x = 0.05 asks FDistFunc for 0.95.
    return new FDistFunc(a, b).inverse(1.0 - x);
}

public static final double evalLogInverse(double x, double a, double b)
{
    return new LogNormDistFunc(a, b).inverse(x);
}

// Approximates x as a fraction by continued fraction expansion; returns { numerator, denominator }.
public static final long[] decimalToFraction( double x )
{
    // Stops after 15 terms, or once the remaining fraction is below EPS or the current convergent
    // is within K of x.
    double  EPS = 1.0e-06;
    double  K   = 1.0e-08;
    double  a   = x;
    long    maxiter = 15;
    long    h1  = 1;
    long    k1  = 0;
    long    h2  = 0;
    long    k2  = 1;
    long    h   = 0;
    long    k   = 0;

    for( long n =0; n < maxiter; n++)
    {
        // Takes the next partial quotient and updates the convergent h/k with h = i·h1 + h2, k =
        // i·k1 + k2. For 0.75 the quotients are 0, 1, 3, giving 0/1, then 1/1, then 3/4.
        long i  = (long)a;
        a  -= (double)i;
        h   = h1 * i + h2;
        k   = k1 * i + k2;
        h2  = h1;
        k2  = k1;
        h1  = h;
        k1  = k;
        if(a < EPS || Math.abs(x - ((double)h/k)) < K) break;
        a   = 1.0 / a;
    }

    long[] result = { h, k };

    return result;
}

public static final long evalCritBiNom(long count, double param, double a)
{
    // The inverse's value is truncated toward zero to a whole count.
    return (long) new BiNomialDistFunc(count, param).inverse(a);
}



private static final double[] CO1 = { 0.12837916709551256, -0.3250421072470015,
                                      -0.02848174957559851, -0.005770270296489442,
                                      -2.3763016656650163e-05 };

private static final double[] CO2 = { 0.39791722395915535, 0.0650222499887673,
                                      0.005081306281875766, 0.00013249473800432164,
                                     -3.960228278775368e-06 };

private static final double[] CO3 = { -0.0023621185607526594, 0.41485611868374833, -0.3722078760357013, 0.31834661990116175, -0.11089469428239668, 0.035478304325618236, -0.002166375594868791 };
private static final double[] CO4 = { 0.10642088040084423, 0.540397917702171, 0.07182865441419627, 0.12617121980876164, 0.01363708391202905, 0.011984499846799107 };

private static final double e_efx = 0.1283791670955126;
private static final double e_erx = 0.8450629115104675;

// Rational approximations of erf over the intervals [0, 0.84375), [0.84375, 1.25) and beyond via erfc.
public static final double evalErf( double x )
{
  double    sign = 1.0;
  // erf is odd, so only |x| is evaluated and the sign is restored on return.
  if( x < 0.0 ) { sign = -1.0; x = -x; }
  double    fx = 0.0;

  // A single-pass loop used as a block that each branch leaves with break.
  do
  {
    if( x < 0.84375e0 )
    {
      // For very small x the rational term is replaced by its linear part.
      if( x < 3.7252902984619141E-09 ) { fx = x + e_efx * x;      break; }
      else
      {
       double    z = x * x;
       double    r = CO1[0] + z * (CO1[1] + z * (CO1[2] + z * (CO1[3] + z * CO1[4])));
       double    s = 1.0e0  + z * (CO2[0] + z * (CO2[1] + z * (CO2[2] + z * (CO2[3] + z * CO2[4]))));
       double    y = r / s;
       fx  = x + x * y;
       break;
      }
    }

    if( x < 1.25e0 )
    {

      double s  = x - 1.0e0;
      double p  = CO3[0] + s * (CO3[1] + s * (CO3[2] + s * (CO3[3] + s * (CO3[4] + s * (CO3[5] + s * CO3[6])))));
      double q  = 1.0e0  + s * (CO4[0] + s * (CO4[1] + s * (CO4[2] + s * (CO4[3] + s * (CO4[4] + s * CO4[5])))));
      fx  = e_erx  + p / q;
      break;
    }
    else
    {
      // From 6 upward the result is taken as exactly 1.
      if( x >= 6.0e0 ) fx = 1.0e0;
      else
      {
        // evalErfc calls back into evalErf only below 1.25, so this branch cannot recurse back
        // here.
        fx = 1.0e0 - evalErfc( x );
      }
    }
  } while( false );
  return sign > 0.0 ? fx : -fx;
}



public static final double MACHINE_EPS = 2.22e-16;

/**
 * Floor that continued-fraction denominators are clamped to, so a near-zero value never causes a
 * division by zero; also the smallest argument evalGamma accepts.
 */
public static final double MINIMUM_X = +2.23E-308;




/**
 * Relative convergence tolerance for the series and continued fractions, and the small-argument
 * cutoff in evalLngamma and evalGamma.
 */
public static final double PRECISION = 2.22e-16;




/**
 * Iteration cap for every series and continued-fraction loop.
 */
public static final double MAX_ITERATE = 1000;


private static final double[] CO5 = { -0.009864944034847148, -0.6938585727071818,
                                      -10.558626225323291,
                                      -62.375332450326006, -162.39666946257347,
                                      -184.60509290671104, -81.2874355063066,
                                      -9.814329344169145 };

private static final double[] CO6 = { 19.651271667439257,
                                      137.65775414351904,
                                      434.56587747522923,
                                      645.3872717332679,
                                      429.00814002756783,
                                      108.63500554177944,
                                      6.570249770319282,
                                     -0.0604244152148581 };

private static final double[] CO7 = { -0.0098649429247001, -0.799283237680523, -17.757954917754752, -160.63638485582192, -637.5664433683896, -1025.0951316110772, -483.5191916086514 };

private static final double[] CO8 = { 30.33806074348246, 325.7925129965739, 1536.729586084437, 3199.8582195085955, 2553.0504064331644, 474.52854120695537, -22.44095244658582 };


  public static  double evalErfc( double x )
{
  double    sign   = 1.0;

  // Negative x uses erfc(−x) = 2 − erfc(x), applied on return.
  if( x < 0.0e+0 ) { sign = -1.0e0; x = -x; }
  double    fx = 0.0;

  do
  {
    if( x < 1.25e+0 )
    {
      // Below 1.25 the complement of erf is used directly.
      fx = 1.0e0 - evalErf( x ); break;
    }

    // Beyond 28 the result is taken as 0.
    if( x > 28.0  ) {  fx = 0.0e0; break; }

    // The tail fits are rational functions of 1/x², with one table pair below 2.8571428 and
    // another above.
    double s = 1.0e0 / (x * x);

    double r;
    double t;
    if( x < 2.8571428 )
    {
      r = CO5[0] + s * (CO5[1] + s * (CO5[2] + s * (CO5[3] + s * (CO5[4] + s * (CO5[5] + s * (CO5[6] + s * CO5[7]))))));
      t = 1.0e0  + s * (CO6[0] + s * (CO6[1] + s * (CO6[2] + s * (CO6[3] + s * (CO6[4] + s * (CO6[5] + s * (CO6[6] + s * CO6[7])))))));
    }
    else
    {
      r = CO7[0] + s * (CO7[1] + s * (CO7[2] + s * (CO7[3] + s * (CO7[4] + s * (CO7[5] + s * CO7[6])))));
      t = 1.0e0  + s * (CO8[0] + s * (CO8[1] + s * (CO8[2] + s * (CO8[3] + s * (CO8[4] + s * (CO8[5] + s * CO8[6]))))));
    }

    double    y = -x * x - 225.0e0/400.0e0 + r / t;
    fx  = Math.exp( y ) / x;
  } while( false );
  return sign > 0.0 ? fx : 2.0E+0 - fx;
}

/**
 * Regularized lower incomplete gamma P(a, x). Non-positive or out-of-range input gives 0. Below
 * a+1 the series is used; otherwise 1 minus the continued fraction.
 */
public static double evalIncompleteGamma( double a, double x )
{
  if( x <= 0.0e+0 || a <= 0.0e+0 || a > LNGAMMA_MAX ) return 0.0e+0;

  double fx;
  if( x < a + 1.0e0 )
      fx = gammaImpl1(a, x );
  else
      fx = 1.0e0 - gammaImpl2( a , x );

  return fx;
}

// Series expansion of the regularized lower incomplete gamma function.
private static double gammaImpl1( double a, double x )
{
  double ap = a;
  double del = 1.0e0 / a;
  double sum = del;

  for(int n = 1; n < MAX_ITERATE; n++)
  {
    ap += 1.0;
    double    rn  = x / ap;
    del *= rn;

    sum += del;
    if (del < sum * PRECISION)
    {
      return sum * Math.exp ( -x + a * Math.log(x) - evalLngamma(a));
    }
  }
  return sum * Math.exp ( -x + a * Math.log(x) - evalLngamma(a));
}


// Continued fraction of the regularized upper incomplete gamma function.
private static double gammaImpl2( double a, double x )
{
  double b = x + 1.0e0 - a;
  double c = 4.4843049327354256E307;
  double d = 1.0e0 / b;
  double h = d;

  double del = 0.0;

  for (int i = 1; i < MAX_ITERATE && Math.abs(del - 1.0) > PRECISION; i++)
  {
      double an = -i * (i - a);
      b += 2.0;
      d = an * d + b;
      c = b + an / c;

      // Clamping keeps the reciprocals finite when a partial denominator vanishes.
      if (Math.abs(c) < MINIMUM_X) c = MINIMUM_X;
      if (Math.abs(d) < MINIMUM_X) d = MINIMUM_X;

      d = 1.0e0 / d;
      del = d * c;
      h *= del;
   }


   // Same log-space prefactor as the series, applied to the fraction.
   return Math.exp( -x + a * Math.log(x) - evalLngamma(a)) * h;
}







/**
 * ln √(2π), the constant term of Stirling's series in both evalLngamma and evalGamma.
 */
private static final double LOGSQRT2PI = Math.log(V_SQRT2PI);

private static final double LG_D1 = -V_GAMMA;

private static final double LG_D2 = 0.42278433509846713;

private static final double LG_D4 = 1.791759469228055;

/**
 * Largest argument evalLngamma accepts; evalIncompleteGamma and evalIncompleteBeta check it before
 * calling.
 */
public static final double LNGAMMA_MAX = 2.55E305;

private static final double[] LG_P1 = { 4.945235359296727,
									    201.8112620856775,
                                        2290.8383738313464,
										11319.672059033808,
                                        28557.246356716354,
										38484.962284437934,
                                        26377.487876241954,
										7225.813979700288 };

private static final double[] LG_Q1 = { 67.48212550303778,
										1113.3323938571993,
										7738.757056935398,
										27639.870744033407,
										54993.102062261576,
										61611.22180066002,
										36351.2759150194,
										8785.536302431014 };

private static final double[] LG_P2 = { 4.974607845568932,
										542.4138599891071,
										15506.93864978365,
										184793.29044456323,
										1.0882047694688288E06,
										3.33815296798703E06,
										5.106661678927353E06,
										3.0741090548505397E06 };

private static final double[] LG_Q2 = { 183.03283993705926,
										7765.049321445006,
										133190.38279660742,
										1.1367058213219696E06,
										5.267964117437947E06,
										1.3467014543111017E07,
										1.7827365303532742E07,
										9.533095591844354E06 };

private static final double[] LG_P4 = { 14745.0216605994,
										2.4268133694867045E06,
										1.2147555740450932E08,
										2.663432449630977E09,
										2.940378956634554E10,
										1.702665737765399E11,
										4.926125793377431E11,
										5.606251856223951E11 };

private static final double[] LG_Q4 = { 2690.5301758708993,
										639388.5654300093,
										4.135599930241388E07,
										1.120872109616148E09,
										1.4886137286788137E10,
										1.0168035862724382E11,
										3.4174763455073773E11,
										4.463158187419713E11 };

private static final double[] LG_C = {-0.001910444077728,
										0.00084171387781295,
                                      -0.0005952379913043012,
										0.0007936507935003503,
                                      -0.0027777777777776816,
										0.08333333333333333,
                                        0.0057083835261 };

/**
 * Above this size the Stirling correction series is dropped and res stays 0.
 */
private static final double LG_FRTBIG = 2.25E+76;

private static final double PNT = 0.6796875e0;

/**
 * ln Γ(x), split by range: tiny x, up to 1.5, up to 4, up to 12 and Stirling beyond. Any x outside
 * (0, LNGAMMA_MAX] returns Double.MAX_VALUE. At x=1 and x=2 the shifted argument is 0, so the
 * result is 0.
 */
public static double evalLngamma(double x)
{
  if (!(x > 0.0E+0 && x <= LNGAMMA_MAX)) return Double.MAX_VALUE;

  double    res;
  if (x <= PRECISION) res = -Math.log(x);
  else if (x <= 1.5E+0)
  {
    double    xm1, corr;

    // Below PNT it uses ln Γ(x) = ln Γ(x+1) − ln x, keeping −ln x in corr and fitting around 1
    // with xm1 = x.
    if( x < PNT )
    {
      corr = -Math.log(x);
      xm1 = x;
    }
    else
    {
      corr = 0.0e0;
      xm1 = x - 1.0E+0;
    }

    if (x <= 0.5e0 || x >= PNT )
    {
      double    xnum = 0.0e0;
      double    xden = 1.0e0;

      for (int i = 0; i < 8; i++)
      {
          xnum = xnum * xm1 + LG_P1[i];
          xden = xden * xm1 + LG_Q1[i];

      }
      res = corr + (xm1 * (LG_D1 + xm1 * (xnum / xden)));
    }
    else
    {
      // For x between 0.5 and PNT the fit around 2 is used on x−1, still offset by corr.
      x = x - 1.0e0;
      double    xnum = 0.0e0;
      double    xden = 1.0e0;
      for (int i = 0; i < 8; i++)
      {
        xnum = xnum * x + LG_P2[i];
        xden = xden * x + LG_Q2[i];
      }
      res = corr + x * (LG_D2 + x * (xnum / xden));
    }
  }
  else if (x <= 4.0e0)
  {
    x = x - 2.0E+0;

    double xnum = 0.0e0;
    double xden = 1.0e0;
    for (int i = 0; i < 8; i++)
    {
      xnum = xnum * x + LG_P2[i];
      xden = xden * x + LG_Q2[i];
    }
    res = x * (LG_D2 + x * (xnum / xden));
  }
  else if (x <= 12.0e+0)
  {
    x = x - 4.0e0;
    double xnum = 0.0e0;
    double xden = -1.0e0;
    for (int i = 0; i < 8; i++)
    {
      xnum = xnum * x + LG_P4[i];
      xden = xden * x + LG_Q4[i];
    }
    res = LG_D4 + x * (xnum / xden);
  }
  else
  {
    res = 0.0e+0;

    if (x <= LG_FRTBIG)
    {
      // The Stirling correction series in 1/x² is evaluated from its highest term down.
      res = LG_C[6];
      double ysq = x * x;
      for (int i = 0; i < 6; i++)
        res = res / ysq + LG_C[i];
    }

    res /= x;
    double corr = Math.log(x);
    // Assembles (x−0.5)·ln x − x + ln√(2π) + series/x.
    res = res + LOGSQRT2PI - 0.5e0 * corr;
    res += x * (corr - 1.0e0);
  }
  return res;

}


private static final double[] G_P = { -1.716185138865495,
                                        24.76565080557592,
                                     -379.80425647094563,
                                      629.3311553128184,
                                      866.9662027904133,
                                     -31451.272968848367,
                                     -36144.413418691176,
                                        66456.14382024054 };

private static final double[] G_Q = { -30.840230011973897,
                                        315.35062697960416,
                                     -1015.1563674902192,
                                     -3107.771671572311,
                                    22538.11842098015,
                                      4755.846277527881,
                                 -134659.9598649693,
                                 -115132.25967555349 };

private static final double[] G_C = { -0.001910444077728,
										0.00084171387781295,
                                    -0.0005952379913043012,
										0.0007936507935003503,
                                    -0.0027777777777776816,
										0.08333333333333333,
                                        0.0057083835261 };

/**
 * Above this argument Γ exceeds the double range, and evalGamma returns Double.MAX_VALUE.
 */
public static final double GAMMA_X_MAX = 171.624;



public static final double evalGamma( double x )
{
  double    fact = 1.0;
  boolean   parity = false;
  int       n = 0;

  double    y = x;
  if( y <= 0.0e+0 )
  {
    // Negative arguments use the reflection formula.
    y = -x;
    // y1 is the integer part and res the fraction. A zero fraction is a pole, including x = 0.
    double y1 = (int)y;
    double res = y - y1;
    if( res == 0.0e+0 ) return Double.MAX_VALUE;

    // An odd integer part flips the sign, because sin(π·x) carries the factor (−1)^{y1}.
    if( y1 != (int)(y1 * 0.5) * 2.0e+0 ) parity = true;

    // Reflection Γ(x)·Γ(1−x) = π/sin(πx), with 1−x = y+1. For x=−0.5, fact = −π and Γ(1.5) ≈
    // 0.8862, so the result is ≈ −3.5449.
    fact = - Math.PI / Math.sin( Math.PI * res );
    y = y + 1.0e+0;
  }

  double    res;
  if( y < PRECISION )
  {
    if( y >= MINIMUM_X ) res = 1.0e+0 / y;
    else return Double.MAX_VALUE;
  }
  else if( y < 12.0e+0 )
  {
    double    y1 = y;
    double    z;
    // Below 1 the fit gives Γ(y+1), which is divided by y1 afterwards.
    if( y < 1.0e+0 ) { z = y; y = y + 1.0e+0; }
    else
    {
      // Otherwise y is shifted into [1, 2) and the result multiplied back up n times. For 3.5:
      // Γ(1.5) ≈ 0.8862, then ×1.5 ×2.5 ≈ 3.3234.
      n = (int)y - 1;
      y -= (double)n;
      z = y - 1.0e+0;
    }

    double    xnum = 0.0e+0;
    double    xden = 1.0e+0;
    for( int i = 0; i < 8; i++ )
    {
      xnum = (xnum + G_P[i]) * z;
      xden = xden * z + G_Q[i];
    }
    res  = xnum / xden + 1.0e+0;


    if( y1 < y ) res /= y1;
    else if( y1 > y )
    {
      for( int i = 0; i < n; i++ )
      {
        res *= y;
        y += 1.0e+0;
      }
    }
  }
  else
  {
    // Stirling's series, exponentiated, for 12 ≤ y ≤ GAMMA_X_MAX.
    if( y <= GAMMA_X_MAX )
    {
      double    ysq = y * y;
      double    sum = G_C[6];
      for( int i = 0; i < 6; i++ )
      {
        sum = sum / ysq + G_C[i];
      }
      sum = sum / y - y + LOGSQRT2PI;
      sum += (y - 0.5e+0 ) * Math.log( y );
      res = Math.exp( sum );
    }
    else return Double.MAX_VALUE;
  }

  if( parity ) res = -res;
  if( fact != 1.0e+0 ) res = fact / res;

  return res;
}

/**
 * Regularized incomplete beta I_x(a, b). x is clamped to 0 or 1 at the ends, and invalid shapes
 * give 0.
 */
public static double evalIncompleteBeta( double x, double a, double b )
{
  if( x <= 0.0e+0 ) return 0.0e+0;
  else if( x >= 1.0e+0 ) return 1.0e+0;

  if( a <=0.0e+0 || b <=0.0e+0 || a + b > LNGAMMA_MAX ) return 0.0e+0;


  // x^a·(1−x)^b/B(a, b) is formed in logs to avoid overflow. For a=b=1, x=0.3 it is 0.21.
  double beta_gam = Math.exp( -evalLogBeta(a, b) + a * Math.log(x) + b * Math.log( 1.0e+0 - x ) );

  double retval;
  // Below (a+1)/(a+b+2) the fraction converges directly; above it the symmetry I_x(a,b) = 1 −
  // I_{1−x}(b,a) is used.
  if( x < (a + 1.0e+0) / (a + b + 2.0e+0 ) )
  {
    retval = beta_gam * betaFraction(x, a, b) / a;
  }
  else
  {
    retval = 1.0e+0 - beta_gam * betaFraction( 1.0e+0 - x, b, a) / b;
  }

  return retval;
}


// Continued fraction used by the incomplete beta function.
private static double betaFraction( double x, double a, double b )
{
  double    sum_pq = a + b;
  double    p_plus = a + 1.0e+0;
  double    p_minus = a - 1.0e+0;
  double    c  = 1.0e+0;
  double    h  = 1.0e+0 - sum_pq * x / p_plus;

  if( Math.abs(h) < MINIMUM_X ) h = MINIMUM_X;

  h = 1.0e+0 / h;


  double    frac = h;
  double    delta = 0.0;
  for (int m = 1; m <= MAX_ITERATE && Math.abs(delta - 1.0) > PRECISION; m++)
  {
      int m2 = 2 * m;
      double    d = m * (b - m) * x / ((p_minus + m2) * (a + m2));

      h = 1.0e+0 + d * h;

      if( Math.abs(h) < MINIMUM_X) h = MINIMUM_X;

      h = 1.0e+0 / h;
      c = 1.0e+0 + d / c;

      if( Math.abs(c) < MINIMUM_X) c = MINIMUM_X;

      frac *= h * c;
      d = -(a + m) * (sum_pq + m) * x / ((a + m2) * (p_plus + m2));
      h = 1.0e+0 + d * h;

      if( Math.abs(h) < MINIMUM_X ) h = MINIMUM_X;

      h = 1.0e+0 / h;
      c = 1.0e+0 + d / c;

      if( Math.abs(c) < MINIMUM_X ) c = MINIMUM_X;

      delta = h * c;
      frac *= delta;
  }

  return frac;
}


/**
 * ln B(a, b) from three log-gamma values, avoiding overflow of gamma products; a=b=1 gives 0.
 */
public static double evalLogBeta( double a, double b )
{
  return evalLngamma(a) + evalLngamma(b) - evalLngamma(a + b);
}




}
