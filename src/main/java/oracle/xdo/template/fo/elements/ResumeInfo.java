/*
 * Holds an area to resume from and a start index; getCurrentArea returns the stored area and
 * clears it, so a second call returns null.
 */
package oracle.xdo.template.fo.elements;

import java.io.Serializable;

import oracle.xdo.template.fo.area.AreaObject;

public class ResumeInfo implements Serializable
{
  AreaObject mCurAreaObject;
  int mStartIndex;
  
  public ResumeInfo()
  {
    setCurrentArea(null);
  }

  public ResumeInfo(AreaObject cur)
  {
    setCurrentArea(cur);
  }
  
  public void setCurrentArea(AreaObject cur)
  {
    mCurAreaObject = cur;
  }
  
  public AreaObject getCurrentArea()
  {
    AreaObject area = mCurAreaObject;
    mCurAreaObject = null;
    return area;
  }
}
