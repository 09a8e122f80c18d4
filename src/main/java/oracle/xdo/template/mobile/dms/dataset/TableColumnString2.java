/*
 * Stores a column of strings as positions into a StringPool, kept in pages of 4096 short or int
 * slots indexed by row, with position 0 standing for null. A row's page is row >>> 12 and its slot
 * is row & 4095. setString adds the value to the pool, widens all pages from short to int once a
 * position exceeds Short.MAX_VALUE, and allocates pages through extend before storing. Getters,
 * comparisons and searches follow the stored position into pool.characters and walk the text until
 * a 0 char. write emits a marker, the bit width, each row's position and then the pool, and read
 * expects that same order.
 */
package oracle.xdo.template.mobile.dms.dataset;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import oracle.xdo.common.util.FormatUtil;
import oracle.xdo.template.mobile.dms.common.IData;

public final class TableColumnString2 extends TableColumn {
  /*
   * Column of string references into a StringPool, kept in paged storage to
   * reduce the memory load. Each row holds the position of its string in the
   * pool, as a short while positions fit and as an int afterwards.
   */
  private int PAGE_SIZE = 4096;
  /**
   * PAGE_MASK and SHIFT must agree with PAGE_SIZE (4096 is 2^12): row 5000 lands on page 5000 >>>
   * 12 = 1 at slot 5000 & 4095 = 904.
   */
  private int PAGE_MASK = PAGE_SIZE - 1;
  private int SHIFT = 12;

  /**
   * Page table: each allocated entry is a short[] while mBits is 16 and an int[] after widening;
   * entries at or above mPages are unallocated.
   */
  private Object[] mPage = null;
  private int mPages = 0;
  /**
   * Length of mPage, which extend grows when mPages reaches it.
   */
  private int mPageCapacity = 0;

  /**
   * Shared with columns made by derive, so positions copied between them refer to the same text.
   */
  StringPool pool;

  /**
   * Starts with 256 empty page slots; pages themselves are allocated lazily by extend.
   */
  public TableColumnString2() {
    pool = new StringPool();
    mPageCapacity = 256;
    mPage = new Object[mPageCapacity];
    mPages = 0;

  }

  /**
   * The derived column keeps this column's metadata, width and pool but has no pages of its own,
   * so copyValue can move positions into it without re-adding strings.
   */
  public TableColumn derive() {
   TableColumnString2 result =new TableColumnString2();
   result.columnType=Column.COLUMN_TYPE.FIELD;
   result.table=table;
   result.name=name;
   result.dataType=dataType;
   result.mBits=mBits;
   result.pool=pool;
   return result;
  }
  
  @Override
  public void commitData(int rowNo) {
    pool.commitData();
    for (int i = mPages * PAGE_SIZE; i < rowNo; i++)
      setString(i, null);
  }

 @Override
  public void intialize(int capacity) {
   // Resets only the pool; pages and the page table are left as they are.
   pool.intialize();
  }
 
  @Override
  public void allocate(int capacity) {
  }
  
  public void initializeRead(int capacity) {
    // Computes the page count as capacity divided by 4096 rounded up, e.g. 5000 gives 1 page plus
    // 1 for the 904-row fragment; 0 gives no pages, which extend handles later.
    int pages = capacity >>> SHIFT;
    int fragment = capacity & PAGE_MASK;
     
    // Is there any left over ?
    if(fragment != 0)
      pages++;
    
    mPageCapacity = pages;
    mPage = new Object[mPageCapacity];
    mPages = 0;

    // Pages are allocated in the width already set in mBits, so read must set mBits before calling
    // this.
    if (mBits == 16)
    while (mPages < pages)
      mPage[mPages++] = new short[PAGE_SIZE];
    else
      while (mPages < pages)
        mPage[mPages++] = new int[PAGE_SIZE];
    

    pool.intialize();
  }

  @Override
  public void resize(int capacity, int newCapacity) {
    // cannot do that on Paged data. therefore a NO-OP here.
  }

