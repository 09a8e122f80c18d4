/*
 * Sample leaf payload holding one string and one int; writeData emits a UTF string followed by an
 * int, and readData must consume them in that same order. setNode has to be called before
 * setValInt, because setValInt marks the owning node dirty so the new value is rewritten.
 */
package oracle.xdo.common.io.tree;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * LeafData1 is a sample implementation of {@link LeafData}.
 */
public class LeafData1 implements LeafData
{
  private String mValStr;
  private int mValInt;
  private LeafNode mNode;

  public LeafData1()
  {
    super();
  }

  public LeafData1(String s, int i)
  {
    super();
    // A null string is replaced by a random string of 5 to 20 characters, each a lowercase letter
    // or a space.
    if(s == null)
      mValStr = genString(5, 20);
    else
      mValStr = s;
    
    mValInt = i;
  }

  public int getDataType()
  {
    // Constant type key: registerLeafData stores this class under it, and createLeafData uses it
    // to rebuild instances when reading.
    return 123;
  }

  public int getValInt()
  {
    return mValInt;
  }

  public void readData(DataInput in, LeafDataFactory ldFac) throws IOException
  {
    mValStr = in.readUTF();
    mValInt = in.readInt();
  }

  public void setNode(LeafNode node)
  {
    mNode = node;
  }

  public void setValInt(int i)
  {
    mValInt = i;
    mNode.setDirty();
  }

  public void writeData(DataOutput out, LeafDataFactory ldFac) throws IOException
  {
    out.writeUTF(mValStr);
    out.writeInt(mValInt);
  }
  
  private static int genRandInt(int max)
  {
    // Rounding gives 0..max inclusive, with the two end values half as likely. For max 5, r == 3
    // comes from [0.5, 0.7), which is 20% of draws.
    int v = (int) Math.round(Math.random() * max);
    if(v > max) v = max;
    return v;
  }

  /** Random string generator.
   */
  private static String genString(int minSize, int maxSize)
  {
    int size = Math.max(genRandInt(maxSize), minSize);
    StringBuffer sb = new StringBuffer(size+4);

    for(int ii = 0; ii < size; ii++)
    {
      int r = genRandInt(5);  // 0 to 5
      int newCh;
      if(r == 3) // 20%
      {
        newCh = (int) ' ';
      }
      else
      {
        newCh = (int) 'a' + genRandInt(25);
      }
      sb.append((char) newCh);
    }
    
    return sb.toString();
  }
  
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("LeafData1: s='");
    sb.append(mValStr);
    sb.append("' i=");
    sb.append(mValInt);
    return sb.toString();
  }

  public LeafNode getNode()
  {
    return mNode;
  }

}
