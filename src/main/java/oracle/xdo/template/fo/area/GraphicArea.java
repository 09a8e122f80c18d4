/*
 * Sizes and draws an inline graphic taken from an fo src. The constructor reads the document
 * property fo-image-handling-ver and picks one of two sizing paths: init50 for "5.0" and init
 * otherwise. Both set mCombinedRect and the baseline. Raster images come through loadImage, which
 * can clip them, while init also reads SVG text and SWF bytes directly. The size is then shrunk to
 * the available rectangle, and doOutput or doFlowOutput later draws whatever content was loaded,
 * fetching the image from the generator when layout left it unloaded.
 */
package oracle.xdo.template.fo.area;

import java.io.UnsupportedEncodingException;
import java.util.Properties;

import oracle.xdo.common.image.ImageClipper;
import oracle.xdo.common.image.ImageReader;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.net.protocol.data.DataURLConnection;
import oracle.xdo.generator.Generator;
import oracle.xdo.generator.Image;
import oracle.xdo.generator.pseudo.FlowLayoutGenerator;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.ClipRect;
import oracle.xdo.template.fo.datatype.FOProperties;
import oracle.xdo.template.fo.util.Convert;
import oracle.xdo.template.fo.util.Uri;

/**
 * Image Area
 *
 */
public class GraphicArea extends InlineArea {
  /**
   * Content type for which nothing is loaded during layout; doFlowOutput passes the URI to
   * drawIndirectObject instead.
   */
  private static final String CONTENT_TYPE_IFRAME = "application/x-iframe";

  /**
   * Transient, so Java serialization leaves it out; both output methods refetch it from the
   * generator when it is null and a URI is still set.
   */
  protected transient Image mImg;
  protected String mImgURI;
  protected String mContentType;
  protected String mAltText;
  /**
   * Requested content size set by init; -1000 marks a side with no explicit size. init50 never
   * assigns these, so they stay 0 in mode 5.
   */
  protected int mSpecifiedWidth;
  protected int mSpecifiedHeight;
  /**
   * 5 when the document asks for 5.0 image handling, otherwise 0; doFlowOutput draws mode 5 images
   * with whole-unit sizes.
   */
  protected byte mCompatibleMode;
  /**
   * Maximum number of shrink passes in shrinkToFit; 0 skips that loop entirely.
   */
  protected byte mLayoutCount;

  /**
   * Clip specification; when set, loadImage registers a clipped PNG copy in place of the original
   * image.
   */
  protected String mClipStr;

  /**
   * SVG markup decoded as UTF-8 by init; non-null selects the SVG drawing branches.
   */
  protected String mSVGData;
  /**
   * Raw SWF bytes read by init; drawn with drawFlash only when there is neither an image nor SVG.
   */
  private byte[] mSWFData;

  public GraphicArea(AreaTree aTree, AreaInfo areaInfo, FOProperties prop)
  {
    super(aTree, areaInfo, prop);


    // A missing internal layout count defaults to 0, which disables the iterative shrink in
    // shrinkToFit.
    mLayoutCount = (byte)Convert.convertInt(prop.getProperty(AttrKey.INTERNAL_LAYOUT_COUNT, "0"));
    mClipStr = prop.getProperty(AttrKey.FO_CLIP);

    // Only the exact string "5.0" selects init50; any other value, including the empty default,
    // uses init.
    String image_mode = aTree.getDocProperty("fo-image-handling-ver", "");

    if (image_mode.equals("5.0")) {
      mCompatibleMode = 5;
      init50(aTree, areaInfo, prop);
    }
    else {
      mCompatibleMode = 0;
      init(aTree, areaInfo, prop);
    }
  }

