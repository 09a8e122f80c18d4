/*
 * Streams an interactive table as XML through mXmlStreamWriter in three calls that must run in
 * order: preRender opens the document and a root element ("Report", or "lov" when the template has
 * a request column), render fills it, and postRender closes the root and the writer. In table mode
 * render writes a tree-decoration block (header labels, total-row and cell CSS) and then a
 * tree-model in which renderGroupView and renderNextGroup recurse through nested summary views
 * down to mNumGroups, where detail rows are written. In list-of-values mode render writes the
 * capped value list for the requested column instead. mPositionState carries running row numbers
 * across every detail row of one render.
 */
package oracle.xdo.template.online.dms.service.render;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;

import oracle.xdo.template.online.dms.api.IRenderer;
import oracle.xdo.template.online.dms.api.IViewContext;
import oracle.xdo.template.online.dms.api.internal.IComponentData;
import oracle.xdo.template.online.dms.api.internal.IDataSummaryView;
import oracle.xdo.template.online.dms.api.internal.ITableView;
import oracle.xdo.template.online.dms.api.internal.IndexedRecord;
import oracle.xdo.template.online.dms.api.internal.TableTemplate;
import oracle.xdo.template.online.dms.common.DMSLoggerManager;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.common.internal.BindingInfo;
import oracle.xdo.template.online.dms.common.internal.DataFormatter;
import oracle.xdo.template.online.dms.common.internal.DataTuple;
import oracle.xdo.template.online.dms.common.internal.IFieldView;
import oracle.xdo.template.online.dms.data.ComponentData;
import oracle.xdo.template.online.dms.data.SimpleSummaryView;
import oracle.xdo.template.online.dms.formula.ExpressionField;
import oracle.xdo.template.online.dms.formula.ExpressionHandler;
import oracle.xdo.template.online.dms.formula.FormulaException;
import oracle.xdo.template.online.dms.service.xpt.XPTAggregateField;
import oracle.xdo.template.online.dms.service.xpt.XPTCondition;
import oracle.xdo.template.online.dms.service.xpt.XPTConditionalFormatting;
import oracle.xdo.template.online.dms.service.xpt.XPTTableColumn;
import oracle.xdo.template.online.dms.service.xpt.XPTTableColumnHeader;
import oracle.xdo.template.online.dms.service.xpt.XPTTotalRow;
import oracle.xdo.template.online.dms.util.DMSDataUtil;

public class InteractiveTableRenderer extends TableRenderer

{
    /**
     * Shared by all instances; preRender and render log a severe message here before rethrowing
     * write failures.
     */
    protected static Logger sLog = DMSLoggerManager.getLogger("oracle.xdo.template.online.dms.service.render");
    
    /**
     * Set in preRender from the component data; render uses it as the fallback source for a
     * request column's value list when mFieldViews has no entry at that index.
     */
    private List<ExpressionField> mExpressionFields = null;
    /**
     * One slot per non-group column, indexed by column minus mNumGroups: positional columns hold
     * the next row number to print, starting at 1, and other columns hold -1. renderDetailedRow
     * never resets it, so numbering runs on across groups, e.g. groups of 3 and 2 rows show 1 to
     * 5.
     */
    List<Integer> mPositionState = null;
    
    public InteractiveTableRenderer(ITableView tableView,
                                    TableTemplate xptTable)
    {
        super(tableView, xptTable);
        mCompID = xptTable.getTemplateID();
        // When every column is a group column the list stays null, and the loop below does not run
        // either, so it is never read.
        if (mNumColumns > mNumGroups) {
            mPositionState = new ArrayList<Integer>(mNumColumns -
                                                    mNumGroups);
        }
        // running row number per positional column; -1 for other columns
        for (int j = mNumGroups; j < mNumColumns; j++) {
            int idx = j - mNumGroups;
            XPTTableColumn tblColumn =
                mTableColumns.get(j);
            if (tblColumn.isPositional()) {
                // idx always equals the current list size here, so add(idx, ...) appends in column
                // order.
                mPositionState.add(idx, 1);
            } else {
                mPositionState.add(idx, -1);
            }
        }
    }

