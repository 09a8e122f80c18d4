package oracle.xdo.excel.ole;

import oracle.xdo.common.io.LE;

/**
 * One 128-byte directory entry of an OLE2 compound file (storage, stream or root).
 */
public class Element
{
  public static final int TYPE_STORAGE = 1;
  public static final int TYPE_STREAM = 2;
  public static final int TYPE_ROOT = 5;

  private String mName;
  private int mType;
  private int mColor;
  private int mPrev = -1;
  private int mNext = -1;
  private int mChild = -1;
  private int mStartIndex = -2;
  private int mSize;
  private boolean mTopLevel = false;

  /**
   * Reads the 128-byte entry at offset, with the UTF-16LE name in its first 64 bytes.
   */
  public Element(byte[] data, int offset)
  {
    int nameLen = LE.readUInt16(data, offset + 64);
    // The stored length counts bytes including a two-byte terminator, so 10 gives 4 characters. A
    // length under 2 gives an empty name.
    mName = nameLen >= 2 ? LE.UTF16LEToString(data, offset, (nameLen - 2) / 2) : "";
    mType = LE.readUInt8(data, offset + 66);
    mColor = LE.readUInt8(data, offset + 67);
    mPrev = LE.readInt32(data, offset + 68);
    mNext = LE.readInt32(data, offset + 72);
    mChild = LE.readInt32(data, offset + 76);
    mStartIndex = LE.readInt32(data, offset + 116);
    mSize = LE.readInt32(data, offset + 120);
  }

  /**
   * Builds an entry for writing. writeTo takes links, start and size as arguments rather than from
   * these fields.
   */
  public Element(String name, int type)
  {
    mName = name;
    mType = type;
  }

  public String getName() { return mName; }
  public int getType() { return mType; }
  public int getColor() { return mColor; }
  public int getPrev() { return mPrev; }
  public int getNext() { return mNext; }
  public int getChild() { return mChild; }
  public int getStartIndex() { return mStartIndex; }
  public int getSize() { return mSize; }

  /** True for a stream directly under the root storage. */
  public boolean isTopLevel() { return mTopLevel; }
  void setTopLevel(boolean b) { mTopLevel = b; }

  /** The BIFF workbook stream ("Workbook", or "Book" in older files). */
  public boolean isWorkbook()
  {
    // Only streams count, not storages with these names.
    return mType == TYPE_STREAM && ("Workbook".equals(mName) || "Book".equals(mName));
  }

  /** Writes this entry as a directory entry with the given links, start sector and size. */
  void writeTo(byte[] b, int off, int left, int right, int child, int start, int size)
  {
    byte[] name = LE.StringToUTF16LE(mName, true);
    // At most 64 bytes are copied, and that count is stored as the name length.
    int len = Math.min(name.length, 64);
    System.arraycopy(name, 0, b, off, len);
    LE.writeUInt16(len, b, off + 64);
    LE.writeUInt8(mType, b, off + 66);
    LE.writeUInt8(1, b, off + 67); // black
    LE.writeInt32(left, b, off + 68);
    LE.writeInt32(right, b, off + 72);
    LE.writeInt32(child, b, off + 76);
    LE.writeInt32(start, b, off + 116);
    LE.writeInt32(size, b, off + 120);
  }
}
