package oracle.xdo.excel.xlsx;

/**
 * Utility class for escaping sheet names, defined names and URLs.
 */
public class NameUtil
{
    private final static String HEX_CHAR = "0123456789ABCDEFabcdef";
    private final static String DIGIT_CHAR = "0123456789";

    /**
     * Only these six named entities are kept as they are inside a URL; any other "&name;" is
     * treated as a bare '&' and escaped.
     */
    private final static String[] CHAR_ENTITIES = {
        "&quot;",
        "&amp;",
        "&apos;",
        "&lt;",
        "&gt;",
        "&nbsp;"
    };

    /**
     * Escape defined names(for table etc.). characters other than alphabet, digit, '_', '\' and '.' are escaped.
     * For example, the escaped name for foo-bar is foo\x2dbar.
     * Also, since defined name shall start with alphabet, '_' or '\', this method will add '_'
     * to the head if the name starts with other character.
     * defined name cannot be and cannot contain spaces.
     * @param defName Defined name
     */
    public static String escape(String defName)
    {
        // An empty or null name still yields a usable name, so callers never get an empty defined
        // name back.
        if (defName == null || defName.length() <= 0) {
            return "empty_name";
        }
        String result = defName;
        StringBuilder sb = new StringBuilder(defName.length()*2);
        boolean hasEscaped = false;

        char ch = defName.charAt(0);

        // The first character is tested twice: here to decide the '_' prefix, and again in the
        // loop. A leading digit is therefore kept after the '_', e.g. "1a" becomes "_1a".
        if (!(('a' <= ch && ch <= 'z') ||
             ('A' <= ch && ch <= 'Z') ||
              ch == '_' || ch == '\\')) {
            sb.append('_');
            hasEscaped = true;
        }
        
        // The loop starts at 0 so the first character is never dropped, even after '_' has been
        // prepended.
        for (int i = 0; i < defName.length(); i++) {
            ch = defName.charAt(i);
            // Allow alphabet, digit, '_', '\' and '.' as is
            if (('a' <= ch && ch <= 'z') ||
                ('A' <= ch && ch <= 'Z') ||
                ('0' <= ch && ch <= '9') ||
                ch == '_' || ch == '\\' || ch == '.') {
                sb.append(ch);
            } else {
                // The code unit is written as lowercase hex with no fixed width. A one-digit value
                // is padded to two, and values above 0xff give 3 or 4 digits, e.g. '-' becomes
                // \x2d.
                String s = Integer.toHexString(ch);
                sb.append("\\x");
                if (s.length() < 2) {
                    sb.append('0');
                }
                sb.append(s);
                hasEscaped = true;
            }
        }
        // If nothing was escaped, the input String itself is returned rather than the copy.
        if (hasEscaped) {
            result = sb.toString();
        }
        return result;
    }

    /**
     * This is the sheet name length cap. An entity such as "&amp;" counts as one character,
     * because the length is measured before XML escaping.
     */
    private static final int MAX_SHEET_NAME_LEN = 31;
    private static final String invalidChars =  "/\\*?[]:";
    

    
    /**
     * Escape and truncate sheet name based on OOXML specification.
     * @param defName NOT escaped sheet name
     */
    public static String escapeSheetName(String defName)
    {
        if (defName == null || defName.length() <= 0) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        int len = 0;
        // len counts characters as Excel sees them, not the bytes written to sb, so sb can be
        // longer than 31.
        for (int i = 0; i < defName.length(); i++) {
            char ch = defName.charAt(i);
            if (ch == '&') {
                sb.append("&amp;");
                len++;
            } else if (ch == '<') {
                sb.append("&lt;");
                len++;
            } else if (ch == '>') {
                sb.append("&gt;");
                len++;
            } else if (ch ==  '"') {
                sb.append("&quot;");
                len++;
            } else if (invalidChars.indexOf(ch) < 0) {
                sb.append(ch);
                len++;
            } else if (len <= (MAX_SHEET_NAME_LEN - 3)) {
                /*
                   If we escape even if we are going to omit this part later,
                   different name will be used, and it will result in broken reference
                   in chart etc.
                   We reserve space only if entire escaped sequence is going to fit in the limit
                */
                String s = Integer.toHexString(ch);
                sb.append("x");
                if (s.length() < 2) {
                    sb.append('0');
                }
                sb.append(s);
                len += 3;
            }
            // The name stops once 31 slots are used. The remaining input is discarded, not carried
            // into a later name.
            if (len >= MAX_SHEET_NAME_LEN) {
                break;
            }
        }
        return sb.toString();
    }

