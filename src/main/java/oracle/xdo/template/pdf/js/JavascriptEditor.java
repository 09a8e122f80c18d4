package oracle.xdo.template.pdf.js;

import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.xdo.common.pdf.PDFString;
import oracle.xdo.common.pdf.util.PDFUtil;
import oracle.xdo.template.pdf.FormInfoCollector;
import oracle.xdo.template.pdf.PDFParser;
import oracle.xdo.template.pdf.PDFWriter;
import oracle.xdo.template.pdf.exception.FatalException;
import oracle.xdo.template.pdf.util.FormUtil;
import oracle.xdo.template.pdf.util.PDFObjectDictionary;
import oracle.xdo.template.pdf.util.VersionUtil;

/**
 * JavascriptEditor works with the PDFParser to provide a convenient and easy way
 * to work with Javascripts in an existing PDF file.  Namely, the editor provides
 * interfaces to:
 *
 * - retrieve existing javascripts
 * - edit existing javascripts
 * - add new javascripts
 *
 */
public class JavascriptEditor
{
    // This is the version id which is used for internal version control..
    public static final String    RCS_ID      = "$Header: xdo/src/oracle/xdo/template/pdf/js/JavascriptEditor.java /main/4 2013/05/01 15:53:02 devuser Exp $";

    // these are the event types for javascript actions
    public static final String EVENT_MOUSE_ENTER 	    = "/E";
    public static final String EVENT_MOUSE_EXIT 	    = "/X";
    public static final String EVENT_MOUSE_DOWN 	    = "/D";
    public static final String EVENT_MOUSE_UP 	        = "/U";
    public static final String EVENT_FOCUS 	            = "/Fo";
    public static final String EVENT_BLUR 	            = "/Bl";
    public static final String EVENT_PAGE_OPEN 	        = "/PO";
    public static final String EVENT_PAGE_CLOSE 	    = "/PC";
    public static final String EVENT_PAGE_VISIBLE 	    = "/PV";
    public static final String EVENT_PAGE_INVISIBLE 	= "/PI";
    public static final String EVENT_KEY_PRESSED 	    = "/K";
    public static final String EVENT_FORMAT 	        = "/F";
    public static final String EVENT_VALIDATE 	        = "/V";
    public static final String EVENT_CALCULATE 	        = "/C";

    public static final String DOCUMENT_BEFORE_CLOSE    = "/WC";

    public static final String DOCUMENT_BEFORE_SAVE     = "/WS";
    public static final String DOCUMENT_AFTER_SAVE      = "/DS";

    public static final String DOCUMENT_WILL_PRINT      = "/WP";
    public static final String DOCUMENT_AFTER_PRINT     = "/DP";
    
    /* the pdf parser */
    private PDFParser mPDFParser = null;

    /* the object storage */
    private Hashtable mObjectStorage = null;

    /* the object numbers */
    private Vector mObjectNumbers = null;

    /* the reusable */
    private Vector mReuseNumbers = null;

    /* Object disctionary */
    private PDFObjectDictionary mObjectDictionary = null;

    /* collected form field information */
    private FormInfoCollector mFormCollector = null;

    /* this is the object id of the document level javascript object */
    private int mDocumentJSKey;

    /* this is a mapping for all document level javascripts */
    private Hashtable mJSMapping;

    /**
     * Constructs a new JavascriptEditor with the given PDFParser
     */
    public JavascriptEditor( final PDFParser pdfParser )
    {
        mPDFParser = pdfParser;
        mObjectStorage = mPDFParser.getObjectStorage();
        mObjectNumbers = mPDFParser.getObjectNumbers();
        mReuseNumbers = mPDFParser.getReuseNumbers();
        mObjectDictionary = new PDFObjectDictionary( mPDFParser );

        mDocumentJSKey = -1;
        mFormCollector = mPDFParser.getFormCollector();

        setupDocumentLevelJavascripts();
        mJSMapping = getDocumentLevelJavascriptMapping();
    }

