package oracle.xdo.template.online.dms.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.xml.bind.DatatypeConverter;

import oracle.xdo.common.io.Cache;
import oracle.xdo.common.io.CacheOutputStream;
import oracle.xdo.common.io.ZipFile;
import oracle.xdo.template.online.dms.api.internal.IComponentData;
import oracle.xdo.template.online.dms.common.DMSLoggerManager;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.common.internal.DataAggregator;
import oracle.xdo.template.online.dms.common.internal.DataFormatter;
import oracle.xdo.template.online.dms.common.internal.DataTuple;
import oracle.xdo.template.online.dms.common.internal.IDataFieldView;
import oracle.xdo.template.online.dms.common.internal.IFieldView;
import oracle.xdo.template.online.dms.formula.Expression;
import oracle.xdo.template.online.dms.formula.ExpressionBuilder;
import oracle.xdo.template.online.dms.formula.ExpressionContext;
import oracle.xdo.template.online.dms.formula.ExpressionHandler;
import oracle.xdo.template.online.dms.formula.FormulaException;
import oracle.xdo.template.online.dms.data.ComponentData;
import oracle.xdo.template.online.dms.formula.DataField;
import oracle.xdo.template.online.dms.formula.ExpressionField;
import oracle.xdo.template.online.dms.formula.function.FunctionLibrary;
import oracle.xdo.template.online.dms.formula.impl.ExpressionHandlerImpl;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Class providing some general utility for data values, paths and measures.
 */
public class DMSDataUtil implements IData
{
    protected static Logger sLog = DMSLoggerManager.getLogger("oracle.xdo.template.online.dms.util");

    private static class TypeConversionMap extends HashMap<ExpressionContext.DATA_TYPE, IData.TYPE>
    {
        private static final long serialVersionUID = 1L;
        TypeConversionMap()
        {
            super();
            this.put(ExpressionContext.DATA_TYPE.TEXT, IData.TYPE.STRING);
            this.put(ExpressionContext.DATA_TYPE.DOUBLE, IData.TYPE.DOUBLE);
            this.put(ExpressionContext.DATA_TYPE.INTEGER, IData.TYPE.INTEGER);
            this.put(ExpressionContext.DATA_TYPE.LONG, IData.TYPE.LONG);
            this.put(ExpressionContext.DATA_TYPE.DATE, IData.TYPE.DATE);
        }
    }

    private static TypeConversionMap sTypeConversionMap = new TypeConversionMap();

    private DMSDataUtil()
    {
    }


    /**
     * Format a value according to a given format style and format mask.
     * Currently the value is returned unchanged.
     *
     * @param dataValue Value
     * @param dataType Data type of the value
     * @param formatStyle Format style
     * @param formatMask Format mask
     * @return Formatted string
     */
    public static String formatData(String dataValue, IData.TYPE dataType, String formatStyle, String formatMask)
    {
        String formattedValue = dataValue;
        if (dataType == IData.TYPE.DOUBLE || dataType == IData.TYPE.INTEGER)
        {
        }
        else if (dataType == IData.TYPE.DATE)
        {
        }
        return formattedValue;
    }

    /**
     * Returns the parent of the path with the most "/"-separated pieces; on a tie the first such
     * path wins. With one path its parent is returned directly. An empty list passes null to
     * DMSXmlUtil.parent.
     */
    public static String findLongestContextPath(List<String> fieldPaths)
    {
        String ctxPath = null;
        int stepCnt = 0;
        if (fieldPaths.size() == 1)
        {
            ctxPath = DMSXmlUtil.parent(fieldPaths.get(0));
        }
        else
        {
            int cnt = fieldPaths.size();
            for (int j = 0; j < cnt; j++)
            {
                String fld = fieldPaths.get(j);
                String[] pieces = fld.split("/");

                if (pieces.length > stepCnt)
                {
                    stepCnt = pieces.length;
                    ctxPath = fld;
                }
            }
            ctxPath = DMSXmlUtil.parent(ctxPath);
        }

        return ctxPath;
    }

