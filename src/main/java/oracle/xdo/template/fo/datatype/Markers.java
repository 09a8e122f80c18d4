package oracle.xdo.template.fo.datatype;

import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.template.fo.elements.FOMarker;

/**
 * The fo:marker objects met so far, by class name, with the page on which each was laid out,
 * for fo:retrieve-marker.
 */
public class Markers implements Cloneable
{
  /** class name -> Vector of Object[] {FOMarker, Integer page} in layout order */
  private Hashtable mMarkers = new Hashtable();
  private int mPage = 0;

  public void addMarker(String className, FOMarker marker)
  {
    if(className == null) return;
    Vector v = (Vector)mMarkers.get(className);
    if(v == null)
    {
      v = new Vector();
      mMarkers.put(className, v);
    }
    // The same marker object is kept once, with the page it was first added on.
    for(int i = 0; i < v.size(); i++)
      if(((Object[])v.elementAt(i))[0] == marker) return;
    v.addElement(new Object[] { marker, new Integer(mPage) });
  }

  public void newPage()
  {
    mPage++;
  }

  public void undoNewPage()
  {
    mPage--;
  }

  /**
   * @param position 0 first-starting-within-page, 1 first-including-carryover,
   *                 2 last-starting-within-page, 3 last-ending-within-page
   * @param boundary 0 page, 1 page-sequence, 2 document
   */
  public FOMarker retrieveMarker(String className, int position, int boundary)
  {
    Vector v = (Vector)mMarkers.get(className);
    if(v == null || v.isEmpty()) return null;
    FOMarker onPage = null;
    FOMarker before = null;
    for(int i = 0; i < v.size(); i++)
    {
      Object[] e = (Object[])v.elementAt(i);
      int page = ((Integer)e[1]).intValue();
      if(page == mPage)
      {
        // Positions 0 and 1 keep the first marker of the current page; 2 and 3 keep the last.
        if(onPage == null || position >= 2) onPage = (FOMarker)e[0];
      }
      else if(page < mPage)
        before = (FOMarker)e[0];
    }
    if(onPage != null) return onPage;
    // With no marker on this page, the page boundary gives null; the others carry over the last
    // earlier marker.
    return boundary == 0 ? null : before;
  }

  public Object clone()
  {
    Markers m = new Markers();
    m.mPage = mPage;
    for(java.util.Enumeration e = mMarkers.keys(); e.hasMoreElements();)
    {
      Object k = e.nextElement();
      // Each list is copied, so markers added to the copy do not reach this object. The entries
      // themselves are shared.
      m.mMarkers.put(k, ((Vector)mMarkers.get(k)).clone());
    }
    return m;
  }
}
