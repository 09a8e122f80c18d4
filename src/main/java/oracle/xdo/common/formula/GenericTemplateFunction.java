/*
 * Wraps the formula for a function's first argument and forwards each evaluation to it through a
 * cast, so one wrapper can act as numeric, string or boolean; a cast fails with ClassCastException
 * only when a kind is evaluated that the wrapped formula lacks. canReturnType is forwarded too.
 * GenericTemplateType builds it for a function-name token whose left side is empty.
 */
package oracle.xdo.common.formula;

/**
 * Generic function that will evaluate functions which has a well-known return type
 **/
public class GenericTemplateFunction implements NumericFunction, StringFunction, BooleanFunction
{
  private Formula expression;

  public GenericTemplateFunction(Formula expression)
  {
    this.expression = expression;
  }

  public double evaluate(FormulaContext context)
  {
    double leftValue = ((NumericFunction)expression).evaluate(context);
    return leftValue;
  }

  public String evaluateString(FormulaContext context)
  {
    String leftValue = ((StringFunction)expression).evaluateString(context);
    return leftValue;
  }

  public boolean canReturnType(int rType)
  {
    return expression.canReturnType(rType);
  }

  public int evaluateBoolean(FormulaContext context)
  {
    int leftValue = ((BooleanFunction)expression).evaluateBoolean(context);
    return leftValue;
  }
}
