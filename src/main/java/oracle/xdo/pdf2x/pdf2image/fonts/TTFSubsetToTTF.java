/*
 * Assembles a standalone TrueType byte image from a font's tables. convert first reserves zeroed
 * room for the table directory. It then appends each table in ascending tag order, copying tables
 * the source has and building minimal OS/2, cmap, name and post tables when they are missing. Each
 * write records its tag, checksum, offset and length in mTableDir. At the end the directory is
 * written into the reserved bytes and the whole-file checksum adjustment is stored in head.
 */
package oracle.xdo.pdf2x.pdf2image.fonts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.common.font.TrueTypeFont;

/*
This class converts the subset TTF embedded within the PDF to
a complete TTF so that it can be loaded by Java2D.  Basically
we make the subset appear to be a full font.
*/
public class TTFSubsetToTTF 
{
  private TrueTypeFont mTT;

  /**
   * Offset and length are in bytes, with the offset counted from the start of the output file.
   */
  protected class TableDirEntry
  {
     String mTag;
     long mCheckSum;
     long mOffset;
     long mLength;
  }

  /**
   * Entries live in a hash for lookup by tag and in a vector in insertion order; writeTableDir
   * emits the vector order. Adding a tag twice replaces the hash entry but keeps both in the
   * vector.
   */
  protected class TableDir
  {
		Hashtable mEntriesHash = new Hashtable();
		Vector mEntries = new Vector();

		void add(String tag,long checkSum,long offset,long length)
		{
		   TableDirEntry entry = new TableDirEntry();
		   entry.mTag = tag;
		   entry.mCheckSum = checkSum;
		   entry.mOffset = offset;
		   entry.mLength = length;
		   
		   mEntriesHash.put(entry.mTag, entry);
		   mEntries.addElement(entry);
		}

		TableDirEntry get(String tag)
		{
		  TableDirEntry entry = (TableDirEntry)mEntriesHash.get(tag);
		  return entry;
		}
  }

  /**
   * Set afresh by each convert call and null before the first one, so the writers below work only
   * when called from convert.
   */
  private TableDir mTableDir = null;
  
  /**
   * Adds the bytes as big-endian unsigned 32-bit words. A trailing 1 to 3 bytes count as one word
   * padded with zeros: for len 10, two full words are read, and the last two bytes become the high
   * half of a third word.
   */
  private long calcTableCheckSum(byte[] table, int offset, int len)
  {
	long sum = 0L;

	for (int i=0;i<len/4;i++)
	{
	   sum += TrueTypeFont.readULONG(table, offset + i * 4);
	}
	
	//Possible fraction
	if ((len %4) != 0)
	{
	  int rest = (len %4);
	  byte [] tmp = new byte [4];
	  for (int i=0;i<rest;i++)
	    tmp[i] = table[offset + len - rest + i];
	    
	  sum += TrueTypeFont.readULONG(tmp, 0);  
	}

	return sum;
  }

  /**
   * Pads with zeros to the next multiple of four, so a 10-byte table gets 2 pad bytes and the next
   * offset taken from out.size() stays 4-aligned.
   */
  private void writeTableWithPad(byte[] data, ByteArrayOutputStream out) throws IOException
  {
  	out.write(data);
  	
    //Tables must be on 4 byte boundaries
	//For some fonts the table doesn't have an exact 4-byte boundary, round up
	if ((data.length % 4) != 0)
	{
	   byte [] pad = new byte[4 - (data.length % 4)];
	   out.write(pad);
	}  	
  }
  
  /**
   * Reserves 12 + 16 * 13 = 220 zero bytes, one slot for each listed tag, so recorded table
   * offsets already lie past the directory; writeTableDir overwrites this area in the finished
   * array.
   */
  private void writeDummyTableDir(ByteArrayOutputStream out) throws IOException
  {
  	String[] tags = {"OS/2","cmap","cvt ",
  	           "fpgm","glyf","head",
  	           "hhea","hmtx","loca",
  	           "maxp","name","post","prep"};
  	int numTables = 0;
  	
  	for (int i=0;i<tags.length;i++)
  	{
  		numTables++;
  	}
  	
  	byte[] table = new byte[12 + 16 * numTables];
  	out.write(table);	
  }
  
