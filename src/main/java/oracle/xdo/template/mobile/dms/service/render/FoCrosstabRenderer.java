/*
 * Renders a pivot table (crosstab) as XSL-FO by walking the populated summary-view trees of an
 * ICrosstabView and writing table markup through the inherited mXmlStreamWriter. The constructor
 * captures field counts, subtotal placement and per-level cell properties from the
 * CrosstabTemplate and from the helper CrosstabRenderer, which owns the MeasurePresenter list and
 * the flags shared with this class. render populates the view, then ranks and prunes it when a
 * top/bottom-N filter is set, then evaluates running aggregates and analytic expressions. It then
 * writes the column presenters, the fo:table-column widths, the header from the column tree and
 * the body from the row tree, in that order. Row and column subtotal labels are placed according
 * to the template's SUBTOTAL mode, and header cells of a group span the rows or columns that group
 * covers.
 */
package oracle.xdo.template.mobile.dms.service.render;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;

import oracle.xdo.template.mobile.dms.api.internal.CrosstabTemplate;
import oracle.xdo.template.mobile.dms.api.internal.ICrosstabView;
import oracle.xdo.template.mobile.dms.api.internal.IDataSummaryView;
import oracle.xdo.template.mobile.dms.api.internal.PriorityRecord;
import oracle.xdo.template.mobile.dms.common.DMSLoggerManager;
import oracle.xdo.template.mobile.dms.common.IData;
import oracle.xdo.template.mobile.dms.common.IViewAccessor;
import oracle.xdo.template.mobile.dms.common.XDODmsException;
import oracle.xdo.template.mobile.dms.common.internal.DMSFilter;
import oracle.xdo.template.mobile.dms.common.internal.DataFormatter;
import oracle.xdo.template.mobile.dms.common.internal.DataTuple;
import oracle.xdo.template.mobile.dms.common.internal.IDataFieldView;
import oracle.xdo.template.mobile.dms.data.CompositeSummaryView;
import oracle.xdo.template.mobile.dms.data.CrosstabView;
import oracle.xdo.template.mobile.dms.data.DataSummaryView;
import oracle.xdo.template.mobile.dms.data.SimpleSummaryView;
import oracle.xdo.template.mobile.dms.formula.BaseDataGrid;
import oracle.xdo.template.mobile.dms.formula.ExpressionHandler;
import oracle.xdo.template.mobile.dms.formula.FormulaException;
import oracle.xdo.template.mobile.dms.formula.TableDataGrid;
import oracle.xdo.template.mobile.dms.formula.impl.TableDataGridImpl;
import oracle.xdo.template.mobile.dms.util.DMSDataUtil;

/**
 * mDataView, mComponentData, mXmlStreamWriter and mReportingService are not declared here and come
 * from the FoViewRenderer hierarchy.
 */
public class FoCrosstabRenderer extends FoViewRenderer {
    /**
     * Static logger shared by all instances; it receives analytic-evaluation failures and the
     * progress log of a failed render.
     */
    protected static Logger sLog = DMSLoggerManager.getLogger("oracle.xdo.template.mobile.dms.service.render"); 

    /**
     * The same object as the inherited mDataView, cast in the constructor;
     * evaluateAnalyticFunctions further casts it to the concrete CrosstabView.
     */
    ICrosstabView mCrosstabView = null;
    /**
     * Helper built per instance from the view and template; it holds the measure presenters, the
     * global summary view, top-N state and the subtotal flags copied below.
     */
    CrosstabRenderer mCrosstabRenderer = null;
    CrosstabTemplate mCrosstabTemplate = null;
    /**
     * Per-level cell properties keyed by zero-based level index, built by transformProperties; row
     * lookups use the tree level minus one.
     */
    Map<Integer, Map<String, String>> mColumnHeaderProperties = null;
    Map<Integer, Map<String, String>> mRowHeaderProperties = null;
    Map<Integer, Map<String, String>> mMeasureHeaderProperties = null;
    /**
     * Label properties merged with the default cell attributes; for outline modes one border side
     * is removed from the subtotal label maps.
     */
    Map<String, String> mSubtotalRowLabelProperties = null;
    Map<String, String> mTotalRowLabelProperties = null;
    Map<String, String> mSubtotalColLabelProperties = null;
    Map<String, String> mTotalColLabelProperties = null;
    /**
     * Per-level subtotal label attributes taken as-is from the template;
     * renderSubtotalPreceedingCell indexes the row list by level minus one.
     */
    List<Map<String, String>> mSubtotalRowLabelAttrsList = null;
    List<Map<String, String>> mSubtotalColLabelAttrsList = null;

    
    /**
     * Field counts; a row tree node whose level reaches mNumRows is a leaf that yields a measure
     * row, and column levels are compared with mNumColumns the same way.
     */
    int mNumRows = 0;
    int mNumColumns = 0;
    int mNumMeasures = 0;
    int mColumnNodeCoverCount = -1;

    /**
     * Subtotal placement modes that every switch below branches on; they must be non-null, since a
     * switch on a null enum throws NullPointerException.
     */
    CrosstabTemplate.SUBTOTAL mSubtotalRow = null;
    CrosstabTemplate.SUBTOTAL mSubtotalColumn = null;
    /**
     * Initial values are replaced in the constructor by the matching flags of CrosstabRenderer.
     */
    boolean bSubtotalRowAfter = false;
    boolean bSubtotalRowAfterIndent = false; 
    boolean bSubtotalRowAfterOutline = false;
    boolean bSubtotalRowBefore = false;
    boolean bSubtotalRowBeforeIndent = false;
    boolean bSubtotalRowBeforeOutline = true;
    
    /**
     * Replaced in the constructor by the renderer's own lists; renderMeasureRow reads the entry at
     * the parent's level minus one.
     */
    List<Boolean> bShowRowSubtotals = new ArrayList<>();
    List<Boolean> bShowColumnSubtotals = new ArrayList<>();

    
    /**
     * Order matters: the field counts and the two subtotal modes are set before
     * transformProperties and the label transforms run, because those switch on the modes and
     * compare levels with the counts.
     */
    FoCrosstabRenderer(CrosstabTemplate template, FoDocumentRenderer owner){
        super(template, owner);
        // mDataView is set by the superclass constructor, which runs first; the cast requires the
        // data view to be an ICrosstabView.
        mCrosstabView = (ICrosstabView)mDataView;        
        mCrosstabTemplate = template;
        mCrosstabRenderer = new CrosstabRenderer(mCrosstabView, template);
        mSubtotalRowLabelAttrsList = mCrosstabTemplate.getSubtotalRowLabelAttrsList();
        mSubtotalColLabelAttrsList = mCrosstabTemplate.getSubtotalColLabelAttrsList();
        mNumRows = template.getRowFieldCount();
        mNumColumns = template.getColumnFieldCount();
        mNumMeasures =  template.getMeasureFieldCount();
        mSubtotalColumn = mCrosstabTemplate.subtotalColumn();
        mSubtotalRow = mCrosstabTemplate.subtotalRow();
        
        bSubtotalRowAfter = mCrosstabRenderer.bSubtotalRowAfter;
        bSubtotalRowAfterIndent = mCrosstabRenderer.bSubtotalRowAfterIndent; 
        bSubtotalRowAfterOutline = mCrosstabRenderer.bSubtotalRowAfterOutline;
        bSubtotalRowBefore = mCrosstabRenderer.bSubtotalRowBefore;
        bSubtotalRowBeforeIndent = mCrosstabRenderer.bSubtotalRowBeforeIndent;
        bSubtotalRowBeforeOutline = mCrosstabRenderer.bSubtotalRowBeforeOutline;
        
        mRowHeaderProperties = transformProperties(mCrosstabTemplate.getRowHeaderAttrs(), true);
        mColumnHeaderProperties = transformProperties(mCrosstabTemplate.getColumnHeaderAttrs(), false);
        
        mSubtotalRowLabelProperties = transformSubtotalLabelProperties(mCrosstabTemplate.getSubtotalRowLabelAttrs(), true);
        mTotalRowLabelProperties  = transformTotalLabelProperties(mCrosstabTemplate.getTotalRowLabelAttrs());
        mSubtotalColLabelProperties = transformSubtotalLabelProperties(mCrosstabTemplate.getSubtotalColLabelAttrs(), false);
        mTotalColLabelProperties  = transformTotalLabelProperties(mCrosstabTemplate.getTotalColLabelAttrs());
        
        // set dynamic formats for crosstab renderer
        Map<String,IDataFieldView> vmap = mComponentData.getDataFieldViewMap();
        mCrosstabRenderer.setDynamicFormatMaskingViews(vmap);
        // These assignments share the renderer's list objects rather than copying them, so a
        // change made through either reference is seen by both.
        bShowRowSubtotals = mCrosstabRenderer.bShowRowSubtotals;
        bShowColumnSubtotals = mCrosstabRenderer.bShowColumnSubtotals;
    }

