/*
 * Represents a chart color as a packed 0xRRGGBB int, along with gradient start and end colors and
 * a gradient type. Two static helpers support record parsing: getRGBColor packs three bytes from a
 * record into that int form, and getDefaultColor returns entries from a fixed palette of 20
 * colors.
 */
package oracle.xdo.excel.chart;

import oracle.xdo.common.cci.Color;
import oracle.xdo.common.io.LE;

/**
 * @see Color
 */
public class XLColor
implements Color {
  private int mGradientType = 0;
  /**
   * Both gradient ends stay -1 until a setter stores a color.
   */
  private int mGradientStartColor = -1;
  private int mGradientEndColor = -1;
  private int mColor = 0x000000;
  private static final XLColor[] sDefaultColors;

  static{
    // Palette indices run from 0 to 19, and 0xccffff appears at both 3 and 17. These are shared
    // instances, so calling setColor on one returned by getDefaultColor changes it for every later
    // caller.
    sDefaultColors = new XLColor[] {
       new XLColor(0x9999ff),
       new XLColor(0x993366),
       new XLColor(0xffffcc),
       new XLColor(0xccffff),
       new XLColor(0x660066),
       new XLColor(0xff8080),
       new XLColor(0x0066cc),
       new XLColor(0xccccff),
       new XLColor(0x000080),
       new XLColor(0xff00ff),
       new XLColor(0xffff00),
       new XLColor(0x00ffff),
       new XLColor(0x800080),
       new XLColor(0x800000),
       new XLColor(0x008080),
       new XLColor(0x0000ff),
       new XLColor(0x00ccff),
       new XLColor(0xccffff),
       new XLColor(0xccffcc),
       new XLColor(0xffff99),
    };
  }
  public XLColor(int color){
    mColor = color;
  }
  public void setColor(int color){
    mColor = color;
  }
  public int getColor(){
    return mColor;
  }
  public void setGradientStartColor(int color){
    mGradientStartColor = color;
  }
  public int getGradientStartColor(){
    return mGradientStartColor;
  }
  public void setGradientEndColor(int color){
    mGradientEndColor = color;
  }
  public int getGradientEndColor(){
    return mGradientEndColor;
  }
  public void setGradientType(int type){
    mGradientType = type;
  }
  public int getGradientType(){
    return mGradientType;
  }
  public void setGradientMirror(boolean mirror){
  }
  public boolean getGradientMirror(){
    return false;
  }
  public void setTexture(byte[] texture){
  }
  public byte[] getTexture(){
    return null;
  }
  public void setPattern(byte[] pattern){
  }
  public byte[] getPattern(){
    return null;
  }
  
  /**
   * Get a RGB color 
   * @param data byte array
   * @param start start offset of the array
   * @return RGB color value
   */
  protected static int getRGBColor(byte[] data, int start){
    // Reads three bytes in a row as red, green and blue. For example, 0x12, 0x34, 0x56 at start
    // give (0x12<<16)+(0x34<<8)+0x56 = 0x123456. data must reach at least start+2.
    int red, green, blue;
    red = LE.readUInt8(data,start);
    green = LE.readUInt8(data,start+1);
    blue = LE.readUInt8(data,start+2);
    int color = ( (red&0xff)<<16 )
                    + ( (green&0xff) << 8 )
                    +  ( (blue&0xff) );
     return color; 
  }
  /**
   * Get a default color by the index
   * @param index color index
   * @return default color
   */
  protected static Color getDefaultColor(int index){
    // An index below 0 or at 20 or above returns null instead of throwing, so callers must check
    // the result.
    if( index >= 0 && index < sDefaultColors.length ){
      return sDefaultColors[index];
    }else{
      return null;
    }
  }
}