  /**
   * Writes the header and records in place at the start of table, with numTables taken from the
   * entries actually added. The loop finds the largest power of two not above numTables: for 13
   * entries, entrySelector ends at 3 and searchRange at 8, which becomes 128 after scaling by 16,
   * so rangeShift is 13 * 16 - 128 = 80. With one entry the loop is skipped, giving 0, 16 and 0.
   */
  private void writeTableDir(byte[] table)
  {
	int i;
	int pos;

	int numTables = mTableDir.mEntries.size();
	int searchRange = 2;
	int entrySelector = 1;

	for (i=2;i <= numTables;i*=2)
	{
	   entrySelector++;
	   searchRange = i * 2;
	}

	entrySelector--;
	searchRange /= 2;

	searchRange *= 16;

	int rangeShift = numTables * 16 - searchRange;
	pos = 0;

	// Version 1.0 as a 16.16 fixed value, which marks TrueType outlines.
	TrueTypeFont.writeULONG(0x00010000L, table, pos);
	pos += 4;
	TrueTypeFont.writeUSHORT(numTables, table, pos);
	pos += 2;
	TrueTypeFont.writeUSHORT(searchRange, table, pos);
	pos += 2;
	TrueTypeFont.writeUSHORT(entrySelector, table, pos);
	pos += 2;
	TrueTypeFont.writeUSHORT(rangeShift, table, pos);
	pos += 2;
	
	TableDirEntry entry;
	for (i=0;i<numTables;i++)
	{
	   entry = (TableDirEntry)mTableDir.mEntries.elementAt(i);
	   
	   TrueTypeFont.writeTAG(entry.mTag, table, pos);
	   pos += 4;
	   TrueTypeFont.writeULONG(entry.mCheckSum, table, pos);
	   pos += 4;
	   TrueTypeFont.writeULONG(entry.mOffset, table, pos);
	   pos += 4;
	   TrueTypeFont.writeULONG(entry.mLength, table, pos);
	   pos += 4;
	}	

  }
  
  /**
   * Copies a table unchanged and skips it when its source offset is 0, which is taken to mean
   * absent. The checksum and length come from the source directory, and the offset is where the
   * table is appended.
   */
  private void copyTable(String tableName, ByteArrayOutputStream out) throws IOException
  {
  	if (mTT.getTableOffset(tableName) == 0)	
  	   return;
  	   
  	int offset = out.size();
	mTableDir.add(tableName,
	mTT.getTableCheckSum(tableName), offset,
	mTT.getTableLen(tableName));
	   
    byte[] data = mTT.getTable(tableName);
    writeTableWithPad(data, out);
  }  

  /**
   * Recomputes the glyf checksum from the bytes in the assembled output instead of keeping the
   * source value. It needs a glyf entry and must run before writeTableDir so that the new value is
   * written.
   */
  private void calcGlyfCheckSum(byte[] table)
  {
    TableDirEntry entry = mTableDir.get("glyf");
    long checkSum = calcTableCheckSum(table, (int)entry.mOffset, (int)entry.mLength);
    entry.mCheckSum = checkSum;
  }  
  
  public TTFSubsetToTTF(TrueTypeFont ttf)
  {
	mTT = ttf;
  }

  public byte[] convert() throws IOException
  {
	ByteArrayOutputStream out = new ByteArrayOutputStream();

	mTableDir = new TableDir();
	// Comes first so that every offset recorded below already lies past the directory.
	writeDummyTableDir(out);

    // Call order equals ascending tag order, which becomes the entry order of the directory.
    writeOS2(out);
    writeCmap(out);
    copyTable("cvt ", out); 
    copyTable("fpgm", out);
    copyTable("glyf", out);
    
	// head starts at the current size because every earlier write ends 4-aligned, and its
	// checkSumAdjustment field sits 8 bytes in.
	int checkSumPos = out.size() + 8;
	
    writeHead(out);
    copyTable("hhea", out);
    copyTable("hmtx", out);
    copyTable("loca", out);
    copyTable("maxp", out);
    
    writeName(out);
    
    writePost(out);
    copyTable("prep", out);
    
    //Output dir
    byte[] data = out.toByteArray();  
    // Both the glyf checksum and the directory must be final before the whole file is summed,
    // since both are part of that sum.
    calcGlyfCheckSum(data);
    writeTableDir(data);
    long sum = calcTableCheckSum(data,0, data.length);
	// Because writeHead zeroed the adjustment, storing the constant minus the sum brings the
	// whole-file checksum to that constant.
	TrueTypeFont.writeULONG(0xB1B0AFBA - sum, data, checkSumPos);    
    
    return data;    
  }
  
