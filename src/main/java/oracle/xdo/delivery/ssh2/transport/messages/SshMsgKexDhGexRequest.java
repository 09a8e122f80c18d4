package oracle.xdo.delivery.ssh2.transport.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.SshException;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * Asks for a group size range: minimum, preferred (n) and maximum, each an unsigned 32-bit value.
 */
public class SshMsgKexDhGexRequest extends SSHMessage
{

private UnsignedInteger32 mMin;
private UnsignedInteger32 mN;
private UnsignedInteger32 mMax;

protected final static int SSH_MSG_KEY_DH_GRX_REQUEST = 34;

/**
 * A convenience constructor.
 * @param min The minimum value.
 * @param n The preferred value.
 * @param max The maximum value.
 */
public SshMsgKexDhGexRequest(UnsignedInteger32 min, UnsignedInteger32 n, UnsignedInteger32 max)
{
    super(SSH_MSG_KEY_DH_GRX_REQUEST);
    mMin = min;
    mN = n;
    mMax = max;
}

/**
 * Constructs a KexDhGexRequest message.
 * @param pBar The ByteArrayReader object representing the KexDhGexRequest message.
 * @throws SSHMessageException if exception is encountered.
 */
public SshMsgKexDhGexRequest(ByteArrayReader pBar) throws SSHMessageException
{
    super(SSH_MSG_KEY_DH_GRX_REQUEST);
    try
    {
        // Read order is min, n, max, matching constructByteArray.
        mMin = pBar.readUINT32();
        mN = pBar.readUINT32();
        mMax = pBar.readUINT32();
    }
    catch(IOException ie)
    {
        throw new SSHMessageException("Error in decrypting message");
    }
}

public ByteArrayWriter constructByteArray() throws SshException
{
    ByteArrayWriter baw = new ByteArrayWriter();
    baw.write(SSH_MSG_KEY_DH_GRX_REQUEST);
    // Only the UINT32 writes are guarded; any IOException is rethrown as SshException with its
    // message text kept.
    try
    {
        baw.writeUINT32(mMin);
        baw.writeUINT32(mN);
        baw.writeUINT32(mMax);
    }
    catch(IOException ioe)
    {
        throw new SshException("Error writing message data: "+ioe.getMessage());
    }
    return baw;
}

public SSHMessage decryptMessage(ByteArrayReader pBar)
{
    return null;
}
}
