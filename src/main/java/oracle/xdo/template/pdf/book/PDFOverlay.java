package oracle.xdo.template.pdf.book;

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

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.pdf.filter.DeflateFilter;
import oracle.xdo.common.pdf.util.PDFDocMerger;
import oracle.xdo.common.pdf.util.PDFUtil;
import oracle.xdo.common.pdf.util.Type1FontDef;
import oracle.xdo.template.PropertyManager;
import oracle.xdo.template.pdf.PDFParser;
import oracle.xdo.template.pdf.PDFWriter;
import oracle.xdo.template.pdf.font.FontController;
import oracle.xdo.template.pdf.util.FPUtil;
import oracle.xdo.template.pdf.util.FormUtil;
import oracle.xdo.template.pdf.util.PDFObjectDictionary;
import oracle.xdo.template.pdf.util.VersionUtil;

/**
 * This class is used for overlaying a pdf template on top of another
 * pdf document.
 *
 */
public class PDFOverlay {
  public static final String RCS_ID =
    "$Header: xdo/src/oracle/xdo/template/pdf/book/PDFOverlay.java /main/10 2013/05/01 15:53:02 builder Exp $";

  protected static final String XOBJECT_HEADER =
    "/Type/XObject/Subtype/Form/FormType 1/Matrix[1.0 0.0 0.0 1.0 0.0 0.0]";

  protected InputStream mMainDocument; // main document
  protected InputStream mOverlayTemplate; // overlay template
  protected OutputStream mOutputStream; // output stream
  protected String mTmpDir; // temporary directory
  protected Properties mConfig; // configuration
  protected double mTransparency; // Transparency
  protected int mStartPage; // starting page in main document
  protected int mEndPage; // ending page in main document
  protected boolean mOverlayOnTop; // true if overlay on top of content
                                   // in document, false if on the bottom
  protected int mRotation; // rotation value for template (0, 90, 180, 270)
  protected boolean mInterweave; // true if page 1's collide, page 2's collide, etc...
  private PDFParser mMainPDFParser;

  /**
   * Constructor
   */
  public PDFOverlay() {
    init();
  }

  public PDFOverlay(PDFParser pdfParserForContent,
                    InputStream overlayTemplate)
  {
    init();
    setOverlayTemplate(overlayTemplate);
    setMainPDFParser(pdfParserForContent);
  }

  /**
   * Constructor
   * @param mainDocument
   * @param overlayTemplate
   * @param outputStream
   */
  public PDFOverlay(InputStream mainDocument,
    InputStream overlayTemplate, OutputStream outputStream) {
    init();
    setOverlayTemplate(overlayTemplate);
    setMainDocument(mainDocument);
    setOutputStream(outputStream);
  }

  /**
   * Initializes instance variables
   */
  protected void init() {
    mOverlayTemplate = null;
    mMainDocument = null;
    mMainPDFParser = null;
    mOutputStream = null;
    mTmpDir = null;
    mConfig = null;
    mTransparency = 1.0;
    mStartPage = -1;
    mEndPage = -1;
    mOverlayOnTop = true;
    mRotation = 0;
    mInterweave = false;
  }

  /**
   * Sets the configuration
   * @param prop
   */
  public void setConfig(Properties prop) {
    mConfig = prop;
  }

  /**
   * Checks to see whether or not a particular temp dir has been specified
   * If yes, use that, otherwise use the java.io.tmpdir system variable
   * @param runtimeProperties
   */
  protected void checkTmpDir(Properties runtimeProperties) {
    // "system-temp-dir" takes precedence over java.io.tmpdir.
    if (runtimeProperties != null) {
      mTmpDir = runtimeProperties.getProperty("system-temp-dir");
    }

    if (mTmpDir == null) {
      mTmpDir = System.getProperty("java.io.tmpdir");
    }

    // A trailing separator is required because file names are appended directly to this path.
    if (!mTmpDir.endsWith(File.separator)) {
      mTmpDir = mTmpDir + File.separator;
    }
  }

  /**
   * Sets the overlay template to use
   * @param inStream
   */
  public void setOverlayTemplate(InputStream inStream) {
    mOverlayTemplate = inStream;
  }

  public void setMainPDFParser(PDFParser pdfParser)
  {
    mMainPDFParser = pdfParser;
  }

  /**
   * Sets the main document to use
   * @param inStream
   */
  public void setMainDocument(InputStream inStream) {
    mMainDocument = inStream;
  }

  /**
   * Sets the output stream to write results to
   * @param outStream
   */
  public void setOutputStream(OutputStream outStream) {
    mOutputStream = outStream;
  }

  /**
   * Sets the transparency value
   * @param trans
   */
  public void setTransparency(double trans) {
    mTransparency = trans;
  }

  /**
   * Sets the rotation value
   * @param rotation
   */
  public void setRotation(int rotation) {
    mRotation = rotation;
  }

  /**
   * Sets the starting page number
   * @param page
   */
  public void setStartPage(int page) {
    mStartPage = page;
  }

  /**
   * Sets the ending page number
   * @param page
   */
  public void setEndPage(int page) {
    mEndPage = page;
  }

  /**
   * Direct setter method to determine whether or not to put template
   * on top of content or on the bottom
   * @param flag
   */
  public void setOverlayOnTop(boolean flag) {
    mOverlayOnTop = flag;
  }

  /**
   * Direct setter method to determine whether or not to interweave the
   * pages of the template with the pages of the main document that
   * the template is being overlayed on. (page 1 of the template gets
   * overlayed on page 1 of the main document, page 2 on page 2, etc...)
   * @param flag
   */
  public void setInterweave(boolean flag) {
    mInterweave = flag;
  }

  /**
   * Merges the contents of the inStream and inPDFParser PDFParser objects
   * together.  inStream contents get merged first.
   * @param inStream - InputStream object for pdf document
   * @param inPDFParser - PDFParser object
   * @return PDFParser object
   * @throws Exception
   */
  protected PDFParser mergeWithPDFParser(InputStream inStream,
                                         PDFParser inPDFParser)
    throws Exception
  {
    // Template first, so the template page is page index 0 of the merged parser.
    PDFParser[] pdfParsers = new PDFParser[2];
    pdfParsers[0] = new PDFParser(inStream);
    pdfParsers[1] = inPDFParser;

    PDFDocMerger docMerger = new PDFDocMerger(pdfParsers);
    return docMerger.processAndGetPDFParser();
  }