  /**
   * Grows the page table once, doubling it or, when that is not enough (as after reading zero
   * rows), sizing it to the row's page, then allocates every page up to the one holding the row. Pages are short or int arrays to match the current mBits.
   */
  private void extend(int row) {
    int page = row >>> SHIFT;
    if (mPages >= mPageCapacity) {
      // The max covers a table of capacity 0 left by initializeRead(0): doubling gives 0, so row 0
      // gets max(0, 1) = 1 slot.
      int newCapacity = Math.max(mPageCapacity * 2, page + 1);
      Object[] newPage = new Object[newCapacity];
      System.arraycopy(mPage, 0, newPage, 0, mPageCapacity);
      mPage = newPage;
      mPageCapacity = newCapacity;
    }

    if (mBits == 16) {
      while (mPages <= page) {
        mPage[mPages++] = new short[PAGE_SIZE];
      }
    } else {
      while (mPages <= page)
        mPage[mPages++] = new int[PAGE_SIZE];
    }
  }

  
  /**
   * Copies each allocated short page into a new int page, widening each value with sign extension;
   * does nothing once mBits is 32, since pages never narrow back.
   */
  public void increaseBitLenght() {
    if (mBits == 16) {
      for (int i = 0; i < mPages; i++) 
      {
        short [] sData  = (short []) mPage[i];
        int  [] iData  = new int [PAGE_SIZE];
        for (int j = 0; j < PAGE_SIZE; j++)
          iData [j] = sData [j];        
        mPage[i] = iData;
      }
      mBits = 32;
    }
  }

  
  @Override
  public StringPool getPool()
  {
    return pool;
  }
  
  public int getUniqueValues()
  {
    return pool.getUniqueValues();
  }
  
  @Override
  public boolean isEmptyOrNull(int key) {
    // True for position 0 (a null value) or for a position whose first pool char is the 0
    // terminator (an empty string).
    int page = key >>> SHIFT;
    int offset = key & PAGE_MASK;
    if (mBits == 16) {
      short [] sdata = (short []) mPage[page];
      int index = sdata[offset];
      return index == 0 || pool.characters[index] == 0;
    } else {
      int []sdata = (int []) mPage[page];
      int index = sdata[offset];
      return index == 0 || pool.characters[index] == 0;
    }

  }

  @Override
  public int getIndex(int key) {
    int page = key >>> SHIFT;
    int offset = key & PAGE_MASK;
    if (mBits == 16) {
      short [] sdata = (short []) mPage[page];
      return sdata[offset];
    } else {
      int []sdata = (int []) mPage[page];
      return sdata[offset];
    }

  }
  
  @Override
  public String getString(int key) {
    int page = key >>> SHIFT;
    int offset = key & PAGE_MASK;
    if (mBits == 16) {
      short [] sdata = (short []) mPage[page];
      return pool.readString(sdata[offset]);
    } else {
      int []sdata = (int []) mPage[page];
      return pool.readString(sdata[offset]);
    }

  }

  @Override
  public double getDoubleValue(int key) {
    int page = key >>> SHIFT;
    int offset = key & PAGE_MASK;
    String s;
    if (mBits == 16) {
      short [] sdata = (short []) mPage[page];
      s = pool.readString(sdata[offset]);
    } else {
      int []sdata = (int []) mPage[page];
      s = pool.readString(sdata[offset]);
    }

    // Any exception from parsing, including on null text, yields NaN instead of propagating.
    try {
      return Double.parseDouble(s);
    } catch (Exception e) {
    }

    return Double.NaN;
  }

  @Override
  public int getIntValue(int key) {
    int page = key >>> SHIFT;
    int offset = key & PAGE_MASK;
    String s;
    if (mBits == 16) {
      short [] sdata = (short []) mPage[page];
      s = pool.readString(sdata[offset]);
    } else {
      int []sdata = (int []) mPage[page];
      s = pool.readString(sdata[offset]);
    }
    try {
      // Unparseable text returns 0, so it cannot be told apart from a stored "0".
      return Integer.parseInt(s);
    } catch (Exception ex) {
    }

    return 0;
  }

  @Override
  public long getLongValue(int key) {
    int page = key >>> SHIFT;
    int offset = key & PAGE_MASK;
    String s;
    if (mBits == 16) {
      short [] sdata = (short []) mPage[page];
      s = pool.readString(sdata[offset]);
    } else {
      int []sdata = (int []) mPage[page];
      s = pool.readString(sdata[offset]);
    }
    try {
      return Long.parseLong(s);
    } catch (Exception ex) {
    }

    return 0;
  }

  @Override
  public Date getDate(int key) {
    int page = key >>> SHIFT;
    int offset = key & PAGE_MASK;
    String dateString ;
    if (mBits == 16) {
      short [] sdata = (short []) mPage[page];
      dateString = pool.readString(sdata[offset]);
    } else {
      int []sdata = (int []) mPage[page];
      dateString = pool.readString(sdata[offset]);
    }
    // Parses the XSD text that setDate stores.
    Date d = FormatUtil.xsdStringToDate(dateString);

    return d;
  }

