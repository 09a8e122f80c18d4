package oracle.xdo.template.fo.area;

import java.util.Hashtable;
import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.xdo.common.lang.Bidi;
import oracle.xdo.common.lang.XDOChar;
import oracle.xdo.generator.Generator;
import oracle.xdo.generator.ProxyGenerator;
import oracle.xdo.generator.ProxyGeneratorPlaceholder;
import oracle.xdo.generator.pseudo.FlowHTMLGenerator;
import oracle.xdo.generator.pseudo.FlowLayoutGenerator;
import oracle.xdo.generator.pseudo.FlowPagedHTMLGenerator;
import oracle.xdo.template.fo.IDManager;
import oracle.xdo.template.fo.area.xdofo.TabArea;
import oracle.xdo.template.fo.datatype.Align;
import oracle.xdo.template.fo.datatype.AreaRectangle;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.CombinedRectangle;
import oracle.xdo.template.fo.datatype.FOProperties;

public class LineArea extends BlockArea implements ProxyGeneratorPlaceholder
{
    static public final String RCS_ID = "$Header$";
    static public final boolean RCS_ID_RECORDED = 
	    VersionInfo.recordClassVersion(RCS_ID, "oracle.xdo.template.fo.area");

    // these represent constants regarding the digit substitution concept.  Note 
    // that while these look like constants, they actually represent states; really 
    // these are an enum.
    private final static int DS_NONE = 0;
    private final static int DS_LOCALE_DEPENDENT = 1;
    private final static int DS_HINDI = 2;
    
    private short mVariableAreaNum; /* Number of elements about the variable text area under them.       */
    private short mSpaceAreaNum;	/* Number of elements about the inline space which precedes them.    */
    private transient Align mTextAlignLast; /* The text alignment used when this is the last line of the block. */ 
    
    private transient Bidi mBidiEngine;
    private transient boolean mBidiOpRequired;
    private transient boolean mIsFlowOutput;
    private transient boolean mIsPaginatedFlow;

    public boolean mIsPreserveLinefeed;	/* Line feed between lines is preserved. */
    private AreaRectangle mTmpParentContentRectangle; /* Temporary parent rectangle, which is used with mParent is changed to null */
    public boolean mContainsPageCitationArea; /* This line area has "pagecitationArea" so we need to replace the area for page number citation in output phase */

    private int mDigitSubst = DS_LOCALE_DEPENDENT;
    private int mTextLineHeight = -1; // this value is used for em unit when calculating line height. 

    
    /** constructor 
     * @param rect position of X-Y-Width-Height of the BlockArea to make part of the LineArea
     * @param prop properties inherited from FO source/stylesheet
     */
    public LineArea(AreaTree tree, AreaInfo rect, FOProperties prop)
    {
        // A max height of zero or less means none, and the inherited default stays.
        if (rect.getMaxHeight() > 0)
            mMaxHeight = rect.getMaxHeight();
        
        mIsPreserveLinefeed = false;
        mContainsPageCitationArea = false;
        mTmpParentContentRectangle = null;
	
        mVariableAreaNum = mSpaceAreaNum = 0;
        mPredefinedHeight = rect.mPredefinedHeight;
        mPredefinedWidth = rect.mPredefinedWidth;
        mTextAlign = new Align(prop.getProperty(AttrKey.FO_TEXT_ALIGN, "start"));
        
        mTextAlignLast = new Align(prop.getProperty(AttrKey.FO_TEXT_ALIGN_LAST));
        
        mDir = tree.mDirPool.getDirection(prop.getProperty(AttrKey.FO_WRITING_MODE));
        mEdge = tree.mEdgePool.getEdge(mDir);

        mBorder = null;
        mPadding = null;
        mMargin = null;
        String lin = prop.getProperty(AttrKey.FO_LINEFEED_TREATMENT);
        if (lin != null && lin.equalsIgnoreCase("preserve"))
        {
            mIsPreserveLinefeed = true;
        }
        mCombinedRect = new CombinedRectangle(rect.mRectangle, mPadding, mBorder, mMargin, mReferenceOrientation);
        
        // Flow output skips bidi reordering and, when not paged, gets unlimited line width.
        mIsFlowOutput = (tree.mGenerator instanceof FlowLayoutGenerator)?true:false;
        mIsPaginatedFlow = (tree.mGenerator instanceof FlowPagedHTMLGenerator);
        mBidiEngine = tree.mBidiEngine;
        mBidiOpRequired = tree.isBidi()?true:false;
	
	setLineSpacing(prop);
	
	setDigitSubstitution(prop.getProperty(AttrKey.FO_XDOFO_DIGIT_SUBST)); 
    }

    public void setPreserveLinefeed(boolean preserve)
    {
    	mIsPreserveLinefeed = preserve;
    }
    
    /**
     * Set the digit substitution
     * @param ds String specifying digit substitution.
     */
    private void setDigitSubstitution(String ds) {
	if (ds == null)
	    return;
	
	if (ds.equalsIgnoreCase("none"))
	    mDigitSubst = DS_NONE;
	else if (ds.equalsIgnoreCase("hindi"))
	    mDigitSubst = DS_HINDI;
	// "locale-dependent" (default) conditional omitted.
    }
    
    /** 
     * Get the available area to allocate child. In addition to the super
     * class, take into consideration of the flow output mode
     *
     * @param min_Width minimum width
     * @return available area
     */
    public AreaInfo getAvailableAreaInfo(int min_Width)
    {
        AreaInfo info = super.getAvailableAreaInfo(min_Width);

        if(mPredefinedWidth == -1)
        {
            // Non-paged flow output does not wrap, so a line with no set width may grow without
            // limit.
            if(mIsFlowOutput && !mIsPaginatedFlow)
            {
                // unbounded width for non-paginated flow output
                info.mRectangle.width = Integer.MAX_VALUE;
            }
        }
        return info;
    }

