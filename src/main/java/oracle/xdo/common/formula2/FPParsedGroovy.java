package oracle.xdo.common.formula2;

/**
 * A parsed Groovy script or function.
 */
public interface FPParsedGroovy extends FPParsedFormula
{
  /** The function's parameters, bound by position. */
  FPVariable[] getParams();
}
