package oracle.xdo.template.eft;

/**
 * The PAD column of a fixed-position eText record: the side ("L" or "R") and the padding
 * character, as in "L, '0'" or "R, ' '". Padding wraps a field's expression in LPAD or RPAD (LPADB
 * or RPADB when the output length is counted in bytes).
 */
public class EFTPadding
{
  private boolean mLeft;
  private String mPadding;
  /**
   * These defaults apply until setPaddingMode or setEncode is given a non-null value.
   */
  private String mMode = "CHARACTER";
  private String mEncode = "utf-8";

  public EFTPadding(boolean left, String padding)
  {
    mLeft = left;
    mPadding = padding;
  }

  /** Returns null when the text names no side. */
  public static EFTPadding parsePadding(String text)
  {
    if (text == null) return null;
    String t = text.trim();
    if (t.length() == 0) return null;
    // Only the first character picks the side, ignoring case, so "Left, '0'" also pads on the
    // left.
    char side = Character.toUpperCase(t.charAt(0));
    if (side != 'L' && side != 'R') return null;
    String pad = " ";
    int q1 = t.indexOf('\'');
    int q2 = t.lastIndexOf('\'');
    // The padding is everything between the first and last apostrophe, so "L, '0'" gives "0". With
    // no quoted text, or empty quotes, a space is used.
    if (q1 >= 0 && q2 > q1 + 1)
      pad = t.substring(q1 + 1, q2);
    return new EFTPadding(side == 'L', pad);
  }

  public void setPaddingMode(String mode)
  {
    if (mode != null) mMode = mode;
  }

  public void setEncode(String encode)
  {
    if (encode != null) mEncode = encode;
  }

  public String getPadding()
  {
    return mPadding;
  }

  public String wrapExpression(String exp, int width)
  {
    // Apostrophes are doubled inside the quoted literal.
    String pad = "'" + mPadding.replace("'", "''") + "'";
    // BYTE mode also passes the encoding, as in LPADB(exp, 10, '0', 'utf-8'). Any other mode gives
    // LPAD(exp, 10, '0').
    if ("BYTE".equalsIgnoreCase(mMode))
      return (mLeft ? "LPADB(" : "RPADB(") + exp + ", " + width + ", " + pad + ", '" + mEncode + "')";
    return (mLeft ? "LPAD(" : "RPAD(") + exp + ", " + width + ", " + pad + ")";
  }
}
