package oracle.xdo.batch;

import java.io.File;
import java.util.Vector;

/**
 * Finds the files and folders under some paths (the paths included), e.g. to delete
 * temporary files.
 */
public class FileSearch
{
  private String[] mPaths;
  private Vector mFound = new Vector();

  public FileSearch(String[] paths)
  {
    mPaths = paths;
  }

  public void search()
  {
    mFound.clear();
    for (int i = 0; i < mPaths.length; i++)
      add(new File(mPaths[i]));
  }

  private void add(File f)
  {
    if (!f.exists())
      return;
    File[] kids = f.listFiles();
    for (int i = 0; kids != null && i < kids.length; i++)
      add(kids[i]);
    // Children are added before their folder, so deleteAll() empties each folder before deleting
    // it; File.delete() fails on a non-empty folder.
    mFound.addElement(f);
  }

  /** Deletes what search() found. */
  public void deleteAll()
  {
    for (int i = 0; i < mFound.size(); i++)
      ((File)mFound.elementAt(i)).delete();
  }
}