    /**
     * Writes one label-decorator per column holding the header label and its CSS properties; a
     * null list writes nothing.
     */
    void renderHeader(List<XPTTableColumn> tblColumns) throws XMLStreamException {
        if (tblColumns != null) {
            int colCnt = tblColumns.size();
            for (int j = 0; j < colCnt; j++) {
                XPTTableColumnHeader hdr = tblColumns.get(j).getColumnHeader();
                String hdrText = hdr.getLabel();
                mXmlStreamWriter.writeStartElement("label-decorator");
                mXmlStreamWriter.writeStartElement("label");
                mXmlStreamWriter.writeCharacters(hdrText);
                mXmlStreamWriter.writeEndElement();
                Map<String, String> properties = hdr.getCSSAttributes();
                renderProperties(properties);
                mXmlStreamWriter.writeEndElement();
            }
        }
    }
    
    /**
     * Covers the half-open range [columnStart, columnEnd), writing a decorator/tile pair with that
     * column's CSS for each.
     */
    void renderColumnCellProperties(int columnStart, int columnEnd,
                                    List<XPTTableColumn> tblColumns) throws XMLStreamException {
        if (tblColumns != null) {
            for (int j = columnStart; j < columnEnd; j++) {
                mXmlStreamWriter.writeStartElement("decorator");
                mXmlStreamWriter.writeStartElement("tile");
                Map<String, String> properties =
                    tblColumns.get(j).getCSSAttributes();
                renderProperties(properties);
                mXmlStreamWriter.writeEndElement();
                mXmlStreamWriter.writeEndElement();
            }
        }
    }
    
    /**
     * Group columns come first, so with 2 groups and 5 columns, columns 0 and 1 get tiles in
     * row-section and columns 2 to 4 in measure-section.
     */
    void renderTableDecoration() throws XMLStreamException {
        List<XPTTableColumn> tblColumns = mXptTable.getColumns();
        mXmlStreamWriter.writeStartElement("tree-decoration");
        mXmlStreamWriter.writeStartElement("table-header");

        // table header decoration elements
        renderHeader(tblColumns);

        mXmlStreamWriter.writeEndElement();
        mXmlStreamWriter.writeStartElement("row-section");

        // table group/total row decoration elements
        int numGroups = getNumberOfGroups();
        // The bound is inclusive, so numGroups + 1 levels are checked for a total row; levels
        // without one write nothing.
        for (int g = 0; g <= numGroups; g++) {
            XPTTotalRow totalRow = mXptTable.getTotalRowAtLevel(g);
            if (totalRow != null) {
                mXmlStreamWriter.writeStartElement("row");
                renderTotalRow(totalRow);
                mXmlStreamWriter.writeEndElement();
            }
        }
        {
            int colCnt = tblColumns.size();
            int startIndex = getNumberOfGroups();
            renderColumnCellProperties(0, startIndex, tblColumns);
            // Closes row-section, which the group-column tiles had to join first.
            mXmlStreamWriter.writeEndElement();
            mXmlStreamWriter.writeStartElement("measure-section");
            renderColumnCellProperties(startIndex, colCnt, tblColumns);
            mXmlStreamWriter.writeEndElement();
        }
        // Closes tree-decoration.
        mXmlStreamWriter.writeEndElement();
    }
    
    void renderTableBody(IViewContext viewContext) throws XMLStreamException {
        mXmlStreamWriter.writeStartElement("tree-model");
        mXmlStreamWriter.writeStartElement("d0");
        IDataSummaryView globalSummaryView = mTableView.getDataSummaryView();
        // An XDODmsException from group rendering is printed and not rethrown, so the closing tags
        // for d0 and tree-model below still run and the document stays well-formed.
        try {
            renderGroupView(globalSummaryView, viewContext, 0);
        } catch (XDODmsException e) {
            e.printStackTrace();
        }

        mXmlStreamWriter.writeEndElement();
        mXmlStreamWriter.writeEndElement();
    }
    
