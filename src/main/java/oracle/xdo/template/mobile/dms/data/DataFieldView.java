/*
 * Exposes one column of a tabular view as a typed field. Values are read per row from mView at
 * mFieldIndex, or come from a fixed literal expression when one was supplied. The column's type is
 * looked up by field ID in the business context, and it decides how rows are read, how two rows
 * compare, and how distinct values are collected. Blank cells are detected with isEmptyOrNull and
 * mapped to "" or to a per-type sentinel before values are deduplicated, grouped or sorted. The
 * grouping methods return maps from each value to the row indices that hold it.
 */
package oracle.xdo.template.mobile.dms.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Logger;

import oracle.xdo.template.mobile.dms.api.internal.FieldTemplate;
import oracle.xdo.template.mobile.dms.api.internal.IComponentData;
import oracle.xdo.template.mobile.dms.api.internal.IDataSet;
import oracle.xdo.template.mobile.dms.common.BusinessContext;
import oracle.xdo.template.mobile.dms.common.DMSLoggerManager;
import oracle.xdo.template.mobile.dms.common.IData;
import oracle.xdo.template.mobile.dms.common.XDODmsException;
import oracle.xdo.template.mobile.dms.common.internal.DataTuple;
import oracle.xdo.template.mobile.dms.common.internal.IDataFieldView;
import oracle.xdo.template.mobile.dms.common.internal.IValueExpression;
import oracle.xdo.template.mobile.dms.dataset.View;
import oracle.xdo.template.mobile.dms.util.DMSXmlUtil;

/**
 * Implementation of IFieldView
 */
public class DataFieldView extends FieldView implements IDataFieldView {
	/**
	 * Receives the warning logged when a blank check fails and the severe messages from the
	 * grouping and value-list methods.
	 */
	protected static Logger sLog = DMSLoggerManager
			.getLogger("oracle.xdo.template.mobile.dms.data");
	/**
	 * Derived from the field ID by DMSXmlUtil.element in every constructor except the literal one,
	 * where it stays null.
	 */
	private String mFieldName    = null;
	/**
	 * Taken from the business context's field-type map by field ID. It is null when the map has no
	 * entry and in literal views; getValue then returns "" for every non-blank row.
	 */
	private IData.TYPE mType     = null;
	/**
	 * Set only by the literal constructor; when non-null, getValue and the typed numeric getters
	 * return its value for every row.
	 */
	private IValueExpression mLiteral;
	
	/**
	 * Literal constructor; mFieldName and mType stay null, so getType and getDataType return null
	 * for such a view.
	 */
	protected DataFieldView(IComponentData componentData, 
			IValueExpression literalExpr, 
			FieldTemplate fieldTemplate ) {
		super(componentData, fieldTemplate.getFieldID());
		mLiteral = literalExpr;
	}
	
	/**
	 * Field-backed constructor that takes only the field ID from the template; name and type are
	 * derived from it.
	 */
	protected DataFieldView(IComponentData componentData, 
			FieldTemplate fieldTemplate ) {
		super(componentData, fieldTemplate.getFieldID());
		mFieldName = DMSXmlUtil.element( mFieldID);
	    mType = (IData.TYPE) mBusinessContext.getFieldTypes().get(mFieldID);
	}

	protected DataFieldView(IComponentData componentData, String fieldID) {
		super(componentData, fieldID);
		mFieldName = DMSXmlUtil.element(mFieldID);
	    mType = (IData.TYPE) mBusinessContext.getFieldTypes().get(mFieldID);
	}
	
	/**
	 * Binds straight to a View with an explicit business context, rather than going through
	 * component data.
	 */
	public DataFieldView(View bindContext,
			String fieldID, BusinessContext bc) {
		super(bindContext, fieldID, bc);
        mFieldName = DMSXmlUtil.element( mFieldID);
        mType = (IData.TYPE) mBusinessContext.getFieldTypes().get(mFieldID);
	}
	
	public boolean isLiteral() {
		return (mLiteral != null);
	}
	
	/**
	 * Returns "" when there is no literal, otherwise the text of the literal's current value.
	 */
	public String getLiteral() {
		return (mLiteral != null) ? (String) mLiteral.getValue().toString() : "";
	}

	/**
	 * @return mType;
	 */
	public IData.TYPE getType() {
		return mType;
	}
	
