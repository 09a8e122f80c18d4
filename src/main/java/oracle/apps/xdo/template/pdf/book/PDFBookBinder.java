/*
 * Builds a bound PDF book, with optional extra volume files, from a book-binding XML description.
 * process() first runs TOCProcessor, which writes a TOC PDF and an enriched XML file, and then
 * reads that XML into chapter hashtables: content files, cover and closing pages, templates,
 * page-number templates and page counts. The chapter hashtables are changed in place as the work
 * goes on: overlayChapters applies templates, addPageNumbering adds page numbers, and the merge,
 * outline and link-resolution steps then write each output PDF. Settings are fields set through
 * the constructors and setters before process() is called. Every intermediate file path is
 * collected in a tmpFiles vector that process() deletes at the end, whether it succeeds or fails.
 */
package oracle.apps.xdo.template.pdf.book;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.apps.xdo.common.config.ConfigReader;
import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.common.log.XDOLogImpl;
import oracle.apps.xdo.common.net.XDOStreamHandlerFactory;
import oracle.apps.xdo.common.pdf.util.PDFDocMerger;
import oracle.apps.xdo.common.pdf.util.PDFFontSubstituter;
import oracle.apps.xdo.common.pdf.util.PDFUtil;
import oracle.apps.xdo.template.PropertyManager;
import oracle.apps.xdo.template.pdf.PDFParser;
import oracle.apps.xdo.template.pdf.PDFWriter;
import oracle.apps.xdo.template.pdf.util.FormUtil;
import oracle.apps.xdo.template.pdf.util.PDFObjectDictionary;
import oracle.apps.xdo.template.pdf.util.VersionUtil;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.NodeList;

/**
 * Reads a book binding xml file and generates the bound PDF document.
 * It uses following processors:
 * 1. <code>TOCProcessor</code> generates table of contents page.
 * 2. <code>PDFDocMerger</code> merges pdf files into one pdf file.
 * 3. <code>PDFOverlay</code> overlays templates and page numbers.
 * 4. <code>OutlineProcessor</code> adds outlines to the document.
 * 5. <code>PDFWriter</code> generates the final result.
 */
public class PDFBookBinder 
{
    static public final String RCS_ID="$Header$";
    /**
     * Evaluated once at class initialisation, passing the RCS_ID string and this package name to
     * VersionInfo.recordClassVersion.
     */
    static public final boolean RCS_ID_RECORDED = VersionInfo.recordClassVersion(RCS_ID,"oracle.apps.xdo.template.pdf.book");    

    /**
     * Runs once when the class is loaded, so the XDOStreamHandlerFactory protocols are registered
     * before any binder instance opens an input.
     */
    static
    {
      XDOStreamHandlerFactory.registerNewProtocols();      
    }

    // base properties
    protected Properties mConfig;
    /**
     * Temp directory with a trailing separator. checkTmpDir sets it at the start of process(), and
     * every temp file name below is built by prefixing it.
     */
    protected String mTmpDir;
    /**
     * Holds either a filename String or an InputStream, depending on which setXMLInput overload
     * was called last; process() turns either one into a stream through PDFUtil.getInputStream.
     */
    protected Object mXMLInput;
    /**
     * Main output file name, relative to mOutputDir. It is also the default volume filename stored
     * in the page-link mapping.
     */
    protected String mPDFOutput;
    /**
     * Either empty, which means the current directory, or a path ending in the file separator. It
     * is prepended directly to output names.
     */
    protected String mOutputDir;
    /**
     * Passed to OutlineProcessor; true by default, meaning the outlines taken from the TOC XML are
     * merged with existing bookmarks.
     */
    protected boolean mMergeBookmarks;

    /**
     * Leaves input and output unset, so the setters must be called before process().
     */
    public PDFBookBinder()
    {
        init();
    }
    
    /**
     * init() runs first so that every field starts from its default before the two setters fill in
     * input and output.
     */
    public PDFBookBinder(String xmlInputFilename, String pdfOutputFilename)
    {
        init();        
        setXMLInput(xmlInputFilename);
        setPDFOutput(pdfOutputFilename);
    }

    /**
     * Same as the filename constructor, but the XML arrives as a stream that process() reads once.
     */
    public PDFBookBinder(InputStream xmlInputStream, String pdfOutputFilename)
    {
        init();        
        setXMLInput(xmlInputStream);
        setPDFOutput(pdfOutputFilename);
    }    

    /**
     * Also called at the end of process(), on both success and failure, so a binder forgets its
     * input, output, config and output directory after each run and must be set up again before it
     * is reused.
     */
    protected void init() {
      mConfig = null;
      mTmpDir = null;
      mXMLInput = null;
      mPDFOutput = null;
      mOutputDir = "";
      mMergeBookmarks = true;
    }

    /**
     * Replaces any stream set earlier, because both overloads share mXMLInput.
     */
    public void setXMLInput(String xmlFilename)
    {
        mXMLInput = xmlFilename;
    }

    public void setPDFOutput(String pdfFilename)
    {
        mPDFOutput = pdfFilename;
    }

    /**
     * The stream is consumed by one process() call and is not reset afterwards.
     */
    public void setXMLInput(InputStream infile)
    {
        mXMLInput = infile;
    }        

    /**
     * Normalises the directory so that it can be concatenated with file names. For example, null
     * becomes "", "" stays "", and "out" becomes "out" plus File.separator; a value already ending
     * in the separator is kept as is.
     */
    public void setOutputDir(String outdir) {
      if(outdir==null)
        outdir = "";
      else if(!outdir.equals("") && !outdir.endsWith(File.separator))
        outdir += File.separator;
      mOutputDir = outdir;
    }

    /**
     * Only main() calls this, with false for "-mergeBookmarks false".
     */
    public void setMergeBookmarks(boolean merge) {
      mMergeBookmarks = merge;
    }

    /**
     * The same Properties object is handed to PropertyManager, TOCProcessor, the overlay and
     * outline processors, TOCUtil rendering and the font substituter, so every step sees the same
     * settings.
     */
    public void setConfig(Properties config)
    {
        mConfig = config;        
    }

    /**
     * Picks the temp directory in order of precedence: the "system-temp-dir" runtime property,
     * then the JVM's java.io.tmpdir. A trailing separator is then appended, so "/tmp" becomes
     * "/tmp/" on a system whose separator is "/".
     */
    protected void checkTmpDir(Properties runtimeProps) {
        if(runtimeProps!=null) {
          mTmpDir = runtimeProps.getProperty("system-temp-dir");
        }
        // With no runtime properties, mTmpDir keeps its previous value, which is null after
        // init(), so the JVM default is used.
        if(mTmpDir==null){
          mTmpDir = System.getProperty("java.io.tmpdir");
        }
        if(!mTmpDir.endsWith(File.separator))
          mTmpDir += File.separator;
    }

    /**
     * Writes out chapter xml data to a temporary file.
     */
    protected String writeChapterXML(XMLElement element) throws Exception
    {        
        // The random file name keeps chapters written in the same run from overwriting each other.
        // The caller, not this method, records the path in tmpFiles.
        String filepath = mTmpDir+PDFUtil.getUniqueRandomFilename("chapter-xml", "xml");
        FileOutputStream fos = new FileOutputStream(filepath);
        // The declaration is written by hand as UTF-8, so TOCUtil.writeXMLToStream only appends
        // the element's markup after it.
        String header = "<?xml version='1.0' encoding='utf-8'?>\n";
        fos.write(header.getBytes("UTF-8"));
        TOCUtil.writeXMLToStream(element, fos);
        fos.flush();
        fos.close();
      
        return filepath;
    }

    /**
     * Gets volume information from the xml as vector of hashtables.
     * Each hashtable represents a volume and stores filename and cover-page 
     * information for a volume. The cover-page is parsed if it an rtf template,
     * and generates PDF to get overlaid on main document.
     */
    protected Vector getVolumeInfos(XMLDocument xml, Vector tmpFiles) throws Exception
    {    
        // select all volume-break elements
        NodeList volumeNodes = xml.selectNodes(".//xdobb:volume-break", 
                                               TOCUtil.getNSResolver());
        
        // Volume breaks are read anywhere in the document. Their order here is the order process()
        // pairs them with the chapter groups made by getVolumeChapterInfo.
        int volumeNodesCount = volumeNodes.getLength();
        Vector volumeInfos = new Vector(1);
        
        for(int i=0;i<volumeNodesCount;i++) 
        {
            // One hashtable per volume, with key "filename" and, when a cover page element exists,
            // key "cover-page".
            Hashtable volumeHashtable = new Hashtable(2);

            XMLElement volumeElement = (XMLElement)volumeNodes.item(i);

            // getText() is called on this element without a null check, so every volume-break must
            // contain a filename child.
            XMLElement fileNameElm = (XMLElement)
                volumeElement.selectSingleNode("./xdobb:filename", TOCUtil.getNSResolver());

            XMLElement coverPageElm = (XMLElement)
                volumeElement.selectSingleNode("./xdobb:volume-cover-page", TOCUtil.getNSResolver());

            String coverPageFilename = null;
            
            // Without a volume-cover-page child, coverPageFilename stays null and the volume gets
            // no "cover-page" key, which process() later turns into "".
            if(coverPageElm != null) 
            {
                // check for the type attribute. If "rtf", then needs processing
                String type = coverPageElm.getAttribute("type");

                coverPageFilename = coverPageElm.getText();

                // A non-rtf cover page is used as an existing PDF path exactly as written in the
                // XML.
                if(type != null && type.equals("rtf")) 
                {                
                    // create XSLT from rtf                    
                    XMLDocument xslDoc = (XMLDocument)TOCUtil.createXSLTemplate(coverPageFilename, mConfig);                
                    // The rtf cover page is turned into an XSL template. The volume-break element
                    // itself is written out as the data document, so the cover page can only draw
                    // on values inside that element.
                    String xsl = TOCUtil.writeXMLToRandomFile(mTmpDir, xslDoc, "volume-coverpage");
                    String xmlString = TOCUtil.writeXMLToRandomFile(mTmpDir, volumeElement, "volume-xml");
                    coverPageFilename = TOCUtil.createPDF(mTmpDir, mConfig, xmlString, xsl);   

                    // save back to tmpFiles
                    tmpFiles.addElement(xsl);
                    // All three generated files are registered for deletion, including the
                    // rendered PDF, which is only needed until the volume is merged.
                    tmpFiles.addElement(xmlString);
                    tmpFiles.addElement(coverPageFilename);
                }
            }

            volumeHashtable.put("filename", fileNameElm.getText());

            if(coverPageFilename != null) {
                volumeHashtable.put("cover-page", coverPageFilename);
            }

            volumeInfos.addElement(volumeHashtable);
        }
        
        return volumeInfos;
    }

