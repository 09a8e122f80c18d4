/*
 * Rewrites XPath expressions so that parts used where a single value is expected are narrowed to
 * one item, either as "(expr)[1]" or wrapped in xdoxslt:one(...) or xdoxslt:nOne(...). The parser
 * calls back into the builder methods bottom-up; each returns a ComObj holding its rendered text
 * and a component list whose first Token tells doWrap and getParamType what kind of expression it
 * is. Builders that combine operands wrap those operands in place before joining their text, so
 * the parent's text already carries the wrappers. parse() reinitializes the one parser the
 * instance owns and can wrap the top result as well. A static table of xdoxslt custom functions
 * lists which argument positions of each call get wrapped.
 */
package oracle.apps.xdo.template.rtf.xpath2;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import oracle.apps.xdo.XDORuntimeException;

/**
 * A Compiler of XPathWrapper. This compiler compile XPathWrapper as myself.
 *
 */
public class XPathWrapperCompiler implements Compiler {

    /**
     * Prefix used both in the wrapper calls emitted by doWrap and in every key of the
     * custom-function table, so a call matches the table only when its rendered name carries this
     * prefix.
     */
    static final private String XDOXSLT = "xdoxslt:";

    /**
     * Marker placed first in the components of path expressions; doWrap tests it by identity (==),
     * so only this instance marks a path, not any token that happens to have kind -2.
     */
    static private Token XPATH_TOKEN = Token.newToken(-2, "");
    /**
     * Kinds of core functions whose arguments isWrapCoreFunction leaves unwrapped; every other
     * core function has its arguments wrapped.
     */
    static private int NOWRAP_CORE_FUNCTIONS[] = {77, 54, 78, 79, 61};

    //
    // Custom functions of xdoxslt
    //
    static private HashMap<String, NoWrapCustFunc> NOWRAP_CUSTOM_FUNCTIONS =
        new HashMap<String, NoWrapCustFunc>(57);

    /**
     * The only per-instance state; every parse call reinitializes and reuses this parser.
     */
    private XPathParser mParser;

    static {
        // Each int array lists zero-based argument positions to wrap; set_variable wraps its first
        // and second arguments, and an empty array means no argument is wrapped.
        addNoWrapCustFunc("set_variable",                   new int[] {0, 1});
        addNoWrapCustFunc("add_group_array",                new int[] {1});
        addNoWrapCustFunc("add_intersect_nodelists_array",  new int[] {1});
        // The key built here is "xdoxslt:clean_cache", matching a call name taken from a qname.
        addNoWrapCustFunc("clean_cache",                    new int[] {});
        addNoWrapCustFunc("clear_group_array",              new int[] {1});
        addNoWrapCustFunc("contains_node",                  new int[] {});
        addNoWrapCustFunc("count",                          new int[] {1});
        addNoWrapCustFunc("create_groups",                  new int[] {0,2,3});
        addNoWrapCustFunc("decimal_part",                   new int[] {});
        addNoWrapCustFunc("decimal_part_nl",                new int[] {});
        addNoWrapCustFunc("distinct_values",                new int[] {});
        addNoWrapCustFunc("get_group_array",                new int[] {1,2});
        addNoWrapCustFunc("get_group_array_size",           new int[] {1});
        addNoWrapCustFunc("group",                          new int[] {1});
        addNoWrapCustFunc("index_of",                       new int[] {});
        addNoWrapCustFunc("integer_part",                   new int[] {});
        addNoWrapCustFunc("integer_part_nl",                new int[] {});
        addNoWrapCustFunc("intersect_nodelists",            new int[] {});
        addNoWrapCustFunc("lognode",                        new int[] {});
        addNoWrapCustFunc("max_group_array_size",           new int[] {1});
        addNoWrapCustFunc("maximum",                        new int[] {});
        addNoWrapCustFunc("maximum_date",                   new int[] {});
        addNoWrapCustFunc("minimum",                        new int[] {});
        addNoWrapCustFunc("minimum_date",                   new int[] {});
        addNoWrapCustFunc("next_element",                   new int[] {2});
        addNoWrapCustFunc("number_part",                    new int[] {1});

        // These are the wrapper functions themselves ("one" and "nOne" are what doWrap emits),
        // listed with no positions so that arguments already passed to them are not wrapped again.
        addNoWrapCustFunc("one",                            new int[] {});
        addNoWrapCustFunc("bOne",                           new int[] {});
        addNoWrapCustFunc("nOne",                           new int[] {});
        addNoWrapCustFunc("sOne",                           new int[] {});

        addNoWrapCustFunc("prev_element",                   new int[] {2});
        addNoWrapCustFunc("regroup",                        new int[] {1,2});
        addNoWrapCustFunc("remove_group_array",             new int[] {1});
        addNoWrapCustFunc("sum",                            new int[] {});
        addNoWrapCustFunc("wrap_node",                      new int[] {});
    }

