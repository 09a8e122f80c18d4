/*
 * Collects the attributes, style and character data of an SVG text element and turns them into PDF
 * text strings. Font setters write into the inherited status table, and character data builds up
 * in _textBuffer through parseText. getRealTranscodedObject then reads the status back to resolve
 * a font, applies bidi reordering, and picks a layout. When setTextpath has found a usable
 * referenced path, glyphs go along that curve. Otherwise the inner LineToken splits the text into
 * lines, which are placed down a straight baseline with alignment and text-anchor offsets.
 */
package oracle.xdo.svg.obj;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.xdo.common.font.Font;
import oracle.xdo.common.lang.Bidi;
import oracle.xdo.common.lang.LocaleUtil;
import oracle.xdo.common.lang.XDOChar;
import oracle.xdo.common.log.Logger;
import oracle.xdo.generator.Generator;
import oracle.xdo.svg.PDFTextString;
import oracle.xdo.svg.SVGTranscoder;

import org.xml.sax.AttributeList;

public class SVGText extends SVGDrawObject
{

    /**
     * Keys are lowercase generic family names. parseFontFamily looks up the lowercased family here
     * and passes any unmapped name through unchanged.
     */
    private static final Hashtable _FONTMAP = new Hashtable(10);
    static
    {
        _FONTMAP.put("serif", "Times");
        _FONTMAP.put("sans-serif", "Arial");
        _FONTMAP.put("sansserif", "Arial");
        _FONTMAP.put("sans serif", "Arial");
        _FONTMAP.put("dialog", "Arial");
    }

    //text align
	public static final int TEXT_HALIGN_LEFT = 0;
	/**
	 * Values for _hAlign, set by setXdofo_horizontalAlign. getTextHAlign has no case for justify,
	 * so justify gets a zero offset, as left does outside bidi locales.
	 */
	public static final int TEXT_HALIGN_RIGHT = 1;
	public static final int TEXT_HALIGN_CENTER = 2;
	public static final int TEXT_HALIGN_JUSTIFY = 3;
    
	//text anchor
    protected int _iTextAnchor = TEXT_ANCHOR_START;
    /**
     * Values for _iTextAnchor. getTextAnchorOffset shifts each line left by none, half or all of
     * its width.
     */
    public static final int TEXT_ANCHOR_START = 1;
    public static final int TEXT_ANCHOR_MIDDLE = 2;
    public static final int TEXT_ANCHOR_END = 3;

    /**
     * Raw attribute strings, where null means the attribute was absent; getCordinates then falls
     * back to the last move position, or to zero under a transform.
     */
    protected String _x, _y;
    /**
     * getFont overwrites all five font fields from the status table each time output is built, so
     * these initial values only stand until then.
     */
    protected String _fontSize = "12";
    protected String _fontWeight = "";
    protected String _fontFamily = "Arial";
    protected String _fontStyle = "";
    protected String _fontDecoration = "";

    /**
     * Data from successive parseText calls is appended with no separator and copied into _text
     * when output is built.
     */
    protected StringBuffer _textBuffer = new StringBuffer(1024);
    protected String _text = "";  //not contain tag
    protected int _hAlign = TEXT_HALIGN_LEFT;
    /**
     * Rotation in degrees as given; null means no rotation.
     */
    protected String _rotate = null;

    //xdo style fo
    protected String _boundWidth = null;

    //text path
    protected SVGTextPath _textPath = null;
    /**
     * True only when a referenced path yielded at least one segment length; this selects curve
     * layout over straight layout.
     */
    protected boolean _hasPath = false;

    //parameters from parent
    protected String _startOffset = null;

    //horizontal scaling factor
    protected String _hScale = null;

    /*for svg*/
    public void setX( String x )
    {
        _x = x;
    }

    public void setY( String y )
    {
        _y = y;
    }

    public void setFontSize( String fs )
    {
        // The font setters store into the inherited status table rather than into the fields, and
        // getFont reads the values back through getStatus.
        setStatus( "font-size", fs );
    }

    public void setFontWeight( String fw )
    {
        setStatus( "font-weight", fw );
    }

    public void setFontStyle( String fs )
    {
        setStatus( "font-style", fs );
    }

    public void setFontDecoration( String fd )
    {
        setStatus( "font-decoration", fd );
    }

    public void setFontFamily( String ff )
    {
        setStatus( "font-family", ff );
    }

