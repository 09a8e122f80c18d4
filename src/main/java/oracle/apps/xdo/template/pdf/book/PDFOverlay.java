/*
 * Draws the first page of a template PDF as a watermark onto the pages of another PDF. The
 * template and the main document are merged into one parsed document, template pages first.
 * overlayTemplatePage then packs the template page's content into one shared Form XObject and
 * turns its widget appearances into extra XObjects. It paints all of these on each target page
 * through a new content stream that carries a centering and rotation matrix and an alpha graphics
 * state. It then deletes the template page and all form fields and stamps any @pagenum@ and
 * @pagetotal@ fields as text. interweaveTemplatePages repeats that pass once per template page,
 * and every setting lives in instance fields that init clears after each run.
 */
package oracle.apps.xdo.template.pdf.book;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.common.pdf.filter.DeflateFilter;
import oracle.apps.xdo.common.pdf.util.PDFDocMerger;
import oracle.apps.xdo.common.pdf.util.PDFUtil;
import oracle.apps.xdo.common.pdf.util.Type1FontDef;
import oracle.apps.xdo.template.PropertyManager;
import oracle.apps.xdo.template.pdf.PDFParser;
import oracle.apps.xdo.template.pdf.PDFWriter;
import oracle.apps.xdo.template.pdf.font.FontController;
import oracle.apps.xdo.template.pdf.util.FPUtil;
import oracle.apps.xdo.template.pdf.util.FormUtil;
import oracle.apps.xdo.template.pdf.util.PDFObjectDictionary;
import oracle.apps.xdo.template.pdf.util.VersionUtil;

/**
 * This class provides support to overlay (i.e. watermark) a PDF template over
 * existing documents. Additionally, the process of applying the template 
 * page numbers are added as needed.<br>
 * <br>
 * Following steps needs to be done before executing the PDFOverlay:<br>
 *    - Specify the main PDF document and overlay template PDF file<br>
 *    - Set output stream or specify file to which overlay is written upon<br>
 * <br>
 * Usage example:<br>
 * <br>
 * <pre><code>
 * <br>
 * InputStream  overlayTemplate = null;<br>
 * InputStream  mainPDFDocument = null;<br>
 * OutputStream outputStream    = null;<br>
 * <br>
 * try<br>
 *   {<br>
 *     overlayTemplate = new FileInputStream(overlayTemplateFile);<br>
 *     mainPDFDocument = new FileInputStream(mainPDFDocumentFile);<br>
 *     outputStream    = new FileOutputStream(outputFile); <br>
 *     <br>
 *     PDFOverlay overlayProcessor = new PDFOverlay();<br>
 *     <br>
 *     overlayProcessor.setOverlayTemplate(overlayTemplate);<br>
 *     overlayProcessor.setMainDocument(mainPDFDocument);<br>
 *     overlayProcessor.setOutputStream(outputStream);<br>
 *     <br>
 *     overlayProcessor.process();<br>
 *   }<br>
 * catch (Exception e)<br>
 *   {<br>
 *     Logger.log(e);<br>
 *   }<br>
 * finally<br>
 *   {<br>
 *     try<br>
 *       {<br>
 *         overlayTemplate.close();<br>
 *         mainPDFDocument.close();<br>
 *         outputStream.close();<br>
 *       }<br>
 *     catch(Exception ioe)<br>
 *       {<br>
 *       }<br>
 *   }<br>
 * <br>
 * </code></pre><br>
 */
public class PDFOverlay
{
  public static final String RCS_ID = "$Header$";
  public static final boolean RCS_ID_RECORDED =
    VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.template.pdf.book");
  
  /**
   * Fixed start of the template's Form XObject dictionary, with an identity matrix;
   * createTopLevelXObject appends /BBox, /Length, the template resources and /FlateDecode after
   * it, in that order.
   */
  protected final static String XOBJECT_HEADER = 
    "/Type/XObject/Subtype/Form/FormType 1/Matrix[1.0 0.0 0.0 1.0 0.0 0.0]";
    
  /**
   * The template is always merged ahead of the main document, so its first page ends up at index 0
   * of the combined page list that overlayTemplatePage walks.
   */
  protected InputStream      mOverlayTemplate;
  protected InputStream      mMainDocument;
  protected OutputStream     mOutputStream;
  protected String           mTmpDir;
  protected Properties       mConfig;
  /**
   * Alpha written to both /ca and /CA of the ExtGState the overlay is painted under; the init
   * default of 1 paints the template fully opaque.
   */
  protected double           mTransparency;
  /**
   * Indexes into the combined page list, where index 0 is the template page, so 1 is the main
   * document's first page; -1 makes overlayTemplatePage use 1 for the start and the last page for
   * the end.
   */
  protected int              mStartPage;
  protected int              mEndPage;
  /**
   * Passed to PDFUtil.addContentToPage for every target page; the command line help describes it
   * as choosing whether the template sits above or below the existing page content.
   */
  protected boolean          mOverlayOnTop;
  /**
   * Degrees added to the difference of the template's and the target page's /Rotate values in
   * getTransformationMatrix; only a net result of 90, 180 or 270 changes the matrix.
   */
  protected int              mRotation;
  /**
   * When true, template page n is drawn onto main document page n instead of the one template page
   * being drawn onto a page range.
   */
  protected boolean          mInterweave;
  
  /**
   * Already parsed main document, used only by processWithPDFParser in place of mMainDocument.
   */
  private PDFParser mMainPDFParser;
  
  /**
   * For process(): the template, the main document and usually the output stream must be set
   * through the setters before it runs.
   */
  public PDFOverlay()
  {
    init();
  }
  
  /**
   * For processWithPDFParser, which merges in memory; no output stream is set, so the result comes
   * back only as a parser unless setOutputStream is also called.
   */
  public PDFOverlay(PDFParser mainPDFParser, 
                    InputStream overlayTemplate)
  {
    init();
    setOverlayTemplate(overlayTemplate);    
    setMainPDFParser(mainPDFParser); 
  }
  
  /**
   * For process(), which merges through a temp file and writes the finished document to
   * outputStream before closing it.
   */
  public PDFOverlay(InputStream mainDocument, 
                    InputStream overlayTemplate, 
                    OutputStream outputStream)
  {
    init();
    setOverlayTemplate(overlayTemplate);    
    setMainDocument(mainDocument);
    setOutputStream(outputStream);    
  }
  
  /**
   * Restores every setting to its default. process and processWithPDFParser call this in finally,
   * so streams, parser, page range, rotation, transparency, interweave and config are all cleared
   * after every run, whether it succeeded or failed.
   */
  protected void init()
  {
    mOverlayTemplate = null;
    mMainDocument    = null;
    mMainPDFParser   = null;
    mOutputStream    = null;

    mTmpDir          = null;
    mConfig          = null;

    mTransparency    = 1;

    mStartPage       = -1;
    mEndPage         = -1;

    mOverlayOnTop    = true;
    mRotation        = 0;
    mInterweave      = false;
  }
  
  public void setConfig(Properties config)
  {
    mConfig = config;
  }
  
  /**
   * Resolves mTmpDir: the system-temp-dir property wins, otherwise java.io.tmpdir, also when
   * config is null. A trailing separator is then appended so merge can concatenate a file name
   * directly, e.g. /var/tmp becomes /var/tmp/ on a system whose separator is a slash.
   */
  protected void checkTmpDir(Properties config)
  {
    //Get the tmp directory
    if (config != null)
      {
        mTmpDir = config.getProperty("system-temp-dir");
      }
         
    if (mTmpDir == null)
      {
        mTmpDir = System.getProperty("java.io.tmpdir");
      }
              
    //Check for file seperator at end of mTmpDir
    if  (!mTmpDir.endsWith(File.separator))
      {
        mTmpDir = mTmpDir + File.separator;  
      }
  }
  
