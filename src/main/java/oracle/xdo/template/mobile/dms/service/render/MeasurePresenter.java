/*
 * Holds the measure values for one column of a crosstab or chart and writes them in three forms:
 * <m> elements for the grid view, <Cell> elements for chart data, and XSL-FO table cells. The
 * constructor reads the template once to set the column's group tag, the per-measure CSS class
 * names, the crosstab conditional formatters, and the chart's running-total list and null
 * handling. Callers set the row values with setValues, and the total-row values with
 * setGlobalValues, before each render call. Total rows read the global list and other rows read
 * the current one. Style precedence is worked out per cell from the row type, the column type and
 * the satisfied condition.
 */
package oracle.xdo.template.mobile.dms.service.render;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import oracle.xdo.template.mobile.dms.api.IViewContext;
import oracle.xdo.template.mobile.dms.api.internal.CrosstabTemplate;
import oracle.xdo.template.mobile.dms.api.internal.GridTemplate;
import oracle.xdo.template.mobile.dms.api.internal.Template;
import oracle.xdo.template.mobile.dms.common.internal.DataFormatter;
import oracle.xdo.template.mobile.dms.common.internal.DataTuple;
import oracle.xdo.template.mobile.dms.service.xpt.XPTChart;
import oracle.xdo.template.mobile.dms.service.xpt.XPTCondition;
import oracle.xdo.template.mobile.dms.service.xpt.XPTConditionalFormatting;
import oracle.xdo.template.mobile.dms.service.xpt.XPTCrosstab;
import oracle.xdo.template.mobile.dms.util.DMSDataUtil;

/**
 * One instance per column; its values are swapped row by row while the styles and formatters fixed
 * at construction stay the same.
 */
public class MeasurePresenter
{
    // Column types; added to the row type to pick the style set in mMeasureStyles
    static final int COL_TOTAL = 0;
    static final int COL_SUBTOTAL = 1;
    static final int COL_MEASURE = 2;

    /**
     * Row types step by three, so rowType + columnType gives a distinct index from 0 to 8 into
     * mMeasureStyles; for example ROW_SUBTOTAL (3) + COL_MEASURE (2) = 5 picks baseStyles[5],
     * "MSTR".
     */
    static final int ROW_TOTAL = 0;
    static final int ROW_SUBTOTAL = 3;
    static final int ROW_MEASURE = 6;

    /**
     * Measure values of the current row in this column, one per measure and in measure order; the
     * size of this list sets how many cells each render call writes.
     */
    List<Object> mValues = null;
    
    /**
     * Per-measure running totals from the chart template; a NaN entry turns accumulation off for
     * that measure, and any other entry is updated in place as cells are rendered.
     */
    List<Double>  mCumulator=null;

    /**
     * Copy of the values shown for ROW_TOTAL rows; it stays null until setGlobalValues receives a
     * non-null list.
     */
    List<Object> mGlobalValues = null;
    String mClassAttrVal = null;
    String mGroupTag = null;
    /**
     * Column tuples leading to this column; the path length is the column level, and a null path
     * counts as level 0.
     */
    DataTuple[] mTuplePath = null;
    boolean bIsTotalColumn = false;
    int mColumnType = COL_TOTAL;

    /**
     * Nine class-name prefixes indexed by rowType + columnType; each gets the 1-based measure
     * number appended, so with two measures index 8 yields "M1" and "M2".
     */
    static String[] baseStyles = new String[]{"MGTR", "MGTR", "MGTR",
                                              "MGT", "MSTR", "MSTR",
                                              "MGT", "MST", "M"};
    private List<String[]> mMeasureStyles = null;
    List<DataFormatter> mDataFormatters = null;
    
    Template mTemplate=null;
    /**
     * One formatter per measure index, and entries may be null; the list is filled only for
     * crosstab templates.
     */
    List<XPTConditionalFormatting> mCondFormatters = null;
    /**
     * When true, chart cells with missing values are written as "0" instead of being left empty.
     */
    boolean bChartNullAsZero=true;
    /**
     * Set to false when the crosstab attribute highlight-totals is "false"; conditional formatting
     * then reaches only measure rows in measure columns, or measure rows in any column when the
     * crosstab has no column fields.
     */
    private boolean bHighlightTotals=true;
    /**
     * Number of crosstab column fields; it stays 0 for other templates.
     */
    private int mNumColumns=0;
    