    @Override
    void preRender(IViewContext viewContext) throws XDODmsException {
        try {
            checkAndThrowCancelledException();
            mTableView.populateView(viewContext);
            IComponentData compData = viewContext.getComponentData();
            mFieldViews = compData.getTemplateFieldViews();
            mExpressionFields = ((ComponentData) compData).getExpressionFields();
            mXmlStreamWriter.writeStartDocument("UTF-8", "1.0");
            String root = !mXptTable.hasRequestColumn() ? "Report" : "lov";
            mXmlStreamWriter.writeStartElement(root);
            mXmlStreamWriter.writeAttribute("has-more-rows", "false");
            mXmlStreamWriter.writeAttribute("cacheKey", mCacheKey);
            // Dynamic format masks are fed from the expression field map in new-formula mode,
            // otherwise from mIDataFieldViewMap.
            if(mBusinessContext.useNewFormula()) {
                setDynamicFormatMaskViews(mTableView.getComponentData().getExpressionFieldMap());
            }
            else
            {
                setDynamicFormatMaskingViews(mIDataFieldViewMap);
            }
        } catch (XMLStreamException e) {
            String errLog = "Pre-Rendering Table failed!";
            sLog.severe(errLog);
            throw new XDODmsException(errLog, e);
        }
    }
    
    @Override
    void postRender(IViewContext viewContext) throws XDODmsException {
        try {
            mXmlStreamWriter.writeEndElement();
            mXmlStreamWriter.writeEndDocument();
            mXmlStreamWriter.flush();
            mXmlStreamWriter.close();
        } catch (XMLStreamException e) {
            String errLog = "Post Rendering Table failed!";
            sLog.severe(errLog);
            throw new XDODmsException(errLog, e);
        }
    }
    
    /**
     * Each aggregate field becomes an element named by its own XPT tag name, holding only its CSS
     * properties.
     */
    void renderTotalRow(XPTTotalRow totalRow) throws XMLStreamException {
        List<XPTAggregateField> agrFlds = totalRow.getAggregateFields();
        for (XPTAggregateField fld : agrFlds) {
            mXmlStreamWriter.writeStartElement(fld.getXptTagName());
            Map<String, String> properties = fld.getCSSAttributes();
            renderProperties(properties);
            mXmlStreamWriter.writeEndElement();
        }
    }
    
    public int getNumberOfGroups() {
        return mNumGroups;
    }

    @Override
    public IRenderer.OUTPUT_TYPE getOutputType() {
        return IRenderer.OUTPUT_TYPE.IR_TABLE;
    }
    
    /**
     * Wraps a child view in an element named by its depth, e.g. level 1 gives d1, with rowspan set
     * to the view's span, then recurses.
     */
    void renderNextGroup(IDataSummaryView subSummaryView,
                         IViewContext viewContext,
                         int level) throws XMLStreamException, XDODmsException {
        int span = subSummaryView.getViewSpan();
        mXmlStreamWriter.writeStartElement("d" + level);
        mXmlStreamWriter.writeAttribute("rowspan", String.valueOf(span));
        renderGroupView(subSummaryView, viewContext, level);
        mXmlStreamWriter.writeEndElement();
    }

    /**
     * Returns table-wide conditional CSS for one row, or null when no table-level conditional
     * formatting exists.
     */
    private Map<String, String> getGlobalConditionalProperty(int rowIndex)
    {
        Map<String, String> cssMap = null;
        if(mConditionalFormatting != null)
        {
            cssMap = mConditionalFormatting.getConditionalStyling(rowIndex, mIDataFieldViewMap);
        }
        return cssMap;
    }

    /**
     * Writes class and style attributes onto the element the caller has just opened, so it must
     * run before any text is written there. A table-level map is merged with the column's
     * formatting, otherwise the column's own style is used. It returns the satisfied condition so
     * the caller can print its content instead of the cell value.
     */
    private XPTCondition writeConditionalPropertiesForCellAt(Map<String, String> cssMap, int row, int col) throws XMLStreamException
    {
        XPTTableColumn tblColumn = mTableColumns.get(col);
        XPTCondition satisfiedCondition = null;
        XPTConditionalFormatting ccf = tblColumn.getConditionalFormatting();
        if(ccf != null)
        {
            satisfiedCondition = mBusinessContext.useNewFormula()? ccf.getSatisfiedCondition(row, mExpressionFieldMap) :ccf.getSatisfiedCondition(row, mIDataFieldViewMap);
            if(satisfiedCondition != null && satisfiedCondition.hasContent())
                mXmlStreamWriter.writeAttribute("class", XPTCondition.CONTENT_CLASS_KEY);
        }
        if(cssMap != null)
        {
            Map<String, String> colCssMap = mergeConditionalProperties(ccf, cssMap, row);
            mXmlStreamWriter.writeAttribute("style", mConditionalFormatting.getStyleValue(colCssMap));            
        }
        else if(ccf != null)
        {
            String styleVal = mBusinessContext.useNewFormula()? ccf.getConditionalStyleValue(row, mExpressionFieldMap) : ccf.getConditionalStyleValue(row, mIDataFieldViewMap);
            if(styleVal != null)
                mXmlStreamWriter.writeAttribute("style", styleVal);
        }
        return satisfiedCondition;
    }
    
