/*
 * Each message passes the static level check and then goes to the current XDOLog, an XDOLogImpl
 * until setLog replaces it for all callers. Until init() or setLevel() runs, the level is ERROR,
 * so only ERROR and UNEXPECTED messages are written. The Throwable forms join the message and
 * stack trace into one text and record that an exception occurred. logFile copies input into the
 * log directory only at level STATEMENT.
 */
package oracle.xdo.common.log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import oracle.xdo.common.config.ConfigLocation;

/**
 * The program's log. Levels: 1 statement (debug), 2 procedure, 3 event, 4 exception,
 * 5 error, 6 unexpected; a message is written when its level is at least the set level.
 * init() reads the debug configuration (ConfigLocation.getPath(2)), a properties file with
 * LogLevel (a number or a level name) and LogDir (where debug files are written).
 */
public class Logger
{
  public static final int STATEMENT = 1;
  public static final int PROCEDURE = 2;
  public static final int EVENT = 3;
  public static final int EXCEPTION = 4;
  public static final int ERROR = 5;
  public static final int UNEXPECTED = 6;

  private static final String[] NAMES =
    {"STATEMENT", "PROCEDURE", "EVENT", "EXCEPTION", "ERROR", "UNEXPECTED"};

  private static volatile int sLevel = ERROR;
  private static volatile XDOLog sLog = new XDOLogImpl();
  private static String sLogDir;
  private static boolean sInitialized;
  private static volatile boolean sHasExceptions;

  public static synchronized void init()
  {
    // The flag is set before the file is read, so a missing or unreadable configuration is not
    // tried again on later calls.
    if (sInitialized)
      return;
    sInitialized = true;
    String path = ConfigLocation.getPath(ConfigLocation.DEBUG_CONFIG);
    // Without a configuration file, the defaults stay in place.
    if (path == null)
      return;
    Properties p = new Properties();
    try (InputStream in = new FileInputStream(path))
    {
      p.load(in);
    }
    catch (IOException e)
    {
      log(e);
      return;
    }
    String lvl = p.getProperty("LogLevel");
    if (lvl != null)
    {
      lvl = lvl.trim().toUpperCase();
      // A level name is turned into its number: "event" becomes "EVENT" and then "3". Any other
      // text must parse as an integer, or the level stays as it was.
      for (int i = 0; i < NAMES.length; i++)
        if (NAMES[i].equals(lvl))
          lvl = String.valueOf(i + 1);
      try
      {
        setLevel(Integer.parseInt(lvl));
      }
      catch (NumberFormatException e)
      {
        log("Logger: bad LogLevel " + lvl, ERROR);
      }
    }
    if (p.getProperty("LogDir") != null)
      sLogDir = p.getProperty("LogDir").trim();
  }

  public static void setLevel(int level)
  {
    sLevel = level;
  }

  public static boolean isEnabled(int level)
  {
    // Higher numbers are more severe, so setting level 1 enables every message.
    return level >= sLevel;
  }

  public static boolean isDebugMode()
  {
    return isEnabled(STATEMENT);
  }

  public static void setLog(XDOLog log)
  {
    sLog = log;
  }

  public static XDOLog getLog()
  {
    return sLog;
  }

  /** The directory for debug files: LogDir, else the temp directory. */
  public static String getLogDir()
  {
    return sLogDir != null ? sLogDir : System.getProperty("java.io.tmpdir");
  }

  /** True once an exception has been logged. */
  public static boolean hasExceptions()
  {
    return sHasExceptions;
  }

  public static String getTimeStampStr()
  {
    // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
    // threads.
    return new SimpleDateFormat("MMddyy_HHmmssSSS").format(new Date());
  }

  public static void log(String msg)
  {
    log(null, msg, STATEMENT);
  }

  public static void log(String msg, int level)
  {
    log(null, msg, level);
  }

  public static void log(Object src, String msg, int level)
  {
    if (isEnabled(level))
      sLog.write(src, msg, level);
  }

  public static void log(Throwable t)
  {
    log(null, null, t, EXCEPTION);
  }

  public static void log(Throwable t, int level)
  {
    log(null, null, t, level);
  }

  public static void log(Object src, Throwable t)
  {
    log(src, null, t, EXCEPTION);
  }

  public static void log(Object src, Throwable t, int level)
  {
    log(src, null, t, level);
  }

  public static void log(String msg, Throwable t)
  {
    log(null, msg, t, EXCEPTION);
  }

  public static void log(String msg, Throwable t, int level)
  {
    log(null, msg, t, level);
  }

  private static void log(Object src, String msg, Throwable t, int level)
  {
    // Set before the level check, so hasExceptions reports exceptions even when their messages are
    // not written; the plain message overloads never set it.
    if (level >= EXCEPTION)
      sHasExceptions = true;
    if (!isEnabled(level))
      return;
    // The message, a newline and then the stack trace form one text, passed to the log in a single
    // write.
    StringWriter sw = new StringWriter();
    if (msg != null)
      sw.write(msg + "\n");
    if (t != null)
      t.printStackTrace(new PrintWriter(sw, true));
    sLog.write(src, sw.toString(), level);
  }

  /** In debug mode, copies the stream to fileName in the log directory; returns its content. */
  public static InputStream logFile(InputStream in, String fileName)
  {
    if (!isDebugMode())
      return in;
    try
    {
      // The whole stream is held in memory and the input is closed, so the caller reads the
      // returned copy. A failure while writing the file is only logged, and the copy is still
      // returned.
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      byte[] b = new byte[8192];
      for (int n; (n = in.read(b)) > 0; )
        buf.write(b, 0, n);
      in.close();
      try (FileOutputStream out = new FileOutputStream(new File(getLogDir(), fileName)))
      {
        buf.writeTo(out);
      }
      catch (IOException e)
      {
        log(e);
      }
      return new ByteArrayInputStream(buf.toByteArray());
    }
    catch (IOException e)
    {
      log(e);
      // If reading fails, the original stream is returned.
      return in;
    }
  }

  /** In debug mode, copies the reader to fileName (UTF-8) in the log directory; returns its content, leaving the reader open. */
  public static Reader logFile(Reader in, String fileName)
  {
    if (!isDebugMode())
      return in;
    try
    {
      StringWriter buf = new StringWriter();
      char[] c = new char[8192];
      for (int n; (n = in.read(c)) > 0; )
        buf.write(c, 0, n);
      try (Writer out = new OutputStreamWriter(new FileOutputStream(new File(getLogDir(), fileName)), "UTF-8"))
      {
        out.write(buf.toString());
      }
      catch (IOException e)
      {
        log(e);
      }
      return new StringReader(buf.toString());
    }
    catch (IOException e)
    {
      log(e);
      return in;
    }
  }

  public static Reader logFile(Reader in, String prefix, String ext)
  {
    // The file name is the prefix, then a timestamp from getTimeStampStr, then the extension.
    return logFile(in, prefix + getTimeStampStr() + ext);
  }
}
