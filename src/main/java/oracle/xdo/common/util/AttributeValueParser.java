/*
 * Splits an attribute value such as "1pt solid rgb(250, 250, 250)" into pieces, one per nextToken
 * call. The StringTokenizer returns every delimiter character as its own token, and nextToken
 * groups them, using mStack to track open brackets and quotes so commas and spaces inside them
 * stay in the piece. Pieces end at top-level commas, top-level whitespace, a closing bracket or
 * quote that empties the stack, or an opening quote after text; isNextTokenComma and isEndOfStr
 * describe the last call. removeQuoteParenthesis strips one enclosing pair, and main prints sample
 * splits recursively.
 */
package oracle.xdo.common.util;

import java.util.StringTokenizer;
import java.util.Vector;

public class AttributeValueParser
{
    /**
     * Brackets, quotes, comma and whitespace; because the tokenizer returns delimiters, "rgb(1,
     * 2)" arrives as rgb, (, 1, the comma, a space, 2 and ).
     */
    private static final String DELIMETERS =
            "{}[]()<>'\", \t\n\r\f";
    /**
     * Open brackets and quotes not yet closed, innermost last; its size is the nesting level, and
     * 0 means top level.
     */
    private Vector mStack = new Vector();
    private StringTokenizer mStrTokens;
    /**
     * Text of the piece being built; it can carry over between calls, as when an opening quote
     * that ended the previous piece starts the next one.
     */
    private StringBuffer mResultBuff = new StringBuffer();
    private boolean mIsNextTokenComma = false;
    private boolean mIsEndOfStr = false;

    public AttributeValueParser( String src )
    {
        if ( src == null )
        {
            src = "";
        }
        src = src.trim();
        // Trimming first keeps whitespace at either end of the input from ending a piece.
        mStrTokens = new StringTokenizer( src, DELIMETERS, true );
    }


    /**
     * 함수 심볼과 '(' 문자 사이에 공백 문자가 있으면 이를 모두 제거.
     * 예: "rgb (255, 0, 0)" ==> "rgb(255, 0, 0)".
     */
    private String fixFunc( String src )
    {
        if ( src == null || src.length() <= 0 ) return src;
        boolean hasFSpace = false;

        int sLen = src.length();
        StringBuffer sb = new StringBuffer( sLen );
        StringBuffer spBuf = new StringBuffer( 10 );
        for ( int i = 0; i < sLen; i++ )
        {
            char ch = src.charAt( i );
            if ( isWhiteSpace( ch ) )
            {
                spBuf.append( ch );
            }
            else if ( ch == '(' )
            {
                spBuf.setLength( 0 ); // 공백문자열 제거.
                sb.append( ch );
                hasFSpace = true;
            }
            else
            {
                if ( spBuf.length() > 0 )
                {
                    sb.append( spBuf.toString() );
                    spBuf.setLength( 0 );
                }
                sb.append( ch );
            }
        }
        if ( hasFSpace )
        {
            if ( spBuf.length( ) > 0 )
                sb.append( spBuf.toString() );
            return sb.toString();
        }
        else
            return src;
    }

    private boolean isWhiteSpace( String s )
    {
        if ( s == null || s.length() != 1 )
        {
            return false;
        }
        char ch = s.charAt( 0 );
        return isWhiteSpace( ch );
    }

    private boolean isWhiteSpace( char ch )
    {
        return ( ch == ' ' || ch == '\t' || ch == '\r' || ch == '\f' );
    }

    /**
     * Strips one pair only when the first character is a quote or open bracket and the last
     * character is its partner: "'abc'" gives abc and "(a)" gives a, while "(a]" or a
     * one-character string come back only trimmed.
     */
    public static String removeQuoteParenthesis( String src )
    {
        if ( src == null ) return src;

        String s = src.trim();
        if ( s.length() >= 2 )
        {
            char c1 = s.charAt( 0 );
            char c2 = s.charAt( s.length() - 1 );
            if ( isQuote( c1 ) || isOpenBracket( c1 ) )
            {
                String s1 = String.valueOf( c1 );
                if ( getOpenBracket( String.valueOf( c2 ) ).equals( s1 ) )
                {
                    s = s.substring( 1, s.length() - 1 );
                }
            }
        }
        return s;
    }

