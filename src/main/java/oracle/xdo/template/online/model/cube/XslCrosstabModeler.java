/*
 * Turns a crosstab design element into a pivot-table model. It reads key/value Property elements
 * from the crosstab and its RowLabels, ColLabels, MeasureHeader and RowData descendants into
 * per-level and per-measure style maps held in inherited fields, then emits a tree-decoration
 * style section and a tree-model of row and column cube nodes with loops, measures and grand
 * totals. Each of the five model-building entry points calls buildCrosstabStyleSection before
 * anything that reads style state; that call runs initCrosstabStyleSection and then fills the row,
 * column and measure field-info maps. All entry points except the InputStream variant of
 * generateModel then call collectModelProperties, which derives the longest select paths and the
 * model instance context path. makeHypercubeModel and createXSL read that path, the level counts
 * and the style maps, so they depend on those two steps having run first.
 */
package oracle.xdo.template.online.model.cube;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.xdo.template.online.common.XDOEngineException;
import oracle.xdo.template.online.model.api.TagDef;
import oracle.xdo.template.online.model.dom.XDOCrosstab;
import oracle.xdo.template.online.model.util.XDODataUtility;
import oracle.xdo.template.online.model.util.XDOFieldInfo;
import oracle.xdo.template.online.model.util.XDOFilterHelper;
import oracle.xdo.template.online.model.util.XDOFormulaHelper;
import oracle.xdo.template.online.model.util.XDOModelStateManager;
import oracle.xdo.template.online.model.util.XDOUtil;
import oracle.xdo.template.online.model.util.XDOXsltHelper;
import oracle.xdo.template.online.model.util.XslModelContext;
import oracle.xdo.template.online.model.util.XslTemplateFactory;
import oracle.xdo11g.parser.v2.XMLDocument;
import oracle.xdo11g.parser.v2.XMLDocumentFragment;
import oracle.xdo11g.parser.v2.XMLElement;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;

public class XslCrosstabModeler extends XslHypercubeModeler
{

    /**
     * Longest select path among the column, row and measure field infos respectively, recorded by
     * collectModelProperties; each stays empty when its info map is null, or, for columns, when
     * the map is empty.
     */
    String mLongestColCtxPath = "";               
    String mLongestRowCtxPath = "";               
    String mLongestMeasureCtxPath = "";           
    String[] mRowColDiffs = {"", "", ""};         
    boolean bUseModelInstanceContextPath = false; 
    /**
     * Default cell width. initCrosstabStyleSection replaces it with the width of row header level
     * 0 and then with the width of column header level 0, so a column width wins when both are
     * set.
     */
    String mDefaultCellWidth = "50px";            
    /**
     * Holds the match="/" template when createXSL runs for XML_DATA rendering, which keeps the
     * template here instead of appending it to the stylesheet; null otherwise.
     */
    Element mMainTemplate = null;                 
    /**
     * Starts true and is cleared by addGrandTotal when a row grand total is built on a crosstab
     * that has no row levels.
     */
    boolean bNeedTotalRowLabel = true;            
    /**
     * Either "local" or "global". It comes from the highlight-totals property, where "true" gives
     * global and anything else gives local, and it is forced to global when the crosstab has
     * neither row nor column levels.
     */
    String mConditionalFormatScope = "local";     
    /**
     * Set when a row header level has a subtotal-row value starting with "after". Together with
     * bSubRowIndentIndicator it turns on bSubtotalRowIndent, whichever of the two properties is
     * read second.
     */
    boolean bSubtotalRowAfter = false;      
    /**
     * Records whether the last subtotal-row-indent property read on a row level was "true".
     */
    boolean bSubRowIndentIndicator = false;       
    boolean bSubColumnIndentIndicator = false;    
    boolean bSubtotalRowIndent = false;           
    boolean bSubtotalColIndent = false;           
    /**
     * Selector size strings set by the caller and handed back unchanged by the getters below.
     */
    String mSelectorWidth = null;
    String mSelectorHeight = null;
        
    public XslCrosstabModeler(XslModelContext modelContext, XMLDocument xslDoc,
                              XDOModelStateManager mgr)
    {
        super(modelContext, xslDoc, mgr);
    }
    
     public void setSelectorWidth(String width)
    {
      mSelectorWidth = width;
    }
    
     public void setSelectorHeight(String height)
    {
      mSelectorHeight = height;
    }
    
    
    public String getSelectorWidth()
    {
      return mSelectorWidth;
    }
    
    public String getSelectorHeight()
    {
      return mSelectorHeight;
    }
    
    /**
     * Returns null until createXSL has run with the XML_DATA render type, which stores its root
     * template here rather than attaching it.
     */
    protected Element getMainTemplate()
    {
        return mMainTemplate;
    }

    public boolean useModelInstanceContextPath()
    {
        return bUseModelInstanceContextPath;
    }

    /**
     * Returns "50px" unless initCrosstabStyleSection found a non-empty width on row or column
     * header level 0.
     */
    public String getDefaultCellWidth()
    {
        return mDefaultCellWidth;
    }

    /**
     * Files one total or subtotal property into the matching global row or column map. sub_k is
     * the key with its "total-" or "subtotal-" prefix removed, and k is the full key. The word
     * column or row picks the axis, a following "-label" picks the label map, and isSubtotal
     * chooses between the subtotal and total maps. Keys whose sub_k starts with neither word are
     * dropped.
     */
    private void classifyProperties(String sub_k, String k, String v,
                                    boolean isSubtotal)
    {
        // Example: "total-column-label-color" gives sub_k "column-label-color". Its substring(6)
        // is "-label-color", so substring(13) stores "color" in the label map.
        // "total-column-width" instead stores "width" via substring(7) in the plain column map.
        if (sub_k.startsWith("column"))
        {
            Map<String, String> propMap = null;
            boolean isLabel =
                sub_k.length() < 7 ? false : sub_k.substring(6).startsWith("-label");
            if (isSubtotal)
            {
                propMap =
                        isLabel ? mGlobalSubtotalColLabelStyle : mGlobalSubtotalColStyle;
            }
            else
            {
                propMap =
                        isLabel ? mGlobalTotalColLabelStyle : mGlobalTotalColStyle;
            }
            // A bare "column" keeps the full key, so "total-column" or "subtotal-column" is stored
            // under that name. addGrandTotal later reads "total-column" from mGlobalTotalColStyle
            // as the grand total placement.
            if (sub_k.length() < 7)
            {
                propMap.put(k, v);
            }
            else
            {
                if (isLabel)
                {
                    propMap.put(sub_k.substring(13), v);
                }
                else
                {
                    propMap.put(sub_k.substring(7), v);
                }
            }
        }
        else if (sub_k.startsWith("row"))
        {
            Map<String, String> propMap = null;
            // Same scheme with shorter offsets: "row-label-" is 10 characters and "row-" is 4. So
            // "subtotal-row-label-color" stores "color" in the subtotal row label map, and
            // "total-row-height" stores "height" in the total row map.
            boolean isLabel =
                sub_k.length() < 5 ? false : sub_k.substring(3).startsWith("-label");
            if (isSubtotal)
            {
                propMap =
                        isLabel ? mGlobalSubtotalRowLabelStyle : mGlobalSubtotalRowStyle;
            }
            else
            {
                propMap =
                        isLabel ? mGlobalTotalRowLabelStyle : mGlobalTotalRowStyle;
            }
            // A bare "row" stores the full key, such as "total-row", which addGrandTotal reads as
            // the row grand total placement.
            if (sub_k.length() < 5)
            {
                propMap.put(k, v);
            }
            else
            {
                if (isLabel)
                {
                    propMap.put(sub_k.substring(10), v);
                }
                else
                {
                    propMap.put(sub_k.substring(4), v);
                }
            }
        }
    }

    private void debugPrintMaps()
    {
        System.out.println(mGlobalTotalColLabelStyle);
        System.out.println("/nGlobal: ");
        System.out.println(mGlobalStyle);
        System.out.println("/nGlobalSubtotalColStyle");
        System.out.println(mGlobalSubtotalColStyle);
        System.out.println("/nGlobalTotalColStyle");
        System.out.println(mGlobalTotalColStyle);
        System.out.println(mGlobalTotalColLabelStyle);
        System.out.println("/nGlobalSubtotalRowStyle");
        System.out.println(mGlobalSubtotalRowStyle);
        System.out.println("/nGlobalTotalRowStyle");
        System.out.println(mGlobalTotalRowStyle);
        System.out.println("/nGlobalSubtotalColStyle Label");
        System.out.println(mGlobalSubtotalColLabelStyle);
        System.out.println("/nGlobalTotalColStyle Label");
        System.out.println(mGlobalTotalColLabelStyle);
        System.out.println("/nGlobalSubtotalRowStyle Label");
        System.out.println(mGlobalSubtotalRowLabelStyle);
        System.out.println("/nGlobalTotalRowStyle Label");
        System.out.println(mGlobalTotalRowLabelStyle);

        System.out.println("\n");

        System.out.println("\n SubtotalColStyle");
        System.out.println(mSubtotalColStyle);
        System.out.println("\n SubtotalColLabelStyle");
        System.out.println("\n SubtotalRowStyle");
        System.out.println(mSubtotalRowStyle);

        System.out.println("\n mMeasureLabelStyle");
        System.out.println(mMeasureLabelStyle);
        System.out.println("\n mMeasureHeaderLabelStyle");
        System.out.println(mMeasureHeaderLabelStyle);
        System.out.println("\n mMeasureSubtotalLabelStyle");
        System.out.println(mMeasureSubtotalLabelStyle);
        System.out.println("\n mMeasureHeaderSubtotalLabelStyle");
        System.out.println(mMeasureHeaderSubtotalLabelStyle);
        System.out.println("\n mMeasureTotalLabelStyle");
        System.out.println(mMeasureTotalLabelStyle);
        System.out.println("\n mMeasureHeaderTotalLabelStyle");
        System.out.println(mMeasureHeaderTotalLabelStyle);
        System.out.println("\n mColHeaderStyle");
        System.out.println(mColHeaderStyle);
        System.out.println("\n mRowHeaderStyle");
        System.out.println(mRowHeaderStyle);
        System.out.println("\n mColHeaderSubtotalStyle");
        System.out.println(mColHeaderSubtotalStyle);
        System.out.println("\n mRowHeaderSubtotalStyle");
        System.out.println(mRowHeaderSubtotalStyle);
        System.out.println("\n mMeasureStyle");
        System.out.println(mMeasureStyle);
        System.out.println("\n mMeasureSubtotalColStyle");
        System.out.println(mMeasureSubtotalColStyle);
        System.out.println("\n mMeasureTotalColStyle");
        System.out.println(mMeasureTotalColStyle);
        System.out.println("\n mMeasureSubtotalRowStyle");
        System.out.println(mMeasureSubtotalRowStyle);
        System.out.println("\n mMeasureTotalRowStyle");
        System.out.println(mMeasureTotalRowStyle);

    }

