/*
 * Base type for value expressions that apply a named function, such as an aggregation or an
 * arithmetic operator, to an argument. Static tables map function names from XML "function"
 * elements to function types and mark which types are unary, so XML can be classified without
 * building an expression. Each instance holds argument and result types and forwards value reads
 * and writes to a result expression, which must be assigned before those calls. It also tracks NaN
 * and null-operand states and collects sub-aggregations ordered by aggregation ID.
 */
package oracle.xdo.template.online.dms.service.xpt;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.internal.IDataFieldView;
import oracle.xdo.template.online.dms.common.internal.IValueExpression;
import oracle.xml.parser.v2.XMLElement;

public abstract class XPTExpression implements IValueExpression {

    /**
     * Maps XML function names to function types; a name not listed here resolves to null.
     */
    static Map<String, IData.FUNC_TYPE> sOpMap = null;
    /**
     * Holds the aggregating and identity types; the four arithmetic operators are deliberately
     * left out, so they count as binary.
     */
    static Set<IData.FUNC_TYPE> sUnaryFunctors = null;
    /**
     * Set only by setValue when a Double NaN arrives; nothing in this class clears it again.
     */
    boolean bIsNaN = false;
    boolean bIsPositional;
    boolean bNullOperand = false;
    protected IData.TYPE mArgumentType = null;
    protected String mArgument = null;
    protected String mFormulaName = null;
    protected IValueExpression mExpressionArgument = null;
    protected IData.FUNC_TYPE mFuncType = null;
    protected IData.TYPE mResultType = null;
    protected IValueExpression mResultExpression = null;
    /**
     * Ordered and deduplicated by compareAggregationID, so two sub-aggregations the comparator
     * treats as equal are stored once.
     */
    Set<IValueExpression> mSubAggregations = new TreeSet<IValueExpression>(XPTExpression.compareAggregationID);


    @Override
    public Set<IValueExpression> getSubAggregations() {
        return this.mSubAggregations;
    }

    public XPTExpression(IData.FUNC_TYPE funcType, IData.TYPE argType, IData.TYPE resType, String formulaName) {
        mFuncType = funcType;
        mArgumentType = argType;
        mResultType = resType;
        mFormulaName = formulaName;
    }

    /**
     * The result type is taken straight from the argument type in this form.
     */
    public XPTExpression(IData.FUNC_TYPE funcType, IData.TYPE argType, String constant) {
        mFuncType = funcType;
        mArgumentType = argType;
        mResultType = argType;
    }

    public XPTExpression(IData.FUNC_TYPE funcType, IData.TYPE argType, IData.TYPE resType) {
        mFuncType = funcType;
        mArgumentType = argType;
        mResultType = resType;
    }

    static {
        sOpMap = new HashMap<String, IData.FUNC_TYPE>();
        sOpMap.put("division", IData.FUNC_TYPE.DIV);
        sOpMap.put("multiplication", IData.FUNC_TYPE.MULT);
        sOpMap.put("addition", IData.FUNC_TYPE.PLUS);
        sOpMap.put("subtraction", IData.FUNC_TYPE.MINUS);
        sOpMap.put("summation", IData.FUNC_TYPE.SUM);
        sOpMap.put("count", IData.FUNC_TYPE.COUNT);
        sOpMap.put("count-distinct", IData.FUNC_TYPE.COUNT_DISTINCT);

        sOpMap.put("maximum", IData.FUNC_TYPE.MAX);
        sOpMap.put("minimum", IData.FUNC_TYPE.MIN);
        sOpMap.put("identity", IData.FUNC_TYPE.IDENTITY);
        sOpMap.put("average", IData.FUNC_TYPE.AVG);

        sUnaryFunctors = new HashSet<IData.FUNC_TYPE>();
        sUnaryFunctors.add(IData.FUNC_TYPE.SUM);
        sUnaryFunctors.add(IData.FUNC_TYPE.COUNT);
        sUnaryFunctors.add(IData.FUNC_TYPE.COUNT_DISTINCT);

        sUnaryFunctors.add(IData.FUNC_TYPE.MAX);
        sUnaryFunctors.add(IData.FUNC_TYPE.MIN);
        sUnaryFunctors.add(IData.FUNC_TYPE.IDENTITY);

        sUnaryFunctors.add(IData.FUNC_TYPE.AVG);
    }