    /**
     * Creates new instance of XPathWrapperCompiler.
     */
    public XPathWrapperCompiler() {
        // The parser needs a reader at construction; parse() calls ReInit with the real expression
        // before anything is parsed.
        StringReader stringReader = new StringReader("0");
        mParser = new XPathParser(stringReader);
        // Registers this compiler so the parser's callbacks build ComObj trees through the methods
        // below.
        mParser.setCompiler(this);
    }

    //
    // other utility method
    //
    static void doWrap(Object param, int wrapType) {
        // Rewrites a ComObj's text in place by its first token: paths, variables, bare names, and
        // custom calls in number context. Anything that is not a ComObj, or has no first token, is
        // left alone.
        String returnStr = null;

        if (param instanceof ComObj) {
            ComObj comObj = (ComObj)param;

            if (comObj.isWrapped()) {
                // For now, just ignore.
                return;
            }

            Token token = comObj.getFirstToken();
            String tmp = null;

            if (token != null) {
                // Identity test against the path marker set by locationPath and expressionPath.
                if (token == XPATH_TOKEN) {
                    // For example, a path rendered "a/b" becomes "(a/b)[1]".
                    if (!".".equals(comObj.toString())) {
                        // Wrap if it is not single "."
                        StringBuilder retBuff = new StringBuilder();
                        retBuff.append("(");
                        retBuff.append(comObj.toString());
                        retBuff.append(")[1]");
                        returnStr = retBuff.toString();
                    }
                } else {
                    switch (token.kind) {
                    // Kind 17 is the "$" token from variableReference: "$x" becomes
                    // "xdoxslt:one($x)", while "$_name" is left as is.
                    case 17:
                        tmp = comObj.toString();
                        // Skip the variables which will be replaced to string param.
                        if (!tmp.startsWith("$_")) {
                            // otherwise, wrap it!!!
                            StringBuilder retBuff = new StringBuilder();
                            switch (wrapType) {
                            case 18:
                                retBuff.append(XDOXSLT);
                                retBuff.append("one(");
                                break;
                            case 21:
                                retBuff.append(XDOXSLT);
                                retBuff.append("one(");
                                break;
                            case 38:
                                retBuff.append(XDOXSLT);
                                retBuff.append("one(");
                                break;
                            default:
                                retBuff.append(XDOXSLT);
                                retBuff.append("one(");
                                break;
                            }
                            retBuff.append(tmp);
                            retBuff.append(")");
                            returnStr = retBuff.toString();
                        }
                        break;
                    // Kind 37 is the token function(Object, Object[]) gives calls made by name,
                    // e.g. "xdoxslt:sum(a)" becomes "xdoxslt:nOne(xdoxslt:sum(a))" only when
                    // wrapType is 21.
                    case 37:
                        // only in number context
                        if (wrapType == 21) {
                            StringBuilder retBuff = new StringBuilder();
                            retBuff.append(XDOXSLT);
                            retBuff.append("nOne(");
                            retBuff.append(comObj.toString());
                            retBuff.append(")");
                            returnStr = retBuff.toString();
                        }
                        break;
                    // Kind 85 comes from qname and nodeNameTest, so a bare name "foo" becomes
                    // "(foo)[1]".
                    case 85: {
                        StringBuilder retBuff = new StringBuilder();
                        retBuff.append("(");
                        retBuff.append(comObj.toString());
                        retBuff.append(")[1]");
                        returnStr = retBuff.toString();
                        break;
                    }
                    }
                }
            }

            // Only the text changes; the component list and first token stay as built.
            if (returnStr != null) {
                comObj.setText(returnStr);
            }
        }
    }