    /**
     * Only absolute paths starting with "/" are considered. The Set's iteration order decides ties
     * between equally deep paths.
     */
    public static String findLongestContextPath(Set<String> fieldPaths)
    {
        List<String> fldList = new ArrayList<String>();
        for (String fld : fieldPaths)
        {
            if (fld.startsWith("/"))
            {
              fldList.add(fld);
            }
        }

        return findLongestContextPath(fldList);
    }

    /**
     * Finds a context path among the parents of the given field paths. Starting
     * from the trivial context "", a parent replaces the current result whenever
     * it contains it.
     *
     * NOTE: this method is for "attachment field".
     *
     * @param fieldPaths
     * @return the maximal context path
     */
    public static String findMaximalContextPath(Set<String> fieldPaths)
    {
        String maximal = "";
        for (String fld : fieldPaths)
        {
            String parent = DMSXmlUtil.parent(fld);
            // contains is a substring test, not a path-prefix test, and "" is contained in every
            // parent. The result therefore depends on the Set's iteration order.
            if (parent.contains(maximal))
                maximal = parent;
        }
        return maximal;
    }


    /**
     * Converts InputStream to OutputStream
     *
     * @param in The input stream
     * @param out The output stream
     *
     */
    public static void convertInputStreamToOutputStream(InputStream in,
            OutputStream out)
    {

        int nextChar;
        try
        {
            // This copies one byte per read call with no buffering. On IOException the failure is
            // only logged; the caller is not told, and neither stream is closed.
            while ((nextChar = in.read()) != -1)
                out.write(nextChar);
            out.flush();
        }
        catch (IOException e)
        {
            sLog.severe("Conversion from input stream to output stream failed!");
        }
    }
    /**
     * One can use this method to find the number of steps between two paths.
     *
     * @param path1
     * @param path2
     * @return If path2 starts with path1, the number of steps from path1 to path2;
     * 		if path1 starts with path2, the negated number of steps from path2 to path1;
     * 		0 otherwise or if either path is null.
     * 		For example, path1="/group3/val1/sub1" and path2="/group3/val1" will return -1 and
     * 		path1="group3/val1/sub1" and path2="/group2" will return 0.
     */
    public static int pathStepDifference(String path1, String path2)
    {
        if (path1==null || path2==null)
            return 0;

        // path2 is tested first, so equal paths go to diff and return 0. Matching is by plain
        // string prefix, not by whole steps, so "/g1" is treated as a prefix of "/g10".
        if (path2.startsWith(path1))
            return diff(path1, path2);
        else if (path1.startsWith(path2))
            return -diff(path2, path1);
        else
            return 0;
    }

    /**
     * For the first value in DataTuple, convert it to a correct text represent
     * if it's a double value and not an expression.
     * @param ifv
     * @param d
     * @return the value as a string
     */
    public static String valueToString(IFieldView ifv, DataTuple d)
    {
        if (d==null)
        return "";

        IData.TYPE type = d.getType(0);
        String val = d.serializeAt(0);
        // Only a DOUBLE that is not an expression loses a trailing ".0"; expression results are
        // shown exactly as serialized.
        if (type==IData.TYPE.DOUBLE && !ifv.isExpression())
            val = formatDoubleZeroDecimal(val);
        return val;
    }

    private static int diff(String path1, String path2)
    {
        // The caller guarantees path2 starts with path1. The tail is split on "/": "/group3/val1"
        // under "/group3" leaves "/val1", which splits into ["", "val1"], giving 1. Equal paths
        // give an empty tail, which splits into [""], giving 0.
        String tailPath = path2.substring(path1.length());
        String[] splits = tailPath.split("/");
        return splits.length-1;
    }

