/*
 * Holds the shared string, char and int constants that the template code uses to name XSL-FO
 * elements and attributes, XSLT instructions, extension attributes and functions, stylesheet
 * variables and parameters, and default parameter values. Many names appear twice, once as a bare
 * local name and once with a prefix such as fo:, xsl: or xdofo: written into the literal, and the
 * two are separate literals, so editing one leaves the other unchanged. Almost every field is a
 * compile-time constant that the Java compiler copies into each class that reads it, so after
 * changing a value those classes must be recompiled too. The few fields built from system
 * properties are computed once, when the interface itself is first initialized.
 */
package oracle.xdo.template.online.model.api;

/**
 * Declared as an interface that holds only fields, so a class that implements it can use the
 * constants by their bare names; every field is implicitly public, static and final whatever
 * modifiers are written.
 */
public interface XSLFOConstants
{
    // text type constants
    public static final int TEXT_NORMAL=0;
    /**
     * TEXT_NORMAL is 0, the default value of an int field, so a text type that was never assigned
     * reads as normal text; the list header and list body types follow as 1 and 2.
     */
    public static final int TEXT_LIST_HEADER=1;
    public static final int TEXT_LIST_BODY=2;

    public static final String XDO_CONTEXT_OPEN="xdo-context-open";
    public static final String XDO_CONTEXT_CLOSE="xdo-context-close";
    public static final String XDO_CONTEXT_ID="";
    public static final String XDO_ADJ_COLUMN="adjust-column";
    
    // root fo element name
    public static final String ROOT_FO_ELEMENT_NAME="root";

    /**
     * PAGE_SEQUENCE_ELEMENT_NAME, FLOW_ELEMENT_NAME and BLOCK_ELEMENT_NAME hold the same strings
     * as PAGESEQUENCE, FLOW and BLOCK further down, and ROOT_FO_ELEMENT_NAME the same as ROOT, so
     * either member of each pair compares equal to the same element name.
     */
    public static final String PAGE_SEQUENCE_ELEMENT_NAME="page-sequence";
    public static final String FLOW_ELEMENT_NAME="flow";
    public static final String BLOCK_ELEMENT_NAME="block";

    // variable names
    public static final String VARIABLE_POSITION_NAME="_XDOFOPOS";
    /**
     * VARIABLE_POSITION_NAME above holds _XDOFOPOS, and that same name is written by hand inside
     * the TOTAL_PAGE_ID and TOTAL_PAGE_SECTION_ID templates near the end, so renaming the variable
     * means editing those two literals as well.
     */
    public static final String VARIABLE_POSITION2_NAME="_XDOFOPOS2";
    public static final String VARIABLE_OUTSIDETOTAL_NAME="_XDOFOOSTOTAL";
    public static final String VARIABLE_TOTAL_NAME="_XDOFOTOTAL";
    public static final String VARIABLE_TRANSUNITS_NAME="_XDOFOTRANSUNITS";
    public static final String VARIABLE_LOCALE_NAME="_XDOFOLOCALE";
    public static final String VARIABLE_CTXREF_NAME="";
    
    // attribute set name, should be unique
    public static final String ATTRIBUTESET_TEMPLATE_NAME="_XDOATTRIBUTESET";

    // import ids, flags
    public static final String XSL_IMPORT_SEQ_ID="";
    public static final String XSL_EXTRACT_ATTR_FLAG="";
    /**
     * Most parameter names here start with _XDO, and most have a DEFAULT_ value further down, for
     * example _XDOCALENDAR pairs with GREGORIAN and _XDOTIMEZONE with GMT.
     */
    public static final String PARAM_CALENDAR_NAME="_XDOCALENDAR";
    public static final String PARAM_LOCALE_NAME="_XDOLOCALE";
    public static final String PARAM_TIMEZONE_NAME="_XDOTIMEZONE";
    public static final String PARAM_DFOVERRIDE_NAME="_XDODFOVERRIDE";
    public static final String PARAM_CONTEXTKEY_NAME="";
    public static final String PARAM_CHART_CONTENT_TYPE="_XDOCHARTTYPE";    // one of the XSLFOConstants.CONTENT_TYPE_ values, default is SVG XML
    /**
     * The output format parameter pairs with DEFAULT_OUTPUT_FORMAT, whose value is the same MIME
     * type string as CONTENT_TYPE_PDF.
     */
    public static final String PARAM_OUTPUT_FORMAT="_XDOOUTPUTFORMAT";
    public static final String PARAM_SVG_FONT_EMBEDDING="_XDOSVGFONTEMBED";
    public static final String PARAM_CURRENCY_MASKS_NAME="_XDOCURMASKS";
    public static final String PARAM_NF_CHARACTERS_NAME="_XDONFSEPARATORS";

