/*
 * Maps an operator's text to a logic component with a subtype code, upper-casing the text and
 * turning "!=" into "<>" so both spellings give TYPE_NE.
 */
package oracle.xdo.template.eft.func;

/**
 * A logical or comparison operator of an expression.
 */
public class SqlExpLogic extends SqlExpComponent
{
  public final static int TYPE_AND = 4001;
  public final static int TYPE_OR = 4002;
  public final static int TYPE_NOT = 4003;
  public final static int TYPE_EQ = 4004;
  public final static int TYPE_NE = 4005;
  public final static int TYPE_LT = 4006;
  public final static int TYPE_LE = 4007;
  public final static int TYPE_GT = 4008;
  public final static int TYPE_GE = 4009;
  public final static int TYPE_LIKE = 4010;
  public final static int TYPE_IS_NULL = 4020;
  public final static int TYPE_IS_NOT_NULL = 4021;

  private static final String[] OPS = {"AND", "OR", "NOT", "=", "<>", "<", "<=", ">", ">=", "LIKE"};

  public SqlExpLogic(String op)
  {
    super(op.toUpperCase(), TYPE_LOGIC);
    String o = "!=".equals(op) ? "<>" : _component;
    _component = o;
    if ("IS NULL".equals(o)) _subType = TYPE_IS_NULL;
    else if ("IS NOT NULL".equals(o)) _subType = TYPE_IS_NOT_NULL;
    // The subtype is 4001 plus the position in OPS: "<=" at position 6 gives 4007, which is
    // TYPE_LE. The IS NULL forms are not in OPS and keep the subtype set above.
    for (int i = 0; i < OPS.length; i++)
      if (OPS[i].equals(o)) _subType = 4001 + i;
  }
}
