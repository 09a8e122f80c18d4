/*
 * Builds SSH_FXP_RMDIR, type 15, carrying the path of the directory to remove after the base class
 * has written the type and request id.
 */
package oracle.xdo.delivery.ssh2.sftp.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * SSH_FXP_RMDIR: removes a directory.
 */
public class SshFxpRmdir extends SshFxpRequest
{
  private String mPath;

  public SshFxpRmdir(UnsignedInteger32 pReqID, String pPath)
  {
    super(15, pReqID);
    mPath = pPath;
  }

  protected void writeFields(ByteArrayWriter pBaw) throws IOException
  {
    pBaw.writeString(mPath);
  }
}