    /**
     * Escape URL if necessary.
     * % is not escaped if it is followed by hexadecimal number(%hh).
     * <, >, \, " characters will be escaped to %3C, %3E, /, %22.
     * @param url url to be escaped.
     */
    public static String escapeURL(String url)
    {
        if (url == null || url.length() <= 0) {
            return "";
        }
        String result = url;
        StringBuilder sb = new StringBuilder(url.length()*2);
        boolean hasEscaped = false;

        for (int i = 0; i < url.length(); i++) {
            char ch = url.charAt(i);
            
            switch (ch) {
            case '%':
                // A missing character past the end is read as a space, which is not hex, so a
                // trailing "%" or "%a" is escaped.
                int c1 = (i+1 < url.length()) ? (int)url.charAt(i+1) : 0x20;
                int c2 = (i+2 < url.length()) ? (int)url.charAt(i+2) : 0x20;

                // "%hh" counts as already escaped and is copied as it is, so escaping an already
                // escaped URL does not double it.
                if (HEX_CHAR.indexOf(c1)!=-1 && HEX_CHAR.indexOf(c2)!=-1) {
                        // ignore if following char are hexdecimal
                    sb.append(ch);
                    break;
                }
                // otherwise fall through and escape '%' itself
            case ' ':
            case '<':
            case '>':
            case '"':
            case '\'':
            case '[':
            case ']':
            case '*': {    
                String s = Integer.toHexString(ch);
                sb.append("%");
                if (s.length() < 2) {
                    sb.append('0');
                }
                sb.append(s);
                hasEscaped = true;
                break;
            }
            // The helper returns the entity length, so pos is the offset of the entity's last
            // character, e.g. "&lt;" gives 4, so pos is 3.
            case '&': {
                // get posititon of rear part
                int pos = chkAMPEscape(url.substring(i)) - 1;
                if (pos < 0) {
                    sb.append("&amp;");
                    hasEscaped = true;
                } else {
                    // keep the existing entity as is
                    sb.append(url, i, i + pos + 1);
                    // Together with the loop's i++, this skips past the whole entity that was just
                    // copied.
                    i += pos;
                }
                break;
            }
            // A backslash becomes a forward slash, not a percent code.
            case '\\':
                sb.append('/');
                hasEscaped = true;
                break;
            default:
                sb.append(ch);
                break;
            }
        }
        if (hasEscaped) {
            result = sb.toString();
        }
        return result;
    }

    /**
     * subfunction for escapeURL to check if the
     * string starts with a character entity or &#, and return the length
     * of the entity if OK, otherwise -1
     */
    private static int chkAMPEscape(String src)
    {
        // The shortest accepted entity is 4 characters ("&lt;", "&#1;"), so shorter input is
        // rejected up front.
        if (src.length() >= 4 && src.charAt(0) == '&') {
            if (src.charAt(1) == '#') {
                if (src.charAt(2) == 'x') {
                    // A hex entity may hold at most 4 hex digits before ';' (the digits sit at
                    // indices 3 to 6, and ';' can be at index 7 at the latest). Anything longer,
                    // or text with no ';', returns -1.
                    for (int i=3; i<src.length() && i<8; i++) {
                        char ch = src.charAt(i);
                        if (ch == ';') {
                            return i+1;
                        } else if (HEX_CHAR.indexOf(ch) < 0) {
                            return -1;
                        }
                    }
                } else {
                    // A decimal entity may hold at most 10 digits. "&#;" is accepted, with length
                    // 3.
                    for (int i=2; i<src.length() && i<13; i++) {
                        char ch = src.charAt(i);
                        if (ch == ';') {
                            return i+1;
                        } else if (DIGIT_CHAR.indexOf(ch) < 0) {
                            return -1;
                        }
                    }
                }
            } else {
                for (int i=0; i<CHAR_ENTITIES.length; i++) {
                    if (src.startsWith(CHAR_ENTITIES[i])) {
                        return CHAR_ENTITIES[i].length();
                    }
                }
            }
            return -1;
        }
        return -1;
    }
}
