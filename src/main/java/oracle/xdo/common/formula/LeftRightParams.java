/*
 * Holds the arguments of a multi-argument function until the function object is built; it cannot
 * be evaluated, and canReturnType is false for every type. Arguments form a left-nested chain, and
 * getParams walks it into a vector in source order.
 */
package oracle.xdo.common.formula;

import java.util.Vector;

public class LeftRightParams implements NumericFunction, StringFunction
{
  private Formula left;
  private Formula right;
  private int type;


  public LeftRightParams(Formula left, Formula right, int type)
  {
    this.left = left;
    this.right = right;
    this.type = type;
  }

  public double evaluate(FormulaContext context)
  {
    throw new RuntimeException("LeftRightParams.evaluate() should " +
                               "not be called.");
  }

  public String evaluateString(FormulaContext context)
  {
    throw new RuntimeException("LeftRightParams.evaluateString() " +
                               "should not be called.");
  }

  public boolean canReturnType(int rType)
  {
    return false;
  }

  /**
   * Recursing into the left link first keeps the order: LeftRightParams(LeftRightParams(a,b),c)
   * gives a, b, c.
   */
  private void fillParams(Vector v)
  {
    if (left instanceof LeftRightParams)
    {
      ((LeftRightParams)left).fillParams(v);
    }
    else if (left != null)
    {
      v.addElement(left);
    }

    if (right != null)
    {
      v.addElement(right);
    }
  }

  public Vector getParams(Vector v)
  {
    // A null vector is replaced by a new one, which is the one returned.
    if (v == null)
    {
      v = new Vector(5);
    }

    fillParams(v);
    return v;
  }

  public Formula getRight()
  {
    return right;
  }


}
