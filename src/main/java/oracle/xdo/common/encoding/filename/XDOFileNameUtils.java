/*
 * Converts logical file paths into names safe for a file system and converts them back.
 * convertFilePath lower-cases the input and walks it one code point at a time. It builds each
 * slash-separated component in one EscapeStringBuffer and moves it into a second buffer at every
 * '/', so reserved device names are checked per component. Unsafe characters become %hh or #hhhh
 * escapes and spaces become '+', and convertBackFilePath undoes these three encodings. With glob
 * matching on, ?, * and the ^/$ anchors are kept, and the result is padded with '*'.
 */
package oracle.xdo.common.encoding.filename;

import java.io.PrintStream;

public class XDOFileNameUtils {

    //
    // filename (lower-cased before conversion):
    //
    // /      : path separator
    // ?      : glob matching of one char, use \? for a literal
    // *      : glob matching of many chars, use \* for a literal
    // $      : with glob matching, signals end of filename string, must be last character
    // ^      : with glob matching, signals start of filename string, must be first character
    // space  : written as +
    //

    static final int SAW_ESCAPE_WCHAR = '\\';
    static final int SAW_LOGICAL_PATH_SEPARATOR_WCHAR = '/';
    static final int SAW_USER_HOME_DIRECTORY_WCHAR = '~';

    static final int SAW_GLOB_ONE_WCHAR = '?';
    static final int SAW_GLOB_MANY_WCHAR = '*';
    static final int SAW_GLOB_ANCHOR_BEGIN_WCHAR = '^';
    static final int SAW_GLOB_ANCHOR_END_WCHAR = '$';

    static final int SAW_WHITESPACE_REPLACEMENT_WCHAR = '+';

    /**
     * Written into the output between components; it holds the same character as the logical
     * separator, so '/' passes through unchanged.
     */
    static final int SAW_PATH_SEPARATOR_WCHAR = '/';

    /**
     * Demo that prints a sample path, its encoded form and the decoded result; the sample starts
     * with "con", so the first component shows the reserved-name escape.
     */
    public static void main(String[] arg) throws Exception {

        PrintStream out = System.out;

        out.println("======original======");
        String s = "con/~!@#$%^&()_+-={}|[]\\\\\u1234\u8765 </HTML>";
        printlnUnicode(s, out);

        out.println("======convertFilePath======");
        String enc = convertFilePath(s);
        printlnUnicode(enc, out);

        out.println("======convertBackFilePath======");
        String dec = convertBackFilePath(enc);
        printlnUnicode(dec, out);
    }

    /**
     * Decodes into a fresh buffer with the glob flag false and returns only the text.
     */
    public static String convertBackFilePath(String physcialFileName) throws Exception {
        StringBuffer sb = new StringBuffer();
        convertBackFilePath(sb, physcialFileName, false);
        return sb.toString();
    }

    /**
     * Encodes with glob matching off, so an unescaped ? or * in the input throws.
     */
    public static String convertFilePath(String logicalFileName) throws Exception {
        StringBuffer sb = new StringBuffer();
        convertFilePath(sb, logicalFileName, false);
        return sb.toString();
    }

    /**
     * Reads one char at a time: '+' becomes a space, '%' takes exactly two hex digits and '#'
     * exactly four, and every other char is copied. For example "a+b%2etxt" gives "a b.txt". A
     * character above 0xffff arrives as two #hhhh surrogate escapes, whose halves are appended
     * next to each other and form the character again. The method returns false in every case.
     */
    public static boolean convertBackFilePath(StringBuffer output, String physcialFileName, boolean bGlobMatching) throws Exception {

        String p = physcialFileName;
        int i = 0;
        while (i < p.length()) {
            char c = p.charAt(i++);
            switch (c) {
            case '+':
                output.appendCodePoint(' ');
                break;
            case '%':
                {
                    int v = readHex(p, i, 2);
                    i += 2;
                    output.appendCodePoint(v);
                    break;
                }
            case '#':
                {
                    int v = readHex(p, i, 4);
                    i += 4;
                    output.appendCodePoint(v);
                    break;
                }
            default:
                output.append(c);
                break;
            }// switch
        }
        return false;
    }