  /**
   * Merges the contents of inStream1 and inStream2 into one pdf document
   * @return String representing temporary file that was used
   * @param inStream1 - Input stream (overlay template)
   * @param inStream2 - Input stream (main document)
   * @throws Exception
   */
  protected String merge(InputStream inStream1, InputStream inStream2)
    throws Exception {
    // The temporary file holds the template followed by the document. Both input streams are
    // always closed here, even on failure.
    String tmpFilePath =
      PDFUtil.getUniqueRandomFilename("overlay", "pdf", mTmpDir);
    InputStream[] inputStreams = new InputStream[2];
    OutputStream outStream = null;

    try {
      outStream = new FileOutputStream(tmpFilePath);
      inputStreams[0] = inStream1;
      inputStreams[1] = inStream2;

      PDFDocMerger docMerger = new PDFDocMerger(inputStreams, outStream);

      docMerger.process();
      outStream.flush();
    } finally {
      if (outStream != null) {
        try {
          outStream.close();
        } catch (Exception ioe) {}
      }
      if (inStream1 != null) {
        try {
          inStream1.close();
        } catch (Exception ioe) {}
      }
      if (inStream2 != null) {
        try {
          inStream2.close();
        } catch (Exception ioe) {}
      }
    }

    return tmpFilePath;
  }

  /**
   * Filters out any annotations that represent page numbers or total
   * number of pages and returns a vector of these annotations with the
   * ones representing actually page numbering filtered out
   * @param allAnnotationKeys - Vector of all the annotation keys for this page
   * @param objectDictionary
   * @return
   * @throws Exception
   */
  protected Vector filterPageNumberingAnnotations(Vector allAnnotationKeys,
    PDFObjectDictionary objectDictionary) throws Exception {
    // Skips annotations whose form name is exactly @pagenum@ or @pagetotal@; all others keep their
    // order.
    Hashtable objectStorage = objectDictionary.getObjectStorage();
    Vector annotationKeys = new Vector(1);

    for (int i = 0; i < allAnnotationKeys.size(); i++) {
      Integer annotationKey = (Integer)allAnnotationKeys.elementAt(i);
      String annotationObj =
        (String)objectStorage.get(annotationKey);
      int formNameStartIndex =
        FormUtil.getFormNameStartIndex(annotationObj);

      if (formNameStartIndex != -1) {
        int formNameEndIndex =
          FormUtil.getFormNameEndIndex(formNameStartIndex, annotationObj);
        if (formNameEndIndex != -1) {
          String formName =
            annotationObj.substring(formNameStartIndex, formNameEndIndex);

          if (formName.equals("@pagenum@") || formName.equals("@pagetotal@")) {
            continue;
          }
        }
      }

      annotationKeys.addElement(annotationKey);
    }

    return annotationKeys;
  }

  /**
   * Filters out only annotations that represent Subtype/Link objects
   * from the given list of all annotations over a given page
   * @param allAnnotationKeys - Vector of all annotatations
   * @param objectDictionary
   * @return - Vector of keys for just link annotations so it can
   * be cleaned later.
   */
  protected Vector filterOutLinkAnnotations(Vector allAnnotationKeys,
    PDFObjectDictionary objectDictionary) throws Exception {
    // Returns the /Link annotations and removes them from allAnnotationKeys in place, so callers
    // see two disjoint vectors.
    Hashtable objectStorage = objectDictionary.getObjectStorage();
    Vector linkAnnotations = new Vector(1);

    for (int i = 0; i < allAnnotationKeys.size(); i++) {
      Integer annotationKey = (Integer)allAnnotationKeys.elementAt(i);
      String annotationObj =
        (String)objectStorage.get(annotationKey);
      int indexOfSubtype = annotationObj.indexOf("/Subtype");

      if (indexOfSubtype != -1) {
        // The subtype name starts at the next "/" after "/Subtype" (8 chars). It ends at the next
        // "/" or, failing that, at ">>".
        int startOfType = annotationObj.indexOf("/", indexOfSubtype+8);
        int endOfType = annotationObj.indexOf("/", startOfType+1);
        if (endOfType == -1) {
          endOfType = annotationObj.indexOf(">>", startOfType+1);
        }
        String subtypeContents =
          annotationObj.substring(startOfType, endOfType);
        StringTokenizer st =
          new StringTokenizer(subtypeContents);

        String subtype = st.nextToken();

        if (subtype.equals("/Link")) {
          linkAnnotations.addElement(annotationKey);
        }
      }
    }

    // remove everything from allAnnotationKeys that is in
    // linkAnnotations
    for (int i = 0; i < linkAnnotations.size(); i++) {
      allAnnotationKeys.removeElement(linkAnnotations.elementAt(i));
    }

    return linkAnnotations;
  }

  /**
   * Retrieves all of the appearance streams for the given set of
   * keys representing annotations
   * @param annotationKeys - Vector of annotation keys (ints)
   * @param objectDictionary
   */
  protected Vector getAppearanceStreams(Vector annotationKeys,
    PDFObjectDictionary objectDictionary) throws Exception {
    // Returns one entry per annotation key: the /N appearance stream key, or -1 when there is no
    // /AP or no /N. This keeps the result aligned by index with annotationKeys.
    Hashtable objectStorage = objectDictionary.getObjectStorage();
    Vector appearanceStreams = new Vector(1);

    for (int i = 0; i < annotationKeys.size(); i++) {
      Integer annotationKey = (Integer)annotationKeys.elementAt(i);
      String annotationObj =
        (String)objectStorage.get(annotationKey);

      int indexOfAP = annotationObj.indexOf("/AP");
      if (indexOfAP != -1) {
        // The search for the dictionary starts after "/AP" (3 chars). Only the first "<<...>>"
        // after it is examined.
        int startDict = annotationObj.indexOf("<<", indexOfAP+3);
        int endDict = annotationObj.indexOf(">>", startDict+2);
        String annotationContents =
          annotationObj.substring(startDict, endDict);

        int apStreamKey =
          PDFUtil.getChildKey(annotationContents, "/N");
        if (apStreamKey != -1) {
          appearanceStreams.addElement(new Integer(apStreamKey));
        } else {
          appearanceStreams.addElement(new Integer(-1));
        }
      } else {
        appearanceStreams.addElement(new Integer(-1));
      }
    }

    return appearanceStreams;
  }