  /**
   * Default sizing. Finds the intrinsic content size, resolves content-width/width and
   * content-height/height, derives a missing side from the aspect ratio, then shrinks the result
   * to the available area.
   */
  protected void init(AreaTree aTree, AreaInfo areaInfo, FOProperties prop) {

    int imgWidth = 0, imgHeight = 0;
    // Fallback resolution for converting pixels to points when the image reports none.
    int xResolution = 96;
    int yResolution = 96;

    mSVGData = null;

    mContentType = prop.getProperty(AttrKey.FO_CONTENT_TYPE, "");

    // Create image from data given.
    mImgURI = Uri.getURIString(prop.getProperty(AttrKey.FO_SRC), aTree.mVariableProperties);
    if (mImgURI != null) { 
      // An index above 0 means the data: segment follows a prefix added during URI resolution, not
      // that the string starts with it.
      int dataIdx = mImgURI.indexOf("/data:");
      if (dataIdx > 0) {
        // a resolved data: URI falls back to the raw src value
        mImgURI = prop.getProperty(AttrKey.FO_SRC).toString();
      }
    }
    // For a data: URI, its declared MIME type fills in only an empty content-type; an explicit
    // content-type is kept.
    DataURLConnection.DataProtocol dp = DataURLConnection.parseURLDataParameters(this, mImgURI);
    if (dp != null) {
      if (mContentType.length() <= 0) {
        if (dp.mMimeType != null) {
          mContentType = dp.mMimeType;
        }
      }
    }

    
    // SVG is checked before SWF. Each is recognised by a lower- or upper-case file extension or by
    // a substring of the content type; any other non-iframe source goes through loadImage.
    if (!mContentType.equalsIgnoreCase(CONTENT_TYPE_IFRAME)) {
      // content-type '' or other than 'application/x-iframe'.
      if ((mImgURI != null)
        && (mImgURI.endsWith(".svg") || mImgURI.endsWith(".SVG")
            || mContentType.indexOf("svg") >= 0)) {
        ImageReader ir = new ImageReader();
        if(ir.load(mImgURI)) {
          imgWidth = ir.getWidth();
          imgHeight = ir.getHeight();
          try {
            // On an encoding error mSVGData stays null, so the code below replaces the reader's
            // size with the 100000 placeholder.
            mSVGData = new String(ir.getBytes(), "UTF-8");
          } catch (UnsupportedEncodingException e) {
            Logger.log(e);
          }
        }
      // svg end
      } else if ((mImgURI != null)
                 && (mImgURI.endsWith(".swf") || mImgURI.endsWith(".SWF")
                     || mContentType.indexOf("x-shockwave-flash") >= 0)) {
        ImageReader ir = new ImageReader();
        if(ir.load(mImgURI)) {
          // SWF dimensions are not read; a fixed intrinsic size of 200000 units per side is used.
          imgWidth = 200000;
          imgHeight = 200000;
          mSWFData = ir.getBytes();
        }
      // swf end
      } else {
        mImg = loadImage(aTree, mImgURI);
      }
    }

    mAltText = prop.getProperty(AttrKey.FO_XDOFO_ALT);

    if (mImg != null) {

      // Pixel counts are multiplied by 1000 to get the internal units used by mCombinedRect.
      imgWidth = mImg.getWidth()*1000;
      imgHeight = mImg.getHeight()*1000;
      if (mImg.getXResolution() > 0)
        xResolution = mImg.getXResolution();
      if (mImg.getYResolution() > 0)
        yResolution = mImg.getYResolution();
    }
    else if ((mSVGData != null) || (mSWFData != null)) {  // svg or swf
    }
    else {
      // Nothing was loaded, which includes iframe content: a 100000 by 100000 placeholder size is
      // used.
      imgWidth = 100000;
      imgHeight = 100000;
    }

    String widthStr = null;
    widthStr = prop.getProperty(AttrKey.FO_CONTENT_WIDTH);
    // content-width takes precedence over width. scale-to-fit becomes the available width in
    // points, and auto becomes -1, the unspecified marker.
    if(widthStr == null) {
      widthStr = prop.getProperty(AttrKey.FO_WIDTH, "-1");
    }
    else if(widthStr.endsWith("scale-to-fit"))
       widthStr = String.valueOf(areaInfo.mRectangle.width/1000) + "pt";
    else if(widthStr.equals("auto"))
       widthStr = "-1";
    // Percentages are resolved against the intrinsic width imgWidth, not against the available
    // width.
    if (widthStr.endsWith("%")) {
      mSpecifiedWidth = Convert.convertLength(widthStr, imgWidth);
    } else {
      mSpecifiedWidth = Convert.convertLength(widthStr);
    }

    String heightStr = null;
    heightStr = prop.getProperty(AttrKey.FO_CONTENT_HEIGHT);
    if(heightStr == null) {
      heightStr = prop.getProperty(AttrKey.FO_HEIGHT, "-1");
    }
    else if(heightStr.endsWith("scale-to-fit"))
       heightStr = String.valueOf(areaInfo.mRectangle.height/1000) + "pt";
    else if(heightStr.equals("auto"))
       heightStr = "-1";
    if (heightStr.endsWith("%")) {
      mSpecifiedHeight = Convert.convertLength(heightStr, imgHeight);
    } else {
      mSpecifiedHeight = Convert.convertLength(heightStr);
    }

    // -1000 : size not specified (converted from "-1")

    if(mSpecifiedWidth == -1000 && (mSpecifiedHeight == -1000)) {
      // With no size given, the natural size is scaled by 72/resolution: a 960-pixel image at 96
      // dpi gives 960000 * 0.75 = 720000.
      mCombinedRect.setContentWidth((int) (imgWidth * (72.0f / xResolution)));
      mCombinedRect.setContentHeight((int) (imgHeight * (72.0f / yResolution)));
    }
    else if(mSpecifiedWidth == -1000)
    {
      // Only height is given, so width follows the aspect ratio: a 400x200-pixel image with height
      // 50000 gets width 50000 * 2 = 100000.
      mCombinedRect.setContentWidth((int)(mSpecifiedHeight * ((float)imgWidth/imgHeight)));
      mCombinedRect.setContentHeight(mSpecifiedHeight);
    }
    else if(mSpecifiedHeight == -1000)
    {
      mCombinedRect.setContentWidth(mSpecifiedWidth);
      mCombinedRect.setContentHeight((int)(mSpecifiedWidth * ((float)imgHeight/imgWidth)));
    }
    else
    {
      mCombinedRect.setContentWidth(mSpecifiedWidth);
      mCombinedRect.setContentHeight(mSpecifiedHeight);
    }
    
    // Runs after both sides are set, so the proportion used for shrinking is the final one;
    // mBaselinePos then takes the possibly reduced height.
    shrinkToFit(areaInfo.mRectangle.width, areaInfo.mRectangle.height, aTree.getSoftenPageBreak());

    mBaselinePos = mCombinedRect.getContentHeight();
  }


