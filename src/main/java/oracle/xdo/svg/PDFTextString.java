/*
 * Holds one run of text with its position, font, color operator string, angle, scaling, mode and
 * line style, and draw writes it through a PDFGenerator. draw sets generator mode 0 and writes the
 * transform, opacity state and color, then chooses a text rendering mode. It positions and draws
 * the text, restores the scaling and skewing, and switches the generator to mode 1. If a line
 * style is set, it then strokes an underline, overline or line-through.
 */
package oracle.xdo.svg;

import java.awt.geom.Point2D;

import oracle.xdo.common.font.Font;
import oracle.xdo.common.font.FontMetrics;
import oracle.xdo.common.font.TrueTypeFont;
import oracle.xdo.generator.pdf.PDFGenerator;

public class PDFTextString extends PDFCommandString
{
  public static final int MODE_NORMAL = 0;
  public static final int MODE_OUTLINE = 1;
  public static final int MODE_PSEUDOBOLD = 2;
  public static final int LINESTYLE_NONE = -1;
  public static final int LINSTYLE_UNDERLINE = 1;
  public static final int LINSTYLE_OVERLINE = 2;
  public static final int LINESTYLE_LINETHROUGH = 3;
  
  protected double _x;
  protected double _y;
  protected Font _font;
  protected String _text;
  /**
   * Bit 1 means bold and bit 2 italic: setStyle turns the bold bit into MODE_PSEUDOBOLD, and draw
   * reads the italic bit.
   */
  protected int _style = 0;
  protected String _colorString;
  protected double _angle = 0;
  protected String _transformCmd;
  protected int _mode = MODE_NORMAL;
  protected float _hScaling = 1;
  protected double _textWidth = 0;
  
  private int _lineStyle = LINESTYLE_NONE;
  
  public PDFTextString(String text, double x, double y, Font font,
                       String colorString)
  {
    this(text, x, y, font, colorString, 0);
  }
  
  public PDFTextString(String text, double x, double y, Font font,
                       String colorString, double ang)
  {
    super(TYPE_TEXT_COMMAND);
    setText(text);
    setX(x);
    setY(y);
    setFont(font);
    setColorString(colorString);
    setAngle(ang);
  }
  
  public void setTransform(String cmd)
  {
    _transformCmd = cmd;
  }
  
  public String getTransform()
  {
    return _transformCmd;
  }
  
  public void setText(String text)
  {
    _text = text;
  }
  
  public void setX(double x)
  {
    _x = x;
  }
  
  public void setY(double y)
  {
    _y = y;
  }
  
  public void setFont(Font f)
  {
    _font = f;
  }
  
  public void setColorString(String cs)
  {
    _colorString = cs;
  }
  
  public void setAngle(double ang)
  {
    _angle = ang;
  }
  
  public void setMode(int mode)
  {
    _mode = mode;
  }
  
  /**
   * Only switches to MODE_OUTLINE; passing false keeps the current mode.
   */
  public void setOutline(boolean ol)
  {
    _mode = ol ? MODE_OUTLINE : _mode;
  }
  
  public void setHScaling(float s)
  {
    _hScaling = s;
  }
  
  /**
   * The bold bit only upgrades MODE_NORMAL, so an earlier setOutline(true) keeps outline mode, and
   * clearing the bit later does not undo pseudo-bold. For example, style 3 in normal mode gives
   * MODE_PSEUDOBOLD.
   */
  public void setStyle(int style)
  {
    _style = style;
    // bold style bit
    if ((_style & 1) > 0 && _mode == MODE_NORMAL)
      _mode = MODE_PSEUDOBOLD;
  }
  
  public void setLineStyle(int linestyle)
  {
    _lineStyle = linestyle;
  }
  
  public double getX()
  {
    return _x;
  }
  
  public double getY()
  {
    return _y;
  }
  
  public Font getFont()
  {
    return _font;
  }
  
  public String getText()
  {
    return _text;
  }
  
  public String getColorString()
  {
    return _colorString;
  }
  
  public double getAngle()
  {
    return _angle;
  }
  
  public int getMode()
  {
    return _mode;
  }
  
  public boolean isOutline()
  {
    return _mode == MODE_OUTLINE;
  }
  
  public float getHScaling()
  {
    return _hScaling;
  }
  
  public int getStyle()
  {
    return _style;
  }
  
  public int getLineStyle()
  {
    return _lineStyle;
  }
  
  public String toString()
  {
    return _text;
  }
  
