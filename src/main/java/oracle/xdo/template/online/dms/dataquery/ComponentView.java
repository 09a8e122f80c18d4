/*
 * Builds a crosstab view over a tree of Summary nodes: the root summary's composite children form
 * the row groups, and its subview holds the column groups. The constructor copies level counts,
 * datum headers and field IDs from the ComponentPresenter, then precomputes for each row level the
 * field path and the positions used to match a row tuple against a column path. initializeData
 * walks both trees in preorder and numbers every kept summary into the row and column accessor
 * lists, so cell lookups only work after it has run. getData and its wrappers resolve a cell from
 * a row index and a column index. populateJsonData turns the same grid into a JSON object with
 * ROWS, COLUMNS and DATA parts.
 */
package oracle.xdo.template.online.dms.dataquery;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.xdo.template.online.dms.api.DataQueryResponse;
import oracle.xdo.template.online.dms.common.DataQueryException;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.TreeNode;
import oracle.xdo.template.online.dms.common.internal.DataTuple;
import oracle.xdo.template.online.dms.formula.DataGrid;
import oracle.xdo.template.online.dms.formula.FormulaException;
import oracle.xdo.template.online.dms.util.DMSDataUtil;

public class ComponentView {

    /**
     * One grid cell: the list of datum values for one row and column. toString prints a single
     * space when no list is set, so debug rows keep their shape.
     */
    static class Entry {
        List<Object> mValues = null;
        public Entry(){
        }
        public Entry(List<Object> values) {
            mValues = values;
        }
        public void setValues(List<Object> values) {
            mValues = values;
        }
        public List<Object> getValues() {
            return mValues;
        }
        public String toString(){
        	return (mValues!=null)?mValues.toString():" ";
        }
    }

    // row and column field trees
    int mRowLevelCount = 0;
    int mColumnLevelCount = 0;
    /**
     * Number of measures per cell; value lists built or read here are walked up to this length.
     */
    int mDatumCount = 0;

    TreeNode<DataQueryResponse.Selection.Field> mColumnTreeRoot = null;
    TreeNode<DataQueryResponse.Selection.Field> mRowTreeRoot = null;

    // accessors into row and column views
    List<Summary> mRowAccessor = new ArrayList<Summary>();
    /**
     * A summary's position in this list equals the index setAccessor gave it, with the column root
     * always at 0.
     */
    List<Summary> mColumnAccessor = new ArrayList<Summary>();
    /**
     * One list of Entry per row, filled by populateDataEntries: row 0 holds the column totals, and
     * each later row starts with its own total.
     */
    List<List<Entry>> mDataEntries = new ArrayList<List<Entry>>();

    // JSON variables
    JsonObject mJsonView = null;
    JsonObject mColumnSummary = null;
    JsonObject mRowSummary = null;
    JsonObject mDataSummary = null;

    int mRowCount = 0;
    int mColumnCount = 0;
    
    // intersection indices and repeatable field paths, keyed by row level
    Map<Integer, List<Integer>> mIntersectionIndices = new TreeMap<Integer, List<Integer>>();
    /**
     * Key 0 holds the column field IDs. Key i (1 to mRowLevelCount) holds the first i row field
     * IDs followed by any column field not already among them. Keys from 1 up exist only when
     * there are column levels.
     */
    Map<Integer, List<String>> mRepeatableFieldMap = new TreeMap<Integer, List<String>>();
    List<String> mDatumHeaders = null;

    List<String> mRepeatableFields = null;
    List<String> mColFields = null;
    ComponentPresenter mPresenter = null;

    // to determine whether or not to generate subtotals
    boolean bRequireSubtotals = true;
    /**
     * Joins tuple members in row and column labels, e.g. (East, 2020) becomes "East-2020".
     */
    String mSeparator = "-";

    private boolean bDebugMode = false;
    /**
     * Set by initializeData so that populateDataEntries does not walk the trees a second time.
     */
    private boolean bDataInitialized = false;

