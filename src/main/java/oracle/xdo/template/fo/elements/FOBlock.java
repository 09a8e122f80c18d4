/*
 * Lays out a block formatting object into block areas. Inline-stacked children are packed into
 * line areas, and other children are placed between those lines. Layout enters through doLayout
 * with a region, which takes block areas from the region and its columns. It then passes through
 * doLayout with an AreaInfo, which applies break-before, height limits and keep checks, and ends
 * in doLayout with an AreaObject, which walks the children. That innermost pass also handles tab
 * shifts, leader-driven hanging indents and widow re-layout, using the tab-stop, widow-limit and
 * fake-line fields. Static helpers apply keep rules to whatever object they receive.
 */
package oracle.xdo.template.fo.elements;

import java.util.Vector;

import oracle.xdo.common.util.XDOVector;
import oracle.xdo.generator.pseudo.FlowDOCXGenerator;
import oracle.xdo.generator.pseudo.FlowLayoutGenerator;
import oracle.xdo.generator.pseudo.FlowPagedHTMLGenerator;
import oracle.xdo.generator.pseudo.FlowRTFGenerator;
import oracle.xdo.template.fo.area.AreaInfo;
import oracle.xdo.template.fo.area.AreaObject;
import oracle.xdo.template.fo.area.AreaTree;
import oracle.xdo.template.fo.area.BlockArea;
import oracle.xdo.template.fo.area.LeaderArea;
import oracle.xdo.template.fo.area.LineArea;
import oracle.xdo.template.fo.area.NormalFlowReferenceArea;
import oracle.xdo.template.fo.area.RegionArea;
import oracle.xdo.template.fo.datatype.AreaRectangle;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.CombinedRectangle;
import oracle.xdo.template.fo.datatype.Direction;
import oracle.xdo.template.fo.datatype.FOProperties;
import oracle.xdo.template.fo.datatype.SimpleProperties;
import oracle.xdo.template.fo.datatype.Status;
import oracle.xdo.template.fo.elements.list.FOListItemBody;
import oracle.xdo.template.fo.elements.xdofo.XDOFOTab;
import oracle.xdo.template.fo.util.TabStopInfo;

/**
 * init must run before any doLayout, because it sets the break, keep, orphan, widow and
 * digit-substitution settings that layout reads.
 */
public class FOBlock extends FOBlockLevel
{
    /**
     * Built lazily by the first doLayout call from the tab-stops property, the tree's default tab
     * width and the width available at that moment. Later calls reuse it until init clears it.
     */
    protected TabStopInfo mTabStopInfo; 

    /**
     * Digit-substitution modes: only setDigitSubstitution assigns them and only
     * getBidiEngineArabicNumberShaping reads them.
     */
    private static final int DS_NONE              = 0;
    private static final int DS_LOCALE_DEPENDENT  = 1; // default
    private static final int DS_HINDI             = 2;

    /**
     * Stays locale dependent unless the property reads none or hindi. In the locale-dependent case
     * the bidi engine's shaping mode is left unchanged during layout.
     */
    private int              mDigitSubst = DS_LOCALE_DEPENDENT;

    /**
     * True only while evaluateWidowCondition runs its fake layout. In that mode the innermost
     * doLayout records its line count in mFakeLines when it finishes normally.
     */
    private boolean mWidowEvaluationMode = Boolean.FALSE;
    /**
     * Line count from the fake layout. It is compared with the widows value to decide how many
     * lines may stay on the current area.
     */
    private int mFakeLines = 0;
    /**
     * Upper bound on the lines the next layout may open, where -1 means no bound. When one more
     * line is opened, the bound resets to -1 and layout returns status 1 with the area built so
     * far.
     */
    private int mWidowLinesToDisplay = -1;

    /**
     * Initializer
     */
    public void init(FOObject parentObj, SimpleProperties prop)
    {
        // The superclass init runs first, so mProperties and the parent are set before the break,
        // keep, orphan and widow settings are read from prop.
        super.init(parentObj, prop);
        mCanHaveText   = true; 
        setBreakBeforeInfo(prop); 
        setBreakAfterInfo(prop);
        setKeepTogether(prop);
        setKeepWithNext(prop);
        setOrphans(prop);
        setWidows(prop);

        // Cleared so that the next layout rebuilds the tab stops against its own available width.
        mTabStopInfo = null;

        // A missing property leaves the locale-dependent default in place.
        setDigitSubstitution(prop.getProperty(AttrKey.FO_XDOFO_DIGIT_SUBST));
    }

