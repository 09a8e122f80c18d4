/*
 * Renders a table view against its table template, keeping the per-table state that the
 * constructor gathers from the view and the template. That state includes the columns, one
 * running-total slot per column, conditional formatting, the data and expression field maps and
 * the field views. getCellValue reads one cell and, for columns whose formula binding has a
 * running total, adds the value into that column's slot, so cells must be read once each and in
 * display order. getAggregateCellValue formats total-row values through field formatters,
 * resolving dynamic format masks via the data field view map. The render hooks are empty here, and
 * updateIndices and initializeAnalyticFunction set the row indices that running aggregates use.
 */
package oracle.xdo.template.online.dms.service.render;

import oracle.xdo.template.online.dms.data.DataSummaryView;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;

import oracle.xdo.template.online.dms.api.IRenderer;
import oracle.xdo.template.online.dms.api.IViewContext;
import oracle.xdo.template.online.dms.api.internal.FieldTemplate;
import oracle.xdo.template.online.dms.api.internal.ITableView;
import oracle.xdo.template.online.dms.api.internal.TableTemplate;
import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.DMSLoggerManager;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.common.internal.BindingInfo;
import oracle.xdo.template.online.dms.common.internal.DataFormatter;
import oracle.xdo.template.online.dms.common.internal.DataTuple;
import oracle.xdo.template.online.dms.common.internal.IDataFieldView;
import oracle.xdo.template.online.dms.common.internal.IFieldView;
import oracle.xdo.template.online.dms.data.ExpressionFieldView;
import oracle.xdo.template.online.dms.data.TableView;
import oracle.xdo.template.online.dms.formula.ExpressionField;
import oracle.xdo.template.online.dms.service.xpt.XPTAggregateField;
import oracle.xdo.template.online.dms.service.xpt.XPTConditionalFormatting;
import oracle.xdo.template.online.dms.service.xpt.XPTFormulaBinding;
import oracle.xdo.template.online.dms.service.xpt.XPTTable;
import oracle.xdo.template.online.dms.service.xpt.XPTTableColumn;
import oracle.xdo.template.online.dms.util.DMSDataUtil;

public class TableRenderer extends Renderer{
  
  protected static Logger sLog = DMSLoggerManager.getLogger("oracle.xdo.template.online.dms.service.render");
  ITableView mTableView = null;
  XPTTable mXptTable = null;
  List<XPTTableColumn> mTableColumns = null;
  List<Double> mCumulator = null; //running total for each column of this table template
  Locale mLocale = null;
  int mNumGroups = 0;
  int mNumColumns = 0;
  //in non-table-group, the mNumGroups will be 0; other the value will >=1 
  //e.g. in table with 1 group, it's 1; in table with 2 groups, it's 2; etc.
  boolean bResetGroupRunningTotal = false;
  
  List<IFieldView> mFieldViews = null;
  XPTConditionalFormatting mConditionalFormatting = null;
  Map<String, IDataFieldView> mIDataFieldViewMap = null;
  Map<String, ExpressionField> mExpressionFieldMap = null;
  
  
  BusinessContext mBusinessContext = null;
  
  /**
   * The view is cast to TableView and the template to XPTTable, so other implementations fail here
   * with a ClassCastException; the cumulator is filled before any other field so getCellValue can
   * rely on one slot per column.
   */
  public TableRenderer(ITableView tableView, TableTemplate xptTable) {
    super(xptTable.getBusinessContext());
    mTableView = tableView;
    mXptTable = (XPTTable)xptTable;
    mNumColumns = mXptTable.getColumnCount();
    mTableColumns = mXptTable.getColumns();
    mCumulator = new ArrayList<Double>(mTableColumns.size());

    initCumulator();

    mConditionalFormatting = mXptTable.getConditionalFormatting();
    mIDataFieldViewMap = mTableView.getDataFieldViewMap();
    mExpressionFieldMap = ((TableView)mTableView).getExpressionFieldMap();
    mNumGroups = xptTable.getNumberOfGroups(); 
    
    mBusinessContext = mTableView.getBusinessContext();
    mContextPath = mTableView.getContextPath();

    mLocale = mBusinessContext.getLocale();
    mFieldViews = mTableView.getComponentData().getTemplateFieldViews();
  }
  /**
   * Each column gets 0.0 when its formula binding has a running total and NaN otherwise;
   * getCellValue treats NaN as "no running total", and calling this again restarts every total at
   * zero.
   */
  void initCumulator() {
    mCumulator.clear();
    for (int i=0; i< mTableColumns.size(); i++) {
      XPTFormulaBinding bnd = mTableColumns.get(i).getFormulaBinding();
      Double v = bnd.hasRunningTotal()?0.0 : Double.NaN;
      mCumulator.add(v);
    }
  }
  

