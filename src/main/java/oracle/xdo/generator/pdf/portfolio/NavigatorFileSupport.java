package oracle.xdo.generator.pdf.portfolio;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import oracle.xdo.XDOException;
import oracle.xdo.common.log.Logger;
import oracle.xml.parser.v2.SAXParser;
import oracle.xml.parser.v2.XMLParseException;

import org.xml.sax.AttributeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Access to the contents of a nav file.
 * A nav file is a zip file that contains navigator.xml in its root directory,
 * a locales file, a strings file for each locale and resources such as the icon.
 *
 * The root element of navigator.xml is 'navigator'.
 * It contains attributes such as version and id.
 * It contains icon element which contains src attribute.
 * The src is a relative path of the icon from the root folder.
 * It also contains a locales element whose src attribute is the relative path of the locales file,
 * and an initialFields element that holds the field elements.
 * Here is the example code.
 *
 * <navigator version="10.1.3.1.1" id="oracle.apps.xdo.demo" loadAs="movie" src="Navigator.swf" apiVersion="1.0">
 *      <name sID="app.name"></name>
 *      <description sID="app.description"></description>
 *      <category sID="app.category"></category>
 *      <icon src="resources/icons/icon120.jpg"/>
 *      <locales src="localeText"/>
 *      <initialFields>
 *          <field name="Author" type="text" visible="1" editable="1" displayNameSID="navigator004"/>
 *          <field name="Basic" type="text" visible="1" editable="1">
 *              <displayName>Basic</displayName>
 *          </field>
 *      </initialFields>
 * </navigator>
 *
 * Once navigator.xml is parsed, the file specified in the src attribute of 'locales' is parsed.
 * It lists the strings file of each locale. The first locale listed is the default locale.
 * The strings file of the given locale (or of the default locale if none is given) is then parsed,
 * and its strings substitute the SIDs referred to in navigator.xml and in the initial fields.
 *
 * e.g. cat localeText file in the sample.
 *
 * <locales>
 *      <locale id="en" strings="localeText/en/locale.xml"/>
 *      <locale id="ja" strings="localeText/ja/locale.xml"/>
 *      <locale id="ja-jp" strings="localeText/ja/locale.xml"/>
 * </locales>
 *
 * cat localeText/en/locale.xml which is a strings file for 'en' in the sample
 * <asf version="4.5.1">
 *      <str name="navigator004">
 *              <val>Author</val>
 *      </str>
 * </asf>
 *
 * Once this parser is called, all elements in navigator.xml, locales, strings file (specified for the given locale)
 *  and all initialFields can be fetched by calling methods provided in this class.
 * The values returned by this class are already substituted using the strings found in strings file for the given locale.
 */
public class NavigatorFileSupport {

    /**
     * The nav file as given; its entries are expanded to temp files by expandNavFile before any
     * parsing.
     */
    private File mNavFile;
    /**
     * Maps each zip entry name, a path relative to the nav file root, to its expanded temp file;
     * src attributes are looked up here verbatim, so they must match entry names exactly.
     */
    private Hashtable mFileList = new Hashtable();
    
    // These values are all from navigator.xml
    private String mNavigatorFileName; // src attribute
    private String mNavigatorId;
    private String mNavigatorLoadAs;
    private String mNavigatorVersion;
    private String mNavigatorApiVersion;
    private String mNavigatorNameSID;
    private String mNavigatorName;
    private String mNavigatorDescriptionSID;
    private String mNavigatorDescription;
    private String mNavigatorCategorySID;
    private String mNavigatorCategory;
    private String mNavigatorIconFileName;
    private String mNavigatorLocalesSource;
    private String mSplitDirection;
    private String mSplitPosition;
    /**
     * One Hashtable per field element, holding its raw attributes plus displayName or
     * displayNameSID; localizeStrings rewrites displayName in place.
     */
    private Vector mInitialFields = new Vector();

    /**
     * Locale id to strings file path inside the nav file; a repeated id keeps the last path
     * listed.
     */
    private Hashtable mLocales = new Hashtable();
    /**
     * The first locale listed, from either the locales file or a locales element in navigator.xml.
     */
    private String mDefaultLocale;
    private String mLocale;

