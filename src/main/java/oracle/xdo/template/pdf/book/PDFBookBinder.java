/*
 * Builds a bound PDF book from an XML description of chapters, with an optional table of contents,
 * title page, overlays, page numbering and volume files. process() drives every step: TOCProcessor
 * renders the TOC PDF and writes a TOC XML file, and all later steps query that file with xdobb
 * XPath. From it the code collects per-chapter records, renders rtf templates to PDF through
 * TOCUtil, overlays and page-numbers the chapter PDFs, and merges them behind the title and TOC
 * pages. It then adds outlines, rewrites link annotations and writes the main file plus one file
 * per volume break. Chapter records are Hashtables edited in place from step to step, every temp
 * path goes into one shared tmpFiles Vector that is deleted at the end, and init() clears the
 * instance state after each run.
 */
package oracle.xdo.template.pdf.book;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import oracle.xdo.batch.FileSearch;
import oracle.xdo.common.config.ConfigReader;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.log.XDOLogImpl;
import oracle.xdo.common.net.XDOStreamHandlerFactory;
import oracle.xdo.common.pdf.util.PDFDocMerger;
import oracle.xdo.common.pdf.util.PDFFontSubstituter;
import oracle.xdo.common.pdf.util.PDFUtil;
import oracle.xdo.template.PropertyManager;
import oracle.xdo.template.pdf.PDFParser;
import oracle.xdo.template.pdf.PDFWriter;
import oracle.xdo.template.pdf.util.FPUtil;
import oracle.xdo.template.pdf.util.FormUtil;
import oracle.xdo.template.pdf.util.PDFObjectDictionary;
import oracle.xdo.template.pdf.util.VersionUtil;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.NodeList;

/**
 * <p>A tool for binding PDF together in a book with a table of contents.</p>
 * 
 * <p>Create a PDFBookBinder object and set the XML input and PDF output</p>
 * <pre>PDFBookBinder pdfBookBinder = new PDFBookBinder("/path/input-xml.xml", "/path/output-pdf.pdf");
 * // or alternatively:
 * PDFBookBinder pdfBookBinder = new PDFBookBinder();
 * pdfBookBinder.setXMLInput("/path/input-xml.xml");
 * pdfBookBinder.setPDFOutput("/path/output-pdf.pdf");</pre>
 * 
 * <p>Call the process method:</p>
 * <pre>pdfBookBinder.process();</pre>
 * 
 * <p>This class depends on the table of contents module (TOCProcessor).</p>
 * 
 * <p>Usage: java oracle.xdo.template.pdf.book.PDFBookBinder [-debug &lt;true or false&gt;] [-tmp &lt;temp dir&gt;] <br>&nbsp;&nbsp;-xml &lt;input xml&gt; -pdf &lt;output pdf&gt;</p>
 * <p>-tmp &lt;directory&gt; : Specify temp directory for better memory management</p>
 * <p>-debug &lt;true or false&gt; : Turns on or off debugging</p>
 * <p>-log &lt;file&gt; : Sets output log file, default to System.out</p>
 * <p>-inclTOCinPageNum &lt;true or false&gt; : Calculates cover page and TOC pages and updates TOC page labels, default to false</p>
 * <p>-mergeBookmarks &lt;true or false&gt; : Merges bookmarks with toc bookmarks, otherwise overrides them, default to true</p>
 * <p>-selectAction &lt;goto-page or run-javascript&gt; : Sets outlines property with either goto-page or run-javascript, default to run-javascript</p>
 * <p>-fontSubstitution &lt;true or false&gt; : Process font substitution after documents are merged</p>
 * <p>-hideBIPVersionNumber &lt;true or false&gt; : Hide BI Publisher version number in the output if it's true, default to false</p>
 * <p>-collapseOutlines &lt;true or false&gt; : Collapses outlines if it's set true, default to false</p>
 * <p>-xml &lt;file&gt; : Filename of input xml file containing table of contents XML structure</p>
 * <p>-outputDir &lt;directory&gt; : Sets output directory, otherwise current directory is used</p>
 * <p>-pdf &lt;file&gt; : Final generated PDF output file</p>
 * <p>-config &lt;file&gt; : Job-level configuration file (optional)</p>
 */
public class PDFBookBinder
{
  public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/template/pdf/book/PDFBookBinder.java /main/21 2014/06/06 17:48:38 devuser Exp $";
  
  /**
   * Job-level properties passed to TOCUtil, PDFOverlay, OutlineProcessor, the font substituter and
   * the mergers; it may be null, and every direct getProperty call here is guarded by a null
   * check.
   */
  protected Properties mConfig;
  /**
   * Set by checkTmpDir at the start of process and always ends with a file separator, so temp
   * names can be formed by plain concatenation.
   */
  protected String mTmpDir;
  /**
   * Holds either a String path or an InputStream, depending on which setter ran;
   * PDFUtil.getInputStream accepts both, and process closes the resulting stream only when this
   * field is not a stream.
   */
  protected Object mXMLInput;
  /**
   * Name of the main book file relative to mOutputDir; TOCProcessor also writes its TOC to this
   * name, and it becomes the main-document name in the page-link mapping.
   */
  protected String mPDFOutput;
  /**
   * Either "" or a path ending in a separator, as setOutputDir ensures, so mOutputDir + filename
   * is always a valid join.
   */
  protected String mOutputDir;
  /**
   * Forwarded to OutlineProcessor; init sets it to true.
   */
  protected boolean mMergeBookmarks;
  
  /**
   * init does not reset this field, unlike the others, so a TOC XLIFF input set once is passed to
   * every later process call on the same instance.
   */
  private String mTOCXLIFFInput = null;
  
  static
  {
    // Runs once when the class loads, so the extra stream protocols are registered before any
    // instance opens its XML input or template paths.
    XDOStreamHandlerFactory.registerNewProtocols();
  }

  /**
   * Inputs and output must still be set through the setters before process is called.
   */
  public PDFBookBinder()
  {
    init();
  }
  
  public PDFBookBinder(String xmlInput, String pdfOutput)
  {
    init();
    setXMLInput(xmlInput);
    setPDFOutput(pdfOutput);
  }
  
  public PDFBookBinder(InputStream xmlInput, String pdfOutput)
  {
    init();
    setXMLInput(xmlInput);
    setPDFOutput(pdfOutput);
  }
  
  /**
   * Resets every field except mTOCXLIFFInput to its default; process calls this at the end of both
   * successful and failed runs, so inputs, output dir and config must be set again before the
   * instance is reused.
   */
  protected void init()
  {
    Logger.init();
    mConfig = null;
    mTmpDir = null;
    mXMLInput = null;
    mPDFOutput = null;
    mOutputDir = "";
    mMergeBookmarks = true;
  }
  
  public void setXMLInput(String xmlInput)
  {
    // Stores a path; process opens it and also closes it.
    mXMLInput = xmlInput;
  }
  
  public void setTOCXLIFFInput(String tocXLIFFInput)
  {
    mTOCXLIFFInput = tocXLIFFInput;
  }
  
  public void setPDFOutput(String pdfOutput)
  {
    mPDFOutput = pdfOutput;
  }
  
  public void setXMLInput(InputStream xmlInput)
  {
    // Stores a caller-owned stream; process reads from it but leaves it open, so closing it is the
    // caller's job.
    mXMLInput = xmlInput;
  }
  
  /**
   * Normalizes the directory so later concatenation works: null becomes "", "" stays "", and on
   * Unix "out" becomes "out/" while "out/" is left as it is.
   */
  public void setOutputDir(String anOutputDir)
  {
    if (anOutputDir == null)
    {
      anOutputDir = "";
    }
    else if (!anOutputDir.equals("") && !anOutputDir.endsWith(File.separator))
    {
      anOutputDir += File.separator;
    }
    
    mOutputDir = anOutputDir;
  }
  
  public void setMergeBookmarks(boolean flag)
  {
    mMergeBookmarks = flag;
  }
  
  /**
   * Sets the job-level configuration properties for the output PDF file
   * @param prop Properties configuration
   */
  public void setConfig(Properties prop)
  {
    mConfig = prop;
  }
  
  /**
   * Configures the temp directory for this class
   */
  protected void checkTmpDir(Properties runtimeProperties)
  {
    if (runtimeProperties != null)
    {
      // checks to see if a tmp directory is specified, otherwise use default dir.
      mTmpDir = runtimeProperties.getProperty("system-temp-dir");
    }
    
    if (mTmpDir == null)
    {
      mTmpDir = System.getProperty("java.io.tmpdir");
    }
    
    // A separator is appended so that the many getUniqueRandomFilename and writeXMLToRandomFile
    // calls get a directory prefix, for example /tmp becomes /tmp/.
    if (!mTmpDir.endsWith(File.separator))
    {
      mTmpDir += File.separator;
    }
  }
  
  /**
   * Writes the specified XMLElement to a temporary file.
   */
  protected String writeChapterXML(XMLElement itemElement) throws Exception
  {
    // The unique chapter-xml.*.xml file serves as the data source when this chapter's rtf cover,
    // closing page and overlay templates are rendered; the caller registers it in tmpFiles.
    String newFilePath = PDFUtil.getUniqueRandomFilename("chapter-xml.", ".xml", mTmpDir);
    FileOutputStream xmlOut = null;
    
    try
    {
      xmlOut = new FileOutputStream(newFilePath);
      // The XML declaration is written as UTF-8 bytes before the element so the file can be parsed
      // on its own with a UTF-8 encoding.
      xmlOut.write(new String("<?xml version='1.0' encoding='utf-8'?>\n").getBytes("UTF-8"));
      TOCUtil.writeXMLToStream(itemElement, xmlOut);
      xmlOut.flush();
    }
    finally
    {
      // A close failure is ignored here so it cannot hide an exception thrown while writing.
      if (xmlOut != null)
      {
        try { xmlOut.close(); } catch (IOException ioe) {}
      }
    }
    
    return newFilePath;
  }
  
  /**
   * Returns the filename and cover page of each volume-break element specified in the input XML
   */
  protected Vector getVolumeInfos(XMLDocument tocDocument, Vector tmpFiles) throws Exception
  {
    // Returns one Hashtable per xdobb:volume-break, in document order. The key "filename" holds
    // the checked volume file name, and "cover-page" is present only when the break has a
    // volume-cover-page element. Index i of the result matches volume group i + 1 in
    // getVolumeChapterInfo.
    NodeList volumeNodes = tocDocument.selectNodes(".//xdobb:volume-break", TOCUtil.getNSResolver());
    int nodeCount = volumeNodes.getLength();
    Vector volumeFilenames = new Vector(1);
    
    for (int i = 0; i < nodeCount; i++)
    {
      Hashtable volumeInfo = new Hashtable(2);
      XMLElement volumeBreakElement = (XMLElement) volumeNodes.item(i);
      XMLElement filenameElement = (XMLElement) volumeBreakElement.selectSingleNode("./xdobb:filename", TOCUtil.getNSResolver());
      XMLElement volumeCoverPageElement = (XMLElement) volumeBreakElement.selectSingleNode("./xdobb:volume-cover-page", TOCUtil.getNSResolver());
      String coverPage = null;
      
      if (volumeCoverPageElement != null)
      {
        String templateType = volumeCoverPageElement.getAttribute("type");
        coverPage = volumeCoverPageElement.getText();
        
        // An rtf cover is converted to XSL and rendered into a PDF, using the volume-break element
        // itself as the data, and its three temp files are registered. Any other type is taken as
        // the path of an existing PDF.
        if (templateType != null && templateType.equals("rtf"))
        {
          XMLDocument xslTemplate = TOCUtil.createXSLTemplate(coverPage, mConfig);
          String xslTmpPath = TOCUtil.writeXMLToRandomFile(mTmpDir, xslTemplate, "volume-coverpage");
          String volumeXMLFile = TOCUtil.writeXMLToRandomFile(mTmpDir, volumeBreakElement, "volume-xml");
          String tmpPDFVolumeCoverPage = TOCUtil.createPDF(mTmpDir, mConfig, volumeXMLFile, xslTmpPath);
          
          tmpFiles.addElement(xslTmpPath);
          tmpFiles.addElement(volumeXMLFile);
          tmpFiles.addElement(tmpPDFVolumeCoverPage);
          
          coverPage = tmpPDFVolumeCoverPage;
        }
      }
      
      // Every volume name goes through checkVolumeFilename before it is used, so a name that leads
      // outside the output directory fails the whole run with an IOException.
      volumeInfo.put("filename", checkVolumeFilename(filenameElement.getText()));
        
      if (coverPage != null)
      {
        volumeInfo.put("cover-page", coverPage);
      }
      
      volumeFilenames.addElement(volumeInfo);
    }
    
    return volumeFilenames;
  }
  
