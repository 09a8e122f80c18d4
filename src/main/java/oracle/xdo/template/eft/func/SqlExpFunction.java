/*
 * Function node carrying its argument count and whether it runs in aggregate mode.
 * validateAggregateMode rebuilds the function's operand subtree by walking the postfix grammar
 * vector backwards from the function's index. It then finds the first column in that subtree and
 * splits it into a relative column and a loop path that SQLFunctionConverter turns into a
 * for-each.
 */
package oracle.xdo.template.eft.func;

import java.util.Vector;

public class SqlExpFunction extends SqlExpComponent {
  protected boolean _aggregateMode=false;

  protected int _count = 0;
  public SqlExpFunction(String name, int count) {
    // The name is upper-cased, so lookups and the EVALUATE test see one spelling.
    super(name.toUpperCase(), TYPE_FUNCTION);
    _count = count;
  }

  public int getCount() {
    return _count;
  }

  public String toString() {
    return super.toString() + "(" + _count + ")";
  }

  public void setAggregateMode(boolean mode) {
    _aggregateMode = mode;
  }

  public boolean isAggregateMode() {
    return _aggregateMode;
  }

  /**
   * Flags the first grammar entry of this function's operands as the start of aggregation and, if
   * the operands hold a column, turns aggregate mode on and splits that column; e.g. for [A/B/C,
   * SUM(1)] at index 1, first is -1, index 0 is flagged, and the column becomes "./C" with loop
   * path "A/B".
   */
  public boolean validateAggregateMode(Vector stack, int idx) {
    int ci = idx;
    TreeNode root = new TreeNode();

    // recursively call the build method
    int first = buildExpressionTree(root, stack, idx);

    // the first component
    SqlExpComponent comp = (SqlExpComponent)stack.elementAt(first+1);
    // travers the tree
    SqlExpComponent column = getFirstColumn(root);

    comp.setStartAggregation(true);
    
    if (column != null) {
      setAggregateMode(true);
      adjustColumn(column, comp);
      return true;
    }

    setAggregateMode(false);
    return false;
  }

  /**
   * Splits "A/B/C" into loop path "A/B" and relative column "./C"; a path with no inner slash
   * (the slashes of a leading "./", ".//" or "//" don't count) loops over the column itself and
   * reads ".".
   */
  protected static final void adjustColumn(SqlExpComponent column, SqlExpComponent firstcomp) {
    String col = column.getComponent();
    int i = col.lastIndexOf("/");
    // Only the character right before the last slash is checked, so "A//B" also loops over the
    // whole path and reads ".".
    if (i > 0 && col.charAt(i-1) != '/' && col.charAt(i-1) != '.') {
      column.setComponent("./"+col.substring(i+1, col.length()));
      firstcomp.setAggregateColumn(col.substring(0, i));
    } else {
      column.setComponent(".");
      firstcomp.setAggregateColumn(col);
    }
    
    firstcomp.setStartAggregation(true);
  }
  
  /**
   * Fills parent with the entry at idx and builds its operands from the entries before it,
   * returning the index just before the leftmost entry used; functions take getCount operands,
   * calculations and logic nodes two, others none, and children are pushed at the front so they
   * end in source order.
   */
  protected static final int buildExpressionTree(TreeNode parent, Vector stack, int idx) {
    SqlExpComponent comp = (SqlExpComponent)stack.elementAt(idx);
    parent.setNode(comp);
    int type = comp.getType();
    int ci = idx-1;

    switch (type) {
    case TYPE_FUNCTION:
      for (int i=0; i<((SqlExpFunction)comp).getCount(); i++) {
        TreeNode newnode = new TreeNode();
        parent.pushChild(newnode);
        ci = buildExpressionTree(newnode, stack, ci);
      }
      break;
    case TYPE_CALC:
    case TYPE_LOGIC:
      for (int i=0; i<2; i++) {
        TreeNode newnode = new TreeNode();
        parent.pushChild(newnode);
        ci = buildExpressionTree(newnode, stack, ci);
      }
      break;
    case TYPE_COLUMN_XPATH:
      ci = idx-1;
    }

    return ci;
  }

  /**
   * Searches depth-first, leftmost child first, and returns the first plain or XPath column, or
   * null when the subtree has none.
   */
  protected static final SqlExpComponent getFirstColumn(TreeNode root) {
    SqlExpComponent comp = root.getNode();
    if (comp instanceof SqlExpColumn) {
      return (SqlExpColumn)comp;
    } else if (comp instanceof SqlExpColumnXpath) {
      return (SqlExpColumnXpath)comp;
    } else if (root.size() > 0) {
      // check the children
      for (int i=0; i<root.size(); i++) {
        comp =  getFirstColumn( (TreeNode)root.elementAt(i));
        if (comp != null) {
          return comp;
        }
      }
    }
    return null;
  }

  /**
   * A Vector of child TreeNodes together with the component at this node and a link to its parent.
   */
  static class TreeNode extends Vector {
    protected SqlExpComponent _node;
    protected TreeNode _parent = null;
    public TreeNode() {
      this(null);
    }

    public TreeNode(SqlExpComponent component) {
      super(3);
      setNode(component);
    }

    public void pushChild(TreeNode child) {
      insertElementAt(child, 0);
      child.setParent(this);
    }

    public void setNode(SqlExpComponent comp) {
      _node = comp;
    }

    public SqlExpComponent getNode() {
      return _node;
    }
    
    public void setParent(TreeNode parent) {
      _parent = parent;
    }

    public TreeNode getParent() {
      return _parent;
    }
  }
}
