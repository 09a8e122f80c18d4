package oracle.xdo.flowgenerator.chunks;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import oracle.xdo.common.io.tree.LeafDataFactory;
import oracle.xdo.common.io.tree.LeafNode;
import oracle.xdo.flowgenerator.Font;
import oracle.xdo.flowgenerator.VerticalAlign;

/**
 * This is a class representing a text
 * 
 * 
 *         Type Description Font (Font or null) Text (String) Vertical Align
 *         (VerticalAlign or null)
 * 
 */
public class Text extends Chunk 
{
  public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/flowgenerator/chunks/Text.java /main/6 2010/08/27 10:37:01 devuser1 Exp $";

  private Font mFont;
  private String mText;
  private VerticalAlign mVAlign;

  /**
   * Default constructor
   */
  public Text()
  {
    // Type 0; all fields stay null until readData fills them.
    mType = 0;
    return;
  }

  /**
   * A constructor
   * 
   * @param text
   *          is the text string
   * @param font
   *          is the associated font for the text
   * @param align
   *          is a vertical align
   */
  public Text(String text, Font font, VerticalAlign align)
  {
    mType = 0;
    // Copies the text; a null text throws NullPointerException here.
    mText = new String(text);
    mFont = font;
    mVAlign = align;
    return;
  }

  /**
   * method which get text
   * 
   * @return text
   */
  public String getText()
  {
    return mText;
  }

  /**
   * method which get font
   * 
   * @return font
   */
  public Font getFont()
  {
    return mFont;
  }

  /**
   * method which get vertical align
   * 
   * @return vertical align
   */
  public VerticalAlign getVAlign()
  {
    return mVAlign;
  }

  @Override
  public void readData(DataInput in, LeafDataFactory ldFac) throws IOException
  {
    short c = 0;

    // 0 marks a null value
    c = in.readShort();
    // Layout is font marker and optional font, then the text, then a marker and optional vertical
    // align.
    if (c != 0)
    {
      mFont = new Font();
      mFont.readData(in, ldFac);
    }
    else
    {
      mFont = null;
    }

    mText = LeafNode.readString(in, ldFac);

    // Same marker rule as the font: nonzero means a VerticalAlign follows.
    c = in.readShort();
    if (c != 0)
    {
      mVAlign = new VerticalAlign();
      mVAlign.readData(in, ldFac);
    }
    else
    {
      mVAlign = null;
    }

    return;
  }

  @Override
  public void writeData(DataOutput out, LeafDataFactory ldFac)
      throws IOException
  {
    // Both font and vertical align are optional, each preceded by a short 0 for null or 1 when
    // present; this order must match readData.
    if (mFont == null)
    {
      out.writeShort(0);
    }
    else
    {
      out.writeShort(1);
      mFont.writeData(out, ldFac);
    }

    LeafNode.writeString(mText, out, ldFac);

    if (mVAlign == null)
    {
      out.writeShort(0);
    }
    else
    {
      out.writeShort(1);
      mVAlign.writeData(out, ldFac);
    }

    return;
  }
}
