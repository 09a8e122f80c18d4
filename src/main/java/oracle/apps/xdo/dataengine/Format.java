package oracle.apps.xdo.dataengine;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Currency;

/**
 * Date parsing and the canonical number and currency forms of the data engine.
 */
public class Format
{
    /** Parses value with the pattern (see Definition); the result can be bound to a query. */
    public Timestamp getDateObject(String pattern, String value)
    {
        try
        {
            // A new formatter for each call, since SimpleDateFormat is not thread-safe; parsing is
            // lenient and ignores text after the match.
            return new Timestamp(new SimpleDateFormat(pattern).parse(value).getTime());
        }
        catch (ParseException e)
        {
            // Unchecked, so callers need not declare it; the message names the value and the
            // pattern.
            throw new IllegalArgumentException("Invalid date '" + value + "' for " + pattern);
        }
    }

    /**
     * The number to 15 significant digits, without grouping or exponent, and without trailing
     * zeros: 3000.0 gives "3000", 1.1 + 2.2 gives "3.3".
     */
    public static String formatCanonicalNumber(double d)
    {
        // NaN and infinities have no BigDecimal form and come back as "NaN" or "Infinity".
        if (Double.isNaN(d) || Double.isInfinite(d))
            return String.valueOf(d);
        // Rounding to 15 digits drops binary noise: 0.1 + 0.2 is 0.30000000000000004 and gives
        // "0.3".
        BigDecimal b = BigDecimal.valueOf(d).round(new MathContext(15)).stripTrailingZeros();
        // Stripping zeros from 3000 leaves 3E+3 with scale -3; setScale(0) brings back "3000".
        return (b.scale() < 0 ? b.setScale(0) : b).toPlainString();
    }

    /** The amount with the number of decimals of the currency: USD 12.5 gives "12.50". */
    public static String formatCurrency(String currencyCode, double d)
    {
        int digits = 2;
        try
        {
            // An unknown code keeps 2 decimals; a currency without a fixed number (-1) gives 0.
            digits = Math.max(0, Currency.getInstance(currencyCode).getDefaultFractionDigits());
        }
        catch (IllegalArgumentException e)
        {
        }
        // Half up rounds away from zero: 2.345 gives "2.35", and -2.345 gives "-2.35".
        return BigDecimal.valueOf(d).setScale(digits, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
