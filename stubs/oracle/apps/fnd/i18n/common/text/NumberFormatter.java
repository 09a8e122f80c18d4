/*
 * Stand-in for the outside i18n formatting library, over java.text.DecimalFormat: formats a number
 * with an SQL (TO_CHAR) mask (FM9G999D99, 0, $, L, C, MI, PR, S, B, V, EEEE, RN, X, TM), a
 * java.text pattern or an MS (Excel/Word) mask.
 */
package oracle.apps.fnd.i18n.common.text;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NumberFormatter
{
  private final Locale loc;
  private RoundingMode rounding = RoundingMode.HALF_UP;

  private NumberFormatter(Locale loc)
  {
    this.loc = loc;
  }

  public static NumberFormatter getInstance(Locale loc)
  {
    return new NumberFormatter(loc == null ? Locale.getDefault() : loc);
  }

  /** mode in java.math.RoundingMode's numbering: 0 UP, 1 DOWN ... 4 HALF_UP ... 6 HALF_EVEN. */
  public void setRoundingMode(int mode)
  {
    rounding = RoundingMode.valueOf(mode);
  }

  public String format(Number n, int style, String mask)
  {
    return format(n, style, mask, null);
  }

  /**
   * style 10: mask is an SQL (TO_CHAR) mask, 11: a java.text.DecimalFormat pattern, 12: an MS mask.
   * nfc, when it holds two characters, replaces the locale's decimal and grouping separators.
   */
  public String format(Number n, int style, String mask, char[] nfc)
  {
    DecimalFormatSymbols sym = DecimalFormatSymbols.getInstance(loc);
    if (nfc != null && nfc.length == 2)
    {
      sym.setDecimalSeparator(nfc[0]);
      sym.setMonetaryDecimalSeparator(nfc[0]);
      sym.setGroupingSeparator(nfc[1]);
    }
    if (style == 10)
    {
      return sqlMask(n, mask, sym);
    }
    boolean plus = false;
    if (style == 12)
    {
      // DecimalFormat takes a positive and a negative section, and writes no '+' in exponents
      String[] sections = mask.split(";", -1);
      // A third section, which an MS mask uses for zero, is dropped here, so zero takes the first
      // section's layout.
      mask = sections.length > 2 ? sections[0] + ";" + sections[1] : mask;
      plus = mask.contains("E+");
      mask = mask.replace("E+", "E");
    }
    java.text.DecimalFormat f = new java.text.DecimalFormat(mask, sym);
    f.setRoundingMode(rounding);
    String s = f.format(n);
    return plus ? s.replaceFirst("E(?!-)", "E+") : s;
  }

  /** A TO_CHAR number mask as a java.text.DecimalFormat pattern (for FormatMaskUtil). */
  public static String toJavaPattern(String mask, Locale loc)
  {
    DecimalFormatSymbols sym = DecimalFormatSymbols.getInstance(loc);
    return new Mask(mask, sym, RoundingMode.HALF_UP).df.toPattern();
  }

  private String sqlMask(Number n, String mask, DecimalFormatSymbols sym)
  {
    String u = mask.trim().toUpperCase(Locale.ENGLISH);
    boolean fm = u.startsWith("FM");
    u = fm ? u.substring(2) : u;
    BigDecimal b = n instanceof BigDecimal ? (BigDecimal)n : new BigDecimal(n.toString());
    if (u.isEmpty() || u.startsWith("TM"))
    {
      return b.stripTrailingZeros().toPlainString();
    }
    boolean rn = u.equals("RN");
    if (rn || u.matches("0*X+"))
    {
      int w = rn ? 15 : u.length();
      BigDecimal r = b.setScale(0, rounding), max = BigDecimal.valueOf(3999);
      String s = rn ? roman(r.min(max).intValue()) : r.toBigInteger().toString(16);
      if (r.signum() < 0 || s.isEmpty() || s.length() > w || rn && r.compareTo(max) > 0)
      {
        return repeat('#', w + 1);
      }
      // RN gets no padding here; without FM, TO_CHAR right-aligns it in 15 characters, so 12 gives
      // 12 blanks then XII.
      s = u.charAt(0) == '0' ? repeat('0', w - s.length()) + s : s;
      String t = mask.trim();
      s = Character.isLowerCase(t.charAt(t.length() - 1)) ? s.toLowerCase(Locale.ENGLISH)
        : s.toUpperCase(Locale.ENGLISH);
      return s;
    }
    Mask m = new Mask(mask, sym, rounding);
    b = b.movePointRight(m.shift);
    if (m.blank && b.signum() == 0)
    {
      return "";
    }
    BigDecimal r = b.abs().setScale(m.df.getMaximumFractionDigits(), rounding);
    if (!m.sci && r.precision() - r.scale() > m.digits)
    {
      return repeat('#', m.width);
    }
    String s = m.df.format(m.sci ? b : b.setScale(r.scale(), rounding));
    s = m.sci ? s.replaceFirst("E(?!-)", "E+") : s;
    return s;
  }

  /** A TO_CHAR number mask read into a DecimalFormat, with what DecimalFormat does not hold. */
  private static final class Mask
  {
    java.text.DecimalFormat df;
    /** width: of the output without FM; digits: integer digits; shift: the digits after V */
    int width, digits, shift;
    boolean fm, blank, sci;

    Mask(String mask, DecimalFormatSymbols sym, RoundingMode rounding)
    {
      String u = mask.trim().toUpperCase(Locale.ENGLISH), pre = "", suf = "";
      fm = u.startsWith("FM");
      u = fm ? u.substring(2) : u;
      int frac = 0, fracMin = 0, zero = -1, group = -1, sign = 0;
      boolean dec = false, v = false;
      for (int i = 0; i < u.length(); i++, width++)
      {
        char c = u.charAt(i);
        if (c == '9' || c == '0')
        {
          if (v)
            shift++;
          else if (dec)
          {
            frac++;
            fracMin = c == '0' || !fm ? frac : fracMin;
          }
          else
          {
            zero = c == '0' && zero < 0 ? digits : zero;
            digits++;
          }
        }
        else if (c == 'G' || c == 'D' || c == ',' || c == '.')
        {
          if (c == ',' || c == '.')
          {
            sym.setGroupingSeparator(',');
            sym.setDecimalSeparator('.');
          }
          group = c == 'G' || c == ',' ? digits : group;
          dec |= c == 'D' || c == '.';
        }
        else if (c == 'V' || c == 'B')
        {
          v |= c == 'V';
          blank |= c == 'B';
          width--;
        }
        else if (c == 'S')
          sign = i == 0 ? 1 : 2;
        else if (u.startsWith("MI", i) || u.startsWith("PR", i))
        {
          sign = c == 'M' ? 3 : 4;
          i++;
        }
        else if (u.startsWith("EEEE", i))
        {
          sci = true;
          i += 3;
          width += 3;
        }
        else
        {
          String s = c == '$' ? "$" : c == 'C' ? sym.getInternationalCurrencySymbol()
            : c == 'L' || c == 'U' ? sym.getCurrencySymbol() : "";
          width += s.length() - 1;
          if (digits == 0 && !dec)
            pre += s;
          else
            suf += s;
        }
      }
      String blankSign = "", pp = "", np = "-", ps = "", ns = "";
      switch (sign)
      {
        case 1: pp = "+"; break;
        case 2: np = ""; ps = "+"; ns = "-"; break;
        case 3: np = ""; ps = blankSign; ns = "-"; break;
        case 4: np = "<"; ps = blankSign; ns = ">"; width++; break;
        default: width++;
      }
      String fraction = frac > 0 ? "." + repeat('0', fracMin) + repeat('#', frac - fracMin) : "";
      df = new java.text.DecimalFormat(sci ? "0" + fraction + "E00" : "#", sym);
      if (!sci)
      {
        df.setGroupingUsed(group > 0);
        df.setGroupingSize(Math.max(1, digits - group));
        digits += shift;
        df.setMinimumIntegerDigits(zero < 0 ? 0 : digits - zero);
        df.setMaximumFractionDigits(v ? 0 : frac);
        df.setMinimumFractionDigits(v ? 0 : fracMin);
        df.setDecimalSeparatorAlwaysShown(dec && !v);
      }
      df.setPositivePrefix(pp + pre);
      df.setNegativePrefix(np + pre);
      df.setPositiveSuffix(suf + ps);
      df.setNegativeSuffix(suf + ns);
      df.setRoundingMode(rounding);
    }
  }

  static String roman(int n)
  {
    String[] r = { "M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I" };
    int[] v = { 1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1 };
    StringBuilder s = new StringBuilder();
    for (int i = 0; i < v.length; i++)
    {
      for (; n >= v[i]; n -= v[i])
      {
        s.append(r[i]);
      }
    }
    return s.toString();
  }

  private static String repeat(char c, int n)
  {
    return new String(new char[Math.max(n, 0)]).replace('\0', c);
  }

}