    /**
     * Root of the row tree; it is cast to CompositeSummary wherever its subview, the root of the
     * column tree, is needed.
     */
    private Summary mGlobalSummary = null;

    /**
     * Both label maps are built together, lazily, on the first call to either getter.
     */
    Map<Integer, String> mRowLabelsMap = null;
    Map<Integer, String> mColumnLabelsMap = null;


    /**
     * Everything is read from the presenter before initializeView, because that method needs both
     * level counts and both field ID lists.
     */
    public ComponentView(ComponentPresenter presenter) {
    	mPresenter = presenter;
        mRowLevelCount = presenter.getRowLevelCount();
        mColumnLevelCount = presenter.getColumnLevelCount();
        mDatumCount = presenter.getDatumCount();
        mDatumHeaders = presenter.getDatumHeaders();

        mRepeatableFields = presenter.getRowFieldIDs();
        mColFields = presenter.getColumnFieldIDs();
        initializeView();
    }

    Summary getGlobalSummary() {
        return mGlobalSummary;
    }

    public void setDebugMode(boolean isDebugMode) {
        bDebugMode = isDebugMode;
    }

    TreeNode<DataQueryResponse.Selection.Field> getRowTreeRoot(){
        return mRowTreeRoot;
    }
    TreeNode<DataQueryResponse.Selection.Field> getColumnTreeRoot(){
        return mColumnTreeRoot;
    }


    /**
     * @param requireSubtotals the bRequireSubtotals to set
     */
    public void setRequireSubtotals(boolean requireSubtotals) {
        this.bRequireSubtotals = requireSubtotals;
    }

    /**
     * Returns the path for the deepest row level. It is null when there are no column levels,
     * because the map then has no row keys.
     */
    public List<String> getRepeatableFieldIDs(){
        return mRepeatableFieldMap.get(mRowLevelCount);
    }

    List<String> getRepeatableFieldIDsAtLevel(int rowLevel){
        return mRepeatableFieldMap.get(rowLevel);
    }

    private void initializeView(){
        // field path of column headers

        if( mColumnLevelCount> 0 ) {
            // Key 0 is the path of the column headers on their own.
            mRepeatableFieldMap.put(0,  mColFields);
        }

        
        // Example: with row fields [A,B] and column field [C], level 1 gets path [A,C] and indices
        // [1], and level 2 gets [A,B,C] and [2]. If the column field is A instead, level 2 keeps
        // [A,B] and its indices become [0], pointing at A's slot in the row tuple.
        for( int i=1; i<=mRowLevelCount; i++ ) {
            List<String> rflds = new ArrayList<String>();
            List<Integer> indices = new ArrayList<Integer>();
        
    
        // Takes the first i row field IDs, so mRepeatableFields must hold at least mRowLevelCount
        // entries.
        for( int r=0; r<i; r++ ){
                rflds.add(mRepeatableFields.get(r));
            }
            if( mColumnLevelCount > 0 ){
                for( int j=0; j<mColFields.size(); j++ ){
                    //append column fields
                    indices.add( i+j );
                    // add to field array
                    String cfld = mColFields.get(j);
                    // return position of the column field if it appears below a row spot; otherwise,
                    // add column field to row field's end
                    int idx = rflds.indexOf(cfld);
                    if( idx<0 ){
                        rflds.add(cfld);
                    } else {
                        // Overwrites the i+j just added for this j with the row position of the
                        // shared field.
                        indices.set(j, idx);
                    }
                }
                // store a list of row-column field paths
                mRepeatableFieldMap.put(i, rflds);
                mIntersectionIndices.put(i, indices);
            }
        }
    }

