package oracle.xdo.common.cci;

/**
 * Color interface.
 *
 */
public interface Color {
  
  /**
   * No gradient.
   * @return No gradient.
   */
  static final int GRADIENT_NONE = 0;
  /**
   * Horizontal gradient.
   * @return Horizontal gradient.
   */
  static final int GRADIENT_HORIZONTAL = 1;
  /**
   * Vertical gradient.
   * @return Vertical gradient.
   */
  static final int GRADIENT_VERTICAL = 2;
  /**
   * Diagonal up gradient.
   * @return Diagonal up gradient.
   */
  static final int GRADIENT_DIAGONAL_UP = 3;
  /**
   * Diagonal down gradient.
   * @return Diagonal down gradient.
   */
  static final int GRADIENT_DIAGONAL_DOWN = 4;
  /**
   * Gradient from left top coner.
   * @return Gradient from left top coner.
   */
  static final int GRADIENT_FROM_CORDER_LT = 5;
  /**
   * Gradient from right top coner.
   * @return Gradient from right top coner.
   */
  static final int GRADIENT_FROM_CORDER_RT = 6;
  /**
   * Gradient from left bottom coner.
   * @return Gradient from left bottom coner.
   */
  static final int GRADIENT_FROM_CORDER_LB = 7;
  /**
   * Gradient from right bottom coner.
   * @return Gradient from right bottom coner.
   */
  static final int GRADIENT_FROM_CORDER_RB = 8;
  /**
   * Gradient from center.
   * @return Gradient from center.
   */
  static final int GRADIENT_FROM_CENTER = 9;

  /**
   * Not available color
   * @return Not available color
   */
  static final int COLOR_NONE = -2;

  /**
   * Sets the color.
   * @param color the color code
   */
  void setColor(int color);
  
  /**
   * Returns the color code
   * @return the color code
   */
  int getColor();

  /**
   * Sets the start gradient color.
   * @param gradientStartColor start gradient color
   */
  void setGradientStartColor(int gradientStartColor);

  /**
   * Returns the start gradient color
   * @return the start gradient color
   */
  int getGradientStartColor();

  /**
   * Sets the end gradient color.
   * @param gradientEndColor end gradient color
   */
  void setGradientEndColor(int gradientEndColor);

  /**
   * Returns the end gradient color
   * @return the end gradient color
   */
  int getGradientEndColor();

  /**
   * Sets the type of color gradient. 
   * @param gradientType A value from the GRADIENT_XXXX. If unspecified (i.e. GRADIENT_NONE),
   * All other extra gradient information given will be ignored.
   */
  void setGradientType(int gradientType);

  /**
   * Returns the type of color gradient.
   * @return the type of color gradient.
   */
  int getGradientType();

   /**
    * Sets whether the gradient is a mirror image.
    * @param gradientMirror Whether the gradient is a mirror image.
    */
  void setGradientMirror(boolean gradientMirror);

   /**
    * Returns whether the gradient is a mirror image.
    * @return Whether the gradient is a mirror image
    */
  boolean getGradientMirror();

   /**
   * Texture image.  In PNG format.  This contains the bitmap image for the texture to be
   * tiled as a background.
   * @param texture Texture image.  In PNG format.
   */
  void setTexture(byte[] texture);

   /**
    * Returns texture image.
    * @return Texture image.
    */
  byte[] getTexture();

     /**
    * The pattern for the area fill.
    * This contains the cross-hatch pattern to be applied as a background.
    * @param pattern The pattern image data in PNG format.
    */
  void setPattern(byte[] pattern);

   /**
    * Returns pattern for the area fill
    * @return Pattern for the area fill or NULL for no pattern
    */
  byte[] getPattern();
}