    /**
     * Splits the flat chapter list into one group per volume by walking items and volume-breaks
     * together. Each break closes the group of chapters seen since the previous break. For
     * example, items A, B, a break, C, a break, then D give [[A,B],[C],[D]]; a break before any
     * item gives an empty first group.
     */
    protected Vector getVolumeChapterInfo(XMLDocument xml, Vector allChapters) throws Exception
    {
        // select all item and volume-break elements
        NodeList allNodes = xml.selectNodes(".//xdobb:item | .//xdobb:volume-break", 
                                               TOCUtil.getNSResolver());

        Vector volumeChapterInfo = new Vector();
        
        int nodesCount = allNodes.getLength();

        Vector volumeChapters = new Vector(1);
        
        // Counts item elements only. This works because getChaptersData built allChapters from the
        // same ".//xdobb:item" selection, so the n-th item here is the n-th chapter hashtable.
        int counter = 0;

        for(int i=0;i<nodesCount;i++) {
            XMLElement element = (XMLElement)allNodes.item(i);
            // A break is recognised by a node name equal to "volume-break". Any other node in the
            // union is treated as an item and takes the next chapter.
            if(element.getNodeName().equals("volume-break")) {
                // The group is added even when it is empty, which keeps a group's index aligned
                // with the breaks before it.
                volumeChapterInfo.addElement(volumeChapters);
                volumeChapters = new Vector(1);
            } else {
                // first, add xml structure thing
                volumeChapters.addElement(allChapters.elementAt(counter));
                counter++;
            }
        }

        // add left overs
        if(!volumeChapters.isEmpty()) {
            // Chapters after the last break form a final group only when there are some, so a book
            // ending with a break has no trailing empty group.
            volumeChapterInfo.addElement(volumeChapters);
        }

        return volumeChapterInfo;
    }

    /**
     * Gets start page number, but defaults to 1.
     */
    protected int getStartPageNumber(XMLDocument xml) throws Exception
    {
        // Used when the XML has no start-page-number element.
        int startPageNumber = 1;

        XMLElement spnElm = (XMLElement)xml.selectSingleNode(".//xdobb:start-page-number", 
                                                             TOCUtil.getNSResolver());

        if(spnElm!=null) {
            // Only the first matching element counts, and its text must be a plain integer or
            // parseInt throws NumberFormatException, which aborts process().
            startPageNumber = Integer.parseInt(spnElm.getText());
        }

        return startPageNumber;
    }

    /**
     * Maps each item id to where its page lives: a hashtable with "volume-filename" and
     * "page-number". resolvePageLinks uses it to rewrite URI links whose last path segment is such
     * an id.
     */
    protected Hashtable getPageLinkMapping(XMLDocument xml, String mainVolumeFilename) throws Exception
    {
        NodeList nodes = xml.selectNodes(".//xdobb:item", TOCUtil.getNSResolver());
        
        int bookmarksCount = nodes.getLength();
        Hashtable pageLinks = new Hashtable(1);
        
        for(int i=0;i<bookmarksCount;i++) 
        {
            XMLElement xe = (XMLElement)nodes.item(i);
            
            String id = xe.getAttribute("id");

            XMLElement pageNumberElm = (XMLElement)
                 xe.selectSingleNode("xdobb:page-number", TOCUtil.getNSResolver());

            XMLElement volumeElm = (XMLElement)
                 xe.selectSingleNode("xdobb:volume", TOCUtil.getNSResolver());            

            // Items with no id, an empty id or no page-number child are left out, so links to them
            // are not rewritten.
            if(id!=null && 
               !id.equals("") && 
               pageNumberElm!=null) 
            {
                String pageNumber = pageNumberElm.getText();
                Hashtable linkHashtable = new Hashtable(2);

                // set default volume filename!!
                String filename = mainVolumeFilename;

                if(volumeElm != null) {
                    String volumeFilename = volumeElm.getAttribute("filename");
                    if(volumeFilename != null && 
                       !volumeFilename.equals("")) {
                        filename = volumeFilename;
                    }
                }

                linkHashtable.put("volume-filename", filename);

                // The page number is parsed here, so non-numeric text throws
                // NumberFormatException. Example: an item with id "ch2", page-number 15 and a
                // volume filename "v2.pdf" maps to "v2.pdf" and 15.
                linkHashtable.put("page-number", new Integer(pageNumber));
                // With duplicate ids, the later item replaces the earlier entry, because
                // Hashtable.put overwrites.
                pageLinks.put(id, linkHashtable);
            }
        }

        return pageLinks;
    }


    /**
     * Gets all chapters data from the xml and parses if cover pages and templates
     * mark as being of "rtf" type. Generates PDF if necessary for cover pages and
     * templates to store chapter data in a vector of hashtables. A vector of 
     * chapter hashtables is returned instead.
     *
     * <br>
     *
     * The hashtable includes:
     * <li>cover-page = PDF file for cover page, optional
     * <li>closing-page = PDF file for closing page, optional
     * <li>pages = number of total pages (includes blank pages)
     * <li>pages-display = number of pages to be displayed in Table Of Contents
     * <li>blank-pages = number of blank pages between contents and closing page
     * <li>templates = vector of PDF files as templates
     * <li>templateOptions = vector of hashtables, each being options for 
     *                       corresponding template. Options include 
     *                       rotation (Integer), transparency (Double), orientation.
     * <li>pagenum-templates = vector of PDF files for page numbers
     * <li>pagenum-template-options = vector of hashtables for page number options
     * <li>contents = vector of content hashtables.... more information described below
     */
    protected Vector getChaptersData(XMLDocument xml, Vector tmpFiles) throws Exception
    {
        // Chapters are built in the document order of the items, the same order
        // getVolumeChapterInfo and getPageLinkMapping rely on.
        NodeList chapters = xml.selectNodes(".//xdobb:item", TOCUtil.getNSResolver());
        
        int chaptersCount = chapters.getLength();
        Vector chaptersData = new Vector(1);
        
        for(int j = 0;j < chaptersCount; j++) 
        {
            Hashtable chapterData = new Hashtable(1);
            
            XMLElement chapterElement = (XMLElement)chapters.item(j);

            // Finds both content elements placed directly in the item and those inside a
            // content-container. The count decides whether collectContentInfo builds a flat or a
            // full content hashtable.
            NodeList contents = chapterElement.selectNodes("./xdobb:content | ./xdobb:content-container/xdobb:content", 
                                                           TOCUtil.getNSResolver());

            NodeList templates     = chapterElement.selectNodes("./xdobb:template", TOCUtil.getNSResolver());
            NodeList pagenumTemplates = chapterElement.selectNodes("./xdobb:pagenum-template", TOCUtil.getNSResolver());
            XMLElement cpElm       = (XMLElement)chapterElement.selectSingleNode("./xdobb:cover-page", TOCUtil.getNSResolver());
            XMLElement closingElm  = (XMLElement)chapterElement.selectSingleNode("./xdobb:closing-page", TOCUtil.getNSResolver());
            XMLElement pagesElm    = (XMLElement)chapterElement.selectSingleNode("./xdobb:pages", TOCUtil.getNSResolver());
            XMLElement bpElm       = (XMLElement)chapterElement.selectSingleNode("./xdobb:blank-pages", TOCUtil.getNSResolver());
            XMLElement pdElm       = (XMLElement)chapterElement.selectSingleNode("./xdobb:pages-display", TOCUtil.getNSResolver());

            // Each chapter gets its own XML data file, and every rtf template of the chapter,
            // including per-content templates in collectContentInfo, is rendered against it.
            String chapterContentFile = writeChapterXML(chapterElement);
            
            tmpFiles.addElement(chapterContentFile);

            if(cpElm != null) 
            {
                String fileToMerge = cpElm.getText();                
                String type = cpElm.getAttribute("type");

                // Only type "rtf" triggers rendering; any other or missing type treats the element
                // text as a ready PDF path.
                if(type != null && type.equals("rtf")) {

                    // create XSLT from rtf                    
                    XMLDocument xslDoc = (XMLDocument)TOCUtil.createXSLTemplate(fileToMerge, mConfig);
                    
                    String xsl = TOCUtil.writeXMLToRandomFile(mTmpDir, xslDoc, "xsl-coverpage");
                    // The rendered cover page replaces the rtf path, so later steps only ever see
                    // PDF files under "cover-page".
                    String pdfOut = TOCUtil.createPDF(mTmpDir, mConfig, chapterContentFile, xsl);
                    fileToMerge = pdfOut;

                    // save into tmpFiles
                    tmpFiles.addElement(xsl);
                    tmpFiles.addElement(fileToMerge);
                }
            
                chapterData.put("cover-page", fileToMerge);
            }

            if(closingElm != null) {
                String fileToMerge = closingElm.getText();                
                String type = closingElm.getAttribute("type");

                // Closing pages follow the same rule as cover pages: rtf is rendered against the
                // chapter XML, and anything else is used as a path.
                if(type != null && type.equals("rtf")) {                                
                    // create XSLT from rtf
                    XMLDocument xslDoc = (XMLDocument)TOCUtil.createXSLTemplate(fileToMerge, mConfig);                
                    String xsl = TOCUtil.writeXMLToRandomFile(mTmpDir, xslDoc, "xsl-closingpage");
                    String pdfOut = TOCUtil.createPDF(mTmpDir, mConfig, chapterContentFile, xsl);
                    fileToMerge = pdfOut;

                    // save into tmpFiles
                    tmpFiles.addElement(xsl);
                    tmpFiles.addElement(fileToMerge);
                }

                chapterData.put("closing-page", fileToMerge);
            }                

            // templatesVector and templateOptions are filled in the same iteration, so index i of
            // templateOptions always describes template i of templatesVector, which the vector
            // overload of overlay depends on.
            Vector templatesVector = new Vector(1);
            Vector templateOptions = new Vector(1);
            
            int templatesCount = templates.getLength();

            for(int i=0;i<templatesCount;i++) 
            {                                
                XMLElement templateElm = (XMLElement)templates.item(i);

                String fileToMerge = templateElm.getText();
                
                String type = templateElm.getAttribute("type");
                
                if(type != null && type.equals("rtf")) 
                {                
                    // create XSLT from rtf
                    XMLDocument xslDoc = (XMLDocument)TOCUtil.createXSLTemplate(fileToMerge, mConfig);
                    String xsl = TOCUtil.writeXMLToRandomFile(mTmpDir, xslDoc, "xsl");
                    String pdfOut = TOCUtil.createPDF(mTmpDir, mConfig, chapterContentFile, xsl);
                    fileToMerge = pdfOut;

                    // save into tmpFiles
                    tmpFiles.addElement(xsl);
                    tmpFiles.addElement(fileToMerge);
                }

                templatesVector.addElement(fileToMerge);

                // put options
                Hashtable options = new Hashtable(2);
                
                // Missing or empty attributes leave their keys out of options. overlay then
                // receives null, and overlayForSure falls back to rotation 0 and transparency 1.0.
                String tmpAttr = templateElm.getAttribute("transparency");                
                String rotationAttr = templateElm.getAttribute("rotation");
                String orientationAttr = templateElm.getAttribute("orientation");
                
                if(tmpAttr != null && !tmpAttr.equals("")) {
                    // A non-numeric transparency throws NumberFormatException here, before any
                    // overlay runs.
                    Double transparency = new Double(tmpAttr);
                    options.put("transparency", transparency);
                }
                
                if(rotationAttr != null && !rotationAttr.equals("")) {
                    Integer rotation = new Integer(rotationAttr);
                    options.put("rotation", rotation);
                }

                if(orientationAttr != null && !orientationAttr.equals("")) {
                    options.put("orientation", orientationAttr);
                }
                
                templateOptions.addElement(options);
            }
            
            chapterData.put("templates", templatesVector);
            // add template options
            chapterData.put("templateOptions", templateOptions);
           
            // Page-number templates are not rendered here even when rtf, because the page-number
            // XML they need only exists after addPageNumbering. Their type is kept in the options
            // so the numbering helpers can render them later.
            Vector pagenumTemplatesVector = new Vector(1);
            Vector pagenumTemplateOptions = new Vector(1);
            // do pagenum-templates!
            int pagenumTemplatesCount = pagenumTemplates.getLength();
            
            for(int i=0;i<pagenumTemplatesCount;i++)
            {
                XMLElement pagenumTemplateElm = (XMLElement)pagenumTemplates.item(i);

                Hashtable options = new Hashtable(3);
                
                String transAttr = pagenumTemplateElm.getAttribute("transparency");                
                String rotationAttr = pagenumTemplateElm.getAttribute("rotation");
                String orientationAttr = pagenumTemplateElm.getAttribute("orientation");
                String typeAttr = pagenumTemplateElm.getAttribute("type");
                
                if(transAttr != null && !transAttr.equals("")) {
                    Double transparency = new Double(transAttr);
                    options.put("transparency", transparency);
                }
                
                if(rotationAttr != null && !rotationAttr.equals("")) {
                    Integer rotation = new Integer(rotationAttr);
                    options.put("rotation", rotation);
                }

                if(orientationAttr != null && !orientationAttr.equals("")) {
                    options.put("orientation", orientationAttr);
                }

                // Unlike the other options, "type" is stored for every page-number template.
                options.put("type", typeAttr);
                
                // add the processed template                            
                pagenumTemplatesVector.addElement(pagenumTemplateElm.getText());                
                pagenumTemplateOptions.addElement(options);
            }                     
            
            // Both keys are added together, because the two vectors always grow in step.
            // addPageNumbering checks "pagenum-templates" to decide whether to number a
            // single-content chapter.
            if(!pagenumTemplatesVector.isEmpty()) {                
                chapterData.put("pagenum-templates", pagenumTemplatesVector);
            }

            if(!pagenumTemplateOptions.isEmpty()) {
                chapterData.put("pagenum-template-options", pagenumTemplateOptions);
            }
            
            // pages and pages-display are read without null checks, so every item must carry both.
            // pages counts every page including blank ones, while pages-display is the count shown
            // in the table of contents and used for displayed numbering.
            int pages = Integer.parseInt(pagesElm.getText());

            int pagesDisplay = Integer.parseInt(pdElm.getText());

            chapterData.put("pages", new Integer(pages));
            chapterData.put("pages-display", new Integer(pagesDisplay));

            // blank-pages is optional. generatePageNumberingXML uses it to jump the page number of
            // a closing page past the blank pages in front of it.
            if(bpElm != null) {
                int blankPages = Integer.parseInt(bpElm.getText());
                chapterData.put("blank-pages", new Integer(blankPages));
            }

            int contentsCount = contents.getLength();

            // Stays null when the chapter has no content, leaving out the "contents" key, which
            // overlaySingleContent may later create from the cover or closing page.
            Vector finalContents = null;

            for(int k=0;k<contentsCount;k++) {
                XMLElement contentElm = (XMLElement)contents.item(k);
                // The total count is passed so that a chapter with one content gets only a flat
                // "content" entry, while each of several contents gets its own templates, options
                // and page count.
                Hashtable content = collectContentInfo(contentElm, 
                                                       contentsCount, 
                                                       chapterContentFile, 
                                                       tmpFiles);
                if(finalContents == null) {
                    finalContents = new Vector(1);
                }
                finalContents.addElement(content);
            }

            if(finalContents != null) {
                chapterData.put("contents", finalContents);
            }
            
            chaptersData.addElement(chapterData);
        }

        return chaptersData;
    }

