/*
 * Contract for a fax server request that writes its own wire form to a stream, reporting any
 * failure as DeliveryException.
 */
package oracle.apps.xdo.delivery.rightfax;

import java.io.OutputStream;

import oracle.apps.fnd.common.VersionInfo;
import oracle.xdo.delivery.DeliveryException;

public interface RightFaxRequest
{
  public final static String RCS_ID =
    "$Header:$";
  public final static boolean RCS_ID_RECORDED =
    VersionInfo.recordClassVersion(RCS_ID, 
                                   "oracle.apps.xdo.delivery.rightfax");

  public void writeRequest(OutputStream pOut)
    throws DeliveryException;
}