    static void doTypeConv(Object param, int wrapType) {
        // Narrower than doWrap: only a custom-function call in number context (21) is converted,
        // while paths, names and variables keep their text. binaryOper uses it for operator kinds
        // 11 to 16.
        String returnStr = null;
        String tmp=null;

        if (param instanceof ComObj) {
            ComObj comObj = (ComObj)param;

            if (comObj.isWrapped()) {
                // For now, just ignore.
                return;
            }

            Token token = comObj.getFirstToken();

            if (token != null) {
                switch (token.kind) {
                case 37:
                    // only in number context
                    if (wrapType == 21) {
                        StringBuilder retBuff = new StringBuilder();
                        retBuff.append(XDOXSLT);
                        retBuff.append("nOne(");
                        retBuff.append(comObj.toString());
                        retBuff.append(")");
                        returnStr = retBuff.toString();
                            }
                    break;
                }
            }

            if (returnStr != null) {
                comObj.setText(returnStr);
            }
        }
    }

    static void doWrapParams(Object[] objects, int wrapType) {
        if (objects != null) {
           // Null or non-ComObj entries, such as raw Tokens, fall through doWrap's instanceof
           // check and stay unchanged.
           for(int i=0; i<objects.length; i++) {
                doWrap(objects[i], wrapType);
            }
        }
    }

    // --- API compiler methods

    public Object qname(String prefix, String localName) {
        // A prefixed name yields three tokens (prefix, ":" and local name); an unprefixed one
        // yields a single token. Either way the first token is kind 85, and the text, e.g.
        // "xdoxslt:sum", is what function(Object, Object[]) looks up in the custom-function table.
        ComObj comObj = new ComObj(null);
        String newStr = null;

        if ((prefix != null) && (localName != null)) {
            newStr = prefix+":"+localName;

            comObj.getArray().add(Token.newToken(85, prefix.toString()));
            comObj.getArray().add(Token.newToken(XPathParser.findTokenType("\":\""), ":"));
            comObj.getArray().add(Token.newToken(85, localName.toString()));
        } else {
            newStr = localName;
            comObj.getArray().add(Token.newToken(85, localName.toString()));
        }
        comObj.setText(newStr);

        return comObj;
    }

    public Object locationPath(boolean isAbsolutePath, Object[] steps) {
        // The loop below decides whether the path gets the marker that makes doWrap render it as
        // "(path)[1]"; isAbsolutePath does not enter the result.
        ComObj comObj = new ComObj(null);

        StringBuilder strBuf = new StringBuilder();

        Token token = null;
        Token firstToken = null;

        // The outcome comes from the last step whose first token is not 6, 28, 33 or 34: kind 43
        // (rendered "@" by step) clears it, and any other kind, or a step with no token, sets the
        // marker. So if "a" has first token 85 and "@id" has 43, the path ends unmarked.
        for(int i=0; i<steps.length; i++) {
            firstToken = null;

            Object curObj = steps[i];
            if (curObj instanceof ComObj) {
                ComObj obj = (ComObj)curObj;
                firstToken = obj.getFirstToken();
            } else if (curObj instanceof Token) {
                firstToken = (Token)curObj;
            }

            if (firstToken != null) {
                switch (firstToken.kind) {
                case 43:
                    token = null;
                    break;
                case 6:
                case 28:
                case 33:
                case 34:
                    break;
                default:
                    token = XPATH_TOKEN;
                }
            } else {
                token = XPATH_TOKEN;
            }
        }

        // Without the marker the first component is the first step, so getFirstToken reports that
        // step's own token; an empty steps array gives empty text and no token.
        if (token != null) {
            comObj.getArray().add(token);
        }

        int i6=steps.length-1;
        // Steps are concatenated with nothing in between, so any separators must come from the
        // step objects' own text.
        for(int i=0; i<steps.length; i++) {
            strBuf.append(steps[i]);
            comObj.getArray().add(steps[i]);
        }
        comObj.setText(strBuf.toString());

        return comObj;
    }

    public Object nodeNameTest(Object test) {
        // Uses kind 85 like qname, so doWrap treats a bare name test the same as a qname.
        ComObj comObj = new ComObj(test.toString());
        comObj.getArray().add(Token.newToken(85, test.toString()));
        return comObj;
    }

    public Object processingInstructionTest(String test) {
        // Renders the same fixed text and kind 36 as nodeTypeTest, whatever test holds.
        ComObj comObj = new ComObj("processing-instruction");
        comObj.getArray().add(Token.newToken(36, "processing-instruction"));
        return comObj;
    }

