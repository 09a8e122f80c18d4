/*
 * Lays out and draws a single external graphic as an inline leaf area. The constructor picks one
 * of two sizing schemes from the document property fo-image-handling-ver: init50 when it is "5.0",
 * init otherwise, and records the choice in mCompatibleMode, which doFlowOutput reads later. Both
 * schemes resolve the source URI and load a bitmap (init also reads .svg and .swf files, chosen by
 * extension). Each then computes the content width and height in thousandths of a unit, shrinks an
 * oversized graphic toward the available rectangle and sets the baseline to the content height.
 * doOutput and doFlowOutput draw whatever was loaded at the computed rectangle, asking the
 * generator for a bitmap when none was loaded at layout time.
 */
package oracle.apps.xdo.template.fo.area;

import java.io.UnsupportedEncodingException;

import oracle.apps.fnd.common.VersionInfo;
import oracle.apps.xdo.common.image.ImageReader;
import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.generator.Generator;
import oracle.apps.xdo.generator.Image;
import oracle.apps.xdo.generator.pseudo.FlowLayoutGenerator;
import oracle.apps.xdo.template.fo.datatype.AttrKey;
import oracle.apps.xdo.template.fo.datatype.FOProperties;
import oracle.apps.xdo.template.fo.util.Convert;
import oracle.apps.xdo.template.fo.util.Uri;

public class GraphicArea extends InlineArea
{


// <fields>
// <<-- FieldsHeader -->>
  /********************************************************************
   Fields
  ********************************************************************/
  public static final String RCS_ID = "$Header$";


  public static final boolean RCS_ID_RECORDED =
    VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.template.fo.area");



  /**
   * Transient, so it is not kept by Java serialization; both output methods fetch it again from
   * the generator by mImgURI when it is null and no SVG or SWF data was read.
   */
  protected transient Image  mImg;
  protected String           mImgURI;
  protected String           mContentType;
  protected String           mAltText;
  /**
   * Specified sizes in thousandths; init stores -1000 for auto, unspecified or scale-to-fit, while
   * init50 leaves both at zero.
   */
  protected int              mSpecifiedWidth;
  protected int              mSpecifiedHeight;
  /**
   * Set to 0x05 by the init50 path and to 0x00 by the init path; doFlowOutput uses it to choose
   * how sizes are passed to drawImage.
   */
  protected byte             mCompatibleMode;
  /**
   * Read from the internal layout-count property; shrinkToFit fits the height only when this
   * exceeds 1 and the width only when it exceeds 0, so a count of 0 never shrinks.
   */
  protected byte             mLayoutCount;

  /**
   * Text of an .svg source decoded as UTF-8, set only by init.
   */
  protected String        mSVGData;

  /**
   * Raw bytes of an .swf source, set only by init.
   */
  private byte[]             mSWFData;

// </fields>

// <method>
// <<-- ConstructorsHeader -->>
  /********************************************************************
   Constructors
  ********************************************************************/
// <<-- StateHeader -->>
  /******************************************************************
   State Constructor
  Synopsis
   Constructs the GraphicArea with specified parameters.
  Explanation

  ******************************************************************/
  public GraphicArea(  AreaTree tree,  AreaInfo ai,  FOProperties properties )
  {
    super( tree, ai, properties );

      mLayoutCount = (byte) Convert.convertInt( properties.getProperty( AttrKey.INTERNAL_LAYOUT_COUNT, "0" ) );

    // With the empty-string default, a document that lacks the property takes the init path.
    if (tree.getDocProperty("fo-image-handling-ver", "").equals("5.0"))
      {
        mCompatibleMode = 0x05;
        init50( tree, ai, properties );
      }
    else
      {
        mCompatibleMode = 0x00;
        init( tree, ai, properties );
      }

  }


