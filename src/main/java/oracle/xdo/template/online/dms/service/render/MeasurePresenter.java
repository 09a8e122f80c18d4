/*
 * Holds the measure values of one column of a crosstab, grid or chart, identified by its column
 * tuple path, and writes them as XML: <Cell> elements for chart data, <m> elements (wrapped in gtc
 * or stc for total and subtotal columns), or XSL-FO table cells. The constructor reads the
 * per-measure conditional formatting from a crosstab template or the running cumulator from a
 * chart template, and builds the CSS class names for every row and column type pair. Callers
 * supply values through setValues, setGlobalValues and setDataFormatters before calling a render
 * method. Grand-total rows read the global values, and other rows read the per-row values.
 */
package oracle.xdo.template.online.dms.service.render;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import oracle.xdo.template.online.dms.api.IViewContext;
import oracle.xdo.template.online.dms.api.internal.CrosstabTemplate;
import oracle.xdo.template.online.dms.api.internal.GridTemplate;
import oracle.xdo.template.online.dms.api.internal.Template;
import oracle.xdo.template.online.dms.common.internal.DataFormatter;
import oracle.xdo.template.online.dms.common.internal.DataTuple;
import oracle.xdo.template.online.dms.service.xpt.XPTChart;
import oracle.xdo.template.online.dms.service.xpt.XPTCondition;
import oracle.xdo.template.online.dms.service.xpt.XPTConditionalFormatting;
import oracle.xdo.template.online.dms.service.xpt.XPTCrosstab;
import oracle.xdo.template.online.dms.util.DMSDataUtil;

public class MeasurePresenter {
  /**
   * Column codes step by 1 and row codes by 3, so rowType + columnType is a unique index from 0 to
   * 8 into baseStyles and mMeasureStyles; e.g. a subtotal row (3) in a measure column (2) is index
   * 5.
   */
  static final int COL_TOTAL = 0;
  static final int COL_SUBTOTAL = 1;
  static final int COL_MEASURE = 2;
  static final int ROW_TOTAL = 0;
  static final int ROW_SUBTOTAL = 3;
  static final int ROW_MEASURE = 6;

  // Values for MEASURE COLUMN are per-row, ie, each entry is a measure value
  // Values for TOTAL/SUBTOTAL COLUMN are per-group
  List<Object> mValues = null;
  List<Double> mCumulator = null; // Cumulator values for chart
  List<Object> mGlobalValues = null; // Stored GT/ST values
  String mClassAttrVal = null; // class attribute value of the measure cell
  String mGroupTag = null; // "gtc" or "stc" for total or subtotal columns or null for the measure
  // columns.
  DataTuple[] mTuplePath;
  boolean bIsTotalColumn = false;
  /* 0 -- at a total column (COL_TOTAL), 
   * 1 -- at a subtotal column (COL_SUBTOTAL)
   * 2 -- at a measure column (COL_MEASURE)
   */
  int mColumnType = COL_TOTAL;
  /**
   * Base class name per row and column pair, indexed by rowType + columnType; initializeStyles
   * appends the 1-based measure number, so index 8 for the second measure becomes "M2".
   */
  static String [] baseStyles = {"MGTR", "MGTR", "MGTR", "MGT", "MSTR", "MSTR", "MGT", "MST", "M"};

  // Per base style, the class attribute values of the measure cells (base style + measure number)
  private List<String[]> mMeasureStyles = null;

  List<DataFormatter> mDataFormatters = null;
  Template mTemplate = null;
  List<XPTConditionalFormatting> mCondFormatters = null;

  /**
   * When true, missing chart values are written as "0" instead of an empty string; the constructor
   * overwrites it from the chart template.
   */
  boolean bChartNullAsZero = true;

  // Are we highlighting conditional formatting in the total/subtotal columns
  private boolean bHighlightTotals = true;
  /**
   * Number of column fields of a crosstab template; when it is 0, conditional formatting still
   * applies in measure rows even if bHighlightTotals is false.
   */
  private int mNumColumns = 0;