    public Object nodeTypeTest(int kind) {
        ComObj comObj = new ComObj(null);
        StringBuilder buf = new StringBuilder();

        // Unlisted kinds return null, which step() then omits because it skips a null nodeTest.
        switch (kind) {
        case 33:
            buf.append("node()");
            comObj.getArray().add(Token.newToken(kind, "node()"));
            break;
        case 34:
            buf.append("text()");
            comObj.getArray().add(Token.newToken(kind, "text()"));
            break;
        case 36:
            buf.append("processing-instruction");
            comObj.getArray().add(Token.newToken(kind, "processing-instruction"));
            break;
        default:
            return null;
        }
        comObj.setText(buf.toString());

        return comObj;
    }

    public Object literal(String str) {
        // Kind 18 is reported as string-typed by getParamType, and doWrap never rewrites it.
        ComObj comObj = new ComObj(str);
        comObj.getArray().add(Token.newToken(18, str));

        return comObj;
    }

    public Object number(String number) {
        // Kind 21 is reported as number-typed, which in binaryOper turns the other operand's
        // context to number.
        ComObj comObj = new ComObj(number);
        comObj.getArray().add(Token.newToken(21, number));
        return comObj;
    }

    public Object function(Object funcName, Object[] params) {
        // Builds a call to a function given by name, typically an xdoxslt custom function.
        // Arguments are wrapped before the text is built, so "xdoxslt:count(a, b)" with a bare
        // name b renders as "xdoxslt:count(a, (b)[1])", since count lists only position 1.
        ComObj comObj = new ComObj(null);
        String funcStr = funcName.toString();
        StringBuilder buf = new StringBuilder();

        buf.append(funcStr);
        buf.append("(");

        if ((params != null) && (params.length>0)) {
            // Names missing from the table get all arguments wrapped with the unknown context -1.
            wrapCustFuncParam(funcStr, params, -1);
            int i2 = params.length-1;
            for(int i=0; i<params.length; i++) {
                buf.append(params[i]);
                if (i<i2) {
                    buf.append(", ");
                }
            }
        }

        buf.append(")");
        // Components are the kind 37 token then the raw argument array; the array is not a ComObj,
        // so getFirstToken stops at kind 37.
        comObj.getArray().add(Token.newToken(37, funcStr));
        comObj.getArray().add(params);
        comObj.setText(buf.toString());

        return comObj;
    }

    /**
     * Returns true when kind is absent from NOWRAP_CORE_FUNCTIONS, i.e. its arguments should be
     * wrapped.
     */
    private static boolean isWrapCoreFunction(int kind) {
        for (int i=0; i<NOWRAP_CORE_FUNCTIONS.length; i++) {
            if (NOWRAP_CORE_FUNCTIONS[i] == kind) {
                return false;
            }
        }
        return true;
    }

    public Object function(int kind, Object[] params) {
        ComObj comObj = new ComObj(null);

        // Core functions are identified by token kind; the parser's token image gives the rendered
        // name.
        String funcStr = XPathParser.getTokenImage(kind);
        Token token = Token.newToken(kind, funcStr);
        int wrapType = -1;
        // Arguments of kind 71 are wrapped in boolean context (38), matching getParamType's
        // grouping of 71; other core functions use -1.
        if(kind == 71) {
            wrapType = 38;
        }

        StringBuilder buf = new StringBuilder();

        buf.append(funcStr);
        buf.append("(");

        if ((params != null) && (params.length>0)) {
          if (isWrapCoreFunction(kind)) {
            doWrapParams(params, wrapType);
          }
          int i2 = params.length-1;
          for(int i=0; i<params.length; i++) {
              buf.append(params[i]);
              if (i<i2) {
                  buf.append(", ");
              }
          }
        }

        buf.append(")");
        comObj.getArray().add(token);
        comObj.getArray().add(params);
        comObj.setText(buf.toString());

        return comObj;
    }

    /**
     * Members are joined with " | " and not wrapped. The first token is kind 8, which doWrap does
     * not match, so a union as a whole is not wrapped either.
     */
    public Object union(Object[] args) {
        ComObj comObj = new ComObj(null);
        StringBuilder buf = new StringBuilder();

        comObj.getArray().add(Token.newToken(8, "|"));
        comObj.getArray().add(args);

        if (args != null) {
            int i2 = args.length-1;
            for(int i = 0; i<args.length; i++) {
                buf.append(args[i]);
                if (i<i2) {
                    buf.append(" | ");
                }
            }
        }
        comObj.setText(buf.toString());
        return comObj;
    }

