package oracle.xdo.flowgenerator.chunks;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import oracle.xdo.common.io.tree.LeafDataFactory;
import oracle.xdo.common.io.tree.LeafNode;
import oracle.xdo.flowgenerator.Font;

/**
 * A form check box, checked or not.
 */
public class CheckBoxField extends Chunk
{
  private String mFieldName;
  private boolean mChecked;
  private Font mFont;

  /**
   * Used before readData; the fields stay null or false until readData fills them.
   */
  public CheckBoxField()
  {
    mType = 15;
  }

  public CheckBoxField(String fieldName, boolean checked, Font font)
  {
    mType = 15;
    mFieldName = fieldName;
    mChecked = checked;
    mFont = font;
  }

  public String getFieldName()
  {
    return mFieldName;
  }

  /**
   * The checked state given at construction is reported as the field's default value.
   */
  public boolean getDefaultValue()
  {
    return mChecked;
  }

  public Font getFont()
  {
    return mFont;
  }

  public void readData(DataInput in, LeafDataFactory ldFac) throws IOException
  {
    mFieldName = LeafNode.readString(in, ldFac);
    mChecked = in.readBoolean();
    // A short flag precedes the font: 0 means none, any other value means a Font follows.
    // writeData writes 0 or 1.
    if (in.readShort() != 0)
    {
      mFont = new Font();
      mFont.readData(in, ldFac);
    }
    else
      mFont = null;
  }

  public void writeData(DataOutput out, LeafDataFactory ldFac) throws IOException
  {
    LeafNode.writeString(mFieldName, out, ldFac);
    out.writeBoolean(mChecked);
    if (mFont == null)
      out.writeShort(0);
    else
    {
      out.writeShort(1);
      mFont.writeData(out, ldFac);
    }
  }
}
