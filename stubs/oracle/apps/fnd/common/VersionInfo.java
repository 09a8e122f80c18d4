/*
 * Stand-in for the maker's version-stamp registry (not served by any registry).
 * The project's classes record their RCS header here; nothing is stored.
 */
package oracle.apps.fnd.common;

public class VersionInfo
{
  public static boolean recordClassVersion(String rcsId, String pkg)
  {
    return true;
  }
}
