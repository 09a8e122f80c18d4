/*
 * Declares what a formula is compiled and typed against: the types of named variables and
 * parameters, parameter values, a function library, a way to turn a field label sequence into a
 * name path, and the locale and time zone. It also carries shared constants. DATAFIELD_TYPES turns
 * a field's declared type name into a DATA_TYPE, NUMBER_TYPES groups the numeric types, and
 * LOGICAL_OPERATORS lists the token types whose result is a boolean.
 */
package oracle.xdo.template.online.dms.formula;

import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TimeZone;

import oracle.xdo.template.online.dms.formula.function.FunctionLibrary;

/**
 * What a formula is built against: the data types of its fields and parameters, the
 * function library, locale and time zone.
 */
public interface ExpressionContext
{
    public enum DATA_TYPE
    {
        TEXT, NUMBER, INTEGER, LONG, DOUBLE, DATE, BOOLEAN, GENERIC
    }

    /** The date that stands for a missing date value. */
    public static final Date DATE_NULL = new Date(0);

    /**
     * The four numeric members of DATA_TYPE. TEXT, DATE, BOOLEAN and GENERIC fall outside it, so a
     * membership test here separates numbers from every other type.
     */
    public static final Set<DATA_TYPE> NUMBER_TYPES =
        EnumSet.of(DATA_TYPE.NUMBER, DATA_TYPE.INTEGER, DATA_TYPE.LONG, DATA_TYPE.DOUBLE);

    /** Operators and functions whose value is a boolean. */
    public static final Set<Token.TYPE> LOGICAL_OPERATORS =
        EnumSet.of(Token.TYPE.AND, Token.TYPE.OR, Token.TYPE.NOT, Token.TYPE.TRUE, Token.TYPE.FALSE, Token.TYPE._AND_,
                   Token.TYPE._OR_, Token.TYPE._NOT_, Token.TYPE.LT, Token.TYPE.LE, Token.TYPE.GT, Token.TYPE.GE,
                   Token.TYPE.EQ, Token.TYPE.NE, Token.TYPE.IN, Token.TYPE.NOT_IN);

    /** XSD type name of a data field -> formula data type. */
    public static final Map<String, DATA_TYPE> DATAFIELD_TYPES = new HashMap<String, DATA_TYPE>()
    {
        private static final long serialVersionUID = 1L;
        {
            // Each base name is registered three times, so "xsd:decimal", "xs:decimal" and
            // "decimal" all give DOUBLE. Lookups are exact HashMap matches, so "XS:decimal" or
            // "Decimal" find nothing.
            for (String p : new String[] { "xsd:", "xs:", "" })
            {
                put(p + "string", DATA_TYPE.TEXT);
                put(p + "clob", DATA_TYPE.TEXT);
                put(p + "double", DATA_TYPE.DOUBLE);
                put(p + "float", DATA_TYPE.DOUBLE);
                put(p + "decimal", DATA_TYPE.DOUBLE);
                put(p + "number", DATA_TYPE.NUMBER);
                put(p + "integer", DATA_TYPE.INTEGER);
                put(p + "int", DATA_TYPE.INTEGER);
                put(p + "long", DATA_TYPE.LONG);
                put(p + "date", DATA_TYPE.DATE);
                put(p + "dateTime", DATA_TYPE.DATE);
                put(p + "boolean", DATA_TYPE.BOOLEAN);
            }
            // The upper-case names are added without prefixes. There is no upper-case NUMBER or
            // CLOB entry, so only lower-case "number" yields NUMBER.
            put("STRING", DATA_TYPE.TEXT);
            put("DOUBLE", DATA_TYPE.DOUBLE);
            put("INTEGER", DATA_TYPE.INTEGER);
            put("LONG", DATA_TYPE.LONG);
            put("DATE", DATA_TYPE.DATE);
            put("BOOLEAN", DATA_TYPE.BOOLEAN);
        }
    };

    public SortedMap<String, DATA_TYPE> getVariableDataTypeMap();

    public FunctionLibrary getFunctionLibrary();

    public DATA_TYPE getParameterType(String paramName);

    public Object getParameterValue(String paramName);

    public boolean hasVariableResolver();

    /**
     * Declared to throw the checked FormulaException, so every caller must handle or pass it on.
     */
    public String getResolvedNamePath(String fieldLabelSequence) throws FormulaException;

    public Token.TYPE convertType(DATA_TYPE dataType);

    public Locale getLocale();

    public TimeZone getTimeZone();
}