    // default values
    public static final String DEFAULT_NF_CHARACTERS="";
    public static final String DEFAULT_CALENDAR="GREGORIAN";
    public static final String DEFAULT_LOCALE="";
    public static final String DEFAULT_TIMEZONE="GMT";
    /**
     * DEFAULT_CHART_TYPE holds the same string as CONTENT_TYPE_SVG and DEFAULT_OUTPUT_FORMAT the
     * same as CONTENT_TYPE_PDF, but as separate literals, so changing a CONTENT_TYPE_ value does
     * not change these defaults.
     */
    public static final String DEFAULT_CHART_TYPE="image/svg+xml";           // generate SVG XML by default
    public static final String DEFAULT_OUTPUT_FORMAT="application/pdf";     // generate PDF by default
    /**
     * The font embedding default is the text true, not a boolean, so whoever reads the parameter
     * compares or parses a string; Boolean.parseBoolean, for instance, would also accept TRUE.
     */
    public static final String DEFAULT_SVG_FONT_EMBEDDING="true";            // embed font by default
    /**
     * DEFAULT_DFOVERRIDE and DEFAULT_CURRENCYMASKS each hold a one-character string, a single
     * semicolon, rather than an empty string.
     */
    public static final String DEFAULT_DFOVERRIDE=";";        // default dot format override none
    public static final String DEFAULT_CURRENCYMASKS=";";
    public static final String FO_PREFIX="";
    public static final String XSL_PREFIX="";
    public static final String ORAXDK_PREFIX="";
    public static final String XDOFO_PREFIX="";
    public static final String XDOXSLT_PREFIX="";
    public static final String XDOXLIFF_PREFIX="";
    /**
     * XLINK_PREFIX and SVG_PREFIX hold bare prefixes with no colon; the colon-terminated forms,
     * such as XLINK_PREFIX_C, are declared separately below.
     */
    public static final String XLINK_PREFIX="xlink";
    public static final String SVG_PREFIX="svg";
    /**
     * XSLT_VERSION is 2.0, the XSLT version that defines xsl:for-each-group, whose local name
     * FOREACHGROUP holds below.
     */
    public static final String XSLT_VERSION="2.0";
    public static final String XLIFF_VERSION="1.0";
    // fo element name, without prefix
    public static final String SIMPLE_PM="simple-page-master";
    public static final String LEADER="leader";
    public static final String BLOCK="block";
    public static final String BLOCKCONTAINER="block-container";
    public static final String LISTBLOCK="list-block";
    public static final String LISTITEM="list-item";
    public static final String LISTITEMLABEL="list-item-label";
    public static final String LISTITEMBODY="list-item-body";
    public static final String INLINE="inline";
    public static final String FLOW="flow";
    public static final String ROOT="root";
    public static final String TABLE="table";
    public static final String TABLEBODY="table-body";
    public static final String TABLEHEADER="table-header";
    public static final String TABLEFOOTER="table-footer";
    public static final String TABLEROW="table-row";
    public static final String TABLECOLUMN="table-column";
    public static final String TABLECELL="table-cell";
    public static final String COLUMNWIDTH="column-width";
    public static final String PAGESEQUENCE="page-sequence";
    public static final String TITLE="title";

    public static final String PAGENUMBER="page-number";
    public static final String PAGECIT="page-number-citation";
    public static final String PAGECITLAST="page-number-citation";

    public static final String STATICCONTENT="static-content";
    public static final String INSTREAMFOREIGNOBJECT="instream-foreign-object";
    public static final String BASICLINK="basic-link";
    public static final String BOOKMARKTREE="bookmark-tree";
    public static final String BOOKMARK="bookmark";
    public static final String BOOKMARKTITLE="bookmark-title";
    // fo element name with prefix
    public static final String FO_PREFIX_C="";
    public static final String XSL_PREFIX_C="";
    public static final String XDOFO_PREFIX_C="";
    public static final String XDOXSLT_PREFIX_C="";
    public static final String XDOXLIFF_PREFIX_C="";
    /**
     * Each _C value is its prefix followed by a colon, so prepending it to a local name yields a
     * qualified name: XLINK_PREFIX_C followed by ATTR_HREF gives xlink:href.
     */
    public static final String XLINK_PREFIX_C="xlink:";
    
    /**
     * Each qualified name here is fo: followed by the matching local name above, for example
     * FO_TABLECELL is fo: followed by TABLECELL; a plain string comparison against these matches
     * only elements written with the literal fo prefix, not another prefix bound to the same
     * namespace.
     */
    public static final String FO_SIMPLE_PM="fo:simple-page-master";
    public static final String FO_LEADER="fo:leader";
    public static final String FO_BLOCK="fo:block";
    public static final String FO_BLOCKCONTAINER="fo:block-container";
    public static final String FO_LISTITEM="fo:list-item";
    public static final String FO_LISTITEMLABEL="fo:list-item-label";
    public static final String FO_LISTITEMBODY="fo:list-item-body";
    public static final String FO_LISTBLOCK="fo:list-block";
    public static final String FO_INLINE="fo:inline";
    public static final String FO_ROOT="fo:root";
    public static final String FO_FLOW="fo:flow";
    public static final String FO_TABLE="fo:table";
    public static final String FO_TABLEBODY="fo:table-body";
    public static final String FO_TABLEHEADER="fo:table-header";
    public static final String FO_TABLEFOOTER="fo:table-footer";
    public static final String FO_TABLEROW="fo:table-row";
    public static final String FO_TABLECOLUMN="fo:table-column";
    public static final String FO_TABLECELL="fo:table-cell";
    public static final String FO_PAGESEQUENCE="fo:page-sequence";

