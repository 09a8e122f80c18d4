package oracle.xdo.flowgenerator.chunks;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import oracle.xdo.common.io.tree.LeafDataFactory;
import oracle.xdo.common.io.tree.LeafNode;

/**
 * The start (link type 0) or end (1) of a link destination with the given id.
 */
public class LinkDest extends Chunk
{
  private String mLinkID;
  private int mLinkType;

  public LinkDest()
  {
    mType = 4;
  }

  public LinkDest(String linkID, int linkType)
  {
    mType = 4;
    mLinkID = linkID;
    mLinkType = linkType;
  }

  public String getLinkID()
  {
    return mLinkID;
  }

  public int getLinkType()
  {
    return mLinkType;
  }

  public void readData(DataInput in, LeafDataFactory ldFac) throws IOException
  {
    mLinkID = LeafNode.readString(in, ldFac);
    mLinkType = in.readInt();
  }

  public void writeData(DataOutput out, LeafDataFactory ldFac) throws IOException
  {
    LeafNode.writeString(mLinkID, out, ldFac);
    out.writeInt(mLinkType);
  }
}
