/*
 * Builds the typed expression tree for a formula, either from parser tokens or from an XML
 * description made of function, field and literal elements. createExpressionNode walks the XML
 * recursively and hands each node to createFunctionExpression, createOperatorExpression or one of
 * the terminal constructors, and createTerminalExpression handles a single token. A function
 * expression gets its wrapper class from the function's category in the context's FunctionLibrary;
 * for text, logical and information functions the result type also decides the wrapper. An
 * operator expression first has its operand types checked and then collects its operands in order.
 * As a side effect, non-constant fields, analytic expressions and single-field aggregates are
 * recorded in the EvaluationContext, so the context passed in should be the one used later for
 * evaluation.
 */
package oracle.xdo.template.online.dms.formula.impl;

import java.util.ArrayList;
import java.util.List;

import oracle.xdo.template.online.dms.formula.EvaluationContext;
import oracle.xdo.template.online.dms.formula.Expression;
import oracle.xdo.template.online.dms.formula.ExpressionContext;
import oracle.xdo.template.online.dms.formula.FormulaException;
import oracle.xdo.template.online.dms.formula.Function;
import oracle.xdo.template.online.dms.formula.Token;
import oracle.xdo.template.online.dms.formula.function.BaseFunction;
import oracle.xdo.template.online.dms.formula.function.FunctionLibrary;
import oracle.xdo.template.online.dms.formula.function.InformationFunction;
import oracle.xdo.template.online.dms.formula.function.LogicalFunction;
import oracle.xdo.template.online.dms.formula.util.InvalidArgumentException;
import oracle.xdo.template.online.dms.formula.util.InvalidOperandException;
import oracle.xdo.template.online.dms.formula.util.MessageUtil;
import oracle.xdo.template.online.dms.formula.util.ResourcesKeys;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is a factory for creating expression objects and provide the following
 * services:
 *   - determine the category of a function.
 *   - determine, given a function category and the argument types, which expression
 *     to use.
 *
 */
public class FormulaExpressionFactory implements ResourcesKeys {
    /**
     * Shared instance, created lazily by instance(). The factory holds no other state, so every
     * caller that gets this object uses the same factory.
     */
    private static FormulaExpressionFactory sFunctionFactory = null;

    private FormulaExpressionFactory() {
    }

    public static FormulaExpressionFactory instance() {
        // Created on the first call only; later calls return the stored object.
        if (sFunctionFactory == null) {
            sFunctionFactory = new FormulaExpressionFactory();
        }
        return sFunctionFactory;
    }

    /**
     * Returns the data type of the last expression in the list, or null for a null or empty list.
     * For LOGICAL functions this picks the wrapper: in IF(cond, a, b) it is the type of b.
     */
    private ExpressionContext.DATA_TYPE getResultType(List<Expression> expressions) {
        if (expressions != null && expressions.size() > 0) {
            return expressions.get(expressions.size() - 1).getDataType();
        }
        return null;
    }
    
    /**
     * To see if it is a valid TRIM function, the first argument must be constant and a 2-length string 
     * starting with 'B', 'L' or 'T'. 
     * But it doesn't check if the length of the trim-string (second argument) is no longer than 1. 
     * @param type
     * @param subExpressions
     * @return the trim mode character, or ' ' if it is not such a TRIM function
     */
    private char checkTrimFunction(Token.TYPE type, List<Expression> subExpressions) {
        // A space marks a call that is not a mode-prefixed TRIM, and the caller compares against
        // it.
        char c = ' ';
        if (type == Token.TYPE.TRIM ) {
     
            // Only the two-argument form is inspected, and the mode must be a constant terminal,
            // so a field or a nested call as the first argument falls back to a plain TRIM.
            // Example: a first argument whose terminal value is two characters long and starts
            // with 'L' returns 'L'; one starting with 'X', or three characters long, returns a
            // space.
            if (subExpressions != null && subExpressions.size() == 2) {
                Expression expr1 = subExpressions.get(0);
                if (expr1.isConstant() && expr1.isTerminal()) {
                    String terminalValue = expr1.getTerminalValue();
                    if (terminalValue.length() == 2) {
                        char c1 = terminalValue.charAt(0);
                        if (c1 == 'B' || c1 == 'L' || c1 == 'T') {
                            c = c1;
                        }
                    }
                }
            }
        }
        return c;
    }