    /**
     * Writes one tr with an m element per non-group column, each holding a positional counter, an
     * expression value (new-formula mode) or the plain cell value.
     */
    void renderDetailedRow(IViewContext viewContext, int rowIndex) throws XMLStreamException {
        checkAndThrowCancelledException();
        mXmlStreamWriter.writeStartElement("tr");
        Map<String, String> cssMap = getGlobalConditionalProperty(rowIndex);
        for (int j = mNumGroups; j < mNumColumns; j++) {
            XPTTableColumn tblColumn = mTableColumns.get(j);
            String v = "";
            if (tblColumn.isPositional()) {
                int idx = j - mNumGroups;
                int row = mPositionState.get(idx);
                v = String.valueOf(row);
                // Advances this column's counter so the next detail row prints the following
                // number.
                mPositionState.set(idx, row + 1);
            } else {
                if(mBusinessContext.useNewFormula()) {
                    ExpressionHandler exprHandler = tblColumn.getExpressionHandler();
                    try {
                        Object val = exprHandler.getValue(rowIndex);
                        v = DMSDataUtil.valueToString(val);
                    } catch (FormulaException e) {
                        // On a formula failure the trace is printed and the cell stays the empty
                        // string.
                        e.printStackTrace();
                    }
                }
                else
                {
                    v = getCellValue(rowIndex, j);
                }
            }
            mXmlStreamWriter.writeStartElement("m");
            writeUrlPropertyIfAny(tblColumn, rowIndex);
            XPTCondition satisfiedCondition = writeConditionalPropertiesForCellAt(cssMap, rowIndex, j);
            // A condition with content replaces the cell text outright, and no formatter is
            // applied to it.
            if(satisfiedCondition != null && satisfiedCondition.hasContent())
            {
                mXmlStreamWriter.writeCharacters(satisfiedCondition.getContentValue());
            }
            else
            {
                DataFormatter formatter = tblColumn.getDataFormatter();
                // Null or empty values skip formatting; a dynamic mask also needs rowIndex to
                // choose its format.
                if(formatter != null && v != null && !v.isEmpty())
                {
                    if(formatter.isDynamicFormatMask())
                    {
                        v= formatter.applyDynamicMask(v, rowIndex);
                    }
                    else
                    {
                        v = formatter.apply(v);
                    }
                }
                mXmlStreamWriter.writeCharacters(v);
            }
            // Write end m
            mXmlStreamWriter.writeEndElement();
        }
        mXmlStreamWriter.writeEndElement();
    }

    /**
     * Adds an href, plus a text-decoration style when one is set, only when the column's URL
     * binding resolves to a non-null value for this row.
     */
    void writeUrlPropertyIfAny(XPTTableColumn tblColumn, int rowIndex) throws XMLStreamException 
    {
        String href = tblColumn.resolveUrlBindingReferenceIfAny(rowIndex);
        if(href != null)
        {
            mXmlStreamWriter.writeAttribute("href", href);
            String textDecorStyle = tblColumn.getUrlProperty().getTextDecorationStyle();
            if(textDecorStyle != null)
            {
                mXmlStreamWriter.writeAttribute("style", textDecorStyle);
            }
        }
    }
    
