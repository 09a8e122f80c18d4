/*
 * Lays out one row of an XSL-FO table as an area. The constructor sizes the row from the incoming
 * area info and FO properties. getAvailableAreaInfo gives each new cell the space left after
 * earlier children, narrowed to its column by the column info server. updateRectangle then gives
 * all cells a common height, including cells spanning down from earlier rows, sizes the row to
 * fit, and sets the flag that doFlowOutput checks. reFormat trims and shifts the laid-out cells
 * for frozen header columns and a column output range, while doFlowOutput streams the row and its
 * cells to a flow layout generator using the column server's row-span table, which carries state
 * from one row to the next.
 */
package oracle.xdo.template.fo.area;

import java.util.Enumeration;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.generator.Generator;
import oracle.xdo.generator.pseudo.FlowLayoutGenerator;
import oracle.xdo.generator.pseudo.FlowPagedHTMLGenerator;
import oracle.xdo.template.fo.datatype.Align;
import oracle.xdo.template.fo.datatype.AreaRectangle;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.Background;
import oracle.xdo.template.fo.datatype.BorderContainer;
import oracle.xdo.template.fo.datatype.CombinedRectangle;
import oracle.xdo.template.fo.datatype.FOProperties;
import oracle.xdo.template.fo.elements.table.FOTableCell;
import oracle.xdo.template.fo.elements.table.TableColumnInfoServer;
import oracle.xdo.template.fo.util.Convert;

/**
 * This class represent a Row in the Table.
 */
public class TableRow extends BlockArea
{
    /** column info server of the row **/
    TableColumnInfoServer mColumnInfoServer;

    /** Set true when updateRectangle() is called. **/
    private boolean mUpdateRectangleCalled = false;
    /** Used only for output to Pseudo flow layout generator.
        If this number is greater than 0, the "table-rows" contains very large table.**/
    public transient int mLargeNestedRowCount = 0;
    
    /** Maximum limit of the row count. **/
    protected final static int ROW_COUNT_MAX_LIMIT = 1000;
    /**
     * Constructor.
     * @param areaTree The area tree.
     * @param areaInfo The area information.
     * @param prop The attribute values.
     */
    public TableRow(AreaTree areaTree,
                    AreaInfo areaInfo,
                    FOProperties prop)
    {
        // -1 marks that no max-height property was given; any resolved value, even 0, replaces
        // mMaxHeight below.
        int maxHeight = -1;

        mPredefinedHeight = areaInfo.mPredefinedHeight;
        mPredefinedWidth  = areaInfo.mPredefinedWidth;

        // Only a positive max height from the incoming area info is taken over; otherwise
        // mMaxHeight is left unchanged here.
        if ( areaInfo.getMaxHeight() > 0 )
        {
            mMaxHeight = areaInfo.getMaxHeight();
        }
        // save the id reference
        setId( areaTree.mIdMgr, prop.getProperty( AttrKey.FO_ID ),
               areaTree.getCurPageNumber(), areaTree.mFormat );

        // One AreaInfo is created per row and reused by every getAvailableAreaInfo call, which
        // overwrites and returns this same instance.
        mAvailableInfo = new AreaInfo();

        // Set Fixed Values
        mBg       = Background.getBackground( areaTree, prop );
        mTextAlign = new Align( prop.getProperty( AttrKey.FO_TEXT_ALIGN, "start" ) );

        mDir      = areaTree.mDirPool.getDirection( prop.getProperty( AttrKey.FO_WRITING_MODE ) );
        mEdge     = areaTree.mEdgePool.getEdge( mDir );
        mBorder   = BorderContainer.getBorderContainer( prop, mEdge, areaTree.mColorPool );
        // A row carries no padding or margin, so the combined rectangle built next holds only the
        // content area and the border.
        mPadding  = null;
        mMargin   = null;

        mCombinedRect = new CombinedRectangle( areaInfo.mRectangle,
                                               mPadding, mBorder, mMargin, mReferenceOrientation );

        // Check the predefined height.
        String h = prop.getProperty( AttrKey.FO_HEIGHT );
        // An explicit height becomes the row's minimum: updateRectangle raises the computed height
        // to at least mPredefinedHeight.
        if ( h != null )
        {
            mPredefinedHeight = Convert.convertLength( h   );
            if ( mPredefinedHeight < mCombinedRect.getContentHeight() )
            {
            }
        }

        // The column info server comes from the FO properties; getAvailableAreaInfo,
        // updateRectangle, reFormat and doFlowOutput all dereference it.
        setColumnServer( (TableColumnInfoServer)prop.get( AttrKey.FO_TABLE_COLUMN ));

        // set prop-keep-with-next value
        setKeepWithNext( prop );
        setKeepTogether( prop );

        // reset max-height for row
        String tmpStr = prop.getProperty( AttrKey.FO_MAX_HEIGHT );

        if( tmpStr != null )
        {
          // A relative max-height value is resolved against the height of the incoming area
          // rectangle; anything else is converted as an absolute length.
          if( FOProperties.isRelativeNumber( tmpStr ) )
          {
              maxHeight = Convert.convertLength( tmpStr, areaInfo.mRectangle.height);
          }
          else
          {
            maxHeight = Convert.convertLength( tmpStr );
          }
        }
        // Example: a content height of 20000 with a max-height resolving to 15000 clamps the
        // content height to 15000; the clamp never enlarges the row.
        if ( maxHeight != -1 )
        {
          mMaxHeight = maxHeight;

          // if attribute height is smaller than current height
          if ( mCombinedRect.getContentHeight() > maxHeight )
          {
            mCombinedRect.setContentHeight(maxHeight);
          }
        }
    }