    /**
     * Rewrites height and width values that do not already end in "px" as whole pixel counts from
     * XDODataUtility.convertLengthForHtml, so later consumers see pixel units. A missing key, or a
     * key mapped to null, is left alone.
     */
    private void applyConversion(Map<String, String> propMap)
    {
        String h = propMap.get("height");
        if (h != null)
        {
            int len = h.length();
            // Values of two characters or fewer, such as "0" or "10", are left unchanged, because
            // the unit check needs at least three characters.
            if (len > 2 && !"px".equals(h.substring(len - 2)))
            {

                int hv = XDODataUtility.convertLengthForHtml(h);
                String units = hv + "px";
                propMap.put("height", units);

            }
        }
        String w = propMap.get("width");
        if (w != null)
        {
            int len = w.length();
            if (len > 2 && !"px".equals(w.substring(len - 2)))
            {

                int wv = XDODataUtility.convertLengthForHtml(w);
                String units = wv + "px";
                propMap.put("width", units);

            }
        }


    }

    /**
     * Applies the pixel conversion to each per-level or per-measure map in turn; an empty map does
     * nothing.
     */
    private void applyConversions(Map<Integer, Map<String, String>> propMaps)
    {
        for (Map.Entry<Integer, Map<String, String>> ent : propMaps.entrySet())
        {
            applyConversion(ent.getValue());
        }
    }

    /**
     * For each level whose subtotal mode is before-outline or after-outline, sets that level's
     * subtotal "text" to empty. Levels in other modes keep whatever label text they have.
     */
    private void clearOutlineSubtotalText(Map<Integer, Map<String, String>> propMaps)
    {
        for (Map.Entry<Integer, Map<String, String>> ent : propMaps.entrySet())
        {
            Map<String, String> propMap = ent.getValue();
            String txt = propMap.get("subtotal");
            if (txt != null &&
                (txt.equals("before-outline") || txt.equals("after-outline")))
            {
                propMap.put("text", "");
            }
        }
    }

    /**
     * Runs last in initCrosstabStyleSection so that the widths and heights derived there, such as
     * the 75px subtotal default, are converted too. The three header label maps are single maps
     * and use applyConversion; the rest are keyed by level or measure index.
     */
    private void convertHeightOrWidth()
    {
        applyConversions(mMeasureLabelStyle);
        applyConversion(mMeasureHeaderLabelStyle);
        applyConversions(mMeasureSubtotalLabelStyle);
        applyConversion(mMeasureHeaderSubtotalLabelStyle);
        applyConversions(mMeasureTotalLabelStyle);
        applyConversion(mMeasureHeaderTotalLabelStyle);
        
        applyConversions(mColHeaderStyle);
        applyConversions(mRowHeaderStyle);
        applyConversions(mColHeaderSubtotalStyle);
        applyConversions(mRowHeaderSubtotalStyle);
        applyConversions(mMeasureStyle);
        applyConversions(mMeasureSubtotalColStyle);
        applyConversions(mMeasureSubtotalRowStyle);
        applyConversions(mMeasureTotalRowStyle);
        applyConversions(mMeasureTotalColStyle);
    }

    /**
     * Fills tgtMap with every srcMap entry whose key it lacks or maps to null; values already in
     * tgtMap are kept. For example, a default border reaches a total label map only if that map
     * has no border of its own.
     */
    private void applyDefautPropertiesIfNecessary(Map<String, String> srcMap,
                                                  Map<String, String> tgtMap)
    {
        for (Map.Entry<String, String> ent : srcMap.entrySet())
        {
            String k = ent.getKey();
            String v = ent.getValue();
            if (tgtMap.get(k) == null)
                tgtMap.put(k, v);
        }

    }
    
    /**
     * Returns the select attribute of the first repeatWith child of the first section element. It
     * returns "" when there is no section or no repeatWith, and standard DOM getAttribute also
     * yields "" for an element without select.
     */
    private String getFirstRepeatSelect(NodeList rcSectionList)
    {
        String rSelect = "";
        XMLElement sectLabel = null;
        if (rcSectionList != null && rcSectionList.getLength() > 0)
        {
            sectLabel = (XMLElement)rcSectionList.item(0);
            NodeList repeatWithList = sectLabel.getChildrenByTagName("repeatWith");
            if (repeatWithList != null && repeatWithList.getLength() > 0)
            {
                rSelect = ((Element)repeatWithList.item(0)).getAttribute("select");
            }
        }
        return rSelect;
    }
    
    /**
     * Forces vertical-align to "top" unless it is already top, bottom or middle, so a missing
     * value and "baseline" both become top. A null map is ignored.
     */
    private void applyDefaultVerticalAlignIfAny(Map<String,String> propertyMap)
    {
      if (propertyMap !=  null)
      {
        String val =  propertyMap.get("vertical-align");
        
        if (val == null || (!val.equals("top")  && !val.equals("bottom") && 
                            !val.equals("middle") ))
        {
          propertyMap.put("vertical-align", "top");
        }

      }
    
    }

