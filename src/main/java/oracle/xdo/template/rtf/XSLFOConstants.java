/*
 * Declares the shared vocabulary for XSL-FO and XSLT markup as interface constants. It covers bare
 * local names of formatting objects, XSLT instructions and attributes, and their forms qualified
 * with "fo:", "xsl:" or "xdofo:". It also holds runtime parameter and variable names with their
 * defaults, processor property keys, a few Unicode characters and font settings. Every field is
 * implicitly public, static and final, and nearly all are compile-time constants that the compiler
 * copies into each class reading them, so changing a value means rebuilding those classes.
 * PATH_SEPARATOR, UNICODE_GLYPH_FONT_PATH and the UNICODE_ESCAPE_CHARS array are not constants of
 * that kind; they are assigned when the interface is initialized, in textual order. Some strings
 * embed others by copying their text, such as the page total id expressions that spell out the
 * position and section variable names.
 */
package oracle.xdo.template.rtf;

import oracle.xdo.common.config.ConfigLocation;

/**
 * This interface defines Constants.
 */
public interface XSLFOConstants
{
  /**
   * Three distinct int codes written in hex, 0, 1 and 2; being compile-time constants they can
   * serve as switch case labels. A caller comparing against them must use these exact values,
   * since no other code is defined here.
   */
  public static final int TEXT_NORMAL           = 0x0;
  public static final int TEXT_LIST_HEADER      = 0x1;
  public static final int TEXT_LIST_BODY        = 0x2;
  /**
   * An open and close pair of hyphenated names; code that looks for one of them by equals must
   * spell it exactly as here, including the hyphens and lower case.
   */
  public static final String XDO_CONTEXT_OPEN   = "xdo-context-open"; //$NON-NLS-1$
  public static final String XDO_CONTEXT_CLOSE  = "xdo-context-close"; //$NON-NLS-1$
  public static final String XDO_CONTEXT_ID     = ""; //$NON-NLS-1$
  
  public static final String XDO_ADJ_COLUMN     = "adjust-column"; //$NON-NLS-1$
  
  /*** FO   ***/ 
  public static final String ROOT_FO_ELEMENT_NAME	= "root";
  /**
   * The element name constants here hold the same text as PAGESEQUENCE, FLOW and BLOCK declared
   * further down, so a string comparison against either constant matches the same local name; they
   * are separate literals, though, and editing one does not change the other.
   */
  public static final String PAGE_SEQUENCE_ELEMENT_NAME	= "page-sequence";
  public static final String FLOW_ELEMENT_NAME	= "flow";
  public static final String BLOCK_ELEMENT_NAME	= "block";
  /**
   * Each runtime variable name starts with an underscore and "_XDOFO". TOTAL_PAGE_ID and
   * TOTAL_PAGE_SECTION_ID near the end spell "$_XDOFOPOS" out literally, so renaming the position
   * variable here would also require editing those two strings by hand.
   */
  public static final String VARIABLE_POSITION_NAME = "_XDOFOPOS";
  public static final String VARIABLE_POSITION2_NAME = "_XDOFOPOS2";
  public static final String VARIABLE_OUTSIDETOTAL_NAME = "_XDOFOOSTOTAL";
  public static final String VARIABLE_TOTAL_NAME = "_XDOFOTOTAL";
  public static final String VARIABLE_TRANSUNITS_NAME = "_XDOFOTRANSUNITS";
  public static final String VARIABLE_LOCALE_NAME = "_XDOFOLOCALE";
  public static final String VARIABLE_CTXREF_NAME = ""; //$NON-NLS-1$
  /**
   * Named with the same leading underscore and upper-case pattern as the runtime variables above,
   * which keeps it apart from the lower-case hyphenated element and attribute names used elsewhere
   * in this interface.
   */
  public static final String ATTRIBUTESET_TEMPLATE_NAME="_XDOATTRIBUTESET";
  
  /*** XSL Parser ***/
  /**
   * XSL importable template document sequence ID
   */
  public static final String XSL_IMPORT_SEQ_ID = ""; //$NON-NLS-1$
  
  /**
   * Extract the attribute set template definition/reference
   */
  public static final String XSL_EXTRACT_ATTR_FLAG = ""; //$NON-NLS-1$
  
  /**
   * XSLT property name prefix
   */
  public static final String XSLT_PROPERTY_PREFIX = ""; //$NON-NLS-1$
  
  /**
   * Runtime calendar parameter name.
   */
  public static final String PARAM_CALENDAR_NAME = "_XDOCALENDAR";
  
  /**
   * Runtime locale parameter name.
   */
  public static final String PARAM_LOCALE_NAME = "_XDOLOCALE";
  
    /**
     * Runtime timezone parameter name.
     */
  public static final String PARAM_TIMEZONE_NAME = "_XDOTIMEZONE";
  
    /**
     * Runtime Date Format Override setting parameter name.
     */
    public static final String PARAM_DFOVERRIDE_NAME = "_XDODFOVERRIDE";
    
  /**
   * Runtime context key parameter name.
   */
  public static final String PARAM_CONTEXTKEY_NAME = ""; //$NON-NLS-1$
  
  /**
   * Runtime chart Content-type parameter name
   */
  public static final String PARAM_CHART_CONTENT_TYPE = "_XDOCHARTTYPE";
  
  /**
   * Runtime Output Format Type parameter name
   */
  public static final String PARAM_OUTPUT_FORMAT = "_XDOOUTPUTFORMAT";

  /**
   * Runtime SVG shape support font embeding option
   */
  public static final String PARAM_SVG_FONT_EMBEDDING = "_XDOSVGFONTEMBED";
  
  /**
   * Runtime Currency Masks parameter name
   */
  public static final String PARAM_CURRENCY_MASKS_NAME = "_XDOCURMASKS";
  
  /**
   * Runtime Number Format Characters parameter name
   */
  public static final String PARAM_NF_CHARACTERS_NAME = "_XDONFSEPARATORS";
  
  /**
   * Runtime Default Date format mask parameter name
   */
  public static final String PARAM_DEF_DATE_FMASK=  "_XDODEFDATE"; //$NON-NLS-1$
  
  /**
   * The time-mask parameter follows the "_XDO" naming of the other runtime parameters;
   * DEF_TIME_FMASK_ID near the end holds the same text without the leading underscore,
   * "XDODEFTIME", as DEF_DATE_FMASK_ID does for the date mask.
   */
  public static final String PARAM_DEF_TIME_FMASK=  "_XDODEFTIME"; //$NON-NLS-1$
  
  public static final String PARAM_DEF_NUMBER_FMASK =  ""; //$NON-NLS-1$
  
  public static final String PARAM_DEF_CURRENCY_CODE =  ""; //$NON-NLS-1$
  
  /**
   * Default Calendar name. Use "GREGORIAN" by default.
   */
  public static final String DEFAULT_CALENDAR = "GREGORIAN";
  
  /**
   * Default Locale name.
   */
  public static final String DEFAULT_LOCALE = ""; //$NON-NLS-1$
  
  /**
   * "GMT" is an ID that java.util.TimeZone recognizes, with a zero offset from UTC and no daylight
   * saving, so a default built from it yields the same wall-clock times on every host.
   */
  public static final String DEFAULT_TIMEZONE = "GMT";  //$NON-NLS-1$
  
  /**
   * The same media type text as CONTENT_TYPE_SVG declared later; the two are separate literals, so
   * changing the default chart type here leaves the content type constant as it is.
   */
  public static final String DEFAULT_CHART_TYPE = "image/svg+xml";
  
