/*
 * Writes report data into an Excel workbook built from a template: the template workbook is
 * cloned, and a caller then sends start and finish events for the workbook, each worksheet
 * instance, groups, rows, cells and crosstabs. Cell events copy a template cell, chosen by an
 * R<row>C<col> reference, into the current output row with a template, translated or raw data
 * value, while row-mark tables let sibling groups rewind to a shared starting row. When markup
 * output is on, XDO defined names are either stretched over the written rows or cloned under new
 * numbered names, and group formulas are rewritten at sheet end to use those names. Crosstab
 * events go to a CrosstabDataWriter, which exists only when the workbook has a crosstab name.
 */
package oracle.xdo.template.excel.render;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.common.XDOVersionInfo;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.xliff.TransUnit;
import oracle.xdo.excel.user.Cell;
import oracle.xdo.excel.user.CellRange;
import oracle.xdo.excel.user.CellStyle;
import oracle.xdo.excel.user.ConditionalFormat;
import oracle.xdo.excel.user.Font;
import oracle.xdo.excel.user.Formula;
import oracle.xdo.excel.user.Name;
import oracle.xdo.excel.user.Row;
import oracle.xdo.excel.user.Sheet;
import oracle.xdo.excel.user.Workbook;
import oracle.xdo.template.excel.render.crosstab.CrosstabData;
import oracle.xdo.template.excel.render.crosstab.CrosstabDataWriter;
import oracle.xdo.template.excel.render.crosstab.CrosstabRowData;
import oracle.xdo.template.excel.render.crosstab.Field;
import oracle.xdo.template.excel.render.crosstab.FieldSection;
import oracle.xdo.template.excel.util.ExcelUtil;
import oracle.xdo.template.excel.util.StyleUtil;

public class BookDataWriter
{
  public static final String RCS_ID =
    "$Header:$";
  public static final boolean RCS_ID_RECORDED =
    XDOVersionInfo.recordClassVersion(RCS_ID,
                                   "oracle.xdo.template.excel.render");

  private String mOutputMarkup;
  private boolean mNewsheet;
  private Sheet mTemplate_sheet = null;
  private Sheet mOutput_sheet = null;

  private Workbook mTemplate_workbook;
  private Workbook mOutput_workbook;

  private GroupData mCurGroup = null;
  /**
   * Starts at -1 so the first startRow advances it to row 0; startWorksheet resets it the same
   * way.
   */
  private int mCurRowIndex = -1;
  /**
   * Column cursor, changed only by finishCrosstabData and passed to the crosstab writer.
   */
  private int mCurColIndex = 0;

  private Row mTemplate_row = null;
  private Row mOutput_row = null;
  private String mCTName = null;
  private boolean mIsNewRow = false; 
  private boolean mIsNewGroup = false;
  /**
   * Output row of the first XDO-named cell written after startGroup; only names written in that
   * row are tracked for the group.
   */
  private int mFirstRowInGroup = -1;

  private Vector<String> mXDONameObjInCurrGrp;	// keep track of all XDO name
			// objects's key inside the current group
  private Hashtable mUnits;

  private Hashtable<String, Name> mAllXDONames;	// Hashtable of XDO name into
		// Name objects
  private Hashtable<String, RangeIndex> mRangeIndexObjTable;
  /**
   * Maps generated group name-object names to RangeValue positions, filled by getRangeValueObj.
   */
  private Hashtable mRangeObjHashtable;
  /**
   * Output positions of formula cells copied since the latest startGroup, read by
   * remapFormulaCells.
   */
  private Vector mGrpFormulaCells;
  /**
   * Row mark (as a string) to the row index at which the first group carrying that mark began on
   * the current sheet; cleared by startWorksheet.
   */
  private Hashtable mSheetRowMarkHashtable;
  /**
   * Row mark to the deepest row index reached by groups with that mark, so the cursor can resume
   * below all of them.
   */
  private Hashtable<String, String> mRowMarkLastRowTable;
  /**
   * Source sheet name to the name of its most recent output instance, which is copied to make the
   * next instance.
   */
  private Hashtable mBurstingHashtable;
  private boolean mbIsFirstInBurstingGrp = false;
  /**
   * Source sheet names seen so far; the first instance of each reuses existing name objects
   * instead of creating numbered ones.
   */
  private Vector<String> mFirstBurstingSheets;
  private Hashtable<String, String> mSheetXDONameHashtable; // Hashtable of new
				// XDO name object names into the original
				// xdo name
  private boolean mbResetRow = false;
  private boolean mbSkipRow = false;