  /**
   * Ctor. MeasurePresenter for a "tuple" of row data (from beginning to end)
   * @param template
   * @param columnTuplePath
   * @param numMeasures
   * @param columnType
   */
  protected MeasurePresenter(Template template, DataTuple[] columnTuplePath, int numMeasures,
                             int columnType) {

    mTemplate = template;
    // determine whether total / subtotal columns are in play
    if (mTemplate instanceof XPTCrosstab) {
      mNumColumns = ((XPTCrosstab)mTemplate).getColumnFieldCount();
      
      // Are we highlighting grand/sub totals
      String s = mTemplate.getAttribute("highlight-totals");
      // No attribute, or any value other than "false", keeps totals highlighted.
      if (s != null && "false".equals(s)) {
        bHighlightTotals = false;
      }
    }
    // prepare default measure cell class attribute value
    if (numMeasures > 0) {
      // Styles and conditional formatters are only built when there is at least one measure, so
      // mMeasureStyles stays null for zero measures.
      mMeasureStyles = new ArrayList<String[]>(baseStyles.length);
      initializeStyles(numMeasures);

      if (mTemplate instanceof XPTCrosstab) {
        // One entry per measure index, possibly null, so the render methods can fetch the
        // formatter for measure j directly with get(j).
        mCondFormatters = new ArrayList<XPTConditionalFormatting>(numMeasures);

        for (int j = 0; j < numMeasures; ++j) {
          XPTConditionalFormatting cf =
            ((XPTCrosstab)mTemplate).getMeasureConditionalFormattingAt(j);
          mCondFormatters.add(cf);
        }
      } else if (mTemplate instanceof XPTChart) {
        XPTChart xptChart = (XPTChart)mTemplate;
        // The cumulator holds a running total per measure index that getMeasureValue reads and
        // updates.
        mCumulator = xptChart.getCumulator();
      }
    }
    mColumnType = columnType;
    mTuplePath = columnTuplePath;
    // Measure columns, and any other type code, leave mGroupTag null; the render methods test it
    // to tell measure columns from total and subtotal columns.
    if (columnType == COL_TOTAL) {
      mGroupTag = "gtc";
    } else if (columnType == COL_SUBTOTAL) {
      mGroupTag = "stc";
    }
    bIsTotalColumn = (columnType == COL_TOTAL);
    if (mTemplate instanceof XPTChart) {
      bChartNullAsZero = ((XPTChart)mTemplate).chartNullAsZero();
    }
  }

  int getColumnLevel() {
    // Nesting depth of the column; renderFoCells skips depth 0 when the template has no total
    // column.
    return (mTuplePath == null) ? 0 : mTuplePath.length;
  }

  /**
   * Builds baseStyles.length arrays of numMeasures names each, in baseStyles order so that index
   * rowType + columnType lines up; e.g. 2 measures give {"MGTR1","MGTR2"} at index 0 and
   * {"M1","M2"} at index 8. mMeasureStyles must already exist.
   */
  void initializeStyles(int numMeasures) {
    for (int i = 0; i < baseStyles.length; ++i) {
      String base = baseStyles[i];
      List<String> attrs = new ArrayList<String>(numMeasures);
      for (int j = 0; j < numMeasures; ++j) {
        attrs.add(base + (j+1));
      }
      mMeasureStyles.add(attrs.toArray(new String[0]));
    }
  }

  public DataTuple[] getTuplePath() {
    return mTuplePath;
  }

  public boolean isTotalColumn() {
    return bIsTotalColumn;
  }

  public boolean isMeasureColumn() {
    return (COL_MEASURE == mColumnType);
  }

  public boolean isSubtotalColumn() {
    return (COL_SUBTOTAL == mColumnType);
  }

  public void setValues(List<Object>  values) {
    mValues = values;
  }

  public boolean isGlobalValuesSet() {
    return mGlobalValues != null;
  }

