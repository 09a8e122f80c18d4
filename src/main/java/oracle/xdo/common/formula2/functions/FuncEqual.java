/*
 * Registers the '==' operator name, with all comparison behaviour inherited from CompareOperator.
 */
package oracle.xdo.common.formula2.functions;

/**
 * Equal operator implementation - ==
 */
public class FuncEqual extends CompareOperator
{
  public FuncEqual()
  {
  }

  public String getName()
  {
    return "==";
  }
}