  public void setOverlayTemplate(InputStream overlayTemplate)
  {
    mOverlayTemplate = overlayTemplate;
  }
  
  public void setMainPDFParser(PDFParser mainPDFParser)
  {
     mMainPDFParser = mainPDFParser;
  }
  
  public void setMainDocument(InputStream mainDocument)
  {
    mMainDocument = mainDocument;
  }
  
  public void setOutputStream(OutputStream outputStream)
  {
    mOutputStream = outputStream;
  }
  
  public void setTransparency(double transparency)
  {
    mTransparency = transparency;
  }
  
  
  public void setRotation(int rotation)
  {
    mRotation = rotation;
  }
   
  public void setStartPage(int startPage)
  {
    mStartPage = startPage;
  } 
  
  public void setEndPage(int endPage)
  {
    mEndPage = endPage;
  }
  
  public void setOverlayOnTop(boolean overlayOnTop)
  {
    mOverlayOnTop = overlayOnTop;
  }
  
  public void setInterweave(boolean interweave)
  {
    mInterweave = interweave;
  }

  /**
   * Joins the template stream and an already parsed main document into a new parser with the
   * template's pages first; nothing is written to disk on this path.
   */
  protected PDFParser mergeWithPDFParser(InputStream mergedPages, 
                                        PDFParser mainParser) throws Exception
  { 
    PDFParser[] parsers = new PDFParser[2];
    parsers[0] = new PDFParser(mergedPages);
    parsers[1] = mainParser;
    
    PDFDocMerger docMerger = new PDFDocMerger(parsers);
    PDFParser parser = docMerger.processAndGetPDFParser();

    return parser;
  }
  
  /**
   * Writes the template followed by the main document into a uniquely named PDF inside mTmpDir and
   * returns its path. The caller is responsible for deleting that file, as process() does.
   */
  protected String merge(InputStream mergedPages, 
                         InputStream mainDocument) throws Exception
  {
    String tmpFileOfDocuments = 
      mTmpDir + PDFUtil.getUniqueRandomFilename("overlay", "pdf");

    OutputStream tmpOutputStream = new FileOutputStream(tmpFileOfDocuments);
    
    InputStream[] inputStreams = new InputStream[2];
    inputStreams[0] = mergedPages;
    inputStreams[1] = mainDocument;
    
    
    PDFDocMerger docMerger = 
      new PDFDocMerger(inputStreams, tmpOutputStream);
    
    docMerger.process();
    
    // Both inputs are closed once the merger has consumed them, so the caller must not read them
    // again after a successful merge.
    mergedPages.close();
    mainDocument.close();
    
    //Set the tmp output stream to flush the buffer and close
    tmpOutputStream.flush();
    tmpOutputStream.close();

    return tmpFileOfDocuments;
  }

  protected Vector filterPageNumberingAnnotations(Vector inputVector, 
                                                  PDFObjectDictionary objDict) 
    throws Exception
  {
    Hashtable objectStorage = objDict.getObjectStorage();
    
    Vector outputVector = new Vector(1);
    
    Integer tmpKey;
    String tmpString;
    int formNameStartIndex;
    int formNameEndIndex;
    String formName;
    
    for(int i = 0; i < inputVector.size(); i++)
      {
        tmpKey = (Integer)inputVector.elementAt(i);
        tmpString = (String)objectStorage.get(tmpKey);

        formNameStartIndex = FormUtil.getFormNameStartIndex(tmpString);
        
        if (formNameStartIndex != -1)
          {
            formNameEndIndex = 
                FormUtil.getFormNameEndIndex(formNameStartIndex, tmpString);
               
            if (formNameEndIndex != -1)
              {   
                formName = tmpString.substring(formNameStartIndex, 
                                               formNameEndIndex);
                // These two fields are not drawn as appearance XObjects; getPageTable and
                // addPageNumbers render them as text afterwards instead.
                if (formName.equals("@pagenum@") || 
                    formName.equals("@pagetotal@"))
                  {
                    continue;
                  }
              }
          }
           
        outputVector.addElement(tmpKey);
      }
      
    return outputVector;
  }
  
  /**
   * Moves every annotation whose /Subtype is /Link out of inputVector and returns those keys.
   * Afterwards the two vectors are disjoint, and inputVector holds only the non-link annotations,
   * which the caller depends on.
   */
  protected Vector filterOutLinkAnnotations(Vector inputVector, 
                                            PDFObjectDictionary objDict) 
    throws Exception
  {
    Hashtable objectStorage = objDict.getObjectStorage();
    Vector salvageVector = new Vector(1);

    String tmpText;
    String tmpValue;
    int startTmpPos;
    int endTmpPos;
    
    Integer tmpCurrKey;
    
    for(int i = 0; i < inputVector.size(); i++)
      {
      tmpCurrKey = (Integer)inputVector.elementAt(i);
      tmpText = (String)objectStorage.get(tmpCurrKey);
      
      startTmpPos = tmpText.indexOf("/Subtype");
      
      if(startTmpPos != -1)
        {
        // Takes the text from the slash after /Subtype up to the next slash, or to >> if there is
        // none, and keeps the first whitespace token. For example, '/Subtype /Link /Rect[...]'
        // yields '/Link'.
        startTmpPos = tmpText.indexOf("/", startTmpPos + "/Subtype".length());
        endTmpPos = tmpText.indexOf("/", startTmpPos+1);
        
        if (endTmpPos == -1)
          {
            endTmpPos = tmpText.indexOf(">>", startTmpPos+1);
          }
        
        tmpValue = tmpText.substring(startTmpPos, endTmpPos);
        StringTokenizer tokenizer = new StringTokenizer(tmpValue);
        tmpValue = tokenizer.nextToken();
        
        if (tmpValue.equals("/Link"))
          {
          salvageVector.addElement(tmpCurrKey);
          }
        }
      }
    
    // Removal waits until the scan is finished so the loop index over inputVector stays valid
    // while it is being read.
    for(int i = 0; i < salvageVector.size(); i++)
      {
      inputVector.removeElement(salvageVector.elementAt(i));
      }
      
    return salvageVector;
  }

  /**
   * This method returns the integer key of the appearance stream of
   * each annotation object passed into the method, or -1 if it has none.
   * 
   * @param inputVector (annotation object's keys)
   * @param objDict
   * @return Vector (of Integers representing object keys)
   */
  protected Vector getAppearanceStreams(Vector inputVector, 
                                        PDFObjectDictionary objDict) 
    throws Exception
  {

    Hashtable objectStorage = objDict.getObjectStorage();
    // The result runs parallel to inputVector, one entry per annotation in the same order.
    // createAnnotationNames, createNewContentStream and addAnnXObjsForPage all rely on index i
    // meaning the same annotation as in the bounds vector.
    Vector appearanceStreams = new Vector(1);
    String tmpStreamString;
    int startPagePos;

    for (int i = 0; i < inputVector.size(); i++)
      {
        tmpStreamString = 
          (String)objectStorage.get((Integer)inputVector.elementAt(i));

        startPagePos = tmpStreamString.indexOf("/AP");
        if (startPagePos != -1)
          {
            //Return approp. object key for this annot's appearance stream
            startPagePos = 
              tmpStreamString.indexOf("<<", startPagePos + "/AP".length());

            // Only the text between the /AP dictionary's << and its first >> is searched, so the
            // /N entry has to sit in that span for getChildKey to return a key.
            int endPagePos = tmpStreamString.indexOf(">>", startPagePos+2);

            int pagePos = -1;
            pagePos = PDFUtil.getChildKey(tmpStreamString.
                                          substring(startPagePos, endPagePos), 
                                          "/N");
            if (pagePos != -1)
              {
                appearanceStreams.addElement(new Integer(pagePos));
              }
            else
              {
                appearanceStreams.addElement(new Integer(-1));
              }
          }
        else
          {
            appearanceStreams.addElement(new Integer(-1));
          }
      }

    return appearanceStreams;
  }
   
