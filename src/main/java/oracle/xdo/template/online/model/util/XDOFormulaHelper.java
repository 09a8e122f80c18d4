package oracle.xdo.template.online.model.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import oracle.xdo.template.online.common.XDOLoggerManager;
import oracle.xdo11g.parser.v2.XMLDocument;
import oracle.xdo11g.parser.v2.XMLElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Only static members are used; the private constructor keeps the class from being instantiated.
 */
public class XDOFormulaHelper {
    /**
     * Receives warnings for unsupported operators and operands, and a severe entry when a function
     * name is not in sOpMap.
     */
    protected static Logger sLog = XDOLoggerManager.getLogger("oracle.xdo.template.online.model.util");

    /**
     * The lowercased constant names, such as "sum", "count_distinct" and "div", become the type
     * attribute of generated expr elements and must match the tests in the evalExpr template;
     * formula function names are different strings and reach these constants only through sOpMap.
     */
    public static enum OP {
        DIV, MULT, PLUS, MINUS, SUM, COUNT, IDENTITY, MAX, MIN, AVERAGE, RCHANGE, COUNT_DISTINCT
    }
    ;

/**
 * Appended to generated paths so that empty-string nodes are left out of aggregates; for example
 * "current-group()/m[2]" becomes "current-group()/m[2][.!='']", so count skips blanks and sum does
 * not turn NaN on a value of ''.
 */
static String filterEmptyElement = "[.!='']";
    /**
     * Parameter attribute; the value "true" marks a field as the column the context set is bound
     * to, whose position is read from fieldIndexMap under BoundColumnIndex instead of under the
     * field path.
     */
    public static String BIND_TO_CONTEXT_FIELD = "bind_to_context_field";
    /**
     * Key in fieldIndexMap whose value is used as the m[...] position of the bound column; when
     * the map has this key, createSimpleExpr no longer takes its functor-key shortcut.
     */
    public static String BoundColumnIndex = "__BOUND_COL_INDEX";
    /**
     * Maps formula function names to operators; a name that is missing here, including the empty
     * string getAttribute gives for an absent name, looks up null, which callers treat as an
     * unknown or non-simple function.
     */
    static Map<String, OP> sOpMap = null;
    static {
        sOpMap = new HashMap<String, OP>();
        sOpMap.put("division", OP.DIV);
        sOpMap.put("multiplication", OP.MULT);
        sOpMap.put("addition", OP.PLUS);
        sOpMap.put("subtraction", OP.MINUS);
        sOpMap.put("summation", OP.SUM);
        sOpMap.put("count", OP.COUNT);
        sOpMap.put("count-distinct", OP.COUNT_DISTINCT);
        sOpMap.put("maximum", OP.MAX);
        sOpMap.put("minimum", OP.MIN);
        sOpMap.put("identity", OP.IDENTITY);
        sOpMap.put("average", OP.AVERAGE);
        sOpMap.put("relativeChange", OP.RCHANGE);
    }

    /**
     * Name of the recursive XSL template; createParamVariable calls it under the same name so that
     * operands are evaluated by the template itself.
     */
    public static String TEMPLATE_EVAL_EXPR = "evalExpr";
    static String EXPR_NODE = "exprNode";
    static String EXPR = "expr";
    /**
     * XPath fragments over the template parameter: its type attribute, and its first and second
     * expr children, which are the two operands of a binary operator.
     */
    static String EXPR_TYPE = "$" + EXPR_NODE + "/@type";
    static String EXPR_1 = "$" + EXPR_NODE + "/" + EXPR + "[1]";
    static String EXPR_2 = "$" + EXPR_NODE + "/" + EXPR + "[2]";
    static String FUNCTOR = "function";
    static String PARAM = "parameter";
    static String LITERAL = "literal";
    /**
     * Compared against lowercased tag names, so both "field" and "Field" match; XDOFIELD is the
     * exact-case name used where tags are looked up directly.
     */
    static String FIELD = "field";
    static String XDOFIELD = "Field";
    /**
     * Function-name strings matching the sOpMap keys; SUM and COUNT are the names
     * convertParameterField writes when it wraps a field in a new function.
     */
    static String DIV = "division";
    static String MULT = "multiplication";
    static String PLUS = "addition";
    static String MINUS = "subtraction";
    static String SUM = "summation";
    static String COUNT = "count";
    static String IDENTITY = "identity";

    /**
     * Prevents instances; every member is static.
     */
    private XDOFormulaHelper() {
    }

    /**
     * Returns the text of the Field child only when there is exactly one. With no formula, with
     * none, or with more than one, the result is null.
     */
    public static String getFormulaField(XMLElement formulaNode) {
        String fldPath = null;
        if (formulaNode == null)
            return null;
        NodeList flds =
            formulaNode.getChildrenByTagName(XDOFormulaHelper.XDOFIELD);
        if (flds != null && flds.getLength() == 1) {
            XMLElement fld = (XMLElement)flds.item(0);
            fldPath = fld.getText();
        }
        return fldPath;
    }

