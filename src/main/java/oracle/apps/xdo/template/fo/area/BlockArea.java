/*
 * Builds and renders one block-level area of a formatting-object area tree. The constructor reads
 * FOProperties into indents, border, padding, margin, a CombinedRectangle, predefined and maximum
 * sizes, tab stops and line spacing. Children are then attached through addChild, which drops
 * empty LineAreas. updateRectangle sizes the content box from those children and sets the clip
 * flag that doOutput later reads, so it must run before doOutput for clipping to happen.
 * doFlowOutput is the paragraph-based path: it is driven by the bits of mOutputStatus and may be
 * called repeatedly, each call removing children whose own output is complete.
 */
package oracle.apps.xdo.template.fo.area;

import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.apps.xdo.generator.Generator;
import oracle.apps.xdo.generator.pseudo.FlowLayoutGenerator;
import oracle.apps.xdo.generator.pseudo.FlowRTFGenerator;
import oracle.apps.xdo.template.fo.IDManager;
import oracle.apps.xdo.template.fo.datatype.Align;
import oracle.apps.xdo.template.fo.datatype.AttrKey;
import oracle.apps.xdo.template.fo.datatype.Background;
import oracle.apps.xdo.template.fo.datatype.BorderContainer;
import oracle.apps.xdo.template.fo.datatype.CombinedRectangle;
import oracle.apps.xdo.template.fo.datatype.FOProperties;
import oracle.apps.xdo.template.fo.datatype.Margin;
import oracle.apps.xdo.template.fo.datatype.Padding;
import oracle.apps.xdo.template.fo.datatype.WrapperElement;
import oracle.apps.xdo.template.fo.util.Convert;
import oracle.apps.xdo.template.fo.util.TabStopInfo;

/**
 * Inherits the child list, rectangle, margin, padding, border, indents and output status from
 * AreaObject and fills or reads them here.
 */
public class BlockArea extends AreaObject {
    public static final String RCS_ID = "$Header$";

    public static final boolean RCS_ID_RECORDED = VersionInfo.recordClassVersion(RCS_ID,
                                                                                 "oracle.apps.xdo.template.fo.area");


    /**
     * Built from text-align with "start" as the default; doFlowOutput passes its mAlign to the
     * flow generator.
     */
    protected Align mTextAlign;

    /**
     * Raw header-level property string, handed unchanged to flow.setHeaderLevel when a paragraph
     * starts.
     */
    protected String mHeaderLevel;
	
	  /**
	   * Set to true only by updateRectangle, when the reference orientation is vertical and the
	   * children outgrow the content box; nothing here resets it, and doOutput reads it to clip
	   * the children.
	   */
	  private boolean mMustClipContentRect=false;

    /**
     * When null, doFlowOutput passes empty tab arrays instead of converting stops.
     */
    protected TabStopInfo mTabStopInfo;

    public static final byte LINE_SPACING_NOT_SET = 0; // Constant representing none of the constants below are set

    public static final byte LINE_SPACING_MULTIPLE = 1;

    public static final byte LINE_SPACING_AT_LEAST = 2;

    public static final byte LINE_SPACING_EXACTLY = 4;

    /**
     * Holds one of the LINE_SPACING_ constants chosen by setLineSpacing.
     */
    protected byte mLineSpacingType;

    /**
     * -1 when no line spacing is given; otherwise a converted length that updateRectangle also
     * uses as the height of a block with no children.
     */
    protected int mLineSpacingHeight;

    public static int LASTBLOCK_NEW = -1;

    public static int LASTBLOCK_VISITED = -2;

    public static int LASTBLOCK_MOSTINNER = 1000;

    public static int LASTBLOCK_INTERMEDIATE = 2000;

    /**
     * Starts as LASTBLOCK_NEW; doFlowOutput may replace it with 3000 before passing it to
     * setParagraphLastLine.
     */
    private int mIsLastBlock = LASTBLOCK_NEW;

    public void setLastBlock(int lastBlock) {
        mIsLastBlock = lastBlock;
    }

    public int getLastBlock() {
        return mIsLastBlock;
    }

    /**
     * Walks up from base's parent, not from base itself, and returns true at the first TableCell
     * ancestor; a base that is itself a TableCell but has no TableCell above it gives false. The
     * receiver is not consulted.
     */
    public boolean isInsideTableCell(AreaObject base) {
        AreaObject area = base.mParent;
        while (area != null) {
            if (area instanceof TableCell) {
                return true;
            }
            area = area.mParent;
        }

        return false;
    }

    public BlockArea() {
    }