    /**
     * Builds a level-ordered TreeMap of cell properties, each merged with the template's default
     * cell attributes; returns null when props is null. For outline modes the border between a
     * level and the next inner level is removed on every level except the innermost. Example with
     * three row fields and AFTER_OUTLINE: levels 0 and 1 lose border-bottom, and level 2 keeps it.
     */
    private Map<Integer, Map<String, String>> transformProperties(Map<Integer, Map<String, String>> props, boolean isRow) {
        Map<Integer, Map<String, String>> out = null;
        if(props != null){
            out = new TreeMap<Integer, Map<String, String>>();
            Map<String, String> defaultCellAttrs= mCrosstabTemplate.getDefaultCellAttrs();
            for(Map.Entry<Integer, Map<String, String>> ent : props.entrySet()){
                Map<String, String> attrs = DMSDataUtil.transformAttrs(ent.getValue(), defaultCellAttrs);
                int lvl = ent.getKey();
                // The map is stored before the border removals below, but those removals change
                // the same object, so out reflects them.
                out.put(lvl, attrs); 
                if(isRow){
                    switch(mSubtotalRow){
                    case BEFORE_OUTLINE: 
                        // With BEFORE_OUTLINE the top border is dropped only when the next level
                        // shows subtotals; the bound check excludes the innermost level.
                        if(lvl < mNumRows - 1 && mCrosstabTemplate.showSubtotalRow(lvl + 1)) { 
                            attrs.remove("border-top");
                        }
                        break;
                    case AFTER_OUTLINE:
                        if(lvl < mNumRows - 1){
                            attrs.remove("border-bottom");
                        }
                        break;
                    }
                }
                else { // isColumn 
                    switch(mSubtotalColumn){
                    case BEFORE_OUTLINE:
                        // Mirrors the row rules, using left and right borders, the column field
                        // count and the column subtotal flags.
                        if( lvl < mNumColumns - 1 &&  mCrosstabTemplate.showSubtotalColumn(lvl + 1)){
                            attrs.remove("border-left");                            
                        }
                        break;
                    case AFTER_OUTLINE:
                        if(lvl < mNumColumns - 1){
                            attrs.remove("border-right");
                        }
                    }
                }
            }
        }
        return out;
    }

    /**
     * Copies props into a sorted TreeMap, merges the default cell attributes, and for outline
     * modes removes the border on the side facing the group's own cells, which follow a before
     * label and precede an after label. props must be non-null, as the TreeMap copy constructor
     * rejects null.
     */
    private Map<String, String> transformSubtotalLabelProperties(Map<String, String> props, boolean isRow) {
        Map<String, String> out = new TreeMap<String, String>(props);
        Map<String, String> defaultCellAttrs = mCrosstabTemplate.getDefaultCellAttrs();
        out = DMSDataUtil.transformAttrs(out, defaultCellAttrs);
        if(isRow){
            switch(mSubtotalRow){
                case BEFORE_OUTLINE: {
                    out.remove("border-bottom");
                } break;
                case AFTER_OUTLINE: {
                    out.remove("border-top");
                } break;
            }
        } 
        else {
            switch(mSubtotalColumn){
                case BEFORE_OUTLINE:
                    out.remove("border-right");
                    break;
                case AFTER_OUTLINE:
                    out.remove("border-left");
            }
        }
        
        return out;
    }

    /**
     * Same copy and default merge as the subtotal variant, with no border changes; props must be
     * non-null.
     */
    private Map<String, String> transformTotalLabelProperties(Map<String, String> props) {
        Map<String, String> out = new TreeMap<String, String>(props);                
        Map<String, String> defaultCellAttrs = mCrosstabTemplate.getDefaultCellAttrs();
        out = DMSDataUtil.transformAttrs(out, defaultCellAttrs);
        return out;
    }

    
    /**
     * Appends presenters in left-to-right column order by walking one column subtree. A non-leaf
     * view adds its own presenter before its filtered children when the subtotal display starts
     * with "before", after them when it starts with "after", and not at all otherwise; a view at
     * level mNumColumns or deeper adds exactly one. Example with two column fields, a year holding
     * quarters Q1 and Q2, and an "after" display: Q1, Q2, then the year's presenter.
     */
    private void addColumnMeasureRenderer(IDataSummaryView view){
        if(view.getLevel() < mNumColumns) {
            if(mCrosstabTemplate.subtotalColumnDisplay().startsWith("before")) {
                mCrosstabRenderer.addColumnPresenter(view);
            }
            List<IDataSummaryView> children = view.getChildren();
            // Children without a top-N rank are dropped before recursion, so no presenter exists
            // for a column group that renderColumnChildren also drops.
            if(children != null)
                children = getFilteredSublist(children);
            if(children != null && children.size() > 0){
                final int sz = children.size();
                for (int j = 0; j < sz; j++){
                    addColumnMeasureRenderer(children.get(j));
                }
            }
            
            if(mCrosstabTemplate.subtotalColumnDisplay().startsWith("after")) { 
                mCrosstabRenderer.addColumnPresenter(view);
            }
        }
        else{
            mCrosstabRenderer.addColumnPresenter(view);
        }
    }
    
    /**
     * Evaluates running aggregates and analytic expressions over the leaf aggregate values of the
     * view. Those values are wrapped once in a TableDataGridImpl, and the grid is bound to each
     * qualifying handler together with its list index k. Handlers that are neither running
     * aggregates nor analytic are left untouched. render calls this after populateView and the
     * top-N step.
     */
    private void evaluateAnalyticFunctions() {
        List<ExpressionHandler> ehs = ((CrosstabView)mCrosstabView).getExpressionHandler();
        List<List<Object>> avals = ((CrosstabView)mCrosstabView).getLeafAggregateValues();
        TableDataGrid tdg = new TableDataGridImpl(avals);

        for(int k=0;k<ehs.size();k++){
          if(ehs!=null){
             ExpressionHandler raeh = ehs.get(k);
             if(raeh.isRunningAggregate()||raeh.getExpression().isAnalytic()){
                try{
                   // The grid is passed as the BaseDataGrid that bindDataGrid takes, together with
                   // the handler's position k in the handler list.
                   raeh.bindDataGrid((BaseDataGrid)tdg,k);
                   raeh.evaluateOver(null); 
                }
                catch(FormulaException e){
                   sLog.severe("Failed to evaluate running aggregates or analytical functions.");
                }
             }
          }        
       }
    }
    