  /**
   * Returns the area tree's image for the URL. If a clip string is set and gives a non-zero clip,
   * a clipped PNG built from the decoded RGB data is returned instead. Any failure on the clip
   * path falls back to the unclipped image, and the result can be null.
   */
  protected Image loadImage(AreaTree aTree, String imgUrl) {
    Image result = null;

    // xdofo:clip: load a clipped copy of the image
    if (mClipStr != null) {
      ImageReader ir = new ImageReader();
      if(ir.load(imgUrl)) {
        ClipRect clipRect = new ClipRect(mClipStr,
                                         ir.getWidth(),
                                         ir.getHeight());

        // A clip that resolves to all zeros means no clipping, so the original image is used.
        if (!clipRect.isZeros()) {
          ImageClipper ic = new ImageClipper(ir.getRGBData(),
                                             ir.getWidth(),
                                             ir.getHeight());

          byte[] buff = ic.getClippedPNGImage(clipRect);
          if ((buff != null) && (buff.length > 0)) {
            result = aTree.getImage(buff);
            if (result != null) {
              // Points mImgURI at the clipped copy, so a later fetch by URI in the output methods
              // gets the same image.
              mImgURI = result.getURI();
            }
          }
        }
      }
    }

    if (result == null) {
      result = aTree.getImage(imgUrl);
    }

    return result;
  }

  /**
   * Change this area's position properly by using vertical-align value
   * @param gen
   */
  public void adjustYFromVerticalAlign(Generator gen) {
    // Passes the content height, not padding or border, as the height to align.
    String verticalAlign = getVerticalAlign(false);
    doAdjustYFromVerticalAlign(gen, verticalAlign, mCombinedRect.getContentHeight());
  }

