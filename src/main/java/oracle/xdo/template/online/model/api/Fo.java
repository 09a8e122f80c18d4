/*
 * Holds the XSL-FO vocabulary as shared constants: the fo and extension namespace prefixes with
 * their URIs, one Type per supported FO element, and one Property per attribute name. Each Type
 * pairs an element's local name, returned by toString, with a numeric id. The single static FoMap
 * in mMap maps those local names back to their Type, so getFoId turns a name read from markup into
 * its id. The ids equal the INodeFactory tokens of the same name (ROOT is 810 in both), so a Type
 * id can be compared directly with a factory token. Interface fields are initialized in textual
 * order, so mMap sees the Type constants only while its declaration stays below them.
 */
package oracle.xdo.template.online.model.api;

import java.io.Serializable;
import java.util.Hashtable;

/**
* This defines all Xsl-FO namespace related properties.
 */
public interface Fo extends Serializable 
{

    // Namespace Related Properties
    public final static String NS_PREFIX = "fo";
    /**
     * The standard XSL-FO namespace URI, paired with NS_PREFIX; a namespace-aware parser treats
     * fo-prefixed elements as XSL-FO only when the document binds the prefix to exactly this
     * string.
     */
    public final static String NS        = "http://www.w3.org/1999/XSL/Format";
    /**
     * Prefix paired with NS_FO_EXT on the next line. It differs from NS_PREFIX, so both namespaces
     * can be declared on one element; in any one scope a prefix binds only one URI.
     */
    public final static String NS_PREFIX_XDO = "xdofo";
    public final static String NS_FO_EXT     = "http://xmlns.oracle.com/oxp/fo/extensions";

    /**
     * Pairs an FO element's local name with its numeric id. toString returns the name with no
     * prefix, so a Type prints as block rather than fo:block. getSeqId returns the id that
     * FoMap.getFoId reports. The constants below create every instance shown, each with a distinct
     * id. As a class nested in an interface it is implicitly static, so it is built without any
     * enclosing instance.
     */
    public final class Type 
    {
        /**
         * Public and not set by the constructor, so it stays null unless code assigns it directly;
         * toString and getSeqId do not read it.
         */
        public String       mFOName;
        String              mType;
        /**
         * The initializer runs before the constructor body, which then overwrites it, so every
         * constructed Type reports the id passed in rather than 1.
         */
        int                 mIntSeqId = 1;

        /**
         * Stores the arguments as given, with no checks. A null pType makes toString return null.
         * Ids are not tested for uniqueness, so a repeated id would make two element names
         * indistinguishable through getSeqId.
         */
        public Type(String pType, int pIntSeqId){
            this.mIntSeqId = pIntSeqId;
            this.mType = pType;
        }

        /**
         * Returns the id fixed at construction, e.g. 830 for BLOCK, the same number as
         * INodeFactory.BLOCK, which is 770 + 40 + 20.
         */
        public int getSeqId(){
            return this.mIntSeqId;
        }
        /**
         * Gives the bare local name, so building a qualified element name means joining NS_PREFIX,
         * a colon and this text.
         */
        public String toString(){
            return this.mType;
        }
    }

