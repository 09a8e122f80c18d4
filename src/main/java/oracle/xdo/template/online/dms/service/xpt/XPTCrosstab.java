/*
 * Builds a crosstab (pivot table) template model from an XML element: the row headers, column
 * headers and measure items it finds, the total and subtotal settings read from its attributes,
 * and the CSS style classes and FO attribute maps that renderers read through the CrosstabTemplate
 * getters. Every constructor runs __init. __init calls init to build the header and measure
 * objects and their field IDs. It then calls processProperties to seed and classify the total and
 * subtotal attributes and create the measure classes. Last, it settles the display modes, the
 * per-level subtotal flags, the subtotal label styles, the item classes and, for non-interactive
 * rendering only, the FO attribute lists. All of this state lives in fields and is filled once.
 * The getters return those fields directly, so callers share the same lists and maps.
 */
package oracle.xdo.template.online.dms.service.xpt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Logger;

import oracle.xdo.template.online.dms.api.DataQueryRequest;
import oracle.xdo.template.online.dms.api.internal.CrosstabTemplate;
import oracle.xdo.template.online.dms.api.internal.ReportTemplate;
import oracle.xdo.template.online.dms.api.internal.Template;
import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.DMSLoggerManager;
import oracle.xdo.template.online.dms.common.internal.CSSStyleClass;
import oracle.xdo.template.online.dms.common.internal.DataFormatter;
import oracle.xdo.template.online.dms.formula.ExpressionHandler;
import oracle.xdo.template.online.dms.util.DMSDataUtil;
import oracle.xdo.template.online.dms.util.DMSXmlUtil;
import oracle.xml.parser.v2.XMLElement;

/**
 * Crosstab template whose fields are all filled during construction and only read afterwards.
 * bRenderInteractive decides whether the FO attribute lists are built.
 */
public class XPTCrosstab extends XPTGrid implements CrosstabTemplate
{
  /**
   * Used only by the ReportTemplate constructor, to log a failure of __init as a warning.
   */
  protected static Logger sLog = DMSLoggerManager.getLogger("oracle.xdo.template.online.dms.service.xpt");
  /**
   * Accepted values for the total-row, total-column, subtotal-row and subtotal-column attributes.
   * __init replaces any other value, or a missing one, with "none".
   */
  static Set<String> mDisplayOptions = new HashSet<String>();
  /**
   * Maps each accepted display string to its SUBTOTAL constant, for subtotalRow and
   * subtotalColumn. It holds the same seven keys as mDisplayOptions.
   */
  static Map<String, SUBTOTAL> mDisplayOptionMap;
  /* Measure header display mode */
  private String mMeasureHeaderDisplay = "none";
  /**
   * One entry per measure item, in XML order, holding renderInteger() of that measure's formula
   * binding. It stays null when the crosstab has no measure items.
   */
  boolean mIntMeasureIndicators[] = null;
  /**
   * Set in init when measure items exist: true if there is more than one measure or there are no
   * column headers. It also sets mMeasureHeaderDisplay to "horizontal" or "none".
   */
  boolean bShowMeasureHeader = false;
  /**
   * Replaced in processProperties with ".T" followed by mID. Every generated CSS class is scoped
   * by this value, and getCSSClass returns it without the leading dot.
   */
  String mClassID   = ".T";
  /**
   * Per-measure formatters, built in __init in measure order. The row and column lists below are
   * filled header by header in poupulateHeaderInfo and stay null when that axis has no headers.
   */
  List<DataFormatter> mDataFormatters = null;
  List<DataFormatter> mRowDataFormatters = null;
  List<DataFormatter> mColumnDataFormatters = null;
  /**
   * Holds every style class generated for this crosstab. The row and column lists hold the same
   * CSSStyleClass objects as the subtotal .RT and .CT entries of this list, so a property removed
   * through one list is removed from the shared object.
   */
  List<CSSStyleClass> mStyleClasses  = new ArrayList<CSSStyleClass>();
  List<CSSStyleClass> mColumnStyleClasses  = new ArrayList<CSSStyleClass>();
  List<CSSStyleClass> mRowStyleClasses  = new ArrayList<CSSStyleClass>();

  /**
   * Filled from getNonCSSAttributes in classifyProperties, then split into the total and subtotal
   * maps or into mUnclassifiedAttributes.
   */
  Map<String, String>         mNonGlobalCSSAttributes = null;
  /**
   * Receives every attribute that classifyProperties does not match, including the display
   * switches total-row, total-column, subtotal-row and subtotal-column that __init reads.
   */
  Map<String, String>         mUnclassifiedAttributes  = new TreeMap<String, String>();
  /**
   * Holds the global CSS attributes whose names start with border, padding or margin. It seeds the
   * total, subtotal, header and measure-label styles and is returned as the table style.
   */
  Map<String, String>         mGlobalBorderAttributes  = new TreeMap<String, String>();
  /// The label texts of all the Measures
  List<String>                mMeasureLabelTextList = null;
  /**
   * True for the two BusinessContext constructors and false for the ReportTemplate one, which is
   * the only path that builds the FO attribute lists.
   */
  boolean                     bRenderInteractive    = false;  
  
  /// The following pertain to the Subtotal labels for all the Measures
  List<String>                mSubtotalMeasureLabelTextList = null;
  /**
   * Both lists are built in __init, one entry per measure. A missing or empty subtotal or total
   * label falls back to that measure's plain label.
   */
  List<String>                mTotalMeasureLabelTextList    = null;
  
  /// Row and column headers may carry the following attribute:
  //<Xpt:RowHeader  display-subtotal="false|true"/
  //<Xpt:ColumnHeader  display-subtotal="false|true"/
  //

  /// The following datastructures will remain unchanged regardless of the row/col value
  /// They will control the look of the total and subtotal rows/columns in general.
  ///
  Map<String, String>         mTotalRowLabelAttrs = null;
  /**
   * Each of these maps starts as its own copy of mGlobalBorderAttributes in processProperties.
   * classifyProperties then overlays the matching total-* and subtotal-* attributes and removes
   * the "margin" key.
   */
  Map<String, String>         mSubtotalRowLabelAttrs = null;
  /**
   * One subtotal label style per row header, built in __init as the general subtotal row label
   * style overridden by that header's subtotal-row-label-* attributes. It stays null when there
   * are no row headers.
   */
  List<Map<String, String>>   mSubtotalRowLabelAttrsList = null;
  Map<String, String>         mTotalColLabelAttrs = null;
  Map<String, String>         mSubtotalColLabelAttrs = null;
  /**
   * Column counterpart of mSubtotalRowLabelAttrsList, with one entry per column header.
   */
  List<Map<String, String>>   mSubtotalColLabelAttrsList = null;
  Map<String, String>         mTotalRowAttrs = null;
  Map<String, String>         mSubtotalRowAttrs = null;
  Map<String, String>         mTotalColAttrs = null;
  Map<String, String>         mSubtotalColAttrs = null;

  /// Note: The following arrays (lists) are always indexed based on measure item numbers.
  /// A CSS class is associated with each item. If the item is a total or subtotal, additional CSS properties
  /// might also need to be applied so as to display the total or subtotal cells.
  ///

  List<Map<String, String> >  mMeasureItemLabelAttrs       = new ArrayList<Map<String, String>>();
  /**
   * The three label lists (plain, total and subtotal) get one entry per measure only when a
   * MeasureHeader element exists; otherwise they stay empty.
   */
  List<Map<String, String> >  mTotalMeasureItemLabelAttrs  = new ArrayList<Map<String, String>>();
  List<Map<String, String> >  mSubtotalMeasureItemLabelAttrs  = new ArrayList<Map<String, String>>();
  List<Map<String, String> >  mMeasureItemFoLabelAttrs     = new ArrayList<Map<String, String>>();
  List<Map<String, String> >  mTotalMeasureItemFoLabelAttrs  = new ArrayList<Map<String, String>>();
  List<Map<String, String> >  mSubtotalMeasureItemFoLabelAttrs  = new ArrayList<Map<String, String>>();

  /**
   * Filled in processProperties with one entry per measure, in measure order.
   */
  List<Map<String, String>>   mMeasureItemRowAttrs = new ArrayList<Map<String, String>>(); // default row attrs
  List<Map<String, String>>   mMeasureItemTotalRowAttrs = new ArrayList<Map<String, String>>(); // default row attrs for total rows
  List<Map<String, String>>   mMeasureItemSubtotalRowAttrs = new ArrayList<Map<String, String>>(); // default row attrs for subtotal rows

  /**
   * Each entry combines the general total-column or subtotal-column map with that measure's own
   * overrides, as computed by updateTotalProperties.
   */
  List<Map<String, String>>   mMeasureItemTotalColumnAttrs = new ArrayList<Map<String, String>>(); // default attrs for total columns
  List<Map<String, String>>   mMeasureItemSubtotalColumnAttrs = new ArrayList<Map<String, String>>(); // default attrs for subtotal columns
  
