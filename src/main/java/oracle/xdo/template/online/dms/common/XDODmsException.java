/*
 * Checked exception for data read and write failures. It stores its own message, wrapped cause and
 * error code in fields rather than passing them to the superclass, and it overrides getMessage and
 * printStackTrace so that they report those fields.
 */
package oracle.xdo.template.online.dms.common;

public class XDODmsException extends Exception {
    
    private static final long serialVersionUID = -1967509258806737316L;
	enum ERROR_CODE { UNDEFINED, DATA_READ, DATA_WRITE };

    Throwable    mException = null;
    String       errorMessage = null;
	ERROR_CODE   mErrorCode = ERROR_CODE.UNDEFINED;

    public XDODmsException() {

    }

    public XDODmsException(String message) {
      errorMessage = message;
    }

    public XDODmsException(Throwable e) {
        mException = e;
    }

    public XDODmsException(String message, Throwable e, ERROR_CODE errCode) {
        mErrorCode = errCode;
        mException = e;
		errorMessage = message;
    }

    public XDODmsException(String message, Throwable e) {
        mException = e;
		errorMessage = message;
    }

    @Override
    public void printStackTrace() {
      System.out.println(errorMessage);
      if (mException != null)
        mException.printStackTrace();
    }

    @Override
    public String getMessage() {
      // Example: message "Read failed" with a cause whose message is "EOF" yields "Read
      // failed\nEOF".
      String errLog = (mException != null)? "\n" + mException.getMessage() : "";
      return errorMessage + errLog;
    }
}
