/*
 * Keeps its own copy of a window record and sets or clears two bits of the 16-bit flag word after
 * the four-byte header, then writes the bytes back.
 */
package oracle.xdo.excel.user.biff;

import java.io.IOException;

import oracle.xdo.common.io.LE;

public class WINDOW2 extends BIFFBlock
{
	public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/excel/user/biff/WINDOW2.java,v 1.1 2008/01/12 00:06:21 tashitan Exp $";

		public WINDOW2(byte[] data, int start, int end)
		{
			int len = end - start + 1;
			mData = new byte[ len ];
			System.arraycopy(data, start, mData, 0, len);
			mStart = 0;
			mEnd = len - 1;
		}

		public Object clone()
		{
			// The constructor copies the range, so the clone shares no bytes with this record.
			return new WINDOW2(mData, mStart, mEnd);
		}

		public void setActive(boolean isActive) {
			int flags = LE.readUInt16(mData, mStart + 4);
			// A bit is subtracted only when it is set; for example, flags 0x0600 become 0x0200
			// when made inactive, while 0x0200 stays unchanged.
			if( isActive ) flags |= 0x0400;
			else if( (flags & 0x0400) == 0x0400 ) flags -= 0x0400;
			LE.writeUInt16(flags, mData, mStart + 4);
		}

		public void setSelected(boolean isSelected) {
			int flags = LE.readUInt16(mData, mStart + 4);
			if( isSelected ) flags |= 0x0200;
			else if( (flags & 0x0200) == 0x0200 ) flags -= 0x0200;
			LE.writeUInt16(flags, mData, mStart + 4);
		}

		public void writeTo(BIFFWriter out) throws IOException
		{
			out.write(mData, mStart, mEnd-mStart+1);
		}
}
