/*
 * Holds the format, style, aggregate-formula and hyperlink settings gathered for a single data
 * field, and turns them into XSL select expressions, FO attributes and contextual URLs, alongside
 * static helpers for length conversion, padding and text-indent merging, conditional-formatting
 * merges and font-family cleanup. Instance state is filled by setters such as addProperty,
 * setFormula, setFieldPath and prepareUrl and then read by the apply and make methods, so those
 * setters must run first: makeFunctionSelect depends on setFormula, getContextualUrl and the link
 * getters on prepareUrl, and getContextPath on a field path when no context path was set. The
 * static sGlobalVarMap is shared by every instance; registerGlobalVar and saveCumVar add to it,
 * while getGlobalVarMap and hasCumsum read it. addMeasures, applyPaddingStart and
 * adjustPaddingStart compute in convertLength's scale of 72000 units per inch, which is 1000 per
 * point or pixel.
 */
package oracle.xdo.template.online.model.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Logger;

import oracle.xdo.template.online.common.XDOLoggerManager;
import oracle.xdo.template.online.model.api.TagDef;
import oracle.xdo.template.online.model.fo.FoNodeFactory;
import oracle.xdo.template.online.model.fo.FoTableCell;
import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.shared.XDOElement;
import oracle.xdo11g.parser.v2.XMLAttr;
import oracle.xdo11g.parser.v2.XMLDocument;
import oracle.xdo11g.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This is a container used to manage all related data and util helper functions
 */

public class XDODataUtility {

    protected static Logger sLog = XDOLoggerManager.getLogger("oracle.xdo.template.online.model.util");
    /**
     * Names accepted by isCSSProperty, filled once in the static block; as a TreeSet it keeps one
     * copy of each name, so the repeated margin and padding adds change nothing, and lookups are
     * exact, case-sensitive string matches.
     */
    private static Set<String> SUPPORTED_CSS_KEYS;
    
    /**
     * Membership test against SUPPORTED_CSS_KEYS, so "Color" or "font-size " with a trailing space
     * return false; a null key makes TreeSet.contains throw NullPointerException.
     */
    public static boolean isCSSProperty(String key) {
        return SUPPORTED_CSS_KEYS.contains(key);
    }
    
    /**
     * Raw URL saved by prepareUrl; it stays null until then, which is what hasUrl reports and what
     * getContextualUrl returns unchanged.
     */
    private String mUrlPropertyValue = null;
    
    /**
     * Static registry from generated variable name to its reset binding, shared across all
     * instances; its size also feeds the number in the next generated name.
     */
    private static Map<String, String> sGlobalVarMap;
    /**
     * Units per inch used by convertLength(String) and addMeasures, set to 72000 in the static
     * block, so one point is 1000 units.
     */
    private static float scalar;
    
    private int mNumCols = 0;
    private int mNumRows = 0;;
    private int mNumMeasures = 0;;
    
    /**
     * Parts of the URL split out by prepareUrl; all four stay null when it was never called, and
     * the request key and bind values stay null when the URL has no query or no brace placeholder.
     */
    private String mMainLink = null;
    private String mReqKey = null;
    private String mBindField = null;
    private String mBindPath = null;

    private String mContextPath = null;

    private String mRelativePath = null;
    
    /**
     * Format settings under the fixed keys formatType, formatStyle and formatMask, written by
     * setType, setStyle and setMask.
     */
    Map<String, String> mFormatMap = new HashMap<String, String>();
    /**
     * Style values keyed by property name; filled by addProperty, setTextAlighment and
     * setTextDecoration and copied out by applyProperties and the getters below.
     */
    Map<String, String> mStyleMap = new HashMap<String, String>();
    
    boolean bNeedFormat = true;
    
    String mTextLabel = null;
    String mAggregateFunction = null;
    String mFieldPath = null;
    
    String mRepeatWithSelect = null;
    
    String mBasicLinkURL = null;
    
    /**
     * Formula state written by setFormula: the mapped function name or the raw text of a free
     * formula, plus flags for free and cumulative formulas.
     */
    String mFormula = null;
    private XMLElement mFormulaNode = null;
    boolean mIsFreeFormula = false;
    boolean mIsCumSum = false;
    /**
     * Empty until saveCumVar registers a global variable; getCumsumSelect(String) embeds this
     * name.
     */
    private String mCumVar = "";

    /**
     * Scope level taken from the last character of a suffixed cumulative formula name; stays zero
     * for the base running-total names.
     */
    int mCumSumScopeLevel = 0;
    
    static {
        // Runs once at class load, before any static helper can read SUPPORTED_CSS_KEYS,
        // sGlobalVarMap or scalar.
        SUPPORTED_CSS_KEYS = new TreeSet<String>();
        SUPPORTED_CSS_KEYS.add("font-family");
        SUPPORTED_CSS_KEYS.add("font-size");
        SUPPORTED_CSS_KEYS.add("font-weight");
        SUPPORTED_CSS_KEYS.add("font-style");
        SUPPORTED_CSS_KEYS.add("color");

        SUPPORTED_CSS_KEYS.add("border-top");
        SUPPORTED_CSS_KEYS.add("border-right");
        SUPPORTED_CSS_KEYS.add("border-bottom");
        SUPPORTED_CSS_KEYS.add("border-left");
        SUPPORTED_CSS_KEYS.add("border");
        SUPPORTED_CSS_KEYS.add("background-color");
        SUPPORTED_CSS_KEYS.add("margin");
        SUPPORTED_CSS_KEYS.add("padding");
        SUPPORTED_CSS_KEYS.add("margin");
        SUPPORTED_CSS_KEYS.add("padding");

        SUPPORTED_CSS_KEYS.add("text-align");
        SUPPORTED_CSS_KEYS.add("vertical-align");
        SUPPORTED_CSS_KEYS.add("text-indent");
        SUPPORTED_CSS_KEYS.add("text-decoration");
        SUPPORTED_CSS_KEYS.add("width");
        SUPPORTED_CSS_KEYS.add("height");        

        sGlobalVarMap = new HashMap<String, String>();
        
        scalar = 72000.0f; // 1 inch has units of 72000
       
    }
    
   /**
    * True when the element has no condition children; a null child list counts as empty.
    */
   public static boolean isEmpCondition(XMLElement condFormat) {
       NodeList li = condFormat.getChildrenByTagName("condition");
       int len = li!= null ? li.getLength() : 0;
       return len == 0;
   }

   /**
    * The node must be an XMLElement or the cast throws; only the first conditionalFormatting child
    * is checked, and it is returned only when it holds at least one condition, otherwise null,
    * even if a later sibling has conditions.
    */
   public static XMLElement checkConditionalFormatting(Element node) {
       NodeList li =
           ((XMLElement)node).getChildrenByTagName("conditionalFormatting");
       if (li != null && li.getLength() > 0) {
           XMLElement condf = (XMLElement)li.item(0);

           if (!isEmpCondition(condf))
               return condf;
       }
       return null;
   }

    public void setContextPath(String contextPath) {
        mContextPath = contextPath;
    }

    public String getContextPath() {
        // Without an explicit context path, the parent of the field path is used:
        // "/ROWSET/DEP/NAME" gives "/ROWSET/DEP". mFieldPath must then be set and contain a slash,
        // or the substring call throws.
        return mContextPath == null ? mFieldPath.substring(0, mFieldPath.lastIndexOf("/")) : mContextPath;
    }

