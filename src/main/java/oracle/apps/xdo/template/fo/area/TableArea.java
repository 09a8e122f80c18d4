package oracle.apps.xdo.template.fo.area;

import oracle.apps.fnd.common.VersionInfo;
import oracle.apps.xdo.generator.Generator;
import oracle.apps.xdo.generator.pseudo.FlowLayoutGenerator;
import oracle.apps.xdo.template.fo.IDManager;
import oracle.apps.xdo.template.fo.datatype.AttrKey;
import oracle.apps.xdo.template.fo.datatype.FOProperties;
import oracle.apps.xdo.template.fo.datatype.WrapperElement;
import oracle.apps.xdo.template.fo.elements.table.TableColumnInfoServer;

/**
 * Class for TableArea.
 *
 * This is a container area object and can have TableHeader,
 * TableFooter or TableBody children.
 */
public class TableArea extends BlockContainerArea implements Cloneable,
                                                             WrapperElement
{
  public static final String RCS_ID = "$Header$";
  public static final boolean RCS_ID_RECORDED =
      VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.template.fo.area");


  /**
   * In a right-to-left inline direction TA_RIGHT is placed like TA_START, against the right edge,
   * while TA_END goes to the left edge. In left-to-right, TA_END and TA_RIGHT are placed alike.
   */
  public static final byte TA_START  = 0x03;
  public static final byte TA_END    = 0x05;
  public static final byte TA_RIGHT  = 0x02;
  public static final byte TA_CENTER = 0x04;

  private TableColumnInfoServer mColumnInfoServer;
  private TableFooter mTableFooter;
  private String mTableSummary;

  private byte mTableAlign = TA_START;
  private int mRowHeaderCount;


  public TableArea( AreaTree top, AreaInfo info,
                    FOProperties attributeSet )
  {
    super( top, info, attributeSet );

    mTableSummary = attributeSet.getProperty(AttrKey.FO_XDOFO_TABLE_SUMMARY, "");
    mRowHeaderCount =0;
    // A missing or non-numeric row header count leaves the count at 0, and the parse error is
    // dropped.
    String cntr = attributeSet.getProperty(AttrKey.FO_XDOFO_ROW_HEADER_COUNT);
    if(cntr!=null) {
      try{
        mRowHeaderCount = (Integer.valueOf(cntr)).intValue();
      }catch(Exception e){
      }
    }
    // set border collapse property
    mBorderCollapse = TableCell.getBorderCollapseProperty( attributeSet, 0 );

    // clamp the content width to the pre-defined width (-1 means none)
    if ( mPredefinedWidth != -1 &&
         mPredefinedWidth < mCombinedRect.getContentWidth() )
    {
      mCombinedRect.setContentWidth( mPredefinedWidth );
    }

    mColumnInfoServer = null;
    mTableFooter = null;

    // get the alignment property
    mTableAlign = retrieveTableAlign( attributeSet );
    return;
  }


  /**
   * Maps the alignment property to a TA_ constant. "left" is the same as "start", and any unknown
   * value also falls back to TA_START. "right" keeps its own constant so the table stays on the
   * right side in right-to-left tables.
   */
  private byte retrieveTableAlign( FOProperties attributeSet )
  {
    int rAlign = TA_START;
    String cAlign = attributeSet.getProperty(AttrKey.FO_XDOFO_ALIGN,  "start");
    if ( "start".equals( cAlign ) )
      rAlign = TA_START;
    else if ( "end".equals( cAlign ) )
      rAlign = TA_END;
    else if ( "center".equals( cAlign ) )
      rAlign = TA_CENTER;
    else if ( "left".equals( cAlign ) )
      rAlign = TA_START;
    else if ( "right".equals( cAlign ) )
      rAlign = TA_RIGHT;
    else
      rAlign = TA_START;

    return ( (byte)rAlign );
  }



  /**
   * The server must not be null, and doFlowOutput reads the column widths from it. At least one
   * column must stay as data: with 3 columns a row header count of 2 is kept, and 3 or more resets
   * it to 0.
   */
  public void setColumnServer( TableColumnInfoServer columnServer )
  {
    mColumnInfoServer = columnServer;
    //validate mRowHeaderCount
    //One column at least must be left as data.
    if (mRowHeaderCount > mColumnInfoServer.getColumnCount()-1) {
      mRowHeaderCount = 0;
    }
  }


  /**
   * Only the first child is checked for an existing header and only the last child for an existing
   * footer. A duplicate is dropped only when the earlier one sits at that end.
   */
  public void addChild( IDManager idMgr, AreaObject obj )
  {
    if ( obj instanceof TableHeader &&
         mChildren != null && mChildren.size() > 0 &&
         mChildren.firstElement() instanceof TableHeader )
    {
      // this is table header and we already have
      // table header, ignore
    }
    else if ( obj instanceof TableFooter &&
              mChildren != null && mChildren.size() > 0 &&
              mChildren.lastElement() instanceof TableFooter )
    {
      // this is table footer and we already have
      // table footer, ignore
    }
    else
      super.addChild( idMgr, obj );

    return;
  }


  /**
   * Top-to-bottom (3) stacks child heights and takes the widest child; any other direction places
   * children side by side. Children 10 and 20 high and 50 and 80 wide give 30 by 80 top-to-bottom.
   * Predefined sizes act as minimums.
   */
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
        curCoor += child.mCombinedRect.getAreaHeight();
        if ( maxCoor < child.mCombinedRect.getAreaWidth() )
          maxCoor = child.mCombinedRect.getAreaWidth();
      }
      else
      {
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


  /**
   * Predefined sizes passed to children are capped at the space left: a predefined width of 500
   * with 400 available becomes 400.
   */
  public AreaInfo getAvailableAreaInfo( int paraCnt )
  {
    AreaInfo newInfo = super.getAvailableAreaInfo( paraCnt );
    // check with predefined values
    int preW = mPredefinedWidth, preH = mPredefinedHeight;
    if ( preW > newInfo.mRectangle.width )
      preW = newInfo.mRectangle.width;
    if ( preH > newInfo.mRectangle.height )
      preH = newInfo.mRectangle.height;
    newInfo.setPredefinedInfo( preW, preH );

    return ( newInfo );
  }


  /**
   * Horizontal placement inside the parent content box. The area's own x is kept as an indent from
   * the parent's left edge, and y is always reset to the parent content top.
   */
  protected void calculateAbsolutePosition()
  {
    // first, get the inline progression direction of this table area
    int writingMode = getOrientationDir().getInlineDir();

    // parent dimension
    int parentWidth = mParent.mCombinedRect.getContentWidth();
    int parentX = mParent.mCombinedRect.getContentX();

    // this dimension
    int width = mCombinedRect.getAreaWidth();
    int x = mCombinedRect.getAreaX();
    int y = mParent.mCombinedRect.getContentY();

    // 2: right to left
    if ( writingMode != 2 )
    {
      switch ( mTableAlign )
      {
      case TA_END:
      case TA_RIGHT:
      {
        // right side, but never left of the parent content
        int offset = parentWidth - width;
        // With a parent 1000 wide and a table 600 wide, the table starts 400 right of parentX. A
        // table wider than the parent stays at parentX.
        if ( offset < 0 )
          offset = 0;
        mCombinedRect.moveLocation( parentX + offset, y );
        break;
      }
      case TA_CENTER:
      {
        // center
        int offset = parentWidth - width - x;
        // Centering uses the room left after the indent x: parent 1000, table 600 and x 100 give
        // an offset of 300 and a start of parentX + 250.
        if ( offset < 0 )
          offset = 0;
        int x1 = parentX + x + offset / 2;
        mCombinedRect.moveLocation( x1, y );
        break;
      }
      case TA_START:
        // left side
        mCombinedRect.moveLocation( parentX + x,
                                    y );
        break;
      }// switch
    }
    else
    {
      switch ( mTableAlign )
      {
      // In right-to-left, start and right place the table against the right edge less the indent
      // x, and end places it at parentX.
      case TA_START:
      case TA_RIGHT:
        // right side
        mCombinedRect.moveLocation( parentX + ( parentWidth - width - x ),
                                    y );
        break;
      case TA_CENTER:
      {
        // center.
        int x1 = parentX +
          ( parentWidth - width - x ) / 2;
        mCombinedRect.moveLocation(  x1, y );
        break;
      }
      case TA_END:
        // left side
        mCombinedRect.moveLocation( parentX,
                                    y );
        break;
      }// switch
    }

    return;
  }



  public void doOutput( Generator gen )
  {

    // The position is computed first because the id, background and border output all read
    // mCombinedRect.
    TableFooter tableFooter = null;

    // calculate my absolute position
    calculateAbsolutePosition();

    // first, update the id manager
    outID( gen );

    // from now write the element out to the output stream
    outBackground( gen );
    BorderArea.outBorder( gen, mCombinedRect.getContentRect(),
                          mPadding, mBorder, mBorderCollapse );

    int dx = 0;
    int size = mChildren.size();
    for ( int id = 0; id < size; id++ )
    {
      AreaObject child = (AreaObject)mChildren.elementAt( id );

      if ( child instanceof TableFooter )
      { // postpone, remember it
        tableFooter = (TableFooter)child;

        // While a footer is pending, the table rectangle is shifted up by the footer's height. dx
        // gathers the heights of body children only, not headers.
        mCombinedRect.moveLocation( 0, -1 * tableFooter.mCombinedRect.getAreaHeight() );
      }
      else if ( child instanceof TableHeader )
        child.doOutput( gen );
      else
      {
        child.doOutput( gen );
        dx += child.mCombinedRect.getAreaHeight();
      }
    } // for


    if ( tableFooter != null && !tableFooter.mOmitFooter )
    {
      // Undoes the earlier upward shift and moves down by the body heights. The footer is written
      // after all other children, whatever its place among them.
      mCombinedRect.moveLocation( 0, dx + tableFooter.mCombinedRect.getAreaHeight() );

      tableFooter.doOutput( gen );
    }

    // output borders unless collapsed (1)
    if ( mBorderCollapse != 1 )
    {
      // Borders are drawn after the children so they lie over them; collapse mode 1 skips this
      // step.
      BorderArea.outBorders( gen, this, mBorderCollapse );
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
    // Flow generation
    if ((mOutputStatus&0x1)==0x1) {
      // Bit 0x1 of mOutputStatus marks that the table start is still to be written. Because the
      // bit is set here, decrementing clears it, so later calls write only children.
      mOutputStatus--;
      calculateFlowAbsolutePosition();
      // Values are divided by 1000 before reaching the generator, so 72000 is passed as 72. A
      // margin of Integer.MIN_VALUE means unset and adds nothing.
      float before = 0, after = 0, start, end;

      start = mCombinedRect.getContentX();
      end = (float)mCombinedRect.getContentX()+mCombinedRect.getContentWidth();

      if(mPadding!=null){
        before += mPadding.mTop;
        after += mPadding.mBottom;
      }

      if(mMargin!=null){
        if(mMargin.mMarginTop!=Integer.MIN_VALUE)
          before += mMargin.mMarginTop;
        if(mMargin.mMarginBottom!=Integer.MIN_VALUE)
          after += mMargin.mMarginBottom;
      }

      // setup table col width
      int columnCount = mColumnInfoServer.getColumnCount();

      for(int i=0; i<columnCount; i++) {
        gen.setTableColumnWidth(((float)mColumnInfoServer.getColumnLen(i))/1000);
      }
      gen.setAlignment(mTableAlign);
      gen.setTableSummary(mTableSummary);
      // Row header count setting
      gen.setTableRowHeaderCount(mRowHeaderCount);
      // start table
      gen.startTable(mDir.getInlineDir(),before/1000,after/1000,start/1000,end/1000);
    }
    final int size = mChildren.size();
    for ( int id = 0; id < size; id++ )
    {
      // Every child must be a TableBody, or this cast fails.
      TableBody child = (TableBody)mChildren.elementAt( id );
      if ( child instanceof TableFooter )
      { // postpone, remember it
        // The footer is kept in a field and written after the other children.
        mTableFooter = (TableFooter)child;
      }
      else if ( child instanceof TableHeader ) {
        child.doFlowOutput( gen );
      }
      else
        child.doFlowOutput( gen );
    } // for

    if ( mTableFooter != null && !mTableFooter.mOmitFooter )
      mTableFooter.doFlowOutput( gen );
    // End table element
    if((mOutputStatus&0x2)!=0x2 && (mOutputStatus&0x4)==0x4) {
      // The end is written only when bit 0x2 is clear and bit 0x4 is set. Resetting the status to
      // 0 also stops the start from being written again.
      mOutputStatus=0;
      gen.endTable();
    }
  }


  /**
   * Returns the smallest positive break column reported by any body, or -1 when none reports one.
   * A body returning Integer.MAX_VALUE counts as none.
   */
  public int countCellNum( int prevRight, int nextLeft, int isRTL )
  {
    int size = mChildren.size();
    int min = Integer.MAX_VALUE;
    for ( int i = 0; i < size; i++ )
    {
      TableBody tBody = (TableBody)mChildren.elementAt( i );
      int nearestBreakPoint = tBody.countCellNum( prevRight, nextLeft, isRTL );
      if ( 0 < nearestBreakPoint && nearestBreakPoint < min )
        min = nearestBreakPoint;
    }

    if ( min == Integer.MAX_VALUE )
      min = -1;

    return ( min );
  }


  public void reFormat( int prevRight, int nextLeft, int isRTL )
  {
    int size = mChildren.size();
    for ( int i = 0; i < size; i++ )
    {
      TableBody tBody = (TableBody)mChildren.elementAt( i );

      tBody.reFormat( prevRight, nextLeft, isRTL );
    }

    return;
  }



   /**
    * Calculates half of the border sizes of the first and the
    * last table row found in the given area. Descendants are
    * searched as long as no row has been found at this level.
    *
    * @param area in which the first and last row will be found
    * @return an array with the half border size of the first row
    * and the half border size of the last row.
    * If no row is found in this area, null is returned.
    */
  private int[] calculateFirstAndLastBorders( AreaObject area )
  {
    int[] borderSizes = null;
    int childrenSize = (area.mChildren!=null)?
      area.mChildren.size():
      0;
    TableRow firstTableRow = null,
             lastTableRow = null;

    AreaObject child = null;
    for(int childNum=0; childNum<childrenSize; childNum++) {
      child = (AreaObject)area.mChildren.elementAt(childNum);
      // This is an exact class match: a subclass of TableRow is searched like any other container
      // rather than counted as a row.
      if(child.getClass() == TableRow.class) {
        TableRow newTableRow = (TableRow)child;
        if(firstTableRow==null) {
          firstTableRow = newTableRow;
        }
        lastTableRow = newTableRow;
      }
      else {
        // look up deeper
        if(firstTableRow==null) {
          borderSizes = calculateFirstAndLastBorders(child);
          if(borderSizes!=null) {
            // first row was found in a descendant.
            // so just return the value. The last row is not looked for.
            return borderSizes;
          }
        }
      }
    }
    if(firstTableRow!=null) {
      borderSizes = new int[2];
      // Integer halving truncates, so a border of 5 counts as 2.
      borderSizes[0] = firstTableRow.calcBorderSize((byte)1)/2;
      borderSizes[1] = lastTableRow.calcBorderSize((byte)3)/2;
    }

    return borderSizes;
  }
}