  /**
   * The FO lists are filled only when bRenderInteractive is false. __init converts each CSS list
   * entry with DMSDataUtil.transformAttrs.
   */
  List<Map<String, String>>   mMeasureItemFoRowAttrs = new ArrayList<Map<String, String>>();  // not row specific.. only measure item specific
  List<Map<String, String>>   mMeasureItemFoTotalRowAttrs = new ArrayList<Map<String, String>>();  // not row specific.. only measure item specific
  List<Map<String, String>>   mMeasureItemFoSubtotalRowAttrs = new ArrayList<Map<String, String>>();  // not row specific.. only measure item specific


  List<Map<String, String>>   mMeasureItemFoTotalColumnAttrs = new ArrayList<Map<String, String>>();  // not row specific.. only measure item specific
  List<Map<String, String>>   mMeasureItemFoSubtotalColumnAttrs = new ArrayList<Map<String, String>>();  // not row specific.. only measure item specific


  // Row/Column specific
  private TreeMap<Integer, Boolean>    mShowRowSubtotal = new TreeMap<Integer, Boolean>(); 
  /**
   * Keyed by level starting at 1 and filled for every header level, but only when the matching
   * subtotal display is not "none". Levels absent from the map are never read, because
   * showSubtotalRow and showSubtotalColumn check hasSubtotalRow and hasSubtotalColumn first.
   */
  private TreeMap<Integer, Boolean>    mShowColSubtotal = new TreeMap<Integer, Boolean>(); 

  /**
   * Keyed by 0-based header index, unlike the 1-based level keys of the subtotal flags above. Each
   * map stays null when its axis has no headers.
   */
  private TreeMap<Integer, Map<String,String> > mRowHeaderAttrs = null;
  private TreeMap<Integer, Map<String,String> > mColHeaderAttrs = null;

  // Main sub objects
  /* Measure header specification, if any */
  XPTMeasureHeader    mXPTMeasureHeader      = null;
  /**
   * Each list stays null when the XML has no elements of that kind.
   */
  List<XPTRowHeader>     mXPTRowHeaders         = null;
  List<XPTColumnHeader>  mXPTColumnHeaders      = null;
  List<XPTMeasureItem>   mXPTMeasureItems       = null;

  /**
   * Set in __init from mUnclassifiedAttributes and reduced to one of the mDisplayOptions values.
   */
  String mTotalRowDisplay      = null; // initialized later
  String mTotalColumnDisplay   = null; // initialized later
  String mSubtotalRowDisplay   = null; // initialized later 
  String mSubtotalColumnDisplay = null; // initialized later

  /**
   * Filled by classifyProperties from total-row-label-text and the similar keys. Each stays empty
   * when its attribute is absent.
   */
  String mTotalRowLabelText = "";
  String mTotalColumnLabelText = "";
  String mSubtotalRowLabelText = "";
  String mSubtotalColumnLabelText = "";
  
  /**
   * Keyed by 0-based header index and filled in populateItemClasses, only for headers other than
   * the last and only when that header carries a subtotal-*-label-text attribute.
   */
  Map<Integer, String> mSubtotalRowLabelTextMap = new TreeMap<Integer, String>();
  Map<Integer, String> mSubtotalColumnLabelTextMap = new TreeMap<Integer, String>();

  /**
   * The outline flags are set only when the subtotal display is valid and the axis has at least
   * two headers.
   */
  boolean bSubtotalColumnAfterOutline = false;
  boolean bSubtotalColumnBeforeOutline = false;
  boolean bSubtotalRowBeforeOutline = false;
  boolean bSubtotalRowAfterOutline = false;
  
  boolean bSubtotalRow     = false;
  boolean bSubtotalColumn  = false;
  boolean bSubtotalRowIndent = false;  // -- subtotal-row-display indent node need to create indentation
  boolean bSubtotalColumnIndent = false; // -- subtotal-column-display indent node need to create indentation
  boolean bHasTotalColumn  = false;
  boolean bHasTotalRow     = false;
  /**
   * mSummaryForAccessibility comes from the summary attribute. mAccRowHeader is a quoted,
   * comma-separated list of row numbers; both are set in init.
   */
  String  mSummaryForAccessibility   = "";
  String  mAccRowHeader = "";
  
  /**
   * Fills the accepted display options and their SUBTOTAL mapping with the same seven strings, so
   * every value that passes the mDisplayOptions check has an entry in mDisplayOptionMap.
   */
  static
  {
    mDisplayOptions.add("none");
    mDisplayOptions.add("before");
    mDisplayOptions.add("before-indent");
    mDisplayOptions.add("before-outline");
    mDisplayOptions.add("after");
    mDisplayOptions.add("after-indent");
    mDisplayOptions.add("after-outline");
    
    // for display option map
    mDisplayOptionMap = new HashMap<String, SUBTOTAL>();
    mDisplayOptionMap.put("none", SUBTOTAL.NONE);
    mDisplayOptionMap.put("before", SUBTOTAL.BEFORE);
    mDisplayOptionMap.put("before-indent", SUBTOTAL.BEFORE_INDENT);
    mDisplayOptionMap.put("before-outline", SUBTOTAL.BEFORE_OUTLINE);
    mDisplayOptionMap.put("after", SUBTOTAL.AFTER);
    mDisplayOptionMap.put("after-indent", SUBTOTAL.AFTER_INDENT);
    mDisplayOptionMap.put("after-outline", SUBTOTAL.AFTER_OUTLINE);
  }

  /**
   * Interactive construction. Any exception from __init, such as the RuntimeException init throws
   * when no data fields are used, reaches the caller.
   */
  public XPTCrosstab(XMLElement xptCrosstabElement, BusinessContext businessContext)
  {
    super(xptCrosstabElement,  businessContext);
    this.bRenderInteractive = true;
    __init();
  }

  /**
   * Same as the constructor above but with a data query request. The request is stored by the
   * superclass and returned by getDataQueryRequest.
   */
  public XPTCrosstab(XMLElement xptChartElement, BusinessContext businessContext, DataQueryRequest dataRequest)
  {
    super(xptChartElement, businessContext, dataRequest);
    this.bRenderInteractive = true;
    __init();
  }
  
  @Override
  public DataQueryRequest getDataQueryRequest()
  {
    return this.mDataRequest;
  }

  /** default to pixel **/
  private String mDisplayUnit = "px";
  
  @Override
  public String getDisplayUnit()
  {
    return this.mDisplayUnit;
  }
  
  /**
   * Non-interactive construction for a report, so FO attributes are built. Any exception from
   * __init is logged as a warning instead of being thrown, and every field set after the failing
   * step keeps its initial value.
   */
  public XPTCrosstab(XMLElement xptCrosstabElement, ReportTemplate reportTemplate)
  {
    super(xptCrosstabElement, reportTemplate);
    this.bRenderInteractive = false;
    try
    {
      __init();
    }
    catch (Exception ex)
    {
      sLog.warning(ex.getLocalizedMessage());
    }
  }


  /**
   * Creates one subtotal label class per level except the last, because the innermost header has
   * no subtotal beneath it. For example, three row headers give .RT1 and .RT2, built from entries
   * 0 and 1 of mSubtotalRowLabelAttrsList. Index k in mRowStyleClasses and mColumnStyleClasses
   * therefore matches header k, which populateItemClasses relies on. With no headers on an axis
   * the loop bound is negative and nothing is added.
   */
  private void populateSubtotalStyleProperties()
  {
    // to generate .RT1 ... .RTn CSS classes
    for (int k = 0; k < mNumRows-1; k++)
    {
      Map<String, String>  props = mSubtotalRowLabelAttrsList.get(k);
      CSSStyleClass css = new CSSStyleClass(props, mClassID, ".RT" + (k+1));
      mStyleClasses.add(css);
      mRowStyleClasses.add(css);
    }

    // to generate .CT1 ... .CTn CSS classes
    //
    for (int k = 0; k < mNumColumns-1; k++)
    {
      Map<String, String>  props = mSubtotalColLabelAttrsList.get(k);
      CSSStyleClass css = new CSSStyleClass(props, mClassID, ".CT" + (k+1));
      mStyleClasses.add(css);
      mColumnStyleClasses.add(css);
    }

  }

