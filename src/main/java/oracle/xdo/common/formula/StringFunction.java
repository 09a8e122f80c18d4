/*
 * Contract for formula nodes that yield a String when evaluated.
 */
package oracle.xdo.common.formula;

public interface StringFunction extends Formula
{
  public String evaluateString(FormulaContext context); 
}
