/*
 * Turns a spreadsheet template into report artifacts: it reads the XDO_METADATA sheet into lookup
 * tables, sorts the workbook's named ranges into one SheetObject per sheet, and builds a root
 * Group and node tree for each sheet. process must run before generateXSLT, generateXDOXML or
 * generateXLIFFOutput, because those methods walk mSheetsHashtable and the tables that process
 * fills. Group, SimpleField and SheetObject receive this manager, and the public getters hand out
 * the shared metadata, link, skip-row, style and bursting tables. generateXML and generateCSV read
 * cells straight from the workbook and do not use those tables. Sheets are visited in the
 * Hashtable's key order, which need not match workbook order.
 */
package oracle.xdo.template.excel.object;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import oracle.xdo.XDOException;
import oracle.xdo.common.XDOVersionInfo;
import oracle.xdo.common.log.Logger;
import oracle.xdo.excel.calcmodel.FormulaCell;
import oracle.xdo.excel.user.Cell;
import oracle.xdo.excel.user.CellRange;
import oracle.xdo.excel.user.Name;
import oracle.xdo.excel.user.Row;
import oracle.xdo.excel.user.Sheet;
import oracle.xdo.excel.user.Workbook;
import oracle.xdo.template.excel.util.ExcelUtil;
import oracle.xdo.template.excel.util.StyleUtil;
import oracle.xdo.template.excel.xliff.XLIFFUtil;

/**
 * This class manages the all Excel objects in one book.
 * It process all of the named ranges and the metadata sheet
 * and create the RootGroup object(s).
 */
public class BookManager
{
    public static final String RCS_ID =
            "$Header:$";
    public static final boolean RCS_ID_RECORDED = XDOVersionInfo.recordClassVersion(RCS_ID, "oracle.xdo.template.excel.object");

    /**
     * Source of every sheet, row, cell and sheet-number lookup made by this manager.
     */
    private Workbook mWorkbook;

    /**
     * Name objects to classify. collectAllNameObjects walks them by index, so components reach
     * each SheetObject in this order.
     */
    private Vector mNamesVector;

    /**
     * Sheet name to SheetObject, filled lazily by getSheetObject. A sheet appears here only if at
     * least one name on it passed the metadata-sheet and flag checks.
     */
    private Hashtable mSheetsHashtable;

    /**
     * Gets one root Group per SheetObject, appended in the order the sheets are visited in
     * process.
     */
    private Vector mRootGroupVector;

    /**
     * Id to a String[2] of begin and end text. Group and field rows are keyed by the element name
     * from getXMLElementName, while markup, newsheet and namespace rows are keyed by the full id.
     * The second slot is null for single-value entries.
     */
    private Hashtable mMetadataHashtable;

    /**
     * Element name to {link text, second cell text or null}, filled from XDO_LINK_? rows.
     */
    private Hashtable mLinkHashtable;

    /**
     * Element name to the cell-1 text of an XDO_SKIPROW_? row.
     */
    private Hashtable mSkipRowHashtable;

    /**
     * The book's single bursting setup, filled from XDO_SHEET_? and XDO_SHEET_NAME_? rows.
     */
    private BurstingId mBurstingId;

    /**
     * Element name to a Vector of String[2] style pairs, built by insertStyle, so several style
     * rows for one field accumulate in row order.
     */
    private Hashtable mStyleHashtable;

    /**
     * Parameter name to default value, with "" when there is none. A later row with the same name
     * replaces the earlier one.
     */
    private Hashtable mParamstable;

    /**
     * Set once any crosstab name is collected; it makes generateXSLT append the crosstab
     * templates.
     */
    private boolean bHasCrosstab = false;

    /**
     * Starts at -1 so that the first getNextRootPostfix call returns 0.
     */
    private int mNextRootPostfix = -1;

    //XDO Namespace
    private String mNamespaceName = null;

    /**
     * Ids of XDO_EXT_? rows. Their declaration text is kept in mMetadataHashtable under the same
     * id, and generateXSLT reads it from there.
     */
    private Vector<String> mExtNamespaces = null;

    /**
     * Cell-1 text of each non-empty XDO_SUBTEMPLATE_? row, printed verbatim in the stylesheet.
     */
    private Vector<String> mSubTemplates = null;

    /**
     * Created only when process runs with XLIFF. Otherwise it stays null and is passed as null to
     * each SheetObject.
     */
    private Hashtable mBookStaticFields = null;

    /**
     * XLIFF unit table, created only by process with XLIFF and handed to XLIFFUtil for both unit
     * creation and output.
     */
    private Hashtable mUnits = null;

    //sheet names, inserted at their sheet number
    private Vector mBookStaticFieldsIndex = null;

    /**
     * Companion ordering list for mUnits, created and used under the same condition.
     */
    private Vector mUnitsIndex = null;

    private ExcelUtil mExcelUtil;

    /**
     * Exists only after process(true, ...). generateXLIFFOutput calls it, so that method depends
     * on that earlier call.
     */
    private XLIFFUtil mXLiffUtil;
    /**
     * Created on the first XDO_STYLE row that has two string cells, then reused for the rest of
     * the rows.
     */
    private StyleUtil mStyleUtil;
    
