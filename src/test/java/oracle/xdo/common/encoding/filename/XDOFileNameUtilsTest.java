/*
 * Checks that XDOFileNameUtils.convertFilePath encodes paths into a restricted character set and
 * that convertBackFilePath restores the original exactly.
 */
package oracle.xdo.common.encoding.filename;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class XDOFileNameUtilsTest {
  @Test
  void encodesAndDecodesFileNames() throws Exception {
    String name = "report 1/<a|b>\u00e9.pdf";
    String enc = XDOFileNameUtils.convertFilePath(name);
    // A space becomes '+' and the slash is kept. Other characters become '%' plus two lowercase
    // hex digits of their code: '<' (0x3c) gives %3c, e-acute (0xe9) gives %e9 and '.' gives %2e.
    assertEquals("report+1/%3ca%7cb%3e%e9%2epdf", enc);
    assertEquals(name, XDOFileNameUtils.convertBackFilePath(enc));
    // a device name of Windows is escaped
    assertEquals("au%78", XDOFileNameUtils.convertFilePath("aux"));
    // glob characters are refused outside glob matching
    assertThrows(Exception.class, () -> XDOFileNameUtils.convertFilePath("a*b"));
  }

  @Test
  void keepsTheRestOfANameThatStartsLikeADevice() throws Exception {
    String enc = XDOFileNameUtils.convertFilePath("console/com1");
    // Each path segment is checked on its own. In both console and com1 only the third letter is
    // escaped (n as %6e, m as %6d), and the rest of the name is kept.
    assertEquals("co%6esole/co%6d1", enc);
    assertEquals("console/com1", XDOFileNameUtils.convertBackFilePath(enc));
  }

  @Test
  void keepsACharacterOutsideTheBasicPlane() throws Exception {
    String name = "smile\ud83d\ude00.txt";
    String enc = XDOFileNameUtils.convertFilePath(name);
    // The surrogate pair becomes two '#' escapes of four hex digits each, one per UTF-16 unit.
    assertEquals("smile#d83d#de00%2etxt", enc);
    assertEquals(name, XDOFileNameUtils.convertBackFilePath(enc));
  }
}
