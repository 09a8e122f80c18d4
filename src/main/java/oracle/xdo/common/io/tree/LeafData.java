package oracle.xdo.common.io.tree;

/**
 * Interface for a user object for {@link LeafNode}.
 * Implementations of this interface will be stored in {@link LeafNode} objects.
 */
public interface LeafData extends LeafRowData
{
  /**
   * Returns this LeafData's data type.
   * @return An integer that indicates this LeafData's type
   */
  int getDataType();

  /**
   * Sets the node object which holds this Leafdata.
   * This method is called by LeafNode.readNode for internal use.
   * @param node a node
   */
  void   setNode(LeafNode node);

  /**
   * Returns the node object which holds this Leafdata.
   * @return a node
   */
  LeafNode getNode();
}
