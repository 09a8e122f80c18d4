/*
 * Builds a paragraph as an ordered list of content chunks on top of the formatting inherited from
 * ParagraphStyle. Each add, start or end method appends exactly one chunk, so call order is
 * content order. The text methods also record the chunk's font as the style's current font. As
 * tree leaf data, a paragraph is written and read as style, then the last-line flag, then the
 * chunk vector. readData must consume these in the same order writeData produces them.
 */
package oracle.xdo.flowgenerator;

import java.util.Vector;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import oracle.xdo.common.io.tree.LeafData;
import oracle.xdo.common.io.tree.LeafDataFactory;
import oracle.xdo.common.io.tree.LeafNode;
import oracle.xdo.flowgenerator.chunks.Chunk;
import oracle.xdo.flowgenerator.chunks.CheckBoxField;
import oracle.xdo.flowgenerator.chunks.Comment;
import oracle.xdo.flowgenerator.chunks.DropDownField;
import oracle.xdo.flowgenerator.chunks.EmbedObject;
import oracle.xdo.flowgenerator.chunks.FlashObject;
import oracle.xdo.flowgenerator.chunks.Image;
import oracle.xdo.flowgenerator.chunks.Leader;
import oracle.xdo.flowgenerator.chunks.LineBreak;
import oracle.xdo.flowgenerator.chunks.LinkDest;
import oracle.xdo.flowgenerator.chunks.LinkSrc;
import oracle.xdo.flowgenerator.chunks.LinkURI;
import oracle.xdo.flowgenerator.chunks.PageNumber;
import oracle.xdo.flowgenerator.chunks.PageRef;
import oracle.xdo.flowgenerator.chunks.Tab;
import oracle.xdo.flowgenerator.chunks.Text;
import oracle.xdo.flowgenerator.chunks.TextField;
import oracle.xdo.flowgenerator.chunks.TotalNumberOfPages;

public class Paragraph extends ParagraphStyle implements LeafData
{
  public static final String RCS_ID = "$Header$";

  /**
   * getContents hands out this same vector, so changes a caller makes to it change the paragraph.
   */
  private Vector mContents = new Vector();

  /**
   * Starts at -1. It is only stored, copied by cloneMe and serialized here; nothing in this class
   * interprets it.
   */
  private int mIsLastLine = -1;
  public int isLastLine()
  {
    return mIsLastLine;
  }

  public void setLastLine(int islast)
  {
    mIsLastLine = islast;
  }

  /**
   * Copies the formatting only. The copy starts with empty contents. The font reference is shared,
   * not duplicated.
   */
  public Paragraph cloneMe()
  {
    Paragraph p = new Paragraph();
    copyTo(p);
    // The flag is a private field of this subclass that copyTo in the style class cannot reach, so
    // it is copied by hand.
    p.mIsLastLine = mIsLastLine;
    return p;
  }

  public Paragraph()
  {
  }

  public Paragraph(String text, Font defaultFont)
  {
    // Goes through the three-argument addText with no vertical alignment, so the current font is
    // set as well.
    addText(text, defaultFont, null);
  }

  /**
  **  Checks if it does not contain anything more than blanks.
  */
  public boolean isBlank()
  {
    int count = mContents.size();
    if(count == 0)
    {
      return true;
    }
    else if(count == 1)
    {
      // Only a paragraph with exactly one chunk can still be blank. For example, a single Text
      // chunk holding "" is blank, while a single Image chunk or two empty Text chunks are not.
      Chunk prevChunk = (Chunk)mContents.elementAt(0);
      // type 0: text chunk
      if(prevChunk.getType() == 0)
      {
        String text = ((Text)prevChunk).getText();
        // Nothing is trimmed, so text of " " counts as content, not blank.
        if(text == null || text.equals(""))
        {
          return true;
        }
      }
    }

    return false;
  } // isBlank()


  public void addText(String text, Font font)
  {
    mContents.addElement(new Text(text, font, null));
    // The font is recorded after the chunk is appended, so the font of the last text added becomes
    // the current font.
    setCurrentFont(font);
  }

  public void addText(String text, Font font, VerticalAlign vAlign)
  {
    mContents.addElement(new Text(text, font, vAlign));
    setCurrentFont(font);
  }

  public void addImage(String file, float width, float height)
  {
    // No format id and no vertical alignment are passed.
    mContents.addElement(new Image(file, width, height, null, null));
  }

  public void addImage(String file, float width, float height, String formatId)
  {
    mContents.addElement(new Image(file, width, height, formatId, null));
  }

  public void addImage(String file, float width, float height, String formatId, VerticalAlign vAlign)
  {
    mContents.addElement(new Image(file, width, height, formatId, vAlign));
  }

  public void addImage(byte[] data, float width, float height)
  {
    mContents.addElement(new Image(data, width, height, null, null));
  }

