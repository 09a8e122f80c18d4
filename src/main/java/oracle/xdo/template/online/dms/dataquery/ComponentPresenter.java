/*
 * Builds a grouped and aggregated view of the records in an IDataStore, following the layout,
 * filters and sorting held by a ComponentModel, and serves it through the DataGrid interface. The
 * constructor copies the model's settings and derives the datum sort order. It then hands this
 * presenter to the data store, whose callbacks into setDataFieldInfo fill the field maps. Next,
 * createComponentView binds expressions, filters records and recursively builds a CompositeSummary
 * tree by row fields, with SimpleSummary subviews for repeatable fields. It finally creates one
 * accessor per row and column group and orders them. Most DataGrid queries delegate to the
 * ComponentView, so they need construction to have finished.
 */
package oracle.xdo.template.online.dms.dataquery;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Logger;

import oracle.xdo.template.online.dms.api.DataQueryRequest;
import oracle.xdo.template.online.dms.api.DataQueryResponse;
import oracle.xdo.template.online.dms.api.IDataStore;
import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.DMSLoggerManager;
import oracle.xdo.template.online.dms.common.DataQueryException;
import oracle.xdo.template.online.dms.common.TreeNode;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.formula.BaseDataGrid;
import oracle.xdo.template.online.dms.formula.DataGrid;
import oracle.xdo.template.online.dms.formula.ExpressionField;
import oracle.xdo.template.online.dms.formula.ExpressionHandler;
import oracle.xdo.template.online.dms.formula.FormulaException;


public class ComponentPresenter implements DataGrid
{
    /**
     * Used to log a missing dataset path before the matching XDODmsException is thrown.
     */
    protected static Logger sLog = DMSLoggerManager.getLogger( "oracle.xdo.template.online.dms.dataquery" );

    String mContextPath = null;
    ComponentModel mComponentModel                = null;
    /**
     * Maps each field ID to its ExpressionField, as registered through setDataFieldInfo;
     * expression binding and group splitting both look fields up here, so it must be filled before
     * createComponentView runs.
     */
    Map<String, ExpressionField> mExpressionFieldMap = new TreeMap<>();
    BusinessContext mBusinessContext              = null;
    /**
     * Maps a field ID to its index; it is written by setDataFieldInfo, and no method shown here
     * reads it.
     */
    Map<String, Integer> mFieldIndexMap           = new TreeMap<>();
    List<String> mFieldIDs                        = null;
    int mRowLevelCount                            = 0;
    int mColLevelCount                            = 0;
    int mDatumCount                               = 0;

    List<String> mRowFieldIDs                     = null;
    List<String> mColumnFieldIDs                  = null;

    /**
     * Per-level group filters taken from the model; createSummaryView reads the row filter at the
     * index equal to the current level.
     */
    List<ExpressionHandler> mRowGroupFilter       = null;
    List<ExpressionHandler> mColumnGroupFilter    = null;




    IDataStore    mDataStore                     = null;

    Summary       mSummary                       = null;

    JsonObject    mColumnSummary                 = null;

    JsonObject    mRowSummary                    = null;

    JsonObject    mDataSummary                   = null;

    ComponentView mComponentView                 = null;

    /**
     * Datum indices in ascending priority order, with +1, -1 or 0 per datum for ascending,
     * descending or unspecified; a non-empty sequence is what makes hasDataSort true.
     */
    int[] mSortSequence                          = null;
    int[] mSortDirection                         = null;

    /**
     * Row and column group indices in display order: the sorted order when a data sort applies,
     * otherwise the ComponentView group order.
     */
    List<Integer> mUpdatedRowIndices             = null;
    List<Integer> mUpdatedColumnIndices          = null;

    /**
     * Rows built lazily from non-null accessors; once set it is reused, and sortAccessorRows
     * re-sorts this same list in place.
     */
    List<Row> mRows                              = null;

