package oracle.xdo.delivery.ssh2.sftp;

import oracle.xdo.delivery.ssh2.SshException;
import oracle.xdo.delivery.ssh2.connection.ConnectionClient;
import oracle.xdo.delivery.ssh2.transport.TransportProtocolClient;
import oracle.xdo.delivery.ssh2.userauth.AuthenticationClient;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * Command-line SFTP transfer, which the SFTP GUI client also runs:
 * <pre>java oracle.xdo.delivery.ssh2.sftp.SFTPUtil host port user password GET|PUT remote-file local-file</pre>
 */
public class SFTPUtil
{
  public static void main(String[] args) throws Exception
  {
    // Anything other than seven arguments only prints the usage. The port must parse as an int.
    if (args.length != 7)
    {
      System.err.println("Usage: SFTPUtil host port user password GET|PUT remote-file local-file");
      return;
    }
    TransportProtocolClient tpc = new TransportProtocolClient(args[0], Integer.parseInt(args[1]));
    try
    {
      ConnectionClient cc = new ConnectionClient(tpc.getMessageProcessor());
      SftpClient sftp = connect(tpc, cc, args[2], args[3]);
      // GET in any case downloads, and any other word uploads.
      if ("GET".equalsIgnoreCase(args[4]))
        sftp.get(new UnsignedInteger32(1), args[5], args[6]);
      else
        sftp.put(new UnsignedInteger32(1), args[5], args[6]);
      // This close runs only after a transfer that did not throw. The finally block stops the
      // transport either way.
      tpc.close(cc);
    }
    finally
    {
      tpc.stopTransportProtocol();
    }
  }

  /**
   * Exchanges versions and keys, authenticates with the password and starts the sftp
   * subsystem on a new session channel.
   */
  public static SftpClient connect(TransportProtocolClient pClient, ConnectionClient pConnection,
                                   String pUser, String pPassword) throws Exception
  {
    // The order matters. Keys must be exchanged before authentication, and authentication must
    // succeed before the sftp channel is opened.
    pClient.startTransportProtocol();
    if (!pClient.authenticate(new AuthenticationClient(pClient.getMessageProcessor(), pUser, pPassword)))
      throw new SshException("Authentication failed for user " + pUser);
    SftpClient sftp = pClient.startSFTPClient(pConnection);
    if (sftp == null)
      throw new SshException("The sftp subsystem could not be started");
    return sftp;
  }

  /** Fraction of the current transfer done, 0.0 to 1.0. */
  public static double getProgress()
  {
    // The value is that of the transfer now running in SftpClient.
    return SftpClient.getProgess();
  }
}
