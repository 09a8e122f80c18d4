package oracle.xdo.template.rtf.xl;

import java.util.Hashtable;
import java.util.Stack;

import oracle.xdo.template.rtf.FOTemplate;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;

/**
 * Turns a spreadsheet style formula (&lt;?xl: ...?&gt;), e.g. "IF(AMOUNT&gt;100, AMOUNT*0.9,
 * AMOUNT) &amp; " EUR"", into a named xsl:template that computes it and stores the result in a
 * variable of the transformation (xdoxslt:set_variable). Operators become their XPath forms
 * (/ div, &amp; concat, &lt;&gt; !=), strings are quoted with ', and the functions below are
 * mapped; other names are data fields.
 */
public class XLFunctionConverter
{
  /**
   * The keys are upper case; a word is upper-cased before lookup, so function names ignore case.
   */
  private static final Hashtable FUNCTIONS = new Hashtable();

  static
  {
    FUNCTIONS.put("SUM", "sum");
    FUNCTIONS.put("COUNT", "count");
    FUNCTIONS.put("ROUND", "round");
    FUNCTIONS.put("FLOOR", "floor");
    FUNCTIONS.put("CEILING", "ceiling");
    FUNCTIONS.put("LEN", "string-length");
    FUNCTIONS.put("CONCATENATE", "concat");
    FUNCTIONS.put("NOT", "not");
    FUNCTIONS.put("IF", "xdoxslt:ifelse");
    FUNCTIONS.put("TRIM", "xdoxslt:trim");
  }

  protected XMLDocument mDoc;

  public void setXMLDocument(XMLDocument doc)
  {
    mDoc = doc;
  }

  /** the template named name that sets the variable result to the value of the formula */
  public Element parse(String formula, String name, String result)
  {
    Element tmpl = FOTemplate.createXSLElement(mDoc, "template");
    tmpl.setAttribute("name", name);
    Element v = FOTemplate.createXSLElement(mDoc, "value-of");
    // The result name is placed inside a single-quoted literal.
    v.setAttribute("select", "xdoxslt:set_variable($_XDOCTX, '" + result + "', " + toXPath(formula) + ")");
    tmpl.appendChild(v);
    return tmpl;
  }

  /** the XPath form of the formula */
  public static String toXPath(String f)
  {
    StringBuffer out = new StringBuffer(f.length() + 16);
    int i = 0;
    // The leading "=" of a spreadsheet formula is dropped.
    if (f.startsWith("="))
    {
      i = 1;
    }
    int concatStart = -1;
    StringBuffer left = null;
    int depth = 0;
    Stack pending = new Stack();
    while (i < f.length())
    {
      char c = f.charAt(i);
      if (c == '"')
      {
        int end = f.indexOf('"', i + 1);
        end = end < 0 ? f.length() : end;
        // Apostrophes inside the string are removed, because the output literal is delimited with
        // '. An unclosed string runs to the end.
        out.append('\'').append(f.substring(i + 1, end).replace("'", "")).append('\'');
        i = end + 1;
      }
      else if (c == '&')
      {
        // a & b becomes concat(a, b)
        depth = closeConcats(out, pending, depth);
        // The left operand runs from after the last top-level "(" or "," to the end. "A & B & C"
        // nests as concat(concat(A, B), C).
        concatStart = operandStart(out);
        left = new StringBuffer("concat(").append(out.substring(concatStart).trim()).append(", ");
        out.setLength(concatStart);
        out.append(left);
        // The depth is recorded so this concat( closes at the next "," or ")" of that level, at
        // the next "&", or at the end.
        pending.push(Integer.valueOf(++depth));
        i++;
      }
      else if (c == '/')
      {
        out.append(" div ");
        i++;
      }
      else if (c == '<' && i + 1 < f.length() && f.charAt(i + 1) == '>')
      {
        out.append(" != ");
        i += 2;
      }
      else if (Character.isLetter(c) || c == '_')
      {
        int s = i;
        // "-", "." and "@" belong to names, so "A-B" is one field; "/" is excluded so that "A/B"
        // divides.
        while (i < f.length() && (Character.isLetterOrDigit(f.charAt(i)) || "_.-/@".indexOf(f.charAt(i)) >= 0 && f.charAt(i) != '/'))
        {
          i++;
        }
        String w = f.substring(s, i);
        int j = i;
        while (j < f.length() && f.charAt(j) == ' ') j++;
        String fn = (String) FUNCTIONS.get(w.toUpperCase());
        // A mapped name is a function only when "(" follows; SUM alone is a field.
        if (j < f.length() && f.charAt(j) == '(' && fn != null)
        {
          out.append(fn);
        }
        else if ("TRUE".equalsIgnoreCase(w) || "FALSE".equalsIgnoreCase(w))
        {
          out.append(w.toLowerCase()).append("()");
        }
        else
        {
          out.append(w);
        }
      }
      else
      {
        // Open concats close before the comma or bracket is written: "IF(A & B, 1, 2)" gives
        // xdoxslt:ifelse(concat(A, B), 1, 2).
        if (c == ',' || c == ')')
        {
          depth = closeConcats(out, pending, depth);
        }
        depth += c == '(' ? 1 : c == ')' ? -1 : 0;
        out.append(c);
        i++;
      }
    }
    // Concatenations still open at the end of the formula close here.
    while (!pending.isEmpty())
    {
      pending.pop();
      out.append(')');
    }
    return out.toString().trim();
  }

  /** closes the concat( calls whose right operand ends at the given depth */
  private static int closeConcats(StringBuffer out, Stack pending, int depth)
  {
    while (!pending.isEmpty() && ((Integer) pending.peek()).intValue() == depth)
    {
      pending.pop();
      out.append(')');
      depth--;
    }
    return depth;
  }

  /** the index in out where the operand before an ampersand begins */
  private static int operandStart(StringBuffer out)
  {
    int level = 0;
    boolean quoted = false;
    for (int k = out.length() - 1; k >= 0; k--)
    {
      char ch = out.charAt(k);
      if (ch == '\'') quoted = !quoted;
      else if (quoted) continue;
      else if (ch == ')') level++;
      else if ((ch == '(' || ch == ',') && level == 0) return k + 1;
      else if (ch == '(') level--;
    }
    return 0;
  }
}
