package oracle.xdo.delivery.file;

import oracle.xdo.delivery.AbstractDeliveryRequest;

/**
 * Delivery request for the file delivery type: the document is copied to file_destination.
 */
public class FileDeliveryRequest extends AbstractDeliveryRequest implements FilePropertyDefinitions
{
  private static final String[] MANDATORY_PROPS = {FILE_DESTINATION};

  public String[] getMandatoryProperties()
  {
    return MANDATORY_PROPS;
  }

  public String[] getOptionalProperties()
  {
    // There are no optional properties, so this returns null rather than an empty array.
    return null;
  }
}
