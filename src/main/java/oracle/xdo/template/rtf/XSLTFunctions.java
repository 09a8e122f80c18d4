package oracle.xdo.template.rtf;

import java.io.StringWriter;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.ContextCache;
import oracle.xdo.template.rtf.img.RTFImage;
import oracle.xdo.template.rtf.img.dvt.DVTGauge;
import oracle.xdo.template.rtf.img.dvt.DVTGraph;
import oracle.xdo.template.rtf.util.XDOFormatterUtil;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The extension functions that generated stylesheets call with the prefix xdoxslt (namespace
 * ".../java/oracle.xdo.template.rtf.XSLTFunctions"), and string helpers used by the code. The
 * first argument of most functions is the context key ($_XDOCTX), or the formatter context
 * ($_XDOXSLTCTX) that set_xslt_locale returns.
 */
public class XSLTFunctions
{
  private static final ThreadLocal VARIABLES = new ThreadLocal()
  {
    protected Object initialValue()
    {
      return new Hashtable();
    }
  };

  private static final ThreadLocal STOPWATCH = new ThreadLocal()
  {
    protected Object initialValue()
    {
      return new LinkedHashMap();
    }
  };

  /* ------------------------------------------------------------------
   * String helpers
   * ------------------------------------------------------------------ */

  /** replaces every occurrence of from by to */
  public static String replace(String s, String from, String to)
  {
    if (s == null || from == null || from.length() == 0)
    {
      return s;
    }
    StringBuffer sb = new StringBuffer(s.length());
    int i = 0, j;
    while ((j = s.indexOf(from, i)) >= 0)
    {
      sb.append(s, i, j).append(to);
      i = j + from.length();
    }
    return sb.append(s.substring(i)).toString();
  }

