package oracle.xdo.flowgenerator.chunks;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import oracle.xdo.common.io.tree.LeafDataFactory;
import oracle.xdo.common.io.tree.LeafNode;

/**
 * Class that carries an SVG image. This is similar to an EmbedObject, except
 * that the SVG document is carried as string data.
 */
public class SVGObject extends EmbedObject 
{
  private String mData = null;

  public SVGObject()
  {
    // Type 17 replaces the type set by the EmbedObject parent, in both constructors.
    mType = 17;
  }

  public SVGObject(String uri, float width, float height, String plugin,
      String mimeType, String svg)
  {
    super(uri, width, height, plugin, mimeType);
    mType = 17;
    mData = svg;
  }

  public String getData()
  {
    return mData;
  }

  @Override
  public void readData(DataInput in, LeafDataFactory ldFac) throws IOException
  {
    // The parent fields are read first and the SVG string last; writeData uses the same order.
    super.readData(in, ldFac);

    mData = LeafNode.readString(in, ldFac);
    return;
  }

  @Override
  public void writeData(DataOutput out, LeafDataFactory ldFac)
      throws IOException
  {
    // Parent data must be written before the SVG string to match readData.
    super.writeData(out, ldFac);
    LeafNode.writeString(mData, out, ldFac);
    return;
  }
}