  /**
   * The same media type text as CONTENT_TYPE_PDF; as with the chart type, the default and the
   * content type constant are independent literals.
   */
  public static final String DEFAULT_OUTPUT_FORMAT = "application/pdf";
  
  /**
   * Held as the string "true" rather than a boolean; if a reader converts it with
   * Boolean.parseBoolean, any case of "true" gives true and every other string, null included,
   * gives false.
   */
  public static final String DEFAULT_SVG_FONT_EMBEDDING = "true";
  
  /**
   * A single semicolon, not an empty string, so a test for an empty or missing value treats this
   * default as present.
   */
  public static final String DEFAULT_DFOVERRIDE = ";";

  /**
   * Also a lone semicolon, the same text as DEFAULT_DFOVERRIDE, yet a separate literal that can be
   * changed on its own.
   */
  public static final String DEFAULT_CURRENCYMASKS = ";";
  
  public static final String DEFAULT_NF_CHARACTERS = "";
  
  public static final String FO_PREFIX         	= "";
  public static final String XSL_PREFIX        	= "";
  public static final String ORAXDK_PREFIX     	= "";
  public static final String XDOFO_PREFIX		= "";
  public static final String XDOXSLT_PREFIX	 	= "";
  public static final String XDOXLIFF_PREFIX	= ""; //$NON-NLS-1$
  /**
   * The xlink and svg prefixes here carry no colon; XLINK_PREFIX_C further down adds it, so
   * XLINK_PREFIX_C + ATTR_HREF gives "xlink:href" while XLINK_PREFIX + ATTR_HREF would give
   * "xlinkhref".
   */
  public static final String XLINK_PREFIX	 	= "xlink";
  public static final String SVG_PREFIX	 		= "svg";
  
  /**
   * Version numbers kept as strings, so they must be compared with equals; "2.0" and "2.00" are
   * different strings even though they read as the same number.
   */
  public static final String XSLT_VERSION  		= "2.0";
  public static final String XLIFF_VERSION		= "1.0"; //$NON-NLS-1$
  /**
   * Bare local names of XSL-FO formatting objects with no prefix; the FO_ group below repeats each
   * with "fo:" in front, so FO_BLOCK equals "fo:" + BLOCK. Bare names match local names, while the
   * FO_ forms match names written with that exact prefix.
   */
  public static final String SIMPLE_PM 			= "simple-page-master";
  public static final String PAGE_SM		 	= "page-sequence-master";
  public static final String LEADER 			= "leader";
  public static final String BLOCK 				= "block";
  public static final String BLOCKCONTAINER		= "block-container";
  public static final String LISTBLOCK			= "list-block";
  public static final String LISTITEM		 	= "list-item";
  public static final String LISTITEMLABEL	 	= "list-item-label";
  public static final String LISTITEMBODY		= "list-item-body";
  public static final String INLINE 			= "inline";
  public static final String FLOW 				= "flow";
  public static final String ROOT 				= "root";
  public static final String TABLE	 			= "table";
  public static final String TABLEBODY	 		= "table-body";
  public static final String TABLEHEADER		= "table-header";
  public static final String TABLEFOOTER		= "table-footer";
  public static final String TABLEROW 			= "table-row";
  public static final String TABLECOLUMN 		= "table-column";
  public static final String TABLECELL 			= "table-cell";
  public static final String COLUMNWIDTH		= "column-width";
  public static final String PAGESEQUENCE 		= "page-sequence";
  public static final String TITLE 				= "title";
  public static final String PAGENUMBER			= "page-number";
  public static final String PAGECIT 			= "page-number-citation";
  public static final String PAGECITLAST 		= "page-number-citation";
  public static final String STATICCONTENT 		= "static-content";
  public static final String INSTREAMFOREIGNOBJECT = "instream-foreign-object";
  public static final String BASICLINK 			= "basic-link";
  public static final String BOOKMARKTREE 		= "bookmark-tree";
  public static final String BOOKMARK 			= "bookmark";
  public static final String BOOKMARKTITLE 		= "bookmark-title";
  public static final String COLLAPSE_BOOKMARK	= "collapse-bookmark";

  public static final String FO_PREFIX_C       	= "";
  public static final String XSL_PREFIX_C       = "";
  public static final String XDOFO_PREFIX_C 	= "";
  public static final String XDOXSLT_PREFIX_C 	= "";
  public static final String XDOXLIFF_PREFIX_C 	= "";
  /**
   * Unlike XLINK_PREFIX, the _C form ends with a colon so a local name can be appended directly,
   * for example XLINK_PREFIX_C + "href" yields "xlink:href".
   */
  public static final String XLINK_PREFIX_C 	= "xlink:";
  /**
   * Qualified forms of the formatting object names above; matching a qualified name by string
   * relies on the document using the literal prefix "fo:", and a document binding the same
   * namespace to another prefix would not match these strings.
   */
  public static final String FO_SIMPLE_PM 		= "fo:simple-page-master";
  public static final String FO_PAGE_SM		 	= "fo:page-sequence-master";
  public static final String FO_LEADER 			= "fo:leader";
  public static final String FO_BLOCK 			= "fo:block";
  public static final String FO_BLOCKCONTAINER	= "fo:block-container";
  public static final String FO_LISTITEM		= "fo:list-item";
  public static final String FO_LISTITEMLABEL	= "fo:list-item-label";
  public static final String FO_LISTITEMBODY 	= "fo:list-item-body";
  public static final String FO_LISTBLOCK		= "fo:list-block";
  public static final String FO_INLINE 			= "fo:inline";
  public static final String FO_ROOT 			= "fo:root";
  public static final String FO_FLOW 			= "fo:flow";
  public static final String FO_TABLE 			= "fo:table";
  public static final String FO_TABLEBODY		= "fo:table-body";
  public static final String FO_TABLEHEADER		= "fo:table-header";
  public static final String FO_TABLEFOOTER		= "fo:table-footer";
  public static final String FO_TABLEROW 		= "fo:table-row";
  public static final String FO_TABLECOLUMN 	= "fo:table-column";
  public static final String FO_TABLECELL 		= "fo:table-cell";
  public static final String FO_PAGESEQUENCE 	= "fo:page-sequence";
  public static final String FO_PAGENUMBER 		= "fo:page-number";
  public static final String FO_PAGECIT 		= "fo:page-number-citation";
  public static final String FO_PAGECITLAST 	= "fo:page-number-citation";
  public static final String FO_STATICCONTENT 	= "fo:static-content";
  public static final String FO_ISFO 			= "fo:instream-foreign-object";
  public static final String FO_BASICLINK		= "fo:basic-link";
  public static final String FO_BOOKMARKTREE 	= "fo:bookmark-tree";
  public static final String FO_BOOKMARK 		= "fo:bookmark";
  public static final String FO_BOOKMARKTITLE	= "fo:bookmark-title";
  
  /**
   * Local names of XSLT instructions; the XSL_ group further down gives the qualified forms, so
   * XSL_FOREACH equals "xsl:" + FOREACH.
   */
  public static final String FOREACH 			= "for-each";
  public static final String FOREACHGROUP 		= "for-each-group";
  /**
   * GROUPADJACENT and ATTR_GROUP_ADJACENT hold the same text; in XSLT 2.0 group-adjacent is an
   * attribute of xsl:for-each-group, the instruction named by FOREACHGROUP just above.
   */
  public static final String GROUPADJACENT 		= "group-adjacent";
  public static final String CALLTEMPLATE 		= "call-template";
  public static final String APPLYTEMPLATES 	= "apply-templates";
  public static final String APPLYIMPORTS 		= "apply-imports";
  public static final String NEXTMATCH 			= "next-match";
  public static final String TEMPLATE 			= "template";
  public static final String CHOOSE 			= "choose";
  public static final String IF 				= ""; //$NON-NLS-1$
  public static final String ELEMENT 			= "element";
  public static final String WHEN 				= "when";
  public static final String OTHERWISE 			= "otherwise";
  public static final String IMPORT 			= "import";
  public static final String VALUEOF		 	= "value-of";
  public static final String COPYOF		 		= "copy-of";
  public static final String SORT 				= "sort";
  public static final String VARIABLE			= "variable";
  public static final String ATTRIBUTE			= "attribute";
  public static final String ATTRIBUTESET		= "attribute-set";
  public static final String USEATTRIBUTESETS	= "use-attribute-sets";
  public static final String INCLUDE			= "include";
  public static final String NAMESPACE			= ""; //$NON-NLS-1$
  
