/*
 * Base box of a layout tree. The constructor turns formatting properties (id, writing mode,
 * indents, borders, padding, margin, width, height, border collapse) into a CombinedRectangle that
 * sits inside the available rectangle it is given, and addChild links child areas beneath it.
 * Layout runs in two directions: getAvailableAreaInfo gives a child the space left after the
 * existing children, and updateRectangle then grows this area's content size to enclose its
 * children. Output walks the tree depth-first, either through doOutput for a positioned Generator
 * or through doFlowOutput for a FlowLayoutGenerator. Both divide internal integer lengths by 1000
 * before handing them to the generator. The transient mOutputStatus bits tie flow output to
 * re-calculation: setResumeFlag marks resumed areas, removeUnnecessaryChild drops them, and
 * doFlowOutput writes the start part only while the START bit is set.
 */
package oracle.apps.xdo.template.fo.area;

import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.apps.xdo.common.font.Font;
import oracle.apps.xdo.generator.Generator;
import oracle.apps.xdo.generator.Image;
import oracle.apps.xdo.generator.pseudo.FlowLayoutGenerator;
import oracle.apps.xdo.template.fo.IDManager;
import oracle.apps.xdo.template.fo.datatype.AreaRectangle;
import oracle.apps.xdo.template.fo.datatype.AttrKey;
import oracle.apps.xdo.template.fo.datatype.Background;
import oracle.apps.xdo.template.fo.datatype.BorderContainer;
import oracle.apps.xdo.template.fo.datatype.Color;
import oracle.apps.xdo.template.fo.datatype.CombinedRectangle;
import oracle.apps.xdo.template.fo.datatype.Direction;
import oracle.apps.xdo.template.fo.datatype.Edge;
import oracle.apps.xdo.template.fo.datatype.FOProperties;
import oracle.apps.xdo.template.fo.datatype.Margin;
import oracle.apps.xdo.template.fo.datatype.Padding;
import oracle.apps.xdo.template.fo.util.Convert;

/**
 * The base class of each Area class.
 * 
 */
public class AreaObject implements Serializable
{
  public static final String RCS_ID = "$Header$";
  /**
   * Evaluated once, when the class is initialized, so the version is recorded as a side effect of
   * loading the class.
   */
  public static final boolean RCS_ID_RECORDED = VersionInfo.recordClassVersion(
      RCS_ID, "oracle.apps.xdo.template.fo.area");
  /**
   * The decoration flags are distinct bits, so setTextDecoration can combine them in
   * mTextDecoration and outTextDecor can test them with a mask; for example "underline
   * line-through" gives 1 + 4 = 5.
   */
  public static final byte DECOR_NONE = 0;
  public static final byte DECOR_UNDERLINE = 1;
  public static final byte DECOR_OVERLINE = 2;
  public static final byte DECOR_LINETHROUGH = 4;
  public static final byte DECOR_BLINK = 8;
  public static final byte DECOR_HIDDEN = 16;

  /**
   * Derived from mDir through the tree's edge pool, and passed to the border, padding and margin
   * factories so that their properties map onto the right sides.
   */
  public Edge mEdge;
  public Direction mDir;
  /**
   * Cache filled lazily by getOrientationDir. Because it is transient, it is rebuilt on first use
   * after deserialization.
   */
  private transient Direction mOrDir ;

  public Margin mMargin;
  public BorderContainer mBorder;
  public Padding mPadding;
  public Background mBg;
  /**
   * Holds the content, padding, border and margin boxes. Its coordinates stay relative to the
   * parent until calculateAbsolutePosition shifts them by the parent's content origin.
   */
  public CombinedRectangle mCombinedRect;
  /**
   * Set only by addChild, and only for children that are actually kept; it stays null for an area
   * that was never added.
   */
  public AreaObject mParent;
  /**
   * Every element is cast to AreaObject wherever it is read, so only AreaObject instances may be
   * stored here.
   */
  public Vector mChildren;
  public byte mTextDecoration;

  protected String mId;
  /**
   * Distance from the content top down to the baseline. doAdjustYFromVerticalAlign writes it, and
   * outTextDecor reads it to place underline and line-through.
   */
  protected int mBaselinePos;
  protected String mBaselineShift;
  protected String mVerticalAlign;
  /**
   * -1 means no explicit width or height; the constructor stores a positive value only after
   * clamping it to the content size.
   */
  public int mPredefinedWidth;
  public int mPredefinedHeight;
  /**
   * Overwritten in the property constructor with the table-cell border-collapse value, which also
   * defaults to 1, and passed to BorderArea.outBorder.
   */
  public int mBorderCollapse = 1;

  /**
   * Set by setIndent, either inherited from the AreaInfo or taken from the properties, and copied
   * into mAvailableInfo for children.
   */
  protected int mStartIndent;
  protected int mEndIndent;

  // information that will be used in preparing children/descendants.
  protected transient AreaInfo mAvailableInfo;

  // the value of mOutputStatus
  public static final byte STATUS_START = 0x01;
  /**
   * STATUS_RESUME_AND_CLOSE is 0x02 | 0x04 = 6; addChild compares whole status values against it
   * and against STATUS_CLOSE.
   */
  public static final byte STATUS_RESUME = 0x02;
  public static final byte STATUS_CLOSE = 0x04;
  public static final byte STATUS_RESUME_AND_CLOSE = STATUS_RESUME |
      STATUS_CLOSE;

  // The default is STATUS_START | STATUS_CLOSE
  protected transient byte mOutputStatus = STATUS_START | STATUS_CLOSE;

  // whether start/end indents are added to the inherited indents.
  protected boolean mCorrectIndentation;

  // the maximum height of AreaObject
  protected int mMaxHeight = -1;

  // The link IDs which should be applied at this area.
  protected transient Vector mStolenLinks = null;

  // Whether or not area ids of it has been registered and removed
  protected transient boolean mContainsRemovedId = false;

  /**
   * Reference orientation values in degrees; convertOrientation maps any input onto one of these
   * four.
   */
  public static final int ANGLE_000 = 0;
  public static final int ANGLE_090 = 90;
  public static final int ANGLE_180 = 180;
  public static final int ANGLE_270 = 270;

  // reference orientation in degrees
  protected int mReferenceOrientation = ANGLE_000;