    /**
     * When the template's filter carries a top/bottom predicate, ranks the leaves by priority and
     * stamps the ranks up the tree, so getFilteredSublist later keeps only ranked views. Leaves
     * are collected from the global summary when there are row fields, and otherwise from the
     * column root subview. A record's index in makePriorityList's result becomes its rank, and
     * sortChildrenByRank then reorders the child lists reachable from the global summary.
     */
    private void handleTopNFilterIfAny(){
        if(hasTopnFilter()){
            mCrosstabRenderer.mTopOrBottomPredicate  = mCrosstabTemplate.getFilter().getTopOrBottomPredicate();
            List<PriorityRecord> records = null;
            CompositeSummaryView globalSummary = (CompositeSummaryView)mCrosstabView.getDataSummaryView();
            // render reassigns this renderer field after the filter step, using the view's
            // summary.
            mCrosstabRenderer.mGlobalSummaryView = globalSummary;
            if(mNumRows > 0 ) {
                mCrosstabRenderer.collectLeafNodes(globalSummary);
                records = mCrosstabRenderer.makePriorityList(0);
            }
            else if(mNumColumns > 0 ){ // only columns
                SimpleSummaryView colRootView = (SimpleSummaryView)globalSummary.getSubview();
                mCrosstabRenderer.collectLeafNodes(colRootView);
                records = mCrosstabRenderer.makePriorityList(0);
            }
            // Records come in priority order, so the loop index is the rank: the first record gets
            // rank 0, and so does every still-unranked ancestor of it.
            for(int i = 0; i < records.size(); i++){
                DataSummaryView summary = (DataSummaryView)records.get(i).getRecord();
                setRank(summary, i);                
            }
            
            sortChildrenByRank((DataSummaryView)mCrosstabRenderer.mGlobalSummaryView);
        }
    }

    
    /**
     * Recursively sorts each child list in place with RankComparator, depth-first. A node with no
     * children that is a CompositeSummaryView has its subview sorted instead, which carries the
     * ordering into the tree hanging below it. Lists with a single element are not sorted.
     */
    private static void sortChildrenByRank(DataSummaryView summary){
        List<IDataSummaryView> children = summary.getChildren();
        if(children == null || children.isEmpty()){
            if(summary instanceof CompositeSummaryView){
                SimpleSummaryView subview = (SimpleSummaryView)((CompositeSummaryView)summary).getSubview();
                sortChildrenByRank(subview);
            }
        }
        else {
            if(children.size() > 1)
                Collections.sort(children, new DataSummaryView.RankComparator());
            for(int i = 0; i < children.size(); i++){
                DataSummaryView child = (DataSummaryView) children.get(i);
                sortChildrenByRank(child);
            }
        }        
    }
    
    /**
     * Gives rank to summary and then to each ancestor still at the unranked value
     * Integer.MAX_VALUE; a view already ranked keeps its rank. Because ranks are assigned in
     * ascending order, each ancestor ends with the smallest rank among its ranked descendants:
     * leaves ranked 0 and 1 under the same parent leave that parent at 0.
     */
    private static void setRank(DataSummaryView summary, int rank){
        if(summary.getRank() == Integer.MAX_VALUE) {
            summary.setRank(rank);
            summary = summary.getParent();
        }
        while(summary != null) {
            if(summary.getRank() == Integer.MAX_VALUE)
                summary.setRank(rank);
            summary = summary.getParent();
        }
    }
    
    /**
     * True only when a filter exists and has a top/bottom predicate; the same test gates the
     * ranking and the list pruning.
     */
    private boolean hasTopnFilter() {
        DMSFilter tb = mCrosstabTemplate.getFilter();
        return tb != null && tb.getTopOrBottomPredicate() != null;
    }
    
    /**
     * Without a top-N filter, returns the given list itself, which may be null. With one, returns
     * a new list of the views whose rank was set, in their original order. Example: children
     * ranked 2, MAX_VALUE and 0 yield a list of the first and the third.
     */
    private List<IDataSummaryView> getFilteredSublist(List<IDataSummaryView> list) {
        List<IDataSummaryView> retList = list; 
        if(hasTopnFilter()) {
            retList = new ArrayList<>();
            for(IDataSummaryView s : list) {
                if(((DataSummaryView)s).getRank() < Integer.MAX_VALUE)
                    retList.add(s);
            }
        }
        return retList;
    }

