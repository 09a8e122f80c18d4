/*
 * Gives access to a start-context element that can be read and set, and to a line number returned
 * as a string.
 */
package oracle.xdo.template.rtf;

import org.w3c.dom.Element;

/**
 * <p>RTFContextProvider</p>
 *
 */
public interface RTFContextProvider 
{
  public Element getStartContext();
  public void setStartContext( Element context );
  
  public String getLineNumber();
}
