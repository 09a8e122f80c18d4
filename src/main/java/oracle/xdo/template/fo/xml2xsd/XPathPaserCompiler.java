/*
 * Compiles XPath expressions into CompilerObj trees and rewrites their location steps against a
 * DataModel of ItemData nodes. parse() hands the expression to a shared XPathParser, which calls
 * the builder methods below from the innermost expression outwards; each builder wraps tokens and
 * child objects in a CompilerObj and sets its text. When an XSLContext is set, locationPath and
 * expressionPath pass their steps through processStepsOnContext and doSteps. Those walk the model
 * from each current item, produce a shortened or absolute path, and leave the matched items in
 * mLatest for the caller to attach. Errors gathered during a call make parse return null, while
 * names never found in the model collect in mMissingItem across calls.
 */
package oracle.xdo.template.fo.xml2xsd;

import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Enumeration;

import oracle.xdo.common.lang.StringUtil;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.HashTable;
import oracle.xdo.common.util.XDOVector;
import oracle.xdo.template.rtf.xpath2.ParseException;
import oracle.xdo.template.rtf.xpath2.Token;
import oracle.xdo.template.rtf.xpath2.XPathParser;

public class XPathPaserCompiler implements oracle.xdo.template.rtf.xpath2.Compiler {
    /**
     * XPATH TOKEN INDEX
     */
    private static final int XPATH_TOKEN = -2;
    /**
     * STEPS TOKEN INDEX
     */
    private static final int STEPS_TOKEN = -3;
    /**
     * Built once and re-initialised by every parse call, so one compiler handles one expression at
     * a time; concurrent calls would share it along with mContext and mLatest.
     */
    private XPathParser mParser;
    /**
     * Context for the expression being compiled; it is null while a predicate is compiled, which
     * turns step resolution off.
     */
    private XSLContext mContext;
    private DataModel mModel;
    /**
     * Messages from the current parse; cleared when parse starts and checked when it ends.
     */
    private XDOVector mError = new XDOVector();
    /**
     * Items matched by the latest processStepsOnContext call; each call overwrites it, so callers
     * read it straight after.
     */
    private ItemData[] mLatest = null;
    private PrintWriter mLog;
    /**
     * Names never found in the model, each stored as its own key so duplicates collapse; nothing
     * in this class clears it, so it spans every parse call.
     */
    private HashTable mMissingItem = new HashTable();

    /**
     * The parser needs a reader when it is built; parse() swaps in the real input through ReInit.
     * Registering this object as compiler makes the parser call the builder methods below.
     */
    public XPathPaserCompiler(DataModel model) {
        StringReader reader;
        reader = new StringReader("0");
        mParser = new XPathParser(reader);
        mParser.setCompiler(this);
        mModel = model;
        mLog = null;
    }

    /**
     * With a writer set, parse prints the failed expression and each error; null keeps it silent.
     */
    public void setLog(PrintWriter pw) {
        mLog = pw;
    }

    /**
     * Holds only the errors of the most recent parse, since parse empties the list first.
     */
    public String[] getErrors() {
        return (String[])mError.toArray(new String[mError.size()]);
    }

    /**
     * Compiles XPath expression
     * @param exp XPath expression
     * @param context compile context
     * @return CompilerObj
     * @throws ParseException
     */
    public CompilerObj parse(final String exp, XSLContext context) throws ParseException {
        String s = exp;
        // Reset on every call so item data and errors from an earlier expression never carry over
        // into this one.
        mLatest = null;
        mContext = context;
        mError.removeAllElements();
        CompilerObj result = null;

        if (s != null) {
            // Rewrites './/node()' to 'node()' before parsing, so './/node()' is handled as the
            // node() step that doSteps treats specially.
            s = StringUtil.replaceString(s, ".//node()", "node()");

            StringReader reader = new StringReader(s);
            mParser.ReInit(reader);
            // Expression() drives the callbacks below; the object it returns is the CompilerObj
            // built for the outermost expression.
            result = (CompilerObj)mParser.Expression();
        }
        // A message recorded by any callback, e.g. a missing for-each for current(), discards the
        // whole result even though parsing itself succeeded.
        if (mError.size() > 0) {
            if (mLog != null) {
                mLog.println("Error parsing '" + s + "' caused by:");
                for (int i=0; i < mError.size(); i++) {
                    mLog.println("   "+ mError.elementAt(i));
                }
            }
            result = null;
        }
        return result;
    }

