/*
 * Splits a string into tokens of three kinds: runs of non-blank text, runs of spaces and tabs, and
 * line breaks (\n, \r or U+2028), which always come back as "\r". A one-token lookahead lets
 * hasMoreTokens peek without consuming anything. With the collapseSP flag false, "a  b\n  c" gives
 * "a", " ", "b", "\r", "c". With the flag true, blank runs keep their exact text and a line break
 * does not absorb the blanks after it, giving "a", "  ", "b", "\r", "  ", "c".
 */
package oracle.xdo.template.fo.util;

import java.io.Serializable;

/**
 * A string tokenizer for XSL-FO.
 * <p>
 * This is similar to java.util.StringTokenizer, and has own hasMoreTokens()
 * and nextToken() instead of implementing java.util.Enumeration.
 * <p>
 * Unlike java.util.StringTokenizer, this class returns multiple white
 * spaces as a single space. 
 */
public class FOStringTokenizer implements Serializable {
    private static final byte SPACE = 0;
    private static final byte EOL = 1;
    private static final byte SPACE_EOL = 2;
    private static final byte TEXT = 3;
    private char[] mString;
    private int mIndex;
    private int mSize;
    private String mNextTok;
    /**
     * Read and written through isPreserveSP and setPreserveSP, and set to false by the
     * constructor.
     */
    private boolean collapseSP;

    public FOStringTokenizer(String str) {
        mString = str.toCharArray();
        mSize = str.length();
        mIndex = 0;
        setPreserveSP(false);
    }

    /**
     * Fills the lookahead slot only when it is empty, so repeated calls scan just once.
     */
    public boolean hasMoreTokens() {
        if (mNextTok == null)
            mNextTok = searchToken();
        if (mNextTok != null)
            return true;
        else
            return false;
    }

    /**
     * Does not scan; it checks the peeked token and then the unscanned characters. Line breaks are
     * not blank here, so a pending "\r" counts.
     */
    public boolean hasMoreNonSpaceTokens() {
        if (mNextTok != null) {
            int n = mNextTok.length();
            for (int i=0; i<n; i++) {
                if (!isWhiteSpace(mNextTok.charAt(i)))
                    return true;
            }
        }
        for (int i = mIndex; i < mSize; i++) {
            if (!isWhiteSpace(mString[i]))
                return true;
        }
        return false;
    }

    public String nextToken() {
        if (mNextTok != null) {
            String result = mNextTok;
            mNextTok = null;
            return result;
        }
        else{
            return searchToken();
        }
    }

    /**
     * Unlike hasMoreTokens this never scans, so it is true only when nothing is peeked and every
     * character has been consumed.
     */
    public boolean hasNoMoreToken() {
        return (mNextTok == null && mIndex >= mSize);
    }

    /**
     * Returns null at end of input; otherwise advances mIndex past one token, with the mode chosen
     * from its first character.
     */
    private String searchToken() {
        byte mode;
        
        if (mIndex >= mSize) {
            return null;
        }
        int start = mIndex;
        if (isWhiteSpace(mString[start])) {
            mode = SPACE;
        } else if (isLineFeed(mString[start])) {
            // With the flag set, each line break is its own token; otherwise the spaces and tabs
            // after it are swallowed into it.
            if (isPreserveSP()) {
            	mode = EOL;
            } else {
                mode = SPACE_EOL;
            }
        } else {
            mode = TEXT;
        }
        mIndex++;
        while (mIndex < mSize) {
        	if (mode == SPACE) {
        		if (!isWhiteSpace(mString[mIndex])) {
        			break;
        		}
            } else
            if (mode == EOL) {
            	return "\r";
            } else
            // a line feed swallows the white spaces following it
            if (mode == SPACE_EOL) {
            	if (!isWhiteSpace(mString[mIndex])) {
            		break;
            	}
            } else {
            	//mode is equal to TEXT
            	if (isWhiteSpace(mString[mIndex]) || isLineFeed(mString[mIndex])) {
            		break;
            	}
            }
            mIndex++;
        }
        
        // With the flag set, the blank run falls through and is returned verbatim below.
        if (mode == SPACE && !this.collapseSP) {
        	// when white space, return a space
        	if (mIndex > mSize) {
				return null;
			}
        	return " ";
        }
        
        // a line feed with its following white spaces is returned as an eol token
        if (mode == SPACE_EOL) {
        	if (mIndex > mSize) {
				return null;
			}
        	return "\r";
        }
        
        if (mode == EOL) {
        	return "\r";
        }
        return new String(mString, start, mIndex - start);
    }

    private boolean isWhiteSpace(char ch) {
        if (ch == ' ') {
            return true;
        } else if (ch == '\t') {
            return true;
        } else {
            return false;
        }
    }

    private boolean isLineFeed(char ch) {
        if (ch == '\n') {
            return true;
        } else if (ch == '\r') {
            return true;
        } else if (ch == 0x2028) {
            return true;
        } else
            return false;
    }

	public boolean isPreserveSP() {
		return collapseSP;
	}

	public void setPreserveSP(boolean preserveSP) {
		this.collapseSP = preserveSP;
	}
	
	/**
	 * Characters of a token already peeked by hasMoreTokens are not included.
	 */
	public String getRest() {
	    return new String(mString, mIndex, mSize - mIndex);
	}
}