    /**
     * Cells are intersected only when the column path agrees with the row tuple on every shared
     * field above the row's level. If any value differs, the cell holds 0.0 for each datum.
     */
    private List<Object> findIntersectionValues(Summary sv, Summary colsv, Integer[] indices){
        // The row side is the summary's own tuple; the column side is the path of tuples from the
        // column root down to colsv.
        DataTuple rdp = sv.getViewTupleID();
        DataTuple[] tpPath = colsv.getViewIDPath();

        boolean bHasIntersection = true;
        int startIndex = 0;
        // Only leading indices that point inside the row tuple (below sv.getLevel()) are compared,
        // and the first index at or past the level stops the check. Example: row tuple (East,
        // 2020) at level 2, indices [0], column path [East] matches and matching resumes at
        // startIndex 1, while path [West] gives zeros. If the first index is already past the
        // level, nothing is compared and matching starts at 0.
        if( indices[startIndex].intValue()<sv.getLevel() ) {
            // compare tuple values if index is less than current level
            int minLen = (indices.length<tpPath.length)?indices.length:tpPath.length;
            for(; startIndex<minLen; startIndex++ ){
                if( indices[startIndex].intValue() >= sv.getLevel() ) {
                    break;
                }
                if( !rdp.get(indices[startIndex]).equals(tpPath[startIndex].get(0)) ) {
                    bHasIntersection = false;
                    break;
                }
            }
        }
        List<Object> values = null;
        if( bHasIntersection ) {
            // startIndex tells the summary how many column path steps are already matched against
            // the row tuple.
            values = sv.findIntersectionValues(tpPath, startIndex, mDatumCount);
        } else {
            values = new ArrayList<Object>();
            // The do-while yields at least one zero, even when mDatumCount is 0.
            do {
                values.add(0d);
            } while( values.size()<mDatumCount );
        }
        return values;
    }

    private Entry generateEntryValues(Summary sv, Summary colsv, Integer[] indices) {
        List<Object> values = findIntersectionValues(sv, colsv, indices);
        return new Entry(values);
    }


    /**
     * Returns data values at a specified row and column
     * @param rowIndex
     * @param columnIndex
     * @return List of data values
     * @throws DataQueryException
     */
    public List<Object> getData(int rowIndex, int columnIndex) throws DataQueryException{
        // Out-of-range indices fail inside the try block and are rethrown as DataQueryException.
        try {
            Summary summary = mRowAccessor.get(rowIndex);
            Summary colSummary = mColumnAccessor.get(columnIndex);
            return getData(summary, colSummary);
        } catch( Exception ex ) {
            throw new DataQueryException("GetData(rowIndex, columnIndex) failed.", ex);
        }
    }


    /**
     * Returns data values at a specified row and column
     * @param rsv row sumary
     * @param csv column summary
     * @return List of data values
     * @throws DataQueryException
     */
    public List<Object> getData(Summary rsv, Summary csv) throws DataQueryException{
        List<Object> values = null;
        try {
            int lvl = rsv.getLevel();
            // Index 0 is the root in both accessor lists, because setAccessor always numbers level
            // 0 first. Row 0 is therefore the column-total row and column 0 the row-total column,
            // and the grand total at (0,0) comes from the column root's aggregates.
            if( rsv.getIndex()==0 ) {
                values = csv.getAggregateValues();

            } else if( csv.getIndex()==0 ) {
                values = rsv.getAggregateValues();
                
            } else {
                // find intersection values from row summary and corresponding column
                // based on the level of intersection
                List<Integer> intIndices = mIntersectionIndices.get(lvl);
                if( intIndices!=null ) {
                    Integer[] indices = intIndices.toArray(new Integer[0]);
                    values = findIntersectionValues(rsv, csv, indices);
                }
            }
            
            // mark null values to blank
            if( values!=null && !values.isEmpty() ){
                for( int i=0; i<values.size(); i++ ){
                    Object val = values.get(i);
                    if(  val==null ){
                        values.set(i,"");
                        
                    } else if( val instanceof Double ) {
                        Double dbl = (Double)val;
                        // Double.MIN_VALUE is the smallest positive double, not the most negative
                        // one, so only that exact value is blanked.
                        if( Double.isNaN(dbl) || dbl==Double.MIN_VALUE) {
                            values.set(i,"");
                        }
                    } else if( val instanceof Long ) {
                        if( (Long)val==Long.MIN_VALUE ) {
                            values.set(i,"");
                        }
                    } else if( val instanceof Integer ) {
                        if( (Integer)val==Integer.MIN_VALUE ) {
                            values.set(i,"");
                        }
                    } else if( val instanceof Date ) {
                        if( ((Date)val).getTime()==IData.DATE_NULL.getTime() ) {
                            values.set(i,"");
                        }
                    }
                }
            }

            return values;
        } catch( Exception ex ) {
            throw new DataQueryException("GetData(Summary sv, Summary colsv) failed.", ex);
        }
    }

