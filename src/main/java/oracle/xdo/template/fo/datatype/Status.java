package oracle.xdo.template.fo.datatype;

import java.util.Vector;

import oracle.xdo.template.fo.area.AreaObject;

/**
 * Result of a layout step: a status code and the areas that were produced.
 * Codes used by the layout: 0 done, 4 page break, 12 chunk end, 13 redo; any other
 * non-zero code means the content did not fit and continues on the next area.
 */
public class Status
{
  public static final byte OK = 0;

  public byte   mStatus;
  public Vector mAreaList;

  public Status()
  {
    mStatus = OK;
    mAreaList = new Vector(2);
  }

  public Status(byte status, AreaObject area)
  {
    mStatus = status;
    mAreaList = new Vector(2);
    if(area != null)
      mAreaList.addElement(area);
  }

  public Status(byte status, Vector areas)
  {
    mStatus = status;
    // The given Vector is kept rather than copied, so later appends also change the caller's list.
    mAreaList = areas == null ? new Vector(2) : areas;
  }

  public byte getStatus()
  {
    return mStatus;
  }

  public void setStatus(byte status)
  {
    mStatus = status;
  }

  public void setArea(AreaObject area)
  {
    // The list is cleared in place, so a Vector passed to the constructor or to setAreaList is
    // emptied as well.
    mAreaList.removeAllElements();
    if(area != null)
      mAreaList.addElement(area);
  }

  public void setAreaList(Vector areas)
  {
    mAreaList = areas == null ? new Vector(2) : areas;
  }

  public void appendArea(AreaObject area)
  {
    if(area != null)
      mAreaList.addElement(area);
  }

  public void appendAreaList(Vector areas)
  {
    if(areas != null)
      mAreaList.addAll(areas);
  }
}
