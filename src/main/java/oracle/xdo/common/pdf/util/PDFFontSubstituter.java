/*
 * Replaces fonts in a parsed PDF with TrueType, custom Type 1 or core Type 1 fonts chosen by
 * configuration, then writes out the changed document. A substituter wraps a PDFParser that it
 * builds from a stream or path, or that the caller supplies. It keeps only the substitution, width
 * and password settings. process() first checks the passwords against the /Encrypt dictionary. It
 * then collects every object whose dictionary /Type starts with /Font, and for each one whose
 * decoded /BaseFont name has a mapping, an inner PDFFont rewrites the object text in the parser's
 * shared object storage. Embedded font files, descriptors and widths arrays are cached in
 * hashtables, so fonts mapped to the same file reuse object numbers. Calls go construct, setConfig
 * as needed, process, outputTo, then close.
 */
package oracle.xdo.common.pdf.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.xdo.common.font.BaseFont;
import oracle.xdo.common.font.PFBFontParser;
import oracle.xdo.common.font.TrueTypeFont;
import oracle.xdo.common.font.Type1CustomFont;
import oracle.xdo.common.font.Type1Font;
import oracle.xdo.common.font.subset.PDFTTFSubset;
import oracle.xdo.common.font.subset.TTFTrueTypeSubset;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.pdf.PDFString;
import oracle.xdo.common.pdf.filter.DeflateFilter;
import oracle.xdo.common.security.PDFStandardSecurity;
import oracle.xdo.common.util.Hex;
import oracle.xdo.template.pdf.PDFParser;
import oracle.xdo.template.pdf.PDFWriter;
import oracle.xdo.template.pdf.exception.FatalException;
import oracle.xdo.template.pdf.font.FontValue;
import oracle.xdo.template.pdf.util.PDFObjectDictionary;

/**
 * This substitutes fonts in PDF document with specified fonts.
 */

public class PDFFontSubstituter
{
  public static final String  RCS_ID =
    "$Header$";

  /**
   * Evaluated when the class initializes, so the header string is registered with VersionInfo
   * under this package name; the boolean only keeps the call's result.
   */
  public static final boolean RCS_ID_RECORDED =
    VersionInfo.recordClassVersion(RCS_ID, "oracle.xdo.common.pdf.util");

  /**
   * Codes kept in PDFFont.mFontType; UNKNOWN remains when /Subtype is missing or matches none of
   * the names below, and only TYPE1 and TRUETYPE fonts are ever substituted.
   */
  private static final int FONTTYPE_UNKNOWN   = -1;
  private static final int FONTTYPE_TYPE1     =  1;
  private static final int FONTTYPE_TRUETYPE  = 42;
  private static final int FONTTYPE_TYPE3     =  3;
  private static final int FONTTYPE_COMPOSITE =  0;

  /**
   * Subtype names matched by prefix when a font is read and written back when it is substituted;
   * their lengths decide how many characters of the old /Subtype value are overwritten.
   */
  private static final String TRUETYPE_FONT = "/TrueType";
  private static final String TYPE1_FONT    = "/Type1";
  private static final String TYPE3_FONT    = "/Type3";
  private static final String TYPE0_FONT    = "/Type0";

  /**
   * Filtered settings; stays null until setConfig accepts one of the recognised keys.
   */
  private Properties  mProperties     = null;
  private PDFParser   mPDFParser      = null;
  /**
   * False only for the constructor that takes an existing parser, so close() never cleans a parser
   * the caller still owns.
   */
  private boolean     mParserIsMine   = true;
  private PDFObjectDictionary mObjectDictionary = null;
  /**
   * Maps an Integer object number to the object's text, or to a byte array for font file streams
   * embedded here; PDFFont reads and overwrites entries in place, and PDFWriter later writes from
   * the same parser.
   */
  private Hashtable   mObjectStorage  = null;
  /**
   * Keyed by FontInfo, which compares type, path and TTC number, so two PDF fonts mapped to the
   * same file share one loaded BaseFont and one embedded file; close() closes each value.
   */
  private Hashtable   mFontTable      = new Hashtable();
  /**
   * BaseFont to the object number string of its embedded file stream; core Type 1 fonts never get
   * an entry.
   */
  private Hashtable   mFontFileTable  = new Hashtable();
  /**
   * BaseFont to the Integer number of a descriptor built by createFontDesc; reused only for fonts
   * that had no descriptor of their own.
   */
  private Hashtable   mFontDescTable  = new Hashtable();
  /**
   * Keyed by "fullName.firstChar.lastChar", for example "Helvetica.32.255", with the widths
   * array's object number as the value.
   */
  private Hashtable   mWidthsArrayTable = new Hashtable();
  /**
   * Null for unencrypted documents; when it is set, font streams embedded by this class are
   * encrypted with it before they are stored.
   */
  private PDFStandardSecurity mSecurity  = null;

  private PDFFontSubstituter()
  {
    // Runs before any parser exists, so the system configuration is loaded first and later
    // setConfig calls overwrite keys it set.
    applyDefaultConfig();
  }

  public PDFFontSubstituter(InputStream in) throws IOException, FatalException
  {
    this();
    // This class created the parser, so mParserIsMine stays true and close() cleans it.
    mPDFParser = createParser(in);
    mObjectDictionary = mPDFParser.getPDFObjectDictionary();
    mObjectStorage = mPDFParser.getObjectStorage();
  }

  public PDFFontSubstituter(String filePath) throws IOException, FatalException
  {
    this();
    mPDFParser = createParser(filePath);
    mObjectDictionary = mPDFParser.getPDFObjectDictionary();
    mObjectStorage = mPDFParser.getObjectStorage();
  }

  public PDFFontSubstituter(PDFParser parser)
  {
    this();
    mPDFParser = parser;
    // The caller keeps ownership of this parser, so close() leaves it uncleaned.
    mParserIsMine = false;
    mObjectDictionary = mPDFParser.getPDFObjectDictionary();
    mObjectStorage = mPDFParser.getObjectStorage();
  }

  /**
   * Create a PDFParser from argument.
   * @param inOrPath an InputStream or String (path of a PDF file).
   * @return PDFParser
   * @exception IOException
   * @exception FatalException
   */
  private PDFParser createParser(Object inOrPath)
    throws IOException, FatalException
  {
    // PDFUtil.getInputStream accepts either argument form; the stream is closed as soon as the
    // PDFParser constructor returns, including a stream the caller passed in.
    InputStream in = PDFUtil.getInputStream(inOrPath);
    PDFParser ret = new PDFParser(in);
    in.close();
    return ret;
  }