    protected int createNewNamesKeyEntry( final int catalogKey, final String catalogObj )
    {
        // New object numbers are always last element plus one; this assumes the parser keeps the
        // list ordered with the highest number last, and that addNewObject appends the new number
        // so the next call gets a fresh one.
        final int lastKey = ( Integer ) mObjectNumbers.lastElement();
        final int namesKey = lastKey + 1;
        FormUtil.addNewObject( namesKey + " 0 obj<<>>\rendobj\r",
                               mObjectDictionary );

        // "/Names N 0 R" goes directly after "/Catalog"; the name must start with "/" so it still
        // forms a valid key after the type name.
        final int indexOfCatalog = catalogObj.indexOf( "/Catalog" );

        final int insertionPoint = indexOfCatalog + "/Catalog".length();

        StringBuffer catalogBuffer = new StringBuffer( catalogObj );
        catalogBuffer = VersionUtil.replace( catalogBuffer, insertionPoint,
                                             insertionPoint,
                                             "/Names " + namesKey +
                                             " 0 R" );

        // Only the stored copy is updated; the caller's catalogObj string still lacks the new
        // "/Names" entry.
        mObjectStorage.put( new Integer( catalogKey ),
                            catalogBuffer.toString() );

        return namesKey;
    }

    protected void updateJSKeyInNames( final int jsKey, final int namesKey,
                                       final String namesObj )
    {
        // The "/JavaScript" reference is put first inside the names dictionary, right after its
        // opening "<<".
        final int indexOfLTLT = namesObj.indexOf( "<<" );
        final int insertionPoint = indexOfLTLT + "<<".length();
        StringBuffer namesBuffer = new StringBuffer( namesObj );
        namesBuffer = VersionUtil.replace( namesBuffer, insertionPoint,
                                           insertionPoint,
                                           "/JavaScript " + jsKey +
                                           " 0 R" );

        mObjectStorage.put( new Integer( namesKey ), namesBuffer.toString() );
    }

    protected int createNewJavascriptKeyEntry()
    {
        final int lastKey = ( Integer ) mObjectNumbers.lastElement();
        final int jsKey = lastKey + 1;
        FormUtil.addNewObject( jsKey + " 0 obj<</Names[]>>\rendobj\r",
                               mObjectDictionary );

        return jsKey;
    }

    protected void addNewJSName( final String jsName, final int jsKey )
    {
        String jsObj = ( String ) mObjectStorage.get( new Integer( mDocumentJSKey ) );
        final int indexOfNames = jsObj.indexOf( "/Names" );

        // The name is appended just before the "]" that closes the "/Names" array, so names are
        // added in call order. The array is found by the first "]" after "[", so a name containing
        // "]" would move the insertion point.
        final int arrayStartIndex = jsObj.indexOf( "[", indexOfNames + "/Names".length() );
        final int arrayEndIndex = jsObj.indexOf( "]", arrayStartIndex + 1 );

        StringBuffer jsBuffer = new StringBuffer( jsObj );
        // Inserts "(name)key 0 R"; getDocumentLevelJavascriptMapping reads back the token right
        // after ")" as the key, so no space is needed there. For name "a", key 12 the array gains
        // "(a)12 0 R".
        jsBuffer = VersionUtil.replace( jsBuffer, arrayEndIndex, arrayEndIndex,
                                        "(" + jsName + ")" + jsKey +
                                        " 0 R" );

        mObjectStorage.put( new Integer( mDocumentJSKey ), jsBuffer.toString() );
        // Keeps the cached map in step with the stored object, so a second putDocumentJavascript
        // with the same name reuses this key instead of adding a duplicate entry.
        mJSMapping.put( jsName, new Integer( jsKey ) );
    }

    /**
     * Given a string which holds a hashtable representation, this method
     * extracts the object number for the given childName.
     *
     * Returns -1 if the object key cannot be determined.
     */
    protected int getChildKey( final String searchStr, final String childName )
    {
        // If this string has the childName key, then extract it, perform
        // stringtokenizer and get the key for use
        final int indexOfChild = searchStr.indexOf( childName );
        // Takes the first token after the child name as the object number, e.g. "/Names 7 0 R"
        // gives 7. A direct value such as "/Names<<" would fail to parse as an integer.
        if( indexOfChild != -1 )
        {
            final StringTokenizer st =
                new StringTokenizer( searchStr.substring( indexOfChild +
                                                          childName.length() ),
                                     " " );
            final String childKeyStr = st.nextToken();

            return Integer.parseInt( childKeyStr );
        }

        return -1;
    }

    /**
     * Retrieves the names object number given a catalogObj.
     */
    protected int getCatalogNamesKey( final String catalogObj )
    {
        return getChildKey( catalogObj, "/Names" );
    }

    /**
     * Retrieves the javascript object number given a names object.
     */
    protected int getDocumentLevelJavascriptKey( final String namesObj )
    {
        return getChildKey( namesObj, "/JavaScript" );
    }