    /**
     * Gets content information such as filename from the specified content element.
     * Stores information about content in a hashtable. This hashtable would be stored
     * in the vector of hashtables as the value for the 'contents' key. A single content
     * hashtable has following keys: <p>
     * <li>content = content filename. It's either the content itself or a template overlay page
     * <li>pages = number of pages
     * <li>templates = vector of templates for it
     * <li>templateOptions = options for the corresponding templates in templates vector
     *
     */
    protected Hashtable collectContentInfo(XMLElement contentElm, 
                                           int contentsCount, 
                                           String chapterContentFile, 
                                           Vector tmpFiles) throws Exception
    {
        // Returns a hashtable whose "content" is always the element text. Further keys are added
        // only when the chapter has more than one content.
        Hashtable contentHashtable = new Hashtable(5);

        String contentText = contentElm.getText();
        // With a single content, the chapter-level templates and page-number templates read by
        // getChaptersData apply, so nothing else is collected.
        if(contentsCount == 1) {
            // just one... a flat hashtable
            contentHashtable.put("content", contentText);            
            return contentHashtable;
        }

        // The "../" paths read siblings of the content element: the item itself for a direct
        // content child, or the content-container for nested ones. Each container can therefore
        // carry its own templates and page count.
        NodeList templates        = contentElm.selectNodes("../xdobb:template", TOCUtil.getNSResolver());
        NodeList pagenumTemplates = contentElm.selectNodes("../xdobb:pagenum-template", TOCUtil.getNSResolver());
        // The parent must have a pages child, because its text is parsed without a null check
        // below.
        XMLElement pagesElm       = (XMLElement)contentElm.selectSingleNode("../xdobb:pages", TOCUtil.getNSResolver());

        // begin post processing
        int pages = Integer.parseInt(pagesElm.getText());

        Vector templatesVector = new Vector(1);
        Vector templateOptions = new Vector(1);
            
        int templatesCount = templates.getLength();

        for(int i=0;i<templatesCount;i++) 
        {                                
            XMLElement templateElm = (XMLElement)templates.item(i);

            String fileToMerge = templateElm.getText();
                
            String type = templateElm.getAttribute("type");
                
            if(type != null && type.equals("rtf")) 
            {                
                // create XSLT from rtf
                XMLDocument xslDoc = (XMLDocument)TOCUtil.createXSLTemplate(fileToMerge, mConfig);
                String xsl = TOCUtil.writeXMLToRandomFile(mTmpDir, xslDoc, "xsl");

                // Per-content rtf templates are still rendered against the whole chapter's XML
                // file, not against a fragment for this content.
                String pdfOut = TOCUtil.createPDF(mTmpDir, mConfig, chapterContentFile, xsl);
                fileToMerge = pdfOut;

                // save into tmpFiles
                tmpFiles.addElement(xsl);
                tmpFiles.addElement(fileToMerge);
            }

            templatesVector.addElement(fileToMerge);

            // put options
            Hashtable options = new Hashtable(2);
                
            String tmpAttr = templateElm.getAttribute("transparency");                
            String rotationAttr = templateElm.getAttribute("rotation");
            String orientationAttr = templateElm.getAttribute("orientation");
                
            if(tmpAttr != null && !tmpAttr.equals("")) {
                Double transparency = new Double(tmpAttr);
                options.put("transparency", transparency);
            }
                
            if(rotationAttr != null && !rotationAttr.equals("")) {
                Integer rotation = new Integer(rotationAttr);
                options.put("rotation", rotation);
            }

            if(orientationAttr != null && !orientationAttr.equals("")) {
                options.put("orientation", orientationAttr);
            }
                
            // Options stay index-aligned with templatesVector, as at chapter level.
            templateOptions.addElement(options);
        }
            
        contentHashtable.put("templates", templatesVector);
        // add template options
        contentHashtable.put("templateOptions", templateOptions);
           
        Vector pagenumTemplatesVector = new Vector(1);
        Vector pagenumTemplateOptions = new Vector(1);
        // do pagenum-templates!
        int pagenumTemplatesCount = pagenumTemplates.getLength();
            
        for(int i=0;i<pagenumTemplatesCount;i++)
        {
            XMLElement pagenumTemplateElm = (XMLElement)pagenumTemplates.item(i);

            Hashtable options = new Hashtable(3);
                
            String transAttr = pagenumTemplateElm.getAttribute("transparency");                
            String rotationAttr = pagenumTemplateElm.getAttribute("rotation");
            String orientationAttr = pagenumTemplateElm.getAttribute("orientation");
            String typeAttr = pagenumTemplateElm.getAttribute("type");
                
            if(transAttr != null && !transAttr.equals("")) {
                Double transparency = new Double(transAttr);
                options.put("transparency", transparency);
            }
                
            if(rotationAttr != null && !rotationAttr.equals("")) {
                Integer rotation = new Integer(rotationAttr);
                options.put("rotation", rotation);
            }

            if(orientationAttr != null && !orientationAttr.equals("")) {
                options.put("orientation", orientationAttr);
            }

            options.put("type", typeAttr);
                
            // add the processed template                            
            pagenumTemplatesVector.addElement(pagenumTemplateElm.getText());                
            pagenumTemplateOptions.addElement(options);
        }                     
            
        if(!pagenumTemplatesVector.isEmpty()) {                
            contentHashtable.put("pagenum-templates", pagenumTemplatesVector);
        }

        if(!pagenumTemplateOptions.isEmpty()) {
            contentHashtable.put("pagenum-template-options", pagenumTemplateOptions);
        }
        
        // Set last, after all parsing has succeeded; a parse failure above propagates before
        // anything is returned.
        contentHashtable.put("content", contentText);
        contentHashtable.put("pages", new Integer(pages));
     
        return contentHashtable;
    }

    /**
     * Returns the text of the first main-template element as a path, or null. It is not rendered
     * even if it is rtf, and process() overlays it on the merged content with fixed rotation 0 and
     * transparency 1.0.
     */
    protected String getMainOverlayPage(XMLDocument xml) throws Exception {
      XMLElement tElm = (XMLElement)xml.selectSingleNode(".//xdobb:main-template", TOCUtil.getNSResolver());
      if(tElm != null)
        return tElm.getText();
      else
        return null;
    }

    /**
     * process() passes the TOC XML output as chapterContentFile, so an rtf title page is rendered
     * against the whole book's TOC data rather than one chapter.
     */
    protected String getTitlePage(XMLDocument xml, String chapterContentFile, Vector tmpFiles) throws Exception
    {
        XMLElement tElm = (XMLElement)xml.selectSingleNode(".//xdobb:title-page", TOCUtil.getNSResolver());

        String titlePage = null;

        if(tElm != null) {
            String fileToMerge = tElm.getText();

            String type = tElm.getAttribute("type");
                
            if(type != null && type.equals("rtf")) 
            {                
                // create XSLT from rtf                    
                XMLDocument xslDoc = (XMLDocument)TOCUtil.createXSLTemplate(fileToMerge, mConfig);
                    
                String xsl = TOCUtil.writeXMLToRandomFile(mTmpDir, xslDoc, "xsl-titlepage");
                String pdfOut = TOCUtil.createPDF(mTmpDir, mConfig, chapterContentFile, xsl);
                fileToMerge = pdfOut;

                // save into tmpFiles
                tmpFiles.addElement(xsl);
                tmpFiles.addElement(fileToMerge);
            }

            titlePage = fileToMerge;
        }
        
        return titlePage;
    }        