  /**
   * param and with-param name the XSLT elements for declaring and passing template parameters;
   * XSL_PARAM and XSL_WITHPARAM below are their "xsl:" forms.
   */
  public static final String PARAM 				= "param";
  public static final String WITHPARAM			= "with-param";
  public static final String COMMENT			= "comment";
  public static final String TEXT				= "text";
  public static final String DECIMALFORMAT		= "decimal-format";
  
  public static final String DHTML				= "";
  public static final String DHTML_CONTENTS		= "dhtml-contents";
  public static final String DHTML_HEADER		= ""; //$NON-NLS-1$
  
  /**
   * Two related hyphenated names kept side by side; both are plain local names without a prefix.
   */
  public static final String REUSABLE_STATIC_CONTENT = "reusable-static-content";
  public static final String STATIC_ID			= "static-id";

  public static final String CATALOG_INDEX_INFO = "catalog-index-info";
  public static final String DOCUMENT_SPLIT = "document-split";
  
  public static final String TRANSLATED_VARIABLE = "translated-variable";
  
  /**
   * Already qualified with "xdofo:", unlike the bare names around it, so it must not be given the
   * prefix a second time.
   */
  public static final String XDOFO_ATTR_TRANSLATED = "xdofo:tobetranslated";
  
  public static final String REF = "ref";
  
  public static final String XSLCODE 			= "xslcode";
	
  public static final String XDOFO_XSLCODE 		= ""; //$NON-NLS-1$
  
  public static final String PROPERTY 			= "property";
  public static final String PROPERTIES			= "properties";

  public static final String QRCODE 			= "qrcode";
  public static final String PDF417 			= "pdf417";
  
  public static final String ATTR_ID			= ""; //$NON-NLS-1$
  /**
   * Bare attribute names with no prefix; several, such as select, mode, test, match and href, are
   * standard XSLT or XSL-FO attribute names and must stay lower-case and hyphenated exactly as
   * written.
   */
  public static final String ATTR_REF_ID		= "ref-id";
  public static final String ATTR_SELECT		= "select";
  public static final String ATTR_MODE 			= "mode";
  public static final String ATTR_GROUP_BY 		= "group-by";
  public static final String ATTR_GROUP_ADJACENT= "group-adjacent";
  public static final String ATTR_SEPARATOR 	= "separator";
  public static final String ATTR_TEST 			= "test";
  public static final String ATTR_HREF			= "href";
  public static final String ATTR_NAME			= "name";
  public static final String ATTR_TYPE	        = "type";
  public static final String ATTR_VALUE			= "value";
  public static final String ATTR_HEIGHT		= "height";
  public static final String ATTR_VERSION		= "version";
  public static final String ATTR_WIDTH			= "width";
  /**
   * SVG attribute names are case-sensitive, so this one keeps its capital B; lower-casing it would
   * stop it matching the SVG viewBox attribute.
   */
  public static final String ATTR_VIEWBOX		= "viewBox";
  public static final String ATTR_START_INDENT	= "start-indent";
  public static final String ATTR_CONTENT_TYPE 	= "content-type";
  public static final String ATTR_MASK 			= "mask";
  public static final String ATTR_CALENDAR		= "calendar";
  public static final String ATTR_TIMEZONE		= "timezone";

  public static final String ATTR_BREAK_BEFORE	= "break-before";
  public static final String ATTR_KEEP_TOGETHER	= "keep-together";
  public static final String ATTR_SIZE	        = "size";
  public static final String ATTR_CHARSET	    = "charset";
  public static final String ATTR_XSCALE	    = "xscale";
  public static final String ATTR_COLUMNS	    = "columns";
  public static final String ATTR_ROWS		    = "rows";
  /**
   * These are XSL-FO compound property forms, where the part after the dot names one component,
   * such as keep-together with its within-line or within-page component; ATTR_KEEP_TOGETHER holds
   * the base property alone.
   */
  public static final String ATTR_KEEP_TOGETHER_WL = "keep-together.within-line";
  public static final String ATTR_KEEP_TOGETHER_WP = "keep-together.within-page";
  
  public static final String ATTR_XDOREF		= ""; //$NON-NLS-1$
  
  public static final String ATTR_STARTING_STATE = "starting-state";
  public static final String ATTR_LEVEL 		= "level";
  public static final String ATTR_SHEETNAME 	= "sheet-name";
  public static final String ATTR_KEEP_WITH_NEXT = "keep-with-next";
  /**
   * The within-page component of keep-with-next, built like the keep-together forms above: the
   * base name ATTR_KEEP_WITH_NEXT followed by ".within-page".
   */
  public static final String ATTR_KEEP_WITH_NEXT_WP = "keep-with-next.within-page";
  
  public static final String ATTR_INSERT = "insert";
  public static final String ATTR_DELETE = "delete";

  public static final String ATTR_ORDER			= "order";
  public static final String ATTR_DATA_TYPE		= "data-type";
  public static final String ATTR_NUMBER_SEPARATORS = "number-separators";
  public static final String ATTR_GROUP_SEP		= "grouping-separator";
  public static final String ATTR_DECIMAL_SEP	= "decimal-separator";
  public static final String ATTR_MATCH			= "match";
  public static final String ATTR_ROW_HEADER_COUNT = "row-header-count";
  public static final String ATTR_BREAK_AFTER_CN = "break-after-column-number";
  public static final String ATTR_FORMAT        = "format";
  public static final String ATTR_STYLE			= "style";
  public static final String ATTR_VENDOR_ID		= "vendor-id";
  /**
   * Equal to "xdofo:" + ATTR_ROW_HEADER_COUNT, the qualified form of the bare name declared a few
   * lines above.
   */
  public static final String ATTR_XDOFO_RH_COUNT = "xdofo:row-header-count";
  public static final String ATTR_XDOFO_NF_SEPARATOR = ""; //$NON-NLS-1$
  public static final String ATTR_WRITING_MODE	= "writing-mode";
  public static final String ATTR_IPN			= "initial-page-number";
  public static final String ATTR_INITIAL_VALUE = "initial-value";
  public static final String ATTR_FORCE_PAGE_COUNT = "force-page-count";
  public static final String ATTR_DISPLAY_CONDITION = "display-condition";
  public static final String ATTR_TEXTNODE		= "_text"; //$NON-NLS-1$
  
  /**
   * internal-destination and external-destination are the XSL-FO properties of fo:basic-link that
   * name its link target, the element named by BASICLINK.
   */
  public static final String ATTR_INTERNAL_DEST = "internal-destination";
  public static final String ATTR_EXTERNAL_DEST = "external-destination";
  
  /**
   * Margin properties use absolute directions, left and right, while the FO_BORDER_L and
   * FO_BORDER_R constants further down hold the writing-mode-relative start and end names instead.
   */
  public static final String ATTR_MARGIN_LEFT	= "margin-left";
  public static final String ATTR_MARGIN_RIGHT	= "margin-right";
  public static final String ATTR_MARGIN_TOP	= "margin-top";
  public static final String ATTR_MARGIN_BOTTOM	= "margin-bottom";