    public static XMLDocument createFormattedLOVsDocument(Collection<String> lovs, DataFormatter df, IData.TYPE fieldType)
    {
        XMLDocument lovDoc = new XMLDocument();
        Element items = lovDoc.createElement("items");
        lovDoc.appendChild(items);
        String formatted;
        XMLElement value;
        XMLElement fvalue;
        Element item;
        for (String v : lovs)
        {
            item = lovDoc.createElement("item");
            items.appendChild(item);
            value = lovDoc.createElement("value");
            item.appendChild(value);
            value.addText(v);
            formatted = v;
            // A formatter takes precedence. The ".0" trimming for DOUBLE applies only when no
            // formatter is given or the value is null.
            if (df != null && v != null)
            {
                formatted = df.apply(v);
            }
            else if(fieldType == IData.TYPE.DOUBLE)
            {
                // when no format is defined, we need to convert 'X.0' to 'X'
                formatted = formatDoubleZeroDecimal(v);
            }
            fvalue = lovDoc.createElement("formatted-value");
            item.appendChild(fvalue);
            fvalue.addText(formatted);
        }
        return lovDoc;
    }


    public static boolean isNullValue(Object value)
    {
        return FunctionLibrary.isNullValue(value);
    }

    public static String doubleToString(Double value)
    {
        // BigDecimal.valueOf uses the shortest decimal form, so 0.1 prints as "0.1"
        // and 3.0 prints as "3". A null value throws NullPointerException on unboxing.
        return java.math.BigDecimal.valueOf(value.doubleValue()).stripTrailingZeros().toPlainString();
    }

    public static String formatDoubleZeroDecimal(String dooubleValueString)
    {
        // Only a literal ".0" suffix is removed: "11.0" gives "11", but "11.00" and "1.0E10" are
        // left as they are.
        if (dooubleValueString != null && dooubleValueString.endsWith(".0"))
        {
            // For double number, if the decimal part value is zero and there is no format set
            // at all for the field, by default, there's no decimal part shown in the result.
            return dooubleValueString.substring(0, dooubleValueString.length()-2);
        }

        return dooubleValueString;
    }

    /* if the value is null, return an empty string;
     * if the value is Double number and the decimal part is 0 it needs to be truncated
     */
    public static String valueToString(Object value)
    {
        return valueToText(value, null);
    }

    public static String valueToText(Object value, DataFormatter fmt)
    {
        String v="";
        if (value!=null)
        {
            if (value instanceof String)
            {
                v = (String) value;
            }
            else if (value instanceof Boolean)
            {
                v = ((Boolean)value).toString().toUpperCase();
            }
            else
            {
                // A Date is converted even when isNullValue is true, as long as it differs from
                // DATE_NULL. The formatter is skipped for null-like values.
                boolean isNull = FunctionLibrary.isNullValue(value);

                if (value instanceof Date)
                {
                    Date dt = (Date) value;
                    if (dt.getTime()!=IData.DATE_NULL.getTime())
                        v = dateToXsdString(dt);
                }
                else if (!isNull)
                {
                    v=value.toString();
                    // Only Double values lose ".0"; a Float such as 3.0f stays "3.0".
                    if (value instanceof Double && v.endsWith(".0"))
                        v = v.substring(0,v.length()-2);
                }

                if (fmt!=null && !isNull)
                    v=fmt.apply(v);
            }
        }
        return v;
    }

