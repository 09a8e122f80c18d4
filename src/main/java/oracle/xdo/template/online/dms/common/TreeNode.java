/*
 * Generic tree node holding a data item, a parent pointer and an ordered children list. Every
 * structural change goes through addChild, insertBefore or removeChild, which update both the
 * child's parent field and this node's list together, so a child's parent always names the node
 * whose list holds it.
 */
package oracle.xdo.template.online.dms.common;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TreeNode<T> {
  private T data = null;
  private TreeNode<T> parent = null;
  /**
   * Insertion order is the child order. It is private so that callers cannot bypass the parent
   * bookkeeping.
   */
  private List<TreeNode<T>> children = new LinkedList<TreeNode<T>>();

  public TreeNode(T data) {
      setData(data);
  }

  public T getData() {
      return data;
  }

  public void setData(T data) {
      this.data = data;
  }

  public TreeNode<T> getParent() {
      return parent;
  }

  public List<TreeNode<T>> getChildren() {
      // Returns a read-only view that reflects later changes; any attempt to add or remove through
      // it throws UnsupportedOperationException.
      return Collections.unmodifiableList(children);
  }

  public TreeNode<T> addChild(T childData) {
      TreeNode<T> childNode = new TreeNode<T>(childData);
      addChild(childNode);
      return childNode;
  }

  public void addChild(TreeNode<T> childNode) {
      if (childNode == null) {
          throw new NullPointerException("'childNode' cannot be null.");
      }
      // Unlike insertBefore, this does not detach the node from an earlier parent, so callers must
      // remove it there first.
      childNode.parent = this;
      children.add(childNode);
  }

  public void insertBefore(TreeNode<T> childNode,
                           TreeNode<T> refNode) {
    if (childNode == null) {
        throw new NullPointerException("'childNode' cannot be null.");
    }
    if (refNode == null) {
        throw new NullPointerException("'childNode' cannot be null.");
    }
    // Make sure that refNode is a direct child
    if (refNode.parent != this) {
        throw new IllegalArgumentException("'refNode' is not a child.");
    }
    // First, remove childNode from whoever its parent
    if (childNode.parent != null) {
      childNode.parent.removeChild(childNode);
    }
    // Add childNode as before refNode in the children list
    int idx = children.indexOf(refNode);
    childNode.parent = this;
    children.add(idx, childNode);
  }

  public void removeChild(TreeNode<T> childNode) {
      if (childNode == null) {
          throw new NullPointerException("'childNode' cannot be null.");
      }
      if (childNode.parent != this) {
          throw new IllegalArgumentException("'childNode' is not a child");
      }
      // Clearing parent lets the node be attached elsewhere later.
      childNode.parent = null;
      children.remove(childNode);
  }
}
