package oracle.xdo.generator.pseudo;

import oracle.xdo.flowgenerator.spreadsheet.SpreadsheetGenerator;

/**
 * Lays the formatted document out as an Excel workbook (XLSX): each page is a sheet.
 */
public class FlowXLSXGenerator extends FlowLayoutGenerator
{
  public FlowXLSXGenerator()
  {
    // setSheetName casts mFlow, so it must stay a SpreadsheetGenerator.
    mFlow = new SpreadsheetGenerator();
  }

  /** The name of the sheet that the next page starts. */
  public void setSheetName(String name)
  {
    ((SpreadsheetGenerator)mFlow).setNextSheetName(name);
  }
}
