/*
 * Lays out an external graphic as a single GraphicArea and tests it against the width and height
 * of the available rectangle. If it does not fit and no ancestor has a page break before it, the
 * method returns a nonzero status and remembers it in mLastStatus. The next call then takes the
 * resume path. Once the graphic is placed, the object is marked rendered, so later calls return
 * status 0 with no area.
 */
package oracle.xdo.template.fo.elements;

import oracle.xdo.template.fo.area.AreaInfo;
import oracle.xdo.template.fo.area.AreaObject;
import oracle.xdo.template.fo.area.AreaTree;
import oracle.xdo.template.fo.area.GraphicArea;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.Status;

public class FOExternalGraphic extends FOInline
{
  /**
   * 0 means a fresh attempt; 2 and 1 record that the previous attempt overflowed the width or the
   * height.
   */
  transient private byte        mLastStatus = 0;

  /**
   * Graphic is an atomic line object occupying a single line.
   * (single object in the inline area tree).
   */
  public Status doLayout(AreaTree aTree, AreaInfo aInfo)
  {
    mChildren.size();

    if (isFinishedRendering())
      return createResultStatus((byte)0, (AreaObject)null);

    // The current layout count reaches GraphicArea through this internal property.
    mProperties.put(AttrKey.INTERNAL_LAYOUT_COUNT,
                    String.valueOf(mLayoutCount));

    AreaObject curArea = new GraphicArea(aTree, aInfo, mProperties);

    updatePredefinedLength(curArea, aInfo);

    // Width overflow sets the count to 1 and status 2; height overflow then overrides the status
    // to 1. For example, a 300x200 graphic in a 250x150 rectangle gives status 1 with count 1.
    if (mLastStatus == 0)
    {
      byte stat = 0;

      if (curArea.mCombinedRect.getAreaWidth() > aInfo.mRectangle.width)
      {
        mLayoutCount = 1;
        stat = 2;
      }

      if (curArea.mCombinedRect.getAreaHeight() > aInfo.mRectangle.height)
        stat = 1;

      if (stat != 0)
      {
        // With a qualifying ancestor break, the graphic is rebuilt with the updated count and
        // placed instead of being deferred.
        if (parentsHasBreakBeforePage(2))
        {
          if (stat == 1)
            mLayoutCount = 2;

          mProperties.put(AttrKey.INTERNAL_LAYOUT_COUNT, String.valueOf(mLayoutCount));
          curArea = new GraphicArea(aTree, aInfo, mProperties);
        }
        else
        {
          mLastStatus = stat;
          // Returning status 1 makes createResultStatus increment mLayoutCount; status 2 leaves it
          // unchanged.
          return createResultStatus(stat, (AreaObject)null);
        }
      }
    }
    else
    {
      // On resume, only a width overflow whose height still does not fit is deferred again. Every
      // other case clears the flag and places the graphic without re-checking its size.
      if (mLastStatus == 2 &&
          curArea.mCombinedRect.getAreaHeight() > aInfo.mRectangle.height)
      {
        byte stat = 1;
        mLastStatus = stat;
        return createResultStatus(stat, (AreaObject)null);
      }
      else
        mLastStatus = 0;// remove resume flag.
    }

    setRenderingStatus((byte)1);

    // Finalises the area's rectangle for the stacking direction before it is handed back with
    // status 0.
    curArea.updateRectangle(mStackDir);

    return createResultStatus((byte)0, curArea);
  }

}
