package oracle.xdo.delivery.odcs;

import oracle.xdo.delivery.AbstractDeliveryRequest;
import oracle.xdo.delivery.DeliveryException;

/**
 * Delivery request for ODCS
 * 
 *<pre>
 *<table border=1>
 *  <th>Property name</th>
 *  <th>Description</th>
 *  <tr><td>ODCSparentid:String</td><tr>
 *      <td><span class="optional">Optional</span>
 *          Parent directory
 *      </td>
 *  </tr>
 *  <tr><td>URI:String</td>
 *      <td><span class="required">Required</span>
 *          Service URI 
 *      </td>
 *  </tr>
 *  <tr><td>USERNAME:String</td>
 *      <td><span class="required">Required</span>
 *          Authenticated User name
 *      </td>
 *  </tr>
 *  <tr><td>PASSWORD:String</td>
 *      <td><span class="required">Required</span>
 *          Authenticated Password
 *      </td>
 *  </tr>
 *  <tr><td>CONTENT:object</td>
 *      <td><span class="required">Required</span>
 *          Actual content to deliver. The object will be one of the types as follows:<br>
 *          java.io.File, java.io.InputStream
 *          </td>
 *  </tr>
 *  <tr><td>ODCSfilename:String</td>
 *      <td><span class="optional">Optional</span>
 *          Primary File Name
 *      </td>
 *  </tr>
 *  <tr><td>TIMEOUT:Integer</td>
 *      <td><span class="optional">Option</span>
 *          Timeout to be used internnally.
 *      </td>
 *  </tr>
 *</table>
 *</pre> 
 */
public class ODCSDeliveryRequest extends AbstractDeliveryRequest
  implements ODCSPropertyDefinitions {
    //List for mandatory properties
    private static final String[] MANDATORY_PROPS = {
        ODCS_SERVICE_URI,
        ODCS_SERVICE_AUTH_USERNAME,
        ODCS_SERVICE_AUTH_PWD };
    //List of optional parameters
    private static final String[] OPTIONAL_PROPS = {
        ODCS_SERVICE_TARGET_PARENT_ID,
        ODCS_SERVICE_TARGET_FOLDER_NAME,
        ODCS_SERVICE_TARGET_FOLDER_DESC,
        ODCS_SERVICE_CONN_TIMEOUT,
        ODCS_SERVICE_CONN_TIMEOUT
    };

    /**
     * Return a list of Mandatory properties.
     * @return
     */
    public String[] getMandatoryProperties() {
        return MANDATORY_PROPS;
    }

    /**
     * Return a list of optional properties.
     * @return
     */
    public String[] getOptionalProperties() {
        return OPTIONAL_PROPS;
    }


    /**
     * Widens nothing; it only lets the handler in this package call getDocument.
     */
    protected Object getDocument() {
        return super.getDocument();
    }

    public void setDocument(String pDocument,
                            String pEncoding) throws DeliveryException {
        super.setDocument(pDocument, pEncoding);
    }
}
