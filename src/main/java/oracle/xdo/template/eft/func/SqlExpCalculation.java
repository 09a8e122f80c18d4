/*
 * Operator node of kind TYPE_CALC whose sub-kind records which arithmetic or concatenation
 * operator its text is.
 */
package oracle.xdo.template.eft.func;

public class SqlExpCalculation extends SqlExpComponent {
  public final static int TYPE_PLUS = 3001;
  public final static int TYPE_MINUS = 3002;
  public final static int TYPE_MULTIPLE = 3003;
  public final static int TYPE_DIVIDE = 3004;
  public final static int TYPE_CONCAT = 3005;
  public final static int TYPE_EXP = 3006;
  public final static int TYPE_POSSITIVE = 3007;
  public final static int TYPE_NEGTIVE = 3008;

  /**
   * Stays 0 for any operator text not matched in the constructor.
   */
  protected int _subkind = 0;

  public SqlExpCalculation(String op) {
    this(op, false);
  }

  /**
   * prefix tells unary from binary + and -, e.g. ("-", true) gives TYPE_NEGTIVE and ("-", false)
   * gives TYPE_MINUS; division matches only the text " DIV ", spaces included, in any case.
   */
  public SqlExpCalculation(String op, boolean prefix) {
    super(op, TYPE_CALC);
    if (op.length() == 1) {
      char c = op.charAt(0);
      switch (c) {
        case '+':
          _subkind = prefix? TYPE_POSSITIVE:TYPE_PLUS;
          break;
        case '-':
          _subkind = prefix? TYPE_NEGTIVE:TYPE_MINUS;
          break;
        case '*':
          _subkind = TYPE_MULTIPLE;
          break;
      }
    } else if ("||".equals(op)) {
      _subkind = TYPE_CONCAT;
    } else if ("**".equals(op)) {
      _subkind = TYPE_EXP;
    } else if (" DIV ".equalsIgnoreCase(op)) {
      _subkind = TYPE_DIVIDE;
    }
  }

  /**
   * Returns this class's own sub-kind, separate from the inherited _subType.
   */
  public int getSubType() {
    return _subkind;
  }

  public String toString() {
    return "OP("+_kind+","+_subkind+"): ["+_component+"]";
  }
}
