package oracle.apps.xdo.template.fo.area;

import java.util.Enumeration;
import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.apps.xdo.generator.pseudo.FlowLayoutGenerator;
import oracle.apps.xdo.template.fo.datatype.Align;
import oracle.apps.xdo.template.fo.datatype.AreaRectangle;
import oracle.apps.xdo.template.fo.datatype.AttrKey;
import oracle.apps.xdo.template.fo.datatype.Background;
import oracle.apps.xdo.template.fo.datatype.BorderContainer;
import oracle.apps.xdo.template.fo.datatype.CombinedRectangle;
import oracle.apps.xdo.template.fo.datatype.FOProperties;
import oracle.apps.xdo.template.fo.elements.table.FOTableCell;
import oracle.apps.xdo.template.fo.elements.table.TableColumnInfoServer;
import oracle.apps.xdo.template.fo.util.Convert;

/**
 * TableRow
 */
public class TableRow extends BlockArea {
  public static final String  RCS_ID = "$Header$";
  public static final boolean RCS_ID_RECORDED = VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.template.fo.area");

  TableColumnInfoServer mColumnInfoServer;

  public TableRow(AreaTree areaTree, AreaInfo ai, FOProperties foProperties) {
    // setup predefined width/height
    mPredefinedHeight = ai.mPredefinedHeight;
    mPredefinedWidth  = ai.mPredefinedWidth;
    // -1 means no fo:max-height was given.
    int maxHeight = -1;
    // A max height inherited from the AreaInfo applies unless fo:max-height is given below.
    if (ai.getMaxHeight() > 0) {
      mMaxHeight = ai.getMaxHeight();
    }

    // set id
    setId(areaTree.mIdMgr, foProperties.getProperty(AttrKey.FO_ID), areaTree.getCurPageNumber(), areaTree.mFormat);

    mAvailableInfo = new AreaInfo();
    mBg     = Background.getBackground(areaTree, foProperties);
    mTextAlign = new Align(foProperties.getProperty(AttrKey.FO_TEXT_ALIGN, "start"));
    mDir    = areaTree.mDirPool.getDirection(foProperties.getProperty(AttrKey.FO_WRITING_MODE));
    mEdge   = areaTree.mEdgePool.getEdge(mDir);
    mBorder = BorderContainer.getBorderContainer(foProperties, mEdge, areaTree.mColorPool);
    mPadding = null;
    mMargin = null;
    mCombinedRect = new CombinedRectangle(ai.mRectangle, mPadding, mBorder, mMargin,
                                          mReferenceOrientation);

    String value = foProperties.getProperty(AttrKey.FO_HEIGHT);
    if (value != null) {
      mPredefinedHeight = (int)Convert.convertLength(value);
      if (mPredefinedHeight < mCombinedRect.getContentHeight()) {
        // FIXME!!!, if predefined is smaller than area, error or not?
      }
    }

    // set server
    setColumnServer((TableColumnInfoServer)foProperties.get(AttrKey.FO_TABLE_COLUMN));

    // set properties..
    setKeepWithNext(foProperties);
    setKeepTogether(foProperties);

    // max-height
    value = foProperties.getProperty(AttrKey.FO_MAX_HEIGHT);
    if (value != null) {
      // A relative max-height is resolved against the height of the incoming rectangle.
      if (FOProperties.isRelativeNumber(value)) {
        maxHeight = (int)
          (Convert.convertLength(value, ai.mRectangle.height));
      } else {
        maxHeight = (int)Convert.convertLength(value);
      }
    }
    if (maxHeight != -1) {
      mMaxHeight = maxHeight;
      // The content height is clamped to max-height.
      if (mCombinedRect.getContentHeight() > maxHeight) {
        mCombinedRect.setContentHeight(maxHeight);
      }
    }
  }


  private void setColumnServer(TableColumnInfoServer server) {
    mColumnInfoServer = server;
  }