    public void setRelativePath(String relativePath) {
        mRelativePath = relativePath;
    }

    public String getRelativePath() {
        return mRelativePath;
    }

    /**
     * Registers with the default binding "none".
     */
    public static String registerGlobalVar(String fldName) {
        return registerGlobalVar(fldName, null);
    }
    
    
    /**
     * True once any global variable has been registered for the current table, whether or not it
     * is used for a cumulative sum.
     */
    public static boolean hasCumsum() {
        return sGlobalVarMap.size() > 0;
    }

    /**
     * Builds "G_" plus the current map size plus "_" and the field name, e.g. "G_0_PRICE" on an
     * empty map, or just "G_0" when the name is null or empty, and records the reset binding,
     * "none" unless a non-empty one is given.
     */
    public static String registerGlobalVar(String fldName, String resetZeroBinding) {
        String fld = "";
        if (fldName != null && fldName.length() > 0)
            fld = "_" + fldName;
        // The variable name carries the current map size, so names stay distinct within a table;
        // the map is static, shared by all instances and threads, and cleared for each table.
        String v = "G_"+ sGlobalVarMap.size() + fld;
        String binding = "none";

        if (resetZeroBinding != null && resetZeroBinding.length() > 0)
            binding = resetZeroBinding;
        
        sGlobalVarMap.put(v, binding);
        return v;
    }
    
    
    /**
     * Returns the live static map, so a caller that changes it also changes hasCumsum and the
     * numbers in later generated names.
     */
    public static Map<String, String> getGlobalVarMap() {
        return sGlobalVarMap;
    }
    
    public void setFormulaNode(XMLElement formulaNode) {
        mFormulaNode = formulaNode;
    }

    public XMLElement getFormulaNode() {
        return mFormulaNode;
    }
    
    
    /**
     * Each call registers a fresh global variable for the field and overwrites the stored name, so
     * earlier names stay in the map but are no longer reachable through getCumVar.
     */
    public void saveCumVar(String fldName) {
        mCumVar = registerGlobalVar(fldName);
    }
    
    public String getCumVar() {
        return mCumVar;
    }
    
    
    /**
     * A missing, empty or "test" mask leaves the type untouched. Otherwise an empty type is
     * replaced by the entry for the field path in fieldTypeMap, and setType runs even when that
     * lookup yields null, so formatType then maps to null.
     */
    public void updateDataType(Map<String, String> fieldTypeMap) {
        String dataType = getType();
        String mask = getMask();

        if (isInvalidMask(mask))
            return;

        if (dataType == null || dataType.length() == 0) {
            String fldPath = getFieldPath();
            dataType = fieldTypeMap.get(fldPath);
        }
        setType(dataType);
    }
    
    
    /**
     * Null, empty and the literal "test" all count as no usable mask.
     */
    public static boolean isInvalidMask(String mask) {
        return mask == null || mask.length() == 0 || "test".equals(mask);
    }
    
    /*
     * @return the formula
     */
    public String getFormula() {
        return mFormula;
    }
    
    /**
     * Joins the field name and scope level, e.g. field name PRICE at level 2 gives "cum_PRICE_2";
     * a null field name appears as the text "null".
     */
    public String getCumsumVarName() {
        return "cum_"+ getFieldName() + "_" + mCumSumScopeLevel;
    }
    
    public void setCumSumScopeLevel(int level)
    {
        mCumSumScopeLevel = level;
    }
    
    public int getCumSumScopeLevel()
    {
        return mCumSumScopeLevel;
    }

    /**
     * Free formulas return their own text and ignore argv; a null formula returns argv. Otherwise
     * sum and count wrap argv directly and every other name becomes an xdoxslt call with "imum"
     * appended, e.g. "max" on "AMT" gives "xdoxslt:maximum(AMT)". avg and label then overwrite
     * that: avg becomes "sum(AMT) div count(AMT)" and label returns AMT.
     */
    public String makeFunctionSelect(String argv) {
        String funcSelec = null;

        if (mIsFreeFormula) {
            funcSelec = mFormula;
        } else {
            if (mFormula == null)
                return argv;
            if (mFormula.equals("sum") || mFormula.equals("count"))
                funcSelec = mFormula +"(" + argv + ")";
            else
                funcSelec = "xdoxslt:"+ mFormula + "imum" +"(" + argv + ")";
            if (mFormula.equals("avg"))
                funcSelec = "sum(" + argv + ") div count("+argv +")";
            if (mFormula.equals("label"))
                funcSelec = argv;
        }
        return funcSelec;
    }


   /**
    * Same rules as makeFunctionSelect(String) but with the function passed in: a free formula
    * returns func itself, and func must be non-null when the instance is not a free formula.
    */
   public String makeFunctionSelect(String func, String argv) {
       String funcSelec = null;

       if (mIsFreeFormula) {
           funcSelec = func;
       } else {
           if (func.equals("sum") || func.equals("count"))
               funcSelec = func +"(" + argv + ")";
           else
               funcSelec = "xdoxslt:"+ func + "imum" +"(" + argv + ")";
           if (func.equals("avg"))
               funcSelec = "sum(" + argv + ") div count("+argv +")";
           if (func.equals("label"))
               funcSelec = argv;
       }
       return funcSelec;
   }


   /**
    * True only when TagDef.FORMULA_MAP maps the name to a non-null value; null or empty names give
    * false without a lookup.
    */
   public static boolean isFormula(String func) {
       boolean bFormula = false;
       if (func != null && func.length() > 0) {
           return TagDef.FORMULA_MAP.get(func) !=null;
       }
       return bFormula;
   }
    
    
    /**
     * With mCumVar "G_0_PRICE" and field "PRICE" this gives
     * "xdoxslt:offset_variable($_XDOCTX,'G_0_PRICE',PRICE)"; before saveCumVar the quoted variable
     * name is empty.
     */
    public String getCumsumSelect(String fieldName) {
        //<xsl:value-of select="xdoxslt:offset_variable($_XDOCTX, '_XDOCUM_PRICE_VAR2', total_price)"/> 
        return "xdoxslt:offset_variable($_XDOCTX,'"+mCumVar +"'," + fieldName + ")";
    }
    
    /**
     * Same expression with an explicit variable name, independent of mCumVar.
     */
    public String getCumsumSelect(String varName, String fieldName) {
        //<xsl:value-of select="xdoxslt:offset_variable($_XDOCTX, '_XDOCUM_PRICE_VAR2', total_price)"/> 
        return "xdoxslt:offset_variable($_XDOCTX,'"+varName +"'," + fieldName + ")";
    }
    
    /**
     * Resets the variable to the quoted string '0', e.g. "G_1" gives
     * "xdoxslt:set_variable($_XDOCTX,'G_1', '0')".
     */
    public String getCumsumResetZero(String varName) {
        //xdoxslt:set_variable($_XDOCTX, 'ODSI_FORM_SERIAL_NUMBER', 0)
        return "xdoxslt:set_variable($_XDOCTX,'"+varName +"', '0')";
    }


