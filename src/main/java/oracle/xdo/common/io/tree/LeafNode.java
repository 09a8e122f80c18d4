package oracle.xdo.common.io.tree;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

import oracle.xdo.XDOIOException;
import oracle.xdo.common.log.Logger;

/**
 * Basic node in the B-Tree.
 * An object of this class includes the user data for a B-Tree node.
 */
public class LeafNode
{
  /** Status to indicate the data is updated. */
  private static final int STATUS_UPDATED  = 1;
  /** Status to indicate the data will not be written into a file. */
  private static final int STATUS_NOWRITE  = 2;
  /** Status to check whether the data is updated and will be written. */
  private static final int STATUS_ALL      = 3;

  /** Root (dummy) node's data type. */
  private static final int ROOT_DATA_TYPE  = -2;
  
  /** The position of the node itself in the file. */
  private long mMyPos = -1L;
  /** The position of the next sibling node. */
  private long mNextPos = -1L;
  /** The position of the previous sibling node. */
  private long mPrevPos = -1L;
  /** The position of the parent node. */
  private long mParentPos = -1L;
  /** The position of the first child node. */
  private long mFirstChildPos = -1L;
  /** The number of children. */
  private int  mChildCount = 0;
  /** The data type number of mData.  The value will be used to identify
   * the {@link LeafData} instance which is created by {@link LeafDataFactory}
   * when the node is re-loaded.
   */
  private short  mDataType = -1;
  /** Data size which is written on/read from the storage. */
  private int    mDataSize = -1;

  /** xdo LeafData data. The instance of a class which implemented
   * {@link LeafData} interface.
   */
  private LeafData mData;
  /** State (dirty) of this node. */
  private int    mStatus;
  /** Last child in doubly-linked list. */
  private LeafNode mLastChild = null;        // For Write. 

  /** Link to the parent object (it may be the original object). */
  private LeafNode mParent;
  /** Current child object for reading process. */
  private LeafNode mCurNavChild;

  /** The level of this node in the B-Tree.
   * Root node's level is 0 and increased to the children.
   */
  private int    mLevel = -1;

  /**
   * The level is one more than the parent's; a node without a parent is the root at level 0.
   */
  public LeafNode(LeafNode parent, LeafData data)
  {
    mData = data;
    mParent = parent;
    if(parent != null)
      mLevel = parent.mLevel + 1;
    else
      mLevel = 0;
  }

  /**
   * Resets to the unwritten state with no data; mParent and mLevel are kept.
   */
  public void clear()
  {
    mMyPos = -1L;
    mNextPos = -1L;
    mPrevPos = -1L;
    mParentPos = -1L;
    mFirstChildPos = -1L;
    mChildCount = 0;
    mDataType = -1;
    mDataSize = -1;
    mData = null;
    mStatus = 0;
    mLastChild = null;
    mCurNavChild= null;
  }

  /** Does nothing. */
  public void setStatus(short newSattus)
  {
  }

  public int  getStatus()
  {
    return mStatus;
  }

  /**
   * Adds a child at the last child position.
   * Called from writeNode when the child is written for the first time.
   */
  private void addChild(LeafNode child)
  {
    // Called after mMyPos was set in writeNode, so the child already knows its own position.
    child.mParentPos = mMyPos;
    child.setDirty();   // Mark this node as 'updated'

    mChildCount ++;
    // The parent's header changes (count, first child), so it must be rewritten by a forced write.
    setDirty();        // Update current node

    // The first child's position
    if(mFirstChildPos < 0L)
      mFirstChildPos = child.mMyPos;

    // Links to the previous sibling only while mLastChild is held in memory; links are not made
    // for children added after a reload.
    if(mLastChild != null)
    {
      child.mPrevPos = mLastChild.mMyPos;
      mLastChild.mNextPos = child.mMyPos;
      mLastChild.setDirty();
    }
    
    mLastChild = child;
  }

  /**
   * Returns whether this node is written into the storage.
   * The checking attribute is not memory-based but file based, and it is
   * trusted after writing data into the storage.
   */
  protected boolean isWritten()
  {
    return mMyPos >= 0L;
  }

  /**
   * Mark this node as 'updated'.
   * This method will be used whenever the data object is modified, so that the
   * modified data object (held in the node object) can be written into the
   * storage again.
   */
  public void setDirty()
  {
    mStatus |= STATUS_UPDATED;
  }
  
  /**
   * Return true if the node has been updated.
   */
  private boolean isDirty()
  {
    return (mStatus & STATUS_UPDATED) != 0;
  }

  /**
   * Return true if the node has been set not writable.
   */
  private boolean isNoWrite()
  {
    return (mStatus & STATUS_NOWRITE) != 0;
  }