    /**
     * One accessor per row group and column group pair, built in row-major order during view
     * creation.
     */
    protected List<Accessor>  mDatumAccessors    = null;






    public ComponentPresenter(ComponentModel template, 
                              IDataStore dataStore  ) throws DataQueryException {
        mComponentModel     = template;
        mDataStore          = dataStore;

        mContextPath        = template.getContextPath();
        mBusinessContext    = template.getBusinessContext();

        mRowLevelCount      = mComponentModel.getRowLevelCount();
        mColLevelCount      = mComponentModel.getColumnLevelCount();
        mDatumCount         = mComponentModel.getDatumCount();

        mRowFieldIDs        = mComponentModel.getRowFieldIDs();
        mColumnFieldIDs     = mComponentModel.getColumnFieldIDs();

        mRowGroupFilter     = mComponentModel.mRowGroupFilter;
        mColumnGroupFilter  = mComponentModel.mColumnGroupFilter;

        // order datum indices by their sort priority
        List<Integer> priorities = mComponentModel.getDatumSortPriority();
        // Priority maps to datum index; the TreeMap iterates by ascending priority. A datum with a
        // null priority is left out, and a repeated priority keeps the later datum. Example:
        // priorities [2, null, 0] give {0→2, 2→0}, so mSortSequence becomes [2, 0].
        Map<Integer, Integer> seqMap = new TreeMap<>();
        // Reads one priority and one sort order per datum, so both model lists must hold at least
        // mDatumCount entries.
        for (int i = 0; i < mDatumCount; i++) {
            Integer p = priorities.get(i);
            if (p == null) 
                ;
            else {
                int k = p;
                seqMap.put(k, i);
            }
        }
        int h = 0;

        mSortSequence = new int[seqMap.size()];
        for (Map.Entry<Integer, Integer> ent : seqMap.entrySet()) {
            mSortSequence[h++] = ent.getValue();
        }

        List<DataQueryRequest.Selector.SortOrder> orders = mComponentModel.getDatumSortOrder();
        // Datums with neither order keep the array default 0. Example: orders [ASCENDING, null,
        // DESCENDING] give [1, 0, -1].
        mSortDirection = new int[mDatumCount];
        for (int i = 0; i < mDatumCount; i++) {
            if (orders.get(i) == DataQueryRequest.Selector.SortOrder.ASCENDING) {
                mSortDirection[i] = 1;
            }
            else if (orders.get(i) == DataQueryRequest.Selector.SortOrder.DESCENDING) {
                mSortDirection[i] = -1;
            }
        }

        // Runs before createComponentView, because binding and grouping read mExpressionFieldMap,
        // which setDataFieldInfo fills.
        mDataStore.populateFieldView( mComponentModel, this );
        // Any failure while building the view comes out as a DataQueryException; one already of
        // that type is wrapped again with a construction message.
        try { 
            createComponentView();
        }
        catch (DataQueryException e) {
            throw new DataQueryException("DataQueryException from componentView creation.", e);
        }
        catch (Exception ex) {
            throw new DataQueryException("Unexpected Exception from componentView creation.", ex);
        }
    }




    public Summary getGlobalSummary() {
        return mComponentView.getGlobalSummary();
    }

    public Integer getSimpleAggregationReference(String simpleAggregateID) {
        return mComponentModel.getSimpleAggregationReference(simpleAggregateID);
    }

    public List<String> getRowFieldIDs() {
        return mRowFieldIDs; 
    } 

    public List<String> getColumnFieldIDs() {
        return mColumnFieldIDs;
    }


    public BusinessContext getBusinessContext() {
        return mBusinessContext;
    }

    public String getContextPath() {
        return mContextPath;
    }

    public ComponentModel getComponentModel() {
        return mComponentModel;
    }

    public ComponentView  getComponentView() {
        return mComponentView; 
    }

    public ExpressionHandler getFilterExpressionHandler() {
        return mComponentModel.getFilterExpression(); 
    }





