package oracle.xdo.template.rtf.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import oracle.xdo.XDOException;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.net.URLFactory;
import oracle.xdo.common.util.Utils;
import oracle.xdo.template.rtf.RTF2XSLParser;

public class MemURLConnection extends URLConnection {
  /**
   * Its length plus three, for "://", marks where the wrapped protocol name starts.
   */
  public static final String PROTOCOL = "rtf2xsl";
  protected static Hashtable mStreamCache = new Hashtable(20);
  URL mUrl = null;
  protected Hashtable mParameters = new Hashtable(5);

  public MemURLConnection(URL u) {
    super(u);
    mUrl = u;
  }

  public String getContentType() {
    return "text/xml";
  }
  public void connect() throws IOException {
  }

  public InputStream getInputStream() throws IOException {
    InputStream is = null;
    RTF2XSLParser parser = null;
    ByteArrayOutputStream baos = null;
    OutputStreamWriter writer = null;
    String url = String.valueOf(mUrl);
    // Only a '?' after the first character splits off parameters; they are added to mParameters,
    // so a later call overwrites keys of the same name.
    int i = url.indexOf("?");
    if(i>0) {
      parseRequestParameters(mParameters, url.substring(i+1, url.length()));
      url = url.substring(0, i);
    }

    // the wrapped URL is encoded as rtf2xsl://<protocol>_<rest>
    i = url.indexOf("_");
    URL u = URLFactory.createURL(url.substring(PROTOCOL.length()+3, i) + ":"+url.substring(i+1, url.length()));
    
    try {
      parser = new RTF2XSLParser();
      String sid = (String)mParameters.get("sid");
      parser.setSequenceID(sid);
      String eaf = (String)mParameters.get("eaf"); 
      String ruler = "";
      Properties properties = new Properties();
      if(mParameters.get("rtf-checkbox-glyph") != null) {
        ruler = mParameters.get("rtf-checkbox-glyph").toString();
        properties.put("rtf-checkbox-glyph", ruler);
      }
      // The mode defaults to 1; a numeric eaf replaces it, with 2 mapped to 3, and a non-numeric
      // eaf leaves 1.
      int extract = 1;
      if(eaf != null) {
        try {
          extract = Integer.parseInt(eaf);
          if(extract == 2) {
            extract = 3;
          }

        } catch(Exception e) {
          //Ignore
        }
      }
      parser.setProperties(properties);
      parser.setExtractAttributes(extract);
      is = u.openConnection().getInputStream();
      parser.generateXSL(is);
      baos = new ByteArrayOutputStream(16384);
      writer = new OutputStreamWriter(baos, "utf-8");
      PrintWriter out = new PrintWriter(writer);
      parser.writeFO(out);
      // Closing the PrintWriter flushes the encoder into baos; without it, toByteArray could miss
      // buffered characters.
      out.close();
      byte[] buffer = baos.toByteArray();
      return new ByteArrayInputStream(buffer);
    } catch(XDOException e) {
      throw new IOException(e.getMessage());
    } catch(IOException e) {
      throw e;
    } finally {
      Utils.safeClose(is);
      Utils.safeClose(baos);
      if(writer != null) {
        try {
          writer.close();
        } catch(Exception e) {
          Logger.log(e);
        }
      }
    }
  }

  /**
   * Splits s on '&' and stores each name=value pair, with a later duplicate name replacing the
   * earlier one. Tokens with no '=' or beginning with '=' are skipped, "a=" stores an empty value,
   * and nothing is URL-decoded.
   */
  protected static final void parseRequestParameters(Hashtable ht, String s) {
    StringTokenizer st = new StringTokenizer(s, "&");
    String pv;
    int i;
    String p, v;
    while(st.hasMoreTokens()) {
      pv = st.nextToken();
  
      i = pv.indexOf("=");
      if(i <= 0 || i>=pv.length()) {
        continue;
      }
      p = pv.substring(0, i);
      v = pv.substring(i+1, pv.length());
      ht.put(p, v);
    }
  }
}
