package oracle.xdo.flowgenerator.chunks;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import oracle.xdo.common.io.tree.LeafDataFactory;
import oracle.xdo.common.io.tree.LeafNode;
import oracle.xdo.flowgenerator.Font;

/**
 * A class representing a text field
 * 
 * Type Description Field Name (String) Default Text (String) Help text (String)
 * font (Font or null)
 * 
 */
public class TextField extends Chunk 
{
  public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/flowgenerator/chunks/TextField.java /main/5 2010/08/27 10:37:01 devuser1 Exp $";

  /**
   * Empty-string defaults apply only to the default constructor; readData and the four-argument
   * constructor overwrite them, possibly with null.
   */
  private String mFieldName = "";
  private String mDefaultText = "";
  private String mHelpText = "";
  private Font mFont;

  /**
   * Default constructor
   */
  public TextField()
  {
    mType = 8;
  }

  /**
   * A constructor
   * 
   * @param fieldName
   * @param defaultText
   * @param font
   * @param helpText
   */
  public TextField(String fieldName, String defaultText, Font font,
      String helpText)
  {
    // Type 8 in both constructors.
    mType = 8;
    mFieldName = fieldName;
    mDefaultText = defaultText;
    mFont = font;
    mHelpText = helpText;

    return;
  }

  /**
   * method which get field name
   * 
   * @return field name
   */
  public String getFieldName()
  {
    return mFieldName;
  }

  /**
   * method which get default text
   * 
   * @return default text
   */
  public String getDefaultText()
  {
    return mDefaultText;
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
   * method which get help text
   * 
   * @return help text
   */
  public String getHelpText()
  {
    return mHelpText;
  }

  @Override
  public void readData(DataInput in, LeafDataFactory ldFac) throws IOException
  {
    short c = 0;

    // The three strings come in fixed order name, default text, help text, then the font marker;
    // the constructor takes font before help text, but the stream does not.
    mFieldName = LeafNode.readString(in, ldFac);
    mDefaultText = LeafNode.readString(in, ldFac);
    mHelpText = LeafNode.readString(in, ldFac);

    // 0 marks a null font
    c = in.readShort();
    // Nonzero marker means Font data follows; zero gives a null font.
    if (c != 0)
    {
      mFont = new Font();
      mFont.readData(in, ldFac);
    }
    else
    {
      mFont = null;
    }
    return;
  }

  @Override
  public void writeData(DataOutput out, LeafDataFactory ldFac)
      throws IOException
  {
    // Must stay in the same order as readData: three strings, then short 0 for null font or 1
    // followed by the font.
    LeafNode.writeString(mFieldName, out, ldFac);
    LeafNode.writeString(mDefaultText, out, ldFac);
    LeafNode.writeString(mHelpText, out, ldFac);
    if (mFont == null)
    {
      out.writeShort(0);
    }
    else
    {
      out.writeShort(1);
      mFont.writeData(out, ldFac);
    }

    return;
  }
}
