package oracle.xdo.delivery.ssh2.transport.messages;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

/**
 * SSH_MSG_NEWKEYS: the new keys are taken into use from here on. It has no fields.
 */
public class SshMsgNewKeys extends SSHMessage
{
  protected final static int SSH_MSG_NEWKEYS = 21;

  public SshMsgNewKeys()
  {
    super(SSH_MSG_NEWKEYS);
  }

  public ByteArrayWriter constructByteArray()
  {
    ByteArrayWriter baw = new ByteArrayWriter();
    baw.write(SSH_MSG_NEWKEYS);
    return baw;
  }

  public SSHMessage decryptMessage(ByteArrayReader pBar)
  {
    // With no fields there is nothing to read, so the instance itself is the decoded message.
    return this;
  }
}
