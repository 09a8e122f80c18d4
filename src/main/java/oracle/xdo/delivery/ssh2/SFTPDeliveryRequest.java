package oracle.xdo.delivery.ssh2;

import oracle.xdo.delivery.AbstractDeliveryRequest;

/**
 * Delivery request for the sftp delivery type: the document is stored as SFTP_REMOTE_FILENAME
 * in SFTP_REMOTE_DIRECTORY of the SSH server SFTP_HOST.
 */
public class SFTPDeliveryRequest extends AbstractDeliveryRequest implements SFTPPropertyDefinitions
{
  /**
   * SFTP_PASSWORD is required because password is the only authentication the handler carries out.
   */
  private static final String[] MANDATORY_PROPS = {SFTP_HOST, SSH_USERNAME, SFTP_PASSWORD, SFTP_REMOTE_FILENAME};

  private static final String[] OPTIONAL_PROPS = {SFTP_PORT, SFTP_AUTH_TYPE, SFTP_REMOTE_DIRECTORY,
                                                  SFTP_HOST_KEY_FINGERPRINT};

  public String[] getMandatoryProperties()
  {
    return MANDATORY_PROPS;
  }

  public String[] getOptionalProperties()
  {
    return OPTIONAL_PROPS;
  }
}