    /**
     * Sets the table column information object containing
     * information about table columns.
     * @param info table column information
     */
    private void setColumnServer( TableColumnInfoServer info )
    {
        mColumnInfoServer = info;
    }    

    /**
     *  Get the available area information.
     */
    public AreaInfo getAvailableAreaInfo( FOTableCell fobj )
    {
        // Calcurate the available area
        int dir    = fobj.getStackDir();

        // x and y end up at the far edge of the children laid out so far, so a new cell starts
        // after them.
        int x      = 0;
        int y      = 0;
        int width  = mCombinedRect.getContentWidth();
        int height = mCombinedRect.getContentHeight();
        int targetDir;


        // Stack direction 1 measures along the writing mode's block direction; any other value
        // measures along its inline direction.
        if ( dir == 1 )
        {
            targetDir = mDir.getBlockDir();
        }
        else
        {
            targetDir = mDir.getInlineDir();
        } /* endif */

        int size = mChildren.size();
        for ( int i = 0 ; i < size ; i++ )
        {
            AreaObject child  = (AreaObject)mChildren.elementAt( i );
            AreaRectangle  area = child.mCombinedRect.getAreaRect();

            // For target direction 3 the next cell starts below the lowest child bottom; otherwise
            // it starts right of the rightmost child edge. Example: children ending at x=3000 and
            // x=5000 in a 10000-wide row give x=5000 and width 5000.
            if ( targetDir == 3 )
            {
                if (y < area.y + area.height)
                {
                    y = area.y + area.height;
                }
            }
            else
            {
                if (x < area.x + area.width)
                {
                    x = area.x + area.width;
                } /* endif */
            } /* endif */
        } /* end for */

        width  -= x;
        height -= y;

        // The column server's rectangle for this cell overrides the derived width when that width
        // is non-negative and shifts x when its x is positive, so a cell gets its column's width
        // rather than all the remaining space.
        AreaRectangle cellArea = mColumnInfoServer.getCellRectangle( fobj );
        width = (cellArea.width>=0) ? cellArea.width : width;
        x += (cellArea.x>0) ? cellArea.x : 0;

        // When the row has a max height, the cell is also capped to the height that is still free.
        if (mMaxHeight > 0)
        {
            mAvailableInfo.setMaxHeight(height);
        }

        mAvailableInfo.setInfo( x, y, width, height, mDir );
        mAvailableInfo.setPredefinedInfo( mPredefinedWidth, mPredefinedHeight );
        mAvailableInfo.setIndent( mStartIndent, mEndIndent );

        // Callers receive the shared mAvailableInfo, whose values change on the next call.
        return mAvailableInfo;
    } /* end getAvailableAreaInfo */


