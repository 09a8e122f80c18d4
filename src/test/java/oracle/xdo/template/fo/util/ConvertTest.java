/*
 * Checks length conversion to millipoints for several units, a percentage of a base and auto, plus
 * integer parsing. It also checks page number formatting in roman, letter and zero-padded styles,
 * including registering and removing a page id.
 */
package oracle.xdo.template.fo.util;

import static org.junit.jupiter.api.Assertions.*;

import oracle.xdo.template.fo.IDManager;
import org.junit.jupiter.api.Test;

class ConvertTest {
  @Test
  void lengthsInMillipoints() {
    assertEquals(72000, Convert.convertLength("1in"));
    assertEquals(12000, Convert.convertLength("12pt"));
    assertEquals(28346, Convert.convertLength("1cm"));
    // A pixel counts as 0.75 points here, so 10px is 7.5pt, or 7500 millipoints.
    assertEquals(7500, Convert.convertLength("10px"));
    assertEquals(-1000, Convert.convertLength("-1"));
    assertEquals(50000, Convert.convertLength("25%", 200000));
    assertEquals(0, Convert.convertLength("auto"));
    assertEquals(3, Convert.convertInt("3.7"));
  }

  @Test
  void pageNumberFormats() {
    assertEquals("xiv", IDManager.formatPageNumber(14, "i"));
    // Letters run A to Z for 1 to 26, then AA is 27 and AB is 28.
    assertEquals("AB", IDManager.formatPageNumber(28, "A"));
    assertEquals("007", IDManager.formatPageNumber(7, "001"));
    IDManager ids = new IDManager();
    ids.registerId("intro", 4, "I");
    assertEquals("IV", ids.getPageNum("intro"));
    ids.unregisterId("intro");
    assertNull(ids.getPageNum("intro"));
  }
}
