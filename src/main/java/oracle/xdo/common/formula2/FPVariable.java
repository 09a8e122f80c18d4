package oracle.xdo.common.formula2;

/**
 * A named value that formulas read and write.
 */
public interface FPVariable
{
  String getName();

  FPData getValue();

  void setValue(FPData data);

  /**
   * A bit mask of FPData types.
   */
  int getAllValidReturnTypes();
}