  public Date getDate2(int key) {
    int page = key >>> SHIFT;
    int offset = key & PAGE_MASK;
    String dateString ;
    if (mBits == 16) {
      short [] sdata = (short []) mPage[page];
      dateString = pool.readString(sdata[offset]);
    } else {
      int []sdata = (int []) mPage[page];
      dateString = pool.readString(sdata[offset]);
    }
    // Keeps the first 23 characters, the length of "yyyy-MM-dd'T'HH:mm:ss.SSS" once its quotes are
    // removed. Parsing starts at index 0.
    dateString = dateString.substring(0, 23);
    // parse with a ParsePosition returns null rather than throwing when the text does not match
    // the pattern.
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    return dateFormat.parse(dateString, new ParsePosition(0)); 
  }

  @Override
  public Object getValue(int key) {
    return getString(key);
  }

  @Override
  public int hashCode(int row) {
    int page = row >>> SHIFT;
    int offset = row & PAGE_MASK;
    int index = 0;
    if (mBits == 16) {
      short [] sdata = (short []) mPage[page];
      index = sdata[offset];
    } else{
      int []sdata = (int []) mPage[page];
      index = sdata[offset];
    }


    // While the pool reports a unique-value count above -1, the raw position is the hash;
    // otherwise pool.hashCode derives it from the position.
    if (pool.getUniqueValues() > -1)
      return index;
    return pool.hashCode(index);
  }

  @Override
  public void setString(int row, String pValue) {
    int page = row >>> SHIFT;
    int offset = row & PAGE_MASK;
    int stringPos = 0;
    if (pValue != null) {
      // A null value bypasses the pool and is stored as position 0.
      stringPos = pool.addString(pValue);
    }
    // switch to int storage once the pool position no longer fits in a short
    if (mBits == 16 && stringPos > Short.MAX_VALUE) {
    	increaseBitLenght();
    }
      
    if (mPages <= page)
        extend(row);
    
    if (mBits == 16) {
      short [] sdata = (short []) mPage[page];
      // The cast keeps the value, because the widening above runs whenever the position exceeds
      // Short.MAX_VALUE.
      sdata[offset] = (short) stringPos;
    } else {
      int []sdata = (int []) mPage[page];
      sdata[offset] = stringPos;
    }
  }

  @Override
  public void setDate(int row, Date pValue) {
    // Dates are stored as XSD text so that getDate can parse them back; null stores position 0.
    if (pValue != null) {
      String date = FormatUtil.dateToXSDString(pValue);
      setString(row, date);
    } else
      setString(row, null);

  }

  @Override
  public void setDoubleValue(int row, double value) {
    // Numbers are stored as text; the get*Value methods parse them back.
    setString(row, Double.toString(value));
  }

  @Override
  public void setIntValue(int row, int value) {
    setString(row, Integer.toString(value));
  }

  @Override
  public void setLongValue(int row, long value) {
    setString(row, Long.toString(value));
  }

  @Override
  public void setKeyIfNull(int key, int value) {
  }

  @Override
  public void copyValue(int key, TableColumn source, int fromKey) {
    // Copies the raw pool position without reading the string. This assumes the source shares this
    // pool; the position is read and written in each column's own bit width.
    if (source.getClass() == TableColumnString2.class) {
      TableColumnString2 from = (TableColumnString2) source;
      int page1 = key >>> SHIFT;
      int offset1 = key & PAGE_MASK;
      int page2 = fromKey >>> SHIFT;
      int offset2 = fromKey & PAGE_MASK;

      if (mPages <= page1)
          extend(key);
      
      int pos = from.getIndex(fromKey);
      if (mBits == 16 && pos > Short.MAX_VALUE)
        increaseBitLenght();

      if (mBits == 16) {
        short [] sdata1 = (short []) mPage[page1];
        sdata1[offset1] = (short) pos;
      } else {
        int []sdata1 = (int []) mPage[page1];
        sdata1[offset1] = pos;
      }
      
    }
  }

  /**
   * Case-sensitive ordering through String.compareTo, unlike compare, which ignores case.
   */
  public int compare2(int row1, int row2) {
    return getString(row1).compareTo(getString(row2));
  }
  
