/*
 * Checked exception for a template or XML error; the no-argument form carries a fixed warning and
 * the other takes the caller's message.
 */
package oracle.xdo.template.pdf.exception;

public class FatalException extends Exception {
  public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/template/pdf/exception/FatalException.java,v 1.4 2007/08/08 21:46:05 devuser Exp $";

  public FatalException() {
    super("Please correct either your template or xml !!!\n The output may be incorrect.");
  }

  public FatalException(String msg) {
    super(msg);
  }
}