    /**
     * Merges the content files of all chapters with PDFDocMerger and
     * returns the parser of the merged document, or null if there is
     * no content. Cover pages and templates are not merged here, just
     * content stuff.
     */    
    private PDFParser getPDFParserForMergedContent(Vector chapters) throws Exception
    {
        // Collects every content path of every chapter in chapter order, skipping chapters without
        // a "contents" vector and entries without "content".
        Vector fileVector = new Vector(1);
        
        int chapterVectorSize = chapters.size();
        
        for(int i=0;i<chapterVectorSize;i++) {
            
            Hashtable chapterHashtable = (Hashtable)chapters.elementAt(i);
            Vector contents = (Vector)chapterHashtable.get("contents");

            if(contents != null) {
                int contentSize = contents.size();
                for(int j=0;j<contentSize;j++) {
                    Hashtable contentTable = (Hashtable)contents.elementAt(j);
                    String content = (String)contentTable.get("content");
                    if(content != null) {
                        fileVector.addElement(content);
                    }
                }
            }
        }

        // null tells process() that there is nothing to merge, so no output is written for that
        // group.
        if(fileVector.size() <= 0)
            return null;
        
        String[] fileArray = new String[fileVector.size()];
        fileVector.copyInto(fileArray);
        
        Object[] mergeFiles = new Object[fileArray.length];

        for(int i=0;i<fileArray.length;i++) {
          // Each path becomes whatever input object PDFUtil.getInputObject returns, which is what
          // the PDFDocMerger constructor is given here.
          mergeFiles[i] = PDFUtil.getInputObject(fileArray[i]);
        }
        
        PDFDocMerger merger = new PDFDocMerger(mergeFiles);
        // "pdf_merge_dests" is always enabled for this merge. "remove-existing-outlines" is
        // forwarded only when the config sets it to the exact string "true".
        merger.setConfig("pdf_merge_dests", "true");
        if(mConfig != null && "true".equals(mConfig.getProperty("remove-existing-outlines"))) {
          merger.setConfig("remove-existing-outlines", "true");
        }
        // The merged document is kept as a parser in memory so that later overlay, outline and
        // link steps can work on it without writing a file.
        PDFParser parser = merger.processAndGetPDFParser();
        merger.clean();
        return parser;
    }
    
    /**
     * Calls TOCUtil to merge all chapters content. In other words,
     * it merges chapters and merges it's content filenames. For example,
     * if chapters have content and closing page content, then of course
     * you won't want to merge cover pages and templates. Just content stuff.
     * This method is used for different level merging. 
     */        
    protected void mergeContent(Vector chapters, String outfile) throws Exception 
    {
        // Builds the same ordered list of content paths as getPDFParserForMergedContent, but
        // merges it into outfile through TOCUtil. Unlike that method, it passes an empty array on
        // when no chapter has content.
        Vector fileVector = new Vector(1);
        // 1. make array of fileToMerge elements
        // 2. call TOCUtil.merge()
        
        int chapterVectorSize = chapters.size();
        
        for(int i=0;i<chapterVectorSize;i++) {
            
            Hashtable chapterHashtable = (Hashtable)chapters.elementAt(i);
            Vector contents = (Vector)chapterHashtable.get("contents");

            if(contents != null) {
                int contentSize = contents.size();
                for(int j=0;j<contentSize;j++) {
                    Hashtable contentTable = (Hashtable)contents.elementAt(j);
                    String content = (String)contentTable.get("content");
                    if(content != null) {
                        fileVector.addElement(content);
                    }
                }
            }
        }
        
        String[] fileArray = new String[fileVector.size()];
        fileVector.copyInto(fileArray);
        
        TOCUtil.merge(fileArray, outfile);
    }

    /**
     * Merges title page, table of contents and content of document.
     */
    private PDFParser mergeTitleTOCAndContents(String titlePage, 
                                             String pdfTOC, 
                                             PDFParser pdfContents) 
      throws Exception  
    {
        
        // Order in the merged document is title page, then TOC, then content; absent parts are
        // skipped.
        Vector filesToMerge = new Vector(1);

        if(titlePage != null) {
          // The title page is parsed with mTmpDir and its stream closed right after parsing; only
          // the parser is merged.
          InputStream titlePageStream = PDFUtil.getInputStream(titlePage);
          PDFParser parser = new PDFParser(titlePageStream, mTmpDir);
          filesToMerge.addElement(parser);
          titlePageStream.close();
        }

        if(pdfTOC != null) {
          InputStream pdfTOCStream = PDFUtil.getInputStream(pdfTOC);
          PDFParser parser = new PDFParser(pdfTOCStream, mTmpDir);
          filesToMerge.addElement(parser);
          pdfTOCStream.close();
        }

        // The content is already a parser from an earlier merge or overlay, so it goes in without
        // parsing.
        if(pdfContents != null) {
          filesToMerge.addElement(pdfContents);
        }

        if(!filesToMerge.isEmpty()) {
          
          // All three are merged with "pdf_merge_dests" on. When all three are null, no merge
          // happens and null is returned.
          PDFParser[] mergeArray = new PDFParser[filesToMerge.size()];
          filesToMerge.copyInto(mergeArray);
          PDFDocMerger merger = new PDFDocMerger(mergeArray);
          merger.setConfig("pdf_merge_dests", "true");
          PDFParser parser = merger.processAndGetPDFParser();        
          merger.clean();
          return parser;
          
        } else {
          return null;
        } 

    }

    /**
     * Merges title page, table of contents and content of document.
     */    
    protected boolean mergeTitlePageTOC(String titlePage, 
                                     String pdfTOC, 
                                     String pdfContents,
                                     String outfile) throws Exception
    {
        
        // File-path version of mergeTitleTOCAndContents with the same title, TOC, content order.
        // It returns false, and writes nothing, when all three are null.
        Vector filesToMerge = new Vector(1);

        if(titlePage != null) {
          filesToMerge.addElement(titlePage);
        }

        if(pdfTOC != null) {
          filesToMerge.addElement(pdfTOC);
        }

        if(pdfContents != null) {
          filesToMerge.addElement(pdfContents);
        }

        if(!filesToMerge.isEmpty()) {
          
          String[] mergeArray = new String[filesToMerge.size()];
          
          filesToMerge.copyInto(mergeArray);
          
          TOCUtil.merge(mergeArray, outfile);
          
          return true;
        }
        
        return false;
    }

    /**
     * Overlays table of contents PDF with specified PDF file if necessary.
     */
    protected String overlayTOCIfNecessary(XMLDocument xml, String chapterContentFile, String pdfTOC, Vector tmpFiles) throws Exception
    {
        //toc-overlay
        NodeList tocOverlay = xml.selectNodes(".//xdobb:toc-overlay",TOCUtil.getNSResolver());
        // Each toc-overlay element is applied in turn, and each successful overlay becomes the
        // input of the next, so several overlays stack on the TOC.
        int tmpCount = tocOverlay.getLength();
        
        for(int i=0;i<tmpCount;i++) {
            XMLElement elm = (XMLElement)tocOverlay.item(i);
            // A fresh output path is made on every pass, so no step ever writes over the TOC file
            // it reads.
            String outFilePath = mTmpDir + PDFUtil.getUniqueRandomFilename("toc-overlay", "pdf");
            String fileToMerge = elm.getText();

            String rotationAttr = elm.getAttribute("rotation");
            String transAttr    = elm.getAttribute("transparency");
            String orientation  = elm.getAttribute("orientation");
            String fileType     = elm.getAttribute("type");
                
            Integer rotation = null;
            Double transparency = null;

            if(rotationAttr != null && !rotationAttr.equals("")) {
                rotation = new Integer(rotationAttr);
            }
                
            if(transAttr != null && !transAttr.equals("")) {
                transparency = new Double(transAttr);
            }

            // rtf TOC overlays are rendered against chapterContentFile, which process() sets to
            // the TOC XML output.
            if(fileType != null && fileType.equals("rtf")) {
                
                // create XSLT from rtf
                XMLDocument xslDoc = (XMLDocument)TOCUtil.createXSLTemplate(fileToMerge, mConfig);
                String xsl = TOCUtil.writeXMLToRandomFile(mTmpDir, xslDoc, "xsl");
                String pdfOut = TOCUtil.createPDF(mTmpDir, mConfig, chapterContentFile, xsl);
                fileToMerge = pdfOut;

                // save into tmpFiles
                tmpFiles.addElement(xsl);
                tmpFiles.addElement(fileToMerge);
            }
            
            // instead of merging, we'll simply overlay
            boolean success = overlay(pdfTOC, fileToMerge, rotation, transparency, false, orientation, outFilePath);

            if(success) {
                // reset TOC to new file
                pdfTOC = outFilePath;                

                // Only files actually written are added to tmpFiles; skipped overlays leave
                // nothing behind.
                tmpFiles.addElement(outFilePath);                
            }
        }
        
        return pdfTOC;
    }
    
    /**
     * Overlays file <code>file</code> with multiple files specified in <code>overlays</code> 
     * and sets options specified in <code>options</code>.
     */
    protected String overlay(String file, Vector overlays, Vector options, Vector tmpFiles) throws Exception
    {        
        // Returns null when there is nothing to overlay. options must be at least as long as
        // overlays, since each overlay reads options at the same index.
        if(overlays == null || overlays.size() == 0)
            return null;
       
        // if only one in overlays, just do it
        if(overlays.size() == 1) {            
            // The single-overlay case returns the overlay's output path, or null if the
            // orientation check refused it.
            Hashtable opts = (Hashtable)options.elementAt(0);
            Integer rotation = (Integer)opts.get("rotation");
            Double transparency = (Double)opts.get("transparency");
            String orientation = (String)opts.get("orientation");
            String outFilePath = mTmpDir + PDFUtil.getUniqueRandomFilename("overlay", "pdf");
            String overlayFile = (String)overlays.firstElement();
            
            boolean overlaySuccess = overlay(file, overlayFile, rotation, transparency, false, orientation, outFilePath);
            // return just the result
            
            if(overlaySuccess) {
                tmpFiles.addElement(outFilePath);
                return outFilePath;
            } else {
                return null;
            }            
        }
        
        String result = null;

        // Chains overlays: each successful output becomes the base of the next. Example: with
        // three templates, where the second one's orientation does not match, the first is applied
        // to the file, the second is skipped, and the third is applied on top of the first result,
        // whose path is returned.
        for(int i=0;i<overlays.size();i++) 
        {                                
            String overlayFile = (String)overlays.elementAt(i);
            
            Hashtable opts = (Hashtable)options.elementAt(i);
            Integer rotation = (Integer)opts.get("rotation");
            Double transparency = (Double)opts.get("transparency");
            String orientation = (String)opts.get("orientation");
            String outFilePath = mTmpDir + PDFUtil.getUniqueRandomFilename("overlay", "pdf");            
            
            boolean overlaySuccess = overlay(file, overlayFile, rotation, transparency, false, orientation, outFilePath);

            if(overlaySuccess) {
                // reset the file to the latest overlaid file
                file = outFilePath;

                // save the result
                result = file;
                tmpFiles.addElement(outFilePath);
            }
        }
        
        // null only when every overlay was refused, in which case callers keep their original
        // content path.
        return result;
    }

    /**
     * Overlays one input PDFParser and overlayToppings stream.
     */
    private PDFParser overlayAndGetPDFParser(PDFParser input, String overlayToppings) throws Exception
    {
        // Applies a single topping to an in-memory parser. It always places the topping on top at
        // rotation 0 and transparency 1.0, unlike the configurable file-based overlays.
        InputStream oStream = PDFUtil.getInputStream(overlayToppings);

        int rotationFactor = 0;
        double transparencyFactor = 1.0;

        PDFOverlay overlay = new PDFOverlay(input, oStream);
        overlay.setConfig(mConfig);
        overlay.setOverlayOnTop(true);
        overlay.setTransparency(transparencyFactor);
        overlay.setRotation(rotationFactor);
        // The result is a new parser, which process() uses in place of the one passed in.
        PDFParser parser = overlay.processWithPDFParser();

        oStream.close();

        return parser;
    }

