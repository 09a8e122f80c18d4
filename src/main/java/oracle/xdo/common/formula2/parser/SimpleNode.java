/*
 * Holds a node's id, its parser and a child array that grows as children are added; the base
 * value, check and type methods give a null value, pass, and allow every type, so subclasses
 * override them.
 */
package oracle.xdo.common.formula2.parser;

import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;

/**
 * A node of the parsed formula tree; the AST classes give each kind its value and checks.
 */
public class SimpleNode
{
  protected SimpleNode[] children;
  protected int id;
  protected FormulaParser parser;

  public SimpleNode(int i)
  {
    id = i;
  }

  public SimpleNode(FormulaParser p, int i)
  {
    this(i);
    parser = p;
  }

  public void jjtAddChild(SimpleNode n, int i)
  {
    // The array grows to i + 1 with one copy, so children may come in any order; a skipped index
    // stays null but still counts in jjtGetNumChildren.
    if (children == null)
      children = new SimpleNode[i + 1];
    else if (i >= children.length)
    {
      SimpleNode[] c = new SimpleNode[i + 1];
      System.arraycopy(children, 0, c, 0, children.length);
      children = c;
    }
    children[i] = n;
  }

  public SimpleNode jjtGetChild(int i)
  {
    return children[i];
  }

  public int jjtGetNumChildren()
  {
    return children == null ? 0 : children.length;
  }

  public String toString()
  {
    return FormulaParserTreeConstants.jjtNodeName[id];
  }

  public FPData computeValue(FPContext context)
  {
    return FPData.NULL;
  }

  public boolean validate(FPContext context, int expectedReturnType, Vector errors)
  {
    return true;
  }

  public int getAllValidReturnTypes()
  {
    return FPData.FPDT_ALL;
  }
}