    public boolean isDebugMode() {
        return bDebugMode;
    }


    /**
     * Rebuilds the cell grid in accessor order, initializing the trees first if that has not been
     * done.
     */
    private void populateDataEntries(){
        if( !bDataInitialized ) {
            initializeData(mGlobalSummary);
        }
        // Row 0 gets one entry per column from the column aggregates; setSubviewData reads
        // mColumnAccessor and does not use its summary argument.
        List<Entry> rowEntries = addDataRow();
        // set column label values
        setSubviewData(((CompositeSummary)mGlobalSummary).getSubview(), rowEntries);
        if( bDebugMode ){
            System.out.print(rowEntries);
            System.out.print(" level[0] ");            
            System.out.println("root");
        }
        for( int i=1; i<mRowCount; i++) {
            Summary summary = mRowAccessor.get(i);
            int lvl = summary.getLevel();
            List<Entry> entries = addDataRow();
            // First subtotal column (do not add to accessor) 
            Entry totalColEntry = new Entry();
            entries.add(totalColEntry);
            totalColEntry.setValues(summary.getAggregateValues());
            // Subsequent column cells
            List<Integer> intIndices = mIntersectionIndices.get(lvl);
            if( intIndices!=null ) {
                Integer[] indices = intIndices.toArray(new Integer[0]);
                // Starts at 1 because column 0 was already filled with the row total.
                for( int j=1; j<mColumnCount; j++ ){
                    Entry entry = generateEntryValues(summary, mColumnAccessor.get(j), indices);
                    entries.add(entry);
                }
            }
            if( bDebugMode ){
                System.out.print(entries);
                System.out.print(" level[" + lvl + "] ");
                System.out.println(summary.getViewID());
            }
        }
        // The debug dump reads every cell again through getData and prints each column's level on
        // the first row.
        if( bDebugMode ){
            for( int i=0; i<mRowCount; i++) {
                for( int j=0; j<mColumnCount; j++ ) {
                    if( i==0 ) {
                        System.out.print("["+mColumnAccessor.get(j).getLevel()+"]");
                    }
                    try {
                        System.out.print(getData(i,j)+ ", ");
                    } catch (DataQueryException e) {
                        e.printStackTrace();
                    }
                }
                System.out.print(getRowLabels(i));
                System.out.println(" ");
            }
        }
    }

    void initializeData(Summary globalSummary){
        mGlobalSummary = globalSummary;
        // Children of mGlobalSummary hold only composite summaries (CompositeSummary.addChild
        // keeps the other kind as the subview), so the column tree never appears among the rows.
        Summary colView = ((CompositeSummary)mGlobalSummary).getSubview();
    	// construct column tree first
        mColumnTreeRoot = createTreeNode(colView, false);
        mRowTreeRoot = createTreeNode(mGlobalSummary, true);

        // Counts are taken after both walks. The accessor lists are appended to and not reset, so
        // the counts include everything added so far.
        mRowCount = mRowAccessor.size();
        mColumnCount = mColumnAccessor.size();
        bDataInitialized = true;
    }

    private String makeLabels(Summary summary){
            // Example: tuple (East, 2020) gives "East-2020", and a one-member tuple gives its text
            // with no separator.
            String labels = "";
            DataTuple tp = summary.getViewTupleID();
            int tpLen = tp.getMemberCount();
            for( int i=0; i<tpLen; i++ ) {
            	if( i>0 && i<tpLen) {
                    labels += mSeparator;
                }
            	String text = DMSDataUtil.valueToString(tp.get(i));
            	labels += text;
            }
            return labels;        
    }