  /**
   * Note:
   *  - We can regard this object as horizontal stack ONLY.
   *    (we don't care about writing-mode or stacking-dir orientation)
   *    The stacking direction is same as block-progression-direction
   */
  public AreaInfo getAvailableAreaInfo(FOTableCell fotc) {
    // stackDir 1 stacks cells along the block direction. Any other value uses the inline
    // direction.
    int stackDir = fotc.getStackDir();

    int ax = 0;              // Used Width
    int ay = 0;              // Used Height
    int aw = mCombinedRect.getContentWidth();      // Available Width
    int ah = mCombinedRect.getContentHeight();     // Available Height

    int block = mDir.getBlockDir();
    int stack = ((stackDir == 1) ?
                 mDir.getBlockDir() : mDir.getInlineDir());

    // calc aw, ah
    for (int i = 0, len=mChildren.size(); i < len; i++) {
      AreaObject ao = (AreaObject)mChildren.elementAt(i);
      AreaRectangle ar = ao.mCombinedRect.getAreaRect();
      if (stack == 3) {
        if (ay < ar.y + ar.height) {
          ay = ar.y + ar.height;
        }
      } else {
        if (ax < ar.x + ar.width) {
          ax = ar.x + ar.width;
        }
      }
    }

    aw -= ax;
    ah -= ay;

    // check column-width..
    AreaRectangle ar = mColumnInfoServer.getCellRectangle(fotc);
    // A non-negative column width from the column server replaces the remaining width. A positive
    // x offset moves the start.
    if (ar.width >= 0) {
      aw = ar.width;
    }
    if (ar.x > 0) {
      ax += ar.x;
    }

    // maxHeight
    // - ah is the remaining height. if we have max-height on table-row
    //   we return the remaining height here....
    if (mMaxHeight > 0) {
      mAvailableInfo.setMaxHeight(ah);
    }

    // The same mAvailableInfo object is filled and returned on every call.
    mAvailableInfo.setInfo(ax, ay, aw, ah, mDir);
    mAvailableInfo.setPredefinedInfo(mPredefinedWidth, mPredefinedHeight);
    mAvailableInfo.setIndent(mStartIndent, mEndIndent);

    return mAvailableInfo;
  }

  /**
   * Update rectangle
   *  - size depending on its children.
   *  - note the content of width/height is for children area.
   *  - This is stacking of horizontal way. region-body, side-1/2, cell, etc.
   * Assume:
   *  - width/height for each cells are already calculated
   *  - each coordinate for cells are preseved
   */
  @Override
  public void updateRectangle(byte stackDir) {
    int sumX = 0, sumY = 0;

    // Get max height for this row by scanning cells
    // - Note the height only set for the cell has spans=1
    //   the other cells, its height is meaningless at this stage
    //   so we should ignore it.
    // - We assume block-progress-dir is always top-to-bottom.
    mColumnInfoServer.registerSpannedCell(mChildren, mCombinedRect.getAreaRect());

    int maxHeight = 0;
    for (int i = 0, len = mChildren.size(); i < len; i++) {
      TableCell tc = (TableCell)mChildren.elementAt(i);
      // Cells spanning several rows are skipped here, because their height covers more than this
      // row.
      if (tc.mRowsSpanned <= 1 && maxHeight < tc.mCombinedRect.getAreaHeight()) {
        maxHeight = tc.mCombinedRect.getAreaHeight();
      }
    }
    TableCell[] spannedCells = mColumnInfoServer.getSpannedCells();
    AreaRectangle[] spannedCellStart = mColumnInfoServer.getSpannedCellStart();
    for (int i = 0; i < spannedCells.length; i++) {
      TableCell tc = spannedCells[i];
      if (tc != null) {
        AreaRectangle r = spannedCellStart[i];
        // A cell spanning from an earlier row only needs the part of its height below this row's
        // top. For example, a 300-high cell that started at y=100, in a row at y=250, needs 150
        // here.
        if (maxHeight < tc.mCombinedRect.getAreaHeight() - (mCombinedRect.getAreaY() - r.y)) {
          maxHeight = (
            tc.mCombinedRect.getAreaHeight() - (mCombinedRect.getAreaY() - r.y));
        }
      }
    }
    // Set cell's height same as other cells in the current column.
    for (int i = 0, len = mChildren.size(); i < len; i++) {
      TableCell tc = (TableCell)mChildren.elementAt(i);
      if (tc.mRowsSpanned <= 1) {
        tc.mCombinedRect.setAreaHeight(maxHeight);
      }
    }

    // Set spanned cell's height the same as in total of the spanned rows.
    for (int i = 0; i < spannedCells.length; i++) {
      TableCell tc = spannedCells[i];
      if (tc != null) {
        AreaRectangle r = spannedCellStart[i];

        // set total height of spanning cells and layout
        tc.mCombinedRect.setAreaHeight(maxHeight + (mCombinedRect.getAreaY() - r.y));
        if (tc.getFOTableCell() != null) { // still there are area objects
          // The cell is laid out again at its final height. Clearing its FOTableCell afterwards
          // ensures this happens only once.
          tc.mPredefinedHeight = tc.mCombinedRect.getContentHeight();
          tc.getFOTableCell().cellDoLayout(tc);
          if (tc.getFOTableCell().getSpannedRowRepeat()) {
            tc.getFOTableCell().superUnsetRenderStatus();
          } else {
            tc.getFOTableCell().setRenderingStatus((byte) 0);
          }
          tc.setFOTableCell(null);
        }
      }
    }

    sumY = maxHeight;
    int block = (stackDir == 1 ?
                 mDir.getBlockDir() : mDir.getInlineDir());
    for (int i = 0, len = mChildren.size(); i < len; i++) {
      TableCell tc = (TableCell)mChildren.elementAt(i);
      if (block == 3) {
        sumY += tc.mCombinedRect.getAreaHeight();
        // sumX は spanning ignore
        if (sumX < tc.mCombinedRect.getAreaWidth() && tc.mRowsSpanned <= 1) {
          sumX = tc.mCombinedRect.getAreaWidth();
        }
      } else {
        sumX += tc.mCombinedRect.getAreaWidth();
        // sumY は spanning ignore
        if (sumY < tc.mCombinedRect.getAreaHeight() && tc.mRowsSpanned <= 1) {
          sumY = tc.mCombinedRect.getAreaHeight();
        }
      }
    }

    // Note: height/width は padding, border, margin は含まない!
    if (sumY < mPredefinedHeight) {
      sumY = mPredefinedHeight;
    }

    if (block == 3) {
      mCombinedRect.setContentHeight(sumY);
      mCombinedRect.setContentWidth(sumX);
    } else {
      mCombinedRect.setContentHeight(sumY);
      mCombinedRect.setContentWidth(sumX);
    }
  }

