package oracle.xdo.flowgenerator.odt;

import java.io.IOException;

import oracle.xdo.generator.util.ZIPWriter;

/**
 * A file of the ODF package that writes itself into the ZIP.
 */
public interface FileEntry
{
  public String getMediaType();

  /**
   * The path inside the package, used as both the ZIP entry name and the manifest path.
   */
  public String getFullPath();

  public void outputTo(ZIPWriter out) throws IOException;
}
