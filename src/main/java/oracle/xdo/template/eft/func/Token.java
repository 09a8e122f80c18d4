package oracle.xdo.template.eft.func;

/**
 * A token of the eText expression parser: its kind (SqlExpressionConstants) and its text.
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

  public String toString()
  {
    return image;
  }
}
