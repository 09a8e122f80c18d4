package oracle.apps.xdo.template.rtf.shape;
import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.apps.xdo.common.font.FontMetrics;
import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.template.rtf.FOContext;
import oracle.apps.xdo.template.rtf.PDFPropertyProvider;
import oracle.apps.xdo.template.rtf.RTFContextProvider;
import oracle.apps.xdo.template.rtf.RTFTextToken;
import oracle.apps.xdo.template.rtf.RTFTextTokenTypes;
import oracle.apps.xdo.template.rtf.SVGTransformable;
import oracle.apps.xdo.template.rtf.basic.RTFText;
import oracle.apps.xdo.template.rtf.group.RTFColor;
import oracle.apps.xdo.template.rtf.img.RTFImage;
import oracle.xml.parser.v2.XMLDocument;
import org.w3c.dom.Element;

public class RTFShapeSVGTranscoder extends RTFShapeProperties
  implements SVGTransformable, RTFTextTokenTypes
{
  /**
   * The provider may be null, and then measurements fall back to estimates. A non-null provider
   * must be an RTFContextProvider, and a PDFPropertyProvider for font metrics, or the casts fail.
   */
  public RTFShapeSVGTranscoder( Object pProvider )
  {
    mProvider = pProvider;
    if( mProvider != null )
      mLineNumber = ((RTFContextProvider)mProvider).getLineNumber();
  }

  static public final String           RCS_ID = "$Header: /export/home/builder/cvsroot/ej/java/rtf/shape/RTFShapeSVGTranscoder.java,v 1.25 2005/11/04 01:13:32 devuser Exp $";
  static public final boolean          RCS_ID_RECORDED =
    VersionInfo.recordClassVersion( "$Header: /export/home/builder/cvsroot/ej/java/rtf/shape/RTFShapeSVGTranscoder.java,v 1.25 2005/11/04 01:13:32 devuser Exp $",
                                    "oracle.apps.xdo.template.rtf.shape" );

  /** The help text name, valid for RTF Template */
  static public final String           HELPTEXT_NAME = "wzDescription";

  // SVG path command prefixes
  static public final String           _L = " L";
  static public final String           _A = " A";
  static public final String           _C = " C";
  static public final String           _Z = " Z";
  static public final String           _M = " M";

  // Default text indent inside a shape
  private static final float           DEFAULT_SHAPE_TEXT_INDENT_X = 8f;
  private static final float           DEFAULT_SHAPE_TEXT_INDENT_Y = 1f;

  private String          mOverrideLeft;
  private String          mOverrideTop;
  private String          mOverrideWidth;
  private String          mOverrideHeight;

  /**
   * Builds an "x,y" pair for SVG path data.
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
    // Writes directly into the relative coordinates. The order is left, top, right, bottom, unlike
    // the assignment order below.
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
    // Only stored here; they take effect when property attributes are applied.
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
    StringBuffer sb = new StringBuffer( 10 );
    // A single mirror reverses the drawing direction of an arc, so the sweep flag is inverted when
    // exactly one of flipH/flipV is set. Two flips cancel, and the flag is kept.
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
   * Outline points as alternating x,y fractions of the shape box; the matching text box arrays
   * hold four fractions of the same box.
   */
  protected static final float SHP_IRREGULARSEAL1_POINTS [] = {
    .0167f,.105f, .3375f,.2925f, .3854f,.105f, 0.5f,0.2675f, .6708f,0, .6542f,
    .2475f, .85f,.205f, .7708f,.3375f, .9771f,.375f, .8125f,.4825f, 1,.615f,
    .7771f,.6f, .8375f,.8325f, .6479f,.67f, .6125f,.9125f, .4854f,.695f,
    .3917f,1, .3563f,.725f, .2208f,.8125f, .2604f,.645f, .0271f,.675f,
    .1708f,.545f, 0,.4f, .1708f,.3525f };
  protected static final float SHP_IRREGULARSEAL1_TEXTBOX [] = {
    .1708f, .2925f, .7708f, .645f
  };

  protected static final float SHP_IRREGULARSEAL2_POINTS [] = {
    .2083f,.17f, .3958f,.295f, .45f,.0875f, .5292f,.2f, .6854f,0f, .6708f, .2675f,
    .8333f,.1475f, .7563f,.3025f, 1f,.305f, .7854f,.43f,.8438f,.5225f, .7563f,.57f,
    .8729f,.7225f, .6667f,.6625f, .6896f,.8f,.5625f,.735f, .5375f,.87f, .4563f,.8025f,
    .4021f,.9075f,.35f,.8375f, .2292f,1f, .225f,.845f, .0604f,.825f, .1521f,.7075f,
    0,.5975f,.1833f,.535f, .0542f,.38f, .2479f,.3575f
  };
  protected static final float SHP_IRREGULARSEAL2_TEXTBOX [] = {
    .2479f, .295f, .7563f, .6625f
  };

  protected static final float SHP_LIGHTNING_BOLT_POINTS [] = {
    .39375f,0, .59792f,.28333f, .5125f,.31667f, .76875f,.55833f,
    .68333f,.59792f, 1,1, .4625f,.68958f, .56458f,.64375f, .23333f, .45f,
    .35417f,.3875f, 0,.18333f
  };
  protected static final float SHP_LIGHTNING_BOLT_POINTS_TEXTBOX [] = {
    .35417f, .3167f, .68333f, .59792f
  };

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
  protected static final float SHP_CLOUD_CALLOUT_RADIUS [] = {
    .083333f,.269542f, .05625f,.721024f, .03f,1
  };

  private Vector          mTextNodes = new Vector( 10 );
  private String          mLineNumber = "unknown";
  private Object          mProvider;

  /** Apply the fillAdjust color changes */
  private final void setAdjustColor( Element pElement, float pAdjust )
  {
    // Zero means no change. Positive uses the fill color, or white when it is unset (negative).
    // Negative always uses white.
    if( mFFilled > 0 || mFFilled < 0 )
      pElement.setAttribute( "fill",
                              RTFColor.getMSHexAdjustColorString( mFFilled > 0? mFillColor >= 0? mFillColor : 0xFFFFFF : 0xFFFFFF, pAdjust ));
  }

  /** Get the SVG hex color String value of the non-adjusted fill color */
  protected String getFillColorString()
  {
    // Negative means white, zero means none, positive means the fill color, or white if it is
    // unset.
    return mFFilled >= 0? mFFilled > 0? mFillColor >= 0? RTFColor.getMSHexColorString( mFillColor ): "white" : "none" : "white";
  }
  /** Get the hex integer color value of the non-adjusted fill color */
  protected int getFillColorInteger()
  {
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
    return mFillBackColor >= 0? RTFColor.getMSHexColorString( mFillBackColor, mFillColor ): "white";
  }
  /** Get the SVG hex color String value of the non-adjusted fill(2) color */
  protected String getFillColorString2()
  {
    return mFillColor >= 0? RTFColor.getMSHexColorString( mFillColor ): "white";
  }
  /** Get the SVG hex color String value of the stroke color */
  protected String getStrokeColorString()
  {
    // The same three states as the fill: negative is black, zero is none, positive is the line
    // color or black.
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
    for( int i = 0; i < parsedText.size(); i++ )
    {
      RTFTextToken t = (RTFTextToken)parsedText.elementAt(i);
      int type = t.getType();

      // Only token types 0, 2 and 5 produce output; every other token is dropped. Type 0 becomes a
      // text node, and the others supply their own element.
      switch( t.getType() )
      {
        case 0:
        case 2:
        case 5:
          if( type == 0 )
          {
            String s = t.getValue();
            // Trailing or all-blank runs become no-break spaces so the default SVG whitespace
            // handling does not strip or collapse them.
            if( s.length() > 0
                && ( s.trim().length() == 0
                     || s.endsWith(" "))
              )
              s = s.replace( ' ', '\u00a0' );
            // Preservation is set on the parent, so it affects every text child added to it.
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
    // Without a provider the width is estimated as 0.75 per character and ignores the size. For
    // example, "abcd" gives 3.0.
    if( mProvider == null )
      return pText.length() * .75f;
    else
      return getFontMetrics( pDbName, pText, pSize ).mWidth;
  }

  /** get the text line height */
  protected float getBaselineHeight( String  pDbName, String pText, float pSize )
  {
    // Returns the ascent's share of the line height times the size. The fallback 0.75 at size 12
    // gives 9.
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
    if( mProvider == null )
      return pSize * .75f;
    else
      return getFontMetrics( pDbName, pText, pSize ).mAscent;
  }

  /** get the text font metrics */
  protected FontMetrics getFontMetrics( String  pDbName, String pText, float pSize )
  {
    // Returns null without a provider; the width and ascent methods check for this first.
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
    if( mFRelFlipH )
      r = -r;
    if( mFRelFlipV )
      r = 180 * 65536 - r;
    return r;
  }
  protected void applyPropertyAttributes( XMLDocument pDocument, Element pElement, boolean pFilled,
                                          boolean pUseFillAsStroke )
  {
    // A zero or negative width writes stroke="none" and skips dashing, join and caps.
    float sWidth = getStrokeWidth( mLineWidth ) * mWidthAdjust;
    if( sWidth > 0f )
    {
      if( pUseFillAsStroke )
        pElement.setAttribute( "stroke", getFillColorString());
      else
        pElement.setAttribute( "stroke", getStrokeColorString());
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
    // The rotation is stored in 1/65536 degree and turns about x(),y(). Any additional transform
    // follows it in the list, and the order changes the result.
    float rotation = flipRotationAngle( mRotation ) / 65536f;
    float rotTemp = rotation > 0f? rotation : -rotation;

    if( mRotation != 0 )
      sBuf.append( "rotate(" ).append( rotation ).append( ' ').append( x() )
        .append( ' ' ).append( y() ).append( ')' );
    if( mAdditionalTransform != null )
    {
      if( sBuf.length() > 0 )
        sBuf.append( ' ' );
      sBuf.append( mAdditionalTransform );
    }
    if( sBuf.length() > 0 )
      pElement.setAttribute( "transform", sBuf.toString());
    // Values are 16.16 fractions, so 32768 gives 0.5. Picture transparency applies only to shape
    // type 75 when no fill opacity is set.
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
    StringBuffer sb = new StringBuffer( 100 );
    // Even entries are dashes and odd entries are gaps. Example: {100,40}, width 2.5, round caps
    // gives 100*0.2-2.5=17.5 and 40*0.2+2.5=10.5.
    sb.append( pVals[0] * pAdjustment - pCadjustment );
    for( int i = 1; i < pVals.length; i++ )
      sb.append( ' ' ).append( pVals[i] * pAdjustment - (i % 2 == 1 ? -pCadjustment : pCadjustment));
    return sb.toString();
  }

  /** Set the offset translation on a shadow, plus add in offset x,y */
  final private void setShadowOffset( Element pElement, int pOffsetX, int pOffsetY )
  {
    // With the identity matrix the anchor terms cancel, so only the point offset moves the shadow.
    setShadowTransform( pElement, pOffsetX, pOffsetY,
                        1f, 0f, 0f, 1f, 0, 0 );
  }

  final private void setShadowTransform( Element pElement, int pOffsetX, int pOffsetY,
                                         float pScaleXToX, float pScaleYToX,
                                         float pScaleXToY, float pScaleYToY,
                                         int pPersX, int pPersY )
  {
    StringBuffer sb = new StringBuffer( 200 );
    // The existing transform is kept in front. SVG applies the rightmost part first: shift by the
    // offset plus the anchor, remove the anchor, then scale. The anchor edge therefore stays put.
    // Example: scale 0.5, l()=100 maps x=100 to 100+0.5*offset and x=200 to 150+0.5*offset.
    sb.append( pElement.getAttribute( "transform" ));
    if( sb.length() > 0 )
      sb.append( ' ' );
    sb.append( "matrix(" ).append( mS( pScaleXToX )).append( ' ' ).append( mS( pScaleXToY )).append( ' ' )
      .append( mS( pScaleYToX )).append( ' ' ).append( mS( pScaleYToY ))
      .append( " 0 0)" );
    // Only a shrink between 0 and 1 on both axes anchors at the left/top edge. Every other scale,
    // including 1, anchors at the right/bottom edge.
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

  private final Element createShadow( XMLDocument pDocument, Element pElement )
  {
    // Shadow copies are placed before the original inside a new group, so the original paints on
    // top. Appending pElement moves it out of its current parent, so the caller must use the
    // returned element in its place.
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

    switch( mShadowType )
    {
      case 0:
      case 1:
        newChild.setAttribute( "fill", RTFColor.getMSHexColorString( mShadowColor ));
        newChild.setAttribute( "opacity",
                               String.valueOf( mShadowOpacity / 65536.0 ));
        if( mShadowType == 1 )
        {
          // Double shadow: the lighter second copy is inserted before the first shadow so it
          // paints beneath it, at the second offset.
          Element firstchild = (Element)newChild.cloneNode( true );
          newE.insertBefore( firstchild, newChild );
          firstchild.setAttribute( "fill", RTFColor.getMSHexAdjustColorString( mShadowColor, 1.6f ));
          setShadowOffset( firstchild, mShadowSecondOffsetX, mShadowSecondOffsetY );
        }
        setShadowOffset( newChild, mShadowOffsetX, mShadowOffsetY );
        break;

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

      case 5:
      {
        // The clone is taken before any shadow fill is set. The result is a dark copy at +offset
        // and a light copy at -offset, painted in that order beneath the original. No opacity is
        // set for this type.
        Element firstchild = (Element)newChild.cloneNode( true );
        newChild.setAttribute( "fill", RTFColor.getMSHexAdjustColorString( mShadowColor, 0.5f ));
        firstchild.setAttribute( "fill", RTFColor.getMSHexAdjustColorString( mShadowColor, 2f ));
        newE.insertBefore( firstchild, pElement );
        setShadowOffset( newChild, mShadowOffsetX, mShadowOffsetY );
        setShadowOffset( firstchild, -mShadowOffsetX, -mShadowOffsetY );
      }
      break;

      // These types are only logged at level 5, and the element itself is returned instead of a
      // group.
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
    StringBuffer sb = new StringBuffer( 50 );
    switch( pKind )
    {
      // Arrow heads are relative path segments: 1 points up, 2 down, 3 left, 4 right. The path
      // starts at one shaft corner and ends pWidth away at the other. Example up, width 10, head
      // 30, shaft 40, depth 20: (0,0) (0,-40) (-10,-40) (5,-60) (20,-40) (10,-40) (10,0). Other
      // kinds give an empty string.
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

}