    /**
     * Group columns lead the table, so level 2 takes its header value from column 1. The view's
     * start index serves as the row for conditional styling and URL lookup. A subtotal str row
     * follows when the template defines one at this level.
     */
    void renderSummaryView(IDataSummaryView summaryView,
                           IViewContext viewContext) throws XMLStreamException {
        int level = summaryView.getLevel();
        TableTemplate tTmp = (TableTemplate) viewContext.getTemplate();
        // Level 0 is the root view and has no group value of its own.
        if (level > 0) {
            mXmlStreamWriter.writeStartElement("v");
            IData.TYPE dataType =
                summaryView.getParent().getFieldType();
            Object value = summaryView.getViewID().get(0);
            int startIndex =((SimpleSummaryView)summaryView).getStartIndex();
            Map<String, String> cssMap = getGlobalConditionalProperty(startIndex);
            XPTCondition satisfiedCondition = writeConditionalPropertiesForCellAt(cssMap, startIndex, level-1);
            XPTTableColumn tblColumn = mTableColumns.get(level - 1);
            writeUrlPropertyIfAny(tblColumn, startIndex);
            if(satisfiedCondition != null && satisfiedCondition.hasContent())
            {
                mXmlStreamWriter.writeCharacters(satisfiedCondition.getContentValue());
            }
            else
            {
                DataFormatter formatter = tblColumn.getDataFormatter();
                mXmlStreamWriter.writeCharacters(DMSDataUtil.convertViewValue(value, dataType, formatter));
            }
            mXmlStreamWriter.writeEndElement();
        }
        if (tTmp.hasSubtotalRowAt(level)) {
            List<Object> aggregateValues =
                summaryView.getAggregateValues();
            if (aggregateValues != null) {
                mXmlStreamWriter.writeStartElement("str");
                int cellCnt = aggregateValues.size();
                for (int j = 0; j < cellCnt; j++) {
                    String strVal =
                        getAggregateCellValue(aggregateValues.get(j),
                                              level, j);
                    mXmlStreamWriter.writeStartElement("m");
                    mXmlStreamWriter.writeCharacters(strVal);
                    mXmlStreamWriter.writeEndElement();
                }
                mXmlStreamWriter.writeEndElement();
            }
        }
    }
    
    /**
     * Renders this view's group value and subtotals, then either recurses into children or, at the
     * leaf level mNumGroups, writes detail rows. recordCnt is local, so the size cap applies per
     * leaf group: with a max size of 100, a 150-row group writes 100 rows and returns, and the
     * next group counts from 0 again.
     */
    void renderGroupView(IDataSummaryView summaryView,
                         IViewContext viewContext,
                         int level) throws XMLStreamException,
                                           XDODmsException {
        renderSummaryView(summaryView, viewContext);
        if (level == mNumGroups) {
            int recordCnt = 0; // records fetched counter
            if (mNumGroups != mNumColumns) {
                int sizeLimit =
                    viewContext == null ? Integer.MAX_VALUE : viewContext.getMaxSize();
                List<Integer> indices = summaryView.getViewIndices();
                int rcnt = summaryView.getViewSize();
                IComponentData compData = viewContext.getComponentData();
                List<IndexedRecord> sortedRecordSubset = compData.sortRecordSubset(indices);
                int rowIndex = 0;
                // Running totals restart for each leaf group when bResetGroupRunningTotal is set.
                if(bResetGroupRunningTotal)
                {
                    initCumulator();
                }
                // A sorted subset, when provided, sets the row order; otherwise rows follow the
                // view indices, or 0 to rcnt-1 when indices is null.
                if(sortedRecordSubset != null)
                {
                    for (int i = 0; i < rcnt; i++) {
                        // Pre-increment: with a limit of 2, rows 1 and 2 are written and the third
                        // check (3 > 2) flushes and stops.
                        if(++recordCnt>sizeLimit)
                        {
                            mXmlStreamWriter.flush();
                            return;
                        }
                        rowIndex = sortedRecordSubset.get(i).getRecordIndex();
                        renderDetailedRow(viewContext, rowIndex);
                    }
                    return;
                }
                for (int i = 0; i < rcnt; i++) {
                    if(++recordCnt>sizeLimit)
                    {
                        mXmlStreamWriter.flush();
                        return;
                    }
                    rowIndex = indices == null ? i: indices.get(i);
                    renderDetailedRow(viewContext, rowIndex);
                }
            } else {
                // With no measure columns, the leaf writes an empty tr.
                mXmlStreamWriter.writeStartElement("tr");
                mXmlStreamWriter.writeEndElement();
            }
        } else {
            List<IDataSummaryView> summaryViews =
                summaryView.getChildren();
            for (IDataSummaryView subSummaryView : summaryViews) {
                renderNextGroup(subSummaryView, viewContext, level + 1);
            }
        }
    }
    
