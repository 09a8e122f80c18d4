/*
 * Copies a local file to another path through the delivery manager's "local" channel. XDO_TOP is
 * set first, then one request is built, submitted and closed in that order.
 */
package oracle.xdo.delivery.local;

import oracle.xdo.delivery.DeliveryManager;
import oracle.xdo.delivery.DeliveryRequest;

public class LocalDeliverySample
{
  public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/delivery/local/LocalDeliverySample.java /main/5 2010/09/28 15:16:43 devuser Exp $";



  public static void main(String[] args) 
    throws Exception
  {
    System.getProperties().put("XDO_TOP", "h:/xdo");

	  DeliveryManager dm = new DeliveryManager();
    DeliveryRequest req = dm.createRequest("local");
    // The key carries its type after the colon.
    req.addProperty("local_destination:String", "d:/tmp/fileDelivery/a.xml.copied");
	  req.setDocument("D:/tmp/fileDelivery/a.xml");
    req.submit();
    req.close();
  }
}
