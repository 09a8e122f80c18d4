/*
 * Models one element name in a tree of names gathered from an XML document, keyed by a unique ID
 * and an absolute path, and records how often it occurs and its longest text value. Once the tree
 * is complete, buildIndexAndLeafChildren must run: it fills an ID-indexed array and splits each
 * node's children into ID-sorted leaf and branch arrays, which decide whether a node owns an
 * ElementValue and which slot each value uses. startElement, setElementValue, endElement and
 * commitChages write one record per element instance to a file, linked to its parent record, and
 * flattenGetData reads them back through a per-model cache to fill rows of columns numbered by
 * buildColumns.
 */
package oracle.xdo.common.xml.flatten;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.HashTable;
import oracle.xdo.common.util.LimitedCache;
import oracle.xdo.common.util.StringCollection;
import oracle.xdo.common.util.XDOVector;

public class ElementModel implements Comparable {
	private String mQualifiedName;
	private String mNsUri;
	private String mQName;
	private String mLocalName;
	private String mXPath;
	private HashTable mChildren = new HashTable();
	private int mUsageCount = 0;
	private ElementModel mParent;
	/**
	 * Depth below the root: the root is 0, its children 1.
	 */
	private int mParentCount = 0;
	/**
	 * -1 means no value was ever recorded; 0 means only empty values were seen.
	 */
	private int mMaxValLng = -1;
	private String mSoleValue = null; // if mUsageCount <= 1


	protected int mUniqueID;
	/**
	 * Stays null until buildIndexAndLeafChildren runs on a node with children; initElementValue
	 * uses that null to give the node ElementValue.NULL.
	 */
	private ElementModel[] mLeafChildren; // in mUniqueID order
	private ElementModel[] mBranchChildren; // in mUniqueID order
	/**
	 * Created lazily by initElementValue; ElementValue.NULL marks a model whose values its parent
	 * stores.
	 */
	private ElementValue mElementValue = null;
	private ElementValue mElementValueInit = null;
	/**
	 * Set by buildColumns to this model's position in the column list; -1 for non-columns.
	 */
	private int mColumnIdx = -1;
	/**
	 * Sized from the usage count capped at 1000, so a model used 5 times caches at most 5 records.
	 */
	private LimitedCache mElementValueCache;

	public ElementModel(String nsUri, String localName, String qName, ElementModel parent, int uniqueID) {
		mUniqueID = uniqueID;
		mParent = parent;
		mQualifiedName = Utils.getQualifiedName(nsUri, localName);
		// An empty namespace is stored as null, so getNamespaceURI never returns an empty string.
		if (nsUri != null && nsUri.length() > 0) {
			mNsUri = nsUri;
		} else {
			mNsUri = null;
		}
		mLocalName = localName;
		mQName = qName;
		mXPath = getXPath(parent, qName);

		if (parent != null) {
			mParentCount = parent.mParentCount + 1;
		}
	}

	public int getID() {
		return mUniqueID;
	}
	public boolean isRoot() {
		return mParent == null;
	}
	public void addChild(ElementModel item) {
		// The first model registered under a qName wins; a later one with the same qName is
		// ignored.
		if (mChildren.get(item.mQName) == null) {
			mChildren.put(item.mQName, item);
		}
	}
	public int countParent() {
		return mParentCount;
	}
	public void setValueInModel(StringBuffer sBuf) {
		// Keeps the longest length seen: values of length 3, 5 and 2 leave 5.
		if (sBuf.length() > mMaxValLng) mMaxValLng = sBuf.length();
		// Once the usage count reaches 2 this stops storing, and incUsageCount has cleared the
		// value, so only names counted at most once report a sole value.
		if (mUsageCount <= 1)
			mSoleValue = sBuf.toString();
	}
	public int getMaxValueLng() {
		if (mMaxValLng > 0) {
			return mMaxValLng;
		} else {
			return 0;
		}
	}
	public String getSoleValue() {
		return mSoleValue;
	}
	/**
	 * True even when only empty values were seen; hasValue1 needs a non-empty one and is the test
	 * used for leaves and columns.
	 */
	public boolean hasValue() {
		return mMaxValLng >= 0;
	}
	public boolean hasValue1() {
		return mMaxValLng > 0;
	}
	
