/*
 * Lays out a table area and writes it to either a positioned generator or a flow generator. The
 * constructor reads the summary, row-header settings, fixed height, border collapse, alignment,
 * layout and raw width from the properties. updateRectangle sizes the table from its children.
 * doOutput then positions it and writes the headers, the bodies and finally the footer.
 * doFlowOutput uses bits of mOutputStatus so the table is started once and ended once across
 * repeated calls, and it needs setColumnServer to have been called first. countCellNum and
 * reFormat pass column-splitting work down to each child body.
 */
package oracle.xdo.template.fo.area;

import java.util.Properties;

import oracle.xdo.generator.Generator;
import oracle.xdo.generator.pseudo.FlowLayoutGenerator;
import oracle.xdo.template.fo.IDManager;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.Color;
import oracle.xdo.template.fo.datatype.FOProperties;
import oracle.xdo.template.fo.datatype.WrapperElement;
import oracle.xdo.template.fo.elements.table.TableColumnInfoServer;
import oracle.xdo.template.fo.util.Convert;

public class TableArea extends BlockContainerArea implements Cloneable, WrapperElement {

    /**
     * Alignment codes are stored in mTableAlign and passed unchanged to the flow generator's
     * setAlignment. There is no separate code for "left", which maps to TA_START.
     */
    public static final byte TA_START = 3;
    public static final byte TA_END = 5;
    public static final byte TA_RIGHT = 2;
    public static final byte TA_CENTER = 4;

    /**
     * Codes for the table-layout property. Fixed is the default whenever the property is absent or
     * has any other value.
     */
    public static final short TL_AUTO = 0;
    public static final short TL_FIXED = 1;
    
    private TableColumnInfoServer mColumnInfoServer;
    private TableFooter mTableFooter;
    private String mTableSummary;
    /**
     * Index 0 holds the row-header count, and any further entries hold the accessible row-header
     * indexes in the order given; see getRowHeaderIndex.
     */
    private int[] mRowHeaderCount;
    private byte mTableAlign = TA_START;
    /**
     * The requested fixed height, capped at the available height, or zero when unset.
     * mFixedHeightDiff is how far it exceeds the laid-out height: updateRectangle computes it and
     * doOutput uses it to stretch the last body row.
     */
    private int mFixedHeight;
    private int mFixedHeightDiff;
    private short mTableLayout = TL_FIXED;
    /**
     * Kept as the raw property string and handed as-is to the flow generator's setTableWith.
     */
    private String width = null;
    
    public TableArea(AreaTree aTree, AreaInfo aInfo, FOProperties prop )
    {
        super(aTree, aInfo, prop);
        // Defaults to an empty summary when the attribute is absent.
        mTableSummary = prop.getProperty(AttrKey.FO_XDOFO_TABLE_SUMMARY, "");

        String rhcount = prop.getProperty(AttrKey.FO_XDOFO_ROW_HEADER_COUNT);
        String accrh   = prop.getProperty(AttrKey.FO_XDOFO_ACC_ROW_HEADER);
        mRowHeaderCount = getRowHeaderIndex(rhcount, accrh);

        String val = prop.getProperty(AttrKey.FO_XDOFO_FIXED_HEIGHT);
        if(val != null)
        { 
            mFixedHeight = Convert.convertLength(val);
            // The fixed height is capped at the available rectangle height, so 300000 requested
            // against 200000 available gives 200000. A positive result also raises mMaxHeight when
            // it is larger.
            if( mFixedHeight > aInfo.mRectangle.height )
            {
                mFixedHeight = aInfo.mRectangle.height;
            }
            if( mFixedHeight>0 && mFixedHeight > mMaxHeight )
            {
                mMaxHeight = mFixedHeight;
            }
        }
        mBorderCollapse = TableCell.getBorderCollapseProperty( prop, 0);
        // A predefined width narrower than the current content width shrinks the content. A wider
        // value, or -1, leaves the content unchanged.
        if( mPredefinedWidth != -1 && 
            mPredefinedWidth < mCombinedRect.getContentWidth() )
        {
            mCombinedRect.setContentWidth( mPredefinedWidth );
        }
        // The column server starts empty, so setColumnServer must run before doFlowOutput, which
        // reads the column count from it.
        mColumnInfoServer = null;
        mTableFooter = null;
        mTableAlign = retrieveTableAlign(prop);
        mTableLayout = retrieveTableLayout(prop);
        this.width = prop.getProperty(AttrKey.FO_WIDTH);
    }
    
    /**
     * Only the exact strings "auto" and "fixed" are recognised. Null or any other value yields
     * TL_FIXED.
     */
    private short retrieveTableLayout(FOProperties prop)
    {
        short tl = TL_FIXED;
        String s = prop.getProperty(AttrKey.FO_TABLE_LAYOUT, null);
        if (s != null)
        {
            if ("auto".equals(s))
            {
               tl = TL_AUTO; 
            }
            else if ("fixed".equals(s))
            {
                tl = TL_FIXED;
            }
        }
        return tl;
    }

