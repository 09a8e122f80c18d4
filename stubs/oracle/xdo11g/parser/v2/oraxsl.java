// Stand-in for the outside XML parser API over Xerces/JAXP: the command-line XSLT run: arguments xml, xsl and an optional output file.
package oracle.xdo11g.parser.v2;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;

public class oraxsl {
  public static void main(String[] args) throws Exception {
    // Only the three positional arguments are read here; the Oracle oraxsl command also takes
    // options, such as ones for parameters and warnings.
    if (args.length < 2) {
      System.err.println("arguments: <xml> <xsl> [<output>]");
      System.exit(1);
    }
    DOMParser p = new DOMParser();
    p.parse(args[0]);
    XSLProcessor proc = new XSLProcessor();
    URL xsl = XMLParser.toURL(args[1]);
    proc.setBaseURL(xsl);
    XSLStylesheet ss = proc.newXSLStylesheet(xsl);
    OutputStream out = args.length > 2 ? new FileOutputStream(args[2]) : System.out;
    proc.processXSL(ss, p.getDocument(), out);
    out.flush();
    if (out != System.out)
      out.close();
  }
}