  public static final String ATTR_INITIAL_STATE = "initial-state";
  public static final String ATTR_DISPLAYSYMBOL	= "display-symbol";

  public static final String ATTR_ROOT			= "root";
  public static final String ATTR_ROW			= "row";
  public static final String ATTR_COL			= "col";
  public static final String ATTR_MEASURE		= "measure";
  public static final String ATTR_AGGREGATE		= "aggregate";
  public static final String ATTR_LOV			= "list-of-value";
  /**
   * The list-of-values separator here is a comma, while LIST_OF_VALUE_SEPERATOR further down is
   * "^"; the two are distinct and not interchangeable.
   */
  public static final String PARAM_LOV_SEPERATOR		= ",";
  
  public static final String ATTR_DISABLE_OUTPUT_ESCAPING = "disable-output-escaping";
  
  /**
   * The XSL-FO property of fo:list-block that sets the distance between the start of a list item
   * label and the start of its body.
   */
  public static final String ATTR_DISTANCE_BETWEEN_START = "provisional-distance-between-starts";

  public static final String ATTR_TABLE_LAYOUT	= "table-layout";
  public static final String ATTR_COMMAND		= "command";
  
  public static final String ATTR_X				= ""; //$NON-NLS-1$
  public static final String ATTR_Y				= ""; //$NON-NLS-1$
  public static final String ATTR_X1			= ""; //$NON-NLS-1$
  public static final String ATTR_Y1			= ""; //$NON-NLS-1$
  public static final String ATTR_X2			= ""; //$NON-NLS-1$
  public static final String ATTR_Y2			= ""; //$NON-NLS-1$
  public static final String ATTR_CX			= ""; //$NON-NLS-1$
  public static final String ATTR_CY			= ""; //$NON-NLS-1$
  public static final String ATTR_FX			= ""; //$NON-NLS-1$
  public static final String ATTR_FY			= ""; //$NON-NLS-1$
  public static final String ATTR_RX			= ""; //$NON-NLS-1$
  public static final String ATTR_RY			= ""; //$NON-NLS-1$
  public static final String ATTR_R				= ""; //$NON-NLS-1$

  /**
   * stop-color and offset are attributes of SVG gradient stop elements; like the other SVG names
   * here they are case-sensitive.
   */
  public static final String ATTR_STOPCOLOR				= "stop-color";
  public static final String ATTR_OFFSET				= "offset";

  public static final String ATTR_BASE				= "base";

  /**
   * Attribute names qualified with the "xdofo:" prefix; they sit apart from the bare ATTR_ names
   * and are used as written, prefix included.
   */
  public static final String XDOFO_ATTR_SHADE_TYPE = "xdofo:shade-type";
  public static final String XDOFO_ATTR_H_ALIGN 	= "xdofo:horizontal-align";
  public static final String XDOFO_ATTR_V_ALIGN 	= "xdofo:vertical-align";
  public static final String XDOFO_ATTR_H_SCALING 	= "xdofo:horizontal-scaling";

  /* more xdofo attributes */
  public static final String XDOFO_ATTR_SVG_SHAPE_ID = ""; //$NON-NLS-1$
  public static final String XDOFO_ATTR_PATTERN_DX 	= ""; //$NON-NLS-1$
  public static final String XDOFO_ATTR_PATTERN_DY 	= ""; //$NON-NLS-1$
  public static final String XDOFO_ATTR_PATTERN_FG 	= ""; //$NON-NLS-1$
  public static final String XDOFO_ATTR_PATTERN_BG 	= ""; //$NON-NLS-1$
  public static final String XDOFO_ATTR_SHADE_ANGLE = ""; //$NON-NLS-1$

  public static final String XDOFO_ATTR_X 			= ""; //$NON-NLS-1$
  public static final String XDOFO_ATTR_Y 			= ""; //$NON-NLS-1$
  public static final String XDOFO_ATTR_W 			= ""; //$NON-NLS-1$
  public static final String XDOFO_ATTR_H 			= ""; //$NON-NLS-1$
  public static final String XDOFO_ATTR_ZORDER 		= ""; //$NON-NLS-1$

  /**
   * Qualified with "xdofo:" like the shape attributes above it.
   */
  public static final String XDOFO_ATTR_DISPOSITION = "xdofo:disposition";
  public static final String XDOFO_BIN_TRAY 		= ""; //$NON-NLS-1$

  /**
   * Standard media types for SVG and PDF; they hold the same text as DEFAULT_CHART_TYPE and
   * DEFAULT_OUTPUT_FORMAT.
   */
  public static final String CONTENT_TYPE_SVG		= "image/svg+xml";
  public static final String CONTENT_TYPE_PDF		= "application/pdf";
  public static final String SVG_XML_VALUE			= ""; //$NON-NLS-1$
  
  public static final String WRITING_MODE_RLTB = ""; //$NON-NLS-1$
  public static final String WRITING_MODE_LRTB = ""; //$NON-NLS-1$

  /**
   * Qualified XSLT instruction names, each "xsl:" followed by the local name from the group above;
   * string matching against them assumes the stylesheet binds the XSLT namespace to the prefix
   * "xsl".
   */
  public static final String XSL_FOREACH    	= "xsl:for-each";
  public static final String XSL_FOREACHGROUP   = "xsl:for-each-group";
  public static final String XSL_CALLTEMPLATE   = "xsl:call-template";
  public static final String XSL_APPLYTEMPLATES = "xsl:apply-templates";
  public static final String XSL_TEMPLATE		= "xsl:template";
  public static final String XSL_ELEMENT		= "xsl:element";
  public static final String XSL_TEXT			= ""; //$NON-NLS-1$
  public static final String XSL_CHOOSE			= "xsl:choose";
  public static final String XSL_IF				= ""; //$NON-NLS-1$
  public static final String XSL_WHEN			= ""; //$NON-NLS-1$
  public static final String XSL_OTHERWISE		= "xsl:otherwise";
  public static final String XSL_IMPORT			= "xsl:import";
  public static final String XSL_VALUEOF		= "xsl:value-of";
  public static final String XSL_COPYOF			= ""; //$NON-NLS-1$
  public static final String XSL_SORT			= ""; //$NON-NLS-1$
  public static final String XSL_VARIABLE		= "xsl:variable";
  public static final String XSL_INCLUDE		= "xsl:include";
  public static final String XSL_ATTRIBUTE		= "xsl:attribute";
  public static final String XSL_PARAM			= "xsl:param";
  public static final String XSL_WITHPARAM		= "xsl:with-param";
  public static final String XSL_COMMENT		= "xsl:comment";