    /**
     * Overrides the same method in the class <code>AreaObject</code>.
     */
    @Override
    public void updateRectangle(byte stackDir)
    {
      int newWidth = 0, newHeight = 0;
      int maxHeight = 0;

      // Registering first lets the column server report, below, the cells from earlier rows that
      // still span into this row and where each of them started.
      mColumnInfoServer.registerSpannedCell( mChildren, mCombinedRect.getAreaRect() );

      int size = mChildren.size();
      for ( int i = 0 ; i < size ; i++ )
      {
        TableCell cell = (TableCell)mChildren.elementAt( i );
        // Only single-row cells count here; a cell spanning several rows would otherwise stretch
        // this row to that cell's full height.
        if( cell.mRowsSpanned <= 1 && maxHeight < cell.mCombinedRect.getAreaHeight() )
        {
          maxHeight = cell.mCombinedRect.getAreaHeight();
        }
      }

      TableCell[] cells = mColumnInfoServer.getSpannedCells();
      AreaRectangle[] startPoints = mColumnInfoServer.getSpannedCellStart();

      // calcurate the max height of cells which span over this row from previous row
      for ( int i = 0 ; i < cells.length; i++ )
      {
        TableCell   cell = cells[i];
        if ( cell != null )
        {
          AreaRectangle startPoint = startPoints[i];
          // A spanning cell needs only what remains of its height below this row's top. Example: a
          // 3000-high cell started at y=1000 and this row begins at y=2000, so it needs 2000 here.
          if( maxHeight < cell.mCombinedRect.getAreaHeight() - ( mCombinedRect.getAreaY() - startPoint.y ) )
          {
            maxHeight = cell.mCombinedRect.getAreaHeight() - ( mCombinedRect.getAreaY() - startPoint.y );
          }
        }
      }

      /// for standard cells
      for ( int i = 0 ; i < size ; i++ )
      {
        TableCell cell = (TableCell)mChildren.elementAt( i );
        if( cell.mRowsSpanned <= 1 )
        {
          // Every single-row cell is stretched to the common height so the row's cells share one
          // bottom edge.
          cell.mCombinedRect.setAreaHeight( maxHeight );
        }
      }

      // for spanning cells
      for ( int i = 0 ; i < cells.length; i++ )
      {
        TableCell   cell = cells[i];
        if ( cell != null )
        {
          AreaRectangle startPoint = startPoints[i];
          // Spanning cells get the row height plus the distance from their start, so their bottom
          // lines up with this row's bottom; in the example above, a row height of 2500 gives
          // 3500.
          cell.mCombinedRect.setAreaHeight( maxHeight + ( mCombinedRect.getAreaY() - startPoint.y ) );
          // lay out the FOTableCell again if the cell has one...
          if ( cell.getFOTableCell() != null )
          {
            cell.mPredefinedHeight = cell.mCombinedRect.getContentHeight();
            cell.getFOTableCell().cellDoLayout( cell );
            if ( cell.getFOTableCell().getSpannedRowRepeat() )
            {
              cell.getFOTableCell().superUnsetRenderStatus();
            }
            else
            {
              cell.getFOTableCell().setRenderingStatus( (byte)0 );
            }
            cell.setFOTableCell( null );
          }
        }
      }

      // newHeight starts at the common cell height. For an inline target direction it is raised
      // only by single-row cells; for target direction 3 each cell height is added on top of it.
      newHeight = maxHeight;
      byte targetDir;

      if (stackDir == 1)
      {
        targetDir = mDir.getBlockDir();
      }
      else
      {
        targetDir = mDir.getInlineDir();
      }

      int len = mChildren.size();
      for(int i = 0; i < len; i++)
      {
        TableCell cell = (TableCell)mChildren.elementAt( i );
        if (targetDir == 3 )
        {
          newHeight += cell.mCombinedRect.getAreaHeight();
          if(newWidth < cell.mCombinedRect.getAreaWidth() && cell.mRowsSpanned <= 1)
          {
            newWidth = cell.mCombinedRect.getAreaWidth();
          }
        }
        else
        {
          // Example with an inline target: cells 2000 and 3000 wide and 1500 high give a content
          // width of 5000 and a height of 1500.
          newWidth += cell.mCombinedRect.getAreaWidth();
          if(newHeight < cell.mCombinedRect.getAreaHeight() && cell.mRowsSpanned <= 1)
          {
            newHeight = cell.mCombinedRect.getAreaHeight();
          }
        }
      }

      // The explicit height from the FO properties acts as a floor.
      if( newHeight < mPredefinedHeight )
      {
        newHeight = mPredefinedHeight;
      }

      if (targetDir == 3 )
      {
        mCombinedRect.setContentHeight( newHeight );
        mCombinedRect.setContentWidth( newWidth );
      }
      else
      {
        mCombinedRect.setContentHeight( newHeight );
        mCombinedRect.setContentWidth( newWidth );
      }

      // doFlowOutput checks this flag to tell a laid-out row from one it must skip or output as a
      // large nested table.
      mUpdateRectangleCalled = true;
    }