    /**
     * Components are the operator token and then the whole operand array as one entry; the text
     * joins operands, so ['a=1', 'b'] gives 'a=1 and b'. A null array gives empty text.
     */
    public Object and(Object[] params) {
        CompilerObj comobj = new CompilerObj(null);
        StringBuilder sb = new StringBuilder();
        comobj.addObj(Token.newToken(31, "and"));
        comobj.addObj(params);
        if (params != null) {
            int len = params.length-1;
            for (int i=0; i < params.length; i++) {
                sb.append(params[i]);
                if (i < len) {
                    sb.append(" and ");
                }
            }
        }
        comobj.setText(sb.toString());
        return comobj;
    }

    /**
     * Text puts the operator image between the operands, e.g. 'a', '=', '1' gives 'a = 1';
     * components are operator, left, then right.
     */
    public Object binaryOper(Token oper, Object param1, Object param2) {
        CompilerObj comobj = new CompilerObj(param1.toString() + " " + oper.image +" "+ param2.toString());
        comobj.addObj(oper);
        comobj.addObj(param1);
        comobj.addObj(param2);
        return comobj;
    }

    /**
     * The parenthesis token kinds are looked up from the parser by their quoted images rather than
     * written as numbers.
     */
    public Object braket(Object obj) {
        String s = "(" + obj.toString() + ")";

        CompilerObj comobj = new CompilerObj(s);
        comobj.addObj(Token.newToken(XPathParser.findTokenType("\"(\""), "("));
        comobj.addObj(obj);
        comobj.addObj(Token.newToken(XPathParser.findTokenType("\")\""), ")"));
        return comobj;
    }

    /**
     * Builds primaryExpr[predicates]steps, such as a function call or a variable followed by a
     * path. Steps after a variable reference are not resolved against the model; after any other
     * primary they are resolved from each context item.
     */
    public Object expressionPath(Object primaryExpr, Object[] predicates,
                                 Object[] steps) {
        boolean isVariablePrimaryExpr = false;
        if (primaryExpr instanceof CompilerObj) {
            CompilerObj pe = (CompilerObj)primaryExpr;
            Token fistToken = pe.getFirstToken();
            // 17: variable reference
            isVariablePrimaryExpr = (fistToken.kind == 17);
        }
        CompilerObj comobj = new CompilerObj(null);
        StringBuilder sb = new StringBuilder();

        sb.append(primaryExpr.toString());
        // The first component is a synthetic token with the primary's text, followed by the
        // primary object itself.
        comobj.addObj(Token.newToken(XPATH_TOKEN, primaryExpr.toString()));
        comobj.addObj(primaryExpr);
        // Predicates are stored on the primary object, which must be a CompilerObj here, and each
        // is appended to the text as '[p]'.
        if (predicates != null && predicates.length > 0) {
            ((CompilerObj)primaryExpr).setPredicates(predicates);
            for (int i=0; i < predicates.length; i++) {
                sb.append("[");
                sb.append(predicates[i].toString());
                sb.append("]");
            }
        }
        if (steps != null && steps.length > 0) {
            String newVal = null;
            if (mContext != null && !isVariablePrimaryExpr) {
                // Passing true stops doSteps from writing an ERROR_MISSING path or recording a
                // missing name for steps it cannot resolve.
                newVal = processStepsOnContext(steps, true);
                // Item data from mLatest is attached only when getItemData(true) reports none
                // already present.
                if (comobj.getItemData(true) == null) {
                    comobj.setItemData(mLatest);
                }
            }
            comobj.addObj(Token.newToken(STEPS_TOKEN, newVal));
            StringBuffer stepStr = new StringBuffer();
            for (int i=0; i < steps.length; i++) {
                stepStr.append(steps[i]);
                comobj.addObj(steps[i]);
            }
            // Resolved path text replaces the raw step text; when it is null, e.g. with no context
            // or a variable primary, the steps are kept as written.
            if (newVal != null) {
                sb.append(newVal);
            } else {
                sb.append(stepStr.toString());
            }
        }

        comobj.setText(sb.toString());
        return comobj;
    }