    /**
     * Allocates every table empty, so the getters return non-null values before process runs. The
     * XLIFF structures are left null until process asks for them.
     */
    public BookManager(Workbook wb, Vector names)
    {
        this.mWorkbook = wb;
        this.mNamesVector = names;
        this.mSheetsHashtable = new Hashtable();
        this.mRootGroupVector = new Vector(2, 1);
        this.mMetadataHashtable = new Hashtable();
        this.mLinkHashtable = new Hashtable();
        this.mSkipRowHashtable = new Hashtable();
        this.mBurstingId = new BurstingId();
        this.mStyleHashtable = new Hashtable();
        this.mParamstable = new Hashtable();
        this.mExtNamespaces = new Vector(2, 1);
        this.mSubTemplates = new Vector(2, 1);
        this.mExcelUtil = new ExcelUtil();
    }


    /**
     * Returns the live table rather than a copy of the reference, so entries a caller adds are
     * seen by this manager and by its other users.
     */
    public Hashtable getMetaDataHashtable()
    {
        return this.mMetadataHashtable;
    }

    public Hashtable getLinkHashtable()
    {
        return this.mLinkHashtable;
    }

    public Hashtable getSkipRowHashtable()
    {
        return this.mSkipRowHashtable;
    }

    /**
     * Bursting ids by lower-case sheet name. The metadata of this version defines one bursting
     * id for the book (getBurstingId), so there is no per-sheet table.
     */
    public Hashtable getMultiBurstingIds()
    {
        return null;
    }

    public BurstingId getBurstingId()
    {
        return this.mBurstingId;
    }

    public Hashtable getStyleHashtable()
    {
        return this.mStyleHashtable;
    }

    /**
     * Pre-increments the shared counter, so successive calls return 0, 1, 2 and so on. Each call
     * uses up one number, even if the caller discards it.
     */
    public int getNextRootPostfix()
    {
        this.mNextRootPostfix++;
        return this.mNextRootPostfix;
    }

    /**
     * The prefix parsed from an XDO_NS_? row (for `xmlns:abc="..."` it is "abc"). It is null until
     * such a row has been read.
     */
    public String getNamespace()
    {
        return this.mNamespaceName;
    }

    /**
     * Builds all per-sheet structures in three phases: metadata tables, then name objects, then
     * the tree for each sheet. A workbook with no sheets returns at once and leaves every table
     * empty.
     */
    public void process(boolean withXliff, Properties props)
    {
        int sheetNum = this.mWorkbook.getNumberOfSheets();

        if (sheetNum <= 0)
        {
            return;
        }

        if (withXliff) //create xliff env.
        {
            this.mBookStaticFields = new Hashtable();
            this.mUnits = new Hashtable();
            this.mUnitsIndex = new Vector();
            this.mXLiffUtil = new XLIFFUtil();

            //init book static fields index
            this.mBookStaticFieldsIndex = new Vector(sheetNum);
            for (int sn = 0; sn < sheetNum; sn++ )
            {
                this.mBookStaticFieldsIndex.addElement(null);
            }
        }

        //process the XDO_METADATA sheet to create lookup tables
        //to hold the group info, and field info
        Sheet mtSheet = this.mWorkbook.getSheet("XDO_METADATA");
        // The metadata tables are filled before any Group, SimpleField or tree is created, so
        // later steps see every metadata row. A book without this sheet simply leaves the tables
        // empty.
        if (mtSheet != null)
        {
            getMetadata(mtSheet);
        }

        //collect all the named objects ( ranges or crosstab ) into
        //lookup tables or hierarchies.
        collectAllNameObjects(withXliff);

        //build the whole trees
        Enumeration e = mSheetsHashtable.keys();

        // Runs the same four steps for each sheet in key order: collect static fields, create the
        // root Group, build the node tree, then set xpath metadata.
        while (e.hasMoreElements())
        {
            String sheetName = (String) e.nextElement();

            SheetObject sheetObject = (SheetObject) mSheetsHashtable.get(sheetName);
            int sheetno = sheetObject.getSheet().getSheetNo();

            // mBookStaticFields is null here unless XLIFF was requested.
            sheetObject.collectAllStaticFields(this.mBookStaticFields);
            if (withXliff) this.mBookStaticFieldsIndex.insertElementAt(sheetName, sheetno);

            Group rg = sheetObject.createRootGroup();
            this.mRootGroupVector.addElement(rg);

            sheetObject.buildObjectNodeTree();

            sheetObject.setXpathMetaData();
        }

        // Runs after the sheet loop, so the translation units are built from the static fields of
        // every sheet.
        if (withXliff)
            this.mXLiffUtil.createTransUnits(this.mUnits, this.mUnitsIndex,
                                             this.mBookStaticFields,
                                             this.mBookStaticFieldsIndex,
                                             props);
    }