  /**
   * Re-fomat table-row
   * - remove cell which is inside of column span parameter
   * - if cell contains in column span, then clip...
   */
  public void reFormat(int startColumnIndex, int endColumnIndex, int maxColumnCount) {
    // From here on, endColumnIndex is one less than the value passed in.
    endColumnIndex--;
    int totalW = 0;             // total width
    int colW = 0;               // width of the columns before startCol
    int curW = 0;               // remaining width
    int clippedW = 0;
    int colId  = 0;             // current col index
    int areaX = 0;
    Enumeration cells = mChildren.elements();
    Vector newChildren = new Vector();

    // handling 'number-columns-repeated'
    if (maxColumnCount < 0) {
      maxColumnCount = mColumnInfoServer.getColumnCount();
    }
    // colW is the width of the columns left of startColumnIndex. totalW is the width of every
    // column outside [startColumnIndex, endColumnIndex). For widths 100,200,300,400, start 1 and
    // end 3 (2 after the decrement): colW=100, totalW=800, clippedW=200.
    for (int i = 0; i < startColumnIndex; i++) {
      totalW += getColumnWidth(i);
    }
    colW = totalW;
    // Math.max keeps the range from being counted twice if endColumnIndex ends up below
    // startColumnIndex.
    for (int i = Math.max(startColumnIndex, endColumnIndex); i < maxColumnCount; i++) {
      totalW += getColumnWidth(i);
    }
    curW = totalW;
    for (int i = startColumnIndex; i < endColumnIndex; i++) {
      clippedW += getColumnWidth(i);
    }

    while (cells.hasMoreElements()) {
      TableCell cell = (TableCell)cells.nextElement();
      if (areaX != cell.mCombinedRect.getAreaX()) {
        // Moves colId past columns that no cell of this row starts in, for example columns held by
        // a span from an earlier row.
        while (areaX < cell.mCombinedRect.getAreaX()) {
          int w = getColumnWidth(colId);
          areaX += w;
          // curW only shrinks for columns that stay in the output.
          if (colId < startColumnIndex || (endColumnIndex <= colId && colId < maxColumnCount)) {
            curW -= w;
          }
          colId ++;
        }
      }
      if (colId < startColumnIndex) { // Located at left of startColIndex
        // 'This left' cell has a column-span (across the boundary), set clip region
        if (cell.mColumnsSpanned > 1 && colId + cell.mColumnsSpanned > startColumnIndex) {
          cell.mClipRect = new AreaRectangle(
            cell.mCombinedRect.getAreaX(), cell.mCombinedRect.getAreaY(), totalW,
            cell.mCombinedRect.getAreaHeight());
        }
        newChildren.addElement(cell);
        curW -= cell.mCombinedRect.getAreaWidth();
      } else if (colId < endColumnIndex) { // in the range
        // if 'abobe' cell has a column-span, set clip region
        if (cell.mColumnsSpanned > 1 && colId + cell.mColumnsSpanned > endColumnIndex) {
          int offset = cell.mCombinedRect.getAreaWidth() - cell.mCombinedRect.getContentWidth();
          cell.mClipRect =
            new AreaRectangle(
              (totalW - curW), 0, curW, cell.mCombinedRect.getAreaHeight());
          // Adjust position only for the first cell in the table-row
          cell.mCombinedRect.moveLocation(-1*clippedW, 0);
          int end = cell.mCombinedRect.getAreaX() + cell.mCombinedRect.getAreaWidth();
          end = end - colW;
          newChildren.addElement(cell);
          curW -= end;

        }
      } else if (endColumnIndex <= colId && colId < maxColumnCount) { // located at right of endCol

        if (cell.mColumnsSpanned > 1 && colId + cell.mColumnsSpanned > maxColumnCount) {
          cell.mClipRect = new AreaRectangle(
            cell.mCombinedRect.getAreaX() - clippedW, cell.mCombinedRect.getAreaY(),
            curW, cell.mCombinedRect.getAreaHeight());
          cell.mCombinedRect.setAreaWidth(totalW);
        }
        // Cells right of the removed range move left by its width (clippedW).
        cell.mCombinedRect.moveLocation(-1*clippedW, 0);
        newChildren.addElement(cell);
        curW -= cell.mCombinedRect.getAreaWidth();
      }
      for (int i = 0 ; i < cell.mColumnsSpanned ; i++) {
        areaX += getColumnWidth(colId);
        colId ++;
      }
      // Stops once the columns passed go beyond maxColumnCount. The remaining cells are dropped.
      if (colId > maxColumnCount) {
        break;
      }
    }
    mChildren = newChildren;
  }

