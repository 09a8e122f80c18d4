package oracle.xdo.common.formula;

/**
 * Class used to make the parsing process easier, and to store operation
 * invisible to the parser
 **/
public class GenericTemplateType implements TokenType
{
  private String token;

  public GenericTemplateType(String token)
  {
    this.token = token;
  }

  public boolean checkToken(String keyword)
  {
    return keyword.equals(token);
  }

  public Formula parse(FormulaParser parser, String token, Formula left, Formula right)
    throws FunctionException
  {
    // Only valid as a prefix: anything to the left of the name is an error, and the whole right
    // side becomes the argument.
    if (!(left instanceof VoidValue))
      throw new FunctionException("Invalid operator arguments " + token);

    return new GenericTemplateFunction(right);
  }
}
