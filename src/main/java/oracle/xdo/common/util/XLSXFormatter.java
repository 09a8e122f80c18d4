package oracle.xdo.common.util;

import java.math.BigDecimal;
import java.util.TimeZone;

/**
 * Adds the spreadsheet form to a value formatted for XLSX output: the mask is turned into an
 * Excel number format code, and the value into an Excel number (a date becomes its serial
 * number, days since 1899-12-30 in the given time zone). The result is
 * <pre>  U+E000 kind value U+E001 code U+E002 text</pre>
 * where kind is 'N' (number, also currency) or 'D' (date), value is plain decimal text and
 * text is the formatted text as shown elsewhere. Mask styles: 10 = database style
 * ("FM9G990D00", "DD-MON-YYYY"), 11 = java.text style, 12 = Excel's own.
 */
public class XLSXFormatter
{
  private static final int ORACLE = 10, JAVA = 11;

  public static String xlsxFormatDate(long millis, String mask, int style, TimeZone tz, String text)
  {
    TimeZone zone = tz != null ? tz : TimeZone.getDefault();
    double serial = (millis + zone.getOffset(millis)) / 86400000.0 + 25569;
    String code = mask == null || mask.length() == 0 ? "m/d/yyyy"
      : style == ORACLE ? oracleDate(mask) : style == JAVA ? javaDate(mask) : mask;
    return wrap('D', BigDecimal.valueOf(serial).toPlainString(), code, text);
  }

  public static String xlsxFormatNumber(BigDecimal number, String mask, int style, String text)
  {
    return wrap('N', number.toPlainString(), numberCode(mask, style, text), text);
  }

  /** As xlsxFormatNumber; a currency sign in the mask becomes the one shown in text. */
  public static String xlsxFormatCurrency(BigDecimal number, String mask, int style, boolean withSymbol, String text)
  {
    return xlsxFormatNumber(number, mask, style, text);
  }

  private static String wrap(char kind, String value, String code, String text)
  {
    return "\uE000" + kind + value + "\uE001" + code + "\uE002" + text;
  }

  private static String numberCode(String mask, int style, String text)
  {
    if (mask == null || mask.length() == 0)
      return "General";
    return style == ORACLE ? oracleNumber(mask, text) : style == JAVA ? javaNumber(mask, text) : mask;
  }

  /** The currency sign shown in text: what is left without digits, signs and blanks. */
  private static String symbol(String text)
  {
    return text == null ? "" : text.replaceAll("[\\d.,\\s+\\-()<>%\u00a0]", "");
  }

  private static String quote(String s)
  {
    return s.length() == 0 ? "" : "\"" + s.replace("\"", "") + "\"";
  }