  /**
   * Return a Properties object which contains configuration parameters.
   * @return Properties
   */
  private java.util.Properties getDefaultSystemConfig()
  {
    // Returns null when no configuration path is set, when the path is empty or when reading
    // fails; exceptions are logged, and any other Throwable is swallowed, so building a
    // substituter never fails because of configuration.
    Properties ret = null;
    String configFileName = null;
    try {
      try {
        configFileName = oracle.xdo.common.config.ConfigLocation.getPath(0);
        if ((configFileName != null) && !("".equals(configFileName))) {
          ret =  oracle.xdo.common.config.ConfigReader.read(configFileName, null);
        }
      } catch (Exception e) {
        oracle.xdo.common.log.Logger.log(e);
      }
    } catch (Throwable t) {
      // any other failure leaves the default configuration empty
    }
    return ret;
  }

  /**
   * Load a Properties Object which will be used default configuration
   * from the system.
   */
  protected void applyDefaultConfig()
  {
    Properties conf = getDefaultSystemConfig();
    setConfig(conf);
  }

  /**
   * Set configuration to this PDF filter.
   * Configuration will be used to decide fonts.
   * The method copy properties from argument parameter.
   * @param prop A Properties object which specified configuration.
   */
  public void setConfig(Properties prop)
  {
    // Each key goes through the single-pair setter so the same key filter applies; only keys
    // returned by prop.keys() are read, not entries held in a chained defaults table.
    if(prop == null)
      return;
    Enumeration ep = prop.keys();
    while(ep.hasMoreElements()) {
      String key = (String)ep.nextElement();
      setConfig(key, (String)prop.get(key));
    }
  }

  /**
   * Set a configuration parameter.
   * @param propKey The key of the parameter.
   * @param propValue The value of the parameter.
   * @see #setConfig(Properties)
   */
  public void setConfig(String propKey, String propValue)
  {
    // Every pair is logged at level 1 before filtering, including pairs the checks below then
    // drop.
    if (Logger.isEnabled(1)) {
      StringBuffer sb = new StringBuffer();
      sb.append("<=============> PDFFontSubstituter Properties list <=============>");
      sb.append("PropKey : ");
      sb.append(propKey);
      sb.append(" ------ ");
      sb.append("PropValue : ");
      sb.append(propValue);
      Logger.log(sb.toString(), 1);
    }

    if ((propKey == null) || (propValue == null))
      return;

    // Only the substitution keys, the widths switch and the two passwords are kept; anything else
    // is dropped silently. A repeated key overwrites the earlier value, so the last call wins.
    if(propKey.startsWith("font-substitute") ||
        propKey.equals("replace-character-widths") ||
        propKey.equals("pdf-open-password") ||
        propKey.equals("pdf-permissions-password")) {
      if (mProperties == null)
        mProperties = new Properties();
      mProperties.put(propKey, propValue);
    }
  }


  /**
   * Specify the prop file which includes
   * parameters of the filter.
   * @param propFilePath: file path
   */
  public void setConfig(String propFilePath) throws IOException
  {
    // A null path is only logged. A missing file throws FileNotFoundException, and an existing
    // file is read and merged through setConfig(Properties).
    if (propFilePath != null) {
      File confFile = new File(propFilePath);
      if (confFile.exists()) {
        Properties templatesProperties =  oracle.xdo.common.config.ConfigReader.read(propFilePath, null);
        setConfig(templatesProperties);
        return;
      } else {
        throw new FileNotFoundException(propFilePath + " file is not existed.");
      }
    }
    Logger.log("The setConfig(String) method's argument is null", 1);
  }

  /**
   * Returns null when the document is not encrypted, so the passwords are not used then. Otherwise
   * it reads the /Encrypt dictionary, builds a PDFStandardSecurity from the user password, /O, /R,
   * /P, /Length and the first file ID, and checks both passwords. A failed check throws
   * SecurityException, and process() then changes nothing.
   */
  private static PDFStandardSecurity getSecurityObject(PDFParser parser, String usPass, String owPass)
    throws Throwable
  {
    // if security has no information, simply abort. (the document is not encrypted)
    if(parser.isEncrypted() == false)
      return null;

    // obtains information about security settings from /Encrypt
    String dictStr;
    String encrValue;
    String objNumStr;
    encrValue = parser.getEncryptValue().trim();
    // An indirect value such as "12 0 R" starts with a digit; its first token "12" picks object 12
    // from storage. Any other value is read as an inline dictionary.
    if ('0' <= encrValue.charAt(0) && encrValue.charAt(0) <= '9') {
      // object
      objNumStr = (new StringTokenizer(encrValue)).nextToken();
      dictStr = (String)parser.getObjectStorage().get(new Integer(objNumStr));
    } else {
      // dictionary
      dictStr = encrValue;
    }
    Hashtable ht = oracle.xdo.template.pdf.scalable.PDFObjectUtil.parseDictionary(dictStr);

    // obtains information about security requirement.
    byte[] employedUserPassword = PDFString.unescape(oracle.xdo.template.pdf.util.FPUtil.deleteBrace((String)ht.get("/O")).getBytes("iso-8859-1"));
    int rValue = Integer.parseInt(((String)ht.get("/R")).trim());
    int pValue = Integer.parseInt(((String)ht.get("/P")).trim());
    int lengthValue    = Integer.parseInt(((String)ht.get("/Length")).trim());
    // obtains dictionaries which contains encrypted-password and file-key
    byte[] userContents = PDFString.unescape(oracle.xdo.template.pdf.util.FPUtil.deleteBrace((String)ht.get("/U")).getBytes("iso-8859-1"));

    // ID : /ID
    byte[] fileID = oracle.xdo.template.pdf.util.FPUtil.convertToByteArrayFromFileID(parser.getFileID()[0]);


    // now initialize it.
    PDFStandardSecurity security = null;
    // AES is chosen when "/AESV2" appears anywhere in the dictionary text, otherwise RC4.
    security = new PDFStandardSecurity(usPass, employedUserPassword, fileID, rValue, pValue, lengthValue, true,
        dictStr.indexOf("/AESV2") >= 0 ? PDFStandardSecurity.ALGORITHM_AES : PDFStandardSecurity.ALGORITHM_RC4);
    // The user password is checked against /U first, and the owner password only after that
    // succeeds; either failure throws.
    if(security.authenticateUserPassword(userContents) == true) {
      Logger.log("user password is correct.", 1);
      if (security.authenticateOwnerPassword(owPass))
        Logger.log("owner password is correct.", 1);
      else
        throw new SecurityException("Error: owner password is incorrect!!");
    } else {
      throw new SecurityException("Error: user password is incorrect!!");
    }
    return security;
  }