    /**
     * Converts the data data value in the layer to string form base
     * on its data type.
     *
     * @param value - the value
     * @param valueType - the data type
     * @param fmt - a data format instance.
     * @return The string representation of the data value.
     */
    public static String convertViewValue(Object value, IData.TYPE valueType, DataFormatter fmt)
    {
        // Without a type, this falls back to instanceof-based conversion.
        if (valueType==null)
            return valueToText(value, fmt);

        String v = "";
        try
        {
            switch (valueType)
            {
                case DOUBLE:
                    // MIN_VALUE sentinels mark null numbers, and they produce "". Note that
                    // Double.MIN_VALUE is the smallest positive double. A value whose class does
                    // not match valueType throws ClassCastException, which the catch below turns
                    // into "".
                    if (((Double) value).doubleValue()!=Double.MIN_VALUE)
                    {
                        v = value.toString();
                        if (fmt!=null)
                        {
                            v=fmt.apply(v); // this can convert 'X' into 'X.0' for number format '0.0'
                        }
                        else // no format
                        {
                            // Without a format, doubleToString is used, so "3.0" prints as "3".
                            v = doubleToString((Double)value);
                        }
                    }
                    break;
                case LONG:
                    if (((Long)value).longValue()!=Long.MIN_VALUE)
                    {
                        v = value.toString();
                        if (fmt!=null)
                            v=fmt.apply(v);
                    }
                    break;
                case INTEGER:
                    if (((Integer)value).intValue()!=Integer.MIN_VALUE)
                    {
                        v = value.toString();
                        if (fmt!=null)
                            v=fmt.apply(v);
                    }
                    break;
                case DATE:
                    if (value instanceof String)
                    {
                        if (fmt!=null)
                            v=fmt.apply((String)value);
                        else
                            v = (String) value;
                    }
                    else if (((Date) value).getTime()!=DATE_NULL.getTime())
                    {
                        // needs to be pre-formatted as a XSD string
                        v = dateToXsdString((Date)value);
                        if (fmt!=null)
                            v=fmt.apply(v);
                    }
                    else
                        v = ""; // null date value
                    break;
                case BOOLEAN:
                    // Booleans arrive as Byte, and BOOLEAN_NULL marks null. The comparison is by
                    // reference after autoboxing, which matches reliably only within the cached
                    // byte range.
                    if ((Byte) value!=BOOLEAN_NULL)
                        v = value.toString().toUpperCase();
                    break;
                default:
                    v = value.toString();
                    break;
            }
        }
        catch (Exception xe)
        {
            sLog.severe("ConvertView failed for "+value+", valueType: "+valueType.name());
        }
        return v;
    }

    /**
     * Reads the XPT zip stream into a cache and creates a zip file from it.
     * The input stream is closed afterwards.
     *
     * @param xptZipInputStream
     *            The XPT zip stream.
     * @throws XDODmsException
     * @return ZipFile
     */
    public static ZipFile makeInputZipFile(InputStream xptZipInputStream) throws XDODmsException
    {
        try
        {

            // Create a Cache from the input zip stream and
            // create zip file from the Cache.
            Cache xptZipCache = new Cache();
            InputStream is = null;
            OutputStream os = null;

            try
            {
                is = xptZipInputStream;
                os = new CacheOutputStream(xptZipCache);

                int bytes = 0;
                byte[] buffer = new byte[2048];
                while ((bytes = is.read(buffer, 0, buffer.length)) != -1)
                    os.write(buffer, 0, bytes);
            }
            finally
            {
                // The caller's stream is always closed here, even after a read failure. An
                // IOException from close is reported as the same XDODmsException.
                if (is != null)
                    is.close();
                if (os != null)
                    os.close();
            }

            return new ZipFile(xptZipCache);
        }
        catch (IOException ioex)
        {
            // The IOException cause is dropped; only the fixed message is reported.
            throw new XDODmsException("Error reading XPT zip file.");
        }
    }

    /**
     * Converts a compound CSS measure into the form expected
     * on the UI side. One such value looks like this:
     *
     * <pre>
     * -fo-border-bottom-width
     *
     * 48px none #000000  //area full
     *   48px 48px 48px 48px //area full
     *   0px 0px 0px 0px  //area blank
     *   0px none #000000 //area blank
     *   0px none #d4d4d4 //area blank
     *   0px none #000099 //area blank
     *   0px none black   //area blank
     *   0px none black   //empty
     * 0pt none //empty
     * </pre>
     * @param measure
     * @return the measure with each non-zero px length converted
     */
    public static String convertCompoundMeasure(String measure)
    {
        // This dereferences measure before the null check below, so a null measure throws
        // NullPointerException here. Values without "px" are returned unchanged, spacing included.
        if (!measure.contains("px"))
            return measure;

        String result = "";
        if (measure != null && measure.length() > 0)
        {
            // split the values and process the values individually
            String[] mlist = measure.split(" ");
            if (mlist != null && mlist.length > 0)
            {
                int len = mlist.length;
                for (int i = 0; i < len; i++)
                {
                    String m = mlist[i];
                    if (m == null || m.length() == 0)
                    {
                        continue;
                    }

                    m = m.trim();
                    // check if the current value is indeed a length measurement
                    if (m.endsWith("px") && !m.equals("0px")  && !m.equals("0.0px"))
                    {
                        m = convertMeasure(m);
                    }

                    if (result.length() == 0)
                    {
                        result = m;
                    }
                    else
                    { // 1st item already in
                        result = result + " " + m;
                    }

                }
            }

        }

        return result;

    }


