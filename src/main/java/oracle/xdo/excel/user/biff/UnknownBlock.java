/*
 * Holds an inclusive byte range of a block that is not interpreted and writes it back unchanged;
 * addRecord widens the range to a later end offset.
 */
package oracle.xdo.excel.user.biff;

import java.io.IOException;

// BIFF block of unknown type; written back as-is.
//
public class UnknownBlock extends BIFFBlock
{
	public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/excel/user/biff/UnknownBlock.java,v 1.5 2007/12/28 23:24:55 tashitan Exp $";
	
	public UnknownBlock( byte[] data, int start, int end )
	{
		mData = data;
		mStart = start;
		mEnd = end;
	}

	public Object clone()
	{
		int len = mEnd - mStart + 1;
		byte[] data = new byte[len];
		System.arraycopy(mData, mStart, data, 0, len);
		return new UnknownBlock(data, 0, len-1);
	}

	public void addRecord( int  end )
	{
    // Only the end moves, so the bytes up to it must already lie in the array given to the
    // constructor.
    mEnd = end;
	}

	public void writeTo( BIFFWriter out ) throws IOException	{
		out.write( mData, mStart, mEnd - mStart + 1 );
	}
}
