package oracle.xdo.common.formula2.functions;

/**
 * sum(a1,a2,...) function: Finds the sum of all the arguments.
 */
public class FuncSum extends MultiArgsFunction
{
  public String getName()
  {
    // The summing itself is done in MultiArgsFunction.evaluate, which picks it by this name.
    return "sum";
  }
}