    /**
     * Converts a compound CSS measure from the UI form back, the reverse
     * of convertCompoundMeasure. One such value looks like this:
     *
     * <pre>
     * -fo-border-bottom-width
     *
     * 48px none #000000  //area full
     *   48px 48px 48px 48px //area full
     *   0px 0px 0px 0px  //area blank
     *   0px none #000000 //area blank
     *   0px none #d4d4d4 //area blank
     *   0px none #000099 //area blank
     *   0px none black   //area blank
     *   0px none black   //empty
     * 0pt none //empty
     * </pre>
     * @param measure
     * @return the measure with each non-zero px length converted back
     */
    public static String convertCompoundMeasureReversed(String measure)
    {
        // This dereferences measure before the null check below, so a null measure throws
        // NullPointerException here. Values without "px" are returned unchanged.
        if (!measure.contains("px"))
            return measure;

        String result = "";
        if (measure != null && measure.length() > 0)
        {
            // split the values and process the values individually
            String[] mlist = measure.split(" ");
            if (mlist != null && mlist.length > 0)
            {
                int len = mlist.length;
                for (int i = 0; i < len; i++)
                {
                    String m = mlist[i];
                    if (m == null || m.length() == 0)
                    {
                        continue;
                    }

                    m = m.trim();
                    // check if the current value is indeed a length measurement
                    if (m.endsWith("px") && !m.equals("0px")  && !m.equals("0.0px"))
                    {
                        m = convertMeasureReversed(m);
                    }

                    if (result.length() == 0)
                    {
                        result = m;
                    }
                    else
                    { // 1st item already in
                        result = result + " " + m;
                    }

                }
            }

        }

        return result;

    }

    /**
     * Scales a px length by 4/3, rounded to a whole number.
     */
    public static final String convertMeasureReversed(String len)
    {
        if (len == null || "".equals(len) || "0px".equals(len))
        {
            return "0px";
        }
        // Everything before the first 'p' is parsed as the number, so a unit other than px that
        // contains a 'p' (such as "pt") is scaled as well; a value with no 'p' is returned
        // unchanged. A non-numeric prefix makes parseDouble throw NumberFormatException.
        int ind = len.indexOf("p");
        String wid = len;
        if (ind < 0)
        {
            return len;
        }
        wid = len.substring(0, ind);
        double w = Double.parseDouble(wid);
        // Rounds half up to a whole px for non-negative input: "36.0px" gives 36 * 4/3 = 48.0,
        // plus 0.5, cast to 48, so "48px". The int cast truncates toward zero, so negative lengths
        // round differently.
        int v = (int)(w * 4.0/3.0 + 0.5);
        wid = (String.valueOf(v)).toString() + "px";
        return wid;
    }

    /**
     * Utility functions for style calculation
     */
    public static boolean hasLengthProperty(String key)
    {
        return key.startsWith("margin") || key.startsWith("border") || key.startsWith("padding") || key.contains("height")
                || key.contains("width");
    }

    /**
     * Scales a px length by 3/4, rounded to one decimal place.
     */
    public static final String convertMeasure(String len)
    {
        if (len == null || "".equals(len) || "0px".equals(len))
        {
            return "0px";
        }
        // Everything before the first 'p' is parsed as the number; a value with no 'p' is returned
        // unchanged, and a non-numeric prefix makes parseDouble throw NumberFormatException.
        int ind = len.indexOf("p");
        String wid = len;
        if (ind < 0)
        {
            return len;
        }
        wid = len.substring(0, ind);
        double w = Double.parseDouble(wid);
        // Rounds to one decimal place: "48px" gives 48 * 0.75 = 36.0, so "36.0px"; "7px" gives
        // 5.25, times 10 plus 0.5 is 53.0, so "5.3px". The result always carries a decimal part,
        // and convertMeasureReversed accepts that form.
        w = (int)(w * 0.75 * 10.0 + 0.5)/10.0;
        wid = (String.valueOf(w)).toString() + "px";
        return wid;
    }

