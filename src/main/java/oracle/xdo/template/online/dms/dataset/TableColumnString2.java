/*
 * Stores a string column as per-row offsets into a StringPool's character array, in which each
 * string ends at a zero char and offset 0 stands for null. The offsets sit in pages of 4096
 * entries, each page a short[] while mBits is 16 or an int[] once it is 32; every page is widened
 * to ints when an offset exceeds Short.MAX_VALUE. Setters append text through the pool and record
 * the returned offset, while getters and the matching methods turn an offset back into text
 * through the pool or scan pool.characters directly. Columns made by derive() share one pool,
 * which copyValue depends on. write and read handle a marker int, the bit width, the offsets of
 * the first rowNo rows and then the pool, in that order.
 */
package oracle.xdo.template.online.dms.dataset;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import oracle.xdo.common.util.FormatUtil;
import oracle.xdo.template.online.dms.common.IData;

public final class TableColumnString2 extends oracle.xdo.template.online.dms.dataset.TableColumn {
  /**
   * PAGE_SIZE, PAGE_MASK and SHIFT must stay consistent (PAGE_SIZE == 1 << SHIFT): row 5000 splits
   * into page 5000 >>> 12 = 1 and offset 5000 & 4095 = 904.
   */
  private int PAGE_SIZE = 4096;
  private int PAGE_MASK = PAGE_SIZE - 1;
  private int SHIFT = 12;
  /**
   * mPages counts the allocated pages at the front of mPage, and mPageCapacity is mPage's length;
   * a row whose page is not yet allocated must go through extend before it is stored.
   */
  private Object[] mPage = null; // ( 16 bit / 32 bit ) * PAGE_SIZE
  private int mPages = 0;
  private int mPageCapacity = 0;
  StringPool pool = new oracle.xdo.template.online.dms.dataset.StringPool();

  
  public TableColumnString2() {
    super();
    // Room for 256 page references covers 256 * 4096 = 1,048,576 rows before the table must grow;
    // the pages themselves are allocated only by extend.
    mPageCapacity = 256;
    mPage = new Object[mPageCapacity];
    mPages = 0;
  }

  @Override
  public TableColumn derive() {
    // The copy gets its own empty pages but the same pool and bit width, so an offset taken from
    // one column names the same text in the other.
    oracle.xdo.template.online.dms.dataset.TableColumnString2 tc =
      new oracle.xdo.template.online.dms.dataset.TableColumnString2();
    tc.columnType = Column.COLUMN_TYPE.FIELD;
    tc.table = this.table;
    tc.name = this.name;
    tc.dataType = this.dataType;
    tc.mBits = this.mBits;
    tc.pool = this.pool;
    return tc;
  }


    @Override
  public void commitData(int rowNo) {
    // Rows from the start of the first unallocated page up to rowNo are filled with null, which
    // also allocates their pages: with one page and rowNo 5000, rows 4096 to 4999 get offset 0.
    // Rows inside pages already allocated keep their current values.
    pool.commitData();
    int nextRow = (mPages*PAGE_SIZE);
    for (int row = nextRow ; row < rowNo ; row ++) {
        setString(row, null);
    }
  }

  @Override
  public void intialize(int capacity) {
    // Only the pool is reset; the page table and its offsets stay as they are.
    pool.intialize();
  }
  
  @Override
  public void allocate(int capacity) {
  }

  /**
   * Rounds the row count up to whole pages, so 5000 rows need 1 full page plus a 904-row
   * remainder, 2 pages, all allocated at once in the current width. mBits must therefore be set
   * before this call, as read does.
   */
  public void initializeRead(int capacity) {
    int pages = (capacity >>> SHIFT);
    int offset = (capacity & PAGE_MASK);
    if ( offset != 0 ) {
      pages ++;
    }
    mPageCapacity = pages;
    mPage = new Object[mPageCapacity];
    mPages = 0;
    if (mBits == 16) {
      while ( mPages < pages ) {
        mPage[mPages++] = new short[PAGE_SIZE];
      }
    } else {
      while ( mPages < pages ) {
        mPage[mPages++] = new int[PAGE_SIZE];
      }
    }
    pool.intialize();
  }
  