    /**
     * SID to localized text, loaded only from the strings file of the current locale.
     */
    private Hashtable mStringsTable=new Hashtable();

    // Singleton
    private static NavigatorFileSupport mInstance;

    /**
     * locales.xml looks like the following
     *  <locales>
     *        <locale id="en" strings="localeText/en/locale.xml"/>
     *          <locale id="ja-jp" strings="localeText/ja/locale.xml"/>
     *  </locales>
     */
    private class LocalesXmlHandler extends HandlerBase {
        /**
         * locale elements count only while inside a locales element; locale elements elsewhere are
         * ignored.
         */
        private boolean mInLocales=false;

        public void endElement(String name) throws SAXException {
            if ("locales".equals(name)) {
                mInLocales=false;
            }
        }
        public void startElement(String name, AttributeList attrs) throws SAXException {
            if ("locales".equals(name)) {
                mInLocales=true;
            } else if (mInLocales&&("locale".equals(name))) {
                processLocale(attrs);
            }
        }
    }

    /**
     * navigator.xml should contain navigator element that looks like the following :
     * <navigator version="10.1.3.1.1"
     *    id="oracle.apps.xdo.demo" loadAs="movie"
     *    src="Navigator.swf" apiVersion="1.0">
     *         <name sID="app.name"></name>
     *        <description sID="app.description"></description>
     *        <category sID="app.category"></category>
     *        <icon src="resources/icons/icon120.jpg"/>
     *        <locales src="localeText"/>
     *        <initialView splitDirection="..." splitPosition="..."/>
     *        <initialFields>...</initialFields>
     * </navigator>
     */

    private class NavigatorXmlHandler extends HandlerBase {
        /**
         * Set once the root navigator is seen; name, description, category, icon, locales,
         * initialFields and initialView are honored only after it.
         */
        private boolean   mInNavigator=false;
        private boolean   mInNavigatorName=false;
        private boolean   mInNavigatorDescription=false;
        private boolean   mInNavigatorCategory=false;
        private boolean   mInNavigatorLocales=false;
        private boolean   mInInitialFields=false;
        
        // State for the field elements inside initialFields
        private boolean   mInField=false;
        private boolean   mInDisplayName=false;
        private Hashtable mCurField;
        private String    mCurDisplayNameSID;
        private String    mCurDisplayName;