    /**
     * Text is 'name(arg1, arg2)', or 'name()' with no params. Components are the function-name
     * token and then the parameter array as one entry, which may be null.
     */
    public Object function(Object obj, Object[] params) {
        CompilerObj comobj = new CompilerObj(null);
        String fname = obj.toString();
        StringBuilder sb = new StringBuilder();

        sb.append(fname);
        sb.append("(");
        if (params != null && params.length > 0) {
            int len = params.length-1;
            for (int i=0; i < params.length; i++) {
                sb.append(params[i]);
                if (i < len) {
                    sb.append(", ");
                }
            }
        }
        sb.append(")");

        comobj.addObj(Token.newToken(40, fname));
        comobj.addObj(params);
        comobj.setText(sb.toString());

        return comobj;
    }

    /**
     * Same layout as the named form, but the name is the parser's image for the given token code
     * and the token keeps that code as its kind.
     */
    public Object function(int code, Object[] params) {
        CompilerObj comobj = new CompilerObj(null);
        String fname = XPathParser.getTokenImage(code);
        Token t = Token.newToken(code, fname);
        StringBuilder sb = new StringBuilder();

        sb.append(fname);
        sb.append("(");
        if (params != null && params.length > 0) {
            int len = params.length-1;
            for (int i=0; i < params.length; i++) {
                sb.append(params[i]);
                if (i < len) {
                    sb.append(", ");
                }
            }
        }
        sb.append(")");

        comobj.addObj(t);
        comobj.addObj(params);
        comobj.setText(sb.toString());

        return comobj;
    }

    public Object literal(String strVal) {
        CompilerObj comobj = new CompilerObj(strVal);
        comobj.addObj(Token.newToken(18, strVal));
        return comobj;
    }

    /**
     * With a context, steps are resolved, the rewritten text replaces the concatenated steps and
     * mLatest, possibly an empty array, becomes the item data. Without one, as inside a predicate,
     * the raw text is kept. steps must not be null because its length is read unconditionally.
     */
    public Object locationPath(boolean isAbsolute, Object[] steps) {
        CompilerObj comobj = new CompilerObj(null);
        StringBuilder sb = new StringBuilder();
        String newVal = null;

        if (mContext != null) {
            newVal = processStepsOnContext(steps, false);
            comobj.setItemData(mLatest);
        }
        comobj.addObj(Token.newToken(STEPS_TOKEN, newVal));

        for (int i=0; i < steps.length; i++) {
            sb.append(steps[i]);
            comobj.addObj(steps[i]);
        }
        if (newVal != null) {
            comobj.setText(newVal);
        } else {
            comobj.setText(sb.toString());
        }
        return comobj;
    }

    public Object minus(Object ex) {
        CompilerObj comobj = new CompilerObj("-"+ ex.toString());
        comobj.addObj(Token.newToken(10, "-"));
        comobj.addObj(ex);
        return comobj;
    }

    public Object nodeNameTest(Object name) {
        CompilerObj comobj = new CompilerObj(name.toString());
        comobj.addObj(Token.newToken(85, name.toString()));
        return comobj;
    }

