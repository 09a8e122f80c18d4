package oracle.xdo.template.rtf.field;

import java.util.Hashtable;

import oracle.xdo.template.rtf.FOTemplate;
import oracle.xdo.template.rtf.FOTransformable;
import oracle.xdo.template.rtf.RTFProperty;
import oracle.xdo.template.rtf.util.ContextPool;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A bookmark, {\*\bkmkstart name}: an fo:inline with the bookmark's id, the target of internal
 * links. The document's bookmark table (context slot 28) pairs bookmarks and links; a bookmark
 * that no link refers to is removed at the end.
 */
public class RTFBookmark extends RTFProperty implements FOTransformable
{
  protected boolean mStart = true;
  protected StringBuffer mName = new StringBuffer(20);

  /** the id used for a bookmark name */
  public static String wrapBookmark(String name)
  {
    // Trimming makes " a " and "a" the same id. A null name stays null.
    return name == null ? null : name.trim();
  }

  public void setBkmkstartEX() { mStart = true; }

  public void setBkmkendEX() { mStart = false; }

  public boolean parseText(String text)
  {
    // The name may arrive in several pieces; they accumulate.
    mName.append(text);
    return true;
  }

  public String getName()
  {
    return mName.toString();
  }

  public Node getTransformedFO(XMLDocument doc, Node start, Node current)
  {
    // End markers and empty names produce nothing.
    if (!mStart || mName.length() == 0)
    {
      return current;
    }
    String id = wrapBookmark(getName());
    Element inline = FOTemplate.createFOElement(doc, "inline");
    inline.setAttribute("id", id);
    current.appendChild(inline);
    // Without a table the inline is still added, but it is not tracked.
    Hashtable bookmarks = (Hashtable) ContextPool.getContext(doc, 28);
    if (bookmarks != null)
    {
      // Any existing entry under the id, whether a link's or an earlier bookmark's, is taken out.
      // Otherwise the inline is stored so it can be removed later if no link claims it.
      if (bookmarks.containsKey(id))
      {
        bookmarks.remove(id);
      }
      else
      {
        bookmarks.put(id, inline);
      }
    }
    return current;
  }
}
