package oracle.xdo.common.xml.table.impl;

import java.text.Collator;

import oracle.xdo.common.formula2.FPParsedFormula;
import oracle.xdo.common.formula2.FPParser;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.xml.table.XTConstants;
import oracle.xdo.common.xml.table.XTSortField;

/**
 * Keeps the sort related data and comparison of a sort column.
 */
public class XTSortItemImpl implements XTSortField {
    XTConstants.SortOrder mSOrder; // DESCENDING, ASCENDING
    XTConstants.DTYPE mSortType; // The sort data type
    XTColumnInfo    mSortColumnInfo; // null for formula
    FPParsedFormula mSortFormula;  // null for column
    String          mSortColContent; // This can be column name or a formula.
    String          mKeyStr;

    /**
     * Sets the sort column to either an existing column name or a valid Formula.
     * @param sortString The sort column content (either an existing column name or a valid Formula)
     * @param soType The data type
     * @param sorder Sort order
     */
    public XTSortItemImpl(String sortString,    
              XTConstants.DTYPE soType,
              XTConstants.SortOrder sorder) {
        mSortColContent = sortString;
        mSortType  = soType;
        mSOrder = sorder;
    }
    
    public String getSortString() {
        return mSortColContent;
    }

    public XTConstants.SortOrder getSortOrder() {
        return mSOrder;
    }

    public XTConstants.DTYPE getSortType() {
        return mSortType;
    }

    /**
     * For column information, this will retrieve the column info instance from the column manager.
     * Otherwise, it will parse the formula string into FPParsedFormula. 
     * Finally, the sort related data will be set in this class. If the sort column name does not
     * exist in the table and can not be parsed as formula, error logging will be produced.
     * To execute this method, the colMan must be the manager that includes all columns and 
     * formula related variables.
     *
     * @param colMan
     * @param fParser
     * @param view
     */
    protected void retrieveCInfoAndFormula(XTColumnManager colMan, FPParser fParser, XTObjectImpl view) {
        // A column name takes precedence; the content is parsed as a formula only if no column
        // matches.
        XTColumnInfo cInfo = colMan.getColumnInfo(mSortColContent);
        if (cInfo != null) { // cInfo is a column
            mSortColumnInfo = cInfo;
        } else {  
            FPParsedFormula fp = view.getParsedFormula(fParser, mSortColContent);
            if (fp != null) { // formula
                mSortFormula = fp;
            } else { // Wrong column name
                // Only a log entry is written; both column info and formula stay null, and every
                // row then gets a null value for this item.
                Logger.log(this, "Invalid column name or formula '" + 
                    mSortColContent + "'.", 4);
            }
        }
    }

    public FPParsedFormula getSortFormula() {
        return mSortFormula;
    }

    public XTColumnInfo getSortColumnInfo() {
        return mSortColumnInfo;
    }

    /**
     * Compares two objects according to Collator.
     * @param strColator Specified Collator, locale.
     * @param o1 Object 1.
     * @param o2 Object 2.
     * @return A negative integer if o1 < o2; A positive integer if o1>o2; 0 if o1 = o2.
     */
    public int compare(Collator strColator, Comparable o1, Comparable o2) {
        int rc = 0;
        if (o1 == null) {
            if (o2 == null) {
                rc = 0;
            } else {
                rc = -1;
            }
        } else if (o2 == null) {
            rc = 1;
        } else { // Both are not null
            switch (mSortType) {
                case STRING:
                    // The cast assumes values of a STRING sort item are Strings; any other class
                    // throws ClassCastException here.
                    String v1 = (String)o1; // o1 can be converted to String due to the sort type
                    String v2 = (String)o2; // o2 can be converted to String due to the sort type
                    rc = strColator.compare(v1, v2);
                    break;
                default: // Others
                    // Both values must be mutually comparable, which relies on getValue and
                    // computeFormula returning the same class for one sort type.
                    rc = o1.compareTo(o2);
            } // switch
        }
        // Negation is applied last, so it also flips the null ordering.
        if (mSOrder == XTConstants.SortOrder.DESCENDING) {
            rc = -rc;
        }

        return rc;
    }
    
    /**
     * Same rules as the collator version, but strings use String.compareTo, which is
     * case-sensitive and locale-independent.
     */
    public int compare(Comparable o1, Comparable o2) {
        int rc = 0;
        if (o1 == null) {
            if (o2 == null) {
                rc = 0;
            } else {
                rc = -1;
            }
        } else if (o2 == null) {
            rc = 1;
        } else { // Both are not null
            switch (mSortType) {
                case STRING:
                    String v1 = (String)o1; // o1 can be converted to String due to the sort type
                    String v2 = (String)o2; // o2 can be converted to String due to the sort type
                    rc = v1.compareTo(v2);
                    break;
                default: // Others
                    rc = o1.compareTo(o2);
            } // switch
        }
        if (mSOrder == XTConstants.SortOrder.DESCENDING) {
            rc = -rc;
        }

        return rc;
    }
    
    public String getKeyString() {
        // The key is built once and cached; later changes to order, type or content are not
        // reflected.
        if (mKeyStr == null) {
            StringBuilder sb = new StringBuilder();
            sb.append('{').append(mSOrder.toString()).append(',');
            sb.append(mSortType.toString()).append(',');
            sb.append(mSortColContent).append('}');
            mKeyStr = sb.toString();
        }
        return mKeyStr;
    }
}