    /**
     * do layout with a RegionArea object
     */
    public Status doLayout(AreaTree aTree, RegionArea region)
    {
        // The engine's shaping mode is swapped for this block and restored before every return
        // below, so the setting never carries over to objects laid out afterwards.
        int oldShaping = aTree.mBidiEngine.getArabicNumberShaping();
        int newShaping = getBidiEngineArabicNumberShaping(oldShaping);
        aTree.mBidiEngine.setArabicNumberShaping(newShaping);

        // Tab stops need a maximum width, here the region's content width. The AreaInfo overload
        // uses its rectangle width instead.
        if( mTabStopInfo == null )
        {
            setTabStopInfo( mProperties, 
                            aTree.getDefaultTabWidth(), 
                            region.mCombinedRect.getContentWidth() ); 
        }

        // already rendered
        if (isFinishedRendering())
        {
            aTree.mBidiEngine.setArabicNumberShaping(oldShaping);
            return createResultStatus((byte) 0, (AreaObject)null);
        }

        Status prevStatus;
        BlockArea bArea = null;
        CombinedRectangle refRect;

        int limit = mChildren.size();
        for (;;)
        {
            // Each pass asks the region for the next block area for this object's span. Null means
            // there is no room and is reported as status 1.
            bArea = (BlockArea)region.getNextArea(getSpanInfo());
            if (bArea == null)
            {
                aTree.mBidiEngine.setArabicNumberShaping(oldShaping);
                return createResultStatus((byte) 1, null);
            }
    
            // A copy of the block area's rectangle, with its content location reset to (0,0),
            // serves as the reference area while the children lay out. It is popped once their
            // areas have been added to the block area.
            refRect = new CombinedRectangle(bArea.mCombinedRect);
            refRect.setContentLocation(0, 0);
            aTree.pushReferenceArea(refRect);

            AreaInfo aInfo = bArea.getAvailableAreaInfo(mStackDir);
            prevStatus = doLayout(aTree, aInfo);
            bArea.addChild(aTree.mIdMgr, prevStatus.mAreaList);
            aTree.popReferenceArea();

            // Status OK marks this object as rendered and returns the block area with status 0.
            if (prevStatus.mStatus == Status.OK)
            {
                aTree.mBidiEngine.setArabicNumberShaping(oldShaping);
                setRenderingStatus((byte) 1);
                return createResultStatus((byte) 0, bArea);
            }

            // Statuses 1, 10 and 11 try the next column. If the region has none, the status is
            // passed up with the partly filled area. If a column exists, the loop repeats and
            // requests the next area from the region again.
            if (prevStatus.mStatus == 1 ||
                prevStatus.mStatus == 11 ||
                prevStatus.mStatus == 10)
            {
                BlockArea newCol = (BlockArea)region.getNextColumn(getSpanInfo());
                if(newCol == null)
                {
                    aTree.mBidiEngine.setArabicNumberShaping(oldShaping);
                    return createResultStatus(prevStatus.mStatus, bArea);
                }
                else
                {
                    bArea = newCol;
                    continue;
                }
            }

            // Any other status is returned unchanged together with the current area.
            aTree.mBidiEngine.setArabicNumberShaping(oldShaping);
            return createResultStatus(prevStatus.mStatus, bArea);
        }
    }

    /**
     * do layout with an AreaInfo object
     */
    public Status doLayout(AreaTree aTree, AreaInfo aInfo)
    {
        AreaObject curArea = null;
        byte breakStatCode;

        // Same lazy tab-stop setup as the region overload, but sized by this area's rectangle
        // width.
        if (mTabStopInfo == null)
        {
            setTabStopInfo( mProperties, 
                            aTree.getDefaultTabWidth(), 
                            aInfo.mRectangle.width );
        }

        // A finished object yields status 0 and no area, so calls made after completion add
        // nothing.
        if (isFinishedRendering())
            return createResultStatus((byte) 0, curArea);

        // The break-before code is cleared once it has been reported, so the call after the break
        // goes on into layout instead of breaking again. Example: code 2 returns status 10 on the
        // first call and lays out on the second.
        breakStatCode = getBreakBeforeStatus(mBeforeBreak);
        if (breakStatCode != 0)
        {
            mBeforeBreak = 0;
            return createResultStatus(breakStatCode, curArea);
        }

        // A negative height means the area has no room left. Flow generators other than paged HTML
        // get unlimited height; every other generator gets status 1 and no area.
        if (aInfo.mRectangle.height < 0 )
        {
            // Flow layout output other than paged HTML: unlimited height
            if( ( aTree.mGenerator instanceof FlowLayoutGenerator ) &&
                ( ( aTree.mGenerator instanceof FlowPagedHTMLGenerator ) == false ) )
            {
                aInfo.mRectangle.height = Integer.MAX_VALUE;
            }
            else
            {
                return createResultStatus ((byte) 1, (AreaObject)null);
            }
        }

        // createAreaObject may resume an area left from an earlier pass instead of building a new
        // one.
        curArea = createAreaObject(aTree, aInfo, mProperties);
        updatePredefinedLength(curArea, aInfo);

        // When a predefined height exceeds the space left, paged output defers the block with
        // status 1. Flow output other than paged HTML lays the block out anyway.
        if (curArea.mCombinedRect.getAreaHeight() < curArea.mPredefinedHeight)
        {
            // Flow layout output other than paged HTML ignores the predefined height
            if( ( aTree.mGenerator instanceof FlowLayoutGenerator ) &&
                ( ( aTree.mGenerator instanceof FlowPagedHTMLGenerator ) == false ) )
            {
                // Nothing to do
            }
            else
            {
                return createResultStatus((byte) 1, (AreaObject)null);
            }
        }

        Status stat = doLayout(aTree, curArea);

        // Keep Together
        if (!statusCheck(stat, this))
        {
            unsetRenderStatus();
            curArea.clearId(aTree);
            return createResultStatus(stat.mStatus, (AreaObject)null);
        }

        return stat;
    }