  protected void init(AreaTree tree, AreaInfo ai, FOProperties properties )
  {
    int imgWidth, imgHeight, xResolution, yResolution;
    // 96 dpi is assumed unless the bitmap reports a positive resolution.
    xResolution = yResolution = 96;
    imgWidth = imgHeight = 0;
    mSVGData = null;

    mContentType = properties.getProperty(AttrKey.FO_CONTENT_TYPE, "");
    mImgURI      = Uri.getURIString(properties.getProperty(AttrKey.FO_SRC),tree.mVariableProperties);
    if (!mContentType.equalsIgnoreCase("application/x-iframe"))
      {

        // Only the URI suffix decides the format, and only the all-lower and all-upper spellings
        // match, so a name ending in .Svg goes to the bitmap branch.
        if (mImgURI != null && (mImgURI.endsWith(".svg") || mImgURI.endsWith(".SVG")))
        {
          ImageReader reader = new ImageReader();
          if (reader.load(mImgURI) == true)
          {
            // The reader's dimensions are used as they come, without the *1000 scaling the bitmap
            // branch applies.
            imgWidth  = reader.getWidth();
            imgHeight = reader.getHeight();
            try
              {
                mSVGData = new String(reader.getBytes(), "UTF-8");
              }
            catch (UnsupportedEncodingException e)
              {
                Logger.log(e);
              }
          }
        }
        else if (mImgURI != null && (mImgURI.endsWith(".swf") || mImgURI.endsWith(".SWF")))
          {
          ImageReader reader = new ImageReader();
          if (reader.load(mImgURI) == true)
            {
              // The Flash data is not measured, so a fixed 200 by 200 unit box is used.
              imgWidth  = 200000;
              imgHeight = 200000;
              mSWFData = reader.getBytes();
            }
          }
        else
          {
            mImg = tree.getImage( mImgURI );
          }
      }



    mAltText     = properties.getProperty(AttrKey.FO_XDOFO_ALT);

    if (mImg != null)
    {
        // Pixel counts become thousandths here; they are scaled by resolution only when both sizes
        // end up auto.
        imgWidth  = mImg.getWidth() * 1000;
        imgHeight = mImg.getHeight() * 1000;
        if( mImg.getXResolution() > 0 ) xResolution = mImg.getXResolution();
        if( mImg.getYResolution() > 0 ) yResolution = mImg.getYResolution();
    }
    else if (mSVGData == null && mSWFData == null)
    {
      // Nothing was loaded (this includes iframe content), so a 100 by 100 placeholder size is
      // used.
      imgWidth = 100000;
      imgHeight = 100000;
    }

    // content-width takes priority over width; scale-to-fit and auto are mapped to "-1" so they
    // convert to the -1000 auto marker.
    String specifiedWidth = properties.getProperty(AttrKey.FO_CONTENT_WIDTH);
    if( specifiedWidth == null )
        specifiedWidth = properties.getProperty(AttrKey.FO_WIDTH,"-1");
    else if( specifiedWidth.endsWith("scale-to-fit") )
        specifiedWidth = "-1";
    else if( specifiedWidth.equals("auto") )
        specifiedWidth = "-1";

    // A percentage is taken of the intrinsic width, e.g. 50% of a 200 px bitmap (200000) gives
    // 100000.
    if (specifiedWidth.endsWith("%"))
        mSpecifiedWidth = Convert.convertLength(specifiedWidth, imgWidth);
    else
        mSpecifiedWidth = Convert.convertLength(specifiedWidth);


    String specifiedHeight = properties.getProperty(AttrKey.FO_CONTENT_HEIGHT);
    if( specifiedHeight == null )
        specifiedHeight = properties.getProperty(AttrKey.FO_HEIGHT,"-1");
    else if( specifiedHeight.endsWith("scale-to-fit") )
        specifiedHeight = "-1";
    else if( specifiedHeight.equals("auto") )
        specifiedHeight = "-1";

    if (specifiedHeight.endsWith("%"))
        mSpecifiedHeight = Convert.convertLength(specifiedHeight, imgHeight);
    else
        mSpecifiedHeight = Convert.convertLength(specifiedHeight);

    // -1000 is the converted value of "-1", i.e. auto
    if ((mSpecifiedWidth == -1000)
        &&(mSpecifiedHeight == -1000))
      {
        //  if both width and height are auto, the intrinsic size is used,
        //    scaled by the image resolution
        mCombinedRect.setContentWidth( (int)(imgWidth * (72.0f / xResolution)));
        // For example, a 96 px wide bitmap at 96 dpi gives 96000 * 72/96 = 72000.
        mCombinedRect.setContentHeight( (int)(imgHeight * (72.0f / yResolution)));
      }
    else if( mSpecifiedWidth == -1000 )
      {
        // Only the height is given, so the width follows the intrinsic aspect ratio, e.g. height
        // 50000 with a 200 by 100 px bitmap gives 50000 * 2.0 = 100000.
        mCombinedRect.setContentWidth( (int)(mSpecifiedHeight * ((float)imgWidth/imgHeight)) );
        mCombinedRect.setContentHeight( mSpecifiedHeight );
      }
    else if( mSpecifiedHeight == -1000 )
      {
        mCombinedRect.setContentWidth( mSpecifiedWidth );
        mCombinedRect.setContentHeight( (int)(mSpecifiedWidth * ((float)imgHeight/imgWidth)) );
      }
    else
      {
        mCombinedRect.setContentWidth( mSpecifiedWidth );
        mCombinedRect.setContentHeight( mSpecifiedHeight );
      }

    // Runs after the size is settled so an oversized graphic can be reduced to the allotted
    // rectangle, subject to mLayoutCount.
    shrinkToFit( ai.mRectangle.width, ai.mRectangle.height );


    // The baseline offset equals the content height, placing it at the graphic's bottom edge.
    mBaselinePos = mCombinedRect.getContentHeight();

  }