  /**
   * Ensures that a volume filename resolves to a location inside the output directory.
   */
  private String checkVolumeFilename(String filename) throws IOException
  {
    // Both paths are canonicalized to resolve ".." and links, then compared. With mOutputDir
    // "/out/", the name "a/b.pdf" resolves to /out/a/b.pdf and is accepted, while "../x.pdf"
    // resolves to /x.pdf and is rejected. On success the name is returned as given, not in
    // canonical form; with an empty mOutputDir the base is the current directory.
    if (filename == null)
    {
      return null;
    }
    
    File baseDir = new File(mOutputDir.equals("") ? "." : mOutputDir).getCanonicalFile();
    File target = new File(mOutputDir + filename).getCanonicalFile();
    String basePath = baseDir.getPath();
    
    // The trailing separator keeps a sibling such as /out2/x.pdf from passing the prefix test
    // against /out.
    if (!basePath.endsWith(File.separator))
    {
      basePath += File.separator;
    }
    
    if (!target.getPath().startsWith(basePath))
    {
      throw new IOException("Volume filename is outside of the output directory: " + filename);
    }
    
    return filename;
  }
  
  /**
   * Returns information on chapters grouped by the volume-break elements
   * that separate them.
   */
  protected Vector getVolumeChapterInfo(XMLDocument tocDocument, Vector allChapters) throws Exception
  {
    // Walks items and volume breaks in document order, and each break closes the current group
    // even when it is empty. For example, item, item, break, item gives [[c0, c1], [c2]], and
    // break, item gives [[], [c0]]. allChapters must hold exactly one record per xdobb:item in the
    // same order, which getChaptersData provides, because records are taken by a running index.
    NodeList itemOrVolumeNodes = tocDocument.selectNodes(".//xdobb:item | .//xdobb:volume-break", TOCUtil.getNSResolver());
    Vector volumeInfo = new Vector();
    int nodeCount = itemOrVolumeNodes.getLength();
    Vector chapters = new Vector(1);
    int currentChapterIndex = 0;

    for (int i = 0; i < nodeCount; i++)
    {
      XMLElement itemOrVolumeElement = (XMLElement) itemOrVolumeNodes.item(i);

      if (itemOrVolumeElement.getNodeName().equals("volume-break"))
      {
        // add the current vectors of chapters
        volumeInfo.addElement(chapters);
        
        // create a new vector
        chapters = new Vector(1);
      }
      else
      {
        chapters.addElement(allChapters.elementAt(currentChapterIndex));
        currentChapterIndex++;
      }
    }
    
    // add the leftover vector
    if (!chapters.isEmpty())
    {
      volumeInfo.addElement(chapters);
    }
    
    return volumeInfo;
  }
  
  /**
   * Defaults to 1 when there is no start-page-number element; non-numeric text makes parseInt
   * throw NumberFormatException and aborts the run.
   */
  protected int getStartPageNumber(XMLDocument tocDocument) throws Exception
  {
    int pageNumber = 1;
    XMLElement startPageNumberElement = (XMLElement) tocDocument.selectSingleNode(".//xdobb:start-page-number", TOCUtil.getNSResolver());
    if(startPageNumberElement != null)
    	pageNumber = Integer.parseInt(startPageNumberElement.getText());

    return pageNumber;
  }
  
  /**
   * This method returns the page number and volume filename that correspond with each item ID.
   */
  protected Hashtable getPageLinkMapping(XMLDocument tocDocument, String mainDocument) throws Exception
  {
    // Maps each item id to a Hashtable holding "volume-filename" (the item's volume filename
    // attribute, or mainDocument when it is missing or empty) and "page-number". For example, id
    // "ch2" with page-number 15 and no volume gives ch2 -> {volume-filename: mainDocument,
    // page-number: 15}. Items without an id or page-number are skipped, and a repeated id keeps
    // the last item's values.
    NodeList itemNodes = tocDocument.selectNodes(".//xdobb:item", TOCUtil.getNSResolver());
    int itemNodeCount = itemNodes.getLength();
    Hashtable pageLinkMapping = new Hashtable(1);
    
    for (int i = 0; i < itemNodeCount; i++)
    {
      XMLElement itemElement = (XMLElement) itemNodes.item(i);
      String id = itemElement.getAttribute("id");
      XMLElement pageNumElement = (XMLElement) itemElement.selectSingleNode("xdobb:page-number", TOCUtil.getNSResolver());
      XMLElement volumeElement = (XMLElement) itemElement.selectSingleNode("xdobb:volume", TOCUtil.getNSResolver());
      
      if (id != null && !id.equals("") && pageNumElement != null)
      {
        String pageNumStr = pageNumElement.getText();
        Hashtable pageLinkProperties = new Hashtable(2);
        String filename = mainDocument;
        
        if (volumeElement != null)
        {
          String vFilename = volumeElement.getAttribute("filename");
          
          if (vFilename != null && !vFilename.equals(""))
          {
            filename = vFilename;
          }
        }
        
        pageLinkProperties.put("volume-filename", filename);
        // The page-number text must be an integer, or the Integer constructor throws
        // NumberFormatException.
        pageLinkProperties.put("page-number", new Integer(pageNumStr));
        pageLinkMapping.put(id, pageLinkProperties);
      }
    }
    
    return pageLinkMapping;
  }
  
  protected Vector getChaptersData(XMLDocument tocDocument, Vector tmpFiles) throws Exception
  {
    // Builds one record per xdobb:item in document order. The record may hold cover-page,
    // closing-page, the parallel templates and templateOptions vectors (always present, possibly
    // empty), pagenum-templates and pagenum-template-options (only when some exist), pages and
    // pages-display, an optional blank-pages count, and a contents vector that exists only when
    // the item has content.
    NodeList itemNodes = tocDocument.selectNodes(".//xdobb:item", TOCUtil.getNSResolver());
    int itemNodeCount = itemNodes.getLength();
    Vector chaptersData = new Vector(1);
    
    for (int i = 0; i < itemNodeCount; i++)
    {
      Hashtable chapterData = new Hashtable(1);
      XMLElement itemElement = (XMLElement) itemNodes.item(i);
      // The union matches content elements placed directly under the item and those nested in a
      // content-container, and both are returned in document order.
      String crazyXPathExpr = "./xdobb:content | ./xdobb:content-container/xdobb:content";
      NodeList contentElements = itemElement.selectNodes(crazyXPathExpr, TOCUtil.getNSResolver());
      
      // handles the overlays for the chapter
      NodeList templateElements = itemElement.selectNodes("./xdobb:template", TOCUtil.getNSResolver());
      NodeList pageNumTemplateElements = itemElement.selectNodes("./xdobb:pagenum-template", TOCUtil.getNSResolver());
      
      // handles the cover and closing page for the chapter
      XMLElement coverPageElement = (XMLElement) itemElement.selectSingleNode("./xdobb:cover-page", TOCUtil.getNSResolver());
      XMLElement closingPageElement = (XMLElement) itemElement.selectSingleNode("./xdobb:closing-page", TOCUtil.getNSResolver());
      
      // retrieves the number of pages of this chapter
      XMLElement pagesElement = (XMLElement) itemElement.selectSingleNode("./xdobb:pages", TOCUtil.getNSResolver());
      // retrieves the number of blank pages at the end of the chapter before the closing page
      XMLElement blankPagesElement = (XMLElement) itemElement.selectSingleNode("./xdobb:blank-pages", TOCUtil.getNSResolver());
      // retrieves the printed number of pages of this chapter
      XMLElement pagesDisplayElement = (XMLElement) itemElement.selectSingleNode("./xdobb:pages-display", TOCUtil.getNSResolver());
      
      
      // The chapter XML is written first because every rtf cover, closing and overlay template
      // below is rendered with it as data.
      String chapterXMLFile = writeChapterXML(itemElement);
      
      tmpFiles.addElement(chapterXMLFile);
      
      // add cover page if there is one
      if (coverPageElement != null)
      {
        String coverPage = coverPageElement.getText();
        String templateType = coverPageElement.getAttribute("type");
        
        // Only type="rtf" causes rendering; for any other type the element text is kept as a PDF
        // path unchanged.
        if (templateType != null && templateType.equals("rtf"))
        {
          XMLDocument xslTemplate = TOCUtil.createXSLTemplate(coverPage, mConfig);
          String xslTmpPath = TOCUtil.writeXMLToRandomFile(mTmpDir, xslTemplate, "xsl-coverpage");
          String tmpPDFCoverPage = TOCUtil.createPDF(mTmpDir, mConfig, chapterXMLFile, xslTmpPath);
          
          tmpFiles.addElement(xslTmpPath);
          tmpFiles.addElement(tmpPDFCoverPage);
          
          coverPage = tmpPDFCoverPage;
        }
        
        chapterData.put("cover-page", coverPage);
      }
      
      // add closing page if there is one
      if (closingPageElement != null)
      {
        String closingPage = closingPageElement.getText();
        String templateType = closingPageElement.getAttribute("type");
        
        if (templateType != null && templateType.equals("rtf"))
        {
          XMLDocument xslTemplate = TOCUtil.createXSLTemplate(closingPage, mConfig);
          String xslTmpPath = TOCUtil.writeXMLToRandomFile(mTmpDir, xslTemplate, "xsl-closingpage");
          String tmpPDFClosingPage = TOCUtil.createPDF(mTmpDir, mConfig, chapterXMLFile, xslTmpPath);
          
          tmpFiles.addElement(xslTmpPath);
          tmpFiles.addElement(tmpPDFClosingPage);
          
          closingPage = tmpPDFClosingPage;
        }
        
        chapterData.put("closing-page", closingPage);
      }
      
      // add template(s) if there are any
      Vector templates = new Vector(1);
      Vector templateOptions = new Vector(1);
      int templateElementCount = templateElements.getLength();
      
      for (int j = 0; j < templateElementCount; j++)
      {
        XMLElement templateElement = (XMLElement) templateElements.item(j);
        String templateName = templateElement.getText();
        String templateType = templateElement.getAttribute("type");
        
        if (templateType != null && templateType.equals("rtf"))
        {
          XMLDocument xslTemplate = TOCUtil.createXSLTemplate(templateName, mConfig);
          String xslTmpPath = TOCUtil.writeXMLToRandomFile(mTmpDir, xslTemplate, "xsl");
          String tmpPDFTemplate = TOCUtil.createPDF(mTmpDir, mConfig, chapterXMLFile, xslTmpPath);
          
          tmpFiles.addElement(xslTmpPath);
          tmpFiles.addElement(tmpPDFTemplate);
          
          templateName = tmpPDFTemplate;
        }
        
        templates.addElement(templateName);
        
        Hashtable templateOption = new Hashtable(2);
        String transStr = templateElement.getAttribute("transparency");
        String rotateStr = templateElement.getAttribute("rotation");
        String orientationStr = templateElement.getAttribute("orientation");
        
        if (transStr != null && !transStr.equals(""))
        {
          templateOption.put("transparency", new Double(transStr));
        }
        
        if (rotateStr != null && !rotateStr.equals(""))
        {
          templateOption.put("rotation", new Integer(rotateStr));
        }
        
        if (orientationStr != null && !orientationStr.equals(""))
        {
          templateOption.put("orientation", orientationStr);
        }
        
        templateOptions.addElement(templateOption);
      }
      
      chapterData.put("templates", templates);
      chapterData.put("templateOptions", templateOptions);
      
      // Page-number templates are kept as raw text here and rendered later, because their data is
      // the page-number XML that addPageNumbering builds after all chapters are counted.
      Vector pageNumTemplates = new Vector(1);
      Vector pageNumTemplateOptions = new Vector(1);
      int pageNumTemplateElementCount = pageNumTemplateElements.getLength();
      
      for (int j = 0; j < pageNumTemplateElementCount; j++)
      {
        XMLElement pageNumTemplateElement = (XMLElement) pageNumTemplateElements.item(j);
        Hashtable pageNumTemplateOption = new Hashtable(3);
        String transStr = pageNumTemplateElement.getAttribute("transparency");
        String rotateStr = pageNumTemplateElement.getAttribute("rotation");
        String orientationStr = pageNumTemplateElement.getAttribute("orientation");
        String type = pageNumTemplateElement.getAttribute("type");
        
        if (transStr != null && !transStr.equals(""))
        {
          pageNumTemplateOption.put("transparency", new Double(transStr));
        }
        
        if (rotateStr != null && !rotateStr.equals(""))
        {
          pageNumTemplateOption.put("rotation", new Integer(rotateStr));
        }
        
        if (orientationStr != null && !orientationStr.equals(""))
        {
          pageNumTemplateOption.put("orientation", orientationStr);
        }
        
        // The type is stored as read, even when empty; later only the value "rtf" triggers
        // rendering.
        pageNumTemplateOption.put("type", type);
        
        pageNumTemplates.addElement(pageNumTemplateElement.getText());
        pageNumTemplateOptions.addElement(pageNumTemplateOption);
      }
      
      if (!pageNumTemplates.isEmpty())
      {
        chapterData.put("pagenum-templates", pageNumTemplates);
      }
      
      if (!pageNumTemplateOptions.isEmpty())
      {
        chapterData.put("pagenum-template-options", pageNumTemplateOptions);
      }
      
      // The pages and pages-display elements must exist with integer text; the cover, closing and
      // blank pages counted in pages are what addPageNumbering later adds to the running totals.
      String pages = pagesElement.getText();
      int numOfPages = Integer.parseInt(pages);
      String pagesDisplay = pagesDisplayElement.getText();
      int numOfPagesDisplay = Integer.parseInt(pagesDisplay);
      chapterData.put("pages", new Integer(numOfPages));	// total pages of the chapter including blank pages and cover/closing pages
      chapterData.put("pages-display", new Integer(numOfPagesDisplay)); // printed pages of the chapter
      
      if(blankPagesElement != null) {
	      String blankPagesStr = blankPagesElement.getText();
	      int blankPages = Integer.parseInt(blankPagesStr);
	      chapterData.put("blank-pages", new Integer(blankPages)); // blank pages in the chapter before the closing page
      }
      
      int contentCount = contentElements.getLength();
      // Created lazily so an item with no content elements gets no "contents" key at all, which
      // overlayChapters, addPageNumbering and the merge methods all treat as "no content".
      Vector contents = null;
      
      for (int k = 0; k < contentCount; k++)
      {
        XMLElement contentElement = (XMLElement) contentElements.item(k);
        // The total count is passed so that a lone content keeps only its path and takes its
        // overlays from the chapter-level templates instead.
        Hashtable contentInfo = collectContentInfo(contentElement, contentCount, chapterXMLFile, tmpFiles);
        
        if (contents == null)
        {
          contents = new Vector(1);
        }
        
        contents.addElement(contentInfo);
      }
      
      if (contents != null)
      {
        chapterData.put("contents", contents);
      }
      
      // collects all content information for this chapter.
      chaptersData.addElement(chapterData);
    }
    
    return chaptersData;
  }
  