    /**
     * Classifies each name by its prefix: XDO_GROUP_? or XDO_REGROUP_? becomes a Group, XDO_?
     * becomes one or more SimpleFields, and XDO_CROSSTAB_? becomes a CrosstabObject. Names on the
     * metadata sheet, or on a sheet whose flag is "0", are skipped.
     */
    private void collectAllNameObjects(boolean isGenXliff)
    {
        // Sheet name to a flag string. The value "0" below excludes a sheet's names.
        Hashtable xdoSheetFlags = this.mExcelUtil.getAllSheetsWithXDOName(this.mWorkbook);

        int namesNum = this.mNamesVector.size();

        Name name0 = null;

        for (int ni = 0; ni < namesNum; ni++ )
        {
            name0 = (Name) this.mNamesVector.elementAt(ni);

            String namestr = name0.getName();
            Sheet sheet = name0.getSheet();
            String sn = sheet.getSheetName();
            String flag = (String) xdoSheetFlags.get(sn);

            //skip the metadata sheet
            if (sn.equalsIgnoreCase("XDO_METADATA") ||
                flag.equalsIgnoreCase("0"))
            {
                continue;
            }

            // Called before the prefix checks, so a sheet gets a SheetObject even when its only
            // names match none of the prefixes.
            SheetObject sheetObject = getSheetObject(sn, isGenXliff);

            //check if the range is a group
            if (namestr.startsWith("XDO_GROUP_?") ||
                namestr.startsWith("XDO_REGROUP_?"))
            {
                boolean isRegroup = false;

                // A regroup marker first writes its generated begin and end XSLT into
                // mMetadataHashtable, then gets a Group flagged as a regroup.
                if (namestr.startsWith("XDO_REGROUP_?"))
                {
                    isRegroup = true;
                    getRegroupMetadata(namestr);
                }

                //always create new Group
                sheetObject.addComponent(new Group(name0, sheetObject, this,
                                                   isRegroup));
                continue;
            }

            //check if it is simple data fields
            if (namestr.startsWith("XDO_?"))
            {
                CellRange range = name0.getRange();

                int startRowNum = range.getFirstRowNo();
                int endRowNum = range.getLastRowNo();
                int startCellNum = range.getFirstColNo();
                int endCellNum = range.getLastColNo();

                // A one-cell range keeps the named range as is. A larger range is split into
                // one-cell SimpleFields in row-major order: rows 3..4 and columns 1..2 give (3,1),
                // (3,2), (4,1), (4,2).
                if (startRowNum == endRowNum && startCellNum == endCellNum)
                {
                    //single cell
                    sheetObject.addComponent(new SimpleField(name0, this));
                }
                else
                {
                    for (int rn = startRowNum; rn <= endRowNum; rn++ )
                    {
                        for (int cn = startCellNum; cn <= endCellNum; cn++ )
                        {
                            // CellRange takes column before row, so (cn, rn, cn, rn) covers
                            // exactly one cell.
                            CellRange range0 =
                                    new CellRange(sheet, cn, rn, cn, rn);
                            SimpleField sf = new SimpleField(name0, range0);
                            sheetObject.addComponent(sf);
                        }
                    }
                }
                continue;
            }

            //check if it is a crosstab
            if (namestr.startsWith("XDO_CROSSTAB_?"))
            {
                // Only the flag is recorded here. The crosstab templates are written later by
                // generateXSLT.
                sheetObject.addComponent(new CrosstabObject(name0));
                this.bHasCrosstab = true;
                continue;
            }
        }
    }

    /**
     * Returns the SheetObject for a sheet, creating and registering it on first use. isGenXliff
     * matters only at that creation; later calls for the same sheet ignore it.
     */
    private SheetObject getSheetObject(String shtName, boolean isGenXliff)
    {
        SheetObject so = (SheetObject) this.mSheetsHashtable.get(shtName);

        //create a new sheetobject
        if (so == null)
        {
            so = new SheetObject(this.mWorkbook, shtName, this, isGenXliff);

            this.mSheetsHashtable.put(shtName, so);

            //init a dynamic array for containing all simple fields in a sheet.
            so.initSimpleFieldsIndex();
        }

        return so;
    }


    //styles are key-value string pairs
    private void insertStyle(String key, String[] styleString)
    {
        // Appends to the existing Vector for the key. Removing and re-putting the same Vector
        // leaves the mapping unchanged, so two style rows for one field give a Vector of two pairs
        // in row order.
        Vector vlkeyStyles =
                (Vector) this.mStyleHashtable.get(key);

        if (vlkeyStyles == null)
        {
            vlkeyStyles = new Vector();
        }
        else
        {
            this.mStyleHashtable.remove(key);
        }

        vlkeyStyles.addElement(styleString);
        this.mStyleHashtable.put(key, vlkeyStyles);
    }