  @Override
  public void resize(int capacity, int newCapacity) {
    
  }
  
  /**
   * Grows the page table once, doubling it or, when that is not enough (as after reading zero
   * rows), sizing it to the requested row's page.
   */
  private void extend(int row) {
    int page = (row >>> SHIFT);
    if ( mPages >= mPageCapacity ) {
      // With capacity 256 and a row on page 600, the new capacity is max(512, 601) = 601.
      int newCapacity = Math.max(mPageCapacity * 2, page + 1);
      Object[] newPage = new Object[newCapacity];
      System.arraycopy(mPage,0,newPage,0,mPageCapacity);
      mPage = newPage;
      mPageCapacity = newCapacity;
    }
    if (mBits == 16) {
      // Every page up to and including the row's page is allocated, so no null page is left below
      // an allocated one.
      while ( mPages <= page ) {
        mPage[mPages++] = new short[PAGE_SIZE];
      }
    } else {
      while ( mPages <= page ) {
        mPage[mPages++] = new int[PAGE_SIZE];
      }
    }
  }
    
  /**
   * Copies each allocated page into an int[] of the same size. The values copy across unchanged
   * because the shorts were only written while offsets were at most Short.MAX_VALUE. After this,
   * only read can set the width back to 16.
   */
  public void increaseBitLenght() {
    if (mBits == 16) {
        for (int page = 0; page < mPages; page++) {
          short[] sData = (short[])mPage[page];
          int[] iData = new int[PAGE_SIZE];
          for (int i = 0;i<PAGE_SIZE;i++) {
            iData[i]=sData[i];
          }
          mPage[page]=iData;
        }
        mBits=32;
    }
  }

  public StringPool getPool() {
    return pool;
  }

  public int getUniqueValues() {
    return pool.getUniqueValues();
  }

  /**
   * Offset 0 is a null row, and a zero char at the offset is an empty string. The row's page must
   * already be allocated.
   */
  public boolean isEmptyOrNull(int row) {
    int page = (row >>> SHIFT);
    int offset = (row & PAGE_MASK);
    if (mBits == 16) {
        short[] sdata = (short[])mPage[page];
        int index = (int)sdata[offset];
        return (index == 0) || (pool.characters[index]==0);
    } else {
        int[] sdata = (int[])mPage[page];
        int index = sdata[offset];
        return (index == 0) || (pool.characters[index]==0);
    }
  }

  /**
   * Returns the raw pool offset, which copyValue transfers between columns sharing a pool.
   */
  public int getIndex(int row) {
    int page = (row >>> SHIFT);
    int offset = (row & PAGE_MASK);
    if (mBits == 16) {
        short[] sdata = (short[])mPage[page];
        return sdata[offset];
    } else {
        int[] sdata = (int[])mPage[page];
        return sdata[offset];
    }
  }

  public String getString(int row)  {
    int page = (row >>> SHIFT);
    int offset = (row & PAGE_MASK);
    if (mBits == 16) {
        short[] sdata = (short[])mPage[page];
        return pool.readString(sdata[offset]);
    } else {
        int[] sdata = (int[])mPage[page];
        return pool.readString(sdata[offset]);
    }
  }


  public double getDoubleValue(int row) {
    int page = (row >>> SHIFT);
    int offset = (row & PAGE_MASK);
    String s;
    if (mBits == 16) {
        short[] sdata = (short[])mPage[page];
        s = pool.readString(sdata[offset]);
    } else {
        int[] sdata = (int[])mPage[page];
        s = pool.readString(sdata[offset]);
    }
    // Any exception from parsing, such as text that is not a number, makes the result NaN.
    try {
        return Double.parseDouble(s);
    } catch (Exception e) {
        return Double.NaN;
    }
  }

