package oracle.xdo.common.security.https;

/**
 * HTTPS URL handler
 *
 * @see java.net.URL#URL(java.lang.String, java.lang.String, int, java.lang.String, java.net.URLStreamHandler)
 */
public class Handler extends HttpsURLStreamHandler
{
    /**
     * RCS ID string
     */
    public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/common/security/https/Handler.java,v 1.4 2007/08/08 21:45:58 jdoe Exp $"; 
    /**
     * Create a handler
     */
    public Handler()
    {
    }
}
