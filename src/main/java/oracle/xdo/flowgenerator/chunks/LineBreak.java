package oracle.xdo.flowgenerator.chunks;

import java.io.DataInput;
import java.io.DataOutput;

import oracle.xdo.common.io.tree.LeafDataFactory;

/**
 * A forced line break inside a paragraph.
 */
public class LineBreak extends Chunk
{
  public LineBreak()
  {
    mType = 10;
  }

  public void readData(DataInput in, LeafDataFactory ldFac)
  {
  }

  public void writeData(DataOutput out, LeafDataFactory ldFac)
  {
  }
}
