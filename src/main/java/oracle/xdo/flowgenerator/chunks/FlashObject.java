package oracle.xdo.flowgenerator.chunks;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import oracle.xdo.common.io.tree.LeafDataFactory;
import oracle.xdo.common.io.tree.LeafNode;

/**
 * A Flash movie, given by its URI or by its bytes, shown at the given size in points.
 */
public class FlashObject extends Chunk
{
  private String mURI;
  private byte[] mData;
  private float mWidth;
  private float mHeight;

  public FlashObject()
  {
    mType = 13;
  }

  /**
   * Only the URI is set here; the data stays null.
   */
  public FlashObject(String uri, float width, float height)
  {
    mType = 13;
    mURI = uri;
    mWidth = width;
    mHeight = height;
  }

  /**
   * Only the data is set here; the URI stays null.
   */
  public FlashObject(byte[] data, float width, float height)
  {
    mType = 13;
    mData = data;
    mWidth = width;
    mHeight = height;
  }

  public String getURI()
  {
    return mURI;
  }

  public byte[] getData()
  {
    return mData;
  }

  public float getDestinationWidth()
  {
    return mWidth;
  }

  public float getDestinationHeight()
  {
    return mHeight;
  }

  public void readData(DataInput in, LeafDataFactory ldFac) throws IOException
  {
    mURI = LeafNode.readString(in, ldFac);
    // Uses Image's byte helpers, so Flash and image bytes share one layout. Both the URI and the
    // data are written each time, whichever one is set.
    mData = Image.readBytes(in);
    mWidth = in.readFloat();
    mHeight = in.readFloat();
  }

  public void writeData(DataOutput out, LeafDataFactory ldFac) throws IOException
  {
    LeafNode.writeString(mURI, out, ldFac);
    Image.writeBytes(mData, out);
    out.writeFloat(mWidth);
    out.writeFloat(mHeight);
  }
}