  /**
   * Creates a new top level XForm object to apply a particular template
   * to a particular page
   * @param childXObjects - Vector of XObjects that get added to top level
   * XObject as children XObjects
   * @param xObjBounds - Bounds for the xObjects
   * @param resourcesEntry - Resources dictionary key entry
   * @param objectDictionary
   */
  protected Integer createTopLevelXObject(Vector childXObjects,
    float[] xObjBounds, String resourcesEntry,
    PDFObjectDictionary objectDictionary) {
    Hashtable objectStorage = objectDictionary.getObjectStorage();
    Vector objectNumbers = objectDictionary.getObjectNumbers();
    Vector allocFlags = objectDictionary.getAllocFlags();

    int lastKey = ((Integer)objectNumbers.lastElement()).intValue();
    int xObjKey = lastKey + 1;
    StringBuffer resourcesBuffer = new StringBuffer(resourcesEntry);

    // create stream
    StringBuffer streamBuffer = new StringBuffer();
    String compressedStream = null;

    // Child streams are concatenated in page content order. Each child is deleted right after its
    // data is read, so this call takes ownership of the passed keys.
    for (int i = 0; i < childXObjects.size(); i++) {
      Integer childKey = (Integer)childXObjects.elementAt(i);
      String uncompressedStream =
        PDFUtil.getUncompressedStreamData(childKey, objectStorage);

      streamBuffer.append(uncompressedStream);

      // now remove the object cause you no longer need it
      PDFUtil.cleanObject(childKey, objectNumbers, allocFlags, objectStorage);
    }

    // ISO-8859-1 maps each byte to one char, so the string length written as /Length equals the
    // compressed byte count.
    try {
      compressedStream =
        new String(DeflateFilter.deflate(streamBuffer.toString().getBytes("iso-8859-1")),
              "iso-8859-1");
    } catch (UnsupportedEncodingException uee) {}

    StringBuffer xObjBuffer = new StringBuffer();

    xObjBuffer.append(xObjKey);
    xObjBuffer.append(" 0 obj<<");
    xObjBuffer.append(XOBJECT_HEADER);
    xObjBuffer.append("/BBox[");
    for (int i = 0; i < xObjBounds.length; i++) {
      xObjBuffer.append(PDFUtil.roundValueToTwoDigits(xObjBounds[i]));
      if (i != xObjBounds.length - 1) {
        xObjBuffer.append(" ");
      }
    }
    xObjBuffer.append("]");
    xObjBuffer.append("/Length ");
    xObjBuffer.append(compressedStream.length());
    // resourcesEntry is copied into the XObject so the template content keeps resolving its fonts
    // and images after the template page is removed.
    xObjBuffer.append(resourcesBuffer.toString());
    xObjBuffer.append("/Filter/FlateDecode");
    xObjBuffer.append(">>");
    xObjBuffer.append("stream\r");
    xObjBuffer.append(compressedStream);
    xObjBuffer.append("\r");
    xObjBuffer.append("endstream\r");

    xObjBuffer.append("endobj\r");

    FormUtil.addNewObject(xObjBuffer.toString(), objectDictionary);

    return new Integer(xObjKey);
  }

  /**
   * Adds given extgstate to a page
   * @param newExtGStateKey - Int
   * @param pageKey - Int
   * @param objectDictionary
   * @return String representing new ExtGState name added to page resources
   */
  protected String addExtGState(Integer newExtGStateKey, Integer pageKey,
                                PDFObjectDictionary objectDictionary) {
    // Inserts "name ref" into an existing /ExtGState dictionary right after its "<<". If none
    // exists, a whole /ExtGState<<...>> entry is inserted after the first "<<" of the resources,
    // whether those resources are an indirect object or inline in the page. Returns the generated
    // /GS name.
    Hashtable objectStorage = objectDictionary.getObjectStorage();
    String pageObj =
      (String)objectStorage.get(pageKey);
    StringBuffer pageBuffer = new StringBuffer(pageObj);

    int resourcesKey = PDFUtil.getChildKey(pageObj, "/Resources");
    String newExtGStateName = "/GS" + PDFUtil.getPseudoID();
    StringBuffer newExtGStateEntry = new StringBuffer(newExtGStateName);

    String extGStateRef =
      PDFUtil.getObjectRef(newExtGStateKey, objectDictionary);

    newExtGStateEntry.append(" ");
    newExtGStateEntry.append(extGStateRef);

    int insertionPoint = 0;
    Integer insertionKey = null;
    StringBuffer dataBuffer = null;

    if (resourcesKey != -1) {
      String resourcesObj =
        (String)objectStorage.get(new Integer(resourcesKey));

      // see if /ExtGState is already in the resources entry
      int indexOfExtGState = resourcesObj.indexOf("/ExtGState");
      insertionKey = new Integer(resourcesKey);
      dataBuffer = new StringBuffer(resourcesObj);

      if (indexOfExtGState != -1) {
        int startDict = resourcesObj.indexOf("<<", indexOfExtGState+10);
        insertionPoint = startDict + 2;
      } else {
        // create whole ExtGState entry
        int startOfDicts = resourcesObj.indexOf("<<");

        StringBuffer entireXObj = new StringBuffer("/ExtGState<<");
        entireXObj.append(newExtGStateEntry.toString());
        entireXObj.append(">>");

        insertionPoint = startOfDicts + 2;
        newExtGStateEntry = entireXObj;
      }
    } else {
      // Inline resources: the search starts after "/Resources" (10 chars) so only this page's
      // resources dictionary is matched.
      int indexOfResources = pageObj.indexOf("/Resources");

      int indexOfXObjects =
        pageObj.indexOf("/ExtGState", indexOfResources+10);

      insertionKey = pageKey;
      dataBuffer = pageBuffer;

      if (indexOfXObjects != -1) {
        int startDict = pageObj.indexOf("<<", indexOfXObjects+10);
        insertionPoint = startDict + 2;
      } else {
        // create whole ExtGState entry
        int startOfDicts = pageObj.indexOf("<<", indexOfResources+10);

        StringBuffer entireExtGState = new StringBuffer("/ExtGState<<");
        entireExtGState.append(newExtGStateEntry.toString());
        entireExtGState.append(">>");

        insertionPoint = startOfDicts + 2;
        newExtGStateEntry = entireExtGState;
      }
    }

    dataBuffer = VersionUtil.replace(dataBuffer,
                                     insertionPoint,
                                     insertionPoint,
                                     newExtGStateEntry.toString());

    objectStorage.put(insertionKey, dataBuffer.toString());

    return newExtGStateName;
  }