    public static final String FO_PAGENUMBER="fo:page-number";
    public static final String FO_PAGECIT="fo:page-number-citation";
    public static final String FO_PAGECITLAST="fo:page-number-citation";

    public static final String FO_STATICCONTENT="fo:static-content";
    /**
     * FO_ISFO is the qualified form of INSTREAMFOREIGNOBJECT under a shorter constant name.
     */
    public static final String FO_ISFO="fo:instream-foreign-object";
    public static final String FO_BASICLINK="fo:basic-link";
    public static final String FO_BOOKMARKTREE="fo:bookmark-tree";
    public static final String FO_BOOKMARK="fo:bookmark";
    public static final String FO_BOOKMARKTITLE="fo:bookmark-title";
    // xsl element name
    public static final String FOREACH="for-each";
    public static final String FOREACHGROUP="for-each-group";
    public static final String CALLTEMPLATE="call-template";
    public static final String APPLYTEMPLATES="apply-templates";
    public static final String APPLYIMPORTS="apply-imports";
    public static final String NEXTMATCH="next-match";
    public static final String TEMPLATE="template";
    public static final String CHOOSE="choose";
    public static final String IF="";
    public static final String ELEMENT="element";
    public static final String WHEN="when";
    public static final String OTHERWISE="otherwise";
    public static final String IMPORT="import";
    public static final String VALUEOF="value-of";
    public static final String COPYOF="copy-of";
    public static final String SORT="sort";
    public static final String VARIABLE="variable";
    public static final String ATTRIBUTE="attribute";
    public static final String ATTRIBUTESET="attribute-set";
    /**
     * In XSLT use-attribute-sets is an attribute of elements such as xsl:element, not an
     * instruction, even though its constant sits among the instruction names.
     */
    public static final String USEATTRIBUTESETS="use-attribute-sets";
    public static final String INCLUDE="include";
    public static final String NAMESPACE="";
    public static final String PARAM="param";
    public static final String WITHPARAM="with-param";
    public static final String TEXT="text";
    public static final String DECIMALFORMAT="decimal-format";
    // fo attribute name, without prefix, except namespace name
    public static final String ATTR_ID="";
    /**
     * Attribute local names used on FO, XSLT and extension elements alike; several repeat strings
     * found elsewhere, such as ATTR_START_INDENT and FO_START_INDENT, ATTR_STYLE and FO_STYLE,
     * ATTR_WIDTH and FO_WIDTH.
     */
    public static final String ATTR_REF_ID="ref-id";
    public static final String ATTR_SELECT="select";
    public static final String ATTR_MODE="mode";
    public static final String ATTR_GROUP_BY="group-by";
    public static final String ATTR_SEPARATOR="separator";
    public static final String ATTR_TEST="test";
    public static final String ATTR_HREF="href";
    public static final String ATTR_NAME="name";
    public static final String ATTR_VALUE="value";
    public static final String ATTR_HEIGHT="height";   
    public static final String ATTR_VERSION="version";
    public static final String ATTR_WIDTH="width";    
    public static final String ATTR_START_INDENT="start-indent";
    public static final String ATTR_CONTENT_TYPE="content-type";
    public static final String ATTR_MASK="mask";
    public static final String ATTR_CALENDAR="calendar";
    public static final String ATTR_TIMEZONE="timezone";
    public static final String ATTR_BREAK_BEFORE="break-before";
    public static final String ATTR_KEEP_TOGETHER="keep-together";
    public static final String ATTR_KEEP_WITH_NEXT="keep-with-next";
    public static final String ATTR_INSERT="insert";
    public static final String ATTR_DELETE="delete";
    public static final String ATTR_ORDER="order";
    public static final String ATTR_GROUP_SEP="grouping-separator";
    public static final String ATTR_DECIMAL_SEP="decimal-separator";
    public static final String ATTR_MATCH="match";
    public static final String ATTR_ROW_HEADER_COUNT="row-header-count";
    public static final String ATTR_BREAK_AFTER_CN="break-after-column-number";
    public static final String ATTR_FORMAT="format";
    public static final String ATTR_STYLE="style";
    public static final String ATTR_VENDOR_ID="vendor-id";
    /**
     * ATTR_XDOFO_RH_COUNT is ATTR_ROW_HEADER_COUNT with the xdofo: prefix written in, the only
     * prefixed value among the ATTR_ names.
     */
    public static final String ATTR_XDOFO_RH_COUNT="xdofo:row-header-count";
    public static final String ATTR_WRITING_MODE="writing-mode";
    /**
     * ATTR_IPN holds the same string as INITIAL_PAGE_NUMBER, declared among the function names
     * further down.
     */
    public static final String ATTR_IPN="initial-page-number";
    public static final String ATTR_INITIAL_VALUE="initial-value";
    public static final String ATTR_FORCE_PAGE_COUNT="force-page-count";
    public static final String ATTR_DISPLAY_CONDITION="display-condition";
    public static final String ATTR_TEXTNODE="_text";
    /**
     * internal-destination and external-destination are the XSL-FO properties of fo:basic-link
     * that point at an element id or at an outside address.
     */
    public static final String ATTR_INTERNAL_DEST="internal-destination";
    public static final String ATTR_EXTERNAL_DEST="external-destination";
    public static final String ATTR_MARGIN_LEFT="margin-left";
    public static final String ATTR_MARGIN_RIGHT="margin-right";
    public static final String ATTR_MARGIN_TOP="margin-top";
    public static final String ATTR_MARGIN_BOTTOM="margin-bottom";
    public static final String ATTR_X="";
    public static final String ATTR_Y="";
    public static final String ATTR_X1="";
    public static final String ATTR_Y1="";
    public static final String ATTR_X2="";
    public static final String ATTR_Y2="";
    public static final String ATTR_CX="";
    public static final String ATTR_CY="";
    public static final String ATTR_FX="";
    public static final String ATTR_FY="";
    public static final String ATTR_RX="";
    public static final String ATTR_RY="";
    public static final String ATTR_R="";
    /**
     * stop-color and offset are SVG gradient stop attributes, unlike the FO property names around
     * them.
     */
    public static final String ATTR_STOPCOLOR="stop-color";
    public static final String ATTR_OFFSET="offset";
    public static final String ATTR_BASE="base";
    /**
     * Extension attribute names carry the xdofo: prefix inside the literal, so they compare only
     * against attributes written with that exact prefix.
     */
    public static final String XDOFO_ATTR_SHADE_TYPE="xdofo:shade-type";
    public static final String XDOFO_ATTR_H_ALIGN="xdofo:horizontal-align";
    public static final String XDOFO_ATTR_V_ALIGN="xdofo:vertical-align";
    public static final String XDOFO_ATTR_H_SCALING="xdofo:horizontal-scaling";
    public static final String XDOFO_ATTR_SVG_SHAPE_ID="";
    public static final String XDOFO_ATTR_PATTERN_DX="";
    public static final String XDOFO_ATTR_PATTERN_DY="";
    public static final String XDOFO_ATTR_PATTERN_FG="";
    public static final String XDOFO_ATTR_PATTERN_BG="";
    public static final String XDOFO_ATTR_SHADE_ANGLE="";
    public static final String XDOFO_ATTR_X="";
    public static final String XDOFO_ATTR_Y="";
    public static final String XDOFO_ATTR_W="";
    public static final String XDOFO_ATTR_H="";
    public static final String XDOFO_ATTR_ZORDER="";
    public static final String XDOFO_ATTR_DISPOSITION="xdofo:disposition";
    // content type
    public static final String CONTENT_TYPE_SVG="image/svg+xml";
    public static final String CONTENT_TYPE_PDF="application/pdf";
    public static final String SVG_XML_VALUE="";
    public static final String WRITING_MODE_RLTB="";
    public static final String WRITING_MODE_LRTB="";
    // xsl prefixed name
    public static final String XSL_FOREACH="xsl:for-each";
    public static final String XSL_FOREACHGROUP="xsl:for-each-group";
    public static final String XSL_CALLTEMPLATE="xsl:call-template";
    public static final String XSL_APPLYTEMPLATES="xsl:apply-templates";
    public static final String XSL_TEMPLATE="xsl:template";
    public static final String XSL_ELEMENT="xsl:element";
    public static final String XSL_TEXT="";
    public static final String XSL_CHOOSE="xsl:choose";
    public static final String XSL_IF="";
    public static final String XSL_WHEN="";
    public static final String XSL_OTHERWISE="xsl:otherwise";
    public static final String XSL_IMPORT="xsl:import";
    public static final String XSL_VALUEOF="xsl:value-of";
    public static final String XSL_COPYOF="";
    public static final String XSL_SORT="";
    public static final String XSL_VARIABLE="xsl:variable";
    public static final String XSL_INCLUDE="xsl:include";
    public static final String XSL_ATTRIBUTE="xsl:attribute";
    public static final String XSL_PARAM="xsl:param";
    public static final String XSL_WITHPARAM="xsl:with-param";