    List<String> getRepeatableFieldIDs() {
        return mComponentView.getRepeatableFieldIDs();
    }

    List<String> getRepeatableFieldIDsAtLevel(int rowLevel) {
        return mComponentView.getRepeatableFieldIDsAtLevel(rowLevel);
    }


    /**
     * Registering the same field ID again replaces both its index and its ExpressionField.
     */
    public void setDataFieldInfo(String fieldID, int fieldIndex, ExpressionField df) {
        mFieldIndexMap.put(fieldID, fieldIndex); 
        mExpressionFieldMap.put(fieldID, df); 
    }


    /**
     * Binds to the handler each field it uses, looked up by variable name in the map filled by
     * setDataFieldInfo; the first FormulaException stops the loop and propagates.
     */
    public void bindExpressionField(ExpressionHandler eh) throws FormulaException {

        Set<String> exprVars = eh.getUsedVariables();

        for (String var : exprVars) {
            ExpressionField df = mExpressionFieldMap.get( var );
            eh.bindDataField( df );
        }    
    }

    /**
     * Returns the indices, in ascending order, of the records the model filter accepts, or null
     * when there is no filter or it is a TOP-N or BOTTOM-N filter, which is not applied per record
     * here.
     */
    public List<Integer> filterData() {
        List<Integer> filteredIndices = new ArrayList<>();
        int recordCount = mDataStore.getRecordCount();

        ExpressionHandler filter = mComponentModel.getFilterExpression();
        if (filter == null || filter.isTOPN() || filter.isBOTTOMN()) {

        } else {
            for (int i = 0; i < recordCount; i++) {

                try {
                    // A record whose evaluation throws FormulaException is left out; the stack
                    // trace is printed and the loop goes on.
                    boolean success = filter.filterAt( i );
                    if ( success ) {
                        filteredIndices.add( i );  
                    }
                } catch ( FormulaException e ) {
                    e.printStackTrace();
                }               

            }
        }
        // Null marks that no per-record filter was applied, while an empty list means no record
        // passed the filter.
        return ( filter == null || filter.isTOPN() || filter.isBOTTOMN() ) ? null :
            filteredIndices;
    }



