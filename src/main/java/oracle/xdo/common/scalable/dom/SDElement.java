/*
 * Common contract for document nodes: name, parent and full path, same-name chaining, unique ID,
 * size and release.
 */
package oracle.xdo.common.scalable.dom;

public interface SDElement
{
  public String getFullPath();
  public SDElement getNext();
  public void setNext(SDElement next);
  public String getName();
  public SDElement getParent();
  public int getUniqueID();
  public int size();
  public void close();
}
