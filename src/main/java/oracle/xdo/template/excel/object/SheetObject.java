/*
 * Gathers the template components found on one worksheet, arranges them into a tree under a root
 * group, and writes the sheet out as XSLT or XDO XML. The calls must come in order:
 * initSimpleFieldsIndex sizes the field grid before addComponent marks simple fields in it, and
 * crosstabs must be added before collectAllStaticFields so their cells are skipped. The template
 * area built up by those two calls sets the range of the root group that createRootGroup makes.
 * buildObjectNodeTree then nests the groups and inserts every leaf from that root. Row marks and
 * variable numbers come from counters that all rows and groups of the sheet share.
 */
package oracle.xdo.template.excel.object;

import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import oracle.xdo.common.xml.flatten.Utils;
import oracle.xdo.excel.user.Cell;
import oracle.xdo.excel.user.Name;
import oracle.xdo.excel.user.Row;
import oracle.xdo.excel.user.Sheet;
import oracle.xdo.excel.user.Workbook;
import oracle.xdo.template.excel.util.ExcelUtil;

public class SheetObject
{
    private BookManager mBookManager;

    private Workbook mWorkbook;

    private Sheet mSheet;

    private String mSheetName;

    private Group mRootGroup = null;

    private Vector mAllGroups;

    private Vector mAllSimpleFields;

    private Vector mAllStaticFields;

    private Vector mAllCrosstabs;

    /**
     * Grid indexed by absolute row, then column, that is true where a simple field sits. It stays
     * null until initSimpleFieldsIndex runs.
     */
    private boolean[][] mSimpleFieldsIndex;

    /**
     * Bounding box of all components and static cells, as first row, first column, last row and
     * last column. It starts at all zeros and grows through acumulateArea.
     */
    private int mTemplateArea[];

    private int mVarCount = 0;

    private int mRowMark = 0;

    /**
     * -1 means that no group level has been recorded yet.
     */
    private int mHighestGrpLevel = -1;

    private ExcelUtil mExcelUtil = new ExcelUtil();

    SheetObject(Workbook workbook, String sheetName, BookManager manager,
                boolean extractXLIFF)
    {
        this.mWorkbook = workbook;
        this.mSheetName = sheetName;

        this.mSheet = this.mWorkbook.getSheet(this.mSheetName);

        mAllGroups = new Vector();
        mAllSimpleFields = new Vector();
        mAllStaticFields = new Vector();
        mAllCrosstabs = new Vector();

        mTemplateArea = new int[4];

        mTemplateArea[0] = 0;
        mTemplateArea[1] = 0;
        mTemplateArea[2] = 0;
        mTemplateArea[3] = 0;

        mBookManager = manager;
    }

    /**
     * Increments before returning, so the first call returns 1. RowObject calls this once for each
     * row that holds a group.
     */
    public int getNextRowMark()
    {
        mRowMark++;
        return mRowMark;
    }

    /**
     * Uses the same increment-first scheme, with a counter separate from the row mark.
     */
    public int getNextVarCount()
    {
        mVarCount++;

        return mVarCount;
    }
    
    public Vector getAllGroups()
    {
        return mAllGroups;
    }
    
    public Vector getAllFields()
    {
        return mAllSimpleFields;
    }

    public Group getRootGroup()
    {
        return mRootGroup;
    }
    
    public Sheet getSheet()
    {
        return mSheet;
    }

    public void setHighestLevel(int grpLevel)
    {
        // Keeps the largest value seen, so calls with 2, 1 and 3 leave 3.
        mHighestGrpLevel =
            (mHighestGrpLevel < grpLevel) ? grpLevel : mHighestGrpLevel;
    }

    public int getHighestGroupLevel()
    {
        return mHighestGrpLevel;
    }

