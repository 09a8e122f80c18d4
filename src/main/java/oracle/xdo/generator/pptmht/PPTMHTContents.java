package oracle.xdo.generator.pptmht;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import oracle.xdo.common.io.TmpWriter;
import oracle.xdo.common.tmp.TmpFile;

/**
 * The slide parts of the presentation, written to a temporary file while the pages are drawn.
 */
public class PPTMHTContents
{
  private TmpWriter mTmpOut;

  public PPTMHTContents(String tmpDir) throws IOException
  {
    // The temporary file is created in tmpDir and holds the slides until outputTo copies them.
    File tmpFile = TmpFile.createTmpFile("xdo", ".tmp", tmpDir);
    mTmpOut = new TmpWriter(tmpFile, "UTF-8");
  }

  public TmpWriter getTmpWriter()
  {
    return mTmpOut;
  }

  public void outputTo(OutputStream out) throws IOException
  {
    // The writer is closed after copying, so outputTo works once and the writer cannot be used
    // afterwards.
    mTmpOut.outputTo(out);
    mTmpOut.close();
  }
}
