/*
 * Extends the XSL processor and, when the class first loads, installs a JVM-wide URL stream
 * handler factory.
 */
package oracle.xdo.template.rtf;

import java.net.URL;

import oracle.xdo.template.rtf.net.MemStreamHandlerFactory;
import oracle.xml.parser.v2.oraxsl;

public class FOGenerator extends oraxsl // XSLProcessor
{
  static
  {
    URL.setURLStreamHandlerFactory(new MemStreamHandlerFactory());
  }
}
