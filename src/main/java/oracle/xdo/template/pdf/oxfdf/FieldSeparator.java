/*
 * Redistributes form values that do not fit their template fields into designated overflow fields
 * or tables, and records how many duplicate copies were made. All the work happens in the
 * constructor: table overflow first, then field overflow, then a merge of every value not yet
 * placed. Field overflow wraps a value into lines held in valueList. setValueToField and setFill
 * consume those lines from the front, so each target field continues where the previous one
 * stopped. Table overflow moves source cells into initialTableFieldInfo, and setValueToTable
 * drains them row by row, with numOfTableRowsProcessed marking the next source row. Actions come
 * as OXFDFElement lists: "fill" targets one field or table, and "duplicate" clones its children's
 * targets under "_xdo_dup_N" names until the values run out.
 */
package oracle.xdo.template.pdf.oxfdf;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.pdf.exception.FatalException;
import oracle.xdo.template.pdf.font.FontController;
import oracle.xdo.template.pdf.util.FormUtil;

/**
 * This class checks out xfdf file and meta file(XTemplateMetaInf)
 * and then regenerates XTemplateMetaInf to process the field overflow
 * or table overflow correctly so stand-still words or sentences will not
 * be added to the overflowed fields or table columns
*/

public class FieldSeparator 
{
    public final static String RCS_ID =
      "$Header: /vob/tmp/xdo/src/oracle/xdo/template/pdf/oxfdf/FieldSeparator.java,v 1.4 2007/08/08 21:45:58 devuser Exp $";
    
    /**
     * Initial field name mapped to a Vector of OXFDFElement actions; when the overflow map has no
     * such entry this is null and field overflow is skipped.
     */
    private Hashtable fieldOverflowFieldNames = null;
    private Hashtable objectStorage = null;
    /**
     * Wrapped lines still to be placed for the field being processed; its content carries over
     * from one target field to the next.
     */
    private Vector valueList = null;
    /**
     * Names given a value by overflow processing; mergeRestOfValueToFieldInfo skips them so its
     * plain copy cannot overwrite the portion already placed.
     */
    private Vector valueAssignedFieldNames = null;
    /**
     * Original FieldKey of a duplicated field or cell mapped to the number of copies made.
     */
    private Hashtable dupInfoTable = null;
    /**
     * Table name mapped to its Vector of actions, in the same form as fieldOverflowFieldNames.
     */
    private Hashtable tableOverflowFieldNames = null;
    private Hashtable fieldInfo = null;
    private Hashtable fieldValue = null;
    private String initialTableName = null;
    private FontController mFontCtr = null;
    /**
     * Cache of table name to {rowCount, columnCount}, filled by getTableInfo.
     */
    private Hashtable tableRowColumnInfo = null;
    /**
     * Source cell values of the current table still to be placed, keyed by full input name such as
     * T.5.2; when it becomes empty, filling and duplication stop.
     */
    private Hashtable initialTableFieldInfo = null;
    /**
     * Index of the next source row to copy; reset for each table and advanced once per target row,
     * so consecutive targets continue where the last one stopped.
     */
    private int numOfTableRowsProcessed = 0;
    
    /**
     * Adds values and "_xdo_dup_" entries to aFieldInfo in place, so the caller sees the results;
     * aFieldValue is cloned because processing removes entries from it. Either overflow map may be
     * absent.
     */
    public FieldSeparator(Hashtable aFieldInfo,
                          Hashtable aFieldValue, 
                          Hashtable aOverflowFieldNames, 
                          Hashtable aObjectStorage,
                          FontController aFontCtr) throws FatalException
    {
        mFontCtr = aFontCtr;
        
        fieldInfo = aFieldInfo;
        fieldValue = (Hashtable)aFieldValue.clone();
        tableOverflowFieldNames = (Hashtable)aOverflowFieldNames.get("Table-Overflow-FieldNames");
        fieldOverflowFieldNames = (Hashtable)aOverflowFieldNames.get("Field-Overflow-FieldNames");
        objectStorage = aObjectStorage;
    
        dupInfoTable = new Hashtable();
        initialTableFieldInfo = new Hashtable();
        tableRowColumnInfo = new Hashtable();
        valueAssignedFieldNames = new Vector();
            
        if (tableOverflowFieldNames != null) {
            initializeTableOverflow();
        }
        
        if (fieldOverflowFieldNames != null) {
            initializeFieldOverflow();
        }
        
        // Runs last so that only unplaced values are copied: moved table cells were already
        // removed from fieldValue, and overflowed fields are listed in valueAssignedFieldNames.
        mergeRestOfValueToFieldInfo();
    }
    