   /**
    * A null or empty func means plain sum and returns early, leaving both flags as they were.
    * Names found in TagDef.FORMULA_MAP store the mapped value; others are kept verbatim as a free
    * formula. The flags are only ever set here, never cleared, so an instance reused for several
    * calls keeps earlier true values.
    */
   public void  setFormula(String func) {
       if (func == null || func.length() == 0) {
           mFormula = "sum";
           mAggregateFunction = mFormula;
           return;
       }
       
       mFormula = TagDef.FORMULA_MAP.get(func);
        
       if (mFormula == null || mFormula.length() == 0) { // in case of free formula, we store the formula as label
           mIsFreeFormula = true;
           mFormula = func;
       }
        
       // It is possible that there are runningTotal, runningTotal_0 and cum0 cum1 cum2, or
       // sub-function like monthly / 10, qurterly / sum
       // for going in the cumsum() templates, we use a traffic control:
       if (func.startsWith("run") || func.startsWith("cum")) {
           
           // Any name starting with "run" or "cum" marks a cumulative sum, whether or not the
           // formula map knew it.
           mIsCumSum = true;
         
           // accounting only one digit scope-level      
           if (!func.equals("runningTotal") && !func.equals("runningTotal_0") &&
               !func.equals("cumsum") && !func.equals("cumsum_0")) { 
               // Suffixed names take their last character as the level and fall back to sum:
               // "cum2" gives level 2 and "runningTotal_3" gives 3; "cum12" yields 2, and a
               // non-digit last character makes parseInt throw NumberFormatException.
               String endStr = func.substring(func.length()-1);
               mFormula = "sum";
               mCumSumScopeLevel = Integer.parseInt(endStr);
           }
       }
        
       // The aggregate function mirrors the final formula, so only a later setAggregateFunction or
       // addProperty("function", ...) can make the two differ.
       mAggregateFunction = mFormula;
   }
    
    public boolean isFreeFormula() {
        return mIsFreeFormula;
    }
    
    public boolean isCumSum() {
        return mIsCumSum;
    }
    
    

    public String getBasicLinkURL() {
        return mBasicLinkURL;
    }

    public void setBasicLinkURL(String url) {
        mBasicLinkURL = url;
    }
    
    /**
     * Splits at the last "?": the part before is the main link; in the query, mReqKey is
     * everything before the last "{" with the leading "?" included, the text between the last "{"
     * and last "}" is trimmed into mBindPath, and mBindField keeps what follows its last slash.
     * Example: "a.xdo?p={/R/D/NAME}" gives link "a.xdo", key "?p=", path "/R/D/NAME", field
     * "NAME". Only the last placeholder is captured, urlVal must be non-null, and a "{" with no
     * later "}" makes substring throw.
     */
    public void prepareUrl(String urlVal) {
        mUrlPropertyValue = urlVal;
        
        int i = urlVal.lastIndexOf("?");
        if (i < 0) {
            mMainLink = urlVal;
        } else {
            mMainLink = urlVal.substring(0, i);
            String reqStr = urlVal.substring(i);
            int j = reqStr.lastIndexOf("{");
            if (j >=0) {
                mReqKey = reqStr.substring(0, j);
                int k = reqStr.lastIndexOf("}");
                mBindField = reqStr.substring(j+1, k);
                mBindPath = mBindField.trim();
                int h = mBindField.lastIndexOf("/");
                // A slash only at position 0, as in "{/NAME}", is kept, so the field stays
                // "/NAME".
                if (h > 0)
                    mBindField = mBindField.substring(h+1);
            }
        }
    }
    
    /**
     * Only number and date types are wrapped; e.g. type "number", select "AMT" and mask "#,##0.00"
     * give "xdoxslt:xdo_format_number($_XDOXSLTCTX, AMT, '#,##0.00')". Other types and a null type
     * leave select untouched; the mask is inserted as given between single quotes.
     */
    public static void applyDataFormatting(Element valueOf, String type, String formatMask) {
        if (type != null) {
            String value = valueOf.getAttribute("select");
            String valueSelect = null;
            if (type!=null && (type.equals("number") || type.equals("date") ) )
                valueSelect = "xdoxslt:xdo_format_"+type+"($_XDOXSLTCTX, " + value + ", '"+formatMask+"')";
            
            if (valueSelect != null)
                valueOf.setAttribute("select", valueSelect);
        }
    }

    
    
    public String getMainLink() {
        return mMainLink;
    }

    public String getBindField() {
        return mBindField;
    }

    public String getBindPath() {
        return mBindPath;
    }

    /**
     * set the full path of the field
     * @param bindPath
     */
    public void setBindPath(String bindPath) {
        mBindPath = bindPath;
    }

    public String getReqKey() {
        return mReqKey;
    }
    
    
    public String getRepeatWithSelect() {
        return mRepeatWithSelect;
    }

    public void setRepeatWithSelect(String repeatWithSelect) {
        mRepeatWithSelect = repeatWithSelect;
    }
    
    
    /**
    * Return full path is not mapped yet.
    */
    public String getFieldPath() {
        return mFieldPath;
    }

    
    public void setFieldPath(String fieldPath) {
        mFieldPath = fieldPath;
    }
    
    /**
     * Null when no field path is set; otherwise whatever BaseNodeHelper.getPathEnd returns for the
     * path.
     */
    public String getFieldName() {
        if (mFieldPath != null)
            return BaseNodeHelper.getPathEnd(mFieldPath);
        return mFieldPath;
    }
    
    public String getTextDecoration() {
        return mStyleMap.get("text-decoration");
    }
    
    public String getTextLabel() {
        return mTextLabel;
    }

    public void setTextLabel(String label) {
        mTextLabel = label;
    }
    
    public String getAggregateFunction() {
        return mAggregateFunction;
    }

    public void setAggregateFunction(String aggregateFunc) {
        mAggregateFunction = aggregateFunc;
    }
    
    /**
     * Skips a null element; text-align is applied separately because applyProperties does not copy
     * it.
     */
    public void applyCellProperties(XDOElement elem) {
        if (elem != null) {
            applyProperties(elem);
            String txtAlign = getTextAlighment();
            if (txtAlign != null)
                elem.setAttribute("text-align", txtAlign);
            
        }
    }
    
    /**
     * label and function go to their own fields and never reach mStyleMap, so getFunction does not
     * see them; a function of "text" is ignored and the previous aggregate stays. Any other key
     * overwrites its entry in mStyleMap.
     */
    public void addProperty(String key, String val) {
        if ("label".equals(key) || "function".equals(key)) {
            if ("label".equals(key))
                mTextLabel = val;
            if ("function".equals(key)) {
                if (!"text".equals(val))
                    mAggregateFunction = val;
            }
        } else
            mStyleMap.put(key, val);
    }
    
    
   public String getProperty(String key) {
       return mStyleMap.get(key);
   }


   /**
    * Copies a fixed subset of style entries onto the element as attributes: vertical-align, font
    * size, background and text colour, font family, style and weight, padding and the four
    * single-side borders, skipping missing or empty values. width, height, margin, the combined
    * border, text-align, text-indent and text-decoration are not copied here.
    */
   public void applyProperties(XDOElement elem) {
       if (elem == null)
           return;
       
       String vertical_align = mStyleMap.get("vertical-align");
       if (vertical_align != null && vertical_align.length() > 0)
           elem.setAttribute("vertical-align", vertical_align);
       
       String fz = getFontSize();
       if (fz != null)
           elem.setAttribute("font-size", fz);
       
       String bc = getBackgroundColor();
       if (bc != null)
           elem.setAttribute("background-color", bc);
       
       String color = getColor();
       if (color != null)
           elem.setAttribute("color", color);
       
       String fontFamily = getFontFamily();
       if (fontFamily != null) {
           elem.setAttribute("font-family", fontFamily);
       }
       
       String fontStyle = getFontStyle();
       if (fontStyle != null) {
           elem.setAttribute("font-style", fontStyle);
       }
       
       String fontWeight = getFontWeight();
       if (fontWeight!=null) {
           elem.setAttribute("font-weight", fontWeight);
       }
       
       String padding = getPadding();
       if (padding!=null) {
           elem.setAttribute("padding", padding);
       }
       
       String borderTop = getBorderTop();
       if (borderTop!=null) {
           elem.setAttribute("border-top", borderTop);
       }
       
       String borderBottom = getBorderBottom();
       if (borderBottom!=null) {
           elem.setAttribute("border-bottom", borderBottom);
       }
       
       String left = getBorderLeft();
       if (left!=null) {
           elem.setAttribute("border-left", left);
       }
       
       String right = getBorderRight();
       if (right!=null) {
           elem.setAttribute("border-right", right);
       }
   }


