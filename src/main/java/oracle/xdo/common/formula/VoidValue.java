package oracle.xdo.common.formula;

/**
 * Empty operand that claims no return type; NumericSingleFunctionType requires it on the left.
 */
public class VoidValue implements Formula
{
  public boolean canReturnType(int rType)
  {
    return false;
  }
  
}
