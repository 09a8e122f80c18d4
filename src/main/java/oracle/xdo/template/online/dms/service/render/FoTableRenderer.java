/*
 * Renders a table template as XSL-FO through the inherited StAX writer: a block wrapping an
 * xdofo:horizontal-break-table whose fo:table holds column widths, a header row and a body. The
 * constructor resolves an attribute set for each column header and each column, and stores each
 * column's set on its XPTTableColumn so cells only reference names. The body walks the
 * summary-view tree from level 0, descending through child groups until the last group level
 * writes detail rows, and each level then closes with an optional subtotal row. The first
 * mNumGroups columns are group columns written once per group with a row span; the rest appear on
 * every detail row.
 */
package oracle.xdo.template.online.dms.service.render;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;

import oracle.xdo.template.online.dms.api.internal.FieldTemplate;
import oracle.xdo.template.online.dms.api.internal.IComponentData;
import oracle.xdo.template.online.dms.api.internal.IDataSummaryView;
import oracle.xdo.template.online.dms.api.internal.ITableView;
import oracle.xdo.template.online.dms.api.internal.IndexedRecord;
import oracle.xdo.template.online.dms.api.internal.TableTemplate;
import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.DMSLoggerManager;
import oracle.xdo.template.online.dms.common.IViewAccessor;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.common.internal.DataFormatter;
import oracle.xdo.template.online.dms.common.internal.IDataFieldView;
import oracle.xdo.template.online.dms.common.internal.IFieldView;
import oracle.xdo.template.online.dms.data.DataSummaryView;
import oracle.xdo.template.online.dms.formula.ExpressionHandler;
import oracle.xdo.template.online.dms.formula.FormulaException;
import oracle.xdo.template.online.dms.formula.function.AggregateFunction;
import oracle.xdo.template.online.dms.formula.impl.RunningAggregateExpression;
import oracle.xdo.template.online.dms.service.xpt.XPTConditionalFormatting;
import oracle.xdo.template.online.dms.service.xpt.XPTTable;
import oracle.xdo.template.online.dms.service.xpt.XPTTableColumn;
import oracle.xdo.template.online.dms.util.DMSDataUtil;
import oracle.xdo.template.online.dms.util.DMSXmlUtil;

public class FoTableRenderer extends FoViewRenderer {
  /**
   * Shared by every instance; render logs the accumulated progress text here at severe level when
   * rendering fails.
   */
  protected static Logger sLog = DMSLoggerManager.getLogger("oracle.xdo.template.online.dms.service.render");
  
  /**
   * Supplies column metadata, cell values, aggregate cell values and analytic-function state; it
   * writes to the same stream once the constructor hands it mXmlStreamWriter.
   */
  TableRenderer mTableRenderer = null;
  ITableView mTableView = null;

  /**
   * Column count reported by the table renderer; the header and detail loops run over this many
   * columns.
   */
  int mNumColumns = 0;   
  List<XPTTableColumn> mTableColumns = null; 
  
  XPTConditionalFormatting mConditionalFormatting = null; 
  
  Map<String, IDataFieldView> mIDataFieldViewMap = null;

  List<IFieldView> mFieldViews = null;
  
  /**
   * Columns 0 to mNumGroups-1 are group columns, and a summary view at level mNumGroups is a leaf
   * whose records become detail rows; zero means a flat table rendered straight from the global
   * summary view.
   */
  int mNumGroups = 0;
  
  BusinessContext mBusinessContext = null;

  List<Double> mCumulator = null;

  /**
   * One entry per group level, counting how many rows of the current group have been written at
   * that level; zero means the next detail row opens the group and must write the spanning cell.
   */
  List<Integer> mRowPosition = null;

  /**
   * One entry per group level holding the row span of the current group, taken from its summary
   * view when the group starts; each entry starts at 1.
   */
  List<Integer> mRowPositionSpan = null;
  
  /**
   * Detail rows written across the whole table; never reset, so positional columns number rows
   * continuously through all groups.
   */
  int mTotalRowCnt = 0;  
  /**
   * Detail rows written so far in the current leaf group, reset to zero at each leaf; its parity
   * drives the alternating background.
   */
  int mGroupTotalRowCnt = 0;  
  
