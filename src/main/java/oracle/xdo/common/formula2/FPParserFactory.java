/*
 * Creates the two parsers: FormulaParser for the formula grammar and GroovyParser for Groovy
 * scripts, each call giving a new instance.
 */
package oracle.xdo.common.formula2;

import oracle.xdo.common.formula2.groovy.GroovyParser;
import oracle.xdo.common.formula2.parser.FormulaParser;

/**
 * Utility class to create FPParser.
 */
public class FPParserFactory
{
  public static FPParser createFormulaParser()
  {
    return new FormulaParser();
  }

  public static FPParser createGroovyParser()
  {
    return new GroovyParser();
  }
}
