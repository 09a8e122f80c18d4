/*
 * Supplies the ODCS delivery type with new requests and handlers.
 */
package oracle.xdo.delivery.odcs;

import oracle.xdo.delivery.DeliveryRequest;
import oracle.xdo.delivery.DeliveryRequestFactory;
import oracle.xdo.delivery.DeliveryRequestHandler;

public class ODCSRequestFactory implements DeliveryRequestFactory {

    //Creates the request with default attributes
    public DeliveryRequest createRequest() {
        return new ODCSDeliveryRequest();
    }

    //Create RequestHandler
    public DeliveryRequestHandler createRequestHandler() {
        return new ODCSRequestHandler();
    }

    /**
     * Returns this same instance rather than creating a new factory.
     */
    public DeliveryRequestFactory getFactory() {
        return this;
    }
}