  /**
   * This method creates the top level XObject and inserts it into
   * the object storage, then returns the key.
   * 
   * @param contents
   * @param pageBBox
   * @param resources
   * @param objDict
   * @return Integer(key) of top level XObject in object storage
   */
  protected Integer createTopLevelXObject(Vector contents, 
                                          float[] pageBBox,
                                          String resources, 
                                          PDFObjectDictionary objDict)
  {
    // Concatenates all of the template page's content streams into one Form XObject that every
    // target page can paint, then returns the new object's key.
    Hashtable objectStorage = objDict.getObjectStorage();
    Vector objectNumbers = objDict.getObjectNumbers();
    Vector allocFlags = objDict.getAllocFlags();
    // The new object number is one past the last entry of objectNumbers; FormUtil.addNewObject
    // then registers the object text under it.
    int objectNo = 
      ((Integer)objectNumbers.lastElement()).intValue() + 1;
    
    StringBuffer resourcesBuffer = new StringBuffer(resources);
    StringBuffer streamVector = new StringBuffer();
    
    Integer tmpKey;
    
    String compressedStream = null;
    for (int i = 0; i < contents.size(); i++)
      {
        tmpKey = (Integer)contents.elementAt(i);
        // Streams are decompressed so that content using different filters can be joined into one
        // buffer and compressed again under a single FlateDecode.
        streamVector.append(PDFUtil.getUncompressedStreamData(tmpKey, 
                                                              objectStorage));
                                                                  
        // Each original content object is removed from storage once it has been copied, so
        // afterwards only the XObject holds the template's drawing.
        PDFUtil.cleanObject(tmpKey, objectNumbers, 
                            allocFlags, 
                            objectStorage);
      }
        
    try
      {  
        // ISO-8859-1 maps each byte to exactly one char and back, so the deflated bytes survive as
        // a String and length() equals the byte count needed for /Length. Every Java runtime is
        // required to support this charset.
        compressedStream =  new String(DeflateFilter.deflate(
                                       streamVector.toString().getBytes("iso-8859-1")),
                                       "iso-8859-1");
      }
    catch (UnsupportedEncodingException usee)
      {
      }
    
    StringBuffer topLevelXObj = new StringBuffer();
    topLevelXObj.append(objectNo);
    topLevelXObj.append(" 0 obj<<");
    topLevelXObj.append(XOBJECT_HEADER);
    topLevelXObj.append("/BBox[");
    
    // Writes the template page's bounds as the form's /BBox, with single spaces between the values
    // and none after the last one.
    for (int i = 0; i < pageBBox.length; i++)
      {
        topLevelXObj.append(PDFUtil.roundValueToTwoDigits(pageBBox[i]));
        
        if (i != pageBBox.length - 1)
          {
            topLevelXObj.append(" ");
          }
      }
    
    topLevelXObj.append("]");
    topLevelXObj.append("/Length ");
    topLevelXObj.append(compressedStream.length());
    // The template's resources (fonts, images and so on) become the form's own, so names used in
    // its content still resolve once the template page is deleted.
    topLevelXObj.append(resourcesBuffer.toString());
    topLevelXObj.append("/Filter/FlateDecode");
    topLevelXObj.append(">>");
    topLevelXObj.append("stream\r");
    topLevelXObj.append(compressedStream);
    topLevelXObj.append("\r");
    topLevelXObj.append("endstream\r");
    topLevelXObj.append("endobj\r");
      
    FormUtil.addNewObject(topLevelXObj.toString(), objDict);
    
    return new Integer(objectNo);
  }
  
  /**
   * Registers the ExtGState object under a fresh name in the page's resources and returns that
   * name for the gs operator. When /Resources is an indirect reference, the referenced object is
   * edited; otherwise the inline dictionary inside the page object is edited.
   */
  protected String addExtGState(Integer graphicState, Integer pageRef, 
                                PDFObjectDictionary objDict)
  {
    Hashtable objectStorage = objDict.getObjectStorage();
    String pageDef = (String)objectStorage.get(pageRef);
    StringBuffer pageBuffer = new StringBuffer(pageDef);
    int tmpResourcesIndex = PDFUtil.getChildKey(pageDef, "/Resources");
    
    // Combines the current millisecond time with PDFUtil's static counter so that names made in
    // repeated calls within one millisecond still differ.
    String name = "/GS" + 
      System.currentTimeMillis() + PDFUtil.getStaticCounter();
    
    StringBuffer graphicsState = new StringBuffer(name);
    String graphicsKey = PDFUtil.getObjectRef(graphicState, objDict);
    
    graphicsState.append(" ");
    graphicsState.append(graphicsKey);

    int resLocIndex;
    
    if (tmpResourcesIndex != -1)
      {
        String resourceStr = 
          (String)objectStorage.get(new Integer(tmpResourcesIndex));
        
        resLocIndex = resourceStr.indexOf("/ExtGState");
          
        Integer parentKey = new Integer(tmpResourcesIndex);
        StringBuffer parentBuffer = new StringBuffer(resourceStr);
        
        // If an /ExtGState dictionary already exists, the new name-and-reference entry goes right
        // after its opening <<.
        if (resLocIndex != -1)
          {
            int openBracketRefIndex = 
              resourceStr.indexOf("<<", resLocIndex + "/ExtGState".length());
            resLocIndex = openBracketRefIndex + 2;
          }
        else
          {
            // Otherwise a complete /ExtGState<<name ref>> entry is inserted just after the
            // resources dictionary's first <<.
            int openBracketRefIndex = resourceStr.indexOf("<<");
            StringBuffer tmpBuffer = new StringBuffer("/ExtGState<<");
            tmpBuffer.append(graphicsState.toString());
            tmpBuffer.append(">>");
            
            graphicsState = tmpBuffer;
            
            resLocIndex = openBracketRefIndex + 2;
          }
                                        
        // Start and end are equal, so this call inserts text without removing any.
        parentBuffer = 
          VersionUtil.replace(parentBuffer, 
                              resLocIndex, 
                              resLocIndex, 
                              graphicsState.toString());
       
        objectStorage.put(parentKey, parentBuffer.toString());
        return name;
      }
    else
      {
        Integer parentKey = pageRef;
        String resourceStr = pageDef;
        StringBuffer parentBuffer = pageBuffer;
        
        // Inline resources: both searches start at /Resources within the page object's text rather
        // than at the start of the page dictionary.
        resLocIndex = resourceStr.indexOf("/Resources");

        int tmpIndex = resourceStr.indexOf("/ExtGState", 
                                           resLocIndex + "/Resources".length());
        
        if (tmpIndex != -1)
          {
            int openBracketRefIndex = 
              resourceStr.indexOf("<<", tmpIndex + "/ExtGState".length());
            
            resLocIndex = openBracketRefIndex + 2;
          }
        else
          {
            int openBracketRefIndex = pageDef.indexOf("<<", 
                                                      resLocIndex + 
                                                      "/Resources".length());
                                                      
            StringBuffer tmpBuffer = new StringBuffer("/ExtGState<<");
            tmpBuffer.append(graphicsState.toString());
            tmpBuffer.append(">>");
            
            graphicsState = tmpBuffer;
         
            resLocIndex = openBracketRefIndex + 2;
          }
        
        parentBuffer = 
          VersionUtil.replace(parentBuffer, 
                              resLocIndex, 
                              resLocIndex, 
                              graphicsState.toString());
       
        objectStorage.put(parentKey, parentBuffer.toString());
        return name;
      }
  }
  
