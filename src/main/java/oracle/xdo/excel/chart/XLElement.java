/*
 * Defines the node contract for parsed chart records: parsing raw record bytes, adding children,
 * links to parent and previous nodes, a shared context and a belong flag.
 */
package oracle.xdo.excel.chart;

import java.util.Enumeration;

public interface XLElement
{
  public void parse( XLElement prev, short type, byte[] data, int start, int end );
  public boolean addChild( XLElement elem );
  public void addKid( XLElement kid );
  public Enumeration getKids();

  public XLElement getParent();
  public void setParent( XLElement parent );

  public XLElement getPrevious();
  public void setPrevious( XLElement previous );

  public void setContext( XLContext context );
  public XLContext getContext();

  public void setBelongFlag( boolean belong );
  public boolean getBelongFlag();
}