    /**
     * The order of steps matters: mEdge must exist before border, padding and margin are built
     * from it, and those three must exist before adjustStartIndent and adjustEndIndent, which read
     * them and may rewrite margin sides. The CombinedRectangle is built only afterwards so it sees
     * the adjusted margin.
     */
    public BlockArea(AreaTree areaTree, AreaInfo availableAreaInfo,
                     FOProperties foProperties) {

        // Zero in the two temporaries means no size was given; -1 in maxHeight means no
        // max-height.
        int tmpPredefinedWidth = 0, tmpPredefinedHeight = 0, maxHeight = -1;
        int maxWidth = -1;

        // Only a positive inherited maximum height is taken over; a max-height property later
        // overrides it.
        if (availableAreaInfo.getMaxHeight() > 0) {
            mMaxHeight = availableAreaInfo.getMaxHeight();
        }
        mCorrectIndentation = areaTree.getDocPropCorrectIndent();

        CombinedRectangle lastReferenceArea = areaTree.getLastReferenceArea();

        // -1 marks that no width or height was predefined; getAvailableAreaInfo and
        // updateRectangle depend on this sentinel.
        mPredefinedHeight = -1;
        mPredefinedWidth = -1;

        // a) reference-orientation
        mReferenceOrientation =
                convertOrientation(foProperties.getProperty(AttrKey.FO_REFERENCE_ORIENTATION));

        mHeaderLevel =
                foProperties.getProperty(AttrKey.FO_XDOFO_HEADER_LEVEL);

        // id
        setId(areaTree.mIdMgr,
              foProperties.getProperty(AttrKey.FO_ID),
              areaTree.getCurPageNumber(), areaTree.mFormat);

        // available-size
        mAvailableInfo = new AreaInfo();

        setKeepWithNext(foProperties);
        setKeepTogether(foProperties);

        // b) background
        mBg = Background.getBackground(areaTree, foProperties);

        // text-align
        mTextAlign =
                new Align(foProperties.getProperty(AttrKey.FO_TEXT_ALIGN,
                                                   "start"));

        // c) writing-mode
        mDir =
                areaTree.mDirPool.getDirection(foProperties.getProperty(AttrKey.FO_WRITING_MODE),
                                                         foProperties.getProperty(AttrKey.FO_DIRECTION));

        // edge
        mEdge = areaTree.mEdgePool.getEdge(mDir);

        // start-indent, end-indent
        setIndent(foProperties, availableAreaInfo);

        // border, padding, margin
        mBorder =
                BorderContainer.getBorderContainer(foProperties, mEdge,
                        areaTree.mColorPool);

        mPadding = Padding.getPadding(foProperties, mEdge);
        mMargin = new Margin(foProperties, mEdge);
        // Passes the current mStartIndent with the inherited indent; the edge index picks which
        // side's margin is derived or added.
        mStartIndent =
                adjustStartIndent(mEdge.mEdgeStartIdx,
                                  availableAreaInfo.mStartIndent,
                                  foProperties.getProperty(AttrKey.FO_START_INDENT), lastReferenceArea);
        mEndIndent =
                adjustEndIndent(mEdge.mEdgeEndIdx, 
                                availableAreaInfo.mEndIndent,
                                foProperties.getProperty(AttrKey.FO_END_INDENT),
                                lastReferenceArea);

        // Built after the indent adjustment because that step can rewrite the margin the rectangle
        // is made from.
        mCombinedRect =
                new CombinedRectangle(availableAreaInfo.mRectangle, mPadding,
                                      mBorder, mMargin, mReferenceOrientation);

        {
            String widthTemp;
            String maxTemp;
                
            // j) width{width, max-width}
            if (isReferenceOrientationVertical()) {
                widthTemp = foProperties.getProperty(AttrKey.FO_HEIGHT);
                maxTemp = foProperties.getProperty(AttrKey.FO_MAX_HEIGHT);
            }
            else {
                widthTemp = foProperties.getProperty(AttrKey.FO_WIDTH);
                maxTemp = foProperties.getProperty(AttrKey.FO_MAX_WIDTH);
            }

            if (maxTemp != null) {
            	// A relative value is resolved against the available rectangle's width; any other
            	// value is converted as an absolute length.
            	if(FOProperties.isRelativeNumber(maxTemp)){
            		maxWidth = Convert.convertLength(maxTemp, availableAreaInfo.mRectangle.width);
            	}else{
            		maxWidth = Convert.convertLength(maxTemp);
            	}
            }

            if (widthTemp != null) {
            	if(FOProperties.isRelativeNumber(widthTemp)){
                	tmpPredefinedWidth = Convert.convertLength(widthTemp, availableAreaInfo.mRectangle.width);
            	}else{
                	tmpPredefinedWidth =Convert.convertLength(widthTemp);
            	}
            }
            else if (isReferenceOrientationVertical() &&
                     availableAreaInfo.mPredefinedWidth > 0) {
                tmpPredefinedWidth =
                        lastReferenceArea.getContentPredefinedWidth(availableAreaInfo.mPredefinedWidth);
            }
        }

        {
            String heightTemp;
            String maxTemp;
            
			// k) height{height, max-height}
            if (isReferenceOrientationVertical()) {
                heightTemp = foProperties.getProperty(AttrKey.FO_WIDTH);
                maxTemp = foProperties.getProperty(AttrKey.FO_MAX_WIDTH);
            }
            else {
                heightTemp = foProperties.getProperty(AttrKey.FO_HEIGHT);
                maxTemp = foProperties.getProperty(AttrKey.FO_MAX_HEIGHT);
            }

			if (maxTemp != null) {
            	if(FOProperties.isRelativeNumber(maxTemp)){
            		maxHeight=Convert.convertLength(maxTemp, availableAreaInfo.mRectangle.height);
            	}else{
            		maxHeight=Convert.convertLength(maxTemp);
            	}
			}

			if (heightTemp != null) {
            	if(FOProperties.isRelativeNumber(heightTemp)){
                	tmpPredefinedHeight = Convert.convertLength(heightTemp, availableAreaInfo.mRectangle.height);
            	}else{
                	tmpPredefinedHeight =Convert.convertLength(heightTemp);
            	}
            }
            else if (isReferenceOrientationVertical() &&
                     availableAreaInfo.mPredefinedHeight > 0) {
                tmpPredefinedHeight =
                        lastReferenceArea.getContentPredefinedHeight(availableAreaInfo.mPredefinedHeight);
            }

        }
        
        // A property that converts to 0 is treated the same as no property, leaving
        // mPredefinedWidth at -1.
        if (tmpPredefinedWidth != 0) {
			mPredefinedWidth=tmpPredefinedWidth;
            // Only in vertical orientation does a predefined size shrink the area; it never
            // enlarges it here.
            if (isReferenceOrientationVertical() &&
                mPredefinedWidth < mCombinedRect.getAreaWidth()) {
                mCombinedRect.setAreaWidth(mPredefinedWidth);
            }
		}

		if (tmpPredefinedHeight != 0) {
			mPredefinedHeight=tmpPredefinedHeight;
            if (isReferenceOrientationVertical() &&
                mPredefinedHeight < mCombinedRect.getAreaHeight()) {
                mCombinedRect.setAreaHeight(mPredefinedHeight);
            }
		}

		// Caps the content box: for example, a content height of 500000 with max-height 300000
		// becomes 300000. In vertical orientation the cap applies to content width instead.
		if (maxHeight != -1) {
			mMaxHeight=maxHeight;
			if(isReferenceOrientationVertical()){
				if(mCombinedRect.getContentWidth()>maxHeight){
					mCombinedRect.setContentWidth(maxHeight);
				}				
			}else{
				if(mCombinedRect.getContentHeight()>maxHeight){
					mCombinedRect.setContentHeight(maxHeight);
				}				
			}
		}

        //tab-stop-info
        mTabStopInfo =
                (TabStopInfo)foProperties.get(AttrKey.FO_XDOFO_TAB_STOP_INFO);

        // line-spacing-info
        setLineSpacing(foProperties);

        // border-collapse
        mBorderCollapse =
                TableCell.getBorderCollapseProperty(foProperties, 1);
        
        
        // use-pdf-named-dest         
        setUsePDFNamedDest(foProperties);
        
    }

