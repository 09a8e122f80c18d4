/*
 * Inline container area that gathers justification data from its children and later spreads extra
 * line width across them. addChild raises the baseline to the largest child offset and sums
 * variable-length leaders, spaces and a bidi flag up the tree. doJustifyLeader and doJustifySpace
 * walk the same tree. Each shifts an area right by diff for every stretchable item before it,
 * widens the stretchable items and rebuilds container widths from their children. duplicate makes
 * a shallow copy that has its own rectangle.
 */
package oracle.apps.xdo.template.fo.area;

import oracle.apps.fnd.common.VersionInfo;
import oracle.apps.xdo.template.fo.IDManager;
import oracle.apps.xdo.template.fo.datatype.CombinedRectangle;
import oracle.apps.xdo.template.fo.datatype.FOProperties;

public class InlineArea extends AreaObject
{

	// leader/space counts collected from the children, used for justification
short mVariableAreaNum;
short mSpaceAreaNum;
public boolean mHasBidi;


private int mTextLineHeight = -1;

// <<-- FieldsHeader -->>
  /********************************************************************
   Fields
  ********************************************************************/
  public static final String RCS_ID = "$Header$";


  public static final boolean RCS_ID_RECORDED =
    VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.template.fo.area");



// <<-- MethodsHeader -->>
  /******************************************************************
   Constructors
  ******************************************************************/
  public InlineArea()
  {
    super();
  }

// <<-- StateHeader -->>
  /******************************************************************
   State Constructor
  Synopsis
   Constructs the InlineArea with specified parameters.
  Explanation

  ******************************************************************/
  public InlineArea(  AreaTree at,  AreaInfo ai,  FOProperties properties )
  {
    super( at, ai, properties );
    mVariableAreaNum = 0;
    mSpaceAreaNum = 0;
    mHasBidi = false;

  }


// </method>

// <method>
  /******************************************************************
   * addChild
  Synopsis
   Add specified child to the parent AreaObject. The child is added
   to children. Inline specific information is brought up from the
   child to the parent area.
  ******************************************************************/
  @Override
  public void addChild( IDManager idm, AreaObject child )
  {
    // A null child is ignored and counted nowhere.
    if( child == null )
      return;
    if( mBaselinePos < child.mBaselinePos )
      mBaselinePos = child.mBaselinePos;
    // A leader of length -1 stretches; a leader with a fixed length falls through to the tests
    // below.
    if( child instanceof LeaderArea &&
        ((LeaderArea) child).getLeaderLength() == -1 )
      {
        mVariableAreaNum++;
      }
    else if( child instanceof SpaceArea )
      mSpaceAreaNum++;
    else if( child instanceof InlineArea )
      {
        // A nested inline adds the totals it holds at this moment, so its own children must be
        // added before it is added here, or they are missed.
        mVariableAreaNum += ((InlineArea) child).mVariableAreaNum;
        mSpaceAreaNum += ((InlineArea) child).mSpaceAreaNum;
        mHasBidi |= ((InlineArea) child).mHasBidi;
      }
    else if( child instanceof GlyphArea )
      {
        mHasBidi |= ((GlyphArea) child).mHasBidi;
      }
    super.addChild( idm, child );
  }
// </method>

// <method>
  /******************************************************************
   * doJustifyLeader
  Synopsis
   Justify variable-length leaders to match the specified allocated width.

  ******************************************************************/
  public int doJustifyLeader(int base,     int diff)
  {
    int baseOff = diff*base;

    if( baseOff > 0 )
      mCombinedRect.moveLocation(baseOff,0);

    try
      {
        // the cast fails for non-leader areas, which are handled below
        LeaderArea la = (LeaderArea) this;
        if( la.getLeaderLength() >= 0 )
          return 0;
        la.mCombinedRect.changeContentWidth(diff);
        return 1;
      }
    catch( Exception ex )
      {
      }

    if( mChildren != null )
      {
        int spaces;
        int newWidth;
        // A childless container keeps its own width; otherwise the width is rebuilt as the sum of
        // the children's area widths after they have been adjusted.
        if( mChildren.size() == 0 )
          newWidth  = mCombinedRect.getContentWidth();
        else newWidth = 0;
        AreaObject currentChild = null;
        InlineArea child;
        spaces      = 0;

        int nrChildren = mChildren.size();
        for( int i = 0; i < nrChildren; i++ )
          {
            try
              {
                // A child that is not an InlineArea is skipped and adds nothing to the new width.
                child = (InlineArea) mChildren.elementAt(i);
              }
            catch( ClassCastException cce )
              {
                continue;
              }

            spaces  += child.doJustifyLeader(spaces,diff );

            newWidth += child.mCombinedRect.getAreaWidth();

          }
        mCombinedRect.setContentWidth(newWidth);

        return spaces;
      }
    return 0;
  }
// </method>