  /**
   * With one content, only the path is recorded. With several, the template, pagenum-template and
   * pages elements are read from the content's parent (the item or its content-container), and the
   * record gets content, pages, templates, templateOptions and the optional pagenum keys. rtf
   * templates are rendered against the whole chapter XML.
   */
  protected Hashtable collectContentInfo(XMLElement contentElement, int contentCount, String chapterXMLFile, Vector tmpFiles) throws Exception
  {
    Hashtable contentInfo = new Hashtable(5);
    String content = contentElement.getText();
    
    // The single-content record has no "pages" key; its page counts come from the chapter record
    // instead.
    if (contentCount == 1)
    {
      contentInfo.put("content", content);
      return contentInfo;
    }
    
    NodeList templateElements = contentElement.selectNodes("../xdobb:template", TOCUtil.getNSResolver());
    NodeList pageNumTemplateElements = contentElement.selectNodes("../xdobb:pagenum-template", TOCUtil.getNSResolver());
    // A pages element must sit beside the content in its parent, or the getText call fails.
    XMLElement contentPagesElement = (XMLElement) contentElement.selectSingleNode("../xdobb:pages", TOCUtil.getNSResolver());
    int contentPages = Integer.parseInt(contentPagesElement.getText());
    Vector templates = new Vector(1);
    Vector templateOptions = new Vector(1);
    int templateElementCount = templateElements.getLength();
    
    for (int j = 0; j < templateElementCount; j++)
    {
      XMLElement templateElement = (XMLElement) templateElements.item(j);
      String templateName = templateElement.getText();
      String templateType = templateElement.getAttribute("type");
      
      if (templateType != null && templateType.equals("rtf"))
      {
        XMLDocument xslTemplate = TOCUtil.createXSLTemplate(templateName, mConfig);
        String xslTmpPath = TOCUtil.writeXMLToRandomFile(mTmpDir, xslTemplate, "xsl");
        String tmpPDFTemplate = TOCUtil.createPDF(mTmpDir, mConfig, chapterXMLFile, xslTmpPath);
        
        tmpFiles.addElement(xslTmpPath);
        tmpFiles.addElement(tmpPDFTemplate);
        
        templateName = tmpPDFTemplate;
      }
      
      templates.addElement(templateName);
      
      Hashtable templateOption = new Hashtable(2);
      String transStr = templateElement.getAttribute("transparency");
      String rotateStr = templateElement.getAttribute("rotation");
      String orientationStr = templateElement.getAttribute("orientation");
      
      if (transStr != null && !transStr.equals(""))
      {
        templateOption.put("transparency", new Double(transStr));
      }
      
      if (rotateStr != null && !rotateStr.equals(""))
      {
        templateOption.put("rotation", new Integer(rotateStr));
      }
      
      if (orientationStr != null && !orientationStr.equals(""))
      {
        templateOption.put("orientation", orientationStr);
      }
      
      templateOptions.addElement(templateOption);
    }
    
    contentInfo.put("templates", templates);
    contentInfo.put("templateOptions", templateOptions);
    
    Vector pageNumTemplates = new Vector(1);
    Vector pageNumTemplateOptions = new Vector(1);
    int pageNumTemplateElementCount = pageNumTemplateElements.getLength();
    
    for (int j = 0; j < pageNumTemplateElementCount; j++)
    {
      XMLElement pageNumTemplateElement = (XMLElement) pageNumTemplateElements.item(j);
      Hashtable pageNumTemplateOption = new Hashtable(3);
      String transStr = pageNumTemplateElement.getAttribute("transparency");
      String rotateStr = pageNumTemplateElement.getAttribute("rotation");
      String orientationStr = pageNumTemplateElement.getAttribute("orientation");
      String type = pageNumTemplateElement.getAttribute("type");
      
      if (transStr != null && !transStr.equals(""))
      {
        pageNumTemplateOption.put("transparency", new Double(transStr));
      }
      
      if (rotateStr != null && !rotateStr.equals(""))
      {
        pageNumTemplateOption.put("rotation", new Integer(rotateStr));
      }
      
      if (orientationStr != null && !orientationStr.equals(""))
      {
        pageNumTemplateOption.put("orientation", orientationStr);
      }
      
      pageNumTemplateOption.put("type", type);
      
      pageNumTemplates.addElement(pageNumTemplateElement.getText());
      pageNumTemplateOptions.addElement(pageNumTemplateOption);
    }
    
    if (!pageNumTemplates.isEmpty())
    {
      contentInfo.put("pagenum-templates", pageNumTemplates);
    }
    
    if (!pageNumTemplateOptions.isEmpty())
    {
      contentInfo.put("pagenum-template-options", pageNumTemplateOptions);
    }
    
    contentInfo.put("content", content);
    contentInfo.put("pages", new Integer(contentPages));
    
    return contentInfo;
  }
  
  /**
   * Returns the text of the first main-template element, or null; it is used as a PDF path as is,
   * with no rtf rendering, and is stamped over the whole merged document and over every volume.
   */
  protected String getMainOverlayPage(XMLDocument tocDocument) throws Exception
  {
    XMLElement mainTemplateElement = (XMLElement) tocDocument.selectSingleNode(".//xdobb:main-template", TOCUtil.getNSResolver());
    
    if (mainTemplateElement != null)
    {
      return mainTemplateElement.getText();
    }
    
    return null;
  }
  
  /**
   * Gets the title page if it exists, and processes the RTF template as necessary.
   */
  protected String getTitlePage(XMLDocument tocDocument, String xmlOutput, Vector tmpFiles) throws Exception
  {
    // The title page is rendered from the TOC XML output when its type is rtf; otherwise its text
    // is returned as the PDF path. It returns null when there is no title-page element.
    XMLElement titlePageElement = (XMLElement) tocDocument.selectSingleNode(".//xdobb:title-page", TOCUtil.getNSResolver());
    
    if (titlePageElement != null)
    {
      String titlePage = titlePageElement.getText();
      String templateType = titlePageElement.getAttribute("type");
      
      if (templateType != null && templateType.equals("rtf"))
      {
        XMLDocument xslTemplate = TOCUtil.createXSLTemplate(titlePage, mConfig);
        String xslTmpPath = TOCUtil.writeXMLToRandomFile(mTmpDir, xslTemplate, "xsl-titlepage");
        String tmpPDFTitlePage = TOCUtil.createPDF(mTmpDir, mConfig, xmlOutput, xslTmpPath);
        
        tmpFiles.addElement(xslTmpPath);
        tmpFiles.addElement(tmpPDFTitlePage);
        
        titlePage = tmpPDFTitlePage;
      }
      
      return titlePage;
    }
    
    return null;
  }
  
  /**
   * This method takes the data from chaptersData and merges them up
   * 
   * @param chaptersData
   * @return a parser for the merged PDF, or null if there is no content
   * @throws Exception
   */
  private PDFParser getPDFParserForMergedContent(Vector chaptersData) throws Exception
  {
    // Collects the "content" path of each chapter's contents in chapter order, skipping chapters
    // with no contents, and merges them into one in-memory parser. It returns null when nothing is
    // collected.
    Vector pdfContents = new Vector(1);
    
    for (int i = 0; i < chaptersData.size(); i++)
    {
      Hashtable chapterData = (Hashtable) chaptersData.elementAt(i);
      Vector contents = (Vector) chapterData.get("contents");
      
      if (contents == null)
      {
        // no content for this chapter
        continue;
      }
      
      for (int j = 0; j < contents.size(); j++)
      {
        Hashtable contentInfo = (Hashtable) contents.elementAt(j);
        String contentPath = (String) contentInfo.get("content");
        
        if (contentPath != null)
        {
          pdfContents.addElement(contentPath);
        }
      }
    }
    
    if (pdfContents.size() <= 0)
    {
      return null;
    }
    
    // convert from vector to String[]
    String[] pdfContentsArray = new String[pdfContents.size()];
    pdfContents.copyInto(pdfContentsArray);
    Object[] inputObjs=new Object[pdfContentsArray.length];
    for(int i =0 ;i< pdfContentsArray.length ;i++){ 
    	inputObjs[i]= PDFUtil.getInputObject(pdfContentsArray[i]);
    }
    
    PDFDocMerger docMerger = new PDFDocMerger(inputObjs);
    // Asks the merger to merge the documents' destinations as well, so the merged file keeps
    // destinations from its inputs.
    docMerger.setConfig("pdf_merge_dests","true");
    
    // Only three config keys are passed on, and each only when set; the two flags pass on only for
    // the exact value "true".
    if (mConfig != null)
    {
      if ("true".equals(mConfig.getProperty("remove-existing-outlines")))
      {
        docMerger.setConfig("remove-existing-outlines","true");
      }
      
      if ("true".equals(mConfig.getProperty("hide-bip-version-number")))
      {
        docMerger.setConfig("hide-bip-version-number","true");
      }
      
      if (mConfig.getProperty("system-temp-dir") != null)
      {
        docMerger.setConfig("system-temp-dir", mConfig.getProperty("system-temp-dir"));
      }
    }
    
    PDFParser pdfParserForMergedPDF = docMerger.processAndGetPDFParser();
    
    // The merger's own resources are released, but the returned parser stays open; the caller
    // cleans it after writing.
    docMerger.clean();
    return pdfParserForMergedPDF;
  }
  