    /**
     * Update the size of LineArea's Rectangle.
     */
    public void updateRectangle(byte allocateDir)
    {
        int  contentWidth	= 0;
        int  contentHeight	= 0;
        int  areaBaseline 	= 0;
        int  trailingWidth	= 0;
        int  trailingHeight	= 0;
        int maxTextLineHeight = -1;
        int lineHeight        = -1;

        InlineArea mChild;

	    byte thisDir;
        int k, maxk;
        // reorder the children for bidi text before their rectangles are measured.
        doBidiHandling();	

        // remove ending Spaces or Leaders.
        removeUnnecessarySpace();
        
	    // Allocate direction in this context means to allocate my coordinate's
	    // direction.  It is the opposite direction of children's coordinate.

        if (allocateDir == 1)
        {
            // coordinate direction of me is same as children
            thisDir = mDir.getBlockDir();
        }
        else
        {
            // coordinate direction of me is orthogonal to children.
            thisDir = mDir.getInlineDir();
        }
        
        // count syntheic content width & update BaselinePos.
        for (k = 0, maxk = mChildren.size(); k < maxk; k++) //appropriate numbers of InlineAreas existed in BlockArea, which is the parent.
        {
            mChild = (InlineArea) mChildren.elementAt(k); // align them at the same y position.
            
            mChild.adjustYFromVerticalAlign((Generator) null);

            int textLineHeight = mChild.getTextLineHeight();
            
            // maxTextLineHeight must not be affected by LineArea's MaxHeight.
            if (textLineHeight > maxTextLineHeight)
            {
                maxTextLineHeight = textLineHeight;
            }

            if (thisDir == 3)
            {
                // calculate content height
                if (contentHeight < (mChild.mCombinedRect.getAreaY() + mChild.mCombinedRect.getAreaHeight()))
				    contentHeight = mChild.mCombinedRect.getAreaY() + mChild.mCombinedRect.getAreaHeight();
                // get max width of children
                if (contentWidth < mChild.mCombinedRect.getAreaWidth())
				    contentWidth = mChild.mCombinedRect.getAreaWidth();
                // get max baseline of children
                if (areaBaseline < mChild.mBaselinePos)
				    areaBaseline = mChild.mBaselinePos;
            }
            else
            {
                // calculate content width
                if (contentWidth < (mChild.mCombinedRect.getAreaX() + mChild.mCombinedRect.getAreaWidth()))
				    contentWidth = mChild.mCombinedRect.getAreaX() + mChild.mCombinedRect.getAreaWidth();
                // get max height of children
                if (contentHeight < mChild.mCombinedRect.getAreaHeight())
                    contentHeight = mChild.mCombinedRect.getAreaHeight();
                // get max baseline of children
                if (areaBaseline < mChild.mBaselinePos)
				    areaBaseline = mChild.mBaselinePos;
            }
        }

        // If this LineArea has no content, both the height and the witdh are set to zeroe.
        if (k == 0)
        {
            // areaBaseline = 0; It will be horizontal baseline of parent-BlockArea
            contentHeight = contentWidth = 0;
        }
        
        // Highest baseline among all descendants; it becomes the shared baseline so every child
        // aligns on one y.
        int areaHeight = getBaseline(this, 0); // check content's baseline of myself 
        
        // store maximum height & baseline for the future use.
        if (thisDir == 3)
        {
            mCombinedRect.setAreaHeight(contentHeight);
            mCombinedRect.setAreaWidth(contentWidth);
        }
        else
        {
            switch(mLineSpacingType){
            case 1:
                // proportional line spacing
                double factor = ((double)mLineSpacingHeight)/1000;
                // 12pt is a default line-height value.
                // If line-height is 20pt, factor is 1/12*20 = 1.666
                factor = factor /12;
                
                contentHeight *= factor;                        // height of block
                maxTextLineHeight *= factor;                    // line-height for em unit
                
                break;
                
            case 2:
                // minimum line height
                if(contentHeight < mLineSpacingHeight)
                {                                               //lineSpacingHeight <= height of line
                    // The descent, the part below the baseline, is kept while the line grows to
                    // the minimum height, so the extra space goes above the baseline.
                    int descent = contentHeight - areaHeight;   // descent part of content 
                    contentHeight = mLineSpacingHeight;         // content(descent part) show after baseline of text, which is moved next.
                    areaHeight = contentHeight - descent;       // baseline of block 
                    maxTextLineHeight = mLineSpacingHeight;
                }
                
                break;
                
            case 4:
                // clipping line height
                int clippedDescent = contentHeight - areaHeight;// clipped block will hide the over-flowing part of content.
                contentHeight = mLineSpacingHeight;             // beware that the the descent part of clipped block hide the descent part of content.
                areaHeight = contentHeight - clippedDescent;    // The normal part of block(visible block) is shown after baseline.
                maxTextLineHeight = mLineSpacingHeight;
                
                break;
    
            default:
                break;
            }

            mCombinedRect.setAreaHeight(contentHeight);
        }

        // Em unit of the LineArea is determined by maximum-height-TextArea's line height.
        setTextLineHeight(maxTextLineHeight);
        
        // add the new baseline to other children
        if (updateBaseline(this, areaHeight, mDir.getInlineDir()))
        {
            // refine the contentHeight of this LineArea
            for (k = 0, maxk = mChildren.size(); k < maxk; k++)
            {
                mChild = (InlineArea) mChildren.elementAt(k); // align them at the same y position.
                areaHeight = mChild.mCombinedRect.getAreaY() + mChild.mCombinedRect.getAreaHeight();
                if (areaHeight > mCombinedRect.getAreaHeight())
                    mCombinedRect.setAreaHeight(areaHeight);
            }
        }
    }

    /**
     * Check content's baseline of myself and update baseline
     */
    protected void updateBaseline(byte allocateDir)
    {
        // check content's baseline of this object.
        int baseline = getBaseline(this, 0);
	
        // add the new baseline to children!
        updateBaseline(this, baseline, allocateDir);
    }

