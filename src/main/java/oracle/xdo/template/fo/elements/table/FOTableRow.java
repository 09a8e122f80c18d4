package oracle.xdo.template.fo.elements.table;

import java.util.Vector;

import oracle.xdo.template.fo.area.AreaInfo;
import oracle.xdo.template.fo.area.AreaObject;
import oracle.xdo.template.fo.area.AreaTree;
import oracle.xdo.template.fo.area.TableCell;
import oracle.xdo.template.fo.area.TableRow;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.FOProperties;
import oracle.xdo.template.fo.datatype.SimpleProperties;
import oracle.xdo.template.fo.datatype.Status;
import oracle.xdo.template.fo.elements.FOBlock;
import oracle.xdo.template.fo.elements.FOLayoutable;
import oracle.xdo.template.fo.elements.FOObject;

/**
Class implements the table-row formatting object of the XSL specification.
*/
public class FOTableRow extends FOBlock
{
  protected Vector mOriginalChildren;

  private boolean mOverflowClip = false;

  public FOTableRow()
  {
  }

  /**
  Acquires the TableColumnInfoServer instance from the parent table body
  and keeps it in this row for reference purpose.
  */
  public void init(FOObject parentObj, SimpleProperties prop)
  {
    super.init(parentObj, prop);
    mOriginalChildren = null;
    mCanHaveText = false;
    setBreakBeforeInfo(prop);
    setBreakAfterInfo(prop);
    setKeepTogether(prop);
    setKeepWithNext(prop);

    // Get TableColumnInfoServer
    FOTableBody parent = (FOTableBody)getParent(FOTableBody.class);
    // The column info is shared from the enclosing table body, so every row of that body uses the
    // same column state; a table-row outside a table-body would fail this cast or lookup.
    mProperties.put(AttrKey.FO_TABLE_COLUMN,
      parent.mProperties.get(AttrKey.FO_TABLE_COLUMN));

    String overflowStr = mProperties.getProperty(AttrKey.FO_OVERFLOW, "visible");
    // Only hidden and error-if-overflow turn clipping on; visible (the default) and any other
    // value leave it off.
    mOverflowClip = ("hidden".equalsIgnoreCase(overflowStr) ||
      "error-if-overflow".equalsIgnoreCase(overflowStr));
  }