    /**
     * Raw Hashtable from bare local element name to the matching Type constant. Each key is
     * spelled exactly as its Type's toString text, so the name a Type prints looks up the same
     * Type again. Hashtable's methods are synchronized, and it rejects null keys and null values.
     */
    class FoMap extends Hashtable{
        /**
         * Registers all 22 Type constants by reading the static fields of Fo, so it must run after
         * they are assigned. If it ran first, each constant would still be null, and the first put
         * would throw NullPointerException because Hashtable rejects null values. That would fail
         * initialization of the whole interface.
         */
        public FoMap(){
            super.put("root",ROOT);
            super.put("layout-master-set",LAYOUT_MASTER_SET);
            super.put("simple-page-master",SIMPLE_PAGE_MASTER);
            super.put("region-before",REGION_BEFORE);
            super.put("region-body",REGION_BODY);
            super.put("region-after",REGION_AFTER);
            super.put("page-sequence",PAGE_SEQUENCE);
            super.put("title",TITLE);
            super.put("static-content",STATIC_CONTENT);
            super.put("flow",FLOW);
            super.put("block",BLOCK);
            super.put("inline",INLINE);
            super.put("table",TABLE);
            super.put("table-header",TABLE_HEADER);
            super.put("table-body",TABLE_BODY);
            super.put("table-footer",TABLE_FOOTER);
            super.put("table-column",TABLE_COLUMN);
            super.put("table-row",TABLE_ROW);
            super.put("table-cell",TABLE_CELL);
            super.put("instream-foreign-object",INSTREAM_FOREIGN_OBJECT);
            super.put("external-graphic",EXTERNAL_GRAPHIC);
            // The key, horizontal-break-table, matches TABLE_HORIZ_BREAK's text rather than the
            // constant name, so lookups must use this spelling.
            super.put("horizontal-break-table",TABLE_HORIZ_BREAK);
        }
        /**
         * Returns the id for a bare local name, compared case-sensitively. For example, getFoId
         * with table-header finds TABLE_HEADER and returns 835, equal to INodeFactory.TABLE_HEADER
         * (770 + 40 + 25). A prefixed name such as fo:block, or any name not registered in the
         * constructor, makes the lookup return null, and the call then throws
         * NullPointerException. A null argument throws from Hashtable.get itself.
         */
        public int getFoId(String pElemName){
            // The cast relies on every stored value being a Type. The raw Hashtable accepts any
            // object through put, and a non-Type value would make this line throw
            // ClassCastException.
            Type tp = (Type)this.get(pElemName);
            return tp.getSeqId();
        }
    }

    // Namespace Related Types
    public final static Type ROOT               = new Type("root", 810);
    /**
     * Each id from here on equals the INodeFactory token of the same name, which is written there
     * as 770 + ELEMENT + offset; LAYOUT_MASTER_SET is 812 in both. Changing one side without the
     * other breaks that match.
     */
    public final static Type LAYOUT_MASTER_SET  = new Type("layout-master-set", 812);
    public final static Type SIMPLE_PAGE_MASTER = new Type("simple-page-master", 814);
    public final static Type REGION_BEFORE      = new Type("region-before", 816); 
    public final static Type REGION_BODY        = new Type("region-body", 818);   
    public final static Type REGION_AFTER       = new Type("region-after", 820);    

    /**
     * The page-sequence group continues in steps of two: 822, 824, 826, 828, then 830 for BLOCK
     * and 832 for INLINE.
     */
    public final static Type PAGE_SEQUENCE      = new Type("page-sequence", 822);
    public final static Type TITLE              = new Type("title", 824);
    public final static Type STATIC_CONTENT     = new Type("static-content", 826);
    public final static Type FLOW               = new Type("flow", 828);    
    public final static Type BLOCK              = new Type("block", 830);   
    public final static Type INLINE             = new Type("inline", 832);
    /**
     * TABLE is 834. INodeFactory also has CROSSTAB at 833, which has no Type or FoMap entry here,
     * so getFoId never returns it.
     */
    public final static Type TABLE              = new Type("table", 834);
    /**
     * 835 breaks the step of two and matches INodeFactory.TABLE_HEADER (770 + 40 + 25).
     * INodeFactory places HEADER_CELL at 836 and COLUMN_CELL at 837 before TABLE_BODY at 838.
     */
    public final static Type TABLE_HEADER       = new Type("table-header", 835);
    public final static Type TABLE_BODY         = new Type("table-body", 838);
    public final static Type TABLE_FOOTER       = new Type("table-footer", 840);
    public final static Type TABLE_COLUMN       = new Type("table-column", 842);