  /**
   * This method takes the data from chaptersData and merges them up
   * 
   * @param chaptersData
   * @param outputPDF
   * @throws Exception
   */
  protected void mergeContent(Vector chaptersData, String outputPDF) throws Exception
  {
    // A file-based version of the content merge: it gathers content paths in the same order as
    // getPDFParserForMergedContent and writes them to outputPDF through TOCUtil.merge. An empty
    // list is still passed to the merge.
    Vector pdfContents = new Vector(1);
    
    for (int i = 0; i < chaptersData.size(); i++)
    {
      Hashtable chapterData = (Hashtable) chaptersData.elementAt(i);
      Vector contents = (Vector) chapterData.get("contents");
      
      if (contents == null)
      {
        // no content for this chapter
        continue;
      }
      
      for (int j = 0; j < contents.size(); j++)
      {
        Hashtable contentInfo = (Hashtable) contents.elementAt(j);
        String contentPath = (String) contentInfo.get("content");
        
        if (contentPath != null)
        {
          pdfContents.addElement(contentPath);
        }
      }
    }
    
    // convert from vector to String[]
    String[] pdfContentsArray = new String[pdfContents.size()];
    pdfContents.copyInto(pdfContentsArray);
    TOCUtil.merge(pdfContentsArray, outputPDF);
  }
  
  /**
   * This method will merge the title page, TOC, and contents all into one PDF document.
   * 
   * @param titlePage
   * @param tocPage
   * @param contentPDF
   * @return a parser for the merged PDF, or null if there is nothing to merge
   * @throws Exception
   */
  private PDFParser mergeTitleTOCAndContents(String titlePage, String tocPage, PDFParser contentPDF) throws Exception
  {
    // Merge order is the title page, then the TOC, then the content, and any null part is left
    // out. The title and TOC streams are closed right after parsing, and the same method serves
    // the main book and each volume, where the volume cover takes the title-page slot.
    Vector pdfContents = new Vector(1);
    
    if (titlePage != null)
    {
      InputStream titlePageInputStream = PDFUtil.getInputStream(titlePage);
      pdfContents.addElement(new PDFParser(titlePageInputStream, mTmpDir));
      titlePageInputStream.close();
    }
    
    if (tocPage != null)
    {
      InputStream tocPageInputStream = PDFUtil.getInputStream(tocPage);
      pdfContents.addElement(new PDFParser(tocPageInputStream, mTmpDir));
      tocPageInputStream.close();
    }
    
    if (contentPDF != null)
    {
      pdfContents.addElement(contentPDF);
    }
    
    if (!pdfContents.isEmpty())
    {
      // convert from vector to PDFParser[]
      PDFParser[] pdfParserArray = new PDFParser[pdfContents.size()];
      pdfContents.copyInto(pdfParserArray);
      
      PDFDocMerger docMerger = new PDFDocMerger(pdfParserArray);
      docMerger.setConfig("pdf_merge_dests","true");
      
      // Only the hide-bip-version-number flag is passed on here; the other merge flags were
      // already applied when the content parser was built.
      if ((mConfig != null) && 
          "true".equals(mConfig.getProperty("hide-bip-version-number")))
      {
        docMerger.setConfig("hide-bip-version-number", "true");
      }
      
      PDFParser pdfParserForMergedPDF = docMerger.processAndGetPDFParser();
    
      docMerger.clean();
      return pdfParserForMergedPDF;
    }
    
    return null;
  }
  
  /**
   * This method will merge the title page, TOC, and contents all into one PDF file.
   * 
   * @param titlePage
   * @param tocPage
   * @param inputPDF
   * @param outputPDF
   * @return true if anything was merged
   * @throws Exception
   */
  protected boolean mergeTitlePageTOC(String titlePage, String tocPage, String inputPDF, String outputPDF) throws Exception
  {
    // The file-based counterpart of mergeTitleTOCAndContents: non-null parts are merged in title,
    // TOC, input order, and it returns false without writing when all three are null.
    Vector pdfContents = new Vector(1);
    
    if (titlePage != null)
    {
      pdfContents.addElement(titlePage);
    }
    
    if (tocPage != null)
    {
      pdfContents.addElement(tocPage);
    }
    
    if (inputPDF != null)
    {
      pdfContents.addElement(inputPDF);
    }
    
    if (!pdfContents.isEmpty())
    {
      // convert from vector to String[]
      String[] pdfContentsArray = new String[pdfContents.size()];
      pdfContents.copyInto(pdfContentsArray);
      
      TOCUtil.merge(pdfContentsArray, outputPDF);
      return true;
    }
    
    return false;
  }
  
  protected String overlayTOCIfNecessary(XMLDocument tocDocument, String tocPath, String tocPDFPath, Vector tmpFiles) throws Exception
  {
    // Applies each toc-overlay in document order, stamping each one onto the result of the last
    // overlay that succeeded, and returns the final path. A skipped overlay (wrong orientation)
    // leaves the path as it was, although its reserved output name is still registered for
    // cleanup.
    NodeList tocOverlays = tocDocument.selectNodes(".//xdobb:toc-overlay", TOCUtil.getNSResolver());
    int overlayCount = tocOverlays.getLength();
    
    for (int i = 0; i < overlayCount; i++)
    {
      XMLElement tocOverlay = (XMLElement) tocOverlays.item(i);
      String newTOCPDFPath = PDFUtil.getUniqueRandomFilename("toc-overlay.", ".pdf", mTmpDir);
      
      tmpFiles.addElement(newTOCPDFPath);
      
      String templateName = tocOverlay.getText();
      String rotationObj = tocOverlay.getAttribute("rotation");
      String transparencyObj = tocOverlay.getAttribute("transparency");
      String orientation = tocOverlay.getAttribute("orientation");
      String templateType = tocOverlay.getAttribute("type");
      Integer rotation = null;
      Double transparency = null;
      
      if (rotationObj != null && !rotationObj.equals(""))
      {
        rotation = new Integer(rotationObj);
      }
      
      if (transparencyObj != null && !transparencyObj.equals(""))
      {
        transparency = new Double(transparencyObj);
      }
      
      // An rtf overlay is rendered with the TOC XML as data, so it can print values from the table
      // of contents.
      if (templateType != null && templateType.equals("rtf"))
      {
        XMLDocument xslTemplate = TOCUtil.createXSLTemplate(templateName, mConfig);
        String xslTmpPath = TOCUtil.writeXMLToRandomFile(mTmpDir, xslTemplate, "xsl");
        String tmpPDFTemplate = TOCUtil.createPDF(mTmpDir, mConfig, tocPath, xslTmpPath);
        
        tmpFiles.addElement(xslTmpPath);
        tmpFiles.addElement(tmpPDFTemplate);
        
        templateName = tmpPDFTemplate;
      }
      
      boolean overlaySuccessful = overlay(tocPDFPath, templateName, rotation, transparency, false, orientation, newTOCPDFPath);
      
      if (overlaySuccessful)
      {
        tocPDFPath = newTOCPDFPath;
      }
    }
    
    return tocPDFPath;
  }
  
  protected String overlay(String contentPath, Vector templates, Vector templateOptions, Vector tmpFiles) throws Exception
  {
    // Returns null when there is nothing to apply, or when no template was stamped because of
    // orientation; callers keep the original content path when null comes back.
    if (templates == null || templates.size() == 0)
    {
      return null;
    }
    
    // A single template is stamped into one fresh overlay.*.pdf; templateOptions must have an
    // entry for every template index.
    if (templates.size() == 1)
    {
      Hashtable templateOption = (Hashtable) templateOptions.elementAt(0);
      Integer rotation = (Integer) templateOption.get("rotation");
      Double transparency = (Double) templateOption.get("transparency");
      String orientation = (String) templateOption.get("orientation");
      String newContentPath = PDFUtil.getUniqueRandomFilename("overlay.", ".pdf", mTmpDir);
      
      tmpFiles.addElement(newContentPath);
      
      boolean overlayResult = overlay(contentPath, (String) templates.firstElement(), rotation, transparency, false, orientation, newContentPath);
      
      if (overlayResult)
      {
        return newContentPath;
      }
      
      return null;
    }
    
    String outputPath = null;
    
    // Several templates are chained so each one stamps the previous result. For example, template
    // A (portrait) and template B (landscape) on a portrait document: A writes overlay file 1, B
    // is skipped, and overlay file 1 is returned.
    for (int i = 0; i < templates.size(); i++)
    {
      String templatePath = (String) templates.elementAt(i);
      Hashtable templateOption = (Hashtable) templateOptions.elementAt(i);
      Integer rotation = (Integer) templateOption.get("rotation");
      Double transparency = (Double) templateOption.get("transparency");
      String orientation = (String) templateOption.get("orientation");
      String newContentPath = PDFUtil.getUniqueRandomFilename("overlay.", ".pdf", mTmpDir);
      
      tmpFiles.addElement(newContentPath);
      
      boolean overlaySuccessful = overlay(contentPath, templatePath, rotation, transparency, false, orientation, newContentPath);
      
      if (overlaySuccessful)
      {
        contentPath = newContentPath;
        outputPath = newContentPath;
      }
    }
    
    return outputPath;
  }
  
  private PDFParser overlayAndGetPDFParser(PDFParser pdfParserForContent, String templateName) throws Exception
  {
    // Stamps the template on top of an already parsed document in memory, with rotation 0 and full
    // opacity 1.0, and returns the new parser. Options from the template record are not used, and
    // the template stream is closed after processing.
    InputStream overlayStream = PDFUtil.getInputStream(templateName);
    FileOutputStream newContentStream = null;
    int rotation = 0;
    double transparency = 1.0;
    PDFOverlay pdfOverlay = new PDFOverlay(pdfParserForContent, overlayStream);
    
    pdfOverlay.setConfig(mConfig);
    pdfOverlay.setOverlayOnTop(true);
    pdfOverlay.setTransparency(transparency);
    pdfOverlay.setRotation(rotation);
    
    PDFParser pdfParser = pdfOverlay.processWithPDFParser();
    
    overlayStream.close();
    return pdfParser;
  }
  
