/*
 * Exception for a request type that is not defined; its three constructors pass a message, a cause
 * or nothing to DeliveryException unchanged.
 */
package oracle.xdo.delivery;

public class UndefinedRequestTypeException extends DeliveryException{
    public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/delivery/UndefinedRequestTypeException.java /main/5 2010/09/28 15:16:43 devtwo Exp $";


	public UndefinedRequestTypeException() {
		super();
	}

	public UndefinedRequestTypeException(String message) {
		super(message);
	}

	
	public UndefinedRequestTypeException(Throwable cause) {
		super(cause);
	}


}
