package oracle.xdo.template.fo.elements;

import oracle.xdo.template.fo.area.AreaInfo;
import oracle.xdo.template.fo.area.AreaTree;
import oracle.xdo.template.fo.area.GlyphArea;
import oracle.xdo.template.fo.area.PageNumberCitationArea;
import oracle.xdo.template.fo.datatype.AttrKey;

/**
 * fo:page-number-citation: the number of the page where the element with the ref-id is; if
 * it is not placed yet, its page resolves the number before output.
 */
public class FOPageNumberCitation extends FOPageNumber
{
  protected GlyphArea createArea(AreaTree aTree, AreaInfo aInfo)
  {
    PageNumberCitationArea area = new PageNumberCitationArea(aTree, aInfo, mProperties);
    String refId = mProperties.getProperty(AttrKey.FO_REF_ID);
    // the last page of the pages numbered in one run is registered under the run's index
    if("xdofo:lastpage-joinseq".equals(refId))
      refId += "-" + aTree.getJoinSequenceIndex();
    String page = refId == null ? null : aTree.mIdMgr.getPageNum(refId);
    if(page != null)
      area.setDataWOBidi(page);
    else
    {
      // as wide as a two-digit number until the page is known
      area.setDataWOBidi("00");
      // Without a ref-id nothing is registered, so the placeholder stays in the output.
      if(refId != null)
        aTree.getCurrentPage().addUnresolvedItem(refId, area);
    }
    return area;
  }
}