    // fo attribute names
    public static final String FO_BORDER_T="border-top";
    public static final String FO_BORDER_B="border-bottom";
    public static final String FO_BORDER_L="border-start";
    public static final String FO_BORDER_R="border-end";
    public static final String FO_BORDER_BS="border-bottom-style";
    public static final String FO_BORDER_BC="border-bottom-color";
    public static final String FO_BORDER_BW="border-bottom-width";
    public static final String FO_BORDER_TS="border-top-style";
    public static final String FO_BORDER_TC="border-top-color";
    public static final String FO_BORDER_TW="border-top-width";
    public static final String FO_STYLE="style";
    public static final String FO_COLOR="color";
    public static final String FO_TEXTSHADOW="text-shadow";
    public static final String FO_LETTERSPACING="letter-spacing";
    public static final String FO_WIDTH="width";

    /**
     * Each side has its own style, color and width property, top and bottom above and start and
     * end here, so a border set on one side must be written to that side's three names.
     */
    public static final String FO_BORDER_LS="border-start-style";
    public static final String FO_BORDER_LC="border-start-color";
    public static final String FO_BORDER_LW="border-start-width";
    public static final String FO_BORDER_RS="border-end-style";
    public static final String FO_BORDER_RC="border-end-color";
    public static final String FO_BORDER_RW="border-end-width";
    // padding
    public static final String FO_PADDING_TOP="padding-top";
    public static final String FO_PADDING_BOTTOM="padding-bottom";
    public static final String FO_PADDING_START="padding-start";
    public static final String FO_PADDING_END="padding-end";
    // indent
    public static final String FO_START_INDENT="start-indent";
    public static final String FO_END_INDENT="end-indent";
    public static final String FO_TEXT_INDENT="text-indent";
    // leader 
    public static final String FO_LEADER_LENGTH="leader-length";
    public static final String FO_LEADER_PATTERN="leader-pattern";
    // background
    public static final String FO_BACKGROUND_COLOR="background-color";
    public static final String FO_BACKGROUND_IMAGE="background-image";
    // attribute defined
    public static final String SPLIT_COLUMN_HEADER="split-column-header";
    public static final String SPLIT_COLUMN_DATA="split-column-data";
    public static final String SPLIT_COLUMN_WIDTH="split-column-width";
    public static final String SPLIT_COLUMN_WIDTH_UNIT="split-column-width-unit";
    public static final String HORIZONTAL_BREAK_TABLE="horizontal-break-table";
    public static final String ROW_HEADER_COLUMNS="row-header-columns";
    // xslt variable setting/getting function name
    public static final String SET_XSLT_VARIABLE="set-variable"; 
    public static final String GET_XSLT_VARIABLE="get-variable"; 

