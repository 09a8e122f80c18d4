package oracle.xdo.delivery.ssh2.transport.messages;

import java.io.IOException;
import java.math.BigInteger;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

/**
 * Group exchange message carrying the prime p and generator g. Its type number 31 equals
 * SshMsgKexDhReply's, so the type alone cannot tell the two apart.
 */
public class SshMsgKexDhGexGroup extends SSHMessage
{

private BigInteger mP;
private BigInteger mG;

protected final static int SSH_MSG_KEY_DH_GEX_GROUP = 31;

/**
 * Convenience constructor.
 * @param p The big integer representation of p.
 * @param g The big integer representation of g.
 */
public SshMsgKexDhGexGroup(BigInteger p, BigInteger g)
{
    super(SSH_MSG_KEY_DH_GEX_GROUP);
    mP = p;
    mG = g;
}

/**
 * Constructs the KexDhGexGroup message.
 * @param pBar The ByteArrayReader object representing the KexDhGexGroup message.
 * @throws SSHMessageException if exception is encountered.
 */
public SshMsgKexDhGexGroup(ByteArrayReader pBar) throws SSHMessageException
{
    super(SSH_MSG_KEY_DH_GEX_GROUP);
    try
    {
        // p is read before g; constructByteArray writes them in the same order.
        mP = pBar.readBigInteger();
        mG = pBar.readBigInteger();
    }
    catch(IOException ie)
    {
        throw new SSHMessageException("Error in decrypting message");
    }
}

public ByteArrayWriter constructByteArray() throws Exception
{
    ByteArrayWriter baw = new ByteArrayWriter();
    baw.write(SSH_MSG_KEY_DH_GEX_GROUP);
    baw.writeBigInteger(mP);
    baw.writeBigInteger(mG);
    return baw;
}

public SSHMessage decryptMessage(ByteArrayReader pBar)
{
    return null;
}

public BigInteger getP()
{
    return mP;
}

public BigInteger getG()
{
    return mG;
}
}
