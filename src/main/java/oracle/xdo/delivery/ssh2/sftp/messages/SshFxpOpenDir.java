/*
 * Builds SSH_FXP_OPENDIR, type 11, carrying just the path; the handle the server returns feeds
 * readdir and close requests.
 */
package oracle.xdo.delivery.ssh2.sftp.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * SSH_FXP_OPENDIR: opens a directory for listing.
 */
public class SshFxpOpenDir extends SshFxpRequest
{
  private String mPath;

  public SshFxpOpenDir(UnsignedInteger32 pReqID, String pPath)
  {
    super(11, pReqID);
    mPath = pPath;
  }

  protected void writeFields(ByteArrayWriter pBaw) throws IOException
  {
    pBaw.writeString(mPath);
  }
}