  public void setGlobalValues(List<Object>  values) {
    // make a copy of the values.
    if (values != null) {
      // The copy keeps later changes to the caller's list out of the stored totals; a null
      // argument leaves any earlier global values in place.
      mGlobalValues = new ArrayList<Object>(values);
    }
  }

  public String getGroupTag() {
    return mGroupTag;
  }

  /**
   * Render measure cells &lt;Cell&gt; which don't have CSS class attribute value
   * @param xsw
   * @throws XMLStreamException
   */

  public void renderMeasureCells(XMLStreamWriter xsw) throws XMLStreamException {
    // Writes one <Cell> per value for measure columns; total and subtotal presenters write nothing
    // here.
    if (mGroupTag == null) {
      // render only for the measure columns. total/subtotal columns will be
      // rendered in group pass

      int mcnt = (mValues == null) ? 0 : mValues.size();
     
      List<Object> values = mValues;
      String val;

      if (values != null) {
        for (int j = 0; j < mcnt; j++) {
          xsw.writeStartElement("Cell");
          // Default for null or NaN values, depending on whether the chart treats null as zero.
          val = (bChartNullAsZero)?"0" :"";
          Object obj = values.get(j);
          // Whether the value is an integer is recorded before it is widened to Double below, so
          // the information survives the conversion.
          boolean bIsInt = (obj instanceof Integer || obj instanceof Long);
          if (obj == null) {
            obj = (Double.NaN);
          }
          // Every value is turned into a Double, so getMeasureValue always sees a Double and
          // integer values print with a trailing ".0".
          obj = ((Number)obj).doubleValue();
          if(obj instanceof Double && !((Double)obj).isNaN()){
            val = getMeasureValue(obj, j);
          }
          
          // drop the trailing ".0" of integer values
          if (bIsInt && (val != null && val.length() > 2)) {
            // e.g. Integer 12 becomes "12.0" and is cut to "12"; the length check leaves short
            // defaults such as "0" untouched.
            val = val.substring(0, val.length()-2);           
          }
          xsw.writeCharacters(val);
          xsw.writeEndElement(); // </Cell>
        }
      }
    }

  }
  /**
   * Returns the text for measure measureIndex, accumulating through mCumulator. When the cumulator
   * entry is a number, a numeric value is added to it, and the sum is stored back and written
   * (running 10.0 plus 2.5 writes and stores 12.5); a NaN value writes the unchanged running
   * total. When the entry is NaN, nothing accumulates and the value itself is written, or "0" if
   * it is not a usable number. It needs mCumulator, which is only set for chart templates.
   */
  private String getMeasureValue(Object obj, int measureIndex){
    String val="";
    Double dblVal = mCumulator.get(measureIndex);
    if(!dblVal.isNaN() && obj instanceof Number){
      Double val0 = ((Number)obj).doubleValue();
      if(!val0.isNaN()){
        dblVal = val0 + dblVal;
        obj = dblVal;
        mCumulator.set(measureIndex, dblVal);
      } else {
          obj = dblVal;
      }
    }
    val = "0";
    if(!dblVal.isNaN()){        
      val = obj.toString();
    } else{
      if (obj instanceof Double && !((Double)obj).isNaN() || obj instanceof Integer || obj instanceof Long){        
        val = obj.toString();
      }
    }
    return val;      
  }

  /**
   * Writes a single value like renderMeasureCells, but nulls are detected with
   * DMSDataUtil.isNullValue and non-null values go to getMeasureValue without integer trimming.
   */
  public void renderMeasureCellAt(XMLStreamWriter xsw, int cellIndex) throws XMLStreamException {
    if (mGroupTag == null) {
      // Render a single cell, only for the measure columns.

      List<Object> values = mValues;

      if (values != null) {
        xsw.writeStartElement("Cell");
        Object obj = values.get(cellIndex);
        String val = "";
        if(DMSDataUtil.isNullValue(obj)){
          val = (bChartNullAsZero)?"0" : "";          
        } else{
          val = getMeasureValue(obj, cellIndex);
        }
        xsw.writeCharacters(val);
        xsw.writeEndElement(); // </Cell>
      }
    }
  }