    /**
     * Expects "type:length". For example "exactly:14pt" gives LINE_SPACING_EXACTLY and the
     * converted 14pt. A value without a colon gives NOT_SET and converts "-1". An unknown type
     * leaves mLineSpacingType as it was but still converts the length.
     */
    public void setLineSpacing(FOProperties foProperties) {
        String value =
            (String)foProperties.get(AttrKey.FO_XDOFO_LINE_SPACING);
        String heightStr = null;
        String typeStr = null;

        if (value == null) {
            mLineSpacingType = LINE_SPACING_NOT_SET;
            mLineSpacingHeight = -1;
            return;
        } else {

            int marker = value.indexOf(":");

            if (marker == -1) {
                // ERROR!!
                typeStr = null;
                mLineSpacingType = LINE_SPACING_NOT_SET;
                heightStr = "-1";
            } else {
                typeStr = value.substring(0, marker);
                heightStr = value.substring(marker + 1);

                if (typeStr.equals("multiple")) {
                    mLineSpacingType = LINE_SPACING_MULTIPLE;
                } else if (typeStr.equals("exactly")) {
                    mLineSpacingType = LINE_SPACING_EXACTLY;
                } else if (typeStr.equals("at-least")) {
                    mLineSpacingType = LINE_SPACING_AT_LEAST;
                }
            }

            mLineSpacingHeight = Convert.convertLength(heightStr);
            return;
        }
    }

