package oracle.xdo.flowgenerator.chunks;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import oracle.xdo.common.io.tree.LeafDataFactory;
import oracle.xdo.common.io.tree.LeafNode;

/**
 * A class representing a link
 * 
 * 
 *         Type Description Start Link Type (int): 0 means start, 1 means
 *         finish URI (String) Target (String) Underline (boolean): set true
 *         if the link should be rendered underlined Finish
 * 
 */
public class LinkURI extends Chunk 
{
  public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/flowgenerator/chunks/LinkURI.java /main/9 2016/03/24 14:23:35 devuser2 Exp $";

  /**
   * mode = 0;
   */
  public static final int START = 0;

  /**
   * mode = 1;
   */
  public static final int END = 1;

  private int mLinkType;
  private String mURI;
  private String mTarget;
  /**
   * Defaults to true, so the two- and three-argument constructors give underlined links.
   */
  private boolean mUnderline = true;

  /**
   * Default constructor
   */
  public LinkURI()
  {
    // Type code 5 is shared by all four constructors of this class.
    mType = 5;
  }

  /**
   * A constructor
   * 
   * @param uri
   *          a link URI
   * @param linkType
   *          a link type
   */
  public LinkURI(String uri, int linkType)
  {
    mType = 5;
    mURI = uri;
    // A null target is still passed to LeafNode.writeString, so that call must cope with null.
    mTarget = null;
    mLinkType = linkType;

    return;
  }

  /**
   * A constructor
   * 
   * @param uri
   *          a link URI
   * @param target
   *          a link target
   * @param linkType
   *          a link type
   */
  public LinkURI(String uri, String target, int linkType)
  {
    mType = 5;
    mURI = uri;
    mTarget = target;
    mLinkType = linkType;

    return;
  }

  /**
   * A constructor
   * 
   * @param uri
   *          a link URI
   * @param target
   *          a link target
   * @param linkType
   *          a link type
   * @param underline
   *          using underline or not
   */
  public LinkURI(String uri, String target, int linkType, boolean underline)
  {
    mType = 5;
    mURI = uri;
    mTarget = target;
    mLinkType = linkType;

    mUnderline = underline;

    return;
  }

  /**
   * method which get uri
   * 
   * @return URI
   */
  public String getURI()
  {
    return mURI;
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

  /**
   * method which get target
   * 
   * @return target
   */
  public String getTarget()
  {
    return mTarget;
  }

  /**
   * method which get Underline
   * 
   * @return Underline or not
   */
  public boolean getUnderline()
  {
    return mUnderline;
  }

  @Override
  public void readData(DataInput in, LeafDataFactory ldFac) throws IOException
  {
    // Stream layout is int link type, URI, target, underline flag; writeData must keep this exact
    // order.
    mLinkType = in.readInt();
    mURI = LeafNode.readString(in, ldFac);
    mTarget = LeafNode.readString(in, ldFac);
    // The underline flag is always present in the stream, even when it keeps its default.
    mUnderline = in.readBoolean();

    return;
  }

  @Override
  public void writeData(DataOutput out, LeafDataFactory ldFac)
      throws IOException
  {
    // Mirror of readData; any added field must go in the same place in both methods.
    out.writeInt(mLinkType);
    LeafNode.writeString(mURI, out, ldFac);
    LeafNode.writeString(mTarget, out, ldFac);
    out.writeBoolean(mUnderline);

    return;
  }
}
