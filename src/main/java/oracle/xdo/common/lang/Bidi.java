/*
 * Converts a logical-order string into display order. BidiUnicode resolves levels and types,
 * Arabic digits are optionally replaced, the text is optionally reordered, and Arabic letters are
 * optionally joined into presentation forms. The setters configure one instance, which process
 * then applies. setAlgorithm and overrideUnicodeType change character types inside the instance's
 * own BidiUnicode, so overrides carry over to every later process call.
 */
package oracle.xdo.common.lang;

public class Bidi {
    private String mLocale = "";

    public static final int LTR = 0; // Left-to-Right

    public static final int RTL = 1; // Right-to-Left

    /**
     * The default is right-to-left; process passes base level 1 for any mode other than LTR.
     */
    private int mMode = RTL;

    public static final int ALGORITHM_UNICODE = 0; // UBA

    public static final int ALGORITHM_ORACLE  = 1;

    public static final int ALGORITHM_UNICODE_VARIANT = 2; // Don't treat
                                                           // MINUS SIGN and
                                                           // PLUS SIGN as EN

    public static final int ALGORITHM_UNICODE30 = 3; // UBA3.0

    private int mAlgorithm = ALGORITHM_UNICODE;

    boolean mDoLayout = true;

    boolean mDoArabicShaping = true;

    /**
     * DIGIT_ARABIC makes Arabic.shapeNumbers a no-op, which is why process skips the call for this
     * value.
     */
    int mArabicNumberShaping = Arabic.DIGIT_ARABIC;

    /**
     * Passed to Arabic shaping: when true, each character removed after a lam-alef ligature or
     * diacritic is replaced by an ASCII space, so the length is kept.
     */
    boolean mDoSpaceCompensationForLamAlef = false;

    // Core algorithm
    private BidiUnicode mBidiUnicode = new BidiUnicode();

    public void setLocale(String locale) {
        mLocale = locale;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public int getMode() {
        return mMode;
    }

    /**
     * The switch only adds type overrides for plus, minus, slash and soft hyphen; nothing here
     * removes earlier ones. Calling ALGORITHM_UNICODE after ALGORITHM_UNICODE30 therefore keeps
     * the 3.0 overrides.
     */
    public void setAlgorithm(int algorithm) {
        mAlgorithm = algorithm;
        switch (algorithm) {
        case ALGORITHM_ORACLE:
            break;
        case ALGORITHM_UNICODE:
            break;
        case ALGORITHM_UNICODE_VARIANT:
            overrideUnicodeType(0x002B, (byte) 18);
            overrideUnicodeType(0x002D, (byte) 18);
            break;
        case ALGORITHM_UNICODE30:
            overrideUnicodeType(0x002B, (byte) 10);
            overrideUnicodeType(0x002D, (byte) 10);
            overrideUnicodeType(0x002F, (byte) 9);
            overrideUnicodeType(0XAD, (byte) 18);
            break;
        }
    }

    /**
     * Changes the resolution type of one character code in this instance's BidiUnicode, affecting
     * later resolve calls.
     */
    public void overrideUnicodeType(int charcode, byte type) {
        mBidiUnicode.changeType(charcode, type);
    }

    public void setLayout(boolean bDoLayout) {
        mDoLayout = bDoLayout;
    }

    public void setArabicShaping(boolean bDoArabicShaping) {
        mDoArabicShaping = bDoArabicShaping;
    }

    public void setArabicNumberShaping(int option) {
        mArabicNumberShaping = option;
    }
    public int getArabicNumberShaping() {
        return mArabicNumberShaping;
    }

    public void setSpaceCompensationForLamAlef(boolean bAdd) {
        mDoSpaceCompensationForLamAlef = bAdd;
    }

    /**
     * Drive the whole process: resolve, shape numbers, reorder and shape
     * Arabic characters.
     */
    public XDOChar[] process(XDOChar[] chars) {
        // NOTICE: resolve() should always be performed any way.
        // This is a core of Bidi option.
        mBidiUnicode.resolve(chars, mMode == LTR ? 0 : 1);
        byte[] resolvedLevels = mBidiUnicode.getResolvedLevels();
        byte[] resolvedTypes = mBidiUnicode.getResolvedTypes();
        // The string, levels and types are index-aligned at this point. That is why number
        // shaping, which reads resolvedTypes[i] per position, runs before reorder moves
        // characters.
        XDOChar[] str = mBidiUnicode.getResolvedString();
        // Number shaping works by string position,
        // so we need to call this before bidi layout.
        if( mArabicNumberShaping!=Arabic.DIGIT_ARABIC)
          Arabic.shapeNumbers(str, resolvedTypes, mArabicNumberShaping);
        
        // Reordering uses the resolved levels, and the true flag also reorders combining
        // characters, leaving str in visual order.
        if (mDoLayout) {
            mBidiUnicode.reorder(str, resolvedLevels, true); // true means
                                                                // reorderCombClass
        }
        if (mDoArabicShaping) {
            boolean doMirrorQuestionMark;
            // Only an Arabic locale per LocaleUtil turns '?' into the Arabic question mark during
            // shaping.
            if (LocaleUtil.isArabic(mLocale)) {
                // If the locale is arabic, and question mark is
                // presented in the string, need to use the mirrored one (Arabic one)
                doMirrorQuestionMark = true;
            } else {
                // Normal. Leave question mark as it is.
                doMirrorQuestionMark = false;
            }
            
            // shapeVisual flips the visual string to shape it in logical order, then flips it
            // back. Lam-alef joins and diacritic removal can shorten the result unless space
            // compensation is on.
            str = Arabic.shapeVisual(
                                    str,
                                    mDoSpaceCompensationForLamAlef,
                                    doMirrorQuestionMark);
        }

        return str;
    }

    /**
     * The whole process. Convert logical string to visual string
     */
    public String process(String str) {
        // Null and empty input both return an empty string without touching BidiUnicode.
        if (str == null || str.length() == 0)
            return "";

        XDOChar[] chars = stringToXDOChars(str);
        chars = process(chars);
        return XDOCharsToString(chars);
    }

    private String XDOCharsToString(XDOChar[] xdochars) {
        char[] chars = new char[xdochars.length];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = xdochars[i].ch;
        }
        String ostr = new String(chars);
        return ostr;
    }

