package oracle.xdo.common.formula2.impl;

import java.util.HashMap;

import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.functions.*;

/**
 * The registry of the formula functions and operators, by the name each one gives.
 */
public class FunctionManager
{
  private static final HashMap<String, FPFunction> sFunctions = new HashMap<String, FPFunction>();

  /**
   * Filled once when the class loads and shared by all instances.
   */
  static
  {
    FPFunction[] fs = {
      new FuncConcat(), new FuncDate(), new FuncDecode(), new FuncDivide(), new FuncDoPLSQL(), new FuncEqual(),
      new FuncFloor(), new FuncFormatCurrency(), new FuncFormatDate(), new FuncFormatNumber(),
      new FuncGEQ(), new FuncGT(), new FuncSetV(), new FuncString(), new FuncSubString(),
      new FuncSubtract(), new FuncSum(), new FuncSysdate(), new FuncToLowerCase(),
      new FuncToUpperCase(), new FuncTrim(), new FuncUMinus(),
      // operators and functions whose base class works by name
      new NumericOperator() { public String getName() { return "+"; } },
      new NumericOperator() { public String getName() { return "*"; } },
      new NumericOperator() { public String getName() { return "%"; } },
      new CompareOperator() { public String getName() { return "!="; } },
      new CompareOperator() { public String getName() { return "<"; } },
      new CompareOperator() { public String getName() { return "<="; } },
      new LogicalOperator() { public String getName() { return "&&"; } },
      new LogicalOperator() { public String getName() { return "||"; } },
      new LogicalOperator() { public String getName() { return "!"; } },
      new MultiArgsFunction() { public String getName() { return "min"; } },
      new MultiArgsFunction() { public String getName() { return "max"; } },
      new MultiArgsFunction() { public String getName() { return "avg"; } },
    };
    // A later entry with the same name replaces an earlier one.
    for (FPFunction f : fs)
      sFunctions.put(f.getName(), f);
  }

  /** Returns null for an unknown name. */
  public FPFunction getFunction(String name)
  {
    // The name must be exactly what getName gives, e.g. "!=".
    FPFunction f = sFunctions.get(name);
    // FuncDecode keeps its value type and usage mode, so each use gets its own instance
    return f instanceof FuncDecode ? new FuncDecode() : f;
  }
}
