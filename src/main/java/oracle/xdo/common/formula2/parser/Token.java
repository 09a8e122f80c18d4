package oracle.xdo.common.formula2.parser;

/**
 * A token of the formula text: its kind (an index in FormulaParser's token images), its text
 * and the column where it starts (1-based).
 */
public class Token
{
  public int kind;
  public String image;
  public int beginColumn;

  public Token(int kind, String image, int beginColumn)
  {
    this.kind = kind;
    this.image = image;
    this.beginColumn = beginColumn;
  }
}
