package oracle.xdo.template.online.model.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

import oracle.xdo.template.online.common.XDOLoggerManager;
import oracle.xdo.template.online.model.dom.XDOBinding;
import oracle.xdo.template.online.model.shared.XDOElement;

/**
 * Table sorting information
 *
 */
public class TableSortInfo {

    protected static Logger sLog =
        XDOLoggerManager.getLogger("oracle.xdo.template.online.model.util");

    boolean bHasSortInfo = false;
    int mNumCols = 1;

    List mColIndexs;
    List mPriorities;
    List mDataTypes;  // "n" = no sort info
    List mSortOrders;
    List mFields;
    int mRepeatRowCnt = 0;

    TreeMap mSortInfoMap = new TreeMap(); // Map col index =>XDOElement(binding)
    TreeMap mForEachSortMap = new TreeMap(); // priority, then position => index of TreeMap of col

    /**
     * Get the number of nodes (XDOBinding) that is under group repeat XDOElement
     *    <xdo:group select="cols"> => group repeat node
     *
     * @return
     */
    public int repeatRowLevelCount() {
        return mRepeatRowCnt;
    }

    /**
     * Add priority info
     *
     * @param colIndex
     * @param priority
     */
    public void addPriority(int colIndex, String priority) {
        // Uses set, not add, so it only overwrites; colIndex must be below the list size, which
        // populateSortInfo fixes at one entry per column. Calling it before populateSortInfo fails
        // because the list is still null.
        mPriorities.set(colIndex, priority);
    }

    /**
     * Get priority info
     *
     * @param colIndex
     * @return
     */
    public String getPriority(int colIndex) {
        return (String)mPriorities.get(colIndex);
    }

    /**
     * Add data type info
     *
     * @param colIndex
     * @param dataType
     */
    public void addDataType(int colIndex, String dataType) {
        mDataTypes.set(colIndex, dataType);
    }

    /**
     * Obtain data type info
     *
     * @param colIndex
     * @return
     */
    public String getDataType(int colIndex) {
        return (String)mDataTypes.get(colIndex);
    }

    /**
     * Add sort order info
     *
     * @param colIndex
     * @param dataType
     */
    public void addSortOrder(int colIndex, String dataType) {
        mSortOrders.set(colIndex, dataType);
    }

    /**
     * Obtain sort order info
     *
     * @param colIndex
     * @return
     */
    public String getSortOrder(int colIndex) {
        return (String)mSortOrders.get(colIndex);
    }

    /**
     * Add field name
     *
     * @param colIndex
     * @param dataType
     */
    public void addField(int colIndex, String dataType) {
        mFields.set(colIndex, dataType);
    }

    /**
     * Obtain field name
     *
     * @param colIndex
     * @return
     */
    public String getField(int colIndex) {
        return (String)mFields.get(colIndex);
    }

    /**
     * Add column sort info
     *
     * @param colIndex
     * @param elem
     * @param bReptRow
     */
    public void addColumnSortInfo(int colIndex, XDOElement elem,
                                  boolean bReptRow) {
        // Keyed by column index in a TreeMap, so later iteration runs in ascending column order
        // whatever the insertion order; adding the same index again replaces the element but still
        // counts toward mRepeatRowCnt.
        mSortInfoMap.put(new Integer(colIndex), elem);
        if (bReptRow) {
            // Repeat-row columns are taken to hold the lowest indexes, since the code treats
            // positions 0 to mRepeatRowCnt-1 as the group part.
            mRepeatRowCnt++;
        }
    }