  /**
   * Gets the transformation matrix to apply to the template's contents
   * in relation to the destination page.  Values are pseudo-centered
   * on the page
   * @param pageKey - Page key of the template page
   * @param pageBounds - Page bounds of the template page
   * @param targetKey - Page key of the destination page
   * @param targetBounds - Page bounds of the destination page
   * @param extraRotation - Extra rotation amount to add onto rotation of
   * original template
   * @param objectDictionary
   * @return - transformation matrix
   */
  protected float[] getTransformationMatrix(Integer pageKey,
                                            float[] pageBounds,
                                            Integer targetKey,
                                            float[] targetBounds,
                                            int extraRotation,
                                            PDFObjectDictionary objectDictionary) {
    Hashtable objectStorage = objectDictionary.getObjectStorage();
    float[] transformationMatrix = new float[6];
    int targetRotate = PDFUtil.getRotationForPage(targetKey, objectStorage);
    int rotation = PDFUtil.getRotationForPage(pageKey, objectStorage);

    float pageWidth = pageBounds[2] - pageBounds[0];
    float pageHeight = pageBounds[3] - pageBounds[1];

    float targetWidth = targetBounds[2] - targetBounds[0];
    float targetHeight = targetBounds[3] - targetBounds[1];

    transformationMatrix[0] = 1;
    transformationMatrix[1] = 0;
    transformationMatrix[2] = 0;
    transformationMatrix[3] = 1;
    // Example: a 612x792 template at origin onto a 792x612 target gives e = (792-612)/2 = 90 and f
    // = (612-792)/2 = -90.
    transformationMatrix[4] =
      ((targetWidth - pageWidth)/2) - (pageBounds[0]);
    transformationMatrix[5] =
      ((targetHeight - pageHeight)/2) - (pageBounds[1]);

    // take into account the rotation values
    rotation = rotation - targetRotate;
    rotation = rotation + extraRotation;

    // The angle is brought into the range 0-359. Example: template 0, target 90, extra 0 gives
    // -90, which becomes 270.
    if (rotation < 0) {
      rotation +=360;
    }
    rotation = rotation % 360;

    if (rotation != 0) {
      if (rotation == 90) {
        transformationMatrix[0] = 0;
        transformationMatrix[1] = -1;
        transformationMatrix[2] = 1;
        transformationMatrix[3] = 0;
        // For a 90-degree turn the template's height runs along the target's width. The
        // translation adds pageWidth to f because the rotation maps x onto negative y. Example:
        // 612x792 onto 792x612 gives e = 0 and f = 612.
        transformationMatrix[4] =
          ((targetWidth - pageHeight)/2) - (pageBounds[1]);
        transformationMatrix[5] =
          pageWidth + (((targetHeight - pageWidth)/2) - (pageBounds[0]));
      } else if (rotation == 180) {
        transformationMatrix[0] = -1;
        transformationMatrix[1] = 0;
        transformationMatrix[2] = 0;
        transformationMatrix[3] = -1;
        // A 180-degree turn flips both axes, so a full page width and height are added back to
        // keep the content on the page.
        transformationMatrix[4] =
          pageWidth + (((targetWidth - pageWidth)/2) - (pageBounds[0]));
        transformationMatrix[5] =
          pageHeight + (((targetHeight - pageHeight)/2) - (pageBounds[1]));
      } else if (rotation == 270) {
        transformationMatrix[0] = 0;
        transformationMatrix[1] = 1;
        transformationMatrix[2] = -1;
        transformationMatrix[3] = 0;
        // For 270 degrees, pageHeight is added to e because the rotation maps y onto negative x.
        transformationMatrix[4] =
          pageHeight + (((targetWidth - pageHeight)/2) - (pageBounds[1]));
        transformationMatrix[5] =
          ((targetHeight - pageWidth)/2) - (pageBounds[0]);
      }
    }

    return transformationMatrix;
  }

  /**
   * Creates a vector of annotation names that are used for naming
   * the new annotations to add to a page's contents
   * @param annotXObjects - Vector of annotation xobjects (Ints) (or -1 if
   * there is no appearance stream for a particular annotation key)
   */
  protected Vector createAnnotationNames(Vector annotXObjects) {
    // Names are "/An" plus the index in annotXObjects. Entries without an appearance stream get ""
    // so all parallel vectors keep the same positions.
    Vector names = new Vector(1);
    for (int i = 0; i < annotXObjects.size(); i++) {
      if (!annotXObjects.elementAt(i).equals(new Integer(-1))) {
        names.addElement("/An" + i);
      } else {
        // add an empty string so that can still use the same ordering
        // when we create new content stream
        names.addElement("");
      }
    }

    return names;
  }

  /**
   * Adds annotation xobjects to a page's /Resources /XObject entry
   * @param annotXObjects - Vector of annotation XObjects
   * @param annotXObjNames - Vector of annotation object names
   * @param pageKey - Integer of page key
   */
  protected void addAnnXObjsForPage(Vector annotXObjects,
                                    Vector annotXObjNames,
                                    Integer pageKey,
                                    PDFObjectDictionary objectDictionary) {
    // Adds the "/AnN ref" entries right after the "<<" of the page's /XObject dictionary. This
    // runs after PDFUtil.addXObjectToPage on the same page.
    Hashtable objectStorage = objectDictionary.getObjectStorage();
    String pageObj =
      (String)objectStorage.get(pageKey);
    StringBuffer pageBuffer = new StringBuffer(pageObj);
    StringBuffer newXObjBuffer = new StringBuffer();
    int resourcesKey = PDFUtil.getChildKey(pageObj, "/Resources");

    // now get refs to new xobjs
    for (int i = 0; i < annotXObjects.size(); i++) {
      String annotName = (String)annotXObjNames.elementAt(i);

      if (!annotName.equals("")) {
        Integer annotKey = (Integer)annotXObjects.elementAt(i);
        String annotRef = PDFUtil.getObjectRef(annotKey, objectDictionary);

        newXObjBuffer.append(annotName);
        newXObjBuffer.append(" ");
        newXObjBuffer.append(annotRef);
      }
    }

    int insertionPoint = 0;

    // now that have the xobject entry string, determine where to insert it
    if (resourcesKey != -1) {
      String resourcesObj =
        (String)objectStorage.get(new Integer(resourcesKey));
      StringBuffer resourcesBuffer = new StringBuffer(resourcesObj);

      // find /XObject within resources
      int indexOfXObjects = resourcesObj.indexOf("/XObject");

      // find index of beginning of dictionary
      int startDict = resourcesObj.indexOf("<<", indexOfXObjects+8);
      insertionPoint = startDict + 2;

      resourcesBuffer =
        VersionUtil.replace(resourcesBuffer, insertionPoint, insertionPoint,
                            newXObjBuffer.toString());
      objectStorage.put(new Integer(resourcesKey), resourcesBuffer.toString());
    } else {
      // find index of /XObject within contents
      int indexOfXObjects = pageObj.indexOf("/XObject");

      // find index of beginning of dictionary
      int startDict = pageObj.indexOf("<<", indexOfXObjects+8);
      insertionPoint = startDict + 2;

      pageBuffer =
        VersionUtil.replace(pageBuffer, insertionPoint, insertionPoint,
                            newXObjBuffer.toString());
      objectStorage.put(pageKey, pageBuffer.toString());
    }
  }