    /**
     * Builds the evalExpr template: an empty node yields 0.0, a node with a type attribute is
     * computed according to that type, and any other node yields its own string value. For example
     * <expr type="plus"><expr>3</expr><expr type="sum">copied nodes</expr></expr> evaluates the
     * second child as the sum of its copied nodes and then adds 3.
     */
    public static Element createEvalExpressionTemplate(XslTemplateFactory fac) {
        Element template = fac.createTemplate(TEMPLATE_EVAL_EXPR);
        template.appendChild(fac.createParam(EXPR_NODE));
        Element outerChoose = fac.createChoose();
        template.appendChild(outerChoose);
        Element whenForNullNode =
            fac.createWhen("count($" + EXPR_NODE + "/node()) = 0");
        outerChoose.appendChild(whenForNullNode);
        whenForNullNode.appendChild(fac.createValueOf("number(0.0)"));
        // Any node carrying a type attribute enters the inner choose; a type value that none of
        // its branches test produces no output, since the inner choose has no otherwise.
        Element whenForTypedNode = fac.createWhen(EXPR_TYPE);
        outerChoose.appendChild(whenForTypedNode);
        Element choose = fac.createChoose();
        whenForTypedNode.appendChild(choose);
        Element whenForSum =
            fac.createWhen(EXPR_TYPE + " = '" + OP.SUM.name().toLowerCase() +
                           "'");
        whenForSum.appendChild(fac.createValueOf("sum($" + EXPR_NODE +
                                                 "/node())"));
        choose.appendChild(whenForSum);
        String expressionArg = "$" + EXPR_NODE + "/node()";
        Element whenForCount =
            fac.createWhen(EXPR_TYPE + " = '" + COUNT + "'");
        whenForCount.appendChild(fac.createValueOf("count(" + expressionArg +
                                                   ")"));
        choose.appendChild(whenForCount);

        // Uses distinct-values, an XPath 2.0 function, so the generated stylesheet needs a
        // 2.0-capable processor for this branch.
        Element whenForCountDistinct =
            fac.createWhen(EXPR_TYPE + " = '" + OP.COUNT_DISTINCT.name().toLowerCase() + "'");
        choose.appendChild(whenForCountDistinct);
        // The shared argument string is reassigned here, so it becomes
        // "distinct-values($exprNode/node())" and is wrapped in count.
        expressionArg = "distinct-values(" + expressionArg + ")";
        whenForCountDistinct.appendChild(fac.createValueOf("count(" + expressionArg +")"));
        choose.appendChild(whenForCountDistinct);

        // The literals 'min' and 'max' equal the lowercased OP.MIN and OP.MAX names that the
        // expression builders write as types.
        Element whenForMin = fac.createWhen(EXPR_TYPE + " = 'min'");
        whenForMin.appendChild(fac.createValueOf("min($" + EXPR_NODE + "/node())"));
        choose.appendChild(whenForMin);
        Element whenForMax = fac.createWhen(EXPR_TYPE + " = 'max'");
        whenForMax.appendChild(fac.createValueOf("max($" + EXPR_NODE + "/node())"));
        choose.appendChild(whenForMax);
        
        // Each arithmetic select reads $p1 and $p2, which createWhenForBinaryOp declares in the
        // same when element ahead of this select.
        Element valOfPlus = fac.createValueOf("$p1 + $p2");
        choose.appendChild(createWhenForBinaryOp(fac, "plus", valOfPlus));
        Element valOfMinus = fac.createValueOf("$p1 - $p2");
        choose.appendChild(createWhenForBinaryOp(fac, "minus", valOfMinus));
        Element valOfMult = fac.createValueOf("$p1 * $p2");
        choose.appendChild(createWhenForBinaryOp(fac, "mult", valOfMult));

        //when for the 'div' operator
        Element chooseForDiv = fac.createChoose();
        // Division runs only when $p2 tests true and differs from 0; otherwise the string NaN is
        // written, so 5 divided by 0 gives NaN instead of an infinite value.
        Element when1 = fac.createWhen("$p2 and $p2 != 0");
        when1.appendChild(fac.createValueOf("$p1 div $p2"));
        chooseForDiv.appendChild(when1);
        Element otherwiseForValue = fac.createOtherwise();
        otherwiseForValue.appendChild(fac.createValueOf("'NaN'"));
        chooseForDiv.appendChild(otherwiseForValue);
        choose.appendChild(createWhenForBinaryOp(fac, "div", chooseForDiv));

        //add catchall otherwise case for non-typed nodes
        Element otherwiseNonTypedNode = fac.createOtherwise();
        otherwiseNonTypedNode.appendChild(fac.createValueOf("$" +
                                                            EXPR_NODE + "[1]"));
        outerChoose.appendChild(otherwiseNonTypedNode);
        return template;
    }

    /**
     * Wraps evalElem in a when that tests the type against opName and first binds p1 and p2 to the
     * recursively evaluated first and second expr children, so operands can nest to any depth.
     * evalElem must come after the two variables, because an XSL variable is visible only to the
     * siblings that follow it.
     */
    static Element createWhenForBinaryOp(XslTemplateFactory fac,
                                         String opName, Element evalElem) {
        String test =
            XDOFormulaHelper.EXPR_TYPE + " = '" + opName + "'";
        Element whenElem = fac.createWhen(test);
        whenElem.appendChild(createParamVariable(fac, "p1",
                                                 XDOFormulaHelper.EXPR_1));
        whenElem.appendChild(createParamVariable(fac, "p2",
                                                 XDOFormulaHelper.EXPR_2));
        whenElem.appendChild(evalElem);
        return whenElem;
    }

    /**
     * The variable's value is whatever evalExpr outputs for the node chosen by exprSelect, so
     * every operand goes through the same type dispatch.
     */
    static Element createParamVariable(XslTemplateFactory fac,
                                       String varName, String exprSelect) {
        Element var = fac.createVariable(varName);
        Element callTemp = fac.createCallTemplate(TEMPLATE_EVAL_EXPR);
        callTemp.appendChild(fac.createWithParam(EXPR_NODE, exprSelect));
        var.appendChild(callTemp);
        return var;
    }

    /**
     * Writes a depth-first dump of element tags to standard output, adding the name attribute of
     * function elements and the type attribute of parameter and Field elements; text nodes are
     * skipped.
     */
    public static void printTags(Element elem) {
        NodeList li = elem.getChildNodes();
        if (li != null && li.getLength() > 0) {
            for (int j = 0; j < li.getLength(); j++) {
                if (li.item(j) instanceof Element) {
                    String tag = li.item(j).getNodeName();
                    System.out.println("Tag: " + tag);
                    if (FUNCTOR.equals(tag)) {
                        System.out.println("  name: " +
                                           ((Element)li.item(j)).getAttribute("name"));
                    } else if (PARAM.equals(tag) || XDOFIELD.equals(tag)) {
                        System.out.println("  type: " +
                                           ((Element)li.item(j)).getAttribute("type"));
                    }
                    printTags((Element)li.item(j));
                }
            }
        }
    }

    /**
     * Returns null when the formula has no function child, a value-of expr when createSimpleExpr
     * can resolve the function from fieldIndexMap, and otherwise an expr tree built by
     * makeExpresionNode.
     */
    public static Element evaluateFormulaExpression(XMLDocument mXslDoc,
                                                    XMLElement sourceExpression,
                                                    String contextPath,
                                                    String relativePath,
                                                    Map<String, String> fieldIndexMap) {
        // Clone to avoid modify the original expression tree
        XMLElement formulaExpression =
            (XMLElement)sourceExpression.cloneNode(true);
        XMLElement functor = getFormulaFunctor(formulaExpression);
        if (functor == null) {
            return null;
        }

        //take care of enhanced simple functions: count, min etc.
        Element simpleExpr =
            createSimpleExpr(mXslDoc, functor, relativePath, fieldIndexMap);
        if (simpleExpr != null) {
            return simpleExpr;
        }

        // The operator is taken from the same first function child; an unknown name gives null,
        // which makeExpresionNode logs and answers with null.
        OP opType = XDOFormulaHelper.getFormulaOperatror(formulaExpression);
        // Only the first two parameters are used further down; any others are ignored.
        NodeList operands = functor.getChildrenByTagName(PARAM);
        return makeExpresionNode(mXslDoc, opType, operands, contextPath,
                                 relativePath, fieldIndexMap);
    }