    public void initSimpleFieldsIndex()
    {
        int firstRow = mSheet.getFirstRowNo();
        int lastRow = mSheet.getLastRowNo();
        int lastColInAll = 0;

        // Finds the widest column over all existing rows, skipping rows that are null.
        for (int i = firstRow; i <= lastRow; i++)
        {
            Row curRow = mSheet.getRow(i);
            if (curRow != null)
            {
                int lastCol = curRow.getLastColumnNo();

                lastColInAll = (lastCol >= lastColInAll) ? lastCol : lastColInAll;
            }
        }

        Vector namesVector = mWorkbook.getNames();
        int nameCount = namesVector.size();

        for (int i = 0; i < nameCount; i++)
        {
            Name nameObj = (Name)namesVector.elementAt(i);
            String nameName = nameObj.getName();
            Sheet sheet = nameObj.getSheet();
            String sheetName = sheet.getSheetName();
            // Names on this sheet that start with XDO_? may reach past the used cells, so their
            // last row and column can enlarge the grid.
            if (sheetName.equalsIgnoreCase(this.mSheetName) &&
                nameName.startsWith("XDO_?"))
            {
                int nameObjLastRow = nameObj.getLastRowNo();
                lastRow = (nameObjLastRow > lastRow) ? nameObjLastRow : lastRow;
                int nameObjLastCol = nameObj.getLastColNo();
                lastColInAll =
                        (nameObjLastCol > lastColInAll) ? nameObjLastCol : lastColInAll;
            }
        }

        // For example, if the used cells end at row 10, column 5 and such a name ends at row 15,
        // column 7, the grid becomes 16 by 8. It is indexed from 0 even when the first used row
        // comes later.
        this.mSimpleFieldsIndex = new boolean[lastRow + 1][lastColInAll + 1];

        for (int i = 0; i <= lastRow; i++)
        {
            for (int j = 0; j <= lastColInAll; j++)
            {
                mSimpleFieldsIndex[i][j] = false;
            }
        }
    }
    
    public void addComponent(ITreeNode component)
    {
        // Each component lands in at most one vector by type. Any other node type joins no vector
        // but still widens the template area.
        if (component instanceof Group)
        {
            mAllGroups.addElement((Group)component);
        }
        else if (component instanceof SimpleField)
        {
            mAllSimpleFields.addElement((SimpleField)component);
            
            int[] pos = ((SimpleField)component).getPosition();

            // The position holds the row, then the column. This throws if initSimpleFieldsIndex
            // has not run or if the field lies outside the grid.
            mSimpleFieldsIndex[pos[0]][pos[1]] = true;
        }
        else if (component instanceof CrosstabObject)
        {
            mAllCrosstabs.addElement((CrosstabObject)component);
        }

        // Every component's position, of whatever type, widens the template area.
        mExcelUtil.acumulateArea(mTemplateArea, component.getPosition());
    }

    public void collectAllStaticFields(Hashtable bookStaticFields)
    {
        int firstRow = mSheet.getFirstRowNo();

        int lastRow = mSheet.getLastRowNo();

        int[] newArea = new int[4];

        newArea[0] = firstRow;
        // Column bounds start at 0 and only widen, so the left edge stays at column 0 unless a row
        // reports a smaller first column.
        newArea[1] = 0;
        newArea[2] = lastRow;
        newArea[3] = 0;

        for (int i = firstRow; i <= lastRow; i++)
        {
            Row curRow = mSheet.getRow(i);
            if (curRow != null)
            {
                int firstCol = curRow.getFirstColumnNo();
                int lastCol = curRow.getLastColumnNo();

                // A row without cells reports -1 and contributes nothing, not even an entry in
                // bookStaticFields.
                if ((firstCol == -1) || (lastCol == -1))
                {
                    continue;
                }

                newArea[1] = (newArea[1] >= firstCol) ? firstCol : newArea[1];
                newArea[3] = (newArea[3] <= lastCol) ? lastCol : newArea[3];

                for (int j = firstCol; j <= lastCol; j++)
                {
                    // Cells inside a crosstab belong to the crosstab and are not treated as static
                    // text.
                    if (inCrosstab(i, j))
                    {
                        continue;
                    }

                    Cell curCell = curRow.getCell(j);

                    // Any existing cell not already claimed by a simple field becomes a static
                    // field. The grid covers the sheet's last row and widest column, so i and j
                    // stay in range.
                    if ((curCell != null) && (!mSimpleFieldsIndex[i][j]))
                    {
                        StaticField staticCell = new StaticField(curCell, i, j);

                        mAllStaticFields.addElement(staticCell);
                    }
                }

                if (bookStaticFields != null)
                {
                    // The same vector is stored under the sheet name on every qualifying row, so
                    // the map holds this sheet's complete list once the loop ends.
                    bookStaticFields.put(mSheetName, mAllStaticFields);
                }
            }
        }

        // Folds the whole used range into the template area, so the root group spans every static
        // cell.
        mExcelUtil.acumulateArea(mTemplateArea, newArea);
    }