        /**
         * Each call keeps only the latest chunk, so text a parser delivers in several pieces keeps
         * just its last piece.
         */
        public void characters(char[] ch, int start, int length) {
            if (mInNavigatorName) {
                mNavigatorName=new String(ch,start,length);
            }

            if (mInNavigatorDescription) {
                mNavigatorDescription=new String(ch,start,length);
            }

            if (mInNavigatorCategory) {
                mNavigatorCategory=new String(ch,start,length);
            }

            if (mInDisplayName) {
                mCurDisplayName=new String(ch,start,length);
            }
        }
        public void endElement(String name) {
            if ("navigator".equals(name)) {
                mInNavigator=false;
            } else if ("name".equals(name)) {
                mInNavigatorName=false;
            } else if ("description".equals(name)) {
                mInNavigatorDescription=false;
            } else if ("category".equals(name)) {
                mInNavigatorCategory=false;
            } else if ("locales".equals(name)) {
                mInNavigatorLocales=false;
            } else if ("initialFields".equals(name)) {
                mInInitialFields=false;
            } else if ("field".equals(name)) {
                // Added on every field end tag, so each field element yields exactly one entry in
                // document order.
                mInitialFields.add(mCurField);
                mInField=false;
            } else if ("displayName".equals(name)) {
                mInDisplayName=false;
                // A sID on displayName wins over its inline text; only one of the two keys is
                // stored, and localizeStrings later looks up the SID.
                if (mCurDisplayNameSID!=null) {
                    mCurField.put("displayNameSID", mCurDisplayNameSID);
                } else if (mCurDisplayName!=null) {
                    mCurField.put("displayName", mCurDisplayName);
                }
                // Cleared so a later displayName without sID or text does not inherit values from
                // this one.
                mCurDisplayNameSID=null;
                mCurDisplayName=null;
            }
        }
        public void startElement(String name, AttributeList attrs) throws SAXException {
            // A nested navigator element is not treated as a new root and cannot overwrite the
            // root attributes.
            if ((!mInNavigator)&&("navigator".equals(name))) {
                // Root navigator element
                mNavigatorFileName = attrs.getValue("src");
                Logger.log ("mNavigatorSourcePath : " + mNavigatorFileName, 1);
                mNavigatorId = attrs.getValue("id");
                Logger.log ("mNavigatorId : " + mNavigatorId, 1);
                mNavigatorLoadAs = attrs.getValue("loadAs");
                Logger.log ("mNavigatorLoadAs : " + mNavigatorLoadAs, 1);
                mNavigatorVersion = attrs.getValue("version");
                Logger.log ("mNavigatorVersion : " + mNavigatorVersion, 1);
                mNavigatorApiVersion = attrs.getValue("apiVersion");
                Logger.log ("mNavigatorApiVersion : " + mNavigatorApiVersion, 1);
                mInNavigator=true;
            } else if ((mInNavigator)&&("name".equals(name))) {
                mNavigatorNameSID = attrs.getValue("sID");
                Logger.log ("mNavigatorNameSID : " + mNavigatorNameSID, 1);
                mInNavigatorName=true;
            } else if ((mInNavigator)&&("description".equals(name))) {
                mNavigatorDescriptionSID = attrs.getValue("sID");
                Logger.log ("mNavigatorDescriptionSID : " + mNavigatorDescriptionSID, 1);
                mInNavigatorDescription=true;
            } else if ((mInNavigator)&&("category".equals(name))) {
                mNavigatorCategorySID = attrs.getValue("sID");
                Logger.log ("mNavigatorCategorySID : " + mNavigatorCategorySID, 1);
                mInNavigatorCategory=true;
            } else if ((mInNavigator)&&("icon".equals(name))) {
                mNavigatorIconFileName = attrs.getValue("src");
                Logger.log ("mNavigatorIconSource : " + mNavigatorIconFileName, 1);
            } else if ((mInNavigator)&&("locales".equals(name))) {
                mNavigatorLocalesSource = attrs.getValue("src");
                Logger.log ("mNavigatorLocalesSource : " + mNavigatorLocalesSource, 1);
                mInNavigatorLocales=true;
            } else if ((mInNavigator)&&("initialFields".equals(name))) {
                mInInitialFields=true;
            } else if ((mInNavigator)&&("initialView".equals(name))) {
                mSplitDirection = attrs.getValue("splitDirection");
                Logger.log ("mSplitDirection : " + mSplitDirection, 1);
                mSplitPosition = attrs.getValue("splitPosition");
                Logger.log ("mSplitPosition : " + mSplitPosition, 1);
            } else if ((mInNavigatorLocales)&&("locale".equals(name))) {
                processLocale(attrs);
            } else if ((mInInitialFields)&&("field".equals(name))) {
                // field element contains the following attributes.
                // e.g. <field name="Author" type="text" visible="1" editable="1" displayNameSID="navigator004"/>
                mCurField=new Hashtable();
                // All attributes are copied as given, including unknown ones; nothing is defaulted
                // here, so a field with no type has no type key.
                for (int i=0;i < attrs.getLength();i++) {
                    String fldName=attrs.getName(i);
                    String fldValue=attrs.getValue(i);
                    mCurField.put(fldName, fldValue);
                    Logger.log("Field : " + fldName + " = " + fldValue, 1);
                }
                mInField=true;
            } else if ((mInField)&&("displayName".equals(name))) {
                mCurDisplayNameSID=attrs.getValue("sID");
                Logger.log("mCurDisplayNameSID : " + mCurDisplayNameSID, 1);
                mInDisplayName=true;
            }
        }
    }

    /**
     * strings file looks like the following
     *  <?xml version="1.0" encoding="utf-8"?>
     *       <asf version="4.5.1">
     *               <str name="navigator001">
     *                       <val>Demo</val>
     *               </str>
     *               <str name="navigator002">
     *                       <val>Demo of Portfolio API</val>
     *               </str>
     *               <str name="navigator003">
     *                       <val>Office Application</val>
     *               </str>
     *       </asf>
     */