    public String getFontFamily()
    {
        // May return null, which parseFontFamily turns into Arial.
        return getStatus( "font-family" );
    }

    public void setStyle( String style )
    {
        super.setStyle( style );
        // The base class gets the style first, then the same string is scanned again for the
        // text-anchor declaration.
        setTextAnchor( style );
    }

    public void setTextAnchor( String style )
    {
        StringTokenizer st = new StringTokenizer( style, ";" );
        String s;
        while ( st.hasMoreTokens() ) {
            s = st.nextToken();
            // Only text-anchor declarations are tested, so the last of them in the style decides
            // the anchor. Any value other than start, middle or end resets it to start.
            if ( s.indexOf( ":" ) < 0 || !"text-anchor".equals( s.substring( 0, s.indexOf( ":" ) ).trim().toLowerCase() ) )
                continue;
            // For example, "font-size:10; text-anchor: Middle" skips the first token, and here the
            // value reduces to "middle".
            s = s.substring( s.indexOf( ":" ) + 1 ).trim().toLowerCase();
            if ( "start".equals( s ) )
                _iTextAnchor = TEXT_ANCHOR_START;
            else if ( "middle".equals( s ) )
                _iTextAnchor = TEXT_ANCHOR_MIDDLE;
            else if ( "end".equals( s ) )
                _iTextAnchor = TEXT_ANCHOR_END;
            else
                _iTextAnchor = TEXT_ANCHOR_START;
        }
    }

    public void setTextpath( AttributeList alist )
    {
        // The reference is resolved through the defs table in the context, and only local
        // references starting with '#' are looked up.
        String href = alist.getValue( "xlink:href" );

        Hashtable defs = (Hashtable) _ctx.getContext( SVGContext.CONTEXT_DEFS );

        if ( defs != null && href.startsWith( "#" ) )
        {
            // The id after '#' keys a Vector of recorded entries. An unknown id leaves _hasPath
            // false, so the text keeps straight layout.
            Vector path = (Vector) defs.get( href.substring( 1, href.length() ) );
            if ( path == null )
            {
                return;
            }

            SVGTranscoder.SEEntry entry = null;

            // Only the first SEEntry in the list is examined, and its d attribute is used only if
            // that element is a path.
            for ( int i = 0; i < path.size(); i++ )
            {
                if ( path.elementAt( i ) instanceof SVGTranscoder.SEEntry )
                {
                    entry = (SVGTranscoder.SEEntry) path.elementAt( i );
                    break;
                }
            }

            if ( entry != null && "path".equals( entry.getElementName() ) )
            {
                String d = entry.getAttributeList().getValue( "d" );
                _startOffset = alist.getValue( "startOffset" );
                _textPath = new SVGTextPath();
                _textPath.setContext( _ctx );
                _textPath.setD( d );
                // The path is transcoded at once so that its segment lengths exist. A d giving no
                // lengths leaves _hasPath false.
                _textPath.appendTranscodedString();
                _hasPath = ( _textPath.getLengths().length > 0 );
            }
        }
    }

    /*for xdo fo*/
    public void setXdofo_horizontalAlign( String halign )
    {
		// Matching ignores case, and any other value, including null, gives left.
		if( "right".equalsIgnoreCase( halign ) )
			_hAlign = TEXT_HALIGN_RIGHT;
		else if( "center".equalsIgnoreCase( halign ) )
			_hAlign = TEXT_HALIGN_CENTER;
		else if( "justify".equalsIgnoreCase( halign ) )
			_hAlign = TEXT_HALIGN_JUSTIFY;
		else
			_hAlign = TEXT_HALIGN_LEFT;
    }

    public void setXdofo_horizontalScaling( String hscale )
    {
        // Stored raw; getHScaleValue parses it at layout time and uses 1 when it is absent.
        _hScale = hscale;
    }

    public String getFontSize()
    {
        String fs = getStatus( "font-size" );
        // Defaults to 12 when no font-size was set.
        return ( fs == null ) ? "12" : fs;
    }

    public void setRotate( String rt )
    {
        _rotate = rt;
    }

    public void setXdofo_w( String w )
    {
        // A negative width means its absolute value is the bound and wrapping is turned off; see
        // getRealTranscodedObject_StraightPath.
        _boundWidth = w;
    }