    /**
     * Only the five listed node-type codes are recognised; any other code returns null instead of
     * a CompilerObj.
     */
    public Object nodeTypeTest(int ntype) {
        CompilerObj comobj = new CompilerObj(null);
        StringBuilder sb = new StringBuilder();

        switch(ntype) {
        case 34:
            sb.append("node()");
            comobj.addObj(Token.newToken(ntype, "node()"));
            break;
        case 35:
            sb.append("text()");
            comobj.addObj(Token.newToken(ntype, "text()"));
            break;
        case 37:
            sb.append("processing-instruction");
            comobj.addObj(Token.newToken(ntype, "processing-instruction"));
            break;
        case 38:
            sb.append("current-group()");
            comobj.addObj(Token.newToken(ntype, "current-group()"));
            break;
        case 39:
            sb.append("current()");
            comobj.addObj(Token.newToken(ntype, "current()"));
            break;
        default:
            return null;
        }
        comobj.setText(sb.toString());
        return comobj;
    }

    public Object number(String strVal) {
        CompilerObj comobj = new CompilerObj(strVal);
        comobj.addObj(Token.newToken(21, strVal));
        return comobj;
    }

    public Object or(Object[] params) {
        CompilerObj comobj = new CompilerObj(null);
        StringBuilder sb = new StringBuilder();
        comobj.addObj(Token.newToken(30, "or"));
        comobj.addObj(params);
        if (params != null) {
            int len = params.length-1;
            for (int i=0; i < params.length; i++) {
                sb.append(params[i]);
                if (i < len) {
                    sb.append(" or ");
                }
            }
        }
        comobj.setText(sb.toString());
        return comobj;
    }

    public Object processingInstructionTest(String instruction) {
        CompilerObj comobj = new CompilerObj("processing-instruction");
        comobj.addObj(Token.newToken(37, "processing-instruction"));
        return comobj;
    }

    /**
     * A prefixed name becomes one name-test token 'prefix:local'; if either part is null only
     * name2 is used, so name2 must not be null.
     */
    public Object qname(String name1, String name2) {
        CompilerObj comobj = new CompilerObj(null);
        String s = null;
        if (name1 != null && name2 != null) {
            s = name1 + ":" + name2;
            comobj.addObj(Token.newToken(85, s.toString()));
        } else {
            s = name2;
            comobj.addObj(Token.newToken(85, name2.toString()));
        }
        comobj.setText(s);
        return comobj;
    }

    public Object step(int axis, Object node, Object[] predicates) {
        CompilerObj comobj = new CompilerObj(null);
        StringBuilder sb = new StringBuilder();
        if (axis >= 0) {
            String axisName = XPathParser.getTokenImage(axis);
            // 46: abbreviated attribute axis
            if (axis == 46) {
                axisName = "@";
            }
            comobj.addObj(Token.newToken(axis, axisName));
            sb.append(axisName);
        }
        if (node != null) {
            sb.append(node.toString());
            comobj.addObj(node);
        }
        if (predicates != null && predicates.length > 0) {
            comobj.setPredicates(predicates);
            for (int i=0; i < predicates.length; i++) {
                sb.append("[");
                sb.append(predicates[i].toString());
                sb.append("]");
            }
        }
        comobj.setText(sb.toString());
        return comobj;
    }

    /**
     * One '+' token heads the operand array, and the text joins operands with ' + ', e.g. 'a', 'b'
     * gives 'a + b'.
     */
    public Object sum(Object[] params) {
        CompilerObj comobj = new CompilerObj(null);
        StringBuilder sb = new StringBuilder();
        comobj.addObj(Token.newToken(9, "+"));
        comobj.addObj(params);
        if (params != null) {
            int len = params.length-1;
            for (int i=0; i < params.length; i++) {
                sb.append(params[i]);
                if (i < len) {
                    sb.append(" + ");
                }
            }
        }
        comobj.setText(sb.toString());
        return comobj;
    }

    /**
     * One '|' token heads the operand array; 'a', 'b' gives 'a | b'.
     */
    public Object union(Object[] params) {
        CompilerObj comobj = new CompilerObj(null);
        StringBuilder sb = new StringBuilder();
        comobj.addObj(Token.newToken(8, "|"));
        comobj.addObj(params);
        if (params != null) {
            int len = params.length-1;
            for (int i=0; i < params.length; i++) {
                sb.append(params[i]);
                if (i < len) {
                    sb.append(" | ");
                }
            }
        }
        comobj.setText(sb.toString());
        return comobj;
    }