  /**
   * Build a hashtable from properties.
   * Key of the hashtable is font name and value is path to a font
   * which is used in substitution.
   *
   * @param cfg base properties object.
   * @return Hastable object which represents font mappings.
   */
  private static Hashtable mapFontFromConfig(Properties cfg)
  {
    // The key after the prefix and one separator names the PDF font: "font-substitute.Helvetica"
    // gives idx 16 and the name "Helvetica". FPUtil.getFontValue parses the property value into a
    // FontValue.
    Hashtable ht = new Hashtable();
    Enumeration keys = cfg.propertyNames();
    int idx = "font-substitute".length()+1;
    while (keys.hasMoreElements()) {
      String key = (String)keys.nextElement();
      if (key.startsWith("font-substitute")) {
        String fontName = key.substring(idx, key.length());
        ht.put(fontName, oracle.xdo.template.pdf.util.FPUtil.getFontValue(cfg.getProperty(key)));
      }
    }
    return ht;
  }

  /**
   * Executes substitution.
   * @exception Exception when unexpected error occurs.
   */
  public void process()
    throws Exception
  {
    // Password checks come first; any failure is wrapped in an Exception before a single font is
    // touched.
    try {
      mSecurity = getSecurityObject(mPDFParser,
            (String)mProperties.get("pdf-open-password"),
            (String)mProperties.get("pdf-permissions-password")
        );
    } catch(Throwable th) {
      throw new Exception(th);
    }

    // Keys are compared with the decoded /BaseFont name, so a PDF name written "Times#20Roman"
    // matches the key "Times Roman".
    Hashtable targetFonts = mapFontFromConfig(mProperties);

    // all font objects in the input PDF
    Set fontObjs  = getAllFontObjects();

    Iterator iter;

    Logger.log("=== Processing substitutions ===", 1);
    // HashSet order is unspecified, so the numbers of new file, descriptor and widths objects
    // follow whatever order the iterator gives.
    iter = fontObjs.iterator();
    while (iter.hasNext()) {
      Integer objNo      = (Integer)iter.next();
      String  obj        = (String)mObjectStorage.get(objNo);
      // The constructor may already rewrite storage, moving an inline /FontDescriptor into its own
      // object, even when no mapping then matches.
      PDFFont   font       = new PDFFont(obj);
      String  fontName   = font.getFontName();
      FontValue fontInfo   = null;
      FontInfo  replaceTo  = null;

      Logger.log("Font : name = " + fontName + ", objNo = " + objNo, 1);
      // find substitution information by font name.
      // If there are no infomation about this font, no substitution occurrs.
      if(fontName != null && (fontInfo = (FontValue)targetFonts.get(fontName)) != null) {
        // The copy gives value-based equals and hashCode, so two mappings that name the same file
        // hit the same mFontTable entry.
        replaceTo = new FontInfo(fontInfo);
        Logger.log("Substitute with : " + replaceTo,  1);
        font.substitute(replaceTo);
      }
    }
  }

  /**
   * Write converted PDF to a file.
   * @param path  Output file path
   */
  public void outputTo(String path)
    throws IOException
  {
    FileOutputStream fout = new FileOutputStream(path);
    // Delegates to the stream form, then flushes and closes the file.
    outputTo(fout);
    fout.flush();
    fout.close();
    fout = null;
  }


  /**
   * Write converted PDF to a OutputStream.
   * @param outStream  OutputStream to which converted PDF is written.
   */
  public void outputTo(OutputStream outStream)
    throws IOException
  {
    // PDFWriter writes from the parser whose object storage process() edited in place, so
    // process() has to run first for substitutions to appear.
    PDFWriter writer = new PDFWriter(mPDFParser);
    writer.generate(outStream);
  }

  /**
   * Close and release resources.
   */
  public void close()
  {
    BaseFont font;
    // Each loaded font is closed and its exceptions are ignored, so one failure does not stop the
    // rest; the caches themselves are not cleared.
    Iterator iter = mFontTable.keySet().iterator();
    while (iter.hasNext()) {
      font = (BaseFont)mFontTable.get(iter.next());
      try {
        font.close();
      } catch (Exception ex) {
      }
    }
    if (mParserIsMine) {
      mPDFParser.clean();
    }
  }

  /**
   * Returns all Object numbers which represents fonts.
   * @Return A Hashset object which object number represents font objects.
   *
   * @exception Exception
   */
  private HashSet getAllFontObjects()
    throws Exception
  {
    // Only String entries are examined, so byte-array font files added by substitute() are
    // skipped. The dictionary is read from just after "obj", and any /Type name that starts with
    // "/Font" adds the object number.
    HashSet result = new HashSet();
    Logger.log("Finidng font objects...", 1);
    Vector objectNumbers = mObjectDictionary.getObjectNumbers();
    for (int idx = 0; idx < objectNumbers.size(); idx++) {
      Integer objNumber = (Integer)objectNumbers.elementAt(idx);
      Object obj = mObjectStorage.get(objNumber);
      if (obj instanceof String) {
        String objStr = (String)obj;
        int objIdx = objStr.indexOf("obj");
        if (objIdx != -1) {
          String dictStr = oracle.xdo.template.pdf.util.FormUtil.getDictionary(objIdx + 3, objStr);
          if (dictStr != null) {
            int idxType = dictStr.indexOf("/Type");
            if (idxType != -1) {
              // skip keys which merely start with "/Type" (e.g. "/Type1")
              char cType = dictStr.charAt(idxType+5);
              // A first match such as the "/Type1" in "/Subtype /Type1" is followed by a character
              // other than a space or '/', so the search runs once more past it.
              if (!(Character.isSpaceChar(cType) || cType == '/')) {
                idxType = dictStr.indexOf("/Type", idxType+5);
              }
              String type = oracle.xdo.template.pdf.util.FormUtil.getNameObject(idxType+5, dictStr);
              if(type != null && type.startsWith("/Font")) {
                result.add(objNumber);
                Logger.log("Font objNumber=" + objNumber, 1);
              }
            }
          }
        }
      }
    }
    return result;
  }

