/*
 * Turns an RTF drawing shape's geometry, line, fill, shadow and text properties into SVG elements
 * appended to a caller's DOM node. getTransformedSVG is the entry point. For each stroke of the
 * line style it builds one element for the shape type, trying its own two switches, then
 * renderShape97_120, then renderShape121_188. It then styles the first element with
 * applyPropertyAttributes, may wrap it in a shadow group, and adds context transforms, shape text
 * and a hyperlink. Geometry comes from inherited accessors such as l(), t(), r(), b(), x(), y(),
 * w() and h(). Shared fields such as mTextNodes, mLineJoin and mFFilled are written while shapes
 * are built and read later, so the order of those steps matters. The static mergeUnicodeGlyphs
 * separately gathers the characters of SVG text per mapped font and embeds glyph outlines for
 * them.
 */
package oracle.xdo.template.rtf.shape;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.xdo.common.font.FontMetrics;
import oracle.xdo.common.log.Logger;
import oracle.xdo.svg.font.TTF2SVGTranscoder;
import oracle.xdo.svg.obj.SVGGraphStatus;
import oracle.xdo.svg.obj.SVGText;
import oracle.xdo.svg.util.MathUtil;
import oracle.xdo.template.rtf.FOContext;
import oracle.xdo.template.rtf.FOTemplate;
import oracle.xdo.template.rtf.PDFPropertyProvider;
import oracle.xdo.template.rtf.RTFContextProvider;
import oracle.xdo.template.rtf.RTFTextToken;
import oracle.xdo.template.rtf.RTFTextTokenTypes;
import oracle.xdo.template.rtf.SVGTransformable;
import oracle.xdo.template.rtf.XSLTFunctions;
import oracle.xdo.template.rtf.basic.RTFText;
import oracle.xdo.template.rtf.field.RTFBookmark;
import oracle.xdo.template.rtf.group.RTFColor;
import oracle.xdo.template.rtf.img.RTFImage;
import oracle.xdo.template.rtf.util.ContextPool;
import oracle.xml.parser.v2.XMLDocument;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 *  RTFShape translates internal information into SVG.
 */
