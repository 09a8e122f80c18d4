package oracle.xdo.common.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes to a stream and, in debug mode, also to a file of the given name in the log
 * directory. With no stream it writes to the file alone; with no name, to the stream alone.
 */
public class LogOutputStream extends OutputStream
{
  private OutputStream mOut;
  private OutputStream mLog;

  public LogOutputStream(String fileName) throws IOException
  {
    // This constructor opens the file whether or not debug mode is on.
    mLog = new FileOutputStream(new File(Logger.getLogDir(), fileName));
  }

  public LogOutputStream(OutputStream out, String fileName) throws IOException
  {
    mOut = out;
    // Outside debug mode mLog stays null and only out is written.
    if (fileName != null && Logger.isDebugMode())
      mLog = new FileOutputStream(new File(Logger.getLogDir(), fileName));
  }

  public void write(int b) throws IOException
  {
    if (mOut != null)
      mOut.write(b);
    if (mLog != null)
      mLog.write(b);
  }

  public void write(byte[] b, int off, int len) throws IOException
  {
    if (mOut != null)
      mOut.write(b, off, len);
    if (mLog != null)
      mLog.write(b, off, len);
  }

  public void flush() throws IOException
  {
    if (mOut != null)
      mOut.flush();
    if (mLog != null)
      mLog.flush();
  }

  /** Closes the log file; the caller's stream is only flushed. */
  public void close() throws IOException
  {
    // Flush first so the caller's stream gets pending bytes even though it stays open.
    flush();
    if (mLog != null)
      mLog.close();
    // With mLog null, later writes go to out alone and a second close does nothing more.
    mLog = null;
  }
}