    /**
     * Sets up the document level javascript information
     */
    protected void setupDocumentLevelJavascripts()
    {
        // this is the reference key to the catalog object in the pdf
        final Integer catalogKey = mPDFParser.getRootKey();

        // this is the object holding the catalog
        String catalogObj = ( String ) mObjectStorage.get( catalogKey );

        // Order matters: "/Names" must exist before its "/JavaScript" entry is read, and the
        // JavaScript object before mDocumentJSKey is set, because the constructor reads the
        // mapping right after this method.
        int namesKey = getCatalogNamesKey( catalogObj );
        boolean namesKeyNeedsUpdate = false;
        if( namesKey == -1 )
        {
            namesKey = createNewNamesKeyEntry( catalogKey, catalogObj );
            namesKeyNeedsUpdate = true;
        }

        // this is the object holding a "/JavaScript" entry
        final String namesObj = ( String ) mObjectStorage.get( new Integer( namesKey ) );
        int jsKey = getDocumentLevelJavascriptKey( namesObj );

        if( jsKey == -1 )
        {
            jsKey = createNewJavascriptKeyEntry();
            namesKeyNeedsUpdate = true;
        }
        else
        {
            // if there is a javascript entry, verify that it has
            // a "/Names[]" field
            final String jsObj = ( String ) mObjectStorage.get( new Integer( jsKey ) );
            StringBuffer jsBuffer = new StringBuffer( jsObj );
            // An existing JavaScript name tree without a "/Names" array gets an empty one, so
            // addNewJSName always finds "[" and "]".
            if( jsObj.indexOf( "/Names" ) == -1 )
            {
                final int insertionPoint = jsObj.indexOf( "<<" ) + "<<".length();
                jsBuffer = VersionUtil.replace( jsBuffer, insertionPoint, insertionPoint,
                                                "/Names[]" );
                mObjectStorage.put( new Integer( jsKey ), jsBuffer.toString() );
            }
        }

        // The names object is rewritten if it or its JavaScript entry was newly created. namesObj
        // is the text read before this change, so it is the base for the insert.
        if( namesKeyNeedsUpdate )
        {
            updateJSKeyInNames( jsKey, namesKey, namesObj );
        }

        mDocumentJSKey = jsKey;
    }

    /**
     * Places a document action javascript in the PDF at the given action type.
     */
    public void putDocumentActionJavascript( final String action,
                                             final String javascript ) throws Exception
    {
        // this is the reference key to the catalog object in the pdf
        final Integer catalogKey = mPDFParser.getRootKey();

        // this is the object holding the catalog
        String catalogObj = ( String ) mObjectStorage.get( catalogKey );
        StringBuffer catalogBuffer = new StringBuffer( catalogObj );

        // find the additional actions ("/AA")
        int indexOfAddActions = catalogObj.indexOf( "/AA" );
        if( indexOfAddActions == -1 )
        {
            // create a new AA entry in the catalog
            final int indexOfCatalog = catalogObj.indexOf( "/Catalog" );
            // determine where to insert "/AA<<>>", which is the first
            // slash after "/Catalog"
            int insertionPoint = catalogObj.indexOf( "/", indexOfCatalog + "/Catalog".length() );
            // With no key after "/Catalog", "/AA<<>>" goes before the last ">>", which closes the
            // catalog dictionary.
            if ( insertionPoint == -1 )
            {
                insertionPoint = catalogObj.lastIndexOf( ">>" );
            }
            catalogBuffer = VersionUtil.replace( catalogBuffer, insertionPoint, insertionPoint,
                                                 "/AA<<>>" );
            catalogObj = catalogBuffer.toString();
            // Re-read after inserting, because every later index is taken from the updated string.
            indexOfAddActions = catalogObj.indexOf( "/AA" );
        }

        // an indirect "/AA" reference holds the actions in its own object
        Integer aaKeyLocation = catalogKey;
        final int aaChildKey = PDFUtil.getChildKey( catalogObj, "/AA" );
        if( aaChildKey != -1 )
        {
            aaKeyLocation = new Integer( aaChildKey );
            catalogObj = ( String ) mObjectStorage.get( aaKeyLocation );
            catalogBuffer = new StringBuffer( catalogObj );
        }

        // at this point, "/AA" exists in the catalog, find the left and right
        // brackets so we know where it begins and ends
        final int indexOfLeftBracket = ( aaChildKey != -1 ) ? catalogObj.indexOf( "<<" ) :
            catalogObj.indexOf( "<<", indexOfAddActions + "/AA".length() );
        // Only the first ">>" after "<<" is taken, so the AA dictionary must not hold nested
        // dictionaries before the searched action.
        final int indexOfRightBracket =
            catalogObj.indexOf( ">>", indexOfLeftBracket + "<<".length() );

        if( ( indexOfLeftBracket == -1 ) || ( indexOfRightBracket == -1 ) )
        {
            throw new FatalException( "Cannot find Additional Actions dictionary for catalog!" );
        }
        final int actionStartIndex = indexOfLeftBracket + "<<".length();
        final int actionEndIndex = indexOfRightBracket;

        // check to see if this particular action exists already
        int indexOfExistingAction = catalogObj.indexOf( action, actionStartIndex );
        int jsKey = -1;
        // The action counts only if found between the AA brackets; a match past ">>" belongs to
        // some other part of the catalog.
        if( ( indexOfExistingAction != -1 ) &&
            ( indexOfExistingAction < actionEndIndex ) )
        {
            // get the object number from here
            final String actionSubString = catalogObj.substring( indexOfExistingAction +
                                                                 action.length(),
                                                                 actionEndIndex );

            final StringTokenizer st = new StringTokenizer( actionSubString, " " );
            final String actionJSKeyStr = st.nextToken();
            // Reuses the referenced object number, so the existing action object gets its
            // javascript replaced instead of gaining a second entry.
            jsKey = Integer.parseInt( actionJSKeyStr );

        }
        else
        {
            // create a new entry for the javascript at the end if this particular
            // object does not exists
            jsKey = createNewJavascriptEntry();
            catalogBuffer = VersionUtil.replace( catalogBuffer, indexOfRightBracket,
                                                 indexOfRightBracket,
                                                 action + " " + jsKey + " 0 R" );
            // Only written when a new action is added; when the "/AA<<>>" was inserted above but
            // the action existed, that insert is not stored.
            mObjectStorage.put( aaKeyLocation, catalogBuffer.toString() );
        }

        // finally replace the javascript referenced by jsKey with the given one
        replaceJavascript( jsKey, javascript );
    }

