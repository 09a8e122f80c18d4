package oracle.xdo.flowgenerator;

import oracle.xdo.flowgenerator.chunks.Image;

/* **********************************************************
 * This class stores the page information (size, margin, etc).
 * **********************************************************/
public class PageInfo
{
  public static final String RCS_ID = "$Header$";

  /**
   * Start and end margins follow this direction rather than fixed left and right.
   */
  public static final int DIRECTION_LTR = 0;
  public static final int DIRECTION_RTL = 1;

  // Defaults sizes are of US LETTER, with 0.5" margins
  private float mPageWidth = 612;
  private float mPageHeight = 792;
  private float mTopMargin = 36;
  private float mBottomMargin = 36;
  private float mStartMargin = 36;
  private float mEndMargin = 36;
  private int   mDirection = DIRECTION_LTR;
  private int   mColumnCount = 1;
  private float mColumnGap = 36;
  /**
   * -1 is the default and is kept until a colour is set.
   */
  private int   mBGColor = -1;
  private Image mBGImage = null;
  /**
   * Public and not final, so reassigning it changes the header/footer distance only for PageInfo
   * objects created afterwards.
   */
  public static float FROM_EDGE_DEFAULT = 36;
  private float mHeaderFromEdge = FROM_EDGE_DEFAULT;
  private float mFooterFromEdge = FROM_EDGE_DEFAULT;
  private String mBinTray;

  /**
   * Only size and margins are taken here; every other field keeps its declared default.
   */
  public PageInfo(float pageWidth,
                  float pageHeight,
                  float topMargin,
                  float bottomMargin,
                  float startMargin,
                  float endMargin)    
  {
    mPageWidth = pageWidth;
    mPageHeight = pageHeight;
    mTopMargin = topMargin;
    mBottomMargin = bottomMargin;
    mStartMargin = startMargin;
    mEndMargin = endMargin;
  }

  /**
   * Compares the page size, margins, direction, background and
   * header/footer distances with those of the given page info.
   */
  public boolean equals(PageInfo pageInfo)
  {
    // This is an overload taking PageInfo, not an override of Object.equals, so collections and
    // Object-typed callers still use identity. Column count, column gap and bin tray are not
    // compared. The background image is compared by reference, so two pages set from the same file
    // are unequal unless they share one Image. Floats use ==, so NaN never matches itself. A null
    // argument throws NullPointerException.
    if((mPageWidth == pageInfo.getPageWidth()) &&
       (mPageHeight == pageInfo.getPageHeight()) &&
       (mTopMargin == pageInfo.getTopMargin()) &&
       (mBottomMargin == pageInfo.getBottomMargin()) &&
       (mStartMargin == pageInfo.getStartMargin()) &&
       (mEndMargin == pageInfo.getEndMargin()) &&
       (mDirection == pageInfo.getDirection()) &&
       (mBGColor == pageInfo.getBackgroundColor()) &&
       (mBGImage == pageInfo.getBackgroundImage()) &&
       (mHeaderFromEdge == pageInfo.mHeaderFromEdge) &&
       (mFooterFromEdge == pageInfo.mFooterFromEdge))
    {                 
      return true;
    }
    else
    {
      return false;
    }
  }

  // Sets the Page Width
  public void setPageWidth(float pageWidth)
  {
    mPageWidth = pageWidth;
  }

  public float getPageWidth()
  {
    return mPageWidth;
  }

  // Sets the Page Height
  public void setPageHeight(float pageHeight)
  {
    mPageHeight = pageHeight;
  }

  public float getPageHeight()
  {
    return mPageHeight;
  }

  public void setTopMargin(float topMargin)
  {
    mTopMargin = topMargin;
  }

  public float getTopMargin()
  {
    return mTopMargin;
  }

  public void setBottomMargin(float bottomMargin)
  {
    mBottomMargin = bottomMargin;
  }

  public float getBottomMargin()
  {
    return mBottomMargin;
  }

  public void setStartMargin(float startMargin)
  {
    mStartMargin = startMargin;
  }

  public float getStartMargin()
  {
    return mStartMargin;
  }

  public void setEndMargin(float endMargin)
  {
    mEndMargin = endMargin;
  }

  public float getEndMargin()
  {
    return mEndMargin;
  }

  public void setDirection(int direction)
  {
    mDirection = direction;
  }

  public int getDirection()
  {
    return mDirection;
  }

  public void setColumnCount(int columnCount)
  {
    mColumnCount = columnCount;
  }

  public int getColumnCount()
  {
    return mColumnCount;
  }

  public void setColumnGap(float columnGap)
  {
    mColumnGap = columnGap;
  }

  public float getColumnGap()
  {
    return mColumnGap;
  }

  public void setBackgroundColor(int bgColor)
  {
    mBGColor = bgColor;
  }

  public int getBackgroundColor()
  {
    return mBGColor;
  }

  public void setBackgroundImage(String file)
  {
    // Each call builds a new Image, so two PageInfo objects given the same file compare unequal in
    // equals(). The -1 width and height are passed as they stand, with an empty format id and no
    // vertical alignment.
    mBGImage = new Image(file, -1.0f, -1.0f, "", null);
  }

  public Image getBackgroundImage()
  {
    return mBGImage;
  }

  /**
  ** Sets the distance from the top of the page where the header places.
  **/
  public void setHeaderFromEdge(float fromEdge)
  {
    mHeaderFromEdge = fromEdge;
  }

  /**
  ** Returns the distance from the top of the page where the header places.
  **/
  public float getHeaderFromEdge()
  {
    return mHeaderFromEdge;
  }

  /**
  ** Sets the distance from the bottom of the page where the footer places.
  **/
  public void setFooterFromEdge(float fromEdge)
  {
    mFooterFromEdge = fromEdge;
  }

  /**
  ** Returns the distance from the bottom of the page where the footer places.
  **/
  public float getFooterFromEdge()
  {
    return mFooterFromEdge;
  }

  public void setBinTray(String binTray)
  {
    mBinTray = binTray;
  }

  public String getBinTray()
  {
    return mBinTray;
  }
  
}
