package oracle.xdo.flowgenerator.chunks;

import oracle.xdo.common.io.tree.LeafData;
import oracle.xdo.common.io.tree.LeafNode;

/**
 * One item of a paragraph's contents. The type code tells the renderers which subclass it is:
 * 0 text, 1 page number, 2 leader, 3 link source, 4 link destination, 5 link URI, 6 page
 * reference, 7 image, 8 text field, 9 total number of pages, 10 line break, 11 comment, 12 tab,
 * 13 Flash object, 14 drop-down field, 15 check box, 16 embedded object, 17 SVG object.
 * The type code is also the data type under which a chunk is stored in a leaf node tree.
 */
public abstract class Chunk implements LeafData
{
  /**
   * Set by every subclass constructor, including the no-argument one used before readData.
   * writeData doesn't write it; the data type carries it.
   */
  protected int mType;
  private transient LeafNode mNode;

  public int getType()
  {
    return mType;
  }

  /**
   * Example: a check box, type 15, has data type 115.
   */
  public int getDataType()
  {
    // Chunk types are kept apart from the other leaf data types of the stream
    return 100 + mType;
  }

  public void setNode(LeafNode node)
  {
    mNode = node;
  }

  public LeafNode getNode()
  {
    return mNode;
  }
}
