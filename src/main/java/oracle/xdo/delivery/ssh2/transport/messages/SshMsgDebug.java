package oracle.xdo.delivery.ssh2.transport.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

/**
 * Represents the SSH message that is mainly used for debugging service of the SSH server.
 */
public class SshMsgDebug extends SSHMessage
{
private boolean mAlwaysDisplay;
private String mMessage;
private String mLanguage;
/**
 * The Byte array representation of the Debug message.
 */
protected final static int SSH_MSG_DEBUG = 0x04;

/**
 * The object is constructed and the type set to the given argument.
 * @param pType The type of message.
 */
public SshMsgDebug(int pType)
{
    super(pType);
}

/**
 * Constructs the Debug message.
 * @param pBar The ByteArrayReader object representing the Debug message.
 * @throws SSHMessageException if error in reading the byte[] array.
 */
public SshMsgDebug(ByteArrayReader pBar) throws SSHMessageException
{
    super(SSH_MSG_DEBUG);
    try
    {
       // The boolean arrives as a single byte; any non-zero value is taken as true, so only 0
       // means false.
       int i = pBar.read();
       if(0 == i)
       {
          mAlwaysDisplay = false;
       }
       else
       {
           mAlwaysDisplay = true;
       }
        // Message and language tag must be read in this order, since each string is
        // length-prefixed and consumed in sequence.
        mMessage = pBar.readString();
        mLanguage = pBar.readString();
    }
    catch(IOException ie)
    {
        // Any read failure, including a truncated payload, surfaces as SSHMessageException; the
        // original IOException is not chained.
        throw new SSHMessageException("Error in decrypting message");
    }
}

/**
 * Returns null, so this message cannot be serialized for sending; it is only ever parsed from
 * input.
 */
public ByteArrayWriter constructByteArray() throws Exception
{
    return null;
}

public SSHMessage decryptMessage(ByteArrayReader pBar)
{
    return null;
}

/**
 * Tells if the SSH server wants the user to display the contents of the
 * message always.
 * @return True if the message needs to be displayed always.
 */
public boolean isAlwaysDisplay()
{
    return mAlwaysDisplay;
}

/**
 * Returns the language string.
 * @return The language string.
 */
public String getLanguage()
{
    return mLanguage;
}

/**
 * The message includes some data that can be displayed to the user.
 * @return The actual message data.
 */
public String getMessage()
{
    return mMessage;
}
}
