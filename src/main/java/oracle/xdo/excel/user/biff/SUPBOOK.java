package oracle.xdo.excel.user.biff;

import java.io.IOException;

import oracle.xdo.common.io.LE;
import oracle.xdo.common.log.Logger;

// Supporting workbook reference.
public class SUPBOOK extends BIFFBlock {

	public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/excel/user/biff/SUPBOOK.java,v 1.5 2007/12/28 23:24:56 tashitan Exp $";

		/**
		 * The record is copied so later sheet-count updates do not touch the source buffer.
		 */
		public SUPBOOK(byte[] data, int start, int end)
		{
			int size = end-start+1;
			byte[] copy = new byte[ size ];
			System.arraycopy(data, start, copy, 0, size);

			mData = copy;
			mStart = 0;
			mEnd = size - 1;
		}

		public SUPBOOK(int numSheets)
		{
			byte[] data = new byte[ 8 ];
			LE.writeUInt16(0x01ae, data, 0); // opcode
			LE.writeUInt16(4, data, 2); // size
			LE.writeUInt16(numSheets, data, 4);
			// The record holds 4 data bytes: sheet count, then encoding.
			LE.writeUInt16(0x0401, data, 6); // self-referencing workbook.

			mData = data;
			mStart = 0;
			mEnd = 7;
		}
		
		public Object clone()
		{
			Logger.log("SUPBOOK.clone() not implemented.", 1);
			return null;
		}

//  Sheet count 		unsigned int, number of sheets in the workbook.
//  Encoding 			unsigned int:
//						0x0401     self-referencing workbook.
//						0x0406     add-in functions.
		public boolean isInternalReference()
		{
			// Reads the encoding word after the 4-byte header and the 2-byte sheet count.
			int s = LE.readUInt16(mData, mStart + 4 + 2);
			if( s == 0x0401 )
			{
				return true;
			}
			return false; // 0x0406 for addin functions.
		}

		// update the count of sheets.
		public void writeTo(BIFFWriter out) throws IOException
		{
			if( isInternalReference() )
			{
				// update sheet count.
				int numSheets = out.getNumSheets();
				// The sheet count is taken from the writer at write time, so sheets added or
				// removed since reading are reflected.
				LE.writeUInt16(numSheets, mData, mStart + 4);
			}
			out.write(mData, mStart, mEnd-mStart+1);
		}
}
