/*
 * Builds the XPath 1.0 for each function and operator of the eText expression language and stores
 * it in an xsl:variable. getFunction looks the upper-case name up in FUNCTIONS, makes an instance
 * of the mapped class and sets mName. create turns each argument component into XPath with valueOf
 * and passes the results to select, which picks its formula by mName; appendVariable then adds the
 * variable. Subclasses replace select or create for their own names. The static helpers append XSL
 * elements and return the new element, so callers can nest into it, while create returns the
 * parent.
 */
package oracle.xdo.template.eft.func;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A function of the eText expression language and the XSL it is turned into: create() appends an
 * xsl:variable that holds the function's result, computed in XPath 1.0 from the arguments. The
 * static helpers build the XSL elements of an eText stylesheet.
 */
public class XSLFunction implements SqlExpressionConstants
{
  /**
   * Each of these names maps to XSLAggregateFunction in FUNCTIONS below.
   */
  public static final List _AGGREGATE_FUNCTIONS = Arrays.asList(new String[] {"SUM", "COUNT", "AVG"});
  /** Names that may be written without parentheses. */
  public static final List _FUNCTIONS_WITHOUT_PARAMETERS = Arrays.asList(new String[] {"SYSDATE"});
  /** Functions that open an element of their own; none here. */
  public static final List _SPECIAL_FUNCTIONS = Arrays.asList(new String[0]);

  /**
   * UPPER and LOWER are built with translate over these two alphabets, so only the ASCII letters
   * a-z and A-Z change case and every other character passes through unchanged.
   */
  private static final String LOWER = "abcdefghijklmnopqrstuvwxyz";
  private static final String UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
  /**
   * Maps each function or operator name to the class getFunction instantiates; it is filled once
   * by the static block and shared by all instances.
   */
  private static final Hashtable FUNCTIONS = new Hashtable();
  static
  {
    // These names are all handled by the generic select below; keys must match exactly, so the
    // division operator is only found as " DIV " with its spaces.
    String[] names = {"SUBSTR", "LENGTH", "UPPER", "LOWER", "CONCAT", "TRIM", "REPLACE", "INSTR",
      "NVL", "LPAD", "RPAD", "LPADB", "RPADB", "TO_NUMBER", "TO_CHAR", "ROUND", "TRUNC", "ABS",
      "FLOOR", "CEIL", "DECODE", "SPACE", "+", "-", "*", " DIV ", "||", "AND", "OR", "NOT", "=", "<>", "<",
      "<=", ">", ">=", "LIKE", "IS NULL", "IS NOT NULL"};
    for (int i = 0; i < names.length; i++)
      FUNCTIONS.put(names[i], XSLFunction.class);
    FUNCTIONS.put("SUM", XSLAggregateFunction.class);
    FUNCTIONS.put("COUNT", XSLAggregateFunction.class);
    FUNCTIONS.put("AVG", XSLAggregateFunction.class);
    FUNCTIONS.put("SYSDATE", XSLSysdate.class);
    FUNCTIONS.put("DATE", XSLDate.class);
    FUNCTIONS.put("CHR", XSLChr.class);
    FUNCTIONS.put("EVALUATE", XSLEvaluate.class);
    FUNCTIONS.put("MESSAGE_LENGTH", XSLMessageLength.class);
  }

  protected String mName;
  protected boolean mBigDecimalMode = false;

  /** Returns the function of that name (upper case), or null if there is none. */
  public static XSLFunction getFunction(String name)
  {
    // Lookup is case-sensitive: "sum" or "DIV" without spaces gives null.
    Class c = (Class)FUNCTIONS.get(name);
    if (c == null) return null;
    try
    {
      // newInstance needs a public no-argument constructor; any failure returns null, just like an
      // unknown name.
      XSLFunction f = (XSLFunction)c.newInstance();
      f.mName = name;
      return f;
    }
    catch (Exception e)
    {
      return null;
    }
  }

  public void setBigDecimalMode(boolean mode)
  {
    mBigDecimalMode = mode;
  }

  /**
   * Appends &lt;xsl:variable name="var" select="..."/&gt; to parent and returns parent.
   */
  public Element create(XMLDocument doc, Element parent, Vector args, String var) throws ParseException
  {
    // A null argument stays null in a, which is how unary minus below knows it has no left
    // operand.
    String[] a = new String[args.size()];
    for (int i = 0; i < a.length; i++)
      a[i] = args.elementAt(i) == null ? null : valueOf((SqlExpComponent)args.elementAt(i));
    // args is passed on beside a because some branches need the raw literal text (pad widths, pad
    // characters, masks) rather than its XPath.
    appendVariable(doc, parent, var, select(a, args));
    return parent;
  }