    /**
     * Get baseline recursively
     *
     * @param obj       the object which its baseline is to be added
     * @param maxBase   largest baseline found so far
     */
    private int getBaseline(AreaObject obj, int maxBase)
    {
        // search MAX of existed baseline in children
        if (maxBase < obj.mBaselinePos)
            maxBase = obj.mBaselinePos;

        if (obj.mChildren != null)
        {
            int max = obj.mChildren.size();
            for (int k = 0; k < max; k++)
            {
                int result = getBaseline((AreaObject) obj.mChildren.elementAt(k), maxBase);
                if (maxBase < result)
                    maxBase = result;
            }
        }
        return maxBase;
    }

    /**
     * Update recursively the baseline to all the children
     * @param obj the object which its baseline is updated
     * @param maxBase the new baseline to add
     * @return true if a GraphicArea was found below obj
     */
    private boolean updateBaseline(AreaObject obj, int maxBase, byte allocateDir)
    {
        boolean needFurtherSearch = false;
        int diff = 0;

        if (obj instanceof GraphicArea)
            needFurtherSearch = true;

        // Add my baseline to me!! case: synthetic ele. under me
        if (obj.mBaselinePos == 0)
        {
            obj.mBaselinePos = maxBase;
        }
        else
        {
            diff = maxBase - obj.mBaselinePos;
        }

        if(diff != 0)
            if( allocateDir == 3 )
                obj.mCombinedRect.moveLocation(diff, 0);
            else
                obj.mCombinedRect.moveLocation(0, diff);

        if (obj.mChildren == null)
            return false;

        // Children are measured against the parent's own baseline, so the shift applied here is
        // taken off what is passed down.
        maxBase = maxBase - diff;

        int max = obj.mChildren.size();
        for (int k = 0; k < max; k++)
        {
            AreaObject mChild = (AreaObject) obj.mChildren.elementAt(k);
            if (updateBaseline(mChild, maxBase, mChild.mDir.getInlineDir()))
                needFurtherSearch = true;
        }

        return needFurtherSearch;
    }

    /**Align the contents of the LineArea. 
      */
    public void doAlignment()
    {
        int  size = mChildren.size();
        int  spaceWidth;
		int  var_offset = 0;
        int  remaining = 0;
		int  adjustedLeft = mCombinedRect.getContentWidth();

        for (int j = 0; j < size; j++)
        {
            remaining += ((AreaObject) (mChildren.elementAt(j))).mCombinedRect.getAreaWidth();
          }
        
        if (mDir.getInlineDir() == 0 )
        {
            // left-to-right
            if (mTextAlign.mAlign == 5 || mTextAlign.mAlign == 2) 
            {            	
               // The whole line moves by the free width: content width 100000 with children
               // totalling 60000 moves it 40000 to the right.
               mCombinedRect.moveLocation(adjustedLeft - remaining, 0);
            }
            else if (mTextAlign.mAlign == 4)
            {
                
                int  off = (adjustedLeft - remaining) / 2;
                mCombinedRect.moveLocation(off, 0); 
            }
            else if (mTextAlign.mAlign == 6 || mTextAlign.mAlign == 11)
            {
                if (mVariableAreaNum > 0)
                {
                	int  k = adjustedLeft - remaining;
                    // Integer division: a remainder of free width smaller than the number of
                    // leaders is left unused.
                    spaceWidth = k / mVariableAreaNum;
                    
                    for (int j = 0; j < size; j++) 
                    {
                        InlineArea mChild = (InlineArea) mChildren.elementAt(j);

                        var_offset += mChild.doJustifyLeader(var_offset, spaceWidth);
                    }
                }
                else if (mSpaceAreaNum > 0 && mTextAlign.mAlign == 6)
                {
                    // if the first InlineArea is SpaceArea, should I remove it?
                	int  k = adjustedLeft - remaining;
                    spaceWidth = k / mSpaceAreaNum;
                    
                    for (int j = 0; j < size; j++) 
                    {
                        InlineArea mChild = (InlineArea) mChildren.elementAt(j);
                        var_offset += mChild.doJustifySpace(var_offset, spaceWidth);
                    }
                }
            }   
        }
        else 
        {
            // other inline directions: move the children themselves
            if (mTextAlign.mAlign == 5) 
            {
                int  k = adjustedLeft - remaining;
                
                for (int j = 0; j < size; j++)
                {
                    AreaObject mChild = (AreaObject) mChildren.elementAt(j);
                    mChild.mCombinedRect.moveLocation(k, 0);
                }
            }
            else if (mTextAlign.mAlign == 4)
            {
                int  off = adjustedLeft - remaining;
            	off = off / 2;

                for (int j = 0; j < size; j++)
                {
                    AreaObject mChild = (AreaObject) mChildren.elementAt(j);
                    mChild.mCombinedRect.moveLocation(off, 0);
                }
            }
            else if (mTextAlign.mAlign == 6 || mTextAlign.mAlign == 11)
            {
                if (mVariableAreaNum > 0)
                {
                	int  k = adjustedLeft - remaining;
                    spaceWidth = k / mVariableAreaNum;
                    
                    for (int j = 0; j < size; j++) 
                    {
                        InlineArea mChild = (InlineArea) mChildren.elementAt(j);

                        var_offset += mChild.doJustifyLeader(var_offset, spaceWidth);
                    }
                }
                else if (mSpaceAreaNum > 0 && mTextAlign.mAlign == 6)
                {
                    // if the first InlineArea is SpaceArea, should I remove it?
                	int  k = adjustedLeft - remaining;
                    spaceWidth = k / mSpaceAreaNum;
                    
                    for (int j = 0; j < size; j++) 
                    {
                        InlineArea mChild = (InlineArea) mChildren.elementAt(j);
                        var_offset += mChild.doJustifySpace(var_offset, spaceWidth);
                    }
                }
            }
        }
    }