    /**
     * Filtered counterpart of evaluateFormulaExpression: it has no createSimpleExpr shortcut, it
     * passes pathPredicateMap on to XDOFilterHelper.getFilteredPath for field paths, and
     * useValueOf decides whether simple aggregates become value-of selects or typed copy-of trees.
     */
    public static Element evaluateFilteredFormulaExpression(XMLDocument doc, XMLElement sourceExpression,
                                                    String contextPath,
                                                    String relativePath,
                                                    Map<String, String> pathPredicateMap,
                                                    boolean useValueOf) {
        // Clone to avoid modify the original expression tree
        XMLElement formulaExpression =
            (XMLElement)sourceExpression.cloneNode(true);

        XMLElement functor = getFormulaFunctor(formulaExpression);
        if (functor == null) {
            return null;
        }

        OP opType = XDOFormulaHelper.getFormulaOperatror(formulaExpression);
        NodeList operands = functor.getChildrenByTagName(PARAM);
        return makeFilteredExpresionNode(doc, opType, operands, contextPath, relativePath, pathPredicateMap, useValueOf);
    }

    /**
     * Looks for a literal only when the formula has no direct function child, and then searches
     * descendants at any depth, returning the first one in document order or null.
     */
    public static XMLElement getFormulaLiteral(XMLElement formulaExpression) {
        XMLElement literal = null;
        if (formulaExpression == null)
            return null;
        NodeList funList =
            formulaExpression.getChildrenByTagName(XDOFormulaHelper.FUNCTOR);
        if (funList == null || funList.getLength() == 0) {
            NodeList nli = formulaExpression.getElementsByTagName(XDOFormulaHelper.LITERAL);
            if (nli != null && nli.getLength() > 0) {
                literal = (XMLElement)nli.item(0);
            }

        }
        return literal;
    }

