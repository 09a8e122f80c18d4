package oracle.xdo.template.fo.elements;

import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.SimpleProperties;

/**
 * fo:page-sequence-master: the sequence of page master references that pick the master of
 * each page.
 */
public class FOPageSequenceMaster extends FOPageMaster
{
  private FoPageReference mLastUsed;

  public void init(FOObject parent, SimpleProperties prop)
  {
    super.init(parent, prop);
    mName = prop.getProperty(AttrKey.FO_MASTER_NAME);
  }

  public FOPageMaster getPageMaster()
  {
    return this;
  }

  /**
   * The master name for a page.
   * @param position 1 first page, 2 last page, 3 only page, 0 other; 4 added for a blank page
   */
  public String getMasterReference(int pageNum, byte position)
  {
    // Children are tried in document order, and the first one that gives a reference decides the
    // master.
    for(int i = 0; i < mChildren.size(); i++)
    {
      FoPageReference ref = ((FoPageReference)mChildren.elementAt(i)).getPageReference(pageNum, position);
      if(ref != null)
      {
        // The child is remembered rather than the returned reference, so cancelPage reaches the
        // child that answered.
        mLastUsed = (FoPageReference)mChildren.elementAt(i);
        return ref.getMasterReference();
      }
    }
    // Null when no reference matches this page number and position.
    return null;
  }

  public boolean hasLastPageMaster()
  {
    for(int i = 0; i < mChildren.size(); i++)
      if(((FoPageReference)mChildren.elementAt(i)).hasLastPageMaster())
        return true;
    return false;
  }

  /** Gives back the page reference used for a page that was dropped. */
  public void cancelPage()
  {
    // Only the most recently used reference is given back.
    if(mLastUsed != null)
      mLastUsed.cancelPageReference();
  }

  public void reset()
  {
    for(int i = 0; i < mChildren.size(); i++)
      ((FoPageReference)mChildren.elementAt(i)).reset();
  }
}