   /**
    * Like the other style getters below, treats an empty string the same as a missing key and
    * returns null, so callers need only a null test.
    */
   public String getFontWeight() {
       String str = mStyleMap != null ? mStyleMap.get("font-weight") : null;
       return (str == null || str.length() < 1) ? null : str;
   }


   public String getFontFamily() {
       String str = mStyleMap != null ? mStyleMap.get("font-family") : null;
       return (str == null || str.length() < 1) ? null : str;
   }


   public String getFontStyle() {
       String str = mStyleMap != null ? mStyleMap.get("font-style") : null;
       return (str == null || str.length() < 1) ? null : str;
   }


   public String getPadding() {
       String str = mStyleMap != null ? mStyleMap.get("padding") : null;
       return (str == null || str.length() < 1) ? null : str;
   }


   public String getWidth() {
       String str = mStyleMap != null ? mStyleMap.get("width") : null;
       return (str == null || str.length() < 1) ? null : str;
   }


   public String getBorderTop() {
       String str = mStyleMap != null ? mStyleMap.get("border-top") : null;
       return (str == null || str.length() < 1) ? null : str;
   }


   public String getBorderBottom() {
       String str = mStyleMap != null ? mStyleMap.get("border-bottom") : null;
       return (str == null || str.length() < 1) ? null : str;
   }


   public String getBorderLeft() {
       String str = mStyleMap != null ? mStyleMap.get("border-left") : null;
       return (str == null || str.length() < 1) ? null : str;
   }


   public String getBorderRight() {
       String str = mStyleMap != null ? mStyleMap.get("border-right") : null;
       return (str == null || str.length() < 1) ? null : str;
   }


   /**
    * Returns the live raw map, so entries put by callers are seen by applyProperties and the
    * getters.
    */
   public Map getStyleMap() {
       return mStyleMap;
   }
    
    
    public boolean needFormat() {
        return bNeedFormat;
    }
    
    public void setNeedFormat(boolean needFormat) {
        bNeedFormat = needFormat;
    }
    
    /**
     * Stored in the style map, so applyCellProperties and applyTextAlignment pick it up; an empty
     * string is later read back as null.
     */
    public void setTextAlighment(String align) {
        mStyleMap.put("text-align", align);
    }

    public String getFontSize() {
        String str = mStyleMap != null ? mStyleMap.get("font-size") : null;
        return (str == null ||str.length() <1 ) ? null : str;
    }

    public String getColor() {
        String str = mStyleMap != null ? mStyleMap.get("color") : null;
        return (str== null || str.length() <1 ) ? null : str;
    }
    public String getTextAlighment() {
        String str =  mStyleMap != null ? mStyleMap.get("text-align") : null;
        return (str== null || str.length() <1 ) ? null : str;
    }

    public void setTextDecoration(String txtDecorVal) {
        mStyleMap.put("text-decoration", txtDecorVal);
    }
    
    public String getBackgroundColor() {
        String str =  mStyleMap != null ? mStyleMap.get("background-color") : null;
        return (str==null || str.length() <1 ) ? null : str;
    }
    
    /**
     * Falls back to "sum" when the style map holds no non-empty function entry, which stays the
     * case unless a caller puts one in directly, since addProperty routes function elsewhere.
     */
    public String getFunction() {
        String str = mStyleMap != null ? mStyleMap.get("function") : null;
        return (str==null || str.length() <1 ) ? "sum" : str;
    }
    
    
    /**
     * elem may be null only when no alignment is set; otherwise setAttribute is called on it.
     */
    public void applyTextAlignment(XDOElement elem) {
        String align =  getTextAlighment();
        if (align != null)
            elem.setAttribute("text-align", align);
    }

    /**
     * updateDataType may overwrite this from the field type map.
     */
    public void setType(String type) {
        mFormatMap.put("formatType", type);
    }
    
    public void setStyle(String style) {
        mFormatMap.put("formatStyle", style);
    }
    
    public void setMask(String mask) {
        mFormatMap.put("formatMask", mask);
        
    }
    
    public Map<String, String> getFormatMap() {
        return mFormatMap;
    }

    public String getMask() {
        return mFormatMap.get("formatMask");
    }
    
    public String getType() {
        return mFormatMap.get("formatType");
    }

    public String getStyle() {
        return mFormatMap.get("formatStyle");
    }

    public void setNumCols(int v) {
        mNumCols = v;
    }
    
    public void setNumRows(int v) {
        mNumRows = v;
    }

    public void setNumMeasures(int v) {
        mNumMeasures = v;
    }

    public int getNumCols() {
        return mNumCols;
    }
    
    public int getNumRows() {
        return mNumRows;
    }

    public int getNumMeasures() {
        return mNumMeasures;
    }
    
    /**
     * A non-empty formula attribute replaces dataField, e.g. formula "A+B" with dataField "C"
     * returns "A+B". The attribute is removed whenever present, even when empty, so a second call
     * on the same element returns dataField.
     */
    public String getDerivedField(XDOElement elem, String dataField) {
        if (elem == null)
            return dataField;
        
        XMLAttr attr = (XMLAttr)elem.getAttributeNode("formula");
        String derivedField = dataField;
        if (attr != null) {
            String formula = attr.getText();
            if (formula.length() > 0)
                derivedField = formula;

            elem.removeAttribute("formula");
        } 
        return derivedField;
    }


   /**
    * Writes the format settings, label, aggregate and path to standard output, followed by the
    * style map when it is non-empty.
    */
   public void print() {
       String str="\n";
       str += "FormatStyle: " + getStyle();
       str += "\n" + "FormatType:  "+getType();
       str += "\n" + "FormatMask:  " + getMask();
       str += "\n" + "label:  "+getTextLabel();
       str += "\n" + "function:  "+getAggregateFunction();
       str += "\n" + "path:  "+getFieldPath();
       
       System.out.println(str);
       
       if (mStyleMap != null && mStyleMap.size() > 0) {
           System.out.println(mStyleMap);
       }
   }
    

    
    