  /**
   * Builds a cm matrix [a b c d e f] that turns the template (base) page by the net rotation and
   * centers it on the target page. The base box's lower-left corner is subtracted so that a box
   * not starting at the origin still lines up. Unrotated example: base [0 0 612 792] on target [0
   * 0 792 612] gives e = (792-612)/2 = 90 and f = (612-792)/2 = -90.
   */
  protected float[] getTransformationMatrix(Integer baseKey, 
                                            float[] basePageBoundary, 
                                            Integer targetKey,
                                            float[] targetPageBoundary,
                                            int rotation,
                                            PDFObjectDictionary objDict)
  {
    Hashtable objectStorage = objDict.getObjectStorage();
    float[] tmpMatrix = new float[6];
    int targetRotate = PDFUtil.getRotationForPage(targetKey, objectStorage);
    int baseRotate = PDFUtil.getRotationForPage(baseKey, objectStorage);
    
    //Get base width and base height
    float baseWidth = basePageBoundary[2] - basePageBoundary[0];
    float baseHeight = basePageBoundary[3] - basePageBoundary[1];
    
    //Get target width and target height
    float targetWidth = targetPageBoundary[2] - targetPageBoundary[0];
    float targetHeight = targetPageBoundary[3] - targetPageBoundary[1];
    
    //Identity Matrix
    tmpMatrix[0] = 1; 
    tmpMatrix[1] = 0; 
    tmpMatrix[2] = 0; 
    tmpMatrix[3] = 1; 
    tmpMatrix[4] = 
      ((targetWidth - baseWidth)/2) - basePageBoundary[0]; 
    tmpMatrix[5] = 
      ((targetHeight - baseHeight)/2) - basePageBoundary[1];
        
    // The net angle combines the two pages' /Rotate values with the rotation the caller asked for.
    // The result is brought into 0..359. For example, base 0, target 90 and requested 0
    // gives -90, which becomes 270.
    int netRotation = baseRotate - targetRotate + rotation;
    
    // A single +360 lifts results from -360 up into range, and the modulo then folds 360 and above
    // back, so 360 becomes 0 and 450 becomes 90.
    if (netRotation < 0)
      {
        netRotation += 360;
      }
    netRotation = netRotation % 360;

    // Net angles other than 90, 180 and 270 keep the unrotated centering matrix built above.
    if (netRotation != 0)
      {
        if (netRotation == 90)
          {
            // Quarter turn: (x, y) maps to (y + e, -x + f). f adds baseWidth so the content, which
            // now runs downward, starts at the top of a band of height baseWidth centered on the
            // target page.
            tmpMatrix[0] = 0;
            tmpMatrix[1] = -1;
            tmpMatrix[2] = 1;
            tmpMatrix[3] = 0;
            tmpMatrix[4] = 
              ((targetWidth - baseHeight)/2) - basePageBoundary[1];
            tmpMatrix[5] = 
              baseWidth + ((targetHeight - baseWidth)/2) - basePageBoundary[0];
          }
        else if (netRotation == 180)
          {
            // Half turn: both axes are negated, so each offset adds the base's own width or height
            // to move the flipped content back into the centered box.
            tmpMatrix[0] = -1;
            tmpMatrix[1] = 0;
            tmpMatrix[2] = 0;
            tmpMatrix[3] = -1;
            tmpMatrix[4] = 
              baseWidth + ((targetWidth - baseWidth)/2) - basePageBoundary[0];
            tmpMatrix[5] = 
              baseHeight + ((targetHeight - baseHeight)/2) - 
              basePageBoundary[1];         
          }
        else if (netRotation == 270)
          {
            // Three-quarter turn: (x, y) maps to (-y + e, x + f), so e now carries baseHeight to
            // bring the negated y range back into the centered box.
            tmpMatrix[0] = 0;
            tmpMatrix[1] = 1;
            tmpMatrix[2] = -1;
            tmpMatrix[3] = 0;
            tmpMatrix[4] = 
              baseHeight + ((targetWidth - baseHeight)/2) - 
              basePageBoundary[1];
            tmpMatrix[5] = 
              ((targetHeight - baseWidth)/2) - basePageBoundary[0];
          }
      }
    
    return tmpMatrix;
  }
  
  /**
   * Gives each annotation that has an appearance stream the resource name /An followed by its
   * position in the list, and gives an empty string otherwise, so positions stay aligned. For
   * example, streams [12, -1, 30] give [/An0, "", /An2]. The same names are reused on every page
   * because each page receives its own resource entries.
   */
  protected Vector createAnnotationNames(Vector annotationStreams)
  {
    Vector preprocTransNames = new Vector(1);
    Integer tmpKey;
    for (int i = 0; i < annotationStreams.size(); i++)
      {
        tmpKey = (Integer)annotationStreams.elementAt(i);
        
        if (!tmpKey.equals(new Integer(-1)))
          {
            preprocTransNames.addElement("/An" + i);
          }
        else
          {
            preprocTransNames.addElement("");
          }
      }
      
    return preprocTransNames;
  }
  
  /**
   * Adds name and reference pairs for the annotation appearance streams to the page's /XObject
   * resources, so that the /An names painted by createNewContentStream resolve. Entries with an
   * empty name are skipped, and objectKeys and postprocTransNames must have the same length and
   * order.
   */
  protected void addAnnXObjsForPage(Vector objectKeys,
                                    Vector postprocTransNames,
                                    Integer pageRef, 
                                    PDFObjectDictionary objDict)
  {
    Hashtable objectStorage = objDict.getObjectStorage();
    String tmpText = (String)objectStorage.get(pageRef);
    StringBuffer textBuffer = new StringBuffer(tmpText);
    
    StringBuffer annotationXObjs = new StringBuffer();
    
    for (int i = 0; i < objectKeys.size(); i++)
      {
        String tmpName = (String)postprocTransNames.elementAt(i);
        
        if (!tmpName.equals(""))
          {
            String identifier = PDFUtil.getObjectRef((Integer)objectKeys.elementAt(i), 
                                                                    objDict);
          
            annotationXObjs.append(tmpName);
            annotationXObjs.append(" ");
            annotationXObjs.append(identifier);
          }
      }      
    
    //Find the proper place to put in the annotationXObjs
    //For now we will put it somewhere in the page's resources
    
    int resourcesKey = PDFUtil.getChildKey(tmpText, "/Resources");
    
    // An indirect resources object is edited when one exists; otherwise the inline /XObject
    // dictionary inside the page object is edited.
    if (resourcesKey != -1)
      {
        String resources = (String)objectStorage.get(new Integer(resourcesKey));
        StringBuffer resourcesBuffer = new StringBuffer(resources);
        // Text goes after the first << following /XObject, so the page must already have an
        // /XObject dictionary. overlayTemplatePage calls PDFUtil.addXObjectToPage for the same
        // page before this method.
        int insertLocation = resources.indexOf("/XObject");
        insertLocation = resources.indexOf("<<", 
                                           insertLocation + "/XObject".length());  
        insertLocation += 2;
        
        resourcesBuffer = 
          VersionUtil.replace(resourcesBuffer, insertLocation, insertLocation, 
                              annotationXObjs.toString());
       
        objectStorage.put(new Integer(resourcesKey), resourcesBuffer.toString());
      }
    else
      {
        int insertLocation = tmpText.indexOf("/XObject");
        insertLocation = tmpText.indexOf("<<", 
                                         insertLocation + "/XObject".length());
        insertLocation += 2;
        
        textBuffer = VersionUtil.replace(textBuffer, 
                                         insertLocation, 
                                         insertLocation, 
                                         annotationXObjs.toString());
       
        objectStorage.put(pageRef, textBuffer.toString());
                 
      }
  }
  