    /**
     * Places a field level javascript in the PDF at the given action type
     * for the given form field.
     */
    public void putJavascript( final String fieldName, final String action,
                               final String javascript ) throws Exception
    {
        final Integer fieldKey = mFormCollector.getObjectID( fieldName );
        if( fieldKey == null )
        {
            throw new FatalException( "Form field : " + fieldName + " does not exist in PDF!" );
        }

        // this object will hold the possible "/Kids" object children
        final String fieldObj = ( String ) mObjectStorage.get( fieldKey );
        final String kidsReferences =
            PDFUtil.getPageTreeChildren( fieldObj, mObjectDictionary );
        Vector processingArray = null;

        // if any of the following actions, then do not bother getting
        // the kids here, just treat the field key as its own kid
        if( EVENT_KEY_PRESSED.equals( action ) ||
            EVENT_FORMAT.equals( action ) ||
            EVENT_VALIDATE.equals( action ) ||
            EVENT_CALCULATE.equals( action ) || ( kidsReferences == null ) ||
            kidsReferences.equals( "" ) )
        {
            // if any of the above condition is true, then the processingArray
            // will just hold one item, the field's own item
            processingArray = new Vector( 1 );
            processingArray.addElement( fieldKey );
        }
        else
        {
            // get the separate kid keys
            processingArray = PDFUtil.getChildrenForArray( kidsReferences );
        }

        for( int i = 0; i < processingArray.size(); i++ )
        {
            final int annotationKey = ( ( Integer ) processingArray.elementAt( i ) ).intValue();
            putJavascript( annotationKey, action, javascript );
        }
    }