    /**
     * Stays empty unless a duplicate action used up all remaining values.
     */
    public Hashtable getDupInfo()
    {
        return dupInfoTable;
    }    

    
    /**
     * For each overflowing field, sizes the font and wraps the value into valueList. It then fills
     * the field itself with as many lines as its height allows and runs the field's actions in
     * order on the lines left over. Any exception ends processing of all remaining fields and logs
     * one message asking to check the xfdf input.
     */
    private void initializeFieldOverflow()
    {
        try {
            OXFDFElement element = null;
            String overflowFieldName = null;
            String initialFieldName = null;
            String value = null;
            String type = null, fieldName = null;
            int x = 0;
            int y = 0;
            int j = 0;
            int i = 0;
            Enumeration en = fieldOverflowFieldNames.keys();
            Hashtable fieldTable = null;
            Integer fieldKey = null, originalFieldKey = null;
            Vector actionCollector = null, children = null;
            OXFDFElement childElement = null;
            
            while(en.hasMoreElements() ) {
                initialFieldName = (String)en.nextElement();
                fieldTable = (Hashtable)fieldInfo.get(initialFieldName);
                value = (String)(((Hashtable)fieldValue.get(initialFieldName)).get("FieldValue"));
                fieldKey = (Integer)fieldTable.get("FieldKey");
                
                // The font size is settled first because both the wrapping and numberOfLines
                // depend on it.
                FormUtil.adjustFontSize(fieldTable,
                                   fieldKey,
                                   value,
                                   objectStorage, 
                                   mFontCtr);
                
                ((Integer)fieldTable.get("FontSize")).intValue();
                // The wrap flag follows whether this field allows multiple lines.
                if (FormUtil.allowMultiLine(fieldKey, 
                                            objectStorage)) {
                    valueList = FormUtil.wrapAndSeparateLinesForOneField(value,
                                                                         fieldTable,
                                                                         mFontCtr,
                                                                         true);
                } else {
                    valueList = FormUtil.wrapAndSeparateLinesForOneField(value,
                                                                         fieldTable,
                                                                         mFontCtr,
                                                                         false);
                }
                
                actionCollector = (Vector)fieldOverflowFieldNames.get(initialFieldName);
                
                if (actionCollector != null) {
                    // Consumes the lines that fit the initial field before any overflow target
                    // sees the list.
                    setValueToField(initialFieldName, fieldTable);            
                }
                
                for(j = 0; j < actionCollector.size(); j++) {                    
                    element = (OXFDFElement)actionCollector.elementAt(j);
                    type = element.getType();
                    
                    if ("fill".equals(type)){
                        overflowFieldName = element.getAttributeValue("overflow-field");
                        fieldTable = (Hashtable)fieldInfo.get(overflowFieldName);
                        // Fill targets are the real template entries, updated in place.
                        setFill(overflowFieldName, fieldTable);
                    } else if ("duplicate".equals(type)) {
                        children = element.getChildren();
                        
                        // Runs until valueList is empty; pass x clones every child target once
                        // under name_xdo_dup_x. With children A and B and lines left for three
                        // targets, pass 0 fills A_xdo_dup_0 and B_xdo_dup_0, then pass 1 fills
                        // A_xdo_dup_1, empties the list and records 2 copies.
                        for(x = 0; valueList.size() != 0; x++) {
                            for(y = 0; y < children.size() ; y++) {
                                childElement = (OXFDFElement)children.elementAt(y);
                                overflowFieldName = childElement.getAttributeValue("overflow-field");
                                // The entry is cloned so the template entry keeps its FieldKey
                                // while the copy gets its own value.
                                fieldTable = (Hashtable)((Hashtable)fieldInfo.get(overflowFieldName)).clone();
                                fieldName = overflowFieldName + "_xdo_dup_" + Integer.toString(x);
                                fieldInfo.put(fieldName, fieldTable);
                                setFill(fieldName, fieldTable);
                                // FieldKey is removed only after setFill, because setFill reads it
                                // to choose the wrapping and the line count; the removed key
                                // identifies the source field in dupInfoTable.
                                originalFieldKey = (Integer)fieldTable.remove("FieldKey");
                                
                                if (valueList.size() == 0)
                                {
                                    // The break leaves the inner loop, and the now-empty list ends
                                    // the outer one.
                                    dupInfoTable.put(originalFieldKey, new Integer(x + 1));
                                    break;
                                }
                            }
                        }
                    } else if ("repeat".equals(type)) {
                        //NOT SUPPORTED YET
                    }
                }
                i++;
            }            
        } catch(Exception exc) {
            Logger.log("Please check out your xfdf file if the file includes the field name and value which meta(xtm) file specifies", 4);
        }
    }
    