  /**
   * Applies the orientation filter, then stamps. When orientation is null, no check is made and
   * the method always stamps and returns true. Otherwise only the first page of the content is
   * measured.
   */
  protected boolean overlay(String contentName, String templateName, Integer rotationObj, Double transparencyObj, boolean interweave, String orientation, String newContentPath) throws Exception
  {
	  if (orientation != null)
    {
      InputStream contentStream = PDFUtil.getInputStream(contentName);
      PDFParser contentPDFParser = new PDFParser(contentStream);
      
      contentStream.close();
      
      PDFObjectDictionary objectDictionary = contentPDFParser.getPDFObjectDictionary();
      Hashtable objectStorage = contentPDFParser.getObjectStorage();
      Vector pageKeys = FormUtil.getPageKeys(contentPDFParser.getRootKey(), objectStorage);
      Integer firstPageKey = (Integer) pageKeys.firstElement();
      int rotation = PDFUtil.getRotationForPage(firstPageKey, objectStorage);
      float[] pageBounds = PDFUtil.getPageBounds(firstPageKey, objectDictionary);
      // Width and height come from the page box corners, for example 612 wide and 792 high for a
      // portrait letter page.
      float pageWidth = (pageBounds[2] - pageBounds[0]);
      float pageHeight = (pageBounds[3] - pageBounds[1]);
      boolean isPortrait = true;
      
      // The parser was opened only to measure the first page, so it is cleaned before the overlay
      // reopens the content.
      contentPDFParser.clean();
      
      if (pageWidth > pageHeight)
      {
        isPortrait = false;
      }
      
      // A 90 or 270 degree page rotation swaps the visible orientation; a 612x792 page with
      // rotation 90 counts as landscape, so a "portrait" template returns false for it.
      if (rotation == 90 || rotation == 270)
      {
        isPortrait = !isPortrait;
      }
      
      // overlay based upon orientation
      // if orientation says portrait, only portrait pages get stamped.
      // if orientation says landscape, only the landscape pages get stamped.
      // if orientation is not portrait or landscape, skip this check entirely.
      if (orientation.equals("portrait") && !isPortrait)
      {
        return false;
      }
      
      if (orientation.equals("landscape") && isPortrait)
      {
        return false;
      }
    }
    
    // Orientation values other than "portrait" or "landscape" fall through to here and are always
    // stamped.
    overlayForSure(contentName, templateName, rotationObj, transparencyObj, interweave, newContentPath);
    
    return true;
  }
  
  protected void overlayForSure(String contentName, String templateName, Integer rotationObj, Double transparencyObj, boolean interweave, String newContentPath) throws Exception
  {
    // Opens the content and template, stamps the template on top with the given rotation and
    // transparency, and writes the result to newContentPath. The defaults are 0 and 1.0 when the
    // objects are null, and with a null path no output stream is created.
    InputStream contentStream = null;
    InputStream overlayStream = null;
    
    try
    {
      contentStream = PDFUtil.getInputStream(contentName);
      overlayStream = PDFUtil.getInputStream(templateName);
      FileOutputStream newContentStream = null;
      int rotation = 0;
      double transparency = 1.0;
      
      if (rotationObj != null)
      {
        rotation = rotationObj.intValue();
      }
      
      if (transparencyObj != null)
      {
        transparency = transparencyObj.doubleValue();
      }
      
      if (newContentPath != null)
      {
        newContentStream = new FileOutputStream(newContentPath);
      }
      
      PDFOverlay pdfOverlay = new PDFOverlay(contentStream, overlayStream, newContentStream);
      
      pdfOverlay.setConfig(mConfig);
      pdfOverlay.setOverlayOnTop(true);
      pdfOverlay.setTransparency(transparency);
      pdfOverlay.setRotation(rotation);
      
      // Interweave is set only when requested; it is true only for page-number overlays, while the
      // content and TOC overlays pass false.
      if (interweave)
      {
        pdfOverlay.setInterweave(interweave);
      }
      
      PDFParser pdfParser = pdfOverlay.process();
      
      // The resulting parser is cleaned immediately because the output has already been written to
      // the stream.
      pdfParser.clean();
      
      // The output stream is flushed and closed only on success; the two input streams are closed
      // in the finally block whether or not the overlay succeeds.
      if (newContentPath != null)
      {
        newContentStream.flush();
        newContentStream.close();
      }
    }
    finally
    {
      if (contentStream != null)
      {
        try { contentStream.close(); } catch (IOException ioe) {}
      }
      
      if (overlayStream != null)
      {
        try { overlayStream.close(); } catch (IOException ioe) {}
      }
    }
  }
  
  /**
   * Applies overlay for each chapter and then makes each chapter one PDF file through merging.
   */
  protected void overlayChapters(Vector chaptersData, Vector tmpFiles) throws Exception
  {
    // Chapters with no contents or one content take the chapter-level path, which also folds in
    // the cover and closing pages. Chapters with several contents only get each content's own
    // templates; their cover, closing page and chapter-level templates are not applied here.
    for (int i = 0; i < chaptersData.size(); i++)
    {
      debug("overlay chapter " + i + " of " + chaptersData.size() + "...");
    
      Hashtable chapterData = (Hashtable) chaptersData.elementAt(i);
      Vector contents = (Vector) chapterData.get("contents");
      
      if (contents == null || contents.size() <= 1)
      {
        // merges cover and closing pages and applies the chapter overlays
        overlaySingleContent(chapterData, tmpFiles);
      }
      else if (contents.size() > 1)
      {
        // applies the overlays of each content
        overlayMultiContent(chapterData, tmpFiles);
      }
    }
  }
  
  protected void overlaySingleContent(Hashtable chapterData, Vector tmpFiles) throws Exception
  {
    // Merges cover, content and closing page in that order, then applies the chapter templates to
    // the result, storing the final path back into the chapter's content record.
    Vector pdfContents = new Vector(1);
    Vector templates = (Vector) chapterData.get("templates");
    Vector templateOptions = (Vector) chapterData.get("templateOptions");
    String coverPagePath = (String) chapterData.get("cover-page");
    String closingPagePath = (String) chapterData.get("closing-page");
    String contentPath = null;
    Vector contents = (Vector) chapterData.get("contents");
    Hashtable contentInfo = null;
    
    // We know that there's only one content
    if (contents != null)
    {
      contentInfo = (Hashtable) contents.firstElement();
      contentPath = (String) contentInfo.get("content");
    }
    
    // build up pdfContents vector
    if (coverPagePath != null)
    {
      pdfContents.addElement(coverPagePath);
    }
    
    if (contentPath != null)
    {
      pdfContents.addElement(contentPath);
    }
    
    if (closingPagePath != null)
    {
      pdfContents.addElement(closingPagePath);
    }
      
    // Two or more parts are merged into a chapter-merge.*.pdf, which replaces the content path.
    // For a chapter with only a cover and a closing page, a new one-entry contents vector is
    // created so the merged pages take part in the book.
    if (pdfContents.size() > 1)
    {
      // need to merge closing and cover pages with the chapter content
      contentPath = PDFUtil.getUniqueRandomFilename("chapter-merge.", ".pdf", mTmpDir);
      
      tmpFiles.addElement(contentPath);
      
      // convert from vector to String[]
      String[] pdfContentsArray = new String[pdfContents.size()];
      pdfContents.copyInto(pdfContentsArray);
      
      // merge the documents up
      TOCUtil.merge(pdfContentsArray, contentPath);
      
      if (contentInfo == null)
      {
        // this means there's only cover and closing pages and there is no content.
        
        contentInfo = new Hashtable(1);
        contents = new Vector(1);
        contents.addElement(contentInfo);
        chapterData.put("contents", contents);
      }
      
      contentInfo.put("content", contentPath);
    }
    else if (pdfContents.size() == 1)
    {
      contentPath = (String) pdfContents.firstElement();
    }
    
    // overlay any as necessary
    if (templates != null && templates.size() > 0)
    {
      // On a null result from overlay (nothing stamped), the content path stays as set above.
      String newContentPath = overlay(contentPath, templates, templateOptions, tmpFiles);
      
      // Covers the case of a lone cover or closing page with templates: a contents record is
      // created so the stamped or unstamped page still reaches the merge.
      if (contentInfo == null)
      {
        // this means there's only cover and closing pages and there is no content.
        
        contentInfo = new Hashtable(1);
        contents = new Vector(1);
        contents.addElement(contentInfo);
        chapterData.put("contents", contents);
        contentInfo.put("content", contentPath);
      }
      
      if (newContentPath != null)
      {
        contentInfo.put("content", newContentPath);
        tmpFiles.addElement(newContentPath);
      }
    }
  }
  
  protected void overlayMultiContent(Hashtable chapterData, Vector tmpFiles) throws Exception
  {
    // Each content is stamped only with the templates read from its own parent element, and a
    // successful result replaces its path in place.
    Vector contents = (Vector) chapterData.get("contents");
    
    for (int i = 0; i < contents.size(); i++)
    {
      Hashtable contentInfo = (Hashtable) contents.elementAt(i);
      String contentPath = (String) contentInfo.get("content");
      Vector templates = (Vector) contentInfo.get("templates");
      Vector templateOptions = (Vector) contentInfo.get("templateOptions");
      
      if (templates != null && templates.size() > 0)
      {
        String newContentPath = overlay(contentPath, templates, templateOptions, tmpFiles);
        
        if (newContentPath != null)
        {
          contentInfo.put("content", newContentPath);
          tmpFiles.addElement(newContentPath);
        }
      }
    }
  }
  
  protected void addOutline(PDFParser pdfParser, String xmlOutline) throws Exception
  {
    // Builds the outline from the TOC XML written by TOCProcessor. It must run after title, TOC
    // and content are merged so that every target page exists in the parser.
    FileInputStream xmlInStream = new FileInputStream(xmlOutline);
    OutlineProcessor outlineProcessor = new OutlineProcessor(pdfParser, xmlInStream);
    
    outlineProcessor.setMergeBookmarks(mMergeBookmarks);
    outlineProcessor.setConfig(mConfig);
    outlineProcessor.process();
    
    xmlInStream.close();
  }
  
