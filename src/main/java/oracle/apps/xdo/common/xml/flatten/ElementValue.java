package oracle.apps.xdo.common.xml.flatten;

import java.io.IOException;
import java.io.RandomAccessFile;

import oracle.apps.xdo.common.log.Logger;

/**
 * One fixed-size record of a flattened element in a random access file: three links (parent,
 * previous, next), one link per branch child, then one value struct per leaf child, written in
 * that order.
 */
public class ElementValue implements Cloneable {

  private ElementModel mModel;

  // Status of the record
  private int mStatus;
  public static final int STATUS_HASDATA = 0x01;
  public static final int STATUS_DIRTY   = 0x02;

  // data part
  private ValueStruct[] mValues;

  // link part
  private long mParentPos = -1; // the parent's byte position in the file
  private long mPrevPos = -1; // the previous element value byte position in the file
  private long mNextPos = -1; // the next element value byte position in the file
  private long mMyPos = -1; // the record byte position
  private long[] mBranches; // array of child link position of branch

  // Maximum size in byte that the data model record can take up.
  private int mRecSize;

  public static final short VAL_EMPTY = -2;
  public static final short VAL_NULL  = -1;

  public static final long  POS_EMPTY = -1;
  public static final long  POS_NULL  = -2;

  /**
   * Used for NULL ElementValue object/instance
   */
  public static final ElementValue NULL = new ElementValue((ElementModel)null);

  //
  // Constructor
  //
  public ElementValue(ElementModel model)
  {
    mModel = model;
    mStatus = 0;
    // parent, prev and next link positions, 8 bytes each
    mRecSize = 24;

    // model is this record's tree model reference.
    // It will be null only for creating Null Instance.
    if (mModel != null ) {
      ElementModel [] leafModels = mModel.getLeafChildren();
      if (leafModels != null) {
        mValues = new ValueStruct[leafModels.length];
        
        // creates new value structs 
        for (int i = 0; i < mValues.length; i++) {
          mValues[i] = new ValueStruct(leafModels[i]);
          mRecSize += mValues[i].getByteSize();
        }
      } else {
        mValues = new ValueStruct[0]; // get empty array
      }
      ElementModel [] branModels = mModel.getBranchChildren();
      if (branModels != null) {
        mBranches = new long[branModels.length];
        for (int i = 0; i < branModels.length; i++) {
          mBranches[i] = -1; // -1 is the initial value
          mRecSize += 8;
        }
      } else {
        mBranches = new long[0]; // get empty array
      }
    }
  }

  //
  // Reset the values to make it as a blank new record
  //
  public void reset()
  {
    for (int i = 0; i < mValues.length; i++) {
      mValues[i].reset();
    }
    // The branch links are reset to POS_EMPTY. The constructor sets them to -1, which is the same
    // value.
    for (int i = 0; i < mBranches.length; i++) {
      mBranches[i] = POS_EMPTY;
    }

    mParentPos = POS_EMPTY;
    mPrevPos = POS_EMPTY;
    mNextPos = POS_EMPTY;
    mMyPos = POS_EMPTY;
    mStatus = 0;
  }

  //
  // Get next record position
  //
  public long getNextRecordPos()
  {
    long pos = POS_EMPTY;
    if (mMyPos > 0) {
      // Records are written back to back, so the next record starts one record size further on.
      // For example, at position 100 with a record size of 40, the next one starts at 140.
      // Position 0 counts as unwritten here.
      pos = mMyPos + mRecSize;
    }
    return pos;
  }

  //
  // Set first child link position (the first child element's byte position in the file
  //
  public void setChildFirstPos(int childIdx, long linkPos)
  {
    mStatus |= STATUS_HASDATA | STATUS_DIRTY;

    if( (childIdx >= 0 && childIdx < mBranches.length) ) {
      // Only the first child position is kept. A later call leaves it alone once it holds a
      // position above zero.
      if (mBranches[childIdx] <= 0){
        mBranches[childIdx] = linkPos;
      }
    } else {
      int dim = mBranches != null ? mBranches.length : 0;
      throw new RuntimeException("childIdx is " + childIdx
                                 + ", not within 0 .. " + dim);
    }
  }