    /**
	 * Set text-align-last valid. It must be called when the LineArea is the
	 * last LineArea in the BlockArea
	 */
    public void setAlignLast()
    {
        // A value of -1 means text-align-last was not given. The result changes mTextAlign, so
        // this must run before doAlignment.
        if (mTextAlignLast.mAlign == -1)
        {
            // not specified: a justified last line becomes justify-all
            if (mTextAlign.mAlign == 6)
                mTextAlign.setAlign((byte) 11);
        }
        else
        {
            mTextAlign.setAlign(mTextAlignLast.mAlign);
        }
    }

    /**
     * Add the subtbox to child area. To each subtbox,  the LineArea has a
     * responsibility of total height.
     */
    public void addChild(IDManager idm, AreaObject child)
    {
        if (child == null)
            return;

        // Counts must be updated before the child is added; the cast means every child must be an
        // InlineArea.
        calcVarArea((InlineArea) child);
        super.addChild(idm, child);
    }

    /**
     * Remove ending Spaces or Leaders.
     */
    private void removeUnnecessarySpace()
    {
        if (removeUnnecessarySpace(this))
        {
            // Only the line's own count is decreased here; if the space sat inside an inline
            // child, that child's count was already decreased as well.
            --mSpaceAreaNum;
        }
    }

    private boolean removeUnnecessarySpace(AreaObject tbox)
    {
        if (tbox.mChildren == null || tbox.mChildren.size() == 0)
            return false;

        AreaObject ex = null;
        int Size = tbox.mChildren.size();
        ex = (AreaObject) tbox.mChildren.elementAt(Size - 1);
        // Only the last leaf is checked, one per call, going down through the last child of each
        // level.
        if (ex instanceof SpaceArea )  
        {
            tbox.mChildren.removeElementAt(Size - 1);
            if (tbox instanceof InlineArea)
            {// cannot delete mVariableAreaNum because LineArea has this number
                --(((InlineArea) tbox).mSpaceAreaNum);
                tbox.mCombinedRect.changeAreaWidth(-ex.mCombinedRect.getAreaWidth());
            }
            return true;
        }
        else
        {
            return removeUnnecessarySpace(ex);
        }
    }

    /** 
     * calculate the sheer number of variable/space areas.
     * @param mChild the child to be added
     */
    private void calcVarArea(InlineArea mChild)
    {
        // Only leaders with length -1 stretch during justification; fixed leaders count as normal
        // content.
        if (mChild instanceof LeaderArea && ((LeaderArea) mChild).getLeaderLength() == -1)
        {
            // variable size leader
            mVariableAreaNum++;
        }
        else if (mChild instanceof SpaceArea)
        {
            mSpaceAreaNum++;
        }
        else
        {
            mVariableAreaNum += mChild.mVariableAreaNum;
            mSpaceAreaNum += mChild.mSpaceAreaNum;

            // Once set, the bidi flag stays on; a child with bidi text turns on handling for the
            // whole line.
            if( ! mBidiOpRequired && mChild.mHasBidi)
                mBidiOpRequired = mChild.mHasBidi;
        }
    }

    /**
     * set position of X-Y-Width-Height for output AND do output
     */
    public void doOutput(Generator gen)
    {
        AreaRectangle clipRect = null; // parent's Rectangle where LineArea lies on.
        Vector ptList = null;		// vector of parent to add Rectangle to child mCombinedRect.

        //-------------------------------------------------
        // If we should replace the dummy area for page number citation,
        // do them in this method.
        //-------------------------------------------------
        if (mContainsPageCitationArea && gen instanceof ProxyGenerator)
        {
            // Make a copy of parent Rectangle, to recover mParent in doOutput() method.
            mTmpParentContentRectangle = mParent.mCombinedRect.getContentRect();
            // The parent is detached while this line is queued as a placeholder, so the parent's
            // content position is saved first; doOutput uses it when mParent is null.
            mParent = null;
            ((ProxyGenerator)gen).insertPlaceholder(this);
            mTmpParentContentRectangle = null;
            return;
        }

	    //	remove unnecessary spacing
        removeUnnecessarySpace();
        
        // absolute position of LineArea and children.
        if(mParent == null)
        {//for ProxyGenerator.
            mCombinedRect.moveLocation(mTmpParentContentRectangle.x,
                                       mTmpParentContentRectangle.y );
        }
        else
        {
            mCombinedRect.moveLocation(mParent.mCombinedRect.getContentX(),
                                       mParent.mCombinedRect.getContentY());
        }
        	
        AreaObject objParent = mParent;
        ptList = new Vector(3);
        while (objParent != null)
        {
            ptList.addElement(objParent);
            if (!(objParent instanceof TableCell))
            {
                objParent = objParent.mParent;
                continue;
            }

            TableCell tableCell = (TableCell) objParent;
            if (tableCell.mClipRect != null)
            {   // we have clipping coordinates(rectangle)
                clipRect = tableCell.mClipRect;
                // Ancestors are clipped from the table cell down to this line, each using the
                // content box of the one above as its clip rectangle.
                for (int k = ptList.size() - 1; k >= 0; k--)
                {
                    objParent = (AreaObject) ptList.elementAt(k);
                    objParent.adjustToClipRect(clipRect);
                    clipRect = objParent.mCombinedRect.getContentRect();
                }
                // mCombinedRect of this.Line has been changed from previous pass.
                //  But, next doAlignment() fix this InlineArea.mCombinedRect.
                adjustToClipRect(clipRect);
            }
            // Only the nearest enclosing TableCell counts; the search stops there whether or not
            // it has a clip rectangle.
            break;
        }

        // justify the children inside me!
        doAlignment();

        // Special clip, if needed
        if (clipRect != null && mCombinedRect.getAreaX() < clipRect.x)
            mCombinedRect.setAreaX(clipRect.x);

        // Special clip for clpping line
        if (mLineSpacingType == 4)
        {
            // Generator coordinates are in thousandths, so 12000 becomes 12.0. Clipping hides
            // content drawn outside the fixed line height of type 4.
            gen.startClip(mCombinedRect.getAreaX() / 1000F, 
					  mCombinedRect.getAreaY() / 1000F, 
					  mCombinedRect.getAreaWidth() / 1000F, 
					  mCombinedRect.getAreaHeight() / 1000F);
        }
        
        // output the children inside me!
        AreaObject   mChild;
        for (int k = 0, maxk = mChildren.size(); k < maxk; k++)
        {
            mChild = (AreaObject) mChildren.elementAt(k);
            mChild.doOutput(gen);
        }
        
        // end clip 
        if (mLineSpacingType == 4)
        {
            gen.endClip();
        }
    }

