package oracle.xdo.common.encoding.filename;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class XDOFileNameUtilsTest {
  @Test
  void encodesAndDecodesFileNames() throws Exception {
    String name = "report 1/<a|b>\u00e9.pdf";
    String enc = XDOFileNameUtils.convertFilePath(name);
    assertEquals("report+1/%3ca%7cb%3e%e9%2epdf", enc);
    assertEquals(name, XDOFileNameUtils.convertBackFilePath(enc));
    // a device name of Windows is escaped
    assertEquals("au%78", XDOFileNameUtils.convertFilePath("aux"));
    // glob characters are refused outside glob matching
    assertThrows(Exception.class, () -> XDOFileNameUtils.convertFilePath("a*b"));
  }
}
