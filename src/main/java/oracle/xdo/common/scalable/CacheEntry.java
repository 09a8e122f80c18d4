package oracle.xdo.common.scalable;

/**
 * An abstract class that represents a element for the cache.
 *
 */
public abstract class CacheEntry 
{
  /**
   * get the memory size taken by this object.
   * @return the memory size in bytes
   */
  public abstract int getMemSize();

  /**
   * whether this entry is loaded
   * @return true if loaded. false otherwise.
   */
  public abstract boolean isLoaded();
  
  /**
   * get access index
   * @return access index
   */
  public int getAccessIndex()
  {
    return mAccessIndex;
  }
  
  /**
   * set access index
   * @param index the access index value
   */
  public void setAccessIndex(int index)
  {
    mAccessIndex = index;
  }
  
  /**
   * Links to the neighbouring entries in the cache's chain.
   */
  protected CacheEntry mUp;  
  protected CacheEntry mDown; 
  protected int mAccessIndex;
  /**
   * New entries start out dirty.
   */
  protected boolean mIsDirty = true;
}
