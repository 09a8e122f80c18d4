/*
 * Converts a key exchange reply of type 31 between fields and bytes, using the same layout as the
 * type 33 reply: host key as a binary string, server value as a big integer, signature as a binary
 * string. Received bytes are parsed either by the reading constructor, which throws
 * SSHMessageException on failure, or by decryptMessage on an instance from the no-argument
 * constructor, which returns this or null. constructByteArray prefixes the type byte that the
 * readers expect to have been consumed already.
 */
package oracle.xdo.delivery.ssh2.transport.messages;

import java.io.IOException;
import java.math.BigInteger;

import oracle.xdo.delivery.DeliveryUtil;
import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

public class SshMsgKexDhReply extends SSHMessage
{

private byte[] mServerHostKey;
private BigInteger mServerSecret;
private byte[] mSignature;

protected final static int SSH_MSG_KEXDH_REPLY = 31;

/**
 * A convenience constructor.
 */
public SshMsgKexDhReply()
{
    super(SSH_MSG_KEXDH_REPLY);
}

/**
 * Creates an instance of the SSH SshMsgKexDhReply message.
 * @param pHostKey The host key.
 * @param pSecret The secret key.
 * @param pSign The signature.
 */
public SshMsgKexDhReply(byte[] pHostKey, BigInteger pSecret, byte[] pSign)
{
    super(SSH_MSG_KEXDH_REPLY);
    // The arrays are stored as given, not copied, so later changes by the caller show up in
    // getServerHostKey, getSignature and the written bytes.
    mServerHostKey = pHostKey;
    mServerSecret = pSecret;
    mSignature = pSign;
}

/**
 * Constructs an SshMsgKexDhReply message.
 * @param pBar The ByteArrayReader object representing the SshMsgKexDhReply message.
 * @throws SSHMessageException if exception occurs.
 */
public SshMsgKexDhReply(ByteArrayReader pBar) throws SSHMessageException
{
    super(SSH_MSG_KEXDH_REPLY);
    try
    {
        mServerHostKey = pBar.readBinaryString();
        mServerSecret = pBar.readBigInteger();
        mSignature = pBar.readBinaryString();
    }
    catch(IOException ie)
    {
        throw new SSHMessageException("Error in decrypting message");
    }
}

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
     // Null signals the failed read; fields read before it keep their new values.
     return null;
 }
    return this;
}

public ByteArrayWriter constructByteArray() throws Exception
{
    ByteArrayWriter baw = new ByteArrayWriter();
    baw.write(SSH_MSG_KEXDH_REPLY);
    baw.writeBinaryString(mServerHostKey);
    baw.writeBigInteger(mServerSecret);
    baw.writeBinaryString(mSignature);
    return baw;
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
