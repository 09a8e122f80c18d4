package oracle.xdo.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Store service instance related properties into thread variables
 * so that they are always accessible to different components participated
 * in the call stream except for the cases that a separate thread is
 * involved.
 */
public class XDOServiceInstanceInfo {

  // -----------------------------------------------------------------------
  // ATTRIBUTES
  // -----------------------------------------------------------------------

  // Stores service instance related properties per thread.
  private static ThreadLocal<Map<SIProperties, String>> propMap = new ThreadLocal<Map<SIProperties, String>>();

  // Service instance property:
  // be careful not to conflict the value with existing system property
  public enum SIProperties { SI_KEY, TEMP_DIR };

  // -----------------------------------------------------------------------
  // METHODS
  // -----------------------------------------------------------------------

  /**
   * Set property map for the current thread
   * @param propMap
   */
  public static void set(Map<SIProperties, String> propMap) {
      // Replaces the current thread's map outright, so any temp dir set earlier through setTempDir
      // is lost unless the new map carries it.
      XDOServiceInstanceInfo.propMap.set( propMap );
  }

  public static Map<SIProperties, String> get() {
      // Returns the live map, not a copy; changes to it are seen by later getTempDir calls on this
      // thread.
      return XDOServiceInstanceInfo.propMap.get();
  }

  /**
   * Destroy property map
   */
  public static void remove() {
    // Call this when a pooled thread finishes its request, or the next task run on that thread
    // inherits these properties.
    XDOServiceInstanceInfo.propMap.remove();
  }

  /**
   * Set service instance temp directory for the current thread
   * @param tempDir
   */
  public static void setTempDir( String tempDir ) {
    // Reuses an existing map so other properties such as SI_KEY are kept; a new map is created
    // only when none is set.
    Map<SIProperties, String> siProps = XDOServiceInstanceInfo.propMap.get();

    if ( siProps == null ) {
        siProps = new HashMap<SIProperties, String>();
    }

    siProps.put( SIProperties.TEMP_DIR, tempDir );

    // Needed only when the map was just created; for an existing map the put above already took
    // effect.
    XDOServiceInstanceInfo.propMap.set( siProps );
  }

  /**
   * Get service instance temp directory of the current thread
   * @return service instance temp directory
   */
  public static String getTempDir() {
    // Threads that never set anything get null here, not an empty value.
    Map<SIProperties, String> siProps = XDOServiceInstanceInfo.propMap.get();

    if ( siProps != null ) {
        return siProps.get( SIProperties.TEMP_DIR );
    }

    return null;
  }
}