  private CrosstabDataWriter mCrosstabWriter = null;
  private ExcelUtil mExcelUtil;
  private StyleUtil mStyleUtil;


  public BookDataWriter(Workbook workbook,
                        String outputMarkup,
                        boolean newsheet,
                        Hashtable units)
  {
    this.mOutputMarkup = outputMarkup;
    this.mNewsheet = newsheet;

    // initialize misc object
    this.mSheetRowMarkHashtable = new Hashtable(20);
    this.mRowMarkLastRowTable = new Hashtable();
    this.mAllXDONames = new Hashtable(100);
    this.mRangeObjHashtable = new Hashtable(100);
    this.mRangeIndexObjTable = new Hashtable(100);
    this.mSheetXDONameHashtable = new Hashtable(30);
    this.mGrpFormulaCells = new Vector(20);
    this.mBurstingHashtable = new Hashtable(5);
    this.mFirstBurstingSheets = new Vector(5);
    this.mUnits = units;
    this.mExcelUtil = new ExcelUtil();
    this.mStyleUtil = new StyleUtil();

    this.mTemplate_workbook = workbook;
    // Rows are read from the template workbook and written into this clone, so template row and
    // cell lookups stay valid while output rows are added or deleted.
    this.mOutput_workbook = (Workbook)mTemplate_workbook.clone();
  }

// remove all visible row content 
  private void cleanupWorksheet(Sheet template_worksheet)
  {
    int from_row = template_worksheet.getFirstRowNo();
    int to_row =  template_worksheet.getLastRowNo();

    // Walks the sheet's full row span and deletes each visible row; hidden rows are kept.
    for (int index = from_row; index <= to_row; index++) {
      Row row = template_worksheet.getRow(index);

      if ((row != null) && !row.isHidden()) {
        template_worksheet.deleteRow(index);
      }
    }
  }

  // General cleanup: clear rows of visible sheets with XDO names and
  // record the XDO name objects
  private void cleanupWorkbook(Workbook workbook) 
  {
    // Maps sheet name to a flag string; only sheets whose flag is "1" have their visible rows
    // cleared below.
    Hashtable sheets = mExcelUtil.getAllSheetsWithXDOName(workbook);
    int numsheet = workbook.getNumberOfSheets();

    for (int idx = 0; idx < numsheet; idx++){
      Sheet sheet = workbook.getSheet(idx);
      String sheetName = sheet.getSheetName();
      String containXDOName = (String)sheets.get(sheetName);

      if (sheet.getHiddenState() != 0 || 
          sheetName.equalsIgnoreCase("XDO_METADATA") ||
          !containXDOName.equalsIgnoreCase("1")) { // hidden sheets and XDO_METADATA sheet should not cleanup
           continue;
      }
          
      cleanupWorksheet(sheet);
    }

    // Each defined name starting with one of the three XDO prefixes is recorded so
    // remapFormulaCells can later look up the original Name object.
    Vector names = workbook.getNames();

    int sz = names.size();
    for (int i = 0; i < sz; i++) {
      Name ename = (Name)names.elementAt(i);
      String xdoName = ename.getName();
      String sheetName = ename.getSheet().getSheetName();

      if (xdoName.startsWith("XDO_?") ||
          xdoName.startsWith("XDO_GROUP_?") ||
          xdoName.startsWith("XDO_CROSSTAB_?")) 
      {
        mAllXDONames.put(xdoName, ename);

        RangeValue rgValue = new RangeValue(xdoName, sheetName);
        int first_rowNo = ename.getFirstRowNo();
        int last_rowNo = ename.getLastRowNo();
        int first_colNo = ename.getFirstColNo();
        int last_colNo = ename.getLastColNo();
        rgValue.setPosition(first_rowNo, first_colNo, last_rowNo, last_colNo);
      }

      // One crosstab name is enough to create the crosstab writer; without one the crosstab
      // methods have no writer to delegate to.
      if (xdoName.startsWith("XDO_CROSSTAB_?")) {
        mCrosstabWriter = new CrosstabDataWriter(mTemplate_workbook);
      }
    }
  }

  public void setWorkbookContent(WorkbookData wbContentData)
  {
    // An output-markup value given to the constructor wins; only a null one is taken from the
    // workbook data.
    if (mOutputMarkup == null) {
      mOutputMarkup = wbContentData.getMarkup();
    }

    // Reuse mode clears placeholder rows in the output now, while new-sheet mode keeps the base
    // sheets to copy from and hides them when the first instance is made.
    mNewsheet = wbContentData.getNewsheet();
   
    if (!mNewsheet){ // if reuse workbook, remove all the place holders (XDO_ name row)
      cleanupWorkbook(mOutput_workbook);
    }
  }