  @Override
  public void adjustYFromVerticalAlign( Generator g )
  {
      // Alignment uses the content height because a graphic has no text line height
      // (getTextLineHeight returns -1).
      doAdjustYFromVerticalAlign( g, getVerticalAlign(false), mCombinedRect.getContentHeight() );
  }







  /**
   * Older sizing scheme: it loads only bitmaps and reads only width and height, not content-width
   * or content-height. It applies no resolution scaling, and a missing bitmap takes the size of
   * the available rectangle.
   */
  protected void init50(AreaTree tree, AreaInfo ai, FOProperties properties )
  {
    int        contentWidth, contentHeight;
    int        widthLength, heightLength;
    String     specifiedWidth, specifiedHeight;

    mContentType = properties.getProperty(AttrKey.FO_CONTENT_TYPE, "");
    mImgURI      = Uri.getURIString(properties.getProperty(AttrKey.FO_SRC),tree.mVariableProperties);
    if (!mContentType.equalsIgnoreCase("application/x-iframe"))
        mImg         = tree.getImage( mImgURI );
    mAltText     = properties.getProperty(AttrKey.FO_XDOFO_ALT);

    if (mImg != null)
    {
        contentWidth  = mImg.getWidth()*1000;
        contentHeight = mImg.getHeight()*1000;
    }
    else
    {
        // Without a bitmap the available rectangle stands in for the intrinsic size, so
        // percentages are of that rectangle.
        contentWidth  = ai.mRectangle.width;
        contentHeight = ai.mRectangle.height;
    }

    specifiedWidth = properties.getProperty(AttrKey.FO_WIDTH,"-1");
    if (specifiedWidth.endsWith("%"))
        widthLength = Convert.convertLength(specifiedWidth, contentWidth);
    else
        widthLength = Convert.convertLength(specifiedWidth);


    specifiedHeight = properties.getProperty(AttrKey.FO_HEIGHT,"-1");
    if (specifiedHeight.endsWith("%"))
        heightLength = Convert.convertLength(specifiedHeight, contentHeight);
    else
        heightLength = Convert.convertLength(specifiedHeight);

    // -1000 is what "-1" converts to, and it keeps the intrinsic size for that dimension.
    if( widthLength != -1000 )
        mCombinedRect.setContentWidth( widthLength );
    else
        mCombinedRect.setContentWidth( contentWidth );

    if( heightLength != -1000 )
        mCombinedRect.setContentHeight( heightLength );
    else
        mCombinedRect.setContentHeight( contentHeight );

    // Shrinking applies only when neither dimension was given; an explicit size is kept even if it
    // overflows.
    if( widthLength == -1000 &&
        heightLength == -1000 )
    {
        shrinkToFit50( ai.mRectangle.width, ai.mRectangle.height );
    }

    mBaselinePos = mCombinedRect.getContentHeight();

  }