  /**
   * 0 means no keep (auto), -1 means "always", and any other value is the integer keep strength
   * narrowed to a byte.
   */
  private byte mKeepWithNextPage = 0;
  private byte mKeepTogetherPage = 0;

  // whether link destinations are written as PDF named destinations
  protected boolean mUsePdfNamedDest;

  /**
   * Initial capacity of three children. The AreaInfo allocated here is reused and overwritten by
   * every getAvailableAreaInfo call.
   */
  public AreaObject()
  {
    mChildren = new Vector(3);
    mAvailableInfo = new AreaInfo();

    mStolenLinks = null;
    mContainsRemovedId = false;
  }

  /**
   * The order of steps matters here: mCorrectIndentation must be read before setIndent uses it,
   * mDir before mEdge, mEdge before border, padding and margin, and the combined rectangle must
   * exist before width and height are clamped to its content size.
   */
  public AreaObject(AreaTree tree, AreaInfo areaInfo, FOProperties properties)
  {
    this();

    int width = 0;
    int height = 0;
    mPredefinedWidth = -1;
    mPredefinedHeight = -1;

    // Only a positive maximum height is copied. Otherwise mMaxHeight stays at -1, which the
    // available-area code treats as unlimited.
    if (areaInfo.getMaxHeight() > 0)
      mMaxHeight = areaInfo.getMaxHeight();
    mCorrectIndentation = tree.getDocPropCorrectIndent();

    // ID
    setId(tree.mIdMgr, properties.getProperty(AttrKey.FO_ID),
          tree.getCurPageNumber(), tree.mFormat);

    mBaselineShift = properties.getProperty(AttrKey.FO_BASELINE_SHIFT);
    mVerticalAlign = properties.getProperty(AttrKey.FO_VERTICAL_ALIGN);
    // Without an explicit baseline-shift, a vertical-align of "super" or "sub" is used as the
    // shift; for example vertical-align="sub" gives mBaselineShift "sub". Other vertical-align
    // values leave the shift null.
    if (mBaselineShift == null && mVerticalAlign != null)
    {
      if (mVerticalAlign.equalsIgnoreCase("super") ||
          mVerticalAlign.equalsIgnoreCase("sub"))
        mBaselineShift = mVerticalAlign;
    }

    mBg = Background.getBackground(tree, properties);
    setTextDecoration(properties.getProperty(AttrKey.FO_TEXT_DECORATION));

    //
    // Writing Mode
    //
    mDir = tree.mDirPool.getDirection(
                            properties.getProperty(AttrKey.FO_WRITING_MODE));
    // The edge depends on the writing-mode direction, so it has to be looked up after mDir is
    // resolved.
    mEdge = tree.mEdgePool.getEdge(mDir);
    setIndent(properties, areaInfo);
    setKeepWithNext(properties);

    // Create border container and padding
    mBorder = BorderContainer.getBorderContainer(properties, mEdge,
                                                 tree.mColorPool);
    mPadding = Padding.getPadding(properties, mEdge);

    // Create margin
    mMargin = new Margin(properties, mEdge);
    // create combined rectangle
    mCombinedRect = new CombinedRectangle(areaInfo.mRectangle, mPadding,
                                          mBorder, mMargin,
                                          mReferenceOrientation);

    // width
    String value = properties.getProperty(AttrKey.FO_WIDTH);
    // A relative value such as a percentage is resolved against the available rectangle's width;
    // any other value is converted as an absolute length.
    if (value != null)
    {
      if (FOProperties.isRelativeNumber(value))
        width = Convert.convertLength(value, areaInfo.mRectangle.width);
      else
        width = Convert.convertLength(value);
    }

    // height
    value = properties.getProperty(AttrKey.FO_HEIGHT);
    if (value != null)
    {
      if (FOProperties.isRelativeNumber(value))
        height = Convert.convertLength(value, areaInfo.mRectangle.height);
      else
        height = Convert.convertLength(value);
    }

    // A width or height of zero counts as unspecified. For example, a requested width of 300000
    // inside a content width of 200000 is clamped to 200000 and stored in mPredefinedWidth.
    if (width != 0)
    {
      if (mCombinedRect.getContentWidth() < width)
        width = mCombinedRect.getContentWidth();
      mPredefinedWidth = width;
    }
    if (height != 0)
    {
      if (mCombinedRect.getContentHeight() < height)
        height = mCombinedRect.getContentHeight();
      mPredefinedHeight = height;
    }

    mBorderCollapse =
        TableCell.getBorderCollapseProperty(properties, 1);

    setUsePDFNamedDest(properties);
  }

  // Reads whether link destinations are output as PDF named destinations.
  protected void setUsePDFNamedDest(FOProperties properties)
  {
    // Only a case-insensitive "true" turns named destinations on; any other value, or no value at
    // all, leaves them off.
    final String fileid =
      properties.getProperty( AttrKey.FO_XDOFO_PDF_NAMED_DEST );
    if ( fileid == null )
    {
      mUsePdfNamedDest = false;
    }
    else
    {
      mUsePdfNamedDest = "true".equalsIgnoreCase( fileid );
    }
  }

  // Get available area information for this instance.
  public AreaInfo getAvailableAreaInfo(int areaObjectType)
  {
    byte blockOrInlineDir;

    // Type 1 selects the block-progression direction; any other value selects the inline
    // direction.
    if(areaObjectType == 1)
    {
      blockOrInlineDir = mDir.getBlockDir();
    }
    else
    {
      blockOrInlineDir = mDir.getInlineDir();
    }

    switch(blockOrInlineDir)
    {
      // Direction codes 0 and 2 use the computation that stacks after the children's right edges,
      // codes 1 and 3 the one that stacks below their bottom edges, and any other code yields
      // null.
      case 0:
      case 2:
      {
        return getAvailableAreaInfoLR();
      }
      case 1:
      case 3:
      {
        return getAvailableAreaInfoTB();
      }
      default:
        // not reached here.
        return null;
    }
  }

