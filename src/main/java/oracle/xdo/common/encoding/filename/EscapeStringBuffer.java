package oracle.xdo.common.encoding.filename;

/**
 * This is a class with the main intent of making
 * xdo/common/encoding/filename/XDOFileNameUtils smaller. It was de-coupled from
 * xdo/common/encoding/filename/XDOFileNameUtils for readability reasons, so it
 * should not be used outside of xdo/common/encoding/filename/XDOFileNameUtils.
 */
public class EscapeStringBuffer {

    /**
     * This is static, so every constructor call overwrites it for all instances and threads. The
     * last buffer constructed decides how escapeUnicode treats code points above 0xffff.
     */
    public static boolean SAW_UNICODE_UTF32 = false;

    StringBuffer sb = null;

    public EscapeStringBuffer() {
        this(false);
    }

    public EscapeStringBuffer(boolean bUTF32) {
        sb = new StringBuffer();
        SAW_UNICODE_UTF32 = bUTF32;
    }

    /**
     * Names starting with a reserved device prefix get their third char written as a percent
     * escape, so the written name no longer begins with that prefix. For example "con" becomes
     * "co%6e". Anything else is copied unchanged.
     */
    public void appendComponent(EscapeStringBuffer pComponent) {
        //--Windows特殊文件名处理
        //con
        //aux
        //nul
        //prn
        //com1
        //com2
        //com3
        //com4
        //com5
        //com6
        //com7
        //com8
        //com9
        //lpt1
        //lpt2
        //lpt3
        //lpt4
        //lpt5
        //lpt6
        //lpt7
        //lpt8
        //lpt9

        if ((pComponent.indexOf("con") == 0) || (pComponent.indexOf("aux") == 0) ||
            (pComponent.indexOf("nul") == 0)  || (pComponent.indexOf("prn") == 0) ||
            (pComponent.indexOf("com") == 0)  || (pComponent.indexOf("lpt") == 0)) {
            // keep the first two characters and escape the third
            appendCodePoint(pComponent.codePointAt(0));
            // This reads indexes 0 to 2 directly. That is fine because a prefix match guarantees
            // at least three chars. A component such as "com1x" is also escaped, since indexOf
            // only checks the start.
            appendCodePoint(pComponent.codePointAt(1));
            escapeChar(pComponent.codePointAt(2));
            append(pComponent.toString().substring(3));
        } else {
            append(pComponent.toString());
        }
    }

    /**
     * Writes '#' plus four lowercase hex digits for each 16-bit unit. For example 0x1234 becomes
     * "#1234".
     */
    public void escapeUnicode(int wch) {
        if (wch <= 0xffff) {
            if (SAW_UNICODE_UTF32 && Character.getType(wch) == 19) {
                //wch is a surrogate
                System.out.println("Can't have surrogate parts in utf-32!!");
            }

            int ch = (wch & 0xffff);
            sb.append("#" + Integer.toHexString((ch >> 12) & 0xf) + Integer.toHexString((ch >> 8) & 0xf) +
                      Integer.toHexString((ch >> 4) & 0xf) +
                      Integer.toHexString((ch >> 0) & 0xf));
        } else {
            // When the flag is false, code points above 0xffff are written as their two UTF-16 units.
            if (SAW_UNICODE_UTF32) {
                if (!Character.isValidCodePoint(wch)) {
                    System.out.println("invalid utf-32 code point found");
                }
                int cnt = Character.charCount(wch);
                if (cnt != 2) {
                    System.out.println("invalid utf-32 code point found: " +
                                       Integer.toHexString(wch) + " " +
                                       (char)wch);
                }
                // This splits the value at bit 16, not into UTF-16 surrogates. For example 0x1f600
                // becomes "#0001#f600".
                int ch = (wch >> 16) & 0xffff;
                sb.append("#" + Integer.toHexString((ch >> 12) & 0xf) + Integer.toHexString((ch >> 8) & 0xf) +
                          Integer.toHexString((ch >> 4) & 0xf) +
                          Integer.toHexString((ch >> 0) & 0xf));

                ch = (wch & 0xffff);
                sb.append("#" + Integer.toHexString((ch >> 12) & 0xf) + Integer.toHexString((ch >> 8) & 0xf) +
                          Integer.toHexString((ch >> 4) & 0xf) + Integer.toHexString((ch >> 0) & 0xf));
            } else {
                escapeUnicode(Character.highSurrogate(wch));
                escapeUnicode(Character.lowSurrogate(wch));
            }
        }

    }

    /**
     * Only the low 8 bits are kept and no zero padding is added, so a value below 0x10 yields a
     * single hex digit.
     */
    public void escapeChar(int ch) {
        sb.append("%" + Integer.toHexString(ch & 0xff));
    }

    public void appendCodePoint(int codePoint) {
        sb.appendCodePoint(codePoint);
    }

    public void prependCodePoint(int codePoint) {
        // This builds a new StringBuffer rather than inserting into the old one. Any reference to
        // the old sb no longer sees the changes.
        sb = new StringBuffer().appendCodePoint(codePoint).append(sb);
    }

    public int indexOf(String str) {
        return sb.indexOf(str);
    }

    public void deleteCharAt(int index) {
        sb.deleteCharAt(index);
    }

    public int codePointAt(int i) {
        return sb.codePointAt(i);
    }

    public void append(String str) {
        sb.append(str);
    }

    public void append(EscapeStringBuffer component) {
        sb.append(component.sb);
    }

    public void setLength(int i) {
        sb.setLength(i);
    }


    public int length() {
        return sb.length();
    }

    public String toString() {
        return sb.toString();
    }
}