  // rowType:
  // 0: GT Row, 3: ST Row, 6: Measure Row(MGT)
  private void renderMeasures(XMLStreamWriter xsw, int rowType,
		  GridTemplate template) throws XMLStreamException {
    // The loop count always comes from mValues, even for grand-total rows that read mGlobalValues.
    int mcnt = (mValues == null) ? 0 : mValues.size();
    String cssClassNames = null;
    String val;
    // Picks the class names for this row and column pair; e.g. a subtotal row (3) in a total
    // column (0) uses index 3, giving "MGT1", "MGT2" and so on.
    String[] cssStyles = mMeasureStyles.get(rowType + mColumnType);
    // Grand-total rows show the stored global values; subtotal and measure rows show this column's
    // own values.
    List<Object> values = (rowType != ROW_TOTAL)? mValues : mGlobalValues;
	
    // The template must be a CrosstabTemplate here; measures flagged in this array are written as
    // truncated integers.
    boolean [] intMeasureIndicator = ((CrosstabTemplate)template).getIntMeasureIndicators();

    if (values != null) {
      for (int j = 0; j < mcnt; j++) {
        xsw.writeStartElement("m");
        cssClassNames = cssStyles[j]; // for &lt;m&gt; elements, class attribute value must not be ""
        Object obj = values.get(j);
        val = "0";
        XPTCondition satisfiedCondition = null;

        // Null and NaN values skip conditional styling and formatting and go through
        // defaultValueFormatter instead.
        if (obj != null && !obj.equals(Double.NaN)) {
          Object valObj = values.get(j);
          // e.g. 7.9 flagged as an integer measure is written as "7"; an unflagged value equal to
          // Double.MIN_VALUE is left as "0".
          if (intMeasureIndicator[j]) {
            val = String.valueOf(((Number)valObj).intValue());
          }
          else if (((Number)obj).doubleValue() != Double.MIN_VALUE)
            val = valObj.toString();

          if(mCondFormatters != null){
            // Conditional formatting applies to every cell when totals are highlighted; otherwise
            // it applies only in measure rows that sit in a measure column or in a crosstab with
            // no column fields.
            XPTConditionalFormatting cf = mCondFormatters.get(j);

            // Ignore "style-ref" on total/subtotal columns if bHighlightTotals is false.
            if (cf != null && (bHighlightTotals || (rowType == ROW_MEASURE && 
                (0 == mNumColumns || mColumnType == COL_MEASURE)))) {
              satisfiedCondition = cf.getSatisfiedCondition(obj);                  
              String styleValue = cf.getStyleValue(satisfiedCondition);
              // The style attribute has to be written while the start tag is still open, before
              // any text content.
              if (styleValue != null)
                xsw.writeAttribute("style", styleValue);
            }
          }

          DataFormatter df =
            (mDataFormatters == null) ? null : mDataFormatters.get(j);
          // A per-measure formatter gets the raw text; without one, the text goes through
          // DMSDataUtil.formatDoubleZeroDecimal.
          if (df != null) {
            val = mDataFormatters.get(j).apply(val);
          } else {
            val = DMSDataUtil.formatDoubleZeroDecimal(val);
          }
        }else {
          val = defaultValueFormatter(j, val);
        }
        // A satisfied condition with text content replaces the number with that content and adds
        // XPTCondition.CONTENT_CLASS_KEY to the class list.
        if (satisfiedCondition != null && satisfiedCondition.hasContent() && "text".equals(satisfiedCondition.getContentType())) {
          val = satisfiedCondition.getContentValue();
          cssClassNames += " " + XPTCondition.CONTENT_CLASS_KEY;
        }
        xsw.writeAttribute("class", cssClassNames);
        xsw.writeCharacters(val);
        xsw.writeEndElement(); // </m>
      }
    } else {
      // Without values, one empty <m> is written per entry of mValues, which is none when mValues
      // is also null.
      for (int j = 0; j < mcnt; j++) {
        xsw.writeStartElement("m");
        xsw.writeEndElement(); // </m>
      }
    }
  }

