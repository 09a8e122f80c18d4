/*
 * Base for functions taking a variable number of arguments: it gives neutral results (NaN, null,
 * BOOL_UNKNOWN) for any kind a subclass does not override, and helpers to check that two arguments
 * share a return kind and to flatten the parser's argument chain.
 */
package oracle.xdo.common.formula;

import java.util.Vector;

public abstract class MultiParamsFunction implements
  NumericFunction, StringFunction, BooleanFunction
{
  public double evaluate(FormulaContext context)
  {
    return Double.NaN;
  }

  public String evaluateString(FormulaContext context)
  {
    return null;
  }

  public int evaluateBoolean(FormulaContext context)
  {
    return FunctionConstant.BOOL_UNKNOWN;
  }

  /**
   * True when both formulas can return boolean, or both numeric, or both string; a NullValue pairs
   * with anything because it accepts every type.
   */
  protected final boolean sameRetType(Formula first, Formula second)
  {
    return ((first.canReturnType(FunctionConstant.FRET_BOOLEAN) &&
             second.canReturnType(FunctionConstant.FRET_BOOLEAN)) ||
            (first.canReturnType(FunctionConstant.FRET_NUMERIC) &&
             second.canReturnType(FunctionConstant.FRET_NUMERIC)) ||
            (first.canReturnType(FunctionConstant.FRET_STRING) &&
             second.canReturnType(FunctionConstant.FRET_STRING)));
  }

  /**
   * For CONCAT(a,b,c) left is LeftRightParams(wrapped a, b) and right is c, giving [wrapped a, b,
   * c]; a VoidValue or null on either top-level side is dropped, so a one-argument call yields one
   * element.
   */
  protected final Formula[] getParams(Formula left, Formula right)
  {
    Vector v = new Vector(5);

    if (left instanceof LeftRightParams)
    {
      ((LeftRightParams)left).getParams(v);
    }
    else if (left != null && !(left instanceof VoidValue))
    {
      v.addElement(left);
    }

    if (right != null && !(right instanceof VoidValue))
    {
      v.addElement(right);
    }
    return (Formula[])v.toArray(new Formula[v.size()]);
  }
}