    /**
     *  Rearrange the table rows by repeated ( frozen ) rows and columns.
     *  If repeated, drawing areas of some cells is clipped.
     *
     * @param rowHeaderCount how many columns at the lefthand are "frozen".
     * @param startCell first column of the output range, starting at 1.
     * @param endCell end of the output range; negative means the column count.
     **/
    public void reFormat( int rowHeaderCount, int startCell, int endCell )
    {
        int targetWidth  = 0;
        int headerWidth = 0;
        int restWidth   = 0;
        int columnIdx    = 0;
        int moveLength   = 0;
        int xFromEdge        = 0;

        int i;

        Enumeration children = mChildren.elements();
        TableCell tc;
        Vector newChild = new Vector();

        startCell--;    // start index is 1, but 0 for array
        int limit = endCell;
        if(limit < 0)
        {
          limit = mColumnInfoServer.getColumnCount();
        }

        // targetWidth first sums the frozen header columns, recorded as headerWidth, then adds the
        // output-range columns, giving the total width of the rearranged row.
        for(i = 0; i < rowHeaderCount; i++)
        {
          targetWidth += getColumnWidth( i );
        }
        headerWidth = targetWidth;

        // Example: five 1000-wide columns, rowHeaderCount 1, startCell 3, endCell 4 give
        // targetWidth 1000 + 2000 = 3000, headerWidth 1000 and moveLength 1000. The cell at column
        // index 2 moves from x=2000 to x=1000, and columns 1 and 4 are dropped.
        for( i = Math.max( rowHeaderCount, startCell ); i < limit; i++ )
        {
          targetWidth += getColumnWidth( i );
        }
        restWidth = targetWidth;

        // moveLength is the width of the columns between the header and the output range; each
        // kept cell after the header is shifted left by it to close that gap.
        for(i = rowHeaderCount; i < startCell; i++)
        {
          moveLength += getColumnWidth( i );
        }

        while(children.hasMoreElements())
        {
          tc = (TableCell)children.nextElement();

          // xFromEdge is the x of the next column boundary. A gap before the cell means columns
          // with no cell of their own in this row, so columnIdx is advanced over them and
          // restWidth loses the width of any such column that is kept.
          if( xFromEdge != tc.mCombinedRect.getAreaX() )
          {
            while(xFromEdge < tc.mCombinedRect.getAreaX())
            {
              int cellLen = getColumnWidth( columnIdx );
              xFromEdge += cellLen;
              if(columnIdx < rowHeaderCount || (startCell <= columnIdx && columnIdx < limit))
              {
                restWidth -= cellLen;
              }
              columnIdx++;
            }
          }

          // Header cells are always kept; one spanning past the header gets a clip rectangle as
          // wide as the whole rearranged row.
          if (columnIdx < rowHeaderCount)
          {
            if (tc.mColumnsSpanned > 1 && (columnIdx + tc.mColumnsSpanned) > rowHeaderCount )
            {
              {
              tc.mClipRect = new AreaRectangle( tc.mCombinedRect.getAreaX(),
                                                tc.mCombinedRect.getAreaY(),
                                                targetWidth,
                                                tc.mCombinedRect.getAreaHeight() );
              }
            }

            newChild.addElement( tc );
            restWidth -= tc.mCombinedRect.getAreaWidth();

          }
          else if (columnIdx < startCell)
          {
            // Cells between the header and the output range are dropped unless they span into the
            // range. Such a cell is clipped to the width still free, moved left and kept, and only
            // its part right of the header is charged to restWidth.
            if (tc.mColumnsSpanned > 1 && (columnIdx + tc.mColumnsSpanned) > startCell )
            {
              // delete the part of the cell
              // otherwise frozen-pane is contained in the center-pane
              int diff = tc.mCombinedRect.getAreaWidth()-tc.mCombinedRect.getContentWidth();
              tc.mClipRect = new AreaRectangle( targetWidth - restWidth,
                                                0,
                                                restWidth,
                                                tc.mCombinedRect.getAreaHeight() );
              tc.mCombinedRect.moveLocation( -1 * moveLength, 0 );
              diff = (tc.mCombinedRect.getAreaX()+tc.mCombinedRect.getAreaWidth())-headerWidth;
              newChild.addElement( tc );
              restWidth -= diff;
            }
          }
          else if( startCell <= columnIdx && columnIdx < limit )
          {
            // Cells in the output range are moved left by moveLength; one spanning past the end is
            // clipped to the remaining width while its area width is set to targetWidth. Cells at
            // or beyond limit match no branch and are dropped.
            if (tc.mColumnsSpanned > 1 && (columnIdx + tc.mColumnsSpanned) > limit )
            {
              tc.mClipRect = new AreaRectangle( tc.mCombinedRect.getAreaX()-moveLength,
                                                tc.mCombinedRect.getAreaY(),
                                                restWidth,
                                                tc.mCombinedRect.getAreaHeight() );
              tc.mCombinedRect.setAreaWidth( targetWidth );
            }

            // Move the cell
            tc.mCombinedRect.moveLocation( -1 * moveLength, 0 );

            newChild.addElement( tc );
            restWidth -= tc.mCombinedRect.getAreaWidth();

          }

          // The loop variable is reused to step columnIdx and xFromEdge over every column this
          // cell spans.
          for(i = 0; i < tc.mColumnsSpanned; i++)
          {
            xFromEdge += getColumnWidth( columnIdx );
            columnIdx++;
          }
          // Once the column index passes limit, no later cell can be in range, so the scan stops.
          if(columnIdx > limit)
          {
            break;
          }
        }
        // The children are replaced by the kept cells only; a second call would work on the
        // already shifted list.
        mChildren = newChild;
    }

