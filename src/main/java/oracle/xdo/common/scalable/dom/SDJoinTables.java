package oracle.xdo.common.scalable.dom;

import java.util.Collection;
import java.util.HashMap;

import oracle.xdo.common.scalable.ScalableArray;

/**
 * SDJoinTables represents join of tables.
 * When SDLocation needs to join records from several SDColumns to an array,
 * it creates a SDJoinTables object instance to hold the joined records.
 *
 */
public class SDJoinTables
{
  private SDDocument mDoc;
  // Record Index in the SDTable of that element. -1 if not mapping to the element.
  private ScalableArray mIndex;
  /**
   * Stays null while every entry comes from one element; only then is mElem alone enough to answer
   * getElement.
   */
  private ScalableArray mElemIDs;
  private SDElement mElem;
  private HashMap<SDElement, SDElement> mUniqueElems;

  protected SDJoinTables(SDDocument doc)
  {
    mDoc = doc;
    mIndex = new ScalableArray(doc.getContext(), ScalableArray.DataType.DT_INT, mDoc.getCacheSize());
  }

  /**
   * Entries are appended in call order. On the first element change, mElemIDs is back-filled with
   * the earlier element's ID once per existing entry so both arrays stay the same length.
   */
  public void insertData(int idx, SDElement elem)
  {
    if (mElemIDs != null)
    {
      mElemIDs.addValueAsInt(elem.getUniqueID());
      if (mElem != elem)
      {
        if (!mUniqueElems.containsKey(elem))
        {
          mUniqueElems.put(elem, elem);
        }

        mElem = elem;
      }
    }
    else if (mElem == null)
    {
      mElem = elem;
    }
    else if (mElem != elem)
    {
      mElemIDs = new ScalableArray(mDoc.getContext(), ScalableArray.DataType.DT_INT, mDoc.getCacheSize());
      mUniqueElems = new HashMap<SDElement, SDElement>(8);
      mUniqueElems.put(mElem, mElem);
      mUniqueElems.put(elem, elem);

      int sz = mIndex.size();
      for (int i = 0; i < sz; i++)
      {
        mElemIDs.addValueAsInt(mElem.getUniqueID());
      }

      mElemIDs.addValueAsInt(elem.getUniqueID());
      mElem = elem;
    }

    mIndex.addValueAsInt(idx);
  }

  // Get record Index with pos in the joined set, or in the D-array.
  public int getIndex(int pos)
  {
    return mIndex.getValueAsInt(pos);
  }

  /**
   * Looks the ID up in the document, so the element must be registered there.
   */
  public SDElement getElement(int pos)
  {
    if (mElemIDs == null)
    {
      return mElem;
    }

    int elemID = mElemIDs.getValueAsInt(pos);
    SDElement elem = mDoc.getElement(elemID);
    
    return elem;
  }

  /**
   * Null for non-column elements or a negative record index (-1 means no mapping).
   */
  public Object getValue(int pos)
  {
    int idx = getIndex(pos);
    SDElement elem = getElement(pos);

    if (elem instanceof SDColumn && idx >= 0)
    {
      return ((SDColumn)elem).getValueAsObject(idx);
    }

    return null;
  }

  public int size()
  {
    return mIndex.size();
  }

  /**
   * Null when nothing was inserted; with several elements the order follows HashMap and is not
   * fixed.
   */
  public SDElement[] getUniqueElements()
  {
    if (mUniqueElems != null)
    {
      Collection<SDElement> cols = mUniqueElems.values();
      return cols.toArray(new SDElement[cols.size()]);
    }

    if (mElem != null)
    {
      return new SDElement[]{mElem};
    }

    return null;
  }

  public void close()
  {
    if (mIndex == null)
    {
      return;
    }

    mIndex.close();
    mIndex = null;

    if (mElemIDs != null)
    {
      mElemIDs.close();
      mElemIDs = null;
    }

    mElem = null;
  }

  protected void finalize() throws Throwable
  {
    close();

    super.finalize();
  }
}