  /**
   * Scales the content down toward maxWidth by maxHeight, keeping the aspect ratio and fitting the
   * dimension that overflows more. For example, 300000 by 100000 in a 200000 by 500000 box gives
   * widthOver 100000 and heightOver -400000; when mLayoutCount > 0 the width becomes 200000 and
   * the height 200000/3.0 = 66666.
   */
  protected void shrinkToFit( int maxWidth, int maxHeight )
    // maxWidth & maxHeight of LC
  {
      int widthOver  = mCombinedRect.getContentWidth() - maxWidth;
      int heightOver = mCombinedRect.getContentHeight() - maxHeight;

      if (widthOver < 0 && heightOver < 0)
        return; // image already fits

        // An exact fit in either dimension is not caught by the test above and reaches the scaling
        // below.
        double ratio = (double)mCombinedRect.getContentWidth()/mCombinedRect.getContentHeight();

        if( widthOver < heightOver )
        {


        if(mLayoutCount > 1)
        {
         // height overflows more: fit the height, keep the aspect ratio
          mCombinedRect.setContentHeight( maxHeight );
          mCombinedRect.setContentWidth( (int)(mCombinedRect.getContentHeight() * ratio) );
        }
    }
    else
    {
        if(mLayoutCount > 0)
        {
          // width overflows more: fit the width, keep the aspect ratio
          mCombinedRect.setContentWidth( maxWidth );
          mCombinedRect.setContentHeight( (int)(mCombinedRect.getContentWidth() * (1.0/ratio)) );
        }
    }
  }





