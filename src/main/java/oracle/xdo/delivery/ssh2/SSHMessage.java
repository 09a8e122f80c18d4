package oracle.xdo.delivery.ssh2;

import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

/**
 * An SSH message (transport, authentication, connection or SFTP) with its message number.
 * constructByteArray() gives the payload to send, starting with the message number; messages
 * that are received are read from a reader placed just after their message number.
 */
public abstract class SSHMessage
{
  private final int mMessageType;

  protected SSHMessage(int pType)
  {
    mMessageType = pType;
  }

  public int getMessageType()
  {
    return mMessageType;
  }

  public abstract ByteArrayWriter constructByteArray() throws Exception;

  /**
   * Message classes that read themselves through a ByteArrayReader constructor return null here.
   */
  public abstract SSHMessage decryptMessage(ByteArrayReader pBar) throws Exception;
}