  /**
   * Removes the given set of annotations
   * @param annotationKeys - Vector of annotation keys (ints)
   */
  protected void removeAnnotations(Vector annotationKeys,
                                   PDFObjectDictionary objectDictionary) {
    for (int i = 0; i < annotationKeys.size(); i++) {
      Integer annotationKey = (Integer)annotationKeys.elementAt(i);

      PDFUtil.cleanObject(annotationKey, objectDictionary);
    }
  }

  /**
   * Creates a new content stream that gets placed into dest page's Contents
   * @param xObjName - Top level XObject to invoke
   * @param annotationNames - Vector of names for annotaton XObjects
   * @param annotationBounds - Vector of annotation bounds
   * @param transformationMatrix - Matrix to use for applying the
   * transformation to
   * the XObject
   * @param extGStateName - ExtGState to use (may be null if none specified)
   * @param objectDictionary
   * @return Integer object of newly created contentstream
   */
  protected Integer createNewContentStream(String xObjName,
    Vector annotationNames,
    Vector annotationBounds,
    float[] transformationMatrix,
    String extGStateName,
    PDFObjectDictionary objectDictionary) {
    // The content is wrapped in q/Q so the gs and cm operators do not leak into the page's
    // existing content. Annotation appearances are drawn before the main XObject, each in its own
    // q/Q.
    Vector objectNumbers = objectDictionary.getObjectNumbers();
    int lastKey = ((Integer)objectNumbers.lastElement()).intValue();
    int contentStreamKey = lastKey + 1;
    String compressedStream = null;
    StringBuffer streamBuffer = new StringBuffer();

    streamBuffer.append("q\r");

    if (extGStateName != null) {
      streamBuffer.append(extGStateName);
      streamBuffer.append(" gs\r");
    }

    if (transformationMatrix != null) {
      for (int i = 0; i < transformationMatrix.length; i++) {
        streamBuffer.append(PDFUtil.roundValueToTwoDigits(transformationMatrix[i]));
        streamBuffer.append(" ");
      }

      streamBuffer.append("cm\r");
    }

    // add annotations to the page - which annotations to add are stored in
    // names - if the associated name is empty then that annotation
    // is skipped
    for (int i = 0; i < annotationNames.size(); i++) {
      String annotName = (String)annotationNames.elementAt(i);

      if (!annotName.equals("")) {
        // annotationNames and annotationBounds are parallel by index. Empty names keep the
        // positions aligned.
        double[] annotBounds = (double[])annotationBounds.elementAt(i);

        // translate the origin to the current annotation
        streamBuffer.append("q");
        streamBuffer.append("\r");
        // Moves the origin to the annotation rectangle's lower-left corner before drawing its
        // appearance stream.
        streamBuffer.append("1 0 0 1 ");
        streamBuffer.append(annotBounds[0]);
        streamBuffer.append(" ");
        streamBuffer.append(annotBounds[1]);
        streamBuffer.append(" cm\r");
        streamBuffer.append(annotName);
        streamBuffer.append(" Do");
        streamBuffer.append("\r");

        streamBuffer.append("Q\r");
      }
    }

    streamBuffer.append(xObjName);
    streamBuffer.append(" Do\r");

    streamBuffer.append("Q\r");

    try {
      compressedStream =
        new String(DeflateFilter.deflate(streamBuffer.toString().getBytes("iso-8859-1")),
              "iso-8859-1");
    } catch (UnsupportedEncodingException uee) {}

    StringBuffer contentBuffer = new StringBuffer();

    contentBuffer.append(contentStreamKey);
    contentBuffer.append(" 0 obj<<");
    contentBuffer.append("/Filter/FlateDecode");
    contentBuffer.append("/Length ");
    contentBuffer.append(compressedStream.length());
    contentBuffer.append(">>");
    contentBuffer.append("stream\r");
    contentBuffer.append(compressedStream);
    contentBuffer.append("\r");
    contentBuffer.append("endstream\r");

    contentBuffer.append("endobj\r");

    FormUtil.addNewObject(contentBuffer.toString(), objectDictionary);

    return new Integer(contentStreamKey);
  }

  /**
   * Creates a new ExtGState object to apply transparency if necessary
   * @param transparency
   * @param objectDictionary
   * @return Integer object of created ExtGState
   */
  protected Integer createExtGState(double transparency,
    Vector objectNumbers, PDFObjectDictionary objectDictionary) {
    // Key is the last object number plus one, as in createTopLevelXObject. /ca and /CA both take
    // the value, so fill and stroke share the same opacity.
    int lastKey = ((Integer)objectNumbers.lastElement()).intValue();
    int extGStateKey = lastKey + 1;
    StringBuffer extGStateBuffer = new StringBuffer();

    extGStateBuffer.append(extGStateKey);
    extGStateBuffer.append(" 0 obj");
    extGStateBuffer.append("<</Type/ExtGState/ca ").
      append(transparency).append("/CA ").append(transparency).append(">>");
    extGStateBuffer.append("\r");
    extGStateBuffer.append("endobj");
    extGStateBuffer.append("\r");

    FormUtil.addNewObject(extGStateBuffer.toString(), objectDictionary);

    return new Integer(extGStateKey);
  }