  public int getIntValue(int row) {
    int page = (row >>> SHIFT);
    int offset = (row & PAGE_MASK);
    String s;
    if (mBits == 16) {
        short[] sdata = (short[])mPage[page];
        s = pool.readString(sdata[offset]);
    } else {
        int[] sdata = (int[])mPage[page];
        s = pool.readString(sdata[offset]);
    }
    // Only plain integer text parses, so a value stored as "12.5" by setDoubleValue reads back as
    // 0.
    try {
      return Integer.parseInt(s);
    } catch (Exception ex) {
      return 0;
    }
  }

  public long getLongValue(int row) {
    int page = (row >>> SHIFT);
    int offset = (row & PAGE_MASK);
    String s;
    if (mBits == 16) {
        short[] sdata = (short[])mPage[page];
        s = pool.readString(sdata[offset]);
    } else {
        int[] sdata = (int[])mPage[page];
        s = pool.readString(sdata[offset]);
    }
    // Unparsable or null strings read as 0, as in getIntValue.
    try {
      return Long.parseLong(s);
    } catch (Exception ex) {
      return 0;
    }
  }

  @Override
  public Date getDate(int row) {
    int page = (row >>> SHIFT);
    int offset = (row & PAGE_MASK);
    String dateString;
    if (mBits == 16) {
        short[] sdata = (short[])mPage[page];
        dateString = pool.readString(sdata[offset]);
    } else {
        int[] sdata = (int[])mPage[page];
        dateString = pool.readString(sdata[offset]);
    }  
       // Parsed with FormatUtil.xsdStringToDate, the counterpart of the FormatUtil.dateToXSDString
       // call that setDate uses to store text.
       return FormatUtil.xsdStringToDate(dateString);
    }
    
  public Date getDate2(int row) {
    int page = (row >>> SHIFT);
    int offset = (row & PAGE_MASK);
    String dateString;
    if (mBits == 16) {
        short[] sdata = (short[])mPage[page];
        dateString = pool.readString(sdata[offset]);
    } else {
        int[] sdata = (int[])mPage[page];
        dateString = pool.readString(sdata[offset]);
    }  
    // The pattern yyyy-MM-dd'T'HH:mm:ss.SSS formats to 10 + 1 + 8 + 4 = 23 chars, so anything
    // after the milliseconds is dropped; text shorter than 23 chars makes substring throw.
    dateString = dateString.substring(0,23);
    SimpleDateFormat dateFormat = new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss.SSS");
       // Parsing through a ParsePosition returns null on failure instead of throwing a
       // ParseException.
       return dateFormat.parse(dateString, new ParsePosition(0));
    }
  
  public Object getValue(int row) {
      return getString(row);
  }

  /**
   * When the pool's getUniqueValues() is above -1, the raw offset itself is returned as the hash;
   * otherwise pool.hashCode derives it from the offset.
   */
  public int hashCode(int row) {
    int page = (row >>> SHIFT);
    int offset = (row & PAGE_MASK);
    int index = 0;
    if (mBits == 16) {
        short[] sdata = (short[])mPage[page];
        index = (int)sdata[offset];
    } else {
        int[] sdata = (int[])mPage[page];
        index = sdata[offset];
    }
    if ( pool.getUniqueValues() > -1 ) {
      return index;
    }
    return pool.hashCode(index);
  }

  public void setString(int row, String pValue) {
    int page = (row >>> SHIFT);
    int offset = (row & PAGE_MASK);
    int stringPos = 0;
    // A null value is never added to the pool and is stored as offset 0.
    if ( pValue !=null) {
      stringPos = pool.addString(pValue);
    }
    // The width is widened before extend runs, so any new page is created as an int[] matching
    // mBits. An offset of 40000 stored in a short would wrap to a negative number.
    if ( mBits == 16 && stringPos > Short.MAX_VALUE ) {
        // We need to go to the 32 bit version no matter what is already read
        increaseBitLenght();
    }
    if ( mPages <= page ) {
      extend(row);
    }
    if (mBits == 16) {
        short[] sdata = (short[])mPage[page];
        sdata[offset] = (short)stringPos;
    } else {
        int[] sdata = (int[])mPage[page];
        sdata[offset] = stringPos;
    }
  }
  