    /**
     * Page total function names; add-page-total and show-page-total also appear further down with
     * the xdofo: prefix written in.
     */
    public static final String INIT_PAGE_TOTAL="init-page-total";
    public static final String END_PAGE_TOTAL="end-page-total";
    public static final String ADD_PAGE_TOTAL="add-page-total";
    public static final String SHOW_PAGE_TOTAL="show-page-total";
    public static final String INLINE_TOTAL="inline-total";
    public static final String SHOW_CARRY_FORWARD="show-carry-forward";
    public static final String SHOW_BROUGHT_FORWARD="show-brought-forward";
    public static final String TABLE_SUMMARY="table-summary";
    /**
     * TABLE_FOOTER holds table-footer, the same string as the FO element name TABLEFOOTER, so a
     * bare local name alone cannot tell the extension from fo:table-footer; the prefixed forms
     * XDOFO_TABLE_FOOTER and FO_TABLEFOOTER do differ.
     */
    public static final String TABLE_FOOTER="table-footer";

    public static final String START="start";
    public static final String BODY="body";
    public static final String STYLESHEET="stylesheet";
    // function naming constants
    public static final String FORMAT_DATE="format-date";
    public static final String FORMAT_DATE_AND_CALENDAR="format-date-and-calendar";
    public static final String FORMAT_NUMBER="format-number";
    public static final String FORMAT_CURRENCY="format-currency";
    public static final String FORMAT_BARCODE="format-barcode";
    public static final String REGISTER_BARCODE_VENDOR="register-barcode-vendor";
    public static final String SPLIT_BY_PAGE_BREAK="split-by-page-break";
    public static final String INITIAL_PAGE_NUMBER="initial-page-number";
    public static final String SECTION="section";
    
    // also oracle extension
    public static final String BOOKMARK_COMMAND="-to-bookmark";
    /**
     * These evaluate to convert-to-bookmark and copy-to-bookmark; a concatenation of constants is
     * itself a compile-time constant, so these are copied into readers too and changing
     * BOOKMARK_COMMAND requires recompiling them.
     */
    public static final String CONVERT_TO_BOOKMARK="convert"+BOOKMARK_COMMAND;
    public static final String COPY_TO_BOOKMARK="copy"+BOOKMARK_COMMAND;
    /**
     * shape-text is the leading part of shape-text-along-path, and shape-size of shape-size-x and
     * shape-size-y, so these attribute names must be compared whole.
     */
    public static final String SHAPE_TEXT="shape-text";
    public static final String SHAPE_TEXT_ALONG_PATH="shape-text-along-path";
    public static final String SHAPE_SIZE="shape-size";
    public static final String SHAPE_SIZE_X="shape-size-x";
    public static final String SHAPE_SIZE_Y="shape-size-y";
    public static final String SHAPE_OFFSET_X="shape-offset-x";    
    public static final String SHAPE_OFFSET_Y="shape-offset-y";
    public static final String SHAPE_ROTATE="shape-rotate";
    public static final String SHAPE_SKEW_X="shape-skew-x";
    public static final String SHAPE_SKEW_Y="shape-skew-y";

