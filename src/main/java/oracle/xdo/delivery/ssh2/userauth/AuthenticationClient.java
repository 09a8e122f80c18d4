package oracle.xdo.delivery.ssh2.userauth;

import java.io.IOException;

import oracle.xdo.delivery.DeliveryUtil;
import oracle.xdo.delivery.ssh2.SSHConstants;
import oracle.xdo.delivery.ssh2.SshException;
import oracle.xdo.delivery.ssh2.transport.MessageProcessor;
import oracle.xdo.delivery.ssh2.userauth.messages.SshUserAuthFailure;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

/**
 * Client side of the user authentication protocol (RFC 4252) with the "password" method, for the
 * "ssh-connection" service. Runs once the transport has been given the "ssh-userauth" service.
 */
public class AuthenticationClient implements SSHConstants
{
  private MessageProcessor mMessageProcessor;
  private String mUserName;
  private String mPassword;

  public AuthenticationClient(MessageProcessor pMessageProcessor, String pUserName, String pPassword)
  {
    mMessageProcessor = pMessageProcessor;
    mUserName = pUserName;
    mPassword = pPassword;
  }

  /**
   * Sends the password request and reads the answer: true on SSH_MSG_USERAUTH_SUCCESS, false
   * when the server refuses the user or password.
   */
  public boolean authenticateClient() throws SSHAuthenticationException
  {
    try
    {
      ByteArrayWriter baw = new ByteArrayWriter();
      baw.write(SSH_MSG_USERAUTH_REQUEST);
      baw.writeString(mUserName);
      baw.writeString("ssh-connection");
      baw.writeString("password");
      // FALSE marks a plain password login, not a password change, so no new password follows.
      baw.writeBoolean(false);
      baw.writeString(mPassword);
      byte[] result = mMessageProcessor.sendEncryptedMessage(baw);
      // Loops until success or failure. Banner, ignore, debug and unimplemented messages may
      // arrive first, and each is skipped by reading the next packet.
      while (true)
      {
        // packet length (4 bytes) and padding length (1 byte) come before the message number
        int type = result[5];
        if (type == SSH_MSG_USERAUTH_SUCCESS)
        {
          DeliveryUtil.log(this, "User " + mUserName + " authenticated", 1, null);
          return true;
        }
        if (type == SSH_MSG_USERAUTH_FAILURE)
        {
          ByteArrayReader bar = new ByteArrayReader(result);
          // 6 is the packet length (4), the padding length (1) and the message number (1). This
          // leaves the reader at the list of methods.
          bar.skip(6);
          SshUserAuthFailure failure = new SshUserAuthFailure(bar);
          DeliveryUtil.log(this, "Authentication of " + mUserName + " failed; methods that can continue: "
                           + failure.getAuthentications(), 4, null);
          // A refused user or password is a normal result, not an exception.
          return false;
        }
        if (type != SSH_MSG_USERAUTH_BANNER && type != SSH_MSG_IGNORE && type != SSH_MSG_UNIMPLEMENTED
            && type != SSH_MSG_DEBUG)
        {
          // Any other message type ends authentication.
          throw new SSHAuthenticationException("Unexpected message " + type + " during authentication");
        }
        result = mMessageProcessor.readEncryptedMessage(mMessageProcessor.getTransportProtocolInputStream());
      }
    }
    catch (SSHAuthenticationException e)
    {
      // Rethrown as is so that the SshException clause below, its parent type, does not wrap it
      // again.
      throw e;
    }
    catch (SshException e)
    {
      // Transport and I/O errors surface as SSHAuthenticationException, which keeps only the
      // message and drops the cause.
      throw new SSHAuthenticationException(e.getMessage());
    }
    catch (IOException e)
    {
      throw new SSHAuthenticationException(e.getMessage());
    }
  }
}
