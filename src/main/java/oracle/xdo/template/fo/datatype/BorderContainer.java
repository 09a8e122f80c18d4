package oracle.xdo.template.fo.datatype;

import java.io.Serializable;
import java.util.Enumeration;

import oracle.xdo.common.util.AttributeValueParser;

/**
 * A class for borders on an area.
 */
public class BorderContainer implements Serializable
{
    // border hash
    private static final transient AttrKeyHash sAllBorderKeys = new AttrKeyHash( 89 );

    /** border on top */
    public Border mTop;
    /** border on bottom */
    public Border mBottom;
    /** border on left */
    public Border mLeft;
    /** border on right */
    public Border mRight;

    private boolean mOnlySimpleBorder;
    /**
     * Maps before, after, start and end onto the numeric edges used by setBorderRelative.
     */
    private Edge mEdge;

    /**
     * Clip rectangle supplied by the enclosing container. It is only stored and returned here.
     */
    private AreaRectangle mParentClip;

    static
    {
        sAllBorderKeys.put( AttrKey.FO_BORDER              , Boolean.TRUE );
        sAllBorderKeys.put( AttrKey.FO_BORDER_AFTER_COLOR  , Boolean.TRUE );
        sAllBorderKeys.put( AttrKey.FO_BORDER_AFTER_STYLE  , Boolean.TRUE );
        sAllBorderKeys.put( AttrKey.FO_BORDER_AFTER_WIDTH  , Boolean.TRUE );
        sAllBorderKeys.put( AttrKey.FO_BORDER_BEFORE_COLOR , Boolean.TRUE );
        sAllBorderKeys.put( AttrKey.FO_BORDER_BEFORE_STYLE , Boolean.TRUE );
        sAllBorderKeys.put( AttrKey.FO_BORDER_BEFORE_WIDTH , Boolean.TRUE );
        sAllBorderKeys.put( AttrKey.FO_BORDER_BOTTOM       , Boolean.TRUE );
        sAllBorderKeys.put( AttrKey.FO_BORDER_BOTTOM_COLOR , Boolean.TRUE );
        sAllBorderKeys.put( AttrKey.FO_BORDER_BOTTOM_STYLE , Boolean.TRUE );
        sAllBorderKeys.put( AttrKey.FO_BORDER_BOTTOM_WIDTH , Boolean.TRUE );
        sAllBorderKeys.put( AttrKey.FO_BORDER_COLLAPSE     , Boolean.TRUE );
        sAllBorderKeys.put( AttrKey.FO_BORDER_COLOR        , Boolean.TRUE );
        sAllBorderKeys.put( AttrKey.FO_BORDER_END_COLOR    , Boolean.TRUE );
        sAllBorderKeys.put( AttrKey.FO_BORDER_END_STYLE    , Boolean.TRUE );
        sAllBorderKeys.put( AttrKey.FO_BORDER_END_WIDTH    , Boolean.TRUE );
        sAllBorderKeys.put( AttrKey.FO_BORDER_LEFT         , Boolean.TRUE );
        sAllBorderKeys.put( AttrKey.FO_BORDER_LEFT_COLOR   , Boolean.TRUE );
        sAllBorderKeys.put( AttrKey.FO_BORDER_LEFT_STYLE   , Boolean.TRUE );
        sAllBorderKeys.put( AttrKey.FO_BORDER_LEFT_WIDTH   , Boolean.TRUE );
        sAllBorderKeys.put( AttrKey.FO_BORDER_RIGHT        , Boolean.TRUE );
        sAllBorderKeys.put( AttrKey.FO_BORDER_RIGHT_COLOR  , Boolean.TRUE );
        sAllBorderKeys.put( AttrKey.FO_BORDER_RIGHT_STYLE  , Boolean.TRUE );
        sAllBorderKeys.put( AttrKey.FO_BORDER_RIGHT_WIDTH  , Boolean.TRUE );
        sAllBorderKeys.put( AttrKey.FO_BORDER_SEPARATION   , Boolean.TRUE );
        sAllBorderKeys.put( AttrKey.FO_BORDER_SPACING      , Boolean.TRUE );
        sAllBorderKeys.put( AttrKey.FO_BORDER_START_COLOR  , Boolean.TRUE );
        sAllBorderKeys.put( AttrKey.FO_BORDER_START_STYLE  , Boolean.TRUE );
        sAllBorderKeys.put( AttrKey.FO_BORDER_START_WIDTH  , Boolean.TRUE );
        sAllBorderKeys.put( AttrKey.FO_BORDER_STYLE        , Boolean.TRUE );
        sAllBorderKeys.put( AttrKey.FO_BORDER_TOP          , Boolean.TRUE );
        sAllBorderKeys.put( AttrKey.FO_BORDER_TOP_COLOR    , Boolean.TRUE );
        sAllBorderKeys.put( AttrKey.FO_BORDER_TOP_STYLE    , Boolean.TRUE );
        sAllBorderKeys.put( AttrKey.FO_BORDER_TOP_WIDTH    , Boolean.TRUE );
        sAllBorderKeys.put( AttrKey.FO_BORDER_WIDTH        , Boolean.TRUE );
    }