  /**
   * Mode 5.0 sizing. Every non-iframe source goes through loadImage, with no SVG, SWF or data:
   * handling. The intrinsic size is not scaled by resolution, each unspecified side falls back to
   * it on its own, and shrinking happens only when neither side was given.
   */
  protected void init50(AreaTree aTree, AreaInfo areaInfo, FOProperties prop) {

    int imgWidth, imgHeight;

    mContentType = prop.getProperty(AttrKey.FO_CONTENT_TYPE, "");

    // Create image from data given.
    mImgURI = Uri.getURIString(prop.getProperty(AttrKey.FO_SRC), aTree.mVariableProperties);
    DataURLConnection.DataProtocol dp = DataURLConnection.parseURLDataParameters(this, mImgURI);
    if (dp != null) {
      if (mContentType.length() <= 0) {
        if (dp.mMimeType != null) {
          mContentType = dp.mMimeType;
        }
      }
    }

   
    if (!mContentType.equalsIgnoreCase(CONTENT_TYPE_IFRAME)) {
      // content-type '' or other than 'application/x-iframe'.

      mImg = loadImage(aTree, mImgURI);
    }

    mAltText = prop.getProperty(AttrKey.FO_XDOFO_ALT);

    if (mImg != null) {
      imgWidth = mImg.getWidth()*1000;
      imgHeight = mImg.getHeight()*1000;
    }
    else {
      // Without an image, the available rectangle stands in for the intrinsic size, so the area
      // fills it.
      imgWidth = areaInfo.mRectangle.width;
      imgHeight = areaInfo.mRectangle.height;
    }

    String widthStr = prop.getProperty(AttrKey.FO_WIDTH, "-1");
    int width;
    if (widthStr.endsWith("%")) {
      width = Convert.convertLength(widthStr, imgWidth);
    } else {
      width = Convert.convertLength(widthStr);
    }

    String heightStr = prop.getProperty(AttrKey.FO_HEIGHT, "-1");
    int height;
    if (heightStr.endsWith("%")) {
      height = Convert.convertLength(heightStr, imgHeight);
    } else {
      height = Convert.convertLength(heightStr);
    }

    // Unlike init, one given side does not rescale the other: width 50000 with no height keeps the
    // intrinsic height.
    if (width != -1000) {
      mCombinedRect.setContentWidth(width);
    } else {
      mCombinedRect.setContentWidth(imgWidth);
    }

    if (height != -1000) {
      mCombinedRect.setContentHeight(height);
    } else {
      mCombinedRect.setContentHeight(imgHeight);
    }

    // Explicitly sized content is never shrunk in this mode.
    if (width == -1000 && height == -1000) {
      shrinkToFit50(areaInfo.mRectangle.width, areaInfo.mRectangle.height);
    }

    mBaselinePos = mCombinedRect.getContentHeight();
  }

  /**
   * Fits the content inside width by height. With softened page breaks and an available area over
   * 5000 on each side, one proportional scale by the larger overflow ratio is applied. Otherwise,
   * up to mLayoutCount passes each clamp one side to its limit and rescale the other.
   */
  protected void shrinkToFit(int width, int height, boolean softenPageBreak) {

    if (softenPageBreak && width > 5000 && height > 5000 && (mCombinedRect.getContentWidth() > width || mCombinedRect.getContentHeight() > height))  {
      // Keep the aspaect ratio constant
      double proportion = (double)mCombinedRect.getContentWidth()/mCombinedRect.getContentHeight();

      // For example, content 300000x100000 into 200000x200000 gives ratios 1.5 and 0.5, so width
      // becomes 200000 and height 200000/3 = 66666.
      double widthReductionRatio = (double)mCombinedRect.getContentWidth()/width;
      double heightReductionRatio = (double)mCombinedRect.getContentHeight()/height;

      // Clamping the side with the larger ratio leaves the other side within its limit as well.
      if (widthReductionRatio < heightReductionRatio) {
        mCombinedRect.setContentHeight(height);
        mCombinedRect.setContentWidth((int)(height*proportion));
      }
      else {
        mCombinedRect.setContentWidth(width);
        mCombinedRect.setContentHeight((int)(width/proportion));
      }
      return;
    }

    for(int i=0; i<mLayoutCount; i++) {
      int diffWidth = mCombinedRect.getContentWidth() - width;
      int diffHeight = mCombinedRect.getContentHeight() - height;
      // Stops only when both sides are strictly smaller; an exact fit on either side runs another
      // pass.
      if (diffWidth < 0 && diffHeight < 0) {
        break;
      }

      // Keep the aspaect ratio constant
      double proportion = (double)mCombinedRect.getContentWidth()/mCombinedRect.getContentHeight();

      // Which direction is longer, width or height?
      if (diffWidth < diffHeight) {
        // If width-oriented shrink is possible
        if (mLayoutCount > 1) {
          // Decrease height
          mCombinedRect.setContentHeight(height);
          // Height-dominant overflow is clamped only when more than one pass is allowed, so with a
          // count of 1 such a pass changes nothing.
          mCombinedRect.setContentWidth((int)(mCombinedRect.getContentHeight()*proportion));
        }
      }
      else {
        // If height-oriented shrink is possible
        if (mLayoutCount > 0) {
          // Decrease width
          mCombinedRect.setContentWidth(width);
          // For example, 400000x300000 into 200000x200000 gives diffs 200000 and 100000, so width
          // becomes 200000 and height 150000.
          mCombinedRect.setContentHeight((int)(mCombinedRect.getContentWidth()*(1/proportion)));
        }
      }
    }
  }