  private static String getDictionary(int startIdx, String str, Hashtable objectStorage)
  {
    // When the text at startIdx holds a reference such as "15 0 R", the dictionary is taken from
    // object 15 just after its "obj" keyword instead.
    String dictStr = oracle.xdo.template.pdf.util.FormUtil.getDictionary(startIdx, str);
    // if it is reference, then get dictionary from the PDF object.
    String ref = oracle.xdo.template.pdf.util.FormUtil.getReference(0, dictStr);
    if (!"".equals(ref)) {
      String objNumber = oracle.xdo.template.pdf.util.FormUtil.getInteger(0, ref);
      String obj = (String)objectStorage.get(new Integer(objNumber));
      dictStr = oracle.xdo.template.pdf.util.FormUtil.getDictionary(obj.indexOf("obj") + 3, obj);
    }
    return dictStr;
  }

  private static String getNameObject(int startIdx, String str, Hashtable objectStorage)
  {
    // Returns the direct name at startIdx. If there is none, it follows a reference such as "15 0
    // R" into object 15 and recurses, so chains of indirect names resolve to the final name.
    String nameObjStr = oracle.xdo.template.pdf.util.FormUtil.getNameObject(startIdx, str);
    if ("".equals(nameObjStr)) {
      String ref = oracle.xdo.template.pdf.util.FormUtil.getReference(startIdx, str);
      if (!"".equals(ref)) {
        String objNumber = oracle.xdo.template.pdf.util.FormUtil.getInteger(0, ref);
        String obj = (String)objectStorage.get(new Integer(objNumber));
        nameObjStr = getNameObject(obj.indexOf("obj") + 3, obj, objectStorage);
      }
    }
    return nameObjStr;
  }

  private static String getNameObjectOrReference(int startIdx, String str)
  {
    // Unlike getNameObject, a reference comes back as its own text, such as "15 0 R"; callers use
    // the length to know how many characters to overwrite, for example 6 for "/Arial".
    String nameObjStr = oracle.xdo.template.pdf.util.FormUtil.getNameObject(startIdx, str);
    if ("".equals(nameObjStr)) {
      String ref = oracle.xdo.template.pdf.util.FormUtil.getReference(startIdx, str);
      if (!"".equals(ref)) {
        nameObjStr = ref;
      }
    }
    return nameObjStr;
  }

  /**
   * Command line entry point.
   */
  public static void main(String[] args)
  {
    // The last two arguments are the input and output paths, and any options come before them. The
    // input is parsed before the options are read, so -config merges on top of the system
    // configuration, and later options overwrite earlier ones with the same key. Failures are
    // logged at level 4 rather than thrown.
    PDFFontSubstituter subst = null;
    // must be 2 or more
    Logger.init();
    if(args.length < 2) {
      Logger.log("usage : java oracle.xdo.common.pdf.util.PDFFontSubstituter "+
              "[-openpassword (open password) -ownerpassword (owner password) -config (config file path)] original_pdffile new_pdffile", 5);
      return;
    }

    String fin = args[args.length-2];
    String fout = args[args.length-1];

    try {
      subst = new PDFFontSubstituter(fin);
      // process arguments.
      for(int i=0; i<args.length-2; i++) {
        if("-openpassword".equalsIgnoreCase(args[i])) {
          subst.setConfig("pdf-open-password", args[++i]);
        } else if("-ownerpassword".equalsIgnoreCase(args[i])) {
          subst.setConfig("pdf-permissions-password", args[++i]);
        } else if("-config".equalsIgnoreCase(args[i])) {
          subst.setConfig(args[++i]);
        }
      }
      subst.process();
      subst.outputTo(fout);
      subst.close();
    } catch (Exception e) {
      Logger.log(e, 4);
    }
  }


  /**
   * This class represents a PDF font dictionary.
   */
  private class PDFFont {
    /**
     * mFontObj holds the font object's full text as stored, and mFontDescObj its descriptor's
     * text, or null when it has none.
     */
    private int mFontType     = FONTTYPE_UNKNOWN;
    private Integer mFontObjNo           = null;
    private String mFontObj             = null;
    private String mFontDescObj         = null;
    private Integer mFontDescObjNo       = null;
    private String mFontName            = null;

    /**
     * Construtor
     * @param fontObj String which represents a PDF object for a font dictionary.
     */
    public PDFFont(String fontObj)
    {
      mFontObj = fontObj;
      // The object text begins "N 0 obj", so the leading integer is the font's own object number.
      mFontObjNo = new Integer(oracle.xdo.template.pdf.util.FormUtil.getInteger(0, fontObj));

      int idx = fontObj.indexOf("/Subtype");
      String tmp = null;
      if (idx != -1) {
        // The /Subtype name is resolved through references and classified by prefix; an unmatched
        // name leaves FONTTYPE_UNKNOWN.
        tmp = PDFFontSubstituter.getNameObject(idx + 8, fontObj, mObjectStorage);
        if (tmp.startsWith(TYPE1_FONT))
          mFontType = FONTTYPE_TYPE1;
        else if (tmp.startsWith(TRUETYPE_FONT))
          mFontType = FONTTYPE_TRUETYPE;
        else if (tmp.startsWith(TYPE3_FONT))
          mFontType = FONTTYPE_TYPE3;
        else if (tmp.startsWith(TYPE0_FONT))
          mFontType = FONTTYPE_COMPOSITE;
      }

      idx = fontObj.indexOf("/BaseFont");
      if (idx != -1)
        mFontName =
          decodeFontName(
            PDFFontSubstituter.getNameObject(idx + 9, fontObj, mObjectStorage).substring(1));

      idx = fontObj.indexOf("/FontDescriptor");
      if (idx != -1) {
        // An integer after the key means an indirect descriptor, which is looked up by number;
        // otherwise the descriptor is inline.
        tmp = oracle.xdo.template.pdf.util.FormUtil.getInteger(idx + 15, fontObj);
        if (tmp != null && !"".equals(tmp)) {
          mFontDescObjNo = new Integer(tmp);
          mFontDescObj = (String)mObjectStorage.get(mFontDescObjNo);
        } else {
          // store a Dictionary
          idx += "/FontDescriptor".length();
          // Skips to the "<<" that opens the inline dictionary, so the replacement below starts
          // exactly there.
          for (; Character.isSpaceChar(fontObj.charAt(idx)); idx++);
          String descDict = oracle.xdo.template.pdf.util.FormUtil.getDictionary(idx, fontObj);
          if (descDict != null) {
            StringBuffer addStrBuf = new StringBuffer();
            addStrBuf.append("0 0 obj\r\n");
            addStrBuf.append(descDict);
            addStrBuf.append("endobj\r\n");

            // addNewObject registers the wrapped dictionary as an object and returns its text
            // headed by the number it assigned, which getInteger(0, ...) reads back.
            mFontDescObj = oracle.xdo.template.pdf.util.FormUtil.addNewObject(addStrBuf.toString(),
                                                          mObjectDictionary);
            mFontDescObjNo =
              new Integer(oracle.xdo.template.pdf.util.FormUtil.getInteger(0, mFontDescObj));
            // The inline dictionary in the font text is replaced by " N 0 R", and the font object
            // is stored again so later passes see the reference form.
            mFontObj = oracle.xdo.template.pdf.util.VersionUtil.replace(new StringBuffer(mFontObj),
                                         idx, idx + descDict.length(),
                                         " " + mFontDescObjNo + " 0 R").toString();
            mObjectStorage.put(mFontObjNo, mFontObj);
          }
        }
      }
    }

