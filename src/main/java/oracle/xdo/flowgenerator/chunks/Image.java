package oracle.xdo.flowgenerator.chunks;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import oracle.xdo.common.io.tree.LeafDataFactory;
import oracle.xdo.common.io.tree.LeafNode;
import oracle.xdo.flowgenerator.FlowGenBorder;
import oracle.xdo.flowgenerator.VerticalAlign;

/**
 * An image in a paragraph, given by its URI or by its bytes, drawn at the destination size in
 * points (-1 keeps the image's own size), with an alternative text, a vertical alignment and
 * borders (each may be null).
 */
public class Image extends Chunk
{
  private String mURI;
  private byte[] mData;
  private float mWidth;
  private float mHeight;
  private String mAltText;
  private VerticalAlign mVAlign;
  private FlowGenBorder mBorder;
  private String mID;

  public Image()
  {
    mType = 7;
  }

  public Image(String uri, float width, float height, String altText, VerticalAlign vAlign)
  {
    this(uri, width, height, altText, vAlign, null);
  }

  public Image(byte[] data, float width, float height, String altText, VerticalAlign vAlign)
  {
    this(data, width, height, altText, vAlign, null);
  }

  public Image(String uri, float width, float height, String altText, VerticalAlign vAlign,
               FlowGenBorder border)
  {
    mType = 7;
    mURI = uri;
    mWidth = width;
    mHeight = height;
    mAltText = altText;
    mVAlign = vAlign;
    mBorder = border;
  }

  public Image(byte[] data, float width, float height, String altText, VerticalAlign vAlign,
               FlowGenBorder border)
  {
    this((String)null, width, height, altText, vAlign, border);
    mData = data;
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

  public String getAltText()
  {
    return mAltText;
  }

  public VerticalAlign getVAlign()
  {
    return mVAlign;
  }

  public FlowGenBorder getBorder()
  {
    return mBorder;
  }

  /** The id that names the same picture wherever it is used (set for in-memory images). */
  public void setID(String id)
  {
    mID = id;
  }

  public String getID()
  {
    return mID;
  }

  static byte[] readBytes(DataInput in) throws IOException
  {
    int len = in.readInt();
    if (len < 0)
      return null;
    byte[] b = new byte[len];
    in.readFully(b);
    return b;
  }

  static void writeBytes(byte[] b, DataOutput out) throws IOException
  {
    if (b == null)
      out.writeInt(-1);
    else
    {
      out.writeInt(b.length);
      out.write(b);
    }
  }

  public void readData(DataInput in, LeafDataFactory ldFac) throws IOException
  {
    mURI = LeafNode.readString(in, ldFac);
    mData = readBytes(in);
    mWidth = in.readFloat();
    mHeight = in.readFloat();
    mAltText = LeafNode.readString(in, ldFac);
    mID = LeafNode.readString(in, ldFac);
    mVAlign = null;
    if (in.readShort() != 0)
    {
      mVAlign = new VerticalAlign();
      mVAlign.readData(in, ldFac);
    }
    mBorder = null;
    if (in.readShort() != 0)
    {
      mBorder = new FlowGenBorder();
      mBorder.readData(in, ldFac);
    }
  }

  public void writeData(DataOutput out, LeafDataFactory ldFac) throws IOException
  {
    LeafNode.writeString(mURI, out, ldFac);
    writeBytes(mData, out);
    out.writeFloat(mWidth);
    out.writeFloat(mHeight);
    LeafNode.writeString(mAltText, out, ldFac);
    LeafNode.writeString(mID, out, ldFac);
    out.writeShort(mVAlign == null ? 0 : 1);
    if (mVAlign != null)
      mVAlign.writeData(out, ldFac);
    out.writeShort(mBorder == null ? 0 : 1);
    if (mBorder != null)
      mBorder.writeData(out, ldFac);
  }
}