    private static final String parseFontFamily( String ff )
    {
        if ( ff == null )
            return "Arial";
        else
        {
            // The lookup ignores case, so "Serif" gives Times, while "Helvetica" comes back
            // unchanged.
            String ffl = ff.toLowerCase();
            if ( _FONTMAP.containsKey( ffl ) )
                return (String) _FONTMAP.get( ffl );
            else
                return ff;
        }
    }

    /**
     * Parses a font shorthand split on spaces. bold and italic set weight and style, and the first
     * token starting with a digit sets the size. Tokens after the size form the family, which may
     * be quoted across tokens. For example, "bold 10pt 'Times New Roman'" gives weight bold, size
     * parseLengthValue of "10pt", and family Times New Roman.
     */
    public void setFont( String font )
    {
        StringTokenizer st = new StringTokenizer( font, " " );
        boolean sizeset = false; //have font size been set
        boolean fontset = false; //have font family been set
        StringBuffer sb = new StringBuffer( 20 );
        while ( st.hasMoreTokens() )
        {
            String s = st.nextToken();
            if ( s.equals( "normal" ) )
            {}
            if ( s.equals( "bold" ) )
            {
                setFontWeight( s );
            }
            else if ( s.equals( "italic" ) )
            {
                setFontStyle( s );
            }
            else if ( ( sizeset == false &&
                      ( s.charAt( 0 ) >= '0' && s.charAt( 0 ) <= '9' ) ||
                      s.charAt( 0 ) == '.' ) )
            {
                // The size is normalized through parseLengthValue with a 0.0 reference and stored
                // as the double's string form.
                setFontSize( String.valueOf( parseLengthValue( 0.0, s ) ) );
                sizeset = true;
            }
            else if ( sizeset == true && fontset == false )
            {
                // A single quoted token such as 'Arial' has its quotes stripped.
                if ( s.length() > 1 && s.startsWith( "'" ) && s.endsWith( "'" ) )
                {
                    setFontFamily( s.substring( 1, s.length() - 1 ) );
                    fontset = true;
                }
                else if ( s.startsWith( "'" ) )
                {
                    // An opening quote starts collecting a family name of several words.
                    sb.append( s.substring( 1, s.length() ) );
                }
                else if ( s.endsWith( "'" ) )
                {
                    // The closing quote ends the collected name, joining its words with single
                    // spaces.
                    sb.append( ' ' ).append( s.substring( 0, s.length() - 1 ) );
                    setFontFamily( sb.toString() );
                    fontset = true;
                }
                else if ( sb.length() == 0 )
                {
                    // An unquoted word, when nothing is being collected, is taken as the whole
                    // family.
                    setFontFamily( s );
                    fontset = true;
                }
                else
                {
                    sb.append( ' ' ).append( s );
                }
            }
            else if ( true == fontset )
            {
                // Tokens after the family are treated as weight, and the last one wins.
                setFontWeight( s );
            }
        }
    }

    public void parseText( String t )
    {
        String sTextSpacePreserve = (String) _ctx.getContext( SVGContext.CONTEXT_XMLSPACE );
        if ( "preserve".equals( sTextSpacePreserve ) )
        {
            // Each CR, LF or tab becomes one space, with no collapsing, so "a\r\nb" becomes "a
            // b".
            _textBuffer.append( t.replaceAll( "[\r\n]|[\t]|[\n]", " " ) );
        }
        else if ( "default".equals( sTextSpacePreserve ) )
        {
            //collapse each run of white space into a single space
            StringTokenizer st = new StringTokenizer( t );
            // For example, "  a \n b  " appends "a b". Separate calls are joined with no space, so
            // chunks "a" and "b" give "ab".
            if ( st.hasMoreTokens() )
            {
                _textBuffer.append( st.nextToken() );
                while ( st.hasMoreTokens() )
                {
                    _textBuffer.append( " " + st.nextToken() );
                }
            }
        }
        else //not recognized space string
        {
            // Under any other setting, chunks of only white space are dropped and all others are
            // appended verbatim.
            if ( t.trim().length() > 0 )
            { //remove all the space string that are trimmed as empty
                _textBuffer.append( t );
            }
        }
    }

    /**
     * Output is built in getRealTranscodedObject, so these string-based methods do nothing here.
     */
    public void doAttributeListProcess()
    {}

    public void appendTranscodedString()
    {}

    public String getTranscodedString()
    { return null; }

    public Object getTranscodedObject()
    {
        return this;
    }

