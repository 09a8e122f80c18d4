/*
 * Describes an axial or radial gradient, which draw writes into a PDFGenerator. draw builds a
 * shading from the stored colors, coordinates and extend flags, registers it and files it among
 * the resources under this object's name. When the start and end opacities differ on an axial
 * gradient, it also adds a graphics state with a soft mask under the same name. The defaults run
 * from black to white along x from 0 to 1, with an end radius of 0.5.
 */
package oracle.xdo.svg;

import java.awt.color.ColorSpace;

import oracle.xdo.common.log.Logger;
import oracle.xdo.generator.pdf.PDFAxialShading;
import oracle.xdo.generator.pdf.PDFExpInterpolationFunction;
import oracle.xdo.generator.pdf.PDFExtGState;
import oracle.xdo.generator.pdf.PDFGenerator;
import oracle.xdo.generator.pdf.PDFRadialShading;
import oracle.xdo.generator.pdf.PDFSoftMask;
import oracle.xdo.svg.obj.Color;

public class PDFGradientString extends PDFCommandString
{
  /**
   * draw compares this against GRADIENT_TYPE_AXIAL (2) and GRADIENT_TYPE_RADIAL (3); for any other
   * value draw writes nothing.
   */
  private int    _gradientType;
  private String _name;
  private boolean _startExtend = false;
  private boolean _endExtend = false;
  private Color _startColor = new Color("black");
  private Color _endColor = new Color("white");
  private double _x1 = 0;
  private double _x2 = 1;
  private double _y1 = 0;
  private double _y2 = 0;  
  private double _r1 = 0;
  private double _r2 = 0.5;
  public final static int GRADIENT_TYPE_AXIAL = 2;
  public final static int GRADIENT_TYPE_RADIAL = 3;
  
  public PDFGradientString(String name, int gradientType)
  {
    super(TYPE_GRADIENT_COMMAND);
    _name = name;
    _gradientType = gradientType;
  }
  
  public PDFGradientString(String name, int gradientType, boolean sExtend, 
                           boolean eExtend)
  {
    this(name, gradientType);
    _startExtend = sExtend;
    _endExtend = eExtend;    
  }
  
  public void setPatternColors(Color sColor, Color eColor)
  {
    _startColor = sColor;
    _endColor = eColor;
  }
  
  /**
   * The arguments are ordered x1, x2, y1, y2 rather than point by point, and callers must keep
   * that order.
   */
  public void setCoordinates(double x1, double x2, double y1, double y2)
  {
    _x1 = x1;
    _x2 = x2;
    _y1 = y1;
    _y2 = y2;
  }
  
  
  /**
   * For radial gradients, (x1, y1, r1) is the start circle and (x2, y2, r2) the end circle, which
   * is how createRadialShading reads them.
   */
  public void setCoordinates(double x1, double x2, double y1, double y2,
                             double r1, double r2)
  {
    setCoordinates(x1, x2, y1, y2);
    _r1 = r1;
    _r2 = r2;
  }
  
  public String getName()
  {
    return _name;
  }


  public void setStartExtend(boolean b)
  {
    _startExtend = b;
  }

  
  public void setEndExtend(boolean b)
  {
    _endExtend = b;
  }

  
  public boolean getStartExtend()
  {
    return _startExtend;
  }

  
  public boolean getEndExtend()
  {
    return _endExtend;
  }

  
  public Color getStartColor()
  {
    return _startColor;
  }

  public Color getEndColor()
  {
    return _endColor;
  }

  
  public double getX1()
  {
    return _x1;
  }

  
  public double getX2()
  {
    return _x2;
  }

  
  public double getY1()
  {
    return _y1;
  }

  
  public double getY2()
  {
    return _y2;
  }

  public double getR1()
  {
    return _r1;
  }

  public double getR2()
  {
    return _r2;
  }

  public int getGradientType()
  {
    return _gradientType;
  }

  /**
   * Shows only the two colors and the four coordinates; the radii, extend flags and gradient type
   * are left out.
   */
  public final String toString()
  {
    StringBuffer sb = new StringBuffer(100);
    sb.append("S/E: ").append(_startColor).append('/').append(_endColor)
      .append(", ").append(_x1).append(',').append(_x2).append(',')
      .append(_y1).append(',').append(_y2);
    return sb.toString();
  }

  public void draw(PDFGenerator gen)
  {
    float startopacity = getStartOpacity();
    float endopacity = getEndOpacity();
    switch (getGradientType()) {
      case GRADIENT_TYPE_AXIAL:
        createAxialShading(gen);
        // With the default opacities of 1.0 and 1.0 the values are equal, so only the shading is
        // written.
        if (startopacity != endopacity) 
          createAxialGradientTransparency(gen);
        
        break;
      case GRADIENT_TYPE_RADIAL:
        createRadialShading(gen);
        if (startopacity != endopacity)
          createRadialGradientTransparency(gen);
        break;
    }
  }

