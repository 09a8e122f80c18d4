/*
 * Configures a delivery request for AS2 over HTTP. It supplies the mandatory and optional property
 * keys, presets HTTP settings in the constructor, and each submit variant adds one more property
 * before handing off to the inherited submit. Keys take the form NAME:Type, naming both the
 * property and its expected type.
 */
package oracle.xdo.delivery.as2;

import oracle.xdo.delivery.AbstractDeliveryRequest;
import oracle.xdo.delivery.DeliveryException;
import oracle.xdo.delivery.DeliveryResponse;
import oracle.xdo.delivery.DeliveryResponseListener;

/**
 * AS2 Delivery Request Object, holds properties needed for AS2 Delivery Request
 *
 *
 */
public class AS2DeliveryRequest extends AbstractDeliveryRequest implements AS2PropertyDefinitions {
			
	/**
	 * HOST and both partner identifiers are the only keys listed as required; PORT and the
	 * header-related keys below are optional.
	 */
	private final static String[] MANDATORY_PROPS = new String[] {
		"HOST:String",
		"AS2_FROM:String",
		"AS2_TO:String"
	};
	
	private final static String[] OPTIONAL_PROPS  = new String[] {
		"PORT:Integer",
		"AS2_SUBJECT:String",
		"AS2_CONTENT_TYPE:String",
		"AS2_DISPOSITION_NOTIFICATION_TO:String",
		"AS2_DISPOSITION_NOTIFICATION_OPTIONS:String",
		"AS2_CONTENT_DISPOSITION:String",
		"AS2_RECIPIENT_ADDRESS:String",
		"AS2_DELIVERY_OPTION:String",
		"AS2_MESSAGE_ID:String"
	};

	/**
	 * The Boolean-typed HTTP settings are stored as the strings true and false, not as Boolean
	 * objects, while the receipt type set later is stored as an Integer.
	 */
	public AS2DeliveryRequest() {
		super();
		addProperty("HTTP_METHOD:String", "POST");
		addProperty("HTTP_CHUNKED:Boolean", "false");
		addProperty("HTTP_USE_FULL_URL:Boolean", "true");
		addProperty("HTTP_VERSION:String", "1.1");
		addProperty("HTTP_BUFFERED:Boolean", "true");
	}

	@Override
	public String[] getMandatoryProperties() {
		return MANDATORY_PROPS;
	}

	@Override
	public String[] getOptionalProperties() {
		return OPTIONAL_PROPS;
	}
	
	/**
	 * Only this listener variant sets a receipt type, AS2_RECEIPT_ASYNC with value 2; the
	 * no-argument submit below leaves it unset.
	 */
	@Override
	public void submit( DeliveryResponseListener l ) throws DeliveryException {
		// asynchronous receipt
		addProperty("AS2_RECEIPT_TYPE:Integer", new Integer(AS2Constants.AS2_RECEIPT_ASYNC));	
		super.submit(l);
	}
	
	@Override
	public DeliveryResponse submit() throws DeliveryException {
		// AS2_HTTP_METHOD is a separate key from the HTTP_METHOD preset in the constructor; both
		// end up holding POST.
		addProperty("AS2_HTTP_METHOD:String", "POST");		
		return super.submit();
	}
}