  // FO Attributes
  public static final String FO_BORDER_T 		= "border-top";
  /**
   * Only the top and bottom borders use absolute names; the L and R constants hold border-start
   * and border-end, which XSL-FO resolves by writing mode, so in a right-to-left mode start is the
   * right-hand edge.
   */
  public static final String FO_BORDER_B 		= "border-bottom";
  public static final String FO_BORDER_L 		= "border-start";
  public static final String FO_BORDER_R 		= "border-end";
  public static final String FO_BORDER_BS		= "border-bottom-style";
  public static final String FO_BORDER_BC		= "border-bottom-color";
  public static final String FO_BORDER_BW		= "border-bottom-width";
  public static final String FO_BORDER_TS		= "border-top-style";
  public static final String FO_BORDER_TC		= "border-top-color";
  public static final String FO_BORDER_TW		= "border-top-width";
  /**
   * Holds the same text as ATTR_STYLE, and FO_WIDTH the same as ATTR_WIDTH; the pairs are separate
   * literals.
   */
  public static final String FO_STYLE			= "style";
  public static final String FO_COLOR			= "color";
  public static final String FO_TEXTSHADOW		= "text-shadow";
  public static final String FO_LETTERSPACING	= "letter-spacing";
  public static final String FO_WIDTH			= "width";
  public static final String FO_BORDER_LS		= "border-start-style";
  public static final String FO_BORDER_LC		= "border-start-color";
  public static final String FO_BORDER_LW		= "border-start-width";
  public static final String FO_BORDER_RS		= "border-end-style";
  public static final String FO_BORDER_RC		= "border-end-color";
  public static final String FO_BORDER_RW		= "border-end-width";
  /**
   * Padding start and end are writing-mode-relative in the same way as the border-start and
   * border-end names above.
   */
  public static final String FO_PADDING_TOP		= "padding-top";
  public static final String FO_PADDING_BOTTOM	= "padding-bottom";
  public static final String FO_PADDING_START	= "padding-start";
  public static final String FO_PADDING_END		= "padding-end";

  /**
   * FO_START_INDENT holds the same text as ATTR_START_INDENT declared earlier.
   */
  public static final String FO_START_INDENT	= "start-indent";
  public static final String FO_END_INDENT		= "end-indent";
  public static final String FO_TEXT_INDENT		= "text-indent";

  /**
   * leader-length and leader-pattern are XSL-FO properties of fo:leader, the element named by
   * LEADER.
   */
  public static final String FO_LEADER_LENGTH	= "leader-length";
  public static final String FO_LEADER_PATTERN	= "leader-pattern";

  public static final String FO_BACKGROUND_COLOR= "background-color";
  public static final String FO_BACKGROUND_IMAGE= "background-image";

  public static final String FO_FONT_FAMILY_GENERIC= "font-family-generic";

  // XDO Extended Attributes
  public static final String SPLIT_COLUMN_HEADER = "split-column-header";
  /**
   * Bare split-column names; the XDOFO_SPLIT_COLUMN_ group further down repeats each with "xdofo:"
   * in front.
   */
  public static final String SPLIT_COLUMN_DATA = "split-column-data";
  public static final String SPLIT_COLUMN_WIDTH = "split-column-width";
  public static final String SPLIT_COLUMN_WIDTH_UNIT = "split-column-width-unit";
  public static final String HORIZONTAL_BREAK_TABLE = "horizontal-break-table";
  public static final String ROW_HEADER_COLUMNS = "row-header-columns";

  // XSLT Variables
  public static final String SET_XSLT_VARIABLE	= "set-variable";
  /**
   * set-variable and get-variable form a pair of bare names, as do the init, end, add and show
   * page-total names after them.
   */
  public static final String GET_XSLT_VARIABLE	= "get-variable";
  public static final String INIT_PAGE_TOTAL	= "init-page-total";
  public static final String END_PAGE_TOTAL		= "end-page-total";
  public static final String ADD_PAGE_TOTAL		= "add-page-total";
  public static final String SHOW_PAGE_TOTAL	= "show-page-total";

  /**
   * XDOFO_INLINE_TOTAL near the end is "xdofo:" + INLINE_TOTAL.
   */
  public static final String INLINE_TOTAL       = "inline-total";

  /**
   * Their qualified forms are XDOFO_SHOW_CARRY_FORWARD and XDOFO_SHOW_BROUGHT_FORWARD.
   */
  public static final String SHOW_CARRY_FORWARD		= "show-carry-forward";
  public static final String SHOW_BROUGHT_FORWARD	= "show-brought-forward";
  
  public static final String TABLE_SUMMARY      = "table-summary";
  public static final String TABLE_FOOTER       = "table-footer";

  public static final String START        = "start";
  public static final String BODY		  = "body";

  /* XSLT template */
  public static final String STYLESHEET   = "stylesheet";

  /* Formatter Functions */
  public static final String FORMAT_DATE		= "format-date";
  /**
   * The date, number, currency and barcode function names here are bare; XDOFO_FORMAT_DATE and its
   * neighbours further down give the "xdofo:" forms of several of them.
   */
  public static final String FORMAT_DATE_NT		= "format-date-nt";
    /* xdo:format-date-and-calendar */
    public static final String FORMAT_DATE_AND_CALENDAR		= "format-date-and-calendar";
  public static final String FORMAT_NUMBER		= "format-number";
  public static final String FORMAT_CURRENCY	= "format-currency";
  public static final String FORMAT_BARCODE 	= "format-barcode";
  public static final String REGISTER_BARCODE_VENDOR = "register-barcode-vendor";
  
  public static final String SPLIT_BY_PAGE_BREAK = "split-by-page-break";

  public static final String INITIAL_PAGE_NUMBER = "initial-page-number";
  public static final String SECTION = "section";

  /**
   * A shared suffix: CONVERT_TO_BOOKMARK holds "convert" followed by this text and
   * COPY_TO_BOOKMARK holds "copy" followed by it, although both are spelled out as literals rather
   * than built by concatenation.
   */
  public static final String BOOKMARK_COMMAND = "-to-bookmark";
  public static final String XSLT_EXT = ""; //$NON-NLS-1$
  
  public static final String CONVERT_TO_BOOKMARK = "convert-to-bookmark";
  public static final String COPY_TO_BOOKMARK = "copy-to-bookmark";
  public static final String STYLE_ID = "style-id";
  public static final String STYLE_NAME = "style-name";

  public static final String CROSSTAB = "crosstab";
 
  public static final String XDO_DEBUG_LEVEL = "xdo-debug-level";

  /**
   * Paired with XDOFO_RTF_PDF_NAMED_DESTINATION, which adds the "xdofo:" prefix.
   */
  public static final String RTF_PDF_NAMED_DESTINATION = "pdf-named-destination";

  public static final String LINK_DESTINATION 	= "link-destination";
  public static final String LINK_SOURCE		= "link-source";

  /**
   * A bare name; its qualified counterparts further down are declared separately.
   */
  public static final String ACCESSIBILITY_ROWHEADER = "acc-row-header";

  public static final String SPREADSHEET_SHEETNAME = "spreadsheet-sheet-name";
  public static final String SPREADSHEET = "spreadsheet";
  public static final String HTML2FO = ""; //$NON-NLS-1$
  public static final String LIST_ITEM_LABEL_WIDTH = "list-item-label-width"; //$NON-NLS-1$
  
  public static final String TABLE_LAYOUT = "table-layout";

  public static final String CHK_PRC_CANCEL = ""; //$NON-NLS-1$

  public static final String DOCINDEX = "doc-index"; //$NON-NLS-1$
  
  /**
   * XDOFO_TABLE_FIXED_HEIGHT later holds "xdofo:" + this value.
   */
  public static final String TABLE_FIXED_HEIGHT = "fixed-height"; //$NON-NLS-1$
  
  // Shape Functions
  public static final String SHAPE_TEXT 	= "shape-text";
  /**
   * Bare shape function names; the XDOFO_SHAPE_ group below gives the "xdofo:" forms of the text,
   * size, offset, rotate and skew names.
   */
  public static final String SHAPE_TEXT_ALONG_PATH = "shape-text-along-path";
  public static final String SHAPE_SIZE 	= "shape-size";
  public static final String SHAPE_SIZE_X 	= "shape-size-x";
  public static final String SHAPE_SIZE_Y 	= "shape-size-y";
  public static final String SHAPE_OFFSET_X = "shape-offset-x";
  public static final String SHAPE_OFFSET_Y = "shape-offset-y";
  public static final String SHAPE_ROTATE 	= "shape-rotate";
  public static final String SHAPE_SKEW_X 	= "shape-skew-x";
  public static final String SHAPE_SKEW_Y 	= "shape-skew-y";
	