  /**
   * Deletes each listed object from storage. overlayTemplatePage calls it only after the
   * appearances and links have been wired into every target page.
   */
  protected void removeAnnotations(Vector annotations, 
                                   PDFObjectDictionary objDict)
  {
    for (int i = 0; i < annotations.size(); i++)
      {
        PDFUtil.cleanObject((Integer)annotations.elementAt(i), objDict);
      }
  }
  
  
  /**
   * Builds the compressed stream that paints the overlay on one page and returns its key.
   * Everything sits inside one q...Q pair so the alpha state and matrix do not leak into the
   * page's own content. Annotation appearances are painted first, each moved to its rectangle, and
   * the template XObject is painted last, so the template lies over them.
   */
  protected Integer createNewContentStream(String topLevelSymbol, 
                                           Vector annotationObjs,
                                           Vector annotationBounds,
                                           float[] pageMatrix, String gs, 
                                           PDFObjectDictionary objDict)
  {
    Vector objectNumbers = objDict.getObjectNumbers();
    int objectNo = ((Integer)objectNumbers.lastElement()).intValue() + 1;
    String compressedStream = null;
        
    StringBuffer tmpBuffer = new StringBuffer();
    
    //Save Graphics state
    tmpBuffer.append("q\r");
    
    if (gs != null)
      {
        tmpBuffer.append(gs);
        tmpBuffer.append(" gs\r");
      }
    
    //Apply matrix
    if (pageMatrix != null)
      {
        for (int i = 0; i < pageMatrix.length; i++)
          {
            tmpBuffer.append(PDFUtil.roundValueToTwoDigits(pageMatrix[i]));
            tmpBuffer.append(" ");
          }
        
        tmpBuffer.append("cm\r");
      }
      
    String tmpName;
    double[] pageBound;
    
    // annotationObjs and annotationBounds are read with the same index, and blank names mark
    // annotations without an appearance. For example, bounds starting 100, 200 with name /An0
    // produce 'q', '1 0 0 1 100.0 200.0 cm', '/An0 Do', 'Q'.
    for (int i = 0; i < annotationObjs.size(); i++)
      {
        tmpName = (String)annotationObjs.elementAt(i);
        
        if (tmpName.equals(""))
          {
            continue;
          }
          
        pageBound = (double[]) annotationBounds.elementAt(i);
        
        tmpBuffer.append("q\r");
        tmpBuffer.append("1 0 0 1 "); //No scale, position has changed
        tmpBuffer.append(pageBound[0]);
        tmpBuffer.append(" ");
        tmpBuffer.append(pageBound[1]);
        tmpBuffer.append(" cm\r");
        tmpBuffer.append(tmpName);
        tmpBuffer.append(" Do\r");
        tmpBuffer.append("Q\r");
      }
    
    //Apply XObject
    tmpBuffer.append(topLevelSymbol);
    tmpBuffer.append(" Do\r");
    
    //Restore Graphics state
    tmpBuffer.append("Q\r");
    
    // As in createTopLevelXObject, ISO-8859-1 keeps one char per deflated byte so that the string
    // length can serve as /Length.
    try
      {     
        compressedStream = new String (DeflateFilter.deflate(tmpBuffer.toString().
                                       getBytes("iso-8859-1")), "iso-8859-1");
        
      }
    catch (UnsupportedEncodingException usee)
      {
      }
    
    StringBuffer contentStream = new StringBuffer();
    contentStream.append(objectNo);
    contentStream.append(" 0 obj<<");
    contentStream.append("/Filter/FlateDecode");
    contentStream.append("/Length ");
    contentStream.append(compressedStream.length());
    contentStream.append(">>");
    contentStream.append("stream\r");
    contentStream.append(compressedStream);
    contentStream.append("\r");
    contentStream.append("endstream\r");
    contentStream.append("endobj\r");
      
    FormUtil.addNewObject(contentStream.toString(), objDict);
    
    return new Integer(objectNo);
  }

  /**
   * Creates an ExtGState with fill alpha (/ca) and stroke alpha (/CA) both set to trans; 0.5, for
   * example, writes /ca 0.5/CA 0.5. overlayTemplatePage creates one per pass and shares it across
   * all target pages.
   */
  protected Integer createExtGState(double trans, Vector objectNumbers, 
                              PDFObjectDictionary objDict)
  {
    int objectNo = ((Integer)objectNumbers.lastElement()).intValue() + 1;
    
    StringBuffer graphicState = new StringBuffer();
    graphicState.append(objectNo);
    graphicState.append(" 0 obj<</Type/ExtGState/ca ");
    graphicState.append(trans);
    graphicState.append("/CA ");
    graphicState.append(trans);
    graphicState.append(">>\r");
    graphicState.append("endobj\r");
    
    FormUtil.addNewObject(graphicState.toString(), objDict);
    
    return new Integer(objectNo);
  }
  