  /** the first letter of each word in upper case, the others in lower case */
  public static String init_cap(String s)
  {
    StringBuffer sb = new StringBuffer(s.length());
    boolean start = true;
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      sb.append(start ? Character.toUpperCase(c) : Character.toLowerCase(c));
      start = !Character.isLetterOrDigit(c);
    }
    return sb.toString();
  }

  public static String trim(String s)
  {
    return s == null ? "" : s.trim();
  }

  /** the string padded on the left with pad to the length */
  public static String lpad(String s, double length, String pad)
  {
    StringBuffer sb = new StringBuffer();
    int n = (int) length - s.length();
    while (sb.length() < n && pad.length() > 0)
    {
      sb.append(pad);
    }
    sb.setLength(Math.max(n, 0));
    return sb.append(s).toString().substring(0, Math.min((int) length, sb.length()));
  }

  public static String ifelse(boolean test, String a, String b)
  {
    return test ? a : b;
  }

  /* ------------------------------------------------------------------
   * Values of node sets (XPath wrapping)
   * ------------------------------------------------------------------ */

  private static String value(Object o)
  {
    if (o instanceof NodeList)
    {
      NodeList nl = (NodeList) o;
      return nl.getLength() > 0 ? nl.item(0).getTextContent() : "";
    }
    if (o instanceof Node)
    {
      return ((Node) o).getTextContent();
    }
    if (o instanceof Double)
    {
      double d = ((Double) o).doubleValue();
      return d == Math.rint(d) && !Double.isInfinite(d) ? String.valueOf((long) d) : String.valueOf(d);
    }
    return o == null ? "" : String.valueOf(o);
  }

  /** the string value of the first node (or the value itself) */
  public static String one(Object o)
  {
    return value(o);
  }

  public static String sOne(Object o)
  {
    return value(o);
  }

  /** the number value of the first node; NaN when there is none */
  public static double nOne(Object o)
  {
    return to_number(value(o));
  }

  public static boolean bOne(Object o)
  {
    String v = value(o);
    return v.length() > 0 && !"false".equals(v) && !"0".equals(v);
  }

  public static double to_number(Object o)
  {
    try
    {
      return Double.parseDouble(value(o).trim().replace(",", ""));
    }
    catch (NumberFormatException e)
    {
      return Double.NaN;
    }
  }

  /** the sum of the number values of the nodes, ignoring those that are not numbers */
  public static double sum(NodeList nl)
  {
    double d = 0;
    for (int i = 0; i < nl.getLength(); i++)
    {
      double v = to_number(nl.item(i).getTextContent());
      if (!Double.isNaN(v))
      {
        d += v;
      }
    }
    return d;
  }

  /** x to the power y, for the ^ of RTF formulas */
  public static double pow(double x, double y)
  {
    return Math.pow(x, y);
  }

  /* ------------------------------------------------------------------
   * Variables of a transformation
   * ------------------------------------------------------------------ */

  public static String set_variable(Object ctx, String name, Object value)
  {
    ((Hashtable) VARIABLES.get()).put(name, value instanceof NodeList || value instanceof Node ? value(value) : value);
    return "";
  }

  public static Object get_variable(Object ctx, String name)
  {
    Object o = ((Hashtable) VARIABLES.get()).get(name);
    return o == null ? "" : o;
  }

  /** appends the text of value to the variable's text */
  public static String append_to(Object ctx, String name, Object value)
  {
    Hashtable vars = (Hashtable) VARIABLES.get();
    vars.put(name, value(vars.get(name)) + value(value));
    return "";
  }

  /** registers a replacement of from by to (eText REPLACE CHARACTERS; INVALID CHARACTERS give "") */
  public static String register_replace_string(Object ctx, String from, String to)
  {
    Hashtable vars = (Hashtable) VARIABLES.get();
    if (!(vars.get("_CHAR_REPLACEMENT") instanceof LinkedHashMap))
    {
      vars.put("_CHAR_REPLACEMENT", new LinkedHashMap());
    }
    ((Map) vars.get("_CHAR_REPLACEMENT")).put(from, to);
    return "";
  }

  /** the text with the registered replacements made, in their order; they are then dropped */
  public static String replace_strings(Object ctx, String s)
  {
    Object pairs = ((Hashtable) VARIABLES.get()).remove("_CHAR_REPLACEMENT");
    if (pairs instanceof Map)
    {
      for (Iterator i = ((Map) pairs).entrySet().iterator(); i.hasNext(); )
      {
        Map.Entry e = (Map.Entry) i.next();
        s = replace(s, (String) e.getKey(), (String) e.getValue());
      }
    }
    return s;
  }

  /** sets the block counter variable to value, or to start when value is no number (the step is 1) */
  public static String create_block_counter(Object ctx, String name, double start, Object value, double step)
  {
    double d = to_number(value);
    ((Hashtable) VARIABLES.get()).put(name, Double.valueOf(Double.isNaN(d) ? start : d));
    return "";
  }

  /** the value of the block counter variable (0 when unset) */
  public static double block_counter(Object ctx, String name)
  {
    double d = to_number(((Hashtable) VARIABLES.get()).get(name));
    return Double.isNaN(d) ? 0 : d;
  }

  /** adds one to the counter variable (0 when unset) */
  public static String increment_block_counter(Object ctx, String name)
  {
    double d = to_number(((Hashtable) VARIABLES.get()).get(name));
    ((Hashtable) VARIABLES.get()).put(name, Double.valueOf(Double.isNaN(d) ? 1 : d + 1));
    return "";
  }

  /** starts timing the label (XSLTProfiler puts the stopwatch calls into a stylesheet) */
  public static String stopwatch_start(Object ctx, String label)
  {
    Map watches = (Map) STOPWATCH.get();
    if (!watches.containsKey(label))
    {
      watches.put(label, new long[2]);
    }
    ((long[]) watches.get(label))[0] = System.nanoTime();
    return "";
  }

  /** adds the time since the label's start to its total */
  public static String stopwatch_stop(Object ctx, String label)
  {
    long[] watch = (long[]) ((Map) STOPWATCH.get()).get(label);
    if (watch != null)
    {
      watch[1] += System.nanoTime() - watch[0];
    }
    return "";
  }

  /** writes the total time of each label to the log, then forgets them */
  public static String stopwatch_print(Object ctx)
  {
    Map watches = (Map) STOPWATCH.get();
    for (Iterator i = watches.entrySet().iterator(); i.hasNext(); )
    {
      Map.Entry e = (Map.Entry) i.next();
      Logger.log("stopwatch: " + e.getKey() + ": " + ((long[]) e.getValue())[1] / 1000000.0 + " ms", Logger.STATEMENT);
    }
    watches.clear();
    return "";
  }

  /** n question marks, the filler of a record left out */
  public static String questionMark(double n)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < n; i++)
    {
      sb.append('?');
    }
    return sb.toString();
  }

  /** the nodes of a group as a node set */
  public static NodeList wrap_node(NodeList nodes)
  {
    return nodes;
  }

  /** stops the transformation when its thread was interrupted (the process was cancelled) */
  public static String chkPrcCancel(Object ctx)
  {
    if (Thread.currentThread().isInterrupted())
    {
      throw new oracle.xdo.template.ProcessCancelledException(ctx == null ? "" : ctx, 0);
    }
    return "";
  }

  /* ------------------------------------------------------------------
   * Formatting
   * ------------------------------------------------------------------ */

  /** sets up the formatters of the transformation; returns their context key */
  public static String set_xslt_locale(Object ctx, String locale, String tz, String calendar,
                                       String dfOverride, String currencyMasks, String separators)
  {
    ((Hashtable) VARIABLES.get()).clear();
    return XDOFormatterUtil.initFormatter(String.valueOf(ctx), locale, tz, calendar, dfOverride, currencyMasks, separators);
  }

  /** a number with a Microsoft style mask (e.g. "#,##0.00") */
  public static String ms_format_number(String number, String mask)
  {
    try
    {
      return new java.text.DecimalFormat(mask.replace('\u0001', '\'').replace('\u0002', '"')).format(new BigDecimal(number.trim()));
    }
    catch (Exception e)
    {
      return number;
    }
  }

  public static String ms_format_number(Object ctx, Object number, String mask)
  {
    return ms_format_number(value(number), mask);
  }

  public static String xdo_format_number(Object ctx, Object number, String mask)
  {
    try
    {
      return XDOFormatterUtil.formatNumber(String.valueOf(ctx), new BigDecimal(value(number).trim()), mask, XDOFormatterUtil.NF_ORACLE);
    }
    catch (Exception e)
    {
      return value(number);
    }
  }

  /** a date (ISO 8601 text) with a Microsoft/Java style mask */
  public static String ms_format_date(Object ctx, String date, String mask)
  {
    Date d = parseDate(date);
    if (d == null)
    {
      return date;
    }
    return new SimpleDateFormat(mask.replace('\u0001', '\'').replace('\u0002', '"').replace('m', 'M').replaceAll("([hH]:)MM", "$1mm").replaceAll("([hH]:)M", "$1m").replaceAll("MM(:s)", "mm$1").replaceAll("M(:s)", "m$1"), Locale.US).format(d);
  }

  public static String xdo_format_date(Object ctx, String date, String mask)
  {
    Date d = parseDate(date);
    if (d == null)
    {
      return date;
    }
    Calendar cal = Calendar.getInstance();
    cal.setTime(d);
    try
    {
      return XDOFormatterUtil.formatDate(String.valueOf(ctx), cal, mask, null, null, XDOFormatterUtil.DF_ORACLE);
    }
    catch (Exception e)
    {
      return date;
    }
  }

  public static String ms_format_string(Object ctx, String s, String format)
  {
    if ("Uppercase".equalsIgnoreCase(format)) return s.toUpperCase();
    if ("Lowercase".equalsIgnoreCase(format)) return s.toLowerCase();
    if ("First capital".equalsIgnoreCase(format)) return s.length() > 0 ? Character.toUpperCase(s.charAt(0)) + s.substring(1) : s;
    if ("Title case".equalsIgnoreCase(format)) return init_cap(s);
    return s;
  }

  public static String sysdate(String mask, double style)
  {
    return new SimpleDateFormat(mask, Locale.US).format(new Date());
  }

  public static String ms_sysdate(Object ctx, String mask)
  {
    return sysdate(mask, 0);
  }

  /** the current date and time as xsd:dateTime */
  public static String sysdate_as_xsdformat()
  {
    String s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date());
    return s.substring(0, s.length() - 2) + ":" + s.substring(s.length() - 2);
  }

  private static Date parseDate(String s)
  {
    String[] masks = { "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd" };
    for (int i = 0; i < masks.length; i++)
    {
      try
      {
        SimpleDateFormat f = new SimpleDateFormat(masks[i]);
        f.setLenient(false);
        return f.parse(s.trim());
      }
      catch (Exception e)
      {
        // next mask
      }
    }
    return null;
  }

  /* ------------------------------------------------------------------
   * Drawings and barcodes
   * ------------------------------------------------------------------ */

  /** the SVG of a drawing; its text keeps the fonts named in its style */
  public static Object attach_glyphs(Object ctx, Object svg, Object embedFonts)
  {
    return svg;
  }

  /**
   * A chart drawn from its definition (the Graph XML) by the chart renderer: SVG markup for the
   * content type image/svg+xml, else the base64 picture data.
   */
  public static String chart_svg(Object ctx, Node graph, double width, double height, double antiAlias,
                                 String contentType, String outputFormat) throws Exception
  {
    return drawChart(new DVTGraph(), ctx, graph, width, height, antiAlias, contentType, outputFormat);
  }

  /** a gauge, as chart_svg draws a chart */
  public static String gauge_svg(Object ctx, Node gauge, double width, double height, double antiAlias,
                                 String contentType, String outputFormat) throws Exception
  {
    return drawChart(new DVTGauge(), ctx, gauge, width, height, antiAlias, contentType, outputFormat);
  }

  private static String drawChart(DVTGraph renderer, Object ctx, Node graph, double width, double height,
                                  double antiAlias, String contentType, String outputFormat) throws Exception
  {
    StringWriter xml = new StringWriter();
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
    t.transform(new DOMSource(graph), new StreamResult(xml));
    Locale locale = ContextCache.getContext(ctx, 10001) == null ? Locale.getDefault()
        : XDOFormatterUtil.getContextLocale(ctx);
    return renderer.draw(xml.toString(), (int) width, (int) height, antiAlias != 0, contentType, outputFormat,
                         (Properties) ContextCache.getContext(ctx, 10002), locale);
  }

  /** the picture that the image extension (RTFImageExtension) class draws for the node, base64 encoded */
  public static String image_extension(Object ctx, Node node, String clazz, double width, double height)
  {
    return RTFImage.renderExtensionImage(clazz, (Hashtable) ContextCache.getContext(ctx, 10001), node,
                                         (float) width, (float) height);
  }

  /**
   * Registers a barcode encoder under an id: a class with a public no-argument constructor and
   * a method encode(String data, String type) that returns the text to print with the barcode font.
   */
  public static String register_barcode_vendor(Object ctx, String className, String id)
  {
    try
    {
      ((Hashtable) VARIABLES.get()).put("barcode:" + id, Class.forName(className).newInstance());
    }
    catch (Exception e)
    {
      throw new IllegalArgumentException("Barcode vendor " + className + ": " + e);
    }
    return "";
  }

  /** the data encoded by the registered encoder for the barcode type */
  public static String format_barcode(Object ctx, String data, String type, String id)
  {
    Object vendor = ((Hashtable) VARIABLES.get()).get("barcode:" + id);
    if (vendor == null)
    {
      throw new IllegalArgumentException("No barcode vendor registered as " + id);
    }
    try
    {
      return String.valueOf(vendor.getClass().getMethod("encode", new Class[] { String.class, String.class })
                            .invoke(vendor, new Object[] { data, type }));
    }
    catch (Exception e)
    {
      throw new IllegalArgumentException("Barcode vendor " + id + ": " + e);
    }
  }

  /* ------------------------------------------------------------------
   * Check amounts in words
   * ------------------------------------------------------------------ */

  private static final String[] ONES = { "", "One", "Two", "Three", "Four", "Five", "Six", "Seven", "Eight", "Nine", "Ten",
    "Eleven", "Twelve", "Thirteen", "Fourteen", "Fifteen", "Sixteen", "Seventeen", "Eighteen", "Nineteen" };
  private static final String[] TENS = { "", "", "Twenty", "Thirty", "Forty", "Fifty", "Sixty", "Seventy", "Eighty", "Ninety" };
  private static final String[] GROUPS = { "", " Thousand", " Million", " Billion", " Trillion" };

  private static String words(long n)
  {
    if (n == 0)
    {
      return "Zero";
    }
    StringBuffer sb = new StringBuffer();
    for (int g = 0; n > 0; g++, n /= 1000)
    {
      int h = (int) (n % 1000);
      if (h == 0)
      {
        continue;
      }
      StringBuffer w = new StringBuffer();
      if (h >= 100) w.append(ONES[h / 100]).append(" Hundred");
      int t = h % 100;
      if (t > 0)
      {
        if (w.length() > 0) w.append(' ');
        w.append(t < 20 ? ONES[t] : TENS[t / 10] + (t % 10 > 0 ? " " + ONES[t % 10] : ""));
      }
      sb.insert(0, w + GROUPS[g] + (sb.length() > 0 ? " " : ""));
    }
    return sb.toString();
  }

  /**
   * An amount in words for checks, e.g. "One Hundred Twenty and 50/100": the currency code
   * (or prefix) first, case "CASE_UPPER"/"CASE_LOWER"/"CASE_INIT_CAP", the decimals as
   * "DECIMAL_STYLE_FRACTION1" (50/100, the default) or "DECIMAL_STYLE_WORD".
   */
  public static String toCheckNumber(String locale, String amount, String currency, String caseStyle,
                                     String decimalStyle, String integerStyle)
  {
    BigDecimal a = new BigDecimal(amount.trim()).setScale(2, BigDecimal.ROUND_HALF_UP);
    long whole = a.longValue();
    int cents = a.subtract(new BigDecimal(whole)).movePointRight(2).abs().intValue();
    String s = words(Math.abs(whole));
    if (decimalStyle != null && decimalStyle.toUpperCase().endsWith("WORD"))
    {
      s = s + " and " + words(cents);
    }
    else
    {
      s = s + " and " + (cents < 10 ? "0" : "") + cents + "/100";
    }
    if (currency != null && currency.length() > 0)
    {
      s = currency + " " + s;
    }
    String c = caseStyle == null ? "" : caseStyle.toUpperCase();
    if (c.endsWith("UPPER")) s = s.toUpperCase();
    else if (c.endsWith("LOWER")) s = s.toLowerCase();
    return s;
  }
}