	public IDataSet getDataSet() {
		return mOwner;
	}

	/* (non-Javadoc)
	 * @see oracle.xdo.template.mobile.dms.common.internal.IFieldView#getString()
	 */
	public String getString(int rowIndex) {
		// Ignores mLiteral and mType and reads the row's text straight from mView.
		return mView.getString(rowIndex, mFieldIndex);
	}

	public String getFieldName() {
		return mFieldName;
	}

	/**
     * Return value with a type.
     * @param rowIndex
     * @return Object, empty string if it cannot find data.
     */
    public Object getValue(int rowIndex) {
    	
    	// A literal wins over any row data, so rowIndex is not used in that case.
    	if (mLiteral != null) {
			return mLiteral.getValue();
		}
    	if (mView != null) {
        	
    		// Starts as true, so a failing blank check is only logged and the row is treated as
    		// blank, returning "" rather than throwing.
    		boolean bIsBlank = true;
    		try {
				bIsBlank = mView.isEmptyOrNull(rowIndex, mFieldIndex);
			} catch (Exception e) {
				sLog.warning( "Exception for column " + getFieldID() + " at row " +  rowIndex);
			}
    		if (bIsBlank) {
    			return "";
    		}
    		if (mType != null) {
                switch (mType) {
                // Dates come back as their stored text, not as Date objects; getDate gives the
                // Date form.
                case DATE:
                    return mView.getString(rowIndex, mFieldIndex);
                case STRING:
                    return mView.getString(rowIndex, mFieldIndex);
                case DOUBLE:
                	return mView.getDoubleValue(rowIndex, mFieldIndex);
                case LONG:
                	return mView.getLongValue(rowIndex, mFieldIndex);
                case INTEGER:
                    return mView.getIntValue(rowIndex, mFieldIndex);
                }
                // Reached only for a type value not listed in the switch.
                return "";
            }
    	}
        return "";
    }
    
	/**
	 * The literal must hold a Double, or the cast throws ClassCastException; the result is then
	 * unboxed.
	 */
	public double getDoubleValue(int index) {
		if (mLiteral != null) {
			return (Double) mLiteral.getValue();
		}
		return mView.getDoubleValue(index, mFieldIndex);
	}

	/**
	 * The literal must hold an Integer, or the cast throws ClassCastException.
	 */
	public int getIntValue(int index) {
		if (mLiteral != null) {
			return (Integer) mLiteral.getValue();
		}
		return mView.getIntValue(index, mFieldIndex);
	}
	
	/**
	 * The literal must hold a Long, or the cast throws ClassCastException.
	 */
	public long getLongValue(int index) {
		if (mLiteral != null) {
			return (Long) mLiteral.getValue();
		}
		return mView.getLongValue(index, mFieldIndex);
	}
	/**
	 * Has no literal branch and always reads from mView.
	 */
	public Date getDate(int index) {
		return mView.getDate(index, mFieldIndex);
	}
	/**
	 * Orders two rows by this field for sorting. compareRecordsWithNulls decides first, and only
	 * when it returns Integer.MAX_VALUE are the two values compared here according to mType.
	 */
	public int compareRecords(int firstIndex, int secondIndex) {
    	
        int ret = compareRecordsWithNulls(firstIndex, secondIndex);
        
        if (ret == Integer.MAX_VALUE) {
        	
    		String lhs0, rhs0;
            switch (mType) {
            case DATE:
                lhs0 = mView.getString(firstIndex, mFieldIndex);
                rhs0 = mView.getString(secondIndex, mFieldIndex);
                // A null date string on the left ranks after the other row (1), and one on the
                // right ranks before it (-1). Otherwise dates are ordered by their text.
                if (lhs0 == null) {
                	ret = 1;
                	break;
                }
                if (rhs0 == null) {
                	ret = -1;
                	break;
                }
                // The sort direction is applied once, on return.
                ret = lhs0.compareTo(rhs0);
                break;
            case STRING:
            	// Plain String.compareTo on the row texts, so ordering is by character code and
            	// case-sensitive.
            	ret = mView.getString(firstIndex, mFieldIndex).compareTo(mView.getString(secondIndex, mFieldIndex));
            	break;
            case DOUBLE:
            	// Values are compared directly, so values closer than 1 still order correctly.
            	ret = Double.compare(mView.getDoubleValue(firstIndex, mFieldIndex), mView.getDoubleValue(secondIndex, mFieldIndex));
                break;
            case LONG:
            	ret = Long.compare(mView.getLongValue(firstIndex, mFieldIndex), mView.getLongValue(secondIndex, mFieldIndex));
                break;
            case INTEGER:
                // The sign of the difference gives the order; for example, values 3 and 5 give -2,
                // so the first row ranks first.
                ret = mView.getIntValue(firstIndex, mFieldIndex)
                      - mView.getIntValue(secondIndex, mFieldIndex);
                break;
            // Any other type leaves ret at Integer.MAX_VALUE before the direction is applied.
            default:
            	break;
            }
        }
        return ret * mSortDirection;
    }
	