    /**
     * Returns null for hidden text, otherwise one or more PDFTextString objects.
     */
    public Vector getRealTranscodedObject()
    {
        Vector res = null;
        // Straight layout reads _text, not the reordered string, because LineToken splits the
        // logical text and bidi is then applied to each line.
        _text = _textBuffer.toString();

        if ( "hidden".equalsIgnoreCase( getVisibility() ) )
        {
            return null;
        }

        SVGPDFInfo info = (SVGPDFInfo) _ctx.getContext( SVGContext.CONTEXT_PDF_INFO );

        Font font = getFont( info );

        String colorCommand = getColorCommand();
        String text = getBidiString( _text );
        // isBidi is true only when reordering changed the string, and it is used only by curve
        // layout.
        boolean isBidi = !text.equals( _text );

        if ( _hasPath )
        {
            return getRealTranscodedObject_CurvePath( text, font, isBidi, colorCommand );
        }
        else
        {
            // In a bidi locale, left alignment inside a bound becomes right alignment.
            boolean isBidiLocale = LocaleUtil.isBidi( info.getLocale() );
            Coordinate cord = getCordinates();
            return getRealTranscodedObject_StraightPath( cord, text, font, colorCommand, isBidiLocale );
        }
    }

    /**
     * startOffset is parsed as a length and defaults to 0. Each character is measured on its own
     * and its width divided by _ratiox before the path places it.
     */
    private Vector getRealTranscodedObject_CurvePath( String text, Font font, boolean isBidi, String colorCommand )
    {
        double offset = 0;
        if ( _startOffset != null )
        {
            offset = parseLengthValue( _startOffset );
        }

        //make text into chars
        char[] charArray = text.toCharArray();

        float[] charWidth = new float[charArray.length];
        for ( int i = 0; i < charArray.length; i++ )
        {
            String ch = text.substring( i, i + 1 );
            charWidth[i] = font.getMetrics( ch ).mWidth / (float) _ratiox;
        }

        return _textPath.createTextStrings( charArray, charWidth, isBidi, offset, font, colorCommand );
    }

    /**
     * The value must match exactly and gives 1, 2 or 3. -1 means no line. An unknown value is
     * logged at level 1 and treated as no line.
     */
    private int getLineStyleValue( String textDecoration )
    {
        int linestyle = -1;
        if ( textDecoration != null )
        {
            if ( "underline".equals( textDecoration ) )
            {
                linestyle = 1;
            }
            else if ( "overline".equals( textDecoration ) )
            {
                linestyle = 2;
            }
            else if ( "line-through".equals( textDecoration ) )
            {
                linestyle = 3;
            }
            else
            {
                Logger.log( "unknown/unsupported SVG text decoration found:" + textDecoration, 1 );
            }
        }
        return linestyle;
    }

    private double getFillOpacityValue( String fillOpacity )
    {
        // Absent means 1; when fill and stroke are both 1, setOpacity is skipped during layout.
        return ( fillOpacity == null ) ? 1 : parseDouble( fillOpacity );
    }

    private double getStrokeOpacityValue( String strokeOpacity )
    {
        return ( strokeOpacity == null ) ? 1 : parseDouble( strokeOpacity );
    }

    private float getHScaleValue( String v )
    {
        // Absent means 1, that is, no scaling.
        float hScale = 1f;
        if ( v != null )
            hScale = (float) parseLengthValue( v );
        return hScale;
    }

    /**
     * Splits the text into lines. mLineStartIndex marks where the next unread line begins and cur
     * is the scan position, so text can still be pending after cur reaches the end. readLine
     * returns null only when nothing remains after the start index.
     */
    class LineToken
    {

        String mText = null;
        Font mFont = null;
        float mRightBound = 0;

        int mLineStartIndex = 0;
        int cur = 0;

        public LineToken( String text, float maxWidth, Font font )
        {
            mText = text;
            mRightBound = maxWidth;
            mFont = font;
            mLineStartIndex = 0;
            cur = 0;
        }

        float hScale = 1.0f;

        public void setHScale( float s )
        {
            hScale = s;
        }

        boolean mSingleLine = false;

        public void setEnforceSingleLine( boolean b )
        {
            mSingleLine = b;
        }

        public boolean hasMoreToken()
        {
            return mLineStartIndex < mText.length();
        }

        public boolean isEOF()
        {
            return cur >= mText.length();
        }
        StringBuffer sbWhiteSpace = new StringBuffer();

