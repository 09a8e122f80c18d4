/*
 * Converts between a four-component CMYK space and RGB using simple complement formulas, and
 * reaches CIEXYZ by way of the standard sRGB space. fromCIEXYZ and toCIEXYZ delegate to fromRGB
 * and toRGB, and those clamp their results through normalize.
 */
package oracle.xdo.pdf2x.common.color;

import java.awt.color.ColorSpace;

public class CMYKColorSpace extends ColorSpace
{ 
  public CMYKColorSpace() 
  {
    super(TYPE_CMYK, 4); 
  }
  
  @Override
  public float[] fromCIEXYZ(float[] p_colorvalue) 
  {
    ColorSpace l_cs = ColorSpace.getInstance(CS_sRGB );
    float[] l_rgb = l_cs.fromCIEXYZ(p_colorvalue);
    return fromRGB(l_rgb);
  }

  @Override
  public float[] fromRGB(float[] p_rgbvalue) 
  {
    float[] l_res = new float[] { 0.0f, 0.0f, 0.0f, 0.0f };
    if (p_rgbvalue.length >= 3)
    {    
      // Each of C, M and Y is the complement of R, G and B, and K stays 0; for example, RGB (0.2,
      // 0.5, 1.0) gives CMYK (0.8, 0.5, 0, 0).
      l_res[0] = 1.0f - p_rgbvalue[0];
      l_res[1] = 1.0f - p_rgbvalue[1];
      l_res[2] = 1.0f - p_rgbvalue[2];
    }
    return normalize(l_res);
  }

  @Override
  public float[] toCIEXYZ(float[] p_colorvalue) 
  {
    float[] l_rgb = toRGB(p_colorvalue);
    ColorSpace l_cs = ColorSpace.getInstance(CS_sRGB );
    return l_cs.toCIEXYZ(l_rgb);
  }

  @Override
  public float[] toRGB(float[] p_colorvalue) 
  {
    float[] l_res = new float[] { 0.0f, 0.0f, 0.0f };
    if (p_colorvalue.length >= 4)
    {
      // Black scales every channel; for example, C=0.5 and K=0.2 give R = 0.8 × 0.5 = 0.4.
      float l_black = 1.0f - p_colorvalue[3];
      l_res[0] = l_black * (1.0f - p_colorvalue[0]);
      l_res[1] = l_black * (1.0f - p_colorvalue[1]);
      l_res[2] = l_black * (1.0f - p_colorvalue[2]);
    }
    return normalize(l_res);
  }
  
  /**
   * Clamps each entry to [0, 1] in place and returns the same array.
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