    /**
     * Collect Sort information for optimization purpose.
     * <ul>
     *   <li>Check if sort info exists for optimization purpose.</li>
     *   <li>Collect data type and priority of sorted columns</li>
     * </ul>
     *
     * @param fieldTypes
     */
    public void populateSortInfo(Map<String, String> fieldTypes) {
        // Position of the entry in ascending column order, not the column index itself; the two
        // differ when the indexes have gaps.
        int cnt = 0;

        Iterator it = mSortInfoMap.entrySet().iterator();

        // Each call rebuilds the four lists, but bHasSortInfo and mForEachSortMap are never reset,
        // so a second call keeps older entries.
        mPriorities = new ArrayList();
        mDataTypes = new ArrayList();
        mSortOrders = new ArrayList();
        mFields = new ArrayList();
        while (it.hasNext()) {
            Map.Entry ent = (Map.Entry)it.next();
            XDOElement elem = (XDOElement)ent.getValue();

            String sortOrder = elem.getAttribute("sortOrder");
            String select =
                elem instanceof XDOBinding ? elem.getAttribute("select") :
                elem.getText();
            // Added for every column, sorted or not, so all four lists stay the same length as
            // mSortInfoMap and share its positions.
            mFields.add(select);

            //
            // 1. Check if sort info exists for optimization purpose
            //
            if (sortOrder != null && sortOrder.length() != 0) {
                bHasSortInfo = true;
                
                mSortOrders.add(sortOrder);
                
                //
                // 2. Collect data type and priority
                //
                String dataType = fieldTypes.get( select );
                mDataTypes.add( dataType );
                
                String priority = elem.getAttribute("sortPriority");
                if (priority == null || priority.length() == 0) {
                    // A column with no priority gets this large value so it comes after explicitly
                    // ranked columns.
                    priority = "99999";
                }
                mPriorities.add(priority);

                // Only non-group columns are recorded. The key orders by the priority as a number,
                // then by position, so "10" comes after "9" and columns of equal priority are all
                // kept, in column order.
                if (cnt >= mRepeatRowCnt) { // index of nodes
                    mForEachSortMap.put(new Long(Long.parseLong(priority) * mSortInfoMap.size() + cnt),
                                        new Integer(cnt));
                }
            } else {
                // no sort info
                mSortOrders.add("n");
                mDataTypes.add("n");
                mPriorities.add("n");
            }
            cnt++;
        }
    }

    /**
     * 
     * @return TreeMap of sort priority
     */
    public Map getForEachSortIndexMap() {
        return mForEachSortMap;
    }

    /**
     * has any column sort info
     *
     * @return true if ANY column has sort info
     */
    public boolean hasSortInfo() {
        return bHasSortInfo;
    }

    /**
     * Check if sort info exists for startIndex <= index < endIndex
     *
     * @param startIndex
     * @param endIndex
     * @return
     */
    public boolean hasSortInfo(int startIndex, int endIndex) {
        boolean needSort = false;

        // Positions are list positions from populateSortInfo; endIndex must not exceed the column
        // count, and an empty range returns false.
        for (int j = startIndex; j < endIndex; j++) {
            if (mSortOrders.get(j).equals("n")) {
                // no sort info
                continue;
            } else {
                needSort = true;
                break;
            }
        }
        return needSort;
    }

    /**
     * Check if sort info exists for group for performace optimization
     *
     * @return
     */
    boolean hasGroupSortInfo() {
        if (mRepeatRowCnt == 0) {
            return false;
        }
        // Group columns take positions 0 to mRepeatRowCnt-1; for example, with 2 repeat rows and 5
        // columns, this checks positions 0 and 1.
        return hasSortInfo(0, mRepeatRowCnt);
    }

    /**
     * Check if sort info exists for non-group for performace optimization
     *
     * @return
     */
    boolean hasNonGroupSortInfo() {
        // The rest of the columns after the group ones; with 2 repeat rows and 5 columns, this
        // checks positions 2 to 4.
        return hasSortInfo(mRepeatRowCnt, mSortInfoMap.size());
    }

    /**
     * Get sort information.
     * 
     * <ul>
     *   <li>Column sort info: priority, then position => index of TreeMap</li>
     *   <li>XDOElement.xdoBinding</li>      
     * </ul>
     * 
     * @return
     */
    public Map getForEachSortMap() {
        return mForEachSortMap;
    }

    /**
     * Print out meta data info
     */
    public void print() {
        Iterator it = mSortInfoMap.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry ent = (Map.Entry)it.next();
            XDOElement elem = (XDOElement)ent.getValue();

            String name = elem.getTagName();

            String select =
                elem instanceof XDOBinding ? elem.getAttribute("select") :
                elem.getText();

            sLog.info("Col Index: " + ((Integer)ent.getKey()).toString() +
                      "  Node: " + name +
                      "\n" + "    " + select + "\n" +
                      "    sortPriority: " +
                      elem.getAttribute("sortPriority") +
                      "    sortOrder: " + elem.getAttribute("sortOrder") +
                      "    sortType: " + elem.getAttribute("sortType"));

        }
        sLog.info("Grouping column counter: " + mRepeatRowCnt);
        sLog.info("Total column counter: " + mSortInfoMap.size());
    }
}