  public void finishWorkbook(Object path)
  {
    try 
    {
      // The target is either an OutputStream or a file path string; an IOException while saving or
      // closing is logged, not rethrown.
      if (path instanceof OutputStream ) {
         mOutput_workbook.saveAs((OutputStream)path);
      }
      else {
         mOutput_workbook.saveAs((String)path);
      }

      mOutput_workbook.close();
    }
    catch (IOException e) 
    {
      Logger.log(this, e);
    }
  }


  public void startWorksheet()
  {
    // Reset per sheet; mRowMarkLastRowTable is not cleared here, so last-row entries carry over
    // between sheets.
    mCurRowIndex = -1;
    mbSkipRow = false;

    mSheetRowMarkHashtable.clear();
  }

  public void finishWorksheet()
  {
    // Formula names are remapped only when markup is null or "true"; the new-to-original name map
    // is cleared either way so it stays per sheet.
    if (mOutputMarkup == null ||
     mOutputMarkup.equalsIgnoreCase("true")) {
       remapFormulaCells();
    }

    mSheetXDONameHashtable.clear();
  }

  private String getUniqueName(Workbook workbook, String sheetName)
  {
    Sheet sheet = workbook.getSheet(sheetName);
    StringBuffer buf = new StringBuffer();

    // Appends "1" until no sheet has the name: with sheets Sales and Sales1 present, Sales becomes
    // Sales1 and then Sales11.
    while (sheet != null) {
      buf.append(sheetName);
      buf.append("1"); 
      sheetName = buf.toString();

      buf.setLength(0);
      sheet = workbook.getSheet(sheetName);
    }

    return sheetName;
  }

  public void setWorksheetContent(WorksheetData wsData)
  {
    String sheetName = wsData.getSrcSheetName();
    String firstBurstSheet = "";
    Sheet base_sheet =  mOutput_workbook.getSheet(sheetName);
    String uniqueSheetName  = wsData.getTargetSheet().getValue();

    mTemplate_sheet = mTemplate_workbook.getSheet(sheetName);

    // use base sheet for the first instance for current sheet name
    if (!mNewsheet && (uniqueSheetName.equalsIgnoreCase(sheetName))) {
        mOutput_sheet = base_sheet;
     }
     else { // sheet bursting | multiple instances of current sheet

      // The bursting table decides whether this is the first output instance of the source sheet.
      boolean containBursingName = mBurstingHashtable.containsKey(sheetName);

      uniqueSheetName = getUniqueName(mOutput_workbook, uniqueSheetName);

      if (!containBursingName) { // first time
        // New-sheet mode copies the base sheet under the unique name and hides the base sheet
        // (hidden state 1); reuse mode just renames the base sheet.
        if (mNewsheet) {
          mOutput_sheet =
          mOutput_workbook.copySheet(base_sheet, sheetName, uniqueSheetName);
          mExcelUtil.copyColumnWidth(mTemplate_sheet, mOutput_sheet);
          base_sheet.setHiddenState(1);
        }
        else {
          mOutput_sheet = base_sheet;
          mOutput_sheet.setSheetName(uniqueSheetName);
        }
      }
      else { // copy from the last instance recorded for this sheet
        // Later instances copy the last instance written, so they inherit its column layout and
        // hidden rows; its visible rows are then deleted.
        firstBurstSheet = (String)mBurstingHashtable.get(sheetName);

        Sheet src_sheet = mOutput_workbook.getSheet(firstBurstSheet);
        mOutput_sheet 
          = mOutput_workbook.copySheet(src_sheet, firstBurstSheet, 
                                         uniqueSheetName);

        mExcelUtil.copyColumnWidth(mTemplate_sheet, mOutput_sheet);
        // remove the visible rows' content of the copied sheet
        cleanupWorksheet(mOutput_sheet);
      }
    }

    // Records this instance as the newest one, so the next instance of the same source sheet
    // copies it.
    mBurstingHashtable.put(sheetName, uniqueSheetName);

    // mbIsFirstInBurstingGrp is true only for the first instance of each source sheet during this
    // writer's life; the name-object code then reuses existing names rather than creating numbered
    // copies.
    if (!mFirstBurstingSheets.contains(sheetName)) {
      mFirstBurstingSheets.add(sheetName);
      mbIsFirstInBurstingGrp = true;
    }
    else {
      mbIsFirstInBurstingGrp = false;
    }

    if (mCrosstabWriter != null) {
      mCrosstabWriter.setWorksheetContent(mTemplate_sheet, mOutput_sheet);
    }
  }

