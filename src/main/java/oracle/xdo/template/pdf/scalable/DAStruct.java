/*
 * Splits a PDF default appearance string into a font name, a font size and the remaining
 * operators. Tokens are pushed onto a stack, and at each "Tf" the two tokens before it are popped
 * as size and then name. Whatever is left is joined with single spaces as the rest of the string.
 * Any failure is rethrown as InstantiationException.
 */
package oracle.xdo.template.pdf.scalable;

import java.util.Stack;
import java.util.StringTokenizer;

import oracle.xdo.template.pdf.util.VersionUtil;

public class DAStruct {
    private String mFontName;
    private float mFontSize;
    private String mRestOfDA;

    /**
     * Parse Values in DA String
     * Output : mFontName , mFontSize, mRestOfDA 
     * 
     * Example of DA Value
     * (/Courier 12.0 Tf 0.0 0.0 0.0 rg)
     * /Courier 12 Tf 0 0 0 rg
     * /Courier 12 Tf 0 0 0 rg
     * /Courier-Bold 2 Tf 0 0 0 rg
     */
    public DAStruct(String daValue) throws InstantiationException {
        try{
            // When the value is in parentheses, only the text between the first "(" and the first
            // ")" is tokenized.
            int startBraceIndex = daValue.indexOf('(');
            int endBraceIndex = daValue.indexOf(')');

            StringTokenizer tokenizer = null; 
            if (startBraceIndex != -1) {
                tokenizer = new StringTokenizer(daValue.substring(startBraceIndex+1, endBraceIndex));
            } else {
                tokenizer = new StringTokenizer(daValue);
            }
                       
            // For "/Courier 12 Tf 0 0 0 rg" the stack holds [/Courier, 12] at "Tf", which gives
            // size 12 and name "/Courier" with its slash, and the rest becomes "0 0 0 rg".
            Stack tokenStack = new Stack();

            while(tokenizer.hasMoreElements()) {
                String token = tokenizer.nextToken();

                if(token.equals("Tf")) {
                    // With several Tf operators the last one wins, and with none the name stays
                    // null and the size stays 0.
                    mFontSize = VersionUtil.parseFloat((String)tokenStack.pop());
                    mFontName = (String)tokenStack.pop();
                }
                else {
                    tokenStack.add(token);
                }
            }
            StringBuffer buf = new StringBuffer();
            for(int i=0; i<tokenStack.size(); i++) {
                if(i>0) {
                    buf.append(" ");
                }
                buf.append((String)tokenStack.elementAt(i));
            }
            mRestOfDA = buf.toString();
        } catch(Throwable t) {
            // This also covers a "Tf" preceded by fewer than two tokens, where popping the empty
            // stack throws.
            throw new InstantiationException(t.toString());
        }
    }

    public String getFontName() {
        return mFontName;
    }

    public float getFontSize() {
        return mFontSize;
    }

    /**
     * Changes only the size, and the rest of the string is left as parsed.
     */
    public void setFontSize(float size) {
        mFontSize = size;
    }

    public String getRestOfDA() {
        return mRestOfDA;
    }

    @Override
    public String toString() {
        StringBuffer logBuffer = new StringBuffer();
        logBuffer.append("fontName : ").append(mFontName).append(" , ");
        logBuffer.append("fontSize : ").append(mFontSize).append(" . ");
        logBuffer.append("restOfDAString : ").append(mRestOfDA);

        return logBuffer.toString();
    }
}