    /**
     * Hands this block's predefined sizes down to children only when they were actually set, so -1
     * never overrides the inherited values.
     */
    public AreaInfo getAvailableAreaInfo(int viewportHeight) {
        AreaInfo retval = super.getAvailableAreaInfo(viewportHeight);
        if (mPredefinedHeight != -1)
            retval.mPredefinedHeight = mPredefinedHeight;
        if (mPredefinedWidth != -1)
            retval.mPredefinedWidth = mPredefinedWidth;

        return retval;
    }

    /**
     * space 1 measures along the block direction, any other value along the inline direction. For
     * directions 1 and 3 it records the lowest child bottom edge and the widest child; otherwise
     * the furthest right edge and the tallest child. Predefined sizes then act as minimums, and
     * one content dimension is written back.
     */
    public void updateRectangle(byte space) {
        // 下位のAreaのサイズわり出し

        AreaObject child;
        int childMaxHeight = 0;
        int childMaxWidth = 0;
        int childrenNumber = 0;
        byte dir;

        int HY1;
        int HY2;
        int X1;
        int X2;

        if (space == 1) {
            dir = getOrientationDir().getBlockDir();
        }
        else {
            dir = getOrientationDir().getInlineDir();
        }

        for (childrenNumber = 0; childrenNumber < mChildren.size();
             childrenNumber++) {
            child = (AreaObject)mChildren.elementAt(childrenNumber);
            // Vertical alignment is applied first so that the y positions measured below are the
            // final ones.
            child.adjustYFromVerticalAlign(null);

            // directions 1 and 3 stack the children along the y axis
            if (dir == 1 ||
                dir == 3) {
                // Example: a child at y 1000 with height 5000 reaches 6000, which becomes the
                // height if no other child reaches further.
                HY1 = child.mCombinedRect.getAreaY();
                HY2 = HY1 + child.mCombinedRect.getAreaHeight();

                if (childMaxHeight < (HY2))
                    childMaxHeight = HY2;

                if (childMaxWidth < child.mCombinedRect.getAreaWidth())
                    childMaxWidth = child.mCombinedRect.getAreaWidth();
            }
            else {
                X1 = child.mCombinedRect.getAreaX();
                X2 = X1 + child.mCombinedRect.getAreaWidth();

                if (childMaxWidth < X2)
                    childMaxWidth = X2;

                if (childMaxHeight < child.mCombinedRect.getAreaHeight())
                    childMaxHeight = child.mCombinedRect.getAreaHeight();

            }
        }

        // Predefined sizes of -1 never win here because both maxima start at 0. In vertical
        // orientation the predefined height raises the width and the other way round.
        if (isReferenceOrientationVertical()) {
            if (childMaxWidth < mPredefinedHeight) {
                childMaxWidth = mPredefinedHeight;
            }
            if (childMaxHeight < mPredefinedWidth) {
                childMaxHeight = mPredefinedWidth;
            }
        }
        else {
            if (childMaxHeight < mPredefinedHeight) {
                childMaxHeight = mPredefinedHeight;
            }
            if (childMaxWidth < mPredefinedWidth) {
                childMaxWidth = mPredefinedWidth;
            }
        }
        
        // Compared against the content box before it is resized below, so a vertical block whose
        // children overflow it is clipped during doOutput.
        if (isReferenceOrientationVertical() && (childMaxHeight>mCombinedRect.getContentHeight() || childMaxWidth>mCombinedRect.getContentWidth())){
        	mMustClipContentRect=true;        
        }

        if (dir == 1 ||
            dir == 3) {
            // After the loop childrenNumber equals the child count, so this gives an empty block
            // the line-spacing height, for example 14pt from "exactly:14pt", instead of 0.
            if (childrenNumber == 0 &&
                mLineSpacingType != LINE_SPACING_NOT_SET) {
                childMaxHeight = mLineSpacingHeight;
            }
            // Only one content dimension is updated per call; the other is left to a call with the
            // other space value.
            mCombinedRect.setContentHeight(childMaxHeight);
        }
        else {
            mCombinedRect.setContentWidth(childMaxWidth);
        }
    }