  public void startGroup(GroupData grpData)
  {
    mIsNewGroup = true;
    mCurGroup = grpData;

    // Formula cells are tracked per group, so the previous group's cells are dropped here.
    mGrpFormulaCells.removeAllElements();

    // For a group with sequence 1 or more, the next startRow does not advance the row index.
    if (mCurGroup.getSeq() >= 1) { // not the first group
      mbResetRow = true;
    }

    mCurGroup.resetColRange(mCurGroup.getEndCell());

    // Groups sharing a positive row mark print side by side: the first records its start row,
    // later ones rewind to it. E.g. group A with mark 1 starts at row 4, storing 4, and ends at
    // row 9; group B with mark 1 then rewinds from 9 to 4.
    int rowMark = mCurGroup.getRowMark();
    if (rowMark > 0) {
      String rowMarkStr = String.valueOf(rowMark);
      String curRowIndex = String.valueOf(mCurRowIndex);

      if (!mSheetRowMarkHashtable.containsKey(rowMarkStr)) {
        // record current ROW NUM for marker
        mSheetRowMarkHashtable.put(rowMarkStr, curRowIndex);
      }
      else { // start from previous ROW NUM for marker 
        String  rowMarkRowNum = (String)mSheetRowMarkHashtable.get(rowMarkStr);
        mCurRowIndex = Integer.parseInt(rowMarkRowNum);
      } 

      // Stores the row index captured before any rewind as this mark's last row, so in the example
      // the entry stays 9 while B starts at 4.
      mRowMarkLastRowTable.put(rowMarkStr, curRowIndex);
    }
  }

  public void finishGroup(GroupData grpData)
  {
    String grpName = grpData.getName();

    Object parent = grpData.getParent();

    int[] pos = grpData.getPosition();

    if (parent instanceof GroupData) {
      int[] parent_pos = ((GroupData)parent).getPosition();
      mExcelUtil.acumulateArea(parent_pos, pos);  
    }

    reshapeXDOGrpObject(grpName, pos);

    // Continuing the example: B ends at row 6, which is not past the stored 9, so the cursor moves
    // to 9; had B ended at 12, 12 would be stored and the cursor kept there.
    int rowMark = grpData.getRowMark();
    if (rowMark > 0) {
      String rowMarkStr = String.valueOf(rowMark);
      String curRowIndex = String.valueOf(mCurRowIndex);
      String rowMarkRowNum = mRowMarkLastRowTable.get(rowMarkStr);

      int lastRowIndex = Integer.parseInt(rowMarkRowNum);
      if (mCurRowIndex > lastRowIndex) {
        mRowMarkLastRowTable.put(rowMarkStr, curRowIndex);
      }
      else {
        mCurRowIndex = lastRowIndex;
      }
    }
  }

  /**
   * remap all the name objects of current group
   */ 
  private void remapChildNameObjects(int lastRow)
  {
    // Stretches each tracked name to end at lastRow, keeping its first row and columns; used for
    // the first instance, where the names already exist.
    if (mXDONameObjInCurrGrp == null) {
      return;
    }

    for (int i = 0; i < mXDONameObjInCurrGrp.size(); i++) {
      String xdoName = mXDONameObjInCurrGrp.elementAt(i);
      Name nmObj = mOutput_workbook.getName(xdoName);
      CellRange rng = nmObj.getRange();
      nmObj.setRange(mOutput_sheet, rng.getFirstColNo(), rng.getFirstRowNo(),
                     rng.getLastColNo(), lastRow); 
    }

    mXDONameObjInCurrGrp.clear();
  }

  /**
   * Create a new and unique Name object based on current group location
   */
  private void reCreateChildNameObjects(int lastRow)
  {
    // For later instances, each tracked name gets a new numbered name object with the same first
    // row and columns but ending at lastRow, recorded in both name tables so formulas can be
    // remapped.
    if (mXDONameObjInCurrGrp == null) {
      return;
    }

    for (int i = 0; i < mXDONameObjInCurrGrp.size(); i++) {
      String xdoName = mXDONameObjInCurrGrp.elementAt(i);
      Name nmObj = mOutput_workbook.getName(xdoName);
      CellRange rng = nmObj.getRange();

      int last_col = rng.getLastColNo(); 
      int first_col = rng.getFirstColNo(); 
      int last_row =  lastRow;
      int first_row = rng.getFirstRowNo(); 

      String name = getNewNameObjName(xdoName);
      nmObj = mOutput_workbook.createName(name);
      nmObj.setRange(mOutput_sheet, first_col, first_row, last_col, last_row); 

      mSheetXDONameHashtable.put(name, xdoName);
      mAllXDONames.put(name, nmObj);
    }

    mXDONameObjInCurrGrp.clear();
  }