  protected Hashtable getPageTable(String pageNumberType,
                                    float[] pageBounds,
                                    float[] pageMatrix,
                                    PDFParser tPDFParser)
    throws Exception
  {
    PDFObjectDictionary objDict = tPDFParser.getPDFObjectDictionary();
    Hashtable pageNumberInfo = null;
     
    Hashtable pageInfo = (Hashtable)tPDFParser.getFormCollector().
                         getFieldInfo().get(pageNumberType);
    
    if (pageInfo != null)
      {
        Vector pageNumberWidgetKeys = 
          (Vector)pageInfo.get("WidgetKeys");
  
        // Only the first widget's rectangle is used: entries 0 and 1 give the translation origin,
        // and the differences 2-0 and 3-1 give the box width and height used for rotated pages.
        String[] tmpStrs = 
          FormUtil.getRectangle(FormUtil.getRectArray((Integer)pageNumberWidgetKeys.elementAt(0), 
                                                      tPDFParser.getObjectStorage()));
        
        float pageLeftX = Float.valueOf(tmpStrs[0]).floatValue();
        float pageRightY = Float.valueOf(tmpStrs[1]).floatValue();
        float pageRightX = Float.valueOf(tmpStrs[2]).floatValue();
        float pageLeftY = Float.valueOf(tmpStrs[3]).floatValue();
         
        String fontSubtypeTR = (String)pageInfo.get("BaseFontName");
        String pageNumber = (String)pageInfo.get("FieldValue");
                
        String baseFontName = null; 
        float fontSize = 10;
        
        //If no font is selected for 0 font size, default to Courier,
        //default "Courier" is for TR font in en_US
        FontController fontController = new FontController();
        
        // A field without a value gets the value "1".
        if (pageNumber == null)
          {
            pageNumber = "1";
          }
                                     
        // Adobe standard Type 1 font names are used as they are; any other font falls back to
        // Courier.
        if (fontController.isAdobeType1Font(fontSubtypeTR))
          {
            baseFontName = fontSubtypeTR;
          }
        else
          {
            baseFontName = "Courier";
          }
        
        int resultFontSize = 
          ((Integer)pageInfo.get("FontSize")).intValue();
        
        // A field font size of 0 becomes 10 points.
        fontSize = 
          (resultFontSize == 0) ?  fontSize : resultFontSize;

        // An encoding object and a Type 1 font object are added to the combined document, each
        // under the number that FormUtil.getNextObjectNo returns just before it is added. The
        // font's key reaches ContentsUtil as FontKey.
        Type1FontDef type1Font = new Type1FontDef();
        String availableFontName = FPUtil.getAvailableFontName(tPDFParser);
        Vector objectNumbers = tPDFParser.getObjectNumbers();
        //Insert the encoding object(s)
        FormUtil.addNewObject(type1Font.getEncodingDef(FormUtil.getNextObjectNo(objectNumbers).toString()), objDict);
        
        //Insert the font object
        Integer tmpInt1 = FormUtil.getNextObjectNo(objectNumbers);
        
        FormUtil.addNewObject(type1Font.getFontDef(baseFontName, 
                                                   availableFontName,
                                                   tmpInt1.toString()), 
                              objDict);
          
        Hashtable objStorage = objDict.getObjectStorage();
        
        // Starts from a translation to the widget's origin, combined with the overlay matrix
        // passed in, so the number follows the template's placement on the page.
        float transformationPoint[] = FPUtil.getTransNumbers(pageLeftX, 
                                                             pageRightY);
        
        float[] pageNumberTransformationMatrix = 
          FPUtil.productMatrix(transformationPoint, pageMatrix);
        
        // The /Rotate of the page holding the widget chooses an extra turn, and the shifts by the
        // box width (dimension1) and height (dimension2) keep the turned text inside the field's
        // box. Other rotation values leave the matrix unchanged.
        int rotation = PDFUtil.getRotationForPage((Integer)pageInfo.get("PageKey"), objStorage);
        float dimension1 = pageRightX - pageLeftX;
        float dimension2 = pageLeftY - pageRightY;
        
        if (rotation == 90)
          {
            pageNumberTransformationMatrix = 
              FPUtil.productMatrix(FPUtil.productMatrix(FPUtil.getRotateNumbers(rotation), 
                                                        pageNumberTransformationMatrix), 
                                   FPUtil.getTransNumbers(-dimension2, 0));
          }
        else if (rotation == 180)
          {
            pageNumberTransformationMatrix = 
              FPUtil.productMatrix(FPUtil.productMatrix(FPUtil.getRotateNumbers(rotation), 
                                                        pageNumberTransformationMatrix), 
                                   FPUtil.getTransNumbers(-dimension1, -dimension2));
          }
        else if (rotation == 270)
          {
            pageNumberTransformationMatrix = 
              FPUtil.productMatrix(FPUtil.getRotateNumbers(rotation), 
                                   pageNumberTransformationMatrix);
          }
        
        // Keys read by the parser's ContentsUtil; pageNumberStartPos keeps the raw rectangle
        // strings and pageNumberStartIdx is fixed at "0".
        pageNumberInfo = new Hashtable();

        pageNumberInfo.put("BaseFontName", baseFontName);
        pageNumberInfo.put("FontName", availableFontName);
        pageNumberInfo.put("FontSize", new Float(fontSize));
        pageNumberInfo.put("FieldValue", pageNumber);
        pageNumberInfo.put("pageNumberStartIdx", "0");
        pageNumberInfo.put("FontKey", tmpInt1);
        pageNumberInfo.put("pageNumberMatrix", pageNumberTransformationMatrix);
        pageNumberInfo.put("pageNumberStartPos", tmpStrs);
      }
      
    return pageNumberInfo;
  }
  
  /**
   * Hands the prepared tables to the parser's ContentsUtil. Totals are drawn only together with
   * page numbers, and nothing is drawn when pageNumbers is null.
   */
  protected void addPageNumbers(Hashtable pageNumbers, 
                                Hashtable pageTotals, 
                                PDFParser tPDFParser) throws Exception
  {
    if (pageNumbers != null)
      {
        if (pageTotals == null)
        {
          tPDFParser.getContentsUtil().addPageNumbers(pageNumbers);
        }
      else
        {
           tPDFParser.getContentsUtil().addPageNumbers(pageNumbers, 
                                                       pageTotals);
        }
      }
  }
  
  /**
   * Interweaves overlay template pages with input PDF passed into method.
   * 
   * @param templateAndReportPDF (String file name of template PDF with 
   * report PDF input already merged)
   */
  protected PDFParser interweaveTemplatePages(String templateAndReportPDF) 
    throws Exception
  {
    // Parses the merged temp file and runs the parser-based interweave on it.
    return interweaveTemplatePages(new PDFParser(templateAndReportPDF));
  }
  
  /**
   * Interweaves overlay template pages with input PDF passed into method.
   * 
   * @param templateAndOutputPDFParser (PDFParser ref to PDF doc that 
   * combines the template PDF with the report PDF input)
   */
  protected PDFParser interweaveTemplatePages(PDFParser templateAndOutputPDFParser) 
    throws Exception
  {
    // Expects the merged document to hold the template pages followed by the same number of report
    // pages, e.g. 3 + 3 = 6. An odd total throws an Error, which catch blocks for Exception do not
    // catch.
    int pageCount = PDFUtil.getPageCount(templateAndOutputPDFParser);
    
    if (Math.IEEEremainder(pageCount, 2) != 0)
      {
        throw new Error("Cannot interweave overlay template with pdf input, " + 
                        "combined number of pages is odd!");
      }
      
    int halfPageCount = pageCount/2;
    
    OutputStream outputStream = null;
    
    // mOutputStream is cleared so that the per-page passes neither write nor close it; the
    // finished document is written once after the loop.
    outputStream = mOutputStream;
    mOutputStream = null;
    
    int startPage = halfPageCount;
    
    // Each pass overlays the current first page onto index halfPageCount and then deletes that
    // first page, shifting everything down by one, so index halfPageCount always reaches the next
    // report page. With T1 T2 C1 C2, T1 goes onto C1, leaving T2 C1 C2, and then T2 goes onto C2.
    for (int i=0; i < halfPageCount; i++)
      {
        templateAndOutputPDFParser = 
          overlayTemplatePage(templateAndOutputPDFParser, startPage, startPage);
      }
  
    if (outputStream != null)
      {
        PDFWriter pdfWriter = new PDFWriter(templateAndOutputPDFParser);
        pdfWriter.generate(outputStream);
        outputStream.flush();
        outputStream.close();
      }
      
    return templateAndOutputPDFParser;
  }

   /**
   * Overlays template input pages with input PDF passed into method.
   * 
   * @param templateAndReportPDF (String file name of template PDF with 
   * report PDF input already merged)
   */
  protected PDFParser overlayTemplatePage(String templateAndReportPDF, 
                                          int startPage, 
                                          int endPage) throws Exception
  {
    // Parses the merged temp file and runs a single parser-based overlay pass on it.
    return overlayTemplatePage(new PDFParser(templateAndReportPDF), 
                               startPage, endPage);
  }
  
