/*
 * Splits a name=value attribute found from a start position in a string: the constructor finds the
 * first '=' at or after that position, getName takes the trimmed text before it, and getValue
 * scans the text after it. Both return null when no '=' follows the start position; main runs
 * sample inputs through test.
 */
package oracle.xdo.common.util;

/**
 * Value 에서 공백문자 이전까지나, ">" 이전 까지 문자열을 반환함.
 * 만약 해당 문자열을 싸고 있는 따옴표(' 또는 ") 쌍이 있다면 값에서 제외시킴.
 */
public class AttributeParser
{
    private String mSource;
    private int mEqualPos, mStartIdx;

    /**
     * @param src 전체 원본 문자열.
     * @param startIdx 분석 시작위치.
     */
    public AttributeParser( String src, int startIdx )
    {
        if ( src == null ) src = "";
        mStartIdx = startIdx;
        mSource = src;
        // Every later result depends on this position; -1 means no '=' follows startIdx.
        mEqualPos = src.indexOf( '=', mStartIdx );
    }

    /**
     * For example, mSource가 "width=90" 일 때,
     * "width"를 반환함.
     */
    public String getName()
    {
        if ( mEqualPos < 0 )
            return null;
        // indexOf searched from mStartIdx, so mEqualPos is never below it; for " aa-ff = bb  " the
        // slice " aa-ff " trims to "aa-ff".
        String name = mSource.substring( mStartIdx, mEqualPos ).trim();
        return name;
    }

    /**
     * @return 할당된 값 문자열(예: "=" 다음에 오는 "90").
     */
    public String getValue()
    {
        if ( mEqualPos < 0 ) return null;

        int sLen = mSource.length();
        int idx = mEqualPos + 1;
        // Skips blanks after '=', so " = bb" yields a value starting at 'b'; running off the end
        // gives "".
        for ( ; idx < sLen; idx++ )
        {
            if ( !Character.isWhitespace( mSource.charAt( idx ) ) )
                break;
        }
        if ( idx < sLen )
        {
            char ch = mSource.charAt( idx );
            if ( !isQuote( ch ) )       // width=90
            {
                int i = idx;
                for ( ; i < sLen; i++ )
                {
                    ch = mSource.charAt( i );
                    // 공백문자나 '>' 문자를 만나면 중지.
                    if ( Character.isWhitespace( ch ) || ch == '>' ) break;
                }
                // When the first non-blank character is '>', nothing is taken and the value is "".
                if ( i > idx )
                    return mSource.substring( idx, i );
                else
                    return "";
            }
            else // width='90'
            {
                // Step past the opening quote; the value ends at the next identical quote
                // character, so inner spaces and the other quote kind are kept, e.g. "23.435 "
                // keeps its trailing space. With no closing quote the loop ends and the method
                // returns "".
                idx++;
                char qch = ch;
                int i = idx;
                for ( ; i < sLen; i++ )
                {
                    ch = mSource.charAt( i );
                    if ( ch == qch )
                    {
                        return mSource.substring( idx, i );
                    }
                }
            }
        }

        return "";
    }

    private static boolean isQuote( char ch )
    {
        return ( ch == '\'' || ch == '"' );
    }

    private static boolean strEqual( String s1, String s2 )
    {
        if ( s1 == null ) return ( s2 == null );
        if ( s2 == null ) return false;
        return s1.equals( s2 );
    }

    private static void test( String src, String expName, String expVal )
    {
        AttributeParser attributeParser = new AttributeParser( src, 0 );
        String name = attributeParser.getName();
        String val = attributeParser.getValue();
        // strEqual treats two nulls as equal, so the null expectations for input without '=' can
        // be checked.
        if ( strEqual( name, expName ) && strEqual( val, expVal ) )
            System.out.println( "PASS: src='" + src + "' ==> '" + name +
                "', '" + val + "'." );
        else
        {
            System.out.println( "FAIL: src='" + src + "' ==> '" + name +
                "', '" + val + "'." );
            System.out.println( "EXPT: '" + expName + "', '" + expVal + "'." );
        }
    }


    /**
     * 테스트 용도.
     */
    public static void main( String[] args )
    {
        test( "aa-ff=bb", "aa-ff", "bb" );
        test( " aa-ff = bb  ", "aa-ff", "bb" );
        test( " aa-ff = \"bb\"  ", "aa-ff", "bb" );
        test( " aa-ff = 23.435  ", "aa-ff", "23.435" );
        test( " aa-ff = 23.435> ", "aa-ff", "23.435" );
        test( " aa-ff = \"23.435 \" ", "aa-ff", "23.435 " );
        test( " > ", null, null );
    }
}