  /**
   * Same fitting as shrinkToFit, but without the mLayoutCount gate, so it applies on every call.
   */
  protected void shrinkToFit50( int maxWidth, int maxHeight )
  {
      int widthOver  = mCombinedRect.getContentWidth() - maxWidth;
      int heightOver = mCombinedRect.getContentHeight() - maxHeight;
      if (widthOver < 0 && heightOver < 0)
      return;
        double ratio = (double)mCombinedRect.getContentWidth()/mCombinedRect.getContentHeight();
      if( widthOver < heightOver )
      {
        mCombinedRect.setContentHeight( maxHeight );
        mCombinedRect.setContentWidth( (int)(mCombinedRect.getContentHeight() * ratio) );
      }
      else
      {
        mCombinedRect.setContentWidth( maxWidth );
        mCombinedRect.setContentHeight( (int)(mCombinedRect.getContentWidth() * (1.0/ratio)) );
    }
  }



// </method>

// <method>
  /******************************************************************
   * updateRectangle
  Synopsis
   Does not update position since GraphicArea is leaf node

  Explanation
  ******************************************************************/
  @Override
  public void updateRectangle( byte page_progression_direction )
  {
    return;
  }
// </method>

// <method>
  /******************************************************************
   * doOutput
  Synopsis
   Output scaled image to fill allocated location

  Explanation
   Output itself to the specified generator.
  ******************************************************************/
  @Override
  public void doOutput( Generator g )
  {
    // The absolute position must be resolved before anything is drawn at the content coordinates.
    calculateAbsolutePosition();

    outBackground( g );
    BorderArea.outBorder(g,
                         mCombinedRect.getContentRect(),
                         mPadding,
                         mBorder,
                         mBorderCollapse);
    // Lazy load: a bitmap not obtained at layout time, or lost through serialization, is requested
    // from the generator here; iframe content is never fetched as an image.
    if( mImg == null &&
        mImgURI != null &&
        mSVGData == null &&
        mSWFData == null
      )
    {
      if (!mContentType.equalsIgnoreCase("application/x-iframe"))
        {
          mImg = g.getImage( mImgURI );
        }
    }

    // Positions and sizes are stored in thousandths and passed as floats, e.g. 72000 becomes 72.0.
    // Only one of bitmap, SVG or Flash is drawn, tried in that order.
    if( mImg != null )
      g.drawImage( mCombinedRect.getContentX()/1000f, mCombinedRect.getContentY()/1000f, mCombinedRect.getContentWidth()/1000f, mCombinedRect.getContentHeight()/1000f, mImg);
    else if (mSVGData != null )
    {
      g.drawSVG( mCombinedRect.getContentX()/1000f, mCombinedRect.getContentY()/1000f, mCombinedRect.getContentWidth()/1000f, mCombinedRect.getContentHeight()/1000f, mSVGData );
    }
    else if (mSWFData != null)
    {
        g.drawFlash( mCombinedRect.getContentX()/1000f, mCombinedRect.getContentY()/1000f,
                     mCombinedRect.getContentWidth()/1000f, mCombinedRect.getContentHeight()/1000f, mSWFData);
    }

  }
// </method>

// <method>
  /******************************************************************
   * doFlowOutput
  Synopsis
   Output also alternate text info
  Explanation
   Output itself to the specified generator.
  ******************************************************************/
  @Override
  public void doFlowOutput( FlowLayoutGenerator g )
  {
    calculateFlowAbsolutePosition();

    outFlowBackground( g );
    outFlowBorder( g );
    if( mImg == null &&
        mImgURI != null &&
        mSVGData == null &&
        mSWFData == null
      )
    {
      if (!mContentType.equalsIgnoreCase("application/x-iframe"))
        {
          mImg = g.getImage( mImgURI );
        }
    }

    // Any vertical alignment is applied to the generator around the draw and reset to null
    // afterwards, so it does not carry over to following content.
    String verticalAlign = getVerticalAlign(false);
    if( verticalAlign != null )
        setVerticalAlign(g,verticalAlign);



    if( mImg != null ) // 单个image文件
    {
        // Mode 5 passes whole-unit sizes, with -1 for any dimension equal to the bitmap's pixel
        // size, e.g. a 120 px wide bitmap laid out at 120000 is drawn at its default width.
        if( mCompatibleMode == (byte)0x05 )
      {
        int width  = mCombinedRect.getContentWidth()/1000;
        int height = mCombinedRect.getContentHeight()/1000;
        if( width == mImg.getWidth() )
          width = -1;
        if( height == mImg.getHeight() )
          height = -1;
        g.drawImage( mCombinedRect.getContentX()/1000f,
                 mCombinedRect.getContentY()/1000f,
                 width,
                 height,
                 mImg,
                 mAltText);
      }
      else if (mSpecifiedWidth == -1000
               &&(mSpecifiedHeight == -1000))
        {
          // when both width and height are auto, intrinsic size will be output
          //    by drawing image at default size.
          g.drawImage( mCombinedRect.getContentX()/1000f,
                       mCombinedRect.getContentY()/1000f,
                       -1,
                       -1,
                       mImg,
                       mAltText);
        }
      else
        {
          // width or height was specified, draw at the computed size
          g.drawImage( mCombinedRect.getContentX()/1000f,
                       mCombinedRect.getContentY()/1000f,
                       mCombinedRect.getContentWidth()/1000f,
                       mCombinedRect.getContentHeight()/1000f,
                       mImg,
                       mAltText);

        }

    }
    else if( mSVGData != null )
    {
        g.drawSVG( mCombinedRect.getContentX()/1000f, mCombinedRect.getContentY()/1000f, mCombinedRect.getContentWidth()/1000f, mCombinedRect.getContentHeight()/1000f, mSVGData );
    }
    else if (mSWFData != null)
    {
        g.drawFlash( mCombinedRect.getContentX()/1000f, mCombinedRect.getContentY()/1000f,
                     mCombinedRect.getContentWidth()/1000f, mCombinedRect.getContentHeight()/1000f, mSWFData);
    }
    else if (mContentType.equalsIgnoreCase("application/x-iframe"))
    {
      g.drawIndirectObject( mCombinedRect.getContentX()/1000f, mCombinedRect.getContentY()/1000f,
                            mCombinedRect.getContentWidth()/1000f, mCombinedRect.getContentHeight()/1000f,
                            mImgURI);
    }

    if( verticalAlign != null )
        setVerticalAlign(g,null);

  }
// </method>


  @Override
  public int getTextLineHeight()
  {
      // A graphic reports no text line height, overriding the lazy computation in InlineArea.
      return -1;
  }

}