  /**
   * Background for alternating rows; stays null when the template's altRowColor attribute is
   * missing or empty, which turns striping off.
   */
  String mAltRowBkColor = null;

  /**
   * Header and column attribute set names, one per template column in column order, filled by
   * initialize.
   */
  List<String> mHeaderAttrSetNames = new ArrayList<String>();
  List<String> mColumnAttrSetNames = new ArrayList<String>();
  /**
   * Only columns whose properties carry a width add an entry, so this list can be shorter than the
   * column count, and its positions then no longer line up with column indexes.
   */
  List<String> mColumnWidths = new ArrayList<String>();
  
  String mContextPath = null;  
  /**
   * Order matters here: mTableView, the column list and mBusinessContext must be set before
   * initialize, which reads all three, and the table renderer receives the writer last.
   */
  public FoTableRenderer(TableTemplate xptTable,  FoDocumentRenderer owner){
    super(xptTable, owner);   
    
    String  altColor = xptTable.getAttributes().get("altRowColor");
    if ( (altColor != null) && !(altColor.isEmpty()) )
        mAltRowBkColor = altColor;
    
    mTableView = (ITableView)mDataView;
       
    mTableRenderer = new TableRenderer(mTableView, xptTable );  
    mTableColumns = mTableRenderer.getTableColumns();     
    mNumColumns = mTableRenderer.getColumnCount();
    mCumulator = mTableRenderer.getCumulator();
    
    mBusinessContext = mTableView.getBusinessContext();
 
    initialize();
   
    mConditionalFormatting = ((XPTTable)xptTable).getConditionalFormatting();
   
    mIDataFieldViewMap = mTableView.getDataFieldViewMap();    
     
    mNumGroups = xptTable.getNumberOfGroups();
    
    mContextPath = mTableView.getContextPath(); 
    
    mFieldViews = mTableView.getComponentData().getTemplateFieldViews();
    
    // The per-level lists exist only for grouped tables; with no groups no level is ever started
    // and the group-column loop in renderDetailedRow does not run.
    if (mNumGroups > 0) {
      mRowPosition = new ArrayList<Integer>(mNumGroups);
      mRowPositionSpan = new ArrayList<Integer>(mNumGroups);

      for (int j = 0; j < mNumGroups; j++) {
        mRowPosition.add(0);
        mRowPositionSpan.add(1);
      }
    }    
    
    
    mTableRenderer.setXmlStreamWriter(mXmlStreamWriter);
  }
 
  /**
   * For each header, initialize reuses the owner's attribute set when one with identical
   * properties is already registered, otherwise it registers a new one named from the shared
   * counter (for example "hc_7" when the counter was 6). Column sets follow the same rule with a
   * "c_" prefix. It expects the column property list and mTableColumns to have at least as many
   * entries as there are header property maps.
   */
  private void initialize() {
    List<Map<String, String>> thProperties =
      ((TableTemplate)mTemplate).getTableColumnHeaderFoProperties();
        
    int colCnt = ((thProperties != null) ? thProperties.size() : 0);
    String attrID;
    for (int j = 0; j < colCnt; j++) {
      Map<String, String> props = thProperties.get(j);
      attrID = mOwner.getAttributeSetName(props);
      if (attrID == null) {
        attrID = "hc_" + (++FoDocumentRenderer.sAttrSetCount);
        mOwner.registerAttributeSet(attrID, props);
      }
      mHeaderAttrSetNames.add(attrID);
    }
    
    for (int j = 0; j < colCnt; j++) {
      List<Map<String, String>> tcProperties = 
        ((TableTemplate)mTemplate).getTableColumnFoProperties();
      Map<String, String> props = tcProperties.get(j);
      // Removing width before the lookup keeps columns that differ only in width on one shared
      // attribute set; the width is written separately as an fo:table-column element.
      String width = props.remove("width");
      if (width != null)
        mColumnWidths.add(width);
      attrID = mOwner.getAttributeSetName(props);
      if (attrID == null) {
        attrID =  "c_" + (++FoDocumentRenderer.sAttrSetCount);
        mOwner.registerAttributeSet(attrID, props);       
      }      
      mColumnAttrSetNames.add(attrID);
      
      // Store the attribute set name on the column so that cell rendering
      // picks up the same attribute set for this column.
      XPTTableColumn tblCol = mTableColumns.get(j);
      tblCol.setAttributeSetName(attrID);
    }

    // The dynamic format mask source depends on the formula mode: the expression field map for the
    // new formula engine, otherwise the data field view map.
    if ( mBusinessContext.useNewFormula() ) {
      mTableRenderer.setDynamicFormatMaskViews(mTableView.getComponentData().getExpressionFieldMap());
    } else {
      mIDataFieldViewMap = mTableView.getDataFieldViewMap();    
      mTableRenderer.setDynamicFormatMaskingViews(mIDataFieldViewMap);
    }
  }
  