    private class StringsXmlHandler extends HandlerBase {
        private boolean mInAsf=false;
        private boolean mInStr=false;
        private boolean mInValue=false;

        private String mCurStrName;
        private String mCurValue;

        /**
         * Text chunks inside val are joined, as a parser may deliver them in several pieces.
         */
        public void characters(char[] ch, int start, int length) throws SAXException {
            if (mInValue) {
                mCurValue=(mCurValue==null) ? new String(ch,start,length) : mCurValue+new String(ch,start,length);
            }
        }

        public void endElement(String name) throws SAXException {
            if ("asf".equals(name)) {
                mInAsf=false;
            } else if ("str".equals(name)) {
                // A str with no val text is not stored, as the table cannot hold a null value.
                Logger.log(mCurStrName+"="+mCurValue, 1);
                // A later str with the same name replaces the earlier value.
                if (mCurValue!=null) {
                    mStringsTable.put(mCurStrName,mCurValue);
                }
                
                // Reset so a following str without val does not repeat this value.
                mCurValue=null;
                mCurStrName=null;
                mInStr=false;
            } else if ("val".equals(name)) {
                mInValue=false;
            }
        }

        public void startElement(String name, AttributeList attrs) throws SAXException {
            if ("asf".equals(name)) {
                mInAsf=true;
            } else if ((mInAsf)&&("str".equals(name))) {
                mCurStrName=attrs.getValue("name");
                mInStr=true;
            } else if ((mInStr)&&("val".equals(name))) {
                mInValue=true;
            }
        }
    }

    /**
     * Constructor.
     *
     * @param   filepath nav file in the form of zip file.
     */
    public NavigatorFileSupport(String filepath) throws IOException, XDOException, XMLParseException, SAXException {
        // Uses the default locale, the first one listed in the locales file.
        this(filepath,null);
    }

    /**
     * Constructor.
     *
     * @param   filepath nav file in the form of zip file.
     * @param   locale preferred locale
     */
    public NavigatorFileSupport(String filepath, String locale) throws IOException, XDOException, XMLParseException, SAXException {
        // Create a File object from nav file path.
        mNavFile = new File(filepath);
        
        // Unzip nav file
        expandNavFile();
        
        // Parse navigator.xml.  This is mandatory.
        // This navigator.xml is always located in the root dir of the nav file.
        parseNavigatorXml();
        
        // Parse locales.
        // The locales file is fetched from the src attribute of locales element.
        parseLocalesXml();

        // The order above is required: locales depend on the locales src read from navigator.xml,
        // and strings depend on the locales table.
        mLocale = locale;
        if (mLocale==null) {
            Logger.log("Locale is not specified.  Using default locale "+mDefaultLocale, 1);
            // If no locale was listed, mLocale stays null and parseStringsXml then fails with
            // Missing strings file.
            mLocale=mDefaultLocale;
        }

        // Process the string file in the current locale
        parseStringsXml(mLocale);
        // Runs after the strings table is loaded; SIDs with no entry keep the text found in
        // navigator.xml.
        localizeStrings();
    }

    public String getDefaultLocale() {
        return mDefaultLocale;
    }

    /**
     * Returns the live Vector, so callers that change it change this instance.
     */
    public Vector getInitialFields() {
        return mInitialFields;
    }

    public String getLocale() {
        return mLocale;
    }

    public String getNavigatorApiVersion() {
        return mNavigatorApiVersion;
    }

    public String getNavigatorCategory() {
        return mNavigatorCategory;
    }

    public String getNavigatorDescription() {
        return mNavigatorDescription;
    }

    public File getNavigatorFile() {
        // Null when the navigator src is missing or names no entry in the nav file.
        return (File)mFileList.get(mNavigatorFileName);
    }

    public String getNavigatorFileName() {
        return mNavigatorFileName;
    }

    public File getNavigatorIconFile() {
        // Null when the icon src is missing or names no entry in the nav file.
        return (File)mFileList.get(mNavigatorIconFileName);
    }

    public String getNavigatorIconFileName() {
        return mNavigatorIconFileName;
    }

