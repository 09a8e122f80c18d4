package oracle.xdo.template.fo.elements;

import oracle.xdo.template.fo.datatype.SimpleProperties;

/**
 * fo:layout-master-set: the simple page masters and page sequence masters by name.
 */
public class FOLayoutMasterSet extends FOObject
{
  public void init(FOObject parent, SimpleProperties prop)
  {
    super.init(parent, prop);
    mStackDir = 1;
  }

  private FOPageMaster find(String name)
  {
    FOPageMaster first = null;
    for(int i = 0; i < mChildren.size(); i++)
    {
      Object o = mChildren.elementAt(i);
      if(!(o instanceof FOPageMaster)) continue;
      FOPageMaster m = (FOPageMaster)o;
      // The first simple page master is the fallback when the name is null or matches nothing.
      if(first == null && m instanceof FOSimplePageMaster) first = m;
      // A name match returns at once, whatever kind of master it is.
      if(name != null && name.equals(m.mName)) return m;
    }
    return first;
  }

  /**
   * The simple page master of a page of the page sequence that uses the named master.
   * @param position the page status of the FormattingEngine (1 first, 2 last, 3 only, 0 other,
   *                 plus 4 for a blank page)
   */
  public FOSimplePageMaster getPageMaster(String name, int pageNum, byte position)
  {
    FOPageMaster m = find(name);
    if(m instanceof FOPageSequenceMaster)
    {
      FOPageMaster s = find(((FOPageSequenceMaster)m).getMasterReference(pageNum, position));
      // A reference that names no simple page master falls back to the first simple page master.
      m = s instanceof FOSimplePageMaster ? s : find(null);
    }
    // Null when the set holds no simple page master.
    return (FOSimplePageMaster)m;
  }

  /**
   * The masters of the first, even, odd and last pages (for the flowing formats, which take
   * them all at once).
   */
  public FOSimplePageMaster[] getAllPageMasters(String name)
  {
    FOPageMaster m = find(name);
    if(!(m instanceof FOPageSequenceMaster))
      return new FOSimplePageMaster[] { (FOSimplePageMaster)m, (FOSimplePageMaster)m,
                                        (FOSimplePageMaster)m, (FOSimplePageMaster)m };
    FOPageSequenceMaster psm = (FOPageSequenceMaster)m;
    FOSimplePageMaster[] result = new FOSimplePageMaster[4];
    // Entries are page 1 as first, page 2 as other, page 3 as other, and page 3 as last.
    byte[] pos = { 1, 0, 0, 2 };
    int[] page = { 1, 2, 3, 3 };
    for(int i = 0; i < 4; i++)
    {
      // The sequence master keeps state between calls, so it is reset and pages 1 and 2 are
      // replayed before the wanted page is resolved.
      psm.reset();
      if(i >= 1) psm.getMasterReference(1, (byte)1);
      if(i >= 2) psm.getMasterReference(2, (byte)0);
      result[i] = getPageMaster(name, page[i], pos[i]);
    }
    // Reset again so the actual layout starts from page 1.
    psm.reset();
    return result;
  }

  public boolean hasLastPageInPageMaster(String name)
  {
    FOPageMaster m = find(name);
    return m instanceof FOPageSequenceMaster && ((FOPageSequenceMaster)m).hasLastPageMaster();
  }

  public void cancelCurrnetPage(String name, int pageNum, byte position)
  {
    FOPageMaster m = find(name);
    if(m instanceof FOPageSequenceMaster)
      ((FOPageSequenceMaster)m).cancelPage();
  }

  public void reset()
  {
    for(int i = 0; i < mChildren.size(); i++)
      if(mChildren.elementAt(i) instanceof FOPageSequenceMaster)
        ((FOPageSequenceMaster)mChildren.elementAt(i)).reset();
  }
}
