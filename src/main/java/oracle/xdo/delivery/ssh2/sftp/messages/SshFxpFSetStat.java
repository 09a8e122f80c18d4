/*
 * Builds SSH_FXP_FSETSTAT, type 10, for an open file: the handle, then the attributes, whose flags
 * word tells the server which fields follow.
 */
package oracle.xdo.delivery.ssh2.sftp.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.sftp.FileAttributes;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * SSH_FXP_FSETSTAT: changes the attributes of an open file.
 */
public class SshFxpFSetStat extends SshFxpRequest
{
  private byte[] mHandle;
  private FileAttributes mAttributes;

  public SshFxpFSetStat(UnsignedInteger32 pReqID, byte[] pHandle, FileAttributes pAttributes)
  {
    super(10, pReqID);
    mHandle = pHandle;
    mAttributes = pAttributes;
  }

  protected void writeFields(ByteArrayWriter pBaw) throws IOException
  {
    pBaw.writeBinaryString(mHandle);
    // The attributes must not be null; an empty FileAttributes sends a zero flags word alone.
    mAttributes.write(pBaw);
  }
}