	/**
	 * Collects the distinct values of this field as DataTuples, over the given rows or over all
	 * rows, optionally sorted.
	 */
	public List<DataTuple> getListOfValues(List<Integer> indices, IData.SORT_ORDER sortOrder) {
		// A null or empty list both mean every row from 0 to size()-1.
		boolean hasIndices = (indices != null && indices.size() > 0);
		int cnt = hasIndices ? indices.size() : size();
        // The sets deduplicate by equals and each accepts one null. All blank rows therefore
        // collapse into a single entry, added at the position of the first blank row.
        HashSet<Number> nbrSet = new HashSet<Number>();
        HashSet<String> strSet = new HashSet<String>();
        List<DataTuple> lovs = new ArrayList<DataTuple>();
		switch (mType) {
        case DATE:
        	for (int i = 0; i < cnt; i++) {
        		int index = hasIndices ? indices.get(i) : i;
				boolean b = mView.isEmptyOrNull(index, mFieldIndex);
				// Dates are collected as text, and a blank date becomes DataTuple(null).
				String v = b ? null : mView.getString(index, mFieldIndex);
                if (strSet.add(v)) {
                	lovs.add(new DataTuple(v));
                }
        	}
        	break;
        case STRING:
        	for (int i = 0; i < cnt; i++) {
        		int index = hasIndices ? indices.get(i) : i;
				boolean b = mView.isEmptyOrNull(index, mFieldIndex);
				String v = b ? null : mView.getString(index, mFieldIndex);
				// A blank string is stored as a DataTuple of "".
				if (strSet.add(v)) {
					lovs.add(v == null 
								? new DataTuple("") 
								: new DataTuple(v));
				}
        	}
        	break;
        case DOUBLE:
        	for (int i = 0; i < cnt; i++) {
        		int index = hasIndices ? indices.get(i) : i;
				boolean b = mView.isEmptyOrNull(index, mFieldIndex);
				Double v = b ? null : mView.getDoubleValue(index, mFieldIndex);
                if (nbrSet.add(v)) {
                	// A blank number is represented by the type's MIN_VALUE constant; LONG and
                	// INTEGER below do the same with their own constants.
                	lovs.add(v == null 
							? new DataTuple(Double.MIN_VALUE) 
							: new DataTuple(v));
                }
        	}
        	break;
        case LONG:
        	for (int i = 0; i < cnt; i++) {
        		int index = hasIndices ? indices.get(i) : i;
				boolean b = mView.isEmptyOrNull(index, mFieldIndex);
				Long v = b ? null : mView.getLongValue(index, mFieldIndex);
                if (nbrSet.add(v)) {
                	lovs.add(v == null 
							? new DataTuple(Long.MIN_VALUE) 
							: new DataTuple(v));
                }
        	}
        	break;
        case INTEGER:
        	for (int i = 0; i < cnt; i++) {
        		int index = hasIndices ? indices.get(i) : i;
				boolean b = mView.isEmptyOrNull(index, mFieldIndex);
				Integer v = b ? null : mView.getIntValue(index, mFieldIndex);
                if (nbrSet.add(v)) {
                	lovs.add(v == null 
							? new DataTuple(Integer.MIN_VALUE) 
							: new DataTuple(v));
                }
        	}
			break;
        default:
        	// An unsupported type yields an empty list after logging.
        	sLog.severe( "No Data Type support for " + mType);
		}
		// With no order or NONE, first-seen order is kept; for example, STRING rows "b", "a", "b"
		// and a blank give "b", "a", "". DESCENDING reverses DataTuple's natural ordering, and any
		// other order sorts by that natural ordering.
		if (sortOrder == null || sortOrder == IData.SORT_ORDER.NONE) {
			//Do nothing	
		}
		else if (sortOrder == IData.SORT_ORDER.DESCENDING) {
			Collections.sort(lovs, Collections.reverseOrder());
		}
		else {
			Collections.sort(lovs);
		}
		
		return lovs;
	}
	
