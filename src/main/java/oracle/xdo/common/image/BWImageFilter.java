/*
 * Sets one RGB pixel to black or white in place, by comparing its channel average with 127.5.
 */
package oracle.xdo.common.image;

public class BWImageFilter
  extends ImageFilter
{
  public static final int PARAM_BRIGHTNESS = 1;
  public static final int PARAM_CONTRAST = 2;

  protected double mBrightness = 1.0d;
  protected double mSharpness = 1.0d;

  public void prepare()
  {
  }

  public void apply(int[] rgb)
  {
    float b = (float)(rgb[0]+rgb[1]+rgb[2])/3f;

    // For example, (128,128,127) averages 127.67, so the pixel becomes white.
    int i = (b > 127.5f)? 255: 0; 

    rgb[0] = rgb[1] = rgb[2] = i;
  }
}
