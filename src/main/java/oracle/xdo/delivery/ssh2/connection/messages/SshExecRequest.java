/*
 * Builds an "exec" channel request whose type-specific data is the command, encoded as a string.
 */
package oracle.xdo.delivery.ssh2.connection.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

/**
 * "exec" channel request (RFC 4254 section 6.5): runs a command on the server.
 */
public class SshExecRequest extends SshChannelRequest
{
  public SshExecRequest(int pRecipientChannel, boolean pWantReply, String pCommand) throws IOException
  {
    // The command must be encoded by a static helper, because Java requires the call to super to
    // come first in a constructor.
    super(pRecipientChannel, "exec", pWantReply, command(pCommand));
  }

  private static byte[] command(String pCommand) throws IOException
  {
    ByteArrayWriter baw = new ByteArrayWriter();
    baw.writeString(pCommand);
    return baw.toByteArray();
  }
}