  public void setDate(int row, java.util.Date pValue) {
       // A null date stores offset 0, the same as a null string.
       if ( pValue!= null ) {
         String date = FormatUtil.dateToXSDString(pValue);
         setString(row,date);
       } else 
         setString(row,null);
  }

  public void setDoubleValue(int row, double value) {
    // The value is stored as its text, for example 1.5 as "1.5", so numeric getters parse it again
    // on every read.
    setString(row, Double.toString(value));
  }

  public void setIntValue(int row, int value) {
    setString(row, Integer.toString(value));
  }

  public void setLongValue(int row, long value) {
    setString(row, Long.toString(value));
  }

  public void setKeyIfNull(int row, int value) {
  }

  public void copyValue(int row, TableColumn source, int sourceRow) {
    // Only the raw offset is copied, which is meaningful only when both columns share one pool, as
    // derive() arranges; other column types are ignored. The offset is read and written in each
    // column's own bit width.
    if (source.getClass() == oracle.xdo.template.online.dms.dataset.TableColumnString2.class) {
      oracle.xdo.template.online.dms.dataset.TableColumnString2 from = (oracle.xdo.template.online.dms.dataset.TableColumnString2)source;
      int page1 = (row >>> SHIFT);
      int offset1 = (row & PAGE_MASK);
      int page2 = (sourceRow >>> SHIFT);
      int offset2 = (sourceRow & PAGE_MASK);
      // The page is allocated before any widening, so increaseBitLenght converts the new page
      // along with the others.
      if ( mPages <= page1 ) {
        extend(row);
      }
      int pos = from.getIndex(sourceRow);
      if ( mBits == 16 && pos > Short.MAX_VALUE ) {
        increaseBitLenght();
      }
        if (mBits == 16) {
            short[] sdata1 = (short[])mPage[page1];
            sdata1[offset1] = (short)pos;
        } else {
            int[] sdata1 = (int[])mPage[page1];
            sdata1[offset1] = pos;
        }
    }
  }

  public int compare2(int row1, int row2) {
    // Unlike compare, this uses case-sensitive String.compareTo on the decoded strings.
    return getString(row1).compareTo(getString(row2));
  }

  /**
   * Walks both zero-terminated strings in pool.characters, skipping chars that match after
   * Character.toUpperCase, and returns the first remaining difference. "abc" against "ABD" gives
   * 'C' - 'D' = -1, and "ab" against "AB" gives 0. Rows with the same offset return 0 without a
   * scan.
   */
  public int compare(int row1, int row2) {
    int result = 0;
    int page1 = (row1 >>> SHIFT);
    int offset1 = (row1 & PAGE_MASK);
    int page2 = (row2 >>> SHIFT);
    int offset2 = (row2 & PAGE_MASK);
    if ( page1 >0 || page2>0) {
      result = 0;
    }
    int index1,index2;
    if (mBits == 16) {
        short[] sdata1 = (short[])mPage[page1];
        index1 = sdata1[offset1];
        short[] sdata2 = (short[])mPage[page2];
        index2 = sdata2[offset2];
    } else {
        int[] sdata1 = (int[])mPage[page1];
        index1 = sdata1[offset1];
        int[] sdata2 = (int[])mPage[page2];
        index2 = sdata2[offset2];
    }
    
    if (index1 != index2) {
      char c1 = pool.characters[index1++];
      char c2 = pool.characters[index2++];
      while ( c1 != 0 ) {
        if ( c1 != c2) {
          c1 = Character.toUpperCase(c1);
          c2 = Character.toUpperCase(c2);
          if ( c1 != c2) {
            result = c1 - c2;
            break;
          }
        }
        c1 = pool.characters[index1++];
        c2 = pool.characters[index2++];
      }
      if (result == 0) {
        // When row1 ends first, this is 0 - c2, so the shorter string sorts first; "ab" against
        // "abc" gives -'c'.
        result = c1 - c2;
      }
      return result;
    }
    return result;  
  }

