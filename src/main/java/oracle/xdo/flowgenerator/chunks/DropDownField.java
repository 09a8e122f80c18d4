package oracle.xdo.flowgenerator.chunks;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

import oracle.xdo.common.io.tree.LeafDataFactory;
import oracle.xdo.common.io.tree.LeafNode;
import oracle.xdo.flowgenerator.Font;

/**
 * A form drop-down list: its values (strings) and the index of the value shown first.
 */
public class DropDownField extends Chunk
{
  private String mFieldName;
  private Vector mValues = new Vector();
  private int mDefaultIndex;
  private Font mFont;

  public DropDownField()
  {
    mType = 14;
  }

  public DropDownField(String fieldName, Vector values, int defaultIndex, Font font)
  {
    mType = 14;
    mFieldName = fieldName;
    // A null list keeps the empty Vector, so getListItems never sees null. A non-null list is
    // kept, not copied, so the caller's later changes show here.
    if (values != null)
      mValues = values;
    mDefaultIndex = defaultIndex;
    mFont = font;
  }

  public String getFieldName()
  {
    return mFieldName;
  }

  public String[] getListItems()
  {
    String[] items = new String[mValues.size()];
    for (int i = 0; i < items.length; i++)
      items[i] = String.valueOf(mValues.elementAt(i));
    return items;
  }

  public int getDefaultValue()
  {
    // Returned as given; nothing checks that it lies within the list.
    return mDefaultIndex;
  }

  public Font getFont()
  {
    return mFont;
  }

  public void readData(DataInput in, LeafDataFactory ldFac) throws IOException
  {
    mFieldName = LeafNode.readString(in, ldFac);
    String[] values = LeafNode.readStringArray(in, ldFac);
    // A fresh Vector, so any list shared with a caller is no longer linked. A null array reads
    // back as an empty list.
    mValues = new Vector();
    if (values != null)
      for (int i = 0; i < values.length; i++)
        mValues.addElement(values[i]);
    mDefaultIndex = in.readInt();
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
    // Writes the string forms, so after a round trip every value is a String.
    LeafNode.writeStringArray(getListItems(), out, ldFac);
    out.writeInt(mDefaultIndex);
    if (mFont == null)
      out.writeShort(0);
    else
    {
      out.writeShort(1);
      mFont.writeData(out, ldFac);
    }
  }
}