        public String readLine()
        {
            // Straight layout passes -1 when no width was given and negates negative widths, so
            // only a missing or zero width gets here.
            if ( mRightBound <= 0 )
            {
                //no need to wrap if bound <=0
                return readLine_withoutBoundary();
            }
            else
            {
                //wrap by bound
                return readLine_withBoundary();
            }
        }

        /**
         * Splits only at '\n'. The end index moves only on non-white characters, so trailing white
         * space is dropped and leading white space is kept. For example, "ab  \ncd" gives "ab" and
         * then "cd". A line of only white space gives "" rather than null, because its end stays
         * -1.
         */
        private String readLine_withoutBoundary()
        {
            int iLineEndIndex = -1;
            while ( true )
            { //loop until eol of overflow
                if ( isEOF() )
                {
                    if ( !hasMoreToken() )
                        return null;
                    break;
                }

                char c = mText.charAt( cur++ );

                if ( !Character.isWhitespace( c ) )
                {
                    iLineEndIndex = cur;
                }
                else
                {
                    if ( c == '\n' ) //return to zero
                        break;
                }
            }

            // CRs are removed so that "\r\n" endings leave no stray CR.
            String res = substringRemoveChar( mText, mLineStartIndex, iLineEndIndex, '\r' );
            mLineStartIndex = cur;
            return res;
        }

        /**
         * Greedy word wrap. Each time a word starts after white space, its start becomes the
         * candidate break. Each non-white character measures the trimmed text from the line start
         * to itself, scaled by hScale. When that width reaches the bound, the line ends at the
         * last candidate.
         */
        private String readLine_withBoundary()
        {
            boolean bReadingNonWhitespace = true;
            int iLineEndIndex = -1;

            while ( true )
            { //loop until eol of overflow
                if ( isEOF() )
                { //eof,
                    // Whatever remains at the end is the last line.
                    if ( hasMoreToken() )
                        iLineEndIndex = cur;
                    else
                        return null;
                    break;
                }

                char c = mText.charAt( cur );

                if ( Character.isWhitespace( c ) )
                {
                    if ( bReadingNonWhitespace == true )
                        bReadingNonWhitespace = false; //record non white space
                    cur++;
                    // A newline forces a break. It lies inside the range, but the final trim
                    // removes it.
                    if ( c == '\n' )
                    { //eol,
                        iLineEndIndex = cur;
                        break;
                    }
                }
                else
                { //if not whitespace
                    //if there's a white space after non-whitespace, set eos
                    if ( bReadingNonWhitespace == false )
                    {
                        iLineEndIndex = cur;
                        bReadingNonWhitespace = true; //record non white space           
                    }

                    //get width of current from current token
                    String s = mText.substring( mLineStartIndex, cur + 1 ).trim();
                    float w = mFont.getMetrics( s ).mWidth * hScale;
                    // For example, with a bound of 50 and text "ab cd", if "ab c" measures 55 the
                    // break falls at index 3 and the line is "ab". mSingleLine skips this test
                    // entirely.
                    if ( w >= mRightBound && mSingleLine == false )
                    { //bound reached

                        // No candidate means the first word alone overflows, so it is cut at the
                        // current character.
                        if ( iLineEndIndex == -1 )
                        {
                            iLineEndIndex = cur;

                            // If even the first character overflows, one character is taken and
                            // the cursor advanced. Without this the start would never move and
                            // readLine would return the same empty line forever.
                            if ( iLineEndIndex <= mLineStartIndex ) //one character is already larger than bound. 
                            {
                                //include at least one character..
                                iLineEndIndex = mLineStartIndex + 1;
                                cur++;
                            }
                        }

                        break;
                    }

                    cur++;
                }
            }

            String res = substringRemoveChar( mText, mLineStartIndex, iLineEndIndex, '\r' ).trim();
            // The next line starts at the break point. cur resumes from where scanning stopped,
            // but widths are still measured from the new start.
            mLineStartIndex = iLineEndIndex;
            return res;
        }
        StringBuffer mTemp = new StringBuffer();

        /**
         * Copies t from s up to e without ch into the reused mTemp buffer. e at or before s gives
         * "".
         */
        private String substringRemoveChar( String t, int s, int e, char ch )
        {
            mTemp.setLength( 0 );
            char c;

            for ( int i = s; i < e; i++ )
            {
                c = t.charAt( i );
                if ( c != ch )
                    mTemp.append( c );
            }

            return mTemp.toString();
        }
    }

