package oracle.xdo.flowgenerator.docx.parts;

import oracle.xdo.common.io.TmpOutputStream;
import oracle.xdo.generator.util.XMLEscape;

/**
 * The comments part: each comment has an id, an author and its text.
 */
public class CommentsXml extends Part
{
  private int mCount = 0;

  public CommentsXml()
  {
    super("word/comments.xml",
          "application/vnd.openxmlformats-officedocument.wordprocessingml.comments+xml");
  }

  /** Adds a comment written with the given run properties; returns its id. */
  public int addComment(String text, String author, String rPr)
  {
    TmpOutputStream out = getOutput();
    if (mCount == 0)
      out.print("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\r\n"
                + "<w:comments xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\">");
    int id = mCount++;
    out.print("<w:comment w:id=\"" + id + "\" w:author=\"" + XMLEscape.escape(author == null ? "" : author)
              + "\"><w:p><w:r>" + (rPr == null ? "" : rPr) + "<w:t xml:space=\"preserve\">"
              + XMLEscape.escape(text) + "</w:t></w:r></w:p></w:comment>");
    return id;
  }

  public boolean isEmpty()
  {
    return mCount == 0;
  }

  public void close()
  {
    if (mCount > 0)
      getOutput().print("</w:comments>");
  }
}
