/*
 * Adds name and value pairs from OverrideStyle elements to the current cell's override styles. The
 * start tag makes an OverrideStyleData that holds the Name attribute, the element's text sets its
 * value, and the end tag passes both to the cell. It finds the cell the same way as the other
 * cell-level handlers: current worksheet, root group, the group whose level is three less than the
 * element's, that group's current row and then that row's current cell.
 */
package oracle.xdo.template.excel.render;

import java.util.Hashtable;

public class OverrideStyleHandler extends XMLHandlerImpl {
    private static final String ELEMENT_OVERRIDESTYLEDATA = "OverrideStyle";
    private GroupData mRootGroup = null;
    private OverrideStyleData mOverrideStyleData = null;
    
    public OverrideStyleHandler() {
        registerInterestStartEls(ELEMENT_OVERRIDESTYLEDATA);
        registerInterestEndEls(ELEMENT_OVERRIDESTYLEDATA);
        registerInterestChars(ELEMENT_OVERRIDESTYLEDATA);
    }

    /**
     * Only checks that the path to the current cell exists and makes sure the cell has a style
     * table, creating an empty Hashtable when it has none; the style data itself is created in
     * startElement.
     */
    public boolean init() {
        WorkbookData workbookData = mBookParser.getWorkbookData();
        if (workbookData == null) {
            return false;
        }
        
        WorksheetData worksheetData = workbookData.getCurrentWorksheet();
        if (worksheetData == null) {
            return false;
        }
        
        mRootGroup = worksheetData.getRootGroup();
        if (mRootGroup == null) {
            return false;
        }
        
        int level = getLevel();
        GroupData groupData = mRootGroup.getChildGroup(level - 3);
        if (groupData == null) {
            return false;
        }
        RowData rowData = groupData.getCurrentRow();
        if (rowData == null) {
            return false;
        }
        CellData cellData = rowData.getCurrentCell();
        if (cellData == null) {
            return false;
        }
        Hashtable styles = cellData.getOverrideStyles();
        if (styles == null) {
            styles = new Hashtable();
            cellData.setOverrideStyles(styles);
        }
        
        return true;
    }

    public void startElement(final String name,
                             final org.xml.sax.AttributeList atts) {
        // Cleared first so that data from a previous element is not reused when init fails or no
        // Name is given; endElement and characters both test it for null.
        mOverrideStyleData = null;
        if (!init()) {
            return;
        }
        for (int i = 0; i < atts.getLength(); i++) {
            String aname = atts.getName(i);
            String value = atts.getValue(i);
            if ("Name".equalsIgnoreCase(aname)) {
                // A new data object is made only when a Name attribute is present. Without one,
                // characters and endElement ignore the element.
                mOverrideStyleData = new OverrideStyleData();
                mOverrideStyleData.setName(value);
            }    
        }
    }
    /**
     * Adds the name and value collected since startElement to the cell. Nothing is added
     * if init failed or no Name was given.
     */
    public void endElement(String name) {
        if (mOverrideStyleData == null) {
            return;
        }
        int level = getLevel();
        GroupData groupData = mRootGroup.getChildGroup(level - 3);
        RowData rowData = groupData.getCurrentRow();
        CellData cellData = rowData.getCurrentCell();
        String styleName = mOverrideStyleData.getName();
        String styleValue = mOverrideStyleData.getValue();
        cellData.addOverrideStyle(styleName, styleValue);
    }

    /**
     * Text outside the OverrideStyle element itself, or for an element with no style data, is
     * ignored, and a later chunk of text overwrites an earlier one.
     */
    public void characters(String value) {
        String name = getCurrentElement();
        if ("OverrideStyle".equalsIgnoreCase(name) && mOverrideStyleData != null) {
            mOverrideStyleData.setValue(value);
        }
    }
}