    /**
     * Create the border container.
     */
    public BorderContainer()
    {
        init();
        mEdge = new Edge();
    }

    /**
     * Create the border container with the specified Edge.
     * @param edge The Edge.
     */
    public BorderContainer(Edge edge)
    {
        init();
        mEdge = edge;
    }

    /**
     * Create the border container.
     * @param prop The properties.
     * @param edge The edge.
     * @param colPool The color pool.
     */
    public BorderContainer( FOProperties prop, Edge edge, ColorPool colPool )
    {
        String s;
        init();

        mEdge = edge;

        // Shorthands run first and only write per-edge entries back into prop. The per-edge reads
        // below then pick those up, and an explicit per-edge property given in prop is overwritten
        // by the shorthand expansion.
        s = prop.getProperty( AttrKey.FO_BORDER );
        if( s != null )            doBorder( prop, s );
        // border-width runs before border-style, so a style set to solid by doBorderWidth is
        // replaced by an explicit border-style.
        s = prop.getProperty( AttrKey.FO_BORDER_WIDTH );
        if( s != null )            doBorderWidth( prop, s );
        s = prop.getProperty( AttrKey.FO_BORDER_STYLE );
        if( s != null )            doBorderStyle( prop, s );
        s = prop.getProperty( AttrKey.FO_BORDER_COLOR );
        if( s != null )            doBorderColor( prop, s );
        // Per-side shorthands run after border, border-width, border-style and border-color, so
        // for example border-top wins over border for the top edge.
        s = prop.getProperty( AttrKey.FO_BORDER_TOP );
        if( s != null )            doBorderTop( prop, s );
        s = prop.getProperty( AttrKey.FO_BORDER_BOTTOM );
        if( s != null )            doBorderBottom( prop, s );
        s = prop.getProperty( AttrKey.FO_BORDER_RIGHT );
        if( s != null )            doBorderRight( prop, s );
        s = prop.getProperty( AttrKey.FO_BORDER_LEFT );
        if( s != null )            doBorderLeft( prop, s );

        //
        // relative directions
        //
        s = prop.getProperty( AttrKey.FO_BORDER_AFTER_STYLE, "none" );
        // An edge gets a Border only when its style is set to something other than none; width
        // alone never creates one. Missing width means 0.0pt, and missing color falls back to the
        // inherited color, then to #000.
        if( !s.equalsIgnoreCase("none") )
        {
            String width  = prop.getProperty( AttrKey.FO_BORDER_AFTER_WIDTH, "0.0pt" );
            String color  = prop.getProperty( AttrKey.FO_BORDER_AFTER_COLOR, prop.getProperty(AttrKey.FO_COLOR, "#000") );
            setBorderAfter( width, s, colPool.getColor( color ) );
        }

        s = prop.getProperty( AttrKey.FO_BORDER_BEFORE_STYLE, "none" );
        if( !s.equalsIgnoreCase("none") )
        {
            String width  = prop.getProperty( AttrKey.FO_BORDER_BEFORE_WIDTH, "0.0pt" );
            String color  = prop.getProperty( AttrKey.FO_BORDER_BEFORE_COLOR, prop.getProperty(AttrKey.FO_COLOR, "#000" ));
            setBorderBefore( width, s, colPool.getColor( color ) );
        }

        s = prop.getProperty( AttrKey.FO_BORDER_START_STYLE, "none" );
        if( !s.equalsIgnoreCase("none") )
        {
            String width  = prop.getProperty( AttrKey.FO_BORDER_START_WIDTH, "0.0pt" );
            String color  = prop.getProperty( AttrKey.FO_BORDER_START_COLOR, prop.getProperty(AttrKey.FO_COLOR, "#000") );
            setBorderStart( width, s, colPool.getColor( color ) );
        }

        s = prop.getProperty( AttrKey.FO_BORDER_END_STYLE, "none" );
        if( !s.equalsIgnoreCase("none") )
        {
            String width  = prop.getProperty( AttrKey.FO_BORDER_END_WIDTH, "0.0pt" );
            String color  = prop.getProperty( AttrKey.FO_BORDER_END_COLOR, prop.getProperty(AttrKey.FO_COLOR, "#000") );
            setBorderEnd( width, s, colPool.getColor( color ) );
        }

        //
        // absolute directions
        //
        s = prop.getProperty( AttrKey.FO_BORDER_TOP_STYLE, "none" );
        if( !s.equalsIgnoreCase("none") )
        {
            String width  = prop.getProperty( AttrKey.FO_BORDER_TOP_WIDTH, "0.0pt" );
            String color  = prop.getProperty( AttrKey.FO_BORDER_TOP_COLOR, prop.getProperty(AttrKey.FO_COLOR, "#000") );
            setBorderTop( width, s, colPool.getColor( color ) );
        }

        s = prop.getProperty( AttrKey.FO_BORDER_BOTTOM_STYLE, "none" );
        if( !s.equalsIgnoreCase("none") )
        {
            String width  = prop.getProperty( AttrKey.FO_BORDER_BOTTOM_WIDTH, "0.0pt" );
            String color  = prop.getProperty( AttrKey.FO_BORDER_BOTTOM_COLOR, prop.getProperty(AttrKey.FO_COLOR, "#000") );
            setBorderBottom( width, s, colPool.getColor( color ) );
        }

        s = prop.getProperty( AttrKey.FO_BORDER_RIGHT_STYLE, "none" );
        if( !s.equalsIgnoreCase("none") )
        {
            String width  = prop.getProperty( AttrKey.FO_BORDER_RIGHT_WIDTH, "0.0pt" );
            String color  = prop.getProperty( AttrKey.FO_BORDER_RIGHT_COLOR, prop.getProperty(AttrKey.FO_COLOR, "#000") );
            setBorderRight( width, s, colPool.getColor( color ) );
        }

        s = prop.getProperty( AttrKey.FO_BORDER_LEFT_STYLE, "none" );
        if( !s.equalsIgnoreCase("none") )
        {
            String width  = prop.getProperty( AttrKey.FO_BORDER_LEFT_WIDTH, "0.0pt" );
            String color  = prop.getProperty( AttrKey.FO_BORDER_LEFT_COLOR, prop.getProperty(AttrKey.FO_COLOR, "#000") );
            setBorderLeft( width, s, colPool.getColor( color ) );
        }
    }