    /**
     * Reads every style-related Property of the crosstab and fills the global, per-level and
     * per-measure style maps plus the subtotal behavior flags. The steps run in a fixed order,
     * each reading maps the earlier ones filled: crosstab properties, then per-level copies of the
     * global subtotal maps, then header levels (which write into those copies), then measure
     * header defaults and per-measure overrides, and finally pixel conversion.
     */
    private void initCrosstabStyleSection(Element crosstab)
    {
        //XML Crosstab: gather information about dimensions

        XMLElement cr = (XMLElement)crosstab;
        // getElementsByTagName searches all descendants, so each RowLabels or ColLabels element
        // counts as one level, however deeply it is nested.
        NodeList rowSectionList = cr.getElementsByTagName("RowLabels");
        NodeList colSectionList = cr.getElementsByTagName("ColLabels");
        // get paths for intersection computation
        if (mModelContext.getRenderType() == TagDef.HTML  ||
            mModelContext.getRenderType() == TagDef.HTML_SELECTOR)
        {
          // For HTML output the context path is the intersection of the first row and first column
          // repeat selects. With only one axis present its select is used alone, and with neither
          // the path is "".
          String rowSectionSelect = getFirstRepeatSelect(rowSectionList);
          String colSectionSelect = getFirstRepeatSelect(colSectionList);
          mModelInstanceContextPath = "";
          if (rowSectionSelect.length() == 0)
          {
            mModelInstanceContextPath  = colSectionSelect;
          }
          else if (colSectionSelect.length() == 0)
          {
            mModelInstanceContextPath  = rowSectionSelect;
          }
          else
          {
            mModelInstanceContextPath = XDOUtil.pathIntersect(rowSectionSelect, colSectionSelect);
          }
        }
        
        NodeList measureSectionList = cr.getElementsByTagName("RowData");

        // Level and measure counts that size every per-level and per-measure map built below; a
        // missing list counts as zero.
        m_rcnt = rowSectionList != null ? rowSectionList.getLength() : 0;
        m_ccnt = colSectionList != null ? colSectionList.getLength() : 0;
        m_mcnt = measureSectionList != null ? measureSectionList.getLength() : 0;
        sLog.info("The shape of the Pivot Table (ROWS, COLS, MEASURES) is (" +
                     m_rcnt + ", " + m_ccnt + ", " + m_mcnt + ")!");

        // Only the crosstab's own Property children are read here; header and measure Properties
        // are handled further down.
        NodeList nl = ((XMLElement)crosstab).getChildrenByTagName("Property");
        Map<String, String> gMap = new HashMap<String, String>();

        if (nl != null && nl.getLength() > 0)
        {
            //Crosstab style factors
            int len = nl.getLength();
            for (int i = 0; i < len; i++)
            {
                String k = ((Element)nl.item(i)).getAttribute("key");
                String v = ((Element)nl.item(i)).getAttribute("value");
                //first check for highlight-totals property
                if (k.equals("highlight-totals"))
                {
                    // Any value other than "true" ends as "local", so "false", "yes" and "" all
                    // give local and only "true" gives global.
                    String fm = v;
                    if (!("true".equals(v)) && (!("false".equals(v))))
                        fm = "local";
                    else
                        fm = "true".equals(v) ? "global" : "local";
                    if ("local".equals(fm) || "global".equals(fm))
                    {
                        mConditionalFormatScope = fm;
                    }
                }
                else
                {
                    // check for true subtotal properties
                    if (k.startsWith("subtotal"))
                    {
                        // subK is the part after "subtotal-", for example "row" for
                        // "subtotal-row"; a key of exactly "subtotal" gives "". Only the first row
                        // or column key with a valid behavior becomes the axis behavior. Later
                        // ones, and ones with an invalid value, fall through and are stored as
                        // ordinary subtotal styles.
                        String subK = k.length() > 8 ? k.substring(9) : "";
                        if ("row".equals(subK) && isSubtotalBehavior(v) &&
                            mSubtotalRowBehavior == null)
                        {
                            mSubtotalRowBehavior = v;

                            if (v.endsWith("outline"))
                            {
                                if (v.equals("before-outline"))
                                {
                                    bSubtotalRowBeforeOutline =
                                            bSubtotalRowBeforeOutline ? bSubtotalRowBeforeOutline :
                                            v.equals("before-outline");
                                }
                                else
                                {
                                    bSubtotalRowAfterOutline =
                                            bSubtotalRowAfterOutline ? bSubtotalRowAfterOutline :
                                            v.equals("before-outline");
                                }
                            }
                            // Skipping the rest keeps the accepted behavior key out of gMap, so it
                            // is not also stored as a style entry.
                            continue;
                        }
                        else if ("column".equals(subK) && isSubtotalBehavior(v) &&
                                 mSubtotalColBehavior == null)
                        {
                            mSubtotalColBehavior = v;
                            if (v.endsWith("outline"))
                            {
                                if (v.equals("before-outline"))
                                {
                                    bSubtotalColumnBeforeOutline =
                                            bSubtotalColumnBeforeOutline ?
                                            bSubtotalColumnBeforeOutline :
                                            v.equals("before-outline");
                                }
                                else
                                {
                                    bSubtotalColumnAfterOutline =
                                            bSubtotalColumnAfterOutline ?
                                            bSubtotalColumnAfterOutline :
                                            v.equals("before-outline");
                                }
                            }
                            continue;
                        }
                    }
                    // inline header display flags
                    if (k.startsWith("display"))
                    {
                        // These flags are assigned outright, so a later display-*-header-inline
                        // property overrides what an outline subtotal behavior set, and the value
                        // "false" clears the flag.
                        if ("display-column-header-inline".equals(k))
                        {
                            bSubtotalColumnBeforeOutline = v.equals("true");
                        }
                        else if ("display-row-header-inline".equals(k))
                        {
                            bSubtotalRowBeforeOutline = v.equals("true");

                        }

                    }

                    // After this step, keys starting with "total" or "subtotal" and the exact key
                    // "margin" go to gMap for classification. Other margin keys go through
                    // addMarginProperty, and border or padding keys become default cell
                    // properties. Keys matching none of these are dropped.
                    if (k.startsWith("summary"))
                        mGlobalPropertyMap.put(k, v);
                    //pick up subtotals and totals
                    if (k.startsWith("total") || k.startsWith("subtotal")
                        || k.equals("margin"))
                        gMap.put(k, v);
                    else if (k.startsWith("border") || k.startsWith("padding") ||
                             k.startsWith("margin"))
                    {
                        if (k.startsWith("margin"))
                        {
                            addMarginProperty(k, v);
                        }
                        else
                        {
                            mDefaultCellProperties.put(k, v);
                        }
                    }
                }
            }

        }
        // Splits the gathered keys by prefix: "total-" loses 6 characters and "subtotal-" loses 9
        // before classifyProperties. A key too short to hold anything after its prefix, such as
        // "total" or "subtotal", is logged and skipped.
        for (Map.Entry<String, String> ent : gMap.entrySet())
        {
            String k = ent.getKey();
            String v = ent.getValue();
            if (k.startsWith("total"))
            {
                if (k.length() < 7)
                {
                    sLog.warning("Property key for total must contain at least 7 chars");
                    continue;
                }
                String sub_k = k.substring(6);
                classifyProperties(sub_k, k, v, false);
            }

            else if (k.startsWith("subtotal"))
            {
                if (k.length() < 10)
                {
                    sLog.warning("Property key for total must contain at least 10 chars");
                    continue;
                }
                String sub_k = k.substring(9);
                classifyProperties(sub_k, k, v, true);
            }
            else
            {
                // In this loop only the exact key "margin" lands here, since every other gMap key
                // starts with total or subtotal.
                mGlobalStyle.put(k, v);
            }

        }
        //propagate border or padding to total col/row label maps
        applyDefautPropertiesIfNecessary(mDefaultCellProperties, mGlobalTotalColLabelStyle);
        applyDefautPropertiesIfNecessary(mDefaultCellProperties, mGlobalTotalRowLabelStyle);
        
        // Each level gets its own copy of the global map, so per-level edits in
        // initRowOrColHeaderMaps cannot leak to other levels; with zero levels nothing is created.
        // These copies must exist before initRowOrColHeaderMaps runs, because it fetches and
        // writes into them by level index.
        initRowOrColPropertyMaps(mGlobalSubtotalColStyle, mSubtotalColStyle, m_ccnt);
        initRowOrColPropertyMaps(mGlobalSubtotalColLabelStyle, mColHeaderSubtotalStyle,m_ccnt);
        initRowOrColPropertyMaps(mGlobalSubtotalRowStyle, mSubtotalRowStyle, m_rcnt);
        // These defaults run after the column subtotal label copies above but before the row
        // copies below. So only the row header subtotal levels inherit the top default here; the
        // column levels get it per level in initRowOrColHeaderMaps.
        applyDefaultVerticalAlignIfAny(mGlobalTotalColLabelStyle);
        applyDefaultVerticalAlignIfAny(mGlobalSubtotalColLabelStyle);
        applyDefaultVerticalAlignIfAny(mGlobalTotalRowLabelStyle);
        applyDefaultVerticalAlignIfAny(mGlobalSubtotalRowLabelStyle);
        initRowOrColPropertyMaps(mGlobalSubtotalRowLabelStyle, mRowHeaderSubtotalStyle,
                                 m_rcnt);

        // Columns are processed before rows. Each call sets the outline flags for its own axis,
        // and either call may set the indent flags of both axes.
        initRowOrColHeaderMaps(colSectionList, mColHeaderStyle, mColHeaderSubtotalStyle,
                               false);
        initRowOrColHeaderMaps(rowSectionList, mRowHeaderStyle, mRowHeaderSubtotalStyle,
                               true);
         
        // Runs after the header maps are built, because those set each level's "subtotal" mode
        // that this step tests.
        clearOutlineSubtotalText(mRowHeaderSubtotalStyle);
        clearOutlineSubtotalText(mColHeaderSubtotalStyle);

        // Row header level 0 width is applied first and the column one second. So with "80px" on
        // rows and "60px" on columns, the default cell width becomes 60px.
        Map<String, String> rowStyleMap = mRowHeaderStyle.get(new Integer(0));
        if (rowStyleMap != null)
        {
            String rowWidth = rowStyleMap.get("width");
            if (rowWidth != null && rowWidth.length() > 0)
            {
                mDefaultCellWidth = rowWidth;
            }
        }
        Map<String, String> colStyleMap = mColHeaderStyle.get(new Integer(0));
        if (colStyleMap != null)
        {
            String colWidth = colStyleMap.get("width");
            if (colWidth != null && colWidth.length() > 0)
            {
                mDefaultCellWidth = colWidth;
            }
        }
        //first populate all properties defined in measure heading
        NodeList measureLabelList = cr.getElementsByTagName("MeasureHeader");
        // Measure header Properties are split four ways. total- and subtotal- keys go to the
        // header total and subtotal label maps, measure-label- keys go to the header label map,
        // and everything else becomes the default measure cell style for all measures.
        Map<String, String> measuresHeaderProps = new HashMap<String, String>();
        if (measureLabelList != null && measureLabelList.getLength() > 0)
        {
            XMLElement propParent = (XMLElement)measureLabelList.item(0);
            NodeList labelPropList = propParent.getChildrenByTagName("Property");

            if (labelPropList != null && labelPropList.getLength() > 0)
            {
                int len2 = labelPropList.getLength();
                for (int i = 0; i < len2; i++)
                {
                    String k = ((Element)labelPropList.item(i)).getAttribute("key");
                    String v = ((Element)labelPropList.item(i)).getAttribute("value");
                    if (k.startsWith("total"))
                    {
                        if (k.length() < 7)
                        {
                            sLog.warning("Property key for total must contain at least 7 chars");
                            continue;
                        }
                        String sub_k = k.substring(6);
                        // Example: "total-measure-label-text" gives sub_k "measure-label-text",
                        // and substring(14) drops "measure-label-" to store the key "text".
                        if (sub_k.startsWith("measure-label-text"))
                        {
                            //measure label
                            mMeasureHeaderTotalLabelStyle.put(sub_k.substring(14), v);
                        }
                        else
                        {
                            // Other total keys lose everything up to and including "label-" when
                            // it is present, so "total-label-color" stores "color". Without
                            // "label-" the part after "total-" is kept, so "total-width" stores
                            // "width".
                            int ind = k.indexOf("label-");
                            if (ind >= 0)
                            {
                                sub_k = k.substring(ind + 6);
                            }
                            mMeasureHeaderTotalLabelStyle.put(sub_k, v);
                        }
                    }

                    else if (k.startsWith("subtotal"))
                    {
                        if (k.length() < 10)
                        {
                            sLog.warning("Property key for total must contain at least 10 chars");
                            continue;
                        }
                        String sub_k = k.substring(9);
                        // Same handling for subtotals after dropping the 9-character "subtotal-"
                        // prefix: "subtotal-measure-label-text" stores "text" and
                        // "subtotal-label-color" stores "color".
                        if (sub_k.startsWith("measure-label-text"))
                        {
                            //measure label
                            mMeasureHeaderSubtotalLabelStyle.put(sub_k.substring(14),
                                                                 v);
                        }
                        else
                        {
                            int ind = k.indexOf("label-");
                            if (ind >= 0)
                            {
                                sub_k = k.substring(ind + 6);
                            }
                            mMeasureHeaderSubtotalLabelStyle.put(sub_k, v);

                        }
                    }
                    else if (k.startsWith("measure-label-"))
                    {
                        // Removing the 14-character prefix turns "measure-label-color" into
                        // "color" in the header label map.
                        k = k.substring(14);
                        mMeasureHeaderLabelStyle.put(k, v);
                    }
                    else
                        measuresHeaderProps.put(k, v);

                }

            }
        }
        //initialize measures maps
        for (int h = 0; h < m_mcnt; h++)
        {
            // Each measure gets fresh copies of the header and global maps, so
            // overrideMeasureProperties can change one measure without affecting the others.
            Integer index = new Integer(h);
            Map<String, String> propMap1 =
                new HashMap<String, String>(mMeasureHeaderLabelStyle);
            mMeasureLabelStyle.put(index, propMap1);
            Map<String, String> propMap2 =
                new HashMap<String, String>(mMeasureHeaderSubtotalLabelStyle);
            // The header's label text is not copied into the per-measure subtotal and total label
            // maps; the plain per-measure label map keeps it.
            propMap2.remove("text");
            mMeasureSubtotalLabelStyle.put(index, propMap2);
            Map<String, String> propMap3 =
                new HashMap<String, String>(mMeasureHeaderTotalLabelStyle);
            propMap3.remove("text");
            mMeasureTotalLabelStyle.put(index, propMap3);

            Map<String, String> measuresProps =
                new HashMap<String, String>(measuresHeaderProps);
            mMeasureStyle.put(index, measuresProps);
            //populate measures total and subtotals cols
            Map<String, String> measuresTotalColProps =
                new HashMap<String, String>(mGlobalTotalColStyle);
            mMeasureTotalColStyle.put(index, measuresTotalColProps);
            Map<String, String> measuresSubtotalColProps =
                new HashMap<String, String>(mGlobalSubtotalColStyle);
            mMeasureSubtotalColStyle.put(index, measuresSubtotalColProps);
            //populate measures total and subtotals rows
            Map<String, String> measuresTotalRowProps =
                new HashMap<String, String>(mGlobalTotalRowStyle);
            mMeasureTotalRowStyle.put(index, measuresTotalRowProps);
            Map<String, String> measuresSubtotalRowProps =
                new HashMap<String, String>(mGlobalSubtotalRowStyle);
            mMeasureSubtotalRowStyle.put(index, measuresSubtotalRowProps);
            //populate measure properties for each measure
            //overriding the common defaults from measure header
            overrideMeasureProperties(measureSectionList, propMap1, h);
            //derive width for subtotal from measures unless it is defined at subtotal
            String subtotalWidth = measuresSubtotalColProps.get("width");
            // Widths cascade from the measure to the subtotal column and then to the total column.
            // With a measure width of "90px" and nothing set at subtotal or total, both become
            // 90px; with no widths anywhere, both become 75px. This runs after
            // overrideMeasureProperties, so per-measure widths count.
            if (subtotalWidth == null || subtotalWidth.length() == 0)
            {
                String width = measuresProps.get("width");
                if (width == null || width.length() == 0)
                    width = "75px"; // default
                measuresSubtotalColProps.put("width", width);
            }
            //derive width for total from subtotal unless it is defined at total
            String totalWidth = measuresTotalColProps.get("width");
            if (totalWidth == null || totalWidth.length() == 0)
            {
                String width = measuresSubtotalColProps.get("width");
                measuresTotalColProps.put("width", width);
            }
            //derive height for subtotal from measures unless it is defined at subtotal
            String subtotalHeight = measuresSubtotalRowProps.get("height");
            // Heights cascade the same way, from the measure to the subtotal row and then the
            // total row, but without a default. When the measure has no height a null is stored,
            // which applyConversion skips.
            if (subtotalHeight == null || subtotalHeight.length() == 0)
            {
                String height = measuresProps.get("height");
                measuresSubtotalRowProps.put("height", height);
            }

            //derive height for total from subtotal unless it is defined at total
            String totalHeight = measuresTotalRowProps.get("height");
            if (totalHeight == null || totalHeight.length() == 0)
            {
                String height = measuresSubtotalRowProps.get("height");
                measuresTotalRowProps.put("height", height);
            }
        }
        // Conversion comes after all derived widths and heights are in place, so they are turned
        // into pixels too.
        convertHeightOrWidth(); 
        // if no row or column fields: set conditional fomatting scope to global
        if (m_ccnt + m_rcnt == 0)
            mConditionalFormatScope = "global";
    }

