package oracle.apps.xdo.dataengine;

/**
 * Helpers of the data engine: JDBC binding, XML escaping and the check of substituted values.
 */
public class DEUtil
{
    public static final Format format = new Format();

    /**
     * Turns the named binds (:NAME) of a statement into JDBC markers (?), leaving quoted text and
     * comments as they are; "::" and ":=" are no binds.
     */
    public static String getJavaBinding(String sql)
    {
        StringBuffer out = new StringBuffer(sql.length());
        char quote = 0;
        int len = sql.length();
        for (int i = 0; i < len; i++)
        {
            char c = sql.charAt(i);
            // 0 stands for past the end, so a colon or dash at the end stays plain text.
            char next = i + 1 < len ? sql.charAt(i + 1) : 0;
            if (quote != 0)
            {
                // A doubled quote inside a literal closes it and opens it again, so the state is
                // still right after it.
                if (c == quote)
                    quote = 0;
            }
            else if (c == '\'' || c == '"')
                quote = c;
            else if (c == '-' && next == '-')
            {
                // A line comment with no newline runs to the end; the newline itself goes through
                // the loop as plain text.
                int end = sql.indexOf('\n', i);
                end = end < 0 ? len : end;
                out.append(sql, i, end);
                i = end - 1;
                continue;
            }
            else if (c == '/' && next == '*')
            {
                int end = sql.indexOf("*/", i + 2);
                end = end < 0 ? len : end + 2;
                out.append(sql, i, end);
                i = end - 1;
                continue;
            }
            else if (c == ':' && next == ':')
            {
                // Both colons are copied and skipped, so the second cannot start a bind and
                // "::NAME" stays as it is.
                out.append("::");
                i++;
                continue;
            }
            else if (c == ':' && Character.isJavaIdentifierStart(next)
                     && (i == 0 || sql.charAt(i - 1) != ':'))
            {
                // The name may hold dots, so ":A.B" becomes one marker; ":=" is not a bind because
                // '=' cannot start a name.
                int j = i + 1;
                while (j < len && (Character.isJavaIdentifierPart(sql.charAt(j)) || sql.charAt(j) == '.'))
                    j++;
                // One marker per bind, so markers are numbered in the order the binds appear.
                out.append('?');
                i = j - 1;
                continue;
            }
            out.append(c);
        }
        return out.toString();
    }

    /** The text with &, < and > escaped; null gives the empty text. */
    public static String escapeText(String s)
    {
        if (s == null)
            return "";
        StringBuffer out = new StringBuffer(s.length() + 16);
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c == '&')
                out.append("&amp;");
            else if (c == '<')
                out.append("&lt;");
            else if (c == '>')
                out.append("&gt;");
            else
                out.append(c);
        }
        return out.toString();
    }

    /**
     * True when a value put into a statement as text could end it or start a new one: it holds
     * a statement separator or a comment.
     */
    public static boolean isSQLInjection(String value)
    {
        // Null gives false.
        return value != null &&
            (value.indexOf(';') >= 0 || value.indexOf("--") >= 0 || value.indexOf("/*") >= 0);
    }
}