    /**
     * Create an expression associated with a Function
     * @param type  the function type
     * @param childExpressions the argument expressions for this function
     * @param ctx
     * @return
     * @throws InvalidArgumentException
     */
    public Expression createFunctionExpression(Token.TYPE type, List<Expression> childExpressions,
                                               EvaluationContext ctx) throws InvalidArgumentException {
        // ctx must be an EvaluationContextImpl, because the function library and the registration
        // methods used below are reached through this cast.
        FunctionLibrary functionLibrary = ((EvaluationContextImpl)ctx).getFunctionLibrary();
        Expression funcExpr = null;
        // The category is looked up by the enum name of the token type, and it drives the switch
        // below.
        Function.CATEGORY type2 = functionLibrary.getFunctionCategory(type.name());
        // Works on a copy, so the TRIM argument swap below does not change the caller's list. This
        // copy becomes the new expression's children.
        List<Expression> subExpressions = new ArrayList<Expression>(childExpressions);
        switch (type2) {
            case MATH:
                funcExpr =
                        new MathFunctionExpression(ctx, functionLibrary.createMathFunction(type, subExpressions, ctx));
                break;
            case AGGREGATION:
                funcExpr =
                        new AggregateFunctionExpression(ctx, functionLibrary.createAggregateFunction(type, subExpressions, ctx));
                break;
            case ANALYTIC:
                 // Running aggregates reuse the aggregate function factory but get a
                 // RunningAggregateExpression wrapper. Other analytic functions are wrapped as
                 // AnalyticFunctionExpression.
                 if (FunctionLibrary.isRunningAggregate(type)) {
                     funcExpr =
                         new RunningAggregateExpression(ctx, functionLibrary.createAggregateFunction(type, subExpressions, ctx));
                 } else if (functionLibrary.isAnalytic(type)) {
                     if (type == Token.TYPE.RANK || type == Token.TYPE.PERCENT_RANK)
                         funcExpr =
                                 new AnalyticFunctionExpression(ctx, functionLibrary.createAnalyticFunction(type,
                                                                                                       subExpressions,
                                                                                                       ctx));
                     else
                         funcExpr =
                                 new AnalyticFunctionExpression(ctx, functionLibrary.createAnalyticFunction(type,
                                                                                                       subExpressions,
                                                                                                       ctx));
                     // Analytic expressions are also added to the context's collection of analytic
                     // expressions.
                     if (funcExpr instanceof AnalyticFunctionExpression) {
                         ((EvaluationContextImpl)ctx).addAnalyticFunctionExpression((AnalyticFunctionExpression)funcExpr);
                     }
                 }
                 break;
            case TEXT:
                // This function object is used only to read the result type. Each branch below
                // asks the library for a new text function and wraps that one.
                BaseFunction txtFunction = functionLibrary.createTextFunction(type, subExpressions, ctx);
                ExpressionContext.DATA_TYPE nodeType = txtFunction.getResultType();
                if (nodeType == ExpressionContext.DATA_TYPE.INTEGER) {
                    funcExpr =
                            new IntegerFunctionExpression(ctx, functionLibrary.createTextFunction(type, subExpressions,
                                                                                                  ctx));
                }
                else if (nodeType == ExpressionContext.DATA_TYPE.BOOLEAN) {
                    funcExpr =
                            new BooleanFunctionExpression(ctx, functionLibrary.createTextFunction(type, subExpressions,
                                                                                                  ctx));
                } else {
                    // A TRIM without a mode, and every other text function, goes straight to
                    // TextFunctionExpression.
                    char c =checkTrimFunction(type, subExpressions);
                    if (c == ' ') {
                        funcExpr =
                                new TextFunctionExpression(ctx, functionLibrary.createTextFunction(type, subExpressions,
                                                                                                   ctx));
                    } else {
                        // The two arguments are swapped so that the trim string comes first and
                        // the mode literal second. The mode letter then maps to a token: 'T' to
                        // RTRIM, 'B' to TRIM, 'L' to LTRIM. Because subExpressions is the list
                        // later set as children, the stored children keep the swapped order.
                        Expression expr0 = subExpressions.get(0);
                        subExpressions.set(0, subExpressions.get(1));
                        subExpressions.set(1, expr0);
                        if (c == 'T') {
                            funcExpr = new TextFunctionExpression(ctx, functionLibrary.createTextFunction(Token.TYPE.RTRIM, subExpressions, ctx));
                        } else if (c == 'B'){
                            funcExpr = new TextFunctionExpression(ctx, functionLibrary.createTextFunction(Token.TYPE.TRIM, subExpressions, ctx));
                        } else if (c == 'L') {
                            funcExpr = new TextFunctionExpression(ctx, functionLibrary.createTextFunction(Token.TYPE.LTRIM, subExpressions, ctx));
                        }
                    }
                }
                break;
            case DATE:
                funcExpr =
                        new DateFunctionExpression(ctx, functionLibrary.createDateFunction(type, subExpressions, ctx));
                break;
            case LOGICAL:
                // The wrapper depends on the operator. Boolean operators in LOGICAL_OPERATORS give
                // a BooleanFunctionExpression, the conditional forms are typed by their last
                // argument, and EXECB, EXECN, EXECT and EXECD fix the type by their token.
                LogicalFunction logicFunc = functionLibrary.createLogicalFunction(type, subExpressions, ctx);
                ExpressionContext.DATA_TYPE dty = getResultType(subExpressions);
                if (ExpressionContext.LOGICAL_OPERATORS.contains(type)) {
                    funcExpr = new BooleanFunctionExpression(ctx, logicFunc);
                } else if (type == Token.TYPE.IF || type == Token.TYPE.CASE || type == Token.TYPE.IFBLANK ||
                    type == Token.TYPE.EXEC) {
                    // Example: IF(x > 1, 2, 3) has a numeric last argument and gives
                    // NumberConditionalExpression. If the last argument were a DATE field, the
                    // result would be DateConditionalExpression, and any other type falls through
                    // to the text wrapper.
                    if (ExpressionContext.NUMBER_TYPES.contains(dty)) {
                        funcExpr = new NumberConditionalExpression(ctx, logicFunc);
                    } else if (dty == ExpressionContext.DATA_TYPE.DATE) {
                        funcExpr = new DateConditionalExpression(ctx, logicFunc);
                    } else {
                        funcExpr = new TextConditionalExpression(ctx, logicFunc);
                    }
                } else if (type == Token.TYPE.EXECB) {
                    funcExpr = new BooleanFunctionExpression(ctx, logicFunc);
                } else if (type == Token.TYPE.EXECN) {
                    funcExpr = new NumberConditionalExpression(ctx, logicFunc);
                } else if (type == Token.TYPE.EXECT) {
                    funcExpr = new TextConditionalExpression(ctx, logicFunc);
                } else if (type == Token.TYPE.EXECD) {
                    funcExpr = new DateConditionalExpression(ctx, logicFunc);
                }
                break;
            case INFORMATION:
                InformationFunction func = functionLibrary.createInformationFunction(type, subExpressions, ctx);
                // Information functions are wrapped by result type. BOOLEAN, INTEGER and NUMBER
                // each get their own wrapper, and every other type is treated as text.
                ExpressionContext.DATA_TYPE resultType = func.getResultType();
                if (resultType == ExpressionContext.DATA_TYPE.BOOLEAN) {
                    funcExpr = new BooleanFunctionExpression(ctx, func);
                }
                else if (resultType == ExpressionContext.DATA_TYPE.INTEGER) {
                    funcExpr = new IntegerFunctionExpression(ctx, func);
                }
                else if (resultType == ExpressionContext.DATA_TYPE.NUMBER) {
                    funcExpr = new NumberFunctionExpression(ctx, func);
                }
                else 
                    funcExpr = new TextFunctionExpression(ctx, func);
                break;
        }
        // Arguments are attached only here, after the wrapper exists. A null or empty argument
        // list throws IllegalArgumentException unless FunctionLibrary lists the type as a
        // no-argument function.
        if ((subExpressions != null && !subExpressions.isEmpty()) || (FunctionLibrary.isNoArgumentFunction(type))) {
            funcExpr.setSubExpressions(subExpressions);
        } else {
            String errMsg = "Function " + type.name() + " should have at least one argument.";
            throw new IllegalArgumentException(errMsg);
        }
        // Only an aggregate with exactly one child that is a non-constant terminal (a single field
        // reference) is registered. An aggregate over a constant, or over a nested expression, is
        // not registered.
        if (funcExpr.isAggregation() && funcExpr.getChildExpressions().size() == 1) {
            //an aggregate over a single field is registered with the evaluation context.
            Expression child = funcExpr.getChildExpressionAt(0);
            if (child.isTerminal()) {
                if (!child.isConstant()) {
                    ((EvaluationContextImpl)ctx).registerAggregate((AggregateFunctionExpression)funcExpr);
                }
            }
        }
        return funcExpr;
    }


