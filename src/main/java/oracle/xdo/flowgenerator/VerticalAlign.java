package oracle.xdo.flowgenerator;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import oracle.xdo.common.io.tree.LeafDataFactory;
import oracle.xdo.common.io.tree.LeafNode;

/**
 * The vertical alignment of a run of text: 1 baseline, 2 middle, 3 sub, 4 super, 5 text-top,
 * 6 text-bottom, 7 a length (the distance), 8 top, 9 bottom.
 */
public class VerticalAlign
{
  /**
   * Zero, which names no alignment, until the two-argument constructor or readData sets it.
   */
  private int mAlign;
  /**
   * Carries the length for code 7. equals and hashCode include it whatever the code, so two
   * alignments differing only in distance are unequal.
   */
  private String mDistance;

  public VerticalAlign()
  {
  }

  public VerticalAlign(int align, String distance)
  {
    mAlign = align;
    mDistance = distance;
  }

  public int getAlign()
  {
    return mAlign;
  }

  public String getDistance()
  {
    return mDistance;
  }

  public boolean equals(Object o)
  {
    if (!(o instanceof VerticalAlign))
      return false;
    VerticalAlign v = (VerticalAlign)o;
    return v.mAlign == mAlign
      && (mDistance == null ? v.mDistance == null : mDistance.equals(v.mDistance));
  }

  public int hashCode()
  {
    return mAlign * 31 + (mDistance == null ? 0 : mDistance.hashCode());
  }

  public void readData(DataInput in, LeafDataFactory ldFac) throws IOException
  {
    mAlign = in.readInt();
    mDistance = LeafNode.readString(in, ldFac);
  }

  public void writeData(DataOutput out, LeafDataFactory ldFac) throws IOException
  {
    out.writeInt(mAlign);
    LeafNode.writeString(mDistance, out, ldFac);
  }
}