  /**
   * Runs the whole setup in a fixed order. init must come first because it creates the headers,
   * the measure items and the counts that everything else reads. processProperties needs the
   * measure items and fills the total and subtotal maps that later steps copy. The subtotal show
   * flags and the per-header subtotal label lists must exist before
   * populateSubtotalStyleProperties, and that must run before populateItemClasses, which looks up
   * the subtotal classes by index.
   */
  private void __init()
  {
    // Reads the header and measure elements, counts them and registers their fields. It throws
    // when no data fields are used.
    init(bDebugMode);
    // Must follow init: it iterates mXPTMeasureItems and assigns mClassID, which every later style
    // class uses.
    processProperties();
    this.mTemplateType = Template.TYPE.CROSSTAB;
    if (mXPTMeasureItems != null && mXPTMeasureItems.size() > 0)
    {
      mMeasureLabelTextList         = new ArrayList<String>(mXPTMeasureItems.size());
      mSubtotalMeasureLabelTextList = new ArrayList<String>(mXPTMeasureItems.size());
      mTotalMeasureLabelTextList    = new ArrayList<String>(mXPTMeasureItems.size());
      // Sized by mNumMeasures, which init set from the same elements as mXPTMeasureItems, so the
      // two agree.
      mDataFormatters               = new ArrayList<DataFormatter>(mNumMeasures);
      for (int i=0; i<mXPTMeasureItems.size(); i++)
      {
        XPTMeasureItem measureItem = mXPTMeasureItems.get(i);
        mDataFormatters.add(measureItem.getDataFormatter());
        String measureLabelText = measureItem.getMeasureLabelText();
        String subtotalMeasureLabelText = measureItem.getSubtotalMeasureLabelText();
        String totalMeasureLabelText = measureItem.getTotalMeasureLabelText();
        
        // The plain label is stored as is. For example, a measure labelled "Sales" with no
        // subtotal or total label gets "Sales" in all three lists.
        mMeasureLabelTextList.add(measureLabelText);
        
        /// measure item level
        if (subtotalMeasureLabelText == null
            || subtotalMeasureLabelText.length() == 0)
        {
          subtotalMeasureLabelText = measureLabelText;
        }
        mSubtotalMeasureLabelTextList.add(subtotalMeasureLabelText);
        
        if (totalMeasureLabelText == null
            || totalMeasureLabelText.length() == 0)
        {
          totalMeasureLabelText = measureLabelText;
        }
        mTotalMeasureLabelTextList.add(totalMeasureLabelText);
      }
    }
    
    /*
     * Some sanity checks.
     */
    mTotalRowDisplay = mUnclassifiedAttributes.get("total-row");
    // The key "total-row" has no trailing dash, so classifyProperties does not match it as a
    // "total-row-" attribute and leaves it in mUnclassifiedAttributes. A value outside
    // mDisplayOptions, such as "middle", becomes "none".
    if (mTotalRowDisplay == null || !mDisplayOptions.contains(mTotalRowDisplay))
      mTotalRowDisplay = "none"; // no totaling by default for rows
    mTotalColumnDisplay = mUnclassifiedAttributes.get("total-column");
    if (mTotalColumnDisplay == null || !mDisplayOptions.contains(mTotalColumnDisplay))
      mTotalColumnDisplay = "none"; // no totaling by default for columns
    
    mSubtotalRowDisplay = mUnclassifiedAttributes.get("subtotal-row");
    // A subtotal needs an outer level above an inner one, so with fewer than two row headers the
    // setting is forced to "none" whatever the attribute says.
    if (mNumRows < 2 || mSubtotalRowDisplay == null || !mDisplayOptions.contains(mSubtotalRowDisplay))
      mSubtotalRowDisplay = "none"; // if only there is 1 pivot row or bad data
    else
    {
      // Only the two outline modes set these flags. populateItemClasses uses them to drop the
      // border between a header and its subtotal.
      this.bSubtotalRowBeforeOutline = mSubtotalRowDisplay.equals("before-outline"); 
      this.bSubtotalRowAfterOutline = mSubtotalRowDisplay.equals("after-outline"); 
    }
  
    mSubtotalColumnDisplay = mUnclassifiedAttributes.get("subtotal-column");
    // if only there is 1 pivot column or bad data
    if (mNumColumns < 2 || mSubtotalColumnDisplay == null || !mDisplayOptions.contains(mSubtotalColumnDisplay))
      mSubtotalColumnDisplay = "none";
    else
    { 
      this.bSubtotalColumnBeforeOutline = mSubtotalColumnDisplay.equals("before-outline"); 
      this.bSubtotalColumnAfterOutline = mSubtotalColumnDisplay.equals("after-outline"); 
    }
    /*
     * Update lookup flags
     */
    bHasTotalColumn = !"none".equals(mTotalColumnDisplay);
    // The subtotal flags repeat the header-count test, so they are false whenever the display was
    // forced to "none". The indent flags are true only for before-indent or after-indent.
    bHasTotalRow = !"none".equals(mTotalRowDisplay);
    bSubtotalRow = !"none".equals(mSubtotalRowDisplay) && mNumRows > 1;
    bSubtotalColumn  = !"none".equals(mSubtotalColumnDisplay) && mNumColumns > 1;
    bSubtotalRowIndent    = bSubtotalRow && ("before-indent".equals(mSubtotalRowDisplay) || "after-indent".equals(mSubtotalRowDisplay));
    bSubtotalColumnIndent = bSubtotalColumn && ("before-indent".equals(mSubtotalColumnDisplay) || "after-indent".equals(mSubtotalColumnDisplay));

    updateUsedFieldSet();
    
    /**
     * Read header attributes
     */
    if (!mSubtotalColumnDisplay.equals("none"))
    {
      // Any value other than exactly "false", including a missing attribute, shows the subtotal.
      // For example, display-subtotal="false" on the first column header stores level 1 → false.
      // Levels are stored 1-based (j + 1) to match showSubtotalColumn.
      for (int j=0; j<mNumColumns; j++)
      {
        String showIndicator = mXPTColumnHeaders.get(j).getAttribute("display-subtotal");
        boolean bShow = !"false".equals(showIndicator); // any other value will cause the subtotal to show
        setShowColSubtotalAt(j + 1, bShow);
      }
    }
    if (!mSubtotalRowDisplay.equals("none"))
    {
      for (int j=0; j<mNumRows; j++)
      {
        String showIndicator = mXPTRowHeaders.get(j).getAttribute("display-subtotal");
        boolean bShow = !"false".equals(showIndicator); // any other value will cause the subtotal to show
        setShowRowSubtotalAt(j + 1, bShow);
      }
    }
    
    // Builds the per-column CSS map and the subtotal label style for each column. Each starts as a
    // copy of the general subtotal column label style and is overridden by that header's
    // subtotal-column-label-* attributes. For example, subtotal-column-label-color="red" stores
    // color=red.
    if (mNumColumns > 0)
    {
      mColHeaderAttrs = new TreeMap<Integer, Map<String,String>>();
      mSubtotalColLabelAttrsList = new ArrayList<Map<String,String>>();

      for (int j=0; j<mNumColumns; j++)
      {
        XPTColumnHeader  ch = mXPTColumnHeaders.get(j);
        Map<String, String> props = ch.getCSSAttributes();
        mColHeaderAttrs.put(j, props);

        /**
         * Note on Subtotal Headers: Subtotal Column Header Attribute has higher effects than
         * Column Header Attribute. And within Subtotal Column Header Attribute, subtotal-column-label-<xxx> properties
         * take effect if specified.
         */
        Map<String, String>   subtotalProps = new TreeMap<String, String>(mSubtotalColLabelAttrs);

        Map<String, String>  props2 = ch.getAttributes();
        for (Map.Entry<String, String> ent: props2.entrySet())
        {
          String key = ent.getKey();
          if (key.startsWith("subtotal-column-label-"))
          {
            String k = key.substring("subtotal-column-label-".length());
            String v = ent.getValue();
            //do not overwrite subtotalProps with text-decoration if it
            //only carries its default value.
            if ("text-decoration".equals(k)
                && (v == null || "none".equals(v)))
              continue;
            subtotalProps.put(k, v);
          }
        }
        mSubtotalColLabelAttrsList.add(subtotalProps);
      }
    }

    // Same construction as for columns, using the row header attributes with the
    // subtotal-row-label- prefix.
    if (mNumRows > 0)
    {
      mRowHeaderAttrs = new TreeMap<Integer, Map<String,String>>();
      mSubtotalRowLabelAttrsList= new ArrayList<Map<String,String>>();

      for (int j=0; j<mNumRows; j++)
      {
        XPTRowHeader   rh = mXPTRowHeaders.get(j);
        Map<String, String> props = rh.getCSSAttributes();
        mRowHeaderAttrs.put(j, props);
        Map<String, String>   subtotalProps = new TreeMap<String, String>(mSubtotalRowLabelAttrs);
        
        Map<String, String>  props2 = rh.getAttributes();
        for (Map.Entry<String, String> ent: props2.entrySet())
        {
          String key = ent.getKey();
          if (key.startsWith("subtotal-row-label-"))
          {
            String k = key.substring("subtotal-row-label-".length());
            String v = ent.getValue();
            //do not overwrite subtotalProps with text-decoration if it
            //only carries its default value.
            if ("text-decoration".equals(k)
                && (v == null || "none".equals(v)))
              continue;
            subtotalProps.put(k, v);
          }
        }
        mSubtotalRowLabelAttrsList.add(subtotalProps);
      }
    }


    // Requires both subtotal label lists above. mNumRows-1 or mNumColumns-1 entries are read,
    // which the lists hold whenever the count is positive.
    populateSubtotalStyleProperties();
    
    // populate the header and measure item classes: .R<n>, .C<n>, .M<n>
    // 
    populateItemClasses(mXPTRowHeaders, ".R");   
    populateItemClasses(mXPTColumnHeaders, ".C");
    populateItemClasses(mXPTMeasureItems, ".M");
    
    // The global border and padding attributes without margins. They serve as the defaults passed
    // to transformAttrs for each measure's FO row and total attributes.
    Map<String, String> defaultAttrs = this.getDefaultCellAttrs();
    
    /**
     * Convert measure item attributes into FO attributes for non-interactive rendering
     */
    if (this.mNumMeasures > 0 && !bRenderInteractive)
    {
      // Reads the CSS lists filled in processProperties, which hold one entry per measure. The FO
      // lists therefore end up index-aligned with the measures.
      for (int i = 0; i < this.mNumMeasures; i++)
      {
        mMeasureItemFoRowAttrs.add(DMSDataUtil.transformAttrs(mMeasureItemRowAttrs.get(i), defaultAttrs));

        mMeasureItemFoTotalRowAttrs.add(DMSDataUtil.transformAttrs(mMeasureItemTotalRowAttrs.get(i), defaultAttrs));
        mMeasureItemFoSubtotalRowAttrs.add(DMSDataUtil.transformAttrs(mMeasureItemSubtotalRowAttrs.get(i), defaultAttrs));
        mMeasureItemFoTotalColumnAttrs.add(DMSDataUtil.transformAttrs(mMeasureItemTotalColumnAttrs.get(i), defaultAttrs));
        mMeasureItemFoSubtotalColumnAttrs.add(DMSDataUtil.transformAttrs(mMeasureItemSubtotalColumnAttrs.get(i), defaultAttrs));
                
        // The label CSS lists have entries only when a MeasureHeader exists, so reading them
        // without one would be out of range. The FO label lists still get one entry per measure
        // either way.
        if (mXPTMeasureHeader != null)
        {
          mMeasureItemFoLabelAttrs.add(DMSDataUtil.transformAttrs(mMeasureItemLabelAttrs.get(i), null));
          mTotalMeasureItemFoLabelAttrs.add(DMSDataUtil.transformAttrs(mTotalMeasureItemLabelAttrs.get(i), null));
          mSubtotalMeasureItemFoLabelAttrs.add(DMSDataUtil.transformAttrs(mSubtotalMeasureItemLabelAttrs.get(i), null));
        }
        else
        {
          // Without a MeasureHeader the measure labels get no FO properties.
          mMeasureItemFoLabelAttrs.add(null);
          mTotalMeasureItemFoLabelAttrs.add(null);
          mSubtotalMeasureItemFoLabelAttrs.add(null);
        }
      }
    }
    
    // handle display unit here
    String width  = getAttributes().get("width");
    // The display unit is the last two characters of width, or of height if width is absent. For
    // example, width="300pt" changes mDisplayUnit from "px" to "pt"; with neither attribute it
    // stays "px".
    String height = getAttributes().get("height");
    String length = null; // use same unit as length
    if (width != null)
      length = width;
    else if (height != null)
      length = height;

    if (length != null)
    {
      String lengthUnit = length.substring(length.length()-2);
      if ( !lengthUnit.equals(this.mDisplayUnit))
        this.mDisplayUnit = lengthUnit;
    }
  }