    /**
     * Reads the align attribute, defaulting to "start". "left" is treated as start, and
     * unrecognised values also fall back to TA_START.
     */
    private byte retrieveTableAlign(FOProperties prop)
    {
        byte ta = TA_START;
        String s = prop.getProperty(AttrKey.FO_XDOFO_ALIGN, "start");
        if ("start".equals(s))
        {
            ta = TA_START;
        }
        else if ("end".equals(s))
        {
            ta = TA_END;
        }
        else if ("center".equals(s))
        {
            ta = TA_CENTER;
        }
        else if ("left".equals(s))
        {
            ta = TA_START;
        }
        else if ("right".equals(s))
        {
            ta = TA_RIGHT;
        }
        return ta;
    }
    
    /**
     * Resets the row-header count to 0 unless it is at most the column count minus one. With 3
     * columns, a count of 2 is kept but a count of 3 becomes 0, so at least one non-header column
     * remains.
     */
    public void setColumnServer(TableColumnInfoServer  info )
    {
        mColumnInfoServer = info;
        if( mRowHeaderCount[0] > mColumnInfoServer.getColumnCount()-1 ){
            mRowHeaderCount[0] = 0;
        }
    }

    /**
     * Drops a header when the first child is already a header, and drops a footer when the last
     * child is already a footer. Every other child goes to the superclass.
     */
    public void addChild( IDManager idMgr, AreaObject area ){
        if( area instanceof TableHeader &&
            mChildren != null &&
            mChildren.size()>0 &&
            mChildren.firstElement() instanceof TableHeader ){
            return;
        }else if( area instanceof TableFooter &&
                  mChildren != null &&
                  mChildren.size()>0 &&
                  mChildren.lastElement() instanceof TableFooter ){
            return;
        }
        super.addChild(idMgr, area);
    }