    /**
     * For the given annotation, find its child key that is formatted "/AA<</D _ 0 R>>", where
     * underscore is the key to the javascript.
     *
     * If the annotation does not have this structure, create the new structure for the annotation,
     * and place it in the PDFParser.
     *
     * Determine what the key is for the javascript child depending on if the annotation already
     * has additional actions array and/or if it already has this action child.
     *
     * Once we know what the key for the javascript child is, replace its contents with the
     * given javascript.
     */
    protected void putJavascript( final int annotationKey, final String action,
                                  final String javascript ) throws Exception
    {
        String annotationObj = ( String ) mObjectStorage.get( new Integer( annotationKey ) );
        // Kids not found in the object storage are skipped with no error.
        if( annotationObj == null )
        {
            return;
        }

        // for the annotation buffer, check to see if an "/AA" entry exists.
        // if not, create a new AA entry
        StringBuffer annotationBuffer = new StringBuffer( annotationObj );
        int indexOfAddActions = annotationObj.indexOf( "/AA" );
        if( indexOfAddActions == -1 )
        {
            final int indexOfP = annotationObj.indexOf( "/P" );

            // determine where to insert "/AA<<>>", which is the first
            // slash after "/P"
            int insertionPoint = annotationObj.indexOf( "/", indexOfP + 2 );
            if ( insertionPoint == -1 )
            {
                insertionPoint = annotationObj.lastIndexOf( ">>" );
            }
            annotationBuffer =
                    VersionUtil.replace( annotationBuffer, insertionPoint, insertionPoint,
                                         "/AA<<>>" );
            annotationObj = annotationBuffer.toString();
            indexOfAddActions = annotationObj.indexOf( "/AA" );
        }

        // does the annotation buffer have a "/AA" entry? Determine either its
        // location in the string, or the key that holds it, so we know where
        // to place the javascript data
        final int aaChildKey = PDFUtil.getChildKey( annotationObj, "/AA" );
        int actionStartIndex = -1;
        int actionEndIndex = -1;
        int aaKeyLocation = -1;
        int indexOfLeftBracket = -1;
        int indexOfRightBracket = -1;
        String aaObj = null;
        StringBuffer aaBuffer = null;

        // we already have a "/AA" child key, get its actual contents
        if( aaChildKey != -1 )
        {
            aaKeyLocation = aaChildKey;
            aaObj = ( String ) mObjectStorage.get( new Integer( aaKeyLocation ) );
            aaBuffer = new StringBuffer( aaObj );

            indexOfLeftBracket = aaObj.indexOf( "<<" );
            indexOfRightBracket = aaObj.indexOf( ">>", indexOfLeftBracket + "<<".length() );
            actionStartIndex = indexOfLeftBracket + "<<".length();
            actionEndIndex = indexOfRightBracket;
        }
        else
        {
            // there was no "/AA" child key entry!

            // set the location of the "/AA" dictionary to be from the annotation's
            // "/AA<<" to ">>"
            aaObj = annotationObj;
            aaKeyLocation = annotationKey;
            aaBuffer = annotationBuffer;
            indexOfLeftBracket =
                aaObj.indexOf( "<<", indexOfAddActions + "/AA".length() );
            indexOfRightBracket =
                    aaObj.indexOf( ">>", indexOfLeftBracket + "<<".length() );

            if( ( indexOfLeftBracket == -1 ) || ( indexOfRightBracket == -1 ) )
            {
                throw new FatalException( "Cannot find additional actions key for annotation key: " +
                                          aaKeyLocation + "!" );
            }
            actionStartIndex = indexOfLeftBracket + "<<".length();
            actionEndIndex = indexOfRightBracket;
        }

        // Since we already know the "/AA" child key's exact whereabouts, and the same
        // for the javascript key, we just need to determine what the javascript child key is.
        final int indexOfExistingAction =
            aaObj.indexOf( action + " ", actionStartIndex );
        int jsKey = -1;
        if( ( indexOfExistingAction != -1 ) &&
            ( indexOfExistingAction < actionEndIndex ) )
        {
            // the action exists, and we get the key
            final String aaSubStr = aaObj.substring( actionStartIndex, actionEndIndex );
            jsKey = PDFUtil.getChildKey( aaSubStr, action + " " );
            if( jsKey == -1 )
            {
                throw new FatalException( "Cannot find javascript key: " + jsKey +
                                          " referenced in additional actions parent key: " +
                                          aaKeyLocation + "!" );
            }
        }
        else
        {
            // create new entry in javascript object
            jsKey = createNewJavascriptEntry();

            // add the action reference to the annotation
            aaBuffer = VersionUtil.replace( aaBuffer, indexOfRightBracket,
                                                 indexOfRightBracket,
                                                 action + " " + jsKey +
                                                 " 0 R" );

            // When AA is inline, aaBuffer is the annotation buffer, so this also stores any
            // "/AA<<>>" inserted above.
            mObjectStorage.put( new Integer( aaKeyLocation ),
                                aaBuffer.toString() );
        }

        // finally replace the javascript referenced by jsKey with the given one
        replaceJavascript( jsKey, javascript );
    }

    /**
     * Puts the javascript in the PDF at document level.
     * If jsName is found, then replace the javascript with the given one.
     * If jsName is not found, add new entry for it and put the javascript inside
     */
    public void putDocumentJavascript( final String jsName, final String javascript )
    {
        int jsKey = -1;
        // Names already in the document or added earlier are looked up here, so repeat calls
        // overwrite that script.
        final Integer jsKeyObj = ( Integer ) mJSMapping.get( jsName );
        if( jsKeyObj != null )
        {
            jsKey = jsKeyObj.intValue();
        }
        else
        {
            jsKey = createNewJavascriptEntry();
            addNewJSName( jsName, jsKey );
        }

        replaceJavascript( jsKey, javascript );
    }