    /**
     * do layout with an AreaObject
     */
    protected Status doLayout(AreaTree aTree, AreaObject curArea)
    {
        int limit = mChildren.size();
        FOLayoutable fobj;
        Status prevStatus;
        // curLine is the open line that collects inline-stacked children. previousTab and
        // tabbedArea gather the areas laid out after a tab until the next tab or segment end. The
        // hanging-indent pair is set by a leader with negative length.
        LineArea curLine = null;
        XDOFOTab previousTab = null;
        int firstLineHangingIndent = 0;
        boolean doHangingIndent = false;
        Vector tabbedArea = new Vector();
        
        
        // Applies to an exact FOBlock with no children, font family and size set, and the RTF or
        // DOCX generator. It adds a permanent FOInline child carrying the block's font family,
        // size and, if present, generic family, so layout produces an inline with those fonts.
        if (aTree.mKeepEmptyInline && limit == 0 
            && mProperties.getProperty(AttrKey.FO_FONT_FAMILY) != null 
            && mProperties.getProperty(AttrKey.FO_FONT_SIZE) != null 
            && this.getClass().equals(FOBlock.class) 
            && (aTree.mGenerator instanceof FlowRTFGenerator
                || aTree.mGenerator instanceof FlowDOCXGenerator))
        {
            // Do it only for FlowRTFGenerator and FlowDOCXGenerator
            FOInline inline = new FOInline();
            SimpleProperties prop = new SimpleProperties(2);
            prop.put(AttrKey.FO_FONT_FAMILY, mProperties.getProperty(AttrKey.FO_FONT_FAMILY));
            prop.put(AttrKey.FO_FONT_SIZE, mProperties.getProperty(AttrKey.FO_FONT_SIZE));
            String fontFamilyGeneric = mProperties.getProperty(AttrKey.FO_FONT_FAMILY_GENERIC);
            if (fontFamilyGeneric != null)
                prop.put(AttrKey.FO_FONT_FAMILY_GENERIC, mProperties.getProperty(AttrKey.FO_FONT_FAMILY_GENERIC));
            inline.init(this, prop);
            mChildren.addElement(inline);
            limit = 1;
        }

        // Counts the line areas opened in this pass. The count drives both the widow line limit
        // and the orphan check.
        int actualLines = 0;
        for (int i = 0; i < limit; i++)
        {
            fobj = (FOLayoutable)mChildren.elementAt(i);
            // A child uses the block's available space by default; inline-stacked children switch
            // to the open line's space below.
            AreaInfo currentInfo = curArea.getAvailableAreaInfo(1);

            // Children with stack direction 0 share the open line, and a new line is created when
            // none is open.
            if (((FOObject)fobj).getStackDir() == 0)
            {
                if (curLine == null)
                {
                    curLine = new LineArea(aTree, currentInfo, mProperties);
                    actualLines++;

                    // With a widow limit active, opening one line more than allowed stops the
                    // pass. Example: with limit 4, opening the fifth line resets the limit and
                    // returns status 1 with the area as built so far.
                    if(mWidowLinesToDisplay != -1 && mWidowLinesToDisplay < actualLines)
                    {
                        mWidowLinesToDisplay = -1;
                        return createResultStatus ((byte) 1, curArea);
                    }
                }
                currentInfo = curLine.getAvailableAreaInfo(0);
            }
            else if (curLine != null)
            {
                // New Line
                curLine.updateRectangle((byte) 0);
                // A child with another stack direction closes the open line. The line is sized,
                // aligned as last and added to the block, and gets any pending hanging indent
                // before the child lays out in the block's space.
                curLine.setAlignLast();

                curArea.addChild(aTree.mIdMgr, curLine);
                if (doHangingIndent)
                {
                    doHangingIndent(curArea, curLine, firstLineHangingIndent);
                    doHangingIndent = false;
                }
                curLine = null;
                currentInfo = curArea.getAvailableAreaInfo(1);
            }

            // While a hanging indent is pending, the child's space is widened by the indent's
            // magnitude. The MAX_VALUE comparison keeps the sum from overflowing. Example: indent
            // -720 with width 10000 passes, and addRight receives 720.
            if(doHangingIndent && firstLineHangingIndent< -1 &&
               Integer.MAX_VALUE+firstLineHangingIndent > currentInfo.mRectangle.width)
                {
                    currentInfo.mRectangle.addRight(-firstLineHangingIndent);
                }
            
            prevStatus = fobj.doLayout(aTree, currentInfo);

            // A tab that lays out OK shifts the areas collected since the previous tab and becomes
            // the new anchor. Later children's area lists are collected into tabbedArea while an
            // anchor exists.
            if (prevStatus.mStatus == Status.OK && fobj instanceof XDOFOTab)
            {
                performTabShift2(previousTab, tabbedArea, currentInfo);
                previousTab = (XDOFOTab)fobj;
            }
            else if (previousTab != null)
            {
                tabbedArea.add(prevStatus.mAreaList);
            }

            // A segment ends on a non-OK status, at the last child, or just before another tab.
            if ( prevStatus.mStatus != Status.OK
                 || i >= limit - 1 
                 || mChildren.elementAt(i + 1) instanceof XDOFOTab )
            {
                // A trailing tab at the last child that returned status 2 after at least two
                // layouts has its last area removed and is treated as done, instead of asking for
                // another line.
                if( prevStatus.mStatus == 2 &&
                    fobj instanceof XDOFOTab &&
                    i >= limit - 1 && 
                    ( (FOObject)fobj ).mLayoutCount >= 2)
                {
                    // Drop the trailing tab area and treat the tab as done

                    if( prevStatus.mAreaList.size() > 0 )
                    {
                        prevStatus.mAreaList.removeElementAt( prevStatus.mAreaList.size() - 1 );
                    }
                    prevStatus.setStatus( (byte) 0 );
                }
                else
                {
                    // Otherwise the collected areas are shifted against the last tab and tab
                    // collection stops.
                    performTabShift2(previousTab, tabbedArea, currentInfo);
                    previousTab = null;
					// To check whether the Status returned is an IFFO AreaInfo
					if(!(fobj instanceof FOInstreamForeignObject))
					   {
						   // Check Orphans & Widows information need to be enabled 
						   // or not for this block
						   checkWidowsAndOrphanCondition(prevStatus,actualLines);
                     
						   // Check Widows have violeted or not
						   if(isCheckForWidowCondition())
						   {
							   // actualLines minus one is passed as the count of lines that fit.
							   // evaluateWidowCondition turns it into a line limit, and
							   // reDrawBlock lays the block out again under that limit.
							   evaluateWidowCondition(aTree,curArea,actualLines - 1);
							   // Redraw this block with Fakelayout
							   return reDrawBlock(aTree, curArea);
						   }
					   }
					}
				}
				

			// chunkEndCheck can end this pass early, returning the partial area with the child's
			// status.
			if(chunkEndCheck(prevStatus, fobj, curArea))
			{
				return createResultStatus(prevStatus.mStatus, curArea);
			}

			// For Float
			if (!prevStatus.mAreaList.isEmpty())
			{
				// BlockArea
				if (prevStatus.mAreaList.firstElement() instanceof BlockArea)
				{
                    // A block-area result is positioned from the open line's X and Y, and the line
                    // is closed. The result is added only if the child's keep check passes;
                    // otherwise the child is reset and its areas' ids are cleared so that it lays
                    // out again later.
                    if (curLine != null)
					{
                        // Float should start at the end of this line
						AreaObject ar = (AreaObject)prevStatus.mAreaList.firstElement();
						ar.mCombinedRect.moveLocation(curLine.mCombinedRect.getAreaX(), curLine.mCombinedRect.getAreaY());
					}
					if (curLine != null)
					{
						curLine.updateRectangle((byte) 0);
						curArea.addChild(aTree.mIdMgr, curLine);


						// Add Leader
						if (doHangingIndent)
						{
							doHangingIndent(curArea, curLine, firstLineHangingIndent);
							doHangingIndent = false;
						}
					}
                    
					curLine = null;

					if (statusCheck(prevStatus, fobj))
					{
						curArea.addChild(aTree.mIdMgr, prevStatus.mAreaList);
					}
					else
					{
						fobj.unsetRenderStatus();
						int size = prevStatus.mAreaList.size();
						for (int j = 0; j < size; j++)
						{
							AreaObject area = (AreaObject)prevStatus.mAreaList.elementAt(j);
							area.clearId(aTree);
						}
					}
				}
				else
				{
					// Other results join the open line when the keep check passes. A failed check
					// resets the child and clears the ids of its areas.
					if (!statusCheck(prevStatus, fobj))
					{
						fobj.unsetRenderStatus();
						int size = prevStatus.mAreaList.size();
						for (int j = 0; j < size; j++)
						{
							AreaObject area = (AreaObject)prevStatus.mAreaList.elementAt(j);
							area.clearId(aTree);
						}
					}
					else if (curLine != null)
						curLine.addChild(aTree.mIdMgr, prevStatus.mAreaList);
				}
			}
            
			if (prevStatus.mStatus != Status.OK)
			{
				// Status 3 closes the open line and steps i back, so the same child continues on a
				// fresh line in the next iteration.
				if (prevStatus.mStatus == 3)
				{
					if (curLine != null)
					{
						if (LineArea.hasEndOfLine(curLine))
						{
							curLine.setAlignLast();
						}

						curLine.updateRectangle((byte) 0);
						curArea.addChild(aTree.mIdMgr, curLine);

						// Add Leader
						if (doHangingIndent)
						{
							doHangingIndent(curArea, curLine, firstLineHangingIndent);
							doHangingIndent = false;
						}

						curLine = null;
					}

					i--;
				}
				else  
				{
					// Keep with Next
					if(prevStatus.mStatus != 2)
					{
						// Statuses other than OK, 2 and 3 end this pass. processKeepWithNext may
						// first pull back earlier siblings that keep with the next page.
						processKeepWithNext(prevStatus, i, this, aTree);
						// If the block has no child area left, every child up to i is reset and
						// the status is reported without an area, so the next layout starts again
						// from the first child.
						if (curArea.mChildren.isEmpty())
						{
							// Zero height, keep rendering
							for (int j = 0; j <= i; j++)
							{
								FOLayoutable f = (FOLayoutable)mChildren.elementAt(j);
								f.unsetRenderStatus();
							}

							if (curLine != null)
								curLine.clearId(aTree);

							curArea.clearId(aTree);
							return createResultStatus(prevStatus.mStatus, (AreaObject)null);
						}

						AreaObject area = (AreaObject)curArea.mChildren.lastElement();
						if (area instanceof LineArea && LineArea.hasEndOfLine(area))
						{
							((LineArea)area).setAlignLast();
						}

						// The open line is added only when isNeedToBeAdded reports true.
						if (curLine != null && curLine.isNeedToBeAdded())
						{
							// Case is limited.  LEADER only???
							curLine.updateRectangle((byte) 0);
							curArea.addChild(aTree.mIdMgr, curLine);

							// Add Leader
							if (doHangingIndent)
							{
								doHangingIndent(curArea, curLine, firstLineHangingIndent);
								doHangingIndent = false;
							}

							curLine = null;
						}

						curArea.updateRectangle((byte) 1);

						byte stat = prevStatus.mStatus; 
						return createResultStatus(stat, curArea);
					}
					else
					{
						// Status 2 closes the current line and retries the same child through i--.
						// A line holding only a leader area stays as curLine, so the retried child
						// is added to that same line.
						if (LineArea.hasEndOfLine(curLine))
						{
							curLine.setAlignLast();
						}

						curLine.updateRectangle((byte) 0);
						curArea.addChild(aTree.mIdMgr, curLine);

						// Add Leader
						if (doHangingIndent)
						{
							doHangingIndent(curArea, curLine, firstLineHangingIndent);
							doHangingIndent = false;
						}
						// Case is limited.  LEADER only???
						Vector linesChildren = curLine.mChildren;
						if(    linesChildren != null
							&& linesChildren.size() == 1
							&& linesChildren.firstElement() instanceof LeaderArea)
						{
							// do not discard
						}
						else
						{
							curLine = null;
						}

						i--;
					}
				}
			}
            // Add LEADER information
            if (prevStatus.mStatus != 2 
                && fobj instanceof FOLeader 
                && !prevStatus.mAreaList.isEmpty())
            {
                // A leader whose length is below -1 records that length as the first line's
                // hanging indent, unless the block sits in a list item body. The leader area
                // itself is given zero width.
                LeaderArea leaderArea = (LeaderArea)prevStatus.mAreaList.firstElement();
                int leaderIndent = leaderArea.getLeaderLength();
                if(leaderIndent < -1)
                {
                    if(!(mParent instanceof FOListItemBody))
                    {
                        firstLineHangingIndent = leaderIndent;
                        doHangingIndent = true;
                    }
                    leaderArea.mCombinedRect.setAreaWidth(0);
                }
            }
        }
       
        // Reached only after every child has been laid out in sequence; the block is marked
        // rendered before its last line is closed.
        setRenderingStatus((byte) 1);
        
        // Copies keep-with-next-page from the last child area with positive height, unless this
        // block already has one.
        transferKeepWithNextFromChildArea(this,curArea);
        if (curLine != null)
        {
            curArea.addChild(aTree.mIdMgr, curLine);

            // Add Leader
            if (doHangingIndent)
            {
                doHangingIndent(curArea, curLine, firstLineHangingIndent);
            }

            // The last line area among the block's children gets last-line alignment. Its
            // rectangle is refreshed only when it is the line just added.
            LineArea lastLine = curLine;
            for (int i = 0; i < curArea.mChildren.size(); i++)
            {
                if (curArea.mChildren.elementAt(i) instanceof LineArea)
                    lastLine = (LineArea)curArea.mChildren.elementAt(i);
            }
            lastLine.setAlignLast();

            if (lastLine == curLine)
                lastLine.updateRectangle((byte) 0);
        }

        curArea.updateRectangle((byte) 1);
        // check 'break-before-after' status
        byte breakStatCode = getBreakAfterStatus(mAfterBreak);
        if (breakStatCode != 0)
        {
            return createResultStatus(breakStatCode, curArea);
        } 

        // During fake layout the line count is handed back to evaluateWidowCondition through
        // mFakeLines.
        if(mWidowEvaluationMode)
        {
           mFakeLines = actualLines;
        }

        return createResultStatus((byte) 0, curArea);
    }

