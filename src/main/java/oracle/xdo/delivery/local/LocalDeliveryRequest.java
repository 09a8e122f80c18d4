package oracle.xdo.delivery.local;

import oracle.xdo.delivery.AbstractDeliveryRequest;

/**
 * Delivery request for the local delivery.<br>
 * 
 *<pre>
 *<table border=1>
 *  <th>Property name</th>
 *  <th>Description</th>
 *  <tr><td>local_destination:String</td><tr>
 *      <td><span class="required">Required</span>
 *          Local destination file name. date formats are supported for the destination.
 *      </td>
 *  </tr>
 *</table>
 */
public class LocalDeliveryRequest extends AbstractDeliveryRequest
  implements LocalPropertyDefinitions
{
  /**
   * The only mandatory property; the shared array is returned directly, so callers must not modify
   * it.
   */
  private static final String[] MANDATORY_PROPS = {
    LocalPropertyDefinitions.LOCAL_DESTINATION };
  /**
   * Constructor. creates this delivery request with default attributes.
   */
  public LocalDeliveryRequest()
  {
    super();
  }

  /** {@inheritDoc}
   */
  public String [] getMandatoryProperties()
  {
    // Returns the shared static array rather than a copy.
    return MANDATORY_PROPS;
  }

  /** {@inheritDoc}
   * Local delivery does not have optional properties
   */
  public String [] getOptionalProperties()
  {
    // Null, not an empty array, signals that there are no optional properties; callers must handle
    // null.
    return null;
  }
}
