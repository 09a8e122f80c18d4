/*
 * Builds SSH_MSG_SERVICE_REQUEST, number 5: one byte for the number, then the service name as a
 * string.
 */
package oracle.xdo.delivery.ssh2.transport.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

/**
 * SSH_MSG_SERVICE_REQUEST naming a service such as "ssh-userauth".
 */
public class SshServiceRequest extends SSHMessage
{
  protected final static int SSH_MSG_SERVICE_REQUEST = 5;

  private String mServiceName;

  public SshServiceRequest(String pServiceName)
  {
    super(SSH_MSG_SERVICE_REQUEST);
    mServiceName = pServiceName;
  }

  public ByteArrayWriter constructByteArray() throws IOException
  {
    ByteArrayWriter baw = new ByteArrayWriter();
    baw.write(SSH_MSG_SERVICE_REQUEST);
    // A null name is written as a zero-length string. The UTF-8 bytes are prefixed with their
    // uint32 length.
    baw.writeString(mServiceName);
    return baw;
  }

  public SSHMessage decryptMessage(ByteArrayReader pBar)
  {
    return null;
  }
}