    public Integer getObectNo() {
      return mFontObjNo;
    }

    /**
     * Returns a type of the font.
     * @return a value of the font.
     *      You can compare the value with FONTTYPE_TRUETYPE, FONTTYPE_TYPE1,
     *      and so on.
     */
    public int getFontType() {
      return mFontType;
    }

    /**
     * Returns the name of the font.
     * @return Name of the font.
     */
    public String getFontName() {
      return mFontName;
    }

    /**
     * Builds descriptor text for a font that had none. TrueType metrics are scaled from font units
     * to 1000 per em with truncating integer division: an ascender of 1854 with 2048 units per em
     * gives 905. Custom Type 1 values are copied as the font reports them, other fonts keep zeros,
     * and StemV is always 0.
     */
    private String createFontDesc(BaseFont font, String fontDescObjNo, String fontFileObjNo)
      throws IOException
    {
      int capHeight = 0;
      int xMin = 0;
      int yMin = 0;
      int xMax = 0;
      int yMax = 0;
      int ascent = 0;
      int descent = 0;
      int flags = 0;
      float italicAngle = 0.0f;
      int stemV = 0;

      if (font instanceof TrueTypeFont) {
        TrueTypeFont ftFont = (TrueTypeFont)font;
        int unitsPerEm = ftFont.getUnitsPerEm();
        ascent = ftFont.getAscender() * 1000 / unitsPerEm;
        descent = ftFont.getDescender() * 1000 / unitsPerEm;
        capHeight = ftFont.getCapHeight() * 1000 / unitsPerEm;
        boolean isFixedPitch = ftFont.isFixedPitch();
        italicAngle = ftFont.getItalicAngle();
        // The flags start at 4 (symbolic); fixed pitch adds 1 and a nonzero italic angle adds 64,
        // so a proportional italic font gets 68.
        flags = 4; // symbolic
        if (isFixedPitch) {
          flags |= 1;
        }
        if (italicAngle != 0.0f) {
          flags |= 64;
        }

        TrueTypeFont.BoundingBox pdfBBox = ftFont.getBoundingBox();
        xMin = pdfBBox.mXMin * 1000 / unitsPerEm;
        yMin = pdfBBox.mYMin * 1000 / unitsPerEm;
        xMax = pdfBBox.mXMax * 1000 / unitsPerEm;
        yMax = pdfBBox.mYMax * 1000 / unitsPerEm;
      } else if (font instanceof Type1CustomFont) {
        Type1CustomFont type1CustomFont = (Type1CustomFont)font;

        ascent = type1CustomFont.getAscent();
        descent = type1CustomFont.getDescent();
        capHeight = type1CustomFont.getCapHeight();
        flags = type1CustomFont.getFlags();
        int[] bbox = type1CustomFont.getBBox();
        xMin = bbox[0];
        yMin = bbox[1];
        xMax = bbox[2];
        yMax = bbox[3];
      }

      StringBuffer dict = new StringBuffer();
      dict.append(fontDescObjNo + " 0 obj\r\n");
      dict.append("<<\r\n");
      dict.append("/Type /FontDescriptor\r\n");
      dict.append("/Ascent " + ascent + "\r\n");
      dict.append("/CapHeight " + capHeight + "\r\n");
      dict.append("/Descent " + descent + "\r\n");
      dict.append("/Flags " + flags + "\r\n");
      dict.append("/FontBBox [ " + xMin + " " + yMin + " " + xMax + " " + yMax + " ]\r\n");
      dict.append("/FontName " + getNameFromFont(font) + "\r\n");
      dict.append("/ItalicAngle " + italicAngle + "\r\n");
      dict.append("/StemV " + stemV + "\r\n");
      // TrueType data is referenced through /FontFile2 and Type 1 data through /FontFile, which
      // matches the streams that substitute() embeds.
      if (font instanceof TrueTypeFont) {
        dict.append("/FontFile2 " + fontFileObjNo + " 0 R\r\n");
      } else {
        dict.append("/FontFile " + fontFileObjNo + " 0 R\r\n");
      }
      dict.append(">>\r\n");
      dict.append("endobj\r\n");

      return dict.toString();
    }

    /**
     * Writes one width per character code from firstChar through lastChar inclusive, each the
     * width at size 1.0 times 1000, truncated: 0.278 becomes 278, and the default range 32..255
     * yields 224 entries.
     */
    private String createWidthsArray(String widthsObjNo, BaseFont font, int firstChar, int lastChar)
    {
      StringBuffer buf = new StringBuffer();

      buf.append(widthsObjNo + " 0 obj\r\n");
      buf.append("[");
      for (int i = firstChar; i <= lastChar; i++) {
        int width = (int)(font.getWidth(i, 1.0f) * 1000);
        buf.append(width + " ");
      }
      buf.append("]\r\nendobj\r\n");

      return buf.toString();
    }