  protected void resolvePageLinks(PDFParser pdfParser, Hashtable pageLinkMapping, String pdfOut) throws Exception
  {
    // Rewrites link annotations in place in the parser's object storage, optionally runs font
    // substitution, then writes the whole document to mOutputDir + pdfOut.
    PDFObjectDictionary objectDictionary = pdfParser.getPDFObjectDictionary();
    Hashtable objectStorage = objectDictionary.getObjectStorage();
    Vector pageKeys = FormUtil.getPageKeys(pdfParser.getRootKey(), objectStorage);
    
    // loop through pages, modify those annotations that link to a page or an item
    for (int i = 0; i < pageKeys.size(); i++)
    {
      Integer pageKey = (Integer) pageKeys.elementAt(i);
      Vector annotKeys = PDFUtil.getAnnotationKeysForPage(pageKey, objectDictionary);
      
      // loop though each annotation and see if there is a page or item link
      for (int j = 0; j < annotKeys.size(); j++)
      {
        Integer annotKey = (Integer) annotKeys.elementAt(j);
        String annotObj = (String) objectStorage.get(annotKey);
        
        // finds the link in the annotation
        String gotoURL = "http://www.oracle.com/xdo/goto?";
        // Two link forms are handled: the goto marker link, which carries page= and an optional
        // volume= parameter, and any other /URI link whose last path segment is looked up as an
        // item id.
        int indexOfURL = annotObj.indexOf(gotoURL);
        int gotoPage = -1;
        String volumeFilename = null;
        
        if (indexOfURL != -1)
        {
          // finds page
          int startPage = annotObj.indexOf("page=", indexOfURL + gotoURL.length()) + 5;
          int endPage = annotObj.indexOf("&", startPage);
          
          if (endPage == -1)
          {
            // the & may be missing, so the link ends at )
            endPage = annotObj.indexOf(")", startPage);
          }
          
          gotoPage = Integer.parseInt(annotObj.substring(startPage, endPage));
          
          // checks for volume
          int indexOfVolume = annotObj.indexOf("volume=", indexOfURL + gotoURL.length());
          
          if (indexOfVolume != -1)
          {
            // Adding 7 skips past "volume="; a value ending in vol2.pdf) yields vol2.pdf.
            int startVolume = indexOfVolume + 7;
            int endVolume = annotObj.indexOf("&", startVolume);
            
            if (endVolume == -1)
            {
              // the & may be missing, so the link ends at )
              endVolume = annotObj.indexOf(")", startVolume);
            }
            
            volumeFilename = annotObj.substring(startVolume, endVolume);
            
            // An empty volume or the literal text null is treated as a link inside the current
            // file.
            if (volumeFilename.equals("") || volumeFilename.equals("null"))
            {
              volumeFilename = null;
            }
          }
        }
        else
        {
          // The last /URI in the annotation is used; annotations with neither form are left
          // unchanged.
          indexOfURL = annotObj.lastIndexOf("/URI");
          
          if( indexOfURL == -1)
          {
        	  continue;
          }
          else
          {
	          int startURL = annotObj.indexOf("(", indexOfURL + 4) + 1;
	          int endURL = annotObj.indexOf(")", startURL);
	          // The trimmed URI is cut after its last slash, so a URI ending in /ch2 is looked up
	          // under the id ch2 in pageLinkMapping; unknown ids leave gotoPage at -1 and the
	          // annotation unchanged.
	          String url = annotObj.substring(startURL, endURL).trim();
	          int indexOfSlash = url.lastIndexOf("/");
	          
	          if (indexOfSlash != -1)
	          {
	            url = url.substring(indexOfSlash + 1);
	          }
	          
	          Hashtable pageLinkProperties = (Hashtable) pageLinkMapping.get(url);
	          
	          if (pageLinkProperties != null)
	          {
	            volumeFilename = (String) pageLinkProperties.get("volume-filename");
	            gotoPage = ((Integer) pageLinkProperties.get("page-number")).intValue();
	          }
          }
        }
        
        // constructs the page actions
        StringBuffer entireAction = new StringBuffer();
        StringBuffer annotBuffer = new StringBuffer(annotObj);
        
        if (gotoPage != -1)
        {
          // so we need to modify main annotation action, /A, to do the GoTo action
          
          if (volumeFilename == null)
          {
            Integer pageDestinationKey = null;
            
            // Page numbers past the end are clamped to the last page, so a target of 900 in a
            // 500-page document goes to page 500; the list index is one less than the page number.
            gotoPage = gotoPage > pageKeys.size() ? pageKeys.size() : gotoPage;
            pageDestinationKey = (Integer) pageKeys.elementAt(gotoPage - 1); // page numbers start at 1, offset
            
            String pageDestinationRef = PDFUtil.getObjectRef(pageDestinationKey, objectDictionary);
            
            entireAction.append("<</D[");
            entireAction.append(pageDestinationRef);		
            // The /XYZ destination places the page at left 0, top 1000, with zoom 0, which keeps
            // the viewer's current zoom.
            entireAction.append("/XYZ 0 1000 0]/S/GoTo>>");
          }
          else
          {
            // For another volume file, a remote go-to action object is created with the zero-based
            // page index and referenced from the link.
            Integer remoteDestActionKey = PDFUtil.createRemotePageAction(gotoPage - 1, volumeFilename, objectDictionary);	// page numbers start at 1, offset
            
            entireAction.append(" ");
            entireAction.append(PDFUtil.getObjectRef(remoteDestActionKey, objectDictionary));
          }
          
          // The span from the first "<<" after /A through the matching first ">>" is replaced,
          // including both delimiters (hence the +2), and the rewritten object string goes back
          // under the same key.
          int indexOfAction = annotObj.indexOf("/A");
          int startAction = annotObj.indexOf("<<", indexOfAction + 2);
          int endAction = annotObj.indexOf(">>", startAction + 2);
          
          annotBuffer = VersionUtil.replace(annotBuffer, startAction, endAction + 2, entireAction.toString());
          objectStorage.put(annotKey, annotBuffer.toString());
        }
      }
    }

    // Font substitution runs after links are rewritten and before writing, and only when the
    // config value is exactly "true".
    if (mConfig != null && "true".equals(mConfig.getProperty("process-font-substitution")))
    {
      PDFFontSubstituter sub = new PDFFontSubstituter(pdfParser);
      sub.setConfig(mConfig);
      sub.process();
      sub.close();
    }
    // writes out result to PDF
    // to file
    FileOutputStream fos = null;
    
    try
    {
      // Each call writes a separate file in the output directory: the main book under mPDFOutput,
      // and each volume under its checked filename.
      fos = new FileOutputStream(mOutputDir + pdfOut);
      PDFWriter writer = new PDFWriter(pdfParser);
    
      writer.generate(fos);
    
      fos.flush();
    }
    finally
    {
      if (fos != null)
      {
        try { fos.close(); } catch (IOException ioe) {}
      }
    }
  }
  
  /**
   * Writes the page numbering XML for the given pages to a temp file.
   * Returns an empty string when there are no pages to number.
   */
  protected String generatePageNumberingXML(Hashtable pageInfo, int totalPagesDisplay, int pagesInVolumeDisplay) throws Exception
  {
    // Builds the page-number XML that rtf page-number templates use as data, with one page element
    // per page. It returns "" without writing when pages is 0 and the record carries
    // pagenum-template-options.
    Integer pages = (Integer) pageInfo.get("pages");
    Integer pagesDisplay = (Integer) pageInfo.get("pages-display");
    
    if (pages.intValue() == 0 && pageInfo.containsKey("pagenum-template-options"))
    {
      // no need to add page numbering because there's only cover and closing pages or no pages
      return "";
    }
    
    StringBuffer xmlBuffer = new StringBuffer("<?xml version='1.0' encoding='utf-8'?>\n");
    
    xmlBuffer.append("<pages xmlns='");
    xmlBuffer.append("http://xmlns.oracle.com/oxp/book/");
    xmlBuffer.append("'>\n");
    
    // information without display: page number, page total, page within volume, page within volume total
    // information with display: page number, page total, page within volume, page within volume total, section page, section page total
    // Here's and example: You're on page 2 of 804 in the book and 2 of 200 in the volume and if this
    // one of the chapters, you might be on page 10 of 20 within this chapter.
    Integer startingPageNum = (Integer) pageInfo.get("page-number-display");
    Integer startingVolPageNum = (Integer) pageInfo.get("volume-page-number-display");
    Integer blankPages = (Integer) pageInfo.get("blank-pages");
    Integer startingSectionPageNum = (Integer) pageInfo.get("section-page-number-display");
    
    // For example, with display start 11, volume start 5, 3 pages and no section start, it writes
    // book pages 11, 12, 13, volume pages 5, 6, 7 and section pages 1, 2, 3.
    for (int currentPage = 0; currentPage < pages.intValue(); currentPage++)
    {
      // With 6 pages, 2 blank pages and a closing page, offsets 0 to 4 are written normally, and
      // at offset 5 the counter jumps to 7, so the last entry shows the start plus 7 and the loop
      // ends.
      if ((blankPages != null) && pageInfo.containsKey("closing-page") && 
          (currentPage == (pages.intValue() - 1)))
      {
        // skips the blank pages before the closing page
        currentPage += blankPages.intValue();
      }
      
      xmlBuffer.append("  <page>\n");
      xmlBuffer.append("    <page-number>");
      xmlBuffer.append(startingPageNum.intValue() + currentPage);
      xmlBuffer.append("</page-number>\n");
      xmlBuffer.append("    <page-total>");
      xmlBuffer.append(totalPagesDisplay);
      xmlBuffer.append("</page-total>\n");
      xmlBuffer.append("    <volume-page-number>");
      xmlBuffer.append(startingVolPageNum.intValue() + currentPage);
      xmlBuffer.append("</volume-page-number>\n");
      xmlBuffer.append("    <volume-page-total>");
      xmlBuffer.append(pagesInVolumeDisplay);
      xmlBuffer.append("</volume-page-total>\n");
      xmlBuffer.append("    <section-page-number>");
      
      // The section page restarts at 1 unless a section start is given, which happens only for
      // content inside multi-content chapters.
      int sectionPageNum = currentPage + 1;
      
      if (startingSectionPageNum != null)
      {
        sectionPageNum = currentPage + startingSectionPageNum.intValue();
      }
      
      xmlBuffer.append(sectionPageNum);
      xmlBuffer.append("</section-page-number>\n");
      xmlBuffer.append("    <section-page-total>");
      xmlBuffer.append(pagesDisplay.intValue());
      xmlBuffer.append("</section-page-total>\n");
      xmlBuffer.append("  </page>\n");
    }
    
    xmlBuffer.append("</pages>\n");
    
    // The file gets a unique page-num.*.xml name; the callers register it in tmpFiles.
    String chapterXMLFile = PDFUtil.getUniqueRandomFilename("page-num.", ".xml", mTmpDir);
    FileOutputStream fos = null;
    
    try
    {
      fos = new FileOutputStream(chapterXMLFile);
      fos.write(xmlBuffer.toString().getBytes("utf-8"));
      fos.flush();
    }
    finally
    {
      if (fos != null)
      {
        try { fos.close(); } catch (IOException ioe) {}
      }
    }
    
    return chapterXMLFile;
  }
  
  protected Vector generatePageNumberingXML(Vector chapters, int totalPagesDisplay, int pagesInVolumeDisplay, Vector tmpFiles) throws Exception
  {
    // The result lines up by index with chapters and holds "" for chapters that were skipped, so
    // callers can use elementAt(j) directly; only real files are registered for cleanup.
    Vector chapterFiles = new Vector(chapters.size());
    
    for (int j = 0; j < chapters.size(); j++)
    {
      Hashtable chapterInfo = (Hashtable) chapters.elementAt(j);
      String chapterXMLFile = generatePageNumberingXML(chapterInfo, totalPagesDisplay, pagesInVolumeDisplay);
        
      chapterFiles.addElement(chapterXMLFile);
        
      if (!chapterXMLFile.equals(""))
      {
        tmpFiles.addElement(chapterXMLFile);
      }
    }
    
    return chapterFiles;
  }
  
  protected void addPageNumbering(int startPageNumber, Vector volumeInfo, Vector tmpFiles) throws Exception
  {
    // Works in two passes. The first assigns each chapter its start numbers, both raw and display,
    // across the book and within its volume group. The second renders and stamps the page-number
    // templates using the totals from the first pass.
    int currentPage = 1;
    int currentPageDisplay = startPageNumber;
    int totalPages = 0;
    // Starting at startPageNumber - 1 makes the display total equal to the last printed page
    // number; with start 5 and 10 printed pages the total is 14.
    int totalPagesDisplay = startPageNumber - 1;
    Vector volumePageTotals = new Vector(1);
    Vector volumePageTotalsDisplay = new Vector(1);
    
    // 1) loop through the chapters and figure out total page number, page number within volume
    for (int i = 0; i < volumeInfo.size(); i++)
    {
      // Volume numbering restarts at 1 for each group, while the book counters run on across
      // groups.
      int currentPageInVolume = 1;
      int currentPageInVolumeDisplay = currentPageInVolume;
      int totalPagesInVolume = 0;
      int totalPagesInVolumeDisplay = totalPagesInVolume;
      Vector chapters = (Vector) volumeInfo.elementAt(i);
      
      for (int j = 0; j < chapters.size(); j++)
      {
        Hashtable chapterInfo = (Hashtable) chapters.elementAt(j);
        Integer pages = (Integer) chapterInfo.get("pages");
        Integer pagesDisplay = (Integer) chapterInfo.get("pages-display");
        
        // stores page number information.
        chapterInfo.put("page-number", new Integer(currentPage));
        chapterInfo.put("page-number-display", new Integer(currentPageDisplay));
        chapterInfo.put("volume-page-number", new Integer(currentPageInVolume));
        chapterInfo.put("volume-page-number-display", new Integer(currentPageInVolumeDisplay));
        
        // we take each chapter and increment the page numbers.
        currentPage += pages.intValue();
        currentPageDisplay += pagesDisplay.intValue();
        totalPages += pages.intValue();
        totalPagesDisplay += pagesDisplay.intValue();
        currentPageInVolume += pages.intValue();
        totalPagesInVolume += pages.intValue();
        currentPageInVolumeDisplay += pagesDisplay.intValue();
        totalPagesInVolumeDisplay += pagesDisplay.intValue();
      }
      
      volumePageTotals.addElement(new Integer(totalPagesInVolume));
      volumePageTotalsDisplay.addElement(new Integer(totalPagesInVolumeDisplay));
    }
    
    // 2) loop through the chapters and apply page number template if found.
    for (int i = 0; i < volumeInfo.size(); i++)
    {
      Vector chapters = (Vector) volumeInfo.elementAt(i);
      Integer pagesInVolumeDisplay = (Integer) volumePageTotalsDisplay.elementAt(i);
      Vector chapterXMLFiles = null;
      
      for (int j = 0; j < chapters.size(); j++)
      {
        Hashtable chapterInfo = (Hashtable) chapters.elementAt(j);
        Vector pageNumTemplates = (Vector) chapterInfo.get("pagenum-templates");
        Vector contents = (Vector) chapterInfo.get("contents");
        
        // A chapter with no content gets no page numbers, but its pages still counted in the first
        // pass.
        if (contents == null || contents.size() == 0)
        {
          // no page numbering is necessary
          continue;
        }
        else if (pageNumTemplates != null && contents.size() == 1)
        {
          // The XML files for the whole group are built once, lazily, the first time a
          // single-content chapter needs them; later chapters reuse them by index j.
          if (chapterXMLFiles == null)
          {
            chapterXMLFiles = generatePageNumberingXML(chapters, totalPagesDisplay, pagesInVolumeDisplay.intValue(), tmpFiles);
          }
        
          String chapterXMLFile = (String) chapterXMLFiles.elementAt(j);
        
          generatePageNumberingForSingleContent(chapterXMLFile, pageNumTemplates, chapterInfo, contents, tmpFiles);
        }
        else if (contents.size() > 1)
        {
          generatePageNumberingForMultiContent(chapterInfo, contents, totalPagesDisplay, pagesInVolumeDisplay, tmpFiles);
        }
      }
    }
  }
  
