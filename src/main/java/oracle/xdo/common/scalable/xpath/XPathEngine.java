/*
 * Builds compiled XPath expression trees and evaluates them against an SDDocument. The XPathParser
 * calls back into this object, as its Compiler, for each grammar construct it recognises, and each
 * callback wraps its arguments in a CompObj node, so parse() returns the root of a CompObj tree.
 * process() asks that tree to evaluate itself at an SDCursor position, then converts the result to
 * the requested ObjType through the shared NumericCalc. Errors and warnings collect in two lists
 * that parse, process and the Comp nodes all write to. process skips evaluation while any error is
 * pending, and parse flushes old messages first, so each expression starts from an empty error
 * state.
 */
package oracle.xdo.common.scalable.xpath;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.scalable.ScalableContext;
import oracle.xdo.common.scalable.Utils;
import oracle.xdo.common.scalable.dom.SDColumn;
import oracle.xdo.common.scalable.dom.SDCursor;
import oracle.xdo.common.scalable.dom.SDDocument;
import oracle.xdo.common.scalable.dom.SDLocation;
import oracle.xdo.common.scalable.dom.SDTable;
import oracle.xdo.common.scalable.xpath.comp.CompElement;
import oracle.xdo.common.scalable.xpath.comp.CompExprPath;
import oracle.xdo.common.scalable.xpath.comp.CompExternFunc;
import oracle.xdo.common.scalable.xpath.comp.CompFunc;
import oracle.xdo.common.scalable.xpath.comp.CompName;
import oracle.xdo.common.scalable.xpath.comp.CompNodeType;
import oracle.xdo.common.scalable.xpath.comp.CompNumValue;
import oracle.xdo.common.scalable.xpath.comp.CompObj;
import oracle.xdo.common.scalable.xpath.comp.CompOper;
import oracle.xdo.common.scalable.xpath.comp.CompPI;
import oracle.xdo.common.scalable.xpath.comp.CompPath;
import oracle.xdo.common.scalable.xpath.comp.CompStep;
import oracle.xdo.common.scalable.xpath.comp.CompStrValue;
import oracle.xdo.common.scalable.xpath.comp.CompVariable;

/**
 * To test XPath engine, see main() and runTest() methods.
 */
public class XPathEngine implements Compiler {
    /**
     * Result kinds a CompObj can be asked to produce; convertToOutType and CompOper switch on
     * these to coerce values.
     */
    public enum ObjType {
        OT_STR,     // represent String
        OT_NUM,     // represent Number
        OT_BOOL,    // represent Boolean
        OT_NODE,    // Accepts SDCursor, SDNode and returns SDNode.
        OT_NODESET, // represent ScalableSet/ScalableArray collection of SDNode objects selected by cursor
        OT_ANY      // Returns a value which would be expected in current context/path.
    }

    /**
     * One parser is reused for every expression: parse() re-initialises it on a new reader instead
     * of building a new parser.
     */
    XPathParser mXPParser;
    /**
     * Searched by nodeNameTest for matching columns, and handed to Comp nodes through getDocument.
     */
    SDDocument mDoc;

    /**
     * Errors from parsing and evaluation; while this list is non-empty, process returns null
     * without evaluating anything.
     */
    private ArrayList<String> mErrMsgs = new ArrayList<String>(8);
    /**
     * Warnings do not block evaluation, but printErrorMessages logs and clears them together with
     * the errors.
     */
    private ArrayList<String> mWrnMsgs = new ArrayList<String>(8);
    /**
     * When true, println echoes every node the parser callbacks build; main switches it on for its
     * sample runs.
     */
    boolean mToPrint = false;
    /**
     * Number conversion, arithmetic and comparison, shared with the Comp nodes through
     * getNumericCalc.
     */
    NumericCalc mNumCalc;

    /**
     * The parser starts on a placeholder reader holding "0", which is not parsed here; parse()
     * re-initialises the parser with each real expression.
     */
    public XPathEngine(SDDocument doc, NumericCalc.CalcOption cOption) {
        StringReader reader = new StringReader("0");
        mXPParser = new XPathParser(reader);
        mXPParser.setCompiler(this);
        mDoc = doc;
        mNumCalc = new NumericCalc(cOption);
    }

    public SDDocument getDocument() {
        return mDoc;
    }

    /**
     * CompName joins the prefix and local name with a colon only when the prefix is non-empty.
     */
    public Object qname(String name1, String name2) {
        CompName co = new CompName(name1, name2);
        println(co.toString());
        return co;
    }