  public void addImage(byte[] data, float width, float height, String formatId)
  {
    mContents.addElement(new Image(data, width, height, formatId, null));
  }

  public void addImage(byte[] data, float width, float height, String formatId, VerticalAlign vAlign)
  {
    mContents.addElement(new Image(data, width, height, formatId, vAlign));
  }

  public void addFlash(String file, float width, float height)
  {
    mContents.addElement(new FlashObject(file, width, height));
  }

  public void addFlash(byte[] data, float width, float height)
  {
    mContents.addElement(new FlashObject(data, width, height));
  }

  public void addPageNumber(Font font)
  {
    // Uses style 1 by default; addTotalNumberOfPages(Font) uses the same default.
    addPageNumber(font, 1);
  }

  public void addPageNumber(Font font, int style)
  {
    mContents.addElement(new PageNumber(font, style));
  }

  public void addTotalNumberOfPages(Font font)
  {
    addTotalNumberOfPages(font, 1);
  }

  public void addTotalNumberOfPages(Font font, int style)
  {
    mContents.addElement(new TotalNumberOfPages(font, style));
  }

  // Link markers: 0 starts a link, 1 ends it
  public void startLinkURI(String uri)
  {
    // A start marker carries type 0 and the URI. endLinkURI closes the link with type 1 and a null
    // URI.
    mContents.addElement(new LinkURI(uri, 0));
  }

  public void startLinkURI(String uri, String rel)
  {
    mContents.addElement(new LinkURI(uri, rel, 0));
  }

  public void startLinkURI(String uri, String rel, boolean underline)
  {
    mContents.addElement(new LinkURI(uri, rel, 0, underline));
  }

  public void endLinkURI()
  {
    mContents.addElement(new LinkURI(null, 1));
  }

  public void startLinkSrc(String id)
  {
    mContents.addElement(new LinkSrc(id, 0));
  }

  public void endLinkSrc(String id)
  {
    // Unlike endLinkURI, the end marker repeats the id. The same holds for endLinkDest.
    mContents.addElement(new LinkSrc(id, 1));
  }

  public void startLinkDest(String id)
  {
    mContents.addElement(new LinkDest(id, 0));
  }

  public void endLinkDest(String id)
  {
    mContents.addElement(new LinkDest(id, 1));
  }

  public void addLeader(int length)
  {
    mContents.addElement(new Leader(length));
  }
  public void addPageRef(String refId, Font font)
  {
    mContents.addElement(new PageRef(refId, font));
  }

  public void addLineBreak()
  {
    mContents.addElement(new LineBreak());
  }

  public void addTextField(String type, String name, Font font, String defValue)
  {
    mContents.addElement(new TextField(type, name, font, defValue));
  }

  public void addComment(String type, String name, Font font)
  {
    mContents.addElement(new Comment(type, name, font));
  }

  public void addImage(Image image)
  {
    // Stores the caller's Image object itself, so later changes to it show up in this paragraph.
    mContents.addElement(image);
  }

  public void addCheckBoxField(String fieldName, boolean checked, Font font)
  {
    mContents.addElement(new CheckBoxField(fieldName, checked, font));
  }

  public void addDropDownField(String fieldName, Vector values, int defaultIndex, Font font)
  {
    // Hands the caller's vector of values straight to DropDownField.
    mContents.addElement(new DropDownField(fieldName, values, defaultIndex, font));
  }

  public Vector getContents()
  {
    return mContents;
  }

  public void addTab(Font font)
  {
    mContents.addElement(new Tab(font));
  }

  public void addEmbededObject(String file, float width, float height, String mime, String filename)
  {
    mContents.addElement(new EmbedObject(file, width, height, mime, filename));
  }

  /**
   * Set through setNode. It is transient and is not part of readData or writeData, so it is absent
   * after a reload until setNode is called again.
   */
  private transient LeafNode mNode;

  public int getDataType()
  {
    return 20;
  }

  public void setNode(LeafNode node)
  {
    mNode = node;
  }

  public LeafNode getNode()
  {
    return mNode;
  }

  /**
   * The style, then the contents (each chunk under its data type).
   */
  public void readData(DataInput in, LeafDataFactory ldFac) throws IOException
  {
    super.readData(in, ldFac);
    mIsLastLine = in.readInt();
    // Fields must be read in the order writeData writes them: style, then the int flag, then the
    // chunk vector. Any change to one method needs the same change to the other.
    LeafNode.readVector(mContents, in, ldFac, null);
  }

  public void writeData(DataOutput out, LeafDataFactory ldFac) throws IOException
  {
    super.writeData(out, ldFac);
    // Written between the style and the contents, matching where readData expects it.
    out.writeInt(mIsLastLine);
    LeafNode.writeVector(mContents, out, ldFac, null);
  }
}