    /**
     * Returns the raw tuple members in order, without converting them to text.
     */
    private List<Object> makeLabelValues(Summary summary){
    	List<Object> vals = new ArrayList<Object>();
        DataTuple tp = summary.getViewTupleID();
        int tpLen = tp.getMemberCount();
        for( int i=0; i<tpLen; i++ ) {
       		vals.add(tp.get(i));
        }
        return vals;        
    }
    
    /**
     * Returns row values at row index
     * 
     * @param rowIndex
     * @return label values of a row
     */
    public List<Object> getRowLabelValues(int rowIndex){
        Summary summary = mRowAccessor.get(rowIndex);
        return makeLabelValues(summary);
    }
    
    /**
     * Returns column values at column index
     * 
     * @param columnIndex
     * @return label values of a column
     */
    public List<Object> getColumnLabelValues(int columnIndex){
        Summary summary = mColumnAccessor.get(columnIndex);
        return makeLabelValues(summary);
    }

    
    private void initRowAndColumnLabelsMaps(){
        mRowLabelsMap = new TreeMap<Integer, String>();
        makeLabelsMap(true);
        mColumnLabelsMap = new TreeMap<Integer, String>();
        makeLabelsMap(false);
    }

    /**
     * Only summaries at full depth (level equal to the level count) get a label, keyed by accessor
     * index; the root at index 0 is skipped. Example with one row level and subtotals on: root 0,
     * a 1, b 2 gives {1:"a", 2:"b"}.
     */
    private void makeLabelsMap(boolean isRow){
        
        int lvlCnt = isRow?mRowLevelCount:mColumnLevelCount;
        List<Summary> accessor = isRow?mRowAccessor:mColumnAccessor;
        Map<Integer, String> labelsMap = isRow?mRowLabelsMap:mColumnLabelsMap;

        Summary summary = null;
        for( int i=1; i<accessor.size(); i++ ){
            summary = accessor.get(i);
            int lvl = summary.getLevel();
            if( lvl==lvlCnt ) {
                labelsMap.put(i, makeLabels(summary));
            }
        }
    }

    public Map<Integer, String> getRowLabelsMap() {
        // Built from the accessors, so a call before initializeData caches empty maps that are not
        // rebuilt later.
        if( mRowLabelsMap==null ) {
            initRowAndColumnLabelsMaps();
        }
    	return mRowLabelsMap;
    }

    public Map<Integer, String> getColumnLabelsMap() {
        if( mColumnLabelsMap==null ) {
            initRowAndColumnLabelsMaps();
        }
    	return mColumnLabelsMap;
    }
    
    public String getRowLabels(int rowIndex) {
    	Summary summary = mRowAccessor.get(rowIndex);
    	return makeLabels(summary);
    }
    
    public String getColumnLabels(int columnIndex) {
    	Summary summary = mColumnAccessor.get(columnIndex);
    	return makeLabels(summary);
    }

    /**
     * The new row list is registered in mDataEntries before it is filled, so the caller adds cells
     * to it in place.
     */
    private List<Entry> addDataRow(){
        List<Entry> rowEntries = new ArrayList<Entry>();
        mDataEntries.add(rowEntries);
        return rowEntries;
    }

    private void setSubviewData( Summary summary, List<Entry> rowEntries ){
        for( int j=0; j<mColumnAccessor.size(); j++ ){
            List<Object> vals = mColumnAccessor.get(j).getAggregateValues();
            rowEntries.add(new Entry(vals));
        }
    }

