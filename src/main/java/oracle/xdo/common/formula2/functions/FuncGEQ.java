/*
 * Registers the '>=' operator name, with all comparison behaviour inherited from CompareOperator.
 */
package oracle.xdo.common.formula2.functions;

/**
 * Greater-or-equal operator implementation - >=
 */
public class FuncGEQ extends CompareOperator
{
  public FuncGEQ()
  {
  }

  public String getName()
  {
    return ">=";
  }
}