    /**
     * Uses the block direction for stackDir 1 and the inline direction otherwise. For direction 3,
     * children stack vertically: heights are summed and the widest child sets the width; otherwise
     * widths are summed and the tallest child sets the height.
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
        // Predefined sizes act as minimums for the content size.
        if ( newHeight < mPredefinedHeight )
            newHeight = mPredefinedHeight;
        if ( newWidth < mPredefinedWidth )
            newWidth = mPredefinedWidth;
        
        mCombinedRect.setContentHeight(newHeight);
        mCombinedRect.setContentWidth(newWidth);

        // With a fixed height of 100000 and an area height of 80000, the difference is 20000 and
        // the area height becomes 99998. The difference is kept for doOutput even when it is zero
        // or negative.
        if( mFixedHeight > 0 ){
            mFixedHeightDiff = mFixedHeight - mCombinedRect.getAreaHeight();
            if( mFixedHeightDiff > 0 ){
                mCombinedRect.setAreaHeight( mFixedHeight-2 );
            }
        }
     }

    /**
     * Passes the predefined width and height down to children, each capped at the space the
     * superclass reports. For example, a predefined width of 500000 with 400000 available gives
     * 400000.
     */
    public AreaInfo getAvailableAreaInfo(int dir)
    { 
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
         * Places the table inside the parent's content box according to mTableAlign.
         */
        protected void calculateAbsolutePosition()
        {
                byte dir = getOrientationDir().getInlineDir();
                int pw = mParent.mCombinedRect.getContentWidth();
                int px = mParent.mCombinedRect.getContentX();
                int cw = mCombinedRect.getAreaWidth();
                int cx = mCombinedRect.getAreaX();
                int py = mParent.mCombinedRect.getContentY();
                // Case for inline direction other than 2. End and right place the table at the far
                // edge, start keeps its own x offset, and center splits the space left after the
                // offset. A negative leftover is clamped to 0, so a table wider than its parent
                // starts at the parent edge. Example: pw 600, cw 400, cx 20 centres at px+20+90.
                if (dir != 2)
                {
                    switch(mTableAlign)
                    {
                    case TA_END:
                    case TA_RIGHT:
                        int diff = pw - cw;
                        if (diff < 0) diff = 0;
                        diff = px + diff;
                        mCombinedRect.moveLocation(diff, py);
                        break;
                    case TA_START:
                        mCombinedRect.moveLocation(px + cx, py);
                        break;
                    case TA_CENTER:
                        diff = pw - cw - cx;
                        if (diff < 0) diff = 0;
                        diff = px + cx + diff/2;
                        mCombinedRect.moveLocation(diff, py);
                        break;
                    }
                }
                else
                {
                    // Inline direction 2 mirrors the cases: start and right go to the far side,
                    // end goes to px, and nothing is clamped.
                    switch(mTableAlign)
                    {
                    case TA_START:
                    case TA_RIGHT:
                        int diff = pw - cw - cx;
                        diff = px + diff;
                        mCombinedRect.moveLocation(diff, py);
                        break;
                    case TA_CENTER:
                        diff = pw - cw - cx;
                        diff = px + diff/2;
                        mCombinedRect.moveLocation(diff, py);
                        break;
                    case TA_END:
                         mCombinedRect.moveLocation(px, py);
                         break;
                    }
                }
        }

    /**
     * Positions the area first, then opens it, writes the id, background and content-box border,
     * and then walks the children in order.
     */
    public void doOutput( Generator gen )
    {
        TableFooter tf=null;
        calculateAbsolutePosition();
        Properties attrs = new Properties();

        if( mTableSummary != null )
            attrs.put(Generator.LayoutAttributes.TABLE_SUMMARY,  mTableSummary);

        beginArea( gen, attrs);

        outID( gen );
        outBackground( gen );

        BorderArea.outBorder( gen, mCombinedRect.getContentRect(), mPadding, mBorder, mBorderCollapse );
 
        int len = mChildren.size();
        int tableBodyHeight = 0;
        for (int i = 0; i < len; ++i) {
            AreaObject area = (AreaObject)mChildren.elementAt(i);
            if( area instanceof TableFooter ){
                tf = (TableFooter)area;
                // Shifts this table's rectangle up by the footer height. The footer is only
                // remembered here and is written after the other children.
                mCombinedRect.moveLocation(0, -1*tf.mCombinedRect.getAreaHeight() );
            }else if( area instanceof TableHeader ){
                area.doOutput(gen);
            }else{
                if( area instanceof TableBody ){
                    // The fixed-height shortfall is added to the last row before the body is
                    // written.
                    if( mFixedHeightDiff > 0 ){
                        TableBody tb = (TableBody)area;
                        tb.changeLastRowHeight(mFixedHeightDiff);
                    }
                }
                area.doOutput(gen);
                // Only non-header, non-footer children count toward the offset used when placing
                // the footer.
                tableBodyHeight += area.mCombinedRect.getAreaHeight();
            }
        }
        if( tf != null && !tf.mOmitFooter ){
            // Moves the rectangle down by the footer height plus the summed body heights, then
            // writes the footer unless it is omitted.
            mCombinedRect.moveLocation(0, tf.mCombinedRect.getAreaHeight()+tableBodyHeight);
            tf.doOutput(gen);
        }
        // Collapse mode 1 skips the second border pass.
        if( mBorderCollapse != 1){
            BorderArea.outBorders( gen, this, mBorderCollapse );
        }
        endArea( gen );
    }

    /**
     * Repeated calls can each write more children; the table is started only when bit 1 is set and
     * ended only when bit 4 is set and bit 2 is clear.
     */
    public void doFlowOutput( FlowLayoutGenerator gen ){
        int len = 0;
        if( (mOutputStatus &1) == 1){
            // Decrementing clears bit 1, which is known to be set, so the table start is sent only
            // once.
            --mOutputStatus;
            calculateFlowAbsolutePosition();  
            // Top and bottom add padding and any margin not equal to Integer.MIN_VALUE. Left and
            // right come from the content box.
            float top = 0,bottom = 0;
            float left = mCombinedRect.getContentX();
            float right = (float)mCombinedRect.getContentX()+mCombinedRect.getContentWidth();
            if( mPadding != null )
            {
                top += mPadding.mTop;
                bottom += mPadding.mBottom;
            }
            if( mMargin != null )
            {
                if( mMargin.mMarginTop != Integer.MIN_VALUE )
                    top += mMargin.mMarginTop;
                if( mMargin.mMarginBottom != Integer.MIN_VALUE )
                    bottom += mMargin.mMarginBottom;
            }
            // Needs the column server. Each column width is sent divided by 1000, so 72000 becomes
            // 72.0.
            len = mColumnInfoServer.getColumnCount();
            for( int i=0;i < len; ++i ){
                int width = mColumnInfoServer.getColumnLen(i);     
                gen.setTableColumnWidth(width/1000f);
            }
            gen.setTableOriginalWidth(mCombinedRect.getContentWidth()/1000f);
            gen.setTableLayout(mTableLayout);
            gen.setAlignment(mTableAlign);
            gen.setTableSummary(mTableSummary);
            gen.setTableWith(this.width);
            gen.setTableRowHeaderCount(mRowHeaderCount);
            if( mBg != null && mBg.mCol != null){
                Color col=mBg.mCol;
                gen.setBackgroundColor(col.mR,col.mG,col.mB);
            }
            // The start call goes last so that every setting above is in place before the table
            // opens.
            gen.startTable(mDir.getInlineDir(), top/1000f, bottom/1000f, left/1000f, right/1000f);
        }

        len = mChildren.size();
        for (int i = 0; i < len; ++i) {
            // Each child is cast to TableBody. The footer is stored in a field and written after
            // the loop, so it follows all the other children.
            TableBody area = (TableBody)mChildren.elementAt(i);
            if( area instanceof TableFooter ){
                // store footer object only now.
                mTableFooter = (TableFooter)area;
            }else if( area instanceof TableHeader ){
                area.doFlowOutput(gen);
            }else{
                area.doFlowOutput(gen);
            }
        }
        if( mTableFooter != null && !mTableFooter.mOmitFooter ){
            mTableFooter.doFlowOutput(gen);
        }

        // Reset to 0 after endTable, so a later call starts a fresh state.
        if( (mOutputStatus &2) != 2 &&
            (mOutputStatus &4) == 4  ){
            mOutputStatus = 0;
            gen.endTable();
        }
    }

    /**
     * Sends the same arguments to each child body. A body reports Integer.MAX_VALUE when no column
     * overflows; that value never beats the running minimum, so when every body reports it the
     * result becomes -1.
     */
    public int countCellNum( int startCell, int rowHeaderCount, int width ){
        // returns the smallest positive cell number reported by the bodies, or -1 if none.
        int length = mChildren.size();
        int minCellNum = Integer.MAX_VALUE;
        for( int i=0;i<length;++i ){
            TableBody tb = (TableBody)mChildren.elementAt(i);
            int cellNum = tb.countCellNum(startCell, rowHeaderCount, width);
            if( 0 < cellNum && cellNum < minCellNum ){
                minCellNum = cellNum;
            }
        }
        if( minCellNum == Integer.MAX_VALUE ){
            minCellNum = -1;
        }
        return minCellNum;
    }
    
    /**
     * Sends the same row-header count and cell range to every child body, and each body sends them
     * on to each of its rows.
     */
    public void reFormat( int rowHeaderCount, int startCell, int endCell){
        int length = mChildren.size();
        for( int i=0;i<length;++i ){
            TableBody tb = (TableBody)mChildren.elementAt(i);
            tb.reFormat(rowHeaderCount, startCell, endCell);
        }
    }
    
    /**
     * Builds the count at index 0 followed by the accessible row-header indexes. A count of "2"
     * with "1,3" gives {2,1,3}, and a null count with "1" gives {0,1}. Any parse failure in the
     * count or in an index falls back to {0}.
     */
    private int[] getRowHeaderIndex( String rowHeaderCount, String accRowHeader ){
        int[] result = null;
        try{
            if( accRowHeader==null ){
                // always add index of the number 0 ( rowHeaderCount ).
                result = new int[1];
            }else if( accRowHeader.indexOf(",")>=0){
                String[] s = accRowHeader.split(",");
                result = new int[s.length+1];
                for( int i=0;i<s.length;++i ){
                    result[i+1] = Integer.valueOf(s[i]).intValue();
                }
            }else{
                result = new int[2];
                result[1] = Integer.valueOf(accRowHeader).intValue();
            }
            if( rowHeaderCount != null ){
                result[0] =  Integer.valueOf(rowHeaderCount).intValue();
            }
        }catch(Exception ex){
            // set index 0 ( rowHeaderCount ) only.
            result = new int[1];
        }
        return result;
    }

    /**
     * Finds the first and last direct children whose class is exactly TableRow and returns half of
     * the border size each reports for codes 1 and 3. Returns null when no row is found.
     */
    private int[] calculateFirstAndLastBorders( AreaObject aobj ){
        int[] result = null;
        int length = (aobj.mChildren != null) ? aobj.mChildren.size() : 0;
        TableRow firstRow = null, lastRow = null;
        for(int i = 0; i < length; ++i){
            AreaObject child = (AreaObject) aobj.mChildren.elementAt(i);
            if( child.getClass() == TableRow.class ){
                TableRow trow = (TableRow)child;
                firstRow = (firstRow == null) ? trow : firstRow;
                lastRow  = trow;
            }else{
                // searching closest row in one level down structure.
                if( firstRow == null ){
                    result = calculateFirstAndLastBorders(child);
                    if( result != null ){
                        // get closest row.
                        return result;
                    }
                }
            }
        }
        // rows were found directly among the children.
        if( firstRow != null ){
            result = new int[2];
            result[0] = firstRow.calcBorderSize((byte) 1) / 2 ;
            result[1] = lastRow.calcBorderSize((byte) 3) / 2 ;
        }
        return result;
    }

    protected Generator.LayoutArea getAreaType()
    {
        return Generator.LayoutArea.TABLE;
    }
}