  // Get available area information for top-to-bottom writing mode.
  private AreaInfo getAvailableAreaInfoTB()
  {
    // Returns the content box minus the part already filled by trailing children, so the next
    // child starts below them.
    int width = 0, height = 0, startHeight = 0;
    width = mCombinedRect.getContentWidth();
    height = mCombinedRect.getContentHeight();

    // With an orientation of 90 or 270 the height is unbounded; otherwise it is capped at a
    // positive mMaxHeight.
    if (isReferenceOrientationVertical())
    {
      // the height is not limited for a vertical reference orientation.
      height = Integer.MAX_VALUE;
    }
    else if (mMaxHeight > 0 && height > mMaxHeight)
    {
      height = mMaxHeight;
    }

    int i, tmpHeight, tmpHeight2;
    int size = mChildren.size();
    tmpHeight2 = 0;

    // Scans from the last child backwards, keeping the largest bottom edge, and stops at the first
    // BlockArea that does not extend it. Example: children with bottoms 100 (block), 300 and 250
    // (block) give 250, then 300, then a stop at the block ending at 100, so startHeight is 300.
    for (i = size - 1; i >= 0; i--)
    {
      AreaObject aChildObj = ((AreaObject)mChildren.elementAt(i));
      CombinedRectangle aCR = aChildObj.mCombinedRect;
      tmpHeight = aCR.getAreaY() + aCR.getAreaHeight();

      if (startHeight < tmpHeight)
      {
        startHeight = tmpHeight;
      }
      else if (aChildObj instanceof BlockArea)
      {
        // stop at a block area that does not reach further down.
        break;
      }
    }

    width -= 0;
    // The remaining height is what is left below startHeight; the width stays the full content
    // width.
    height -= startHeight;

    // The reduced height becomes the child's maximum only when this area has a height limit of its
    // own.
    if (mMaxHeight > 0)
    {
      mAvailableInfo.setMaxHeight(height);
    }

    // Offsets are relative to the content box. Every call returns the same mAvailableInfo object,
    // so a caller keeping an earlier result sees it overwritten.
    mAvailableInfo.setInfo(0, startHeight, width, height, mDir);
    mAvailableInfo.setIndent(mStartIndent, mEndIndent);

    return mAvailableInfo;
  }

  // Get available area information for left-to-right writing mode.
  private AreaInfo getAvailableAreaInfoLR()
  {
    // startWidth is the largest right edge among all children. Example: children at x 0 with width
    // 100 and at x 100 with width 50 give 150, leaving content width minus 150.
    int width = 0, height = 0, startWidth = 0;
    width = mCombinedRect.getContentWidth();
    height = mCombinedRect.getContentHeight();

    int i;
    int size = mChildren.size();

    for (i = 0; i < size; i++ )
    {
      AreaObject aChildObj = ((AreaObject)mChildren.elementAt(i));
      CombinedRectangle aCR = aChildObj.mCombinedRect;

      if ( startWidth < aCR.getAreaX() + aCR.getAreaWidth() )
      {
        startWidth = aCR.getAreaX() + aCR.getAreaWidth();
      }
    }

    width -= startWidth;
    height -= 0;

    if (mMaxHeight > 0)
    {
      mAvailableInfo.setMaxHeight(height);
    }

    mAvailableInfo.setInfo(startWidth, 0, width, height, mDir);
    mAvailableInfo.setIndent(mStartIndent, mEndIndent);

    return mAvailableInfo;
  }

  /**
   * A child with no width and no height, no id, and a status other than CLOSE or RESUME_AND_CLOSE
   * is dropped. Example: such a child with status START|CLOSE (5) is dropped, while the same child
   * with status CLOSE (4) is kept. A null child is ignored.
   */
  public void addChild(IDManager idMgr, AreaObject childObj)
  {
    if (childObj == null)
    {
      return;
    }

    // When the height and width of the newly added child AreaObject is 0
    // And it has no ID reference and if it's not an non-resume-close
    //   AreaObject,
    // We don't add it to children
    // and notify that some IDs are removed by setting mContainsRemovedId

    if (childObj.mCombinedRect.getAreaWidth() <= 0
        && childObj.mCombinedRect.getAreaHeight() <= 0
        && childObj.mId == null
        && childObj.mOutputStatus != STATUS_CLOSE
        && childObj.mOutputStatus != STATUS_RESUME_AND_CLOSE)
    {
      childObj.mId =
          null;
      mContainsRemovedId = true;
    }
    else
    {
      // Only kept children get a parent link, which calculateAbsolutePosition and the first-font
      // search both rely on.
      mChildren.addElement(childObj);
      childObj.mParent = this;
    }
  }

  /**
   * Adds the list's elements in order through the single-child overload, so each element gets the
   * same drop rule; a null list is ignored.
   */
  public void addChild(IDManager idMgr, Vector childList)
  {
    if (childList == null)
      return;

    int size = childList.size();
    for (int i = 0; i < size; i++)
      addChild(idMgr, (AreaObject)childList.elementAt(i));
  }

  // Update the rectangle according to the children.
  public void updateRectangle(byte parentObjectType)
  {
    // The content size becomes the largest right and bottom edges among the children, raised to
    // any predefined size. The largest child text line height is passed on to setTextLineHeight,
    // which does nothing in this class.
    int i;
    int width, height, tmpWidth, tmpHeight, fontSizeHeight, loopCnt;

    width = height = tmpWidth = tmpHeight = 0;

    fontSizeHeight = -1;
    loopCnt = -1;

    byte blockOrInlineDir;

    // Uses the direction rotated by the reference orientation, so a rotated area measures its
    // children along the turned axes.
    if (parentObjectType == 1)
    {
      blockOrInlineDir = getOrientationDir().getBlockDir();
    }
    else
    {
      blockOrInlineDir = getOrientationDir().getInlineDir();
    }

    int size = mChildren.size();

    for (i = 0; i < size; i++)
    {
      AreaObject aChildObj = (AreaObject)mChildren.elementAt(i);
      // Vertical alignment is adjusted before the child's edges are read; with a null generator
      // that adjustment still runs.
      aChildObj.adjustYFromVerticalAlign((Generator)null);

      tmpHeight = aChildObj.getTextLineHeight();
      if (tmpHeight > fontSizeHeight)
        fontSizeHeight = tmpHeight;

      // Both branches take the same maxima of right edge, bottom edge and baseline; only the order
      // of the checks differs.
      switch(blockOrInlineDir)
      {
        case 1:
        case 3:
        {
          if (height < aChildObj.mCombinedRect.getAreaY()
              + aChildObj.mCombinedRect.getAreaHeight())
          {
            height = aChildObj.mCombinedRect.getAreaY()
                    + aChildObj.mCombinedRect.getAreaHeight();
          }
          if (width < aChildObj.mCombinedRect.getAreaX()
              + aChildObj.mCombinedRect.getAreaWidth())
          {
            width = aChildObj.mCombinedRect.getAreaX()
                    + aChildObj.mCombinedRect.getAreaWidth();
          }
          if (tmpWidth < aChildObj.mBaselinePos)
          {
            tmpWidth = aChildObj.mBaselinePos;
          }
          break;
        }
        default:
        {
          if (width < aChildObj.mCombinedRect.getAreaX()
              + aChildObj.mCombinedRect.getAreaWidth())
          {
            width = aChildObj.mCombinedRect.getAreaX()
                    + aChildObj.mCombinedRect.getAreaWidth();
          }
          if (height < aChildObj.mCombinedRect.getAreaY()
              + aChildObj.mCombinedRect.getAreaHeight())
          {
            height = aChildObj.mCombinedRect.getAreaY()
                    + aChildObj.mCombinedRect.getAreaHeight();
          }
          if (tmpWidth < aChildObj.mBaselinePos)
          {
            tmpWidth = aChildObj.mBaselinePos;
          }
          break;
        }
      }
    } // for

    // Predefined sizes act as minimums. For example, children reaching a height of 120000 with a
    // predefined height of 200000 give 200000; the -1 default never raises anything.
    if (height < mPredefinedHeight)
      height = mPredefinedHeight;
    if (width < mPredefinedWidth)
      width = mPredefinedWidth;

    // An area with no children collapses to zero size even when a width or height was specified.
    if (size == 0)
    {
      tmpWidth = width = height = 0;
    }

    mCombinedRect.setContentHeight(height);
    mCombinedRect.setContentWidth(width);

    setTextLineHeight(fontSizeHeight);
  }

