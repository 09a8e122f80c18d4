package oracle.xdo.common.formula2;

import java.util.Vector;

/**
 * A parsed formula, ready to be validated and evaluated.
 */
public interface FPParsedFormula
{
  FPData computeValue(FPContext context);

  /**
   * errors collects the messages; expectedReturnType is a bit mask of FPData types.
   */
  boolean validate(FPContext context, int expectedReturnType, Vector errors);

  int getAllValidReturnTypes();

  /** The variables the formula uses. */
  FPVariable[] getVariables();

  String getFormula();
}