    /**
     * Builds the whole view in a fixed order: bind, filter, build summaries, sort, initialize
     * ComponentView, create accessors, then order rows.
     */
    private void createComponentView() throws DataQueryException, FormulaException {
        // Created first, because createSummaryView asks it for the repeatable fields at each
        // level.
        mComponentView = new ComponentView( this );

        // Every model expression is bound before filtering, since filterAt and the group filters
        // evaluate against bound fields; a failure names the variable involved.
        Set<ExpressionHandler> ehs = mComponentModel.getAllExpressions();    
        for ( ExpressionHandler eh : ehs ) {
            Set<String> exprVars = eh.getUsedVariables();
            for (String var : exprVars ) {
                ExpressionField df = mExpressionFieldMap.get( var ); 
                try {
                    eh.bindDataField( df );
                }
                catch (FormulaException e) {
                    String err = "Expression binding failed for "+var+ ". \n ";
                    throw new DataQueryException(err, e);
                }
            }                             
        }        

        List<Integer> indices = filterData();

        // Rows are grouped by the model's row field IDs only when row levels exist; otherwise
        // numGroups is 0 and the root is a single ungrouped summary.
        List<String> fieldSequence = mRowLevelCount > 0 ? new ArrayList<>( mComponentModel.getRowFieldIDs() ) : 
            new ArrayList<>();        
        int numGroups = fieldSequence.size();

        try { 
            mSummary = createSummaryView("root", fieldSequence, 0, numGroups, indices);
        }
        catch ( XDODmsException e ) {
            String err = "Failed in createSummaryView() for the root."; 
            throw new DataQueryException( err, e );
        }

        // The root is sorted first, then its column-side subview if there is one; both happen
        // before initializeData takes the summary.
        Summary.sortSummaryView( mSummary, mComponentModel, false );   

        // The cast holds because createSummaryView always returns a CompositeSummary.
        Summary columnView = ( (CompositeSummary) mSummary ).getSubview();
        if ( columnView != null ) 
            Summary.sortSummaryView( columnView, mComponentModel, false );  

        mComponentView.initializeData( mSummary );  

        mDatumAccessors = new ArrayList<>();

        List<Integer> rins = getGroupRowIndices();
        List<Integer> cins = getGroupColumnIndices();
        // An axis with no groups still counts as 1, with index 0, so a flat grid gets one accessor
        // per row. Example: row groups [3, 5] and no column groups give accessors (3,0) and (5,0).
        int rcnt = rins == null || rins.size() == 0  ? 1 : rins.size();
        int ccnt = cins == null || cins.size() == 0  ? 1 : cins.size();

        int i, j;
        int ii, jj;
        Iterator<Integer> iIter = rins.iterator();
        for (i = 0; i < rcnt; i++) {

            ii = iIter.hasNext()? iIter.next() : 0;
            Iterator<Integer> jIter = cins.iterator();
            for (j = 0; j < ccnt; j++) {
                jj = jIter.hasNext()? jIter.next() : 0;

                Accessor acc = BaseDataGrid.createAccessor( ii, jj, this );
                mDatumAccessors.add( acc );

            }
        }


        // Taken from the sort sequence derived in the constructor.
        boolean hasDataSort = hasDataSort();

        initAccessorRows();

        // Row's own ordering sorts the rows. The updated indices are then read back from the
        // sorted rows, so groups appear in data order instead of group order.
        if ( hasDataSort ) {
            Collections.sort( mRows );

            setUpdatedRowIndices( makeIndices( true ) );
            setUpdatedColumnIndices( makeIndices( false ) );
        }
        else {
            setUpdatedRowIndices( getGroupRowIndices() );  
            setUpdatedColumnIndices( getGroupColumnIndices() );  
        }


    }


    /**
     * Builds mRows only on the first call; rows whose accessor reports null data are skipped, and
     * later calls keep the existing list.
     */
    private void initAccessorRows() {
        if ( mRows == null ) {
            mRows = new ArrayList<>();
            for ( Accessor acc : mDatumAccessors ) {
                if ( ! acc.isNullData() ) {
                    mRows.add( new BaseDataGrid.RowImpl( acc ) );
                }
            }  
        }      
    }


    /**
     * Stores the new sequence and direction on this grid before sorting. It then re-sorts the
     * shared row list and rebuilds both updated index lists from the new order.
     */
    public void sortAccessorRows( int[] sortSequence, int[] sortDirection ) {

        initAccessorRows();


        setSortSequence( sortSequence );
        setSortDirection( sortDirection );

        Collections.sort( mRows );

        setUpdatedRowIndices( makeIndices( true ) );
        setUpdatedColumnIndices( makeIndices( false ) );

    }


    /**
     * Builds fresh accessors over the updated row and column indices in their current order,
     * row-major. Null accessors are dropped, and an empty axis again counts as a single index 0.
     */
    public List<Accessor> getUpdatedDatumAccessors() {
        List<Integer> rins = getUpdatedRowIndices();
        List<Integer> cins = getUpdatedColumnIndices();
        List<Accessor> accs = new ArrayList<>();

        int rcnt = rins == null || rins.size() == 0  ? 1 : rins.size();
        int ccnt = cins == null || cins.size() == 0  ? 1 : cins.size();


        int i, j;
        int ii, jj;

        Iterator<Integer> iIter = rins.iterator();
        for (i = 0; i < rcnt; i++) {

            ii = iIter.hasNext()? iIter.next() : 0;
            Iterator<Integer> jIter = cins.iterator();
            for (j = 0; j < ccnt; j++) {
                jj = jIter.hasNext()? jIter.next() : 0;

                Accessor acc = BaseDataGrid.createAccessor( ii, jj, this );
                if ( acc != null )
                    accs.add( acc );

            }
        }

        return accs;
    }

