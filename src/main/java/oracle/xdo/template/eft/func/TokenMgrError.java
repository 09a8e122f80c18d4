package oracle.xdo.template.eft.func;

/**
 * A character that starts no token of the eText expression grammar.
 */
public class TokenMgrError extends Error
{
  /**
   * This is an Error, not an exception, so catch (Exception) blocks do not catch it.
   */
  public TokenMgrError(String message)
  {
    super(message);
  }
}