    /**
     * If numMeasures is 0 or less, mMeasureStyles and mCondFormatters stay null, so renderMeasures
     * needs a presenter built with at least one measure.
     */
    protected MeasurePresenter(Template template,DataTuple[] columnTuplePath, int numMeasures,
                               int columnType) {
        mTemplate = template;
        if(mTemplate instanceof XPTCrosstab)
        {
            mNumColumns= ((XPTCrosstab)mTemplate).getColumnFieldCount();
            String s =mTemplate.getAttribute("highlight-totals");
            if(s !=null && "false".equals(s)) 
            {
                bHighlightTotals=false;
            }
        }

        if (numMeasures > 0) {
            mMeasureStyles = new ArrayList<String[]>(baseStyles.length);
            initializeStyles(numMeasures);
            
            
            if(mTemplate instanceof XPTCrosstab)
            {
                mCondFormatters = new ArrayList<XPTConditionalFormatting>(numMeasures);
                for(int j=0;j<numMeasures;j++)
                {
                    // Entries may be null for measures without conditional formatting; the render
                    // methods skip those.
                    XPTConditionalFormatting cf= ((XPTCrosstab)mTemplate).getMeasureConditionalFormattingAt(j);
                    mCondFormatters.add(cf);
                }
            }else if(mTemplate instanceof XPTChart)//chart
            {
                 XPTChart xptChart=(XPTChart)mTemplate;
                 // getMeasureValue reads and updates this list in place, one entry per measure
                 // index.
                 mCumulator=xptChart.getCumulator();
            }
            
            
        }

        mColumnType = columnType;
        mTuplePath = columnTuplePath;

        // do this after column type is set
        if (columnType == COL_TOTAL) {
            // render wraps total columns in <gtc> and subtotal columns in <stc>; measure columns
            // keep a null tag, which is the condition the chart and grid methods test before
            // writing them directly.
            mGroupTag = "gtc";
        } else if (columnType == COL_SUBTOTAL) {
            mGroupTag = "stc";
        }

        bIsTotalColumn = (columnType == COL_TOTAL);
        
        if(mTemplate instanceof XPTChart)
        {
          bChartNullAsZero=((XPTChart)mTemplate).chartNullAsZero();
        }
    }

    /**
     * Depth of the column in the column header tree; renderFoCells treats level 0 as the
     * grand-total column.
     */
    int getColumnLevel() {
        return (mTuplePath == null) ? 0 : mTuplePath.length;
    }