    /**
     * Text is '$' plus the name; the '$' token comes first, and expressionPath checks for it to
     * skip step resolution.
     */
    public Object variableReference(Object ex) {
        CompilerObj comobj = new CompilerObj("$"+ ex.toString());
        comobj.addObj(Token.newToken(17, "$"));
        comobj.addObj(ex);
        return comobj;
    }

    /**
     * Walks one step list from one starting item and returns the rewritten path, or null. itd is
     * the model item reached so far and source the item the next relative path is measured from;
     * prevKind keeps the last separator so a name test knows whether to search deeply. canShorten
     * turns false whenever a step can match several items or finds none, and at the end decides
     * whether any path is returned. The final item, if any, is added to arr.
     */
    private String doSteps(Object[] steps, XDOVector arr, ItemData origSource, boolean hasPrimaryExpr) {
        ItemData itd = null;
        int prevKind = -1;
        Token token = null;
        int kind = -1;
        boolean canShorten = true;
        AxisInfo axis = null;
        StringBuffer axisXPath = null;
        // Stays true only while every step so far is '/' or '//', so a name right after a leading
        // separator is searched from the root.
        boolean absolute = true;
        // Set by a leading '/' or '//'; while true, output uses the item's absolute XPath instead
        // of a relative one.
        boolean startAbsolute = false;
        boolean startSlashSlash = false;
        StringBuilder newPathBuff = new StringBuilder(128);
        // For computing path relative to current info.
        StringBuilder orgPathBuff = new StringBuilder(128);
        ItemData source = origSource;
        int pInfo[] = new int[2];
        // Counts '..' steps since the last relative path was produced; getRelativePath only
        // receives whether it is non-zero.
        int dotdotCount = 0;
        // Missing item name
        String missingElm = null;

        for (int i=0; i < steps.length; i++) {
            CompilerObj co = (CompilerObj)steps[i];
            token = co.getFirstToken();
            kind = token.kind;

	    // Raw text of steps not yet written out, used when the relative path comes back as '.'.
	    orgPathBuff.append(co.toString());
            // Check the start of xpath steps ('/' or '//')
            if (i == 0 && (kind == 6
                        || kind == 7)) {
                startAbsolute = true;
                startSlashSlash = (kind == 7);
            }

            // Appender for the axis
            if (axisXPath != null) {
                // Once an axis has produced a path, the text of every later step is appended to it
                // as written.
                axisXPath.append(co.toString());
            }
            // The starting item is chosen once: the root after a leading separator, otherwise the
            // given source or the context's first current item.
            if (itd == null) {
                switch (kind) {
                    case 6:
                    case 7:
                        itd = mModel.getRootItem();
                        break;
                    default:
                        if (source != null) {
                            itd = source;
                        } else {
                            itd = mContext.getCurrentItem();
                        }
                }
            }

            // itd is null
            if (itd == null) {
                // Without a starting item nothing can be resolved, and the caller keeps the
                // original text.
                return null;
            }
            switch (kind) {
                case 6:  // '/'
                case 7:  // '//'
                case 28:
                    // Separators only remember their kind for the next name test.
                    prevKind = kind;
                    break;
                case 29: // '..'
                    if (itd != null) {
                        // Each '..' climbs one level; climbing above the top lands on the root
                        // instead of ending the walk.
                        itd = itd.getParent();
                        dotdotCount++;
                    }
                    if (itd == null) {
                      itd = mModel.getRootItem();
                    }
                    prevKind = kind;
                    break;
                case 34: // node()
                    // Path like 'key()/node()
                    startAbsolute = false;
                    // node() can match several children, so the path is no longer shortened and no
                    // longer treated as absolute.
                    canShorten = false;
                    break;
                case 38: // current-group()
                {
                    // Takes the first item of the nearest for-each-group level, or of the
                    // innermost level when none exists; with no item an error is recorded and itd
                    // becomes null.
                    ItemData currentGroup = mContext.getForEachGroupItem();
                    if (currentGroup == null) {
                       String msg = "ERROR: missing for-each-group for current-group()";
                       mError.addElement(msg);
                    }
                    itd = currentGroup;
                    canShorten = false; // Return value of current-group() is more than one item.
                    break;
                }
                case 39: // current()
                {
                    // Same lookup for current(), where for-each and for-each-group levels both
                    // count.
                    ItemData current = mContext.getForEachItem();
                    if (current == null) {
                       String msg = "ERROR: missing for-each for current()";
                       mError.addElement(msg);
                    }
                    itd = current;
                    canShorten = false;
                    break;
                }
                case 45: // Axis
                case 51:
                    // An axis step needs a name test as its second component; that name and the
                    // axis kind start an AxisInfo. If an axis is already pending or no name test
                    // follows, an error is recorded instead.
                    XDOVector components = co.getComponents();
                    CompilerObj node = null;
                    Token nodeToken = null;
                    if (components.size() >= 2) {
                        node = (CompilerObj)components.elementAt(1);
                    }
                    if (node != null) {
                        nodeToken = node.getFirstToken();
                    }
                    if (axis == null && nodeToken != null && nodeToken.kind == 85) {
                        axis = new AxisInfo(mModel.getRootItem(), itd, token.kind, nodeToken.image, prevKind);
                    } else {
                        String msg = "ERROR: missing test node for '"+ nodeToken.image +"'.";
                        mError.addElement(msg);
                        canShorten = false;
                    }
                    break;
                case 85: // name test
                    if (axis != null) {
                        // While an axis is pending, the next name completes its test rather than
                        // being searched for.
                        axis.setTestNode2(token.image);
                    } else {
                        XDOVector elms = new XDOVector();
                        // Right after a leading separator the search starts at the root, otherwise
                        // at the current item; a preceding '//' makes it search descendants.
                        if (absolute && prevKind >= 0) {
                            mModel.getRootItem().search(token.image, prevKind == 7, elms);
                        } else {
                            itd.search(token.image, prevKind == 7, elms);
                        }
                        // The first match is taken; more than one match, e.g. a name found in two
                        // branches, keeps it but disables shortening.
                        if (elms.size() > 0) {
                            itd = (ItemData)elms.elementAt(0);
                            if (elms.size() > 1) {
                                canShorten = false;
                            }
                        } else {
                            canShorten = false;
                            itd = null;

                            // A leading '//' already searched the whole tree, so the name is missing.
                            // Otherwise search the whole tree before reporting the name as missing.
                            if (prevKind == 7 && absolute) {
                                missingElm = token.image;
                            } else {
                                // Deep search from the root: one hit is adopted only when the path
                                // began with '//', which re-enables shortening. Names with a
                                // prefix are never reported missing.
                                mModel.getRootItem().search(token.image, true, elms);
                                if (elms.size() > 0) {
                                    if (startSlashSlash && elms.size() == 1) {
                                        itd = (ItemData)elms.elementAt(0);
                                        canShorten = true;
                                    }
                                } else if (token.image.indexOf(':') < 0){
                                    missingElm = token.image;
                                }
                            }
                        }
                    }
                    break;
                default:
                    // Unknown kinds are logged and recorded, which makes parse return null.
                    String errStr = "Unable to handle token='"+ XPathParser.getTokenImage(kind) +"'.";
                    mError.addElement(errStr);
                    Logger.log(this, errStr, 1);
            }
            // Check if the axis is complete
            if (axis != null && axis.isComplete()) {
                // A complete axis yields candidate paths; only the first is used, and the axis
                // item becomes itd. No item and no paths means its tested name is missing.
                String[] axisXPaths = axis.process();
                if (axisXPaths != null && axisXPaths.length > 0) {
                    if (axisXPath == null) {
                        axisXPath = new StringBuffer(128);
                    }
                    axisXPath.append(axisXPaths[0]);
                }
                itd = axis.getItem();
                if (itd == null && axisXPaths == null) {
                    missingElm = axis.getTestNode();
                }
                axis = null;
            }
            // Any step other than '/' or '//' ends the absolute prefix.
            if (kind != 6 && kind != 7) {
                absolute = false;
            }

            // Build the current character string.
            String predicates = co.getPredicateStr();
            
            
            // Steps with predicates, node(), current() or current-group() must keep their own
            // text, so the path so far is written out here rather than only after the loop.
            if (predicates != null || kind == 34    // node()
                                   || kind == 39    // current()
                                   || kind == 38  // current-group()
                ) {
                // In case the axis is available
                if (axisXPath != null && axisXPath.length() > 0) {
                    // Axis output goes first and is then cleared so it is not written twice.
                    smartAppend(newPathBuff, axisXPath.toString());
                    axisXPath.setLength(0);
                    if (predicates != null) {
                        newPathBuff.append(predicates);
                    }
                } else if (startAbsolute && itd != null) {
                    // After a leading separator the item's absolute path replaces every step so
                    // far.
                    newPathBuff.append(itd.getXPath());
                    if (predicates != null) {
                        newPathBuff.append(predicates);
                    }
                } else if (canShorten && itd != null) {
                    // 'itd' can be the element or attribute
                    String sp = itd.getRelativePath(source, (dotdotCount > 0), pInfo);
                    dotdotCount = 0; // reset
                    // When no relative path exists, an item used exactly once falls back to its
                    // absolute XPath.
                    if (sp == null && itd.getUsageCount() == 1) {
                        sp = itd.getXPath();
                    } else if (".".equals(sp)) {
                        // We need to display origin path on this case.
                        sp = null;
			newPathBuff.append(orgPathBuff.toString());
                        orgPathBuff.setLength(0);
                    }
                    if (sp != null) {
                        // Dropping the leading '.' lets smartAppend join cleanly, e.g. buffer 'a'
                        // and './b' give 'a/b'.
                        if (newPathBuff.length() > 0 && sp.startsWith("./")) {
                            smartAppend(newPathBuff, sp.substring(1));
                        } else {
                            smartAppend(newPathBuff, sp);
                        }
                        if (predicates != null) {
                            newPathBuff.append(predicates);
                        }
                    }
                } else if (itd != null && kind == 39) {
                        newPathBuff.append("current()");
                        canShorten = true;
                        if (predicates != null) {
                                newPathBuff.append(predicates);
                        }
                } else if (itd != null && kind == 38) {
                        newPathBuff.append("current-group()");
                        canShorten = true;
                        if (predicates != null) {
                                newPathBuff.append(predicates);
                        }
                }
                // Preparation for next 'step'
                if (newPathBuff.length() > 0 && itd != null) {
                    startAbsolute = false;
                    source = itd;
                    startSlashSlash = false;
                }
            }
        }

        // The final flush follows the same order as in the loop: pending axis text, absolute path,
        // then shortened relative path.
        if (axisXPath != null && axisXPath.length() > 0) {
            smartAppend(newPathBuff, axisXPath.toString());
            axisXPath.setLength(0);
        } else if (startAbsolute && itd != null) {
            newPathBuff.append(itd.getXPath());
        } else if (canShorten && itd != null) { // reached leaf, replace past steps for shapening.
            // 'itd' can be the element or attribute
            String sp = itd.getRelativePath(source, (dotdotCount > 0), pInfo);
            dotdotCount = 0; // reset
            if (sp == null && itd.getUsageCount() == 1) {
                sp = itd.getXPath();
            } else if (".".equals(sp)) {
                // We need to display origin path on this case.
                // Do nothing here
                sp = null;
            }
            if (sp != null) {
                if (newPathBuff.length() > 0 && sp.startsWith("./")) {
                    smartAppend(newPathBuff, sp.substring(1));
                } else {
                    smartAppend(newPathBuff, sp);
                }
            }
        } else if (newPathBuff.length() > 0) { // Otherwise, clear all
            // Partial output cannot be finished when the last item could not be shortened, so null
            // is returned and the caller keeps the raw steps.
            newPathBuff.setLength(0);

        // Append MISSING_ITEM
        } else if (missingElm != null && !hasPrimaryExpr && !"*".equals(missingElm)) {
                // Record as a missing item
            mMissingItem.put(missingElm, missingElm);
            // Reached only with no output, no primary expression and a name other than '*'; e.g. a
            // missing 'foo' yields '/ERROR_MISSING/foo'.
            newPathBuff.append("/ERROR_MISSING/").append(missingElm);
        }

        if (itd != null) {
            // The last item reached is collected even when no path text is returned.
            arr.addElement(itd);
        }
        if (newPathBuff.length() > 0) {
            return newPathBuff.toString();
        }
        return null;
    }

