package oracle.xdo.flowgenerator.chunks;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import oracle.xdo.common.io.tree.LeafDataFactory;
import oracle.xdo.common.io.tree.LeafNode;
import oracle.xdo.flowgenerator.Font;

/**
 * A comment (annotation) by an author, with its text, shown in the given font.
 */
public class Comment extends Chunk
{
  /**
   * Paragraph.addComment passes its type argument as the author ID and its name argument as the
   * comment text.
   */
  private String mAuthorID;
  private String mText;
  private Font mFont;

  /**
   * Used before readData, which fills every field.
   */
  public Comment()
  {
    mType = 11;
  }

  public Comment(String authorID, String comment, Font font)
  {
    mType = 11;
    mAuthorID = authorID;
    mText = comment;
    mFont = font;
  }

  public String getAuthorID()
  {
    return mAuthorID;
  }

  public String getComment()
  {
    return mText;
  }

  public Font getFont()
  {
    return mFont;
  }

  public void readData(DataInput in, LeafDataFactory ldFac) throws IOException
  {
    mAuthorID = LeafNode.readString(in, ldFac);
    mText = LeafNode.readString(in, ldFac);
    // Same font flag as the other chunks: a short 0 for none, otherwise 1 followed by the Font.
    if (in.readShort() != 0)
    {
      mFont = new Font();
      mFont.readData(in, ldFac);
    }
    else
      mFont = null;
  }

  public void writeData(DataOutput out, LeafDataFactory ldFac) throws IOException
  {
    LeafNode.writeString(mAuthorID, out, ldFac);
    LeafNode.writeString(mText, out, ldFac);
    if (mFont == null)
      out.writeShort(0);
    else
    {
      out.writeShort(1);
      mFont.writeData(out, ldFac);
    }
  }
}
