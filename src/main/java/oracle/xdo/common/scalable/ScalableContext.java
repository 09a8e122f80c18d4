/*
 * Holds the locale, time zone, temp directory and properties shared by the scalable classes, and
 * owns one InternStrScalable spilling into that directory. The constructor fills in defaults for
 * null arguments and creates the interner, and close shuts the interner and then deletes the temp
 * directory tree.
 */
package oracle.xdo.common.scalable;

import java.io.File;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

/**
 * ScalableContext is a helper class. All "Scalable" classes transient information is stored and
 * controlled by this helper class. This allows: customizable temp directory. Closable stringIntern
 * maps
 */
public final class ScalableContext
{
  private Locale mLocale;
  private TimeZone mTimeZone;
  private File mTmpDir;
  private Properties mProps;
  private InternStrScalable mStrIntern;


  public ScalableContext(
    Locale locale,
    TimeZone tz,
    File tmpDir,
    Properties props
    )
  {
    this.mProps = props;

    if ( locale == null )
    {
      this.mLocale = Locale.getDefault();
    }
    else
    {
      this.mLocale = locale;
    }

    if ( tz == null )
    {
      this.mTimeZone = TimeZone.getDefault();
    }
    else
    {
      this.mTimeZone = tz;
    }


    // With no explicit directory, the "system-temp-dir" property is used, falling back to
    // java.io.tmpdir.
    if ( null == tmpDir )
    {
      String tmpDirStr = null;


      if ( this.mProps  != null )
      {
        tmpDirStr = this.mProps.getProperty("system-temp-dir", null);
      }

      if ( tmpDirStr ==  null )
      {
        tmpDirStr=System.getProperty("java.io.tmpdir");
      }

      this.mTmpDir = new File(tmpDirStr);
    }
    else
    {
      this.mTmpDir = tmpDir;
    }


    // The directory returned by Utils.createTmpDirectory replaces the chosen base, and close later
    // deletes it.
    this.mTmpDir = Utils.createTmpDirectory(this.mTmpDir);

    // The interner is sized with a 4,194,304-bucket suggestion and a 10<<20 cache, of which it
    // keeps 5,242,880 as its string budget.
    this.mStrIntern = new InternStrScalable(this.mTmpDir, 4<<20, 10<<20);
  }

  public Locale getLocale()
  {
    return this.mLocale;
  }

  public TimeZone getTimeZone()
  {
    return this.mTimeZone;
  }

  public File getTmpDir()
  {
    return this.mTmpDir;
  }

  public Properties getProps()
  {
    return this.mProps;
  }


  public void close()
  {
    Utils.printMemory("Before Free StrIntern");
    // The interner is closed first so its temp file is removed before the directory is cleaned.
    this.mStrIntern.close();
    this.mStrIntern = null;
    Utils.printMemory("After Free StrIntern");

    doCleanTmpDir(this.mTmpDir);
    this.mTmpDir = null;

  }//close


  /**
   * Deletes the files and subdirectories depth first, so each directory is empty before its own
   * delete.
   */
  private void doCleanTmpDir(File tmpDir)
  {
    File[] files = tmpDir.listFiles();

    for(int i=0; i<files.length; i++)
    {
      if ( files[i].isDirectory() )
      {
        doCleanTmpDir(files[i]);
      }
      else
      {
        files[i].delete();
      }
    }

    tmpDir.delete();
  }//doCleanTmpDir


  public InternStrScalable getInternStrScalable()
  {
    return this.mStrIntern;
  }


}