    public String getNavigatorId() {
        return mNavigatorId;
    }

    public String getNavigatorLoadAs() {
        return mNavigatorLoadAs;
    }

    public String getNavigatorName() {
        return mNavigatorName;
    }

    public String getNavigatorVersion() {
        return mNavigatorVersion;
    }

    public String getSplitDirection() {
        return mSplitDirection;
    }

    public String getSplitPosition() {
        return mSplitPosition;
    }

    /**
     * Returns the live table; updateStringsTable copies it before merging.
     */
    public Hashtable getStringsTable() {
        return mStringsTable;
    }

    /**
     * Expand each entry of the nav file to a temp file.  mFileList maps
     * the entry name (its relative path in the nav file) to the temp file.
     */
    private void expandNavFile() throws IOException {
        InputStream in = null;
        ZipInputStream zin = null;
        try {
            in=new BufferedInputStream(new FileInputStream(mNavFile));
            zin=new ZipInputStream(in);
            ZipEntry e;
            while ((e=zin.getNextEntry())!=null) {
                // Each entry gets its own temp file, so entry names never become file system
                // paths.
                File tmp=File.createTempFile("xdo",".tmp"); // Use the default temp dir
                // Temp files live until the JVM exits; a long running process keeps every nav file
                // it loads.
                tmp.deleteOnExit();
                unzip(zin, tmp);
                // Directory entries are expanded to empty files too; a duplicate entry name keeps
                // the last one.
                mFileList.put(e.getName(), tmp);
            }
        } finally {
            if (zin!=null) {
                try {
                    zin.close();
                } catch (IOException ioe) {}
            }
            if (in!=null) {
                try {
                    in.close();
                } catch (IOException ioe) {}
            }
        }
    }

    /**
     * Substitutes the navigator name, description, category and the display names
     * of the initial fields with the strings found in the strings table by their SIDs.
     */
    private void localizeStrings() {
        // Check the translation table according to the SID value
        String localizedName;
        if (mNavigatorNameSID!=null&&(localizedName=(String)mStringsTable.get(mNavigatorNameSID))!=null) {
            Logger.log("mNavigatorNamesSID : default="+mNavigatorName+",sid="+mNavigatorNameSID+",localized="+localizedName, 1);
            mNavigatorName=localizedName;
        }

        String localizedDescription;
        // The same pattern holds for each value: replaced only when there is a SID and the strings
        // table has it.
        if (mNavigatorDescriptionSID!=null&&(localizedDescription=(String)mStringsTable.get(mNavigatorDescriptionSID))!=null) {
            Logger.log("mNavigatorDescriptionSID : default="+mNavigatorDescription+",sid="+mNavigatorDescriptionSID+",localized="+localizedDescription, 1);
            mNavigatorDescription=localizedDescription;
        }

        String localizedCategory;
        if (mNavigatorCategorySID!=null&&(localizedCategory=(String)mStringsTable.get(mNavigatorCategorySID))!=null) {
            Logger.log ("mNavigatorCategorysSID : default=" + mNavigatorCategory+",sid="+mNavigatorCategorySID+",localized="+localizedCategory, 1);
            mNavigatorCategory=localizedCategory;
        }

        // Process all initial fields
        Hashtable field;
        String def, localizedDisplayName;
        for (int i=0;i<mInitialFields.size();i++) {
            field=(Hashtable)mInitialFields.get(i);
            // Fields without displayNameSID keep whatever inline displayName they had, or none.
            String sid= (String)field.get("displayNameSID");
            if (sid!=null) {
                def=(String)field.get("displayName");
                localizedDisplayName=(String)mStringsTable.get(sid);
                if (localizedDisplayName!=null) {
                    Logger.log("InitialField name="+field.get("name")+" : default="+def+",sid="+sid+",localized="+localizedDisplayName, 1);
                    // Overwrites the default display name in the shared field table.
                    field.put("displayName", localizedDisplayName);
                }
            }
        }
    }

