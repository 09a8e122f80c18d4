/*
 * Reads Cell elements from the data stream into CellData objects attached to the current row of
 * the current group, then hands each finished cell to the writer. startElement finds or creates
 * the cell through init and stores its attributes, and characters stores its text. endElement
 * writes the cell and detaches it from the row, so the next Cell starts fresh.
 */
package oracle.xdo.template.excel.render;

import org.xml.sax.AttributeList;

/**
* <Cell Index="2" Copy="field1_3" Id="t2:4">
*/
public class CellHandler extends XMLHandlerImpl{
  private static final String ELEMENT_CELLDATA = "Cell";
  private GroupData mRootGroup = null;
  private CellData mCellData = null;
  
  public CellHandler(){
    registerInterestStartEls(ELEMENT_CELLDATA);
    registerInterestEndEls(ELEMENT_CELLDATA);
    registerInterestChars(ELEMENT_CELLDATA);
  }

  /**
   * Walks from the workbook to the current worksheet, root group, group and current row; if any
   * step is missing it returns false and the start event is dropped. The group is looked up at the
   * handler's level minus two, so level 3 selects child group 1. An existing current cell on the
   * row is reused.
   */
  public boolean init(){
    WorkbookData workbookData = mBookParser.getWorkbookData();
    if(workbookData == null) return false;

    WorksheetData worksheetData = workbookData.getCurrentWorksheet();
    if(worksheetData == null) return false;

    mRootGroup = worksheetData.getRootGroup();
    if(mRootGroup == null)  return false;

    int level = getLevel();  

    GroupData groupData = mRootGroup.getChildGroup(level - 2);
    if(groupData == null) return false;

    RowData rowData = groupData.getCurrentRow();   
    if(rowData == null) return false;

    mCellData = rowData.getCurrentCell();
    if(mCellData == null){
      mCellData = new CellData();
      rowData.setCurrentCell(mCellData);
      mCellData.setCurGroup(groupData);
    }
    return true;
  }
  public void startElement(String name, AttributeList atts){
    if(!init()) return;

    // Attribute names match in any case, and unknown attributes are ignored.
    for (int i = 0; i < atts.getLength(); i++) {
      String aname = atts.getName(i);
      String value = atts.getValue(i);
      if("Index".equalsIgnoreCase(aname)){
        // Index must be an integer, since other text makes parseInt throw NumberFormatException.
        mCellData.setIndex(Integer.parseInt(value));
      }else if("Copy".equalsIgnoreCase(aname)){
        mCellData.setCopy(value);
      }else if("Id".equalsIgnoreCase(aname)){
        mCellData.setId(value);
      }else if("Field".equalsIgnoreCase(aname)){
        mCellData.setField(value);
      } else if("Style".equalsIgnoreCase(aname)) {
        mCellData.setStyle(value);
      } else if("rowMark".equalsIgnoreCase(aname)) {
        // A zero or negative row mark leaves the default of 0 in place.
        int rowMarkValue = Integer.parseInt(value);

        if(rowMarkValue > 0)
          mCellData.setRowMark(rowMarkValue);
      }
    }
  }
  public void endElement(String name){
    int level = getLevel();

    GroupData groupData = mRootGroup.getChildGroup(level - 2);
    RowData rowData = groupData.getCurrentRow();
    mCellData = rowData.getCurrentCell();
    
    // The group's column range is updated with this cell's index before the cell is written.
    groupData.resetColRange(mCellData.getIndex());
    
    mBookWriter.finishCell(mCellData);
    // Clears the link on the finished cell, then detaches the cell from the row.
    LinkData linkData = mCellData.getCurrentLink();
    linkData = null;
    mCellData.setCurrentLink(linkData);
    mCellData = null;
    rowData.setCurrentCell(mCellData);
  }
  
  public void characters(String value){
     String name = getCurrentElement();
    // Text is stored only while the current element is Cell itself.
    if(ELEMENT_CELLDATA.equalsIgnoreCase(name)){            
      mCellData.setValue(value);
    }
  }
}