    //
    // private
    //

    private void init()
    {
        mTop    = null;
        mBottom = null;
        mLeft   = null;
        mRight  = null;
        // Starts true; only setOnlySimpleBorder changes it, and no parsing in this class touches
        // it.
        mOnlySimpleBorder = true;
        // No clipping until a container sets one with setParentClipping.
        mParentClip = null;
    }


    /**
     * Return the BorderContainer object if available. If not null is returned.
     * @param prop The properties of the object which may have the border
     * @param edge The Edge.
     * @param colPool The ColorPool.
     */
    public static BorderContainer getBorderContainer( FOProperties prop, Edge edge, ColorPool colPool )
    {
        AttrKey key;
        for( Enumeration keys = prop.keys(); keys.hasMoreElements(); )
        {
            key = (AttrKey)keys.nextElement();

            // The first key that is any border property is enough. The full constructor then
            // decides which edges actually get a Border.
            if( sAllBorderKeys.get( key ) != null )
                return new BorderContainer( prop, edge, colPool );
        }
        // null means no border property at all, so callers can skip border handling without
        // building an empty container.
        return null;
    }
    

    /**
     * Get the width of the top border.
     */
    public int getTopBorderWidth()
    {
      // A missing border counts as width 0, so layout code can add all four widths
      // unconditionally.
      if( mTop == null )
      {
        return 0;
      }
      else
      {
        return mTop.getWidth();
      }
    }


