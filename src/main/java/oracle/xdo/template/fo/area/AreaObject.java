package oracle.xdo.template.fo.area;

import java.io.Serializable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.xdo.common.font.Font;
import oracle.xdo.common.lang.Bidi;
import oracle.xdo.generator.Generator;
import oracle.xdo.generator.Image;
import oracle.xdo.generator.pseudo.FlowLayoutGenerator;
import oracle.xdo.template.fo.IDManager;
import oracle.xdo.template.fo.datatype.AreaRectangle;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.Background;
import oracle.xdo.template.fo.datatype.BorderContainer;
import oracle.xdo.template.fo.datatype.Color;
import oracle.xdo.template.fo.datatype.CombinedRectangle;
import oracle.xdo.template.fo.datatype.Direction;
import oracle.xdo.template.fo.datatype.Edge;
import oracle.xdo.template.fo.datatype.FOProperties;
import oracle.xdo.template.fo.datatype.Margin;
import oracle.xdo.template.fo.datatype.Padding;
import oracle.xdo.template.fo.util.Convert;

/**
 *  The abstract top class of various areas.
 *  This class is used for only internal implementation.
 */
public abstract class AreaObject
  implements java.io.Serializable
{
  /** text decoration bit flags */
  public static final byte DECOR_NONE        = 0;
  public static final byte DECOR_UNDERLINE   = 1;
  public static final byte DECOR_OVERLINE    = 2;
  public static final byte DECOR_LINETHROUGH = 4;
  public static final byte DECOR_BLINK       = 8;
  public static final byte DECOR_HIDDEN      = 16;

  /** direction */
  public Edge mEdge;
  public Direction mDir;
  private transient Direction mOrDir;
  public Margin mMargin;
  public BorderContainer mBorder;
  public Padding mPadding;
  public Background mBg;
  public CombinedRectangle mCombinedRect;

  public AreaObject mParent;

  public Vector mChildren;
  /** combination of DECOR_UNDERLINE, DECOR_OVERLINE and DECOR_LINETHROUGH */
  public byte mTextDecoration;
  protected String mId;
  protected int mBaselinePos;
  protected String mBaselineShift;
  protected String mVerticalAlign;

  public int mPredefinedWidth;
  public int mPredefinedHeight;

  public int mBorderCollapse = 1;

  protected int mStartIndent;
  protected int mEndIndent;

  /** for internal work */
  protected transient AreaInfo mAvailableInfo;

  public static final byte STATUS_START          =  0x01;
  public static final byte STATUS_RESUME         =  0x02;
  public static final byte STATUS_CLOSE          =  0x04;
  /**
   * Equals 6; addChild compares against it to keep empty areas that end a resumed area.
   */
  public static final byte STATUS_RESUME_AND_CLOSE = 
    (byte) (STATUS_RESUME|STATUS_CLOSE);
  /**
   * Freshly built areas are both started and closed; setResumeFlag/removeResumeFlag and the start
   * branch of doFlowOutput toggle single bits of this value.
   */
  protected transient byte mOutputStatus = 
    (byte) (STATUS_START|STATUS_CLOSE);

  protected boolean mCorrectIndentation;

  protected int mMaxHeight=-1;

  /** "keep with next" within a page is processed with this param. */
  private byte mKeepWithNextPage = 0;

  /** "keep to gether" within a page is processed with this param. */
  private byte mKeepTogetherPage = 0;

  /** Flag to output PDF named destination link. */
  protected boolean mUsePdfNamedDest;

  public AreaObject() {
    mChildren = new Vector(3);

    mAvailableInfo = new AreaInfo();

    mStolenLinks      = null;
    mContainsRemovedId = false;
  }

  public AreaObject(AreaTree aTree, AreaInfo areaInfo, FOProperties prop)
  {
    this();

    int width=0;
    int height=0;

    mPredefinedWidth=-1;
    mPredefinedHeight=-1;

    if(areaInfo.getMaxHeight()>0) { 
      mMaxHeight = areaInfo.getMaxHeight();
    }

    mCorrectIndentation = aTree.getDocPropCorrectIndent();

    setId(aTree.mIdMgr, prop.getProperty(AttrKey.FO_ID), 
	  aTree.getCurPageNumber(), aTree.mFormat);

    mBaselineShift = prop.getProperty(AttrKey.FO_BASELINE_SHIFT);
    mVerticalAlign = prop.getProperty(AttrKey.FO_VERTICAL_ALIGN);
    // vertical-align "super" or "sub" stands in for a missing baseline-shift; an explicit
    // baseline-shift always wins.
    if((mBaselineShift == null) && (mVerticalAlign != null) &&
       (mVerticalAlign.equalsIgnoreCase("super") ||
        mVerticalAlign.equalsIgnoreCase("sub"))) {
      mBaselineShift = mVerticalAlign;
    }

    mBg = Background.getBackground(aTree, prop);
    setTextDecoration(prop.getProperty(AttrKey.FO_TEXT_DECORATION));

    // Only inline areas take the direction property into account; other areas derive their
    // direction from writing-mode alone.
    if(this instanceof InlineArea) {
      mDir = aTree.mDirPool.getDirection(
        prop.getProperty(AttrKey.FO_WRITING_MODE),
        prop.getProperty(AttrKey.FO_DIRECTION));
    } else {
      mDir = aTree.mDirPool.getDirection(
        prop.getProperty(AttrKey.FO_WRITING_MODE));
    }

    // The edge mapping depends on mDir, so mDir must be set before the border, padding, margin and
    // combined rectangle are built.
    mEdge = aTree.mEdgePool.getEdge(mDir);

    setIndent(prop, areaInfo);
    setKeepWithNext(prop);

    mBorder = BorderContainer.getBorderContainer(
      prop, mEdge, aTree.mColorPool);

    mPadding = Padding.getPadding(prop, mEdge);
    mMargin = new Margin(prop, mEdge);

    // mReferenceOrientation is still ANGLE_000 here unless a subclass field initializer changed
    // it, since this constructor never sets it.
    mCombinedRect = new CombinedRectangle(
      areaInfo.mRectangle, mPadding, mBorder, mMargin,mReferenceOrientation);
      
    // read predefined heights and widths
    String val = prop.getProperty(AttrKey.FO_WIDTH);
    if ( val != null ) {
      // Relative values such as percentages resolve against the available rectangle; e.g. "50%" of
      // a 200000 wide area gives 100000.
      if ( FOProperties.isRelativeNumber(val) ) {
        width = Convert.convertLength(val,areaInfo.mRectangle.width);
      } else {
        width = Convert.convertLength(val);
      }
    }
    val = prop.getProperty(AttrKey.FO_HEIGHT);
    if ( val != null ) {
      if ( FOProperties.isRelativeNumber(val) ) {
        height = Convert.convertLength(val,areaInfo.mRectangle.height);
      } else {
        height = Convert.convertLength(val);
      }
    }

    // A predefined size larger than the content box is clamped to the content box; a size of 0
    // (missing or parsed as 0) leaves mPredefinedWidth/Height at -1.
    if ( width != 0 ) {
      if ( mCombinedRect.getContentWidth() < width ) {
        width = mCombinedRect.getContentWidth();
      }
      mPredefinedWidth = width;
    }
    if ( height != 0 ) {
      if ( mCombinedRect.getContentHeight() < height ) {
        height = mCombinedRect.getContentHeight();
      }
      mPredefinedHeight = height;
    }

    mBorderCollapse = TableCell.getBorderCollapseProperty
      (prop, 1);
    setUsePDFNamedDest(prop);
  }

  /**
   *  Get "xdofo:pdf-named-dest" from properties.
   */
  protected void setUsePDFNamedDest( FOProperties props )
  {
    String s = props.getProperty( AttrKey.FO_XDOFO_PDF_NAMED_DEST );
    if ( null == s ) {
        mUsePdfNamedDest = false;
    } else {
      mUsePdfNamedDest = "true".equalsIgnoreCase( s );
    }
  }

  public AreaInfo getAvailableAreaInfo(int dir)
  {
    int targetDir;
    // target dir is a stacking direction
    if(dir == 1) {
      targetDir = mDir.getBlockDir();
    } else {
      targetDir = mDir.getInlineDir();
    }
    switch(targetDir) {
    case 0:
    case 2:
      // horizontal progression
      return getAvailableAreaInfoLR();
    case 1:
    case 3:
      // vertical progression
      return getAvailableAreaInfoTB();
    default:
      return null;
    }
  }

  private AreaInfo getAvailableAreaInfoTB()
  {
    // Children stack downward from the top edge, so x stays 0 and only y advances past the lowest
    // child found.
    int x=0;
    int y=0;
    int newY=0;
    int width  = mCombinedRect.getContentWidth();
    int height = mCombinedRect.getContentHeight();
    if ( isReferenceOrientationVertical() ) {
      height = Integer.MAX_VALUE;
    } else {
      if (mMaxHeight > 0  &&  height > mMaxHeight) {
        height = mMaxHeight;
      }
    }

    // child block area's positions are related to this block area.
    int size = mChildren.size();
    // Start from bottom child as it is more likely there is blank space there.
    for (int i = size-1; i >= 0; i--) {
      AreaObject child = (AreaObject)mChildren.elementAt(i);

      CombinedRectangle crect = child.mCombinedRect;
      newY = crect.getAreaY() + crect.getAreaHeight();
      if (y < newY) {
        y = newY;
      } else {
        if (child instanceof BlockArea) {
          // A block contained a BlockArea. This has to be placed much lower,
          // we can't waste more time looking for free space.
          break;
        }
      }
    }

    width -= x;
    // When the reference orientation is vertical, height was set to Integer.MAX_VALUE; skipping
    // the subtraction keeps that unbounded height from shrinking.
    if ( height < 2100000000 ) height -= y;

    if(mMaxHeight>0) { 
      mAvailableInfo.setMaxHeight(height);
    }

    mAvailableInfo.setInfo(x,y,width,height,mDir);
    mAvailableInfo.setIndent(mStartIndent,mEndIndent);


    return mAvailableInfo;
  }

  private AreaInfo getAvailableAreaInfoLR()
  {
    int x=0;
    int y=0;
    int width  = mCombinedRect.getContentWidth();
    int height = mCombinedRect.getContentHeight();

    // child block area's positions are related to this block area.
    int size = mChildren.size();
    // The available region starts right of the rightmost child's right edge; y is never advanced,
    // so the full content height stays available.
    for ( int i=0; i<size; i++ ) {
      AreaObject child = (AreaObject)mChildren.elementAt(i);
      CombinedRectangle crect = child.mCombinedRect;
      // set x coord to the right of the rightmost
      // inline child area
      if ( x <  crect.getAreaX() + 
                crect.getAreaWidth()          )
        x = crect.getAreaX() + crect.getAreaWidth();
    }

    width  -= x;
    height -= y;

    if(mMaxHeight>0) { 
      mAvailableInfo.setMaxHeight(height);
    }

    mAvailableInfo.setInfo(x,y,width,height,mDir);
    mAvailableInfo.setIndent(mStartIndent,mEndIndent);

    return mAvailableInfo;
  }

  public void addChild(IDManager idMgr, AreaObject area)
  {
    if ( area == null ) return;

    // should not add empty area
    // if id is null and area status is not STATUS_CLOSE or
    // STATUS_RESUME_AND_CLOSE,
    // remove the area and flag the section as containing removed
    // id.
    if( (area.mCombinedRect.getAreaWidth()  <=0) &&
        (area.mCombinedRect.getAreaHeight() <=0) &&
        (area.mId == null                      ) &&
	(area.mOutputStatus != STATUS_CLOSE     ) &&
	(area.mOutputStatus != STATUS_RESUME_AND_CLOSE) &&
        (!(area instanceof TableRow)) )
    {
      area = null;
      mContainsRemovedId = true;
    }
    else
    {
      // An area can only be added to one parent.
      // Otherwise, mParent reference to the first parent will be overwritten.
      // If this area has already been added, do nothing.
      if ((mChildren.size() > 0) && (mChildren.lastElement() == area) && (area.mParent == this)) {
        return;
      }

      mChildren.addElement(area);
      area.mParent = this;
      // From the 1000th child on, each add pushes the child count up to at most 10 enclosing
      // TableRow ancestors; non-row ancestors are walked but not counted toward the limit.
      if (mChildren.size() >= 1000) {
        int n = mChildren.size();
        int nestedLevel = 10;

        // record the large child count on up to 10 enclosing table rows
        for (AreaObject p = mParent; p != null; p = p.mParent) {
          if (p instanceof TableRow) {
            TableRow tr = (TableRow)p;
            if (tr.mLargeNestedRowCount < n) {
              tr.mLargeNestedRowCount = n;
            }
            if (--nestedLevel <= 0) {
              break;
            }
          }
        }
      }
    }
  }

  public void addChild(IDManager idMgr, Vector areaList)
  {
    if ( areaList == null ) return;

    AreaObject ar;
    int len = areaList.size();
    for (int i=0; i<len; i++){
      ar = (AreaObject)areaList.elementAt(i);
      addChild(idMgr, ar);
    }
  }

  /**
   * Recomputes the content width and height of this area from the
   * extents of its children and the predefined width and height.
   */
  public void updateRectangle(byte stackDir)
  {
    int len;
    AreaObject ar;
    int newWidth  = 0;
    int newHeight = 0;
    int newBaselinePos = 0;
    int maxTextLineHeight = -1;
    int textLineHeight = -1;
    byte targetDir;

    if(stackDir == 1) {
      targetDir = getOrientationDir().getBlockDir();
    } else {
      targetDir = getOrientationDir().getInlineDir();
    }

    len = mChildren.size();
    for(int i=0; i<len; i++) {
      ar = (AreaObject)mChildren.elementAt(i);

      // Since a parent line might not have had vertical-align set
      // when the child line was created, we should apply the
      // vertical align settings of the parent to the child lines
      // if approprite.
      ar.adjustYFromVerticalAlign((Generator)null);

      textLineHeight = ar.getTextLineHeight();
      if (textLineHeight > maxTextLineHeight) {
        maxTextLineHeight = textLineHeight;
      }

      // vertical progression
      if(targetDir == 3 ||
         targetDir == 1 )
      {
        if ( newHeight < ar.mCombinedRect.getAreaY()+
                         ar.mCombinedRect.getAreaHeight() )
        {
          newHeight = ar.mCombinedRect.getAreaY() + 
                      ar.mCombinedRect.getAreaHeight();
        }
        if ( newWidth < ar.mCombinedRect.getAreaX()+
                        ar.mCombinedRect.getAreaWidth() )
        {
          newWidth = ar.mCombinedRect.getAreaX() + 
                      ar.mCombinedRect.getAreaWidth();
        }
        if ( newBaselinePos < ar.mBaselinePos )
          newBaselinePos = ar.mBaselinePos;
      }
      else // horizontal progression
      {
        if ( newWidth < ar.mCombinedRect.getAreaX()+
                        ar.mCombinedRect.getAreaWidth() )
        {
          newWidth = ar.mCombinedRect.getAreaX() + 
                     ar.mCombinedRect.getAreaWidth();
        }
        if ( newHeight < ar.mCombinedRect.getAreaY()+
                         ar.mCombinedRect.getAreaHeight() )
        {
          newHeight = ar.mCombinedRect.getAreaY() + 
                      ar.mCombinedRect.getAreaHeight();
        }
        if ( newBaselinePos < ar.mBaselinePos )
          newBaselinePos = ar.mBaselinePos;
      }
    }

    // Since the width or height might be set by "width" or "height"
    // property, the larger value is adopted
    if ( newHeight < mPredefinedHeight )
      newHeight = mPredefinedHeight;
    if ( newWidth < mPredefinedWidth )
      newWidth = mPredefinedWidth;

    // When there is no child area, the width and height are 0
    if ( len == 0 ) {
      newWidth = 0;
      newHeight = 0;
    }

    mCombinedRect.setContentHeight(newHeight);
    mCombinedRect.setContentWidth(newWidth);
    setTextLineHeight(maxTextLineHeight);
  }

  protected void calculateAbsolutePosition()
  {
    // For RL direction, compute right edge of content box.
    // However, if this is an inline area and the orientation of the
    // parent is not RL, we don't want to do this...
    byte dir = getOrientationDir().getInlineDir();
    // Right-to-left areas are right-aligned against the parent's content box; an inline area
    // inside a non-RL parent keeps left placement. The X offset is removed first so it is not
    // counted twice.
    if((dir == 2) && 
       (!(this instanceof InlineArea) ||
         (mParent.getOrientationDir().getInlineDir() == 2))) 
    {
      // Remove any movement in the X direction first.
      int areaX = mCombinedRect.getAreaX();
      mCombinedRect.moveLocation(-1 * areaX,0);
      // Example: parent content x 0, width 500000, area width 100000, prior x 20000 gives diff
      // 380000, so the right edge sits 20000 in from the parent's right edge.
      int diff = mParent.mCombinedRect.getContentX() +
                 mParent.mCombinedRect.getContentWidth() -
                 (mCombinedRect.getAreaWidth() + areaX);
      mCombinedRect.moveLocation(diff, mParent.mCombinedRect.getContentY());
    } else {
      mCombinedRect.moveLocation(mParent.mCombinedRect.getContentX(), 
                                 mParent.mCombinedRect.getContentY());
    }
  }

  protected void calculateFlowAbsolutePosition()
  {
    mCombinedRect.moveLocation(mParent.mCombinedRect.getContentX(), 
                               mParent.mCombinedRect.getContentY());
  }

  public void doOutput(Generator gen)
  {
    // Set reading order for blocks.
    Properties attrs = new Properties();
    // Writing mode is only attached for top-to-bottom block progression with left-to-right or
    // right-to-left inline direction; other modes get empty attributes.
    if (mDir.getBlockDir() == 3) {
      if (mDir.getInlineDir() == 0) {
        attrs.put(Generator.LayoutAttributes.WRITING_MODE,
                  Generator.LA_WritingMode.TB_LR);
      } else if (mDir.getInlineDir() == 2) {
        attrs.put(Generator.LayoutAttributes.WRITING_MODE,
                  Generator.LA_WritingMode.TB_RL);
      }
    }
    // Position must be computed after the area begins and before the id, background, border and
    // children are written, since all of those use absolute coordinates.
    beginArea(gen, attrs);

    calculateAbsolutePosition();

    outID(gen);
    outBackground(gen);

    BorderArea.outBorder(gen, mCombinedRect.getContentRect(),
                         mPadding, mBorder, mBorderCollapse);
                         
    int len = mChildren.size();

    for(int i=0; i<len; i++) {
      AreaObject area = (AreaObject)mChildren.elementAt(i);
      area.doOutput(gen);
    }

    endArea(gen);
  }

  public void doFlowOutput(FlowLayoutGenerator gen)
  {
    if((mOutputStatus & AreaObject.STATUS_START) ==
       AreaObject.STATUS_START)
    {
      // Only reached when STATUS_START is set, so decrementing clears exactly that bit; later
      // calls skip the start-of-area output and only recurse into children.
      mOutputStatus--;

      calculateAbsolutePosition();

      outFlowBackground(gen);
      outFlowBorder(gen);

      if (mStolenLinks != null) {
        int size = mStolenLinks.size();
        // Borrowed link destinations are started in reverse order of their storage and cleared so
        // they are emitted once.
        for (int i = size-1; i >= 0; i--) {
          String linkID = (String)mStolenLinks.elementAt(i);

          gen.startLinkDest(linkID);
        }
        mStolenLinks = null;
      }

      // Support ID attribute on flow divisions.
      if ((mId != null) && (mParent != null) &&
          (mParent.mCombinedRect.getAreaHeight() > 0)) {
        gen.startLinkDest(mId);
      }
    }

    int len = mChildren.size();

    for(int i=0; i<len; i++) {
      AreaObject area = (AreaObject)mChildren.elementAt(i);
      area.doFlowOutput(gen);
    }

    // Clear a background color.
    if ((mBg != null) && (mBg.mCol != null)) {
      if (mId != null) {
        gen.endLinkDest(mId);
      }
      // Passing -1 for all channels resets the flow background after children are written, so it
      // does not leak into following content.
      gen.setBackgroundColor(-1, -1, -1);
    }
      
  } 

  private Font getFirstFont(Generator gen, AreaObject aObj)
  {
    int len = aObj.mChildren.size();
    for(int i=0; i<len; i++) {
      AreaObject area = (AreaObject)aObj.mChildren.elementAt(i);
      if(area instanceof GlyphArea) {
        // Font lookup is a depth-first search for the first GlyphArea; the generator-free
        // getFont() is used when no generator is given.
        if(gen == null) {
          return ((GlyphArea)area).getFont();
        } else {
          return ((GlyphArea)area).getFont(gen);
        }
      } else {
        Font f = getFirstFont(gen, area);
        if(f != null) {
          return f;
        }
      }
    }
    return null;
  }

  /* Does nothing by default. */
  public void adjustYFromVerticalAlign(Generator gen) {
  }

  protected void doAdjustYFromVerticalAlign(Generator gen, String verticalAlign,
                                            int height)
  {
    // Flow output handles vertical alignment itself, so no Y adjustment is done for it, nor when
    // no alignment is given.
    if((gen instanceof FlowLayoutGenerator) || (verticalAlign == null)) {
      return;
    }
    Font f = getFirstFont(gen, mParent);
    if(f != null) {
      int deltaY = 0;
      if("top".equalsIgnoreCase(verticalAlign)) {
        // Want ascender to be at top of height.
        deltaY = height - (int)(f.getAscent() * 1000f);
      } else if("text-top".equalsIgnoreCase(verticalAlign)) {
        // Want ascender to be at top of height.
        deltaY = height - (int)(f.getAscent() * 1000f);
      } else if("middle".equalsIgnoreCase(verticalAlign)) {
        // Want half of ascender - half of descender to be in middle
        // of height.
        int fontMiddle = (int)((0.5f * f.getAscent() -
                                0.5f * f.getDescent()) * 1000f);
        int middle = height / 2;
        deltaY = middle - fontMiddle;
      } else if("bottom".equalsIgnoreCase(verticalAlign)) {
        //  Want descend to be at bottom of height
        deltaY = (int)(f.getDescent() * 1000f);
      } else if("text-bottom".equalsIgnoreCase(verticalAlign)) {
        //  Want descend to be at bottom of height
        deltaY = (int)(f.getDescent() * 1000f);
      }
      // The baseline is measured from the content top, so a larger deltaY moves it up.
      mBaselinePos = mCombinedRect.getContentHeight() - deltaY;
    }
  }

  //font size (pt)
  protected float getFontSize(String val)
  {
    // Keyword sizes scale a 12pt base by 1.2 per step; e.g. "large" is 14.4pt and "small" 10pt.
    // Other values are lengths converted from thousandths of a point.
    float res = 12.0f;
    float base = 12.0f;

    if(val.equalsIgnoreCase("medium")) {
      res = base;
    } else if(val.equalsIgnoreCase("large")) {
      res = (float)( base *1.2 );
    } else if(val.equalsIgnoreCase("x-large")) {
      res = (float)( base *1.2 *1.2 );
    } else if(val.equalsIgnoreCase("xx-large")) {
      res = (float)( base *1.2 *1.2 *1.2);
    } else if(val.equalsIgnoreCase("small")) {
      res = (float)( base /1.2 );
    } else if(val.equalsIgnoreCase("x-small")) {
      res = (float)( base /1.2 /1.2 );
    } else if(val.equalsIgnoreCase("xx-small")) {
      res = (float)( base /1.2 /1.2 /1.2 );
    } else {
      res = Convert.convertLength( val )/1000.0f ;
    }

    return res;
  }

  protected int getFontStyle(String style,String weight)
  {
    int  ret       = 0;

    // 0 = normal, 2 = italic; one is added for bold
    if(style.equalsIgnoreCase("italic")) {
      ret = 2;
    } else if(style.equalsIgnoreCase("oblique")) {
      ret = 2;
    } else if(style.equalsIgnoreCase("backslant")) {
      ret = 0;
    }
    int bold = getFontWeight(weight);
    // Weights above 400 count as bold, so "bolder" (900) and "600" are bold while "normal" and
    // "lighter" are not.
    if(bold > 400) {
      ret++;
    }
    return ret;
  }

  protected int getFontWeight(String val )
  {
    if ( val.equalsIgnoreCase("bold") )         return 700;
    else if ( val.equalsIgnoreCase("bolder") )  return 900;
    else if ( val.equalsIgnoreCase("lighter") ) return 100;
    else if ( val.equalsIgnoreCase("normal") )  return 400;
    // 100,200,..,900
    return Convert.convertInt(val);
  }

  public boolean doHorizontalPageBreak(int count, Bidi bidiEngine)
  {
    boolean result = false;
    if (mChildren == null) {
      return result;
    }

    int len = mChildren.size();
    for(int i=0; i<len; i++) {
      AreaObject area = (AreaObject)mChildren.elementAt(i);
      result |= area.doHorizontalPageBreak(count, bidiEngine);
    }
    return result;
  }

  protected void outID(Generator gen)
  {
    if(mId == null) return;

    float sx;
    float sy;
    // Coordinates are in thousandths of a point and divided by 1000 for the generator.
    sx = (mCombinedRect.getContentX()) / 1000.0f;
    sy = (mCombinedRect.getContentY()) / 1000.0f;
    gen.setLinkDest(mId, sx, sy, mUsePdfNamedDest ? 1 : 0);
  }

  protected void outTextDecor(Generator gen,float offset,float thick)
  {
    if( mTextDecoration==0 ) return;

    float sx, sy, width, height;
    sx = (mCombinedRect.getContentX()   ) / 1000.0f;
    // The text baseline lies mBaselinePos below the content top.
    sy = ((float)mCombinedRect.getContentY()+mBaselinePos) / 1000.0f;
    width  = mCombinedRect.getContentWidth() / 1000.0f;
    height = mCombinedRect.getContentHeight() / 1000.0f;

    gen.setLineWidth(thick);

    if((mTextDecoration&BlockArea.DECOR_UNDERLINE) != 0) {
      // underline
      gen.drawLine(sx, sy+offset, sx+width, sy+offset);
    }
    if((mTextDecoration&BlockArea.DECOR_OVERLINE) != 0) {
      // overline is not drawn
    }
    if((mTextDecoration&BlockArea.DECOR_LINETHROUGH) != 0) {
      // line-through
      gen.drawLine(sx, sy - mBaselinePos / 2000.0f, sx+width, 
                   sy - mBaselinePos / 2000.0f);
    }
  }

  /**
   * output this AreaObject's background image and color
   * @param gen                   output generator
   */
  protected void outBackground(Generator gen)
  {
    if( mBg==null ) return;
    if( mBg.mCol!=null || mBg.getBgImage(gen)!=null )
    {
      gen.beginArea(Generator.LayoutArea.BACKGROUND);
      Image bgImg = mBg.getBgImage(gen);
      AreaRectangle bgRect = mCombinedRect.getContentRect();

      // background area is bounded by a padding  
      if ( mPadding != null )
        bgRect.addPadding(mPadding);

      float sx, sy, width, height;
      sx     = bgRect.x / 1000.0f;
      sy     = bgRect.y / 1000.0f;
      width  = bgRect.width / 1000.0f;
      height = bgRect.height / 1000.0f;

      if ( mBg.mCol!=null ) {
        Color col = mBg.mCol;

        gen.setColor( col.mR,col.mG,col.mB );
        gen.fillRect( sx,sy,width, height  );
      }

      if ( bgImg != null ) {
          //  reference point
        if ( mBg.mHPos != null )
        {
          sx = mBg.getBgPosH(bgRect.x,bgRect.y,bgRect.width,bgRect.height);
          sx = sx / 1000.0f;
        }
        if ( mBg.mVPos != null )
        {
          sy = mBg.getBgPosV(bgRect.x,bgRect.y,bgRect.width,bgRect.height);
          sy = sy / 1000.0f;
        }

        // Image size is scaled by 1000 into area units before comparing to the background
        // rectangle.
        int imgWidth  = bgImg.getWidth()*1000;
        int imgHeight = bgImg.getHeight()*1000;

        // shrink the image so that it fits into the background area
        float widthRatio = (float)imgWidth / (float)bgRect.width;
        float heightRatio = (float)imgHeight / (float)bgRect.height;

        // The image is only shrunk, never enlarged; e.g. an image twice the width of the area
        // draws at half size.
        float ratio = 1.0f;
        if (widthRatio > ratio || heightRatio > ratio) {
          ratio = Math.max(widthRatio, heightRatio);
        }

        //  background image for print out
        gen.drawImage(sx, sy, imgWidth/(1000.0f*ratio), 
                      imgHeight/(1000.0f*ratio), bgImg);

      }
      gen.endArea(Generator.LayoutArea.BACKGROUND);
    }
  }

  protected void outFlowBackground(FlowLayoutGenerator gen)
  {
    if ( mBg == null ) return;
    if ( mBg.mCol!=null || mBg.getBgImage(gen)!=null )
    {
        // Only the background color reaches the flow generator; the image and the computed
        // rectangle are not passed on.
        mBg.getBgImage(gen);
        AreaRectangle bgRect = mCombinedRect.getContentRect();

        // background area is bounded by a padding  
        if ( mPadding != null )
          bgRect.addPadding(mPadding);

        float sx, sy, width, height;
        sx     = bgRect.x / 1000.0f;
        sy     = bgRect.y / 1000.0f;
        width  = bgRect.width / 1000.0f;
        height = bgRect.height / 1000.0f;

        if ( mBg.mCol!=null ) {
          Color col = mBg.mCol;
          gen.setBackgroundColor(col.mR,col.mG,col.mB);
        }
    }
  }

  protected void outFlowBorder(FlowLayoutGenerator gen)
  {
    float sx = 0;
    float sy = 0;
    float lineWidth = 1;
    float lineHeight= 1;

    if ( mBorder == null ) return;

    // The border box is content plus padding plus border, in that order.
    AreaRectangle borderRect = mCombinedRect.getContentRect();
    borderRect.addPadding(mPadding);
    borderRect.addBorder(mBorder);

    if ( mBorder.mTop != null ) {
      Color col = mBorder.mTop.getColor();
      sx = (borderRect.x ) / 1000.0f;
      sy = (borderRect.y) / 1000.0f;
      lineHeight = mBorder.mTop.getWidth() / 1000.0f;
      lineWidth = borderRect.width / 1000.0f;

      // The color is packed as 0xRRGGBB, e.g. 255,0,0 gives 16711680.
      int c = 65536 * col.mR + 256 * col.mG + col.mB;
      gen.setTopBorder(c, mBorder.mTop.getStyle(), lineHeight);
    }

    if ( mBorder.mRight != null ) {
      Color col = mBorder.mRight.getColor();
      sx = (borderRect.x+borderRect.width) / 1000.0f;
      sy = (borderRect.y) / 1000.0f;
      lineWidth = mBorder.mRight.getWidth() / 1000.0f;
      lineHeight = borderRect.height / 1000.0f;

      int c = 65536 * col.mR + 256 * col.mG + col.mB;
      gen.setEndBorder(c, mBorder.mRight.getStyle(), lineWidth);
    }
    if ( mBorder.mBottom != null ) {
      Color col = mBorder.mBottom.getColor();
      sx = (borderRect.x) / 1000.0f;
      sy = (borderRect.y+borderRect.height) / 1000.0f;
      lineHeight = mBorder.mBottom.getWidth() / 1000.0f;
      lineWidth = borderRect.width / 1000.0f;

      int c = 65536 * col.mR + 256 * col.mG + col.mB;
      gen.setBottomBorder(c, mBorder.mBottom.getStyle(), lineHeight);
    }
    if ( mBorder.mLeft != null ) {
      Color col = mBorder.mLeft.getColor();
      sx = (borderRect.x) / 1000.0f;
      sy = (borderRect.y ) / 1000.0f;
      lineWidth = mBorder.mLeft.getWidth() / 1000.0f;
      lineHeight = borderRect.height / 1000.0f;

      int c = 65536 * col.mR + 256 * col.mG + col.mB;
      gen.setStartBorder(c, mBorder.mLeft.getStyle(), lineWidth);
    }
  }

  /**
   * register the id and page_citation to idstore and object.
   * If the id is already registered, this area gets no id.
   */
  public void setId(IDManager idMgr, String idStr, int pageNum, String format)
  {
    // An id already registered elsewhere leaves this area without an id, so each id names only the
    // first area that claims it.
    if( idStr == null ) return;
    if ( idMgr.getPageNum(idStr) == null ){
      mId = idStr;
      idMgr.registerId(idStr,pageNum,format);
    }else{
      mId = null;
    }
  }

  /**
   * set the text decoration information
   * @param param "underline","overline","line-through" can be added. 
   */
  public void setTextDecoration( String param )
  {
    mTextDecoration = 0;
    if (param == null)
      return;

    // Delimiters are space and '|'; the duplicated '|' has no effect. Repeating a token adds its
    // value again rather than setting a bit, e.g. "underline underline" gives 2, read as overline.
    java.util.StringTokenizer stok = 
      new java.util.StringTokenizer( param," ||" );
    String tok;
    while( stok.hasMoreElements() ) {
      tok = stok.nextToken();
      
      if ( tok.equalsIgnoreCase("underline") ) {
        mTextDecoration++;
      } 
      else if ( tok.equalsIgnoreCase("overline") ) {
        mTextDecoration+=2;
      } 
      else if ( tok.equalsIgnoreCase("line-through") ) {
        mTextDecoration+=4;
      } 
    }
  }

  /** Converts reference orientation string.
   *  @param refOrienVal referenceOrientation value.
   *         (ex: -90, 0, 90, 180, 270)
   *  @return int of orientation.
   *          (ex: 90, 180, 270  or 0)
   */
  public static int convertOrientation( String refOrienVal )
  {
    String refOrienStr = refOrienVal;
    int refOrien = 0;
    if( refOrienStr == null || refOrienStr.length()<=0 ) return 0;
    refOrienStr = refOrienStr.toLowerCase().trim();

    // A trailing "deg" unit is removed; e.g. "-90deg" becomes -90 and maps to 270.
    int i = refOrienStr.lastIndexOf("deg");
    if ( i >= 0 ) {
      refOrienStr = refOrienStr.substring(0,i);
    }

    try {
      refOrien = Integer.parseInt(refOrienStr);
    } catch (NumberFormatException ex) {
      refOrien = 0;
    }

    // Negative angles fold to their positive equivalents; unparsable or other angles such as 45
    // become 0.
    switch( refOrien )
    {
      case -270:
      case   90: refOrien=90; break;
      case -180:
      case  180: refOrien=180;break;
      case  -90:
      case  270: refOrien=270;break;
      case    0: refOrien= 0; break;
      default:
        refOrien = 0; break;
    }
    return refOrien;
  }

  /**
   *  clear id of this area and all descendants
   */
  public void clearId( AreaTree aTree )
  {
    // Unregistering lets the id be claimed again by a later area through setId.
    if ( mId != null )
    {
      aTree.mIdMgr.unregisterId(mId);
      mId = null;
    }
    if(mChildren != null) {
      int size = mChildren.size();
      for(int i=0; i<size; i++) {
        ((AreaObject)mChildren.elementAt(i)).clearId(aTree);
      }
    }
  }


    /**
     * set indent info.
     * The indentation CSS values may be relative and not absolute.
     * XSL requires that these values be absolute, and therefore
     * impliments bearing, which is a way to reference a coordinate
     * (think bearings on a compass.  This scheme is troublesome,
     * so CSS styles are not bearing-based, but rather relative.
     * As a result, the CSS value of the indent CSS values is
     * added to the starting indent of aInfo (the coordinate
     * from which all of the relative elements start).
     * @param prop property information
     * @param aInfo area info holding the parent indents
     */
    protected void setIndent(FOProperties prop, AreaInfo aInfo)
    {
      String val;

      val = prop.getProperty(AttrKey.FO_START_INDENT);
      // Without an explicit value, the parent indent is inherited.
      if (val == null) {
         mStartIndent = aInfo.mStartIndent;
      } else {
	try {
	    mStartIndent = Convert.convertLength(val);
	    // With corrected indentation an explicit indent is relative to the parent's; otherwise it
	    // is taken as absolute.
	    if (mCorrectIndentation) {
	        mStartIndent += aInfo.mStartIndent;
	    }
	} catch (Exception e) {
	    // don't throw an exception, since that aborts the process,
	    // just fall back to the parent indent
	    mStartIndent = aInfo.mStartIndent;
	    // For "from-parent(...)" followed by more text, that text is added to the parent indent;
	    // e.g. "from-parent(start-indent)+10pt" is parsed from "+10pt".
	    if (val.startsWith("from-parent(")) {
		int end = val.indexOf(")");
		val = val.substring(end + 1);
		try {
		    mStartIndent += Convert.convertLength(val);
		} catch (Exception e2) {
		    // ignore, leave at parent indent
		}
	    }
	}
      }


      val = prop.getProperty(AttrKey.FO_END_INDENT);
      if (val == null) {
         mEndIndent = aInfo.mEndIndent;
      } else {
	try {
	    mEndIndent = Convert.convertLength(val);
	    if (mCorrectIndentation) {
	        mEndIndent += aInfo.mEndIndent;
	    }
	} catch (Exception e) {
	    // don't throw an exception, since that aborts the process,
	    // just fall back to the parent indent
	    mEndIndent = aInfo.mEndIndent;
	    if (val.startsWith("from-parent(")) {
		int end = val.indexOf(")");
		val = val.substring(end + 1);
		try {
		    mEndIndent += Convert.convertLength(val);
		} catch (Exception e2) {
		    // ignore, leave at parent indent
		}
	    }
	}
      }
    }

    /**
     *  set RESUME flag to this object
     */
    public void setResumeFlag()
    {
      // The flag is added only when absent, so the byte holds it as a single bit and never carries
      // into other bits.
      if ( (mOutputStatus & STATUS_RESUME) != STATUS_RESUME )
          mOutputStatus += STATUS_RESUME;
    }

    /**
     *  remove RESUME flag from this object
     */
    public void removeResumeFlag()
    {
      if ( (mOutputStatus & STATUS_RESUME) == STATUS_RESUME )
          mOutputStatus -= STATUS_RESUME;
    }

    /**
     *  remove the children which have the RESUME flag set.
     *  <br> It does not remove any descendant area nodes.
     */
    public void removeUnnecessaryChild()
    {
      AreaObject ar;
      int len = mChildren.size();

      for (int i=0; i<len; i++) {
        ar = (AreaObject)mChildren.elementAt(i);
        if ( (ar.mOutputStatus & STATUS_RESUME) == STATUS_RESUME ) {
          // The index and length step back after a removal so the element moved into slot i is
          // also checked.
          mChildren.removeElementAt(i);
          i--;
          len--;
        }
      }
    }

    /** Angle 0 */
    public static final int ANGLE_000 =   0;
    /** Angle 90 */
    public static final int ANGLE_090 =  90;
    /** Angle 180 */
    public static final int ANGLE_180 = 180;
    /** Angle 270 */
    public static final int ANGLE_270 = 270;

    /** 
     *  Reference orientation.
     *  <br> Valid values are 90, 180, 270, and 0(for default value),  Other values means zero.
     */
    protected int mReferenceOrientation = ANGLE_000;

    /**
     *  Start rotation, as necessary.
     */
    protected void startRotation(Generator gen)
    {
      if (mReferenceOrientation == ANGLE_000) return;
      float dx=0, dy=0;
      switch(mReferenceOrientation)
      {
        // The rotation origin offset depends on the angle: a quarter turn moves along the rotated
        // content width or height, a half turn by both.
        case ANGLE_090: dy =                  mCombinedRect.getContentWidth();  break;
        case ANGLE_180: dx =                  mCombinedRect.getContentWidth();
                        dy =                  mCombinedRect.getContentHeight();  break;
        case ANGLE_270: dx =                  mCombinedRect.getContentHeight();  break;
      }
      gen.startRotation(  mReferenceOrientation,
                          mCombinedRect.getContentX()/1000f,
                          mCombinedRect.getContentY()/1000f,
                          dx/1000f, dy/1000f
                       );
    }

    /**
     *  Ends rotation, as necessary.
     */
    protected void endRotation(Generator gen)
    {
      if (mReferenceOrientation == ANGLE_000) return;
      gen.endRotation();
    }

    protected Direction getOrientationDir()
    {
      // The oriented direction is cached on first use, so changing mDir or mReferenceOrientation
      // afterward is not reflected; the field is transient and recomputed after deserialization.
      if(mOrDir == null) {
        mOrDir = mDir.getOrientedDirection(mReferenceOrientation);
      }
      return mOrDir;
    }

  protected void setKeepWithNext(FOProperties prop)
  {
    mKeepWithNextPage = 0;
    String valStr = prop.getProperty(AttrKey.FO_KEEP_WITH_NEXT);

    if (valStr != null) {
      // "always" is stored as -1; "auto" and 0 keep the value 0; other numbers are truncated to a
      // byte.
      if (valStr.equalsIgnoreCase("always"))
        mKeepWithNextPage = -1;
      else if (valStr.equalsIgnoreCase("auto")) {
      } else {
        byte val = (byte)Convert.convertInt(valStr);
        if (val != 0) {
          mKeepWithNextPage = val;
        }
      }
    }

    // The within-page value overrides the general keep-with-next when it is present and not "auto"
    // or 0.
    valStr = 
      prop.getProperty(AttrKey.FO_KEEP_WITH_NEXT_WITHIN_PAGE);
    // override general property.
    if (valStr != null) {
      if (valStr.equalsIgnoreCase("always"))
        mKeepWithNextPage = -1;
      else if (valStr.equalsIgnoreCase("auto")) {
      } else {
        byte val = (byte)Convert.convertInt(valStr);
        if (val != 0) {
          mKeepWithNextPage = val;
        }
      }
    }
  }

  protected void setKeepTogether(FOProperties prop)
  {
    setKeepWithinPage((byte)0);

    String valStr = prop.getProperty(AttrKey.FO_KEEP_TOGETHER);
    if (valStr != null) {
      if (valStr.equalsIgnoreCase("always"))
        setKeepWithinPage((byte)-1);
      else if (valStr.equalsIgnoreCase("auto")) {
      } else {
        byte val = (byte)Convert.convertInt(valStr);
        if (val != 0) {
          setKeepWithinPage(val);
        }
      }
    }

    // The within-page keep-together value overrides the general one in the same way.
    valStr = prop.getProperty(AttrKey.FO_KEEP_TOGETHER_WITHIN_PAGE);

    // override general property.
    if (valStr != null) {
      if (valStr.equalsIgnoreCase("always"))
        setKeepWithinPage((byte)-1);
      else if (valStr.equalsIgnoreCase("auto")) {
      } else {
        byte val = (byte)Convert.convertInt(valStr);
        if (val != 0) {
          setKeepWithinPage(val);
        }
      }
    }
  }

  public byte getKeepWithNextPage()
  {
    return mKeepWithNextPage;
  }

  public void setKeepWithNextPage(byte val)
  {
    mKeepWithNextPage = val;
  }

  public byte getKeepWithinPage()
  {
    return mKeepTogetherPage;
  }

  public void setKeepWithinPage(byte val)
  {
    mKeepTogetherPage = val;
  }

  public void adjustToClipRect(AreaRectangle rect)
  {
    // Adjust x, y, width and height so that this AreaObject
    // does not paint outside of rect.
    AreaRectangle newRect = mCombinedRect.getAreaRect().intersection(rect);
    // An area entirely outside the clip rectangle is left unchanged rather than collapsed.
    if(newRect.width > 0 && newRect.height > 0) {
      mCombinedRect.setAreaLocation(newRect.x, newRect.y);
      mCombinedRect.setAreaWidth(newRect.width);
      mCombinedRect.setAreaHeight(newRect.height);
    }
  }

  public boolean isReferenceOrientationVertical() {
    return ((mReferenceOrientation == ANGLE_090) ||   
            (mReferenceOrientation == ANGLE_270));
  }

  public String getBaselineShift(boolean fromParent) {
    String baselineShift = mBaselineShift;
    if((baselineShift == null) && fromParent && (mParent != null)) {
      baselineShift = mParent.mBaselineShift;
    }
    return baselineShift;
  }

  public String getVerticalAlign(boolean fromParent) {
    String baselineShift = getBaselineShift(fromParent);
    String verticalAlign = mVerticalAlign;
    if((verticalAlign == null) && fromParent && (mParent != null)) {
      verticalAlign = mParent.mVerticalAlign;
    }
    // baseline-shift is only used as vertical-align when none is set here or, if fromParent, on
    // the parent.
    if((verticalAlign == null) && (baselineShift != null)) {
      verticalAlign = baselineShift;
    }
    return verticalAlign;
  }

  protected void setVerticalAlign(FlowLayoutGenerator fgen,
                                  String verticalAlign) {
    if("sub".equalsIgnoreCase(verticalAlign)) {
      fgen.setVerticalAlign(3, null);
    } else if("super".equalsIgnoreCase(verticalAlign)) {
      fgen.setVerticalAlign(4, null);
    } else if("baseline".equalsIgnoreCase(verticalAlign)) {
      fgen.setVerticalAlign(1, null);
    } else if("top".equalsIgnoreCase(verticalAlign)) {
      fgen.setVerticalAlign(8, null);
    } else if("middle".equalsIgnoreCase(verticalAlign)) {
      fgen.setVerticalAlign(2, null);
    } else if("bottom".equalsIgnoreCase(verticalAlign)) {
      fgen.setVerticalAlign(9, null);
    } else if("text-top".equalsIgnoreCase(verticalAlign)) {
      fgen.setVerticalAlign(5, null);
    } else if("text-bottom".equalsIgnoreCase(verticalAlign)) {
      fgen.setVerticalAlign(6, null);
    } else {
      // Any value other than the listed keywords is passed through as an explicit length; no value
      // means code 0.
      if(verticalAlign != null) {
        // explicit length value
        fgen.setVerticalAlign(7,
                              verticalAlign);
      } else {
        fgen.setVerticalAlign(0, null);
      }
    }
  }

  public int getMaxHeight() {
    return mMaxHeight;
  }

  /** Link ids to be started before this area's own flow output. */
  protected transient Vector mStolenLinks;
  /** Set to true when an empty child area without id was dropped. */
  protected transient boolean mContainsRemovedId;

  // Text line height hooks; no-ops by default.
  public void setTextLineHeight(int textHeight) { }

  public int getTextLineHeight() { return -1; }

  // abstract method to get the type of the area
  abstract Generator.LayoutArea getAreaType();

  /**
   * Begins the area of this type within the generator, with the given
   * attributes.
   * @param gen  generator for current document
   * @param attrs  attributes of the area
   */
  protected void beginArea(Generator gen, Properties attrs) {
    Generator.LayoutArea type = getAreaType();
    // Areas with no layout type emit no begin or end markers, but their content is still written.
    if(type != null) {
      gen.beginArea(type, attrs);
    }
  }

  protected void beginArea(Generator gen) {
    Generator.LayoutArea type = getAreaType();
    if(type != null) {
      gen.beginArea(type);
    }
  }
  /**
   * Ends the current area within the generator
   * @param gen  generator for current document
   */

  protected void endArea(Generator gen) {
    Generator.LayoutArea type = getAreaType();
    if(type != null) {
      gen.endArea(type);
    }
  }
}
