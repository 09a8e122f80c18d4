/*
 * Creates the e-mail request and its handler as a pair, with a new instance on every call.
 * getFactory() returns this same object.
 */
package oracle.xdo.delivery.smtp;

import oracle.xdo.delivery.DeliveryRequest;
import oracle.xdo.delivery.DeliveryRequestFactory;
import oracle.xdo.delivery.DeliveryRequestHandler;

/**
 * Factory for the e-mail (smtp_email) delivery type.
 */
public class SMTPDeliveryRequestFactory implements DeliveryRequestFactory
{
  public DeliveryRequest createRequest()
  {
    return new SMTPDeliveryRequest();
  }

  public DeliveryRequestHandler createRequestHandler()
  {
    return new SMTPDeliveryRequestHandler();
  }

  public DeliveryRequestFactory getFactory()
  {
    return this;
  }
}
