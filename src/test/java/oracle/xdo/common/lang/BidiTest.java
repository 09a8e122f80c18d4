package oracle.xdo.common.lang;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class BidiTest
{
  @Test
  void rightToLeftTextIsReorderedAndMirrored()
  {
    Bidi bidi = new Bidi();
    assertEquals("12 \u05d1\u05d0", bidi.process("\u05d0\u05d1 12"));
    assertEquals("(\u05d0)", bidi.process("(\u05d0)"));
    assertEquals("abc \u05d1\u05d0", bidi.process("\u05d0\u05d1 abc"));
    bidi.setMode(Bidi.LTR);
    assertEquals("x \u05d1\u05d0 y", bidi.process("x \u05d0\u05d1 y"));
    assertEquals("a\u05d1\u05d0", bidi.process("a\u202b\u05d0\u05d1\u202c"));
  }

  @Test
  void arabicLettersAroundSukunStayJoined()
  {
    // beh, sukun, teh: the mark is dropped and beh joins teh (initial beh, final teh)
    assertEquals("\ufe96\ufe91", new Bidi().process("\u0628\u0652\u062a"));
  }
}