    /**
     * set absoluete position of X-Y-Width-Height for output, AND do output.
     * Note: the flow text processor does not care to have tha absolute
     *       position of X-Y.
     */
    public void doFlowOutput(FlowLayoutGenerator gen)
    {
        // justify the children inside me!
        doAlignment();

        //-------------------------------------------------
        // absolute position of LineArea(AND children internally)
        //-------------------------------------------------
        mCombinedRect.moveLocation(mParent.mCombinedRect.getContentX(),
                                   mParent.mCombinedRect.getContentY());

        if (mCombinedRect.getAreaHeight() > 0 && (gen instanceof FlowHTMLGenerator) )
        {
            gen.setParagraphLineHeight(mTextLineHeight/1000F);
        }

        AreaObject   mChild;
        for (int k = 0, maxk = mChildren.size(); k < maxk; k++)
        {
            mChild   = (AreaObject) mChildren.elementAt(k);
            mChild.doFlowOutput(gen);
        }

        mOutputStatus = 0;
    }
    
    /**
     * Reorder elements recursively.
     */
    protected void doBidiHandling()
    {
        // set there is no need to do bidi handling under line area.
        if(mIsFlowOutput)
            return;
        
        // only needed when the document needs Bidi treatment or the line
        // is not left-to-right.
        if( ! mBidiOpRequired && (mDir.getInlineDir() == 0)) 
            return;

        int size = mChildren.size();

        if (size == 0)
            return;
        else if (size == 1)
        {
            AreaObject child = (AreaObject) mChildren.elementAt(0);
            // a single GlyphArea without data needs no handling
            if (child instanceof GlyphArea && ((GlyphArea) child).mData == null)
                return;            
        }

        // Temporarily override the number shaping of the BiDi engine
        // according to the digit substitution of this LineArea.
        int oldNumberShaping = mBidiEngine.getArabicNumberShaping();
        switch (mDigitSubst) {
        case DS_NONE:
            mBidiEngine.setArabicNumberShaping(1);
            break;
        case DS_HINDI:
            mBidiEngine.setArabicNumberShaping(2);
            break;
        // other conditionals fall through; no action needed here.
        }

        Vector objVector = new Vector(size); // OK.
        StringBuffer bufL = new StringBuffer();
        Vector resultChildren = new Vector();       // new children Vector would be set
        Vector dummyChildren = new Vector();       // temporary set for InlineArea children
        int glyphWidth = 0;
        String result;
        XDOChar[] xChar;

        mBidiEngine.setLayout(true);
        if (mDir.getInlineDir() == 2)
            mBidiEngine.setMode(1);
        else
            mBidiEngine.setMode(0);
        
        // loop until LineArea have processed all elements.
        AreaObject currentObject = null;
        XDOChar[] xdoResult;

        while (true)
        {
              createLineString(this, bufL, objVector);
              int sizeL=bufL.length();
              if(sizeL==0)
                  break;
              result = bufL.toString();
              int objectVectorSize = objVector.size();
              // one XDOChar per character, carrying the area it came from.
              
              char[] chAry = result.toCharArray();
              // Sized by objVector, not by the string: createLineString adds exactly one vector
              // entry per appended character, so both lengths match and chAry[iStr] lines up with
              // its source area.
              xChar = new XDOChar[objectVectorSize];              
              for (int iStr=0; iStr<objectVectorSize; iStr++) {
                  xChar[iStr] = new XDOChar( chAry[iStr], (AreaObject) objVector.elementAt(iStr) );
              }
              
              String singleResultStr;
              xdoResult = mBidiEngine.process(xChar);
              // An empty result drops every child; the earlier passes already removed them from
              // mChildren.
              if (xdoResult.length == 0) {
                  mChildren.removeAllElements();
                  break;
              }
              currentObject = (AreaObject) (xdoResult[0].info);
              singleResultStr = "";
              
              StringBuffer sb = new StringBuffer();
              // Consecutive characters that came from the same area are merged back into one
              // string; a change of source area flushes the gathered text into a new child.
              for (int iStr = 0; iStr < xdoResult.length; iStr++) {
                  if (currentObject == xdoResult[iStr].info) {
                      sb.append(xdoResult[iStr].ch);
                  } else {
                      singleResultStr = sb.toString();
                      updateChildrenVector(currentObject, dummyChildren, singleResultStr, glyphWidth);
                      // Only left-to-right lines advance the running x here; right-to-left
                      // placement is handled in updateChildrenVector by shifting earlier elements
                      // right.
                      if (mDir.getInlineDir() == 0)
                        glyphWidth += ((AreaObject) dummyChildren.lastElement()).mCombinedRect.getAreaWidth();
                      sb.setLength(0);
                      currentObject = (AreaObject) xdoResult[iStr].info;
                      // Only glyph characters are kept; a space that stood for a leader, graphic,
                      // foreign object or empty inline area is dropped so that area is not given
                      // text.
                      if(currentObject instanceof GlyphArea) {
                          sb.append(xdoResult[iStr].ch);
                      }
                  }
              }
              
              singleResultStr = sb.toString();
              updateChildrenVector(currentObject, dummyChildren, singleResultStr, glyphWidth);
                          
              for (int j = 0, max = dummyChildren.size(); j < max; j++)
              resultChildren.addElement((AreaObject) dummyChildren.elementAt(j));
          // The next run starts where the last child placed so far ends, so runs between leaders
          // sit side by side. This assumes the pass produced at least one child.
          AreaObject lastAreaObject = (AreaObject)resultChildren.lastElement();
          glyphWidth =  lastAreaObject.mCombinedRect.getAreaX() + lastAreaObject.mCombinedRect.getAreaWidth();

          bufL.setLength(0);
          objVector.removeAllElements();
          dummyChildren.removeAllElements();
        } // while

        // reorganize resultChildren elements vector.
        reorganizeVector(resultChildren);

        // set children Vector
        if( resultChildren.size() > 0 )
        {
            mChildren = resultChildren;
        }
        
        // restore the previous number shaping.
        mBidiEngine.setArabicNumberShaping( oldNumberShaping);
    }

