/*
 * Stand-in for the outside i18n formatting library: the locale's default number format, from
 * java.text.
 */
package oracle.apps.fnd.i18n.common.text;

import java.text.NumberFormat;
import java.util.Locale;

public class DecimalFormat extends java.text.DecimalFormat
{
  public DecimalFormat(Locale loc)
  {
    super(((java.text.DecimalFormat)NumberFormat.getInstance(loc)).toPattern(),
          java.text.DecimalFormatSymbols.getInstance(loc));
  }
}
