/*
 * Copies a local file to another path through the delivery manager's "file" channel. XDO_TOP is
 * set as a system property before the manager is created, and submit sends the request before
 * close releases it.
 */
package oracle.xdo.delivery.file;

import oracle.xdo.delivery.DeliveryManager;
import oracle.xdo.delivery.DeliveryRequest;

public class FileDeliverySample
{
  public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/delivery/file/FileDeliverySample.java /main/5 2010/09/28 15:16:42 devuser Exp $";



  public static void main(String[] args) 
    throws Exception
  {
    System.getProperties().put("XDO_TOP", "h:/xdo");

	  DeliveryManager dm = new DeliveryManager();
    DeliveryRequest req = dm.createRequest("file");
    req.addProperty("file_destination:String", "d:/tmp/fileDelivery/a.xml.copied");
	  req.setDocument("D:/tmp/fileDelivery/a.xml");
    req.submit();
    req.close();
  }
}