  /**
   *
   * merge
   * @param srcProps
   * @param tgtProps
   * @param conditionalProperties
   * @return the merged properties
   */
  Map<String, String> mergeProperties(Map<String, String> srcProps, Map<String, String> tgtProps, Map<String, String> conditionalProperties) {
    // Key precedence is conditional, then target, then source. With conditional properties, the
    // conditional map itself is filled in and returned, taking missing keys from the target when
    // there is one and from the source only when there is no target. Without them, a null target
    // returns the source map itself; otherwise a TreeMap copy of the target gets the source's
    // missing keys. For example, source {color=red, font-size=10} and target {color=blue} give
    // {color=blue, font-size=10}. A key mapped to null counts as missing.
    Map<String, String> mergedProperties = tgtProps;
    if (conditionalProperties != null) { // prioritize conditional formatting styling
      if (tgtProps == null) { // with source template styling next as much as possible
        mergedProperties = conditionalProperties;
        for (Map.Entry<String, String> ent : srcProps.entrySet()) {
          String key = ent.getKey();
          String tgtVal = mergedProperties.get(key);
          // only put property that does not exist
          if (tgtVal == null) {
            mergedProperties.put(key, ent.getValue());
          }
        }
      } else { // with target template styling next as much as possible
        for (Map.Entry<String, String> ent : tgtProps.entrySet()) {
          String key = ent.getKey();
          String tgtVal = conditionalProperties.get(key);
          if (tgtVal == null) {
            conditionalProperties.put(key, ent.getValue());
          }
        }
        mergedProperties = conditionalProperties;
      }
    } else {
      if (tgtProps == null)
        mergedProperties = srcProps;
      else {
        mergedProperties = new TreeMap<String, String>(tgtProps);
        for (Map.Entry<String, String> ent : srcProps.entrySet()) {
          String key = ent.getKey();
          String tgtVal = mergedProperties.get(key);
          // only put property that does not exist
          if (tgtVal == null) {
            mergedProperties.put(key, ent.getValue());
          }
        }
      }
    }
    return mergedProperties;
  }

    /**
   *
   * @param template
   * @param conditionalProperties
   * @param measureIndex
   * @param rowType
   * @return the merged properties
   */
  Map<String, String> mergeProperties(CrosstabTemplate template, Map<String, String> conditionalProperties,
                                      int measureIndex, int rowType, int ColType) {
    // Starts from the measure's row attributes chosen by rowType; any row type other than total or
    // subtotal uses the plain measure row attributes.
    Map<String, String> properties = null;
    switch (rowType) {
    case ROW_TOTAL:
      properties = template.getMeasureItemFoTotalRowAttrsAt(measureIndex);
      break;
    case ROW_SUBTOTAL:
      properties = template.getMeasureItemFoSubtotalRowAttrsAt(measureIndex);
      break;
    default :
      properties = template.getMeasureItemFoRowAttrsAt(measureIndex);
  }
    Map<String, String> overProps = null;
    Map<String, String> nonOverProps = null;
    Map<String, String> mergedProperties = null;
    
    // column attributes override row attributes when the row ranks below the column
    if (mColumnType << 2 < rowType) { // 0: total, 1: subtotal, 2: measure 
      // mColumnType << 2 is 0 for total, 4 for subtotal and 8 for measure columns. Column
      // attributes therefore win only for a total column in subtotal (3) or measure (6) rows, and
      // for a subtotal column in measure rows.
      if (mColumnType == COL_TOTAL)
        overProps = template.getMeasureItemFoTotalColumnAttrsAt(measureIndex);
      else
        overProps = template.getMeasureItemFoSubtotalColumnAttrsAt(measureIndex);
      if (overProps == null)
        mergedProperties = new TreeMap<String, String>(properties);
      else {
        // Copying into a new TreeMap keeps the template's attribute maps unchanged by putAll and
        // sorts the keys.
        mergedProperties = new TreeMap<String, String>(properties);
        mergedProperties.putAll(overProps);
      }
    } else {
      // Here the row attributes win: column attributes are copied first and the row attributes are
      // laid over them. For example, a grand-total row (0) in a subtotal column keeps its
      // grand-total row value wherever both set the same key.
      if (mColumnType == COL_TOTAL)
        nonOverProps = template.getMeasureItemFoTotalColumnAttrsAt(measureIndex);
      else
        nonOverProps = template.getMeasureItemFoSubtotalColumnAttrsAt(measureIndex);

      if (nonOverProps == null)
        mergedProperties = new TreeMap <String, String>(properties);
      else {
        mergedProperties = new TreeMap<String, String>(nonOverProps);
        mergedProperties.putAll(properties);
      }
    }
    if (conditionalProperties != null) {
      mergedProperties.putAll(conditionalProperties); // overwrites
    }
    return mergedProperties;
  }