    /**
     * Each char becomes an XDOChar with null info, so there is no per-character metadata when
     * starting from a String.
     */
    private static XDOChar[] stringToXDOChars(String str) {
        XDOChar[] chars = new XDOChar[str.length()];
        for (int i = 0; i < chars.length; i++) {
            char ch = str.charAt(i);
            XDOChar c = new XDOChar(ch, null);
            chars[i] = c;
        }
        return chars;
    }

    //
    // Helpers
    //
    public static boolean isBidiChar(char c) {
        // Covers Hebrew, the Arabic block, both Arabic presentation-form ranges (ending at the
        // last lam-alef form), and the embedding/override controls 202A–202E.
        if (c >= 0x0590 && c <= 0x05FF) { // hebrew
            return true;
        } else if (c >= 0x600 && c <= 0x6FE) { // Arabic (0600..06FE)
            return true;
        } else if (c >= 0xFB50 && c <= 0xFDFF) { // Arabic Presentation Forms A
                                                    // (FB50..FDFF)
            return true;
        } else if (c >= 0xFE70 && c <= 0xFEFC) { // Arabic Presentation Forms B
                                                    // (FE70..FEFC)
            return true;
        } else if (c >= 0x202A && c <= 0x202E) {
            return true; // Directional formatting characters.
        }
        return false;
    }
    private static boolean isNumber( char c)
    {
        if( c>=0x30 && c<=0x39)
            return true;
        return false;
    }

    public static boolean isBidiString(String str) {
        int len = str.length();
        for (int i = 0; i < len; i++) {
            if (isBidiChar(str.charAt(i)))
                return true;
        }
        return false;
    }
    /**
     * With DIGIT_HINDI, an ASCII digit also marks the string as bidi because process would convert
     * it to an Arabic-Indic digit; other options test letters only.
     */
    public static boolean isBidiString(String str, int numOption) {
        int len = str.length();
        if( numOption == Arabic.DIGIT_HINDI)
        {
            for (int i = 0; i < len; i++) {
                char c = str.charAt(i);
                if (isBidiChar(c) || isNumber(c))
                    return true;
            }
            
        }
        else 
        {
            for (int i = 0; i < len; i++) {
                char c = str.charAt(i);
                if (isBidiChar(c))
                    return true;
            }
        }
        return false;
    }

}