  /**
   * Single pass used by init50. Clamps the side that overflows more and scales the other by the
   * aspect ratio; the size is left unchanged only when both sides are strictly smaller.
   */
  protected void shrinkToFit50(int width, int height) {
    int diffWidth = mCombinedRect.getContentWidth() - width;
    int diffHeight = mCombinedRect.getContentHeight() - height;
    if (diffWidth < 0 && diffHeight < 0) {
      return;
    }

    // Keep the aspaect ratio constant
    double proportion = (double)mCombinedRect.getContentWidth()/mCombinedRect.getContentHeight();

    // Which direction is longer, width or height?
    if (diffWidth < diffHeight) {
      // Decrease height
      mCombinedRect.setContentHeight(height);
      mCombinedRect.setContentWidth((int)(mCombinedRect.getContentHeight()*proportion));
    }
    else {
      // Decrease width
      mCombinedRect.setContentWidth(width);
      mCombinedRect.setContentHeight((int)(mCombinedRect.getContentWidth()*(1/proportion)));
    }
  }

  
  /**
   * Keeps the size computed at construction; the stacking direction is ignored.
   */
  public void updateRectangle(byte stackDir) {
    return;
  }

  public void doOutput(Generator gen) {
    Properties attrs = new Properties();
    if (mAltText != null) {
      attrs.put(Generator.LayoutAttributes.ALT, mAltText);
    }
    // BBOX
    attrs.put(Generator.LayoutAttributes.BBOX,
              new float[] {
                mCombinedRect.getContentX()/1000, mCombinedRect.getContentY()/1000,
                (mCombinedRect.getContentX()+mCombinedRect.getContentWidth())/1000,
                (mCombinedRect.getContentY()+mCombinedRect.getContentHeight())/1000});
    // The type tag reflects content loaded during layout, and an image fetched further down is not
    // tagged. The BBOX above divides integers by 1000 before widening to float, so its coordinates
    // are truncated to whole units.
    if (mImg != null) {
      attrs.put(Generator.LayoutAttributes.ISFOTYPE,
                Generator.LA_ISFOType.Image);
    } else if (mSVGData != null) {
      attrs.put(Generator.LayoutAttributes.ISFOTYPE,
                Generator.LA_ISFOType.SVG);
    } else if (mSWFData != null) {
      attrs.put(Generator.LayoutAttributes.ISFOTYPE,
                Generator.LA_ISFOType.Flash);
    }

    beginArea(gen, attrs);
    // The absolute position is computed before any background, border or content is drawn from
    // mCombinedRect.
    calculateAbsolutePosition();

    outBackground(gen);

    BorderArea.outBorder(gen, mCombinedRect.getContentRect(), mPadding, mBorder, mBorderCollapse);

    // Lazy fetch for an image not held in memory, for example when the transient mImg is null
    // after deserialization.
    if (mImg == null && mImgURI != null && mSVGData == null && mSWFData == null) {
      // Load image if not pre-fetched
      if (!mContentType.equalsIgnoreCase(CONTENT_TYPE_IFRAME)) {
        // content-type '' or other than 'application/x-iframe'.
        mImg = gen.getImage(mImgURI);
      }
    }

    if(mImg != null) {
      // Coordinates here are divided by 1000.0f in float, so fractions are kept, unlike BBOX.
      gen.drawImage((float)mCombinedRect.getContentX()/1000.0f,
                    (float)mCombinedRect.getContentY()/1000.0f, 
                    (float)mCombinedRect.getContentWidth()/1000.0f, 
                    (float)mCombinedRect.getContentHeight()/1000.0f, 
                    mImg);
    }
    else if (mSVGData != null) {
      gen.drawSVG((float)mCombinedRect.getContentX()/1000.0f,
                  (float)mCombinedRect.getContentY()/1000.0f, 
                  (float)mCombinedRect.getContentWidth()/1000.0f, 
                  (float)mCombinedRect.getContentHeight()/1000.0f, 
                  mSVGData);
    }
    else if (mSWFData != null) {
      gen.drawFlash((float)mCombinedRect.getContentX()/1000.0f,
                    (float)mCombinedRect.getContentY()/1000.0f, 
                    (float)mCombinedRect.getContentWidth()/1000.0f, 
                    (float)mCombinedRect.getContentHeight()/1000.0f, 
                    mSWFData);
    }

    endArea(gen);
  }