    /**
     * True only when the first function child is named exactly "position".
     */
    public static boolean isPositionalFunction(XMLElement formulaExpression) {
        XMLElement functor = getFormulaFunctor(formulaExpression);
        if (functor != null) {
            String positional = functor.getAttribute("name");
            if (positional != null &&
                "position".equals(positional)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Simple functors are the single-operand aggregates: summation, count, count-distinct, maximum
     * and minimum. Average is left out because the builders rewrite it into a summation divided by
     * a count.
     */
    public static boolean isSimpleFunctor(XMLElement functor) {
        if (functor == null) {
            return false;
        }
        OP opType = sOpMap.get(functor.getAttribute("name"));
        if (opType != null) {
            switch (opType) {
            case SUM:
            case COUNT:
            case COUNT_DISTINCT:
            case MAX:
            case MIN:
                return true;
            }
        }
        return false;
    }

    /**
     * Collects every function element below formulaNode at any depth and keeps only the simple
     * ones. It returns null when no function element exists, and an empty list when function
     * elements exist but none of them is simple.
     */
    public static List<XMLElement> getSimpleFunctors(XMLElement formulaNode) {
        List<XMLElement> li = null;
        NodeList nli = formulaNode.getElementsByTagName(FUNCTOR);
        if (nli != null && nli.getLength() > 0) {
            int len = nli.getLength();
            li = new ArrayList<XMLElement>();
            for (int i = 0; i < len; i++) {
                XMLElement functor = (XMLElement)nli.item(i);
                if (isSimpleFunctor(functor)) {
                    li.add(functor);
                }
            }
        }
        return li;
    }

    /**
     * Builds the lookup key used with fieldIndexMap: the lowercased operator name, an underscore
     * and the field text, so summation over "/DATA/ROW/SAL" gives "sum_/DATA/ROW/SAL". The
     * function name is expected to be an sOpMap key and the function to have a parameter; a
     * parameter without a field yields "".
     */
    public static String getFunctorKey(XMLElement functor) {
        OP opType = sOpMap.get(functor.getAttribute("name"));
        String functorKey = opType.name().toLowerCase();
        XMLElement param =
            (XMLElement)functor.getChildrenByTagName(PARAM).item(0);
        NodeList children = param.getChildNodes();
        XMLElement field = null;
        // The comparison ignores case, so "Field" matches, and when several children match the
        // last one wins.
        for (int j = 0; j < children.getLength(); j++) {
            Node child = children.item(j);
            if (child.getNodeName().toLowerCase().equals(FIELD)) {
                field = (XMLElement)child;
            }
        }
        if (field == null) {
            return "";
        }
        functorKey = functorKey + "_" + field.getText();
        return functorKey;
    }

    /**
     * True for the aggregates, average and the four arithmetic operators; false for identity,
     * relativeChange, unknown names or a missing function.
     */
    public static boolean isRealValuedFunction(XMLElement formulaExpression) {
        XMLElement functor = getFormulaFunctor(formulaExpression);
        if (functor == null) {
            return false;
        }
        OP opType = sOpMap.get(functor.getAttribute("name"));
        if (opType != null) {
            switch (opType) {
            case SUM:
            case COUNT:
            case COUNT_DISTINCT:
            case MAX:
            case MIN:
            case AVERAGE:
            case PLUS:
            case MINUS:
            case MULT:
            case DIV:
                return true;
            }
        }
        return false;
    }

    /**
     * Wraps one XPath select in expr and xsl:value-of, applying the formula's operator to argv;
     * with argv "ROW/SAL", average gives "sum(ROW/SAL) div count(ROW/SAL)" and count-distinct
     * gives "count(distinct-values(ROW/SAL))".
     */
    public static Element makeSimpleExpressionNode(XMLDocument doc,
                                                   XMLElement formulaExpression,
                                                   String argv) {
        Element expr = null;
        XMLElement functor = getFormulaFunctor(formulaExpression);
        if (functor != null) {
            OP opType = sOpMap.get(functor.getAttribute("name"));
            if (opType != null) {
                String func = opType.name().toLowerCase();
                String sel = null;
                switch (opType) {
                case SUM:
                case COUNT:
                case MAX:
                case MIN:
                    sel = func + "(" + argv + ")";
                    break;
                case COUNT_DISTINCT:
                    sel = "count(distinct-values(" + argv + "))";
                    break;
                case AVERAGE:
                    //make the <value-of>  from the expression using sum and count functions
                    sel = "sum(" + argv + ") div count(" + argv + ")";
                    break;
                // Identity, arithmetic and relative change have no single-argument form, so they
                // are logged and the method returns null.
                default:
                    sLog.warning("Unsupported simple operator: " + func);
                    break;
                }
                if (sel != null) {
                    expr =
                        doc.createElement(XDOFormulaHelper.EXPR);
                    XMLElement valueOf =
                        doc.createElement("xsl:value-of");
                    valueOf.setAttribute("select", sel);
                    expr.appendChild(valueOf);
                }
            }
        }
        return expr;
    }

    /**
     * True only for addition, subtraction, multiplication and division.
     */
    public static boolean isBinaryFunctor(XMLElement formulaExpression) {
        XMLElement functor = getFormulaFunctor(formulaExpression);
        if (functor == null) {
            return false;
        }
        OP opType = sOpMap.get(functor.getAttribute("name"));
        if (opType != null) {
            switch (opType) {
            case PLUS:
            case MINUS:
            case MULT:
            case DIV:
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first direct function child or null; every caller in this class works from this
     * one function and ignores any later siblings.
     */
    public static XMLElement getFormulaFunctor(XMLElement formulaExpression) {
        if (formulaExpression == null) {
            return null;
        }
        NodeList functors =
            formulaExpression.getChildrenByTagName(XDOFormulaHelper.FUNCTOR);
        XMLElement functor = null;
        if (functors != null && functors.getLength() > 0) {
            functor = (XMLElement)functors.item(0);
        }
        return functor;
    }


    /**
     * A null node, a node without a function, or a first literal that is blank after trimming
     * counts as empty; a literal of "  " is therefore empty.
     */
    public static boolean isEmptyFormula(XMLElement formulaNode) {
        boolean isEmpty = true;
        if (formulaNode != null) {
            XMLElement functor =
                XDOFormulaHelper.getFormulaFunctor(formulaNode);
            if (functor != null) {
                isEmpty = false;
            } else {
                NodeList literals = formulaNode.getChildrenByTagName(XDOFormulaHelper.LITERAL);
                if (literals != null && literals.getLength() > 0) {
                    XMLElement literal = (XMLElement)literals.item(0);
                    if (literal.getText().trim().length() > 0) {

                        isEmpty = false;
                    }
                }
            }
        }
        return isEmpty;
    }

    /**
     * Unlike the other lookups, an unknown function name is logged at severe level before null is
     * returned.
     */
    public static OP getFormulaOperatror(XMLElement formulaExpression) {
        XMLElement functor = getFormulaFunctor(formulaExpression);
        if (functor == null) {
            return null;
        }
        String opName = functor.getAttribute("name");
        OP opType = sOpMap.get(opName);
        if (opType == null) {

            sLog.severe("Incorrect Operator Name: " + opName);
        }
        return opType;
    }

    /**
     * Splits the parameter list into the first two operands; the second is null when only one
     * exists, and under the DOM contract item(0) of an empty list is null as well.
     */
    static Element makeFilteredExpresionNode(XMLDocument doc, OP opType, NodeList operands, 
                                            String contextPath, String relativePath, Map<String, String> pathPredicateMap, boolean useValueOf) {
        XMLElement param1 = (XMLElement)operands.item(0);
        XMLElement param2 = operands.getLength() > 1 ? (XMLElement)operands.item(1) : null;
      return makeFilteredExpresionNode(doc, opType,  param1, param2, contextPath, relativePath, pathPredicateMap, useValueOf);
    }

    /**
     * Builds the filtered expression: aggregates become a copy-of tree typed with the aggregate,
     * or a value-of already holding the aggregate; average and relative change are rewritten into
     * arithmetic; arithmetic becomes a typed expr with two child exprs. param1 and param2 can be
     * changed in place by the rewrites.
     */
    static Element makeFilteredExpresionNode(XMLDocument doc, OP opType, 
                                            XMLElement param1, XMLElement param2,
                                            String contextPath, String relativePath, 
                                            Map<String, String> pathPredicateMap,
                                            boolean useValueOf) {
        Element expr = null;
        if (opType != null) {
                switch (opType) {
                case SUM:
                case COUNT:
                case COUNT_DISTINCT:
                case MAX:
                case MIN:
                    expr = evaluateFilteredParameterExpression(doc, param1, contextPath, relativePath, pathPredicateMap, useValueOf);
                    if (expr != null)
                    {
                    String innerFunction = expr.getAttribute("type");
                    if (innerFunction != null && innerFunction.length() > 0) {
                        // A typed inner expr is returned as it is, so evalExpr computes it; an
                        // untyped wrapper would only give the text of its operands.
                        break;
                    }
                    // When useValueOf is true, evaluateFilteredParameterExpression has already
                    // placed the aggregate inside the value-of select, so adding a type would make
                    // evalExpr aggregate the result a second time; without it, the copied nodes
                    // are aggregated by evalExpr through this type.
                    String funcName = opType.name().toLowerCase();
                    if (!useValueOf) {
                        expr.setAttribute("type", funcName);
                    }
                    }
                    break;
                case AVERAGE:
                      // The clone is taken before convertParameterField moves the field out of
                      // param1; cloning afterwards would copy the already wrapped summation. The
                      // result is summation(x) divided by count(x), for example 300 over 4 values
                      // giving 75.
                      XMLElement param1Clone = (XMLElement)param1.cloneNode(true);
                      XMLElement pr1 = convertParameterField(param1, SUM);
                      XMLElement pr2 =  convertParameterField(param1Clone, COUNT);
                      expr = makeFilteredExpresionNode(doc, OP.DIV, pr1, pr2, contextPath, relativePath, pathPredicateMap, useValueOf);
                  break;
                case PLUS:
                case MINUS:
                case MULT:
                case DIV:
                  // The typed expr gets the left and right operand exprs in that order, matching
                  // expr[1] and expr[2] in the evalExpr template; both parameters are expected to
                  // be present.
                  expr = doc.createElement(EXPR);
                  String opTypeStr = opType.name().toLowerCase();
                  expr.setAttribute("type", opTypeStr);
                  //evaluate parameter expressions - takes care of field, literal and function. 
                  Element exprLhs = evaluateFilteredParameterExpression(doc, param1, contextPath,  relativePath, pathPredicateMap, useValueOf);
                  Element exprRhs = evaluateFilteredParameterExpression(doc, param2, contextPath,  relativePath, pathPredicateMap, useValueOf);
                  expr.appendChild(exprLhs);
                  expr.appendChild(exprRhs);
                break;
            case RCHANGE:
                // Relative change is built as (sum(first) minus sum(second)) divided by
                // sum(first); with sums 120 and 100 this gives 20 / 120, about 0.167.
                XMLElement lhsParam = convertParameterField(param1, SUM);
                Element numerator = makeFilteredExpresionNode(doc, OP.MINUS, lhsParam, convertParameterField(param2, SUM), contextPath, relativePath, pathPredicateMap, useValueOf);
                // lhsParam is evaluated a second time for the denominator; each evaluation creates
                // fresh elements, so numerator and denominator do not share nodes.
                Element denominator = evaluateFilteredParameterExpression(doc, lhsParam,  contextPath,  relativePath, pathPredicateMap, useValueOf);
                expr = doc.createElement(EXPR);
                expr.setAttribute("type", OP.DIV.name().toLowerCase());
                expr.appendChild(numerator);
                expr.appendChild(denominator);
                break;
            // Identity passes the first operand's expression through unchanged.
            case IDENTITY:
                expr = evaluateFilteredParameterExpression(doc, param1,  contextPath,  relativePath, pathPredicateMap, useValueOf);
            break;
                default:
                    sLog.warning("unsupported operator: " + opType);
                    break;
                }
        } else {
            sLog.warning("No operator found!");
        }
        return expr;
    }

    /**
     * Same operand split as the filtered overload; parameters past the second are ignored.
     */
    static Element makeExpresionNode(XMLDocument doc, OP opType,
                                     NodeList operands, String contextPath,
                                     String relativePath,
                                     Map<String, String> fieldIndexMap) {
        XMLElement param1 = (XMLElement)operands.item(0);
        XMLElement param2 =
            operands.getLength() > 1 ? (XMLElement)operands.item(1) : null;
        return makeExpresionNode(doc, opType, param1, param2, contextPath,
                                       relativePath, 
                                       fieldIndexMap);
    
    }
    
    
    /**
     * Unfiltered builder: like the filtered one, but a field bound to the context column is read
     * directly from its m[...] position, and field paths are resolved through fieldIndexMap and
     * the relative-path prefixes in evaluateParameterExpression.
     */
    static Element makeExpresionNode(XMLDocument doc, OP opType, XMLElement param1, XMLElement param2,
                                     String contextPath, String relativePath,
                                     Map<String, String> fieldIndexMap) {
        Element expr = null;
        if (opType != null) {
                switch (opType) {
                case SUM:
                case COUNT:
                case COUNT_DISTINCT:
                case MAX:
                case MIN:
                    // getAttribute gives the empty string when the attribute is absent, so only an
                    // explicit "true" takes the bound-column branch, and fieldIndexMap must then
                    // be non-null. For sum with relativePath "current-group()" and bound index
                    // "3", the select is "sum(current-group()/m[3][.!=''])".
                    String boundField = param1.getAttribute(BIND_TO_CONTEXT_FIELD);
                    if (boundField.equals("true")) {
                        String colIndex = fieldIndexMap.get(BoundColumnIndex);
                        String func = opType.name().toLowerCase();
                        String arg = relativePath + "/m[" +
                            colIndex + "]" + XDOFormulaHelper.filterEmptyElement;
                        String sel = func + "(" + arg + ")";
                        
                        // The function name comes from the enum, so count-distinct arrives as
                        // "count_distinct" and needs distinct-values wrapped inside count.
                        if ("count_distinct".equals(func)) {
                            sel = "count(distinct-values(" + arg + "))";
                        }
                        expr =
                            doc.createElement(XDOFormulaHelper.EXPR);
                        XMLElement valueOf =
                            doc.createElement("xsl:value-of");
                        expr.appendChild(valueOf);
                        valueOf.setAttribute("select", sel);
                        break;
                    }
                    // Outside the bound case the operand is evaluated normally, and an untyped
                    // result is given the aggregate as its type so evalExpr applies it to the
                    // copied nodes.
                    expr =
                            evaluateParameterExpression(doc, param1, contextPath,
                                                        relativePath,
                                                        fieldIndexMap);
                    if (expr != null)
                    {
                    String innerFunction = expr.getAttribute("type");
                    if (innerFunction != null && innerFunction.length() > 0) {
                        // A typed inner expr is returned as it is, so evalExpr computes it; an
                        // untyped wrapper would only give the text of its operands.
                        break;
                    }
                    String funcName = opType.name().toLowerCase();
                    expr.setAttribute("type", funcName);
                    }
                    break;
                case AVERAGE:
                    // Average checks its own attribute, identicalWithColumn, not
                    // bind_to_context_field, before reading from the bound column position.
                    String bindToColumnField = param1.getAttribute("identicalWithColumn");
                    if (bindToColumnField.equals("true")) {
                        String colIndex = fieldIndexMap.get(BoundColumnIndex);
                        String arg = relativePath + "/m[" +
                            colIndex + "]" + XDOFormulaHelper.filterEmptyElement;
                        String sel = "sum(" + arg + ") div count(" + arg + ")";
                        expr =
                            doc.createElement(XDOFormulaHelper.EXPR);
                        XMLElement valueOf =
                            doc.createElement("xsl:value-of");
                        expr.appendChild(valueOf);
                        valueOf.setAttribute("select", sel);
                        break;
                    }
                      // Same rewrite as the filtered builder: the clone must be taken before
                      // param1 is converted, since the conversion moves its field.
                      XMLElement param1Clone = (XMLElement)param1.cloneNode(true);
                      XMLElement pr1 = convertParameterField(param1, SUM);
                      XMLElement pr2 =  convertParameterField(param1Clone, COUNT);
                      expr = makeExpresionNode(doc, OP.DIV, pr1, pr2, contextPath, relativePath, fieldIndexMap);
                  break;
                case PLUS:
                case MINUS:
                case MULT:
                case DIV:
                  expr = doc.createElement(EXPR);
                  String opTypeStr = opType.name().toLowerCase();
                  expr.setAttribute("type", opTypeStr);
                  //evaluate parameter expressions - takes care of field, literal and function. 
                  Element exprLhs = evaluateParameterExpression(doc, param1, contextPath,  relativePath, fieldIndexMap);
                  Element exprRhs = evaluateParameterExpression(doc, param2, contextPath,  relativePath, fieldIndexMap);
                  expr.appendChild(exprLhs);
                  expr.appendChild(exprRhs);
                break;
            // Same (sum(first) minus sum(second)) divided by sum(first) form as the filtered
            // builder.
            case RCHANGE:
                XMLElement lhsParam = convertParameterField(param1, SUM);
                Element numerator = makeExpresionNode(doc, OP.MINUS, lhsParam, convertParameterField(param2, SUM), contextPath, relativePath, fieldIndexMap);
                Element denominator = evaluateParameterExpression(doc, lhsParam,  contextPath,  relativePath, fieldIndexMap);
                expr = doc.createElement(EXPR);
                expr.setAttribute("type", OP.DIV.name().toLowerCase());
                expr.appendChild(numerator);
                expr.appendChild(denominator);
                break;
            case IDENTITY:
                expr = evaluateParameterExpression(doc, param1,  contextPath,  relativePath, fieldIndexMap);
            break;
                default:
                    sLog.warning("unsupported operator: " + opType);
                    break;
                }
        } else {
            sLog.warning("No operator found!");
        }
        return expr;
    }

    //convert field to function operand
    private static XMLElement convertParameterField(XMLElement param, String funcName)
    {
        // The operand is found before the new function is appended; looking it up afterwards would
        // return the function, since the lookup keeps the last element child.
        XMLElement field = getParameterChildElement(param);
        Document doc = field.getOwnerDocument();
        XMLElement func = (XMLElement) doc.createElement(FUNCTOR);
        func.setAttribute("name", funcName);
        param.appendChild(func);
        XMLElement newParam = (XMLElement)doc.createElement(PARAM);
        func.appendChild(newParam);
        // removeChild detaches the field and returns it, so the field is moved into the new
        // parameter, not copied.
        newParam.appendChild(param.removeChild(field));
        return param;
    }

    /**
     * Returns the last element child of the parameter, skipping text and whitespace nodes, or null
     * when there is none.
     */
    private static XMLElement getParameterChildElement(XMLElement parameter) {
        NodeList li = parameter.getChildNodes();
        XMLElement operand = null;
        if (li != null) {
            for (int i = 0; i < li.getLength(); i++) {
                if (li.item(i) instanceof Element) {
                    operand = (XMLElement)li.item(i);
                }
            }
        }
        return operand;
    }

    /**
     * Reads the function back from a functor key: "sum_/A/B" gives "sum", "max_/A/B" gives "max",
     * and any key starting with "count", count_distinct keys included, gives "count".
     */
    public static String getFunctionName(String simpleFunctorKey) {
        String funcName = simpleFunctorKey.substring(0, 3);
        if (simpleFunctorKey.startsWith("count")) {
            funcName = "count";
        }
        return funcName;
    }

    /**
     * Skips the operator prefix of a functor key: 4 characters for "sum_", "max_" or "min_", 6 for
     * "count_", and 15 for "count_distinct_"; so "count_/A/B" gives "/A/B".
     */
    public static String getFieldPath(String simpleFunctorKey) {
        int index = 4;
        if (simpleFunctorKey.startsWith("count")) {
            index = 6;
            //special treatment for count-distinct
            if (simpleFunctorKey.startsWith("count_distinct")) {
                index = 15;
            }
        }
        return simpleFunctorKey.substring(index);
    }

    /**
     * Shortcut for formulas whose aggregates were precomputed into columns. It applies to a simple
     * functor when fieldIndexMap exists without a bound column index, or to average when a bound
     * index exists, and returns null in every other case so the caller builds the general tree.
     */
    private static Element createSimpleExpr(XMLDocument doc,
                                            XMLElement functor,
                                            String relativePath,
                                            Map<String, String> fieldIndexMap) {

        String boundColumnIndex = fieldIndexMap == null? null: fieldIndexMap.get(BoundColumnIndex);
        Element expr = null;
        String functorName = functor.getAttribute("name");
        if (XDOFormulaHelper.isSimpleFunctor(functor) && 
                fieldIndexMap != null && 
                boundColumnIndex == null)
        {
            String funcKey = XDOFormulaHelper.getFunctorKey(functor);
            // A functor whose parameter has no field gives an empty key, so the general path
            // handles it.
            if (funcKey.length() == 0) {
                return null;
            }
            expr = doc.createElement(XDOFormulaHelper.EXPR);
            String func = XDOFormulaHelper.getFunctionName(funcKey);
            String fieldInd = fieldIndexMap.get(funcKey);
            XMLElement valOf = doc.createElement("xsl:value-of");
            if (fieldInd != null) {
                //a count over an "md" column is computed by summing it
                if ("count".equals(func) && fieldInd.startsWith("md")) {
                    func = "sum";
                }
                String funcSelect =
                    func + "(" + relativePath + "/" + fieldInd + ")";
                valOf.setAttribute("select", funcSelect);
                expr.appendChild(valOf);
            } else {
                // With no column for the key, the select falls back to counting the relativePath
                // nodes, whatever the function is, so a summation is also answered with a count.
                sLog.warning("Fail over to count function for " + relativePath + "!");
                String funcSelect =
                    "count(" + relativePath + ")";
                valOf.setAttribute("select", funcSelect);
                expr.appendChild(valOf);
            }
        } else if (boundColumnIndex != null && boundColumnIndex.length() > 0
                   && "average".equals(functorName)){
            String arg =
                relativePath + "/m[" + boundColumnIndex + "]" + XDOFormulaHelper.filterEmptyElement;
            String sel = "sum(" + arg + ") div count(" + arg + ")";
            expr =
                doc.createElement(XDOFormulaHelper.EXPR);
            XMLElement valueOf =
                doc.createElement("xsl:value-of");
            expr.appendChild(valueOf);
            valueOf.setAttribute("select", sel);
        }
        return expr;
    }

    /**
     * Turns one parameter into an expr: a literal becomes text, a field becomes a filtered copy-of
     * or value-of, and anything else is treated as a nested function and recursed into with
     * makeFilteredExpresionNode.
     */
    public static Element evaluateFilteredParameterExpression(XMLDocument doc,
                                                      XMLElement parameter,
                                                      String contextPath,
                                                      String relativePath,
                                                      Map<String, String> pathFilterPredicateMap, 
                                                      boolean useValueOf) {
        XMLElement operand = getParameterChildElement(parameter);
        Element exprElement = null;
        String operandTag = operand.getTagName().toLowerCase();
        if (LITERAL.equals(operandTag) || FIELD.equals(operandTag)) {
            exprElement = doc.createElement(EXPR);
            String ctxPathField = operand.getTextContent();
            if (LITERAL.equals(operandTag)){
              ctxPathField = operand.getTextContent();
              ((XMLElement)exprElement).addText(ctxPathField);
            }
            else { //handle field
              // The parent of the parameter is the function that owns it; when that function is a
              // simple aggregate and useValueOf is set, the aggregate is folded straight into a
              // value-of select.
              XMLElement functor = (XMLElement)parameter.getParentNode();
              String xslEvalElementTag = "xsl:copy-of";
              String func = null;
              if (useValueOf && XDOFormulaHelper.isSimpleFunctor(functor)) {

                  xslEvalElementTag = "xsl:value-of";
                  func = functor.getAttribute("name");
                  // The formula name is mapped to the lowercased operator name, so "summation"
                  // gives "sum" and "count-distinct" gives "count_distinct", which is handled
                  // below.
                  func = XDOFormulaHelper.sOpMap.get(func).name().toLowerCase();
                  if (func == null || func.length() == 0) {
                      func = XDOFormulaHelper.COUNT;
                  }
              }
              XMLElement evalOf = doc.createElement(xslEvalElementTag);
              // The field path is resolved with the predicate map and then filtered for empty
              // values; with path P and function sum the select becomes "sum(P[.!=''])".
              String argPath = XDOFilterHelper.getFilteredPath(pathFilterPredicateMap, 
                                                  ctxPathField,  false,
                                                  contextPath, relativePath);
              argPath = argPath + XDOFormulaHelper.filterEmptyElement;
              if(func != null) {
                if ("count_distinct".equals(func)) {
                    argPath = "count(distinct-values("+ argPath + "))";
                } else {
                    argPath = func + "(" + argPath + ")";
                }
              }
              evalOf.setAttribute("select", argPath);  
              ((XMLElement)exprElement).appendChild(evalOf);
            }
        } else {
            // The operand's own name selects the operator and its parameters are evaluated
            // recursively.
            NodeList params = operand.getChildrenByTagName(PARAM);
            String funcName = operand.getAttribute("name");
            OP opType = sOpMap.get(funcName);
          exprElement = makeFilteredExpresionNode(doc, opType, params, contextPath, relativePath, pathFilterPredicateMap, useValueOf);
        }
        return exprElement;
    }
    /**
     * Turns one parameter into an expr for the unfiltered builder, resolving field paths from
     * relativePath, contextPath and fieldIndexMap; a nested function first tries createSimpleExpr
     * and otherwise recurses into makeExpresionNode. Unsupported operands are logged and give
     * null.
     */
    private static Element evaluateParameterExpression(XMLDocument doc,
                                                       XMLElement parameter,
                                                       String contextPath,
                                                       String relativePath,
                                                       Map<String, String> fieldIndexMap) {
        XMLElement operand = getParameterChildElement(parameter);
        Element exprElement = null;
        String operandTag = operand.getTagName().toLowerCase();
        if (FUNCTOR.equals(operandTag)) {
            //first take care of enhanced simple functions: count, min etc.
        Element simpleExpr =
            createSimpleExpr(doc, operand, relativePath, fieldIndexMap);
        if (simpleExpr != null) {
            return simpleExpr;
        }

            NodeList params = operand.getChildrenByTagName(PARAM);
            String funcName = operand.getAttribute("name");
            OP opType = sOpMap.get(funcName);
            exprElement =
                    makeExpresionNode(doc, opType, params, contextPath, relativePath,
                                      fieldIndexMap);
        } else if (LITERAL.equals(operandTag) || FIELD.equals(operandTag)) {
            exprElement = doc.createElement(EXPR);
            String ctxPathField = operand.getTextContent();
            if (LITERAL.equals(operandTag)){
                ctxPathField = operand.getTextContent();
            }
            // A field bound to the context column is copied from relativePath/m[index] and
            // returned at once, without the empty-value predicate; for example
            // "current-group()/m[2]".
            String v = parameter.getAttribute(BIND_TO_CONTEXT_FIELD);
            if (v != null && "true".equals(v)) {
                //the special situation that the field belongs to context set
                String index = fieldIndexMap.get(BoundColumnIndex);
                String leaf = "/m[" + index + "]";
                XMLElement copyOf =
                doc.createElement("xsl:copy-of");
                copyOf.setAttribute("select", relativePath + leaf);
                ((XMLElement)exprElement).appendChild(copyOf);
                return exprElement;
            }

                // Need convert context field to request field, except in the case
            // of field belongs to context set
            // that is : relative path is neither context set nor grouping field.
            boolean conversionApplied = false;
            // With a map available, paths outside the context set or group are rewritten to column
            // positions, while paths inside them are derived through XDOUtil and filtered here,
            // and the flag prevents the predicate from being added a second time below.
            if (fieldIndexMap != null && FIELD.equals(operandTag)) {
                if (!relativePath.startsWith("$ctxSet") &&
                    !relativePath.startsWith("current-group()")) {
                     String index = fieldIndexMap.get(ctxPathField);
                     String leaf = "/m[" + index + "]";
               if (relativePath.startsWith("$currCtxPath")) {
                    ctxPathField = relativePath + leaf;
                } else {
                   // The last step of the field path is replaced by the mapped column, so
                   // "/DATA/ROW/SAL" with index "4" becomes "/DATA/ROW/m[4]".
                   int lastIndex = ctxPathField.lastIndexOf("/");
                   ctxPathField = ctxPathField.substring(0, lastIndex) + "/m[" + index + "]";
                }
                } else { //it belongs to context set, do the conversion within the context set context.  
                    ctxPathField = XDOUtil.deriveContextBoundPath(ctxPathField, contextPath, relativePath);
                    ctxPathField = ctxPathField + XDOFormulaHelper.filterEmptyElement; //need to handle null fields
                    conversionApplied = true; 
                    
                }
            }
            if (FIELD.equals(operandTag)) {

                XMLElement copyOf = doc.createElement("xsl:copy-of");
                String currPath = ""; 
                // For derived context sets the select is rebuilt from relativePath, ignoring the
                // path computed above. The bound index is used when the bind attribute is
                // non-empty, which here can only be a value other than "true"; otherwise the index
                // is looked up by the field's own path.
                if (relativePath.startsWith("$DERIVED_CTXSET")) { 
                   String defaulBound = parameter.getAttribute(BIND_TO_CONTEXT_FIELD);
                   String index = "";
                   if (defaulBound != null && defaulBound.length() != 0) {
                      index = fieldIndexMap.get(BoundColumnIndex);
                   } else {
                     String fldPath = operand.getTextContent();
                     index = fieldIndexMap.get(fldPath);
                   }
                   currPath = relativePath + "/m[" + index + "]" + XDOFormulaHelper.filterEmptyElement;
               } else if (relativePath.startsWith("$currCtxPath")) { 
                   currPath = ctxPathField;
                } else if (conversionApplied) {
                    //the path already carries the empty-value predicate
                      currPath = ctxPathField;
                }
                else {
                    // In the remaining case the path is derived against the context and then
                    // filtered for empty values.
                    currPath = XDOUtil.deriveContextBoundPath(ctxPathField, contextPath, relativePath);
                  currPath = currPath + XDOFormulaHelper.filterEmptyElement; 
                }
                copyOf.setAttribute("select", currPath);
                ((XMLElement)exprElement).appendChild(copyOf);
            } else {
                ((XMLElement)exprElement).addText(ctxPathField);
            }
        } else {
            sLog.warning("unsupported operand: " + operandTag);
        }
        return exprElement;
    }

    /**
     * Rewrites an average function inside its formula document into division(summation(p),
     * count(p)), each wrapped in its own parameter, using two clones of the first parameter. The
     * new function is appended as the last child of the old one's parent, so its position can
     * change when other children follow it.
     */
    private static void convertAverageFunctor (XMLElement functor ) {
        XMLElement converted = functor;
        if (functor != null) {
          String funcName = functor.getAttribute("name");
          if ("average".equals(funcName.toLowerCase())) {
               Document doc = functor.getOwnerDocument();
               XMLElement parent = (XMLElement)functor.getParentNode();
               NodeList params = functor.getChildrenByTagName("parameter");
          XMLElement param = (XMLElement)params.item(0);
               XMLElement numerator = (XMLElement)param.cloneNode(true);
               XMLElement denominator  = (XMLElement)param.cloneNode(true);
               parent.removeChild(functor);
               converted = (XMLElement)doc.createElement("function");
               converted.setAttribute("name", "division"); 
               XMLElement sumFunc = (XMLElement)doc.createElement("function");
               sumFunc.setAttribute("name", "summation"); 
               sumFunc.appendChild(numerator);
               XMLElement countFunc = (XMLElement)doc.createElement("function");
               countFunc.setAttribute("name", "count"); 
               countFunc.appendChild(denominator);
               XMLElement sumParam = (XMLElement)doc.createElement("parameter");
               sumParam.appendChild(sumFunc);
               converted.appendChild(sumParam);
               XMLElement countParam = (XMLElement)doc.createElement("parameter");
               countParam.appendChild(countFunc);
               converted.appendChild(countParam);
               parent.appendChild(converted); 
          }
        }
    }

    /**
     * Only the first direct function child is examined; averages nested deeper or in later
     * siblings stay unchanged.
     */
    public static void converAverageFunctorIfAny(XMLElement formula) {
        if (formula != null) {
        NodeList functors = formula.getChildrenByTagName("function");
            if (functors != null && functors.getLength() > 0) {
            XMLElement functor = (XMLElement)functors.item(0);
            XDOFormulaHelper.convertAverageFunctor(functor);
            }
            }
    }

    /**
     * Returns the first Text child of the first literal, or null; it is the live node, so changing
     * its data changes the formula.
     */
    public static Text getFormulaText(XMLElement formula) {
        Text retText = null;
        if (formula != null) {
            NodeList literals = formula.getChildrenByTagName("literal");
            if (literals != null && literals.getLength() > 0) {
                XMLElement literal = (XMLElement)literals.item(0);
                NodeList children = literal.getChildNodes();
                int len = children.getLength();
                for (int i = 0; i < len; i++) {
                    Node textNode = children.item(i);
                    if (textNode instanceof Text) {
                        retText = (Text)textNode;
                        return retText;
                    }
                }
            }
        }
        return retText;
    }

    /**
     * Gives an empty string when the formula has no function child.
     */
    public static String makeXPathExpression(XMLElement formulaExpression,
                                             String contextPath) {
        String xpathExpression = "";
        XMLElement functor = getFormulaFunctor(formulaExpression);
        if (functor != null) {
            xpathExpression = evalXPathFunction(functor, contextPath);
        }
        return xpathExpression;
    }

    /**
     * Builds a plain infix XPath string for the four arithmetic operators, evaluating nested
     * functions in parentheses: division(addition(1, 2), 3) gives "(1 + 2) div 3".
     */
    public static String evalXPathFunction(XMLElement functor,
                                           String contextPath) {
        String xpathExpression = "";
        if (functor != null) {
            OP opType = sOpMap.get(functor.getAttribute("name"));
            if (opType != null) {
                String func = opType.name().toLowerCase();
                NodeList operands = functor.getChildrenByTagName(PARAM);
                // At least two parameters are needed; a one-parameter function gives an empty
                // string, and parameters beyond the second are evaluated but not used.
                if (operands != null && operands.getLength() > 1) {
                    List<String> params = new ArrayList<String>();
                    int len = operands.getLength();
                    for (int j = 0; j < len; j++) {
                        params.add(evalXPathExpressionParameter(((XMLElement)operands.item(j)),
                                                                contextPath));
                    }
                    switch (opType) {
                    case PLUS:
                        xpathExpression = params.get(0) + " + " + params.get(1);
                        break;
                    case MINUS:
                        xpathExpression =
                                params.get(0) + " - " + params.get(1);
                        break;
                    case MULT:
                        xpathExpression =
                                params.get(0) + " * " + params.get(1);
                        break;
                    case DIV:
                        xpathExpression =
                                params.get(0) + " div " + params.get(1);
                        break;
                    // Aggregates and other known operators have no infix form here, so they are
                    // logged and yield an empty string.
                    default:
                        sLog.warning("Unsupported simple operator: " + func);
                        break;
                    }
                }
            }
        }
        return xpathExpression;
    }

    /**
     * Chooses the parameter text by priority: a nested function in parentheses, then the trimmed
     * literal, then the trimmed Field text; with none of these the result is empty.
     */
    public static String evalXPathExpressionParameter(XMLElement parameter,
                                               String contextPath) {
        String xpathExpression = "";
        XMLElement functor = getFormulaFunctor(parameter);
        if (functor != null) {
            xpathExpression =
                    "(" + evalXPathFunction(functor, contextPath) + ")";
        } else {
            NodeList children = parameter.getChildrenByTagName(LITERAL);
            if (children != null && children.getLength() > 0) {
                xpathExpression =
                        ((XMLElement)children.item(0)).getText().trim();
            } else {
                // This lookup uses the exact tag "Field", unlike the case-insensitive field checks
                // used by the expression builders.
                children = parameter.getChildrenByTagName(XDOFIELD);
                if (children != null && children.getLength() > 0) {
                    xpathExpression =
                            ((XMLElement)children.item(0)).getText().trim();
                    String[] diffs =
                        XDOUtil.pathDifferenceOffsets(contextPath, xpathExpression);
                    // When the offsets show the field lies under contextPath, the remainder after
                    // the separator is used with [1], so it picks the first matching node relative
                    // to the context.
                    if (diffs[1].length() == 0 && diffs[2].length() > 0) {
                        xpathExpression =
                                diffs[2].substring(1) + "[1]"; //relative path
                    }
                }
            }
        }
        return xpathExpression;
    }
}