    //re-wraps the remaining lines for the given field and assigns them to it
    private void setFill(String fieldName, Hashtable fieldTable) 
    {        
        try {
            StringBuffer buffer = new StringBuffer();
            // Rejoins the leftover lines with the two-character sequence backslash-r, the same
            // separator setValueToField writes, so they can be rewrapped for this field's width
            // and font.
            for (int x = 0 ; x < valueList.size(); x++) {
                if (buffer.length() != 0) {
                    buffer.append("\\r");
                }
                buffer.append((String)valueList.elementAt(x));
            }
            
            String restOfValue = buffer.toString();
            int fontSize = (Integer)fieldTable.get("FontSize");
            Integer fieldKey = (Integer)fieldTable.get("FieldKey");
            
            // A FontSize of 0 makes adjustFontSize set a size from the remaining text before
            // wrapping; any other size is used as stored.
            if (fontSize != 0){
                if (FormUtil.allowMultiLine(fieldKey, 
                                            objectStorage)) {
                    valueList = FormUtil.wrapAndSeparateLinesForOneField(restOfValue,
                                                                         fieldTable,
                                                                         mFontCtr,
                                                                         true);
                } else {
                    valueList = FormUtil.wrapAndSeparateLinesForOneField(restOfValue,
                                                                         fieldTable,
                                                                         mFontCtr,
                                                                         false);
                }
                
                setValueToField(fieldName, fieldTable);
            }
            else {
                FormUtil.adjustFontSize(fieldTable,
                                        fieldKey,
                                        restOfValue,
                                        objectStorage, 
                                        mFontCtr);
                
                fontSize = (Integer)fieldTable.get("FontSize");
                
                if (FormUtil.allowMultiLine(fieldKey, 
                                            objectStorage)) {
                    valueList = FormUtil.wrapAndSeparateLinesForOneField(restOfValue,
                                                                         fieldTable,
                                                                         mFontCtr,
                                                                         true);
                } else {
                    valueList = FormUtil.wrapAndSeparateLinesForOneField(restOfValue,
                                                                         fieldTable,
                                                                         mFontCtr,
                                                                         false);
                }
                
                setValueToField(fieldName, fieldTable);
            }
        }catch(Exception exc){
            // Failures are logged rather than thrown, so the caller goes on to the next target.
            Logger.log(exc);
        }
    }    

    /**
     * Takes up to numberOfLines lines from the front of valueList and stores them, joined by
     * backslash-r, as the field's FieldValue. If the list runs out first, elementAt throws and the
     * empty catch keeps the lines already taken: a 4-line field with 2 lines left gets those 2,
     * and the list ends empty.
     */
    private void setValueToField(String fieldName, Hashtable fieldTable)
    {
        StringBuffer buf = new StringBuffer();
        
        try {
            int numOfLines = numberOfLines(fieldTable);
            for(int x = 0; x < numOfLines; x++) {
                if (buf.length() != 0)
                    buf.append("\\r");
                buf.append((String)valueList.elementAt(0));
                valueList.removeElementAt(0);
            }
        }
        catch (Exception exc) {
        }
        
        // Recorded even when no line was taken, so the merge step leaves this field alone.
        valueAssignedFieldNames.addElement(fieldName);
        fieldTable.put("FieldValue", buf.toString());
    }
    
