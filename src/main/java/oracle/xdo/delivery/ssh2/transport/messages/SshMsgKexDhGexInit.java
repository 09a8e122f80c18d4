package oracle.xdo.delivery.ssh2.transport.messages;

import java.io.IOException;
import java.math.BigInteger;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

/**
 * Group exchange init message carrying the client's public value e.
 */
public class SshMsgKexDhGexInit extends SSHMessage
{

private BigInteger mE;

protected final static int SSH_MSG_KEY_DH_GEX_INIT = 32;

/**
 * Convenience constructor.
 * @param e The big integer representation of e.
 */
public SshMsgKexDhGexInit(BigInteger e)
{
    super(SSH_MSG_KEY_DH_GEX_INIT);
    mE = e;
}

/**
 * Constructs an SSH KexDhGexInit message.
 * @param pBar The ByteArrayReader object representing the KexDhGexInit message.
 * @throws SSHMessageException if exception is encountered.
 */
public SshMsgKexDhGexInit(ByteArrayReader pBar) throws SSHMessageException
{
    super(SSH_MSG_KEY_DH_GEX_INIT);
    try
    {
        // e is the only payload field, read as a single big integer.
        mE = pBar.readBigInteger();
    }
    catch(IOException ie)
    {
        throw new SSHMessageException("Error in decrypting message");
    }
}

public ByteArrayWriter constructByteArray() throws Exception
{
    ByteArrayWriter baw = new ByteArrayWriter();
    // The type byte is followed only by e.
    baw.write(SSH_MSG_KEY_DH_GEX_INIT);
    baw.writeBigInteger(mE);
    return baw;
}

public SSHMessage decryptMessage(ByteArrayReader pBar)
{
    return null;
}
}
