/*
 * Groups integer values under string-pool keys taken from one string column of a view, using an
 * open-addressing hash table with linear probing. The constructor sizes the table from the
 * column's unique-value count; put fills it, and first and next walk the occupied slots. If the
 * column is not a TableColumnString2, the arrays stay null.
 */
package oracle.xdo.template.online.dms.dataset;

import java.util.ArrayList;

public final class HashMapStringOld
{
  private double sLoadFactor = 0.75;
  private int[] mKey = null;
  private TableColumnString2 mColumn = null;
  private StringPool mPool = null;
  private ArrayList<Integer>[] mValue = null; 
  private int mSize = 0;
  private int mCapacity = 0;
  private int mRows = 0;

  HashMapStringOld(View view, int column)
  {
    Column col = view.getInternalColumn(column);

    if ( col instanceof TableColumnString2)
    {
      TableColumnString2 stringColumn = (TableColumnString2)col;

      mRows = view.getRowCount();

      mPool = stringColumn.getPool();

      mSize = stringColumn.getUniqueValues();

      // For example, 3 unique values give 3 / 0.75 = 4 slots; the minimum of 1 keeps the modulo in
      // put from dividing by zero.
      mCapacity = Math.max(1, (int)( mSize / sLoadFactor));

      mKey = new int[mCapacity];

      mValue =  new ArrayList[mCapacity];

      // -1 marks an empty slot
      for (int i=0 ; i < mCapacity ; i++)
        mKey[i] = -1;
    }
  }

  public void put(int key, int value)
  {
    ArrayList<Integer> list =  null;
    // The slot stays in range only for non-negative keys.
    int pos = key % mCapacity;
    
    int kval = mKey[pos]; 
    int i = 0;
    
    // linear probing until the key or an empty slot is found
    while (kval != key && kval != -1 && i < mCapacity)
    {
      i++;
      pos = (pos + 1) % mCapacity;
      kval = mKey[pos];
    }

    if ( i == mCapacity ) System.out.println("ERROR: hashtable overflow!!!");

    // A new key gets both its key and a fresh list, so a null list also marks an empty slot, which
    // next relies on.
    if (kval == -1)
    {
      mKey[pos] = key;
      list = new ArrayList<Integer>();
      mValue[pos] = list;
    }
    else
    {
      list = mValue[pos];
    }

    list.add(value);
  }

  public int first()
  {
    if ( mKey[0] == -1 )
       return next(0);
    else
       return 0;
  }

  public int next(int pos)
  {
    pos++;

    while(pos < mCapacity && mValue[pos] == null) {pos++;}

    // Returns -1 when no occupied slot follows pos.
    return (pos < mCapacity)?pos:-1;
  }

  public ArrayList<Integer> getValue(int pos)
  {
    return mValue[pos];
  }

  public String getKey(int pos)
  {
    return  mPool.readString(mKey[pos]);
  }

  public static void main()
  {
  }

}