    public final static Type TABLE_ROW          = new Type("table-row", 844);
    /**
     * 846 matches INodeFactory.TABLE_CELL. INodeFactory.FIELD is TABLE_CELL + 1, i.e. 847, and has
     * no Type here.
     */
    public final static Type TABLE_CELL         = new Type("table-cell", 846);
    public final static Type INSTREAM_FOREIGN_OBJECT    = new Type("instream-foreign-object", 848);

    public final static Type EXTERNAL_GRAPHIC   = new Type("external-graphic",850);
    /**
     * 854 matches INodeFactory.TABLE_HORIZ_BREAK (770 + 40 + 44). No Type here has 852, and
     * INodeFactory.LIST follows at 856 without one.
     */
    public final static Type TABLE_HORIZ_BREAK   = new Type("horizontal-break-table",854);

    // Must follow the Type constants, which the map's constructor reads
    public final static FoMap mMap = new FoMap();

    /**
     * Wraps one attribute name, and toString returns it, so a constant can be concatenated
     * straight into attribute markup. It overrides neither equals nor hashCode, so two Property
     * objects with the same text are not equal. Compare by reference against these constants, or
     * compare their toString results.
     */
    public final static class Property extends Object
    {
        /**
         * Private with no setter, so the name is fixed once constructed; a null pProp would make
         * toString return null.
         */
        private String mProperty;
        public Property(String pProp) {
            this.mProperty = pProp;
        }
        public String toString()
        {
            return this.mProperty;
        }
    }


    // For XSL-FO

