package oracle.xdo.delivery.ssh2.sftp.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * An SFTP request that the client sends: its type, its request id, then the fields that the
 * subclass writes.
 */
abstract class SshFxpRequest extends SSHMessage
{
  private UnsignedInteger32 mRequestID;

  protected SshFxpRequest(int pType, UnsignedInteger32 pRequestID)
  {
    super(pType);
    mRequestID = pRequestID;
  }

  protected abstract void writeFields(ByteArrayWriter pBaw) throws IOException;

  /**
   * Layout is one type byte, the uint32 request id, then the subclass fields. The server repeats
   * the id in its reply so that responses can be matched to requests.
   */
  public ByteArrayWriter constructByteArray() throws IOException
  {
    ByteArrayWriter baw = new ByteArrayWriter();
    baw.write(getMessageType());
    baw.writeUINT32(mRequestID);
    writeFields(baw);
    return baw;
  }

  public SSHMessage decryptMessage(ByteArrayReader pBar)
  {
    return null;
  }
}