  /**
   * remove old formula cells, replace it with new one  
   */
  private void remapFormulaCells()       
  {
    // The old and new lists grow on each pass, so each recorded formula cell is given all name
    // pairs seen so far; cells come from mGrpFormulaCells as it stands at sheet end.
    int rc = mGrpFormulaCells.size();

    Vector oldNameObjs = new Vector();
    Vector newNameObjs = new Vector();

    Enumeration en = mSheetXDONameHashtable.keys();
    while (en.hasMoreElements()){
      String keyName = (String)en.nextElement();
      String xdoName = mSheetXDONameHashtable.get(keyName);

      Name oldNamObj = mAllXDONames.get(xdoName);
      Name newNamObj = mAllXDONames.get(keyName);

      oldNameObjs.add(oldNamObj);
      newNameObjs.add(newNamObj);

      for (int i = 0; i < rc; i++) {
        FormulaCell fc = (FormulaCell)mGrpFormulaCells.elementAt(i);
        Cell frml_cell = mOutput_sheet.getRow(fc.getRow()).getCell(fc.getCol());

        Formula frml = frml_cell.getFormula();
        frml.changeNames(oldNameObjs, newNameObjs);

        frml_cell.setFormula(frml);
      }
    }
  }

  public int startRow()
  {
    // A skipped row (see finishCell) is reused: the same index is returned and the flag cleared.
    if (mbSkipRow) {
      mbSkipRow = false;
      return mCurRowIndex;
    }

    // After a non-first group starts, one startRow keeps the current index instead of advancing.
    if (!mbResetRow) {
      mCurRowIndex++; 
    }
    else {
      mbResetRow = false;
    }

    // Marks the row so copyCell copies the template row height when the first cell is written.
    mIsNewRow = true;

    return mCurRowIndex;
  }

  public void finishRow()
  {
    // Clearing both caches makes the next copyCell look up the template and output rows again.
    mOutput_row = null;
    mTemplate_row = null;
  }

  public void finishCell(CellData cellData)
  {
    int colIndex = cellData.getIndex();
    // A negative column index means nothing is written for this cell.
    if (colIndex < 0) {
      return;
    }
    SkipRowData srd = cellData.getCurrentSkipRow();

    if (srd != null) {
      int v = srd.getValue();
      // A skip-row value of 1 writes nothing and makes the next startRow reuse this row index.
      if (v == 1) {
        mbSkipRow = true;
        return;
      }
    }

    String source = cellData.getCopy();
    String unitId = cellData.getId();
    String xdoName = cellData.getField();
    String xdoStyle = cellData.getStyle();
    String val = cellData.getValue();
    int rowMark = cellData.getRowMark();

    String sValue = null;

    // When translation units exist, a cell with a unit id takes that unit's target text; a null
    // target clears the id so the template value is used instead.
    if (mUnits != null) {
      String key = null;

      Enumeration en = mUnits.keys();
      while(en.hasMoreElements()){
        key = (String)en.nextElement();
        TransUnit to = (TransUnit)mUnits.get(key);
        sValue = to.getTargetValue();
      }

      if (unitId != null) {
        TransUnit to = (TransUnit)mUnits.get(unitId);
        sValue = to.getTargetValue();
        if (sValue == null) {
          unitId = null;
        }
      }

    }

    int curRowIndex = mCurRowIndex; // current row

    // use previous row num for marker
    if (rowMark > 0) {
      String rowMarkStr = String.valueOf(rowMark);
      if (mSheetRowMarkHashtable.containsKey(rowMarkStr)) {
        String  rowMarkRowNum = 
          (String)mSheetRowMarkHashtable.get(rowMarkStr);
        mCurRowIndex = Integer.parseInt(rowMarkRowNum);
      }
    }

    LinkData linkData = cellData.getCurrentLink();
    Hashtable overrideStyles = cellData.getOverrideStyles();

    // Chooses the copy type: translated text (0), template value (1) or raw data value for a named
    // field (2). E.g. a cell with a copy source and a unit id whose translation exists is type 0;
    // with no translation it is type 1.
    if ((unitId != null) && (source != null)) {
      if (sValue != null) {
        copyCell(overrideStyles, linkData, source, sValue, colIndex, val, 
                 0);
      }
      else {
        copyCell(overrideStyles, linkData, source, source, colIndex, val, 
                 1);
      }
    }
    else if ((unitId == null) && (source != null)) {
      copyCell(overrideStyles, linkData, source, source, colIndex, val, 
               1);
    }
    else if ((xdoName != null) && (xdoStyle != null)) { 
       // name copy

      copyCell(overrideStyles, linkData, xdoStyle, xdoName, colIndex, val, 
               2);
      // Named cells are tracked for group name remapping and get a single-cell name object on the
      // output sheet.
      recordCellXDONameObj(xdoName, mCurRowIndex);
      reshapeXDOObject(xdoName, cellData, mCurRowIndex, colIndex);
    }

    if (rowMark > 0) { // restore current row num
      mCurRowIndex = curRowIndex;
    }
  }

