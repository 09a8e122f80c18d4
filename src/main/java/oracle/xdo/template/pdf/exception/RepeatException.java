/*
 * Checked exception for wrongly defined repeatable template fields; the no-argument form carries a
 * fixed message and the other takes the caller's.
 */
package oracle.xdo.template.pdf.exception;

public class RepeatException extends Exception {
  public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/template/pdf/exception/RepeatException.java,v 1.4 2007/08/08 21:46:05 devuser Exp $";

  public RepeatException() {
    super("Please correct your template!!!\n The template seems to contain incorrect repeatable fields definition.");
  }

  public RepeatException(String msg) {
    super(msg);
  }
}
