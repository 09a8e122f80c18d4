package oracle.xdo.delivery.ssh2.connection.messages;

import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * "shell" channel request (RFC 4254 section 6.5): starts the user's shell.
 */
public class SshShellRequest extends SshChannelRequest
{
  public SshShellRequest(UnsignedInteger32 pRecipientChannel, boolean pWantReply)
  {
    // A shell request carries no request-specific data, hence null.
    super(pRecipientChannel.longValue(), "shell", pWantReply, null);
  }
}