  /*
   * @param copyExp  This is the cell copy source area in REFERENCE format
   * @param columnName  The translated string value
   * @param colIndex  Copy destination
   * @param val  The raw data value
   * @param copyType  If this value is 0, use columnName;
   *                  if 1, use template value,
   *                  if it is 2, use raw data value.
   */
  private void copyCell(Hashtable styleOverride,
          LinkData linkData, 
      String copyExp, 
      String columnName,
      int colIndex, String val, int copyType)
 {
  boolean newValue = false; 

  // copyExp is R<row>C<col> with 1-based numbers: R3C2 gives substrings 3 and 2 and template row
  // 2, column 1 (0-based).
  int newRowIdx = copyExp.indexOf('R');
  int newColIndex = copyExp.indexOf('C');

  String newRowNumS = copyExp.substring(newRowIdx+1, newColIndex);
  String newColNumS = copyExp.substring(newColIndex+1);

  int newRowNum = Integer.parseInt(newRowNumS) - 1;
  int newColNum = Integer.parseInt(newColNumS) - 1;

  // The template row is cached until finishRow, so all cells of one output row read from the row
  // named by the first cell's reference.
  if (mTemplate_row == null) {
    mTemplate_row = mExcelUtil.getRowInSheet(mTemplate_sheet, newRowNum);
  }

  if (mOutput_row == null) {
    mOutput_row =  mExcelUtil.getRowInSheet(mOutput_sheet, mCurRowIndex);

    // Row height is copied only on the first cell of a new row; mIsNewRow is cleared at the end of
    // this method.
    if (mIsNewRow){
      float height = mTemplate_row.getHeight();
      mOutput_row.setHeight(height);
    }
  }

  Cell output_cell = mExcelUtil.getColInRow(mOutput_row, colIndex);
  Cell template_cell = mExcelUtil.getColInRow(mTemplate_row, newColNum);

  int cellType = template_cell.getType();
  output_cell.setType(cellType);
  output_cell.setStyle(template_cell.getStyle());

  String oldValue = null;
  // Types 0 and 2 write a supplied value (translated text or raw data); type 1 leaves oldValue
  // null and copies the template value.
  if (copyType == 0) {
    oldValue = columnName;
  }
  else if (copyType == 2 ) {
    oldValue = val;
  }

  switch(cellType) {
  case 0: // numeric
    if ((copyType == 0) ||
      (copyType == 2)) { // field name set as numeric cell
                          // Instead of apply RawData, using
                          // column name

      if (oldValue == null) {
        // A missing value in a numeric template cell becomes an empty string.
        newValue = true;
        output_cell.setStringValue("");
      }
      else {
        newValue = true;

        // E.g. "12.5" is written as the number 12.5, while "n/a" switches the cell to string type.
        if (ExcelUtil.isNumeric(oldValue)) {
          double dValue = Double.valueOf(oldValue).doubleValue();
          output_cell.setNumericValue(dValue);
        }
        else { // non-numeric value is written as string
            output_cell.setType(1);
            output_cell.setStringValue(oldValue);
        }
      }
    }
    else {
      newValue = true;
      output_cell.setNumericValue(template_cell.getNumericValue());
    }

    break;
  case 1: // string
    newValue = true;

    if ((copyType == 0) ||
        (copyType == 2)) { // column name set as string value
      output_cell.setStringValue(oldValue);
    }else {

      output_cell.setStringValue(template_cell.getStringValue());
    }
    break;

  case 2: // formula
    newValue = true;
    // Formulas are copied from the template for every copy type, given the template row and
    // current output row, and their position is kept for remapFormulaCells.
    Formula newFrml =  
     mExcelUtil.copyFormula(template_cell, newRowNum, mCurRowIndex);
    output_cell.setFormula(newFrml);

    // This is a group formula, need to remap formula with XDO name objects
    FormulaCell fc = new FormulaCell(mCurRowIndex, colIndex);
    mGrpFormulaCells.addElement(fc);

    break;

  case 3: // error
    // An error-type template cell is replaced only when a value exists; otherwise newValue stays
    // false and no style override or hyperlink is applied.
    if (((copyType == 0) ||
         (copyType == 2)) && (oldValue !=
     null)) {
      newValue = true;
      if (ExcelUtil.isNumeric(oldValue)) {
        output_cell.setType(0);
        double dValue = Double.valueOf(oldValue).doubleValue();
        output_cell.setNumericValue(dValue);
      }
      else{
        // non-numeric value is written as string
        output_cell.setType(1);
        output_cell.setStringValue(oldValue);
      }
    } 
    break;

   case 4: // boolean
     if ((copyType == 0) ||
         (copyType == 2)) {
       // Boolean.parseBoolean returns true only for "true" in any case, so a null or other value
       // writes false.
       output_cell.setBooleanValue(Boolean.parseBoolean(oldValue));
     }
     else {
       output_cell.setBooleanValue(template_cell.getBooleanValue()); 
     }
     break;

    default:
        break;
    }

    // apply new style
    if (newValue && (styleOverride != null) && (styleOverride.size() != 0)) {
       CellStyle new_cs = output_cell.getStyle();

       Enumeration en = styleOverride.keys();
       while (en.hasMoreElements()) {
         String qName = (String)en.nextElement();
         String styleValue = (String)styleOverride.get(qName);
         mStyleUtil.setOverrideStyle(new_cs, qName, styleValue);
       }

       output_cell.setStyle(new_cs);
     } 

     // apply hyperlinks
     if (linkData != null) {
       String href = linkData.getValue();
       String tip = linkData.getStyle();

       // A hyperlink is added only when a value was written and the link has a URL; the link's
       // style string is passed to setFontStyle for the cell's font.
       if (newValue && (href != null)) {
         output_cell.createHyperlink().setURL(href);

         CellStyle new_cs = output_cell.getStyle();
       
         Font font = new_cs.getFont();
         mStyleUtil.setFontStyle(font, StyleUtil.mFontTypes[0], tip); 
    
         new_cs.setFont(font);
         output_cell.setStyle(new_cs);
       } 
    }
  
    // Conditional format and row and column spans are copied for every cell type, even when no
    // value was written.
    ConditionalFormat cf = template_cell.getConditionalFormat();
    if (cf != null) {
      output_cell.setConditionalFormat(cf);
    }
 
    int cSpan = template_cell.getColumnSpan();
    output_cell.setColumnSpan(cSpan);
    int rSpan = template_cell.getRowSpan();
    output_cell.setRowSpan(rSpan);

    mIsNewRow = false;
  }