  /**
   * Overlays template input pages with input PDF passed into method.
   * 
   * @param templateAndReportPDFParser (PDFParser ref to PDF doc that 
   * combines the template PDF with the report PDF input)
   */
 protected PDFParser overlayTemplatePage(PDFParser templateAndReportPDFParser, 
                                          int startPage, 
                                          int endPage) throws Exception
  {
    // One overlay pass over the merged document. The first page is the template: its content
    // becomes a shared Form XObject, its widget appearances become /An XObjects, and its links are
    // copied. Each page in the startPage..endPage range gets a new stream painting them.
    // Afterwards the template page, its annotations and all form fields are removed, page numbers
    // are stamped, and the result is written if mOutputStream is set.
    Hashtable objectStorage = templateAndReportPDFParser.getObjectStorage();
    PDFObjectDictionary objDict = 
      templateAndReportPDFParser.getPDFObjectDictionary();
    Vector objectNumbers = templateAndReportPDFParser.getObjectNumbers();
    Integer rootKey = templateAndReportPDFParser.getRootKey();
    Vector allPages = FormUtil.getPageKeys(rootKey, objectStorage);

    // Only the first page serves as the template; in interweave mode the previous pass has already
    // deleted the earlier template page, so this is the next one.
    Integer templatePageRef = (Integer)allPages.elementAt(0);
    // The template's resources are flattened to one line and have their ProcSet rewritten by
    // PDFUtil before they are embedded in the Form XObject's dictionary.
    String templateResources = 
      PDFUtil.getResourcesForPage(templatePageRef, objectStorage);
    templateResources = PDFUtil.replace(templateResources, "\n", "");
    templateResources = PDFUtil.replaceProcSet(templateResources);
      
    float[] templatePageBound = 
      PDFUtil.getPageBounds(templatePageRef, objDict);
    
    Vector pageContents = PDFUtil.getContentsForPage(templatePageRef, objDict);
    Vector annotations = 
      PDFUtil.getAnnotationKeysForPage(templatePageRef, objDict);
    Integer tmpPageRef;
    
    // Must run before the page-number filter because it removes links from annotations in place.
    // Afterwards filteredAnn holds only annotations that are neither links nor page-number fields,
    // while annotations still holds the page-number widgets for removal later.
    Vector linkAnnotations = filterOutLinkAnnotations(annotations, objDict);
    
    Vector filteredAnn = filterPageNumberingAnnotations(annotations, objDict);

    // Bounds, appearance streams and names are all built from filteredAnn in the same order, so
    // index i refers to the same annotation in each of them.
    Vector annotationBounds = 
      PDFUtil.getRectBoundsForKeys(filteredAnn, objDict);

    Vector annotationStreams = 
      getAppearanceStreams(filteredAnn, objDict);
    
    Vector annotationNames = createAnnotationNames(annotationStreams);
        
    Integer newTopLevelXObjeRef = 
      createTopLevelXObject(pageContents, templatePageBound, 
                            templateResources, objDict);
    
    // One ExtGState per pass; addExtGState links it into every target page under a fresh name.
    Integer newExtGState = createExtGState(mTransparency, 
                                           objectNumbers, objDict);
    
    // With the -1 defaults the range runs from index 1, the first page after the template, to
    // size-1, the last page of the merged document.
    if (startPage == -1)
      {
        startPage = 1;
      }
    
    if (endPage == -1)
      {
        endPage = allPages.size() - 1;
      }
   
    String topLevelSymbol;
    String gs;
    float[] pageTransformationMatrix = null;
    
    // Indexes still count the template at 0 because it is removed only after the loop, so page 1
    // of the main document is index 1.
    for (int i = startPage; i <= endPage; i++)
      {
        tmpPageRef = (Integer)allPages.elementAt(i);
        pageTransformationMatrix = 
          getTransformationMatrix(templatePageRef, 
                                  templatePageBound, 
                                  tmpPageRef, 
                                  PDFUtil.getPageBounds(tmpPageRef, objDict),
                                  mRotation,                               
                                  objDict);
        
        // Runs before addAnnXObjsForPage, which looks for an /XObject dictionary in this same
        // page's resources.
        topLevelSymbol = PDFUtil.addXObjectToPage(tmpPageRef, 
                                                  newTopLevelXObjeRef, objDict);
      
        gs = addExtGState(newExtGState, 
                          tmpPageRef,
                          objDict);
        
        PDFUtil.addContentToPage(tmpPageRef, 
                                 createNewContentStream(topLevelSymbol,
                                                        annotationNames,
                                                        annotationBounds,
                                                        pageTransformationMatrix,
                                                        gs, 
                                                        objDict), 
                                 mOverlayOnTop, objDict);
       
        addAnnXObjsForPage(annotationStreams, 
                           annotationNames,
                           tmpPageRef, 
                           objDict);
        
        // Link annotations are not painted; they are added to each page as annotations, with the
        // page matrix passed along for placing them.
        if (!linkAnnotations.isEmpty())
          {
            PDFUtil.addAnnotationsToPage(tmpPageRef, 
                                         linkAnnotations,
                                         pageTransformationMatrix,
                                         objDict);
          }
      }
      
    //Will need page numbers when adding the annotations
    Hashtable pageNumberInfo = getPageTable("@pagenum@", 
                                            templatePageBound,
                                            pageTransformationMatrix,
                                            templateAndReportPDFParser);
    
    // Both tables use pageTransformationMatrix as the loop left it, which is the last target
    // page's matrix, or null if the range was empty. They are built before the widget annotations
    // are removed below because they read those widgets' rectangles.
    Hashtable pageTotals = getPageTable("@pagetotal@", 
                                        templatePageBound,
                                        pageTransformationMatrix,
                                        templateAndReportPDFParser);
    
    //Remove the annotations, the appearances should all
    //be in their new resting place
    removeAnnotations(annotations, objDict);
    // Links were moved out of annotations earlier, so both calls are needed to remove every
    // template annotation.
    removeAnnotations(linkAnnotations, objDict);
    
    //Remove the template page and all it's contents, annots
    PDFUtil.removePage(templatePageRef, objDict);
    
    //Remove forms
    PDFUtil.removeFormFields(rootKey, objDict);

    if (pageNumberInfo != null)
      {
        addPageNumbers(pageNumberInfo, pageTotals, 
                      templateAndReportPDFParser);
      }
    
    // The stream is closed here; interweaveTemplatePages clears mOutputStream first so that its
    // repeated passes skip this block.
    if (mOutputStream != null)
      {
        PDFWriter pdfWriter = new PDFWriter(templateAndReportPDFParser);
        pdfWriter.generatePDF(mOutputStream);
        
        mOutputStream.flush();
        mOutputStream.close();
      }
      
    return templateAndReportPDFParser;
  }
     
