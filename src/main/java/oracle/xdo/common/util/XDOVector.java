package oracle.xdo.common.util;

import java.util.Vector;

/**
 * A Vector that can drop the null slots left by setElementAt(null, i).
 */
public class XDOVector<E> extends Vector<E>
{
  public XDOVector()
  {
  }

  public XDOVector(int capacity)
  {
    super(capacity);
  }

  /** Removes every null element, keeping the order of the others. */
  public synchronized void compactAllNulls()
  {
    int n = 0;
    for (int i = 0; i < elementCount; i++)
      if (elementData[i] != null)
        elementData[n++] = elementData[i];
    for (int i = n; i < elementCount; i++)
      elementData[i] = null;
    elementCount = n;
    modCount++;
  }
}