  private static String num(String s)
  {
    return "number(" + s + ")";
  }

  private static String str(String s)
  {
    return "string(" + s + ")";
  }

  /**
   * Gives -1 when the argument's text is not an integer, for example a column; the callers then
   * fall back to a 1000-character fill.
   */
  private static int intArg(Vector args, int i)
  {
    try
    {
      return Integer.parseInt(((SqlExpComponent)args.elementAt(i)).getComponent());
    }
    catch (Exception e)
    {
      return -1;
    }
  }

  /**
   * Repeats pad and cuts to exactly n characters before quoting; repeat("ab", 5) gives 'ababa'.
   * Apostrophes are removed so the literal stays within its single quotes.
   */
  private static String repeat(String pad, int n)
  {
    StringBuffer sb = new StringBuffer(n);
    while (sb.length() < n) sb.append(pad);
    return "'" + sb.substring(0, n).replace("'", "") + "'";
  }

  /** The XPath of the function over the XPaths of its arguments. */
  protected String select(String[] a, Vector args) throws ParseException
  {
    int n = a.length;
    String f = mName;
    if (f.equals("SUBSTR"))
      return "substring(" + str(a[0]) + ", " + a[1] + (n > 2 ? ", " + a[2] : "") + ")";
    if (f.equals("LENGTH")) return "string-length(" + str(a[0]) + ")";
    if (f.equals("UPPER")) return "translate(" + str(a[0]) + ", '" + LOWER + "', '" + UPPER + "')";
    if (f.equals("LOWER")) return "translate(" + str(a[0]) + ", '" + UPPER + "', '" + LOWER + "')";
    if (f.equals("CONCAT") || f.equals("||"))
      return "concat(" + str(a[0]) + ", " + str(a[1]) + ")";
    if (f.equals("TRIM")) return "xdoxslt:trim(" + str(a[0]) + ")";
    if (f.equals("REPLACE")) return "xdoxslt:replace(" + str(a[0]) + ", " + str(a[1]) + ", " + (n > 2 ? str(a[2]) : "''") + ")";
    // The offset is the length before the first match plus one, times the boolean contains (1 or
    // 0), so no match gives 0; INSTR('abcd','c') gives (2 + 1) * 1 = 3.
    if (f.equals("INSTR"))
      return "(string-length(substring-before(" + str(a[0]) + ", " + str(a[1]) + ")) + 1) * contains("
        + str(a[0]) + ", " + str(a[1]) + ")";
    // The default is cut to its full length only when the first value is empty, and to length 0
    // otherwise; NVL('', 'X') gives concat('', 'X').
    if (f.equals("NVL"))
      return "concat(" + str(a[0]) + ", substring(" + str(a[1]) + ", 1, (" + str(a[0])
        + " = '') * string-length(" + str(a[1]) + ")))";
    if (f.startsWith("LPAD") || f.startsWith("RPAD"))
    {
      // the byte forms count characters too: the data is taken as single-byte
      int w = intArg(args, 1);
      // The pad argument is a quoted literal such as '0'; its quotes are cut off, and an empty
      // literal falls back to a space.
      String pad = n > 2 ? ((SqlExpComponent)args.elementAt(2)).getComponent() : "' '";
      pad = pad.length() > 2 ? pad.substring(1, pad.length() - 1) : " ";
      // The fill is cut to width minus the value's length, and a negative length gives nothing;
      // LPAD('12', 5, '0') gives '000' + '12' = '00012', and a value longer than the width is cut
      // by val.
      String fill = "substring(" + repeat(pad, w < 0 ? 1000 : w) + ", 1, " + a[1] + " - string-length(" + str(a[0]) + "))";
      String val = "substring(" + str(a[0]) + ", 1, " + a[1] + ")";
      return f.startsWith("L") ? "concat(" + fill + ", " + val + ")" : "concat(" + val + ", " + fill + ")";
    }
    if (f.equals("SPACE"))
    {
      int w = intArg(args, 0);
      return "substring(" + repeat(" ", w < 0 ? 1000 : w) + ", 1, " + a[0] + ")";
    }
    if (f.equals("TO_NUMBER")) return num(a[0]);
    if (f.equals("TO_CHAR"))
      return n < 2 ? str(a[0]) : toChar(a[0], ((SqlExpComponent)args.elementAt(1)).getComponent());
    if (f.equals("ROUND"))
    {
      // The multiplier is 10 to the digits, so ROUND(x, 2) gives round(x * 100) div 100; XPath
      // round takes halves up, so -2.5 rounds to -2.
      String m = n > 1 ? pow(intArg(args, 1)) : "1";
      return "round(" + num(a[0]) + " * " + m + ") div " + m;
    }
    // XPath mod keeps the sign of the dividend, so -2.7 - (-0.7) = -2: truncation toward zero.
    if (f.equals("TRUNC")) return "(" + num(a[0]) + " - (" + num(a[0]) + " mod 1))";
    // A boolean counts as 1 or 0 in arithmetic, so negative values are multiplied by 1 - 2 = -1.
    if (f.equals("ABS")) return "(" + num(a[0]) + " * (1 - 2 * (" + num(a[0]) + " < 0)))";
    if (f.equals("FLOOR")) return "floor(" + num(a[0]) + ")";
    if (f.equals("CEIL")) return "ceiling(" + num(a[0]) + ")";
    if (f.equals("DECODE"))
    {
      // DECODE(x, s1, r1, s2, r2, ..., default): nested substring selections
      String res = n % 2 == 0 ? str(a[n - 1]) : "''";
      // Pairs are wrapped from the last to the first, so the first match wins; DECODE(x, 'A', '1',
      // 'B', '2', 'Z') has n = 6, starts from 'Z' and wraps pair i = 3 then i = 1. Both sides are
      // compared as strings.
      for (int i = n % 2 == 0 ? n - 3 : n - 2; i >= 1; i -= 2)
        res = "concat(substring(" + str(a[i + 1]) + ", 1, (" + str(a[0]) + " = " + str(a[i]) + ") * string-length("
          + str(a[i + 1]) + ")), substring(" + res + ", 1, not(" + str(a[0]) + " = " + str(a[i]) + ") * string-length(" + res + ")))";
      return res;
    }
    if (f.equals("+")) return num(a[0]) + " + " + num(a[1]);
    if (f.equals("-")) return a[0] == null ? "- " + num(a[1]) : num(a[0]) + " - " + num(a[1]);
    if (f.equals("*")) return num(a[0]) + " * " + num(a[1]);
    if (f.equals(" DIV ")) return num(a[0]) + " div " + num(a[1]);
    if (f.equals("AND") || f.equals("OR"))
      return "boolean(" + a[0] + ") " + f.toLowerCase() + " boolean(" + a[1] + ")";
    if (f.equals("NOT")) return "not(" + a[0] + ")";
    if (f.equals("=") || f.equals("<") || f.equals("<=") || f.equals(">") || f.equals(">="))
      return a[0] + " " + f + " " + a[1];
    if (f.equals("<>")) return a[0] + " != " + a[1];
    if (f.equals("LIKE"))
      return "starts-with(" + str(a[0]) + ", substring-before(concat(" + str(a[1]) + ", '%'), '%'))";
    if (f.equals("IS NULL")) return "string(" + a[0] + ") = ''";
    if (f.equals("IS NOT NULL")) return "string(" + a[0] + ") != ''";
    // Reached for a name none of the branches above handles.
    throw new ParseException("Unknown function " + f);
  }