    // extension constant
    public static final String XDOFO_SHAPE_TEXT="xdofo:shape-text";
    public static final String XDOFO_SHAPE_SIZE="xdofo:shape-size";
    public static final String XDOFO_SHAPE_SIZE_X="xdofo:shape-size-x";
    public static final String XDOFO_SHAPE_SIZE_Y="xdofo:shape-size-y";
    public static final String XDOFO_SHAPE_OFFSET_X="xdofo:shape-offset-x";
    public static final String XDOFO_SHAPE_OFFSET_Y="xdofo:shape-offset-y";
    public static final String XDOFO_SHAPE_ROTATE="xdofo:shape-rotate";
    public static final String XDOFO_SHAPE_SKEW_X="xdofo:shape-skew-x";
    public static final String XDOFO_SHAPE_SKEW_Y="xdofo:shape-skew-y";
    public static final String XDOFO_SPLIT_COLUMN_HEADER="xdofo:split-column-header";
    public static final String XDOFO_SPLIT_COLUMN_DATA="xdofo:split-column-data";
    public static final String XDOFO_SPLIT_COLUMN_WIDTH="xdofo:split-column-width";
    public static final String XDOFO_SPLIT_COLUMN_WIDTH_UNIT="xdofo:split-column-width-unit";
    public static final String XDOFO_SPLIT_BY_PAGE_BREAK="xdofo:split-by-page-break";
    public static final String XDOFO_HORIZONTAL_BREAK_TABLE="xdofo:horizontal-break-table";
    public static final String XDOFO_FORMAT_DATE="xdofo:format-date";         
    public static final String XDOFO_FORMAT_DATE_AND_CALENDAR="xdofo:format-date-and-calendar";
    public static final String XDOFO_FORMAT_NUMBER="xdofo:format-number";
    public static final String XDOFO_FORMAT_CURRENCY="xdofo:format-currency";
    public static final String XDOFO_FORMAT_BARCODE="xdofo:format-barcode";
    public static final String XDOFO_REGISTER_BARCODE_VENDOR="xdofo:register-barcode-vendor";
    public static final String XDOFO_INITIAL_PAGE_NUMBER="xdofo:initial-page-number";
    public static final String XDOFO_SECTION="";
    /**
     * The pop and push adjustable context names form a pair, whose values differ only in the
     * leading word.
     */
    public static final String XDOFO_POP_ADJUSTABLE_CONTEXT="xdofo:pop-adjustable-context";
    public static final String XDOFO_PUSH_ADJUSTABLE_CONTEXT="xdofo:push-adjustable-context";
    public static final String XDOFO_ROW_HEADER_COLUMNS="xdofo:row-header-columns";
    public static final String XDOFO_TABLE_SUMMARY="xdofo:table-summary";
    public static final String XDOFO_TABLE_FOOTER="xdofo:table-footer";
    public static final String XDOFO_ADD_PAGE_TOTAL="xdofo:add-page-total";
    public static final String XDOFO_SHOW_PAGE_TOTAL="xdofo:show-page-total";
    public static final String XDOFO_SHOW_CARRY_FORWARD="xdofo:show-carry-forward";
    public static final String XDOFO_SHOW_BROUGHT_FORWARD="xdofo:show-brought-forward";
    public static final String XDOFO_FIELDNAME="xdofo:field-name";
    public static final String XDOFO_SOURCETEXT="xdofo:source-text";
    public static final String XDOFO_SELECT="";
    public static final String XDOFO_STATUS="";
    public static final String XDOFO_REVISION_METHOD="xdofo:revision-method";
    public static final String XDOFO_REVISION_DATE="xdofo:revision-date";  // revision timestamp marker
    public static final String XDOFO_HEADER_LEVEL="xdofo:header-level";
    public static final String XDOFO_RTF_STYLESHEET="";
    public static final String XDOFO_STYLESHEET="xdofo:stylesheet";  // xsl file name that relates to section
    public static final String XDOFO_IMAGE_UID="xdofo:image-uid";
    public static final String XDOFO_LAST_PADDING_BOTTOM="xdofo:last-padding-bottom";
    public static final String XDOFO_TARGET_FRAME="xdofo:target-frame";
    public static final String XDOFO_INLINE_TOTAL="xdofo:inline-total";
    public static final String XDOFO_LINE_SPACING="xdofo:line-spacing";
    public static final String XDOFO_TAB_STOPS="xdofo:tab-stops";
    public static final String XDOFO_TAB="";
    public static final String XDOFO_ATTRIBUTE_SET="xdofo:attribute-set";
    public static final String XDOFO_ATTRIBUTE="xdofo:attribute";
    public static final String XDOFO_USE_ATTRIBUTE_SETS="xdofo:use-attribute-sets";
    public static final String XDOFO_ATTR_ROW_REPEAT="";
    public static final String XDOFO_ROW_REPEAT_R="";
    public static final String XDOFO_ROW_REPEAT_C="";
    /**
     * The cell start index attribute is xdofo:start-idx, a shorter spelling than its constant name
     * suggests.
     */
    public static final String XDOFO_ATTR_CELL_START="xdofo:start-idx";
    public static final String XDOFO_ATTR_CELL_END="";
    
