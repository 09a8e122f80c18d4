/*
 * Exception for a property that is not defined, built from a message, a cause or nothing, each
 * passed straight to DeliveryException.
 */
package oracle.xdo.delivery;

public class UndefinedPropertyException extends DeliveryException {
    public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/delivery/UndefinedPropertyException.java /main/5 2010/09/28 15:16:43 devtwo Exp $";

	public UndefinedPropertyException(String msg) {
		super(msg);
	}

	public UndefinedPropertyException(Throwable e) {
		super(e);
	}

	public UndefinedPropertyException() {
		super();
	}
}