    /**
     * Create a terminal expression
     * @param tk the token forming the expression
     * @param ectx the evaluation context
     * @return
     */
    public Expression createTerminalExpression(Token tk, EvaluationContext ectx) {
        Expression expr = null;
        Token.TYPE type = tk.getTokenType();
        // The token must be an OperatorToken, or this cast throws. Its type selects the terminal
        // class: _N gives a number, _T text, _D a date and _B a boolean.
        OperatorToken opToken =(OperatorToken)tk;
        boolean isConstant = opToken.isConstant();
        switch (type) {
            case _N:
                expr = new NumberOperator(ectx, opToken.getTerminalValue(), isConstant);
                // A multivalued number token keeps its whole value list on the NumberOperator, in
                // addition to the terminal value.
                if (opToken.isMultivalued()) {
                    List<String> values = opToken.getValues();
                    ((NumberOperator)expr).setMultiValues(values);
                }
                break;
            case _T:
                expr = new TextOperator(ectx, opToken.getTerminalValue(), isConstant);
                break;
            case _D:
                expr = new DateOperator(ectx, opToken.getTerminalValue(), isConstant);
                break;
            case _B:
                expr = new BooleanOperator(ectx, opToken.getTerminalValue(), isConstant);
                break;
        } 
        // Every non-constant terminal is treated as a field reference and registered with the
        // context; constants are not registered.
        if (!isConstant) {
            ectx.addFieldVariable(expr);
        }
        return expr;
    }
    