    //Construct below xsl
    //<xsl:for-each-group select=".//{group element}"
    //group-by="{grouping element}">
    // order the group elements
    //<xsl:sort select="current-group()/{order elements}"
    //order="ascending"
    //data-type="text"/>
    //</xsl:for-each-group>
    private void getRegroupMetadata(String xdoRegroupMarker)
    {
        String[] groupStyles = null;

        if (xdoRegroupMarker.startsWith("XDO_REGROUP_?"))
        {
            ExcelUtil.RegroupElements regroupElements =
                    this.mExcelUtil.getRegroupElements(xdoRegroupMarker);

            String groupID = regroupElements.groupID;

            groupStyles = new String[2];
            StringBuffer headerStyle = new StringBuffer();

            // With group-by, levelName "EMP" and groupBy "DEPT" give `<xsl:for-each-group
            // select=".//EMP" group-by="DEPT">`. The level XDO_CURRGRP_, matched
            // case-insensitively, selects current-group() instead.
            if (regroupElements.groupByName != null &&
                regroupElements.groupByName.length() != 0)
            {
                // grammar like this for-each-group select="current-group()" group-by="./Department/"
                if (regroupElements.levelName.compareToIgnoreCase("XDO_CURRGRP_") !=
                    0)
                {
                    headerStyle.append("<xsl:for-each-group select=\".//");
                    headerStyle.append(regroupElements.levelName);
                }
                else
                {
                    headerStyle.append("<xsl:for-each-group select=\"");
                    headerStyle.append("current-group()");
                }

                headerStyle.append("\" group-by=\"");
                headerStyle.append(regroupElements.groupByName);
                headerStyle.append("\">");
            }
            else
            {
                // grammar like this for-each select="current-group()"
                if (regroupElements.levelName.compareToIgnoreCase("XDO_CURRGRP_") !=
                    0)
                {
                    headerStyle.append("<xsl:for-each select=\"");
                    headerStyle.append(regroupElements.levelName);
                }
                else
                {
                    headerStyle.append("<xsl:for-each select=\"");
                    headerStyle.append("current-group()");
                }

                headerStyle.append("\">");
            }

            // has sorting elements
            if (regroupElements.sortByNames != null &&
                regroupElements.sortByNames.length != 0)
            {
                // one xsl:sort for each sort element
                for (int i = 0; i < regroupElements.sortByNames.length; i++ )
                {
                    headerStyle.append("<xsl:sort select=\"current-group()/");
                    headerStyle.append(regroupElements.sortByNames[i]);
                    headerStyle.append("\" order=\"ascending\" data-type=\"text\"/>");
                }
            }

            groupStyles[0] = headerStyle.toString();

            headerStyle.setLength(0);

            // The closing tag is chosen by the same group-by test as the opening tag, so the begin
            // and end strings always pair up.
            if (regroupElements.groupByName != null &&
                regroupElements.groupByName.length() != 0)
            {
                headerStyle.append("</xsl:for-each-group>");
            }
            else
            {
                headerStyle.append("</xsl:for-each>");
            }

            groupStyles[1] = headerStyle.toString();

            if (groupStyles != null)
            {
                this.mMetadataHashtable.put(groupID, groupStyles);
            }
        }
    }