    /**
     * Each line becomes one PDFTextString. Lines step down by the font size, and x adds the
     * inherited offsets plus the alignment and anchor offsets, all measured on the reordered line.
     */
    private Vector getRealTranscodedObject_StraightPath( Coordinate cord, String text, Font font,
                                                         String color, boolean isBidiLocale )
    {
        Vector res = new Vector( 5 );

        String transformationCommand = getTransformCommand();
        String fillOpacity = getFillOpacity();
        String strokeOpacity = getStrokeOpacity();
        String textDecoration = getTextDecoration();
        int linestyle = getLineStyleValue( textDecoration );
        float hScale = getHScaleValue( _hScale );
        double fo = getFillOpacityValue( fillOpacity );
        double so = getStrokeOpacityValue( strokeOpacity );

        boolean singleLine = false;
        float rightBound = -1.0f;
        if ( _boundWidth != null )
        {
            // parseDoubleRX converts the bound. A negative result keeps its magnitude for
            // alignment but turns on single-line mode, so no wrapping happens.
            rightBound = (float) parseDoubleRX( _boundWidth );
            if ( rightBound < 0 )
            {
                rightBound = -rightBound; //positive
                singleLine = true;
            }
        }

        //each string per line

        float lasttlen = 0;
        int j = 0;
        int style = font.getStyle();
        float fontheight = font.getSize();
        //convert degree to rad
        //in pdf clockwise, in svg counter clockwise
        double rotate = ( _rotate != null ) ? ( -parseDouble( _rotate ) * Math.PI / 180 ) : 0;

        LineToken xdoLineReader = new LineToken( _text, rightBound, font );
        xdoLineReader.setEnforceSingleLine( singleLine );
        xdoLineReader.setHScale( hScale );

        while ( true )
        {
            String line = xdoLineReader.readLine();
            if ( line == null )
                break;

            String bidiText = getBidiString( line );
            // Width is taken after reordering and scaled by hScale, so offsets use the width that
            // is drawn.
            float fStrLen = font.getMetrics( bidiText ).mWidth * hScale;

            float offset = 0;

            //horizontal alignment within the bound, right-aligned for bidi locales
            offset += getTextHAlign( isBidiLocale, fStrLen, rightBound );

            //text anchor offset
            offset += getTextAnchorOffset( fStrLen );

            double x = cord.getActualX() + _offsetX + offset;

            // j sums truncated line heights. Size 12 gives 0, 12, 24, while size 10.5 gives 0, 10,
            // 20 because each step is cast to int.
            double y = cord.getActualY() + _offsetY + j;

            PDFTextString tstring = new PDFTextString( bidiText, x, y, font, color, rotate );
            //hscale
            tstring.setHScaling( hScale );

            if ( transformationCommand.length() > 0 )
                tstring.setTransform( transformationCommand );

            if ( fo != 1.0 || so != 1.0 )
                tstring.setOpacity( (float) fo, (float) so );

            // A fill of none draws the text as an outline.
            tstring.setOutline( "none".equals( getFill() ) );
            tstring.setStyle( style );
            tstring.setLineStyle( linestyle );

            res.addElement( tstring );

            j = (int) ( j + fontheight );
            lasttlen = fStrLen;
        }

        // j minus the font size is the offset of the last line's baseline, and x advances by the
        // last line's width. With no lines, the y offset is minus one font size.
        cord.offsetRealY( j - fontheight );
        cord.offsetRealX( lasttlen );

        pushStatus();
        return res;
    }

    private float getTextAnchorOffset( float stringlength )
    {
        // Unknown anchor values fall through the switch and keep offset 0.
        float offset = 0f;
        switch ( _iTextAnchor )
        {
            case TEXT_ANCHOR_START:
                offset = 0;
                break;
            case TEXT_ANCHOR_MIDDLE:
                offset = -stringlength * 0.5f;
                break;
            case TEXT_ANCHOR_END:
                offset = -stringlength;
                break;
        }
        return offset;
    }

    /**
     * Reads the font values back from the status table. Style bit 1 is bold and bit 2 is italic,
     * so bold italic gives 3. Only the word bold, in any case, counts, so a numeric weight such as
     * 700 gives plain.
     */
    private Font getFont( SVGPDFInfo info )
    {
        Generator gen = info.getGenerator();
        _fontSize = getFontSize();
        _fontWeight = getFontWeight();
        _fontStyle = getFontStyle();
        _fontDecoration = getFontDecoration();
        _fontFamily = parseFontFamily( getFontFamily() );

        int style = 0;

        if ( "bold".equalsIgnoreCase( _fontWeight ) )
            style = 1;
        if ( "italic".equalsIgnoreCase( _fontStyle ) )
            style |= 2;

        float fs = (float) ( parseDoubleRX( _fontSize ) );

        return gen.getFont( _fontFamily, style, fs );
    }