    /**
     * Returns null for an unknown name, such as "median".
     */
    public static IData.FUNC_TYPE getFuncType(String functionName) {
        return sOpMap.get(functionName);
    }

    public static IData.FUNC_TYPE getFuncType(XMLElement functor) {

        String fucntionName = functor.getAttribute("name");
        return sOpMap.get(fucntionName);
    }

    /**
     * A null type, as returned for unknown names, is simply not in the set, so the result is
     * false.
     */
    public static boolean isUnary(IData.FUNC_TYPE funcType) {
        return sUnaryFunctors.contains(funcType);
    }

    public static boolean isUnary(String functionName) {
        return isUnary(getFuncType(functionName));
    }


    /**
     * Only elements tagged "function" are checked; for example, function with name "summation"
     * gives true, while "division" or any other tag gives false.
     */
    public static boolean isUnary(XMLElement functionElement) {
        boolean bIsUnary = false;
        if ( functionElement.getTagName().equals("function")) {
            String funcName = functionElement.getAttribute("name");
            if ( funcName != null ) {
                bIsUnary = isUnary(funcName);
            }
        }

        return bIsUnary;
    }

    @Override
    public abstract IValueExpression evaluate(Map<String, Object> values);

    /**
     * This overload does no per-row work and returns the expression itself unchanged.
     */
    @Override
    public IValueExpression evaluate(Map<String, IDataFieldView> fieldViews,
                                     int index, boolean considerNull) {
        return this;
    }

    public String getArgument() {
        return mArgument;
    }


    @Override
    public IData.FUNC_TYPE getFunctorType() {

        return mFuncType;
    }

    /**
     * The branch runs only when a subclass reports itself as a unary functor. It overwrites the
     * stored result type: COUNT and COUNT_DISTINCT become LONG, AVG keeps the given type, and the
     * others copy the argument type, so MAX over DOUBLE yields DOUBLE.
     */
    @Override
    public IData.TYPE getResultType() {
        if ( isUnaryFunctor() ) {
            if ( mFuncType == IData.FUNC_TYPE.COUNT || mFuncType == IData.FUNC_TYPE.COUNT_DISTINCT) {
                mResultType = IData.TYPE.LONG;
            }
            else if ( mFuncType ==  IData.FUNC_TYPE.AVG ) {
                // keeps the given result type
            }

            else {
                mResultType = mArgumentType;
            }

        }
        return mResultType;
    }

    public IData.TYPE getArgumentType() {

        return mArgumentType;
    }


    @Override
    public Object getValue() {

        return mResultExpression.getValue();
    }

    /**
     * The NaN check happens before forwarding, so a later non-NaN value leaves isNaN still
     * returning true.
     */
    @Override
    public void setValue(Object value) {
        if ( value instanceof Double) {
            Double dValue = (Double) value;
            if (dValue.isNaN()) {
                this.bIsNaN = true;
            }
        }      
        mResultExpression.setValue(value);

    }

    @Override
    public boolean isNaN() {
        return this.bIsNaN;
    }


    @Override
    public boolean isUnaryFunctor() {
        return false;
    }

    @Override
    public boolean isExpressionValue() {

        return false;
    }

    @Override
    public boolean isUnaryAggregation() {
        return false;
    }

    @Override
    public String getUnaryAggregationID() {
        return "";
    }

    /**
     * Writes NaN straight to the result expression rather than through setValue, so hasNullOperand
     * turns true but isNaN is left as it was.
     */
    @Override
    public void setNullOperand() {
        bNullOperand = true;
        mResultExpression.setValue(Double.NaN);
    }

    @Override
    public boolean hasNullOperand() {
        return this.bNullOperand;
    }


    @Override
    public boolean isPositional() {
        return bIsPositional;
    }

    /**
     * Combines function type and argument, for example "SUM_Revenue" when the argument is
     * "Revenue".
     */
    @Override
    public String toString() {
        return this.mFuncType + "_" + mArgument;

    }
}
