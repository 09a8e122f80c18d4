package oracle.xdo.excel.user.biff;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.common.io.LE;
import oracle.xdo.common.log.Logger;

// "shared strings table" block.
public class SST extends BIFFBlock
{
	public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/excel/user/biff/SST.java,v 1.5 2007/12/28 23:24:55 tashitan Exp $";
	private Vector mStrs = new Vector();
	private Hashtable mHash;
	private long mTotalNumStrs = 0;
	private int mStrCountInSST = 0;
	private static final int MAX_RECORD_SIZE = 8228;

	// A string may be split across CONTINUE records; its first part is kept here
	// until the next CONTINUE record is added.
	private BIFFString mPrevStr = null; // the last string in previous CONTINUE 

	public SST(byte[] data, int start, int end)
	{
		// The copy still holds the 4-byte record header, so the total count sits at offset 4 and
		// strings start at 12.
		byte[] b = new byte[end-start+1];
		System.arraycopy(data, start, b, 0, end-start+1);
		LE.readInt32(b, 4); // total string count, not used
		mStrCountInSST = LE.readInt32(b, 8);
		// With a zero count nothing is parsed, so later CONTINUE records add no strings either.
		if( mStrCountInSST > 0 )
		{
			parse(b, 12); // data, start pos
		}
	}

	public SST(byte[] data)
	{
		// This form expects the header already stripped: counts at 0 and 4, strings from 8.
		LE.readInt32(data, 0); // total string count, not used
		mStrCountInSST = LE.readInt32(data, 4);
		if( mStrCountInSST > 0 )
		{
			parse(data, 8); // data, start pos
		}
	}
	
	public SST()
	{
	}

	public Object clone()
	{
		Logger.log("SST.clone() not implemented.", 1);
		return null;
	}

	public void addCONTINUE(byte[] data, int start, int end)
	{
		byte[] b = new byte[end-start+1];
		System.arraycopy(data, start, b, 0, end-start+1);
		// Skips the 4-byte CONTINUE header in the copied record.
		parse(b, 4); // data, start pos
	}

	public void addCONTINUE(byte[] data)
	{
		parse(data, 0);
	}

	// Note: the CONTINUE record being added here should be contiguous to the last record.
	public void parse(byte[] data, int pos)
	{
		BIFFString s = null;
		// Stops at the end of this record or once the declared string count is reached; extra
		// bytes are ignored.
		while( pos<data.length &&
					 mStrs.size() < mStrCountInSST )
		{
			if( mPrevStr != null ) // prev string was the last one in previous CONTINUE.
			{
				s = mPrevStr;
				s.addCONTINUE(data, pos);
				mPrevStr = null;
			}
			else
			{
				s = new BIFFString(data, pos, 16);
			}
			// A split string is not stored yet and pos is not advanced; the next addCONTINUE
			// resumes it through mPrevStr.
			if( s.continues() ) // this CONTINUE is terminated with data continuation in NEXT CONTINUE record.
			{
				mPrevStr = s;
				break;
			}
			else
			{
				mStrs.addElement(s.toString());
			}
			pos += s.size();
		}
	}

	public String getString(int sstNo)
	{
		if( sstNo < mStrs.size() )
		{
			return (String)mStrs.elementAt(sstNo);
		}
		// Out-of-range indexes return a marker text instead of throwing.
		return "ERROR!!!";
	}

	public int getNumString()
	{
		return mStrs.size();
	}

	public void clear()
	{
		mStrs = new Vector();
		// mHash is only created here, so getSSTNo fails until clear() has been called.
		mHash = new Hashtable();
		mTotalNumStrs = 0;
	}

	public int addString(String str)
	{
		// Counts every use, duplicates included, while mStrs holds each distinct string once.
		mTotalNumStrs ++; // UInt32
		return getSSTNo(str);
	}
	
	// This method returns SST No. for specified string.
	// if the string does not exist yet, it is added and its new SST No. is returned.
	public int getSSTNo(String str)
	{
		Integer sstNo = (Integer)mHash.get(str);
		if( sstNo == null )
		{
			int no = mStrs.size();
			mStrs.addElement(str);
			mHash.put(str, new Integer(no));
			return no;
		}
		else
		{
			return sstNo;
		}
	}

	public void writeTo(BIFFWriter out) throws IOException
	{
		int numStrs = mStrs.size();
		EXTSST extsst = new EXTSST(numStrs);

		long start = out.getFilePointer();
		extsst.startRecord(start);
		// The 4-byte header is followed by the total use count and the distinct string count.
		byte[] data = new byte[12]; // header + 2*4
		LE.writeUInt16(0x00fc, data, 0); // SST id
		LE.writeUInt16(16, data, 2); // size, rewritten when the record is closed
		LE.writeUInt32(mTotalNumStrs, data, 4);
		LE.writeUInt32(numStrs, data, 8);
		out.write(data);
		for( int i=0; i<numStrs; i++ )
		{
			String s = (String)mStrs.elementAt(i);
			writeString(s, true, out, extsst);
		}
		closeRecord(out, extsst);
		extsst.writeTo(out);
	}

	private void writeString(String s, boolean writeLen, BIFFWriter out, EXTSST extsst) throws IOException
	{
		long start = extsst.getRecordStartPosition();
		long pos = out.getFilePointer();
		int left;
		if( writeLen ){
			// When a length is written, two bytes of the record are reserved for it.
			left = (int)(start+MAX_RECORD_SIZE-pos-2);
		}
		else {
			left = (int)(start+MAX_RECORD_SIZE-pos);
		}
		BIFFStringEncoder enc = new BIFFStringEncoder();
		byte[] b = enc.encode(s, left);
		// A null result means not even a fragment fits, so the whole string moves to a new
		// CONTINUE record with its length.
		if( b == null )
		{
			// no space left in the current record.
			closeRecord(out, extsst);
			startNewRecord(out, extsst);
			writeString(s, true, out, extsst);
			return;
		}
		if( writeLen ) {
			extsst.startString(pos);
			LE.writeUInt16(s.length(), out);
		}
		out.write(b);
		if( enc.hasMoreString() )
		{
			closeRecord(out, extsst);
			startNewRecord(out, extsst);
			s = enc.nextString();
			// The remainder goes on without a length prefix, since the reader appends it to the
			// string begun before.
			writeString(s, false, out, extsst);
		}
	}
	
	private void closeRecord(BIFFWriter out, EXTSST extsst) throws IOException
	{
		long start = extsst.getRecordStartPosition();
		long pos = out.getFilePointer();
		// The size excludes the 4-byte header; for example a record spanning 8228 bytes stores
		// 8224.
		int size = (int)(pos-start-4);
		out.seek(start+2);
		LE.writeUInt16(size, out);
		out.seek(pos);
	}
	
	private void startNewRecord(BIFFWriter out, EXTSST extsst) throws IOException
	{
		long pos = out.getFilePointer();
		extsst.startRecord(pos);
		// CONTINUE record header; size is written when the record is closed.
		LE.writeUInt16(0x003c, out);
		LE.writeUInt16(0, out);
	}
}