    /**
     * Returns the distinct text forms of getValue over all rows, in no set order. Blank rows
     * contribute "", and a literal field contributes only the literal's text.
     */
    public Set<String> getListOfValues() {
        HashSet<String> hset = new HashSet<String>();
        int cnt = size();
        for (int i = 0; i < cnt; i++) {
            Object obj = getValue(i);
            String str = obj.toString();
            hset.add(str);
        }
        return hset;
    }

    /**
     * A null list delegates to the all-rows version based on getValue, and an empty list yields an
     * empty set. Otherwise each listed row's raw text from getString is used instead of its typed
     * value.
     */
    public Set<String> getListOfValues(List<Integer> indices) {
    	if (indices==null)
    		return getListOfValues();
    	
        HashSet<String> hset = new HashSet<String>();
     
        if (indices != null && indices.size() > 0) {
            int cnt = indices.size();
            for (int i = 0; i < cnt; i++) {
            	int index = indices.get( i);
                String str = getString(index);
                hset.add(str);
            }
        }
        return hset;
    }
    
	public String getFieldID() {
		return mFieldID;
	}
	
	public int size() {
		// Reports 0 when there is no view; otherwise counts the rows of mView.
		int cnt = (mView == null) ? 0
				: mView.getRowCount();
		return cnt;
	}
	
