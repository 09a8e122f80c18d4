/*
 * Registers the '>' operator name, with all comparison behaviour inherited from CompareOperator.
 */
package oracle.xdo.common.formula2.functions;

/**
 * Greater-than operator implementation - >
 */
public class FuncGT extends CompareOperator
{
  public FuncGT()
  {
  }

  public String getName()
  {
    return ">";
  }
}