  /**
   * Same flow as process, but the main document is merged as an existing parser in memory, so no
   * temp file is created. mMainPDFParser and mOverlayTemplate must be set before calling it.
   */
  protected PDFParser processWithPDFParser() throws Exception
  {
    //Setup the parser
    PropertyManager propertyManager = new PropertyManager();
    propertyManager.setConfig(mConfig);
    
    //Get the tmp directory
    checkTmpDir(propertyManager.getRuntimeProperties());
    PDFParser result = null;
    
    try
      {
        PDFParser tmpPDFParser = 
          mergeWithPDFParser(mOverlayTemplate, mMainPDFParser);
        
        if (mInterweave)
          {
            result = interweaveTemplatePages(tmpPDFParser);
          }
        else
          {
            result = overlayTemplatePage(tmpPDFParser, mStartPage, mEndPage);
          }
      }
    catch (Exception e)
      {
        throw e;
      }
    finally
      {
        // Settings are reset even on failure, so the instance must be configured again before the
        // next run.
        init();
      }
      
    return result;
  }
  
  /**
   * Merges the template and main document through a temp file, runs either the interweave or the
   * single-template overlay on it, and writes to mOutputStream if one is set. Returns the
   * resulting parser. The temp file is deleted both after success and when an Exception is thrown.
   */
  public PDFParser process() throws Exception
  {
    //Setup the parser
    PropertyManager propertyManager = new PropertyManager();
    propertyManager.setConfig(mConfig);
    
    //Get the tmp directory
    checkTmpDir(propertyManager.getRuntimeProperties());
    
    String tmpInputFile = null;
    PDFParser result = null;
    
    try
      {
        tmpInputFile = merge(mOverlayTemplate, mMainDocument);
        
        if (mInterweave)
          {
            result = interweaveTemplatePages(tmpInputFile);
          }
        else
          {
            result = overlayTemplatePage(tmpInputFile, mStartPage, mEndPage);
          }
      }
    catch (Exception e)
      {
        // tmpInputFile is still null when merge itself failed, and in that case there is no file
        // to delete.
        if (tmpInputFile != null)
          {
            new File(tmpInputFile).delete();
          }
        
        throw e;
      }
    finally
      {
        init();
      }
    
    // tmpInputFile is non-null here because merge returned normally.
    File tmpFile = new File(tmpInputFile);
    tmpFile.delete();
    
    return result;
}

  protected static void printUsage()
  {
    // Prints the flags that main reads; both the usage line and the flag descriptions are logged
    // with the level argument 5.
    Logger.log("Usage: java oracle.apps.xdo.common.pdf.util.PDFOverlay" +
               " [-tmp <temp dir>] [-transparency <value between 0 and 1>]" +
               " [-startPage <start page number> -endPage <end page number>]" + 
               " [-overlayOnTop <true or false>]" +
               " -out <output PDF> -template <PDF overlay template> " +
               "-document <main PDF document>", 5);
      Logger.log("-out < file>: Filename of output pdf", 5);
      Logger.log("-template < file>: Filename of the overlay pdf template", 5);
      Logger.log("-document < file>: Filename of document pdf for which the template gets applied", 5);
      Logger.log("-tmp <path to directory>: Used to specify a temp directory for better memory management (Optional)",
                 5);
      Logger.log("-transparency <value between 0 and 1>: Used to specify a transparency value for the template appearing in the background (Optional, default value is 1)",
                 5);
      Logger.log("-startPage <number>: Starting page number in the document to start applying the overlay template to. The page numbering starts from 1 (Optional, default value is 1)",
                 5);
      Logger.log("-endPage <number>: Ending page number in the document to start applying the overlay template to. The page numbering starts from 1 (Optional, default value is automatically set to ending page number of pdf document)",
                 5);
      Logger.log("-overlayOnTop <boolean value>: Specify whether or not to overlay the template page on the top or bottom of the page content (Optional, default value is true)",
                 5);
      Logger.log("-rotate <0, 90, 180, or 270>: Used for rotating the template before applying it to document (Optional, default value is 0)",
                 5);
      Logger.log("-interweave <true or false>: Page 1 of template gets overlayed on top of page 1 of content, page 2 of template gets overlayed on top of page 2 of content, etc... (Optional, default value is false)",
                 5);
  }
  
  /**
   * Command line entry: reads -flag value pairs, maps them onto the setters and runs process on
   * file streams opened from the given paths.
   */
  public static void main(String[] args)
  {
    PDFOverlay overlayProcessor = new PDFOverlay();
    Properties config = new Properties();
    Hashtable argsHashTable = new Hashtable(4);
    
    String key;
    String value;
    
    for (int i = 0; i < args.length; i++)
      {
        key = args[i];
        
        // Every argument that starts with - takes the following argument as its value, and a
        // repeated flag replaces the earlier value in the table.
        if (key.startsWith("-"))
          {
            key = key.substring(1);
            value = args[i+1];
            argsHashTable.put(key, value);
          }
      }

    //Set the temp directory if user specified one
    String tmpDir = (String)argsHashTable.get("tmp");
    
    if (tmpDir != null)
      {
        // Passed on under system-temp-dir, the property that checkTmpDir reads.
        config.put("system-temp-dir", tmpDir);
      }
    
    String outputFilePath = (String)argsHashTable.get("out");
    String overlayTemplatePath = (String)argsHashTable.get("template");
    String mainPDFDocumentFilePath = (String)argsHashTable.get("document");
    
    String transValue = (String)argsHashTable.get("transparency");
    String startPageValue = (String)argsHashTable.get("startPage");
    String endPageValue = (String)argsHashTable.get("endPage");
    String overlayTopValue = (String)argsHashTable.get("overlayOnTop");
    String rotateValue = (String)argsHashTable.get("rotate");
    String interweaveValue = (String)argsHashTable.get("interweave");
    
    if (transValue != null)
      {
        overlayProcessor.setTransparency(Double.valueOf(transValue).doubleValue());
      }
    
    if (startPageValue != null)
      {
        overlayProcessor.setStartPage(Integer.parseInt(startPageValue));
      }
    
    if (endPageValue != null)
      {
        overlayProcessor.setEndPage(Integer.parseInt(endPageValue));
      }

    if (overlayTopValue != null)
      {
        // Only the exact text false changes the default; any other value leaves the overlay on
        // top.
        if (overlayTopValue.equals("false"))
          {
            overlayProcessor.setOverlayOnTop(false);
          }
      }
    
    if (rotateValue != null)
      {
        overlayProcessor.setRotation(Integer.parseInt(rotateValue));
      }
      
    if (interweaveValue != null)
      {
        // Only the exact text true turns interweave on.
        if (interweaveValue.equals("true"))
          {
            overlayProcessor.setInterweave(true);
          }
      }
      
    // All three paths are required; if any is missing, usage is printed instead.
    if (outputFilePath != null && overlayTemplatePath != null && 
        mainPDFDocumentFilePath != null)
      {
        FileOutputStream outputStream = null;
        FileInputStream overlayFile = null;
        FileInputStream mainPDFDocumentFile = null;
        
        try
          {
            outputStream = new FileOutputStream(outputFilePath);
            overlayFile = new FileInputStream(overlayTemplatePath);
            mainPDFDocumentFile = new FileInputStream(mainPDFDocumentFilePath);
            
            overlayProcessor.setConfig(config);
            overlayProcessor.setOutputStream(outputStream);
            overlayProcessor.setOverlayTemplate(overlayFile);
            overlayProcessor.setMainDocument(mainPDFDocumentFile);
            
            overlayProcessor.process();
            
            outputStream.flush();
            outputStream.close();
            overlayFile.close();
            mainPDFDocumentFile.close();
          }
        catch (Exception e)
          {
            // Failures such as a missing input file or a processing error are logged rather than
            // rethrown.
            Logger.log(e);
          }
      }
    else
      {
        Logger.log("Invalid arguments", 5);
        printUsage();
      }
  }
}