    public static final String XML_START="xml";
    /**
     * ctx and act are short names with no prefix, unlike the xdofo: attribute names around them.
     */
    public static final String INSTRUCTION_CONTEXT="ctx";
    public static final String INSTRUCTION_ACTION="act";
    public static final String INSTRUCTION_WRAPSEQ="";
    public static final String XDOFO_ATTR_PARATYPE="xdofo:para-type";
    public static final String XDOFO_ATTR_CONTEXT="";
    public static final String XDOFO_ATTR_CONTEXT2="";
    public static final String XDOFO_ATTR_ACTION="";
    public static final String XDOFO_ATTR_WRAPSEQ="";
    /**
     * XDOFO_ATTR_TABLE_SUMMARY, XDOFO_ATTR_TABLESUMMARY below and XDOFO_TABLE_SUMMARY above all
     * hold xdofo:table-summary, so any of them compares equal to the same attribute.
     */
    public static final String XDOFO_ATTR_TABLE_SUMMARY="xdofo:table-summary";
    public static final String XDOFO_ATTR_XLIFF_ID="";
    /**
     * XLIFF related extension attributes; the error one is spelled xliff-err, shorter than its
     * constant name.
     */
    public static final String XDOFO_ATTR_XLIFF_IDX="xdofo:xliff-idx";
    public static final String XDOFO_ATTR_XLIFF_NOTE="xdofo:xliff-note";
    public static final String XDOFO_ATTR_XLIFF_ERROR="xdofo:xliff-err";
    public static final String XDOFO_ATTR_XLIFF_IGNORE="xdofo:xliff-ignore";

    /**
     * These are attribute values, not names; last-page is the leading part of last-page-first, so
     * a value must be compared with equals to tell them apart.
     */
    public static final String XDOFO_ATTR_VALUE_LAST_PAGE="last-page";
    public static final String XDOFO_ATTR_VALUE_LAST_PAGE_FIRST="last-page-first";
    // background fo:external-graphic scaling/positioning constants
    // (need formatter printable width, height, margin left, top, right, bottom)
    public static final String BACKGROUND_VARIABLE_W = "";
    public static final String BACKGROUND_VARIABLE_H = "";
    public static final String BACKGROUND_VARIABLE_L = "";
    public static final String BACKGROUND_VARIABLE_T = "";
    public static final String BACKGROUND_VARIABLE_R = "";
    public static final String BACKGROUND_VARIABLE_B = "";
    public static final String BACKGROUND_VARIABLE_T2 = "";
    public static final String BACKGROUND_VARIABLE_B2 = "";
    
    public static final String XDOFO_ATTR_ALT="";
    
    public static final String XDOFO_ATTR_TABLEID="";
    /**
     * Table header and layout attributes in the xdofo: form, alongside the table summary name
     * repeated here.
     */
    public static final String XDOFO_ATTR_TABLEHEADERS="xdofo:table-headers";
    public static final String XDOFO_ATTR_TABLESUMMARY="xdofo:table-summary";
    public static final String XDOFO_ATTR_STOPTYPE="xdofo:stop-type";
    public static final String XDOFO_ATTR_LAYOUTLENGTH="xdofo:layout-length";
    public static final String XDOFO_ATTR_LISTLEVEL="xdofo:list-level";
    //List
    public static final String XDOFO_ATTR_LABEL="";
    public static final String XDOFO_ATTR_LISTSTYLE="xdofo:list-style";
    
    // context object name in xsl script
    public static final String RUNTIME_OBJ_PARSER="parser";
    public static final String RUNTIME_OBJ_PARAGRAPH="paragraph";
    public static final String RUNTIME_OBJ_LASTBLOCK="lastblock";
    public static final String RUNTIME_OBJ_TABLE="table";
    public static final String RUNTIME_OBJ_TABLEROW="row";
    public static final String RUNTIME_OBJ_TABLECELL="cell";
    public static final String RUNTIME_OBJ_LINECOUNT="line";
    //Extension Function Names
    public static final String INIT_FORMATTER_FUNC_NAME="";
    public static final String FORMAT_DATE_FUNC_NAME="";
    public static final String FORMAT_DATE_AND_CALENDAR_FUNC_NAME="";
    public static final String FORMAT_NUMBER_FUNC_NAME=""; 
    public static final String FORMAT_CURRENCY_FUNC_NAME="";
    /**
     * This function name carries the xdoxslt: prefix in its literal rather than xdofo:.
     */
    public static final String QUESTION_MARK_FUNC_NAME="xdoxslt:questionMark";
    // function name for lookup translation
    public static final String TRANSLATE_TEMPLATE_NAME="_XDOFOTRANSLATE";
    public static final String TRANSLATE_FUNCTION_NAME="";
    public static final String TRANSLATE_UID_NAME="uid";
    public static final String TRANSLATE_ORIGIN_NAME="";
    public static final String TRANSLATE_USEMEM_NAME="";