  List<Double> getCumulator() {
    return mCumulator;
  }

  public List<XPTTableColumn> getTableColumns() {
    return mTableColumns;
  }
  
  public int getColumnCount() {
    return mNumColumns;
  }
  
  public int getRowCount() {
    return mTableView.getRecordCount();
  }

  /**
   * The values come only from the filtered rows and are ordered by the sort order of the request
   * column's binding; a null field view is logged and yields null rather than an empty list.
   */
  List<DataTuple> generateLOVs(IFieldView ifv){
    List<DataTuple> lovs = null;
    if (ifv != null) {
      List<Integer> indices = mTableView.getFilteredRowIndices();
      int reqIdx = mXptTable.getRequestColumnIndex();
      BindingInfo bndInfo = mXptTable.getBindingInfo(reqIdx);
      IData.SORT_ORDER sortOrder = bndInfo.getSortOrder();
      lovs = ifv.getListOfValues(indices, sortOrder);
    }
    else {
      sLog.severe("Field view doesn't exist for the LOVs request!");
    }
    return lovs;
  }
  
  /**
   * Row-specific conditional styles win over the base styles, which only fill in keys the
   * conditional map lacks, e.g. base {color:red, font-size:10pt} with conditional {color:blue}
   * gives {color:blue, font-size:10pt}. With no formatting or no conditional styles for the row,
   * cssMap itself is returned.
   */
  Map<String, String> mergeConditionalProperties(XPTConditionalFormatting ccf, Map<String, String> cssMap, int rowIndex) {
    Map<String, String> colCssMap = cssMap; 
    if (ccf != null) {
      Map<String, String> colMap = ccf.getConditionalStyling(rowIndex, mIDataFieldViewMap);
      if (colMap != null) {
        for (Map.Entry<String, String> ent : cssMap.entrySet()) {
          String key = ent.getKey();
          if (!colMap.containsKey(key)) {
            colMap.put(key, ent.getValue());
          }
        }
        colCssMap = colMap;
      }
    }
    return colCssMap;
  }

  /**
   * Writes an attribute, so it must run while a start element is open on the writer; with base
   * styles the merged map is turned into text by the table's own formatting, otherwise only the
   * row's conditional style is written, and a null style writes nothing.
   */
  void renderConditionalProperties(XPTConditionalFormatting ccf, Map<String, String> cssMap, int rowIndex) throws XMLStreamException {
    if (cssMap != null) {
      Map<String, String> colCssMap = mergeConditionalProperties(ccf, cssMap, rowIndex);
      String styleVal = mConditionalFormatting.getStyleValue(colCssMap);
      if (styleVal != null) {
        mXmlStreamWriter.writeAttribute("style", styleVal);
      }
    }
    else if (ccf != null) {
      String styleVal = ccf.getConditionalStyleValue(rowIndex, mIDataFieldViewMap);
      if (styleVal != null) {
        mXmlStreamWriter.writeAttribute("style", styleVal);
      }
    }
  }
  

  /**
   * The field view is picked by column index, so mFieldViews must be in the same order as the
   * columns; NaN from an expression view counts as an empty value, and non-numbers are returned as
   * text without touching the running total.
   */
  String getCellValue(int rowIndex, int columnIndex) {
    IFieldView ifv = mFieldViews.get(columnIndex);
    Object val = null;
    if (ifv instanceof ExpressionFieldView) {
      val = ((ExpressionFieldView)ifv).getValue(rowIndex, true);
      if (val instanceof Double && ((Double)val).isNaN()) {
        val = null;
      }
    }
    else {
      val = ifv.getValue(rowIndex);
    }
    if (!(val instanceof Number)) {
      return DMSDataUtil.valueToString(val);
    }

    // A NaN slot means the column keeps no running total. Otherwise, with a slot of 10.0 and a
    // cell value of 5, the slot becomes 15.0 and "15.0" is shown, while a NaN cell value leaves
    // the slot at 15.0 and shows that total.
    Double dblVal = mCumulator.get(columnIndex);
    if (!dblVal.isNaN()) { //running total
      if (val instanceof Number) {
        Double val0 = ((Number)val).doubleValue();
        if (!val0.isNaN()) { //not null value
          dblVal = val0+dblVal;
          val = dblVal;
          mCumulator.set(columnIndex, dblVal);
        }
        else {
          val = dblVal;
        }
      }
    }
    // Only Doubles from non-expression fields go through formatDoubleZeroDecimal; expression
    // results and other number types keep their plain toString form.
    String v = val==null ? "" : val.toString();
    if (val instanceof Double) {
      if (!ifv.isExpression()) {
          v = DMSDataUtil.formatDoubleZeroDecimal(v);
      }
    }
    return v;
  }
  