    /**
     * Overlays overlayFile onto file. If orientation ("portrait" or "landscape")
     * is given and the first page of file doesn't match it, nothing is done
     * and false is returned.
     */
    protected boolean overlay(String file, String overlayFile, Integer rotation, Double transparency, boolean interweave, String orientation, String outFilePath) throws Exception
    {

        // Orientation is checked against the first page of file only. Later pages with a different
        // size or rotation do not affect the decision.
        if(orientation != null) {        
            InputStream pdfStream = PDFUtil.getInputStream(file);
            PDFParser pdfParser = new PDFParser(pdfStream);
            // The stream is closed right after parsing, so everything read below comes from the
            // parser's object storage.
            pdfStream.close();
            PDFObjectDictionary pdfObjectDictionary = pdfParser.getPDFObjectDictionary();
            Hashtable objectStorage = pdfParser.getObjectStorage();
            Integer rootKey = pdfParser.getRootKey();
            Vector pageKeysVector = FormUtil.getPageKeys(rootKey, objectStorage);
            Integer key = (Integer)pageKeysVector.firstElement();
            int rotationAngle = PDFUtil.getRotationForPage(key, objectStorage);
            float pageSize[] = PDFUtil.getPageBounds(key, pdfObjectDictionary);
            // Width and height come from the page bounds array: entry 2 minus entry 0, and entry 3
            // minus entry 1.
            float w = pageSize[2] - pageSize[0];
            float h = pageSize[3] - pageSize[1];
                
            // true stands for portrait. A page counts as landscape only when it is strictly wider
            // than tall, so a square page is portrait.
            boolean width = true;
            pdfParser.clean();
            
            if(w > h) {
                width = false;
            }
            
            // A quarter-turn rotation swaps the visible orientation. Example: bounds 0 0 612 792
            // give w=612 and h=792, which is portrait, but with a rotation of 90 the page is
            // treated as landscape.
            if(rotationAngle == 90 || rotationAngle == 270) {
                width = width ? false : true;
            }
            
            // Only "portrait" and "landscape" can refuse the overlay. Any other non-null
            // orientation value still parses the file and then overlays.
            if(orientation.equals("portrait") && width == false) {
                // no overlay since it doesn't match
                return false;
            }
            
            if(orientation.equals("landscape") && width == true) {
                return false;
            }
        }

        // Reached when orientation is null or matches; the overlay output is written to
        // outFilePath.
        overlayForSure(file, overlayFile, rotation, transparency, interweave, outFilePath);

        return true;
    }
    
    /**
     * Overlays PDF without orientation checking.
     */
    protected void overlayForSure(String file, String overlayFile, Integer rotation, Double transparency, boolean interweave, String outFilePath) throws Exception
    {
        InputStream inStream = PDFUtil.getInputStream(file);
        InputStream oStream  = PDFUtil.getInputStream(overlayFile);
        FileOutputStream outStream = null;            
                    
        // These defaults apply when the template options had no rotation or transparency
        // attribute: no rotation and full opacity.
        int rotationFactor = 0;
        double transparencyFactor = 1.0;
            
        if(rotation!=null) {
          rotationFactor = rotation.intValue();
        }
            
        if(transparency!=null) {
          transparencyFactor = transparency.doubleValue();                        
        }
            
        // With a null outFilePath, PDFOverlay is given a null output stream, and the flush and
        // close below are skipped.
        if(outFilePath!=null) {
          outStream = new FileOutputStream(outFilePath);                
        }
            
        PDFOverlay overlay = new PDFOverlay(inStream, oStream, outStream);
        overlay.setConfig(mConfig);
        overlay.setOverlayOnTop(true);
        overlay.setTransparency(transparencyFactor);
        overlay.setRotation(rotationFactor);
      
        // Interweave is set only when requested. The page-number helpers pass true, and the
        // template and TOC overlays pass false.
        if(interweave) {
          overlay.setInterweave(interweave);
        }
        // process() is called and clean() is chained on its return value before the streams are
        // closed, so the overlay finishes writing before outStream is flushed.
        overlay.process().clean();

        if(outFilePath != null) {
          outStream.flush();
          outStream.close();
        }
            
        inStream.close();
        oStream.close();
    }

    /**
     * Overlays each chapter if necessary.
     *
     */
    protected void overlayChapters(Vector chapters, Vector tmpFiles) throws Exception 
    {
        // first scan page and overlay each individual contents

        for(int i=0; i < chapters.size(); i++) {
            // The chapter index is zero-based.
            debug("overlay chapter "+i+" of "+chapters.size()+"...");
            Hashtable chapterHashtable = (Hashtable)chapters.elementAt(i);
            Vector viewContentVector = (Vector)chapterHashtable.get("contents");

            // no contents or a single content
            if(viewContentVector == null || viewContentVector.size() <= 1) { 
                overlaySingleContent(chapterHashtable, tmpFiles);
            } else {
                if(viewContentVector.size() > 1) {
                    overlayMultiContent(chapterHashtable, tmpFiles);                
                }
            }
        }
    }

    /**
     * Overlays single content chapter data with templates if necessary. 
     */
    protected void overlaySingleContent(Hashtable chapterHashtable, Vector tmpFiles) throws Exception
    {
        // Files are collected in reading order: cover page, content, closing page.
        Vector fileVector = new Vector(1);            
        Vector templates = (Vector)chapterHashtable.get("templates");
        Vector templateOptions = (Vector)chapterHashtable.get("templateOptions");

        String coverPage = (String)chapterHashtable.get("cover-page");
        String closingPage = (String)chapterHashtable.get("closing-page");

        String fileToMerge = null;

        Hashtable contentHashtable = null;
        Vector contents = (Vector)chapterHashtable.get("contents");

        if(contents != null) {
            contentHashtable = (Hashtable)contents.firstElement();
            fileToMerge = (String)contentHashtable.get("content");
        }

        if(coverPage != null) {
            fileVector.addElement(coverPage);
        }

        if(fileToMerge != null) {
            fileVector.addElement(fileToMerge);
        }

        if(closingPage != null) {
            fileVector.addElement(closingPage);
        }

        // With two or more parts, they are merged into one chapter file, and that path replaces
        // the content entry so later steps treat the whole chapter as one document.
        if(fileVector.size() > 1) {
            // merge all of them
            String outFilePath = mTmpDir+PDFUtil.getUniqueRandomFilename("chapter-merge", "pdf");

            // convert into array and merge
            String[] fileArray = new String[fileVector.size()];
            fileVector.copyInto(fileArray);                
            TOCUtil.merge(fileArray, outFilePath);

            // A chapter with no content but a cover and a closing page gets a new contents vector
            // here, so its merged pages still reach the final document.
            if(contentHashtable == null) {
                contentHashtable = new Hashtable(1);
                // add contentHashtable to chapter so this can be propagated
                // it will later be seen as contents vector.

                Vector contentsVector = new Vector(1);
                contentsVector.addElement(contentHashtable);
                
                chapterHashtable.put("contents", contentsVector);
            }

            contentHashtable.put("content", outFilePath);
            fileToMerge = outFilePath;

            tmpFiles.addElement(outFilePath);
                    
        } else if(fileVector.size() == 1) {
            fileToMerge = (String)fileVector.firstElement();                    
        }
            
        // Chapter-level templates are overlaid on the merged chapter, so they also cover the cover
        // and closing pages merged in above.
        if(templates != null && templates.size() > 0) {
            // overlay template if it has one                
            String result = overlay(fileToMerge, templates, templateOptions, tmpFiles);
            // A chapter whose only part was a cover or closing page gets a contents entry pointing
            // at that file here, so it is merged even if every template overlay is refused.
            if(contentHashtable == null) {
                contentHashtable = new Hashtable(1);
                // add contentHashtable to chapter so this can be propagated
                // it will later be seen as contents vector.
                Vector contentsVector = new Vector(1);
                contentsVector.addElement(contentHashtable);
                
                chapterHashtable.put("contents", contentsVector);
                contentHashtable.put("content", fileToMerge);
            }
            
            // On a null result, meaning every template was refused by the orientation check, the
            // content keeps its unoverlaid path.
            if(result != null) {
                // result = overlaid filepath
                contentHashtable.put("content", result);
                tmpFiles.addElement(result);
            }            
        }
    }

    /**
     * Overlays each content within multi-content chapter data with its templates if necessary. 
     */
    protected void overlayMultiContent(Hashtable chapterHashtable, Vector tmpFiles) throws Exception
    {
        // do the default. if multi, then only overlay each file
        Vector contents = (Vector)chapterHashtable.get("contents");
        
        // Each content gets only its own templates, gathered by collectContentInfo. The chapter's
        // "cover-page" and "closing-page" entries are not read here.
        for(int i=0; i<contents.size();i++) 
        {
            Hashtable contentHashtable = (Hashtable)contents.elementAt(i);
            String fileToMerge = (String)contentHashtable.get("content");
            
            Vector templates        = (Vector)contentHashtable.get("templates");
            Vector templateOptions  = (Vector)contentHashtable.get("templateOptions");
                
            if(templates!=null && templates.size() > 0) 
            {
                // overlay template                            
                String result = overlay(fileToMerge, templates, templateOptions, tmpFiles);
                    
                if(result != null) {
                    // result = overlaid filepath
                    contentHashtable.put("content", result);
                    tmpFiles.addElement(result);
                }                    
            }
        }
    }    
    
    /**
     * Generates OutlineProcessor and adds outlines to the PDFParser.
     */
    protected void addOutline(PDFParser parser, String filepath) throws Exception
    {
        // Reads the TOC XML output, which is the file process() passes, and builds outlines on the
        // given parser in place.
        InputStream is = new FileInputStream(filepath);
        // outline processing        
        OutlineProcessor ob = new OutlineProcessor(parser, is);
        // mMergeBookmarks and the shared config must be set before process() so that
        // OutlineProcessor applies them.
        ob.setMergeBookmarks(mMergeBookmarks);
        ob.setConfig(mConfig);
        ob.process();
      
        is.close();
    }

