package oracle.xdo.excel.calcmodel;

/**
 * Java expression templates of the BIFF operator tokens, indexed by token number (0x03 add to
 * 0x14 percent); each '?' takes an operand, the last '?' the top of the stack.
 */
public interface FormulaTokenTypes
{
  /**
   * The index equals the token number. null marks 0x00 to 0x02 and 0x0F to 0x11, which have no
   * template. Concat reuses "+" because Java's + joins strings.
   */
  public static final String[] TOKEN_IMAGES = {
    null, null, null,
    "? + ?",          // 0x03 ptgAdd
    "? - ?",          // 0x04 ptgSub
    "? * ?",          // 0x05 ptgMul
    "? / ?",          // 0x06 ptgDiv
    "Math.pow(?, ?)", // 0x07 ptgPower
    "? + ?",          // 0x08 ptgConcat
    "? < ?",          // 0x09 ptgLT
    "? <= ?",         // 0x0A ptgLE
    "? == ?",         // 0x0B ptgEQ
    "? >= ?",         // 0x0C ptgGE
    "? > ?",          // 0x0D ptgGT
    "? != ?",         // 0x0E ptgNE
    null, null, null,
    "+?",             // 0x12 ptgUplus
    "-?",             // 0x13 ptgUminus
    "? / 100.0"       // 0x14 ptgPercent
  };
}