    private boolean inCrosstab(int row, int col)
    {
        int size = mAllCrosstabs.size();

        for (int i = 0; i < size; i++)
        {
            CrosstabObject ct = (CrosstabObject)mAllCrosstabs.elementAt(i);
            int[] ctPos = ct.getPosition();
            // Bounds are inclusive, so a crosstab over rows 2 to 5 and columns 1 to 3 contains
            // cell (5, 3) but not cell (6, 3).
            if ((row >= ctPos[0]) && (row <= ctPos[2]) && (col >= ctPos[1]) &&
                (col <= ctPos[3]))
            {
                return true;
            }
        }

        return false;
    }

    public Group createRootGroup()
    {
        // Builds a workbook name over the template area, so call this only after all components
        // and static fields have widened it. The root is added to mAllGroups so that
        // makeGroupHierarchy relates it to the other groups.
        mRootGroup = getSuperRootGroup();
        mRootGroup.setLevel(0);
        mAllGroups.addElement(mRootGroup);

        return mRootGroup;
    }
    
    private Group getSuperRootGroup()
    {
        Name rootName =
            mWorkbook.createName(mExcelUtil.getSuperRootGroupName());
        rootName.setRange(mSheet, mTemplateArea[1], mTemplateArea[0],
                          mTemplateArea[3], mTemplateArea[2]);

        boolean bRegroup = false;

        return new Group(rootName, this, mBookManager, bRegroup);
    }
    
    public void buildObjectNodeTree()
    {        
        // Nesting runs first, so the child links exist before leaves are inserted from the root.
        // Crosstabs go in first, then simple fields, then static fields.
        this.makeGroupHierarchy();
        this.insertLeafsToGroup(this.mAllCrosstabs);
        this.insertLeafsToGroup(this.mAllSimpleFields);
        this.insertLeafsToGroup(this.mAllStaticFields);
    }
    
    private void insertLeafsToGroup(Vector fieldsVector)
    {
        int numberOfFields = fieldsVector.size();

        for (int i = 0; i < numberOfFields; i++)
        {
            ITreeNode field = (ITreeNode)fieldsVector.elementAt(i);

            // every leaf is inserted starting from the root group
             this.mRootGroup.insertLeaf(field);                
        }            
    }
    
