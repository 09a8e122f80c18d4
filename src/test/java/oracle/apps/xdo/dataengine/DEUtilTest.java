/*
 * Checks that DEUtil.getJavaBinding turns named binds into ? markers but leaves the ones inside
 * quotes or comments alone.
 */
package oracle.apps.xdo.dataengine;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class DEUtilTest {
  @Test
  void namedBindsBecomeMarkersOutsideQuotesAndComments() {
    assertEquals("select ':X', a from t /* :Z */ where x = ? -- :Y\n and y = ?",
        DEUtil.getJavaBinding("select ':X', a from t /* :Z */ where x = :X -- :Y\n and y = :P_Y"));
  }
}
