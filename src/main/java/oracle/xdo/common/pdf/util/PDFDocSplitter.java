package oracle.xdo.common.pdf.util;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Vector;

import oracle.xdo.template.pdf.PDFParser;
import oracle.xdo.template.pdf.PDFWriter;
import oracle.xdo.template.pdf.util.FormUtil;

/**
 * Splits a PDF document into files of at most maxPages pages each, in page order, written to the
 * temp directory (the system-temp-dir setting, else java.io.tmpdir).
 */
public class PDFDocSplitter
{
  private InputStream mInput;
  private int mMaxPages;
  private Properties mConfig;
  private boolean mUseScalable;

  /** Kept for the callers that choose the disk-based engine; one engine splits either way. */
  public void setUseScalable(boolean useScalable) { mUseScalable = useScalable; }

  public void setConfig(Properties config) { mConfig = config; }

  public void setInputPDF(InputStream input) { mInput = input; }

  public void setMaxPages(int maxPages) { mMaxPages = maxPages; }

  /** @return the paths of the parts */
  public String[] process() throws Exception
  {
    String tmpDir = mConfig == null ? null : mConfig.getProperty("system-temp-dir");
    if (tmpDir == null)
      tmpDir = System.getProperty("java.io.tmpdir");
    String whole = PDFUtil.writeInputStreamToRandomFile(mInput, tmpDir);
    PDFParser counter = new PDFParser(whole, tmpDir);
    int pages = PDFUtil.getPageCount(counter);
    counter.clean();
    // Without a positive maxPages the whole document becomes one part. The floor of 1 keeps the
    // loop step positive when the page count is 0.
    int per = mMaxPages > 0 ? mMaxPages : Math.max(pages, 1);
    Vector parts = new Vector();
    // The isEmpty test runs the loop once even for zero pages, so at least one part is always
    // returned. Example: 10 pages with per 4 give parts starting at pages 0, 4 and 8, and the last
    // part holds 2 pages.
    for (int first = 0; first < pages || parts.isEmpty(); first += per)
    {
      // Each part reparses the saved copy because page removal edits this parser's objects.
      PDFParser parser = new PDFParser(whole, tmpDir);
      Vector keys = FormUtil.getPageKeys(parser.getRootKey(), parser.getObjectStorage());
      Vector drop = new Vector();
      for (int i = 0; i < keys.size(); i++)
        if (i < first || i >= first + per)
          drop.addElement(keys.elementAt(i));
      if (!drop.isEmpty())
        PDFUtil.removePagesSafely(drop, parser.getPDFObjectDictionary());
      String part = PDFUtil.getUniqueRandomFilename("split.", ".pdf", tmpDir);
      OutputStream out = new FileOutputStream(part);
      try
      {
        new PDFWriter(parser).generate(out);
      }
      finally
      {
        out.close();
        parser.clean();
      }
      parts.addElement(part);
    }
    // The whole copy is deleted only after every part has been written.
    new java.io.File(whole).delete();
    String[] result = new String[parts.size()];
    parts.copyInto(result);
    return result;
  }
}