    /*
     * Reads the metadata sheet rows into the lookup tables:
     * groups, fields, markup, namespaces, subtemplates, parameters,
     * links, skip rows, styles and bursting settings.
     */
    private void getMetadata(Sheet metadataSheet)
    {

        Row currRow = null;
        Cell cell0 = null; //id  
        Cell cell1 = null; //start
        Cell cell2 = null; //end

        String[] groupStyles = null;

        //length of the "<?" prefix and the "?>" postfix
        int prefixLength = "<?".length();
        int postfixLength = "?>".length();

        int metadataEndRowNo = metadataSheet.getLastRowNo();


        // Rows above the start row from getDataConstraintStartRow are never read.
        int metadataStartRowNo =
                this.mExcelUtil.getDataConstraintStartRow(metadataSheet);

        //cell type 1 is a string cell
        int rowNo = metadataStartRowNo;
        for (; rowNo <= metadataEndRowNo; rowNo++ )
        {
            currRow = metadataSheet.getRow(rowNo);

            if (currRow == null)
            {
                continue;
            }

            cell0 = currRow.getCell(0);

            // Only rows whose first cell is a string (type 1) are read. Cell 0 holds the id, cells
            // 1 and 2 hold the values.
            if (cell0 == null || cell0.getType() != 1)
            {
                continue;
            }

            String id = cell0.getStringValue();
            cell1 = currRow.getCell(1);
            cell2 = currRow.getCell(2);

            String simplefieldId =
                    this.mExcelUtil.getXMLElementName(id);

            // A group entry is stored only when both cells 1 and 2 are non-empty strings.
            // Otherwise any earlier entry for that element is left untouched.
            if (id.startsWith("XDO_GROUP_?"))
            {
                groupStyles = null;

                if (cell1 != null && cell2 != null &&
                    cell1.getType() == 1 &&
                    cell2.getType() == 1)
                {
                    String beginTag = cell1.getStringValue();
                    String endTag = cell2.getStringValue();

                    if (beginTag.length() != 0 && endTag.length() != 0)
                    {
                        groupStyles = new String[2];
                        groupStyles[0] = beginTag;
                        groupStyles[1] = endTag;
                    }
                }

                if (groupStyles != null)
                {
                    this.mMetadataHashtable.put(simplefieldId, groupStyles);
                }
            }

            //simple field metadata
            if (id.startsWith("XDO_?"))
            {
                // A field entry holds the cell-1 text in slot 0 and null in slot 1, under the
                // element name.
                if (cell1 != null && cell1.getType() == 1)
                {
                    groupStyles = new String[2];
                    groupStyles[0] = cell1.getStringValue();
                    groupStyles[1] = null;

                    this.mMetadataHashtable.put(simplefieldId, groupStyles);
                }
            }

            //if id is markup and newsheet, add support to metadata.
            if (id.startsWith("XDO_MARKUP_?") ||
                id.startsWith("XDO_NEWSHEET_?"))
            {
                // Stored under the full id, because generateXSLT later looks up the exact key
                // "XDO_MARKUP_?" or "XDO_NEWSHEET_?".
                if (cell1 != null && cell1.getType() == 1)
                {
                    groupStyles = new String[2];
                    groupStyles[0] = cell1.getStringValue();
                    groupStyles[1] = null;

                    this.mMetadataHashtable.put(id, groupStyles);
                }
            }

            //if id is a namespace declaration, keep it in the metadata
            if (id.startsWith("XDO_NS_?") ||
                id.startsWith("XDO_EXT_?"))
            {
                StringBuffer nsString = new StringBuffer();
                nsString.append("<?");
                nsString.append("namespace:");

                String nsMark = nsString.toString();

                if (cell1 != null && cell1.getType() == 1)
                {
                    String nsHead = cell1.getStringValue();
                    String nsTailer = "?>";

                    // The value is stored only if it is wrapped in `<?namespace:` and `?>`. The
                    // inner text, such as `xmlns:abc="..."`, is what gets kept.
                    if (nsHead.startsWith(nsMark) &&
                        nsHead.endsWith(nsTailer))
                    {
                        groupStyles = new String[2];
                        groupStyles[0] =
                                nsHead.substring(nsMark.length(),
                                                 nsHead.length() -
                                                 nsTailer.length());
                        groupStyles[1] = null;

                        int colonMark = groupStyles[0].indexOf("=");

                        // For an XDO_NS_? row, the prefix is the text between "xmlns:" and the
                        // first "=", which is "abc" in the example above.
                        if (id.startsWith("XDO_NS_?"))
                        {
                            final String XMLNS_STR = "xmlns:";
                            this.mNamespaceName =
                                    groupStyles[0].substring(XMLNS_STR.length(),
                                                             colonMark);
                        }
                        else if (id.startsWith("XDO_EXT_?"))
                        {
                            this.mExtNamespaces.add(id);
                        }

                        this.mMetadataHashtable.put(id, groupStyles);
                    }
                }
            }

            //if the id is a subtemplate, collect it
            if (id.startsWith("XDO_SUBTEMPLATE_?"))
            {
                if (cell1 != null && cell1.getType() == 1)
                {
                    String subTemplate = cell1.getStringValue();
                    if(subTemplate.length() != 0)
                      this.mSubTemplates.add(subTemplate);
                }
            }


            //if the id is a Parameter 
            if (id.startsWith("XDO_PARAM_?"))
            {
                if (cell1 != null && cell1.getType() == 1)
                {
                    StringBuffer nsString = new StringBuffer();

                    nsString.append("<?");
                    nsString.append("param@begin:");

                    String nsMark = nsString.toString();

                    String nsHead = cell1.getStringValue();
                    String nsTailer = "?>";

                    // `<?param@begin:region;WEST?>` gives key "region" and default "WEST". With no
                    // ';', or with ';' as the first character (index 0 fails the > 0 test), the
                    // whole inner text becomes the key and the default is "".
                    if (nsHead.startsWith(nsMark) &&
                        nsHead.endsWith(nsTailer))
                    {
                        String[] paramAttr = new String[2];

                        //Get key and default value of the parameter
                        String sourceString =
                                nsHead.substring(nsMark.length(),
                                                 nsHead.length() -
                                                 nsTailer.length());

                        //grammar: key;value
                        //if there is no ';', the default value is an empty string
                        int defaultIndicator = sourceString.indexOf(';');        
                        int len = sourceString.length();
                        if( defaultIndicator > 0)
                        {
                           paramAttr[0] = sourceString.substring(0, defaultIndicator);
                           paramAttr[1] = sourceString.substring(defaultIndicator+1, len);    
                        }
                        else
                        {
                           paramAttr[0] = sourceString;
                           paramAttr[1] = "";
                        }
                        
                        this.mParamstable.put(paramAttr[0], paramAttr[1]);
                    }
                }
            }


            //if id is a url link, add the link into metadata
            if (id.startsWith("XDO_LINK_?"))
            {
                if (cell1 != null && cell1.getType() == 1)
                {
                    groupStyles = new String[2];
                    groupStyles[0] = cell1.getStringValue();

                    // The second link slot is the cell-2 text when that cell is a string, and null
                    // otherwise.
                    if (cell2 != null && cell2.getType() == 1)
                    {
                        groupStyles[1] = cell2.getStringValue();
                    }
                    else
                    {
                        groupStyles[1] = null;
                    }

                    this.mLinkHashtable.put(simplefieldId, groupStyles);
                }
            }

            //if id is SKIPROW, add it to the skiprow table
            if (id.startsWith("XDO_SKIPROW_?"))
            {
                if (cell1 != null && cell1.getType() == 1)
                {
                    String keyStr = cell1.getStringValue();
                    this.mSkipRowHashtable.put(simplefieldId, keyStr);
                }
            }

            //if id is a style, keep it when it is a known style or font type
            if (id.startsWith("XDO_STYLE") && cell1 != null &&
                cell2 != null && cell1.getType() == 1 &&
                cell2.getType() == 1)
            {
                groupStyles = new String[2];
                groupStyles[0] = cell1.getStringValue();
                groupStyles[1] = cell2.getStringValue();

                if(this.mStyleUtil == null)
                    this.mStyleUtil = new StyleUtil();

                String[] styleTypes = StyleUtil.mStyleTypes;
                boolean bb0 = this.mStyleUtil.isStyleExist(styleTypes, groupStyles[1]);
                
                String[] fontTypes = StyleUtil.mFontTypes;
                boolean ff0 = this.mStyleUtil.isStyleExist(fontTypes, groupStyles[1]);
                
                if(bb0 || ff0)
                  insertStyle(simplefieldId, groupStyles);
            }


            //add support for multi-excel bursting.

            if (id.startsWith("XDO_SHEET_?"))
            {
                if (cell1 != null && cell1.getType() == 1)
                {
                    String bf = cell1.getStringValue();
                    int indx = bf.length();

                    //splite, to get rid of prefix and post fix
                    bf = bf.substring(prefixLength,
                                      indx - postfixLength);

                    this.mBurstingId.setBurstingField(bf);
                }
            }

            //sheet name and original sheet name for bursting
            if (id.startsWith("XDO_SHEET_NAME_?"))
            {
                if (cell1 != null && cell1.getType() == 1)
                {
                    String sn = cell1.getStringValue();

                    // A value wrapped as "<?NAME?>" becomes `<xsl:value-of select="NAME" />`, so
                    // the sheet name is computed from data. Any other text is used literally.
                    if (sn.startsWith("<?"))
                    {
                        int indx = sn.length();
                        sn = sn.substring(prefixLength,
                                          indx - postfixLength);
                        sn = "<xsl:value-of select=\"" + sn +
                                "\" />";
                    }

                    this.mBurstingId.setSheetName(sn);
                }

                // The original sheet name is stripped of its outer two characters on each side in
                // the same way, but it is never wrapped in value-of.
                if (cell2 != null && cell2.getType() == 1)
                {
                    String orig = cell2.getStringValue();
                    int indx = orig.length();
                    orig = orig.substring(prefixLength,
                                          indx - postfixLength);

                    this.mBurstingId.setOriginalSheetName(orig);
                }
            }
        }
    }


