/*
 * Declares a field cursor contract: test for remaining fields, push back the last object, read it.
 */
package oracle.xdo.t2xml;

public interface IContainer {

  public static final String RCS_ID =
      "$Header: /vob/tmp/xdo/src/oracle/xdo/t2xml/IContainer.java,v 1.4 2007/08/08 21:46:03 bokim Exp $";

  public boolean hasMoreFields();

  public void rollbackObject();

  public String getCurrentObject();
  

}