  /* xdofo: prefix equivalents of preceding attributes */
  public static final String XDOFO_SHAPE_TEXT 	= "xdofo:shape-text";
  /**
   * Each is "xdofo:" followed by the matching bare SHAPE_ name above.
   */
  public static final String XDOFO_SHAPE_SIZE 	= "xdofo:shape-size";
  public static final String XDOFO_SHAPE_SIZE_X 	= "xdofo:shape-size-x";
  public static final String XDOFO_SHAPE_SIZE_Y 	= "xdofo:shape-size-y";
  public static final String XDOFO_SHAPE_OFFSET_X = "xdofo:shape-offset-x";
  public static final String XDOFO_SHAPE_OFFSET_Y = "xdofo:shape-offset-y";
  public static final String XDOFO_SHAPE_ROTATE 	= "xdofo:shape-rotate";
  public static final String XDOFO_SHAPE_SKEW_X 	= "xdofo:shape-skew-x";
  public static final String XDOFO_SHAPE_SKEW_Y 	= "xdofo:shape-skew-y";

  /**
   * Each is "xdofo:" followed by the matching bare name declared earlier, such as
   * SPLIT_COLUMN_HEADER or HORIZONTAL_BREAK_TABLE.
   */
  public static final String XDOFO_SPLIT_COLUMN_HEADER = "xdofo:split-column-header";
  public static final String XDOFO_SPLIT_COLUMN_DATA = "xdofo:split-column-data";
  public static final String XDOFO_SPLIT_COLUMN_WIDTH = "xdofo:split-column-width";
  public static final String XDOFO_SPLIT_COLUMN_WIDTH_UNIT = "xdofo:split-column-width-unit";
  public static final String XDOFO_SPLIT_BY_PAGE_BREAK = "xdofo:split-by-page-break";
  public static final String XDOFO_HORIZONTAL_BREAK_TABLE = "xdofo:horizontal-break-table";
  /**
   * Qualified forms of the formatter function names FORMAT_DATE, FORMAT_NUMBER, FORMAT_CURRENCY
   * and FORMAT_BARCODE.
   */
  public static final String XDOFO_FORMAT_DATE	= "xdofo:format-date";
  public static final String XDOFO_FORMAT_DATE_NT	= ""; //$NON-NLS-1$
  public static final String XDOFO_FORMAT_DATE_AND_CALENDAR	= "xdofo:format-date-and-calendar";
  public static final String XDOFO_FORMAT_NUMBER	= "xdofo:format-number";
  public static final String XDOFO_FORMAT_CURRENCY 	= "xdofo:format-currency";
  public static final String XDOFO_FORMAT_BARCODE 	= "xdofo:format-barcode";
  public static final String XDOFO_REGISTER_BARCODE_VENDOR = "xdofo:register-barcode-vendor";
  public static final String XDOFO_INITIAL_PAGE_NUMBER = "xdofo:initial-page-number";
  public static final String XDOFO_SECTION = ""; //$NON-NLS-1$
  public static final String XDOFO_POP_ADJUSTABLE_CONTEXT = "xdofo:pop-adjustable-context";
  public static final String XDOFO_PUSH_ADJUSTABLE_CONTEXT = "xdofo:push-adjustable-context";
  public static final String XDOFO_ROW_HEADER_COLUMNS = "xdofo:row-header-columns";
  /**
   * XDOFO_TABLE_SUMMARY, XDOFO_ATTR_TABLE_SUMMARY and XDOFO_ATTR_TABLESUMMARY all hold
   * "xdofo:table-summary", so a string comparison against any one of them matches the same name.
   */
  public static final String XDOFO_TABLE_SUMMARY 	= "xdofo:table-summary";
  public static final String XDOFO_TABLE_FOOTER 	= "xdofo:table-footer";
  public static final String XDOFO_ADD_PAGE_TOTAL 	= "xdofo:add-page-total";
  public static final String XDOFO_SHOW_PAGE_TOTAL 	= "xdofo:show-page-total";
  public static final String XDOFO_SHOW_CARRY_FORWARD 	= "xdofo:show-carry-forward";
  public static final String XDOFO_SHOW_BROUGHT_FORWARD = "xdofo:show-brought-forward";
  public static final String XDOFO_FIELDNAME = "xdofo:field-name";
  public static final String XDOFO_SOURCETEXT = "xdofo:source-text";
  public static final String XDOFO_SELECT     = ""; //$NON-NLS-1$
  public static final String XDOFO_STATUS     = ""; //$NON-NLS-1$
  public static final String XDOFO_REVISION_METHOD = "xdofo:revision-method";
  public static final String XDOFO_REVISION_DATE = "xdofo:revision-date";
  public static final String XDOFO_HEADER_LEVEL = "xdofo:header-level";
  public static final String XDOFO_RTF_STYLESHEET = ""; //$NON-NLS-1$
  public static final String XDOFO_STYLESHEET = "xdofo:stylesheet";
  public static final String XDOFO_IMAGE_UID = "xdofo:image-uid";
  public static final String XDOFO_LAST_PADDING_BOTTOM = "xdofo:last-padding-bottom";
  public static final String XDOFO_INTBL_MARK = ""; //$NON-NLS-1$
  public static final String XDOFO_TARGET_FRAME = "xdofo:target-frame";
  public static final String XDOFO_XSLT_EXT = ""; //$NON-NLS-1$
  public static final String XDOFO_INLINE_TOTAL = "xdofo:inline-total";
  public static final String XDOFO_COLLAPSE_BOOKMARK = "xdofo:collapse-bookmark";
  
  /**
   * Bare names for three form field kinds: combo box, check box and text field.
   */
  public static final String FORM_COMBOBOX 	= "form-combobox";
  public static final String FORM_CHECKBOX 	= "form-checkbox";
  public static final String FORM_TEXTFIELD	= "form-textfield";
  
  public static final String XDOFO_DEFAULT_VALUE = "xdofo:default-value";
  public static final String XDOFO_DEFAULT_INDEX = "xdofo:default-index";
  public static final String XDOFO_HELP_TEXT = "xdofo:help-text";
  public static final String XDOFO_LOV			= ""; //$NON-NLS-1$
  /**
   * If this separator is passed to String.split, it must be quoted, for example with
   * Pattern.quote, because "^" is a regular expression anchor and would not split on the literal
   * character.
   */
  public static final String LIST_OF_VALUE_SEPERATOR	= "^";
  public static final String XDOFO_LINE_SPACING = "xdofo:line-spacing";
  public static final String XDOFO_TAB_STOPS = "xdofo:tab-stops";
  public static final String XDOFO_TAB = ""; //$NON-NLS-1$
  
  /**
   * These mirror the XSLT names ATTRIBUTESET, ATTRIBUTE and USEATTRIBUTESETS with the "xdofo:"
   * prefix instead of "xsl:".
   */
  public static final String XDOFO_ATTRIBUTE_SET = "xdofo:attribute-set";
  public static final String XDOFO_ATTRIBUTE	= "xdofo:attribute";
  public static final String XDOFO_USE_ATTRIBUTE_SETS ="xdofo:use-attribute-sets";
  public static final String XDOFO_ATTR_ROW_REPEAT    = ""; //$NON-NLS-1$
  /* internal instruction */
  public static final String XDOFO_ROW_REPEAT_R       = ""; //$NON-NLS-1$
  public static final String XDOFO_ROW_REPEAT_C       = ""; //$NON-NLS-1$
  /**
   * The cell start attribute is "xdofo:start-idx", named with "idx" rather than the "start-index"
   * form one might expect.
   */
  public static final String XDOFO_ATTR_CELL_START    = "xdofo:start-idx"; //$NON-NLS-1$
  public static final String XDOFO_ATTR_CELL_END      = ""; //$NON-NLS-1$