  /**
   * "1" followed by digits zeros; zero or a negative count gives "1".
   */
  private static String pow(int digits)
  {
    StringBuffer sb = new StringBuffer("1");
    for (int i = 0; i < digits; i++) sb.append('0');
    return sb.toString();
  }

  /**
   * TO_CHAR with a number mask (9, 0, '.', ',') becomes format-number; a date mask (YYYY, YY, MM,
   * DD, HH24, MI, SS) is cut from the date's ISO form (YYYY-MM-DDTHH:MI:SS).
   */
  private static String toChar(String value, String quotedMask)
  {
    String mask = quotedMask.length() > 1 && quotedMask.charAt(0) == '\''
      ? quotedMask.substring(1, quotedMask.length() - 1) : quotedMask;
    // Example: '999.99' becomes '###.00', then the last integer digit is forced to 0, giving
    // '##0.00', so 0.5 prints as 0.50.
    if (mask.matches("[90.,]+"))
    {
      // digits after the point are always shown; before it the last one and those from the first 0 on are
      int dot = mask.indexOf('.');
      String m = dot < 0 ? mask.replace('9', '#') : mask.substring(0, dot).replace('9', '#') + mask.substring(dot).replace('9', '0');
      int zero = m.indexOf('0');
      if (zero >= 0)
        m = m.substring(0, zero) + m.substring(zero).replace('#', '0');
      int last = (dot < 0 ? m.length() : dot) - 1;
      if (last >= 0 && m.charAt(last) == '#')
        m = m.substring(0, last) + "0" + m.substring(last + 1);
      return "format-number(" + num(value) + ", '" + m + "')";
    }
    // Offsets are 1-based positions in YYYY-MM-DDTHH:MI:SS; YYYY is listed before YY so the longer
    // key wins where both match.
    String[][] parts = {{"YYYY", "1, 4"}, {"HH24", "12, 2"}, {"YY", "3, 2"}, {"MM", "6, 2"},
      {"DD", "9, 2"}, {"MI", "15, 2"}, {"SS", "18, 2"}};
    // The leading '' gives concat at least two arguments for a one-part mask; 'YYYY/MM/DD' gives
    // concat('', substring(v, 1, 4), '/', substring(v, 6, 2), '/', substring(v, 9, 2)).
    StringBuffer sb = new StringBuffer("concat(''");
    String u = mask.toUpperCase();
    int i = 0;
    while (i < u.length())
    {
      int k = 0;
      while (k < parts.length && !u.startsWith(parts[k][0], i)) k++;
      if (k < parts.length)
      {
        sb.append(", substring(").append(str(value)).append(", ").append(parts[k][1]).append(')');
        i += parts[k][0].length();
      }
      else
      {
        // Any other character is copied as a one-character literal; apostrophes become empty
        // literals so they cannot close the quote.
        sb.append(", '").append(mask.charAt(i) == '\'' ? "" : String.valueOf(mask.charAt(i))).append('\'');
        i++;
      }
    }
    return sb.append(')').toString();
  }

