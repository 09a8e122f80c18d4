/*
 * Binds the generic delivery factory to AS2: each create call returns a new AS2 request or a new
 * AS2 handler, and getFactory returns this same instance rather than a new one.
 */
package oracle.xdo.delivery.as2;

import oracle.xdo.delivery.DeliveryRequest;
import oracle.xdo.delivery.DeliveryRequestFactory;
import oracle.xdo.delivery.DeliveryRequestHandler;

/**
 * Factory Class to implement the AS2 Delivery Service
 *
 */
public class AS2DeliveryRequestFactory implements DeliveryRequestFactory {

	@Override
	public DeliveryRequest createRequest() {
		return new AS2DeliveryRequest();
	}

	@Override
	public DeliveryRequestHandler createRequestHandler() {
		return new AS2DeliveryRequestHandler();
	}

	@Override
	public DeliveryRequestFactory getFactory() {
		return this;
	}
}
