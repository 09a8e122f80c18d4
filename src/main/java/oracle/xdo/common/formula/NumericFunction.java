package oracle.xdo.common.formula;

/**
 * Superclass of all functional objects that imply a numeric evaluation
 **/
public interface NumericFunction extends Formula
{
  double evaluate(FormulaContext context);
}