    /** 
      * @param left
      * @param right
     * @return 
     */
    public static final String addMeasures(String left, String right) {
        // Both values need at least two characters, the last two being a unit, or substring
        // throws. Equal units add the numbers and keep the unit: "1.0in" and "3.0in" give "4.0in".
        // Different units go through convertLength at 72000 per inch and are summed in
        // centimetres: "1.0cm" gives 28346, "1.0in" 72000, and 100346 × 2.54 / 72000 is about
        // 3.54cm. The unit test is case-sensitive, so "in" with "IN" takes the conversion path.
        int llen = left.length();
        int rlen = right.length();
        
        String result = "";

        if (left.substring(llen-2).equals(right.substring(rlen-2))) {
            float v1 = Float.valueOf(left.substring(0, llen-2));
            float v2 = Float.valueOf(right.substring(0, rlen-2));
            
            float v = v1 + v2 * 1.0f;
            
            result = String.valueOf(v) + left.substring(llen-2);
            
        } else {
            int total = convertLength(left) + convertLength(right);
            
            float v = total * 2.54f / scalar; // 2.54 cm
            
            result = String.valueOf(v) + "cm";
        }
        
        return result;
    }

    
   /**
    * Cuts at the first "p", scales by 0.75 and truncates to an integer: "48px" gives "36px", "3px"
    * gives "2px" from 2.25, and "12pt" also gives "9px" since only the "p" is looked for. Null or
    * empty gives "0px", text with no "p" such as "1cm" is returned unchanged, and a non-numeric
    * prefix throws NumberFormatException.
    */
   public static final String convertFoLength(String len) {
       if (len == null || "".equals(len))
           return "0px";
       
       int ind = len.indexOf("p");
       String wid = len;
       if (ind < 0)
           return len;
       
       wid = len.substring(0, ind);
       // Integer and fractional pixel values both parse.
       double d = Double.parseDouble(wid);

       int w = (int)(d*0.75);

       return String.valueOf(w)+"px";
   }
    

    /** convert length string to integral unit, which based on fo scale: 1inch = 72000 
      * @param valStr
     * @return 
     */
    public static final int convertLength(String valStr) {
        // Examples: "1in" gives 72000, "12pt" 12000, "2cm" 56692 from 2 × 72000 / 2.54 truncated,
        // and a unitless "5" gives 5000 from the 1000 multiplier.
        return convertLength(valStr, scalar, (float) 1000);
    }
    
    /** parse the text indent as container offset 
      * @param textIndent
      * @param currentNode
      * @param property
     * @return 
     */
    public static final XMLElement applyContainerNodeIndent(String textIndent, Element currentNode, 
                                                            XMLElement property) {
        
        // property is filled in place and returned: the nearest ColumnCell ancestor's padding is
        // used, else that of the first ColumnCell child of the nearest Table ancestor, and
        // applyPaddingStart then adds the indent to its last value. Null is returned when either
        // string or node argument is null or the table has no ColumnCell child; with neither kind
        // of ancestor, containerNode stays null and getChildrenByTagName throws
        // NullPointerException.
        XMLElement retProperty = null;
        if (currentNode == null || textIndent == null)
            return retProperty;
            
        Node p1  = currentNode.getParentNode();
        XMLElement containerNode = null;
        while (p1 != null) {
            if ("ColumnCell".equals(p1.getNodeName())) {
                containerNode = (XMLElement)p1;
                break;
            }
            p1 = p1.getParentNode();
        }
        // p1 is non-null here only when the loop stopped at a ColumnCell.
        if (p1 != null) {
            String paddingValue = BaseNodeHelper.getPropertyValue(containerNode, "padding");
            property.setAttribute("key", "padding");
            property.setAttribute("value", paddingValue);
            applyPaddingStart(textIndent, property);
            retProperty = property;
            return retProperty;
        }
        // Restarts from the parent for the second search, since p1 has run past the top of the
        // tree.
        p1 = currentNode.getParentNode();
        while (p1 != null) {
            if ("Table".equals(p1.getNodeName())) {
                containerNode = (XMLElement)p1;
                break;
            }
            p1 = p1.getParentNode();
        }
        NodeList cols = containerNode.getChildrenByTagName("ColumnCell");
        if (cols != null && cols.getLength()>0) {
            XMLElement col = (XMLElement)cols.item(0);
            String firstColPaddingValue = BaseNodeHelper.getPropertyValue(col, "padding");
            property.setAttribute("key", "padding");
            property.setAttribute("value", firstColPaddingValue);
            applyPaddingStart(textIndent, property);
            retProperty = property;
        }
        
        return retProperty;
    }
    
    /** apply text start-indent information to padding left/start of current node 
      * @param textIndent
      * @param paddingElement
     */
    public static final void applyPaddingStart(String textIndent, Element paddingElement) {
        // Adds the indent to the last space-separated token of the value attribute: with "2px 4px
        // 2px 3px" and indent "5px", 3000 + 5000 = 8000 units, divided by 1000 gives 8, so the
        // value becomes "2px 4px 2px 8px". Earlier tokens keep their text; integer division
        // truncates, so "1cm" counts as 28. An empty value parses as 0 and becomes just the
        // indent, e.g. "5px".
        if (paddingElement == null || textIndent == null)
            return ;
        
        String cval = paddingElement.getAttribute("value");
        
        String[] mlist = cval.split(" ");
        
        String lastVal = mlist[mlist.length -1].trim();

        int indent = convertLength(textIndent);
        
        int startPadding = convertLength(lastVal);

        String totalIndent = String.valueOf((indent + startPadding)/1000);

        mlist[mlist.length -1] = totalIndent;
            
        String compoundValue = "";
        for (int k=0; k < mlist.length; k++) {
            compoundValue += mlist[k].trim();
            if ( k< mlist.length-1)
                compoundValue += " ";
        }

        // The unit is appended after the loop, so it lands only on the recomputed last token.
        compoundValue += "px";
        
        paddingElement.setAttribute("value", compoundValue);
    }

    /** apply text indent to startIndent of padding 
      * @param textIndent
      * @param srcPadding
      * @param isFo
     * @return 
     */
    public static final String adjustPaddingStart(String textIndent, String srcPadding, boolean isFo) {
        // Same sum as applyPaddingStart but on a string, returning null for null padding and
        // adding nothing for a null indent; with isFo every token then passes through
        // convertFoLength. "4px 6px" with indent "10px" gives "4px 16px", or "3px 12px" when isFo
        // is true, and a non-pixel last token is rewritten in pixels, e.g. "1in" becomes "72px".
        String compoundValue = null;

        if (srcPadding != null) {
            String[] mlist = srcPadding.split(" ");
            
            String lastVal = mlist[mlist.length -1].trim();
            
            int startPadding = convertLength(lastVal);
            
            int indent = 0;
            if (textIndent != null)
                indent = convertLength(textIndent);
    
            String totalIndent = String.valueOf((indent + startPadding)/1000);
    
            mlist[mlist.length -1] = totalIndent + "px";
                
            compoundValue = "";
            
            for (int k=0; k < mlist.length; k++) {
                compoundValue += isFo ? convertFoLength(mlist[k].trim()) : mlist[k].trim();
                if ( k< mlist.length-1)
                    compoundValue += " ";
            }
        }
        return compoundValue;        
    }

    /** convert length string to integral unit, which based on html scale: 1inch = 96 
      * @param valStr
     * @return 
     */
    public static final int convertLengthForHtml(String valStr) {
        // Uses 96 units per inch, so "1in" gives 96 and "2in" 192; point, pica and pixel values
        // still use their fixed multipliers, and unitless values multiply by 1000.
        return convertLength(valStr, (float) 96, (float) 1000);
    }

