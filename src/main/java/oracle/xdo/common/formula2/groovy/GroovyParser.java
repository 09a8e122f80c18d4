package oracle.xdo.common.formula2.groovy;

import groovy.lang.GroovyShell;
import groovy.lang.Script;

import java.util.ArrayList;

import oracle.xdo.common.formula2.FPParsedFormula;
import oracle.xdo.common.formula2.FPVariable;
import oracle.xdo.common.formula2.impl.BaseParser;

/**
 * Parses a Groovy script into a ParsedGroovy. The parser's variables whose names the script
 * text holds are bound to the script before each run and read back after it.
 */
public class GroovyParser extends BaseParser
{
  /**
   * One shell serves every parse of this parser.
   */
  private final GroovyShell mShell = new GroovyShell();

  public FPParsedFormula parse(String source)
  {
    // Errors of an earlier parse are cleared first.
    clearReportError();
    Script script;
    try
    {
      script = mShell.parse(source);
    }
    catch (Exception e)
    {
      reportError(e.getMessage());
      return null;
    }
    ParsedGroovy pg = new ParsedGroovy(source, script);
    ArrayList<FPVariable> used = new ArrayList<FPVariable>();
    for (FPVariable v : getVariables())
      if (source.indexOf(v.getName()) >= 0)
        used.add(v);
    pg.setVariables(used.toArray(new FPVariable[used.size()]));
    return pg;
  }
}