    /**
     * Sets up a new javascript object with the following structure:
     *
     * "5 0 obj<</S/JavaScript/JS(null)>>endobj"
     *
     * by default, the JS object is set to "null", since whatever javascript
     * is being added will replace it next.
     */
    protected int createNewJavascriptEntry()
    {
        final int lastKey = ( Integer ) mObjectNumbers.lastElement();
        final int jsKey = lastKey + 1;
        // The "(null)" placeholder gives replaceJavascript a literal string to fill in.
        FormUtil.addNewObject( jsKey +
                               " 0 obj<</S/JavaScript/JS(null)>>\rendobj\r",
                               mObjectDictionary );

        return jsKey;
    }

    /**
     * Replaces the given javascript entry key with the given javascript.
     *
     * The javascript will appear in the JS object for the jsKey as follows:
     *
     * "/JS (javascript)"
     *
     */
    protected void replaceJavascript( final int jsKey, String javascript )
    {
        final String jsObj = ( String ) mObjectStorage.get( new Integer( jsKey ) );

        StringBuffer jsBuffer = new StringBuffer( jsObj );
        final int indexOfJS = jsObj.indexOf( "/JS" );

        // Searching from after "/JS" keeps the first "(" of the value, not an earlier one in the
        // dictionary.
        int leftParenIndex = jsObj.indexOf( "(", indexOfJS + "/JS".length() );
        int possibleRightParenIndex = -1;
        if( leftParenIndex == -1 )
        {
            // maybe the javascript is encoded as a hex string
            // if so, we want inserting point to be in front of the
            // first slash after the "/JS" key and the javascript to be enclosed
            // by "()" brackets
            leftParenIndex = indexOfJS + "/JS".length() - "(".length();
            // Hex or other non-literal form: the replaced span runs from just after "/JS" to the
            // next "/" or ">>", so e.g. "/JS<0A0B>/S" becomes "/JS(script)/S" once parens are
            // added below.
            possibleRightParenIndex = jsObj.indexOf( "/", leftParenIndex + 1 );
            if ( possibleRightParenIndex == -1 )
            {
                possibleRightParenIndex = jsObj.indexOf( ">>", leftParenIndex + 1 );
            }
            // put parens around the javascript
            javascript = "(" + javascript + ")";
        }
        else
        {
            // check for right parens
            // while there are right parens and any of them are preceded by a backslash
            // then move on...
            possibleRightParenIndex = jsObj.indexOf( ")", leftParenIndex + "(".length() );
            // Skips a ")" preceded by a backslash, since PDF escapes literal parens as "\)". Only
            // a single preceding backslash is checked, so "\\)" (escaped backslash then real
            // close) is also skipped.
            while( ( possibleRightParenIndex != -1 ) &&
                   jsObj.charAt( possibleRightParenIndex - 1 ) == '\\' )
            {
                possibleRightParenIndex = jsObj.indexOf( ")", possibleRightParenIndex + 1 );
            }
        }

        // Replaces only the text between the parens; the parens themselves stay, or are supplied
        // by the wrapped javascript in the hex case. The javascript must already be PDF-escaped by
        // the caller.
        jsBuffer =
                VersionUtil.replace( jsBuffer, leftParenIndex + "(".length(),
                                     possibleRightParenIndex, javascript );
        mObjectStorage.put( new Integer( jsKey ), jsBuffer.toString() );
    }