  /**
   * Returns true if the node is modified and have to be written into
   * the storage.  The checking attribute is a memory based attribute.
   */
  private boolean isDirtyAndWrite()
  {
    // True only when updated and not marked no-write: e.g. status 1 gives true, status 3 gives
    // false.
    return (mStatus & STATUS_ALL) == STATUS_UPDATED;
  }

  /**
   * Set an indicator to the node that any write operation is not allowed.
   * A node marked this way is not rewritten even though it is modified
   * in the memory.
   */
  public void setNoWrite()
  {
    mStatus |= STATUS_NOWRITE;
  }

  /**
   * Reads information of this node from the input.
   * If this is a new instance, the method will create a new user data instance
   * using {@link LeafDataFactory}.
   * @param raf file to read
   * @param pos position to read from the file.
   * @param ldFac {@link LeafDataFactory} for LeafData creation
   * @throws XDOIOException
   */
  public void readNode(RandomAccessFile raf,
                       long pos, 
                       LeafDataFactory ldFac)
    throws XDOIOException
  {
    // A negative pos rereads this node at its known position.
    if(pos >= 0L)
      mMyPos = pos;
    if(mMyPos < 0L)
    {
      throw new XDOIOException("Invalid record position.");
    }
    
    try
    {
      // Record layout: four longs (next, prev, parent, first child), child count int, type short,
      // data size int, then the data; 34 header bytes.
      raf.seek(mMyPos);
      mNextPos       = raf.readLong();
      mPrevPos       = raf.readLong();
      mParentPos     = raf.readLong();
      mFirstChildPos = raf.readLong();
      mChildCount    = raf.readInt();
      mDataType      = raf.readShort();
      mDataSize      = raf.readInt();
      if(mDataType == ROOT_DATA_TYPE)
        return;     // The root node has no data object.
      
      if(mData == null)
      {
        // Throws NullPointerException if the stored type is not registered in ldFac.
        mData = ldFac.createLeafData(mDataType);
        mData.setNode(this);
      }

      long bPos = raf.getFilePointer();
      mData.readData(raf, ldFac);
      long aPos = raf.getFilePointer();

      // Checks the data really used mDataSize bytes, so a readData that disagrees with writeData
      // is reported instead of moving on silently.
      if((aPos - bPos) != mDataSize)
      {
        throw new XDOIOException("Read leaf data size is not matching: " + 
                                 (aPos - bPos) + " (expected " + mDataSize + ").");
      }
    }
    catch(IOException e)
    {
      throw new XDOIOException("Failed to read LeafNode", e);
    }
  }

  protected short getDataType()
  {
    return mDataType;
  }

  public int getLevel()
  {
    return mLevel;
  }

  protected LeafNode getParent()
  {
    return mParent;
  }
  
  protected void setParent(LeafNode p)
  {
    mParent = p;
  }

  public long getParentPos()
  {
    return mParentPos;
  }

  /**
   * Utility method to get the bytes of data using memory buffer.
   */
  private byte[] writeToByteBuffer(LeafData data, 
                                   ByteArrayOutputStream byteArray, 
                                   LeafDataFactory ldFac) 
    throws XDOIOException
  {
    byte [] result = null;
    // The buffer is shared between calls and reset each time; the returned array is a copy.
    byteArray.reset();
    DataOutputStream dos = new DataOutputStream(byteArray);
    try
    {
      data.writeData(dos, ldFac);
      result = byteArray.toByteArray();
    }
    catch(IOException e)
    {
      throw new XDOIOException("Failed to write LeafNode", e);
    }
    return result;
  }
  
