/*
 * Parses SSH_FXP_HANDLE in its constructor, from a reader positioned after the type byte: the
 * request id, then the handle string. getHandle passes the handle on to the requests that act on
 * an open file or directory, such as read, readdir, fsetstat and close.
 */
package oracle.xdo.delivery.ssh2.sftp.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * SSH_FXP_HANDLE: the handle of a file or directory that the server opened.
 */
public class SshFxpHandle extends SSHMessage
{
  private static final int SSH_FXP_HANDLE = 102;

  private UnsignedInteger32 mRequestID;
  private byte[] mHandle;

  public SshFxpHandle(ByteArrayReader pBar) throws SSHMessageException
  {
    super(SSH_FXP_HANDLE);
    try
    {
      mRequestID = pBar.readUINT32();
      mHandle = pBar.readBinaryString();
    }
    catch (IOException e)
    {
      throw new SSHMessageException("Error in decrypting message");
    }
  }

  public ByteArrayWriter constructByteArray() throws IOException
  {
    ByteArrayWriter baw = new ByteArrayWriter();
    baw.write(SSH_FXP_HANDLE);
    baw.writeUINT32(mRequestID);
    baw.writeBinaryString(mHandle);
    return baw;
  }

  /**
   * Parsing happens in the constructor, so this returns null.
   */
  public SSHMessage decryptMessage(ByteArrayReader pBar)
  {
    return null;
  }

  public byte[] getHandle()
  {
    return mHandle;
  }
}
