package oracle.xdo.template.pdf.book;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.pdf.util.PDFUtil;
import oracle.xdo.template.pdf.PDFParser;
import oracle.xdo.template.pdf.util.FPUtil;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * First step of the book binder. It reads the book's control XML, counts the pages of each item
 * and writes the XML again with, for each item, its pages (pages), its printed pages
 * (pages-display, without blank pages), the page it starts on in its file (page-number) and, after
 * a volume break, the volume file it is in (volume/@filename); a content-container gets its
 * pages too. The first page of the main document comes after the title page and the table of
 * contents, that of a volume after its cover page and the table of contents; the table of contents
 * shows these page numbers with the inclTOCinPageNum setting, else numbers that start at 1 on
 * the first item, like the page labels the binder stamps. When the XML has a
 * toc-template (an XSL stylesheet, or an RTF template with type="rtf"), the table of contents is
 * made from the written XML into the PDF output, and its first page is given as toc-page-number.
 */
public class TOCProcessor
{
  private InputStream mXMLInput;
  private String mOutputDir = "";
  private String mPDFOutput;
  private String mXMLOutput;
  private Properties mConfig;
  private Vector mTmpFiles = new Vector();
  private String mXLIFFInput;
  private String mTmpDir;

  public void setXMLInput(InputStream xmlInput) { mXMLInput = xmlInput; }

  public void setOutputDir(String outputDir) { mOutputDir = outputDir == null ? "" : outputDir; }

  public void setPDFOutput(String pdfOutput) { mPDFOutput = pdfOutput; }

  public void setXMLOutput(String xmlOutput) { mXMLOutput = xmlOutput; }

  public void setConfig(Properties config) { mConfig = config; }

  public void setTmpFilesVector(Vector tmpFiles) { mTmpFiles = tmpFiles; }

  /** A translation of the table of contents template; RTF templates are laid out untranslated. */
  public void setXLIFFInput(String xliffInput) { mXLIFFInput = xliffInput; }

  /** @return whether a table of contents was made */
  public boolean process() throws Exception
  {
    // The temp directory is the system-temp-dir setting, else the JVM's java.io.tmpdir. The RTF
    // stylesheets, the TOC PDFs and the PDF parser's files go there.
    mTmpDir = mConfig == null ? null : mConfig.getProperty("system-temp-dir");
    if (mTmpDir == null)
      mTmpDir = System.getProperty("java.io.tmpdir");
    XMLDocument doc = TOCUtil.parse(mXMLInput);
    XMLElement tocTemplate = (XMLElement)doc.selectSingleNode(".//xdobb:toc-template", TOCUtil.getNSResolver());
    int titlePages = countPages((XMLElement)doc.selectSingleNode(".//xdobb:title-page", TOCUtil.getNSResolver()));

    // the pages of the table of contents are known once it is made: it is made again when the
    // page numbers it shows have moved
    int tocPages = tocTemplate == null ? 0 : 1;
    boolean inclTOC = mConfig != null && "true".equals(mConfig.getProperty("inclTOCinPageNum"));
    String tocPDF = null;
    // There are at most three passes. A pass ends the loop when the TOC it made has as many pages
    // as the numbering assumed. Each pass rewrites the XML that the TOC is made from.
    for (int pass = 0; pass < 3; pass++)
    {
      // Without inclTOCinPageNum the TOC shows numbers that start at 1. So the front pages are
      // left out here and added back after the loop.
      number(doc, titlePages, tocPages, inclTOC || tocTemplate == null);
      if (tocTemplate != null)
        setTOCPageNumber(doc, tocTemplate, titlePages + 1);
      // This must come before makeTOC, which reads mXMLOutput as its data.
      write(doc);
      if (tocTemplate == null)
        return false;
      tocPDF = makeTOC(tocTemplate);
      int pages = pageCount(tocPDF);
      if (pages == tocPages)
        break;
      tocPages = pages;
    }
    if (!inclTOC)
    {
      // bookmarks and links go to the real pages
      number(doc, titlePages, tocPages, true);
      write(doc);
    }
    // mOutputDir is joined to the file name as it is, so it must be empty or end with a separator.
    FPUtil.copyFile(new File(tocPDF), new File(mOutputDir + mPDFOutput));
    return true;
  }

  private void write(XMLDocument doc) throws Exception
  {
    // The XML output is overwritten on every pass.
    OutputStream out = new FileOutputStream(mXMLOutput);
    try
    {
      TOCUtil.writeXMLToStream(doc, out);
    }
    finally
    {
      out.close();
    }
  }

  private String makeTOC(XMLElement tocTemplate) throws Exception
  {
    // The template text is the location of the XSL stylesheet, or of the RTF template when type is
    // rtf.
    String xsl = tocTemplate.getText().trim();
    if ("rtf".equals(tocTemplate.getAttribute("type")))
    {
      if (mXLIFFInput != null)
        Logger.log("TOCProcessor: the XLIFF translation " + mXLIFFInput + " is not applied", 4);
      // The stylesheet made from the RTF goes to a temp file and is listed in mTmpFiles, like the
      // TOC PDF.
      xsl = TOCUtil.writeXMLToRandomFile(mTmpDir, TOCUtil.createXSLTemplate(xsl, mConfig), "toc-xsl");
      mTmpFiles.addElement(xsl);
    }
    String pdf = TOCUtil.createPDF(mTmpDir, mConfig, mXMLOutput, xsl);
    mTmpFiles.addElement(pdf);
    return pdf;
  }

