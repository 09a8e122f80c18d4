package oracle.xdo.common.xml;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Properties;

import org.xml.sax.EntityResolver;

/**
 * An XSLT engine behind XSLTWrapper, bound to one XSL processor class.
 */
public interface XDOXSLT
{
  /** Hands in the XSL processor instance this engine drives. */
  public void setXSLProcessor(Object xslProcessor);

  /** The xslt.* settings become stylesheet parameters; other keys tune the engine. */
  public void setConfig(Properties prop);

  public void setSecure(boolean isSecure);

  public void setEntityResolver(EntityResolver entityResolver);

  /** Where the processor writes its errors and warnings. */
  public void setErrorStream(OutputStream errStream) throws Exception;

  public void transform(InputStream xml, InputStream xsl, OutputStream out) throws Exception;

  public void transform(Reader xml, Reader xsl, OutputStream out) throws Exception;

  public void transform(InputStream xml, Reader xsl, OutputStream out) throws Exception;

  public void transform(Reader xml, InputStream xsl, OutputStream out) throws Exception;

  /** Values the XSL extension functions share during a transform. */
  public Hashtable getContextHash();

  public String getReleaseVersion();

  /** The stylesheet text of the last transform, for error reports. */
  public String getXSLString();
}
