/*
 * A placeholder element with no data: it has only a name and a parent, reports unique ID -1 and
 * size 0, and its close does nothing. Its full path is the parent's path plus the separator and
 * name, or just the separator and name when there is no parent.
 */
package oracle.xdo.common.scalable.dom;

public class SDElemFiller implements SDElement
{
  private String mName = null;
  private String mFullPath = null;
  private SDElement mParent = null;
  private SDElement mNext = null;
  
  public SDElemFiller(String name, SDElement parent)
  {
    mName = name;
    mParent = parent;
  }

  /**
   * Computed on the first call and cached, so later parent changes are not reflected.
   */
  public String getFullPath()
  {
    if (mFullPath == null)
    {
      if (mParent != null)
      {
        mFullPath = mParent.getFullPath() + SDDocument.PATH_SEPARATOR + mName;
      }
      else
      {
        mFullPath = SDDocument.PATH_SEPARATOR + mName;
      }
    }

    return mFullPath;
  }

  public SDElement getNext()
  {
    return mNext;
  }

  public void setNext(SDElement next)
  {
    mNext = next;
  }

  public String getName()
  {
    return mName;
  }

  public SDElement getParent()
  {
    return mParent;
  }

  public int getUniqueID()
  {
    return -1;
  }

  public int size()
  {
    return 0;
  }

  public void close()
  {
  }

  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("SDElemFiller");
    sb.append(":name=").append(getName());
    sb.append(":full_path=").append(getFullPath());
    if (getParent() != null)
    {
      sb.append(":parent=").append(getParent().getName());
    }

    return sb.toString();
  }
}