  /**
   * Exact, case-sensitive equality; the same offset means equal without reading any text. The loop
   * runs until row1's terminator, and the return then requires row2 to end at the same place.
   */
  public boolean equals(int row1, int row2) {
    int page1 = (row1 >>> SHIFT);
    int offset1 = (row1 & PAGE_MASK);
    int page2 = (row2 >>> SHIFT);
    int offset2 = (row2 & PAGE_MASK);
    int index1,index2;
    if (mBits == 16) {
        short[] sdata1 = (short[])mPage[page1];
        index1 = sdata1[offset1];
        short[] sdata2 = (short[])mPage[page2];
        index2 = sdata2[offset2];
    } else {
        int[] sdata1 = (int[])mPage[page1];
        index1 = sdata1[offset1];
        int[] sdata2 = (int[])mPage[page2];
        index2 = sdata2[offset2];
    }
    if (index1 != index2) {
        char c1 = pool.characters[index1++];
        char c2 = pool.characters[index2++];
        while (c1 != 0) {
            if (c1 != c2) {
                return false;
            }
            c1 = pool.characters[index1++];
            c2 = pool.characters[index2++];
        }
        return (c1 == c2);
    }
    return true;
  }


  /**
   * findMC and findLC must be zero-terminated at the same length. A row char matches position j if
   * it equals findMC[j] or its lowercase equals findLC[j]. Each start position in the row is tried
   * in turn, and the search succeeds once findMC is used up. Searching "Hello" for "LL" matches
   * from the third char, and an empty row never matches.
   */
  public boolean contains(int row, char[] findMC, char[] findLC) {
    int page = (row >>> SHIFT);
    int offset = (row & PAGE_MASK);
    int index = -1;
    int first;
    if (mBits == 16) {
        short[] sdata = (short[])mPage[page];
        index = sdata[offset];
    } else {
        int[] sdata = (int[])mPage[page];
        index = sdata[offset];
    }
    char[] chars = pool.characters;
    for (first=index;chars[first]!=0;first++) {
        int i = first;
        int j = 0;
        char c1;
        while (( c1 = chars[i] )!=0) {
            char c2 = findMC[j];
            if (c1 != c2) {
                char y = Character.toLowerCase(c1);
                if ( y!=findLC[j]) {
                  break;
                }
            }
            i++;j++;
        }
        if (findMC[j]==0) {
          return true;
        } 
    }
    return false;
  }

  /**
   * Uses the same case rule as the two-array contains, but only from the row's first char, and
   * returns false at the first mismatch.
   */
  public boolean startsWith(int row, char[] findMC, char[] findLC) {
    int page = (row >>> SHIFT);
    int offset = (row & PAGE_MASK);
    int index = -1;
    if (mBits == 16) {
        short[] sdata = (short[])mPage[page];
        index = sdata[offset];
    } else {
        int[] sdata = (int[])mPage[page];
        index = sdata[offset];
    }
    char[] chars = pool.characters;
    int i = index;
    int j = 0;
    char c1;
    // The search text is matched while the row still has chars; a search text equal to the whole
    // row also matches.
    while (( c1 = chars[i] )!=0) {
        char c2 = findMC[j];
        if (c2==0) {
          return true;
        }
        if (c1 != c2) {
            char y = Character.toLowerCase(c1);
            if ( y!=findLC[j]) {
                return false;
            }
      }
        i++;j++;
    }
    return findMC[j] == 0;
  }

  /**
   * Case-sensitive substring search with a zero-terminated find. Once an attempt reaches the row's
   * terminator, no later start can fit, so the method returns false: "ab" searched for "abc"
   * fails, while "aab" searched for "ab" succeeds at the second start.
   */
  public boolean contains(int row, char[] find) {
    int page = (row >>> SHIFT);
    int offset = (row & PAGE_MASK);
    int index = -1;
    if (mBits == 16) {
        short[] sdata = (short[])mPage[page];
        index = sdata[offset];
    } else {
        int[] sdata = (int[])mPage[page];
        index = sdata[offset];
    }
    char[] chars = pool.characters;
    boolean more = true;
    int i,j;
    for (int start=index;more;start++) {
        i = start;
        j = 0;
        while (chars[i] == find[j] && chars[i] != 0) {
            i++;j++;
        }
        if (find[j]==0) return true;
        if (chars[i] == 0) return false;
    };
    return false;
  }