  /**
   * Sets the pages and start pages of all items, in document order; without the front pages
   * (title or cover page and table of contents) the numbers start at 1.
   */
  private void number(XMLDocument doc, int titlePages, int tocPages, boolean front) throws Exception
  {
    NodeList nodes = doc.selectNodes(".//xdobb:item | .//xdobb:volume-break", TOCUtil.getNSResolver());
    // With front pages, 1 title page and 2 TOC pages put the first item on page 4.
    int page = front ? titlePages + tocPages + 1 : 1;
    String volume = null;
    for (int i = 0; i < nodes.getLength(); i++)
    {
      XMLElement e = (XMLElement)nodes.item(i);
      if ("volume-break".equals(e.getLocalName()))
      {
        XMLElement file = (XMLElement)e.selectSingleNode("./xdobb:filename", TOCUtil.getNSResolver());
        // A volume-break without a filename gives an empty volume name. Items before the first
        // break get no volume element.
        volume = file == null ? "" : file.getText().trim();
        // Each volume starts its numbering again after its own cover pages and as many TOC pages
        // as the main document. For example, 1 cover page and 2 TOC pages give page 4.
        page = !front ? 1 : countPages((XMLElement)e.selectSingleNode("./xdobb:volume-cover-page", TOCUtil.getNSResolver()))
               + tocPages + 1;
        continue;
      }
      // An item's pages are the sum of its content-containers (each of which also gets its own
      // total), its direct contents, its blank pages, its cover page and its closing page.
      int contentPages = 0;
      NodeList containers = e.selectNodes("./xdobb:content-container", TOCUtil.getNSResolver());
      for (int c = 0; c < containers.getLength(); c++)
      {
        int n = 0;
        NodeList contents = ((XMLElement)containers.item(c)).selectNodes("./xdobb:content", TOCUtil.getNSResolver());
        for (int k = 0; k < contents.getLength(); k++)
          n += pageCount(((XMLElement)contents.item(k)).getText().trim());
        set((Element)containers.item(c), "pages", Integer.toString(n));
        contentPages += n;
      }
      NodeList contents = e.selectNodes("./xdobb:content", TOCUtil.getNSResolver());
      for (int k = 0; k < contents.getLength(); k++)
        contentPages += pageCount(((XMLElement)contents.item(k)).getText().trim());
      XMLElement blank = (XMLElement)e.selectSingleNode("./xdobb:blank-pages", TOCUtil.getNSResolver());
      // blank-pages must hold an integer; any other text throws NumberFormatException.
      int blankPages = blank == null ? 0 : Integer.parseInt(blank.getText().trim());
      int pages = contentPages + blankPages
        + countPages((XMLElement)e.selectSingleNode("./xdobb:cover-page", TOCUtil.getNSResolver()))
        + countPages((XMLElement)e.selectSingleNode("./xdobb:closing-page", TOCUtil.getNSResolver()));
      set(e, "pages", Integer.toString(pages));
      set(e, "pages-display", Integer.toString(pages - blankPages));
      set(e, "page-number", Integer.toString(page));
      if (volume != null)
        set(e, "volume", null).setAttribute("filename", volume);
      // An item of 5 pages that starts on page 4 puts the next item on page 9.
      page += pages;
    }
  }

  /** Sets the text of the child element of that name, added at the end when there is none. */
  private static Element set(Element parent, String name, String text)
  {
    // Only an element in the book namespace matches, so the prefix used in the file does not
    // matter. Reusing the element keeps repeated passes from adding duplicates.
    Element child = null;
    for (Node n = parent.getFirstChild(); n != null && child == null; n = n.getNextSibling())
      if (n instanceof Element && name.equals(n.getLocalName()) && TOCUtil.BOOK_NS.equals(n.getNamespaceURI()))
        child = (Element)n;
    if (child == null)
      child = (Element)parent.appendChild(parent.getOwnerDocument().createElementNS(TOCUtil.BOOK_NS, name));
    if (text != null)
      child.setTextContent(text);
    return child;
  }

  private static void setTOCPageNumber(XMLDocument doc, Element tocTemplate, int page)
  {
    // Only the nearest element before toc-template is checked. A toc-page-number anywhere else is
    // not reused, and a new one is inserted.
    Node prev = tocTemplate.getPreviousSibling();
    while (prev != null && !(prev instanceof Element))
      prev = prev.getPreviousSibling();
    Element number = prev != null && "toc-page-number".equals(prev.getLocalName()) ? (Element)prev : null;
    if (number == null)
      number = (Element)tocTemplate.getParentNode().insertBefore(
        doc.createElementNS(TOCUtil.BOOK_NS, "toc-page-number"), tocTemplate);
    number.setTextContent(Integer.toString(page));
  }

  /** The pages of a cover, closing or title page: one for an RTF template, else the PDF's. */
  private int countPages(XMLElement page) throws Exception
  {
    if (page == null)
      return 0;
    // An RTF page counts as one page, whatever it lays out to.
    return "rtf".equals(page.getAttribute("type")) ? 1 : pageCount(page.getText().trim());
  }

  private int pageCount(String pdf) throws Exception
  {
    InputStream in = PDFUtil.getInputStream(pdf);
    try
    {
      PDFParser parser = new PDFParser(in, mTmpDir);
      int n = PDFUtil.getPageCount(parser);
      parser.clean();
      return n;
    }
    finally
    {
      in.close();
    }
  }
}
