/*
 * Supplies the IPP types to the delivery framework: createRequest returns a new IPPDeliveryRequest
 * with its defaults, createRequestHandler returns a new IPPDeliveryRequestHandler, and getFactory
 * returns this instance.
 */
package oracle.xdo.delivery.ipp;

import oracle.xdo.delivery.DeliveryRequest;
import oracle.xdo.delivery.DeliveryRequestFactory;
import oracle.xdo.delivery.DeliveryRequestHandler;

public class IPPDeliveryRequestFactory implements DeliveryRequestFactory {
    public IPPDeliveryRequestFactory() {
        super();
    }

    public DeliveryRequest createRequest() {
        return new IPPDeliveryRequest();
    }

    public DeliveryRequestHandler createRequestHandler() {
        return new IPPDeliveryRequestHandler();
    }

    public DeliveryRequestFactory getFactory() {
        return this;
    }
}
