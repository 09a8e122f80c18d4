package oracle.xdo.common.ooxml;

import java.util.Properties;

import javax.xml.stream.XMLStreamReader;

/**
 * Helpers for reading package parts with a StAX reader.
 */
public class StAXUtil
{
  /** The attributes of the current start element, by local name. */
  public static Properties getAttributes(XMLStreamReader reader)
  {
    Properties props = new Properties();
    for (int i = 0; i < reader.getAttributeCount(); i++)
      props.setProperty(reader.getAttributeLocalName(i), reader.getAttributeValue(i));
    return props;
  }
}
