/*
 * Parses the server's SSH_MSG_SERVICE_ACCEPT, number 6, whose only field is the accepted service
 * name. constructByteArray writes that number and the name back out.
 */
package oracle.xdo.delivery.ssh2.transport.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

/**
 * SSH_MSG_SERVICE_ACCEPT naming the service that the server accepted.
 */
public class SshMsgServiceAccept extends SSHMessage
{
  protected final static int SSH_MSG_SERVICE_ACCEPT = 6;

  private String mServiceName;

  /**
   * The reader must be positioned after the message-number byte. A length beyond the data left, or
   * a read error, becomes SSHMessageException.
   */
  public SshMsgServiceAccept(ByteArrayReader pBar) throws SSHMessageException
  {
    super(SSH_MSG_SERVICE_ACCEPT);
    try
    {
      mServiceName = pBar.readString();
    }
    catch (IOException e)
    {
      throw new SSHMessageException("Error in decrypting message");
    }
  }

  public ByteArrayWriter constructByteArray() throws IOException
  {
    ByteArrayWriter baw = new ByteArrayWriter();
    baw.write(SSH_MSG_SERVICE_ACCEPT);
    baw.writeString(mServiceName);
    return baw;
  }

  public SSHMessage decryptMessage(ByteArrayReader pBar)
  {
    return null;
  }

  public String getServiceName()
  {
    return mServiceName;
  }
}