  // rowType:
  // 0: GT Row, 3: ST Row, 6: Measure Row(MGT)
  public void renderFoCells(XMLStreamWriter xsw, int rowType, CrosstabTemplate template) throws XMLStreamException {
    // Only render total and subtotal columns if they are set on
    int colLevel = getColumnLevel();
    boolean showCurrentSubtotal=template.showSubtotalColumn(colLevel);
    
    // A subtotal column is written only when the template shows subtotals at this column's depth,
    // and a depth-0 column only when the template has a total column; otherwise nothing is
    // written.
    if(mColumnType == COL_SUBTOTAL && !showCurrentSubtotal)
      return;

    if(colLevel == 0 && !template.hasTotalColumn())
      return;
    
    int mcnt = (mValues == null) ? 0 : mValues.size();
    String val;
    // Same choice of values as renderMeasures: global values for grand-total rows, own values
    // otherwise.
    List<Object> values = (rowType != ROW_TOTAL)? mValues : mGlobalValues;
    boolean [] intMeasureIndicator = template.getIntMeasureIndicators();

    if (values != null) {
      for (int j = 0; j < mcnt; j++) {
        XPTCondition satisfiedCondition = null;
        String textDecoration = null;
        Object obj = values.get(j);
        val = "0";
        Map<String, String> conditionalProperties = null;
        if (obj != null && !obj.equals(Double.NaN)) {
          if (intMeasureIndicator[j]) {
            val = String.valueOf(((Number)obj).intValue());
          }
          else {
            val = obj.toString();
          }
          // Ignore "style-ref" on total/subtotal columns if bHighlightTotals is false.
          if (mCondFormatters != null && (bHighlightTotals || (rowType == ROW_MEASURE && 
              (0 == mNumColumns || mColumnType == COL_MEASURE)))) {
            // The same gating as renderMeasures; getConditionalStyling yields a property map that
            // mergeProperties lays over the template attributes.
            XPTConditionalFormatting cf = mCondFormatters.get(j);
            if (cf != null) {
              satisfiedCondition = cf.getSatisfiedCondition(obj);
              conditionalProperties = cf.getConditionalStyling(satisfiedCondition);
            }
          }
          // Unlike renderMeasures, non-integer values keep their toString text, and there is no
          // formatDoubleZeroDecimal fallback when a measure has no formatter.
          DataFormatter df =
            (mDataFormatters == null) ? null : mDataFormatters.get(j);
          if (df != null) {
            val = mDataFormatters.get(j).apply(val);
          }
        }else {
          val = defaultValueFormatter(j, val);
        }
        // All attributes of the fo:table-cell come from the merged properties and are written
        // before the nested fo:block opens.
        xsw.writeStartElement("http://www.w3.org/1999/XSL/Format", "table-cell");

        Map<String, String> mergedProperties = mergeProperties(template, conditionalProperties, j, rowType, mColumnType);
        String textIndent = mergedProperties.remove("text-indent"); // remove from tablecell and put into the block
        // text-decoration is held back from the cell and written on the block; a value of "none"
        // comes back as null, so no attribute is written.
        textDecoration = writeFoProperties(xsw, mergedProperties);        
        xsw.writeStartElement("http://www.w3.org/1999/XSL/Format", "block");
        // A missing or empty text-indent gives no start-indent.
        if (!(textIndent == null || textIndent.isEmpty()))
          xsw.writeAttribute("start-indent", textIndent);
        if (textDecoration != null)
          xsw.writeAttribute("text-decoration", textDecoration);
        // Any satisfied condition with content replaces the value, whatever its content type; the
        // "fa" class is only added for non-empty content.
        if (satisfiedCondition != null && satisfiedCondition.hasContent()) {
          String content = satisfiedCondition.getContentValue();
          if (!content.isEmpty())
            xsw.writeAttribute("class", "fa");
          val = content;
        }
        xsw.writeCharacters(val);
        xsw.writeEndElement(); // </fo:block>

        xsw.writeEndElement(); // </fo:table-cell>
      }
    } else {
      // FO should write out something
      for (int j = 0; j < mcnt; j++) {
        // Without values, one empty fo:table-cell is written per entry of mValues.
        xsw.writeStartElement("http://www.w3.org/1999/XSL/Format", "table-cell");
        xsw.writeEndElement(); // </fo:table-cell>        
      }
    }
  }

