package oracle.xdo.common.formula2;

/**
 * Parses formula text into FPParsedFormula objects and keeps the variables they use.
 */
public interface FPParser
{
  /** Returns null when the text can not be parsed; the errors are then in getParseErrors(). */
  FPParsedFormula parse(String formula);

  /**
   * The messages of the last failed parse.
   */
  String[] getParseErrors();

  /**
   * Keeps one variable per name in this parser.
   */
  FPVariable getOrCreateVariable(String name);

  FPVariable[] getVariables();

  void setShareVariablesAmongFormula(boolean toShare);

  void setRemovePrefixDollarVariableName(boolean toRemove);
}