  private static String javaNumber(String mask, String text)
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < mask.length(); i++)
    {
      char c = mask.charAt(i);
      if (c == '\'')
      {
        int e = mask.indexOf('\'', i + 1);
        e = e < 0 ? mask.length() : e;
        sb.append(e == i + 1 ? "\\'" : quote(mask.substring(i + 1, e)));
        i = e;
      }
      else if (c == '\u00a4')
        sb.append(quote(symbol(text)));
      else if (c == 'E')
        sb.append("E+");
      else if ("#0,.%;-".indexOf(c) >= 0)
        sb.append(c);
      else
        sb.append(quote(String.valueOf(c)));
    }
    return sb.toString();
  }

  private static String oracleNumber(String mask, String text)
  {
    String m = mask.toUpperCase();
    boolean fm = m.startsWith("FM");
    if (fm)
      m = m.substring(2);
    String neg = null;
    if (m.endsWith("MI") || m.endsWith("PR"))
    {
      neg = m.substring(m.length() - 2);
      m = m.substring(0, m.length() - 2);
    }
    else if (m.startsWith("S") || m.endsWith("S"))
    {
      neg = m.startsWith("S") ? "S<" : "S>";
      m = m.startsWith("S") ? m.substring(1) : m.substring(0, m.length() - 1);
    }
    StringBuilder sb = new StringBuilder();
    boolean fraction = false, zero = false;
    int lastInt = -1;
    for (int i = 0; i < m.length(); i++)
    {
      char c = m.charAt(i);
      if (m.startsWith("EEEE", i))
      {
        sb.append("E+00");
        i += 3;
      }
      else if (c == '9')
      {
        if (!fraction)
          lastInt = sb.length();
        sb.append(fraction && !fm ? '0' : '#');
      }
      else if (c == '0')
      {
        zero |= !fraction;
        sb.append('0');
      }
      else if (c == 'G' || c == ',')
        sb.append(',');
      else if (c == 'D' || c == '.')
      {
        fraction = true;
        sb.append('.');
      }
      else if (c == '$')
        sb.append("\"$\"");
      else if (c == 'L' || c == 'C' || c == 'U')
        sb.append(quote(symbol(text)));
    }
    if (!zero && lastInt >= 0)
      sb.setCharAt(lastInt, '0');
    String body = sb.toString();
    if (neg == null)
      return body;
    if (neg.equals("MI"))
      return body + ";" + body + "-";
    if (neg.equals("PR"))
      return body + ";<" + body + ">";
    return neg.equals("S<") ? "+" + body + ";-" + body : body + "+;" + body + "-";
  }

  private static String javaDate(String mask)
  {
    StringBuilder sb = new StringBuilder();
    boolean ampm = mask.indexOf('a') >= 0;
    for (int i = 0; i < mask.length(); )
    {
      char c = mask.charAt(i);
      int n = 1;
      if (c == '\'')
      {
        int e = mask.indexOf('\'', i + 1);
        e = e < 0 ? mask.length() : e;
        sb.append(e == i + 1 ? "\\'" : quote(mask.substring(i + 1, e)));
        i = e + 1;
        continue;
      }
      while (i + n < mask.length() && mask.charAt(i + n) == c)
        n++;
      i += n;
      switch (c)
      {
        case 'y': sb.append(n == 2 ? "yy" : "yyyy"); break;
        case 'M': case 'L': sb.append(n >= 4 ? "mmmm" : n == 3 ? "mmm" : n == 2 ? "mm" : "m"); break;
        case 'd': sb.append(n >= 2 ? "dd" : "d"); break;
        case 'E': sb.append(n >= 4 ? "dddd" : "ddd"); break;
        case 'H': case 'k': case 'h': case 'K': sb.append(n >= 2 ? "hh" : "h"); break;
        case 'm': sb.append(n >= 2 ? "mm" : "m"); break;
        case 's': sb.append(n >= 2 ? "ss" : "s"); break;
        case 'S': sb.append("000".substring(0, Math.min(n, 3))); break;
        case 'a': sb.append(ampm ? "AM/PM" : ""); break;
        default:
          if (!Character.isLetter(c))
            for (int k = 0; k < n; k++)
              sb.append(c == ' ' || c == '-' || c == '/' || c == ':' || c == ',' || c == '.' ? String.valueOf(c) : "\\" + c);
      }
    }
    return sb.toString();
  }

  private static final String[][] ORACLE_DATE = {
    {"HH24", "hh"}, {"HH12", "hh"}, {"HH", "hh"}, {"MONTH", "mmmm"}, {"MON", "mmm"}, {"MM", "mm"},
    {"MI", "mm"}, {"YYYY", "yyyy"}, {"RRRR", "yyyy"}, {"YY", "yy"}, {"RR", "yy"}, {"DAY", "dddd"},
    {"DY", "ddd"}, {"DD", "dd"}, {"SS", "ss"}, {"A.M.", "AM/PM"}, {"P.M.", "AM/PM"}, {"AM", "AM/PM"},
    {"PM", "AM/PM"}, {"FF", "000"}, {"FM", ""}, {"FX", ""}};

  private static String oracleDate(String mask)
  {
    StringBuilder sb = new StringBuilder();
    String m = mask.toUpperCase();
    next:
    for (int i = 0; i < m.length(); )
    {
      char c = m.charAt(i);
      if (c == '"')
      {
        int e = m.indexOf('"', i + 1);
        e = e < 0 ? m.length() : e;
        sb.append(quote(mask.substring(i + 1, e)));
        i = e + 1;
        continue;
      }
      for (String[] t : ORACLE_DATE)
        if (m.startsWith(t[0], i))
        {
          sb.append(t[1]);
          i += t[0].length();
          while (t[0].equals("FF") && i < m.length() && Character.isDigit(m.charAt(i)))
            i++;
          continue next;
        }
      if (!Character.isLetter(c))
        sb.append(c == ' ' || c == '-' || c == '/' || c == ':' || c == ',' || c == '.' ? String.valueOf(c) : "\\" + c);
      i++;
    }
    return sb.toString();
  }
}