    public boolean isNextTokenComma()
    {
        return mIsNextTokenComma;
    }

    public boolean isEndOfStr()
    {
        return mIsEndOfStr;
    }


    ////////////////////////////////////////////////////////////////////////////////////////////


    private static boolean isOpenBracket( String s )
    {
        if ( s == null || s.length() != 1 )
        {
            return false;
        }
        return isOpenBracket( s.charAt( 0 ) );
    }

    private static boolean isOpenBracket( char ch )
    {
        return ( ch == '{' || ch == '(' || ch == '[' || ch == '<' );
    }

    private static boolean isCloseBracket( String s )
    {
        if ( s == null || s.length() != 1 )
        {
            return false;
        }
        return isCloseBracket( s.charAt( 0 ) );
    }

    /**
     * Maps a closing bracket or a quote to the character that opens it, a quote being its own
     * partner; any other character gives "". The argument must be non-empty.
     */
    private static String getOpenBracket( String closeBracket )
    {
        char ch = closeBracket.charAt( 0 );
        switch ( ch )
        {
        case ')':
            return "(";
        case ']':
            return "[";
        case '}':
            return "{";
        case '>':
            return "<";
        case '\'':
            return "'";
        case '\"':
            return "\"";
        default:
            return "";
        }
    }

    private static boolean isCloseBracket( char ch )
    {
        return ( ch == '}' || ch == ')' || ch == ']' || ch == '>' );
    }

    private static boolean isQuote( String s )
    {
        if ( s == null || s.length() != 1 )
        {
            return false;
        }
        return isQuote( s.charAt( 0 ) );
    }

    private static boolean isQuote( char ch )
    {
        return ( ch == '\'' || ch == '\"' );
    }


    ////////////////////////////////////////////////////////////////////////////////////////////

    public String nextToken()
    {
        // Returns the next piece, or null once no text remains; each call resumes where the
        // tokenizer and mResultBuff stopped.
        String result = null;
        String token = null;
        int level = 0;
        // Counts tokens handled in this call, less leading whitespace; while it is 0 any
        // whitespace is dropped, so blanks before a piece never end it empty.
        int skipWhitespace = 0;
        mIsNextTokenComma = false;

        while ( mStrTokens.hasMoreTokens() )
        {
            token = mStrTokens.nextToken();
            if ( token == null || token.length() == 0 )
            {
                break;
            }

            boolean isQuoteOpen = false;
            boolean isQuoteClose = false;
            if ( isQuote( token ) )
            {
                // A quote equal to the innermost open entry closes it; any other quote opens a new
                // level, so a " inside '...' opens a nested level that must close before the outer
                // quote can.
                level = mStack.size();
                if ( token.equals( getStackTop() ) )
                    isQuoteClose = true;
                else
                    isQuoteOpen = true;
            }

            if ( ",".equals( token ) )       // ','이면
            {
                level = mStack.size();
                // Only a comma outside all brackets and quotes ends the piece; the comma itself is
                // dropped and reported through isNextTokenComma, e.g. "a, b" yields a then b.
                if ( level == 0 )       // 최상위 level 일 경우
                {
                    mIsNextTokenComma = true;
                    result = mResultBuff.toString();
                    mResultBuff.setLength( 0 );
                    return result;
                }
                else
                {
                    mResultBuff.append( token );
                }
            }
            else // 닫기/열기 블록 처리.
            {
                if ( isOpenBracket( token ) || isQuoteOpen )
                {
                    level = mStack.size();
                    mStack.addElement( token );
                    // An opening quote directly after top-level text splits them: in "a1'b1 c1'"
                    // the call returns a1, and the quote stays pushed and buffered so the next
                    // call returns 'b1 c1'. An open bracket does not split, so rgb( stays joined
                    // to rgb.
                    if ( level == 0 && isQuoteOpen && mResultBuff.length() > 0 )
                    {
                        result = mResultBuff.toString();
                        mResultBuff.setLength( 0 );
                        mResultBuff.append( token );
                        return result;
                    }
                    mResultBuff.append( token );
                }
                else if ( isCloseBracket( token ) || isQuoteClose )
                {
                    mResultBuff.append( token );

                    String closeBracket = getOpenBracket( token );
                    // Pops only when the innermost entry matches; a stray closer is kept as text
                    // and the level is unchanged.
                    if ( closeBracket.equals( getStackTop() ) )
                    {
                        mStack.removeElementAt( mStack.size() - 1 );
                    }

                    level = mStack.size();
                    // Closing the outermost level ends the piece at once, so "(6 * pagenum)mm"
                    // yields (6 * pagenum) and then mm.
                    if ( level == 0 )
                    {
                        result = mResultBuff.toString();
                        mResultBuff.setLength( 0 );
                        return result;
                    }
                }
                else if ( isWhiteSpace( token ) )
                {
                    // 토큰 사이의 공백문자: 최상위 level 에서는 토큰을 끝냄.
                    if ( skipWhitespace > 0 )
                    {
                        level = mStack.size();
                        // At top level the blank ends the piece and is consumed; inside brackets
                        // or quotes it is kept, as in 'a b c'.
                        if ( level == 0 )
                        {
                            result = mResultBuff.toString();
                            mResultBuff.setLength( 0 );
                            return result;
                        }
                        else
                            mResultBuff.append( token );
                    }
                    else
                        skipWhitespace--;
                }
                else
                {
                    mResultBuff.append( token );
                }
            }
            skipWhitespace++;
        }
        // Set only when the tokenizer is exhausted, and it stays true for later calls; leftover
        // text is returned as the final piece.
        mIsEndOfStr = true;
        if ( result == null && mResultBuff.length() > 0 )
        {
            result = mResultBuff.toString();
            mResultBuff.setLength( 0 );
        }

        return result;
    }