  //
  // get first child pos link (the first child element's byte position in the file)
  //
  public long getChildFirstPos(int childIdx)
  {
    if( (childIdx >= 0 && childIdx < mBranches.length) ) {
      return mBranches[childIdx];
    } else {
      int dim = mBranches != null ? mBranches.length : 0;
      throw new RuntimeException("childIdx is " + childIdx
                                 + ", not within 0 .. " + dim);
    }
  }

  //
  // set value for the leaf element
  //
  public void setValue(int index, String value)
  {
    mStatus |= STATUS_HASDATA | STATUS_DIRTY;
    if( (index >= 0 && index < mValues.length) ) {
      mValues[index].putValue(value);
    } else {
      int dim = mValues != null ? mValues.length : 0;
      throw new RuntimeException("childIdx is " + index
                                 + ", not within 0 .. " + dim);
    }
  }

  public void setParentPos(long pos)
  {
    mParentPos = pos;
    mStatus |= STATUS_HASDATA | STATUS_DIRTY;
  }

  //
  // Get the parent record position
  //
  public long getParentPos()
  {
    return mParentPos;
  }

  //
  // Get the next record position
  //
  public long getNextPos()
  {
    return mNextPos;
  }

  //
  // load data from the random access file into the object data.
  //
  public void loadFromFile(RandomAccessFile raf)
    throws IOException
  {
    // Loading over unsaved changes would lose them, so it is refused.
    if( (mStatus & STATUS_DIRTY) != 0 ) {
      throw new IOException( "Record has been updated, but not yet saved!" );
    }

    reset();

    // get current position before reading.
    mMyPos = raf.getFilePointer();

    read(raf);
    // Setting the status outright clears the dirty flag that the setters turned on, so a plain
    // load is not written back.
    mStatus = STATUS_HASDATA; // dirty flag must be cleared to avoid re-writing
  }

  //
  // read data from the given random access file
  //
  private void read(RandomAccessFile raf)
    throws IOException
  {
    mParentPos = raf.readLong();
    mPrevPos = raf.readLong();
    mNextPos = raf.readLong();

    // read child link
    for (int i = 0; i < mBranches.length; i++) {
        mBranches[i] = raf.readLong();
    }

    // read value struct
    for (int i = 0; i < mValues.length; i++) {
      mValues[i].read(raf);
    }
  }

  public boolean isUnwritten()
  {
    return mMyPos < 0;
  }

  public long getPosition()
  {
    return mMyPos;
  }

  public boolean hasBeenChanged()
  {
    return ((mStatus & STATUS_DIRTY) != 0);
  }

  public boolean hasData()
  {
    return ((mStatus & STATUS_HASDATA) != 0);
  }

  public void setHasData()
  {
    mStatus |= STATUS_HASDATA;
  }

  private void write(RandomAccessFile raf)
    throws IOException
  {
    // A record must have a parent link before it is written.
    if (mParentPos == POS_EMPTY) {
      throw new IOException("Parent position is set set.");
    }
    raf.writeLong(mParentPos);
    raf.writeLong(mPrevPos);
    raf.writeLong(mNextPos);

    // write child link
    for (int i = 0; i < mBranches.length; i++) {
      raf.writeLong(mBranches[i]);
    }

    // write value struct
    for (int i = 0; i < mValues.length; i++) {
      mValues[i].write(raf);
    }
  }