    /**
     * Builds the mapping from each document level javascript name to its
     * object key, as listed in the "/Names" array.
     */
    protected Hashtable getDocumentLevelJavascriptMapping()
    {
        final String jsObj = ( String ) mObjectStorage.get( new Integer( mDocumentJSKey ) );
        final int indexOfNames = jsObj.indexOf( "/Names" );
        if( indexOfNames == -1 )
        {
            // setupDocumentLevelJavascripts ensures "/Names" exists, so this applies only if the
            // object is changed between the two calls.
            return new Hashtable( 1 );
        }

        final int arrayStartIndex = jsObj.indexOf( "[", indexOfNames + "/Names".length() );
        final int arrayEndIndex = jsObj.indexOf( "]", arrayStartIndex + 1 );

        final Hashtable jsMap = new Hashtable( 1 );

        // Names are read as text between "(" and ")"; escaped parens inside a name are not handled
        // and would cut the name short.
        final String namesArray = jsObj.substring( arrayStartIndex, arrayEndIndex );
        int leftParenIndex = namesArray.indexOf( "(" );
        int rightParenIndex = namesArray.indexOf( ")", leftParenIndex + 1 );

        while( ( leftParenIndex != -1 ) && ( rightParenIndex != -1 ) )
        {
            final String name = namesArray.substring( leftParenIndex + 1, rightParenIndex );
            final String rest = namesArray.substring( rightParenIndex + 1 );

            final StringTokenizer st = new StringTokenizer( rest, " " );
            // The token right after the closing paren is the object number, as in "(a)12 0 R".
            final int jsKey = Integer.parseInt( st.nextToken() );
            jsMap.put( name, new Integer( jsKey ) );

            leftParenIndex = namesArray.indexOf( "(", rightParenIndex + 1 );
            // When no "(" is left, leftParenIndex is -1 and the search restarts at 0; the loop
            // still stops because leftParenIndex is tested first.
            rightParenIndex = namesArray.indexOf( ")", leftParenIndex + 1 );
        }

        return jsMap;
    }

    /**
     * Retrieves all document javascripts.
     */
    public Hashtable getDocumentLevelJavascripts()
    {
        // Each lookup reads the stored object again, so it shows javascript set after
        // construction.
        final Hashtable javascripts = new Hashtable( mJSMapping.size() );

        final Enumeration keys = mJSMapping.keys();
        while( keys.hasMoreElements() )
        {
            final String jsName = ( String ) keys.nextElement();

            final int jsKey = ( ( Integer ) mJSMapping.get( jsName ) ).intValue();

            // retrieve the javascript string for the given jsKey
            final String javascript = getJavascriptForKey( jsKey );

            javascripts.put( jsName, javascript );
        }

        return javascripts;
    }

    /**
     * Retrieves the javascript string for the given jsKey.
     * If no javascript can be found, the returned string will be
     * null.
     */
    protected String getJavascriptForKey( final int jsKey )
    {
        final String jsObj = ( String ) mObjectStorage.get( new Integer( jsKey ) );

        final int indexOfJS = jsObj.indexOf( "/JS" );
        String javascript = null;

        // check to see if the javascript is a compressed stream, by listing key
        final int jsChildKey = PDFUtil.getChildKey( jsObj, "/JS" );

        // An indirect "/JS" reference points to a stream whose decoded data is returned in place
        // of a literal string.
        if( jsChildKey != -1 )
        {
            // the javascript is a compressed stream
            javascript = PDFUtil.getUncompressedStreamData( new Integer( jsChildKey ),
                                                            mObjectStorage );
        }
        else
        {
            // If the javascript is not a compressed stream
            // The javascript in the object looks like:
            //
            // "/JS (javascript)"
            //
            final int leftParenIndex =
                jsObj.indexOf( "(", indexOfJS + "/JS".length() );
            int possibleRightParenIndex = jsObj.indexOf( ")", leftParenIndex + 1 );

            // while there are right parens and any of them are preceded by a backslash
            // then move on...
            while( ( leftParenIndex != -1 ) && ( possibleRightParenIndex != -1 ) &&
                   jsObj.charAt( possibleRightParenIndex - 1 ) == '\\' )
            {
                possibleRightParenIndex =
                        jsObj.indexOf( ")", possibleRightParenIndex + 1 );
            }

            // Returns null when "/JS" has no literal string, such as a hex string.
            if( ( leftParenIndex == -1 ) || ( possibleRightParenIndex == -1 ) )
            {
                // javascript cannot be found
                return null;
            }

            javascript =
                    jsObj.substring( leftParenIndex + 1,
                                     possibleRightParenIndex );
        }

        return javascript;
    }

    /**
     * Retrieves the javascript for only one jsName, null if it does not exist.
     */
    public String getDocumentLevelJavascript( final String jsName )
    {
        // Builds the full table on each call, reading every script, to return only one.
        return ( String ) getDocumentLevelJavascripts().get( jsName );
    }

    /**
     * Generates a PDF with customizations to the given output stream.
     */
    public boolean generatePDF( final OutputStream outputStream )
    {
        boolean retValue = false;

        try
        {
            final PDFWriter pdfWriter = new PDFWriter( mPDFParser );
            // Any exception is printed and shown as false; callers get no details.
            retValue = pdfWriter.generatePDF( outputStream );
        }
        catch( Exception exc )
        {
            exc.printStackTrace();
            retValue = false;
        }

        return retValue;
    }

