package oracle.xdo.batch.bursting;

import java.util.Vector;

/**
 * One delivery of a key in a delivery control file: the layout to use, the output format and
 * locale, and the channel - a batch delivery object (Message, Print, Fax, Ftp, Webdav) or, for
 * the FILE channel, the output path.
 */
public class DeliveryChannel
{
  public String key;
  public String id;
  public String channelType;
  public String template;
  public String locale;
  public String outputFormat;
  /**
   * This is null when the parser does not know the channel type.
   */
  public Object channel;
  public String outputFile;
  public Vector outputs = new Vector(1);

  /** key#id, the name under which a failed delivery is run again. */
  public String getRecoveryKey()
  {
    // Ids come from DeliveryXMLParser, numbered from 1 within each key; for example, the second
    // delivery of key A is A#2.
    return key + "#" + id;
  }
}