    // if volume is specified, use remote action
    protected void resolvePageLinks(PDFParser parser, 
                                  Hashtable pageLinks, String filename) throws Exception 
    {
        // Link annotations are rewritten inside the parser's object storage, whose values are the
        // objects' source text as Strings; replacing a value changes the object that PDFWriter
        // writes.
        PDFObjectDictionary pod = parser.getPDFObjectDictionary();
        Hashtable hashtable = pod.getObjectStorage();
        // Page keys in document order; index n-1 is page n of this output.
        Vector pages = FormUtil.getPageKeys(parser.getRootKey(), hashtable);
        
        int p = 0;

        for(int i=0;i<pages.size();i++) {
            
            // Each annotation is examined as text. Only annotations that yield a page number below
            // are rewritten.
            Vector annots = PDFUtil.getAnnotationKeysForPage((Integer)pages.elementAt(i), pod);
            
            for(int j=0;j<annots.size();j++) 
            {
                Integer key = (Integer)annots.elementAt(j);
                String obj = (String)hashtable.get(key);                                                
                
                // first, look for goto action
                String idx = "http://www.oracle.com/xdo/goto?";

                int pageNo = -1;

                String volume = null;

                int index = obj.indexOf(idx);

                if(index != -1) {
                    // goto action
                    p = obj.indexOf("page=", index+idx.length()) + 5;            
                    int a = obj.indexOf("&", p);
                    if(a==-1) 
                      a = obj.indexOf(")", p);
                
                    pageNo = Integer.parseInt(obj.substring(p, a));

                    // volume is optional; an empty value or the text "null" is treated as no
                    // volume, which makes the link a local jump.
                    int v = obj.indexOf("volume=", index+idx.length());
                    if(v != -1) {
                        v += 7;
                        int e = obj.indexOf("&", v);

                        if(e == -1) 
                          e = obj.indexOf(")", v);

                        volume = obj.substring(v, e);

                        if(volume.equals("") || volume.equals("null")) {
                            volume = null;
                        }
                    }
                } else {
                    // if uri
                    p = obj.lastIndexOf("/URI");                    
                    if(p==-1) 
                      continue;                    
                
                    int a = obj.indexOf("(", p+4) + 1 ;
                    String uriPath = obj.substring(a, obj.indexOf(")", a)).trim();

                    // use the last segment, which is id
                    int b = uriPath.lastIndexOf("/");
                    if(b != -1) {
                        uriPath = uriPath.substring(b+1);
                    }

                    Hashtable pageLinkHashtable = (Hashtable)pageLinks.get(uriPath);
                    if(pageLinkHashtable != null) {
                        // getPageLinkMapping always stores a filename, defaulting to the main
                        // output name, so links found this way always take the remote-action
                        // branch below, even when they point into the current file.
                        volume = (String)pageLinkHashtable.get("volume-filename");
                        pageNo = ((Integer)pageLinkHashtable.get("page-number")).intValue();
                    }
                }
                
                StringBuffer remoteAction = new StringBuffer();

                StringBuffer mainA = new StringBuffer(obj);
                    
                // -1 means the annotation was neither a goto link nor a known id, so its text
                // stays unchanged.
                if(pageNo != -1) {

                    // if no volume specified
                    if(volume == null) 
                    {
                        // simply resolve goto action
                        Integer pageInt = 
                          (Integer)pages.elementAt((pageNo>pages.size()?pages.size():pageNo)-1);

                        // get page ref
                        String pRef = PDFUtil.getObjectRef(pageInt, pod);
                        // Builds a direct GoTo action to the target page object at position 0,
                        // 1000 with zoom value 0.
                        remoteAction.append("<</D[");
                        remoteAction.append(pRef);
                        remoteAction.append("/XYZ 0 1000 0]/S/GoTo>>");
                    } else {
                        // do remote action
                        Integer io = PDFUtil.createRemotePageAction(pageNo - 1, volume, pod);                                    
                        remoteAction.append(" ");
                        remoteAction.append(PDFUtil.getObjectRef(io, pod));
                    }

                    // The replaced text runs from the first "<<" after "/A" up to and including
                    // the next ">>". The original action dictionary must therefore have no nested
                    // dictionary, or the cut would stop at the inner ">>".
                    index = obj.indexOf("/A");
                    int f = obj.indexOf("<<", index + 2);
                    int to = obj.indexOf(">>", f + 2) + 2;

                    StringBuffer buf = 
                      VersionUtil.replace(mainA, f, to, remoteAction.toString());
                    hashtable.put(key, buf.toString());
                }
            }
        }

        // Font substitution runs after links are rewritten and before writing, and only when
        // "process-font-substitution" is exactly "true".
        if(mConfig != null && 
           "true".equals(mConfig.getProperty("process-font-substitution"))) {
          PDFFontSubstituter pfs = new PDFFontSubstituter(parser);
          pfs.setConfig(mConfig);
          pfs.process();
          pfs.close();
        }

        // write it out
        FileOutputStream fos = new FileOutputStream(mOutputDir + filename);
        PDFWriter writer = new PDFWriter(parser);        
        writer.generate(fos);
        fos.flush();
        fos.close();
    }

    /**
     * Generates pagenum-template xml. 
     *
     * Each chapter hashtable stores three types of page numbers.
     * - page-number = document-wide page number
     * - volume-page-number = volume-wide page number
     * - section-page-number = section(chapter)-wide page number
     * The xml then stores it in different variables.
     * - $page-number = document-wide page number
     * - $volume-page-number = volume-wide page number
     * - $section-page-number = section(chapter)-wide page number
     * Page totals is passed directly as documentPageTotal and 
     * volumePageTotal integers.
     */
    protected String generatePageNumberingXML(Hashtable chapterHashtable, 
                                              int documentPageTotal,
                                              int volumePageTotal
                                              ) throws Exception
    {        
        // pages sets how many page entries are written. pages-display is used only as the section
        // total.
        Integer pagesInt = (Integer)chapterHashtable.get("pages");
        Integer pageTotal = (Integer)chapterHashtable.get("pages-display");

        // Returns the empty string, and writes no file, for a page-less chapter that has
        // page-number templates. Callers treat "" as "nothing to number".
        if(pagesInt.intValue() == 0 && 
           chapterHashtable.containsKey("pagenum-template-options")) {
            // don't generate if there's no page... generally for title page
            return "";
        }

        StringBuffer buf = new StringBuffer("<?xml version='1.0' encoding='utf-8'?>\n");
        buf.append("<pages xmlns='"+"http://xmlns.oracle.com/oxp/book/"+"'>\n");
      
        // page-number-display and volume-page-number-display must already be set, by
        // addPageNumbering or by the multi-content helper, since they are unboxed below without
        // checks.
        Integer pageNum = (Integer)chapterHashtable.get("page-number-display");

        Integer volumePageNum = (Integer)chapterHashtable.get("volume-page-number-display");

        Integer blankPages = (Integer)chapterHashtable.get("blank-pages");

        Integer sectionPageNum = (Integer)
              chapterHashtable.get("section-page-number-display");

        for(int i=0;i<pagesInt.intValue();i++) {

          if(blankPages!=null) {
            // For a chapter with a closing page, the last iteration jumps ahead by the blank-page
            // count. Example: 5 pages, 2 blank pages, start number 10 gives entries 10, 11, 12, 13
            // and then 16 for the closing page, and the loop ends because i is now past the end.
            if(chapterHashtable.containsKey("closing-page") && 
               i==(pagesInt.intValue()-1)) {
              // it's a closing page. advance to page num
              i+=blankPages.intValue();
            }  
          }
          
          buf.append("  <page>\n");
          buf.append("    <page-number>");
          // Each page's number is the chapter's display start plus the page index. The volume
          // number below works the same way from the volume start.
          buf.append(pageNum.intValue()+i);
          buf.append("</page-number>\n");

          buf.append("    <page-total>");          
          // The same document and volume totals appear on every page, as passed in by the caller.
          buf.append(documentPageTotal);
          buf.append("</page-total>\n");

          buf.append("    <volume-page-number>");
          buf.append(volumePageNum.intValue()+i);
          buf.append("</volume-page-number>\n");

          buf.append("    <volume-page-total>");
          buf.append(volumePageTotal);
          buf.append("</volume-page-total>\n");
            
          buf.append("    <section-page-number>");

          // Without a section start, section numbering restarts at 1 in each chapter; the
          // multi-content helper passes a start so numbering continues across the chapter's
          // contents.
          int secPageNum = i+1;
          if(sectionPageNum!=null) {
            // use section page number instead
            // to support page number reset in section/chapter            
            secPageNum = i+sectionPageNum.intValue();
          }                            
          
          buf.append(secPageNum);
          buf.append("</section-page-number>\n");

          buf.append("    <section-page-total>");
          // The section total is the chapter's displayed page count, even for one content of a
          // multi-content chapter.
          buf.append(pageTotal.intValue());
          buf.append("</section-page-total>\n");
          
          buf.append("  </page>\n");
        }

        buf.append("</pages>\n");

        // The XML goes to a random temp file. The caller adds the returned path to tmpFiles.
        String filepath = mTmpDir + PDFUtil.getUniqueRandomFilename("page-num", "xml");
        FileOutputStream fos = new FileOutputStream(filepath);
        fos.write(buf.toString().getBytes("utf-8"));
        fos.flush();
        fos.close();
        
        return filepath;
    }

    protected Vector generatePageNumberingXML(Vector chapters, 
                                              int totalPages, 
                                              int volumeTotalPages, 
                                              Vector tmpFiles) throws Exception 
    {
        // Returns one entry per chapter, index-aligned with chapters, so addPageNumbering can take
        // a chapter's XML by its index.
        Vector pageXML = new Vector(chapters.size());
        
        for(int i=0;i<chapters.size();i++) {
            Hashtable chapterHashtable = (Hashtable)chapters.elementAt(i);
            String pageNumXml = generatePageNumberingXML(chapterHashtable, 
                                                         totalPages, 
                                                         volumeTotalPages);
            
            // Empty results are kept as placeholders so the indexes stay aligned, but only real
            // files are registered for deletion.
            pageXML.addElement(pageNumXml);

            if(!pageNumXml.equals("")) {
                tmpFiles.addElement(pageNumXml);
            }
        }
        
        return pageXML;
    }    
    
    /**
     * Generates pagenum-template xml for chapters and add page numbers.
     * Two types of totals are passed. pageTotals (document-wide) for
     * all chapters and volumeTotals for all chapter in a volume, so
     * each chapter can compute for page totals.
     */
    protected void addPageNumbering(int startPageNumber,
                                    Vector volumeChapters,
                                    Vector tmpFiles) 
      throws Exception        
    {
        // Physical page counters start at 1, and display counters start at startPageNumber.
        int pageCount = 1;
        int pageCountDisplay = startPageNumber;
        // -1 because the page counts of each chapter are added on top of it
        int pageTotalCountDisplay = startPageNumber - 1;
        int pageTotalCount = 0;

        Vector volumeTotals = new Vector(1);
        Vector volumeTotalsDisplay = new Vector(1);

        // First pass: stores each chapter's starting numbers. Document counters carry on across
        // volumes, while volume counters restart at 1 in each group.
        for(int i=0;i<volumeChapters.size();i++) {
            
            int volumePageCount = 1;
            int volumePageCountDisplay = 1;
            
            int volumePageTotal = 0;
            int volumePageTotalDisplay = 0;

            Vector chapters = (Vector)volumeChapters.elementAt(i);
            
            for(int j=0;j<chapters.size();j++) 
            {                
                Hashtable chapterHashtable = (Hashtable)chapters.elementAt(j);
                
                // should have pages in it
                Integer pages = (Integer)chapterHashtable.get("pages");
                Integer pagesDisplay = (Integer)chapterHashtable.get("pages-display");

                // These keys are written into the shared chapter hashtables, and
                // generatePageNumberingXML reads the display variants.
                chapterHashtable.put("page-number", new Integer(pageCount));
                chapterHashtable.put("page-number-display", new Integer(pageCountDisplay));
                
                chapterHashtable.put("volume-page-number", new Integer(volumePageCount));
                chapterHashtable.put("volume-page-number-display", new Integer(volumePageCountDisplay));                
   
                pageCount += pages.intValue();
                pageCountDisplay += pagesDisplay.intValue();
                
                pageTotalCount += pages.intValue();
                pageTotalCountDisplay += pagesDisplay.intValue();
                
                volumePageCount += pages.intValue();
                volumePageTotal += pages.intValue();
                
                volumePageCountDisplay += pagesDisplay.intValue();
                volumePageTotalDisplay += pagesDisplay.intValue();
            }

            // Totals are stored per volume index, so the second pass can give each chapter the
            // total of its own volume.
            volumeTotals.addElement(new Integer(volumePageTotal));
            volumeTotalsDisplay.addElement(new Integer(volumePageTotalDisplay));
        }

        // Second pass: overlays page-number templates using the totals from the first pass. All
        // volumes receive the document-wide display total.
        for(int i=0;i<volumeChapters.size();i++) {
            
            Vector chapters = (Vector)volumeChapters.elementAt(i);

            Integer volumePageTotalDisplay = (Integer)volumeTotalsDisplay.elementAt(i);

            Vector pageNumXmlList = null;

            for(int j=0;j<chapters.size();j++) 
            {
                Hashtable chapterHashtable = (Hashtable)chapters.elementAt(j);

                /* multi-pagenum-template support */
                Vector pageNumVector        = (Vector)chapterHashtable.get("pagenum-templates");
                Vector contents             = (Vector)chapterHashtable.get("contents");

                // A chapter with no content entries gets no page numbers, although its pages still
                // counted in the first pass.
                if(contents == null || contents.size() == 0) {
                    continue;
                }
                
                // Chapter-level page-number templates are applied only to single-content chapters;
                // multi-content chapters use the templates stored on each content.
                if(pageNumVector != null && (contents.size() == 1)) {

                    // Page-number XML is generated at most once per volume, for all its chapters,
                    // and only when some chapter needs it.
                    if(pageNumXmlList == null)  {
                        // generate page number xml for all chapters of the volume once
                        pageNumXmlList = generatePageNumberingXML(chapters, 
                                                                  pageTotalCountDisplay, 
                                                                  volumePageTotalDisplay.
                                                                  intValue(), tmpFiles);
                    }

                    // Indexed by the chapter's position in its volume, which matches because the
                    // list was built from the same chapters vector.
                    String pageNumXml = (String)pageNumXmlList.elementAt(j);
                    // do single
                    generatePageNumberingForSingleContent(pageNumXml, pageNumVector, 
                                                          chapterHashtable, 
                                                          contents, tmpFiles);

                } else if(contents.size() > 1) {
                                                            
                    // go through each content
                    generatePageNumberingForMultiContent(chapterHashtable, 
                                                         contents, 
                                                         pageTotalCountDisplay, 
                                                         volumePageTotalDisplay, tmpFiles);
                }
            }
        }
    }

