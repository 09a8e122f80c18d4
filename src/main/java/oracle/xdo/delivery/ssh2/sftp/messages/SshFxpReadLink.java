/*
 * Builds SSH_FXP_READLINK, type 19, carrying the link path; the target comes back as an
 * SSH_FXP_NAME reply.
 */
package oracle.xdo.delivery.ssh2.sftp.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * SSH_FXP_READLINK: asks for the target of a symbolic link.
 */
public class SshFxpReadLink extends SshFxpRequest
{
  private String mPath;

  public SshFxpReadLink(UnsignedInteger32 pReqID, String pPath)
  {
    super(19, pReqID);
    mPath = pPath;
  }

  protected void writeFields(ByteArrayWriter pBaw) throws IOException
  {
    pBaw.writeString(mPath);
  }
}