    public Object locationPath(boolean isAbsolute, Object[] steps) {
        CompPath co = new CompPath(isAbsolute, steps);
        println(co.toString());
        return co;
    }

    /**
     * Turns a name test into a CompElement when the name is "*" or when the document has at least
     * one column of that name; otherwise the CompName comes back unchanged, so later stages may
     * see either type. For example, "ACCOUNTED_CR" with a matching column becomes a CompElement,
     * while an unknown "FOO" stays a CompName. A lookup exception is logged and also leaves the
     * name unchanged.
     */
    public Object nodeNameTest(Object name) {
        Object result = name;
        String s = "NNTest{" + name + "}";
        if (name instanceof CompName) {
            CompName cname = (CompName)name;
            try {
                if ("*".equals(cname.getName())) {
                    CompElement elem = new CompElement(cname.getName(), null);
                    result = elem;
                } else {
                    SDColumn[] cols = mDoc.findColumns(cname.getName(), null);
                    if ((cols != null) && (cols.length > 0)) {
                        CompElement elem = new CompElement(cname.getName(), null);
                        result = elem;
                    }
                }
            }
            catch (Exception e) {
                Logger.log(this, e);
            }
        }
        // Identity comparison: result differs from name only when a CompElement replaced it.
        if (result != name) {
            s = s + " becomes " + result;
        }
        println(s);
        return result;
    }

    public Object processingInstructionTest(String instruction) {
        CompObj co = new CompPI(instruction);
        println(co.toString());
        return co;
    }

    /**
     * A negative node type yields null instead of a node, and nothing is traced.
     */
    public Object nodeTypeTest(int ntype) {
        if (ntype < 0) {
            return null;
        }
        CompNodeType co = new CompNodeType(ntype);
        println(co.toString());
        return co;
    }

    public Object literal(String strVal) {
        CompStrValue co = new CompStrValue(strVal);
        println(co.toString());
        return co;
    }

    /**
     * A literal that fails to convert does not throw. It records an error and yields a
     * CompNumValue holding null, and because process refuses to evaluate while errors are pending,
     * the whole expression then yields null.
     */
    public Object number(String strVal) {
        CompNumValue co = null;
        Number v = null;
        try {
            v = mNumCalc.convertToNumber(strVal);
            co = new CompNumValue(v);
        }
        catch (Exception e) {
            logError(this, "Failed to convert '" + strVal + "' to a number.");
            co = new CompNumValue(null);
        }
        println(co.toString());
        return co;
    }

    /**
     * The name must be a String and the params a CompObj[]; any other runtime type throws
     * ClassCastException back into the parser.
     */
    public Object function(Object name, Object[] params) {
        CompExternFunc co = new CompExternFunc((String)name, (CompObj[])params);
        println(co.toString());
        return co;
    }

    public Object function(int code, Object[] params) {
        CompFunc co = new CompFunc(code, params);
        println(co.toString());
        return co;
    }

    /**
     * Operator code 8 is the one CompOper.process evaluates with node-set operands.
     */
    public Object union(Object[] params) {
        CompObj co = new CompOper(8, params);
        println(co.toString());
        return co;
    }

    public Object expressionPath(Object primaryExpr, Object[] predicates, Object[] steps) {
        CompExprPath co = new CompExprPath((CompObj)primaryExpr, steps, predicates);
        println(co.toString());
        return co;
    }

    /**
     * Code 31 makes CompOper convert both operands to booleans and combine them with OR.
     */
    public Object or(Object[] params) {
        CompObj co = new CompOper(31, params);
        println(co.toString());
        return co;
    }

    /**
     * Code 32 makes CompOper combine boolean operands with AND; a null operand makes the result
     * false.
     */
    public Object and(Object[] params) {
        CompObj co = new CompOper(32, params);
        println(co.toString());
        return co;
    }

    /**
     * The token kind is passed straight through as the operator code, so the parser's token kinds
     * must match the codes in CompOper's switches.
     */
    public Object binaryOper(Token oper, Object param1, Object param2) {
        CompObj co = new CompOper(oper.kind, new Object[]{param1, param2});
        println(co.toString());
        return co;
    }

    /**
     * Code 9 is one of CompOper's numeric operators and goes to NumericCalc.doOper.
     */
    public Object sum(Object[] params) {
        CompObj co = new CompOper(9, params);
        println(co.toString());
        return co;
    }