	/**
	 * Groups row indices by this field's value. Blank cells share one sentinel key per type, and
	 * keys are ordered by DataTuple, in reverse for DESCENDING.
	 */
	public Map<DataTuple, List<Integer>> getOrderedViewIndicesMap(
			List<Integer> indices, IData.SORT_ORDER sortOrder) throws XDODmsException {
    	// A TreeMap keeps keys sorted, so iterating the result visits the groups in sort order.
    	Map<DataTuple, List<Integer>> subIndicesMap = 
    		(sortOrder != IData.SORT_ORDER.DESCENDING) 
    			? new TreeMap<DataTuple, List<Integer>>()
    			: new TreeMap<DataTuple, List<Integer>>(new DataTuple.ReverseComparator());
		// A null list means all rows; an empty list gives a count of 0 and an empty map.
		int cnt = (indices == null) ? size() : indices.size();
		// Without a view the empty map is returned.
		if (mView != null) {
			try {
				switch (mType) {
				case DATE:
					for (int i = 0; i < cnt; i++) {
    		    		int mappedIndex = (indices == null) ? i : indices.get(i);
						boolean b = mView.isEmptyOrNull(mappedIndex, mFieldIndex);
    		    		// Blank dates share the IData.DATE_NULL key, so they form one group.
    		    		Object v = b ? IData.DATE_NULL : mView.getDate(mappedIndex, mFieldIndex);
    		    		DataTuple t = new DataTuple(v);
    		    		// Gets or creates the group; indices are appended in visiting order. For
    		    		// example, rows [4, 7, 9] holding 2, 1, 2 give the groups 2 with [4, 9]
    		    		// and 1 with [7].
    		    		List<Integer> subIndices = subIndicesMap.get(t);
    		    		if (subIndices == null) {
    		    			subIndices = new ArrayList<Integer>();
    		    			subIndicesMap.put(t, subIndices);
    		    		}
    		    		subIndices.add(mappedIndex);
    		        }
					break;
				case DOUBLE:
					for (int i = 0; i < cnt; i++) {
    		    		int mappedIndex = (indices == null) ? i : indices.get(i);
						boolean b = mView.isEmptyOrNull(mappedIndex, mFieldIndex);
    		    		// A blank number is keyed by the type's MIN_VALUE constant, as in the LONG
    		    		// and INTEGER cases below.
    		    		Object v = b ? Double.MIN_VALUE : mView.getDoubleValue(mappedIndex, mFieldIndex);
    		    		DataTuple t = new DataTuple(v);
    		    		List<Integer> subIndices = subIndicesMap.get(t);
    		    		if (subIndices == null) {
    		    			subIndices = new ArrayList<Integer>();
    		    			subIndicesMap.put(t, subIndices);
    		    		}
    		    		subIndices.add(mappedIndex);
    		        }
					break;
				case LONG:
					for (int i = 0; i < cnt; i++) {
    		    		int mappedIndex = (indices == null) ? i : indices.get(i);
						boolean b = mView.isEmptyOrNull(mappedIndex, mFieldIndex);
    		    		Object v = b ? Long.MIN_VALUE : mView.getLongValue(mappedIndex, mFieldIndex);
    		    		DataTuple t = new DataTuple(v);
    		    		List<Integer> subIndices = subIndicesMap.get(t);
    		    		if (subIndices == null) {
    		    			subIndices = new ArrayList<Integer>();
    		    			subIndicesMap.put(t, subIndices);
    		    		}
    		    		subIndices.add(mappedIndex);
    		        }
					break;
				case INTEGER:
					for (int i = 0; i < cnt; i++) {
    		    		int mappedIndex = (indices == null) ? i : indices.get(i);
						boolean b = mView.isEmptyOrNull(mappedIndex, mFieldIndex);
    		    		Object v = b ? Integer.MIN_VALUE : mView.getIntValue(mappedIndex, mFieldIndex);
    		    		DataTuple t = new DataTuple(v);
    		    		List<Integer> subIndices = subIndicesMap.get(t);
    		    		if (subIndices == null) {
    		    			subIndices = new ArrayList<Integer>();
    		    			subIndicesMap.put(t, subIndices);
    		    		}
    		    		subIndices.add(mappedIndex);		    		
    		        }
					break;
				default:
					// STRING and any other type are grouped by their text, with blanks under "".
					for (int i = 0; i < cnt; i++) {
    		    		int mappedIndex = (indices == null) ? i : indices.get(i);
						boolean b = mView.isEmptyOrNull(mappedIndex, mFieldIndex);
    		        	Object v = b ? "" : getString(mappedIndex);
    		    		DataTuple t = new DataTuple(v);
    		    		List<Integer> subIndices = subIndicesMap.get(t);
    		    		if (subIndices == null) {
    		    			subIndices = new ArrayList<Integer>();
    		    			subIndicesMap.put(t, subIndices);
    		    		}
    		    		subIndices.add(mappedIndex);		    		
    		    	}
					break;
				}
			} catch (Exception xe) {
				String errLog = "Failed in TYPE: " + mType.toString() + ", FIELD: " + mFieldID;
				sLog.severe( errLog);
				throw new XDODmsException(errLog);
			}
		}
		return subIndicesMap;
	}
	
