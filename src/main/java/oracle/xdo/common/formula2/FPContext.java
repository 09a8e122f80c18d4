/*
 * Declares what formula evaluation needs from its environment: a run log that can be switched on,
 * a locale, a time zone, a database connection and PL/SQL execution.
 */
package oracle.xdo.common.formula2;

import java.sql.Connection;
import java.util.Locale;
import java.util.TimeZone;

import oracle.xdo.XDOException;

public interface FPContext
{
  void setEnableRunLog(boolean pFlag);

  String getRunLog();

  Locale getLocale();

  TimeZone getTimeZone();

  void setConnection(Connection pConnection);

  boolean doPLSQL(String pPl)
    throws XDOException;
}