  // Calculate the absolute position of it for the parent of this object.
  protected void calculateAbsolutePosition()
  {
    // Requires mParent to be set. For inline direction code 2 the x position is mirrored from the
    // parent's right edge. Example: parent content x 10000 and width 200000, child area x 30000
    // and width 50000: the child is first shifted back to 0, then by 210000 - 80000 = 130000, so
    // it ends 30000 before the parent's right edge.
    int areaX = 0;

    if(getOrientationDir().getInlineDir() != 2)
    {
      mCombinedRect.moveLocation(mParent.mCombinedRect.getContentX(),
                                 mParent.mCombinedRect.getContentY());
    }
    else
    {
      areaX = mCombinedRect.getAreaX();
      mCombinedRect.moveLocation(-1 * areaX, 0);
      areaX = (mParent.mCombinedRect.getContentX()
              + mParent.mCombinedRect.getContentWidth())
              - (mCombinedRect.getAreaWidth()
                  + areaX);

      mCombinedRect.moveLocation(areaX,
                                 mParent.mCombinedRect.getContentY());
    }
  }

  /**
   * Flow output always translates by the parent's content origin, with no mirroring.
   */
  protected void calculateFlowAbsolutePosition()
  {
    mCombinedRect.moveLocation(mParent.mCombinedRect.getContentX(),
                               mParent.mCombinedRect.getContentY());
  }

  /**
   * The position is made absolute first because the id, background and border all read absolute
   * coordinates. Children are output afterwards, so their own positioning sees this area's final
   * content origin.
   */
  public void doOutput(Generator gen)
  {
    calculateAbsolutePosition();
    outID(gen);
    outBackground(gen);
    BorderArea.outBorder(gen, mCombinedRect.getContentRect(), mPadding,
                         mBorder, mBorderCollapse);
    int size = mChildren.size();
    for (int i = 0; i < size; i++ )
    {
      ((AreaObject)mChildren.elementAt(i)).doOutput(gen);
    }
  }

  /**
   * The START bit is set when the test passes, so decrementing clears exactly that bit; for
   * example 5 (START|CLOSE) becomes 4 (CLOSE). Children are visited on every call, but this area's
   * own start part is written once.
   */
  public void doFlowOutput(FlowLayoutGenerator gen)
  {
    // the start part is written only once
    if ((mOutputStatus & STATUS_START) == STATUS_START)
    {
      mOutputStatus--;
      calculateAbsolutePosition();
      outFlowBackground(gen);
      outFlowBorder(gen);
      if (mStolenLinks != null)
      {
        // Link destinations moved onto this area are emitted last-to-first and then cleared, so a
        // later call cannot emit them again.
        for (int i = mStolenLinks.size() - 1; i >= 0; i--)
        {
          gen.startLinkDest((String)mStolenLinks.elementAt(i));
        }
        mStolenLinks = null;
      }
      // The area's own destination is started only when it has a parent whose area height is
      // positive.
      if (mId != null && mParent != null
          && mParent.mCombinedRect.getAreaHeight() > 0)
      {
        gen.startLinkDest(mId);
      }
    }
    int size = mChildren.size();
    for (int i = 0; i < size; i++ )
    {
      ((AreaObject)mChildren.elementAt(i)).doFlowOutput(gen);
    }
    // After the children, an area with a background colour closes its own link destination and
    // resets the flow background using -1 for each component.
    if (mBg != null && mBg.mCol != null)
    {
      if (mId != null)
        gen.endLinkDest(mId);
      gen.setBackgroundColor(-1, -1, -1);
    }
  }

   /**
    * Depth-first preorder search under areaobj, returning the font of the first GlyphArea found,
    * or null if there is none. With a null generator the GlyphArea's generator-free getFont is
    * used.
    */
   private Font getFirstFont(Generator gen, AreaObject areaobj)
   {
     int size = areaobj.mChildren.size();
     for (int i = 0; i < size; i++ )
     {
       AreaObject a1 = (AreaObject) areaobj.mChildren.elementAt(i);
       if (a1 instanceof GlyphArea)
         return (gen == null) ? ((GlyphArea) a1).getFont() :
           ((GlyphArea) a1).getFont(gen);
       Font f1 = getFirstFont(gen, a1);
       if (f1 != null) return f1;
     }
     return null;
   }

  /**
   * Does nothing in this class; updateRectangle calls it on every child before measuring.
   */
  public void adjustYFromVerticalAlign(Generator gen)
  {
    return ;
  }

