package oracle.xdo.template.fo.elements;

import oracle.apps.fnd.common.VersionInfo;
import oracle.xdo.template.fo.area.AreaInfo;
import oracle.xdo.template.fo.area.AreaObject;
import oracle.xdo.template.fo.area.AreaTree;
import oracle.xdo.template.fo.area.LeaderArea;
import oracle.xdo.template.fo.area.NoAvailableAreaException;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.FOProperties;
import oracle.xdo.template.fo.datatype.Status;

/**
 * This class is to render an fo:leader declaration. It lays out a LeaderArea
 * built from its content.
 *
 * @version $Header$
 *
 */
public class FOLeader extends FOInline
{
  public static final String RCS_ID = "$Header$";
  public static final boolean RCS_ID_RECORDED =
    VersionInfo.recordClassVersion(RCS_ID, "oracle.xdo.template.fo.elements");

  /*===================================================================
   * PUBLIC METHODS
   *===================================================================*/
  /**
   * Create a leader area with the given access to AreaTree and AreaInfo
   *
   * @param atree <code>AreaTree</code> that this leader area resides in
   * @param ainfo <code>AreaInfo</code> that has an available rectangle for this leader
   * @param props <code>FOProperties</code> from XSL
   * @return a new leader area
   */
  public LeaderArea createArea(AreaTree atree, AreaInfo ainfo, FOProperties props)
  {
    LeaderArea leader = new LeaderArea(atree, ainfo, props);
    return leader;
  }

  /**
   * This method is called when it occurs that the end tag of this element
   * is reached in the XSL document.
   * This method utilizes its Vector<`mChildren`> to list up all child FOPCData contents
   * and put them all into `mProperties` as `FO_LEADER_CONTENT`
   */
  public void end()
  {
    StringBuffer sbuf = new StringBuffer();
    FOObject child;
    int     size = mChildren.size();
    int     i;

    for (i = 0; i < size; ++i)
    {
      child = (FOObject)mChildren.elementAt(i);
      // Every child is cast to FOPCData, so a leader holding any other child kind fails here with
      // a ClassCastException; no children yields an empty content string.
      sbuf.append(((FOPCData)child).mCDATA);
    }
    mProperties.put(AttrKey.FO_LEADER_CONTENT, sbuf.toString());
  }

  /**
   * Returns a <code>Status</code> object along with a return of
   * a LeaderArea object.
   *
   * @param atree AreaTree object
   * @param ainfo AreaInfo object
   * @return Status object with Status code and area object
   */
  public Status doLayout(AreaTree atree, AreaInfo ainfo)
  {
    if (isFinishedRendering())
    {
      // Status 0 with a null area reports that nothing is left to lay out for this leader.
      return createResultStatus((byte) 0, (AreaObject)null);
    }

    // otherwise
    LeaderArea leader = createArea(atree, ainfo, mProperties);

    byte status = leader.getStatus();

    if (status != 0)
    {
      // The leader did not fit.
      if (mLayoutCount > 1)
      {
        // A third failing attempt throws here: mLayoutCount only rises on status 2, so two
        // status-2 results in a row pass through and the next non-zero status aborts the layout.
        throw new NoAvailableAreaException("The value of either leader-length or rule-thickness proprty is too large.");
      }
      // only status 2 counts towards the retry limit
      if (status == 2)
      {
        mLayoutCount++;
      }
    }
    else
    {
      // A fitting leader clears the retry count, so earlier failures do not carry over to the next
      // layout of this element.
      mLayoutCount = 0;
      return doLayout(atree, leader);
    }

    return createResultStatus(status,(AreaObject)null );
  }

}