  /**
  Renders this formatting object into the area tree object. The child cells
  are wrapped by a row.
  @param aTree an AreaTree object that holds this area
  @param aInfo an AreaInfo object that issuing formatting object is passing to
  @return an object that hold the result code and the created/updated area
  */
  public Status doLayout(AreaTree aTree, AreaInfo aInfo)
  {
    int limit = mChildren.size();

    byte errorStat = 0;
    // The first layout snapshots the cell list; unsetRenderStatus restores mChildren from this
    // copy, so it must be taken before any re-run can change mChildren.
    if (mOriginalChildren == null) {
      mOriginalChildren = new Vector(limit);
      for (int i = 0; i < limit; i++) {
        mOriginalChildren.addElement(mChildren.elementAt(i));
      }
    }
    if (isFinishedRendering())
      return createResultStatus((byte)0, (AreaObject)null);

    // A pending break-before is consumed once: the flag is cleared before returning so the next
    // call lays out the row instead of breaking again.
    byte breakStatCode = getBreakBeforeStatus(mBeforeBreak);
    if (breakStatCode != 0) {
      mBeforeBreak = 0;
      return createResultStatus(breakStatCode, (AreaObject)null);
    }

    // Create a new TableRow (The rendering could be a re-run)
    TableRow curArea = (TableRow)createAreaObject(aTree,
      aInfo, mProperties);
    updatePredefinedLength(curArea, aInfo);

    // Initialize the row
    TableColumnInfoServer colInfo = (TableColumnInfoServer)
      mProperties.get(AttrKey.FO_TABLE_COLUMN);
    boolean result = colInfo.rowInit(curArea, mChildren);

    // initialization: check the height
    if (aInfo.mRectangle.height < 0) {
      // no space: overflow
      return createResultStatus((byte)1, (AreaObject)null);
    }

    // Check the given predefined height
    if (curArea.mPredefinedHeight > curArea.mCombinedRect.getAreaHeight()) {
      return createResultStatus((byte)1, (AreaObject)null);
    }

    // GO THROUGH THE TABLE CELLS
    for (int i = 0; i < limit; i++) {
      // Take a cell one by one
      FOLayoutable fobj = (FOLayoutable)mChildren.elementAt(i);

      // call doLayout to get the status and the created TableCell obj
      AreaInfo currentInfo = curArea.getAvailableAreaInfo((FOTableCell)fobj);
      Status prevStatus = fobj.doLayout(aTree, currentInfo);

      if (statusCheck(prevStatus, fobj))
        curArea.addChild(aTree.mIdMgr, prevStatus.mAreaList);
      else {
        // A rejected cell is reset and the ids of the areas it produced are cleared, so a later
        // re-run can register them again.
        fobj.unsetRenderStatus();
        int size = prevStatus.mAreaList.size();
        for (int j = 0; j < size; j++) {
          AreaObject area = (AreaObject)prevStatus.mAreaList.elementAt(j);
          area.clearId(aTree);
        }
      }

      if (chunkEndCheck(prevStatus, fobj, curArea))
        return createResultStatus(prevStatus.mStatus, curArea);

      // A cell that overflowed but had a bounded maximum height (above zero) is treated as
      // complete when overflow is hidden or error-if-overflow, so the clipped content does not
      // split the row.
      if (prevStatus.mStatus == 1 &&
          currentInfo.getMaxHeight() > 0) {
        if (mOverflowClip)
          prevStatus.mStatus = 0;
      }
      if (prevStatus.mStatus != Status.OK) {
        // Got BREAK or OVERFLOW
        processKeepWithNext(prevStatus, i, this, aTree);
        // If the cell got no content, give up the whole row
        TableCell tc = (TableCell)prevStatus.mAreaList.elementAt(0);
        // A cell that broke or overflowed with no content yet abandons the whole row; all cells
        // are reset so the row can be retried whole in the next area.
        if (tc.mChildren.size() == 0) {
          unsetRenderStatus();
          return createResultStatus(prevStatus.mStatus, (AreaObject)null);
        }

        // WE MADE IT VALID, NOW LOOK FOR THE RETURN STATUS
        if (tc.mRowsSpanned == 1) {
          // If not row-spanning, then note it.
          errorStat = prevStatus.mStatus;
        }
        else {
          // If row-spanning cell, stop placing cells in this area but
          //   continue to continue the positioning cells in anticipation
          //   of being able to have a final height
          colInfo.setAreaOverflowFlag();
        }
      }
    }

    // If any single-row cell broke or overflowed, every cell is marked unrendered so the whole row
    // is laid out again; the partial area is still returned with that status.
    if (errorStat != 0)
      unsetChildren();
    else if (result) {
      setRenderingStatus((byte)1);
      // Throw keep with next attr from children to parent
      transferKeepWithNextFromChildArea(this, curArea);
    }
    else {
      // When rowInit reports the row cannot be completed, the row is likewise reset and reported
      // as overflow (1).
      unsetChildren();
      errorStat = 1;
    }

    curArea.updateRectangle((byte)0);
    breakStatCode = getBreakAfterStatus(mAfterBreak);
    if (breakStatCode != 0)
      // Got break
      return createResultStatus(breakStatCode, curArea);
    else
      return createResultStatus(errorStat, curArea);
  }


  public AreaObject createAreaObject(AreaTree aTree, AreaInfo aInfo,
    FOProperties prop)
  {
    // On a re-run the area kept in the resume info is reused with its surplus children removed,
    // instead of building a new TableRow.
    AreaObject area = mResumeInfo.getCurrentArea();
    if (area == null)
      area = new TableRow(aTree, aInfo, mProperties);
    else
      area.removeUnnecessaryChild();
    setCurArea(area);
    return area;
  }

