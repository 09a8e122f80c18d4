/*
 * Static helpers that read and rewrite a PDF document held as a Hashtable from Integer object
 * numbers to the raw text of each object, working almost entirely by string search. Field helpers
 * read /FT, /Ff, /V, /T, /Rect and /DA to get a form field's type, value, name, geometry and font,
 * and tree helpers walk /Kids, /Parent and /Pages to collect fields, widgets and pages. Methods
 * that create objects use the last element of the object-number Vector plus one, then append to
 * three parallel Vectors (numbers, reuse numbers, allocation flags), so those lists must stay the
 * same length. Layout helpers wrap field values into lines using FontController widths. Format
 * helpers apply AFNumber_Format and AFDate_Format actions, using a date-pattern map that is built
 * on first use.
 */
package oracle.xdo.template.pdf.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.apps.fnd.i18n.common.text.SimpleDateFormat;
import oracle.xdo.common.lang.Bidi;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.pdf.util.PDFUtil;
import oracle.xdo.common.pdf.util.Type1FontDef;
import oracle.xdo.template.pdf.FormInfoCollector;
import oracle.xdo.template.pdf.PDFParser;
import oracle.xdo.template.pdf.RepeatObject;
import oracle.xdo.template.pdf.exception.FatalException;
import oracle.xdo.template.pdf.font.FontController;
import oracle.xdo.template.pdf.object.Page;
import oracle.xdo.template.pdf.object.Pages;
import oracle.xdo.template.pdf.scalable.PDFObject;
import oracle.xdo.template.rtf.util.DateFormatUtil;

/**
 * FormUtil class has some static methods which are used at other classes.
 * And those methods about either Form or PDF document processing or utility.
 *
 * Field Value Processing
 * Field Attribute Processing
 * Process For Page object
 * Process for Resource object
 * Process For Annotation object
 * Process For Field object
 * Process For Kids object
 * Font Processing
 * String processing For AF Function
 *
 */


public class FormUtil
{

    public static final String RCS_ID =
        "$Header$";
    /**
     * Initializing this static field calls VersionInfo.recordClassVersion once, when the class is
     * loaded, with RCS_ID and the package name; the returned flag is only kept.
     */
    public static final boolean RCS_ID_RECORDED =
        VersionInfo.recordClassVersion(RCS_ID, "oracle.xdo.template.pdf.util");

    /**
     * Maps Acrobat date-pattern tokens to Java SimpleDateFormat tokens. It stays null until
     * convertDateFormatFromPDF2JAVA first calls initPDFToJavaDate, and it is not changed after it
     * is filled.
     */
    private static Hashtable mPDF_TO_JAVA_DATE_MAP = null;

    /**
     * An instance is only needed for setAttrToShortDesc, the one method here that is not static.
     */
    public FormUtil()
    {
    }

    /**
     * Reverses adjustCR by turning each two-character marker (a backslash followed by the letter
     * r) into a real carriage return. For the characters a, \, r, b the result is "a", CR, "b". If
     * str is null, the exception is logged and the text built so far, here empty, is returned.
     */
    public static String deAdjustCR(String str)
    {
        int idx = 0, len = 0;
        StringBuffer buff = new StringBuffer();

        try
        {
            // len is the index just past the last consumed marker, 0 before the first one, so both
            // branches copy the same span; searching from len keeps an already replaced marker
            // from being matched again.
            while ((idx = str.indexOf("\\r", len)) != -1)
                if (len == 0)
                {
                    buff.append(str.substring(0, idx));
                    buff.append('\r');
                    len = idx + 2;
                }
                else
                {
                    buff.append(str.substring(len, idx));
                    buff.append('\r');
                    len = idx + 2;
                }
            // Copies the tail after the last marker; with no marker at all this is the whole
            // string.
            buff.append(str.substring(len, str.length()));
        } catch (Exception e)
        {
            Logger.log(e);
        }
        return buff.toString();
    }

    /**
     * Replaces each newline with the two-character marker backslash-r used in field values. "a\nb"
     * becomes a, \, r, b. On error, which includes a null argument, the exception is logged and
     * the partial text is returned.
     */
    public static String adjustCR(String result)
    {
        int len = -1, ind = 0;
        StringBuffer buff = new StringBuffer();
        try
        {
            while (ind != -1)
            {
                ind = result.indexOf('\n', len + 1);
                // No marker is written while buff is still empty, so leading newlines are dropped:
                // "\nx" yields "x".
                if (buff.length() != 0)
                {
                    // ind == len + 1 means this newline directly follows the previous one, so the
                    // segment about to be copied is empty. In that case the marker gets a leading
                    // space: "a\n\nb" becomes "a \r\rb", with each \r written as the two
                    // characters.
                    if (ind == len + 1)
                        buff.append(" \\r");
                    else
                        buff.append("\\r");
                }
                if (ind != -1)
                    buff.append(result.substring(len + 1, ind));
                else
                    buff.append(result.substring(len + 1, result.length()));
                len = ind;
            }
        } catch (Exception e)
        {
            Logger.log(e);
        }
        return buff.toString();
    }

    /**
         * This method is used to process the field type of the form object.
         * You can know whether the field value is on or off by call this method.
         * bitNo is a bit number of the value.
         **/
    public static boolean getFfValue(Integer field, Hashtable objects, int bitNo)
    {
        // Tests one bit of the /Ff flags, counting bit 1 as the least significant. The value is
        // written as a binary string and reversed, so char bitNo-1 holds that bit. For /Ff 4096
        // the binary string has 13 characters, and only bit 13 is '1'. A bit above the highest set
        // bit, a flags value of 0 or a bitNo of 0 or below gives false.
        int val = getFfValue(field, objects);
        if (val != 0 && bitNo > 0)
        {
            // Reversing puts the least significant bit at index 0, which matches PDF's 1-based
            // flag numbering after bitNo - 1.
            StringBuffer str = new StringBuffer(Integer.toBinaryString(val));
            str.reverse();
            bitNo = bitNo - 1;
            if (bitNo >= str.length())
                return false;
            char c = str.charAt(bitNo);
            return c == '1';
        }
        else
            return false;
    }

    /**
     * Parses the integer that follows /Ff in the field object. For "/Ff 4096/T(x)" the text
     * between "/Ff" and the next "/" is " 4096", which trims to 4096. It returns 0 when there is
     * no /Ff entry, or when any exception occurs (a missing object or unparsable text), which is
     * also logged.
     */
    public static int getFfValue(Integer field, Hashtable objects)
    {
        try
        {
            String value = (String)objects.get(field);
            int start = value.indexOf("/Ff");
            if (start == -1)
                return 0;
            int end = -1;
            // The value ends at the next "/"; only when no "/" follows does the next ">>" bound it
            // instead.
            end = value.indexOf("/", start + 1);
            int end2 = value.indexOf(">>", start + 1);
            if (end == -1)
                end = end2;
            String str =
                new String(value.substring(start + 3, end).trim());
            return Integer.parseInt(str);
        } catch (Exception e)
        {
            Logger.log(e);
        }
        return 0;
    }

    /**
     * Returns {start, end} indexes of a delimited span in value, searching from bEndIdx. For the
     * string delimiters "(" and ")" the first branch runs. Any other pair, such as "<<" and ">>"
     * for /Contents, goes through the nesting count in the second branch. Returns null in the
     * paren branch when no delimiter is found.
     */
    public static int[] search(String value, String startStr, String endStr, int bEndIdx) throws Exception
    {
        int[] idxes = null;
        /* begin search */
        int sIdx = value.indexOf(startStr, bEndIdx);
        int sIdx2 = sIdx;
        int eIdx = sIdx;
        int eIdx2 = 0;
        /*
         rn counts the startStr found before the matching endStr.
         */
        int rn = 0;
        boolean isCutting = false;
        idxes = new int[2];
        /* open paren and close paren must be seeked by different process
           because of escape character. */
        if (startStr == "(" && endStr == ")")
        {
            // Finds the first "(" at or after bEndIdx that is not preceded by a backslash, then
            // the first unescaped ")" at or after it. Nesting is not counted here, so the span
            // ends at the first unescaped ")".
            for (int j = bEndIdx; j != -1; j = sIdx2 + 1)
            {
                sIdx2 = value.indexOf(startStr, j);
                if (sIdx2 == -1)
                    return null;
                char c = value.charAt(sIdx2 - 1);
                if (c != '\\')
                    break;
            }
            for (int k = sIdx2; k != -1; k = eIdx2 + 1)
            {
                eIdx2 = value.indexOf(endStr, k);
                if (eIdx2 == -1)
                    return null;
                char c = value.charAt(eIdx2 - 1);
                if (c != '\\')
                    break;
            }
            idxes[0] = sIdx2;
            idxes[1] = eIdx2;
            return idxes;
        }
        /* Processing for /Contents */
        else
        {
            // Each pass moves eIdx to the next endStr and counts the startStr occurrences opened
            // before it; rn drops by one per endStr, and the span ends when the count reaches
            // zero. For "<<a<<b>>c>>", the first ">>" at 6 has one inner "<<" at 3 open, so the
            // search goes on to the ">>" at 9, and the result is {0, 9}.
            while (!isCutting)
            {
                eIdx = value.indexOf(endStr, eIdx + 1);
                if (rn != 0)
                    --rn;
                int si = 0;
                while ((si = value.indexOf(startStr, sIdx2 + 1)) != -1 &&
                       si < eIdx)
                {
                    sIdx2 = si;
                    ++rn;
                }
                if (rn == 0)
                {
                    eIdx2 = eIdx;
                    isCutting = true;
                }
            }
        }
        idxes[0] = sIdx;
        idxes[1] = eIdx2;
        return idxes;
    }

