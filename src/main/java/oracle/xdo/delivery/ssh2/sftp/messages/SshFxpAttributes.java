/*
 * Parses the SSH_FXP_ATTRS reply. decryptMessage reads the request id and attributes from a reader
 * positioned after the type byte, and constructByteArray writes them back in that order. An
 * instance built empty needs decryptMessage before constructByteArray or getAttributes, which
 * would otherwise see null.
 */
package oracle.xdo.delivery.ssh2.sftp.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.sftp.FileAttributes;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * SSH_FXP_ATTRS: the attributes that a stat request returned.
 */
public class SshFxpAttributes extends SSHMessage
{
  private static final int SSH_FXP_ATTRS = 105;

  private UnsignedInteger32 mRequestID;
  private FileAttributes mAttributes;

  public SshFxpAttributes()
  {
    super(SSH_FXP_ATTRS);
  }

  public ByteArrayWriter constructByteArray() throws IOException
  {
    ByteArrayWriter baw = new ByteArrayWriter();
    baw.write(SSH_FXP_ATTRS);
    baw.writeUINT32(mRequestID);
    mAttributes.write(baw);
    return baw;
  }

  /** Reads the request id and the attributes into this message, which it returns. */
  public SSHMessage decryptMessage(ByteArrayReader pBar) throws IOException
  {
    mRequestID = pBar.readUINT32();
    // FileAttributes reads as many fields as its flags word calls for and leaves the reader after
    // them.
    mAttributes = new FileAttributes(pBar);
    return this;
  }

  public FileAttributes getAttributes()
  {
    return mAttributes;
  }
}
