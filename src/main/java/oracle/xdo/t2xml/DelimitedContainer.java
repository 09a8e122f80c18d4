/*
 * Splits one record into trimmed fields using a SimpleStringParser built from the record,
 * separator and escape character. The last field returned is kept so that rollbackObject can make
 * the next nextField call return it again rather than advance.
 */
package oracle.xdo.t2xml;

public class DelimitedContainer implements IContainer
{
	public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/t2xml/DelimitedContainer.java,v 1.4 2007/08/08 21:46:03 jsmith Exp $";
	String mRecord;
	String mFldSep;
	String mEscapeChar;
	SimpleStringParser mContents = null;
	int recIndex = 0;

	private boolean mbRollBackOneObj = false;
	private String mCurrentObject = null;

	public DelimitedContainer(String aRecord, String aFldSep, String aChar)
	{
		this.mRecord   = aRecord;
		this.mFldSep   = aFldSep;
		this.mEscapeChar = aChar;
		this.mContents = new SimpleStringParser(mRecord, mFldSep, aChar);
	}

	public void rollbackObject()
	{
		this.mbRollBackOneObj = true;
	}

	public String getCurrentObject()
	{
		return this.mCurrentObject;
	}

	public String nextField()
	{
		// Pushback is one step only: repeated rollbacks still replay a single field, and a
		// rollback before any read yields null.
		if ( this.mbRollBackOneObj )
		{
			this.mbRollBackOneObj = false;
			return getCurrentObject();
		}

		String _result = null;

		if (hasMoreFields())
			{
				_result = mContents.nextToken().trim();
				this.mCurrentObject = _result;
				return _result;
			}
		else
			return null;
	}

	public boolean hasMoreFields()
	{
		return this.mContents.hasMoreTokens();
	}

}
