package oracle.xdo.delivery.ssh2.transport;

/**
 * Carries transport-level protocol failures, with optional message and cause.
 */
public class TransportProtocolException extends Exception {

	public TransportProtocolException() {
	}

	public TransportProtocolException(String arg0) {
		super(arg0);
	}

	public TransportProtocolException(Throwable arg0) {
		super(arg0);
	}

	public TransportProtocolException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

}