    /**
     * Collects the distinct row or column indices in the order they first appear in mRows; the
     * TreeSet only records what has been seen. Example: row indices 4, 2, 4, 7 give [4, 2, 7].
     */
    private List<Integer> makeIndices( boolean isRow ) {
        List<Integer> indices = new ArrayList<>();
        Set<Integer> exists = new TreeSet<>();

        for (Row r : mRows ) {
            int idx = isRow ? r.getAccessor().getRowIndex() : r.getAccessor().getColumnIndex();  
            boolean success = exists.add( idx ) ;
            if ( success ) 
                indices.add( idx );
        }
        return indices;
    }




    /**
     * Recursively builds the summary for one group: it aggregates over the given record indices,
     * splits them by the field at this level into child groups while level is below depth, and
     * attaches a subview for the repeatable fields at this level.
     */
    CompositeSummary createSummaryView(Object viewID, List<String> fieldSequence, int level, int depth, List<Integer> indices)
            throws XDODmsException, FormulaException {


        String lvlField = null;
        if ( mRowLevelCount > 0 ) {
            // The grouping field is the entry at this level, or null past the end of the sequence
            // or when there are no row levels.
            lvlField = level < fieldSequence.size() ? fieldSequence.get( level ) : null;
        } 

        CompositeSummary summaryView = new CompositeSummary(this, viewID, lvlField, indices, level);


        summaryView.runAggregation( indices, fieldSequence );

        if ( (level < depth) && (mRowLevelCount > 0) ) {
            String fldID = summaryView.getFieldID();   
            ExpressionField df = mExpressionFieldMap.get( fldID ); 
            if ( df == null) { 
                String errMsg = "Dataset doesn't contain this path: "+fldID ;
                sLog.severe( errMsg );
                throw new XDODmsException(errMsg);
            }
            // Each map entry pairs a key with a sub-list of the given indices; the key becomes the
            // child summary's view ID.
            Map<Object, List<Integer>> subViewIndicesMap = df.getLOVsSubIndicesMap( indices );
            Object subView;

            List<Integer> subIndices;
            for (Map.Entry<Object, List<Integer>> ent : subViewIndicesMap.entrySet()) {
                subView = ent.getKey();
                subIndices = ent.getValue();                  
                // An empty filter list means no group filter; otherwise it needs an entry for
                // every level reached here.
                ExpressionHandler eh = mRowGroupFilter.isEmpty() ? null : mRowGroupFilter.get( level );
                if (eh != null) {
                    try {
                        // A group whose filter evaluates to false is skipped with its whole
                        // subtree. If evaluation throws, the stack trace is printed and the group
                        // is kept. A result that is not a Boolean fails the cast.
                        Object vobj = eh.evaluateOver( subIndices );
                        if ( ! ((Boolean) vobj) )
                            continue;
                    } catch ( FormulaException e ) {
                        e.printStackTrace();
                    }            
                }

                CompositeSummary ts = createSummaryView(subView, fieldSequence, level + 1, depth, subIndices);

                summaryView.addChild(ts);
            }
        }

        if ( level <= depth ) {
            // The repeatable fields at this level form the field sequence for the column-side
            // subview.
            List<String> repFlds = mComponentView.getRepeatableFieldIDsAtLevel( level );
            List<String> subviewSequence = repFlds != null ? new ArrayList<>(repFlds) : new ArrayList<>();                
            int subviewDepth = summaryView.getSubviewDepth();        
            SimpleSummary subView = null;

            // With no column levels, a leaf group's subview simply reuses the composite's
            // aggregates. In every other case a SimpleSummary tree is built over the repeatable
            // fields, flagged composite for every level below the root.
            if ( mColLevelCount <=0 && level >= depth) {
                subView = createSimpleSummary(summaryView, indices);
            } else {
                subView = createSimpleSummary(viewID, subviewSequence, level, subviewDepth , indices, (level>0) );
            }
            if ( subView != null )
                summaryView.addSimpleSummary( subView );

        }


        return summaryView;
    }