  /**
   * Flow-layout output. It uses the same lazy fetch, applies the area's vertical-align around the
   * drawing and resets it afterwards, and also draws iframe content through drawIndirectObject.
   */
  public void doFlowOutput(FlowLayoutGenerator gen) {
    calculateFlowAbsolutePosition();

    outFlowBackground(gen);
    outFlowBorder(gen);

    if (mImg == null && mImgURI != null && mSVGData == null && mSWFData == null) {
      // Load image if not pre-fetched
      if (!mContentType.equalsIgnoreCase(CONTENT_TYPE_IFRAME)) {
        // content-type '' or other than 'application/x-iframe'.
        mImg = gen.getImage(mImgURI);
      }
    }

    String verticalAlign = getVerticalAlign(false);
    if (verticalAlign != null) {
      setVerticalAlign(gen, verticalAlign);
    }

    // In mode 5, sizes are truncated to whole units, and a side equal to the image's pixel size is
    // sent as -1: a 120-pixel image at 120000 wide sends width -1.
    if (mImg != null && mCompatibleMode == 5) {
      int width = mCombinedRect.getContentWidth()/1000;
      int height = mCombinedRect.getContentHeight()/1000;

      if (width == mImg.getWidth()) {
        width = -1;
      }
      if (height == mImg.getHeight()) {
        height = -1;
      }
      gen.drawImage((float)mCombinedRect.getContentX()/1000.0f,
                    (float)mCombinedRect.getContentY()/1000.0f, 
                    width,  height,
                    mImg,
                    mAltText);
    } else if (mImg != null && (mSpecifiedWidth==-1000 && mSpecifiedHeight==-1000))
    {
      // In default mode with no size specified, -1 is sent for both sides instead of the computed
      // size.
      gen.drawImage((float)mCombinedRect.getContentX()/1000.0f,
                    (float)mCombinedRect.getContentY()/1000.0f,
                    (float)-1.0,  (float)-1.0, mImg,mAltText);
    }
    else if (mImg != null) {
      gen.drawImage((float)mCombinedRect.getContentX()/1000.0f,
                    (float)mCombinedRect.getContentY()/1000.0f, 
                    (float)mCombinedRect.getContentWidth()/1000.0f, 
                    (float)mCombinedRect.getContentHeight()/1000.0f, 
                    mImg,
                    mAltText);
    }
    else if (mSVGData != null) {
      gen.drawSVG((float)mCombinedRect.getContentX()/1000.0f,
                  (float)mCombinedRect.getContentY()/1000.0f,
                  (float)mCombinedRect.getContentWidth()/1000.0f, 
                  (float)mCombinedRect.getContentHeight()/1000.0f, 
                  mSVGData);
    }
    else if (mSWFData != null) {
      gen.drawFlash((float)mCombinedRect.getContentX()/1000.0f,
                    (float)mCombinedRect.getContentY()/1000.0f,
                    (float)mCombinedRect.getContentWidth()/1000.0f, 
                    (float)mCombinedRect.getContentHeight()/1000.0f, 
                    mSWFData);
    } else if (mContentType.equalsIgnoreCase(CONTENT_TYPE_IFRAME)) {
      // Nothing was loaded for iframe content, so the URI itself goes to the generator.
      gen.drawIndirectObject((float)mCombinedRect.getContentX()/1000.0f,
                    (float)mCombinedRect.getContentY()/1000.0f,
                    (float)mCombinedRect.getContentWidth()/1000.0f,
                    (float)mCombinedRect.getContentHeight()/1000.0f,
                     mImgURI);
    }

    // Resets vertical-align only when it was set above.
    if (verticalAlign != null) {
      setVerticalAlign(gen, null);
    }
  }



  /**
   * Graphics report no text line height, unlike InlineArea, which derives one from its area
   * height.
   */
  public int getTextLineHeight() {

    return -1;
  }

  protected Generator.LayoutArea getAreaType() {
    return Generator.LayoutArea.GRAPHIC;
  }
}
