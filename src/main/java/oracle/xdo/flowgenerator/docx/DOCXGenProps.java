package oracle.xdo.flowgenerator.docx;

import java.util.Properties;

/**
 * Settings of the DOCX writer, read from the configuration properties.
 */
public class DOCXGenProps
{
  /** Leave the product version out of the document properties. */
  public boolean mHideVersionNumber;

  public void setProperties(Properties props)
  {
    if (props != null)
      mHideVersionNumber = "true".equalsIgnoreCase(props.getProperty("hide-version-number"));
  }
}
