package oracle.xdo.generator.pseudo;

import oracle.xdo.common.image.ImageReader;
import oracle.xdo.generator.Image;

/**
 * An image for the flowing formats: its size and resolution are read from the file or the
 * bytes; the bytes of an in-memory image are kept for the writers.
 */
public class FlowImage extends Image
{
  private String mURI;
  private byte[] mBytes;
  private int mWidth;
  private int mHeight;
  /**
   * Until a load succeeds, width and height stay 0 and resolution and format keep these unknown
   * values.
   */
  private int mXRes = ImageReader.RESOLUTION_NOT_DEFINED;
  private int mYRes = ImageReader.RESOLUTION_NOT_DEFINED;
  private int mType = ImageReader.FORMAT_UNKNOWN;

  public FlowImage(String uri)
  {
    mURI = uri;
    ImageReader reader = new ImageReader();
    // A file that cannot be read is not an error; the image keeps the defaults above.
    if (reader.load(uri))
      read(reader);
  }

  public FlowImage(byte[] data, String uri)
  {
    mURI = uri;
    // Only this constructor keeps the bytes; for an image made from a URI, getImageBytes returns
    // null.
    mBytes = data;
    ImageReader reader = new ImageReader();
    if (reader.load(data))
      read(reader);
  }

  private void read(ImageReader reader)
  {
    mWidth = reader.getWidth();
    mHeight = reader.getHeight();
    mXRes = reader.getXResolution();
    mYRes = reader.getYResolution();
    mType = reader.getFormat();
  }

  public byte[] getImageBytes()
  {
    return mBytes;
  }

  public String getURI()
  {
    return mURI;
  }

  public int getWidth()
  {
    return mWidth;
  }

  public int getHeight()
  {
    return mHeight;
  }

  public int getType()
  {
    return mType;
  }

  public int getXResolution()
  {
    return mXRes;
  }

  public int getYResolution()
  {
    return mYRes;
  }
}