  protected void generatePageNumberingForMultiContent(Hashtable chapterInfo, Vector contents, int totalPagesDisplay, int pagesInVolumeDisplay, Vector tmpFiles) throws Exception
  {
    // Information to keep track of as we add in page numbering for each content.
    Integer startingPage = (Integer) chapterInfo.get("page-number-display");
    Integer startingVolPage = (Integer) chapterInfo.get("volume-page-number-display");
    Integer pagesDisplay = (Integer) chapterInfo.get("pages-display");
    int currentPage = startingPage.intValue();
    int currentVolPage = startingVolPage.intValue();
    int currentSectionPage = 1;
    
    for (int i = 0; i < contents.size(); i++)
    {
      Hashtable contentInfo = (Hashtable) contents.elementAt(i);
      String contentPath = (String) contentInfo.get("content");
      Integer contentPages = (Integer) contentInfo.get("pages");
      Hashtable pageInfo = new Hashtable(5);
        
      pageInfo.put("pages", contentPages);
      pageInfo.put("pages-display", pagesDisplay);
      pageInfo.put("page-number-display", new Integer(currentPage));
      pageInfo.put("volume-page-number-display", new Integer(currentVolPage));
      pageInfo.put("section-page-number-display", new Integer(currentSectionPage));
            
      // The counters move on before the XML check, so a content without templates still uses up
      // its pages in the numbering.
      currentPage += contentPages.intValue();
      currentVolPage += contentPages.intValue();
      currentSectionPage += contentPages.intValue();
      
      // this will generate the XML information necessary for this content
      String contentXMLFile = generatePageNumberingXML(pageInfo, totalPagesDisplay, pagesInVolumeDisplay);
              
      if (contentXMLFile == null || contentXMLFile.equals(""))
      {
        continue;
      }
        
      tmpFiles.addElement(contentXMLFile);
    
      Vector pageNumTemplates = (Vector) contentInfo.get("pagenum-templates");
      Vector pageNumTemplateOptions = (Vector) contentInfo.get("pagenum-template-options");
    
      // XML is written even for content without page-number templates; the null check in the loop
      // condition then skips stamping it.
      for (int j = 0; pageNumTemplates != null && j < pageNumTemplates.size(); j++)
      {
        String pageNumTemplate = (String) pageNumTemplates.elementAt(j);
        Hashtable pageNumTemplateOption = (Hashtable) pageNumTemplateOptions.elementAt(j);
        String templateType = (String) pageNumTemplateOption.get("type");
      
        if (templateType != null && templateType.equals("rtf"))
        {
          // converts the template to PDF
          // writes the RTF template into a XSL template
          XMLDocument xslTemplate = TOCUtil.createXSLTemplate(pageNumTemplate, mConfig);
            
          String xslTmpPath = TOCUtil.writeXMLToRandomFile(mTmpDir, xslTemplate, "xsl");
            
          // creates a PDF template with the XSLT
          String tmpPDFTemplate = TOCUtil.createPDF(mTmpDir, mConfig, contentXMLFile, xslTmpPath);
            
          // sets the PDF template to be overlayed
          tmpFiles.addElement(xslTmpPath);
          tmpFiles.addElement(tmpPDFTemplate);
            
          pageNumTemplate = tmpPDFTemplate;
        }
      
        // applies overlay
        String newContentPath = PDFUtil.getUniqueRandomFilename("pagenum-result.", ".pdf", mTmpDir);
              
        tmpFiles.addElement(newContentPath);
      
        Integer rotation = (Integer) pageNumTemplateOption.get("rotation");
        Double transparency = (Double) pageNumTemplateOption.get("transparency");
        String orientation = (String) pageNumTemplateOption.get("orientation");
        // Each template is stamped onto the previous result, so several page-number layers build
        // up on the same pages.
        boolean overlaySuccessful = overlay(contentPath, pageNumTemplate, rotation, transparency, true, orientation, newContentPath);
      
        if (overlaySuccessful)
        {
          contentInfo.put("content", newContentPath);
          contentPath = newContentPath;  // page number sequentially
        }
      }
    }
  }
  
  protected void generatePageNumberingForSingleContent(String chapterXMLFile, Vector pageNumTemplates, Hashtable chapterInfo, Vector contents, Vector tmpFiles) throws Exception
  {
    // Renders each rtf page-number template with the chapter's page-number XML and stamps the
    // templates one after another onto the single content; the final path replaces the content
    // record's path.
    Vector pageNumTemplateOptions = (Vector) chapterInfo.get("pagenum-template-options");
    Hashtable contentInfo = (Hashtable) contents.firstElement();
    String contentPath = (String) contentInfo.get("content");
    
    for (int i = 0; i < pageNumTemplates.size(); i++)
    {
      String pageNumTemplate = (String) pageNumTemplates.elementAt(i);
      Hashtable pageNumTemplateOption = (Hashtable) pageNumTemplateOptions.elementAt(i);
      String templateType = (String) pageNumTemplateOption.get("type");
      
      if (templateType != null && templateType.equals("rtf"))
      {
        // converts the template to PDF
        // writes the RTF template into a XSL template
        XMLDocument xslTemplate = TOCUtil.createXSLTemplate(pageNumTemplate, mConfig);
            
        String xslTmpPath = TOCUtil.writeXMLToRandomFile(mTmpDir, xslTemplate, "xsl");
            
        // creates a PDF template with the XSLT
        String tmpPDFTemplate = TOCUtil.createPDF(mTmpDir, mConfig, chapterXMLFile, xslTmpPath);
            
        // sets the PDF template to be overlayed
        tmpFiles.addElement(xslTmpPath);
        tmpFiles.addElement(tmpPDFTemplate);
            
        pageNumTemplate = tmpPDFTemplate;
      }
      
      // applies overlay
      String newContentPath = PDFUtil.getUniqueRandomFilename("pagenum-result.", ".pdf", mTmpDir);
      
      tmpFiles.addElement(newContentPath);
      
      Integer rotation = (Integer) pageNumTemplateOption.get("rotation");
      Double transparency = (Double) pageNumTemplateOption.get("transparency");
      String orientation = (String) pageNumTemplateOption.get("orientation");
      boolean overlaySuccessful = overlay(contentPath, pageNumTemplate, rotation, transparency, true, orientation, newContentPath);
      
      if (overlaySuccessful)
      {
        contentInfo.put("content", newContentPath);
        contentPath = newContentPath;  // page number sequentially
      }
    }
  }
  