  /**
   * Get the fo: attributes for a measure label (at index i)
   */
  @Override
  public Map<String, String> getMeasureItemFoLabelAttrsAt(int measureIndex)
  {
    // Filled only in non-interactive mode, and the entry is null when the crosstab has no
    // MeasureHeader.
    return mMeasureItemFoLabelAttrs.get(measureIndex);
  }

  @Override
  public Map<String, String>  getTotalMeasureItemFoLabelAttrsAt(int measureIndex)
  {
    return mTotalMeasureItemFoLabelAttrs.get(measureIndex);
  }
  
  @Override
  public Map<String, String>  getSubtotalMeasureItemFoLabelAttrsAt(int measureIndex)
  {
    return mSubtotalMeasureItemFoLabelAttrs.get(measureIndex);
  }

   /**
    * Total Row label doesn't really belong to a specific grid measure item. It is its own. 
    * Hence the function below does not require the measure index.
    */
   @Override
   public Map<String, String> getFoTotalRowLabelAttrs()
  {
    // Converts the total row label style on every call with no default attributes, so each call
    // returns a newly built map.
    return DMSDataUtil.transformAttrs(this.mTotalRowLabelAttrs, null);
  }

  /**************************************************************************************************************************
   * Set whether to show subtotal at level (index starts from 1)
   * if bShow is true, show subtotal
   * vice versa.
   */
  private void  setShowRowSubtotalAt(int level, boolean bShow)
  {
   // Level is 1-based; a later call for the same level replaces the earlier value.
   this.mShowRowSubtotal.put(level, bShow);
  }
  
  private void setShowColSubtotalAt(int level, boolean bShow)
  {
    this.mShowColSubtotal.put(level, bShow);
  }
  
  /*****************************************************************************************************************/
  private void  poupulateHeaderInfo(XPTRepeatableField  header, List<String>  fieldIDs, 
                                    List<String>  headerFieldIDs, boolean  isRow)
   {
     // Registers one row or column header. Its field goes into both the global and the
     // axis-specific field ID lists. A non-terminal expression is marked multivalued and given the
     // raw field name as its expression ID. The header and its formatter are appended to the row
     // or column lists. init must create those lists before the first call, and the call order
     // fixes each header's index.
     String field = header.getFieldID();

     fieldIDs.add(field);  // global fields
     headerFieldIDs.add(field); // only header fields

     Set<String> fields = header.getUsedDataFields();
     addUsedFieldSet(fields);
     ExpressionHandler eh = header.getExpressionHandler();
     if (eh != null)
     {
        if (!eh.isTerminalExpression())
          {
            eh.setMultivalued(true);
            /*
             * Enter the expressionID in raw form to build the eventual node reference 
             */
            eh.setExpressionID(field); // enter the field name or field expression (no #)
          }
      }
      addFieldTemplate(header);
    
      DataFormatter  dfmt = header.getDataFormatter();
      if (isRow)
      {
        this.mXPTRowHeaders.add((XPTRowHeader)header);
        this.mRowDataFormatters.add(dfmt);
      }
      else
      {
        this.mXPTColumnHeaders.add((XPTColumnHeader)header);
        this.mColumnDataFormatters.add(dfmt);
      }
     
   }