  /**
   * Gets the page table associated with the page number field to use
   * (either @pagenum@ or @pagetotal@).  Creates a new font/fontdef
   * object as well if necessary
   * @param targetName - Name of the field (@pagenum@ or @pagetotal@)
   * @param pageBounds - Page bounds of the template page
   * @param transformationMatrix - Transformation matrix to use on field
   * @param pdfParser
   */
  protected Hashtable getPageTable(String targetName,
                                   float[] pageBounds,
                                   float[] transformationMatrix,
                                   PDFParser pdfParser)
    throws Exception {
    PDFObjectDictionary objectDictionary = pdfParser.getPDFObjectDictionary();
    Hashtable allFieldInfo = pdfParser.getFormCollector().getFieldInfo();
    // Returns null when the template has no field with this name, and the caller then skips that
    // field. Only the first widget of the field is used for position.
    Hashtable pnTable = (Hashtable)allFieldInfo.get(targetName);

    if (pnTable != null) {
      // convert the coordinate system from bottom left of template
      // to top left of content
			Vector widgetKeys = (Vector) pnTable.get("WidgetKeys");
			Integer widgetKey = (Integer) widgetKeys.elementAt(0);
      String[] coord = FormUtil.getRectangle(
			FormUtil.getRectArray(widgetKey, pdfParser.getObjectStorage()));
      float[] bbox = new float[4];

      for (int i = 0; i < 4; i++) {
        bbox[i] = Float.valueOf(coord[i]).floatValue();
      }

      String fontBaseName = (String)pnTable.get("BaseFontName");
      String pageInitialValue = (String)pnTable.get("FieldValue");
      String pageAdobeType1FontName = null;
      // Defaults: font size 10 when the field reports 0, and value "1" when the field has none.
      float pageFontSize = 10;
      Type1FontDef type1FontDef;
      FontController fontFactory;

      fontFactory = new FontController();

      if (pageInitialValue == null) {
        pageInitialValue = "1";
      }

      if (fontFactory.isAdobeType1Font(fontBaseName)) {
        pageAdobeType1FontName = fontBaseName;
      } else {
        pageAdobeType1FontName = "Courier";
      }

      Integer fontSize = (Integer)pnTable.get("FontSize");
      if (fontSize.intValue() != 0) {
        pageFontSize = (float)fontSize.intValue();
      }

      type1FontDef = new Type1FontDef();

      String fontName = FPUtil.getAvailableFontName(pdfParser);

      Vector objectNumbers = pdfParser.getObjectNumbers();
      // The encoding object is allocated before the font object, and each call takes the next free
      // number.
      Integer encKey = FormUtil.getNextObjectNo(objectNumbers);
      FormUtil.addNewObject(type1FontDef.getEncodingDef(encKey.toString()),
                            objectDictionary);

      Integer fontKey = FormUtil.getNextObjectNo(objectNumbers);
      String fontContents =
        type1FontDef.getFontDef(pageAdobeType1FontName, fontName, fontKey.toString());
      FormUtil.addNewObject(fontContents, objectDictionary);

      Hashtable objectStorage = objectDictionary.getObjectStorage();
      // The field rectangle's lower-left corner is translated into the page's coordinate space
      // using the same matrix as the overlay.
      float[] translationMatrix = FPUtil.getTransNumbers(bbox[0], bbox[1]);
      float[] newMatrix =
        FPUtil.productMatrix(translationMatrix, transformationMatrix);

      Integer pageKey = (Integer)pnTable.get("PageKey");
      int pageRotation = PDFUtil.getRotationForPage(pageKey, objectStorage);
      float width = bbox[2] - bbox[0];
      float height = bbox[3] - bbox[1];

      // rotate the matrix and then move the page number text box
      // back to original spot
      if (pageRotation == 90) {
        float[] rotationMatrix = FPUtil.getRotateNumbers(pageRotation);

        newMatrix = FPUtil.productMatrix(rotationMatrix, newMatrix);
        translationMatrix = FPUtil.getTransNumbers(-height, 0);
        newMatrix = FPUtil.productMatrix(newMatrix, translationMatrix);
      } else if (pageRotation == 180) {
        float[] rotationMatrix = FPUtil.getRotateNumbers(pageRotation);

        newMatrix = FPUtil.productMatrix(rotationMatrix, newMatrix);
        translationMatrix = FPUtil.getTransNumbers(-width, -height);
        newMatrix = FPUtil.productMatrix(newMatrix, translationMatrix);
      } else if (pageRotation == 270) {
        float[] rotationMatrix = FPUtil.getRotateNumbers(pageRotation);

        newMatrix = FPUtil.productMatrix(rotationMatrix, newMatrix);
      }

      Hashtable pageNumberTable = new Hashtable();
      pageNumberTable.put("BaseFontName", pageAdobeType1FontName);
      pageNumberTable.put("FontName", fontName);
      pageNumberTable.put("FontSize", new Float(pageFontSize));
      pageNumberTable.put("FieldValue", pageInitialValue);
      pageNumberTable.put("pageNumberStartIdx", "0");
      pageNumberTable.put("FontKey", fontKey);
      pageNumberTable.put("pageNumberMatrix", newMatrix);
      pageNumberTable.put("pageNumberStartPos", coord);

      return pageNumberTable;
    }

    return null;
  }

  /**
   * Adds the page number field objects to the contentstream
   * @param pageNumberTable - Table of info for the page number field.  Gets
   * passed along to Contents.
   * @param pageTotalTable - Contains table of info for page total field. If
   * null, get's ignored.  Gets passed along to contents.
   * @param pdfParser
   */
  protected void addPageNumbers(Hashtable pageNumberTable,
                                Hashtable pageTotalTable,
                                PDFParser pdfParser)
    throws Exception {
    // Nothing is added without a page number field. A total field alone is ignored.
    if (pageNumberTable != null) {
      if (pageTotalTable == null) {
        pdfParser.getContentsUtil().addPageNumbers(pageNumberTable);
      } else {
        pdfParser.getContentsUtil().addPageNumbers(pageNumberTable, pageTotalTable);
      }
    }
  }

  /**
   * Actually does the overlay of the template pages according to the
   * desired interweave technique - i.e. page 1 of the template collides
   * with page 1 of the main document, page 2 with page 2, etc...
   * @param tmpFilePath - temporary file containing merged document
   * @return PDFParser object associated with the overlayed document
   * @throws Exception
   */
  protected PDFParser interweaveTemplatePages(String tmpFilePath)
    throws Exception {
    PDFParser pdfParser = new PDFParser(tmpFilePath);

    return interweaveTemplatePages(pdfParser);
  }