  /**
   * Counts the chars before the terminator; an offset of 100 with the zero at 105 gives 5.
   */
  public int length(int row) {
    int page = (row >>> SHIFT);
    int offset = (row & PAGE_MASK);
    int index = -1;
    if (mBits == 16) {
        short[] sdata = (short[])mPage[page];
        index = sdata[offset];
    } else {
        int[] sdata = (int[])mPage[page];
        index = sdata[offset];
    }
    char[] chars = pool.characters;
    int i;
    for (i=index;chars[i]!=0;i++) {//Get length
    }
    return i-index;
  }

  public double getTotal(int from,int to, IData.FUNC_TYPE function) {
    // String columns have no numeric total, so every function yields NaN.
    return Double.NaN;
  }

  /**
   * Writes the marker and the width, then only the first rowNo offsets: full pages write 4096
   * entries and the last allocated page writes the remainder, so rowNo 5000 over 2 pages writes
   * 4096 and then 904. mPages must match rowNo's page count, as commitData arranges. read consumes
   * the same sequence in the same order.
   */
  public void write(DataOutputStream f, int rowNo) throws IOException {
    int page;
    int num = 0;
    int lastPage = mPages - 1;
    f.writeInt(12345672);
    f.writeInt(mBits);
    if (mBits == 16) {
        for (page = 0; page < mPages; page++) {
            short[] sdata = (short[])mPage[page];
            num =  (page == lastPage) ? (rowNo - (lastPage * PAGE_SIZE)) : PAGE_SIZE; 
            for (int row = 0 ; row < num ; row++) {
                f.writeShort(sdata[row]);
            }
        }
    } else {
        for (page = 0; page < mPages; page++) {
            int[] sdata = (int[])mPage[page];
            num =  (page == lastPage) ? (rowNo - (lastPage * PAGE_SIZE)) : PAGE_SIZE; 
            for (int row = 0 ; row < num ; row++) {
                f.writeInt(sdata[row]);
            }
        }
    }
    pool.write(f);
  }

  public void read(DataInputStream f, int rowNo) throws IOException {
    int magic = f.readInt();
    if (magic != 12345672) {
        throw new IOException("File Format corrupted in Table Column read");
    }
    // The width must be read before initializeRead, which allocates the pages in that width.
    mBits = f.readInt();
    initializeRead(rowNo);
    int num = 0;
    int lastPage;
    mPages = (rowNo >>> SHIFT);
    int offset = (rowNo & PAGE_MASK);
    if ( offset != 0 ) {mPages ++;}
    lastPage = mPages - 1;
    for (int page = 0; page < mPages; page++) {
        // Uses the same last-page count as write so that the stream stays aligned before
        // pool.read.
        num =  (page == lastPage) ? (rowNo - (lastPage * PAGE_SIZE)) : PAGE_SIZE;
        if (mBits == 16) {
            short[] sdata = (short[])mPage[page];
            for (int row = 0 ; row < num ; row++) {
                sdata[row] = f.readShort();
            }
        } else {
            int[] sdata = (int[])mPage[page];
            for (int row = 0 ; row < num ; row++) {
                sdata[row] = f.readInt();
            }
        }
    }
    pool.read(f);
  }

  public long getMemory(int rows) {
    long width = (mBits == 16) ? 2 : 4;
    // An estimate: 8 bytes per page-table slot, 2 or 4 bytes per row, the pool's own figure and
    // 256 fixed bytes. A 16-bit column with 256 slots and 1000 rows gives 2048 + 2000 + 256 plus
    // the pool.
    return (mPageCapacity * 8) + (rows * width) + pool.getMem() + 256;
  }

  public void printDiagnostics(){
    // Prints the name without a line break, so the pool's diagnostics follow on the same line.
    System.out.print(name);
    pool.printDiagnostics();
  }
    
}
