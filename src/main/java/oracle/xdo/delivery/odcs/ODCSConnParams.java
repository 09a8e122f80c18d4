package oracle.xdo.delivery.odcs;

/**
 * Connection settings of the document cloud service: service URI, basic-auth user and
 * password, target folder id and the connect and read timeouts in milliseconds.
 */
public class ODCSConnParams {

    private String serviceURI;
    private String username;
    private String pwd;
    private String parentId;
    /**
     * Integer rather than int, so a timeout that was never set stays null and can be told apart
     * from zero.
     */
    private Integer connTimeout;
    /**
     * The read timeout, in milliseconds like connTimeout, and null until set.
     */
    private Integer soTimeout;

    public String getServiceURI() { return serviceURI; }

    public void setServiceURI(String serviceURI) { this.serviceURI = serviceURI; }

    public String getUsername() { return username; }

    public void setUsername(String username) { this.username = username; }

    public String getPwd() { return pwd; }

    public void setPwd(String pwd) { this.pwd = pwd; }

    public String getParentId() { return parentId; }

    public void setParentId(String parentId) { this.parentId = parentId; }

    public Integer getConnTimeout() { return connTimeout; }

    public void setConnTimeout(Integer connTimeout) { this.connTimeout = connTimeout; }

    public Integer getSoTimeout() { return soTimeout; }

    public void setSoTimeout(Integer soTimeout) { this.soTimeout = soTimeout; }
}
