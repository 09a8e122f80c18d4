package oracle.xdo.flowgenerator.spreadsheet;

import oracle.xdo.flowgenerator.PageInfo;
import oracle.xdo.flowgenerator.xlsx.XLSXGenerator;

/**
 * The Excel flow writer.
 */
public class SpreadsheetGenerator extends XLSXGenerator
{
  private PageInfo mPageInfo;

  /** The page (or header/footer) frame that the content being added is laid out in. */
  public void setPageInfo(PageInfo pageInfo)
  {
    mPageInfo = pageInfo;
  }
}