  /**
   * Overlays each template page onto the main-document page at the same position. The merged
   * parser holds all template pages first, then all document pages, so the two halves must be the
   * same size. Example: 3 template + 3 document pages gives 6 pages, indices 0-2 template and 3-5
   * document.
   */
  protected PDFParser interweaveTemplatePages(PDFParser pdfParser)
    throws Exception {
    // get number of pages for the document
    int totalPageCount = PDFUtil.getPageCount(pdfParser);

    // Any nonzero remainder means the template and document halves cannot pair one-to-one.
    double remainder = Math.IEEEremainder(totalPageCount, 2);

    if (remainder != 0) {
      throw
        new Error("Cannot interweave overlay template with pdf input, " +
                  "combined number of pages is odd!");
    }

    int templatePageCount = totalPageCount / 2;

    // The output stream is cleared so the per-page overlay calls do not write and close it. The
    // document is written only once, after the last template page is applied.
    OutputStream saveOutputStream = mOutputStream;

    mOutputStream = null;

    // Each overlayTemplatePage call removes the template page at index 0, so every later page
    // shifts down by one. Reusing the same index therefore reaches the next document page each
    // time. Example with 3+3 pages: iteration 1 puts template 1 on index 3 (document page 1).
    // After removal, index 3 is document page 2, and then document page 3.
    int documentPage = templatePageCount;

    for (int i = 0; i < templatePageCount; i++) {
      pdfParser = overlayTemplatePage(pdfParser, documentPage, documentPage);
    }

    if (saveOutputStream != null) {
      PDFWriter pdfWriter = new PDFWriter(pdfParser);
      pdfWriter.generate(saveOutputStream);
      saveOutputStream.flush();
      saveOutputStream.close();
    }

    return pdfParser;
  }

  /**
   * Actually does the overlay of the template page
   * @param tmpFilePath - temporary file containing merged document
   * @param startPage - First page to overlay the template page onto
   * @param endPage - Last page to overlay the template page onto
   * @return PDFParser object associated with the overlayed document
   * @throws Exception
   */
  protected PDFParser overlayTemplatePage(String tmpFilePath,
                                          int startPage,
                                          int endPage)
    throws Exception {
    PDFParser pdfParser = new PDFParser(tmpFilePath);

    return overlayTemplatePage(pdfParser, startPage, endPage);
  }

  /**
   * Applies the first page of the merged parser (the template) to pages startPage..endPage, then
   * removes the template page. Page indices count the template page as 0, so -1 for startPage
   * means 1, the first document page. -1 for endPage means the last page.
   */
  protected PDFParser overlayTemplatePage(PDFParser pdfParser,
                                          int startPage,
                                          int endPage)
    throws Exception {
    Hashtable objectStorage = pdfParser.getObjectStorage();
    PDFObjectDictionary objectDictionary = pdfParser.getPDFObjectDictionary();
    Vector objectNumbers = pdfParser.getObjectNumbers();
    Integer catalogKey = pdfParser.getRootKey();
    Vector pageKeys =
      FormUtil.getPageKeys(catalogKey, objectStorage);

    // take first page from vector of page keys and overlay template
    // on top of content
    Integer templatePageKey = (Integer)pageKeys.elementAt(0);
    String resourcesEntry =
      PDFUtil.getResourcesForPage(templatePageKey, objectStorage);

    // strip out any "\n"'s in the resources entry
    resourcesEntry = PDFUtil.replace(resourcesEntry, "\n", "");

    // fix up the /ProcSet entry in resourcesEntry
    resourcesEntry = PDFUtil.replaceProcSet(resourcesEntry);

    float[] templatePageBounds =
      PDFUtil.getPageBounds(templatePageKey, objectDictionary);
    Vector xObjects =
      PDFUtil.getContentsForPage(templatePageKey, objectDictionary);

    Vector allAnnotationKeys =
      PDFUtil.getAnnotationKeysForPage(templatePageKey, objectDictionary);

    // filter out Subtype/Link objects so they can be added to page's
    // once overlay gets applied
    Vector linkAnnotations =
      filterOutLinkAnnotations(allAnnotationKeys, objectDictionary);

    // remove page numbering from annotations so that don't get appearance
    // streams for them or get added to page after overlay gets applied
    Vector annotationKeys =
      filterPageNumberingAnnotations(allAnnotationKeys, objectDictionary);
    Vector annotationBounds =
      PDFUtil.getRectBoundsForKeys(annotationKeys, objectDictionary);
    Vector annotationStreams =
      getAppearanceStreams(annotationKeys, objectDictionary);
    Vector annotationNames =
      createAnnotationNames(annotationStreams);

    // Builds one shared XObject from the template's content streams. The original content objects
    // are deleted inside this call, so the template page must not be used for drawing afterwards.
    Integer topLevelXObjKey =
      createTopLevelXObject(xObjects, templatePageBounds, resourcesEntry,
                            objectDictionary);

    // create the extgstate just once for all pages
    Integer newExtGStateKey =
      createExtGState(mTransparency, objectNumbers, objectDictionary);

    if (startPage == -1) {
      startPage = 1;
    }

    if (endPage == -1) {
      endPage = pageKeys.size()-1;
    }

    // the transformation matrix of the last overlaid page is used
    // for the page numbering fields
    float[] transformationMatrix = null;

    for (int currentPage = startPage; currentPage <= endPage; currentPage++) {
      Integer overlayDestPageKey = (Integer)pageKeys.elementAt(currentPage);

      float[] overlayDestPageBounds =
        PDFUtil.getPageBounds(overlayDestPageKey, objectDictionary);

      // Recomputed per page because target pages may differ in size and /Rotate.
      transformationMatrix =
        getTransformationMatrix(templatePageKey, templatePageBounds,
                                overlayDestPageKey, overlayDestPageBounds,
                                mRotation, objectDictionary);

      // now add the XObject to the page, get back name
      String newXObjName =
        PDFUtil.addXObjectToPage(overlayDestPageKey, topLevelXObjKey, objectDictionary);

      // Added on every page, even at full opacity (1.0), so the content stream always has a gs
      // name to reference.
      String newExtGStateName =
        addExtGState(newExtGStateKey, overlayDestPageKey, objectDictionary);

      Integer newContentStreamKey =
        createNewContentStream(newXObjName, annotationNames, annotationBounds,
                               transformationMatrix, newExtGStateName,
                               objectDictionary);

      PDFUtil.addContentToPage(overlayDestPageKey, newContentStreamKey,
                               mOverlayOnTop, objectDictionary);

      // now add the appearance streams from the template page to the
      // overlay target if needed
      addAnnXObjsForPage(annotationStreams, annotationNames,
                         overlayDestPageKey, objectDictionary);

      // now handle linking annotations if necessary
      if (!linkAnnotations.isEmpty()) {
        PDFUtil.addAnnotationsToPage(overlayDestPageKey, linkAnnotations,
                                     transformationMatrix, objectDictionary);
      }
    }

    // handle page numbers
    Hashtable pageNumberTable =
      getPageTable("@pagenum@", templatePageBounds,
                   transformationMatrix, pdfParser);
    Hashtable pageTotalTable =
      getPageTable("@pagetotal@", templatePageBounds,
                   transformationMatrix, pdfParser);

    // now remove any annotations from pages in pdf document
    removeAnnotations(allAnnotationKeys, objectDictionary);
    removeAnnotations(linkAnnotations, objectDictionary);

    // now that done overlaying the page, remove it from the pdf
    PDFUtil.removePage(templatePageKey, objectDictionary);

    // now make sure that no form fields in the root need to be removed
    PDFUtil.removeFormFields(catalogKey, objectDictionary);

    // now that done removing the page, add page numbers for content
    addPageNumbers(pageNumberTable, pageTotalTable, pdfParser);

    // now write out the document if need be
    if (mOutputStream != null) {
      PDFWriter pdfWriter = new PDFWriter(pdfParser);
      pdfWriter.generatePDF(mOutputStream);
      mOutputStream.flush();
      mOutputStream.close();
    }

    return pdfParser;
  }

