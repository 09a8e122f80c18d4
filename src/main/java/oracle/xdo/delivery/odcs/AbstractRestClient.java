package oracle.xdo.delivery.odcs;

import oracle.xdo.common.encoding.Base64Util;
import oracle.xdo.delivery.DeliveryException;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;

/**
 * This class abstracts generic communication calls to ODCS.
 *
 */
public class AbstractRestClient {

    private String baseFQDN;
    private String host;
    /**
     * Boxed, so getPort throws a NullPointerException when unboxing if no port was ever set.
     */
    private Integer port;
    private String basicAuthusername;
    private String basicAuthPwd;

    /**
     * Return BaseFQDN
     * @return
     */
    public String getBaseFqQn() {
        return baseFQDN;
    }

    /**
     * Modify BaseFQN
     * @param baseFqQn
     */
    public void setBaseFqQn(String baseFqQn) {
        this.baseFQDN = baseFqQn;
    }

    /**
     * Get host name
     * @return
     */
    public String getHost() {
        return host;
    }

    /**
     * Modify Host
     * @param host
     */
    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Get port
     * @return
     */
    public int getPort() {
        return port;
    }

    /**
     * Modify Port
     * @param port
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * get BasicAuth User Name
     * @return
     */
    public String getBasicAuthusername() {
        return basicAuthusername;
    }

    /**
     * Modify Basic Auth User name
     * @param basicAuthusername
     */
    public void setBasicAuthusername(String basicAuthusername) {
        this.basicAuthusername = basicAuthusername;
    }

    /**
     * Get Basic Auth Pwd
     * @return
     */
    public String getBasicAuthPwd() {
        return basicAuthPwd;
    }

    /**
     * Modify Basic Auth Pwd
     * @param basicAuthPwd
     */
    public void setBasicAuthPwd(String basicAuthPwd) {
        this.basicAuthPwd = basicAuthPwd;
    }


    private HttpClient client;

    /**
     * Can be used by sub class constructors
     */
    public AbstractRestClient() {
        client = new HttpClient();
    }

    /**
     * Copies timeouts, service URI and credentials from params; host and port are left unset.
     */
    public AbstractRestClient(ODCSConnParams params) {
        client = new HttpClient();
        // Always true directly after construction, so the block always runs.
        if (client != null) {
            HttpConnectionManager connManager =
                client.getHttpConnectionManager();
            HttpConnectionManagerParams connparams =
                new HttpConnectionManagerParams();
            // Both timeouts are unboxed here, so params must carry non-null connection and socket
            // timeouts or construction fails with a NullPointerException.
            connparams.setConnectionTimeout(params.getConnTimeout());
            connparams.setSoTimeout(params.getSoTimeout());
            connManager.setParams(connparams);
            this.baseFQDN = params.getServiceURI();
            this.basicAuthPwd = params.getPwd();
            this.basicAuthusername = params.getUsername();
        }
    }

    /**
     * Generate the basic auth header with the user name and password set
     * @return
     */
    protected String generateBasicAuthheader() {
        // Returns null when either credential is missing, and callers still add that null as the
        // header value.
        if (basicAuthusername == null || basicAuthPwd == null)
            return null;
        String encodedString;
        // Example: user "a" with password "b" encodes the bytes of "a:b" in the platform default
        // charset.
        encodedString = "Basic " +
                Base64Util.encode((basicAuthusername + ":" + basicAuthPwd).getBytes());
        return encodedString;
    }

    /**
     * Perform Http Post with custom handling of redirects.
     * @param method
     * @return
     * @throws DeliveryException
     */
    public int _POST(PostMethod method) throws DeliveryException {
        // The initial value is never returned; every path either returns the executed status or
        // throws.
        int status = -72;
        try {
            setBasicAuth(method);
            status = client.executeMethod(method);
            // Only 301 and 302 are followed, and only once; the request is re-executed against the
            // Location URI.
            if (status == HttpStatus.SC_MOVED_PERMANENTLY ||
                status == HttpStatus.SC_MOVED_TEMPORARILY) {
                Header locationHdr = method.getResponseHeader("Location");
                String location = (locationHdr != null) ? locationHdr.getValue() : null;
                if (location != null && location.length() > 0) {
                    // false means the Location value is taken as already escaped.
                    URI uri = new URI(location, false);
                    method.setURI(uri);
                    status = client.executeMethod(method);
                }
            }
            return status;
        } catch (Exception e) {            
            // Only the message text is kept; the original exception is not chained as the cause.
            throw new DeliveryException("Error occurred during ODCS Processing." +
                                        e.getMessage());
        }
    }

    /**
     * Get Request method with authentication
     * @param method
     * @return
     * @throws DeliveryException
     */
    public int _GET(GetMethod method) throws DeliveryException {
        int status = -72;
        try {
            setBasicAuth(method);
            status = client.executeMethod(method);
            return status;
        } catch (Exception e) {            
            throw new DeliveryException("Error occurred during ODCS Processing." +
                                        e.getMessage());
        }
    }

    /**
     * Add the basic auth header detail
     * @param method
     */
    private void setBasicAuth(HttpMethod method) {
        // addRequestHeader appends, so calling _POST twice on the same method sends two
        // Authorization headers.
        method.addRequestHeader("Authorization",
                                generateBasicAuthheader());
    }

    /**
     * Get BaseFQDN, or null when it is not set
     * @return
     */
    public String getAPIBaseFqdn() {
        // An empty base URI is treated the same as an unset one and returns null.
        if (baseFQDN != null && !baseFQDN.isEmpty())
            return baseFQDN;
        return null;
    }

}
