package oracle.xdo.delivery.ssh2.sftp.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * SSH_FXP_LSTAT: asks for the attributes of a path, without following a final symbolic link.
 * Version 3 carries no flags, so the flags are not sent.
 */
public class SshFxpLstat extends SshFxpRequest
{
  private String mPath;

  public SshFxpLstat(UnsignedInteger32 pReqID, String pPath, UnsignedInteger32 pFlags)
  {
    // 7 is the SSH_FXP_LSTAT type.
    super(7, pReqID);
    mPath = pPath;
  }

  protected void writeFields(ByteArrayWriter pBaw) throws IOException
  {
    pBaw.writeString(mPath);
  }
}