  public static final String XDOFO_CATALOG_INDEX_INFO = "xdofo:catalog-index-info";
  public static final String XDOFO_DOCUMENT_SPLIT	= "xdofo:document-split";
  public static final String XDOFO_ATTR_TYPE	= "";
  /**
   * Equal to "xdofo:" + ATTR_LOV, the bare list-of-value attribute name.
   */
  public static final String XDOFO_ATTR_LOV	= "xdofo:list-of-value";
  public static final String XDOFO_ATTR_ALIGN   = ""; //$NON-NLS-1$
  
  public static final String XDOFO_ACCESSIBILITY_ROWHEADER = ""; //$NON-NLS-1$
  public static final String XDOFO_ATTR_ACCESSIBILITY_ROWHEADER = "";
  
  public static final String XDOFO_RTF_PDF_NAMED_DESTINATION = "xdofo:pdf-named-destination";

  public static final String XDOFO_SPREADSHEET = "xdofo:spreadsheet"; //$NON-NLS-1$
  public static final String XDOFO_HTML2FO = ""; //$NON-NLS-1$
  public static final String XDOFO_LIST_ITEM_LABEL_WIDTH = "xdofo:list-item-label-width"; //$NON-NLS-1$

  public static final String XDOFO_DOCINDEX = "xdofo:doc-index"; //$NON-NLS-1$
  
  public static final String XDOFO_QRCODE = ""; //$NON-NLS-1$
  public static final String XDOFO_PDF417 = ""; //$NON-NLS-1$
  /**
   * The "xdofo:" form of TABLE_FIXED_HEIGHT.
   */
  public static final String XDOFO_TABLE_FIXED_HEIGHT = "xdofo:fixed-height"; //$NON-NLS-1$
  
  public static final String XML_START = "xml";
  
  public static final String MICROSOFT_FORMAT_FLAG = ""; //$NON-NLS-1$
  public static final String ORACLE_FORMAT_FLAG    = ""; //$NON-NLS-1$
  /**
   * If used with String.split, this must be quoted as "\\|" or through Pattern.quote: as a bare
   * regular expression "|" matches the empty string, so "a|b".split("|") returns "a", "|" and "b"
   * instead of "a" and "b".
   */
  public static final String CURRENCY_MASKS_GROUP_SEPARATOR = "|"; //$NON-NLS-1$
  /**
   * Upper-case with an underscore, unlike the hyphenated names around it; its value repeats its
   * own constant name.
   */
  public static final String FORMAT_TYPE = "FORMAT_TYPE"; //$NON-NLS-1$

  /**
   * Short lower-case keys of three letters, "ctx" and "act".
   */
  public static final String INSTRUCTION_CONTEXT = "ctx"; //$NON-NLS-1$
  public static final String INSTRUCTION_ACTION  = "act"; //$NON-NLS-1$
  public static final String INSTRUCTION_WRAPSEQ  = ""; //$NON-NLS-1$
  
  /**
   * Qualified with "xdofo:"; the para-type attribute stands alongside the context and action
   * attribute constants that follow.
   */
  public static final String XDOFO_ATTR_PARATYPE      = "xdofo:para-type"; //$NON-NLS-1$
  public static final String XDOFO_ATTR_CONTEXT = ""; //$NON-NLS-1$
  public static final String XDOFO_ATTR_CONTEXT2 = ""; //$NON-NLS-1$
  public static final String XDOFO_ATTR_ACTION = ""; //$NON-NLS-1$
  public static final String XDOFO_ATTR_WRAPSEQ = ""; //$NON-NLS-1$
  public static final String XDOFO_ATTR_TABLE_SUMMARY = "xdofo:table-summary"; //$NON-NLS-1$

  public static final String XDOFO_ATTR_XLIFF_ID = ""; //$NON-NLS-1$
  /**
   * The XLIFF attributes use abbreviations, "idx" and "err", so code building or matching them
   * must use these exact spellings.
   */
  public static final String XDOFO_ATTR_XLIFF_IDX = "xdofo:xliff-idx"; //$NON-NLS-1$
  public static final String XDOFO_ATTR_XLIFF_NOTE = "xdofo:xliff-note"; //$NON-NLS-1$
  public static final String XDOFO_ATTR_XLIFF_ERROR = "xdofo:xliff-err"; //$NON-NLS-1$
  public static final String XDOFO_ATTR_XLIFF_IGNORE = "xdofo:xliff-ignore"; //$NON-NLS-1$
  /**
   * These hold attribute values rather than names: plain "last-page" and "last-page-first" with no
   * prefix, despite the XDOFO_ATTR_ in their constant names.
   */
  public static final String XDOFO_ATTR_VALUE_LAST_PAGE = "last-page";
  public static final String XDOFO_ATTR_VALUE_LAST_PAGE_FIRST = "last-page-first";
  
  public static final String BACKGROUND_VARIABLE_W = ""; //$NON-NLS-1$
  public static final String BACKGROUND_VARIABLE_H = ""; //$NON-NLS-1$
  public static final String BACKGROUND_VARIABLE_L = ""; //$NON-NLS-1$
  public static final String BACKGROUND_VARIABLE_T = ""; //$NON-NLS-1$
  public static final String BACKGROUND_VARIABLE_R = ""; //$NON-NLS-1$
  public static final String BACKGROUND_VARIABLE_B = ""; //$NON-NLS-1$
  public static final String BACKGROUND_VARIABLE_T2 = ""; //$NON-NLS-1$
  public static final String BACKGROUND_VARIABLE_B2 = ""; //$NON-NLS-1$
  
  /**
   * Each name in this group is qualified with "xdofo:" as written.
   */
  public static final String XDOFO_ATTR_WATERMARK = "xdofo:watermark"; //$NON-NLS-1$
  public static final String XDOFO_ATTR_ALT = ""; //$NON-NLS-1$
  public static final String XDOFO_ATTR_TABLEID = ""; //$NON-NLS-1$
  /**
   * The "headers" name here is plural; its neighbour XDOFO_ATTR_TABLESUMMARY shares its value with
   * two other table-summary constants.
   */
  public static final String XDOFO_ATTR_TABLEHEADERS = "xdofo:table-headers"; //$NON-NLS-1$
  public static final String XDOFO_ATTR_TABLESUMMARY = "xdofo:table-summary"; //$NON-NLS-1$
  public static final String XDOFO_ATTR_STOPTYPE = "xdofo:stop-type"; //$NON-NLS-1$
  public static final String XDOFO_ATTR_LAYOUTLENGTH = "xdofo:layout-length"; //$NON-NLS-1$
  public static final String XDOFO_ATTR_LISTLEVEL = "xdofo:list-level"; //$NON-NLS-1$
  public static final String XDOFO_ATTR_LABEL = ""; //$NON-NLS-1$
  public static final String XDOFO_ATTR_LISTSTYLE = "xdofo:list-style"; //$NON-NLS-1$
  
  /**
   * Short lower-case keys; RUNTIME_OBJ_TABLE holds the same text as TABLE, so the two strings are
   * equal wherever they are compared or used as keys.
   */
  public static final String RUNTIME_OBJ_PARSER = "parser";
  public static final String RUNTIME_OBJ_PARAGRAPH = "paragraph";
  public static final String RUNTIME_OBJ_LASTBLOCK = "lastblock";
  public static final String RUNTIME_OBJ_TABLE	 = "table";
  public static final String RUNTIME_OBJ_TABLEROW= "row";
  public static final String RUNTIME_OBJ_TABLECELL= "cell";
  public static final String RUNTIME_OBJ_LINECOUNT= "line";