    /**
     * Always starts with the path marker, so doWrap turns the result into "(...)[1]" unless its
     * text is exactly ".". Predicates are appended in brackets, the relative path directly after
     * them.
     */
    public Object expressionPath(Object localPath, Object[] predicates, Object[] argsRelativePath) {
        ComObj comObj = new ComObj(null);
        StringBuilder buf = new StringBuilder();
        int i;

        buf.append(localPath.toString());

        comObj.getArray().add(XPATH_TOKEN);
        comObj.getArray().add(localPath);

        if ((predicates != null) && (predicates.length>0)) {

            for(i=0; i<predicates.length; i++) {
                buf.append("[");
                comObj.getArray().add(predicates[i]);
                buf.append(predicates[i].toString());
                buf.append("]");
            }
        }

        if (argsRelativePath != null) {
            int i2 = argsRelativePath.length-1;
            for(int j = 0; j<argsRelativePath.length; j++) {
                buf.append(argsRelativePath[j]);
                comObj.getArray().add(argsRelativePath[j]);
            }
        }
        comObj.setText(buf.toString());

        return comObj;
    }

    /**
     * Each operand is wrapped in boolean context before joining, e.g. "$a or $b" becomes
     * "xdoxslt:one($a) or xdoxslt:one($b)"; the result's first token is kind 29, which doWrap
     * leaves alone.
     */
    public Object or(Object[] exprs) {
        ComObj comObj = new ComObj(null);
        StringBuilder buf = new StringBuilder();

        comObj.getArray().add(Token.newToken(29, "or"));
        comObj.getArray().add(exprs);

        if (exprs != null) {
            doWrapParams(exprs, 38);

            int i2 = exprs.length-1;
            for(int i = 0; i<exprs.length; i++) {
                buf.append(exprs[i]);
                if (i<i2) {
                    buf.append(" or ");
                }
            }
        }
        comObj.setText(buf.toString());

        return comObj;
    }

    /**
     * Same scheme as or(): operands wrapped in boolean context, joined with " and ", first token
     * kind 30.
     */
    public Object and(Object[] exprs) {
        ComObj comObj = new ComObj(null);
        StringBuilder buf = new StringBuilder();

        comObj.getArray().add(Token.newToken(30, "and"));
        comObj.getArray().add(exprs);

        if (exprs != null) {
            doWrapParams(exprs, 38);

            int i2 = exprs.length-1;
            for(int i = 0; i<exprs.length; i++) {
                buf.append(exprs[i]);
                if (i<i2) {
                    buf.append(" and ");
                }
            }
        }
        comObj.setText(buf.toString());

        return comObj;
    }

    /**
     * Maps a ComObj's first token kind to a type code, reusing the literal kind 18, number kind 21
     * and boolean kind 38 as the codes. Paths, variables, non-ComObj input and unlisted kinds give
     * -1.
     */
    private static int getParamType( Object obj) {
        if (obj instanceof ComObj) {
            ComObj comObj = (ComObj)obj;

            Token token = comObj.getFirstToken();
            if (token != null) {
                switch (token.kind) {
                // string-typed
                case 18:
                case 55:
                case 59:
                case 60:
                case 61:
                case 64:
                case 65:
                case 66:
                case 69:
                case 84:
                    return 18;

                // number-typed
                case 21:
                case 52:
                case 53:
                case 54:
                case 67:
                case 76:
                case 77:
                case 80:
                case 81:
                case 82:
                case 83:
                    return 21;

                // boolean-typed
                case 38:
                case 62:
                case 63:
                case 70:
                case 71:
                case 72:
                case 73:
                case 75:
                    return 38;
                }
            }
        }

        return -1;
    }

    /**
     * Boolean outranks number, which outranks string: a string literal 'x' with the number 1 gives
     * 21, and either side being boolean gives 38.
     */
    private static int getParamsType(Object obj1, Object obj2) {
        int type1 = getParamType(obj1);
        int type2 = getParamType(obj2);

        if ((type1==38) || (type2==38)) {
            return 38;
        }

        if ((type1==21) || (type2==21)) {
            return 21;
        }

        if ((type1==18) || (type2==18)) {
            return 18;
        }

        return -1;               // Unknown.
    }

