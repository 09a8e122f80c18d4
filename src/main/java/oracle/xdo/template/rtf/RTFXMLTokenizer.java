package oracle.xdo.template.rtf;

import java.util.Vector;

import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;

/**
 * Splits template text that holds XML code (e.g. a form field made into
 * "&lt;xsl:variable ...&gt;&lt;xsl:value-of .../&gt;&lt;?NAME?&gt;&lt;/xsl:variable&gt;") into
 * RTFTextTokens: text (type 0), an element without content (2), the start of an element
 * together with the empty elements that directly follow it (17), the end of an element (4),
 * and the template commands &lt;?..?&gt; as RTFTextToken reads them. An incomplete tag at the end
 * is kept in the buffer for the next call, or made text when strict.
 */
public class RTFXMLTokenizer
{
  protected XMLDocument mDoc;

  public RTFXMLTokenizer(XMLDocument doc)
  {
    mDoc = doc;
  }

  public Vector tokenize(String text, StringBuffer buffer, boolean strict, Vector globals)
  {
    // Any incomplete tag left by the previous call comes first; the buffer is then emptied.
    buffer.append(text == null ? "" : text);
    String s = buffer.toString();
    buffer.setLength(0);
    Vector tokens = new Vector(8);
    int i = 0;
    while (i < s.length())
    {
      int lt = s.indexOf('<', i);
      if (lt < 0)
      {
        tokens.addElement(new RTFTextToken(s.substring(i), 0));
        break;
      }
      if (lt > i)
      {
        tokens.addElement(new RTFTextToken(s.substring(i, lt), 0));
      }
      boolean command = s.startsWith("<?", lt);
      // A command ends at "?>"; any other tag ends at the first unquoted '>'.
      int gt = command ? s.indexOf("?>", lt) : tagEnd(s, lt);
      if (gt < 0)
      {
        if (strict)
        {
          tokens.addElement(new RTFTextToken(s.substring(lt), 0));
        }
        else
        {
          // Not strict: the tag is kept so the next call can complete it.
          buffer.append(s.substring(lt));
        }
        break;
      }
      if (command)
      {
        // The whole command, including "?>", is read by RTFTextToken.
        tokens.addAll(RTFTextToken.tokenizeText(new StringBuffer(), s.substring(lt, gt + 2), true, mDoc));
        i = gt + 2;
        continue;
      }
      String tag = s.substring(lt + 1, gt);
      i = gt + 1;
      if (tag.startsWith("/"))
      {
        RTFTextToken t = new RTFTextToken("end " + tag.substring(1).trim(), 4);
        t.setElement(mDoc.createElement(tag.substring(1).trim()));
        tokens.addElement(t);
        continue;
      }
      // "<a/>" and "<a />" are both empty; createElement trims the space left.
      boolean empty = tag.endsWith("/");
      Element e = createElement(empty ? tag.substring(0, tag.length() - 1) : tag);
      if (!empty)
      {
        // the empty elements that directly follow belong to the start token
        while (i < s.length() && s.charAt(i) == '<' && !s.startsWith("</", i) && !s.startsWith("<?", i))
        {
          int end = tagEnd(s, i);
          // A non-empty or unclosed tag stops the run and is read on the next loop pass. E.g.
          // "<a><b/><c/>x" gives one start token "<a><b/><c/>", with children b and c, then text
          // "x".
          if (end < 0 || s.charAt(end - 1) != '/')
          {
            break;
          }
          e.appendChild(createElement(s.substring(i + 1, end - 1)));
          i = end + 1;
        }
      }
      // The token text runs from its '<' through the last empty element taken in.
      RTFTextToken t = new RTFTextToken(s.substring(lt, i), empty ? 2 : 17);
      t.setElement(e);
      t.setElementName(e.getTagName());
      tokens.addElement(t);
    }
    return tokens;
  }

  /** the index of the '>' ending the tag at start, skipping quoted values; -1 if none */
  private static int tagEnd(String s, int start)
  {
    char quote = 0;
    // A '>' inside a quoted attribute value does not end the tag.
    for (int i = start + 1; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (quote != 0)
      {
        if (c == quote) quote = 0;
      }
      else if (c == '"' || c == '\'') quote = c;
      else if (c == '>') return i;
    }
    return -1;
  }

  /** an element from the text of a tag: the name, then name="value" attributes */
  protected Element createElement(String tag)
  {
    tag = tag.trim();
    int i = 0;
    while (i < tag.length() && !Character.isWhitespace(tag.charAt(i))) i++;
    Element e = mDoc.createElement(tag.substring(0, i));
    while (i < tag.length())
    {
      while (i < tag.length() && Character.isWhitespace(tag.charAt(i))) i++;
      int eq = tag.indexOf('=', i);
      // An attribute without '=' ends the parse; the remaining text is dropped.
      if (eq < 0) break;
      String name = tag.substring(i, eq).trim();
      int q = eq + 1;
      while (q < tag.length() && Character.isWhitespace(tag.charAt(q))) q++;
      if (q >= tag.length()) break;
      char quote = tag.charAt(q);
      int end = tag.indexOf(quote, q + 1);
      if (end < 0) break;
      e.setAttribute(name, unescape(tag.substring(q + 1, end)));
      i = end + 1;
    }
    return e;
  }

  private static String unescape(String v)
  {
    // &amp; is replaced last, so "&amp;lt;" gives "&lt;" and not "<".
    return v.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
  }
}
