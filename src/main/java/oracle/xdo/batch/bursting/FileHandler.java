/*
 * Owns one temporary subdirectory per run, created under the given directory or under
 * java.io.tmpdir, and hands out numbered file names inside it. A single counter, shared and
 * synchronized by both getTempFile methods, keeps the names distinct for threads that share one
 * handler. deleteAllTempFiles deletes children before their directories, the subdirectory itself
 * last.
 */
package oracle.xdo.batch.bursting;

import java.io.File;
import java.io.IOException;

import oracle.xdo.batch.FileSearch;
import oracle.xdo.template.pdf.util.FPUtil;

/** The temporary files of one bursting run, in a directory of their own under the given one. */
public class FileHandler
{
  private String mTempDir;
  private int mNumber = 0;

  public FileHandler(String parentDir) throws IOException
  {
    if (parentDir == null || parentDir.length() == 0)
      parentDir = System.getProperty("java.io.tmpdir");
    try
    {
      mTempDir = FPUtil.createTempSubDir(parentDir);
    }
    catch (Exception e)
    {
      // Any failure to create the subdirectory is rethrown as an IOException carrying the cause's
      // text.
      throw new IOException("The temporary directory " + parentDir + " can't be used: " + e);
    }
  }

  public synchronized String getTempFile()
  {
    return mTempDir + File.separator + (++mNumber) + ".xdo";
  }

  /** A temporary output file named after the template and the document key. */
  public synchronized String getTempFile(String templateType, String outputFormat, String prefix,
                                         String key)
  {
    // A pdf template or a null format gives pdf, excel gives xls, and any other format is
    // lower-cased, so rtf with HTML gives html.
    String ext = "pdf".equalsIgnoreCase(templateType) || outputFormat == null ? "pdf"
      : "excel".equalsIgnoreCase(outputFormat) ? "xls" : outputFormat.toLowerCase();
    if (prefix == null)
      prefix = "output";
    int dot = prefix.lastIndexOf('.');
    // Only a dot past the first character is stripped, so report.rtf with key 42 and counter 7
    // gives report_42_7.pdf.
    if (dot > 0)
      prefix = prefix.substring(0, dot);
    return mTempDir + File.separator + prefix + "_" + key + "_" + (++mNumber) + "." + ext;
  }

  public String getTempDir()
  {
    return mTempDir;
  }

  public void deleteAllTempFiles()
  {
    FileSearch search = new FileSearch(new String[] { mTempDir });
    search.search();
    search.deleteAll();
  }
}