	/**
	 * A root context gives the absolute path and a descendant gives "./..."; otherwise, only with
	 * allowAncestor and a two-slot info, climbs to the common ancestor, sets info[0] to the "../"
	 * count and info[1] to the slashes left, and returns null if none is found.
	 */
	public String getRelativePath(ElementModel context, boolean allowAncestor, int[] info) {
	    if( context.isRoot() ) return getXPath();
		if( info!=null ){
			// Reset before the early returns below, so "." and descendant results leave both at
			// -1.
			info[1] = -1;
			info[0] = -1;
		}
		if (this == context)
			return ".";
		String contextXPath = context.getXPath();
		// Prefix match on whole path steps, so "/a/bc" does not match a context of "/a/b".
		if( mXPath.startsWith(contextXPath + "/") ){
			// Context /a/b and path /a/b/c/d yield "./c/d".
			return "."+mXPath.substring(contextXPath.length());
		} 
		if( !allowAncestor || info==null ) return null;
		int contextPCount = context.countParent();
		int mePCount = this.countParent();
		// Raising both nodes to the shallower depth first lets them step up together and meet at
		// the common ancestor.
		int minPCount = contextPCount > mePCount?mePCount:contextPCount;

		ElementModel ctxP = context.getParent(minPCount);
		ElementModel meP = this.getParent(minPCount);
	
		while( ctxP != null && meP != null && ctxP != meP ){
			ctxP = ctxP.getParent();
			meP = meP.getParent();
			minPCount--;
		}
		if( ctxP == meP && ctxP !=null ){
			String prefix="";
			// Context /a/b (depth 2) and /a/c/d (depth 3) start at b and c and meet at a with
			// minPCount 1, so backByCount is 1, info is {1, 1} and the result is "../c/d".
			int backByCount = contextPCount - minPCount;
			if( info!=null ) info[0] = backByCount;
			for( int i=0; i<backByCount; i++ ){
				prefix = prefix + "../";
			}
			String ss= mXPath.substring(ctxP.getXPath().length()+1);
			if( info!=null ) info[1] = countChar(ss, '/');
			return prefix + ss;
		}
		return null;
	}
	
	private static int countChar(String s, char ch){
		int count=0;
		if( s!=null ){
			int from=0;
			int i=0;
			while( (i=s.indexOf(ch, from))>=0 ){
				count++;
				from=i+1;
			}
		}
		return count;
	}

	public ElementModel getChild(String qName) {
		return (ElementModel)mChildren.get(qName);
	}
	public ElementModel[] getChildren() {
		ElementModel[] arr = new ElementModel[mChildren.size()];
		int i = 0;
		Enumeration enm = mChildren.values();
		while (enm.hasMoreElements()) {
			arr[i++] = (ElementModel)enm.nextElement();
		}
		return arr;
	}
	/**
	 * Search for ElementModel
	 * @param qName Name for model element.
	 * @param deep deep search
	 * @param arr collectd result
	 */
	public void search(String qName, boolean deep, XDOVector arr) {
			ElementModel item = (ElementModel)mChildren.get(qName);
			if(item!=null) arr.addElement(item);
			if (deep){
				Enumeration enm = mChildren.values();
				while( enm.hasMoreElements()){
					ElementModel child = (ElementModel)enm.nextElement();
					child.search(qName, deep, arr);
				}
			}
	}

