/*
 * Checks that URLFactory.createURL accepts data: URLs, both percent-encoded and base64, and turns
 * relative names and plain paths into file: URLs.
 */
package oracle.xdo.common.net;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.junit.jupiter.api.Test;

class URLFactoryTest
{
  @Test
  void opensDataUrlsAndResolvesFilePaths() throws Exception
  {
    URLConnection c = URLFactory.createURL("data:text/plain;charset=UTF-8,a%20b%C3%A9").openConnection();
    // getContentType returns the media type without the charset parameter.
    assertEquals("text/plain", c.getContentType());
    try (InputStream in = c.getInputStream())
    {
      // The percent escapes decode to raw bytes: %20 is a space and %C3%A9 are the two UTF-8 bytes
      // of e-acute.
      assertEquals("a b\u00e9", new String(in.readAllBytes(), "UTF-8"));
    }
    try (InputStream in = URLFactory.createURL("data:;base64,aGk=").openStream())
    {
      // An empty media type followed by ;base64 is accepted.
      assertEquals("hi", new String(in.readAllBytes(), "UTF-8"));
    }
    URL base = new URL("file:/tmp/dir/");
    // A relative name resolves against the directory in base.
    assertEquals(new File("/tmp/dir/a.xml").toURI().toURL(), URLFactory.createURL(base, "a.xml"));
    // A path with no scheme becomes a file URL.
    assertEquals("file", URLFactory.createURL("/x/y.gif").getProtocol());
  }
}