	/**
	 * Same grouping as getOrderedViewIndicesMap, but in a HashMap keyed by the raw values (boxed
	 * numbers, Date or String), so the groups come back in no order.
	 */
	public Map<Object, List<Integer>> getLOVsSubIndicesMap(List<Integer> indices) throws XDODmsException {
    	Map<Object, List<Integer>> subIndicesMap = new HashMap<Object, List<Integer>>();
		int cnt = (indices == null) ? size() : indices.size();
		if (mView != null) {
			try {
				switch (mType) {
				case DATE:
					for (int i = 0; i < cnt; i++) {
    		    		int mappedIndex = (indices == null) ? i : indices.get(i);
						boolean b = mView.isEmptyOrNull(mappedIndex, mFieldIndex);
    		    		// Blank dates use IData.DATE_NULL as their shared key; numeric blanks
    		    		// below use the type's MIN_VALUE.
    		    		Object v = b ? IData.DATE_NULL : mView.getDate(mappedIndex, mFieldIndex);
    		    		List<Integer> subIndices = subIndicesMap.get(v);
    		    		if (subIndices == null) {
    		    			subIndices = new ArrayList<Integer>();
    		    			subIndicesMap.put(v, subIndices);
    		    		}
    		    		subIndices.add(mappedIndex);
    		        }
					break;
				case DOUBLE:
					for (int i = 0; i < cnt; i++) {
    		    		int mappedIndex = (indices == null) ? i : indices.get(i);
						boolean b = mView.isEmptyOrNull(mappedIndex, mFieldIndex);
    		    		Object v = b ? Double.MIN_VALUE : mView.getDoubleValue(mappedIndex, mFieldIndex);
    		    		List<Integer> subIndices = subIndicesMap.get(v);
    		    		if (subIndices == null) {
    		    			subIndices = new ArrayList<Integer>();
    		    			subIndicesMap.put(v, subIndices);
    		    		}
    		    		subIndices.add(mappedIndex);
    		        }
					break;
				case LONG:
					for (int i = 0; i < cnt; i++) {
    		    		int mappedIndex = (indices == null) ? i : indices.get(i);
						boolean b = mView.isEmptyOrNull(mappedIndex, mFieldIndex);
    		    		Object v = b ? Long.MIN_VALUE : mView.getLongValue(mappedIndex, mFieldIndex);
    		    		List<Integer> subIndices = subIndicesMap.get(v);
    		    		if (subIndices == null) {
    		    			subIndices = new ArrayList<Integer>();
    		    			subIndicesMap.put(v, subIndices);
    		    		}
    		    		subIndices.add(mappedIndex);
    		        }
					break;
				case INTEGER:
					for (int i = 0; i < cnt; i++) {
    		    		int mappedIndex = (indices == null) ? i : indices.get(i);
						boolean b = mView.isEmptyOrNull(mappedIndex, mFieldIndex);
    		    		Object v = b ? Integer.MIN_VALUE : mView.getIntValue(mappedIndex, mFieldIndex);
    		    		List<Integer> subIndices = subIndicesMap.get(v);
    		    		if (subIndices == null) {
    		    			subIndices = new ArrayList<Integer>();
    		    			subIndicesMap.put(v, subIndices);
    		    		}
    		    		subIndices.add(mappedIndex);		    		
    		        }
					break;
				default:
					// STRING and any other type are keyed by text, with blanks under "".
					for (int i = 0; i < cnt; i++) {
    		    		int mappedIndex = (indices == null) ? i : indices.get(i);
						boolean b = mView.isEmptyOrNull(mappedIndex, mFieldIndex);
    		        	Object v = b ? "" : getString(mappedIndex);
    		    		List<Integer> subIndices = subIndicesMap.get(v);
    		    		if (subIndices == null) {
    		    			subIndices = new ArrayList<Integer>();
    		    			subIndicesMap.put(v, subIndices);
    		    		}
    		    		subIndices.add(mappedIndex);		    		
    		    	}
					break;
				}
			} catch (Exception xe) {
				String errLog = "Failed in TYPE: " + mType.toString() + ", FIELD: " + mFieldID;
				sLog.severe( errLog);
				throw new XDODmsException(errLog);
			}
		}
		return subIndicesMap;
	}
	
	/**
	 * A data field view always reports that it is not an expression.
	 */
	public boolean isExpression() {
		return false;
	}

	/**
	 * Returns the same value as getType.
	 */
	@Override
	public IData.TYPE getDataType() {
		return mType;
	}

	/**
	 * Delegates to mBindingColumn for the row, passing both character arrays unchanged; startsWith
	 * does the same.
	 */
	public boolean contains(int row, char[] findMC, char[] findLC) {
		return mBindingColumn.contains(row, findMC, findLC);
	}

	public boolean startsWith(int row, char[] findMC, char[] findLC) {
		return mBindingColumn.startsWith(row, findMC, findLC);
	}

	public boolean endsWith(int row, char[] findMC, char[] findLC) {
		return true;
	}
	
	/**
	 * Standalone check of HashSet behaviour: the two equal 2.3 values and the two nulls are each
	 * stored once, so three elements are printed, then copied into a list.
	 */
	public static void main(String[] args) {
		HashSet<Number> nbrSet = new HashSet<Number>();
		Double d1 = new Double(2.3);
		Double d2 = new Double(2.3);
		Double d5 = new Double(2.4);
		
		Double d3 = null;
		Double d4 = null;

		nbrSet.add(d1);
		nbrSet.add(d2);
		nbrSet.add(d3);
		nbrSet.add(d4);
		nbrSet.add( d5);
		System.out.println( nbrSet);
		List<Object> li = new ArrayList<Object>();
		li.addAll( nbrSet);
		System.out.println( li);
	}
}
