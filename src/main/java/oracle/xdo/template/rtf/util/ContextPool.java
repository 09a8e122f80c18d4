package oracle.xdo.template.rtf.util;

import java.util.Hashtable;
import java.util.Properties;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.ContextCache;
import oracle.xdo.template.rtf.RTFContextProvider;

/**
 * This class provides a shared space for context objects or values,
 * stored by key and context type.
 * 
 * @see oracle.xdo.common.util.ContextCache
 */

public class ContextPool extends ContextCache {

    /**
     * A static table shared by every user of the class in the same class loader; its entries last
     * for the life of that loader.
     */
    protected static final Hashtable mPool = new Hashtable(10);

    /**
     * Define all context types here in order for using a
     * 
     * @see ContextCache#getContext()
     */

    // type for macro table
    public final static int TYPE_MACRO                  = 0x01;

    // type for BookmarkHandler.mBookmarkMap
    public final static int TYPE_BOOKMARK_CACHE         = 0x02;

    // type for xslt runtime context switch
    public final static int TYPE_CONTEXT_SWITCH         = 0x03;

    // type for ATRFStatus
    public final static int TYPE_ATRF_STATUS            = 0x04;

    // type for ATRFTemplateRenderer.mParser
    public final static int TYPE_ATRF_RENDERER          = 0x05;

    // type for ATRFTemplateTextRepairer.mAutoTextFill
    public final static int TYPE_ATRF_TEXT              = 0x06;

    // type for global setting
    public final static int TYPE_GLOBAL_SETTING         = 0x07;

    // type for runtime object,
    public final static int TYPE_RUNTIME_OBJECT         = 0x08;

    // type for adjust context xml doc, 
    public final static int TYPE_ADJUST_CONTEXT         = 0x09;

    // type for RTFPreprocess.TransUnit
    public final static int TYPE_TRANS_UNIT             = 0x0a;

    // type for xslt-function sequence, this holds code/variables in correct
    // order
    public final static int TYPE_XSLTFUNC_SEQ           = 0x0b;

    // type for attr-set-chain
    public final static int TYPE_ATTRSET_CHAIN          = 0x0c;

    // type for import node index
    public final static int TYPE_IMPORT_SEQ_ID          = 0x0d;

    // type for xslt-function variables in MasterTemplate block
    public final static int TYPE_XSLTFUNC_VAR           = 0x0e;

    // type for sharing xslt properties, Properties object
    public final static int TYPE_PROPERTIES             = 0x0f;

    // type for RTF paper color
    public final static int TYPE_PAPER_COLOR            = 0x11;

    // type for XSL code piece sequence id
    public final static int TYPE_XSL_SEQ_ID             = 0x12;

    // type for replacements
    public final static int TYPE_XSL_REP_CHARS          = 0x13;


    // type for Table count in Rtf doc
    public final static int TYPE_RTF_TABLE_COUNT        = 0x14;

    // type for TemplateParser
    public final static int TYPE_TRANS_TPL              = 0x15;
    // type for XSLParser
    public final static int TYPE_XPATH_PARSER           = 0x16;

    // type for Debug Mode in Parser
    public final static int TYPE_PARSER_DEBUG_MODE      = 0x17;

    // type for Context Sensitive Formatter
    public final static int TYPE_FORMATTER_LOCALE       = 0x18;
    /**
     * Timezone, date and number formatter types follow the locale type above as context for the
     * context-sensitive formatter.
     */
    public final static int TYPE_FORMATTER_TIMEZONE     = 0x19;
    public final static int TYPE_DATE_FORMATTER         = 0x1a;
    public final static int TYPE_NUMBER_FORMATTER       = 0x1b;

    // type for BookmarkHandler.BookmarkCache
    public final static int TYPE_BOOKMARKS              = 0x1c;

    // type for EMFHandler.mEMFTagMap
    public final static int TYPE_EMF_TAGS               = 0x1d;

    // type for Calendar
    public final static int TYPE_CALENDAR               = 0x1e;

    // type for Date Formatter with Calendar
    public final static int TYPE_DATE_CAL_FORMATTER     = 0x1f;

    // type for Date Formatter Override
    public final static int TYPE_DF_OVERRIDE            = 0x20;

    // type for locale defined in XLIFF file
    public final static int TYPE_LOCALE                 = 0x21;

    // type for negative sign defined in XLIFF file
    public final static int TYPE_MINUS_SIGN             = 0x22;

    // type for time zone defined in XLIFF file
    public final static int TYPE_TIMEZONE               = 0x23;

    // type for current region that calling chain calls
    public final static int TYPE_CURRENT_REGION         = 0x24;

    // type for FOTemplateRenderer.mTemplates
    public final static int TYPE_FO_TEMPLATE            = 0x25;

    // type for the background image file unique id
    public final static int TYPE_BACKGROUND_SVG         = 0x26;

    // type for currency mask in parsed XLIFF file
    public final static int TYPE_CURRENCY_MASKS         = 0x28;

