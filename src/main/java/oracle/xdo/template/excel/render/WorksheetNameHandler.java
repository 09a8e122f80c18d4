package oracle.xdo.template.excel.render;

/**
 * &lt;WorkSheetName&gt;: the name of the output sheet; at its end the writer sets up that sheet.
 */
public class WorksheetNameHandler extends XMLHandlerImpl
{
  private static final String ELEMENT_WORKSHEETNAME = "WorkSheetName";

  public WorksheetNameHandler()
  {
    registerInterestStartEls(ELEMENT_WORKSHEETNAME);
    // End is registered so the sheet is set up even when the element holds no text at all.
    registerInterestEndEls(ELEMENT_WORKSHEETNAME);
    registerInterestChars(ELEMENT_WORKSHEETNAME);
  }

  private WorksheetData getWorksheet()
  {
    WorkbookData wb = mBookParser.getWorkbookData();
    return wb == null ? null : wb.getCurrentWorksheet();
  }

  public void characters(String value)
  {
    WorksheetData ws = getWorksheet();
    // With no workbook or current worksheet, the text is dropped and no name is set.
    if (ws == null) return;
    // the parser passes all the text read so far, so the name is replaced, not appended to
    WorksheetNameData name = new WorksheetNameData();
    name.setValue(value.trim());
    ws.setTargetSheet(name);
  }

  public void endElement(String name)
  {
    WorksheetData ws = getWorksheet();
    if (ws == null) return;
    if (ws.getTargetSheet() == null) {
      // an empty name keeps the source sheet's
      WorksheetNameData n = new WorksheetNameData();
      n.setValue(ws.getSrcSheetName());
      ws.setTargetSheet(n);
    }
    // Reached only after the fallback above, so the writer always gets a worksheet with a target
    // sheet name.
    mBookWriter.setWorksheetContent(ws);
  }
}