    public void doOutput(Generator generator) {
        int i = 0;
        int itemNum = 0;
        Object child;

        // Absolute positions must be computed before anything is drawn, since the clip and border
        // read the content rectangle.
        calculateAbsolutePosition();

        outID(generator);
        startRotation(generator);
        outBackground(generator);        

		// Rectangle values are divided by 1000 before reaching the generator, as all generator
		// calls in this class do. The clip is opened before the border so border and children are
		// both clipped.
		if(mMustClipContentRect){
        	generator.startClip(
        	mCombinedRect.getContentX()/1000.f, 
			mCombinedRect.getContentY()/1000.f,
			mCombinedRect.getContentWidth()/1000.f,
			mCombinedRect.getContentHeight()/1000.f
			);
		}

		BorderArea.outBorder(generator, mCombinedRect.getContentRect(), mPadding, mBorder, mBorderCollapse);

        itemNum = mChildren.size();
        for (i = 0; i < itemNum; i++) {
            child = mChildren.elementAt(i);
            ((AreaObject)child).doOutput(generator);
        }
        
        if(mMustClipContentRect){
        	generator.endClip();
        }
        
        // Rotation is closed last, mirroring startRotation so the clip and children stay inside
        // it.
        endRotation(generator);
    }

    /**
     * Returns false as soon as any child that is not a WrapperElement has positive area height. It
     * returns true only when at least one WrapperElement is present and every other child has zero
     * height. An empty or null list gives false.
     */
    public boolean containsChildTable() {
        int numChildren = 0;
        boolean containsTable = false;

        if (mChildren != null && mChildren.size() > 0) {
            numChildren = mChildren.size();
        }

        for (int i = 0; i < numChildren; i++) {
            if (!(mChildren.elementAt(i) instanceof WrapperElement) &&
                (((AreaObject)mChildren.elementAt(i)).mCombinedRect.getAreaHeight() >
                 0)) {
                return false;
            } else {
                if (mChildren.elementAt(i) instanceof WrapperElement) {
                    containsTable = true;
                }
            }
        }

        return containsTable;
    }

    /**
     * Compares exact classes, so subclasses of BlockArea make this false. A null or empty child
     * list also gives false.
     */
    private boolean isAllChildBlockArea() {
        int numChildren = 0;

        if (mChildren != null) {
            numChildren = mChildren.size();
        } else {
            return false;
        }

        if (numChildren == 0) {
            return false;
        }

        for (int i = 0; i < numChildren; i++) {
            if (mChildren.elementAt(i).getClass() != BlockArea.class) {
                return false;
            }
        }

        return true;
    }