   /**
     * depth of objX below this LineArea; a direct child has depth 1.
     *
     */
    private int getDepth( AreaObject objX )
    {
        int dep = 1;

        // Walks parent links up to this line; an object that is not below this LineArea would
        // reach a null parent and fail.
        while (objX.mParent != this)
        {
            objX = objX.mParent;
            dep++;
        }

        return dep;
    }

    /**
     * Reorganize Vector forcely by adding gathering InlineArea which has the same ancestor, 
     * subordinate to the same element.
     *
     */
    private void reorganizeVector(Vector v)
    {
        /*------------------------------------
         * pick up the depth of hierarchy as processor step.
         *------------------------------------*/
        int max = v.size();
        int highDepth = -1;

        for (int i = 0; i < max; i++)
        {
            int currentDepth = getDepth((AreaObject) v.elementAt(i));

            if( highDepth < currentDepth )
                highDepth = currentDepth;
        }

        // Grouping runs from the deepest level up to depth 2, so the copies made at one level are
        // regrouped by their own parents at the next, rebuilding the nesting.
        while (highDepth > 1)
        {
            reorganizeVector(v, highDepth);
            highDepth--;
        }

        return;
    }

    /**
     * Reorganize Vector forcely by adding gathering InlineArea which has the same ancestor, 
     * subordinate to the same element.
     * 
     */
    private void reorganizeVector(Vector v, int depth)
    {
        
    	AreaObject objX = null;
    	
    	int curDepth;
        int maxk;
        int startIdx = -1;

        // size of v may have changed after recursive call
        while (true)
        {
            maxk = v.size(); // correct after insertion into Vector.
            startIdx = -1;
	    
            for (int k = 0; k < maxk; k++)
            {
                objX = (AreaObject) v.elementAt(k);
                curDepth = getDepth(objX);
                if (curDepth == depth)
                {// first element at the requested depth
                    startIdx = k;
                    break;
                }
            }

            if (startIdx == -1)
            {
                // We find all elements, which needs to be modified. 
                return;
            }

            // create dummy(parent) element of elements, which is obtained from 
            // dummy{depth-1}(previous depth)'s mParent
            // the relation between dummy{depth-1} and this dummy is parent -> child relationsip. 

            int leftPos	= objX.mCombinedRect.getAreaX();
            // A copy of the real parent becomes the container for the gathered siblings, because
            // after reordering the original parent no longer holds them in visual order.
            InlineArea	dummy = ((InlineArea) (((InlineArea)objX.mParent).duplicate()));
            dummy.mCombinedRect.setAreaX(leftPos);
            
            int endIdx = startIdx;
            AreaObject prevParentObj;
            prevParentObj = ((AreaObject) v.elementAt(endIdx)).mParent;
	    
            do{
            	// each element link under myself for gatherling.
            	objX = (AreaObject) v.elementAt(endIdx);
            	
                // Child x becomes relative to the copy's content box. Example: leftPos 5000 and
                // content x 1000 give the first child an x of 4000.
                objX.mCombinedRect.setAreaX(leftPos - dummy.mCombinedRect.getContentX());
                leftPos += objX.mCombinedRect.getAreaWidth();
                objX.mParent = dummy;
                dummy.mChildren.addElement(objX);
                endIdx++;
            } while (endIdx == maxk ? false : ((AreaObject) v.elementAt(endIdx)).mParent == prevParentObj);

            // generate current sum of components area to upper
            dummy.updateRectangle(mDir.getInlineDir());

            // set dummy's elements to elements which form relation to 
            // previous elements(which have the same depth) to dummy.
            v.setElementAt(dummy, startIdx);
            // When n elements were gathered, the copy takes the first slot and the tail moves left
            // by n-1 places; the surplus slots at the end are then removed.
            if (endIdx - startIdx > 1)
            {
                for (int k = endIdx; k < maxk; k++)
                    v.setElementAt(v.elementAt(k), startIdx + (k - endIdx + 1));
                for (int k = maxk - 1; k > maxk - (endIdx - startIdx); k--)
                {
                    v.removeElementAt(k);
                }
	    }
            v.size();
        }
    }

    /**
     * Update children vector
     *
     */
    private void updateChildrenVector(AreaObject obj, Vector childrenVector, String data, int areaX)
    {
        // The bidi engine can split one area into several pieces; later pieces need their own copy
        // so the same object is not placed twice with different text.
        if(hasSameObject(obj, childrenVector)){
            obj = ((AreaObject)((GlyphArea)obj).duplicate()); 
        }
	
        if (!(obj instanceof LeaderArea) && obj instanceof GlyphArea)
        {
            ((GlyphArea) obj).setDataWOBidi(data);
            ((GlyphArea) obj).updateRectangle();
        }

        obj.mCombinedRect.setAreaX(areaX);

        // in right-to-left lines the new element goes first and the
        // earlier ones move right by its width.
        if (mDir.getInlineDir() == 2)
        {
            int xl = obj.mCombinedRect.getAreaWidth();
            int max = childrenVector.size();

            for (int k = 0; k < max; k++)
                ((AreaObject) childrenVector.elementAt(k)).mCombinedRect.moveLocation(xl, 0);

            // In a right-to-left line each new piece goes in front. Example: pieces of width 30
            // then 20 end as [20 at 0, 30 at 20], since the first moves right by 20.
            childrenVector.insertElementAt(obj, 0);
        }
        else
        {
            childrenVector.addElement(obj);
        }
    }