    private Coordinate getCordinates()
    {
        // A missing coordinate is 0 under a transform, otherwise the original position of
        // _lastMoveCord.
        boolean hasTransform = getTransform() != null;

        double x = 0;
        double y = 0;

        if ( _x != null )
        {
            x = parseLengthValue( _x );
        }
        else
        {
            if ( hasTransform )
            {
                x = 0;
            }
            else
            {
                x = _lastMoveCord.getOriginalX();
            }
        }

        if ( _y != null )
        {
            y = parseLengthValue( _y );
        }
        else
        {
            if ( hasTransform )
            {
                y = 0;
            }
            else
            {
                y = _lastMoveCord.getOriginalY();
            }
        }

        Coordinate cord = new Coordinate( x, y, _ratiox, _ratioy, 0, 0 );

        // When a coordinate was given, its raw string is also passed to the Coordinate with a 0.0
        // argument.
        if ( _x != null )
            cord.setX( _x, 0.0 );
        if ( _y != null )
            cord.setY( _y, 0.0 );

        return cord;
    }

    // Calculate X offset for alignment  
    private float getTextHAlign( boolean isBidiLocale, float layoutLength, float rightBound )
    {
        float offset = 0f;

        // Offsets apply only with a positive bound, and justify is left at 0.
        if ( rightBound > 0 )
        {
            switch ( _hAlign )
            {
                case TEXT_HALIGN_LEFT:
                    if ( isBidiLocale )
                        offset = rightBound - layoutLength;
                    break;
                case TEXT_HALIGN_RIGHT:
                    offset = rightBound - layoutLength;
                    break;
                case TEXT_HALIGN_CENTER:
                    offset = ( rightBound - layoutLength ) / 2;
                    break;
            }
        }
        return offset;
    }

    /**
     * Returns the input unchanged when it has no bidi character and the locale is not right to
     * left. Otherwise the string is run through Bidi and returned in visual order.
     */
    protected String getBidiString( String str )
    {
        SVGPDFInfo info = (SVGPDFInfo) _ctx.getContext( SVGContext.CONTEXT_PDF_INFO );
        String locale = info.getLocale();
        boolean rtol = LocaleUtil.isBidi( locale ); //right to left

        //check bidi character
        char[] cs = str.toCharArray();
        boolean needProcess = false;
        int i;
        for ( i = 0; i < cs.length; i++ )
        {
            if ( Bidi.isBidiChar( cs[i] ) )
            {
                needProcess = true;
                break;
            }
        }

        if ( !needProcess && !rtol )
            return str;

        XDOChar[] logical = new XDOChar[cs.length];
        Bidi bidi = new Bidi();
        bidi.setLocale( locale );

        // In a right-to-left locale, number shaping is 2 only for Arabic locales without
        // digit-substitution none, and 1 in every other case. Other locales leave it unset.
        if ( rtol )
        {
            if ( !"none".equalsIgnoreCase( getProperty( "digit-substitution" ) ) )
            {
                //get language
                if ( LocaleUtil.isArabic( locale ) )
                {
                    bidi.setArabicNumberShaping( 2 );
                }
                else if ( LocaleUtil.isHebrew( locale ) )
                {
                    bidi.setArabicNumberShaping( 1 );
                }
                else
                    bidi.setArabicNumberShaping( 1 );
            }
            else
                bidi.setArabicNumberShaping( 1 );
        }

        //set mode
        bidi.setMode( rtol ? 1 : 0 );

        //enable bidi 
        bidi.setLayout( true );

        //convert to xdochar
        for ( i = 0; i < cs.length; i++ )
        {
            // Each character is wrapped with an empty string as its second argument before
            // processing.
            logical[i] = new XDOChar( cs[i], "" );
        }

        //process
        XDOChar[] visual = bidi.process( logical );
        StringBuffer sb = new StringBuffer( visual.length );

        //merge
        for ( i = 0; i < visual.length; i++ )
        {
            sb.append( visual[i].ch );
        }
        return sb.toString();
    }
}