	/** 
	 * buld leaf and branch children information
	 * also store all ElementModel on indexArray so can access by ID
	 * @param indexArray 
	 */
	public void buildIndexAndLeafChildren(ElementModel[] indexArray) {
		indexArray[getID()] = this;
		if (mChildren.size() > 0) {
			Enumeration enm = mChildren.values();
			ArrayList<ElementModel> arrLeafs  = new ArrayList<ElementModel>(mChildren.size());  		
			ArrayList<ElementModel> arrBranch = new ArrayList<ElementModel>(mChildren.size());		
			// A node with children and a non-empty value lists itself among its own leaves, so its
			// value gets a slot.
			if( hasValue1() ){
				arrLeafs.add(this);
			} 
			while (enm.hasMoreElements()) {
				ElementModel child = (ElementModel)enm.nextElement();
				child.buildIndexAndLeafChildren(indexArray);
				// A child with children is a branch; a childless child with a non-empty value is a
				// leaf; a childless child with only empty values is in neither.
				if( !child.hasValue1() || child.mChildren.size()>0 ){
					if( child.mChildren.size()>0 ) arrBranch.add(child); 	
				} else {
					arrLeafs.add(child);
				}
			}
			if( arrBranch.size()>= 0 ){
				// Sorted by ID so searchBranchChildIndex can binary search it.
				mBranchChildren = arrBranch.toArray(new ElementModel[arrBranch.size()]);
				Arrays.sort( mBranchChildren, new ElementModelIDComparator());								
			}
			// Every node reaching here has children, so it gets a leaf array, even an empty one,
			// and later its own ElementValue.
			if( arrLeafs.size()>0  || mChildren.size()>0 ) {
				mLeafChildren = arrLeafs.toArray(new ElementModel[arrLeafs.size()]);
				Arrays.sort( mLeafChildren, new ElementModelIDComparator());				
			}
		}
	}
	public ElementModel[] getLeafChildren(){
		return mLeafChildren;
	}
	public ElementModel[] getBranchChildren(){
		return mBranchChildren;
	}
	
	/**
	 * A negative result means elm has no leaf slot here.
	 */
	public int searchLeafChildIndex(ElementModel elm){
		return Arrays.binarySearch(mLeafChildren, elm, new ElementModelIDComparator());
	}
	public int searchBranchChildIndex(ElementModel elm){
		return Arrays.binarySearch(mBranchChildren, elm, new ElementModelIDComparator());		
	}
	/**
	 * Get all children to array. 
	 * @param includeNonLeaf include all or only 'LEAF' elements
	 * @param arr array for the children
	 */
	public void getAllChildren( XDOVector arr, boolean includeNonLeaf) {		
		Enumeration enm = mChildren.values();
		while( enm.hasMoreElements()){
			ElementModel child = (ElementModel)enm.nextElement();
			if( includeNonLeaf || child.hasValue1() 
			    || child.mChildren.size()<=0	){
				arr.addElement(child);
			}
			child.getAllChildren(arr, includeNonLeaf);
		}
	} 
	/**
	 * Appends columns depth-first in ID order and records each position as the column index: a
	 * leaf child ID 3 and a valueless branch ID 5 whose only child ID 6 is childless give 3 column
	 * k and 6 column k+1.
	 */
	public void buildColumns( XDOVector arr ) {		
		Enumeration enmEM = mChildren.values();
		ElementModel[] emArray = new ElementModel[mChildren.size()];
		int i=0;
		while( enmEM.hasMoreElements()){
			emArray[i++] = (ElementModel)enmEM.nextElement();
		}
		Arrays.sort(emArray, new ElementModelIDComparator());
		for( i=0; i<emArray.length; i++ ){
			ElementModel child = emArray[i];
			if( child.hasValue1() || child.mChildren.size()<=0	){
				arr.addElement(child);
				child.mColumnIdx = arr.size()-1;
			}
			child.buildColumns(arr);
		}
	}	
	public ElementModel getParent(){
	    return mParent;
	}
	/**
	 * Climbs until depth is at most cnt, returning this if already shallow enough.
	 */
	public ElementModel getParent(int cnt) {
		ElementModel p = this;
		while( p!=null && p.mParentCount>cnt ){
			p=p.getParent();
		}
		return p;
	}

	public String getLocalName() {
	    return mLocalName;
	}

	public String getQualifiedName(){
		return mQualifiedName;
	}

	/**
	 * to be used for createElementNS. maybe null
	 * @return namespace URI 
	 */
	public String getNamespaceURI(){
		return mNsUri;
	}
	/**
	 * Returns the count before incrementing.
	 */
	public int incUsageCount() {
		if (mUsageCount > 0) mSoleValue = null;
		return mUsageCount++;
	}
	public int getUsageCount() {
		return mUsageCount;
	}
	public String getXPath() {
		return mXPath;
	}
	/**
	 * Children of the root get "/qName", so root R, child a and grandchild b give "/a/b" while R
	 * itself is "/R".
	 */
	public static String getXPath(ElementModel parent, String qName) {
		String xPath = null;

		if (parent == null || parent.isRoot()) {
			xPath = "/" + qName;
		} else {
			xPath = parent.getXPath() + "/" + qName;
		}
		return xPath;
	}

