package oracle.xdo.common.xml;

import java.io.StringReader;
import java.util.Properties;

import oracle.xdo.common.log.Logger;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Entity resolver of the secure I/O mode: in secure mode every external entity or DTD resolves
 * to empty text, so parsing reads no file or URL the document names. Otherwise the parser
 * resolves entities itself.
 */
public class SecureEntityResolver implements EntityResolver
{
  private final boolean mSecure;

  /**
   * @param secure xdk-secure-io-mode
   * @param props the caller's settings
   */
  public SecureEntityResolver(boolean secure, Properties props)
  {
    mSecure = secure;
  }

  public InputSource resolveEntity(String publicId, String systemId)
  {
    if (!mSecure)
      return null;
    Logger.log(this, "External entity '" + systemId + "' is not read in secure mode.", 1);
    InputSource src = new InputSource(new StringReader(""));
    src.setSystemId(systemId);
    return src;
  }
}