  /**
   * Skipped for flow generators and for a null alignment; otherwise the first font under the
   * parent supplies ascent and descent, scaled by 1000. Example "middle" with ascent 0.8, descent
   * 0.2 and parentSize 12000: d = (0.4 - 0.1) * 1000 = 300, dy = 6000 - 300 = 5700. An unmatched
   * keyword leaves dy at 0, which puts the baseline at the full content height.
   */
  protected void doAdjustYFromVerticalAlign(Generator gen, String vAlign, int parentSize)
  {
    if ((gen instanceof oracle.apps.xdo.generator.pseudo.FlowLayoutGenerator) ||
        (vAlign == null))
      return ;

    Font f = getFirstFont(gen, mParent);
    if (f == null) return ;

    int dy = 0;
    if (vAlign.equalsIgnoreCase("top")) // top
    {
      dy = parentSize - (int)(f.getAscent()*1000);
    }
    else if (vAlign.equalsIgnoreCase("text-top")) // text-top
    {
      dy = parentSize - (int)(f.getAscent()*1000);
    }
    else if (vAlign.equalsIgnoreCase("middle")) // middle
    {
      int d = (int)((f.getAscent()/2.0f - f.getDescent()/2.0f)*1000);
      dy = parentSize / 2 - d;
    }
    else if (vAlign.equalsIgnoreCase("bottom")) // bottom
    {
      dy = (int)(f.getDescent() * 1000);
    }
    else if (vAlign.equalsIgnoreCase("text-bottom")) // text-bottom
    {
      dy = (int)(f.getDescent() * 1000);
    }
    mBaselinePos = mCombinedRect.getContentHeight() - dy;
  }

  /**
   * Size keywords scale 12 by a factor of 1.2 per step, so "x-large" gives 17.28 and "small" gives
   * 10.0. Any other string is converted as a length and divided by 1000. The argument must be
   * non-null, because equalsIgnoreCase is called on it.
   */
  protected float getFontSize(String size)
  {
    float dFontSize;
    float dNormalFontSize = 12.0f;
    if (size.equalsIgnoreCase("medium")) // 規定
      dFontSize = dNormalFontSize;
    else if (size.equalsIgnoreCase("large")) // 大
      dFontSize = (float)(dNormalFontSize * 1.2);
    else if (size.equalsIgnoreCase("x-large")) // さらに大
      dFontSize = (float)(dNormalFontSize * 1.2 * 1.2);
    else if (size.equalsIgnoreCase("xx-large")) // さらに大
      dFontSize = (float)(dNormalFontSize * 1.2 * 1.2 * 1.2);
    else if (size.equalsIgnoreCase("small")) // 小
      dFontSize = (float)(dNormalFontSize / 1.2);
    else if (size.equalsIgnoreCase("x-small")) // さらに小
      dFontSize = (float)(dNormalFontSize / 1.2 / 1.2);
    else if (size.equalsIgnoreCase("xx-small")) // さらに小
      dFontSize = (float)(dNormalFontSize / 1.2 / 1.2 / 1.2);
    else
      dFontSize = (float)Convert.convertLength( size ) / 1000.0f;

    return dFontSize;
  }

  /**
   * Returns 2 for italic or oblique and adds 1 when the weight exceeds 400; for example "italic"
   * with "bold" gives 3, and "normal" with "normal" gives 0. Both arguments must be non-null.
   */
  protected int getFontStyle(String style, String weight)
  {
    int flag = 0;
    if (style.equalsIgnoreCase("italic")) // 斜体
      flag = 2;
    else if (style.equalsIgnoreCase("oblique")) // 斜体
      flag = 2;
    else if (style.equalsIgnoreCase("backslant")) // 右斜め斜体
      flag = 0;
    int nWeight = getFontWeight(weight);
    if (nWeight > 400)
      flag += 1;
    return flag;
  }

  /**
   * Keywords map to fixed weights (bold 700, bolder 900, lighter 100, normal 400); anything else
   * is converted as an integer.
   */
  protected int getFontWeight(String weight)
  {
    if (weight.equalsIgnoreCase("bold")) // 太字
      return 700;
    else if (weight.equalsIgnoreCase("bolder")) // より太字
      return 900;
    else if (weight.equalsIgnoreCase("lighter")) // 細字
      return 100;
    else if (weight.equalsIgnoreCase("normal")) // 通常
      return 400;
    else
      return Convert.convertInt(weight);
  }


  /**
   * ORs the result over every child. Because |= does not short-circuit, all children are processed
   * even after one returns true. With no children the result is false.
   */
  public boolean doHorizontalPageBreak(int dy)
  {
    boolean result = false;
    if (mChildren == null) return result;
    int size = mChildren.size();
    for (int i = 0; i < size; i++ )
    {
      AreaObject a1 = (AreaObject) mChildren.elementAt(i);
      result |= a1.doHorizontalPageBreak( dy );
    }
    return result;
  }

  ////////////////////////////////////////////////////////////////
  // Output functions
  ////////////////////////////////////////////////////////////////

  // basic and low level outputs
  protected void outID(Generator gen)
  {
    if (mId == null)
      return ;
    float dx = (float)mCombinedRect.getContentX() / 1000.0f;
    float dy = (float)mCombinedRect.getContentY() / 1000.0f;
    // Passes 1 when named destinations are enabled, otherwise 0, with the content origin as the
    // destination point.
    gen.setLinkDest(mId, dx, dy, mUsePdfNamedDest ? 1 : 0 );
  }

  protected void outTextDecor(Generator gen, float dy, float vThick)
  {
    // The underline is drawn at the baseline plus the caller's offset; line-through is drawn half
    // a baseline above it. Example: content y 100000 and baseline 8000 give dy2 108.0, so
    // line-through lies at 108.0 - 4.0 = 104.0.
    if (mTextDecoration == DECOR_NONE)
      return ;
    float dx = (float)mCombinedRect.getContentX() / 1000.0f;
    float dy2 = ((float)mCombinedRect.getContentY() + (float)mBaselinePos) / 1000.0f;
    float dw = (float)mCombinedRect.getContentWidth() / 1000.0f;
    float dh = (float)mCombinedRect.getContentHeight() / 1000.0f;
    gen.setLineWidth( vThick );
    if ((mTextDecoration & DECOR_UNDERLINE) != 0)
    {
      gen.drawLine( dx, dy2+dy, dx+dw, dy2+dy );
    }
    if ((mTextDecoration & DECOR_OVERLINE) != 0)
    {
      ;
    }
    if ((mTextDecoration & DECOR_LINETHROUGH) != 0)
    {
      gen.drawLine( dx, dy2-mBaselinePos/2000.0f, dx+dw, dy2-mBaselinePos/2000.0f );
    }
  }