  /**
   * Same flow as process, but merges with an already parsed main document instead of a temporary
   * file.
   */
  protected PDFParser processWithPDFParser()
    throws Exception
  {
    PropertyManager propManager = new PropertyManager();

    propManager.setConfig(mConfig);

    Properties runtimeProperties = propManager.getRuntimeProperties();

    checkTmpDir(runtimeProperties);

    PDFParser pdfParser = null;

    try {

      pdfParser =
        mergeWithPDFParser(mOverlayTemplate, mMainPDFParser);

      if (mInterweave) {
        pdfParser = interweaveTemplatePages(pdfParser);
      } else {
        pdfParser = overlayTemplatePage(pdfParser, mStartPage, mEndPage);
      }
    } catch (Exception e) {
      // init resets all settings and streams, so a reused instance must be configured again, both
      // on failure and on success.
      init();

      throw e;
    }

    init();

    return pdfParser;
  }

  /**
   * Does the stamping of the pdf template on top of the pdf content
   * given content
   * @throws Exception
   */
  public PDFParser process()
    throws Exception {
    PropertyManager propManager = new PropertyManager();

    propManager.setConfig(mConfig);

    Properties runtimeProperties = propManager.getRuntimeProperties();
    checkTmpDir(runtimeProperties);

    String tmpFilePath = null;
    PDFParser pdfParser = null;

    try {
      // The temporary file is deleted once parsing and overlay finish or fail. The returned parser
      // must not need it afterwards.
      tmpFilePath = merge(mOverlayTemplate, mMainDocument);

      if (mInterweave) {
        pdfParser = interweaveTemplatePages(tmpFilePath);
      } else {
        pdfParser = overlayTemplatePage(tmpFilePath, mStartPage, mEndPage);
      }
    } catch (Exception e) {
      if (tmpFilePath != null) {
        // delete the tmp file
        (new File(tmpFilePath)).delete();
      }

      init();

      throw e;
    }

    // delete the temporary file
    (new File(tmpFilePath)).delete();

    init();

    return pdfParser;
  }

  /**
   * Prints the command line usage
   */
  protected static void printUsage() {
    Logger.log("Usage: java oracle.xdo.common.pdf.util.PDFOverlay " +
               "[-tmp <temp dir>] " +
               "[-transparency <value between 0 and 1>] " +
               "[-startPage <start page number> " +
               "-endPage <end page number>] " +
               "[-overlayOnTop <true or false>] " +
               "-out <output PDF> -template <PDF overlay template> " +
               "-document <main PDF document>",
               5);
    Logger.log("-out < file>: Filename of output pdf", 5);
    Logger.log("-template < file>: Filename of the overlay pdf template",
               5);
    Logger.log("-document < file>: Filename of document pdf for which the template gets applied",
               5);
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
   * Executable to apply pdf overlay template onto pdf document
   * @param args
   */
  public static void main(String[] args) {
    PDFOverlay pdfOverlay = new PDFOverlay();
    Properties config = new Properties();
    Hashtable argMapping = new Hashtable(4);

    for (int i = 0; i < args.length; i++) {
      String arg = args[i];

      // Every "-name" is paired with the argument that follows it.
      if (arg.startsWith("-")) {
        String key = arg.substring(1);
        String value = args[i+1];

        argMapping.put(key, value);
      }
    }

    String tmp = (String)argMapping.get("tmp");
    if (tmp != null) {
      config.put("system-temp-dir", tmp);
    }

    String out = (String)argMapping.get("out");
    String template = (String)argMapping.get("template");
    String document = (String)argMapping.get("document");
    String transparency = (String)argMapping.get("transparency");
    String startPage = (String)argMapping.get("startPage");
    String endPage = (String)argMapping.get("endPage");
    String overlayOnTop = (String)argMapping.get("overlayOnTop");
    String rotate = (String)argMapping.get("rotate");
    String interweave = (String)argMapping.get("interweave");

    if (transparency != null) {
      pdfOverlay.setTransparency((new Double(transparency)).doubleValue());
    }

    if (startPage != null) {
      pdfOverlay.setStartPage(Integer.parseInt(startPage));
    }

    if (endPage != null) {
      pdfOverlay.setEndPage(Integer.parseInt(endPage));
    }

    // Only the exact strings "false" and "true" change these flags. Any other value keeps the
    // default.
    if ((overlayOnTop != null) && (overlayOnTop.equals("false"))) {
      pdfOverlay.setOverlayOnTop(false);
    }

    if (rotate != null) {
      pdfOverlay.setRotation(Integer.parseInt(rotate));
    }

    if ((interweave != null) && interweave.equals("true")) {
      pdfOverlay.setInterweave(true);
    }

    if ((out == null) || (template == null) || (document == null)) {
      Logger.log("Invalid arguments", 5);
      printUsage();
    } else {
      FileOutputStream outStream = null;
      FileInputStream templateStream = null;
      FileInputStream documentStream = null;

      try {
        outStream = new FileOutputStream(out);
        templateStream = new FileInputStream(template);
        documentStream = new FileInputStream(document);

        pdfOverlay.setConfig(config);
        pdfOverlay.setOutputStream(outStream);
        pdfOverlay.setOverlayTemplate(templateStream);
        pdfOverlay.setMainDocument(documentStream);
        pdfOverlay.process();
        outStream.flush();
      } catch (Exception e) {
        Logger.log(e);
      } finally {
        if (outStream != null) {
          try {
            outStream.close();
          } catch (Exception ioe) {}
        }

        if (templateStream != null) {
          try {
            templateStream.close();
          } catch (Exception ioe) {}
        }

        if (documentStream != null) {
          try {
            documentStream.close();
          } catch (Exception ioe) {}
        }
      }
    }
  }
}