  @Override
  public int compare(int row1, int row2) {
    int result = 0;
    int index1;
    int index2;
    int page1 = row1 >>> SHIFT;
    int offset1 = row1 & PAGE_MASK;
    int page2 = row2 >>> SHIFT;
    int offset2 = row2 & PAGE_MASK;
    if (page1 > 0 || page2 > 0)
      result = 0;
    if (mBits == 16) {
      short [] sdata1 = (short []) mPage[page1];
      index1 = sdata1[offset1];
      short [] sdata2 = (short []) mPage[page2];
      index2 = sdata2[offset2];
    } else {
      int []sdata1 = (int []) mPage[page1];
      index1 = sdata1[offset1];
      int []sdata2 = (int []) mPage[page2];
      index2 = sdata2[offset2];
    }

    if (index1 == index2)
      return result;

    char c1 = pool.characters[index1++];
    char c2 = pool.characters[index2++];
    while (c1 != 0) {
      if (c1 != c2) {
        c1 = Character.toUpperCase(c1);
        c2 = Character.toUpperCase(c2);
        if (c1 != c2) {
          result = c1 - c2;
          break;
        }
      }
      c1 = pool.characters[index1++];
      c2 = pool.characters[index2++];
    }

    // Reached the end of row1 with no difference: c1 is 0, so a longer row2 gives a negative
    // result and equal lengths give 0.
    if (result == 0)
      return c1 - c2;

    return result;
  }

  /*
   * Compare 2 strings for equality 
   * @param row1 
   * @param row2 
   */
  @Override
  public boolean equals(int row1 , int row2) {

    // Case-sensitive equality; identical positions short-circuit to true.
    int page1 = row1 >>> SHIFT;
    int offset1 = row1 & PAGE_MASK;
    int page2 = row2 >>> SHIFT;
    int offset2 = row2 & PAGE_MASK;    
    int index1;
    int index2;
    if (mBits == 16) {
      short [] sdata1 = (short []) mPage[page1];
      index1 = sdata1[offset1];
      short [] sdata2 = (short []) mPage[page2];
      index2 = sdata2[offset2];
    } else {
      int []sdata1 = (int []) mPage[page1];
      index1 = sdata1[offset1];
      int []sdata2 = (int []) mPage[page2];
      index2 = sdata2[offset2];
    }

    if (index1 == index2)
      return true;

    char c1 = pool.characters[index1++];
    char c2 = pool.characters[index2++];
    while (c1 != 0) {
      if (c1 != c2) 
        return false;

      c1 = pool.characters[index1++];
      c2 = pool.characters[index2++];
    }

    // Both strings must end at the same point, so a prefix is not equal.
    return c1 == c2;
  }

  /*
   * Character by Character search instead of String.indexOf
   */
  @Override
  public boolean contains(int row, char[] findMC, char[] findLC) {
    // Tries every start in the row, matching each char if it equals findMC or its lowercase equals
    // findLC. Both pattern arrays must end with a 0 char, which is where a match is detected. An
    // empty row returns false even for an empty pattern.
    int page1 = row >>> SHIFT;
    int offset1 = row & PAGE_MASK;
    int index1 = -1;  

    if (mBits == 16) {
      short [] sdata1 = (short []) mPage[page1];
      index1 = sdata1[offset1];
    } else {
      int []sdata1 = (int []) mPage[page1];
      index1 = sdata1[offset1];
    }

    char[] chars = pool.characters;

    for (int i = index1; chars[i] != 0; i++) {
      int x = i;
      int j = 0;
      
      char c1 ; 
      while((c1 = chars[x])  != 0)
      {
        char c2 = findMC[j];
        if (c1 ==c2 || Character.toLowerCase(c1)== findLC[j])
        {
          x++;
          j++;
        }
        else
          break;
      }      
      // The pattern's terminator was reached, including when the match ends exactly at the row's
      // end.
      if (findMC[j] == 0)
        return true;
    }

    return false;
  }
  
  
  @Override
  public boolean startsWith(int row,char[] findMC,  char[] findLC) {
    int page1 = row >>> SHIFT;
    int offset1 = row & PAGE_MASK;
    int index1 = -1;  
    if (mBits == 16) {
      short [] sdata1 = (short []) mPage[page1];
      index1 = sdata1[offset1];
    } else {
      int []sdata1 = (int []) mPage[page1];
      index1 = sdata1[offset1];
    }
    
    char[] chars = pool.characters;

    int i = index1;
    int j = 0;
    char c1 ; 
    // Returns true when the whole pattern is consumed, including when it reaches the row's end
    // exactly. A pattern longer than the row gives false.
    while((c1 = chars[i])  != 0)
    {
      char c2 = findMC[j];
      if (c2 == 0)
        return true;
      
      if (c1 ==c2 || Character.toLowerCase(c1)== findLC[j])
      {
        i++;
        j++;
      }
      else
        return false;
    }      

    return findMC[j] == 0;
  }