    /**
     * startParagraph is decided afresh on every call in three stages. Blocks with no positive
     * bottom margin whose children pass containsChildTable get no paragraph. A zero-height area
     * then overrides that choice. A plain block wrapping only plain BlockAreas finally drops its
     * paragraph. The same decision controls both the start and the end of the paragraph.
     */
    public void doFlowOutput(FlowLayoutGenerator flow) {
        boolean startParagraph = true;
        Vector myChildren;

        if ((mMargin == null || mMargin.mMarginBottom <= 0) &&
            containsChildTable()) {
            startParagraph = false;
        }

        //Don't start a paragraph in an area of empty height that has children or removed ids,
        //unless it is the last area of a root parent
        if (mCombinedRect.getAreaHeight() == 0) {
            // Needs a non-null parent with children. True when this area is the parent's last
            // child and the parent is a root.
            if ((myChildren = mParent.mChildren).elementAt(myChildren.size() -
                                                         1) ==
                this && mParent.mParent == null) {
                startParagraph = true;
            } else if ((mChildren == null || mChildren.size() == 0) &&
                !mContainsRemovedId) {
                startParagraph = true;
            } else {
                startParagraph = false;
            }
        }

        //A plain block holding only plain blocks needs no paragraph of its own
        if (startParagraph &&
            ((getClass() == BlockContainerArea.class || getClass() == BlockArea.class)) &&
            mId == null && mBorder == null && mPadding == null &&
            mStartIndent == 0 && mEndIndent == 0 &&
            !Margin.hasMargin(mMargin) && isAllChildBlockArea()) {
            startParagraph = false;
        }

        int left;
        int right;
        int top = 0;
        int bottom = 0;
        int numChildren = 0;

        // bit 1: start of output required
        if ((mOutputStatus & 1) == 1) {
            mOutputStatus--;

            calculateFlowAbsolutePosition();
            left = mCombinedRect.getContentX();
            right = mCombinedRect.getContentX() + mCombinedRect.getContentWidth();

            // Paragraph space before and after is padding plus margin; margins still at
            // Integer.MIN_VALUE count as unset and are skipped.
            if (mPadding != null) {
                top += mPadding.mTop;
                bottom += mPadding.mBottom;
            }

            if (mMargin != null) {
                if (mMargin.mMarginTop != Integer.MIN_VALUE) {
                    top += mMargin.mMarginTop;
                }

                if (mMargin.mMarginBottom != Integer.MIN_VALUE) {
                    bottom += mMargin.mMarginBottom;
                }
            }

            if (startParagraph) {
                float[] tabLocations = null;

                int[] alignments = null;

                String[] tabStyles = null;

                if (mTabStopInfo == null) {
                    tabLocations = new float[0];
                    alignments = new int[0];
                    tabStyles = new String[0];
                } else {
                    // Tab stops are converted with a factor of 1000, matching the division used
                    // for the other paragraph values.
                    tabLocations = mTabStopInfo.convertTabStops(1000f);
                    alignments = mTabStopInfo.getTabStopTypes();
                    tabStyles = mTabStopInfo.getTabStopStyles();
                }

                outFlowBorder(flow);

                flow.startParagraph(mDir.getInlineDir(), top / 1000f,
                                    bottom / 1000f, left / 1000f,
                                    right / 1000f, tabLocations, alignments,
                                    tabStyles);
                flow.setParagraphLineSpacingType(mLineSpacingType);
                flow.setParagraphLineHeight(mLineSpacingHeight / 1000f);
                flow.setParagraphKeepTogether(getKeepWithinPage() != 0);
                flow.setParagraphKeepWithNext(getKeepWithNextPage() != 0);
                flow.setHeaderLevel(mHeaderLevel);
                flow.setAlignment(mTextAlign.mAlign);
                // For RTF output, the last child of a parent that sits inside a table cell gets
                // 3000 in mIsLastBlock, and it keeps that value afterwards.
                if (flow instanceof FlowRTFGenerator &&
                    isInsideTableCell(this) &&
                    mParent.mChildren.lastElement() == this) {
                    mIsLastBlock = 3000;
                }
                flow.setParagraphLastLine(mIsLastBlock);
                outFlowBackground(flow);
            }

            // ADD ANY OF THE CHILD LINKS THAT HAVE BEEN STOLEN
            if (mStolenLinks != null) {
                // Link destinations taken from children are emitted in reverse order, then the
                // list is dropped so they are emitted only once.
                for (int i = mStolenLinks.size() - 1; i >= 0; i--) {
                    flow.startLinkDest((String)mStolenLinks.elementAt(i));
                }
                mStolenLinks = null;
            }
            

            // The own id becomes a destination only when the parent has positive area height.
            if (mId != null && mParent != null &&
                mParent.mCombinedRect.getAreaHeight() > 0) {
                flow.startLinkDest(mId);
                }
        }

        AreaObject child;
        numChildren = mChildren.size();

        // Each child is output first. A LineArea that preserves linefeeds and is not the last
        // child may then need a forced break. It gets one when it has glyphs and the next child is
        // exactly a LineArea. For RTF it also gets one when it ends a line inside a table cell.
        for (int i = 0; i < numChildren; i++) {
            child = (AreaObject)mChildren.elementAt(i);
            child.doFlowOutput(flow);

            if (child instanceof LineArea) {
                if (((LineArea)child).mIsPreserveLinefeed &&
                    i != numChildren - 1) {
                    if (((LineArea)child).hasGlyphArea() &&
                        (mChildren.elementAt(i + 1).getClass() ==
                         LineArea.class)) {
                        flow.addForceLineBreak();
                    } // Conditional for RTF
                    else if (flow instanceof FlowRTFGenerator) {
                        if (LineArea.hasEndOfLine(child)) {
                            if (isInsideTableCell(child)) {
                                flow.addForceLineBreak();
                            }
                        }
                    }
                }
            }

            // REMOVE CHILDREN WHOSE OUTPUT IS COMPLETE
            if (child.mOutputStatus == 0) {
                mChildren.removeElementAt(i);
                if (i == numChildren - 1) {
                    break;
                } else {
                    numChildren--;
                    i--;
                }
            }
        }

        // bit 2: end of output still required; bit 4: parent end required
        if ((mOutputStatus & 2) !=
            2) {

            if ((mOutputStatus & 4) ==
                4) {
                mOutputStatus = 0;

                if (mId != null) {
                    flow.endLinkDest(mId);
                }

                if (startParagraph) {
                    flow.endParagraph();
                }

                mChildren.removeAllElements();
            }
        }
    }