    /**
     * Redraw the current block which is involved by Widow condition enabled
     */
    private Status reDrawBlock(AreaTree aTree, AreaObject curArea)
    {
        // Resets this block's render state and ids, empties the area's children and lays the same
        // area out again. Because mWidowLinesToDisplay is now set, that pass stops once the limit
        // is exceeded. A positive mPageBadStatusCount is lowered by one before the retry.
        unsetRenderStatus();
        curArea.clearId(aTree);
        // Clearing previous drawn area to redraw for Widow condition
        curArea.mChildren = new Vector();
        if( mPageBadStatusCount > 0) mPageBadStatusCount--;
        return doLayout(aTree, curArea);
    }

    /**
     * Evaluate the block using Fake layout system
     */
    private void evaluateWidowCondition(AreaTree aTree, AreaObject curArea,int actualLines)
    {
        // Turn off the widow check
        setCheckForWidowCondition(Boolean.FALSE);

        // Getting dimension information from current Area
        AreaInfo curAreaInfo = curArea.getAvailableAreaInfo(1);
        
        // Creating new direction to set block stack direction 
        Direction direction = new Direction(); 
        // The fake area keeps the current width but has unlimited height, so the block's lines are
        // counted without a height limit.
        direction.setBlockDir((byte) 1);
        
        AreaInfo widowAreaInfo = new AreaInfo(new AreaRectangle(curAreaInfo.mRectangle.width,Integer.MAX_VALUE),
                                              direction);
        
        // To create AreaObject for this block with given information
        AreaObject widowBlockArea = createAreaObject(aTree, widowAreaInfo, mProperties);
        updatePredefinedLength(widowBlockArea, widowAreaInfo);

        // Evaluation mode is on only around this call. mFakeLines starts at 0 and receives the
        // line count if the fake layout finishes normally.
        mWidowEvaluationMode = Boolean.TRUE;
        mFakeLines = 0;
        // Fake layout to evaluate widows
        Status widowStatus = doLayout(aTree, widowBlockArea);
        mWidowEvaluationMode = Boolean.FALSE;
 
        // When the fake pass finishes with fewer lines than the widows value, lines move off the
        // current area to make up the difference. Example: 5 lines fit, widows 3 and fake count 2
        // give 5 - (3 - 2) = 4 lines kept; the result is clamped at 0.
        if (widowStatus.mStatus == Status.OK &&
            getWidows() > 0 && getWidows() > mFakeLines)
        {
           // Widow condition violated
           // mark the no.of lines to be displayed in the current page to avoid the condition
           mWidowLinesToDisplay = actualLines - (getWidows() - mFakeLines);
           mWidowLinesToDisplay = mWidowLinesToDisplay > 0?mWidowLinesToDisplay:0;
           mFakeLines = 0;
        }
        else
        {
           // No Widow violation : able to render complete block in current Area
           mWidowLinesToDisplay = actualLines;
        }
     }