    private void parseLocalesXml()
                          throws XDOException,
                                 XMLParseException,
                                 FileNotFoundException,
                                 SAXException,
                                 IOException {
        // A nav file without a locales src leaves the locales table empty, so strings parsing
        // later fails.
        if (mNavigatorLocalesSource!=null) {
            File f=(File)mFileList.get(mNavigatorLocalesSource);
            if (f==null) {
                Logger.log("This zip file does not contain locales file : source = "+mNavigatorLocalesSource, 5);
                throw new XDOException("Invalid nav file");
            } else {
                InputStream fin=null;
                try {
                    fin=new FileInputStream(f.getCanonicalPath());
                    SAXParser parser=new SAXParser();
                    parser.setValidationMode(false);
                    parser.setPreserveWhitespace(false);
                    ignoreExternalEntities(parser);
                    parser.setDocumentHandler(new LocalesXmlHandler());
                    parser.parse(fin);
                } finally {
                    if (fin!=null) {
                        try {
                            fin.close();
                        } catch (IOException ioe) {}
                    }
                }
            }
        }
    }

    private void parseNavigatorXml()
                            throws XDOException,
                                   XMLParseException,
                                   SAXException,
                                   IOException {
        // The entry must be named exactly navigator.xml at the root; any other path is not found.
        File f=(File)mFileList.get("navigator.xml");
        if (f==null) {
            Logger.log("This zip file does not contain navigator.xml which must exist in the root directory of a nav file.", 5);
            throw new XDOException("Invalid nav file");
        } else {
            InputStream fin=null;
            try {
                fin=new FileInputStream(f.getCanonicalPath());
                SAXParser parser=new SAXParser();
                parser.setValidationMode(false);
                parser.setPreserveWhitespace(false);
                ignoreExternalEntities(parser);
                parser.setDocumentHandler(new NavigatorXmlHandler());
                parser.parse(fin);
            } finally {
                if (fin!=null) {
                    try {
                        fin.close();
                    } catch (IOException ioe) {}
                }
            }
        }
    }

    private void parseStringsXml(String locale)
                          throws XDOException,
                                 XMLParseException,
                                 FileNotFoundException,
                                 SAXException,
                                 IOException {
        // The locale must match a listed id exactly; no fallback to a language only id or to the
        // default is made.
        String path=(String)mLocales.get(locale);
        if (path==null) {
            Logger.log("Strings file for locale "+locale+" is not fouund in the nav file", 5);
            throw new XDOException("Missing strings file");
        }

        File f=(File)mFileList.get(path);
        if (f==null) {
            Logger.log("This zip file does not contain strings file for the locale : source = "+path, 5);
            throw new XDOException("Invalid nav file");
        }

        StringBuffer sbuf = new StringBuffer();
        BufferedReader reader = null;
        try {
            // Read byte for byte as ISO-8859-1, so the parser decodes the text with the encoding
            // named in the XML declaration.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(f.getCanonicalPath()), "ISO-8859-1"));

            //must have to filter out DOCTYPE
            String line;
            while ( (line = reader.readLine()) !=null) {
                // Removes only lines that begin with a DOCTYPE; a DOCTYPE indented or spanning
                // lines stays in.
                if (!line.startsWith("<!DOCTYPE")) {
                    sbuf.append(line + '\n');
                }
            }
        } finally {
            if (reader != null) {
                try {
                  reader.close();
                } catch (IOException ioe) {}
            }
        }

        {
            SAXParser parser=new SAXParser();
            parser.setValidationMode(false);
            parser.setPreserveWhitespace(false);
            ignoreExternalEntities(parser);
            parser.setDocumentHandler(new StringsXmlHandler());
            // Parsed from the filtered string rather than the file, so removed DOCTYPE lines never
            // reach the parser.
            parser.parse(new ByteArrayInputStream(sbuf.toString().getBytes("ISO-8859-1")));
        }
    }

    /**
     * Every external entity resolves to empty input, so parsing never reads files or URLs named in
     * the documents.
     */
    private static void ignoreExternalEntities(SAXParser parser) {
        parser.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
    }

    private void processLocale(AttributeList attrs) {
        String id=attrs.getValue("id");
        String strings=attrs.getValue("strings");
        Logger.log("locale : id = " + id + ", strings=" + strings, 1);
        // A locale with no id is stored under a null key, which Hashtable rejects with
        // NullPointerException.
        mLocales.put(id, strings);
        // The first locale listed becomes the default locale.
        if (mDefaultLocale==null) {
            mDefaultLocale=id;
            Logger.log("default locale : " + mDefaultLocale, 1);
        }
    }

