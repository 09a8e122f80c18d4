/*
 * Wraps one record as an inclusive byte range of a shared array and reads its 16-bit little-endian
 * type and size from the first four bytes; getData and clone return separate copies, while writeTo
 * writes the range as it is.
 */
package oracle.xdo.excel.user.biff;

import java.io.IOException;

import oracle.xdo.common.io.LE;

public class UnknownRecord extends BIFFBlock {
	public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/excel/user/biff/UnknownRecord.java,v 1.5 2007/12/28 23:24:55 tashitan Exp $";
	
	public UnknownRecord( byte[] data, int start, int end ) {
		mData = data;
		mStart = start;
		mEnd = end;
	}

	public Object clone() {
		int len = mEnd - mStart + 1;
		byte[] data = new byte[len];
		System.arraycopy(mData, mStart, data, 0, len);
		return new UnknownRecord(data, 0, len-1);
	}

	public int getType() {
		int type = LE.readUInt16(mData, mStart);
		return type;
	}

	public int getSize() {
		// This is the stored length field at offset two, not the span mEnd - mStart + 1.
		int size = LE.readUInt16(mData, mStart + 2);
		return size;
	}

	public byte[] getData() {
		byte[] data = new byte[mEnd - mStart +1];
		System.arraycopy(mData, mStart, data, 0, mEnd - mStart + 1);
		return data;
	}

	public void writeTo( BIFFWriter out ) throws IOException	{
		out.write( mData, mStart, mEnd - mStart + 1 );
	}

}