    @Override
    void render(IViewContext viewContext) throws XDODmsException {
        String errLog = "";
        try {
            if (!mXptTable.hasRequestColumn()) {
                errLog = "Processing Table ";
                renderTableDecoration();
                renderTableBody(viewContext);
            } else {
                int reqIdx = mXptTable.getRequestColumnIndex();
                errLog =
                        "Processing Table LOVs for column " + reqIdx;
                List<DataTuple> lovs = null;
                // A field view at the request index takes priority; the expression fields are
                // tried only when it is absent.
                if (mFieldViews != null &&
                    mFieldViews.size() > reqIdx) {
                    IFieldView ifv = mFieldViews.get(reqIdx);
                    lovs = generateLOVs(ifv);
                    DataFormatter df =
                        mXptTable.getDataFormatter(reqIdx);
                    int lovLimitSize =
                        viewContext.getLOVsLimitSize();
                    // actualSize reports the full list while the loop stops at the limit, e.g. 250
                    // values with a limit of 100 report 250 but write 100 v elements.
                    int lovSize = lovs.size();
                    mXmlStreamWriter.writeAttribute("actualSize",
                                                    String.valueOf(lovSize));
                    mXmlStreamWriter.writeAttribute("limitSize",
                                                    String.valueOf(lovLimitSize));
                    int cnt = 0;
                    for (DataTuple d : lovs) {
                        mXmlStreamWriter.writeStartElement("v");
                        if (df != null) {
                            // The unformatted value goes in a raw attribute only when a formatter
                            // exists; as an attribute it must be written before the text.
                            mXmlStreamWriter.writeAttribute("raw", convertValue(d, null));
                        }
                        mXmlStreamWriter.writeCharacters(convertValue(d, df));
                        mXmlStreamWriter.writeEndElement();
                        // The check follows the write, so a non-empty list yields at least one v
                        // element even when the limit is 0.
                        if (++cnt >= lovLimitSize) {
                            break;
                        }
                    }
                } else if (mExpressionFields != null &&
                        mExpressionFields.size() > reqIdx) {
                    // Values come only from the filtered rows and are sorted per the binding's
                    // order, which is null when the binding has none.
                    List<Integer> indices = mTableView.getFilteredRowIndices();
                    BindingInfo bndInfo = mXptTable.getBindingInfo(reqIdx);
                    IData.SORT_ORDER sortOrder = bndInfo.getSortOrder();
                    String order = sortOrder == null ? null : sortOrder.name().toLowerCase();
                    ExpressionField ef = mExpressionFields.get(reqIdx);
                    List<Comparable> vs = ef.getListOfValues(indices, order);
                    DataFormatter df =  mXptTable.getDataFormatter(reqIdx);
                    int lovLimitSize = viewContext.getLOVsLimitSize();
                    int lovSize = vs.size();
                    mXmlStreamWriter.writeAttribute("actualSize", String.valueOf(lovSize));
                    mXmlStreamWriter.writeAttribute("limitSize", String.valueOf(lovLimitSize));
                    int cnt = 0;
                    for( Object val: vs){
                        // Null values become empty strings, and empty strings are never passed to
                        // the formatter.
                        String raw = val != null ? val.toString(): "";
                        String vstr = raw;
                        mXmlStreamWriter.writeStartElement("v");
                        if (df != null) {
                            if(!vstr.isEmpty())
                                vstr = df.apply(vstr);
                            mXmlStreamWriter.writeAttribute("raw", raw);
                        }
                        mXmlStreamWriter.writeCharacters(vstr);
                        mXmlStreamWriter.writeEndElement();
                        if (++cnt >= lovLimitSize) {
                            break;
                        }
                    
                    }
                }
                else {
                    sLog.warning("Table filter LOVs for column " +
                                   reqIdx + " failed!");
                }
            }
        } catch (XMLStreamException e) {
            // errLog already names the step, so the message reads e.g. "Processing Table LOVs for
            // column 3 failed!" before it is logged and wrapped.
            errLog += " failed!";
            sLog.severe(errLog);
            e.printStackTrace();
            throw new XDODmsException(errLog, e);
        }catch(Exception e){
            errLog += " failed!";
            sLog.severe(errLog);
            throw new XDODmsException(errLog, e);
        }
    }
    
    /**
     * Uses only the tuple's first element, formatted when df is given; a null tuple or null first
     * element gives an empty string.
     */
    private String convertValue(DataTuple t,DataFormatter df) {
        String ret="";    
        if(t != null && t.get(0) != null){
            ret = t.get(0).toString();
            if(df != null )
                ret = df.apply(ret);
        }
        return ret;
    }

}
