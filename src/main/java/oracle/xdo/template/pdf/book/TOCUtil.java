package oracle.xdo.template.pdf.book;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import oracle.xdo.common.pdf.util.PDFDocMerger;
import oracle.xdo.common.pdf.util.PDFUtil;
import oracle.xdo.template.FOProcessor;
import oracle.xdo.template.RTFProcessor;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.NSResolver;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Node;

/**
 * Helpers of the book binder: the book namespace (prefix xdobb) for XPath, XML files, templates
 * made into PDF pages through the FO engine, and merging PDF files.
 */
public class TOCUtil
{
  /**
   * This is the namespace of the book elements: xdobb in an XPath resolves to it, and new elements
   * are created in it.
   */
  public static final String BOOK_NS = "http://xmlns.oracle.com/oxp/book/";

  private static final NSResolver RESOLVER = new NSResolver()
  {
    public String resolveNamespacePrefix(String prefix)
    {
      // Only the xdobb prefix resolves; any other prefix in an XPath gets no namespace.
      return "xdobb".equals(prefix) ? BOOK_NS : null;
    }
  };

  public static NSResolver getNSResolver()
  {
    return RESOLVER;
  }

  public static XMLDocument createXMLDocument(String path) throws Exception
  {
    InputStream in = PDFUtil.getInputStream(path);
    try
    {
      return parse(in);
    }
    finally
    {
      in.close();
    }
  }

  static XMLDocument parse(InputStream in) throws Exception
  {
    DOMParser parser = new DOMParser();
    parser.parse(in);
    return parser.getDocument();
  }

  /** Makes an RTF template (a file or URL) into an XSL stylesheet. */
  public static XMLDocument createXSLTemplate(String rtfTemplate, Properties config) throws Exception
  {
    // The RTF processor writes the stylesheet into memory. It is parsed back only after the
    // template stream is closed.
    ByteArrayOutputStream xsl = new ByteArrayOutputStream();
    InputStream in = PDFUtil.getInputStream(rtfTemplate);
    try
    {
      RTFProcessor rtf = new RTFProcessor(in);
      if (config != null)
        rtf.setConfig(config);
      rtf.setOutput(xsl);
      rtf.process();
    }
    finally
    {
      in.close();
    }
    return parse(new ByteArrayInputStream(xsl.toByteArray()));
  }

  /** Writes a document or an element to a new file in tmpDir and returns its path. */
  public static String writeXMLToRandomFile(String tmpDir, Node node, String prefix) throws Exception
  {
    // The name is the prefix and a dot, with .xml at the end. This method does not record the
    // file; the caller keeps track of it.
    String path = PDFUtil.getUniqueRandomFilename(prefix + ".", ".xml", tmpDir);
    OutputStream out = new FileOutputStream(path);
    try
    {
      writeXMLToStream(node, out);
    }
    finally
    {
      out.close();
    }
    return path;
  }

  /** Writes a node as UTF-8 XML; an element is written without an XML declaration. */
  public static void writeXMLToStream(Node node, OutputStream out) throws IOException
  {
    ((XMLNode)node).print(out, "UTF-8");
  }

  /** Applies the XSL stylesheet to the XML data and lays the result out in a new PDF file. */
  public static String createPDF(String tmpDir, Properties config, String xmlFile, String xslFile)
    throws Exception
  {
    String pdf = PDFUtil.getUniqueRandomFilename("toc-pdf.", ".pdf", tmpDir);
    FOProcessor fo = new FOProcessor();
    if (config != null)
      fo.setConfig(config);
    // The data is read from this file, so the file must be written before this call.
    fo.setData(xmlFile);
    fo.setTemplate(xslFile);
    fo.setOutput(pdf);
    fo.setOutputFormat(FOProcessor.FORMAT_PDF);
    fo.generate();
    return pdf;
  }

  /** Merges the PDF files (or URLs) in order into one file. */
  public static void merge(String[] pdfs, String outputPDF) throws Exception
  {
    // All inputs are resolved before the output file is created. Their order is the page order of
    // the result.
    Object[] inputs = new Object[pdfs.length];
    for (int i = 0; i < pdfs.length; i++)
      inputs[i] = PDFUtil.getInputObject(pdfs[i]);
    OutputStream out = new FileOutputStream(outputPDF);
    try
    {
      new PDFDocMerger(inputs, out).process();
    }
    finally
    {
      out.close();
    }
  }
}
