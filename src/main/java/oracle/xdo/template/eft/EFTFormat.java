package oracle.xdo.template.eft;

/**
 * The FORMAT column of an eText record: the data type, with an optional mask or case, as in
 * "Alpha", "Alpha,UPPER", "Number", "Number, 999.99", "Integer" or "Date, YYYYMMDD". It wraps a
 * field's expression in the conversion the type needs and gives the type's default padding.
 */
public class EFTFormat
{
  public static final int ALPHA = 0;
  public static final int NUMBER = 1;
  public static final int INTEGER = 2;
  public static final int DATE = 1001;

  /**
   * Stays -1 until parseFormat recognises a type. wrapExpression then returns the expression
   * unchanged, and padding defaults to spaces on the right.
   */
  private int mFormatType = -1;
  private String mMask;
  private String mCase;

  /** An unknown type gives format type -1. */
  public static EFTFormat parseFormat(String text)
  {
    EFTFormat f = new EFTFormat();
    if (text == null) return f;
    int comma = text.indexOf(',');
    // Only the text before the first comma names the type, matched as a prefix. "Number, 999.99"
    // gives NUMBER with mask "999.99", and any text starting with ALPHA counts as Alpha.
    String type = (comma < 0 ? text : text.substring(0, comma)).trim().toUpperCase();
    String rest = comma < 0 ? null : text.substring(comma + 1).trim();
    if (type.startsWith("ALPHA"))
    {
      f.mFormatType = ALPHA;
      // The case is kept upper-cased. An empty case or NULL leaves none.
      if (rest != null && rest.length() > 0 && !"NULL".equalsIgnoreCase(rest)) f.mCase = rest.toUpperCase();
    }
    else if (type.startsWith("NUMBER"))
    {
      f.mFormatType = NUMBER;
      f.mMask = rest;
    }
    else if (type.startsWith("INTEGER"))
      f.mFormatType = INTEGER;
    else if (type.startsWith("DATE"))
    {
      f.mFormatType = DATE;
      f.mMask = rest;
    }
    // An empty mask, as in "Date,", is treated as none, so the expression is not wrapped.
    if (f.mMask != null && f.mMask.length() == 0) f.mMask = null;
    return f;
  }

  public int getFormatType()
  {
    return mFormatType;
  }

  /** No input conversion is known: -1. */
  public int getInputType()
  {
    return -1;
  }

  /** No output conversion is known: -1. */
  public int getOutputType()
  {
    return -1;
  }

  public String wrapExpression(String exp)
  {
    // Apostrophes in the mask are doubled to form a quoted literal, so YYYY'Q' becomes
    // 'YYYY''Q'''.
    String mask = mMask == null ? null : "'" + mMask.replace("'", "''") + "'";
    switch (mFormatType)
    {
      case ALPHA:
        // Any case other than UPPER or LOWER leaves the text as it is.
        if ("UPPER".equals(mCase)) return "UPPER(" + exp + ")";
        if ("LOWER".equals(mCase)) return "LOWER(" + exp + ")";
        return exp;
      case NUMBER:
        return mask == null ? exp : "TO_CHAR(" + exp + ", " + mask + ")";
      case INTEGER:
        // Integers are always truncated, whatever followed the comma in the format.
        return "TRUNC(" + exp + ")";
      case DATE:
        return mask == null ? exp : "TO_CHAR(" + exp + ", " + mask + ")";
      default:
        return exp;
    }
  }

  /** Numbers are padded with zeros on the left, everything else with spaces on the right. */
  public EFTPadding getDefaultPadding()
  {
    if (mFormatType == NUMBER || mFormatType == INTEGER)
      return new EFTPadding(true, "0");
    return new EFTPadding(false, " ");
  }

  /**
   * Wraps the expression in a conversion of its character set; with no conversion known the
   * expression is returned as it is.
   */
  public String addWrapperForConversion(String exp, int length, int codeLength, String padding)
  {
    return exp;
  }
}