    /**
     * Creates levelCnt independent copies of srcMap in tgtMap, keyed 0 to levelCnt-1, replacing
     * any existing entry at the same index.
     */
    private void initRowOrColPropertyMaps(Map<String, String> srcMap,
                                          Map<Integer, Map<String, String>> tgtMap,
                                          int levelCnt)
    {

        for (int i = 0; i < levelCnt; i++)
        {
            Integer index = new Integer(i);
            Map<String, String> propMap = new HashMap<String, String>(srcMap);
            tgtMap.put(index, propMap);
        }
    }

    /**
     * For one axis, sets the outline and indent flags from the crosstab subtotal behavior. It then
     * builds each level's header style from a default alignment plus that level's Property
     * elements and adjusts the level's subtotal map. headerProps must hold at least levelCnt
     * elements, which holds here because the counts come from the same node lists. The subtotal
     * maps must already be seeded by initRowOrColPropertyMaps.
     */
    private void initRowOrColHeaderMaps(NodeList headerProps,
                                        Map<Integer, Map<String, String>> headerStyleMap,
                                        Map<Integer, Map<String, String>> headerSubtotalStyleMap,
                                        boolean isRow)
    {
        //initialize headerStyleMaps from headerProps
        int levelCnt = isRow ? m_rcnt : m_ccnt;
        // A behavior of "none", or no behavior at all, leaves every flag untouched.
        String subtotalBehavior = isRow ? mSubtotalRowBehavior : mSubtotalColBehavior;
        if(subtotalBehavior != null &&
           (!subtotalBehavior.equals("none"))){
            // In outline mode, only values starting with "before" set the before flag; any other
            // outline value sets the after flag.
            if(subtotalBehavior.endsWith("outline")){
                if(isRow){
                    if(subtotalBehavior.startsWith("before")){
                        bSubtotalRowBeforeOutline = true;
                    }else{
                        bSubtotalRowAfterOutline = true;                        
                    }
                }else{
                    if(subtotalBehavior.startsWith("before")){
                        bSubtotalColumnBeforeOutline = true;
                    }else{
                        bSubtotalColumnAfterOutline = true;                        
                    }
                
                }
            }else if(subtotalBehavior.endsWith("indent")){
                // An indent behavior on either axis checks the behaviors of both axes, so one call
                // can set both row and column indent flags. "after-indent" sets the after flag and
                // any other indent value sets the before flag.
                if(mSubtotalRowBehavior != null &&
                   mSubtotalRowBehavior.endsWith("indent")){
                    if(mSubtotalRowBehavior.equals("after-indent")){
                        bIsSubtotalRowAfterIndent = true;
                    }else{
                        bIsSubtotalRowBeforeIndent = true;                        
                    }                    
                }
                if(mSubtotalColBehavior != null &&
                   mSubtotalColBehavior.endsWith("indent")){
                    if(mSubtotalColBehavior.equals("after-indent")){
                        bIsSubtotalColumnAfterIndent = true;
                    }else{
                        bIsSubtotalColumnBeforeIndent = true;                        
                    }                
                }
            }
        }
        
        // Each level's subtotal map starts with the crosstab-wide behavior under "subtotal". The
        // level's own subtotal, subtotal-row or subtotal-column property then overwrites it.
        for (int i = 0; i < levelCnt; i++)
        {
            Integer index = new Integer(i);
            Map<String, String> propSubtotalMap = headerSubtotalStyleMap.get(index);
            if(subtotalBehavior != null){
                propSubtotalMap.put("subtotal",subtotalBehavior );
            }
            // By default row headers align to the top and column headers are centered; a level
            // Property with the same key replaces the default.
            Map<String, String> propMap = new HashMap<String, String>();
            if (isRow)
                propMap.put("vertical-align", "top");
            else
                propMap.put("text-align", "center");
            headerStyleMap.put(index, propMap);
            Element parent = (Element)headerProps.item(i);
            // The element may have multiple property elements
            NodeList prpts = ((XMLElement)parent).getChildrenByTagName("Property");

            if (prpts != null && prpts.getLength() > 0)
            {
                int pcnt = prpts.getLength();
                for (int j = 0; j < pcnt; j++)
                {
                    String k = ((Element)prpts.item(j)).getAttribute("key");
                    Element prop = (Element)prpts.item(j);
                    String v = prop.getAttribute("value");
                    //change subtotal-row/column value to before/after + _none if required
                    //In case of outline it should be either before or after
                    if(isRow && isSubtotalRowOutline() && k.equals("subtotal-row") ){
                        // In outline mode the level's subtotal value collapses to the outline
                        // position and is written back to the design element. With before-outline
                        // rows, "none" becomes "before_none" and "after" becomes "before".
                        String position = (isSubtotalRowBeforeOutline())?"before":"after";
                        if("none".equals(v)) {
                            v = position + "_" + v;
                        }
                        else
                            v = position;
                        prop.setAttribute("value", v);
                    }
                    if(!isRow && isSubtotalColumnOutline() && k.equals("subtotal-column") ){
                        String position = (isSubtotalColumnBeforeOutline())?"before":"after";
                        if("none".equals(v)) {
                            v = position + "_" + v;
                        }
                        else
                            v = position;
                        prop.setAttribute("value", v);
                    }
            
                    // The three placement keys set the level's subtotal mode. A subtotal-row value
                    // starting with "after", together with a subtotal-row-indent of "true", turns
                    // on bSubtotalRowIndent in whichever order the two are read.
                    if (k.equals("subtotal") || k.equals("subtotal-row") || 
                        k.equals("subtotal-column")  )
                    {
                        propSubtotalMap.put("subtotal", v);
                        if(k.equals("subtotal-row") && v.startsWith("after") ) {
                            bSubtotalRowAfter = true;
                            if(bSubRowIndentIndicator)
                                bSubtotalRowIndent = true;                                
                        }    
                        
                    }
                    else if (k.startsWith("subtotal-"))
                    {
                        String sub_k = k.substring(9);
                        if ("row-indent".equals(sub_k))
                        {
                            bSubRowIndentIndicator = v.equals("true");
                            if("true".equals(v) &&  bSubtotalRowAfter){
                              bSubtotalRowIndent = true;
                            }
                        }
                        else {
                          if("row".equals(sub_k) ){
                            if(v.startsWith("before"))
                              bSubtotalRowIndent = false;
                          }
                          else {
                            // is it measure related label property
                            int ind = sub_k.indexOf("label-");
                            // Label keys lose everything up to and including "label-", so
                            // "subtotal-label-color" stores "color" in the subtotal map. Other
                            // subtotal- keys, such as "subtotal-width", go unchanged into the
                            // header map.
                            if (ind >= 0)
                            {
                                sub_k = sub_k.substring(ind + 6);
                                propSubtotalMap.put(sub_k, v);
                            }
                            else  // normal subtotal cell propeerty
                            {
                                propMap.put(k, v);
                            }
                          }
                        }
                    }
                    else if (k.startsWith( "total-"))
                    {
                        // Total keys lose "total-", so "total-color" stores "color" in the level's
                        // subtotal map.
                        propSubtotalMap.put(k.substring(6), v);
                    }
                    else
                    {
                        // Plain keys style the header and also the subtotal cell, unless the
                        // subtotal map already has a value for that key, such as one copied from
                        // the global subtotal label map.
                        propMap.put(k, v);
                        if (propSubtotalMap.get(k) == null)
                        {
                               propSubtotalMap.put(k, v);
                        }
                    }
                }
            }
            // Applied after all level properties are read, so an invalid or missing vertical-align
            // ends up as top.
            applyDefaultVerticalAlignIfAny(propSubtotalMap);  
        }
    }

