/*
 * Keeps parsed sections in one growable Vector, which callers fill through addStartSection or
 * setStartSection and read back by index, with each entry read back as a Vector.
 */
package oracle.xdo.common.xml;

import java.util.Vector;

/**
 * Handle parsed section descriptions.
 */
public class XSLTSectionCollection 
{
  protected Vector _startCollection;

  public XSLTSectionCollection()
  {
    this(100);
  }

  public XSLTSectionCollection(int size)
  {
    _startCollection = new Vector(size);
  }

  public int getStartSize()
  {
    return _startCollection.size();
  }

  public void addStartSection(Object section)
  {
    _startCollection.addElement(section);
  }

  public void setStartSection(Object section, int index)
  {
    _startCollection.setElementAt(section, index);
  }

  /**
   * Returns the live Vector, so callers' changes alter this collection.
   */
  public Vector getStartCollection()
  {
    return _startCollection;
  }

  /**
   * Throws ClassCastException if the entry at i is not a Vector.
   */
  public Vector getStartSection(int i)
  {
    return (Vector)_startCollection.elementAt(i);
  }
}