    // type for XdoRuntimeContext.mBarcodeVendors
    public final static int TYPE_BARCODE_VENDORS        = 0x29;

    // type for [xopream] -> [fo:instream-foreign-object]
    public final static int TYPE_ELEMENT_SOURCE         = 0x2a;

    // type for sorted XLIFF translation unit
    public final static int TYPE_ORDERED_TRANS_UNIT     = 0x2b;

    // type for refer to last insert xslt-function in Block Split
    public final static int TYPE_XSLTFUNC_BLOCK         = 0x2c;

    // type for all fields
    public final static int TYPE_ALL_FIELDS             = 0x2d;

    // type for <NFCharacters>
    public final static int TYPE_NF_CHARACTER           = 0x2e;

    // type for external xml parameters
    public final static int TYPE_DOC_VAR                = 0x2f;

    // type for generated xsl document
    public final static int TYPE_XSLCODE                = 0x30;
    // type for xsl document holder for inserting new node 
    public final static int TYPE_XSLCODE_START          = 0x31;
    // type for the current location
    public final static int TYPE_XSLCODE_LOCATION       = 0x32;

    // type for SVG count of '<pattern>' element
    public final static int TYPE_SVG_PATTERN_COUNT      = 0x3c;

    // type for SVG x ratio
    public final static int TYPE_SVG_X_RATIO            = 0x3d;

    // type for SVG y ratio
    public final static int TYPE_SVG_Y_RATIO            = 0x3e;

    // type for SVG count of '<clipPath>' element
    public final static int TYPE_SVG_CLIPPATH_COUNT     = 0x3f;

    // type for SVG count of '<path>' element
    public final static int TYPE_SVG_PATH_COUNT         = 0x40;
    // type for global sequence id
    public final static int TYPE_SEQUENCE_ID            = 0x41;

    // type for extension name for image
    public final static int TYPE_IMAGE_EXTENSION    = 0x46;

    // type for fo stream or file
    public final static int TYPE_FO_OUTPUT              = 0x50;

    // type for def date format mask
    public final static int TYPE_DEF_DATE_FMASK         = 0x51;

    // type for def time format mask
    public final static int TYPE_DEF_TIME_FMASK         = 0x52;

    // type for def number format mask
    public final static int TYPE_DEF_NUMBER_FMASK         = 0x53;

    // type for def currency iso code(it maybe "xpf", "eur" and etc.)
    public final static int TYPE_DEF_CURRENCY_CODE         = 0x54;

    // type for format resource in template builder 
    public final static int TYPE_FORMAT_RESOURCE         = 0x55;

    // ----- following types just for custom -----

    // for custom
    public final static int TYPE_CUSTOM                 = 0x64;

     /*
     * ============================================================
     * 
     * Get a property object.
     * 
     * target A Java Object, use this object as key
     * 
     * return a Properties instance
     * 
     * ============================================================
     */

    public static final Properties getProperties(Object target)
    {
        // The Properties object is created lazily and stored, so later calls with the same target
        // return that same object and see its changes.
        Properties prop = (Properties)getContext(target, TYPE_PROPERTIES);
        if (prop == null)
        {
            prop = new Properties();
            addContext(target, TYPE_PROPERTIES, prop);
        }
        return prop;
    }

    /*
     * ============================================================
     * 
     * Get a property from Properties instance.
     * 
     * target A Java Object, use this object as key propertyName return an
     * Object
     * 
     * ============================================================
     */

    public static final String getProperty(Object target, String propertyName)
    {
        // A missing property comes back as an empty string, never null, so callers cannot tell an
        // absent key from a key set to "".
        String result = (getProperties(target)).getProperty(propertyName);
        return result != null ? result : "";
    }

    /*
     * =============================================================================
     * =
     * 
     * Get the internal log with line number of source RTF file
     * 
     * srcCtx the source XML document object
     * 
     * obj message object, use toString to get meaningful information
     *  
     */

    public static final void log(Object srcCtx, Object obj, int level)
    {

        if (srcCtx != null)
        {
            // A non-null srcCtx must have a runtime-object Hashtable registered; if none is
            // stored, the get on the next line throws NullPointerException.
            Hashtable rtObjs = (Hashtable)(ContextPool.getContext(srcCtx,
                                                                  ContextPool.TYPE_RUNTIME_OBJECT));

            RTFContextProvider provider = (RTFContextProvider)(rtObjs.get("parser"));


            // Without a "parser" entry the message is dropped silently rather than logged without
            // a line number.
            if (provider != null)
            {
                StringBuffer sb = new StringBuffer(256);
                sb.append("[Line ").append(provider.getLineNumber()).append(
                        "] ");
                sb.append(obj);

                Logger.log(sb.toString(), level);
            }
        }
        else
        {
            // String.valueOf keeps a null message from throwing; it logs the text "null".
            Logger.log(String.valueOf(obj), level);
        }
    }

}