  protected void outBackground(Generator gen)
  {
    // Nothing is drawn when there is neither a colour nor an image.
    if (mBg == null || (mBg.mCol == null && mBg.getBgImage(gen) == null))
      return ;
    Image bgImage = mBg.getBgImage(gen);
    AreaRectangle rect = mCombinedRect.getContentRect();
    // The rectangle is widened by the padding, so the background also covers the padding area.
    if (mPadding != null)
      rect.addPadding( mPadding );
    float dx = (float)rect.x / 1000.0f;
    float dy = (float)rect.y / 1000.0f;
    float dw = (float)rect.width / 1000.0f;
    float dh = (float)rect.height / 1000.0f;
    if (mBg.mCol != null)
    {
      Color c = mBg.mCol;
      gen.setColor( c.mR, c.mG, c.mB );
      gen.fillRect( dx, dy, dw, dh );
    }
    if (bgImage != null)
    {
      if (mBg.mHPos != null)
        dx = (float)(mBg.getBgPosH(rect.x, rect.y, rect.width, rect.height)) / 1000.0f;
      if (mBg.mVPos != null)
        dy = (float)(mBg.getBgPosV(rect.x, rect.y, rect.width, rect.height)) / 1000.0f;
      int imgw = bgImage.getWidth()*1000;
      int imgh = bgImage.getHeight()*1000;
      float scaleWidth =  (float)imgw / (float)rect.width;
      float scaleHeight =  (float)imgh / (float)rect.height;
      float dratio = 1.0f;
      // shrink images that are larger than the area
      if ( (scaleWidth > 1.0f) || (scaleHeight > 1.0f) )
        dratio = Math.max(scaleWidth, scaleHeight);
      gen.drawImage( dx, dy, imgw/(1000.0f * dratio),
                    imgh/(1000.0f * dratio), bgImage );
    }
  }

  /**
   * In flow output only the background colour is set; doFlowOutput resets it after the children
   * are written.
   */
  protected void outFlowBackground(FlowLayoutGenerator gen)
  {
    if (mBg == null || (mBg.mCol == null && mBg.getBgImage(gen) == null))
      return ;
    Image bgImage = mBg.getBgImage(gen);
    AreaRectangle rect = mCombinedRect.getContentRect();
    if (mPadding != null)
      rect.addPadding( mPadding );
    float dx = (float)rect.x / 1000.0f;
    float dy = (float)rect.y / 1000.0f;
    float dw = (float)rect.width / 1000.0f;
    float dh = (float)rect.height / 1000.0f;
    if (mBg.mCol != null)
    {
      Color c = mBg.mCol;
      gen.setBackgroundColor( c.mR, c.mG, c.mB );
    }
  }


  /**
   * Each side's colour is packed as R * 0x10000 + G * 0x100 + B, so (255, 0, 0) becomes 16711680.
   * The right side maps to the end border and the left side to the start border.
   */
  protected void outFlowBorder(FlowLayoutGenerator gen)
  {
    if (mBorder == null) return ;
    AreaRectangle rect = mCombinedRect.getContentRect();
    rect.addPadding( mPadding );
    rect.addBorder( mBorder );
    if (mBorder.mTop != null)
    {
      Color c = mBorder.mTop.getColor();
      float dx = (float)rect.x / 1000.0f;
      float dy = (float)rect.y / 1000.0f;
      float dw = (float)mBorder.mTop.getWidth() / 1000.0f;
      float dh = (float)rect.width / 1000.0f;
      gen.setTopBorder(c.mR*0x10000 + c.mG*0x100+c.mB, mBorder.mTop.getStyle(), dw);
    }
    if (mBorder.mRight != null)
    {
      Color c = mBorder.mRight.getColor();
      float dx = (float)(rect.x + rect.width) / 1000.0f;
      float dy = (float)rect.y / 1000.0f;
      float dw = (float)mBorder.mRight.getWidth() / 1000.0f;
      float dh = (float)rect.height / 1000.0f;
      gen.setEndBorder( c.mR*0x10000 + c.mG*0x100+c.mB, mBorder.mRight.getStyle(), dw );
    }
    if (mBorder.mBottom != null)
    {
      Color c = mBorder.mBottom.getColor();
      float dx = (float)rect.x / 1000.0f;
      float dy = (float)(rect.y + rect.height) / 1000.0f;
      float dw = (float)mBorder.mBottom.getWidth() / 1000.0f;
      float dh = (float)rect.width / 1000.0f;
      gen.setBottomBorder( c.mR*0x10000 + c.mG*0x100+c.mB, mBorder.mBottom.getStyle(), dw );
    }
    if (mBorder.mLeft != null)
    {
      Color c = mBorder.mLeft.getColor();
      float dx = (float)rect.x / 1000.0f;
      float dy = (float)rect.y / 1000.0f;
      float dw = (float)mBorder.mLeft.getWidth() / 1000.0f;
      float dh = (float)rect.height / 1000.0f;
      gen.setStartBorder( c.mR*0x10000 + c.mG*0x100+c.mB, mBorder.mLeft.getStyle(), dw );
    }
  }

  /**
   * The first area to register an id keeps it; a later area with the same id gets a null mId. A
   * null id leaves mId unchanged.
   */
  public void setId(IDManager idMgr, String id, int pageCount, String pageFormat)
  {
    if (id != null)
    {
      if (idMgr.getPageNum(id) == null) // 既出か調べる
      {
        mId = id;
        idMgr.registerId(mId, pageCount, pageFormat);
      }
      else
      {
        mId = null;
      }
    }
  }

  /**
   * Tokens are split on spaces and '|'; for example "underline|line-through" gives 5. Unknown
   * tokens are ignored, and blink and hidden are never set here.
   */
  public void setTextDecoration(String decor)
  {
    mTextDecoration = DECOR_NONE;
    if (decor == null)
      return ;
    StringTokenizer st = new StringTokenizer(decor, " ||");
    String tmp;
    while(st.hasMoreElements())
    {
      tmp = st.nextToken();
      if (tmp.equalsIgnoreCase("underline"))
        mTextDecoration += DECOR_UNDERLINE;
      else if (tmp.equalsIgnoreCase("overline"))
        mTextDecoration += DECOR_OVERLINE;
      else if (tmp.equalsIgnoreCase("line-through"))
        mTextDecoration += DECOR_LINETHROUGH;
    }
  }