    /**
     * Chooses one context from both operands and converts them before rendering. For an operator
     * kind outside 11 to 16, operands "$x" and "1" give 21, so the text becomes "xdoxslt:one($x)
     * <op> 1". For kinds 11 to 16, "xdoxslt:sum(a)" with "1" becomes
     * "xdoxslt:nOne(xdoxslt:sum(a))" while a "$x" would stay.
     */
    public Object binaryOper(Token operToken, Object obj1, Object obj2) {
        int paramType = getParamsType(obj1, obj2);

        switch(operToken.kind) {
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
            doTypeConv(obj1, paramType);
            doTypeConv(obj2, paramType);
            break;

        default:
            doWrap(obj1, paramType);
            doWrap(obj2, paramType);
        }

        // Text is built after the conversion so it includes any wrappers; the operator token comes
        // first, so doWrap later ignores the whole expression.
        ComObj comObj = new ComObj(obj1.toString() + " " + operToken.image + " " + obj2.toString());
        comObj.getArray().add(operToken);
        comObj.getArray().add(obj1);
        comObj.getArray().add(obj2);
        return comObj;
    }

    /**
     * Every term is wrapped in number context, e.g. "$a + xdoxslt:sum(b)" becomes "xdoxslt:one($a)
     * + xdoxslt:nOne(xdoxslt:sum(b))".
     */
    public Object sum(Object[] exprs) {
        ComObj comObj = new ComObj(null);
        StringBuilder buf = new StringBuilder();

        comObj.getArray().add(Token.newToken(9, "+"));
        comObj.getArray().add(exprs);

        if (exprs != null) {
            doWrapParams(exprs, 21);
            int i2 = exprs.length-1;
            for(int i = 0; i<exprs.length; i++) {
                buf.append(exprs[i]);
                if (i<i2) {
                    buf.append(" + ");
                }
            }
        }
        comObj.setText(buf.toString());

        return comObj;
    }

    public Object minus(Object expr) {
        // Operand wrapped in number context before the sign is prepended: "-$x" becomes
        // "-xdoxslt:one($x)".
        doWrap(expr, 21);

        ComObj comObj = new ComObj("-"+expr.toString());
        comObj.getArray().add(Token.newToken(10, "-"));
        comObj.getArray().add(expr);
        return comObj;
    }

    public Object variableReference(Object obj) {
        // The "$" token comes first so doWrap recognizes variables by kind 17; the name object
        // follows as the second component.
        ComObj comObj = new ComObj("$"+obj.toString());
        comObj.getArray().add(Token.newToken(17, "$"));
        comObj.getArray().add(obj);
        return comObj;
    }

    public Object step(int axis, Object nodeTest, Object[] predicates) {
        ComObj comObj = new ComObj(null);
        StringBuilder buf = new StringBuilder();
        int i;

        // A negative axis renders nothing; kind 43 is rendered as "@" instead of the parser's
        // image for it.
        if (axis >= 0) {
            String axisStr = XPathParser.getTokenImage(axis);
            if (axis==43) {
                axisStr = "@";
            }
            comObj.getArray().add(Token.newToken(axis, axisStr));
            buf.append(axisStr);
        }

        // When axis is negative, nodeTest becomes the first component and so supplies the step's
        // first token.
        if (nodeTest != null) {
            buf.append(nodeTest.toString());
            comObj.getArray().add(nodeTest);
        }

        if ((predicates != null) && (predicates.length>0)) {

            for(i=0; i<predicates.length; i++) {
                buf.append("[");
                comObj.getArray().add(predicates[i]);
                buf.append(predicates[i].toString());
                buf.append("]");
            }
        }

        comObj.setText(buf.toString());

        return comObj;
    }

    public Object braket(Object braketedExpr) {
        // The inner expression is wrapped with the unknown context -1 before the parentheses are
        // added, so "($x)" renders as "(xdoxslt:one($x))".
        doWrap(braketedExpr, -1);

        String newStr = "("+braketedExpr.toString()+")";

        ComObj comObj = new ComObj(newStr);
        comObj.getArray().add(Token.newToken(XPathParser.findTokenType("\"(\""), "("));
        comObj.getArray().add(braketedExpr);
        comObj.getArray().add(Token.newToken(XPathParser.findTokenType("\")\""), ")"));

        return comObj;
    }