    /**
     * Checks the operand count and the type compatibility through BaseFunction.compatibleTypes,
     * and throws InvalidOperandException with a formatted message at the first failure. For binary
     * operators the count must be exactly 2. For other operators the expected count equals the
     * actual count, so only the first operand's type is checked.
     */
    private void validateOperands(Token.TYPE opType, List<Expression> children, ExpressionContext.DATA_TYPE expectedType,
                                  boolean isBinary) throws InvalidOperandException {
        Expression lhs = children.get(0);
        String expressionText = lhs.getEvaluationContext().getExpressionText();
        ExpressionContext.DATA_TYPE type = lhs.getDataType();
        String op = Token.TYPE2SYMBOL.get(opType);
        int cnt = children.size();
        int operandCnt = isBinary ? 2 : cnt;
        if (cnt != operandCnt) {
            throw new InvalidOperandException(MessageUtil.format("INVALID_OPERAND", op, expressionText, 0, cnt, operandCnt));
        }
        if (isBinary) {
            ExpressionContext.DATA_TYPE rhsType = children.get(1).getDataType();
            // GENERIC accepts any type as long as the two sides agree. The expected type becomes
            // the right operand's type, and only the left operand is checked against it. Example:
            // NUMBER < NUMBER passes, while NUMBER < TEXT passes only if compatibleTypes accepts
            // that pair.
            if (expectedType == ExpressionContext.DATA_TYPE.GENERIC) {
                expectedType = rhsType;
                if (!BaseFunction.compatibleTypes(type, expectedType)) {
                    throw new InvalidOperandException(MessageUtil.format("INVALID_OPERAND", op, expressionText, 1, type,
                                                                         rhsType, expectedType, expectedType));
                }
            } else if (!BaseFunction.compatibleTypes(type, expectedType) ||              
                !BaseFunction.compatibleTypes(rhsType, expectedType)) {
               // With a fixed expected type, both operands must be compatible with it; for MINUS,
               // for example, both must be compatible with NUMBER.
               throw new InvalidOperandException(MessageUtil.format("INVALID_OPERAND", op, expressionText, 2, type,
                                                                    rhsType, expectedType, expectedType));
            }
            
        } else if (!BaseFunction.compatibleTypes(type, expectedType)) {
            throw new InvalidOperandException(MessageUtil.format("INVALID_OPERAND", op, expressionText, 1, type,
                                                                 expectedType));
        }
    }