  /**
   * get column width
   */
  public int getColumnWidth(int index) {
    return mColumnInfoServer.getColumnLen(index);
  }

  @Override
  public void doFlowOutput(FlowLayoutGenerator textGen) {
    // Set max-height, if necessary.
    int size = mChildren.size();
    int maxHeight = mMaxHeight;
    // With no max-height on the row, the largest max-height among its cells is used.
    if (maxHeight <= 0) { // max-height is not set in parent elem..
      for (int i = 0; i < size; i++) {
        AreaObject cell = (AreaObject)mChildren.elementAt(i);
        if (cell.mMaxHeight > maxHeight) {
          maxHeight = cell.mMaxHeight;
        }
      }
    }

    // Bit 1 makes startTableRow fire once per row. It is cleared right after.
    if ((mOutputStatus & 1) == 1) {
      mOutputStatus -= 1;
      // margin, border, padding;
      textGen.startTableRow(
        mCombinedRect.getContentHeight()/1000f,
        maxHeight/1000f,
        (getKeepWithinPage() != 0));
    }
    for (int i = 0; i < size; i++) {
      outFlowBackground(textGen);
      AreaObject obj = (AreaObject)mChildren.elementAt(i);
      obj.doFlowOutput(textGen);
    }
    // The row is closed only when bit 4 is set and bit 2 is not. The status is then reset.
    if (!((mOutputStatus & 2) == 2) &&
        (mOutputStatus & 4) == 4) {
      mOutputStatus = 0; // reset outStatus
      textGen.endTableRow();
    }
  }

  /**
   * calc border size (only top/bottom border counts)
   */
  protected int calcBorderSize(byte dir) {
    int max = 0;
    int len = 0;

    len = (mChildren != null ? mChildren.size() : 0);
    for (int i = 0; i < len; i++) {
      AreaObject obj = (AreaObject)mChildren.elementAt(i);

      int bSize = 0;
      // The class must be exactly TableCell, so subclasses are not counted.
      if (obj.getClass() == TableCell.class) {
        TableCell cell = (TableCell)obj;
        if (cell.mBorder != null) {
          // assume writing-mode is LR. (T-B or B-T)
          // Top to bottom..
          if (dir == 1) {
            bSize = cell.mBorder.getTopBorderWidth();
          } else if (dir == 3) {
            bSize = cell.mBorder.getBottomBorderWidth();
          }
          if (bSize >max) { max = bSize; }
        }
      }
    }

    return max;
  }
}