    private boolean isOpenTerminator( String s )
    {
        return ( isQuote( s ) || "{".equals( s ) || "<".equals( s ) ||
                  "[".equals( s ) );
    }

    /**
     * Innermost open bracket or quote, or null at top level, which no quote token equals.
     */
    private String getStackTop()
    {
        int stackSize = mStack.size();
        if ( stackSize > 0 )
            return ( String )mStack.elementAt( stackSize - 1 );
        return null;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////

    private static void print( String s )
    {
        AttributeValueParser ep = new AttributeValueParser( s );
        String r = null;
        boolean printHead = true;
        Vector v = new Vector();
        // Stops when a piece equals the whole input, so an indivisible string such as rgb(250,
        // 250, 250) prints as Ign and the recursion ends.
        while ( ( r = ep.nextToken() ) != null && !s.equals( r ) )
        {
            if ( printHead )
            {
                System.out.println( "Str: #" + s + "#" );
                System.out.print( "Ans: " );
                printHead = false;
            }
            // A trailing ',' marks a piece ended by a top-level comma, and '$' marks one returned
            // after the input ran out.
            System.out.print( "#" + r +( ep.isNextTokenComma() ? "," : "" ) +
                               ( ep.isEndOfStr() ? "$" : "" ) + "# " );
            v.addElement( r.trim() );
        }
        if ( printHead )
        {
            System.out.println( "Ign: #" + s + "#" );
        }
        else
            System.out.println();
        for ( int i = 0; i < v.size(); i++ )
        {
            // Each trimmed piece is split again to show nested structure.
            print( ( String )v.elementAt( i ) );
        }
    }

    public static void main( String[] argc )
    {
        String s = "  (6 * pagenum)mm";
        print( s );
        s = "  (6 * pagenum) mm";
        print( s );

        s = " calc(z + pagenum , 'abs')mm";
        print( s );
        s = " calc(z + pagenum , 'abs') mm";
        print( s );
        s = "1pt solid rgb(250, 250, 250)";
        print( s );

        s = "1pt solid rgb(250, 250, 250)'a b c' 'd e f' (1, 3, 4)hello";
        print( s );
        s = "  1pt solid   rgb(250, 250, 250)hello   there(34)  ";
        print( s );
        s = "function-abc(34, 'a, b, c', \"string 123\")   {23 - 45} hello   ";
        print( s );
        s = "function( abc, def )test";
        print( s );

        s = "  1pt solid   rgb ( 250, 250, 250 ) ";
        print( s );

        s = "  abc<def ghi> 123{345, 321} jkl[mno pqi] a1'b1 c1'";
        print( s );
        s = "  abc<def ghi>ee 123{345, 321}ee jkl[mno pqi]ee a1'b1 c1'ee";
        print( s );
    }
}