  public int doJustifySpace(int base,      int diff)
  {
    int baseOff = diff*base;
    int spaces = 0;

    if( baseOff > 0 )
      mCombinedRect.moveLocation(baseOff,0);


    try
      {
        // the cast fails for non-space areas, which are handled below
        ((SpaceArea) this).mCombinedRect.changeContentWidth(diff);
        return 1;
      }
    catch( Exception ex )
      {
      }


    if( mChildren != null )
      {
        AreaObject currentChild = null;
        InlineArea child;
        int newWidth;
        if( mChildren.size() == 0 )
          newWidth  = mCombinedRect.getContentWidth();
        else newWidth = 0;

        int nrChildren = mChildren.size();
        for( int i = 0; i < nrChildren; i++ )
          {
            try
              {
                child = (InlineArea) mChildren.elementAt(i);
              }
            catch( ClassCastException cce )
              {
                continue;
              }

            spaces  += child.doJustifySpace(spaces,diff );
            newWidth += child.mCombinedRect.getAreaWidth();
          }


        int adjusted = mCombinedRect.getAreaWidth()-mCombinedRect.getContentWidth();
        mCombinedRect.setContentWidth(newWidth);

      }
    return spaces;
  }



  /**
   * The copy is a plain InlineArea made with the no-argument constructor, so the leader and space
   * counts, mHasBidi and mTextLineHeight are not carried over.
   */
  public Object duplicate()
  {
    InlineArea ia = new InlineArea();
        copySlots(ia);
    return ia;
  }



/**
   * Copies the slots of this area to the given area
   *
   * @param ia
   */
  protected void copySlots(InlineArea ia)
  {
      // Only the rectangle is copied into a new object; the other slots are assigned directly, so
      // object-valued ones such as mParent are shared with the source.
      ia.mCombinedRect = new CombinedRectangle(mCombinedRect);

    ia.mBaselinePos = mBaselinePos;
    ia.mBaselineShift = mBaselineShift;
    ia.mVerticalAlign = mVerticalAlign;
    ia.mEndIndent = mEndIndent;

    ia.mId = mId;

    ia.mOutputStatus = mOutputStatus;

    ia.mParent = mParent;

    ia.mPredefinedHeight = mPredefinedHeight;
    ia.mPredefinedWidth = mPredefinedWidth;

    ia.mStartIndent = mStartIndent;

    ia.mTextDecoration = mTextDecoration;

    ia.mBg = mBg;
    ia.mBorder = mBorder;
    ia.mDir = mDir;
    ia.mEdge = mEdge;
    ia.mMargin = mMargin;
    ia.mPadding = mPadding;

  }

    @Override
    public void setTextLineHeight( int textLineHeight )
    {
        mTextLineHeight = textLineHeight;
    }


  @Override
  public int getTextLineHeight()
  {
      // Computed lazily: a childless area caches its area height on the first call, while an area
      // with children keeps -1 until setTextLineHeight supplies a value.
      if( mTextLineHeight < 0 && mChildren.size() == 0 )
          mTextLineHeight = mCombinedRect.getAreaHeight();

      return mTextLineHeight;
  }

}
