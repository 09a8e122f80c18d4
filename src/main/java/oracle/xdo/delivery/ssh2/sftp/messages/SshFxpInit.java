/*
 * Builds SSH_FXP_INIT: type byte 1 and the version as a uint32, with no request id. It therefore
 * extends SSHMessage directly, since SshFxpRequest always writes an id.
 */
package oracle.xdo.delivery.ssh2.sftp.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

/**
 * SSH_FXP_INIT: starts the SFTP session with the protocol version the client asks for.
 */
public class SshFxpInit extends SSHMessage
{
  private static final int SSH_FXP_INIT = 1;

  private int mVersion;

  public SshFxpInit(int pVersion)
  {
    super(SSH_FXP_INIT);
    mVersion = pVersion;
  }

  public ByteArrayWriter constructByteArray() throws IOException
  {
    ByteArrayWriter baw = new ByteArrayWriter();
    baw.write(SSH_FXP_INIT);
    baw.writeInt(mVersion);
    return baw;
  }

  public SSHMessage decryptMessage(ByteArrayReader pBar)
  {
    return null;
  }
}