    /**
     * Indices follow call order, and createTreeNode calls this before recursing, so a parent
     * always precedes its descendants. Example: root, X, x1, x2 get 0, 1, 2, 3 with subtotals, or
     * 0 for root and 1, 2 for the leaves x1, x2 without. Summaries that are skipped get no
     * accessor slot.
     */
    private void setAccessor(Summary summary, boolean forRow ){
        List<Summary> accessor = forRow?mRowAccessor:mColumnAccessor;
        if( bRequireSubtotals ){
            // every summary gets an accessor slot, subtotals included
            summary.setIndex(accessor.size());
            accessor.add(summary);
        } else {
            // generate data cell only for the root and leaf subviews
            if( summary.getLevel()==0 || summary.isLeaf() ){
                summary.setIndex(accessor.size());
                accessor.add(summary);
            }
        }
    }

    /**
     * Mirrors the summary tree as TreeNodes while numbering each summary into the row or column
     * accessor.
     */
    private TreeNode<DataQueryResponse.Selection.Field> createTreeNode(Summary summary, boolean forRow){
        TreeNode<DataQueryResponse.Selection.Field> node = new TreeNode<DataQueryResponse.Selection.Field>(summary);
        // set Index to accessor array
        setAccessor(summary, forRow);

        List<Summary> summaries = summary.getChildren();

        if (summaries != null && summaries.size()>0) {
            for (int j = 0; j < summaries.size(); j++) {
                Summary child = summaries.get(j);
                node.addChild(createTreeNode(child, forRow));
            }
        }
        return node;
    }

    /**
     * Fills the cell grid first, then builds and caches the JSON object.
     */
    public void printJsonData(){
        populateDataEntries();
        populateJsonData();
    }

	private void populateJsonData() {

		// column summary 
		mColumnSummary = new JsonObject();
		Summary colView = ((CompositeSummary)mGlobalSummary).getSubview();
		List<Object> cvals = colView.getAggregateValues();
		List<String> colHeaders = mPresenter.getColumnHeaders();
		// The header block is written only when there is at least one header or datum. Its VALUES
		// are the column root's aggregates as strings.
		if( colHeaders.size()+mDatumCount>0 ){
			JsonArray hdrs = new JsonArray();
			JsonArray values = new JsonArray();
			mColumnSummary.add("HEADERS", hdrs);
			mColumnSummary.add("VALUES", values);
			for(int i=0; i<colHeaders.size(); i++){
				hdrs.add(new JsonPrimitive(colHeaders.get(i)));
			}
			for( int i=0; i<mDatumCount; i++){
				values.add(new JsonPrimitive(cvals.get(i).toString()));
			}
			mColumnSummary.addProperty("LABEL", "All");
		}
		prepareJsonSummary(colView, mColumnSummary, false);

		// row summary
		mRowSummary = new JsonObject();
		// The row block also reads its VALUES from the column subview's aggregates, the same list
		// the column block uses.
		List<Object> rvals = colView.getAggregateValues();
		List<String> rowHeaders = mPresenter.getRowHeaders();
		if( rowHeaders.size()+mDatumCount>0 ){
			JsonArray hdrs = new JsonArray();
			JsonArray values = new JsonArray();
			mRowSummary.add("HEADERS", hdrs);
			mRowSummary.add("VALUES", values);
			for(int i=0; i<rowHeaders.size(); i++){
				hdrs.add(new JsonPrimitive(rowHeaders.get(i)));
			}
			for( int i=0; i<mDatumCount; i++){
				values.add(new JsonPrimitive(rvals.get(i).toString()));
			}
			mRowSummary.addProperty("LABEL", "All");
		}
		prepareJsonSummary(mGlobalSummary, mRowSummary, true);

		// data
		mDataSummary = new JsonObject();
		JsonArray dhdrs = new JsonArray();
		JsonArray dvalues = new JsonArray();
		mDataSummary.add("HEADERS", dhdrs);
		mDataSummary.add("VALUES", dvalues);
		for(int i=0; i<mDatumCount; i++){
			dhdrs.add(new JsonPrimitive(mDatumHeaders.get(i)));
		}
		// DATA VALUES holds one array per row and one string per column, with the datum values
		// joined by spaces: [120.0, 5] becomes "120.0 5". Blanked markers leave empty slots
		// between the spaces, and a failed or null cell becomes "".
		for(int i=0; i<mRowCount; i++){
			JsonArray colJson = new JsonArray();
			for(int j=0; j<mColumnCount; j++){
				List<Object> vals = null;
				try {
					vals = getData(i,j) ;
				} catch (DataQueryException e) {
					e.printStackTrace();
				}
				JsonElement elem = null;
				if( vals==null ){
					elem = new JsonPrimitive("");
				} else {
					String txt = "";
					for(int k=0; k<mDatumCount; k++){
						if( k>0 && k<mDatumCount ){
							txt +=" ";
						}
						// Each value list must hold at least mDatumCount items.
						txt +=vals.get(k);
					}
					elem = new JsonPrimitive(txt);
				}
				colJson.add(elem);
			}
			dvalues.add(colJson);
		}

		mJsonView = new JsonObject();
		mJsonView.add("ROWS", mRowSummary);
		mJsonView.add("COLUMNS", mColumnSummary);
		mJsonView.add("DATA", mDataSummary);
	}
    
