package oracle.xdo.template.rtf.xpath2;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class XPathWrapperCompilerTest {
  @Test
  void wrapsPathsForXslt1() throws Exception {
    XPathWrapperCompiler c = new XPathWrapperCompiler();
    // a path used as a value takes its first node; node-set functions keep the node set
    assertEquals("sum(current-group()/ANSWERED) != xdoxslt:nOne('0')", c.parse("sum(current-group()/ANSWERED) != '0'", true));
    // A path used as an operand takes its first node: -abd becomes -(abd)[1].
    assertEquals("78 * -(abd)[1]", c.parse("78 * -abd", true));
    assertEquals("xdoxslt:nOne(xdoxslt:to_number((./ABC)[1])) * 4", c.parse("xdoxslt:to_number(./ABC) * 4", true));
    assertEquals("count(../ROW[@id = 3]) > 1", c.parse("count(../ROW[@id=3]) > 1", true));
    // An unclosed predicate raises ParseException.
    assertThrows(ParseException.class, () -> c.parse("a[1", true));
  }
}
