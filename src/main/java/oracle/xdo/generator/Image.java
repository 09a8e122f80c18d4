package oracle.xdo.generator;

/**
 * An image loaded by a generator, with its size in pixels and its resolution.
 */
public abstract class Image
{
  /**
   * Stays null until setID is called; nothing in this class derives it from the image data.
   */
  private String mID;

  public abstract String getURI();

  public abstract int getWidth();

  public abstract int getHeight();

  /** The image format code of the image reader. */
  public abstract int getType();

  public abstract int getXResolution();

  public abstract int getYResolution();

  /** An id under which the layout caches the image (a hash of its data). */
  public void setID(String id)
  {
    mID = id;
  }

  public String getID()
  {
    return mID;
  }
}
