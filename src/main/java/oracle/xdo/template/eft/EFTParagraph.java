package oracle.xdo.template.eft;

import oracle.xdo.template.rtf.RTFParagraph;
import oracle.xdo.template.rtf.group.RTFGroupProvider;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Node;

/**
 * A paragraph of an eText template. Only its text counts: it is added to the cell being built,
 * where the eText table reads it back.
 */
public class EFTParagraph extends RTFParagraph implements EFTTransformable
{
  public EFTParagraph(RTFGroupProvider provider)
  {
    super(provider);
  }

  /**
   * Adds the paragraph's text straight to the cell (start), where the table reads it with
   * getText(); line breaks and tabs become spaces. The context (current) stays as it is.
   */
  public Node getTransformedEFT(XMLDocument doc, Node start, Node current, boolean clone)
  {
    StringBuffer sb = new StringBuffer(mText.length() + 1);
    for (int i = 0; i < mText.length(); i++)
    {
      char c = mText.charAt(i);
      if (c == '\t' || c == '\r' || (c == '\n' && i < mText.length() - 1))
        sb.append(' ');
      else if (c != '\n' && c != '\u0000')
        sb.append(c);
    }
    // a space parts it from the cell's text only where a paragraph ended there (noted on the cell), not a run
    boolean par = mText.length() > 0 && mText.charAt(mText.length() - 1) == '\n';
    if (sb.length() > 0 && start.getUserData("par") != null && ((XMLElement)start).getText().length() > 0)
      sb.insert(0, ' ');
    if (sb.length() > 0 || par)
      start.setUserData("par", par ? Boolean.TRUE : null, null);
    // kept before the cell's block, which the cell queue expects last
    Node text = doc.createTextNode(sb.toString());
    if (current != null && current.getParentNode() == start)
      start.insertBefore(text, current);
    else
      start.appendChild(text);
    cleanText();
    return current;
  }
}