  /**
  Unsets the rendering status of this object and all the children
  */
  public void unsetRenderStatus()
  {
    // While the last page is being redone the snapshot is not restored and the superclass reset is
    // used instead.
    if (mOriginalChildren != null && !mATree.mRedoLastPage) {
      int len = mOriginalChildren.size();
      setRenderingStatus((byte)0);
      mChildren.removeAllElements();
      for (int i = 0; i < len; i++) {
        FOLayoutable fobj = (FOLayoutable)mOriginalChildren.elementAt(i);
        fobj.unsetRenderStatus();
        mChildren.addElement(fobj);
      }
    }
    else
      super.unsetRenderStatus();
  }

  /**
  Unsets the rendering status of the child cells and the this object
  */
  private void unsetChildren()
  {
    int len = mChildren.size();
    setRenderingStatus((byte)0);
    for (int i = 0; i < len; i++) {
      FOTableCell foCell = (FOTableCell)mChildren.elementAt(i);
      foCell.setRenderingStatus((byte)0);
    }
  }

  /**
  Process breaks indicated by this object
  */
  protected byte getBreakBeforeStatus(byte breakCode)
  {
    // See whether page or column page
    switch (breakCode) {
      // Break-before codes 1 to 4 map to the status codes 4, 10, 6 and 6; codes 3 and 4 share one
      // status. Any other code means no break.
      case 1:
        return 4;
      case 2:
        return 10;
      case 3:
        return 6;
      case 4:
        return 6;
    }
    return 0;
  }

  /**
  Process breaks indicated by this object
  See getBreakBeforeStatus(byte)
  */
  protected byte getBreakAfterStatus(byte breakCode)
  {
    // See whether page or column page
    switch (breakCode) {
      // Break-after codes use the status one above the break-before one, for example 1 gives 5
      // instead of 4, so callers can tell the two apart.
      case 1:
        return 5;
      case 2:
        return 11;
      case 3:
        return 7;
      case 4:
        return 7;
    }
    return 0;
  }

  protected void setKeepTogether(SimpleProperties prop)
  {
    // All keep values start at 0 (auto); "always" is stored as -1, and numeric strengths are not
    // read.
    mKeepTogetherColumn = 0;
    mKeepTogetherLine = 0;
    mKeepTogetherPage = 0;

    // keep-together  : auto | always | <number>
    String valStr = prop.getProperty(AttrKey.FO_KEEP_TOGETHER);
    if (valStr != null) {
      // keep-together="always" sets all three scopes; the within-line, within-column and
      // within-page properties that follow can each add one scope but never clear one.
      if (valStr.equalsIgnoreCase("always")) {
        mKeepTogetherColumn = -1;
        mKeepTogetherLine = -1;
        mKeepTogetherPage = -1;
      }
    }
    // keep-together-within-line  : auto | always | <number>
    valStr = prop.getProperty(AttrKey.FO_KEEP_TOGETHER_WITHIN_LINE);
    if (valStr != null) {
      if (valStr.equalsIgnoreCase("always")) {
        mKeepTogetherLine = -1;
      }
    }
    // keep-together-within-column  : auto | always | <number>
    valStr = prop.getProperty(AttrKey.FO_KEEP_TOGETHER_WITHIN_COLUMN);
    if (valStr != null) {
      if (valStr.equalsIgnoreCase("always")) {
        mKeepTogetherColumn = -1;
      }
    }
    // keep-together-within-page  : auto | always | <number>
    valStr = prop.getProperty(AttrKey.FO_KEEP_TOGETHER_WITHIN_PAGE);
    if (valStr != null) {
      if (valStr.equalsIgnoreCase("always")) {
        mKeepTogetherPage = -1;
      }
    }
  }
}
