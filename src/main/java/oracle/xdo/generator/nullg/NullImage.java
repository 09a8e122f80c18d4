package oracle.xdo.generator.nullg;

import oracle.xdo.generator.Image;

/**
 * An image without content. MISSING_IMAGE marks an image that failed to load in the caches.
 */
public class NullImage extends Image
{
  /**
   * One shared instance, so a failed load can be tested by identity. Its sizes are 0, its type and
   * resolutions are -1, and its URI is null.
   */
  public static final NullImage MISSING_IMAGE = new NullImage();

  public String getURI()
  {
    return null;
  }

  public int getWidth()
  {
    return 0;
  }

  public int getHeight()
  {
    return 0;
  }

  public int getType()
  {
    return -1;
  }

  public int getXResolution()
  {
    return -1;
  }

  public int getYResolution()
  {
    return -1;
  }
}
