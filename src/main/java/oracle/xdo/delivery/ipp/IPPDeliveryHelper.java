/*
 * Maps an IPP attribute name to the key of the delivery property that holds its value, using a
 * fixed table built once in the static initializer. For example, getDeliveryPropertyName("copies")
 * returns "COPIES:Integer". A name missing from the table yields null from Properties.getProperty.
 */
package oracle.xdo.delivery.ipp;

import java.util.Properties;

public class IPPDeliveryHelper {
    
    private static Properties sAttrNameMap = null;
    
    static {
        sAttrNameMap = new Properties();
        sAttrNameMap.put("attributes-charset","IPP_ATTRIBUTE_CHARSET:String");
        sAttrNameMap.put("attributes-natural-language","IPP_NATURAL_LANGUAGE:String");
        sAttrNameMap.put("document-format","CONTENT_TYPE:String");
        sAttrNameMap.put("job-name","IPP_JOB_NAME:String");
        sAttrNameMap.put("media","MEDIA:String");
        sAttrNameMap.put("copies","COPIES:Integer");
        // The property key is plural even though the attribute name is singular.
        sAttrNameMap.put("orientation-requested","ORIENTATIONS:String");
        sAttrNameMap.put("printer-uri","URI:String");
        sAttrNameMap.put("requesting-user-name","USERNAME:String");
        sAttrNameMap.put("sides","SIDES:String");
    }
    
    public static String getDeliveryPropertyName(String pConstantName) {
        return sAttrNameMap.getProperty(pConstantName);
    }
}