  /**
   * Render the table header row with one cell per column label.
   * @throws XMLStreamException
   */
  void renderTableHeader() throws XMLStreamException {
    mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", 
                                       "table-header");    
    mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", 
                                       "table-row");
    
    List<String> headerLabels = ((TableTemplate)mTemplate).getTableHeaderLabels();
    
    String h, label;
    
    // Expects the header label list and mHeaderAttrSetNames to hold at least mNumColumns entries;
    // labels are written as character data, so the writer escapes them.
    for (int j = 0; j < mNumColumns; j++) {
      h = mHeaderAttrSetNames.get(j);
      label = headerLabels.get(j);
      mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", 
                                         "table-cell");
      mXmlStreamWriter.writeAttribute("xdofo:use-attribute-sets", h);
      mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "block");
      // Keeps line breaks typed into a header label as breaks in the output.
      mXmlStreamWriter.writeAttribute("linefeed-treatment", "preserve");  
      mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "inline");
      mXmlStreamWriter.writeCharacters(label);
      mXmlStreamWriter.writeEndElement(); // inline
      mXmlStreamWriter.writeEndElement(); // block
      mXmlStreamWriter.writeEndElement(); // table-cell
    }
    mXmlStreamWriter.writeEndElement(); //table-row
    mXmlStreamWriter.writeEndElement(); //table-header     
  }
  
  /**
   * Starting a group at level L resets slot L-1 so its first detail row writes the group cell;
   * with a view span of 3 that cell gets number-rows-spanned 3, and the next two rows only advance
   * the counter to 2 and then 3.
   */
  void renderNextGroup(IDataSummaryView subSummaryView,
                       int level) throws XMLStreamException, XDODmsException {
    int span = subSummaryView.getViewSpan();
    mRowPosition.set(level-1, 0);
    mRowPositionSpan.set(level-1, span);

    renderGroupView(subSummaryView, level);
  }
   
  /**
   * Writes a subtotal row only when the template defines one for this level and the view has
   * aggregate values; it is also called at level 0 for the global view, giving a grand-total row
   * when the template defines one there. Each aggregate value becomes one cell, formatted by the
   * table renderer for its level and position and styled from the template's total-row field.
   */
  void renderSummaryView(IDataSummaryView summaryView) throws XMLStreamException {
    int level = summaryView.getLevel();

    TableTemplate tTmp = (TableTemplate)mTemplate;
    if (tTmp.hasSubtotalRowAt(level)) {
      List<Object> aggregateValues = summaryView.getAggregateValues();
      if (aggregateValues != null) {
        mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", 
                                           "table-row"); 
        
        String strVal;
        int cellCnt = aggregateValues.size();
        for (int j = 0; j < cellCnt; j++) {
          strVal = mTableRenderer.getAggregateCellValue(aggregateValues.get(j), level, j);           
          mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", 
                                             "table-cell");
          FieldTemplate fldTmp = tTmp.getTotalRowField(level, j);          
          writeFoProperties(fldTmp);
          mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", 
                                             "block"); 
          mXmlStreamWriter.writeCharacters(strVal); 
          mXmlStreamWriter.writeEndElement();   //block
          mXmlStreamWriter.writeEndElement();   //table-cell       
        }  
        mXmlStreamWriter.writeEndElement();  //table-row
      }
    }      
  }
  
  /**
   * Render the rows of a group, recursing into sub groups until the
   * detail level is reached, followed by the group's subtotal row.
   * @param summaryView
   * @param level
   * @throws XMLStreamException
   */
  void renderGroupView(IDataSummaryView summaryView, 
                       int level) throws XMLStreamException, XDODmsException {
    List<IndexedRecord> sortedRecordSubset;
    // Reaching the last group level means this view holds detail records; for a flat table this is
    // already true at level 0.
    if (level == mNumGroups) {
      List<Integer> indices = summaryView.getViewIndices();

      if (level > 0) { 
        // Refreshes the renderer's index state from the enclosing group before rows are evaluated;
        // the updated indices handed to running aggregates in renderDetailedRow come from this
        // renderer.
        mTableRenderer.updateIndices( (DataSummaryView)summaryView.getParent());
      }
            
      // When every column is a group column there is nothing to repeat per record, so only one row
      // is written from the group's first record, or from index 0 when the view has no indices.
      if (mNumGroups == mNumColumns) {
        int rowIndex = (indices == null) ? 0 : indices.get(0).intValue();          
        renderDetailedRow(rowIndex);          
      } 
      else {       
        int i, rcnt  = summaryView.getViewSize();
        int rowIndex = 0;
        
        // Analytic functions are primed with this group's indices, and the per-group row counter
        // restarts so striping begins fresh in each group.
        mTableRenderer.initializeAnalyticFunction(indices);
       
        mGroupTotalRowCnt = 0;
        
        IComponentData compData = mTableView.getComponentData();         
        sortedRecordSubset = compData.sortRecordSubset(indices); 
        
        // A sorted subset, when the component data returns one, sets the row order; otherwise rows
        // follow the view's indices, or plain positions 0 to size-1 when indices is null. Either
        // list must hold at least getViewSize entries.
        if ( sortedRecordSubset != null ) {
           for (i = 0; i < rcnt; i++) {
              rowIndex = sortedRecordSubset.get(i).getRecordIndex();
              renderDetailedRow(rowIndex);
              mGroupTotalRowCnt++;
           }
        } 
        else {
          for (i = 0; i < rcnt; i++) {
            rowIndex = (indices == null) ? i : indices.get(i).intValue();
            renderDetailedRow(rowIndex);
            mGroupTotalRowCnt++;
          }              
        }
      }     
    } else {
      // Above the detail level each child group is rendered one level deeper, so a two-group table
      // goes from level 0 to 1 to 2 and writes detail rows only at 2.
      List<IDataSummaryView> summaryViews = summaryView.getChildren();
      for (IDataSummaryView subSummaryView : summaryViews) {
        renderNextGroup(subSummaryView, level + 1);        
      }
    }
    
    // Runs after the children, so a group's subtotal row follows all of its rows and nested
    // subtotals.
    renderSummaryView(summaryView);
  }
  
  /**
    * Render the table body starting from the global summary view.
    * @throws XMLStreamException
    */
  void renderTableBody() throws XMLStreamException {
    mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", 
                                       "table-body");
    
    IDataSummaryView globalSummaryView = mTableView.getDataSummaryView();

    try {
      renderGroupView(globalSummaryView, 0);      
    } catch (XDODmsException e) {
      // A data-layer failure is printed and swallowed, so the body element is still closed and the
      // output stays well-formed, possibly with fewer rows.
      e.printStackTrace();
    }
    
    mXmlStreamWriter.writeEndElement(); //table-body   
  }
  
  /**
   * Render a table row for detail record
   * @param rowIndex
   * @throws XMLStreamException
   */
  void renderDetailedRow(int rowIndex) throws XMLStreamException {
    mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", 
                                       "table-row");
    // Incremented before the cells are built, so the first row's positional column shows 1.
    mTotalRowCnt++;
 
    // Row-level conditional styling is computed once per row and passed to every cell, where
    // column-level styling can override it.
    Map<String,String> cssMap = (mConditionalFormatting != null) ?
                                 mConditionalFormatting.getConditionalStyling(rowIndex, mIDataFieldViewMap) : null;
    
    XPTTableColumn tblColumn;
    String v; 
   
    for (int j = 0; j < mNumGroups; j++) {
      tblColumn = mTableColumns.get(j);
      v = "";  
      
      // For group columns in the new formula mode the value is converted to text; a null
      // conversion or a FormulaException leaves the cell as an empty string.
      if ( mBusinessContext.useNewFormula() ) {  
         ExpressionHandler eh = tblColumn.getExpressionHandler();  
         
         try {         
            Object val = eh.evaluateAt(rowIndex); 
            Object ov = DMSDataUtil.valueToString(val);
            if ( ov != null )      
               v = DMSDataUtil.valueToString(ov);
         }catch ( FormulaException e ) {
              e.printStackTrace();
         }
      }  
      else {         
         v = mTableRenderer.getCellValue(rowIndex, j);
      }

      int currPosition = mRowPosition.get(j);
      
      // Only the first row of a group writes the group cell, which spans the following rows; later
      // rows skip it and only advance the position, so those rows carry fewer cells.
      if (currPosition == 0) {
         renderTableCellGrouped(tblColumn, rowIndex, cssMap, v, mRowPositionSpan.get(j));  
         mRowPosition.set(j, 1);
      }
      else {
         mRowPosition.set(j, currPosition + 1);
      }
    }
    
    for (int j = mNumGroups; j < mNumColumns; j++) {
      tblColumn = mTableColumns.get(j);
      v = "";
          
      // Positional columns ignore the data and show the table-wide row number.
      if (tblColumn.isPositional()) {
        v = String.valueOf(mTotalRowCnt);
      }
      else if ( mBusinessContext.useNewFormula() ) {
	ExpressionHandler exprHandler = tblColumn.getExpressionHandler();  
				
	// A running aggregate is given the renderer's updated indices before evaluation, so it
	// evaluates against the index state refreshed for the current group.
	if ( exprHandler.isRunningAggregate() ) { //running aggregate function case
	   RunningAggregateExpression expr = (RunningAggregateExpression)exprHandler.getExpression();
	   AggregateFunction func = expr.getFunction();
	   func.setUpdatedIndices(mTableRenderer.getUpdatedIndices());
        }
        
	try  {       
          Object val = exprHandler.evaluateAt(rowIndex);      
          v =  DMSDataUtil.valueToString(val);
	}catch ( FormulaException e ) {
          e.printStackTrace();
	}
      }  
      else {
        v = mTableRenderer.getCellValue(rowIndex, j);        
      }

      // A FormulaException leaves v empty, and the cell is still written so every row keeps its
      // non-group column count.
      renderTableCell(tblColumn, rowIndex, cssMap, v);        
    }

    mXmlStreamWriter.writeEndElement();  //table-row    
  }
 
  /**
   * Render a table-cell for a row group 
   * @param xptTableColumn
   * @param rowIndex
   * @param cssMap
   * @param v
   * @param rowSpan
   * @throws XMLStreamException
   */
  private void renderTableCellGrouped(XPTTableColumn xptTableColumn, 
                                      int rowIndex,
                                      Map<String,String> cssMap,
                                      String v, 
                                      int rowSpan) throws XMLStreamException {
    mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", 
                                       "table-cell");
    // Written on every grouped cell along with the column's attribute set; the span tells the
    // formatter how many rows this cell covers.
    mXmlStreamWriter.writeAttribute("xdofo:rowspancell-repeat-nextpage", "true"); 
    mXmlStreamWriter.writeAttribute("xdofo:use-attribute-sets", 
                                    xptTableColumn.getAttributeSetName());
    mXmlStreamWriter.writeAttribute("number-rows-spanned", String.valueOf(rowSpan));    

    renderTableCellBlock(xptTableColumn, rowIndex, cssMap, v);        

    mXmlStreamWriter.writeEndElement();//table-cell  
  }

  /**
   * Render a table-cell for non group case
   * @param xptTableColumn
   * @param rowIndex
   * @param cssMap
   * @param v
   * @throws XMLStreamException
   */
  private void renderTableCell(XPTTableColumn xptTableColumn, 
                               int rowIndex,
                               Map<String,String> cssMap,
                               String v) throws XMLStreamException {
      mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "table-cell");
      mXmlStreamWriter.writeAttribute("xdofo:use-attribute-sets", 
                                      xptTableColumn.getAttributeSetName());
      renderTableCellBlock(xptTableColumn, rowIndex, cssMap, v);
      mXmlStreamWriter.writeEndElement();//table-cell  
  }
  
  
  /**
   * Write the row and column conditional styling as attributes of the
   * current element. A text decoration other than "none" is not written
   * here but only returned.
   * @param ccf
   * @param cssMap
   * @param rowIndex
   * @return the properties that were applied, or null if there were none
   * @throws XMLStreamException
   */
  private Map<String,String>  renderConditionalProperties(XPTConditionalFormatting ccf,
                                                          Map<String,String> cssMap,
                                                          int rowIndex) throws XMLStreamException {
    Map<String,String> rendered = null;
    
    // Column-level styling for this row; when the row also has styling the two are merged, and
    // column values win on equal keys because they are put last.
    Map<String, String> props = (ccf == null) ? 
                                null : 
                                ccf.getConditionalStyling(rowIndex, mIDataFieldViewMap);
    
    
    // Attributes go onto the currently open element, the table-cell; a text-decoration other than
    // none is only recorded so the caller can put it on the block.
    if ( cssMap == null ) {
       if (props != null) {          
          if (rendered == null)
             rendered = new TreeMap<String,String>();
          
          for (Map.Entry<String, String> ent : props.entrySet()) {
             String key = ent.getKey();
             String value = ent.getValue();
             // "none" is written to the cell like any other property; any other decoration is held
             // back for the block.
             if (key.equals("text-decoration") && ! "none".equals(value)) {
                rendered.put(key, value);
                continue;
             }
             mXmlStreamWriter.writeAttribute(key, value);
             rendered.put(key, value);
          }
       }   
    }
    else {
   
       // Copying into a TreeMap leaves the row map untouched and writes the merged attributes in
       // key order, e.g. background-color before color.
       Map<String,String> mergedProps = new TreeMap<String, String>(cssMap);
                 
       if (props != null)
          mergedProps.putAll(props);
          
       if (rendered == null && mergedProps.size() > 0)
          rendered = new TreeMap<String,String> ();
          
       for (Map.Entry<String, String> ent : mergedProps.entrySet()) {
             String key = ent.getKey();
             String value = ent.getValue();
              
             if (key.equals("text-decoration") && ! "none".equals(value)) {
                rendered.put(key, value);
                continue;
             }
             mXmlStreamWriter.writeAttribute(key, value);
             rendered.put(key, value);
       }
     }		 

     // Null when neither map supplied a property, including the case of an empty row map with no
     // column styling.
     return rendered;
  }
  
  /**
   * Render a table cell 
   * @param xptTableColumn
   * @param rowIndex
   * @param cssMap
   * @param v
   * @throws XMLStreamException
   */
  private void renderTableCellBlock(XPTTableColumn xptTableColumn, 
                                    int rowIndex,
                                    Map<String,String> cssMap,
                                    String v) throws XMLStreamException {    
    XPTConditionalFormatting ccf = xptTableColumn.getConditionalFormatting();
    Map<String,String> rendered = renderConditionalProperties(ccf, cssMap, rowIndex);
   
    // Striping applies only to non-group columns and only on odd values of the group row counter,
    // meaning the second, fourth and later even-numbered rows of each leaf group, because the
    // counter is raised after each row.
    if (mAltRowBkColor != null && ! xptTableColumn.hasGrouping()
           && ( (mGroupTotalRowCnt & 0x1) != 0 )) {    
       // A background-color from conditional styling wins over the stripe colour.
       String gbColor = (rendered == null) ? null : rendered.get("background-color");
       if (gbColor == null) {
          mXmlStreamWriter.writeAttribute("background-color", mAltRowBkColor);
       }
    }
    
    // Conditional text-decoration takes precedence; otherwise the column's own CSS decoration is
    // used unless it is none.
    String textDecoration = (rendered == null) ? null : rendered.get("text-decoration");
    mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", 
                                       "block");      
    String href = xptTableColumn.resolveUrlBindingReferenceIfAny(rowIndex);
    if (href != null) {
      // With a link the text goes inside fo:basic-link, and the text-decoration attribute written
      // next lands on the link rather than the block, since StAX attributes attach to the most
      // recently opened element.
      mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "basic-link");
      mXmlStreamWriter.writeAttribute("external-destination", href);
    }
    if (textDecoration != null) {
      mXmlStreamWriter.writeAttribute("text-decoration", 
                                      textDecoration);
    }
    else {
      String decoration = xptTableColumn.getCSSAttributes().get("text-decoration");
      if (decoration != null && !"none".equals(decoration)) {
        mXmlStreamWriter.writeAttribute("text-decoration", 
                                        decoration);        
      }
    }
    
    DataFormatter formatter = xptTableColumn.getDataFormatter();
    // Null or empty values skip formatting; a dynamic mask is resolved per row, hence the row
    // index.
    if (formatter != null && v != null && !v.isEmpty()) {
      if (formatter.isDynamicFormatMask())
          v = formatter.applyDynamicMask(v, rowIndex);
      else
          v = formatter.apply(v);
    }
    
    boolean bMultilineSupport = xptTableColumn.hasMultilineSupport();
    // Multiline support is decided per column and passed through to the text writer.
    DMSXmlUtil.renderText(mXmlStreamWriter, v, bMultilineSupport);
    
    if (href != null) {
      // Closes the basic-link opened above; this condition must mirror that one or the nesting of
      // block and link breaks.
      mXmlStreamWriter.writeEndElement();
    }
    mXmlStreamWriter.writeEndElement(); //block    
  }

  /**
   * Write the properties for horizontal-break-table
   */
  void renderComponentBlockProperties() {      
      // Converts the template's CSS attributes into FO properties and writes them on the open
      // fo:table element, which is why render calls it before any table-column child is started.
      Map<String, String> attrs = mTemplate.getCSSAttributes();      
      Map<String, String> tblProps = DMSDataUtil.transformAttrs(attrs, null);
      writeFoProperties( tblProps );
  }  

  /**
   * Render a XSL Fo Table
   * @param viewAccessor
   * @throws XDODmsException
   */
  @Override
  void render(IViewAccessor viewAccessor) 
       throws XDODmsException {
        
    // The accessor is replaced by a derived one and the view is populated before any output, so a
    // failure in these calls surfaces directly rather than through the wrapped messages below.
    viewAccessor = deriveCurrentViewAccessor(viewAccessor); 
    mTableView.populateView(null);  
    // Grows with each completed stage so the logged failure message shows how far rendering got.
    String renderProcessLog = "";
    try {
        mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", 
                                           "block");           
        mXmlStreamWriter.writeStartElement("xdofo:horizontal-break-table");
              
        mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", 
                                           "table"); 
 
        String tblSummary = 
            ((TableTemplate)mTemplate).getSummaryForAccessibility();
        // Table-level attributes must be written before the first child element, so the summary,
        // row-header count and block properties all precede the table-column elements.
        mXmlStreamWriter.writeAttribute("xdofo:table-summary", 
                                        tblSummary);

        // Declares the group columns as row header columns.
        mXmlStreamWriter.writeAttribute("xdofo:row-header-count", 
                                        String.valueOf(mNumGroups));
        //XSL-FO block properties
        renderComponentBlockProperties();
        for (String w : mColumnWidths){
           mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", 
                                           "table-column");  
           mXmlStreamWriter.writeAttribute("column-width", w); 
           mXmlStreamWriter.writeEndElement();  //table-column
        }        
        // Render table header
        renderTableHeader();
        renderProcessLog += "Rendering table header succeeded...\n";
        
        // Render table body         
        renderTableBody();
        renderProcessLog += "Rendering table body succeeded...\n";
        // Closes fo:table.
        mXmlStreamWriter.writeEndElement();
     
        // end of horizontal-break-table  
        mXmlStreamWriter.writeEndElement(); 
        
        // end of block  
        mXmlStreamWriter.writeEndElement();
    } catch (XMLStreamException e) {
       // Writer failures are reported with the progress text only, without keeping the original
       // exception as a cause.
       renderProcessLog += "Rendering table failed in writing xml.";
       sLog.severe(renderProcessLog); 
       throw new XDODmsException(renderProcessLog);
    } catch (Exception ex) {
        // Any other failure, for example a failed cast or an index beyond a list, adds its message
        // to the log text and is kept as the cause.
        renderProcessLog += "Rendering table failed:\n"  +  ex.getMessage();
        sLog.severe(renderProcessLog); 
        throw new XDODmsException(renderProcessLog, ex);
    }
 }	
}