    /**
     * The unit is chosen by the second-to-last character only: c for centimetres, i for inches, m
     * for millimetres, p followed by c, t or x for picas, points or pixels; anything else is
     * parsed whole as a number times multiplier. Unparsable input returns 0, including "5em" and
     * the empty string, and an unknown p suffix such as "3pq" returns 0 at once. The float product
     * is cast to int, truncating fractions and saturating at the int limits.
     */
    public static final int convertLength(String valStr, float sclrParam, float multiplier) {
        float val = 0;
        float multiply = multiplier;

        if (valStr == null)
            return 0;
        
        valStr = valStr.trim();
        char firstChar = 'z';
        int strLength = valStr.length();
        if (strLength >= 2) {
            firstChar = valStr.charAt((strLength - 2));
        }
        switch (firstChar) {
            case 'C':
            case 'c':
                multiply = sclrParam / 2.54f;
                valStr = valStr.substring(0,strLength-2);
                break;
            case 'I':
            case 'i':
                multiply = sclrParam;
                valStr = valStr.substring(0,strLength-2);
                break;
            case 'M':
            case 'm':
                multiply = sclrParam / 25.4f;
                valStr = valStr.substring(0,strLength-2);
                break;
            case 'p':
            case 'P':
                char secondChar = valStr.charAt(strLength-1);
                switch (secondChar) {
                    case 'C':
                    case 'c':
                        multiply = 12000.0f;
                        valStr = valStr.substring(0,strLength-2);
                        break;
                    case 'T':
                    case 't':
                        multiply = 1000.0f;
                        valStr = valStr.substring(0,strLength-2);
                        break;
                    case 'X':
                    case 'x':
                        multiply = 1000.0f;
                        valStr = valStr.substring(0,strLength-2);
                        break;
                    default:
                        return 0;
                }
            // The pica, point and pixel cases have no break after the inner switch and fall into
            // this branch, which parses the stripped number and returns.
            default:
                try {
                    val = Float.valueOf(valStr).floatValue();
                }catch(NumberFormatException e) { 
                    return 0;
                }
                return (int)(val * multiply);
        }
        // Reached after the centimetre, inch and millimetre cases break out of the switch.
        try {
            val = Float.valueOf(valStr).floatValue();
        }catch(NumberFormatException e) { 
            return 0;
        }
        return (int)(val * multiply);
        
    } 
    
    
    
    
    /**
     * Skips a missing or "none" decoration; inline must be non-null whenever another value is set.
     */
    public void applyDecoration(Element inline) {
        String textDecor = getProperty("text-decoration");
        if (textDecor != null && !textDecor.equals("none"))
            inline.setAttribute("text-decoration", textDecor);
    }
    
    
    
    /**
     * With a basic link URL, inline is wrapped in a new fo:basic-link from the factory's document
     * whose external-destination is the URL, and with isInsert it is first removed from block, so
     * it must be a child of block. Either way the link, or the bare inline when there is no URL,
     * is appended as the last child of block, and the decoration goes on the inline rather than on
     * the link.
     */
    public void applyBasicLink(IResultNodeFactory factory, Element block, Element inline,
                               boolean isInsert) {

        String urlVal = getBasicLinkURL();
        
        Element link = inline;
        if (urlVal!= null && urlVal.length() > 0) {
            XDODocument doc = factory.getDocumentNode();
            link = doc.createElement("fo:basic-link");
            link.setAttribute("external-destination", urlVal);
            
            // for the case, isInsert == true, will do real insert in this method.
            if (isInsert) {
                block.removeChild(inline);
            } 
                
            link.appendChild(inline);
        }
        applyDecoration(inline);
        
        block.appendChild(link);
    }
    
    
    /**
     * Acts only on FoTableCell targets and needs an FoNodeFactory, since the factory is cast. A
     * new block, holding an inline with the label text or an empty inline when the label is null
     * or empty, is appended to the cell and then receives the link or inline from applyBasicLink.
     */
    public void applyCellDecoration(IResultNodeFactory factory, Element cell, String label) {
        if ( cell instanceof FoTableCell ) {
            XDOElement blk = factory.createElement("block");
            XDOElement iln = null;
            if (label != null && label.length() > 0) 
                iln = ((FoNodeFactory)factory).createElementWithChildText("inline", label);
            else 
                iln = ((FoNodeFactory)factory).createElement("inline");
            
            cell.appendChild(blk);
            applyBasicLink(factory, blk, iln, false);
        }
    }


   /**
    * Strings with no "px" are returned unchanged, e.g. "48pt 1pt". Otherwise tokens are split on
    * single spaces, empty ones from repeated spaces are skipped, and only tokens ending in "px"
    * are kept, each through convertMeasure: "48px 1px 48px 3px" gives "36.0px 0.8px 36.0px 2.3px",
    * while "10px 2em" gives "7.5px". A null measure throws at the contains call before the later
    * null test.
    */
   public static String convertCompoundMeasure(String measure) {
       if (!measure.contains("px"))
           return measure;
       
       String result = "";
       if ( measure!= null  && measure.length() > 0 ) {
           String[] mlist = measure.split(" ");
           if ( mlist != null && mlist.length > 0 ) {
               int len = mlist.length;
               for (int i = 0; i < len; i++) {
                   String m = mlist[i];
                   if ( m== null || m.length() == 0)
                       continue;
                   
                   m = m.trim();  
                   if ( m.endsWith("px") ) { 
                       m = convertMeasure(m);
                       if ( result.length() == 0 )
                           result = m;
                       else 
                           result += " "+m;
                   }                      
               }     
           }                
       }    
       return result;
   }


    /**
      * @param len
     * @return
     */
    public static final String convertMeasure(String len) {
        // Scales by 0.75 and rounds half up to one decimal: "48px" gives "36.0px", "1px" gives 7.5
        // + 0.5 truncated to 8, so "0.8px", and "2px" gives "1.5px". "0px", null and empty return
        // "0px"; a value with no "p" is returned as is, and the cut at the first "p" makes "12pt"
        // give "9.0px".
        if (len == null || "".equals(len) || "0px".equals(len))
            return "0px";
        
        int ind = len.indexOf("p");
        String wid = len;
        if (ind < 0)
            return len;
        
        wid = len.substring(0, ind);

        double w = Double.parseDouble(wid);
        w = ((int) (w*0.75*10 + 0.5))/10.0;
        
        return String.valueOf(w)+"px";
    }    


   /**
    * Walks the map in its own iteration order, which is key order when the caller passes a
    * TreeMap, appending one property element per entry to parent and building a CSS string;
    * padding is first merged with the indent through adjustPaddingStart. color red and padding
    * "2px 3px" with indent "4px" and isFO false give "color:red;padding:2px 7px;". parent's owner
    * document must be an XMLDocument for the cast.
    */
   public static String convertStyleProperties(Element parent, Map<String, String> props,
                                               String textIndent, boolean isFO) {
       
       String styleValue = "";

       XMLDocument doc = (XMLDocument)parent.getOwnerDocument();
       Iterator<Map.Entry<String, String>> it = props.entrySet().iterator();
       while (it.hasNext()) {
           Map.Entry<String, String> prop = it.next();
           String k = prop.getKey();
           String v = prop.getValue();
           if ("padding".equals(k)) {
               v = adjustPaddingStart(textIndent, v, isFO);
           }
           Element property =
               doc.createElement("property");
           property.setAttribute("key", k);
           property.setAttribute("value", v);
           
           parent.appendChild(property);
           
           styleValue += k + ":" +v + ";";
       }           
       return styleValue;
   }