    /**
     * Appends one array per base style, in baseStyles order, so the list index equals rowType +
     * columnType; it must run on a newly created, empty list.
     */
    void initializeStyles(final int numMeasures) {
        for (int i = 0; i < baseStyles.length; i++) {
            String base = baseStyles[i];
            List<String> attrs =
                new ArrayList<String>(numMeasures);
            for (int j = 0; j < numMeasures; j++) {
                attrs.add(base + (j + 1));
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
        return COL_MEASURE == mColumnType;
    }

    public boolean isSubtotalColumn() {
        return COL_SUBTOTAL == mColumnType;
    }

    public void setValues(List<Object> values) {
        mValues = values;
    }

    public boolean isGlobalValuesSet() {
        return mGlobalValues != null;
    }

    /**
     * Copies the list so that later changes to the caller's list do not alter total rows; null is
     * ignored and keeps any earlier copy.
     */
    public void setGlobalValues(List<Object> values) {
        if (values != null) {
            mGlobalValues = new ArrayList<Object>(values);
        }
    }

    public String getGroupTag() {
        return mGroupTag;
    }

    /**
     * Writes one <Cell> per value for chart data, and only for measure columns. Each value must be
     * a Number or null because it is cast to Number, and mCumulator must be set because non-NaN
     * values go through getMeasureValue.
     */
    public void renderMeasureCells(XMLStreamWriter xsw) throws XMLStreamException
    {
        if (mGroupTag == null)
        {
            int mcnt = (mValues == null) ? 0 : mValues.size();
            final List<Object> values = mValues;
            if (values != null)
            {
                for (int j = 0; j < mcnt; j++)
                {
                    xsw.writeStartElement("Cell");
                    // Missing values, whether null or NaN, end up as "0" or "" depending on
                    // bChartNullAsZero.
                    String val="";
                    if(bChartNullAsZero)
                    {
                        val="0";
                    }
                    
                    Object obj = values.get(j);
                    // The integer type is recorded before the value is widened to Double below, so
                    // the trailing ".0" can be removed afterwards.
                    boolean bIsInt=(obj instanceof Integer) || (obj instanceof Long);
                    // null becomes NaN so that it takes the same missing-value path as NaN.
                    if(obj==null)obj=Double.NaN;
                    obj=((Number)obj).doubleValue();
                
                   if(obj instanceof Double && !((Double)obj).isNaN())
                   {
                     val=getMeasureValue(obj,j);
                   }
                    
                
                    // integer values drop the trailing ".0" of the double form
                    if(bIsInt)
                    {
                        // Drops the last two characters of the Double text: Integer 5 becomes 5.0,
                        // then "5.0", then "5". Strings of two characters or fewer, such as "0",
                        // are left as they are.
                        val=(val==null || val.length()<=2)?val:val.substring(0,val.length()-2);
                    }

                    xsw.writeCharacters(val);
                    xsw.writeEndElement();
                }
            }
        }
    }
    
    /**
     * Returns the text for one value and applies the chart's running total when the measure's
     * cumulator entry is not NaN. For example, a cumulator of 0.0 with values 2.0 and then 3.0
     * gives "2.0" and then "5.0". With a NaN cumulator entry, the value's own text is returned, or
     * "0" if the value is not a non-NaN Double, Integer or Long.
     */
    private String getMeasureValue(Object obj,int measureIndex)
    {
        String val;
        Double dblVal=mCumulator.get(measureIndex);
        
        if(!dblVal.isNaN() && obj instanceof Number)
        {
            Double val0= ((Number)obj).doubleValue();
            if(!val0.isNaN())
            {
              dblVal=val0+dblVal;
              obj=dblVal;
              
              // The total is stored back so the next row of this measure adds on top of it.
              mCumulator.set(measureIndex,dblVal);
            }else{
              // A NaN value does not reset the total; the cell shows the total reached so far.
              obj = dblVal;  
            }
        }
        
        val= "0";
        if(!dblVal.isNaN())
        {
          val=obj.toString();
        }else if((obj instanceof Double && !((Double)obj).isNaN()) ||
                 (obj instanceof Integer) ||
                 (obj instanceof Long))
        {
            val=obj.toString();
        }
        
        return val;
    }
    
    /**
     * Writes the single <Cell> at cellIndex. Unlike renderMeasureCells, it does not trim ".0" and
     * passes the raw object on, so an Integer 5 with a NaN cumulator entry is written as "5".
     */
    public void renderMeasureCellAt(XMLStreamWriter xsw,int cellIndex) throws XMLStreamException
    {
        if (mGroupTag == null)
        {
           final List<Object> values = mValues;
            if (values != null)
            {
                xsw.writeStartElement("Cell");
                

                Object obj = values.get(cellIndex);

                String val="";
                // DMSDataUtil decides what counts as a null value here; a null value is written as
                // "0" or "" depending on bChartNullAsZero.
                if(DMSDataUtil.isNullValue(obj))
                {
                    val=bChartNullAsZero?"0":"";
                }else{
                    val=getMeasureValue(obj,cellIndex);
                }

                xsw.writeCharacters(val);
                xsw.writeEndElement();
            }
        }
    }

    /**
     * Writes one <m> per measure with its CSS class, an optional inline style from conditional
     * formatting, and the formatted text. The template must be a CrosstabTemplate because it is
     * cast to read the integer-measure flags.
     */
    private void renderMeasures(XMLStreamWriter xsw, int rowType,GridTemplate template) throws XMLStreamException {
        // The count always comes from mValues, even on total rows, where the values themselves
        // come from mGlobalValues.
        int mcnt = (mValues == null) ? 0 : mValues.size();
        // For example, a total row (0) in a subtotal column (1) uses index 1, which is "MGTR".
        String[] cssStyles =
            mMeasureStyles.get(rowType + mColumnType);

        final List<Object> values =
            (rowType != ROW_TOTAL) ? mValues : mGlobalValues;
        boolean[] intMeasureIndicator=((CrosstabTemplate)template).getIntMeasureIndicators();
        if (values != null) {
            for (int j = 0; j < mcnt; j++) {
                xsw.writeStartElement("m");
                String cssClassNames = cssStyles[j];
                Object obj = values.get(j);

                // A missing value is written as "0" and gets no conditional style or formatting.
                String val = "0";
                XPTCondition satisfiedCondition=null;
                if (obj != null && !obj.equals(Double.NaN)) {
                    Object valObj = values.get(j);
                    if (intMeasureIndicator[j]) {
                        val =String.valueOf(((Number)valObj).intValue());
                    } else if(((Number)obj).doubleValue() != Double.MIN_VALUE){
                        val =valObj.toString();
                    }

                    if (mCondFormatters != null) {
                        final XPTConditionalFormatting cf =
                            mCondFormatters.get(j);
                        // Totals and subtotals get conditional styling only when bHighlightTotals
                        // is true; otherwise only measure rows in measure columns qualify, or
                        // measure rows in any column when the crosstab has no column fields.
                        if (cf != null && (bHighlightTotals || (rowType==ROW_MEASURE && (mNumColumns==0 || mColumnType==COL_MEASURE)))) {
                            satisfiedCondition=cf.getSatisfiedCondition(obj);
                            final String styleValue = cf.getStyleValue(satisfiedCondition);
                            if (styleValue != null) {
                                xsw.writeAttribute("style", styleValue);
                            }
                        }
                    }

                    // A measure without a formatter falls back to formatDoubleZeroDecimal on the
                    // raw text.
                    DataFormatter df = (mDataFormatters==null)?null:mDataFormatters.get(j);
                    if (df != null) {
                        val = mDataFormatters.get(j).apply(val);
                    }else{
                      val = DMSDataUtil.formatDoubleZeroDecimal(val);
                    }
                }

                // A condition with "text" content replaces the number entirely and appends
                // CONTENT_CLASS_KEY to the class list; other content types leave the value
                // unchanged.
                if(satisfiedCondition != null && satisfiedCondition.hasContent())
                {
                    if("text".equals(satisfiedCondition.getContentType()))
                    {
                        val = satisfiedCondition.getContentValue();
                        cssClassNames =cssClassNames+" " + XPTCondition.CONTENT_CLASS_KEY;
                    }
                }

                // The class attribute is written after style and before the text, because
                // attributes must come before element content in the stream.
                xsw.writeAttribute("class", cssClassNames);
                xsw.writeCharacters(val);
                xsw.writeEndElement();
            }
        } else {
            // Render an empty <m> element.
            for (int j = 0; j < mcnt; j++) {
                xsw.writeStartElement("m");
                xsw.writeEndElement();
            }
        }
    }


    /**
     * Merges three property maps in which conditional values beat target values and target values
     * beat source values for the same key. When conditionalProperties is given, it is modified and
     * returned, and if a target map is also given, source entries are not added. With neither a
     * conditional nor a target map, srcProps itself is returned; with only a target map, a new
     * TreeMap is returned.
     */
    Map<String,String> mergeProperties(Map<String,String> srcProps,Map<String,String> tgtProps,Map<String,String> conditionalProperties)
    {
        Map<String,String> mergedProperties=tgtProps; 

        if(conditionalProperties != null)
        {
            if(tgtProps==null)
            {
                mergedProperties=conditionalProperties;
                for(Map.Entry<String,String> ent:srcProps.entrySet() )
                {
                    String key=ent.getKey();
                    String tgtVal=mergedProperties.get(key);
                    if(tgtVal==null)
                    {
                      mergedProperties.put(key,ent.getValue());
                    }
                }
            }else{
                for(Map.Entry<String,String> ent:tgtProps.entrySet() )
                {
                    String key=ent.getKey();
                    String tgtVal=conditionalProperties.get(key);
                    if(tgtVal==null)
                    {
                          conditionalProperties.put(key,ent.getValue());
                    }
                }

                mergedProperties=conditionalProperties;
            }
        }else if(tgtProps==null)
        {
           mergedProperties=srcProps; 
        }else{
            mergedProperties=new TreeMap<String,String>(tgtProps); 
            for(Map.Entry<String,String> ent:srcProps.entrySet() )
            {
                String key=ent.getKey();
                String tgtVal=mergedProperties.get(key);
                if(tgtVal==null)
                {
                  mergedProperties.put(key,ent.getValue());
                }
            }       
        }

        return mergedProperties;
    }
    
    /**
     * Builds a new TreeMap of FO attributes for one measure cell from the row-type attributes, the
     * total or subtotal column attributes and the conditional styling. The row attribute map for
     * the given row type must be non-null, because it is copied.
     */
    Map<String,String> mergeProperties(CrosstabTemplate template,Map<String,String> conditionalProperties,int measureIndex,int rowType,int ColType)
    {
        Map<String,String> properties=null;
        
        switch(rowType)
       {
           case ROW_TOTAL:
              properties=template.getMeasureItemFoTotalRowAttrsAt(measureIndex);
              break;
              
           case ROW_SUBTOTAL:
               properties=template.getMeasureItemFoSubtotalRowAttrsAt(measureIndex);
               break;
               
           default:
               properties=template.getMeasureItemFoRowAttrsAt(measureIndex);
               break;
       } 

        Map<String,String> overProps=null;
        Map<String,String> nonOverProps=null;
        Map<String,String> mergedProperties=null;
        
      // If (mColumnType<<2) < rowType, the total/subtotal column properties override the row properties;
      // otherwise the row properties override the column properties.
      // Conditional formatting overrides both.
       if(mColumnType<<2<rowType)
       {
           // mColumnType << 2 is 0, 4 or 8, so total columns override subtotal and measure rows,
           // subtotal columns override only measure rows, and measure columns never override.
           // Example: a total column (0) in a subtotal row (3) gives 0 < 3, so the total-column
           // attributes win.
           if(mColumnType==COL_TOTAL)
           {
               overProps=template.getMeasureItemFoTotalColumnAttrsAt(measureIndex);
           }else{
               overProps=template.getMeasureItemFoSubtotalColumnAttrsAt(measureIndex);
           }
           
           if(overProps==null)
           {
               mergedProperties=new TreeMap<String,String>(properties);
           }else{
               mergedProperties=new TreeMap<String,String>(properties); 
               mergedProperties.putAll(overProps);
           }
           
       }else{
           // Any column type other than COL_TOTAL reads the subtotal-column attributes here,
           // measure columns included.
           if(mColumnType==COL_TOTAL)
           {
               nonOverProps=template.getMeasureItemFoTotalColumnAttrsAt(measureIndex);                          
           }else{
               nonOverProps=template.getMeasureItemFoSubtotalColumnAttrsAt(measureIndex);
           }
           
           if(nonOverProps==null)
           {
               mergedProperties=new TreeMap<String,String>(properties); 
           }else{
               mergedProperties=new TreeMap<String,String>(nonOverProps); 
               mergedProperties.putAll(properties);
           }
       }
        
        if(conditionalProperties != null)
        {
            mergedProperties.putAll(conditionalProperties);
        }
        
       // The result is always a new map, so renderFoCells can remove text-indent from it without
       // touching the template's maps.
       return mergedProperties;
    }
    

    // Renders one fo:table-cell per measure, with its fo:block content.
    // Subtotal and total columns are skipped when the template does not show them.
    public void renderFoCells(XMLStreamWriter xsw,
                              int rowType,CrosstabTemplate template)
            throws XMLStreamException {

       // Level 0 is the grand-total column, so it is dropped entirely when the template has no
       // total column.
       final int colLevel=getColumnLevel();
       final boolean showCurrentSubtotal=template.showSubtotalColumn(colLevel);

       // do not output subtotal when !showSubtotalColumn
       if(mColumnType == COL_SUBTOTAL && !showCurrentSubtotal)
           return;
       // do not output total when !hasTotalColumn()
       if(colLevel==0 && !template.hasTotalColumn())
           return;
        
        // As in renderMeasures, the count comes from mValues while total rows read mGlobalValues.
        int mcnt = (mValues == null) ? 0 : mValues.size();
        final List<Object> values =
            (rowType != ROW_TOTAL) ? mValues : mGlobalValues;
       boolean[] intMeasureIndicator=template.getIntMeasureIndicators();
        if (values != null) {
            for (int j = 0; j < mcnt; j++) {
                XPTCondition satisfiedCondition=null;
                String textDecoration=null;
                Object obj = values.get(j);

                // A missing value leaves the block empty, whereas renderMeasures writes "0".
                String val = "";
                Map<String,String> conditionalProperties=null;
                if (obj  !=null && !obj.equals(Double.NaN))
                {
                    if (intMeasureIndicator[j]) {
                        val =String.valueOf(((Number)obj).intValue());
                    }else{
                        val =obj.toString();
                    }

                    // This uses the same highlight gate as renderMeasures, so totals get
                    // conditional styling only when bHighlightTotals is true.
                    if (mCondFormatters != null && (bHighlightTotals || (rowType==ROW_MEASURE && (mNumColumns==0 || mColumnType==COL_MEASURE)))) {
                        final XPTConditionalFormatting cf =
                            mCondFormatters.get(j);
                        if (cf != null) {
                            satisfiedCondition=cf.getSatisfiedCondition(obj);
                            conditionalProperties=cf.getConditionalStyling(satisfiedCondition);
                        }
                    }
                    DataFormatter df = (mDataFormatters==null)?null:mDataFormatters.get(j);
                    if (df != null) {
                        // There is no default formatting here; without a formatter the plain
                        // toString or int text is kept.
                        val = mDataFormatters.get(j).apply(val);
                    }
                }
                
                xsw.writeStartElement("http://www.w3.org/1999/XSL/Format", "table-cell");

                
                
                
                // Attributes are merged even for missing values, so empty cells keep their row and
                // column styling.
                Map<String,String> mergedProperties=mergeProperties(template,conditionalProperties,j,rowType,mColumnType);
                // text-indent is taken out so it is not written on the table-cell; it is applied
                // to the block below as start-indent.
                String textIndent=mergedProperties.remove("text-indent");
                // Writes every other property on the table-cell and returns text-decoration, which
                // is then placed on the block so it applies to the text.
                textDecoration=writeFoProperties(xsw,mergedProperties);                
               
                xsw.writeStartElement("http://www.w3.org/1999/XSL/Format", "block");
                
                if(textIndent!=null && !textIndent.isEmpty())
                {
                  xsw.writeAttribute("start-indent", textIndent);
                }
                if(textDecoration != null)
                {
                    xsw.writeAttribute("text-decoration", textDecoration);
                }
                
                // Condition content replaces the value even when it is empty; non-empty content
                // also puts class "fa" on the block.
                if(satisfiedCondition != null && satisfiedCondition.hasContent())
                {
                    final String content=satisfiedCondition.getContentValue();
                    if(!content.isEmpty())
                    {
                      xsw.writeAttribute("class","fa"); 
                    }
                    val = content;
                }
                xsw.writeCharacters(val);
                // Closes the block first, then the table-cell.
                xsw.writeEndElement();
                xsw.writeEndElement();
            }
        }
        else
        {
            // Render an empty <fo:table-cell> element.
            for (int j = 0; j < mcnt; j++) {
                xsw.writeStartElement("http://www.w3.org/1999/XSL/Format","table-cell");
                xsw.writeEndElement();
            }
        }
    }
    /**
     * Writes each property as an attribute on the current start element, except text-decoration,
     * which is returned instead; "none" maps to null, so no decoration attribute follows. A null
     * map writes nothing and returns null.
     */
    static String writeFoProperties(XMLStreamWriter xsw,Map<String, String> props) throws XMLStreamException
    {
        String textDecoration=null;
        if(props !=null)
        {
          for(Map.Entry<String, String> ent:props.entrySet())
          {
              String key=ent.getKey();
              String value=ent.getValue();
              if(key.equals("text-decoration"))
              {
                  textDecoration="none".equals(value)?null:value;
              }else{
                  xsw.writeAttribute(key,value);
              }
          }
        }    
        return textDecoration;
    }

    // render the <m> elements, wrapped in <gtc> or <stc> for total and subtotal columns.
    public void render(XMLStreamWriter xsw, IViewContext viewContext,
                       int rowType,GridTemplate template) throws XMLStreamException {
        if (mGroupTag == null) {
            // Render Measures
            renderMeasures(xsw, rowType ,template);
        } else {
            // Total and subtotal columns that the template does not show produce no output at all.
            if(mColumnType == COL_TOTAL && template.hasTotalColumn() ||
               mColumnType == COL_SUBTOTAL && template.hasSubtotalColumn()){
            xsw.writeStartElement(mGroupTag);
            renderMeasures(xsw, rowType,template);
            xsw.writeEndElement();
            }
        }
    }

    /**
     * List indexed by measure, parallel to the values; a null list or a null entry means no
     * formatting for that measure.
     */
    void setDataFormatters(final List<DataFormatter> dataFormatters) {
        mDataFormatters = dataFormatters;
    }


    @Override
    public String toString() {
        // Debug label made of the group tag, the first element of each tuple in the path and then
        // the values on a new line; it needs a non-null tuple path.
        String ret = mGroupTag + "_";
        for (int i = 0; i < mTuplePath.length; i++)
            ret += mTuplePath[i].get(0).toString() + "_";
        ret += "\n" + mValues + "\n";
        return ret;
    }
}