    /**
     * Checks for Widows/Orphan condition enabled for this block
     */
    private void checkWidowsAndOrphanCondition(Status prevStatus,int actualLines)
    {
       // Check for Orphans & Widows condition
       // If status is next then no need to check for orphan or widow condition 
       if(prevStatus.mStatus == 1 &&
          !"always".equals(mProperties.getProperty(AttrKey.FO_KEEP_TOGETHER)) &&
          actualLines > 1)
          {
              // Only status 1, with keep-together not set to always and more than one line opened,
              // is checked. If actualLines - 1 is below the orphans value, an orphan violation is
              // flagged for statusCheck to consume; otherwise a positive widows value requests
              // widow evaluation. Example: 2 lines opened and orphans 2 give 1 < 2, a violation.
              if((actualLines-1) < getOrphans())
              {
                  // Orphan violation Case
                  setOrphanConditionViolated(Boolean.TRUE);
              }
              else if(getWidows() >0)
              {
                  setCheckForWidowCondition(Boolean.TRUE);
              }
          }
     }


    /**
     * create a BlockArea object
     */
    public AreaObject createAreaObject(AreaTree aTree,
                                       AreaInfo aInfo,
                                       FOProperties prop)
    {
        AreaObject ar;

        // A resume area left from an earlier pass is reused after its unnecessary children are
        // removed. Otherwise a new BlockArea is built from this block's properties.
        ar = mResumeInfo.getCurrentArea();

        if (ar == null)
		{
            ar = new BlockArea(aTree, aInfo, mProperties);
		}
        else
		{
            ar.removeUnnecessaryChild();
		}

		// The area becomes this object's current area, and mIndentShift takes the start indent of
		// its block-direction space.
		setCurArea(ar);

        AreaInfo newInfo =  ar.getAvailableAreaInfo(1);
        mIndentShift  = newInfo.mStartIndent;

        return ar;
    }

