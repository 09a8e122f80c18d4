package oracle.xdo.generator.pseudo;

import oracle.xdo.flowgenerator.xlsx.XLSXGenerator;

/**
 * Lays the formatted document out as an Excel workbook (XLSX): each page is a sheet.
 */
public class FlowXLSXGenerator extends FlowLayoutGenerator
{
  public FlowXLSXGenerator()
  {
    mFlow = new XLSXGenerator();
  }

  /** The name of the sheet that the next page starts. */
  public void setSheetName(String name)
  {
    ((XLSXGenerator)mFlow).setNextSheetName(name);
  }
}
