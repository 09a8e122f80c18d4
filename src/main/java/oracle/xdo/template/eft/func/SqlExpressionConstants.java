package oracle.xdo.template.eft.func;

/**
 * Token kinds of the eText expression parser (SqlExpression), and the kinds of the components it
 * puts on its grammar stack.
 */
public interface SqlExpressionConstants
{
  /**
   * Token kinds and component kinds share int values, so the two sets must stay apart.
   */
  public static final int EOF = 0;
  public static final int NULL = 18;
  public static final int INTEGER_LITERAL = 23;
  public static final int DECIMAL_LITERAL = 24;
  public static final int STRING_LITERAL = 34;
  public static final int IDENTIFIER = 40;
  public static final int OPERATOR = 41;

  /**
   * Component kinds start at 1000, above every token kind, so no token kind and component kind
   * share a value.
   */
  public static final int TYPE_FUNCTION = 1000;
  public static final int TYPE_COLUMN = 2000;
  public static final int TYPE_CALC = 3000;
  public static final int TYPE_LOGIC = 4000;
  public static final int TYPE_COMPARE = 5000;
  public static final int TYPE_XSL_VAR = 6000;
  public static final int TYPE_PARSED_EXP = 7000;
  public static final int TYPE_COLUMN_XPATH = 8000;
}