    // Rewrite file constants
    public static final String PROP_REWRITE_XPATH="rtf-rewrite-xpath";           //rewriting xpath flag -- client declared
    public static final String PROP_USE_COMMENTS="rtf-use-comments";             //use comments flag -- client declared  
    public static final String PROP_EXTRACT_ATTR_SETS="rtf-extract-attribute-sets";//support extracting RTF attribute sets -- client declared
    public static final String PROP_MARKUP_REVISION="rtf-markup-revision";       //markup revision flag -- client declared
    public static final String PROP_SHOW_REVISION="rtf-show-revision";           //rewrite revision flag -- client declared
    public static final String PROP_SET_REVISION_TL="rtf-set-revision-timeline"; //revision timeline flag -- client declared
    public static final String PROP_PARSE_HIDDEN_TEXT="rtf-parse-hidden-text";   //parsing hidden text flag -- client declared
    public static final String PROP_IMPORT_URL_PREFIX="rtf-import-url-prefix";   //get url prefix for xsl:import  -- client declared
    public static final String PROP_CHECKBOX_GLYPH="rtf-checkbox-glyph";         //indicate mapping to Windings
    public static final String PROP_TEMPLATE_CODE="rtf-template-code";           //indicate template language (XML|JAVA)
    
    // constants regarding Albany font
    public static final int CUSTOM_FONT_NUMBER=-2;
    public static final String CUSTOM_FONT_NAME="Albany WT J";
    /**
     * Each char constant in this file is cast from a hexadecimal code below 0x10000, so it fits in
     * a single UTF-16 unit and compares directly with a value from String.charAt.
     */
    public static final char CUSTOM_CHAR_TRUE=(char)0x25C8;     //control char true
    public static final char CUSTOM_CHAR_FALSE=(char)0x25C7;    //control char false (alternate square)
    
    
    public static final char [] UNICODE_ESCAPE_CHARS={
    };
    
    /**
     * Typographic quote marks come as left and right pairs, followed by the trademark sign, the
     * euro sign and the en and em dashes.
     */
    public static final char UNICODE_SINGLE_QUOTE_L=(char)0x2018;
    public static final char UNICODE_SINGLE_QUOTE_R=(char)0x2019;
    public static final char UNICODE_DOUBLE_QUOTE_L=(char)0x201C;
    public static final char UNICODE_DOUBLE_QUOTE_R=(char)0x201D;
    public static final char UNICODE_TRADEMARK=(char)0x2122;
    public static final char UNICODE_EURO_SIGN=(char)0x20ac;
    public static final char UNICODE_ENDASH=(char)0x2013;
    public static final char UNICODE_EMDASH=(char)0x2014;
    // glyph font settings
    public static final String PATH_SEPARATOR=(String)System.getProperties().get("file.separator");
    /**
     * UNICODE_GLYPH_FONT is an alias of CUSTOM_FONT_NAME and, being a constant expression, is also
     * copied into readers at compile time.
     */
    public static final String UNICODE_GLYPH_FONT=CUSTOM_FONT_NAME;
    /**
     * Starts with the java.home directory followed by lib and fonts, each preceded by
     * PATH_SEPARATOR, so with java.home /opt/java and separator / the path begins
     * /opt/java/lib/fonts/; if java.home were unset the concatenation would insert the text null
     * rather than throw.
     */
    public static final String UNICODE_GLYPH_FONT_PATH=(String)System.getProperties().get("java.home")+PATH_SEPARATOR+"lib"+PATH_SEPARATOR+"fonts"+PATH_SEPARATOR+"";

    // ------------
    // section
    // ------------
    public static final String VARIABLE_SECTION_NAME="_SECTION_NAME";  // section name, used in total pages function
    /**
     * The braces make this an XSLT attribute value template evaluated at transform time: with
     * $_XDOFOPOS at 3 it yields the id page-total3.
     */
    public static final String TOTAL_PAGE_ID="{concat('page-total', $_XDOFOPOS)}";
    /**
     * Unlike the two templates around it, this id has no braces, so it stays the same literal
     * value at every position.
     */
    public static final String TOTAL_PAGE_ID_FIXED="xdofo:lastpage-joinseq";
    /**
     * With $_SECTION_NAME at S1 and $_XDOFOPOS at 3 this yields page-total-S13; the hyphen after
     * page-total is present here and absent in TOTAL_PAGE_ID.
     */
    public static final String TOTAL_PAGE_SECTION_ID="{concat('page-total-', $_SECTION_NAME, $_XDOFOPOS)}";

    /**
     * Fallback titles for the document and for a table, given as plain text.
     */
    public static final String DEFAULT_DOCUMENT_TITLE="RTF Template";
    public static final String DEFAULT_TABLE_TITLE="Template Table";
    
    // ------------
    // extraction modes
    // ------------
    public static final int EXTRACT_ENABLE=1;
    public static final int EXTRACT_AUTO=2;
    public static final int EXTRACT_DISABLE=3;
}