    private void makeGroupHierarchy()
    {
        int numberOfGroups = mAllGroups.size();
        Group originGroup = null;
        Group targetGroup = null;
        int areaValue;
        String grpName1;
        String grpName2;

        // build the descendant relations between every pair of groups
        for (int i = 0; i < numberOfGroups; i++)
        {
            originGroup = (Group)mAllGroups.elementAt(i);

            for (int j = i + 1; j < numberOfGroups; j++)
            {
                targetGroup = (Group)mAllGroups.elementAt(j);

                // Each unordered pair is compared once. A result of 1 makes the first group an
                // ancestor of the second, and 2 does the reverse. Any value other than 0, 1 or 2
                // records no relation.
                areaValue = mExcelUtil.getRelation(originGroup.getPosition(),
                                                   targetGroup.getPosition());

                if (areaValue == 1)
                {
                    originGroup.addDescendant(targetGroup);
                }
                else if (areaValue == 2)
                {
                    targetGroup.addDescendant(originGroup);
                }
                else if (areaValue == 0)
                {
                    // groups covering the same area: decide the nesting by name
                    grpName1 = originGroup.getName();
                    grpName2 = targetGroup.getName();

                    // When both groups cover the same area and have different names, the group
                    // whose name is a prefix of the literal XDOROOT? becomes the ancestor. Equal
                    // names, or neither name being such a prefix, leave the pair unrelated.
                    if (grpName1.compareToIgnoreCase(grpName2) != 0)
                    {
                        if ("XDOROOT?".startsWith(grpName1))
                        {
                            originGroup.addDescendant(targetGroup);
                        }
                        else if ("XDOROOT?".startsWith(grpName2))
                        {
                            targetGroup.addDescendant(originGroup);
                        }
                    }
                }
            }
        }

        // pick the direct child groups out of the collected descendants
        for (int i = 0; i < numberOfGroups; i++)
        {
            // This is a separate pass so that every group's descendant set is complete before its
            // children are chosen from it.
            originGroup = (Group)mAllGroups.elementAt(i);
            originGroup.selectChildGroupFromDescendant();
        }
    }
    
    public void setXpathMetaData()
    { 
        // Each table comes from the book manager and is keyed by component name. A table that is
        // null or empty is skipped entirely.
        Hashtable metadataHashtable = this.mBookManager.getMetaDataHashtable();
        Hashtable linkHashtable = this.mBookManager.getLinkHashtable();
        Hashtable styleHashtable = this.mBookManager.getStyleHashtable();
        Hashtable skipRowHashtable = this.mBookManager.getSkipRowHashtable();
        boolean hasLinkTable = false;

        if ((linkHashtable != null) && (linkHashtable.size() != 0))
        {
            hasLinkTable = true;
        }

        boolean hasStyleTable = false;

        if ((styleHashtable != null) && (styleHashtable.size() != 0))
        {
            hasStyleTable = true;
        }

        boolean hasSkipRowTable = false;

        if ((skipRowHashtable != null) && (skipRowHashtable.size() != 0))
        {
            hasSkipRowTable = true;
        }

        int numberOfSimpleFlds = this.mAllSimpleFields.size();
        SimpleField fld = null;

        String fldName = null;
        String[] link = null;
        Vector styles = null;
        String skipRow = null;

        // XPath metadata applies to both groups and simple fields, while the links, styles and
        // skip-row values below apply only to simple fields.
        if ((metadataHashtable != null) && (metadataHashtable.size() != 0))
        {
            Group group = null;
            String groupName = null;
            String[] xpathPair = null;
            int numberOfGroups = this.mAllGroups.size();

            for (int i = 0; i < numberOfGroups; i++)
            {
                group = (Group)mAllGroups.elementAt(i);
                groupName = group.getName();
                xpathPair =
                        (String[])metadataHashtable.get(groupName);

                if (xpathPair != null)
                {
                    group.setXpathMetaData(xpathPair);
                }
            }

            for (int i = 0; i < numberOfSimpleFlds; i++)
            {
                fld = (SimpleField)mAllSimpleFields.elementAt(i);

                fldName = fld.getName();

                xpathPair =
                        (String[])metadataHashtable.get(fldName);

                if (xpathPair != null)
                {
                    fld.setXpathMetaData(xpathPair);
                }
            }
        }

        for (int i = 0; i < numberOfSimpleFlds; i++)
        {
            fld = (SimpleField)mAllSimpleFields.elementAt(i);

            fldName = fld.getName();

            if (hasLinkTable)
            {
                // The lookup uses the exact field name as its key, unlike the case-insensitive
                // group matching in RowObject.
                link = (String[])linkHashtable.get(fldName);
                if (link != null)
                {
                    fld.setLink(link);
                }
            }

            if (hasStyleTable)
            {
                styles = (Vector)styleHashtable.get(fldName);
                if (styles != null)
                {
                    fld.setStyles(styles);
                }
            }

            if (hasSkipRowTable)
            {
                skipRow = (String)skipRowHashtable.get(fldName);
                if (skipRow != null)
                {
                    fld.setSkipRow(skipRow);
                }
            }
        }
    }   
    
