package oracle.xdo.t2xml;

import java.util.Enumeration;
import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;

/**
 * A simple string parser. This class accepts the content which is going
 * to be parsed with delimeters. It would caching the given content
 * with the list.
 * An escape character may also be given to keep a delim inside a token.
 */
public class SimpleStringParser {

    public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/t2xml/SimpleStringParser.java /main/6 2008/08/25 14:03:25 bxkim Exp $";
    /**
     * This records the class version in a static initializer when the class is loaded.
     */
    public static final boolean RCS_ID_RECORDED = 
      VersionInfo.recordClassVersion(RCS_ID,"oracle.apps.xdo.t2xml");
  
    private String mContent = null;
    private Vector mList = new Vector();
    /**
     * The Enumeration is taken while the list is still empty; the constructors then fill the
     * Vector, and the Enumeration sees those elements because it reads the live Vector.
     */
    private Enumeration mTokens = mList.elements();
    private String mDelim;
    private String mCurToken = null;
    private int mPos = 0;

    /**
     * Creates this parser with the given value tokenized according to the delim.
     *
     * @param aContent the content to be parsed
     * @param aDelim the delim for the string to be tokenized
     */
    public SimpleStringParser(String aContent, String aDelim) {

        mDelim = aDelim;
        mContent = aContent;
        int lPos = 0;
        int lStart = 0;
        // Every delimiter char is first changed to the first one, so a multi-char delim works as a
        // set of single-char delimiters.
        mContent = replaceDelim(aContent,aDelim);
        String consolidatedDelim = aDelim.substring(0,1);

        // convert content into a list of tokens
        while (lPos != -1) {
            // no token
            lPos = mContent.indexOf(consolidatedDelim, lStart);
            if (lPos > lStart) {
                String lToken = mContent.substring(lStart, lPos);
                mList.addElement(lToken);
                lStart = lPos + 1;
            }
            // can still be an empty token but not at the end
            else if (lPos == lStart) {
                // A delimiter in first position does not produce a leading empty token. For
                // example, ",a" gives only "a", while "a,,b" gives "a", "", "b".
                if (lPos != 0)
                    mList.addElement("");
                lStart++;
            }
            // can still be a token not at the end
            else if (lPos != -1) {
                lStart++;
            }

            // must be a token at the end
            if (lPos == -1) {
                // The text after the last delimiter is always added as a token, so "a," ends with
                // an empty token.
                String lToken = mContent.substring(lStart);
                mList.addElement(lToken);
            }
        }
    }

    /**
     * Creates this parser with the given value tokenized according to the delim.
     * escape charaters are mechanism to retain the
     * original string if the delim appear one or more times while giving tokens.
     *
     * @param aContent the content to be parsed
     * @param aDelim the delim for the string to be tokenized
     * @param aSepChar the escape character that escapes the delim
     */
    public SimpleStringParser(String aContent, String aDelim, String aSepChar) {

        mDelim = aDelim;
        mContent = aContent;

        String currentDelim = aDelim.substring(0,1);
        String updatedContent = replaceDelim(aContent,aDelim);

        // A null aContent has already made replaceDelim fail above, so the null check here never
        // takes effect.
        StringBuffer lContent = (aContent != null)?new StringBuffer(updatedContent):new StringBuffer();

        int lPos = 0;
        int lStart = 0;

        // convert content into a list of tokens
        while (lPos != -1) {
            lPos = lContent.indexOf(currentDelim, lStart);

            // This handles a delimiter preceded by the escape char, which is meant to keep that
            // delimiter inside the token.
            while ((aSepChar != null) && (lPos > 0)
                && (lContent.charAt(lPos - 1) == aSepChar.charAt(0))) {
                lContent = new StringBuffer(lContent.toString().substring(0, lPos - 1) +
                                lContent.toString().substring(lPos, lContent.length()));
                // This search uses the single consolidated delimiter.
                lPos = lContent.toString().indexOf(currentDelim, lPos);
            } // end while

            // no token
            if (lPos > lStart) {
                String lToken = lContent.toString().substring(lStart, lPos);
                mList.addElement(lToken);
                lStart = lPos + 1;
            }
            // can still be an empty token but not at the end
            else if (lPos == lStart) {
                if (lPos != 0)
                    mList.addElement("");
                lStart++;
            }
            // can still be a token not at the end
            else if (lPos != -1) {
                lStart++;
            }

            // must be a token at the end
            if (lPos == -1) {
                String lToken = lContent.toString().substring(lStart);
                mList.addElement(lToken);
            }
        }
    }
  
  
    // replaces every delim char with the first one
    public  String replaceDelim(String content, String aDelim){
        Vector vTest = new Vector(1);
        String updatedContent = content;

        // A delim of one char leaves the content as it is. A null content or an empty delim
        // throws.
        if(aDelim.length() > 1)
        {
          String currentDelim = aDelim.substring(0,1);
          for (int i = 1; i < aDelim.length(); i++)
          {
            updatedContent = updatedContent.replace(aDelim.substring(i,i+1), currentDelim);
          }
        }

        return updatedContent;
    }

    public boolean hasMoreTokens() {
        return mTokens.hasMoreElements();
    }

    public String nextToken() {
        // This throws NoSuchElementException after the last token; check hasMoreTokens first.
        return mTokens.nextElement().toString();
    }
}