    /**
     * Append 's' to 'sb' with keeping path concatenation. For example,
     * appending 'a' to 'b' results 'b/a'. Appending '/a' to 'b' results 'b/a' as well.
     * 
     * @param sb
     * @param s
     */
    private static final void smartAppend(StringBuilder sb, String s) {
        boolean sbAddSlash = false;
        // A null suffix leaves sb unchanged; an empty sb gets no slash, so 'a' stays 'a', and 'b/'
        // plus 'a' gives 'b/a' without doubling the slash.
        if (s == null) {
            return;
        }
        if (sb.length() > 0) {
            sbAddSlash = sb.charAt(sb.length()-1) != '/';
        }
        // CASE 'b + a'
        if (!s.startsWith("/") &&  // If not start with '/'
            sbAddSlash) {   // and sb does not yet have '/' on its last
            sb.append('/');   //  append '/' first.
        }
        sb.append(s);
    }

    /**
     * Runs doSteps once for each current item of the context. Every reached item goes into
     * mLatest, but only the first non-null path is returned; e.g. items [x, y] where only y
     * resolves return y's path.
     */
    private String processStepsOnContext(Object[] steps, boolean hasPrimaryExpr) {
        ItemData[] sources = mContext.getCurrentItems();
        XDOVector arr = new XDOVector();
        XDOVector arrPaths = new XDOVector();
        String xpath=null;
        for (int i=0; i < sources.length; i++) {
            ItemData itd = sources[i];
            xpath = doSteps(steps, arr, itd, hasPrimaryExpr);
            if (xpath != null) {
                arrPaths.addElement(xpath);
            }
        }
        mLatest = (ItemData[])arr.toArray(new ItemData[arr.size()]);
        if (arrPaths.size() > 0) {
            return (String)arrPaths.elementAt(0);
        }
        return null;
    }