    /**
     * Get the width of the bottom border.
     */
    public int getBottomBorderWidth()
    {
      if( mBottom == null )
      {
        return 0;
      }
      else
      {
        return mBottom.getWidth();
      }
    }


    /**
     * Get the width of the right border.
     */
    public int getRightBorderWidth()
    {
      if( mRight == null )
      {
        return 0;
      }
      else
      {
        return mRight.getWidth();
      }
    }


    /**
     * Get the width of the left border.
     */
    public int getLeftBorderWidth()
    {
      if( mLeft == null )
      {
        return 0;
      }
      else
      {
        return mLeft.getWidth();
      }
    }
    

    /**
     * Set border before.
     * This call is actually performed as setting border relative to the edge's before index.
     * @param widthStr A "length" string (without relative factors allowed!)
     * @param styleStr
     * @param theColor
     */
    public void setBorderBefore( String widthStr, String styleStr, Color theColor )
    {
        setBorderRelative( mEdge.mEdgeBeforeIdx, widthStr, styleStr, theColor );
    }


    /**
     * Set border after.
     * This call is actually performed as setting border relative to the edge's after index.
     * @param widthStr A "length" string (without relative factors allowed!)
     * @param styleStr
     * @param theColor
     */
    public void setBorderAfter( String widthStr, String styleStr, Color theColor )
    {
        setBorderRelative( mEdge.mEdgeAfterIdx, widthStr, styleStr, theColor );
    }


    /**
     * Set border start.
     * This call is actually performed as setting border relative to the edge's start index.
     * @param widthStr A "length" string (without relative factors allowed!)
     * @param styleStr
     * @param theColor
     */
    public void setBorderStart( String widthStr, String styleStr, Color theColor )
    {
        setBorderRelative( mEdge.mEdgeStartIdx, widthStr, styleStr, theColor );
    }


    /**
     * Set border end.
     * This call is actually performed as setting border relative to the edge's end index.
     * @param widthStr A "length" string (without relative factors allowed!)
     * @param styleStr
     * @param theColor
     */
    public void setBorderEnd( String widthStr, String styleStr, Color theColor )
    {
        setBorderRelative( mEdge.mEdgeEndIdx, widthStr, styleStr, theColor );
    }


    /**
     * Set Border for specified edge.
     * @param dir The direction: 1 top, 2 left, 3 bottom, 4 right.
     * @param widthStr A "length" string (without relative factors allowed!)
     * @param styleStr
     * @param theColor
     */
    private void setBorderRelative( int dir, String widthStr, String styleStr, Color theColor )
    {
        // mEdge maps before, after, start and end onto these numbers, so writing direction decides
        // which physical edge changes.
        switch( dir )
        {
            case 1:    // top
                setBorderTop( widthStr, styleStr, theColor );
                break;

            case 2:    // left
                setBorderLeft( widthStr, styleStr, theColor );
                break;

            case 3:    // bottom
                setBorderBottom( widthStr, styleStr, theColor );
                break;

            case 4:    // right
                setBorderRight( widthStr, styleStr, theColor );
                break;
        }
    }


    /**
     * Set Border for top edge.
     * @param widthStr A "length" string (without relative factors allowed!)
     * @param styleStr
     * @param theColor
     */
    public void setBorderTop( String widthStr, String styleStr, Color theColor )
    {
        // The byte identifies the edge, matching the numbering used by getBorder.
        mTop = new Border( widthStr, styleStr, theColor, (byte) 1 );
    }


    /**
     * Set Border for bottom edge.
     * @param widthStr A "length" string (without relative factors allowed!)
     * @param styleStr
     * @param theColor
     */
    public void setBorderBottom( String widthStr, String styleStr, Color theColor )
    {
        mBottom = new Border( widthStr, styleStr, theColor, (byte) 3 );
    }


    /**
     * Set Border for left edge.
     * @param widthStr A "length" string (without relative factors allowed!)
     * @param styleStr
     * @param theColor
     */
    public void setBorderLeft( String widthStr, String styleStr, Color theColor )
    {
        mLeft = new Border( widthStr, styleStr, theColor, (byte) 2 );
    }


    /**
     * Set Border for right edge.
     * @param widthStr A "length" string (without relative factors allowed!)
     * @param styleStr
     * @param theColor
     */
    public void setBorderRight( String widthStr, String styleStr, Color theColor )
    {
        mRight = new Border( widthStr, styleStr, theColor, (byte) 4 );
    }


