package oracle.xdo.template.fo.elements.xdofo;

import java.util.Stack;

import oracle.xdo.template.fo.FOHandler;
import oracle.xdo.template.fo.datatype.SimpleProperties;
import oracle.xdo.template.fo.elements.FOObject;
import oracle.xdo.template.fo.elements.FOPCData;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributeListImpl;

/**
 * xdofo:dhtml2fo: its text is HTML markup (escaped in the FO document), which is turned into
 * FO at the end of the element: p, div, h1-h6, li and br become blocks; b, strong, i, em, u and
 * span become inlines; other tags are dropped and their text kept.
 */
public class XDOFODHtml2FO extends FOObject
{
  public void init(FOObject parent, SimpleProperties prop)
  {
    super.init(parent, prop);
    mCanHaveText = true;
  }

  /** Replays the HTML as FO elements to the handler, in place of this element. */
  public void executeHtml2FO(FOHandler handler) throws SAXException
  {
    // Only text children are collected; any nested elements are dropped.
    StringBuffer html = new StringBuffer();
    for(int i = 0; i < mChildren.size(); i++)
      if(mChildren.elementAt(i) instanceof FOPCData)
        html.append(((FOPCData)mChildren.elementAt(i)).mCDATA);
    // Removes itself before replaying, so the generated FO takes its place in the parent.
    getParent().getChildren().removeElement(this);

    Stack open = new Stack();
    // A root block wraps all output and is closed by the final loop.
    start(handler, open, "fo:block", null, null, "#root");
    String s = html.toString();
    int pos = 0;
    while(pos < s.length())
    {
      int lt = s.indexOf('<', pos);
      // Text after the last tag, or with no tag at all, is still sent.
      if(lt < 0) lt = s.length();
      if(lt > pos)
      {
        char[] text = decode(s.substring(pos, lt)).toCharArray();
        handler.characters(text, 0, text.length);
      }
      if(lt >= s.length()) break;
      int gt = s.indexOf('>', lt);
      // A '<' with no '>' ends parsing; the rest of the text is dropped.
      if(gt < 0) break;
      String tag = s.substring(lt + 1, gt).trim().toLowerCase();
      pos = gt + 1;
      boolean close = tag.startsWith("/");
      // "</b>" gives "b", "<br/>" gives "br", and "<span class=x>" gives "span".
      String name = tag.replaceAll("^/|/$", "").split("\\s")[0];
      if(name.equals("br"))
      {
        // Opening, closing and self-closing br all give one empty block.
        start(handler, open, "fo:block", null, null, "br");
        end(handler, open, "br");
        continue;
      }
      String fo = null, attr = null, val = null;
      if(name.matches("p|div|ul|ol|li|h[1-6]")) fo = "fo:block";
      if(name.matches("h[1-6]")) { attr = "font-weight"; val = "bold"; }
      if(name.equals("b") || name.equals("strong")) { fo = "fo:inline"; attr = "font-weight"; val = "bold"; }
      if(name.equals("i") || name.equals("em")) { fo = "fo:inline"; attr = "font-style"; val = "italic"; }
      if(name.equals("u")) { fo = "fo:inline"; attr = "text-decoration"; val = "underline"; }
      if(name.equals("span")) fo = "fo:inline";
      // Unknown tags are skipped while their text is kept.
      if(fo == null) continue;
      if(close)
        end(handler, open, name);
      else
      {
        start(handler, open, fo, attr, val, name);
        if(name.equals("li"))
        {
          char[] bullet = "\u2022 ".toCharArray();
          handler.characters(bullet, 0, bullet.length);
        }
      }
    }
    // The stack holds pairs, with the HTML name on top; this closes whatever is still open, the
    // root block included.
    while(!open.isEmpty())
    {
      open.pop();
      handler.endElement((String)open.pop());
    }
  }

  /** Opens an FO element; the stack holds pairs of FO name and HTML tag name. */
  private static void start(FOHandler handler, Stack open, String fo, String attr, String val,
                            String name) throws SAXException
  {
    AttributeListImpl attrs = new AttributeListImpl();
    if(attr != null) attrs.addAttribute(attr, "CDATA", val);
    handler.startElement(fo, attrs);
    open.push(fo);
    open.push(name);
  }

  /** Closes the elements opened since the last open tag of the given name. */
  private static void end(FOHandler handler, Stack open, String name) throws SAXException
  {
    // Closes inner elements too: in "<b><i>x</b>" both i and b are closed.
    if(!open.contains(name)) return;
    while(!open.isEmpty())
    {
      String tag = (String)open.pop();
      handler.endElement((String)open.pop());
      if(tag.equals(name)) break;
    }
  }

  private static String decode(String s)
  {
    // &amp; comes last so that "&amp;lt;" gives "&lt;" and not "<".
    return s.replace("&nbsp;", "\u00a0").replace("&lt;", "<").replace("&gt;", ">")
            .replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
  }
}