    public static String sum(String length1, String length2)
    {
        // assume units are same, and can be extracted from the first one
        String unit = length1.substring(length1.length() - 2, length1.length());
        String len1 = length1.substring(0, length1.length() - 2);
        double d1 = Double.parseDouble(len1);
        double d2 = Double.parseDouble(length2.substring(0, length2.length() - 2));
        String dv = String.valueOf(d1 + d2) + unit;
        return dv;

    }

    /**
     * Converts the px lengths in the given attributes, removes "!important" from
     * the values, and fills in empty values from the default cell attributes.
     *
     * @param attrs
     * @param defaultCellAttrs
     * @return the transformed attributes, sorted by key
     */

    public static Map<String,String> transformAttrs(Map<String,String> attrs, Map<String,String> defaultCellAttrs)
    {
        // A TreeMap copy gives key-sorted output and leaves the caller's map untouched. A TreeMap
        // rejects null keys, so attrs must not contain one.
        Map<String,String> attrs0 = new TreeMap<String,String>(attrs);
        // convert each value containing px lengths, e.g. "48px none #000000" --> "36.0px none #000000"
        for (Map.Entry<String, String> p : attrs.entrySet()) {
            String k = p.getKey();
            String v = p.getValue();
            if (v != null && v.contains("px")) {
                v = convertCompoundMeasure(v);
            }
            v = removeSubstring(v, "!important");
            attrs0.put(k, v);
        }

        // defaultCellAttrs contains all cell specific rules/styles that remained after a cleanup operator (client)
        if (defaultCellAttrs != null)
        {
            for (Map.Entry<String,String> p : defaultCellAttrs.entrySet())
            {
                String k = p.getKey();
                String v = attrs0.get(k);
                if(v == null || v.isEmpty()){
                    v = p.getValue();
                    // convertCompoundMeasure dereferences its argument, so a null default value
                    // throws NullPointerException here.
                    v = convertCompoundMeasure(v);
                }

                v = removeSubstring(v, "!important");
                attrs0.put(k, v);
            }
        }

        return attrs0;
    }

    /**
     * Remove the sub string from original string.
     * @param original original string, e.g.: "time 2px blue !important".
     * @param subString a substring in original string, e.g.: "!important".
     * @return If original replace subString with empty string, e.g.: return "time 2px blue".
     */
    static String removeSubstring(String original, String subString)
    {
        String result = original;
        // The original must be strictly longer than the substring, so a value equal to
        // "!important" is returned as is, apart from trimming. Every occurrence is removed, and
        // the result is always trimmed.
        if (original != null && subString != null && original.length() > subString.length())
        {
            int idx = original.indexOf(subString);
            if (idx > -1)
            {
                result = result.replace(subString, "");
            }
        }
        return result == null ? null : result.trim();
    }

    public static final Date xsdStringToDate(String s)
    {
        // Parses xsd:dateTime text. Invalid text throws IllegalArgumentException.
        Calendar cal = javax.xml.bind.DatatypeConverter.parseDateTime(s);
        return cal.getTime();
    }

