/*
 * Represents one filter condition on a data field and tests row values against it. Each
 * constructor stores the field id, operator and raw value text. initialize() then turns that text
 * into typed comparison values, detects a second field referenced by a value starting with "/",
 * and records the field paths used. Rows are tested through evaluate(int, Map) or evaluateAt(int),
 * which read the row's value from a DataField view and dispatch by the field's type to an evaluate
 * overload; IN delegates to child EQ predicates. Cross-field predicates overwrite the stored
 * comparison value for each row, so one instance holds per-row mutable state.
 */
package oracle.xdo.template.online.dms.common.internal;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

import oracle.xdo.common.util.FormatUtil;
import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.DMSLoggerManager;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.IPredicate;
import oracle.xdo.template.online.dms.formula.DataField;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DMSPredicate implements IPredicate {
    /**
     * Used for warnings by getVerticalbarSeparatedValues and evaluate(int, Map).
     */
    protected static Logger sLog = DMSLoggerManager.getLogger("oracle.xdo.template.online.dms.common");
    
    /**
     * Maps the operator names read from an XML predicate's operator attribute to OPERATOR
     * constants; a name not in the map yields null from get, which leaves mOperator null.
     */
    public final static Map<String, OPERATOR> OPERATOR_MAP = new HashMap<String, OPERATOR>();

    static {
        OPERATOR_MAP.put("equal", OPERATOR.EQ);
        OPERATOR_MAP.put("not_equal", OPERATOR.NE);
        OPERATOR_MAP.put("greater", OPERATOR.GT);
        OPERATOR_MAP.put("greater_or_equal", OPERATOR.GE);
        OPERATOR_MAP.put("less", OPERATOR.LT);
        OPERATOR_MAP.put("less_or_equal", OPERATOR.LE);
        OPERATOR_MAP.put("between", OPERATOR.BETWEEN);
        OPERATOR_MAP.put("top_n", OPERATOR.TOP_N);
        OPERATOR_MAP.put("bottom_n", OPERATOR.BOTTOM_N);
        OPERATOR_MAP.put("in", OPERATOR.IN);
        OPERATOR_MAP.put("null", OPERATOR.NULL);
        OPERATOR_MAP.put("not_null", OPERATOR.NOT_NULL);
        OPERATOR_MAP.put("contains", OPERATOR.CONTAINS);
        OPERATOR_MAP.put("starts_with", OPERATOR.STARTS_WITH);
        OPERATOR_MAP.put("ends_with", OPERATOR.ENDS_WITH);
    }
    /**
     * Regex matching a '|' not immediately preceded by a backslash, so "a|b\|c" splits into "a"
     * and "b\|c".
     */
    public final static String sVertBarSeparator = "(?<!\\\\)\\|";
    /**
     * Single-element array holding the empty string, returned as-is by
     * getVerticalbarSeparatedValues for empty or lone-'|' input; it is shared, so callers must not
     * write into it.
     */
    public final static String[] EMPTY_STR_ARR = new String[] {""};
    
    BusinessContext mBusinessContext = null;
    IData.TYPE mType = IData.TYPE.STRING;
    int mContextOffsetLevel = 0;
    String mFieldID = null;
    /**
     * Set by initialize() when the value starts with "/". The comparison value then comes from
     * this second field on each row rather than from literal text.
     */
    String m2ndFieldID = null;
    IData.TYPE m2ndFieldType = null;
    Object m2ndBindValue = null;
    /**
     * Cached views for the first and second fields, filled lazily by getFieldView and
     * get2ndFieldView or set directly by the setters; evaluateAt needs mFieldView already set.
     */
    DataField mFieldView = null;
    DataField m2ndFieldView = null;
    OPERATOR mOperator = null;
    boolean bIsPositional = false;
    String mPositionalContext = null;
    String mValue = null;
    /**
     * NUL-terminated copies of the value text, as given and lower-cased, for the char-array search
     * in CONTAINS and STARTS_WITH; null when the value is empty or absent.
     */
    char[] mValueInCharArray = null;
    char[] mValueInLowerCaseCharArray = null;
    /**
     * Typed comparison values parsed from mValue; each type's MIN_VALUE marks an empty value so
     * open-ended comparisons pass.
     */
    double mDoubleValue = Double.MIN_VALUE;
    long mLongValue = Long.MIN_VALUE;
    int mIntValue = Integer.MIN_VALUE;
    short mShortValue = 0;
    Date mDateValue = null;

    /**
     * Upper bound for BETWEEN, in text and parsed forms.
     */
    String mSecondValue = null;
    double mSecondDoubleValue = Double.MIN_VALUE;
    long mSecondLongValue = Long.MIN_VALUE;
    int mSecondIntValue = Integer.MIN_VALUE;
    short mSecondShortValue = 0;
    Date mSecondDateValue = null;
    
    /**
     * For IN, one EQ child predicate per listed value, and a row matches if any child matches;
     * null for other operators.
     */
    List<DMSPredicate> mDisjunctivePredicates = null;
    
    /**
     * Stored and returned only; nothing in this class reads it.
     */
    int mViewFieldIndex = 0;
    /**
     * Field ids beginning with "/" that this predicate reads; null when neither id begins with
     * "/".
     */
    Set<String> mUsedDataFields = null;
    
    /**
     * Derives the cached forms of the raw value after the constructor has set mValue,
     * mSecondValue, mType and mOperator, so it must run last in each constructor. Example: type
     * INTEGER, operator BETWEEN, values "5" and "10" give mIntValue 5 and mSecondIntValue 10. A
     * non-numeric value for a DOUBLE, INTEGER or LONG field makes the parse throw
     * NumberFormatException out of the constructor.
     */
    private void initialize() {
        if (mValue != null && !mValue.isEmpty()) {
            // The appended (char)0 gives the arrays a terminator; the arrays are built from the
            // untrimmed text, before the STRING branch trims mValue.
            mValueInCharArray = (mValue+(char)0).toCharArray();
            mValueInLowerCaseCharArray = (mValue+(char)0).toLowerCase().toCharArray();
            
            // For STRING fields a numeric-looking value is also kept as a double, so " 42 "
            // becomes mValue "42" and mDoubleValue 42.0; non-numeric text leaves mDoubleValue at
            // its sentinel.
            if (mType == IData.TYPE.STRING) {
                mValue = mValue != null ? mValue.trim() : "";
                
                try {
                    mDoubleValue = Double.parseDouble(mValue);
                } catch (NumberFormatException nfe) {
                }
            } else
            if (mType == IData.TYPE.DATE) {
                // DATE values are parsed from XSD date text into mDateValue, which evaluate(Date)
                // compares by epoch milliseconds.
                mDateValue = FormatUtil.xsdStringToDate(mValue);
            }
        }
        
        // IN values are parsed by the child predicates, and NULL and NOT_NULL carry no value, so
        // typed parsing is skipped for them.
        if (mOperator != OPERATOR.IN && mOperator != OPERATOR.NULL &&
            mOperator != OPERATOR.NOT_NULL) {
            if (mValue != null && mValue.startsWith("/")) { // cross-field comparison
                m2ndFieldID = mValue;
                // The second field's type decides which typed slot bind2ndFieldValue and
                // set2ndBindingValue fill for each row.
                m2ndFieldType = mBusinessContext.getFieldType(m2ndFieldID);
            } else {
                // Empty text maps to the type's MIN_VALUE sentinel instead of throwing; STRING
                // values were handled above and DATE has no case here.
                if (mValue != null && mType != null && mType != IData.TYPE.STRING)
                switch (mType) {
                case DOUBLE:
                    mDoubleValue =
                            (mValue.isEmpty()) ? Double.MIN_VALUE : Double.parseDouble(mValue);
                    break;
                case INTEGER:
                    mIntValue =
                            (mValue.isEmpty()) ? Integer.MIN_VALUE : Integer.parseInt(mValue);
                    break;
                case LONG:
                    mLongValue =
                            (mValue.isEmpty()) ? Long.MIN_VALUE : Long.parseLong(mValue);
                    break;
                }
                
                if (mSecondValue != null && mType != IData.TYPE.STRING)
                switch (mType) {
                case DOUBLE:
                    mSecondDoubleValue =
                            (mSecondValue.isEmpty()) ? Double.MIN_VALUE : Double.parseDouble(mSecondValue);
                    break;
                case INTEGER:
                    mSecondIntValue =
                            (mSecondValue.isEmpty()) ? Integer.MIN_VALUE : Integer.parseInt(mSecondValue);
                    break;
                case LONG:
                    mSecondLongValue =
                            (mSecondValue.isEmpty()) ? Long.MIN_VALUE : Long.parseLong(mSecondValue);
                    break;
                }
            }
        }
        
        // A TreeSet keeps the paths sorted and drops duplicates, so a predicate comparing a field
        // with itself reports it once.
        if ((mFieldID != null && mFieldID.startsWith("/")) || 
            (m2ndFieldID != null && m2ndFieldID.startsWith("/"))) {
            mUsedDataFields = new TreeSet<String>();
            if (mFieldID != null && mFieldID.startsWith("/")) {
                mUsedDataFields.add(mFieldID);
            } 
            if (m2ndFieldID != null && m2ndFieldID.startsWith("/")) {
                mUsedDataFields.add(m2ndFieldID);
            }              
        }
    }

    /**
     * Returns the set held by this predicate, or null when no path-style field is involved.
     */
    public Set<String> getUsedDataFields() {
        return mUsedDataFields;
    }


    /**
     * Reads the field attribute, the operator attribute and the child value elements. With
     * operator equal, a value like "A|B" is split on unescaped bars and turns the predicate into
     * IN with children "A" and "B", while "A\|B" stays a single EQ value "A|B". BETWEEN takes its
     * upper bound from the second value element, or repeats the first when there is only one, so
     * BETWEEN 5 alone matches exactly 5.
     */
    public DMSPredicate(XMLElement predicateElement, BusinessContext lBusinessContext) {

        mFieldID = predicateElement.getAttribute("field");

        String oper = predicateElement.getAttribute("operator");
        
        // The type comes from the business context's type map; a field absent from it leaves mType
        // null.
        mType = lBusinessContext.getFieldTypes().get(mFieldID);
        
        // Must be assigned before initInPredicate below, because the child predicates are built
        // with this context.
        mBusinessContext = lBusinessContext;
        mOperator = OPERATOR_MAP.get(oper);
        NodeList vals = predicateElement.getElementsByTagName("value");
        if (mOperator == OPERATOR.NULL || mOperator == OPERATOR.NOT_NULL) {
            // null checks take no value
        } else      
        if (vals != null && vals.getLength() > 0) {
            // use the first value for non-between operator
            mValue = ((Element)vals.item(0)).getTextContent();
            if (mOperator == OPERATOR.EQ) { // special handling here to handle IN operator
                String[] inValues = getVerticalbarSeparatedValues(mValue);
                // inValues is null only when the value text itself was null.
                if (inValues != null) {
                    if (inValues.length == 1) {
                        mValue = inValues[0]; // override the original value;
                    } else {
                        mOperator = OPERATOR.IN; // override the original operator, it is IN!
                        initInPredicate(mFieldID, mType, inValues);
                    }   
                }
            }
        }
        // Runs whether or not value elements were present; with none, mSecondValue copies a null
        // mValue.
        if (mOperator == OPERATOR.BETWEEN) { // between operator has 2 values;
            if (vals.getLength() > 1) {
                mSecondValue = ((Element)vals.item(1)).getTextContent();
            } else {
                // between has only one value in predicate
                // use the same value for the alternative
                mSecondValue = mValue;
            }
        }
        
        initialize();
    }


    /**
     * Builds a predicate from an explicit operator and values. The first value is the comparison
     * value. For IN, every value, the first included, becomes an EQ child; for BETWEEN the second
     * value is the upper bound. Values are used verbatim with no splitting on '|', and an empty
     * argument list leaves mValue null.
     */
    public DMSPredicate(BusinessContext businessContext,
                        String fieldID, IData.TYPE fieldType, OPERATOR op,
                        String... filterValue) {
        mBusinessContext = businessContext;
        //value should be the first in array.
	mValue = (filterValue.length > 0) ? filterValue[0] : null;
	mFieldID = fieldID;
        mType = fieldType;
        mOperator = op;
        // For IN, mValue still holds the first value, which initialize() uses only for the char
        // arrays and the STRING or DATE parsing.
        if (op == OPERATOR.IN) {
            initInPredicate(fieldID, fieldType, filterValue);
        } else
        if (op == OPERATOR.BETWEEN && filterValue != null && filterValue.length > 1) {
            mSecondValue = filterValue[1];
        }
        
        initialize();
    }
    
    /**
     * Builds an equality predicate from one value, optionally split on unescaped '|' into an IN
     * set, as the XML constructor does for equal. A null filterValue instead means fieldID carries
     * a positional step such as "/a/b/row[position()>2]". That path skips initialize(), so no
     * typed values, char arrays or used-field set are derived.
     */
    public DMSPredicate(BusinessContext businessContext,
                        String fieldID, IData.TYPE dataType, 
                        String filterValue, 
                        boolean checkCompositeValue) {
        mFieldID = fieldID;
        mType = dataType;
        mBusinessContext = businessContext;
        if (filterValue != null) {
            mOperator = OPERATOR.EQ;
            if (checkCompositeValue) {
                String[] inValues = getVerticalbarSeparatedValues(filterValue);
                if (inValues != null) {
                    if (inValues.length == 1) {
                        mValue = inValues[0]; // override the original value;
                        mType = dataType;
                        mOperator = OPERATOR_MAP.get("equal");
                    } else {
                        mOperator = OPERATOR_MAP.get("in");
                        // Children are built with checkCompositeValue false, so each listed value
                        // is taken verbatim and splitting never recurses.
                        initInPredicate(mFieldID, dataType, inValues);
                    } 
                }
            } else {
                mValue = filterValue;
            }
            initialize();
        } else {

            processPositionalFilter(fieldID);
        }
    }
      
    /**
     * To find out the relative value
     * @param componentContextPath
     * @return
     */
    public int deriveContextOffsetLevel(String componentContextPath) {
        
        // Counts how many steps componentContextPath goes below the positional context and caches
        // the count. Example: context "/a/b" and path "/a/b/c/d" leave tail "/c/d", which splits
        // into "", "c" and "d", giving 2. When the path is not strictly longer and prefixed by the
        // context, the previously cached level (0 at first) is returned. mPositionalContext must
        // be non-null, so check isPositional() first.
        if (mPositionalContext.length() < componentContextPath.length() && componentContextPath.startsWith(mPositionalContext)) {
            // strip off the common part '/' will count as level as well
            String tailPath = componentContextPath.substring(mPositionalContext.length());
            String[] splits = tailPath.split("/");
            mContextOffsetLevel = splits.length - 1;
        }
        return mContextOffsetLevel;
    }
    
    public int getContextOffsetLevel() {
        return mContextOffsetLevel;
    }
    
    /**
     * Parses the bracketed step after the last '[' into mPositionalContext, an operator, and the
     * position in mIntValue, which evaluate(int) then compares. The checks run in this order
     * because "!=", ">=" and "<=" contain '=', and ">=" contains '>'. When position() is on the
     * right the operator is mirrored, so "3 <= position()" becomes GE 3 and "3 > position()"
     * becomes LT 3. A bare number such as "[2]" keeps EQ 2.
     */
    private void processPositionalFilter(String fieldID) {
        bIsPositional = true;
        mOperator = OPERATOR.EQ;
        // A '[' at index 0, or none at all, means there is no positional step, and
        // mPositionalContext stays null.
        int startIndex = fieldID.lastIndexOf("[");
        if (startIndex <= 0)
            return;
        mPositionalContext = fieldID.substring(0, startIndex); // pattern: '/xxx/yyy/totalRow[2]'
        // Expects a ']' after the '['; the text between them is trimmed before matching, and a
        // non-integer position makes Integer.valueOf throw NumberFormatException.
        int endIndex = fieldID.lastIndexOf("]");
        String positionPredicate =
            fieldID.substring(startIndex + 1, endIndex).trim();
        if (positionPredicate.indexOf("!=") > -1) {
            int idx = positionPredicate.indexOf("!=");
            if (positionPredicate.startsWith("position()")) {
                mValue = positionPredicate.substring(idx + 2).trim();
                mIntValue = Integer.valueOf(mValue);
                mOperator = OPERATOR.NE;
            }else if (positionPredicate.endsWith("position()")) {
                mValue = positionPredicate.substring(0, idx).trim();
                mIntValue = Integer.valueOf(mValue);
                mOperator = OPERATOR.NE;
            } else {
                // Clearing the context makes isPositional() false for this unrecognised form.
                mPositionalContext = null; // wrong pattern
            }
        } else
        if (positionPredicate.indexOf(">=") > -1 || positionPredicate.indexOf("<=") > -1) {
            // When both ">=" and "<=" appear, ">=" is chosen.
            boolean isGE = positionPredicate.indexOf(">=") > -1;
            int idx = positionPredicate.indexOf(isGE ? ">=" : "<=");
            if (positionPredicate.startsWith("position()")) {
                mValue = positionPredicate.substring(idx + 2).trim();
                mIntValue = Integer.valueOf(mValue);
                mOperator = isGE ? OPERATOR.GE : OPERATOR.LE;
            }else if (positionPredicate.endsWith("position()")) {
                mValue = positionPredicate.substring(0, idx).trim();
                mIntValue = Integer.valueOf(mValue);
                mOperator = isGE ? OPERATOR.LE : OPERATOR.GE;
            } else {
                mPositionalContext = null; // wrong pattern
            }
        } else
        if (positionPredicate.indexOf("=") > -1) {
            int idx = positionPredicate.indexOf("=");
            if (positionPredicate.startsWith("position()")) {
                mValue = positionPredicate.substring(idx + 1).trim();
                mIntValue = Integer.valueOf(mValue);
                mOperator = OPERATOR.EQ;    
            }else if (positionPredicate.endsWith("position()")) {
                mValue = positionPredicate.substring(0, idx).trim();
                mIntValue = Integer.valueOf(mValue);
                mOperator = OPERATOR.EQ;
            } else {
                mPositionalContext = null; // wrong pattern
            }
        }else
        if (positionPredicate.indexOf(">") > -1) {
            int idx = positionPredicate.indexOf(">");
            if (positionPredicate.startsWith("position()")) {
                mValue = positionPredicate.substring(idx + 1).trim();
                mIntValue = Integer.valueOf(mValue);
                mOperator = OPERATOR.GT;
            }else if (positionPredicate.endsWith("position()")) {
                 mValue = positionPredicate.substring(0, idx).trim();
                 mIntValue = Integer.valueOf(mValue);
                 mOperator = OPERATOR.LT;
            } else {
                mPositionalContext = null; // wrong pattern
            }
            
        }else
        if (positionPredicate.indexOf("<") > -1) {
            int idx = positionPredicate.indexOf("<");
            if (positionPredicate.startsWith("position()")) {
                mValue = positionPredicate.substring(idx + 1).trim();
                mIntValue = Integer.valueOf(mValue);
                mOperator = OPERATOR.LT;
            }else if (positionPredicate.endsWith("position()")) {
                 mValue = positionPredicate.substring(0, idx).trim();
                 mIntValue = Integer.valueOf(mValue);
                 mOperator = OPERATOR.GT;
            } else {
                mPositionalContext = null; // wrong pattern
            }
        }else {
            mValue = positionPredicate; //has no operator
            mIntValue = Integer.valueOf(mValue);
        }
    }
    
    /**
     * True only for predicates built from a null value whose field id held a recognised positional
     * step.
     */
    public boolean isPositional() {
        return bIsPositional && mPositionalContext != null;
    }
    public String getPositionalContext() {
        return mPositionalContext;
    }
    
    /**
     * Each child shares mBusinessContext, so that field must be assigned before this call;
     * duplicate values simply yield duplicate children.
     */
    private void initInPredicate(String fieldID, IData.TYPE dataType, String[] inSetValues) {
        mDisjunctivePredicates = new ArrayList<DMSPredicate>(); 
        for (int j = 0; j < inSetValues.length; j++) {
            String val = inSetValues[j];
            mDisjunctivePredicates.add(new DMSPredicate(mBusinessContext, fieldID, dataType, val, false));
        }
    }
    
    public BusinessContext getBusinessContext() {
        return mBusinessContext;
    }

    /**
     * Used on IN children by isIN; an exact, case-sensitive text match against the child's mValue.
     */
    boolean isEqualTo(String value){
        return mValue.equals(value);
    }

    boolean isEqual(String lhs, String rhs) {
        return lhs.equals(rhs);
    }

    boolean isStringGreaterThan(String lhs, String rhs) {
        return lhs.compareTo(rhs) > 0;
    }

    boolean isStringLessThan(String lhs, String rhs) {
        return lhs.compareTo(rhs) < 0;
    }

    /**
     * Parses both sides as int for INTEGER fields and as double for every other type, so "10" and
     * "9" compare numerically (10 > 9) rather than by characters. A null side counts as smaller
     * than any value.
     */
    boolean isGreaterThan(String lhs, String rhs) {
        if   (lhs != null && rhs != null) {
            if (mType == IData.TYPE.INTEGER) {
                return Integer.parseInt(lhs) > Integer.parseInt(rhs);
            }
            return Double.parseDouble(lhs) > Double.parseDouble(rhs);
        } else if (lhs == null && rhs == null) {
            return false;
        } else {
            return lhs != null; // null is treated as smaller than any value.
        }
    }

    /**
     * Mirror of isGreaterThan with the same int or double parsing and null-first rule;
     * evaluate(String) builds GE and LE by negating these two.
     */
    boolean isLessThan(String lhs, String rhs) {
        if (lhs != null && rhs != null) {
            if (mType == IData.TYPE.INTEGER) {
                return Integer.parseInt(lhs) < Integer.parseInt(rhs);
            }
            return Double.parseDouble(lhs) < Double.parseDouble(rhs);
        } else if (lhs == null && rhs == null) {
            return false;
        } else {
            return lhs == null; // null is treated as smaller than any value.
        }
    }
    
    /**
     * Tries the boxed row value against each IN child until one matches. Unboxing picks the
     * child's matching primitive overload, so an Integer goes to evaluate(int) and compares with
     * that child's mIntValue. Any other object type, including null, yields false.
     */
    boolean evaluateNonTextInPredicate(Object v) {
        boolean bOK = false;
        if (v instanceof Integer) {
            for (DMSPredicate predicate : mDisjunctivePredicates) {
                if (predicate.evaluate((Integer)v)) {
                    bOK = true;
                    break;
                }
            }
        } else
        if (v instanceof Double) {
            for (DMSPredicate predicate : mDisjunctivePredicates) {
                if (predicate.evaluate((Double)v)) {
                    bOK = true;
                    break;
                }
            }
        } else
        if (v instanceof Long) {
            for (DMSPredicate predicate : mDisjunctivePredicates) {
                if (predicate.evaluate((Long)v)) {
                    bOK = true;
                    break;
                }
            }
        } else if (v instanceof Short) {
            for (DMSPredicate predicate : mDisjunctivePredicates) {
                if (predicate.evaluate((Short)v)) {
                    bOK = true;
                    break;
                }
            }    
         } else if (v instanceof Date) {
            for (DMSPredicate predicate : mDisjunctivePredicates) {
                if (predicate.evaluate((Date)v)) {
                    bOK = true;
                    break;
                }
            }
        }

        return bOK;
    }

    /**
     * Tests text against the value; null input becomes "" and surrounding blanks are trimmed. For
     * numeric types EQ and NE compare the text itself, so "1.0" does not equal "1", while the
     * ordering operators parse both sides as numbers. For STRING and DATE, ordering uses
     * String.compareTo, which is case-sensitive and goes by character code, so "B" sorts before
     * "a". BETWEEN is inclusive at both ends, and operators missing from both switches, such as
     * CONTAINS or NULL, leave bOK true.
     */
    public boolean evaluate(String v) {
        boolean bOK = true;
        v = v != null ? v.trim() : "";
        // TOP_N and BOTTOM_N do not filter rows here, so every row passes.
        if (mOperator == OPERATOR.BOTTOM_N || mOperator == OPERATOR.TOP_N) {
            return bOK;
        }
        if (mType != IData.TYPE.STRING && mType != IData.TYPE.DATE) {
            // Try number first
            switch (mOperator) {
            case EQ:
                bOK = isEqual(v, mValue);
                break;
            case IN:
                bOK = isIN(v);
                break;
            case NE:
                bOK = !isEqual(v, mValue);
                break;
            case GT:
                bOK = isGreaterThan(v, mValue);
                break;
            case GE:
                bOK = !isLessThan(v, mValue);
                break;
            case LT:
                bOK = isLessThan(v, mValue);
                break;
            case LE:
                bOK = !isGreaterThan(v, mValue);
                break;
            case BETWEEN:
                bOK = !isLessThan(v, mValue) && !isGreaterThan(v, mSecondValue);
                break;
            case TOP_N:
            case BOTTOM_N:
                // leave the original bOK = true to allow flowing through
                break;
            }
        } else {
            // String, DATE, DATETIME, etc.
            switch (mOperator) {
            case EQ:
                bOK = mValue.equals(v);
                break;
            case IN:
                bOK = isIN(v);
                break;
            case NE:
                bOK = !mValue.equals(v);
                break;
            case GT:
                bOK = isStringGreaterThan(v, mValue);
                break;
            case GE:
                bOK = !isStringLessThan(v, mValue);
                break;
            case LT:
                bOK = isStringLessThan(v, mValue);
                break;
            case LE:
                bOK = !isStringGreaterThan(v, mValue);
                break;
            case BETWEEN:
                bOK = !isStringLessThan(v, mValue) && !isStringGreaterThan(v, mSecondValue);
                break;
            case TOP_N:
            case BOTTOM_N:
                // leave the original bOK = true to allow flowing through
            }
        }
        return bOK;
    }

    /**
     * Linear scan of the IN children, returning true at the first child whose value equals v.
     */
    private boolean isIN(String v) {
        for (DMSPredicate predicate : mDisjunctivePredicates) {
            if (predicate.isEqualTo(v)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares against mDoubleValue, which is parsed from the value or, for cross-field
     * predicates, rebound for each row. Double.MIN_VALUE is the smallest positive double, not the
     * most negative one.
     */
    public boolean evaluate(double v) {
        boolean bOK = true;
        switch (mOperator) {
        case EQ:
            bOK = v == mDoubleValue;
            break;
        case IN:
            bOK = evaluateNonTextInPredicate(v);
            break;
        case NE:
            bOK = v != mDoubleValue;
            break;
        case GT:
            // Double.MIN_VALUE marks an empty bound, so GT, GE, LT and LE with no value let every
            // row pass.
            bOK = v > mDoubleValue || mDoubleValue == Double.MIN_VALUE;
            break;
        case GE:
            bOK = v >= mDoubleValue || mDoubleValue == Double.MIN_VALUE;
            break;
        case LT:
            bOK = v < mDoubleValue || mDoubleValue == Double.MIN_VALUE;
            break;
        case LE:
            bOK = v <= mDoubleValue || mDoubleValue == Double.MIN_VALUE;
            break;
        case BETWEEN:
            bOK = v <= mSecondDoubleValue && v >= mDoubleValue;
            break;
        case TOP_N:
        case BOTTOM_N:
               break;
        }   
        return bOK;
    }

    /**
     * Also serves positional predicates, whose position sits in mIntValue. The null check on
     * mOperator lets a predicate without an operator pass every value. Example: GT with mIntValue
     * 3 passes 4 and rejects 3.
     */
    public boolean evaluate(int v) {
        boolean bOK = true;
        if (mOperator != null)
        switch (mOperator) {
            case EQ:
                bOK = v == mIntValue;
                break;
            case IN:
                bOK = evaluateNonTextInPredicate(v);
                break;
            case NE:
                bOK = v != mIntValue;
                break;
            case GT:
                bOK = v > mIntValue || mIntValue == Integer.MIN_VALUE;
                break;
            case GE:
                bOK = v >= mIntValue || mIntValue == Integer.MIN_VALUE;
                break;
            case LT:
                bOK = v < mIntValue || mIntValue == Integer.MIN_VALUE;
                break;
            case LE:
                bOK = v <= mIntValue || mIntValue == Integer.MIN_VALUE;
                break;
            case BETWEEN:
                bOK = v <= mSecondIntValue && v >= mIntValue;
                break;
            case TOP_N:
            case BOTTOM_N:
                // leave the original value for the preceding default bOK = true;
        }
        return bOK;
    }
    
    /**
     * Compares against mShortValue and mSecondShortValue with no empty-bound sentinel, unlike the
     * int, long and double overloads.
     */
    public boolean evaluate(short v) {
        boolean bOK = true;
        switch (mOperator) {
        case EQ:
            bOK = v == mShortValue;
            break;
        case IN:
            bOK = evaluateNonTextInPredicate(v);
            break;
        case NE:
            bOK = v != mShortValue;
            break;
        case GT:
            bOK = v > mShortValue;
            break;
        case GE:
            bOK = v >= mShortValue;
            break;
        case LT:
            bOK = v < mShortValue;
            break;
        case LE:
            bOK = v <= mShortValue;
            break;
        case BETWEEN:
            bOK = v <= mSecondShortValue && v >= mShortValue;
            break;
        case TOP_N:
        case BOTTOM_N:
            // leave the original value for the preceding default bOK = true;
        }
        return bOK;
    }
    
    /**
     * Long counterpart of evaluate(int); reached from evaluate(int, Map) and evaluateAt for LONG
     * fields, and from IN children for boxed Long values.
     */
    public boolean evaluate(long v) {
        boolean bOK = true;
        switch (mOperator) {
        case EQ:
            bOK = v == mLongValue;
            break;
        case IN:
            bOK = evaluateNonTextInPredicate(v);
            break;
        case NE:
            bOK = v != mLongValue;
            break;
        case GT:
            // Long.MIN_VALUE marks an empty bound, as initialize() stores it, so GT, GE, LT and LE
            // with no value let every row pass.
            bOK = v > mLongValue || mLongValue == Long.MIN_VALUE;
            break;
        case GE:
            bOK = v >= mLongValue || mLongValue == Long.MIN_VALUE;
            break;
        case LT:
            bOK = v < mLongValue || mLongValue == Long.MIN_VALUE;
            break;
        case LE:
            bOK = v <= mLongValue || mLongValue == Long.MIN_VALUE;
            break;
        case BETWEEN:
            bOK = v <= mSecondLongValue && v >= mLongValue;
            break;
        case TOP_N:
        case BOTTOM_N:
            // leave the original value for the preceding default bOK = true;
        }
        return bOK;
    }
    
    /**
     * Compares epoch milliseconds against mDateValue, which initialize() parses for DATE fields;
     * it must be non-null for every operator except IN, TOP_N and BOTTOM_N.
     */
    public boolean evaluate(Date v) {
        boolean bOK = true;
        switch (mOperator) {
            case EQ:
                bOK = v.getTime() == mDateValue.getTime();
                break;
            case IN:
                bOK = evaluateNonTextInPredicate(v);
                break;
            case NE:
                bOK = v.getTime() != mDateValue.getTime();
                break;
            case GT:
                 bOK = v.getTime()  > mDateValue.getTime();
                 break;
            case GE:
                bOK = v.getTime()  >= mDateValue.getTime();
                 break;
            case LT:
                bOK = v.getTime() < mDateValue.getTime();
                break;
            case LE:
                bOK = v.getTime() <= mDateValue.getTime();
                break;
            case BETWEEN:
                bOK = v.getTime() <= mSecondDateValue.getTime() && v.getTime() >= mDateValue.getTime();
                break;
            case TOP_N:
            case BOTTOM_N:
                // leave the original value for the preceding default bOK = true;
        }
        return bOK;
    }
    
    /**
     * Splits a composite filter value on unescaped '|' and unescapes each part. Null returns null,
     * while "" and a lone "|" return the shared one-element array. Java's split drops trailing
     * empty strings, so a trailing unescaped '|' is moved to the front to keep an empty entry:
     * "f1|f2|f3|" becomes "|f1|f2|f3" and yields "", "f1", "f2" and "f3". Example: "f1|f2\|f3"
     * yields "f1" and "f2|f3".
     */
    public static String[] getVerticalbarSeparatedValues(String input) {
        if (input == null)  {
            sLog.warning("Filter value input is null!");
            return null;
        }
        if (input.length() == 0 ) {
            sLog.warning("Filter value input is null!");
            return EMPTY_STR_ARR;
        } 
        if (input.length() == 1 && '|' ==input.charAt(0)) {
            sLog.warning("Filter value input '|'!");
            return EMPTY_STR_ARR;
        } 
        char lastChar = input.charAt(input.length()-1);
        String val = input;
        if ('|' == lastChar) {
            // The input has at least two characters here, since the lone '|' case returned above.
            char lastButOne = input.charAt(input.length()-2);
            if ('|' == lastChar && lastButOne != '\\') {
                val = String.valueOf('|').concat(input.substring(0, input.length() - 1));
            }   
        } 
        String[] vals =  val.split(sVertBarSeparator);
        // unescape \| and \\ to | and \
        for (int i=0; i<vals.length; i++) {
             vals[i] = unescapeVerticalBar(vals[i]); 
        }
        return vals;
    }
    
    /**
     * Replaces each "\|" with "|" and each "\\" with "\" in one left-to-right pass. The bound is
     * re-read after each shortening, and the index then moves past the kept character, so "\\|"
     * becomes "\|" rather than "|".
     */
    public static String unescapeVerticalBar(String input) {
        char backslash  = '\\';
        char escape = '|';
        for (int i = 0; i < input.length()-1 ; i++) {
            if (input.charAt(i) == backslash && (input.charAt(i+1) == escape || input.charAt(i+1) == backslash)) {
                input = input.substring(0, i) + input.charAt(i+1) + input.substring(i+2);
            }
        }
        return input;
    }
    
    /**
     * Debug helper for main; prints the array length and entries to standard output.
     */
    private static void printStringArray(String[] arr) {
        System.out.println("Size: "+arr.length);
        for (int i = 0; i<arr.length; i++) {
            System.out.print(arr[i] + ", ");
        }
        System.out.println("\n");
    }
    
    /**
     * Looks the view up once and caches it, after which the map argument is ignored, as it is
     * after setDataFieldView. A field missing from the map leaves the cache null and is looked up
     * again on the next call.
     */
    private DataField getFieldView(Map<String, ? extends DataField> idfvs) {
        if (mFieldView == null) {
            mFieldView = idfvs.get(mFieldID);
        }
        return mFieldView;
    }
    
    public void setDataFieldView(DataField idfv) {
        mFieldView = idfv;
    }
    
    public void set2ndDataFieldView(DataField idfv) {
        m2ndFieldView = idfv;
    }
    
    /**
     * On first lookup it also re-reads the second field's type from the context's type map, which
     * bind2ndFieldValue then switches on.
     */
    private DataField get2ndFieldView(Map<String, ? extends DataField> idfvs) {
        if (m2ndFieldID == null) return null;
        if (m2ndFieldView == null) {
            m2ndFieldView = idfvs.get(m2ndFieldID);
            m2ndFieldType = mBusinessContext.getFieldTypes().get(m2ndFieldID);
        }
        return m2ndFieldView;
    }
    
    // index : direct index for row data field view
    //       : indirect index (row selection) for crosstab data field view
    public boolean evaluate(int index, Map<String, ? extends DataField> idfvs) {
        // Tests row index against the views in idfvs; a null field id passes every row and a
        // missing view counts as a null value. NULL and NOT_NULL test emptiness. CONTAINS,
        // STARTS_WITH and ENDS_WITH apply only to STRING fields, reject null rows, and pass every
        // row when the value is empty. Other operators read the row value by type and hand it to
        // the matching evaluate overload, first binding the second field's value when there is
        // one.
        if (mFieldID == null) {          // blanket predicate
            sLog.warning("field id is null!");
            return true;
        }  
        
        boolean bOK = true;
        
        DataField idfv = getFieldView(idfvs);
    
        DataField idfv2 = get2ndFieldView(idfvs);
        
        boolean isNull = idfv != null ? idfv.isEmptyOrNull(index) : true;
        
        switch (mOperator) {
        case NULL:
            bOK = isNull;
            break;
        case NOT_NULL:
            bOK = !isNull;
            break;
        case CONTAINS: 
            if (mType == IData.TYPE.STRING) {
                if (!isValueEmpty()) {
                    if (isNull) {
                        bOK = false;
                    } else {
                        char[] findMC = getValueInCharArray();
                        char[] findLC = getValueInLowerCaseCharArray();
                        // IDataFieldView gets both the as-given and the lower-cased NUL-terminated
                        // arrays; the plain DataField fallback uses String.contains, which is
                        // case-sensitive.
                        if (idfv instanceof IDataFieldView) {
                            bOK = ((IDataFieldView)idfv).contains(index, findMC, findLC);
                        } else {
                            bOK = idfv.getString(index).contains(getValue());
                        }
                    }
                } // blanket predicate otherwise
            } else {
                bOK = false;
            }
            break;
        case STARTS_WITH:
            if (mType == IData.TYPE.STRING) {
                if (!isValueEmpty()) {
                    if (isNull) {
                        bOK = false;
                    } else {
                        char[] findMC = getValueInCharArray();
                        char[] findLC = getValueInLowerCaseCharArray();
                        if (idfv instanceof IDataFieldView) {
                            bOK = ((IDataFieldView)idfv).startsWith(index, findMC, findLC);
                        } else {
                            bOK = idfv.getString(index).startsWith(getValue());
                        }
                    }
                } //  blanket predicate
            } else {
                bOK = false;
            }
            break;
        case ENDS_WITH:
            if (mType == IData.TYPE.STRING) {
                if (!isValueEmpty()) {
                    if (isNull) {
                        bOK = false;
                    } else {
                        // ENDS_WITH always uses the case-sensitive String.endsWith, with no
                        // IDataFieldView path.
                        bOK = idfv.getString(index).endsWith(getValue());
                    }
                } // blanket predicate
            } else {
                bOK = false;
            }
            break;
        default:
            // Each case returns directly, skipping the final return; DATE and any other type fall
            // to the String overload and compare as text.
            if (idfv2 == null) { // no cross-field reference
                switch (mType) {
                case DOUBLE:
                    double dbl = idfv.getDoubleValue(index);
                    return evaluate(dbl);
                case INTEGER:
                    int intVal = idfv.getIntValue(index);
                    return evaluate(intVal);
                case LONG:
                    // LONG fields are read through getLongValue here, so values outside int range
                    // are kept.
                    long longVal = idfv.getLongValue(index);
                    return evaluate(longVal);
                case STRING:
                    return evaluate(idfv.getString(index));
                default:
                    return evaluate(idfv.getString(index));
                }
            } else {
                // Overwrites the typed comparison value with the second field's value at this same
                // row before comparing.
                bind2ndFieldValue(index, idfv2);
                switch (mType) {
                case DOUBLE:
                    double dbl = idfv.getDoubleValue(index);
                    return evaluate(dbl);
                case INTEGER:
                    int intVal = idfv.getIntValue(index);
                    return evaluate(intVal);
                case LONG:
                    long longVal = idfv.getLongValue(index);
                    return evaluate(longVal);
                case STRING:
                    return evaluate(idfv.getString(index));
                default:
                    return evaluate(idfv.getString(index));
                }
            }
        }
        return bOK; 
    }

    /**
     * Copies the second field's value at index into the slot for its own type, then casts it into
     * the slot for mType. Example: a DOUBLE second field holding 7.9 with mType INTEGER gives
     * mDoubleValue 7.9 and mIntValue 7, since the cast truncates toward zero. LONG to INTEGER
     * keeps only the low 32 bits. Because this rewrites instance fields, evaluations on one
     * predicate must not run concurrently.
     */
    private void bind2ndFieldValue(int index, DataField idfv) {
        switch (m2ndFieldType) {
        case DOUBLE:
            mDoubleValue = idfv.getDoubleValue(index);
            if (mType != IData.TYPE.DOUBLE) {
                switch (mType) {
                case INTEGER:
                    mIntValue = (int)mDoubleValue;
                    break;
                case LONG:
                    mLongValue = (long)mDoubleValue;
                    break;
                }
            }
            break;
        case INTEGER:
            mIntValue = idfv.getIntValue(index);
            if (mType != IData.TYPE.INTEGER) {
                switch (mType) {
                case DOUBLE:
                    mDoubleValue = (double)mIntValue;
                    break;
                case LONG:
                    mLongValue = (long)mIntValue;
                    break;
                }
            }
            break;
        case LONG:
            mLongValue = idfv.getLongValue(index);
            if (mType != IData.TYPE.LONG) {
                switch (mType) {
                case DOUBLE:
                    mDoubleValue = (double)mLongValue;
                    break;
                case INTEGER:
                    mIntValue = (int)mLongValue;
                    break;
                }
            }
            break;
        case DATE:
            mValue = idfv.getString(index);
            break;
        case STRING:
            mValue = idfv.getString(index);
            break;
        }
    }
    
    public OPERATOR getOperator() {
        return mOperator;
    }

    public String getSecondValue() {
        return mSecondValue;
    }
    
    /**
     * Joins field id, operator and value with underscores, and appends "_second value: " plus the
     * upper bound when one exists.
     */
    public String toString() {
        String retStr = mFieldID;
        retStr += "_" + mOperator.toString() + "_" + mValue;
        if (mSecondValue != null) {
            retStr += "_second value: " + mSecondValue;
        }
        return retStr;
    }
    
    public String getFieldID() {
        return mFieldID;
    }
    
    public String getSecondFieldID() {
        return m2ndFieldID;
    }

    public String getValue() {
        return mValue;
    }
    
    /**
     * True for null or "", the case in which CONTAINS, STARTS_WITH and ENDS_WITH pass every row.
     */
    public boolean isValueEmpty() {
        return mValue == null || mValue.isEmpty();
    }

    /**
     * Returns the cached array itself, trailing (char)0 included; null when no non-empty value was
     * initialised.
     */
    public char[] getValueInCharArray() {
        return mValueInCharArray;
    }

    public char[] getValueInLowerCaseCharArray() {
        return mValueInLowerCaseCharArray;
    }
    
    public IData.TYPE getType() {
        return mType;
    }

    public int getViewFieldIndex() {
        return mViewFieldIndex;
    }

    public void setViewFieldIndex(int viewFieldIndex) {
        this.mViewFieldIndex = viewFieldIndex;
    }


    /**
     * Tests row rowIndex through the views given to setDataFieldView and set2ndDataFieldView, so
     * mFieldView must already be set. For a cross-field predicate only the text value is refreshed
     * here. Numeric comparisons use whatever set2ndBindingValue last stored, so call it for the
     * same row first. Types absent from the switch pass.
     */
    public boolean evaluateAt(int rowIndex) {

        boolean bOK = true;

        IData.TYPE type = this.getType();
        // in case of cross field value, update the predicate mValue field.
        if (this.m2ndFieldView != null) {
            // A null second value becomes "", so text comparisons test against empty text.
            mValue = m2ndFieldView.getValue(rowIndex)!= null ? m2ndFieldView.getValue(rowIndex).toString() : "";
        }

        switch (type) {
        case DOUBLE:
            double v = mFieldView.getDoubleValue(rowIndex);
            bOK =
                    evaluate(v);
            break;
        case INTEGER:
            bOK =
                    evaluate(mFieldView.getIntValue(rowIndex));
            break;
        // LONG fields are read through getLongValue and passed to evaluate(long), so mLongValue
        // is used.
        case LONG:
            bOK =
                    evaluate(mFieldView.getLongValue(rowIndex));
            break;
        case DATE:
        case STRING:
            String strValue = mFieldView.getString(rowIndex);

            bOK = evaluate(strValue);
            break;
        }
        return bOK;
    }
    
    /**
     * Refreshes the comparison slot from the second view at rowIndex, storing only in the slot of
     * the second field's own type, with no conversion into mType's slot as bind2ndFieldValue does.
     * Does nothing without a second view.
     */
    public void set2ndBindingValue(int rowIndex) {
        if (this.m2ndFieldView != null) {
            switch (m2ndFieldType) {
                case DOUBLE:
                    this.mDoubleValue = m2ndFieldView.getDoubleValue(rowIndex);
                    break;
                case INTEGER:
                    this.mIntValue = m2ndFieldView.getIntValue(rowIndex);
                    break;
                case LONG:
                    this.mLongValue = m2ndFieldView.getLongValue(rowIndex);
                    break;
                case DATE:
                case STRING:
                    this.mValue = m2ndFieldView.getString(rowIndex);
                    break;
            }
        }
    }

    /**
     *
     * Test cases
     */
     public static void main(String[] args) {
         // Manual checks of getVerticalbarSeparatedValues over empty, lone-bar, escaped, leading,
         // trailing and doubled bars, printed to standard output. It also prints true for 1.0 ==
         // 1, since the int is widened to double. It shows that the char after "demo" in a
         // NUL-terminated array is (char)0, the terminator initialize() appends.
         String v0 = ""; // test for empty string
         String vBar = "|"; // test for a single vertical bar
         String v1 = "f1|f2|f3";
         String v2 = "f1|f2\\|f3";
         String v3 = "f1|f2\\\\|f3";
         String v4 = "f1|f2\\|f3";
         String v5 = "60|30|21";
         String v6 = "|f1|f2|f3";
         String v7 = "f1|f2|f3|";
         String v8 = "f1|f2||f3";
         String v9 = "f1|f2|f3||||";
         String v10 = "f0\\f1|f2\\\\|f3";
         
         String p = sVertBarSeparator;
        
         String [] vv0 = DMSPredicate.getVerticalbarSeparatedValues(v0);
         printStringArray(vv0);
         String [] vvBar = DMSPredicate.getVerticalbarSeparatedValues(vBar);
         printStringArray(vvBar);
         
         String [] vv1 = DMSPredicate.getVerticalbarSeparatedValues(v1);
         printStringArray(vv1);
         String [] vv2 = DMSPredicate.getVerticalbarSeparatedValues(v2);
         printStringArray(vv2);
         String [] vv3 = DMSPredicate.getVerticalbarSeparatedValues(v3);
         printStringArray(vv3);
         String [] vv4 = DMSPredicate.getVerticalbarSeparatedValues(v4);
         printStringArray(vv4);
         String [] vv5 = DMSPredicate.getVerticalbarSeparatedValues(v5);
         printStringArray(vv5);
         String [] vv6 = DMSPredicate.getVerticalbarSeparatedValues(v6);
         printStringArray(vv6);
         String [] vv7 = DMSPredicate.getVerticalbarSeparatedValues(v7);
         printStringArray(vv7);
         String [] vv8 = DMSPredicate.getVerticalbarSeparatedValues(v8);
         printStringArray(vv8);
         String [] vv9 = DMSPredicate.getVerticalbarSeparatedValues(v9);
         printStringArray(vv9);
         String [] vv10 = DMSPredicate.getVerticalbarSeparatedValues(v10);
         printStringArray(vv10); 
         
         // Raw regex split of v3, without unescaping; the result is not printed.
         vv3 = v3.split(p);
         
         double ddd = 1.0;
         int ddd2 = 1;
         boolean tt = (ddd == ddd2);
         System.out.println(tt);
         String val = "demo";
         char[] chars = (val+'\0').toCharArray();
         char c_null = chars[4];
         System.out.println(c_null);         
     }

}