  /**
   * Zeroes checkSumAdjustment at byte 8 before taking this table's checksum, because convert fills
   * in the real adjustment only after the whole file exists.
   */
  private void writeHead(ByteArrayOutputStream out) throws IOException
  {
    int offset = 0;
    byte[] data = mTT.getTable("head");
	offset += 8;

	//Clear checkSumAdjustment, it is set once the whole font is written
	TrueTypeFont.writeULONG(0L, data, offset);
    
    long off = out.size();
    long length = data.length;
	long checkSum = calcTableCheckSum(data, 0, data.length);
	mTableDir.add("head", checkSum, off, length);  
	
	writeTableWithPad(data, out); 
  }
  
  /**
   * When the source has no post table, builds a 32-byte one: the first two shorts form the fixed
   * version 3.0, which stores no glyph names, and every other field is zero.
   */
  private void writePost(ByteArrayOutputStream out) throws IOException
  {
    int offset = 0;
    byte[] data = mTT.getTable("post");
    if (data == null)
    {
    	data = new byte[32];
    	
    	TrueTypeFont.writeSHORT(0x0003, data, offset);
    	offset += 2;
    	TrueTypeFont.writeSHORT(0, data, offset);
		offset += 2;
		TrueTypeFont.writeSHORT(0, data, offset);
		offset += 2;

		TrueTypeFont.writeSHORT(0, data, offset);
		offset += 2;
		TrueTypeFont.writeSHORT(0, data, offset);
		offset += 2;
		TrueTypeFont.writeSHORT(0, data, offset);
		offset += 2;


		TrueTypeFont.writeULONG(0L, data, offset);
		offset += 4;
		
		TrueTypeFont.writeULONG(0L, data, offset);
		offset += 4;
		TrueTypeFont.writeULONG(0L, data, offset);
		offset += 4;

		TrueTypeFont.writeULONG(0L, data, offset);
		offset += 4;
		TrueTypeFont.writeULONG(0L, data, offset);
		offset += 4;    	
    }
    
    long off = out.size();
    long length = data.length;
	long checkSum = calcTableCheckSum(data, 0, data.length);
	mTableDir.add("post", checkSum, off, length); 
	
	writeTableWithPad(data, out); 
  }
  