  @Override
  protected void init(boolean debugPrint)
  {
    // Collects RowHeader, ColumnHeader and MeasureItem grandchildren under CrosstabRow,
    // CrosstabColumn and CrosstabMeasure. It builds the header and measure objects in document
    // order and records their counts, field IDs and binding info. It throws when none of them use
    // any data field.
    String    ctxPath       = mBusinessContext.getContextPath();
    List<XMLElement> rowHeaders    = DMSXmlUtil.getGrandChildrenByTagNames("CrosstabRow", "RowHeader", mXptElement);
    List<XMLElement> colHeaders    = DMSXmlUtil.getGrandChildrenByTagNames("CrosstabColumn", "ColumnHeader", mXptElement);
    List<XMLElement> measureItems  = DMSXmlUtil.getGrandChildrenByTagNames("CrosstabMeasure", "MeasureItem", mXptElement);
    XPTRowHeader      rh = null;
    XPTColumnHeader   ch = null;
    XPTMeasureItem    mh = null;
    
    // A missing element list counts as zero, and the later blocks leave the corresponding header
    // and measure lists null.
    mNumRows     = (rowHeaders == null ? 0 : rowHeaders.size());
    mNumColumns  = (colHeaders == null ? 0 : colHeaders.size());
    mNumMeasures = (measureItems == null ? 0 : measureItems.size());
    
    // Only the initial capacity of mFieldIDs; the list grows as headers and measures are added.
    int fieldCount = mNumRows + mNumColumns + mNumMeasures;
    this.mFieldIDs = new ArrayList<String>(fieldCount);
    
    
    if (rowHeaders != null && rowHeaders.size() > 0)
    {
      mXPTRowHeaders = new ArrayList<XPTRowHeader>();
      mRowFieldIDs = new ArrayList<String>(rowHeaders.size());
      mRowDataFormatters = new ArrayList<DataFormatter>();
      
      for (XMLElement elem: rowHeaders)
      {
        rh = new XPTRowHeader(elem,mBusinessContext, ctxPath);
        poupulateHeaderInfo(rh, this.mFieldIDs, this.mRowFieldIDs, true);
      }
    }

    if (colHeaders != null && colHeaders.size() > 0)
    {
      mXPTColumnHeaders = new ArrayList<XPTColumnHeader>();
      mColumnFieldIDs = new ArrayList<String>(colHeaders.size());
      mColumnDataFormatters = new ArrayList<DataFormatter>();
      
      for (XMLElement elem: colHeaders)
      {
        ch = new XPTColumnHeader(elem,mBusinessContext, ctxPath);
        poupulateHeaderInfo(ch, this.mFieldIDs, this.mColumnFieldIDs, false);
      }
    }

    if (measureItems != null && measureItems.size() > 0)
    {
      mXPTMeasureItems  = new ArrayList<XPTMeasureItem>();
      mIntMeasureIndicators = new boolean[measureItems.size()];
      int idx = 0;
      mMeasureFieldIDs = new ArrayList<String>(measureItems.size());
      
      for (XMLElement elem: measureItems)
      {
        mh = new XPTMeasureItem(elem,mBusinessContext);
        mFieldIDs.add(mh.getFieldID());
        mMeasureFieldIDs.add(mh.getFieldID());
        Set<String> fieldSet = mh.getUsedDataFields();
        addUsedFieldSet(fieldSet);
        mXPTMeasureItems.add(mh);
        addFieldTemplate(mh);
        XPTFormulaBinding fb = mh.getFormulaBinding();
        // Filled by position, so the flags follow the measure order of mXPTMeasureItems.
        mIntMeasureIndicators[idx++] = fb.renderInteger();
      }
      // For example, one measure with two column headers hides the measure header, while two
      // measures, or one measure with no column headers, show it horizontally.
      this.bShowMeasureHeader = (this.mNumMeasures > 1 || this.mNumColumns == 0); 
    
      mMeasureHeaderDisplay = this.bShowMeasureHeader ? "horizontal" : "none";
    }

    // Receives the three lists as built above, any of which may be null.
    this.updateBindingInfoMap(mXPTRowHeaders, mXPTColumnHeaders, mXPTMeasureItems);

    // The context path and the accessibility values are set only on this branch. With no used data
    // fields the else branch throws.
    if (this.mUsedDataFields != null && this.mUsedDataFields.size() > 0)
    {
      // use the longest context path of the used data fields
      this.mContextPath = DMSDataUtil.findLongestContextPath(mUsedDataFields);
      if (debugPrint)
      {
        // dump some information for debugging purposes
        //
        System.out.println(this.mRowFieldBindingInfoList);
        System.out.println(this.mColumnFieldBindingInfoList);
        System.out.println(this.mMeasureFieldBindingInfoList);
        System.out.println(this.mBindingInfoMap);
        System.out.println(this.mBindingInfoMap);
        System.out.println(this.mRowFieldBindingInfoList);
        System.out.println("ROW: \n" + this.mRowFieldIDs);
        System.out.println("COLUMN: \n" + this.mColumnFieldIDs);
        System.out.println("MEASURE: \n" + this.mMeasureFieldIDs);
        System.out.println("ALL: \n" + this.mFieldIDs);
        System.out.println("Row Headers: \n" + this.mRowFieldIDs);
        System.out.println("Measure Items: \n" + this.mXPTMeasureItems);
      }
      
      String summary = getAttributes().get("summary");
      if(summary != null){
    	  mSummaryForAccessibility = summary;
      }
      
      // Lists the row numbers 1 to mNumRows in single quotes; for example, three row headers give
      // '1,2,3'.
      if(mNumRows > 0){
    	  mAccRowHeader = ((mNumRows > 0) ? "\'" : "");
    	  for(int r=0 ; r<mNumRows ; r++){
    		  if(r == 0){
    			  mAccRowHeader += String.valueOf(r+1);
    		  }
    		  else{
    			  mAccRowHeader += ","+String.valueOf(r+1);
    		  }
    	  }
    	  mAccRowHeader += "\'";
      }
    }
    else
    {
      // This exception reaches callers of the interactive constructors. The ReportTemplate
      // constructor logs it instead.
      throw new RuntimeException("This pivot table has no data fields specified.");
    }
  }

  @Override
  public boolean[] getIntMeasureIndicators()
  {
    // Null when the crosstab has no measure items.
    return mIntMeasureIndicators;
  }

  public String   getClassID()
  {
    return this.mClassID;
  }

  /* Return the measure label text */
  public String getMeasureLabelText(int index)
  {
    // The list exists only when measure items exist, and index is 0-based in measure order.
    return this.mMeasureLabelTextList.get(index);
  }
  
  @Override
  public List<String> getMeasureLabels()
  {
      return this.mMeasureLabelTextList;
  }
  
  /**
   * This is a quick convenience mechanism to classify attributes without evaluating any 
   * interdependencies between the attributes. If that is required, it will get more complicated.
   * @param debugPrint
   */
  private void classifyProperties(boolean debugPrint)
  {
    // Splits the non-CSS attributes by prefix. For total keys, substring(6) drops "total-", so
    // "total-row-label-color" becomes "row-label-color" and stores color in mTotalRowLabelAttrs.
    // "total-row-label-text" sets mTotalRowLabelText, and "total-row-font-weight" stores
    // font-weight in mTotalRowAttrs. Subtotal keys use substring(9) to drop "subtotal-".
    // processProperties must create the target maps first, because this method only puts into
    // them.
    mNonGlobalCSSAttributes = getNonCSSAttributes();
    
    for (Map.Entry<String, String> ent: mNonGlobalCSSAttributes.entrySet())
    {
      String  key = ent.getKey();
      String  val = ent.getValue();
      boolean bClassified = false;
      // quick top level filtering. Total and subtotal attributes are kept in
      // separate Maps. Note that row and columns also modify the
      // subtotals and totals specifications. However, we deal with that
      // when we deal with row and column headers.
    
      if (key.startsWith("total"))
      {
        // Keys such as "total-row" or "total-column", which lack the trailing dash, match neither
        // branch here and end up unclassified.
        if (key.startsWith("total-row-"))
        {
          if (key.substring(6).startsWith("row-label"))
          {
            if (key.endsWith("text"))
            {
              this.mTotalRowLabelText = val;
            }
            else
            {
              this.mTotalRowLabelAttrs.put(key.substring("total-row-label-".length()), val);
            }
            bClassified = true;
          }
          else
          {
            // these properties are also processed at the measure item level
            // for total and subtotals
            this.mTotalRowAttrs.put(key.substring("total-row-".length()), val);
            bClassified = true;
          }
        }
        else if (key.startsWith("total-column-"))
        {          
          if (key.substring(6).startsWith("column-label"))
          {
            if (key.endsWith("text"))
            {
              this.mTotalColumnLabelText = val;
            }
            else
            {
              this.mTotalColLabelAttrs.put(key.substring("total-column-label-".length()), val);
            }
            bClassified = true;
          }
          else
          {
            // these properties are also processed at the measure item level
            this.mTotalColAttrs.put(key.substring("total-column-".length()), val);
            bClassified = true;
          }
        }
      }
      else if (key.startsWith("subtotal"))
      {
        // subtotal properties. these properties are also processed at the measure level
        if (key.startsWith("subtotal-row-"))
        {
          if (key.substring(9).startsWith("row-label"))
          {
            if (key.endsWith("text"))
            {
              this.mSubtotalRowLabelText = val;
            }
            else
            {
              this.mSubtotalRowLabelAttrs.put(key.substring("subtotal-row-label-".length()), val);
            }
            bClassified = true;
          }
          else
          {
            // these properties are also processed at the measure item level
            this.mSubtotalRowAttrs.put(key.substring("subtotal-row-".length()), val);
            bClassified = true;
          }
        }
        else if (key.startsWith("subtotal-column-"))
        {          
          if (key.substring(9).startsWith("column-label"))
          {
            if (key.endsWith("text"))
            {
              this.mSubtotalColumnLabelText = val;
            }
            else
            {
              this.mSubtotalColLabelAttrs.put(key.substring("subtotal-column-label-".length()), val);
            }
            bClassified = true;
          }
          else
          {
            // these properties are also processed at the measure item level
            this.mSubtotalColAttrs.put(key.substring("subtotal-column-".length()), val);
            bClassified = true;
          }
        }
      }
      
      if (!bClassified)
      {
        // Later duplicates of a key replace earlier ones, since these are plain map puts.
        this.mUnclassifiedAttributes.put(key, val);
      }
      
    }
    /*
     * Remove margin properties
     */
    this.mTotalRowLabelAttrs.remove("margin");
    // Only the exact key "margin" is removed; keys such as margin-left remain.
    this.mTotalColLabelAttrs.remove("margin");
    this.mSubtotalRowLabelAttrs.remove("margin");
    this.mSubtotalColLabelAttrs.remove("margin");
    this.mTotalRowAttrs.remove("margin");
    this.mTotalColAttrs.remove("margin");
    this.mSubtotalRowAttrs.remove("margin");
    this.mSubtotalColAttrs.remove("margin");
    
    
    if (debugPrint)
    {
      System.out.println("TOTAL ROW LABEL: \n" + this.mTotalRowLabelAttrs);
      System.out.println("TOTAL COL LABEL: \n" + this.mTotalColLabelAttrs);
      System.out.println("SUBTOTAL ROW LABEL: \n" + this.mSubtotalRowLabelAttrs);
      System.out.println("SUBTOTAL COL LABEL: \n" + this.mSubtotalColLabelAttrs);
      System.out.println("TOTAL ROW: \n" + this.mTotalRowAttrs);
      System.out.println("TOTAL COL: \n" + this.mTotalColAttrs);
      System.out.println("SUBTOTAL ROW: \n" + this.mSubtotalRowAttrs);
      System.out.println("SUBTOTAL COL: \n" + this.mSubtotalColAttrs);
      System.out.println("UNCLASSIFIED: \n" + this.mUnclassifiedAttributes);
    }
  }


