/*
 * Represents a table body: a block area with no padding or margin whose children are rows. It
 * sizes itself from those rows, treating predefined sizes as minimums, and passes capped
 * predefined sizes down to them. countCellNum and reFormat support splitting columns and cast
 * every child to TableRow. Flow output writes each row and then empties the child list.
 * changeLastRowHeight stretches the body and its last row by the same amount.
 */
package oracle.xdo.template.fo.area;

import java.util.Vector;

import oracle.xdo.generator.Generator;
import oracle.xdo.generator.pseudo.FlowLayoutGenerator;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.BorderContainer;
import oracle.xdo.template.fo.datatype.CombinedRectangle;
import oracle.xdo.template.fo.datatype.FOProperties;

public class TableBody extends BlockArea {

    /**
     * Performs none of the setup done by the three-argument constructor.
     */
    public TableBody() {}
    
    /**
     * Sets every field directly instead of using a superclass constructor with arguments. The max
     * height is copied only when positive, and the id is registered against the current page
     * number.
     */
    public TableBody(AreaTree aTree, AreaInfo aInfo, FOProperties prop)
    {
        // Table Body does not have margin, padding
        if( aInfo.getMaxHeight() > 0 ){
            mMaxHeight = aInfo.getMaxHeight();
        }
        mPredefinedHeight = aInfo.mPredefinedHeight;
        mPredefinedWidth  = aInfo.mPredefinedWidth;
        setId( aTree.mIdMgr, prop.getProperty(AttrKey.FO_ID), aTree.getCurPageNumber(), aTree.mFormat );        
        mAvailableInfo  = new AreaInfo();
        mDir            = aTree.mDirPool.getDirection(prop.getProperty(AttrKey.FO_WRITING_MODE));
        mEdge           = aTree.mEdgePool.getEdge(mDir);
        mBorder         = BorderContainer.getBorderContainer(prop, mEdge, aTree.mColorPool);
        mPadding        = null;
        mMargin         = null;
        // Padding and margin are null here, so the rectangle is built from the area, the border
        // and the reference orientation.
        mCombinedRect   = new CombinedRectangle(aInfo.mRectangle, mPadding, mBorder, mMargin, mReferenceOrientation);
        setKeepWithNext(prop);
   }

    /**
     * Caps the predefined sizes at the space the superclass reports, exactly as the table does, so
     * they never exceed the available space.
     */
    public AreaInfo getAvailableAreaInfo( int dir ){
          AreaInfo aInfo = super.getAvailableAreaInfo(dir);
          int newWidth = mPredefinedWidth, newHeight = mPredefinedHeight;
          if( newWidth > aInfo.mRectangle.width ){
            newWidth = aInfo.mRectangle.width;
          }
          if( newHeight > aInfo.mRectangle.height ){
            newHeight = aInfo.mRectangle.height;
          }
          aInfo.setPredefinedInfo(newWidth, newHeight);
          return aInfo;
    }    

    /**
     * Direction 3 sums the child heights and takes the widest child; any other direction sums the
     * widths and takes the tallest child. Predefined sizes act as minimums.
     */
    public void updateRectangle(byte stackDir)
    {
        int newWidth =0 , newHeight =0, targetDir;
        if (stackDir == 1) {
            targetDir = mDir.getBlockDir();
        } else {
            targetDir = mDir.getInlineDir();
        }

        int len = mChildren.size();
        AreaObject ar;
        for (int i = 0; i < len; ++i) {
            ar = (AreaObject)mChildren.elementAt(i);
            if (targetDir == 3) {
                newHeight += ar.mCombinedRect.getAreaHeight();
                if ( newWidth < ar.mCombinedRect.getAreaWidth())
                    newWidth = ar.mCombinedRect.getAreaWidth();
            } else {
                newWidth += ar.mCombinedRect.getAreaWidth();
                if ( newHeight < ar.mCombinedRect.getAreaHeight())
                    newHeight = ar.mCombinedRect.getAreaHeight();
            }
        }
        if ( newHeight < mPredefinedHeight )
            newHeight = mPredefinedHeight;
        if ( newWidth < mPredefinedWidth )
            newWidth = mPredefinedWidth;
        if (targetDir == 3) {
            mCombinedRect.setContentHeight(newHeight);
            mCombinedRect.setContentWidth(newWidth);
        } else  {
            mCombinedRect.setContentHeight(newHeight);
            mCombinedRect.setContentWidth(newWidth);
        }
    }

        
    /**
     * Measures with the first row's column widths. The header columns are added first, then
     * columns from max(startCell, rowHeaderCount) until the total exceeds width, and that index is
     * returned. Example: widths 10,20,30,40 with one header column, startCell 1 and width 55 give
     * 30 at i=1 and 60 at i=2, so the result is 2.
     */
    public int countCellNum( int startCell, int rowHeaderCount, int width ){
        int length = mChildren.size();
        TableRow tr = null;
        Vector tc = null;
        int cellLenTotal = 0;
        if( length > 0 ){
            tr = (TableRow)mChildren.elementAt(0);
            tc = tr.mColumnInfoServer.getTableColumnInfo();
            for( int i=0; i<rowHeaderCount; ++i ){
                cellLenTotal += tr.getColumnWidth(i);
            }
            for( int i=Math.max( startCell, rowHeaderCount); i<tc.size(); ++i ){
                cellLenTotal += tr.getColumnWidth(i);
                if( cellLenTotal > width ){
                    // If the first column added already overflows, the index moves on by one so at
                    // least one column is taken. When that was the last column, the result becomes
                    // Integer.MAX_VALUE.
                    if( i==Math.max(startCell, rowHeaderCount) ){
                        if( ++i == tc.size() ){
                            i = Integer.MAX_VALUE;
                        }
                    }
                    return i;
                }
            }
        }
        // An empty body, or columns that all fit, also give Integer.MAX_VALUE.
        return Integer.MAX_VALUE;
    }

    public void reFormat( int rowHeaderCount, int startCell, int endCell){
        int length = mChildren.size();

        for( int i=0;i<length;++i ){
            TableRow tr = (TableRow)mChildren.elementAt(i);
            tr.reFormat(rowHeaderCount, startCell, endCell);
        }
    }
        
    /**
     * Clearing the children after writing means a second call writes nothing.
     */
    public void doFlowOutput( FlowLayoutGenerator gen ){
        int len = mChildren.size();
        AreaObject area;
        for( int i = 0; i < len; ++i ){
            area = (AreaObject)mChildren.elementAt(i);
            area.doFlowOutput(gen);
        }
        mChildren.removeAllElements();
    }

    /**
     * Grows the body's area height by diff. It then scans backwards and applies the same diff only
     * to the last child that is a TableRow.
     */
    public void changeLastRowHeight( int diff ){
        int len = mChildren.size();
        mCombinedRect.changeAreaHeight(diff);
        for( int i=len-1;i>=0;--i ){
            AreaObject area = (AreaObject)mChildren.elementAt(i);
            if( area instanceof TableRow ){
                TableRow tr = (TableRow)area;
                tr.changeHeight(diff);
                break;
            }
        }
    }

    protected Generator.LayoutArea getAreaType()
    {
        return Generator.LayoutArea.TABLE_BODY;
    }
}
