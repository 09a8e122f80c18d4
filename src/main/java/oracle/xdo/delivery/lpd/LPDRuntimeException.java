/*
 * Unchecked exception for LPD request errors, raised for example when LPDRequest is given a job
 * number outside its accepted range.
 */
package oracle.xdo.delivery.lpd;

public class LPDRuntimeException extends RuntimeException {
    public LPDRuntimeException() {
        super();
    }
    public LPDRuntimeException(String message) {
        super(message);
    }
}
