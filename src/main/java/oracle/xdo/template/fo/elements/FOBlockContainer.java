/*
 * Supplies the area that a block container lays its blocks into and records it as the current
 * area.
 */
package oracle.xdo.template.fo.elements;

import oracle.xdo.template.fo.area.AreaInfo;
import oracle.xdo.template.fo.area.AreaObject;
import oracle.xdo.template.fo.area.AreaTree;
import oracle.xdo.template.fo.area.BlockContainerArea;
import oracle.xdo.template.fo.datatype.FOProperties;

/**
 * fo:block-container: blocks stacked in a reference area of their own (size, position,
 * reference-orientation).
 */
public class FOBlockContainer extends FOBlock
{
  public AreaObject createAreaObject(AreaTree aTree, AreaInfo aInfo, FOProperties prop)
  {
    // When layout resumes, the area held in the resume info is reused after dropping unneeded
    // children; otherwise a new one is built.
    AreaObject ar = mResumeInfo.getCurrentArea();
    if(ar == null)
      ar = new BlockContainerArea(aTree, aInfo, mProperties);
    else
      ar.removeUnnecessaryChild();
    setCurArea(ar);
    return ar;
  }
}