    public static final String dateToXsdString(Date dt)
    {
        // Uses the JVM default time zone and locale, so the printed offset follows the server's
        // default zone.
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);
        return DatatypeConverter.printDateTime(cal);
    }

    /**
     * A helper method to split the given string by line separator(s)
     * into collection of line strings.
     *
     * @param textString
     * @return the lines
     */
    public static List<String> splitLines(String textString)
    {
        List<String> splits = new ArrayList<String>();
        // Scanner accepts \n, \r\n and lone \r as line breaks. An empty string gives an empty
        // list, and a trailing line break adds no empty line.
        Scanner sc = new Scanner(textString);
        while( sc.hasNextLine() ) {
            String nextLine = sc.nextLine();
            splits.add(nextLine);
        }
        return splits;
    }

    /**
     * A helper method to split text string into a
     * collection of lines, each line being further
     * split by the tab separators into collection of string items.
     *
     * @param textString
     * @return the lines, each as a list of items
     */
    public static List<List<String>> splitLinesAndTabs(String textString)
    {
        List<List<String>> splits = new ArrayList<List<String>>();
        Scanner sc = new Scanner(textString);
        while( sc.hasNextLine() ) {
            // Adjacent tabs produce empty items. A trailing tab adds no item, and a line with no
            // characters gives an empty list.
            Scanner lineSc = new Scanner(sc.nextLine()).useDelimiter("\t");
            List<String> line = new ArrayList<String>();
            while (lineSc.hasNext())
            {
                line.add(lineSc.next());
            }
            splits.add(line);
        }
        return splits;
    }


    /**
     * Binds each field a filter formula uses: to its expression field when the map holds one,
     * else to the component data's view of the field.
     */
    public static void populateFilterExpressionFields(ExpressionHandler filter, ComponentData compData,
                                                      Map<String, ExpressionField> expressionFields)
    {
        for (String var : filter.getUsedVariables())
        {
            try
            {
                DataField df = expressionFields.get(var);
                filter.bindDataField(df != null ? df : compData.getDataFieldView(var));
            }
            catch (Exception e)
            {
                sLog.warning("Cannot bind the filter field " + var + ": " + e.getMessage());
            }
        }
    }

    public static Map<String, Object> evaluateUnaryAggregators(List<Integer> indices, DataAggregator aggregator, IComponentData compData) throws XDODmsException
    {
        Map<String, Object> bindingValues = new HashMap<String, Object>();

        Map<String, DataAggregator.Operator> cache = aggregator.getUnaryAggregatorCache();

        for (Map.Entry<String, DataAggregator.Operator> ent : cache.entrySet())
        {
            String key = ent.getKey();
            DataAggregator.Operator oper = ent.getValue();
            // index to get the field specified in the variable
            int idx = key.indexOf("/");
            // The field ID starts at the first "/"; keys without "/" give idx -1, and substring
            // then throws StringIndexOutOfBoundsException.
            String fldID = key.substring(idx);
            IDataFieldView idfv = compData.getDataFieldView(fldID);
            if (idfv == null)
            {
                String errMsg = "Field element "+fldID+" is not vailable!";
                DMSDataUtil.sLog.severe(errMsg);
                throw new XDODmsException(errMsg);
            }

            // Each operator instance is evaluated in place, and its value is read right after.
            // This relies on evaluate storing the result on the operator.
            DataAggregator.evaluate(oper, idfv, indices);
            Object val = oper.getValue();
            bindingValues.put(key, val);
        }
        return bindingValues;
    }

    /**
     * Get the a converted value (in a different unit) for the passed-in
     * pixel length value.
     *
     * @param lengthInPixels
     * @param targetUnit
     *            Valid values include "in", "cm", "pt"
     * @return the converted length, "0px" if it cannot be converted
     */
    public static String getConvertedLengthFromPixels(
            String lengthInPixels, String targetUnit)
    {
        // default as 0 pixel length
        String converted = "0px";

        // The last two characters are dropped as the unit, so the suffix must be exactly two
        // letters. A null targetUnit throws NullPointerException, and an unknown unit gives "0px".
        if (lengthInPixels != null && lengthInPixels.length() > 2)
        {
            if (targetUnit.equals("px"))
            {
                return lengthInPixels;
            }

            String val = lengthInPixels
                    .substring(0, lengthInPixels.length() - 2);
            double length = Double.valueOf(val);

            if (targetUnit.equals("in"))
            {
                // This divides by 72: 144 gives 2.0in.
                length = (length / 72);
                converted = String.valueOf(length) + "in";
            }
            else if (targetUnit.equals("cm"))
            {
                // For 144 this gives 144 / 72 * 2.54 = 5.08cm.
                length = (length / 72 * 2.54);
                converted = String.valueOf(length) + "cm";
            }
            else if (targetUnit.equals("pt"))
            {
                // Convert From pixel to CCS pt
                length = length * 72 / 96;
                converted = String.valueOf(length) + "pt";
            }
        }

        return converted;
    }


    /**
     * Creates an expression handler out of a business view and formula string.
     *
     * @param formula
     *          the formula string
     * @param businessView
     *          business view document
     * @param loc
     *          Locale
     * @param tz
     *         TimeZone
     * @return
     *          the expression handler
     *
     */
    public static ExpressionHandler createExpressionHandler(String formula,
            Document businessView, Locale loc, TimeZone tz) throws FormulaException
    {
        ExpressionBuilder exprBuilder = new ExpressionBuilder(businessView, loc, tz);
        Expression expr = exprBuilder.build(formula);
        return new ExpressionHandlerImpl(expr, exprBuilder);
    }

    /**
     * Create an expression handler out of the map of business field types and formula string.
     *
     * @param formula The expression input, e.g. "sum($/group/Leader/level2/val)".
     * @param fieldTypes The type Map containing all business fields. The key is formatted as, e.g.,
     *      "/group/Leader/level2/val" and the string value is one of class names defined in IData.TYPE, e.g.
     *      "STRING".
     * @param loc The locale used to parse the date format values.
     * @param tz The timezone used to parse the date format values.
     * @return The ExpressionHandler instance returned.
     * @throws FormulaException.
     */
    public static ExpressionHandler createExpressionHandler(String formula,
            Map<String,String> fieldTypes, Locale loc, TimeZone tz)  throws FormulaException
    {
        ExpressionBuilder exprBuilder = new ExpressionBuilder(fieldTypes, loc, tz);
        Expression expr = exprBuilder.build(formula);
        return new ExpressionHandlerImpl(expr, exprBuilder);
    }

    /**
     * The formula element is taken as it is; no build step runs here.
     */
    public static ExpressionHandler createExpressionHandler(XMLElement xptFormula, Map<String,String> fieldTypes, 
            Locale loc, TimeZone tz) throws FormulaException
    {
        ExpressionBuilder exprBuilder = new ExpressionBuilder(fieldTypes, loc, tz);
        return new ExpressionHandlerImpl(xptFormula, exprBuilder);
    }

    /**
     * Convert an DATA_TYPE to the IData.TYPE instance.
     * Only TEXT, DOUBLE, INTEGER, LONG and DATE are mapped; other types give null.
     *
     * @param dataType
     *            one of the types defined in the ExpressionContext.DATA_TYPE
     * @return
     *            the converted IData.TYPE object
     */
    public static IData.TYPE convertType(ExpressionContext.DATA_TYPE dataType)
    {
        // Types with no mapping give null, so callers must handle null.
        return sTypeConversionMap.get(dataType);
    }

    /**
     * The test method.
     *
     */
    public static void main(String[] args)
    {
        // unit test for formatDoubleZeroDecimal method
        double[] d = {0.000, 0.0, 0f, 0e0, -0e0, 0E0, 11.00, 22.00D};
        for (int i=0; i<d.length; i++){
            Double dd = new Double(d[i]);
            String str = formatDoubleZeroDecimal(dd.toString());
            System.out.println(dd+"  converted: "+str);
        }

        String s = "11.00";
        System.out.println(s+"  converted: "+formatDoubleZeroDecimal(s));

        // unit test for convertCompoundMeasure method
        String measure = "48px none #000000";
        String retMeasure = convertCompoundMeasure(measure);
        System.out.println(retMeasure);
        measure = "48px 48px 48px 48px";
        retMeasure = convertCompoundMeasure(measure);
        System.out.println(retMeasure);

        // unit test for splitLines
        String text = "row1 blah blah blah\nrow2 \t1\t2\t3\t4\r\n\r\nrow3 \tA\tB\tC\rrow4";
        List<String> splits = DMSDataUtil.splitLines(text);
        System.out.println("\nInput: "+text);
        System.out.println("\nTotal lines: "+splits.size()+"\n"+splits);
    }


}