    /**
     * Returns false and writes nothing for null or empty input. Otherwise it writes the encoded
     * path to output and returns true only if glob mode saw a ?, *, or anchor; the '*' padding
     * added at the end does not count. Errors throw Exception naming the input and the index just
     * past the bad character.
     */
    public static boolean convertFilePath(StringBuffer output, String logicalFileName, boolean bGlobMatching) throws Exception {

        if (logicalFileName == null)
            return false;
        if (logicalFileName.length() == 0)
            return false;

        boolean bTrailingSlash = false;
        boolean bFoundGlob = false;
        boolean bFoundAnchorBegin = false;
        boolean bFoundAnchorEnd = false;

        // The constructor also sets the shared static SAW_UNICODE_UTF32 to false, so code points
        // above 0xffff are escaped below as two #hhhh surrogate units.
        EscapeStringBuffer tComponentBuf = new EscapeStringBuffer();
        EscapeStringBuffer tCompleteBuf = new EscapeStringBuffer();

        // Lower-casing first makes the reserved-name prefixes in appendComponent match in any
        // case; decoding never restores the original case.
        String p = logicalFileName.toLowerCase();

        int i = 0;
        while (i < p.length()) {
            // Cleared for every code point, so it ends true only when the last character is an
            // unescaped '/'.
            bTrailingSlash = false;

            int wch = p.codePointAt(i);
            i += Character.charCount(wch);

            switch (wch) {
            // Spaces become '+', and a literal '+' is escaped as %2b, so on decoding '+' can only
            // mean a space.
            case ' ':
                {
                    tComponentBuf.appendCodePoint(SAW_WHITESPACE_REPLACEMENT_WCHAR);
                    break;
                }
            // These become % plus the lower-case hex of the low byte, e.g. '.' gives %2e; all are
            // at least 0x20, so there are always the two digits readHex expects.
            case '.':
            case ':':
            case '#':
            case '+':
            case '<':
            case '>':
            case '%':
            case '"':
            case '|':
                {
                    tComponentBuf.escapeChar(wch);
                    break;
                }
            case SAW_LOGICAL_PATH_SEPARATOR_WCHAR:
                {
                    /*
                "/" does not need to be escaped.  It will be converted to the appropriate path
                seperator for the underlying file system.
                e.g. for NTFS and SMBFS the "/" will be converted to "\"
                     for UFS the "/" will be kept
                */
                    bTrailingSlash = true;
                    // appendComponent escapes the third character of a component starting with
                    // con, aux, nul, prn, com or lpt, e.g. "con" becomes "co%6e"; the separator
                    // follows.
                    tCompleteBuf.appendComponent(tComponentBuf);
                    tComponentBuf.setLength(0);
                    tCompleteBuf.appendCodePoint(SAW_PATH_SEPARATOR_WCHAR);
                    break;
                }
            case SAW_ESCAPE_WCHAR: // back slash
                {
                    if (i >= p.length()) {
                        throw new Exception("[filename:" + logicalFileName + "] [char:" +
                                            new String(Character.toChars(wch)) + "] at location:" + i);
                    } else {
                        // Only the ASCII characters below may follow a backslash, so a one-char
                        // step is enough; anything else throws.
                        wch = p.codePointAt(i++);
                        switch (wch) {
                        case SAW_LOGICAL_PATH_SEPARATOR_WCHAR:
                        case SAW_GLOB_ONE_WCHAR:
                        case SAW_GLOB_MANY_WCHAR:
                        case SAW_USER_HOME_DIRECTORY_WCHAR:
                        case SAW_ESCAPE_WCHAR:
                            {
                                // Escaped /, ?, *, ~ and \ become %2f, %3f, %2a, %7e and %5c, so
                                // they lose their separator or glob meaning.
                                tComponentBuf.escapeChar(wch);
                                break;
                            }
                        case SAW_GLOB_ANCHOR_BEGIN_WCHAR:
                            {
                                // A literal ^ needs glob mode and must be the first escape pair,
                                // where i is 2; it is copied and does not set the begin anchor.
                                if (!bGlobMatching || i != 2) {
                                    throw new Exception("[filename:" + logicalFileName + "] [char:" + wch +
                                                        "] at location:" + i);
                                }
                                tComponentBuf.appendCodePoint(wch);
                                break;
                            }
                        case SAW_GLOB_ANCHOR_END_WCHAR:
                            {
                                // A literal $ likewise needs glob mode and must be the last escape
                                // pair.
                                if (bGlobMatching && i == p.length()) {
                                    tComponentBuf.appendCodePoint(wch);
                                } else {
                                    throw new Exception("[filename:" + logicalFileName + "] [char:" + wch +
                                                        "] at location:" + i);
                                }
                                break;
                            }
                        default:
                            {
                                throw new Exception("[filename:" + logicalFileName + "] [char:" + wch +
                                                    "] at location:" + i);
                            }
                        }
                    }
                    break;
                }
            case SAW_GLOB_ANCHOR_BEGIN_WCHAR:
                {
                    // i is 1 only after the first code point, so ^ anchors only at the start;
                    // elsewhere, or with glob off, it is copied as a plain character.
                    if (bGlobMatching && i == 1) {
                        bFoundAnchorBegin = true;
                        bFoundGlob = true;
                    } else {
                        tComponentBuf.appendCodePoint(wch);
                    }
                    break;
                }
            case SAW_GLOB_ANCHOR_END_WCHAR:
                {
                    // i equals the length only after the last code point, so $ anchors only at the
                    // very end.
                    if (bGlobMatching && i == p.length()) {
                        bFoundAnchorEnd = true;
                        bFoundGlob = true;
                    } else {
                        tComponentBuf.appendCodePoint(wch);
                    }
                    break;
                }
            case SAW_GLOB_MANY_WCHAR:
            case SAW_GLOB_ONE_WCHAR:
                {
                    // With glob off, a bare ? or * throws; a caller must write \? or \* to get the
                    // escaped literal.
                    if (bGlobMatching) {
                        tComponentBuf.appendCodePoint(wch);
                        bFoundGlob = true;
                    } else {
                        throw new Exception("[filename:" + logicalFileName + "] [char:" + wch + "] at location:" + i);
                    }
                    break;
                }
            default:
                {
                    // 0 to 0x1f throws, 0x20 to 0x7f is copied, 0x80 to 0xff becomes %hh and
                    // higher values become #hhhh; e.g. U+1234 gives #1234.
                    if (isAsciiControlCharacter(wch)) {
                        throw new Exception("[filename:" + logicalFileName + "] [char:" + wch + "] at location:" +
                                            i);
                    } else if (wch < 128) {
                        tComponentBuf.appendCodePoint(wch);
                    } else if (wch < (0x100)) {
                        tComponentBuf.escapeChar(wch);
                    } else {
                        tComponentBuf.escapeUnicode(wch);
                    }
                    break;
                }
            }
        }

        tCompleteBuf.appendComponent(tComponentBuf);
        // "dir/" builds "dir/" and the deletion leaves "dir"; an escaped slash is already %2f and
        // stays.
        if (bTrailingSlash) {
            tCompleteBuf.deleteCharAt(tCompleteBuf.length() - 1); // remove trailing slash
        }
        // With glob on, "a?b" becomes "*a?b*", "^a?b" becomes "a?b*" and "^ab$" stays "ab".
        if (bGlobMatching) {
            if (!bFoundAnchorBegin) {
                tCompleteBuf.prependCodePoint(SAW_GLOB_MANY_WCHAR);
            }
            if (!bFoundAnchorEnd) {
                tCompleteBuf.appendCodePoint(SAW_GLOB_MANY_WCHAR);
            }
        }
        output.append(tCompleteBuf.toString());
        return bFoundGlob;
    }