    /**
     * Width of the column at zero-based index i, as held by the column server.
     */
    public int getColumnWidth( int i )
    {
      return mColumnInfoServer.getColumnLen( i );
    }

    /**
      Override of doFlowOutput() method.  This method handles
      conversion of this table-row to a Row using the layout
      interface
    **/
    @Override
    public void doFlowOutput( FlowLayoutGenerator gen )
    {
        // Set when only the cells are emitted and the row is neither closed nor ended.
        boolean onlyDoChild = false;
        // For generators other than paged HTML, a row without updateRectangle()
        // is output only when it holds a large nested table.
        if(!mUpdateRectangleCalled && !(gen instanceof FlowPagedHTMLGenerator))
        {
          if(mLargeNestedRowCount <= 0)
          {
            return;
          }
          int len = mChildren.size();
          Logger.log(this, "Processing large nested table; rows=" + mLargeNestedRowCount + ", OutStatus=" + mOutputStatus +
                     ", column-count=" + mColumnInfoServer.getColumnCount() + (mColumnInfoServer.getColumnCount() <= len ? " <= " : " > ") +
                     "child-count=" + len + ".", 3);

          // output only the children, in a row of unlimited height
          mCombinedRect.setAreaHeight(Integer.MAX_VALUE);
          onlyDoChild = true;
          // Resetting the count makes a repeated call for this row return at the check above.
          mLargeNestedRowCount = 0;
        }
        int len = mChildren.size();
        // The row-span table belongs to the column server and is shared by successive rows. For
        // each column, entry 0 holds how many more rows a cell above still covers and entry 1 how
        // many columns that cell spans.
        int[][] rowSpan = mColumnInfoServer.getFlowRowSpan();
        int maxHeight = mMaxHeight;
        // Without a row max height, the largest max height among the children is used; if none is
        // positive, 0 is passed to the generator.
        if(maxHeight <= 0)
        {
          for(int i = 0; i < len; i++)
          {
            AreaObject area = (AreaObject)mChildren.elementAt(i);
            if(area.mMaxHeight > maxHeight)
              maxHeight = area.mMaxHeight;
          }
        }

        // Bit 1 of the output status asks for the row to be opened; because the bit is set,
        // decrementing clears it, so the row is started once. Heights are passed divided by 1000.
        if((mOutputStatus & 1) == 1)
        {
          mOutputStatus--;
          gen.startTableRow( (float)mCombinedRect.getContentHeight() / 1000,
                             (float)maxHeight / 1000,
                             getKeepWithinPage() != 0 );
        }

        int clmIndex = 0;

        for(int i = 0; i < len; i++)
        {
          // The row background is emitted before each cell.
          outFlowBackground(gen);    // for HTML backgrounding

          TableCell tc = (TableCell)mChildren.elementAt(i);

          // Columns still covered by a row span from an earlier row are skipped, and their
          // remaining count is lowered. Example: entry {1, 2} at column 0 drops to {0, 2}, and the
          // cell is placed at column 2.
          while(clmIndex < rowSpan.length && rowSpan[clmIndex][0] > 0)
          {
            rowSpan[clmIndex][0]--;
            clmIndex += rowSpan[clmIndex][1];
          }

          // The cell records its own spans at its column so the following rows skip those columns.
          if(clmIndex < rowSpan.length)
          {
            rowSpan[clmIndex][0] = tc.mRowsSpanned - 1;
            rowSpan[clmIndex][1] = tc.mColumnsSpanned;
          }
          else if(clmIndex >= len)
          {
            // An index past both the table and the child count is logged and clamped to the last
            // column. An index past the table but below the child count stays unchanged, and no
            // span is recorded.
            Logger.log(this, "In doFlowOutput: clmIndex=" + clmIndex + " >= rowSpan.length=" +
                       rowSpan.length + ", len=" + len + ", onlyDoChild=" + onlyDoChild, 4);
            clmIndex = rowSpan.length - 1;
          }

          tc.setColumnIndex( clmIndex + 1 );  // column index is 1-based
          tc.doFlowOutput( gen );

          clmIndex += tc.mColumnsSpanned;
        }
        // behind the last column there may be some more row-spans
        while(clmIndex < rowSpan.length)
        {
          // Span entries after the last cell are counted down too, so each spanning cell loses one
          // row per output row.
          if(rowSpan[clmIndex][0] > 0)
          {
            rowSpan[clmIndex][0]--;
          }
          clmIndex += rowSpan[clmIndex][1];
        }

        // When only the children were output, the row is left open. Bit 2 also keeps the row open;
        // bit 4 clears the status and ends the row.
        if( !onlyDoChild )
        {
          if((mOutputStatus & 2) == 2)
          {
            // do nothing
          }
          else if((mOutputStatus & 4) == 4)
          {
            mOutputStatus = 0;
            gen.endTableRow();
          } /* endif */
        }
    } /* end doFlowOutput */

