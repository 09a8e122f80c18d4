package oracle.xdo.delivery.ssh2.sftp.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * SSH_FXP_DATA: the bytes that a read request returned.
 */
public class SshFxpData extends SSHMessage
{
  /**
   * Type 103 in SFTP version 3.
   */
  private static final int SSH_FXP_DATA = 103;

  private UnsignedInteger32 mRequestID;
  private byte[] mData;

  public SshFxpData()
  {
    super(SSH_FXP_DATA);
  }

  /**
   * decryptMessage must have run first, because until then the fields are null.
   */
  public ByteArrayWriter constructByteArray() throws IOException
  {
    ByteArrayWriter baw = new ByteArrayWriter();
    baw.write(SSH_FXP_DATA);
    baw.writeUINT32(mRequestID);
    baw.writeBinaryString(mData);
    return baw;
  }

  /** Reads the request id and the data into this message, which it returns. */
  public SSHMessage decryptMessage(ByteArrayReader pBar) throws IOException
  {
    mRequestID = pBar.readUINT32();
    // May hold fewer bytes than the read asked for.
    mData = pBar.readBinaryString();
    return this;
  }

  public byte[] getData()
  {
    return mData;
  }
}