  /**
   * When the source has no OS/2 table, builds an 86-byte version 1 table, one field after another,
   * with most metrics and flags zero.
   */
  private void writeOS2(ByteArrayOutputStream out) throws IOException
  {
  	int offset = 0;
    byte[] data = mTT.getTable("OS/2");
    if (data == null)
    {
    	data = new byte[86];
    	//version
    	TrueTypeFont.writeUSHORT(0x0001, data, offset);
    	offset += 2;

    	//xAvgCharWidth
		TrueTypeFont.writeSHORT(0x0000, data, offset);
		offset += 2;

		//usWeightClass
		TrueTypeFont.writeUSHORT(0x0000, data, offset);
		offset += 2;
		//usWidthClass
		TrueTypeFont.writeUSHORT(0x0000, data, offset);
		offset += 2;
		//fsType
		TrueTypeFont.writeSHORT(0x0000, data, offset);
		offset += 2;
		//ySubscriptXSize
		TrueTypeFont.writeSHORT(0x0000, data, offset);
		offset += 2;
		//ySubscriptYSize
		TrueTypeFont.writeSHORT(0x0000, data, offset);
		offset += 2;
		//ySubscriptXOffset
		TrueTypeFont.writeSHORT(0x0000, data, offset);
		offset += 2;
		//ySubscriptYOffset
		TrueTypeFont.writeSHORT(0x0000, data, offset);
		offset += 2;
		//ySuperscriptXSize
		TrueTypeFont.writeSHORT(0x0000, data, offset);
		offset += 2;
		//ySuperscriptYSize
		TrueTypeFont.writeSHORT(0x0000, data, offset);
		offset += 2;
		//ySuperscriptXOffset
		TrueTypeFont.writeSHORT(0x0000, data, offset);
		offset += 2;
		//ySuperscriptYOffset
		TrueTypeFont.writeSHORT(0x0000, data, offset);
		offset += 2;
		//yStrikeoutSize
		TrueTypeFont.writeSHORT(0x0000, data, offset);
		offset += 2;
		//yStrikeoutPosition
		TrueTypeFont.writeSHORT(0x0000, data, offset);
		offset += 2;
		//sFamilyClass
		TrueTypeFont.writeSHORT(0x0000, data, offset);
		offset += 2;

    	
		//panose
		for (int i=0;i<10;i++)
	    {
			TrueTypeFont.writeBYTE((byte)0, data, offset);
			offset++;
	    }
		
		//ulCharRange
		TrueTypeFont.writeULONG(0L, data, offset);
		offset += 4;
		TrueTypeFont.writeULONG(0L, data, offset);
		offset += 4;
		TrueTypeFont.writeULONG(0L, data, offset);
		offset += 4;
		TrueTypeFont.writeULONG(0L, data, offset);
		offset += 4;
		
		//achVendID
		TrueTypeFont.writeBYTE('O', data, offset++);
		TrueTypeFont.writeBYTE('R', data, offset++);
		TrueTypeFont.writeBYTE('C', data, offset++);
		TrueTypeFont.writeBYTE('L', data, offset++);

		//fsSelection
		TrueTypeFont.writeUSHORT(0x0040, data, offset);
		offset += 2;
		//usFirstCharIndex
		TrueTypeFont.writeUSHORT(0x0001, data, offset);
		offset += 2;
		//usLastCharIndex
		TrueTypeFont.writeUSHORT(mTT.getNumGlyphs() - 1, data, offset);
		offset += 2;
		//sTypoAscender
		TrueTypeFont.writeUSHORT(0x0000, data, offset);
		offset += 2;
		//sTypoDescender
		TrueTypeFont.writeUSHORT(0x0000, data, offset);
		offset += 2;
		//sTypoLineGap
		TrueTypeFont.writeUSHORT(0x0000, data, offset);
		offset += 2;
		//usWinAscent
		TrueTypeFont.writeUSHORT(0x0000, data, offset);
		offset += 2;
		//usWinDescent
		TrueTypeFont.writeUSHORT(0x0000, data, offset);
		offset += 2;    
		
		//ulCodePageRange
		TrueTypeFont.writeULONG(0x00000001L, data, offset);
		offset += 4;
		TrueTypeFont.writeULONG(0L, data, offset);
		offset += 4;
      	
    }    
    
    // The recorded offset is the output size just before this table is appended.
    long off = out.size();
    long length = data.length;
	long checkSum = calcTableCheckSum(data, 0, data.length);
	mTableDir.add("OS/2", checkSum, off, length); 
	
	writeTableWithPad(data, out); 
  }
  
  /**
   * When the source has no cmap, builds a 44-byte table holding one Windows Unicode record
   * (platform 3, encoding 1) that points at a 32-byte format 4 subtable, which maps each code to
   * the glyph with the same number.
   */
  private void writeCmap(ByteArrayOutputStream out) throws IOException
  {
    int numGlyphs = mTT.getNumGlyphs();
  	int offset = 0;
    byte[] data = mTT.getTable("cmap");
    
    if (data == null) 
	{
		data = new byte[44];
		//version
		TrueTypeFont.writeUSHORT(0, data, offset);
		offset += 2;
		//number of subtables
		TrueTypeFont.writeUSHORT(1, data, offset);
		offset += 2;
		//Platform ID
		TrueTypeFont.writeUSHORT(3, data, offset);
		offset += 2;
		//Encoding ID
		TrueTypeFont.writeUSHORT(1, data, offset);
		offset += 2;
		//Offset
		TrueTypeFont.writeULONG(offset + 4, data, offset);
		offset += 4;
      
		//Format 4 subtable
		//Format
		TrueTypeFont.writeUSHORT(4, data, offset);
		offset += 2;

		//Table Length
		TrueTypeFont.writeUSHORT(32, data, offset);
		offset += 2;

		//Version
		TrueTypeFont.writeUSHORT(0, data, offset);
		offset += 2;

		//SegCountX2
		int segCount = 2;
		TrueTypeFont.writeUSHORT(2 * segCount, data, offset);
		offset += 2;

		//SearchRange
		int searchRange = new Double(2.0 * java.lang.Math.pow(2.0, java.lang.Math.floor(log2(segCount)))).intValue();
		TrueTypeFont.writeUSHORT(searchRange, data, offset);
		offset += 2;

		//EntrySelector
		int entrySelector = new Double(log2(searchRange / 2)).intValue();
		TrueTypeFont.writeUSHORT(entrySelector, data, offset);
		offset += 2;

		//RangeShift
		int rangeShift = 2 * segCount - searchRange;
		TrueTypeFont.writeUSHORT(rangeShift, data, offset);
		offset += 2;

		//EndCount
		TrueTypeFont.writeUSHORT(numGlyphs - 1, data, offset);
		offset += 2;
		TrueTypeFont.writeUSHORT(0xffff, data, offset);
		offset += 2;

		//Reserve Pad
		TrueTypeFont.writeUSHORT(0, data, offset);
		offset += 2;

		//StartCount
		TrueTypeFont.writeUSHORT(0, data, offset);
		offset += 2;
		TrueTypeFont.writeUSHORT(0xffff, data, offset);
		offset += 2;

		//Id Delta
		TrueTypeFont.writeSHORT(0, data, offset);
		offset += 2;
		TrueTypeFont.writeSHORT(1, data, offset);
		offset += 2;

		//ID Range Offset
		TrueTypeFont.writeSHORT(0, data, offset);
		offset += 2;
		TrueTypeFont.writeSHORT(0, data, offset);
		offset += 2;
		
    }

    long off = out.size();
    long length = data.length;
	long checkSum = calcTableCheckSum(data, 0, data.length);
	mTableDir.add("cmap", checkSum, off, length); 
	
	writeTableWithPad(data, out);    
  }  
  
