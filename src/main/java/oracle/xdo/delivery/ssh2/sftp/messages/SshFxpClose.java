/*
 * Builds SSH_FXP_CLOSE, type 4: the base class writes the type and request id, and writeFields
 * adds the handle as a length-prefixed string.
 */
package oracle.xdo.delivery.ssh2.sftp.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * SSH_FXP_CLOSE: closes a file or directory handle.
 */
public class SshFxpClose extends SshFxpRequest
{
  private byte[] mHandle;

  public SshFxpClose(UnsignedInteger32 pReqID, byte[] pHandle)
  {
    super(4, pReqID);
    mHandle = pHandle;
  }

  protected void writeFields(ByteArrayWriter pBaw) throws IOException
  {
    pBaw.writeBinaryString(mHandle);
  }
}