    /**
     * calculates the status depending on the 'break-before' property.
     */
    protected byte getBreakBeforeStatus(byte breakCode)
    {
        // Maps break-before codes 1, 2, 3 and 4 to statuses 4, 10, 6 and 6; any other code means
        // no break.
        switch (breakCode)
        {
            case 1:
                return 4;
            case 2:
                return 10;
            case 3:
                return 6;
            case 4:
                return 6;
            default:
                return 0;
        }
    }

    /**
     * Status for break-after
     */
    protected byte getBreakAfterStatus(byte breakCode)
    {
        // Break-after counterpart: codes 1, 2, 3 and 4 give statuses 5, 11, 7 and 7, and any other
        // code gives 0.
        switch (breakCode)
        {
            case 1:
                return 5;
            case 2:
                return 11;
            case 3:
                return 7;
            case 4:
                return 7;
            default:
                return 0;
        }
    }

    /**
     * Returns false, and clears the single keep setting involved, when a status conflicts with a
     * keep: status 2 with keep-with-line, 10 or 11 with keep-with-column, or 1, 4, 5, 6 or 7 with
     * keep-with-page. Only the first matching case applies per call.
     */
    protected static boolean statusCheck(Status stat, FOLayoutable fobj)
    {
        if (stat.mStatus == 2 && fobj.getKeepWithLine() != 0)
        {
            fobj.setKeepWithLine((byte) 0);
            return false;
        }
        else if ((stat.mStatus == 11 || stat.mStatus == 10)
                                                && fobj.getKeepWithColumn() != 0)
        {
            fobj.setKeepWithColumn((byte) 0);
            return false;
        }
        else if ((stat.mStatus == 5 || stat.mStatus == 4 || 
				   stat.mStatus == 7 || stat.mStatus == 6 ||
				   stat.mStatus == 1) && fobj.getKeepWithPage() != 0)
        {
            fobj.setKeepWithPage((byte) 0);
            return false;
        }
        // To check Orphan Condition happed or not for any fobj
		else if (fobj instanceof FOBlockLevel && ((FOBlockLevel)fobj).getOrphanConditionViolated())
		{
            ((FOBlockLevel)fobj).setOrphanConditionViolated(Boolean.FALSE);
			// A pending orphan violation is consumed here. Both the flag and keep-with-page are
			// cleared, so this case fails the check only once.
			fobj.setKeepWithPage((byte) 0);
			return false;
		}
        return true;
    }

