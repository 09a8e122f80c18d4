package oracle.xdo.flowgenerator.chunks;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import oracle.xdo.common.io.tree.LeafDataFactory;

/**
 * A leader (a run of dots up to the next tab stop) of the given length.
 */
public class Leader extends Chunk
{
  private int mLength;

  public Leader()
  {
    mType = 2;
  }

  public Leader(int length)
  {
    mType = 2;
    mLength = length;
  }

  public int getLength()
  {
    return mLength;
  }

  public void readData(DataInput in, LeafDataFactory ldFac) throws IOException
  {
    mLength = in.readInt();
  }

  public void writeData(DataOutput out, LeafDataFactory ldFac) throws IOException
  {
    out.writeInt(mLength);
  }
}