    /**
     * Covers code points 0 through 0x1f only.
     */
    private static boolean isAsciiControlCharacter(int wch) {
        return wch <= 0x1f;
    }

    private static void printlnUnicode(String s, PrintStream out) {
        for (int i = 0; i < s.length(); i++) {
            int v = s.codePointAt(i);
            if (v < 0x100) {
                out.print((char)v);
            } else {
                out.print("\\u" + Integer.toHexString(v));
            }
        }
        out.println();
    }

    /**
     * Reads exactly num hex digits from i, in either case, shifting four bits per digit: "2e"
     * gives 0x2e. A non-hex char throws, and reading past the end fails inside charAt.
     */
    private static int readHex(String p, int i, int num) throws Exception {
        int n = i + num;
        int v = 0;
        while (i < n) {
            char c = p.charAt(i++);
            v <<= 4;
            if ('0' <= c && c <= '9') {
                v += c - '0';
            } else if ('A' <= c && c <= 'F') {
                v += c - 'A' + 0xA;
            } else if ('a' <= c && c <= 'f') {
                v += c - 'a' + 0xA;
            } else {
                throw new Exception("invalid escaped char: " + i + " #" + v + "" + c);
            }
        }
        return v;
    }

    /**
     * Appends a backslash when v is ?, * or \ and nothing otherwise; v itself is not written.
     */
    private static void addBackEscapeCodePoint(StringBuffer sb, int v) {
        switch (v) {
        case '?':
        case '*':
        case '\\':
            sb.appendCodePoint('\\');
            break;
        default:
            break;
        }
    }

}