    /**
     * Create  an operator expression 
     * @param type
     * @param childExpressions
     * @return
     */
    public Expression createOperatorExpression(Token.TYPE type, List<Expression> childExpressions, EvaluationContext ectx) throws InvalidOperandException{
        Expression expr = null;
        // childExpressions must hold at least one operand. rhs stays null for single-operand
        // operators such as _NOT_.
        Expression lhs = childExpressions.get(0); 
        Expression rhs = null;
        if (childExpressions.size() > 1) {
            rhs = childExpressions.get(1);
        }
        boolean retIntegral = false;
        //first create based on the operator
        switch (type) {

            // PLUS, MINUS, MULT and EXPONENT mark the result integral when both operands are
            // integral, then fall through to the validation and construction shared with DIV. DIV
            // leaves retIntegral false, so 6 / 3 with two integer operands is still a plain
            // number, while 6 * 3 is integral.
            case PLUS:
            case MINUS:
            case MULT:
            case EXPONENT:
                retIntegral = rhs.isIntegral() && lhs.isIntegral();
            case DIV:
                validateOperands(type, childExpressions, ExpressionContext.DATA_TYPE.NUMBER, true);
                expr = new NumberOperator(ectx, type);
                if (retIntegral)
                    ((NumberOperator)expr).setIntegralType();
                break;
            case _NOT_:
                validateOperands(type, childExpressions, ExpressionContext.DATA_TYPE.BOOLEAN, false);
                expr = new BooleanOperator(ectx, type);
                break;
            case _AND_:
            case _OR_:
                validateOperands(type, childExpressions, ExpressionContext.DATA_TYPE.BOOLEAN, true);
                expr = new BooleanOperator(ectx, type);
                break;
            case _CONCAT_:
                validateOperands(type, childExpressions, ExpressionContext.DATA_TYPE.TEXT, true);
                expr = new TextOperator(ectx, type);
                break;
            case LT:
            case LE:
            case GT:
            case GE:
            case EQ:
            case NE:
                // Comparisons accept operands of any type, provided the two sides are compatible
                // with each other.
                validateOperands(type, childExpressions, ExpressionContext.DATA_TYPE.GENERIC, true);
                expr = new BooleanOperator(ectx, type);
                break;
            case IN:
            case NOT_IN:
                // For IN and NOT_IN the expected type comes from the second operand, and
                // validation runs in non-binary mode. The operand count is therefore not fixed,
                // and only the first operand is checked against that type.
                ExpressionContext.DATA_TYPE dataType = rhs.getDataType();
                validateOperands(type, childExpressions, dataType, false);
                expr = new BooleanOperator(ectx, type);
                break;
        }
        //add the operands

        for (Expression ep : childExpressions) {

            // Operands are added in list order, so the left operand comes first.
            expr.add(ep);
        }
        return expr;
    }
    
