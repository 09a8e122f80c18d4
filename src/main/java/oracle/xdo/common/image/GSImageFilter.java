package oracle.xdo.common.image;

public class GSImageFilter extends ImageFilter
{
public static final int PARAM_BRIGHTNESS = 1;
public static final int PARAM_CONTRAST   = 2;

protected double mBrightness = 1.0;
protected double mSharpness = 1.0;

public GSImageFilter()
{
}

public void prepare()
{
}

public void apply(int[] rgb)
{
  // gray level is the average of the three components
  float  f = (rgb[0]+rgb[1]+rgb[2])/3.0f;
  int    i = (int) (f+.5);
  
  rgb[0] = i;
  rgb[1] = i;
  rgb[2] = i;
}

} // GSImageFilter