    /**
     * Builds the field info for one measure and overlays its RowData properties onto that
     * measure's style maps. It must run after the per-measure maps for mindex exist, since it
     * fetches them by index.
     */
    private void overrideMeasureProperties(NodeList measureSections,
                                           Map<String, String> propMap,
                                           Integer mindex)
    {
        XMLElement rowData = (XMLElement)measureSections.item(mindex.intValue());
        NodeList fList = rowData.getChildrenByTagName("Field");
        XDOFieldInfo fldInfo = new XDOFieldInfo("./*");
        mMeasureInfoMap.put(mindex, fldInfo);
        String fieldPath = null;
        if (fList != null && fList.getLength() > 0)
        {
            fieldPath = ((XMLElement)fList.item(0)).getText();
            if (fieldPath != null && fieldPath.length() > 0)
            {
                fldInfo.setFieldPath(fieldPath);
                Map<String, String> fldTypeMap = getModelManager().getFieldTypeMap();
                String type = fldTypeMap.get(fieldPath);
                fldInfo.setFieldType(type);
            }
        }
        // When the RowData has no Field, the first Field anywhere inside the formula supplies the
        // path.
        NodeList formulaList = rowData.getChildrenByTagName("formula");
        NodeList propList = rowData.getChildrenByTagName("Property");
        XMLElement formulaNode = null;
        if (formulaList != null && formulaList.getLength() > 0)
        {
            formulaNode = (XMLElement)formulaList.item(0);
            if (fieldPath == null)
            {
                fList = formulaNode.getElementsByTagName("Field");
                if (fList != null && fList.getLength() > 0)
                {
                    fieldPath = ((XMLElement)fList.item(0)).getText();
                    fldInfo.setFieldPath(fieldPath);
                }
            }
            // measureIndex is 1-based, so measure 0 gets "1".
            formulaNode.setAttribute("measureIndex",
                                     String.valueOf(1 + mindex.intValue()));
            fldInfo.setFormulaNode(formulaNode);
        }
        // With no Property children nothing below runs, so such a measure gets no default right
        // alignment and no alignment sync.
        if (propList != null && propList.getLength() > 0)
        {
            Map<String, String> style = mMeasureStyle.get(mindex);
            Map<String, String> totalColStyle = mMeasureTotalColStyle.get(mindex);
            Map<String, String> subtotalColStyle =
                mMeasureSubtotalColStyle.get(mindex);
            Map<String, String> totalRowStyle = mMeasureTotalRowStyle.get(mindex);
            Map<String, String> subtotalRowStyle = mMeasureSubtotalRowStyle.get(mindex);
            Map<String, String> labelStyle = mMeasureLabelStyle.get(mindex);
            Map<String, String> labelTotalStyle = mMeasureTotalLabelStyle.get(mindex);
            Map<String, String> labelSubtotalStyle =
                mMeasureSubtotalLabelStyle.get(mindex);

            XDODataUtility du = null;
            int len = propList.getLength();
            // Default horizontal alignment for measure cells, used when no text-align property is
            // given or the given one is empty.
            String set_text_align = "right";
            String text_align = null;
            for (int i = 0; i < len; i++)
            {
                String k = ((Element)propList.item(i)).getAttribute("key");
                String v = ((Element)propList.item(i)).getAttribute("value");
                // An underline decoration goes into a data utility that is created on first use.
                // format* keys go to the field's format info. formula, function and
                // totalAggregation keys set the formula, with "total" renamed to "sum".
                if (k.equals("text-decoration") && "underline".equals(v))
                {
                    du = fldInfo.getDataUtility();
                    if (du == null)
                    {
                        du = new XDODataUtility();
                        fldInfo.setDataUtility(du);
                    }
                    du.addProperty(k, v);
                }

                else if (k.startsWith("format") && fldInfo != null)
                {
                    fldInfo.addFormatInfo(k, v);
                }
                else if (k.startsWith("formula") || k.startsWith("function") ||
                         k.startsWith("totalAggregation"))
                {
                    //v may have totalAggregation = 'total'  
                    if ("total".equals(v))
                        v = "sum";
                    if (fldInfo != null)
                    {
                        fldInfo.setFormula(v);
                    }
                }
                else if (k.startsWith("measure"))
                {
                    // In "measure-label-color", "label" sits at index 8, so substring(14) stores
                    // "color". A measure key without "label" is ignored.
                    int ind = k.indexOf("label");
                    if (ind > 0)
                    {
                        labelStyle.put(k.substring(ind + 6), v);
                    }
                }
                else // labels for total/subtotal measures may be redundant
                    if (k.startsWith("total-measure"))
                {
                    int ind = k.indexOf("label");
                    if (ind > 0)
                    {
                        labelTotalStyle.put(k.substring(ind + 6), v);
                    }
                }
                else if (k.startsWith("subtotal-measure"))
                {
                    int ind = k.indexOf("label");
                    if (ind > 0)
                    {
                        labelSubtotalStyle.put(k.substring(ind + 6), v);
                    }
                }
                else
                    if (k.startsWith("total-"))
                    {
                        // "total-row-height" stores "height" in the total row map and
                        // "total-column-width" stores "width" in the total column map; total- keys
                        // naming neither axis are dropped. Subtotal keys follow the same pattern
                        // after their 9-character prefix.
                        String sub_k = k.substring(6);
                        if (sub_k.startsWith("row-"))
                            totalRowStyle.put(sub_k.substring(4), v);
                        else if (sub_k.startsWith("column-"))
                            totalColStyle.put(sub_k.substring(7), v);
                    }
                    else if (k.startsWith("subtotal-"))
                    {
                        String sub_k = k.substring(9);
                        if (sub_k.startsWith("row-"))
                            subtotalRowStyle.put(sub_k.substring(4), v);
                        else if (sub_k.startsWith("column-"))
                            subtotalColStyle.put(sub_k.substring(7), v);
                    }
                    else
                    {
                        // All other keys style the measure cell itself. text-align is remembered
                        // so that the default applies only when it is absent or empty.
                        if("text-align".equals(k) )
                          text_align = v;
                        style.put(k, v);
                    }
            }
            // If text-align is spceified, use the value;
            if(text_align == null || text_align.length() ==0){
              text_align = set_text_align;
              style.put("text-align", text_align);
            }

            //Sync up measure alignment with total/subtotal alignment
            syncAlignmentProperties(style, totalRowStyle);
            syncAlignmentProperties(style, subtotalRowStyle);
            syncAlignmentProperties(style, totalColStyle);
            syncAlignmentProperties(style, subtotalColStyle);
            
            /* Mark  !important if text-align is used with measure to override text-align total etc */
            String hAlign = style.get("text-align");
            // The syncs above run before the measure's own value gets " !important", because
            // syncAlignmentProperties appends that suffix itself to what it reads. With text-align
            // "center", total maps lacking a valid alignment get "center !important", and so does
            // the measure style.
            if(XDOUtil.isTextAlignProperty(hAlign))
                style.put("text-align", hAlign + " !important");
            String vAlign = style.get("vertical-align");
            if(XDOUtil.isVerticalAlignProperty(vAlign))
                style.put("vertical-align", vAlign + " !important");
        }
        
    }
    
  
    
    /**
     * Copies the source's valid text-align and vertical-align, with " !important" appended, into
     * the target only where the target lacks a valid value of its own. A null source does nothing;
     * the target must not be null.
     */
    private void syncAlignmentProperties(Map<String, String> styleMap, Map<String, String> targetStyleMap)
    {
      if (styleMap !=  null)
      {  
        String hAlign = styleMap.get("text-align");
        if(XDOUtil.isTextAlignProperty(hAlign) )
        {
            hAlign = hAlign + " !important";
            String tgtAlign =  targetStyleMap.get("text-align");
            if (!XDOUtil.isTextAlignProperty(tgtAlign))
                targetStyleMap.put("text-align", hAlign);
        }
         String vAlign =  styleMap.get("vertical-align");
         if (XDOUtil.isVerticalAlignProperty(vAlign))
         {
            vAlign = vAlign + " !important";
            String tgtAlign =  targetStyleMap.get("vertical-align");
            if (!XDOUtil.isVerticalAlignProperty(tgtAlign))
                targetStyleMap.put("vertical-align", vAlign);
          
         }
      }
    }