    protected void generatePageNumberingForMultiContent(Hashtable chapterHashtable, 
                                                        Vector viewContentVector, 
                                                        int documentPageTotal,
                                                        int volumePageTotal, 
                                                        Vector tmpFiles) throws Exception
    {
        // Numbering starts from the chapter's display numbers set by addPageNumbering and advances
        // by each content's page count.
        Integer pageNumberDisplay = (Integer)chapterHashtable.get("page-number-display");
        Integer volumePageNumberDisplay = (Integer)chapterHashtable.get("volume-page-number-display");
        
        Integer fullPageTotalDisplayInt = (Integer)chapterHashtable.get("pages-display");
        
        int pageNumberDisplayInt = pageNumberDisplay;
        int volumePageNumberDisplayInt = volumePageNumberDisplay;

        // Section numbering restarts at 1 for each chapter and carries on across its contents.
        // Example: a chapter starting at page 20 with contents of 3 and 2 pages numbers them
        // 20–22, section 1–3, and 23–24, section 4–5.
        int sectionPageNumberDisplay = 1;

        for(int k=0;k<viewContentVector.size();k++) {

            Hashtable subContentHashtable = (Hashtable)viewContentVector.elementAt(k);
            
            String sfileToMerge = (String)subContentHashtable.get("content");
            
            Integer sPages     = (Integer)subContentHashtable.get("pages");
            
            // A stand-alone hashtable holding only the keys generatePageNumberingXML reads. Having
            // no closing-page key, it never triggers the blank-page jump.
            Hashtable pageNumXmlHashtable = new Hashtable(5);
            
            pageNumXmlHashtable.put("pages", sPages);

            pageNumXmlHashtable.put("pages-display", fullPageTotalDisplayInt);                                                        
            pageNumXmlHashtable.put("page-number-display", new Integer(pageNumberDisplayInt));            
            pageNumXmlHashtable.put("volume-page-number-display", new Integer(volumePageNumberDisplayInt));
            pageNumXmlHashtable.put("section-page-number-display", new Integer(sectionPageNumberDisplay));

            pageNumberDisplayInt += sPages.intValue();
            volumePageNumberDisplayInt += sPages.intValue();
            sectionPageNumberDisplay += sPages;
                        
            String pageNumXml = generatePageNumberingXML(pageNumXmlHashtable, 
                                                         documentPageTotal, volumePageTotal);

            // An empty result means the content has no pages to number, so its page-number
            // templates are skipped.
            if(pageNumXml!=null && !pageNumXml.equals("")) {
                tmpFiles.addElement(pageNumXml);

                Vector sPageNumVector        = (Vector)subContentHashtable.get("pagenum-templates");
                Vector sPageNumOptionsVector = (Vector)subContentHashtable.get("pagenum-template-options");

                // Options are read at the same index as the templates; the two vectors were filled
                // together by collectContentInfo.
                for(int l=0;sPageNumVector!=null && l<sPageNumVector.size();l++) {
                    String pageNumTemplate = (String)sPageNumVector.elementAt(l);
                    Hashtable htable = (Hashtable)sPageNumOptionsVector.elementAt(l);                        
                          

                    String templateType = (String)htable.get("type");
                        
                    // if rtf, parse into xsl                            
                    if(templateType != null && templateType.equals("rtf")) {
                        XMLDocument xslDoc = (XMLDocument)TOCUtil.createXSLTemplate(pageNumTemplate, mConfig);
                        String xsl = TOCUtil.writeXMLToRandomFile(mTmpDir, xslDoc, "xsl");
                        // rtf page-number templates are rendered against this content's own page
                        // XML, so each content gets its own numbers.
                        String pdfOut = TOCUtil.createPDF(mTmpDir, mConfig, pageNumXml, xsl);
                        pageNumTemplate = pdfOut;
                            
                        tmpFiles.addElement(xsl);
                        tmpFiles.addElement(pageNumTemplate);
                    }
                          
                    String outFilePath = mTmpDir + 
                      PDFUtil.getUniqueRandomFilename("pagenum-result", "pdf");


                    // overlay!
                    boolean success = overlay(sfileToMerge, pageNumTemplate, (Integer)htable.get("rotation"), 
                                     (Double)htable.get("transparency"), true, 
                                     (String)htable.get("orientation"), outFilePath);

                    if(success) {
                        tmpFiles.addElement(outFilePath);
                        subContentHashtable.put("content", outFilePath);
                        // Each successful overlay becomes the base for the next page-number
                        // template of the same content.
                        sfileToMerge = outFilePath;
                    }
                          
                }
            }
        }
    }
    
    protected void generatePageNumberingForSingleContent(String pageNumXml, 
                                                         Vector pageNumVector, 
                                                         Hashtable chapterHashtable, 
                                                         Vector viewContentVector, 
                                                         Vector tmpFiles) throws Exception
    {
            // Options come from the chapter, in step with pageNumVector, which addPageNumbering
            // takes from the same chapter.
            Vector pagenumOptions = (Vector)chapterHashtable.get("pagenum-template-options");

            // this should have only one content
            Hashtable contentHashtable = (Hashtable)viewContentVector.firstElement();
            String fileToMerge = (String)contentHashtable.get("content");

            for(int l=0;l<pageNumVector.size();l++) {
                String pageNumTemplate = (String)pageNumVector.elementAt(l);

                Hashtable htable = (Hashtable)pagenumOptions.elementAt(l);                        
                String templateType = (String)htable.get("type");

                // if rtf, parse into xsl                            
                if(templateType != null && templateType.equals("rtf")) {
                    XMLDocument xslDoc = (XMLDocument)TOCUtil.createXSLTemplate(pageNumTemplate, mConfig);
                    String xsl = TOCUtil.writeXMLToRandomFile(mTmpDir, xslDoc, "xsl");
                    // Every rtf page-number template of the chapter is rendered against the same
                    // chapter page XML passed in.
                    String pdfOut = TOCUtil.createPDF(mTmpDir, mConfig, pageNumXml, xsl);
                    pageNumTemplate = pdfOut;
                                        
                    tmpFiles.addElement(xsl);
                    tmpFiles.addElement(pageNumTemplate);
                }

                String outFilePath = mTmpDir + PDFUtil.getUniqueRandomFilename("pagenum-result", "pdf");               
                  
                // overlay!
                boolean success = overlay(fileToMerge, pageNumTemplate, (Integer)htable.get("rotation"), 
                                          (Double)htable.get("transparency"), true, 
                                          (String)htable.get("orientation"), outFilePath);

                if(success) {
                    
                    tmpFiles.addElement(outFilePath);
                    
                    // set file to merge to new filepath
                    contentHashtable.put("content", outFilePath);
                    // Chains the templates, so with two page-number templates the second is
                    // overlaid on the output of the first.
                    fileToMerge = outFilePath;
                }                                    
            }                        
    }

