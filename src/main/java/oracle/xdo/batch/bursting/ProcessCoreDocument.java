/*
 * Implements processLayout for documents of a bursting file. Each layout template is rendered to
 * its own temporary file through processTemplate. The parts are then merged into one PDF when
 * there are several of them, or when there are page-number or background-text settings; otherwise
 * the first part is used as it is or copied to the target. Success or failure is recorded on bs
 * instead of being thrown. clone returns a new processor with the shared settings but no document.
 */
package oracle.xdo.batch.bursting;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.pdf.util.PDFDocMerger;
import oracle.xdo.template.pdf.util.FPUtil;
import oracle.xdo.template.pdf.util.VersionUtil;

/**
 * Renders a bursting document of a bursting (XAPI) file: each of its layouts with the document's
 * data, then, for PDF, merges the parts into one file with the page numbers and background text
 * the file asks for. The result goes to the document's output file, or to a temporary file.
 */
public class ProcessCoreDocument extends ProcessDocument
{
  public Object clone()
  {
    return copyTo(new ProcessCoreDocument());
  }

  public void processLayout()
  {
    try
    {
      Vector layouts = bs.getLayoutTemplates();
      Vector parts = new Vector();
      // A null output type counts as PDF.
      boolean pdf = bs.outputType == null || "pdf".equalsIgnoreCase(bs.outputType);
      for (int i = 0; i < layouts.size(); i++)
      {
        LayoutTemplate layout = (LayoutTemplate)layouts.elementAt(i);
        String data = bs.getXMLdataFile();
        // The document's data file takes precedence; a layout's first data file is used only when
        // the document has none.
        if ((data == null || data.length() == 0) && layout.dataFileList.size() > 0)
          data = (String)layout.dataFileList.elementAt(0);
        // A PDF-form layout always renders to pdf, whatever the document's output type.
        String format = "pdf".equalsIgnoreCase(layout.type) ? "pdf" : bs.outputType;
        String out = fileHandler.getTempFile(layout.type, format,
                                             mBatchUtil.getFileNameOnly(layout.location), bs.getKey());
        parts.addElement(processTemplate(layout.type, layout.getTemplate(layout.locale), out,
                                         layout.locale, format, data,
                                         layout.getTranslation(layout.locale), layout.getFieldAlias()));
      }
      String target = bs.outputFile;
      // With no output file set, the target is a new temporary merged file when a merge is needed,
      // and otherwise the first part itself, which then needs no copy. An empty layout list makes
      // elementAt(0) throw, and the catch below records that as a failure.
      if (target == null || target.length() == 0)
        target = pdf && needsMerge(parts) ? fileHandler.getTempFile("pdf", "pdf", "merged", bs.getKey())
          : (String)parts.elementAt(0);
      if (pdf && needsMerge(parts))
        merge(parts, target);
      else if (!target.equals(parts.elementAt(0)))
        FPUtil.copyFile(new File((String)parts.elementAt(0)), new File(target));
      bs.outputFile = target;
      bs.outputs.addElement(target);
      bs.status = "success";
    }
    catch (Exception e)
    {
      // An exception from any one layout fails the whole document, and the exception's message
      // becomes its log.
      bs.status = "fail";
      bs.log = e.getMessage();
      Logger.log(e);
    }
  }

  private boolean needsMerge(Vector parts)
  {
    Hashtable pn = bs.getPNTable(), bg = bs.getTextBGTable();
    // A single part still needs merging when page numbers or background text have to be stamped
    // onto it.
    return parts.size() > 1 || (pn != null && pn.size() > 0) || (bg != null && bg.size() > 0);
  }

  private void merge(Vector parts, String target) throws Exception
  {
    File[] in = new File[parts.size()];
    for (int i = 0; i < in.length; i++)
      in[i] = new File((String)parts.elementAt(i));
    PDFDocMerger merger = new PDFDocMerger(in, new File(target));
    Hashtable bg = bs.getTextBGTable();
    // The background table's title becomes a text watermark, and its where entry, parsed as an
    // int, is passed to setWatermarkTo.
    if (bg != null && bg.get("title") != null)
      merger.setTextDefaultWatermark((String)bg.get("title"));
    if (bg != null && bg.get("where") != null)
      merger.setWatermarkTo(Integer.parseInt((String)bg.get("where")));
    Hashtable pn = bs.getPNTable();
    // Page numbers are stamped only when initial-value is present; x-pos and y-pos are then parsed
    // as floats, and initial-page-index, when given, is passed along with the start value.
    if (pn != null && pn.get("initial-value") != null)
    {
      merger.setPageNumberCoordinates(VersionUtil.parseFloat((String)pn.get("x-pos")),
                                      VersionUtil.parseFloat((String)pn.get("y-pos")));
      int value = Integer.parseInt((String)pn.get("initial-value"));
      if (pn.get("initial-page-index") != null)
        merger.setPageNumberValue(value, Integer.parseInt((String)pn.get("initial-page-index")));
      else
        merger.setPageNumberValue(value);
    }
    if (mConfigProps != null)
      merger.setConfig(mConfigProps);
    // The merger gets the run's temporary directory, set after the general configuration.
    merger.setConfig("system-temp-dir", fileHandler.getTempDir());
    merger.mergePDFDocs();
  }
}