    /**
     * Size keywords scale a medium of 12 by 1.2 per step: x-large is 12 × 1.44 = 17.28 and small
     * is 10. Any other string is converted as a length and divided by 1000 as an integer before
     * the cast, so 12500 gives 12.
     */
    protected float getFontSize(String fontSizeString) {
        float retval;
        float medium = 12;

        if (fontSizeString.equalsIgnoreCase("medium")) {
            retval = medium;
        } else if (fontSizeString.equalsIgnoreCase("large")) {
            retval = (float)(medium * 1.20);
        } else if (fontSizeString.equalsIgnoreCase("x-large")) {
            retval = (float)(medium * 1.20 * 1.20);
        } else if (fontSizeString.equalsIgnoreCase("xx-large")) {
            retval = (float)(medium * 1.20 * 1.20 * 1.20);
        } else if (fontSizeString.equalsIgnoreCase("small")) {
            retval = (float)(medium / 1.20);
        } else if (fontSizeString.equalsIgnoreCase("x-small")) {
            retval = (float)(medium / 1.20 / 1.20);
        } else if (fontSizeString.equalsIgnoreCase("xx-small")) {
            retval = (float)(medium / 1.20 / 1.20 / 1.20);
        } else {
            retval = (float)(Convert.convertLength(fontSizeString) / 1000);
        }

        return retval;
    }

    /**
     * Style index: italic and oblique give 2, others 0, plus 1 when the weight exceeds 400. For
     * example, italic with bold gives 3 and normal with 400 gives 0.
     */
    protected int getFontStyle(String fontStyle, String fontWeight) {
        int styleIndex = 0;

        // determine style
        if (fontStyle.equalsIgnoreCase("italic")) {
            styleIndex = 2;
        } else if (fontStyle.equalsIgnoreCase("oblique")) {
            styleIndex = 2;
        } else if (fontStyle.equalsIgnoreCase("backslant")) {
            styleIndex = 0;
        }

        // determine weight
        if (getFontWeight(fontWeight) > 400) {
            styleIndex++;
        }

        return styleIndex;
    }

    /**
     * Keywords map to fixed weights, so "bolder" is always 900 and "lighter" always 100. Any other
     * string is parsed as an integer.
     */
    protected int getFontWeight(String fontWeight) {
        // determine the weight
        if (fontWeight.equalsIgnoreCase("bold")) {
            return 700;
        } else if (fontWeight.equalsIgnoreCase("bolder")) {
            return 900;
        } else if (fontWeight.equalsIgnoreCase("lighter")) {
            return 100;
        } else if (fontWeight.equalsIgnoreCase("normal")) {
            return 400;
        } else {
            return Convert.convertInt(fontWeight);
        }
    }


    /**
     * A LineArea with no children is never attached. Only its removed-id flag is carried over, and
     * doFlowOutput reads that flag when choosing whether a zero-height block starts a paragraph.
     */
    public void addChild( IDManager idMgr,AreaObject child ) {
        if (child instanceof LineArea && child.mChildren.isEmpty()) {
            if (child.mContainsRemovedId) {
                mContainsRemovedId = true;
            }
        } else {
            super.addChild( idMgr,child );
        }
    }



    /**
     * Applies the same empty-LineArea filter to each element in order, then attaches the rest one
     * by one. A null vector is ignored.
     */
    public void addChild(IDManager idMgr, Vector foreignChildren)
    {
        int numElements = 0;
        AreaObject tmpAreaObject = null;

        if (foreignChildren == null) {
            return;
        }

        numElements = foreignChildren.size();

        for (int i = 0; i < numElements; i++) {
            tmpAreaObject = (AreaObject)foreignChildren.elementAt(i);

            if (tmpAreaObject instanceof LineArea &&
                tmpAreaObject.mChildren.isEmpty()) {
                if (tmpAreaObject.mContainsRemovedId) {
                    mContainsRemovedId = true;
                }
            } else {
                addChild(idMgr, tmpAreaObject);
            }
        }
    }

    // edge indices: 1 top, 2 left, 3 bottom, 4 right
    public int adjustStartIndent(int edgeStartIdx, int startIndent, String origIndent, CombinedRectangle lastReferenceArea) {
        boolean isPropertySet = (origIndent != null);

        switch (edgeStartIdx) {
            case 1:
                return adjustIndentTop(startIndent, mStartIndent, isPropertySet);
            case 2:
                return adjustIndentLeft(startIndent, mStartIndent, isPropertySet , lastReferenceArea.getContentX());
            case 3:
                return adjustIndentBottom(startIndent, mStartIndent, isPropertySet);
            case 4:
                return adjustIndentRight(startIndent, mStartIndent, isPropertySet);

        }
        return 0;
    }

    /**
     * Same dispatch as adjustStartIndent, for the end edge and mEndIndent.
     */
    public int adjustEndIndent(int edgeEndIdx, int endIndent, String origIndent, CombinedRectangle lastReferenceArea) { 
        boolean isPropertySet = (origIndent != null);

        switch (edgeEndIdx) {
            case 1:
                return adjustIndentTop(endIndent, mEndIndent, isPropertySet);
            case 2:
                return adjustIndentLeft(endIndent, mEndIndent, isPropertySet , lastReferenceArea.getContentX());
            case 3:
                return adjustIndentBottom(endIndent, mEndIndent, isPropertySet);
            case 4:
                return adjustIndentRight(endIndent, mEndIndent, isPropertySet);

        }
        return 0;
    }