  public static final String INIT_FORMATTER_FUNC_NAME= ""; //$NON-NLS-1$
  public static final String FORMAT_DATE_FUNC_NAME= ""; //$NON-NLS-1$
  public static final String FORMAT_DATE_NT_FUNC_NAME= ""; //$NON-NLS-1$
  public static final String FORMAT_DATE_AND_CALENDAR_FUNC_NAME= ""; //$NON-NLS-1$
  public static final String FORMAT_NUMBER_FUNC_NAME	= ""; //$NON-NLS-1$
  public static final String FORMAT_CURRENCY_FUNC_NAME= ""; //$NON-NLS-1$
  /**
   * A qualified function name, "xdoxslt:" followed by the local name, written in the form an XPath
   * function call uses.
   */
  public static final String QUESTION_MARK_FUNC_NAME	= "xdoxslt:questionMark"; //$NON-NLS-1$

  /**
   * Follows the underscore and upper-case naming of the runtime variables; TRANSLATE_UID_NAME is
   * the short lower-case name "uid".
   */
  public static final String TRANSLATE_TEMPLATE_NAME =  "_XDOFOTRANSLATE";
  public static final String TRANSLATE_FUNCTION_NAME = ""; //$NON-NLS-1$
  public static final String TRANSLATE_UID_NAME = "uid"; //$NON-NLS-1$
  public static final String TRANSLATE_ORIGIN_NAME = ""; //$NON-NLS-1$
  public static final String TRANSLATE_USEMEM_NAME = ""; //$NON-NLS-1$
  
  /* RTFProcessor Properties*/
  public static final String PROP_REWRITE_XPATH    	= "rtf-rewrite-xpath";
  /**
   * Property keys, each beginning with "rtf-"; lookups by these keys must use the exact text,
   * since a key spelled differently would find nothing.
   */
  public static final String PROP_USE_COMMENTS     	= "rtf-use-comments";
  public static final String PROP_EXTRACT_ATTR_SETS = "rtf-extract-attribute-sets";
  public static final String PROP_MARKUP_REVISION 	= "rtf-markup-revision";
  public static final String PROP_SHOW_REVISION 	= "rtf-show-revision";
  public static final String PROP_SET_REVISION_TL 	= "rtf-set-revision-timeline";
  public static final String PROP_PARSE_HIDDEN_TEXT	= "rtf-parse-hidden-text";
  public static final String PROP_IMPORT_URL_PREFIX = "rtf-import-url-prefix";
  public static final String PROP_CHECKBOX_GLYPH   	= "rtf-checkbox-glyph";
  public static final String PROP_TEMPLATE_CODE		= "rtf-template-code";
  
  /**
   * Font number for custom font.
   */
  public static final int CUSTOM_FONT_NUMBER = -2;
  /**
   * CUSTOM_FONT_NAME and UNICODE_GLYPH_FONT hold the same font name as separate literals, so
   * editing one leaves the other unchanged.
   */
  public static final String CUSTOM_FONT_NAME = "Albany WT J";
  /**
   * Two distinct char constants given in hex; as compile-time constants they can be used as switch
   * case labels or compared with ==.
   */
  public static final char CUSTOM_CHAR_TRUE  = 0x25c8;
  public static final char CUSTOM_CHAR_FALSE = 0x25c7;
  /**
   * A zero-length array, so a loop over it runs no times; final fixes only the reference, and the
   * array is created when the interface is initialized rather than being inlined as a constant.
   */
  public static final char[] UNICODE_ESCAPE_CHARS = {};
  /**
   * Unicode left and right single quotation marks, followed by the left and right double quotation
   * marks.
   */
  public static final char UNICODE_SINGLE_QUOTE_L = 0x2018;
  public static final char UNICODE_SINGLE_QUOTE_R = 0x2019;
  public static final char UNICODE_DOUBLE_QUOTE_L = 0x201c;
  public static final char UNICODE_DOUBLE_QUOTE_R = 0x201d;
  /**
   * The Unicode trade mark sign and euro sign.
   */
  public static final char UNICODE_TRADEMARK	  = 0x2122;
  public static final char UNICODE_EURO_SIGN	  = 0x20ac;
  /**
   * The Unicode en dash and em dash.
   */
  public static final char UNICODE_ENDASH         = 0x2013;
  public static final char UNICODE_EMDASH         = 0x2014;
  /**
   * Read from the standard file.separator system property when the interface is initialized, so it
   * is not inlined into other classes, and the first read of it triggers initialization.
   * Properties.get returns Object, hence the cast.
   */
  public static final String PATH_SEPARATOR 	  = (String)System.getProperties().get("file.separator");
  public static final String UNICODE_GLYPH_FONT   = "Albany WT J";
  /**
   * Joins the font directory from ConfigLocation, PATH_SEPARATOR and the trailing literal during
   * interface initialization. It works only because PATH_SEPARATOR is declared above; moved after
   * it, the qualified reference would still compile but read null. An exception from getXDOFontDir
   * would surface as ExceptionInInitializerError.
   */
  public static final String UNICODE_GLYPH_FONT_PATH = ConfigLocation.getXDOFontDir() + XSLFOConstants.PATH_SEPARATOR + ""; //$NON-NLS-1$
  
  /**
   * The $_SECTION_NAME reference inside TOTAL_PAGE_SECTION_ID names this variable by its literal
   * text.
   */
  public static final String VARIABLE_SECTION_NAME = "_SECTION_NAME";
  /**
   * Braces make this an XSLT attribute value template, evaluated when the attribute is output:
   * with $_XDOFOPOS equal to 3 it yields "page-total3". The variable name is written out, so it
   * must stay in step with VARIABLE_POSITION_NAME.
   */
  public static final String TOTAL_PAGE_ID = "{concat('page-total', $_XDOFOPOS)}";
  /**
   * A plain string with no braces, so an XSLT processor copies it into the output unchanged and it
   * does not vary with position.
   */
  public static final String TOTAL_PAGE_ID_FIXED = "xdofo:lastpage-joinseq";
  /**
   * Adds the section name between a hyphenated prefix and the position, so with $_SECTION_NAME
   * "Sales" and $_XDOFOPOS 2 it evaluates to "page-total-Sales2".
   */
  public static final String TOTAL_PAGE_SECTION_ID = "{concat('page-total-', $_SECTION_NAME, $_XDOFOPOS)}";
  
  /**
   * Fixed title strings given as defaults for a document and a table.
   */
  public static final String DEFAULT_DOCUMENT_TITLE = "RTF Template";
  public static final String DEFAULT_TABLE_TITLE    = "Template Table";

  /**
   * Three distinct codes starting at 1, so an int field left at its default of 0 matches none of
   * them.
   */
  public static final int    EXTRACT_ENABLE        = 1;
  public static final int    EXTRACT_AUTO          = 2;
  public static final int    EXTRACT_DISABLE       = 3;

  /**
   * Holds the text of PARAM_DEF_DATE_FMASK without its leading underscore, "XDODEFDATE" against
   * "_XDODEFDATE".
   */
  public static final String DEF_DATE_FMASK_ID = "XDODEFDATE";
  public static final String DEF_TIME_FMASK_ID = "XDODEFTIME";
  public static final String DEF_NUMBER_FMASK_ID = ""; //$NON-NLS-1$
  
  public static final String DEF_CURRENCY_CODE_ID = ""; //$NON-NLS-1$

}