    /**
     * Must run before collectModelProperties. It fills the style maps through
     * initCrosstabStyleSection and then assigns the row, column and measure field-info maps from
     * populateSection, passing the tree-decoration element to each call.
     */
    private Element buildCrosstabStyleSection(Element crosstab) throws XDOEngineException
    {
        initCrosstabStyleSection(crosstab);
        Element styleSection = mXslDoc.createElement("tree-decoration");

        NodeList nl = ((XMLElement)crosstab).getChildrenByTagName("Property");

        // The decorator elements and tiles are built only when the crosstab has its own Property
        // children. Each tile is styled from one global map, with ".R", ".RL", ".C" and ".CL"
        // passed for the total row, row label, total column and column label tiles.
        if (nl != null && nl.getLength() > 0)
        {
            Element globalDecor = mXslDoc.createElement("decorator");
            mGlobalDecor = globalDecor;
            styleSection.appendChild(globalDecor);
            Element rowDecor = mXslDoc.createElement("row-decorator");
            styleSection.appendChild(rowDecor);
            Element rowLabelDecor = mXslDoc.createElement("row-label-decorator");
            styleSection.appendChild(rowLabelDecor);

            Element colDecor = mXslDoc.createElement("col-decorator");
            styleSection.appendChild(colDecor);
            Element colLabelDecor = mXslDoc.createElement("col-label-decorator");
            styleSection.appendChild(colLabelDecor);

            Element globalTile = mXslDoc.createElement("tile");
            globalDecor.appendChild(globalTile);
            Element rowTile = mXslDoc.createElement("tile");
            rowDecor.appendChild(rowTile);
            Element rowLabelTile = mXslDoc.createElement("tile");
            rowLabelDecor.appendChild(rowLabelTile);
            Element colTile = mXslDoc.createElement("tile");
            colDecor.appendChild(colTile);
            Element colLabelTile = mXslDoc.createElement("tile");
            colLabelDecor.appendChild(colLabelTile);

            mDecor.applyRCTotalProperties(mGlobalStyle, globalTile);
            mDecor.applyRTotalProperties(mGlobalTotalRowStyle, rowTile, ".R");
            mDecor.applyRTotalProperties(mGlobalTotalRowLabelStyle, rowLabelTile, ".RL");
            mDecor.applyCTotalProperties(mGlobalTotalColStyle, colTile, ".C");
            mDecor.applyCTotalProperties(mGlobalTotalColLabelStyle,colLabelTile, ".CL");
        }
        NodeList rowLabels = crosstab.getElementsByTagName("RowLabels");
        // The first Row child is the section element for rows. The section is populated only when
        // RowLabels exist; otherwise mRowFieldInfoMap keeps its previous value.
        Element row = (Element)((XMLElement)crosstab).getChildrenByTagName("Row").item(0);
        if (rowLabels != null && rowLabels.getLength() > 0)
            mRowFieldInfoMap = populateSection(row, rowLabels, "row-section", styleSection);

        NodeList colLabels = crosstab.getElementsByTagName("ColLabels");
        Element col =
            (Element)((XMLElement)crosstab).getChildrenByTagName("Column").item(0);
        if (colLabels != null && colLabels.getLength() > 0)
            mColFieldInfoMap = populateSection(col, colLabels, "col-section", styleSection);

        // Measures need both a DataValues element and at least one RowData. Otherwise a warning is
        // logged, and mMeasureInfoMap keeps the entries overrideMeasureProperties put there.
        NodeList crosstabMeasure = crosstab.getElementsByTagName("DataValues");
        NodeList measureItems = crosstab.getElementsByTagName("RowData");
        if (crosstabMeasure != null && crosstabMeasure.getLength() > 0 &&
            measureItems.getLength() > 0)
        {
            Element parent = (Element)crosstabMeasure.item(0);
            mMeasureInfoMap =
                    populateSection(parent, measureItems, "measure-section", styleSection);

        }
        else
        {
            sLog.warning("Crosstab Modeler has no measures!");
        }

        return styleSection;
    }

    /**
     * Gathers the select paths of all column, row and measure field infos, records the longest per
     * axis, and returns the longest overall. It also sets mModelInstanceContextPath to the common
     * path of all row and column selects. With no row or column fields it uses the single measure
     * select, or the common path of all measure selects. A null design node returns null after a
     * warning.
     */
    private String collectModelProperties(XMLElement designNode) throws XDOEngineException
    {

        if (designNode == null)
        {
            sLog.warning("Design Node if null for generateModel()!");
            return null;
        }

        List<String> allRowColFieldPaths = new ArrayList<String>();
        List<String> colFields = new ArrayList<String>();
        String sel = "";
        // Example: a column select "/D/G", a row select "/D/G/R" and a measure select "/D/G/R/M"
        // give mLongestColCtxPath "/D/G", mLongestRowCtxPath "/D/G/R", mLongestMeasureCtxPath
        // "/D/G/R/M", and a result of "/D/G/R/M". On a tie the earlier axis is kept, since a later
        // path must be strictly longer.
        if (mColFieldInfoMap != null && mColFieldInfoMap.size() > 0)
        {
            String sel0 = "";
            for (Map.Entry<Integer, XDOFieldInfo> ent : mColFieldInfoMap.entrySet())
            {
                String sel01 = ent.getValue().getSelect();
                if (sel01 != null && sel01.length() > sel0.length())
                {
                    sel0 = sel01;
                }
                colFields.add(ent.getValue().getFieldName());
                allRowColFieldPaths.add(sel01);
            }
            sel = sel0;
            mLongestColCtxPath = sel0;
        }

        List<String> rowFields = new ArrayList<String>();
        if (mRowFieldInfoMap != null)
        {
            String sel0 = "";
            for (Map.Entry<Integer, XDOFieldInfo> ent : mRowFieldInfoMap.entrySet())
            {
                String sel01 = ent.getValue().getSelect();
                allRowColFieldPaths.add(sel01);
                if (sel01 != null && sel01.length() > sel0.length())
                {
                    sel0 = sel01;
                }
                rowFields.add(ent.getValue().getFieldName());
            }
            if (sel0.length() > sel.length())
                sel = sel0;
            mLongestRowCtxPath = sel0;
        }

        List<String> measureFields = new ArrayList<String>();
        List<String> measureFieldPaths = new ArrayList<String>();
        if (mMeasureInfoMap != null)
        {
            String sel0 = "";
            for (Map.Entry<Integer, XDOFieldInfo> ent : mMeasureInfoMap.entrySet())
            {
                String sel01 = ent.getValue().getSelect();
                if (sel01 != null && sel01.length() > sel0.length())
                {
                    sel0 = sel01;
                }
                measureFieldPaths.add(sel01);
                XDOFieldInfo fldInfo = ent.getValue();
                measureFields.add(fldInfo.getFieldName());
            }
            if (sel0.length() > sel.length())
                sel = sel0;
            mLongestMeasureCtxPath = sel0;
        }
        // With no row or column selects, a single measure select becomes the context path as is,
        // while several go through extractMaxCommonPath.
        if (allRowColFieldPaths.size() == 0)
        {
            if (measureFieldPaths.size()==1)
            {
               mModelInstanceContextPath = measureFieldPaths.get(0);
            }
            else
            {
                mModelInstanceContextPath =
                    XDOUtil.extractMaxCommonPath(measureFieldPaths);
            }
        }
        else
        {
            mModelInstanceContextPath =
                    XDOUtil.extractMaxCommonPath(allRowColFieldPaths);
        }

        return sel;
    }

    /**
     * Returns the select attribute of every binding descendant under every sectionName element, in
     * document order. The list is empty when there are no such sections or bindings.
     */
    static List<String> getRepeatWithBindingPaths(XMLElement designNode, String sectionName)
    {
        List<String> paths = null;
        NodeList rli = designNode.getElementsByTagName(sectionName);
        if (rli != null)
        {
            paths = new ArrayList<String>();
            for (int i = 0; i < rli.getLength(); i++)
            {
                NodeList bli = ((XMLElement)rli.item(i)).getElementsByTagName("binding");
                for (int j = 0; j < bli.getLength(); j++)
                {
                    paths.add(((XMLElement)bli.item(j)).getAttribute("select"));
                }
            }
        }
        return paths;
    }

    /**
     * Leaves the context path alone when the crosstab has fewer than two row and column bindings
     * in total. Otherwise the path may be recomputed with deriveMaximalCommonContextPath. That
     * happens when its only slash is the leading one, such as "/DATA", and the first row binding
     * (or the first column binding if there are no row bindings) contains it. With exactly one row
     * binding the column bindings are used; otherwise the list that binding came from is used,
     * minus that first binding.
     */
    static String adjustContextPath(XMLElement designNode, String contextPath)
    {
        String ctxPath = contextPath;
        List<String> bindingFields = getRepeatWithBindingPaths(designNode, "RowLabels");
        List<String> colBindingFields = getRepeatWithBindingPaths(designNode, "ColLabels");
        int rowCnt = bindingFields != null ? bindingFields.size() : 0;
        int colCnt = colBindingFields != null ? colBindingFields.size() : 0;

        if ((rowCnt + colCnt) < 2)
        {
            return contextPath;
        }
        int lastIndex = contextPath.lastIndexOf("/");
        if (bindingFields == null || bindingFields.size() == 0)
        {
            bindingFields = colBindingFields;
        }
        String fldPath = bindingFields.get(0);

        if (lastIndex == 0 && bindingFields != null && bindingFields.size() > 0 &&
            fldPath.contains(contextPath) && (rowCnt + colCnt) > 1)
        {
            if (rowCnt == 1)
                bindingFields = colBindingFields;
            else
                bindingFields.remove(fldPath);
            ctxPath = XDOUtil.deriveMaximalCommonContextPath(bindingFields);
        }
        return ctxPath;
    }


    /**
     * Order matters here. A first context path comes from the design's bindings,
     * buildCrosstabStyleSection may replace it for HTML renders, and collectModelProperties
     * replaces it with the common field path. adjustContextPath then refines it before the
     * instance select and tree model are built. An empty longest select returns null and no model;
     * otherwise the fragment holds the style section followed by the tree model.
     */
    public XMLDocumentFragment createHypercubeModel(XMLElement designNode) throws XDOEngineException
    {
        mModelInstanceContextPath = XDOUtil.deriveBindingContextPath(designNode); 
        Element styleSection = buildCrosstabStyleSection(designNode);
        String sel0 = collectModelProperties(designNode);
        if (sel0 == null || sel0.length() == 0)
            return null;
        mModelInstanceContextPath =
                adjustContextPath(designNode, mModelInstanceContextPath);
        mModelInstanceSelect = makeTreeModelInstancePath(designNode);
        Element treeModel = makeHypercubeModel(mModelInstanceSelect);
        XMLDocumentFragment docFrag = mXslDoc.createDocumentFragment();
        docFrag.appendChild(styleSection);
        docFrag.appendChild(treeModel);
        return docFrag;
    }

    /**
     * Builds the style state and appends a tree model whose context argument is the longest field
     * select, without adjusting the instance context path.
     */
    public void attachHypercubeModel(XMLElement designNode, Element parent) throws XDOEngineException
    {
        buildCrosstabStyleSection(designNode);
        String sel = collectModelProperties(designNode);
        parent.appendChild(makeHypercubeModel(sel));
    }

    /**
     * Like attachHypercubeModel, but returns a fragment that declares the ctxSet variable on the
     * longest select ahead of the tree model.
     */
    public XMLDocumentFragment generateXslModel(XMLElement designNode) throws XDOEngineException
    {
        buildCrosstabStyleSection(designNode);
        String sel = collectModelProperties(designNode);
        XMLDocumentFragment docFrag = createXslFragment(sel);
        return docFrag;
    }

