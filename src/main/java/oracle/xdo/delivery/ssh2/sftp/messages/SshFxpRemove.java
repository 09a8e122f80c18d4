/*
 * Builds SSH_FXP_REMOVE, type 13, carrying the path of the file to delete after the base class has
 * written the type and request id.
 */
package oracle.xdo.delivery.ssh2.sftp.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * SSH_FXP_REMOVE: removes a file.
 */
public class SshFxpRemove extends SshFxpRequest
{
  private String mPath;

  public SshFxpRemove(UnsignedInteger32 pReqID, String pPath)
  {
    super(13, pReqID);
    mPath = pPath;
  }

  protected void writeFields(ByteArrayWriter pBaw) throws IOException
  {
    pBaw.writeString(mPath);
  }
}