	public int compareTo(Object other) {
		try {
			return mXPath.compareTo(((ElementModel)other).mXPath);
		} catch (ClassCastException ex) {
			return -1;
		}
	}
	public String getQName() {
		return mQName;
	}
	
	/**
	 * The choice is cached, so running this before buildIndexAndLeafChildren would fix the model
	 * at ElementValue.NULL.
	 */
	private void initElementValue() {
		if( mElementValue==null ){
			if( mLeafChildren!=null ){
				mElementValue = new ElementValue(this);
			}else{
				mElementValue = ElementValue.NULL;
			}
		}
	}
	
    /**
     * A model owning an ElementValue stores val in its own leaf slot; otherwise the parent stores
     * it under this child's slot. Without a slot an empty value is dropped and a non-empty one
     * raises IOException.
     */
    public void setElementValue(String val, StringCollection allStrs) throws IOException {
    	initElementValue();
    	if( mElementValue != ElementValue.NULL ){
	    	int childIdx = searchLeafChildIndex(this);
	    	if( childIdx<0 ){
	    	    if( val.length()>0 ){
	    	        throw new IOException("No leaf entry for '"+mXPath+"' value '"+val+"'");
	    	    }
	    	} else {
	    		mElementValue.setValue( childIdx, val, allStrs );
	    	}
    	} else {
    		mParent.setChildElementValue(this, val,allStrs);
    	}
    }
    
    private void setChildElementValue(ElementModel child, String val, StringCollection allStrs) throws IOException {
    	initElementValue();
    	if( mElementValue != ElementValue.NULL ){
	    	int childIdx = searchLeafChildIndex(child);
	    	if( childIdx<0 ){
	    	    if( val.length()>0 ){
	    	        throw new IOException("No leaf entry for '"+child.mXPath+"' value '"+val+"'");
	    	    }
	    	} else {
	    		mElementValue.setValue( childIdx, val,  allStrs );
	    	}
    	}
    }
    
	/**
	 * pos is the offset of the short model ID written ahead of the record.
	 */
	public void loadElementValueWithCache(RandomAccessFile raf, long pos, StringCollection allStrs) throws IOException {
		Long key = new Long(pos);
		
		if( mElementValueCache == null ){
			int count = getUsageCount();
			if( count > 1000 ) count = 1000;
			mElementValueCache = new LimitedCache(count);
		}
		
		// Entries are copies because mElementValue is reused for every load; a hit copies them
		// back instead of reading the file.
		ElementValue cVal = (ElementValue)mElementValueCache.get(key);
		if( cVal == null ){
			raf.seek(pos);
			short modelID = raf.readShort();
			if( modelID != mUniqueID ){
				String errMsg="ModelID="+modelID+" is not matching "+mUniqueID+" at pos="+pos;
				Logger.log(this, errMsg, 5);
				throw new IOException(errMsg);
			}
			loadFromFile( raf, allStrs );
			// need to copy
			mElementValueCache.add( key, mElementValue.makeCopy() );
		} else {
			mElementValue.copyFrom( cVal );
		}
	}

    public void loadFromFile(RandomAccessFile file, StringCollection allStrs) throws IOException {
    	initElementValue();
    	if( mElementValue!=ElementValue.NULL ){
    		mElementValue.loadFromFile(file, allStrs);
    	}
    }
    public ElementValue getElementValueObject() {
    	initElementValue();
    	if( mElementValue!=ElementValue.NULL ){
    		return mElementValue;
    	} else {
    		return null;
    	}
    }
    /**
     * Returns -2 for the root and for models without their own ElementValue; other models must
     * already have a position, since child records store it as their parent link.
     */
    public long getElementValuePos() throws IOException {
    	initElementValue();
    	if( mElementValue!=ElementValue.NULL ){
    		long pPos = mElementValue.getPosition();
    		if( pPos==-1l && mParent!=null ) throw new IOException("Undefined ElementValue position for "+mXPath);
    		if( mParent==null ) return -2;
    		return pPos;
    	} else {
    		return -2;
    	}    			
    }
    public void setHasData() {
    	initElementValue();
    	if( mElementValue!=ElementValue.NULL ){
    		mElementValue.setHasData();
    	}    			
    }
    public void reset()  {
    	initElementValue();
    	if( mElementValue!=ElementValue.NULL ){
    		mElementValue.reset();
    	}    			
    }
    protected int getColumnIdx() {
    	return mColumnIdx;
    }
    private boolean isUnwritten() {
    	initElementValue();
    	if( mElementValue!=ElementValue.NULL ){
    		if( mElementValue.hasData() ){
    			return mElementValue.isUnwritten(); 
    		}
    	} 
    	return false;
    } 
    