  /**
   * Levels above 1 shift the field template index by level-1, e.g. level 3 and column 2 read
   * template 4, while levels 0 and 1 read template j directly. That template's formatter is the
   * fallback when the total-row field has none, and only functor fields are formatted at all.
   */
  String getAggregateCellValue(Object val, int level, int j) {
    int offset = level>1 ? level-1 : 0;
    
    FieldTemplate ft = mXptTable.getFieldTemplate(offset+j);
    DataFormatter df = ft.getDataFormatter();
    String strVal = val==null ? "" : val.toString();
    FieldTemplate fldTmp = mXptTable.getTotalRowField(level, j);
    if (val instanceof Double) {
        strVal = DMSDataUtil.formatDoubleZeroDecimal(strVal);
    }
    if (fldTmp.isFunctor()) {
      if (fldTmp instanceof XPTAggregateField) {
        IData.TYPE resType = IData.TYPE.DOUBLE;
        if (resType != null && val!=null) {        
          if (val instanceof Double) {
            if (resType==IData.TYPE.LONG || resType == IData.TYPE.INTEGER) {
              strVal = String.valueOf(((Double)val).longValue());
            }
          }
        }
      }

      DataFormatter cdf = fldTmp.getDataFormatter();
      if (cdf == null) {
        cdf = df;
      }
      if (cdf != null) {
          // A dynamic mask names a data field view in the map; when no view is found under that
          // name the value is returned unformatted.
          if (cdf.isDynamicFormatMask()) {
            String dpath = cdf.getFormatMask();
            IDataFieldView idfv = this.mIDataFieldViewMap.get(dpath);
            if (idfv != null) {
              cdf.setDynamicMaskingView(idfv);
              strVal = cdf.apply(strVal);
            }
          }
          else {
            strVal = cdf.apply(strVal);
          }
      }
    }
    return strVal;
  }
  
  /**
   * Binds every formatter that has a dynamic mask to the data field view whose key equals the
   * mask, and a mask missing from the map gets null.
   */
  protected void setDynamicFormatMaskingViews(Map<String, IDataFieldView> idfs) {
    List<FieldTemplate> fieldTemplates = mXptTable.getFieldTemplates();
    if (fieldTemplates != null && fieldTemplates.size() > 0) {
      for(FieldTemplate ft : fieldTemplates) {
        DataFormatter formatter = ft.getDataFormatter();
        if (formatter != null && formatter.isDynamicFormatMask()) {
          String maskVar = formatter.getFormatMask();
          IDataFieldView idfv = idfs.get(maskVar);
          formatter.setDynamicMaskingView(idfv);
        }
      }
    }
  }

  /**
   * Same binding as setDynamicFormatMaskingViews, but the masks are looked up among the expression
   * fields.
   */
  protected void setDynamicFormatMaskViews(Map<String, ExpressionField> idfs) {
    List<FieldTemplate> fieldTemplates = mXptTable.getFieldTemplates();
    if (fieldTemplates != null && fieldTemplates.size() > 0) {
      for(FieldTemplate ft : fieldTemplates) {
        DataFormatter formatter = ft.getDataFormatter();
        if (formatter != null && formatter.isDynamicFormatMask()) {
          String maskVar = formatter.getFormatMask();
          ExpressionField idfv = idfs.get(maskVar);
          formatter.setDynamicMaskingView(idfv);
        }
      }
    }
    
  }


  
  //----------------------------------------------------
  //Overridden methods
  //----------------------------------------------------
  @Override
  void render(IViewContext viewContext) throws XDODmsException {
  }

  @Override
  public IRenderer.OUTPUT_TYPE getOutputType() {
    return IRenderer.OUTPUT_TYPE.FO_TABLE;
  }
  @Override
  void preRender(IViewContext viewContext) throws XDODmsException {
  }
  
  @Override
  void postRender(IViewContext viewContext) throws XDODmsException {
  }

  /**
   * Null until set; updateIndices can reset it to null, while initializeAnalyticFunction ignores
   * null and keeps the earlier list.
   */
  List<Integer> mUpdatedIndices = null;

  /** Running aggregates over the table's rows take the rows of this group. */
  void updateIndices(DataSummaryView groupView) {
    mUpdatedIndices = (groupView == null) ? null : groupView.getViewIndices();
  }

  /** Running aggregates take these rows, in the order they are rendered. */
  void initializeAnalyticFunction(List<Integer> indices) {
    if (indices != null) {
      mUpdatedIndices = indices;
    }
  }

  List<Integer> getUpdatedIndices() {
    return mUpdatedIndices;
  }
}
