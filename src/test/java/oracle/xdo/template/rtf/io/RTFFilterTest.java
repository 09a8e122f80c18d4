package oracle.xdo.template.rtf.io;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class RTFFilterTest {
  /** records the callbacks as text */
  static class Recorder extends RTFFilter {
    final StringBuilder sb = new StringBuilder();
    public boolean handleKeyword(String k) { sb.append('\\').append(k).append(' '); return true; }
    public boolean handleKeyword(String k, int p) { sb.append('\\').append(k).append(p).append(' '); return true; }
    public void handleText(String t) { sb.append('[').append(t.replace('\u001b', '^')).append(']'); }
    public void handleBinaryBlob(byte[] d) { sb.append("<").append(d.length).append(">"); }
    public void begingroup() { sb.append('{').append(mLevel); }
    public void endgroup() { sb.append(mLevel).append('}'); }
  }

  static String lex(String rtf) throws Exception {
    Recorder r = new Recorder();
    // ISO-8859-1 turns each char into exactly one byte.
    r.readFromStream(new ByteArrayInputStream(rtf.getBytes(StandardCharsets.ISO_8859_1)));
    return r.sb.toString();
  }

  @Test
  void tokens() throws Exception {
    // the space after a control word belongs to it; \'e9 is one byte of text; the level is
    // raised before begingroup and lowered after endgroup
    assertEquals("{1\\rtf1 \\b [caf\u00e9 ]\\b0 [x]1}", lex("{\\rtf1\\b caf\\'e9 \\b0 x}"));
    // \\uN is decoded text (marked), its \\ucN fallback characters are dropped; \\binN data is not lexed
    assertEquals("{1\\uc1 [^\u20ac\u20ac][ a]{2<3>2}1}", lex("{\\uc1\\u8364?\\u8364? a{\\bin3 a}b}}"));
  }
}