    /**
	 * Has same object, recursively called
	 */
    private boolean hasSameObject(AreaObject obj, Vector chld)
    {
        if(chld==null)
            return false;
	
        int max = chld.size();

        for (int i = 0; i<max; i++)
        {
            AreaObject cObj = (AreaObject) chld.elementAt(i);
            if(cObj==obj)
                return true;
            if(hasSameObject(obj, cObj.mChildren))
                return true;
        }
        return false;
    }


    /**
     * Create accumulated data string of LineArea and store them to bufL String buffer.
     * Return value means to suspend execution, or to continue.
     * Note: a LeaderArea ends the string and makes this method return false.
     */
    private boolean createLineString(AreaObject areaX, StringBuffer bufL, Vector objVector)
    {
        while (areaX.mChildren.size() > 0)
        {
            AreaObject areaY = (AreaObject) areaX.mChildren.elementAt(0);
	    
            /*-----------------------------------
	     * gather data between synthetic elements as LEADER, S/G glyphAreas*
	     ------------------------------------*/
            if (areaY instanceof LeaderArea)
            {
                // A leader is only taken on its own, as the first element of a run; a leader after
                // text ends the run and stays for the next pass.
                if (objVector.size() == 0)
                { // only one leader, length = 1.
                    areaX.mChildren.removeElementAt(0);
                    objVector.addElement(areaY);
                    bufL.append(" ");
                }
                return false;
            }
            else if(areaY instanceof InstreamForeignObjectArea) 
            {
                // Replace the InstreamForeignObjectArea with a " "
                // @ToDo: Replace the InstreamForeignObjectArea which has children recursively
                areaX.mChildren.removeElementAt(0);
                objVector.addElement(areaY);
                bufL.append(" ");                
                continue;
            }
            else if (areaY instanceof GraphicArea)
            {
                // Replace the GraphicArea with a " "
                // @ToDo: Add here more specfic implementation for GraphicArea which could be handled with bidi engine 
                areaX.mChildren.removeElementAt(0);
                objVector.addElement(areaY);
                bufL.append(" ");                
                continue;                
            }
            
            if (areaY instanceof GlyphArea)
            {
                areaX.mChildren.removeElementAt(0);
                GlyphArea mGlyph = (GlyphArea) areaY;

                if (mGlyph.mData != null) 
                {
                    // one vector entry per character of the data
                    int barLength = mGlyph.mData.length();

                    while (barLength > 0)
                    {
                        objVector.addElement(mGlyph);
                        barLength--;
                    }
                    bufL.append(mGlyph.mData);
                }
                continue;
            }
            else if(areaY instanceof InlineArea && areaY.mChildren.isEmpty()) {                
                areaX.mChildren.removeElementAt(0);
                objVector.addElement(areaY);
                bufL.append(" ");
                continue;
            }
            else if (!createLineString(areaY, bufL, objVector))
                break;

            // A nested area is removed only once createLineString has emptied it; if it stopped at
            // a leader, the area stays for the next pass.
            areaX.mChildren.removeElementAt(0);
        }

        return true;
    }

    /** If areaObject has something under it or its children , return true.
     * @return true if this LineArea needs to be added to BCR.
     */
    public boolean isNeedToBeAdded()
    {
        // A line whose first child does not lead down to a BlockArea is not added.
        if ( mChildren.isEmpty() || mChildren.isEmpty())
            return false;

        return isNeedToBeAdded((AreaObject) mChildren.firstElement());
    }

    private boolean isNeedToBeAdded(AreaObject obj)
    {
        if (obj instanceof GlyphArea)
            return false;
        if (obj.mChildren == null || obj.mChildren.isEmpty())
            return false;

        AreaObject areaY = (AreaObject) obj.mChildren.firstElement();
        if (areaY instanceof BlockArea)
            return true;
	
        return isNeedToBeAdded(areaY);
    }

    /**
        * Whether this LineArea has a GlyphArea.
	* @return  boolean
	*/
    public boolean hasGlyphArea()
    {
        int maxk = mChildren.size();
        for (int i = 0; i < maxk; i++)
        {
            if (hasGlyphArea((AreaObject)mChildren.elementAt(i)))
                return true;
        }
        return false;
    }

    private boolean hasGlyphArea(AreaObject obj)
    {
        if (obj instanceof GlyphArea)
            return true;

        // Assumes every non-glyph descendant has a non-null child list.
        for (int i = 0, max = obj.mChildren.size(); i < max; i++)
        {// recursive call
            if (hasGlyphArea((AreaObject) obj.mChildren.elementAt(i)))
                return true;
        }

        return false;
    }
    
    /**
     * Whether this LineArea has a GlyphArea which indicates an end of line.
     * @return boolean(hasEndOfLine)
     */
    public static boolean hasEndOfLine(AreaObject obj)
    {
    	int n = obj.mChildren.size();
        if( n > 0){
            AreaObject areaX = (AreaObject)obj.mChildren.elementAt( n - 1 );
            if (areaX instanceof GlyphArea)
            {
                GlyphArea gArea = (GlyphArea)areaX;
                return gArea.getHasEndOfLine();
            }
            else
            { // other than GlyphArea
                // Follows the last child down to the last leaf; only a glyph there can mark the
                // end of a line.
                return hasEndOfLine( areaX );
            }
        }
        return false;		
    }
    
    
    
    
    /* Implementation of ProxyGeneratorPlaceholder start */
    