    /**
     * Returns the offset after what was written. The first write of an instance puts the model ID
     * at appendPos, links the record to the parent and reports the offset after the ID to the
     * parent as this child's first position.
     */
    private long writeToFile(RandomAccessFile raf, long appendPos, boolean reset, StringCollection allStrs) throws IOException {
    	initElementValue();
    	if( mElementValue!=ElementValue.NULL ){
    		if( !mElementValue.hasData() ){
    			return appendPos;
    		}
	    	// Read before this record is written, so the parent must already be written;
	    	// startElement flushes it first for that reason.
	    	long pPos=mParent==null?-2:mParent.getElementValuePos(); 
	    	if( mElementValue.isUnwritten() ){
	    		raf.seek(appendPos);
	    		raf.writeShort(mUniqueID);
	    		appendPos = raf.getFilePointer();
	    		mElementValue.setParentPos(pPos); // initialize pos
	    		if( mParent!=null ) mParent.updateChildPos(this, appendPos);
	    	}
    		appendPos=mElementValue.writeToFile(raf, appendPos, reset, allStrs);
    	}
    	return appendPos;        	
    }
    private void updateChildPos(ElementModel child, long childPos){
    	if( mParent!=null && mElementValue != ElementValue.NULL ) {
	    	int childIdx = searchBranchChildIndex(child);
	    	mElementValue.setChildFirstPos(childIdx, childPos);
    	}
    }
    private long getChildFirstPos(ElementModel child){
    	if( mParent!=null && mElementValue != ElementValue.NULL ) {
	    	int childIdx = searchBranchChildIndex(child);
	    	return mElementValue.getChildFirstPos(childIdx);
    	} else {
    		return -1;
    	}
    }
    
	/**
	 * Flushes the parent, then this model's pending instance with reset, marks a new instance as
	 * holding data and resets each child model.
	 */
	public void startElement( RandomAccessFile raf, StringCollection allStrs ) throws IOException {
		if( mParent!=null ) {
			mParent.writeToFile(raf, raf.length(), false, allStrs);
		}
		writeToFile(raf, raf.length(), true, allStrs);
		setHasData();
		Enumeration children = mChildren.values();
		while (children.hasMoreElements()) {
			ElementModel em =(ElementModel)children.nextElement();
			em.reset();
		}		
	}
	public void endElement(RandomAccessFile raf, StringCollection allStrs) throws IOException {
		if( isUnwritten() ) {
			writeToFile(raf, raf.length(), false, allStrs);
		}
		Enumeration children = mChildren.values();
		while (children.hasMoreElements()) {
			ElementModel em = (ElementModel)children.nextElement();
			em.writeToFile(raf, -1, true, allStrs);
		}
	}
	/**
	 * Children are committed before this model, so the subtree is written bottom-up.
	 */
	public void commitChages(RandomAccessFile raf, StringCollection allStrs) throws IOException {
		Enumeration children = mChildren.values();
		while (children.hasMoreElements()) {
			ElementModel em = (ElementModel)children.nextElement();
			em.commitChages(raf, allStrs);
		}
		writeToFile(raf, -1, true, allStrs);
	}
	
	protected void setElementValue1(ElementValue val) {
		if( mElementValueInit==null ) mElementValueInit = val.makeCopy();
	}
	
	/**
	 * INIT loads the first row, NEXT advances one row, FIRST reloads the first instance under the
	 * current parent, IDLE makes no move.
	 */
	public static final int FLAT_MOVE_INIT = 0;
	public static final int FLAT_MOVE_NEXT = 1;
	public static final int FLAT_MOVE_FIRST = 2;
	public static final int FLAT_MOVE_IDLE = 3;