    /**
     * Returns the value of the first Property whose key is "id" and removes that Property from the
     * item, so later Property scans of this element no longer see it. Returns "" when there is no
     * such Property.
     */
    private String fetchId(XMLElement item)
    {
        NodeList li = item.getChildrenByTagName("Property");
        String id = "";
        if(li != null){
           int len = li.getLength();
           for(int i=0; i < len; i++){
            String k = ((Element)li.item(i)).getAttribute("key");
               if("id".equals(k)){
                  id =  ((Element)li.item(i)).getAttribute("value");
                   item.removeChild(li.item(i));
                   return id;
               }
           }
            return id;
        }else
        return id;
        
    }
    
    /**
     * Make model content and adjust predicate wrt filter.  
     */
    public XMLDocument generateModel(XMLElement designNode) throws XDOEngineException
    {
        if (designNode == null)
        {
            return null;
        }
        // The id attribute wins. Only when it is missing or empty is an id Property used, and that
        // Property is removed from the design.
        String modelId = designNode.getAttribute("id");
        if(modelId== null || modelId.length()==0){
            String id = fetchId(designNode);
            modelId = id;
        }
        setModelID(modelId);
        // A design node that is neither an XDOCrosstab nor an element tagged crosstab is replaced
        // by its first Crosstab descendant.
        String tag = designNode.getTagName().toLowerCase();
        if (!(designNode instanceof XDOCrosstab) && !tag.equals("crosstab"))
            designNode =
                    (XDOCrosstab)designNode.getElementsByTagName("Crosstab").item(0);
        // The style section, field collection and context adjustment come first, because the
        // predicate map and the rowless context update below take the adjusted path as input.
        Element styleSection = buildCrosstabStyleSection(designNode);
        collectModelProperties(designNode);
        mModelInstanceContextPath =
                adjustContextPath(designNode, mModelInstanceContextPath);
        Map<String, String> fldTypeMap = mModelMgr.getFieldTypeMap();
        //XML Data source/xslt
        if (mModelContext.getRenderType() ==
            TagDef.XML_DATA && mFilterPath != null)
        {
            //check for predicate overrides
            mPredMap =
                    XDOFilterHelper.makePredicateMap(mFilterPath, mFilterValue, fldTypeMap,
                                                     mModelInstanceContextPath);
        }
        // Filter predicates are built only for XML_DATA rendering with a filter path; every other
        // case starts from an empty map. Entries from derivePredicateMap then extend that map or
        // override it key by key.
        if (mPredMap == null)
            mPredMap = new HashMap<String, String>();

        //below can override predicates with summary property from filter
        Map<String, String> predMap2 =
            XDOFilterHelper.derivePredicateMap(designNode, fldTypeMap);
        if (predMap2 != null)
           mPredMap.putAll(predMap2);
        // With no row or column levels, the context path is updated with the filter path before
        // the instance select and stylesheet are built.
        if (m_rcnt + m_ccnt == 0)
        {
            mModelInstanceContextPath =
                    XDOFilterHelper.getUpdatedContextPath(mModelInstanceContextPath,
                                                          mFilterPath);
        }
        mModelInstanceSelect = makeTreeModelInstancePath(designNode);
        makeModelInstanceContext(mModelInstanceContextPath);
        createXSL(mModelInstanceSelect);
        // The returned document holds the xml-stylesheet instruction first, then a root element
        // named after the design tag that contains an imported copy of the style section. The
        // stylesheet itself stays in mXslDoc.
        Element root = mDomDoc.createElement(designNode.getTagName());
        mDomDoc.appendChild(root);
        Node imported = mDomDoc.importNode(styleSection, true);
        root.appendChild(imported);
        String piTag = "xml-stylesheet";
        String piVal = "type=\"text/xsl\" href=\"model_presenter.xsl\"";
        ProcessingInstruction pi = mDomDoc.createProcessingInstruction(piTag, piVal);
        mDomDoc.insertBefore(pi, root);

        mDecor.populateTableStyle();

        return mDomDoc;

    }

    /**
     * Returns whatever the last build method assigned, such as the adjusted path after
     * generateModel.
     */
    @Override
    public String getModelInstanceContextPath()
    {
        return mModelInstanceContextPath;
    }

    /**
     * Like generateModel, but applies the generated stylesheet to the given data stream and
     * appends the result under the root, after the style section. A null design logs and returns
     * null, while null data throws. It skips collectModelProperties and adjustContextPath and uses
     * the longest select across columns, rows and measures as the stylesheet context instead.
     */
    public XMLDocument generateModel(XMLElement designNode,
                                     InputStream dataModel) throws XDOEngineException
    {
        if (designNode == null)
        {
            sLog.severe("Design Node if null for generateModel()!");
            return null;
        }
        if (dataModel == null)
        {
            throw new XDOEngineException("Data source if null for generateModel()!");
        }
        Element styleSection = buildCrosstabStyleSection(designNode);

        List<String> colFields = new ArrayList<String>();
        // Model instance context path
        String sel = "";
        if (mColFieldInfoMap != null && mColFieldInfoMap.size() > 0)
        {
            for (Map.Entry<Integer, XDOFieldInfo> ent : mColFieldInfoMap.entrySet())
            {
                String sel0 = ent.getValue().getSelect();
                if (sel0 != null && sel0.length() > sel.length())
                {
                    sel = sel0;
                }
                colFields.add(ent.getValue().getFieldName());
            }
        }

        List<String> rowFields = new ArrayList<String>();
        for (Map.Entry<Integer, XDOFieldInfo> ent : mRowFieldInfoMap.entrySet())
        {
            String sel0 = ent.getValue().getSelect();
            if (sel0 != null && sel0.length() > sel.length())
            {
                sel = sel0;
            }
            rowFields.add(ent.getValue().getFieldName());
        }

        List<String> measureFields = new ArrayList<String>();
        String func = null;
        String measureFld = null;
        for (Map.Entry<Integer, XDOFieldInfo> ent : mMeasureInfoMap.entrySet())
        {
            String sel0 = ent.getValue().getSelect();
            if (sel0 != null && sel0.length() > sel.length())
            {
                sel = sel0;
            }
            XDOFieldInfo fldInfo = ent.getValue();
            measureFields.add(fldInfo.getFieldName());
            func = fldInfo.getFuncName();
            measureFld = fldInfo.getFieldName();
        }

        mModelContext.getContextRoot();
        createXSL(sel);
        Element root = mDomDoc.createElement(designNode.getTagName());
        mDomDoc.appendChild(root);
        Node imported = mDomDoc.importNode(styleSection, true);
        root.appendChild(imported);
        String piTag = "xml-stylesheet";
        String piVal = "type=\"text/xsl\" href=\"model_presenter.xsl\"";
        ProcessingInstruction pi = mDomDoc.createProcessingInstruction(piTag, piVal);
        mDomDoc.insertBefore(pi, root);
        // The transform result is adopted into mDomDoc so that it can be appended under the root
        // element.
        XMLDocumentFragment result =
            XDOXsltHelper.transform(mXslDoc, dataModel);
        mDomDoc.adoptNode(result);
        root.appendChild(result);
        mDecor.populateTableStyle();
        return mDomDoc;
    }


    protected void initGlobalProperties(NodeList nl, Element globalTile, Element rowTile,
                                        Element colTile)
    {

        mDecor.applyRCTotalProperties(mGlobalStyle, globalTile);
    }

    /**
     * Attaches a section node and its first loop to the cube node and places the grand total label
     * according to the "total-row" or "total-column" value stored by classifyProperties. If the
     * placement is missing or "none", the loop goes under dimD0, which joins the cube only for
     * XML_DATA. For XML_DATA with a loop, a separate node holding the label goes before dimD0 when
     * the placement starts with "before", and after it otherwise. In every other case the label is
     * appended to dimD0, which joins the cube for XML_DATA or HTML.
     */
    private void addGrandTotal(Element cubeNode, Element dimD0,
                               Element firstLoop, boolean isRow)
    {
        String totalLabel = getGrandTotalLabel(isRow);
        // A row grand total on a crosstab without row levels needs no separate row label, whatever
        // the placement.
        if (isRow && (m_rcnt == 0))
            bNeedTotalRowLabel = false;
        Map<String, String> globalTotalStyleMap =
            isRow ? mGlobalTotalRowStyle : mGlobalTotalColStyle;
        String totalDir = isRow ? "total-row" : "total-column";
        String total_placement = globalTotalStyleMap.get(totalDir);
        XMLElement label = (XMLElement)createElement("label");
        label.addText(totalLabel);
        if (total_placement == null || total_placement.equals("none"))
        {
            if (firstLoop != null)
                dimD0.appendChild(firstLoop);
            if (mModelContext.getRenderType() == TagDef.XML_DATA)
                cubeNode.appendChild(dimD0);
        }
        //corresponding measure header values for PivotTable
        //"triplicate" measure labels only for PivotTable model (with rows/cols)
        else if (firstLoop != null &&
                 mModelContext.getRenderType() == TagDef.XML_DATA)
        {
            Element d0 = createElement(D[0]);
            dimD0.appendChild(firstLoop);
            d0.appendChild(label);
            if (total_placement.startsWith("before"))
            {
                cubeNode.appendChild(d0);
                cubeNode.appendChild(dimD0);
            }
            else
            {
                cubeNode.appendChild(dimD0);
                cubeNode.appendChild(d0);
            }
        }
            else
            {
                if (   (mModelContext.getRenderType() == TagDef.XML_DATA)
                    || (mModelContext.getRenderType() == TagDef.HTML))
                    cubeNode.appendChild(dimD0);
                dimD0.appendChild(label);
            }

    }