    /**
     * Unary minus has one operand, so CompOper sends code 10 to doOper1 instead of the binary
     * doOper.
     */
    public Object minus(Object ex) {
        CompObj co = new CompOper(10, new Object[]{ex});
        println(co.toString());
        return co;
    }

    public Object variableReference(Object ex) {
        CompVariable co = new CompVariable((CompObj)ex);
        println(co.toString());
        return co;
    }

    public Object step(int axis, Object node, Object[] predicates) {
        CompStep cStep = new CompStep(axis, (CompObj)node);
        cStep.setPredicates(predicates);
        println(cStep.toString());
        return cStep;
    }

    /**
     * Formats an array as "{a, b}", or as "null" when the array itself is null.
     */
    private String arrayToStr(Object[] objs) {
        StringBuilder sb = new StringBuilder();
        if (objs != null) {
            sb.append("{");
            for (int i = 0; i < objs.length; i++) {
                Object obj = objs[i];
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(obj);
            }
            sb.append("}");
        } else {
            sb.append("null");
        }
        return sb.toString();
    }

    /**
     * Trace output goes to standard output only while mToPrint is set.
     */
    private void println(String s) {
        if (mToPrint) {
            System.out.println("* " + s);
        }
    }

    /**
     * Parentheses add no node; the inner object is passed through unchanged.
     */
    public Object braket(Object obj) {
        println("braket:(" + obj + ")");
        return obj;
    }

    /**
     * The null returned here is the state that the parser later hands back to outofPredicate; both
     * calls only trace.
     */
    public Object intoPredicate() {
        println("intoPredicate: ");
        return null;
    }

    public void outofPredicate(Object state) {
        println("outofPredicate: state=" + state);
    }

    /**
     * Uses the exception's message, or its class name when the message is null, and appends the
     * reporting object's class, e.g. "bad value [in
     * oracle.xdo.common.scalable.xpath.comp.CompOper]".
     */
    public void logError(Object me, Exception e) {
        String msg = e.getMessage();
        if (msg == null) {
            msg = e.getClass().getName();
        }
        if (me != null) {
            mErrMsgs.add(msg + " [in " + me.getClass().getCanonicalName() + "]");
        } else {
            mErrMsgs.add(msg);
        }
    }

    public void logError(Object me, String msg) {
        if (me != null) {
            mErrMsgs.add(msg + " [in " + me.getClass().getCanonicalName() + "]");
        } else {
            mErrMsgs.add(msg);
        }
    }

    public void logWarning(Object me, String msg) {
        if (me != null) {
            mWrnMsgs.add(msg + " [in " + me.getClass().getCanonicalName() + "]");
        } else {
            mWrnMsgs.add(msg);
        }
    }

    public boolean hasError() {
        return mErrMsgs.size() > 0;
    }

    public boolean hasWarning() {
        return mWrnMsgs.size() > 0;
    }

    /**
     * Returns null rather than an empty array when there are no errors; getWarningMsgs does the
     * same.
     */
    public String[] getErrorMsgs() {
        String[] result = null;
        if (mErrMsgs.size() > 0) {
            result = new String[mErrMsgs.size()];
            for (int i = 0; i < mErrMsgs.size(); i++) {
                result[i] = mErrMsgs.get(i);
            }
        }
        return result;
    }

    public String[] getWarningMsgs() {
        String[] result = null;
        if (mWrnMsgs.size() > 0) {
            result = new String[mWrnMsgs.size()];
            for (int i = 0; i < mWrnMsgs.size(); i++) {
                result[i] = mWrnMsgs.get(i);
            }
        }
        return result;
    }

    /**
     * Logs warnings at level 2 and errors at level 5, then clears both lists, so hasError() is
     * false afterwards.
     */
    public void printErrorMessages() {
        if (mWrnMsgs.size() > 0) {
            for (int i = 0; i < mWrnMsgs.size(); i++) {
                Logger.log(this, mWrnMsgs.get(i), 2);
            }
        }
        if (mErrMsgs.size() > 0) {
            for (int i = 0; i < mErrMsgs.size(); i++) {
                Logger.log(this, mErrMsgs.get(i), 5);
            }
        }
        clearErrorMsgs();
    }

    public void clearErrorMsgs() {
        mErrMsgs.clear();
        mWrnMsgs.clear();
    }