  /**
   * Writes the record to the file if it holds data.
   *
   * @param raf
   * @param lastRecPos
   * @param isChanged
   * @return last Position
   * @throws IOException
   */
  public long writeToFile(RandomAccessFile raf, long lastRecPos, boolean isChanged)
    throws IOException
  {
    if( (mStatus & STATUS_HASDATA) == 0 ) {
      return lastRecPos;
    }

    // The record has been loaded from file before and has link to the file position (mMyPos)
    if( mMyPos >= 0 ) {
      if (isChanged && lastRecPos > 0) {
        // The next link points two bytes past the last record position; readers of this link
        // depend on that offset, so it must not change on its own.
        mNextPos = lastRecPos + 2;
      }

      if (isChanged) {
        // goto its position
        raf.seek(mMyPos);

        // write the data to the position
        write(raf);
        mStatus = STATUS_HASDATA;

        mModel.setElementValue1(this);
      }
    } else {
      mMyPos = lastRecPos;
      raf.seek(lastRecPos);

      // write the data to the last position
      write(raf);

      // get the last rec pos as new lastRecPos
      lastRecPos = raf.getFilePointer();
    }

    // After a changed record is written, the object is reset for reuse, and only its own position
    // is kept as the previous link of the next record in the chain.
    if (isChanged) {
      // save prevPos and reset all values
      final long tmpPrevPos = mMyPos;
      // reset() clears mMyPos as well, so a later write of this object appends a new record.
      reset();

      // restore prevPos after reset()
      mPrevPos = tmpPrevPos;
    }
    return lastRecPos;
  }

  public String toString() {
    StringBuffer buffer = new StringBuffer(1024);

    buffer.append( String.format("%1$32s", mModel.getLocalName()) );
    buffer.append( String.format(" %1$5d:%2$5d:%3$5d:%4$5d", mMyPos, mParentPos, mPrevPos, mNextPos) );
    
    for ( int i=0; i<mBranches.length; i++ ) {
        buffer.append( String.format("*%1$5d", mBranches[i]) );
    }
    
    for ( int i=0; i<mValues.length; i++ ) {
      buffer.append( mValues[i].toString() );
    }

    return buffer.toString();
  }

  /**
   * Get column values
   */
  public void fetchColumnValues(String[] out) {
      
    final ElementModel[] leafList = mModel.getLeafChildren();
    
    if ( leafList==null )
      return;

    for ( int i=0; i<mValues.length; i++ ) {
      // Each leaf value goes to the column index of its model, so out must be large enough for
      // every column index.
      out[ leafList[i].getColumnIdx() ] = mValues[i].getValue();
    }
  }

  public ElementValue makeCopy() {
    ElementValue newVal = null;
    
    // clone() copies field references, so the value and branch arrays are rebuilt to keep the copy
    // from sharing them with this record.
    try {
      newVal = (ElementValue) clone();
      
      // clone but create new leaf array
      newVal.mValues = new ValueStruct[ mValues.length ];
      for (int i = 0; i < mValues.length; i++) {
          newVal.mValues[i] = mValues[i].makeCopy();
      }
      
      // clone but create new branch array
      newVal.mBranches = new long[ mBranches.length ];
      for (int i = 0; i < mBranches.length; i++) {
          newVal.mBranches[i] = mBranches[i];
      }
    } catch (CloneNotSupportedException e) {
      Logger.log( this, e );
    }
    return newVal;
  }

  public void copyFrom(ElementValue fromVal) {
    
    assert mModel == fromVal.mModel;
    // This compares the array with itself, so it always holds.
    assert mValues.length == mValues.length;
    
    mParentPos = fromVal.mParentPos;
    mPrevPos = fromVal.mPrevPos;
    mNextPos = fromVal.mNextPos;
    mMyPos = fromVal.mMyPos;
    mStatus = fromVal.mStatus;

    for (int i = 0; i < mValues.length; i++) {
        mValues[i].copyFrom( fromVal.mValues[i] );
    }
    for (int i = 0; i < mBranches.length; i++) {
        mBranches[i] = fromVal.mBranches[i];
    }
  }

}