    //
    // For Custom Function
    //
    private static final void addNoWrapCustFunc(String funcName,
                                            int[] wrapParamTypes) {
        // Keys include the xdoxslt prefix, so a custom function called under another or no prefix
        // falls back to wrapping every argument.
        String fullFuncName = XDOXSLT+funcName;
        NoWrapCustFunc nwcf = new NoWrapCustFunc(fullFuncName, wrapParamTypes);
        NOWRAP_CUSTOM_FUNCTIONS.put(fullFuncName, nwcf);
    }

    private static final void wrapCustFuncParam(String funcName,
                                                Object[] params,
                                                int parentType) {
        // Listed functions wrap only their listed positions; any other name wraps all arguments in
        // parentType context.
        NoWrapCustFunc nwcf = NOWRAP_CUSTOM_FUNCTIONS.get(funcName);

        if (nwcf != null) {
            nwcf.wrapParams(params);
        } else {
            doWrapParams(params, parentType);
        }
    }

    /**
     * Parse a XPath Expression and apply Wrapping if necessary.
     * @param expr Original XPath Expression.
     * @param wrap Whether it applies Wrapping.
     * @return Possibly wrapped XPath Expression.
     * @throws ParseException
     */
    public String parse(String expr, boolean wrap) throws ParseException {
        // A null expr is returned unchanged as null. Builders wrap nested operands whatever the
        // flag, so wrap only decides whether the top result is wrapped too: "$x" gives
        // "xdoxslt:one($x)" with wrap and "$x" without.
        String doneStr = expr;

        if (expr != null) {
            StringReader stringReader = new StringReader(expr);
            mParser.ReInit(stringReader);
            // Parsing drives the builder callbacks and may throw ParseException, in which case
            // nothing is returned.
            Object result = mParser.Expression();

            if (wrap) {
                doWrap(result, -1);
                doneStr = result.toString();
            } else {
                doneStr = result.toString();
            }
        }

        return doneStr;
    }

    /**
     * A class which represented compiled XPath string which has component array and its text.
     */
    public final static class ComObj {
        /**
         * Holds Tokens, child ComObjs or raw Object[] argument arrays; only the first element
         * matters to getFirstToken.
         */
        ArrayList mComponents;
        /**
         * Rendered text; it stays null until setText when built with new ComObj(null).
         */
        String mStr;
        /**
         * Set only by setWrappedText; doWrap and doTypeConv return early when it is true.
         */
        boolean mIsWrapped = false;
        public ComObj(String str) {
            mComponents = new ArrayList(5);
            mStr = str;
        }

        public boolean isWrapped() {
            return mIsWrapped;
        }

        public void setText(String str) {
            mStr = str;
        }

        public void setWrappedText(String str) {
            // Allows one wrapped text per object; a second call throws XDORuntimeException and
            // leaves the text as it was.
            if (!mIsWrapped) {
                mStr = str;
                mIsWrapped = true;
            } else {
                throw new XDORuntimeException("Text is already wrapped!");
            }
        }

        /**
         * Returns the live list, which the builders append to directly.
         */
        public ArrayList getArray() {
            return mComponents;
        }

        public String toString() {
            return mStr;
        }

        public Token getFirstToken() {
            // Descends through a leading child ComObj until a Token is found, so a step whose
            // first component is a nodeNameTest reports kind 85. An empty list, or an Object[] in
            // first place, gives null.
            Token token = null;
            if (mComponents.size()>0) {
                Object obj = mComponents.get(0);
                if (obj instanceof ComObj) {
                    ComObj comObj = (ComObj)obj;
                    token = comObj.getFirstToken();
                } else if (obj instanceof Token) {
                    token = (Token)obj;
                }
            }

            return token;
        }
    }

    /**
     * A well known custom function which knows which parameter should apply the
     * Wrapping.
     * Internal class.
     */
    public final static class NoWrapCustFunc {
        String mName;
        /**
         * Zero-based argument positions to wrap, taken from the static table.
         */
        int[] mWrapParams;

        public NoWrapCustFunc(String name, int[] wrapParams) {
            mName = name;
            mWrapParams = wrapParams;
        }

        public String toString() {
            return mName;
        }

        /**
         * Wraps each listed position with context -1 and leaves other arguments untouched;
         * positions past the end are skipped, so create_groups {0,2,3} called with three arguments
         * wraps only arguments 0 and 2.
         */
        public void wrapParams(Object[] params) {
            int n;
            for (int i=0; i<mWrapParams.length; i++) {
                n = mWrapParams[i];
                if (n<params.length) {
                    XPathWrapperCompiler.doWrap(params[n], -1);
                }
            }
        }
    }
}
