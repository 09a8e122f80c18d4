/*
 * Checks several helpers of the util package: XLSX number, currency and date formatting into Excel
 * format codes, the least-recently-used release order of LimitedCache, context removal through a
 * ThreadContext cleaning task, and one MS date format conversion.
 */
package oracle.xdo.common.util;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class UtilTest
{
  private static String[] parts(String s)
  {
    // Drops the first character and splits on either private-use separator, leaving the typed
    // value, the Excel format code and the display text.
    return s.substring(1).split("[\uE001\uE002]");
  }

  @Test
  void xlsxMasksBecomeExcelCodes()
  {
    assertArrayEquals(new String[] {"N1234.5", "#,##0.00", "1,234.50"},
                      parts(XLSXFormatter.xlsxFormatNumber(new BigDecimal("1234.5"), "FM9G990D00", 10, "1,234.50")));
    assertEquals("#,##0.00;#,##0.00-", parts(XLSXFormatter.xlsxFormatNumber(BigDecimal.ONE, "9G999D99MI", 10, ""))[1]);
    assertEquals("\"$\"#,##0.00", parts(XLSXFormatter.xlsxFormatCurrency(BigDecimal.ONE, "\u00a4#,##0.00", 11, true, "$1.00"))[1]);
    String[] d = parts(XLSXFormatter.xlsxFormatDate(86400000L * 2 + 43200000L, "dd/MM/yyyy HH:mm 'h'", 11, TimeZone.getTimeZone("UTC"), "x"));
    // Excel serial 25569 is 1970-01-01, and two and a half days later is 25569 + 2.5 = 25571.5.
    assertEquals("D25571.5", d[0]);
    assertEquals("dd/mm/yyyy hh:mm \"h\"", d[1]);
    assertEquals("dd-mmm-yyyy hh:mm:ss AM/PM", parts(XLSXFormatter.xlsxFormatDate(0, "DD-MON-YYYY HH:MI:SS AM", 10, null, ""))[1]);
  }

  @Test
  void limitedCacheReleasesLeastRecentlyUsed()
  {
    List<Object> released = new ArrayList<Object>();
    LimitedCache c = new LimitedCache(2);
    c.setReleaseHandler(released::add);
    c.add("a", "A");
    c.add("b", "B");
    c.get("a");
    // Reading a left b as the least recently used, so adding c at capacity 2 releases B.
    c.add("c", "C");
    assertEquals("[B]", released.toString());
    assertNull(c.get("b"));
    c.clear();
    // clear releases the remaining A and C, for three releases in all.
    assertEquals(3, released.size());
    assertEquals(0, c.getAllCacheValues().length);
  }

  @Test
  void threadCleaningTaskRemovesContexts()
  {
    Object doc = new Object();
    String id = ContextCache.getUniqueID(doc);
    // The context added under the unique ID is found below through a key made from the document
    // object itself.
    ContextCache.addContext(id, 10001);
    ContextCache.addContext(doc, 10002, "props");
    assertNotNull(ContextCache.getContext(ContextCache.makeKey(doc, 10001)));
    ThreadContext.addCleaningTask("ContextCache", "removeAllContexts", new Object[] {id});
    // clear runs the registered task, removeAllContexts with the ID, which removes both contexts.
    ThreadContext.clear();
    assertNull(ContextCache.getContext(doc, 10001));
    assertNull(ContextCache.getContext(id, 10002));
  }

  @Test
  void msDateFormatWithAmPmBeforeOtherText()
  {
    assertEquals("a H:mm", FormatUtil.convertMSDateFormat("AM/PM h:mm"));
  }
}