    // Formatting Properties
    public final static Property AUTO_RESTORE           = new Property("auto-restore"); 
    /**
     * Each constant below holds an attribute name as written in XSL-FO markup. A dot in the text,
     * as in space-after.optimum, names one component of a compound property and is part of the
     * attribute name itself.
     */
    public final static Property ABSOLUTE_POSITION      = new Property("absolute-position"); 
    public final static Property BACKGROUND             = new Property("background"); 
    public final static Property BACKGROUND_COLOR       = new Property("background-color"); 
    public final static Property BACKGROUND_IMAGE       = new Property("background-image"); 
    /**
     * Background position is split into separate horizontal and vertical properties rather than
     * one combined value.
     */
    public final static Property BACKGROUND_POSITION_HORIZONTAL = 
                                                          new Property("background-position-horizontal"); 
    public final static Property BACKGROUND_POSITION_VERTICAL = 
                                                          new Property("background-position-vertical"); 
    public final static Property BASELINE_SHIFT         = new Property("baseline-shift"); 
    public final static Property BLANK_OR_NOT_BLANK     = new Property("blank-or-not-blank"); 
    /**
     * Only the maximum component of block-progression-dimension has a constant here; any other
     * component would be written under its own dotted name.
     */
    public final static Property BLOCK_PROGRESSION_DIMENSION_MAXIMUM
                                                        = new Property("block-progression-dimension.maximum"); 
    /**
     * Shorthand for all four edges. The constants after it set color, style and width per edge,
     * either by absolute side (top, bottom, left, right) or by writing-mode-relative side (before,
     * after, start, end).
     */
    public final static Property BORDER                 = new Property("border"); 
    /**
     * Before, after, start and end are resolved against writing-mode (WRITING_MODE below). In a
     * left-to-right, top-to-bottom mode, before is the top edge and start is the left edge.
     */
    public final static Property BORDER_AFTER_COLOR     = new Property("border-after-color"); 
    public final static Property BORDER_AFTER_STYLE     = new Property("border-after-style"); 
    public final static Property BORDER_AFTER_WIDTH     = new Property("border-after-width"); 
    public final static Property BORDER_BEFORE_COLOR    = new Property("border-before-color"); 
    public final static Property BORDER_BEFORE_STYLE    = new Property("border-before-style"); 
    public final static Property BORDER_BEFORE_WIDTH    = new Property("border-before-width"); 
    public final static Property BORDER_BOTTOM          = new Property("border-bottom"); 
    public final static Property BORDER_BOTTOM_COLOR    = new Property("border-bottom-color"); 
    public final static Property BORDER_BOTTOM_STYLE    = new Property("border-bottom-style"); 
    public final static Property BORDER_BOTTOM_WIDTH    = new Property("border-bottom-width"); 
    /**
     * Chooses between collapsed and separated table borders; border-separation and border-spacing
     * below set the gap used in the separated model.
     */
    public final static Property BORDER_COLLAPSE        = new Property("border-collapse"); 
    public final static Property BORDER_COLOR           = new Property("border-color"); 
    public final static Property BORDER_END_COLOR       = new Property("border-end-color"); 
    public final static Property BORDER_END_STYLE       = new Property("border-end-style"); 
    public final static Property BORDER_END_WIDTH       = new Property("border-end-width"); 
    public final static Property BORDER_LEFT            = new Property("border-left"); 
    public final static Property BORDER_LEFT_COLOR      = new Property("border-left-color"); 
    public final static Property BORDER_LEFT_STYLE      = new Property("border-left-style"); 
    public final static Property BORDER_LEFT_WIDTH      = new Property("border-left-width"); 
    public final static Property BORDER_RIGHT           = new Property("border-right"); 
    public final static Property BORDER_RIGHT_COLOR     = new Property("border-right-color"); 
    public final static Property BORDER_RIGHT_STYLE     = new Property("border-right-style"); 
    public final static Property BORDER_RIGHT_WIDTH     = new Property("border-right-width"); 
    public final static Property BORDER_SEPARATION      = new Property("border-separation"); 
    public final static Property BORDER_SPACING         = new Property("border-spacing"); 
    public final static Property BORDER_START_COLOR     = new Property("border-start-color"); 
    public final static Property BORDER_START_STYLE     = new Property("border-start-style"); 
    public final static Property BORDER_START_WIDTH     = new Property("border-start-width"); 
    public final static Property BORDER_STYLE           = new Property("border-style"); 
    public final static Property BORDER_TOP             = new Property("border-top"); 
    public final static Property BORDER_TOP_COLOR       = new Property("border-top-color"); 
    public final static Property BORDER_TOP_STYLE       = new Property("border-top-style"); 
    public final static Property BORDER_TOP_WIDTH       = new Property("border-top-width"); 
    public final static Property BORDER_WIDTH           = new Property("border-width"); 
    public final static Property BREAK_AFTER            = new Property("break-after"); 
    public final static Property BREAK_AFTER_COLUMN_NUMBER 
                                                        = new Property("break-after-column-number"); 
    /**
     * break-before and break-after are the XSL-FO break properties. page-break-before and
     * page-break-after further down are their CSS-style counterparts and are separate constants
     * with different text.
     */
    public final static Property BREAK_BEFORE           = new Property("break-before"); 
    public final static Property BREAK_BEFORE_COLUMN_NUMBER 
                                                        = new Property("break-before-column-number"); 
    public final static Property CAPTION_SIDE           = new Property("caption-side"); 
    public final static Property CLIP                   = new Property("clip"); 
    public final static Property COLOR                  = new Property("color"); 
    public final static Property COLUMN_COUNT           = new Property("column-count"); 
    public final static Property COLUMN_GAP             = new Property("column-gap"); 
    public final static Property COLUMN_NUMBER          = new Property("column-number"); 
    public final static Property COLUMN_WIDTH           = new Property("column-width"); 
    public final static Property CONTENT_HEIGHT         = new Property("content-height"); 
    public final static Property CONTENT_TYPE           = new Property("content-type");
    public final static Property CONTENT_WIDTH          = new Property("content-width"); 
    public final static Property COUNTRY               = new Property("country"); 
    public final static Property DIRECTION              = new Property("direction"); 
    public final static Property DISPLAY_ALIGN          = new Property("display-align"); 
    public final static Property DUM                    = new Property("dum"); 
    public final static Property ELEVATION              = new Property("elevation"); 
    public final static Property EMPTY_CELLS            = new Property("empty-cells"); 
    public final static Property END_INDENT             = new Property("end-indent"); 
    public final static Property EXTENT                 = new Property("extent"); 
    public final static Property EXTERNAL_DESTINATION   = new Property("external-destination"); 
    public final static Property FLOW_NAME              = new Property("flow-name"); 
    public final static Property FONT                   = new Property("font"); 
    public final static Property FONT_FAMILY            = new Property("font-family"); 
    public final static Property FONT_SELECTION_STRATEGY 
                                                        = new Property("font-selection-strategy"); 
    public final static Property FONT_SIZE              = new Property("font-size"); 
    public final static Property FONT_SIZE_ADJUST       = new Property("font-size-adjust"); 
    public final static Property FONT_STRETCH           = new Property("font-stretch"); 
    public final static Property FONT_STYLE             = new Property("font-style"); 
    public final static Property FONT_VARIANT           = new Property("font-variant"); 
    public final static Property FONT_WEIGHT            = new Property("font-weight"); 
    public final static Property FORCE_PAGE_COUNT       = new Property("force-page-count"); 
    public final static Property FOREIGN_OBJECT         = new Property("foreign-object");
    public final static Property FORMAT                 = new Property("format");

