/*
 * Configures NumericFunction for 'floor', allowing up to two arguments and selecting the FLOOR
 * function code.
 */
package oracle.xdo.common.formula2.functions;

/**
 * Floor function.
 */
public class FuncFloor extends NumericFunction
{
  public FuncFloor()
  {
    mMaxNoOfArgument = 2;
    mFuncCode = NumericFunction.FuncCode.FLOOR;

  }

  public String getName()
  {
    return "floor";
  }
}