    /**
     * Expand the border shorthand into width, style and color properties for all edges.
     * @param prop  the properties where to create the entries
     * @param widthStr Expression containing width, style and color.
     */
    private void doBorder( FOProperties prop, String widthStr )
    {
        String boTok = widthStr;
        AttributeValueParser tok = new AttributeValueParser( boTok );
        String  width, style, color;

        if( (width = tok.nextToken()) != null )
        {
            prop.put( AttrKey.FO_BORDER_TOP_WIDTH   , width );
            prop.put( AttrKey.FO_BORDER_BOTTOM_WIDTH, width );
            prop.put( AttrKey.FO_BORDER_LEFT_WIDTH  , width );
            prop.put( AttrKey.FO_BORDER_RIGHT_WIDTH , width );

            if( (style = tok.nextToken()) != null )
            {
                prop.put( AttrKey.FO_BORDER_TOP_STYLE   , style );
                prop.put( AttrKey.FO_BORDER_BOTTOM_STYLE, style );
                prop.put( AttrKey.FO_BORDER_LEFT_STYLE  , style );
                prop.put( AttrKey.FO_BORDER_RIGHT_STYLE , style );

                if( (color = tok.nextToken()) != null )
                {
                    prop.put( AttrKey.FO_BORDER_TOP_COLOR   , color );
                    prop.put( AttrKey.FO_BORDER_BOTTOM_COLOR, color );
                    prop.put( AttrKey.FO_BORDER_LEFT_COLOR  , color );
                    prop.put( AttrKey.FO_BORDER_RIGHT_COLOR , color );
                }
            }
        }
    }


    /**
     * Same positional width, style, color rule as doBorder, applied to the top edge only.
     */
    private void doBorderTop( FOProperties prop, String widthStr )
    {
        String boTok = widthStr;
        AttributeValueParser tok = new AttributeValueParser( boTok );
        String  width, style, color;

        if( (width = tok.nextToken()) != null )
        {
            prop.put( AttrKey.FO_BORDER_TOP_WIDTH   , width );

            if( (style = tok.nextToken()) != null )
            {
                prop.put( AttrKey.FO_BORDER_TOP_STYLE   , style );

                if( (color = tok.nextToken()) != null )
                {
                    prop.put( AttrKey.FO_BORDER_TOP_COLOR   , color );
                }
            }
        }
    }


    /**
     * Same positional width, style, color rule as doBorder, applied to the bottom edge only.
     */
    private void doBorderBottom( FOProperties prop, String widthStr )
    {
        String boTok = widthStr;
        AttributeValueParser tok = new AttributeValueParser( boTok );
        String  width, style, color;

        if( (width = tok.nextToken()) != null )
        {
            prop.put( AttrKey.FO_BORDER_BOTTOM_WIDTH   , width );

            if( (style = tok.nextToken()) != null )
            {
                prop.put( AttrKey.FO_BORDER_BOTTOM_STYLE   , style );

                if( (color = tok.nextToken()) != null )
                {
                    prop.put( AttrKey.FO_BORDER_BOTTOM_COLOR   , color );
                }
            }
        }
    }


    /**
     * Same positional width, style, color rule as doBorder, applied to the left edge only.
     */
    private void doBorderLeft( FOProperties prop, String widthStr )
    {
        String boTok = widthStr;
        AttributeValueParser tok = new AttributeValueParser( boTok );
        String  width, style, color;

        if( (width = tok.nextToken()) != null )
        {
            prop.put( AttrKey.FO_BORDER_LEFT_WIDTH   , width );

            if( (style = tok.nextToken()) != null )
            {
                prop.put( AttrKey.FO_BORDER_LEFT_STYLE   , style );

                if( (color = tok.nextToken()) != null )
                {
                    prop.put( AttrKey.FO_BORDER_LEFT_COLOR   , color );
                }
            }
        }
    }


    /**
     * Same positional width, style, color rule as doBorder, applied to the right edge only.
     */
    private void doBorderRight( FOProperties prop, String widthStr )
    {
        String boTok = widthStr;
        AttributeValueParser tok = new AttributeValueParser( boTok );
        String  width, style, color;

        if( (width = tok.nextToken()) != null )
        {
            prop.put( AttrKey.FO_BORDER_RIGHT_WIDTH   , width );

            if( (style = tok.nextToken()) != null )
            {
                prop.put( AttrKey.FO_BORDER_RIGHT_STYLE   , style );

                if( (color = tok.nextToken()) != null )
                {
                    prop.put( AttrKey.FO_BORDER_RIGHT_COLOR   , color );
                }
            }
        }
    }


