/*
 * Renders a tab as a leader of fixed length, starting at zero, with a maximum width taken from the
 * width of the rectangle it was given. setTabStyle maps a style name to a leader pattern and
 * setDataWidth sets the data width directly. doOutput draws the leader in paged output, while
 * doFlowOutput emits a tab with the current font and colours.
 */
package oracle.xdo.template.fo.area.xdofo;

import oracle.xdo.generator.Generator;
import oracle.xdo.generator.pseudo.FlowLayoutGenerator;
import oracle.xdo.template.fo.area.AreaInfo;
import oracle.xdo.template.fo.area.AreaTree;
import oracle.xdo.template.fo.area.LeaderArea;
import oracle.xdo.template.fo.datatype.FOProperties;

public class TabArea extends LeaderArea {

    protected int  mMaxWidthLimit;
    protected int  mTabType;

    public TabArea (AreaTree aTree, AreaInfo areaInfo, FOProperties prop) {
	super(aTree, areaInfo, prop);
        mLeaderLength = 0;
        mIsVariableLength = false;
        mMaxWidthLimit = areaInfo.mRectangle.width;
        mTabType = 0;
    }

    public int getTabType()
    {
        return mTabType;
    }

    public void setTabType(int tabType)
    {
        mTabType = tabType;
    }

    /**
     * The pattern codes are space 0, rule 1 and dots 2; middle-dots and hyphen install a
     * one-character pattern and use 3. Any other name leaves the pattern unchanged, and a null
     * name throws.
     */
    public void setTabStyle(String tabStyle)
    {
        if (tabStyle.equals("space"))
        {
            mLeaderPattern = 0;
        } else if (tabStyle.equals("dots"))
        {
            mLeaderPattern = 2;
        } else if (tabStyle.equals("rule"))
        {
            mLeaderPattern = 1;
        } else if (tabStyle.equals("middle-dots"))
        {
            setLeaderPattern(String.valueOf('\u00B7'), mLeaderLength, -1);
            mLeaderPattern = 3;
        } else if (tabStyle.equals("hyphen"))
        {
            setLeaderPattern("-", mLeaderLength, -1);
            mLeaderPattern = 3;
        } 
    }

    public void setDataWidth(int dataWidth) {
	mDataWidth = dataWidth;
    }

    public int getMaxWidthLimit()
    {
        return mMaxWidthLimit;
    }

    /**
     * A space leader with text decoration 1 is drawn as a rule for this call only, and the saved
     * pattern is restored afterwards so the area's state is unchanged. A plain space leader still
     * gets its background drawn after the parent output.
     */
    public void doOutput(Generator gen)
    {
        byte leaderPatternSav = mLeaderPattern;
        if (mLeaderPattern == 0 &&
            mTextDecoration == 1)
        {
            mLeaderPattern = 1;
        }
        super.doOutput(gen);
        // a space leader still needs its background drawn
        if (mLeaderPattern == 0)
        {
            calculateAbsolutePosition();
            outBackground(gen);
        }
        mLeaderPattern = leaderPatternSav;
    }
   
    public void doFlowOutput(FlowLayoutGenerator gen)
    {
        // Font, text colour and, when present, background colour are set before addTab so the
        // generator applies them to the tab.
        getFont(gen);

        gen.setColor(mCol.mR, mCol.mG, mCol.mB); 

        if (mBg != null && mBg.mCol != null) {
            gen.setBackgroundColor(mBg.mCol.mR, mBg.mCol.mG, mBg.mCol.mB); 
        }
        
        gen.setFont(mFontFamily,
                    mFontStyle,
                    mFontSize,
                    mTextDecoration);
        gen.addTab();
    }
}
