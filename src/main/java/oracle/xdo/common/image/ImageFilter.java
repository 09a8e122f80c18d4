package oracle.xdo.common.image;

import java.util.HashMap;

/**
 * Base of the pixel filters: prepare() reads the parameters, apply() changes one pixel given
 * as {r, g, b}.
 */
public abstract class ImageFilter
{
  private HashMap mParams = new HashMap();

  public abstract void prepare();

  public abstract void apply(int[] rgb);

  public void setFilterParameter(int key, double value)
  {
    // A float parameter is stored as a double, so both setters fill the same entry.
    mParams.put(new Integer(key), new Double(value));
  }

  public void setFilterParameter(int key, float value)
  {
    setFilterParameter(key, (double)value);
  }

  public double getFilterParameter(int key, double defaultValue)
  {
    Double v = (Double)mParams.get(new Integer(key));
    return v == null ? defaultValue : v.doubleValue();
  }

  /**
   * Filters pixels 0x00RRGGBB from src into dest (they may be the same array).
   */
  public void applyFilter(int[] src, int[] dest)
  {
    // prepare() runs once per call, before any pixel, so subclasses read their parameters there.
    prepare();
    int[] rgb = new int[3];
    // Each pixel is read before it is written, so src and dest may be the same array.
    for (int i = 0; i < src.length; i++)
    {
      int c = src[i];
      rgb[0] = (c >> 16) & 0xff;
      rgb[1] = (c >> 8) & 0xff;
      rgb[2] = c & 0xff;
      apply(rgb);
      // apply() may push channels out of range, so each is clamped to 0..255. The result never has
      // alpha.
      dest[i] = (clip(rgb[0]) << 16) | (clip(rgb[1]) << 8) | clip(rgb[2]);
    }
  }

  private static int clip(int v) { return v < 0 ? 0 : (v > 255 ? 255 : v); }

  protected static double validate(double v, double min, double max)
  {
    return v < min ? min : (v > max ? max : v);
  }

  /** Shifts a channel value by (rate - base) of the full range: rate 0 darkens to black, 2 to white. */
  protected static double applyRateOffset(double rate, double base, double value)
  {
    return value + (rate - base) * 255d;
  }

  /** Scales the distance of a channel value from the pivot by rate / base. */
  protected static double applyRateMultiply(double rate, double base, double value, double pivot)
  {
    // With pivot 128, rate 2 and base 1, a value of 200 gives 272, which is clamped to 255.
    return pivot + (value - pivot) * rate / base;
  }
}