    /**
     * A multi-line field holds FieldHeight / FontSize lines by integer division, at least 1:
     * height 50 at size 12 gives 4, and height 10 at size 12 gives 1. A single-line field holds 1.
     * If a value is missing or FontSize is 0, the exception is logged and 0 is returned, so the
     * field takes no lines.
     */
    private int numberOfLines(Hashtable fieldInfo)
    {
        int numOfLine = 0;
        
        try {
            Integer fieldKey = (Integer)fieldInfo.get("FieldKey");
            if (FormUtil.allowMultiLine(fieldKey, objectStorage)) {
                int fontSize = (Integer)fieldInfo.get("FontSize");
                int fieldHeight = (Integer)fieldInfo.get("FieldHeight");
                numOfLine = fieldHeight / fontSize;
                if (numOfLine <= 0) numOfLine = 1;
            }
            else 
            {
                numOfLine = 1;
            }
        }
        catch(Exception exc) {
            Logger.log(exc);
        }

        return numOfLine;
    }    
    
    /**
     * Derives a table's size from template field names of the form table.row.column, taking the
     * largest row and the largest column seen plus one each: T.0.0, T.0.2 and T.3.1 give {4, 3}.
     * With no matching field the result is {0, 0}. Results are cached per table name.
     */
    private int[] getTableInfo(String tableName) throws FatalException
    {
        int[] result = new int[2];
        try {
            Object rowColNumber = tableRowColumnInfo.get(tableName);
            if ( rowColNumber != null ) {
                result = (int[])rowColNumber;
            } else{
                Enumeration templateFieldNames = fieldInfo.keys();

                int numOfRow = -1, numOfColumn = -1;

                while(templateFieldNames.hasMoreElements()) {
                    String fieldName = (String)templateFieldNames.nextElement();
                    if (fieldName.startsWith(tableName + ".")) {
                        StringTokenizer token = new StringTokenizer(fieldName, ".");
                        // Skips the table-name token; the next two tokens must parse as integers.
                        token.nextToken();
                        int row = Integer.parseInt(token.nextToken());
                        int column = Integer.parseInt(token.nextToken());

                        numOfRow = numOfRow < row ? row : numOfRow;
                        numOfColumn = numOfColumn < column ? column : numOfColumn;
                    }
                }
                result[0] = numOfRow + 1;
                result[1] = numOfColumn + 1;
                tableRowColumnInfo.put(tableName, result);
            }
        }
       catch (NumberFormatException nfe)
       {
           // A non-numeric row or column segment is fatal and propagates out of the constructor.
           throw new FatalException();
       }
       catch (Exception exc ) {
           // Other errors are logged, and {0, 0} is returned without being cached.
           Logger.log(exc);
       }
       Logger.log("TableName -> " + tableName + " , rowNum -> " + result[0] + " , colNum -> " + result[1], 1);
       return result;
    }
    
    /**
     * Moves every value whose name starts with the table name out of fieldValue. A value is kept
     * in initialTableFieldInfo only when the template has a row-0 field in the same column: input
     * T.7.2 is kept if T.0.2 exists and dropped otherwise, so the merge step never sees it either.
     */
    private void fetchInitialTableFieldInfo(String initialTableName)
    {
        try {
            Enumeration fieldNames = fieldValue.keys();
            
            while(fieldNames.hasMoreElements()) {
                String fieldName = (String)fieldNames.nextElement();
                
                if (fieldName.startsWith(initialTableName + ".")) {
                    int lastDotIdx = fieldName.lastIndexOf(".");
                    String absentFieldName = initialTableName + ".0." + fieldName.substring(lastDotIdx + 1, fieldName.length());
                    if (fieldInfo.get(absentFieldName) == null) {
                        fieldValue.remove(fieldName);
                    }  else {
                        Hashtable valueTable = (Hashtable)fieldValue.remove(fieldName); 
                        // A missing value table is stored as an empty string.
                        if (valueTable != null)
                            initialTableFieldInfo.put(fieldName, valueTable.get("FieldValue"));
                        else
                            initialTableFieldInfo.put(fieldName, "");
                    }
                }
            }
        }catch (Exception exc) {
            Logger.log(exc);
        }
        
    }
    
