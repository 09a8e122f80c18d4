/*
 * Serves one master name to successive pages until maximum-repeats pages have taken it. The page
 * sequence master calls getPageReference for each page, cancelPageReference after a dropped page
 * and reset to start over.
 */
package oracle.xdo.template.fo.elements;

import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.SimpleProperties;
import oracle.xdo.template.fo.util.Convert;

/**
 * fo:repeatable-page-master-reference: one master for up to maximum-repeats pages.
 */
public class FORepeatablePageMasterReference extends FOObject implements FoPageReference
{
  private String mMasterReference;
  private int    mMaxRepeats;
  private int    mUsed;

  public void init(FOObject parent, SimpleProperties prop)
  {
    super.init(parent, prop);
    mMasterReference = prop.getProperty(AttrKey.FO_MASTER_REFERENCE);
    String max = prop.getProperty(AttrKey.FO_MAXIMUM_REPEATS, "no-limit");
    mMaxRepeats = "no-limit".equals(max) ? Integer.MAX_VALUE : Convert.convertInt(max);
  }

  public FoPageReference getPageReference(int pageNumber, byte pagePos)
  {
    if(mUsed >= mMaxRepeats) return null;
    // The count rises before returning. With maximum-repeats 3, pages one to three get this
    // reference and the fourth call returns null.
    mUsed++;
    return this;
  }

  public boolean hasLastPageMaster()
  {
    return false;
  }

  public void cancelPageReference()
  {
    // Kept from going below zero when a cancel comes without a matching use.
    if(mUsed > 0) mUsed--;
  }

  public String getMasterReference()
  {
    return mMasterReference;
  }

  public void reset()
  {
    mUsed = 0;
  }
}
