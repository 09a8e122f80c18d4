package oracle.xdo.template.pdf.util;

/**
 * Disk-backed object storage of PDFParser: the objects are kept in temporary files under
 * tmpDir (see FPHashtable); cleanup() deletes them.
 */
public class ScalableHashtable extends FPHashtable
{
  public ScalableHashtable(String tmpDir) throws Exception
  {
    super(tmpDir);
  }

  public void cleanup()
  {
    // Does nothing beyond close(), so callers may use either one.
    close();
  }
}