    /*================================================================*
     * Implementation of compiler
     *================================================================*/
    /**
     * Compiler action when entering predicate. Predicate does not
     *   allow that it is relative to "current()", for example, of this case.
     *
     *     <xsl:key use="../b/c" name="p2"/>
     *     <a label="123" c="123"/>
     *     ...
     *     <xsl:value-of select="key('p2', 'a[@c=.]']"/> 
     *
     * 'current()' of "../b/c" is 'a' which is not allowed in the predicate "[@c=.]".
     *
     * @return status object which can be restored later by 'outofPredicate' method
     */
    public Object intoPredicate() {
        // Returning the previous context lets nested predicates restore correctly, since each call
        // saves whatever was active.
        XSLContext oldContext = mContext;
        mContext = null;
        return oldContext;
    }

    /**
     * Must receive the value from the matching intoPredicate call; it switches step resolution
     * back on for the enclosing expression.
     */
    public void outofPredicate(Object status) {
        mContext = (XSLContext)status;
    }

    /**
     * Lists every missing name recorded since construction, in the table's enumeration order; the
     * array is empty when none were recorded.
     */
    public String[] getMissingItems() {
        String[] result = null;
        XDOVector arr = new XDOVector(mMissingItem.size());
        Enumeration e = mMissingItem.keys();
        while (e.hasMoreElements()) {
            arr.addElement(e.nextElement());
        }
        result = (String[])arr.toArray(new String[arr.size()]);
        return result;
    }
}