    /**
     * Expand the border-width shorthand into per-edge width properties.
     * @param prop  the properties where to create the entries
     * @param borderWidthStr Expression containing 1, 2, 3 or 4 widths.
     */
    private void doBorderWidth( FOProperties prop, String borderWidthStr )
    {
      int  i=0, start=0;
      int  count, numOfEntry = 1;

      String[] borderWidthPiece = new String[4];
      byte     arrayIdx         = 0;

      // Trimming guarantees the last char is not a space, which keeps the buf[i+1] look-ahead
      // inside the array.
      char[]   buf = borderWidthStr.trim().toCharArray();
      int len = buf.length;
    
      //
      // Known limitation:
      //   1: There is no check for length and percentage. user might enter wrong parameter like 1cm 30%,
      //   2: the number of entries is not checked against the maximum of 4.
      //
      for( i=0; i<len; i++ )
      {
        if( buf[i] == 0x20 )    // Empty space
        {
           count = i - start;
           borderWidthPiece[arrayIdx] = new String(buf, start, count);
           arrayIdx++;
           numOfEntry++;
           
           // Runs of spaces collapse, so they count as a single separator rather than producing
           // empty pieces.
           while( buf[i+1] == 0x20 )    { i++; }

           start = i + 1;            // next one
        }        
      }

      // The last one
      count = i - start;
      // The text after the last separator is the final piece. With no space at all this is the
      // whole trimmed value and numOfEntry stays 1.
      borderWidthPiece[arrayIdx] = new String(buf, start, count);

      switch( numOfEntry )
      {
        case 1:
          // one value for all direction
          prop.put( AttrKey.FO_BORDER_TOP_WIDTH   , borderWidthStr );
          prop.put( AttrKey.FO_BORDER_BOTTOM_WIDTH, borderWidthStr );
          prop.put( AttrKey.FO_BORDER_LEFT_WIDTH  , borderWidthStr );
          prop.put( AttrKey.FO_BORDER_RIGHT_WIDTH , borderWidthStr );
          break;

        case 2:
          // Shorthand: top=bottom, left=right
          prop.put( AttrKey.FO_BORDER_TOP_WIDTH   , borderWidthPiece[0] );
          prop.put( AttrKey.FO_BORDER_BOTTOM_WIDTH, borderWidthPiece[0] );
          prop.put( AttrKey.FO_BORDER_LEFT_WIDTH  , borderWidthPiece[1] );
          prop.put( AttrKey.FO_BORDER_RIGHT_WIDTH , borderWidthPiece[1] );
          break;

        case 3:
          // Shorthand: top, left=right, bottom
          prop.put( AttrKey.FO_BORDER_TOP_WIDTH   , borderWidthPiece[0] );
          prop.put( AttrKey.FO_BORDER_LEFT_WIDTH  , borderWidthPiece[1] );
          prop.put( AttrKey.FO_BORDER_RIGHT_WIDTH , borderWidthPiece[1] );
          prop.put( AttrKey.FO_BORDER_BOTTOM_WIDTH, borderWidthPiece[2] );
          break;

        case 4:
          // Shorthand: top, right, bottom, left
          prop.put( AttrKey.FO_BORDER_TOP_WIDTH    , borderWidthPiece[0] );
          prop.put( AttrKey.FO_BORDER_RIGHT_WIDTH  , borderWidthPiece[1] );
          prop.put( AttrKey.FO_BORDER_BOTTOM_WIDTH , borderWidthPiece[2] );
          prop.put( AttrKey.FO_BORDER_LEFT_WIDTH   , borderWidthPiece[3] );
          break;
      }

      // A border is only rendered if its style is not 'none',
      // so a missing or 'none' style becomes 'solid'.
      String  style;
      // This only fills in solid where no style is set or it is none. doBorderStyle runs
      // afterwards in the constructor and can still replace it.
      style = prop.getProperty( AttrKey.FO_BORDER_TOP_STYLE, "none" );
      if (style.equalsIgnoreCase("none"))
          prop.put( AttrKey.FO_BORDER_TOP_STYLE, "solid" );
      style = prop.getProperty( AttrKey.FO_BORDER_RIGHT_STYLE, "none" );
      if (style.equalsIgnoreCase("none"))
          prop.put( AttrKey.FO_BORDER_RIGHT_STYLE, "solid" );
      style = prop.getProperty( AttrKey.FO_BORDER_BOTTOM_STYLE, "none" );
      if (style.equalsIgnoreCase("none"))
          prop.put( AttrKey.FO_BORDER_BOTTOM_STYLE, "solid" );
      style = prop.getProperty( AttrKey.FO_BORDER_LEFT_STYLE, "none" );
      if (style.equalsIgnoreCase("none"))
          prop.put( AttrKey.FO_BORDER_LEFT_STYLE, "solid" );
    }


