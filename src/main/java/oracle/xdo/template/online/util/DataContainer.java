/*
 * Holds one data object, letting setData accept only an XMLDocument or IDataServices instance and
 * throw XDOException for anything else.
 */
package oracle.xdo.template.online.util;

import oracle.xdo.XDOException;
import oracle.xdo.template.online.dms.api.IDataServices;
import oracle.xdo11g.parser.v2.XMLDocument;

public class DataContainer {
  private Object  mData    ;

  public DataContainer() {
  }

  public Object getData() {
    return this.mData;
  }

  public void setData(Object pData) throws XDOException {
    // Null fails both instanceof tests, so setData(null) throws too.
    if(   !(pData instanceof XMLDocument)
        && !(pData instanceof IDataServices)) {
        throw new XDOException("Only XMLDocument or IDataServices can be set.");
    }

    this.mData = pData;

  }



}
