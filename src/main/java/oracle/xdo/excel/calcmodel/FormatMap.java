package oracle.xdo.excel.calcmodel;

import java.text.NumberFormat;
import java.util.Locale;

public class FormatMap
{
	/**
	 * Upper limit used for maximum integer digits so integer parts are not cut off.
	 */
	public final static int WIDTH_LIMIT = 100;
	/**
	 * Formats always use US symbols, whatever the default locale.
	 */
	public final static Locale DEFAULT_LOCALE = Locale.US;

	/**
	 *	@param maxInteger number of max integer digits.
	 *	@param minInteger number of min integer digits.
	 *	@param maxFraction number of max fraction digits.
	 *	@param minFraction number of min fraction digits.
	 *	@param nf NumberFormat object to modify
	 */
	public static NumberFormat setDigitWidth(NumberFormat nf, int maxInteger, int minInteger, int maxFraction, int minFraction)
	{
		// Order matters: setting a maximum below the current minimum also lowers the minimum, and
		// the reverse.
		nf.setMaximumIntegerDigits(maxInteger);
		nf.setMinimumIntegerDigits(minInteger);
		nf.setMaximumFractionDigits(maxFraction);
		nf.setMinimumFractionDigits(minFraction);
		return nf;
	}



	/**
	 *	@param maxInteger number of max integer digits.
	 *	@param minInteger number of min integer digits.
	 *	@param maxFraction number of max fraction digits.
	 *	@param minFraction number of min fraction digits.
	 *	@return NumberFormat object corresponding to the configuration
	 */
	public static NumberFormat getNumberFormat(int maxInteger, int minInteger, int maxFraction, int minFraction)
	{
		NumberFormat nf = NumberFormat.getNumberInstance(DEFAULT_LOCALE);
		setDigitWidth(nf, maxInteger, minInteger, maxFraction, minFraction);
		return nf;
	}


	/**
	 *	@param maxInteger number of max integer digits.
	 *	@param minInteger number of min integer digits.
	 *	@param maxFraction number of max fraction digits.
	 *	@param minFraction number of min fraction digits.
	 *	@return NumberFormat object corresponding to the configuration
	 */
	public static NumberFormat getCurrencyFormat(int maxInteger, int minInteger, int maxFraction, int minFraction)
	{
		NumberFormat nf = NumberFormat.getCurrencyInstance(DEFAULT_LOCALE);
		setDigitWidth(nf, maxInteger, minInteger, maxFraction, minFraction);
		return nf;
	}



	/**
	 *	@param index format index
	 *	@return decimal NumberFormat object. Returns null if format index is not supported
	 *	(including non-decimal format)
	 */
	public NumberFormat getFormatByIndex(int index)
	{
		// Only the listed built-in format indices are mapped; any other index gives null.
		NumberFormat nf = null;

		switch (index)
		{
			case 1:
				nf = NumberFormat.getNumberInstance(DEFAULT_LOCALE);
				setDigitWidth(nf, WIDTH_LIMIT, 0, 0, 0);
				break;
			case 2:
				nf = NumberFormat.getNumberInstance(DEFAULT_LOCALE);
				setDigitWidth(nf, WIDTH_LIMIT, 0, 2, 2);
				break;
			// Indices 4, 7, 8 and 164 show two decimals, 3, 5 and 6 none; e.g. 1234.5 prints
			// "$1,234.50" with 4 and "$1,234" with 3 (HALF_EVEN rounding).
			case 4: case 7: case 8: 
				nf = NumberFormat.getCurrencyInstance(DEFAULT_LOCALE);
				setDigitWidth(nf, WIDTH_LIMIT, 0, 2, 2);
				break;
			case 9:
				// Percent formats scale by 100, so 0.125 prints "12%" with 9 and "12.50%" with 10.
				nf = NumberFormat.getPercentInstance(DEFAULT_LOCALE);
				setDigitWidth(nf, WIDTH_LIMIT, 0, 0, 0);
				break;
			case 10:
				nf = NumberFormat.getPercentInstance(DEFAULT_LOCALE);
				setDigitWidth(nf, WIDTH_LIMIT, 0, 2, 2);
				break;
			case 3: case 5: case 6:
				nf = NumberFormat.getCurrencyInstance(DEFAULT_LOCALE);
				setDigitWidth(nf, WIDTH_LIMIT, 0, 0, 0);
				break;
			case 164:
				nf = NumberFormat.getCurrencyInstance(DEFAULT_LOCALE);
				setDigitWidth(nf, WIDTH_LIMIT, 0, 2, 2);
				break;
		}
			
		return nf;
	}
}
