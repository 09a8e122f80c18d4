/*
 * Represents a formula error as an integer code, with one shared instance for each of seven named
 * codes. The code indexes ERROR_STRING to give the display text that toString returns.
 * getErrorType maps the same seven codes to 1 through 7.
 */
package oracle.xdo.excel.calcmodel;

public class ErrorToken extends AbstractToken
{
	/**
	 * The CODE_ values are compile-time constants, so these instances get the right codes even
	 * though they are declared first.
	 */
	public final static ErrorToken ERROR_NULL = new ErrorToken(ErrorToken.CODE_NULL);
	public final static ErrorToken ERROR_DIV0 = new ErrorToken(ErrorToken.CODE_DIV0);
	public final static ErrorToken ERROR_VALUE = new ErrorToken(ErrorToken.CODE_VALUE);
	public final static ErrorToken ERROR_REF = new ErrorToken(ErrorToken.CODE_REF);
	public final static ErrorToken ERROR_NAME = new ErrorToken(ErrorToken.CODE_NAME);
	public final static ErrorToken ERROR_NUM = new ErrorToken(ErrorToken.CODE_NUM);
	public final static ErrorToken ERROR_NA = new ErrorToken(ErrorToken.CODE_NA);

	public final static int CODE_NULL = 0;
	public final static int CODE_DIV0 = 7;
	public final static int CODE_VALUE = 15;
	public final static int CODE_REF = 23;
	public final static int CODE_NAME = 29;
	public final static int CODE_NUM = 36;
	public final static int CODE_NA = 42;

	/**
	 * Indexed by error code: each named code's slot holds its text, and every other slot holds its
	 * index in hex.
	 */
	public final static String ERROR_STRING[] = 
	{
		"#NULL", "#0x01", "#0x02", "#0x03",
		"#0x04", "#0x05", "#0x06", "#DIV/0",
		"#0x08", "#0x09", "#0x0a", "#0x0b",
		"#0x0c", "#0x0d", "#0x0e", "#VALUE!",
		"#0x10", "#0x11", "#0x12", "#0x13",
		"#0x14", "#0x15", "#0x16", "#REF!",
		"#0x18", "#0x19", "#0x1a", "#0x1b",
		"#0x1c", "#NAME?", "#0x1e", "#0x1f",
		"#0x20", "#0x21", "#0x22", "#0x23",
		"#NUM!", "#0x25", "#0x26", "#0x27",
		"#0x28", "#0x29", "#N/A"
	};

	private int mCode;

	/**
	 *	@param code error code
	 */
	public ErrorToken(int code)
	{
		mCode = code;
	}



  /**
   *	@return error code
   */
  public int getErrorCode()
	{
		return mCode;
	}



  /**
   *	@return error type integer, -1 for an unknown error code
   */
  public int getErrorType()
	{
		switch(mCode)
		{
			case CODE_NULL: return 1;
			case CODE_DIV0: return 2;
			case CODE_VALUE: return 3;
			case CODE_REF: return 4;
			case CODE_NAME: return 5;
			case CODE_NUM: return 6;
			case CODE_NA: return 7;
			// Any code other than the seven named ones gives -1.
			default: return -1;
		}
	}



  /**
   *	@return error string
   */
  public String getErrorString()
	{
		if (mCode >= 0 && mCode < ERROR_STRING.length)
		{
			return ERROR_STRING[mCode];
		}
		else
		{
			// Codes outside the table, negatives included, fall back to hex; for example 100 gives
			// "#0x64" and -1 gives "#0xffffffff".
			return "#0x" + Integer.toHexString(mCode);
		}
	}


	public String toString()
	{
		return getErrorString();
	}
}
