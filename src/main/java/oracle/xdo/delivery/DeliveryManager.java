package oracle.xdo.delivery;

import java.util.Hashtable;

/**
 * Makes delivery requests. createRequest(type) loads the factory of the channel that serves
 * the type, and hands the request its type, id and request handler.
 */
public class DeliveryManager implements DeliveryTypeDefinitions
{
  // Request type and the factory class of its channel.
  private static final String[][] FACTORIES = {
    {TYPE_SMTP_EMAIL, "oracle.xdo.delivery.smtp.SMTPDeliveryRequestFactory"},
    {TYPE_IPP_PRINTER, "oracle.xdo.delivery.ipp.IPPDeliveryRequestFactory"},
    {TYPE_IPP_FAX, "oracle.xdo.delivery.ipp.IPPDeliveryRequestFactory"},
    {TYPE_FTP, "oracle.xdo.delivery.ftp.FTPDeliveryRequestFactory"},
    {TYPE_SFTP, "oracle.xdo.delivery.ssh2.SFTPDeliveryRequestFactory"},
    {TYPE_WEBDAV, "oracle.xdo.delivery.webdav.WebDAVDeliveryRequestFactory"},
    {TYPE_HTTP, "oracle.xdo.delivery.http.HTTPDeliveryRequestFactory"},
    {TYPE_FILE, "oracle.xdo.delivery.file.FileDeliveryRequestFactory"},
    {TYPE_LOCAL, "oracle.xdo.delivery.local.LocalDeliveryRequestFactory"},
    {TYPE_AS2, "oracle.xdo.delivery.as2.AS2DeliveryRequestFactory"},
    {TYPE_ODCS, "oracle.xdo.delivery.odcs.ODCSRequestFactory"},
    {TYPE_LPD, "oracle.xdo.delivery.lpd.LPDDeliveryRequestFactory"}};

  /**
   * Factories already loaded, by request type; it is also the lock for sRequestId.
   */
  private static final Hashtable sFactories = new Hashtable();
  /**
   * Shared by all managers; ids start at 1 and wrap after Integer.MAX_VALUE.
   */
  private static int sRequestId = 0;

  public DeliveryManager()
  {
  }

  /**
   * Creates a request of the given type, e.g. "smtp_email".
   * @throws UndefinedRequestTypeException if no channel serves the type
   */
  public DeliveryRequest createRequest(String type) throws DeliveryException
  {
    DeliveryRequestFactory factory = getFactory(type);
    // The factory must produce an AbstractDeliveryRequest; any other request fails the cast.
    AbstractDeliveryRequest req = (AbstractDeliveryRequest) factory.createRequest();
    req.setType(type);
    req.setRequestHandler(factory.createRequestHandler());
    synchronized (sFactories)
    {
      req.setRequestId(++sRequestId);
    }
    return req;
  }

  /** Name of the configured default server of a request type, or null. */
  public String getDefaultServerName(String type)
  {
    return DeliveryConfigReader.getConfig().getDefaultServerName(type);
  }

  /** Reads the delivery configuration from the given file. */
  public static void reloadConfig(String configFile)
  {
    DeliveryConfigReader.reloadConfig(configFile);
  }

  private static DeliveryRequestFactory getFactory(String type) throws DeliveryException
  {
    // Loading under the lock means each type is loaded at most once.
    synchronized (sFactories)
    {
      DeliveryRequestFactory f = (DeliveryRequestFactory) sFactories.get(type);
      if (f != null)
        return f;
      for (int i = 0; i < FACTORIES.length; i++)
      {
        if (FACTORIES[i][0].equals(type))
        {
          try
          {
            // The factory used is the one returned by getFactory() on the new instance.
            f = ((DeliveryRequestFactory) Class.forName(FACTORIES[i][1]).newInstance()).getFactory();
          }
          catch (ClassNotFoundException e)
          {
            throw new UndefinedRequestTypeException("No channel is installed for the request type : " + type);
          }
          catch (Exception e)
          {
            throw new DeliveryException(e);
          }
          // Only successes are cached, so after a failure a later call tries loading again.
          sFactories.put(type, f);
          return f;
        }
      }
    }
    // Reached for types that are not in FACTORIES.
    throw new UndefinedRequestTypeException("Undefined request type : " + type);
  }
}
