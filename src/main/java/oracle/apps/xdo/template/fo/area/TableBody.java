/*
 * Holds table rows as its children for a table body, header or footer. The constructor sets up
 * ids, direction, border and a rectangle from the given AreaInfo. updateRectangle then sizes the
 * area from its children. countCellNum and reFormat work on the rows for column splitting, and
 * doFlowOutput writes every child before dropping them all.
 */
package oracle.apps.xdo.template.fo.area;

import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.apps.xdo.generator.pseudo.FlowLayoutGenerator;
import oracle.apps.xdo.template.fo.datatype.AttrKey;
import oracle.apps.xdo.template.fo.datatype.BorderContainer;
import oracle.apps.xdo.template.fo.datatype.CombinedRectangle;
import oracle.apps.xdo.template.fo.datatype.FOProperties;

/**
 * Class for table body, table header, and table footer areas.
 *
 * Row area objects will be the children of this area
 */
public class TableBody extends BlockArea
{
  public static final String RCS_ID = "$Header$";
  public static final boolean RCS_ID_RECORDED =
      VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.template.fo.area");


  public TableBody()
  {
    super();
  }


  public TableBody( AreaTree top, AreaInfo info, FOProperties attributeSet )
  {
    // Max height is copied only when positive; otherwise the field keeps whatever value it already
    // held.
    if ( info.getMaxHeight() > 0 )
      mMaxHeight = info.getMaxHeight();

    mPredefinedHeight = info.mPredefinedHeight;
    mPredefinedWidth = info.mPredefinedWidth;

    setId( top.mIdMgr,
           attributeSet.getProperty(AttrKey.FO_ID),
           top.getCurPageNumber(),
           top.mFormat );
    mAvailableInfo = new AreaInfo();

    mDir = top.mDirPool.getDirection( attributeSet.getProperty(AttrKey.FO_WRITING_MODE) );
    mEdge = top.mEdgePool.getEdge( mDir );
    mBorder = BorderContainer.getBorderContainer( attributeSet, mEdge, top.mColorPool );

    // we don't support padding propery for these areas
    mPadding = null;
    // we don't support margin propery for these areas
    mMargin = null;

    // Padding and margin are null at this point, so the rectangle wraps the content with the
    // border alone.
    mCombinedRect = new CombinedRectangle( info.mRectangle, mPadding, mBorder,
                                           mMargin, mReferenceOrientation );
    setKeepWithNext( attributeSet );

    return;
  }


  public AreaInfo getAvailableAreaInfo( int paraCnt )
  {
    AreaInfo newInfo = super.getAvailableAreaInfo( paraCnt );
    // check with predefined values
    int preW = mPredefinedWidth, preH = mPredefinedHeight;
    // Clamps the predefined size to the space the parent offers; for example, a predefined width
    // of 8000 with 6000 available gives 6000.
    if ( preW > newInfo.mRectangle.width )
      preW = newInfo.mRectangle.width;
    if ( preH > newInfo.mRectangle.height )
      preH = newInfo.mRectangle.height;
    newInfo.setPredefinedInfo( preW, preH );

    return ( newInfo );
  }



  public void updateRectangle( byte align )
  {
    int curCoor = 0, maxCoor = 0;

    byte dir;

    // 1: block alignment
    if ( align == 1 )
      dir = mDir.getBlockDir();
    else
      dir = mDir.getInlineDir();

    int size = mChildren.size();
    for ( int cid = 0; cid < size; cid++ )
    {
      AreaObject child = (AreaObject)mChildren.elementAt( cid );
      // 3: top to bottom
      if ( dir == 3 )
      {
        // In top-to-bottom flow the heights stack and the width is the widest child; rows 10 and
        // 20 high, 100 and 120 wide, give a content size of 30 by 120.
        curCoor += child.mCombinedRect.getAreaHeight();
        if ( maxCoor < child.mCombinedRect.getAreaWidth() )
          maxCoor = child.mCombinedRect.getAreaWidth();
      }
      else
      {
        // In any other direction the widths add up and the height is the tallest child.
        maxCoor += child.mCombinedRect.getAreaWidth();
        if ( curCoor < child.mCombinedRect.getAreaHeight() )
          curCoor = child.mCombinedRect.getAreaHeight();
      }
    } // for

    // here we assume the child areas in this area have the same orientation
    // with this one.

    // check with predefined values
    if ( curCoor < mPredefinedHeight )
      curCoor = mPredefinedHeight;
    if ( maxCoor < mPredefinedWidth )
      maxCoor = mPredefinedWidth;

    // Both branches set the same values, so the final size here does not depend on dir.
    if ( dir == 3 )
    {
      mCombinedRect.setContentHeight( curCoor );
      mCombinedRect.setContentWidth( maxCoor );
    }
    else
    {
      mCombinedRect.setContentHeight( curCoor );
      mCombinedRect.setContentWidth( maxCoor );
    }

    return;
  }


  public int countCellNum( int prevRight, int nextLeft, int isRTL )
  {
    int size = mChildren.size();
    int count = 0;

    if ( size > 0 )
    {
      // Only the first row's column widths are used, and the children must be TableRow objects.
      TableRow tRow = (TableRow)mChildren.elementAt( 0 );

      Vector columns =  tRow.mColumnInfoServer.getTableColumnInfo();

      for ( int i = 0; i < nextLeft; i++ )
      {
        count += tRow.getColumnWidth( i );
      }

      // Continues the width sum from max(prevRight, nextLeft) and returns the first column at
      // which the sum exceeds isRTL. With widths 5,5,5,5, nextLeft 0, prevRight 2 and isRTL 7, it
      // sums 5 then 10 and returns 3.
      for ( int i = Math.max( prevRight, nextLeft ); i < columns.size(); i++ )
      {
        count += tRow.getColumnWidth( i );
        if ( count > isRTL )
        {
          // If the very first scanned column already overflows, the result moves one column
          // further, or to Integer.MAX_VALUE past the last column; with isRTL 3 above, it returns
          // 3.
          if ( i == Math.max( prevRight, nextLeft ) )
            i = ( ++i == columns.size() ? Integer.MAX_VALUE : i );
          return ( i );
        }
      }
    }

    // Returned when there are no rows or the widths never exceed isRTL.
    return ( Integer.MAX_VALUE );
  }


  public void reFormat( int prevRight, int nextLeft, int isRTL )
  {
    int size = mChildren.size();
    for ( int i = 0; i < size; i++ )
    {
      TableRow tRow = (TableRow)mChildren.elementAt( i );

      tRow.reFormat( prevRight, nextLeft, isRTL );
    }

    return;
  }



   /**
   * Do flow layout format output
   *
   * @param gen Generator object for outputting the result
   */
  public void doFlowOutput( FlowLayoutGenerator gen )
  {

    final int size = mChildren.size();
    for ( int id = 0; id < size; id++ )
    {
      AreaObject child = (AreaObject)mChildren.elementAt( id );
      child.doFlowOutput( gen );
    } // for

    // Children are cleared after output, so a later call writes nothing again for these rows.
    mChildren.removeAllElements();
  }
}