public class RTFShapeSVGTranscoder extends RTFShapeProperties
  implements SVGTransformable, RTFTextTokenTypes
{
  /**
   * pProvider may be null. Otherwise it is cast to RTFContextProvider here for the line number
   * used in log messages, and the font-metric helpers later cast the same object to
   * PDFPropertyProvider, so a non-null provider has to implement both.
   */
  public RTFShapeSVGTranscoder( Object pProvider )
  {
    mProvider = pProvider;
    if( mProvider != null )
      mLineNumber = ((RTFContextProvider)mProvider).getLineNumber();
  }

  static public final String           RCS_ID = "$Header: /export/home/builder/cvsroot/ej/java/rtf/shape/RTFShapeSVGTranscoder.java,v 1.25 2005/11/04 01:13:32 devuser Exp $";
  /**
   * Evaluated once during class initialisation: the header string is registered with VersionInfo
   * under this package name, and the boolean holds whatever recordClassVersion returns.
   */
  static public final boolean          RCS_ID_RECORDED =
    VersionInfo.recordClassVersion( "$Header: /export/home/builder/cvsroot/ej/java/rtf/shape/RTFShapeSVGTranscoder.java,v 1.25 2005/11/04 01:13:32 devuser Exp $",
                                    "oracle.apps.xdo.template.rtf.shape" );

  /** The help text name, valid for RTF Template */
  static public final String           HELPTEXT_NAME = "wzDescription";

  // SVG path command prefixes
  static public final String           _L = " L";
  /**
   * Each prefix begins with a space so it can be appended straight after a previous coordinate
   * when path data is built by concatenation.
   */
  static public final String           _A = " A";
  static public final String           _C = " C";
  static public final String           _Z = " Z";
  static public final String           _M = " M";

  // Default text indent inside a shape
  private static final float           DEFAULT_SHAPE_TEXT_INDENT_X = 8f;
  private static final float           DEFAULT_SHAPE_TEXT_INDENT_Y = 1f;

  /**
   * Override strings, null when unset. setOverrideCoordinateStrings fills them, and as its last
   * step applyPropertyAttributes copies each non-null one verbatim into x, y, width or height, so
   * they replace any values the shape code wrote there.
   */
  private String          mOverrideLeft;
  private String          mOverrideTop;
  private String          mOverrideWidth;
  private String          mOverrideHeight;

  /**
   * Corner strings for path data: l() and t() joined by a comma, ready to follow an M or L
   * command. rts, lbs and rbs pair r()/t(), l()/b() and r()/b() the same way. Each call reads the
   * geometry afresh.
   */
  private final String lts()
  {
    return new StringBuffer( 20 ).append( l()).append( ',' ).append( t()).toString();
  }
  private final String rts()
  {
    return new StringBuffer( 20 ).append( r()).append( ',' ).append( t()).toString();
  }
  private final String lbs()
  {
    return new StringBuffer( 20 ).append( l()).append( ',' ).append( b()).toString();
  }
  private final String rbs()
  {
    return new StringBuffer( 20 ).append( r()).append( ',' ).append( b()).toString();
  }
  /**
   * Same corner strings, built from the lmAbs, tmAbs, rmAbs and bmAbs accessors instead of l(),
   * t(), r() and b().
   */
  private final String ltsmAbs()
  {
    return new StringBuffer( 20 ).append( lmAbs()).append( ',' ).append( tmAbs()).toString();
  }
  private final String rtsmAbs()
  {
    return new StringBuffer( 20 ).append( rmAbs()).append( ',' ).append( tmAbs()).toString();
  }
  private final String lbsmAbs()
  {
    return new StringBuffer( 20 ).append( lmAbs()).append( ',' ).append( bmAbs()).toString();
  }
  private final String rbsmAbs()
  {
    return new StringBuffer( 20 ).append( rmAbs()).append( ',' ).append( bmAbs()).toString();
  }

  /**
   * Set values to override the shape coordinates of this shape.
   *
   * @param pLeft int - the left coordinate value
   * @param pTop int - the top coordinate value
   * @param pRight int - the right coordinate value
   * @param pBottom int - the bottom coordinate value
   */
  final public void setOverrideCoordinates( int pLeft, int pTop,
                                            int pRight, int pBottom )
  {
    // Writes the four relative bounds directly, replacing whatever the shape properties had set.
    // Nothing checks that left is below right or top is below bottom, so reversed values pass
    // through unchanged.
    mRelTop = pTop;
    mRelBottom = pBottom;
    mRelLeft = pLeft;
    mRelRight = pRight;
  }

  /**
   * Set override coordinate/size strings.
   *
   * @param pX String - the override x coordinate
   * @param pY String - the override y coordinate
   * @param pWidth String - the width coordinate
   * @param pHeight String - the height coordinate
   */
  final public void setOverrideCoordinateStrings( String pX, String pY, String pWidth,
                                                  String pHeight )
  {
    // Only stores the strings. They are neither parsed nor validated, and reach the output only
    // through applyPropertyAttributes.
    mOverrideLeft = pX;
    mOverrideWidth = pWidth;
    mOverrideTop = pY;
    mOverrideHeight = pHeight;
  }


  /**
   * Create the string parameters to draw an SVG arc, given an (x,y) coordinate
   * rotation amount, and sweep.
   * Takes into account horizontal and vertical flipping.
   */
  public String getArcString( int pX, int pY, int pSweep )
  {
    // Callers append the two radii before this string and the end point after it, so the three
    // numbers fill the x-axis-rotation, large-arc and sweep slots of an SVG A command. The sweep
    // flag is inverted when exactly one of the horizontal and vertical flips is set, because a
    // single mirror reverses the drawing direction. Sweep 1 with only mFRelFlipH set gives 0; with
    // both flips set it stays 1.
    StringBuffer sb = new StringBuffer( 10 );
    sb.append( ' ' ).append( pX ).append( ' ' ).append( pY )
      .append( ' ' ).append( (mFRelFlipH ^ mFRelFlipV ) ? 1-pSweep : pSweep ).append( ' ' );
    return sb.toString();
  }

  // SVG dashing patterns, indexed by the line dashing style
  protected static final float[][] LINE_DASHING_STYLE = {
    new float[]{  50f },
    new float[]{ 100,100 },
    new float[]{ 12.6f, 12.6f },
    new float[]{ 100,20,5,20 },
    new float[]{ 25,12.6f,12.6f,12.6f,12.6f,12.6f },
    new float[]{  50 },
    new float[]{  50,35f },
    new float[]{ 100,40f },
    new float[]{ 50,30,10,30 },
    new float[]{ 100,40,12.6f,40 },
    new float[]{ 100,40,12.6f,40,12.6f,40 },
    new float[]{ 190,40,12.6f,40,12.6f,40 }
  };

  /**
   * Outline as x,y pairs given as fractions of the box. getPathElementByPoints multiplies each x
   * by w() and each y by h(), adds l() and t(), joins the points with L and closes the path.
   */
  protected static final float SHP_IRREGULARSEAL1_POINTS [] = {
    .0167f,.105f, .3375f,.2925f, .3854f,.105f, 0.5f,0.2675f, .6708f,0, .6542f,
    .2475f, .85f,.205f, .7708f,.3375f, .9771f,.375f, .8125f,.4825f, 1,.615f,
    .7771f,.6f, .8375f,.8325f, .6479f,.67f, .6125f,.9125f, .4854f,.695f,
    .3917f,1, .3563f,.725f, .2208f,.8125f, .2604f,.645f, .0271f,.675f,
    .1708f,.545f, 0,.4f, .1708f,.3525f };
  /**
   * Text box fractions in the order left, top, right, bottom. getTransformedSVG adds left and
   * right times w() to l(), and top and bottom times h() to t().
   */
  protected static final float SHP_IRREGULARSEAL1_TEXTBOX [] = {
    .1708f, .2925f, .7708f, .645f
  };

  /**
   * Second seal outline, in the same fractional x,y pair format as the first.
   */
  protected static final float SHP_IRREGULARSEAL2_POINTS [] = {
    .2083f,.17f, .3958f,.295f, .45f,.0875f, .5292f,.2f, .6854f,0f, .6708f, .2675f,
    .8333f,.1475f, .7563f,.3025f, 1f,.305f, .7854f,.43f,.8438f,.5225f, .7563f,.57f,
    .8729f,.7225f, .6667f,.6625f, .6896f,.8f,.5625f,.735f, .5375f,.87f, .4563f,.8025f,
    .4021f,.9075f,.35f,.8375f, .2292f,1f, .225f,.845f, .0604f,.825f, .1521f,.7075f,
    0,.5975f,.1833f,.535f, .0542f,.38f, .2479f,.3575f
  };
  /**
   * Text box fractions for the second seal, in the order left, top, right, bottom.
   */
  protected static final float SHP_IRREGULARSEAL2_TEXTBOX [] = {
    .2479f, .295f, .7563f, .6625f
  };

  /**
   * Lightning bolt outline as fractional x,y pairs; getPathElementByPoints closes it back to the
   * first point.
   */
  protected static final float SHP_LIGHTNING_BOLT_POINTS [] = {
    .39375f,0, .59792f,.28333f, .5125f,.31667f, .76875f,.55833f,
    .68333f,.59792f, 1,1, .4625f,.68958f, .56458f,.64375f, .23333f, .45f,
    .35417f,.3875f, 0,.18333f
  };
  /**
   * Text box fractions for the lightning bolt, in the order left, top, right, bottom.
   */
  protected static final float SHP_LIGHTNING_BOLT_POINTS_TEXTBOX [] = {
    .35417f, .3167f, .68333f, .59792f
  };

  /**
   * Sixty-six values that case 106 of renderShape97_120 reads in groups of six: a start x,y, an
   * end x,y, a bulge rate and a multiplier for it, giving eleven bulges. Coordinates are fractions
   * of w() and h(). The first two values also serve as the start and closing point of each cloud
   * outline.
   */
  protected static final float SHP_CLOUD_CALLOUT_POINTS [] = {
    .096875f,.370833f, .35625f,.158333f, .335308f,.5f, .328125f,.125f,
    .521875f,.083333f, .19818f,.35f, .5125f,.1125f, .69375f,.054167f,
    .190406f,.42f, .675f,.091667f, .890625f,.158333f, .225696f,.4f,
    .8875f,.129167f, .934375f,.41875f, .293353f,.3f, .96875f,.354167f,
    .86875f,.695833f, .356f,.3f, .790625f,.533333f, .6625f,.854167f,
    .345471f,.55f, .66875f,.804167f, .36875f,.866667f, .306441f,.5f,
    .38125f,.908333f,.1375f,.816667f, .260417f,.3f, .1625f,.808333f,
    .05f,.591667f, .244133f,.45f, .109375f,.608333f, .09375f,.333333f,
    .275444f,.5f
  };
  /**
   * Three pairs, one for each small ellipse of the cloud's pointer. The first value of a pair
   * scales w() and h() into the radii. The second places the centre along the line from the
   * ellipse edge point to the pointer tip, where 1 puts it on the tip itself.
   */
  protected static final float SHP_CLOUD_CALLOUT_RADIUS [] = {
    .083333f,.269542f, .05625f,.721024f, .03f,1
  };

  /**
   * Element nodes that parseShapeContext takes from the shape description; drawText uses them to
   * replace or extend the shape's own text.
   */
  private Vector          mTextNodes = new Vector( 10 );
  /**
   * Only labels log messages; stays "unknown" when no provider is given.
   */
  private String          mLineNumber = "unknown";
  /**
   * When null, the font helpers fall back to fixed ratios; otherwise it serves both as
   * RTFContextProvider and PDFPropertyProvider.
   */
  private Object          mProvider;

  /** Apply the fillAdjust color changes */
  private final void setAdjustColor( Element pElement, float pAdjust )
  {
    // Only a nonzero filled flag writes a fill. A positive flag with a valid colour adjusts
    // mFillColor; a negative flag or a negative colour adjusts white. Callers pass factors such as
    // 0.8 or 1.2 to tint the separate faces of multi-part shapes.
    if( mFFilled > 0 || mFFilled < 0 )
      pElement.setAttribute( "fill",
                              RTFColor.getMSHexAdjustColorString( mFFilled > 0? mFillColor >= 0? mFillColor : 0xFFFFFF : 0xFFFFFF, pAdjust ));
  }

  /** Get the SVG hex color String value of the non-adjusted fill color */
  protected String getFillColorString()
  {
    // Decision table: a negative mFFilled gives white, zero gives none, and a positive value gives
    // RTFColor's hex string for mFillColor, or white when mFillColor is negative. So a shape whose
    // flag is cleared to 0 is drawn unfilled.
    return mFFilled >= 0? mFFilled > 0? mFillColor >= 0? RTFColor.getMSHexColorString( mFillColor ): "white" : "none" : "white";
  }
  /** Get the hex integer color value of the non-adjusted fill color */
  protected int getFillColorInteger()
  {
    // Converts the string form back to a number. "white" becomes 0xFFFFFF, a string starting with
    // '#' is parsed as hex (so "#FF8000" gives 0xFF8000), and "none" or any other text gives -1,
    // which callers treat as no fill colour.
    String s = getFillColorString();
    if( "white".equals( s ))
      return 0xFFFFFF;
    else if( s.startsWith( "#" ))
      return Integer.parseInt( s.substring( 1, s.length()), 16 );
    else
      return -1;
  }
  /** Get the SVG hex color String value of the non-adjusted back-fill color */
  protected String getFillBackColorString()
  {
    // A negative back colour falls back to white; otherwise RTFColor receives both the back colour
    // and mFillColor.
    return mFillBackColor >= 0? RTFColor.getMSHexColorString( mFillBackColor, mFillColor ): "white";
  }
  /** Get the SVG hex color String value of the non-adjusted fill(2) color */
  protected String getFillColorString2()
  {
    // Unlike getFillColorString this ignores the filled flag, so gradients can use the fill colour
    // whatever mFFilled holds; a negative colour gives white.
    return mFillColor >= 0? RTFColor.getMSHexColorString( mFillColor ): "white";
  }
  /** Get the SVG hex color String value of the stroke color */
  protected String getStrokeColorString()
  {
    // Same pattern as the fill: a negative mFLine gives black, zero gives none, and a positive
    // value gives mLineColor's hex string, or black when the colour is negative.
    return mFLine >= 0? mFLine > 0? mLineColor >= 0? RTFColor.getMSHexColorString( mLineColor ): "black" : "none" : "black";
  }

  /**
   * Parse the supplied string of text, creating SVG nodes for each token and adding
   * them to the supplied element
   */
  final static void parseTextTokens( XMLDocument pDocument, Element pParent, String pText )
  {
    // Parse the string to remove tabs, etc
    Vector parsedText = RTFTextToken.tokenizeText( new StringBuffer( pText.length() * 2 ),
                                                   pText, true, pDocument );
    // Only token types 0, 2 and 5 produce output and every other type is dropped. Type 0 carries
    // plain text; the other two supply ready-made elements through getElement.
    for( int i = 0; i < parsedText.size(); i++ )
    {
      RTFTextToken t = (RTFTextToken)parsedText.elementAt(i);
      int type = t.getType();

      switch( t.getType() )
      {
        case 0:
        case 2:
        case 5:
          // A text run that is only whitespace, or that ends with a space, has every space turned
          // into a no-break space (U+00A0), so the run is not collapsed or trimmed later. "Total "
          // becomes "Total" followed by U+00A0.
          if( type == 0 )
          {
            String s = t.getValue();
            if( s.length() > 0
                && ( s.trim().length() == 0
                     || s.endsWith(" "))
              )
              s = s.replace( ' ', '\u00a0' );
            // An ideographic space (U+3000) at either end is not rewritten; instead the parent is
            // marked xml:space="preserve".
            if( s.startsWith( "\u3000" ) || s.endsWith( "\u3000" ))
              pParent.setAttribute( "xml:space", "preserve" );
            pParent.appendChild( pDocument.createTextNode( s ));
          }
          // Add the generated node
          else
            pParent.appendChild( t.getElement( pDocument ));
          break;
      }
    }
  }

  /** get the text width */
  protected float getStringWidth( String  pDbName, String pText, float pSize )
  {
    // Without a provider the width is a fixed estimate of 0.75 per character that ignores the font
    // size, so "abcd" gives 3.0. With a provider, the PDF font metrics give the real width at
    // pSize.
    if( mProvider == null )
      return pText.length() * .75f;
    else
      return getFontMetrics( pDbName, pText, pSize ).mWidth;
  }

  /** get the text line height */
  protected float getBaselineHeight( String  pDbName, String pText, float pSize )
  {
    // Returns pSize times the ascent's share of the font's line height. Without a provider the
    // share is 0.75, so 12-point text gives 9.0.
    float height = 0.75f;
    if( mProvider != null )
    {
      RTFText rt = new RTFText( pText, pDbName, pSize, 0 );
      FontMetrics fm = ((PDFPropertyProvider)mProvider).getPDFFont( rt ).getMetrics( pText );
      height = fm.mAscent / fm.mHeight;
    }
    return pSize * height;
  }

  /** get the text ascent */
  protected float getAscentHeight( String  pDbName, String pText, float pSize )
  {
    // Without a provider this falls back to 0.75 of the size, the same ratio as getBaselineHeight,
    // so the line gap computed from the two is zero in that case.
    if( mProvider == null )
      return pSize * .75f;
    else
      return getFontMetrics( pDbName, pText, pSize ).mAscent;
  }

  /** get the text font metrics */
  protected FontMetrics getFontMetrics( String  pDbName, String pText, float pSize )
  {
    // Returns null without a provider, so callers have to test mProvider first, as getStringWidth
    // and getAscentHeight do.
    if( mProvider == null )
      return null;
    else
    {
      RTFText rt = new RTFText( pText, pDbName, pSize, 0 );
      return ((PDFPropertyProvider)mProvider).getPDFFont( rt ).getMetrics( pText );
    }
  }

  /** adjust the rotation angle for horizontal/vertical flipping */
  private final int flipRotationAngle( int pRotation )
  {
    // The rotation has to be flipped, since the resulting logic on horizontal/vertical flipping
    // creates a combination of rotation * -1
    int r = pRotation;
    // Rotation is in 16.16 fixed-point degrees, as the division by 65536 in
    // applyPropertyAttributes shows. A horizontal flip negates it, and a vertical flip then
    // subtracts it from 180 degrees, so 30 degrees with both flips becomes -30 and then 210.
    if( mFRelFlipH )
      r = -r;
    if( mFRelFlipV )
      r = 180 * 65536 - r;
    return r;
  }
  protected void applyPropertyAttributes( XMLDocument pDocument, Element pElement, boolean pFilled,
                                          boolean pUseFillAsStroke )
  {
    // The base stroke width is multiplied by mWidthAdjust. A result of zero or below writes
    // stroke="none" and skips dashing, join and caps entirely.
    float sWidth = getStrokeWidth( mLineWidth ) * mWidthAdjust;
    if( sWidth > 0f )
    {
      // With pUseFillAsStroke the stroke takes the fill colour; getTransformedSVG sets this per
      // stroke for the extra strokes of compound lines.
      if( pUseFillAsStroke )
        pElement.setAttribute( "stroke", getFillColorString());
      else
        pElement.setAttribute( "stroke", getStrokeColorString());
      // Dash indices 0 and 1, and any index from the table length up, are drawn solid. Pattern
      // values are scaled by width/12.5, and unless the cap style is 2 each dash is shortened and
      // each gap lengthened by the stroke width, since round and square caps extend every dash.
      // Style 2 at width 1 with cap style 0 gives "0.008 2.008".
      pElement.setAttribute( "stroke-width", String.valueOf( sWidth ));

      // Add the dashing, if available
      if( mLineDashing > 1 &&
        mLineDashing < LINE_DASHING_STYLE.length )
        pElement.setAttribute( "stroke-dasharray",
                               getDasharrayAsString( LINE_DASHING_STYLE[mLineDashing],
                                                     sWidth / 12.5f,
                                                     mLineEndCapStyle == 2 ? 0 : sWidth ));
      // Add the stroke linejoin
      pElement.setAttribute( "stroke-linejoin", mLineJoin );

      // Set the endcap style
      switch( mLineEndCapStyle )
      {
        // Cap style 0 maps to round and 1 to square; any other value sets no linecap, which leaves
        // the SVG default of butt.
        case 0:
          pElement.setAttribute( "stroke-linecap", "round" );
          break;
        case 1:
          pElement.setAttribute( "stroke-linecap", "square" );
          break;
      }
    }
    else
      pElement.setAttribute( "stroke", "none" );

    // Image fill is used for fill types 1 to 3
    if( pFilled )
    {
      // Fill precedence: a picture fill first (fillBlip present and fill type 1 to 3), then a
      // shading pattern, then a flat colour. The pattern or gradient element is stored in
      // mCreatedPattern for later use rather than returned.
      if( mUnresolvedProperties.containsKey( "fillBlip" )
          && mFillType > 0 && mFillType <= 3
        )
        mCreatedPattern = createImagePattern( pDocument, pElement,
                                              (RTFImage)mUnresolvedProperties.get( "fillBlip" ));
      else if( isShadingPattern() )
        mCreatedPattern = createShadePattern( pDocument, pElement );
      else
        pElement.setAttribute( "fill", getFillColorString());
    }
    else
      pElement.setAttribute( "fill", "none" );

    // Set the rotation, translation, opacity, and flips
    StringBuffer sBuf = new StringBuffer( 100 );
    // Rotation turns about the box centre x(), y() and is converted from 16.16 fixed point after
    // the flip correction. It is only written when the raw mRotation is nonzero, so a flip on its
    // own adds no rotate.
    float rotation = flipRotationAngle( mRotation ) / 65536f;
    float rotTemp = rotation > 0f? rotation : -rotation;

    if( mRotation != 0 )
      sBuf.append( "rotate(" ).append( rotation ).append( ' ').append( x() )
        .append( ' ' ).append( y() ).append( ')' );
    // mAdditionalTransform follows the rotate in the same attribute, so in SVG it is applied to
    // the shape before the rotation.
    if( mAdditionalTransform != null )
    {
      if( sBuf.length() > 0 )
        sBuf.append( ' ' );
      sBuf.append( mAdditionalTransform );
    }
    if( sBuf.length() > 0 )
      pElement.setAttribute( "transform", sBuf.toString());
    // Opacity values are 16.16 fixed-point fractions, so 32768 gives 0.5. Picture transparency is
    // used only for shape type 75, and only when no fill opacity is set.
    if( mFillOpacity >= 0 )
      pElement.setAttribute( "opacity", mS( mFillOpacity/65536.0 ));
    else if( mPictureTransparent != 0 && mShapeType == 75 )
      pElement.setAttribute( "opacity", mS(mPictureTransparent/65536.0) );

    // Reset the shape coordinates based upon given information
    if( mOverrideLeft != null )
      pElement.setAttribute( "x", mOverrideLeft );
    if( mOverrideTop != null )
      pElement.setAttribute( "y", mOverrideTop );
    if( mOverrideWidth != null )
      pElement.setAttribute( "width", mOverrideWidth );
    if( mOverrideHeight != null )
      pElement.setAttribute( "height", mOverrideHeight );
  }
  /** create the SVG string from the values */
  final static private String getDasharrayAsString( float [] pVals, float pAdjustment, float pCadjustment )
  {
    // Even positions are dashes and odd positions are gaps. Each value is multiplied by
    // pAdjustment; dashes then lose pCadjustment and gaps gain it. {100,20} with pAdjustment 0.1
    // and pCadjustment 1 gives "9.0 3.0". pVals must have at least one entry.
    StringBuffer sb = new StringBuffer( 100 );
    sb.append( pVals[0] * pAdjustment - pCadjustment );
    for( int i = 1; i < pVals.length; i++ )
      sb.append( ' ' ).append( pVals[i] * pAdjustment - (i % 2 == 1 ? -pCadjustment : pCadjustment));
    return sb.toString();
  }

  /** Set the offset translation on a shadow, plus add in offset x,y */
  final private void setShadowOffset( Element pElement, int pOffsetX, int pOffsetY )
  {
    // Identity matrix plus an offset. With unit scales setShadowTransform takes its bottom-right
    // branch, whose two translates cancel to a plain move of pointToX(pOffsetX),
    // pointToY(pOffsetY).
    setShadowTransform( pElement, pOffsetX, pOffsetY,
                        1f, 0f, 0f, 1f, 0, 0 );
  }

  final private void setShadowTransform( Element pElement, int pOffsetX, int pOffsetY,
                                         float pScaleXToX, float pScaleYToX,
                                         float pScaleXToY, float pScaleYToY,
                                         int pPersX, int pPersY )
  {
    // Builds on the element's existing transform. matrix(a b c d 0 0) takes a from pScaleXToX, b
    // from pScaleXToY, c from pScaleYToX and d from pScaleYToY, so x' = a*x + c*y and y' = b*x +
    // d*y.
    StringBuffer sb = new StringBuffer( 200 );
    sb.append( pElement.getAttribute( "transform" ));
    if( sb.length() > 0 )
      sb.append( ' ' );
    sb.append( "matrix(" ).append( mS( pScaleXToX )).append( ' ' ).append( mS( pScaleXToY )).append( ' ' )
      .append( mS( pScaleYToX )).append( ' ' ).append( mS( pScaleYToY ))
      .append( " 0 0)" );
    // When both scales shrink (strictly between 0 and 1) the shadow is anchored at the top-left
    // corner; otherwise it is anchored at the bottom-right. The first translate moves that corner
    // to the origin. The second moves it back divided by its scale, less the shear share, plus the
    // converted offset. Scales of 0.5 with no shear give translate(-l -t) followed by
    // translate(pointToX(off)+2l pointToY(off)+2t).
    if( pScaleXToX < 1f && pScaleYToY < 1f && pScaleXToX > 0f && pScaleYToY > 0f )
      sb.append( " translate(" ).append( mS( -l() )).append( ' ' ).append( mS( -t() )).append( ") " )
        .append( "translate(" )
        .append( pointToX( pOffsetX ) + l() / pScaleXToX - 
                 (pScaleYToX != 0f? t() * pScaleYToX / pScaleYToY : 0f )).append( ' ' )
        .append( pointToY( pOffsetY ) + t() / pScaleYToY - 
                 (pScaleXToY != 0f? l() * pScaleXToY / pScaleXToX : 0f )).append( ")" );
    else
      sb.append( " translate(" ).append( mS( -r() )).append( ' ' ).append( mS( -b() )).append( ") " )
        .append( "translate(" )
        .append( pointToX( pOffsetX ) + r() / pScaleXToX - 
                 (pScaleYToX != 0f? b() * pScaleYToX / pScaleYToY : 0f )).append( ' ' )
        .append( pointToY( pOffsetY ) + b() / pScaleYToY - 
                 (pScaleXToY != 0f? r() * pScaleXToY / pScaleXToX : 0f )).append( ")" );
    pElement.setAttribute( "transform", sb.toString());
  }

  /**
   * Returns a group that holds a stripped copy of the element followed by the element itself, so
   * the copy is painted first and lies behind it. Before it is coloured, the copy loses its style,
   * stroke, fill, stroke-width and dash attributes.
   */
  private final Element createShadow( XMLDocument pDocument, Element pElement )
  {
    Element newE = newG( pDocument );
    Element newChild = (Element)pElement.cloneNode( true );
    newE.appendChild( newChild );
    newE.appendChild( pElement );

    // Remove objects that are not needed
    newChild.setAttribute( "stroke", "none" );
    FOContext.removeAllAttributes( newChild, "style" );
    FOContext.removeAllAttributes( newChild, "stroke" );
    FOContext.removeAllAttributes( newChild, "fill" );
    FOContext.removeAllAttributes( newChild, "stroke-width" );
    FOContext.removeAllAttributes( newChild, "stroke-dasharray" );

    // Types 0 and 1 draw a flat offset copy in mShadowColor at opacity mShadowOpacity/65536. Type
    // 1 adds a second copy, tinted with factor 1.6 and moved by the second offsets, inserted
    // before the first so it lies furthest back.
    switch( mShadowType )
    {
      case 0:
      case 1:
        newChild.setAttribute( "fill", RTFColor.getMSHexColorString( mShadowColor ));
        newChild.setAttribute( "opacity",
                               String.valueOf( mShadowOpacity / 65536.0 ));
        if( mShadowType == 1 )
        {
          Element firstchild = (Element)newChild.cloneNode( true );
          newE.insertBefore( firstchild, newChild );
          firstchild.setAttribute( "fill", RTFColor.getMSHexAdjustColorString( mShadowColor, 1.6f ));
          setShadowOffset( firstchild, mShadowSecondOffsetX, mShadowSecondOffsetY );
        }
        setShadowOffset( newChild, mShadowOffsetX, mShadowOffsetY );
        break;

      // Type 2 uses the scale and shear fields, all 16.16 fixed point, so a value of 65536 means a
      // factor of 1.
      case 2:
      {
        newChild.setAttribute( "fill", RTFColor.getMSHexColorString( mShadowColor ));
        newChild.setAttribute( "opacity",
                               String.valueOf( mShadowOpacity / 65536.0 ));
        setShadowTransform( newChild, mShadowOffsetX, mShadowOffsetY,
                            mShadowScaleXToX / 65536f, mShadowScaleYToX / 65536f,
                            mShadowScaleXToY / 65536f, mShadowScaleYToY / 65536f,
                            mShadowPerspectiveX, mShadowPerspectiveY );
      }
      break;

      // Type 5 puts a copy tinted with factor 0.5 at the shadow offset and a copy tinted with
      // factor 2 at the opposite offset, inserted just before the original. Neither copy gets an
      // opacity here.
      case 5:
      {
        Element firstchild = (Element)newChild.cloneNode( true );
        newChild.setAttribute( "fill", RTFColor.getMSHexAdjustColorString( mShadowColor, 0.5f ));
        firstchild.setAttribute( "fill", RTFColor.getMSHexAdjustColorString( mShadowColor, 2f ));
        newE.insertBefore( firstchild, pElement );
        setShadowOffset( newChild, mShadowOffsetX, mShadowOffsetY );
        setShadowOffset( firstchild, -mShadowOffsetX, -mShadowOffsetY );
      }
      break;

      // Types 3, 4 and 6 are only logged, and the original element is returned in place of the
      // group; the group already holds it as a child at this point.
      case 3:
      case 4:
      case 6:
        Logger.log( "[Line " + mLineNumber + "] Unsupported shadow type found: " +
                    mShadowType, 5 );
        newE = pElement;
        break;
    }

    return newE;
  }

  /** draw the arrow string, from the relative coordinates passed in */
  private static final String drawArrowString( int pKind, float pWidth, float pBWidth,
                                               float pCLevel, float pLevelBase )
  {
    // Relative (lowercase l) moves for one arrow. It starts at one base corner of the shaft and
    // ends at the other, so calls can be chained. pKind sets the direction (1 up, 2 down, 3 left,
    // 4 right); pWidth is the shaft width, pBWidth the head's base width, pCLevel the shaft length
    // and pLevelBase the head length. Up with widths 10 and 30 and lengths 40 and 20, from
    // (0,100), visits (0,60), (-10,60), (5,40), (20,60), (10,60) and ends at (10,100). Any other
    // kind returns an empty string.
    StringBuffer sb = new StringBuffer( 50 );
    switch( pKind )
    {
      case 1:
        sb.append( "l0," ).append( -pCLevel )
          .append( 'l' ).append( -(pBWidth - pWidth)/2f ).append( ",0" )
          .append( 'l' ).append( pBWidth/2f ).append( ',' ).append( -pLevelBase )
          .append( 'l' ).append( pBWidth/2f ).append( ',' ).append( pLevelBase )
          .append( 'l' ).append( -(pBWidth - pWidth)/2f ).append( ",0" )
          .append( "l0," ).append( pCLevel );
        break;
      case 2:
        sb.append( "l0," ).append( pCLevel )
          .append( 'l' ).append( (pBWidth - pWidth)/2f ).append( ",0" )
          .append( 'l' ).append( -pBWidth/2f ).append( ',' ).append( pLevelBase )
          .append( 'l' ).append( -pBWidth/2f ).append( ',' ).append( -pLevelBase )
          .append( 'l' ).append( (pBWidth - pWidth)/2f ).append( ",0" )
          .append( "l0," ).append( -pCLevel );
        break;
      case 3:
        sb.append( 'l' ).append( -pCLevel ).append( ",0" )
          .append( "l0," ).append( (pBWidth - pWidth)/2f )
          .append( 'l' ).append( -pLevelBase ).append( ',' ).append( -pBWidth/2f )
          .append( 'l' ).append( pLevelBase ).append( ',' ).append( -pBWidth/2f )
          .append( "l0," ).append( (pBWidth - pWidth)/2f )
          .append( 'l' ).append( pCLevel ).append( ",0" );
        break;
      case 4:
        sb.append( 'l' ).append( pCLevel ).append( ",0" )
          .append( "l0," ).append( -(pBWidth - pWidth)/2f )
          .append( 'l' ).append( pLevelBase ).append( ',' ).append( pBWidth/2f )
          .append( 'l' ).append( -pLevelBase ).append( ',' ).append( pBWidth/2f )
          .append( "l0," ).append( -(pBWidth - pWidth)/2f )
          .append( 'l' ).append( -pCLevel ).append( ",0" );
        break;
      default:
        break;
    }
    return sb.toString();
  }


  /**
   * Thin factories that create SVG-namespace elements through FOTemplate; newG and newRect below
   * do the same for g and rect.
   */
  private static final Element newPath(XMLDocument pDoc)
  {
    return FOTemplate.createSVGElement(pDoc, "path");
  }
      
  private static final Element newG(XMLDocument pDoc)
  {
    return FOTemplate.createSVGElement(pDoc, "g");
  }

  private static final Element newRect(XMLDocument pDoc)
  {
    return FOTemplate.createSVGElement(pDoc, "rect");
  }


  /**
   * Builds one arrowhead at (pX, pY) for a line running at pAngle radians. Returns null when the
   * chosen style is 0 or above 5.
   */
  private final Element createArrowheadElement(XMLDocument pDoc, 
                                               double pX, double pY, 
                                               double pAngle, boolean pStart)
  {
    boolean filled = false;
    Element arrowhead = null;
    StringBuffer sb = new StringBuffer(100);

    // factor is dependent to line width.
    float factor = (1.0f + 
       (-1 + 
        (mLineWidth < 25400.0f ? 25400.0f : mLineWidth) / 25400.0f) 
        * 0.5f);
    // factor grows by half for each further multiple of 25400 in mLineWidth, and widths below
    // 25400 count as 25400. So 50800 gives 1.5 and 76200 gives 2.0. Every head size below is
    // scaled by it.
    float xSize;
    float ySize;

    // end arrowheads point the other way.
    factor *= (pStart ? 1.0f : -1.0f);
    // For the end arrowhead both factor and deg change sign, so the head's points fall backwards
    // along the line from (pX, pY) and the spread angles mirror. deg converts degrees to radians.
    double deg;
    final double RAD = Math.PI / 180.0;

    deg = (pStart ? RAD : - RAD ); 

    // The style comes from mLineStartArrowhead or mLineEndArrowhead, depending on pStart.
    switch ((pStart ? mLineStartArrowhead : mLineEndArrowhead))
    {
      case 0:
        break;
      // Style 1 is a triangle with its tip at the end point and two sides of length 5.4*factor, 25
      // degrees either side of the line.
      case 1:
        arrowhead = newPath(pDoc);
        // filled triangle
        xSize = 5.4f * factor;
        sb.append('M').append(pX).append(',').append(pY)
          .append(" L").append(pX + xSize * Math.cos(pAngle + 25.0 * deg))
          .append(',').append(pY + xSize * Math.sin(pAngle + 25.0 * deg));
        sb.append(" L").append(pX + xSize * Math.cos(pAngle - 25.0 * deg))
          .append(',').append(pY + xSize * Math.sin(pAngle - 25.0 * deg))
          .append(" Z");
        filled = true;
        arrowhead.setAttribute("d", sb.toString());
        break;
      // Style 2 adds a fourth point on the line at half the side length, cutting a notch into the
      // back of the triangle.
      case 2:
        arrowhead = newPath(pDoc);
        // filled triangle with a notch at half length
        xSize = 5.4f * factor;
        ySize = 2.7f * factor;
        sb.append('M').append(pX).append(',').append(pY)
          .append(" L").append(pX + xSize * Math.cos(pAngle + 25.0 * deg))
          .append(',').append(pY + xSize * Math.sin(pAngle + 25.0 * deg))
          .append(" L").append(pX + ySize * Math.cos(pAngle))
          .append(',').append(pY + ySize * Math.sin(pAngle))
          .append(" L").append(pX + xSize * Math.cos(pAngle - 25.0 * deg))
          .append(',').append(pY + xSize * Math.sin(pAngle - 25.0 * deg))
          .append(" Z");
        filled = true;
        arrowhead.setAttribute("d", sb.toString());
        break;
      // Style 3 is a diamond centred on the end point with half-diagonal 2.4*factor, its corners
      // lying along and across the line.
      case 3:
        arrowhead = newPath(pDoc);
        // filled diamond (+-90 deg)
        xSize = 2.4f * factor;
        sb.append('M').append(pX - xSize * Math.cos(pAngle))
          .append(',').append(pY - xSize * Math.sin(pAngle))
          .append(" L").append(pX + xSize * Math.cos(pAngle + 90.0 * deg))
          .append(',').append(pY + xSize * Math.sin(pAngle + 90.0 * deg))
          .append(" L").append(pX + xSize * Math.cos(pAngle))
          .append(',').append(pY + xSize * Math.sin(pAngle))
          .append(" L").append(pX + xSize * Math.cos(pAngle - 90.0 * deg))
          .append(',').append(pY + xSize * Math.sin(pAngle - 90.0 * deg))
          .append(" Z");
        filled = true;
        arrowhead.setAttribute("d", sb.toString());
        break;
      // Style 4 is a circle of radius 2.7*factor centred on the end point.
      case 4:
        arrowhead = FOTemplate.createSVGElement(pDoc, "circle");
        // CIRCLE 
        xSize = 2.7f * factor;
        arrowhead.setAttribute("cx", f2s(pX));
        arrowhead.setAttribute("cy", f2s(pY));
        arrowhead.setAttribute("r", f2s(xSize));
        filled = true;
        break;
      // Style 5 is an open V of two strokes 3.6*factor long at 30 degrees, left unfilled.
      case 5:
        arrowhead = newPath(pDoc);
        // open arrow (+-30 deg)
        xSize = 3.6f * factor;
        sb.append('M').append(pX + xSize * Math.cos(pAngle + 30.0 * deg))
          .append(',').append(pY + xSize * Math.sin(pAngle + 30.0 * deg))
          .append(" L").append(pX).append(',').append(pY)
          .append(" L").append(pX + xSize * Math.cos(pAngle - 30.0 * deg))
          .append(',').append(pY + xSize * Math.sin(pAngle - 30.0 * deg));
        filled = false;
        arrowhead.setAttribute("d", sb.toString());
        break;
    }

    // Heads use the line's stroke colour for both stroke and fill. The single dash value 1000
    // gives dashes much longer than the heads sized above, so their outlines are drawn solid
    // whatever dashing the line itself uses.
    if (arrowhead != null)
    {
      arrowhead.setAttribute("stroke", getStrokeColorString());
      arrowhead.setAttribute("stroke-dasharray", "1000");
      if (filled)
        arrowhead.setAttribute("fill", getStrokeColorString());
    }
    return arrowhead;
  }

  /**
   *  Draw the path to draw arrow heading to the position of (dx, dy).
   *  Returns 0 when no arrow path was appended.
   */
  private final static int drawCallOutArrow(Element el, StringBuffer sb,
                                      float x, float y,
                                      float width, float height, 
                                      float dx, float dy)
  {
    // Returns a code for the edge that gets the pointer notch and appends three points to sb:
    // notch base, tip at (x+dx, y+dy), notch base. 11 and -11 are the upper and lower half of the
    // left edge; 12 and -12 the same on the right edge; 1 and -1 the left half of the top and
    // bottom edges; 2 and -2 their right half. The two bases are ordered to follow the direction
    // the callers' outlines travel along that edge.
    int A = 0;
    float cX = x + width / 2.0f;
    float cY = y + height / 2.0f;
    float tX2;
    float tY2;
    float tX1 = tX2 = 0.0f;
    float tY1 = tY2 = 0.0f;
    // wW and hH are a quarter of the width and height, w and h a twelfth. On a 120-wide box a top
    // notch therefore runs between cX-40 and cX-10.
    float wW = width / 4.0f;
    float w = wW / 3.0f;
    float hH = height / 4.0f;
    float h = hH / 3.0f;
    float right = x + width;
    float bottom= y + height;
    // r is the tip's horizontal distance from the centre over its vertical distance, so above 1
    // the tip lies more to the side than above or below. A tip level with the centre divides by
    // zero and gives Infinity.
    float r = Math.abs((x + dx - cX) / (y + dy - cY));

    // First branch: the tip is left of the horizontal centre. The notch goes on the left edge when
    // dx is 0, or when the tip is outside on the left with r at least 1; otherwise it goes on the
    // left half of the top or bottom edge, chosen by the sign of dy. For a box at 0,0 of 100 by 50
    // with dx -30 and dy 10, r is about 5.3, the code is 11 and the points are (0, ~8.33), (-30,
    // 10), (0, ~20.83).
    if (((width > 0.0f) && 
         (dx < width / 2.0f)) || 
        ((width < 0.0f) && 
         (dx <  width / 2.0f)))
    {
      if (!(((dx * width) > 0.0f) || 
          (((dx * width) < 0.0f) && (r < 1.0f)))) // vertical
      {
        if (((height > 0.0f) && (dy < (height / 2.0f))) || 
            ((height < 0.0f) && dy > (height / 2.0f)))
        {
          A = 11; // L
          tX1 = x; tY1 = cY - hH - h; 
          tX2 = x; tY2 = cY - h;
        }
        else
        {
          A = -11; // L
          tX1 = x;                tY1 = cY + h;
          tX2 = x; tY2 = cY + hH + h;
        }
      } 
      else // holizontar
      {
        if ((dy * height) > 0.0f)
        {
          A = -1; // B
          tX1 = cX - wW - w;    tY1 = bottom;
          tX2 = cX - w; tY2 = bottom;
        }
        else
        {
          A = 1; // T
          tX1 = cX - w;    tY1 = y; 
          tX2 = cX - wW - w; tY2 = y;
        }
      }
    } 
    else if (((width > 0.0f) && 
              (dx < width)) || 
             ((width < 0.0f) && 
              dx > width) || (r < 1.0f)) // vertical
    {
      // Second branch: the tip lies between the centre and the right side, or the vertical
      // distance dominates (r below 1). The notch goes on the right half of the bottom edge when
      // the tip is below the box, and on the top edge otherwise.
      if (((height > 0.0f) && 
           (dy > height)) || 
          ((height < 0.0f) && 
           dy <  height))
      {
        A = -2;
        tX1 = cX + w;            tY1 = bottom;
        tX2 = cX + wW + w; tY2 = bottom;
      }
      else
      {
        A = 2;
        tX1 = cX + wW + w;        tY1 = y; 
        tX2 = cX + w;        tY2 = y;
      }
    } 
    // (width,height): right
    else if (((width > 0.0f) && 
              (dx > width)) || 
             ((width < 0.0f) && 
              dx < width)) // vertical
    {
      // Third branch: the tip is beyond the right side with r at least 1, giving the right edge,
      // upper half when dy is above mid-height.
      if (((height > 0.0f) && 
           (dy < (height / 2.0f))) || 
          ((height < 0.0f) && 
           dy > (height / 2.0f)))
      {
        A = 12;
        tX1 = right;  tY1 = cY - h;
        tX2 = right;  tY2 = cY - hH - h;
      }
      else
      {
        A = -12;
        tX1 = right;  tY1 = cY + hH + h;
        tX2 = right;  tY2 = cY + h;
      }
    } 

    // When no branch matches, for example dx exactly equal to width with r at least 1, nothing is
    // appended and the 0 result tells the caller to draw the plain outline.
    if (A != 0)
    {
      sb.append(" L")
        .append(tX1).append(',').append(tY1)
        .append(" L").append(x + dx).append(',').append(y + dy)
        .append(" L").append(tX2).append(',').append(tY2);
    }

    return A;
  }

  /**
   *  Construct a closed path from the given point pairs,
   *  translated by (x, y) and scaled by (dx, dy).
   */
  private final static Element getPathElementByPoints(XMLDocument pDoc, 
                                                      float[] points, 
                                                      float x, float y,    // translate
                                                      float dx, float dy)  // scale
  {
    // points needs at least one pair and an even count. Each x becomes x + dx*px and each y
    // becomes y + dy*py, so {0,0, 1,0, 0.5,1} with x 10, y 20, dx 100 and dy 50 gives "M10.0,20.0
    // L110.0,20.0 L60.0,70.0 Z".
    final StringBuffer sb = new StringBuffer(200);    
    Element el = newPath(pDoc);

    sb.append('M').append(x + dx * points[0])
      .append(',').append(y + dy * points[1]);

    for (int i = 2; i < points.length; i += 2)
    {
      sb.append(" L")
        .append(x + dx * points[i]).append(',')
        .append(y + dy * points[i + 1]);
    }
    sb.append(" Z"); // close!
    el.setAttribute("d", sb.toString());
    return el;
  }

  /**
   * Lays the image out at the origin at its own picture size and lets it render into a new pattern
   * element through getTransformedFO, with pParent passed as the context.
   */
  private final Element createImagePattern(XMLDocument pDoc, 
                                           Element pParent, RTFImage pImage)
  {
    pImage.setShapeParameter(0.0f, 0.0f, pImage.getPicw(), pImage.getPich());
    Element pattern = FOTemplate.createSVGElement(pDoc, "pattern");
    pImage.getTransformedFO(pDoc, pParent, pattern);
    // The image may report its pattern size in xdofo:pat-dx and xdofo:pat-dy. A missing attribute
    // reads as an empty string, Float.valueOf then throws, and both sizes fall back to 1.0. The
    // finally block computes the pattern size in either case.
    float patDx = 0.0f;  // Size of pattern in the unit of image.
    float patDy = 0.0f;
    float w;      // Size of pattern in the unit of user-space
    float h;

    // patDx/patDy fall back to 1.0f when the pattern carries no size.
    try 
    {
      // Element flag of XDO-FO for illustrating pattern size.
      patDx = Float.valueOf(pattern.getAttribute("xdofo:pat-dx")).floatValue();
      patDy = Float.valueOf(pattern.getAttribute("xdofo:pat-dy")).floatValue();
    } 
    catch (Exception ex)
    {
      // normal case
      patDx = 1.0f;
      patDy = 1.0f;
    } 
    finally
    {
      // size of the pattern in user-space
      if ("WMF".equals(pImage.getPicType()))
      {
        // WMF pictures divide their picture size by the reported pattern size. Other pictures use
        // the goal sizes divided by 20, turning RTF twips into points.
        w = pImage.getPicw() / patDx;
        h = pImage.getPich() / patDy;
      }
      else
      {
        w = pImage.getPicwgoal() / 20.0f;
        h = pImage.getPichgoal() / 20.0f;
      }
    } // try

    pattern.setAttribute("x", "0");
    pattern.setAttribute("y", "0");
    pattern.setAttribute("w", mS(w));
    pattern.setAttribute("h", mS(h));
      
    // Setting foreground/background colors for pattern fills.
    if (mFillType == 1)
    {
      // Fill type 1 also passes the fill and back colours as the pattern's foreground and
      // background.
      pattern.setAttribute("xdofo:pat-foreground", getFillColorString());
      pattern.setAttribute("xdofo:pat-background", getFillBackColorString());
    }
    
    return pattern;
  }

  /**
   *    Compute shade coordinate.
   *  @return  whether if gradient from clear area is.
   */
  private static final boolean setShadeCoordinates(Element gradient, 
                                            int pAngle,
                                            // reflection focus 0..100, -100..-1
                                            int pFocus, 
                                            boolean pMutate)
  {
    // unit is percentage in SVG
    int x1, x2, y1, y2;
    
    // pAngle is in whole degrees. -135 runs the vector from top-left to bottom-right, -45 from
    // top-right to bottom-left, 0 downward, and -90 or any other value left to right. For -45 with
    // a partial focus, the x values start at 200 and 100 before the focus division below.
    switch (pAngle)
    {
      case -135:  // "swStart"
        x1 = y1 = 0;
        x2 = y2 = 100;
        break;
      case -45:  // "nwStart"
        if ((pFocus == 0) || (pFocus == 100))
        {
          x1 = 100;
          x2 = 0;
        }
        else
        {
          // for non-linear focus
          // applied below
          x1 = 200;
          x2 = 100;
        }
        y1 = 0;
        y2 = 100;
        break;
      case 0:  // FillToLeft. Gradient vector to -90deg
        x1 = x2 = 0;
        y1 = 0;
        y2 = 100;
        break;
      case -90:
      default:
        x1 = 0;
        y1 = y2 = 0;
        x2 = 100;
        break;
    }

    // Some scaling factor should be applied for vector to focus...
    if (pFocus != 0)
    {
      // Focus 100 swaps the two ends. Any other nonzero focus divides all four coordinates by the
      // integer 100/|focus| and sets spreadMethod="reflect", so the shortened gradient mirrors.
      // Focus 50 at -90 gives x2 = 50; focus 30 divides by 3.
      if (pFocus == 100) // make it vice versa 
      {
        int tmp;
        tmp = x1; x1 = x2; x2 = tmp;
        tmp = y1; y1 = y2; y2 = tmp;
      }
      else
      {
        int aFocus = (pFocus > 0 ? (100 / pFocus) : (-100 / pFocus));
        x1 = x1 / aFocus;
        y1 = y1 / aFocus; 
        x2 = x2 / aFocus; 
        y2 = y2 / aFocus;
        gradient.setAttribute("spreadMethod", "reflect");
      }
    }

    // With pMutate false the gradient's coordinates are left alone and only the return value is
    // computed, although spreadMethod may already have been set above.
    if (pMutate)
    {
      gradient.setAttribute("x1", String.valueOf(x1) + '%');
      gradient.setAttribute("y1", String.valueOf(y1) + '%');
      gradient.setAttribute("x2", String.valueOf(x2) + '%');
      gradient.setAttribute("y2", String.valueOf(y2) + '%');
    }
    
    // True only for a vertical vector (same x, different y) with a partial focus; angle 0 with
    // focus 50 gives 0%,0% to 0%,50% and returns true. createShadePattern uses the result to
    // decide whether to swap its two colours.
    return ((x1 == x2) && (y1 != y2)) &&
             ((pFocus != 0) && (pFocus != 100)) ;
  }

  private final Element createShadePattern(XMLDocument pDoc, 
                                           Element pGroup)
  {
    Element gradient;

    // Fill type 6 is a centred radial gradient. With focus 100 the second fill colour sits at the
    // centre and the back colour at the rim; any other focus reverses them.
    if (mFillType == 6)
    {
      gradient = FOTemplate.createSVGElement(pDoc, "radialGradient");
      gradient.setAttribute("cx", "50%");
      gradient.setAttribute("cy", "50%");
      gradient.setAttribute("fx", "50%");
      gradient.setAttribute("fy", "50%");
      gradient.setAttribute("r", "50%");

      Element startStop = FOTemplate.createSVGElement(pDoc, "stop");
      Element endStop = FOTemplate.createSVGElement(pDoc, "stop");
      boolean center = (mFillFocus == 100); 

      // fillFocus should be 0 or 100.
      startStop.setAttribute("stop-color", 
                             center ? getFillColorString2() : getFillBackColorString());
      startStop.setAttribute("offset", "0%");
      endStop.setAttribute("stop-color", 
                           center ? getFillBackColorString() : getFillColorString2());
      endStop.setAttribute("offset", "100%");

      gradient.appendChild(startStop);
      gradient.appendChild(endStop);
    }
    else
    {
      gradient = FOTemplate.createSVGElement(pDoc, "linearGradient");

      if (mFillType == 7)
      {
        // mFillAngle is 16.16 fixed point. The colours stay in order when exactly one of the
        // setShadeCoordinates result and a negative focus is true, so focus -50 reverses the
        // colour order that focus 50 gives at the same angle.
        int angle = mFillAngle / 65536;
        // Note angle should be 0 (just top-bottom), -45, -90, -135(just bottom up)
        boolean colorNotSwapped = (setShadeCoordinates(gradient, angle, mFillFocus, true)
                                   ^ (mFillFocus < 0));

        Element startStop = FOTemplate.createSVGElement(pDoc, "stop");
        Element endStop = FOTemplate.createSVGElement(pDoc, "stop");
        startStop.setAttribute("stop-color", 
                             colorNotSwapped ? getFillColorString2() : getFillBackColorString());
        startStop.setAttribute("offset", "0%");
        endStop.setAttribute("stop-color", 
                           colorNotSwapped ? getFillBackColorString() : getFillColorString2());
        endStop.setAttribute("offset", "100%");
      
        gradient.appendChild(startStop);
        gradient.appendChild(endStop);
      }
      else if (mFillType == 5)
      {
        // Fill type 5 sets the vector from the fill-to fields. When both left and right are
        // positive, x runs from 100% to 0%; when both top and bottom are positive, y runs from
        // 100% to 0%; otherwise each axis runs from 0% to 100%. The start stop uses the flag-aware
        // fill colour, and xdofo:shade-type tags the gradient as the corner kind.
        boolean lt = ((mFillToLeft > 0) && (mFillToRight > 0));
        boolean tb = ((mFillToTop > 0) && (mFillToBottom > 0));

        // holizontal
        {
          gradient.setAttribute("x1", lt ? "100%" : "0%");
          gradient.setAttribute("x2", lt ? "0%" : "100%");
          gradient.setAttribute("y1", tb ? "100%" : "0%");
          gradient.setAttribute("y2", tb ? "0%" : "100%");
          setShadeCoordinates(gradient, 0, 0, false);
        }

        Element startStop = FOTemplate.createSVGElement(pDoc, "stop");
        Element endStop = FOTemplate.createSVGElement(pDoc, "stop");

        startStop.setAttribute("stop-color", getFillColorString());
        startStop.setAttribute("offset", "0%");
        endStop.setAttribute("stop-color", getFillBackColorString());
        endStop.setAttribute("offset", "100%");
      
        gradient.appendChild(startStop);
        gradient.appendChild(endStop);

        // extension
        gradient.setAttribute("xdofo:shade-type", "corner");
      }
    }

    // Any fill type other than 5, 6 or 7 returns an empty linearGradient with no stops.
    return gradient;
  }

  /**
   * Adds the shape's text to group g. Either it places the in-shape text in a clipped, optionally
   * rotated box, or it puts the collected context expressions along the shape's path.
   */
  private void drawText(XMLDocument pDoc, Node g, 
                        SVGTransformable pTransformable)
  {
    boolean shapeTextAlongPath = false;

    // The first collected node decides the mode: a tag ending in shape-text-along-path selects
    // text on the shape's outline. The normal branch also needs a text box of nonzero width and
    // height.
    if (mTextNodes.size() > 0)
    {
      // top of textNodes will determine whether TEXT-ALONG-PATH or not!
      shapeTextAlongPath = 
           ((Element)mTextNodes.elementAt(0)).getTagName()
                .endsWith("shape-text-along-path");
    }

    // normal TEXT
    if ((mTextRight != mTextLeft)
        && (mTextBottom != mTextTop) 
        && (!shapeTextAlongPath))
    {
      Element clipPath = newPath(pDoc);
      int rotate = 0;

      // Margins are the superclass insets multiplied by 7.874016e-05, which is the same as
      // dividing by 12700.
      float marginLeft = 7.874016e-05f * super.getDxTextLeft();
      float marginRight = 7.874016e-05f * super.getDxTextRight();
      float marginTop = 7.874016e-05f * super.getDyTextTop();
      float marginBottom = 7.874016e-05f * super.getDyTextBottom();
      float x;
      float y;
      float w;
      float h;

      // Text flow 1 or 3 rotates the text 90 degrees about the box's top-right corner, 2 rotates
      // it -90 degrees about the bottom-left corner, and anything else leaves it horizontal. When
      // rotated, w and h are swapped so that w is the length along the text line.
      switch (mTxflTextFlow)
      {
        case 1:
        case 3:
          rotate = 90;
          x = mTextRight - marginRight;
          y = mTextTop + marginTop;
          w = mTextBottom - mTextTop - (marginTop + marginBottom);
          h = mTextRight - mTextLeft - (marginLeft + marginRight);
          break;
        case 2:
          rotate = -90;
          x = mTextLeft + marginLeft;
          y = mTextBottom - marginBottom;
          w = mTextBottom - mTextTop - (marginTop + marginBottom);
          h = mTextRight - mTextLeft - (marginLeft + marginRight);
          break;
        case 0:
        default:
          x = mTextLeft + marginLeft;
          y = mTextTop + marginTop;
          w = mTextRight - mTextLeft - (marginLeft + marginRight);
          h = mTextBottom - mTextTop - (marginTop + marginBottom);
          break;
      }

      // Clip rectangle of the text box, unrotated.
      float xClip = mTextLeft + marginLeft;
      float yClip = mTextTop + marginTop;
      float wClip = mTextRight - mTextLeft - (marginLeft + marginRight);
      float hClip = mTextBottom - mTextTop - (marginTop + marginBottom);

      StringBuffer sb = new StringBuffer(1024);
      sb.append(" M").append(xClip).append(',')
        .append(yClip)
        .append(" L").append(xClip + wClip).append(',')
        .append(yClip)
        .append(" L").append(xClip + wClip).append(',')
        .append(yClip + hClip)
        .append(" L").append(xClip).append(',')
        .append(yClip + hClip)
        .append(" Z");
      clipPath.setAttribute("d", sb.toString());
      clipPath.setAttribute("stroke", "none");
      clipPath.setAttribute("fill", "none");
      // The clip rectangle is the unrotated inset box. registerClipPath stores it under g and
      // returns the id that the new group d refers to.
      String clipId = RTFShape.registerClipPath(pDoc, g, clipPath);
      final Element d = newG(pDoc);
      g.appendChild(d);
      d.setAttribute("clip-path", "url(#" + clipId + ")");
   
      // rotate the text block around its origin
      if (rotate != 0)
        d.setAttribute("transform", "rotate(" + rotate + "," + x + "," + y + ")");
      
      // The in-shape text renders itself into d at the chosen origin with unit scale. The code
      // below relies on this adding at least one child to d.
      pTransformable.getTransformedSVG(pDoc, d, x, y, 1.0f, 1.0f, 0.0f, 0.0f);

      // Alteration to element from #text with value-of
      if (mTextNodes.size() > 0)
      {
        // With context nodes present, the generated text element is replaced by a childless copy
        // of itself, which keeps its attributes, and is then refilled. xdofo:shape-text entries
        // become xsl:value-of with the same select; all other entries are moved in as they are.
        Node txt = d.getFirstChild();
        // shallow copy replaces the generated text element
        Node g2 = txt.cloneNode(false);
        d.removeChild(txt);
        d.appendChild(g2);
        for (int i = 0; i < mTextNodes.size(); i++)
        {
          // process XDO:PCDATA for replacement content.
          Element tn = (Element)mTextNodes.elementAt(i);
          Element child;
          if ("xdofo:shape-text".equals(tn.getTagName()))
          {
            // new xsl value-of expression to embed for later rewrite
            child = FOTemplate.createXSLElement(pDoc, "value-of");
            child.setAttribute("select", tn.getAttribute("select"));
          }
          else
          {
            child = tn;
          }
          g2.appendChild(child);
        }
      }

      // xdofo:w records the line length w on the first child of d, whichever way that child was
      // filled.
      Element svg = (Element)d.getFirstChild();
      svg.setAttribute("xdofo:w", mS(w));

    }
    else if (shapeTextAlongPath)
    {
      // Here, we have the path referred and text-path, and extend the svg.

      // Search for path. use last 
      Node path = g.getLastChild();
      Element pathElement;
 
      // When g's last child is a group, that group becomes the place where the path is registered
      // and the text group is added, and its own last child is taken as the path.
      if ("g".equals(((Element)path).getTagName()))
      {
        // clip contour/flip shape may generate nested g's for transform attribute 
        g = path;
        path = path.getLastChild();         
      }

      if (path != null)
      {
        pathElement = (Element)path;
        // register a copy of the path so that a textPath can refer to it.
          
        Element  firstTextElement = (Element)mTextNodes.elementAt(0);
        // Only a path element qualifies; if the last child is a rect, an ellipse or anything else,
        // no text is added.
        if (("path".equals(pathElement.getTagName()))
            && (firstTextElement.getTagName().endsWith("shape-text-along-path")))
        {
          // A childless copy of the path is registered so the textPath can refer to it by id; the
          // shape's own path stays where it is.
          String id = RTFShape.registerPath(pDoc, g, 
                                             (Element)pathElement.cloneNode(false));
          final Element d = newG(pDoc);
          g.appendChild(d);
          // Since text on path, there are no positioning applied.
          pTransformable.getTransformedSVG(pDoc, d, 0, 0, 1.0f, 1.0f, 0.0f, 0.0f);
          
          // The text is rendered at 0,0 and its x and y are then removed, because its position
          // comes from the path.
          Element t = (Element)d.getFirstChild();
          // Supress positioning.
          t.removeAttribute("x");
          t.removeAttribute("y");
          // There may be non-valued contents here. can be
          // "ここに図形のテキストを入力" or Lorem Ipsum text. Erase these text.
          Element tp = FOTemplate.createSVGElement(pDoc, "textPath");

          // The text element's first child, when there is one, is replaced by the textPath. The
          // textPath holds one xsl:value-of for each collected node, taken from that node's select
          // attribute.
          Element textNode = (Element)t.getFirstChild();
          tp.setAttribute("xlink:href", "#" + id);
          if (textNode != null)
            t.removeChild(textNode);
          t.appendChild(tp);
          
          for (int i = 0; i < mTextNodes.size(); i++)
          {     
            Element e = FOTemplate.createXSLElement(pDoc, "value-of");
            e.setAttribute("select", 
                           ((Element)mTextNodes.elementAt(i)).getAttribute("select"));
            tp.appendChild(e);
          }
        }
      } // path == null...
    } // shapeTextAlongPath
  }



    // merges the unicode glyphs of each mapped font into one SVG defs element
    public final static void mergeUnicodeGlyphs(Element        rootNode,
                                                Properties     fontProperties,
                                                boolean        isSVG11)
    {
        // mapped font family to glyph buffer
        Hashtable glyphText = new Hashtable(10);
        // font family to font mapping
        Hashtable fontMap   =  new Hashtable(10);

        // glyphText maps a mapped font family to a sorted buffer of distinct characters that need
        // glyphs. fontMap caches each font name's [family, font file] pair from getFontMap, so the
        // properties are consulted once per name.
        String     fontName    = null;
        String[]  fontMapping = null;
        StringTokenizer st = null;

        // Any exception stops the whole merge and is logged at level 5; style attributes rewritten
        // before that point keep their new values.
        try
          {
        // DOM methods are called reflectively
        Object[] parameters = {"text"};
        Class[] signature1 = {String.class};
        // getElementsByTagName here, and createElementNS further down, are looked up and invoked
        // reflectively on the runtime class of the node or document.
        NodeList svgText = (NodeList)rootNode.getClass().getMethod("getElementsByTagName",signature1).invoke(rootNode, parameters) ;
        int totalText = svgText.getLength();

        Element  svgTextElem = null;

        Node    svgTextChild = null;
        NodeList nodeList    = null;
        boolean hasUnicodeGlyph = false;

        StringBuffer tmpBuffer = null;

        Document prodDocument = rootNode.getOwnerDocument();
        // defs element for unicode glyph shape
        Element defsGlyphShape = null;
        // A single SVGText with a fresh graph status is reused to parse every SVG 1.1 font
        // shorthand.
        SVGText svgtext_obj = new SVGText();
        svgtext_obj.setGraphStatus(new SVGGraphStatus());

        // Only text elements with at least one child node are examined.
        for (int i = 0; i < totalText; i++ )
          {
            hasUnicodeGlyph = false;
            svgTextElem = (Element) svgText.item(i);
            nodeList = svgTextElem.getChildNodes();
            // check node child length
            if (nodeList.getLength() > 0 )
              {
                // fontName is reset for each element, so an element with no family gets the
                // default rather than the previous element's family.
                fontName = null;
                // font family as written in the style attribute
                String styleFontName = null;
                String styleAttr;
                // check font from style attribute
                // check SVG1.1 or 1.0 font  syntax
                if (isSVG11)
                  {
                    // font property in SVG1.1 like
                    // font:normal normal normal 12px 'SimSun';
                    styleAttr = svgTextElem.getAttribute("style");
                    // In SVG 1.1 the font is given by a "font:" shorthand inside style. The first
                    // such declaration is parsed by SVGText, and its family is both looked up and,
                    // if needed, replaced later.
                    st = new StringTokenizer(styleAttr, ";");
                    while(st.hasMoreTokens())
                      {
                        String attr = st.nextToken();
                        if (attr.startsWith("font:") )
                          {
                            svgtext_obj.setFont(attr.substring(5, attr.length()));
                            fontName = svgtext_obj.getFontFamily();
                            styleFontName = fontName;
                            break;
                          }
                      }
                  }
                else
                  {
                    styleAttr = svgTextElem.getAttribute("style");
                    // In SVG 1.0 the family is the text between "font-family:" (12 characters) and
                    // the next semicolon, trimmed, with one pair of single quotes removed.
                    // "font-family:'MyFont';fill:black" gives MyFont, while styleFontName keeps
                    // 'MyFont' with its quotes for the later replacement.
                    int fontIdx = styleAttr.indexOf("font-family:");
                    int idx = styleAttr.indexOf(";", fontIdx+12);
                    if (fontIdx < idx)
                      {
                        fontName = styleAttr.substring(fontIdx+12, idx).trim();
                        styleFontName = fontName;
                        // remove pair single quote around font family
                        if (fontName.startsWith("'") && fontName.endsWith("'"))
                          {
                            fontName = fontName.substring(1, fontName.length()-1);
                          }
                      }
                  }

                // An element without a family uses the fixed default family name, the same one
                // getFontMap returns for unmapped fonts.
                if (fontName == null)
                  fontName = "Albany WT J";

                // Names seen before reuse their cached mapping and the buffer of their mapped
                // family. New names are looked up once, and several names that map to the same
                // family share one buffer.
                if (fontMap.containsKey(fontName))
                  {
                    fontMapping = (String[])fontMap.get(fontName) ;
                    if (fontMapping != null) {
                        tmpBuffer = (StringBuffer)glyphText.get(fontMapping[0]);
                    } else {
                        Logger.log("Missing font mapping property for: "+fontName, 5);
                    }
                  }
                else
                  {
                    // check font mapping in properties
                    fontMapping = getFontMap(fontProperties, fontName);
                    fontMap.put(fontName, fontMapping);
                    if (!glyphText.containsKey(fontMapping[0]))
                      {
                        // create buffer for glyph text input
                        tmpBuffer = new StringBuffer(1024);
                        glyphText.put(fontMapping[0], tmpBuffer);
                      }
                    else
                      {
                        tmpBuffer = (StringBuffer)glyphText.get(fontMapping[0]);
                      }
                  }

                // filter text within English range

                // the style is rewritten only when the text goes to another font
                boolean canMerge = false;
                // canMerge is true when the name maps to itself, meaning a font file was found for
                // that exact name; every character is then collected and the style is left as it
                // is.
                if (fontMapping != null)
                {
                    canMerge = fontName.equals(fontMapping[0]);
                }

                // Characters come from direct text children and from the text inside textPath
                // children.
                for (int j=0; j<nodeList.getLength(); j++)
                  {
                    svgTextChild = nodeList.item(j);
                    if (svgTextChild instanceof Text)
                      {
                        hasUnicodeGlyph = appendUnicodeChars(tmpBuffer,
                                    svgTextChild.getNodeValue(), canMerge);
                      }
                    else if (svgTextChild instanceof Element)
                      {
                        Element elem = (Element)svgTextChild;
                        if ("textPath".equals((elem).getTagName()))
                          {
                            NodeList txls = svgTextChild.getChildNodes();
                            for (int k=0; k<txls.getLength(); k++)
                              {
                                svgTextChild = txls.item(k);
                                if (svgTextChild instanceof Text)
                                  {
                                    hasUnicodeGlyph = appendUnicodeChars(tmpBuffer,
                                        svgTextChild.getNodeValue(), canMerge);
                                  }
                              } // end k
                          }
                      }
                  }
                // For a font without its own file whose text needed glyphs, the first occurrence
                // of the style's family text is replaced by the mapped family in single quotes, so
                // font-family:'MyFont' then names the mapped family.
                if (!canMerge && hasUnicodeGlyph)
                  {
                    // change style attribute for font-family
                    int idx = styleAttr.indexOf(styleFontName);
                    if (idx >= 0)
                      {
                        styleAttr = styleAttr.substring(0, idx) + "'"+fontMapping[0]+"'" +
                                 styleAttr.substring(idx+styleFontName.length(), styleAttr.length());
                        svgTextElem.setAttribute("style", styleAttr);
                      }
                  }
              }
          }

        //process the tmp glyph buffer and append to rootNode
        Enumeration enumeration = fontMap.keys();
        while (enumeration.hasMoreElements() )
          {
            // Each cached name emits a defs element, filled by TTF2SVGTranscoder from the mapped
            // font file, only while its family's buffer is non-empty. The buffer is cleared
            // afterwards, so a family shared by several names is emitted once.
            fontMapping = (String[])fontMap.get((String)enumeration.nextElement());
            tmpBuffer = (StringBuffer)glyphText.get(fontMapping[0]);
            if (tmpBuffer.length() > 0)
              {
                TTF2SVGTranscoder transcoder = new TTF2SVGTranscoder(fontMapping[1]);
                transcoder.setGlyphString(tmpBuffer.toString());
                Class[] signatures = {String.class, String.class};
                defsGlyphShape = (Element)prodDocument.getClass().getMethod("createElementNS",signatures).invoke(prodDocument, "http://www.w3.org/2000/svg", "defs");
                rootNode.appendChild(defsGlyphShape);
                transcoder.getTransformedSVG(prodDocument, defsGlyphShape);
                tmpBuffer.setLength(0);
              }
          }  // svgTextElements
      }
        catch (Exception e)
        {
        Logger.log(e, 5);
      }
    }

    /**
     * With skipUnicodeCheck set, the whole value is collected. Otherwise it is collected only if
     * some character is above 0xFF, that is, outside Latin-1, and then every character goes in,
     * ASCII included. Returns whether the value was collected, so "abc" alone gives false and adds
     * nothing.
     */
    private final static boolean appendUnicodeChars(StringBuffer  tmpBuffer,
                                String value, boolean skipUnicodeCheck) {
        boolean result = skipUnicodeCheck;
        int length = value.length();

    if (!result) {
        for(int i=0; i<length; i++)
          {
            if (value.charAt(i) > 0xFF)
          {
            result = true;
            break;
          }
          }
    }

    if (result) {
            for(int i=0; i<length; i++)
          {
            insertChar( tmpBuffer,  value.charAt(i));
          }
    }

    return result;
  }

    // inserts the char into the sorted buffer unless it is already there
    private final static boolean insertChar(final StringBuffer tmpBuffer, final char currentChar)
  {
    // Keeps tmpBuffer sorted and free of duplicates with a binary search that leaves middle at the
    // insertion point. Inserting 'b' into "ace": middle 1 ('c') is larger, so last becomes 0;
    // middle 0 ('a') is smaller and equals last, so middle becomes 1 and the result is "abce". An
    // empty buffer skips the loop and inserts at 0. Returns true when the character was already
    // present.
    char bufferChar;
    int first, last, middle, bufLength;
    boolean exist = false;

    middle = 0;
    first  = 0;
    bufLength = tmpBuffer.length();
    last = bufLength - 1;

      while (first <= last) {
        middle = (first + last) / 2;
        bufferChar = tmpBuffer.charAt(middle);
        if (currentChar < bufferChar) {
        if (middle == first)
          break;
        last = middle - 1;
        } else if (currentChar > bufferChar) {
        if (middle == last) {
          middle ++;
          break;
        }
        first = middle + 1;
        } else {
          exist = true;
          break;
        }
      }
      if (!exist)
      tmpBuffer.insert( middle, currentChar);
      return exist ;
  }

     /**
      * Looks up "font.<name>.normal.normal". A value "truetype.<path>" whose file exists maps the
      * name to itself and that file's path. Anything else, including a null property set or
      * another prefix, gives the default family and UNICODE_GLYPH_FONT_PATH.
      * font.MyFont.normal.normal=truetype.fonts/my.ttf with the file present gives MyFont and the
      * path of fonts/my.ttf.
      */
     private final static String[] getFontMap(Properties  fontProperties, String fontName)
    {
    String[] result = new String[2];
    String key = "font."+ fontName + ".normal.normal";

    String fontFamily = "Albany WT J";
    String fontPath = UNICODE_GLYPH_FONT_PATH;
    if (fontProperties != null && fontProperties.containsKey(key))
          {
      String fontPathLocal = (String)fontProperties.get(key);
      if (fontPathLocal.startsWith("truetype."))
        {
          File file = new File(fontPathLocal.substring(9, fontPathLocal.length()));
          if (file.exists())
        {
          fontFamily = fontName;
          fontPath = file.getPath();
        }
        }
          }

    result[0] = fontFamily;
    result[1] = fontPath;

    return result;
  }


    private final void wrapHyperlink(XMLDocument prodDocument, Element groupNode)
      {
        // Does nothing unless the pihlShape property is set. The target is trimmed, and %7b and
        // %7d are turned back into braces.
        String anchorURL = (String)getProperty("pihlShape");

    if (anchorURL != null)
      {
        anchorURL = anchorURL.trim();
        anchorURL = XSLTFunctions.replace(anchorURL, "%7b", "{");
        anchorURL = XSLTFunctions.replace(anchorURL, "%7d", "}");

        // hlloc "true" marks a link within the document. The target becomes a bookmark name and is
        // toggled in the bookmark table held as context 28 of the document: removed when present,
        // otherwise added with a new inline FO element. It then gets a leading '#'.
        if ("true".equals((String)getProperty("hlloc")))
              {
                anchorURL = RTFBookmark.wrapBookmark(anchorURL);

            // internal bookmark
            Hashtable bookmarkHash = (Hashtable)ContextPool.getContext(
                                      prodDocument, 28);
            if (bookmarkHash.containsKey(anchorURL))
                  {
                        bookmarkHash.remove(anchorURL);
                  }
            else
                  {
                        bookmarkHash.put(anchorURL, FOTemplate.createFOElement(prodDocument, "inline"));
                  }
                anchorURL = "#"+anchorURL;
              }
        // The SVG link carries the text box position and size as xdofo attributes.
        // FOContext.adoptChildren is called with the link and the group before the link itself is
        // appended to the group.
        Element newNode = FOTemplate.createSVGElement(prodDocument, "a");

            float leftCoord = mTextLeft;
            float topCoord = mTextTop;
            float w = mTextRight - mTextLeft;
            float h = mTextBottom - mTextTop;
        newNode.setAttribute("xlink:href", anchorURL);
        newNode.setAttribute("xdofo:x", mS(leftCoord));
        newNode.setAttribute("xdofo:y", mS(topCoord));
        newNode.setAttribute("xdofo:w", mS(w));
        newNode.setAttribute("xdofo:h", mS(h));
            FOContext.adoptChildren(newNode, groupNode, false);
            groupNode.appendChild(newNode);
      }
      }

      /**
       * Uses the part of base after the first '/' when the slash is not the first character,
       * otherwise the whole string. Empty means top, a leading t or b means top or bottom, m or c
       * the middle; anything else is an offset from the top, with unparsable text counting as 0.
       * "left/15" gives t()+15 and "r/b" gives b().
       */
      private float getFocusY(String base)
    {
        String yString = base.trim().toLowerCase();
    if (yString.indexOf("/") > 0)
        yString = yString.substring(yString.indexOf("/")+1, yString.length());
    float y;
    if (yString.length() == 0)
      y = t();
    else
      {
        if (yString.startsWith("t"))
        y = t();
        else if (yString.startsWith("b"))
        y = b();
        else if (yString.startsWith("m") || yString.startsWith("c"))
        y = y();
        else
          {
        float f;
        try
          {
            f = Float.valueOf(yString);
          }
        catch (Exception e)
          {
            f = 0.0f;
          }
        y = t()+f;
          }
      }
    return y;
      }

      /**
       * Mirror of getFocusY for the part before the slash: l, r, m or c pick left, right or
       * centre, empty gives left, and numbers are offsets from l(). "r/b" gives r(), and "center"
       * gives x() here and y() in getFocusY.
       */
      private float getFocusX(String base)
    {
        String xString = base.trim().toLowerCase();
    if (xString.indexOf("/") > 0)
        xString = xString.substring(0, xString.indexOf("/"));
    float x;
    if (xString.length() == 0)
      x = l();
    else
      {
        if (xString.startsWith("l"))
        x = l();
        else if (xString.startsWith("r"))
        x = r();
        else if (xString.startsWith("m") || xString.startsWith("c"))
        x = x();
        else
          {
        float f;
        try
          {
            f = Float.valueOf(xString);
          }
        catch (Exception e)
          {
            f = 0.0f;
          }
        x = l()+f;
          }
      }
    return x;
      }

    /**
     * Builds a transform that pivots about the focus point: the existing transform, a translate to
     * the focus, the operation, and the reverse translate. Operation arguments are written as
     * {number(expr)} around the select expression, so a rotate tag with select AMT and base
     * "center" yields "translate(cx cy) rotate({number(AMT)}) translate(-cx -cy)".
     */
    private void parseContextAttribute(XMLDocument prodDocument,
                               Element tagNode,
                               Element groupNode)
    {
    String tagName = tagNode.getTagName();
    StringBuffer sbuf = new StringBuffer(400);
    String base = tagNode.getAttribute("base");
    float focusX = getFocusX(base);
    float focusY = getFocusY(base);

    String exp = tagNode.getAttribute("select");

    // keep original transform attribute
    sbuf.append(groupNode.getAttribute("transform"));
    if (sbuf.length() > 0)
        sbuf.append(" ");
    sbuf.append("translate(").append(focusX).append(' ').append(focusY).append(")");

    // The tag name decides the operation. offset-x and offset-y translate along one axis, rotate
    // rotates, size scales both axes while size-x and size-y scale one, and skew-x and skew-y
    // skew. Any other tag leaves only the two translates, which cancel.
    if ("xdofo:shape-offset-x".equals(tagName) ||
        "xdofo:shape-offset-y".equals(tagName))
      {
        sbuf.append(" translate(");
        if (tagName.endsWith("x"))
          sbuf.append("{number(").append(exp).append(")} 0)");
        else
          sbuf.append("0 {number(").append(exp).append(")})");
      }
    else if ("xdofo:shape-rotate".equals(tagName))
      {
        sbuf.append(" rotate({number(").append(exp).append(")})");
      }
    else if ("xdofo:shape-size".equals(tagName) ||
         "xdofo:shape-size-x".equals(tagName) ||
         "xdofo:shape-size-y".equals(tagName))
      {
        if (tagName.endsWith("x"))
          sbuf.append(" scale({number(").append(exp).append(")} 1.0)");
        else if (tagName.endsWith("y"))
          sbuf.append(" scale(1.0 {number(").append(exp).append(")})");
        else
          sbuf.append(" scale({number(").append(exp).append(")} {number(").append(exp).append(")})");
      }
    else if ("xdofo:shape-skew-x".equals(tagName) ||
         "xdofo:shape-skew-y".equals(tagName))
      {
        if (tagName.endsWith("x"))
          sbuf.append(" skewx({number(").append(exp).append(")})");
        else
          sbuf.append(" skewy({number(").append(exp).append(")})");
      }

    sbuf.append(" translate(").append(-focusX).append(' ').append(-focusY).append(")");
    groupNode.setAttribute("transform", sbuf.toString());
      }

  /**
   * Tokenizes the shape's description text and acts on each token that yields an element. Type 4
   * is ignored. Type 6 is appended to rootNode's parent. Type 25 is appended there and then takes
   * rootNode as its child, wrapping the shape. Type 27 becomes a transform on rootNode. Type 26
   * and all other types are kept in mTextNodes for drawText. Types 6 and 25 need rootNode to have
   * a parent already. A null context does nothing, and groupNode is returned unchanged.
   */
  public Node parseShapeContext(final XMLDocument prodDocument, final Node groupNode,
                  final Element rootNode, final String context)
  {
    Vector nodes;
    StringBuffer contextBuffer = new StringBuffer(10);
    Element shapeContextParent = rootNode;
    int nodesLength;

    if (context != null)
      {
        nodes = RTFTextToken.tokenizeText(contextBuffer, context, true, prodDocument);
        nodesLength = nodes.size();
        Element newNode;
        RTFTextToken textToken;
        for (int i = 0; i< nodesLength; i++)
          {
            textToken = (RTFTextToken)nodes.elementAt(i);
            newNode = textToken.getElement(prodDocument);
            if (newNode != null)
              {
                switch (textToken.getType())
                  {
                  case 4:
                    // no-op !
                    break;
                  case 6:
                    shapeContextParent.getParentNode().appendChild(newNode);
                    break;
                  case 25:
                    shapeContextParent.getParentNode().appendChild(newNode);
                    newNode.appendChild(shapeContextParent);
                    break;
                  case 26:
                    mTextNodes.addElement(newNode);
                    break;
                  case 27:
                    parseContextAttribute(prodDocument, newNode, rootNode);
                    break;
                  default:
                    mTextNodes.addElement(newNode);
                  }
              }
          }
      }
    return groupNode;
  }

     /**
      * Builds path data from the pVerticies and pSegmentInfo properties. Vertex text is split on
      * ';', ',', '(' and ')': the first number is skipped, the second is the count, and x,y pairs
      * follow, scaled from the geometry box into w() by h() and offset by l(), t(). With geometry
      * 0..100 by 0..50 and a box at 10,20 of 200 by 100, "8;2;(0,0);(100,50)" gives (10,20) and
      * (210,120).
      */
     private final String createFreeformPath(boolean relative)
    {
     StringBuffer pathData = new StringBuffer(1024);
      String value = (String)getProperty("pVerticies");

      float scaleX = w()/(float)(mGeoRight - mGeoLeft);
      float scaleY = h()/(float)(mGeoBottom - mGeoTop);
      // A zero geometry height makes scaleY infinite; the x scale is then used for both axes.
      if (Float.isInfinite(scaleY ))
         scaleY = scaleX;
      StringTokenizer st = new StringTokenizer(value, ";,()");
     Integer.parseInt(st.nextToken());

      // parse vertices
      int vertices = Integer.parseInt(st.nextToken());
      // A count larger than the number of pairs left throws NoSuchElementException naming the
      // property, and any non-numeric token throws NumberFormatException.
      if (vertices > st.countTokens() / 2)
        throw new NoSuchElementException("pVerticies");
      float[][] verticesPair = new float[vertices][2];
      for (int i=0; i<vertices; i++ )
          {
        verticesPair[i][0] = l()+Integer.parseInt(st.nextToken())*scaleX;
        verticesPair[i][1] = t()+Integer.parseInt(st.nextToken())*scaleY;
      }

      // create path data
      value = (String)getProperty("pSegmentInfo");
      // Segment codes are integers separated by ';': the first is skipped, the second is the
      // count, then that many codes follow, with the same count check.
      st = new StringTokenizer(value, ";");
     Integer.parseInt(st.nextToken());
      int segmentLen = Integer.parseInt(st.nextToken());
      if (segmentLen > st.countTokens())
        throw new NoSuchElementException("pSegmentInfo");
      int[]  segmentData = new int[segmentLen];

      for (int i=0; i<segmentData.length; i++ )
       segmentData[i] = Integer.parseInt(st.nextToken());

      int verticeStart = 0;
      // Relative scheme: 0x4000 moves to one vertex; a code with a zero high byte draws that many
      // lines; 0x20nn draws nn cubic curves of three vertices each; 0x6001 closes the path; 0xA3nn
      // draws elliptical arcs. Any other code is skipped without consuming vertices.
      if (relative)
        {
      String segmentCmd;
      int segmentParameters = 1;
      int segmentNumber     = 1;
      for (int i=0; i<segmentLen; i++)
    {
      int segment = segmentData[i];
      if (segment == 0x4000)  // moveto
        {
        segmentCmd = "M";
        segmentParameters = 1;
        segmentNumber  = 1;
        }
      else if ((segment & 0xFF00) == 0)  // lineto, count in the low byte
        {
        segmentCmd = "L";
        segmentNumber = segment;
        segmentParameters = 1;
        }
      else if ((segment & 0xFF00) == 0x2000)  // curveto
        {
        segmentCmd = "C";
        segmentNumber = segment - 0x2000;
        segmentParameters = 3;
        }
      else if (segment == 0x6001)  // close
        {
        segmentCmd = "Z";
        segmentNumber = 0;
        }
      else if ((segment & 0xFF00) == 0xA300)  // elliptical arc
        {
        // Each arc consumes four vertices: two opposite corners of the ellipse's box, the start
        // point and the end point. The radii are half the box, the angles come from calculateAngle
        // relative to the centre, and the large-arc flag is set when the sweep exceeds 180. The
        // loop runs once for every four counted in the low byte.
        pathData.append("M").append(verticesPair[verticeStart+2][0]).append(',').append(verticesPair[verticeStart+2][1]);
        float s_angle, e_angle, sweep;
        int noa = segment & 0x00FF;

        int j = 0;
        while (j < noa)
          {
        pathData.append(" L").append(verticesPair[verticeStart+2][0]).append(',').append(verticesPair[verticeStart+2][1]);
        float w, h, center_x, center_y;
        int  largeAngleIdx = 0;
        w = (verticesPair[verticeStart+1][0]-verticesPair[verticeStart][0])/2.0f;
        h = (verticesPair[verticeStart+1][1]-verticesPair[verticeStart][1])/2.0f;

        center_x = verticesPair[verticeStart][0]+w;
        center_y = verticesPair[verticeStart][1]+h;
        float tmp1, tmp2;
        tmp1 = verticesPair[verticeStart+2][0]-center_x;
        tmp2 = verticesPair[verticeStart+2][1]-center_y;
        s_angle = calculateAngle(tmp1, tmp2);

        tmp1 = (verticesPair[verticeStart+3][0]-center_x);
        tmp2 = (verticesPair[verticeStart+3][1]-center_y);
        e_angle = calculateAngle(tmp1, tmp2);

        // A negative start angle has 360 added, as does a negative sweep, so start -10 and end 10
        // give start 350 and a sweep of 20.
        if (s_angle < 0)
            s_angle += 360.0f;
        sweep = e_angle - s_angle;
        if (sweep < 0)
            sweep+= 360.0f;
        if (sweep > 180.0)
          largeAngleIdx = 1;

        pathData.append(" A").append( w<0 ? -w : w).append(',' ).append(h<0 ? -h : h).append(" 0 ").append(largeAngleIdx).append(",0 ")
            .append( verticesPair[verticeStart+3][0] ).append(',' ).append( verticesPair[verticeStart+3][1] );
        verticeStart+=4;
        j+=4;
          }
        segmentCmd = null;
        }
      else
        {
        segmentCmd = null;
        }

        // The command letter is written once per repetition, each followed by its vertex pairs as
        // "x,y ", so a line code of 2 writes L with one vertex, twice.
        if (segmentCmd != null)
          {
            if (segmentNumber > 0)
          {
            for (int k=0; k<segmentNumber; k++)
          {
            pathData.append(segmentCmd);
            for (int m=0; m<segmentParameters; m++)
          { // output x,y pair
            pathData.append(verticesPair[verticeStart][0]).append(',').append(verticesPair[verticeStart][1]).append(' ');
            verticeStart++;
          }
          }
          }
            else
          pathData.append(segmentCmd);
          }
        }
        }
      else
        {
      // Other scheme: 1 and 3 write " L" and set how many vertices the next point code emits (one
      // or two); 0x4000 writes M; 0x6001 writes " Z"; 0xAC00 to 0xB000 emit the pending vertices
      // joined by L; 0x2001 writes " C" with two vertices. Codes 0x4000, 0xAC00, 3, 0xAC00 with
      // scaled vertices (1,2), (3,4), (5,6) give "M1.0,2.0 L3.0,4.0L5.0,6.0".
      int pathBreak = 1;
      String lineTo = "L";
      for (int i=0; i<segmentData.length; i++)
        {
          switch (segmentData[i])
            {
            case 1:
            pathData.append(" L");
            pathBreak = 1;
            break;
            case 3:
            pathData.append(" L");
            pathBreak = 2;
            break;
            case 0x6001:
            pathData.append(" Z");
            break;
            case 0x4000:
            pathData.append('M');
            break;
            case 0xAC00:
            case 0xAD00:
            case 0xAE00:
            case 0xAF00:
            case 0xB000:
            do
              {
            pathData.append(verticesPair[verticeStart][0]).append(',' ).append(verticesPair[verticeStart][1]);
            verticeStart++;
            pathBreak--;
            if (pathBreak > 0)
                pathData.append(lineTo);
              }
            while (pathBreak > 0);
            pathBreak = 1;
            break;
            case 0x2001:
            pathData.append(" C");
            pathData.append(verticesPair[verticeStart][0]).append(',' ).append(verticesPair[verticeStart][1]).append(' ');
            pathData.append(verticesPair[verticeStart+1][0]).append(',').append( verticesPair[verticeStart+1][1]).append(' ');
            verticeStart += 2;
            break;
            default:
            break;
            }
        }
        }
    return pathData.toString();
  }

// Turns an RTF shape into SVG elements, one per stroke of the line style,
// and attaches them under the given node.
  public Node getTransformedSVG(XMLDocument xmldoc, Node node, float x_offset, float y_offset, 
                                float x_factor, float y_factor, float w_factor, float h_factor)
  {

    Element     shape  = null;
    int         trx_type;
    StringBuffer        sb     = new StringBuffer(100);

    // The offsets are truncated to whole numbers before calculateMetrics derives the geometry from
    // the factors. All later code reads that geometry through l(), t(), w(), h() and the like.
    mXOffset     = (int) x_offset;
    mYOffset     = (int) y_offset;
    
    // Calculate variables
    calculateMetrics(xmldoc, x_factor, y_factor, w_factor, h_factor);


    // Adjust widths varies according to the container size
    final float default_p = 0.25f;
    
    // The default adj is computed with 0.25 from the height for landscape boxes and from the width
    // otherwise. Shapes that need another proportion overwrite it; the octagon, plus sign and cube
    // use whatever it holds.
    float adj       = (landscape())
               ? getAdjustHeight(default_p)
               : getAdjustWidth(default_p);

    // For each line style, LINESTYLE_WIDTH holds pairs of (offset adjustment, stroke width
    // adjustment), one pair per stroke; a style out of range uses entry 0. Each pair produces a
    // complete copy of the shape in roots.
    float []segments = (mLineStyle >=0 && mLineStyle < LINESTYLE_WIDTH.length) ? LINESTYLE_WIDTH[mLineStyle]
                                     : LINESTYLE_WIDTH[0];

    Element []  roots  = new Element[segments.length/2];
    
    for (int i=0; i<roots.length; i++) {

      // This stroke's offset adjustment is set before any geometry is read for it.
      setOffsetAdjust(segments[2*i]);

      // Shape types are tried in stages: this switch and the next one, then renderShape97_120 and
      // renderShape121_188, each only while shape is still null. A type none of them knows ends in
      // the last stage's log message and a null entry.
      switch (mShapeType) {

      // Freeform shapes draw their vertex and segment properties as a single path inside a group.
      case 0: { // freeform
        shape = newG(xmldoc);
        Element path = newPath(xmldoc);
        path.setAttribute("d",createFreeformPath(false));
        shape.appendChild(path);
        break;
      }
  
      case 1: // Rectangle
        shape  = newRect(xmldoc);
        shape.setAttribute("x",      mS(l()));
        shape.setAttribute("y",      mS(t()));
        shape.setAttribute("width",  mS(w()));
        shape.setAttribute("height", mS(h()));

        // mLineJoin lives on the object and applyPropertyAttributes reads it for every stroke, so
        // a value set here holds until another case changes it.
        mLineJoin = "miter";

        setTextBox(l(), t(), r(), b());
        break;
        
      case 2: // RoundRectangle

        // adj is 0.1 for 2
        adj = (mW < mH)
              ? getAdjustWidth(0.1f)
              : getAdjustHeight(0.1f);
        // The corner radius is an adjust computed with 0.1 from the narrower side. The text box is
        // inset by 0.2929 of it, the distance from each edge to the 45-degree point of a quarter
        // circle (1 minus the square root of 2 over 2).
        shape = newRect(xmldoc);
        shape.setAttribute("x", mS(l()));
        shape.setAttribute("y", mS(t()));
        shape.setAttribute("width",mS(w()));
        shape.setAttribute("height",mS(h()));
        shape.setAttribute("rx", mS(adj));
        shape.setAttribute("ry", mS(adj));
        setTextBox(l() + (adj*0.2929f), t() + (adj*0.2929f), 
                   r() - (adj*0.2929f), b() - (adj*0.2929f));
        break;
        
      case 3: { // Oval

        shape = FOTemplate.createSVGElement(xmldoc,"ellipse");

        shape.setAttribute("rx",mS(w()/2));
        shape.setAttribute("ry",mS(h()/2));

        shape.setAttribute("cx",mS(x()));
        shape.setAttribute("cy",mS(y()));
        
        // 0.1464466 is half of (1 minus the square root of 2 over 2), so the text box corners land
        // on the ellipse at 45 degrees; a 200-wide oval is inset by about 29.3 on each side.
        double ml   = w()*0.1464466f;
        double mt   = h()*0.1464466f;
      
        setTextBox(l() + ml, t() + mt, 
                   r() - ml, b() - mt);
        
        break;
      }
        
      case 4: // Diamond
  
        shape = newPath(xmldoc);
        // Diamond through the four edge midpoints, with the text box inset by a quarter of each
        // dimension.
        sb.append('M').append(x()).append(',').append(t());
        sb.append(" L").append(r()).append(',').append(y());
        sb.append(" L").append(x()).append(',').append(b());
        sb.append(" L").append(l()).append(',').append(y()).append(" Z");

        shape.setAttribute("d",sb.toString());
      
        mLineJoin = "miter";
        setTextBox(l() + w()/4.f, t() + h()/4.f, 
                   r() - w()/4.f, b() - h()/4.f);
        break;
        
      case 5: // Triangle
        
        shape = newPath(xmldoc);
        adj   = getAdjustWidth(0.5f);
        // The apex sits at l()+adj on the top edge and the base spans the whole bottom; adj at
        // half the width makes the triangle isosceles.
        sb.append('M').append(l() + adj).append(',').append(t());
        sb.append(" L").append(rbs());
        sb.append(" L").append(lbs());
        sb.append(" Z");
      
        shape.setAttribute("d",sb.toString());
      
        mLineJoin = "miter";
        setTextBox(l() + adj/2.f, t() + h()/2.f, 
                   r() - (w() - adj)/2.f, b());
      
        break;
        
      case 6: // right triangle

        shape = newPath(xmldoc);
        // Right angle at the bottom-left; the text box is the lower-left quarter.
        sb.append('M').append(lts());
        sb.append(" L").append(rbs());
        sb.append(" L").append(lbs());
        sb.append(" Z");
      
        shape.setAttribute("d", sb.toString());
      
        mLineJoin = "miter";
        setTextBox(l(), t() + h()/2.f , r() - w()/2.f, b());
        break;

      case 7: // Parallelogram

        // adj is 0.25 in here
        adj    = getAdjustWidth(0.25f);
        shape = newPath(xmldoc);
        // The top edge starts adj from the left and the bottom edge ends adj short of the right
        // side.
        sb.append('M').append(l() + adj).append(',').append(t());
        sb.append(" L").append(rts());
        sb.append(" L").append(r() - adj).append(',').append(b());
        sb.append(" L").append(lbs()).append(" Z");
        shape.setAttribute("d", sb.toString());
        setTextBox(l() + adj*0.75f, t() + 0.25f*h(), 
        		   r() - adj*0.75f, b() - 0.25f*h());
        break;

      case 8: // Trapezoid

        shape = newPath(xmldoc);
      
        adj    = getAdjustWidth(0.25f); 
        // Full-width top, with the bottom inset by adj on both sides.
        sb.append('M').append(lts());
        sb.append(" L").append(rts());
        sb.append(" L").append(r() - adj).append(',').append(b());
        sb.append(" L").append(l() + adj).append(',').append(b());
        sb.append(" Z");
      
        shape.setAttribute("d",sb.toString());
      
        setTextBox(l() + adj*0.66f, t() + 0.33f*h(),
                   r() - adj*0.66f, b() - 0.33f*h());
        
        break;

      case 9: // Hexagon
        shape = newPath(xmldoc);

        adj   = getAdjustWidth(0.25f); 
        // Six points: the top and bottom edges are inset by adj, and the side points sit on the
        // box edges at mid-height.
        sb.append('M').append(l() + adj).append(',').append(t());
        sb.append(" L").append(r() - adj).append(',').append(t());
        sb.append(" L").append(r()).append(',').append(y());
        sb.append(" L").append(r() - adj).append(',').append(b());
        sb.append(" L").append(l() + adj).append(',').append(b());
        sb.append(" L").append(l()).append(',').append(y());
        sb.append(" Z");

        shape.setAttribute("d",sb.toString());

        setTextBox(l() + adj/2.f, t() + h()/4.f, 
                   r() - adj/2.f,b() - h()/4.f);

        break;

      case 10: { // Octagon

        shape  = newPath(xmldoc);

        // Every corner is cut by the default adj computed before the loop. The text inset is half
        // of adj in proportion to the longer side, applied to each dimension.
        sb.append('M').append(l() + adj).append(',').append(t());
        sb.append(" L").append(r() - adj).append(',').append(t());
        sb.append(" L").append(r()).append(',').append(t() + adj);
        sb.append(" L").append(r()).append(',').append(b() - adj);
        sb.append(" L").append(r() - adj).append(',').append(b());
        sb.append(" L").append(l() + adj).append(',').append(b());
        sb.append(" L").append(l()).append(',').append(b() - adj);
        sb.append(" L").append(l()).append(',').append(t() + adj);
        sb.append(" Z");
        shape.setAttribute("d",sb.toString());

        double off = adj/((w() > h()) ? w() : h());
      
        double dw = w()*off/2f;
        double dh = h()*off/2f;
      
        setTextBox(l() + dw, t() + dh, r() - dw,b() - dh);
      
        break;
      }

      case 11: { // plus sign

        shape  = newPath(xmldoc);

        // Uses the default adj: the vertical arm is w - 2*adj wide and the horizontal arm h -
        // 2*adj tall.
        sb.append('M').append(l() + adj).append(',').append(t());
        sb.append(" L").append(r() - adj).append(',').append(t());
        sb.append(" L").append(r() - adj).append(',').append(t() + adj);
        sb.append(" L").append(r()).append(',').append(t() + adj);
        sb.append(" L").append(r()).append(',').append(b() - adj);
        sb.append(" L").append(r() - adj).append(',').append(b() - adj);
        sb.append(" L").append(r() - adj).append(',').append(b());
        sb.append(" L").append(l() + adj).append(',').append(b());
        sb.append(" L").append(l() + adj).append(',').append(b() - adj);
        sb.append(" L").append(l()).append(',').append(b() - adj);
        sb.append(" L").append(l()).append(',').append(t() + adj);
        sb.append(" L").append(l() + adj).append(',').append(t() + adj);
        sb.append(" Z");
      
        shape.setAttribute("d",sb.toString());
      
        mLineJoin = "miter";
        double off = adj/((w() > h()) ? w() : h());
      
        setTextBox(l() + w()*off, t() + h()*off,
                   r() - w()*off, b() - h()*off);
        break;
      }

      case 12: { // Star with five point
        
        shape = newPath(xmldoc);
        // Five-pointed star built from fixed fractions of the box, with the top point at x(), t()
        // and the lower inner point 0.2245 of the height above the bottom.
        double fy3  = 0.382f*h();
        double fx3  = 0.382f*w();
        
        double fy1  = 0.309f*h();
        double fx1  = 0.309f*w();
      
        double fy5 = 0.191f*h();
        double fx5 = 0.191f*w();
      
        sb.append('M').append(x()).append(',').append(t());
        sb.append(" L").append(l() + fx3).append(',').append(t() + fy3);
        sb.append(" L").append(l()).append(',').append(t() + fy3);
        sb.append(" L").append(l() + fx1).append(',').append(b() - fy3);
        sb.append(" L").append(l() + fx5).append(',').append(b());
        sb.append(" L").append(x()).append(',').append(b() - h()*0.2245f);
        sb.append(" L").append(r() - fx5).append(',').append(b());
        sb.append(" L").append(r() - fx1).append(',').append(b() - fy3);
        sb.append(" L").append(r()).append(',').append(t() + fy3);
        sb.append(" L").append(r() - fx3).append(',').append(t() + fy3);
        sb.append(" Z");

        shape.setAttribute("d",sb.toString());
        mLineJoin = "miter";
        setTextBox(l() + fx1, t() + fy3, 
                   r() - fx1, b() - h()*0.2245f);
        break;
      }
      
      case 13:
      case 14: { // arrows pointing right
        shape = newPath(xmldoc);  
        // adj is the shaft length and winset the gap between the shaft and the box's top and
        // bottom. A 100 by 40 box with adj 75 and winset 10 gives a shaft 20 tall and a head 25
        // long and 40 wide.
        adj = getAdjustWidth(0.75f);
  
        float winset = getAdjustHeight(0.25f,2);
        sb.append('M').append(l()).append(',').append(t() + winset);
        sb.append(drawArrowString(4,h() - winset*2, h(),adj, w() - adj));
        sb.append(" Z");

        shape.setAttribute("d",sb.toString());
        mLineJoin = "miter";

        setTextBox(l(), t() + winset, 
                   r() - (w() - adj)/2, b() - winset);
        break;
      }
        
      case 15: // pointed pentagon
  
        shape = newPath(xmldoc);
      
        // Pointed pentagon: flat left side, apex at r(), y(), text box kept left of the point.
        adj   = getAdjustWidth(0.75f);
        sb.append('M').append(lts());
        sb.append(" L").append(l() + adj).append(',').append(t());
        sb.append(" L").append(r()).append(',').append(y());
        sb.append(" L").append(l() + adj).append(',').append(b());
        sb.append(" L").append(lbs());
        sb.append(" Z"); 

        shape.setAttribute("d",sb.toString());
      
        setTextBox(l(), t() + h()*0.1f, 
                   r() - (w() - adj)*0.8, 
                   b() - h()*0.1f);
        break;
        
      case 16: { // Cube, drawn as three faces
        // Three paths in one group: the top face tinted 1.2, the right face tinted 0.8, and the
        // front face with no fill of its own, so it takes the group's fill. The default adj is the
        // depth.
        shape  = newG(xmldoc);

        Element p1 = newPath(xmldoc);
        Element p2 = newPath(xmldoc);
        Element p3 = newPath(xmldoc);
      
        shape.appendChild(p1);
        shape.appendChild(p2);
        shape.appendChild(p3);
      
        setAdjustColor(p1,1.2f);

        setAdjustColor(p2,0.8f);

        sb.append('M').append(l() + adj).append(',').append(t());
        sb.append(" L").append(rts());
        sb.append(" L").append(r() - adj).append(',').append(t() + adj);
        sb.append(" L").append(l()).append(',').append(t() + adj);
        sb.append(" Z");

        p1.setAttribute("d",sb.toString());
        
        sb.setLength(0);
        sb.append('M').append(rts());
        sb.append(" L").append(r()).append(',').append(b() - adj);
        sb.append(" L").append(r() - adj).append(',').append(b());
        sb.append(" L").append(r() - adj).append(',').append(t() + adj);
        sb.append(" Z");
      
        p2.setAttribute("d",sb.toString());
      
        sb.setLength(0);
        sb.append('M').append(l()).append(',').append(t() + adj);
        sb.append(" L").append(r() - adj).append(',').append(t() + adj);
        sb.append(" L").append(r() - adj).append(',').append(b());
        sb.append(" L").append(lbs());
        sb.append(" Z");
      
        p3.setAttribute("d",sb.toString());

        setTextBox(l(), t() + adj, r() - adj, b());
        break;
      }

      case 17: { // rounded box with a pointer at the bottom
        shape = newPath(xmldoc);
        StringBuffer    arc = new StringBuffer(50);

        // Rounded box whose body ends at b()-ry1, so a pointer can run from l()+rx2 on the body's
        // lower edge down to l()+adj at the bottom.
        adj = getAdjustWidth(0.07f);

        double rx1 = 0.16*w();
        double ry1 = 0.16*h();
      
        double rx2 = 0.25*w();
      
        sb.append('M').append(l() + rx1).append(',').append(t());
        sb.append(" A").append(rx1).append(',').append(ry1).append(getArcString(0,0,0));
        sb.append(l()).append(',').append(t() + ry1);
        sb.append(" L").append(l()).append(',').append(b() - 2*ry1);
        sb.append(" A").append(rx1).append(',').append(ry1).append(getArcString(0,0,0));
        sb.append(l() + rx1).append(',').append(b() - ry1);
        sb.append(" L").append(l() + adj).append(',').append(b());
        sb.append(" L").append(l() + rx2).append(',').append(b() - ry1);
        sb.append(" L").append(r() - rx1).append(',').append(b() - ry1);
        sb.append(" A").append(rx1).append(',').append(ry1).append(getArcString(0,0,0));
        sb.append(r()).append(',').append(b() - 2*ry1);
        sb.append(" L").append(r()).append(',').append(t() + ry1);
        sb.append(" A").append(rx1).append(',').append(ry1).append(getArcString(0,0,0));
        sb.append(r() - rx1).append(',').append(t());
        sb.append(" Z");

        shape.setAttribute("d",sb.toString());
        setTextBox(l() + rx1*0.2929f, t() + ry1*0.2929f, 
                   r() - rx1*0.2929f, b() - ry1 - ry1*0.2929f);
        break;
      }

      case 18:
      case 58:
      case 59:
      case 60:
      case 92:
      case 187: { // stars, wslice is the number of points
         
        // wslice is the number of points: 16 for types 18 and 59, 8 for 58, 32 for 60, 24 for 92
        // and 4 for 187. xadj and yadj set how far the inner vertices sit inside the outer
        // ellipse.
        float wslice = 4.f; 
        float xadj = 0.f, yadj = 0.f;
        switch (mShapeType) {
          case 18: case 59: xadj = getAdjustWidth(0.25f); yadj = getAdjustHeight(0.25f); wslice=16; break;
          case 58:          xadj = getAdjustWidth(0.23463313f); yadj = getAdjustHeight(0.23463313f);  wslice=8;
                                break;
          case 60:          xadj = getAdjustWidth(0.2f); yadj = getAdjustHeight(0.2f);  wslice=32; break;
          case 92:          xadj = getAdjustWidth(0.2f); yadj = getAdjustHeight(0.2f);  wslice=24; break;
          case 187:         xadj = getAdjustWidth(0.75f); yadj = getAdjustHeight(0.75f);  wslice=4;  break;
          default: break;
        }
               
        // d is half the angle between points. Starting at the top, the loop alternates an inner
        // vertex (half-axes adj/2 and r1/2) and an outer vertex (w/2 and h/2). With 4 points d is
        // 45 degrees: inner vertices fall at 135, 225, 315 and 45, outer ones at 180, 270, 0 and
        // back at the top.
        double d    = Math.PI/wslice;
        shape = newPath(xmldoc);
        // inner diameters of the star
        adj = w() - xadj;
        float r1 = h() - yadj;
        double theta0 = 0.5f*Math.PI; 
        double theta1;
        sb.append('M').append(x()).append(',').append(t());
        for (float c=1.f; c<wslice*2; c+=2) {
         theta1 = theta0 + c  * d;
         sb.append(" L").append(x() + adj*Math.cos(theta1)/2f).append(',')
                        .append(y() - r1*Math.sin(theta1)/2f);
         theta1 = theta0 + (c+1.f) * d;
         sb.append(" L").append(x() + w()*Math.cos(theta1)/2f).append(',')
                        .append(y() - h()*Math.sin(theta1)/2f);
        }
        sb.append(" Z");
        shape.setAttribute("d", sb.toString());
        mLineJoin = "miter";
        // The text box is inset to the inner ellipse's 45-degree points: half the ring thickness
        // plus 0.1464466 of the inner diameter.
        d                  = (w()-adj)/2f + adj*0.1464466f;
        double ml          = (h()-r1)/2f + r1*0.1464466f;
  
        setTextBox(l()+d, t()+ml, r()-d, b()-ml);
        break;
      }

      case 19: // Arc
        shape = newPath(xmldoc);

        // Quarter arc from top-left to bottom-right with radii w and h. mFFilled is cleared so
        // getFillColorString returns none.
        sb.append('M').append(lts());
        sb.append(" A").append(w()).append(',').append(h()).append(getArcString(0,0,1));
        sb.append(rbs());
        shape.setAttribute("d", sb.toString());
        mFFilled    = 0;
        setTextBox(l(), t(), r(), b());
        break;
  
      case 32: // LINE with arrowheads
        // Type 32 only turns arrowheads on and then runs the type 20 code, which still finds shape
        // null for this stroke.
        mFArrowheadsOK = true;
        // fall through
      case 20: { // Line
        if (shape == null) {
          shape = newG(xmldoc);
          Element line_elem = FOTemplate.createSVGElement(xmldoc,"line");
          line_elem.setAttribute("x1", mS(l()));
          line_elem.setAttribute("y1", mS(t()));
          line_elem.setAttribute("x2", mS(r()));
          line_elem.setAttribute("y2", mS(b()));
          shape.appendChild(line_elem);
        }

        // alpha is the line's angle from the horizontal, mirrored to pi - alpha for a horizontal
        // flip; it orients the heads at both ends.
        double alpha = Math.asin(h()/Math.sqrt(w()*w()+h()*h()));
        if (mFRelFlipH) alpha = Math.PI - alpha;

        if (mFArrowheadsOK) {
         if (mLineStartArrowhead > 0)
           shape.appendChild(createArrowheadElement(xmldoc,l(),t(),alpha,true));
         if (mLineEndArrowhead > 0)
           shape.appendChild(createArrowheadElement(xmldoc,r(),b(),alpha,false));
        }
        
        // A zero line width becomes -1 only after the arrowheads have been sized from it; the text
        // box is set to all zeros.
        if (mLineWidth==0) mLineWidth = -1;
        
        mLineJoin = "miter";
        setTextBox(0d,0d,0d,0d);
        break;
      }

      case 21: // Plaque
        shape = newPath(xmldoc);
        // The corners are concave quarter circles of radius adj, taken from the height when
        // landscape() and from the width otherwise. The text box is inset by adj times 0.7071.
        adj   = landscape()
                 ? getAdjustHeight(0.15f)
                 : getAdjustWidth(0.15f);
      
        sb.append('M').append(l()).append(',').append(t() + adj);
        sb.append(" A").append(adj).append(' ').append(adj).append(getArcString(0,0,0));
        sb.append(l() + adj).append(' ').append(t());
        sb.append(" l").append(w() - 2f*adj).append(",0");
        sb.append(" A").append(adj).append(' ').append(adj).append(getArcString(0,0,0));
        sb.append(r()).append(' ').append(t() + adj);
        sb.append(" l0,").append(h() - 2f*adj);
        sb.append(" A").append(adj).append(' ').append(adj).append(getArcString(0,0,0));
        sb.append(r() - adj).append(' ').append(b());
        sb.append(" l").append(-(w()-2f*adj)).append(",0");
        sb.append(" A").append(adj).append(' ').append(adj).append(getArcString(0,0,0));
        sb.append(l()).append(' ').append(b()-adj);
        sb.append(" Z");

        shape.setAttribute("d", sb.toString());
        setTextBox(l() + (adj*.7071f), t() + (adj*.7071f), 
                   r() - (adj*.7071f), b() - (adj*.7071f));
        break;

      case 22: { // Can
        shape  = newG(xmldoc);

        // adj is the half-height of the end ellipses: mAdjustValue[0]/216*h()/200 when the first
        // adjust is set, otherwise an eighth of the height (h 80 gives 10). The body is one path
        // and the top ellipse a second path that is given the fill colour directly.
        adj   = (mAdjusted[0]) ? mAdjustValue[0]/216*h()/200f
                               : h()/8f;
      
        Element topcan = newPath(xmldoc);
        Element tubcan = newPath(xmldoc);
      
        sb.append('M').append(l()).append(',').append(t() + adj);
        sb.append(" L").append(l()).append(',').append(b() - adj);
        sb.append(" A").append(w()/2f).append(' ').append(adj);
        sb.append(getArcString(0,0,0));
        sb.append(r()).append(' ').append(b() - adj);
        sb.append(" L").append(r()).append(',').append(t() + adj);
        sb.append(" A").append(w()/2f).append(' ').append(adj);
        sb.append(getArcString(0,0,1));
        sb.append(l()).append(' ').append(t() + adj);
        sb.append(" Z");   

        topcan.setAttribute("d", sb.toString());
      
        sb.setLength(0);
        sb.append('M').append(l()).append(',').append(t() + adj);
        sb.append(" A").append(w()/2f).append(' ').append(adj);
        sb.append(getArcString(0,0,0));
        sb.append(r()).append(' ').append(t() + adj);
        sb.append(" A").append(w()/2f).append(' ').append(adj);
        sb.append(getArcString(0,0,0));
        sb.append(l()).append(' ').append(t() + adj);
        sb.append(" Z");
      
        tubcan.setAttribute("d", sb.toString());
      
        shape.appendChild(topcan);
        shape.appendChild(tubcan);

        tubcan.setAttribute("fill", getFillColorString());
        shape.setAttribute("d", sb.toString());
        setTextBox(l(), t() + 2f*adj, r(), b() - 1f*adj);
        break;
      }
      
      case 23: { // Donut
        adj  = getAdjustWidth(0.25f);
        // ry keeps the ring thickness in proportion, adj across and adj*h/w down. The inner
        // ellipse is drawn with the opposite sweep, so under SVG's default nonzero fill rule it
        // becomes a hole.
        float ry = adj*h()/w();
        shape = newPath(xmldoc);
        sb.append('M').append(l()).append(',').append(y());
        sb.append(" A").append(w()/2f).append(',').append(h()/2f).append(getArcString(0,0,1));
        sb.append(r()).append(',').append(y());
        sb.append(" A").append(w()/2f).append(',').append(h()/2f).append(getArcString(0,0,1));
        sb.append(l()).append(',').append(y());
        sb.append(" Z");
        sb.append(" M").append(l() + adj).append(',').append(y());
        sb.append(" A").append(w()/2f-adj).append(',').append(h()/2f-ry).append(getArcString(0,0,0));
        sb.append(r() - adj).append(',').append(y());
        sb.append(" A").append(w()/2f-adj).append(',').append(h()/2f-ry).append(getArcString(0,0,0));
        sb.append(l() + adj).append(',').append(y());
        sb.append(" Z");
      
        shape.setAttribute("d", sb.toString());

        double ml = w()*0.1464466f;
        double mt = h()*0.1464466f;
      
        setTextBox(l() + ml, t() + mt, r() - ml,b() - mt);
        break;
      }

      case 33:
      case 34:
      case 36: { // elbow connector line
        shape  = newG(xmldoc);
        Element line_elem = newPath(xmldoc);
      
        // Elbow: across to l()+adj, down to b(), then across to r(). The arrowheads lie along the
        // horizontal, turned by pi for a horizontal flip, and the fill is cleared.
        adj = getAdjustWidth(0.5f);
        sb.append('M').append(lts());
        sb.append(" L").append(l() + adj).append(',').append(t());
        sb.append(" L").append(l() + adj).append(',').append(b());
        sb.append(" L").append(rbs());

        line_elem.setAttribute("d", sb.toString());

        shape.appendChild(line_elem);

        // Consider arrowheads
        mFArrowheadsOK = true;
        if (mLineStartArrowhead > 0)
          shape.appendChild(createArrowheadElement(xmldoc,l(),t(),((mFRelFlipH) ? Math.PI : 0d),true));
        if (mLineEndArrowhead > 0)
          shape.appendChild(createArrowheadElement(xmldoc,r(),b(),((mFRelFlipH) ? Math.PI : 0d),false));
        mFFilled = 0;
        // no text box for this
        setTextBox(0d,0d,0d,0d);
        break;
      }

      case 40:
      case 41:
      case 42:
      case 43:
      case 44:
      case 45:
      case 46:
      case 47:
      case 48:
      case 49:
      case 50:
      case 51:
      case 52:
        // Types 40 to 52 are only logged. shape stays null, so the later stages run too and the
        // last one logs again from its default branch.
        Logger.log("[Line "+mLineNumber+"] Shape is not supported yet: " + mShapeType, 5);
        break;

      case 53: { // ribbon with its ends folded down
        // Ribbon whose ends hang below: adj is the inset of the centre band, bandh from the second
        // adjust sets the band height, ry is a quarter of it, and rx and wing are fixed fractions
        // of the width. p1 and p2 are folds tinted 0.8, p3 is the outline, and two lines mark the
        // folds.
        adj = getAdjustWidth(0.25f);
        float bandh = getAdjustHeight(0.125f,2);
        float rx    = w()*0.03125f;
        float ry    = bandh/4f;
        float wing  = w()*0.125f;

        shape = newG(xmldoc);
        Element p1 = newPath(xmldoc);
        Element p2 = newPath(xmldoc);
        Element p3 = newPath(xmldoc);

        sb.append('M').append(l() + adj).append(',').append(t() + ry);
        sb.append(" L").append(l() + adj*3f/2f).append(',').append(t() + ry);
        sb.append(" L").append(l() + adj*3f/2f).append(',').append(y());
        sb.append(" L").append(l() + adj).append(',').append(y());
        sb.append(" Z");
        p1.setAttribute("d", sb.toString());
        setAdjustColor(p1,0.8f);

        sb.setLength(0);
        sb.append('M').append(r() - adj).append(',').append(t() + ry);
        sb.append(" L").append(r() - adj*3f/2f).append(',').append(t() + ry);
        sb.append(" L").append(r() - adj*3f/2f).append(',').append(y());
        sb.append(" L").append(r() - adj).append(',').append(y());
        sb.append(" Z");
        p2.setAttribute("d", sb.toString());
        setAdjustColor(p2,0.8f);

        sb.setLength(0);
        sb.append('M').append(lts());
        sb.append(" L").append(l() + adj + wing - rx).append(',').append(t());
        sb.append(" A").append(rx).append(',').append(ry).append(getArcString(0,0,1));
        sb.append(l() + adj + wing - rx).append(',').append(t() + 2f*ry);
        sb.append(" L").append(l() + adj + rx).append(',').append(t() + 2f*ry);
        sb.append(" A").append(rx).append(',').append(ry).append(getArcString(0,0,0));
        sb.append(l() + adj + rx).append(',').append(t() + 4f*ry);
        sb.append(" L").append(r() - adj - rx).append(',').append(t() + 4f*ry);
        sb.append(" A").append(rx).append(',').append(ry).append(getArcString(0,0,0));
        sb.append(r() - adj - rx).append(',').append(t() + 2f*ry);
        sb.append(" L").append(r() - adj - wing + rx).append(',').append(t() + 2f*ry);
        sb.append(" A").append(rx).append(',').append(ry).append(getArcString(0,0,1));
        sb.append(r() - adj - wing + rx).append(',').append(t());
        sb.append(" L").append(rts());
        sb.append(" L").append(r() - wing).append(',').append(y() - 2f*ry);
        sb.append(" L").append(r()).append(',').append(b() - 4f*ry);
        sb.append(" L").append(r() - adj).append(',').append(b() - 4f*ry);
        sb.append(" L").append(r() - adj).append(',').append(b() - ry);
        sb.append(" A").append(rx).append(',').append(ry).append(getArcString(0,0,1));
        sb.append(r() - adj - rx).append(',').append(b());
        sb.append(" L").append(l() + adj + rx).append(',').append(b());
        sb.append(" A").append(rx).append(',').append(ry).append(getArcString(0,0,1));
        sb.append(l() + adj).append(',').append(b() - ry);
        sb.append(" L").append(l() + adj).append(',').append(b() - 4f*ry);
        sb.append(" L").append(l()).append(',').append(b() - 4f*ry);
        sb.append(" L").append(l() + wing).append(',').append(y() - 2f*ry);
        sb.append(" Z");
        p3.setAttribute("d", sb.toString());

        shape.appendChild(p1);
        shape.appendChild(p2);
        shape.appendChild(p3);

        // fold lines
        sb.setLength(0);
        sb.append("M").append(l() + adj).append(',').append(t() + ry*3f);
        sb.append(" L").append(l() + adj).append(',').append(b() - ry);
        Element line1 = newPath(xmldoc);
        line1.setAttribute("d", sb.toString());

        sb.setLength(0);
        sb.append("M").append(r() - adj).append(',').append(t() + ry*3f);
        sb.append(" L").append(r() - adj).append(',').append(b() - ry);
        Element line2 = newPath(xmldoc);
        line2.setAttribute("d", sb.toString());

        shape.appendChild(line1);
        shape.appendChild(line2);

        setTextBox(l() + adj, t() + bandh, r() - adj, b() - ry);
        break;
      }

      case 54: { // ribbon with its ends folded up
        // Mirror of the previous ribbon: the band sits at the bottom and the ends rise above it;
        // bandh is the height left after the second adjust.
        adj = getAdjustWidth(0.25f);
        float bandh = h() - getAdjustHeight(0.875f,2);
        float rx    = w()*0.03125f;
        float ry    = bandh/4f;
        float wing  = w()*0.125f;

        shape = newG(xmldoc);
        Element p1 = newPath(xmldoc);
        Element p2 = newPath(xmldoc);
        Element p3 = newPath(xmldoc);

        sb.append(" M").append(l() + adj).append(',').append(y());
        sb.append(" L").append(l() + adj*3f/2f).append(',').append(y());
        sb.append(" L").append(l() + adj*3f/2f).append(',').append(b() - ry);
        sb.append(" L").append(l() + adj).append(',').append(b() - ry);
        sb.append(" Z");
        p1.setAttribute("d", sb.toString());
        setAdjustColor(p1,0.8f);

        sb.setLength(0);
        sb.append('M').append(r() - adj).append(',').append(y());
        sb.append(" L").append(r() - adj*3f/2f).append(',').append(y());
        sb.append(" L").append(r() - adj*3f/2f).append(',').append(b() - ry);
        sb.append(" L").append(r() - adj).append(',').append(b() - ry);
        sb.append(" Z");
        p2.setAttribute("d", sb.toString());
        setAdjustColor(p2,0.8f);

        sb.setLength(0);
        sb.append('M').append(lbs());
        sb.append(" L").append(l() + adj + wing - rx).append(',').append(b());
        sb.append(" A").append(rx).append(',').append(ry).append(getArcString(0,0,0));
        sb.append(l() + adj + wing - rx).append(',').append(b() - 2f*ry);
        sb.append(" L").append(l() + adj + rx).append(',').append(b() - 2f*ry);
        sb.append(" A").append(rx).append(',').append(ry).append(getArcString(0,0,1));
        sb.append(l() + adj + rx).append(',').append(b() - 4f*ry);
        sb.append(" L").append(r() - adj - rx).append(',').append(b() - 4f*ry);
        sb.append(" A").append(rx).append(',').append(ry).append(getArcString(0,0,1));
        sb.append(r() - adj - rx).append(',').append(b() - 2f*ry);
        sb.append(" L").append(r() - adj - wing + rx).append(',').append(b() - 2f*ry);
        sb.append(" A").append(rx).append(',').append(ry).append(getArcString(0,0,0));
        sb.append(r() - adj - wing + rx).append(',').append(b());
        sb.append(" L").append(rbs());
        sb.append(" L").append(r() - wing).append(',').append(y() + 2f*ry);
        sb.append(" L").append(r()).append(',').append(t() + 4f*ry);
        sb.append(" L").append(r() - adj).append(',').append(t() + 4f*ry);
        sb.append(" L").append(r() - adj).append(',').append(t() + ry);
        sb.append(" A").append(rx).append(',').append(ry).append(getArcString(0,0,0));
        sb.append(r() - adj - rx).append(',').append(t());
        sb.append(" L").append(l() + adj + rx).append(',').append(t());
        sb.append(" A").append(rx).append(',').append(ry).append(getArcString(0,0,0));
        sb.append(l() + adj).append(',').append(t() + ry);
        sb.append(" L").append(l() + adj).append(',').append(t() + 4f*ry);
        sb.append(" L").append(l()).append(',').append(t() + 4f*ry);
        sb.append(" L").append(l() + wing).append(',').append(y() + 2f*ry);
        sb.append(" Z");
        p3.setAttribute("d", sb.toString());

        shape.appendChild(p1);
        shape.appendChild(p2);
        shape.appendChild(p3);

        // fold lines
        sb.setLength(0);
        sb.append("M").append(l() + adj).append(',').append(b() - ry*3f);
        sb.append(" L").append(l() + adj).append(',').append(t() + ry);
        Element line1 = newPath(xmldoc);
        line1.setAttribute("d", sb.toString());

        sb.setLength(0);
        sb.append("M").append(r() - adj).append(',').append(b() - ry*3f);
        sb.append(" L").append(r() - adj).append(',').append(t() + ry);
        Element line2 = newPath(xmldoc);
        line2.setAttribute("d", sb.toString());

        shape.appendChild(line1);
        shape.appendChild(line2);

        setTextBox(l() + adj, t() + ry, r() - adj, b() - bandh);
        break;
      }

      case 55: // chevron
  
        shape = newPath(xmldoc);
        // Like the pointed pentagon, but with a notch cut into the left side at l()+(w-adj), y().
        adj   = getAdjustWidth(0.75f);
      
        sb.append('M').append(lts());
        sb.append(" L").append(l() + adj).append(',').append(t());
        sb.append(" L").append(r()).append(',').append(y());
        sb.append(" L").append(l() + adj).append(',').append(b());
        sb.append(" L").append(lbs());
        sb.append(" L").append(l() + (w() - adj)).append(',').append(y());
        sb.append(" Z"); 
      
        shape.setAttribute("d",sb.toString());
        mLineJoin = "miter";
        setTextBox(l()+ (w() - adj)/2f, t(), l() + adj, b());
        break;
        
      case 56: { // pentagon
      
        shape = newPath(xmldoc);
        // Apex at x(), t(), side points 0.382 of the height down, base corners 0.191 of the width
        // in from each side.
        adj       = w()*0.191f;
        float fromh  = h()*0.382f;
        sb.append('M').append(x()).append(',').append(t());
        sb.append(" L").append(r()).append(',').append(t() + fromh);
        sb.append(" L").append(r() - adj).append(',').append(b());
        sb.append(" L").append(l() + adj).append(',').append(b());
        sb.append(" L").append(l()).append(',').append(t() + fromh);
        sb.append(" Z");
      
        shape.setAttribute("d",sb.toString());
        mLineJoin = "miter";
        setTextBox(l() + adj, t() + fromh - fromh*adj*2/w(), 
                   r() - adj, b());
        break;
      }

      case 57: { // ring crossed by a diagonal bar
  
        // An outer ellipse plus two inner holes, one either side of a diagonal bar of width adj.
        // mw and mh locate the inner ellipse's 45-degree point, and hw and hh offset the bar's
        // edges from there. The holes are drawn with the opposite sweep to the outer ellipse.
        adj       = getAdjustWidth(0.125f);
        shape     = newPath(xmldoc);
        double ml  = w()/2.0;                 // outer half width
        double mt  = h()/2.0;                 // outer half height
        double irx = w()/2f - adj;            // inner half width
        double iry = h()/2f - adj*h()/w();    // inner half height
      
        sb.append('M').append(l()).append(',').append(y());
        sb.append(" A").append(ml).append(',').append(mt).append(getArcString(0,0,1));
        sb.append(r()).append(',').append(y());
        sb.append(" A").append(ml).append(',').append(mt).append(getArcString(0,0,1));
        sb.append(l()).append(',').append(y());
        sb.append(" Z");

        double cos  = Math.cos(Math.PI/4);
        double sin  = Math.sin(Math.PI/4);
        double cenx = x();
        double ceny = y();
        double mw   = irx*cos;
        double mh   = iry*sin;
        double hw   = adj/2.0*cos;
        double hh   = (double) adj*h()/(w()*2f)*sin;

        // the two holes on both sides of the bar
        sb.append(" M").append(cenx + mw + hw).append(',').append(ceny + mh - hh);
        sb.append(" A").append(irx).append(',').append(iry).append(getArcString(0,0,0));
        sb.append(cenx + irx*cos).append(',').append(ceny - iry*cos);
        sb.append(" A").append(irx).append(',').append(iry).append(getArcString(0,0,0));
        sb.append(cenx - mw + hw).append(',').append(ceny - mh - hh);
        sb.append(" Z");
      
        sb.append(" M").append(cenx - mw - hw).append(',').append(ceny - mh + hh);
        sb.append(" A").append(irx).append(',').append(iry).append(getArcString(0,0,0));
        sb.append(cenx - irx*cos).append(',').append(ceny + iry*cos);
        sb.append(" A").append(irx).append(',').append(iry).append(getArcString(0,0,0));
        sb.append(cenx + mw - hw).append(',').append(ceny + mh + hh);
        sb.append(" Z");
      
        shape.setAttribute("d",sb.toString());
        // The text box is the inner ellipse's bounds inset by 0.28298 of its radii on each side.
        double dx = irx*0.2829799950122833;
        double dy = iry*0.2829799950122833;

        setTextBox(x() - irx + dx, y() - iry + dy, x() + irx - dx, y() + iry - dy);
        break;
      }

      default:
        break;
      }

      // Second stage, for types 61 to 96; it runs only when the first switch produced nothing.
      if (shape == null) {
        switch (mShapeType) {

        case 61: { // rectangular callout
          
          shape = newPath(xmldoc);
          
          StringBuffer edge = new StringBuffer(50);

          float base_p  = 0.07f;
          float plusminus_p = 1.2f;

          // adj and plusminus_adj place the pointer tip relative to the top-left corner, as the dx
          // and dy passed to drawCallOutArrow.
          adj         = getAdjustWidth(base_p); 
          float plusminus_adj = getAdjustHeight(plusminus_p,2);

          trx_type    = drawCallOutArrow(shape,edge,l(),t(),w(),h(),adj,plusminus_adj);

          String ed_s = edge.toString();

          // The notch string is spliced in during the edge drawCallOutArrow chose: the left edge
          // after the start, the bottom after the bottom-left corner, the right after the
          // bottom-right corner, and the top after the top-right corner.
          sb.append('M').append(lts());
          if ((trx_type == 11) || (trx_type == -11)) sb.append(ed_s);
          sb.append(" L").append(lbs());
          if ((trx_type == -1) || (trx_type == -2)) sb.append(ed_s);
          sb.append(" L").append(rbs());
          if ((trx_type == 12) || (trx_type == -12)) sb.append(ed_s);
          sb.append(" L").append(rts());
          if ((trx_type == 1) || (trx_type == 2)) sb.append(ed_s);
          sb.append(" Z");

          shape.setAttribute("d",sb.toString());
          
          setTextBox(l(), t(), r(), b());
          break;
        }
    
        case 62: { // rounded rectangular callout
          
          shape = newPath(xmldoc);

          StringBuffer edge = new StringBuffer(50);

          adj         = getAdjustWidth(0.07f); 
          float plusminus_adj = getAdjustHeight(1.2f,2);

          // Same pointer logic with corners rounded to 16% of each dimension; the notch goes in
          // after the corner arc that begins each edge.
          double rx1 = w()*0.16;
          double ry1 = h()*0.16;
          
          trx_type    = drawCallOutArrow(shape,edge,l(),t(),w(),h(),adj,plusminus_adj);
          String ed_s = edge.toString();

          sb.append('M').append(l() + rx1).append(',').append(t());
          sb.append(" A").append(rx1).append(',').append(ry1).append(getArcString(0,0,0));
          sb.append(l()).append(',').append(t() + ry1);
          if ((trx_type == 11) || (trx_type == -11)) sb.append(ed_s);
          sb.append(" L").append(l()).append(',').append(b() - ry1);
          sb.append(" A").append(rx1).append(',').append(ry1).append(getArcString(0,0,0));
          sb.append(l() + rx1).append(',').append(b());
          if ((trx_type == -1) || (trx_type == -2)) sb.append(ed_s);
          sb.append(" L").append(r() - rx1).append(',').append(b());
          sb.append(" A").append(rx1).append(',').append(ry1).append(getArcString(0,0,0));
          sb.append(r()).append(',').append(b() - ry1);
          if ((trx_type == 12) || (trx_type == -12)) sb.append(ed_s);
          sb.append(" L").append(r()).append(',').append(t() + ry1);
          sb.append(" A").append(rx1).append(',').append(ry1).append(getArcString(0,0,0));
          sb.append(r() - rx1).append(',').append(t());
          if ((trx_type == 1) || (trx_type == 2)) sb.append(ed_s);
          sb.append(" Z");

          shape.setAttribute("d",sb.toString());
          // dm is 1 minus the square root of 2 over 2, the inset of a corner arc's 45-degree
          // point.
          double dm  = 0.2928900122642517;
          setTextBox(l() + rx1*dm, t() + ry1*dm, r() - rx1*dm, b() - ry1*dm);
          break;
        }

        case 63: { // elliptical callout
          shape = newPath(xmldoc);
          // The pointer tip is at (mainx, mainy), computed from two adjusts relative to the
          // top-left corner.
          adj         = getAdjustWidth(0.06f);
          float plusminus_adj = getAdjustHeight(1.2f,2);
          
          // tip of the pointer
          double mainx = l()+adj;
          double mainy = t()+plusminus_adj;
          
          double w2 = w()/2f;
          double h2 = h()/2f;

          // v is the tip's angle from the centre with y pointing up. pi is added when the tip lies
          // left of the centre, because atan only covers half a turn.
          double v  = Math.atan((y() - mainy)/(mainx - x()));
          if (mainx < x()) 
            v += Math.PI;
          // the pointer leaves the ellipse between these two angles
          double alpha1 = v - 0.20943951023931956;
          double alpha2 = v + 0.20943951023931956;
          double adelta = Math.PI/2;

          // The pointer leaves the ellipse 12 degrees (pi/15 radians) either side of v. sx, sy and
          // ex, ey are those two boundary points relative to the centre, with y negated when
          // written out.
          double sx = w2*Math.cos(alpha1);
          double sy = h2*Math.sin(alpha1);
          double ex = w2*Math.cos(alpha2);
          double ey = h2*Math.sin(alpha2);

          sb.append('M').append(x() + sx).append(',').append(y() - sy);
          sb.append(" L").append(mainx).append(',').append(mainy);
          sb.append(" L").append(x() + ex).append(',').append(y() - ey);

          // one arc to each axis point passed on the way back
          for (double alpha = alpha2; alpha + adelta < alpha1 + 2*Math.PI; alpha += adelta) {
            // Walking from alpha2 in quarter turns up to alpha1 plus a full turn, each step adds
            // an arc to the axis point that ends the quarter the angle lies in. The arc after the
            // loop returns to the start point.
            double newalpha = (alpha >= Math.PI + adelta) ? alpha - 2*Math.PI : alpha;
            if ((newalpha >= Math.PI) && (newalpha < Math.PI+adelta)) {
               sb.append(" A").append(w2).append(',').append(h2).append(getArcString(0,0,0));
               sb.append(x()).append(',').append(b());
            } else if ((newalpha >= -adelta) && (newalpha < 0d)) {
               sb.append(" A").append(w2).append(',').append(h2).append(getArcString(0,0,0));
               sb.append(r()).append(',').append(y());
            } else if ((newalpha >= 0d) && (newalpha < adelta)) {
               sb.append(" A").append(w2).append(',').append(h2).append(getArcString(0,0,0));
               sb.append(x()).append(',').append(t());
            } else if ((newalpha >= adelta) && (newalpha < Math.PI)) {
               sb.append(" A").append(w2).append(',').append(h2).append(getArcString(0,0,0));
               sb.append(l()).append(',').append(y());
            }
          }
          
          sb.append(" A").append(w2).append(',').append(h2).append(getArcString(0,0,0));
          sb.append(x() + sx).append(',').append(y() - sy);
          sb.append(" Z");
          shape.setAttribute("d",sb.toString());

          double ml = w()*0.1464466f;
          double mt = h()*0.1464466f;
          setTextBox(l() + ml, t() + mt, r() - ml, b() - mt);
          break;
        }
            
        case 64: { // wave

          // adj is the wave amplitude band and shift, from the second adjust, skews the wave
          // sideways. depth is adj times the square root of 2, and slope sets how far the control
          // points lean. The top edge runs left to right and the bottom edge right to left, each
          // as two cubic curves.
          adj   = getAdjustHeight(0.125f);
          float shift = (w()/2.f - getAdjustWidth(0.5f,2))*2f;

          Math.atan((double) adj/shift);

          double depth = adj*1.414213562373;
          double slope = (double) (h() - adj*2f)/((h() - adj*2f)/4f + (shift < 0f ? -shift : shift));

          // top edge
          double tx0 = shift > 0f ? l() + shift : l();
          double ty  = t() + adj;
          double tx2 = shift < 0f ? r() + shift : r();
          double tx1 = (tx0 + tx2)/2.0;
          double c1x = tx0 + depth/slope;
          double c1y = ty - depth;
          double c2x = (tx0 + tx1)/2.0 + depth/slope;
          double c3x = (tx1 + tx2)/2.0 - depth/slope;
          double c3y = ty + depth;
          double c4x = tx2 - depth/slope;

          // bottom edge
          double bx0 = shift > 0f ? r() - shift : r();
          double by  = b() - adj;
          double bx2 = shift < 0f ? l() - shift : l();
          double bx1 = (bx0 + bx2)/2.0;
          double c5x = bx0 - depth/slope;
          double c5y = by + depth;
          double c6x = (bx0 + bx1)/2.0 - depth/slope;
          double c7x = (bx1 + bx2)/2.0 + depth/slope;
          double c7y = by - depth;
          double c8x = bx2 + depth/slope;

          shape = newPath(xmldoc);
          sb.append('M').append(tx0).append(',').append(ty);
          sb.append(" C").append(c1x).append(' ').append(c1y).append(' ').append(c2x).append(' ').append(c1y)
            .append(' ').append(tx1).append(' ').append(ty);
          sb.append(" C").append(c3x).append(' ').append(c3y).append(' ').append(c4x).append(' ').append(c3y)
            .append(' ').append(tx2).append(' ').append(ty);
          sb.append(" L").append(bx0).append(',').append(b() - adj);
          sb.append(" C").append(c5x).append(' ').append(c5y).append(' ').append(c6x).append(' ').append(c5y)
            .append(' ').append(bx1).append(' ').append(by);
          sb.append(" C").append(c7x).append(' ').append(c7y).append(' ').append(c8x).append(' ').append(c7y)
            .append(' ').append(bx2).append(' ').append(by);
          sb.append(" Z");

          shape.setAttribute("d",sb.toString());
          setTextBox(l(), t() + 2f*adj, r(), b() - 2f*adj);
          break;
        }
            
        case 65: { // page with a folded corner
         
          // adj is where the fold meets the bottom edge and adjh the matching height on the right
          // edge, scaled by h/w. The fold triangle is tinted 0.8 and appended first; the page is
          // drawn only while adj is below w.
          adj   = getAdjustWidth(0.875f);
          float adjh   = h()*adj/w();

          shape = newG(xmldoc);
          Element fold = newPath(xmldoc);
          sb.append('M').append(l() + adj).append(',').append(b());
          sb.append(" L").append(x()).append(',').append(y());
          sb.append(" L").append(r()).append(',').append(t() + adjh);
          sb.append(" Z");
          fold.setAttribute("d",sb.toString());
          setAdjustColor(fold,0.8f);
          shape.appendChild(fold);

          if (adj < w()) {
            Element page = newPath(xmldoc);
            float foldx  = l() + adj;
            float bottom = b();
            float right  = r();
            float foldy  = t() + adjh;
            // curvex uses the cosine of 80 degrees (1.3962634 radians) to pull the curve's start
            // back from r(). The two control points lie 80% of the way from the fold toward the
            // curve start and toward the right edge.
            float curvex = r() - (w() - adj)*(1f - (float) Math.cos(1.3962634015954636));
            float curvey = foldy;
            float c1x    = foldx + (curvex - foldx)*0.8f;
            float c1y    = bottom + (curvey - bottom)*0.8f;
            float c2x    = foldx + (right - foldx)*0.8f;
            float c2y    = c1y;

            sb.setLength(0);
            sb.append('M').append(lts());
            sb.append(" L").append(lts());
            sb.append(" L").append(lbs());
            sb.append(" L").append(foldx).append(',').append(bottom);
            sb.append(" L").append(curvex).append(',').append(curvey);
            sb.append(" C").append(c1x).append(' ').append(c1y).append(' ').append(c2x).append(' ').append(c2y)
              .append(' ').append(right).append(' ').append(foldy);
            sb.append(" L").append(rts());
            sb.append(" Z");
            page.setAttribute("d",sb.toString());
            shape.appendChild(page);
          }

          setTextBox(l(), t(), r(), b()-(h()-adjh));
          break;
        }

        case 66: { // arrow pointing left
          shape = newPath(xmldoc);
          // Left arrow drawn from the bottom-right corner of the shaft: kind 3 with shaft length
          // w-adj and head length adj.
          adj         = getAdjustWidth(0.25f);
          float adjh0  = getAdjustHeight(0.25f,2);

          sb.append("M").append(r()).append(',').append(b() - adjh0);
          sb.append(drawArrowString(3,h()-adjh0*2f,h(),w()-adj,adj));
          sb.append(" Z");

          shape.setAttribute("d",sb.toString());
          mLineJoin = "miter";

          setTextBox(l() + adj/2f, t() + adjh0, r(), b() - adjh0);
          break;
        }

        case 67: { // arrow pointing down
          shape       = newPath(xmldoc);
          // Down arrow drawn from the top-right corner of the shaft: kind 2 with shaft length adj
          // and head length h-adj.
          adj         = getAdjustHeight(0.75f);
          float adj1   = getAdjustWidth(0.25f,2);     

          sb.append("M").append(r() - adj1).append(',').append(t());
          sb.append(drawArrowString(2,w()-adj1*2f,w(),adj,h()-adj));
          sb.append(" Z");

          shape.setAttribute("d",sb.toString());
          mLineJoin = "miter";

          setTextBox(l() + adj1, t(), r()-adj1, b()-(h()-adj)/2f);
          break;
        }

        case 68: { // arrow pointing up
          shape       = newPath(xmldoc);
          // Up arrow drawn from the bottom-left corner of the shaft: kind 1 with shaft length
          // h-adj and head length adj.
          adj         = getAdjustHeight(0.25f);       
          float adj1   = getAdjustWidth(0.25f,2);
         
          sb.append("M").append(l() + adj1).append(',').append(b());
          sb.append(drawArrowString(1,w()-adj1*2f,w(),h()-adj,adj));
          sb.append(" Z");

          shape.setAttribute("d",sb.toString());
          mLineJoin = "miter";

          setTextBox(l() + adj1, t() + adj/2f, r()-adj1, b());
          break;
        }

        case 69: { // arrow pointing left and right

          shape = newPath(xmldoc);
          
          // Starting at the top centre, a right arrow and then a left arrow, each with shaft
          // w/2-adj and head adj. Each ends where the other began, closing one outline.
          adj   = getAdjustWidth(0.2f);
          float adjh  = getAdjustHeight(0.25f,2);

          sb.append("M").append(x()).append(',').append(t() + adjh);
          sb.append(drawArrowString(4,h()-adjh*2f,h(),w()/2f-adj,adj));
          sb.append(drawArrowString(3,h()-adjh*2f,h(),w()/2f-adj,adj));
          sb.append(" Z");

          shape.setAttribute("d",sb.toString());
          mLineJoin = "miter";

          setTextBox(l() + adj/2f, t() + adjh, r() - adj/2f, b() - adjh);
          break;
        }

        case 70: { // arrow pointing up and down
          shape = newPath(xmldoc);

          // Starting at the shaft's left side at mid-height, an up arrow and then a down arrow,
          // each with shaft h/2-adjh and head adjh, closing on the start.
          adj   = getAdjustWidth(0.25f);
          float adjh  = getAdjustHeight(0.2f,2);

          sb.append("M").append(l() + adj).append(',').append(y());
          sb.append(drawArrowString(1,w()-adj*2f,w(),h()/2f-adjh,adjh));
          sb.append(drawArrowString(2,w()-adj*2f,w(),h()/2f-adjh,adjh));
          sb.append(" Z");

          shape.setAttribute("d",sb.toString());
          mLineJoin = "miter";

          setTextBox(l() + adj, t() + adjh/2f, r() - adj, b() - adjh/2f);
          break;
        }

        case 71: // Irregular seal 1
          // The seals and the lightning bolt scale their fixed point tables to the box and take
          // their text boxes from the matching fraction tables.
          shape = getPathElementByPoints(xmldoc,SHP_IRREGULARSEAL1_POINTS,
                                          l(), t(), w(), h());

          setTextBox(l() + w()*SHP_IRREGULARSEAL1_TEXTBOX[0], t() + h()*SHP_IRREGULARSEAL1_TEXTBOX[1],
                     l() + w()*SHP_IRREGULARSEAL1_TEXTBOX[2], t() + h()*SHP_IRREGULARSEAL1_TEXTBOX[3]);
          mLineJoin = "miter";
          break;
      
        case 72: // Irregular seal 2
          shape = getPathElementByPoints(xmldoc,SHP_IRREGULARSEAL2_POINTS,
                                        l(), t(), w(), h());
          setTextBox(l() + w()*SHP_IRREGULARSEAL2_TEXTBOX[0], t() + h()*SHP_IRREGULARSEAL2_TEXTBOX[1],
                     l() + w()*SHP_IRREGULARSEAL2_TEXTBOX[2], t() + h()*SHP_IRREGULARSEAL2_TEXTBOX[3]);
          mLineJoin = "miter";
          break;

        case 73: // Lightning Bolt
          shape = getPathElementByPoints(xmldoc,SHP_LIGHTNING_BOLT_POINTS,
                                        l(), t(), w(), h());
          setTextBox(l() + w()*SHP_LIGHTNING_BOLT_POINTS_TEXTBOX[0], t() + h()*SHP_LIGHTNING_BOLT_POINTS_TEXTBOX[1],
                     l() + w()*SHP_LIGHTNING_BOLT_POINTS_TEXTBOX[2], t() + h()*SHP_LIGHTNING_BOLT_POINTS_TEXTBOX[3]);
          mLineJoin = "miter";
          break;

        case 74: { // heart
          shape = newPath(xmldoc);
          // Six arcs of radii 27% of the width and 24% of the height, starting at the bottom
          // point; aw_y puts the dip between the two lobes a tenth of the height down.
          double nap3  = w()*0.025;
          double appr  = h()*0.354; 
          double rt1   = w()*0.27;
          double rt2   = h()*0.24;
          double aw_x  = x();
          double aw_y  = h()*0.1; 
            
          sb.append('M').append(x()).append(',').append(b());
          sb.append(" L").append(l() + nap3).append(',').append(t()+appr);
          sb.append(" A").append(rt1).append(',').append(rt2).append(getArcString(0,0,1));
          sb.append(l()).append(',').append(t()+rt2);
          sb.append(" A").append(rt1).append(',').append(rt2).append(getArcString(0,0,1));
          sb.append(l()+ rt1).append(',').append(t());
          sb.append(" A").append(rt1).append(',').append(rt2).append(getArcString(0,0,1));
          sb.append(aw_x).append(',').append(t()+aw_y);
          sb.append(" A").append(rt1).append(',').append(rt2).append(getArcString(0,0,1));
          sb.append(r()-rt1).append(',').append(t());
          sb.append(" A").append(rt1).append(',').append(rt2).append(getArcString(0,0,1));
          sb.append(r()).append(',').append(t()+rt2);
          sb.append(" A").append(rt1).append(',').append(rt2).append(getArcString(0,0,1));
          sb.append(r()-nap3).append(',').append(t()+appr);
          sb.append(" Z" );
                
          shape.setAttribute("d",sb.toString());
          double tx       = w()/4f + nap3/2.0;
          setTextBox(l()+tx, t()+aw_y, r()-tx, b() - (h()-appr)*tx*2.0/w());
          break;
        }
              
        case 75:
        case 202: { // picture
 
          // The RTFImage stored under "pib" is laid out in the box and renders into a new group.
          // Brightness, gray and bi-level values go into its properties only when nonzero,
          // contrast only when not 65536, and the description when present. Without a picture a
          // plain rectangle is drawn.
          RTFImage shapePicture = (RTFImage) mUnresolvedProperties.get("pib"); 
          if (shapePicture != null) {
            shape = newG(xmldoc);
            shapePicture.setShapeParameter(l(), t(), w(), h()); 
            Hashtable picProperties = shapePicture.getProperties();
            if (mPictureBrightness != 0) {
              picProperties.put("pictureBrightness", String.valueOf(mPictureBrightness));
            }            
            if (mPictureContrast != 65536) {
              picProperties.put("pictureContrast", String.valueOf(mPictureContrast));
            }
            if (mPictureGray != 0) {
              picProperties.put("pictureGray", String.valueOf(mPictureGray));
            }
            if (mPictureBiLevel != 0) {
              picProperties.put("pictureBiLevel", String.valueOf(mPictureBiLevel));
            }
            if (mUnresolvedProperties.containsKey("wzDescription"))
              picProperties.put("wzDescription",mUnresolvedProperties.get("wzDescription"));
            shapePicture.getTransformedFO(xmldoc, shape.getParentNode(), shape);
          } else {
            shape = newRect(xmldoc);
            shape.setAttribute("x",      mS(l()));
            shape.setAttribute("y",      mS(t()));
            shape.setAttribute("width",  mS(w()));
            shape.setAttribute("height", mS(h()));
            mLineJoin = "miter";
          }
          setTextBox(l(), t(), r(), b());
          break;
        }
              
        case 76: { // arrow pointing in four directions
          // adjw sets the shaft width, adj the head width and adjh the head length; vertical sizes
          // are the horizontal ones times h/w. The outline is four arrows in turn, up, right, down
          // and left, each starting where the last ended.
          adj   = getAdjustWidth(0.3f);
          float adjw  = getAdjustWidth(0.4f,2);
          float adjh  = getAdjustHeight(0.2f,3);
          shape = newPath(xmldoc);

          float hw            = h()/w();
          float inside_w      = w() - adjw*2f;
          float outside_w     = w() - adj*2f;
          float inside_h      = inside_w*hw;
          float outside_h     = outside_w*hw;
          float sttr          = (h() - inside_h)/2f - adjh;
          float aw            = adjh;
          float as            = aw/hw;
          float entr          = (w() - inside_w)/2f - as;

          sb.append('M').append(l() + entr + as).append(',').append(t() + sttr + aw);
          sb.append(drawArrowString(1,inside_w,outside_w,sttr,aw));
          sb.append(drawArrowString(4,inside_h,outside_h,entr,as));
          sb.append(drawArrowString(2,inside_w,outside_w,sttr,aw));
          sb.append(drawArrowString(3,inside_h,outside_h,entr,as));
          sb.append(" Z");

          shape.setAttribute("d",sb.toString());
          mLineJoin = "miter";
          
          setTextBox(l() + as/2f, t() + sttr + aw, r() - as/2f, b() - sttr - aw);
          break;
        }

        case 77: { // box with an arrow pointing left
          shape = newPath(xmldoc);
          // Box from l()+adj to the right edge, with a left-pointing arrow out of its left side:
          // shaft height h-2*adjh1, head height h-2*adjh.
          adj   = getAdjustWidth(0.33333334f);
          float adjh  = getAdjustHeight(0.25f,2);
          float adjw  = getAdjustWidth(0.16666667f,3);
          float adjh1 = getAdjustHeight(0.375f,4);
          
          sb.append('M').append(l() + adj).append(',').append(t() + adjh1);
          sb.append(" L").append(l() + adj).append(',').append(t());
          sb.append(" L").append(rts());
          sb.append(" L").append(rbs());
          sb.append(" L").append(l() + adj).append(',').append(b());
          sb.append(" L").append(l() + adj).append(',').append(b() - adjh1);
          sb.append(drawArrowString(3,h()-adjh1*2f,h()-adjh*2f,adj-adjw,adjw));
          sb.append(" Z");
         
          shape.setAttribute("d",sb.toString());
          mLineJoin = "miter";

          setTextBox(l() + adj, t(), r(), b());
          break;
        }

        case 78: { // box with an arrow pointing right
          shape = newPath(xmldoc);
          // Mirror image: the box runs from the left edge to l()+adj, with an arrow pointing
          // toward r().
          adj   = getAdjustWidth(0.6666667f);
          float adjh  = getAdjustHeight(0.25f,2);
          float adjw  = getAdjustWidth(0.8333333f,3);
          float adjh1 = getAdjustHeight(0.375f,4);
          
          sb.append('M').append(l() + adj).append(',').append(b() - adjh1);
          sb.append(" L").append(l() + adj).append(',').append(b());
          sb.append(" L").append(lbs());
          sb.append(" L").append(lts());
          sb.append(" L").append(l() + adj).append(',').append(t());
          sb.append(" L").append(l() + adj).append(',').append(t() + adjh1);
          sb.append(drawArrowString(4,h()-adjh1*2f,h()-adjh*2f,adjw-adj,w()-adjw));
          sb.append(" Z");
         
          shape.setAttribute("d", sb.toString());
          mLineJoin = "miter";

          setTextBox(l(), t(), l() + adj, b());
          break;
        }

        case 79: { // box with an arrow pointing up
          shape = newPath(xmldoc);
          // Same pattern turned upward: adj is the box's top and the arrow rises from it.
          adj         = getAdjustHeight(0.33333334f);
          float adjw        = getAdjustWidth(0.25f,2);
          float adjh        = getAdjustHeight(0.16666667f,3);
          float adjw1       = getAdjustWidth(0.375f,4);

          sb.append('M').append(r() - adjw1).append(',').append(t() + adj);
          sb.append(" L").append(r()).append(',').append(t() + adj);
          sb.append(" L").append(rbs());
          sb.append(" L").append(lbs());
          sb.append(" L").append(l()).append(',').append(t() + adj);
          sb.append(" L").append(l() + adjw1).append(',').append(t() + adj);
          sb.append(drawArrowString(1,w()-adjw1*2f,w()-adjw*2f,adj-adjh,adjh));
          sb.append(" Z");
          
          shape.setAttribute("d", sb.toString());
          mLineJoin = "miter";

          setTextBox(l(), t() + adj, r(), b());
          break;
        }

        case 80: { // box with an arrow pointing down
          shape = newPath(xmldoc);
          // adj is the box's bottom, and the arrow points down from it.
          adj         = getAdjustHeight(0.6666667f);
          float adjw        = getAdjustWidth(0.25f,2);
          float adjh        = getAdjustHeight(0.8333333f,3);
          float adjw1       = getAdjustWidth(0.375f,4);
          
          sb.append('M').append(l() + adjw1).append(',').append(t() + adj);
          sb.append(" L").append(l()).append(',').append(t() + adj);
          sb.append(" L").append(lts());
          sb.append(" L").append(rts());
          sb.append(" L").append(r()).append(',').append(t() + adj);
          sb.append(" L").append(r() - adjw1).append(',').append(t() + adj);
          sb.append(drawArrowString(2,w()-adjw1*2f,w()-adjw*2f,adjh-adj,h()-adjh));
          sb.append(" Z");
      
          shape.setAttribute("d", sb.toString());
          mLineJoin = "miter";
        
          setTextBox(l(), t(), r(), t() + adj);
          break;
        }
        
        case 81: { // box with arrows pointing left and right
          shape = newPath(xmldoc);
          // A box in the middle with arrows out of both sides, the right one drawn first.
          adj   = getAdjustWidth(0.25f);
          float adjh  = getAdjustHeight(0.25f,2);
          float adjw  = getAdjustWidth(0.125f,3);
          float adjh1 = getAdjustHeight(0.375f,4);
         
          sb.append('M').append(l() + adj).append(',').append(t() + adjh1);
          sb.append(" L").append(l() + adj).append(',').append(t());
          sb.append(" L").append(r() - adj).append(',').append(t());
          sb.append(" L").append(r() - adj).append(',').append(t() + adjh1);
          sb.append(drawArrowString(4,h()-adjh1*2f,h()-adjh*2f,adj-adjw,adjw));
          sb.append(" L").append(r() - adj).append(',').append(b());
          sb.append(" L").append(l() + adj).append(',').append(b());
          sb.append(" L").append(l() + adj).append(',').append(b() - adjh1);
          sb.append(drawArrowString(3,h()-adjh1*2f,h()-adjh*2f,adj-adjw,adjw));
          sb.append(" Z");
       
          shape.setAttribute("d",sb.toString());
          mLineJoin = "miter";
   
          setTextBox(l() + adj , t(), r() - adj, b());
          break;
        }

        case 82: { // box with arrows pointing up and down
          shape = newPath(xmldoc);
          // A box in the middle with arrows out of the top and bottom, the down arrow drawn first.
          adj   = getAdjustHeight(0.25f);
          float adjw  = getAdjustWidth(0.25f,2);
          float adjh  = getAdjustHeight(0.125f,3);
          float adjw1 = getAdjustWidth(0.375f,4);
          
          sb.append('M').append(r() - adjw1).append(',').append(t() + adj);
          sb.append(" L").append(r()).append(',').append(t() + adj);
          sb.append(" L").append(r()).append(',').append(b() - adj);
          sb.append(" L").append(r() - adjw1).append(',').append(b() - adj);
          sb.append(drawArrowString(2,w()-adjw1*2f,w()-adjw*2f,adj-adjh,adjh));
          sb.append(" L").append(l()).append(',').append(b() - adj);
          sb.append(" L").append(l()).append(',').append(t() + adj);
          sb.append(" L").append(l() + adjw1).append(',').append(t() + adj);
          sb.append(drawArrowString(1,w()-adjw1*2f,w()-adjw*2f,adj-adjh,adjh));
          sb.append(" Z");
          
          shape.setAttribute("d", sb.toString());
          mLineJoin = "miter";
          setTextBox(l(), t() + adj, r(), b() - adj);
          break;
        }

        case 83: { // box with arrows pointing in four directions
          shape = newPath(xmldoc);
          // dtrx1 and dtrx2 are the shaft and head widths and dtry1 and dtry2 the shaft and head
          // lengths, scaled by h/w for the side arrows. aacc and aup are the straight box segments
          // between the arrows.
          adj   = getAdjustHeight(0.25f);
          float adjw  = getAdjustWidth(0.375f,2);
          float adjh  = getAdjustHeight(0.125f,3);
          float adjw1 = getAdjustWidth(0.4375f,4);

          float hw         = h()/w();
          float dtrx1      = (adjw1-adjw)*2f;
          float dtrx2      = w()-adjw*2f;
          float dtry1      = adj-adjh;
          float dtry2      = adjh;
          float scale_w    = hw*dtrx1;
          float scale_h    = hw*dtrx2;
          float dtr_x      = dtry1/hw;
          float dtr_y      = dtry2/hw;
          // lengths of the box sides beside the arrows
          float aacc       = (w() - (dtr_y + dtr_x)*2f - dtrx1)/2f;
          float aup        = (h() - (dtry2 + dtry1)*2f - scale_w)/2f;
          
          sb.append('M').append(l() + dtr_x + dtr_y).append(',').append(t() + dtry1 + dtry2 + aup);
          sb.append(" l0,").append(-aup);
          sb.append(" l").append(aacc).append(",0"); 
          sb.append(drawArrowString(1,dtrx1,dtrx2,dtry1,dtry2));
          sb.append(" l").append(aacc).append(",0");
          sb.append(" l0,").append(aup);
          sb.append(drawArrowString(4,scale_w,scale_h,dtr_x,dtr_y));
          sb.append(" l0,").append(aup);
          sb.append(" l").append(-aacc).append(",0");
          sb.append(drawArrowString(2,dtrx1,dtrx2,dtry1,dtry2));
          sb.append(" l").append(-aacc).append(",0");   
          sb.append(" l0,").append(-aup);
          sb.append(drawArrowString(3,scale_w,scale_h,dtr_x,dtr_y));
          sb.append(" Z");
          
          shape.setAttribute("d",sb.toString());
          mLineJoin = "miter";
          setTextBox(l() + dtr_x + dtr_y , t() + dtry1 + dtry2, 
                     r() - dtr_x - dtr_y, b() - dtry1 - dtry2);
          break;
        }

        case 84: { // bevel
          // adj is the bevel depth, computed with 0.1 from the width when portrait and from the
          // height when landscape. p1 holds the top face and the inner square; p2, p3 and p4 are
          // the right, bottom and left faces, tinted 0.5, 0.8 and 1.4.
          adj   = (!landscape())
                  ? getAdjustWidth(0.1f)
                  : getAdjustHeight(0.1f);
          
          shape      = newG(xmldoc);
          Element p1 = newPath(xmldoc);
          Element p2 = newPath(xmldoc);
          Element p3 = newPath(xmldoc);
          Element p4 = newPath(xmldoc);
          setAdjustColor(p2,0.5f);
          setAdjustColor(p3,0.8f);
          setAdjustColor(p4,1.4f);
          shape.appendChild(p1);
          shape.appendChild(p2);
          shape.appendChild(p3);
          shape.appendChild(p4);
          
          // top face and inner box
          sb.append('M').append(lts());
          sb.append(" L").append(rts());
          sb.append(" L").append(r() - adj).append(',').append(t() + adj);
          sb.append(" L").append(r() - adj).append(',').append(b() - adj);
          sb.append(" L").append(l() + adj).append(',').append(b() - adj);
          sb.append(" L").append(l() + adj).append(',').append(t() + adj);
          sb.append(" L").append(r() - adj).append(',').append(t() + adj);
          sb.append(" L").append(l() + adj).append(',').append(t() + adj);
          sb.append(" Z");
          p1.setAttribute("d",sb.toString());
          
          // right face
          sb.setLength(0);
          sb.append('M').append(rts());
          sb.append(" L").append(rbs());
          sb.append(" L").append(r() - adj).append(',').append(b() - adj);
          sb.append(" L").append(r() - adj).append(',').append(t() + adj);
          sb.append(" Z"); 
          p2.setAttribute("d",sb.toString());
          
          // bottom face
          sb.setLength(0);
          sb.append('M').append(lbs());
          sb.append(" L").append(l() + adj).append(',').append(b() - adj);
          sb.append(" L").append(r() - adj).append(',').append(b() - adj);
          sb.append(" L").append(rbs());
          sb.append(" Z");
          p3.setAttribute("d",sb.toString());
          
          // left face
          sb.setLength(0);
          sb.append('M').append(lbs());
          sb.append(" L").append(lts());
          sb.append(" L").append(l() + adj).append(',').append(t() + adj);
          sb.append(" L").append(l() + adj).append(',').append(b() - adj);
          sb.append(" Z");
          p4.setAttribute("d",sb.toString());
          
          setTextBox(l() + adj, t() + adj, r() - adj, b() - adj);
          break;
        }
          
        case 85: { // left bracket
          shape = newPath(xmldoc);
          // Arc from top-right to the left side, straight down, and an arc to bottom-right, with
          // radii w and adj; unfilled.
          adj = getAdjustHeight(0.08f);
          sb.append('M').append(rts()).
             append(" A").append(w()).append(',')
                         .append(adj)
                          .append(getArcString(0,0,0));
          sb.append(l()).append(',').append(t()+adj);
          sb.append(" L").append(l()).append(',').append(b()-adj);
          sb.append(" A").append(w()).append(',')
                        .append(adj)
                        .append(getArcString(0,0,0))
                        .append(rbs());
          mFFilled = 0;
          shape.setAttribute("d",sb.toString());
          double mx = 0.29289f*w(), my = 0.29289f*adj;
          setTextBox(l() + mx, t() + my, r(), b() - my);
          break;
        }
  
        case 86: { // right bracket
          shape = newPath(xmldoc);

          // Mirror of the left bracket with the opposite sweep; unfilled.
          adj = getAdjustHeight(0.08f);

          sb.append('M').append(lts());
          sb.append(" A").append(w()).append(',')
                          .append(adj).append(getArcString(0,0,1));
          sb.append(r()).append(',').append(t()+adj);
          sb.append(" L").append(r()).append(',').append(b()-adj);
          sb.append(" A").append(w()).append(',')
                        .append(adj)
                        .append(getArcString(0,0,1))
                        .append(lbs());
          mFFilled = 0;
          shape.setAttribute("d",sb.toString());
          double mx = 0.29289f*w(), my = 0.29289f*adj;
          setTextBox(l(), t() + my, r() - mx, b() - my);
          break;
        }
  
        case 87: { // left brace
          shape = newPath(xmldoc);
          
          // Two end arcs and two middle arcs of width w/2; the middle arcs meet at l(), y(), which
          // forms the brace's point. Unfilled.
          adj = getAdjustHeight(0.08f);
          sb.append('M').append(rts())
            .append(" A").append(w()/2f).append(',').append(adj).append(getArcString(0,0,0));
          sb.append(x()).append(',').append(t()+adj);
          sb.append(" L").append(x()).append(',').append(y()-adj);
          sb.append(" A").append(w()/2f).append(',').append(adj).append(getArcString(0,0,1)).append(l())
                        .append(',').append(y());
          sb.append(" A").append(w()/2f).append(',').append(adj).append(getArcString(0,0,1)).append(x())
                        .append(',').append(y()+adj);
          sb.append(" L").append(x()).append(',').append(b()-adj);
          sb.append(" A").append(w()).append(',').append(adj).append(getArcString(0,0,0)).append(rbs());
          mFFilled = 0;
          shape.setAttribute("d",sb.toString());
          double mx = 0.29289f*w()/2f, my = 0.29289f*adj;
          setTextBox(x() + mx, t() + my, r(), b() - my);
          break;
        }
  
        case 88: { // right brace
          shape = newPath(xmldoc);
          
          // Mirror of the left brace, with its point at r(), y().
          adj = getAdjustHeight(0.08f);
          sb.append('M').append(lts())
            .append(" A").append(w()/2f).append(',').append(adj).append(getArcString(0,0,1));
          sb.append(x()).append(',').append(t()+adj);
          sb.append(" L").append(x()).append(',').append(y()-adj);
          sb.append(" A").append(w()/2f).append(',').append(adj)
                        .append(getArcString(0,0,0));
          sb.append(r()).append(',').append(y());
          sb.append(" A").append(w()/2f).append(',').append(adj)
                        .append(getArcString(0,0,0));
          sb.append(x()).append(',').append(y()+adj);
          sb.append(" L").append(x()).append(',').append(b()-adj);
          sb.append(" A").append(w()).append(',')
                        .append(adj)
                        .append(getArcString(0,0,1))
                        .append(lbs());
          mFFilled = 0;
          shape.setAttribute("d",sb.toString());
          double mx = 0.29289f*w()/2f, my = 0.29289f*adj;
          setTextBox(l(), t() + my, x() - mx, b() - my);
          break;
        }
          
        case 89: { // arrow pointing left and up
          // adj and adjw set the head and shaft widths and adjh the head length; the same
          // proportions are carried to the other axis through h/w. The outline is an up arrow, a
          // short straight piece, then a left arrow.
          adj   = getAdjustWidth(0.44f);
          float adjw  = getAdjustWidth(0.86f);
          float adjh  = getAdjustHeight(0.25f,2);
          
          shape = newPath(xmldoc);
          float hw       = h()/w();
          float outer_w  = w() - adj;
          float inner_w  = outer_w - (w() - adjw)*2f;
          float sttr     = adjh;
          float outer_h  = outer_w*hw;
          float inner_h  = inner_w*hw;
          float entr     = h() - sttr - (outer_h + inner_h)/2f;
          float sttr_w   = sttr/hw;
          float entd     = w() - sttr_w - (outer_w + inner_w)/2f;
          
          sb.append('M').append(l() + sttr_w + entd).append(',').append(t() + sttr + entr);
          sb.append(drawArrowString(1,inner_w,outer_w,entr,sttr));
          sb.append("l0,").append(inner_h);
          sb.append('l').append(-inner_w).append(",0");
          sb.append(drawArrowString(3,inner_h,outer_h,entd,sttr_w));
          sb.append(" Z");
          
          shape.setAttribute("d",sb.toString());
          setTextBox(l() + sttr_w/2f, t() + sttr + entr,
                     r() - (outer_w - inner_w)/2f, 
                     b() - (outer_h - inner_h)/2f);
          break;
        }
          
        case 90: { // bent arrow pointing up
          // A horizontal arm from the left edge turns into an up arrow near the right, and the
          // outline returns down to the bottom-left.
          adj   = getAdjustWidth(0.44f);
          float adjw  = getAdjustWidth(0.86f);
          float adjh  = getAdjustHeight(0.35f);
         
          shape = newPath(xmldoc);
          float hw       = h()/w();
          float outer_w  = w() - adj;
          float inner_w  = outer_w - (w() - adjw)*2f;
          float sttr     = adjh;
          float entr     = h() - hw*inner_w - sttr;
         
          sb.append('M').append(l()).append(',').append(t() + sttr + entr);
          sb.append('l').append(w()-(outer_w+inner_w)/2f).append(",0");
          sb.append(drawArrowString(1,inner_w,outer_w,entr,sttr));
          sb.append("l0,").append(hw*inner_w);
          sb.append(" L").append(lbs());
          sb.append(" Z");
         
          shape.setAttribute("d",sb.toString());
          setTextBox(l(), t() + sttr + entr, r() - (outer_w - inner_w)/2f, b());
          break;
        }
          
        case 91: { // bent arrow pointing right
          // sbas is the height of the bend's base, arho the shaft thickness and aw the head
          // length. Arcs of radii fold and fne, and fl and adjh, form the bend.
          adj         = getAdjustWidth(0.7f);
          float adjh  = getAdjustHeight(0.14f,2);
          
          shape = newPath(xmldoc);
          float wh   = w()/h();
          float sbas = h()*0.56f;
          float arho = sbas - adjh*2f;
          float aw   = w() - adj;
          float gap  = 0f;
          float fw   = wh*arho;
          float fold = adj;
          float fne  = sbas - adjh;
          float fl   = w() - fw - aw;

          sb.append('M').append(lbs());
          sb.append(" L").append(l()).append(',').append(t()+sbas);
          sb.append(" A").append(fold).append(' ').append(fne).append(getArcString(0,0,1));
          sb.append(l()+adj).append(' ').append(t()+sbas-fne);
          sb.append(drawArrowString(4,arho,sbas,gap,aw));
          sb.append(" A").append(fl).append(' ').append(adjh).append(getArcString(0,0,0));
          sb.append(l()+fw).append(' ').append(t()+sbas);
          sb.append(" L").append(l()+fw).append(',').append(b());
          sb.append(" Z");

          shape.setAttribute("d", sb.toString());
          setTextBox(l()+adj-aw/2f, t()+adjh, r()-aw/2f, t()+adjh+arho);
          break;
        }
        
        case 93: { // striped arrow pointing right
          // Two bars at the left, then a right arrow starting five stripe widths in.
          adj        = getAdjustWidth(0.75f);
          float adjh = getAdjustHeight(0.25f,2);
          float adjw = w() * 0.03125f;
          float barh = h() - adjh*2f;
          
          shape      = newG(xmldoc);
          Element p1 = newRect(xmldoc);
          p1.setAttribute("x",mS(l()));
          p1.setAttribute("y",mS(t()+adjh));
          p1.setAttribute("w",mS(adjw));
          p1.setAttribute("h",mS(barh));
          shape.appendChild(p1);

          Element p2 = newRect(xmldoc);
          p2.setAttribute("x",mS(l() + adjw*2f));
          p2.setAttribute("y",mS(t()+adjh));
          p2.setAttribute("w",mS(adjw*2f));
          p2.setAttribute("h",mS(barh));
          shape.appendChild(p2);
          
          Element p3 = newPath(xmldoc);
          sb.append('M').append(l() + adjw*5f).append(',').append(t()+adjh);
          sb.append(drawArrowString(4,h()-adjh*2f,h(),adj-adjw*5f,w()-adj));
          sb.append(" Z");
          p3.setAttribute("d",sb.toString());
          shape.appendChild(p3);
          
          setTextBox(l() + adjw*5f, t() + adjh, 
                     r() - (w() - adj)/2f, b() - adjh);
          break;
        }

        case 94: { // notched arrow pointing right
          // The right arrow's outline closes through a notch point on the centre line whose depth
          // scales with the shaft's share of the height.
          adj         = getAdjustWidth(0.75f);
          float adjh  = getAdjustHeight(0.25f,2);

          shape = newPath(xmldoc);
          sb.append('M').append(l()).append(',').append(t()+adjh)
            .append(drawArrowString(4,h()-2.0f*adjh,h(),adj,w()-adj))
            .append(" L").append(l()+(w()-adj)*(h()-2f*adjh)/h())
            .append(',').append(y())
            .append(" Z");
          shape.setAttribute("d",sb.toString());

          setTextBox(l()+(w()-adj)*(h()-2f*adjh)/h(), t()+adjh,
                     r()-(w() - adj)/2f, b() - adjh);
          break;
        }

        case 95: { // block arc
          shape = newPath(xmldoc);
          
          // sh_gle is the end angle in 16.16 degrees, 180 when not adjusted, and sh_gle1 is its
          // mirror about the vertical axis, so 180 gives 0 and the ring runs between the right and
          // left ends.
          double sh_gle  = mAdjusted[0] ? mAdjustValue[0]/65536.0 : 180.0;
          double sh_gle1 = (sh_gle > 0d) ? (180d - sh_gle) : -180d - sh_gle;
          adj            = getAdjustWidth(0.25f,2);
          // angles in radians
          double alpha   = sh_gle*0.017453292519943295;
          double alpha1  = sh_gle1*0.017453292519943295;
          
          double rx1     = w()/2f;
          double rx2     = adj;
          double ry1     = rx1*h()/w();
          double ry2     = (double) adj*h()/w();
          
          double ln      = x()+Math.cos(-alpha1)*rx1;
          double lc      = x()+Math.cos(-alpha)*rx1;
          double ll      = x()+Math.cos(-alpha)*rx2;
          double le      = x()+Math.cos(-alpha1)*rx2;
          double ton     = y()+Math.sin(alpha1)*ry1;
          double toc     = y()+Math.sin(alpha)*ry1;
          double toi     = y()+Math.sin(alpha)*ry2;
          double toe     = y()+Math.sin(alpha1)*ry2;
          // flg sets the large-arc flag for angles between 0 and -90, or above 90.
          boolean flg    = (sh_gle < 0d && sh_gle > -90d) || (sh_gle > 90);
         
          sb.append('M').append(ln).append(',').append(ton);
          sb.append(" A").append(rx1).append(',').append(ry1).append(getArcString(0,flg?1:0,0)).append(lc).append(',').append(toc);
          sb.append(" L").append(ll).append(',').append(toi);
          sb.append(" A").append(rx2).append(',').append(ry2).append(getArcString(0,flg?1:0,1)).append(le).append(',').append(toe);
          sb.append(" Z");
          shape.setAttribute("d",sb.toString());

          double tx        = 0.1464466f*w();
          double ty        = 0.1464466f*h();
          setTextBox(l() + tx, t() + ty, r() - tx, y());
          break;
        }
          
        case 96: { // smiley face
          // A face ellipse, two eyes tinted 0.8 placed 35% in from the top-left and top-right, and
          // a mouth arc whose bend follows adj.
          adj = getAdjustHeight(0.8f);
          
          shape  = newG(xmldoc);
          Element ellipse1 = FOTemplate.createSVGElement(xmldoc, "ellipse");
          ellipse1.setAttribute("cx", mS(x()));
          ellipse1.setAttribute("cy", mS(y()));
          ellipse1.setAttribute("rx", mS(w()/2f));  
          ellipse1.setAttribute("ry", mS(h()/2f));
          shape.appendChild(ellipse1);

          // eyes
          Element ellipse2 = FOTemplate.createSVGElement(xmldoc,"ellipse");
          double ex  = w()*0.35;
          double ey  = h()*0.35;
          double erx = w()*0.05;
          double ery = h()*0.05;

          ellipse2.setAttribute("cx", mS(l()+ex));
          ellipse2.setAttribute("cy", mS(t()+ey));
          ellipse2.setAttribute("rx", mS(erx));
          ellipse2.setAttribute("ry", mS(ery));

          setAdjustColor(ellipse2, 0.8f);
          // The eye is cloned before its centre moves, so the clone keeps the left position and
          // the original becomes the right eye.
          shape.appendChild(ellipse2.cloneNode(true));
          ellipse2.setAttribute("cx", mS(r() - ex));
          shape.appendChild(ellipse2);

          // mouth
          Element p1 = newPath(xmldoc);
          float mw   = w()*27f/100f;
          float mh   = (adj - h()*76f/100f)*2f;
          double mr  = (mw/((double) (mh > 0f ? mh : -mh)/mw) + (mh > 0.0 ? mh : -mh))*0.5;
          sb.append('M').append(x() - mw).append(',').append(t()+h()*3f/4f-mh/2f);
          sb.append(" A").append(mr).append(',').append(mr)
            .append(getArcString(0,0,mh>0f?0:1))
            .append(x()+mw).append(',').append(t()+h()*74f/100f - mh/2f);
          p1.setAttribute("d", sb.toString());
          shape.appendChild(p1);

          double tx                = 0.1464466f*w();
          double ty                = 0.1464466f*h();
          setTextBox(l()+tx, t()+ty, r() - tx,b() - ty);
          break;
        }

        default:
          break;
        }
      }
         
      // remaining shape types
      if (shape == null) {

        shape = renderShape97_120(xmldoc,sb,shape,adj);

      }

      if (shape == null) {

        shape = renderShape121_188(xmldoc,sb,shape,adj);

      }
      
      roots[i] = shape;

      shape = null;
      sb.setLength(0);
    }

    shape = roots[0];
    if (shape != null) {

      setStrokeWidthAdjust(segments[1]);
      applyPropertyAttributes(xmldoc,shape,true,false);

      if (mFShadow)
        shape = createShadow(xmldoc,shape);

      Element root = newG(xmldoc);

      node.appendChild(root);
      root.appendChild(shape);

      boolean f_stroke = false;
      for (int i=1; i<roots.length; i++) {

        setStrokeWidthAdjust(segments[2*i+1]);
        shape = roots[i];
        f_stroke ^= (segments[2*i] == 0);
        applyPropertyAttributes(xmldoc,shape,false,f_stroke);
        root.appendChild(shape);
      }

      String context        = (String) getProperty("wzDescription");

      parseShapeContext(xmldoc,node,root,context);
         
      // Draw the shape text
      drawText(xmldoc,root,mInShapeText);

      wrapHyperlink(xmldoc,root);

      root.setAttribute("xdofo:shape-id",String.valueOf(mShapeType));
    }
    else {
      node.appendChild(xmldoc.createComment("Unsupported shape: " + this));
    }

    // The internal created root element should be the one with 
    // properties
    mCreatedRoot = shape;
    return node;
  }

/**
 * Emits SVG for RTF shape types. The method here covers types 97 to 120, writing path data into a
 * buffer shared with its caller.
 */
  // Builds the SVG element for shape types 97 to 120 and sets the shape's text box.
  protected final Element renderShape97_120(final XMLDocument doc, final StringBuffer buf,
                          final Element rootElem, final float pivotAngle) 
  {
    Element elem = rootElem;
    switch(mShapeType) {
    case 97:
    {
      float adjust = getAdjustWidth(.125f);
      float adjB= adjust/2f;
      float adjC= adjust/4f;
      elem = newG(doc);
      Element elemA = newPath(doc);
      Element elemB = newPath(doc);
      buf.append('M').append(x()).append(',').append(b()-adjust);
      buf.append(" L").append(l()+adjB).append(',').append(b()-adjust);
      buf.append(" A").append(adjB).append(',').append(adjB);
      buf.append(getArcString(0, 0, 0)).append(l()+adjB).append(',').append(b());
      buf.append(" L").append(x()).append(',').append(b());
      buf.append(" Z");
      elemA.setAttribute("d", buf.toString());
      setAdjustColor(elemA, .8f);
      elem.appendChild(elemA);
      buf.setLength(0);
      buf.append('M').append(x()).append(',').append(b()-adjust);
      buf.append(" L").append(l()+adjB).append(',').append(b()-adjust);
      buf.append(" A").append(adjC).append(',').append(adjC);
      buf.append(getArcString(0, 0, 1)).append(l()+adjB).append(',').append(b()-adjB);
      buf.append(" L").append(x()).append(',').append(b()-adjB);
      buf.append(" Z");
      elemB.setAttribute("d", buf.toString());
      elem.appendChild(elemB);
      Element elemC = newPath(doc);
      Element elemD = newPath(doc);
      buf.setLength(0);
      buf.append('M').append(l()+adjust).append(',').append(t()+adjB);
      buf.append(" A").append(adjB).append(',').append(adjB);
      buf.append(getArcString(0, 0, 1)).append(l()+adjust+adjB).append(',').append(t());
      buf.append(" L").append(r()-adjust).append(',').append(t());
      buf.append(" L").append(r()-adjust).append(',').append(b()-adjB);
      buf.append(" A").append(adjB).append(',').append(adjB);
      buf.append(getArcString(0, 0, 1)).append(r()-adjB-adjust).append(',').append(b());
      buf.append(" L").append(l()+adjB).append(',').append(b());
      buf.append(" A").append(adjB).append(',').append(adjB);
      buf.append(getArcString(0, 0, 0)).append(l()+adjust).append(',').append(b()-adjB);
      buf.append(" Z");
      elemC.setAttribute("d", buf.toString());
      elem.appendChild(elemC);
      buf.setLength(0);
      buf.append('M').append(x()).append(',').append(t()+adjB);
      buf.append(" L").append(l()+adjust+adjB).append(',').append(t()+adjB);
      buf.append(" A").append(adjC).append(',').append(adjC);
      buf.append(getArcString(0, 0, 0)).append(l()+adjust+adjB).append(',').append(t()+adjust);
      buf.append(" L").append(x()).append(',').append(t()+adjust);
      buf.append(" Z");
      elemD.setAttribute("d", buf.toString());
      setAdjustColor(elemD, .8f);
      elem.appendChild(elemD);
      Element elemE = newPath(doc);
      buf.setLength(0);
      buf.append(" M").append(r()-adjB).append(',').append(t());
      buf.append(" A").append(adjB).append(',').append(adjB);
      buf.append(getArcString(0, 0, 1)).append(r()-adjB).append(',').append(t()+adjust);
      buf.append(" L").append(l()+adjust+adjB).append(',').append(t()+adjust);
      buf.append(" A").append(adjB).append(',').append(adjB);
      buf.append(getArcString(0, 0, 0)).append(l()+adjust+adjB).append(',').append(t());
      buf.append(" Z");
      elemE.setAttribute("d", buf.toString());
      elem.appendChild(elemE);
      setTextBox(l()+adjust, t()+adjust, r()-adjust, b()-adjust);
      return elem;
    }
    case 98:
    {
      float adjust = getAdjustHeight(.125f);
      float adjB= adjust/2f;
      float adjC= adjust/4f;
      elem = newG(doc);
      Element elemA = newPath(doc);
      Element elemB = newPath(doc);
      buf.append('M').append(r()).append(',').append(y());
      buf.append(" L").append(r()).append(',').append(t()+adjB);
      buf.append(" A").append(adjB).append(',').append(adjB);
      buf.append(getArcString(0, 0, 0)).append(r()-adjust).append(',').append(t()+adjB);
      buf.append(" L").append(r()-adjust).append(',').append(y());
      buf.append(" Z");
      elemA.setAttribute("d", buf.toString());
      setAdjustColor(elemA, .8f);
      elem.appendChild(elemA);
      buf.setLength(0);
      buf.append('M').append(r()-adjB).append(',').append(y());
      buf.append(" L").append(r()-adjB).append(',').append(t()+adjB);
      buf.append(" A").append(adjC).append(',').append(adjC);
      buf.append(getArcString(0, 0, 1)).append(r()-adjust).append(',').append(t()+adjB);
      buf.append(" L").append(r()-adjust).append(',').append(y());
      buf.append(" Z");
      elemB.setAttribute("d", buf.toString());
      elem.appendChild(elemB);
      Element elemC = newPath(doc);
      Element elemD = newPath(doc);
      buf.setLength(0);
      buf.append('M').append(l()+adjB).append(',').append(t()+adjust);
      buf.append(" A").append(adjB).append(',').append(adjB);
      buf.append(getArcString(0, 0, 0)).append(l()).append(',').append(t()+adjust+adjB);
      buf.append(" L").append(l()).append(',').append(b()-adjust);
      buf.append(" L").append(r()-adjB).append(',').append(b()-adjust);
      buf.append(" A").append(adjB).append(',').append(adjB);
      buf.append(getArcString(0, 0, 0)).append(r()).append(',').append(b()-adjust-adjB);
      buf.append(" L").append(r()).append(',').append(t()+adjB);
      buf.append(" A").append(adjB).append(',').append(adjB);
      buf.append(getArcString(0, 0, 1)).append(r()-adjB).append(',').append(t()+adjust);
      buf.append(" Z");
      elemC.setAttribute("d", buf.toString());
      elem.appendChild(elemC);
      buf.setLength(0);
      buf.append('M').append(l()+adjust).append(',').append(y());
      buf.append(" L").append(l()+adjust).append(',').append(t()+adjB+adjust);
      buf.append(" A").append(adjC).append(',').append(adjC);
      buf.append(getArcString(0, 0, 0)).append(l()+adjB).append(',').append(t()+adjB+adjust);
      buf.append(" L").append(l()+adjB).append(',').append(y());
      buf.append(" Z");
      elemD.setAttribute("d", buf.toString());
      setAdjustColor(elemD, .8f);
      elem.appendChild(elemD);
      Element elemE = newPath(doc);
      buf.setLength(0);
      buf.append(" M").append(l()+adjust).append(',').append(t()+adjust+adjB);
      buf.append(" A").append(adjB).append(',').append(adjB);
      buf.append(getArcString(0, 0, 1)).append(l()).append(',').append(t()+adjust+adjB);
      buf.append(" L").append(l()).append(',').append(b()-adjB);
      buf.append(" A").append(adjB).append(',').append(adjB);
      buf.append(getArcString(0, 0, 0)).append(l()+adjust).append(',').append(b()-adjB);
      buf.append(" Z");
      elemE.setAttribute("d", buf.toString());
      elem.appendChild(elemE);
      setTextBox(l()+adjust, t()+adjust, r()-adjust, b()-adjust);
      return elem;
    }
    case 99:
    case 100:
    {
      if(mShapeType == 100 &&
         getProperty("pVerticies")!=null) {
        elem = newG(doc);
        Element elemA = newPath(doc);
        elemA.setAttribute("d", createFreeformPath(true));
        elem.appendChild(elemA);
        return elem;
      }
      float adjA = w()/2 - getAdjustWidth(.25f, 3);
      elem = newPath(doc);
      float ratio = h()/w();
      float inner_radius_b = adjA+(w()*.25f);
      float rempa = 0f;
      float radius_a = inner_radius_b*ratio/2;
      float angle_source = mAdjusted[1]? mAdjustValue[1]/65536f:0;
      float angle_target = mAdjusted[0]? mAdjustValue[0]/65536f:180;
      float angleLen = 0;
      if(angle_source < angle_target) {
        angleLen = angle_source+360-angle_target;
      } else {
        angleLen = angle_source-angle_target;
      }
      float radius_target_a = w()/2 - adjA;
      float radius_target_b = radius_target_a*ratio;
      float radius_real_source_a = w()/2;
      float radius_real_source_b = h()/2;
      // degrees to radians
      double src = - angle_source * 0.017453292519943295;
      double tgt = -angle_target * 0.017453292519943295;
      double angle_diff = angleLen * 0.017453292519943295;
      double source_x0 = x()+(radius_target_a-(inner_radius_b-adjA)/2.0)*Math.cos(src);
      double source_x1 = x()+radius_target_a*Math.cos(src);
      double source_x2 = x()+radius_real_source_a*Math.cos(src);
      double source_x3 = x()+(radius_real_source_a+
                              (inner_radius_b-adjA)/2.0)*Math.cos(src);
      double source_x = (source_x0+source_x3)/2+radius_a*Math.sin(src);
      double target_x0 = x()+radius_target_a*Math.cos(tgt);
      double target_x1 = x()+radius_real_source_a*Math.cos(tgt);
      double source_y0 = y()-(radius_target_b-(inner_radius_b-adjA)/2.0)*Math.sin(src);
      double source_y1 = y() - radius_target_b*Math.sin(src);
      double source_y2 = y() - radius_real_source_b*Math.sin(src);
      double source_y3 = y() - (radius_real_source_b+
                                (inner_radius_b-adjA)/2.0)*Math.sin(src);
      double source_y = (source_y0+source_y3)/2+radius_a*Math.cos(src);
      double target_y0 = y() - radius_target_b*Math.sin(tgt);
      double target_y1 = y() - radius_real_source_b*Math.sin(tgt);
      buf.append('M').append(f2s(source_x2)).append(',').append(f2s(source_y2));
      buf.append(" L").append(f2s(source_x3)).append(',').append(f2s(source_y3));
      buf.append(" L").append(f2s(source_x)).append(',').append(f2s(source_y));
      buf.append(" L").append(f2s(source_x0)).append(',').append(f2s(source_y0));
      buf.append(" L").append(f2s(source_x1)).append(',').append(f2s(source_y1));
      buf.append(" A").append(radius_target_a).append(' ').append(radius_target_b);
      buf.append(getArcString(0, (angle_diff > Math.PI)? 1:0, 0));
      buf.append(f2s(target_x0)).append(' ').append(f2s(target_y0));
      buf.append(" L").append(f2s(target_x1)).append(',').append(f2s(target_y1));
      buf.append(" A").append(radius_real_source_a).append(' ');
      buf.append(radius_real_source_b).append(getArcString(0, (angle_diff > Math.PI)? 1:0, 1));
      buf.append(f2s(source_x2)).append(' ').append(f2s(source_y2));
      buf.append(" Z");
      elem.setAttribute("d", buf.toString());
      mLineJoin = "miter";
      double pw = w()*.1464466f;
      double ph = h()*.1464466f;
      setTextBox(l()+pw, t()+ph, r()-pw, b()-ph);      
      return elem;
    }
    case 101:
    {
      elem = newPath(doc);
      float adjC= w()/7f;
      float adjD= h()/7f;
      float adjX= adjC*4f;
      float adjY= adjC*2f;
      float adjA= h()/4f;
      float adjB= 0f;
      float adjN= adjC*3f;
      float adjH= h()*.4f;
      float cys= t()+adjH;
      float cxs= l()+adjN;
      buf.append('M').append(lbs());
      buf.append(" L").append(l()).append(',').append(cys);
      buf.append(" A").append(adjN).append(' ').append(adjH);
      buf.append(getArcString(0, 0, 1)).append(l()+adjC*6f).append(' ').append(cys);
      buf.append(drawArrowString(2,adjY,adjX,adjB,adjA));
      buf.append(" A").append(adjC).append(' ').append(adjD);
      buf.append(getArcString(0, 0, 0)).append(l()+adjC*2f).append(' ').append(cys);
      buf.append(" L");
      buf.append(l()+adjC*2f).append(',').append(b());
      buf.append(" Z");
      elem.setAttribute("d", buf.toString());
      mLineJoin = "miter";
      setTextBox(l(), cys, l()+adjY, b());
      return elem;
    }
    case 102:
    {
      elem = newG(doc);
      float adjustA = getAdjustHeight(.6f);
      float adjustB = getAdjustHeight(.9f, 2);
      float adjustC = getAdjustWidth(.6666667f, 3);
      Element elemO = newPath(doc);
      Element elemN = newPath(doc);
      elem.appendChild(elemO);
      elem.appendChild(elemN);
      setAdjustColor(elemO, .8f);
      float diam1 = (adjustB-adjustA)-(h()-adjustB);
      float diam2 = h()-adjustA;
      float space = 0f;
      float wl = w()-adjustC;
      float rx = w();
      float ry = (h()-(adjustB-adjustA))/2f;
      float cy = t()+ry;
      double compsy = Math.sin(Math.acos((double)(rx-adjustC)/rx));
      double compx = l()+adjustC;
      double compy = cy+ry*compsy;
      buf.append('M').append(l()).append(',').append(cy);
      buf.append(" A").append(rx).append(' ').append(ry);
      buf.append(getArcString(0, 0, 1)).append(r()).append(' ').append(t());
      buf.append(" L").append(r()).append(',').append(t()+diam1);
      buf.append(" A").append(rx).append(' ').append(ry);
      buf.append(getArcString(0, 0, 0)).append(l()).append(' ').append(cy+diam1);
      buf.append(" Z");
      elemO.setAttribute("d", buf.toString());
      buf.setLength(0);
      buf.append('M').append(l()).append(',').append(cy);
      buf.append(" A").append(rx).append(' ').append(ry);
      buf.append(getArcString(0, 0, 0)).append(compx).append(' ').append(compy);
      buf.append(" l0,").append(-(diam2-diam1)/2f);
      buf.append(" L").append(r()).append(',').append(b()-(diam2/2f));
      buf.append(" L").append(compx).append(',').append(compy+diam1+(diam2-diam1)/2f);
      buf.append(" l0,").append(-(diam2-diam1)/2f);
      buf.append(" A").append(rx).append(' ').append(ry);
      buf.append(getArcString(0, 0, 1)).append(l()).append(' ').append(cy+diam1);
      buf.append(" Z");
      elemN.setAttribute("d", buf.toString());
      double pw = rx*.06f;
      double ph = ry*.65798f;
      setTextBox(l()+pw, t()+ph, r()-pw, b()-ph-(diam2-diam1)/2f);
      return elem;
    }
    case 103:
    {
      elem = newG(doc);
      float adjustA = getAdjustHeight(.6f);
      float adjustB = getAdjustHeight(.9f, 2);
      float adjustC = getAdjustWidth(.33333334f, 3);
      Element elemO = newPath(doc);
      Element elemN = newPath(doc);
      elem.appendChild(elemO);
      elem.appendChild(elemN);
      setAdjustColor(elemO, .8f);
      float diam1 = (adjustB-adjustA)-(h()-adjustB);
      float diam2 = h()-adjustA;
      float space = 0f;
      float wl = adjustC;
      float rx = w();
      float ry = (h()-(adjustB-adjustA))/2f;
      float cy = t()+ry;
      double compsy = Math.sin(Math.acos((double)(rx-(w()-adjustC))/rx));
      double compx = l()+adjustC;
      double compy = cy+ry*compsy;
      buf.append('M').append(r()).append(',').append(cy);
      buf.append(" A").append(rx).append(' ').append(ry);
      buf.append(getArcString(0, 0, 0)).append(l()).append(' ').append(t());
      buf.append(" L").append(l()).append(',').append(t()+diam1);
      buf.append(" A").append(rx).append(' ').append(ry);
      buf.append(getArcString(0, 0, 1)).append(r()).append(' ').append(cy+diam1);
      buf.append(" Z");
      elemO.setAttribute("d", buf.toString());
      buf.setLength(0);
      buf.append('M').append(r()).append(',').append(cy);
      buf.append(" A").append(rx).append(' ').append(ry);
      buf.append(getArcString(0, 0, 1)).append(compx).append(' ').append(compy);
      buf.append(" l0,").append(-(diam2-diam1)/2f);
      buf.append(" L").append(l()).append(',').append(b()-(diam2/2f));
      buf.append(" L").append(compx).append(',').append(compy+diam1+(diam2-diam1)/2f);
      buf.append(" l0,").append(-(diam2-diam1)/2f);
      buf.append(" A").append(rx).append(' ').append(ry);
      buf.append(getArcString(0, 0, 0)).append(r()).append(' ').append(cy+diam1);
      buf.append(" Z");
      elemN.setAttribute("d", buf.toString());
      mLineJoin = "miter";
      double pw = rx*.06f;
      double ph = ry*.65798f;
      setTextBox(l()+pw, t()+ph, r()-pw, b()-ph-(diam2-diam1)/2f);
      return elem;
    }
    case 104:
    {
      elem = newG(doc);
      float adjustA = getAdjustWidth(.6f);
      float adjustB = getAdjustWidth(.9f, 2);
      float adjustC = getAdjustHeight(.33333334f, 3);
      Element elemO = newPath(doc);
      Element elemN = newPath(doc);
      elem.appendChild(elemO);
      elem.appendChild(elemN);
      setAdjustColor(elemO, .8f);
      float diam1 = (adjustB-adjustA)-(w()-adjustB);
      float diam2 = w()-adjustA;
      float space = 0f;
      float wl = adjustC;
      float ry = h();
      float rx = (w()-(adjustB-adjustA))/2f;
      float cx = l()+rx;
      double compsx = Math.sin(Math.acos((double)(ry-(h()-adjustC))/ry));
      double compx = cx+rx*compsx;
      double compy = t()+adjustC;
      buf.append('M').append(cx).append(',').append(b());
      buf.append(" A").append(rx).append(' ').append(ry);
      buf.append(getArcString(0, 0, 1)).append(l()).append(' ').append(t());
      buf.append(" L").append(l()+diam1).append(',').append(t());
      buf.append(" A").append(rx).append(' ').append(ry);
      buf.append(getArcString(0, 0, 0)).append(cx+diam1).append(' ').append(b());
      buf.append(" Z");
      elemO.setAttribute("d", buf.toString());
      buf.setLength(0);
      buf.append('M').append(cx).append(',').append(b());
      buf.append(" A").append(rx).append(' ').append(ry);
      buf.append(getArcString(0, 0, 0)).append(compx).append(' ').append(compy);
      buf.append(" l").append(-(diam2-diam1)/2f).append(",0");
      buf.append(" L").append(r()-(diam2/2f)).append(',').append(t());
      buf.append(" L").append(compx+diam1+(diam2-diam1)/2f).append(',').append(compy);
      buf.append(" l").append(-(diam2-diam1)/2f).append(",0");
      buf.append(" A").append(rx).append(' ').append(ry);
      buf.append(getArcString(0, 0, 1)).append(cx+diam1).append(' ').append(b());
      buf.append(" Z");
      elemN.setAttribute("d", buf.toString());
      mLineJoin = "miter";
      double pw = rx*.5;
      double ph = ry*.134f;
      setTextBox(l()+pw, t()+ph, r()-pw-(diam2-diam1)/2f, b()-ph);
      return elem;
    }
    case 105:
    {
      elem = newG(doc);
      float adjustA = getAdjustWidth(.6f);
      float adjustB = getAdjustWidth(.9f, 2);
      float adjustC = getAdjustHeight(.6666667f, 3);
      Element elemO = newPath(doc);
      Element elemN = newPath(doc);
      elem.appendChild(elemO);
      elem.appendChild(elemN);
      setAdjustColor(elemO, .8f);
      float diam1 = (adjustB-adjustA)-(w()-adjustB);
      float diam2 = w()-adjustA;
      float space = 0f;
      float wl = h()-adjustC;
      float ry = h();
      float rx = (w()-(adjustB-adjustA))/2f;
      float cx = l()+rx;
      double compsx = Math.sin(Math.acos((double)(ry-adjustC)/ry));
      double compx = cx+rx*compsx;
      double compy = t()+adjustC;
      buf.append('M').append(cx).append(',').append(t());
      buf.append(" A").append(rx).append(' ').append(ry);
      buf.append(getArcString(0, 0, 0)).append(l()).append(' ').append(b());
      buf.append(" L").append(l()+diam1).append(',').append(b());
      buf.append(" A").append(rx).append(' ').append(ry);
      buf.append(getArcString(0, 0, 1)).append(cx+diam1).append(' ').append(t());
      buf.append(" Z");
      elemO.setAttribute("d", buf.toString());
      buf.setLength(0);
      buf.append('M').append(cx).append(',').append(t());
      buf.append(" A").append(rx).append(' ').append(ry);
      buf.append(getArcString(0, 0, 1)).append(compx).append(' ').append(compy);
      buf.append(" l").append(-(diam2-diam1)/2f).append(",0");
      buf.append(" L").append(r()-(diam2/2f)).append(',').append(b());
      buf.append(" L").append(compx+diam1+(diam2-diam1)/2f).append(',').append(compy);
      buf.append(" l").append(-(diam2-diam1)/2f).append(",0");
      buf.append(" A").append(rx).append(' ').append(ry);
      buf.append(getArcString(0, 0, 0)).append(cx+diam1).append(' ').append(t());
      buf.append(" Z");
      elemN.setAttribute("d", buf.toString());
      mLineJoin = "miter";
      double pw = rx*.5f;
      double ph = ry*.134f;
      setTextBox(l()+pw, t()+ph, r()-pw-(diam2-diam1)/2f, b()-ph);
      return elem;
    }
    case 106:
    {
      elem = newG(doc);
      org.w3c.dom.Element elemA;

      // first pass draws the filled cloud without stroke, second pass the outline only
      for(int cloudline = 0; cloudline < 2; cloudline++) {
        elemA = newPath(doc);

        double cx = w()*SHP_CLOUD_CALLOUT_POINTS[0];
        double cy = h()*SHP_CLOUD_CALLOUT_POINTS[1];

        buf.append(" M").append(l()+cx).append(',').append(t()+cy);
        String cmd = (cloudline > 0)? " M": " L";
        for(int i = 0; i < SHP_CLOUD_CALLOUT_POINTS.length; i+=6) {
          double cx1 = w()*SHP_CLOUD_CALLOUT_POINTS[i];
          double cy1 = h()*SHP_CLOUD_CALLOUT_POINTS[i+1];
          double cx2 = w()*SHP_CLOUD_CALLOUT_POINTS[i+2];
          double cy2 = h()*SHP_CLOUD_CALLOUT_POINTS[i+3];
          float bulgeRateH = SHP_CLOUD_CALLOUT_POINTS[i+4];
          float bulgeRateV = w()*bulgeRateH*SHP_CLOUD_CALLOUT_POINTS[i+5];
          double arctan = Math.atan((cy2-cy1)/(cx2-cx1));
          float vertPos = (cx2>cx1)?1:-1;
          double bulgeBeginX = cx1+bulgeRateV*Math.sin(arctan)*vertPos;
          double bulgeEndX = cx2+bulgeRateV*Math.sin(arctan)*vertPos;
          double bulgeBeginY = cy1-bulgeRateV*Math.cos(arctan)*vertPos;
          double bulgeEndY = cy2-bulgeRateV*Math.cos(arctan)*vertPos;
          double horlen = bulgeEndX-bulgeBeginX;
          double vertlen = bulgeEndY-bulgeBeginY;

          buf.append(cmd).append(l()+cx1).append(',').append(t()+cy1);
          buf.append(" C").append(l()+(bulgeBeginX+horlen/8));
          buf.append(',').append(t()+(bulgeBeginY+vertlen/8));
          buf.append(' ').append(l()+(bulgeEndX-horlen/8));
          buf.append(',').append(t()+(bulgeEndY-vertlen/8));
          buf.append(' ').append(l()+cx2).append(',').append(t()+cy2);
        }
        cx = l()+w()*SHP_CLOUD_CALLOUT_POINTS[0];
        cy = t()+h()*SHP_CLOUD_CALLOUT_POINTS[1];
        buf.append(" M").append(cx).append(',').append(cy);
        buf.append(" Z");
        elemA.setAttribute("d", buf.toString());
        buf.setLength(0);
        if(cloudline == 0)
          elemA.setAttribute("stroke", "none");
        else
          elemA.setAttribute("fill", "none");
        elem.appendChild(elemA);
      }
      double chx = l() + getAdjustWidth(.0625f);
      double chy = t() + getAdjustHeight(1.1875f, 2);
      double arctan = Math.atan((chy - y())/(chx-x()));
      float horDir = (chx>x())? 1:-1;
      double x1 = x() + horDir*(w()*Math.cos(arctan)/2);
      double y1 = y() + horDir*(h()*Math.sin(arctan)/2);
      for(int i = 0; i < SHP_CLOUD_CALLOUT_RADIUS.length; i+=2) {
        elemA = FOTemplate.createSVGElement(doc, "ellipse");
        elemA.setAttribute("rx", mS(w()*SHP_CLOUD_CALLOUT_RADIUS[i]));
        elemA.setAttribute("ry", mS(h()*SHP_CLOUD_CALLOUT_RADIUS[i]));
        elemA.setAttribute("cx",
        mS(x1+(chx-x1)*SHP_CLOUD_CALLOUT_RADIUS[i+1]));
        elemA.setAttribute("cy",
        mS(y1+(chy-y1)*SHP_CLOUD_CALLOUT_RADIUS[i+1]));
        elem.appendChild(elemA);
      }
      setTextBox(
        l()+w()*.125f,
        t()+h()*.1666667f,
        r()-w()*.21875f,
        b()-h()*.2083333f);
      return elem;
    }
    case 107:
    {
      float adjustA = getAdjustWidth(.25f);
      float adjustB = getAdjustHeight(.25f, 2);
      float adjustC = h()-getAdjustHeight(.875f, 3);
      float adjustD = w()/8f;
      float adjustE = h()/8f;
      elem = newG(doc);
      Element elemM = newPath(doc);
      Element elemN = newPath(doc);
      Element elemO = newPath(doc);
      Element elemP = newPath(doc);
      buf.append('M').append(l()+adjustA).append(',').append(t()+adjustE);
      buf.append(" L").append(l()+adjustA+adjustD).append(',').append(t()+adjustE);
      buf.append(" L").append(l()+adjustA+adjustD).append(',').append(y());
      buf.append(" L").append(l()+adjustA).append(',').append(y());
      buf.append(" Z");
      elemM.setAttribute("d", buf.toString());
      setAdjustColor(elemM, .8f);
      buf.setLength(0);
      buf.append('M').append(r()-adjustA).append(',').append(t()+adjustE);
      buf.append(" L").append(r()-adjustA-adjustD).append(',').append(t()+adjustE);
      buf.append(" L").append(r()-adjustA-adjustD).append(',').append(y());
      buf.append(" L").append(r()-adjustA).append(',').append(y());
      buf.append(" Z");
      elemN.setAttribute("d", buf.toString());
      setAdjustColor(elemN, .8f);
      buf.setLength(0);
      double rx = adjustE/(1-Math.cos(2*Math.atan(adjustE/(w()/2))));
      double ry = adjustC/(1-Math.cos(2*Math.atan(adjustC/(w()/2))));
      double top_y1 = ry*(1-Math.cos(Math.asin((w()/2-adjustA)/ry)));
      double top_y2 = adjustE-rx*(1-Math.cos(Math.asin((w()/2f)*.75d/rx)));
      buf.append('M').append(lts()).append(" A").append(rx).append(',').append(rx);
      buf.append(getArcString(0, 0, 0)).append(l()+adjustA+adjustD).append(',').append(t()+adjustE);
      buf.append(" L").append(l()+adjustA).append(',').append(t()+adjustB-top_y1);
      buf.append(" L").append(l()+adjustA).append(',').append(y());
      buf.append(" L").append(r()-adjustA).append(',').append(y());
      buf.append(" L").append(r()-adjustA).append(',').append(t()+adjustB-top_y1);
      buf.append(" L").append(r()-adjustA-adjustD).append(',').append(t()+adjustE);
      buf.append(" A").append(rx).append(',').append(rx);
      buf.append(getArcString(0, 0, 0)).append(rts());
      buf.append(" L").append(r()-adjustD).append(',').append(y()-adjustB/2+top_y2);
      buf.append(" L").append(r()).append(',').append(b()-adjustB);
      buf.append(" A").append(rx).append(',').append(rx);
      buf.append(getArcString(0, 0, 1)).append(l()).append(',').append(b()-adjustB);
      buf.append(" L").append(l()+adjustD).append(',').append(y()-adjustB/2+top_y2);
      buf.append(" Z");
      elemO.setAttribute("d", buf.toString());
      buf.setLength(0);
      buf.append('M').append(l()+adjustA).append(',').append(t()+adjustB-top_y1);
      buf.append(" A").append(ry).append(',').append(ry);
      buf.append(getArcString(0, 0, 0)).append(r()-adjustA).append(',').append(t()+adjustB-top_y1);
      buf.append(" L").append(r()-adjustA).append(',').append(b()-top_y1);
      buf.append(" A").append(ry).append(',').append(ry);
      buf.append(getArcString(0, 0, 1)).append(l()+adjustA).append(',').append(b()-top_y1);
      buf.append(" Z");
      elemP.setAttribute("d", buf.toString());
      elem.appendChild(elemM);
      elem.appendChild(elemN);
      elem.appendChild(elemO);
      elem.appendChild(elemP);
      setTextBox(
       	l()+adjustA,
        t()+adjustB,
        r()-adjustA,
        b()-top_y1);
      return elem;
    }
    case 108:
    {
      float adjustA = getAdjustWidth(.25f);
      float adjustC = h()-getAdjustHeight(.75f, 2);
      float adjustB = getAdjustHeight(.125f, 3);
      float adjustD = w()/8f;
      float adjustE = h()/8f;
      elem = newG(doc);
      Element elemM = newPath(doc);
      Element elemN = newPath(doc);
      Element elemO = newPath(doc);
      Element elemP = newPath(doc);
      buf.append('M').append(l()+adjustA).append(',').append(b()-adjustE);
      buf.append(" L").append(l()+adjustA+adjustD).append(',').append(b()-adjustE);
      buf.append(" L").append(l()+adjustA+adjustD).append(',').append(y());
      buf.append(" L").append(l()+adjustA).append(',').append(y());
      buf.append(" Z");
      elemM.setAttribute("d", buf.toString());
      setAdjustColor(elemM, .8f);
      buf.setLength(0);
      buf.append('M').append(r()-adjustA).append(',').append(b()-adjustE);
      buf.append(" L").append(r()-adjustA-adjustD).append(',').append(b()-adjustE);
      buf.append(" L").append(r()-adjustA-adjustD).append(',').append(y());
      buf.append(" L").append(r()-adjustA).append(',').append(y());
      buf.append(" Z");
      elemN.setAttribute("d", buf.toString());
      setAdjustColor(elemN, .8f);
      buf.setLength(0);
      double rx = adjustE/(1-Math.cos(2*Math.atan(adjustE/(w()/2))));
      double ry = adjustB/(1-Math.cos(2*Math.atan(adjustB/(w()/2))));
      double top_y1 = ry*(1-Math.cos(Math.asin((w()/2-adjustA)/ry)));
      double top_y2 = adjustE-rx*(1-Math.cos(Math.asin((w()/2f)*.75d/rx)));

      buf.append('M').append(lbs()).append(" A").append(rx).append(',').append(rx);
      buf.append(getArcString(0, 0, 1)).append(l()+adjustA+adjustD).append(',').append(b()-adjustE);
      buf.append(" L").append(l()+adjustA).append(',').append(b()-adjustC+top_y1);
      buf.append(" L").append(l()+adjustA).append(',').append(y());
      buf.append(" L").append(r()-adjustA).append(',').append(y());
      buf.append(" L").append(r()-adjustA).append(',').append(b()-adjustC+top_y1);
      buf.append(" L").append(r()-adjustA-adjustD).append(',').append(b()-adjustE);
      buf.append(" A").append(rx).append(',').append(rx);
      buf.append(getArcString(0, 0, 1)).append(rbs()).append(" L").append(r()-adjustD).append(',');
      buf.append(y()+adjustC/2-top_y2);
      buf.append(" L").append(r()).append(',').append(t()+adjustC);
      buf.append(" A").append(rx).append(',').append(rx);
      buf.append(getArcString(0, 0, 0)).append(l()).append(',').append(t()+adjustC);
      buf.append(" L").append(l()+adjustD).append(',').append(y()+adjustC/2-top_y2);
      buf.append(" Z");
      elemO.setAttribute("d", buf.toString());
      buf.setLength(0);
      buf.append('M').append(l()+adjustA).append(',').append(b()-adjustC+top_y1);
      buf.append(" A").append(ry).append(',').append(ry);
      buf.append(getArcString(0, 0, 1)).append(r()-adjustA).append(',').append(b()-adjustC+top_y1);
      buf.append(" L").append(r()-adjustA).append(',').append(t()+top_y1);
      buf.append(" A").append(ry).append(',').append(ry);
      buf.append(getArcString(0, 0, 0)).append(l()+adjustA).append(',').append(t()+top_y1);
      buf.append(" Z");
      elemP.setAttribute("d", buf.toString());
      elem.appendChild(elemM);
      elem.appendChild(elemN);
      elem.appendChild(elemO);
      elem.appendChild(elemP);
      setTextBox(
       	l()+adjustA,
        b()-adjustC,
        r()-adjustA,
        t()+top_y1);
      return elem;
    }
    case 109:
    elem = newRect(doc);
    elem.setAttribute("x", mS(l()));
    elem.setAttribute("y", mS(t()));
    elem.setAttribute("width", mS(w()));
    elem.setAttribute("height", mS(h()));
    mLineJoin = "miter";
    setTextBox(l(), t(), r(), b());      
    return elem;
    case 110:
    elem = newPath(doc);
    buf.append('M').append(x()).append(',').append(t());
    buf.append(" L").append(r()).append(',').append(y());
    buf.append(" L").append(x()).append(',').append(b());
    buf.append(" L").append(l()).append(',').append(y());
    buf.append(" Z");
    elem.setAttribute("d", buf.toString());
    mLineJoin = "miter";
    setTextBox(l()+w()/4, t()+h()/4, r()-w()/4, b()-h()/4);
    return elem;
    case 111:
    {
      float toppoint = getAdjustWidth(.2f);
      elem = newPath(doc);
      buf.append('M').append(l()+toppoint).append(',').append(t());
      buf.append(" L").append(rts());
      buf.append(" L").append(r()-toppoint).append(',').append(b());
      buf.append(" L").append(lbs());
      buf.append(" Z");
      elem.setAttribute("d", buf.toString());
      setTextBox(l()+toppoint, t(), r()-toppoint, b());
      return elem;
    }
    case 112:
    {
      elem = newG(doc);
      Element rim = FOTemplate.createSVGElement(doc, "rect");
      rim.setAttribute("x", mS(l()));
      rim.setAttribute("y", mS(t()));
      rim.setAttribute("w", mS(w()));
      rim.setAttribute("h", mS(h()));
      elem.appendChild(rim);
      Element line = FOTemplate.createSVGElement(doc, "line");
      float _width8 = w()/8f;
      line.setAttribute("x1", mS(l()+_width8));
      line.setAttribute("x2", mS(l()+_width8));
      line.setAttribute("y1", mS(t()));
      line.setAttribute("y2", mS(b()));
      Element line2 = (Element)line.cloneNode(true);
      line2.setAttribute("x1", mS(r()-_width8));
      line2.setAttribute("x2", mS(r()-_width8));
      elem.appendChild(rim);
      elem.appendChild(line);
      elem.appendChild(line2);
      setTextBox(l()+_width8, t(), r()-_width8, b());
      return elem;
    }
    case 113:
    {
      elem = newG(doc);
      Element rim = FOTemplate.createSVGElement(doc, "rect");
      rim.setAttribute("x", mS(l()));
      rim.setAttribute("y", mS(t()));
      rim.setAttribute("w", mS(w()));
      rim.setAttribute("h", mS(h()));
      elem.appendChild(rim);
      Element line = FOTemplate.createSVGElement(doc, "line");
      float spc = w()*3f/16f;
      line.setAttribute("x1", mS(l()+spc));
      line.setAttribute("x2", mS(l()+spc));
      line.setAttribute("y1", mS(t()));
      line.setAttribute("y2", mS(b()));
      Element line2 = FOTemplate.createSVGElement(doc, "line");
      line2.setAttribute("x1", mS(l()));
      line2.setAttribute("x2", mS(r()));
      line2.setAttribute("y1", mS(t()+spc));
      line2.setAttribute("y2", mS(t()+spc));
      elem.appendChild(rim);
      elem.appendChild(line);
      elem.appendChild(line2);
      setTextBox(l()+spc, t()+spc, r(), b());
      return elem;
    }
    case 114:
    {
      elem = newPath(doc);
      float halfCurve = h()/5f;
      double rx = r();
      double ry = b()-halfCurve;
      double cx = x();
      double cy = b()-halfCurve/2;
      double lx = l();
      buf.append('M').append(lts());
      buf.append(" L").append(rts());
      buf.append(" L").append(rx).append(',').append(ry);
      buf.append(" C").append((rx+cx)/2).append(' ').append(ry);
      buf.append(' ').append(cx).append(' ').append(cy);
      buf.append(' ').append(cx).append(' ').append(cy);
      buf.append(" C").append((cx+lx)/2).append(' ').append(cy+halfCurve*.66667);
      buf.append(' ').append((cx+lx)/2).append(' ').append(cy+halfCurve*.66667);
      buf.append(' ').append(lx).append(' ').append(cy);
      buf.append(" Z");
      elem.setAttribute("d", buf.toString());
      setTextBox(l(), t(), r(), b()-halfCurve);
      return elem;
    }
    case 115:
    {
      elem = newG(doc);
      float xinc = w()*.08f;
      float yinc = h()*.08f;
      float yMain = (h()-2*yinc)/5f;
      for(float f=0; f<3.0f; f+=1.0f) {
      double topbarrx = (double)r()-f*xinc;
      double topbarry = b()-yMain-(2f-f)*yinc;
      double curve1cx = (double)x()-f*xinc/2f;
      double curve1cy = b()-(yMain/2f)-(2f-f)*yinc;
      double curve1lx = (double)l()+(2f-f)*xinc;
      double curve1ly = curve1cy;
      Element curveA = newPath(doc);
      buf.append('M').append(l()+(2f-f)*xinc).append(',').append(t()+f*yinc);
      buf.append(" L").append(r()-(f*xinc)).append(',').append(t()+f*yinc);
      buf.append(" L").append(topbarrx).append(',').append(topbarry);
      buf.append(" C").append((topbarrx+curve1cx)/2).append(' ').append(topbarry);
      buf.append(' ').append(curve1cx).append(' ').append(curve1cy);
      buf.append(' ').append(curve1cx).append(' ').append(curve1cy);
      buf.append(" C").append((curve1cx+curve1lx)/2).append(' ').append(curve1cy+yMain*.66667);
      buf.append(' ').append((curve1cx+curve1lx)/2).append(' ').append(curve1cy+yMain*.66667);
      buf.append(' ').append(curve1lx).append(' ').append(curve1ly);
      buf.append(" Z");
      curveA.setAttribute("d", buf.toString());
      buf.setLength(0);
      elem.appendChild(curveA);
      }
      setTextBox(l(), t()+2*yinc, r()-2*xinc, b()-yMain);
      return elem;
    }
    case 116:
    {
      elem = newPath(doc);
      float halfx = w()/5f;
      buf.append('M').append(l()+halfx).append(',').append(t());
      buf.append(" L").append(r()-halfx).append(',').append(t());
      buf.append(" A").append(halfx).append(' ').append(h()/2f);
      buf.append(getArcString(0, 0, 1)).append(r()-halfx).append(' ').append(b());
      buf.append(" L").append(l()+halfx).append(',').append(b());
      buf.append(" A").append(halfx).append(' ').append(h()/2f);
      buf.append(getArcString(0, 0, 1)).append(l()+halfx).append(' ').append(t());
      elem.setAttribute("d", buf.toString());
      setTextBox(l()+halfx, t(), r()-halfx, b());
      return elem;
    }
    case 117:
    {
      elem = newPath(doc);
      float sideLen = getAdjustWidth(.2f);
      buf.append('M').append(l()+sideLen).append(',').append(t());
      buf.append(" L").append(r()-sideLen).append(',').append(t());      
      buf.append(" L").append(r()).append(',').append(y());      
      buf.append(" L").append(r()-sideLen).append(',').append(b());      
      buf.append(" L").append(l()+sideLen).append(',').append(b());      
      buf.append(" L").append(l()).append(',').append(y());      
      buf.append(" Z");
      elem.setAttribute("d", buf.toString());
      setTextBox(l()+sideLen, t(), r()-sideLen, b());
      return elem;
    }
    case 118:
    {
      elem = newPath(doc);
      float slideLen = h()/5f;
      buf.append('M').append(l()).append(',').append(t()+slideLen);
      buf.append(" L").append(rts());      
      buf.append(" L").append(rbs());
      buf.append(" L").append(lbs());      
      buf.append(" Z");
      elem.setAttribute("d", buf.toString());
      setTextBox(l(), t()+slideLen, r(), b());
      return elem;
    }
    case 119:
    {
      elem = newPath(doc);
      float sideLen = getAdjustWidth(.2f);
      buf.append('M').append(lts()).append(" L").append(rts());
      buf.append(" L").append(r()-sideLen).append(',').append(b());
      buf.append(" L").append(l()+sideLen).append(',').append(b());
      buf.append(" Z");
      elem.setAttribute("d", buf.toString());
      setTextBox(l()+sideLen, t(), r()-sideLen, b());
      return elem;
    }
    case 120:
    {
      elem = FOTemplate.createSVGElement(doc, "ellipse");
      elem.setAttribute("rx", mS(w()/2f));
      elem.setAttribute("ry", mS(h()/2f));
      elem.setAttribute("cx", mS(x()));
      elem.setAttribute("cy", mS(y()));
      double cx = w()*.14644f;
      double cy = h()*.14644f;
      setTextBox(l()+cx, t()+cy, r()-cx, b()-cy);
      return elem;
    }
    }
    return elem;
  }

  /*
   * Builds the SVG element and the text box for shape types 121 to 188.
   */
  protected final Element renderShape121_188(XMLDocument document,
                                             StringBuffer sb,
                                             Element element, float spare)
  {
    switch (mShapeType)
    {
      case 121:
        element = newPath(document);

        float trapeziumShear = w() / 5;
        float trapeziumBase = h() / 5;
        sb.append('M').append(l() + trapeziumShear).append(',').
        append(t()).append(" L").
        append(rts()).append(" L").
        append(rbs()).append(" L").
        append(lbs()).append(" L").
        append(l()).append(',').
        append(t() + trapeziumBase).append(" Z");

        element.setAttribute("d", sb.toString());
        setTextBox(l() + trapeziumShear/2, t() + trapeziumShear/2, r(),
                   b());
        break;
      case 122:
        float oh = h() / 12;
        element = newPath(document);
        sb.append('M').append(l()).append(',').append(t() + oh).append(" A").
          append(w()/4).append(' ').append(oh).append(getArcString(0, 0, 0)).append(x()).
          append(' ').append(t() + oh).append(" A").
          append(w()/4).append(' ').append(oh).append(getArcString(0, 0, 1)).append(r()).
          append(' ').append(t() + oh).append(" L").
          append(r()).append(',').append(b() - oh).append(" A").
          append(w()/4).append(' ').append(oh).append(getArcString(0, 0, 0)).append(x()).
          append(' ').append(b() - oh).append(" A").
          append(w()/4).append(' ').append(oh).
          append(getArcString(0, 0, 1)).append(l()).
          append(' ').append(b() - oh).append(" Z");
        element.setAttribute("d", sb.toString());
        setTextBox(l(), t() + 2 * oh, r(), b() - 2 * oh);
        break;
      case 123:
        element = newG(document);
        Element circle_tab = FOTemplate.createSVGElement(document, "ellipse");
        circle_tab.setAttribute("cx", mS(x()));
        circle_tab.setAttribute("cy", mS(y()));
        circle_tab.setAttribute("rx", mS(w()/2));
        circle_tab.setAttribute("ry", mS(h()/2));

        // offsets of the ellipse point at the corrected 45 degree angle
        double tabAngle = MathUtil.fixAngle(w()/2, h()/2, 45);
        double tabDx = (w()/2)*(1-Math.cos((Math.PI/180)*tabAngle));
        double tabDy = (h()/2)*(1-Math.sin((Math.PI/180)*tabAngle));

        Element lines_circle_tab = newPath(document);
        sb.append('M').append(l() + tabDx).append(',').append(t() + tabDy).
        append(" L").append(r() - tabDx).append(',').append(b() - tabDy).
        append(" M").append(r() - tabDx).append(',').append(t() + tabDy).
        append(" L").append(l() + tabDx).append(',').append(b() - tabDy);

        lines_circle_tab.setAttribute("d", sb.toString());
        element.appendChild(circle_tab);
        element.appendChild(lines_circle_tab);
        double a2 = 0.14644f*w();
        double b2 = 0.14644f*h();
        setTextBox(l() + a2, t() + b2, r() - a2, b() - b2);
        break;
      case 124:
        element = newG(document);

        Element circle_tabs = FOTemplate.createSVGElement(document, "ellipse");
        circle_tabs.setAttribute("cx", mS(x()));
        circle_tabs.setAttribute("cy", mS(y()));
        circle_tabs.setAttribute("rx", mS(w()/2));
        circle_tabs.setAttribute("ry", mS(h()/2));

        Element lines_tabs = newPath(document);
        sb.append('M').append(l()).append(',').append(y()).
        append(" L").append(r()).append(',').append(y()).
        append(" M").append(x()).append(',').append(t()).
        append(" L").append(x()).append(',').append(b());

        lines_tabs.setAttribute("d", sb.toString());

        element.appendChild(circle_tabs);
        element.appendChild(lines_tabs);
        double a3 = 0.14644f*w();
        double b3 = 0.14644f*h();
        setTextBox(l() + a3, t() + b3, r() - a3, b() - b3);
        break;
      case 125:
        element = newPath(document);
        sb.append('M').
          append(lts()).append(" L").
          append(rbs()).
          append(" L").append(lbs()).
          append(" L").append(rts()).
          append(" Z");
        element.setAttribute("d", sb.toString());
        setTextBox(l() + w()/4, t() + h()/4, r() - w()/4, b() - h()/4);
        break;
      case 126:
        element = newPath(document);
        sb.append('M').append(l()).append(',').append(y()).
          append(" L").append(x()).append(',').append(t()).
          append(" L").append(r()).append(',').append(y()).
          append(" L").append(l()).append(',').append(y()).
          append(" L").append(x()).append(',').append(b()).
          append(" L").append(r()).append(',').append(y());
        element.setAttribute("d", sb.toString());
        setTextBox(l() + w()/4, t() + h()/4, r() - w()/4, b() - h()/4);
        break;
      case 127:
        element = newPath(document);
        sb.append('M').append(x()).append(',').append(t()).
          append(" L").append(rbs()).
          append(" L").append(lbs()).
          append(" Z");
        element.setAttribute("d", sb.toString());
        setTextBox(l() + w()/4, t() + h()/2, r() - w()/4, b());
        break;
      case 128:
        element = newPath(document);
        sb.append('M').append(lts()).
          append(" L").append(rts()).
          append(" L").append(x()).append(',').append(b()).
          append(" Z");
        element.setAttribute("d", sb.toString());
        setTextBox(l() + w()/4, t(), r() - w()/4, b() - h()/2);
        break;
      case 129:
        element = newPath(document);
        double barLeft = x() - w() * 0.1f;
        double barRight = x() + w() * 0.1f;
        double barY = b() - h() * 0.2f;
        sb.append('M').append(lts()).
          append(" L").append(x()).append(',').append(b()).
          append(" L").append(rts()).
          append(" Z").
          append(" M").append(barLeft).append(',').append(barY).
          append(" L").append(barRight).append(',').append(barY);
        element.setAttribute("d", sb.toString());
        setTextBox(l() + w()/4, t(), r() - w()/4, b() - h()/2);
        break;
      case 130:
        float endRadius = w() / 5;
        element = newPath(document);
        sb.append('M').append(l() + endRadius).append(',').append(t()).
          append(" L").append(rts()).
          append(" A").append(endRadius).append(' ').append(h()/2).
          append(getArcString(0, 0, 0)).append(r()).append(' ').append(b()).
          append(" L").append(l() + endRadius).append(',').append(b()).
          append(" A").append(endRadius).append(' ').append(h()/2).
          append(getArcString(0, 0, 1)).append(l() + endRadius).append(' ').append(t());
        element.setAttribute("d", sb.toString());
        setTextBox(l() + endRadius, t(), r() - endRadius, b());
        break;
      case 131:
        element = newPath(document);
        double pieAngle = MathUtil.fixAngle(w()/2, h()/2, 50.0);
        double pieDx = (w()/2.0)*(1-Math.cos((Math.PI/180)*pieAngle));
        double pieDy = (h()/2.0)*(1-Math.sin((Math.PI/180)*pieAngle));
        sb.append('M').append(rbs()).
          append(" L").append(x()).append(',').append(b()).
          append(" A").append(w() / 2).append(' ').append(h() / 2).
          append(getArcString(0, 1, 1)).append(r() - pieDx).append(' ').append(b() - pieDy).
          append(" L").append(r()).append(',').append(b() - pieDy).
          append(" Z");

        element.setAttribute("d", sb.toString());

        double pieXDelta = w() * 0.1464466f;
        double pieYDelta = h() * 0.1464466f;
        setTextBox(l() + pieXDelta, t() + pieYDelta, r() - pieXDelta,
                   b() - pieYDelta);

        break;
      case 132:
        element = newG(document);

        float scaleY = mAdjusted[0] ? mAdjustValue[0] / 216 * h() / 200 : h() / 8;

        Element pieFillFront = newPath(document);
        Element pieFillBack = newPath(document);
        sb.append('M').
          append(l()).append(',').append(t() + scaleY).
          append(" L").append(l()).append(',').append(b() - scaleY).
          append(" A").append(w() / 2).append(' ').append(scaleY).
          append(getArcString(0, 0, 0)).append(r()).append(' ').append(b() - scaleY).
          append(" L").append(r()).append(',').append(t() + scaleY).
          append(" A").append(w() / 2).append(' ').append(scaleY).
          append(getArcString(0, 0, 1)).append(l()).append(' ').append(t() + scaleY).
          append(" Z");

        pieFillFront.setAttribute("d", sb.toString());

        sb.setLength(0);

        // top ellipse of the cylinder
        sb.append('M').
          append(l()).append(',').append(t() + scaleY).
          append(" A").append(w() / 2).append(' ').append(scaleY).
          append(getArcString(0, 0, 0)).append(r()).append(' ').append(t() + scaleY).
          append(" A").append(w() / 2).append(' ').append(scaleY).
          append(getArcString(0, 0, 0)).append(l()).append(' ').append(t() + scaleY).
          append(" Z");

        pieFillBack.setAttribute("d", sb.toString());

        element.appendChild(pieFillFront);
        element.appendChild(pieFillBack);
        pieFillBack.setAttribute("fill", getFillColorString());
        element.setAttribute("d", sb.toString());
        setTextBox(l(), t() + 2 *scaleY, r(), b() - scaleY);
        break;
      case 133:
        element = newPath(document);
        float scrollRadius = w() / 6;
        sb.append('M').append(r() - scrollRadius).append(',').append(b()).
          append(" L").append(l() + scrollRadius).append(',').append(b()).
          append(" A").append(scrollRadius).append(' ').append(h() / 2).
          append(getArcString(0, 0, 1)).append(l() + scrollRadius).append(' ').append(t()).
          append(" L").append(r() - scrollRadius).append(',').append(t()).
          append(" A").append(scrollRadius).append(' ').append(h() / 2).
          append(getArcString(0, 0, 1)).append(r() - scrollRadius).append(' ').append(b()).
          append(" A").append(scrollRadius).append(' ').append(h() / 2).
          append(getArcString(0, 0, 1)).append(r() - scrollRadius).append(' ').append(t());
        element.setAttribute("d", sb.toString());
        setTextBox(l() + scrollRadius, t(), r() - 2 * scrollRadius, b());
        break;
      case 134:
        float pointWidth = w() / 5;
        element = newPath(document);
        sb.append('M').append(l() + pointWidth).append(',').append(t()).
          append(" L").append(r() - pointWidth).append(',').append(t()).
          append(" A").append(pointWidth).append(' ').append(h() / 2).
          append(getArcString(0, 0, 1)).append(r() - pointWidth).append(' ').append(b()).
          append(" L").append(l() + pointWidth).append(',').append(b()).
          append(" L").append(l()).append(',').append(y()).
          append(" Z");
        element.setAttribute("d", sb.toString());
        setTextBox(l() + pointWidth, t(), r() - pointWidth, b());
        break;
      case 135:
        element = newPath(document);
        sb.append('M').append(lts()).
          append(" L").append(x()).append(',').append(t()).
          append(" A").append(w() / 2).append(' ').append(h() / 2).
          append(getArcString(0, 0, 1)).append(x()).append(' ').append(b()).
          append(" L").append(lbs()).
          append(" Z");
        element.setAttribute("d", sb.toString());
        double halfXDelta = w() * 0.1464466f;
        double halfYDelta = h() * 0.1464466f;
        setTextBox(l(), t() + halfYDelta, r() - halfXDelta, b() - halfYDelta);
        break;
      case 136:
        element = newG(document);
        Element text = FOTemplate.createSVGElement(document, "text");
        String textFont = getTextProperty("gtextFont");
        String textContent = getTextProperty("gtextUNICODE");
        String textSize = getTextProperty("gTextSize");
        int sizeValue = textSize == null ? 65536 : Integer.parseInt(textSize);
        int fontSize;
        if (sizeValue == 65536)
        {
          // no size given: fit the text into the shape
          fontSize = (int)h();
          float stringWidth = getStringWidth(textFont, textContent, fontSize);
          float scaling = w() / stringWidth;
          if (scaling > 1)
          {
            scaling = 1;
          }
          text.setAttribute("font-size", String.valueOf(fontSize));
          text.setAttribute("xdofo:horizontal-scaling", 100.0f * scaling + "%");
        }
        else
        {
          fontSize = (int)(sizeValue / 65536.0);
          text.setAttribute("font-size", String.valueOf(fontSize) + "pt");
        }
        float lineGap = getAscentHeight(textFont, textContent, fontSize) -
                        getBaselineHeight(textFont, textContent, fontSize);
        text.setAttribute("x", mS(l()));
        text.setAttribute("y", mS(t() + getAscentHeight(textFont, textContent, fontSize) + lineGap));
        text.setAttribute("font-family", textFont);
        text.setAttribute("xdofo:w", mS(-w()));
        text.setAttribute("xdofo:horizontal-align", "center");
        parseTextTokens(document, text, textContent);
        element.appendChild(text);
        int fillColor = getFillColorInteger();
        if (fillColor >= 0)
        {
          // lighten each channel halfway towards white
          mFillColor = (128 + ((fillColor >> 16) & 0xff) / 2) |
                       ((128 + ((fillColor >> 8) & 0xff) / 2) << 8) |
                       ((128 + (fillColor & 0xff) / 2) << 16);
        }
        break;
      case 176:
        float corner = w() < h() ? w() / 8 : h() / 8;
        element = newRect(document);
        element.setAttribute("x", mS(l()));
        element.setAttribute("y", mS(t()));
        element.setAttribute("width", mS(w()));
        element.setAttribute("height", mS(h()));
        element.setAttribute("rx", mS(corner));
        element.setAttribute("ry", mS(corner));
        double cornerInset = corner * 0.2928932f;
        setTextBox(l() + cornerInset, t() + cornerInset, r() - cornerInset, b() - cornerInset);
        break;
      case 177:
        float pointHeight = h() / 5;
        element = newPath(document);
        sb.append('M').append(lts()).
          append(" L").append(rts()).
          append(" L").append(r()).append(',').append(b() - pointHeight).
          append(" L").append(x()).append(',').append(b()).
          append(" L").append(l()).append(',').append(b() - pointHeight).
          append(" Z");
        element.setAttribute("d", sb.toString());
        double sideInset = w() / 10;
        setTextBox(l() + sideInset, t(), r() - sideInset, (double)b() - pointHeight * 4 / 5);
        break;
      case 178:
      case 179:
      case 180:
      case 181:
        Logger.log("[Line " + mLineNumber +
                   "] Shape is not supported yet: " + mShapeType, 5);
        break;
      case 182:
        float outerAdjust = getAdjustWidth(0.3f);
        float innerAdjust = getAdjustWidth(0.4f, 2);
        float arrowDepth = getAdjustHeight(0.2f, 3);
        element = newPath(document);
        float ratio = h() / w();
        float innerWidth = w() - innerAdjust * 2;
        float outerWidth = w() - outerAdjust * 2;
        float innerHeight = innerWidth / ratio;
        float outerHeight = outerWidth / ratio;
        float slant = arrowDepth * ratio;
        float startX = innerAdjust - slant;
        float startY = h() - arrowDepth - outerHeight / 2 - innerHeight / 2;
        sb.append('M').append(l() + startX + slant).append(',').append(t() + startY + arrowDepth).
          append(drawArrowString(1, innerWidth, outerWidth, startY, arrowDepth)).
          append(drawArrowString(4, innerHeight, outerHeight, startX, slant)).
          append('l').append(-innerWidth).append(",0").
          append(drawArrowString(3, innerHeight, outerHeight, startX, slant)).
          append(" Z");
        element.setAttribute("d", sb.toString());
        setTextBox(l() + slant / 2, t() + arrowDepth + startY, r() - slant / 2,
                   b() - (outerHeight - innerHeight) / 2);
        break;
      case 183:
        float df = getAdjustWidth(.25f);
        element = newG(document);
        Element ellipse = FOTemplate.createSVGElement(document, "ellipse");
        double outerRx = w() / 2;
        double innerRx = w() / 2 - df;
        double outerRy = h() / 2;
        double innerRy = (w() / 2 - df) * h() / w();
        double centerX = x();
        double centerY = y();
        ellipse.setAttribute("cx", mS(x()));
        ellipse.setAttribute("cy", mS(y()));
        ellipse.setAttribute("rx", mS(innerRx));
        ellipse.setAttribute("ry", mS(innerRy));
        element.appendChild(ellipse);
        double rayHalfWidth = innerRx / 4;
        // one triangular ray every 45 degrees
        for (float rayAngle = 0; rayAngle < 360; rayAngle += 45)
        {
          Element ray = newPath(document);
          double radians = rayAngle * (Math.PI / 180);
          double tipX = outerRx * Math.cos(radians);
          double tipY = -outerRy * Math.sin(radians);
          double edgeX = innerRx * Math.cos(radians);
          double edgeY = -innerRy * Math.sin(radians);
          double baseX = edgeX + (tipX - edgeX) / 4;
          double baseY = edgeY + (tipY - edgeY) / 4;
          double spreadX = rayHalfWidth * Math.sin(radians);
          double spreadY = rayHalfWidth * Math.cos(radians);
          sb.setLength(0);
          sb.append('M').
            append(centerX + baseX - spreadX).append(',').
            append(centerY + baseY - spreadY).
          append(" L").append(centerX + tipX).append(',').
            append(centerY + tipY).
          append(" L").append(centerX + baseX + spreadX).append(',').
            append(centerY + baseY + spreadY).
          append(" Z");
          ray.setAttribute("d", sb.toString());

          element.appendChild(ray);
        }
        double insetX = innerRx * 0.7071067690849304;
        double insetY = innerRy * 0.7071067690849304;
        setTextBox(x() - insetX, y() - insetY, x() + insetX, y() + insetY);
        break;
      case 184:
        float moonAdjust = getAdjustWidth(0.5f);
        float halfHeight = h() / 2;
        element = newPath(document);
        sb.append('M').append(rts());
        double outerRadiusX;
        double outerRadiusY;
        if (w() > halfHeight)
        {
          outerRadiusX = w();
          outerRadiusY = halfHeight;
        }
        else
        {
          outerRadiusY = outerRadiusX =
            (double)(w() * w() + halfHeight * halfHeight) / (2 * w());
        }
        double innerRadiusX;
        double innerRadiusY;
        if (w() - moonAdjust > halfHeight)
        {
          innerRadiusX = w() - moonAdjust;
          innerRadiusY = halfHeight;
        }
        else
        {
          innerRadiusY = innerRadiusX =
            (double)((w() - moonAdjust) * (w() - moonAdjust) + halfHeight * halfHeight) /
            (2 * (w() - moonAdjust));
        }
        sb.append(" A").append(outerRadiusX).append(',').append(outerRadiusY).
          append(getArcString(0, 0, 0)).append(rbs()).
          append(" A").append(innerRadiusX).append(',').append(innerRadiusY).
          append(getArcString(0, 0, 1)).append(rts()).
          append(" Z");
        element.setAttribute("d", sb.toString());
        double moonInsetX = outerRadiusX * 0.1339745968580246;
        double moonInsetY = outerRadiusY * 0.5;
        setTextBox(l() + moonInsetX, t() + moonInsetY, l() + moonAdjust, b() - moonInsetY);
        break;
      case 185:
        element = newPath(document);
        float bracketRadius = landscape() ? getAdjustWidth(0.125f) : getAdjustHeight(0.125f);
        float bracketLength = h() - 2 * bracketRadius;
        sb.append('M').append(l() + bracketRadius).append(',').append(t()).
          append(" A").append(bracketRadius).append(' ').append(bracketRadius).
          append(getArcString(0, 0, 0)).append(l()).append(' ').append(t() + bracketRadius).
          append(" l0,").append(bracketLength).
          append(" A").append(bracketRadius).append(' ').append(bracketRadius).
          append(getArcString(0, 0, 0)).append(l() + bracketRadius).append(' ').append(b());
        sb.append(" M").append(r() - bracketRadius).append(',').append(t()).
          append(" A").append(bracketRadius).append(' ').append(bracketRadius).
          append(getArcString(0, 0, 1)).append(r()).append(' ').append(t() + bracketRadius).
          append(" l0,").append(bracketLength).
          append(" A").append(bracketRadius).append(' ').append(bracketRadius).
          append(getArcString(0, 0, 1)).append(r() - bracketRadius).append(' ').append(b());
        element.setAttribute("d", sb.toString());
        mFFilled = 0;
        double bracketInset = bracketRadius * 0.2928932f;
        setTextBox(l() + bracketInset, t() + bracketInset, r() - bracketInset, b() - bracketInset);
        break;
      case 186:
        element = newPath(document);
        float braceRadius = !landscape() ? getAdjustWidth(0.08f) : getAdjustHeight(0.08f);
        float braceLength = h() / 2 - 2 * braceRadius;
        sb.append('M').append(l() + 2 * braceRadius).append(',').append(t()).
          append(" A").append(braceRadius).append(' ').append(braceRadius).
          append(getArcString(0, 0, 0)).append(l() + braceRadius).append(' ').append(t() + braceRadius).
          append(" l0,").append(braceLength).
          append(" A").append(braceRadius).append(' ').append(braceRadius).
          append(getArcString(0, 0, 1)).append(l()).append(' ').append(y()).
          append(" A").append(braceRadius).append(' ').append(braceRadius).
          append(getArcString(0, 0, 1)).append(l() + braceRadius).append(' ').append(y() + braceRadius).
          append(" l0,").append(braceLength).
          append(" A").append(braceRadius).append(' ').append(braceRadius).
          append(getArcString(0, 0, 0)).append(l() + 2 * braceRadius).append(' ').append(b());
        sb.append(" M").append(r() - 2 * braceRadius).append(',').append(t()).
          append(" A").append(braceRadius).append(' ').append(braceRadius).
          append(getArcString(0, 0, 1)).append(r() - braceRadius).append(' ').append(t() + braceRadius).
          append(" l0,").append(braceLength).
          append(" A").append(braceRadius).append(' ').append(braceRadius).
          append(getArcString(0, 0, 0)).append(r()).append(' ').append(y()).
          append(" A").append(braceRadius).append(' ').append(braceRadius).
          append(getArcString(0, 0, 0)).append(r() - braceRadius).append(' ').append(y() + braceRadius).
          append(" l0,").append(braceLength).
          append(" A").append(braceRadius).append(' ').append(braceRadius).
          append(getArcString(0, 0, 1)).append(r() - 2 * braceRadius).append(' ').append(b());
        element.setAttribute("d", sb.toString());
        mFFilled = 0;
        double braceInsetX = braceRadius * 1.2928932f;
        double braceInsetY = braceRadius * 0.2928932f;
        setTextBox(l() + braceInsetX, t() + braceInsetY, r() - braceInsetX, b() - braceInsetY);
        break;
      case 188:
        float waveHeight = getAdjustHeight(0.0625f);
        float waveShift = (w() / 2 - getAdjustWidth(0.5f, 2)) * 2;
        Math.atan((double)waveHeight / waveShift);
        double amplitude = waveHeight * 1.414213562373;
        double steepness = (double)(h() - waveHeight * 2) /
          ((h() - waveHeight * 2) / 4 + (waveShift < 0 ? -waveShift : waveShift));
        element = newPath(document);
        // horizontal offset of the curve control points
        double handle = amplitude / steepness;

        // top wave, left to right
        double topStartX = waveShift > 0 ? l() + waveShift : l();
        double topY = t() + waveHeight;
        double topEndX = waveShift < 0 ? r() + waveShift : r();
        double topMid = (topStartX + topEndX) / 2;
        double topQuarter = (topStartX + topMid) / 2;
        double topThreeQuarter = (topMid + topEndX) / 2;
        sb.append('M').append(topStartX).append(',').append(topY).
          append(" C").append(topStartX + handle).append(' ').append(topY - amplitude).append(' ').
          append((topStartX + topQuarter) / 2 + handle).append(' ').append(topY - amplitude).append(' ').
          append(topQuarter).append(' ').append(topY).
          append(" C").append((topQuarter + topMid) / 2 - handle).append(' ').append(topY + amplitude).append(' ').
          append(topMid - handle).append(' ').append(topY + amplitude).append(' ').
          append(topMid).append(' ').append(topY).
          append(" C").append(topMid + handle).append(' ').append(topY - amplitude).append(' ').
          append((topMid + topThreeQuarter) / 2 + handle).append(' ').append(topY - amplitude).append(' ').
          append(topThreeQuarter).append(' ').append(topY).
          append(" C").append((topThreeQuarter + topEndX) / 2 - handle).append(' ').append(topY + amplitude).append(' ').
          append(topEndX - handle).append(' ').append(topY + amplitude).append(' ').
          append(topEndX).append(' ').append(topY);

        // bottom wave, right to left
        double bottomStartX = waveShift > 0 ? r() - waveShift : r();
        double bottomY = b() - waveHeight;
        double bottomEndX = waveShift < 0 ? l() - waveShift : l();
        double bottomMid = (bottomStartX + bottomEndX) / 2;
        double bottomQuarter = (bottomStartX + bottomMid) / 2;
        double bottomThreeQuarter = (bottomMid + bottomEndX) / 2;
        sb.append(" L").append(bottomStartX).append(',').append(b() - waveHeight).
          append(" C").append(bottomStartX - handle).append(' ').append(bottomY + amplitude).append(' ').
          append((bottomStartX + bottomQuarter) / 2 - handle).append(' ').append(bottomY + amplitude).append(' ').
          append(bottomQuarter).append(' ').append(bottomY).
          append(" C").append((bottomQuarter + bottomMid) / 2 + handle).append(' ').append(bottomY - amplitude).append(' ').
          append(bottomMid + handle).append(' ').append(bottomY - amplitude).append(' ').
          append(bottomMid).append(' ').append(bottomY).
          append(" C").append(bottomMid - handle).append(' ').append(bottomY + amplitude).append(' ').
          append((bottomMid + bottomThreeQuarter) / 2 - handle).append(' ').append(bottomY + amplitude).append(' ').
          append(bottomThreeQuarter).append(' ').append(bottomY).
          append(" C").append((bottomThreeQuarter + bottomEndX) / 2 + handle).append(' ').append(bottomY - amplitude).append(' ').
          append(bottomEndX + handle).append(' ').append(bottomY - amplitude).append(' ').
          append(bottomEndX).append(' ').append(bottomY).
          append(" Z");
        element.setAttribute("d", sb.toString());
        setTextBox(l(), t() + waveHeight * 2, r(), b() - waveHeight * 2);
        break;
      default:
        Logger.log("[Line " + mLineNumber +
                   "] Invalid, obsolete or new version of Shape ID found: " + mShapeType, 5);
        break;
    }
    return element;
  }

}
