package oracle.xdo.flowgenerator.chunks;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import oracle.xdo.common.io.tree.LeafDataFactory;
import oracle.xdo.common.io.tree.LeafNode;

/**
 * An object shown by a plug-in (an embed element): its URI, size in points, the plug-in page
 * and the MIME type.
 */
public class EmbedObject extends Chunk
{
  private String mURI;
  private float mWidth;
  private float mHeight;
  private String mPluginSpace;
  private String mMimeType;

  public EmbedObject()
  {
    mType = 16;
  }

  /**
   * Paragraph.addEmbededObject passes its mime argument as plugin and its filename argument as
   * mimeType.
   */
  public EmbedObject(String uri, float width, float height, String plugin, String mimeType)
  {
    mType = 16;
    mURI = uri;
    mWidth = width;
    mHeight = height;
    mPluginSpace = plugin;
    mMimeType = mimeType;
  }

  public String getURI()
  {
    return mURI;
  }

  public float getWidth()
  {
    return mWidth;
  }

  public float getHeight()
  {
    return mHeight;
  }

  public String getPluginSpace()
  {
    return mPluginSpace;
  }

  public String getMimeType()
  {
    return mMimeType;
  }

  public void readData(DataInput in, LeafDataFactory ldFac) throws IOException
  {
    // Read order must match writeData: URI, width, height, plug-in page, MIME type.
    mURI = LeafNode.readString(in, ldFac);
    mWidth = in.readFloat();
    mHeight = in.readFloat();
    mPluginSpace = LeafNode.readString(in, ldFac);
    mMimeType = LeafNode.readString(in, ldFac);
  }

  public void writeData(DataOutput out, LeafDataFactory ldFac) throws IOException
  {
    LeafNode.writeString(mURI, out, ldFac);
    out.writeFloat(mWidth);
    out.writeFloat(mHeight);
    LeafNode.writeString(mPluginSpace, out, ldFac);
    LeafNode.writeString(mMimeType, out, ldFac);
  }
}