  private void recordCellXDONameObj(String xdoName, int curRowIndex) 
  {
    // The first named cell after startGroup fixes the group's first row; the vector is created
    // once and reused, being cleared by the remap methods.
    if (mIsNewGroup) {
      mFirstRowInGroup = curRowIndex;

      if (mXDONameObjInCurrGrp  == null) {
        mXDONameObjInCurrGrp = new Vector();
      }

      mIsNewGroup = false;
    }

    if (curRowIndex == mFirstRowInGroup) {
      mXDONameObjInCurrGrp.add(xdoName);
    }
  }

  private void reshapeXDOObject(String xdoName, CellData cellData, 
                               int curRowIndex, int colIndex)
  {
     String grpName = cellData.getCurGroup().getName();
    
     // A regroup name turns markup off for the rest of this writer, which also stops formula
     // remapping in finishWorksheet.
     if (grpName.startsWith("XDO_REGROUP_?")) {
        mOutputMarkup = "false";
     }

     // Single-cell names are set only when markup is on and the group name is a prefix of
     // XDOROOT?, such as the root group itself.
     if (((mOutputMarkup == null)
           || mOutputMarkup.equalsIgnoreCase("true")) 
           && "XDOROOT?".startsWith(grpName)) {
       Name nmObj = null;

       // The first instance points the existing name at the cell; later instances create a
       // numbered name and record its original.
       if (mbIsFirstInBurstingGrp) {
         nmObj = mOutput_workbook.getName(xdoName);
       }
       else {
         String nwXDOName = getNewNameObjName(xdoName);
         nmObj = mOutput_workbook.createName(nwXDOName); 

         mSheetXDONameHashtable.put(nwXDOName, xdoName);
         mAllXDONames.put(nwXDOName, nmObj);
       }

       nmObj.setRange(mOutput_sheet, colIndex, curRowIndex, 
                      colIndex, curRowIndex); 
     }
  }