  /**
   * Lower-cases and trims the value, drops a trailing "deg", and maps the angle onto 0, 90, 180 or
   * 270. For example "-90deg" gives 270, while "45" or an unparsable value gives 0.
   */
  public static int convertOrientation(String str)
  {
    int angle = 0;
    if (str == null || str.length() <= 0)
      return 0;
    str = str.toLowerCase().trim();
    int ix = str.lastIndexOf("deg");
    if (ix >= 0)
      str = str.substring(0, ix);
    try
    {
      angle = Integer.parseInt(str);
    } catch (NumberFormatException ex)
    {
      angle = 0;
    }
    switch(angle)
    {
      case ANGLE_090:
      case -1*ANGLE_270:
        angle = ANGLE_090;
        break;
      case ANGLE_180:
      case -1*ANGLE_180:
        angle = ANGLE_180;
        break;
      case ANGLE_270:
      case -1*ANGLE_090:
        angle = ANGLE_270;
        break;
      case ANGLE_000:
        angle = ANGLE_000;
        break;
      default:
        angle = ANGLE_000;
        break;
    }
    return angle;
  }

  /**
   * Recursively unregisters this area's id and all descendant ids, then clears them so they no
   * longer produce destinations.
   */
  public void clearId(AreaTree tree)
  {
    if (mId != null)
    {
      tree.mIdMgr.unregisterId(mId);
      mId = null;
    }
    if (mChildren !=null)
    {
      int size = mChildren.size();
      for(int i=0; i<size; i++)
      {
        ((AreaObject)mChildren.elementAt(i)).clearId(tree);
      }
    }
  }


  /**
   * An absent property inherits the AreaInfo indent. A convertible value is used as given, plus
   * the inherited indent when correction is on. A value that fails to convert falls back to the
   * inherited indent; if it starts with "from-parent(", whatever follows the first ')' is
   * converted and added, and a failure there is ignored.
   */
  protected void setIndent(FOProperties properties, AreaInfo areaInfo)
  {
    String val = properties.getProperty(AttrKey.FO_START_INDENT);

    if(val == null)
    {
      mStartIndent = areaInfo.mStartIndent;
    }
    else
    {
      try
      {
        mStartIndent = Convert.convertLength(val);

        if (mCorrectIndentation)
        {
          // add the inherited indent
          mStartIndent += areaInfo.mStartIndent;
        }
      }
      catch (Exception e)
      {
        mStartIndent = areaInfo.mStartIndent;

        if (val.startsWith("from-parent("))
        {
          String val2 = val.substring(val.indexOf(")") + 1);
          try
          {
            mStartIndent += Convert.convertLength(val2);
          }
          catch (Exception e2)
          {
          }
        }
      }
    }

    val = properties.getProperty(AttrKey.FO_END_INDENT);
    if(val == null)
    {
      mEndIndent = areaInfo.mEndIndent;
    }
    else
    {
      try
      {
        mEndIndent = Convert.convertLength(val);
        if (mCorrectIndentation)
        {
          mEndIndent += areaInfo.mEndIndent;
        }
      }
      catch (Exception e)
      {
        mEndIndent = areaInfo.mEndIndent;

        if (val.startsWith("from-parent("))
        {
          String val2 = val.substring(val.indexOf(")") + 1);
          try
          {
            mEndIndent += Convert.convertLength(val2);
          } catch (Exception e2)
          {
          }
        }
      }
    }
  }

  /*
   ****************************************************************
   * Following routines are used for re-calculation
   */
  public void setResumeFlag()
  {
    // Adds the RESUME bit only when it is clear, so repeated calls are harmless; for example 5
    // becomes 7.
    if ((mOutputStatus & STATUS_RESUME) != STATUS_RESUME)
    {
      mOutputStatus += STATUS_RESUME;
    }
  }

  /**
   * Subtracts the RESUME bit only when it is set, so the other status bits are never disturbed.
   */
  public void removeResumeFlag()
  {
    if ((mOutputStatus & STATUS_RESUME) == STATUS_RESUME)
    {
      mOutputStatus -= STATUS_RESUME;
    }
  }

  // Remove all AreaObjects which has resume flags.
  public void removeUnnecessaryChild()
  {
    // After a removal the index and size are both decremented, so the element that slides into
    // slot i is still examined.
    AreaObject child;
    int size = mChildren.size();
    for (int i = 0; i < size; i++)
    {
      child = (AreaObject)mChildren.elementAt(i);
      if ((child.mOutputStatus & STATUS_RESUME)
          == STATUS_RESUME)
      {
        mChildren.removeElementAt(i);
        i--;
        size--;
      }
    }
  }

  // Start the rotation mode of Generator.
  protected void startRotation(Generator gen)
  {
    // The translation depends on the angle: 90 shifts by the content width along y, 180 by both
    // the width and the height, and 270 by the content height along x.
    if(mReferenceOrientation == ANGLE_000)
      return;

    float dx = 0;
    float dy = 0;

    switch(mReferenceOrientation)
    {
      case ANGLE_090:
      {
        dx = 0;
        dy = mCombinedRect.getContentWidth();
        break;
      }
      case ANGLE_180:
      {
        dx = mCombinedRect.getContentWidth();
        dy = mCombinedRect.getContentHeight();
        break;
      }
      case ANGLE_270:
      {
        dx = mCombinedRect.getContentHeight();
        dy = 0;
        break;
      }
    }

    gen.startRotation(mReferenceOrientation,
                      (float)mCombinedRect.getContentX() / 1000.0f,
                      (float)mCombinedRect.getContentY() / 1000.0f,
                      dx / 1000.0f,
                      dy / 1000.0f);
  }

  // End the rotation mode of Generator.
  protected void endRotation(Generator gen)
  {
    // Pairs with startRotation; both skip orientation 0, so generator rotation calls stay
    // balanced.
    if(mReferenceOrientation == ANGLE_000)
      return;
    else
      gen.endRotation();
  }

  protected Direction getOrientationDir()
  {
    // Computed once and cached; a later change to mReferenceOrientation or mDir is not reflected
    // here.
    if (mOrDir == null)
    {
      mOrDir = (Direction)(mDir.getOrientedDirection(mReferenceOrientation));
    }

    return mOrDir;
  }