    /**
     * When the top margin is unset or the property was given, the margin is derived and returned.
     * For example, own indent 20000, inherited 5000, padding 2000 and border 1000 give a margin of
     * 12000. Otherwise it returns inherited indent plus margin, padding and border.
     */
    public int adjustIndentTop(int indent, int startIndent, boolean isPropertySet) {

        int newIndent = 0;

        if (mMargin.mMarginTop == Integer.MIN_VALUE || isPropertySet) {
            mMargin.mMarginTop = startIndent - indent;

            if (mPadding != null) {
                mMargin.mMarginTop -= mPadding.mTop;
            }

            if (mBorder != null) {
                mMargin.mMarginTop -= mBorder.getTopBorderWidth();
            }

            newIndent = mMargin.mMarginTop;

        }
        else {
            newIndent += indent;

            if (mMargin != null) {
                newIndent += mMargin.mMarginTop;
            }
            if (mPadding != null) {
                newIndent += mPadding.mTop;
            }
            if (mBorder != null) {
                newIndent += mBorder.getTopBorderWidth();
            }
        }

        return newIndent;
    }

    /**
     * Same as adjustIndentTop for the bottom margin, padding and border width.
     */
    public int adjustIndentBottom(int indent, int startIndent, boolean isPropertySet) {
        int newIndent = 0;

        if (mMargin.mMarginBottom == Integer.MIN_VALUE || isPropertySet) {
            mMargin.mMarginBottom = startIndent - indent;

            if (mPadding != null) {
                mMargin.mMarginBottom -= mPadding.mBottom;
            }

            if (mBorder != null) {
                mMargin.mMarginBottom -= mBorder.getBottomBorderWidth();
            }

            newIndent = mMargin.mMarginBottom;

        }
        else {
            newIndent += indent;

            if (mMargin != null) {
                newIndent += mMargin.mMarginBottom;
            }
            if (mPadding != null) {
                newIndent += mPadding.mBottom;
            }
            if (mBorder != null) {
                newIndent += mBorder.getBottomBorderWidth();
            }
        }

        return newIndent;
    }

    /**
     * Works relative to the reference area's content x, aX. Example: aX 10000, own indent 20000,
     * inherited 5000 and padding 2000 give a margin of 23000 but return 25000, because the value
     * is captured before padding and border are subtracted. In the other branch the inherited
     * indent is added only when mCorrectIndentation is false.
     */
    public int adjustIndentLeft(int indent, int startIndent, boolean isPropertySet , int aX) {
        int newIndent = aX;
        int adjustIndent = startIndent + newIndent;

        if (mMargin.mMarginLeft == Integer.MIN_VALUE || isPropertySet) {
            mMargin.mMarginLeft = adjustIndent - indent;
            newIndent = mMargin.mMarginLeft;

            if (mPadding != null) {
                mMargin.mMarginLeft -= mPadding.mLeft;
            }

            if (mBorder != null) {
                mMargin.mMarginLeft -= mBorder.getLeftBorderWidth();
            }

        }
        else {
            if (!mCorrectIndentation)
                newIndent += indent;

            if (mMargin != null) {
                newIndent += mMargin.mMarginLeft;
            }
            if (mPadding != null) {
                newIndent += mPadding.mLeft;
            }
            if (mBorder != null) {
                newIndent += mBorder.getLeftBorderWidth();
            }
        }

        return newIndent;
    }

    /**
     * Same as adjustIndentTop for the right side, except that in the second branch the inherited
     * indent is added only when mCorrectIndentation is false.
     */
    public int adjustIndentRight(int indent, int startIndent, boolean isPropertySet) {
        int newIndent = 0;

        if (mMargin.mMarginRight == Integer.MIN_VALUE || isPropertySet) {
            mMargin.mMarginRight = startIndent - indent;

            if (mPadding != null) {
                mMargin.mMarginRight -= mPadding.mRight;
            }

            if (mBorder != null) {
                mMargin.mMarginRight -= mBorder.getRightBorderWidth();
            }

            newIndent = mMargin.mMarginRight;

        }
        else {
            if (!mCorrectIndentation)
                newIndent += indent;

            if (mMargin != null) {
                newIndent += mMargin.mMarginRight;
            }
            if (mPadding != null) {
                newIndent += mPadding.mRight;
            }
            if (mBorder != null) {
                newIndent += mBorder.getRightBorderWidth();
            }
        }

        return newIndent;
    }
}
