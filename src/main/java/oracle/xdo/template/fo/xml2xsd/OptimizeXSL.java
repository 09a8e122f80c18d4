package oracle.xdo.template.fo.xml2xsd;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Rewrites the XPath expressions of a stylesheet against a data model: a whole-document search
 * "//NAME" becomes the absolute path of NAME when the data holds NAME at exactly one path, so the
 * processor walks one path instead of the whole tree.
 */
public class OptimizeXSL
{
  private static final String XSL_NS = "http://www.w3.org/1999/XSL/Transform";
  /**
   * Only these attributes are treated as XPath; attribute value templates on other attributes are
   * left as they are.
   */
  private static final String[] XPATH_ATTRS = { "select", "test", "match", "use" };
  /** "//NAME" where a location path may start; text inside quotes is skipped by the caller. */
  private static final Pattern SEARCH =
    Pattern.compile("(^|[\\s(\\[,=|+<>!-])//([A-Za-z_][\\w.-]*)(?![\\w.:(-])");

  private final DataModel mModel;

  public OptimizeXSL(DataModel model)
  {
    mModel = model;
  }

  /**
   * Rewrites, in place, the XPath attributes of every XSL element below node.
   * @return the number of expressions changed
   */
  public int optimize(Node node)
  {
    int count = 0;
    for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n.getNodeType() != Node.ELEMENT_NODE)
        continue;
      if (XSL_NS.equals(n.getNamespaceURI()))
      {
        NamedNodeMap attrs = n.getAttributes();
        for (String name : XPATH_ATTRS)
        {
          Attr a = (Attr)attrs.getNamedItem(name);
          if (a == null)
            continue;
          String v = rewrite(a.getValue());
          // An expression with nothing to rewrite comes back equal, so only real changes are
          // written and counted.
          if (!v.equals(a.getValue()))
          {
            ((Element)n).setAttribute(name, v);
            count++;
          }
        }
      }
      // Children of every element are visited, so XSL instructions nested inside literal result
      // elements are reached too.
      count += optimize(n);
    }
    return count;
  }

  private String rewrite(String expr)
  {
    StringBuilder sb = new StringBuilder(expr.length() + 16);
    // split at string literals so that quoted text stays as it is
    int i = 0;
    while (i < expr.length())
    {
      int q = nextQuote(expr, i);
      sb.append(rewritePath(expr.substring(i, q)));
      if (q >= expr.length())
        break;
      // A literal ends at the same quote character it opened with; an unclosed literal runs to the
      // end and is copied unchanged.
      int end = expr.indexOf(expr.charAt(q), q + 1);
      end = end < 0 ? expr.length() : end + 1;
      sb.append(expr, q, end);
      i = end;
    }
    return sb.toString();
  }

  private static int nextQuote(String s, int from)
  {
    for (int i = from; i < s.length(); i++)
      if (s.charAt(i) == '\'' || s.charAt(i) == '"')
        return i;
    return s.length();
  }

  private String rewritePath(String s)
  {
    Matcher m = SEARCH.matcher(s);
    StringBuffer sb = new StringBuffer();
    while (m.find())
    {
      String path = mModel.getUniquePath(m.group(2));
      // Group 1 is part of the match and must be written back; without a unique path the text is
      // restored as "//NAME".
      m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + (path != null ? path : "//" + m.group(2))));
    }
    m.appendTail(sb);
    return sb.toString();
  }
}