    /**
     * Builds the tree-model element in order: an optional ctxSet variable, grandtotal, and a
     * decorator with an empty label. Then comes the row cube with its loops and grand total, and
     * last the column cube with a global measure node, loops or rowless measures, and its grand
     * total. It reads the field-info maps, level counts and mModelInstanceContextPath, so the
     * style section and context path must be prepared first.
     */
    public Element makeHypercubeModel(String ctxPath)
    {
        Element tree_model = createElement("tree-model");
        XMLElement var = null;
        // Only render types other than HTML and XML_DATA declare ctxSet here, after rule-filter
        // predicates are removed from the path. An empty or null filtered path leaves the variable
        // out.
        if (mDecor.getRenderType() != TagDef.HTML && mDecor.getRenderType()
           != TagDef.XML_DATA )
        {
            var = (XMLElement)createXslElement("variable", "name", "ctxSet");
            //remove predicate based on rule filters, if any
            ctxPath = getFilteredContextPath(ctxPath);

            if (ctxPath != null && ctxPath.length() > 0)
            {
                var.setAttribute("select", ctxPath);
                tree_model.appendChild(var);
                mCurrContextPath = mModelInstanceContextPath;
            }
        }
        Element gtotal = createElement("grandtotal");
        tree_model.appendChild(gtotal);
        Element decor = createElement("decorator");
        tree_model.appendChild(decor);
        Element lbl = createElement("label");
        decor.appendChild(lbl);
        Element rowCubeNode = createElement(RCUBE[0]);
        String row_total = getGrandTotalLabel(true);
        // For renders other than XML_DATA the section node goes under the cube at once; for
        // XML_DATA, addGrandTotal decides where it goes.
        Element rD0 = makeSectionNode(mRowFieldInfoMap, rowCubeNode, "row-section",
                                      row_total);
        //hierarchical row data
        if (mModelContext.getRenderType() != TagDef.XML_DATA)
            rowCubeNode.appendChild(rD0);
        tree_model.appendChild(rowCubeNode);
       
        // The instance context is rebuilt from the current path before makeForEach, which hands it
        // to ModelingService.makeForEach.
        makeModelInstanceContext(mModelInstanceContextPath);
        Element firstLoop = makeForEach(0, rD0, mRowFieldInfoMap, true);
        if (firstLoop != null && mModelContext.getRenderType() != TagDef.XML_DATA)
            rD0.appendChild(firstLoop);
        addGrandTotal(rowCubeNode, rD0, firstLoop, true);
        //hierarchical column data
        Element colCubeNode = createElement(CCUBE[0]);

        String col_total = getGrandTotalLabel(false);
        Element cD0 = makeSectionNode(mColFieldInfoMap, colCubeNode, "col-section",
                                      col_total);

        if (mModelContext.getRenderType() != TagDef.XML_DATA)
            colCubeNode.appendChild(cD0);

        tree_model.appendChild(colCubeNode);

        Element firstColLoop = null;
        String rel_ctx_path = var != null ? "$ctxSet" : mModelInstanceContextPath;
        rel_ctx_path = "$ctxSet"; //always use the variable from global template 

        // The global node under the column section receives a measure built from $ctxSet and the
        // current context path.
        Element globalNode = createElement("global");
        cD0.appendChild(globalNode);
        String currCtx = mModelInstanceContextPath;
        //strip the predictive part from context path
        if (mModelContext.getRenderType() == TagDef.XML_DATA)  {           
            // For XML_DATA the predicate is stripped, so "/D/G[@x=1]" becomes "/D/G". A bracket at
            // index 0 is left in place.
            int predictIndex = currCtx.indexOf("[");
            if (predictIndex > 0)
                currCtx = currCtx.substring(0, predictIndex);
        }
        mModelInstanceContext.makeMeasure(globalNode, rel_ctx_path, currCtx, false, 0);
        //For rowless/colless P.T. may need to calculate/insert measures
        if (m_ccnt + m_rcnt == 0 &&
            mModelContext.getRenderType() == TagDef.XML_DATA)
        {
            // With no row or column levels under XML_DATA, each measure with a formula gets an m
            // element under the column section. It holds the evaluated expression when there is
            // one; otherwise an expr with the formula's literal text; otherwise a value-of for its
            // Field path relative to $ctxSet[1].
            for (int k = 0; k < m_mcnt; k++)
            {
                XDOFieldInfo fldInfo = mMeasureInfoMap.get(new Integer(k));
                XMLElement formulaNode = fldInfo.getFormulaNode();
                     
                if (formulaNode != null)
                {
                    Element expr =
                        XDOFormulaHelper.evaluateFormulaExpression(mXslDoc,  formulaNode, mModelInstanceContextPath,
                                                rel_ctx_path, null);
                    Element m = createElement("m");
                    cD0.appendChild(m);
                    if (expr != null)
                    {
                        m.appendChild(expr);
                    }

                    else
                    {
                        expr = createElement("expr");
                        m.appendChild(expr);
                     
                        NodeList li = formulaNode.getChildrenByTagName("literal");
                        String txt = "";
                        if (li != null && li.getLength() > 0)
                        {
                            XMLElement lit = (XMLElement)li.item(0);
                            txt = lit.getText();
                        }
                        if (txt.length() > 0)
                            ((XMLElement)expr).addText(txt);
                        
                        else  //select atomic field value
                        {
                            li = formulaNode.getChildrenByTagName("Field");
                            if (li != null && li.getLength() > 0)
                            {
                                XMLElement fld = (XMLElement)li.item(0);
                                txt = fld.getText();
                                // When the second offset is empty, nothing is added. Otherwise the
                                // select is $ctxSet[1] followed by the second offset if the first
                                // offset is empty. If the first offset is not empty, it is
                                // $ctxSet[1] followed by "/", the first offset, and the second
                                // offset without its leading character.
                                String[] results = XDOUtil.pathDifferenceOffsets(mModelInstanceContextPath, txt);
                                if (results[2].length() > 0)
                                {
                                    String str2 = results[2];
                                    
                                    if (results[1].length() == 0)
                                        expr.appendChild(createXslElement("value-of",
                                                                          "select",
                                                                          rel_ctx_path + "[1]" + str2));
                                    else
                                    {
                                        String offset = "/" + results[1] + str2.substring(1);
                                        expr.appendChild(createXslElement("value-of",
                                                                          "select",
                                                                          rel_ctx_path + "[1]" + offset));
                                    }
                                    
                                }
                            }
                        }

                    }
                }
            }
        }

        
        else
        {
            //hierarchical column data
            firstColLoop = makeForEach(0, cD0, mColFieldInfoMap, false);
            if (firstColLoop != null && mModelContext.getRenderType() != TagDef.XML_DATA
                )
                cD0.appendChild(firstColLoop);
        }
        // In the rowless XML_DATA case firstColLoop stays null, so addGrandTotal takes one of its
        // branches that need no loop.
        addGrandTotal(colCubeNode, cD0, firstColLoop, false);

        return tree_model;

    }

    /**
     * Builds the for-each for a level through ModelingService, using the shared instance context
     * and the axis flag.
     */
    @Override
    protected Element makeForEach(int level, Element currDim, Map<Integer, XDOFieldInfo> infoMap,
                                  boolean isRow)
    {
        return ModelingService.makeForEach(level, currDim, isRow,
                                                  mModelInstanceContext);
    }


    /**
     * Sets the context root and puts a ctxSet variable selecting ctxPath together with the tree
     * model in one fragment, so the model's references to $ctxSet have a declaration beside them.
     */
    protected XMLDocumentFragment createXslFragment(String ctxPath)
    {
        DocumentFragment docFrag = getDocument().createDocumentFragment();
        Element var = createXslElement("variable");
        var.setAttribute("name", "ctxSet");
        var.setAttribute("select", ctxPath);
        setContextRoot(ctxPath);
        docFrag.appendChild(var);
        docFrag.appendChild(makeHypercubeModel(ctxPath));
        return (XMLDocumentFragment)docFrag;
    }

    /**
     * Builds an XSLT 2.0 stylesheet in mXslDoc whose root template contains the tree model.
     */
    protected XMLDocument createXSL(String ctxPath)
    {
        // template for presentation
        Element xslTop = createXslElement("stylesheet", "version", "2.0");
        // HTML and selector renders also get the global parameters from XslTemplateFactory.
        if (mModelContext.getRenderType() == TagDef.HTML  ||
             mModelContext.getRenderType() == TagDef.HTML_SELECTOR)
        {
            XMLDocument xslDoc = (XMLDocument)xslTop.getOwnerDocument();
            XslTemplateFactory factory = new XslTemplateFactory(xslDoc);
            factory.createGlobalParameters(xslTop);
        }
        Element template = createXslElement("template", "match", "/");                 
        // mCurrContextPath is reset to the instance path before the model is built.
        mCurrContextPath = mModelInstanceContextPath;       
        Element tree_model = makeHypercubeModel(ctxPath);
        template.appendChild(tree_model);
        mXslDoc.appendChild(xslTop);
        // For XML_DATA the template is kept in mMainTemplate instead of being attached, so at this
        // point the stylesheet holds no root template.
        if (mModelContext.getRenderType() != TagDef.XML_DATA)
            xslTop.appendChild(template);
        else
            mMainTemplate = template;
        XslDataCubePresenter.setNamespaces(xslTop);
        return mXslDoc;
    }
            
    /**
     * Sums widths over the level tree. Each child tagged TagDef.D[level] that has v children
     * contributes its own recursive width at the next level, and each child without v contributes
     * mAggrWidthSubtotal. A node with no such children contributes mAggrWidthMeasure. Example:
     * with two children, the first having v children but none at the next level and the second
     * having no v, the result is mAggrWidthMeasure + mAggrWidthSubtotal.
     */
    int evaluateWidth(XMLElement elem, int level)
    {
        NodeList nl = elem.getChildrenByTagName(TagDef.D[level]);
        int cum = 0;
        if (nl != null && nl.getLength() > 0)
        {
            int len = nl.getLength();
            for (int i = 0; i < len; i++)
            {
                XMLElement child = (XMLElement)nl.item(i);
                NodeList vl = child.getChildrenByTagName("v");
                if (vl != null && vl.getLength() != 0)
                {
                    cum += evaluateWidth(child, level + 1);
                }
                else
                {
                    cum += mAggrWidthSubtotal;
                }
            }
        }
        else
        {
            cum += mAggrWidthMeasure;
        }
        return cum;
    }

    @Override
    protected String deriveLeafField(String ctx)
    {
        return "";
    }

    @Override
    void generateColumnWidths(Element table)
    {
    }
}
