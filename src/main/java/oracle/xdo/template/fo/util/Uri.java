package oracle.xdo.template.fo.util;

import java.io.IOException;
import java.net.URL;
import java.util.Properties;

import oracle.xdo.common.net.URLFactory;

/**
 * Utility for uri.
 */
public final class Uri {

    /**
     * Parses the url() given by XSLT and returns URI as string. This method
     * ignores base URL.
     *
     * @param  foUriFormat value of uri given format.
     *         i.e "a.png" or "url('a.png')" or "url('c:/a.png')" or "url("a.png")"
     * @param  prop properties for URI. This properties maintain variables
     *              such as '${template}' and their values.
     * @return URI in string.
     */
    public static String getURIString(String foUriFormat, Properties prop) {
        return getURIString(foUriFormat, prop, null);
    }

    /**
     * Parses the url() given by XSLT and returns URI as string.
     *
     * @param  foUriFormat value of uri given format.
     *         i.e "a.png" or "url('a.png')" or "url('c:/a.png')" or "url("a.png")"
     * @param  prop        properties for URI. This properties maintain variables
     *                     such as '${template}' and their values.
     * @param  baseUrl     Base URL used for resolving the file name if this is
     *                     relative one.
     * @return             URI in string.
     */
    public static String getURIString(String foUriFormat, Properties prop, URL baseUrl) {

        String result = foUriFormat;
        if (foUriFormat == null) {
            return null;
        }

        // Only a lower-case "url(" prefix is unwrapped; anything else is passed on as a file name.
        char[] data = foUriFormat.toCharArray();

        if (data.length >= 4 && data[0] == 'u' && data[1] == 'r' && data[2] == 'l' && data[3] == '(') {
            int i;
            int start;
            int end;
            char quote;

            i = start = 4;
            quote = 0;

            boolean found = false;
            for (; i < data.length; i++) {
                // The first non-space character after "url(" decides the quoting: a single or
                // double quote, or space for an unquoted value.
                if ((quote == 0) && (data[i] != ' ')) {
                    if (data[i] == '\'') {
                        quote = '\'';
                        start = i + 1;
                    } else if (data[i] == '"') {
                        quote = '"';
                        start = i + 1;
                    } else {
                        quote = ' ';
                        start = i;
                    }
                }
                // Stops at the first ')', so a ')' inside a quoted path ends the value early.
                if (data[i] == ')') {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return null;
            }

            // Walks back from ')' to the closing quote, or to the last non-space character when
            // unquoted. For unquoted values end stops on that last character, which is excluded by
            // the length end - start.
            for (end = i; (end > start); end--) {
                if (quote == ' ') {
                    if (data[end] != ' ') {
                        break;
                    }
                } else {
                    if (data[end] == quote) {
                        break;
                    }
                }
            }
            // An empty value, or a quote that never closes, gives null.
            if (end <= start) {
                return null;
            }
            result = new String(data, start, (end - start));
        }
        try {
            URL url = createURL(result, prop, baseUrl);
            return url.toString();
        } catch (IOException ioe) {
            return null;
        }
    }

    /**
     * Returns URL of the filename. 
     * @param  fileName    can be a relative path from the base.
     * @return             created URL
     * @throws IOException if creation of URL fails.
     * @see                oracle.xdo.common.net.URLFactory
     */
    public static URL createURL(String fileName) throws IOException {
        return createURL(fileName, (URL) null);
    }

    /**
     * Returns URL of the filename. 
     * @param  fileName    can be a relative path from the base.
     * @param  baseUrl     Base URL used for resolving the file name if this is
     *                     relative one.
     * @return             created URL
     * @throws IOException if creation of URL fails.
     * @see                oracle.xdo.common.net.URLFactory
     */
    public static URL createURL(String fileName, URL baseUrl) throws IOException {
        URL url = null;
        if (baseUrl == null) {
            url = URLFactory.createURL(fileName);
        } else {
            url = URLFactory.createURL(baseUrl, fileName);
        }
        return url;
    }

    /**
     * Returns URL of the filename after resolving its variables. 
     * @param  fileName    can be a relative path from the base.
     * @param  prop        properties of variables.
     * @return             created URL
     * @throws IOException if creation of URL fails.
     */
    public static URL createURL(String fileName, Properties prop) throws IOException {

        fileName = resolveVariable(fileName, prop);

        return createURL(fileName);
    }

    /**
     * Returns URL of the filename after resolving its variables. 
     * @param  fileName    can be a relative path from the base.
     * @param  prop        properties of variables.
     * @param  baseUrl     Base URL used for resolving the file name if this is
     *                     relative one.
     * @return             created URL
     * @throws IOException if creation of URL fails.
     */
    public static URL createURL(String fileName, Properties prop, URL baseUrl) throws IOException {
        fileName = resolveVariable(fileName, prop);

        return createURL(fileName, baseUrl);
    }

    // Replaces $[NAME] or ${NAME} with the property of the upper-cased name.
    private static String resolveVariable(String path, Properties prop) {

        char startChar = '[';
        char endChar   = ']';

        // A null path or null properties skip substitution entirely.
        if (path == null || prop == null) return path;

        // "$[" takes priority over "${"; only one bracket style is expanded per path.
        int index = path.indexOf("$[");
        if (index == -1 ) {
            index = path.indexOf("${");
            if (index == -1) {
                return path;
            }
            // for ${VALUE}
            startChar = '{';
            endChar = '}';
        }

        StringBuffer result   = new StringBuffer(path.substring(0,index));
        int start             = index;
        int end               = index;
        // The text before the first "$" is copied already, and the variable name then starts
        // unbuffered. The flag looks reversed: true means skip, false means copy.
        boolean buffering     = true;
        int length            = path.length();


        while (index < length) {
            char ch = path.charAt(index);

            if (ch == '$') {
                if (index +1 < length) {
                    char nch = path.charAt(index + 1);
                    if ( nch == startChar ) {
                        index++;
                        start = index + 1;
                        buffering = true;
                    }
                }
            } else if (ch == endChar)     {
                end = index;
                buffering = false;
                String var = path.substring(start, end);
                // Names are looked up in upper case and unknown names become "", e.g.
                // "${template}/a.png" uses the property TEMPLATE.
                result.append(prop.getProperty(var.toUpperCase(), ""));
                index++;
                continue;
            }

            if (! buffering) {
                result.append(ch);
            }
            index++;
        }

        return result.toString();
    }



}
