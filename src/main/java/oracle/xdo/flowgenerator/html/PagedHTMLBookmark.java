package oracle.xdo.flowgenerator.html;

/**
 * A bookmark (or link target) of paginated HTML: the page it is on, its id, its parent's id,
 * the link destination and the title.
 */
public class PagedHTMLBookmark
{
  private int mPagenum;
  private String mID;
  private String mParentID;
  private String mInternalDest;
  private String mTitle;

  public PagedHTMLBookmark(int pagenum, String id, String parentID, String internalDest, String title)
  {
    mPagenum = pagenum;
    mID = id;
    mParentID = parentID;
    mInternalDest = internalDest;
    mTitle = title;
  }

  public int getPagenum()
  {
    return mPagenum;
  }

  /**
   * The page number can still be changed after the bookmark is made.
   */
  public void setPagenum(int pagenum)
  {
    mPagenum = pagenum;
  }

  public String getID()
  {
    return mID;
  }

  /**
   * May be null; only the destination and title getters turn null into an empty string.
   */
  public String getParentID()
  {
    return mParentID;
  }

  public String getInternalDest()
  {
    return mInternalDest == null ? "" : mInternalDest;
  }

  public String getTitle()
  {
    return mTitle == null ? "" : mTitle;
  }
}