    /**
     * Prints one line per node to standard output with its level, view ID, rank and first
     * aggregate value, depth-first; a childless composite node descends into its subview only when
     * there are column fields. get(0) requires a non-empty aggregate list on each node.
     */
    private void printSummary(DataSummaryView summary){
        System.out.println("level: " + summary.getLevel() + ", name: " + summary.getViewID() + "; rank: " + summary.getRank() + ", value: " + summary.getAggregateValues().get(0));
        List<IDataSummaryView> children = summary.getChildren();
        if(children == null || children.isEmpty()){
            if(mNumColumns > 0 && summary instanceof CompositeSummaryView) {
                SimpleSummaryView subview = (SimpleSummaryView)((CompositeSummaryView)summary).getSubview();
                printSummary(subview);
            }
        }
        else {
           for(int i = 0; i < children.size(); i++){
                DataSummaryView child = (DataSummaryView) children.get(i);
                printSummary(child);
            }
        }        
    }

    
    /**
     * Order matters: the view is populated before the top-N step ranks it, and the ranking runs
     * before analytic evaluation and before any list is filtered. mMeasurePresenters is reset
     * first, so a repeated render starts from an empty list before generateColumnMeasureHeaders
     * adds to it. renderProcessLog gains a line after each finished step, so the exception message
     * shows how far rendering got.
     */
    @Override
    public void render(IViewAccessor viewAccessor) throws XDODmsException {
   
        mCrosstabRenderer.mMeasurePresenters = new ArrayList<MeasurePresenter>();
        
        String renderProcessLog = null;
        viewAccessor = deriveCurrentViewAccessor(viewAccessor);
        mCrosstabView.populateView(null);

        handleTopNFilterIfAny();
        evaluateAnalyticFunctions();

        // The row section starts its walk from this view.
        mCrosstabRenderer.mGlobalSummaryView = mCrosstabView.getDataSummaryView();        
        
        renderProcessLog = "Pivot Table succeeded in populateView()!\n";
        renderProcessLog += " Crosstab rows: " + mNumRows;
        renderProcessLog += "\n Crosstab cols: " + mNumColumns;
        renderProcessLog += "\n Crosstab measures: " + mNumMeasures;

        try{
            // Opens fo:block, then xdofo:horizontal-break-table (written by its prefixed name),
            // then fo:table; the three end tags follow the body in reverse order.
            mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "block");       
            mXmlStreamWriter.writeStartElement("xdofo:horizontal-break-table");           
            mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "table");
            String tblSummary = mCrosstabTemplate.getSummaryForAccessibility();
            // The accessibility summary, the row header text and the row-header count go on
            // fo:table as xdofo attributes; the count equals the number of row fields.
            mXmlStreamWriter.writeAttribute("xdofo:table-summary", tblSummary);
            String accRowHeader = mCrosstabTemplate.getAccRowHeaderForAccessibility();
            mXmlStreamWriter.writeAttribute("xdofo:acc-row-header", accRowHeader);
            mXmlStreamWriter.writeAttribute("xdofo:row-header-count", String.valueOf(mNumRows));
            // Presenters must exist before the widths are written, because
            // renderColumnSectionWidths repeats the measure widths once per presenter. The
            // table-column elements then come before the header and body, as fo:table requires.
            generateColumnMeasureHeaders();
            renderProcessLog +=  "\n generateColumnMeasureHeaders() succeeded...\n";
            renderColumnSectionWidths();
            renderProcessLog +=  "renderColumnSectionWidths() succeeded...\n";
            renderColumnSection();
            renderProcessLog += "renderColumnSection() succeeded...\n";
            renderRowSection();            
            mXmlStreamWriter.writeEndElement(); // table
            mXmlStreamWriter.writeEndElement(); // horizontal-break-table
            mXmlStreamWriter.writeEndElement(); // block
        }  catch ( XMLStreamException e) {
            renderProcessLog  += "Rendering table failed in writing xml.";
            sLog.severe(renderProcessLog);
            throw new XDODmsException(renderProcessLog);
        } catch (Exception ex) {
            renderProcessLog  += "Rendering the pivot table failed unexpectedly!";
            sLog.severe(renderProcessLog);
            throw new XDODmsException(renderProcessLog, ex);
        }              
    }
    
    /**
     * Writes the grand-total row: a label cell followed by each presenter's cells in presenter
     * order, rendered with the argument 0, where measure rows pass 6 and subtotal rows pass 3.
     */
    private void renderTotalRow() throws XMLStreamException {
        mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "table-row");
        
        Map<String, String> totalProps = mCrosstabTemplate.getFoTotalRowLabelAttrs();
        String totalLabel = mCrosstabTemplate.getTotalRowLabelText();
        // The label spans all row header columns: with three row fields it gets
        // number-columns-spanned 3, and with one or none no span attribute is written.
        renderHeaderValue(totalProps, 1, mNumRows, totalLabel, false);

        List<MeasurePresenter> presenters = mCrosstabRenderer.mMeasurePresenters;
        for(MeasurePresenter presenter : presenters) {
            presenter.renderFoCells(mXmlStreamWriter, 0, mCrosstabTemplate);
        }
        
        mXmlStreamWriter.writeEndElement();        
        
    }

    /**
     * Opens a data row in AFTER_OUTLINE mode. The recursion climbs through first children to the
     * outermost such ancestor before writing, so cells come out left to right. Each ancestor cell
     * spans its viewSpan rows and stays empty unless its level shows no subtotal row, in which
     * case it holds the formatted header value.
     */
    private void renderStartEmptyCell(IDataSummaryView sv ) throws XMLStreamException {
        int lvl = sv.getLevel();
        if(lvl > 1 && sv.getSelfPosition() == 0) {  // first-child and not-row-root means a parent row
            renderStartEmptyCell(sv.getParent()); // inner-out recursion
        }
        if(lvl < mNumRows) {
            String val = "";
            if(!mCrosstabTemplate.showSubtotalRow(lvl) ){            
                val = convertHeaderValue(lvl, sv.getViewID(), true);
            }
            renderHeaderValue(mRowHeaderProperties.get(lvl-1), sv.getViewSpan(), 1, val, false);
        }        
    }
    
    /**
     * Same left-to-right recursion, used for NONE, AFTER and AFTER_INDENT, but it writes the raw
     * serialized first key value with no formatter. Example with row fields Region and City: the
     * first City row recurses to its Region view at level 1 and writes a Region cell spanning that
     * region's rows. Later City rows write nothing here, because the Region cell already spans
     * them.
     */
    private void renderStartViewCell(IDataSummaryView sv ) throws XMLStreamException {
        int lvl = sv.getLevel();
        if(lvl > 1 && sv.getSelfPosition() == 0) {  // first-child and not-row-root means a parent row
            renderStartViewCell(sv.getParent()); // inner-out recursion
        }
        if(lvl < mNumRows) {
            DataTuple viewID = sv.getViewID();
            renderHeaderValue(mRowHeaderProperties.get(lvl-1), sv.getViewSpan(), 1, viewID.serializeAt(0), viewID.get(0) instanceof Double);
        }        
    }
    
    /**
     * Opens a data row for the BEFORE modes. It climbs to the parent only while the level checked
     * (one level up for BEFORE_INDENT) shows no subtotal row; for a level with subtotals,
     * renderSubtotalPreceedingCell writes the ancestor cells on the subtotal row instead.
     */
    private void renderPrevViewCell(IDataSummaryView sv ) throws XMLStreamException {
        int lvl = sv.getLevel();
        int lvl0 = bSubtotalRowBeforeIndent ? lvl - 1 : lvl;
        if(lvl > 1 && sv.getSelfPosition() == 0 && !mCrosstabTemplate.showSubtotalRow(lvl0)) {  // first-child and not-row-root means a parent row
            IDataSummaryView parent = sv.getParent();
            renderPrevViewCell(parent); // inner-out recursion
        }
        if(lvl < mNumRows) {
            DataTuple viewID = sv.getViewID();
            // Outline and indent modes leave the cell blank, because the group's value sits on its
            // subtotal row; when this level shows no subtotal row, the formatted value is written
            // here instead.
            String value = (bSubtotalRowBeforeOutline || bSubtotalRowBeforeIndent) ? "" : convertHeaderValue(lvl, viewID, true);
            if(!mCrosstabTemplate.showSubtotalRow(lvl)){            
               value = convertHeaderValue(lvl, viewID, true);
            }
            renderHeaderValue(mRowHeaderProperties.get(lvl-1), sv.getViewSpan(), 1, value, viewID.get(0) instanceof Double);
        }                
    }
    
    /**
     * Writes the row-header cells that precede the measure cells of a subtotal row in the BEFORE
     * modes. For a first child below level 1 it first handles the parent. If the parent level
     * shows subtotals and the mode is not indent, it writes a parent cell spanning the parent's
     * viewSpan rows, filled only in plain BEFORE mode; otherwise it recurses, so outer ancestors
     * come first. It then writes this view's own subtotal label or header cell.
     */
    private void renderSubtotalPreceedingCell(IDataSummaryView sv) throws XMLStreamException {
        int lvl = sv.getLevel();
        DataTuple viewID = sv.getViewID();
        Object objVal =  viewID.get(0);
        String value = "";  
        if(lvl > 1 ){ // no root node generally
            int parentLvl = lvl - 1;
            IDataSummaryView parent = sv.getParent();
            if(sv.getSelfPosition() == 0){
                String parentValue = "";
                if(mCrosstabTemplate.showSubtotalRow(parentLvl)) {
                    if(!bSubtotalRowBeforeIndent){
                        if(bSubtotalRowBefore ){
                            if( parentLvl > 0){
                                DataTuple parentID = sv.getParent().getViewID();
                                parentValue = convertHeaderValue(parentLvl, parentID, true);
                            }
                        }
                        renderHeaderValue(mRowHeaderProperties.get(parentLvl-1), parent.getViewSpan(), 1, parentValue, objVal instanceof Double);
                    }
                }  
                else  { // valid level && no subtotal              
                    renderSubtotalPreceedingCell(parent);                   
                }
            }
        }   
        // Formatted with the row formatter at index lvl minus one.
        value = convertHeaderValue(lvl-1, viewID, true);
        if(mCrosstabTemplate.showSubtotalRow(lvl)) {
            String subtotal = mCrosstabTemplate.getSubtotalRowLabelTextAt(lvl-1);    
            // Indent mode splits the label: the group value sits in this level's column spanning
            // viewSpan rows, and the label text runs across the remaining mNumRows - lvl columns.
            // Example with three row fields at level 1: a value cell, then a label spanning two
            // columns.
            if(bSubtotalRowBeforeIndent){
                renderHeaderValue(mSubtotalRowLabelProperties, sv.getViewSpan(), 1, value, objVal instanceof Double);
                renderHeaderValue(mSubtotalRowLabelProperties, 1, mNumRows - lvl, subtotal, objVal instanceof Double);
            }
            else {
                // Other modes use a single cell from this level's column to the last header
                // column, mNumRows - lvl + 1 wide, holding the group value in outline mode and the
                // subtotal label text otherwise; at level 1 of three row fields it spans three
                // columns.
                if(!bSubtotalRowBeforeOutline)
                    value = subtotal; 
                Map<String, String> attrs = mSubtotalRowLabelAttrsList.get(lvl-1);
                renderHeaderValue(attrs, 1, mNumRows - lvl + 1 , value, objVal instanceof Double);                                    
            }
        }
        else{        
            // A level of 0 or less falls back to the first row property map.
            int idx = (lvl > 0) ? lvl-1 : 0;
            Map<String, String> rhPros = mRowHeaderProperties.get(idx);
            renderHeaderValue(rhPros, sv.getViewSpan(), 1, value, objVal instanceof Double);
        } 
    }

    /**
     * Turns the first key value of a tuple into header text. Null becomes the empty string, and
     * Booleans go through valueToString without a formatter. Otherwise the row or column formatter
     * at index level is used if that list is non-empty. Dates go through convertViewValue; other
     * values are serialized and then passed to the formatter when there is one.
     */
    private String convertHeaderValue(int level, DataTuple tp, boolean isRow){
        String val = "";
        Object value = tp.get(0);
        if(value != null){
            if(value instanceof Boolean) {
                val = DMSDataUtil.valueToString(value);
            }
            else {
                List<DataFormatter> fmts = isRow ? mCrosstabTemplate.getRowDataFormatters() : mCrosstabTemplate.getColumnDataFormatters();
                // level indexes the formatter list directly, so it must be below the list size
                // whenever the list is non-empty.
                DataFormatter fmt = (fmts == null || fmts.size() == 0) ? null : fmts.get(level);
                
                if(!(value instanceof Date)){
                    val = tp.serializeAt(0);
                    
                    if(fmt != null){
                        // exclude normal sql null w/ primitive values double, 
                        // ,i.e. min_value, and Integer/Long w/ min_value for int/long
                        if(value instanceof Number){
                            // This check runs only when a formatter exists: a number equal to
                            // MIN_VALUE of its own type is shown blank. Without a formatter, such
                            // a number is serialized like any other value.
                            if(value instanceof Double && ((Double)value).doubleValue() == Double.MIN_VALUE ||
                               value instanceof Integer && ((Integer)value).intValue() == Integer.MIN_VALUE ||
                               value instanceof Long && ((Long)value).longValue() == Long.MIN_VALUE){
                               val = "";
                            }
                            else {
                                val  = fmt.apply(val);
                            }
                        }
                        else{
                            val = fmt.apply(val); 
                        }
                    }
                }
                else {
                    // IData.DATE_NULL is compared by identity and leaves the empty string; other
                    // dates are passed to convertViewValue with fmt, which may be null.
                    if(value != IData.DATE_NULL) {
                        val = DMSDataUtil.convertViewValue(value, IData.TYPE.DATE, fmt);
                    }
                }                
            }//else               
        }
        return val;
    }
 
    /**
     * Writes one data row for a leaf view. updateMeasureValues loads this leaf's values into the
     * presenters, so the call has to stay ahead of the presenter loop. The mode decides how
     * ancestor header cells are opened; the leaf's own header cell follows, then each presenter's
     * cells, rendered with the argument 6.
     */
    private void renderMeasureRow(IDataSummaryView sv) throws XMLStreamException {                 
        int position = sv.getSelfPosition();
        mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "table-row");
        mCrosstabRenderer.updateMeasureValues(sv);

        DataTuple viewID = sv.getViewID();
        // The leaf sits at level mNumRows, so its header properties and formatter use index
        // mNumRows - 1; with no row fields, index 0 is used.
        int index = mNumRows > 0 ? mNumRows - 1 : 0; // measure immediate parent row    
        Map<String, String> props = mRowHeaderProperties.get(index);
        String value = "";
        IDataSummaryView parentView = null; 
        switch (mSubtotalRow) {
        case NONE:
            renderStartViewCell(sv);
            break;
        case BEFORE:
            parentView = sv.getParent();
            // Ancestor cells are opened only on a group's first row, because they span the group's
            // following rows; the position comes from setSelfPosition in
            // renderCompositeSummaryView.
            if(position == 0) {
                DataTuple parenViewID = parentView.getViewID();
                value = convertHeaderValue(index-1, parenViewID, true);
                IDataSummaryView prevView = parentView;
                renderPrevViewCell(prevView); 
            }
            break;
        case BEFORE_INDENT:
            parentView = sv.getParent();
            if(position == 0) {
                DataTuple parenViewID = parentView.getViewID();
                value = convertHeaderValue(index-1, parenViewID, true);
                IDataSummaryView prevView = parentView;
                // In BEFORE_INDENT, ancestor cells are written here only when there are at least
                // two row fields and subtotals are off for the parent's level.
                if(index > 0 && !bShowRowSubtotals.get(index-1))
                    renderPrevViewCell(prevView); 
            }                
            break;            
        case BEFORE_OUTLINE:
            parentView = sv.getParent(); 
            if(position == 0){
                DataTuple parenViewID = parentView.getViewID();
                value = convertHeaderValue(index-1, parenViewID, true);
                IDataSummaryView prevView = parentView;
                renderPrevViewCell(prevView);
            }
            break;
        // AFTER_OUTLINE leaves an ancestor cell blank where that level has a subtotal row to carry
        // the group value.
        case AFTER_OUTLINE:
            renderStartEmptyCell(sv);
            break;
        case AFTER:
        case AFTER_INDENT:
            renderStartViewCell(sv);
            break;    
        }

        value = convertHeaderValue(index, viewID, true);
        renderHeaderValue(props, 1, 1, value, viewID.get(0) instanceof Double);
        List<MeasurePresenter> presenters = mCrosstabRenderer.mMeasurePresenters;
        for (MeasurePresenter presenter :presenters){                    
            presenter.renderFoCells(mXmlStreamWriter, 6,  mCrosstabTemplate);
        }                
        mXmlStreamWriter.writeEndElement();  
    }
    
    /**
     * Writes one subtotal row for sv: header cells chosen by the mode, then the measure cells,
     * loaded from sv through updateMeasureValues and rendered with the argument 3. NONE writes no
     * header cells, and with no measures the fo:table-row is left empty.
     */
    private void renderSubtotalRow(IDataSummaryView sv) throws XMLStreamException {            
        mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "table-row");        
        int lvl = sv.getLevel();
        if(mNumMeasures > 0) {
            DataTuple viewID = sv.getViewID();
            Object objVal = sv.getViewID().get(0);
            String value = "";                
            String vid = convertHeaderValue(lvl, viewID, true); 
            // Outline modes label the row with the group's own formatted value; the other modes
            // use the template's subtotal label for this level, at index lvl - 1.
            String label =  (bSubtotalRowBeforeOutline || bSubtotalRowAfterOutline) ?
                vid : mCrosstabTemplate.getSubtotalRowLabelTextAt(lvl - 1); 
            
            switch (mSubtotalRow) {
            case NONE:
                 break;
            case BEFORE:
                renderSubtotalPreceedingCell(sv);                
                break;
            case BEFORE_OUTLINE:
                renderSubtotalPreceedingCell(sv);
                break;
            case AFTER_OUTLINE:
                value = convertHeaderValue(lvl, viewID, true);
                // AFTER and AFTER_OUTLINE span from this level's column to the last header column,
                // mNumRows - lvl + 1 columns; AFTER_INDENT spans one column fewer. Example with
                // three row fields at level 2: two columns, or one for AFTER_INDENT.
                renderHeaderValue(mSubtotalRowLabelProperties, 1, mNumRows - lvl + 1, value, objVal instanceof Double);         
                break;
            case AFTER:
                renderHeaderValue(mSubtotalRowLabelProperties, 1, mNumRows - lvl + 1, label, false);               
                break;
            case AFTER_INDENT:                    
                renderHeaderValue(mSubtotalRowLabelProperties, 1, mNumRows - lvl, label, false);                    
                break;
            case BEFORE_INDENT:
                // BEFORE_INDENT writes header cells only for levels from 1 to mNumRows - 1.
                if(lvl<mNumRows && lvl>0){
                    renderSubtotalPreceedingCell(sv);
                }
                break;
            }
            mCrosstabRenderer.updateMeasureValues(sv);
            List<MeasurePresenter> presenters = mCrosstabRenderer.mMeasurePresenters;
            for(MeasurePresenter presenter : presenters) {
                presenter.renderFoCells(mXmlStreamWriter, 3, mCrosstabTemplate);
            }
        }           
        mXmlStreamWriter.writeEndElement();     
    }
    
    /**
     * Depth-first walk of the row tree that writes data and subtotal rows in display order. Before
     * recursing, each child of a non-leaf view receives its list index as self position; the
     * start-cell helpers test this to open spanning ancestor cells only on a group's first row. A
     * view at level mNumRows or deeper is a leaf and becomes a measure row when there are
     * measures.
     */
    private void renderCompositeSummaryView(IDataSummaryView sv) throws XMLStreamException {
        try{
            int level = sv.getLevel(); 
            if(level < mNumRows) {
                List<IDataSummaryView> children0 = sv.getChildren();
                if(children0 != null && children0.size() > 0){
                    final int childCnt = children0.size();
                    for (int j = 0; j < childCnt; j++) {
                        IDataSummaryView child = children0.get(j);
                        child.setSelfPosition(j);    
                    }
                }
            }

            if(level >=  mNumRows) {  // leaf node, a measure row should be rendered 
                if(mNumMeasures > 0) {
                    renderMeasureRow(sv);
                }
            }
            else {
                List<IDataSummaryView> children = sv.getChildren();
                children = getFilteredSublist(children);
                // Children are filtered by top-N rank before rendering, so an unranked group
                // writes no rows.
                if(children != null && children.size() > 0){
                    final int childCnt = children.size();
                    for (int j = 0; j < childCnt; j++) {
                        IDataSummaryView child = children.get(j);         
                        boolean showSubtotal;
                        switch (mSubtotalRow) {
                        case NONE:      
                            renderCompositeSummaryView(child);
                            break;
                        case BEFORE:
                            // A child's subtotal row is written only when the child's level shows
                            // subtotals and the child is not a leaf. With three row fields,
                            // children of levels 0 and 1 can get subtotal rows, and children of
                            // level 2 cannot. The BEFORE modes write it ahead of the child's rows,
                            // the AFTER modes behind them.
                            showSubtotal  = mCrosstabTemplate.showSubtotalRow(level + 1);
                            if(showSubtotal && level < mNumRows - 1){  // child subtotal
                                renderSubtotalRow(child);
                            }
                            renderCompositeSummaryView(child); // child data rows
                            break;
                        case BEFORE_OUTLINE:
                            showSubtotal = mCrosstabTemplate.showSubtotalRow(level + 1);
                                if(showSubtotal && level < mNumRows - 1) { 
                                     renderSubtotalRow(child); // child subtotal row
                                }
                                renderCompositeSummaryView(child); // child data rows
                            break;
                        case AFTER_OUTLINE:
                            renderCompositeSummaryView(child); // child data rows
                            showSubtotal  = mCrosstabTemplate.showSubtotalRow(level + 1);
                            if(level < mNumRows - 1 && showSubtotal){
                                renderSubtotalRow(child);
                            }
                            break;
                        case AFTER:
                            renderCompositeSummaryView(child); // child data rows
                            // render child subtotal
                            showSubtotal  = mCrosstabTemplate.showSubtotalRow(level + 1);
                            if(level < mNumRows - 1 && showSubtotal){
                                renderSubtotalRow(child);
                            }
                            break;
                        case AFTER_INDENT:
                            renderCompositeSummaryView(child); // child data rows
                            showSubtotal  = mCrosstabTemplate.showSubtotalRow(level + 1);
                            if(level < mNumRows - 1 && showSubtotal){
                                renderSubtotalRow(child);
                            }
                            break;
                        case BEFORE_INDENT:
                            showSubtotal  = mCrosstabTemplate.showSubtotalRow(level + 1);
                            if(level < mNumRows - 1 && showSubtotal){  // child subtotal
                                renderSubtotalRow(child);
                            }
                            renderCompositeSummaryView(child); // child data rows
                            break;
                            
                        }                            
                    }
                }
            }            
        }
        catch(XMLStreamException e){
            e.printStackTrace();
        }
    }
                
    /**
     * Writes fo:table-body: an optional leading total row, then the row tree when there are row
     * fields, then a trailing total row. The trailing row also requires measures; the leading one
     * does not check for them.
     */
    private void renderRowSection() throws XMLStreamException {
        mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "table-body");                                                
        if(mCrosstabRenderer.bHasTotalRowBefore) {
            renderTotalRow();
        }
        
        if(mNumRows > 0)
            renderCompositeSummaryView(mCrosstabRenderer.mGlobalSummaryView); 
        
        if(mNumMeasures > 0 && mCrosstabRenderer.bHasTotalRowAfter) {
            renderTotalRow();
        }
        
        mXmlStreamWriter.writeEndElement();
    }
    
    /**
     * Writes fo:table-header. With no column fields and horizontal measure headers, it is a single
     * row: a blank corner cell spanning the row header columns and, unless the total column
     * display is "none", one total label cell per measure. Otherwise it writes one row per column
     * field, going one level deeper in the column tree per row, then a row of measure labels when
     * there is more than one measure.
     */
    private void renderColumnSection() throws XMLStreamException {
        mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "table-header");

        IDataSummaryView colRootView = mCrosstabView.getColumnSectionSummaryView();
        
        if(mNumColumns == 0 && "horizontal".equals(mCrosstabTemplate.measureHeaderDisplay())){
            mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "table-row");
            renderHeaderValue(null, 1, mNumRows, "", false);
            // B,A Total
            if(!"none".equals(mCrosstabTemplate.totalColumnDisplay())){
                for (int j = 0; j < mNumMeasures; j++) {  
                    // Total measure labels are read by position, so the template must supply at
                    // least mNumMeasures of them.
                    String label = (String) this.mCrosstabTemplate.getTotalMeasureLabels().get(j);
                    Map<String, String> props = mCrosstabTemplate.getTotalMeasureItemLabelAttrsAt(j);
                    renderHeaderValue(props, 1, 1, label, false);                    
                }                                                                        
            }
            
            mXmlStreamWriter.writeEndElement(); // table-row
        }//if
        else {
            List<IDataSummaryView> parentViews = new ArrayList<IDataSummaryView>();
            parentViews.add(colRootView); 
            for(int r=0; r< this.mNumColumns; r++) {                            
                mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "table-row");  

                // Only the first header row holds the corner cell and the total column cell; both
                // span downward over the later rows, so those rows start directly with column
                // headers.
                if(r == 0) {                                              
                    mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "table-cell");
                    Map<String, String> props = getRowHeaderHeaderProperties();
                    writeFoProperties(props); 
                    mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "block");
                    mXmlStreamWriter.writeEndElement(); // block                                                    
                    mXmlStreamWriter.writeEndElement(); // table-cell
                    
                    String colDisplay = mCrosstabTemplate.totalColumnDisplay();
                    if("before".equals(colDisplay)){
                        renderTotalColumn();
                    }
                    

                    // Returns the views of the next level, which the next iteration renders as the
                    // following header row.
                    parentViews = renderColumnChildren(parentViews);
                    if("after".equals(colDisplay)) {
                        renderTotalColumn();
                    }
                    
                }
                else{
                    parentViews = renderColumnChildren(parentViews);
                }
                mXmlStreamWriter.writeEndElement(); // table-row
            }//for
            
            List<MeasurePresenter> presenters = mCrosstabRenderer.getMeasurePresenters();
                        
            // measures header, if > 1
            if(mNumMeasures > 1) {
                List<String> measureLabels = mCrosstabTemplate.getMeasureLabels();
                mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "table-row");
                // Each presenter gets one label cell per measure, in presenter order, so the
                // labels line up with the measure columns; the presenter kind picks measure, total
                // or subtotal label attributes.
                for (MeasurePresenter mp : presenters){                             
                    for(int k=0;k < this.mNumMeasures; k++) {
                        mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "table-cell");
                        Map<String, String> props = null;
                        if(mp.isMeasureColumn()){
                            props = mCrosstabTemplate.getMeasureItemFoLabelAttrsAt(k);                            
                        }
                        else if(mp.isTotalColumn()){
                            props = mCrosstabTemplate.getTotalMeasureItemFoLabelAttrsAt(k);
                        }
                        else{
                            props = mCrosstabTemplate.getSubtotalMeasureItemFoLabelAttrsAt(k);
                        }
                        writeFoProperties(props);                    
                        mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "block");
                        String label = measureLabels.get(k);
                        mXmlStreamWriter.writeCharacters(label);
                        mXmlStreamWriter.writeEndElement(); // block
                        mXmlStreamWriter.writeEndElement(); // table-cell
                    }
                }//for
                mXmlStreamWriter.writeEndElement(); // table-row
            }                            
        }//else
        mXmlStreamWriter.writeEndElement(); // table-header                                        
    }
        
    /**
     * Writes the cells of one column header row for the children of one parent when subtotals
     * precede their groups. At the innermost column level, each child's cell spans mNumMeasures
     * columns. Higher up, a child whose level shows subtotals is preceded by a subtotal cell
     * spanning the remaining header rows (mNumColumns - colRowIndex) and mNumMeasures columns;
     * with two column fields, three measures and colRowIndex 0, that is 2 rows by 3 columns.
     */
    private void renderSubtotalBeforeOrBeforeOutline(List<IDataSummaryView> childViews, int colRowIndex, String subtotalLabel) throws XMLStreamException {
        int childrenCnt = childViews.size();
        Map<String, String> props = getColHeaderPropertiesAt(colRowIndex);
        
        // Children sit at level colRowIndex + 1, so this test means they belong to the innermost
        // column field.
        if(mNumColumns == colRowIndex + 1) { // leaf             
            for(int j = 0; j < childrenCnt; j++) {
                IDataSummaryView sv = childViews.get(j);
                DataTuple viewID = sv.getViewID();
                Object objVal = sv.getViewID().get(0);
                String value = convertHeaderValue(colRowIndex, viewID, false);
                renderHeaderValue(props, 1, mNumMeasures, value, objVal instanceof Double);
            }
        }
        else {
            for(int j = 0; j < childrenCnt; j++) {
                IDataSummaryView sv = childViews.get(j);
                DataTuple viewID = sv.getViewID();
                int lvl = sv.getLevel();
                boolean showSubtotalColumn = mCrosstabTemplate.showSubtotalColumn(lvl);
                Object objVal = viewID.get(0);
                String value = convertHeaderValue(colRowIndex, viewID, false);
                int viewSpan = sv.getViewSpan();
                // A non-null label means BEFORE mode: the label goes in the subtotal cell and the
                // group value above the group. A null label means outline mode: the group value
                // moves into the subtotal cell and the cell over the group is written empty.
                if(!showSubtotalColumn)
                    renderHeaderValue(props, 1, viewSpan, value, objVal instanceof Double);
                else if(subtotalLabel != null) {
                    renderHeaderValue(mSubtotalColLabelProperties, mNumColumns - colRowIndex, mNumMeasures, subtotalLabel, false);
                    renderHeaderValue(props, 1, viewSpan, value, objVal instanceof Double);    
                }
                else {
                    renderHeaderValue(mSubtotalColLabelProperties, mNumColumns - colRowIndex, mNumMeasures, value, objVal instanceof Double);
                    renderHeaderValue(props, 1, viewSpan, subtotalLabel, false);
                }
            } //for            
        }
    }
    
    /**
     * Mirror of the before variant for AFTER and AFTER_OUTLINE: the group's header cell comes
     * first, then the subtotal cell spanning the remaining header rows and mNumMeasures columns.
     * The innermost level is handled the same way as in the before variant.
     */
    private void renderSubtotalAfterOrAfterOutline(List<IDataSummaryView> childViews, int colRowIndex, String subtotalLabel) throws XMLStreamException {
        int childrenCnt = childViews.size();
        Map<String, String> props = getColHeaderPropertiesAt(colRowIndex);
            
        if(mNumColumns == colRowIndex + 1 ) { // leaf
            for(int j = 0; j < childrenCnt; j++) {
                IDataSummaryView sv = childViews.get(j);
                DataTuple viewID = sv.getViewID();
                Object objVal = viewID.get(0);
                String value = convertHeaderValue(colRowIndex, viewID, false);
                renderHeaderValue(props, 1, mNumMeasures, value, objVal instanceof Double);
            }
        }
        else{ // non-leaf
            for(int j = 0; j < childrenCnt; j++) {
                IDataSummaryView sv = childViews.get(j);
                DataTuple viewID = sv.getViewID();
                int lvl = sv.getLevel();
                boolean showSubtotalColumn = mCrosstabTemplate.showSubtotalColumn(lvl);
                int viewSpan = sv.getViewSpan();
                Object objVal = viewID.get(0);
                String value = convertHeaderValue(colRowIndex, viewID, false); 
                if(!showSubtotalColumn)
                    renderHeaderValue(props, 1, viewSpan, value, objVal instanceof Double);
                else {
                    if(subtotalLabel != null) {
                        renderHeaderValue(props, 1, viewSpan, value, objVal instanceof Double);
                        renderHeaderValue(mSubtotalColLabelProperties, mNumColumns - colRowIndex, mNumMeasures, subtotalLabel, false);
                    }
                    else {
                        renderHeaderValue(props, 1, viewSpan, subtotalLabel, false);
                        renderHeaderValue(mSubtotalColLabelProperties, mNumColumns - colRowIndex, mNumMeasures, value, objVal instanceof Double);
                    }
                }
            } //for           
        }
    }
    
    /**
     * Writes each child's header across its viewSpan columns with no subtotal cells; the indent
     * modes add their subtotal cell around this call.
     */
    private void renderForNoSubtotalColumn(int colRowIndex, int childrenCnt, List<IDataSummaryView> children) throws XMLStreamException {
        Map<String, String> props = getColHeaderPropertiesAt(colRowIndex);
        for(int j = 0; j < childrenCnt; j++) {
           IDataSummaryView isv = children.get(j);
           int viewSpan = isv.getViewSpan();
           DataTuple viewID = isv.getViewID();
           Object objVal = viewID.get(0);
           String value = convertHeaderValue(colRowIndex, viewID, false); 
           renderHeaderValue(props, 1, viewSpan, value, objVal instanceof Double);
        }
    }
    
    
    /**
     * Renders one column header row: the children of each view in parentViews, in order, all of
     * which are returned as the parents for the next row. colRowIndex is the parents' level, so
     * the root at level 0 yields the first row; an empty parent list also gives 0.
     */
    private List<IDataSummaryView> renderColumnChildren(List<IDataSummaryView> parentViews) throws XMLStreamException {
        int colRowIndex = 0;
        
        if(!parentViews.isEmpty()) {                        
            colRowIndex = parentViews.get(0).getLevel();
        }
                        
        List<IDataSummaryView> pvs = new ArrayList<IDataSummaryView>();
        Map<String, String> props = getColHeaderPropertiesAt(colRowIndex);
        // The flag is put into the stored per-level map, so every later cell that uses this
        // level's properties carries it too.
        props.put("xdofo:rowspancell-repeat-nextpage", "true");
        // Indent modes read the subtotal label one level up, except at colRowIndex 0. Example:
        // colRowIndex 2 in AFTER_INDENT reads the label at index 1.
        int subtotalIndex = ((colRowIndex > 0 && (mSubtotalColumn == CrosstabTemplate.SUBTOTAL.BEFORE_INDENT || 
                mSubtotalColumn == CrosstabTemplate.SUBTOTAL.AFTER_INDENT)) ? colRowIndex - 1 : colRowIndex);
        String subtotalLabel = mCrosstabTemplate.getSubtotalColumnLabelTextAt(subtotalIndex);                         

        for(IDataSummaryView isv: parentViews) {
            List<IDataSummaryView> children = isv.getChildren();
            // drop views excluded by a top/bottom N filter
            children = getFilteredSublist(children);            
            //get all children for next level view
            if(pvs != null)
                pvs.addAll(children);
            
            int childrenCnt = children.size();
        
            switch(mSubtotalColumn){
            case NONE:
                renderForNoSubtotalColumn(colRowIndex, childrenCnt, children);
                break;
            case BEFORE:
                renderSubtotalBeforeOrBeforeOutline(children, colRowIndex, subtotalLabel);
                break;
            case BEFORE_INDENT:
                // BEFORE_INDENT writes one subtotal label cell per parent, ahead of its children,
                // when this level shows subtotals and lies between 1 and mNumColumns - 1. The cell
                // spans the remaining header rows and mNumMeasures columns.
                if(mCrosstabTemplate.showSubtotalColumn(colRowIndex) && colRowIndex > 0 && colRowIndex < mNumColumns)
                    renderHeaderValue(mSubtotalColLabelProperties, mNumColumns - colRowIndex, mNumMeasures, subtotalLabel, false);                                
                renderForNoSubtotalColumn(colRowIndex, childrenCnt, children);
                break;
            case BEFORE_OUTLINE:
                renderSubtotalBeforeOrBeforeOutline(children, colRowIndex, null);
                break;
            case AFTER_OUTLINE:
                renderSubtotalAfterOrAfterOutline(children, colRowIndex, null);
                 break;
            case AFTER:
                renderSubtotalAfterOrAfterOutline(children, colRowIndex, subtotalLabel);
                break;
            case AFTER_INDENT:
                renderForNoSubtotalColumn(colRowIndex, childrenCnt, children);                
                // Same subtotal cell as in BEFORE_INDENT, written after the parent's children.
                if(mCrosstabTemplate.showSubtotalColumn(colRowIndex)  && colRowIndex > 0 && colRowIndex < mNumColumns)
                    renderHeaderValue(mSubtotalColLabelProperties, mNumColumns - colRowIndex, mNumMeasures, subtotalLabel, false);                
                break;                                            
            }//switch
        }//for
        return pvs;
    }//renderColumnChildren
        
    /**
     * Writes the grand-total column header, spanning all mNumColumns header rows and the measure
     * columns, at least one column wide.
     */
    private void renderTotalColumn() throws XMLStreamException {
        Map<String, String> props = mCrosstabTemplate.getTotalColLabelAttrs();
        String totalLabel = mCrosstabTemplate.getTotalColumnLabelText();    
        int rowspan = mNumColumns;
        int colspan = (mNumMeasures > 0) ? mNumMeasures : 1;
        renderHeaderValue(props, rowspan, colspan, totalLabel, false);
    }
 
    /**
     * Fills the presenter list in the same left-to-right order as the header cells. The column
     * root stands for the grand-total column and is added first or last according to the total
     * column display, with the filtered column subtrees in between. With no column fields, only
     * the total presenter, if any, is added.
     */
    private void generateColumnMeasureHeaders(){
        IDataSummaryView colRootView = mCrosstabView.getColumnSectionSummaryView();
        // total column presenter before the column presenters
        String colDisplay = mCrosstabTemplate.totalColumnDisplay();
        if("before".equals(colDisplay)){
            mCrosstabRenderer.addColumnPresenter(colRootView);
        }
            
        if(mNumColumns > 0) {
            List<IDataSummaryView> views = colRootView.getChildren();
            // drop views excluded by a top/bottom N filter
            views = getFilteredSublist(views);
            for (IDataSummaryView view : views) {
                addColumnMeasureRenderer(view);
            }
        }
        // total column presenter after the column presenters
        if("after".equals(colDisplay)) {
            mCrosstabRenderer.addColumnPresenter(colRootView);
        }                                
    }                

    /**
     * Writes one fo:table-cell with props as FO attributes, adding span attributes only for spans
     * above 1. A non-empty value goes inside a block and an inline; the props' text-decoration is
     * repeated on the inline unless it is "none", and values flagged as doubles pass through
     * formatDoubleZeroDecimal first. text-decoration is read only when props is non-null.
     */
    private void renderHeaderValue(Map<String, String> props, int rowspan, int colspan, String value, boolean isDouble) throws XMLStreamException { 
        mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "table-cell");                         
        String txtDecr = null;
        if(props != null){
            txtDecr = props.get("text-decoration");
        }
        
        writeFoProperties(props);
        if(rowspan > 1) 
            mXmlStreamWriter.writeAttribute("number-rows-spanned", String.valueOf(rowspan));
        if(colspan > 1) 
            mXmlStreamWriter.writeAttribute("number-columns-spanned", String.valueOf(colspan));
        if(value != null && !value.isEmpty()){
            mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "block");
            mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "inline");   
           
            if(txtDecr != null && ! "none".equals(txtDecr) ) 
               mXmlStreamWriter.writeAttribute("text-decoration", txtDecr);

            if(isDouble) {
                value = DMSDataUtil.formatDoubleZeroDecimal(value);
            }
            mXmlStreamWriter.writeCharacters(value);
             
            mXmlStreamWriter.writeEndElement(); // inline
            mXmlStreamWriter.writeEndElement(); // block
        }
        else {            
            // An empty or null value still gets an empty block, because XSL-FO requires a table
            // cell to contain at least one block-level child.
            mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "block");
            mXmlStreamWriter.writeEndElement(); // block, to remove extra empty line
        }
              
        mXmlStreamWriter.writeEndElement(); // table-cell        
    }

    /**
     * Returns the stored map itself, not a copy, so entries a caller puts into it stay for later
     * lookups; the result is null when the level has no entry.
     */
    private Map<String, String> getColHeaderPropertiesAt(int level){
        return mColumnHeaderProperties.get(level);
    }
    
    /**
     * Builds the properties of the top-left corner cell. It spans all column header rows, plus the
     * measure label row when there is more than one measure, and all row header columns (at least
     * one). Example: two column fields, three measures and two row fields give 3 rows by 2
     * columns; one column field and one measure give no row span. Only the border, padding and
     * margin entries are taken from the template's FO properties.
     */
    private Map<String, String> getRowHeaderHeaderProperties() { 
        TreeMap<String, String> props = new TreeMap<String,String>();
        Map<String, String> props0 = mCrosstabTemplate.getFoProperties();

        props.put("xdofo:rowspancell-repeat-nextpage", "true");
              
        int rspan = ((mNumMeasures > 1) ? 1 : 0) + mNumColumns;
        if(rspan > 1) {
            props.put("number-rows-spanned", String.valueOf(rspan));
        }                        
        int cspan = ((mNumRows < 1) ? 1 : 0) + mNumRows;
        if(cspan > 1)
            props.put("number-columns-spanned", String.valueOf(cspan));
        
        for(Map.Entry<String, String> ent : props0.entrySet()) {
            String k = ent.getKey();
            String v = ent.getValue();
            if(k.startsWith("border") || k.startsWith("padding") || k.startsWith("margin"))
                props.put(k, v);
        }
        
        return props;        
    }
    
    /**
     * Writes fo:table-column elements: one per row header width, then the whole measure width list
     * once per presenter, and passes the same widths to mReportingService. Example: two row header
     * widths, three presenters and two measure widths give eight columns. When both width lists
     * are null, nothing is written or reported.
     */
    private void renderColumnSectionWidths() throws XMLStreamException {
        List<String> rhWidths = mCrosstabTemplate.getFoRowHeaderWidths();
        List<String> mhWidths = mCrosstabTemplate.getFoMeasureHeaderWidths();
        if(rhWidths == null && mhWidths == null) {
            return;
        }
        List<String> foRenderedWidths = new ArrayList<String>();
        if(rhWidths != null) {
            for (String w : rhWidths) {
                mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "table-column");
                mXmlStreamWriter.writeAttribute("column-width", w);
                mXmlStreamWriter.writeEndElement();  
                foRenderedWidths.add(w);
            }    
        }
      
        // Relies on the presenters built by generateColumnMeasureHeaders; with none, no measure
        // widths are written.
        int colCover = mCrosstabRenderer.mMeasurePresenters.size();
    
        if(mhWidths != null) {
            for(int j = 0; j < colCover; j++) {
                for (String w : mhWidths) {
                    mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "table-column");
                    mXmlStreamWriter.writeAttribute("column-width", w);            
                    mXmlStreamWriter.writeEndElement();
                    foRenderedWidths.add(w);
                }
            }
        }
        mReportingService.setFoRenderedColumnWidths(foRenderedWidths);
    }
}