    /** Change the text indent as margin left/padding start, and then return css string 
      * @param parent
      * @param propertyList
      * @param isFO
     * @return 
     */
    public static String convertStyleProperties(Element parent, NodeList propertyList, boolean isFO) {

        // Collects key and value pairs into a TreeMap, so output is sorted by key and a repeated
        // key keeps its last value. A non-empty text-indent is held aside instead of being written
        // and is applied only to a padding entry; with no padding it disappears from the output.
        String textIndent = null;
        Map<String, String> cssMap = new TreeMap<String, String>();
        
        if (propertyList != null) {
            int len = propertyList.getLength();
            for (int i=0; i < len; i++) {
                String k = ((Element)propertyList.item(i)).getAttribute("key");
                String v = ((Element)propertyList.item(i)).getAttribute("value");

                if (k.equals("text-indent") && v != null 
                    && v.length() > 0)
                    textIndent = v;
                else
                    cssMap.put(k, v);
            }
        }
        // Drops any empty text-indent entry that another list item put in the map, so only the
        // merged padding carries the indent.
        if (textIndent != null)
            cssMap.remove("text-indent");
        
        return convertStyleProperties(parent, cssMap,textIndent, isFO);
    }
    
    /** Find the padding property and text indent property, use text indent as padding start,
     * then reset the text indent to 0px.
     *  @param propertyList
     *  @return the padding property element 
     */
    public static Element updatePaddingStartProperty(NodeList propertyList) {
        // Scans in order, remembering the latest padding and the latest non-zero text-indent; as
        // soon as both are known, the indent is added to the padding's last token, the indent set
        // to "0px", and the padding returned. Any indent beginning with "0", such as "0px" or
        // "0.5in", counts as none. Without an indent the last padding found, or null, is returned
        // unchanged.
        Element padding = null;
        Element textIndent = null;
        
        if (propertyList != null) {
            int len = propertyList.getLength();

            for (int i=0; i < len; i++) {

                String k = ((Element)propertyList.item(i)).getAttribute("key");
                String v = ((Element)propertyList.item(i)).getAttribute("value");
                
                if (k.equals("padding") && v != null) {
                    padding = (Element)propertyList.item(i);
                } else if (k.equals("text-indent") && v != null 
                           && !v.startsWith("0")) {
                    textIndent = (Element)propertyList.item(i);
                }
                if (padding != null && textIndent != null) {
                    String textIndentValue = textIndent.getAttribute("value");
                    applyPaddingStart(textIndentValue, padding);
                    
                    textIndent.setAttribute("value", "0px");
                    return padding;
                }
            }
        }
        return padding;
    }
    
    /** Get childr Condition Formatting Element under parent 
     *  
     *  @param contextElement
     *  @return
     */
    public static XMLElement getChildConditionFormatting(XMLElement contextElement) {
        // Reuses the first conditionalFormatting child, otherwise creates an empty one and appends
        // it, so the call can change the document.
        XMLElement condFormat = null;
        NodeList condFormatList = contextElement.getChildrenByTagName("conditionalFormatting");
        if (condFormatList != null && condFormatList.getLength() > 0) {
            condFormat = (XMLElement)condFormatList.item(0);
        } else {
            XMLDocument doc = (XMLDocument)contextElement.getOwnerDocument();
            condFormat = doc.createElement("conditionalFormatting");
            contextElement.appendChild(condFormat);
        }
        return condFormat;
    }

    /** Merge secondaryCondition into colFormatting. 
     * If a condition element in colFormatting has same field/operator/value attribute
     * with secondaryCondition, only its missing properties are copied;
     * otherwise secondaryCondition is appended.
     *  
     *  @param colFormatting
     *  @param secondaryCondition
     *  
     */
    public static void mergeCondtionalFormatting(XMLElement colFormatting, XMLElement secondaryCondition) {
        // The first condition equal to secondaryCondition under isEqualCondition gains deep copies
        // of the secondary's Property children whose key it lacks; keys it already has keep their
        // own values. If that match has no Property children nothing is copied, yet the secondary
        // still counts as merged and is dropped. With no match the secondary node itself is
        // appended, which moves it out of any previous parent.
        NodeList li = colFormatting.getChildrenByTagName("condition");
        boolean bMerged = false;
        if (li != null && li.getLength() > 0) {
            int len = li.getLength();
            for (int i = 0; i < len; i++) {
                XMLElement condition = (XMLElement)li.item(i);
                if (isEqualCondition(condition, secondaryCondition)) {
                    NodeList primaryProperties = condition.getChildrenByTagName("Property");
                    NodeList secondaryProperties = secondaryCondition.getChildrenByTagName("Property");
                    if (primaryProperties != null && primaryProperties.getLength() > 0) {
                        int prptyCnt = primaryProperties.getLength();
                        Map<String, Element> propertyMap = new TreeMap<String, Element>();
                        for (int j=0; j<prptyCnt; j++) {
                            Element property =  (Element)primaryProperties.item(j);
                            propertyMap.put(property.getAttribute("key"), property);
                        }
            
                        int cnt = secondaryProperties.getLength();
                        for (int h=0; h<cnt; h++) {
                            Element secondaryProperty = (Element)secondaryProperties.item(h);
                            String k = secondaryProperty.getAttribute("key");
                            XMLElement p = (XMLElement)propertyMap.get(k);
                            if (p == null)
                                condition.appendChild(secondaryProperty.cloneNode(true));
                        }
                    }
                    bMerged = true;
                    break;
                }
            }
        }
        if (!bMerged) {
            colFormatting.appendChild(secondaryCondition);
        }
        
    }
    
    /** judge whether two condition elements are equal when comparing basic attributes
     *  
     *  @param condition1
     *  @param condition2
     *  @return boolean if it is equal
     *  
     */
    public static boolean isEqualCondition(XMLElement condition1, XMLElement condition2) {
        // Field and operator attributes must match exactly, a missing attribute reading as the
        // empty string. Then the first value descendants are compared, plus the second pair for
        // "between"; each condition needs that many value elements, since a missing one reaches
        // equalConditionalValues as null and throws.
        boolean bEqual = false;

        if (condition1
            .getAttribute("field").equals(condition2
                                                                                          .getAttribute("field"))
            && condition1
            .getAttribute("operator").equals(condition2
                                                                                                 .getAttribute("operator"))) {
            String operator =
                condition1.getAttribute("operator");
            NodeList valsForCond1 = condition1.getElementsByTagName("value");
            NodeList valsForCond2 = condition2.getElementsByTagName("value");

            bEqual = equalConditionalValues(valsForCond1.item(0), valsForCond2.item(0));

            if (bEqual && operator.equals("between")) {
                bEqual = equalConditionalValues(valsForCond1.item(1), valsForCond2.item(1));                
            }     
            return bEqual;
        }
        return false;
    }