    /**
     * Generates a PDF file with customizations at the given path.
     */
    public boolean generatePDF( final String newPdfPath )
    {
        boolean retValue = false;

        try
        {
            final PDFWriter pdfWriter = new PDFWriter( mPDFParser );
            retValue = pdfWriter.generatePDF( newPdfPath );
        }
        catch( Exception exc )
        {
            exc.printStackTrace();
            retValue = false;
        }

        return retValue;
    }

    /**
     * Main entry point.
     */
    public static void main( final String[] args )
    {

        test1(args);
    }

    protected static void testBUG4960531()
    {
        String workDir = "D:/cvsroot/qatestcases/pdfform/bug/bug4960531/";
        String inPDF = workDir + "original.pdf";
        final String outPDF = workDir + "out_2.pdf";

        testBUG4960531( inPDF, outPDF );
    }

    protected static void testBUG4960531( String inPDFFile, String outPDFFile )
    {
        try
        {
            final PDFParser pdfParser = new PDFParser( inPDFFile );
            final JavascriptEditor jsEditor = new JavascriptEditor( pdfParser );

            final StringBuffer jsBuffer = new StringBuffer();
            jsBuffer.append( "function printWelcome()\n" );
            jsBuffer.append( "{\n" );
            jsBuffer.append( "  app.alert('Welcome to this PDF!');\n" );
            jsBuffer.append( "}\n" );
            jsBuffer.append( "printWelcome();\n" );
            jsEditor.putDocumentJavascript( "my_script_name", PDFString.escape( jsBuffer.toString() ) );

            jsEditor.generatePDF( outPDFFile );
        }
        catch( Throwable t )
        {
            t.printStackTrace();
        }
    }

    protected static void test1( final String [] args )
    {
        try
        {
            final PDFParser pdfParser = new PDFParser( args[0] );
            final JavascriptEditor jsEditor = new JavascriptEditor( pdfParser );

            // retrieve the existing document level javascripts
            final Hashtable existingJavascripts = jsEditor.getDocumentLevelJavascripts();

            // unescape each of them
            String javascript = null;
            final Enumeration keys = existingJavascripts.keys();
            while( keys.hasMoreElements() )
            {
                final String jsName = ( String ) keys.nextElement();
                javascript = ( String ) existingJavascripts.get( jsName );
                // Each value is unescaped but not used; it only checks that existing scripts can
                // be read.
                javascript =
                        new String( PDFString.unescape( javascript.getBytes() ) );
            }

            // replace the document level javascripts with a new one
            final StringBuffer jsBuffer = new StringBuffer();
            jsBuffer.append( "function printWelcome()\n" );
            jsBuffer.append( "{\n" );
            jsBuffer.append( "  app.alert('Welcome to this PDF!');\n" );
            jsBuffer.append( "}\n" );
            jsBuffer.append( "printWelcome();\n" );
            jsEditor.putDocumentJavascript( "my_script_name", PDFString.escape( jsBuffer.toString() ) );

            // put mouse up and key pressed javascripts on every form field
            final FormInfoCollector fic = pdfParser.getFormCollector();
            final Enumeration fieldNames = fic.getFieldNames();
            while( fieldNames.hasMoreElements() )
            {
                final String fieldName = ( String ) fieldNames.nextElement();

                jsEditor.putJavascript( fieldName, EVENT_MOUSE_UP,
                                       PDFString.escape("app.alert('" + fieldName + " mouse up!');") );
                // Key pressed goes on the field itself; mouse up goes on each widget kid.
                jsEditor.putJavascript( fieldName, EVENT_KEY_PRESSED,
                                       PDFString.escape("app.alert('" + fieldName + " key pressed!');") );
            }

            jsEditor.putDocumentActionJavascript( DOCUMENT_BEFORE_CLOSE,
                                                  PDFString.escape("app.alert('Document before close');") );
            jsEditor.putDocumentActionJavascript( DOCUMENT_BEFORE_SAVE,
                                                  PDFString.escape("app.alert('Document before save');") );
            jsEditor.putDocumentActionJavascript( DOCUMENT_AFTER_SAVE,
                                                  PDFString.escape("app.alert('Document after save');") );
            jsEditor.putDocumentActionJavascript( DOCUMENT_WILL_PRINT,
                                                  PDFString.escape("app.alert('Document will print');") );
            jsEditor.putDocumentActionJavascript( DOCUMENT_AFTER_PRINT,
                                                  PDFString.escape("app.alert('Document after print');") );


            jsEditor.generatePDF( args[1] );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }

    }
}