  /**
   * Write this node's data into a storage.
   * The root node has no data object and is written as an empty node.
   * @param raf RandomAccessFile
   */
  protected void writeNode(RandomAccessFile raf,
                           long pos, 
                           boolean forced, 
                           ByteArrayOutputStream byteArrayOS, 
                           LeafDataFactory ldFac
                           )
    throws XDOIOException
  {

    // The first write: when the position is not written,
    // if it is a  known node, add this node as a child of its parent.
    boolean unwritten = (mMyPos < 0L);

    byte[] dataInBytes = null; // Data in bytes if needed.

    if(mData == null && mParent != null)
    {
      // mData may be null only if this is the root node
      throw new XDOIOException("Leaf data is null");
    }
    
    // A pos given for a node already written is ignored; the node keeps its first position.
    if(pos >= 0L && unwritten)
    {
      mMyPos = pos;
      if(mParent != null)
      {
        // The data is serialised first to learn its size, since the size is written in the header
        // before the data.
        dataInBytes = writeToByteBuffer(mData, byteArrayOS, ldFac);
        mDataSize = dataInBytes.length;
        mDataType = (short) mData.getDataType();
        // Attaches this node to the parent's child list; the parent and previous sibling become
        // dirty and reach the file only on a later forced write of those nodes.
        mParent.addChild(this);
      }
      else
      {
        // This is the root node, which must not have a data object.
        if(mData != null)
        {
          throw new XDOIOException("Incorrect usage in writeNode!");
        }
        else
        {
          mDataSize = 0;
          mDataType = ROOT_DATA_TYPE;
        }
      }
    }
    
    if(mMyPos < 0L)
    {
      throw new XDOIOException("Invalid write record position.");
    }

    // If the leaf node is not written yet, write it.
    // Or, if it is a dirty node which is written already and the write
    // is forced, write it again unless it is marked as no-write.
    if(unwritten || (forced && isDirtyAndWrite()))
    {
      try
      {
        raf.seek(mMyPos);
        raf.writeLong(mNextPos);
        raf.writeLong(mPrevPos);
        raf.writeLong(mParentPos);
        raf.writeLong(mFirstChildPos);
        raf.writeInt(mChildCount);
        raf.writeShort(mDataType);
        raf.writeInt(mDataSize);
        if(mDataType != ROOT_DATA_TYPE)     // Not the root node.
        {
          long bPos = raf.getFilePointer();

          // On rewrite the bytes come straight from writeData; if the data grew, the record
          // overruns the next record in the file.
          if(dataInBytes != null)
            raf.write(dataInBytes);
          else
            mData.writeData(raf, ldFac);

          long aPos = raf.getFilePointer();
          
          if((aPos - bPos) != mDataSize)
          {
            throw new XDOIOException("Written leaf data size is not matching: " + (aPos - bPos) + 
                                     " (expected " + mDataSize + ").");
          }
        }
        // Leaf node has been written: so it is not a dirty node in the current
        // memory.
        mStatus = 0;
      }
      catch(IOException e)
      {
        throw new XDOIOException("Failed to write LeafNode", e);
      }
    }
  }

  public LeafData getData()
  {
    return mData;
  }

  protected long getMyPos()
  {
    return mMyPos;
  }

  protected long getNextPos()
  {
    return mNextPos;
  }
  
  protected long getPrevPos()
  {
    return mPrevPos;
  }

  protected long getFirstChildPos()
  {
    return mFirstChildPos;
  }

  /**
   * Gets the current child object used while iterating the children.
   * @return The current node object while children nodes are iterated
   * @see LeafNode#setCurrentChild(LeafNode)
   */
  protected LeafNode getCurrentChild()
  {
    return mCurNavChild;
  }
  
  /**
   * Sets the current child object used while iterating the children.
   * @param child The current node to start iteration
   * @see LeafNode#getCurrentChild()
   */
  protected void setCurrentChild(LeafNode child)
  {
    mCurNavChild = child;
  }

  /**
   * Gets the number of child.
   */
  public int getChildCount()
  {
    return mChildCount;
  }
  
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("LeafNode: p=");
    sb.append(mMyPos);
    sb.append(" nx=").append(mNextPos);
    sb.append(" pv=").append(mPrevPos);
    sb.append(" pa=").append(mParentPos);
    sb.append(" fc=").append(mFirstChildPos);
    sb.append(" cc=").append(mChildCount);
    sb.append(" dt=").append(mDataType);
    sb.append(" ds=").append(mDataSize).append(" ");

    if(mData != null)
      sb.append(mData.toString());
    else
      sb.append("Root:null");
    