    /**
     * Processes each overflow table in turn. initialTableName, the row counter and the pending
     * cell map are shared with setValueToTable and reset for each table. The table's own rows are
     * filled first, then its actions consume the remaining source rows in order. A FatalException
     * from table sizing is rethrown; other errors are logged and stop the remaining tables.
     */
    private void initializeTableOverflow() throws FatalException
    {
        try {
            OXFDFElement element;
            String overflowTableName = null;
            String type = null;
            int x = 0;
            int y = 0;
            int i = 0;
            int j = 0;
            
            Enumeration  overflowTableNames = tableOverflowFieldNames.keys();
            
            Vector actionCollector = null, children = null;
            OXFDFElement childElement = null;
            Integer originalFieldKey = null;
            int numOfCopy = 0;
            
            while(overflowTableNames.hasMoreElements()) {
                initialTableName = (String)overflowTableNames.nextElement();
                // The reset comes before fetching, so each table starts at source row 0 with no
                // cells left over from the previous one.
                numOfTableRowsProcessed = 0;
                initialTableFieldInfo.clear();
                fetchInitialTableFieldInfo(initialTableName);
                actionCollector = (Vector)tableOverflowFieldNames.get(initialTableName);
                
                if (actionCollector != null) {
                    setValueToTable(initialTableName, initialTableName, null);
                }
                
                // Actions run only if source cells remain after the table's own rows are filled.
                if (initialTableFieldInfo.size() != 0) {
                    originalFieldKey = null;
                    numOfCopy = 0;
                    
                    for(j = 0; j < actionCollector.size(); j++) {
                        element = (OXFDFElement)actionCollector.elementAt(j);
                        type = element.getType();
                        
                        if ("fill".equals(type)){
                            overflowTableName = element.getAttributeValue("overflow-field");
                            setValueToTable(initialTableName, overflowTableName, null);
                        } else if ("duplicate".equals(type)) {
                            children = element.getChildren();
                            
                            // Each pass x copies every child table under the _xdo_dup_x suffix and
                            // continues while cells remain. With 8 source rows, a 3-row initial
                            // table, a 2-row fill table and one 2-row child, rows 0-2, 3-4, 5-6
                            // and 7 are placed, and numOfCopy ends at 2.
                            for(x = 0; initialTableFieldInfo.size() != 0; x++) {
                                for(y = 0; y < children.size() ; y++) {
                                    childElement = (OXFDFElement)children.elementAt(y);
                                    overflowTableName = childElement.getAttributeValue("overflow-field");
                                    Integer fieldKey = setValueToTable(initialTableName, overflowTableName, "_xdo_dup_" + Integer.toString(x));
                                    // Keeps the key from the latest copy that received a value.
                                    if (fieldKey != null)
                                        originalFieldKey = fieldKey;
                                }
                                numOfCopy = x + 1;
                            }
                            
                            if (initialTableFieldInfo.size() == 0 && originalFieldKey != null) {
                                dupInfoTable.put(originalFieldKey, new Integer(numOfCopy));
                                // Leaves the action list, so no action after a completed duplicate
                                // is run.
                                break;
                            }
                        }
                    }
                } //end of if
                i++;
            }  //end of outer while loop            
        }catch (FatalException fe) {
            throw fe;
        }catch (Exception exc) {
            Logger.log(exc);
        }    
    }
    
