/*
 * Base of the bursting processors. It holds settings that are set through the setters before
 * processing, and it renders one template in processTemplate, which subclasses call from
 * processLayout for the current document bs. copyTo gives a new instance the configuration, queues
 * and file handler but not bs or processId, so each copy needs its document set before
 * processLayout runs. processTemplate fills PDF forms with FormProcessor; it first converts RTF
 * templates to XSL and then runs them, like XSL-FO templates, through FOProcessor.
 */
package oracle.xdo.batch.bursting;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import oracle.xdo.XDOException;
import oracle.xdo.batch.BatchUtil;
import oracle.xdo.template.FOProcessor;
import oracle.xdo.template.FormProcessor;
import oracle.xdo.template.RTFProcessor;

/**
 * Renders the current bursting document (bs) with its layouts. Subclasses decide which layouts
 * and outputs a document gets; this class holds the settings and queues they share and renders
 * one template.
 */
public abstract class ProcessDocument
{
  protected Properties mConfigProps;
  protected String xdoDeliveryConfigLocation;
  protected String xdoCoreConfigLocation;
  protected Vector deliveryStatus;
  /**
   * Shared with every copy made by copyTo, so all processors read from the same queue.
   */
  protected DocumentQueue documentQueue;
  protected Hashtable eDeliveryChannels;
  /**
   * Shared across copies; its synchronized file naming keeps the temporary files of parallel
   * processors apart.
   */
  protected FileHandler fileHandler;
  protected BurstingDocument bs;
  protected BatchUtil mBatchUtil = new BatchUtil();
  protected String processId;

  public abstract void processLayout();

  public void setConfig(Properties config)
  {
    mConfigProps = config;
  }

  public void setDeliveryConfigFile(String file)
  {
    xdoDeliveryConfigLocation = file;
  }

  public void setXDOConfigFile(String file)
  {
    xdoCoreConfigLocation = file;
  }

  public void setDeliveryStatusQueue(Vector status)
  {
    deliveryStatus = status;
  }

  public void setDocumentQueue(DocumentQueue queue)
  {
    documentQueue = queue;
  }

  public void setFileHandler(FileHandler handler)
  {
    fileHandler = handler;
  }

  public void setBurstingDocument(BurstingDocument document)
  {
    bs = document;
  }

  public void processID(String id)
  {
    processId = id;
  }

  /** Copies the shared settings to a processor for another thread. */
  protected ProcessDocument copyTo(ProcessDocument p)
  {
    p.setConfig(mConfigProps);
    p.setDeliveryConfigFile(xdoDeliveryConfigLocation);
    p.setXDOConfigFile(xdoCoreConfigLocation);
    p.setDeliveryStatusQueue(deliveryStatus);
    p.setDocumentQueue(documentQueue);
    p.setFileHandler(fileHandler);
    return p;
  }

  /**
   * Renders one template (type pdf: a PDF form; rtf; xsl-fo) with the XML data into outputFile,
   * in outputFormat (pdf, rtf, html, excel). A PDF output is signed when the configuration names
   * a signing key (signature-pkcs12-path).
   *
   * @return outputFile
   */
  public String processTemplate(String type, String template, String outputFile, String locale,
                                String outputFormat, String dataFile, String translation,
                                Properties fieldAlias) throws Exception
  {
    // A null template is rejected before any file is created.
    if (template == null)
      throw new XDOException("Missing template");
    // Signing needs the pdf output format and a signature-pkcs12-path entry; the template is then
    // rendered to a temporary file, and the signer writes outputFile from it.
    boolean sign = "pdf".equalsIgnoreCase(outputFormat) && mConfigProps != null
      && mConfigProps.getProperty("signature-pkcs12-path") != null;
    String out = sign ? fileHandler.getTempFile() : outputFile;
    // An empty locale is treated as no locale.
    boolean hasLocale = locale != null && locale.length() > 0;
    if ("pdf".equalsIgnoreCase(type))
    {
      FormProcessor fp = new FormProcessor();
      if (xdoCoreConfigLocation != null)
        fp.setConfig(xdoCoreConfigLocation);
      if (mConfigProps != null)
        fp.setConfig(mConfigProps);
      fp.setTemplate(template);
      fp.setData(dataFile);
      fp.setOutput(out);
      if (hasLocale)
        fp.setLocale(locale);
      // An empty alias set is not passed to the form processor.
      if (fieldAlias != null && fieldAlias.size() > 0)
        fp.setAliases(fieldAlias);
      if (!fp.process())
        throw new XDOException(template + ": the PDF form could not be filled");
    }
    else if ("rtf".equalsIgnoreCase(type) || "xsl-fo".equalsIgnoreCase(type)
             || "xslfo".equalsIgnoreCase(type))
    {
      if ("rtf".equalsIgnoreCase(type))
      {
        // An RTF template is first converted into a new temporary XSL file, which then replaces
        // template, so the FO step below is the same one xsl-fo and xslfo templates take; any
        // other type, null included, throws.
        String xsl = fileHandler.getTempFile();
        RTFProcessor rtf = new RTFProcessor(template);
        rtf.setOutput(xsl);
        rtf.process();
        template = xsl;
      }
      FOProcessor fo = new FOProcessor();
      if (hasLocale)
        fo.setLocale(locale);
      if (xdoCoreConfigLocation != null)
        fo.setConfig(xdoCoreConfigLocation);
      // The FO processor gets a clone of the properties, so entries put into it leave the shared
      // mConfigProps unchanged.
      if (mConfigProps != null)
        fo.setConfig((Properties)mConfigProps.clone());
      fo.setTemplate(template);
      fo.setData(dataFile);
      fo.setOutput(out);
      fo.setOutputFormat(getOutputFormat(outputFormat));
      fo.generate();
    }
    else
      throw new XDOException(type + ": templates of this type can't be processed");
    // When signing, out is the temporary unsigned file and outputFile is the signed result.
    if (sign)
      new ProcessPDFSignature().applySignature(out, outputFile, mConfigProps);
    // The requested output file is returned even when rendering went to a temporary file for
    // signing.
    return outputFile;
  }

  private static byte getOutputFormat(String format)
  {
    if ("rtf".equalsIgnoreCase(format))
      return FOProcessor.FORMAT_RTF;
    if ("html".equalsIgnoreCase(format))
      return FOProcessor.FORMAT_HTML;
    if ("excel".equalsIgnoreCase(format))
      return FOProcessor.FORMAT_EXCEL;
    // A null format, pdf, or any format not matched above renders as PDF.
    return FOProcessor.FORMAT_PDF;
  }
}
