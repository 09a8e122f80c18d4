/*
 * Builds SSH_FXP_READ, type 5: the handle, the 64-bit offset and the 32-bit length, written in
 * that order.
 */
package oracle.xdo.delivery.ssh2.sftp.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger64;

/**
 * SSH_FXP_READ: asks for up to length bytes of an open file at an offset.
 */
public class SshFxpReadFile extends SshFxpRequest
{
  private byte[] mHandle;
  private UnsignedInteger64 mOffset;
  private UnsignedInteger32 mLength;

  public SshFxpReadFile(UnsignedInteger32 pReqID, byte[] pHandle, UnsignedInteger64 pOffset, UnsignedInteger32 pLength)
  {
    super(5, pReqID);
    mHandle = pHandle;
    mOffset = pOffset;
    mLength = pLength;
  }

  protected void writeFields(ByteArrayWriter pBaw) throws IOException
  {
    pBaw.writeBinaryString(mHandle);
    // To read the third 32768-byte block, pass offset 65536 and length 32768; the data that comes
    // back may be shorter near the end of the file.
    pBaw.writeUINT64(mOffset);
    pBaw.writeUINT32(mLength);
  }
}
