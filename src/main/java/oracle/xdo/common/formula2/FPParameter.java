package oracle.xdo.common.formula2;

import java.util.Vector;

/**
 * One argument of a function: a node of the parsed formula that gives a value.
 */
public interface FPParameter
{
  FPData computeValue(FPContext context);

  /**
   * A bit mask of the FPData types the value can have.
   */
  int getAllValidReturnTypes();

  boolean validate(FPContext context, int expectedReturnType, Vector errors);
}
