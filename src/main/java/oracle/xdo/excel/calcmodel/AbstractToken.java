/*
 * Abstract base that ErrorToken extends; it adds no instance state or behaviour.
 */
package oracle.xdo.excel.calcmodel;

public abstract class AbstractToken 
{
  public static final String RCS_ID =
    "$Id: AbstractToken.java,v 1.4 2007/08/08 21:45:55 devuser Exp $";

  public AbstractToken()
  { 
		
  }
}