  private void reshapeXDOGrpObject(String grpName, int[] pos)
  { 
     // Group object is not root
     if (((mOutputMarkup == null)
           || mOutputMarkup.equalsIgnoreCase("true")) 
       && !"XDOROOT?".startsWith(grpName)) {

      // Non-root groups only: regroup names are used as they stand, others are wrapped as
      // XDO_GROUP_?<name>?.
      String grpXDONameObj;
      if (grpName.startsWith("XDO_REGROUP_?")) {
        grpXDONameObj = grpName;
      }
      else {
        grpXDONameObj = 
           "XDO_GROUP_?" + grpName + "?";
      }

      Name nmObj = null;

      if (mbIsFirstInBurstingGrp) {
        nmObj = mOutput_workbook.getName(grpXDONameObj);
        // pos holds first row, first column, last row, last column; child names are stretched to
        // the group's last row, pos[2].
        remapChildNameObjects(pos[2]);
      }
      else {
        String nwXDOName = getNewNameObjName(grpXDONameObj);
        RangeValue rv = getRangeValueObj(nwXDOName);
        rv.setPosition(pos[0], pos[1], pos[2], pos[3]);

        nmObj = mOutput_workbook.createName(nwXDOName); 
        mSheetXDONameHashtable.put(nwXDOName, grpXDONameObj);
        mAllXDONames.put(nwXDOName, nmObj);

        // create Child XDO name object for this group
        reCreateChildNameObjects(pos[2]);
      }
      // setRange takes columns before rows, hence the order pos[1], pos[0], pos[3], pos[2].
      nmObj.setRange(mOutput_sheet, pos[1], pos[0], pos[3], pos[2]); 
    }
  }

  private String getNewNameObjName(String xdoName)
  {
     // Each base name has its own counter in mRangeIndexObjTable, read and then advanced. An index
     // of 0 returns the name unchanged; otherwise the index and a ? are appended, so index 2 on
     // XDO_?AMT? gives XDO_?AMT?2?.
     RangeIndex rg = getRangeIndexObj(xdoName, mRangeIndexObjTable);          
     int idx = rg.getRangeIndex();
     rg.increaseRangeIndex();

     StringBuffer buf = new StringBuffer();
     buf.append(xdoName);
     if (idx > 0) {
       buf.append(idx);
       buf.append("?");
     }

     return buf.toString();
   }

  private RangeIndex getRangeIndexObj(String xdoName, Hashtable<String, RangeIndex> table)
  {
     // Creates and stores a RangeIndex the first time a name is seen, so later calls share its
     // counter.
     RangeIndex rg = table.get(xdoName);

     if (rg == null){
       rg = new RangeIndex(xdoName);
       table.put(xdoName, rg);
     }

  return rg;
  }

  private RangeValue getRangeValueObj(String xdoName)
  {
    RangeValue rv = (RangeValue)mRangeObjHashtable.get(xdoName);

    // New RangeValue entries are tied to the current output sheet's name.
    if (rv == null) {
      rv = new RangeValue(xdoName, mOutput_sheet.getSheetName());
      mRangeObjHashtable.put(xdoName, rv);
    }

   return rv;
  }

  /*******************************************
   * crosstab requires implement the following methods  
   *******************************************/
  public void startCrosstabData(CrosstabData ctData)
  {
    // Needs the crosstab writer, which cleanupWorkbook creates only when a crosstab name exists;
    // the returned name keys the range looked up at finish.
    mCTName = mCrosstabWriter.startCrosstabData(ctData, 
                            mCurRowIndex, mCurColIndex);
  }
  
  public void finishCrosstabData()
  {
    Hashtable ht = mCrosstabWriter.finishCrosstabData();
    RangeValue rng = (RangeValue)ht.get(mCTName);
    int[] pos = rng.getPosition();

    // The row and column cursors move to the crosstab's last row and last column.
    mCurRowIndex = pos[2];
    mCurColIndex = pos[3];
  }

  public void startFieldSection(FieldSection fieldSection)
  {
    mCrosstabWriter.startFieldSection(fieldSection);
  }
  

  public void finishField(String fieldXDOName, Field field)
  {
    mCrosstabWriter.finishField(fieldXDOName, field);
  }

  public void startDataRow()
  {
     // Each data row is passed to the crosstab writer flagged as a new row.
     mIsNewRow = true; 
     mCrosstabWriter.startDataRow(mIsNewRow);
  }

  public void finishDataRow(CrosstabRowData ctRowData)
  {
    mCrosstabWriter.finishDataRow(ctRowData);
  }

}