    public void generateXSLT(PrintWriter out)
    {
        if (this.mRootGroup == null)
        {
            return;
        }
        StringBuffer buffer = new StringBuffer();

        BurstingId burstingId = null;
        // When a per-sheet bursting table exists, the entry is looked up by the lower-cased sheet
        // name. Without one, the book's single bursting id is used.
        Hashtable mMultiBurstingFields = mBookManager.getMultiBurstingIds();
        if(mMultiBurstingFields == null) {
          burstingId = mBookManager.getBurstingId();
        } else {
          String key = this.mSheetName.toLowerCase();
          burstingId = (BurstingId)mMultiBurstingFields.get(key);
        }
        boolean hasBursting = false;
        if(burstingId != null) {
          // Bursting applies only when the id reports that it exists for this sheet.
          hasBursting = burstingId.existing(this.mSheetName);
        } 
        
        if(hasBursting) {
           // Repeats the whole worksheet for each node selected by the bursting field, with
           // sheet-number holding the 1-based position of the current node.
           buffer.append("<xsl:for-each select=\"");
           buffer.append(burstingId.mField);
           buffer.append("\">");
           out.println(buffer);
           buffer.setLength(0);
           
           buffer.append("<xsl:variable name=\"");
           buffer.append("sheet-number");
           buffer.append("\" select=\"position()\"></xsl:variable>");
           out.println(buffer);
           buffer.setLength(0);
        }

        buffer.append("<Worksheet srcName=\"");
        buffer.append(Utils.escapeXML(this.mSheetName));
        buffer.append("\">");
        buffer.append("<WorkSheetName>");
        // A bursting sheet name is inserted as given, without the escaping that the source name
        // receives.
        if(hasBursting && burstingId.mSheetName != null) {
          buffer.append(burstingId.mSheetName);
        } else {
          buffer.append(Utils.escapeXML(this.mSheetName));
        }    
        buffer.append("</WorkSheetName>");
        out.println(buffer);
        buffer.setLength(0);
        // The root group writes the body of the sheet, starting at level 0.
        this.mRootGroup.generateXSLT(out, 0);

        out.println("</Worksheet>");
        
        // The for-each closes after the Worksheet element, so each repetition produces a whole
        // sheet.
        if(hasBursting) {
          buffer.append("</xsl:for-each>");
          out.println(buffer);
          buffer.setLength(0);
        }
    }
    
    public void generate_XDOXML(PrintWriter out, Properties props)
    {
        StringBuffer buffer = new StringBuffer();
        // The root tag is the original name of XDOROOT? followed by an underscore and the book
        // manager's next root postfix. For example, postfix 3 gives that name followed by _3.
        buffer.append(mExcelUtil.getOrignalTagName("XDOROOT?"));
        buffer.append("_");
        buffer.append(mBookManager.getNextRootPostfix());
        
        String newRootTagName = buffer.toString();
        buffer.setLength(0);
        buffer.append(mExcelUtil.getStartXMLTag(newRootTagName));
        out.println(buffer);
        buffer.setLength(0);

        // Unlike generateXSLT, this has no null check, so createRootGroup must have run first.
        mRootGroup.generate_XDOXML(out, props);
        
        buffer.append(mExcelUtil.getEndXMLTag(newRootTagName));
        // The end tag is printed without a line break.
        out.print(buffer);
        buffer.setLength(0);
    }
}
