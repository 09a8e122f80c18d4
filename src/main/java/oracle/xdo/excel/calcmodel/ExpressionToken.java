/*
 * Holds a text image that setImage replaces and both getImage and toString return.
 */
package oracle.xdo.excel.calcmodel;

public class ExpressionToken 
{
  public static final String RCS_ID =
    "$Id: ExpressionToken.java,v 1.4 2007/08/08 21:45:55 devuser Exp $";

	private String mImage;

	public ExpressionToken(String img)
	{
		mImage = img;
	}


	public void setImage(String img)
	{
		mImage = img;
	}


	public String getImage()
	{
		return mImage;
	}

	public String toString()
	{
		return mImage;
	}
}