    /**
     * Messages left over from an earlier expression are logged and cleared first, so they cannot
     * block processing of this one. A null expression returns null without touching the parser.
     * Each expression is echoed to standard output, and syntax errors propagate as ParseException.
     */
    public CompObj parse(String exp) throws ParseException {
        if ((mErrMsgs.size() > 0) || (mWrnMsgs.size() > 0)) {
            printErrorMessages();
        }
        CompObj out = null;
        if (exp != null) {
            System.out.println("\nEXP=\"" + exp + "\"");
            StringReader reader = new StringReader(exp);
            mXPParser.ReInit(reader);
            out = (CompObj)mXPParser.Expression();
        }
        return out;
    }

    /**
     * Both the top-level entry and the path CompOper uses to evaluate each operand. Nothing is
     * evaluated while errors are pending. A null result from the tree falls back to the value at
     * the cursor's current location, and an SDLocation result is replaced by its value and then
     * closed. Either way, the value is finally coerced to outType. Exceptions are logged, not
     * rethrown.
     */
    public Object process(SDCursor cursor, CompObj expr, ObjType outType) {
        Object result = null;
        try {
            if (!hasError()) {
                result = expr.process(this, cursor, null, outType);
                if (result == null) {
                    SDLocation loc = cursor.getLocation();
                    result = loc.getValue();
                } else if (result instanceof SDLocation) {
                    SDLocation loc = (SDLocation)result;
                    result = loc.getValue();
                    loc.close(); // like cursor.close(result);
                }
                // Coercion is applied to the fallback value too, so asking for OT_NUM turns a
                // location's string value into a number.
                result = CompObj.convertToOutType(this, this, result, outType);
            }
        }
        catch (Exception e) {
            logError(this, e);
        }
        return result;
    }

    /**
     * Parses and evaluates one expression with OT_ANY and prints the result and its class;
     * messages are printed only when an error occurred, and any exception is only printed.
     */
    public static void runTest(XPathEngine engine, SDCursor cursor, String exprStr) {
        CompObj cobj = null;
        try {
            cobj = engine.parse(exprStr);
            if (cobj != null) {
                Object result = engine.process(cursor, cobj, ObjType.OT_ANY);
                if (result != null) {
                    System.out.println("OUT='" + String.valueOf(result) + "', Class is: " + Utils.getBaseClassName(result));
                } else {
                    System.out.println("OUT=null.");
                }
                if (engine.hasError()) {
                    engine.printErrorMessages();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) {
        // The binary data file comes from the first argument and defaults to "small_data.bin" in
        // the working directory.
        File binDataFile = new File(args.length > 0 ? args[0] : "small_data.bin");
        ScalableContext context = null;
        SDDocument doc = null;
        try {
            Utils.printMemory("Starting:");
            context = new ScalableContext(null, null, new File("."), null);
            doc = new SDDocument(context);
            doc.loadFromBinFile(binDataFile);

            XPathEngine engine = new XPathEngine(doc, NumericCalc.CalcOption.CO_FLEXIBLE);
            SDCursor cursor = doc.createCursor(engine);
            cursor.setVariable("abc", new Double(2.0));
            // Takes the first table named JE_LINE; if none exists, the indexing throws and the
            // catch below prints the trace.
            SDTable table = doc.findTables("JE_LINE", null)[0];
            SDCursor cursor2 = new SDCursor(engine, cursor, new SDLocation(table));
            engine.mToPrint = true;

            runTest(engine, cursor2, "child::*[node()='ACCOUNTED_CR']");

            runTest(engine, cursor2, "text()");
            runTest(engine, cursor2, "node()/ACCOUNTED_CR");
            runTest(engine, cursor2, "ACCOUNTED_DR");
            // Advances the current position so that the repeated ACCOUNTED_DR test reads the next
            // position's value.
            cursor2.getCurrent().gotoNext();
            runTest(engine, cursor2, "ACCOUNTED_DR");
            runTest(engine, cursor2, "ACCOUNTED_CR");

            // Closing and nulling here keeps the finally block from closing the document and
            // context a second time.
            doc.close();
            doc = null;
            context.close();
            context = null;
        }
        catch(Exception e) {
            e.printStackTrace();
        } finally {
            if (doc != null) {
                try {
                    doc.close();
                } catch (Exception e) {}
            }
            if (context != null) {
                try {
                    context.close();
                } catch (Exception e) {}
            }
        }
        Utils.printMemory("Completed:");
    }

    public NumericCalc getNumericCalc() {
        return mNumCalc;
    }
}
