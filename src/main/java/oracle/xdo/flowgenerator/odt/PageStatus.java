package oracle.xdo.flowgenerator.odt;

/**
 * What the next paragraph or table must start: a page with another master page, or a plain
 * page break. Cleared once used.
 */
public class PageStatus
{
  private String mMasterPageName;
  private boolean mBreakBefore;

  public void set(String masterPageName, boolean breakBefore)
  {
    mMasterPageName = masterPageName;
    mBreakBefore = breakBefore;
  }

  public String getMasterPageName()
  {
    return mMasterPageName;
  }

  public boolean getBreakBefore()
  {
    return mBreakBefore;
  }

  /**
   * Call once the break or master page has been written, so the following paragraph or table does
   * not start another page.
   */
  public void clear()
  {
    mMasterPageName = null;
    mBreakBefore = false;
  }
}