	/**
	 * Recursively nests each child as an item with VALUES and LABEL under a SUMMARY array; SUMMARY
	 * is added only where there are children. LABEL is the first member of the child's view ID,
	 * and because it is written inside the datum loop it appears only when mDatumCount > 0.
	 */
	private void prepareJsonSummary(Summary summary, JsonObject parent, boolean forRow) {
		List<Summary> summaries = summary.getChildren();
		if (summaries != null && summaries.size()>0) {
			JsonArray arr = new JsonArray();
			parent.add("SUMMARY", arr);
	        for( int j=0; j<summaries.size(); j++ ){
				Summary child = summaries.get(j);
				DataTuple dp = child.getViewID();
				Object label = dp.get(0);
				List<Object> vals = child.getAggregateValues();
				
				JsonObject item = new JsonObject();
				arr.add(item);
				
				JsonArray vs = new JsonArray();
				item.add("VALUES", vs);
				for( int i=0; i<mDatumCount; i++){
					vs.add(new JsonPrimitive(vals.get(i).toString()));
			        item.addProperty("LABEL", label.toString());
				}

				prepareJsonSummary(child, item, forRow);
			}
		}
	}
    

    /**
     * @return the mRowCount
     */
    public int getRowCount() {
        return mRowCount;
    }


    /**
     * @return the mColumnCount
     */
    public int getColumnCount() {
        return mColumnCount;
    }


    /**
     * Builds the JSON once and reuses it on later calls. It does not call populateDataEntries, so
     * it relies on initializeData having already filled the accessors.
     */
    public String serializeJson() {
        if( mJsonView==null ){
            populateJsonData();
        }
        return mJsonView.toString();
    }
    
	/**
	 * In debug mode the text is parsed again and pretty-printed with HTML escaping off; otherwise
	 * the compact text is returned.
	 */
	public String toJson() {
		String jsonText = serializeJson();
		if (bDebugMode) {
			Gson gs = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();
			JsonParser parser = new JsonParser();
			JsonElement v = parser.parse(mJsonView.toString());
			jsonText = gs.toJson(v);
		}
		return jsonText;
	}

    
    /**
     * Returns datum value at a specfied row and column
     * @param rowIndex
     * @param columnIndex
     * @param datumIndex
     * @return datum value
     * @throws FormulaException
     */
    public Object getValue(int rowIndex, int columnIndex, int datumIndex) throws FormulaException{
    	// Returns null when the row's level has no intersection indices. A datumIndex out of range
    	// throws IndexOutOfBoundsException unwrapped, since only DataQueryException is caught.
    	try {
	        List<Object> vals = getData(rowIndex, columnIndex);	        
	        if( vals==null ) {
	        	return null;
	        } else {
	        	return vals.get(datumIndex);
	        }
		} catch (DataQueryException e) {
			throw new FormulaException("Failed in getData(rowIndex, columnIndex).", e);
		}
    }