    /**
     * Expand the border-style shorthand into per-edge style properties.
     * @param prop  the properties where to create the entries
     * @param styleStr Expression containing 1, 2, 3 or 4 style values.
     */
    private void doBorderStyle( FOProperties prop, String styleStr )
    {
      int i=0, start=0;
      int count, numOfEntry = 1;

      String[] stylePiece = new String[4];
      byte     arrayIdx = 0;

      char[]   buf = styleStr.trim().toCharArray();
      int  len = buf.length;

      //
      // Known limitation:
      //   1: There is no check for border-style values.
      //
      for( i=0; i<len; i++ )
      {
        // Only single spaces split; consecutive spaces are skipped by the look-ahead below, which
        // relies on the trimmed buffer.
        if( buf[i] == 0x20 )    // Empty space
        {
           count = i - start;
           stylePiece[arrayIdx] = new String(buf, start, count);
           arrayIdx++;
           numOfEntry++;

           while( buf[i+1] == 0x20 )    { i++; }

           start = i + 1;            // next one
        }
      }  // for i

      // The last one
      count = i - start;
      stylePiece[arrayIdx] = new String(buf, start, count);

      switch( numOfEntry )
      {
        case 1:
          // one value for all direction
          prop.put( AttrKey.FO_BORDER_TOP_STYLE   , styleStr );
          prop.put( AttrKey.FO_BORDER_BOTTOM_STYLE, styleStr );
          prop.put( AttrKey.FO_BORDER_LEFT_STYLE  , styleStr );
          prop.put( AttrKey.FO_BORDER_RIGHT_STYLE , styleStr );
          break;

        case 2:
          // Shorthand: top=bottom, left=right
          prop.put( AttrKey.FO_BORDER_TOP_STYLE   , stylePiece[0] );
          prop.put( AttrKey.FO_BORDER_BOTTOM_STYLE, stylePiece[0] );
          prop.put( AttrKey.FO_BORDER_LEFT_STYLE  , stylePiece[1] );
          prop.put( AttrKey.FO_BORDER_RIGHT_STYLE , stylePiece[1] );
          break;

        case 3:
          // Shorthand: top, left=right, bottom
          prop.put( AttrKey.FO_BORDER_TOP_STYLE   , stylePiece[0] );
          prop.put( AttrKey.FO_BORDER_LEFT_STYLE  , stylePiece[1] );
          prop.put( AttrKey.FO_BORDER_RIGHT_STYLE , stylePiece[1] );
          prop.put( AttrKey.FO_BORDER_BOTTOM_STYLE, stylePiece[2] );
          break;

        case 4:
          // Shorthand: top, right, bottom, left
          prop.put( AttrKey.FO_BORDER_TOP_STYLE    , stylePiece[0] );
          prop.put( AttrKey.FO_BORDER_RIGHT_STYLE  , stylePiece[1] );
          prop.put( AttrKey.FO_BORDER_BOTTOM_STYLE , stylePiece[2] );
          prop.put( AttrKey.FO_BORDER_LEFT_STYLE   , stylePiece[3] );
          break;
      }
    }


