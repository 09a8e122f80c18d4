/*
 * Builds SSH_FXP_READDIR, type 12, carrying the handle from an opendir; each such request asks for
 * the next batch of names in that directory.
 */
package oracle.xdo.delivery.ssh2.sftp.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * SSH_FXP_READDIR: asks for the next names of an open directory.
 */
public class SshFxpReadDir extends SshFxpRequest
{
  private byte[] mHandle;

  public SshFxpReadDir(UnsignedInteger32 pReqID, byte[] pHandle)
  {
    super(12, pReqID);
    mHandle = pHandle;
  }

  protected void writeFields(ByteArrayWriter pBaw) throws IOException
  {
    pBaw.writeBinaryString(mHandle);
  }
}