    /**
     * 
     * Returns row values at a specfied row
     * @param rowIndex
     * @return list of label values
     */
    public List<Object> getLabelValues(int rowIndex){
        // Same result as getRowLabelValues, but returns an empty list if the accessor slot holds
        // null.
        List<Object> labels = new ArrayList<Object>();
        Summary summary = mRowAccessor.get(rowIndex);
        if( summary!=null ) {
         DataTuple tp = summary.getViewTupleID();
         int tpLen = tp.getMemberCount();
         for( int i=0; i<tpLen; i++ ) {
            labels.add(tp.get(i));
            }
        }
        return labels;        
    }
    /**
     * 
     * Returns a list of row indices of the detailed row records
     * @param groupRowIndex
     * @return list of indices
     */
    public List<Integer> getDetailedRowIndices(int groupRowIndex){
        // Returns null if the accessor slot holds null; an index out of range throws.
        Summary summary = mRowAccessor.get(groupRowIndex);
        List<Integer> indices = null;
        if( summary!=null ) {
            indices = summary.getViewIndices();
        }
        return indices;        
    }

   
    
    public DataGrid.Group getStartGroupAtLevel(int level){
        Summary summary = null;
        // Walks the first child level times from the root, so the result is the leftmost group at
        // that level. Example: level 2 gives root.children[0].children[0], level 0 gives the root,
        // and a level above the row level count gives null. Every summary on the way must have
        // children.
        if( level<= mPresenter.getRowLevelCount() ){
        	summary = mGlobalSummary;
        	for( int i=0; i<(level); i++ ) {
        		summary = summary.getChildren().get(0);
        	}
        }
        return summary!=null?summary:null;
    }


    /**
     * 
     * Return the indices of the group rows 
     * @return List of indices
     */
    public List<Integer> getGroupRowIndices(){
        // Keys come back ascending because the map is a TreeMap. The list falls back to [0], the
        // root, when no row sits at full depth.
        Map<Integer, String> labelsMap = getRowLabelsMap();
        List<Integer> indices = new ArrayList<Integer>(labelsMap.keySet());
        if( indices.isEmpty() ) {
          indices.add(0);
        }
        return indices;
    }

    /**
     * Same as getGroupRowIndices, for the column accessor.
     */
    public List<Integer> getGroupColumnIndices(){
        Map<Integer, String> labelsMap = getColumnLabelsMap();
        List<Integer> indices = new ArrayList<Integer>(labelsMap.keySet());   
        if( indices.isEmpty() ) {
            indices.add(0);
          }
        return indices;
    }

 
    /**
     * Returns datum values at a specfied row and column
     * @param rowIndex
     * @param columnIndex
     * @return list of datum value
     * @throws FormulaException
     */
    public List<Object> getDataValues(int rowIndex, int columnIndex) throws FormulaException {
        List<Object> vals = null;
		try {
			// Failures are rethrown as FormulaException naming the row and column.
			vals = getData(rowIndex, columnIndex);
		} catch (DataQueryException e) {
			throw new FormulaException("Failed to access data at row " + rowIndex+" and column "+columnIndex+".", e);
		}
        return vals;
    }

    
    /**
     * Sets value at a specified row, column and datum indices
     * @param rowIndex
     * @param columnIndex
     * @param datumIndex
     * @param val
     * @throws FormulaException
     */
    public void setValue( int rowIndex, int columnIndex, int datumIndex, Object val) throws FormulaException{
        List<Object> vals = null;
        try {
			// Writes into the list returned by getData after markers were blanked. A null list (no
			// intersection for that level) raises NullPointerException, which is not wrapped.
			vals = getData(rowIndex, columnIndex);
			vals.set(datumIndex, val);
		} catch (DataQueryException e) {
			throw new FormulaException("Failed to access data at row " + rowIndex+" and column "+columnIndex+".", e);
		}
    }

}
