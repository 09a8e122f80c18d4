package oracle.xdo.template.rtf.field.function;

import java.util.Vector;

import oracle.xdo.template.eft.func.SqlExpComponent;

/**
 * The Word formula function SUM(a, b, ...) as an XPath expression. The formula functions are
 * loaded by name (RTF_ and the function name) by RTFFormula; each takes the arguments (numbers
 * or variables of table cells) and returns the expression. The cell range ABOVE stands for the
 * numbers in the formula's column of the table (without the formula's own cell); the other cell
 * ranges are not supported.
 */
public class RTF_SUM
{
  /** the cells of ABOVE in the copy of the table (var-table); xxxx is the column, set with the table */
  static final String COLUMN = "$var-table//fo:table-row/fo:table-cell[xxxx][number(.) = number(.)]";

  public String evaluateExpression(Vector params)
  {
    // In COLUMN, number(.) = number(.) is false for a non-numeric cell because NaN never equals
    // itself, so text cells are left out of the sum.
    return isAbove(params) ? "sum(" + COLUMN + ")" : join(params, " + ");
  }

  static boolean isAbove(Vector params)
  {
    // ABOVE counts only as the sole argument; mixed with others it reaches arg and is rejected
    // there.
    return params.size() == 1 && "ABOVE".equals(((SqlExpComponent) params.elementAt(0)).getComponent().trim());
  }

  /** the arguments joined by the operator, in brackets */
  static String join(Vector params, String op)
  {
    StringBuffer sb = new StringBuffer("(");
    for (int i = 0; i < params.size(); i++)
    {
      sb.append(i > 0 ? op : "").append(arg(params, i));
    }
    return sb.append(')').toString();
  }

  static String arg(Vector params, int i)
  {
    String s = ((SqlExpComponent) params.elementAt(i)).getComponent().trim();
    // Cell range names are rejected here, so they never end up in the expression as number(ABOVE).
    if ("ABOVE".equals(s) || "BELOW".equals(s) || "LEFT".equals(s) || "RIGHT".equals(s))
    {
      throw new IllegalArgumentException("Unsupported cell range: " + s);
    }
    return "number(" + s + ")";
  }

  /** the smallest (or, with max, largest) argument */
  static String extreme(Vector params, boolean max)
  {
    String r = arg(params, 0);
    for (int i = 1; i < params.size(); i++)
    {
      String b = arg(params, i);
      // Picks by arithmetic: a true comparison is 1 and a false one is 0. For example, with max, r
      // = 3 and b = 5 give 3*0 + 5*1 = 5. r appears three times, so the expression roughly triples
      // with each argument.
      r = "(" + r + " * number(" + r + (max ? " >= " : " <= ") + b + ") + " + b + " * number(" + r + (max ? " < " : " > ") + b + "))";
    }
    return r;
  }
}
