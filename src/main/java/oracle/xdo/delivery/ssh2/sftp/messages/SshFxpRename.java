package oracle.xdo.delivery.ssh2.sftp.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * SSH_FXP_RENAME: renames a file or directory. Version 3 carries no flags, so the flags are not
 * sent.
 */
public class SshFxpRename extends SshFxpRequest
{
  private String mOldPath;
  private String mNewPath;

  /**
   * pFlags is accepted but not stored, so only the two paths reach the wire.
   */
  public SshFxpRename(UnsignedInteger32 pReqID, String pOldPath, String pNewPath, UnsignedInteger32 pFlags)
  {
    // 18 is the SSH_FXP_RENAME type number.
    super(18, pReqID);
    mOldPath = pOldPath;
    mNewPath = pNewPath;
  }

  protected void writeFields(ByteArrayWriter pBaw) throws IOException
  {
    // The old path goes before the new one. Swapping them renames in the other direction.
    pBaw.writeString(mOldPath);
    pBaw.writeString(mNewPath);
  }
}