    /**
     * Copies each remaining input value into its template entry's FieldValue, skipping names
     * already assigned and names with no template entry.
     */
    private void mergeRestOfValueToFieldInfo()
    {
        String fieldName = null;
        Hashtable eachTable = null;

        if (fieldValue.size() != 0) {
            Enumeration fieldNames = fieldValue.keys();
            
            while(fieldNames.hasMoreElements()) {
                fieldName = (String)fieldNames.nextElement();
                
                if (!valueAssignedFieldNames.contains(fieldName)) {
                    eachTable = (Hashtable)fieldInfo.get(fieldName);
                    if ( eachTable != null) {
                        eachTable.put("FieldValue", ((Hashtable)fieldValue.get(fieldName)).get("FieldValue"));
                    }
                }
            }
        }
    }
    
    /**
     * Copies source rows, starting at numOfTableRowsProcessed, into tableName rows 0.. in order. A
     * non-null postfix writes clones under suffixed names without FieldKey and returns the last
     * key removed from a filled cell. Cells with no source value are set to empty.
     */
    private Integer setValueToTable(String initialTableName, String tableName, String postfix) throws Exception
    {
        Integer originalFieldKey = null;
        // Both sizes are needed: the target's sets how many rows and columns to write, and the
        // source's marks the columns to discard past the target's width.
        int[] row_column = getTableInfo(tableName);
        int[] initialRowColumn = getTableInfo(initialTableName);
        String inputFieldName = null;
        String fieldName = null;
        String eachFieldValue = null;
        Hashtable eachTable = null, existingTable = null;
        int i = 0;
        int j = 0;
        
        for(i = 0; i < row_column[0]; i++) {
            for(j = 0; j < row_column[1]; j++) {
                // The source row comes from the shared counter, not from i, so each target row
                // takes the next unplaced source row.
                inputFieldName = initialTableName + "." + Integer.toString(numOfTableRowsProcessed) + "." + Integer.toString(j);
                eachFieldValue = (String)initialTableFieldInfo.get(inputFieldName);
                fieldName = tableName + "." + Integer.toString(i) + "." + Integer.toString(j);
                
                if (eachFieldValue != null) {
                    if  ( postfix == null) {
                        eachTable = (Hashtable)fieldInfo.get(fieldName);
                        eachTable.put("FieldValue", eachFieldValue);
                        valueAssignedFieldNames.addElement(fieldName);
                    } else {
                        // Copies are cloned from the target's template entry and stored under the
                        // suffixed name without FieldKey; the removed key is the one returned.
                        eachTable = (Hashtable)((Hashtable)fieldInfo.get(fieldName)).clone();
                        eachTable.put("FieldValue", eachFieldValue);
                        originalFieldKey = (Integer)eachTable.remove("FieldKey");
                        fieldInfo.put(fieldName + postfix, eachTable);
                        valueAssignedFieldNames.addElement(fieldName + postfix);
                    }
                    
                    // Removing placed cells is what shrinks the pending map and so ends filling
                    // and duplication.
                    initialTableFieldInfo.remove(inputFieldName);
                } else {
                    // An empty cell gets a cloned entry with FieldValue "", which replaces the
                    // template entry when there is no suffix; such cells are not added to
                    // valueAssignedFieldNames.
                    existingTable = (Hashtable)fieldInfo.get(fieldName);
                    
                    if (existingTable != null) {
                        eachTable = (Hashtable)existingTable.clone();
                        eachTable.put("FieldValue", "");
                        
                        if (postfix != null) {
                            eachTable.remove("FieldKey");
                            fieldInfo.put(fieldName + postfix , eachTable);
                        } else
                            fieldInfo.put(fieldName, eachTable);
                    }                    
                }
                
            }
            // Source columns past the target's column count are dropped for this row, so they
            // cannot keep the pending map non-empty.
            for(j = row_column[1]; j < initialRowColumn[1]; j++) {
                initialTableFieldInfo.remove(initialTableName + "." + Integer.toString(numOfTableRowsProcessed) + "." + Integer.toString(j));
            }
            // Advances once per target row, even when that source row had no values.
            numOfTableRowsProcessed++;
            
            
        }
        
        return originalFieldKey;        
    }
}
