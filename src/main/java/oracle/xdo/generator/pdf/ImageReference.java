package oracle.xdo.generator.pdf;

import oracle.xdo.generator.Image;

/** The generator's handle for an image placed in the PDF: its size and its image XObject. */
public class ImageReference extends Image
{
  private String   mURI;
  private int      mType, mWidth, mHeight, mXRes, mYRes;
  private PDFImage mImage;

  /**
   * Only stores its arguments. The XObject id and name are read from image on each call, so image
   * must not be null for getIDString or getName.
   */
  public ImageReference(String uri, int type, int width, int height, int xres, int yres, PDFImage image)
  {
    mURI = uri;
    mType = type;
    mWidth = width;
    mHeight = height;
    mXRes = xres;
    mYRes = yres;
    mImage = image;
  }

  public String getURI() { return mURI; }

  public int getType() { return mType; }

  public int getWidth() { return mWidth; }

  public int getHeight() { return mHeight; }

  public int getXResolution() { return mXRes; }

  public int getYResolution() { return mYRes; }

  /** "objNo genNo " of the image XObject. */
  public String getIDString() { return mImage.getIDString(); }

  /** The resource name ("/Im0"). */
  public String getName() { return mImage.getName(); }
}
