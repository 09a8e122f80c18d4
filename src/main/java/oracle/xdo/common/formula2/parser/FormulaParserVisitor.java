package oracle.xdo.common.formula2.parser;

/**
 * Visitor over parse-tree nodes, with one overload per node class and a SimpleNode fallback.
 * ASTArray and ASTStart each send themselves to the matching overload from jjtAccept. Java picks
 * the overload from the static type of the argument.
 */
public interface FormulaParserVisitor
{
  public Object visit(SimpleNode node, Object data) throws ParseException;
  public Object visit(ASTFuncNode node, Object data) throws ParseException;
  public Object visit(ASTVarName node, Object data) throws ParseException;
  public Object visit(ASTStart node, Object data) throws ParseException;
  public Object visit(ASTArray node, Object data) throws ParseException;
  public Object visit(ASTConstant node, Object data) throws ParseException;
}