    /** judge  whether the values of  conditional attributes are equal 
     *  @param val1
     *  @param val2
     *  @return boolean
     */
    private static boolean equalConditionalValues(Node val1, Node val2) {
        // Equal only when both type attributes and both text contents match as strings; both nodes
        // must be non-null XMLElements.
        XMLElement valForCond1 = (XMLElement)val1;
        XMLElement valForCond2 = (XMLElement)val2;
        if (! valForCond1
            .getAttribute("type").equals(valForCond2.getAttribute("type"))) {
            return false;
        }
        if ( !valForCond1.getText().equals(valForCond2.getText())) {
            return false;
        }
        return true;
    }
    

    
    /** Fix the exceptions for some font-family value which contains quotation mark.
     *  attempt to see if there is the font-family value in the quotaion; if it has,
     *  remove it. So the font-family value is well-formed in the rtf template.
     * @param xptDoc 
     */
    public static void removeQuoteForFontFamilyValueIfAny(XMLDocument xptDoc) {
        // For each Span under every TextBox, single quotes are stripped from the first font-family
        // declaration in its style, up to the next ";". Example:
        // "color:red;font-family:'Arial';text-align:left" becomes
        // "color:red;font-family:Arial;text-align:left". A declaration with no following ";" gets
        // one appended, double quotes are left in place, and spans without font-family are
        // untouched.
        NodeList textBoxes = xptDoc.getElementsByTagName("TextBox");
        int txtBoxCnt =  textBoxes.getLength();
        for(int i=0; i<txtBoxCnt; i++) {
            XMLElement textBox =  (XMLElement)textBoxes.item(i);
            NodeList spans = textBox.getElementsByTagName("Span");
            int spanCnt =  spans.getLength();
            for(int j=0; j<spanCnt; j++) {
                XMLElement span =  (XMLElement)spans.item(j);
                String spanStyle = span.getAttribute("style");
                if (spanStyle != null && spanStyle.contains("font-family")) {
                    // estimate whether there is definition for font-family
                    int beginIndex = spanStyle.indexOf("font-family");
                    // get the font-family value
                    String tailVal = spanStyle.substring(beginIndex);
                    // find the properties tail which comes after font-family value;
                    // for example, should be "color:...text-align:...;"
                    int endIndex = tailVal.indexOf(";");
                    String tailProperty = "";
                    if (endIndex >= 0) {
                        tailProperty = spanStyle.substring(beginIndex+endIndex+1);
                    }

                    // remove the quotation mark if any from the font-family property.
                    String fontFamilyProperty = endIndex >= 0 ? tailVal.substring(0, endIndex) : tailVal;
                    String updatedFontFamilyProperty =
                        fontFamilyProperty.replaceAll("'", "");

                    spanStyle =
                            spanStyle.substring(0, beginIndex) + updatedFontFamilyProperty +
                        ";" + tailProperty;
                    
                    span.setAttribute("style", spanStyle);
                }
            }
        }
    }
    
    
   /**
    * Returns the stored URL unchanged, or null before prepareUrl, unless a "{" after position 0 is
    * followed by a "}"; then every placeholder is rewritten relative to contextPath by the private
    * helper.
    */
   public String getContextualUrl(String contextPath) {
       String preparedUrl = mUrlPropertyValue; // in the worse condition, we have the default value.
       
       if (mUrlPropertyValue != null) {
           
           int start = mUrlPropertyValue.indexOf("{");
           int end = mUrlPropertyValue.indexOf("}");
           
           if (start > 0 && end > start)
               preparedUrl = getContextualUrl("", mUrlPropertyValue, contextPath);
       }
       return preparedUrl;
   }


   /**
    * True once prepareUrl has stored a non-null URL.
    */
   public boolean hasUrl() {
       return mUrlPropertyValue != null;
   }


   /**
    * Handles the first {...} in urlRequest, appending the text before it and the rewritten
    * placeholder to packed, then recurses on the rest, once per placeholder. An absolute path is
    * made relative through XDOUtil.pathDifferenceOffsets when that returns offsets and is kept
    * otherwise; every binding gets "[1]". Example: "a?x={NAME}&y=1" gives "a?x={NAME[1]}&y=1".
    * Text with no placeholder, or whose first "}" precedes its first "{", is appended unchanged.
    */
   private static String getContextualUrl(String packed, String urlRequest, String contextPath) {

       String preparedUrl = packed;
       
       if (urlRequest != null && urlRequest.length() > 0) {
                  
           int start = urlRequest.indexOf("{");
           int end = urlRequest.indexOf("}");
           
           if (start >=0 && end > start) {
               String fldPath = urlRequest.substring(start+1, end).trim();
               String bindValue = fldPath;               
               
               if (fldPath.startsWith("/")) {
                   String offsets[] = XDOUtil.pathDifferenceOffsets(contextPath, fldPath);
                   if (offsets != null)
                    bindValue = offsets[1] + offsets[2].substring(1);
               }
                           
               preparedUrl += urlRequest.substring(0, start)+"{"+bindValue+"[1]}";
               
               // Recurses only when text follows the closing brace, so a URL ending in "}" stops
               // here.
               if (urlRequest.length() > end + 1)
                   preparedUrl = getContextualUrl(preparedUrl, urlRequest.substring(end+1), contextPath);
               
           } else 
               preparedUrl += urlRequest;
       }
       return preparedUrl;
   }

    /**
     * Runs the compound-measure, measure, addMeasures, convertLength and URL conversions on sample
     * values, printing only the addMeasures, convertLength and URL results. "1.0cm" gives 28346
     * and "1.0in" 72000, a ratio of about 2.54; the second sample URL has no placeholder, so it
     * prints unchanged.
     */
    public static void main(String[] args) {

        String x = "48px 1px 48px 3px";
        String y = convertCompoundMeasure(x);
        
        x = " 48px 1px 48px   3px";
        y = convertCompoundMeasure(x);
        
        x = "48px   1px 48px 3px  ";
        y = convertCompoundMeasure(x);
        
        x = "0px 0px 0px 0px ";
        y = convertCompoundMeasure(x);

        x = "48pt   1pt 48pt 3pt  ";
        y = convertCompoundMeasure(x);
        
        String yout = "";
        
        
        yout = convertMeasure("48px");
        yout = convertCompoundMeasure("48px");
        
        
        yout = convertMeasure("1px");
        yout = convertMeasure("2px");
        
        
        String s0 = "1.0cm";
        String s1 = "1.0in";
        String s2 = "3.0in";
     
        String s3 = addMeasures(s1, s2);

        System.out.println("Result: "+s3);
        
        int i0 = convertLength(s0);
        int i1 = convertLength(s1);
        System.out.println("Result: i0 = "+i0+ ", i1 = "+i1 + ", ratio: " + (1.0f*i1)/(1.0f* i0));

        String sr = addMeasures(s0, s1);
        System.out.println("Result: i0 = "+i0+ ", i1 = "+i1 + ", sum: " + sr);
        
        String sampleUrl1 = "http://reports.example:9704/xmlpserver/~weblogic/Demo/TRAINING/Employees.xdo?_xpf=&amp;_xpt=0&amp;_xdo=%252F~weblogic%252FDemo%252FTRAINING%252FEmployees.xdo&amp;_xmode=&amp;_paramsdept={/ROWSET/DEP/DEPARTMENT_NAME}&amp;_paramscomp={/ROWSET/COMPANY_NAME}&amp;_paramsgrp={/ROWSET/DEP/GROUP/GROUP_NAME}&amp;_paramsemp=*&amp;_xt=Table&amp;_xf=analyze&amp;_xana=view";
        
        String sampleUrl2 = "http://reports.example:9704/xmlpserver/~weblogic/Demo/TRAINING/Employees.xdo?_xpf=&amp;_xpt=0&amp;_xdo=%252F~weblogic%252FDemo%252FTRAINING%252FEmployees.xdo";
        
        XMLDocument doc = new XMLDocument();
        XDODataUtility du1 = new XDODataUtility();
        du1.prepareUrl(sampleUrl1);
        String url1 = du1.getContextualUrl("/ROWSET/DEP");
        
        System.out.println(url1);
        
        XDODataUtility du2 = new XDODataUtility();
        du2.prepareUrl(sampleUrl2);
        String url2 = du2.getContextualUrl("/ROWSET/DEP");
        
        System.out.println(url2);
        doc = new XMLDocument();
    }




}
