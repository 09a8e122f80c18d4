package oracle.xdo.template.rtf.extra;

import java.util.Vector;

import oracle.xdo.template.rtf.util.ContextPool;

import org.w3c.dom.Element;

/**
 * The distinct attribute sets of a group of FO elements: elements with the same attributes
 * share one set. The static helpers keep the ids of the templates imported into a document
 * (context slot 12), whose attribute sets are called from the importing one.
 */
public class RTFAttributeSetCollection extends Vector
{
  public RTFAttributeSetCollection()
  {
    super(10);
  }

  /**
   * Registers the attributes of the element under the id, or counts one more use of an equal
   * set already registered; null when the element has no attributes.
   */
  public RTFAttributeSet registerAttributeSet(String id, Element e)
  {
    // An element with no attributes gets no set and adds no reference.
    if (e.getAttributes().getLength() == 0)
    {
      return null;
    }
    // The new set is made first only to compare. If an equal set exists, the existing one is
    // returned with its earlier id, and the id passed in is dropped.
    RTFAttributeSet set = new RTFAttributeSet(id, e.getAttributes());
    for (int i = 0; i < size(); i++)
    {
      RTFAttributeSet s = (RTFAttributeSet) elementAt(i);
      if (s.equals(set))
      {
        s.addRef();
        return s;
      }
    }
    // A newly added set starts with one reference.
    set.addRef();
    addElement(set);
    return set;
  }

  public RTFAttributeSet getAttributeSet(String id)
  {
    for (int i = 0; i < size(); i++)
    {
      RTFAttributeSet s = (RTFAttributeSet) elementAt(i);
      if (s.getId().equals(id))
      {
        return s;
      }
    }
    return null;
  }

  /** orders the sets, most used first among those of equal size */
  public void generateIncrementalList()
  {
    for (int i = 1; i < size(); i++)
    {
      // This is an insertion sort: adjacent sets are swapped while compare(previous, current) > 0,
      // so sets that compare equal keep their order.
      for (int j = i; j > 0 && ((RTFAttributeSet) elementAt(j)).compare(elementAt(j - 1), elementAt(j)) > 0; j--)
      {
        Object o = elementAt(j);
        setElementAt(elementAt(j - 1), j);
        setElementAt(o, j - 1);
      }
    }
  }

  /** the ids of the templates imported into the document */
  public static Vector getSubAttributeSetCollection(Object doc)
  {
    Vector v = (Vector) ContextPool.getContext(doc, 12);
    // The empty vector is not stored, so adding to it leaves the document unchanged.
    return v != null ? v : new Vector(0);
  }

  /** gives an imported template its id and records it for the document */
  public static String registerAttributeSetCollection(Object doc, Element importElement)
  {
    Vector v = (Vector) ContextPool.getContext(doc, 12);
    if (v == null)
    {
      v = new Vector(2);
      ContextPool.addContext(doc, 12, v);
    }
    // Ids follow registration order, "_1", "_2" and so on. They are unique per document as long as
    // entries are only appended.
    String id = "_" + (v.size() + 1);
    v.addElement(id);
    return id;
  }
}
