package oracle.xdo.template.rtf.xpath2;

/**
 * The Compiler interface to create an Expression object.
 * Typical description is given below:
 * <pre>
 * CompilerImpl compiler = new CompilerImpl();
 * XPath xpath = new XPath(compiler);
 * Expression expr = (Expression)xpath.parse("/foo/bar");
 * </pre>
 */
public interface Compiler {

  /**
   * Creates a qualified name.
   *
   * @param   prefix         the namespace prefix
   * @param   localName      the local name
   * @return  the QName object
   */
  Object qname(String prefix, String localName);

  /**
   * Creates a location path.
   *
   * @param   absolute       the flag which shows if it's an absolute path
   * @param   steps          the array of steps
   * @return  the LocationPath object
   */
  Object locationPath(boolean absolute, Object[] steps);

  /**
   * Creates a node name test that is used inside a step expression.
   *
   * @param   nodeName       the node name
   * @return  the QNameNodeTest object
   */
  Object nodeNameTest(Object nodeName);

  /**
   * Creates a processing instruction test that is used inside a step expression.
   *
   * @param   target         the optional target 
   * @return  the ProcessingInstructionNodeTest object
   */
  Object processingInstructionTest(String target);

  /**
   * Creates a node type test that is used inside a step expression.
   *
   * @param   nodeType       the node type
   * @return  the TypeNodeTest object
   */
  Object nodeTypeTest(int nodeType);

  /**
   * Creates a literal.
   * 
   * @param   literal        the String literal
   * @return  the Literal object
   */
  Object literal(String literal);

  /**
   * Creates a number.
   *
   * @param   number         the number in a string representation
   * @return  the Number object
   */
  Object number(String number);

  /**
   * Creates a function. The expanded name of the function has the default
   * namespace prefix.
   * 
   * @param   name           the function name
   * @param   args           the arguments of the function
   * @return  the Function object
   */
  Object function(Object name, Object[] args);

  /**
   * Creates a function. For example, if you need to create a function object
   * for XPath core function string:ends-with(a, b), you can do like this:
   * <pre>
   * CompilerImpl ci = ...;
   * Expression[] args = new Expression[] {a, b};
   * Object f = ci.function(CompilerImpl.CORE_STRING_ENDS_WITH, args);
   * </pre>
   * 
   * @param   fcode          the function code
   * @param   args           the arguments of the function            
   * @return  the Function object
   */
  Object function(int fcode, Object[] args);

  /**
   * Creates a union. Its instance is a Set object (a NodeSet value).
   * 
   * @param   args           the node-sets
   * @return  the Union object
   */
  Object union(Object[] args);

  /**
   * Creates a calculation of functions.
   * 
   * @param   expr           the expression or null
   * @param   filters        the optional list of filters
   * @param   funcs          the list of functions
   * @return  the CalcExpr object
   */
  Object expressionPath(Object expr, Object[] filters, Object[] funcs);

  /**
   * Creates a OR expression.
   *
   * @param   args           the expressions to be OR-ed
   * @return  the OrExpr object
   */
  Object or(Object[] args);

  /**
   * Creates a AND expression.
   * 
   * @param   args           the expressions to be AND-ed
   * @return  the AndExpr object
   */
  Object and(Object[] args);

  /**
   * Creates a binary operation: DIV, MOD, etc.
   * 
   * @param   oper           the operation
   * @param   left           the left expression
   * @param   right          the right expression
   * @return  the BinaryExpr object
   */
  Object binaryOper(Token oper, Object left, Object right);

  /**
   * Creates an additive expression (A + B + C ...).
   * 
   * @param   args           the aggregates
   * @return  the SumExpr object
   */
  Object sum(Object[] args);

  /**
   * Creates an unary minus expression.
   * 
   * @param   arg            the expression with minus
   * @return  the UnaryMinus object
   */
  Object minus(Object arg);

  /**
   * Creates a variable reference.
   * 
   * @param   name           the variable name
   * @return  the VariableRef object
   */
  Object variableReference(Object name);

  /**
   * Creates a step expression.
   * 
   * @param   axis           the XPath axis
   * @param   nodeTest       the NodeTest expression
   * @param   predicates     the predicate expressions
   * @return  the Step object
   */
  Object step(int axis, Object nodeTest, Object[] predicates);

  /**
   * Creates a braket expression.
   * 
   * @param   expr           the expression
   * @return  the non-null
   */
  Object braket(Object expr);

  /**
   * Notification of the moment, when parser enters a predicate.
   * 
   * @return  the non-null object to be passed to outofPredicate method
   */
  Object intoPredicate();

  /**
   * Notification of the moment, when parser leaves a predicate. 
   * 
   * @param   obj            the object to mark predicate
   */
  void outofPredicate(Object obj);
}