    /**
     * Its view ID is the summary's level number. It takes the summary's aggregate values instead
     * of running aggregation again, and has no grouping field.
     */
    SimpleSummary createSimpleSummary(Summary summary, List<Integer> indices) throws XDODmsException {
        Object viewID = summary.getLevel();
        int level     = summary.getLevel();
        SimpleSummary summaryView = new SimpleSummary(this, viewID, null, indices, level);
        summaryView.setAggregateValues( summary.getAggregateValues() );

        return summaryView;
    }        



    /**
     * Builds a SimpleSummary tree the same way createSummaryView builds row groups, using the
     * field at each level of the given sequence. No group filter is applied, and isComposite is
     * passed down unchanged.
     */
    SimpleSummary createSimpleSummary(Object viewID, List<String> fieldSequence, 
            int level, int depth, List<Integer> indices, boolean isComposite)
            throws FormulaException, XDODmsException {

        String simpleSummaryField = null;
        if ( fieldSequence != null && (level < fieldSequence.size()) ) {
            simpleSummaryField = fieldSequence.get( level );
        }   

        SimpleSummary summaryView = new SimpleSummary(this, viewID, simpleSummaryField, indices, level);

        summaryView.runAggregation( indices, fieldSequence );

        // A field ID with no registered ExpressionField is logged and raised as an
        // XDODmsException, which stops the whole build.
        if ( level < depth ) {
            String fldID = summaryView.getFieldID();   
            ExpressionField df = mExpressionFieldMap.get( fldID ); 
            if ( df == null) { 
                String errMsg = "Dataset doesn't contain this path: "+fldID ;
                sLog.severe( errMsg );
                throw new XDODmsException(errMsg);
            }
            Map<Object, List<Integer>> subViewIndicesMap = df.getLOVsSubIndicesMap( indices );
            Object subView;

            List<Integer> subIndices;
            for (Map.Entry<Object, List<Integer>> ent : subViewIndicesMap.entrySet()) {
                subView = ent.getKey();
                subIndices = ent.getValue();                  

                SimpleSummary ts = createSimpleSummary(subView, fieldSequence, level + 1, depth, 
                        subIndices, isComposite);

                summaryView.addChild(ts);
            }
        }


        return summaryView;
    }



    public void setDebugMode(boolean isDebugMode) {
        mComponentView.setDebugMode(isDebugMode);
    }

    public boolean isDebugMode() {
        return mComponentView.isDebugMode();
    }

    public TreeNode<DataQueryResponse.Selection.Field> getRows() {
        return mComponentView.getRowTreeRoot();
    }

    public TreeNode<DataQueryResponse.Selection.Field> getColumns() {
        return mComponentView.getColumnTreeRoot();
    }

    public List<Object> getData(Summary rowSummary, Summary colSummary) throws DataQueryException {
        return mComponentView.getData( rowSummary, colSummary );
    }

    TreeNode<DataQueryResponse.Selection.Field> getRowTreeRoot() {
        return mComponentView.getRowTreeRoot(); 
    } 

    TreeNode<DataQueryResponse.Selection.Field> getColumnTreeRoot() {
        return mComponentView.getColumnTreeRoot(); 
    }


    public String toJson() {
        return mComponentView.toJson();
    }



    public void printJsonData() {
        mComponentView.printJsonData(); 
    }



    @Override
    public List<String> getRowHeaders() {
        return mComponentModel.getRowHeaders();
    }

    @Override
    public List<String> getColumnHeaders() {
        return mComponentModel.getColumnHeaders();
    }

    @Override
    public List<String> getDatumHeaders() {
        return mComponentModel.getDatumHeaders();

    }