  /**
   * When the source has no name table, builds one whose family record (id 1) and full-name record
   * (id 4) both hold "xdo" plus a random number of up to seven digits, so separately built fonts
   * usually get different names.
   */
  private void writeName(ByteArrayOutputStream out) throws IOException
  {
  	int offset = 0;
    byte[] data = mTT.getTable("name");
    if (data == null)
    {
		java.lang.Double dbl = new Double(java.lang.Math.random() * 10000000);		
		String ttfName = "xdo" + dbl.intValue();

		final int sizeOfHeader = 6;
		final int sizeOfNameRecord = 12;
		final int nameRecordCount = 2;

		// A 6-byte header, two 12-byte records, then the name twice in 2-byte units; for "xdo123"
		// that is 6 + 24 + 24 = 54 bytes.
		data = new byte[sizeOfHeader + sizeOfNameRecord * nameRecordCount + ttfName.length() * 2 * 2];

		//Version
		TrueTypeFont.writeUSHORT(0, data, offset);
		offset += 2;

		//Count
		TrueTypeFont.writeUSHORT(2, data, offset);
		offset += 2;

		//String offset
		TrueTypeFont.writeUSHORT(sizeOfHeader + sizeOfNameRecord * nameRecordCount, data, offset);
		offset += 2;

		//NameRecord  1
		//platform
		TrueTypeFont.writeUSHORT(3, data, offset);
		offset += 2;
		//encoding
		TrueTypeFont.writeUSHORT(1, data, offset);
		offset += 2;
		//language
		TrueTypeFont.writeUSHORT(1033, data, offset);
		offset += 2;
		//name id
		TrueTypeFont.writeUSHORT(1, data, offset);
		offset += 2;
		//string length
		TrueTypeFont.writeUSHORT(ttfName.length() * 2, data, offset);
		offset += 2;
		//offset
		TrueTypeFont.writeUSHORT(0, data, offset);
		offset += 2;
		//NameRecord  2
		//platform
		TrueTypeFont.writeUSHORT(3, data, offset);
		offset += 2;
		//encoding
		TrueTypeFont.writeUSHORT(1, data, offset);
		offset += 2;
		//language
		TrueTypeFont.writeUSHORT(1033, data, offset);
		offset += 2;
		//name id
		TrueTypeFont.writeUSHORT(4, data, offset);
		offset += 2;
		//string length
		TrueTypeFont.writeUSHORT(ttfName.length() * 2, data, offset);
		offset += 2;
		//offset
		TrueTypeFont.writeUSHORT(ttfName.length() * 2, data, offset);
		offset += 2;

    	// Java's "utf-16" encoding puts a 2-byte byte-order mark before the big-endian units, so
    	// the copy starts at index 2.
    	System.arraycopy(ttfName.getBytes("utf-16"),2,data,offset,ttfName.length() * 2);
    	offset += ttfName.length() * 2;
    	System.arraycopy(ttfName.getBytes("utf-16"),2,data,offset,ttfName.length() * 2);
			
    }
    
    long off = out.size();
    long length = data.length;
	long checkSum = calcTableCheckSum(data, 0, data.length);
	mTableDir.add("name", checkSum, off, length); 
	
	writeTableWithPad(data, out); 
  }  
  
  private static double log2(double num)
  {
    return Math.log(num)/Math.log(2);
  }
    
}
