/*
 * Holds SFTP version 3 attributes, either parsed from a reply or filled in through setters, and
 * writes them into requests. The parsing constructor reads only the fields whose flag bit is set,
 * in the fixed order size, uid and gid, permissions, times, then skips any extended pairs. write
 * sends the flags without the extended bit, then each non-null field in that same order.
 */
package oracle.xdo.delivery.ssh2.sftp;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger64;

/**
 * SFTP version 3 file attributes (ATTRS): a flags word telling which of size, owner, permissions
 * and times follow. Extended attributes are read past.
 */
public class FileAttributes
{
  private static final int SSH_FILEXFER_ATTR_SIZE = 0x1;
  private static final int SSH_FILEXFER_ATTR_UIDGID = 0x2;
  private static final int SSH_FILEXFER_ATTR_PERMISSIONS = 0x4;
  private static final int SSH_FILEXFER_ATTR_ACMODTIME = 0x8;
  private static final int SSH_FILEXFER_ATTR_EXTENDED = 0x80000000;

  private int mFlags;
  private UnsignedInteger64 mSize;
  private UnsignedInteger32 mUid;
  private UnsignedInteger32 mGid;
  private UnsignedInteger32 mPermissions;
  private UnsignedInteger32 mAtime;
  private UnsignedInteger32 mMtime;

  public FileAttributes()
  {
  }

  public FileAttributes(ByteArrayReader pBar) throws IOException
  {
    // readInt yields a long; the cast keeps the bit pattern, so the extended bit 0x80000000 can
    // still be tested.
    mFlags = (int) pBar.readInt();
    if ((mFlags & SSH_FILEXFER_ATTR_SIZE) != 0)
      mSize = pBar.readUINT64();
    if ((mFlags & SSH_FILEXFER_ATTR_UIDGID) != 0)
    {
      mUid = pBar.readUINT32();
      mGid = pBar.readUINT32();
    }
    if ((mFlags & SSH_FILEXFER_ATTR_PERMISSIONS) != 0)
      mPermissions = pBar.readUINT32();
    if ((mFlags & SSH_FILEXFER_ATTR_ACMODTIME) != 0)
    {
      mAtime = pBar.readUINT32();
      mMtime = pBar.readUINT32();
    }
    if ((mFlags & SSH_FILEXFER_ATTR_EXTENDED) != 0)
    {
      // Each extended pair, a type string and a data string, is read and dropped; a count of zero
      // reads nothing.
      for (long n = pBar.readInt(); n > 0; n--)
      {
        pBar.readBinaryString();
        pBar.readBinaryString();
      }
    }
  }

  public void write(ByteArrayWriter pBaw) throws IOException
  {
    // Extended pairs are never kept, so their bit is cleared: flags 0x80000005 go out as 0x5.
    pBaw.writeInt(mFlags & ~SSH_FILEXFER_ATTR_EXTENDED);
    if (mSize != null)
      pBaw.writeUINT64(mSize);
    if (mUid != null)
    {
      pBaw.writeUINT32(mUid);
      pBaw.writeUINT32(mGid);
    }
    if (mPermissions != null)
      pBaw.writeUINT32(mPermissions);
    if (mAtime != null)
    {
      pBaw.writeUINT32(mAtime);
      pBaw.writeUINT32(mMtime);
    }
  }

  public void setPermissions(UnsignedInteger32 pPermissions)
  {
    mPermissions = pPermissions;
    mFlags |= SSH_FILEXFER_ATTR_PERMISSIONS;
  }

  /** @param pPermissions nine characters such as "rwxr-x---"; any other than '-' sets the bit */
  public void setPermissions(String pPermissions)
  {
    int bits = 0;
    // Position i sets bit 8 - i, so "rwxr-x---" sets bits 8, 7, 6, 5 and 3, which is 488, or octal
    // 750. A shorter string sets only the bits it reaches.
    for (int i = 0; i < 9 && i < pPermissions.length(); i++)
    {
      if (pPermissions.charAt(i) != '-')
        bits |= 1 << (8 - i);
    }
    setPermissions(new UnsignedInteger32(bits));
  }

  public UnsignedInteger64 getSize()
  {
    return mSize;
  }

  public String toString()
  {
    return "size=" + mSize + ", uid=" + mUid + ", gid=" + mGid + ", permissions="
      + (mPermissions == null ? null : Long.toOctalString(mPermissions.longValue())) + ", mtime=" + mMtime;
  }
}