  public void draw(PDFGenerator mGen)
  {
    PDFTextString textString = this;
    
    mGen.setMode(0);
    String transform = textString.getTransform();
    if (transform != null)
      mGen.appendStream(transform);
    
    // The opacity graphics state is written only when one of the values is below 1 and the
    // generator supports transparency.
    if (textString.getStrokeOpacity() < 1 || textString.getFillOpacity() < 1)
      if(mGen.isTransparencySupported())
        mGen.appendStream(mGen.createGraphState(textString.getStrokeOpacity(), textString.getFillOpacity()));
    
    mGen.appendStream(textString.getColorString());
    
    Font font = textString.getFont();
    // A font of type 1 is treated as TrueType, and the casts below depend on this check.
    boolean isTrueType = font.getBaseFont().getFontType() == 1;
    int mode = textString.getMode();
    // Pseudo-bold is kept only for a TrueType font that is not already bold. The fill color is
    // copied as a stroke color by upper-casing k, or rg, so "0 0 1 rg" becomes "0 0 1 RG".
    // Otherwise the local mode drops to normal for this draw only, and _mode is left unchanged.
    if (mode == MODE_PSEUDOBOLD)
      if (isTrueType && 
          !((TrueTypeFont)font.getBaseFont()).isBoldFont())
      {
        String cs = textString.getColorString();
        if (cs.indexOf("k") != -1)
          cs = cs.replace('k', 'K');
        else
          cs = cs.replace("rg", "RG");
        mGen.appendStream(cs);
      } else
        mode = MODE_NORMAL;
    
    // italic style bit
    if ((textString.getStyle() & 2) > 0 && isTrueType &&
        !((TrueTypeFont)font.getBaseFont()).isItalicFont())
      mGen.setTextSkewing(0.3f);
    
    // The 0.3 skew set just above, for a TrueType font with the italic bit but no italic face,
    // stays in effect until it is reset to 0 after drawing.
    mGen.setFont(font);
   
    // The generator's horizontal scaling is saved here and restored after drawing, so this
    // string's scaling does not carry over to later text.
    float backupScaling = mGen.getTextHScaling();
    mGen.setTextHScaling(textString.getHScaling());
    
    mGen.setTextPosition((float)textString.getX(), (float)textString.getY(), (float)textString.getAngle());
    
    mGen.resetCurPDFFont();
    
    // The mode number is written as the PDF text rendering mode Tr: 1 strokes the outline and 2
    // fills then strokes for pseudo-bold. "0 Tr" afterwards returns to plain fill.
    if (mode != MODE_NORMAL)
      mGen.appendStream("\n" + mode + " Tr\n");
    
    mGen.drawText(textString.getText());
    
    if (mode != MODE_NORMAL)
      mGen.appendStream("\n0 Tr\n");
    
    mGen.setTextHScaling(backupScaling);
    mGen.setTextSkewing(0);
    
    //Before draw the below line, we should close the text mode
    mGen.setMode(1);
    
    // The line offset comes from the text's font metrics and is added to y. Overline uses minus
    // the ascent, line-through uses (descent - ascent) / 2, and any other style, including
    // underline, uses the underline offset. For example, ascent 8 and descent 2 put a line-through
    // at y - 3. The line spans the metrics width in the stroke version of the color.
    int linestyle = textString.getLineStyle();
    if (linestyle != LINESTYLE_NONE)
    {
      
      float x = (float)textString.getX(), y = (float)textString.getY();
      
      FontMetrics metrics = font.getMetrics(textString.getText());

      float h = 0f;
      switch (linestyle)
      {

      case LINSTYLE_OVERLINE:
        h = -metrics.mAscent;
        break;
      case LINESTYLE_LINETHROUGH:
        h = (metrics.mDescent - metrics.mAscent)/2.0f;
        break;
      default:
        h = metrics.mUnderlineOffset;
        break;
        
      }
      
      float w = metrics.mWidth;
      Point2D p0 = new Point2D.Float(0f, h);
      Point2D p1 = new Point2D.Float(w, h);
      
      String cs = textString.getColorString();
      if (cs.indexOf("k") != -1)
        cs = cs.replace('k', 'K');
      else
        cs = cs.replace("rg", "RG");
      
      mGen.appendStream(cs);
      mGen.drawLine(x+(float)p0.getX(),y+(float)p0.getY(),x+(float)p1.getX(), y+(float)p1.getY());
    }
  }
}
