package oracle.xdo.delivery.ssh2.sftp.messages;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.sftp.FileAttributes;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * SSH_FXP_NAME: names returned by a directory read, realpath or readlink, each with its long
 * form (as "ls -l" shows it) and attributes.
 */
public class SshFxpName extends SSHMessage
{
  private static final int SSH_FXP_NAME = 104;

  private UnsignedInteger32 mRequestID;
  // file name -> long name, in the order the server sent them
  private Map mLongFilenames = new LinkedHashMap();

  public SshFxpName(ByteArrayReader pBar) throws SSHMessageException
  {
    super(SSH_FXP_NAME);
    try
    {
      mRequestID = pBar.readUINT32();
      // A count of zero or less gives an empty map.
      for (long n = pBar.readInt(); n > 0; n--)
      {
        String name = pBar.readString();
        // A repeated name replaces the earlier long name but keeps its first place in the order.
        mLongFilenames.put(name, pBar.readString());
        // Read only to move past the attributes to the next name, and the values are dropped.
        new FileAttributes(pBar);
      }
    }
    catch (IOException e)
    {
      throw new SSHMessageException("Error in decrypting message");
    }
  }

  /** Only read from the server, never sent. */
  public ByteArrayWriter constructByteArray()
  {
    return null;
  }

  public SSHMessage decryptMessage(ByteArrayReader pBar)
  {
    return null;
  }

  /** @return the names, each mapped to its long name */
  public Map getLongFilenameMap()
  {
    return mLongFilenames;
  }

  /** The names, one a line; for readlink the link's target. */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    for (Iterator it = mLongFilenames.keySet().iterator(); it.hasNext(); )
      sb.append(sb.length() > 0 ? "\n" : "").append(it.next());
    return sb.toString();
  }
}