    /**
     * Returns the widest top (edge 1) or bottom (edge 3) border among the row's cells, and 0 for
     * other edges, for no children or for no borders. Only children whose class is exactly
     * TableCell count, so subclasses are ignored.
     */
    protected int calcBorderSize(byte edge)
    {
        int result = 0;
        int width  = 0;

        int length = mChildren != null ? mChildren.size() : 0;
        for( int i = 0; i < length; i++ )
        {
            AreaObject child = (AreaObject)mChildren.elementAt(i);
            if ( child.getClass() == TableCell.class )
            {
                TableCell tc = (TableCell)child;
                if ( tc.mBorder != null )
                {
                    if ( edge == 1 )
                    {
                        width = tc.mBorder.getTopBorderWidth();
                    }
                    else if ( edge == 3 )
                    {
                        width = tc.mBorder.getBottomBorderWidth();
                    }
                    else
                    {
                        width = 0;
                    }

                    if ( width > result )
                    {
                        result = width;
                    } /* endif */
                } /* end if border */
            } /* end if TC */
        } /* end for */

        return result;

    } // calcBorderSize

    /**
     * Grows or shrinks the row and every TableCell child by the same amount, so the cells keep
     * filling the row height.
     */
    public void changeHeight(int diff)
    {
      int len = mChildren.size();
      mCombinedRect.changeAreaHeight(diff);
      for(int i = len - 1; i >= 0; i--)
      {
        AreaObject area = (AreaObject)mChildren.elementAt(i);
        if( area instanceof TableCell )
        {
          TableCell tc = (TableCell)area;
          tc.mCombinedRect.changeAreaHeight(diff);
        }
      }
    }

  //implements abstract method where a concrete class supplies its type name for the generator.
  @Override
  protected Generator.LayoutArea getAreaType()
  {
    return Generator.LayoutArea.TABLE_ROW;
  }

} /* end TableRow class */