    public static void processKeepWithNext(Status stat, int idx, FOObject theObj, AreaTree aTree)
    {
        // Acts only on status 1 when the result has no areas or the object is an FOFlow, and never
        // for flow layout generators.
        if (stat.mStatus == 1 &&
            (stat.mAreaList == null || stat.mAreaList.isEmpty() ||
             theObj instanceof FOFlow) 
             && !(aTree.mGenerator instanceof FlowLayoutGenerator )            
            )
        {
            // areaChildren holds the areas already placed for theObj: the children of its current
            // area, or those of a NormalFlowReferenceArea at the head of the results.
            AreaObject aobj = theObj.getCurArea();
            int emptyCount = 0;

            XDOVector children = theObj.getChildren();
            Vector areaChildren = null;
            if (aobj != null)
            {
                areaChildren = aobj.mChildren;
            }
            else if (stat.mAreaList != null && !stat.mAreaList.isEmpty())
            {
                aobj = (AreaObject)stat.mAreaList.firstElement();
                if (aobj instanceof NormalFlowReferenceArea)
                   areaChildren = aobj.mChildren;
            }
            
            FOLayoutable fo1 = (FOLayoutable)children.elementAt(idx);
            aobj = ((FOObject)fo1).getCurArea();
            // If the child at idx already has a placed area of positive height in that list,
            // nothing is pulled back.
            if (aobj != null)
            {
                if (aobj.mCombinedRect.getAreaHeight() > 0)
                { 
                   if(areaChildren != null && areaChildren.contains(aobj))
                      return;//Current area was added to an object, so no need to go back
                }
            }
            
            int i;
            // Walks back from idx - 1. A sibling with keep-with-next-page and no earlier layout is
            // reset, its area is removed from its parent, and the emptyCount zero-height siblings
            // after it are reset too. A positive-height sibling stops the walk. Example: A (keep),
            // B (zero height), C at idx: B raises emptyCount to 1, then A and B are reset.
            for (i = idx - 1; i >= 0; i--)
            {
                fo1 = (FOLayoutable)children.elementAt(i);
                if (fo1.getKeepWithNextPage() != 0 && ((FOObject)fo1).mLayoutCount <= 0)
                {
                    fo1.setKeepWithNextPage((byte) 0);
                    fo1.unsetRenderStatus();

                    aobj = ((FOObject)fo1).getCurArea();
                    if (aobj != null)
                    {
                        aobj.clearId(aTree);
                        if (aobj.mParent != null)
                            // Remove this from parent which is already cleared up
                            aobj.mParent.mChildren.removeElement(aobj);
                    }

                    for (int j = i; emptyCount > 0; emptyCount--)
                    {
                        j++;
                        fo1 = (FOLayoutable)children.elementAt(j);
                        fo1.unsetRenderStatus();

                        aobj = ((FOObject)fo1).getCurArea();

                        if (aobj != null)
                        {
                            aobj.clearId(aTree);
                            if (areaChildren != null)
                                areaChildren.removeElement(aobj);
                        }
                    }
                }
                else
                {
                    aobj = ((FOObject)fo1).getCurArea();
                    
                    if (aobj != null)
                    {
                        if (aobj.mCombinedRect.getAreaHeight() > 0)
                            break;
                        else
                            emptyCount++;
                    }
                }
            }

            // If the walk passed the first child and theObj itself keeps with the next page
            // without earlier layouts, all of its placed areas are cleared.
            if (areaChildren != null && i < 0 && theObj instanceof FOLayoutable)
            {
                fo1 = (FOLayoutable)theObj;
                if (fo1.getKeepWithNextPage() != 0 
                    && ((FOObject)fo1).mLayoutCount <= 0)
                {
                    for (i = areaChildren.size() - 1; i >= 0; i--)
                    {
                        aobj = (AreaObject)areaChildren.elementAt(i);
                        aobj.clearId(aTree);
                    }
                    areaChildren.removeAllElements();
                }
            }
        }
    }