    /**
     * Scans every child node of the element and keeps the last one that is an XMLElement, skipping
     * text and other kinds of node. Returns null when there is no element child.
     */
    private XMLElement getFirstChildElement(XMLElement elem) {
        XMLElement child = null;
        NodeList nodes = elem.getChildNodes();
        for (int i = 0; i < nodes.getLength(); ++i) {
            Node node = nodes.item(i);
            if (node instanceof XMLElement)
                child = (XMLElement)node;
        }
        return child;
    }

    /**
     * Method to create an expression given an XML element 
     * @param ectx
     * @param xptElem
     * @return
     * @throws FormulaException
     */
    public Expression createExpressionNode(EvaluationContext ectx, XMLElement xptElem) throws FormulaException {
        Expression expr = null;
        // The method is recursive: a function element is built after all of its parameter
        // subtrees, and any other element is a leaf read from its text content.
        String nodeName = xptElem.getNodeName();
        if(nodeName.equals("function")) {
            String funcName = xptElem.getAttribute("name");
            // Each parameter element contributes one argument, built from its element child, in
            // document order.
            NodeList params = xptElem.getChildrenByTagName("parameter");
            List<Expression> args = null; 
            if (params != null) {
                 args = new ArrayList<Expression>();
                for (int j=0; j< params.getLength(); ++j) {
                    XMLElement child = getFirstChildElement((XMLElement)params.item(j));
                    Expression childExpr = createExpressionNode(ectx, child);
                    args.add(childExpr);
                }
            }
            Token.TYPE ty = ectx.functorToTokenType(funcName);
            // _AND_ and _OR_ with more than two parameters switch to the AND and OR token types.
            // The FUNCTIONTOKENS check then decides whether the node takes the function path or
            // the operator path.
            if (ty == Token.TYPE._AND_ || ty == Token.TYPE._OR_) {
                if (params.getLength() > 2)
                    ty = (ty == Token.TYPE._AND_) ? Token.TYPE.AND : Token.TYPE.OR; 
            }
            if (Token.FUNCTIONTOKENS.contains(ty)) {
                expr = createFunctionExpression(ty, args, ectx);
            } else {
                expr = createOperatorExpression(ty, args, ectx);
            }
        } else {
            String terminalValue = xptElem.getTextContent();
            if ("field".equals(nodeName)) {
                // A field's class comes from the variable's data type in the context. Number types
                // become NumberOperator, DATE becomes DateOperator, and any other type becomes
                // TextOperator.
                ExpressionContext.DATA_TYPE dty = ectx.getVariableDataType(terminalValue);
                if (ExpressionContext.NUMBER_TYPES.contains(dty)) {
                    expr = new NumberOperator(ectx, terminalValue, false);
                } else if (dty == ExpressionContext.DATA_TYPE.DATE) {
                    expr = new DateOperator(ectx, terminalValue, false);
                } else {
                    expr = new TextOperator(ectx, terminalValue, false);
                }
                // Fields are registered with the context in the same way as non-constant terminals
                // in createTerminalExpression.
                ectx.addFieldVariable(expr);
            } else if ("literal".equals(nodeName)) {
                // Literals are constants typed by their type attribute: text, number or date.
                String tt = xptElem.getAttribute("type");
                if ("text".equals(tt)) {
                    expr = new TextOperator(ectx, terminalValue, true);
                } else if ("number".equals(tt)) {
                    expr = new NumberOperator(ectx, terminalValue, true);
                } else if ("date".equals(tt)) {
                    expr = new DateOperator(ectx, terminalValue, true);
                }
            }
        }
        return expr;
    }

}
