/*
 * Builds SSH_FXP_MKDIR, type 14: the path, then the attributes for the new directory.
 */
package oracle.xdo.delivery.ssh2.sftp.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.sftp.FileAttributes;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * SSH_FXP_MKDIR: creates a directory with the given attributes.
 */
public class SshFxpMkdir extends SshFxpRequest
{
  private String mPath;
  private FileAttributes mAttributes;

  public SshFxpMkdir(UnsignedInteger32 pReqID, String pPath, FileAttributes pAttributes)
  {
    super(14, pReqID);
    mPath = pPath;
    mAttributes = pAttributes;
  }

  protected void writeFields(ByteArrayWriter pBaw) throws IOException
  {
    pBaw.writeString(mPath);
    // The attributes must not be null. After setPermissions("rwxr-x---") they carry flags 0x4 and
    // mode 0750, while an empty instance sends only a zero flags word.
    mAttributes.write(pBaw);
  }
}