    /**
     * Removes PDF string escapes for parentheses and escaped line breaks, keeping every other
     * escape as written. "a\(b\)" becomes "a(b)", while "\n" written as backslash-n stays two
     * characters. A backslash in the last position is copied unchanged.
     */
    public static String unescapePDFString(String str)
    {
        char[] charArray = str.toCharArray();
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < charArray.length; i++)
        {
            if ((charArray[i] == '\\') && (i + 1 < charArray.length))
            {
                char target = charArray[++i];
                switch (target)
                {
                case '(':
                case ')':
                    buff.append(target);
                    break;
                case '\n':
                    // An escaped line break continues the string; both are dropped.
                case '\r':
                    break;
                // Any other escape, such as a letter or an octal code, is copied unchanged,
                // backslash included. For a backslash followed by CR LF, only the CR is consumed
                // here, and the LF is copied on the next iteration.
                default:
                    buff.append('\\');
                    buff.append(target);
                }
            }
            else
            {
                buff.append(charArray[i]);
            }
        }
        return buff.toString();
    }

    /**
         * Get Value From PDFString.
         * Please note that "/V" is included in the argument string.
         **/
    private static String getValueFromString(String value)
    {
        // Takes the first "(" after "/V" and finds its matching ")" by counting nested
        // unescaped-or-not parentheses, then unescapes the content. For "/V(a(b)c)", the ")" at 6
        // closes the inner pair, and the ")" at 8 ends the value, giving "a(b)c". If the object
        // has no /V, indexOf(-1) searches from 0, so the object's first string is used.
        String val = "";
        int vIdx = value.indexOf("/V");
        int sIdx = value.indexOf("(", vIdx);
        int eIdx = 0;
        int sIdx2 = sIdx;
        int eIdx2 = sIdx;
        int rn = 0;
        boolean isCutting = false;
        while (!isCutting)
        {
            eIdx2 = value.indexOf(")", eIdx2 + 1);
            if (rn != 0)
                --rn;
            int si = 0;
            while ((si = value.indexOf("(", sIdx2 + 1)) != -1 && si < eIdx2)
            {
                sIdx2 = si;
                ++rn;
            }
            if (rn == 0)
            {
                eIdx = eIdx2;
                isCutting = true;
            }
        }
        // A failed substring (for example, when no "(" exists) is logged, and "" is returned.
        try
        {
            val = value.substring(sIdx + 1, eIdx);
            val = unescapePDFString(val);
        } catch (Exception e)
        {
            Logger.log(e);
        }
        return val;
    }

    /**
         * Returns the /V text string of the field, following an indirect
         * reference when the value is not given directly.
         **/
    private static String getValueAsString(Integer field, Hashtable objects)
    {
        // Returns the field's /V text. A "(" within five characters after "/V", such as "/V
        // (abc)", is a direct string. Anything else is read as "objNo gen R" up to the next ">>",
        // and the string is taken from the referenced object. Returns null when /V is not a
        // reference of that form, or after logging an exception at level 1.
        String val = null;
        try
        {
            String strVal = (String)objects.get(field);
            int vIdx = strVal.indexOf("/V");

            int strIdx = strVal.indexOf("(", vIdx);
            if ((strIdx != -1) && (strIdx - vIdx < 5))
            {
                val = getValueFromString(strVal);
            }
            else
            {
                // Only the first three tokens between "/V" and ">>" are used, and they count only
                // when the third is "R". The referenced object is read with getValueFromString,
                // which takes that object's first string when it has no /V.
                int sIdx = strVal.indexOf(">>", vIdx);
                StringTokenizer refToken =
                    new StringTokenizer(strVal.substring(vIdx + 2, sIdx));
                if (refToken.countTokens() >= 3)
                {
                    String objNo = refToken.nextToken();
                    @SuppressWarnings("unused")
                    String generationNo = refToken.nextToken();
                    String sign = refToken.nextToken();
                    if ("R".equals(sign))
                    {
                        val =
                                getValueFromString((String)objects.get(new Integer(objNo)));
                    }
                }
            }
        } catch (Exception e)
        {
            Logger.log(e, 1);
        }
        return val;
    }

    /**
         * Returns the value of the field: a String for text, combo box,
         * check box and radio button fields, a Vector of the selected values
         * for list boxes with an array value, or null.
         **/
    public static Object getFieldValue(Integer field, Hashtable objects)
    {
        // Reads /V according to the code from getFieldType: text (100) and combo (106) give the
        // string value; check box (101) and radio (102) give the name without its slash, such as
        // "Off"; list boxes (104) give a string or a Vector of the selected strings. Returns null
        // without /V, for push buttons (103), for signatures (105), or after a logged exception.
        Object vObject = null;
        try
        {
            String value = (String)objects.get(field);
            int vStart = value.indexOf("/V");
            if (vStart == -1)
                return null;
            int fType = getFieldType(field, objects);
            switch (fType)
            {
            case 100: // text field
            case 106: // combo box
                vObject = getValueAsString(field, objects);
                break;
            case 101: // check box
            case 102: // radio button
                // The next "/" after "/V" starts the name object, and getNameEndIdx gives its end.
                // For "/V /Yes/AS /Yes", this yields "Yes".
                int rdValIndex = value.indexOf("/", vStart + 1);
                int endidx =
                    PDFObjectTokenizer.getNameEndIdx(rdValIndex, value.length(),
                                                     value);
                /**
                 * In case of radio or checkbox the value is a name object.
                 **/
                String rdVal = value.substring(rdValIndex + 1, endidx);
                //** rdVal ---> e.g. Off or 1
                vObject = rdVal;
                break;
            case 104: // list box
                int length = value.length();
                int startIdx = vStart + 2;
                int valType = -1;
                // Skips whitespace after "/V", then asks PDFObjectTokenizer.getValueType what kind
                // of value begins there. Codes 0 and 4 are read as one text string, and code 3 is
                // read as an array; any other code leaves the result null.
                for (int i = startIdx; i < length; i++)
                {
                    char c = value.charAt(i);
                    if (c <= 32) // SPACE:32
                        continue;
                    valType = PDFObjectTokenizer.getValueType(value, i);
                    startIdx = i;
                    break;
                }
                // Read as a text string
                if (valType == 0 || valType == 4)
                {
                    vObject = getValueAsString(field, objects);
                }
                // Array
                else if (valType == 3)
                {
                    int endIdx1 =
                        PDFObjectTokenizer.getArrayEndIdx(startIdx, length,
                                                          value);
                    vObject =
                            parseListBoxSelectedValue(value.substring(startIdx, endIdx1));
                }
                break;
            default:
                break;
            }
        } catch (Exception e)
        {
            Logger.log("key -> " + field, 4);
            Logger.log(e);
        }
        return vObject;
    }

    /**
     * Collects the characters between each "(" and the next ")" into a Vector, and ignores text
     * outside parentheses. "[(a)(b c)]" gives ["a", "b c"]. An inner "(" restarts the current
     * buffer. Returns null when no string is found. A ")" with no open string raises an exception,
     * which is logged, and the strings collected so far are returned.
     */
    public static Vector parseListBoxSelectedValue(String arrayStr)
    {
        Vector v = null;
        try
        {
            char current;
            StringBuffer sBuf = null;
            int length = arrayStr.length();
            for (int i = 0; i < length; i++)
            {
                if ((current = arrayStr.charAt(i)) == '(')
                {
                    sBuf = new StringBuffer();
                }
                else if (current == ')')
                {
                    if (v == null)
                    {
                        v = new Vector(2, 1);
                    }
                    v.addElement(sBuf.toString());
                    sBuf = null;
                }
                else
                {
                    if (sBuf != null)
                    {
                        sBuf.append(current);
                    }
                }
            }
        } catch (Exception e)
        {
            Logger.log(e);
        }
        return v;
    }

    /**
     * String-only counterpart of getFieldValue. Text and combo fields give the /V string (direct,
     * or from the referenced object as in getValueAsString). Check box and radio fields give the
     * /V name without its slash. Every other type, including list boxes, yields "", as does a
     * missing /V or a logged exception.
     */
    public static String getValueOfForm(Integer field, Hashtable objects)
    {
        String val = "";
        try
        {
            String value = (String)objects.get(field);
            int vStart = value.indexOf("/V");
            if (vStart == -1)
                return val;
            int fType = getFieldType(field, objects);
            switch (fType)
            {
            case 100: // text field
            case 106: // combo box
                int strIdx = value.indexOf("(", vStart);
                // Same test as in getValueAsString: a "(" within five characters of "/V" means the
                // string is given inline.
                if ((strIdx != -1) && (strIdx - vStart < 5))
                {
                    val = getValueFromString(value);
                }
                else
                {
                    int sIdx = value.indexOf(">>", vStart);
                    StringTokenizer refToken =
                        new StringTokenizer(value.substring(vStart + 2,
                                                            sIdx));
                    if (refToken.countTokens() >= 3)
                    {
                        String objNo = refToken.nextToken();
                        @SuppressWarnings("unused")
                        String generationNo = refToken.nextToken();
                        String sign = refToken.nextToken();
                        if ("R".equals(sign))
                        {
                            val =
                                    getValueFromString((String)objects.get(new Integer(objNo)));
                        }
                    }
                }
                break;
            case 101: // check box
            case 102: // radio button
                int rdValIndex = value.indexOf("/", vStart + 1);
                int endidx =
                    PDFObjectTokenizer.getNameEndIdx(rdValIndex, value.length(),
                                                     value);
                /**
                 * In case of radio or checkbox the value is a name object.
                 **/
                String rdVal = value.substring(rdValIndex + 1, endidx);
                //** rdVal ---> e.g. Off or 1
                val = rdVal;
                break;
            default:
                break;
            }
        } catch (Exception e)
        {
            Logger.log("key -> " + field, 4);
            Logger.log(e);
        }
        return val;
    }

    /**
     * Returns a code for the field type: 100 text, 101 check box, 102 radio, 103 push button, 104
     * list box, 105 signature, -1 otherwise. Only the first token in the seven characters after
     * "/FT" is examined, so "/FT /Btn" yields "/Btn". Exceptions (no /FT, or an object too short
     * for the slice) are not caught here; getFieldValue and getValueOfForm catch and log them.
     */
    public static int getFieldType(Integer n, Hashtable objects)
    {
        String tmp = (String)objects.get(n);
        int index = tmp.indexOf("/FT");
        StringTokenizer sTok =
            new StringTokenizer(tmp.substring(index + 3, index + 10));
        String ftVal = sTok.nextToken();
        if (ftVal == null)
            return -1;
        else if (ftVal.startsWith("/Tx"))
            return 100; // text field
        else if (ftVal.startsWith("/Btn"))
        {
            int flNo = getFfValue(n, objects);
            // flags % 2^(k+1) >= 2^k tests bit k+1, counting from 1. 65536 is the Pushbutton flag
            // and 32768 the Radio flag of the PDF field flags. /Ff 49152 has Radio set and
            // Pushbutton clear: 49152 % 131072 = 49152 < 65536, and 49152 % 65536 >= 32768, so the
            // result is 102.
            if (flNo % 131072 >= 65536)
                return 103; // push button
            else if (flNo % 65536 >= 32768)
                return 102; // radio button
            else
                return 101; // check box
        }
        else if (ftVal.startsWith("/Ch"))
        {
            int flNo = getFfValue(n, objects);
            // 131072 is the Combo flag; a choice field without it is reported as a list box.
            if (flNo % 262144 >= 131072)
                return 106; // combo box
            else
                return 104; // list box
        }
        else if (ftVal.startsWith("/Sig"))
            return 105; // signature
        return -1;
    }

    /**
     * Returns the page object numbers of a field's widgets, taken from each widget's "/P n 0 R". A
     * field that is not itself a widget, that is, whose text lacks /Annot or /Widget, contributes
     * one entry per /Kids element; several widgets on one page give repeated numbers. Returns null
     * after a logged exception.
     */
    public static Vector getSubPageKeys(Integer n, Hashtable objects)
    {
        Vector subPages = new Vector(2);
        try
        {
            String tmp = (String)objects.get(n);
            int annot = tmp.indexOf("/Annot");
            int widget = tmp.indexOf("/Widget");
            boolean hasAnnot = annot != -1 && widget != -1;
            if (!hasAnnot)
            {
                int index = tmp.indexOf("/Kids");
                String kidArray = getArray(index + 5, tmp);
                Vector keys = parseArrayWithRef(kidArray);
                int size = keys.size();
                for (int i = 0; i < size; i++)
                {
                    tmp = (String)objects.get((Integer) keys.elementAt(i));
                    // "/P " must be followed by a space, and getInteger skips leading whitespace
                    // and reads the digits, so "/P 12 0 R" yields 12.
                    index = tmp.indexOf("/P ");
                    subPages.addElement(new Integer(getInteger(index + 3, tmp)));
                }
            }
            else
            {
                int index = tmp.indexOf("/P ");
                subPages.addElement(new Integer(getInteger(index + 3, tmp)));
            }
        } catch (Exception e)
        {
            Logger.log(e);
            return null;
        }
        return subPages;
    }

    /**
         * This method is used to get Page Object Number from Kids Object Number.
         **/
    public static Integer getPageKey(Integer key, Hashtable objects)
    {
        // Gives the page object number for a field. For a non-widget field, the first /Kids entry
        // is used as the widget. Returns null after a logged exception, such as a missing /P.
        Integer pageKey = null;
        try
        {
            String value = (String)objects.get(key);
            int annot = value.indexOf("/Annot");
            int widget = value.indexOf("/Widget");
            boolean hasAnnot = annot != -1 && widget != -1;
            if (!hasAnnot)
            {
                int index = value.indexOf("/Kids");
                String kidArray = getArray(index + 6, value);
                Vector keys = parseArrayWithRef(kidArray);
                key = (Integer)keys.elementAt(0);
                value = (String)objects.get(key);
            }
            int fIdx = value.indexOf("/P ");
            pageKey = new Integer(getInteger(fIdx + 3, value));
        } catch (Exception e)
        {
            Logger.log(e);
        }
        return pageKey;
    }

    /**
         * This method is used to get Parent Object Number from Kids Object Number.
         **/
    public static Integer getParentKey(Integer key, Hashtable objects)
    {
        // Reads the object number between "/Parent" and the first following "R", so "/Parent 7 0
        // R" yields 7. Returns 0 when there is no /Parent. Exceptions propagate to the caller.
        String value = (String)objects.get(key);
        int index = value.indexOf("/Parent");
        if (index != -1)
        {
            int idx = value.indexOf("R", index);
            StringTokenizer sTok =
                new StringTokenizer(value.substring(index + 7, idx));
            return new Integer(sTok.nextToken());
        }
        else
        {
            return new Integer(0);
        }
    }

    /**
         * This method is used to change FieldName from Original field name to new field name.
         * This will be used in case of repeatable form.
         **/
    public static String changeFieldName(Integer key, Hashtable objects,
                                         String repStr) throws Exception
    {
        // Replaces the characters inside the /T string's parentheses with repStr, so that
        // "/T(name)" and "name_1" give "/T(name_1)". The object in objects is not modified: the
        // changed text is only returned. When no /T string is found, a message is logged and the
        // original text comes back.
        String obj = (String)objects.get(key);
        StringBuffer strBuf = new StringBuffer(obj);
        int start = FormUtil.getFormNameStartIndex(obj);
        if (start != -1)
        {
            int end = getFormNameEndIndex(start, obj);
            strBuf = VersionUtil.replace(strBuf, start, end, repStr);
        }
        else
        {
            Logger.log("fieldName is not changed......", 4);
        }
        return strBuf.toString();
    }

    /**
       *  Return start index of field name in the PDF object.
       *
       * @param value String of PDF object.
       * @return Start index of field name in the PDF object string
       * @exception NullPointerException
       **/
    public static int getFormNameStartIndex(String value) throws NullPointerException
    {
        // Scans each "/T" occurrence and skips whitespace after it. The first one whose next
        // character is "(" gives the index just after that "(". Keys such as /TU or /Type fail
        // because a letter follows, and the search resumes from that letter. A null value rethrows
        // NullPointerException as declared; other exceptions are logged, and -1 is returned.
        try
        {
            int start = -1;
            int SPACE = 32;
            int LEFT_BACKET = '(';


            int length = value.length();
            for (int i = 0; i < length; )
            {
                // Search "/T".
                int stIndex = value.indexOf("/T", i);
                if (stIndex == -1)
                {
                    return -1;
                }
                boolean isPeriod = false;
                int n;
                // Search "(".
                for (n = stIndex + 2; n < length; n++)
                {
                    char c = value.charAt(n);
                    if (c <= SPACE)
                        continue;
                    else if (c == LEFT_BACKET)
                    {
                        start = n + 1;
                        isPeriod = true;
                    }
                    else
                    {
                        // Restarting the search at the non-space character lets the next indexOf
                        // find a later "/T".
                        i = n;
                    }
                    break;
                }
                if (isPeriod)
                {
                    break;
                }
            }
            // Return FormName start index.
            return start;
        } catch (NullPointerException npe)
        {
            // The NullPointerException is passed to the caller, while the general handler below
            // only logs.
            throw npe;
        } catch (Exception e)
        {
            Logger.log(e);
        }
        return -1;
    }

    /**
       * Returns the end index of FormName in the PDF Object, reference.
       *
       * @param start Start index of the FormName in the PDF object string.
       * @return End index of the PDF object String.
       **/
    public static int getFormNameEndIndex(int start, String reference) throws Exception
    {
        // Returns the index of the first ")" at or after start that is not preceded by a
        // backslash. An empty name, whose ")" is at start, returns start. For "/T(a\)b)" with
        // start 3, the ")" at 5 is escaped, so 7 is returned. Returns -1 when there is no such
        // ")".
        int CLOSE_PAREN = ')';

        int length = reference.length();
        for (int i = start; i < length; i++)
        {
            if (reference.charAt(i) == CLOSE_PAREN)
            {
                if (i == start)
                    return i;
                else if (reference.charAt(i - 1) != '\\')
                {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
         * This method is used to get Filed Name From PDF Object.
         **/
    public static String getFormName(Integer key, Hashtable objects)
    {
        // Reads the /T name, taking the character after each backslash literally and stopping at
        // the first unescaped ")". For "/T(a\)b)" this yields "a)b"; octal escapes are not
        // decoded. Returns null when there is no /T string, the string is unterminated, or an
        // exception is logged.
        try
        {
            String obj = (String)objects.get(key);
            int start = FormUtil.getFormNameStartIndex(obj);
            if (start != -1)
            {
                int length = obj.length();
                StringBuffer fName = new StringBuffer();
                for (int i = start; i < length; i++)
                {
                    char c = obj.charAt(i);
                    if (c == '\\')
                    {
                        fName.append(obj.charAt(i + 1));
                        i++;
                    }
                    else if (c == ')')
                    {
                        return fName.toString();
                    }
                    else
                    {
                        fName.append(c);
                    }
                }
                return null;
            }
            else
            {
                return null;
            }
        } catch (Exception e)
        {
            Logger.log(e);
        }
        return null;
    }

    /**
         * This method seek String array of float values from array string.
         **/
    public static String[] getRectangle(String array)
    {
        // Splits the text between the first "[" and the first "]" into its first four tokens. "[0
        // 0 100 20]" gives {"0", "0", "100", "20"}. Extra tokens are ignored. Fewer than four
        // tokens, or missing brackets, are logged and give null.
        String[] values = new String[4];
        try
        {
            int sIdx = array.indexOf("[");
            int eIdx = array.indexOf("]");
            StringTokenizer sTok =
                new StringTokenizer(array.substring(sIdx + 1, eIdx));
            for (int i = 0; i < values.length; i++)
            {
                values[i] = sTok.nextToken();
            }
        } catch (Exception e)
        {
            Logger.log(e);
            values = null;
        }
        return values;
    }

    /**
         * This method seek Array object in the strBuf string, then returns the array string.
         **/
    public static String getRectangle(int i, String strBuf)
    {
        // Skips whitespace from i and expects "["; any other first character gives null. The
        // result runs from the "[" up to the end index reported by
        // PDFObjectTokenizer.getArrayEndIdx. Exceptions are logged at level 3, and null is
        // returned.
        try
        {
            int endidx = -1;
            int startidx = -1;
            char c;
            int length = strBuf.length();
            for (int j = i; j < length; j++)
            {
                c = strBuf.charAt(j);
                if (c <= 32) // SPACE:32
                    continue;
                else if (c == '[')
                    startidx = j;
                else
                    return null;
                break;
            }
            endidx = PDFObjectTokenizer.getArrayEndIdx(startidx, length, strBuf);
            if ((startidx != -1) && (endidx != -1))
                return strBuf.substring(startidx, endidx);
        } catch (Exception e)
        {
            Logger.log(e, 3);
        }
        return null;
    }

    /**
     * Returns the /Rect array text of the object, starting the search right after the five
     * characters of "/Rect", or null when the key is absent.
     */
    public static String getRectArray(Integer key, Hashtable objects)
    {
        String strVal = (String)objects.get(key);
        int fIdx = strVal.indexOf("/Rect");
        if (fIdx == -1)
            return null;
        String rectStr = getRectangle(fIdx + 5, strVal);
        return rectStr;
    }

    /**
         * This method seek Array object in the value from the current index.
         **/
    public static String getContents(int i, String value)
    {
        // Alias of getArray: an array starting at i, or the text through the next "R" when the
        // value is a reference.
        return getArray(i, value);
    }

    /**
     * Collects digits and '-' characters from i, skipping whitespace before the first one. It
     * stops at whitespace after the digits or at any other character. " 12 0 R" gives "12", and "
     * <<" gives "". Callers such as getAcroFormKey depend on that empty result to make new Integer
     * throw NumberFormatException for inline values.
     */
    public static String getInteger(int i, String value)
    {
        StringBuffer returnStr = new StringBuffer();
        boolean isFound = false;
        int length = value.length();
        for (int j = i; j < length; j++)
        {
            char c = value.charAt(j);
            if (c < 33) // SPACE:32
            {
                if (isFound)
                {
                    break;
                }
                continue;
            }
            else if (((c > 47) && (c < 58)) || (c == '-'))
            {
                isFound = true;
                returnStr.append(c);
            }
            else
            {
                break;
            }
        }
        return returnStr.toString();
    }

    /**
         * This method removes Array object from the str string.
         **/
    public static String removeArray(int i, String str) throws Exception
    {
        // Replaces the span from the first "[" to the first "]" at or after i with "[ ]".
        // Exceptions from a missing bracket propagate.
        int sIdx = str.indexOf("[", i);
        int eIdx = str.indexOf("]", i);
        StringBuffer strBuf =
            VersionUtil.replace(new StringBuffer(str), sIdx, eIdx + 1, "[ ]");
        return strBuf.toString();
    }

    /**
     * Removes the first reference whose object number equals ref from an array of "n g R"
     * references. For a single reference without brackets, a match turns it into "[ ]". null stays
     * null, and "" stays "". Errors are logged, and the text as far as it was changed is returned.
     */
    public static String removeRefFromArray(String refArray, String ref)
    {
        try
        {
            if (refArray == null)
                return null;
            else if ("".equals(refArray))
                return "";
            int sq = refArray.indexOf("[");
            if (sq == -1)
            {
                StringTokenizer sTok = new StringTokenizer(refArray);
                String refToken = sTok.nextToken();
                if (ref.equals(refToken))
                {
                    refArray = "[ ]";
                }
                return refArray;
            }
            StringBuffer sBuf = null;
            int r;
            int startidx = sq + 1;
            while (true)
                if ((r = refArray.indexOf("R", startidx)) != -1)
                {
                    // Each segment runs from just after the previous "R" to the next "R", and its
                    // first token is that reference's object number. For "[ 5 0 R 12 0 R ]" with
                    // ref "12", the second segment " 12 0 R" (indexes 7–13) is replaced by a
                    // space, giving "[ 5 0 R  ]".
                    String refToken =
                        new StringTokenizer(refArray.substring(startidx,
                                                               r + 1)).nextToken();
                    refToken = refToken.trim();
                    if (ref.equals(refToken))
                    {
                        sBuf =
                                VersionUtil.replace(new StringBuffer(refArray), startidx, r + 1,
                                                    " ");
                        refArray = sBuf.toString();
                        break;
                    }
                    else
                    {
                        startidx = r + 1;
                    }
                }
                else
                {
                    break;
                }
        } catch (Exception e)
        {
            Logger.log(e);
        }
        return refArray;
    }

    public static String addRefToArray(String arrayStr, String ref)
    {
        return addRefToArray(0, arrayStr, ref);
    }

    /**
     * null becomes "[ ref ]". A single reference without "[" becomes "[ arrayStr ref ]". Otherwise
     * " ref ]" replaces the first "]" at or after code, so "[ 5 0 R ]" with "9 0 R" becomes "[ 5 0
     * R  9 0 R ]". Returns null after a logged exception.
     */
    public static String addRefToArray(int code, String arrayStr, String ref)
    {
        try
        {
            StringBuffer bBuf = new StringBuffer();
            if (arrayStr == null)
                bBuf.append("[ " + ref + " ]");
            else if (arrayStr.indexOf("[") == -1)
            {
                bBuf.append("[ " + arrayStr + " " + ref + " ]");
            }
            else
            {
                StringBuffer sBuf = new StringBuffer(arrayStr);
                int eIdx = arrayStr.indexOf("]", code);
                bBuf = VersionUtil.replace(sBuf, eIdx, eIdx + 1, " " + ref + " ]");
            }
            return bBuf.toString();
        } catch (Exception e)
        {
            Logger.log(e);
        }
        return null;
    }

    /**
         * This method seek all field entries from the field key number.
         **/
    protected static void searchFields(Integer root, Vector fields,
                                       Hashtable objects) throws Exception
    {
        // Recursively adds to fields the object numbers reachable from root. Objects with "/FT "
        // and "/T " (each followed by a space) count as fields. Widgets are added and then their
        // /Parent is searched. Other nodes have their "/Kids " entries searched. A parent reached
        // from several widget kids is added once per kid.
        String value = (String)objects.get(root);
        int annot = value.indexOf("/Annot");
        int widget = value.indexOf("/Widget");
        boolean hasAnnot = (annot != -1) && (widget != -1);
        int ft = value.indexOf("/FT ");
        int tNode = value.indexOf("/T ");
        if ((ft != -1) && (tNode != -1))
        {
            fields.addElement(root);
        }

        else if (hasAnnot)
        {
            // A widget is recorded itself; the recursion on its /Parent then adds the parent too,
            // when the parent has /FT and /T.
            fields.addElement(root);
            //****parent field key  /Parent
            String refToParent = (String)objects.get(root);
            int parent = refToParent.indexOf("/Parent ");
            if (parent != -1)
            {
                searchFields(new Integer(getInteger(parent + 8,
                                                    refToParent)), fields,
                             objects);
            }
        }
        else
        {
            int kidsIdx = value.indexOf("/Kids ");
            if (kidsIdx != -1)
            {
                String kidsArray = getArray(kidsIdx + 6, value);
                Vector v = parseArrayWithRef(kidsArray);
                for (int index = 0; index < v.size(); index++)
                {
                    searchFields((Integer)v.elementAt(index), fields, objects);
                }
            }
        }
    }

    /**
         * This method seek all field entries from the field keys of all pages.
         **/
    public static Vector getAllOfFieldKey(Vector roots,
                                          Hashtable objects) throws Exception
    {
        // Concatenates the keys found by searchFields for each root, in root order.
        Vector fields = new Vector();
        for (int i = 0; i < roots.size(); i++)
            searchFields((Integer)roots.elementAt(i), fields, objects);
        return fields;
    }

    /**
         * Returns all of name of the form field and Hashtable of the full
         * name of each field.
         **/

    public static Hashtable getAllOfFieldsNameWithKey(Vector roots, Hashtable documentInfo) throws Exception
    {
        // Builds a table from each field's full dotted name (such as "a.b") to its object number.
        // A new prefix is used for each root, so names from different roots do not run together.
        Hashtable fields = new Hashtable();
        for (int i = 0; i < roots.size(); i++)
        {
            StringBuffer prefix = new StringBuffer();
            collectFields((Integer)roots.elementAt(i), fields, documentInfo, prefix);
        }
        return fields;
    }
    /**
     * Objects flagged "f" in the allocation flags, found at the same index as root in
     * ObjectNumbers, are skipped. A leaf appends its /T name and is stored under the resulting
     * prefix. A widget without /FT continues at its parent with the same prefix. An intermediate
     * node with /T but no /FT appends its name and recurses into every kid.
     */
    protected static void collectFields(Integer root, Hashtable fields, Hashtable docInfo, StringBuffer prefix) throws Exception
    {
        Hashtable objects = (Hashtable)docInfo.get("ObjectStorage");
        Vector objectAllocationNumbers = (Vector)docInfo.get("ObjectReuseNumbers");
        Vector objectAllocationFlags = (Vector)docInfo.get("ObjectAllocationFlags");
        Vector objectNumbers = (Vector)docInfo.get("ObjectNumbers");
        int index = objectNumbers.indexOf(root);
        String flag = (String)objectAllocationFlags.elementAt(index);
        if ("f".equals(flag))
            return;
        String value = (String)objects.get(root);
        int annot = value.indexOf("/Annot");
        int widget = value.indexOf("/Widget");
        int ft = value.indexOf("/FT ");
        int tNode = value.indexOf("/T ");
        if ((ft != -1) && (tNode != -1)) // This is leaf node
        {
            if (prefix != null && !"".equals(prefix.toString()))
                prefix.append(".");
            prefix.append(getFormName(root, objects));
            fields.put(prefix.toString(), root);
        }
        else if ((annot != -1) && (widget != -1) && (ft == -1)) //** This is widget annotation
        {
            // The number after "/Parent " is read with getArray and parseArrayWithRef, which
            // return the first object number of the reference.
            Vector refToParent =
                    parseArrayWithRef(getArray(value.indexOf("/Parent") + 8, value));
            collectFields((Integer)refToParent.elementAt(0), fields, docInfo,
                          prefix);
        }
        else if ((ft == -1) && (tNode != -1))//**This is node
        {
            if (prefix != null && !"".equals(prefix.toString()))
                prefix.append(".");
            prefix.append(getFormName(root, objects));
            //****kids of this node  /Kids
            String kidsArray = getArray(value.indexOf("/Kids ") + 6, value);
            Vector v = parseArrayWithRef(kidsArray);
            for (int i = 0; i < v.size(); i++)
            {
                // Each kid gets its own copy of the prefix, so one sibling's name is not added to
                // the next. For node "a" with leaves "b" and "c", the keys are "a.b" and "a.c".
                collectFields((Integer)v.elementAt(i), fields, docInfo, new StringBuffer(prefix.toString()));
            }
        }
    }

    /**
     * Returns the object numbers of an "n g R" array by taking the first token and then each token
     * that follows an "R". "[ 5 0 R 12 0 R ]" gives [5, 12], and "7 0 R" without brackets gives
     * [7]. A null string gives an empty Vector. An empty array makes nextToken throw
     * NoSuchElementException, which gives null. Other errors are logged, and the numbers read so
     * far are returned.
     */
    public static Vector parseArrayWithRef(String str)
    {
        Vector kidsVec = new Vector();
        try
        {
            if (str != null)
            {
                int sIdx = str.indexOf("["); // Start of Array;
                int eIdx = str.indexOf("]"); // End of Array;
                if (sIdx != -1)
                {
                    StringTokenizer sTok =
                        new StringTokenizer(str.substring(sIdx + 1, eIdx).trim());
                    boolean isRef = false;
                    kidsVec.addElement(new Integer(sTok.nextToken()));
                    while (sTok.hasMoreTokens())
                    {
                        if (!isRef)
                        {
                            String token = sTok.nextToken();
                            if ("R".equals(token))
                                isRef = true;
                        }
                        else
                        {
                            String next = sTok.nextToken();
                            kidsVec.addElement(new Integer(next));
                            isRef = false;
                        }
                    }
                }
                else
                {
                    StringTokenizer sTok = new StringTokenizer(str.trim());
                    try
                    {
                        kidsVec.addElement(new Integer(sTok.nextToken()));
                    } catch (Exception e)
                    {
                        Logger.log(e);
                    }
                }
            }
        } catch (NoSuchElementException e1)
        {
            kidsVec = null;
        } catch (Exception e)
        {
            Logger.log("The original refArray value ---> " + str, 1);
            Logger.log(e);
        }
        return kidsVec;
    }

    /**
         * This method is used to read the object number without using StringTokenizer
         * @param start index to read from
         * @param str string holding a number or a reference, not an array.
         **/
    public static String getReference(int start, String str)
    {
        // Returns the trimmed number or "n g R" reference starting at start, ending where
        // PDFObjectTokenizer.getRefOrNumberEndIdx reports; returns null after a logged exception.
        try
        {
            int endIdx =
                PDFObjectTokenizer.getRefOrNumberEndIdx(start, str.length(), str);
            String ref = str.substring(start, endIdx).trim();
            return ref;
        } catch (Exception e)
        {
            Logger.log(e);
        }
        return null;
    }

    /**
         * This method is used to read the array without using StringTokenizer
         * @param start index to read from
         * @param str string holding an array or a reference.
         **/
    public static String getArray(int start, String str)
    {
        // Returns the array at start, as in getRectangle, or else the text from start through the
        // next "R", which is how an indirect reference such as " 12 0 R" is returned. Gives null
        // if neither applies.
        String array = null;
        try
        {
            array = getRectangle(start, str);
            if (array == null)
            {
                int endIdx = -1;
                endIdx = str.indexOf("R", start);
                if (endIdx != -1)
                    array = str.substring(start, endIdx + 1);
            }
        } catch (Exception e)
        {
            Logger.log(e, 3);
        }
        return array;
    }

    /**
     * Skips whitespace from start. A digit begins a number or reference, which is cut at
     * PDFObjectTokenizer.getRefOrNumberEndIdx. "<" begins a dictionary, cut at
     * getDictionaryEndIdx. Any other character, or the end of the text, gives null.
     */
    public static String getDictionary(int start, String str)
    {
        int length = str.length();
        char c;
        for (int i = start; i < length; i++)
        {
            c = str.charAt(i);
            if (c <= 32) // SPACE:32
                continue;
            else if ('0' <= c && c <= '9')
            {
                int endIdx =
                    PDFObjectTokenizer.getRefOrNumberEndIdx(i, length, str);
                return str.substring(i, endIdx);
            }
            else if (c == '<')
            {
                int endIdx =
                    PDFObjectTokenizer.getDictionaryEndIdx(i, length, str);
                return str.substring(i, endIdx);
            }
            else
            {
                return null;
            }
        }
        return null;
    }

    /**
     * Returns the text from the first "(" at or after i through the first ")" after it,
     * parentheses included. A nested or escaped ")" therefore ends it. Gives null when there is no
     * "(", or when there is no ")" and the substring fails (which is logged).
     */
    public static String getPdfString(int i, String str)
    {
        int sIdx = -1;
        int eIdx = -1;
        try
        {
            sIdx = str.indexOf("(", i);
            if (sIdx == -1)
                return null;
            eIdx = str.indexOf(")", sIdx + 1);
            return str.substring(sIdx, eIdx + 1);
        } catch (Exception e)
        {
            Logger.log(e);
            return null;
        }
    }

    /**
     * Stores objStr as a new object numbered one above the last entry of ObjectNumbers. It then
     * appends that number, reuse number 0 and flag "n" to the three parallel Vectors. The header
     * before "obj" is rewritten: for "12 0 obj<<...>>", the first four characters "12 0" become
     * "57 0" when the last number is 56. Returns the rewritten text, or on a logged error the text
     * as it stood.
     */
    public static String addNewObject(String objStr, Hashtable documentInfo)
    {
        try
        {
            Hashtable objects =
                (Hashtable)documentInfo.get("ObjectStorage");
            Vector objectNumbers = (Vector)documentInfo.get("ObjectNumbers");
            // Callers that compute the same last+1 beforehand, such as createAP, getAcroFormKey
            // and reInitToPage, get the number assigned here only if nothing else is added in
            // between.
            Integer objectNumber =
                new Integer(((Integer)objectNumbers.elementAt(objectNumbers.size() -
                                                              1)).intValue() + 1);
            int cutStart = 0;
            // cutEnd stops one character before "obj", so the space that separates the header from
            // "obj" is kept.
            int cutEnd = objStr.indexOf("obj") - 1;
            StringBuffer strBuf = new StringBuffer(objStr);
            strBuf =
                    VersionUtil.replace(strBuf, cutStart, cutEnd, objectNumber.toString() +
                                        " 0");
            objStr = strBuf.toString();
            objects.put(objectNumber, objStr);
            objectNumbers.addElement(objectNumber);
            Vector reuses = (Vector)documentInfo.get("ObjectReuseNumbers");
            reuses.addElement(new Integer(0));
            Vector flags = (Vector)documentInfo.get("ObjectAllocationFlags");
            flags.addElement("n");
        } catch (Exception e)
        {
            Logger.log(e);
        }
        return objStr;
    }

    /**
     * Same as above, taking the tables from the dictionary wrapper.
     */
    public static String addNewObject(String objStr,
                                      PDFObjectDictionary dic)
    {
        return addNewObject(objStr, dic.getObjectDictionary());
    }

    /**
     * Replaces the text between "/P " and the next "R" with "newParent 0 ", so "/P 12 0 R" becomes
     * "/P 33 0 R". Text without "/P " is returned unchanged.
     */
    public static String changeAttrP(Integer newParent, String objStr) throws Exception
    {
        StringBuffer strBuf = new StringBuffer(objStr);

        String key = "/P ";
        int sIdx = objStr.indexOf(key);
        if (sIdx != -1)
        {
            int eIdx = objStr.indexOf("R", sIdx);
            strBuf =
                    VersionUtil.replace(strBuf, sIdx + key.length(), eIdx, newParent.toString() +
                                        " 0 ");
        }
        return strBuf.toString();
    }

    /**
     * Doubles each single backslash. A backslash already followed by another is left as it is, and
     * the pair is skipped. For a, \, b the result is a, \, \, b. A backslash in the last position
     * is not changed.
     */
    public static String adjustString(String str)
    {
        StringBuffer sBuf = new StringBuffer(str);
        int startIdx = 0;
        while ((startIdx = sBuf.toString().indexOf("\\", startIdx)) !=
               -1)
        {
            if (startIdx != sBuf.length() - 1)
                if (sBuf.toString().charAt(startIdx + 1) != '\\')
                    sBuf.insert(startIdx, "\\");
            startIdx += 2;
        }
        return sBuf.toString();
    }

    /**
         * This method change paren of the string to backslash paren.
         **/
    public static String processBrace(String str)
    {
        StringBuffer sBuf = new StringBuffer(str);
        int startIdx = 0;
        while ((startIdx = sBuf.toString().indexOf("(", startIdx)) !=
               -1)
        {
            sBuf =
                    VersionUtil.replace(sBuf, startIdx, startIdx + 1, "\\050");
            // Each "(" becomes the four characters \050, so the search resumes four places on. The
            // same is done for ")" with \051, which are the octal escapes for parentheses in PDF
            // strings.
            startIdx += 4;
        }
        startIdx = 0;
        while ((startIdx = sBuf.toString().indexOf(")", startIdx)) !=
               -1)
        {
            sBuf =
                    VersionUtil.replace(sBuf, startIdx, startIdx + 1, "\\051");
            startIdx += 4;
        }
        return sBuf.toString();
    }

    /************************************************************************************
       * This method returns whether this is an object to correspond to annotation.
       * In another word, this includes Annot Attibute entry. and Widget Attribute entry.
       ************************************************************************************/
    public static boolean isAnnotationObject(String value)
    {
        // Both are plain substring tests, so "/Annots" also satisfies the "/Annot" check.
        int w_val = value.indexOf("/Widget");
        int a_val = value.indexOf("/Annot");
        return (w_val != -1) && (a_val != -1);
    }

    public static boolean isAnnotationObject(Integer key, Hashtable objects)
    {
        String value = (String)objects.get(key);
        return FormUtil.isAnnotationObject(value);
    }

    /************************************************************************************
       * This method returns whether this is an object to correspond to FieldName of Form.
       * In another word, this includes Field Attibute(/FT) entry. and FormName(/T) entry.
       * If this is inherited field and have not sub field, it can include another entry(s).
       ************************************************************************************/
    public static boolean isFieldObject(Integer key, Hashtable objects)
    {
        // Substring tests only: "/T" is also found inside keys such as /TU or /Type, so an object
        // with /FT and any such key passes.
        String value = (String)objects.get(key);
        int ft_val = value.indexOf("/FT");
        int tt_val = value.indexOf("/T");
        return (ft_val != -1) && (tt_val != -1);
    }

    /**************************************************************************************
       * This method adds the Kid attributes(Kids) to the target object of Hashtable.
       * cstrKid is a reference in the format kidObjNo kidGNo R
       **************************************************************************************/
    public static void addKid(Integer key, String cstrKid,
                              Hashtable objects)
    {
        // Appends cstrKid, given as "objNo gen R", before the "]" of an inline /Kids array and
        // stores the new text. A "[" more than ten characters after "/Kids" is taken to mean /Kids
        // is a reference, and the object is left unchanged. "/Kids [ 5 0 R ]" plus "9 0 R" becomes
        // "/Kids [ 5 0 R  9 0 R ]".
        String target = (String)objects.get(key);
        int kidsIdx = target.indexOf("/Kids");
        if (kidsIdx != -1)
        {
            StringBuffer targetBuf = new StringBuffer(target);
            StringBuffer strBuf;
            int start = target.indexOf("[", kidsIdx + 4);
            int end = target.indexOf("]", kidsIdx + 4);
            if ((start - kidsIdx) < 10) // Case for single kid(array)
            {
                strBuf = VersionUtil.replace(targetBuf, end, end + 1, " " + cstrKid + " ]");
                objects.put(key, strBuf.toString());
            }
        }
    }

    /**
     * Replaces the text from eight characters after "/Parent" (past "/Parent ") through the next
     * "R" with cstrParent, so "/Parent 7 0 R" with "9 0 R" becomes "/Parent 9 0 R". Objects
     * without /Parent are left unchanged.
     */
    public static void changeAttrParent(Integer key, String cstrParent,
                                        Hashtable objects)
    {
        String target = (String)objects.get(key);
        int parentIdx = target.indexOf("/Parent");
        if (parentIdx != -1)
        {
            int endIdx = target.indexOf("R", parentIdx);
            StringBuffer targetBuf =
                VersionUtil.replace(new StringBuffer(target), parentIdx + 8, endIdx +
                                    1, cstrParent);
            objects.put(key, targetBuf.toString());
        }
    }

    /**
     * An inline /Kids array, with its "[" within ten characters of the key, is replaced whole by
     * "[ cstrKids ]". A referenced /Kids has the text from six characters after "/Kids" through
     * the next "R" replaced by cstrKids.
     */
    public static void changeAttrKids(Integer key, String cstrKids,
                                      Hashtable objects)
    {
        StringBuffer targetBuf;
        String target = (String)objects.get(key);
        int kids = target.indexOf("/Kids");
        if (kids != -1) //The object has /Kids entry.
        {
            int start = target.indexOf("[", kids);
            targetBuf = new StringBuffer(target);
            if (start - kids < 10) // Case for single kid(array)
            {
                targetBuf =
                        VersionUtil.replace(targetBuf, start, target.indexOf("]", kids) + 1,
                                            "[ " + cstrKids + " ]");
            }
            else // Case for a reference to the kids
            {

                targetBuf =
                        VersionUtil.replace(targetBuf, kids + 6, target.indexOf("R", kids) +
                                            1, cstrKids);
            }
            objects.put(key, targetBuf.toString());
        }
    }

    public static String getFullPath(String file)
    {
        return getFullPath(file, false);
    }

    /**
     * A path with a parent directory is returned as given. A bare file name is placed under the
     * OA_HTML system property when checkOA_HTML is true and the property is set, and under
     * user.dir otherwise. With user.dir "/work", "t.pdf" becomes "/work/t.pdf". null gives null.
     */
    public static String getFullPath(String file, boolean checkOA_HTML)
    {
        String filename = "";
        if (file == null)
            return null;
        File child = new File(file);
        String parent = child.getParent();
        if (parent != null)
        {
            filename = file;
        }
        else
        {
            String systemOA_HTML = null;
            // A SecurityException here only leaves OA_HTML unset, so resolution falls back to
            // user.dir.
            try
            {
                systemOA_HTML =
                        System.getProperty("OA_HTML"); // for Security Exception
            } catch (SecurityException se)
            {
                ; // means that cannot get the OA_HTML parameter.
            }
            if (checkOA_HTML && systemOA_HTML != null)
            {
                filename =
                        systemOA_HTML + System.getProperty("file.separator") + file;
            }
            else
            {
                filename =
                        System.getProperty("user.dir") + System.getProperty("file.separator") +
                        file;
            }
        }
        return filename;
    }

    /**
     * Returns the four /Rect values as strings, or null without /Rect. If /Rect is not followed by
     * an array, the trim call throws; the exception is logged and null is returned.
     */
    public static String[] getCoords(Integer key, Hashtable objects)
    {
        String referStr;
        String[] coords = null;
        try
        {
            referStr = (String)objects.get(key);
            int sqNo = referStr.indexOf("/Rect");
            String rectangle = null;
            if (sqNo != -1)
            {
                rectangle = getRectangle(sqNo + 5, referStr).trim();
            }
            if (rectangle == null)
                return null;
            coords = getRectangle(rectangle);
        } catch (Exception e)
        {
            Logger.log(e);
        }
        return coords;
    }

    /**
     * Adds the FieldUserName (from /TU), FieldCoordinate, FieldLength and FieldHeight entries to
     * fieldInfo, which is changed in place and also returned. Errors are logged with the key, and
     * the table is returned with whatever was set before the failure.
     */
    public static Hashtable getFieldInfo(Hashtable fieldInfo, Integer key,
                                         Hashtable objects)
    {
        Hashtable result = fieldInfo;
        try
        {
            String value = (String)objects.get(key);
            //For Field Display Name
            String fName = getShortDesc(key, objects);
            if (fName != null)
                result.put("FieldUserName", fName);

            int sqNo = value.indexOf("/Rect");
            String coordinate = null;
            if (sqNo != -1)
            {
                coordinate = getRectangle(sqNo + 5, value).trim();
            }
            else
            {
                // A field without /Rect, typically a parent of widgets, takes its rectangle from
                // its first /Kids entry.
                String kidArray = getArray(value.indexOf("/Kids") + 5, value);
                Vector kidsKey = parseArrayWithRef(kidArray);
                Integer kidKey = (Integer)kidsKey.elementAt(0);
                value = (String)objects.get(kidKey);
                sqNo = value.indexOf("/Rect");
                coordinate = getRectangle(sqNo + 5, value).trim();
            }
            if (coordinate != null)
            {
                String[] coords = getRectangle(coordinate);
                result.put("FieldCoordinate", coords);
                // Each coordinate is truncated before subtracting. [10.7 5 110.2 25] gives length
                // 110 - 10 = 100 and height 25 - 5 = 20. Reversed corners give negative sizes.
                int x1 = (new Float(coords[0])).intValue();
                int y1 = (new Float(coords[1])).intValue();
                int x2 = (new Float(coords[2])).intValue();
                int y2 = (new Float(coords[3])).intValue();
                result.put("FieldLength", new Integer(x2 - x1));
                result.put("FieldHeight", new Integer(y2 - y1));
            }
        } catch (Exception e)
        {
            StringBuffer strBuf = new StringBuffer();
            strBuf.append("FieldKey ---> ");
            strBuf.append(key);
            strBuf.append(" caused error. Please look into this field key.");
            Logger.log(strBuf.toString(), 1);
            Logger.log(e);
        }
        return result;
    }


    /**
     * Reads the second token of the /DA string as the size: "(/Helv 12 Tf 0 g)" gives 12.0.
     * Returns 0.0 when there is no /DA, and for any Exception or other Throwable.
     */
    public static float getFontSize(Integer key, Hashtable objects)
    {
        float fsize = 0.0f;
        try
        {
            String value = (String)objects.get(key);
            int daIdx = value.indexOf("/DA");
            if (daIdx != -1)
            {
                int start = value.indexOf("(", daIdx);
                int end = value.indexOf(")", daIdx);
                String daStr = value.substring(start + 1, end);
                StringTokenizer sTok = new StringTokenizer(daStr);
                sTok.nextToken();
                fsize = VersionUtil.parseFloat(sTok.nextToken());
            }
            return fsize;
        } catch (Exception e)
        {
            return fsize;
        } catch (Throwable th)
        {
            return fsize;
        }
    }

    public static Hashtable getFontInfo(Integer key, Vector fKeys,
                                        Hashtable objects)
    {
        return getFontInfo(key, fKeys, objects, null);
    }

    /**
     * Takes the font resource name (the first /DA token) and looks it up in defaultFonts. On a
     * match it copies that table with Hashtable.clone, a shallow copy, so the shared entry is not
     * changed. It then sets FontSize (rounded), FontName and, when the DA has "rg", FontColor.
     * Returns null when there is no /DA, no default table or no entry, or after a logged error.
     */
    public static Hashtable getFontInfo(Integer key, Vector fKeys,
                                        Hashtable objects,
                                        Hashtable defaultFonts)
    {
        String referStr;
        String fontName; //** defaultFonts Key(TextString)
        Hashtable fontInfo = null;
        try
        {
            referStr = (String)objects.get(key);
            int daIdx = referStr.indexOf("/DA");
            if (daIdx == -1)
                return null;
            int start = referStr.indexOf("(", daIdx);
            int end = referStr.indexOf(")", daIdx);
            String daStr = referStr.substring(start + 1, end);
            StringTokenizer sTok = new StringTokenizer(daStr);
            fontName = sTok.nextToken();
            if (defaultFonts != null)
            {
                Hashtable tmp = (Hashtable)defaultFonts.get(fontName);
                if (tmp != null)
                    fontInfo = (Hashtable)tmp.clone();
            }
            if (fontInfo == null)
                return null;
            // Math.round turns 9.6 into 10. For "/Helv 9.6 Tf 0 0 1 rg", the table gets FontSize
            // 10, FontName "/Helv" and FontColor "0 0 1 rg".
            Integer fsize =
                new Integer(Math.round(VersionUtil.parseFloat(sTok.nextToken())));
            if (fsize.intValue() == 0)
                fsize = new Integer(0);
            fontInfo.put("FontSize", fsize);
            fontInfo.put("FontName", fontName);

            // In case of Font Color
            int cValIdx = daStr.indexOf("rg");
            // Only an rg (RGB fill) color is recorded; the color is taken from just after "Tf"
            // through "rg".
            if (cValIdx != -1)
            {
                String cVal =
                    daStr.substring(daStr.indexOf("Tf") + 2, cValIdx + 2).trim();
                fontInfo.put("FontColor", cVal);
            }
        } catch (Exception e)
        {
            Logger.log(e);
            return null;
        }
        return fontInfo;
    }

    /**
     * Scans the objects listed in fKeys that contain /BaseFont for a token equal to fontName. It
     * records the first match's object number as FontKey, and each name after a /BaseFont token,
     * without its slash, as BaseFontName. The scan stops after the object with the match. Returns
     * null when no object matches.
     */
    private static Hashtable getFontObjNo(String fontName, Vector fKeys,
                                          Hashtable objects) throws Exception
    {
        Hashtable result = new Hashtable();
        int size = fKeys.size();
        String contents;
        boolean isFound = false;
        for (int i = 0; i < size; i++)
        {
            contents =
                    (String)(objects.get((Integer)fKeys.elementAt(i)));
            if (contents.indexOf("/BaseFont") != -1)
            {
                StringTokenizer sTok = new StringTokenizer(contents);
                while (sTok.hasMoreTokens())
                {
                    String subToken = sTok.nextToken();
                    if (!isFound && subToken.equals(fontName))
                    {
                        isFound = true;
                        result.put("FontKey", (Integer)fKeys.elementAt(i));
                        continue;
                    }
                    else if (subToken.equals("/BaseFont"))
                    {
                        String oName = sTok.nextToken();
                        oName = oName.substring(1, oName.length());
                        result.put("BaseFontName", oName);
                    }
                }
                if (isFound)
                    break;
            }
        }
        if (isFound)
        {
            return result;
        }
        else
        {
            return null;
        }
    }

    /**
     * For each key of fieldInfo, copies FieldValue from the parsedInfo entry of the same key into
     * fieldInfo's own nested table, which is changed in place. It also puts that nested table into
     * a new table. A nested table without FieldValue makes Hashtable.put throw on the null; this
     * is logged, and the entries merged so far are returned.
     */
    public static Hashtable mergeTwoTables(Hashtable fieldInfo,
                                           Hashtable parsedInfo)
    {
        Hashtable info = new Hashtable();
        try
        {
            Enumeration e = fieldInfo.keys();
            while (e.hasMoreElements())
            {
                String key = (String)e.nextElement();
                Hashtable values1 = (Hashtable)fieldInfo.get(key);
                Hashtable values2 = (Hashtable)parsedInfo.get(key);
                if (values2 != null)
                {
                    values1.put("FieldValue", values2.get("FieldValue"));
                }
                info.put(key, values1);
            }
        } catch (Exception e)
        {
            Logger.log(e);
        }
        return info;
    }

    public static URL createURL(String spec)
    {
        URL url = null;
        try
        {
            url = new URL(spec);
        } catch (MalformedURLException e)
        {
            try
            {
                File f = new File(spec);
                if (!f.exists())
                {
                    throw new FileNotFoundException(spec);
                }
                String path = f.getAbsolutePath();
                String sep = System.getProperty("file.separator");
                // The conversion applies only to a one-character separator; the leading "/" makes
                // the result a valid file URL path for drive-letter paths.
                if (sep.length() == 1)
                {
                    char c = sep.charAt(0);
                    if (c != '/')
                    {
                        path = path.replace(c, '/');
                    }
                    if (path.charAt(0) != '/')
                    {
                        path = '/' + path;
                    }
                }
                spec = "file://" + path;
                url = new URL(spec);
            } catch (Exception f)
            {
                Logger.log(f);
            }
        }
        return url;
    }

    public static Hashtable getDefaultFontInfo(Integer key, Vector fKeys,
                                               Hashtable objects)
    {
        return getDefaultFontInfo(key, fKeys, objects, null);
    }

    /**
     * Reads the /AcroForm value of the catalog object. A value starting with a digit is a
     * reference, so the /DA of that object is read with getFontInfo(Integer, ...). A value
     * starting with "<" is an inline dictionary, whose /DA is read from the text itself. Returns
     * null when /AcroForm is absent or empty, or after a logged error.
     */
    public static Hashtable getDefaultFontInfo(Integer key, Vector fKeys,
                                               Hashtable objects,
                                               Hashtable defaultFonts)
    {
        Hashtable fRef = null;
        try
        {
            String acFrm =
                (String)(new PDFObject((String)objects.get(key))).getAttributeValue("/AcroForm");
            if (acFrm == null || "".equals(acFrm))
                return null;
            acFrm = acFrm.trim();
            char c = acFrm.charAt(0);
            if ('0' <= c && c <= '9')
            {
                StringTokenizer sTok = new StringTokenizer(acFrm);
                String subToken = sTok.nextToken();
                fRef =
                        getFontInfo(new Integer(subToken), fKeys, objects, defaultFonts);
            }
            else if (c == '<')
            {
                fRef = getFontInfo(acFrm, defaultFonts);
            }
        } catch (Exception e)
        {
            Logger.log(e);
        }
        return fRef;
    }

    /**
     * Text-based counterpart of the object-based getFontInfo: it searches daStr for /DA and builds
     * the same FontSize, FontName and FontColor entries on a copy of the defaultFonts entry for
     * the DA font name.
     */
    public static Hashtable getFontInfo(String daStr, Hashtable defaultFonts)
    {

        Hashtable fontInfo = null;
        try
        {
            int daIdx = daStr.indexOf("/DA");
            if (daIdx == -1)
                return null;
            int start = daStr.indexOf("(", daIdx);
            int end = daStr.indexOf(")", daIdx);
            String str = daStr.substring(start + 1, end);
            StringTokenizer sTok = new StringTokenizer(str);
            String fontName = sTok.nextToken();
            /**
               * defaultFonts keeps all of font names and font size which are to
               * appear in the entire PDF file.  If expected fontName exist in the
               * defaultFonts, obtain the table of it.
               **/
            fontInfo = null;
            if (defaultFonts != null)
            {
                Hashtable tmp = (Hashtable)defaultFonts.get(fontName);
                if (tmp != null)
                    fontInfo = (Hashtable)tmp.clone();
            }
            if (fontInfo == null)
                return null;
            Integer fsize =
                new Integer(Math.round(VersionUtil.parseFloat(sTok.nextToken())));
            if (fsize.intValue() == 0)
                fsize = new Integer(0);
            fontInfo.put("FontSize", fsize);
            fontInfo.put("FontName", fontName);

            // In case of Font Color
            int cValIdx = str.indexOf("rg");
            if (cValIdx != -1)
            {
                String cVal =
                    str.substring(str.indexOf("Tf") + 2, cValIdx + 2).trim();
                fontInfo.put("FontColor", cVal);
            }
        } catch (Exception e)
        {
            Logger.log(e);
            return null;
        }
        return fontInfo;
    }

    /**
       * This method is used to check whether this field allows one or more lines.
       **/
    public static boolean allowMultiLine(Integer key, Hashtable objects)
    {
        try
        {
            // 4096 is the Multiline flag (bit 13) of the PDF field flags, and ffVal % 8192 >= 4096
            // tests it. 4096 gives true, and 8192 gives false.
            int ffVal = getFfValue(key, objects);
            if (ffVal == 0 || (ffVal % 8192) < 4096)
            {
                return false;
            }
            else
            {
                return true;
            }
        } catch (Exception e)
        {
            Logger.log(e);
            return false;
        }
    }

    /**
       *  This method adjusts the font size of a field whose font size is 0
       *  (auto size), by trying sizes until the value fits the field.
       *  On any error the font size is set to 10.
       **/
    public static void adjustFontSize(Hashtable fInfor, Integer key,
                                      String value, Hashtable objects,
                                      FontController fController)
    {
        // Acts only when FontSize is 0 (auto size), and overwrites FontSize in fInfor with the
        // size it settles on. fInfor is passed to getFieldInfo each round, so it also gains the
        // geometry entries. A missing FontSize entry throws before the try block, so the exception
        // reaches the caller.
        int fontSize = ((Integer)fInfor.get("FontSize")).intValue();

        String fontName = null;
        try
        {
            fontName = (String)fInfor.get("BaseFontName");
            Vector strIdx = null;

            int size = fontSize;
            int actualLength;
            int allowLength;
            int EXTRA = 2;
            int i = 0;
            Hashtable clone = null;
            // A font size of 0 means that the size is chosen automatically.
            if (fontSize == 0)
            {
                // in case that this field does not have Multipline entry.
                if (!allowMultiLine(key, objects))
                {
                    /** in case that font size doesn't fit to text **/
                    int init_fsize = 2;
                    // Single-line search: sizes grow by 2 from 2 while the line height stays below
                    // the usable height and the text width below the usable width. If 2 through 14
                    // fit and 16 does not, the loop ends with init_fsize 16, and FontSize becomes
                    // 14.
                    while (true)
                    {
                        float actualHeight;
                        int actualLength1;
                        int allowLength1;
                        int allowHeight;
                        fInfor.put("FontSize", new Integer(init_fsize));
                        Hashtable affireInfor =
                            getFieldInfo(fInfor, key, objects);
                        actualHeight = fController.getLineHeight(fontName, init_fsize); //** not border
                        // EXTRA keeps 2 units of margin. actualLength1 first holds the usable
                        // height, then is reused for the usable width. Each is raised by one when
                        // below 1.
                        actualLength1 = ((Integer)affireInfor.get("FieldHeight")).intValue() - EXTRA;
                        allowHeight = (actualLength1 < 1) ? actualLength1 + 1 : actualLength1; //** To avoid Zero divide
                        allowLength1 = ((Integer)affireInfor.get("FieldLength")).intValue() - EXTRA;
                        actualLength1 = (allowLength1 < 1) ? allowLength1 + 1 : allowLength1; //** To avoid Zero divide
                        double textWidth =
                            fController.getTextWidth(fontName, value, init_fsize);
                        // While Re-Try
                        //** if value length is 0
                        if ("".equals(value))
                        {
                            break;
                        }
                        //** case that allow Height and length both
                        else if ((actualHeight < allowHeight) &&
                                 (textWidth < actualLength1))
                            init_fsize = init_fsize + 2;
                        else
                            break;
                    }
                    /** conclusion **/
                    if (init_fsize == 2) // can't fit to a value in the text-field
                        return;
                    // When even size 2 fails, or the value is empty, the method returns early, and
                    // FontSize stays at the 2 written at the start of the loop.
                    Integer font = new Integer(init_fsize - 2);
                    fInfor.put("FontSize", font);

                }
                /**
                      *  This is the case where this field is entitled with Multiline.
                      **/
                else
                {
                    // Multiline search: sizes go down from 12 to 2, and the value is wrapped at
                    // each one. The first size whose wrapped lines fit in the field's height stops
                    // the loop. If none fits, FontSize ends at 2.
                    for (i = 12; i > 1; i--)
                    {
                        size = i;
                        fInfor.put("FontSize", new Integer(size));
                        clone = getFieldInfo(fInfor, key, objects);
                        strIdx =
                                wrapAndSeparateLines(value, clone, fController);
                        actualLength = strIdx.size();
                        allowLength = ((Integer)clone.get("FieldHeight")).intValue() / size;
                        allowLength =
                                (allowLength > 0) ? allowLength : 1; // To avoid division by zero
                        // This is a ceiling division. With height 40 at size 12, three lines fit;
                        // five wrapped lines need ceil(5/3) = 2 heights, so the next smaller size
                        // is tried. A result of 1 means the text fits.
                        int integer = actualLength / allowLength;
                        int decimal = (actualLength % allowLength) != 0 ? 1 : 0;
                        actualLength = integer + decimal;
                        if (actualLength == 1)
                            break;
                    }
                } // End of else(Mutline Field process)
            } // End of in case of fontSize == 0;
        } catch (Exception e)
        {
            Logger.log(e);
            // In Case of any Exception, always return the FontSize to 10.
            fInfor.put("FontSize", new Integer(10));
        }
    }

    /**
     * int overload without bidi processing; the int arguments widen to float.
     */
    private static Vector sepLines4Wrapping(String str, int fontSize,
                                            String fontName, int fLength,
                                            Vector wrappedValue,
                                            FontController fController,
                                            int limitRow)
    {
        return sepLines4Wrapping(str, fontSize, fontName, fLength,
                                 wrappedValue, fController, limitRow, null);
    }

    /**
     * Appends to wrappedValue (or a new Vector) the lines of str that fit in fLength less 5 units,
     * measured with FontController widths truncated to int. Text that fits whole becomes one line,
     * after bidi processing when bidi is given. When limitRow > 0 and the Vector already holds
     * that many lines, the rest of str goes into one final line.
     */
    private static Vector sepLines4Wrapping(String str, float fontSize,
                                            String fontName,
                                            float fLength,
                                            Vector wrappedValue,
                                            FontController fController,
                                            int limitRow, Bidi bidi)
    {
        Vector lines = null;
        if (wrappedValue != null)
            lines = wrappedValue;
        else
            lines = new Vector();
        int limitWidth =
            new Float(fController.getTextWidth(fontName, str, fontSize)).intValue();
        if (limitWidth > fLength)
        {
            if (bidi != null)
            {
                String localeStr = fController.getLocale();
                if (localeStr != null)
                {
                    bidi.setLocale(localeStr);
                }
                str = bidi.process(str);
            }
            // Bidi mode 1 builds lines from the end of the processed string backwards, breaking at
            // the first space inside the chunk that became too wide.
            if (bidi != null && bidi.getMode() == 1)
            {
                int startIdx = str.length() - 1;
                int endIdx = str.length();
                for (int n = startIdx; n >= 0; n--)
                {
                    if (limitRow > 0)
                    {
                        if (lines.size() == limitRow)
                        {
                            lines.addElement(str.substring(0, endIdx));
                            break;
                        }
                    }
                    String subStr = str.substring(n, endIdx);
                    int width =
                        new Float(fController.getTextWidth(fontName, subStr,
                                                           fontSize)).intValue();
                    if (((endIdx - n) > 1) && (width > (fLength - 5)))
                    {
                        n++;
                        int bb =
                            str.substring(n, endIdx).indexOf(" ");
                        if (bb != -1)
                            n = n + bb;
                        lines.addElement(str.substring(n, endIdx));
                        endIdx = n;
                    }
                    else if (((endIdx - n) < 2) && (width > (fLength - 5)))
                    {
                        lines.addElement(str.substring(n, endIdx));
                        endIdx = n;
                    }
                    else if (n == 0)
                    {
                        lines.addElement(str.substring(0, endIdx));
                        break;
                    }
                }
            }
            else
            {
                // If fLength of str is not enough with this FIELD.
                // Inner field is divided into two sub strings.
                // from index 0 to fLength.
                int startIdx = 0;
                int endIdx = 1;
                // To reach fieldWidth for each line.
                for (int n = endIdx; n <= str.length(); n++)
                {
                    if (limitRow > 0)
                    {
                        if (lines.size() == limitRow)
                        {
                            lines.addElement(str.substring(startIdx, str.length()));
                            break;
                        }
                    }

                    String subStr = str.substring(startIdx, n);
                    int width =
                        new Float(fController.getTextWidth(fontName, subStr,
                                                           fontSize)).intValue();
                    // The substring grows one character at a time. When it exceeds fLength - 5,
                    // the last character is dropped, and the break moves to just after the last
                    // space, if there is one. With each character 10 wide and fLength 50, "ab
                    // cdef" breaks at "ab c" (40) growing to "ab cd" (50 > 45), giving the lines
                    // "ab " and "cdef".
                    if (((n - startIdx) > 1) &&
                        (width > (fLength - 5)))
                    {
                        n--;
                        int bb =
                            str.substring(startIdx, n).lastIndexOf(" ");
                        if (bb != -1)
                            n = bb + startIdx + 1;
                        lines.addElement(str.substring(startIdx, n));
                        startIdx = n;
                    }
                    else if (((n - startIdx) < 2) &&
                             (width > (fLength - 5)))
                    {
                        // A single character wider than the field is still placed on a line of its
                        // own, so the scan always moves forward.
                        lines.addElement(str.substring(startIdx, n));
                        startIdx = n;
                    }
                    else if (n == str.length())
                    {
                        lines.addElement(str.substring(startIdx, str.length()));
                        break;
                    }
                }
            }
        }
        else
        {
            if (bidi != null)
            {
                String localeStr = fController.getLocale();
                if (localeStr != null)
                {
                    bidi.setLocale(localeStr);
                }
                lines.addElement(bidi.process(str));
            }
            else
            {
                lines.addElement(str);
            }
        }
        return lines;
    }

    /**
         *  Splits the value at its \r markers and wraps every part to the
         *  field width. Returns the resulting lines.
         **/
    public static Vector wrapAndSeparateLines(String str,
                                              Hashtable fieldInfo,
                                              FontController fController) throws Exception
    {


        // Reads BaseFontName, FontSize and FieldLength from the table and wraps without a line
        // limit.
        String baseFName = (String)fieldInfo.get("BaseFontName");
        int fontSize = ((Integer)fieldInfo.get("FontSize")).intValue();
        int fLength = ((Integer)fieldInfo.get("FieldLength")).intValue();
        Vector v =
            wrapAndSeparateLines(str, fontSize, baseFName, fLength, fController);
        return v;
    }

    public static Vector wrapAndSeparateLines(String str, int fontSize,
                                              String baseFName, int fLength,
                                              FontController fController) throws Exception
    {
        // An fHeight of -1 means no limit on the number of lines.
        return wrapAndSeparateLines(str, fontSize, baseFName, fLength, -1,
                                    fController);
    }

    public static Vector wrapAndSeparateLines(String str, int fontSize,
                                              String baseFName, int fLength,
                                              int fHeight,
                                              FontController fController) throws Exception
    {
        // An rlMode of 0 selects bidi mode 0 when the text needs bidi processing.
        return wrapAndSeparateLines(str, fontSize, baseFName, fLength, fHeight,
                                    fController, 0);
    }

    public static Vector wrapAndSeparateLines(String str, int fontSize,
                                              String baseFName, int fLength,
                                              int fHeight,
                                              FontController fController,
                                              int rlMode) throws Exception
    {
        return wrapAndSeparateLines(str, (float)fontSize, baseFName,
                                    (float)fLength, (float)fHeight, fController,
                                    rlMode);
    }

    /**
     * Splits str at its two-character \r markers and adds every part that fits within fLength - 5
     * as one line. Parts that are too wide, and the last part, go through sepLines4Wrapping.
     * "ab\rcd" with no height limit gives ["ab", "cd"]. When fHeight is given, the line count is
     * capped at fHeight / fontSize, with a minimum of 1.
     */
    public static Vector wrapAndSeparateLines(String str, float fontSize,
                                              String baseFName,
                                              float fLength, float fHeight,
                                              FontController fController,
                                              int rlMode) throws Exception
    {
        Vector outputStr = new Vector();
        int fieldHeight = -1;
        if (fHeight != -1f)
        {
            // Maximum number of display lines
            int numOfLines = (int)(fHeight / fontSize);
            if (numOfLines == 0)
                numOfLines = 1;
            fieldHeight = numOfLines;
        }

        Bidi bidi = null;
        // A Bidi object is created only for text that Bidi.isBidiString accepts. rlMode 2 selects
        // mode 1 (lines built right to left), rlMode 0 selects mode 0, and other values leave
        // Bidi's own mode.
        if (Bidi.isBidiString(str))
        {
            bidi = new Bidi();
        }
        if (bidi != null)
        {
            if (rlMode == 0)
            {
                bidi.setMode(0);
            }
            else if (rlMode == 2)
            {
                bidi.setMode(1);
            }
        }

        String substr = null;
        int startIdx = 0;
        int endIdx = 0;
        int caret = 0;
        int actualHeight = 0;
        int allowableHeight = 0;
        int lineNo = 1;

        while (caret != -1)
        {
            try
            {
                endIdx = caret;
                startIdx = caret;
                // Once the cap is reached, the rest of str from caret, markers included, is added
                // as one last line. If wrapping has already gone past the cap, the rest is joined
                // to the last line after a marker instead.
                if (fieldHeight > 0) // when it exceeds a maximum number of display lines
                {
                    actualHeight = outputStr.size();
                    allowableHeight = fieldHeight;
                    if (actualHeight == allowableHeight)
                    {
                        substr = str.substring(caret, str.length());
                        if (bidi != null)
                        {
                            String localeStr = fController.getLocale();
                            if (localeStr != null)
                            {
                                bidi.setLocale(localeStr);
                            }
                            outputStr.addElement(bidi.process(substr));
                        }
                        else
                        {
                            outputStr.addElement(substr);
                        }
                        // Finish processing
                        break;
                    }
                    else if (actualHeight > allowableHeight)
                    {
                        String lastStr =
                            (String)outputStr.elementAt(actualHeight - 1);
                        StringBuffer lastStrBuf = new StringBuffer();
                        lastStrBuf.append(lastStr);
                        lastStrBuf.append("\\r");
                        lastStrBuf.append(str.substring(caret, str.length()));
                        if (bidi != null)
                        {
                            String localeStr = fController.getLocale();
                            if (localeStr != null)
                            {
                                bidi.setLocale(localeStr);
                            }
                            outputStr.setElementAt(bidi.process(lastStrBuf.toString()),
                                                   actualHeight - 1);
                        }
                        else
                        {
                            outputStr.setElementAt(lastStrBuf.toString(),
                                                   actualHeight - 1);
                        }
                        // Finish processing
                        break;
                    }
                }
                // For the last part, indexOf returns -1 and substring(startIdx, -1) throws. This
                // reaches the same handler as the deliberate throw for a too-wide part, so the
                // last part is also wrapped.
                caret = str.indexOf("\\r", caret);
                substr = str.substring(startIdx, caret);
                double substr_length =
                    fController.getTextWidth(baseFName, substr, fontSize);
                int substr_length_int = (new Float(substr_length)).intValue();
                if (substr_length_int > (fLength - 5))
                    throw new StringIndexOutOfBoundsException();
                else
                {
                    if (bidi != null)
                    {
                        String localeStr = fController.getLocale();
                        if (localeStr != null)
                        {
                            bidi.setLocale(localeStr);
                        }
                        outputStr.addElement(bidi.process(substr));
                    }
                    else
                    {
                        outputStr.addElement(substr);
                    }
                }
                // Skips the two characters of the marker.
                caret = caret + 2;
            } catch (StringIndexOutOfBoundsException e)
            {
                // The part is too wide, or it is the last part: wrap it.
                String targetStr = null;
                // endIdx still holds the part's start. A marker found means the part was too wide,
                // so only that part is wrapped and caret moves past the marker. With caret -1, the
                // rest of the string is wrapped, and the loop then ends.
                if (caret != -1)
                {
                    targetStr = str.substring(endIdx, caret);
                    caret = caret + 2;

                }
                else
                {
                    targetStr = str.substring(startIdx, str.length());
                }
                sepLines4Wrapping(targetStr, fontSize, baseFName, fLength,
                                  outputStr, fController, fieldHeight, bidi);
            }
            lineNo++;
        }
        return outputStr;
    }

    /**
        * Wraps the value into lines for the field described by bFieldInfo.
        * If isMultiline is false, the field is treated as having one line.
        **/
    public static Vector wrapAndSeparateLinesForOneField(String value,
                                                         Hashtable bFieldInfo,
                                                         FontController fController) throws Exception
    {
        // Multiline by default: the number of lines is capped by the field height.
        return wrapAndSeparateLinesForOneField(value, bFieldInfo, fController,
                                               true);
    }

    public static Vector wrapAndSeparateLinesForOneField(String value,
                                                         Hashtable bFieldInfo,
                                                         FontController fController,
                                                         boolean isMultiline) throws Exception
    {
        int fontSize = ((Integer)bFieldInfo.get("FontSize")).intValue();
        String fontName = (String)bFieldInfo.get("BaseFontName");
        int fLength = ((Integer)bFieldInfo.get("FieldLength")).intValue();
        int fHeight = ((Integer)bFieldInfo.get("FieldHeight")).intValue();
        Vector splittedContents;
        // For a single-line field, fHeight 1 gives (int)(1 / fontSize) = 0 for sizes above 1,
        // which is raised to one line, so everything past the first line is joined into it.
        if (isMultiline)
            splittedContents =
                    wrapAndSeparateLines(value, fontSize, fontName, fLength, fHeight,
                                         fController);
        else
            splittedContents =
                    wrapAndSeparateLines(value, fontSize, fontName, fLength, 1,
                                         fController);
        return splittedContents;
    }

    /**
     * Returns the /AS appearance-state name with its slash, such as "/Yes" from "/AS /Yes".
     * Returns null when refStr is null, has no /AS, or the first non-space character after /AS is
     * not "/".
     */
    public static String getCheckBoxValue(String refStr, Hashtable objects)
    {
        String onVal = refStr;
        if (onVal == null)
            return null;
        int asStart = onVal.indexOf("/AS");
        if (asStart != -1)
        {
            int length = onVal.length();
            int refer_length = length;
            int rIdx = asStart + 3;
            char c;
            for (int n = rIdx; n < refer_length; n++)
            {
                c = onVal.charAt(n);
                if (c <= 32) // SPACE:32
                    continue;
                else if (c == '/') // NAME
                    return onVal.substring(n,
                                           PDFObjectTokenizer.getNameEndIdx(n,
                                                                            length,
                                                                            onVal));
                break;
            }
        }
        return null;
    }

    /**
     * Finds the normal appearance object of a widget. A numeric /N value is the object number. An
     * /N dictionary has several states, and the object number is taken after the widget's current
     * /AS state name. For "/AP<</N<</Yes 15 0 R/Off 16 0 R>>>>" with "/AS /Yes", the result is 15.
     * Returns null when there is no /AP or no match, or after a logged exception.
     */
    public static Integer getAPKey(String obj, Hashtable objects)
    {
        try
        {
            if (obj == null)
            {
                return null;
            }
            String field = obj;
            // Does this field have /AP entry?
            int fIdx = obj.indexOf("/AP");
            if (fIdx == -1)
                return null;
            // get the sub string relating to dictionary of AP.
            fIdx = obj.indexOf("<<", fIdx);
            int dLevel = PDFObjectTokenizer.getDictionaryEndIdx(fIdx,
                                                                obj.length(),
                                                                obj);
            // get the stirng of AP Dictionary including "<<" and ">>".
            obj = obj.substring(fIdx, dLevel);
            if (obj != null)
            {
                // Both "/N<<" and "/N " are accepted; i starts two characters past "/N" and moves
                // to the first non-space character, which decides the case.
                int s = obj.indexOf("/N<<");
                if (s == -1)
                    s = obj.indexOf("/N ");
                int length = obj.length();
                char c = 0;
                int i = s + 2;
                for (int n = i; n < length; n++)
                {
                    c = obj.charAt(n);
                    if (c <= 32)
                        continue;
                    i = n;
                    break;
                }
                if (('0' <= c && c <= '9')) // When /N entry has number(s).
                {
                    return new Integer(getInteger(i, obj));
                }
                else if (c == '<') // When /N entry has dictionary.
                {
                    // In case there are many entries corresponding to /N.
                    // Obtain ref from entry corresponding to appearance state.
                    String apState =
                        FormUtil.getCheckBoxValue(field, objects);
                    s = obj.indexOf(apState, i);
                    if (s != -1)
                    {
                        return new Integer(getInteger(s +
                                                      apState.length(), obj));
                    }
                }
            }
        } catch (Exception e)
        {
            Logger.log(e);
        }
        return null;
    }

    /**
     * Returns the object number after /N, for an /AP whose /N comes before the first ">>" after
     * /AP: "/AP<</N 15 0 R>>" gives 15. Returns null without /AP, when /N lies beyond that ">>",
     * or when the value is not a number, such as an /N dictionary.
     */
    public static Integer getAPRef(String value)
    {
        try
        {
            if (value == null)
            {
                return null;
            }
            int apIdx = value.indexOf("/AP");
            int apIdx_n = value.indexOf("/N", apIdx);
            int eIdx = value.indexOf(">>", apIdx);
            if ((apIdx == -1) || (apIdx_n >= eIdx))
            {
                return null;
            }
            StringTokenizer sTok =
                new StringTokenizer(value.substring(apIdx_n, eIdx));
            sTok.nextToken();
            return new Integer(sTok.nextToken());
        } catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Replaces the text from /AP through the first ">>" after it with "/AP<</N k 0 R>>", which
     * drops any /D or /R appearances. Returns null when /AP or ">>" is missing, or on an
     * exception.
     */
    public static String changeAPRef(String value, Integer apKey)
    {
        try
        {
            if (value == null)
            {
                return null;
            }
            int apIdx = value.indexOf("/AP");
            int eIdx = value.indexOf(">>", apIdx);
            if ((apIdx == -1) || (eIdx == -1))
            {
                return null;
            }
            StringBuffer sBuf = new StringBuffer(value);
            sBuf =
                    VersionUtil.replace(sBuf, apIdx, eIdx + 2, "/AP" + "<<" + "/N" + " " +
                                        apKey + " 0 " + "R" + ">>");
            return sBuf.toString();
        } catch (Exception e)
        {
            return null;
        }

    }

    /**
     * Returns the name after /Name in a font object, slash included, so "/Name /F1" yields "/F1".
     * Returns null when it is absent or not a name.
     */
    public static String getFontName(Integer key, Hashtable objects)
    {
        try
        {
            String value = (String)objects.get(key);
            int sIdx = value.indexOf("/Name");
            if (sIdx != -1)
            {
                int length = value.length();
                char c;
                for (int n = sIdx + 5; n < length; n++)
                {
                    c = value.charAt(n);
                    if (c == '/')
                    {
                        int endIdx =
                            PDFObjectTokenizer.getNameEndIdx(n, length, value);
                        return value.substring(n, endIdx);
                    }
                    else if (c <= 32)
                        continue;
                    else
                        break;
                }
            }
        } catch (Exception e)
        {
            Logger.log(e);
        }
        return null;
    }

    /**
     * Builds a new Form XObject as the normal appearance of widget wKey and makes the widget's /AP
     * /N point to it. It returns the new object number, or null after a logged error. The stream
     * gets a /BBox sized from /Rect, the font resource fontKey, and text copied from the widget's
     * existing appearance stream. objNo is not read.
     */
    public static Integer createAP(Integer wKey, Integer fontKey,
                                   Integer objNo,
                                   PDFParser parser) throws Exception

    {
        Hashtable objects = parser.getObjectStorage();
        Vector objectNo = parser.getObjectNumbers();
        Vector reuseAloc = parser.getReuseNumbers();
        // This equals the number addNewObject assigns below, since both take the last entry of the
        // same Vector plus one. That is what makes the "/N newRef 0 R" written into the widget
        // match the stored object.
        Integer newRef =
            new Integer(((Integer)objectNo.elementAt(objectNo.size() -
                                                     1)).intValue() + 1);
        try
        {
            String wObj = (String)objects.get(wKey);

            // For Rectangle Size
            int sIdx = wObj.indexOf("/Rect");
            int start = wObj.indexOf("[", sIdx);
            start = start + 1;
            int end = wObj.indexOf("]", sIdx);
            StringTokenizer st =
                new StringTokenizer(wObj.substring(start, end));
            float offset1_x =
                VersionUtil.parseFloat(st.nextToken());
            float offset1_y =
                VersionUtil.parseFloat(st.nextToken());
            float offset2_x =
                VersionUtil.parseFloat(st.nextToken());
            float offset2_y =
                VersionUtil.parseFloat(st.nextToken());

            // For /R000 Field Contents as XObject
            String fontName = getFontName(fontKey, objects);

            /********************************
                *    Get Rotation Angle          *
                *******************************/
            //** angle is the /R value of the /MK entry

            int alIdx = wObj.indexOf("/MK");
            // The rotation is read from /R inside the widget's /MK dictionary and stays -1 when
            // absent.
            int angle = -1;
            if (alIdx != -1)
            {
                try
                {
                    String rotateStr =
                        FormUtil.getDictionary(alIdx + 3, wObj);
                    if (rotateStr != null)
                    {
                        alIdx = rotateStr.indexOf("/R");
                        if (alIdx != -1)
                        {
                            angle =
                                    Integer.parseInt(FormUtil.getInteger(alIdx + 2, rotateStr));
                        }
                    }
                } catch (Exception e)
                {
                    Logger.log(e, 1);
                }
            }

            StringBuffer strBuf = new StringBuffer();
            strBuf.append(newRef.toString() + " 0 obj\r\n");
            strBuf.append("<< " + "/Length 0 ");
            strBuf.append("/SubType /Form ");
            // For a quarter turn, the box's width and height are swapped, and a /Matrix is added
            // that combines the FPUtil rotation matrix for the angle with a translation by the box
            // height.
            if ((angle != 90) && (angle != 270) && (angle != -90))
            {
                strBuf.append("/BBox" + " " + "[" + " " + "0 0 " +
                              FPUtil.getDistance(offset2_x, offset1_x) +
                              " " +
                              FPUtil.getDistance(offset2_y, offset1_y) +
                              " " + "]" + " ");
            }
            else
            {
                float fWidth = FPUtil.getDistance(offset2_y, offset1_y);
                float fHeight = FPUtil.getDistance(offset2_x, offset1_x);
                strBuf.append("/BBox" + " " + "[" + " " + "0 0 " + fWidth +
                              " " + fHeight + " " + "]" + " ");
                float[] matrixNums = null;
                float[] rotMatrix = FPUtil.getRotateNumbers(angle);
                float[] dMatrix = FPUtil.getTransNumbers(fHeight, 0f);
                matrixNums = FPUtil.productMatrix(rotMatrix, dMatrix);
                strBuf.append("/Matrix [ ");
                for (int i = 0; i < matrixNums.length; i++)
                {
                    strBuf.append(matrixNums[i]);
                    strBuf.append(" ");
                }
                strBuf.append("] ");
            }
            strBuf.append("/Resources <<" + " /ProcSet [ /PDF /Text ] ");

            strBuf.append("/Font" + " <<" + " ");
            if (fontName == null)
            {
                strBuf.append('/' + "null");
            }
            else
            {
                strBuf.append(fontName);
            }

            // The font's generation number is taken from the reuse-number Vector at the font's
            // position in the object-number Vector; the two lists are parallel.
            strBuf.append(" " + fontKey.toString() + " " +
                          reuseAloc.elementAt(objectNo.indexOf(fontKey)) +
                          " R " + ">>" + " >>" + " >>\r\n");
            strBuf.append("stream\r\n");

            Integer apRef = getAPRef(wObj);
            if (apRef != null)
            {
                String apStr = (String)objects.get(apRef);

                int flate = apStr.indexOf("/FlateDecode");
                int sIdxOfStream = getStartIdxOfStream(apStr);
                int endOfStream = getEndOfStream(apStr);
                if (sIdxOfStream != -1)
                {
                    // Only existing streams longer than 15 characters are copied. A "/Tx" more
                    // than 10 characters into the stream limits the copy to the text before it. A
                    // stream is copied whole only when it has no /Tx and is not FlateDecode
                    // compressed.
                    if ((endOfStream - sIdxOfStream) > 15)
                    {
                        int eeIdx = apStr.indexOf("/Tx");
                        if ((eeIdx != -1) && ((eeIdx - sIdxOfStream) > 10))
                        {
                            strBuf.append(apStr.substring(sIdxOfStream,
                                                          eeIdx));
                        }
                        // Copy the whole stream only if it is neither compressed nor has /Tx.
                        else if ((flate == -1) && (eeIdx == -1))
                        {
                            strBuf.append(apStr.substring(sIdxOfStream,
                                                          endOfStream));
                        }
                    }
                }
            }
            strBuf.append(" \r\n");
            strBuf.append("endstream\r\n" + "endobj\r\n");
            addNewObject(strBuf.toString(),
                         new PDFObjectDictionary(parser));
            StringBuffer wigBuf = new StringBuffer(wObj);
            // Without an /AP entry, "/AP << /N newRef 0 R >>" is inserted right after the widget's
            // first "<<". Otherwise the text between "/N " and the next "R" is replaced with
            // "newRef 0". This assumes /N comes before any other "R" after /AP.
            int dataIdx = FPUtil.getDictAttrIndex(wObj, "/AP");
            if (dataIdx == -1)
            {
                int sIdx2 = wObj.indexOf("<<");
                wigBuf =
                        VersionUtil.replace(wigBuf, sIdx2, sIdx2 + "<<".length(),
                                            "<< " + "/AP" + " <<" + " " + "/N" + " " +
                                            newRef.toString() + " " + "0 " + "R" + " >>\r\n");
            }
            else
            {
                int dataIdxN = wObj.indexOf("/N", dataIdx);
                int dataIdxR = wObj.indexOf("R", dataIdx);
                wigBuf =
                        VersionUtil.replace(wigBuf, dataIdxN + 3, dataIdxR - 1, newRef.toString() +
                                            " 0");
            }
            objects.put(wKey, wigBuf.toString());
            return newRef;
        } catch (Exception e)
        {
            Logger.log("New AP can't be created because of unexpected exception. Please refer to following line",
                       1);
            Logger.log(e);
            return null;
        }
    }

    /**
     * Index just past the first "stream", moved forward over any CR or LF characters, giving the
     * first byte of the data.
     */
    public static int getStartIdxOfStream(String obj)
    {
        int startIdx = obj.indexOf("stream") + 6;
        for (; ; )
        {
            if ((obj.charAt(startIdx) == '\r') ||
                (obj.charAt(startIdx) == '\n'))
                ++startIdx;
            else
            {
                break;
            }
        }
        return startIdx;
    }

    /**
     * Finds a "stream" preceded by whitespace or ">", so the tail of "endstream" is not matched,
     * and returns the index after it. Exactly one end-of-line is skipped: CR LF (2 characters) or
     * LF (1). A lone CR is not skipped here. Returns -1 when no such keyword exists.
     */
    public static int getStartIndex4stream(String obj)
    {
        int start = 0;
        int streamStrIdx = -1;
        while ((start = obj.indexOf("stream", start)) != -1)
        {
            if ((obj.charAt(start - 1) <= 32) /** SPACE code **/
                || obj.charAt(start - 1) == '>')
            {
                streamStrIdx = start + 6;
                break;
            }
            start = start + 6;
        }
        //** In case the stream word has not find yet
        if (streamStrIdx == -1)
        {
            return -1;
        }
        else
        {
            char c0 = obj.charAt(streamStrIdx);
            char c1 = obj.charAt(streamStrIdx + 1);
            if (c0 == '\r')
            {
                if (c1 == '\n')
                    streamStrIdx = streamStrIdx + 2;
            }
            else if (c0 == '\n')
                streamStrIdx = streamStrIdx + 1;
        }
        return streamStrIdx;
    }

    public static int getStartIndex4stream_backward_compatible(String obj)
    {
        int start = 0;
        int streamStrIdx = -1;
        while ((start = obj.indexOf("stream", start)) != -1)
        {
            if ((obj.charAt(start - 1) <= 32) /** SPACE code **/
                || obj.charAt(start - 1) == '>')
            {
                streamStrIdx = start + 6;
                break;
            }
            start = start + 6;
        }
        //** In case the stream word has not find yet
        if (streamStrIdx == -1)
        {
            return -1;
        }
        else
        {
            char c0 = obj.charAt(streamStrIdx);
            char c1 = obj.charAt(streamStrIdx + 1);
            // Unlike getStartIndex4stream, a lone CR after "stream" is also skipped.
            if (c0 == '\r')
            {
                if (c1 == '\n')
                    streamStrIdx = streamStrIdx + 2;
                else
                    streamStrIdx = streamStrIdx + 1; /** \r **/
            }
            else if (c0 == '\n')
                streamStrIdx = streamStrIdx + 1;
        }
        return streamStrIdx;
    }

    public static int getEndOfStream(String obj)
    {
        return getEndIndex4stream(obj, 0);
    }

    /**
     * Index of "endstream" at or after start, moved back over the CR and LF characters before it,
     * so it is the exclusive end of the data: "...ET\r\nendstream" gives the index of the CR. -1
     * when absent.
     */
    public static int getEndIndex4stream(String obj, int start)
    {
        int streamEndIdx = obj.indexOf("endstream", start);

        if (streamEndIdx != -1)
        {
            for (; ; )
            {
                if ((obj.charAt(streamEndIdx - 1) == '\r') ||
                    (obj.charAt(streamEndIdx - 1) == '\n'))
                    --streamEndIdx;
                else
                    break;
            }
        }
        return streamEndIdx;
    }

    /**
     * Object numbers listed in /Kids, or null when there is no /Kids entry or an exception is
     * logged.
     */
    public static Vector getKidsObjNo(String value)
    {
        Vector fields = null;
        try
        {
            int index = value.indexOf("/Kids");
            if (index != -1)
            {
                String kidArray = getArray(index + 5, value);
                fields = parseArrayWithRef(kidArray);
            }
            else
            {
                return null;
            }
        } catch (Exception e)
        {
            Logger.log(e);
        }
        return fields;
    }

    /**
     * For every text field in fields (name to a table with FieldKey, FontKey, WidgetKeys and
     * ApKeys), creates an appearance for each widget that has none. The new number is stored in
     * ApKeys at the widget's position, since WidgetKeys and ApKeys are parallel lists.
     */
    public static void addAPToWidget(Hashtable fields,
                                     PDFParser parser) throws Exception
    {
        Enumeration e = fields.keys();
        Vector appearances = null;
        Vector widKeys = null;
        Hashtable apInfo = null;
        Integer newAPRef = null;
        Hashtable objects = parser.getObjectStorage();
        Integer widgetKey = null;
        Integer fontKey = null;
        String fName = null;
        while (e.hasMoreElements())
        {
            fName = (String)e.nextElement();
            apInfo =
                    (Hashtable)fields.get(fName); //** Widget Field Key get from widKeys
            widgetKey = (Integer)apInfo.get("FieldKey");
            int fieldType = FormUtil.getFieldType(widgetKey, objects);
            // The type is read from the object in FieldKey; all non-text fields are skipped.
            if (fieldType != 100) // only text fields
                continue;
            fontKey = (Integer)apInfo.get("FontKey");
            widKeys = (Vector)apInfo.get("WidgetKeys");
            appearances = (Vector)apInfo.get("ApKeys");
            for (int n = 0; n < widKeys.size(); n++)
            {
                Integer APRef = (Integer)appearances.elementAt(n);
                if (APRef != null)
                    continue;
                newAPRef =
                        FormUtil.createAP((Integer)widKeys.elementAt(n), fontKey,
                                          new Integer(0), parser);
                appearances.setElementAt(newAPRef, n);
            }
        }
    }

    /**
     * Reads the object number of the format action: the first token between "/F " after /AA and
     * the next "R". "/AA<</F 20 0 R>>" gives 20. Returns null without /AA or /F, and for any
     * exception.
     */
    private static Integer getFormatKey(String value)
    {
        try
        {
            int aa = value.indexOf("/AA");
            String format = null;
            if (aa != -1)
            {
                int form = value.indexOf("/F ", aa);
                if (form != -1)
                {
                    int top_r = value.indexOf("R", form + 2);
                    StringTokenizer sTok =
                        new StringTokenizer(value.substring(form + 2, top_r));
                    format = sTok.nextToken();
                }
                else
                    return null;
            }
            else
            {
                return null;
            }
            return new Integer(format);
        } catch (Exception e)
        {
            return null;
        }
    }

    /**
       * Returns the key of the format action of the field. If the field has
       * none, the format action of its parent field is looked up.
       **/
    public static Integer getFormatKey(Integer tKey, Hashtable objects)
    {
        // When the field has no format action of its own, the parent named by /Parent is checked
        // once; grandparents are not searched.
        String target = (String)objects.get(tKey);
        Integer format = getFormatKey(target);
        if (format != null)
            return format;
        else
        { //if action is executed in parent field
            int parent = target.indexOf("/Parent");
            if (parent != -1)
            {
                String refNo =
                    getInteger(parent + "/Parent".length(), target);
                return getFormatKey((String)objects.get(new Integer(refNo)));
            }
            else
                return null;
        }
    }

    /**
       * This method is to get the key number of the
       * object which executes the calculation styled JavaScript
       * (the /C entry of the /AA dictionary).
       **/
    public static Integer getCalculationKey(Integer value, Hashtable objects)
    {
        // Reads the object number of the calculate action: the first token between "/C " after /AA
        // and the next ">>". "/AA<</C 21 0 R>>" gives 21. Returns null when it is missing or on
        // any exception.
        String target = (String)objects.get(value);
        try
        {
            int aa = target.indexOf("/AA");
            String cal = null;
            if (aa != -1)
            {
                int calc = target.indexOf("/C ", aa);
                if (calc != -1)
                {
                    int top_r = target.indexOf(">>", calc + 2);
                    StringTokenizer sTok =
                        new StringTokenizer(target.substring(calc + 2, top_r));
                    cal = sTok.nextToken();
                }
                else
                    return null;
            }
            else
                return null;
            return new Integer(cal);
        } catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Joins all whitespace-separated tokens with no separator, dropping one trailing backslash
     * from each token. "ab\ cd" gives "abcd", and "a b" gives "ab". Errors are logged, and the
     * text joined so far is returned.
     */
    public static String removeLineSeparator(String result)
    {
        StringBuffer buff = new StringBuffer();
        try
        {
            StringTokenizer sTok = new StringTokenizer(result);
            while (sTok.hasMoreTokens())
            {
                String token = sTok.nextToken();
                int len = token.length();
                if (token.charAt(len - 1) == '\\')
                    buff.append(token.substring(0, len - 1));
                else
                    buff.append(token);
            }
        } catch (Exception e)
        {
            Logger.log(e);
        }
        return buff.toString();
    }

    /**
     * Renames keys of cMatchInfo (dotted names of up to three parts) from local names to remote
     * names, using fMatchInfo, which maps remote paths (keys) to local paths (values). With
     * fMatchInfo {"R.X" to "L.Y"}, the cMatchInfo key "L.Y" becomes "R.X". Keys without a match,
     * and keys with more than three parts, are left unchanged. Errors are logged and end the
     * method.
     */
    public static void nameMapping(Hashtable cMatchInfo,
                                   Hashtable fMatchInfo)
    {
        try
        {
            // The loop below enumerates this copy, because entries of cMatchInfo are removed and
            // re-added under new keys while it runs.
            Hashtable fieldTable = (Hashtable)cMatchInfo.clone();
            // Names per level: taken from the values (local) and keys (remote) of fMatchInfo.
            Vector[] localNames = new Vector[3];
            Vector[] remoteNames = new Vector[3];

            for (int i = 0; i < remoteNames.length; i++)
            {
                remoteNames[i] = new Vector();
                localNames[i] = new Vector();
            }

            // Builds the per-level lists. The same index across remoteNames[0..2] and
            // localNames[0..2] describes one path. lIdx carries that index from one level to the
            // next within a single fMatchInfo entry. A value with fewer parts than its key throws
            // and ends the whole method through the outer catch.
            Enumeration e = fMatchInfo.keys();
            while (e.hasMoreElements())
            {
                String key = (String)e.nextElement();
                String itemVal = (String)fMatchInfo.get(key);
                StringTokenizer sTok = new StringTokenizer(key, ".");
                StringTokenizer sTok2 =
                    new StringTokenizer(itemVal, ".");
                int dimensionNo = sTok.countTokens();

                String fromToken = null;
                String toToken = null;
                int lIdx = -1;
                for (int i = 0; i < dimensionNo; i++)
                {
                    fromToken = sTok.nextToken();
                    toToken = sTok2.nextToken();
                    String v1_level = null;
                    switch (i)
                    {
                    case 0:
                        // At level 0, an existing entry for the same local first part is reused;
                        // otherwise a new path index is started.
                        lIdx = localNames[0].indexOf(toToken);
                        if (lIdx == -1)
                        {
                            remoteNames[0].addElement(fromToken);
                            localNames[0].addElement(toToken);
                            lIdx = remoteNames[0].size() - 1;
                        }
                        break;
                    case 1:
                        try
                        {
                            v1_level = (String)localNames[1].elementAt(lIdx);
                        } catch (Exception ex)
                        {
                            v1_level = null;
                        }
                        // An empty slot at this level is filled at lIdx. A different name already
                        // there means another path shares the first part: a later index with the
                        // same level-0 and level-1 names is looked for. If none is found, the
                        // level-0 pair is copied to a new index, so the levels stay aligned.
                        if (v1_level == null)
                        {
                            if (lIdx == remoteNames[1].size())
                            {
                                remoteNames[1].addElement(fromToken);
                                localNames[1].addElement(toToken);
                            }
                            else
                            {
                                remoteNames[1].setElementAt(fromToken, lIdx);
                                localNames[1].setElementAt(toToken, lIdx);
                            }
                        }
                        else if (!v1_level.equals(toToken))
                        {
                            boolean isFound = false;
                            String tName1 = (String)localNames[0].elementAt(lIdx);
                            int sIdx = lIdx;
                            while ((sIdx = localNames[1].indexOf(toToken, sIdx + 1)) != -1)
                            {
                                if (tName1.equals((String)localNames[0].elementAt(sIdx)))
                                {
                                    isFound = true;
                                    lIdx = sIdx;
                                    break;
                                }
                            }
                            if (!isFound)
                            {
                                remoteNames[0].addElement(remoteNames[0].elementAt(lIdx));
                                localNames[0].addElement(tName1);

                                remoteNames[1].addElement(fromToken);
                                localNames[1].addElement(toToken);

                                lIdx = remoteNames[1].size() - 1;
                            }
                        }
                        break;
                    case 2:
                        try
                        {
                            v1_level = (String)localNames[2].elementAt(lIdx);
                        } catch (Exception ex)
                        {
                            v1_level = null;
                        }
                        if (v1_level == null)
                        {
                            if (lIdx == remoteNames[2].size())
                            {
                                remoteNames[2].addElement(fromToken);
                                localNames[2].addElement(toToken);
                            }
                            else
                            {
                                remoteNames[2].setElementAt(fromToken, lIdx);
                                localNames[2].setElementAt(toToken, lIdx);
                            }
                        }
                        else if (!v1_level.equals(toToken))
                        {
                            boolean isFound = false;
                            String tName1 = (String)localNames[0].elementAt(lIdx);
                            String tName2 = (String)localNames[1].elementAt(lIdx);
                            int sIdx = lIdx;
                            while ((sIdx = localNames[2].indexOf(toToken, sIdx + 1)) != -1)
                            {
                                if (tName1.equals((String)localNames[0].elementAt(sIdx)) &&
                                    tName2.equals((String)localNames[1].elementAt(sIdx)))
                                {
                                    isFound = true;
                                    lIdx = sIdx;
                                    break;
                                }
                            }
                            if (!isFound)
                            {
                                remoteNames[0].addElement(remoteNames[0].elementAt(lIdx));
                                localNames[0].addElement(tName1);

                                remoteNames[1].addElement(remoteNames[1].elementAt(lIdx));
                                localNames[1].addElement(tName2);

                                remoteNames[2].addElement(fromToken);
                                localNames[2].addElement(toToken);
                                lIdx = remoteNames[2].size() - 1;
                            }
                        }
                        break;
                    default:
                        break;
                    }
                }
            }
            // Only the last part is matched with exact case through indexOf; the earlier parts are
            // compared ignoring case.
            for (e = fieldTable.keys(); e.hasMoreElements(); )
            {
                boolean hasItem = false;
                int lIdx = 0;
                String key = (String)e.nextElement();
                StringTokenizer sTok = new StringTokenizer(key, ".");
                int dimension = sTok.countTokens();
                String rName = null;
                String rName1 = null;
                String rName2 = null;
                if (dimension == 1)
                    rName = sTok.nextToken();
                else if (dimension == 2)
                {
                    rName = sTok.nextToken();
                    rName1 = sTok.nextToken();
                }
                else if (dimension == 3)
                {
                    rName = sTok.nextToken();
                    rName1 = sTok.nextToken();
                    rName2 = sTok.nextToken();
                }

                switch (dimension)
                {
                case 3:
                    for (; (lIdx = localNames[2].indexOf(rName2, lIdx)) != -1; lIdx++)
                    {
                        String fName1 = (String)localNames[0].elementAt(lIdx);
                        String fName2 = (String)localNames[1].elementAt(lIdx);
                        if (rName.equalsIgnoreCase(fName1) &&
                            rName1.equalsIgnoreCase(fName2))
                        {
                            String tString =
                                (String)remoteNames[0].elementAt(lIdx) +
                                "." +
                                (String)remoteNames[1].elementAt(lIdx) +
                                "." +
                                (String)remoteNames[2].elementAt(lIdx);

                            // The deepest match renames the whole key. When it fails, control
                            // falls through to shallower levels, which replace only the matched
                            // prefix and keep the remaining parts, as in "R" + "." + rName1 for a
                            // one-level match.
                            cMatchInfo.put(tString, cMatchInfo.remove(key));
                            hasItem = true;
                            break;
                        }
                    }
                    if (hasItem)
                    {
                        break;
                    }
                    /** PASS THROUGH **/
                case 2:
                    // Two-level match: the key's second part must equal a level-1 local name, and
                    // its first part must match that path's level-0 name ignoring case.
                    lIdx = 0;
                    while ((lIdx = localNames[1].indexOf(rName1, lIdx)) != -1)
                    {
                        String fName1 = (String)localNames[0].elementAt(lIdx);
                        if (!rName.equalsIgnoreCase(fName1))
                        {
                            lIdx++;
                            continue;
                        }
                        String tString;
                        if (dimension == 2)
                            tString =
                                    (String)remoteNames[0].elementAt(lIdx) +
                                    "." +
                                    (String)remoteNames[1].elementAt(lIdx);
                        else
                        {
                            tString =
                                    (String)remoteNames[0].elementAt(lIdx) +
                                    "." +
                                    (String)remoteNames[1].elementAt(lIdx) + "." + rName2;
                        }
                        cMatchInfo.put(tString, cMatchInfo.remove(key));
                        hasItem = true;
                        break;
                    }
                    if (hasItem)
                    {
                        break;
                    }
                    /** PASS THROUGH **/
                case 1:
                    // One-level match: only the first part is mapped, using the first path that
                    // starts with it.
                    lIdx = localNames[0].indexOf(rName);
                    if (lIdx != -1)
                    {
                        String tString;
                        if (dimension == 1)
                            tString =
                                    (String)remoteNames[0].elementAt(lIdx);
                        else if (dimension == 2)
                        {
                            tString =
                                    (String)remoteNames[0].elementAt(lIdx) + "." + rName1;
                        }
                        else
                        {
                            tString =
                                    (String)remoteNames[0].elementAt(lIdx) + "." + rName1 + "." +
                                    rName2;
                        }
                        cMatchInfo.put(tString, cMatchInfo.remove(key));
                    }
                    break;
                default:
                    break;
                }
            }
        } catch (Exception e)
        {
            Logger.log(e);
        }
    }

    public static void modifyDocSummary(Integer catalogKey,
                                        Hashtable docInfo, String title)
    {
        /**
           * Sets the /Producer entry and the /ModDate entry of the object,
           * adding them if they are missing.
           **/
        if (catalogKey == null)
            return;
        try
        {
            // docInfo here maps object numbers to object text. The /Producer string content is
            // replaced with title, ending at the first ")" not preceded by a backslash; without
            // /Producer, the entry is inserted after the first "<<".
            String str = (String)docInfo.get(catalogKey);
            StringBuffer strBuf = new StringBuffer(str);

            // For Producer
            String key = "/Producer";
            int sIdx = str.indexOf(key);
            if (sIdx != -1)
            {
                int sIdx2 = str.indexOf("(", sIdx);
                int eIdx2 = sIdx2;
                while ((eIdx2 = str.indexOf(")", eIdx2 + 1)) != -1)
                    if (str.charAt(eIdx2 - 1) != '\\')
                        break;
                strBuf =
                        VersionUtil.replace(strBuf, sIdx2 + 1, eIdx2, title);
            }
            else
            {
                int sIdx2 = str.indexOf("<<");
                if (sIdx2 != -1)
                    strBuf.insert(sIdx2 + 2, " /Producer (" +
                                               title + ") ");
            }

            // For Modified Date
            str = strBuf.toString();

            key = "/ModDate";
            sIdx = str.indexOf(key);
            // Calendar.getInstance uses the default time zone. Single-digit month and day get a
            // leading zero, giving the "D:" + year + month + day form of PDF dates, without a time
            // part.
            Calendar date = Calendar.getInstance(Locale.ENGLISH);
            String year = "D:" + Integer.toString(date.get(Calendar.YEAR));
            String month =
                Integer.toString(date.get(Calendar.MONTH) + 1);
            month = (month.length() == 1) ? "0" + month : month;
            String day = Integer.toString(date.get(Calendar.DATE));
            day = (day.length() == 1) ? "0" + day : day;
            String newModDate = year + "" + month + "" + day;

            // str was refreshed from the buffer above, so these offsets already include the
            // /Producer change.
            if (sIdx != -1)
            {
                int sIdx2 = str.indexOf("(", sIdx);
                strBuf =
                        VersionUtil.replace(strBuf, sIdx2 + 1, str.indexOf(")", sIdx2), newModDate);
            }
            else
            {
                int sIdx2 = str.indexOf("<<");
                if (sIdx2 != -1)
                    strBuf.insert(sIdx2 + 2, " /ModDate (" +
                                              newModDate + ") ");
            }

            //** Set back to docInfo as Hashtable
            docInfo.put(catalogKey, strBuf.toString());

        } catch (Exception e)
        {
            Logger.log(e);
        }
    }


    /**
     * Reads the /Pages reference of the catalog (the number starting seven characters after
     * "/Pages") and collects the leaf page object numbers in tree order. Errors are logged, and
     * the pages found so far are returned.
     */
    public static Vector getPageKeys(Integer rootKey,
                                     Hashtable docInfo)
    {
        Vector pageKeys = new Vector();
        try
        {
            Integer rootPageKey = null;
            String rootStr = (String)docInfo.get(rootKey);
            int pageIdx = rootStr.indexOf("/Pages");
            if (pageIdx != -1)
                rootPageKey =
                        new Integer(getInteger(pageIdx + 7, rootStr));
            FormUtil.getPageKeys(rootPageKey, docInfo, pageKeys);
        } catch (Exception e)
        {
            Logger.log(e);
        }
        return pageKeys;
    }


    /**
     * Visits /Kids in array order. A kid whose text contains "/Pages" is treated as an inner node
     * and recursed into, and any other kid is added as a page, so pageKeys ends up in document
     * order. Returns without change when there is no /Kids or the array is empty.
     */
    protected static void getPageKeys(Integer root, Hashtable docInfo,
                                      Vector pageKeys) throws Exception
    {
        String pagesStr = (String)docInfo.get(root);
        String kidsArrayStr = null;
        int kidsIdx = pagesStr.indexOf("/Kids");
        if (kidsIdx != -1)
        {
            kidsArrayStr = getArray(kidsIdx + 5, pagesStr);
        }
        else
            return;
        Vector kidsKey = FormUtil.parseArrayWithRef(kidsArrayStr);
        if (kidsKey == null)
            return;
        if (kidsKey != null)
        {
            for (int i = 0; i < kidsKey.size(); i++)
            {
                String str = (String)docInfo.get((Integer)kidsKey.elementAt(i));
                int typeIdx = str.indexOf("/Pages");
                if (typeIdx != -1)
                {
                    Integer kidKey = (Integer)kidsKey.elementAt(i);
                    FormUtil.getPageKeys(kidKey, docInfo, pageKeys);
                }
                else
                    pageKeys.addElement(kidsKey.elementAt(i));
            }
        }
    }

    /**
     * Returns the annotation object numbers of a page. /Annots can be an inline array or a
     * reference to an array object, and in the second case that object's text is parsed. Every
     * Exception and Throwable is ignored, and the Vector as it stood is returned: initially empty,
     * or null for an empty array.
     */
    public static Vector getWidgetKeys(Integer pageKey, Hashtable docInfo)
    {
        Vector widKeyList = new Vector();
        try
        {
            String pageStr = (String)docInfo.get(pageKey);
            Page page = (Page)Page.createInstance(pageStr, docInfo);
            String annots = page.getAnnots();

            if (annots.indexOf("[") == -1)
            {
                StringTokenizer sTok = new StringTokenizer(annots);
                String refArray =
                    (String)docInfo.get(new Integer(sTok.nextToken()));
                widKeyList = FormUtil.parseArrayWithRef(refArray);
            }
            else
            {
                widKeyList = FormUtil.parseArrayWithRef(annots);
            }
        } catch (Exception e)
        {

        } catch (Throwable th)
        {

        }
        return widKeyList;
    }

    /**
         * This method seek AcroForm object number from pdf document
         * If the AcroForm object is represented as reference,
         * this method obtain own number object.
         * If the AcroForm object is represented as a dictionary directly
         * in the root object, this method moves it into a new object and
         * replaces it with a reference.
         **/
    public static Integer getAcroFormKey(Integer catalogKey,
                                         PDFObjectDictionary pdfObjectDic) throws Exception
    {
        // Returns the object number of the catalog's /AcroForm. An inline dictionary is first
        // moved into a new object, and the catalog text is changed to refer to it. Returns null
        // without /AcroForm.
        Hashtable objects = pdfObjectDic.getObjectStorage();
        Vector objectNumbers = pdfObjectDic.getObjectNumbers();
        Integer acroFormKey = null;
        String str = null;
        int catalogStartIdx = -1;
        try
        {
            str = (String)objects.get(catalogKey);
            catalogStartIdx = str.indexOf("/AcroForm");
            if (catalogStartIdx == -1)
                return null;
            acroFormKey =
                    new Integer(getInteger(catalogStartIdx + "/AcroForm".length(), str));
        } catch (NumberFormatException e)
        {
            // getInteger returns "" for an inline dictionary, so new Integer throws
            // NumberFormatException, and this handler does the move. For a catalog containing
            // "/AcroForm <</Fields[]>>", the dictionary text becomes a new object, and that span
            // in the catalog becomes "58 0 R" when 57 is the last number.
            if (catalogStartIdx != -1)
            {
                String acroFormStr =
                    getDictionary(catalogStartIdx + "/AcroForm".length(), str);
                Integer lastKey =
                    (Integer)objectNumbers.elementAt(objectNumbers.size() -
                                                     1);
                acroFormKey =
                        new Integer(lastKey.intValue() + 1);
                StringBuffer tmp = new StringBuffer();
                tmp.append(acroFormKey.toString() + " 0 obj\r");
                tmp.append(acroFormStr);
                tmp.append("endobj\r");
                addNewObject(tmp.toString(), pdfObjectDic);
                // Replace Catalog object
                int sIdx = str.indexOf("<<", catalogStartIdx);
                // The replaced span starts at the first "<<" after /AcroForm and is as long as the
                // text getDictionary returned, which assumes that text starts at that "<<".
                objects.put(catalogKey,
                            VersionUtil.replace(new StringBuffer(str), sIdx,
                                                sIdx + acroFormStr.length(),
                                                acroFormKey.toString() + " 0 R").toString());
            }
        }
        return acroFormKey;
    }

    /**
     * Same move as getAcroFormKey, for a page's /Resources: a reference gives its number directly,
     * and an inline dictionary is stored as a new object and replaced in the page text by " N 0
     * R". The method is synchronized on the class, so two callers cannot both assign the next
     * number through this method at the same time.
     */
    public synchronized static Integer getResourceKey(Integer pageKey,
                                                      PDFObjectDictionary pdfObjectDic) throws Exception
    {
        Hashtable objects = pdfObjectDic.getObjectStorage();
        Vector objectNumbers = pdfObjectDic.getObjectNumbers();
        Integer resourceKey = null;
        String str = null;
        int pageStartIdx = -1;
        try
        {
            str = (String)objects.get(pageKey);
            pageStartIdx = str.indexOf("/Resources");
            resourceKey =
                    new Integer(getInteger(pageStartIdx + 11, str));
        } catch (NumberFormatException e)
        {
            if (pageStartIdx != -1)
            {
                String resourceStr =
                    getDictionary(pageStartIdx + "/Resources".length(), str);
                Integer lastKey =
                    (Integer)objectNumbers.elementAt(objectNumbers.size() -
                                                     1);
                resourceKey =
                        new Integer(lastKey.intValue() + 1);
                StringBuffer tmp = new StringBuffer();
                tmp.append(resourceKey.toString() + " 0 obj\r");
                tmp.append(resourceStr);
                tmp.append("endobj\r");
                addNewObject(tmp.toString(), pdfObjectDic);
                // Replace the resource dictionary with a reference
                int sIdx = str.indexOf("<<", pageStartIdx);

                StringBuffer objBuf = new StringBuffer(str);
                StringBuffer cnvBuf = new StringBuffer();
                cnvBuf.append(" ");
                cnvBuf.append(resourceKey);
                cnvBuf.append(" 0 R");

                objBuf = VersionUtil.replace(objBuf, sIdx, sIdx + resourceStr.length(), cnvBuf.toString());
                objects.put(pageKey, objBuf.toString());
            }
        }
        return resourceKey;
    }


    /**
     * Same move as getResourceKey, for /Annots: an inline array becomes a new object, and the page
     * refers to it. removeWidgetFromPage depends on this, so that it always edits a stand-alone
     * array object.
     */
    public static Integer getAnnotsKey(Integer pageKey,
                                       PDFObjectDictionary pdfObjectDic) throws Exception
    {
        Hashtable objects = pdfObjectDic.getObjectStorage();
        Vector objectNumbers = pdfObjectDic.getObjectNumbers();
        Integer resourceKey = null;
        String str = null;
        int pageStartIdx = -1;
        try
        {
            str = (String)objects.get(pageKey);
            pageStartIdx = str.indexOf("/Annots");
            resourceKey =
                    new Integer(getInteger(pageStartIdx + "/Annots".length(), str));
        } catch (NumberFormatException e)
        {
            if (pageStartIdx != -1)
            {
                String resourceStr =
                    getArray(pageStartIdx + "/Annots".length(), str);
                Integer lastKey =
                    (Integer)objectNumbers.elementAt(objectNumbers.size() -
                                                     1);
                resourceKey =
                        new Integer(lastKey.intValue() + 1);
                StringBuffer tmp = new StringBuffer();
                tmp.append(resourceKey.toString() + " 0 obj\r");
                tmp.append(resourceStr);
                tmp.append("endobj\r");
                addNewObject(tmp.toString(), pdfObjectDic);
                // Replace the annotation array with a reference
                int sIdx = str.indexOf("[", pageStartIdx);
                objects.put(pageKey,
                            VersionUtil.replace(new StringBuffer(str), sIdx,
                                                sIdx + resourceStr.length(),
                                                resourceKey.toString() + " 0 R").toString());
            }
        }
        return resourceKey;
    }

    /**
     * The /TU text from its "(" up to the first ")", with no unescaping; null when absent or on a
     * logged exception.
     */
    public static String getShortDesc(Integer key, Hashtable objects)
    {
        String shortDesc = null;
        try
        {
            String val = (String)objects.get(key);
            int sIdx = val.indexOf("/TU");
            if (sIdx != -1)
            {
                sIdx = val.indexOf("(", sIdx + "/TU".length());
                int eIdx = val.indexOf(")", sIdx + 1);
                shortDesc = val.substring(sIdx + 1, eIdx);
            }
        } catch (Exception e)
        {
            Logger.log(e);
        }
        return shortDesc;
    }

    public static Hashtable getAttrsFromShortDesc(Integer key,
                                                  PDFParser parser) throws FatalException

    {
        return getAttrsFromShortDesc(key, parser.getObjectStorage());
    }

    /**
     * Opening marker of the attribute block: "@{", or "<?" when there is no "@{". Both are two
     * characters long.
     */
    private static int getRepDefStartIndex(String value)
    {
        int sIdx = -1;
        try
        {
            sIdx = value.indexOf("@{");
            if (sIdx == -1)
                sIdx = value.indexOf("<?");
        } catch (Exception e)
        {
            return -1;
        }
        return sIdx;
    }

    private static int getRepDefEndIndex(int sIdx,
                                         String value)
    {
        int eIdx = -1;
        try
        {
            eIdx = value.indexOf("}@", sIdx);
            if (eIdx == -1)
                eIdx = value.indexOf("?>", sIdx);

        } catch (Exception e)
        {
            return -1;
        }
        return eIdx;
    }

    /**
     * Reads the name="value" pairs inside the /TU block between "@{" and "}@" (or "<?" and "?>"),
     * but only when /TU mentions rep_field, alias or page_break. "@{rep_field=\"true\",
     * alias=\"a\"}@" gives {rep_field: "true", alias: "a"}. Pairs are split at commas first, so
     * values cannot contain commas. A malformed pair throws FatalException, and other errors are
     * logged.
     */
    public static Hashtable getAttrsFromShortDesc(Integer key,
                                                  Hashtable objects) throws FatalException
    {
        Hashtable entries = null;
        try
        {
            String val =
                FormUtil.getShortDesc(key, objects);
            // If short description has keywords of alias and page break.
            if (val != null &&
                (val.indexOf("rep_field") != -1 ||
                 val.indexOf("alias") != -1 ||
                 val.indexOf("page_break") != -1))
            {
                int sIdx = getRepDefStartIndex(val);
                int eIdx = -1;
                // Extract string between @{ and }@
                if (sIdx != -1)
                {
                    entries = new Hashtable(2);
                    // Obtain Definitions of Repeatable Field.
                    // 2: Length of @{. Length of <? is 2.
                    eIdx = getRepDefEndIndex(sIdx + 2, val);
                    val = val.substring(sIdx + 2, eIdx).trim();
                    StringTokenizer sTok = new StringTokenizer(val, ",");
                    while (sTok.hasMoreTokens())
                    {
                        try
                        {
                            val = sTok.nextToken().trim();
                            int start = val.indexOf("=");
                            String attrName = val.substring(0, start).trim();
                            start = val.indexOf("\"");
                            int end = val.indexOf("\"", start + 1);
                            val = val.substring(start + 1, end).trim();
                            entries.put(attrName, val);
                        } catch (Exception e)
                        { // Case for invalid definition
                            throw
                                    new FatalException("Please see Repeatable Fields Short Descprion\n" +
                                                       ".Some definition of this is wrong");
                        }
                    }
                }
            }
        } catch (FatalException fatali)
        {
            throw fatali;
        } catch (Exception e)
        {
            Logger.log(e);
        }
        return entries;
    }

    /**
     * One attribute from the /TU block, or null when there is no block or no such attribute.
     */
    public static String getAttrFromShortDesc(Integer key, Hashtable objects,
                                              String attr) throws FatalException
    {
        Hashtable sHashtable =
            getAttrsFromShortDesc(key, objects);
        if (sHashtable != null)
        {
            return (String)sHashtable.get(attr);
        }
        return null;
    }

    public static String getAttrFromShortDesc(Integer key,
                                              PDFParser parser,
                                              String attr) throws FatalException
    {
        Hashtable attrs = getAttrsFromShortDesc(key, parser);
        if (attrs != null)
        {
            return (String)attrs.get(attr);
        }
        return null;
    }

    /**
     * Adds name="value" to the /TU block and stores the result. An existing "@{" block gets ',
     * name="value"' before its "}@". A /TU without a block gets a new "@{...}@" inserted into its
     * string, ahead of the closing parenthesis. An object without /TU gets a whole /TU entry
     * inserted ahead of its last ">>".
     */
    public void setAttrToShortDesc(Integer key, PDFParser parser,
                                   String attrName, String value)
    {
        try
        {
            Hashtable objectStorage = parser.getObjectStorage();
            String str = (String)objectStorage.get(key);
            StringBuffer strBuf = new StringBuffer(str);
            int sIdx = str.indexOf("/TU");
            if (sIdx != -1)
            {
                if (str.indexOf("@{", sIdx + "/TU".length()) != -1)
                {
                    strBuf.insert(str.indexOf("}@", sIdx + "/TU".length()), ", " +
                                  attrName + "=\"" + value + "\"");
                }
                else
                {
                    strBuf.insert(str.indexOf(")",
                                              str.indexOf("(",
                                                          sIdx + "/TU".length()) +
                                              1) - 1,
                                  "@{" + attrName + "=\"" + value + "\"" + "}@");
                }
            }
            else
            {
                sIdx = str.lastIndexOf(">>");
                StringBuffer shortDescBuf = new StringBuffer();
                shortDescBuf.append("/TU ");
                shortDescBuf.append("(");
                shortDescBuf.append("@{");
                shortDescBuf.append(attrName);
                shortDescBuf.append("=\"");
                shortDescBuf.append(value);
                shortDescBuf.append("\"");
                shortDescBuf.append("}@");
                shortDescBuf.append(")");
                shortDescBuf.append("\r");
                strBuf.insert(sIdx - 1, shortDescBuf.toString());
            }
            objectStorage.put(key, strBuf.toString());
        } catch (Exception e)
        {
            Logger.log(e);
        }
    }

    /**
     * Adds start as the page's first content entry and end as its last, so the two surround the
     * existing content.
     */
    public static void reInitToPage(Page page, String start,
                                    String end)
    {
        try
        {
            page.addContentToFirst(start);
            page.addContent(end);
        } catch (Exception e)
        {
            Logger.log(e);
        }
    }


    /**
     * Adds two three-byte content streams, " q " and " Q ", as new objects, putting the first at
     * the front of the page's contents and the second at the end. This way the existing content
     * runs inside one graphics-state save and restore pair.
     */
    public static void reInitToPage(Page page, PDFObjectDictionary pdfObjDic)
    {
        try
        {
            Vector keys = pdfObjDic.getObjectNumbers();
            Integer qKey =
                new Integer((((Integer)keys.elementAt(keys.size() - 1)).intValue() +
                             1));
            String qStr =
                qKey.toString() + " 0 " + "obj" + '\r' + "<< /Length 3 >>" +
                '\r' + "stream" + '\r' + " q " + '\r' + "endstream" + '\r' +
                "endobj" + '\r';
            FormUtil.addNewObject(qStr, pdfObjDic);
            page.addContentToFirst(qKey.toString() + " 0 R");
            // Computed after the first object was added, so QKey is one above qKey, which matches
            // what addNewObject assigns next.
            Integer QKey =
                new Integer((((Integer)keys.elementAt(keys.size() - 1)).intValue() +
                             1));

            String QStr =
                QKey.toString() + " 0 " + "obj" + '\r' + "<< /Length 3 >>" +
                '\r' + "stream" + '\r' + " Q " + '\r' + "endstream" + '\r' +
                "endobj" + '\r';
            FormUtil.addNewObject(QStr, pdfObjDic);
            page.addContent(QKey.toString() + " 0 R");
        } catch (Exception e)
        {
            Logger.log(e);
        }
    }

    /**
     * Returns the x offset of a line within the field: 2 for left (0), the centered position
     * (fLength - width) / 2 for 1, and 1 unit in from the right edge for 2. For fLength 100 and
     * width 40, these are 2, 30 and 59. Any other align value gives 0.
     */
    public static float getXPosition(String wrappedTwoStr, float fontSize,
                                     String fontName, float fLength,
                                     int align,
                                     FontController fController)
    {
        float xPosition = 0.0f;
        try
        {
            float strWidth =
                fController.getTextWidth(fontName, wrappedTwoStr,
                                                fontSize);
            switch (align)
            {
            case 0:
                xPosition = 2.0f;
                break;
            case 1:
                xPosition = (fLength - strWidth) / 2;
                break;
            case 2:
                xPosition = (fLength - strWidth) - 1.0f;
                break;
            }
        } catch (Exception e)
        {
            Logger.log(e);
        }
        return xPosition;
    }

    /**
     * True when "/Q" appears anywhere in the object text.
     */
    public static boolean isAlignmentSpecified(Integer fieldKey, Hashtable objects)
    {
        String value = (String)objects.get(fieldKey);
        int Oidx = value.indexOf("/Q");
        if (Oidx != -1)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
       *  This method return the text alignment of the field.
       *  0 ---> left(Default), 1 ---> center, 2 ---> right
       **/
    public static int getAlignment(Integer fieldKey, Hashtable objects)
    {
        // The first digit anywhere after "/Q" is returned, so "/Q 2" yields 2.
        String value = (String)objects.get(fieldKey);
        char c = 0;
        int idx = value.indexOf("/Q");
        if (idx != -1)
        {
            int length = value.length();
            for (int n = idx + 2; n < length; n++)
            {
                c = value.charAt(n);
                if ('0' <= c && c <= '9')
                {
                    return Character.digit(c, 10);
                }
            }
        }
        return 0; // default is 0(left)
    }

    /**
     * Replaces each key of docInfo that is a key of aliasInfo with the
     * value aliasInfo holds for it.
     * @return false if a table is null or empty, or on error.
     **/
    public static boolean applyAlias(XDOTable docInfo, XDOTable aliasInfo)
    {
        if (docInfo == null || aliasInfo == null) // This is the case there is no alias definition.
        {
            return false;
        }
        if (docInfo.size() == 0 || aliasInfo.size() == 0)
            return false;
        try
        {
            // aliasInfo's keys and values are used as parallel lists: the replacement is the value
            // at the index where the key was found.
            Vector refKeys = docInfo.getKeys();
            Vector vAlias = aliasInfo.getKeys();
            String value;
            int index;
            for (int l = 0; l < refKeys.size(); l++)
            {
                value = (String)refKeys.elementAt(l);
                if ((index = vAlias.indexOf(value)) == -1)
                    continue;
                Object replace = aliasInfo.getValue(index);
                refKeys.setElementAt(replace, l);
            }
        } catch (Exception e)
        {
            Logger.log(e);
            return false;
        }
        return true;
    }


    /**
     * Builds a table from each font resource name of the AcroForm's default resources to {FontKey,
     * BaseFontName}. The /Font dictionary comes from the AcroForm text itself, or through its /DR
     * reference, where /Font is inline or a reference. Returns null when any of these is missing,
     * or after a logged error.
     */
    public static Hashtable getFontCache(Integer documentKey,
                                         Hashtable objects)
    {
        Hashtable fontCache = new Hashtable();
        try
        {
            String documentStr = (String)objects.get(documentKey);
            int rootNo = documentStr.indexOf("/AcroForm");
            if (rootNo == -1)
            {
                return null;
            }
            else //** AcroForm NUMBER IS FOUND.
            {
                int pIndex = documentStr.indexOf("R", rootNo);
                if (pIndex == -1)
                {
                    return null;
                }
                StringTokenizer sTok =
                    new StringTokenizer(documentStr.substring(rootNo +
                                                              "/AcroForm".length(),
                                                              pIndex + 1));
                String next = sTok.nextToken();
                String acroformStr = null;
                int acrofIndex = -1;
                // An inline AcroForm dictionary is read from the catalog text; otherwise the first
                // token is the AcroForm object number.
                if (next.startsWith("<<"))
                {
                    acrofIndex = rootNo + "/AcroForm".length();
                    acroformStr = getDictionary(acrofIndex, documentStr);
                }
                else
                {
                    acroformStr = (String)objects.get(new Integer(next));
                }

                // Apply Font Entries.
                int fontRefIndex = acroformStr.indexOf("/Font");

                String fontRefStr;
                if (fontRefIndex == -1)
                {
                    String drRefStr = null;
                    int defaultRefIndex = acroformStr.indexOf("/DR");
                    // In case there has not entry of "/Font"
                    if (defaultRefIndex == -1)
                    {
                        return null;
                    }
                    else
                    {
                        try
                        {
                            // /DR is read as a reference here, since getInteger reads the number
                            // that follows it.
                            drRefStr =
                                    (String)objects.get(new Integer(FormUtil.getInteger(defaultRefIndex +
                                                                                        "/DR".length(), acroformStr)));
                            fontRefIndex = drRefStr.indexOf("/Font");
                            if (fontRefIndex == -1)
                            {
                                return null;
                            }
                            else
                            {
                                drRefStr =
                                        drRefStr.substring(fontRefIndex + "/Font".length()).trim();
                                if (drRefStr.startsWith("<<"))
                                {
                                    fontRefStr =
                                            drRefStr.substring("<<".length(),
                                                               drRefStr.indexOf(">>"));
                                }
                                else
                                {
                                    sTok = new StringTokenizer(drRefStr);
                                    drRefStr =
                                            (String)objects.get(new Integer(sTok.nextToken()));
                                    if (drRefStr == null)
                                        throw new Exception("The font part can't be found out.");
                                    fontRefStr =
                                            drRefStr.substring(drRefStr.indexOf("<<") +
                                                               "<<".length(),
                                                               drRefStr.indexOf(">>"));
                                }
                            }
                        } catch (Exception e2)
                        {
                            return null;
                        }
                    }
                }
                else
                {
                    int sIndex = acroformStr.indexOf("<<", fontRefIndex);
                    fontRefStr =
                            acroformStr.substring(sIndex + "<<".length(),
                                                  acroformStr.indexOf(">>",
                                                                      sIndex));
                }
                int nextFontObjIndex = -1;
                int fontObjNo = 0;
                while (fontObjNo != -1)
                {
                    // Each entry ends at " R". The first token before it is the resource name, and
                    // the next token is the object number. For "/Helv 5 0 R /ZaDb 6 0 R", the
                    // entries are /Helv to 5 and /ZaDb to 6.
                    fontObjNo =
                            fontRefStr.indexOf(" R", nextFontObjIndex + 2);
                    if (fontObjNo != -1)
                    {
                        if (nextFontObjIndex == -1)
                            sTok =
                                    new StringTokenizer(fontRefStr.substring(0,
                                                                             fontObjNo));
                        else
                            sTok =
                                    new StringTokenizer(fontRefStr.substring(nextFontObjIndex +
                                                                             2,
                                                                             fontObjNo));
                        String fontName = sTok.nextToken().trim();
                        Integer fontKey = null;
                        try
                        {
                            fontKey = new Integer(sTok.nextToken());
                        } catch (Exception e)
                        {
                            Logger.log("fontName string ---> " + fontName, 1);
                            Logger.log(e);
                        }
                        String baseFontName =
                            getBaseFontName(fontKey, objects);
                        Hashtable fontInfo = new Hashtable();
                        fontInfo.put("FontKey", fontKey);
                        fontInfo.put("BaseFontName", baseFontName);
                        fontCache.put(fontName, fontInfo);
                    }
                    nextFontObjIndex = fontObjNo;
                }
            }
        } catch (Exception e)
        {
            Logger.log(e);
            return null;
        }
        return fontCache;
    }

    /**
     * Reads the /BaseFont name, without its slash, up to the next "/" or ">>", and trimmed. Names
     * containing "#" are decoded. Returns null when absent or after a logged error.
     */
    protected static String getBaseFontName(Integer key, Hashtable objects)
    {
        String baseFontName = null;
        try
        {
            String value = (String)objects.get(key);
            int fIdx = value.indexOf("/BaseFont");
            if (fIdx != -1)
            {
                int sIdx = value.indexOf("/", fIdx + "/BaseFont".length());
                int eIdx = value.indexOf("/", sIdx + 1);
                baseFontName =
                        value.substring(sIdx + 1,
                                        ((eIdx == -1) ? value.indexOf(">>",
                                                                      sIdx + 1) :
                                         eIdx)).trim();

                // Names may contain #xx escapes.
                if (baseFontName.indexOf("#") > -1)
                {
                    baseFontName = decodePDFName(baseFontName);
                }
            }
        } catch (Exception e)
        {
            Logger.log(e);
        }
        return baseFontName;
    }

    /**
   *  Decode a PDF Name Object, which may contain "#" code.
   *
   *  @param name  PDF Name Object, which may contain "#" code.
   *
   *  @return Decoded PDF Name Object.
   */
    private static String decodePDFName(String name)
    {
        // Replaces each "#" and the two hex digits after it with the character of that code, as
        // PDF names are escaped. A bad or truncated escape is logged, and the name is returned
        // unchanged.
        StringBuffer result = new StringBuffer();

        try
        {
            for (int i = 0; i < name.length(); i++)
            {
                char c = name.charAt(i);

                if (c == '#')
                {
                    result.append((char)Integer.parseInt(name.substring(i + 1,
                                                                        i + 3),
                                                         16));
                    i += 2;
                }
                else
                {
                    result.append(c);
                }
            }

        }
        catch (Exception e)
        {
            Logger.log(e);
            Logger.log("Cannot decode the PDF Name, " + name + ".", 4);
            result = new StringBuffer();
            result.append(name);
        }

        return result.toString();
    }

    /**
     * Removes widget wKey from the /Annots array of its page. getAnnotsKey first makes the array a
     * separate object, changing the page if needed. The array object is then rewritten as its
     * original header, "[", the remaining references with generation numbers from the parallel
     * Vectors, "]" and endobj.
     */
    public static void removeWidgetFromPage(Integer wKey,
                                            PDFParser parser)
    {
        Hashtable objects = parser.getObjectStorage();
        Integer anKey = null;
        String anStr = null;
        Vector widKeyList = null;
        try
        {
            Integer pageKey = FormUtil.getPageKey(wKey, objects);
            anKey =
                    getAnnotsKey(pageKey, new PDFObjectDictionary(parser));
            anStr = (String)objects.get(anKey);
            int sIdx = anStr.indexOf("[");
            if (sIdx == -1)
                return;
            String refStr = getArray(sIdx, anStr);
            widKeyList = FormUtil.parseArrayWithRef(refStr);
            if (widKeyList == null)
                return;
            // Vector.removeElement removes only the first reference equal to wKey.
            widKeyList.removeElement(wKey);
            Vector reuseAlloc = parser.getReuseNumbers();
            Vector objectNo = parser.getObjectNumbers();
            StringBuffer strBuf =
                new StringBuffer(anStr.substring(0, anStr.indexOf("obj") + 3));
            strBuf.append("\r");
            strBuf.append("[");
            Integer elementKey = null;
            for (int i = 0; i < widKeyList.size(); i++)
            {
                elementKey = (Integer)widKeyList.elementAt(i);
                strBuf.append(elementKey.toString() +
                              " " + reuseAlloc.elementAt(objectNo.indexOf(elementKey))
                              + " R ");
            }
            strBuf.append("]\r");
            strBuf.append("endobj\r");
            objects.put(anKey, strBuf.toString());
        } catch (Exception e)
        {
            Logger.log(e);
        }
    }

    public static void removeRepeatableWidgetsFromPage(PDFParser parser)
    {
        removeRepeatableWidgetsFromPages(parser);
    }

    /**
     * For each repeat group, takes the page of every widget of the field named by the BODY_START
     * entry, and rewrites that page's annotation array. The rewrite drops the widgets of every
     * repeatable field (the values of the group's table) and of every moveable field (its keys).
     * Errors are logged.
     */
    public static void removeRepeatableWidgetsFromPages(PDFParser parser)
    {
        try
        {
            FormInfoCollector collector = parser.getFormCollector();
            Hashtable fieldInfo = collector.getFieldInfo();
            Hashtable objects = parser.getObjectStorage();
            XDOTable repeatableFieldInfo = null;
            XDOTable moveableFieldInfo = null;
            Vector fieldKey = null;
            RepeatObject[] array = collector.getRepeatObjects();
            if (array == null)
                return;
            for (int k = 0; k < array.length; k++)
            {
                repeatableFieldInfo = array[k].getRepeatableFieldInfo();
                moveableFieldInfo = array[k].getMoveableFieldInfo();
                if (repeatableFieldInfo == null)
                    continue;
                Vector vec = repeatableFieldInfo.getValues();
                // An empty repeatable list, or a later annotation object without an array, returns
                // from the whole method rather than skipping to the next group.
                if (vec.size() == 0)
                    return;
                fieldKey = repeatableFieldInfo.getKeys();
                int idx = fieldKey.indexOf("BODY_START");
                String bodyStartName =
                    repeatableFieldInfo.getValue(idx);
                Hashtable wKeyTable =
                    (Hashtable)fieldInfo.get(bodyStartName);
                Vector wkeys = (Vector)wKeyTable.get("WidgetKeys");
                for (int j = 0; j < wkeys.size(); j++)
                {
                    Integer anKey = null;
                    String anStr = null;
                    Vector widKeyList = null;
                    Integer pageKey = null;

                    pageKey = FormUtil.getPageKey((Integer)wkeys.elementAt(j), objects);
                    anKey =
                            getAnnotsKey(pageKey, new PDFObjectDictionary(parser));
                    anStr = (String)objects.get(anKey);
                    idx = anStr.indexOf("[");
                    if (idx == -1)
                        return;
                    String refStr = getArray(idx, anStr);
                    widKeyList = FormUtil.parseArrayWithRef(refStr);
                    if (widKeyList == null)
                        return;
                    for (int i = 0; i < vec.size(); i++)
                    {
                        Hashtable fieldInfo2 =
                            (Hashtable)fieldInfo.get((String)vec.elementAt(i));
                        Vector widgetKeys2 =
                            (Vector)fieldInfo2.get("WidgetKeys");
                        for (int n = 0; n < widgetKeys2.size(); n++)
                            widKeyList.removeElement(widgetKeys2.elementAt(n));
                    }
                    if (moveableFieldInfo != null)
                    {
                        fieldKey = moveableFieldInfo.getKeys();
                        for (int i = 0; i < fieldKey.size(); i++)
                        {
                            Hashtable fieldInfo2 =
                                (Hashtable)fieldInfo.get((String)fieldKey.elementAt(i));
                            Vector widgetKeys2 =
                                (Vector)fieldInfo2.get("WidgetKeys");
                            for (int n = 0; n < widgetKeys2.size(); n++)
                                widKeyList.removeElement(widgetKeys2.elementAt(n));
                        }
                    }
                    Vector reuseAlloc = parser.getReuseNumbers();
                    Vector objectNo = parser.getObjectNumbers();
                    StringBuffer strBuf =
                        new StringBuffer(anStr.substring(0, anStr.indexOf("obj") +
                                                         3));
                    strBuf.append("\r");
                    strBuf.append("[");
                    Integer elementKey = null;
                    for (int i = 0; i < widKeyList.size(); i++)
                    {
                        elementKey = (Integer)widKeyList.elementAt(i);
                        strBuf.append(elementKey.toString() +
                                      " " + reuseAlloc.elementAt(objectNo.indexOf(elementKey))
                                      + " R ");
                    }
                    strBuf.append("]\r");
                    strBuf.append("endobj\r");
                    objects.put(anKey, strBuf.toString());
                }
            }
        } catch (Exception e)
        {
            Logger.log(e);
        }
    }

    /**
     * Builds a text font operator line, such as "/Helv 12 Tf\r".
     */
    public static String getFontRef(String fName, String fSize)
    {
        StringBuffer buff = new StringBuffer();
        try
        {
            buff.append(fName);
            buff.append(' ');
            buff.append(fSize);
            buff.append(" Tf\r");
        } catch (Exception e)
        {
            Logger.log(e);
            return null;
        }
        return buff.toString();
    }

    /**
     * Uses the table's FontName and FontSize; a missing FontSize throws NullPointerException to
     * the caller.
     */
    public static String getFontRef(Hashtable fontInfo)
    {
        String fSize = fontInfo.get("FontSize").toString();
        String fName = (String)fontInfo.get("FontName");
        return getFontRef(fName, fSize);
    }

    /**
        * Applies the AFNumber_Format JavaScript of the format object to the
        * value of the field.
        **/
    public static String applyNumberFormat(Integer keyFormat, String value,
                                           Hashtable objects)
    {
        // Formats value with the AFNumber_Format arguments of the format action. Argument 0 is the
        // number of decimals, 1 the separator style, 4 the currency text, and 5 whether the
        // currency comes first. With 2, 0, "$" and true, "1234.5" becomes "1234.50" and then
        // "$1,234.50". An empty, non-numeric or unformatted value is returned unchanged.
        String[] argValues;
        String sCurrency;
        boolean bCurrency;
        try
        {
            if (keyFormat == null)
                return value;
            String strJS = (String)objects.get(keyFormat);
            argValues = parseArgsOfAFNumber_Format(strJS);
            if (argValues == null)
                return value;
            if (value == null || "".equals(value))
                return value;
            int digitNo = Integer.parseInt(argValues[0]);
            StringBuffer strBuf = new StringBuffer("0");
            for (int i = 0 ; i < digitNo; i++)
            {
                if (i == 0)
                    strBuf.append(".");
                strBuf.append("0");
            }

            // The pattern is "0" plus "." and one "0" per decimal, so 2 gives "0.00" and 0 gives
            // "0" (no decimal point).
            DecimalFormat decimal = new DecimalFormat(strBuf.toString());
            try
            {
                value = decimal.format(VersionUtil.parseDouble(value));
            } catch (NumberFormatException nfe)
            {
                if (Logger.isEnabled(5))
                {
                    Logger.log("The value : [" + value + "] is invalid. The value should be number.",
                               5);
                }
                return value;
            }
            int separationStyle = Integer.parseInt(argValues[1]);
            sCurrency = argValues[4];
            bCurrency = Boolean.valueOf(argValues[5]).booleanValue();
            value = handleSepStyleAndCurrency(value, separationStyle, sCurrency, bCurrency);
            decimal = null;
        } catch (Exception e)
        {
            Logger.log(e);
            return value;
        }
        return value;
    }

    /**
     * Returns 10 raised to digitNo as a float, by repeated multiplication; 0 or below gives 1.
     */
    private static float tenToPower(int digitNo)
    {
        float value = 1.0f;
        for (int i = 0 ; i < digitNo; i++)
            value = value * 10f;
        return value;
    }

    /**
     * Returns the six comma-separated arguments of the first AFNumber_Format call, from the "("
     * after the name up to the first escaped ")" (a backslash followed by ")"). Returns null when
     * the call is absent. With fewer than six arguments, the exception is logged, and the array is
     * returned with null slots.
     */
    protected static String[] parseArgsOfAFNumber_Format(String jsStr)
    {
        String[] results = null;
        try
        {
            int sIdx = jsStr.indexOf("AFNumber_Format");
            if (sIdx != -1)
            {
                results = new String[6];
                int pIdx = jsStr.indexOf("(", sIdx);

                int eIdx = -1;
                eIdx =
                        jsStr.indexOf("\\)", sIdx);
                StringTokenizer st =
                    new StringTokenizer(jsStr.substring(pIdx + 1, eIdx), ",");
                for (int i = 0 ; i < 6; i++)
                {
                    results[i] = (st.nextToken()).trim();
                }
                // The currency argument keeps its quotes: a two-character value is empty quotes
                // and becomes "", and a three-character value is one quoted character, which is
                // taken from the middle.
                if (results[4].length() == 2)
                { // In case of no valid value.
                    results[4] = "";
                }
                else if (results[4].length() == 3)
                { // In case of no character
                    results[4] = results[4].substring(1, 2);
                }
                else if (results[4].indexOf("0024") != -1)
                { // Escaped dollar sign.
                    results[4] = "$";
                }
            }
        } catch (Exception e)
        {
            Logger.log(e);
        }
        return results;
    }

    /**
       * 1. Handle Separation style.
       * 2. Handle Currency Symbol (to be concatenated in the front or the back)
       **/
    public static String handleSepStyleAndCurrency(String value, int mode,
                                                   String cSimbol,
                                                   boolean isPre)
    {
        // mode sets the decimal separator (sep1) and the thousands separator (sep2). Modes 1 and 3
        // leave sep2 empty, so digits are not grouped. Mode 2 turns "1234567.5" into
        // "1.234.567,5". On an error, including a null value, the exception is logged, and the
        // value as it stood is returned.
        try
        {
            String sep1 = "";
            String sep2 = "";
            switch (mode)
            {
            case 0: // Comma Separated Thousand and Period Separate Decimal
                sep1 = ".";
                sep2 = ",";
                break;
            case 1: // Period Separate Decimal
                sep1 = ".";
                break;
            case 2: // Period Separated Thousand and Comma Separate Decimal
                sep1 = ",";
                sep2 = ".";
                break;
            case 3: // Comma Separated Decimal
                sep1 = ",";
                break;
            } // End of switch
            // The decimal point is parked as "%" so that a "." used as thousands separator is not
            // confused with it; the last step turns "%" into sep1.
            value = value.replace('.', '%');
            StringBuffer valBuf = new StringBuffer();
            boolean isNegative = false;
            if (value != null && value.length() > 0)
                if (value.charAt(0) == '-')
                {
                    value = value.substring(1, value.length());
                    isNegative = true;
                }
            int dpIdx = value.indexOf("%");
            String intStr = null;
            if (dpIdx != -1)
                intStr = value.substring(0, dpIdx);
            else
            {
                intStr = value;
            }
            // The leftmost group holds length % 3 digits, and the rest go in groups of three:
            // "1234" becomes "1" then ",234".
            int integer = (intStr.length() / 3);
            int decimal = (intStr.length() % 3);
            if (decimal > 0)
                valBuf.append((value.substring(0, decimal)));
            int vIndex = decimal;
            if (integer > 0)
            {
                for (int i = 0; i < integer; i++)
                {
                    if (valBuf.length() > 0)
                        valBuf.append(sep2);
                    valBuf.append((value.substring(vIndex, vIndex + 3)));
                    vIndex = vIndex +3;
                }
            }
            if (dpIdx != -1)
                valBuf.append((value.substring(dpIdx, value.length())));
            if (isPre) valBuf.insert(0, cSimbol);
            else valBuf.append(cSimbol);
            // The minus sign goes in front of a leading currency symbol, as in "-$1,234.50".
            if (isNegative)
                valBuf.insert(0, "-");
            value = PDFUtil.replace(valBuf.toString(), "%", sep1);
        } catch (Exception e)
        {
            Logger.log(e);
        }
        return value;
    }

    /**
       *  This method is used to add Resource information.
       * @param fontRefs Table of font resource names and their references.
       **/
    public static void addFontInfoToResources(Hashtable fontRefs,
                                              Integer fKey,
                                              PDFObjectDictionary pdfObjDic)
    {
        // Makes sure the page's resources are their own object, and that they have a /Font
        // dictionary. It then adds each name-to-reference pair of fontRefs whose name does not yet
        // appear anywhere in the resources text. Errors are logged.
        try
        {
            Hashtable objects = pdfObjDic.getObjectStorage();
            Integer resourcesKey = FormUtil.getResourceKey(fKey, pdfObjDic);
            String resources =
                (String)objects.get(resourcesKey);
            StringBuffer strBuf = new StringBuffer(resources);
            int fIndex = resources.indexOf("/Font");
            if (fIndex == -1)
            {
                fIndex = resources.indexOf("<<");
                strBuf.insert(fIndex + "<<".length(), " /Font << >> ");
                resources = strBuf.toString();
                // The inserted " /Font << >> " starts at fIndex + 2, so "/Font" begins at fIndex +
                // 3. Searching "<<" from there finds the font dictionary's opening rather than the
                // outer one.
                fIndex = fIndex + 3;
            }
            int refIndex = resources.indexOf("<<", fIndex);
            Vector v = null;
            String refName = null;
            if ((v = getFontNames(fontRefs)) == null)
                return;
            int length = v.size();
            for (int n = 0; n < length; n++)
            {
                refName = (String)v.elementAt(n);
                if (resources.indexOf(refName) == -1)
                { // Add fontRef...
                    // Every pair goes in right after the same "<<", so each insertion lands in
                    // front of the previous ones, and the names appear in reverse of the sorted
                    // order.
                    strBuf.insert(refIndex + "<<".length(), " " + refName +
                                  " " + (String)fontRefs.get(refName) + " ");
                }
            }
            objects.put(resourcesKey, strBuf.toString());
        } catch (Exception e)
        {
            Logger.log(e);
        }
    }



    private static Vector getFontNames(Hashtable fontInfo)
    {
        // Returns the keys of fontInfo in ascending String order, built by insertion: each name
        // goes before the first larger name, or at the end. Returns null for a null or empty
        // table, or after a logged error.
        Vector v = null;
        try
        {
            if (fontInfo == null || fontInfo.size() == 0)
                return null;
            v = new Vector(5, 1);
            Enumeration e = fontInfo.keys();
            int cuCount = 0;
            // Insert the names in sorted order.
            while (e.hasMoreElements())
            {
                String fontName = (String)e.nextElement();
                if (cuCount != 0)
                    for (int i = 0; i < cuCount; i++)
                    {
                        if (((String)v.elementAt(i)).compareTo(fontName) > 0)
                        {
                            v.insertElementAt(fontName, i);
                            break;
                        }
                        else if (i == cuCount -1)
                        {
                            v.addElement(fontName);
                            break;
                        }
                    }
                else
                    v.addElement(fontName);
                ++cuCount;
            }
        } catch (Exception e)
        {
            v = null;
            Logger.log(e);
        }
        return v;
    }

    /**
        * Returns the object number following the last one of objectNumbers.
        **/
    public static Integer getNextObjectNo(Vector objectNumbers)
    {
        // Last element plus one; null, after logging, for an empty Vector.
        Integer v = null;
        try
        {
            v =
                    new Integer(((Integer)objectNumbers.elementAt(objectNumbers.size() -
                                                              1)).intValue() + 1);
        } catch (Exception e)
        {
            Logger.log(e);
        }
        return v;
    }

    /**
     * Finds attribute as a whole key: the next character must be whitespace, "(", "/", "[" or "<",
     * so "/T" does not match "/TU". A "/T" counts only when a string follows. A hit after an
     * unclosed "(" lies inside a string and is skipped. Returns -1 when no hit qualifies. A key at
     * the very end of str throws StringIndexOutOfBoundsException.
     */
    public static int getAttrIndex(String attribute, String str)
    {
        int index = -1;
        int ptr = 0;
        int aLength = attribute.length();
        while ((index = str.indexOf(attribute, ptr)) != -1)
        {
            ptr = index + 1;

            char c = str.charAt(index + aLength);
            /** The attribute name must end here, not be the start of a longer name **/
            if (c <= 32 || c == '(' /** must be followed by white space **/
                || c == '/' || c == '[' /** may be followed by these strings **/
                || c == '<')
            {
                // check whether a 'attribute' token is not inside parentheses

                String pre = str.substring(0, index);

                // /T counts only when followed by a string value.
                if ("/T".equals(attribute) && !str.substring(index + aLength, str.length()).trim().startsWith("("))
                    continue;

                // Only the last "(" and ")" before the hit are compared, so a hit counts as inside
                // a string when the last "(" comes after the last ")".
                int pCount = pre.lastIndexOf("(");
                int npCount = pre.lastIndexOf(")");
                if (pCount != -1 && npCount < pCount)
                {
                    continue;
                }
                return index;
            }
        }
        return index;
    }

    /**
     * Skips whitespace and, if the next character is "/", returns the name with its slash, up to
     * whitespace or the next "/": "  /Helv 12" gives "/Helv". Any other first character gives "".
     */
    public static String getNameObject(int start, String str)
    {
        int length = str.length();
        char c = 0;
        StringBuffer nameToken = new StringBuffer();
        boolean isFound = false;
        for (int i = start; i < length; i++)
        {
            c = str.charAt(i);
            if (isFound)
            {
                if (c < '!' || c == '/') // EXCLAMATION:33
                    break;
                else
                    nameToken.append(c);
            }
            else if (c >= '!')
            {
                if (c == '/')
                {
                    nameToken.append('/');
                    isFound = true;
                }
                else
                {
                    break;
                }
            }
        }
        return nameToken.toString();
    }

    /**
     * Skips whitespace from start. If the next character is not "(", the method returns "".
     * Otherwise it returns the string with its outer parentheses, closed at the ")" that balances
     * the nested "(" count, as in getValueFromString.
     */
    public static String getTextString(int start, String value)
    {
        int length = value.length();
        char c = 0;
        String strToken = "";
        int startIdx = 0;
        for (int i = start; i < length; i++)
        {
            c = value.charAt(i);
            if (c < '!')
                continue;
            else if (c == '(')
            {
                startIdx = i;
                break;
            }
            else
            {
                return strToken;
            }
        }
        int sIdx = value.indexOf("(", start);
        if (startIdx == -1)
            return "";
        int sIdx2 = startIdx;
        int eIdx = 0;
        int eIdx2 = startIdx;
        int rn = 0;
        boolean isCutting = false;
        while (!isCutting)
        {
            eIdx2 = value.indexOf(")", eIdx2 + 1);
            if (rn != 0)
                --rn;
            int si = 0;
            while ((si = value.indexOf("(", sIdx2 + 1)) != -1 && si < eIdx2)
            {
                sIdx2 = si;
                ++rn;
            }
            if (rn == 0)
            {
                eIdx = eIdx2;
                isCutting = true;
            }
        }
        try
        {
            strToken = value.substring(startIdx, eIdx + 1);
        } catch (Exception e)
        {
            Logger.log(e);
        }
        return strToken;
    }

    /**
     * Returns the /DA text after "Tf", untrimmed: "/Helv 12 Tf 0 0 1 rg" gives " 0 0 1 rg".
     * Without "Tf", the whole DA string is returned, and without /DA the result is null.
     */
    public static String getTextColor(Integer key,
                                      Hashtable objects) throws Exception
    {
        String describeStr = (String)objects.get(key);
        String daColor = null;
        int daIdx = describeStr.indexOf("/DA");
        if (daIdx != -1)
        {
            int sIdx = describeStr.indexOf("(", daIdx + "/DA".length());
            String daStr =
                describeStr.substring(sIdx + 1, describeStr.indexOf(")", sIdx + 1));

            int dpIdx = daStr.indexOf("Tf");
            if (dpIdx != -1)
            {
                daColor =
                        daStr.substring(dpIdx + 2);
            }
            else
            {
                daColor = daStr;
            }
        }
        return daColor;
    }


    /**
     * Subtracts removedPages from /Count of this /Pages node and of every ancestor. Each
     * ancestor's count covers all leaves under it, so all change by the same amount. Ancestors are
     * updated first through the recursion. A node with /Count 5 whose parent has 12, losing 2
     * pages, ends at 3 and 10.
     */
    public static void decreaseCountToPages(Integer pagesKey,
                                            Hashtable objects, int removedPages)
    {
        Pages page = (Pages)Pages.createInstance((String)objects.get(pagesKey));
        String parentInfo = page.getParent();
        Integer parent = null;
        if (parentInfo != null)
        {
            StringTokenizer sTok = new StringTokenizer(parentInfo);
            parent = new Integer(sTok.nextToken());
            FormUtil.decreaseCountToPages(parent, objects, removedPages);
        }
        page.setCount(Integer.toString((Integer.parseInt(page.getCount())) -
                                       removedPages));
        objects.put(pagesKey, page.toString());
    }

    /**
     * Removes kidKey from its parent's /Kids through Pages.deleteKid, and lowers /Count by 1 from
     * the grandparent upwards. This method does not change the parent's own /Count directly.
     * Returns quietly without /Parent, and logs other errors.
     */
    public static void deleteKidFromPages(Integer kidKey, PDFObjectDictionary pdfObjDic)
    {
        try
        {
            Hashtable objects = pdfObjDic.getObjectStorage();
            Vector objectNo = pdfObjDic.getObjectNumbers();
            Vector reuseAlloc = pdfObjDic.getReuseNumbers();
            Integer parentKey = null;
            String str = (String)objects.get(kidKey);
            int parentIdx = str.indexOf("/Parent");
            if (parentIdx == -1)
                return;
            int endIdx = str.indexOf("R", parentIdx + "/Parent".length());
            StringTokenizer sTok =
                new StringTokenizer(str.substring(parentIdx + "/Parent".length(),
                                                  endIdx).trim());
            parentKey = new Integer(sTok.nextToken());
            Pages page = (Pages)Pages.createInstance((String)objects.get(parentKey));
            page.deleteKid(kidKey);

            String parentInfo = page.getParent();
            Integer parent = null;
            if (parentInfo != null)
            {
                sTok = new StringTokenizer(parentInfo);
                parent = new Integer(sTok.nextToken());
                FormUtil.decreaseCountToPages(parent, objects, 1);
            }
            objects.put(parentKey, page.toString());
        } catch (Exception e)
        {
            Logger.log(e);
        }
    }

    /**
     * Mirror of decreaseCountToPages: adds addedPages to this node's /Count and to every
     * ancestor's.
     */
    public static void increaseCountToPages(Integer pagesKey,
                                            Hashtable objects, int addedPages)
    {
        Pages page = (Pages)Pages.createInstance((String)objects.get(pagesKey));
        String parentInfo = page.getParent();
        Integer parent = null;
        if (parentInfo != null)
        {
            StringTokenizer sTok = new StringTokenizer(parentInfo);
            parent = new Integer(sTok.nextToken());
            FormUtil.increaseCountToPages(parent, objects, addedPages);
        }
        page.setCount(Integer.toString((Integer.parseInt(page.getCount())) +
                                       addedPages));
        objects.put(pagesKey, page.toString());
    }

    /**
     * Adds kidKey to the /Kids of parentKey, with its generation number from the parallel Vectors
     * and with the given count and kidRef. It then raises /Count by 1 from the grandparent
     * upwards, whatever count is.
     */
    public static void addKidToPages(Integer parentKey, Integer kidKey,
                                     int count, String kidRef,
                                     PDFObjectDictionary pdfObjDic)
    {
        try
        {
            Hashtable objects = pdfObjDic.getObjectStorage();
            Vector objectNo = pdfObjDic.getObjectNumbers();
            Vector reuseAlloc = pdfObjDic.getReuseNumbers();
            Pages pages = (Pages)Pages.createInstance((String)objects.get(parentKey));
            pages.addKid(kidKey,
                         (Integer)reuseAlloc.elementAt(objectNo.indexOf(kidKey)),
                         count, kidRef);

            String parentInfo = pages.getParent();
            Integer pageKey = null;
            if (parentInfo != null)
            {
                StringTokenizer sTok = new StringTokenizer(parentInfo);
                pageKey = new Integer(sTok.nextToken());
                FormUtil.increaseCountToPages(pageKey, objects, 1);
            }

            objects.put(parentKey, pages.toString());
            return;
        } catch (Exception e)
        {
            Logger.log(e);
        }
    }


    /**
       *   For output of text purpose,
       *   This method obtain Document ID String from PDF input stream.
       *   @param idx current index of PDF input stream.
       **/
    public static String[] getFileIDArray(int idx, String value)
    {
        // Returns the two hex strings of an /ID array without their angle brackets:
        // "[<a1b2><c3d4>]" gives {"a1b2", "c3d4"}. The second string is taken to end one character
        // before the end of the trimmed array text. Returns null when no "[" and "]" follow idx.
        String[] fIDArray = null;
        int sIdx = value.indexOf("[", idx);
        int eIdx = value.indexOf("]", sIdx);
        if (sIdx != -1 && eIdx != -1)
        {
            value = value.substring(sIdx + 1, eIdx).trim();
            fIDArray = new String[2];
            int endIdx = value.indexOf(">");
            fIDArray[0] =
                    new String(value.substring(1, endIdx));
            int startIdx = value.indexOf("<", endIdx + 1);
            endIdx = value.length() - 1; // The last of the value should be ">".
            fIDArray[1] =
                    new String(value.substring(startIdx + 1, endIdx));
        }
        return fIDArray;
    }


    /**
         * ListBox and ComboBox have same process of this method.
         * @value This is not dictionary value.
         **/
    public static String[] getOptValue(String value)
    {

        // Returns the entries of the /Opt array, taking text strings as written and hex strings
        // decoded by convertHexaToString. "/Opt [(One)(Two)]" gives {"One", "Two"}. The first "]"
        // ends the array. Returns null without /Opt, for an empty array, or after an exception
        // logged at level 1.
        String[] results = null;
        char c = 0;
        StringBuffer token = null;
        char SPACE = 32;
        char CLOSE_TEXT_STR = ')';
        char OPEN_TEXT_STR = '(';
        char OPEN_HEX_STR = '<';
        char CLOSE_HEX_STR = '>';

        try
        {
            int startIdx = -1;
            int endIdx = -1;

            int oIdx = value.indexOf("/Opt");
            if (oIdx != -1)
            {
                startIdx = value.indexOf("[", oIdx + 4);
                endIdx = value.indexOf("]", startIdx);
                if (startIdx == -1 || endIdx == -1)
                    return null;
            }
            else
                return null;
            value = value.substring(startIdx + 1, endIdx);
            int vLength = value.length();
            Vector contents = new Vector();
            for (int n = 0; n < vLength; n++)
            {
                c = value.charAt(n);
                if (c <= SPACE)
                {
                    if (token != null)
                    {
                        token.append(c);
                    }
                    continue;
                }
                else if (c == OPEN_TEXT_STR || c == OPEN_HEX_STR)
                {
                    // An opening "(" or "<" starts a token. One that appears while a token is
                    // already open is kept as text, and the next ")" still closes the token.
                    if (token == null)
                        token = new StringBuffer();
                    else
                    {
                        token.append(c);
                    }
                }
                else if (c == CLOSE_TEXT_STR)
                {
                    String trimVal = token.toString().trim();
                    if (trimVal.length() >= 4)
                    {
                        char c0 = trimVal.charAt(0);
                        char c1 = trimVal.charAt(1);
                        char c2 = trimVal.charAt(2);
                        // Drop a leading UTF-16 byte order mark and a zero byte.
                        if ((c0 == (char)254) &&
                            (c1 == (char)255) &&
                            (c2 == (char)0))
                            trimVal = trimVal.substring(3);
                    }
                    contents.addElement(trimVal);
                    token = null;
                }
                else if (c == CLOSE_HEX_STR)
                {
                    // ">" closes a hex string, whose digits are decoded here.
                    contents.addElement(convertHexaToString(token.toString()));
                    token = null;
                }
                else if (token != null)
                {
                    token.append(c);
                }
            }
            int size = contents.size();
            if (size > 0)
            {
                results = new String[size];
                String element = null;
                for (int n = 0; n < size; n++)
                {
                    element = (String)contents.elementAt(n);
                    if (element != null)
                    {
                        element = FPUtil.replaceSpace(element);
                    }
                    results[n] = element;
                }
                contents = null;
            }
        } catch (Exception e)
        {
            Logger.log(e, 1);
        }
        return results;
    }

    /**
     * Turns hex digits into bytes, two digits per byte, and decodes them. Values of at least eight
     * digits that start with "feff", the UTF-16 byte order mark, are decoded as UTF-16; others as
     * ISO-8859-1. An odd number of digits or a bad digit is logged, and null is returned.
     */
    public static String convertHexaToString(String value)
    {
        String strVal = null;
        byte[] result = null;
        boolean bHeader = false;
        String encodingStr = "";
        if (value.length() >= 8)
        {
            String UTF16HeaderStr = "feff";
            bHeader =
                    UTF16HeaderStr.equalsIgnoreCase(value.substring(0, 4));
        }
        try
        {
            /** Obtain value of /Opt **/
            encodingStr =
                    bHeader ? "UTF-16" : "iso-8859-1";
            result = FormUtil.getBytesFromUTF16String(value);
            strVal = new String(result, encodingStr);
        } catch (Throwable th)
        {
            Logger.log(th);
        }
        return strVal;
    }

    private static byte[] getBytesFromUTF16String(String str)
    {
        byte[] resultBytes = null;
        int length = str.length();
        resultBytes = new byte[length / 2];
        for (int i = 0; i < length; i += 2)
        {
            // Short.parseShort accepts "ff" (255), and the byte cast keeps the low 8 bits, so
            // every two-digit hex value fits.
            resultBytes[i / 2] = (byte)Short.parseShort(str.substring(i, i + 2), 16);
        }
        return resultBytes;
    }


    /**
     * Returns the stream's /Length, read up to the next "/" or ">>", whichever comes first. A
     * single token is the length itself. More tokens mean an "N G R" reference, so the number
     * between "obj" and "endobj" of object N is read. For "/Length 12 0 R" with "12 0 obj 345
     * endobj", this gives 345. Exceptions propagate.
     */
    public static int getLengthOfStream(String value,
                                        Hashtable objects)
    {
        int l = 0;
        String LENGTH_KEY = "/Length";
        int lIdx = value.indexOf(LENGTH_KEY);
        int eIdx = value.indexOf("/", lIdx + LENGTH_KEY.length());
        int eIdx2 = value.indexOf(">>", lIdx + LENGTH_KEY.length());
        eIdx = (eIdx > eIdx2 || eIdx == -1) ? eIdx2 : eIdx;
        value =
                value.substring(lIdx + LENGTH_KEY.length(), eIdx);
        StringTokenizer sTok = new StringTokenizer(value);
        int next = Integer.parseInt(sTok.nextToken());
        if (sTok.hasMoreTokens())
        {
            String lengthStr = (String)objects.get(new Integer(next));
            next =
                    Integer.parseInt(lengthStr.substring(lengthStr.indexOf("obj") +
                                                         3,
                                                         lengthStr.indexOf("endobj")).trim());
        }
        return next;
    }


    public static String getOnValue4Button(Integer key, Hashtable objects)
    {
        try
        {
            String str = (String)objects.get(key);
            int aIdx = 0;
            int nIdx = -1;
            String NORMAL_APPEARANCE = "/N";
            int length = str.length();
            boolean bFound = false;
            // Looks for a "/N" followed, after spaces, by "<", which is the normal-appearance
            // dictionary that lists the states.
            while ((nIdx = str.indexOf(NORMAL_APPEARANCE, aIdx)) != -1)
            {
                char c = 0;
                bFound = false;
                for (int n = nIdx + NORMAL_APPEARANCE.length(); n < length; n++)
                {
                    c = str.charAt(n);
                    if (c <= 32)
                        continue;
                    if (c == '<')
                        bFound = true;
                    break;
                }
                aIdx = nIdx + 1;
                if (bFound)
                    break;
            }
            String backValue = null;
            int bcIdx = str.indexOf("/", nIdx + NORMAL_APPEARANCE.length()) + 1;
            int spIdx = str.indexOf(" ", bcIdx);
            // The first state name, read up to the next space, is returned unless it is "Off" in
            // any case. In that case the next name is taken: "/N<</Off 5 0 R/Yes 6 0 R>>" gives
            // "Yes". Errors are logged, and "" is returned.
            if ("Off".equalsIgnoreCase(backValue = str.substring(bcIdx, spIdx)))
            {
                int bcIdx2 = str.indexOf("/", spIdx) + 1;
                spIdx = str.indexOf(" ", bcIdx2);
                return str.substring(bcIdx2, spIdx);
            }
            else
                return backValue;
        } catch (Exception e)
        {
            Logger.log(e);
        }
        return "";
    }


    // Change String Array to Page object, and call reInitToPage
    // wrapper method
    public static void reInitPageContents(Integer pageKey, Hashtable objects)
    {
        // Parses the page, moves a referenced /Contents array into it, and stores the page's new
        // text. Errors are logged.
        try
        {
            String pageStr = ((String)objects.get(pageKey));
            Page page = (Page)Page.createInstance(pageStr, objects);
            reInitPageContents(page, objects);
            objects.put(pageKey, page.toString());
        } catch (Exception e)
        {
            Logger.log(e);
        }
    }

    /**
         * @param page : Page object.
         * @param objects : This is objects storage.
         *
         * If the Contents entry of the page is a reference to an object that
         * holds only an array, the array is put into the page and the
         * referenced object is emptied.
         **/
    public static void reInitPageContents(Page page, Hashtable objects)
    {
        String contentStr = page.getContents();
        if (contentStr == null || "".equals(contentStr))
            return;
        // Only a single reference is handled; a /Contents that is already an array is left
        // unchanged.
        if (contentStr.indexOf('[') != -1)
            return;
        try
        {
            StringTokenizer sTok = new StringTokenizer(contentStr);
            Integer key = new Integer(sTok.nextToken());
            String temp = (String)objects.get(key);
            // The referenced object's body, between "obj" and "endobj", must start with "[" after
            // trimming. Any text before the "[", such as a stream dictionary, means the object is
            // not a bare array, and nothing is changed.
            temp =
                    temp.substring(temp.indexOf("obj") + 3, temp.lastIndexOf("endobj"));
            int sIdx = -1;
            if ((sIdx = temp.indexOf('[')) ==
                -1)
                return;
            String headStr = temp.substring(0, sIdx).trim();
            // Invalid contents(Commands, Operators) at Content objects.
            if (!"".equals(headStr))
                return;
            temp =
                    temp.substring(sIdx, temp.indexOf(']',
                                                      sIdx + 1) + 1);
            // The page now holds the array itself, and the referenced object's text is replaced
            // with "".
            page.setContent(temp);
            objects.put(key, "");
        } catch (Exception e)
        {
            Logger.log("This method is still under development", 1);
        }
    }

    /**
     * When the field's base font lacks glyphs for value and defaultFonts is given, returns a copy
     * of defaultFonts with all of fInfor's entries added except BaseFontName, FontName and
     * FontKey. Those three come from defaultFonts, and size, color and geometry come from the
     * field. Otherwise fInfor itself is returned, also after a logged error.
     */
    public static Hashtable checkTextAndObtainFontInfo(Hashtable fInfor,
                                                       Hashtable defaultFonts,
                                                       FontController fController,
                                                       String value)
    {
        Hashtable obtainedInfo = fInfor;
        try
        {
            String baseFName =
                (String)fInfor.get("BaseFontName");
            if (fController.glyphExists(baseFName, value))
                ; //** The current font has the glyphs
            else if (defaultFonts == null)
                ; //** No other font to use
            else
            {
                Hashtable clonedTable = (Hashtable)defaultFonts.clone();
                Enumeration e = fInfor.keys();
                while (e.hasMoreElements())
                {
                    String item = (String)e.nextElement();
                    if ("BaseFontName".equals(item) ||
                        "FontName".equals(item) ||
                        "FontKey".equals(item))
                        continue;
                    else
                    {
                        clonedTable.put(item, fInfor.get(item));
                    }
                }
                obtainedInfo = clonedTable;
            }
        } catch (Exception e)
        {
            Logger.log(e);
        }
        return obtainedInfo;
    }

    /**
     * Finds the field's format action (its own, or its parent's) and applies AFNumber_Format or
     * AFDate_Format according to the /JS text. Dates are formatted only for non-empty values. Any
     * other script, a missing action, or a Throwable (logged at level 1) leaves value as it was.
     */
    public static String applyFormat(Integer objNo, String value,
                                     Hashtable objects, Locale locale,
                                     TimeZone timeZone)
    {
        try
        {
            Integer formatKey = getFormatKey(objNo, objects);
            if (formatKey == null)
                return value;
            String obj = null;
            obj = (String)objects.get(formatKey);
            String js = (String)(new PDFObject(obj)).getAttributeValue("/JS");

            if (js == null)
                return value;
            else if (js.indexOf("AFNumber_Format") != -1)
                value = FormUtil.applyNumberFormat(formatKey, value, objects);
            else if (js.indexOf("AFDate_Format") != -1)
            {
                if (value != null && !"".equals(value))
                    value = applyDateFormat(formatKey, value, objects, locale, timeZone);
            }
            return value;
        } catch (Throwable t)
        {
            Logger.log(t, 1);
        }
        return value;
    }


    /**
     * The whole format action object is passed as the pattern source; the string overload finds
     * the quoted pattern after AFDate_Format inside it.
     */
    public static String applyDateFormat(Integer formatKey, String value,
                                         Hashtable objects, Locale locale,
                                         TimeZone timeZone)
    {
        String javaDatePattern = (String)objects.get(formatKey);
        return applyDateFormat(value, javaDatePattern, locale, timeZone);
    }

    /**
     * Parses value as an XSD date through DateFormatUtil.xsdStringToDate and formats it with the
     * Acrobat pattern converted to Java form, using the default locale and time zone when none is
     * given. Returns null when javaDatePattern is null. On any Throwable the input value is
     * returned. The finally block logs the before and after values at level 1.
     */
    public static String applyDateFormat(String value,
                                         String javaDatePattern, Locale locale,
                                         TimeZone timeZone)
    {
        String bStr = value;
        String rStr = null;
        try
        {
            if (javaDatePattern == null)
            {
                return rStr;
            }
            else
            {
                // The pattern is the quoted argument of AFDate_Format.
                int afIdx =
                        javaDatePattern.indexOf("AFDate_Format");
                // 13 is the length of "AFDate_Format". The pattern is the text between the first
                // two double quotes after it, or after the start of the text when the name is
                // absent.
                int sIdx = javaDatePattern.indexOf("\"",
                                                   (afIdx != -1) ? afIdx + 13 : 0);
                int eIdx = javaDatePattern.indexOf("\"", sIdx + 1);
                SimpleDateFormat formatter1 =
                    new SimpleDateFormat(11, convertDateFormatFromPDF2JAVA(javaDatePattern.substring(sIdx + 1,
                                                                                        eIdx)),
                                         (locale == null) ? Locale.getDefault() : locale);
                formatter1.setTimeZone((timeZone == null) ? TimeZone.getDefault() : timeZone);
                Date date = DateFormatUtil.xsdStringToDate(value) ;
                rStr = formatter1.format(date);
            }
        } catch (Throwable th)
        {
            Logger.log(th,1);
            rStr = bStr;
        } finally {
          if (Logger.isEnabled(1)) {
                StringBuffer dBuf = new StringBuffer();
                dBuf.append("The iso Date string : ").append(bStr).append(" ----- ").append("Converted Date string : ").append(rStr);
                Logger.log(dBuf.toString(), 1);
                dBuf = null ;
            }
        }
        return rStr;
    }


    /**
       * Converts an Acrobat date pattern into a Java date pattern.
       **/
    public static String convertDateFormatFromPDF2JAVA(String pdf_pattern)
    {
        // Converts each run of letters through the map and copies every other character as it is:
        // "m/d/yy h:MM tt" becomes "M/d/yy h:m a". null gives null, and "" gives "". A Throwable
        // is logged and gives "". The conversion is logged at level 1.
        StringBuffer javaDate = new StringBuffer();
        if (mPDF_TO_JAVA_DATE_MAP == null)
        {
            initPDFToJavaDate();
        }

        if (pdf_pattern == null)
        {
            return null;
        }
        try
        {
            int length = pdf_pattern.length();
            StringBuffer cBuf = new StringBuffer();
            for (int i = 0; i < length; i++)
            {
                char c = pdf_pattern.charAt(i);
                // The 'A'..'z' range also includes the few ASCII symbols between 'Z' and 'a',
                // which are gathered into runs with the letters.
                if ('A' <= c && c <= 'z')
                {
                    if (cBuf == null)
                        cBuf = new StringBuffer();
                    cBuf.append(c);
                }
                else
                {
                    if (cBuf != null && cBuf.length() != 0)
                    {
                        javaDate.append((String)(mPDF_TO_JAVA_DATE_MAP.get(cBuf.toString())));
                        cBuf = null;
                    }
                    javaDate.append(c);
                }
            }
            if (cBuf != null && cBuf.length() != 0)
                javaDate.append(((String)(mPDF_TO_JAVA_DATE_MAP.get(cBuf.toString()))));
            cBuf = null;
        } catch (Throwable e)
        {
            Logger.log(e);
            javaDate = new StringBuffer();
        } finally {
          if (Logger.isEnabled(1)) {
                StringBuffer dBuf = new StringBuffer();
                dBuf.append("PDF Date Format : ").append(pdf_pattern).append(" ----- ").append("Java Date Format : ").append(javaDate.toString());
                Logger.log(dBuf.toString(), 1);
                dBuf = null ;
            }
        }

        return javaDate.toString();
    }

    private static void initPDFToJavaDate()
    {
        if (mPDF_TO_JAVA_DATE_MAP == null)
        {
            mPDF_TO_JAVA_DATE_MAP = new Hashtable();
            mPDF_TO_JAVA_DATE_MAP.put("yy", "yy");
            mPDF_TO_JAVA_DATE_MAP.put("yyyy", "yyyy");
            mPDF_TO_JAVA_DATE_MAP.put("m", "M");
            mPDF_TO_JAVA_DATE_MAP.put("mm", "MM");
            mPDF_TO_JAVA_DATE_MAP.put("mmm", "MMM");
            mPDF_TO_JAVA_DATE_MAP.put("mmmm", "MMMM");
            mPDF_TO_JAVA_DATE_MAP.put("d", "d");
            mPDF_TO_JAVA_DATE_MAP.put("dd", "dd");
            mPDF_TO_JAVA_DATE_MAP.put("h", "h");
            // Acrobat uses lower-case m for month and MM for minutes, the reverse of Java, and HH
            // for 24-hour hours, which maps to Java's H.
            mPDF_TO_JAVA_DATE_MAP.put("HH", "H");
            mPDF_TO_JAVA_DATE_MAP.put("MM", "m");
            mPDF_TO_JAVA_DATE_MAP.put("tt", "a");
        }
    }

    /**
     * Sets log level 1 so that the date-pattern conversions below are written to the log.
     */
    public static void main(String[] args)
    {
        Logger.setLevel(1);
        test_convertDateFormatFromPDF2JAVA();
    }

    private static void test_convertDateFormatFromPDF2JAVA()
    {
        // Twenty-four Acrobat date patterns plus an empty one; each is converted and logged as
        // "pattern : result".
        String[] tcase = new String[25];
        // TestCase 1
        tcase[0] = "m/d";
        // TestCase 2
        tcase[1] = "m/d/yy";
        // TestCase 3
        tcase[2] = "m/d/yyyy";
        // TestCase 4
        tcase[3] = "mm/dd/yy";
        // TestCase 5
        tcase[4] = "mm/dd/yyyy";
        // TestCase 6
        tcase[5] = "mm/yy";
        // TestCase 7
        tcase[6] = "mm/yyyy";
        // TestCase 8
        tcase[7] = "d-mmm";
        // TestCase 9
        tcase[8] = "d-mmm-yy";
        // TestCase 10
        tcase[9] = "d-mmm-yyyy";
        // TestCase 11
        tcase[10] = "dd-mmm-yy";
        // TestCase 12
        tcase[11] = "dd-mmm-yyyy";
        // TestCase 13
        tcase[12] = "yy-mm-dd";
        // TestCase 14
        tcase[13] = "yyyy-mm-dd";
        // TestCase 15
        tcase[14] = "mmm-yy";
        // TestCase 16
        tcase[15] = "mmm-yyyy";
        // TestCase 17
        tcase[16] = "mmmm-yy";
        // TestCase 18
        tcase[17] = "mmmm-yyyy";
        // TestCase 19
        tcase[18] = "mmm d, yyyy";
        // TestCase 20
        tcase[19] = "mmmm d, yyyy";
        // TestCase 21
        tcase[20] = "m/d/yy h:MM tt";
        // TestCase 22
        tcase[21] = "m/d/yyyy h:MM tt";
        // TestCase 23
        tcase[22] = "m/d/yy HH:MM";
        // TestCase 24
        tcase[23] = "m/d/yyyy HH:MM";
        // Invalid Date Format Case
        tcase[24] = "";
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < tcase.length; i++)
        {
            out.append(tcase[i]).append(" : ").append(convertDateFormatFromPDF2JAVA(tcase[i])).append('\n');
        } // End of Loop
        Logger.log(out.toString(), 1);
    }


    /**
         * Returns true if the text has a character above U+00FF.
         */
    public static boolean isTTFRequired(String textstring)
    {
        // Returns true when any character is above 0xFF, meaning it cannot be written in a
        // one-byte font encoding. A null text raises an exception that is swallowed, and false is
        // returned.
        try
        {
            int txtLen = textstring.length() ;
            for ( int index = 0 ; index < txtLen ; index ++ ){
                if(textstring.charAt(index) > 0xff) return true;
            }
        }
        catch ( Throwable t ){}

        return false;
    }
    /***
     * Add default font (Helvetica) to the PDF document.
     * If the source PDF document does not have font infomation, we will use this default font.
     * @return fontInfo(Hashtable)
     */
    public static Hashtable addDefaultFont( PDFObjectDictionary pdfObjDic)
    {
      // Adds an encoding object and a Type1 Helvetica font object built by Type1FontDef, each
      // under the next object number. It returns {BaseFontName, FontName, FontKey, FontSize 10}
      // for use as a field font. After a logged Throwable it returns null.
      Hashtable fontInfo = null ;
      try {
        // Add new font definition to the PDF document.
        String fontBaseFontName = "Helvetica";
        String fontName = FPUtil.getNextFontName();
        Vector keys = pdfObjDic.getObjectNumbers();
        // getNextObjectNo is called right before each addNewObject, so encodingKey and fKey equal
        // the numbers those calls assign; the font definition is built with fKey.
        Integer encodingKey = getNextObjectNo(keys);
        Type1FontDef defaultFontDef = new Type1FontDef();
        FormUtil.addNewObject(defaultFontDef.getEncodingDef(encodingKey.toString()),
                              pdfObjDic);
        Integer fKey = getNextObjectNo(keys);
        FormUtil.addNewObject(defaultFontDef.getFontDef(fontBaseFontName, fontName,
                                                  fKey.toString()), pdfObjDic);
        fontInfo = new Hashtable(5);
        fontInfo.put("BaseFontName", fontBaseFontName);
        fontInfo.put("FontName", fontName);
        fontInfo.put("FontKey", fKey);
        fontInfo.put("FontSize", new Integer(10));
        return fontInfo;
      } catch ( Throwable tw ){
        Logger.log(tw);
        return fontInfo;
      }
    }

    /**
     * Removes entry and its value from the object's dictionary text, and stores the result. The
     * removal ends where the next item begins. A number or reference value ends at the next "/"
     * (or ">>" when none follows). A dictionary value ends after its closing ">>". An entry that
     * is last in its dictionary ends at ">>". A missing object or entry is logged at level 1 and
     * leaves storage unchanged.
     */
    public static void dropDictionaryEntry(Integer objectKey, String entry, Hashtable documentStorage)
    {
      // Get an object to drop an entry assocated.
      String objectBody = (String)documentStorage.get(objectKey);
      if (objectBody == null || objectBody.length() == 0) {
        Logger.log("Cannot get an object for #" + objectKey + ".", 1);
        return;
      }

      // Find an index of target entry.
      int entryIndex = objectBody.indexOf(entry) ;
      if (entryIndex == -1) {
        Logger.log(entry + " does not exist in the object #" + objectKey + ".", 1);
        return;
      }

      // Find an index where the target entry is ended.
      int entryLength = entry.length();
      int bobjectLength = objectBody.length();
      char c;
      int firstOpenDicIndex = 0;
      int firstCLoseDicIndex = 0;
      int valueIndex = -1;
      Stack dicBracket = new Stack();
      // While no dictionary is open, the first digit, "/" or ">" decides where the value ends.
      // Inside a dictionary these checks are skipped until its brackets balance.
      for (int index = entryIndex + entryLength; index < bobjectLength; index++)
      {
        c = objectBody.charAt(index);
        if (dicBracket.empty())
        { /** Seeking start char **/
          if ('0' <= c && c <= '9')
          {
            valueIndex = objectBody.indexOf("/",
                index);
            if (valueIndex == -1)
            {
              valueIndex = objectBody.indexOf(">>",
                  index);
            }
            break;
          } else if (c == '/')
          {
            valueIndex = index;
            break;
          } else if (c == '>')
          {
            valueIndex = index;
            break;
          }
        } /** end of if (dicBracket.empty()) **/
        // The flags pair up the two characters of each "<<" and ">>", so the stack gets one push
        // per "<<" and one pop per ">>". For "/Key <</A 1>> /Next", the stack empties after ">>",
        // and the removal ends at "/Next".
        if (c == '<'){
          if (firstOpenDicIndex != 0) dicBracket.push("<<");
          firstOpenDicIndex = (firstOpenDicIndex != 0)?0:1;
        }
        if (c == '>'){
          if (firstCLoseDicIndex != 0) dicBracket.pop();
          firstCLoseDicIndex = (firstCLoseDicIndex != 0)?0:1;
        }
      } /** end of for(bIndex...) **/
      //**----------------------------------------------------------------------
      // Remove the target entry entitled with the object from the storage.
      //**----------------------------------------------------------------------
      StringBuffer objectStr = VersionUtil.replace(new StringBuffer(objectBody),entryIndex,valueIndex,"");
      documentStorage.put(objectKey,objectStr.toString());
    }

    /**
     * Replaces part of the stored object text with replacingStr. An empty entry means the object
     * is a bare array, so its first "[...]" is replaced. Otherwise the span runs from entry to the
     * next "/" after it, or to ">>", which covers the key and an array of references.
     */
    private static void replaceArrayEntry(Integer objectKey,String entry, String replacingStr, Hashtable documentStorage)
    {
      String objectBody = (String)documentStorage.get(objectKey);
      StringBuffer objectStr = new StringBuffer(objectBody);
      int fromIndex = 0;
      int toIndex = 0;
      if (entry.length() == 0){ /** In case Annots entry does not have an dictionary key, such as /P, /Rect. **/
        fromIndex = objectBody.indexOf("[") ;
        toIndex = objectBody.indexOf("]", fromIndex+1) + 1;
      }
      else {
        fromIndex = objectBody.indexOf(entry);
        toIndex = objectBody.indexOf("/", fromIndex+1);
        if (toIndex == -1) toIndex = objectBody.indexOf(">>", fromIndex+1);
      }
      // Replace with string that user specified.
      objectStr = VersionUtil.replace(objectStr,fromIndex,toIndex,replacingStr);
      // Put it into the storage.
      documentStorage.put(objectKey,objectStr.toString());
    }

    /**
     * Writes each object number with generation 0 as a reference, for example [5, 9] as "[5 0 R 9
     * 0 R]".
     */
    private static String generateArray(Vector refs)
    {
      StringBuffer keysObj = new StringBuffer();// will be added to Kids Obj.
      for (int i=0 ; i < refs.size(); i++){
        keysObj.append(refs.get(i));
        keysObj.append(" 0 R ");
      }
      return "[" + keysObj.toString().trim() + "]";
    }

    /**
     * Remove a field reference from a dictionary.
     * If there is no remaining reference to other fields ont the key(dictionary holding the key), then the key of the
     * dictionary is removed from a container reference(/Annots, /Kids),
     * and the key of the dictionary(field or widget) is removed.
     */
    public static boolean removeFieldReference(Integer fieldKey, Integer holderKey, String key, PDFParser parser ){
      // Removes fieldKey from the array that holderKey's key entry holds, either inline or in a
      // referenced array object. When other references remain, the array is rewritten, with
      // generation 0 for each. When none remain, the entry is dropped from the holder, a
      // referenced array object is cleaned through PDFUtil.cleanObject, and true is returned. A
      // missing holder or value is logged at level 1 and gives false.
      boolean removed = false;
      Hashtable documentStorage = parser.getObjectStorage();
      String holderDic= (String)documentStorage.get(holderKey);
      if (holderDic == null || holderDic.length() == 0) {
        Logger.log("Cannot get an object for #" + holderKey + ".", 1);
        return removed;
      }
      int valueIndex = holderDic.indexOf(key);
      String value = null;
      if (valueIndex != -1){
         value = getArray(valueIndex + key.length(),holderDic);
      }
      if (value== null || value.length() == 0) {
        Logger.log("Cannot get an array or reference of "+key+".", 1);
        return removed;
      }
      Vector words = null;
     if ( value.indexOf("[") != -1 ){
       words = FormUtil.parseArrayWithRef(value);
       // Passing an Integer selects Vector.remove(Object), so the element equal to fieldKey is
       // removed rather than the one at that index.
       words.remove(fieldKey);
       if ( words.size() > 0 ){ // If there is any remaining fields reference.
         // The replaced span includes the key, so key is written again before the new array:
         // "/Kids [5 0 R 9 0 R]" without 9 becomes "/Kids[5 0 R]".
         replaceArrayEntry(holderKey, key, key + generateArray(words), documentStorage);
       }else{  // otherwise there must be no more reference.
         replaceArrayEntry(holderKey, key, "", documentStorage);
         removed = true;
       }
     } else { // in a case there is a reference refering array object.
       // The value is a reference here, so its object number is read from its start.
       Integer arrayObjKey = new Integer(FormUtil.getInteger(0,value));
       String arrayObj = (String) documentStorage.get(arrayObjKey);
       words = FormUtil.parseArrayWithRef(arrayObj);
       words.remove(fieldKey);
       if ( words.size() > 0 ){ // If there is any remaining fields reference.
         replaceArrayEntry(arrayObjKey, "", generateArray(words), documentStorage);
       } else { // otherwise there must be no more reference.
         PDFUtil.cleanObject(arrayObjKey, parser.getPDFObjectDictionary());
         replaceArrayEntry(holderKey, key, "", documentStorage);
         removed = true;
       }
     }
     return removed;
    }

    /**
     * Get Value of Maximum Length
     * @param fieldKey Object key referring a target field.
     * @return MaxLen Value required to the field. If there is no entry  of MaxLen, -1.
     */
    public static int getMaxLen(Integer fieldKey, Hashtable documentStorage)
    {
      // Returns the integer after the seven characters of "/MaxLen", or -1 when the key is absent.
      // A non-numeric value throws NumberFormatException to the caller.
      String fieldDic= (String)documentStorage.get(fieldKey);
      int lengthIndex = fieldDic.indexOf("/MaxLen");
      int maxLen = -1;
      if (lengthIndex != -1){ // there is max len entry
        int endIndex = fieldDic.length();
        maxLen = new Integer(FormUtil.getInteger(lengthIndex + 7,fieldDic)).intValue();
      }
      return maxLen;
    }

    /**
     * Sets the /Length of a stream object to length; a /Length that refers to another object
     * changes that object.
     */
    public static StringBuffer setLengthOfStream(StringBuffer obj, int length,
                                                 Hashtable objects)
    {
        // Sets the stream's /Length to length. A direct number is replaced in obj, and the changed
        // buffer is returned. When /Length is an "N G R" reference, object N is rewritten as a
        // plain number object, and obj is returned unchanged.
        String str = obj.toString();
        int lIdx = str.indexOf("/Length");
        int vIdx = lIdx + "/Length".length();
        while (vIdx < str.length() && str.charAt(vIdx) <= ' ')
            vIdx++;
        int eIdx = PDFObjectTokenizer.getRefOrNumberEndIdx(vIdx, str.length(), str);
        // The value token ends in "R" only for an indirect reference, since the end index from
        // getRefOrNumberEndIdx is exclusive.
        if (str.charAt(eIdx - 1) == 'R')
        {
            StringTokenizer sTok = new StringTokenizer(str.substring(vIdx, eIdx));
            String no = sTok.nextToken();
            objects.put(new Integer(no), no + " " + sTok.nextToken() + " obj\r\n" + length
                        + "\r\nendobj\r\n");
            return obj;
        }
        return VersionUtil.replace(obj, vIdx, eIdx, Integer.toString(length));
    }

    /**
     * The rectangle {llx, lly, urx, ury} of a page of width w and height h, in the coordinates of
     * the same page turned by degree (a multiple of 90, clockwise as /Rotate).
     */
    public static String[] rotateRect(String[] rect, float w, float h, int degree)
    {
        // Maps both corners into the turned page's coordinates, then takes the minimum and
        // maximum, so the result is again {llx, lly, urx, ury}. For w 600, h 800, rect [10 20 110
        // 70] and 90 degrees, the corners map to (20, 590) and (70, 490), giving {"20.0", "490.0",
        // "70.0", "590.0"}.
        float[] p = new float[4];
        // Normalizes degree into 0..359, so -90 becomes 270 and 450 becomes 90.
        int d = ((degree % 360) + 360) % 360;
        for (int i = 0; i < 4; i += 2)
        {
            float x = VersionUtil.parseFloat(rect[i]), y = VersionUtil.parseFloat(rect[i + 1]);
            // 90 maps (x, y) to (y, w - x), 180 to (w - x, h - y), and any other d, including
            // values that are not multiples of 90, to (h - y, x).
            p[i] = d == 0 ? x : (d == 90 ? y : (d == 180 ? w - x : h - y));
            p[i + 1] = d == 0 ? y : (d == 90 ? w - x : (d == 180 ? h - y : x));
        }
        return new String[] { Float.toString(Math.min(p[0], p[2])), Float.toString(Math.min(p[1], p[3])),
                              Float.toString(Math.max(p[0], p[2])), Float.toString(Math.max(p[1], p[3])) };
    }

    /**
     * A text that has characters beyond Latin-1 as UTF-16BE with its byte order mark, each byte
     * as one char (a PDF text string); else the text as it is.
     */
    public static String putUnicodeHeader(String text)
    {
        // Text with no character above 0xFF is returned unchanged. Otherwise the whole text is
        // written as UTF-16BE after the FE FF byte order mark, with each byte stored as one char,
        // so "A" within such a text becomes the chars 0x00 and 0x41.
        for (int i = 0; i < text.length(); i++)
        {
            if (text.charAt(i) > 0xff)
            {
                // Every char, ASCII ones included, is split into its high and low byte; surrogate
                // pairs are split char by char as well.
                StringBuffer sb = new StringBuffer("\u00fe\u00ff");
                for (int j = 0; j < text.length(); j++)
                    sb.append((char)(text.charAt(j) >> 8)).append((char)(text.charAt(j) & 0xff));
                return sb.toString();
            }
        }
        return text;
    }
} /* End of FormUtil class */