  /**
   * Process default crosstab properties. These are needed to populate the template context with sane defaults
   */
  void processProperties()
  {
    // Sets the scoping prefix before any class is created. Seeds every total and subtotal map from
    // the global border, padding and margin attributes, then overlays the specific attributes
    // through classifyProperties. Finally it creates the measure label classes (when a
    // MeasureHeader exists), the .RL and .CL total label classes, and four total or subtotal
    // classes per measure.
    mClassID = ".T"+mID;
    Map<String, String>  globalAttributes = getCSSAttributes();
    
    for (Map.Entry<String, String> ent: globalAttributes.entrySet())
    {
      // Prefix matching also picks up longer names such as border-top or padding-left.
      if (ent.getKey().startsWith("border") || ent.getKey().startsWith("padding")
          || ent.getKey().startsWith("margin"))
      {
        this.mGlobalBorderAttributes.put(ent.getKey(), ent.getValue());
      }
    }
    // Each map is a separate copy, so later puts into one map do not change the others or the
    // global map.
    this.mTotalRowLabelAttrs     = new TreeMap<String, String>(mGlobalBorderAttributes);
    this.mTotalColLabelAttrs     = new TreeMap<String, String>(mGlobalBorderAttributes);
    this.mSubtotalRowLabelAttrs  = new TreeMap<String, String>(mGlobalBorderAttributes);
    this.mSubtotalColLabelAttrs  = new TreeMap<String, String>(mGlobalBorderAttributes);
    this.mTotalRowAttrs = new TreeMap<String, String>(mGlobalBorderAttributes);
    this.mTotalColAttrs = new TreeMap<String, String>(mGlobalBorderAttributes);
    this.mSubtotalRowAttrs  = new TreeMap<String, String>(mGlobalBorderAttributes);
    this.mSubtotalColAttrs  = new TreeMap<String, String>(mGlobalBorderAttributes);

    // Runs after seeding so that explicit total and subtotal attributes override the inherited
    // border values for the same key.
    classifyProperties(bDebugMode);
    // get summary expressions for all row and column headers
    //
    int fldCnt = this.mNumRows + this.mNumColumns;
    // Called once per header level, numbered 1 to rows plus columns, and then once with the total
    // level count.
    for (int j=0; j<fldCnt; j++)
    {
      populateSummaryExpressionValuesAtLevel(j+1, this.mXptElement);
    }
    populateSummaryExpressionValues(fldCnt, this.mXptElement);

    // Only the first MeasureHeader element is used.
    List<XMLElement> mhs            = DMSXmlUtil.getGrandChildrenByTagNames("CrosstabMeasure", "MeasureHeader", mXptElement);

    if (mhs != null && mhs.size() > 0)
    {
      mXPTMeasureHeader = new XPTMeasureHeader(mhs.get(0));
    }
    
    // modify measure item labels only if a <MeasureHeader> is present
    Map<String, String>  hMeasureLabelAttrs = null;
    Map<String, String>  hSubtotalMeasureLabelAttrs = null;
    Map<String, String>  hTotalMeasureLabelAttrs = null;

    // The three header label styles all start as the global border attributes without "margin",
    // then take the MeasureHeader's plain, subtotal or total label attributes on top.
    if (this.mXPTMeasureHeader != null)
    {
      hMeasureLabelAttrs = new TreeMap<String, String>(this.mGlobalBorderAttributes);
      if (hMeasureLabelAttrs != null)
        hMeasureLabelAttrs.remove("margin");
      hMeasureLabelAttrs.putAll(this.mXPTMeasureHeader.getMeasureLabelAttributes());
      
      hSubtotalMeasureLabelAttrs = new TreeMap<String, String>(this.mGlobalBorderAttributes);
      if (hSubtotalMeasureLabelAttrs != null)
        hSubtotalMeasureLabelAttrs.remove("margin");      
      hSubtotalMeasureLabelAttrs.putAll(this.mXPTMeasureHeader.getSubtotalMeasureLabelAttributes());
      
      hTotalMeasureLabelAttrs = new TreeMap<String, String>(this.mGlobalBorderAttributes);
      if (hTotalMeasureLabelAttrs != null)
        hTotalMeasureLabelAttrs.remove("margin");
      hTotalMeasureLabelAttrs.putAll(this.mXPTMeasureHeader.getTotalMeasureLabelAttributes());
    }
        
    // populate measure label classes only if a measure header is specified
    for (int k=0; k<mNumMeasures; k++)
    {
      // Each measure's own label attributes override the header styles, producing the 1-based
      // classes .ML, .MLST and .MLGT. For example, the second measure gives .ML2, .MLST2 and
      // .MLGT2. Without a MeasureHeader all three maps stay null and no label class or list entry
      // is created.
      XPTMeasureItem  measureItem  = mXPTMeasureItems.get(k);
      if (hMeasureLabelAttrs != null)
      {
        Map<String, String> attrs = new TreeMap<String, String>(hMeasureLabelAttrs);
        attrs.putAll(measureItem.getMeasureLabelAttributes());
        mStyleClasses.add(new CSSStyleClass(attrs, mClassID, ".ML"+(k+1)));
        mMeasureItemLabelAttrs.add(attrs);
      }
      if (hSubtotalMeasureLabelAttrs != null)
      {
        Map<String, String> subtotalAttrs = new TreeMap<String, String>(hSubtotalMeasureLabelAttrs);
        subtotalAttrs.putAll(measureItem.getSubtotalMeasureLabelAttributes());
        mStyleClasses.add(new CSSStyleClass(subtotalAttrs, mClassID, ".MLST" + (k+1)));
        mSubtotalMeasureItemLabelAttrs.add(subtotalAttrs);
      }
      if (hTotalMeasureLabelAttrs != null)
      {
        Map<String, String> totalAttrs = new TreeMap<String, String>(hTotalMeasureLabelAttrs);
        totalAttrs.putAll(measureItem.getTotalMeasureLabelAttributes());
        mStyleClasses.add(new CSSStyleClass(totalAttrs, mClassID, ".MLGT" + (k+1)));
        mTotalMeasureItemLabelAttrs.add(totalAttrs);
      }
    }
    
    // fix total label CSS classes
    mStyleClasses.add(new CSSStyleClass(this.mTotalRowLabelAttrs, mClassID, ".RL"));
    // The total label classes are built from the maps as classifyProperties left them, minus the
    // margin key.
    mStyleClasses.add(new CSSStyleClass(this.mTotalColLabelAttrs, mClassID, ".CL"));
    
    // total and subtotal classes for each measure item
    for (int k=0; k<mNumMeasures; k++)
    {
      // For each measure, creates the total column (.MGT), subtotal column (.MST), grand total row
      // (.MGTR) and subtotal row (.MSTR) classes. Each starts from a fresh copy of the general
      // map, so one measure's overrides do not leak into another. The four list entries share the
      // measure index used by the getters.
      XPTMeasureItem  measureItem  = mXPTMeasureItems.get(k);
      // create style class for total column
      Map<String, String> totalColAttrs = new TreeMap<String, String>(mTotalColAttrs);
      updateTotalProperties(measureItem, totalColAttrs, "total-column-");
      mStyleClasses.add(new CSSStyleClass(totalColAttrs, mClassID, ".MGT" + (k+1)));
      mMeasureItemTotalColumnAttrs.add(totalColAttrs);
      
      // create style class for subtotal column
      Map<String, String> subtotalColAttrs = new TreeMap<String, String>(mSubtotalColAttrs);
      updateTotalProperties(measureItem, subtotalColAttrs, "subtotal-column-");
      mStyleClasses.add(new CSSStyleClass(subtotalColAttrs, mClassID, ".MST" + (k+1)));
      mMeasureItemSubtotalColumnAttrs.add(subtotalColAttrs);
      
      // create style class for grand total
      Map<String, String> totalAttrs = new TreeMap<String, String>(mTotalRowAttrs);
      updateTotalProperties(measureItem, totalAttrs, "total-row-");
      mStyleClasses.add(new CSSStyleClass(totalAttrs, mClassID, ".MGTR" + (k+1)));
      mMeasureItemTotalRowAttrs.add(totalAttrs);
      
      // create style class for subtotal row
      Map<String, String> subtotalAttrs = new TreeMap<String, String>(mSubtotalRowAttrs);
      updateTotalProperties(measureItem, subtotalAttrs, "subtotal-row-");
      mStyleClasses.add(new CSSStyleClass(subtotalAttrs, mClassID, ".MSTR" + (k+1)));
      mMeasureItemSubtotalRowAttrs.add(subtotalAttrs);
    
      // keep the attributes of the measure item
      Map<String, String> measureItemAttrs = new TreeMap<String, String>(measureItem.getCSSAttributes());
      // Copies the measure's plain CSS attributes; __init later converts them into
      // mMeasureItemFoRowAttrs.
      mMeasureItemRowAttrs.add(measureItemAttrs);
    }
  }