    /**
     * Loads the navigator file into the shared instance.
     * 
     * @param filepath
     * @param locale - locale name.  If null is passed, default locale will be used
     */
    public static void loadNavigatorFile(String filepath, String locale) {
        // A null path leaves any earlier loaded instance in place.
        if (filepath!=null) {
            try {
                Logger.log("Loading navigator file "+filepath, 1);
                // The instance is shared by all static update methods; on failure the earlier
                // instance, if any, stays.
                mInstance = new NavigatorFileSupport(filepath, locale);
            } catch (Exception e) {
                // Load errors are only logged, so callers continue as if no nav file were given.
                Logger.log("Error in loading the navigator file " + filepath, e, 5);
            }
        }
    }

    /**
     * Prints the contents of a nav file to test the functions
     *
     * @param args
     */
    public static void main(String[] args) {
        if (args.length<1) {
            System.out.println("java oracle.xdo.generator.pdf.collection.NavFileSupport <filepath>");
            return;
        }
        try {
            String navfile=args[0];
            NavigatorFileSupport nav=new NavigatorFileSupport(navfile);
            // Throws NullPointerException when the navigator src names no zip entry.
            System.out.println("Navigator: source="+nav.getNavigatorFileName()+",path="+nav.getNavigatorFile().getCanonicalPath()+",file size="+nav.getNavigatorFile().length());
            System.out.println("Category:"+nav.getNavigatorCategory());
            System.out.println("Api version:"+nav.getNavigatorApiVersion());
            System.out.println("Description:"+nav.getNavigatorDescription());
            System.out.println("Icon: source="+nav.getNavigatorIconFileName()+",path="+nav.getNavigatorIconFile().getCanonicalPath()+",file size="+nav.getNavigatorIconFile().length());
            System.out.println("ID:"+nav.getNavigatorId());
            System.out.println("LoadAs:"+nav.getNavigatorLoadAs());
            System.out.println("Name:"+nav.getNavigatorName());
            System.out.println("Version:"+nav.getNavigatorVersion());
            System.out.println("Split Direction:"+nav.getSplitDirection());
            System.out.println("SPlit Position:"+nav.getSplitPosition());
            
            System.out.println("Locale: default="+nav.getDefaultLocale()+",current="+nav.getLocale());

            System.out.println("Fields:");
            Vector initFields=nav.getInitialFields();
            for (int i=0;i<initFields.size();i++) {
                Hashtable field=(Hashtable)initFields.get(i);
                System.out.println("name="+field.get("name")+",type="+field.get("type")+",visible="+field.get("visible")+
                    ",editable="+field.get("editable")+",displayNameSID="+field.get("displayNameSID")+
                    ",displayName="+field.get("displayName"));
            }

            System.out.println("Strings:");
            Hashtable tbl=nav.getStringsTable();
            Iterator iter=tbl.keySet().iterator();
            String name;
            while (iter.hasNext()) {
                name=(String)iter.next();
                System.out.println("name="+name+",value="+tbl.get(name));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Update initial fields from nav file.
     * If nav-file is loaded and 'source' is empty, it returns a copy of the initial fields from nav-file.
     * Otherwise it returns 'source' as is.
     */
    public static Vector updateInitialFields(Vector source) {
        // Throws NullPointerException on a null source once a nav file is loaded; the copy is
        // shallow, so field tables are shared with the instance.
        return (mInstance!=null && source.size()==0) ? 
            new Vector(mInstance.getInitialFields()) : source;
    }

    /**
     * Update properties from nav file
     */
    public static void updateProperties(PDFPortfolioProperties props) {
        if (mInstance!=null && props!=null) {
            // A split direction of 0 means unset in props; a null from the nav file is not copied.
            if (props.mCollectionSplitDirection==0 && mInstance.getSplitDirection()!=null) {
                props.setProperty("pdf-portfolio-navigator-split-direction", mInstance.getSplitDirection());
            }
            // Unlike direction, the position is copied even when the nav file gives none.
            if (props.mCollectionSplitPosition==null) {
                props.setProperty("pdf-portfolio-navigator-split-position", mInstance.getSplitPosition());
            }
            if (props.mNavigatorSwfFile==null) {
                try {
                    // Throws NullPointerException if the nav file lacks the navigator entry; only
                    // IOException is caught.
                    props.setProperty("pdf-portfolio-navigator-swf-file", mInstance.getNavigatorFile().getCanonicalPath());
                } catch (IOException e) {
                    Logger.log(e, 5);
                }
            }

            if (props.mNavigatorSwfFileName==null) {
                props.setProperty("pdf-portfolio-navigator-swf-filename", mInstance.getNavigatorFileName());
            }

            if (props.mNavigatorAPIVersion==null) {
                props.setProperty("pdf-portfolio-navigator-api-version", mInstance.getNavigatorApiVersion());
            }

            if (props.mNavigatorID==null) {
                props.setProperty("pdf-portfolio-navigator-id", mInstance.getNavigatorId());
            }

            if (props.mNavigatorName==null) {
                props.setProperty("pdf-portfolio-navigator-name", mInstance.getNavigatorName());
            }

            if (props.mNavigatorCategory==null) {
                props.setProperty("pdf-portfolio-navigator-category", mInstance.getNavigatorCategory());
            }

            if (props.mNavigatorDesc==null) {
                props.setProperty("pdf-portfolio-navigator-desc", mInstance.getNavigatorDescription());
            }

            if (props.mNavigatorIconFile==null && mInstance.getNavigatorIconFileName()!=null && mInstance.getNavigatorIconFile()!=null) {
                try {
                    // Skipped above if the nav file lacks the icon entry; only IOException is
                    // caught.
                    props.setProperty("pdf-portfolio-navigator-icon-file", mInstance.getNavigatorIconFile().getCanonicalPath());
                } catch (IOException e) {
                    Logger.log(e, 5);
                }
            }

            if (props.mNavigatorIconFileName==null) {
                props.setProperty("pdf-portfolio-navigator-icon-filename", mInstance.getNavigatorIconFileName());
            }

            if (props.mNavigatorLoadType==null) {
                props.setProperty("pdf-portfolio-navigator-load-type", mInstance.getNavigatorLoadAs());
            }

            if (props.mNavigatorLocale==null) {
                props.setProperty("pdf-portfolio-navigator-locale", mInstance.getLocale());
            }

            if (props.mNavigatorVersion==null) {
                props.setProperty("pdf-portfolio-navigator-version", mInstance.getNavigatorVersion());
            }
        }
    }

    /**
     * This will take source table and add values fetch from the nav file.
     * The values from either source table or nav file will be used.
     * If a key is found from both source table and the nav file,
     * the value from the source table will be used.
     * If nav-file is NOT specified, it return 'source' as is.
     */
    public static Hashtable updateStringsTable(Hashtable source) {
        if (mInstance!=null) {
            // The copy keeps the instance table unchanged; source entries are put last so they win
            // on any shared key.
            Hashtable strTable=new Hashtable(mInstance.getStringsTable());
            if (source!=null) {
                Iterator iter=source.keySet().iterator();
                String key;
                while (iter.hasNext()) {
                    key=(String)iter.next();
                    // A null value in source makes Hashtable.put throw NullPointerException.
                    strTable.put(key, source.get(key));
                }
            }
            return strTable;
        } else {
            // With no nav file loaded, source is returned as is, even when null.
            return source;
        }
    }

    private static void unzip(final ZipInputStream zin, final File f)
                      throws IOException {
        Logger.log("Unzipping "+f.getName(), 1);
        FileOutputStream out=null;
        try {
            out=new FileOutputStream(f);
            // Copies the current entry only; read returns -1 at the end of each entry, not of the
            // whole zip.
            byte[] b=new byte[512];
            int len=0;
            while ((len=zin.read(b))!=-1) {
                out.write(b, 0, len);
            }
        } finally {
            if (out!=null) {
                try {
                  out.close();
                } catch (IOException ioe) {}
            }
        }
    }
}
