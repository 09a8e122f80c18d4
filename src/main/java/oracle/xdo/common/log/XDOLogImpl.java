/*
 * Each call prints one line in the form "[timestamp][LEVEL][class name] message". The write is
 * synchronized, so lines from different threads do not mix.
 */
package oracle.xdo.common.log;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * The default log: one line a message, to System.err unless a destination is set.
 */
public class XDOLogImpl implements XDOLog
{
  private static final String[] LEVELS =
    {"STATEMENT", "PROCEDURE", "EVENT", "EXCEPTION", "ERROR", "UNEXPECTED"};

  private PrintStream mOut = System.err;

  public void setDestination(FileOutputStream out)
  {
    setDestination((OutputStream)out);
  }

  public synchronized void setDestination(OutputStream out)
  {
    // Autoflush sends each println to the destination at once.
    mOut = new PrintStream(out, true);
  }

  public boolean isEnabled(int level)
  {
    return Logger.isEnabled(level);
  }

  public synchronized void write(Object src, String msg, int level)
  {
    // A level outside 1..6 is printed as its number.
    String lvl = level >= 1 && level <= LEVELS.length ? LEVELS[level - 1] : String.valueOf(level);
    StringBuilder sb = new StringBuilder();
    sb.append('[').append(Logger.getTimeStampStr()).append("][").append(lvl).append(']');
    // A Class source is printed by its own name; any other source by the name of its class.
    if (src != null)
      sb.append('[').append(src instanceof Class ? ((Class)src).getName() : src.getClass().getName()).append(']');
    mOut.println(sb.append(' ').append(msg));
  }
}
