/*
 * Describes the properties an IPP delivery accepts: no mandatory keys, a list of optional keys in
 * "NAME:Type" form, and constructor defaults for charset, language, full-URL use and chunked body.
 */
package oracle.xdo.delivery.ipp;

import oracle.xdo.delivery.AbstractDeliveryRequest;

public class IPPDeliveryRequest extends AbstractDeliveryRequest implements IPPPropertyDefinitions {
    
    /**
     * Empty, so this class requires no property.
     */
    private static final String[] MANDATORY_PROPS = {
        
    };
    
    private static final String[] OPTIONAL_PROPS = {
        "HOST:String",
        "IPP_PRINTER_NAME:String",
        "IPP_ATTRIBUTE_CHARSET:String",
        "IPP_NATURAL_LANGUAGE:String",
        "IPP_JOB_NAME:String",
        "COPIES:Integer",
        "SIDES:String",
        "ORIENTATIONS:String",
        "CONTENT_TYPE:String",
        "PORT:Integer",
        "AUTHTYPE:String",
        "USERNAME:String",
        "PASSWORD:String",
        "IPP_USE_FULL_URL:String",
        "IPP_USE_CHUNKED_BODY:String",
        "IPP_HTTP_RESPONSE_CHECK_INTERVAL:Integer"
        
        
    };
    
    public IPPDeliveryRequest() {
        // Defaults are stored as strings, flags included ("false" and "true"), so code that reads
        // them must parse the text.
        addProperty("IPP_ATTRIBUTE_CHARSET:String", "utf-8");
        addProperty("IPP_NATURAL_LANGUAGE:String", "en");
        addProperty("IPP_USE_FULL_URL:String", "false");
        addProperty("IPP_USE_CHUNKED_BODY:String", "true");
        
    }
    
    public String[] getMandatoryProperties() {
        return MANDATORY_PROPS;
    }
    
    public String[] getOptionalProperties() {
        return OPTIONAL_PROPS;
    }
    
    protected Object getDocument() {
        return super.getDocument();
    }
}