  /**
   * Writes each property as an attribute of the element that is currently open, except
   * text-decoration, which is returned instead so the caller can place it on the inner block.
   * Returns null when that key is absent or set to "none".
   */
  static String writeFoProperties(XMLStreamWriter xsw, Map<String, String> props) throws XMLStreamException {
    String textDecoration = null;
    if (props != null) {
      for (Map.Entry<String, String> ent : props.entrySet()) {
        String key = ent.getKey();
        String value = ent.getValue();
        // special check for text-decoration; "none" should reset underline from row header
        if (key.equals("text-decoration")) {
          textDecoration = ("none".equals(value)) ? null : value;
        } else
          xsw.writeAttribute(key, value);
      }
    }
    return textDecoration;
  }
  // rowType:
  // 0: GT Row, 3: ST Row, 6: Measure Row(MGT)
  public void render(XMLStreamWriter xsw, IViewContext viewContext, int rowType,
		  GridTemplate template) throws XMLStreamException {

    // Measure columns write their <m> cells directly; total and subtotal columns wrap them in a
    // gtc or stc element and are skipped entirely when the template has no such column.
    if (mGroupTag == null) {
      // render for measure column
      renderMeasures(xsw, rowType, template);
    } else if ((mColumnType == COL_TOTAL && template.hasTotalColumn()) ||
    		(mColumnType == COL_SUBTOTAL && template.hasSubtotalColumn())){
      // render for total and subtotal columns.
      xsw.writeStartElement(mGroupTag);
      renderMeasures(xsw, rowType, template);
      xsw.writeEndElement();
    }
  }

  /**
   * Formatters are fetched by measure index with get(j), so a non-null list needs an entry,
   * possibly null, for every rendered measure.
   */
  void setDataFormatters(List<DataFormatter> dataFormatters) {
    mDataFormatters = dataFormatters;
  }

  /**
   * Used for null or NaN values, which arrive as "0": the measure's formatter, if any, is applied
   * to "0", and any other text is returned unchanged.
   */
  private String defaultValueFormatter(  int j, String val ) {
    if( val.equals("0") ) {
      DataFormatter df =
                  (mDataFormatters == null) ? null : mDataFormatters.get(j);
      if( df != null )
        val = mDataFormatters.get(j).apply(val);
    }
    return val;
  }
  @Override
  public String toString() {
    // Builds mGroupTag and "_" ("null_" for measure columns), then the toString of get(0) of every
    // tuple followed by "_", then the values on a new line. It needs a non-null tuple path.
    String ret = mGroupTag+"_";
    for (int i = 0; i < mTuplePath.length; ++i){
        ret +=(mTuplePath[i].get(0).toString())+"_";
    }
    ret+=("\n" + mValues)+"\n";
    return ret;
  }
}
