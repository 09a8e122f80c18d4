package oracle.xdo.common.formula2.impl;

import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPParameter;
import oracle.xdo.common.formula2.FPVariable;
import oracle.xdo.common.formula2.parser.SimpleNode;

/**
 * A function argument: hands each call on to its node of the parsed tree.
 */
public class Parameter implements FPParameter
{
  private final SimpleNode mNode;

  public Parameter(SimpleNode snode)
  {
    mNode = snode;
  }

  /**
   * The node is evaluated again on every call; nothing is cached.
   */
  public FPData computeValue(FPContext context)
  {
    return mNode.computeValue(context);
  }

  public int getAllValidReturnTypes()
  {
    return mNode.getAllValidReturnTypes();
  }

  public boolean validate(FPContext context, int expectedReturnType, Vector errors)
  {
    return mNode.validate(context, expectedReturnType, errors);
  }

  /** The variable this argument names, or null when it is not a plain variable. */
  public FPVariable getVariable()
  {
    // An argument such as a + 1 is a function node, not a variable, so it gives null.
    return mNode instanceof FPVariable ? (FPVariable)mNode : null;
  }
}