    return sb.toString();
  }

  // Utilities to help implement of LeafData.
  
  /** Read Vector data with count of elements.
   *  @param vec Vector to read (output).
   *  @param in  DataInput to read from
   *  @param ldFac LeadDataFactory for LeafData creation and index mapping
   *  @param cls If cls is null, it will use LeafData interface.  
   *             If cls is Float.class, float values are read.
   *             Otherwise cls must implement LeafRowData, and each element
   *             is loaded as an instance of cls.
   */
  public static void readVector(Vector vec,
                                DataInput in, 
                                LeafDataFactory ldFac, 
                                Class cls) throws IOException
  {
    // The count is written first by writeVector, so the element kind (cls) must match the one used
    // when writing.
    final int vsize = in.readInt();
    vec.clear();

    for(int i = 0; i < vsize; i++)
    {
      if(cls == null)
      {
        // Each element carries its own type number, so a vector may hold mixed LeafData classes.
        short dtype = in.readShort();
        LeafData ldata = ldFac.createLeafData(dtype);
        if(ldata == null)
        {
          // Unregistered data type!!
          throw new IOException("Unregistered Leaf data type " + dtype);
        }
        ldata.readData(in, ldFac);
        vec.addElement(ldata);
      }
      else if (cls == Float.class)
      {
          float fv = in.readFloat();
          vec.addElement(Float.valueOf(fv));
      }
      else  // Leaf Data specified by cls (Class)
      {
        try
        {
          // cls needs a public no-argument constructor.
          LeafRowData ldata = (LeafRowData) cls.newInstance();
          ldata.readData(in, ldFac);
          vec.addElement(ldata);
        }
        catch(Exception e)
        {
          Logger.log(e);
          throw new IOException(e);
        }
      }
    }
  }
  
  /** Write Vector data with count of elements.
   *  @param vec Vector to write.
   *  @param out DataOutput to write on
   *  @param ldFac LeadDataFactory for LeafData registration and index mapping
   *  @param cls If cls is null, it will use LeafData interface.  
   *             If cls is Float.class, float values are written.
   *             Otherwise each element is written as a LeafRowData object.
   */
  public static void writeVector(Vector vec,
                                 DataOutput out,
                                 LeafDataFactory ldFac,
                                 Class cls) throws IOException
  {
    final int vsize = vec.size();

    out.writeInt(vsize);

    for(int i = 0; i < vsize; i++)
    {
      if(cls == null)
      {
        LeafData ldata;
        ldata = (LeafData) vec.elementAt(i);
        // Registration keeps the type number resolvable for readVector on the same factory.
        ldFac.registerLeafData(ldata);
        out.writeShort(ldata.getDataType());
        ldata.writeData(out, ldFac);
      }
      else if (cls == Float.class)
      {
          Float f = (Float)vec.elementAt(i);
          out.writeFloat(f.floatValue());
      }
      else  // Specified Class (cls: Class)
      {
        try
        {
          LeafRowData ldata;
          ldata = (LeafRowData) vec.elementAt(i);
          ldata.writeData(out, ldFac);
        }
        catch(Exception e)
        {
          Logger.log(e);
          throw new IOException(e);
        }
      }
    }
  }

  /** Read a String value.
   *  This method reads String value in usual (UTF) format with null check.
   *  Unlike {@link DataInput#readUTF}, a null value can be read back as
   *  written by {@link #writeString}.
   */
  public static String readString(DataInput in, LeafDataFactory ldFac)
    throws IOException
  {
    // Any positive marker means a value follows; writeString writes 1, or 0 for null.
    if(in.readShort() > 0)
      return in.readUTF();
    return null;
  }

  /** Write a String value.
   *  This method writes String value in usual (UTF) format with null check.
   *  Unlike {@link DataOutput#writeUTF}, a null value is allowed and is read
   *  back by {@link #readString}.
   */
  public static void writeString(String str, 
                                 DataOutput out, 
                                 LeafDataFactory ldFac)
    throws IOException
  {
    if(str == null)
    {
      // The marker is needed because writeUTF throws on null.
      out.writeShort(0);
    }
    else
    {
      out.writeShort(1);
      out.writeUTF(str);
    }
  }

  /** Read a String value.
   *  This method reads String value using variable-length string table.  The
   *  table can be set through a factory class!
   */
  public static String readVarString(DataInput in, LeafDataFactory ldFac)
    throws IOException
  {
    int idx  = in.readInt();
    return ldFac.index2String(idx);
  }

  /** Write a String value.
   *  This method writes String value using variable-length string table.  The
   *  table can be set through a factory class!
   */
  public static void writeVarString(String str, 
                                    DataOutput out,
                                    LeafDataFactory ldFac)
    throws IOException
  {
    // Writes only the index; reading back needs the same factory holding the same table.
    int idx = ldFac.string2Index(str);
    out.writeInt(idx);
  }

  /**
   * Writes a String[] with null value support.
   * @param str Input array.
   * @param out DataOutput to write.
   * @param ldFac LeafDataFactory (not used)
   */
  public static void  writeStringArray(String[] str, 
                                       DataOutput out, 
                                       LeafDataFactory ldFac) 
    throws IOException
  {
    if(str == null)
    {
      // -1 marks a null array; 0 stays an empty array.
      out.writeShort(-1);
    }
    else
    {
      // Lengths above 32767 do not fit the short and read back wrong.
      out.writeShort(str.length);
      for(int i = 0; i < str.length; i++)
      {
        if(str[i] == null)
        {
          out.writeShort(0);
        }
        else
        {
          out.writeShort(1);
          out.writeUTF(str[i]);
        }
      }
    }
  }

  /**
   * Reads a String[] with null value support.
   * @param in DataInput to read.
   * @param ldFac LeafDataFactory (not used)
   */
  public static String []  readStringArray(DataInput in, LeafDataFactory ldFac)
    throws IOException
  {
    String [] result = null;
    short  arrSize = in.readShort();

    // Negative size, written for a null array, gives null; size 0 gives an empty array.
    if(arrSize >= 0)
    {
      result = new String[arrSize];
      for(int i = 0; i < result.length; i++)
      {
        if(in.readShort() == 0)
        {
          result[i] = null;
        }
        else
        {
          result[i] = in.readUTF();
        }
      }
    }
    return result;
  }
}