    /**
     * elementname already carries the leading space, the attribute name and the opening quote (for
     * example ` Markup="`). Only "true" or "false", in any letter case, is written, with its
     * original case kept, as in ` Markup="true"`. Any other value adds nothing.
     */
    private void generateXSLTAttributePair(StringBuffer sb, String elementname,
                                           String[] elementvalue)
    {
        String booleanvalue = elementvalue[0];
        if( booleanvalue.equalsIgnoreCase("true") || booleanvalue.equalsIgnoreCase("false"))
        {
           sb.append(elementname);
           sb.append(booleanvalue);
           sb.append("\"");
        }        
    }


    /**
     * Writes the stylesheet: header, the xsl:stylesheet start tag with namespace attributes,
     * subtemplates, params, one template matching "/" that wraps every sheet's XSLT in a Workbook
     * element, then the crosstab templates if needed. Closing the PrintWriter also closes outs.
     */
    public void generateXSLT(OutputStream outs) throws IOException
    {
        //create writer
        PrintWriter pw =
            new PrintWriter(new OutputStreamWriter(outs, "UTF-8"));


        //!!!!! be very careful to remove unnecessary empty characters.
        StringBuffer sb = new StringBuffer();
        pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

        //Comment section
        sb.append("<!-- Generated by XDO 5.6.3 -->");
        pw.println(sb);
        sb.setLength(0);

        sb.append("<xsl:stylesheet version=\"2.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"");
        pw.println(sb);
        sb.setLength(0);

        pw.println("xmlns:xdoxslt=\"http://www.oracle.com/XSL/Transform/java/oracle.xdo.template.rtf.XSLTFunctions\"");

        // mNamespaceName is non-null only after an XDO_NS_? row was parsed. The stored inner text
        // is printed as an attribute inside the still-open stylesheet start tag.
        if(this.mNamespaceName != null)
        {
          String[] nsMarkuplines = (String[]) this.mMetadataHashtable.get("XDO_NS_?");
          pw.println(nsMarkuplines[0]);
        }

        if(this.mExtNamespaces.size() != 0)
        {
          for(int i=0;i<this.mExtNamespaces.size(); i++)
          {
            String[] extNamespaces = (String[]) this.mMetadataHashtable.get(this.mExtNamespaces.get(i));
            pw.println(extNamespaces[0]);
          }
        }

        // Closes the stylesheet start tag. All namespace lines must be printed before this point.
        pw.println(">");
         

        if(this.mSubTemplates.size() != 0)
        {
          for(int i=0;i<this.mSubTemplates.size(); i++)
          {
            String subTemplate = this.mSubTemplates.get(i);
            pw.println(subTemplate);  
            Logger.log(this, "SubTemplate " + subTemplate + " is used.", 1);
          }
        }

        // Parameters come out in Hashtable order. An empty default gives an empty xsl:param
        // element.
        if (this.mParamstable.size() != 0) // if any param
        {
            Enumeration keys = this.mParamstable.keys();

            while (keys.hasMoreElements())
            {
                String key = (String)keys.nextElement();

                pw.print("<xsl:param name=\"");
                pw.print(key);
                pw.print("\">");

                String defaultValue = (String)this.mParamstable.get(key);
                //write default value here
                if( defaultValue.length() > 0)
                  pw.print(defaultValue);

                pw.println("</xsl:param>");
            }
        }


        sb.append("<xsl:");
        sb.append("template");
        sb.append(" match=\"/\">");
        pw.println(sb);
        sb.setLength(0);

        Enumeration shtEnum = this.mSheetsHashtable.keys();

        String sheetName = null;
        SheetObject shtObject = null;
        int hashtablesize = this.mSheetsHashtable.size();
        // The Workbook wrapper, with its optional Markup and Newsheet attributes, is written only
        // when at least one sheet produced a SheetObject.
        if(hashtablesize > 0)
        {
          sb.append("<Workbook");

          String xslmarkupElement = " Markup=\"";
          String[] markuplines = (String[]) this.mMetadataHashtable.get("XDO_MARKUP_?");
          if(markuplines != null)
          {
            generateXSLTAttributePair(sb, xslmarkupElement, markuplines);
          }

          String xslnewsheetElement = " Newsheet=\"";
          String[] newsheetlines = (String[]) this.mMetadataHashtable.get("XDO_NEWSHEET_?");
          if(newsheetlines != null)
          {
            generateXSLTAttributePair(sb, xslnewsheetElement, newsheetlines);
          }

          sb.append(">");
          pw.println(sb);
          sb.setLength(0);
        }

        while (shtEnum.hasMoreElements())
        {
            sheetName = (String) shtEnum.nextElement();
            shtObject =
                    (SheetObject) this.mSheetsHashtable.get(sheetName);

            // Each sheet writes its own XSLT straight into the shared writer, between the Workbook
            // tags.
            shtObject.generateXSLT(pw);
        }

        if(hashtablesize > 0)
        {
          pw.println("</Workbook>");
        }

        //ending <xsl:template>
        pw.println("</xsl:template>");


        // Written after the closing xsl:template, so the crosstab templates are top-level siblings
        // of the root template.
        if (hashtablesize > 0 && this.bHasCrosstab)
        {
            generateCrosstabXSLT(pw);
        }

        //write out the ending of document
        pw.println("</xsl:stylesheet>");
        pw.flush();
        pw.close();
    }


    /**
     * Writes two templates on one line. Under standard XSLT rules, the first makes text and
     * attribute nodes produce no output, since apply-templates on them finds no children. The
     * second copies each CrosstabData element whole.
     */
    private void generateCrosstabXSLT(PrintWriter pw)
    {
        StringBuffer sb = new StringBuffer();

        sb.append("<xsl:");
        sb.append("template");
        sb.append(" match=\"text()|@*\"");
        sb.append(">");

        sb.append("<xsl:");
        sb.append("apply-templates");
        sb.append("/>");

        sb.append("</xsl:");
        sb.append("template");
        sb.append(">");


        sb.append("<xsl:");
        sb.append("template");
        sb.append(" ");
        sb.append("match");
        sb.append("=\"" + "CrosstabData" + "\">");

        sb.append("<xsl:");
        sb.append("copy-of");
        sb.append(" select=\".\" />");

        sb.append("</xsl:");
        sb.append("template");
        sb.append(">");

        pw.println(sb);
        sb.setLength(0);
    }


    /**
     * Wraps each sheet's generate_XDOXML output in a start and end tag derived from "XDOROOT?",
     * then closes outs. prop is passed unchanged to each sheet.
     */
    public void generateXDOXML(OutputStream outs,
                               Properties prop) throws IOException
    {
        PrintWriter pw =
            new PrintWriter(new OutputStreamWriter(outs,
                                                   "UTF-8"));
        pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

        //Comment section
        StringBuffer sb = new StringBuffer();
        sb.append("<!-- Generated by XDO 5.6.3 -->");
        pw.println(sb);
        sb.setLength(0);


        String cs = this.mExcelUtil.getOrignalTagName("XDOROOT?");
        String root = this.mExcelUtil.getStartXMLTag(cs);

        pw.println(root);

        Enumeration shtEnum = this.mSheetsHashtable.keys();
        String sheetName = null;
        SheetObject shtObject = null;

        while (shtEnum.hasMoreElements())
        {
            sheetName = (String) shtEnum.nextElement();
            shtObject =
                    (SheetObject) this.mSheetsHashtable.get(sheetName);

            shtObject.generate_XDOXML(pw, prop);
        }

        String re = this.mExcelUtil.getEndXMLTag(cs);
        pw.println(re);

        pw.flush();
        pw.close();
    }


    /**
     * Dumps every sheet's cells as workbook/sheet/row/column XML. It reads the workbook directly,
     * so it works without process.
     */
    public void generateXML(OutputStream outs) throws IOException
    {
        PrintWriter pw =
            new PrintWriter(new OutputStreamWriter(outs,
                                                   "UTF-8"));

        // One table is shared by every FormulaCell created in this call, across all sheets.
        Hashtable evaledFormulas = new Hashtable(1000);

        int sheetNum = this.mWorkbook.getNumberOfSheets();

        StringBuffer sb = new StringBuffer();
        pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

        //Comment section
        sb.append("<!-- Generated by XDO 5.6.3 -->");
        pw.println(sb);
        sb.setLength(0);


        pw.println("<workbook>");

        for (int sn = 0; sn < sheetNum; sn++ )
        {
            sb.setLength(0);
            this.mExcelUtil.padLeadingSpace(sb, 2, "<sheet>");
            pw.println(sb);
            sb.setLength(0);


            Sheet sheet0 = this.mWorkbook.getSheet(sn);

            int shtno = sheet0.getSheetNo();
            String shtname = sheet0.getSheetName();

            this.mExcelUtil.padLeadingSpace(sb, 4, "<name>");
            sb.append(shtname);
            sb.append("</name>");

            pw.println(sb);
            sb.setLength(0);

            int firstRow = sheet0.getFirstRowNo();
            int lastRow = sheet0.getLastRowNo();

            // A sheet with no rows still gets its sheet and name elements, closed right away.
            if (firstRow == -1 || lastRow == -1)
            {
                this.mExcelUtil.padLeadingSpace(sb, 4,
                                                "</sheet>");
                pw.println(sb);

                //this is because it is a empty sheet
                continue;
            }

            for (int rown = firstRow; rown <= lastRow; rown++ )
            {
                Row row0 = sheet0.getRow(rown);

                if (row0 == null)
                {
                    continue;
                }

                int firstCell = row0.getFirstColumnNo();
                int lastCell = row0.getLastColumnNo();

                // A row with no cells is skipped: no row tag is written for it, and later rows of
                // the sheet are still written.
                if (firstCell == -1 || lastCell == -1)
                {
                    continue;
                }

                this.mExcelUtil.padLeadingSpace(sb, 4,
                                                "<row number='");
                sb.append(rown);
                sb.append("'>");

                pw.println(sb);
                sb.setLength(0);


                for (int celln = firstCell; celln <= lastCell; celln++ )
                {
                    Cell cell0 = row0.getCell(celln);

                    if (cell0 == null)
                    {
                        continue;
                    }

                    this.mExcelUtil.padLeadingSpace(sb, 6,
                                                    "<column number='");
                    sb.append(celln);
                    sb.append("'>");


                    //cell types: 0 numeric, 1 string, 2 formula
                    switch (cell0.getType())
                    {
                    case 1:
                        sb.append(cell0.getStringValue());
                        break;
                    case 0:
                        sb.append(cell0.getNumericValue());
                        break;
                    case 2:
                        // Formula cells are evaluated through FormulaCell from the workbook, sheet
                        // number and cell position, and their value is written instead of the
                        // formula.
                        FormulaCell fcell0 =
                            new FormulaCell(this.mWorkbook, shtno, rown, celln,
                                            evaledFormulas);
                        sb.append(fcell0.getCellValue());
                        break;
                    default:
                        break;
                    }
                    sb.append("</column>");
                    pw.println(sb);
                    sb.setLength(0);
                }

                this.mExcelUtil.padLeadingSpace(sb, 4, "</row>");
                pw.println(sb);
                sb.setLength(0);
            }

            sb.setLength(0);
            this.mExcelUtil.padLeadingSpace(sb, 2,
                                            "</sheet>");
            pw.println(sb);
        }

        pw.println("</workbook>");
        pw.flush();
        pw.close();
    }


    /**
     * generates CSV output from XDO template.
     */
    public void generateCSV(OutputStream outs) throws IOException, XDOException
    {
        PrintWriter pw =
            new PrintWriter(new OutputStreamWriter(outs, "UTF-8"));

        // One formatter is used for every numeric cell of the call.
        NumberFormat numFormat = ExcelUtil.getNumberFormatter();
        int sheetNum = this.mWorkbook.getNumberOfSheets();

        for (int sn = 0; sn < sheetNum; sn++ )
        {
            Sheet sheet0 = this.mWorkbook.getSheet(sn);
            String shtName = sheet0.getSheetName();
            pw.println(shtName);
            
            int firstRow = sheet0.getFirstRowNo();
            int lastRow = sheet0.getLastRowNo();

            if (firstRow == -1 || lastRow == -1)
            {
                continue;
            }

            for (int rown = firstRow; rown <= lastRow; rown++ )
            {
                Row row0 = sheet0.getRow(rown);
                
                if (row0 == null)
                    continue;

                int firstCell = row0.getFirstColumnNo();
                int lastCell = row0.getLastColumnNo();

                if (firstCell == -1 || lastCell == -1)
                    continue;

                // Columns run from the row's first cell to its last, so rows whose first columns
                // differ do not line up. A row with "a" in column 0 and 5 in column 2 prints as
                // `"a",,` followed by the formatted 5.
                for (int celln = firstCell; celln <= lastCell; celln++ )
                {
                    Cell cell0 = row0.getCell(celln);
                    
                    // a missing cell prints nothing between commas
                    if (cell0 != null)
                    {
                        switch (cell0.getType())
                        {
                          // String cells are wrapped in double quotes after escapeDoubleQuotes
                          // handles the quote marks inside them.
                          case 1:
                          {
                            pw.print('"');
                            pw.print(this.mExcelUtil.escapeDoubleQuotes(cell0.getStringValue()));
                            pw.print('"');
                            break;
                          }
                          case 0:
                          {
                            double dbl = cell0.getNumericValue();
                            pw.print(numFormat.format(dbl));
                            break;
                          }
                          // other cells: print nothing and no quotes followed by comma
                          default:
                            break;
                        }
                    }
                    
                    
                    // A comma follows every cell except the last one in the row, which ends the
                    // line instead.
                    if (celln != lastCell )
                        pw.print(',');
                    else
                        pw.println();
                } // loop on columns
            } // loop on rows
        } // loop on sheets

        // Closing the writer flushes it and closes outs.
        pw.close();

    }

    
    
    /**
     * Does nothing unless XLIFF is requested and a stream is given. Otherwise it needs mXLiffUtil
     * and the units that only process(true, ...) creates.
     */
    public void generateXLIFFOutput(boolean isGenXliff, OutputStream os,
                                    Properties prop) throws IOException
    {
        if (!isGenXliff || os == null)
        {
            return;
        }

        this.mXLiffUtil.generateXLIFFOutput(os, this.mUnits, this.mUnitsIndex,
                                            prop);
    }
}