  @Override
  public Map<String, String> getMeasureItemFoRowAttrsAt(int measureIndex)
  {
    return this.mMeasureItemFoRowAttrs.get(measureIndex);
  }

  public List<Map<String, String>> getMeasureItemFoRowAttrs()
  {
    return this.mMeasureItemFoRowAttrs;
  }

  @Override
  public Map<String, String> getMeasureItemFoTotalRowAttrsAt(int measureIndex)
  {
    return this.mMeasureItemFoTotalRowAttrs.get(measureIndex);
  }

  @Override
  public Map<String, String>  getMeasureItemFoSubtotalRowAttrsAt(int measureIndex)
  {
    return this.mMeasureItemFoSubtotalRowAttrs.get(measureIndex);
  }

  /**
   * Update the total properties of a measure taking into account the total-column-<xxxx>.. and total-row-... properties
   * simultaneously.
   * @param measureItem
   * @param tgtProperties
   * @param prefixToCSS
   */
  private void updateTotalProperties(XPTMeasureItem  measureItem, Map<String, String>  tgtProperties, String  prefixToCSS)
  {
    // Merges a measure's settings into one total or subtotal style in three steps. First
    // text-align is forced to !important. Then every measure attribute carrying the prefix
    // overrides its CSS key. Last, any supported CSS key still unset takes the measure's plain
    // value. For example, with total-row-color=blue and color=red the result is color=blue; with
    // only color=red and no general total-row color it is color=red.
    Map<String, String>  attrs  = measureItem.getAttributes();

    // Runs before the prefixed overrides, so a prefixed text-align on the measure replaces this
    // value without the !important suffix.
    applyDefaultTextAlign(measureItem.getCSSAttributes(), tgtProperties);
    
    for (Map.Entry<String, String> ent: attrs.entrySet())
    {
      String cssKey = ent.getKey();
      String cssVal = ent.getValue();
      if (cssKey.startsWith(prefixToCSS))
      {
        cssKey = cssKey.substring(prefixToCSS.length());
        tgtProperties.put(cssKey, cssVal);
      }
    }

    /**
     * Pick up other values from CSS attributes
     */
    for (Map.Entry<String, String> ent: attrs.entrySet())
    {
      String cssKey = ent.getKey();
      String cssVal = ent.getValue();
      // Only fills keys that are still missing, so values from the general map and from the
      // prefixed attributes keep priority.
      if (SUPPORTED_CSS_KEYS.contains(cssKey) && tgtProperties.get(cssKey) == null)
      {
        tgtProperties.put(cssKey, cssVal);
      }
    }

    /*
     * Remove margin properties
     */
    tgtProperties.remove("margin");
  }

  /**
   * Ensures the aggregate style carries an !important text-align. An existing value gets the
   * suffix appended, for example "center" becomes "center !important", and a value already ending
   * in !important is kept. When the aggregate has none, the measure's own value is used, for
   * example "right" becomes "right !important". When neither has one, nothing is stored.
   */
  private void applyDefaultTextAlign(Map<String, String>  measureProperies, Map<String, String>  aggregateMeasureProperties)
  {
    String aggrTextAlign = aggregateMeasureProperties.get("text-align");
    /**
     * We must first see if the text-align must dominate precedence.
     * If it does, just let it be
     * , else apply the text-align specified in the measureProperties
     */
    if (aggrTextAlign == null || aggrTextAlign.length() == 0)
    {
      String textAlign = measureProperies.get("text-align");
      if (textAlign == null || textAlign.length() <= 0)
        return;

      aggrTextAlign = textAlign + " !important";
    }
    else if (!aggrTextAlign.endsWith("!important"))
      aggrTextAlign = aggrTextAlign + " !important";

    if (aggrTextAlign != null && aggrTextAlign.endsWith("!important"))
      aggregateMeasureProperties.put("text-align", aggrTextAlign);

  }

  @Override
  public String subtotalColumnDisplay()
  {
    return mSubtotalColumnDisplay;
  }
  
  @Override
  public String subtotalRowDisplay()
  {
    return mSubtotalRowDisplay;
  }
  
  @Override
  public String totalColumnDisplay()
  {
    return mTotalColumnDisplay;
  }


  @Override
  public String totalRowDisplay()
  {
    return mTotalRowDisplay;
  }

  @Override
  public boolean hasTotalColumn()
  {
    return bHasTotalColumn;
  }

  @Override
  public boolean hasTotalRow()
  {
    return bHasTotalRow;
  }

  @Override
  public boolean hasSubtotalRow()
  {
    return bSubtotalRow;
  }

  @Override
  public boolean hasSubtotalColumn()
  {
    return bSubtotalColumn;
  }

  /**
   * Level starts from 1
   */
  @Override
  public boolean showSubtotalColumn(int level)
  {
    // Valid levels run from 1 to mNumColumns-1; the innermost level never has a subtotal. For
    // example, with three column headers, levels 1 and 2 return their display-subtotal flag and
    // level 3 returns false.
    if ( this.hasSubtotalColumn() && level < mNumColumns && level >= 1)
      return mShowColSubtotal.get(level).booleanValue();
    else
      return false;
   
  }
  
  /**
   * Level starts from 1
   */
  @Override
  public boolean showSubtotalRow(int level)
  {
    // Same rule for rows; the map has entries for these levels whenever hasSubtotalRow is true.
    if ( this.hasSubtotalRow() && level < mNumRows && level >= 1)
      return mShowRowSubtotal.get(level).booleanValue();
    else
      return false;
  }
  
  @Override
  public boolean hasSubtotalColumnIndent()
  {
    return bSubtotalColumnIndent;
  }

  @Override
  public boolean hasSubtotalRowIndent()
  {
    return bSubtotalRowIndent;
  }


  @Override
  public int getMeasureFieldCount()
  {
    return this.mNumMeasures;
  }


  @Override
  public String getTotalRowLabelText()
  {
    return this.mTotalRowLabelText;
  }

  @Override
  public String getTotalColumnLabelText()
  {
    return this.mTotalColumnLabelText;
  }
  @Override
  public String getSubtotalRowLabelText()
  {
    return this.mSubtotalRowLabelText;
  }

  @Override
  public String getSubtotalColumnLabelText()
  {
    return this.mSubtotalColumnLabelText;
  }

  /**
   * Creates one class per item, numbered from 1 with the given prefix, from the global border
   * attributes without "margin" overlaid with the item's CSS. Row and column headers other than
   * the last also record their subtotal label text. In outline mode they drop the border shared
   * with a shown subtotal. Measure styles have text-align and a non-empty height marked !important
   * in the style map. A null list adds nothing.
   */
  private void populateItemClasses(List<? extends XPTItem>  xptItems, String classPrefix)
  {
    if (xptItems != null)
    {
      for (int i = 0; i < xptItems.size(); i++)
      {
        XPTItem item = xptItems.get(i);

        /*
         * We need to remove the border properties facing the subtotal if 
         * subtotal-row or subtotal-column is before- or after- outline.
         * 
         */
        boolean showCurrentSubtotalRow = this.showSubtotalRow(i + 1);
        // Both flags are computed for every prefix but used only in the matching row or column
        // branch below.
        boolean showCurrentSubtotalColumn = this.showSubtotalColumn(i + 1);
        
        Map<String, String>   styleMap = new TreeMap<String, String>( this.mGlobalBorderAttributes);
        styleMap.remove("margin");

        styleMap.putAll(item.getCSSAttributes());
        CSSStyleClass css = new CSSStyleClass(styleMap, this.mClassID, classPrefix + (i+1));

        if (classPrefix.equals(".R") && i < (mNumRows-1))
        {
          // The label text is stored at the 0-based header index, which getSubtotalRowLabelTextAt
          // reads.
          String subTotalLabel = item.getAttributes().get("subtotal-row-label-text");
          if (subTotalLabel != null)
          {
            styleMap.put("label-text", subTotalLabel);
            this.mSubtotalRowLabelTextMap.put(i, subTotalLabel);
          }
          
          if (this.bSubtotalRowBeforeOutline || this.bSubtotalRowAfterOutline)
          {
            if (showCurrentSubtotalRow)
            {
              // With before-outline the subtotal sits above the group, so the header loses
              // border-top and its subtotal class .RT(i+1) loses border-bottom. after-outline
              // removes border-bottom and border-top instead. The subtotal class is found at index
              // i because populateSubtotalStyleProperties added one per level in order.
              String border = this.bSubtotalRowBeforeOutline ? "border-top" : "border-bottom";
              styleMap.remove(border);
              css.removeProperty(border);
              
              String subTotalBorder = this.bSubtotalRowBeforeOutline ? "border-bottom" : "border-top";
              CSSStyleClass rt = this.mRowStyleClasses.get(i);
              rt.removeProperty(subTotalBorder);
            }
          }
        }
        else if (classPrefix.equals(".C") && i < (mNumColumns-1))
        {
          String subTotalLabel = item.getAttributes().get("subtotal-column-label-text");
          if (subTotalLabel != null)
          {
            styleMap.put("label-text", subTotalLabel);
            this.mSubtotalColumnLabelTextMap.put(i, subTotalLabel);
          }

          if (this.bSubtotalColumnBeforeOutline || this.bSubtotalColumnAfterOutline)
          {
            if (showCurrentSubtotalColumn)
            {
              // Column equivalent of the row outline rule: before-outline removes the header's
              // border-left and the subtotal's border-right, and after-outline removes the
              // opposite pair.
              String border = this.bSubtotalColumnBeforeOutline ? "border-left" : "border-right";
              styleMap.remove(border);
              css.removeProperty(border);

              String subTotalBorder = this.bSubtotalColumnBeforeOutline ? "border-right" : "border-left";
              CSSStyleClass ct = this.mColumnStyleClasses.get(i);
              ct.removeProperty(subTotalBorder);
            }
          }
        }
        else if (classPrefix.equals(".M") && this.mNumMeasures > 0)
        {
            // For example, text-align "right" becomes "right !important" and height "20px" becomes
            // "20px !important" in the style map.
            String textAlignProperty = styleMap.get("text-align");
            if (textAlignProperty != null)
            {
                styleMap.put("text-align", textAlignProperty + " !important");
            }
            String heightProperty = styleMap.get("height");
            if (heightProperty != null && !heightProperty.isEmpty())
            {
                styleMap.put("height", heightProperty + " !important");
            }
        }
        this.mStyleClasses.add(css);
      }
    }
  }

