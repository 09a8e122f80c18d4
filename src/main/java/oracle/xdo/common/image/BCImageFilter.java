/*
 * Adjusts the brightness and then the contrast of one RGB pixel in place. prepare reads and clamps
 * the two filter parameters and derives the contrast pivot, so it must run before apply.
 */
package oracle.xdo.common.image;

public class BCImageFilter
  extends ImageFilter
{
  public static final int PARAM_BRIGHTNESS = 1;
  public static final int PARAM_CONTRAST = 2;

  protected double mBrightness = 1.0d;
  protected double mContrast   = 1.0d;
  protected double mContrastAt = 127.5d;

  public void prepare()
  {
    mBrightness = validate(getFilterParameter(PARAM_BRIGHTNESS, 1d), 0d, 2d);
    mContrast   = validate(getFilterParameter(PARAM_CONTRAST, 1d), 0d, 100d);

    // The contrast pivot follows brightness, for example 1.2 gives 153.0, so contrast spreads
    // values around the brightened midpoint.
    mContrastAt = mBrightness * 127.5d;
  }

  public void apply(int[] rgb)
  {
    double[] result = new double[3];

    result[0] = applyRateOffset(mBrightness, 1d, rgb[0]);
    result[1] = applyRateOffset(mBrightness, 1d, rgb[1]);
    result[2] = applyRateOffset(mBrightness, 1d, rgb[2]);

    result[0] = applyRateMultiply(mContrast, 1d, result[0], mContrastAt);
    result[1] = applyRateMultiply(mContrast, 1d, result[1], mContrastAt);
    result[2] = applyRateMultiply(mContrast, 1d, result[2], mContrastAt);

    // Adding 0.5 before the cast rounds non-negative results to the nearest integer, for example
    // 153.6 becomes 154.
    rgb[0] = (int)(result[0] + 0.5d);
    rgb[1] = (int)(result[1] + 0.5d);
    rgb[2] = (int)(result[2] + 0.5d);
  }
}
