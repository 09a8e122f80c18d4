package oracle.xdo.delivery.ssh2.sftp.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * SSH_FXP_REALPATH: asks the server for the absolute form of a path.
 */
public class SshFxpRealPath extends SshFxpRequest
{
  private String mPath;

  public SshFxpRealPath(UnsignedInteger32 pReqID, String pPath)
  {
    // 16 is the SSH_FXP_REALPATH type number. The path is written as a UTF-8 string.
    super(16, pReqID);
    mPath = pPath;
  }

  protected void writeFields(ByteArrayWriter pBaw) throws IOException
  {
    pBaw.writeString(mPath);
  }
}
