package oracle.xdo.common.io.tree;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * LeafRowData is data that can be read from and written to a stream.
 * It is the base of {@link LeafData}, and is also used by
 * {@link LeafNode#readVector} and {@link LeafNode#writeVector} for elements
 * of a given class.
 */
public interface LeafRowData
{
  /**
   * Reads data from a {@link java.io.DataInput}.
   * This is the reverse method of {@link #writeData}.
   * @param in The location that the data is read from.
   * @param ldFac {@link LeafDataFactory} object.
   */
  void readData(DataInput in, LeafDataFactory ldFac) throws IOException;

  /**
   * Writes data to a {@link java.io.DataOutput}.
   * This is the reverse method of {@link #readData}.
   * @param out The location that the data is written on.
   * @param ldFac {@link LeafDataFactory} object.
   */
  void writeData(DataOutput out, LeafDataFactory ldFac) throws IOException;
}
