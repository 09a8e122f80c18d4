package oracle.xdo.delivery.ssh2.sftp.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.sftp.FileAttributes;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * SSH_FXP_OPEN: opens or creates a file with the given pflags (read 1, write 2, append 4, create
 * 8, truncate 16) and attributes.
 */
public class SshFxpOpen extends SshFxpRequest
{
  private String mPath;
  private UnsignedInteger32 mFlags;
  private FileAttributes mAttributes;

  public SshFxpOpen(UnsignedInteger32 pReqID, String pPath, UnsignedInteger32 pFlags, FileAttributes pAttributes)
  {
    // 3 is the SSH_FXP_OPEN type.
    super(3, pReqID);
    mPath = pPath;
    mFlags = pFlags;
    mAttributes = pAttributes;
  }

  protected void writeFields(ByteArrayWriter pBaw) throws IOException
  {
    pBaw.writeString(mPath);
    // The pflags bits combine, e.g. write, create and truncate give 2 + 8 + 16 = 26.
    pBaw.writeUINT32(mFlags);
    // Attributes are always written, even if only a zero flags word.
    mAttributes.write(pBaw);
  }
}
