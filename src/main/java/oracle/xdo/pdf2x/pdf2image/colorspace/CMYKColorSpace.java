package oracle.xdo.pdf2x.pdf2image.colorspace;

import java.awt.color.ColorSpace;

/**
 * This class provides the conversion between a CMYK color and 
 * its RGB value.<br />
 * Conversions from and to CIEXYZ go through the sRGB color space.
 * 
 */
public class CMYKColorSpace extends ColorSpace
{ 
  /**
   * The constructor of this class.
   */
  public CMYKColorSpace() 
  {
    super(TYPE_CMYK, 4); 
  }
  
  /* (non-Javadoc)
   * @see java.awt.color.ColorSpace#fromCIEXYZ(float[])
   */
  public float[] fromCIEXYZ(float[] p_colorvalue) 
  {
    ColorSpace l_cs = ColorSpace.getInstance(CS_sRGB );
    float[] l_rgb = l_cs.fromCIEXYZ(p_colorvalue);
    return fromRGB(l_rgb);
  }

  /* (non-Javadoc)
   * @see java.awt.color.ColorSpace#fromRGB(float[])
   */
  public float[] fromRGB(float[] p_rgbvalue) 
  {
    float[] l_res = new float[] { 0.0f, 0.0f, 0.0f, 0.0f };
    // Inputs shorter than three components yield all-zero CMYK, which is white.
    if (p_rgbvalue.length >= 3)
    {    
      l_res[0] = 1.0f - p_rgbvalue[0];
      l_res[1] = 1.0f - p_rgbvalue[1];
      l_res[2] = 1.0f - p_rgbvalue[2];
    }
    return normalize(l_res);
  }

  /* (non-Javadoc)
   * @see java.awt.color.ColorSpace#toCIEXYZ(float[])
   */
  public float[] toCIEXYZ(float[] p_colorvalue) 
  {
    float[] l_rgb = toRGB(p_colorvalue);
    ColorSpace l_cs = ColorSpace.getInstance(CS_sRGB );
    return l_cs.toCIEXYZ(l_rgb);
  }

  /* (non-Javadoc)
   * @see java.awt.color.ColorSpace#toRGB(float[])
   */
  public float[] toRGB(float[] p_colorvalue) 
  {
    float[] l_res = new float[] { 0.0f, 0.0f, 0.0f };
    // Inputs shorter than four components yield black RGB (0, 0, 0).
    if (p_colorvalue.length >= 4)
    {
      // K multiplies the other channels, so K=1 always gives black whatever C, M and Y are.
      float l_black = 1.0f - p_colorvalue[3];
      l_res[0] = l_black * (1.0f - p_colorvalue[0]);
      l_res[1] = l_black * (1.0f - p_colorvalue[1]);
      l_res[2] = l_black * (1.0f - p_colorvalue[2]);
    }
    return normalize(l_res);
  }
  
  /**
   * Clamps in place to the range ColorSpace expects; out-of-range input such as C=1.5 would
   * otherwise give negative RGB.
   */
  private float[] normalize(float[] p_colors)
  {
    for(int l_i=0; l_i<p_colors.length; l_i++)
    {
      if (p_colors[l_i] > 1.0f)
      {
        p_colors[l_i] = 1.0f;
      }
      else if (p_colors[l_i] < 0.0f)
      {
        p_colors[l_i] = 0.0f;
      }
    }
    return p_colors;
  }

}