  /**
   * The within-page property is read second and overrides the first when it is not "auto".
   * "always" gives -1, "auto" leaves the earlier value, and an integer such as "3" gives 3, with
   * zero ignored.
   */
  protected void setKeepWithNext(FOProperties properties)
  {
    mKeepWithNextPage = 0;
    String val = properties.getProperty(AttrKey.FO_KEEP_WITH_NEXT);
    if (val != null)
    {
      if (val.equalsIgnoreCase("always"))
      {
        mKeepWithNextPage = (byte)(-1);
      }
      else if (val.equalsIgnoreCase("auto"))
      {

      }
      else
      {
        byte spaceVal = (byte)Convert.convertInt(val);
        if (spaceVal != 0)
          mKeepWithNextPage = spaceVal;
      }
    }

    val = properties.getProperty(AttrKey.FO_KEEP_WITH_NEXT_WITHIN_PAGE);
    if (val != null)
    {
      if (val.equalsIgnoreCase("always"))
      {
        mKeepWithNextPage = (byte)(-1);
      }
      else if (val.equalsIgnoreCase("auto"))
      {
      }
      else
      {
        byte spaceVal = (byte)Convert.convertInt(val);
        if (spaceVal != 0)
          mKeepWithNextPage = spaceVal;
      }
    }
  }

  /**
   * Same rules as setKeepWithNext, applied to keep-together. This class's constructor does not
   * call it.
   */
  protected void setKeepTogether(FOProperties properties)
  {
    setKeepWithinPage((byte) 0);
    String val = properties.getProperty(AttrKey.FO_KEEP_TOGETHER);
    if (val != null)
    {
      if (val.equalsIgnoreCase("always"))
      {
        setKeepWithinPage((byte)(-1));
      }
      else if (val.equalsIgnoreCase("auto"))
      {
      }
      else
      {
        byte spaceVal = (byte)Convert.convertInt(val);
        if (spaceVal != 0) setKeepWithinPage(spaceVal);
      }
    }

    val = properties.getProperty(AttrKey.FO_KEEP_TOGETHER_WITHIN_PAGE);
    if (val != null)
    {
      if (val.equalsIgnoreCase("always"))
      {
        setKeepWithinPage((byte)(-1));
      }
      else if (val.equalsIgnoreCase("auto"))
      {
      }
      else
      {
        byte spaceValw = (byte)Convert.convertInt(val);
        if (spaceValw != 0) setKeepWithinPage( spaceValw );
      }
    }
  }

  public byte getKeepWithNextPage()
  {
    return mKeepWithNextPage;
  }


  public void setKeepWithNextPage(byte keepWithNextPage)
  {
    mKeepWithNextPage = keepWithNextPage;
  }

  public byte getKeepWithinPage()
  {
    return mKeepTogetherPage;
  }

  public void setKeepWithinPage(byte keepTogetherPage)
  {
    mKeepTogetherPage = keepTogetherPage;
  }


  // Clip the area to the given rectangle if they overlap.
  public void adjustToClipRect(AreaRectangle clipRect)
  {
    // The area is clipped only when the intersection has positive width and height; otherwise it
    // is left unchanged.
    AreaRectangle newAreaRect = mCombinedRect.getAreaRect().intersection(clipRect);

    if (newAreaRect.width > 0 && newAreaRect.height > 0)
    {
      mCombinedRect.setAreaLocation(newAreaRect.x, newAreaRect.y);
      mCombinedRect.setAreaWidth(newAreaRect.width);
      mCombinedRect.setAreaHeight(newAreaRect.height);
    }
  }

  public boolean isReferenceOrientationVertical()
  {
    if( mReferenceOrientation == ANGLE_090 ||
        mReferenceOrientation == ANGLE_270 )
    {
      return true;
    }

    return false;
  }

  /**
   * With nocheck true and no own value, falls back to the parent's own field, one level up only.
   */
  public String getBaselineShift(boolean nocheck)
  {
    String baseStr = mBaselineShift;

    // fall back to the parent's baseline-shift.
    if (mBaselineShift == null && nocheck)
    {
      if (mParent != null)
        baseStr = mParent.mBaselineShift;
    }

    return baseStr;
  }

  /**
   * The local variable shadows the field. Precedence is: own vertical-align, then the parent's
   * (when nocheck is true), then the resolved baseline-shift.
   */
  public String getVerticalAlign(boolean nocheck)
  {
    String mBaselineShift = getBaselineShift(nocheck);

    String valign = mVerticalAlign;

    if (mVerticalAlign == null && nocheck)
    {
      if (mParent != null)
        valign = mParent.mVerticalAlign;
    }

    // if 'vertical-align' value does not exist, baseline-shift value is used.
    if (valign == null && mBaselineShift != null)
      valign = mBaselineShift;

    return valign;
  }

  /**
   * Known keywords map to fixed generator codes, any other non-null value is passed through as
   * text with code 7, and null sends code 0.
   */
  protected void setVerticalAlign(FlowLayoutGenerator gen, String valign)
  {
    if ("sub".equalsIgnoreCase(valign))
      gen.setVerticalAlign( 3, null );
    else if ("super".equalsIgnoreCase(valign))
      gen.setVerticalAlign( 4, null );
    else if ("baseline".equalsIgnoreCase(valign))
      gen.setVerticalAlign( 1, null );
    else if ("top".equalsIgnoreCase(valign))
      gen.setVerticalAlign( 8, null );
    else if ("middle".equalsIgnoreCase(valign))
      gen.setVerticalAlign( 2, null );
    else if ("bottom".equalsIgnoreCase(valign))
      gen.setVerticalAlign( 9, null );
    else if ("text-top".equalsIgnoreCase(valign))
      gen.setVerticalAlign( 5, null );
    else if ("text-bottom".equalsIgnoreCase(valign))
      gen.setVerticalAlign( 6, null );
    else if (valign != null)
      gen.setVerticalAlign( 7, valign );
    else
      gen.setVerticalAlign( 0, null );
  }

  public int getMaxHeight()
  {
    return mMaxHeight;
  }

  public void setTextLineHeight(int lineHeight)
  {
    return ;
  }

  public int getTextLineHeight()
  {
    // -1 leaves updateRectangle's running maximum, which starts at -1, unchanged.
    return -1;
  }

}