    /**
     * Scans children from the last. For a layoutable child with an area, a positive-height area
     * that has children returns whether its keep-with-next-page is set, and any other area with
     * that keep set returns true. Null children, or no such area, also return true.
     */
    private static boolean hasNoInnerArea(FOObject fobj)
    {
        XDOVector children = fobj.getChildren();
        if (children == null)
            return true;

        for (int i = children.size() - 1; i >= 0; i--)
        {
            FOObject child = (FOObject)children.elementAt(i);
            if (child instanceof FOLayoutable)
            {
                AreaObject aobj = child.getCurArea();
                if (aobj != null) 
                {
                    if (aobj.mCombinedRect.getAreaHeight() > 0
                        && aobj.mChildren != null
                        && !aobj.mChildren.isEmpty())
                        return aobj.getKeepWithNextPage() != 0;

                    if (aobj.getKeepWithNextPage() != 0)
                        return true;
                }
            }
        }

        return true;
    }

    private static boolean checkIsEmpty(AreaObject aobj)
    {
        if (aobj.mCombinedRect.getAreaHeight() > 0
            && aobj.mChildren != null && !aobj.mChildren.isEmpty())
        {
            AreaObject child;
            Vector children  = aobj.mChildren;
            for (int i = children.size() - 1; i >= 0; i--)
            {
                child = (AreaObject)children.elementAt(i);
                if (!checkIsEmpty(child))
                    return false;
            }
        }

        return true;
    }

    /**
     * Only the last child area with positive height is examined. Its nonzero keep-with-next-page
     * is copied to both the layout object and the area, and zero-height areas after it are
     * skipped.
     */
    public static void transferKeepWithNextFromChildArea(FOLayoutable folay, AreaObject fobj)
    {
        Vector children = fobj.mChildren;
        byte kwnp = 0;
        // Empty block should be handleed as continuous

        if (folay.getKeepWithNextPage() != 0)
            return;

        if (children == null || children.isEmpty())
            return;

        for (int i = children.size() - 1; i >= 0; i--)
        {
            AreaObject child = (AreaObject)children.elementAt(i);
            if (child.mCombinedRect.getAreaHeight() <= 0)
                continue;

            if ((kwnp = child.getKeepWithNextPage()) != 0)
            {
                folay.setKeepWithNextPage(kwnp);
                fobj.setKeepWithNextPage(kwnp);
            }
            break;
        }
    }

    protected void setTabStopInfo( FOProperties props, int defaultTabWidth, int maxWidth )
    {
        // The parsed stops are also stored in the properties under the tab-stop-info key, so code
        // holding these properties can read them without this object.
        String tsList = props.getProperty( AttrKey.FO_XDOFO_TAB_STOPS );
        mTabStopInfo = new TabStopInfo( tsList, defaultTabWidth, maxWidth );
        props.put( AttrKey.FO_XDOFO_TAB_STOP_INFO, mTabStopInfo );
    }

    public TabStopInfo getTabStopInfo()
    {
        return mTabStopInfo; 
    }

    /**
     * For Hanging Indent
     */
    public void doHangingIndent(AreaObject curArea, AreaObject curLine, int firstLineHangingIndent)
    {
        // Applies only when the line is the area's first child. With inline direction 2, only the
        // content width changes. Otherwise the line also moves. Example: indent -720 gives changeX
        // -720 and changeContentWidth 720.
        if (curArea.mChildren.indexOf(curLine) == 0)
        {
            if (curArea.mDir.getInlineDir() == 2)
                curLine.mCombinedRect.changeContentWidth(-firstLineHangingIndent);
            else
            {
                curLine.mCombinedRect.changeX(firstLineHangingIndent);
                curLine.mCombinedRect.changeContentWidth(-firstLineHangingIndent);
            }
        }
    }

    private void setDigitSubstitution(String s)
    {
        // Matching is case-insensitive; null or any other value keeps the current mode.
        if (s == null) return;
        if (s.equalsIgnoreCase("none"))
        {
            mDigitSubst = DS_NONE;
        }
        else if (s.equalsIgnoreCase("hindi"))
        {
            mDigitSubst = DS_HINDI;
        }
    }

    // Maps the digit-substitution setting to the Arabic number shaping mode.
    private int getBidiEngineArabicNumberShaping(int oldShaping)
    {
        // The locale-dependent mode returns oldShaping, so the engine keeps its existing setting.
        int result = oldShaping;
        switch (mDigitSubst)
        {
        case DS_HINDI:
            result = 2;
            break;
        case DS_NONE:
            result = 1;
            break;
        default:
            break;
        }
        return result;
    }
}
