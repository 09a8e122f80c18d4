package oracle.xdo.flowgenerator.chunks;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import oracle.xdo.common.io.tree.LeafDataFactory;
import oracle.xdo.common.io.tree.LeafNode;

/**
 * A class denoting the source of a link.
 * 
 * 
 *         Type Description Start Ref ID (String) Start Ref Type (int) 0 = Start,
 *         1 = End Finish
 */
public class LinkSrc extends Chunk 
{
  public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/flowgenerator/chunks/LinkSrc.java /main/5 2010/08/27 10:37:01 devuser1 Exp $";

  /**
   * refType = 0;
   */
  public static final int START = 0;

  /**
   * refType = 1;
   */
  public static final int END = 1;

  private String mLinkID;
  private int mLinkType;

  /**
   * Default constructor
   */
  public LinkSrc()
  {
    // Each chunk class sets its own mType code, and this class always uses 3 in both constructors;
    // the two must stay equal.
    mType = 3;
  }

  /**
   * A constructor
   * 
   * @param linkID
   *          a link ID
   * @param linkType
   *          a link type
   */
  public LinkSrc(String linkID, int linkType)
  {
    mType = 3;
    // linkType is stored as given, with no check that it is START or END.
    mLinkID = linkID;
    mLinkType = linkType;
    return;
  }

  /**
   * method which get link ID
   * 
   * @return link ID
   */
  public String getLinkID()
  {
    return mLinkID;
  }

  /**
   * method which get link type
   * 
   * @return link type
   */
  public int getLinkType()
  {
    return mLinkType;
  }

  @Override
  public void readData(DataInput in, LeafDataFactory ldFac) throws IOException
  {
    mLinkID = LeafNode.readString(in, ldFac);
    // Field order is part of the stream format: link ID string then int type, matching writeData
    // exactly.
    mLinkType = in.readInt();
    return;
  }

  @Override
  public void writeData(DataOutput out, LeafDataFactory ldFac)
      throws IOException
  {
    // Must write in the same order readData reads, or every later chunk in the stream is misread.
    LeafNode.writeString(mLinkID, out, ldFac);
    out.writeInt(mLinkType);
    return;
  }
}
