/*
 * Converts Java numeric literal text into number objects by removing a single trailing type suffix
 * before parsing. Each method returns null for null or empty input and lets NumberFormatException
 * from the underlying parse reach the caller. toNumber also picks the result type, based on the
 * suffix and the length of the remaining text.
 */
package oracle.xdo.common.formula2.impl;

import java.math.BigDecimal;

public class Utils
{
    /**
     * Strips any one of d, D, f, F, l or L, so "1.5f" and "12L" become BigDecimal 1.5 and 12. Only
     * the last character is checked, so "1.5fL" is left as "1.5f" and fails to parse.
     */
    public static BigDecimal toBigDecimal(String javaNumber) throws NumberFormatException
    {
        BigDecimal rv = null;
        String s = javaNumber;
        if (s != null && s.length() > 0) {
            char lastCh = s.charAt(s.length()-1);
            if (lastCh == 'D' || lastCh == 'd' || lastCh == 'f' || lastCh == 'F' || lastCh == 'l' || lastCh == 'L')
                s = s.substring(0, s.length() - 1);
            try {
            rv = new BigDecimal(s);
            } catch (NumberFormatException ex){
                throw ex;
            }
        }

        return rv;
    }

    public static Number toNumber(String javaNumber) throws NumberFormatException
    {
        Number rv = null;
        String s = javaNumber;
        if (s != null && s.length() > 0) {
            char lastCh = s.charAt(s.length()-1);

            try {
            // A floating suffix is stripped here and a value is computed. Because lastCh is not l
            // or L, the else branch below then recomputes the value from the already stripped
            // text, giving the same result.
            if (lastCh == 'D' || lastCh == 'd' || lastCh == 'f' || lastCh == 'F'){
                s = s.substring(0, s.length() - 1);

                // The cutoff counts every character, including sign, point and exponent. "3.14d"
                // has 4 characters and becomes Double 3.14, while a 14-digit literal becomes a
                // BigDecimal, which keeps all of its digits.
                if (s.length() >= 14)
                    rv = new BigDecimal(s);
                else
                    rv = Double.valueOf(s);
            }

            if (lastCh == 'l' || lastCh == 'L') {
                s = s.substring(0, s.length() - 1);
                rv = Long.valueOf(s);
            } else {
                // Unsuffixed text follows the same length rule, so "42" becomes Double 42.0, not
                // an integer type.
                if (s.length() >= 14)
                    rv = new BigDecimal(s);
                else
                    rv = Double.valueOf(s);
            }
            } catch (NumberFormatException ex) {
                throw ex;
            }
        }

        return rv;
    }

    /**
     * Removes only an l or L suffix, so "5L" gives 5 while "5d" throws NumberFormatException.
     */
    public static Long toLong(String javaNumber) throws NumberFormatException
    {
        Long rv = null;
        String s = javaNumber;
        if (s != null && s.length() > 0) {
            char lastCh = s.charAt(s.length()-1);
            if (lastCh == 'l' || lastCh == 'L')
                s = s.substring(0, s.length() - 1);
            try {
            rv = Long.valueOf(s);
            } catch (NumberFormatException ex){
                throw ex;
            }
        }

        return rv;
    }

    /**
     * Also removes l or L, so "7L" gives 7.0 instead of failing.
     */
    public static Double toDouble(String javaNumber) throws NumberFormatException
    {
        Double rv = null;
        String s = javaNumber;
        if (s != null && s.length() > 0) {
            char lastCh = s.charAt(s.length()-1);
            if (lastCh == 'D' || lastCh == 'd' || lastCh == 'f' || lastCh == 'F' || lastCh == 'l' || lastCh == 'L')
                s = s.substring(0, s.length() - 1);
            try {
            rv = Double.valueOf(s);
            } catch (NumberFormatException ex) {
                throw ex;
            }
        }

        return rv;
    }
}