    public void generatePlaceholderOutput(Generator gen, Hashtable params)
    {
        IDManager idm = (IDManager)params.get("IDManager");
        Bidi bidiEngine = (Bidi) params.get("Bidi");
        
        int oldShaping = bidiEngine.getArabicNumberShaping();
        // Same override as in doBidiHandling, since page number text is shaped by this engine
        // during output.
        switch (mDigitSubst) {
        case DS_NONE:
            bidiEngine.setArabicNumberShaping(1);
            break;
        case DS_HINDI:
            bidiEngine.setArabicNumberShaping(2);
            break;
        // other conditionals fall through; no action needed here.
        }

        searchForPageNumberCitations(gen, this, idm, bidiEngine);
        doOutput(gen);
        
        bidiEngine.setArabicNumberShaping(oldShaping);
    }
    
    private void searchForPageNumberCitations(Generator gen, AreaObject container, IDManager idm, Bidi bidi)
    {
        if (container instanceof PageNumberCitationArea) {
            analyzePageNumberCitationArea(gen, (PageNumberCitationArea)container, idm, bidi);
        }
        
        int size = 0;
        if (container.mChildren != null && container.mChildren.size() > 0) {
            size = container.mChildren.size();
        }
        
        for (int j = 0; j < size; j++) {
            searchForPageNumberCitations(gen, (AreaObject)container.mChildren.elementAt(j), idm, bidi);
        }
    }
    
    private void analyzePageNumberCitationArea(Generator gen, PageNumberCitationArea area, IDManager idm, Bidi bidi)
    {
        String citation = idm.getPageNum(area.mTarget);
        
        if (citation == null)
        {
            // If target starts with "xdo-page-reference:", the page number
            // follows the colon.
            
            if (area.mTarget != null && area.mTarget.startsWith("xdo-page-reference:")) {
                String target = area.mTarget;
                // For the page reference form, the text after the first colon is used as the page
                // number.
                citation = target.substring(target.indexOf(":") + 1);
            } else {
                // anchor maybe in a different area?  Don't know for now...  so
                // return.
                return;
            }
        }
        
        if (area.mHasBidi) {
            citation = bidi.process(citation);
        }
        
        // Width changes only when the page number text differs from the text measured at layout
        // time.
        if (!citation.equals(area.getData())) {
            
            int oldWidth = area.mCombinedRect.getAreaWidth();
            
            area.getFont(gen);            
            area.setDataWOBidi(citation);
            area.updateRectangle();
            
            int wdiff = area.mCombinedRect.getAreaWidth() - oldWidth;
            if (wdiff != 0)
                adjustLineArea(area, wdiff);            
        }
    }
    
    private void adjustLineArea(AreaObject area, int adjust) 
    {
        
        // Here, we need to:
        // 1.  Go back up the tree to find a parent that is
        //     a LineArea
        // 2.  For each ancestor below the LineArea, change its
        //     width by the adjust value.
        // 3.  For each sibling past the changed area, move it
        //     by the adjust value specified.
        // 4.  Then go through the recorded areas and look for a
        //     tab area among the preceding siblings.
        // 5.  Depending on the tab type, take the width for the
        //     tab, and adjust it and all of the children after
        //     the tab by the specified amount.
        
        Vector blockAreas = new Vector(2);
        
        AreaObject current = area;
        AreaObject parent = current.mParent;
        
        blockAreas.addElement(area);
        
        AreaObject child = null;
        boolean pastThatOne = false;
        // Moves up to the enclosing LineArea: later siblings shift by the change and each ancestor
        // grows by it; each one is recorded.
        while (!(current instanceof LineArea)) {
        
            pastThatOne = false;
            
            int size = parent.mChildren.size();
            
            for (int j = 0; j < size; j++) {
                child = (AreaObject)parent.mChildren.elementAt(j);
                
                if (pastThatOne)
                {
                    child = (AreaObject)parent.mChildren.elementAt(j);
                    child.mCombinedRect.moveLocation(adjust, 0);
                    blockAreas.addElement(child);
                }
                
                if (child == current)
                    pastThatOne = true;
            }            
            
            // if no more parent's, then we will exit.
            if (current.mParent == null) {
                return;
            }
            
            current = current.mParent;
            parent  = current.mParent;
            // The LineArea itself is never widened, so its layout width stays fixed.
            if (!(current instanceof LineArea))
            {
                current.mCombinedRect.changeAreaWidth(adjust);
                blockAreas.addElement(current);
            }
        }
        
        int size = blockAreas.size();
        
        AreaObject blockArea;
        TabArea tabArea = null;
        int indx = 0;
        child = null;
        int firstIndx = 0;
        parent = null;
        
        outside: for (int j = 0; j < size; j++)
        {
            blockArea = (AreaObject)blockAreas.elementAt(j);
            tabArea = null;
            parent = blockArea.mParent;
            indx = parent.mChildren.indexOf(blockArea);
            firstIndx = indx;
            if (indx > 0) {
                for (int k = indx - 1; k >= 0; k--) {
                    child = ((AreaObject)parent.mChildren.elementAt(k));
                    if (child instanceof TabArea) {
                        tabArea = (TabArea)child;
                        firstIndx = k + 1;
                        break;
                    }
                }
            }
            
            if (tabArea != null) {
                int xAdjust = 0;
                int type = tabArea.getTabType();
                // Tab types 2 and 3 absorb the whole change, type 1 half of it, and other types
                // none; only the nearest tab before the first recorded area is used.
                switch (type) {
                    case 2:
                    case 3:
                        xAdjust = adjust;
                        break;                        
                    case 1:
                        xAdjust = adjust / 2;
                        break;                    
                }
                
                tabArea.mCombinedRect.changeAreaWidth(-xAdjust);
                
                // Everything from just after the tab up to the changed area moves back by the
                // amount the tab gave up.
                for (int k = firstIndx; k <= indx; k++)
                {
                    child = (AreaObject)parent.mChildren.elementAt(k);
                    child.mCombinedRect.changeX(-xAdjust);
                }
                
                break outside;
            }
        }
    }
    
    
    /* Implementation of ProxyGeneratorPlaceholder end   */
    
    /*
     *  line-height(for em unit)
     */
    public void setTextLineHeight(int h){
    	mTextLineHeight = h;
    }
    public int getTextLineHeight(){
    	return mTextLineHeight;
    }
}