  @Override
  public List<CSSStyleClass> getCSSSyleClasses()
  {
    return mStyleClasses;
  }

  @Override
  public String getCSSClass()
  {
    // Drops the leading dot of mClassID, so ".T5" gives "T5".
    return this.getClassID().substring(1);
  }

  /**
   * Return a collection of data formatters, one per measure item.
   */
  @Override
  public List<DataFormatter> getDataFormatters()
  {
    return this.mDataFormatters;
  }

  @Override
  public String                       getTemplateID()
  {
    return this.mID;
  }

  @Override
  public String measureHeaderDisplay()
  {
    return mMeasureHeaderDisplay;
  }

  public XPTConditionalFormatting getMeasureConditionalFormattingAt(int measureIndex)
  {
    // Returns null when there are no measure items; otherwise measureIndex must be a valid 0-based
    // measure position.
    if ( this.mXPTMeasureItems == null || this.mXPTMeasureItems.size() == 0)
      return null;

    XPTMeasureItem measureItem = this.mXPTMeasureItems.get(measureIndex);
    return measureItem.getConditionalFormatting();
  }


  @Override
  public List<DataFormatter> getColumnDataFormatters()
  {
    return this.mColumnDataFormatters;
  }


  @Override
  public List<DataFormatter> getRowDataFormatters()
  {
    return this.mRowDataFormatters;
  }

  @Override
  public List<String> getSubtotalMeasureLabels()
  {
    return this.mSubtotalMeasureLabelTextList;
  }


  @Override
  public List<String> getTotalMeasureLabels()
  {
    return this.mTotalMeasureLabelTextList;
  }


  @Override
  public List<String> getFoRowHeaderWidths()
  {
    // Returns a single 100px width when there are no row headers. Otherwise it returns one width
    // per row header, using 75px for a header whose FO properties have no width.
    List<String>  widths = new ArrayList<String>();
    
    if (this.mXPTRowHeaders == null)
    {
      widths.add("100px");
    }
    else
    {
      for (XPTRowHeader  rh: this.mXPTRowHeaders)
      {
        String w = rh.getFoProperties().get("width");
        if (w == null)
          w = "75px";
        widths.add(w);
      }
    }
    return widths;
  }


  @Override
  public List<String> getFoMeasureHeaderWidths()
  {
    // One entry per measure, which is null when that measure's FO properties have no width. A
    // single 100px entry is returned when there are no measure items.
    List<String>  widths = new ArrayList<String>();
    
    if (this.mXPTMeasureItems == null)
    {
      widths.add("100px");
    }
    else
    {
      for (XPTMeasureItem  mh: this.mXPTMeasureItems)
      {
        String w = mh.getFoProperties().get("width");
        widths.add(w);
      }
    }
    return widths;
  }


  @Override
  public Map<String, String> getTotalColLabelAttrs()
  {
    return this.mTotalColLabelAttrs;
  }


  @Override
  public Map<String, String> getSubtotalColLabelAttrs()
  {
    return this.mSubtotalColLabelAttrs;
  }

  /**
   * Return the css attributes of the column headers, keyed by column index.
   */
  @Override
  public Map<Integer, Map<String, String>> getColumnHeaderAttrs()
  {
    return (this.mColHeaderAttrs);
  }
  
  /**
   * Return the css attributes of the row headers, keyed by row index.
   */
  @Override
  public Map<Integer, Map<String, String>> getRowHeaderAttrs()
  {
    return (this.mRowHeaderAttrs);
  }

  /**
   * Return the default cell attributes: the global border and padding attributes without margins
   */
  @Override
  public Map<String, String> getDefaultCellAttrs()
  {
    // Leaves out every key starting with margin, not just "margin", and returns a new map on each
    // call.
    Map<String, String>  cellProps = new TreeMap<String, String>();
    for (Map.Entry<String, String> ent: mGlobalBorderAttributes.entrySet())
    {
      if(!ent.getKey().startsWith("margin"))
    	  cellProps.put(ent.getKey(), ent.getValue());
    }
    return cellProps;
  }

 
  /**
   * Return the table border, padding and margin style attributes
   */
  @Override
  public Map<String,String> getTableStyleAttributes()
  {
    // Unlike getDefaultCellAttrs, this returns the shared map itself, margins included.
    return this.mGlobalBorderAttributes;
  }
  
  /**
   * Returns the column subtotal display option
   */
  @Override
  public SUBTOTAL  subtotalColumn()
  {
    // Looks up the display string that __init reduced to a known option.
    return mDisplayOptionMap.get(mSubtotalColumnDisplay);
  }
  
  /** 
   * Returns the row subtotal display option
   */
  @Override
  public SUBTOTAL  subtotalRow()
  {
    return mDisplayOptionMap.get(mSubtotalRowDisplay);
  }


  @Override
  public Map<String, String> getMeasureItemLabelAttrsAt(int measureIndex)
  {
    return this.mMeasureItemLabelAttrs.get(measureIndex);
  }


  @Override
  public Map<String, String> getSubtotalMeasureItemLabelAttrsAt(int measureIndex)
  {
    return this.mSubtotalMeasureItemLabelAttrs.get(measureIndex);
  }


  @Override
  public Map<String, String> getTotalMeasureItemLabelAttrsAt(int measureIndex)
  {
    return this.mTotalMeasureItemLabelAttrs.get(measureIndex);
  }


  @Override
  public Map<String, String> getMeasureItemFoSubtotalColumnAttrsAt(int measureIndex)
  {
    return this.mMeasureItemFoSubtotalColumnAttrs.get(measureIndex);
  }


  @Override
  public Map<String, String> getMeasureItemFoTotalColumnAttrsAt(int measureIndex)
  {
    return this.mMeasureItemFoTotalColumnAttrs.get(measureIndex);
  }

  @Override
  public Map<String, String> getSubtotalRowLabelAttrs()
  {
    return this.mSubtotalRowLabelAttrs;
  }


  @Override
  public Map<String, String> getTotalRowLabelAttrs()
  {
    return this.mTotalRowLabelAttrs;
  }


  @Override
  public String getSubtotalColumnLabelTextAt(int index)
  {
    // Index is the 0-based column header position. Without a per-header label it falls back to the
    // general subtotal column label text, so a header with no label of its own gets the
    // crosstab-wide text.
    String label = this.mSubtotalColumnLabelTextMap.get(index);
    
    return (label != null ? label : this.mSubtotalColumnLabelText);
  }


  @Override
  public String getSubtotalRowLabelTextAt(int index)
  {
    // Row counterpart: a per-header subtotal-row-label-text wins over the general subtotal row
    // label text.
    String label = this.mSubtotalRowLabelTextMap.get(index);
    
    return (label != null ? label : this.mSubtotalRowLabelText);
  }

  
@Override
public String getSummaryForAccessibility() {
	return mSummaryForAccessibility;
}

@Override
public String getAccRowHeaderForAccessibility() {
	// For example, '1,2,3' for three row headers; empty when there are no row headers.
	return mAccRowHeader;
}

@Override
public List<Map<String, String>> getSubtotalColLabelAttrsList() {
	// One map per column header, in header order, or null when there are no column headers.
	return mSubtotalColLabelAttrsList;
}

@Override
public List<Map<String, String>> getSubtotalRowLabelAttrsList() {
	// One map per row header, in header order, or null when there are no row headers.
	return mSubtotalRowLabelAttrsList;
}

}