    /**
     * Expand the border-color shorthand into per-edge color properties.
     * @param prop  the properties where to create the entries
     * @param colorStr Expression containing 1, 2, 3 or 4 color entries.
     */
    private void doBorderColor( FOProperties prop, String colorStr )
    {
      int i=0, start=0;
      int count, numOfEntry = 1;

      String[] colorPiece = new String[4];
      byte     arrayIdx = 0;

      char[]   buf = colorStr.trim().toCharArray();
      int  len = buf.length;

      //
      // Known limitation:
      //   1: There is no check if the color parameter is correct or not
      //
      int depth = 0;
      for( i=0; i<len; i++ )
      {
        // Spaces inside parentheses belong to a functional color and do not split entries.
        if( buf[i] == '(' )         depth++;
        else if( buf[i] == ')' )    depth--;
        if( buf[i] == 0x20 && depth == 0 )    // Empty space
        {
           count = i - start;
           colorPiece[arrayIdx] = new String(buf, start, count);
           arrayIdx++;
           numOfEntry++;

           while( buf[i+1] == 0x20 )    { i++; }

           start = i + 1;            // next one
        }
      }  // for i

      // The last one
      count = i - start;
      colorPiece[arrayIdx] = new String(buf, start, count);

      switch( numOfEntry )
      {
        case 1:
          // one value for all direction
          prop.put( AttrKey.FO_BORDER_TOP_COLOR   , colorStr );
          prop.put( AttrKey.FO_BORDER_BOTTOM_COLOR, colorStr );
          prop.put( AttrKey.FO_BORDER_LEFT_COLOR  , colorStr );
          prop.put( AttrKey.FO_BORDER_RIGHT_COLOR , colorStr );
          break;

        case 2:
          // Shorthand: top=bottom, left=right
          prop.put( AttrKey.FO_BORDER_TOP_COLOR   , colorPiece[0] );
          prop.put( AttrKey.FO_BORDER_BOTTOM_COLOR, colorPiece[0] );
          prop.put( AttrKey.FO_BORDER_LEFT_COLOR  , colorPiece[1] );
          prop.put( AttrKey.FO_BORDER_RIGHT_COLOR , colorPiece[1] );
          break;

        case 3:
          // Shorthand: top, left=right, bottom
          prop.put( AttrKey.FO_BORDER_TOP_COLOR   , colorPiece[0] );
          prop.put( AttrKey.FO_BORDER_LEFT_COLOR  , colorPiece[1] );
          prop.put( AttrKey.FO_BORDER_RIGHT_COLOR , colorPiece[1] );
          prop.put( AttrKey.FO_BORDER_BOTTOM_COLOR, colorPiece[2] );
          break;

        case 4:
          // Shorthand: top, right, bottom, left
          prop.put( AttrKey.FO_BORDER_TOP_COLOR    , colorPiece[0] );
          prop.put( AttrKey.FO_BORDER_RIGHT_COLOR  , colorPiece[1] );
          prop.put( AttrKey.FO_BORDER_BOTTOM_COLOR , colorPiece[2] );
          prop.put( AttrKey.FO_BORDER_LEFT_COLOR   , colorPiece[3] );
          break;
      }
    }


    /**
     * get border for specified edge.
     *
     * @param edge   1 top, 2 left, 3 bottom, 4 right
     */
    public Border getBorder( int edge )
    {
        // Returns null both for an unknown edge number and for an edge without a Border.
        switch( edge )
        {
          case 1:  return mTop;
          case 2:  return mLeft;
          case 3:  return mBottom;
          case 4:  return mRight;
        }
        return null;
    }


    /**
     * Specify whether there are only simple borders.
     *
     * @param onlySimple true, if there is only simple border width.
     */
    public void setOnlySimpleBorder( boolean onlySimple )
    {
        mOnlySimpleBorder = onlySimple;
    }


    /**
     * Returns true, if there exists only simple borders.
     */
    public boolean hasOnlySimpleBorder( )
    {
        return mOnlySimpleBorder;
    }


    /**
     * Specify the clipping area by container.
     *
     * @param clipping   Area rectangle for clipping
     */
    public void setParentClipping( AreaRectangle clipping )
    {
        mParentClip = clipping;
    }


    /**
     * Get the clipping area by container.
     */
    public AreaRectangle getParentClipping( )
    {
        return mParentClip;
    }

    /**
     * Returns true, if every border is missing or empty.
     */
    public boolean isEmpty( )
    {
        return (
                (mTop==null   || mTop.isEmpty()) &&
                (mBottom==null|| mBottom.isEmpty()) &&
                (mLeft==null  || mLeft.isEmpty()) &&
                (mRight==null || mRight.isEmpty())
        );
    }
}