  // ---------------- static helpers

  /**
   * The XPath of a component: a literal as written, a column as a path from the current node, a
   * generated variable as $name, and for operators and functions their name.
   */
  public static String valueOf(SqlExpComponent c)
  {
    switch (c.getType())
    {
      case TYPE_COLUMN:
      case TYPE_COLUMN_XPATH:
        return createColumnName(c.getComponent(), false);
      case TYPE_XSL_VAR:
        return "$" + c.getComponent();
      default:
        return c.getComponent();
    }
  }

  /**
   * A column name as an XPath: a name is looked up among the children of the current node, or
   * with descendant true among all its descendants (as a level is). Paths, variables and
   * function calls are kept.
   */
  public static String createColumnName(String name, boolean descendant)
  {
    // Absolute or relative paths, variables, function calls and axis steps are returned unchanged;
    // a plain name such as AMOUNT becomes ./AMOUNT, or .//AMOUNT with descendant.
    if (name.startsWith("/") || name.startsWith(".") || name.startsWith("$") || name.indexOf('(') >= 0
        || name.indexOf("::") > 0)
      return name;
    return (descendant ? ".//" : "./") + name;
  }

  public static Element createXSLElement(XMLDocument doc, String tag)
  {
    return doc.createElement("xsl:" + tag);
  }

  /**
   * The element is named with the xsl: prefix through createElement, and no attribute is set when
   * attr is null.
   */
  private static Element append(XMLDocument doc, Node parent, String tag, String attr, String value)
  {
    Element e = createXSLElement(doc, tag);
    if (attr != null) e.setAttribute(attr, value);
    parent.appendChild(e);
    return e;
  }

  public static Element appendTemplate(XMLDocument doc, Element parent, String name)
  {
    return append(doc, parent, "template", "name", name);
  }

  public static Element appendCall(XMLDocument doc, Element parent, String name)
  {
    return append(doc, parent, "call-template", "name", name);
  }

  public static Element appendWithParam(XMLDocument doc, Element parent, String name, String select)
  {
    Element e = append(doc, parent, "with-param", "name", name);
    e.setAttribute("select", select);
    return e;
  }

  public static Element appendValueOf(XMLDocument doc, Element parent, String select)
  {
    return append(doc, parent, "value-of", "select", select);
  }

  public static Element appendVariable(XMLDocument doc, Element parent, String name, String select)
  {
    Element e = append(doc, parent, "variable", "name", name);
    e.setAttribute("select", select);
    return e;
  }

  public static Element appendChoose(XMLDocument doc, Element parent)
  {
    return append(doc, parent, "choose", null, null);
  }

  public static Element appendWhen(XMLDocument doc, Element parent, String test)
  {
    return append(doc, parent, "when", "test", test);
  }

  public static Element appendOtherwise(XMLDocument doc, Element parent)
  {
    return append(doc, parent, "otherwise", null, null);
  }

  public static Element appendIf(XMLDocument doc, Element parent, String test)
  {
    return append(doc, parent, "if", "test", test);
  }

  public static Element appendForEach(XMLDocument doc, Element parent, String select)
  {
    return append(doc, parent, "for-each", "select", select);
  }

  /** An XSLT 2.0 for-each-group over select, grouped by the key. */
  public static Element appendForEachGroup(XMLDocument doc, Element parent, String select, String groupBy)
  {
    // for-each-group exists only in XSLT 2.0, so a stylesheet that uses it needs a 2.0 processor.
    Element e = append(doc, parent, "for-each-group", "select", select);
    e.setAttribute("group-by", groupBy);
    return e;
  }
}
