/*
 * Builds the client's SSH_MSG_KEXDH_INIT payload: the message number 30 followed by the public
 * value e as an mpint.
 */
package oracle.xdo.delivery.ssh2.transport.messages;

import java.io.IOException;
import java.math.BigInteger;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

/**
 * SSH_MSG_KEXDH_INIT carrying the client's public value e (RFC 4253 section 8).
 */
public class SshMsgKexDhInit extends SSHMessage
{
  protected final static int SSH_MSG_KEXDH_INIT = 30;

  private BigInteger mE;

  public SshMsgKexDhInit(BigInteger pE)
  {
    super(SSH_MSG_KEXDH_INIT);
    mE = pE;
  }

  public ByteArrayWriter constructByteArray() throws IOException
  {
    ByteArrayWriter baw = new ByteArrayWriter();
    // The message number goes first, as one byte: ByteArrayOutputStream.write(int) keeps only the
    // low eight bits of 30.
    baw.write(SSH_MSG_KEXDH_INIT);
    // Zero is written as an empty string. A positive e whose top bit is set gets a leading zero
    // byte from toByteArray.
    baw.writeBigInteger(mE);
    return baw;
  }

  public SSHMessage decryptMessage(ByteArrayReader pBar)
  {
    return null;
  }
}