  public boolean contains(int row, char[] find) {
    // Case-sensitive variant whose pattern must end with a 0 char; unlike the other overload, an
    // empty pattern matches even an empty row, because the terminator check runs before the
    // end-of-text check.
    int page1 = row >>> SHIFT;
    int offset1 = row & PAGE_MASK;
    int index1 = -1;  
    if (mBits == 16) {
      short [] sdata1 = (short []) mPage[page1];
      index1 = sdata1[offset1];
    } else {
      int []sdata1 = (int []) mPage[page1];
      index1 = sdata1[offset1];
    }
    
    char[] chars = pool.characters;
    boolean flag = true;

    for (int i = index1; flag == true; i++) {
      int x = i;
      int j = 0;
      while (chars[x] == find[j] && chars[x] != 0) {
        x++;
        j++;
      }
      // Have found the entire string ... OK
      if (find[j] == 0)
        return true;

      // Found the end of the string but not the searched one ... End of
      // loop
      if (chars[x] == 0)
        return false;

    }

    return false;
  }

  public int length(int row) {
    int page1 = row >>> SHIFT;
    int offset1 = row & PAGE_MASK;
    int index1 = -1;  
    if (mBits == 16) {
      short [] sdata1 = (short []) mPage[page1];
      index1 = sdata1[offset1];
    } else {
      int []sdata1 = (int []) mPage[page1];
      index1 = sdata1[offset1];
    }

    char[] chars = pool.characters;
    int i = index1;

    // Counts chars up to the 0 terminator, which is not included.
    while (chars[i] != 0) {
      i++;
    }

    return i - index1;
  }

  @Override
  public double getTotal(int startRow, int endRow, IData.FUNC_TYPE function) {
    // Text columns have no aggregate, so every function yields NaN.
    return Double.NaN;
  }


  @Override
  public void write(DataOutputStream f, int rowNo) throws IOException {
    // Only rowNo entries are written, and the last page holds just the remainder: rowNo 5000 over
    // two pages writes 4096 values and then 5000 - 4096 = 904. rowNo must fall within the
    // allocated pages.
    int num = 0 ;
    int lastPage = mPages - 1;
    // Fixed marker that read checks before trusting the rest of the stream.
    f.writeInt(12345672);
    f.writeInt(mBits);

    if (mBits  == 16) 
      for (int i = 0; i < mPages; i++) {
        short [] sdata = (short []) mPage[i];

        num =  (i == lastPage) ? rowNo - (lastPage * PAGE_SIZE) : PAGE_SIZE;

        for (int j = 0; j < num; j++) 
          f.writeShort((short) sdata[j]);

      }
    
    else
      for (int i = 0; i < mPages; i++) {
        int []sdata = (int []) mPage[i];

        num =  (i == lastPage) ? rowNo - (lastPage * PAGE_SIZE) : PAGE_SIZE;

        for (int j = 0; j < num; j++) 
          f.writeInt((int) sdata[j]);

      }

    pool.write(f);
  }

  @Override
  public void read(DataInputStream f, int rowNo) throws IOException {
    int magic = f.readInt();
    if (magic != 12345672)
      throw new IOException("File Format corrupted in Table Column read");

    // The width must be read before initializeRead so pages are allocated as the matching array
    // type.
    this.mBits = f.readInt();
    this.initializeRead(rowNo);

    int num = 0 ;
    // Recomputes the same page count as initializeRead, rounding up for a partial last page.
    mPages =  rowNo >>> SHIFT ; 
    int fragment = rowNo & PAGE_MASK;

    if(fragment != 0)
      mPages++;

    int lastPage = mPages - 1;

    for (int i = 0; i < mPages; i++) {
      num =  (i == lastPage) ? rowNo - (lastPage * PAGE_SIZE) : PAGE_SIZE;
      if (mBits == 16) {
        short [] sdata = (short []) mPage[i];
        for (int j = 0; j < num; j++) {
          sdata[j] = f.readShort();
        }
      } else {
        int []sdata = (int []) mPage[i];
        for (int j = 0; j < num; j++) {
          sdata[j] = f.readInt();
        }
      }
    }
    // The pool follows the positions, the same order write uses.
    pool.read(f);
  }

  @Override
  public long getMemory(int rowNo) {

    // Estimates bytes as 8 per page-table slot, 2 or 4 per row by width, the pool's own figure and
    // 256 fixed; e.g. 256 slots and 1000 short rows give 2048 + 2000 + pool + 256.
    long w = (mBits == 16)? 2 : 4;
    return mPageCapacity * 8 + rowNo * w + pool.getMem() + 256;
  }

  @Override
  public void printDiagnostics()
  {
    // Prints the column name followed by the pool's diagnostics on standard output.
    System.out.print(name);
    pool.printDiagnostics();
  }

}