  /**
   * This method processes the input XML and binds the chapters up together into a book with a generated TOC.
   * @throws Exception
   */
  public void process() throws Exception
  {
    // The runtime properties are used here only to choose the temp directory.
    PropertyManager propManager = new PropertyManager();    
    propManager.setConfig(mConfig);
    Properties runtimeProperties = propManager.getRuntimeProperties();
    
    checkTmpDir(runtimeProperties);
    
    // The same vector is handed to TOCProcessor so that its temp files are deleted along with this
    // method's.
    Vector tmpFiles = new Vector(1); // stores all the tmp files so we can delete them at the end
    InputStream xmlInput = null;
    
    try
    {
      xmlInput = PDFUtil.getInputStream(mXMLInput);
      
      String tocXMLOutput = PDFUtil.getUniqueRandomFilename("toc-xmlout.", ".xml", mTmpDir);

      tmpFiles.addElement(tocXMLOutput);

      // generates the TOC
      debug("creating table of contents page...");
      
      TOCProcessor tocProcessor = new TOCProcessor();

      tocProcessor.setXMLInput(xmlInput);
      tocProcessor.setOutputDir(mOutputDir);
      tocProcessor.setPDFOutput(mPDFOutput);
      // TOCProcessor writes its TOC XML here; every later query reads this file, not the original
      // input.
      tocProcessor.setXMLOutput(tocXMLOutput);

      tocProcessor.setConfig(mConfig);
      tocProcessor.setTmpFilesVector(tmpFiles);
      tocProcessor.setXLIFFInput(mTOCXLIFFInput);

      // TOCProcessor writes its PDF to mOutputDir + mPDFOutput; that file is copied to a temp file
      // and removed so the final book can take the same name.
      boolean tocGenerated = tocProcessor.process();
      String tocPage = null;

      if (!tocGenerated)
      {
        // signals that there is no TOC page
        tocPage = null;
      }
      else
      {
        tocPage = PDFUtil.getUniqueRandomFilename("toc.", ".pdf", mTmpDir);
        tmpFiles.addElement(tocPage);

        String originalTOCFileName = new StringBuffer().append(mOutputDir).append(mPDFOutput).toString();

        FPUtil.copyFile(new File(originalTOCFileName), new File(tocPage));

        // removing the created TOC from mOutputDir
        (new File(originalTOCFileName)).delete();
      }

      // The whole remaining pipeline reads this document.
      XMLDocument xmlDocument = TOCUtil.createXMLDocument(tocXMLOutput);

      // overlays the TOC if necessary
      if (tocPage != null)
      {
        // TOC overlays are applied only when a TOC page was produced.
        tocPage = overlayTOCIfNecessary(xmlDocument, tocXMLOutput, tocPage, tmpFiles);
      }

      // We analyze the chapter's data for volumes and everything else.
      debug("analyzing chapters data...");

      // The order matters: chapter records (and rendered covers) come first, then volume info and
      // grouping, then the overlays, which rewrite content paths, then page numbering, which
      // stamps the overlaid files.
      Vector chaptersData = getChaptersData(xmlDocument, tmpFiles);

      Vector volumeInfos = getVolumeInfos(xmlDocument, tmpFiles);
      Vector volumeFilenames = new Vector(volumeInfos.size());
      Vector volumeCoverPages = new Vector(volumeInfos.size());

      // gets filenames out of volumeInfos
      for (int i = 0; i < volumeInfos.size(); i++)
      {
        Hashtable volumeInfoTmp = (Hashtable) volumeInfos.elementAt(i);
        String filename = (String) volumeInfoTmp.get("filename");
        String coverPage = (String) volumeInfoTmp.get("cover-page");

        // "" placeholders keep volumeCoverPages aligned by index with volumeFilenames; they are
        // turned back into null before merging.
        if (coverPage == null) coverPage = "";

        volumeFilenames.addElement(filename);
        volumeCoverPages.addElement(coverPage);
      }

      // for each volume, we generate a vector of chapters
      Vector volumeChapterInfo = getVolumeChapterInfo(xmlDocument, chaptersData);

      // We apply overlay on all chapters for all volumes.
      overlayChapters(chaptersData, tmpFiles);

      // retrieves the starting page number
      int startPageNumber = getStartPageNumber(xmlDocument);

      // from the volume chapter info, we can figure out how many page numbers to add to each chapter.
      addPageNumbering(startPageNumber, volumeChapterInfo, tmpFiles);

      // handles title page stamping
      String titlePage = getTitlePage(xmlDocument, tocXMLOutput, tmpFiles);

      // if volumeFilenames is not empty, the chapters before the first volume break
      // form the main document and the rest are written out per volume.
      if (!volumeFilenames.isEmpty())
      {
        // The group before the first break becomes the main book, and the remaining groups then
        // align by index with volumeFilenames. If the first element is a break, this group is
        // empty and no main file is written.
        chaptersData = (Vector) volumeChapterInfo.firstElement();
        volumeChapterInfo.removeElementAt(0);
      }

      // We merge all content together up to produce an overall set of contents for all chapters 
      // so we can apply proper page numbers to each page.
      debug("merging all content...");

      PDFParser pdfparserForMergedPDF = null;

      // A null parser here means no main file is written, although volumes may still be.
      if (!chaptersData.isEmpty())
      {
        pdfparserForMergedPDF = getPDFParserForMergedContent(chaptersData);
      }

      String mainOverlayPage = getMainOverlayPage(xmlDocument);

      if (mainOverlayPage != null && pdfparserForMergedPDF != null)
      {
        // adds page numbering to just the entire document
        debug("adding page numbers to entire document...");
        pdfparserForMergedPDF = overlayAndGetPDFParser(pdfparserForMergedPDF, mainOverlayPage);
      }

      // builds mapping between all the items and pages
      Hashtable pageLinkMapping = getPageLinkMapping(xmlDocument, mPDFOutput);

      if (pdfparserForMergedPDF != null)
      {
        // Title and TOC are placed before the content only when some content exists.
        pdfparserForMergedPDF = mergeTitleTOCAndContents(titlePage, tocPage, pdfparserForMergedPDF);

        if (tocPage != null)
        {
          // all pages are merged together and all outline entries can be added in in one pass.
          debug("adding outline to document...");
          addOutline(pdfparserForMergedPDF, tocXMLOutput);
        }

        // resolve any item links
        debug("resolving page links...");
        resolvePageLinks(pdfparserForMergedPDF, pageLinkMapping, mPDFOutput);
        // The parser is cleaned after resolvePageLinks has written the file.
        pdfparserForMergedPDF.clean();
      }

      // handles volume splitting
      if (!volumeFilenames.isEmpty())
      {
        int volumeCount = volumeFilenames.size();
        
        for (int i = 0; i < volumeCount; i++)
        {
          debug("processing volume " + i + " of " + volumeCount);
          
          String volumeFilename = (String) volumeFilenames.elementAt(i);
          String volumeCoverPage = (String) volumeCoverPages.elementAt(i);
          chaptersData = (Vector) volumeChapterInfo.elementAt(i);
          pdfparserForMergedPDF = null;
          // Each volume is merged from its own group; a volume whose group yields no content paths
          // produces no file.
          pdfparserForMergedPDF = getPDFParserForMergedContent(chaptersData);

          if (pdfparserForMergedPDF != null)
          {
            // adds page numbering to just the entire document if there is any
            if (mainOverlayPage != null)
            {
              debug("adding page numbers for volume...");
              pdfparserForMergedPDF = overlayAndGetPDFParser(pdfparserForMergedPDF, mainOverlayPage);
            }

            if (volumeCoverPage.equals(""))
            {
              volumeCoverPage = null;
            }

            // Every volume repeats the same TOC after its own cover page.
            pdfparserForMergedPDF = mergeTitleTOCAndContents(volumeCoverPage, tocPage, pdfparserForMergedPDF);

            if (tocPage != null)
            {
              // all pages are merged together and all outline entries can be added in in one pass.
              debug("adding outline to volume...");
              addOutline(pdfparserForMergedPDF, tocXMLOutput);
            }

            resolvePageLinks(pdfparserForMergedPDF, pageLinkMapping, volumeFilename);
            pdfparserForMergedPDF.clean();
          }
        }
      }
    }
    catch (Exception e)
    {
      // On failure, temp files are deleted and the state is reset before the exception is rethrown
      // to the caller.
      cleanupTmpFiles(tmpFiles);
      init();
      throw e;
    }
    finally
    {
      // A stream supplied by the caller is left open; only a stream this method opened from a path
      // is closed here.
      if (xmlInput != null && !(mXMLInput instanceof InputStream))
      {
        try { xmlInput.close(); } catch (IOException ioe) {}
      }
    }
    
    cleanupTmpFiles(tmpFiles);
    init();
  }
  
  /**
   * Deletes every registered temp path through FileSearch. Any Throwable is logged at level 1 and
   * swallowed, so a cleanup failure neither replaces an exception being rethrown nor fails a
   * completed run.
   */
  private void cleanupTmpFiles(Vector tmpFiles)
  {
    // Delete the temp files
    try
    {
      int length = tmpFiles.size();
      String[] files = new String[length];
    
      for (int i = 0; i < length; i++)
      {
        files[i] = (String) tmpFiles.elementAt(i);
      }
    
      FileSearch fileSearch = new FileSearch(files);
    
      fileSearch.search();
      fileSearch.deleteAll();
    }
    catch (Throwable t)
    {
      Logger.log(t, 1);
    }
  }
  
  /**
   * Both lines are logged at level 1, which main enables only when -debug is exactly "true".
   */
  protected void debug(String stmt)
  {
    Logger.log("<<<<<<<<<<<<<<<<<<<< PDFBookBinder >>>>>>>>>>>>>>>>>>>>", 1);
    Logger.log(stmt, 1);
  }
  
  protected static void printUsage()
  {
    Logger.log("Usage: java oracle.xdo.template.pdf.book.PDFBookBinder [-debug <true or false>] [-tmp <temp dir>] -xml <input xml> -pdf <output pdf>", 5);
    Logger.log("-tmp <directory>: Specify temp directory for better memory management (optional)", 5);
    Logger.log("-debug <true or false>: Turns on or off debugging (optional)", 5);
    Logger.log("-log < file>: Sets output log file (optional, default is System.out)", 5);
    Logger.log("-inclTOCinPageNum <true or false>: Calculates cover page and TOC pages and updates TOC page labels (optional, default is false)", 5);
    Logger.log("-mergeBookmarks <true or false>: Merges bookmarks with toc bookmarks, otherwise overrides them (optional, default is true)", 5);
    Logger.log("-fontSubstitution <true or false>: Process font substitution after documents are merged (optional)", 5);
    Logger.log("-collapseOutlines <true or false>: Collapses outlines if it's true (optional, default is false)", 5);
    Logger.log("-hideBIPVersionNumber <true or false>: Hide BI Publisher version number in the output if it's true (optional, default is false)", 5);
    Logger.log("-selectAction <goto-page or run-javascript>: Sets outlines property with either goto-page or run-javascript  (optional, default is run-javascript)", 5);
    Logger.log("-xml < file>: Filename of input xml file containing table of contents XML structure (required)", 5);
    Logger.log("-outputDir <directory>: Sets output directory (optional, current directory is used by default)", 5);
    Logger.log("-pdf < file>: Final generated PDF output file (required)", 5);
    Logger.log("-config < file>: Job-level configuration file (optional)", 5);
  }
  
  public static void main(String[] args)
  {
    // Each argument starting with "-" takes the next argument as its value, and a value that does
    // not start with "-" is only read as a value; for example, -xml in.xml -pdf out.pdf gives
    // {xml: in.xml, pdf: out.pdf}, and a repeated key keeps its last value.
    Properties config = null;
    Hashtable argMapping = new Hashtable(4);
    
    for (int i = 0; i < args.length; i++)
    {
      String arg = args[i];
      
      if (arg.startsWith("-"))
      {
        String key = arg.substring(1);
        String value = args[i + 1];
        
        argMapping.put(key, value);
      }
    }
    
    String configPath = (String) argMapping.get("config");
    
    if (configPath != null)
    {
      try
      {
        // A config file that cannot be read is logged, and the run goes on with empty properties.
        config = ConfigReader.read(configPath, null);
      }
      catch (Exception e)
      {
        Logger.log(e, 4);
      }
    }
    
    if (config == null)
    {
      config = new Properties();
    }
    
    String tmp = (String) argMapping.get("tmp");
    
    if (tmp != null)
    {
      // Stored under system-temp-dir, the same key that getPDFParserForMergedContent passes on to
      // the merger.
      config.put("system-temp-dir", tmp);
    }
    
    // These flags are stored as "true" only when the argument equals "true" ignoring case; any
    // other value leaves the key unset.
    String includeCover4PageNum = (String) argMapping.get("inclTOCinPageNum");
    if (includeCover4PageNum != null && "true".equalsIgnoreCase(includeCover4PageNum))
    {
      config.put("inclTOCinPageNum", "true");
    }

    String collapseOutlines = (String) argMapping.get("collapseOutlines");
    if (collapseOutlines != null && "true".equalsIgnoreCase(collapseOutlines))
    {
      config.put("collapseOutlines", "true");
    }
    
    String hideBIPVersionNumber = (String) argMapping.get("hide-bip-version-number");
    if (hideBIPVersionNumber != null && "true".equalsIgnoreCase(hideBIPVersionNumber))
    {
      config.put("hide-bip-version-number", "true");
    }
    
    String selectAction = (String) argMapping.get("selectAction");
    if (selectAction != null)
    {
      config.put("selectAction", selectAction);
    }

    
    // Passed on to the content merger in getPDFParserForMergedContent.
    String removeOutlines = (String) argMapping.get("remove-existing-outlines");
    if (removeOutlines != null && "true".equalsIgnoreCase(removeOutlines))
    {
      config.put("remove-existing-outlines", "true");
    }
    
    String fontSubstitution = (String) argMapping.get("fontSubstitution");

    if (fontSubstitution != null && "true".equalsIgnoreCase(fontSubstitution))
    {
      // resolvePageLinks reads this key to decide whether to run PDFFontSubstituter.
      config.put("process-font-substitution", "true");
    }
    
    String xmlIn = (String) argMapping.get("xml");
    String pdfOut = (String) argMapping.get("pdf");
    String log = (String) argMapping.get("log");
    String debug = (String) argMapping.get("debug");
    String outputDir = (String) argMapping.get("outputDir");
    String mergeBookmarks = (String) argMapping.get("mergeBookmarks");
    
    // Both -xml and -pdf are required; without them only the usage text is logged and nothing is
    // processed.
    if (xmlIn == null || pdfOut == null)
    {
      Logger.log("Invalid arguments", 5);
      printUsage();
    }
    else
    {
      FileOutputStream logStream = null;
      
      try
      {
        PDFBookBinder bookBinder = new PDFBookBinder(xmlIn, pdfOut);
        
        if (log != null)
        {
          XDOLogImpl logImpl = new XDOLogImpl();
          logStream = new FileOutputStream(log);
          logImpl.setDestination(logStream);
          Logger.setLog(logImpl);
        }
        
        // Unlike the boolean flags above, -debug and -mergeBookmarks are compared
        // case-sensitively, and only "false" turns bookmark merging off.
        if (debug != null && debug.equals("true"))
        {
          Logger.setLevel(1);
        }
        
        if (mergeBookmarks != null && mergeBookmarks.equals("false"))
        {
          bookBinder.setMergeBookmarks(false);
        }
        
        if (outputDir != null)
        {
          bookBinder.setOutputDir(outputDir);
        }
        
        bookBinder.setConfig(config);
        bookBinder.process();
        if (logStream != null)
        {
          logStream.flush();
          logStream.close();
        }
      }
      catch (Exception e)
      {
        Logger.log(e, 5);      
      }
      finally
      {
        // The log stream may already be closed by the try block; any IOException from closing it
        // again is ignored.
        if (logStream != null)
        {
          try 
          { 
          	logStream.flush();
          	logStream.close(); 
          } 
          catch (IOException ex) { }
        }
      }      
    }
  }
}
