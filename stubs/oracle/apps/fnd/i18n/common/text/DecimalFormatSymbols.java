/*
 * Stand-in for the outside i18n formatting library: the locale's number symbols, from java.text.
 */
package oracle.apps.fnd.i18n.common.text;

import java.util.Locale;

public class DecimalFormatSymbols extends java.text.DecimalFormatSymbols
{
  public DecimalFormatSymbols(Locale loc)
  {
    super(loc);
  }
}
