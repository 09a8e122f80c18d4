/*
 * Picks a page's reference by asking each child conditional reference in document order, and
 * counts every page served against maximum-repeats. cancelPageReference gives one count back for a
 * dropped page, and reset starts counting again.
 */
package oracle.xdo.template.fo.elements;

import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.SimpleProperties;
import oracle.xdo.template.fo.util.Convert;

/**
 * fo:repeatable-page-master-alternatives: for each page, the first conditional reference
 * whose conditions the page meets, for up to maximum-repeats pages.
 */
public class FORepeatablePageMasterAlternatives extends FOObject implements FoPageReference
{
  private int mMaxRepeats;
  private int mUsed;

  public void init(FOObject parent, SimpleProperties prop)
  {
    super.init(parent, prop);
    String max = prop.getProperty(AttrKey.FO_MAXIMUM_REPEATS, "no-limit");
    // no-limit, which is also the default when the attribute is absent, becomes Integer.MAX_VALUE,
    // so the cap is in effect never reached.
    mMaxRepeats = "no-limit".equals(max) ? Integer.MAX_VALUE : Convert.convertInt(max);
  }

  public FoPageReference getPageReference(int pageNumber, byte pagePos)
  {
    // Once the cap is reached, for example after two pages with maximum-repeats 2, null makes the
    // sequence master move on to its next child.
    if(mUsed >= mMaxRepeats) return null;
    for(int i = 0; i < mChildren.size(); i++)
    {
      FoPageReference ref = ((FoPageReference)mChildren.elementAt(i)).getPageReference(pageNumber, pagePos);
      if(ref != null)
      {
        mUsed++;
        return ref;
      }
    }
    return null;
  }

  public boolean hasLastPageMaster()
  {
    for(int i = 0; i < mChildren.size(); i++)
      if(((FoPageReference)mChildren.elementAt(i)).hasLastPageMaster())
        return true;
    return false;
  }

  public void cancelPageReference()
  {
    if(mUsed > 0) mUsed--;
  }

  /**
   * The master name is read from the child reference that getPageReference returns, not from this
   * element.
   */
  public String getMasterReference()
  {
    return null;
  }

  public void reset()
  {
    mUsed = 0;
  }
}
