package oracle.xdo.common.formula2;

import java.util.Vector;

/**
 * A function or operator of the formula language, looked up by its name.
 */
public interface FPFunction
{
  String getName();

  FPData evaluate(FPContext context, FPParameter[] args);

  /**
   * Adds messages to errors and returns false when the arguments do not fit.
   */
  boolean validate(FPParameter[] args, int expectedReturnType, Vector errors);

  /**
   * A bit mask of FPData types.
   */
  int getAllValidReturnTypes(FPParameter[] args);
}