  /**
   * Takes the first three components of each color, converts them from RGB when the generator has
   * a color space, and builds and registers an interpolation function from c0 to c1. It then
   * builds the axial shading over x1, y1, x2, y2 with the two extend flags.
   */
  private void createAxialShading(PDFGenerator gen)
  {
    double[] startColor = getStartColor().getColorAsArray();
    double[] endColor   = getEndColor().getColorAsArray();    
    double x1 = getX1();
    double x2 = getX2();
    double y1 = getY1(); 
    double y2 = getY2();
    boolean startExtend = getStartExtend();
    boolean endExtend = getEndExtend();

    // Only indices 0 to 2 are read, so getColorAsArray must return at least three values; any
    // further entries are ignored.
    float[] c0 = { (float)startColor[0], (float)startColor[1],
                   (float)startColor[2] };
    float[] c1 = { (float)endColor[0], (float)endColor[1],
                   (float)endColor[2] };
    // With no color space the components stay RGB, and no color space is set on the shading here.
    ColorSpace cs = gen.getColorSpace();
    if (cs != null) {
      c0 = cs.fromRGB(c0);
      c1 = cs.fromRGB(c1);
    }
    // The function is registered first because the shading is built with it.
    int funcNo = gen.getNewObjNo();
    PDFExpInterpolationFunction func = 
      new PDFExpInterpolationFunction(funcNo, 0, new float[] { 0, 1 }, 
                                      null, c0, c1, 1);
    gen.registerObj(func);
    
    int shadeNo = gen.getNewObjNo();
    PDFAxialShading shading = 
      new PDFAxialShading(shadeNo, 0, func, new float[]{0.0f,1.0f}, 
                          new float[] { (float)x1, (float)y1, 
                                         (float)x2, (float)y2 }, 
                                         new boolean[]{startExtend,endExtend});
    // A one-component space maps to /DeviceGray and a four-component space to /DeviceCMYK; for any
    // other count nothing is set here. For example, a CMYK space turns c0 into four values, which
    // matches /DeviceCMYK.
    if (cs != null) {
      switch (cs.getNumComponents()) {
        case 1: shading.setColorSpace("/DeviceGray"); break;
        case 4: shading.setColorSpace("/DeviceCMYK"); break;
        default: break;
      }
    }
    gen.registerObj(shading);
    // The shading id is filed under getName(), the same name createAxialGradientTransparency gives
    // to its graphics state.
    gen.getPDFResourcesObject().addShading(shading.getIDString(), getName());
  }
  
  /**
   * Follows the same steps as createAxialShading, but packs the coordinates as x0, y0, r0, x1, y1,
   * r1 from (X1, Y1, R1) and (X2, Y2, R2); with the defaults this gives {0, 0, 0, 1, 0, 0.5}.
   */
  private void createRadialShading(PDFGenerator gen)
  {
    double[] startColor = getStartColor().getColorAsArray();
    double[] endColor   = getEndColor().getColorAsArray();    
    double x0 = getX1();
    double y0 = getY1(); 
    double r0 = getR1();
    double x1 = getX2();
    double y1 = getY2();
    double r1 = getR2();
    boolean startExtend = getStartExtend();
    boolean endExtend = getEndExtend();

    float[] c0 = { (float)startColor[0], (float)startColor[1],
                   (float)startColor[2] };
    float[] c1 = { (float)endColor[0], (float)endColor[1],
                   (float)endColor[2] };
    ColorSpace cs = gen.getColorSpace();
    if (cs != null) {
      c0 = cs.fromRGB(c0);
      c1 = cs.fromRGB(c1);
    }
    int funcNo = gen.getNewObjNo();
    PDFExpInterpolationFunction func = 
      new PDFExpInterpolationFunction(funcNo, 0, new float[] { 0, 1 }, 
                                      null, c0, c1, 1);
    gen.registerObj(func);
    
    int shadeNo = gen.getNewObjNo();
    PDFRadialShading shading = 
      new PDFRadialShading(shadeNo, 0, func, new float[]{0.0f,1.0f}, 
                           new float[] { (float)x0, (float)y0, (float)r0,
                                          (float)x1, (float)y1, (float)r1 }, 
                                          new boolean[]{startExtend,endExtend});
    if (cs != null) {
      switch (cs.getNumComponents()) {
        case 1: shading.setColorSpace("/DeviceGray"); break;
        case 4: shading.setColorSpace("/DeviceCMYK"); break;
        default: break;
      }
    }
    gen.registerObj(shading);
    gen.getPDFResourcesObject().addShading(shading.getIDString(), getName());
  }

  /**
   * Builds a graphics state named after the shading. When the generator supports transparency, it
   * first registers a soft mask sized to the current page, holding the axial coordinates and the
   * start and end opacities, and attaches it. Without that support the state is still registered
   * and added, just with no soft mask.
   */
  private void createAxialGradientTransparency(PDFGenerator gen)
  {
    String shadeName = getName();    
    double x1 = getX1();
    double x2 = getX2();
    double y1 = getY1(); 
    double y2 = getY2();
    float[] coords = { (float)x1, (float)y1, (float)x2, (float)y2 };
    boolean startExtend = getStartExtend();
    boolean endExtend = getEndExtend();
    boolean[] extend = {startExtend, endExtend};
    float startOpacity = getStartOpacity();
    float endOpacity = getEndOpacity();
    float[] opacity = {startOpacity, endOpacity};
    PDFSoftMask smask = null;
    if (gen.isTransparencySupported()) {
      smask = new PDFSoftMask(gen.getNewObjNo(),
                              0,
                              gen.getCurPageWidth(),
                              gen.getCurPageHeight(),
                              coords,
                              opacity);
      gen.registerObj(smask);
    } 
    PDFExtGState state = new PDFExtGState(gen.getNewObjNo(), 0);
    if (smask != null)
      state.setSoftMask(smask);
    state.setName(shadeName);
    gen.registerObj(state);
    gen.getPDFResourcesObject().addExtGState(state);
  }

  /**
   * Only logs a message at level 1; no PDF object is created for radial gradient opacity.
   */
  private void createRadialGradientTransparency(PDFGenerator gen)
  {
    Logger.log("Radial Gradient Transparency is not support", 1);
  }
}