    @Override
    public int getRowLevelCount() {
        return  mRowLevelCount;
    }

    @Override
    public int getColumnLevelCount() {
        return mColLevelCount;
    }

    @Override
    public int getRowCount() {
        return mComponentView.getRowCount();
    }

    @Override
    public int getColumnCount() {
        return mComponentView.getColumnCount();
    }

    @Override
    public int getDatumCount() {
        return mDatumCount;
    }

    @Override
    public Object getValue( int rowIndex, int columnIndex, int datumIndex) throws FormulaException {
        return mComponentView.getValue( rowIndex, columnIndex, datumIndex);
    }

    @Override
    public void setValue( int rowIndex, int columnIndex, int datumIndex, Object val) throws FormulaException {
        mComponentView.setValue( rowIndex, columnIndex, datumIndex, val);
    }



    @Override
    public List<Integer> getDetailedRowIndices(int groupRowIndex) {

        return mComponentView.getDetailedRowIndices(groupRowIndex);
    }


    @Override
    public Group getStartGroupAtLevel(int level) {
        return mComponentView.getStartGroupAtLevel( level );
    }


    @Override
    public List<Integer> getGroupRowIndices() {
        return mComponentView.getGroupRowIndices();
    }


    @Override
    public List<Integer> getUpdatedRowIndices() {
        return mUpdatedRowIndices;
    }


    @Override
    public void setUpdatedRowIndices( List<Integer> indices ) {
        mUpdatedRowIndices = indices;
    }

    @Override
    public List<Integer> getUpdatedColumnIndices() {
        return mUpdatedColumnIndices;
    }


    @Override
    public void setUpdatedColumnIndices( List<Integer> indices ) {
        mUpdatedColumnIndices = indices;
    }

    @Override
    public List<Integer> getGroupColumnIndices() {
        return mComponentView.getGroupColumnIndices();
    }


    @Override
    public String getRowLabels(int rowIndex) {
        return mComponentView.getRowLabels(rowIndex);
    }


    @Override
    public String getColumnLabels(int columnIndex) {
        return mComponentView.getColumnLabels(columnIndex);
    }




    @Override
    public int[] getSortSequence() {
        return mSortSequence;
    }

    @Override
    public int[] getSortDirection() {
        return mSortDirection;
    }


    @Override
    public void setSortSequence(int[] sortSequence) {
        mSortSequence = sortSequence;
    }

    @Override
    public void setSortDirection(int[] sortDirection) {
        mSortDirection = sortDirection;
    }


    /**
     * A DataQueryException from the view is printed and turned into a null result.
     */
    @Override
    public List<Object> getData(int rowIndex, int columnIndex) {
        try {
            return mComponentView.getData( rowIndex, columnIndex );
        }
        catch ( DataQueryException e ) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public List<Object> getRowLabelValues(int rowIndex) {
        return mComponentView.getRowLabelValues(rowIndex);
    }

    @Override
    public List<Object> getColumnLabelValues(int columnIndex) {
        return mComponentView.getColumnLabelValues(columnIndex);
    }

    /**
     * True once any datum has a sort priority, or after setSortSequence stores a non-empty array.
     */
    @Override
    public boolean hasDataSort() {
        return mSortSequence != null && mSortSequence.length > 0;
    }

    @Override
    public List<Accessor> getDatumAccessors() {
        return mDatumAccessors;
    }


    /**
     * After construction mRows is already set by initAccessorRows, so the list built there is
     * returned; it is the same list sortAccessorRows re-sorts.
     */
    @Override
    public List<Row> getTableRows() {
        if ( mRows == null ) { 
            mRows = new ArrayList<Row>();
            List<Accessor> accs = getUpdatedDatumAccessors();
            for ( Accessor acc : accs ) {
                if ( ! acc.isNullData() ) {
                    mRows.add( new BaseDataGrid.RowImpl( acc ) );
                }
            }
        }
        return mRows;
    }

}