    /**
     * Concatenates the PFB sections, deflates them and then, for encrypted documents, encrypts
     * them with this object number and generation 0. Because compression comes before encryption,
     * /Length is the size of the final bytes, while /Length1 to /Length3 are the section lengths
     * the parser reports.
     */
    private void writeType1CustomFont(OutputStream out, Type1CustomFont font, String fontFileObjNo)
      throws IOException
    {
      String pfbPath = font.getPFBPath();

      // Creates font data from PFB file.
      PFBFontParser parser = new PFBFontParser();

      parser.parse(new File(pfbPath));

      byte[] data = parser.getFontData().getAllSections();

      StringBuffer buf = new StringBuffer();

      buf.append(fontFileObjNo + " 0 obj\r\n");

      data = DeflateFilter.deflate(data);
      if (mSecurity != null)
        data = mSecurity.encrypt(data, new Integer(fontFileObjNo), 0);

      buf.append("<< /Filter /FlateDecode ");
      buf.append("/Length " + data.length);
      buf.append(" /Length1 " + parser.getFontData().getLength1());
      buf.append(" /Length2 " + parser.getFontData().getLength2());
      buf.append(" /Length3 " + parser.getFontData().getLength3());
      buf.append(">>\r\n");
      buf.append("stream\r\n");
      // The header is written in ISO-8859-1 so each character becomes one byte ahead of the binary
      // stream data.
      out.write(buf.toString().getBytes("iso8859-1"));
      out.write(data);
      buf.setLength(0);
      buf.append("\r\n");
      buf.append("endstream\r\n");
      buf.append("endobj\r\n");
      out.write(buf.toString().getBytes("iso8859-1"));
      out.flush();
    }

    private String decodeFontName(String fontName)
    {
      StringBuffer ret = new StringBuffer();
      char ch;
      String tmp;

      // A '#' consumes the next two characters as one hex byte, and i += 2 skips them; any other
      // character is copied unchanged.
      for (int i = 0; i < fontName.length(); i++) {
        ch = fontName.charAt(i);
        if (ch == '#') {
          tmp = fontName.substring(i+1, i+3);
          ret.append((char)Integer.parseInt(tmp, 16));
          i += 2;
        } else {
          ret.append(ch);
        }
      }

      return ret.toString();
    }

    /**
     * Core Type 1 fonts use their logical name unchanged. Other fonts escape characters at or
     * below space, '/', '(', ')' and '#' as '#' plus two hex digits, and turn characters above '~'
     * into 'Z', so "Arial Unicode MS" becomes "/Arial#20Unicode#20MS".
     */
    private String getNameFromFont(BaseFont font)
    {
      StringBuffer ret = new StringBuffer();
      ret.append('/');
      char ch;
      if (font instanceof Type1Font) {
        ret.append(((Type1Font)font).getLogicalName());
      } else {
        String fontName = font.getFullName();
        for (int i = 0; i < fontName.length(); i++) {
          ch = fontName.charAt(i);
          if (ch <= 32 || ch == '/' || ch == '(' || ch == ')' || ch == '#') {
            ret.append('#');
            ret.append(Hex.hex(ch, 2));
          } else {
            if (ch < '!' || ch > '~') {
              ret.append('Z');
            } else {
              ret.append(ch);
            }
          }
        }
      }
      return ret.toString();
    }

