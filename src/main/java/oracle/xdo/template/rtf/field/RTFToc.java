package oracle.xdo.template.rtf.field;

import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.template.rtf.FOTemplate;
import oracle.xdo.template.rtf.RTFParagraph;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Hyperlink and page reference fields, as used in a table of contents: the result of a
 * HYPERLINK field becomes an fo:basic-link, a PAGEREF field the page number of its bookmark.
 */
public class RTFToc
{
  public static Node renderTOC(RTFFieldInstruction inst, RTFFieldResult rslt, RTFParagraph parent, int li,
                               boolean isHyperlink, XMLDocument doc, Node start, Node current)
  {
    if (isHyperlink)
    {
      // The number of children before the result is written. The link starts at this child, so it
      // covers only the nodes the result adds.
      int n = current.getChildNodes().getLength();
      Node ctx = rslt.getTransformedFO(doc, start, current);
      // The link is added only when the result wrote into the current node rather than returning
      // another one.
      if (ctx == current)
      {
        RTFHyperlink link = new RTFHyperlink(inst.getInstructionName() + " " + join(inst.getInstructions()));
        link.setStartPoint(n);
        link.getTransformedFO(doc, start, current);
      }
      return ctx;
    }
    Vector insts = inst.getInstructions();
    if (insts.size() == 0)
    {
      // Without a bookmark name only the result text is written, with no page number citation.
      return rslt.getTransformedFO(doc, start, current);
    }
    String name = (String) insts.elementAt(0);
    // Only the bookmark name is kept; anything after the first space is dropped, e.g. "_Toc1 \h"
    // gives "_Toc1".
    int sp = name.indexOf(' ');
    if (sp > 0)
    {
      name = name.substring(0, sp);
    }
    rslt.cleanText();
    Node ctx = rslt.getTransformedFO(doc, start, current);
    Element cite = FOTemplate.createFOElement(doc, "page-number-citation");
    cite.setAttribute("ref-id", RTFBookmark.wrapBookmark(name));
    ctx.appendChild(cite);
    Hashtable bookmarks = (Hashtable) oracle.xdo.template.rtf.util.ContextPool.getContext(doc, 28);
    if (bookmarks != null)
    {
      String id = RTFBookmark.wrapBookmark(name);
      // A second occurrence of the same id removes the entry again, so the table holds the ids
      // seen an odd number of times.
      if (bookmarks.containsKey(id))
      {
        bookmarks.remove(id);
      }
      else
      {
        bookmarks.put(id, FOTemplate.createFOElement(doc, "inline"));
      }
    }
    return ctx;
  }

  private static String join(Vector v)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < v.size(); i++)
    {
      // The instructions are joined by spaces, and a first one starting with "l " gets a
      // backslash, e.g. "l abc" gives "\l abc".
      sb.append(i == 0 ? "" : " ").append(i == 0 && ((String) v.elementAt(0)).startsWith("l ") ? "\\" : "").append(v.elementAt(i));
    }
    return sb.toString();
  }

  /** nothing is left to do at the end: links and bookmarks are paired as they are written */
  public static void finalizeTOC(Hashtable bookmarkCache)
  {
  }
}
