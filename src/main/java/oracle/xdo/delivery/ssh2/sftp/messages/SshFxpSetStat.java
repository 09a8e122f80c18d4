/*
 * Builds SSH_FXP_SETSTAT, type 9: like FSETSTAT, but it names the target by path rather than by an
 * open handle, followed by the attributes to apply.
 */
package oracle.xdo.delivery.ssh2.sftp.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.sftp.FileAttributes;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * SSH_FXP_SETSTAT: changes the attributes of a path.
 */
public class SshFxpSetStat extends SshFxpRequest
{
  private String mPath;
  private FileAttributes mAttributes;

  public SshFxpSetStat(UnsignedInteger32 pReqID, String pPath, FileAttributes pAttributes)
  {
    super(9, pReqID);
    mPath = pPath;
    mAttributes = pAttributes;
  }

  protected void writeFields(ByteArrayWriter pBaw) throws IOException
  {
    pBaw.writeString(mPath);
    // Only the fields whose values are set are written after the flags word.
    mAttributes.write(pBaw);
  }
}