    /**
     * Fallback for moving a file when File.renameTo fails. It copies in 8 KB blocks, and the
     * nested finally blocks close both streams even if the copy throws.
     */
    private static void copyFile(File src, File dst) throws IOException
    {
      InputStream in = new FileInputStream(src);
      try {
        FileOutputStream out = new FileOutputStream(dst);
        try {
          byte[] buf = new byte[8192];
          int n;
          while((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
          }
        } finally {
          out.close();
        }
      } finally {
        in.close();
      }
    }

    public void process() throws Exception
    {
      PropertyManager pm = new PropertyManager();
      pm.setConfig(mConfig);
      // The temp directory must be set before anything else, since every later step builds paths
      // from it.
      checkTmpDir(pm.getRuntimeProperties());

      Vector tmpFiles = new Vector(1);

      try {

        // make sure it's an InputStream
        InputStream is = PDFUtil.getInputStream(mXMLInput);
        
        // TOCProcessor writes its enriched XML here. Every later XML query, the outlines and the
        // title page data come from this file, not from the original input.
        String tocOut = mTmpDir + PDFUtil.getUniqueRandomFilename("toc-xmlout", "xml");
        tmpFiles.addElement(tocOut);

        debug("creating table of contents page...");

        TOCProcessor tp = new TOCProcessor();
        tp.setXMLInput(is);
        tp.setOutputDir(mOutputDir);
        tp.setPDFOutput(mPDFOutput);
        tp.setXMLOutput(tocOut); // xml out!
        tp.setConfig(mConfig);
        
        // TOCProcessor writes the TOC PDF to mOutputDir plus mPDFOutput; false means no TOC page
        // was generated.
        boolean hasTOCPage = tp.process();
        String pdfTOC = null;

        if(!hasTOCPage) {
          pdfTOC = null;
        } else {
          // move the generated toc pdf from mOutputDir+mPDFOutput
          // to a random temp filename
          pdfTOC = mTmpDir + PDFUtil.getUniqueRandomFilename("toc", "pdf");
          tmpFiles.addElement(pdfTOC);
          
          // The TOC PDF is moved off the final output path, because resolvePageLinks later writes
          // the finished book to that same path. When renameTo fails, for example across file
          // systems, the file is copied and the original deleted instead.
          File pFile = new File(mOutputDir + mPDFOutput);
          if(!pFile.renameTo(new File(pdfTOC))) {
            copyFile(pFile, new File(pdfTOC));
            pFile.delete();
          }
        }

        // parse the toc xml output
        XMLDocument xml = (XMLDocument)TOCUtil.createXMLDocument(tocOut);

        // 1. check toc-overlay and process stuff
        if(pdfTOC != null) {
          // TOC overlays are applied before the TOC is merged. The TOC XML output serves as data
          // for rtf overlays.
          pdfTOC = overlayTOCIfNecessary(xml, tocOut, pdfTOC, tmpFiles);
        }
        
        debug("analyzing chapters data...");

        // Chapters must be collected before getVolumeChapterInfo, which only regroups the
        // hashtables built here.
        Vector chaptersData = getChaptersData(xml, tmpFiles);

        Vector volumeInfos = getVolumeInfos(xml, tmpFiles);
        
        Vector volumeFilenames = new Vector(volumeInfos.size());
        Vector volumeCoverPages = new Vector(volumeInfos.size());

        for(int i=0;i<volumeInfos.size();i++) {
            Hashtable volumeInfo = (Hashtable)volumeInfos.elementAt(i);
            String vsFilename = (String)volumeInfo.get("filename");
            String coverPage  = (String)volumeInfo.get("cover-page");
            // A missing cover page becomes "" so that both vectors stay index-aligned with the
            // volume files; the volume loop turns "" back into null.
            if(coverPage==null) {
                coverPage = "";
            }
            volumeFilenames.addElement(vsFilename);
            volumeCoverPages.addElement(coverPage);
        }        

        // volumeChapterInfo shares the chapter hashtables with chaptersData
        Vector volumeChapterInfo = getVolumeChapterInfo(xml, chaptersData);
        
        // 2. overlay all stuff
        overlayChapters(chaptersData, tmpFiles);

        // 3. add pagenum using chapter data
        addPageNumbering(getStartPageNumber(xml), volumeChapterInfo, tmpFiles);

        // try to parse title page if it's rtf type
        String titlePage = getTitlePage(xml, tocOut, tmpFiles);

        // 1. if multi-volume, get first item of volumeChapterInfo
        // and set that to chaptersData so that you can reuse it for
        // default volume output
        if(!volumeFilenames.isEmpty()) {            
            // assign volume 1 chapters data to chaptersData...
            chaptersData = (Vector)volumeChapterInfo.firstElement();
            volumeChapterInfo.removeElementAt(0);
        }

        debug("merging all content...");

        PDFParser mainContentParser = null;

        // With no chapters in the main group, no main parser is made, and the main output is not
        // written by this method.
        if(!chaptersData.isEmpty()) {          
          mainContentParser = getPDFParserForMergedContent(chaptersData);

        }

        String mainOverlayPage = getMainOverlayPage(xml);

        // The main template is overlaid on content pages only, before the title page and TOC are
        // merged in front of them.
        if(mainOverlayPage != null && mainContentParser != null) {
          // add page numbers if necessary                
          debug("adding page numbers to entire document...");
          mainContentParser = overlayAndGetPDFParser(mainContentParser, mainOverlayPage);
        }

        // 2. merge main + toc                
        // retrieve page mapping for all bookmarks
        Hashtable pageLinks = getPageLinkMapping(xml, mPDFOutput);
        
        if(mainContentParser != null) {
          PDFParser mainParser = mergeTitleTOCAndContents(titlePage, pdfTOC, mainContentParser);

          // Outlines are built only when a TOC page exists, even though they are read from the TOC
          // XML.
          if(pdfTOC != null) {
            debug("adding outline to document...");
            addOutline(mainParser, tocOut);
          }
          
          debug("resolving page links...");
          // Rewrites links and writes the main output; mainParser is cleaned only after the file
          // is written.
          resolvePageLinks(mainParser, pageLinks, mPDFOutput);
          
          mainParser.clean();
        } 

        if(!volumeFilenames.isEmpty()) {
            // default volume is mainContentParser
            // now we need to merge other volumes
            // need to refer to pdfTOC, tocOut bookmarks, titlePage
            
            int volumeNumber = volumeFilenames.size();

            // Each volume gets its own merged content, main-template overlay, cover page in place
            // of the title page, the shared TOC and outlines, and its own output file under
            // mOutputDir.
            for(int k=0;k<volumeNumber;k++) {
                debug("processing volume "+k+" of "+volumeNumber);
                String volumeFilename = (String)volumeFilenames.elementAt(k);
                String volumeCoverPage = (String)volumeCoverPages.elementAt(k);
                
                Vector volumeChapters = (Vector)volumeChapterInfo.elementAt(k);
                
                PDFParser volumeMainContentParser = null;

                volumeMainContentParser = getPDFParserForMergedContent(volumeChapters);

                // A volume whose chapters have no content gets no output file.
                if(volumeMainContentParser!=null) 
                {

                  // now add overlay and get pagenum merged
                  if(mainOverlayPage != null) {
                    debug("adding page numbers for volume...");
                    volumeMainContentParser = overlayAndGetPDFParser(volumeMainContentParser, 
                                                                     mainOverlayPage);
                  }

                  if(volumeCoverPage.equals("")) {
                    volumeCoverPage = null;
                  }
                  
                  PDFParser volumeMainParser = 
                    mergeTitleTOCAndContents(volumeCoverPage, pdfTOC, volumeMainContentParser);
                  
                  // do outlines
                  if(pdfTOC!=null) {
                    debug("adding outline to volume...");
                    addOutline(volumeMainParser, tocOut);
                  }
                  
                  // resolve page links and write out the volume
                  resolvePageLinks(volumeMainParser, pageLinks, volumeFilename);

                  // clean up
                  volumeMainParser.clean();
                }
            }
        }
      } catch(Exception e) {
        // delete temps
        for(int i=0;i<tmpFiles.size();i++) {
          String tmpFile = (String)tmpFiles.elementAt(i);
          File delFile = new File(tmpFile);
          delFile.delete();
        }
        
        init();
        
        throw e;
      } 

      // On success, every temp file is deleted, including rendered templates and intermediate
      // overlays; File.delete failures are ignored.
      for(int i=0;i<tmpFiles.size();i++) {
        String tmpFile = (String)tmpFiles.elementAt(i);
        File delFile = new File(tmpFile);
        delFile.delete();
      }

      // Reset after a successful run as well, so input, output and config must be set again before
      // reuse.
      init();
    }

    /**
     * Both lines are logged at level 1, the level main turns on for "-debug true".
     */
    protected void debug(String msg) {
      Logger.log("<<<<<<<<<<<<<<<<<<<< PDFBookBinder >>>>>>>>>>>>>>>>>>>>", 
                 1);
      Logger.log(msg, 1);
    }

    /**
     * All usage lines are logged at level 5.
     */
    protected static void printUsage() {
      Logger.log("Usage: java oracle.apps.xdo.template.pdf.book.PDFBookBinder [-debug <true or false>] "+
                 "[-tmp <temp dir>] -xml <input xml> -pdf <output pdf>", 5);
      Logger.log("-tmp <directory>: Specify temp directory for better memory management (optional)", 
                 5);
      Logger.log("-debug <true or false>: Turns on or off debugging (optional)", 5);
      Logger.log("-log < file>: Sets output log file (optional, default is System.out)", 
                 5);
      Logger.log("-inclTOCinPageNum <true or false>: Calculates cover page and TOC pages and"+
                 " updates TOC page labels (optional, default is false)", 
                 5);
      Logger.log("-mergeBookmarks <true or false>: Merges bookmarks with toc bookmarks, "+
                 "otherwise overrides them (optional, default is true)", 
                 5);
      Logger.log("-fontSubstitution <true or false>: "+
                 "Process font substitution after documents are merged (optional)",
                 5);
      Logger.log("-collapseOutlines <true or false>: Collapses outlines if it's true (optional, default is false)", 
                 5);
      Logger.log("-selectAction <goto-page or run-javascript>: "+
                 "Sets outlines property with either goto-page or run-javascript "+
                 " (optional, default is run-javascript)", 
                 5);
      Logger.log("-xml < file>: Filename of input xml file containing "+
                 "table of contents XML structure (required)", 5);
      Logger.log("-outputDir <directory>: Sets output directory (optional, "+
                 "current directory is used by default)", 5);
      Logger.log("-pdf < file>: Final generated PDF output file (required)", 5);
      Logger.log("-config < file>: Job-level configuration file (optional)", 5);
    }

    public static void main(String[] args) {
      String xmlIn = "";
      String pdfOut = "";

      String debug = null;
      String logFilename = null;

      Hashtable table = new Hashtable(4);
      
      // Each argument starting with "-" takes the next argument as its value, stored without the
      // dash. For example, "-xml book.xml -pdf out.pdf" yields xml=book.xml and pdf=out.pdf.
      for(int i=0;i<args.length;i++) {      
        String arg = args[i];
        if(arg.startsWith("-")) {
          table.put(arg.substring(1), args[i+1]);
        }
      }

      String configFile = (String)table.get("config");

      Properties config = null;
      if(configFile != null) {
        try {
          // A config file that fails to read is logged at level 4, and the run continues with an
          // empty Properties object.
          config = ConfigReader.read(configFile, null);
        } catch(Exception ex) {
          Logger.log(ex, 4);
        }
      }

      if(config == null) {
        config = new Properties();
      }

      String mTmpDir = (String)table.get("tmp");
      if(mTmpDir != null) {
        // Stored under the same key that checkTmpDir looks up in the runtime properties.
        config.put("system-temp-dir", mTmpDir);
      }

      String inclTOCinPageNum = (String)table.get("inclTOCinPageNum");
      // These flags accept "true" in any letter case and are only ever set to "true", never to
      // "false".
      if(inclTOCinPageNum != null && 
         "true".equalsIgnoreCase(inclTOCinPageNum)) {
        config.put("inclTOCinPageNum", "true");
      }

      String collapseOutlines = (String)table.get("collapseOutlines");
      if(collapseOutlines != null &&
         "true".equalsIgnoreCase(collapseOutlines)) {
        config.put("collapseOutlines", "true");
      }

      String selectAction = (String)table.get("selectAction");
      if(selectAction != null) {
        config.put("selectAction", selectAction);
      }

      // Unlike the other flags, this option is looked up under its config key name,
      // "-remove-existing-outlines".
      String removeExistingOutlines = (String)table.get("remove-existing-outlines");
      if(removeExistingOutlines != null && 
         "true".equalsIgnoreCase(removeExistingOutlines)) {
          config.put("remove-existing-outlines", "true");
      }

      String fontSubstitution = (String)table.get("fontSubstitution");
      if(fontSubstitution != null && 
         "true".equalsIgnoreCase(fontSubstitution)) {
        config.put("process-font-substitution", "true");
      }

      xmlIn = (String)table.get("xml");
      pdfOut = (String)table.get("pdf");

      logFilename = (String)table.get("log");
      debug = (String)table.get("debug");
      
      String outputDir = (String)table.get("outputDir");

      String mMergeBookmarks = (String)table.get("mergeBookmarks");

      // Both -xml and -pdf are required; without either, only the usage text is logged.
      if(xmlIn == null || pdfOut == null) {
        Logger.log("Invalid arguments", 5);
        printUsage();
      } else {
        FileOutputStream fos = null;
        try {
          PDFBookBinder pdfBookBinder = new PDFBookBinder(xmlIn, 
                                                          pdfOut);

          if(logFilename != null) {
            
            // instantiate log
            XDOLogImpl log = new XDOLogImpl();

            // Sends all Logger output to the given file for the rest of the run.
            fos = new FileOutputStream(logFilename);
      
            log.setDestination(fos);
            oracle.apps.xdo.common.log.Logger.setLog(log);
          }                
  
          // "-debug" and "-mergeBookmarks" are compared case-sensitively, unlike the config flags
          // above.
          if(debug != null && debug.equals("true")) {
            oracle.apps.xdo.common.log.Logger.setLevel(1);
          }            

          if(mMergeBookmarks != null && mMergeBookmarks.equals("false")) {
            pdfBookBinder.setMergeBookmarks(false);
          }

          if(outputDir != null) {
            pdfBookBinder.setOutputDir(outputDir);
          }

          pdfBookBinder.setConfig(config);

          // process() resets the binder when done, so this instance is not reused.
          pdfBookBinder.process();

          if(fos != null) {
            fos.flush();
            fos.close();
          }
        } catch(Exception e) {
          // Failures are logged at level 5, and the log file is still flushed and closed so
          // buffered messages reach it.
          Logger.log(e, 5);
            
          if(fos != null) {
            // flush buffered out stream
            try {
              fos.flush();
              fos.close();
            } catch (IOException ioexe) {                    
            }
          }
        }
      }                

    }
}
