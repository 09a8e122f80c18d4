/*
 * Converts one key exchange reply message of type 33 between fields and bytes. constructByteArray
 * writes the type byte, then the host key, the server value and the signature. The reading
 * constructor and decryptMessage read those three fields back in the same order, from a reader
 * that is already past the type byte. The no-argument constructor leaves every field null until
 * decryptMessage fills them.
 */
package oracle.xdo.delivery.ssh2.transport.messages;

import java.io.IOException;
import java.math.BigInteger;

import oracle.xdo.delivery.DeliveryUtil;
import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

public class SshMsgKexDhGexReply extends SSHMessage
{

private byte[] mServerHostKey;
private BigInteger mServerSecret;
private byte[] mSignature;

protected final static int SSH_MSG_KEY_DH_GEX_REPLY = 33;

/**
 * A convenience constructor.
 */
public SshMsgKexDhGexReply()
{
    super(SSH_MSG_KEY_DH_GEX_REPLY);
}

/**
 * Creates an instance of the SSH SshMsgKexDhGexReply message.
 * @param pHostKey The host key.
 * @param pSecret The secret key.
 * @param pSign The signature.
 */
public SshMsgKexDhGexReply(byte[] pHostKey, BigInteger pSecret, byte[] pSign)
{
    super(SSH_MSG_KEY_DH_GEX_REPLY);
    mServerHostKey = pHostKey;
    mServerSecret = pSecret;
    mSignature = pSign;
}

/**
 * Constructs an SshMsgKexDhGexReply message.
 * @param pBar The ByteArrayReader object representing the SshMsgKexDhGexReply message.
 * @throws SSHMessageException if exception occurs.
 */
public SshMsgKexDhGexReply(ByteArrayReader pBar) throws SSHMessageException
{
    super(SSH_MSG_KEY_DH_GEX_REPLY);
    try
    {
        mServerHostKey = pBar.readBinaryString();
        mServerSecret = pBar.readBigInteger();
        // These reads must stay in the order constructByteArray writes the fields, since each read
        // starts where the previous one stopped.
        mSignature = pBar.readBinaryString();
    }
    catch(IOException ie)
    {
        throw new SSHMessageException("Error in decrypting message");
    }
}

public ByteArrayWriter constructByteArray() throws Exception
{
    ByteArrayWriter baw = new ByteArrayWriter();
    baw.write(SSH_MSG_KEY_DH_GEX_REPLY);
    baw.writeBinaryString(mServerHostKey);
    baw.writeBigInteger(mServerSecret);
    baw.writeBinaryString(mSignature);
    return baw;
}

/**
 * Unlike the reading constructor, this reports a read failure by logging it and returning null
 * rather than throwing. Fields read before the failure stay overwritten.
 */
public SSHMessage decryptMessage(ByteArrayReader pBar)
{
 try
 {
     mServerHostKey = pBar.readBinaryString();
     mServerSecret = pBar.readBigInteger();
     mSignature = pBar.readBinaryString();
 }
 catch(IOException ie)
 {
     DeliveryUtil.log(this, "Error in decrypting message.", 1, null);
     return null;
 }
    return this;
}

public byte[] getServerHostKey()
{
    return mServerHostKey;
}

public BigInteger getServerSecret()
{
    return mServerSecret;
}

public byte[] getSignature()
{
    return mSignature;
}
}