    /**
     * The constant name leaves out the glyph part of its text, glyph-orientation-horizontal,
     * unlike GLYPH_ORIENTATION_VERTICAL on the next line.
     */
    public final static Property ORIENTATION_HORIZONTAL = new Property("glyph-orientation-horizontal"); 
    public final static Property GLYPH_ORIENTATION_VERTICAL = new Property("glyph-orientation-vertical"); 
    public final static Property HEIGHT                 = new Property("height"); 
    public final static Property HYPHENATE              = new Property("hyphenate"); 
    public final static Property HYPHENATION_CHARACTER  = new Property("hyphenation-character"); 
    public final static Property HYPHENATION_KEEP       = new Property("hyphenation-keep"); 
    public final static Property HYPHENATION_LADDER_COUNT 
                                                        = new Property("hyphenation-ladder-count"); 
    public final static Property HYPHENATION_PUSH_CHARACTER_COUNT 
                                                        = new Property("hyphenation-push-character-count"); 
    public final static Property HYPHENATION_REMAIN_CHARACTER_COUNT 
                                                        = new Property("hyphenation-remain-character-count"); 
    /**
     * In XSL-FO, ref-id (REF_ID) and internal-destination point at an element through the value it
     * carries in this attribute.
     */
    public final static Property ID                     = new Property("id"); 
    public final static Property INITIAL_PAGE_NUMBER    = new Property("initial-page-number"); 
    public final static Property INTERNAL_DESTINATION   = new Property("internal-destination");
    public final static Property INSTUSION_DISPUTE      = new Property("instusion-dispute"); 
    /**
     * keep-together and its within-column, within-line and within-page components are separate
     * constants, as are the keep-with-next forms below; each text is used whole as one attribute
     * name.
     */
    public final static Property KEEP_TOGETHER          = new Property("keep-together"); 
    public final static Property KEEP_TOGETHER_WITHIN_COLUMN = 
                                                          new Property("keep-together.within-column"); 
    public final static Property KEEP_TOGETHER_WITHIN_LINE 
                                                        = new Property("keep-together.within-line"); 
    public final static Property KEEP_TOGETHER_WITHIN_PAGE 
                                                        = new Property("keep-together.within-page"); 
    public final static Property KEEP_WITH_NEXT         = new Property("keep-with-next"); 
    public final static Property KEEP_WITH_NEXT_WITHIN_COLUMN 
                                                        = new Property("keep-with-next.within-column"); 
    public final static Property KEEP_WITH_NEXT_WITHIN_LINE 
                                                        = new Property("keep-with-next.within-line"); 
    public final static Property KEEP_WITH_NEXT_WITHIN_PAGE 
                                                        = new Property("keep-with-next.within-page"); 
    public final static Property LANGUAGE               = new Property("language"); 
    public final static Property LAST_LINE_END_INDENT   = new Property("last-line-end-indent"); 
    public final static Property LAST_LINE_START_INDENT = new Property("last-line-start-indent"); 
    public final static Property LEADER_ALIGNMENT       = new Property("leader-alignment"); 
    public final static Property LEADER_CONTENT         = new Property("leader-content"); 
    public final static Property LEADER_LENGTH          = new Property("leader-length"); 
    public final static Property LEADER_LENGTH_OPTIMUM  = new Property("leader-length.optimum"); 
    public final static Property LEADER_PATTERN         = new Property("leader-pattern"); 
    public final static Property LEADER_PATTERN_WIDTH   = new Property("leader-pattern-width"); 
    public final static Property LEFT                   = new Property("left"); 
    public final static Property LENGTH                 = new Property("length"); 
    public final static Property LETTER_SPACING         = new Property("letter-spacing"); 
    public final static Property LINEFEED_TREATMENT     = new Property("linefeed-treatment");
    public final static Property LINE_HEIGHT            = new Property("line-height"); 
    public final static Property LINE_HEIGHT_SHIFT_ADJUSTMENT 
                                                        = new Property("line-height-shift-adjustment"); 
    public final static Property LINE_STACKING_STRATEGY = new Property("line-stacking-strategy"); 
    public final static Property MARGIN                 = new Property("margin"); 
    public final static Property MARGIN_BOTTOM          = new Property("margin-bottom"); 
    public final static Property MARGIN_LEFT            = new Property("margin-left"); 
    public final static Property MARGIN_RIGHT           = new Property("margin-right"); 
    public final static Property MARGIN_TOP             = new Property("margin-top"); 
    public final static Property MASTER_NAME            = new Property("master-name"); 
    /**
     * master-name names a page master, and master-reference on a page-sequence selects a master by
     * that name, so the two values must match for the page-sequence to resolve.
     */
    public final static Property MASTER_REFERENCE       = new Property("master-reference"); 
    public final static Property MAXIMUM_REPEATS        = new Property("maximum-repeats"); 
    public final static Property MEDIA_USAGE            = new Property("media-usage");
    public final static Property NAME                   = new Property("name");
    public final static Property NUMBER_COLUMNS_REPEATED= new Property("number-columns-repeated"); 
    public final static Property NUMBER_COLUMNS_SPANNED = new Property("number-columns-spanned");
    public final static Property NUMBER_ROWS_SPANNED    = new Property("number-rows-spanned");
    /**
     * odd-or-even, blank-or-not-blank (BLANK_OR_NOT_BLANK above) and page-position are the XSL-FO
     * conditions used to choose among alternative page masters.
     */
    public final static Property ODD_OR_EVEN            = new Property("odd-or-even"); 
    public final static Property ORPHANS               = new Property("orphans"); 
    public final static Property OVERFLOW               = new Property("overflow"); 
    public final static Property PADDING                = new Property("padding"); 
    public final static Property PADDING_AFTER          = new Property("padding-after"); 
    public final static Property PADDING_BEFORE         = new Property("padding-before"); 
    public final static Property PADDING_BOTTOM         = new Property("padding-bottom"); 
    public final static Property PADDING_END            = new Property("padding-end"); 
    /**
     * The .length component of padding-end. padding-start.length below is its counterpart, and
     * both sit beside the plain padding-end and padding-start properties.
     */
    public final static Property PADDING_END_LENGTH     = new Property("padding-end.length"); 
    public final static Property PADDING_LEFT           = new Property("padding-left"); 
    public final static Property PADDING_RIGHT          = new Property("padding-right"); 
    public final static Property PADDING_START          = new Property("padding-start"); 
    public final static Property PADDING_START_LENGTH   = new Property("padding-start.length"); 
    public final static Property PADDING_TOP            = new Property("padding-top"); 
    public final static Property PAGE_BREAK_AFTER       = new Property("page-break-after"); 
    public final static Property PAGE_BREAK_BEFORE      = new Property("page-break-before"); 
    public final static Property PAGE_BREAK_INSIDE      = new Property("page-break-inside"); 
    public final static Property PAGE_HEIGHT            = new Property("page-height"); 
    public final static Property PAGE_POSITION          = new Property("page-position"); 
    public final static Property PAGE_WIDTH             = new Property("page-width"); 
    public final static Property PITCH                  = new Property("pitch"); 
    public final static Property PITCH_RANGE            = new Property("pitch-range"); 
    public final static Property POSITION               = new Property("position"); 
    public final static Property PROVISIONAL_DISTANCE_BETWEEN_STARTS 
                                                        = new Property("provisional-distance-between-starts"); 
    public final static Property PROVISIONAL_LABEL_SEPARATION 
                                                        = new Property("provisional-label-separation"); 
    public final static Property REF_ID                 = new Property("ref-id"); 
    public final static Property REFERENCE_ORIENTATION  = new Property("reference-orientation");
    /**
     * region-name labels a region, and flow-name on a flow or static-content sends content into
     * the region with the same name, so the two strings must agree.
     */
    public final static Property REGION_NAME            = new Property("region-name"); 
    public final static Property RELATIVE_ALIGN         = new Property("relative-align"); 
    public final static Property RICHNESS               = new Property("richness"); 
    public final static Property ROW_HEADER_COUNT       = new Property("row-header-count");
    public final static Property RULE_STYLE             = new Property("rule-style"); 
    public final static Property RULE_THICKNESS         = new Property("rule-thickness"); 
    public final static Property SCALING                = new Property("scaling"); 
    public final static Property SCALING_METHOD         = new Property("scaling-method");
    public final static Property SCORE_SPACES           = new Property("score-spaces"); 
    public final static Property SCRIPT                 = new Property("script"); 
    public final static Property SPACE_AFTER            = new Property("space-after"); 
    /**
     * space-after.conditionality and space-after.conditionally on the next line are separate
     * constants with different text. Use the one whose spelling the reading code expects; the same
     * holds for the space-before pair.
     */
    public final static Property SPACE_AFTER_CONDITIONALITY 
                                                        = new Property("space-after.conditionality"); 
    public final static Property SPACE_AFTER_CONDITIONALLY
                                                        = new Property("space-after.conditionally"); 
    public final static Property SPACE_AFTER_MAXIMUM    = new Property("space-after.maximum"); 
    public final static Property SPACE_AFTER_MINIMUM    = new Property("space-after.minimum"); 
    public final static Property SPACE_AFTER_OPTIMUM    = new Property("space-after.optimum"); 
    public final static Property SPACE_AFTER_PRECEDENCE = new Property("space-after.precedence"); 
    /**
     * space-before and its components follow the same pattern as space-after, with minimum,
     * optimum, maximum, conditionality and precedence each getting its own constant. space-end and
     * space-start repeat the pattern for the inline direction.
     */
    public final static Property SPACE_BEFORE           = new Property("space-before"); 
    public final static Property SPACE_BEFORE_CONDITIONALITY 
                                                        = new Property("space-before.conditionality"); 
    public final static Property SPACE_BEFORE_CONDITIONALLY 
                                                        = new Property("space-before.conditionally"); 
    public final static Property SPACE_BEFORE_MAXIMUM   = new Property("space-before.maximum"); 
    public final static Property SPACE_BEFORE_MINIMUM   = new Property("space-before.minimum"); 
    public final static Property SPACE_BEFORE_OPTIMUM   = new Property("space-before.optimum"); 
    public final static Property SPACE_BEFORE_PRECEDENCE= new Property("space-before.precedence"); 
    public final static Property SPACE_END              = new Property("space-end"); 
    public final static Property SPACE_END_CONDITIONALITY 
                                                        = new Property("space-end.conditionality"); 
    public final static Property SPACE_END_MAXIMUM      = new Property("space-end.maximum"); 
    public final static Property SPACE_END_MINIMUM      = new Property("space-end.minimum"); 
    public final static Property SPACE_END_OPTIMUM      = new Property("space-end.optimum"); 
    public final static Property SPACE_END_PRECEDENCE   = new Property("space-end.precedence"); 
    public final static Property SPACE_START            = new Property("space-start"); 
    public final static Property SPACE_START_CONDITIONALITY 
                                                        = new Property("space-start.conditionality"); 
    public final static Property SPACE_START_MAXIMUM    = new Property("space-start.maximum"); 
    public final static Property SPACE_START_MINIMUM    = new Property("space-start.minimum"); 
    public final static Property SPACE_START_OPTIMUM    = new Property("space-start.optimum"); 
    public final static Property SPACE_START_PRECEDENCE = new Property("space-start.precedence"); 
    public final static Property SPAN                   = new Property("span");
    public final static Property SRC                    = new Property("src"); 
    public final static Property START_INDENT           = new Property("start-indent"); 
    public final static Property STARTING_STATE         = new Property("starting-state"); 
    /**
     * Carries an FO_ prefix because the interface already declares a Type named TABLE_COLUMN, and
     * one interface cannot declare two fields with the same name. Fo.TABLE_COLUMN is the Type;
     * this constant holds the attribute text table-column.
     */
    public final static Property FO_TABLE_COLUMN        = new Property("table-column");
    public final static Property TABLE_LAYOUT           = new Property("table-layout");
    public final static Property TABLE_OMIT_FOOTER_AT_BREAK 
                                                        = new Property("table-omit-footer-at-break"); 
    public final static Property TABLE_OMIT_HEADER_AT_BREAK 
                                                        = new Property("table-omit-header-at-break"); 
    public final static Property TEXT_ALIGN             = new Property("text-align"); 
    public final static Property TEXT_ALIGN_LAST        = new Property("text-align-last"); 
    public final static Property TEXT_DECORATION         = new Property("text-decoration");
    public final static Property TEXT_INDENT            = new Property("text-indent"); 
    public final static Property TEXT_TRANSFORM         = new Property("text-transform");
    public final static Property TEXT_WEIGHT            = new Property("text-weight"); 
    public final static Property TOP                    = new Property("top");
    public final static Property UNICODE_BIDI           = new Property("unicode-bidi"); 
    public final static Property VALUE                  = new Property("value");
    public final static Property VERTICAL_ALIGN         = new Property("vertical-align");
    public final static Property VISIBILITY             = new Property("visibility"); 
    /**
     * WHITESPACE_COLLAPSE (whitespace-collapse) and WHITE_SPACE_COLLAPSE (white-space-collapse)
     * carry different text, as do the two treatment constants below, so each one writes a
     * different attribute name.
     */
    public final static Property WHITESPACE_COLLAPSE    = new Property("whitespace-collapse"); 
    public final static Property WHITE_SPACE            = new Property("white-space"); 
    public final static Property WHITE_SPACE_COLLAPSE   = new Property("white-space-collapse"); 
    public final static Property WHITESPACE_TREATMENT   = new Property("whitespace-treatment"); 
    public final static Property WHITE_SPACE_TREATMENT  = new Property("white-space-treatment"); 
    public final static Property WIDOWS                 = new Property("widows"); 
    public final static Property WIDTH                  = new Property("width");  
    public final static Property WORD_SPACING           = new Property("word-spacing"); 
    public final static Property WRAP_OPTION            = new Property("wrap-option"); 
    /**
     * writing-mode sets which absolute sides the relative before, after, start and end properties
     * above refer to.
     */
    public final static Property WRITING_MODE           = new Property("writing-mode"); 
}