    /**
     * Substitute a font which this class represents.
     * @param newFont New font which is used to substitute.
     */
    public void substitute(FontInfo  newFont)
    {
      // Only Type 1 and TrueType originals are changed; other types are logged at level 5 and left
      // as they are.
      if (mFontType != FONTTYPE_TYPE1 && mFontType != FONTTYPE_TRUETYPE) {
        Logger.log(mFontName + " cannot be substituted.  Fonttype = " + mFontType,
           5);
        return;
      }
      String fonttype = newFont.fontType;
      String fontFileObjNo = null;
      ByteArrayOutputStream out = null;
      BaseFont font = null;

      try {
        font = (BaseFont)mFontTable.get(newFont);
        if (font == null) {
          // Embedded fonts first reserve an empty object to learn their file object number; the
          // finished stream bytes are then stored under that number, replacing the empty text.
          if (fonttype.equals("truetype") || fonttype.equals("type1custom")) {
            fontFileObjNo =
              oracle.xdo.template.pdf.util.FormUtil.getInteger(0,
                       oracle.xdo.template.pdf.util.FormUtil.addNewObject("0 0 obj\r\nendobj\r\n",
                                  mObjectDictionary));
            if (fonttype.equals("truetype")) {
              font = new TrueTypeFont(new File(newFont.fontPath).getCanonicalPath(), newFont.ttcNo);
              TTFTrueTypeSubset subset = new TTFTrueTypeSubset((TrueTypeFont) font);
              PDFTTFSubset pdfSubset = new PDFTTFSubset(subset, Integer.parseInt(fontFileObjNo) - 3);
              pdfSubset.setSecurity(mSecurity);
              out = new ByteArrayOutputStream();
              pdfSubset.writeFontFile2(out);
              mObjectStorage.put(new Integer(fontFileObjNo), out.toByteArray());

              Logger.log("TrueType font embedded : fontPath = " + newFont.fontPath + ", ttcNo = " + newFont.ttcNo + ", fontFileObjNo = " + fontFileObjNo, 1);
            } else if (fonttype.equals("type1custom")) {
              String fontPath = null;
              String pfbPath = null;
              String pfmPath = null;
              fontPath = newFont.fontPath;

              // For custom Type 1 fonts the path is a ';'-separated list such as
              // "pfb=a.pfb;pfm=a.pfm"; tokens with any other prefix are ignored.
              StringTokenizer sTok = new StringTokenizer(fontPath, ";");
              while(sTok.hasMoreElements()) {
                String tmpToken = sTok.nextToken();
                if(tmpToken.startsWith("pfb=")) {
                  pfbPath = tmpToken.substring("pfb=".length());
                } else if(tmpToken.startsWith("pfm=")) {
                  pfmPath = tmpToken.substring("pfm=".length());
                }
              }

              font = new Type1CustomFont(new File(pfbPath).getCanonicalPath(), new File(pfmPath).getCanonicalPath());
              out = new ByteArrayOutputStream();
              writeType1CustomFont(out, (Type1CustomFont) font, fontFileObjNo);
              mObjectStorage.put(new Integer(fontFileObjNo), out.toByteArray());

              Logger.log("Type1 font embedded : pfbPath = ", pfbPath + ", pfmPath = " + pfmPath, 1);
            }
            mFontFileTable.put(font, fontFileObjNo);
          } else {
            // Any other type is loaded as a core Type 1 font by name, so no file object is made
            // and fontFileObjNo stays null.
            font = new Type1Font(newFont.fontPath);
            Logger.log("Core type1 font : " + font.getFullName(), 1);
          }
          mFontTable.put(newFont, font);
        } else {
          // For a cached font the embedded file number comes from mFontFileTable; it is null for
          // core Type 1 fonts.
          fontFileObjNo = (String)mFontFileTable.get(font);
          Logger.log("Using cached font : " + font.getFullName() + ", fontFileObjNo = " + fontFileObjNo, 1);
        }

        // UPDATE /Subtype
        int idx;

        StringBuffer buf = new StringBuffer(mFontObj);
        Logger.log("Original font object : " + buf.toString().trim(), 1);
        idx = buf.indexOf("/Subtype");
        idx += "/Subtype".length();
        // Skips whitespace to the start of the old subtype value. replaceLen is that value's
        // length, so "/TrueType" (9 characters) can become "/Type1" (6), and mFontType follows the
        // new type.
        for (; Character.isSpaceChar(buf.charAt(idx)); idx++);

        int replaceLen = 0;
        String value = null;
        if (mFontType == FONTTYPE_TYPE1)
          replaceLen = TYPE1_FONT.length();
        else if (mFontType == FONTTYPE_TRUETYPE)
          replaceLen = TRUETYPE_FONT.length();

        if (font instanceof TrueTypeFont) {
          value = TRUETYPE_FONT;
          mFontType = FONTTYPE_TRUETYPE;
        } else {
          value = TYPE1_FONT;
          mFontType = FONTTYPE_TYPE1;
        }
        buf = oracle.xdo.template.pdf.util.VersionUtil.replace(buf, idx, idx + replaceLen, value);

        // UPDATE /BaseFont
        idx = buf.indexOf("/BaseFont");
        idx += "/BaseFont".length();
        for (; Character.isSpaceChar(buf.charAt(idx)); idx++);
        // The old /BaseFont value, name or reference, is replaced as a whole. From here buf2 holds
        // the font object and buf is reused for the descriptor.
        String name = PDFFontSubstituter.getNameObjectOrReference(idx, buf.toString());
        StringBuffer buf2 = oracle.xdo.template.pdf.util.VersionUtil.replace(buf, idx, idx + name.length(), getNameFromFont(font));

        // Embedded fonts need a descriptor that points at their file; core Type 1 fonts go to the
        // branch that drops the descriptor.
        if (!(font instanceof Type1Font)) {

          // UPDATE /FontDescriptor
          if (mFontDescObj != null) {
            buf = new StringBuffer(mFontDescObj);
            Logger.log("Original font descriptor : " + buf.toString().trim(), 1);
            // fontname
            idx = buf.indexOf("/FontName");
            // The descriptor's /FontName is replaced in the same way as /BaseFont.
            idx += "/FontName".length();
            for (; Character.isSpaceChar(buf.charAt(idx)); idx++);
            name = PDFFontSubstituter.getNameObjectOrReference(idx, buf.toString());
            buf = oracle.xdo.template.pdf.util.VersionUtil.replace(buf, idx, idx + name.length(), getNameFromFont(font));

            // fontfile
            idx = buf.indexOf("/FontFile");
            // An existing /FontFile, /FontFile2 or /FontFile3 entry runs from mark to just past
            // the 'R' of its reference. When it names a different file, the rewritten descriptor
            // is stored as a new object, so the original descriptor object stays as it was.
            if (idx != -1) {
              int mark = idx;
              idx += "/FontFile".length();
              if (buf.charAt(idx) == '2' || buf.charAt(idx) == '3') // FontFile2 | FontFile3
                idx++;
              for (; Character.isSpaceChar(buf.charAt(idx)); idx++);
              int endIdx = buf.indexOf("R", idx) + 1; // "R"
              name = oracle.xdo.template.pdf.util.FormUtil.getInteger(idx, buf.toString());
              if (!name.equals(fontFileObjNo)) {
                if (font instanceof TrueTypeFont) {
                  name = "/FontFile2 " + fontFileObjNo + " 0 R";
                } else {
                  name = "/FontFile " + fontFileObjNo + " 0 R";
                }
                buf = oracle.xdo.template.pdf.util.VersionUtil.replace(buf, mark, endIdx, name);
                mFontDescObj =oracle.xdo.template.pdf.util.FormUtil.addNewObject(buf.toString(), mObjectDictionary);
                mFontDescObjNo = new Integer(oracle.xdo.template.pdf.util.FormUtil.getInteger(0, mFontDescObj));
                buf = new StringBuffer(mFontDescObj);

                // update reference of FontDescriptor in mFontObj
                idx = buf2.indexOf("/FontDescriptor");
                idx += "/FontDescriptor".length();
                for (; Character.isSpaceChar(buf2.charAt(idx)); idx++);
                int numLen = oracle.xdo.template.pdf.util.FormUtil.getInteger(idx, buf2.toString()).length();
                buf2 = oracle.xdo.template.pdf.util.VersionUtil.replace(buf2, idx, idx + numLen, mFontDescObjNo.toString());
              }
            } else {
              // A descriptor without any font file entry gets one inserted just before its last
              // ">>".
              if (font instanceof TrueTypeFont) {
                name = "/FontFile2 " + fontFileObjNo + " 0 R";
              } else {
                name = "/FontFile " + fontFileObjNo + " 0 R";
              }
              idx = buf.lastIndexOf(">>");
              buf = oracle.xdo.template.pdf.util.VersionUtil.replace(buf, idx, idx, name);
            }
            mFontDescObj = buf.toString();
            mObjectStorage.put(mFontDescObjNo, mFontDescObj);
            Logger.log("Font descriptor : " + mFontDescObj.trim(), 1);
          } else {
            // A font with no descriptor gets one built by createFontDesc, cached per BaseFont, and
            // its reference is appended before the font object's last ">>".
            mFontDescObjNo = (Integer)mFontDescTable.get(font);
            if (mFontDescObjNo == null) {
              mFontDescObj =
                oracle.xdo.template.pdf.util.FormUtil.addNewObject(createFontDesc(font, "0", fontFileObjNo), mObjectDictionary);
              mFontDescObjNo = new Integer(oracle.xdo.template.pdf.util.FormUtil.getInteger(0, mFontDescObj));
              mFontDescTable.put(font, mFontDescObjNo);
              Logger.log("New font descriptor : " + mFontDescObj.trim(), 1);
            } else {
              mFontDescObj = (String)mObjectStorage.get(mFontDescObjNo);
              Logger.log("Using cached font descriptor : " + mFontDescObj.trim(), 1);
            }

            StringBuffer descBuf = new StringBuffer();
            descBuf.append("/FontDescriptor ");
            descBuf.append(mFontDescObjNo.toString());
            descBuf.append(" 0 R");
            idx = buf2.lastIndexOf(">>");
            buf2 = oracle.xdo.template.pdf.util.VersionUtil.replace(buf2, idx, idx, descBuf.toString());
          }
        } else {
          // for type1 font
          if (mFontDescObj != null) {
            // For a core Type 1 substitute, the /FontDescriptor reference is cut from the key
            // through the next 'R', and the descriptor is forgotten.
            idx = buf2.indexOf("/FontDescriptor");
            int startIdx = idx;
            idx += "/FontDescriptor".length();
            int endIdx = buf2.indexOf("R", idx) + 1;
            buf2 = oracle.xdo.template.pdf.util.VersionUtil.replace(buf2, startIdx, endIdx, "");
          }
          mFontDescObj = null;
          mFontDescObjNo = null;
        }

        // UPDATE /Widths, /FirstChar, /LastChar after embedding a font object.
        BaseFont widthFont = null;
        // These defaults apply when the font object gives no /FirstChar or /LastChar, or when
        // widths are not being replaced.
        int firstChar = 32;
        int lastChar = 255;
        // get the PDF layout font and location of Widths object, FirstChar and LastChar
        if ("true".equals(mProperties.get("replace-character-widths"))) {
          widthFont = font;
          idx = buf2.indexOf("/FirstChar");
          if (idx != -1) {
            firstChar = new Integer(oracle.xdo.template.pdf.util.FormUtil.getInteger(idx + 10, buf2.toString()));
          }
          idx = buf2.indexOf("/LastChar");
          if (idx != -1) {
            lastChar = new Integer(oracle.xdo.template.pdf.util.FormUtil.getInteger(idx + 9, buf2.toString()));
          }
          idx = buf2.indexOf("/Widths");
          if (idx != -1) {
            String widthStr = null;
            int endIdx = -1;
            String widthArray = null;
            int startIdx = idx;
            idx += 7;
            for (; Character.isSpaceChar(buf2.charAt(idx)); idx++);
            widthStr = oracle.xdo.template.pdf.util.FormUtil.getInteger(idx, buf2.toString());
            if (widthStr != null && !"".equals(widthStr)) {
              endIdx = buf2.indexOf("R", idx) + 1;
              buf2 = oracle.xdo.template.pdf.util.VersionUtil.replace(buf2, startIdx, endIdx, "");
            } else {
              widthArray = oracle.xdo.template.pdf.util.FormUtil.getArray(idx, buf2.toString());
              endIdx = idx + widthArray.length();
              buf2 = oracle.xdo.template.pdf.util.VersionUtil.replace(buf2, startIdx, endIdx, "");
            }
          }
        }

        // Create a Widths object if it has no Widths in the layout.
        if(buf2.indexOf("/Widths") == -1) {
          // Whenever /Widths is absent, a shared widths object is created or reused per font and
          // range and appended together with /FirstChar and /LastChar. Without width replacement
          // the widths come from a core Type 1 font named after the original.
          if (widthFont == null)
            widthFont = new Type1Font(mFontName); // must be a Core Type 1 font
          String widthArrayKey = widthFont.getFullName() + "." + firstChar + "." + lastChar;
          String widthObjNo = (String)mWidthsArrayTable.get(widthArrayKey);
          if (widthObjNo == null) {
            widthObjNo = oracle.xdo.template.pdf.util.FormUtil.getInteger(0, oracle.xdo.template.pdf.util.FormUtil.addNewObject(createWidthsArray("0", widthFont, firstChar, lastChar), mObjectDictionary));
            mWidthsArrayTable.put(widthArrayKey, widthObjNo);
            Logger.log("Created widths array for " + widthArrayKey + ", objNo = " + widthObjNo, 1);
          }
          Logger.log("Widthes array : objNo = " + widthObjNo + ", layout font = " + widthFont.getFullName(), 1);
          idx = buf2.lastIndexOf(">>");
          value = "/Widths " + widthObjNo + " 0 R/FirstChar " + firstChar + "/LastChar " + lastChar;
          buf2 = oracle.xdo.template.pdf.util.VersionUtil.replace(buf2, idx, idx, value);
        }
        mFontObj = buf2.toString();
        // The font object keeps its original number, so existing references to it still resolve.
        mObjectStorage.put(mFontObjNo, mFontObj);
        Logger.log("Updated font object : " + mFontObj.trim(), 1);
      } catch(Exception e) {
        // Any failure is logged at level 4 and the next font is processed; entries already put
        // into the object storage before the failure remain.
        Logger.log(e, 4);
      } finally {
        try {
          // Closes the byte buffer that held the embedded font stream.
          if (out != null) {
            out.close();
            out = null;
          }
        } catch(IOException ioe) {
          // never mind
        }
      }
    }
  }
  /**
   * Value copy of a FontValue used as the mFontTable key. The text form, such as
   * "truetype.a.ttf.0", feeds a hash that is computed once and cached. equals compares path, type
   * and TTC number, so two mappings naming the same file find the same cached font.
   */
  private class FontInfo extends FontValue {
    private int mHashcode = 0;

    public FontInfo(FontValue src) {
      this.fontPath = src.fontPath;
      this.fontType = src.fontType;
      this.ttcNo = src.ttcNo;
    }

    public String toString() {
      return fontType + "." + fontPath + "." + ttcNo;
    }

    public int hashCode() {
      if (mHashcode == 0) {
        mHashcode = toString().hashCode();
      }
      return mHashcode;
    }

    public boolean equals(Object target) {
      if (target instanceof FontInfo) {
        FontInfo fi = (FontInfo)target;
        if (fi.fontPath.equals(fontPath) &&
            fi.fontType.equals(fontType) &&
            fi.ttcNo == ttcNo)
          return true;
      }
        return false;
    }
  }
}