	/**
	 * Byte size of the model ID before each record; stored positions point past it, so subtracting
	 * it gives the seek offset.
	 */
	protected static final long DATA_SIZE = 2l;
	/**
	 * Returns false when no further row exists under the current parent. Branch children turn like
	 * an odometer, first ID fastest: children A (a1, a2) and B (b1, b2) give rows a1b1, a2b1,
	 * a1b2, a2b2.
	 */
	protected boolean flattenGetData(DataModel dm, String[] values, int flattenMove, RandomAccessFile raf, StringCollection allStrs) throws IOException {
		boolean result = true;
		int mode = flattenMove;
		boolean moved = false;
		
		if( mElementValue!=ElementValue.NULL ) {
			switch(flattenMove) {
			case FLAT_MOVE_INIT:
				mElementValue.copyFrom(mElementValueInit);
				// A record whose parent link differs from the parent's current position belongs to
				// another parent instance, so its columns are cleared.
				if( mParent!=null && mParent.mParent!=null
						&& dm.getFlatRootElement() != this
						&& mElementValue.getParentPos()!=mParent.mElementValue.getPosition()
					) {
					clearColumnValues(values );
				} else {
					mElementValue.fetchColumnValues(values, allStrs);
					for( int i=0; i<mBranchChildren.length; i++ ){
						mBranchChildren[i].flattenGetData(dm, values, flattenMove, raf, allStrs);
					}
				}
				break;
			case FLAT_MOVE_NEXT: {
				int i=0;
				moved = false;
				for( i=0; i<mBranchChildren.length; i++ ){
					moved=mBranchChildren[i].flattenGetData(dm, values, mode, raf, allStrs);
					// The first child that moves ends the search; earlier children restart at
					// their first instance and later ones are not called, keeping their values.
					if( moved && mode == FLAT_MOVE_NEXT ){
						mode = FLAT_MOVE_IDLE;
						for( int j=0; j<i; j++ ){
							mBranchChildren[j].flattenGetData(dm, values, FLAT_MOVE_FIRST, raf, allStrs);							
						}
						break;
					}
				}
				if( !moved ){
					if( mElementValue.getNextPos() > 0 ){
						long pos = (mElementValue.getNextPos()-DATA_SIZE);
						loadElementValueWithCache( raf, pos, allStrs );
						// The next instance may belong to another parent instance; then columns
						// are cleared and false passes the move up.
						if( mParent!=null
								&& dm.getFlatRootElement() != this
								&& mElementValue.getParentPos()!=mParent.mElementValue.getPosition()
								) {
							result = false;
							clearColumnValues(values);
						} else {
							mElementValue.fetchColumnValues(values, allStrs);
							for( i=0; i<mBranchChildren.length; i++ ){
								moved=mBranchChildren[i].flattenGetData(dm, values, FLAT_MOVE_FIRST, raf, allStrs);
							}			
						}
					} else {
						result = false;						
					}
				}
				break;
			}
			case FLAT_MOVE_FIRST:
				// A parent keeping no positions gives -1, so pos is negative and the columns are
				// cleared.
				long pos = mParent.getChildFirstPos(this) - DATA_SIZE;
				if( pos >= 0 ) {
					loadElementValueWithCache( raf, pos, allStrs);
					mElementValue.fetchColumnValues(values, allStrs);
					for( int i=0; i<mBranchChildren.length; i++ ){
						mBranchChildren[i].flattenGetData(dm, values, FLAT_MOVE_FIRST, raf, allStrs);
					}					
				} else {
					clearColumnValues( values  );
				}
				break;
			}
		}
		
		return result;
	}
	

	/**
	 * Clears this model's columns and those of every branch below it.
	 */
	private void clearColumnValues( String[] values  ) {
		if( mElementValue!=ElementValue.NULL ) {
			mElementValue.clearColumnValues( values  );
			if( mBranchChildren!=null ){
				for( int i=0; i<mBranchChildren.length; i++ ){
					mBranchChildren[i].clearColumnValues( values  );
				}
			}
		}
	}
}
